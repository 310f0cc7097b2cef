/*
 * Walks through the settings screen and the screens it leads to. A fresh account is signed up
 * before every test through UserJobs.signUpMe. Tests drive the UI with UserJobs' launch, click,
 * next and waitUntil helpers. Results are checked in LocalStoreSettings and in the server's state,
 * read back through RemoteStorage services or StandInServer. Password and phone changes are
 * confirmed by logging in, where logsIn turns a refused login into false. Form rows are filled
 * through the contentEditText each row holds, and switches are pressed and clicked.
 */
package com.brimetia.live.liveshow.ui.setting

import android.app.Activity
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.ui.account.AccountSettingWrapperActivity
import com.brimetia.live.liveshow.ui.account.activity.BindPhoneActivity
import com.brimetia.live.liveshow.ui.account.activity.CheckPasswordActivity
import com.brimetia.live.liveshow.ui.help.HelpActivity
import com.brimetia.live.liveshow.ui.push.activity.NewPushSettingActivity
import com.brimetia.live.liveshow.ui.push.services.NewPushServices
import com.brimetia.live.liveshow.ui.setting.activity.AccountSecurityActivity
import com.brimetia.live.liveshow.ui.setting.activity.PrivacyActivity
import com.brimetia.live.liveshow.ui.setting.activity.SettingActivity
import com.brimetia.live.liveshow.ui.startup.activity.LaunchRouterActivity
import com.brimetia.live.liveshow.ui.user.UserJobs
import com.brimetia.live.liveshow.util.StringUtil
import com.brimetia.live.liveshow.view.widget.AppItemLayout
import com.brimetia.live.liveshow.view.widget.AppItemSwitchLayout
import com.brimetia.live.liveshow.view.widget.VipPurchaseGuidePageLayout
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.router.UrlRouter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowEnvironment
import quavarix.android.framework.network.RemoteStorage
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultException
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.StandInRule
import stubserver.StandInServer

/** Settings, help, account and security, notifications, privacy and the update check, from the settings screen. */
@RunWith(RobolectricTestRunner::class)
class SettingJobsTest {
    @get:Rule
    val standIn = StandInRule()

    /**
     * Runs before every test, so each test starts signed in as a new user. logsIn's number and
     * "secret1" must match that account.
     */
    @Before
    fun signIn() {
        UserJobs.signUpMe(standIn)
    }

    private fun settings(): SettingActivity = UserJobs.launch { SettingActivity.starter(it) }

    /** Taps a row of the screen and gives the screen it opens. */
    private fun <T : Activity> Activity.open(id: Int): T {
        UserJobs.click(findViewById(id))
        return UserJobs.next(this)
    }

    /**
     * Every form row keeps its input under contentEditText. layout picks the row, and the inner
     * EditText receives the text.
     */
    private fun View.type(layout: Int, text: String) =
        findViewById<View>(layout).findViewById<EditText>(R.id.contentEditText).setText(text)

    private fun Activity.type(layout: Int, text: String) = window.decorView.type(layout, text)

    /**
     * The switch is marked pressed before performClick, as during a real tap. The click flips its
     * checked state.
     */
    private fun Activity.toggle(id: Int) = findViewById<AppItemSwitchLayout>(id).findViewById<Switch>(R.id.switchButton).run {
        isPressed = true
        performClick()
    }

    /**
     * Logs in with the fixed number and the md5 of password. Returns true on success and false on
     * ResultException. Any other exception propagates to the test.
     */
    private fun logsIn(password: String) = try {
        RemoteStorage.retrofit.create(ConnectService::class.java).userAuth("13900000000", StringUtil.md5(password), null, "device-1")
            .map(ResultDataHandler()).blockingFirst()
        true
    } catch (e: ResultException) {
        false
    }

    /**
     * Reads the user's privacy settings as the server now holds them.
     */
    private fun privacyOnServer() = RemoteStorage.userService().userPrivacy().map(ResultDataHandler()).blockingFirst()

