/*
 * Shows the inbox session list. At start it fills the list from a cached JSON snapshot, then
 * replaces those rows with loaded data and rewrites the snapshot. Taps route to chat, web,
 * unmatched-list or greeting screens by session type, and long presses offer deletion through a
 * confirm dialog. An optional header asks the user to enable system push, and each resume syncs
 * the push on/off state to local storage and the server. EventBus events and the presenter drive
 * refreshes, unread clearing and snap countdown saves; while the header is present, tapped
 * positions shift by one.
 */
package com.brimetia.aloapp.ui.contact.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.event.message.ClearMainActUnreadCountEvent;
import com.brimetia.aloapp.event.message.ClearSessionUnreadEvent;
import com.brimetia.aloapp.event.message.SnapCountDownTimeSaveEvent;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.presenters.contact.ContactListPresenter;
import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.base.BaseListFragment;
import com.brimetia.aloapp.ui.chat.activity.ChatActivity;
import com.brimetia.aloapp.ui.contact.ContactListView;
import com.brimetia.aloapp.ui.contact.adapter.ContactListAdapter;
import com.brimetia.aloapp.ui.greet.activity.GreetListActivity;
import com.brimetia.aloapp.widget.commom.ScrollToLoadMoreListView;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.brimetia.live.liveshow.data.push.PushNotificationManager;
import com.brimetia.live.liveshow.data.push.PushType;
import com.brimetia.live.liveshow.event.RefreshContactListDataEvent;
import com.brimetia.live.liveshow.event.RefreshGreetMessageDataEvent;
import com.brimetia.live.liveshow.event.chat.RefreshContactListEvent;
import com.brimetia.live.liveshow.sensorslog.SensorsPushLog;
import com.brimetia.live.liveshow.store.LocalStore;
import com.brimetia.live.liveshow.store.NetworkStore;
import com.brimetia.live.liveshow.ui.contact.activity.UnMatchSessionListActivity;
import com.brimetia.live.liveshow.ui.contact.event.InsertSystemPushPromptEvent;
import com.brimetia.live.liveshow.ui.notify.SystemPushLayout;
import com.brimetia.live.liveshow.ui.notify.SystemPushSetting;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quavarix.android.framework.data.push.SystemPushSettingModel;
import quavarix.android.framework.extension.AlertDialogExtension;
import quavarix.android.framework.extension.AlertDialogExtensionKt;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.logger.actions.ChatLogAction;
import quavarix.android.framework.logger.actions.PushLogAction;
import quavarix.android.framework.logger.proto.ActionLog;
import quavarix.android.framework.network.GUID;
import quavarix.android.framework.network.result.ResultDataHandler;
import quavarix.android.framework.network.result.ResultErrorHandler;
import quavarix.android.framework.router.UrlRouter;
import quavarix.android.framework.sensorslog.SensorContext;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.sensorslog.SensorScene;
import quavarix.android.framework.storage.LocalStoreSettings;
import quavarix.android.framework.ui.web.WebStyleViewModel;

public class ContactListFragment extends BaseListFragment<MessageSession, ContactListView> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ContactListView {

