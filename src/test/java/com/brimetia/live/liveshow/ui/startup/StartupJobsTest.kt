package com.brimetia.live.liveshow.ui.startup

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.view.MotionEvent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.BaseActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.startup.activity.AlohaStartupActivity
import com.brimetia.live.liveshow.ui.startup.activity.AttestationActivity
import com.brimetia.live.liveshow.ui.startup.activity.ChangeLockActivity
import com.brimetia.live.liveshow.ui.startup.activity.CheckLockPasswordActivity
import com.brimetia.live.liveshow.ui.startup.activity.CloseLockActivity
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import com.brimetia.live.liveshow.ui.startup.fragment.AccountFragment
import com.brimetia.live.liveshow.ui.startup.fragment.CheckLockPasswordFragment
import com.brimetia.live.liveshow.ui.startup.fragment.LockViewFragment
import com.brimetia.live.liveshow.ui.startup.fragment.SetNewPasswordFragment
import com.brimetia.live.liveshow.ui.startup.fragment.StartupMediaFragment
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity
import com.brimetia.live.liveshow.util.AlohaAlertDialogUtil
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.widget.LockView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.Common
import stubserver.StandInRule
import stubserver.StandInServer
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class StartupJobsTest {
    @get:Rule
    val standIn = StandInRule()
    /**
     * JUnit makes a new instance for each test, so each test gets its own AppRun, with animations
     * turned off by its initializer.
     */
    private val run = AppRun()

    /**
     * Pauses and destroys what this test launched and resets shared state, so later tests do not
     * inherit it.
     */
    @After
    fun close() = run.close()

    /**
     * Recreates the intent a launcher icon tap sends.
     */
    private fun launcher() = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)

    /**
     * Drains earlier intents first, so drainStarted().last() after this call only sees what this
     * start asked for.
     */
    private fun coldStart(): LaunchRouterActivity {
        run.drainStarted()
        // Advances the main looper 10 ms so routing the router posts with a short delay has run
        // before the caller asserts.
        return run.launch(LaunchRouterActivity::class.java, launcher()).also { run.idle(10) }
    }

    /** Draws a pattern (digits 1-9, row by row) on the lock view of the screen's current fragment. */
    private fun draw(activity: BaseActivity, pattern: String) {
        // The cast fails if the screen currently shows a fragment other than a LockViewFragment.
        val lockView = (activity.currentShowFragment as LockViewFragment).requireView().findViewById<LockView>(R.id.lockView)
        // The grid is taken as three equal columns, and the width is also used for the rows, so a
        // square view is assumed.
        val cell = lockView.width / 3f
        // Each digit becomes cell index n = digit - '1', column n % 3 and row n / 3, touched at
        // the cell's centre. With a 300 px view, '8' gives n = 7, column 1 and row 2, so the touch
        // is at (150, 250).
        pattern.forEachIndexed { i, digit ->
            val n = digit - '1'
            // The first point starts the gesture; every later point drags through the grid to the
            // next cell.
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            lockView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, cell * (n % 3) + cell / 2, cell * (n / 3) + cell / 2, 0))
        }
        // The UP event ends the gesture after the last cell.
        lockView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        // Runs 1.1 s of looper time so the view's or fragment's delayed reaction to a finished
        // pattern is done before the next drawing.
        run.idle(1100)
    }

    @Test
    fun s1_coldStartOpensTheLandingTheMainScreenOrTheLockByWhatIsStored() {
        // With an empty store, the router shows the landing account fragment and starts nothing.
        run.freshStore()
        val landing = coldStart()
        assertTrue(landing.supportFragmentManager.findFragmentById(R.id.launchFragmentContainer) is AccountFragment)

        // signUp here completes the profile, so a signed-in start goes to the main screen.
        run.signIn(run.signUp("13800000011"))
        coldStart()
        assertEquals(MainActivity::class.java.name, run.drainStarted().last().component?.className)

        // With a stored pattern hash the router first asks for the lock, for a result, instead of
        // going on.
        LocalStoreSettings.lockPassword.set(StringUtil.md5("1235"))
        val locked = coldStart()
        val lock = shadowOf(locked).nextStartedActivityForResult
        assertEquals(CheckLockPasswordActivity::class.java.name, lock.intent.component?.className)

        // Unlocking continues the start to the main screen.
        shadowOf(locked).receiveResult(lock.intent, Activity.RESULT_OK, null)
        run.idle()
        assertEquals(MainActivity::class.java.name, run.drainStarted().last().component?.className)
    }

    @Test
    fun s1_aShareLinkOpensItsPageOverTheMainScreen() {
        val account = run.signUp("13800000010")
        run.signIn(account)
        run.drainStarted()
        val page = "quavarix://user/${account.first.userId()}"
        // The page link is encoded into the url query parameter of an https share link, and the
        // router must extract it.
        run.launch(LaunchRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/s?url=" + Uri.encode(page))))
        run.idle(10)
        val main = run.drainStarted().last()
        // The main-screen intent carries the page link as its data, so the main screen opens the
        // page on top of it.
        assertEquals(page, main.data.toString())
        run.follow(main)
        // Polls because the profile is opened only after the main screen has handled the data.
        run.waitFor { run.lastStarted() == ProfileActivity::class.java.name }
    }

    @Test
    fun s1_aShareLinkWithoutAPageOpensTheMainScreen() {
        run.signIn(run.signUp("13800000020"))
        run.drainStarted()
        // A share link with no url parameter falls back to the plain main screen.
        run.launch(LaunchRouterActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example/s")))
        run.idle(10)
        assertEquals(MainActivity::class.java.name, run.drainStarted().last().component?.className)
    }

    @Test
    fun s1_aSignedInUserWithAnIncompleteProfileLandsOnTheLandingScreen() {
        // complete = false returns right after registration, with no name, avatar or birthday, so
        // the router keeps the user on the landing screen.
        run.signIn(run.signUp("13800000012", complete = false))
        val router = coldStart()
        assertTrue(router.supportFragmentManager.findFragmentById(R.id.launchFragmentContainer) is AccountFragment)
    }

    /** Answers the app's last permission request as a device does when the user allows: it grants only what the app's manifest declares. */
    private fun allowAsked(activity: Activity) {
        // Fails the test if the screen never asked for a permission.
        val asked = shadowOf(activity).lastRequestedPermission ?: throw AssertionError("no permission was asked for")
        val app = RuntimeEnvironment.getApplication()
        // orEmpty covers a package that declares no permissions, in which case every request is
        // denied.
        val declared = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions.orEmpty()
        // Grants only declared permissions, so a request the manifest lacks stays denied on the
        // shadowed application too.
        shadowOf(app).grantPermissions(*asked.requestedPermissions.filter { it in declared }.toTypedArray())
        // The results array follows the order of the request: if only READ_PHONE_STATE were
        // undeclared, the first entry would be DENIED and the rest GRANTED.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
            asked.requestedPermissions.map { if (it in declared) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }.toIntArray())
        run.idle()
    }

    @Test
    fun s2_firstRunAsksForPrivacyConsentAndPermissionsThenLoadsTheServersSettings() {
        run.freshStore()
        // Setting the flag to true makes the privacy consent alert show on this start.
        LocalStoreSettings.privacyPermissionDialogGuide.set(true)
        val landing = coldStart()
        assertTrue(AlohaAlertDialogUtil.isAlertVisible())
        // Taps the alert's first button, which the next assertion shows clears the flag.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.alertFirstButton).performClick()
        run.idle()
        assertEquals(false, LocalStoreSettings.privacyPermissionDialogGuide.get())
        // The permission request follows consent in this order: phone state, read storage, write
        // storage.
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
            shadowOf(landing).lastRequestedPermission.requestedPermissions.toList())

        // Allowed, the landing goes on: no "cannot start" prompt.
        allowAsked(landing)
        assertFalse(AlohaAlertDialogUtil.isAlertVisible())
        assertTrue(landing.supportFragmentManager.findFragmentById(R.id.launchFragmentContainer) is AccountFragment)
        run.waitFor { LocalStoreSettings.constantsResult.get()?.urlModel?.urlFAQ?.startsWith(StandInServer.baseUrl) == true }
    }

    @Test
    fun s3_theStartupImageOfTheSettingsIsFetchedAndShownAtTheNextStart() {
        val account = run.signUp("13800000013")
        // Holds Store's monitor while uploading and reading the image, as the other Store accesses
        // in this class do.
        val image = synchronized(Store) { Store.image(Store.upload(null, run.png(), false).id) }
        // A startup image entry with id "spring", showTime 3000 and displayThreshold 3, offered by
        // the server's settings.
        Common.startupMedia.add(mapOf("id" to "spring", "type" to "image", "showTime" to 3000, "displayThreshold" to 3, "imageStartup" to image))
        run.signIn(account)
        // Waits for the application's lazy start before the main screen launches, so it runs with
        // that start finished.
        run.awaitLazyStart()
        run.launch(MainActivity::class.java)
        // Polls until the helper has saved a config for "spring", that is, until the image has
        // been fetched.
        run.waitFor { !com.brimetia.live.liveshow.ui.startup.helper.StartupMediaHelper.getStartupMediaConfig("spring").isNullOrEmpty() }

        val router = coldStart()
        // The next cold start asks for AlohaStartupActivity for a result before the main screen.
        val ad = shadowOf(router).nextStartedActivityForResult
        assertEquals(AlohaStartupActivity::class.java.name, ad.intent.component?.className)
        // The startup screen is launched by hand with the intent the router requested.
        val startup = run.launch(AlohaStartupActivity::class.java, ad.intent)
        assertTrue(startup.currentShowFragment is StartupMediaFragment)
        startup.findViewById<TextView>(R.id.skipTextView).performClick()
        assertTrue(startup.isFinishing)
        // Skipping finishes the startup screen with RESULT_OK, which the router is given next.
        assertEquals(Activity.RESULT_OK, shadowOf(startup).resultCode)

        shadowOf(router).receiveResult(ad.intent, Activity.RESULT_OK, null)
        run.idle()
        assertEquals(MainActivity::class.java.name, run.drainStarted().last().component?.className)
    }

    @Test
    fun s3_theSplashAdServesNoneSoTheStartGoesOnAndNoSecondAdComesWithin15Seconds() {
        // A splash-ad entry with no image of its own, shown at most after a threshold of 5.
        Common.startupMedia.add(mapOf("id" to "gdt", "type" to "gdtSplashAd", "displayThreshold" to 5))
        run.signIn(run.signUp("13800000014"))
        // Stores the server's settings directly, so the router sees the ad entry without a
        // background fetch.
        LocalStoreSettings.constantsResult.set(quavarix.android.framework.network.RemoteStorage.commonService().constantsAndroid()
                .map(quavarix.android.framework.network.result.ResultDataHandler()).blockingFirst())
        val router = coldStart()
        val ad = shadowOf(router).nextStartedActivityForResult
        val startup = run.launch(AlohaStartupActivity::class.java, ad.intent)
        // The ad serves nothing, so the startup screen finishes at once.
        assertTrue(startup.isFinishing)

        // A second cold start right away ends on the main screen; the test name puts the gap
        // between ads at 15 seconds.
        coldStart()
        assertEquals(MainActivity::class.java.name, run.drainStarted().last().component?.className)
    }

    @Test
    fun s9_fiveWrongPatternsLeadToTheAccountPasswordWhichUnlocks() {
        run.signIn(run.signUp("13800000015", password = "secret15"))
        LocalStoreSettings.lockPassword.set(StringUtil.md5("1235"))
        // The counter starts at 5 and is 0 after five wrong drawings, so it holds the attempts
        // left.
        LocalStoreSettings.lockViewErrorCounter.set(5)
        val lock = run.launch(CheckLockPasswordActivity::class.java)
        // 7895 differs from the stored 1235, so each drawing is a wrong attempt.
        repeat(5) { draw(lock, "7895") }
        assertEquals(0, LocalStoreSettings.lockViewErrorCounter.get())
        // With no attempts left, the lock moves to the account password page.
        assertTrue(lock.currentShowFragment is CheckLockPasswordFragment)

        // Back does not pass the lock.
        lock.onBackPressed()
        assertFalse(lock.isFinishing)
        unlocksWith(lock, "secret15")
        // A correct account password resets the attempts to 5.
        assertEquals(5, LocalStoreSettings.lockViewErrorCounter.get())
    }

    /** The account password typed on the lock's password page opens the lock. */
    private fun unlocksWith(lock: CheckLockPasswordActivity, password: String) {
        // The current fragment must exist; !! fails the test if none is shown.
        val page = lock.currentShowFragment!!.requireView()
        page.findViewById<EditText>(R.id.passwordClockEditText).setText(password)
        page.findViewById<TextView>(R.id.loginClockButton).performClick()
        // Polls because the lock finishes only after the password check has completed.
        run.waitFor { lock.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(lock).resultCode)
    }

    @Test
    fun s9_aForgottenAccountPasswordIsResetBySms_andTheNewOneUnlocks() {
        run.signIn(run.signUp("13800000016"))
        LocalStoreSettings.lockPassword.set(StringUtil.md5("1235"))
        // With the counter at 0 the lock opens on its password page, where forgetPassword is
        // shown.
        LocalStoreSettings.lockViewErrorCounter.set(0)
        val lock = run.launch(CheckLockPasswordActivity::class.java)
        lock.currentShowFragment!!.requireView().findViewById<TextView>(R.id.forgetPassword).performClick()
        run.waitFor { lock.currentShowFragment?.view?.findViewById<EditText>(R.id.messageCodeEditText) != null }
        lock.currentShowFragment!!.requireView().findViewById<EditText>(R.id.messageCodeEditText).setText(StandInServer.smsCode("13800000016"))
        run.idle()
        assertTrue(lock.currentShowFragment is SetNewPasswordFragment)
        // Runs 400 ms of looper time so the new page's setup is done before its fields are filled.
        run.idle(400)
        val page = lock.currentShowFragment!!.requireView()
        page.findViewById<EditText>(R.id.passwordEditText).setText("newlock1")
        page.findViewById<TextView>(R.id.setSuccessButton).performClick()
        run.waitFor { lock.isFinishing }
        // single() also asserts that this test created exactly one server user, and that user's
        // stored hash is the new password's.
        assertEquals(StringUtil.md5("newlock1"), synchronized(Store) { Store.users.values.single().passwordMd5 })

        // The next lock, at its password page, takes the new password.
        LocalStoreSettings.lockViewErrorCounter.set(0)
        unlocksWith(run.launch(CheckLockPasswordActivity::class.java), "newlock1")
    }

    @Test
    fun s9_returningAfterFiveMinutesInTheBackgroundShowsTheLock() {
        run.signIn(run.signUp("13800000017"))
        run.awaitLazyStart()
        val main = run.launch(MainActivity::class.java)
        LocalStoreSettings.lockPassword.set(StringUtil.md5("1235"))
        val controller = run.controllerOf(main)
        // A pause and stop followed by an immediate restart must not start the lock.
        controller.pause().stop()
        run.drainStarted()
        controller.restart()
        assertTrue(run.drainStarted().isEmpty())

        // Away for six minutes: the time the app went to the background is moved back.
        controller.pause().stop()
        // Finds the one registered ActivityLifecycleWatcher among the application's lifecycle
        // callbacks.
        val watcher = ReflectionHelpers.getField<List<Any>>(RuntimeEnvironment.getApplication(), "mActivityLifecycleCallbacks")
                .single { it is ActivityLifecycleWatcher }
        // Moves the background-entry time back 6 * 60 * 1000 = 360 000 ms, beyond the five minutes
        // the test name gives.
        ReflectionHelpers.setField(watcher, "enterBackTime", System.currentTimeMillis() - 6 * 60 * 1000L)
        controller.restart()
        // Coming back after that gap starts the lock screen.
        assertEquals(CheckLockPasswordActivity::class.java.name, run.lastStarted())
    }

    @Test
    fun s10_theLockIsSetChangedAndTurnedOff() {
        // With no stored pattern, this screen sets a new one.
        LocalStoreSettings.lockPassword.set(null)
        val set = run.launch(AttestationActivity::class.java)
        // The same pattern drawn twice is stored as its hash, and the screen finishes.
        draw(set, "1235")
        draw(set, "1235")
        assertEquals(StringUtil.md5("1235"), LocalStoreSettings.lockPassword.get())
        assertTrue(set.isFinishing)

        val change = run.launch(ChangeLockActivity::class.java)
        // The current pattern first, then a new one and a confirmation that does not match it.
        draw(change, "1235")
        draw(change, "7895")
        draw(change, "7896")
        // A mismatched confirmation leaves the stored pattern unchanged.
        assertEquals(StringUtil.md5("1235"), LocalStoreSettings.lockPassword.get())
        // The new pattern and a matching confirmation, drawn after the mismatch, replace the
        // stored one.
        draw(change, "7895")
        draw(change, "7895")
        assertEquals(StringUtil.md5("7895"), LocalStoreSettings.lockPassword.get())

        val close = run.launch(CloseLockActivity::class.java)
        // The old pattern no longer opens the lock, so the screen stays.
        draw(close, "1235")
        assertFalse(close.isFinishing)
        draw(close, "7895")
        // The current pattern turns the lock off and clears the stored hash.
        assertTrue(LocalStoreSettings.lockPassword.get().isNullOrEmpty())
    }

    @Test
    fun s11_switchingAccountFromTheLockLogsOutOnTheServerAndStartsOver() {
        val account = run.signUp("13800000018")
        run.signIn(account)
        run.awaitLazyStart()
        // A device push token is stored so the sign-out runs with one set.
        LocalStoreSettings.xinGePushToken.set("device-token")
        LocalStoreSettings.lockViewErrorCounter.set(0)
        val lock = run.launch(CheckLockPasswordActivity::class.java)
        run.drainStarted()
        lock.currentShowFragment!!.requireView().findViewById<TextView>(R.id.changeLoginAccount).performClick()
        // Confirms the switch with the dialog's positive button.
        ShadowDialog.getLatestDialog().findViewById<Button>(android.R.id.button1).performClick()
        run.waitFor { run.lastStarted() == LaunchRouterActivity::class.java.name }
        // The server no longer maps the old ticket to a user, so the sign-out reached it.
        assertNull(StandInServer.userIdOf(account.second))
        assertTrue(LocalStoreSettings.userTicket.get().isNullOrEmpty())
        assertNull(LocalStoreSettings.localUser.get())
    }

    @Test
    fun s11_aTicketTheServerRefusesLogsOut() {
        // The real user is kept locally with a ticket the server does not know.
        run.signIn(run.signUp("13800000019").first to "no-longer-valid")
        run.launch(MainActivity::class.java)
        // The server's refusal sends the app back to the router and clears the stored user.
        run.waitFor { run.lastStarted() == LaunchRouterActivity::class.java.name }
        assertNull(LocalStoreSettings.localUser.get())
    }
}
