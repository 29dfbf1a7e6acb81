/*
 * Chat conversation screen that shows one peer or group session from the local database, sends
 * text, voice, image and video messages through the send service, and merges messages that arrive
 * later. initViews builds the views and ends with handleIntent, which reads the RecvInfoModel and
 * configures the screen for its chat type. onResume refreshes that session and decides whether to
 * reload the list from the database or pull from the server. Results come back through
 * ChatMsgHandler (what 1 loads, 2 shows the keyboard, 3 reports reads, 4 merges a new message),
 * through onStatus for pulled batches, and through onResponse and EventBus events for read counts.
 * All of them share the messages list, recvInfo and chatType/groupType, and the soft keyboard and
 * "+" panel take turns resizing the message container.
 */
package com.eldaren.prints.partsmall.module.chat;

import android.Manifest;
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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jude.swipbackhelper.SwipeBackHelper;
import com.jude.swipbackhelper.SwipeListener;
import com.orhanobut.dialogplus.DialogPlus;
import com.tbruyelle.rxpermissions.RxPermissions;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.AtMsgModel;
import com.eldaren.prints.partsmall.entity.chat.ChatViewAddFuncModel;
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
import com.eldaren.prints.partsmall.module.chat.adapter.FuncAdapter;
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
import com.eldaren.prints.partsmall.widget.MyGridView;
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
import rx.schedulers.Schedulers;

