package quavarix.android.framework.ui.web

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.provider.MediaStore
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brimetia.live.liveshow.ui.feed.publish.UploadVideoModel
import com.brimetia.live.liveshow.ui.feed.publish.VideoContentModel
import com.brimetia.live.liveshow.ui.help.HelpActivity
import com.brimetia.live.liveshow.ui.publisher.activity.VideoTrimAndRotationActivity
import com.brimetia.live.liveshow.ui.share.ShareMenuFragment
import com.brimetia.live.liveshow.ui.share.view.ShareCopyUrlTextView
import java.io.File
import java.net.URL
import java.net.URLEncoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import quavarix.android.framework.R
import quavarix.android.framework.extension.FileExtension
import quavarix.android.framework.ui.web.activity.CardWebActivity
import quavarix.android.framework.ui.web.activity.WebActivity
import quavarix.android.framework.view.TitleBarLayout
import quavarix.android.framework.view.web.AppWebView
import stubserver.StandInRule

@RunWith(RobolectricTestRunner::class)
class WebJobsTest {
    @get:Rule
    val standIn = StandInRule()

    @After
    fun closeScreens() = JobSupport.closeScreens()

    /**
     * This is a getter, so each access reads the Application of the test now running rather than
     * one captured earlier.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Both extension properties look the view up again on every access instead of caching it.
     */
    private val WebActivity.webView get() = findViewById<AppWebView>(R.id.appWebView)
    private val WebActivity.titleBar get() = findViewById<TitleBarLayout>(R.id.webTitleBarLayout)

