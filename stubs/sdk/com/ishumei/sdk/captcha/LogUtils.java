// Stand-in for the Shumei captcha SDK's log switch (LogUtils): keeps the settings, logs nothing itself.
package com.ishumei.sdk.captcha;

public class LogUtils {
    static boolean enabled;
    static int level;

    public static void setLogEnable(boolean enable) {
        enabled = enable;
    }

    public static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