public class ChatMsgViewActivity extends BaseActivity implements TextWatcher, View.OnClickListener,
        View.OnLayoutChangeListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener,
        ResultCallback, StatusCallback, MessageListener, ItemClickListener, XListView.XListViewListener,
        ChatMessageView.MessageActionListener {
    /**
     * Created in onResume and released and nulled in both onPause and onDestroy, so it exists only
     * while the screen is resumed.
     */
    public SimpleChatHandler chatHandler;
    /**
     * Backs the adapter, and row positions index it directly. loadLocalMessages and ChatMsgHandler
     * what 1 replace the reference, so code must not keep the old list.
     */
    private List<MessageModel> messages = new ArrayList<>();
    /**
     * 消息显示列表
     */
    private XListView chatList;
    /**
     * 阴影线
     */
    private ImageView shadowView;
    /**
     * 消息列表适配器
     */
    private MessageAdapter messageAdapter;
    /**
     * 输入框
     */
    private EditText inputEdit;
    /**
     * Shown in place of inputEdit only after RECORD_AUDIO is granted; its listener sends each
     * finished recording as a voice message.
     */
    private AudioRecorderButton voiceSendBtn;
    /**
     * 底部"发送"按钮、语音图标按钮
     */
    private Button sendBtn;
    /**
     * Switches between text and voice input; its icon shows the mode a tap switches to.
     */
    private ImageButton leftIconBtn;
    /**
     * 消息容器
     */
    private LinearLayout chatMsgContainer;
    /**
     * 附加功能布局(加号展开)
     */
    private LinearLayout addLayout;
    /**
     * 添加文件按钮
     */
    private CheckBox addCheckBox;
    /**
     * @ 标志View
     */
    private TextView atYouTv;
    /**
     * 文字消息输入框是否可以@
     */
    private boolean atEnabled = false;
    /**
     * Set by the first one-character insertion while @ is enabled, and cleared again on every
     * onResume.
     */
    private boolean atInserted = false;
    /**
     * 软键盘管理器
     */
    private InputMethodManager inputMethodManager;
    /**
     * 根布局
     */
    private LinearLayout rootLayout;
    /**
     * Loaded once in initViews from the user DAO for the signed-in account.
     */
    private MineInfo mineInfo;
    /**
     * Read from preferences in initViews.
     */
    private int keyboardHeight;
    /**
     * One third of the display height, e.g. 640 on a 1920-pixel screen; onLayoutChange treats a
     * drop of the root's bottom by more than this as the keyboard opening.
     */
    private int layoutChangeThreshold;
    /**
     * Taken from the top bar's layout params; toggleAddLayout subtracts it from the panel's top to
     * size the message container.
     */
    private int titleBarHeight;
    /**
     * True while an @ target is not yet in the list; a manual pull result in onStatus then calls
     * locateAtMessage again.
     */
    private boolean pendingLocate;
    private ClipboardManager clipboardManager;
    /**
     * Identifies the peer or group for every DAO and API call. Set from the intent, then replaced
     * in onResume by the stored session row when one exists.
     */
    private RecvInfoModel recvInfo;
    /**
     * Long-press menu; onOperationSelected and onMenuDismiss dismiss it.
     */
    private DialogPlus actionDialog;
    /**
     * Animation view of the sent voice bubble now playing; null when none is playing.
     */
    private View playingSendView;
    /**
     * Animation view of the received voice bubble now playing; null when none is playing.
     */
    private View playingRecvView;
    /**
     * List position of the last playVoice call, -1 before any; lets a second tap on the same
     * bubble stop playback.
     */
    private int playingPosition = -1;
    /**
     * Deep copy of the long-pressed message, cleared when the menu is dismissed.
     */
    private MessageModel selectedMessage;
    /**
     * Adapter for the "+" panel grid.
     */
    private FuncAdapter addFuncAdapter;
    /**
     * onItemClick indexes this by grid position, so it must match what addFuncAdapter shows;
     * funcId 1 picks images and 2 takes a photo.
     */
    private ArrayList<ChatViewAddFuncModel> addFuncList;
    /**
     * Output path returned by ImagePicker.takePhoto, read back when the camera result arrives.
     */
    private String cameraPath;
    /**
     * 会话类型
     */
    private int chatType;
    /**
     * Group subtype from recvInfo. 0 enables @, 5 disables it, and 10 marks the group as special
     * in setupAddFunc.
     */
    private int groupType;
    /**
     * True only for chat types 0 and 1; gates the scroll listener, read reporting and the
     * adapter's time display.
     */
    private boolean supportsReadReport = false;
    /**
     * Set once in setupAddFunc for group type 10.
     */
    private boolean isSpecialGroup = false;
    /**
     * Seq of the first @ record found by updateAtState; locateAtMessage scrolls to the message
     * with this seq.
     */
    private long atSeq;
    /**
     * Created on first resend and reused; each use installs a new confirm listener.
     */
    private ConfirmDialog confirmDialog;
    /**
     * Created in initViews; onResume, appendAtName, loadLocalMessages and the event handler post
     * work through it.
     */
    private ChatMsgHandler handler;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A new intent can point at another conversation, so session state is rebuilt and the list
        // reloaded, unless handleIntent closed the screen.
        handleIntent(intent);
        if (!isFinishing()) {
            loadLocalMessages();
        }
    }

    /**
     * Reads the conversation from the intent and configures input and features by chat type. On
     * missing data, or a notification launch without a login, it finishes the activity; callers
     * check isFinishing, and onResume returns early when recvInfo is null. It uses chatList and
     * messageAdapter, so it must run after initViews has created them.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Launches from a push notification need the login checked first.
            if (intent.getBooleanExtra("from_notify", false)) {
                // 推送消息点击进入，检查登录状态
                AppPreferences.getInstance().getUid();
                if (!AppPreferences.getInstance().isLogin()) {
                    // 当前的登录信息已丢失，重新登录
                    AppPreferences.getInstance().logout();
                    ApiRequests.startPushService();
                    // 进入登录界面进行登录
                    Intent loginIntent = new Intent(ChatMsgViewActivity.this, LoginActivity.class);
                    // If LoginActivity is already on the back stack, the activities above it are
                    // finished instead of a new copy being stacked.
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(loginIntent);
                    ToastUtils.showResToast(R.string.text_login_session_timeout);
                    finish();
                    // Also closes whatever activity AppState records as current, not only this
                    // one.
                    if (AppState.currentActivity != null) {
                        AppState.currentActivity.finish();
                    }
                    return;
                }
            }

            // Required extra; without it the screen cannot address any peer or group.
            recvInfo = (RecvInfoModel) intent.getSerializableExtra("extra_recv_info");

            if (recvInfo == null) {
                ToastUtils.showResToast(R.string.text_extra_error);
                finish();
            } else {
                setTitleFromRecv(recvInfo);
                chatType = recvInfo.getType();
                groupType = recvInfo.getgType();

                // Single chats never allow @. The send container is hidden when the peer is in the
                // contacts DAO and shown otherwise.
                switch (chatType) {
                    case MessageModel.MSG_CHAT_SINGLE:
                        atEnabled = false;
                        if (DatabaseHelper.getInstance().getContactsDao().findByUid(
                                recvInfo.getFromId()) != null) {
                            findViewById(R.id.msg_send_container).setVisibility(View.GONE);
                        } else {
                            findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                        }
                        break;
                    case MessageModel.MSG_CHAT_GROUP:
                        // Group type 0 enables @, type 5 disables it, and every group type shows
                        // the send container except type 0, which leaves it as laid out.
                        if (groupType == 0) {
                            atEnabled = true;
                        } else if (groupType == 5) {
                            atEnabled = false;
                            findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                        } else {
                            findViewById(R.id.msg_send_container).setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }

                // Chat types 0 and 1 are the only ones with read reporting.
                supportsReadReport = chatType == 0 || chatType == 1;
                // 滚动停止时处理当前可见的消息
                if (supportsReadReport) {
                    // Reports are sent only when scrolling settles, so a fling does not send a
                    // request for every frame.
                    chatList.setOnScrollListener(new AbsListView.OnScrollListener() {
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                ChatMsgViewActivity.this.onScrollIdle();
                            }
                        }

                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                             int totalItemCount) {
                        }
                    });
                }

                // Time display follows the same flag as read reporting.
                messageAdapter.setShowTime(supportsReadReport);
                // For group chats this rebuilds the "+" panel entries.
                setupAddFunc();
            }
        } else {
            ToastUtils.showResToast(R.string.text_extra_error);
            finish();
        }
    }

    /**
     * Steps in order: reload the session row, hook layout changes, create chatHandler, zero the
     * unread count, publish the open chat to AppState, refresh the @ banner, schedule a read
     * report, then bring the list up to date with the database or the server.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (recvInfo == null) {
            return;
        }

        // Looks up the stored session by peer id, chat type, group type and gid; a stored row
        // replaces the intent's copy.
        RecvInfoModel sessionInfo = DatabaseHelper.getInstance().getSessionDao().find(
                recvInfo.getFromId(), chatType, groupType, recvInfo.getGid());
        if (sessionInfo != null) {
            recvInfo = sessionInfo;
        }

        rootLayout.addOnLayoutChangeListener(this);

        if (chatHandler == null) {
            // 事件处理器
            chatHandler = new SimpleChatHandler(null, this);
        }

        // The unread count is zeroed in memory and then persisted by updateUnReadCount.
        recvInfo.setUnReadCount(0);
        updateUnReadCount();

        // The chat id is the peer uid for single chats and the gid for group chats; other types
        // keep fromId.
        int recvId = recvInfo.getFromId();
        switch (chatType) {
            case MessageModel.MSG_CHAT_SINGLE:
                recvId = recvInfo.getFromId();
                break;
            case MessageModel.MSG_CHAT_GROUP:
                recvId = recvInfo.getGid();
                break;
            default:
                break;
        }

        // Set here and cleared to false and 0 in onPause, so they hold only while this screen is
        // resumed.
        AppState.chatActive = true;
        AppState.currentChatId = recvId;
        // When AppState.currentChatType equals this chat's id, notification 4107 is cancelled and
        // the field reset to -1, so the match happens once.
        if (AppState.currentChatType == recvId) {
            NotificationHelper.getInstance().cancelNotification(4107);
            AppState.currentChatType = -1;
        }

        updateAtState();

        // Message 3 runs onScrollIdle after 500 ms, giving the list time to lay out before visible
        // positions are read.
        handler.sendEmptyMessageDelayed(3, 500);

        atInserted = false;

        // Messages may have been saved while paused. Example: memory holds seqs up to 40 but the
        // database maximum is 42; no entry matches 42, so the list is reloaded.
        if (messages != null && messages.size() != 0) {
            // 检查本地最新记录是否已在内存中，否则重新读取本地消息
            long lastSeq = DatabaseHelper.getInstance().getMessageDao().queryMaxSeq(recvInfo.getFromId(),
                    recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid());
            boolean consistent = false;
            for (int i = messages.size() - 1; i >= 0; --i) {
                MessageModel msg = messages.get(i);
                if (msg.getSeq() == lastSeq) {
                    consistent = true;
                    break;
                }
            }

            if (!consistent) {
                loadLocalMessages();
            }

            // Offline, the shadow line under the title is hidden.
            if (!DeviceInfo.isNetworkConnected(this)) {
                shadowView.setVisibility(View.GONE);
            }
        } else {
            // 本地没有消息时从服务器拉取
            int count = DatabaseHelper.getInstance().getMessageDao().countMessages(
                    recvInfo.getFromId(), recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid());
            if (count == 0) {
                onRefresh();
            } else {
                loadLocalMessages();
            }
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_chatmsgview;
    }

    /**
     * Registers with EventBus (onDestroy unregisters), binds every view and listener, and ends
     * with handleIntent because that needs chatList and messageAdapter.
     */
    @Override
    protected void initViews() {
        EventBus.getDefault().register(this);
        setMainTitle(R.string.text_trader);
        setBackClick(this::onBackClick);
        // Closing by swipe clears the in-chat flag just as handleBack does on exit.
        SwipeBackHelper.getCurrentPage(ChatMsgViewActivity.this).addListener(new SwipeListener() {
            @Override
            public void onScroll(float percent, int px) {

            }

            @Override
            public void onEdgeTouch() {

            }

            @Override
            public void onScrollToClose() {
                AppPreferences.getInstance().setInChat(false);
            }
        });

        handler = new ChatMsgHandler(this);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        WindowManager wm = getWindowManager();
        // Example: a 2400-pixel display gives a threshold of 800.
        layoutChangeThreshold = wm.getDefaultDisplay().getHeight() / 3;
        keyboardHeight = AppPreferences.getInstance().getKeyboardHeight();
        View wrapperTopView = findViewById(R.id.tool_bar_top);
        titleBarHeight = wrapperTopView.getLayoutParams().height;

        // 根布局
        rootLayout = findViewById(R.id.chat_root_layout);
        chatMsgContainer = findViewById(R.id.chat_msg_container);
        // 附加功能组件布局
        addLayout = findViewById(R.id.add_layout);

        // 消息列表
        chatList = findViewById(R.id.chat_list);
        shadowView = findViewById(R.id.shadow_line_iv);

        // 我方消息相关组件
        inputEdit = findViewById(R.id.msg_send_content);
        voiceSendBtn = findViewById(R.id.voice_send_btn);
        // Starting a recording resets any playing bubble's icon and stops the player so audio does
        // not overlap.
        voiceSendBtn.setAudioRecordListener(new AudioRecorderButton.AudioRecordListener() {
            @Override
            public void onRecordStart() {
                stopVoicePlayback();

                if (AudioPlayer.isPlaying()) {
                    AudioPlayer.stop();
                }
            }

            @Override
            public void onRecordFinish(float duration, String path) {
                // The duration is truncated to whole seconds and raised to at least 1, e.g. 0.6 s
                // becomes 0 and then 1; type 5 is the voice message type used by sendMessage.
                int time = (int) duration;

                if (time == 0) {
                    time = 1;
                }
                // 发送语音消息
                sendMessage(null, path, 5, time);
            }
        });
        sendBtn = findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(this);
        leftIconBtn = findViewById(R.id.left_icon_btn);
        leftIconBtn.setOnClickListener(this);
        addCheckBox = findViewById(R.id.add_iv);
        addCheckBox.setOnCheckedChangeListener(this);

        // 显示列表
        messageAdapter = new MessageAdapter(this, this,
                ChatMsgViewActivity.this, this, false, true);
        chatList.setAdapter(messageAdapter);
        // Pull-down only: it calls onRefresh, which requests server messages up to the first
        // positive seq in the list.
        chatList.setPullLoadEnable(false);
        chatList.setPullRefreshEnable(true);
        chatList.setXListViewListener(this);
        // Touching the list collapses the keyboard or the "+" panel.
        chatList.setOnTouchListener(this::onTouchInput);

        // @您
        atYouTv = findViewById(R.id.at_you_tv);
        atYouTv.setOnClickListener(this);

        inputEdit.setOnClickListener(this);
        inputEdit.setOnEditorActionListener(this::onEditorAction);
        inputEdit.addTextChangedListener(this);

        mineInfo = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();

        MyGridView addFuncGridView = findViewById(R.id.add_func_gv);

        addFuncAdapter = new FuncAdapter(this);
        addFuncGridView.setAdapter(addFuncAdapter);
        // Starts with image picking (1) and photo taking (2); refreshAddFuncList rebuilds the same
        // pair for groups.
        addFuncList = new ArrayList<>();
        addFuncList.add(new ChatViewAddFuncModel(getString(R.string.text_msg_image),
                R.drawable.bg_msg_add_img_btn_selector, 1));
        addFuncList.add(new ChatViewAddFuncModel(getString(R.string.text_msg_take_image),
                R.drawable.bg_msg_add_take_img_btn_selector, 2));
        addFuncAdapter.setFuncs(addFuncList);
        addFuncGridView.setOnItemClickListener(this);

        handleIntent(getIntent());
    }

    void onBackClick(View v) {
        handleBack();
    }

    /**
     * Unchecks "+" silently so onCheckedChanged does not call toggleAddLayout(true), which would
     * reopen the keyboard. It then hides the keyboard, or else collapses the panel without one.
     * Returning false leaves the touch to the list, so scrolling still works.
     */
    boolean onTouchInput(View view, MotionEvent event) {
        if (addCheckBox.isChecked()) {
            setAddCheckedSilently(false);
        }

        if (KeyboardUtils.isKeyboardShowing(this)) {
            KeyboardUtils.hideSoftInput(inputEdit);
        } else if (addLayout.isShown()) {
            toggleAddLayout(false);
        }
        return false;
    }

    /**
     * Only the IME send action sends; returning false still lets the editor do its default
     * handling.
     */
    boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                sendTextMessage();
                break;
        }
        return false;
    }

    /**
     * Clears the AppState markers set in onResume, releases chatHandler and stops voice playback,
     * so nothing keeps playing behind another screen.
     */
    @Override
    public void onPause() {
        super.onPause();

        AppState.chatActive = false;
        AppState.currentChatId = 0;

        if (chatHandler != null) {
            chatHandler.release();
            chatHandler = null;
        }

        stopVoicePlayback();
        AudioPlayer.stop();
    }

    /**
     * 更新未读消息数
     */
    private void updateUnReadCount() {
        if (recvInfo != null) {
            DatabaseHelper.getInstance().getSessionDao().save(recvInfo);
        }
    }

    /**
     * The first @ record's seq becomes atSeq, and the banner is shown only when records exist. The
     * session's @ count is stored either way, 0 when the list is null or empty; atSeq then keeps
     * its previous value.
     */
    private void updateAtState() {
        List<AtMsgModel> list = DatabaseHelper.getInstance().getAtMsgDao()
                .findBySession(recvInfo.getgType(), recvInfo.getGid());
        int count = 0;
        if (list != null && list.size() > 0) {
            count = list.size();
            atSeq = list.get(0).getSeq();
            atYouTv.setVisibility(View.VISIBLE);
        } else {
            atYouTv.setVisibility(View.GONE);
        }

        DatabaseHelper.getInstance().getSessionDao().setAtMeCount(recvInfo, count);
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /*
     * 软键盘或附加面板显示时先收起，否则退出聊天界面
     */
    public void handleBack() {
        if (KeyboardUtils.isKeyboardShowing(this)) {
            KeyboardUtils.hideSoftInput(inputEdit);
        } else if (addLayout.isShown()) {
            toggleAddLayout(false);
        } else {
            AppPreferences.getInstance().setInChat(false);
            finish();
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

        MessageReceiver.getInstance().cancelMessages(4097);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.at_you_tv:
                locateAtMessage();
                break;
            case R.id.left_icon_btn:
                // inputEdit is gone only in voice mode, so this branch switches to text, picks
                // send or "+" by whether text exists, and posts message 2 to refocus and show the
                // keyboard after 50 ms.
                if (inputEdit.getVisibility() == View.GONE) {
                    inputEdit.setVisibility(View.VISIBLE);
                    voiceSendBtn.setVisibility(View.GONE);
                    leftIconBtn.setImageResource(R.drawable.icon_voice_btn_selector);

                    if (inputEdit.getText().toString().length() > 0) {
                        sendBtn.setVisibility(View.VISIBLE);
                        addCheckBox.setVisibility(View.GONE);
                    } else {
                        sendBtn.setVisibility(View.GONE);
                        addCheckBox.setVisibility(View.VISIBLE);
                    }

                    handler.sendEmptyMessageDelayed(2, 50);
                } else {
                    // Switching to voice waits for the RECORD_AUDIO result in onRecordPermission;
                    // the "+" panel is collapsed silently right away.
                    RxPermissions.getInstance(this)
                            .request(Manifest.permission.RECORD_AUDIO).subscribe(this::onRecordPermission);
                    setAddCheckedSilently(false);
                    toggleAddLayout(false);
                }
                break;
            case R.id.send_btn:
                sendTextMessage();
                break;
            default:
                break;
        }
    }

    /**
     * Granted: resets the recorder, swaps it in for the text box, hides the keyboard and shows "+"
     * instead of send. Denied: shows the permission dialog and keeps text mode.
     */
    void onRecordPermission(Boolean isGranted) {
        if (isGranted) {
            voiceSendBtn.reset();
            inputEdit.setVisibility(View.GONE);
            voiceSendBtn.setVisibility(View.VISIBLE);
            leftIconBtn.setImageResource(R.drawable.icon_keyboard_btn_selector);
            // 关闭键盘
            inputMethodManager.hideSoftInputFromWindow(
                    inputEdit.getWindowToken(), 0);
            sendBtn.setVisibility(View.GONE);
            addCheckBox.setVisibility(View.VISIBLE);
        } else {
            DialogUtil.showPermissionDialog(this,
                    R.string.text_open_record_audio_permission,
                    R.string.text_open_app_permission, null);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int funcId = addFuncList.get(position).getFuncId();
        switch (funcId) {
            case 1:
                setAddCheckedSilently(false);
                toggleAddLayout(false);
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA).subscribe(this::onPickImagesPermission);
                break;
            case 2:
                setAddCheckedSilently(false);
                toggleAddLayout(false);
                RxPermissions.getInstance(this)
                        .request(Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.CAMERA).subscribe(this::onTakePhotoPermission);
                break;
            default:
                break;
        }
    }

    void onPickImagesPermission(Boolean isGranted) {
        if (isGranted) {
            // 进入多图选择页面
            ImagePicker.pick(ChatMsgViewActivity.this, 9, ImagePicker.MODE_MULTI);
        } else {
            DialogUtil.showPermissionDialog(this,
                    R.string.text_open_camera_permission,
                    R.string.text_open_app_permission, null);
        }
    }

    /**
     * The returned path is stored so the REQUEST_CAMERA result can send it.
     */
    void onTakePhotoPermission(Boolean isGranted) {
        if (isGranted) {
            // 调用系统相机
            cameraPath = ImagePicker.takePhoto(ChatMsgViewActivity.this);
        } else {
            DialogUtil.showPermissionDialog(this,
                    R.string.text_open_camera_permission,
                    R.string.text_open_app_permission, null);
        }
    }

    /**
     * 定位到@我的消息，本地没有时从服务器拉取
     */
    private void locateAtMessage() {
        boolean found = false;
        if (messages != null) {
            for (int i = 0; i < messages.size(); ++i) {
                MessageModel message = messages.get(i);
                if (message != null) {
                    long seq = message.getSeq();
                    if (message.getSeq() == atSeq) {
                        pendingLocate = false;
                        chatList.setSelection(i);
                        DatabaseHelper.getInstance().getAtMsgDao().delete(seq, message.getGtype(),
                                message.getGuid());
                        DatabaseHelper.getInstance().getSessionDao().updateAtMeMsgKey(recvInfo, seq);
                        updateAtState();
                        found = true;
                        break;
                    }
                }
            }
        }

        if (!found) {
            pendingLocate = true;
            onRefresh();
        } else {
            pendingLocate = false;
        }
    }

    /**
     * 发送文本消息
     */
    private void sendTextMessage() {
        String text = inputEdit.getText().toString();
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtils.showResToast(R.string.text_msg_send_empty);
        } else {
            sendMessage(text, null, 0, 0);
            inputEdit.setText("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // When @ is enabled, atInserted is set on the first one-character insertion and stays set
        // until onResume.
        if (atEnabled && count == 1 && !atInserted) {
            atInserted = true;
            String input = s.toString();
            int selection = inputEdit.getSelectionStart();
            input.substring(selection - 1, selection);
        }

        // Any text shows send and hides "+"; empty text does the reverse.
        if (s.toString().length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
            addCheckBox.setVisibility(View.GONE);
        } else {
            sendBtn.setVisibility(View.GONE);
            addCheckBox.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            String str = inputEdit.getText().toString();
            // Empty text or a cursor at 0 has no previous character to inspect.
            if(str.length() == 0) {
                return super.dispatchKeyEvent(event);
            }
            int index = inputEdit.getSelectionStart();
            if (index == 0) {
                return super.dispatchKeyEvent(event);
            }

            String str2 = str.substring(index - 1, index);
            if (AppState.fieldSeparator.equals(str2)) {
                String content = str.substring(0, index);
                int begin = content.lastIndexOf("@");
                if (begin != -1) {
                    // 删除@xxx<fs>
                    inputEdit.getText().delete(begin, index);
                    return true;
                } else {
                    return super.dispatchKeyEvent(event);
                }
            } else {
                return super.dispatchKeyEvent(event);
            }
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void onMessageClick(MessageModel message) {
        message.getFrom();
        message.getGtype();
        recvInfo.getFromType();
    }

    @Override
    public void onAvatarLongClick(MineInfo info) {
        // Long-pressing an avatar inserts a mention only in chats where @ is enabled.
        if (atEnabled) {
            appendAtName(info, true);
        }
    }

    /**
     * Rejects a null info, uids 0 through 5 and a null name. Builds "@" + name + separator when
     * filterSelf is true, or name + separator otherwise, and inserts it at the cursor.
     */
    private void appendAtName(MineInfo info, boolean filterSelf) {
        if (info == null) {
            return;
        }

        int infoId = info.getUid();
        if (infoId == 0
                || infoId == 1
                || infoId == 2
                || infoId == 3
                || infoId == 4
                || infoId == 5) {
            return;
        }

        String name = info.getName();

        if (name == null) {
            return;
        }

        StringBuilder builder = new StringBuilder();
        if (filterSelf) {
            builder.append("@");
        }
        builder.append(name);
        builder.append(AppState.fieldSeparator);
        String nameString = builder.toString();

        int selection = inputEdit.getSelectionStart();
        Editable editable = inputEdit.getText();
        // The text watcher is detached during the insert, so onTextChanged does not see it or
        // change the send button and atInserted.
        inputEdit.removeTextChangedListener(this);
        editable.insert(selection, nameString);
        inputEdit.addTextChangedListener(this);

        // 重新显示输入法
        handler.sendEmptyMessageDelayed(2, 50);
    }

    @Override
    public void onResponse(JSONObject jsonObject, int msgId, String msg, String tag) {
        closeDialog();

        if (msgId == 0) {
            if ("get_unread_msg_count".equals(tag)) {
                // 获取对方发送的，自己的未读消息计数
                MsgNotifyModel msgNotify = new Gson().fromJson(jsonObject.toString(),
                        MsgNotifyModel.class);
                if (msgNotify != null) {
                    List<UnreadModel> list = msgNotify.getList();
                    // For each reported seq, matching in-memory messages take the new count, and
                    // the DAO is updated whether or not a match was loaded.
                    if (list != null && list.size() != 0) {
                        for (UnreadModel unread : list) {
                            int count = unread.getNumber();

                            for (int i = 0; i < messages.size(); ++i) {
                                MessageModel message = messages.get(i);
                                long seq = unread.getSeq();
                                if (seq == message.getSeq()) {
                                    messages.get(i).setUnReadCount(count);
                                }
                            }

                            DatabaseHelper.getInstance().getMessageDao().updateUnreadCount(
                                    msgNotify.getFrom(), msgNotify.getType(), msgNotify.getGtype(),
                                    msgNotify.getGid(), unread.getSeq(), count);
                        }

                        messageAdapter.notifyDataSetChanged();
                    }
                }
            } else if (tag.equals("withdraw_msg")) {
            }
        } else {
            // Failed withdrawals map status -1 and -2 to specific toasts; any other status shows
            // the generic server error.
            if (tag.equals("withdraw_msg")) {
                int msgRes = R.string.text_server_extra_error;

                switch (msgId) {
                    case -1:
                        msgRes = R.string.text_msg_can_not_withdraw;
                        break;
                    case -2:
                        msgRes = R.string.text_msg_withdraw_timeout;
                        break;
                    default:
                        break;
                }
                ToastUtils.showResToast(msgRes);
            }
        }
    }

    @Override
    public void onFailure() {
        closeDialog();
    }

    @Override
    public void onMessageContentClick(View view, int position) {
        MessageModel message = messages.get(position);
        int type = message.getMsgtype();

        switch (type) {
            case MessageModel.MSG_TYPE_IMAGE:
                // 打开大图
                viewImages(position);
                break;
            case MessageModel.MSG_TYPE_AUDIO:
                // 播放语音
                playVoice(message, view, position);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResendClick(int position) {
        if (!DeviceInfo.isNetworkConnected(this)) {
            ToastUtils.showResToast(R.string.text_check_network);
        } else {
            final MessageModel message = messages.get(position);
            if (message != null) {
                int type = message.getMsgtype();
                switch (type) {
                    case MessageModel.MSG_TYPE_TEXT:
                    case MessageModel.MSG_TYPE_IMAGE:
                    case MessageModel.MSG_TYPE_AUDIO:
                    case MessageModel.MSG_TYPE_VIDEO:
                        if (confirmDialog == null) {
                            confirmDialog = ConfirmDialog.create(this);
                        }
                        confirmDialog.setTitleRes(R.string.text_msg_resend_title)
                                .setConfirmListener(v -> onResendConfirm(message, v))
                                .show();
                        break;
                }
            }
        }
    }

    /**
     * Dismiss failures are only logged, so the resend still goes ahead: the message is marked
     * sending and handed to the send service.
     */
    void onResendConfirm(MessageModel message, View v) {
        try {
            confirmDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
        message.setSendState(MessageModel.MSG_SEND_STATE_SENDING);
        Navigator.startSendMsgService(ChatMsgViewActivity.this, message);
    }

    @Override
    public void onMessageSelected(MessageModel message) {
        if (message != null) {
            // 隐藏输入法（如果正在显示）
            inputMethodManager.hideSoftInputFromWindow(
                    inputEdit.getWindowToken(), 0);

            try {
                // Deep copy
                showMessageMenu((MessageModel) message.deepCopy());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 每次长按消息时，根据消息类型显示不同的菜单
     *
     * @param messageModel 当前的消息实体对象
     */
    private void showMessageMenu(final MessageModel messageModel) {
        if (messageModel == null) {
            return;
        }

        selectedMessage = messageModel;
        int sendType = messageModel.getSendType();
        int type = messageModel.getMsgtype();
        List<MessageOperationModel> list = new ArrayList<MessageOperationModel>();

        switch (type) {
            case MessageModel.MSG_TYPE_TEXT: // 文本消息：转发|复制
                list.add(new MessageOperationModel(MessageOperationModel.OP_COPY, R.string.text_copy));
                list.add(new MessageOperationModel(MessageOperationModel.OP_FORWARD,
                        R.string.text_forwarding));
                break;
            case MessageModel.MSG_TYPE_IMAGE:
            case MessageModel.MSG_TYPE_VIDEO:
            case MessageModel.MSG_TYPE_TEXT_AND_IMAGE_DESC:
                list.add(new MessageOperationModel(MessageOperationModel.OP_FORWARD,
                        R.string.text_forwarding));
                break;
            default:
                break;
        }

        if (sendType == MessageModel.MSG_SEND_TYPE_SEND) {
            if (type == MessageModel.MSG_TYPE_TEXT
                    || type == MessageModel.MSG_TYPE_IMAGE
                    || type == MessageModel.MSG_TYPE_AUDIO
                    || type == MessageModel.MSG_TYPE_VIDEO) {
                // 增加撤回消息操作
                list.add(new MessageOperationModel(MessageOperationModel.OP_WITHDRAW, R.string.text_withdraw));
            }
        }

        if (list.size() != 0) {
            final OperationAdapter adapter = new OperationAdapter(this, list);
            adapter.setOperations(list);
            actionDialog = ShareDialogFactory.create(ChatMsgViewActivity.this,
                    R.string.text_msg_opt, R.string.text_btn_cancel, adapter,
                    (dialog, item, view, which) -> onOperationSelected(list, messageModel, dialog, item, view,
                            which),
                    this::onMenuDismiss);
            actionDialog.show();
        }
    }

    /**
     * Looks up the chosen entry by which. Copy puts the message text on the clipboard, skipping
     * null text. Withdraw shows a waiting dialog and sends a request tagged withdraw_msg, whose
     * reply reaches onResponse.
     */
    void onOperationSelected(List list, final MessageModel selectedMessage,
                             DialogPlus dialog, Object lv, View v, int which) {
        try {
            actionDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }

        MessageOperationModel model = (MessageOperationModel) list.get(which);
        int operation = model.getOperation();

        switch (operation) {
            case MessageOperationModel.OP_COPY:
                String copyText = selectedMessage.getMsg();
                if (copyText != null) {
                    ClipData clipData = ClipData.newPlainText("", copyText);
                    clipboardManager.setPrimaryClip(clipData);
                }
                break;
            case MessageOperationModel.OP_WITHDRAW:
                // 撤回消息
                showWaitingDialog(false);
                int from = selectedMessage.getFrom();
                int gid = 0;
                // A group id is sent only for chat type 1; otherwise 0.
                if (chatType == 1) {
                    gid = selectedMessage.getGuid();
                }
                ApiRequests.withdrawMessage(this, selectedMessage.getType(), from, selectedMessage.getGtype(), gid,
                        selectedMessage.getSeq(), this, "withdraw_msg");
                break;
            default:
                break;
        }
    }

    /**
     * Forgets the selection and makes sure the dialog is closed.
     */
    void onMenuDismiss(View view) {
        selectedMessage = null;
        try {
            actionDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects the visible rows. Seqs of received messages go to sendSeqs and positive seqs of own
     * sent messages go to recvSeqs. Each list is sent as a first-to-last range.
     */
    private void onScrollIdle() {
        if (supportsReadReport) {
            int first = chatList.getFirstVisiblePosition();
            final List<Long> sendSeqs = new ArrayList<Long>();
            final List<Long> recvSeqs = new ArrayList<Long>();
            int maxVisibleIndex = chatList.getLastVisiblePosition();
            // Example: first 3 and last 10 with 8 messages clamps to 8, so rows 3 to 7 are
            // examined; the loop's upper bound is exclusive.
            if (maxVisibleIndex > messages.size()) {
                maxVisibleIndex = messages.size();
            }
            for (int i = first; i < maxVisibleIndex; ++i) {
                MessageModel message = messages.get(i);
                if (message.getSendType() == MessageModel.MSG_SEND_TYPE_RECEIVE) {
                    sendSeqs.add(message.getSeq());
                }
                if (message.getSeq() > 0 && message.getSendType() == MessageModel.MSG_SEND_TYPE_SEND) {
                    recvSeqs.add(message.getSeq());
                }
            }

            if (sendSeqs.size() > 0) {
                // The range is taken from the first and last collected seq, e.g. 51, 52, 55 gives
                // 51 to 55, so it relies on list order.
                long startSeq = sendSeqs.get(0).longValue();
                long endSeq = sendSeqs.get(sendSeqs.size() - 1).longValue();
                ApiRequests.fetchPeerSeq(this, chatType, recvInfo.getFromId(), groupType, recvInfo.getGid(),
                        startSeq, endSeq, new ResultCallback() {
                            @Override
                            public void onResponse(JSONObject json, int status, String desc, String tag) {
                                // Only after the server accepts the report is each collected
                                // received message marked read locally.
                                if (status == 0) {
                                    for (long seq : sendSeqs) {
                                        DatabaseHelper.getInstance().getMessageDao().markRead(recvInfo.getFromId(), chatType, groupType, recvInfo.getGid(), seq);
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {
                            }
                        }, "report_read_msg");
            }

            if (recvSeqs.size() > 0) {
                // The reply carries per-message counts and is handled by onResponse under
                // get_unread_msg_count.
                ApiRequests.fetchMessageSeq(this, chatType, recvInfo.getFromId(), groupType, recvInfo.getGid(),
                        recvSeqs.get(0), recvSeqs.get(recvSeqs.size() - 1), this, "get_unread_msg_count");
            }
        }
    }

    /**
     * 更新消息状态监听器
     */
    @Subscribe
    public void onEventMainThread(final MessageCounter event) {
        switch (event.getType()) {
            case 5:
                // 未读消息回执服务器后返回
                if (event.getChatCount() == chatType) {
                    // 会话类型和当前相同才进行更新
                    boolean updateUnread = false;
                    switch (event.getChatCount()) {
                        case 0:
                            if (event.getOrderCount() == recvInfo.getFromId()) {
                                updateUnread = true;
                            }
                            break;
                        case 1:
                            if (event.getNoticeCount() == groupType && event.getSystemCount() == recvInfo.getGid()) {
                                updateUnread = true;
                            }
                            break;
                        default:
                            break;
                    }

                    if (updateUnread) {
                        List<UnreadModel> list = event.getUnreadModels();
                        if (list == null || list.size() == 0) {
                            return;
                        }

                        for (UnreadModel unread : list) {
                            for (MessageModel messageModel : messages) {
                                if (unread.getSeq() == messageModel.getSeq()) {
                                    messageModel.setUnReadCount(unread.getNumber());
                                }
                            }
                        }

                        messageAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case 9:
                MessageModel message = event.getLastMessage();
                if (message != null) {
                    // 收到新消息
                    int type = message.getType();

                    if (type == chatType) {
                        // Single-chat messages match on getTo against the peer id; group messages
                        // match on both group type and gid.
                        int other = message.getTo();
                        int gtype = message.getGtype();
                        int gid = message.getGuid();
                        boolean process = false;
                        switch (type) {
                            case 0:
                                if (other == recvInfo.getFromId()) {
                                    process = true;
                                }
                                break;
                            case 1:
                                if (gtype == groupType && gid == recvInfo.getGid()) {
                                    process = true;
                                }
                                break;
                            default:
                                break;
                        }

                        if (process) {
                            // Merging runs in the handler's what 4 branch instead of here.
                            handler.obtainMessage(4, message).sendToTarget();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 布局变化监听器，根据高度变化判断软键盘弹出
     */
    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > layoutChangeThreshold) {
            // 由大变小，弹出的软键盘
            chatList.stopLoadMore();
            addCheckBox.setChecked(false);
            scheduleScroll(0);

            // 隐藏Layout
            toggleAddLayout(true);
        } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > layoutChangeThreshold) {
            // 由小变大，收起的软键盘
        }
    }

    /**
     * 添加按钮，点击弹出/隐藏添加功能的界面
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean isChecked) {
        if (isChecked) {
            // 显示
            showAddLayout();
            inputEdit.setVisibility(View.VISIBLE);
            voiceSendBtn.setVisibility(View.GONE);
            leftIconBtn.setImageResource(R.drawable.icon_voice_btn_selector);

            if (inputEdit.getText().toString().length() > 0) {
                sendBtn.setVisibility(View.VISIBLE);
                addCheckBox.setVisibility(View.GONE);
            } else {
                sendBtn.setVisibility(View.GONE);
                addCheckBox.setVisibility(View.VISIBLE);
            }
        } else {
            // 隐藏
            toggleAddLayout(true);
        }
    }

    /**
     * 收起附加功能面板
     *
     * @param forward 收起后是否弹出键盘（仅在输入框显示时生效）
     */
    private void toggleAddLayout(boolean forward) {
        boolean showKeyboard = forward;

        if (!inputEdit.isShown()) {
            showKeyboard = false;
        }

        if (addLayout.isShown()) {
            if (showKeyboard) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatMsgContainer
                        .getLayoutParams();
                int weightHeight = addLayout.getTop() - titleBarHeight;
                params.height = weightHeight;
                params.weight = 0;

                addLayout.setVisibility(View.GONE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                KeyboardUtils.requestFocusAndShowKeyboard(inputEdit);
                inputEdit.postDelayed(this::restoreInputWeight, 200);
            } else {
                addLayout.setVisibility(View.GONE);
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                restoreInputWeight();
            }
        }
    }

    /**
     * 显示添加面板，收起软键盘
     */
    private void showAddLayout() {
        // 隐藏输入法，如果显示的话
        KeyboardUtils.hideSoftInput(inputEdit);
        ViewGroup.LayoutParams layoutParams = addLayout.getLayoutParams();
        layoutParams.height = KeyboardUtils.getKeyboardHeight(this);
        addLayout.setVisibility(View.VISIBLE);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setListHeight(KeyboardUtils.getContentHeight(this));
        chatList.stopLoadMore();
        scheduleScroll(0);
    }

    /**
     * Weight 0 makes the fixed height take effect; restoreInputWeight returns the container to
     * weight 1.
     */
    private void setListHeight(int height) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatMsgContainer
                .getLayoutParams();
        params.height = height;
        params.weight = 0f;
    }

    /**
     * 还原聊天内容层的弹性
     */
    public void restoreInputWeight() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) chatMsgContainer
                .getLayoutParams();
        // Gives the container its flexible weight back.
        params.weight = 1;
    }

    /**
     * 当需要收起展开+号Layout但是又不想触发onCheckedChangeListener时使用
     *
     * @param check 结果
     */
    private void setAddCheckedSilently(boolean check) {
        addCheckBox.setOnCheckedChangeListener(null);
        addCheckBox.setChecked(check);
        addCheckBox.setOnCheckedChangeListener(this);
    }

    /**
     * 群会话时刷新附加功能列表
     */
    private void setupAddFunc() {
        // The condition holds exactly when chatType is 1, since that already makes chatType != 0
        // true.
        if ((chatType != 0 || recvInfo.getFromId() >= 1000000) && chatType == 1) {
            if (groupType == 10) {
                isSpecialGroup = true;
            }

            refreshAddFuncList();
        }
    }

    /**
     * 重置附加功能列表项
     */
    private void refreshAddFuncList() {
        addFuncList.clear();
        addFuncList.add(new ChatViewAddFuncModel(getString(R.string.text_msg_image),
                R.drawable.bg_msg_add_img_btn_selector, 1));
        addFuncList.add(new ChatViewAddFuncModel(getString(R.string.text_msg_take_image),
                R.drawable.bg_msg_add_take_img_btn_selector, 2));
        addFuncAdapter.setFuncs(addFuncList);

    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onRefresh() {
        long currentSeq = 0;

        if (messages != null) {
            for (int i = 0; i < messages.size(); ++i) {
                MessageModel message = messages.get(i);
                currentSeq = message.getSeq();
                if (currentSeq > 0)
                    break;
            }
        }

        int recvId = recvInfo.getFromId();
        int type = recvInfo.getType();

        // Group chats are addressed by gid and others by peer id; onStatus compares a reply's head
        // pid with this same tag.
        ApiRequests.pullMessagesBySeq(type, type == 1 ? recvInfo.getGid() : recvId,
                recvInfo.getgType(), 0L, currentSeq, "pull_msg_manually");
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Ends the pull-to-refresh indicator; onStatus calls it on every path of the pulled-message
     * branch.
     */
    public void stopRefresh() {
        chatList.stopRefresh();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    if (data != null) {
                        String path = data.getStringExtra("return_extra_video_path");
                        sendMessage(null, path, 6, 0);
                    }
                    break;
                case 4:
                    finish();
                    break;
                case ImagePicker.REQUEST_PICK:
                    if (data != null) {
                        List<String> stringList = data
                                .getStringArrayListExtra(ImagePicker.EXTRA_RESULT);
                        sendImages(stringList);
                    }
                    break;
                case ImagePicker.REQUEST_CAMERA:
                    if (TextUtils.isEmpty(cameraPath)) {
                        ToastUtils.showResToast(R.string.text_check_camera);
                    } else {
                        List<String> stringList = new ArrayList<>();
                        stringList.add(cameraPath);
                        sendImages(stringList);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 发送图片消息
     */
    private void sendImages(List<String> list) {
        // 图片处理不在主线程执行，因此使用RxJava
        if (list != null && list.size() > 0) {
            // compressImage runs on the io scheduler; sending happens back on the main thread.
            Observable.from(list).map(this::resolveCameraPath)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::sendImageOrFile);
        }
    }

    /**
     * Compresses whatever path it is given, picked or camera, and runs on the io scheduler.
     */
    String resolveCameraPath(String path) {
        return ImagePicker.compressImage(this, path);
    }

    void sendImageOrFile(String path) {
        // Type 1 is the image message type.
        sendMessage(null, path, 1, 0);
    }

    /**
     * Builds the message from recvInfo's type, peer, group type and gid and hands it to the send
     * service. voiceTime becomes the file time and is 0 for everything except voice.
     */
    private void sendMessage(String msg, String path, int msgType,
                             int voiceTime) {
        MessageModel msgInfo = ApiRequests.createMessage(
                recvInfo.getType(), msgType, recvInfo.getFromId(),
                recvInfo.getgType(), recvInfo.getGid(), msg, path, -1);
        msgInfo.setFileTime(voiceTime);

        Navigator.startSendMsgService(this, msgInfo);
    }

    /**
     * 从数据库获取发送和接收的所有消息
     */
    private void loadLocalMessages() {
        if (messages != null) {
            messages.clear();
        }
        int recvId = recvInfo.getFromId();
        // Single chats with peer id 2 use the paged query with arguments 0 and 3; every other chat
        // loads through queryMessages.
        if (chatType == 0 && recvId == 2) {
            messages = DatabaseHelper.getInstance().getMessageDao().queryMessagesPage(recvId,
                    recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid(), 0, 3);
        } else {
            messages = DatabaseHelper.getInstance().getMessageDao().queryMessages(recvId,
                    recvInfo.getType(), recvInfo.getgType(), recvInfo.getGid(), 0);
        }

        for (MessageModel messageModel : messages) {
            messageModel.setUnReadCount(-1);
        }

        handler.obtainMessage(1, messages).sendToTarget();
    }

    private void setTitleFromRecv(final RecvInfoModel recv) {
        setMainTitle(recv.getName());
    }

    /**
     * Posting to the list runs the scroll after pending layout, so newly added rows are counted.
     */
    private void scheduleScroll(long delay) {
        chatList.postDelayed(this::scrollToBottom, delay);
    }

    void scrollToBottom() {
        // Selects the last row by the list's own count.
        chatList.setSelection(chatList.getCount() - 1);
    }

    /**
     * Playback finished: the sent bubble returns to its static icon.
     */
    void onSendVoiceCompletion(MediaPlayer mp) {
        if (playingSendView != null) {
            playingSendView.setBackgroundResource(R.mipmap.icon_voice_send);
        }
    }

    /**
     * Playback error: same reset as on completion.
     */
    boolean onSendVoiceError(MediaPlayer mp, int what, int extra) {
        if (playingSendView != null) {
            playingSendView.setBackgroundResource(R.mipmap.icon_voice_send);
        }
        return false;
    }

    /**
     * Playback finished: the received bubble returns to its static icon.
     */
    void onRecvVoiceCompletion(MediaPlayer mp) {
        if (playingRecvView != null) {
            playingRecvView.setBackgroundResource(R.mipmap.icon_voice_recv);
        }
    }

    /**
     * Playback error: same reset as on completion.
     */
    boolean onRecvVoiceError(MediaPlayer mp, int what, int extra) {
        if (playingRecvView != null) {
            playingRecvView.setBackgroundResource(R.mipmap.icon_voice_recv);
        }
        return false;
    }

    /*
     * 功能实现交互回调
     */
    @Override
    public void onStatus(int actId, int actType, String tag) {
        switch (actId) {
            // tag holds a JSON payload. Its head pid says whether this was a manual pull, u_g_id
            // and type give the group, and msg holds the message array; null entries are dropped
            // and an empty batch just stops the refresh.
            case 4097:
                try {
                    JSONObject jsonObject = new JSONObject(tag);
                    JSONObject head = JsonUtil.getJSONObject(tag, "head", null);
                    String pushTag = null;
                    if (head != null) {
                        try {
                            pushTag = head.getString("pid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    int remoteGid = JsonUtil.getInt(tag, "u_g_id", 0);
                    int aimType = JsonUtil.getInt(tag, "type", 0);

                    List<MessageModel> nearChatModels = new Gson().fromJson(
                            jsonObject.getString("msg"),
                            new TypeToken<List<MessageModel>>() {
                            }.getType());
                    nearChatModels = ListUtil.filterNull(nearChatModels);
                    int nearMsgSize = 0;
                    if (nearChatModels == null || nearChatModels.size() == 0) {
                        stopRefresh();
                        break;
                    }

                    Collections.sort(nearChatModels, MessageModel.orderByTimeStamp);

                    nearMsgSize = nearChatModels.size();
                    for (MessageModel model : nearChatModels) {
                        // Ownership comes from comparing the sender with the logged-in uid; own
                        // messages start with unread count -1.
                        if (model.getFrom() == AppPreferences.getInstance().getUid()) {
                            model.setSendType(MessageModel.MSG_SEND_TYPE_SEND);
                            model.setUnReadCount(-1);
                        } else {
                            model.setSendType(MessageModel.MSG_SEND_TYPE_RECEIVE);
                        }
                        if (aimType == 1) {
                            model.setGuid(remoteGid);
                        }

                        // Pulled messages are stored as read and successfully sent, with the
                        // timestamp cut to at most 13 digits before saving.
                        model.setIsRead(MessageModel.MSG_READ_STATE_READED);
                        model.setSendState(MessageModel.MSG_SEND_STATE_SUCCESS);

                        model.setTimestamp(PrecisionUtils.truncateDigits(model.getTimestamp(), 13));

                        DatabaseHelper.getInstance().getMessageDao().saveMessage(model);

                        boolean add = true;
                        // A message with the same seq is replaced in place; otherwise it is
                        // appended, and the sort below puts it in timestamp order.
                        for (int i = 0, size = messages.size(); i < size; ++i) {
                            MessageModel message = messages.get(i);

                            if (message.getSeq() == model.getSeq()) {
                                add = false;

                                messages.remove(i);
                                messages.add(i, model);
                                break;
                            }
                        }

                        if (add) {
                            messages.add(model);
                        }
                    }
                    Collections.sort(messages, MessageModel.orderByTimeStamp);

                    // The first visible position is shifted by the batch size to keep the same
                    // rows in view, e.g. 2 + 5 new messages selects 7.
                    int currentPosition = chatList.getFirstVisiblePosition();

                    // Normal transcript mode only auto-scrolls when the list is already at the
                    // bottom.
                    chatList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_NORMAL);
                    messageAdapter.setMessages(messages);
                    chatList.setSelection(currentPosition + nearMsgSize);

                    // A manual pull resumes a pending @ search; any other pull scrolls to the
                    // bottom after 150 ms and refreshes the @ banner.
                    if ("pull_msg_manually".equals(pushTag)) {
                        if (pendingLocate) {
                            locateAtMessage();
                        }
                    } else {
                        scheduleScroll(150);
                        updateAtState();
                    }
                    updateUnReadCount();

                    if (supportsReadReport) {
                        List<Long> seqs = new ArrayList<Long>();
                        for (MessageModel msg : nearChatModels) {
                            seqs.add(msg.getSeq());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                stopRefresh();
                break;
            case 4099:
                if (actType == 0 || actType == 1) {
                    if (supportsReadReport) {
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 语音消息播放
     */
    private void playVoice(MessageModel msgInfo, View audioPlayBtn,
                           int currentPosition) {
        if (msgInfo != null) {
            stopVoicePlayback();

            if (playingPosition == currentPosition
                    && AudioPlayer.isPlaying()) {
                AudioPlayer.stop();
                AudioPlayer.release();
            } else {
                String msgUrl = msgInfo.getMsg();
                String voiceName = msgInfo.getPath();
                // The server URL is built from the message text; a message with null text but a
                // local path plays the local file instead.
                String playTag = AppConstants.VOICE_URL + msgUrl;

                if (msgUrl == null && !TextUtils.isEmpty(voiceName)) {
                    playTag = voiceName;
                }

                switch (msgInfo.getSendType()) {
                    case MessageModel.MSG_SEND_TYPE_SEND:
                        playingSendView = audioPlayBtn.findViewById(R.id.recorder_anim);
                        playingSendView.setBackgroundResource(R.drawable.play_send_voice_anim);
                        ((AnimationDrawable) playingSendView.getBackground()).start();
                        AudioPlayer.play(playTag,
                                this::onSendVoiceCompletion,
                                this::onSendVoiceError);
                        break;
                    case MessageModel.MSG_SEND_TYPE_RECEIVE:
                        playingRecvView = audioPlayBtn.findViewById(R.id.recorder_anim);
                        playingRecvView.setBackgroundResource(R.drawable.play_recv_voice_anim);
                        ((AnimationDrawable) playingRecvView.getBackground()).start();
                        AudioPlayer.play(playTag,
                                this::onRecvVoiceCompletion,
                                this::onRecvVoiceError);
                        break;
                    default:
                        break;
                }
            }
            playingPosition = currentPosition;
        }
    }

    /**
     * Only resets icons and forgets the views; callers stop AudioPlayer themselves where audio
     * must end.
     */
    private void stopVoicePlayback() {
        if (playingSendView != null) {
            playingSendView.setBackgroundResource(R.mipmap.icon_voice_send);
            playingSendView = null;
        }

        if (playingRecvView != null) {
            playingRecvView.setBackgroundResource(R.mipmap.icon_voice_recv);
            playingRecvView = null;
        }
    }

    /**
     * 图片大图查看
     *
     * @param position 当前图片在对话中的位置
     */
    private void viewImages(int position) {
        ArrayList<ImageParamObject> listParams = new ArrayList<>();
        String url = "";

        int viewPortFirst = chatList.getFirstVisiblePosition();
        int viewPortLast = chatList.getLastVisiblePosition();

        for (int i = 0; i < messages.size(); ++i) {
            MessageModel message = messages.get(i);
            int type = message.getMsgtype();
            if (type == 1) {
                ImageParamObject object = new ImageParamObject();

                String remote = message.getPath();

                if (TextUtils.isEmpty(message.getMsg())) {
                    if (TextUtils.isEmpty(remote)) {
                        continue;
                    } else {
                        url = message.getPath();
                    }
                } else {
                    url = AppConstants.PIC_URL + message.getMsg();
                }
                object.setUrl(url);

                if (i >= viewPortFirst && i <= viewPortLast) {
                    // 可见项才记录坐标参数，用于动画展示
                    View chatView = chatList.getChildAt(i - viewPortFirst + 1);
                    if (chatView != null) {
                        ImageView imageView = (ImageView) chatView
                                .findViewById(R.id.msg_img_msg_iv);

                        int[] location = new int[2];
                        imageView.getLocationOnScreen(location);

                        object.setLeft(location[0]);
                        object.setTop(location[1]);
                        object.setWidth(imageView.getWidth());
                        object.setHeight(imageView.getHeight());
                    }
                }

                object.setSelected(i == position);
                listParams.add(object);
            }
        }

        int index = 0;
        // Takes the last selected entry; when none is selected the index stays 0.
        for (int i = 0; i < listParams.size(); ++i) {
            index = listParams.get(i).isSelected() ? i : index;
        }

        Navigator.openViewImageList(this, getString(R.string.text_view_image),
                listParams, index, true);
    }

    // 主线程消息处理，弱引用持有Activity
    static class ChatMsgHandler extends Handler {
        private WeakReference<ChatMsgViewActivity> activityRef;

        public ChatMsgHandler(ChatMsgViewActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message in) {
            final ChatMsgViewActivity activity = activityRef.get();
            if (activity != null) {
                switch (in.what) {
                    case 1:
                        // Adopts the list, reverses it in place after handing it to the adapter,
                        // then notifies so the change is drawn and scrolls to the bottom. An empty
                        // or null list triggers a server pull instead.
                        activity.messages = (List<MessageModel>) in.obj;
                        activity.messageAdapter.setMessages(activity.messages);

                        if (activity.messages != null && activity.messages.size() > 0) {
                            Collections.reverse(activity.messages);
                            activity.messageAdapter.notifyDataSetChanged();
                            // 滚动到下方
                            activity.scheduleScroll(0);
                        } else {
                            activity.onRefresh();
                        }

                        break;
                    case 4:
                        // A message with the same msgkey replaces the old one in place and only
                        // redraws. A new one is appended, scrolled to after 300 ms and saved as
                        // the session's latest message. Exceptions are only logged.
                        try {
                            MessageModel newMessage = (MessageModel) in.obj;
                            boolean isExists = false;
                            for (int i = 0, count = activity.messages.size(); i < count; ++i) {
                                if (activity.messages.get(i).getMsgkey() == newMessage.getMsgkey()) {
                                    isExists = true;

                                    activity.messages.remove(i);
                                    activity.messages.add(i, newMessage);
                                    break;
                                }
                            }

                            if (!isExists) {
                                activity.messages.add(newMessage);
                                activity.messageAdapter.setMessages(activity.messages);
                                activity.scheduleScroll(300);

                                DatabaseHelper.getInstance().getSessionDao()
                                        .saveMessage(activity.recvInfo, newMessage);
                            } else {
                                activity.messageAdapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        // Unchecking "+" here fires onCheckedChanged, which collapses the panel
                        // before the keyboard is forced open.
                        activity.inputEdit.requestFocus();
                        activity.addCheckBox.setChecked(false);
                        activity.inputMethodManager.showSoftInput(activity.inputEdit,
                                InputMethodManager.SHOW_FORCED);
                        break;
                    case 3:
                        // Runs the delayed read report scheduled in onResume.
                        activity.onScrollIdle();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
