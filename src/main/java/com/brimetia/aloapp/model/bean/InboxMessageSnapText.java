/*
 * A snap text message whose countdown runs a one-second CountDownTimer and then posts a
 * SnapMessageDestroyEvent with the item id. Unlike the image variant, it keeps no countdown views
 * and reports no progress; it only tracks the remaining seconds and a decode flag.
 */
package com.brimetia.aloapp.model.bean;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.event.SnapMessageDestroyEvent;
import com.brimetia.aloapp.model.dto.InboxMessageSnapTextDTO;

import org.greenrobot.eventbus.EventBus;

public class InboxMessageSnapText extends InboxMessageText implements SnapMessageInterface {

    private String password;
    private Integer countdownSeconds;
    private Integer countdownLeftSeconds;

    /**
     * Set only through setDecode and read through isDecode.
     */
    private boolean isDecode;
    private CountDownTimer timer;

    private String textDecode;

    public InboxMessageSnapText(InboxMessageSnapTextDTO dto) {
        super(dto);
        password = dto.password;
        countdownSeconds = dto.countdownSeconds;
        countdownLeftSeconds = dto.countdownLeftSeconds;
    }

    public InboxMessageSnapText() {
    }

    /**
     * Returns the same field as the base getter.
     */
    @Override
    public boolean isUnread() {
        return unread;
    }

    @Override
    public String getPassword(Context context) {
        // Same rewrite as the image variant: the characters from index 8 onward get the
        // R.string.lalala prefix, and the result is stored back. It throws for passwords shorter
        // than 8 characters.
        password = context.getString(R.string.lalala) + password.substring(8);
        return password;
    }

    @Override
    public String getPassword() {
        return password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public Integer getCountdownSeconds() {
        return countdownSeconds;
    }

    @Override
    public void startCountdownSeconds(Integer countdownLeftSeconds) {
        this.countdownLeftSeconds = countdownLeftSeconds;
        // Once a timer exists, later calls only overwrite the counter; the timer is never cleared.
        if (this.timer != null) return;
        // For example, 5 seconds left gives a 5000 ms timer with 1000 ms ticks. A null counter
        // makes the unboxing throw.
        timer = new CountDownTimer(this.countdownLeftSeconds * 1000, 1000) {
            @Override
            public void onTick(final long millisUntilFinished) {
                // One decrement per tick, with no view updates.
                InboxMessageSnapText.this.countdownLeftSeconds--;
            }

            @Override
            public void onFinish() {
                // Ends at -1, whereas the image variant ends at 0.
                InboxMessageSnapText.this.countdownLeftSeconds = -1;
                EventBus.getDefault().post(new SnapMessageDestroyEvent(getItemId()));
            }
        };
        timer.start();
    }

    @Override
    public void startCountdownSeconds() {
        // Resumes from the stored counter, which has to be non-null.
        startCountdownSeconds(countdownLeftSeconds);
    }

    public void setCountdownSeconds(final Integer countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public Integer getCountdownLeftSeconds() {
        return countdownLeftSeconds;
    }

    @Override
    public void setCountdownLeftSeconds(final Integer countdownLeftSeconds) {
        this.countdownLeftSeconds = countdownLeftSeconds;
    }

    public boolean isDecode() {
        return isDecode;
    }

    @Override
    public void setDecode(boolean decode) {
        this.isDecode = decode;
    }

    /**
     * Text snaps keep no countdown views, so these three view calls have no effect.
     */
    @Override
    public void bindCountDownView(final TextView view) {

    }

    @Override
    public void unbindCountDownView(final TextView view) {

    }

    @Override
    public void clearCountDownViews() {

    }

}
