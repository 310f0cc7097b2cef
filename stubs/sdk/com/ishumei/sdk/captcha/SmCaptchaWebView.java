// Stand-in for the Shumei captcha view (SmCaptchaWebView): the captcha is served by Shumei's servers, which
// can't be reached here. The view shows nothing; initWithOption reports that the captcha service is unavailable.
package com.ishumei.sdk.captcha;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SmCaptchaWebView extends WebView {
    /** Returned by initWithOption and passed to onError: the captcha service can't be reached. */
    public static final int SMCAPTCHA_SERVICE_UNAVAILABLE = 1003;

    public interface ResultListener {
        void onReady();

        void onSuccess(CharSequence smid, boolean pass);

        void onError(int code);
    }

    public static class SmOption {
        private String organization;
        private String appId;

        public void setOrganization(String organization) { this.organization = organization; }
        public String getOrganization() { return organization; }
        public void setAppId(String appId) { this.appId = appId; }
        public String getAppId() { return appId; }
    }

    public SmCaptchaWebView(Context context) {
        super(context);
    }

    public SmCaptchaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int initWithOption(SmOption option, final ResultListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(SMCAPTCHA_SERVICE_UNAVAILABLE);
                }
            });
        }
        return SMCAPTCHA_SERVICE_UNAVAILABLE;
    }
}
