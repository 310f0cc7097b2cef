/*
 * Base activity shared by the app's fragment screens. It fills common fields in onCreate and
 * inflates layouts through setContentView, which binds views and then calls the onViewReady hook.
 * It listens for app-wide events only between onResume and onPause, so only the visible activity
 * reacts to them. Each sticky event is removed once it is handled. In onStop, and on chat return,
 * it sets flags telling whether the app went to the background. The back key is sent through
 * handleBackKey, which by default finishes with a slide-out animation.
 */
package com.brimetia.aloapp;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import butterknife.ButterKnife;

import com.brimetia.aloapp.callback.IBackKeyCallback;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.ui.chat.activity.ChatActivity;
import com.brimetia.aloapp.utils.UiUtils;
import com.brimetia.live.liveshow.AlohaLiveShow;
import com.brimetia.live.liveshow.abtesthelper.NewMatchCardHelper;
import com.brimetia.live.liveshow.event.liveShow.LiveShowStartEvent;
import com.brimetia.live.liveshow.event.push.MatchUserNotifyEvent;
import com.brimetia.live.liveshow.recevier.HomeWatcherReceiver;
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog;
import com.brimetia.live.liveshow.ui.BaseActivity;
import com.brimetia.live.liveshow.ui.liveshow.activity.TransparentStartLiveShowActivity;
import com.brimetia.live.liveshow.ui.liveshow.utils.MiniLiveShow;
import com.brimetia.live.liveshow.ui.main.activity.MainActivity;
import com.brimetia.live.liveshow.ui.startup.model.SwitchToMatchPageThirtyMinutesEvent;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quavarix.android.framework.data.event.JumpToWebEvent;
import quavarix.android.framework.event.ToastMessageEvent;
import quavarix.android.framework.logger.ToastUtils;
import quavarix.android.framework.logger.actions.BackLogAction;
import quavarix.android.framework.router.UrlRouter;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.storage.LocalStoreSettings;
import quavarix.android.framework.ui.web.WebStarter;
import quavarix.android.framework.ui.web.WebStyleEnum;
import quavarix.android.framework.ui.web.WebStyleViewModel;
import quavarix.android.framework.view.AlertLayout;

public abstract class BaseFragAct extends FragmentActivity implements IBackKeyCallback  {

    /**
     * Set to this activity in onCreate.
     */
    protected Context context;
    /**
     * Read once in onCreate from the application context, so it does not change when the screen
     * rotates later.
     */
    public  int       screenWidth;
    public  int       screenHeight;
    protected View rootView;
    protected Resources resources;

    /**
     * 应用是否在后台运行，如果不是可以通过{@link #isAppOnForeground()}判定
     */
    protected boolean stoppedInBackground = false;
    /**
     * Set together with homePressed, both in onStop and in handleChatReturn. onActivityResult can
     * also set homePressed alone.
     */
    protected boolean restoreFromChat     = false;
    protected boolean homePressed         = false;
    /**
     * Reset to false on every onResume. While it is true, onStop leaves all three background flags
     * unchanged.
     */
    protected boolean skipStopCheck       = false;

