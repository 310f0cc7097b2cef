/*
 * Drives the sign-up and login screens under Robolectric against the StandInServer that
 * StandInRule provides, and checks each result in two places: the server's Store and
 * LocalStoreSettings.localUser. Each test starts screens through an AppRun, fills fields and
 * clicks. It then polls with waitFor until an asynchronous result appears, such as an SMS code, a
 * started activity or a dialog, because requests finish off the main thread. Store is always read
 * inside synchronized(Store), since the server writes to it from its own thread. The AppRun is
 * closed after every test.
 */
package com.brimetia.live.liveshow.ui.login

import android.app.AlertDialog
import android.widget.CheckBox
import android.widget.TextView
import com.brimetia.live.liveshow.R
import com.brimetia.live.liveshow.ui.login.activity.CreateAccountActivity
import com.brimetia.live.liveshow.ui.login.activity.CreateAvatarActivity
import com.brimetia.live.liveshow.ui.login.activity.CreateUserDataActivity
import com.brimetia.live.liveshow.ui.login.activity.CutAvatarActivity
import com.brimetia.live.liveshow.ui.login.activity.LoginActivity
import com.brimetia.live.liveshow.ui.main.activity.MainActivity
import com.brimetia.live.liveshow.ui.startup.AppRun
import java.io.File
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import quavarix.android.framework.storage.LocalStoreSettings
import stubserver.StandInRule
import stubserver.StandInServer
import stubserver.Store

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    @get:Rule
    val standIn = StandInRule()
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own AppRun.
     */
    private val run = AppRun()

    @After
    fun close() = run.close()

    /**
     * Finds the one stored user whose phone is the number with "+86" in front, so "13800000021"
     * matches "+8613800000021". single throws if no user or more than one user matches, which is
     * why each test uses its own number.
     */
    private fun user(phone: String) = synchronized(Store) { Store.users.values.single { it.phone == "+86$phone" } }

    @Test
    fun s4_registerWithPhoneSmsCodeAndPasswordThenCompleteTheProfile() {
        run.freshStore()
        val create = run.launch(CreateAccountActivity::class.java)
        run.fill(create, R.id.accountEditText, "13800000021")
        create.findViewById<TextView>(R.id.getCodeTextView).performClick()
        // The code request is asynchronous. Polling until the server has issued a code for this
        // number lets the next line read it with !!.
        run.waitFor { StandInServer.smsCode("13800000021") != null }
        run.fill(create, R.id.codeEditText, StandInServer.smsCode("13800000021")!!)
        run.fill(create, R.id.passwordEditText, "secret21")
        // The terms box has to be ticked; the next test shows that no account is made otherwise.
        create.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        create.findViewById<TextView>(R.id.loginButton).performClick()

        // Registration ends on the profile-data screen. The signed-in user is the newly stored one
        // and is still marked profileIncomplete.
        run.waitFor { run.lastStarted() == CreateUserDataActivity::class.java.name }
        assertEquals(user("13800000021").id, LocalStoreSettings.localUser.get()?.userId())
        assertTrue(LocalStoreSettings.localUser.get()!!.profileIncomplete)
    }

    @Test
    fun s4_noAccountIsMadeBeforeTheTermsAreAccepted() {
        val create = run.launch(CreateAccountActivity::class.java)
        run.fill(create, R.id.accountEditText, "13800000024")
        run.fill(create, R.id.codeEditText, "123456")
        run.fill(create, R.id.passwordEditText, "secret24")
        create.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = false
        create.findViewById<TextView>(R.id.loginButton).performClick()
        // No request should be in flight, so half a second of idling is enough for the click to
        // show its dialog.
        run.idle(500)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Store.users is still empty, so no registration reached the server while the box was
        // unticked.
        assertTrue(synchronized(Store) { Store.users.isEmpty() })

        // A password under six characters is refused before any request.
        run.fill(create, R.id.passwordEditText, "abc")
        create.findViewById<CheckBox>(R.id.agreeCheckBox).isChecked = true
        run.click(create.findViewById(R.id.loginButton))
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_password_is_invalid_text), run.lastToast())
        assertTrue(synchronized(Store) { Store.users.isEmpty() })
    }

    @Test
    fun s5_passwordLoginOffersSmsAndRecoveryAfterTwoFailuresThenLogsIn() {
        run.signUp("13800000022", password = "secret22")
        run.freshStore()
        val login = run.launch(LoginActivity::class.java)
        run.fill(login, R.id.accountEditText, "13800000022")
        run.fill(login, R.id.passwordEditText, "wrong-22")
        // The stand-in answers a wrong password as an unknown account: the first failure offers the
        // nickname login and the number recovery; the second, the SMS login and the recovery page.
        login.findViewById<TextView>(R.id.loginButton).performClick()
        // The first failure's dialog is dismissed so that getLatestDialog returns the one raised
        // by the second failure.
        run.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        run.click(login.findViewById(R.id.loginButton))
        run.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // The second dialog is an AlertDialog; its title and first item show that the SMS-login
        // offer is being made.
        val offer = shadowOf(ShadowDialog.getLatestDialog() as AlertDialog)
        assertEquals(login.getString(R.string.input_error_try_other), offer.title)
        assertEquals(login.getString(R.string.message_code_login), offer.items[0])
        // Picking the third item does not log in, so the local user stays null.
        offer.clickOnItem(2)
        assertNull(LocalStoreSettings.localUser.get())

        // On the same screen, the right password logs in and opens MainActivity as the stored
        // user.
        run.fill(login, R.id.passwordEditText, "secret22")
        run.click(login.findViewById(R.id.loginButton))
        run.waitFor { run.lastStarted() == MainActivity::class.java.name }
        assertEquals(user("13800000022").id, LocalStoreSettings.localUser.get()?.userId())
    }

    @Test
    fun s6_smsCodeLogin() {
        run.signUp("13800000023")
        run.freshStore()
        val login = run.launch(LoginActivity::class.java)
        // The screen is switched to code login before the code field is filled.
        login.findViewById<TextView>(R.id.switchLoginStyleTextView).performClick()
        run.fill(login, R.id.accountEditText, "13800000023")
        login.findViewById<TextView>(R.id.getCodeTextView).performClick()
        run.waitFor { StandInServer.smsCode("13800000023") != null }
        run.fill(login, R.id.codeEditText, StandInServer.smsCode("13800000023")!!)
        login.findViewById<TextView>(R.id.loginButton).performClick()
        run.waitFor { run.lastStarted() == MainActivity::class.java.name }
        assertEquals(user("13800000023").id, LocalStoreSettings.localUser.get()?.userId())
    }

    @Test
    fun s7_weiboSignInIsCancelledByTheSignInStandIn() {
        run.freshStore()
        val login = run.launch(LoginActivity::class.java)
        // The third-party sign-in ends in a toast with the cancel text. No local user and no
        // access token are left behind.
        login.findViewById<TextView>(R.id.sinaLoginButton).performClick()
        run.idle()
        assertEquals(login.getString(R.string.cancel), run.lastToast())
        assertNull(LocalStoreSettings.localUser.get())
        assertNull(AccessTokenKeeper.readAccessToken(login))
    }

    @Test
    fun s8_nicknameBirthdayAndAvatarCompleteTheProfileAndOpenTheMainScreen() {
        // With complete = false the profile stays incomplete, which gives CreateUserDataActivity
        // something to finish. signIn and awaitLazyStart both run before that screen is launched.
        val account = run.signUp("13800000025", complete = false)
        run.signIn(account)
        run.awaitLazyStart()
        val data = run.launch(CreateUserDataActivity::class.java)
        run.settle()
        run.fill(data, R.id.nickNameEditLayout, "Mei")
        data.findViewById<TextView>(R.id.birthdayTextView).performClick()
        // Confirms the birthday picker with its preset date by clicking the text that matches the
        // confirm string. A non-empty birthday field shows that a date was set.
        run.clickText(data, data.getString(R.string.confirm))
        assertFalse(data.findViewById<TextView>(R.id.birthdayTextView).text.isNullOrEmpty())
        data.findViewById<TextView>(R.id.nextButton).performClick()
        run.waitFor { run.lastStarted() == CreateAvatarActivity::class.java.name }

        // The photo picked on the avatar screen goes on to cropping, as CreateAvatarActivity hands it.
        val avatar = run.started().last()
        // The bytes from run.png() are written to the cache dir so that IMAGE_PATH points at a
        // real image file.
        val photo = File(RuntimeEnvironment.getApplication().cacheDir, "photo.png").apply { writeBytes(run.png()) }
        // The intent captured from the avatar screen is reused, retargeted at CutAvatarActivity
        // and given the photo path and the upload method.
        val cut = run.launch(CutAvatarActivity::class.java, avatar.setClass(data, CutAvatarActivity::class.java).putExtra("IMAGE_PATH", photo.path)
                .putExtra("UPLOAD_METHOD", "upload"))
        // Finishing the crop completes the profile. The server's user is no longer
        // profileIncomplete, and the local user carries the nickname entered earlier.
        cut.findViewById<TextView>(R.id.startUsingAloha).performClick()
        run.waitFor { run.lastStarted() == MainActivity::class.java.name }
        assertFalse(user("13800000025").profileIncomplete)
        assertEquals("Mei", LocalStoreSettings.localUser.get()?.name)
    }
}
