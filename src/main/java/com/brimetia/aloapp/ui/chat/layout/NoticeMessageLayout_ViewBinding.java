/*
 * Binds the single notice TextView of a NoticeMessageLayout through ButterKnife and clears it on
 * unbind().
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;

public class NoticeMessageLayout_ViewBinding implements Unbinder {
  private NoticeMessageLayout target;

  @UiThread
  public NoticeMessageLayout_ViewBinding(NoticeMessageLayout target, View source) {
    this.target = target;

    // Throws if note_text_view is missing from the inflated notice layout or is not a TextView.
    target.noteTextView = Utils.findRequiredViewAsType(source, R.id.note_text_view, "field 'noteTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NoticeMessageLayout target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Nulled first, so a second unbind() throws at the check above.
    this.target = null;

    target.noteTextView = null;
  }
}
