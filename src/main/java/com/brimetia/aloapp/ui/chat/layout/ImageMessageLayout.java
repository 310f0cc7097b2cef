/*
 * Shows an image chat message, including snap images that carry a countdown. bindView picks an
 * image source, then sets the countdown, snap sign and cover visibility from whether the message
 * is a snap and whether it is the user's own. It then installs tap and long-press handlers and
 * rebinds the countdown view to the current message. Every step reads imageMessage, so on reuse
 * setData must run before bindView. A tap removes a received snap through ChatView or hands the
 * message and bitmap to ChatView, and a long press reports the message with showMenu.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.SnapImage;
import com.brimetia.aloapp.model.bean.SnapMessageInterface;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.aloapp.utils.UiUtils;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

import quavarix.android.framework.constants.ImageSizeConstants;
import quavarix.android.framework.data.common.model.ImageModel;
import quavarix.android.framework.util.GlideUtilKt;
import quavarix.android.framework.view.AHImageView;

public class ImageMessageLayout extends BaseMessageLayout {

  @BindView(R.id.user_photo)
  AHImageView userPhotoView;

  @BindView(R.id.content_view_layout)
  FrameLayout imageWapperLayout;

  @BindView(R.id.image_message_view)
  AHImageView imageView;

  @BindView(R.id.message_state_view)
  TextView messageStateView;

  @BindView(R.id.count_down_timer_view)
  TextView countDownTimerView;

  @BindView(R.id.snap_message_sign_view)
  TextView snapMessageSignView;

  @BindView(R.id.error_notice_view)
  TextView errorTextView;

  @BindView(R.id.snap_message_sign_image_view)
  ImageView snapMessageSignImageView;

  @BindView(R.id.snap_image_cover_view)
  FrameLayout snapImageCoverView;

  /**
   * Static, so all instances share it; each four-argument construction recomputes it as 130 dp
   * converted to pixels for the given context.
   */
  public static int imageMaxWidth;

  private InboxMessageImage imageMessage;

  /**
   * Reset to null at the start of every bind and passed to ChatView on tap.
   */
  private Bitmap bitmap;

  private boolean showMenu;

  public ImageMessageLayout(Context context, InboxMessageImage message, ChatView chatView, boolean showMenu) {
    super(context, message, chatView, R.layout.image_message_right, R.layout.image_message_left);
    this.imageMessage = message;
    imageMaxWidth = UiUtils.dpToPx(context, 130.0F);
    this.showMenu = showMenu;
  }

  public ImageMessageLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ImageMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  protected AHImageView getAvatarView() {
    return userPhotoView;
  }

  @Override
  protected TextView getStateView() {
    return messageStateView;
  }

  @Override
  protected View getBubbleView() {
    return imageView;
  }

  @Override
  protected TextView getErrorView() {
    return errorTextView;
  }

  @Override
  public void setData(InboxMessage message) {
    super.setData(message);
    this.imageMessage = (InboxMessageImage) message;
  }

  @Override
  public void bindView() {
    super.bindView();
    new PopupWindow();
    bitmap = null;

    String imagePath = imageMessage.getImagePath();
    // The thumb is read only for snap messages, which are cast to InboxMessageSnapImage; for every
    // other message it stays null.
    SnapImage thumb = imageMessage.isSnap() ? ((InboxMessageSnapImage) imageMessage).getImageThumb() : null;
    ImageModel image = imageMessage.getImage();

    // Source priority is a non-empty local path (loaded as a file URI), then the snap thumbnail at
    // the tiny square width, then the ImageModel; with none of these the view keeps what it showed
    // before.
    if (StringUtils.isNotEmpty(imagePath)) {
      GlideUtilKt.loadImage(imageView, Uri.parse("file://" + imageMessage.getImagePath()), R.color.gray_DCDCDC, R.color.gray_DCDCDC);
    } else if (thumb != null) {
      GlideUtilKt.loadImage(imageView, Uri.parse(thumb.getUrlWithWidth(ImageSizeConstants.SQUARE_TINNY_SIZE)), R.color.gray_DCDCDC, R.color.gray_DCDCDC);
    } else if (image != null) {
      imageView.appLoad(image, null);
    }

    if (imageMessage.isSnap()) {
      countDownTimerView.setVisibility(VISIBLE);
      // The format string receives the seconds left on the snap; refreshCountDown then passes the
      // view to the message.
      countDownTimerView.setText(context.getString(R.string.second_sign, ((InboxMessageSnapImage) imageMessage).getCountdownLeftSeconds()));
    } else {
      countDownTimerView.setVisibility(GONE);
    }

    // The signs appear only on received snaps; BooleanUtils.isTrue treats a null isMine as false,
    // so such a snap counts as received here.
    if (imageMessage.isSnap()) {
      if (BooleanUtils.isTrue(imageMessage.isMine())) {
        snapMessageSignView.setVisibility(GONE);
        snapMessageSignImageView.setVisibility(GONE);
      } else {
        snapMessageSignView.setVisibility(VISIBLE);
        snapMessageSignImageView.setVisibility(VISIBLE);
      }
    } else {
      snapMessageSignView.setVisibility(GONE);
      snapMessageSignImageView.setVisibility(GONE);
    }

    // The cover shows only on the user's own snap that still has a local path; INVISIBLE, unlike
    // GONE, keeps the cover's space in the layout.
    if (BooleanUtils.isTrue(imageMessage.isMine()) && imageMessage.isSnap() && StringUtils.isNotEmpty(imagePath)) {
      snapImageCoverView.setVisibility(VISIBLE);
    } else {
      snapImageCoverView.setVisibility(INVISIBLE);
    }

    imageView.setOnClickListener(this::onAvatarClick);
    imageView.setOnLongClickListener(this::onResendClick);

    refreshCountDown();
  }

  private void onAvatarClick(View view) {
    // isFalse is also false for a null isMine, so a snap with an unknown owner is handed to
    // setImageMessageBitmap rather than removed, although the sign logic above treats it as
    // received.
    if (imageMessage.isSnap() && BooleanUtils.isFalse(imageMessage.isMine())) {
      chatView.removeMessage(imageMessage);
    } else {
      chatView.setImageMessageBitmap(imageMessage, bitmap);
    }
  }

  private boolean onResendClick(View view) {
    chatView.updateMessageState(imageMessage, showMenu);
    return true;
  }

  /**
   * A non-null tag is treated as the SnapMessageInterface last attached to this view and is
   * unbound before the current message binds, so two messages do not both drive one recycled view.
   */
  private void refreshCountDown() {
    // cancel current countdown
    if (countDownTimerView.getTag() != null) {
      ((SnapMessageInterface) countDownTimerView.getTag()).unbindCountDownView(countDownTimerView);
    }

    if (imageMessage.isSnap()) {
      ((SnapMessageInterface) imageMessage).bindCountDownView(countDownTimerView);
      // The countdown starts only for received snaps that are no longer unread; the user's own
      // snaps and unread ones are bound but not started.
      if (!imageMessage.isMine() && !imageMessage.isUnread()) {
        ((SnapMessageInterface) imageMessage).startCountdownSeconds();
      }
    } else {
      countDownTimerView.setVisibility(GONE);
    }
  }

}
