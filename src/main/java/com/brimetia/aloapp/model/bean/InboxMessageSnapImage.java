/*
 * A snap image message that counts down and then asks to be destroyed. startCountdownSeconds runs
 * a CountDownTimer that ticks every 50 ms. Once per second it decrements countdownLeftSeconds and
 * rewrites every bound TextView, and on every tick it reports progress to the TimeDownCallback.
 * When the timer finishes, it clears the views, reports 1.0 and posts a SnapMessageDestroyEvent
 * with the item id. Views are attached through bindCountDownView and detached through
 * unbindCountDownView or clearCountDownViews.
 */
package com.brimetia.aloapp.model.bean;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import com.brimetia.aloapp.AppApplication;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.event.SnapMessageDestroyEvent;
import com.brimetia.aloapp.model.dto.InboxMessageSnapImageDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.greenrobot.eventbus.EventBus;

public class InboxMessageSnapImage extends InboxMessageImage implements SnapMessageInterface, Serializable {

    private SnapImage imageThumb;
    private SnapImage imageLarge;
    /**
     * Set from the DTO or setPassword. getPassword(Context) rewrites it in place.
     */
    private String password;
    /**
     * The full countdown length, used as the denominator for progress.
     */
    private Integer countdownSeconds;
    /**
     * Seconds still to run. The timer decrements it and setCountdownLeftSeconds can overwrite it.
     */
    private Integer countdownLeftSeconds;

    private TimeDownCallback callback;

    /**
     * Created at most once; it is never set back to null, not even in onFinish.
     */
    private CountDownTimer timer;

    private final static long TIME_DOWN_INTERVAL = 50;

    /**
     * An ArrayList, so binding the same view twice stores it twice, and unbind removes one copy.
     */
    private List<TextView> countDownViews = new ArrayList<TextView>();

    public InboxMessageSnapImage(InboxMessageSnapImageDTO dto) {
        super(dto);
        imageThumb = new SnapImage(dto.imageThumb);
        imageLarge = new SnapImage(dto.imageLarge);
        password = dto.password;
        countdownSeconds = dto.countdownSeconds;
        countdownLeftSeconds = dto.countdownLeftSeconds;
    }

    /**
     * Sets only the snap flag; the images, password and both counters stay null until their
     * setters are called.
     */
    public InboxMessageSnapImage() {
        isSnap = true;
    }

    public SnapImage getImageThumb() {
        return imageThumb;
    }

    public SnapImage getImageLarge() {
        return imageLarge;
    }

    @Override
    public String getPassword(Context context) {
        // Keeps the characters from index 8 onward, prefixes R.string.lalala, and stores the
        // result back. A later getPassword() returns the rewritten value, and a repeated call
        // rewrites it again. A password shorter than 8 characters makes substring throw.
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
    public void bindCountDownView(TextView view) {
        if (view != null) {
            countDownViews.add(view);
            view.setVisibility(View.VISIBLE);
            // The tag points the view back at this message; unbindCountDownView clears it again.
            view.setTag(this);
        }
    }

    @Override
    public void unbindCountDownView(TextView view) {
        // A view that was never bound keeps its tag untouched.
        if (view != null && countDownViews.contains(view)) {
            view.setTag(null);
            countDownViews.remove(view);
        }
    }

    @Override
    public void startCountdownSeconds(Integer countdownLeftSeconds) {
        // The counter is updated even when a timer already exists.
        this.countdownLeftSeconds = countdownLeftSeconds;
        // A second start only changes the counter and never restarts or re-times a running or
        // finished timer.
        if (this.timer != null) return;
        // 50 × 20 = 1000 ms per second. For example, 10 seconds left gives a 10000 ms timer with
        // 50 ms ticks. A null counter makes the unboxing throw.
        timer = new CountDownTimer(TIME_DOWN_INTERVAL * 20 * this.countdownLeftSeconds,
                TIME_DOWN_INTERVAL) {
            private long tempTime;
            @Override
            public void onTick(final long millisUntilFinished) {
                // Counts elapsed time in whole tick intervals, so a multiple of 1000 is reached
                // every 20th tick.
                tempTime += TIME_DOWN_INTERVAL;
                // update the visible seconds once per full second
                if (tempTime % 1000 == 0) {
                    InboxMessageSnapImage.this.countdownLeftSeconds--;
                    if (!CollectionUtils.isEmpty(countDownViews)) {
                        for (TextView countDownView : countDownViews) {
                            // The snap_timer_view shows the remain_sec format string with the
                            // count. Any other view shows the number followed by a double quote
                            // and a space, for example 7" .
                            String text = String.valueOf(InboxMessageSnapImage.this.countdownLeftSeconds);
                            countDownView.setText(countDownView.getId() == R.id.snap_timer_view ?
                            AppApplication.getInstance().getString(R.string.remain_sec,
                                    InboxMessageSnapImage.this.countdownLeftSeconds): text + "\" ");
                        }
                    }
                }
                // Progress is the elapsed share of the full countdownSeconds, running toward 1. For
                // example, 2500 ms left of a 10 s countdown gives 0.75.
                progressCallback(1f - (float) millisUntilFinished / (countdownSeconds * 1000L));
            }

            @Override
            public void onFinish() {
                // Forces the counter to 0 whatever the ticks reached.
                InboxMessageSnapImage.this.countdownLeftSeconds = 0;
                // Views are dropped without clearing their tags.
                countDownViews.clear();
                progressCallback(1.0f);
                // getItemId is the base-class item id.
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

    @Override
    public void clearCountDownViews() {
        if (countDownViews != null) {
            countDownViews.clear();
        }
    }

    @Override
    public void setDecode(final boolean isDecode) {

    }

    public void setCountdownSeconds(final Integer countdownSeconds) {
        this.countdownSeconds = countdownSeconds;
    }

    public void setImageLarge(final SnapImage imageLarge) {
        this.imageLarge = imageLarge;
    }

    public void setImageThumb(final SnapImage imageThumb) {
        this.imageThumb = imageThumb;
    }

    public Integer getCountdownLeftSeconds() {
        return countdownLeftSeconds;
    }

    @Override
    public void setCountdownLeftSeconds(Integer countdownLeftSeconds) {
        this.countdownLeftSeconds = countdownLeftSeconds;
    }

    public void setProgressCallback(TimeDownCallback callback) {
        if (callback != null) {
            this.callback = callback;
            // Sends the current elapsed fraction at once, e.g. 3 of 10 seconds left gives 0.7. Both
            // counters must be non-null, or unboxing throws.
            this.callback.timeDownProgressCallback(1f - (float)countdownLeftSeconds / countdownSeconds);
        }
    }

    /**
     * Stops progress reports only; the timer keeps running.
     */
    public void removeProgressCallback() {
        this.callback = null;
    }

    /**
     * Does nothing when no callback is set.
     */
    public void progressCallback(float degree) {
        if (callback != null) {
            callback.timeDownProgressCallback(degree);
        }
    }

    public interface TimeDownCallback {
        void timeDownProgressCallback(float degree);
    }
}
