/*
 * Renders one row of the received-greets list and routes taps on it. bindData stores the
 * GreetMessageModel, then initViews fills the avatar, name, VIP icon, optional image, text and an
 * elapsed-minutes timestamp from that message. onClick sends taps on the content to the
 * GreetListView, and taps on the photo or name to it as well. Delete asks for confirmation before
 * deleteGreet removes the message through the base class's list view. The help area logs a click
 * event and opens the main activity on the nearby match tab.
 */
package com.brimetia.aloapp.ui.greet.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.greet.view.GreetListView;
import com.brimetia.aloapp.utils.TimeUtil;
import com.brimetia.aloapp.widget.commom.BaseListLayout;
import com.brimetia.live.liveshow.sensorslog.SensorsKeyButtonClickLog;
import com.brimetia.live.liveshow.ui.main.activity.MainActivity;
import com.brimetia.live.liveshow.ui.match.fragment.MatchContainerFragment;
import com.brimetia.live.liveshow.view.widget.VipImageView;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.extension.AlertDialogExtension;
import quavarix.android.framework.extension.AlertDialogExtensionKt;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.view.AHImageView;

/**
 * Row for a greet in the received list. Each row is given its message through bindData
 * before initViews renders it.
 */
public class GreetListItemLayout extends BaseListLayout<GreetMessageModel> implements View.OnClickListener{
    @BindView(R.id.user_photo)
    AHImageView userPhotoView;
    @BindView(R.id.message_view)
    TextView messageView;
    @BindView(R.id.vipIconImageView)
    VipImageView vipImageView;
    @BindView(R.id.user_name_view)
    TextView userNameView;
    @BindView(R.id.message_image_view)
    AHImageView messageImageView;
    @BindView(R.id.time_stamp_view)
    TextView timeStampView;
    @BindView(R.id.delete_greet_view)
    TextView deleteView;
    @BindView(R.id.help_layout)
    ViewGroup helpLayout;

    /**
     * Null until bindData runs; initViews, onClick and deleteGreet all read it.
     */
    private GreetMessageModel greetMessage;
    /**
     * Receives showGreetMessage and showUser calls; only the three-argument constructor assigns
     * it, so the other two leave it null.
     */
    private GreetListView greetListView;

    /**
     * Inflates greet_list_item through the base class and hands baseListView to it; deleteGreet
     * later removes items through the base class's listView.
     */
    public GreetListItemLayout(Context context, GreetListView greetListView,
                               IBaseListView<GreetMessageModel> baseListView) {
        super(context, R.layout.greet_list_item, baseListView);
        this.greetListView = greetListView;
    }

    public GreetListItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GreetListItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * bindData must have run first, since every step here reads greetMessage.
     */
    @Override
    public void initViews() {
        // Received greets show the sender; fall back to the user when there is none
        UserModel user;
        if (greetMessage.getSender() != null) {
            user = greetMessage.getSender();
        } else {
            user = greetMessage.getUser();
        }

        // Both VIP flags drive the icon; no extra argument is passed, and the Other position is
        // used.
        vipImageView.configUserVipIcon(user.getVip(), user.getAnnualVip(), null, VipImageView.VipIconPositionRef.Other);
        userNameView.setText(user.getName());

        ImageModel photo = user.getAvatarImage();
        userPhotoView.appLoad(photo, null);

        // A message without an image hides messageImageView, so it shows nothing from before.
        ImageModel image = greetMessage.getImage();
        if (image != null) {
            messageImageView.setVisibility(View.VISIBLE);
            messageImageView.appLoad(image, null);
        } else {
            messageImageView.setVisibility(View.GONE);
        }

        messageView.setText(greetMessage.getText());

        // Integer division truncates to whole minutes, e.g. a greet created 150000 ms ago gives 2,
        // and one under 60000 ms old gives 0.
        long interval = (System.currentTimeMillis() - greetMessage.getCreateTimeMillis()) / 60000L;
        String timeStamp = TimeUtil.formatActiveTime(context, interval);

        // Set visible on every bind, whatever the message holds.
        helpLayout.setVisibility(View.VISIBLE);
        timeStampView.setText(timeStamp);
    }

    @Override
    public void bindData(GreetMessageModel greetMessage) {
        this.greetMessage = greetMessage;
    }

    @Override
    @OnClick({R.id.content_layout,R.id.user_photo,R.id.user_name_view,R.id.time_stamp_view,R.id.delete_greet_view,R.id.help_layout})
    public void onClick(View v) {
        // time_stamp_view is wired to this method but has no case, so a tap on it does nothing.
        switch (v.getId()) {
            case R.id.content_layout:
                greetListView.showGreetMessage(greetMessage);
                break;
            case R.id.user_photo:
            case R.id.user_name_view:
                // Passes getSender as it is, without the getUser fallback that initViews uses for
                // display.
                greetListView.showUser(greetMessage.getSender());
                break;
            case R.id.delete_greet_view:
                // Confirm runs deleteGreet through a method reference; cancel has a null listener,
                // so it only closes the dialog.
                AlertDialogExtensionKt.createAndShow(AlertDialogExtension.INSTANCE.createBuilder(
                        context).setMessage(R.string.delete_greet_message).setPositiveButton(R.string.confirm,
                        this::deleteGreet).setNegativeButton(R.string.cancel, null));
                break;
            case R.id.help_layout:
                // The event is tagged with the received-greet list position and a fixed label.
                SensorsKeyButtonClickLog.INSTANCE.keyButtonClick(SensorPosition.GreetListReceived, "来自身边的招呼");
                // Builds an intent for the Near tab and starts MainActivity with it, using the
                // view's own context.
                Intent intent = MatchContainerFragment.Companion.newIntentForUrlJumper(getContext(), MatchContainerFragment.MatchTabType.Near);
                MainActivity.Companion.startActivity(getContext(), intent);
                break;
        }
    }

    /**
     * Matches DialogInterface.OnClickListener so it can serve as the positive-button callback;
     * dialog and which are ignored and the currently bound message is removed.
     */
    private void deleteGreet(DialogInterface dialog, int which){
        listView.removeItem(greetMessage);
    }
}