    @BindView(R.id.contect_list_view)
    ScrollToLoadMoreListView loadMoreListView;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.feed_title)
    TextView titleView;
    /**
     * Typed handles on the adapter and presenter the base class obtains through createAdapter and
     * createPresenter, which assign them.
     */
    private ContactListAdapter adapter2;
    private ContactListPresenter presenter2;
    /**
     * The session last tapped; onResume clears it.
     */
    private MessageSession selectedSession;
    /**
     * Non-null only while the push prompt header is in the list. The item handlers use it to
     * subtract the header from positions.
     */
    private SystemPushLayout pushLayout;
    /**
     * True while the adapter shows cached rows, so the first loaded result drops them.
     */
    private boolean usingCache = false;

    /**
     * Skips any field named countDownView or context, ignoring case, when sessions are written to
     * or read from the cache JSON.
     */
    private Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return (f.getName().equalsIgnoreCase("countDownView")) | (f.getName().equalsIgnoreCase("context"));
        }


        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_contect_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void initData() {
        // Holds the JSON saved by onDataLoaded. If it is null or empty, there is no cache and the
        // list starts blank.
        String feedResultStr = LocalStoreSettings.INSTANCE.getContactResultData().get();

        if (!TextUtils.isEmpty(feedResultStr)) {
            // Set before filling the adapter, so onDataLoaded knows these rows came from the
            // cache.
            usingCache = true;
            Type feedListType = new TypeToken<ArrayList<MessageSession>>() {
            }.getType();

            // The TypeToken keeps the ArrayList<MessageSession> element type, which a plain class
            // literal would lose to erasure.
            ArrayList<MessageSession> result = gson.fromJson(feedResultStr, feedListType);
            adapter2.setDataList(result);
            adapter2.notifyDataSetChanged();
        }
        super.initData();
        refreshGreetMessages();
    }
    @Override
    protected BaseListAdapter<MessageSession, ContactListView> createAdapter() {
        // initData uses adapter2 without a null check, so this assignment must happen before it.
        adapter2 = new ContactListAdapter(getActivity(), this, this);
        return adapter2;
    }

    @Override
    protected BaseListPresenter<MessageSession> createPresenter() {
        presenter2 = new ContactListPresenter(this, this);
        return presenter2;
    }

    /**
     * Attaches this fragment's tap and long-press handlers; loadMoreListView must already be
     * bound.
     */
    @Override
    protected ScrollToLoadMoreListView createListView() {
        loadMoreListView.setOnItemClickListener(this);
        loadMoreListView.setOnItemLongClickListener(this);
        loadMoreListView.setFootViewBackgroundColor(Color.WHITE);

        return loadMoreListView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forgets the previous selection and clears inbox new-message notifications, then
        // re-checks the push prompt and push status, since system settings can change while the
        // fragment is paused.
        selectedSession = null;
        PushNotificationManager.Companion.clearPush(PushType.InboxMessageNew);
        updateSystemPushPrompt();

        syncPushStatus();
    }

    private void syncPushStatus() {
        // One of two fixed labels records whether system push is enabled; the stored copy is
        // compared with it to detect a change.
        String newStatus = SystemPushSetting.Companion.checkSystemPushStatus(getContext()) ? "开启" : "关闭";
        // Only a change triggers the store, the log and the server call, so repeated resumes with
        // the same setting send nothing.
        if (!TextUtils.equals(LocalStoreSettings.INSTANCE.getPushStatus().get(), newStatus)) {
            LocalStoreSettings.INSTANCE.getPushStatus().set(newStatus);
            SensorsPushLog.INSTANCE.pushStatusSwitch(GUID.INSTANCE.getId(), newStatus);

            // A successful server result is ignored; failures go to the shared error handler with
            // no extra context.
            new NetworkStore().getPushService().pushStatus(SystemPushSetting.Companion.checkSystemPushStatus(getContext()))
                    .map(new ResultDataHandler<>())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ContactListFragment::onPushStatusSynced, ContactListFragment::handleError);
        }
    }

    private static void handleError(Throwable t) {
        ResultErrorHandler.INSTANCE.handle(t, null, null, null);
    }

    private static void onPushStatusSynced(Object data) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected SwipeRefreshLayout createRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected Object[] getRequestParams() {
        return new Object[]{};
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // With the header present, position 0 is the header. Tapping it gives -1 and is ignored,
        // and tapping position 3 opens item 2.
        position = pushLayout == null ? position : position - 1;
        if (position < 0) {
            return;
        }
        selectedSession = adapter2.getItem(position);
        InboxSessionType type = selectedSession.getType();
        LoggerModuleInfo moduleInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.Inbox, null, null);
        SensorContext sensorContext = new SensorContext(SensorPosition.MessageDetail, SensorPosition.Message, SensorPosition.Message, moduleInfo, SensorScene.Chat);
        // Chats and URL sessions clear their unread count in the presenter and subtract it from
        // the global count. Placeholders only subtract; the greeting placeholder clears its own
        // count in openGreetList.
        if (type == InboxSessionType.InboxSession) {
            presenter2.clearUnread(selectedSession.getItemId());
            LocalStore.Companion.subductionUnreadCount(selectedSession.getUnread());
            ChatActivity.startChatForResult(getActivity(), selectedSession, presenter2.getOtherUnreadCount(selectedSession.getItemId()), 0, true, type.getType(), sensorContext);
        } else if (type == InboxSessionType.UrlSession) {
            presenter2.clearUnread(selectedSession.getItemId());
            LocalStore.Companion.subductionUnreadCount(selectedSession.getUnread());
            UrlRouter.Companion.openUrl(getActivity(), adapter2.getItem(position).getUrl(), new WebStyleViewModel());
        } else if (type == InboxSessionType.UnmatchPlaceholderSession) {
            LocalStore.Companion.subductionUnreadCount(selectedSession.getUnread());
            ChatLogAction.INSTANCE.logUnMatchItemClick();
            UnMatchSessionListActivity.Companion.starter(getActivity(), selectedSession.getItemId(), selectedSession.getUnread(), presenter2.getOtherUnreadCount(selectedSession.getItemId()));
        } else if (type == InboxSessionType.GreetPlaceholderSession) {
            LocalStore.Companion.subductionUnreadCount(selectedSession.getUnread());
            openGreetList();
        }
    }

    /**
     * Clears the greeting unread count before opening the list, then logs the click.
     */
    private void openGreetList() {
        presenter2.clearGreetUnread();
        GreetListActivity.start(getActivity());
        ChatLogAction.INSTANCE.logInboxGreetingClick();
    }

    @Override
    public void refreshSessionList() {
        // Re-evaluates the push header before redrawing, so the header's visibility follows the
        // current unread count.
        if (adapter2 != null) {
            updateSystemPushPrompt();
            adapter2.notifyDataSetChanged();
        }

    }

    @Override
    public void clearUnreadCount() {
        EventBus.getDefault().post(new ClearMainActUnreadCountEvent());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the same header offset as taps; a long press on the header returns false and is not
        // consumed.
        position = pushLayout == null ? position : position - 1;
        if (position < 0) {
            return false;
        }
        InboxSessionType type = adapter2.getItem(position).getType();
        // Placeholder rows consume the long press without offering deletion.
        if (type == InboxSessionType.UnmatchPlaceholderSession || type == InboxSessionType.GreetPlaceholderSession) {
            return true;
        }
        final MessageSession session = adapter2.getItem(position);

        // Temporary sessions get their own confirmation wording.
        String item = getString(session.isTempSession() ? R.string.delete_temp_session : R.string.delete_session);

        AlertDialogExtensionKt.createAndShow(AlertDialogExtension.INSTANCE.createBuilder(getContext())
                .setMessage(item)
                .setPositiveButton(R.string.confirm, (di, which) -> deleteSession(session, di, which))
                .setNegativeButton(R.string.cancel, null));
        return true;
    }

    private void deleteSession(final MessageSession session, DialogInterface dialog, int which) {
        presenter2.removeItem(session);
    }

    @Override
    public void onDataLoaded(final List<MessageSession> result) {
        // Cached rows are dropped before the first fresh result, so cached and loaded rows are
        // never mixed.
        if (usingCache) {
            usingCache = false;
            adapter2.clearDataList();
        }

        // A result is saved only when it arrives into an empty list; results added to existing
        // rows are not written to the cache.
        if (adapter2.isDataListEmpty()) {
            String tempStr = gson.toJson(result);
            LocalStoreSettings.INSTANCE.getContactResultData().set(tempStr);
        }

        // The greeting messages and the push header are refreshed after every load.
        super.onDataLoaded(result);
        refreshGreetMessages();
        updateSystemPushPrompt();
    }

    @Override
    public void onNoMore() {
        super.onNoMore();
        onNoMoreData();
    }

    private void onNoMoreData() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Registered in onCreate and unregistered here. A re-created view registers again in
        // onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshContactListDataEvent event) {
        Log.i("REFRESH_CONTACT_TAG", "GET EVENT");
        refreshSessionList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RefreshGreetMessageDataEvent event) {
        refreshGreetMessages();
    }

    @Override
    public void refreshGreetMessages() {
    }

    @Override
    public void getSessionFailure() {
    }

    /**
     * 修改消息的每条阅后即焚的时间
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SnapCountDownTimeSaveEvent event) {
        // presenter2 stays null until createPresenter runs, hence the check.
        if (presenter2 != null)
            presenter2.saveSnapCountDown(event.getSessionId(), event.getSnapCountDownTime());
    }

    /**
     * 清空未读消息数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearSessionUnreadEvent event) {
        if (presenter2 != null)
            presenter2.clearUnread(event.getSessionId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RefreshContactListEvent event) {
        Log.i("RefreshContactEventTag", "------------");
        // Unlike RefreshContactListDataEvent, this runs the inherited refresh path instead of only
        // redrawing.
        onRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InsertSystemPushPromptEvent event) {
        updateSystemPushPrompt();
    }

    /**
     * 设置系统推送的提示
     */
    protected void updateSystemPushPrompt() {
        // Without the bound list there is nothing to attach a header to.
        if (loadMoreListView == null) {
            return;
        }

        // A missing stored model is replaced by a default one, which is written back at the end.
        SystemPushSettingModel pushSettingModel = LocalStoreSettings.INSTANCE.getContactSystemPushSetting().get();
        if (pushSettingModel == null) {
            pushSettingModel = new SystemPushSettingModel();
        }
        // Whole days since the prompt was last closed must exceed 30. Integer division makes 30.9
        // days count as 30, which fails, while 31 days passes.
        boolean showAfterDays = (System.currentTimeMillis() - pushSettingModel.getCloseTime()) / (24 * 60 * 60 * 1000) > 30;

        // True once the prompt has been on display for over 24 hours; a null display time means it
        // was never shown, so the value is false.
        boolean dayMore = pushSettingModel.getDisplayTime() == null ? false :
                (System.currentTimeMillis() - pushSettingModel.getDisplayTime() > (24 * 60 * 60 * 1000));

        // The prompt applies only while system push is off and there is unread chat or a prompt
        // already running.
        if (!SystemPushSetting.Companion.checkSystemPushStatus(getContext()) && (LocalStore.Companion.getChatUnreadCount() > 0 || pushSettingModel.isPlaying())) {
            if (showAfterDays && !dayMore) {
                // Any existing header, not only this one, blocks adding the prompt, so it is never
                // added twice.
                if (loadMoreListView.getHeaderViewsCount() <= 0) {
                    pushLayout = new SystemPushLayout(getContext());
                    pushLayout.setContent(getString(R.string.open_push_inorder_to_new_message));
                    pushLayout.setGotoOpenCallBack(this::onPushAccepted);
                    pushLayout.setNotYetCallBack(this::onPushDeclined);
                    loadMoreListView.addHeaderView(pushLayout);
                    // Only the first display of a cycle logs and sets displayTime, playing and
                    // played. Later re-adds keep the original time, so the 24-hour limit counts
                    // from the first display.
                    if (!pushSettingModel.isPlaying()) {
                        PushLogAction.INSTANCE
                                .logOpenPushAlertShow(
                                        ActionLog.ActionLogModule.Inbox,
                                        null
                                );
                        pushSettingModel.setDisplayTime(System.currentTimeMillis());
                        pushSettingModel.setPlaying(true);
                        pushSettingModel.setPlayed(true);
                    }
                }
            } else {
                // Outside the display window the header is removed. After a full day on display,
                // the model and the stored setting are also reset.
                if (pushLayout != null) {
                    loadMoreListView.removeHeaderView(pushLayout);
                    pushLayout = null;
                }
                if (dayMore) {
                    SystemPushSetting.Companion.resetSystemPushSettingModel(pushSettingModel);
                    SystemPushSetting.Companion.resetSystemPushSetting();
                }
            }
        } else {
            // Push is enabled, or nothing is unread and no prompt is running: the cycle ends and
            // the header goes.
            pushSettingModel.setPlaying(false);
            if (pushLayout != null) {
                loadMoreListView.removeHeaderView(pushLayout);
                pushLayout = null;
            }
            // played stays set until push is found enabled. Enabling push after the prompt was
            // shown therefore logs one effective event, and clearing played prevents repeats.
            if (SystemPushSetting.Companion.checkSystemPushStatus(getContext()) && pushSettingModel.isPlayed()) {
                PushLogAction.INSTANCE
                        .logOpenPushAlertEffective();
                pushSettingModel.setPlayed(false);
            }
        }
        // Every path persists the model, including the default created above.
        LocalStoreSettings.INSTANCE.getContactSystemPushSetting().set(pushSettingModel);
    }

    /* 设置系统系统配置，并记录日志 */
    private Unit onPushAccepted() {
        // Returns null as Kotlin Unit for the callback. The header stays until a later check finds
        // push enabled and removes it.
        PushLogAction.INSTANCE
                .logOpenPushAlertClick(
                        ActionLog.ActionLogModule.Inbox, true, null
                );
        SystemPushSetting.Companion.gotoSystemPushSetting(getContext());
        return null;
    }

    private Unit onPushDeclined() {
        PushLogAction.INSTANCE
                .logOpenPushAlertClick(
                        ActionLog.ActionLogModule.Inbox, false, null
                );
        // Removing the header and clearing pushLayout makes tap positions map straight to items
        // again.
        loadMoreListView.removeHeaderView(pushLayout);
        SystemPushSetting.Companion.resetSystemPushSetting();
        pushLayout = null;
        return null;
    }
}
