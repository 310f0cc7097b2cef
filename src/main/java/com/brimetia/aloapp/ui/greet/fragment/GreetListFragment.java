/*
 * Shows the greetings the user has received as a pull-to-refresh, load-more list built on
 * BaseListFragment, which takes its adapter, presenter, list view and refresh layout from the
 * create methods here. After a data load, an item removal or a clear event, the fragment toggles
 * an empty-list sign. It also toggles a setting notice and a list header according to the stored
 * greet-open flag. initData fetches the user's greet setting, saves both flags into
 * LocalStoreSettings and then refreshes those views. Tapping a greeting opens a chat and tapping a
 * user opens the profile, each tagged with analytics context.
 */
package com.brimetia.aloapp.ui.greet.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.beans.Result;
import com.brimetia.aloapp.data.greet.service.GreetService;
import com.brimetia.aloapp.data.user.model.UserGreetSetting;
import com.brimetia.aloapp.data.user.service.UserSettingService;
import com.brimetia.aloapp.event.greet.ClearReceiveGreetEvent;
import com.brimetia.aloapp.framwork.retrofit.SuccessCallback;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.base.BaseListFragment;
import com.brimetia.aloapp.ui.chat.activity.ChatActivity;
import com.brimetia.aloapp.ui.greet.adapter.GreetAdapter;
import com.brimetia.aloapp.ui.greet.presenter.GreetListPresenter;
import com.brimetia.aloapp.ui.greet.view.GreetListView;
import com.brimetia.aloapp.widget.commom.ScrollToLoadMoreListView;
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity;

import java.util.List;

import javax.inject.Inject;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quavarix.android.framework.constants.ViewProfilePrefer;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.logger.proto.ActionLog;
import quavarix.android.framework.sensorslog.ProfileSensorContext;
import quavarix.android.framework.sensorslog.SensorContext;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.sensorslog.SensorScene;
import quavarix.android.framework.storage.LocalStoreSettings;

/**
 * 打招呼
 */
public class GreetListFragment extends BaseListFragment<GreetMessageModel, GreetListView> implements GreetListView {

    @Inject
    GreetService greetService;

