/*
 * Runs one chat conversation. The static start helpers pack the partner, session id, countdowns
 * and sensor context into intent extras, and onCreate reads them back. From those it picks card
 * style (a sheet sliding over a dimmed backdrop) or full-page style, builds the header and hands
 * loading to ChatPresenter. The presenter calls back through the ChatView methods to fill the
 * list, open burn-after-reading snaps and image viewers, and remove messages with an animation.
 * Overlay fragments share fragment_container, and handleBackKey closes them one at a time before
 * leaving. The static currentUserId is set in onCreate and cleared in onDestroy.
 */
package com.brimetia.aloapp.ui.chat.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.OnClick;

import com.brimetia.aloapp.AppApplication;
import com.brimetia.aloapp.BaseFragAct;
import com.brimetia.aloapp.R;
import com.brimetia.aloapp.api.contact.ContactService;
import com.brimetia.aloapp.event.SnapMessageDestroyEvent;
import com.brimetia.aloapp.event.message.ClearSessionUnreadEvent;
import com.brimetia.aloapp.event.message.SnapCountDownTimeSaveEvent;
import com.brimetia.aloapp.model.bean.InboxMessage;
import com.brimetia.aloapp.model.bean.InboxMessageImage;
import com.brimetia.aloapp.model.bean.InboxMessageNotice;
import com.brimetia.aloapp.model.bean.InboxMessageSnapImage;
import com.brimetia.aloapp.model.bean.InboxMessageSnapText;
import com.brimetia.aloapp.model.bean.InboxMessageText;
import com.brimetia.aloapp.model.bean.MessageSession;
import com.brimetia.aloapp.model.resultdata.MessagePostModel;
import com.brimetia.aloapp.presenters.chat.ChatPresenter;
import com.brimetia.aloapp.ui.chat.adapter.ChatAdapter;
import com.brimetia.aloapp.ui.chat.fragment.CheckImageFragment;
import com.brimetia.aloapp.ui.chat.fragment.PreviewImageFragment;
import com.brimetia.aloapp.ui.chat.fragment.UnpackMessageFragment;
import com.brimetia.aloapp.ui.chat.view.ChatView;
import com.brimetia.aloapp.utils.StringUtil;
import com.brimetia.aloapp.utils.UiUtils;
import com.brimetia.aloapp.view.custom.XListView;
import com.brimetia.live.liveshow.AlohaLiveShow;
import com.brimetia.live.liveshow.OpenViewName;
import com.brimetia.live.liveshow.data.inbox.model.InboxSessionModel;
import com.brimetia.live.liveshow.data.inbox.result.InboxSessionResult;
import com.brimetia.live.liveshow.data.inbox.type.InboxSessionType;
import com.brimetia.live.liveshow.event.push.InboxMessageCancelEvent;
import com.brimetia.live.liveshow.event.push.InboxMessageReadEvent;
import com.brimetia.live.liveshow.permission.EasyPermissionsUtils;
import com.brimetia.live.liveshow.permission.PermissionsRequestListener;
import com.brimetia.live.liveshow.recevier.NewMessageBroadcastReceiver;
import com.brimetia.live.liveshow.recevier.NewSessionBroadcastReceiver;
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLog;
import com.brimetia.live.liveshow.sensorslog.SensorsAppLifeCycleLogCallback;
import com.brimetia.live.liveshow.sensorslog.SensorsChatLog;
import com.brimetia.live.liveshow.sensorslog.SensorsMediaPickerLog;
import com.brimetia.live.liveshow.sensorslog.SensorsScreenShotLog;
import com.brimetia.live.liveshow.store.NetworkStore;
import com.brimetia.live.liveshow.ui.chat.view.AntiFraudTipsLayout;
import com.brimetia.live.liveshow.ui.chat.view.CountDownTimerView;
import com.brimetia.live.liveshow.ui.chat.view.ShowCompleteDialogLayout;
import com.brimetia.live.liveshow.ui.contact.fragment.ContactPagerFragment;
import com.brimetia.live.liveshow.ui.feed.activity.FeedDetailActivity;
import com.brimetia.live.liveshow.ui.feed.layout.QuickExpressionLayout;
import com.brimetia.live.liveshow.ui.main.activity.MainActivity;
import com.brimetia.live.liveshow.ui.publisher.activity.CameraActivity;
import com.brimetia.live.liveshow.ui.publisher.model.CameraStartPosition;
import com.brimetia.live.liveshow.ui.publisher.model.CameraStarterModel;
import com.brimetia.live.liveshow.ui.report.ReportHelper;
import com.brimetia.live.liveshow.ui.user.activity.ProfileActivity;
import com.brimetia.live.liveshow.util.ImageResizeUtils;
import com.brimetia.live.liveshow.view.widget.LimitedAccountLayout;
import com.brimetia.live.mediapicker.constants.MediaActionType;
import com.brimetia.live.mediapicker.entity.Item;
import com.brimetia.live.mediapicker.entity.MediaPickerFragmentModel;
import com.brimetia.live.mediapicker.entity.MediaPickerResult;
import com.brimetia.live.mediapicker.fragment.MediaPickerFragment;
import com.brimetia.live.mediapicker.fragment.MediaPickerListenerAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import kotlin.Unit;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import quavarix.android.framework.constants.ViewProfilePrefer;
import quavarix.android.framework.data.common.model.ConstantsResult;
import quavarix.android.framework.data.feed.model.FeedModel;
import quavarix.android.framework.data.feed.model.StaggeredRecommendContext;
import quavarix.android.framework.data.user.model.GreetMessageModel;
import quavarix.android.framework.data.user.model.UserModel;
import quavarix.android.framework.extension.AlertDialogExtension;
import quavarix.android.framework.extension.AlertDialogExtensionKt;
import quavarix.android.framework.extension.ContextExtensionKt;
import quavarix.android.framework.logger.LoggerModuleInfo;
import quavarix.android.framework.logger.actions.BackLogAction;
import quavarix.android.framework.logger.actions.ChatLogAction;
import quavarix.android.framework.logger.actions.ProfileLogAction;
import quavarix.android.framework.logger.proto.ActionLog;
import quavarix.android.framework.network.result.ListResult;
import quavarix.android.framework.network.result.ResultDataHandler;
import quavarix.android.framework.network.result.ResultErrorHandler;
import quavarix.android.framework.router.UrlRouter;
import quavarix.android.framework.sensorslog.FeedSensorContext;
import quavarix.android.framework.sensorslog.ProfileSensorContext;
import quavarix.android.framework.sensorslog.SensorContext;
import quavarix.android.framework.sensorslog.SensorPosition;
import quavarix.android.framework.sensorslog.SensorScene;
import quavarix.android.framework.storage.LocalStoreSettings;
import quavarix.android.framework.ui.web.WebStyleViewModel;
import quavarix.android.framework.util.ColorUtilsKt;
import quavarix.android.framework.util.StatusBarUtilKt;
import quavarix.android.framework.view.AHImageView;
import quavarix.android.framework.view.listener.ScreenShotListenerManager;
import quavarix.android.framework.view.roundCornerLayout.RoundedFrameLayout;

/**
 * Acts as its own listener for text changes, clicks, touches, list scrolling and long presses. It
 * is also the callback target for the preview fragment, the presenter view, the list refresh, both
 * broadcast receivers and app-lifecycle logging, so most callbacks below route back into the
 * shared fields.
 */
