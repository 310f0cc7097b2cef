/*
 * Fills the view fields of one ContactItemLayout from its inflated layout and clears them again on
 * unbind. The constructor looks up seven child views by id inside the source view, covering the
 * avatar, the text lines and the VIP badge, and casts each to the type of its field. unbind nulls
 * those fields and drops the back-reference.
 */
package com.brimetia.aloapp.ui.contact.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brimetia.aloapp.R;
import com.brimetia.live.liveshow.view.widget.VipImageView;

import quavarix.android.framework.view.AHImageView;

public class ContactItemLayout_ViewBinding implements Unbinder {
    private ContactItemLayout target;

    @UiThread
    public ContactItemLayout_ViewBinding(ContactItemLayout target, View source) {
        this.target = target;

        // Each lookup needs the id to be present under the source view with the requested type;
        // the quoted field name only feeds the failure message.
        target.userPhotoView = Utils.findRequiredViewAsType(source, R.id.user_photo_view, "field 'userPhotoView'", AHImageView.class);
        target.userNameView = Utils.findRequiredViewAsType(source, R.id.user_name_view, "field 'userNameView'", TextView.class);
        target.messageView = Utils.findRequiredViewAsType(source, R.id.message_view, "field 'messageView'", TextView.class);
        target.tempChatCountDownView = Utils.findRequiredViewAsType(source, R.id.temp_chat_count_down_timer_view, "field 'tempChatCountDownView'", TextView.class);
        target.unreadCountView = Utils.findRequiredViewAsType(source, R.id.unread_count_view, "field 'unreadCountView'", TextView.class);
        target.timeStampTextView = Utils.findRequiredViewAsType(source, R.id.time_stamp_text_view, "field 'timeStampTextView'", TextView.class);
        target.vipIconImageView = Utils.findRequiredViewAsType(source, R.id.vipIconImageView, "field 'vipIconImageView'", VipImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ContactItemLayout target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing the back-reference before nulling the fields makes this binding single-use, so
        // the item must be bound again with a new binding object.
        this.target = null;

        target.userPhotoView = null;
        target.userNameView = null;
        target.messageView = null;
        target.tempChatCountDownView = null;
        target.unreadCountView = null;
        target.timeStampTextView = null;
        target.vipIconImageView = null;
    }
}
