/*
 * Shows a full-screen preview of a picked image before it is sent, with a picker for the snap
 * time. newInstance stores the file path in the arguments, and onViewCreated reads it back,
 * decodes the bitmap and takes the host activity as PreviewCallback to start the picker at
 * getSnapTime. Picking an item updates the label and selectedTime and reports the value through
 * onTimerChanged; the send button passes selectedTime and the path to onSend, and back calls
 * onBack. The status bar is dark grey while the preview shows and is set back to white on back or
 * in onDestroyView.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.utils.ImageUtil;
import com.brimetia.live.liveshow.ui.chat.view.CountDownTimerView;

import javax.inject.Inject;

import kotlin.Unit;

import org.apache.commons.lang3.StringUtils;

import quavarix.android.framework.logger.actions.BackLogAction;
import quavarix.android.framework.util.StatusBarUtilKt;

public class PreviewImageFragment extends Fragment implements View.OnClickListener {

    public static final String TAG = PreviewImageFragment.class.getName();

    private static final String PREVIEW_IMAGE_PATH = "PREVIEW_IMAGE_PATH";
    private Unbinder unbinder;

    /**
     * Stays -1 until onViewCreated calls updateTimerText, which sets it from the host's snap time.
     */
    private int selectedTime = -1;

    private String imagePath;

    @BindView(R.id.previewImageCountDownTimerView)
    CountDownTimerView previewImageCountDownTimerView;

    @BindView(R.id.preview_image_view)
    ImageView previewImageView;

    @BindView(R.id.snap_message_image_view)
    ImageView timerSettingIconView;

    @BindView(R.id.snap_message_view)
    TextView timerSettingTextView;

    private PreviewCallback callback;

    @Inject
    Context context;

    public static PreviewImageFragment newInstance(String imagePath) {
        Bundle bundle = new Bundle();
        bundle.putString(PREVIEW_IMAGE_PATH, imagePath);
        PreviewImageFragment fragment = new PreviewImageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection fills the context field before any view is created.
        Injector.inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_preview_image, container, false);
        // Consuming every touch keeps taps from reaching views beneath the preview.
        v.setOnTouchListener((aView, event) -> true);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(this, view);
        super.onViewCreated(view, savedInstanceState);
        StatusBarUtilKt.setStatusBar(getActivity(), true, Color.rgb(64, 64, 64));
        // Needs the arguments set by newInstance; an empty path skips loading and leaves the image
        // blank.
        imagePath = getArguments().getString(PREVIEW_IMAGE_PATH);
        if (StringUtils.isNotEmpty(imagePath)) {
            ImageUtil.loadScaledBitmap(imagePath, 1242).subscribe(this::showBitmap, Throwable::printStackTrace);
        }
        // The host activity must implement PreviewCallback, or this cast throws
        // ClassCastException.
        callback = (PreviewCallback) getActivity();
        updateTimerText(callback.getSnapTime());
        previewImageCountDownTimerView.setTextColorCenter(Color.WHITE);
        previewImageCountDownTimerView.setCurrentItem(callback.getSnapTime());
        previewImageCountDownTimerView.setItemSelected(this::onTimerItemSelected);
    }

    private void showBitmap(Bitmap bitmap) {
        // A decode that finishes after unbind finds the field null and is ignored.
        if (previewImageView != null) {
            previewImageView.setImageBitmap(bitmap);
        }
    }

    private Unit onTimerItemSelected(Integer integer) {
        // updateTimerText sets selectedTime to the chosen value first, so onTimerChanged receives
        // that same value.
        updateTimerText(integer);
        if (callback != null) {
            callback.onTimerChanged(selectedTime);
        }
        return null;
    }

    private void updateTimerText(int time) {
        selectedTime = time;
        // Both views are null before binding and after unbind; selectedTime is updated even then.
        if (timerSettingTextView != null && timerSettingIconView != null) {
            // Zero shows the plain clock icon with no number, and the tag is cleared so the next
            // non-zero time swaps the icon back.
            if (time == 0) {
                timerSettingTextView.setText("");
                timerSettingIconView.setImageResource(R.drawable.clock_timer_count_down);
                timerSettingIconView.setTag(null);
            } else {
                // The tag marks that the numbered icon is already set: going from 0 to 5 sets the
                // icon and the tag, while 5 to 10 changes only the text.
                if (timerSettingIconView.getTag() == null) {
                    timerSettingIconView.setImageResource(R.drawable.clock_timer_count_down_with_number);
                    timerSettingIconView.setTag(new Object());
                }
                timerSettingTextView.setText(String.valueOf(time));
            }
        }
    }

    @OnClick({R.id.timer_setting_view, R.id.send_message_view, R.id.back_view})
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.timer_setting_view: {
                // Toggles the picker: GONE becomes VISIBLE, and any other state, VISIBLE or
                // INVISIBLE, becomes GONE.
                if (previewImageCountDownTimerView.getVisibility() == View.GONE) {
                    previewImageCountDownTimerView.setVisibility(View.VISIBLE);
                } else {
                    previewImageCountDownTimerView.setVisibility(View.GONE);
                }
                break;
            }
            case R.id.back_view: {
                StatusBarUtilKt.setStatusBar(getActivity(), false, Color.WHITE);
                BackLogAction.INSTANCE.logBack();
                callback.onBack();
                break;
            }
            case R.id.send_message_view: {
                // Sends selectedTime as last set by updateTimerText, together with the path from
                // the arguments.
                callback.onSend(selectedTime, imagePath);
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatusBarUtilKt.setStatusBar(getActivity(), false, Color.WHITE);
        unbinder.unbind();
    }

    /**
     * Implemented by the host activity: getSnapTime gives the picker its start value,
     * onTimerChanged receives each new selection, and onSend receives the chosen time and image
     * path.
     */
    public interface PreviewCallback {

        void onBack();

        void onSend(int time, String path);

        int getSnapTime();

        void onTimerChanged(int time);
    }
}
