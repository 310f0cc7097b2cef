/*
 * Starts RPSDK verification with the token from the routed URI's query, then loads the url query
 * value into the activity's AppWebView when the audit result is AUDIT_PASS. It returns without
 * doing anything if the context is not an Activity, if either query value is null or empty, or if
 * the URI text lacks "cloudauth".
 */
package quavarix.android.framework.router.jumper

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.widget.Toast
import com.alibaba.security.rp.RPSDK
import quavarix.android.framework.R
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.view.web.AppWebView

/**
 * 阿里云认证跳转路由
 */
class AliyunCloudAuth : IUrlJumper {
    override fun jump(context: Context?, uri: Uri, sourceUrl: String?) {
        val activity = context as? Activity ?: return
        val url = uri.getQueryParameter("url")
        val token = uri.getQueryParameter("token")
        val webView = activity.findViewById<AppWebView>(R.id.appWebView)
        if (url.isNullOrEmpty() || token.isNullOrEmpty()) {
            return
        }
        val uriData = uri.toString()
        if (!uriData.contains("cloudauth")) return
        //  开始认证  入参：token， activity ,  listener
        RPSDK.start(token, activity, object : RPSDK.RPCompletedListener {
            override fun onAuditResult(audit: RPSDK.AUDIT?, msg: String?) {
                // The toast shows the audit's string form for every result, but only AUDIT_PASS
                // loads url. A missing webView is skipped by the safe call.
                Toast.makeText(activity, "" + audit.toString(), Toast.LENGTH_SHORT).show()

                // 认证完成回调
                if (audit == RPSDK.AUDIT.AUDIT_PASS) {
                    webView?.loadUrl(url)//通过
                } else if (audit == RPSDK.AUDIT.AUDIT_FAIL) {//不通过
                    //审核不通过（详见AUDIT）
                } else if (audit == RPSDK.AUDIT.AUDIT_NOT) {//未认证
                    //认证未开始（详见AUDIT）
                }
            }
        })
    }
}