    @Inject
    UserSettingService userSettingService;

    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.greet_message_list)
    ScrollToLoadMoreListView listView;
    @BindView(R.id.greet_message_List_sign_view)
    TextView greetMessageSignView;
    @BindView(R.id.greet_setting_view)
    TextView greetSettingView;
    /**
     * Kept beside the base class's adapter so that handleGreetSetting can ask whether the list is
     * empty. It stays null in SendGreetListFragment, which overrides createAdapter.
     */
    private GreetAdapter greetAdapter;
    /**
     * Kept so that the clear-event and removal handlers can call clearList and getList. It stays
     * null when a subclass overrides createPresenter.
     */
    private GreetListPresenter presenter3;
    /**
     * Inflated on first use and then reused, so addHeaderView and removeHeaderView always refer to
     * the same instance.
     */
    private FrameLayout headerView;
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This is matched by the unregister call in onDestroyView, so each created view makes the
        // pair of calls once.
        EventBus.getDefault().register(this);
        return inflater.inflate(R.layout.frag_greet_list_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void initData() {
        super.initData();
        // The reply arrives later through the callback, so the views it updates may already
        // reflect an earlier onDataLoaded.
        userSettingService.getGreet().enqueue(new SuccessCallback(result -> {
            handleGreetSetting(result);
        }));
    }

    private void handleGreetSetting(Result result) {
        // Only an ok result saves the flags and redraws; any other result leaves everything as it
        // was. The data is cast to UserGreetSetting without a type check.
        if (result.isOk()) {
            LocalStoreSettings.INSTANCE.isGreetOpen().set(Boolean.valueOf(((UserGreetSetting) result.data).getOpenGreetMessage()));
            LocalStoreSettings.INSTANCE.isGreetPushOpen().set(Boolean.valueOf(((UserGreetSetting) result.data).getOpenGreetMessagePush()));
            // With an empty list only the setting notice is recomputed. Otherwise, including when
            // no adapter exists yet, only the header is. For example, a saved flag of false with
            // an empty list makes the notice visible.
            if (greetAdapter!=null && greetAdapter.isEmpty()) {
                updateSettingView();
            }else{
                updateHeaderView();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDataLoaded(List<GreetMessageModel> result) {
        super.onDataLoaded(result);
        // CollectionUtils.isEmpty treats null the same as an empty list. An empty load shows the
        // sign but leaves the setting view as it was, while any data hides both views.
        if (CollectionUtils.isEmpty(result)) {
            greetMessageSignView.setVisibility(View.VISIBLE);
        } else {
            greetMessageSignView.setVisibility(View.INVISIBLE);
            greetSettingView.setVisibility(View.INVISIBLE);
        }
        // Runs in both branches, so the header follows the greet-open flag after every load.
        updateHeaderView();
    }

    protected void updateSettingView() {
        if (greetSettingView == null) {
            return ;
        }
        // The notice shows only when the flag is stored and false. A null flag, meaning nothing
        // has been saved yet, is treated like true and hides the view with GONE.
        if (LocalStoreSettings.INSTANCE.isGreetOpen().get() != null && !(Boolean) LocalStoreSettings.INSTANCE.isGreetOpen().get()) {
            greetSettingView.setVisibility(View.VISIBLE);
        } else {
            greetSettingView.setVisibility(View.GONE);
        }
    }

    @Override
    protected BaseListAdapter<GreetMessageModel, GreetListView> createAdapter() {
        greetAdapter = new GreetAdapter(getActivity(), this, this);
        return greetAdapter;
    }

    @Override
    protected BaseListPresenter<GreetMessageModel> createPresenter() {
        presenter3 = new GreetListPresenter(this);
        return presenter3;
    }

    @Override
    protected ScrollToLoadMoreListView createListView() {
        return listView;
    }

    @Override
    protected SwipeRefreshLayout createRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected Object[] getRequestParams() {
        // An empty array: this list sends no extra request parameters.
        return new Object[0];
    }

    /**
     * Delivered on the main thread because it changes views. It empties the presenter's list,
     * shows the sign, recomputes the notice and header for the empty state, and then redraws the
     * adapter.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearReceiveGreetEvent event) {
        presenter3.clearList();
        greetMessageSignView.setVisibility(View.VISIBLE);
        updateSettingView();
        updateHeaderView();
        greetAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemRemoved() {
        super.onItemRemoved();
        // The null check covers calls made before createPresenter has run. The notice and header
        // are recomputed only once the last item is gone.
        if (presenter3!=null && CollectionUtils.isEmpty(presenter3.getList())){
            greetMessageSignView.setVisibility(View.VISIBLE);
            updateSettingView();
            updateHeaderView();
        }
    }

    protected void updateHeaderView() {
        // listView is null after the views are unbound, so header updates are skipped then.
        if (listView == null) {
            return ;
        }
        if (headerView == null) {
            headerView = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.greet_list_header, null, false);
        }
        if (LocalStoreSettings.INSTANCE.isGreetOpen().get() != null && !(Boolean) LocalStoreSettings.INSTANCE.isGreetOpen().get()) {
            // Adds the header only when the list has no header at all, so repeated calls do not
            // stack copies.
            if (listView.getHeaderViewsCount() == 0) {
                listView.addHeaderView(headerView);
            }
        } else {
            // ListView simply returns false when the header is not attached, so this is harmless
            // when nothing was added.
            listView.removeHeaderView(headerView);
        }
    }

    @Override
    public void showGreetMessage(GreetMessageModel greetMessage) {
        // Both navigation paths tag their logging with the greeting-inbox module.
        LoggerModuleInfo loggerModuleInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.MyGreetingInbox, null, null);
        SensorContext extra = new SensorContext(SensorPosition.MessageDetail, SensorPosition.GreetListReceived, SensorPosition.Message, loggerModuleInfo, SensorScene.Chat);
        ChatActivity.startChatFromGreet(getActivity(), greetMessage, extra);
    }

    @Override
    public void showUser(UserModel userModel) {
        LoggerModuleInfo loggerModuleInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.MyGreetingInbox, null, null);
        ProfileSensorContext sensorContext = new ProfileSensorContext(ViewProfilePrefer.GreetListToProfile.getValue(), null, userModel.getMe(), SensorPosition.GreetListReceived, SensorPosition.Unknown, loggerModuleInfo, SensorScene.Chat, null);
        ProfileActivity.Companion.starter(getActivity(), userModel, sensorContext, false, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on every resume so the notice matches the currently stored flag.
        updateSettingView();
    }
}
