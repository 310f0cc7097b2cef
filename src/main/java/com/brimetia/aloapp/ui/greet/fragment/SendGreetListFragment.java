/*
 * Reuses the received-greeting screen for greetings the user has sent, swapping in its own adapter
 * and presenter and replacing the empty-list text. Tapping a row opens the receiver's profile. A
 * long press asks for confirmation before the presenter removes the greeting. The setting notice
 * and list header are switched off by overriding their update methods with empty bodies, and
 * avatar taps do nothing.
 */
package com.brimetia.aloapp.ui.greet.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.event.greet.ClearSendGreetEvent;
import com.brimetia.aloapp.presenters.commen.BaseListPresenter;
import com.brimetia.aloapp.ui.base.BaseListAdapter;
import com.brimetia.aloapp.ui.greet.adapter.SendGreetAdapter;
import com.brimetia.aloapp.ui.greet.presenter.SendGreetListPresenter;
import com.brimetia.aloapp.ui.greet.view.GreetListView;
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import quavarix.android.framework.constants.ViewProfilePrefer;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.extension.AlertDialogExtension;
import quavarix.android.framework.extension.AlertDialogExtensionKt;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.logger.proto.ActionLog;
import quavarix.android.framework.sensorslog.ProfileSensorContext;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.sensorslog.SensorScene;

/**
 * 发送的打招呼列表
 */
public class SendGreetListFragment extends GreetListFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Used to look up the row's item by position for clicks and deletion.
     */
    SendGreetAdapter sendAdapter;
    /**
     * A separate field is needed because the parent's presenter3 stays null here, since
     * createPresenter is overridden.
     */
    private SendGreetListPresenter presenter4;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Replaces the empty-list text and makes this fragment handle both row taps and long
        // presses.
        greetMessageSignView.setText(R.string.have_no_send_greet_message);
        listView.setOnItemLongClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected BaseListPresenter<GreetMessageModel> createPresenter() {
        presenter4 = new SendGreetListPresenter(this);
        return presenter4;
    }

    @Override
    protected BaseListAdapter<GreetMessageModel, GreetListView> createAdapter() {
        sendAdapter = new SendGreetAdapter(getActivity(), this, this);
        return sendAdapter;
    }

    @Override
    public void showUser(UserModel userModel) {
        //在点击发送的打招呼列表 头像时不做任何响应
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position goes straight to getItem. The model's user is the receiver of the sent
        // greeting.
        GreetMessageModel greetMessageModel = sendAdapter.getItem(position);
        UserModel receiver = greetMessageModel.getUser();
        LoggerModuleInfo loggerModuleInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.MyGreetingInbox, null, null);
        ProfileSensorContext sensorContext = new ProfileSensorContext(ViewProfilePrefer.SendGreetListToProfile.getValue(), null, receiver.getMe(), SensorPosition.GreetListSend, SensorPosition.Unknown, loggerModuleInfo, SensorScene.Chat, null);
        ProfileActivity.Companion.starter(getActivity(), receiver, sensorContext, false, null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ClearSendGreetEvent event) {
        // Empties the list and redraws. Unlike the parent's handler, it does not change the empty
        // sign.
        presenter4.clearList();
        sendAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        AlertDialogExtensionKt.createAndShow(AlertDialogExtension.INSTANCE.createBuilder(getContext())
                .setMessage(R.string.delete_sent_greet_message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> deleteSentGreet(position, dialog, which))
                .setNegativeButton(R.string.cancel, null));

        // Returning true consumes the long press, so onItemClick does not fire as well.
        return true;
    }

    /**
     * The position is captured when the dialog opens, and the item is looked up again on confirm
     * and skipped if null. The dialog and button arguments are not used.
     */
    private void deleteSentGreet(int position, DialogInterface di, int which) {
        GreetMessageModel item = sendAdapter.getItem(position);
        if (item != null) {
            presenter4.removeItem(item);
        }
    }

    @Override
    public void onItemRemoved() {
        super.onItemRemoved();
        // The parent's check reads presenter3, which is null here, so the same check is repeated
        // against presenter4 to show the empty sign.
        if (presenter4!=null && CollectionUtils.isEmpty(presenter4.getList())){
            greetMessageSignView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateSettingView() {
    }

    @Override
    protected void updateHeaderView() {
    }
}
