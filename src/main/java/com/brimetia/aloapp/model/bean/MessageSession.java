/*
 * Models one inbox conversation, built either from a MessageSessionDTO or from a UserModel, and
 * runs its own countdown when it is a temporary session. The DTO constructor requests injection,
 * copies the fields and wraps the newest message. When tempCountdownMillis is non-null and
 * non-zero, it also starts a one-second CountDownTimer. The timer decrements that field and writes
 * the formatted time into whatever TextView is registered through registerCountDownView. On finish
 * it zeroes the time, restyles the registered view as ended and drops it. The UserModel
 * constructor never calls Injector.inject, so it does not set context.
 */
package com.brimetia.aloapp.model.bean;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.model.dto.MessageSessionDTO;
import com.brimetia.aloapp.utils.StringUtil;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.google.gson.Gson;

import java.util.Locale;

import javax.inject.Inject;

import quavarix.android.framework.data.user.model.UserModel;

public class MessageSession {
    public static final String TAG = "com.brimetia.aloapp.model.bean.MessageSession";

    /**
     * Set by Injector.inject in the DTO constructor; formatTempSessionTime and the timer's
     * onFinish read resources through it.
     */
    @Inject
    Context context;

    // 会话更新时间
    private Long updateTimeMillis;
    // 未读计数
    private Integer unread;
    // 会话对应的object id
    private String itemId;
    // 会话类型
    private InboxSessionType type;
    // 用户
    private UserModel sender;
    // 最新消息
    private InboxMessage newestMessage;
    // 最新的一条文字信息
    private String lastMessage;

    private String url;

    //临时阅后即焚倒计时
    private Long tempCountdownMillis;
    //阅后即焚倒计时
    private Integer snapCountdownSeconds;

    private boolean temp;

    private Long lastMessageTimeMillis;

    private TextView countDownView;

    /**
     * Defaults to 10 and is only stored and returned here; it is separate from
     * snapCountdownSeconds.
     */
    private int snapCountDownTime = 10;

