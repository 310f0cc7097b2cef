/*
 * Sets up the app once per process start. A process whose name is not the package name only gets
 * its own WebView data directory suffix and returns early. The main process records the launch
 * time, publishes the static instance, and starts crash reporting, analytics, image loading,
 * key-value storage and injection on the main thread. The rest of the setup, including injection
 * into this object and lifecycle watching, is handed to a background task that calls
 * initLazyComponents.
 */
package com.brimetia.aloapp;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.webkit.WebView;

import androidx.multidex.MultiDexApplication;

import com.alibaba.security.rp.RPSDK;
import com.crashlytics.android.Crashlytics;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.inject.RootModule;
import com.brimetia.live.liveshow.AlohaLiveShow;
import com.brimetia.live.liveshow.sensorslog.AppSensorsLog;
import com.brimetia.live.liveshow.sensorslog.SensorsAnalytics;
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog;
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog;
import com.brimetia.live.liveshow.ui.startup.ActivityLifecycleWatcher;
import com.brimetia.live.liveshow.ui.startup.fragment.StartupTencentAdFragment;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.squareup.leakcanary.RefWatcher;
import com.tencent.mmkv.MMKV;

import io.fabric.sdk.android.Fabric;

import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import okhttp3.OkHttpClient;

import quavarix.android.framework.FrameworkApplication;
import quavarix.android.framework.extension.Size;
import quavarix.android.framework.logger.actions.BackLogAction;
import quavarix.android.framework.network.GUID;
import quavarix.android.framework.storage.StoreManager;
import quavarix.android.framework.util.ApplicationUtilKt;

public class AppApplication extends MultiDexApplication {

    /**
     * Assigned only in the main process during onCreate. In other processes it stays null, and
     * getInstance returns null.
     */
    public static AppApplication instance;
    public static final String TAG = "AppApplication";
    private String              currentSessionId;
    private RefWatcher refWatcher;

    static {
        // Runs when the class is first initialized, before onCreate, in every process including
        // the ones that return early.
        System.loadLibrary("native-lib");
    }

    @Override
    public void onCreate() {
        super.onCreate();

        String curProcessName = ApplicationUtilKt.getCurProcessName(this);
        // Called before the process check so that secondary processes get their suffix before any
        // WebView is created in them.
        setWebViewDataSuffix(curProcessName);
        // A null process name counts as not the main process, so all further initialization is
        // skipped.
        if (curProcessName == null || !curProcessName.equals(getPackageName())) {
            return;
        }

        // Taken before any other library setup, so the recorded time is as close to process start
        // as this method allows.
        StartupTencentAdFragment.Companion.setLaunchTime(System.currentTimeMillis());

        instance = this;

        FirebaseAnalytics.getInstance(this);
        /**
         * crash
         */
        Fabric.with(this, new Crashlytics());
        /**
         * 加载图片的组件初始化
         */
        initFresco();
        AlohaLiveShow.Companion.with(new ApplicationDelegation(this, this));
        MMKV.initialize(this);
        StoreManager.Companion.getDefaultStore().importLegacyPreferences(this);

        // Builds the injector graph here so that the later Injector.inject(this) on the background
        // thread has a module to draw from.
        Injector.init(new RootModule());
        /**
         * 集成神策SDK
         */
        initSensors();
        /**
         * 身份认证
         */
        RPSDK.initialize(this);

        // Runs initLazyComponents on a worker thread, so onCreate returns before it finishes.
        // Activities may start while GUID, device registration and lifecycle watching are not yet
        // set up.
        new InitTask().execute(this);
    }

    /**
     * 延迟初始化
     */
    void initLazyComponents() {
        //依赖注入
        Injector.inject(this);
        //初始化guid
        GUID.INSTANCE.init();
        ApplicationUtilKt.registerDevice(this);
        //截屏回调
        FrameworkApplication.Companion.init(this, (pageName,flag) -> {
            onScreenShotCallback(pageName,flag);
            return null;
        });
        Size.instance.init(this);
        emptyHook();
        //生命周期的状态监听
        registerActivityLifecycleCallbacks(new ActivityLifecycleWatcher());
        //日志
        BackLogAction.INSTANCE.logOpenApp();

        // Logs a cold-start open with a direct-start source. No activity, position or extra data
        // is passed.
        SensorsAppLifeCycleLog.INSTANCE.openApp(null, SensorsAppLifeCycleLog.OpenAppType.ColdStart, null, SensorsAppLifeCycleLog.OpenAppSource.DirectStart, null);
    }

    private Unit onScreenShotCallback(String pageName, Boolean b) {
        logScreenShot(pageName,b);
        return null;
    }

    void logScreenShot(String pageName, boolean isCloseScreenShot) {
        // A null page name is logged as "WebView". For example, (null, true) records "WebView"
        // with the flag true.
        if (pageName == null) {
            SensorsScreenShotLog.INSTANCE.appScreenShot("WebView",isCloseScreenShot);
            return;
        }
        SensorsScreenShotLog.INSTANCE.appScreenShot(pageName,isCloseScreenShot);
    }

    private void initSensors() {
        SAConfigOptions sensorsOptions = new SAConfigOptions("https://sensor-data.example/sa?project=production");

        // The shared instance must exist before the super-property, profile and login calls below
        // use it.
        SensorsDataAPI.sharedInstance(this, sensorsOptions);
        AppSensorsLog.INSTANCE.registerPackageChannelSuperProperties();
        AppSensorsLog.INSTANCE.registerPlatformTypeSuperProperties();
        AppSensorsLog.INSTANCE.profileSetNickName(null);

        SensorsAnalytics.INSTANCE.sensorsLogin();
        SensorsAnalytics.INSTANCE.enableAutoTrack();
    }

    /**
     * 图片加载库的初始化
     */
    private void initFresco() {
        // Image requests go through an OkHttp client with 10-second connect and read timeouts.
        Fresco.initialize(this, OkHttpImagePipelineConfigFactory.newBuilder(this,
                new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build()).build());
    }

    //非主进程使用单独的WebView数据目录
    private void setWebViewDataSuffix(String curProcessName) {
        // setDataDirectorySuffix exists only from API 28 on. The main process keeps the default
        // directory, and each secondary process gets its own process name as the suffix.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && curProcessName != null && !curProcessName.equals(getPackageName())) {
            WebView.setDataDirectorySuffix(curProcessName);
        }
    }

    public static AppApplication getInstance() {
        return instance;
    }

    /**
     *  异步执行延迟初始化
     */
    private static class InitTask extends AsyncTask<AppApplication, Void, Void> {

        @Override
        protected Void doInBackground(AppApplication... applications) {
            // execute is given only the application itself, so index 0 is always that instance.
            applications[0].initLazyComponents();
            return null;
        }
    }

    /**
     * Null until setCurrentSessionId is called.
     */
    public String getCurrentSessionId() {
        return currentSessionId;
    }

    public void setCurrentSessionId(String currentSessionId) {
        this.currentSessionId = currentSessionId;
    }

    private void emptyHook() {
    }


    public static RefWatcher getRefWatcher(Context context) {
        // Casts the application context. It throws ClassCastException if the app's Application is
        // not this class.
        AppApplication application = (AppApplication)context.getApplicationContext();
        return application.refWatcher;
    }
}
