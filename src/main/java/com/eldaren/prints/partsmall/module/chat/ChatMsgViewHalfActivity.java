/*
 * Shows one chat session, one-to-one or group, and lets the user read and send messages in it.
 * handleIntent reads the session from the intent extras, onResume loads stored messages from the
 * local database or pulls them from the server, and pull-to-refresh asks for older history, whose
 * reply arrives in onStatus under command 4097. Outgoing text, voice, image and video messages are
 * built by buildAndSend and handed to a send service, while new messages and read counts arrive as
 * EventBus MessageCounter events. Nearly every method shares the messages list: it backs the
 * adapter, adapter callbacks index into it by position, MessageHandler's UPDATE_HISTORY_MESSAGE
 * replaces it, and onStatus, REFRESH_NEW_MESSAGE and the read-count handlers edit it in place.
 * initViews must run before handleIntent, which needs chatList and the layout, and onResume does
 * nothing until handleIntent has set recvInfo.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jude.swipbackhelper.SwipeBackHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.dialogplus.DialogPlus;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.AtMsgModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.MessageOperationModel;
import com.eldaren.prints.partsmall.entity.chat.MsgNotifyModel;
import com.eldaren.prints.partsmall.entity.chat.RecvInfoModel;
import com.eldaren.prints.partsmall.entity.chat.UnreadModel;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.handler.SimpleChatHandler;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.helper.NotificationHelper;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.http.StatusCallback;
import com.eldaren.prints.partsmall.media.audio.AudioPlayer;
import com.eldaren.prints.partsmall.module.chat.adapter.MessageAdapter;
import com.eldaren.prints.partsmall.module.chat.adapter.OperationAdapter;
import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;
import com.eldaren.prints.partsmall.module.common.ImageParamObject;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.handler.MessageReceiver;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.DialogUtil;
import com.eldaren.prints.partsmall.utils.ImagePicker;
import com.eldaren.prints.partsmall.utils.JsonUtil;
import com.eldaren.prints.partsmall.utils.KeyboardUtils;
import com.eldaren.prints.partsmall.utils.ListUtil;
import com.eldaren.prints.partsmall.utils.PrecisionUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.widget.AudioRecorderButton;
import com.eldaren.prints.partsmall.widget.XListView;
import com.eldaren.prints.partsmall.widget.chat.ChatMessageView;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;
import com.eldaren.prints.partsmall.widget.dialog.ShareDialogFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * The activity is its own listener for text edits, clicks, root layout changes, the add toggle,
 * HTTP results, status callbacks, adapter events and pull-to-refresh. Most public methods below
 * are therefore entry points that those widgets and helpers call, not steps this class calls
 * itself.
 */
public class ChatMsgViewHalfActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnLayoutChangeListener, CompoundButton.OnCheckedChangeListener, ResultCallback, StatusCallback, MessageListener, ItemClickListener, XListView.XListViewListener, ChatMessageView.MessageActionListener {
    /**
     * The action menu for a long-pressed message. onMenuSelected and onMenuDismiss both dismiss
     * it, each inside a try block so a dialog that is already gone only logs.
     */
    private DialogPlus optionDialog;
    /**
     * Deep copy of the message whose action menu is open, set in showMessageMenu and set back to
     * null when the menu is dismissed.
     */
    private MessageModel pendingMessage;
    private MessageHandler handler;
    private LinearLayout addLayout;
    private CheckBox addCheckBox;
    private LinearLayout chatMsgContainer;
    /**
     * Layout height of the header_1 view, read once in initViews and added to the content height
     * when showAddPanel sizes the add panel.
     */
    private int headerHeight;
    private LinearLayout addImageLayout;
    /**
     * Exists only between onResume and onPause: onResume creates it when it is null, and onPause
     * and onDestroy release it and set it back to null.
     */
    public SimpleChatHandler chatHandler;
    private LinearLayout rootLayout;
    private XListView chatList;
    private MessageAdapter msgAdapter;

