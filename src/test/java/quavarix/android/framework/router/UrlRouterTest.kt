package quavarix.android.framework.router

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import quavarix.android.framework.router.jumper.AliyunCloudAuth
import quavarix.android.framework.router.jumper.PurchaseUrlJumper
import quavarix.android.framework.ui.web.activity.WebActivity

@RunWith(RobolectricTestRunner::class)
class UrlRouterTest {

    /**
     * Registered by class, not instance, so it records each uri string in the companion's shared
     * list.
     */
    class RecordingJumper : IUrlJumper {
        override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
            jumped.add(uri.toString())
        }
    }

    companion object {
        /**
         * Shared across tests in the process and never cleared, so the single-element assertion
         * below expects no earlier use.
         */
        val jumped = mutableListOf<String>()
    }

    @Test
    fun quavarixHostsGoToTheirJumpersAndOtherUrlsToTheWebPage() {
        assertEquals(PurchaseUrlJumper::class.java, UrlRouter.getJumperTypes()["pay"])
        assertEquals(AliyunCloudAuth::class.java, UrlRouter.getJumperTypes()["aliyun"])
        // Adds "record" to the host-to-class table; the built-in pay and aliyun entries stay.
        UrlRouter.addJumperTypes(mapOf("record" to RecordingJumper::class.java))
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        assertTrue(UrlRouter(activity).routeUrl("quavarix://record/x?id=1"))
        assertFalse(UrlRouter(activity).routeUrl("quavarix://nobody/x"))
        assertFalse(UrlRouter(activity).routeUrl("https://www.service.example/record"))
        // Only the routed url reached the jumper; the two refused ones did not.
        assertEquals(listOf("quavarix://record/x?id=1"), jumped)

        // A non-quavarix url opens the in-app web page, which the activity's next started intent
        // shows.
        UrlRouter.openUrl(activity, "https://www.service.example/doc")
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, started.component?.className)
        UrlRouter.openUrl(activity, "quavarix://nobody/x")
        // An unknown quavarix host is neither routed nor opened as a page, so no intent is
        // started.
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
