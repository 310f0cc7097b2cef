/*
 * Drives a full-screen view for unpacking a snap image message, with the hosting activity acting
 * as the ChatView. onResume reads the snap message from the host, registers this fragment as its
 * countdown progress callback and binds the timer text, and onPause undoes both bindings. The host
 * moves loading forward through showProgress, showCountdown and showSnapImage. The flags
 * unpacking, countdownReady and imageLoaded decide what a long press on the root layout does. The
 * last touch action recorded by onTouch decides whether the cover stays hidden when the image
 * arrives.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.fragment.BaseFragment;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.SnapImage;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.aloapp.utils.UiUtils;

import quavarix.android.framework.constants.ImageSizeConstants;
import quavarix.android.framework.view.AHImageView;
import quavarix.android.framework.view.BaseCircleProgressBar;

public class UnpackMessageFragment extends BaseFragment implements View.OnClickListener, View.OnLongClickListener, View.OnTouchListener, InboxMessageSnapImage.TimeDownCallback {
    /**
     * Set by the first long press that starts unpacking, so later long presses do not start it
     * again; every resume clears it.
     */
    private boolean unpacking;
    private ChatView chatView;
    private InboxMessageSnapImage inboxMessage;
    /**
     * True after showSnapImage; it switches a long press from starting the unpack to revealing the
     * image.
     */
    private boolean imageLoaded;
    /**
     * Set by showCountdown; a long press starts unpacking only after this is true.
     */
    private boolean countdownReady;
    @BindView(R.id.back_view)
    RelativeLayout backView;
    @BindView(R.id.snap_cover_image_layout)
    RelativeLayout snapCoverImageLayout;
    @BindView(R.id.snap_cover_image_view)
    AHImageView snapCoverImageView;
    @BindView(R.id.snap_image_view)
    ImageView snapImageView;
    @BindView(R.id.hold_to_check_view)
    TextView holdToCheckView;
    @BindView(R.id.unpack_progress_view)
    ProgressBar unpackProgressView;
    @BindView(R.id.snap_timer_view)
    TextView countDownTimerView;
    @BindView(R.id.progress_bar_view)
    View timeDownProgressView;
    @BindView(R.id.root_layout)
    RelativeLayout rootLayout;
    @BindView(R.id.progress_layout)
    RelativeLayout progressLayout;
    @BindView(R.id.progress_view)
    BaseCircleProgressBar progressView;
    /**
     * Last action seen by onTouch. It starts as INVALID_POINTER_ID (-1), which lets showSnapImage
     * tell that no touch has happened since the fragment was created.
     */
    private int touchAction = MotionEvent.INVALID_POINTER_ID;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the hosting activity does not implement ChatView.
        chatView = (ChatView) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.act_unpack_message, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        rootLayout.setOnLongClickListener(this);
        rootLayout.setOnClickListener(this);
        // Every resume starts the flags over, so after returning, a long press waits for
        // showCountdown again before it unpacks.
        imageLoaded = false;
        unpacking = false;
        countdownReady = false;
        chatView.refreshMessages();
        inboxMessage = (InboxMessageSnapImage) chatView.getSnapMessage();
        // Lets timeDownProgressCallback receive the countdown fraction until onPause removes it.
        inboxMessage.setProgressCallback(this);
        // A null or zero remaining countdown is treated as expired: the list scrolls to the end
        // and no cover is loaded.
        if (inboxMessage.getCountdownLeftSeconds() == null || inboxMessage.getCountdownLeftSeconds() == 0) {
            chatView.scrollListToEnd();
        } else {
            inboxMessage.bindCountDownView(countDownTimerView);
            if (inboxMessage != null) {
                SnapImage snapImage = inboxMessage.getImageThumb();
                // Loads the thumbnail at the SQUARE_TINNY_SIZE width as the cover image.
                snapCoverImageView.appLoad(Uri.parse(snapImage.getUrlWithWidth(ImageSizeConstants.SQUARE_TINNY_SIZE)), null, null);
            }
        }
    }

    public void showProgress(int percent) {
        // Shows the circular progress and sets it to percent; nothing here checks the range.
        progressView.setVisibility(View.VISIBLE);
        progressView.setBaseCircleProgress(percent);
    }

    public void showSnapImage(Bitmap bitmap) {
        imageLoaded = true;
        snapImageView.setImageBitmap(bitmap);
        unpackProgressView.setVisibility(View.INVISIBLE);
        holdToCheckView.setVisibility(View.VISIBLE);
        countDownTimerView.setVisibility(View.VISIBLE);
        // If the finger is still down (the last action is not UP, not CANCEL and not the initial
        // value), the cover and back view are hidden at once, so the image shows without a second
        // long press.
        if (touchAction != MotionEvent.ACTION_UP && touchAction != MotionEvent.ACTION_CANCEL && touchAction != MotionEvent.INVALID_POINTER_ID) {
            snapCoverImageLayout.setVisibility(View.INVISIBLE);
            backView.setVisibility(View.INVISIBLE);
        }
    }

    public void showCountdown() {
        // Hides the download progress and shows the hint and the full countdown seconds.
        // countdownReady is set last, which enables the unpack in onLongClick.
        progressLayout.setVisibility(View.INVISIBLE);
        backView.setVisibility(View.VISIBLE);
        holdToCheckView.setVisibility(View.VISIBLE);
        countDownTimerView.setVisibility(View.VISIBLE);
        countDownTimerView.setText(context.getString(R.string.limit_sec, inboxMessage.getCountdownSeconds()));
        countdownReady = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (inboxMessage != null) {
            // Detaches the timer view and progress callback, so the message stops updating this
            // fragment's views while it is paused.
            inboxMessage.unbindCountDownView(countDownTimerView);
            inboxMessage.removeProgressCallback();
        }
    }

    @OnTouch(R.id.root_layout)
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns false, so the event is not consumed and the root layout's click and long-click
        // listeners still fire. UP or CANCEL restores the cover and back view, which means the
        // image stays visible only while the finger is held.
        touchAction = event.getAction();
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            snapCoverImageView.setVisibility(View.VISIBLE);
            backView.setVisibility(View.VISIBLE);
            snapCoverImageLayout.setVisibility(View.VISIBLE);
        }
        return false;
    }

    @Override
    public void timeDownProgressCallback(float percent) {
        // The bar shrinks as percent grows. For example, 0.25 on a 1080 px wide screen gives (1 -
        // 0.25) * 1080 = 810 px.
        timeDownProgressView.getLayoutParams().width = (int) ((1 - percent) * UiUtils.getScreenWidth(getActivity()));
        timeDownProgressView.requestLayout();
    }

    @OnClick(R.id.back_view)
    @Override
    public void onClick(View v) {
        // onResume also sets this as the root layout's click listener, so a plain tap anywhere and
        // a tap on the back view both scroll the list to the end.
        chatView.scrollListToEnd();
    }

    @Override
    public boolean onLongClick(View view) {
        // Before the image loads, the first long press after showCountdown swaps the hint and
        // timer for the unpack spinner and dismisses the host's menu. Later long presses do
        // nothing until showSnapImage. Once the image is loaded, a long press hides the back view
        // and cover to reveal it. The long press is always consumed.
        if (!imageLoaded) {
            if (!unpacking && countdownReady) {
                unpackProgressView.setVisibility(View.VISIBLE);
                holdToCheckView.setVisibility(View.INVISIBLE);
                countDownTimerView.setVisibility(View.INVISIBLE);
                chatView.dismissMoreMenu();
                unpacking = true;
            }
        } else {
            backView.setVisibility(View.GONE);
            snapCoverImageLayout.setVisibility(View.INVISIBLE);
        }
        return true;
    }
}
