/*
 * Renders a text message bubble for plain text and for snap text. The constructor works out width
 * limits from the screen size. bindView then chooses one of three looks: plain text, an unread
 * incoming snap shown as a tap-to-view placeholder with its remaining seconds, or snap text
 * decoded once with AESUtils. A tap on an unread incoming snap asks the ChatView to remove it, and
 * a long press on any other message opens its state actions. linkifyText replaces URLs in the text
 * with short clickable placeholders coloured by side, and LinkMovementClickMethod fires them only
 * on a quick press and release.
 */
package com.brimetia.aloapp.ui.chat.layout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.brimetia.aloapp.R;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapText;
import com.brimetia.aloapp.model.bean.InboxMessageText;
import com.brimetia.aloapp.model.bean.SnapMessageInterface;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.aloapp.utils.UiUtils;
import com.brimetia.live.liveshow.util.AESUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

import org.apache.commons.lang3.BooleanUtils;

import quavarix.android.framework.view.AHImageView;

public class ChatMessageLayout extends BaseMessageLayout {
    /**
     * The same message as in the base class, kept with its text type; setData updates both
     * references.
     */
    InboxMessageText textMessage;
    @BindView(R.id.message_state_view)
    TextView messageStateView;
    @BindView(R.id.user_photo)
    AHImageView userPhotoView;
    @BindView(R.id.text_content_layout)
    ViewGroup textContentLayout;
    @BindView(R.id.content_view)
    TextView contentView;
    @BindView(R.id.count_down_timer_view)
    TextView countDownTimerView;
    @BindView(R.id.error_notice_view)
    TextView errorTextView;
    @BindView(R.id.content_view_layout)
    LinearLayout contentViewLayout;

    private int linkColor;
    private Drawable arrowDrawable;
    private int maxBubbleWidth;
    private int snapTextWidth;
    private int arrowPadding;
    private int mineLinkColor;
    private int maxTextWidth;
    /**
     * Passed to updateMessageState when a long press opens the message.
     */
    private boolean allowActions;

    public ChatMessageLayout(Context context, InboxMessageText message, ChatView chatView, boolean allowActions) {
        super(context, message, chatView, R.layout.text_message_right, R.layout.text_mesage_left);

        this.textMessage = message;
        this.allowActions = allowActions;
        linkColor = 0xFF404040;
        mineLinkColor = 0xFFFFFFFF;

        arrowDrawable = context.getResources().getDrawable(R.drawable.tap_to_view_arrow);
        // Unread incoming snaps use this fixed 200 dp bubble width instead of wrapping their
        // content.
        maxBubbleWidth = UiUtils.dpToPx(context, 200.0f);
        arrowPadding = UiUtils.dpToPx(context, 5.0f);
        // Own messages may use 65% of the screen width and others 55%; on a 1080 px screen that is
        // 702 px versus 594 px.
        if (BooleanUtils.isTrue(message.isMine())) {
            maxTextWidth = (int) (UiUtils.getScreenWidth(context) * 0.65f);
        } else {
            maxTextWidth = (int) (UiUtils.getScreenWidth(context) * 0.55f);
        }
        // Measuring with unspecified specs (0, 0) gives the timer's natural width. Subtracting it
        // leaves room for own snap text and the timer to fit together within maxTextWidth.
        countDownTimerView.measure(0, 0);
        snapTextWidth = maxTextWidth - countDownTimerView.getMeasuredWidth();
    }

