/*
 * Holds process-wide references to the host Application and its IAlohaApplication helper, and runs
 * the one-time setup of the live-show module. with must run before anything reads application or
 * applicationHelper, because both are lateinit and throw if read first.
 * checkApplicationHelperIsInitialized lets callers test this without catching that exception.
 * Setup then initialises the APNG image loader and registers the URL jumper classes with UrlRouter
 * by string key.
 */
package com.brimetia.live.liveshow

import android.app.Application
import com.brimetia.live.liveshow.framework.url.AccountLimitedUrlJumper
import com.brimetia.live.liveshow.framework.url.ContactUrlJumper
import com.brimetia.live.liveshow.framework.url.HashTagUrlJumper
import com.brimetia.live.liveshow.framework.url.LiveUrlJumper
import com.brimetia.live.liveshow.framework.url.MatchUrlJumper
import com.brimetia.live.liveshow.framework.url.MiniUserUrlJumper
import com.brimetia.live.liveshow.framework.url.PostUrlJumper
import com.brimetia.live.liveshow.framework.url.RouterUrlJumper
import com.brimetia.live.liveshow.framework.url.TabbarUrlJumper
import com.brimetia.live.liveshow.framework.url.UserUrlJumper
import com.brimetia.live.liveshow.framework.url.WebActionJumper
import com.github.sahasbhop.apngview.ApngImageLoader
import quavarix.android.framework.router.IUrlJumper
import quavarix.android.framework.router.UrlRouter

class AlohaLiveShow {

    companion object {

        /**
         * Shared mutable flag in the companion, false until some caller sets it.
         */
        var hasActivityVisible = false
        lateinit var application: Application
        lateinit var applicationHelper: IAlohaApplication
        fun with(application: IAlohaApplication) {
            this.applicationHelper = application
            AlohaLiveShow.application = application.application

            // Must come after application is assigned on the line above, since reading the
            // lateinit field earlier would throw.
            ApngImageLoader.getInstance().init(this.application)

            // Each string key is paired with the jumper class registered for it; keys are passed
            // exactly as written, including the capital in "Router".
            UrlRouter.addJumperTypes(mutableMapOf<String, Class<out IUrlJumper>>(
                    "accountLimited" to AccountLimitedUrlJumper::class.java,
                    "live" to LiveUrlJumper::class.java,
                    "Router" to RouterUrlJumper::class.java,
                    "tabbar" to TabbarUrlJumper::class.java,
                    "miniUser" to MiniUserUrlJumper::class.java,
                    "user" to UserUrlJumper::class.java,
                    "webview" to WebActionJumper::class.java,
                    "post" to PostUrlJumper::class.java,
                    "match" to MatchUrlJumper::class.java,
                    "contact" to ContactUrlJumper::class.java,
                    "hashtag" to HashTagUrlJumper::class.java
            ))


        }

        /**
         * Checks the backing field of the lateinit property, so it returns false rather than
         * throwing before with has run.
         */
        fun checkApplicationHelperIsInitialized() = ::applicationHelper.isInitialized

    }
}