public class ChatActivity extends BaseFragAct implements TextWatcher, View.OnClickListener, View.OnTouchListener, AbsListView.OnScrollListener,
        AdapterView.OnItemLongClickListener, PreviewImageFragment.PreviewCallback, ChatView, XListView.IXListViewListener,
        NewMessageBroadcastReceiver.NewMessageBroadcastReceiverCallback, NewSessionBroadcastReceiver.NewSessionBroadcastReceiverCallback,
        SensorsAppLifeCycleLogCallback {

    /**
     * Filled by the generated inject adapter. The code here reads it only after super.onCreate,
     * for dp conversion, strings, resources and the soft keyboard.
     */
    @Inject
    Context context;
    @BindView(R.id.back_view)
    TextView backView;
    @BindView(R.id.chat_for_view)
    TextView charForSomeoneView;
    @BindView(R.id.temp_session_timer_title_view)
    TextView tempSessionTimerTitleView;
    @BindView(R.id.temp_session_timer_count_down_view)
    TextView tempSessionTimerCountDownView;
    @BindView(R.id.temp_session_timer_count_down_layout)
    RelativeLayout tempSessionTimerCountDownLayout;
    @BindView(R.id.open_send_photo_view)
    ImageView openPhotoSelectorView;
    @BindView(R.id.content_list)
    XListView contentListView;
    @BindView(R.id.chatUserAvatarView)
    AHImageView chatUserAvatarView;
    @BindView(R.id.chatUserLabel)
    TextView chatUserLabel;
    @BindView(R.id.send_view)
    LinearLayout sendView;
    @BindView(R.id.snap_message_view)
    TextView snapMessageTimerView;
    @BindView(R.id.snap_message_image_view)
    ImageView sendMessageImageView;
    @BindView(R.id.message_edit_view)
    EditText editText;
    @BindView(R.id.chatSendImage)
    ImageView chatSendImage;
    @BindView(R.id.chatInputEditLayout)
    RelativeLayout chatInputEditLayout;
    @BindView(R.id.addToBlackListTextView)
    TextView addToBlackListTextView;
    @BindView(R.id.feed_back_Button)
    TextView feedBackButton;
    @BindView(R.id.chatExpressionLayout)
    QuickExpressionLayout chatExpressionLayout;
    @BindView(R.id.chatCountDownTimerView)
    CountDownTimerView chatCountDownTimerView;
    @BindView(R.id.chatAvatarTitleLayout)
    LinearLayout chatAvatarTitleLayout;
    @BindView(R.id.antiFraudTipsLayout)
    AntiFraudTipsLayout antiFraudTipsLayout;
    @BindView(R.id.cardStyleChatLayout)
    RelativeLayout cardStyleChatLayout;
    @BindView(R.id.chatParentLayout)
    FrameLayout chatParentLayout;
    @BindView(R.id.cardStyleContainerLayout)
    RoundedFrameLayout cardStyleContainerLayout;
    @BindView(R.id.feedAHImageView)
    AHImageView feedAHImageView;
    @BindView(R.id.privateMessageTipTextView)
    TextView privateMessageTipTextView;
    @BindView(R.id.feedMessageTipLayout)
    LinearLayout feedMessageTipLayout;
    /**
     * True only when the START_ACTIVITY_IS_CARD_STYLE extra is set, which startChatFromFeed does.
     * It selects the sliding card, the close icon, the card exit animation and the feed post card
     * logic.
     */
    private boolean isCardStyle;
    private EasyPermissionsUtils permissionsUtils = new EasyPermissionsUtils();

    ChatAdapter adapter;
    private Bitmap loadedBitmap;
    /**
     * Worked out in onCreate from the session type, or from the feed author's relation, then
     * passed to every send and resend call.
     */
    String relationship; // 匹配关系
    ChatPresenter presenter;
    NewSessionBroadcastReceiver newSessionReceiver;
    NewMessageBroadcastReceiver newMessageReceiver;
    /**
     * Created on the first snap open and reused afterwards; scrollListToEnd removes it from the
     * screen.
     */
    private UnpackMessageFragment mSnapFragment;
    /**
     * Remaining life of a temporary session in ms; 0 means no countdown. Each timer tick lowers it
     * by 1000 and onFinish sets it to 0.
     */
    public long tempCountDownMillis;
    /**
     * Countdown passed with each send; 0 sends ordinary messages. onStop saves it through
     * SnapCountDownTimeSaveEvent.
     */
    public int snapCountDownTime;
    private UserModel chatUser;
    private GreetMessageModel greetMessage;
    private MediaPickerFragment mediaPickerFragment;
    private PreviewImageFragment mPreviewFragment;
    /**
     * The snap currently being opened. The destroy and cancel events and the image loading
     * callbacks compare against it to reach the open viewer.
     */
    private InboxMessage snapMessage;
    private CheckImageFragment checkImageFragment;
    private CountDownTimer tempSessionTimer;
    private ClipboardManager clipboardManager;
    private String sessionId;
    private Disposable inboxSessionDisposable;
    /**
     * Stays true until the feed post card has been sent, so at most one card goes out per activity
     * and the feed tip hides afterwards.
     */
    private boolean feedTipPending = true;
    private ScreenShotListenerManager screenShotManager = null;
    /**
     * Static so it can be read without this instance. It is set in onCreate, cleared in onDestroy,
     * and used by showEmptyView to find the cached session.
     */
    public static String currentUserId;  // 当前正在聊天的用户id
    private ObjectAnimator cardInAnimator;
    private ObjectAnimator cardOutAnimator;
    /**
     * Request code for the camera screen; onActivityResult only handles results that carry it.
     */
    private static int REQUEST_CODE_TAKE_PHOTO = 1212;
    private LoggerModuleInfo loggerInfo;
    /**
     * Sent once automatically after messages load, then set to null.
     */
    String quickMessage; // 配对进入聊天页面的快速消息

    /**
     * EventBus payload handled by onEvent. Only two error codes produce UI; any other code only
     * hides the keyboard.
     */
    public static class SendMessageErrorEvent {
        public int errorCode;
        public String errorMessage;
    }

    /**
     * First opens the main screen on its message pager, then starts the chat for result on top
     * with request code 0 and no unread count, so the main screen sits under the chat.
     */
    public static void startChatFromInbox(Activity activity,
                                          MessageSession session,
                                          boolean showUnreadForOtherSession,
                                          SensorContext sensorContext) {
        Intent intent = ContactPagerFragment.Companion.newIntentForUrlJumper(activity, ContactPagerFragment.ChatPagerType.Message, null);
        MainActivity.Companion.startActivity(activity, intent);
        startChatForResult(activity, session, 0, 0, showUnreadForOtherSession, session.getType().getType(), sensorContext);
    }

    /**
     * Starts the card-style chat without a transition. A non-null matchMessage forces the snap
     * countdown to 0, so the quick message that onCreate picks up goes out as plain text rather
     * than a snap. No unread count is shown for other sessions.
     */
    public static void startChatFromFeed(Activity activity,
                                         MessageSession session,
                                         @Nullable FeedModel feedModel,
                                         Long popupMillis,
                                         SensorContext sensorContext,
                                         StaggeredRecommendContext recommendContext,
                                         String matchMessage) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(FeedModel.Companion.getTAG(), feedModel);
        intent.putExtra(UserModel.Companion.getTAG(), session.getSender());
        intent.putExtra("PRIVATE_MESSAGE_POPUP_MILLIS", popupMillis);
        intent.putExtra("TEMP_COUNT_DOWN_MILLIS_KEY", session.getTempCountdownMillis());
        if (matchMessage != null) {
            intent.putExtra("SNAP_COUNT_DOWN_TIME_KEY", 0);
        } else {
            intent.putExtra("SNAP_COUNT_DOWN_TIME_KEY", session.getSnapCountdownSeconds());
        }
        intent.putExtra("UNREAD_COUNT_KEY", 0);
        intent.putExtra("START_ACTIVITY_IS_CARD_STYLE", true);
        intent.putExtra("SHOW_UNREAD_COUNT_FOR_OTHER_SESSION", false);
        intent.putExtra("CHAT_SESSION_ID", session.getItemId());
        intent.putExtra("INBOX_SESSION_TYPE", session.getType().getType());
        intent.putExtra(SensorContext.class.getSimpleName(), sensorContext);
        intent.putExtra(StaggeredRecommendContext.class.getSimpleName(), recommendContext);
        intent.putExtra("MATCH_QUICK_MESSAGE", matchMessage);
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Does nothing when the session or its sender is null, because onCreate needs the sender as
     * chatUser. In page style, handleBackKey returns CHAT_SESSION_ID as the result.
     */
    public static void startChatForResult(Activity activity,
                                          MessageSession session,
                                          int unreadCount,
                                          int reqCode,
                                          boolean showUnreadForOtherSession,
                                          String inboxSessionType,
                                          SensorContext sensorContext) {
        if (session != null) {
            if (session.getSender() != null) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra(UserModel.Companion.getTAG(), session.getSender());
                intent.putExtra("TEMP_COUNT_DOWN_MILLIS_KEY", session.getTempCountdownMillis());
                intent.putExtra("SNAP_COUNT_DOWN_TIME_KEY", session.getSnapCountdownSeconds());
                intent.putExtra("UNREAD_COUNT_KEY", unreadCount);
                intent.putExtra("CHAT_SESSION_ID", session.getItemId());
                intent.putExtra("SHOW_UNREAD_COUNT_FOR_OTHER_SESSION", showUnreadForOtherSession);
                intent.putExtra(SensorContext.class.getSimpleName(), sensorContext);
                intent.putExtra("INBOX_SESSION_TYPE", inboxSessionType);
                activity.startActivityForResult(intent, reqCode);
                activity.overridePendingTransition(R.anim.activity_common_start_anim, R.anim.activity_common_hide_by_start_anim);
            }
        }
    }

    /**
     * Passes the whole greet model instead of a user. onCreate then takes the sender and session
     * id from it and skips the temp countdown and unread extras; the snap countdown starts at 0.
     */
    public static void startChatFromGreet(Activity activity,
                                          GreetMessageModel greetMessage,
                                          SensorContext sensorContext) {
        if (greetMessage != null) {
            if (greetMessage.getSender() != null) {
                Intent intent = new Intent(activity, ChatActivity.class);
                intent.putExtra(GreetMessageModel.Companion.getTAG(), greetMessage);
                intent.putExtra("SNAP_COUNT_DOWN_TIME_KEY", 0);
                intent.putExtra(SensorContext.class.getSimpleName(), sensorContext);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.activity_common_start_anim, R.anim.activity_common_hide_by_start_anim);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_list);

        // Card style needs API 23 for the transparent status bar and rounded corners. On older
        // versions the card still slides in, but with the page-style white background and status
        // bar.
        isCardStyle = getIntent().getBooleanExtra("START_ACTIVITY_IS_CARD_STYLE", false);
        if (isCardStyle && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            StatusBarUtilKt.setStatusBar(this, true, Color.TRANSPARENT);
            float cornerRadius = ContextExtensionKt.dp2px(context, 10);
            // Two of the four corners get a 10 dp radius and two stay square.
            cardStyleContainerLayout.setCornerRadius(cornerRadius, 0.0F, cornerRadius, 0.0F);
        } else {
            cardStyleChatLayout.setBackgroundColor(Color.WHITE);
            StatusBarUtilKt.setStatusBar(this, false, Color.TRANSPARENT);
        }

        SensorContext sensorContext = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        if (isCardStyle) {
            // The backdrop behind the card is black at 50% alpha; animateCardOut clears it when
            // the card leaves.
            chatParentLayout.setBackgroundColor(ColorUtilsKt.withAlpha(Color.BLACK, 0.5f));
            animateCardIn();

            // The logger module is PrivateMessage for the card and InboxMessage for the page. The
            // source comes from the sensor context when the caller passed one.
            if (sensorContext != null) {
                loggerInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.PrivateMessage, sensorContext.getModule().getSource(), null);
            } else {
                loggerInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.PrivateMessage, null, null);
            }
        } else {
            if (sensorContext != null) {
                loggerInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.InboxMessage, sensorContext.getModule().getSource(), null);
            } else {
                loggerInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.InboxMessage, null, null);
            }
        }

        contentListView.setFocusable(true);
        contentListView.requestFocus();
        // Only pull-to-refresh is enabled; load-more is off, which matches the empty onLoadMore.
        contentListView.setPullLoadEnable(false);
        contentListView.setPullRefreshEnable(true);
        contentListView.setXListViewListener(this);
        contentListView.setOnItemLongClickListener(this);
        contentListView.setOnScrollListener(this);
        // Both touch listeners go to onTouch, which switches the list's transcript mode and the
        // keyboard.
        contentListView.setOnTouchListener(this);
        editText.setOnTouchListener(this);

        // Registered here and unregistered in onDestroy; the receivers call back getNewSession and
        // getNewMessage.
        newSessionReceiver = new NewSessionBroadcastReceiver(this);
        newSessionReceiver.registerReceiver(this);
        newMessageReceiver = new NewMessageBroadcastReceiver(this);
        newMessageReceiver.registerReceiver(this);

        editText.addTextChangedListener(this);
        // Multi-line input capped at 3 visible lines. The listener returns true for every editor
        // action, so only IME_ACTION_SEND does anything, and it sends.
        editText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        editText.setSingleLine(false);
        editText.setMaxLines(3);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                checkBlockAndSend();
            }
            return true;
        });
        chatExpressionLayout.setItemClickListener(text -> {
            editText.getText().insert(editText.getSelectionStart(), text);// 光标所在位置插入文字
            return null;
        });
        // Must exist before the greet or load branch below, since both call into it.
        presenter = new ChatPresenter(this);

        greetMessage = (GreetMessageModel) getIntent().getSerializableExtra(GreetMessageModel.Companion.getTAG());
        // Greet entry takes the user and session id from the greet model. Otherwise the user comes
        // from the extra and messages load at once. On that path sessionId stays null in this
        // method and is passed to the sends as is.
        if (greetMessage != null) {
            chatUser = greetMessage.getSender();
            sessionId = greetMessage.getItemId();
            presenter.initByGreetMessage(greetMessage);
        } else {
            chatUser = (UserModel) getIntent().getSerializableExtra(UserModel.Companion.getTAG());

            presenter.loadMessages(chatUser, null, true);
            tempCountDownMillis = getIntent().getLongExtra("TEMP_COUNT_DOWN_MILLIS_KEY", 0);
            // Zero means the session is not temporary, so no timer or countdown bar is shown.
            if (tempCountDownMillis != 0) {
                startTempCountDown();
            }
            int unreadCountNum = getIntent().getIntExtra("UNREAD_COUNT_KEY", 0);
            // A count of 0 leaves the back label as is. Otherwise the label shows the count, or is
            // blanked when the caller asked not to show counts for other sessions.
            if (unreadCountNum != 0) {
                boolean showUnreadCount = getIntent().getBooleanExtra("SHOW_UNREAD_COUNT_FOR_OTHER_SESSION", true);
                if (showUnreadCount) {
                    backView.setText(getString(R.string.count, unreadCountNum));
                } else {
                    backView.setText("");
                }
            }
        }
        // chatUser is dereferenced from here on without null checks.
        currentUserId = chatUser.userId();

        snapCountDownTime = getIntent().getIntExtra("SNAP_COUNT_DOWN_TIME_KEY", 0);
        // Sets the hint and timer icon for the starting value; the timer picker then calls
        // updateSnapCountDown on each choice.
        updateSnapCountDown(snapCountDownTime);

        chatCountDownTimerView.setCurrentItem(snapCountDownTime);
        chatCountDownTimerView.setItemSelected(time -> {
            updateSnapCountDown(time);
            return null;
        });
        charForSomeoneView.setText(chatUser.getName());
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Marks this user as the current session in the application; onDestroy clears it again.
        AppApplication.getInstance().setCurrentSessionId(chatUser.userId());
        // For these two user ids the input bar is made INVISIBLE, so it keeps its space. The quick
        // expressions are removed and a feedback button is shown instead.
        if (chatUser.userId().equals("YUZzqAXuczM") || chatUser.userId().equals("Bax4dT3goO0")) {
            sendView.setVisibility(View.INVISIBLE);
            feedBackButton.setVisibility(View.VISIBLE);
            feedBackButton.getPaint().setFakeBoldText(true);
            chatExpressionLayout.setVisibility(View.GONE);
        }

        refreshHeader();
        // postId is null unless the chat was opened with a feed model. It picks the chat source
        // label and is logged with the inbox click.
        String postId = getFeedModel() != null ? getFeedModel().getPostId() : null;
        ChatLogAction.INSTANCE.logInboxItemClick(chatUser.userId(), postId, loggerInfo);


        String messageChatSource;

        messageChatSource = (postId == null ? "聊天" : "动态私信");

        // The inbox session type gives the match label. Every other case, including a missing
        // extra, gives the no-relation label. A feed model then overrides both with the post
        // author's relationship.
        String inboxSessionType = getIntent().getStringExtra("INBOX_SESSION_TYPE");
        if (inboxSessionType == null) {
            relationship = "无关系";
        } else if (inboxSessionType.equals(InboxSessionType.InboxSession.getType())) {// 从收件箱匹配session点进去
            relationship = "匹配";
        } else if (inboxSessionType.equals(InboxSessionType.UnmatchSession.getType())) {// 从收件箱非匹配session点进去
            relationship = "无关系";
        } else {
            relationship = "无关系";
        }
        if (getFeedModel() != null) {// 动态私信页面
            relationship = getFeedModel().getUser().getRelationship();
        }

        // Without a sensor context, the enter-chat event is logged with Unknown positions and the
        // Chat scene.
        StaggeredRecommendContext recommendContext = (StaggeredRecommendContext) getIntent().getSerializableExtra(StaggeredRecommendContext.class.getSimpleName());
        if (sensorContext != null) {
            SensorsChatLog.INSTANCE.enterChat(
                    chatUser.userId(),
                    messageChatSource,
                    relationship,
                    sensorContext.getSource().getValue(),
                    sensorContext.getOriginSource().getValue(),
                    postId,
                    recommendContext,
                    sensorContext.getScene());
        } else {
            SensorsChatLog.INSTANCE.enterChat(
                    chatUser.userId(),
                    messageChatSource,
                    relationship,
                    SensorPosition.Unknown.getValue(),
                    SensorPosition.Unknown.getValue(),
                    postId,
                    recommendContext,
                    SensorScene.Chat);
        }

        // Read here and again in refreshHeader; addMessages schedules its send once messages
        // arrive.
        quickMessage = getQuickMessage();

        // The listener is created here but only listens between onResume and onPause.
        startScreenShotListening();
    }

    /**
     * A screenshot counts as capturing a burn-after-reading message only when a scanned row holds
     * a snap from the other person; then sendScreenCapture is called. The scan covers the visible
     * rows from the first to the last one, skipping header and footer rows.
     */
    private void startScreenShotListening() {
        screenShotManager = ScreenShotListenerManager.Companion.newInstance(this);
        screenShotManager.setListener((path, fromUser) -> {
            int firstVisiblePosition = contentListView.getFirstVisiblePosition();
            int lastVisiblePosition = contentListView.getLastVisiblePosition();
            Log.d("ChatActivityT", "position" + firstVisiblePosition + "    " + lastVisiblePosition);
            boolean hasSnapMessage = false;
            // Only an incoming snap counts; the user's own snaps are ignored. Example: rows 3 to 7
            // are visible and row 5 holds an incoming snap, so the loop breaks at 5 and
            // sendScreenCapture runs once.
            for (int position = firstVisiblePosition; position <= lastVisiblePosition; position++) {
                Object item = contentListView.getItemAtPosition(position);
                if (!(item instanceof InboxMessage)) {
                    continue;
                }
                Log.d("ChatActivityT", "position" + position + ((InboxMessage) item).isSnap());
                if (((InboxMessage) item).isSnap() && !((InboxMessage) item).isMine()) {
                    hasSnapMessage = true;
                    break;
                }
            }
            if (hasSnapMessage) {
                SensorsScreenShotLog.INSTANCE.appScreenShot("阅后即焚", fromUser);
                Log.d("ChatActivityT", "阅后即焚");
                presenter.sendScreenCapture();
            } else {
                // Any other screenshot is only logged, as a message-detail capture.
                SensorsScreenShotLog.INSTANCE.appScreenShot(SensorPosition.MessageDetail, fromUser);
            }
        });
    }

    /**
     * The timer view's tag marks that the numbered clock icon is showing, so the icon is swapped
     * only when moving from 0 to a value or back. Example: 0 then 5 sets the icon and the tag; 5
     * then 10 only changes the text to 10. Going back to 0 restores the plain icon, the plain hint
     * and a null tag.
     */
    private void updateSnapCountDown(int snapCountDownTime) {
        this.snapCountDownTime = snapCountDownTime;
        if (snapCountDownTime == 0) {
            editText.setHint(R.string.common_message_placeholder);
            snapMessageTimerView.setText("");
            sendMessageImageView.setImageResource(R.drawable.clock_timer_count_down);
            snapMessageTimerView.setTag(null);
        } else {
            if (snapMessageTimerView.getTag() == null) {
                sendMessageImageView.setImageResource(R.drawable.clock_timer_count_down_with_number);
                snapMessageTimerView.setTag(new Object());
            }
            snapMessageTimerView.setText(String.valueOf(snapCountDownTime));
            snapMessageTimerView.getPaint().setFakeBoldText(true);
            editText.setHint(R.string.snap_message_placeholder);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        String sessionId = getIntent().getStringExtra("CHAT_SESSION_ID");
        // Re-fetched on every resume so onInboxSessionLoaded can refresh the header and feed tip.
        // Errors are ignored and leave the screen as it was. onPause disposes the request, so no
        // result is delivered while paused.
        inboxSessionDisposable = new NetworkStore().getContactService().getInboxSession(sessionId)
                .map(new ResultDataHandler<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onInboxSessionLoaded, ChatActivity::ignoreError);

        // screenShotManager is built in onCreate, which always runs before onResume.
        screenShotManager.startListen();
    }

    /**
     * Takes the sender of the first session in the list as the new chatUser, so later sends and
     * block checks use the fresh profile. An empty or null list keeps the old user, and the feed
     * tip is updated either way.
     */
    private void onInboxSessionLoaded(InboxSessionResult result) {
        if (result.getList() != null && !CollectionUtils.isEmpty(result.getList())) {
            chatUser = ((InboxSessionModel) result.getList().get(0)).getSender();
            refreshHeader();
        }
        updateFeedTip(result);
    }

    @Override
    protected void onPause() {
        super.onPause();
        screenShotManager.stopListen();
        // Nulling the handle lets the next onResume start a fresh request without a stale
        // reference.
        if (inboxSessionDisposable != null) {
            inboxSessionDisposable.dispose();
            inboxSessionDisposable = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InboxMessageReadEvent event) {
        // Ignored while the presenter is not yet built; otherwise the pushed message ids are
        // forwarded.
        if (presenter != null) {
            presenter.markReceiver(event.getMessageIds());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SnapMessageDestroyEvent event) {
        if (presenter != null) {
            // If the destroyed message is the snap currently open, its viewer is closed first; the
            // presenter gets the id either way.
            if (this.snapMessage != null && this.snapMessage.getItemId().equals(event.getMessageId())) {
                scrollListToEnd();
            }
            presenter.selectMessageById(event.getMessageId());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InboxMessageCancelEvent event) {
        if (presenter != null) {
            // A cancelled message is handled exactly like a destroyed snap.
            if (this.snapMessage != null && this.snapMessage.getItemId().equals(event.getMessageId())) {
                scrollListToEnd();
            }
            presenter.selectMessageById(event.getMessageId());
        }
    }

    @OnClick({R.id.back_view, R.id.open_send_photo_view,
            R.id.feed_back_Button, R.id.chatSendImage, R.id.chatAvatarTitleLayout, R.id.snap_message_container})
    @Override
    public void onClick(View v) {
        // Every click first stops the list from auto-scrolling to the bottom; touching the input
        // turns it back on in onTouch.
        contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        switch (v.getId()) {
            case R.id.back_view:
                BackLogAction.INSTANCE.logBack();
                handleBackKey();
                break;
            case R.id.open_send_photo_view:
                openPhotoPicker();
                break;
            case R.id.chatAvatarTitleLayout:
                showUserInfo(chatUser);
                break;
            case R.id.feed_back_Button:
                // Does nothing until the constants have been loaded into local settings.
                ConstantsResult constantsResult = (ConstantsResult) LocalStoreSettings.INSTANCE.getConstantsResult().getValue();
                if (constantsResult != null) {
                    UrlRouter.Companion.openUrl(this, constantsResult.getUrlModel().getUrlUserFeedBack(), new WebStyleViewModel());
                }
                break;
            case R.id.snap_message_container:
                toggleCountDownView();
                break;
            case R.id.chatSendImage:
                checkBlockAndSend();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the keyboard, then flips the snap timer picker between visible and gone. Dragging the
     * list or touching the input also hides the picker.
     */
    private void toggleCountDownView() {
        UiUtils.hideSoftInput(this);
        if (chatCountDownTimerView.getVisibility() == View.GONE) {
            chatCountDownTimerView.setVisibility(View.VISIBLE);
        } else {
            chatCountDownTimerView.setVisibility(View.GONE);
        }
    }

    /**
     * Sends the feed post as a card ahead of the user's first message. This happens only in card
     * style with a feed model, and only once.
     */
    private void sendFeedPostCard() {
        if (isCardStyle && feedTipPending && getFeedModel() != null) {
            presenter.sendPostReferer(getFeedModel());
            feedMessageTipLayout.setVisibility(View.GONE);
            feedTipPending = false;
        }
    }

    /**
     * Input that is empty after trimming is dropped and the field is left unchanged. Otherwise the
     * field is cleared, any pending feed card is sent first, and the trimmed text goes out through
     * sendSnapText when a countdown is set, else through sendTextMessage. Example: "  hi " with
     * snapCountDownTime 5 sends snap text "hi" with 5.
     */
    private void sendMessage() {
        String text = editText.getText() == null ? "" : editText.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            return;
        }
        editText.setText("");
        sendFeedPostCard();
        presenter.loadSession(chatUser.userId());
        Pair<String, Long> privateMessagePopup = getPrivateMessagePopup();
        SensorContext sensorContext = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        // Without a caller sensor context, a default MessageDetail context is built; resendMessage
        // and onSend build the same default.
        if (sensorContext == null) {
            sensorContext = new SensorContext(
                    SensorPosition.MessageDetail,
                    SensorPosition.Unknown,
                    SensorPosition.Message,
                    loggerInfo,
                    SensorScene.Chat);
        }
        if (snapCountDownTime > 0) {
            presenter.sendSnapText(text, null, snapCountDownTime, sessionId, privateMessagePopup.first, getChatSourceName(), sensorContext, privateMessagePopup.second, loggerInfo, relationship);
        } else {
            presenter.sendTextMessage(text, sessionId, privateMessagePopup.first, getChatSourceName(), sensorContext, privateMessagePopup.second, loggerInfo, relationship);
        }
        ChatLogAction.INSTANCE.logMessageInputClick(chatUser.userId(), privateMessagePopup.first, loggerInfo);
    }

    /**
     * Shared by the send button, the IME send action and the quick message. A blocked partner gets
     * a dialog and nothing is sent.
     */
    private void checkBlockAndSend() {
        if (chatUser.getBlock()) { // 在黑名单
            AlertDialogExtensionKt.createAndShow(AlertDialogExtension
                    .INSTANCE
                    .createBuilder(this)
                    .setMessage(R.string.you_blacklisted_the_other_person)
                    .setPositiveButton(R.string.confirm, null));
        } else {
            sendMessage();
        }
    }

    @Override
    public boolean isViewVisible() {
        return !isFinishing();
    }

    @Override
    public void setupEmpty() {
        contentListView.stopRefresh();
    }

    /**
     * Only ends the list's refresh, exactly like setupEmpty.
     */
    @Override
    public void hideKeyboard() {
        contentListView.stopRefresh();
    }

    /**
     * Writes a preview of the last loaded message into the cached session for the open user. Snap
     * text and images get a placeholder string, text and notice messages their own text, and other
     * types leave the preview unchanged. The snap-text test runs first, so a snap text always gets
     * the placeholder. Nothing happens when the session is not cached or the list is empty.
     */
    @Override
    public void showEmptyView() {
        if (currentUserId != null) {
            ContactService contactService = ContactService.newInstance(null);
            MessageSession sessionFromList = contactService.getSessionFromList(currentUserId);
            if (sessionFromList != null && adapter.getCount() > 0) {
                String lastMessage = null;
                InboxMessage inboxMessage = (InboxMessage) adapter.getItem(adapter.getCount() - 1);
                if (inboxMessage instanceof InboxMessageSnapText) {
                    lastMessage = context.getString(R.string.snap_message_placeholder);
                } else if (inboxMessage instanceof InboxMessageText) {
                    lastMessage = ((InboxMessageText) inboxMessage).getText();
                } else if (inboxMessage instanceof InboxMessageImage) {
                    lastMessage = context.getString(R.string.image_message);
                } else if (inboxMessage instanceof InboxMessageNotice) {
                    lastMessage = ((InboxMessageNotice) inboxMessage).getText();
                }

                if (lastMessage != null) {
                    sessionFromList.setLastMessage(lastMessage);
                }
            }
        }
    }

    @Override
    public void hideEmptyView() {
        // Only clears the input field.
        this.editText.setText("");
    }

    @Override
    public void showSnapCountDown() {
        addMessages(null);
        contentListView.setVisibility(View.VISIBLE);
    }

    @Override
    public void addMessages(List<InboxMessage> data) {
        // Fewer than 6 loaded messages shows the anti-fraud tips; null data skips that check.
        if (data != null && data.size() < 6) {
            showAntiFraudTips();
        }
        // The adapter is built once, from the first list passed. Later calls ignore their argument
        // and only notify the adapter.
        if (adapter == null) {
            // In card style, a first load of 21 or more messages adds a header that opens the full
            // chat. The header goes in here, before setAdapter, because this branch runs only
            // while no adapter exists.
            if (isCardStyle && data != null && data.size() >= 21) {
                ShowCompleteDialogLayout layout = new ShowCompleteDialogLayout((context));
                contentListView.addHeaderView(layout);
                layout.setOnClickListener(this::openChatWithClearTask);
            }
            adapter = new ChatAdapter(this, this, data, isCardStyle);
            contentListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }

        // An empty adapter hides the list; showSnapCountDown and the card animation make it
        // visible again.
        if (adapter.isEmpty()) {
            contentListView.setVisibility(View.GONE);
        }

        // While a quick message waits, each load posts applyQuickMessage 500 ms later, and
        // applyQuickMessage clears the message after its first send. A second queued run finds it
        // null, leaves an empty field, and sendMessage returns without sending.
        if (quickMessage != null) {
            contentListView.postDelayed(this::applyQuickMessage, 500);
        }
    }

    /**
     * Reopens this user's chat through the app's activity helper as a clear-task start, without
     * unread counts for other sessions, under the PrivateMessage logger module.
     */
    private void openChatWithClearTask(View view) {
        LoggerModuleInfo loggerModuleInfo = new LoggerModuleInfo(ActionLog.ActionLogModule.PrivateMessage, null, null);
        Bundle bundle = new Bundle();
        bundle.putSerializable(UserModel.class.getSimpleName(), chatUser);
        bundle.putBoolean("SHOW_UNREAD_COUNT_FOR_OTHER_SESSION", false);
        bundle.putSerializable(LoggerModuleInfo.class.getSimpleName(), loggerModuleInfo);

        AlohaLiveShow.applicationHelper.openAlohaActivity(this, OpenViewName.StartChatViewWithClearTask, bundle);
    }

    @Override
    public void setListViewSelection(int pos) {
        contentListView.setSelection(pos);
    }

    @Override
    public void clearInput() {
        // Selects the last row, counting header rows. Example: 1 header and 5 messages give 6, so
        // row 5 is selected; with no rows nothing happens.
        int pos = this.contentListView.getHeaderViewsCount() + adapter.getCount();
        if (pos > 0) {
            this.contentListView.setSelection(pos - 1);
        }
    }

    @Override
    public void showMoreMenu() {
        contentListView.smoothScrollToPosition(contentListView.getBottom());
    }

    @Override
    public void showLoadedImage(Bitmap bmp, String url) {
        // A loaded bitmap is shown only while the snap viewer is visible and the url argument
        // equals the open snap's item id; a late result for another snap is dropped.
        if (mSnapFragment != null && mSnapFragment.isVisible()) {
            if (bmp != null) {
                if (StringUtil.equalsAsText(url, this.snapMessage.getItemId())) {
                    mSnapFragment.showSnapImage(bmp);
                }
            }
        }
    }

    @Override
    public InboxMessage getSnapMessage() {
        return snapMessage;
    }

    @Override
    public void addMessage(InboxMessage message) {
        // Only marks the message read through the presenter.
        presenter.markRead(message);
    }

    @Override
    public void showUserInfo(UserModel userModel) {
        String feedId = null;
        FeedModel feedModel = getFeedModel();
        Boolean isUnAloha = null;
        if (feedModel != null) {
            feedId = feedModel.getPostId();
            isUnAloha = feedModel.isUnAlohaFeed();
        }

        ProfileLogAction.INSTANCE.logJump2Profile(loggerInfo, isUnAloha, chatUser.userId(), feedId, null);

        SensorContext sensorContext1 = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        SensorScene aScene = sensorContext1 != null ? sensorContext1.getScene() : null;
        ProfileSensorContext sensorContext = new ProfileSensorContext(
                ViewProfilePrefer.ChatToProfile.getValue(),
                null,
                userModel.getMe(),
                SensorPosition.MessageDetail,
                SensorPosition.Unknown,
                loggerInfo,
                aScene,
                null);
        ProfileActivity.Companion.starter(ChatActivity.this, userModel, sensorContext, false, null);
    }

    @Override
    public void removeMessage(InboxMessage message) {
        // Snap text is unpacked by the presenter straight away. Every other message goes to
        // openSnapMessage, which opens the viewer only for snap images.
        if (message instanceof InboxMessageSnapText) {
            onSnapTextOpened((InboxMessageSnapText) message);
        } else {
            openSnapMessage(message);
        }

    }

    public void onSnapTextOpened(InboxMessageSnapText message) {
        // Stored so later callbacks and the destroy and cancel events can match this message.
        this.snapMessage = message;
        presenter.unpackText(message);
    }

    @Override
    public void dismissMoreMenu() {
        // Requires snapMessage, when set, to be a snap image, because the cast fails for any other
        // type.
        if (snapMessage != null) {
            presenter.unpackImage((InboxMessageSnapImage) this.snapMessage);
        }
    }

    @Override
    public void refreshMessages() {
        // Same rule as dismissMoreMenu: snapMessage must be a snap image here.
        if (snapMessage != null) {
            presenter.downloadSnapImage((InboxMessageSnapImage) this.snapMessage);
        }
    }

    @Override
    public void showTip(String url) {
        // Matches the url against the open snap's large-image snap url, so callbacks for other
        // downloads are ignored; on a match the visible viewer shows its countdown.
        if (this.snapMessage instanceof InboxMessageSnapImage) {
            String snapUrl = ((InboxMessageSnapImage) this.snapMessage).getImageLarge().getSnapUrl();
            if (this.mSnapFragment != null && this.mSnapFragment.isVisible() && StringUtil.equalsAsText(url, snapUrl)) {
                this.mSnapFragment.showCountdown();
            }
        }
    }

    @Override
    public void updateMessageStatus(int stats, String url) {
        // Progress follows the same url match and only reaches a visible viewer.
        if (this.snapMessage instanceof InboxMessageSnapImage) {
            String snapUrl = ((InboxMessageSnapImage) this.snapMessage).getImageLarge().getSnapUrl();
            if (this.mSnapFragment != null && this.mSnapFragment.isVisible() && StringUtil.equalsAsText(url, snapUrl)) {
                this.mSnapFragment.showProgress(stats);
            }
        }
    }

    @Override
    public void getNewSession(Intent intent) {
        // Called by the new-session receiver; it passes the notification's message id to the
        // presenter.
        presenter.onNewMessage(intent.getStringExtra("notification.messageId"));
    }

    @Override
    public void getNewMessage(Intent intent) {
        // A missing count reads as 0, which leaves the back label alone.
        int count = intent.getIntExtra("NEW_MESSAGE_COUNT", 0);
        showUnreadCount(count);
    }

    /**
     * Greet chats start without a temp countdown extra. Here, a temporary cached session for the
     * partner starts the countdown; startTempCountDown ignores the call when a timer already
     * exists.
     */
    private void showUnreadCount(int count) {
        if (count != 0) {
            boolean showUnreadCount = getIntent().getBooleanExtra("SHOW_UNREAD_COUNT_FOR_OTHER_SESSION", true);
            if (showUnreadCount) {
                backView.setText(getString(R.string.count, count));
            } else {
                backView.setText("");
            }
        }
        if (greetMessage != null) {
            ContactService contactService = ContactService.newInstance(null);
            MessageSession sessionFromList = contactService.getSessionFromList(chatUser.userId());
            if (sessionFromList != null && sessionFromList.isTemp()) {
                tempCountDownMillis = sessionFromList.getTempCountdownMillis();
                startTempCountDown();
            }
        }
    }

    @Override
    public void onBackRequested() {
        // Card style runs the back path, which closes an overlay or slides the card out. Page
        // style reloads messages instead, passing false where onCreate passed true.
        if (isCardStyle) {
            handleBackKey();
        } else {
            presenter.loadMessages(chatUser, null, false);
        }
    }

    @Override
    public void updateMessageState(final InboxMessage message, boolean cancel) {
        if (cancel && BooleanUtils.isTrue(message.isMine())) {
            return;
        }
        List<String> menuItems = new ArrayList<>();
        if (message instanceof InboxMessageText) {
            if (message.isSnap() && !message.isMine()) {
                return;
            }
            menuItems.add(getString(R.string.copy));
        }
        if (message.isMine()) {
            if (isRecallable(message) || message.isSnap()) {
                if (message.isSnap()) {
                    menuItems.add(getString(R.string.destroy));
                } else {
                    menuItems.add(getString(R.string.revocation));
                }
            }
        }
        // 阅后即焚消息, 只能销毁
        if (!message.isSnap()) {
            menuItems.add(getString(R.string.delete));
        }
        if (!message.isSnap() && BooleanUtils.isFalse(message.isMine())) {
            menuItems.add(getString(R.string.report));
        }
        if (CollectionUtils.isEmpty(menuItems)) {
            return;
        }
        String[] menuStr = new String[menuItems.size()];
        menuItems.toArray(menuStr);

        AlertDialogExtension
                .INSTANCE
                .createBuilder(this)
                .setItems(menuStr, (dialog, which) -> {
                    // The picked label is matched back against the same strings, so the copy,
                    // recall, destroy, delete and report labels must stay distinct.
                    String item = menuItems.get(which);
                    if (getString(R.string.copy).equals(item)) {
                        copyMessage(message);
                    } else if (getString(R.string.revocation).equals(item) || getString(R.string.destroy).equals(item)) {
                        recallOrDestroy(message);
                    } else if (getString(R.string.delete).equals(item)) {
                        presenter.deleteMessage(message, this.chatUser.userId());
                    } else if (getString(R.string.report).equals(item)) {
                        ReportHelper reportHelper = ReportHelper.INSTANCE;
                        // Opens the report page built from the message's report data.
                        UrlRouter.Companion.openUrl(ChatActivity.this, reportHelper.getReportUrl(message.getReportData()), null);
                    }
                }).show();
    }

    private boolean isRecallable(final InboxMessage message) {
        // True while the message is younger than 120,000 ms. Example: created 90 s ago gives
        // 90,000 < 120,000, so it can be recalled; at exactly 120 s it cannot.
        if (System.currentTimeMillis() - message.getCreateTimeMillis() < 120_000) {
            return true;
        }
        return false;
    }

    private void copyMessage(final InboxMessage message) {
        // Non-text messages are ignored; the menu offers copy only for text.
        if (message instanceof InboxMessageText) {
            ClipData clipData = ClipData.newPlainText("copy", ((InboxMessageText) message).getText());
            clipboardManager.setPrimaryClip(clipData);
        }
    }

    private void recallOrDestroy(final InboxMessage message) {
        // Recall and destroy both go through cancelMessage, and only for own messages.
        if (message.isMine()) {
            presenter.cancelMessage(message);
        }
    }

    private void openSnapMessage(InboxMessage message) {
        UiUtils.hideSoftInput(this);
        // The viewer is created lazily even for non-image messages. Only a snap whose type string
        // is inboxMessageSnapImage is stored and shown, on the back stack so back closes it.
        if (mSnapFragment == null) {
            mSnapFragment = new UnpackMessageFragment();
        }
        if (message.isSnap() && "inboxMessageSnapImage".equals(message.getMessageType())) {
            snapMessage = message;
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mSnapFragment).addToBackStack(null).commit();
        }
    }

    @Override
    public void scrollListToEnd() {
        // Closes the snap viewer only while it is resumed; otherwise the call does nothing.
        if (this.mSnapFragment != null && this.mSnapFragment.isResumed()) {
            getSupportFragmentManager().beginTransaction().remove(mSnapFragment).commit();
        }
    }

    @Override
    public void setImageMessageBitmap(InboxMessageImage image, Bitmap bitmap) {
        UiUtils.hideSoftInput(this);
        loadedBitmap = bitmap;
        if (checkImageFragment == null) {
            checkImageFragment = new CheckImageFragment();
        } else if (checkImageFragment.isVisible()) {
            return;
        }
        checkImageFragment.setInboxMessageImage(image);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.alpha_in, 0, 0, R.anim.alpha_out);
        // The tag lookup prevents a second add of the same fragment; an existing one is shown
        // again instead.
        if (fm.findFragmentByTag(CheckImageFragment.TAG) == null && !checkImageFragment.isAdded()) {
            ft.add(R.id.fragment_container, checkImageFragment, CheckImageFragment.TAG);
        } else {
            ft.show(checkImageFragment);
        }
        ft.addToBackStack(CheckImageFragment.TAG);
        // Allows the commit even after state is saved, at the price of the transaction not being
        // restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void finishChat() {
        this.loadedBitmap = null;
        // Pops the viewer's back stack entry by tag, inclusive; the bitmap reference is dropped
        // first either way.
        if (checkImageFragment != null && checkImageFragment.isAdded()) {
            getSupportFragmentManager().popBackStack(CheckImageFragment.TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    private void openPhotoPicker() {
        UiUtils.hideSoftInput(this);

        // Opens the picker in take-photo mode inside fragment_container. Its callbacks ask for the
        // camera, close the picker, or pass the picked item to processPickedImage.
        MediaPickerFragmentModel model = new MediaPickerFragmentModel(
                R.id.fragment_container,
                MediaActionType.TakePhoto,
                false,
                true,
                false,
                null,
                CameraStartPosition.Chat,
                SensorPosition.Message.getValue(),
                false
        );

        mediaPickerFragment = MediaPickerFragment.Companion.newInstance(this, new MediaPickerListenerAdapter() {
            @Override
            public void requestPermissions(@Nullable MediaPickerFragmentModel fragmentModel) {
                requestCameraPermission();
            }

            @Override
            public void closePhotoSelector() {
                closePhotoPicker();
            }

            @Override
            public void pickerResult(@NotNull MediaPickerResult result) {
                processPickedImage(result.getItem().getData(), result);
            }
        }, model, R.anim.inputmethod_type_dialog, R.anim.inputmethod_type_dialog_close);

    }

    private void requestCameraPermission() {
        // CAMERA is both requested and required. Once it is granted, the camera screen opens with
        // REQUEST_CODE_TAKE_PHOTO, whose result returns in onActivityResult. A denial does
        // nothing.
        String[] permission = new String[]{"android.permission.CAMERA"};
        permissionsUtils.requestPermissions(this, permission, permission, new PermissionsRequestListener() {
            @Override
            public void cancelGrantCallBack() {

            }

            @Override
            public void mustPermissionsGranted() {
                CameraActivity.Companion.starter(
                        ChatActivity.this,
                        REQUEST_CODE_TAKE_PHOTO,
                        new CameraStarterModel(
                                MediaActionType.TakePhoto,
                                null,
                                CameraStartPosition.Chat)
                );
            }
        }, true);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets permissionsUtils call the listener passed in
        // requestCameraPermission.
        permissionsUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void closePhotoPicker() {
        // Removes the picker only while it is added; otherwise the call is a no-op.
        if (mediaPickerFragment != null && mediaPickerFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.inputmethod_type_dialog, R.anim.inputmethod_type_dialog_close)
                    .remove(mediaPickerFragment).commitAllowingStateLoss();
        }

    }

    private void showPreviewFragment(MediaPickerResult result, String path) {
        // Logs the choice and opens the preview over the picker; the preview reports back through
        // onSend or onBack.
        SensorsMediaPickerLog.INSTANCE.choosePhoto(result.getPosition(), result.getItem().getMimeType(), SensorPosition.Message.getValue(), 1, null);
        mPreviewFragment = PreviewImageFragment.newInstance(path);
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.left_in, 0, 0, R.anim.right_out)
                .add(R.id.fragment_container, mPreviewFragment)
                .commit();
    }

    @Override
    public void onBack() {
        // Removes the preview only while it is added.
        if (mPreviewFragment != null && mPreviewFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.left_in, R.anim.right_out)
                    .remove(mPreviewFragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void resendMessage(InboxMessage message) {
        // Resends with the same session id, feed id, popup time and default sensor context rules
        // as a fresh send.
        Pair<String, Long> privateMessagePopup = getPrivateMessagePopup();
        SensorContext sensorContext = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        if (sensorContext == null) {
            sensorContext = new SensorContext(
                    SensorPosition.MessageDetail,
                    SensorPosition.Unknown,
                    SensorPosition.Message,
                    loggerInfo,
                    SensorScene.Chat);
        }

        presenter.resendMessage(message, sessionId, privateMessagePopup.first, getChatSourceName(), sensorContext, privateMessagePopup.second, loggerInfo, relationship);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static user id and the app session id so nothing treats this chat as open. It
        // then stops the receivers, the presenter, both animators and the temp timer, so none of
        // their callbacks runs after destroy.
        currentUserId = null;
        newSessionReceiver.unRegisterReceiver(this);
        newMessageReceiver.unRegisterReceiver(this);
        presenter.unregister();
        AppApplication.getInstance().setCurrentSessionId(null);

        if (cardInAnimator != null) {
            cardInAnimator.cancel();
            cardInAnimator = null;
        }

        if (cardOutAnimator != null) {
            cardOutAnimator.cancel();
            cardOutAnimator = null;
        }

        if (tempSessionTimer != null) {
            tempSessionTimer.cancel();
            tempSessionTimer = null;
        }
    }

    @Override
    public boolean handleBackKey() {
        UiUtils.hideSoftInput(this);
        if (this.mSnapFragment != null && this.mSnapFragment.isVisible()) {
            scrollListToEnd();
        } else if (this.mPreviewFragment != null && this.mPreviewFragment.isVisible()) {
            BackLogAction.INSTANCE.logBack();
            StatusBarUtilKt.setStatusBar(this, false, Color.TRANSPARENT);
            onBack();
        } else if (this.mediaPickerFragment != null && this.mediaPickerFragment.isVisible()) {
            BackLogAction.INSTANCE.logBack();
            closePhotoPicker();
        } else if (this.checkImageFragment != null && this.checkImageFragment.isVisible()) {
            finishChat();
        } else {
            if (isCardStyle) {
                animateCardOut();
                StatusBarUtilKt.setStatusBar(this, false, Color.TRANSPARENT);
                return true;
            }
            String sessionId = getIntent().getStringExtra("CHAT_SESSION_ID");
            Intent i = new Intent();
            i.putExtra("CHAT_SESSION_ID", sessionId);
            setResult(Activity.RESULT_OK, i);
            return super.handleBackKey();
        }
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty input shows the photo button and removes the right margin. Any text shows the send
        // button and sets a 10 dp right margin on the input layout.
        int margin = 0;
        if (TextUtils.isEmpty(s)) {
            chatSendImage.setVisibility(View.GONE);
            openPhotoSelectorView.setVisibility(View.VISIBLE);
        } else {
            chatSendImage.setVisibility(View.VISIBLE);
            openPhotoSelectorView.setVisibility(View.GONE);
            margin = UiUtils.dp2px(context, 10.0F);
        }
        ((LinearLayout.LayoutParams) chatInputEditLayout.getLayoutParams()).rightMargin = margin;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private void startTempCountDown() {
        // Starts at most one timer, ticking every second. Each tick shows tempCountDownMillis and
        // then lowers it by 1000, so the field holds the remaining time for later reads. Example:
        // 125,000 ms shows 00:02 and the next tick starts from 124,000. Under 60 s the plural
        // seconds text is shown; at the end the title changes and the countdown hides.
        if (tempSessionTimer == null) {
            tempSessionTimerCountDownLayout.setVisibility(View.VISIBLE);
            tempSessionTimer = new CountDownTimer(tempCountDownMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tempSessionTimerCountDownView.setText(formatCountDown(tempCountDownMillis));
                    tempCountDownMillis -= 1000;
                }

                @Override
                public void onFinish() {
                    tempCountDownMillis = 0;
                    tempSessionTimerTitleView.setText(R.string.have_finished);
                    tempSessionTimerCountDownView.setVisibility(View.GONE);
                }
            }.start();
        }
    }

    @Override
    public void onSend(int snapTimer, String path) {
        sendFeedPostCard();
        Pair<String, Long> privateMessagePopup = getPrivateMessagePopup();
        presenter.loadSession(chatUser.userId());
        SensorContext sensorContext = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        if (sensorContext == null) {
            sensorContext = new SensorContext(
                    SensorPosition.MessageDetail,
                    SensorPosition.Unknown,
                    SensorPosition.Message,
                    loggerInfo,
                    SensorScene.Chat);
        }
        presenter.sendImage(path, snapTimer, sessionId, privateMessagePopup.first, getChatSourceName(), sensorContext, privateMessagePopup.second, loggerInfo, relationship);
        ChatLogAction.INSTANCE.logMessageImageClick(chatUser.userId(), privateMessagePopup.first, loggerInfo);
        closePhotoPicker();
        onBack();
    }

    @Override
    public void onTimerChanged(int seconds) {
        updateSnapCountDown(seconds);
        chatCountDownTimerView.setCurrentItem(seconds);
    }

    @Override
    public int getSnapTime() {
        return snapCountDownTime;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Posts the chosen countdown and an unread clear for this user every time the screen
        // stops, not only on exit.
        EventBus.getDefault().post(new SnapCountDownTimeSaveEvent(snapCountDownTime, chatUser.userId()));
        EventBus.getDefault().post(new ClearSessionUnreadEvent(chatUser.userId()));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (v.getId()) {
            case R.id.content_list:
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                    UiUtils.hideSoftInput(this);
                    chatCountDownTimerView.setVisibility(View.GONE);
                }
                break;
            case R.id.message_edit_view:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                    chatCountDownTimerView.setVisibility(View.GONE);
                    ContextExtensionKt.showSoftInput(context, editText);
                }
                break;
        }
        return false;
    }

    @Override
    public Bitmap getLoadedBitmap() {
        return loadedBitmap;
    }

    @Override
    public void showImageUrl(String url) {
        UrlRouter.Companion.openUrl(ChatActivity.this, url, new WebStyleViewModel());
    }

    @Override
    public void updateMessageProgress(final InboxMessage message, int removePosition) {
        // Converts the adapter position to an index among the visible child rows. Example:
        // position 10, first visible 8 and 1 header give child 3. An off-screen row is removed at
        // once, without animation.
        int offset = removePosition - contentListView.getFirstVisiblePosition() + contentListView.getHeaderViewsCount();
        final View itemView = contentListView.getChildAt(offset);

        // itemView is not visible
        if (itemView == null) {
            presenter.removeMessage(message);
            return;
        }

        // A single value makes the animator run from 0 to 1 over 200 ms, so percent falls from 1
        // to 0 while the row fades and shrinks.
        ValueAnimator animation = ValueAnimator.ofFloat(1f).setDuration(200);
        animation.start();

        final int originalHeight = itemView.getMeasuredHeight();
        animation.addUpdateListener(animation1 -> {
            float percent = 1 - (float) animation1.getAnimatedValue();
            itemView.setAlpha(percent);
            itemView.getLayoutParams().height = (int) (originalHeight * percent);
            itemView.invalidate();
            itemView.requestLayout();
            // On the last frame the message is removed, and the row's height and alpha are
            // restored because the list reuses row views for other messages.
            if (percent == 0) {
                presenter.removeMessage(message);
                itemView.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
                itemView.setAlpha(1);
            }
        });
    }

    @Override
    public void onMessagePosted(MessagePostModel messagePostModel) {
        SensorContext sensorContext = (SensorContext) getIntent().getSerializableExtra(SensorContext.class.getSimpleName());
        new NetworkStore().getFeedService().feedDetail(messagePostModel.getId())
                .map(new ResultDataHandler<>())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> openFeedDetail(sensorContext, list), ChatActivity::handleFeedError);
    }

    private void openFeedDetail(SensorContext sensorContext, ListResult listResult) {
        // Only the first post in the result is opened; an empty or null list does nothing.
        if (listResult.getList() != null && CollectionUtils.isNotEmpty(listResult.getList())) {
            SensorScene sensorScene = sensorContext != null ? sensorContext.getScene() : null;
            LoggerModuleInfo loggerModuleInfo = new LoggerModuleInfo(
                    ActionLog.ActionLogModule.FeedDetail,
                    ActionLog.ActionLogModule.InboxMessage,
                    null);
            FeedSensorContext sensorContext2 = new FeedSensorContext(
                    SensorPosition.FeedDetail,
                    SensorPosition.MessageDetail,
                    SensorPosition.Unknown,
                    loggerModuleInfo,
                    sensorScene);
            FeedDetailActivity.Companion.starter(this, (FeedModel) listResult.getList().get(0), false, sensorContext2, false, false, null);
        }
    }

    private static void handleFeedError(Throwable err) {
        ResultErrorHandler.INSTANCE.handle(err, null, null, null);
    }

    /**
     * Below 60,000 ms the plural seconds string is used; from there up the text is hours and
     * minutes, with seconds dropped. Example: 3,725,000 ms is 3725 s, giving hour 1 and minute 2,
     * so 01:02; 45,000 ms gives 45 in the plural string. Hours do not wrap, so 90,000,000 ms shows
     * 25:00.
     */
    public String formatCountDown(long cancelUnpackTime) {
        String text;
        int countdown = (int) (cancelUnpackTime / 1000);
        if (cancelUnpackTime < 60000L) {
            text = context.getResources().getQuantityString(R.plurals.second_for_temp_session, countdown, countdown);
        } else {
            int hour = (int) (countdown / 3600);
            int minute = (int) (countdown / 60 % 60);
            text = String.format(Locale.CHINA, "%02d:%02d", hour, minute);
        }
        return text;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SendMessageErrorEvent event) {
        UiUtils.hideSoftInput(this);
        if (event.errorCode == 200666) {
            editText.post(this::showLimitedAccount);
        } else if (event.errorCode == 200706) {
            editText.post(() -> handleSendError(event));
        }
    }

    private void showLimitedAccount() {
        LimitedAccountLayout.Companion.display(this);
    }

    /**
     * The confirm button only closes the dialog.
     */
    private static void onErrorDialogConfirm(DialogInterface ignored1, int ignored2) {
    }

    private void handleSendError(SendMessageErrorEvent event) {
        showErrorDialog(event.errorMessage);
    }

    private void showErrorDialog(String errorMessage) {
        AlertDialogExtensionKt.createAndShow(AlertDialogExtension
                .INSTANCE
                .createBuilder(this)
                .setMessage(errorMessage)
                .setPositiveButton(R.string.confirm, ChatActivity::onErrorDialogConfirm));
    }

    /**
     * Drops errors from the inbox-session reload in onResume.
     */
    private static void ignoreError(Throwable ignored) {

    }

    /**
     * Slides the card from the screen bottom to the top over 350 ms, with the list hidden while it
     * moves. After the end, a post shows the list, hides the pull header, turns on always-scroll,
     * closes the timer picker and opens the keyboard. If messages loaded during the slide,
     * showSnapCountDown refreshes them.
     */
    private void animateCardIn() {
        cardInAnimator = ObjectAnimator.ofFloat(cardStyleChatLayout, View.Y, UiUtils.getScreenHeight(this), 0F);
        cardInAnimator.setDuration(350);
        cardInAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                contentListView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                contentListView.post(this::showListAfterAnimation);
            }

            private void showListAfterAnimation() {
                contentListView.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    showSnapCountDown();
                }
                contentListView.setPullRefreshVisibility(View.INVISIBLE);
                contentListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                chatCountDownTimerView.setVisibility(View.GONE);
                ContextExtensionKt.showSoftInput(context, editText);
            }
        });
        cardInAnimator.start();
    }

    /**
     * Reverses the slide over 350 ms. The dimmed backdrop is cleared at the start, and the
     * activity finishes with no transition once the card is off screen.
     */
    private void animateCardOut() {
        cardOutAnimator = ObjectAnimator.ofFloat(cardStyleChatLayout, View.Y, 0F, UiUtils.getScreenHeight(this));
        cardOutAnimator.setDuration(350);
        cardOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                chatParentLayout.setBackgroundColor(Color.TRANSPARENT);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finishWithAnimation(0, 0);
            }
        });
        cardOutAnimator.start();
    }

    /**
     * Gives the same source label that onCreate logs when entering the chat.
     */
    private String getChatSourceName() {
        FeedModel feedModel = getFeedModel();
        return feedModel != null && feedModel.getPostId() != null ? "动态私信" : "聊天";
    }

    /**
     * Returns the feed post id, null without a feed, and the popup time from the intent, 0 when
     * absent; every send passes both.
     */
    private Pair<String, Long> getPrivateMessagePopup() {
        FeedModel model = getFeedModel();
        String feedId = model != null ? model.getPostId() : null;
        Long popupMillis = getIntent().getLongExtra("PRIVATE_MESSAGE_POPUP_MILLIS", 0);
        return new Pair<>(feedId, popupMillis);
    }

    /**
     * Read from the intent on each call; null unless started with a feed model.
     */
    private FeedModel getFeedModel() {
        return (FeedModel) getIntent().getSerializableExtra(FeedModel.Companion.getTAG());
    }

    private void updateFeedTip(InboxSessionResult result) {
        // The tip is visible only in card style with a feed model before the card is sent. A null
        // privilege flag then hides it again, and true or false picks the tip text.
        if (!isCardStyle || getFeedModel() == null || !feedTipPending) {
            feedMessageTipLayout.setVisibility(View.GONE);
        } else {
            feedMessageTipLayout.setVisibility(View.VISIBLE);
            feedAHImageView.appLoad(getFeedModel().getImageListFirst(), null);
            if (result.getHasPrivilege() == null) {
                feedMessageTipLayout.setVisibility(View.GONE);
            } else if (result.getHasPrivilege()) {
                privateMessageTipTextView.setText(R.string.message_visible_only_both_parties);
                privateMessageTipTextView.setVisibility(View.VISIBLE);
            } else {
                privateMessageTipTextView.setText(R.string.private_message_count_limit);
                privateMessageTipTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void refreshHeader() {
        // Card style with a feed model or a quick message gets a close icon; every other case gets
        // a back arrow. The label is hidden when null, and the blocked notice follows the user's
        // block flag.
        chatUserLabel.setTextColor(ColorUtilsKt.withAlpha(0xFF404040, 0.3f));
        chatUserAvatarView.appLoad(chatUser.getAvatarImage(), R.mipmap.default_avatar);
        FeedModel feedModel = getFeedModel();
        String quickMessage = getQuickMessage();
        if (!isCardStyle || (feedModel == null && quickMessage == null)) {
            backView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.goback_black, 0, 0, 0);
        } else {
            backView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.close_black, 0, 0, 0);
        }

        if (chatUser.getLabel() == null) {
            chatUserLabel.setVisibility(View.GONE);
        } else {
            chatUserLabel.setText(chatUser.getLabel());
            chatUserLabel.setVisibility(View.VISIBLE);
        }

        if (chatUser.getBlock()) { // 在黑名单
            addToBlackListTextView.setVisibility(View.VISIBLE);
        } else {
            addToBlackListTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A camera result code of 1 carries the photo path. The path is wrapped in a minimal Item
        // and result so the same resize and preview path as a picked image runs.
        if (requestCode == REQUEST_CODE_TAKE_PHOTO && resultCode == 1) {
            String photoPath = data.getStringExtra("MEDIA_PATH");
            Item item = new Item(0L, null, 0L, 0L, photoPath);

            MediaPickerResult mediaPickerResult = new MediaPickerResult(item, true, null, null);
            processPickedImage(mediaPickerResult.getItem().getData(), mediaPickerResult);
        }
    }

    private void processPickedImage(final String path, final MediaPickerResult result) {
        // Shows the waiting layout while the single path is resized, then hides it. On success the
        // first resized path opens the preview; on failure nothing else happens.
        showAlertLayout();

        List<String> list = new ArrayList<>();
        list.add(path);

        ImageResizeUtils.INSTANCE.imageResize(
                list,
                outList -> onImageResized(result, outList),
                this::onImageResizeFailed,
                null
        );
    }

    /**
     * Returns null as Unit to fit the Kotlin callback type.
     */
    private Unit onImageResized(MediaPickerResult result, List<String> outList) {
        hideAlertLayout();
        showPreviewFragment(result, outList.get(0));
        return null;
    }

    private Unit onImageResizeFailed() {
        hideAlertLayout();
        return null;
    }

    @Override
    public void onMatchPageSwitch() {
        // Logs a hot app start with the message detail as position.
        SensorsAppLifeCycleLog.INSTANCE.openApp(this, SensorsAppLifeCycleLog.OpenAppType.HotStart, SensorPosition.MessageDetail, SensorsAppLifeCycleLog.OpenAppSource.DirectStart, null);
    }

    @Override
    public void reportQuitAppSensorsLog() {
        SensorsAppLifeCycleLog.INSTANCE.quitApp(this, SensorPosition.MessageDetail);
    }

    private void showAntiFraudTips() {
        // Shown once: an already visible layout is left as is, and nothing appears until constants
        // with tips have been loaded.
        if (antiFraudTipsLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        ConstantsResult constantsResult = (ConstantsResult) LocalStoreSettings.INSTANCE.getConstantsResult().getValue();
        if (constantsResult != null && constantsResult.getAntifraudTips() != null) {
            antiFraudTipsLayout.setVisibility(View.VISIBLE);
            antiFraudTipsLayout.configAntiFraudText(constantsResult.getAntifraudTips());
        }
    }

    private String getQuickMessage() {
        return getIntent().getStringExtra("MATCH_QUICK_MESSAGE");
    }

    private void applyQuickMessage() {
        // Runs only once an adapter exists; the text goes through the same block check as a typed
        // message.
        if (adapter != null) {
            editText.setText(quickMessage);
            checkBlockAndSend();
            quickMessage = null;
        }
    }

    /**
     * Empty, because load-more is disabled in onCreate.
     */
    @Override
    public void onLoadMore() {
    }
}