    /**
     * These constructors skip inflation and field setup, so bindView needs the four-argument
     * constructor.
     */
    public ChatMessageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatMessageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        return textContentLayout;
    }

    @Override
    protected TextView getErrorView() {
        return errorTextView;
    }

    @Override
    public void setData(InboxMessage message) {
        super.setData(message);

        // The cast throws ClassCastException for any message that is not an InboxMessageText.
        textMessage = (InboxMessageText) message;
    }

    @Override
    public void bindView() {
        super.bindView();

        // Width, compound drawables, text size and max width are reset first because the snap
        // branch below changes them and the same row can be bound again.
        textContentLayout.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        contentView.setTextSize(16);
        contentView.setMaxWidth(maxTextWidth);

        if (BooleanUtils.isTrue(textMessage.isMine())) {
            textContentLayout.setBackgroundResource(R.drawable.bubble_red_right);
        } else {
            textContentLayout.setBackgroundResource(R.drawable.bubble_gray_left);
            contentView.setTextColor(linkColor);
        }

        if (textMessage.isSnap()) {
            // An incoming snap that is no longer unread starts its countdown each time it is
            // bound.
            if (!textMessage.isMine() && !textMessage.isUnread()) {
                SnapMessageInterface snapMessage = (SnapMessageInterface) this.textMessage;
                snapMessage.startCountdownSeconds(); //开始倒计时
            }

            InboxMessageSnapText snapTextMessage = (InboxMessageSnapText) this.textMessage;
            // For an unread incoming snap the real text is never shown. Instead the bubble becomes
            // a deep gray, fixed-width placeholder with the remaining seconds, a tap-to-view label
            // and an arrow.
            if (!snapTextMessage.isMine() && snapTextMessage.isUnread()) {
                countDownTimerView.setVisibility(View.VISIBLE);
                textContentLayout.getLayoutParams().width = maxBubbleWidth;
                textContentLayout.setBackgroundResource(R.drawable.bubble_deep_gray);
                countDownTimerView.setText(getResources().getString(R.string.second_sign, ((InboxMessageSnapText) textMessage).getCountdownLeftSeconds()));
                contentView.setTextColor(0xFFFFFFFF);
                contentView.setTextSize(14);
                contentView.setText(context.getString(R.string.click_to_view));
                contentView.setCompoundDrawablePadding(arrowPadding);
                contentView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDrawable, null);
            } else {
                // Decoding happens once per message object: the decoded text replaces the stored
                // text, and isDecode prevents a second pass on rebind.
                if (!snapTextMessage.isDecode()) {
                    snapTextMessage.setText(AESUtils.decodeAESTextToString(snapTextMessage.getText(), snapTextMessage.getPassword(context)));
                    snapTextMessage.setDecode(true);
                }
                contentView.setText(snapTextMessage.getText());
                // Only own snaps keep the timer visible, and their text is narrowed to
                // snapTextWidth to leave room for it.
                if (BooleanUtils.isFalse(snapTextMessage.isMine())) {
                    countDownTimerView.setVisibility(View.GONE);
                } else {
                    countDownTimerView.setVisibility(View.VISIBLE);
                    contentView.setMaxWidth(snapTextWidth);
                }
            }
        } else {
            countDownTimerView.setVisibility(View.GONE);
            contentView.setText(textMessage.getText());
        }

        // The bubble and the text get the same handlers, so a press on either area behaves the
        // same.
        textContentLayout.setOnClickListener(this::onBubbleClick);
        contentView.setOnClickListener(this::onContentClick);
        textContentLayout.setOnLongClickListener(this::onBubbleLongClick);
        contentView.setOnLongClickListener(this::onContentLongClick);
        // Linkify is skipped for the placeholder because linkifyText sets the view's text back to
        // the message text, which would overwrite the tap-to-view label.
        if (!(textMessage.isSnap() && textMessage.isUnread() && BooleanUtils.isFalse(textMessage.isMine()))) {
            linkifyText(contentView, textMessage.getText());
        }
    }

    private void onBubbleClick(View view) {
        revealSnap();
    }

    private void onContentClick(View view) {
        revealSnap();
    }

    private boolean onBubbleLongClick(View v) {
        return openMessage();
    }

    private boolean onContentLongClick(View v) {
        return openMessage();
    }

    private boolean openMessage() {
        // An unread incoming snap returns false, so its long press is not consumed. Any other
        // message opens its state actions and consumes the press.
        if (textMessage.isSnap() && textMessage.isUnread() && BooleanUtils.isFalse(textMessage.isMine())) {
            return false;
        } else {
            chatView.updateMessageState(textMessage, allowActions);
            return true;
        }
    }

    private void revealSnap() {
        // Only an unread incoming snap reacts to a tap, and the reaction is to ask the ChatView to
        // remove the message.
        if (textMessage.isSnap() && textMessage.isUnread() && BooleanUtils.isFalse(textMessage.isMine())) {
            chatView.removeMessage(textMessage);
        }
    }


    //链接可点击
    private void linkifyText(final TextView tv, String content) {
        // Null or empty text leaves the view as bindView set it.
        if (TextUtils.isEmpty(content)) return;
        String message = content;
        Log.i("CHAT_MESSAGE_LINK", "MESSAGE length:" + message.length());

        tv.setText(message);
        // Two Linkify passes add URLSpans: first web URLs, then matches of the custom pattern,
        // with the given scheme as the prefix Linkify applies to those links.
        Linkify.addLinks(tv, Linkify.WEB_URLS);
        Linkify.addLinks(tv, Pattern.compile("wealoha://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE), "quavarix://");
        tv.setLinksClickable(true);
        tv.setMovementMethod(LinkMovementClickMethod.getInstance());


        int msgLength = message.length();
        Spannable text = new SpannableStringBuilder(tv.getText());
        URLSpan[] spans = text.getSpans(0, msgLength, URLSpan.class);
        // Sorting by start makes the running offset in plus follow the order in which the text is
        // rewritten.
        Arrays.sort(spans, (a, b) -> text.getSpanStart(a) - text.getSpanStart(b));

        // plus accumulates how many characters earlier replacements removed, so each placeholder's
        // start maps into the shortened text.
        int plus = 0;
        ArrayList<MyURLSpan> urlList = new ArrayList<>();
        String urlStr = context.getString(R.string.url);  //默认字符串

        for (URLSpan url : spans) {

            MyURLSpan myUrlSpan = new MyURLSpan(url.getURL());

            int oldLen = text.getSpanEnd(url) - text.getSpanStart(url);
            // For example, with a 3-character placeholder, a link spanning 10..30 (20 characters)
            // becomes 10..13 and plus grows by 17. A following link at 40 then starts at 23.
            myUrlSpan.start = text.getSpanStart(url) - plus;
            myUrlSpan.end = myUrlSpan.start + urlStr.length();
            plus += (oldLen - urlStr.length());
            int end = text.getSpanEnd(url);
            urlList.add(myUrlSpan);
            // Replaces every occurrence of the span's URL in the message with the placeholder.
            String tempUrl = message.replace(url.getURL(), urlStr);
            // Linkify may have added a scheme that the text lacks; then replace the url without its scheme
            if (tempUrl.equals(message)) {
                message = message.replace(url.getURL().replace(Uri.parse(url.getURL()).getScheme() + "://", ""), urlStr);
            } else {
                message = tempUrl;
            }

        }
        // Built from the rewritten String, so the old URLSpans at their pre-replacement offsets
        // are not carried over.
        SpannableStringBuilder ssb = new SpannableStringBuilder(message);
        ssb.clearSpans();


        for (MyURLSpan url : urlList) {
            Log.i("dealTvLink", "start: " + url.start + " end: " + url.end);
            ForegroundColorSpan colorSpan;

            if (BooleanUtils.isTrue(textMessage.isMine())) {
                colorSpan = new ForegroundColorSpan(mineLinkColor);
            } else {
                colorSpan = new ForegroundColorSpan(linkColor);
            }

            // Each placeholder gets the clickable span, which keeps the full URL for onClick, and
            // a colour span: mineLinkColor for own messages, linkColor for others.
            ssb.setSpan(url, url.start, url.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(colorSpan, url.start, url.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tv.setText(ssb);
    }

    // Handles clicks on clickable spans and removes the selection when text without a span is touched
    private static class LinkMovementClickMethod extends LinkMovementMethod {

        /**
         * Time of the last DOWN on a link. One instance is shared by every view that uses
         * getInstance, so all of them share this value.
         */
        private long lastClickTime;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();
            // Only DOWN and UP are examined; other actions go straight to the default handling.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll, then finds the character offset under it.
                int x = (int) event.getX();
                int y = (int) event.getY();
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();
                x += widget.getScrollX();
                y += widget.getScrollY();
                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The link fires only if UP comes less than 500 ms after the last DOWN on
                        // a link, so a held press does not open it.
                        if ((System.currentTimeMillis() - lastClickTime) < 500) {
                            link[0].onClick(widget);
                        }
                    } else {
                        // DOWN highlights the link by selecting its range and records the time.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]), buffer.getSpanEnd(link[0]));
                        lastClickTime = System.currentTimeMillis();
                    }
                    // Touches on a link are consumed; touches elsewhere clear the selection and
                    // fall through.
                    return true;
                } else {
                    Selection.removeSelection(buffer);
                }
            }
            return super.onTouchEvent(widget, buffer, event);
        }

        public static LinkMovementClickMethod getInstance() {
            // Creates one shared instance on first use.
            if (defaultInstance == null) {
                defaultInstance = new LinkMovementClickMethod();
            }
            return defaultInstance;
        }

        private static LinkMovementClickMethod defaultInstance;

    }

    /**
     * An inner class so onClick can reach the enclosing layout's chatView. start and end hold the
     * placeholder's range in the rewritten text.
     */
    private class MyURLSpan extends ClickableSpan {
        private String url;
        public int start;
        public int end;

        MyURLSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            // The patterns are compiled on every click. A click acts only when the stored URL
            // fully matches the web URL pattern or the custom scheme pattern, and the URL is then
            // passed to chatView.showImageUrl.
            Pattern urlPattern = Patterns.WEB_URL;
            Pattern alohaUrlPattern = Pattern.compile("wealoha://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]", Pattern.CASE_INSENSITIVE);
            boolean match = urlPattern.matcher(url).matches();
            boolean matchAloha = alohaUrlPattern.matcher(url).matches();

            if (match || matchAloha) {
                Log.i("url click", "onClick: " + url);
                chatView.showImageUrl(url);
            }
        }
    }
}