    public MessageSession(MessageSessionDTO messageSessionDTO) {
        // Runs first so that context is available before the timer, which reads it, can fire.
        Injector.inject(this);

        this.updateTimeMillis = messageSessionDTO.updateTimeMillis;
        this.unread = messageSessionDTO.unread;
        this.itemId = messageSessionDTO.itemId;
        // The capitalized string must exactly match an InboxSessionType constant name, otherwise
        // valueOf throws IllegalArgumentException.
        this.type = InboxSessionType.valueOf(StringUtil.capitalize(messageSessionDTO.type));
        this.sender = messageSessionDTO.sender;
        this.url = messageSessionDTO.url;
        this.temp = messageSessionDTO.temp;

        // A missing newest message leaves newestMessage null.
        if (messageSessionDTO.newestMessage != null) {
            this.newestMessage = new InboxMessage(messageSessionDTO.newestMessage);
        }

        this.tempCountdownMillis = messageSessionDTO.tempCountdownMillis;
        this.snapCountdownSeconds = messageSessionDTO.snapCountdownSeconds;
        this.lastMessageTimeMillis = messageSessionDTO.lastMessageTimeMillis;
        this.lastMessage = messageSessionDTO.lastMessage;

        // isTempSession checks for null first, so unboxing tempCountdownMillis for the != 0 test
        // cannot hit a null. The DTO's temp flag plays no part in this decision.
        if (this.isTempSession() && tempCountdownMillis != 0) {
            // No reference to the timer is kept, so nothing in this class can cancel it once
            // started.
            new CountDownTimer(this.tempCountdownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // The remaining time runs down with or without a view; the text changes only
                    // while a view is registered.
                    if (null != countDownView) {
                        // Shows the value before it is decremented, so with 65000 ms left the
                        // first tick displays "00:01" and the field then drops to 64000.
                        countDownView.setText(formatTempSessionTime(tempCountdownMillis));
                    }
                    // The remaining time is tracked by counting ticks, not from
                    // millisUntilFinished.
                    tempCountdownMillis -= 1000;
                }

                @Override
                public void onFinish() {
                    // After this, getTempCountdownMillis returns 0 and isClosedTempSession returns
                    // true, while isTempSession stays true.
                    tempCountdownMillis = 0L;

                    if (null != countDownView) {
                        countDownView.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.drawable.clock_gray),
                                null, null, null);
                        countDownView.refreshDrawableState();
                        countDownView.setTextColor(0xFFC6C6C6);
                        countDownView.setText(context.getString(R.string.have_finished));
                        countDownView = null;
                    }
                }
            }.start();
        }
    }

    /**
     * Builds a plain inbox session for a user. The Gson round trip gives this session its own
     * UserModel instance, itemId is the user's id and the update time is now. The countdown fields
     * stay null, so isTempSession is false.
     */
    public MessageSession(UserModel userModel) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(userModel);
        UserModel sender = gson.fromJson(jsonStr, UserModel.class);
        this.updateTimeMillis = System.currentTimeMillis();
        this.itemId = sender.userId();
        this.type = InboxSessionType.InboxSession;
        this.sender = sender;
    }

    public Long getUpdateTimeMillis() {
        return updateTimeMillis;
    }

    public void setUpdateTimeMillis(Long updateTimeMillis) {
        // A zero timestamp is ignored and leaves the old value in place; a null argument throws
        // NullPointerException when it is unboxed for the comparison.
        if (updateTimeMillis != 0)
            this.updateTimeMillis = updateTimeMillis;
    }

    public Integer getUnread() {
        return unread;
    }

    public String getItemId() {
        return itemId;
    }

    public InboxSessionType getType() {
        return type;
    }

    /**
     * Returns the same object as getSender.
     */
    public UserModel getUser() {
        return sender;
    }

    public UserModel getSender() {
        return sender;
    }

    public InboxMessage getNewestMessage() {
        return newestMessage;
    }

    /**
     * 获取当前的临时会话的剩余时间
     * @return 临时会话会显示剩余时间, 普通session的会为0
     */
    public Long getTempCountdownMillis() {
        return this.tempCountdownMillis == null ? 0 : this.tempCountdownMillis;
    }

    /**
     * 获取当前的焚毁的剩余时间
     */
    public Integer getSnapCountdownSeconds() {
        return snapCountdownSeconds;
    }


    /**
     * 是否是临时会话, 和tempCountdownMillis相关.
     */
    public boolean isTempSession() {
        // Only null-ness counts here, so an expired countdown at 0 still reports true;
        // isClosedTempSession tells the two cases apart.
        return tempCountdownMillis != null;
    }

    /**
     * 是否是关闭的临时会话
     */
    public boolean isClosedTempSession() {
        // True both for ordinary sessions (null) and for temporary sessions whose countdown has
        // run out (0).
        return tempCountdownMillis == null || tempCountdownMillis == 0;
    }

    public TextView getCountDownView() {
        return this.countDownView;
    }

    /**
     * Tagging the view with this session ties the view back to it. Passing null clears the
     * reference but leaves the previously registered view's tag as it was.
     */
    public void registerCountDownView(TextView textView) {
        this.countDownView = textView;
        if (this.countDownView != null) {
            this.countDownView.setTag(this);
        }
    }

    /**
     * Does nothing when no view is registered.
     */
    public void unRegisterCountDownView() {
        if (countDownView != null) {
            this.countDownView.setTag(null);
            this.countDownView = null;
        }
    }

    public int getSnapCountDownTime() {
        return snapCountDownTime;
    }

    public void setSnapCountDownTime(int snapCountDownTime) {
        this.snapCountDownTime = snapCountDownTime;
    }

    public void setUnread(Integer unread) {
        this.unread = unread;
    }

    public void setSnapCountdownSeconds(Integer snapCountdownSeconds) {
        this.snapCountdownSeconds = snapCountdownSeconds;
    }

    public Long getLastMessageTimeMillis() {
        return lastMessageTimeMillis;
    }

    /**
     * 是不是临时消息会话
     */
    public boolean isTemp() {
        return temp;
    }

    /**
     * Under one minute, whole seconds go through a plural resource, so 59999 ms gives 59.
     * Otherwise the result is zero-padded hours and minutes with the seconds dropped, so 3723000
     * ms gives "01:02". Hours are not capped at 24.
     */
    public String formatTempSessionTime(long millis) {
        if (millis < 60 * 1000) {
            int seconds = (int) (millis / 1000);
            // Needs context, which only the DTO constructor's injection sets.
            return context.getResources().getQuantityString(R.plurals.second_for_temp_session, seconds, seconds);
        } else {
            int hours = (int) (millis / (1000 * 60 * 60));
            int minutes = (int) ((millis / (1000 * 60)) % 60);

            return String.format(Locale.CHINA, "%02d:%02d", hours, minutes);
        }
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