    /**
     * A RESULT_OK result for this request code sets homePressed. Any other result code sends the
     * user to the launcher.
     */
    private int                    homeRequestCode = 0x1111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is added, so this comes ahead of
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.context = this;
        this.resources = this.getResources();
        initScreenSize();
        //define empty hook
        setupEmpty();
        //register injector
        Injector.inject(this);
    }

    @Override
    public void setContentView(View view) {

    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The layout's root must be a ViewGroup, or the cast fails. It is inflated with no parent
        // and then set as the content.
        ViewGroup rootView = (ViewGroup) getLayoutInflater().inflate(layoutResID, null);
        super.setContentView(rootView);
        // Binding happens after super.setContentView, so the annotated views are already in the
        // window's hierarchy.
        ButterKnife.bind(this);
        // The hook runs before this.rootView is assigned. Code inside it should use the parameter,
        // not the field.
        onContentViewReady(rootView);
        this.rootView = rootView;
    }

    protected void onContentViewReady(ViewGroup rootView) {
        onViewReady();
    }

    void initScreenSize() {
        screenWidth = UiUtils.getScreenWidth(this.getApplicationContext());
        screenHeight = UiUtils.getScreenHeight(this.getApplicationContext());
    }

    /**
     * 退出时动画
     */
    public void finishWithAnimation(int anim1, int anim2) {
        // Calls the superclass finish directly, skipping any subclass override of finish. The
        // transition is then applied to that close.
        super.finish();
        overridePendingTransition(anim1, anim2);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Set to true on resume and false on pause, so it follows whichever activity is in front.
        AlohaLiveShow.Companion.setHasActivityVisible(true);
        // The return value is not used here. The method only updates the flags for the chat
        // screen.
        handleChatReturn();

        skipStopCheck = false;
        // EventBus throws if a subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        HomeWatcherReceiver.Companion.registerHomeKeyReceiver(this);
    }

    protected boolean handleChatReturn() {
        /**
         * 聊天状态特殊处理
         */
        if (this instanceof ChatActivity) {
            // A missing stored value counts as false.
            Boolean openGestureFromPush = LocalStoreSettings.INSTANCE.getOpenGestureFromPush().get();
            if (openGestureFromPush != null && openGestureFromPush) {
                restoreFromChat = true;
                homePressed = true;
                // The flag is cleared after its first use, so a later resume of the chat screen
                // does not mark it restored again.
                LocalStoreSettings.INSTANCE.getOpenGestureFromPush().set(false);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        AlohaLiveShow.Companion.setHasActivityVisible(false);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        HomeWatcherReceiver.Companion.unregisterHomeKeyReceiver(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == homeRequestCode) {
                homePressed = true;
            }
        } else {
            if (requestCode == homeRequestCode) {
                goHome();
            }
        }
    }

    public void goHome() {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        BackLogAction.INSTANCE.logBack();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (skipStopCheck) {
            return;
        }
        // For example, pressing Home leaves no foreground process for this package, so all three
        // flags become true. Moving to another activity of this app keeps the process in the
        // foreground, so all three become false.
        stoppedInBackground = !isAppOnForeground();
        restoreFromChat = stoppedInBackground;
        homePressed = restoreFromChat;
    }

    /**
     * True only if a running process has exactly the package name and foreground importance. A
     * null process list gives false, and processes with other names never count.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * 拦截返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // The default handleBackKey always returns true, so the superclass only sees the back key
        // when a subclass returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (handleBackKey()) {
                return true;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean handleBackKey() {
        this.finish();
        // The back press is logged here, separately from the log in onBackPressed.
        overridePendingTransition(R.anim.stop, R.anim.right_out);
        BackLogAction.INSTANCE.logBack();
        return true;
    }

        /*************** EVENT ***************/

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MatchUserNotifyEvent matchUserNotifyEvent) {
        NewMatchCardHelper.Companion.showMatchCardLayout(this, matchUserNotifyEvent);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LiveShowStartEvent event) {
        // Passes this activity, the event and a fixed source label to the launcher of the
        // transparent live-show screen.
        TransparentStartLiveShowActivity.Companion.starter(this, event, "其他");
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(JumpToWebEvent e) {
        // Removing the sticky event first stops the next registered activity from getting the same
        // jump again.
        EventBus.getDefault().removeStickyEvent(e);
        /**
         * 动态路由处理
         */
        boolean jumpToAlohaPage = new UrlRouter(this).routeUrl(e.getJumpUrl(), (String) null);
        // routeUrl returning true means an in-app page handled the URL. Otherwise the URL opens as
        // a web page with the event's close-icon setting.
        if (jumpToAlohaPage) {
            return;
        }
        /**
         * 无法路由时以网页打开
         */
        WebStarter.INSTANCE.starter(this, e.getJumpUrl(),
              new WebStyleViewModel(WebStyleEnum.RightToLeftStyle, e.isShowCloseIcon()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(ToastMessageEvent e) {
        EventBus.getDefault().removeStickyEvent(e);

        Integer resId = e.getResId();
        // A resource id takes priority over text. If both are null, no toast is shown.
        if (resId != null) {
            ToastUtils.INSTANCE.showIconToast(this, resId, e.getIcon(), Toast.LENGTH_SHORT);
            return;
        }
        String text = e.getText();
        if (text != null) {
            ToastUtils.INSTANCE.showTextToast(this, text, e.getIcon(), Toast.LENGTH_SHORT);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(SwitchToMatchPageThirtyMinutesEvent e) {
        EventBus.getDefault().removeStickyEvent(e);

        // Goes to the main page and logs a hot-start open only when over thirty minutes have
        // passed and the mini live show is closed. Otherwise the subclass hook decides.
        if (BaseActivity.Companion.isMoreThanThirtyMinutes() && !MiniLiveShow.Companion.get().miniLiveShowIsOpen()) {
            MainActivity.Companion.starter(this, null);
            SensorsAppLifeCycleLog.INSTANCE.openApp(this, SensorsAppLifeCycleLog.OpenAppType.HotStart, SensorPosition.Match, SensorsAppLifeCycleLog.OpenAppSource.DirectStart, null);
        } else {
            onMatchPageSwitch();
        }
    }

    /**
     * Does nothing by default. Subclasses override it to handle the switch themselves.
     */
    protected void onMatchPageSwitch() {

    }

    public void showAlertLayout() {
        // The alert layout is attached to the window's content frame, not to rootView.
        AlertLayout.Companion.with((ViewGroup) findViewById(android.R.id.content)).show();
    }

    public void hideAlertLayout() {
        AlertLayout.Companion.hide((ViewGroup) findViewById(android.R.id.content));
    }

    /*************** HOOK START ***************/

    private void setupEmpty() {
    }

    protected void onViewReady() {

    }
    /********************** HOOK END **********************/

}