    /**
     * Reads the text from the toast's own view through its contentTextView child, not from
     * ShadowToast's text. Gives null if there is no toast, no view or no such child.
     */
    private fun toastText() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.contentTextView)?.text?.toString()

    /**
     * Writes a real 40x60 blue PNG into the app's external DCIM folder and returns the file; use
     * closes the stream. Its length then fills the gallery row's SIZE column.
     */
    private fun picture(name: String): File = File(app.getExternalFilesDir("DCIM"), name).apply {
        outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun w1_theHelpScreensFaqOpensTheServedPageWithItsTitleAndACardPageOpensBare() {
        JobSupport.signUp(standIn, "13900000011", "Wen")
        val help = JobSupport.open(HelpActivity::class.java)
        help.findViewById<View>(com.brimetia.live.liveshow.R.id.faqLayout).performClick()
        val page = JobSupport.next(help, WebActivity::class.java)
        // lastLoadedUrl records the URL handed to loadUrl; Robolectric fetches nothing.
        assertEquals("${standIn.server.baseUrl}/page/FAQ", shadowOf(page.webView).lastLoadedUrl)
        JobSupport.pageLoaded(page.webView)
        // Checked only after pageLoaded has run on the web view.
        assertEquals("FAQ", page.titleBar.title)

        val card = JobSupport.openPage("${standIn.server.baseUrl}/page/Card", WebStyleViewModel(WebStyleEnum.CardStyle), CardWebActivity::class.java)
        assertEquals("${standIn.server.baseUrl}/page/Card", shadowOf(card.findViewById<AppWebView>(R.id.appWebView)).lastLoadedUrl)
        // GONE means the card page keeps no space for a title bar.
        assertEquals(View.GONE, card.findViewById<View>(R.id.webTitleBarLayout).visibility)
    }

    @Test
    fun w2_aPageGoesBackSharesItsLinkAndCloses() {
        JobSupport.signUp(standIn, "13900000012", "Wu")
        // The showAlohaShareButton=true query is what the later click on rightImageOptionView
        // relies on.
        val url = "${standIn.server.baseUrl}/page/Event?showAlohaShareButton=true"
        val page = JobSupport.openPage(url)
        JobSupport.tapLink(page.webView, "${standIn.server.baseUrl}/page/Rules")
        assertEquals("${standIn.server.baseUrl}/page/Rules", shadowOf(page.webView).lastLoadedUrl)
        JobSupport.tapLink(page.webView, "quavarix://webview/back")
        // After the back link, the web view's url names the first page again, query included.
        assertEquals(url, page.webView.url)

        page.findViewById<View>(R.id.rightImageOptionView).performClick()
        // The menu is found by the tag equal to ShareMenuFragment's simple class name. The !!
        // fails the test if waitFor gives null.
        val menu = JobSupport.waitFor { page.supportFragmentManager.findFragmentByTag(ShareMenuFragment::class.java.simpleName) as ShareMenuFragment? }!!
        // The copy-link entry is chosen by type from the menu's second row, not by position. first
        // throws if that row holds none.
        val second = menu.requireView().findViewById<LinearLayout>(com.brimetia.live.liveshow.R.id.secondLineMenuLayout)
        (0 until second.childCount).map { second.getChildAt(it) }.first { it is ShareCopyUrlTextView }.performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text
        // The expected copy is the page URL with &channel=Copylink added after the existing query,
        // for example …/page/Event?showAlohaShareButton=true&channel=Copylink.
        assertEquals("$url&channel=Copylink", clip)
        assertEquals(app.getString(com.brimetia.live.liveshow.R.string.copy_success), toastText())

        JobSupport.tapLink(page.webView, "quavarix://webview/close")
        // isFinishing turns true once the close link has made the activity call finish().
        assertTrue(page.isFinishing)
    }

    @Test
    fun w2_aPageUploadsAPickedImageOrVideoAndDownloadsAnImage() {
        JobSupport.signUp(standIn, "13900000013", "Xu")
        // Storage permissions are granted on the shadow app before the picker is opened.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val gallery = JobSupport.gallery()
        val photo = picture("photo.png")
        val clip = File(app.getExternalFilesDir("DCIM"), "clip.mp4").apply { writeBytes(ByteArray(2048) { it.toByte() }) }
        // Both rows share one bucket id; the video row is added first, yet the assertions below
        // expect pick(0) to give the image and pick(1) the video.
        gallery.media.add(mapOf(MediaStore.MediaColumns._ID to 1L, MediaStore.MediaColumns.DATA to clip.path, MediaStore.MediaColumns.MIME_TYPE to "video/mp4",
            MediaStore.MediaColumns.SIZE to clip.length(), MediaStore.Video.VideoColumns.DURATION to 8000L, MediaStore.Images.ImageColumns.BUCKET_ID to "dcim"))
        gallery.media.add(mapOf(MediaStore.MediaColumns._ID to 2L, MediaStore.MediaColumns.DATA to photo.path, MediaStore.MediaColumns.MIME_TYPE to "image/png",
            MediaStore.MediaColumns.SIZE to photo.length(), MediaStore.Video.VideoColumns.DURATION to 0L, MediaStore.Images.ImageColumns.BUCKET_ID to "dcim"))
        val page = JobSupport.openPage("${standIn.server.baseUrl}/page/Upload")

        // Opens the picker through the uploadImage link and waits until the grid has exactly two
        // children, one per gallery row, before clicking.
        fun pick(index: Int) {
            JobSupport.tapLink(page.webView, "quavarix://webview/uploadImage?callback=onUploaded")
            val grid = JobSupport.waitFor { page.findViewById<RecyclerView>(com.brimetia.live.liveshow.R.id.mediaPickerRecycler)?.takeIf { it.childCount == 2 } }!!
            grid.getChildAt(index).performClick()
        }
        pick(0)
        val js = JobSupport.waitFor { shadowOf(page.webView).lastEvaluatedJavascript }!!
        val imageUrl = Regex("\"mediaPath\":\"([^\"]+)\"").find(js)!!.groupValues[1]
        assertTrue(js, js.startsWith("onUploaded({") && js.contains("\"mediaType\":\"image\""))
        assertTrue(URL(imageUrl).readBytes().isNotEmpty())

        pick(1)
        // Picking the video starts VideoTrimAndRotationActivity for a result instead of uploading
        // at once. The receiveResult below answers it with RESULT_OK and a VideoContentModel for
        // the clip.
        val trim = JobSupport.waitFor { shadowOf(page).nextStartedActivityForResult }!!
        assertEquals(VideoTrimAndRotationActivity::class.java.name, trim.intent.component?.className)
        // the trim screen hands back the trimmed video
        shadowOf(page).receiveResult(trim.intent, Activity.RESULT_OK,
            Intent().putExtra("RESULT_DATA", VideoContentModel(UploadVideoModel(localPath = clip.path), width = 720, height = 1280)))
        // The last script still holds the image callback until a new one arrives, so this waits
        // for one that mentions "video".
        val video = JobSupport.waitFor { shadowOf(page.webView).lastEvaluatedJavascript.takeIf { it.contains("\"video\"") } }!!
        assertEquals(clip.readBytes().toList(), URL(Regex("\"mediaPath\":\"([^\"]+)\"").find(video)!!.groupValues[1]).readBytes().toList())

        // listFiles gives null when the folder is missing, so the count starts at 0.
        val before = FileExtension.imageDir().listFiles()?.size ?: 0
        JobSupport.tapLink(page.webView, "quavarix://webview/download?type=image&url=" + URLEncoder.encode(imageUrl, "utf-8"))
        // The wait skips older toasts by taking only one that starts with the download prefix,
        // then compares its full text.
        assertEquals("图片下载成功", JobSupport.waitFor { ShadowToast.getTextOfLatestToast()?.takeIf { it.startsWith("图片") } })
        // Exactly one new file must appear in the image folder.
        assertEquals(before + 1, FileExtension.imageDir().listFiles()!!.size)
    }

    @Test
    fun w3_anIdentityCheckFromAPageIsNotVerifiedAndThePageStays() {
        JobSupport.signUp(standIn, "13900000014", "Yu")
        val url = "${standIn.server.baseUrl}/page/AccountZhima"
        val page = JobSupport.openPage(url)
        // The RPSDK in stubs always posts AUDIT_NOT, so the return URL in the link is never
        // loaded.
        JobSupport.tapLink(page.webView, "quavarix://aliyun?token=t1&url=" + URLEncoder.encode("https://cloudauth.example/done", "utf-8"))
        assertEquals("AUDIT_NOT", JobSupport.waitFor { ShadowToast.getTextOfLatestToast() })
        // The page stays on its own URL after the failed check.
        assertEquals(url, shadowOf(page.webView).lastLoadedUrl)
    }
}
