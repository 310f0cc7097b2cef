package com.brimetia.aloapp.ui.contact.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.ui.base.IBaseListView;
import com.brimetia.aloapp.ui.contact.ContactListView;
import com.brimetia.aloapp.utils.TimeUtil;
import com.brimetia.aloapp.widget.commom.BaseListLayout;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.brimetia.live.liveshow.extension.TimeExtensionKt;
import com.brimetia.live.liveshow.store.LocalStore;
import com.brimetia.live.liveshow.view.widget.VipImageView;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.extension.FormatCountExtensionKt;
import quavarix.android.framework.view.AHImageView;

/**
 * One row of the contact list. bindData() only stores the session, and initViews() draws it, so a
 * reused row is redrawn for each new session.
 */
public class ContactItemLayout extends BaseListLayout<MessageSession> {

    MessageSession session;
    ContactListView contactListView;
    Drawable redClockDrawable;
    Drawable grayClockDrawable;

    @BindView(R.id.user_photo_view)
    AHImageView userPhotoView;
    @BindView(R.id.user_name_view)
    TextView userNameView;
    @BindView(R.id.message_view)
    TextView messageView;
    @BindView(R.id.temp_chat_count_down_timer_view)
    TextView tempChatCountDownView;
    @BindView(R.id.unread_count_view)
    TextView unreadCountView;
    @BindView(R.id.time_stamp_text_view)
    TextView timeStampTextView;
    @BindView(R.id.vipIconImageView)
    VipImageView vipIconImageView;

    public ContactItemLayout(Context context,ContactListView contactListView, IBaseListView<MessageSession> listView) {
        super(context, R.layout.frag_contect_list_item, listView);
        this.contactListView = contactListView;
        // Only this constructor loads the clock drawables and sets contactListView. The attribute
        // constructors leave all three null.
        redClockDrawable = getResources().getDrawable(R.drawable.clock_red);
        grayClockDrawable = getResources().getDrawable(R.drawable.clock_gray);
    }

    public ContactItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ContactItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initViews() {
        // Needs bindData() first, because a null session throws here. A session without a user
        // returns early and leaves every view as it was last drawn.
        if (session.getUser() == null) {
            return;
        }

        ImageModel avatarImage = session.getUser().getAvatarImage();
        userPhotoView.appLoad(avatarImage, null);
        userNameView.setText(session.getUser().getName());

        vipIconImageView.configUserVipIcon(session.getUser().getVip(), session.getUser().getAnnualVip(), "其他", VipImageView.VipIconPositionRef.Other);

        timeStampTextView.getPaint().setFakeBoldText(true);
        timeStampTextView.setText(TimeExtensionKt.messageSendTimeFormat(session.getUpdateTimeMillis(),context));

        Log.i("MESSAGE_LAST_TAG","MESSAGE:"+session.getLastMessage());
        // A null or empty last message makes the view INVISIBLE, not GONE, so the row keeps its
        // height.
        if(TextUtils.isEmpty(session.getLastMessage())){
            messageView.setVisibility(View.INVISIBLE);
        } else {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(session.getLastMessage());
        }
        // The greet placeholder row reads its badge count from LocalStore's greet count, not from
        // the session. Both branches set the bold state and badge visibility, so a reused row
        // never keeps an old badge.
        if(session.getType() == InboxSessionType.GreetPlaceholderSession){
            if(LocalStore.Companion.getGreetMessageCount() > 0){
                userNameView.getPaint().setFakeBoldText(true);
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(FormatCountExtensionKt.formatCount(LocalStore.Companion.getGreetMessageCount()));
            }else{
                userNameView.getPaint().setFakeBoldText(false);
                unreadCountView.setVisibility(View.INVISIBLE);
            }
        }else {
            // A null unread count is treated as zero, which means a plain name and a hidden badge.
            if (null != session.getUnread() && session.getUnread() > 0) {
                userNameView.getPaint().setFakeBoldText(true);
                unreadCountView.setVisibility(View.VISIBLE);
                unreadCountView.setText(FormatCountExtensionKt.formatCount(session.getUnread()));
            } else {
                userNameView.getPaint().setFakeBoldText(false);
                unreadCountView.setVisibility(View.INVISIBLE);
            }
        }

        // Detach the countdown of the session previously shown in this recycled view
        if (tempChatCountDownView.getTag() != null) {
            ((MessageSession) tempChatCountDownView.getTag()).unRegisterCountDownView();
        }

        // Only an open temp session shows the remaining time and registers this view with its
        // session. A closed one shows the gray clock and fixed text.
        if (session.isTempSession()) {
            tempChatCountDownView.setVisibility(View.VISIBLE);
            if (session.isClosedTempSession()) {
                tempChatCountDownView.setCompoundDrawablesWithIntrinsicBounds(grayClockDrawable, null, null, null);
                tempChatCountDownView.refreshDrawableState();
                // ARGB colour with full alpha.
                tempChatCountDownView.setTextColor(0xffc6c6c6);
                tempChatCountDownView.setText(R.string.have_finished);
            } else {
                tempChatCountDownView.setCompoundDrawablesWithIntrinsicBounds(redClockDrawable, null, null, null);
                tempChatCountDownView.refreshDrawableState();
                tempChatCountDownView.setTextColor(0xffffc746);
                tempChatCountDownView.setText(TimeUtil.formatDuration(session.getTempCountdownMillis()));
                session.registerCountDownView(tempChatCountDownView);
            }
        } else {
            // GONE, unlike the message and badge views, so non-temp rows take no space for the
            // countdown.
            tempChatCountDownView.setVisibility(View.GONE);
        }
    }

    @Override
    public void bindData(MessageSession data) {
        this.session = data;
    }
}
