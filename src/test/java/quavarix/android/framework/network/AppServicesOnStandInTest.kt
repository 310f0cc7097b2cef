/*
 * Drives the app's own Retrofit services, built on RemoteStorage.retrofit, against the
 * StandInServer backend that StandInRule provides. register walks the sign-up path: request an SMS
 * code, read back the code the server recorded, then register with the MD5 of the password.
 * signedIn follows that with standIn.useTicket, so later user, feed and common service calls carry
 * the new account's ticket. Each call is unwrapped by ResultDataHandler and blocked on, so a
 * failed Result reaches the test as a ResultException.
 */
package quavarix.android.framework.network

import com.brimetia.live.liveshow.data.login.result.AuthResult
import com.brimetia.live.liveshow.data.login.service.ConnectService
import com.brimetia.live.liveshow.data.publish.PublishService
import com.brimetia.live.liveshow.util.StringUtil
import java.io.ByteArrayOutputStream
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import quavarix.android.framework.constants.AlohaApiErrorCode
import quavarix.android.framework.network.result.ResultDataHandler
import quavarix.android.framework.network.result.ResultException
import stubserver.StandInRule
import stubserver.StandInServer

/** The app's own Retrofit services (on RemoteStorage's client) against the stand-in backend. */
@RunWith(RobolectricTestRunner::class)
class AppServicesOnStandInTest {
    /**
     * The rule supplies the backend for each test; useTicket on it is what makes later calls
     * authenticated.
     */
    @get:Rule
    val standIn = StandInRule()

    /**
     * A getter, so each use builds a fresh ConnectService from whatever retrofit RemoteStorage
     * holds at that moment.
     */
    private val connect get() = RemoteStorage.retrofit.create(ConnectService::class.java)

    /**
     * Needs the code step first: StandInServer.smsCode reads the code the server issued for this
     * number, and the password is sent only as its MD5.
     */
    private fun register(number: String, password: String): AuthResult {
        connect.userRegisterGetCode(number, "device-1").map(ResultDataHandler()).blockingFirst()
        val code = StandInServer.smsCode(number)
        return connect.userRegister(number, code, StringUtil.md5(password), "device-1").map(ResultDataHandler()).blockingFirst()
    }

    /**
     * Registers with the fixed password "secret1", switches the ticket to the new account and
     * returns its user id.
     */
    private fun signedIn(number: String): String {
        val auth = register(number, "secret1")
        standIn.useTicket(auth.t)
        return auth.user.userId()
    }

    @Test
    fun registerThenLogInWithThePasswordAndUseTheTicket() {
        val registered = register("13800000001", "secret1")
        // A freshly registered account has no name or summary yet, so its profile is reported
        // incomplete.
        assertTrue(registered.user.profileIncomplete)

        // Logging in with the same number and MD5 password must resolve to the same user id that
        // registration gave.
        val login = connect.userAuth("13800000001", StringUtil.md5("secret1"), null, "device-1").map(ResultDataHandler()).blockingFirst()
        assertEquals(registered.user.userId(), login.user.userId())

        // The login's ticket, not the registration's, authenticates the profile call; the server
        // marks the viewer's own profile with me.
        standIn.useTicket(login.t)
        val profile = RemoteStorage.userService().userProfileView(login.user.userId()).map(ResultDataHandler()).blockingFirst()
        assertTrue(profile.user.me)
    }

    @Test
    fun aWrongPasswordIsRefusedWithTheAppsErrorCode() {
        register("13800000002", "secret1")
        // The error is null if no exception is thrown, so the assertion below fails with a null
        // code rather than passing.
        val error = try {
            connect.userAuth("13800000002", StringUtil.md5("guess"), null, "device-1").map(ResultDataHandler()).blockingFirst()
            null
        } catch (e: ResultException) {
            e
        }
        // A wrong password is answered with the UserNotFound code, not a separate password error.
        assertEquals(AlohaApiErrorCode.UserNotFound.value, error?.errorCode)
    }

    @Test
    fun aProfileChangeIsReadBack() {
        val me = signedIn("13800000003")
        // The modify call uses the signed-in ticket; reading the profile back by id shows the new
        // name and summary.
        RemoteStorage.userService().userProfileModify("Ann", "likes hiking").map(ResultDataHandler()).blockingFirst()

        val user = RemoteStorage.userService().userProfileView(me).map(ResultDataHandler()).blockingFirst().user
        assertEquals("Ann", user.name)
        assertEquals("likes hiking", user.summary)
    }

    @Test
    fun aPostIsPublishedListedAndCommented() {
        val me = signedIn("13800000004")
        // Encodes a 4 x 3 PNG in memory, so the server's reported width of 4 proves it decoded the
        // upload.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        val image = RemoteStorage.commonService().fileUploadImage(png.toRequestBody("application/octet-stream".toMediaType()), false)
            .map(ResultDataHandler()).blockingFirst().image
        assertEquals(4, image.width)

        // The uploaded image's id is the only media. The null arguments and "{}" leave the post's
        // other options empty, and the non-null post is required.
        val post = RemoteStorage.retrofit.create(PublishService::class.java)
            .feedPublishImage(listOf(image.imageId), "first post", null, null, null, null, "{}")
            .map(ResultDataHandler()).blockingFirst().post!!
        val feed = RemoteStorage.feedService().feedUser(me).map(ResultDataHandler()).blockingFirst().list
        // The author's feed lists exactly this one post.
        assertEquals(listOf(post.postId), feed.map { it.postId })

        RemoteStorage.feedService().postComment(post.postId, null, "nice").map(ResultDataHandler()).blockingFirst()
        val comments = RemoteStorage.feedService().commentList(post.postId).map(ResultDataHandler()).blockingFirst().list
        assertEquals(listOf("nice"), comments.map { it.comment })
        // Exactly one comment exists, and its author is the signed-in user.
        assertEquals(me, comments.single().user.userId())
    }
}
