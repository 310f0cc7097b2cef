/*
 * Shows one time separator in a chat list. The two-argument constructor inflates the layout, binds
 * timeStampView and stores the timestamp. Later, bindView formats the timestamp's creation time
 * with the app's send-time formatter, and setData can swap in another timestamp first.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageTimestamp;
import com.brimetia.live.liveshow.extension.TimeExtensionKt;

public class TimeStampMessageLayout extends AbsMessageLayout {
    @BindView(R.id.time_stamp_view)
    TextView timeStampView;

    Context context;

    private InboxMessageTimestamp timestamp;

    public TimeStampMessageLayout(Context context, InboxMessageTimestamp timestamp) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.time_message_layout, this);
        ButterKnife.bind(this);
        this.timestamp = timestamp;
    }

    /**
     * These constructors skip inflation and binding and leave context unset. Only the two-argument
     * constructor prepares the view for bindView.
     */
    public TimeStampMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeStampMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(InboxMessage data) {
        // The cast throws ClassCastException for any InboxMessage that is not an
        // InboxMessageTimestamp.
        this.timestamp = (InboxMessageTimestamp) data;
    }

    @Override
    public void bindView() {
        // The timestamp stays null until the constructor or setData provides one; until then the
        // text is left as it is.
        if (timestamp == null) {
            return;
        }
        timeStampView.setText(TimeExtensionKt.messageSendTimeFormat(timestamp.getCreateTimeMillis(), context));
    }
}