    /**
     * Toggling the auto-play row must store true in autoPlay. In help, the FAQ row must start an
     * activity whose extras contain StandInServer.baseUrl followed by /page/FAQ.
     */
    @Test
    fun u9_aSwitchIsStoredAndHelpOpensItsPage() {
        val settings = settings()
        settings.toggle(R.id.disableAutoPlayLayout)
        assertEquals(true, LocalStoreSettings.autoPlay.get())

        val help = settings.open<HelpActivity>(R.id.helpLayout)
        UserJobs.click(help.findViewById(R.id.faqLayout))
        val page = shadowOf(help).nextStartedActivity
        // The extras' text doubles as the failure message, so a failed check shows what the intent
        // carried.
        assertTrue(page.extras.toString(), page.extras.toString().contains("${StandInServer.baseUrl}/page/FAQ"))
    }

    @Test
    fun u9_theMiniWindowSwitchTurnedOffShowsOffWhenThePageOpensAgain() {
        // The second settings() builds a new SettingActivity. Its switch must show off from the
        // stored false.
        settings().toggle(R.id.disableMiniLiveSetting)
        assertEquals(false, LocalStoreSettings.miniLiveOpen.get())
        assertFalse(settings().findViewById<AppItemSwitchLayout>(R.id.disableMiniLiveSetting).isChecked())
    }

    @Test
    fun u9_clearingTheCacheEmptiesAllThatItCounts() {
        // Cached images, a cropped avatar and a cached video, 300KB each.
        listOf(FileExtension.getImageCacheDir(), FileExtension.getUserPicDir(), FileExtension.getVideoCacheDir())
            .forEach { File(it, "cached").writeBytes(ByteArray(300 * 1024)) }
        // Three files of 300 × 1024 = 307,200 bytes make 921,600 bytes, shown as 900.0KB. One
        // click must bring the value to 0B.
        val cache = settings().findViewById<AppItemLayout>(R.id.cleanCacheLayout)
        UserJobs.waitUntil("the size shows") { cache.valueText == "900.0KB" }
        UserJobs.click(cache)
        UserJobs.waitUntil("the cache is empty") { cache.valueText == "0B" }
    }

