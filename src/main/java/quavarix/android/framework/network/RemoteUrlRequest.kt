/*
 * Fetches a JSON document over HTTP on a new background thread, parses it with Gson into Result,
 * and saves its data field as the base URL in LocalStoreSettings. A blank body, a failed parse,
 * missing data or an IOException ends the thread quietly and leaves the stored value as it was.
 */
package quavarix.android.framework.network

import com.google.gson.Gson
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.ResponseBody
import quavarix.android.framework.storage.LocalStoreSettings

/**
 * @Package quavarix.android.framework.network
 */
object RemoteUrlRequest {

    fun requestRootUrl() {
        // execute() below blocks, so the work runs on its own thread and requestRootUrl returns to
        // its caller at once.
        kotlin.concurrent.thread {
            val request: Request = Request.Builder()
                    .url("https://backup.app.example/8d777f385d3.json")
                    .build()
            val client: OkHttpClient = RemoteStorage.httpClient()
            try {
                val responseBody: ResponseBody? = client.newCall(request).execute().body
                val requestResult: String? = responseBody?.string()
                if (requestResult.isNullOrBlank()) {//请求内容为空
                    return@thread
                }
                val obj: Result? = Gson().fromJson(requestResult, Result::class.java)
                if (obj == null) {//请求到的内容转换失败
                    return@thread
                }
                val data = obj.data
                if (data == null) {//请求到的url为空
                    return@thread
                }
                LocalStoreSettings.baseUrl.set(data)
            } catch (e: IOException) {//请求异常
                return@thread
            }
        }
    }
}
