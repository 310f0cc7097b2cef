/*
 * Renders one row of the sent-greets list. bindData stores the message, and initViews then shows
 * the recipient from getUser: name, avatar, a relative timestamp, and a status label chosen by
 * whether the receiver has read the greet. The row defines no click handling.
 */
package com.brimetia.aloapp.ui.greet.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.utils.TimeUtil;
import com.brimetia.aloapp.widget.commom.BaseListLayout;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.view.AHImageView;

public class SendGreetListItemLayout extends BaseListLayout<GreetMessageModel> {
    @BindView(R.id.user_photo)
    AHImageView userPhotoView;
    @BindView(R.id.user_name_view)
    TextView userNameView;
    @BindView(R.id.time_stamp_view)
    TextView timeStampView;
    @BindView(R.id.message_state)
    TextView stateView;

    /**
     * Null until bindData runs; initViews depends on it.
     */
    private GreetMessageModel greetMessage;

    public SendGreetListItemLayout(Context context,
                                   IBaseListView<GreetMessageModel> listView) {
        // Inflates send_greet_list_item through the base class.
        super(context, R.layout.send_greet_list_item, listView);
    }

    public SendGreetListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SendGreetListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * bindData must run first. This row always shows getUser, never the sender.
     */
    @Override
    public void initViews() {
        UserModel user = greetMessage.getUser();
        userNameView.setText(user.getName());

        // Gets both the current time and the creation time.
        String timeStamp = TimeUtil.formatRelativeTime(context, System.currentTimeMillis(),
                greetMessage.getCreateTimeMillis());
        timeStampView.setText(timeStamp);
        // An unread greet shows the first label; a read one shows the second.
        if (greetMessage.getReceiverUnread()){
            stateView.setText("已送达");
        }else {
            stateView.setText("已读");
        }

        ImageModel photo = user.getAvatarImage();
        userPhotoView.appLoad(photo, null);
    }

    @Override
    public void bindData(GreetMessageModel greetMessage) {
        this.greetMessage = greetMessage;
    }

}
