/*
 * Shows a notice message as text in one TextView. It inflates and binds its own layout instead of
 * passing layout resources to a base class.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageNotice;

public class NoticeMessageLayout extends AbsMessageLayout {

  @BindView(R.id.note_text_view)
  TextView noteTextView;

  private InboxMessageNotice noticeMessage;

  public NoticeMessageLayout(Context context, InboxMessageNotice message) {
    super(context);

    // The layout must be inflated into this view before ButterKnife.bind, or note_text_view would
    // not be found; the one-argument constructor does neither, so noteTextView stays null there.
    LayoutInflater.from(context).inflate(R.layout.notice_message_layout, this);
    ButterKnife.bind(this);

    this.noticeMessage = message;
  }


  public NoticeMessageLayout(Context context) {
    super(context);
  }

  @Override
  public void setData(InboxMessage message) {
    // Only stores the message; the text appears once bindView runs.
    this.noticeMessage = (InboxMessageNotice) message;
  }

  @Override
  public void bindView() {
    noteTextView.setText(noticeMessage.getText());
  }
}