    @Test
    fun u9_loggingOutWithNoPushTokenSignsOutOnTheServerAndStartsOver() {
        val settings = settings()
        // The ticket is taken before logout so it can be checked against the server afterwards.
        val ticket = LocalStoreSettings.userTicket.get()!!
        // The device's push registration has not succeeded.
        shadowOf(Looper.getMainLooper()).idle()
        LocalStoreSettings.xinGePushToken.set(null)
        UserJobs.click(settings.findViewById(R.id.logoutTextView))
        // Confirms the logout dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        UserJobs.waitUntil("the start screen opens") {
            shadowOf(settings).peekNextStartedActivity()?.component?.className == LaunchRouterActivity::class.java.name
        }
        // After logout the old ticket must no longer map to any user on the server.
        assertNull(StandInServer.userIdOf(ticket))
    }

    @Test
    fun u10_accountAndSecurityShowsTheBoundPhoneAndLeadsToThePassword() {
        val security = settings().open<AccountSecurityActivity>(R.id.accountSecurityLayout)
        val phone = security.findViewById<AppItemLayout>(R.id.accountLayout)
        // Only the ending 0000 of the shown phone is checked.
        UserJobs.waitUntil("the bound phone shows") { phone.valueText?.endsWith("0000") == true }
        assertEquals(security.getString(R.string.change_password), security.findViewById<AppItemLayout>(R.id.changePasswordLayout).titleText)

        UserJobs.click(security.findViewById(R.id.changePasswordLayout))
        // The change-password row must start AccountSettingWrapperActivity.
        assertEquals(AccountSettingWrapperActivity::class.java.name, shadowOf(security).nextStartedActivity.component?.className)
    }

    @Test
    fun u10_aLimitedAccountLinkLeadsToAccountAndSecurity() {
        // A bare FragmentActivity opens the accountLimited route through UrlRouter. The route's
        // bottomButton must start AccountSecurityActivity.
        val from = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        UrlRouter.openUrl(from, "quavarix://accountLimited")
        UserJobs.click(from.findViewById(R.id.bottomButton))
        assertEquals(AccountSecurityActivity::class.java.name, shadowOf(from).nextStartedActivity.component?.className)
    }

    @Test
    fun u11_thePasswordIsChangedWithTheOldOne() {
        // With the old password and a matching new one, save must show a confirmation dialog.
        // Afterwards only the new password logs in.
        val change: AccountSettingWrapperActivity = UserJobs.launch { AccountSettingWrapperActivity.starter(it) }
        change.type(R.id.oldPasswordEditLayout, "secret1")
        change.type(R.id.passwordItemLayout, "secret2")
        change.type(R.id.confirmPasswordLayout, "secret2")
        UserJobs.click(change.findViewById(R.id.saveTextView))

        UserJobs.waitUntil("the change is confirmed") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        assertTrue(logsIn("secret2"))
        assertFalse(logsIn("secret1"))
    }

    @Test
    fun u11_aForgottenPasswordIsResetByACodeSentToThePhone() {
        // As the account screen stores it; the bound phone is the account's login.
        LocalStoreSettings.userAccountInfo.set(RemoteStorage.userService().userAccount().map(ResultDataHandler()).blockingFirst())
        val change: AccountSettingWrapperActivity = UserJobs.launch { AccountSettingWrapperActivity.starter(it) }
        UserJobs.click(change.findViewById(R.id.forgetPasswordTextView))
        // The code page shows over the password page.
        val byCode = change.supportFragmentManager.fragments.last().requireView()
        UserJobs.click(byCode.findViewById(R.id.getCodeTextView))
        // A code exists on the server only once getCodeTextView has sent the request, so waiting
        // for it waits for the request.
        UserJobs.waitUntil("a code is sent") { StandInServer.smsCode("13900000000") != null }

        byCode.type(R.id.getVerifyCodeLayout, StandInServer.smsCode("13900000000")!!)
        byCode.type(R.id.passwordItemLayout, "secret3")
        byCode.type(R.id.confirmPasswordLayout, "secret3")
        UserJobs.click(byCode.findViewById(R.id.saveTextView))
        // logsIn is retried inside the wait until the reset has reached the server.
        UserJobs.waitUntil("the new password works") { logsIn("secret3") }
    }

    @Test
    fun u11_aConfirmationThatDiffersSendsNothing() {
        val change: AccountSettingWrapperActivity = UserJobs.launch { AccountSettingWrapperActivity.starter(it) }
        val save = change.findViewById<TextView>(R.id.saveTextView)
        // Save starts disabled while all three fields are empty. After a confirmation that
        // differs, the click sends nothing. The button still reads save, and the old password
        // still logs in.
        assertFalse("save waits for all three fields", save.isEnabled)
        change.type(R.id.oldPasswordEditLayout, "secret1")
        change.type(R.id.passwordItemLayout, "secret2")
        change.type(R.id.confirmPasswordLayout, "secret9")
        UserJobs.click(save)

        assertEquals(change.getString(R.string.save), save.text.toString())
        assertTrue(logsIn("secret1"))
    }

    @Test
    fun u11_aWrongOldPasswordIsRefusedByTheServerAndTheFormComesBack() {
        val change: AccountSettingWrapperActivity = UserJobs.launch { AccountSettingWrapperActivity.starter(it) }
        change.type(R.id.oldPasswordEditLayout, "guess12")
        change.type(R.id.passwordItemLayout, "secret2")
        change.type(R.id.confirmPasswordLayout, "secret2")
        val save = change.findViewById<TextView>(R.id.saveTextView)
        UserJobs.click(save)

        // The server refuses the wrong old password. The button must read save again, no
        // confirmation dialog may have appeared, and "secret1" must still log in.
        UserJobs.waitUntil("the form comes back") { save.text.toString() == change.getString(R.string.save) }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
        assertTrue(logsIn("secret1"))
    }

    @Test
    fun u12_theBoundPhoneIsChangedAfterThePasswordCheck() {
        // The password check must pass before the bind screen starts.
        val check: CheckPasswordActivity = UserJobs.launch { CheckPasswordActivity.starter(it) }
        check.findViewById<EditText>(R.id.passwordEditView).setText("secret1")
        UserJobs.click(check.findViewById(R.id.nextTextView))
        UserJobs.waitUntil("the bind screen opens") { shadowOf(check).peekNextStartedActivity() != null }

        val bind = UserJobs.next<BindPhoneActivity>(check)
        bind.type(R.id.phoneNumberItemLayout, "13700000000")
        UserJobs.click(bind.findViewById(R.id.getCodeTextView))
        // The new number's code is read from StandInServer once the request has reached it.
        UserJobs.waitUntil("a code is sent") { StandInServer.smsCode("13700000000") != null }
        bind.type(R.id.codeLayout, StandInServer.smsCode("13700000000")!!)
        UserJobs.click(bind.findViewById(R.id.bindTextView))

        // Binding counts as done once the server's account phone ends in 0000 and a confirmation
        // dialog is showing.
        UserJobs.waitUntil("the new phone is bound") {
            RemoteStorage.userService().userAccount().map(ResultDataHandler()).blockingFirst().phone?.name?.endsWith("0000") == true &&
                    ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true
        }
        // Logging in with the new number and the unchanged password must return a user whose me
        // flag is true.
        assertTrue(RemoteStorage.retrofit.create(ConnectService::class.java).userAuth("13700000000", StringUtil.md5("secret1"), null, "device-1")
            .map(ResultDataHandler()).blockingFirst().user.me)
    }

    @Test
    fun u13_notificationsAreTurnedOffAndPaused() {
        val push = settings().open<NewPushSettingActivity>(R.id.settingNotificationLayout)
        val labels = push.findViewById<RecyclerView>(R.id.pushRecoveryRecyclerView)
        // Waits for exactly 4 pause labels. Tapping the third must store pushPauseLabelId 2.
        UserJobs.waitUntil("the pause labels show") { labels.childCount == 4 }
        UserJobs.click(labels.getChildAt(2))
        UserJobs.waitUntil("the pause is stored") { LocalStoreSettings.newPushSettingResult.get()?.pushPauseLabelId == 2 }

        // Turning the push switch off must store pushEnable false. The server must then hold false
        // with pause label 2, and the detail layout must hide.
        push.toggle(R.id.pushEnableSwitchLayout)
        UserJobs.waitUntil("the switch is stored") { LocalStoreSettings.newPushSettingResult.get()?.pushEnable == false }
        val server = RemoteStorage.retrofit.create(NewPushServices::class.java).getPushConfig().map(ResultDataHandler()).blockingFirst()
        assertEquals(false, server.pushEnable)
        assertEquals(2, server.pushPauseLabelId)
        assertEquals(View.GONE, push.findViewById<View>(R.id.pushDetailLayout).visibility)
    }

    @Test
    fun u13_quietHoursAreSetWithTheTimePicker() {
        val push: NewPushSettingActivity = UserJobs.launch { NewPushSettingActivity.starter(it) }
        // The screen is launched directly. The wait ensures the stored push settings exist before
        // the quiet-hours switch is pressed.
        UserJobs.waitUntil("the server's settings are in") { LocalStoreSettings.newPushSettingResult.get() != null }
        push.toggle(R.id.pushSafeModeSwitchLayout)
        UserJobs.waitUntil("quiet hours are on") { LocalStoreSettings.newPushSettingResult.get()?.pushSafeMode == true }
        UserJobs.click(push.findViewById(R.id.pushSafeStartLayout))
        // The picker's confirm button is found by its text inside timePickerContainerLayout. Once
        // confirmed, the container must be empty.
        val confirm = UserJobs.find(push.findViewById(R.id.timePickerContainerLayout), TextView::class.java) { it.text == push.getString(R.string.confirm) }!!
        UserJobs.click(confirm)

        UserJobs.waitUntil("the start is stored") { LocalStoreSettings.newPushSettingResult.get()?.pushStartTime != null }
        val server = RemoteStorage.retrofit.create(NewPushServices::class.java).getPushConfig().map(ResultDataHandler()).blockingFirst()
        assertEquals(true, server.pushSafeMode)
        // The start time stored locally and the one on the server must match.
        assertEquals(LocalStoreSettings.newPushSettingResult.get()?.pushStartTime, server.pushStartTime)
        assertEquals(0, push.findViewById<android.view.ViewGroup>(R.id.timePickerContainerLayout).childCount)
    }

    @Test
    fun u14_privacyIsForVipsOthersGetThePurchaseGuide() {
        // Without VIP, toggling hide-distance must show the purchase guide, leave the switch off,
        // and leave hideDistance false on the server.
        val privacy = settings().open<PrivacyActivity>(R.id.settingPrivacyLayout)
        privacy.toggle(R.id.hideDistanceSwitchLayout)
        UserJobs.waitUntil("the purchase guide shows") { UserJobs.find<VipPurchaseGuidePageLayout>(privacy) != null }
        assertFalse(privacy.findViewById<AppItemSwitchLayout>(R.id.hideDistanceSwitchLayout).isChecked())
        assertFalse(privacyOnServer().hideDistance)

        // StandInServer marks the user VIP, and the local user is reloaded through
        // UserJobs.profile. The same toggle must then store and send hideDistance true.
        StandInServer.setVip(LocalStoreSettings.localUser.get()!!.userId())
        LocalStoreSettings.localUser.set(UserJobs.profile(LocalStoreSettings.localUser.get()!!.userId()))
        privacy.toggle(R.id.hideDistanceSwitchLayout)
        UserJobs.waitUntil("the setting is stored") { LocalStoreSettings.privacyResult.get()?.hideDistance == true }
        assertTrue(privacyOnServer().hideDistance)
    }

    @Test
    fun m3_aNewerReleaseIsOfferedDownloadedByTheSystemAndInstalled() {
        // Publishes release "99.0" on the server, so the version check offers it.
        StandInServer.release("99.0", "Faster and lighter")
        // As on a device, the public folders (Download) sit in the external storage's root.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath())
        val settings = settings()
        UserJobs.click(settings.findViewById(R.id.checkVersionLayout))
        UserJobs.waitUntil("the update is offered") { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        UserJobs.click(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE))

        val downloads = shadowOf(settings.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one download request was queued. Its id was stored in downloadId and is not -1.
        assertEquals(1, downloads.requestCount)
        val id = LocalStoreSettings.downloadId.get()!!
        assertTrue(id != -1L)

        // The system saves the file and tells the app, whose manifest takes it to the package installer.
        val apk = File(shadowOf(downloads.getRequest(id)).destination.path!!).apply { parentFile!!.mkdirs(); writeBytes(byteArrayOf(8, 0, 9)) }
        settings.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        // Idling runs the completion receiver, which must start the installer from the application
        // context.
        shadowOf(Looper.getMainLooper()).idle()
        val install = shadowOf(settings.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, install.action)
        assertEquals("application/vnd.android.package-archive", install.type)
        // The install URI must use the content scheme with the app's provider authority. Reading
        // it through contentResolver must return the same bytes as the file.
        assertEquals("content://com.brimetia.aloapp", "${install.data!!.scheme}://${install.data!!.authority}")
        assertArrayEquals(apk.readBytes(), settings.contentResolver.openInputStream(install.data!!)!!.readBytes())
    }

    @Test
    fun m3_theLatestVersionIsSaidSo() {
        // With no newer release published, the check must answer with a toast and show no dialog.
        val settings = settings()
        UserJobs.click(settings.findViewById(R.id.checkVersionLayout))
        UserJobs.waitUntil("the check answers") { ShadowToast.getLatestToast() != null }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }
}