    private EditText sendEditText;
    private Button sendButton;
    private AudioRecorderButton voiceSendButton;
    private ImageButton leftIconButton;
    private TextView atYouTextView;
    private InputMethodManager inputMethodManager;
    /**
     * Stored keyboard height from preferences. initViews writes it back only when the stored value
     * is 0.
     */
    private int keyboardHeight;
    /**
     * One third of the display height. onLayoutChange treats a root layout bottom that moves by
     * more than this as the soft keyboard opening. For example, a 1920 px display gives 640, so a
     * move from 1800 to 1000 (800 px) counts, while a 200 px change does not.
     */
    private int layoutChangeThreshold;
    private ClipboardManager clipboardManager;
    private ConfirmDialog resendDialog;
    private String cameraImagePath;
    /**
     * The list the adapter shows, kept in display order. Adapter callbacks such as onResendClick
     * and onMessageContentClick use their position argument as an index into it, so any change to
     * it must be followed by setMessages or notifyDataSetChanged, or those positions point at the
     * wrong rows.
     */
    private List<MessageModel> messages = new ArrayList<>();
    private RecvInfoModel recvInfo;
    /**
     * chatType and groupType are copied from recvInfo in handleIntent. The event handler compares
     * them against incoming messages, and they are passed to the database and server calls.
     */
    private int chatType;
    private int groupType;
    /**
     * True only for group chats whose group type is 0. It gates the @ insertion on avatar
     * long-press and the first-character check in onTextChanged.
     */
    private boolean atEnabled = false;
    /**
     * Seq of the first mention record that findBySession returns for this session. locateAtMessage
     * searches the list for it.
     */
    private long atSeq;
    /**
     * Set while locateAtMessage is waiting for a manual history pull to bring the mentioned
     * message into the list. onStatus then calls locateAtMessage again.
     */
    private boolean atPending;
    private boolean atHintShown = false;
    /**
     * The voice-icon views currently animating for a sent or a received clip. They are kept so the
     * completion, error and stop paths can put the static icon back.
     */
    private View sendVoiceView;
    private View recvVoiceView;
    /**
     * List position of the last voice message started. It starts at -1, meaning none, and lets a
     * second tap on the same row stop playback.
     */
    private int playingPosition = -1;
    /**
     * Set in handleIntent for chat types 0 and 1. While false, reportVisibleRead sends nothing.
     */
    private boolean supportsReadReport = false;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same instance can be reused for another session, so extras are read again and the
        // list is reloaded, unless handleIntent closed the screen.
        handleIntent(intent);
        if (!isFinishing()) {
            loadLocalMessages();
        }
    }

    /**
     * 初始化数据
     *
     * @param intent
     */
    private void handleIntent(Intent intent) {
        // A null intent shows an error toast and closes the screen, leaving recvInfo null, so
        // onResume returns at once.
        if (intent != null) {
            // When the screen is opened from a notification, the stored login is checked first.
            // With no uid or no token, the login data is cleared, the login screen is opened with
            // CLEAR_TOP, and both this screen and AppState.currentActivity are finished before any
            // extra is read.
            if (intent.getBooleanExtra("from_notify", false)) {
                int uid = AppPreferences.getInstance().getUid();
                String accessToken = AppPreferences.getInstance().getToken();
                if (uid == 0 || TextUtils.isEmpty(accessToken)) {
                    AppPreferences.getInstance().clearLoginInfo();
                    ApiRequests.logout();
                    Intent loginIntent = new Intent(this, LoginActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    ToastUtils.showResToast(R.string.text_login_session_timeout);
                    finish();
                    if (AppState.currentActivity != null) {
                        AppState.currentActivity.finish();
                    }
                    return;
                }
            }
            // The session model is required. Without it the screen shows a toast and finishes, and
            // onResume skips all its work because recvInfo stays null.
            recvInfo = (RecvInfoModel) intent.getSerializableExtra("extra_recv_info");
            if (recvInfo == null) {
                ToastUtils.showResToast(R.string.text_extra_error);
                finish();
                return;
            }
            chatType = recvInfo.getType();
            groupType = recvInfo.getgType();
            // Chat type 0 is one-to-one, and the input bar is hidden when the peer is in the local
            // user table. Type 1 is a group chat, and only group type 0 turns on the @ features
            // that depend on atEnabled.
            switch (chatType) {
                case MessageModel.MSG_CHAT_SINGLE: {
                    atEnabled = false;
                    // One-to-one chat: the send bar is hidden when findByUid finds the peer in the
                    // contacts table, and shown otherwise.
                    if (DatabaseHelper.getInstance().getContactsDao().findByUid(recvInfo.getFromId()) != null) {
                        findViewById(R.id.msg_send_container).setVisibility(View.GONE);
                    } else {
                        findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case MessageModel.MSG_CHAT_GROUP:
                    // Group chat: group type 0 turns on @ features. Every other group type shows
                    // the send bar, and group type 5 also clears atEnabled explicitly.
                    if (groupType == 0) {
                        atEnabled = true;
                    } else {
                        if (groupType != 5) {
                            findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                        } else {
                            atEnabled = false;
                            findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                        }
                    }
                    break;
            }
            // The scroll listener reports reads each time scrolling comes to rest, so rows the
            // user actually stopped on are reported, not every row that flashes past.
            // setOnScrollListener replaces any earlier listener, so a new intent does not stack a
            // second one.
            if (chatType == 0 || chatType == 1) {
                supportsReadReport = true;
                chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                            reportVisibleRead();
                        }
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    }
                });
            }
        } else {
            ToastUtils.showResToast(R.string.text_extra_error);
            finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null here means handleIntent rejected the intent and the activity is already finishing.
        if (recvInfo == null) {
            return;
        }
        // The stored session row, if any, replaces the one from the intent, so the unread reset
        // and the save below write onto the latest stored fields.
        RecvInfoModel recvInfoModel = DatabaseHelper.getInstance().getSessionDao().find(recvInfo.getFromId(), chatType, groupType, recvInfo.getGid());
        if (recvInfoModel != null) {
            recvInfo = recvInfoModel;
        }
        rootLayout.addOnLayoutChangeListener(this);
        if (null == chatHandler) {
            chatHandler = new SimpleChatHandler(null, this);
        }
        // Opening the session clears its unread count, and saveRecvInfo persists that straight
        // away.
        recvInfo.setUnReadCount(0);
        saveRecvInfo();
        // The session id is the peer uid for one-to-one chats and the group id for group chats. It
        // is published in AppState together with chatActive, and onPause clears both.
        int sessionId = recvInfo.getFromId();
        switch (chatType) {
            case MessageModel.MSG_CHAT_SINGLE:
                sessionId = recvInfo.getFromId();
                break;
            case MessageModel.MSG_CHAT_GROUP:
                sessionId = recvInfo.getGid();
                break;
        }
        AppState.chatActive = true;
        AppState.currentChatId = sessionId;
        if (AppState.currentChatType == sessionId) {
            NotificationHelper.getInstance().cancelNotification(4107);
            AppState.currentChatType = -1;
        }
        // The @ banner is recomputed on every resume, and REPORT_DELAYED (what = 3) calls
        // reportVisibleRead after 500 ms, once the list has had time to lay out its rows.
        refreshAtState();
        handler.sendEmptyMessageDelayed(3, 500);
        atHintShown = false;
        boolean notify = false;
        // Empty list: if the database has no messages for the session, history is pulled from the
        // server; otherwise it is loaded locally. Non-empty list: it is searched from the end for
        // the database's highest seq. If that seq is already on screen nothing reloads. For
        // example, if the list ends at seq 120 and the database now holds 125, the search fails
        // and loadLocalMessages rebuilds the list.
        if (messages == null || messages.size() == 0) {
            int total = DatabaseHelper.getInstance().getMessageDao().countMessages(recvInfo.getFromId(), recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid());
            if (total == 0) {
                onRefresh();
            } else {
                loadLocalMessages();
            }
        } else {
            long maxSeq = DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(recvInfo.getFromId(), recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid());
            for (int x = messages.size() - 1; x >= 0; x--) {
                MessageModel temp = messages.get(x);
                if (temp.getSeq() == maxSeq) {
                    notify = true;
                    break;
                }
            }
            if (!notify) {
                loadLocalMessages();
            }
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chatmsgview_half;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_trader);
        // Registered here and unregistered in onDestroy, so MessageCounter events arrive for the
        // whole life of the activity, including while it is paused.
        EventBus.getDefault().register(this);

        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);

        // The handler must exist before anything posts to it: onResume, loadLocalMessages and the
        // focus requests all send messages through it.
        handler = new MessageHandler(this);
        clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        setNextMainIcon(R.drawable.login_canel_selector, this::onBackClick);
        findViewById(R.id.empty_view).setOnClickListener(this);
        findViewById(R.id.add_take_image_layout).setOnClickListener(this);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        layoutChangeThreshold = getWindowManager().getDefaultDisplay().getHeight() / 3;
        keyboardHeight = AppPreferences.getInstance().getKeyboardHeight();
        headerHeight = findViewById(R.id.header_1).getLayoutParams().height;
        rootLayout = findViewById(R.id.chat_root_layout);
        chatMsgContainer = findViewById(R.id.chat_msg_container);
        addLayout = findViewById(R.id.add_layout);
        if (AppPreferences.getInstance().getKeyboardHeight() == 0) {
            AppPreferences.getInstance().setKeyboardHeight(keyboardHeight);
        }

        addImageLayout = findViewById(R.id.add_image_layout);
        addImageLayout.setOnClickListener(this);
        chatList = findViewById(R.id.chat_list);
        sendEditText = findViewById(R.id.msg_send_content);
        voiceSendButton = findViewById(R.id.voice_send_btn);
        // Recording stops any voice clip that is playing and resets its icon first, so the clip
        // does not play while the user records.
        voiceSendButton.setAudioRecordListener(new AudioRecorderButton.AudioRecordListener() {
            @Override
            public void onRecordStart() {
                stopVoicePlayback();
                if (AudioPlayer.isPlaying()) {
                    AudioPlayer.stop();
                }
            }

            @Override
            public void onRecordFinish(float recordTime, String recordedFileName) {
                // The recorded length is truncated to whole units and raised to at least 1: 0.6
                // becomes 1 and 2.9 becomes 2. The file is then sent with message type 5.
                int fileTime = (int) recordTime;
                if (fileTime == 0) {
                    fileTime = 1;
                }
                buildAndSend(null, recordedFileName, 5, fileTime);
            }
        });
        sendButton = findViewById(R.id.send_btn);
        sendButton.setOnClickListener(this);
        leftIconButton = findViewById(R.id.left_icon_btn);
        leftIconButton.setOnClickListener(this);
        addCheckBox = findViewById(R.id.add_iv);
        addCheckBox.setOnCheckedChangeListener(this);
        // The activity is passed as every listener the adapter takes, so row clicks, long presses,
        // resend taps and avatar presses all come back to methods of this class.
        msgAdapter = new MessageAdapter(this, this, this, this, true, true);
        chatList.setAdapter(msgAdapter);
        // Only pull-down is enabled. Pulling calls onRefresh, which asks the server for older
        // messages. Load-more at the bottom stays off.
        chatList.setPullLoadEnable(false);
        chatList.setPullRefreshEnable(true);
        chatList.setXListViewListener(this);
        // The touch listener returns false, so the list still scrolls and handles clicks after the
        // keyboard or add panel is closed.
        chatList.setOnTouchListener(this::hideInputOnTouch);
        atYouTextView = findViewById(R.id.at_you_tv);
        atYouTextView.setOnClickListener(this);
        sendEditText.setOnClickListener(this);
        sendEditText.setOnEditorActionListener(this::onSendEditorAction);
        sendEditText.addTextChangedListener(this);
        // Runs last because handleIntent needs chatList and the send container, which are looked
        // up above.
        handleIntent(getIntent());
    }

    void onBackClick(View view) {
        goBack();
    }

    boolean hideInputOnTouch(View view, MotionEvent motionEvent) {
        // The add toggle is cleared silently. Going through onCheckedChanged would call
        // hideAddPanel(true) and bring the keyboard back up.
        if (addCheckBox.isChecked()) {
            setAddCheckedSilently(false);
        }
        // Only one thing closes per touch: the keyboard if it is showing, otherwise the add panel,
        // without reopening the keyboard.
        if (KeyboardUtils.isKeyboardShowing(ChatMsgViewHalfActivity.this)) {
            KeyboardUtils.hideSoftInput(sendEditText);
        } else {
            if (addLayout.isShown()) {
                hideAddPanel(false);
            }
        }
        return false;
    }

    /**
     * Returning false after sending lets the editor's default handling of the action continue.
     */
    boolean onSendEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            sendTextMessage();
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the session markers that onResume set in AppState, so while the screen is in the
        // background the app does not see this session as open.
        AppState.chatActive = false;
        AppState.currentChatId = 0;
        if (chatHandler != null) {
            chatHandler.release();
            chatHandler = null;
        }
        // Both the voice icons and the shared AudioPlayer are stopped, so a clip does not keep
        // playing after the user leaves.
        stopVoicePlayback();
        AudioPlayer.stop();
    }

    private void saveRecvInfo() {
        if (recvInfo != null) {
            DatabaseHelper.getInstance().getSessionDao().save(recvInfo);
        }
    }

    /**
     * The first mention record supplies atSeq, and the number of records is written to the session
     * as its mention count. With no records the count written is 0, the banner is hidden, and
     * atSeq keeps its old value.
     */
    private void refreshAtState() {
        List<AtMsgModel> atMessages = DatabaseHelper.getInstance().getAtMsgDao().findBySession(recvInfo.getgType(), recvInfo.getGid());
        int atCount = 0;
        if (atMessages != null && atMessages.size() > 0) {
            atSeq = atMessages.get(0).getSeq();
            atCount = atMessages.size();
            atYouTextView.setVisibility(View.VISIBLE);
        } else {
            atYouTextView.setVisibility(View.GONE);
        }
        DatabaseHelper.getInstance().getSessionDao().setAtMeCount(recvInfo, atCount);
    }

    /**
     * 回退
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Back closes things one at a time: first the keyboard, then the add panel, and only when
     * neither is open is the screen finished, with a slide-down animation.
     */
    public void goBack() {
        if (KeyboardUtils.isKeyboardShowing(ChatMsgViewHalfActivity.this)) {
            KeyboardUtils.hideSoftInput(sendEditText);
        } else {
            if (addLayout.isShown()) {
                hideAddPanel(false);
            } else {
                finish();
                overridePendingTransition(R.anim.slide_up_in, R.anim.slide_down_out);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (chatHandler != null) {
            chatHandler.release();
            chatHandler = null;
        }
        // Asks MessageReceiver to cancel pending work for command 4097, the same command onStatus
        // handles for history pulls.
        MessageReceiver.getInstance().cancelMessages(4097);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.at_you_tv:
                locateAtMessage();
                break;
            case R.id.left_icon_btn: {
                // A hidden text field means voice mode. Tapping switches back to text, shows
                // either the send button or the add toggle depending on whether text is typed, and
                // focuses the field after 50 ms through the handler. In text mode the tap asks for
                // RECORD_AUDIO, and onRecordPermission does the switch to voice.
                if (sendEditText.getVisibility() == View.GONE) {
                    sendEditText.setVisibility(View.VISIBLE);
                    voiceSendButton.setVisibility(View.GONE);
                    leftIconButton.setImageResource(R.drawable.icon_voice_btn_selector);
                    if (sendEditText.getText().toString().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        addCheckBox.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        addCheckBox.setVisibility(View.VISIBLE);
                    }
                    handler.sendEmptyMessageDelayed(MessageHandler.FOCUS_SEND_MSG_EDITTEXT, 50L);
                } else {
                    // The add panel is closed without reopening the keyboard, because the voice
                    // button is about to replace the text field.
                    RxPermissions.getInstance(ChatMsgViewHalfActivity.this).request(android.Manifest.permission.RECORD_AUDIO).subscribe(this::onRecordPermission);
                    setAddCheckedSilently(false);
                    hideAddPanel(false);
                }
                break;
            }
            case R.id.send_btn:
                sendTextMessage();
                break;
            case R.id.empty_view:
                goBack();
                break;
            case R.id.add_image_layout:
                setAddCheckedSilently(false);
                hideAddPanel(false);
                // add_image_layout opens the multi-image picker through onPickImagesPermission, and
                // add_take_image_layout takes a photo through onTakePhotoPermission.
                RxPermissions.getInstance(ChatMsgViewHalfActivity.this).request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                        .subscribe(this::onPickImagesPermission);
                break;
            case R.id.add_take_image_layout:
                setAddCheckedSilently(false);
                hideAddPanel(false);
                RxPermissions.getInstance(ChatMsgViewHalfActivity.this).request(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)
                        .subscribe(this::onTakePhotoPermission);
                break;
        }
    }

    /**
     * With permission, the recorder is reset and replaces the text field, and the keyboard is
     * hidden. Without it, a dialog points the user to the app's permission settings.
     */
    void onRecordPermission(Boolean isGranted) {
        if (isGranted) {
            voiceSendButton.reset();
            sendEditText.setVisibility(View.GONE);
            voiceSendButton.setVisibility(View.VISIBLE);
            leftIconButton.setImageResource(R.drawable.icon_keyboard_btn_selector);
            inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
            sendButton.setVisibility(View.GONE);
            addCheckBox.setVisibility(View.VISIBLE);
        } else {
            DialogUtil.showPermissionDialog(ChatMsgViewHalfActivity.this, R.string.text_open_record_audio_permission, R.string.text_open_app_permission, null);
        }
    }

    void onPickImagesPermission(Boolean isGranted) {
        if (isGranted) {
            // Opens the multi-select picker for at most 9 images. The chosen paths come back in
            // onActivityResult under REQUEST_PICK.
            ImagePicker.pick(ChatMsgViewHalfActivity.this, 9, ImagePicker.MODE_MULTI);
        } else {
            DialogUtil.showPermissionDialog(ChatMsgViewHalfActivity.this, R.string.text_open_camera_permission, R.string.text_open_app_permission, null);
        }
    }

    void onTakePhotoPermission(Boolean isGranted) {
        if (isGranted) {
            // The path is kept for the REQUEST_CAMERA result in onActivityResult.
            cameraImagePath = ImagePicker.takePhoto(ChatMsgViewHalfActivity.this);
        } else {
            DialogUtil.showPermissionDialog(ChatMsgViewHalfActivity.this, R.string.text_open_camera_permission, R.string.text_open_app_permission, null);
        }
    }

    /**
     * Searches the loaded list for atSeq. On a hit the row is selected, the mention record is
     * deleted, its seq is stored on the session, and the banner is recomputed. On a miss atPending
     * is set and older history is pulled, and onStatus calls this method again after each manual
     * pull that returns messages, so the search continues page by page until the seq appears or a
     * pull comes back empty.
     */
    private void locateAtMessage() {
        boolean scrolled = false;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                MessageModel temp = messages.get(i);
                if (!(temp == null)) {
                    long seq = temp.getSeq();
                    if (temp.getSeq() == atSeq) {
                        scrolled = true;
                        atPending = false;
                        chatList.setSelection(i);
                        DatabaseHelper.getInstance().getAtMsgDao().delete(seq, temp.getGtype(), temp.getGuid());
                        DatabaseHelper.getInstance().getSessionDao().updateAtMeMsgKey(recvInfo, seq);
                        refreshAtState();
                        break;
                    }
                }
            }
        }
        if (!scrolled) {
            atPending = true;
            onRefresh();
        } else {
            atPending = false;
        }
    }

    /**
     * Whitespace-only input is refused with a toast. Otherwise the raw text, spaces included, is
     * sent as type 0 and the field is cleared.
     */
    private void sendTextMessage() {
        String content = sendEditText.getText().toString();
        if (TextUtils.isEmpty(content.trim())) {
            ToastUtils.showResToast(R.string.text_msg_send_empty);
        } else {
            buildAndSend(content, null, 0, 0);
            sendEditText.setText("");
        }
    }


    @Override
    public void onStatus(int cmd, int code, String data) {
        switch (cmd) {
            case 4097: {
                try {
                    // The reply holds a JSON array in "msg", the session id in "u_g_id", the chat
                    // type in "type", and the request tag in head.pid. A missing pid leaves
                    // partnerId null, and the reply is then treated as an automatic pull.
                    JSONObject dataJson = new JSONObject(data);
                    JSONObject headJson = JsonUtil.getJSONObject(data, "head", null);
                    String partnerId = null;
                    if (headJson != null) {
                        try {
                            partnerId = headJson.getString("pid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int uGId = JsonUtil.getInt(data, "u_g_id", 0);
                    int type = JsonUtil.getInt(data, "type", 0);
                    Gson gson = new Gson();
                    List<MessageModel> pullMessages = gson.fromJson(dataJson.getString("msg"), new TypeToken<List<MessageModel>>() {
                    }.getType());
                    // Null entries are dropped. An empty page stops the refresh spinner and ends
                    // the case without changing the list, so a pending @ search stops there.
                    pullMessages = ListUtil.filterNull(pullMessages);
                    if (pullMessages == null || pullMessages.size() == 0) {
                        stopRefresh();
                        break;
                    }
                    // Each pulled message counts as sent when its sender is the logged-in uid,
                    // with unread count -1 so no read badge shows, and as received otherwise.
                    // Group messages take the group id from u_g_id. Each is marked read and sent,
                    // its timestamp goes through truncateDigits(…, 13), and it is saved to the
                    // database before being merged.
                    Collections.sort(pullMessages, MessageModel.orderByTimeStamp);
                    int pullLength = pullMessages.size();
                    for (MessageModel msg : pullMessages) {
                        boolean duplicated = false;
                        if (msg.getFrom() == AppPreferences.getInstance().getUid()) {
                            msg.setSendType(MessageModel.MSG_SEND_TYPE_SEND);
                            msg.setUnReadCount(-1);
                        } else {
                            msg.setSendType(MessageModel.MSG_SEND_TYPE_RECEIVE);
                        }
                        if (type == 1) {
                            msg.setGuid(uGId);
                        }
                        msg.setIsRead(MessageModel.MSG_READ_STATE_READED);
                        msg.setSendState(MessageModel.MSG_SEND_STATE_SUCCESS);
                        msg.setTimestamp(PrecisionUtils.truncateDigits(msg.getTimestamp(), 13));
                        DatabaseHelper.getInstance().getMessageDao().saveMessage(msg);
                        // Messages are de-duplicated by seq: a pulled message whose seq is already
                        // in the list replaces that entry in place, and any other is appended. The
                        // whole list is then sorted by timestamp again.
                        int size = messages.size();
                        for (int j = 0; j < size; j++) {
                            if (messages.get(j).getSeq() == msg.getSeq()) {
                                duplicated = true;
                                messages.remove(j);
                                messages.add(j, msg);
                                break;
                            }
                        }
                        if (!duplicated) {
                            messages.add(msg);
                        }
                    }
                    Collections.sort(messages, MessageModel.orderByTimeStamp);
                    // Keeps the user's place: transcript mode is turned off so the list does not
                    // jump to the bottom, and the selection moves down by the number of pulled
                    // messages. For example, with row 0 on top and 20 messages pulled, row 20 is
                    // selected, which is the row that was on top before.
                    int position = chatList.getFirstVisiblePosition();
                    chatList.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                    msgAdapter.setMessages(messages);
                    chatList.setSelection(position + pullLength);
                    // A manual pull keeps any pending @ search going. Any other pull scrolls to
                    // the newest message after 150 ms and recomputes the @ banner.
                    if ("pull_msg_manually".equals(partnerId)) {
                        if (atPending) {
                            locateAtMessage();
                        }
                    } else {
                        postScrollDelayed(150L);
                        refreshAtState();
                    }
                    saveRecvInfo();
                    if (supportsReadReport) {
                        List<Long> pulledSeqs = new ArrayList<>();
                        for (MessageModel temp : pullMessages) {
                            pulledSeqs.add(temp.getSeq());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after both a good page and a JSON error, so the pull spinner never stays
                // stuck.
                stopRefresh();
                break;
            }
            case 4099: {
                if (code == 0 || code == 1) {
                    if (supportsReadReport) {
                    }
                }
                break;
            }
        }
    }

    /**
     * Posted on the list so the scroll runs after the adapter change has been laid out. A 0 ms
     * delay still waits for the next turn of the UI message queue.
     */
    private void postScrollDelayed(long delayMillis) {
        chatList.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToBottom();
            }
        }, delayMillis);
    }

    void scrollToBottom() {
        int bottom = chatList.getCount() - 1;
        chatList.setSelection(bottom);
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onRefresh() {
        // Takes the seq of the first message that has one above zero, skipping entries without a
        // server seq. For seqs [0, 0, 57, 58] it sends 57. If no entry is above zero, the last seq
        // looked at is used, and an empty list gives 0.
        long maxSeq = 0;
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                MessageModel temp = messages.get(i);
                maxSeq = temp.getSeq();
                if (maxSeq > 0) {
                    break;
                }
            }
        }
        int sessionId = recvInfo.getFromId();
        int recvType = recvInfo.getType();
        switch (recvType) {
            case MessageModel.MSG_CHAT_SINGLE:
                break;
            case MessageModel.MSG_CHAT_GROUP:
                sessionId = recvInfo.getGid();
                break;
        }
        // The request tag is the same string onStatus compares with head.pid to tell a manual pull
        // from an automatic one.
        ApiRequests.pullMessagesBySeq(recvType, sessionId, recvInfo.getgType(), 0L, maxSeq, "pull_msg_manually");
    }

    @Override
    public void onLoadMore() {
    }

    public void stopRefresh() {
        chatList.stopRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results are ignored. REQUEST_CAMERA is the photo taken, REQUEST_PICK the picker
        // result, and 2 a video, sent as type 6.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ImagePicker.REQUEST_CAMERA: {
                // The camera path comes from onTakePhotoPermission. When it is empty, for example
                // because taking the photo never returned a path, a toast is shown and nothing is
                // sent.
                if (TextUtils.isEmpty(cameraImagePath)) {
                    ToastUtils.showResToast(R.string.text_check_camera);
                } else {
                    List<String> localImagePaths = new ArrayList<String>();
                    localImagePaths.add(cameraImagePath);
                    sendImages(localImagePaths);
                }
                break;
            }
            case ImagePicker.REQUEST_PICK: {
                if (data != null) {
                    List<String> imagePaths = data.getStringArrayListExtra(ImagePicker.EXTRA_RESULT);
                    sendImages(imagePaths);
                }
                break;
            }
            case 2: {
                if (data != null) {
                    String videoPath = data.getStringExtra("return_extra_video_path");
                    buildAndSend(null, videoPath, 6, 0);
                }
                break;
            }
        }
    }

    /**
     * Each path is compressed on the io scheduler and each result is sent from the main thread as
     * its own image message, type 1. A null or empty list sends nothing.
     */
    private void sendImages(List<String> imagePaths) {
        if (imagePaths == null || imagePaths.size() <= 0) {
            return;
        }
        Observable.from(imagePaths).map(new Func1<String, String>() {
            @Override
            public String call(String s) {
                return resolveFilePath(s);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
            @Override
            public void call(String filepath) {
                sendImageMessage(filepath);
            }
        });
    }

    String resolveFilePath(String filepath) {
        return ImagePicker.compressImage(ChatMsgViewHalfActivity.this, filepath);
    }

    void sendImageMessage(String filepath) {
        buildAndSend(null, filepath, 1, 0);
    }

    private void buildAndSend(String msg, String filePath, int msgtype, int fileTime) {
        // The message is built from the current session with -1 as the last argument, and its file
        // time is set before it is handed to the send service. It is not added to messages here.
        MessageModel message = ApiRequests.createMessage(recvInfo.getType(), msgtype, recvInfo.getFromId(), recvInfo.getgType(), recvInfo.getGid(), msg, filePath, -1);
        message.setFileTime(fileTime);
        Navigator.startSendMsgService(ChatMsgViewHalfActivity.this, message);
    }

    private void loadLocalMessages() {
        if (messages != null) {
            // The old list is emptied before the new query result replaces it.
            messages.clear();
        }
        int fromId = recvInfo.getFromId();
        // Chat type 0 with peer uid 2 reads a single page (offset 0, size 3) instead of the full
        // query.
        if (chatType == 0 && fromId == 2) {
            messages = DatabaseHelper.getInstance().getMessageDao().queryMessagesPage(fromId, recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid(), 0, 3);
        } else {
            messages = DatabaseHelper.getInstance().getMessageDao().queryMessages(fromId, recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid(), 0);
        }
        // Stored messages show no read badge (-1) until a read-count reply or event sets a real
        // count.
        for (MessageModel message : messages) {
            message.setUnReadCount(-1);
        }
        // The handler takes over the new list: it reverses it, shows it, and scrolls to the
        // bottom, or pulls from the server if it is empty.
        handler.obtainMessage(MessageHandler.UPDATE_HISTORY_MESSAGE, messages).sendToTarget();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence content, int start, int before, int count) {
        if (atEnabled) {
            if (count == 1 && !atHintShown) {
                atHintShown = true;
                int cursorIndex = sendEditText.getSelectionStart();
                content.toString().substring(cursorIndex - 1, cursorIndex);
            }
        }
        String newContent = content.toString();
        // Shows the send button while there is any text and the add toggle while the field is
        // empty, so only one of the two appears at a time.
        if (newContent.length() > 0) {
            sendButton.setVisibility(View.VISIBLE);
            addCheckBox.setVisibility(View.GONE);
        } else {
            sendButton.setVisibility(View.GONE);
            addCheckBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Backspace removes a whole mention in one press. When the character before the cursor is
        // AppState.fieldSeparator, everything from the last "@" before the cursor up to the cursor
        // is deleted and the key is consumed. For example, in "hi @Ann" followed by the separator,
        // with the cursor at the end, indexes 3 to the end are removed. Without an "@", or at
        // position 0 or with empty text, the normal delete runs.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                String content = sendEditText.getText().toString();
                if (content.length() == 0) {
                    return super.dispatchKeyEvent(event);
                }
                int cursorIndex = sendEditText.getSelectionStart();
                if (cursorIndex == 0) {
                    return super.dispatchKeyEvent(event);
                }
                String token = content.substring(cursorIndex - 1, cursorIndex);
                if (AppState.fieldSeparator.equals(token)) {
                    String beforeCursor = content.substring(0, cursorIndex);
                    int lastIndexOf = beforeCursor.lastIndexOf("@");
                    if (lastIndexOf != -1) {
                        sendEditText.getText().delete(lastIndexOf, cursorIndex);
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onMessageClick(MessageModel msg) {
        msg.getFrom();
        msg.getGtype();
        recvInfo.getFromType();
    }

    @Override
    public void onAvatarLongClick(MineInfo mineInfo) {
        // Long-pressing an avatar inserts a mention only in chats where atEnabled is true.
        if (atEnabled) {
            insertAtUser(mineInfo, true);
        }
    }

    private void insertAtUser(MineInfo mineInfo, boolean showDialog) {
        if (mineInfo == null) {
            return;
        }
        int from = mineInfo.getUid();
        // Uids 0 to 5 are never inserted as mentions, and a member with a null name is skipped
        // too.
        if (from == 0 || from == 1 || from == 2 || from == 3 || from == 4 || from == 5) {

        } else {
            String displayName = mineInfo.getName();
            if (displayName != null) {
                // The mention is "@" plus the name plus AppState.fieldSeparator, and the leading
                // "@" is added only when showDialog is true. The separator is what
                // dispatchKeyEvent looks for to delete the whole mention.
                StringBuilder atContentBuilder = new StringBuilder();
                if (showDialog) {
                    atContentBuilder.append("@");
                }

                atContentBuilder.append(displayName).append(AppState.fieldSeparator);
                String atContent = atContentBuilder.toString();
                int cursorIndex = sendEditText.getSelectionStart();
                Editable editable = sendEditText.getText();
                // The text watcher is detached during the insert, so onTextChanged does not run
                // for the inserted mention.
                sendEditText.removeTextChangedListener(this);
                editable.insert(cursorIndex, atContent);
                sendEditText.addTextChangedListener(this);
                // Focus and the keyboard are requested 50 ms later through the handler, once the
                // long press has finished.
                handler.sendEmptyMessageDelayed(MessageHandler.FOCUS_SEND_MSG_EDITTEXT, 50L);
            }
        }
    }

    @Override
    public void onResponse(JSONObject json, int status, String desc, String tag) {
        // Any pending progress dialog is closed first, whatever the result.
        closeDialog();
        if (status == 0) {
            // Read-count reply: every message in the list whose seq matches an entry gets that
            // entry's unread number, each entry is also written to the database, and the list is
            // redrawn once at the end. An empty or missing list stops early without redrawing.
            if ("get_unread_msg_count".equals(tag)) {
                MessageModel msg;
                Gson gson = new Gson();
                MsgNotifyModel preRead = gson.fromJson(json.toString(), MsgNotifyModel.class);
                if (preRead != null) {
                    List<UnreadModel> unreadList = preRead.getList();
                    if (unreadList == null || unreadList.size() == 0) {
                        return;
                    }

                    for (UnreadModel unread : unreadList) {
                        int unreadCount = unread.getNumber();
                        int size = messages.size();
                        for (int i = 0; i < size; i++) {
                            msg = messages.get(i);
                            if (unread.getSeq() == msg.getSeq()) {
                                messages.get(i).setUnReadCount(unreadCount);
                            }
                        }
                        DatabaseHelper.getInstance().getMessageDao().updateUnreadCount(preRead.getFrom(), preRead.getType(), preRead.getGtype(), preRead.getGid(), unread.getSeq(), unreadCount);
                    }
                    msgAdapter.notifyDataSetChanged();
                }
            } else if (tag.equals("withdraw_msg")) {

            }
        } else {
            // Failed withdraw requests map status -1 and -2 to their own messages, and any other
            // status to a generic server error.
            if (tag.equals("withdraw_msg")) {
                int withdrawResId;
                switch (status) {
                    case -1:
                        withdrawResId = R.string.text_msg_can_not_withdraw;
                        break;
                    case -2:
                        withdrawResId = R.string.text_msg_withdraw_timeout;
                        break;
                    default:
                        withdrawResId = R.string.text_server_extra_error;
                        break;
                }
                ToastUtils.showResToast(withdrawResId);
            }
        }
    }

    @Override
    public void onFailure() {
        closeDialog();
    }

    @Override
    public void onResendClick(int position) {
        // Resend is offered only with a network connection, and only for text, image, audio and
        // video messages. The confirm dialog is created once and reused.
        if (!DeviceInfo.isNetworkConnected(ChatMsgViewHalfActivity.this)) {
            ToastUtils.showResToast(R.string.text_check_network);
        } else {
            final MessageModel msg = messages.get(position);
            if (msg != null) {
                int msgtype = msg.getMsgtype();
                if (msgtype == MessageModel.MSG_TYPE_TEXT || msgtype == MessageModel.MSG_TYPE_IMAGE || msgtype == MessageModel.MSG_TYPE_AUDIO || msgtype == MessageModel.MSG_TYPE_VIDEO) {
                    if (resendDialog == null) {
                        resendDialog = ConfirmDialog.create(this);
                    }
                    resendDialog.setTitleRes(R.string.text_msg_resend_title).setConfirmListener(view -> resendMessage(msg, view)).show();
                }
            }
        }
    }

    /**
     * Marks the same model as sending and hands it to the send service again, so the retry keeps
     * the original message's fields.
     */
    void resendMessage(MessageModel msg, View view) {
        try {
            resendDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        msg.setSendState(MessageModel.MSG_SEND_STATE_SENDING);
        Navigator.startSendMsgService(ChatMsgViewHalfActivity.this, msg);
    }

    @Override
    public void onMessageContentClick(View view, int position) {
        MessageModel msg = messages.get(position);
        int msgType = msg.getMsgtype();

        switch (msgType) {
            case MessageModel.MSG_TYPE_IMAGE: {
                previewImages(position);
                break;
            }
            case MessageModel.MSG_TYPE_AUDIO: {
                playVoice(msg, view, position);
                break;
            }
        }
    }

    /**
     * Builds a gallery of all image messages in the list. Each uses the server URL (PIC_URL plus
     * the file name) when it has a name, otherwise its local path, and messages with neither are
     * left out. Rows visible on screen also carry their image's on-screen position and size for
     * the opening animation.
     */
    private void previewImages(int previewPosition) {
        ArrayList<ImageParamObject> imageParamObjectList = new ArrayList<>();
        int firstVisiblePosition = chatList.getFirstVisiblePosition();
        int lastVisiblePosition = chatList.getLastVisiblePosition();

        for (int i = 0; i < messages.size(); i++) {
            MessageModel msg = messages.get(i);
            if (msg.getMsgtype() == MessageModel.MSG_TYPE_IMAGE) {
                ImageParamObject poi = new ImageParamObject();
                String url = msg.getPath();
                String path = null;
                if (TextUtils.isEmpty(msg.getMsg())) {
                    if (TextUtils.isEmpty(url)) {
                        continue;
                    } else {
                        path = msg.getPath();
                    }
                } else {
                    path = AppConstants.PIC_URL + msg.getMsg();
                }
                poi.setUrl(path);
                if (i >= firstVisiblePosition && i <= lastVisiblePosition) {
                    // the list has a header view, so child indexes are shifted by one
                    View imageView = chatList.getChildAt(i - firstVisiblePosition + 1);
                    if (imageView != null) {
                        ImageView imgV = imageView.findViewById(R.id.msg_img_msg_iv);
                        int[] xy = new int[2];
                        imgV.getLocationOnScreen(xy);
                        poi.setLeft(xy[0]);
                        poi.setTop(xy[1]);
                        poi.setWidth(imgV.getWidth());
                        poi.setHeight(imgV.getHeight());
                    }
                }
                poi.setSelected(i == previewPosition);
                imageParamObjectList.add(poi);
            }
        }
        // The start index counts among images only, not all messages. For example, with messages
        // [text, image, text, image] and a tap on position 3, the gallery has 2 entries and opens
        // at index 1.
        int temp = 0;
        for (int z = 0; z < imageParamObjectList.size(); z++) {
            if (imageParamObjectList.get(z).isSelected()) {
                temp = z;
            }
        }
        Navigator.openViewImageList(ChatMsgViewHalfActivity.this, getString(R.string.text_view_image), imageParamObjectList, temp, true);
    }

    private void playVoice(MessageModel msg, View view, int position) {
        if (msg != null) {
            // The icon of any clip already playing is reset first. If the same row is tapped while
            // its clip plays, playback stops and the player is released instead of restarting.
            stopVoicePlayback();
            if (playingPosition == position && AudioPlayer.isPlaying()) {
                AudioPlayer.stop();
                AudioPlayer.release();
            } else {
                String voiceName = msg.getMsg();
                String path = msg.getPath();
                // The server URL is VOICE_URL plus the file name. A message with no name but a
                // local path, such as one just recorded, plays from that path.
                String voice = AppConstants.VOICE_URL + voiceName;
                if (voiceName == null && !TextUtils.isEmpty(path)) {
                    voice = path;
                }
                // Sent and received clips use different animations and reset icons. The started
                // animation runs until the completion or error callback replaces the background.
                // playingPosition is updated on every path, including the stop path.
                switch (msg.getSendType()) {
                    case MessageModel.MSG_SEND_TYPE_SEND:
                        sendVoiceView = view.findViewById(R.id.recorder_anim);
                        sendVoiceView.setBackgroundResource(R.drawable.play_send_voice_anim);
                        AnimationDrawable sendAd = (AnimationDrawable) sendVoiceView.getBackground();
                        sendAd.start();
                        AudioPlayer.play(voice, this::resetSendVoice, this::onSendVoiceError);
                        break;
                    case MessageModel.MSG_SEND_TYPE_RECEIVE:
                        recvVoiceView = view.findViewById(R.id.recorder_anim);
                        recvVoiceView.setBackgroundResource(R.drawable.play_recv_voice_anim);
                        AnimationDrawable recvAd = (AnimationDrawable) recvVoiceView.getBackground();
                        recvAd.start();
                        AudioPlayer.play(voice, this::resetRecvVoice, this::onRecvVoiceError);
                        break;
                }
            }
            playingPosition = position;
        }
    }

    /**
     * Completion callback for sent clips: puts the static send icon back if the view is still
     * tracked.
     */
    void resetSendVoice(MediaPlayer mediaPlayer) {
        if (sendVoiceView != null) {
            sendVoiceView.setBackgroundResource(R.mipmap.icon_voice_send);
        }
    }

    /**
     * Returning false from a MediaPlayer error listener makes the player also call its completion
     * listener.
     */
    boolean onSendVoiceError(MediaPlayer mediaPlayer, int what, int extra) {
        if (sendVoiceView != null) {
            sendVoiceView.setBackgroundResource(R.mipmap.icon_voice_send);
        }
        return false;
    }

    void resetRecvVoice(MediaPlayer mediaPlayer) {
        if (recvVoiceView != null) {
            recvVoiceView.setBackgroundResource(R.mipmap.icon_voice_recv);
        }
    }

    boolean onRecvVoiceError(MediaPlayer mediaPlayer, int what, int extra) {
        if (recvVoiceView != null) {
            recvVoiceView.setBackgroundResource(R.mipmap.icon_voice_recv);
        }
        return false;
    }

    /**
     * Only resets the icons and drops the view references. Callers stop AudioPlayer separately
     * when the sound must stop too.
     */
    private void stopVoicePlayback() {
        if (null != sendVoiceView) {
            sendVoiceView.setBackgroundResource(R.mipmap.icon_voice_send);
            sendVoiceView = null;
        }
        if (null != recvVoiceView) {
            recvVoiceView.setBackgroundResource(R.mipmap.icon_voice_recv);
            recvVoiceView = null;
        }
    }

    @Override
    public void onMessageSelected(MessageModel msg) {
        if (msg == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(sendEditText.getWindowToken(), 0);
        try {
            // The menu works on a deep copy, so menu actions never change the list item itself. If
            // copying throws, the error is logged and no menu opens.
            showMessageMenu((MessageModel) msg.deepCopy());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMessageMenu(final MessageModel msg) {
        if (msg == null) {
            return;
        }
        pendingMessage = msg;
        int sendType = msg.getSendType();
        List<MessageOperationModel> options = new ArrayList<>();
        // Text messages offer copy and forward. Image, video and text-with-image messages offer
        // forward only. Any message the user sent also offers withdraw. When no option applies, no
        // dialog is shown.
        switch (msg.getMsgtype()) {
            case MessageModel.MSG_TYPE_TEXT: {
                options.add(new MessageOperationModel(MessageOperationModel.OP_COPY, R.string.text_copy));
                options.add(new MessageOperationModel(MessageOperationModel.OP_FORWARD, R.string.text_forwarding));
                break;
            }
            case MessageModel.MSG_TYPE_IMAGE:
            case MessageModel.MSG_TYPE_VIDEO:
            case MessageModel.MSG_TYPE_TEXT_AND_IMAGE_DESC: {
                options.add(new MessageOperationModel(MessageOperationModel.OP_FORWARD, R.string.text_forwarding));
                break;
            }
        }
        if (sendType == MessageModel.MSG_SEND_TYPE_SEND) {
            options.add(new MessageOperationModel(MessageOperationModel.OP_WITHDRAW, R.string.text_withdraw));
        }
        if (options.size() == 0) {
            return;
        }

        final OperationAdapter oAdapter = new OperationAdapter(this, options);
        oAdapter.setOperations(options);
        optionDialog = ShareDialogFactory.create(this, R.string.text_msg_opt, R.string.text_btn_cancel,
                oAdapter, (dialog, item, itemView, position) -> onMenuSelected(options, msg, dialog, item, itemView, position),
                this::onMenuDismiss);
        optionDialog.show();
    }

    /**
     * Option 1 copies the text with an empty label when the text is not null; option 3 asks the
     * server to withdraw the message, answered in onResponse.
     */
    void onMenuSelected(List list, MessageModel msg, DialogPlus dialog, Object tag, View itemView, int position) {
        try {
            optionDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The tapped row's position indexes the same options list the adapter was built from, so
        // the operation matches the row the user tapped.
        MessageOperationModel mmo = (MessageOperationModel) list.get(position);
        switch (mmo.getOperation()) {
            case MessageOperationModel.OP_COPY: {
                String content = msg.getMsg();
                if (content != null) {
                    ClipData clipData = ClipData.newPlainText("", content);
                    clipboardManager.setPrimaryClip(clipData);
                }
                break;
            }
            case MessageOperationModel.OP_WITHDRAW: {
                // The group id is sent only in group chats (chat type 1), and 0 otherwise. The
                // reply comes back in onResponse with the "withdraw_msg" tag.
                int gid = 0;
                if (chatType == 1) {
                    gid = msg.getGuid();
                }
                ApiRequests.withdrawMessage(this, msg.getType(), msg.getFrom(), msg.getGtype(), gid, msg.getSeq(),
                        this, "withdraw_msg");
                break;
            }
        }
    }

    void onMenuDismiss(View view) {
        pendingMessage = null;
        try {
            optionDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void reportVisibleRead() {
        // Reports on the rows from the first visible position up to the last, with the upper bound
        // clamped to the list size. Received messages in that range are reported as read. The
        // user's own sent messages that have a server seq are collected so their read counts can
        // be fetched.
        if (supportsReadReport) {
            int firstVisiblePosition = chatList.getFirstVisiblePosition();
            int lastVisiblePosition = chatList.getLastVisiblePosition();
            List<Long> readSeqs = new ArrayList<>();
            List<Long> unreadSeqs = new ArrayList<>();
            int listSize = messages.size();
            if (lastVisiblePosition > listSize) {
                lastVisiblePosition = listSize;
            }
            for (int i = firstVisiblePosition; i < lastVisiblePosition; i++) {
                MessageModel temp = messages.get(i);
                if (temp.getSendType() == MessageModel.MSG_SEND_TYPE_RECEIVE) {
                    readSeqs.add(temp.getSeq());
                }
                if (temp.getSeq() > 0 && temp.getSendType() == MessageModel.MSG_SEND_TYPE_SEND) {
                    unreadSeqs.add(temp.getSeq());
                }
            }
            if (readSeqs.size() > 0) {
                // Only the first and last seq of the range are sent. When the request succeeds,
                // each collected seq is marked read in the local database, and a failure changes
                // nothing.
                long startSeq = readSeqs.get(0);
                long endSeq = readSeqs.get(readSeqs.size() - 1);
                ApiRequests.fetchPeerSeq(this, chatType, recvInfo.getFromId(), groupType, recvInfo.getGid(), startSeq, endSeq, new ResultCallback() {
                    @Override
                    public void onResponse(JSONObject json, int status, String desc, String tag) {
                        if (status == 0) {
                            for (long seq : readSeqs) {
                                DatabaseHelper.getInstance().getMessageDao().markRead(recvInfo.getFromId(), chatType, groupType, recvInfo.getGid(), seq);
                            }
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                }, "report_read_msg");
            }
            // The read counts for the user's own visible messages come back in onResponse under
            // "get_unread_msg_count" and are merged into the list there.
            if (unreadSeqs.size() > 0) {
                ApiRequests.fetchMessageSeq(this, chatType, recvInfo.getFromId(), groupType, recvInfo.getGid(), unreadSeqs.get(0), unreadSeqs.get(unreadSeqs.size() - 1), this, "get_unread_msg_count");
            }
        }
    }

    @Subscribe
    public void onEventMainThread(MessageCounter messageCounter) {
        // Type 5 carries read counts. Its chat count field is compared with chatType, then its
        // order count with the peer uid in one-to-one chats, or its notice and system counts with
        // the group type and group id in group chats. Matching seqs in the list get the new unread
        // numbers.
        switch (messageCounter.getType()) {
            case 5: {
                if (messageCounter.getChatCount() == chatType) {
                    boolean match = false;
                    switch (messageCounter.getChatCount()) {
                        case 0:
                            if (messageCounter.getOrderCount() == recvInfo.getFromId()) {
                                match = true;
                            }
                            break;
                        case 1:
                            if (messageCounter.getNoticeCount() == groupType) {
                                if (messageCounter.getSystemCount() == recvInfo.getGid()) {
                                    match = true;
                                }
                            }
                            break;
                    }
                    if (match) {
                        List<UnreadModel> unreadModels = messageCounter.getUnreadModels();
                        if (unreadModels != null && unreadModels.size() != 0) {
                            for (UnreadModel unreadModel : unreadModels) {
                                for (MessageModel msg : messages) {
                                    if (unreadModel.getSeq() == msg.getSeq()) {
                                        msg.setUnReadCount(unreadModel.getNumber());
                                    }
                                }
                            }
                            msgAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;
            }
            // Type 9 carries a newest message. It is matched to this session by chat type and then
            // by recipient or by group type and group id, and it is passed through the handler so
            // the list change runs in the handler's message queue.
            case 9: {
                MessageModel msg = messageCounter.getLastMessage();
                if (msg != null) {
                    int msgType = msg.getType();
                    if (msgType == chatType) {
                        int to = msg.getTo();
                        int gtype = msg.getGtype();
                        int guid = msg.getGuid();
                        boolean match = false;
                        switch (msgType) {
                            case 0:
                                if (to == recvInfo.getFromId()) {
                                    match = true;
                                }
                                break;
                            case 1:
                                if (gtype == groupType) {
                                    if (guid == recvInfo.getGid()) {
                                        match = true;
                                    }
                                }
                                break;
                        }
                        if (match) {
                            handler.obtainMessage(MessageHandler.REFRESH_NEW_MESSAGE, msg).sendToTarget();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // The bottom moving up by more than the threshold means the keyboard opened. The add
        // toggle is unchecked, the panel is hidden and the list scrolls to the newest message, so
        // the panel and the keyboard are never both shown.
        if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > layoutChangeThreshold) {
            chatList.stopLoadMore();
            addCheckBox.setChecked(false);
            postScrollDelayed(0);
            hideAddPanel(true);
        } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > layoutChangeThreshold) {

        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Checking opens the add panel and always returns the bar to text mode, showing the send
        // button or the toggle as the text length decides. Unchecking closes the panel and, in
        // text mode, brings the keyboard back.
        if (isChecked) {
            showAddPanel();
            sendEditText.setVisibility(View.VISIBLE);
            voiceSendButton.setVisibility(View.GONE);
            leftIconButton.setImageResource(R.drawable.icon_voice_btn_selector);
            if (sendEditText.getText().toString().length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                addCheckBox.setVisibility(View.GONE);
            } else {
                sendButton.setVisibility(View.GONE);
                addCheckBox.setVisibility(View.VISIBLE);
            }
        } else {
            hideAddPanel(true);
        }
    }

    private void hideAddPanel(boolean showKeyboard) {
        // In voice mode the text field is hidden, so the keyboard is never requested. Nothing
        // happens unless the panel is actually showing.
        if (!sendEditText.isShown()) {
            showKeyboard = false;
        }
        if (addLayout.isShown()) {
            if (showKeyboard) {
                addLayout.setVisibility(View.GONE);
                // The resize input mode that showAddPanel turned off is restored. With the
                // keyboard requested, onAddPanelHidden runs 200 ms later, after the keyboard has
                // had time to appear.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                KeyboardUtils.requestFocusAndShowKeyboard(sendEditText);
                sendEditText.postDelayed(this::onAddPanelHidden, 200L);
            } else {
                addLayout.setVisibility(View.GONE);
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                onAddPanelHidden();
            }
        }
    }

    private void showAddPanel() {
        // The keyboard is hidden and the input mode is set to keep it hidden while the panel is
        // up. The panel height is the content height plus the header height, and the list then
        // scrolls to the newest message.
        KeyboardUtils.hideSoftInput(sendEditText);
        addLayout.setVisibility(View.VISIBLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        int keyboardHeight = KeyboardUtils.getContentHeight(this) + headerHeight;
        adjustInputPadding(keyboardHeight);
        chatList.stopLoadMore();
        postScrollDelayed(0);
    }

    private void adjustInputPadding(int keyboardHeight) {

    }

    public void onAddPanelHidden() {

    }

    private void setAddCheckedSilently(boolean isChecked) {
        // The listener is detached around the change so onCheckedChanged does not run, which keeps
        // the panel and keyboard logic from firing.
        addCheckBox.setOnCheckedChangeListener(null);
        addCheckBox.setChecked(isChecked);
        addCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * Runs all UI work that is posted or delayed. The activity is held through a WeakReference, so
     * pending delayed messages do not keep a destroyed screen alive, and messages that arrive
     * after it is collected are dropped.
     */
    static class MessageHandler extends Handler {
        public static final int UPDATE_HISTORY_MESSAGE = 1;
        public static final int FOCUS_SEND_MSG_EDITTEXT = 2;
        public static final int REFRESH_NEW_MESSAGE = 4;
        private WeakReference<ChatMsgViewHalfActivity> activityRef;
        private static final int REPORT_DELAYED = 3;

        public MessageHandler(ChatMsgViewHalfActivity chatMsgViewActivity) {
            activityRef = new WeakReference<ChatMsgViewHalfActivity>(chatMsgViewActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChatMsgViewHalfActivity chatMsgViewActivity = activityRef.get();
            if (chatMsgViewActivity != null) {
                switch (msg.what) {
                    case UPDATE_HISTORY_MESSAGE: {
                        // The list object passed in becomes messages, is given to the adapter, and
                        // is then reversed in place before the redraw. An empty result falls back
                        // to a server pull through onRefresh.
                        chatMsgViewActivity.messages = (List<MessageModel>) msg.obj;
                        chatMsgViewActivity.msgAdapter.setMessages(chatMsgViewActivity.messages);
                        if (chatMsgViewActivity.messages != null && chatMsgViewActivity.messages.size() > 0) {
                            Collections.reverse(chatMsgViewActivity.messages);
                            chatMsgViewActivity.msgAdapter.notifyDataSetChanged();
                            chatMsgViewActivity.postScrollDelayed(0L);
                        } else {
                            chatMsgViewActivity.onRefresh();
                        }
                        break;
                    }
                    case FOCUS_SEND_MSG_EDITTEXT: {
                        // Unchecking the add toggle goes through onCheckedChanged, which closes
                        // the add panel. The keyboard is then shown with SHOW_FORCED.
                        chatMsgViewActivity.sendEditText.requestFocus();
                        chatMsgViewActivity.addCheckBox.setChecked(false);
                        chatMsgViewActivity.inputMethodManager.showSoftInput(chatMsgViewActivity.sendEditText, InputMethodManager.SHOW_FORCED);
                        break;
                    }
                    case REPORT_DELAYED: {
                        chatMsgViewActivity.reportVisibleRead();
                        break;
                    }
                    case REFRESH_NEW_MESSAGE: {
                        // New messages are matched by msgkey rather than seq, so a message already
                        // in the list, such as one sent from this screen, is replaced in place and
                        // redrawn. An unmatched message is appended, scrolled to after 300 ms, and
                        // saved as the session's latest message. Any exception is logged so one
                        // bad message does not stop the handler.
                        try {
                            MessageModel newMessage = (MessageModel) msg.obj;
                            boolean found = false;
                            int size = chatMsgViewActivity.messages.size();
                            for (int j = 0; j < size; j++) {
                                MessageModel temp = chatMsgViewActivity.messages.get(j);
                                if (temp.getMsgkey() == newMessage.getMsgkey()) {
                                    found = true;
                                    chatMsgViewActivity.messages.remove(j);
                                    chatMsgViewActivity.messages.add(j, newMessage);
                                    break;
                                }
                            }
                            if (!found) {
                                chatMsgViewActivity.messages.add(newMessage);
                                chatMsgViewActivity.msgAdapter.setMessages(chatMsgViewActivity.messages);
                                chatMsgViewActivity.postScrollDelayed(300L);
                                DatabaseHelper.getInstance().getSessionDao().saveMessage(chatMsgViewActivity.recvInfo, newMessage);
                            } else {
                                chatMsgViewActivity.msgAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        }
    }
}
