/*
 * Shows one image message full screen inside a host activity that is also the ChatView. The
 * message must be set with setInboxMessageImage before onResume, which loads the picture from the
 * first source present: a local file path, then an image model, then a snap message's large image
 * URL. A tap on the image or the background calls finishChat on the host, and long presses are
 * consumed. The status bar is black while the view exists and is set back to white in
 * onDestroyView.
 */
package com.brimetia.aloapp.ui.chat.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.inject.Injector;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.SnapImage;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.aloapp.utils.ImageUtil;

import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.util.StatusBarUtilKt;
import quavarix.android.framework.view.AHImageView;

public class CheckImageFragment extends Fragment {

    public final static String TAG = CheckImageFragment.class.getName();

    private Unbinder unbinder;

    @BindView(R.id.image_view)
    AHImageView imageView;

    View rootView;

    private InboxMessageImage inboxMessage;

    /**
     * 界面交互
     */
    private ChatView chatView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host activity must implement ChatView, or this cast throws ClassCastException.
        chatView = (ChatView) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_check_image_message, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        StatusBarUtilKt.setStatusBar(getActivity(), true, Color.BLACK);
        // Binding must come before the listeners below, because imageView stays null until
        // ButterKnife assigns it.
        unbinder = ButterKnife.bind(this, rootView);
        super.onViewCreated(view, savedInstanceState);
        Injector.inject(this);
        rootView.setOnClickListener(v -> onRootClick(v));
        imageView.setOnClickListener(this::onImageClick);
        // Returning true marks the long press as handled, so no long-press action goes any
        // further.
        rootView.setOnLongClickListener(v -> true);
        imageView.setOnLongClickListener(v -> true);
    }

    private void onRootClick(View view) {
        chatView.finishChat();
    }

    private void onImageClick(View view) {
        chatView.finishChat();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public void onResume() {
        super.onResume();
        // With no message set, nothing is loaded and the view stays empty.
        if (inboxMessage != null) {
            if (!TextUtils.isEmpty(inboxMessage.getImagePath())) {
                // The bitmap is decoded asynchronously; on failure the error is only logged and
                // the view stays blank.
                ImageUtil.loadScaledBitmap(inboxMessage.getImagePath(), 1242).subscribe(bitmap -> {
                    showBitmap(bitmap);
                }, CheckImageFragment::logLoadError);
            } else if (inboxMessage.getImage() != null) {
                ImageModel image = inboxMessage.getImage();
                imageView.appLoad(image, null);
            } else if (inboxMessage.isSnap()) {
                InboxMessageSnapImage snapImage = (InboxMessageSnapImage) inboxMessage;
                SnapImage largeImage = snapImage.getImageLarge();
                imageView.appLoad(Uri.parse(largeImage.getUrl()), null, null);
            }
        }
    }

    private void showBitmap(Bitmap bitmap) {
        // The load can finish after onDestroyView has unbound imageView to null, and a late bitmap
        // is then dropped.
        if (imageView == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
    }

    private static void logLoadError(Throwable throwable) {
        Log.d("CheckImageFragment", "onResume getBitmapByPath failure");
    }

    public void setInboxMessageImage(InboxMessageImage inboxMessage) {
        this.inboxMessage = inboxMessage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        StatusBarUtilKt.setStatusBar(getActivity(), false, Color.WHITE);
        // Unbinding sets imageView to null, which showBitmap checks for.
        unbinder.unbind();
    }
}
