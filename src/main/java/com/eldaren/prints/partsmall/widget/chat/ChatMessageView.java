/*
 * Renders one received chat message inside a FrameLayout built from a single inflated layout.
 * setupViews inflates the layout once and caches its child views. bindMessage then resets those
 * views, fills in the sender row and the time header, and shows the parts that suit the message
 * type, wiring click and long-click handlers for that type. The bound message and action listener
 * are kept in fields that the avatar handlers, the shared actionClickListener and the contact-info
 * response read later, so those handlers work on whatever message was bound last. The sender name
 * and avatar come from the message's replace model, or else from the local contacts database.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.common.AppState;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.chat.ExtModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.ReplaceModel;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.media.video.RecordVideoActivity;
import com.eldaren.prints.partsmall.media.video.VideoPlayerActivity;
import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.DialogUtil;
import com.eldaren.prints.partsmall.utils.LinkUtils;
import com.eldaren.prints.partsmall.utils.ListUtil;
import com.eldaren.prints.partsmall.utils.PrecisionUtils;
import com.eldaren.prints.partsmall.utils.TimeUtils;
import com.eldaren.prints.partsmall.widget.DrawableCenterButton;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Implements ResultCallback so that a successful contact-info response can redraw the sender row
 * of the message bound at that time.
 */
public class ChatMessageView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, ResultCallback {
    private boolean showSenderName;
    private ImageView avatarIv, imageIv, playIv, urlIconIv;
    private TextView sendUserNameTv, sendTimeTv, extInfoTv, textMsgTv, recorderTimeTv, urlDescTv, urlDescTv2;
    private FrameLayout imageContainer;
    private LinearLayout extInfoLayout, contentContainer, appointLayout, appointMsgLayout, urlIconDescLayout;
    private RelativeLayout recvParentLayout, voiceLayout;
    private DrawableCenterButton actionButton;
    private TextView middleMsgTv;

    private String userName, displayName;
    private BackgroundColorSpan mentionSpan;
    private int minVoiceWidth, maxVoiceWidth;
    private int imageMaxSize;

    private MessageModel message;
    private ReplaceModel replaceModel;

    private MessageActionListener callback;
    private Activity activity;

    /**
     * Casts the context to Activity, so this constructor needs an Activity context;
     * actionClickListener and playVideo start activities through it.
     */
    public ChatMessageView(Context context) {
        super(context);
        this.activity = (Activity) context;
        setupViews(context);
    }

    public ChatMessageView(Activity context, boolean showSenderName) {
        super(context);
        this.activity = context;
        this.showSenderName = showSenderName;
        setupViews(context);
    }

    @SuppressLint("InflateParams")
    public void setupViews(Context context) {
        // Voice bubbles scale between 15% and 65% of the screen width; on a 1080 px wide screen
        // that is 162 to 702 px.
        DisplayMetrics metrics = DeviceInfo.getDisplayMetrics(context);
        maxVoiceWidth = (int) (metrics.widthPixels * 0.65F);
        minVoiceWidth = (int) (metrics.widthPixels * 0.15F);
        View rootView;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent; addView at the end attaches it once all child views have been
        // looked up.
        rootView = inflater.inflate(R.layout.view_chat_msg_recv, null);

        sendTimeTv = rootView.findViewById(R.id.msg_send_time_tv);
        middleMsgTv = rootView.findViewById(R.id.middle_msg_tv);
        recvParentLayout = rootView.findViewById(R.id.recv_msg_parent_layout);
        avatarIv = rootView.findViewById(R.id.msg_send_user_avatar_iv);
        // Loads with no URL and passes the default avatar as both drawables, before any message is
        // bound.
        ImageLoader.getInstance().loadImageWithOptionalTransform(null, avatarIv, R.mipmap.icon_default_user_avatar, R.mipmap.icon_default_user_avatar, true);
        // setSender replaces this click listener; the long-click listener stays and reports the
        // sender through onLongClick.
        avatarIv.setOnClickListener(this);
        avatarIv.setOnLongClickListener(this);
        // One shared span object marks the current user's @mention in text messages.
        mentionSpan = new BackgroundColorSpan(activity.getResources().getColor(R.color.col_cceab2));
        // The current user's name becomes both userName and displayName for mention matching; with
        // no stored user both stay null and formatText adds no highlight.
        MineInfo currentUser = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();
        if (currentUser != null) {
            userName = currentUser.getName();
            displayName = userName;
        }

        sendUserNameTv = rootView.findViewById(R.id.msg_send_user_name_tv);
        contentContainer = rootView.findViewById(R.id.msg_content_container);
        textMsgTv = rootView.findViewById(R.id.msg_text_msg_tv);
        //image
        textMsgTv = rootView.findViewById(R.id.msg_text_msg_tv);
        extInfoLayout = rootView.findViewById(R.id.ext_info_layout);
        extInfoTv = rootView.findViewById(R.id.msg_ext_info_tv);
        imageContainer = rootView.findViewById(R.id.msg_img_container);
        imageIv = rootView.findViewById(R.id.msg_img_msg_iv);
        playIv = rootView.findViewById(R.id.play_iv);
        imageContainer.setOnClickListener(this);
        // Longest side, in pixels, that the image branch of bindMessage allows for a picture.
        imageMaxSize = context.getResources().getDimensionPixelOffset(R.dimen.p_dp_120);
        ImageLoader.getInstance().loadImageWithPlaceholder(null, imageIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);

        //语音
        voiceLayout = rootView.findViewById(R.id.voice_layout);
        recorderTimeTv = rootView.findViewById(R.id.recorder_time);
        actionButton = rootView.findViewById(R.id.action_btn);
        //商品
        urlIconDescLayout = rootView.findViewById(R.id.url_icon_and_desc_layout);
        appointMsgLayout = rootView.findViewById(R.id.appoint_engineer_msg);
        appointLayout = rootView.findViewById(R.id.appoint_engineer_layout);

        urlIconIv = rootView.findViewById(R.id.msg_url_icon_iv);
        urlDescTv = rootView.findViewById(R.id.msg_url_desc_tv);
        urlDescTv2 = rootView.findViewById(R.id.msg_url_desc_tv2);

        addView(rootView);
    }

    /**
     * Hides every content part and restores the defaults that the type branches change. These are
     * the width set by expandContent, the bubble background, the play icon and the long-click and
     * click handlers. A new type-specific view must be reset here too.
     */
    private void resetViews() {
        textMsgTv.setVisibility(GONE);
        imageContainer.setVisibility(GONE);
        actionButton.setVisibility(GONE);
        urlIconDescLayout.setVisibility(GONE);
        voiceLayout.setVisibility(GONE);
        recorderTimeTv.setVisibility(GONE);
        appointMsgLayout.setVisibility(GONE);
        extInfoLayout.setVisibility(GONE);
        contentContainer.setBackgroundResource(R.drawable.bg_msg_recv_white_selector);
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();
        layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentContainer.setLayoutParams(layoutParams);
        contentContainer.setOnClickListener(null);
        contentContainer.setOnLongClickListener(null);
        textMsgTv.setOnLongClickListener(null);
        imageIv.setOnLongClickListener(null);
        imageIv.setOnClickListener(null);
        playIv.setVisibility(GONE);
        voiceLayout.setOnClickListener(null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public synchronized void bindMessage(MessageModel message, List<MessageModel> list, int position, MessageActionListener callback, ItemClickListener itemListener, MessageListener messageListener) {
        // The view can be bound again to a different message, so state left from the previous type
        // must be cleared before anything is shown.
        resetViews(); //重新设置界面一定要注意了

        Drawable drawable = null;

        // message must be set before setReplaceUser, because setSender and setSenderFromInfo read
        // the sender id and type from this field.
        this.message = message;
        this.callback = callback;

        replaceModel = this.message.getReplace();
        setReplaceUser(replaceModel);

        //时间
        long millis = PrecisionUtils.truncateDigits(message.getTimestamp(), 13);
        // The time header appears only when TimeUtils judges the gap to the previous message in
        // the list large enough; both timestamps go through the same truncateDigits call first.
        boolean timeGapExceeded = TimeUtils.isTimeGapExceeded(millis, PrecisionUtils.truncateDigits(ListUtil.getTimestampAt(list, position - 1), 13));
        if (timeGapExceeded) {
            sendTimeTv.setVisibility(View.VISIBLE);
        } else {
            sendTimeTv.setVisibility(GONE);
        }

        // The text is set even when the header is hidden.
        sendTimeTv.setText(TimeUtils.formatMessageTime(new Date(millis)));

        int type = message.getMsgtype();

        // The middle message hides the whole sender row and shows only the centered text.
        if (type == MessageModel.MSG_TYPE_MIDDLE_MSG) {
            recvParentLayout.setVisibility(GONE);
            middleMsgTv.setVisibility(VISIBLE);
            middleMsgTv.setText(message.getMsg());
        } else {
            recvParentLayout.setVisibility(VISIBLE);
            middleMsgTv.setVisibility(GONE);
            switch (type) {
                default:
                    textMsgTv.setVisibility(VISIBLE);
                    textMsgTv.setText(formatText(message.getMsg()));
                    // Only this plain-text branch turns on web and phone auto-linking; the other
                    // branches that reuse textMsgTv set the mask to 0.
                    textMsgTv.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);
                    LinkUtils.linkifyHttpUrls(textMsgTv);
                    textMsgTv.invalidate();
                    // The bubble and the text view both get the same long-press handler, so a
                    // press on either one reports the message.
                    if (null != messageListener) {
                        contentContainer.setOnLongClickListener(v -> {
                            messageListener.onMessageSelected(message);
                            return true;
                        });
                        textMsgTv.setOnLongClickListener(v -> {
                            messageListener.onMessageSelected(message);
                            return true;
                        });
                    }
                    break;
                case MessageModel.MSG_TYPE_AUDIO:

                    voiceLayout.setVisibility(VISIBLE);
                    //这里没弄懂为什么要动态去修改布局的大小
                    ViewGroup.LayoutParams layoutParams = voiceLayout.getLayoutParams();
                    int currentTextWidth;
                    int voiceTime = 0;
                    ExtModel voiceExt = message.getExt();
                    // Without ext there is no duration, so the bubble wraps its content and gets
                    // no click handler.
                    if (null != voiceExt) {
                        recorderTimeTv.setVisibility(View.VISIBLE);
                        voiceTime = voiceExt.getTime();
                        // A 10 second clip is labelled 10".
                        String timeLabel = String.format("%d\"", voiceTime);
                        recorderTimeTv.setText(timeLabel);

                        currentTextWidth = (int) recorderTimeTv.getPaint()
                                .measureText(timeLabel);
                        // Width grows linearly with duration. With min 162 and max 702 px, 10 s
                        // gives 162 + 11.7 × 10 = 279 px. 50 s gives 747, which is over the max,
                        // so the width becomes 702 minus the measured label width.
                        int currentWidth = (int) (minVoiceWidth + (maxVoiceWidth / 60f) * voiceTime);
                        layoutParams.width = currentWidth > maxVoiceWidth?maxVoiceWidth-currentTextWidth:currentWidth;

                        // The position is captured at bind time and passed to onMessageContentClick.
                        voiceLayout.setOnClickListener(v -> onVoiceClick(itemListener, position, v));
                    } else {
                        recorderTimeTv.setVisibility(GONE);
                        layoutParams.width = LayoutParams.WRAP_CONTENT;
                    }
                    voiceLayout.setLayoutParams(layoutParams);

                    if (messageListener != null) {
                        voiceLayout.setOnLongClickListener(v -> {
                            messageListener.onMessageSelected(message);
                            return true;
                        });
                    }
                    break;
                case MessageModel.MSG_TYPE_IMAGE:
                    imageContainer.setVisibility(View.VISIBLE);
                    playIv.setVisibility(GONE);
                    //图片大小
                    int w = message.getW();
                    int h = message.getH();
                    // The box keeps the image's aspect ratio, with its longer side at
                    // imageMaxSize. With imageMaxSize 360, an 800×400 image gets 360×180 and a
                    // 300×600 one gets 180×360. If either size is 0 or less, imageIv keeps the
                    // size it already has.
                    if (w > 0 && h > 0) {
                        ViewGroup.LayoutParams params = imageIv.getLayoutParams();
                        if (w == h) {
                            params.width = imageMaxSize;
                            params.height = imageMaxSize;
                        } else if (w > h) {
                            params.width = imageMaxSize;
                            params.height = (int) (imageMaxSize / ((float) w / h));
                        } else {
                            params.width = (int) (imageMaxSize / ((float) h / w));
                            params.height = imageMaxSize;
                        }
                        imageIv.setLayoutParams(params);
                    }
                    // 图片地址
                    String imagePath = message.getMsg();
                    if (!TextUtils.isEmpty(imagePath)) {
                        // The stored path is relative and is joined to AppConstants.PIC_URL.
                        String url = AppConstants.PIC_URL + imagePath;
                        imageIv.setVisibility(View.VISIBLE);

                        ImageLoader.getInstance().loadImageWithPlaceholder(url, imageIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
                        // A click reports this view and the position captured at bind time to the
                        // item listener.
                        imageIv.setOnClickListener(v -> onImageClick(itemListener, position, v));
                        if (messageListener != null) {
                            contentContainer.setOnLongClickListener(v -> {
                                messageListener.onMessageSelected(message);
                                return true;
                            });
                            imageIv.setOnLongClickListener(v -> {
                                messageListener.onMessageSelected(message);
                                return true;
                            });
                        }
                    } else {
                        // With no image path, the bubble shows the placeholder and does not react
                        // to a long press.
                        ImageLoader.getInstance().loadImageWithPlaceholder(null, imageIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
                        contentContainer.setOnLongClickListener(null);
                        imageIv.setOnLongClickListener(null);
                    }
                    break;
                case MessageModel.MSG_TYPE_TEXT_AND_IMAGE_DESC:

                    // expandContent widens the bubble to full width and makes a click on the
                    // bubble run actionClickListener.
                    expandContent();
                    setMsgContentInSpecialFormat(message);
                    urlIconDescLayout.setVisibility(View.VISIBLE);

                    ExtModel cardExt = message.getExt();
                    if (null != cardExt) {
                        String imageUrl = AppConstants.PIC_URL + cardExt.getImg();
                        String desc = cardExt.getDesc();

                        ImageLoader.getInstance().loadImageWithPlaceholder(imageUrl, urlIconIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
                        // A missing description shows as empty text.
                        if (desc == null) desc = "";
                        urlDescTv.setText(desc);
                    }

                    if (messageListener != null) {
                        contentContainer.setOnLongClickListener(v -> {
                            messageListener.onMessageSelected(message);
                            return true;
                        });
                        textMsgTv.setOnLongClickListener(v -> {
                            messageListener.onMessageSelected(message);
                            return true;
                        });
                    }
                    break;
                case MessageModel.MSG_TYPE_VIDEO:
                    imageContainer.setVisibility(View.VISIBLE);
                    // 视频图片地址,如果视频图片不存在截取
                    String videoPath = message.getMsg();
                    if (!TextUtils.isEmpty(videoPath)) {
                        imageIv.setVisibility(View.VISIBLE);
                        // mp4Url is played on click, with the bare path as the cache key; the
                        // thumbnail URL is the same address with a fixed query suffix.
                        String mp4Url = AppConstants.VIDEO_URL + videoPath;
                        String snapshotUrl = AppConstants.VIDEO_URL + videoPath + "?vframe/png/offset/0/rotate/auto";
                        ImageLoader.getInstance().loadImageWithPlaceholder(snapshotUrl, imageIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
                        imageIv.setOnClickListener(v -> playVideo(mp4Url, videoPath, v));
                        playIv.setVisibility(View.VISIBLE);
                        if (messageListener != null) {
                            contentContainer.setOnLongClickListener(v -> {
                                messageListener.onMessageSelected(message);
                                return true;
                            });
                            imageIv.setOnLongClickListener(v -> {
                                messageListener.onMessageSelected(message);
                                return true;
                            });
                        }
                    } else {
                        playIv.setVisibility(View.GONE);
                        contentContainer.setOnLongClickListener(null);
                        imageIv.setOnLongClickListener(null);
                    }
                    break;
                case MessageModel.MSG_TYPE_LINK_TEXT_AND_IMAGE:
                    textMsgTv.setVisibility(View.VISIBLE);
                    String msgNews = message.getMsg();
                    // Auto-linking is off here, so the text is shown as is.
                    textMsgTv.setAutoLinkMask(0);
                    textMsgTv.setText(msgNews);
                    ExtModel extNews = message.getExt();
                    if (null != extNews) {
                        String img = extNews.getImg();
                        if (!TextUtils.isEmpty(img)) {
                            imageContainer.setVisibility(View.VISIBLE);
                            // Unlike in the image branch, this URL is used as given, without the
                            // PIC_URL prefix.
                            ImageLoader.getInstance().loadImageWithPlaceholder(img, imageIv, R.mipmap.icon_default_loading, R.mipmap.icon_default_loading);
                        }
                    }
                    break;
                case MessageModel.MSG_TYPE_LINK_TEXT:
                    expandContent();
                    setMsgContentInSpecialFormat(message);
                    // Shows the ext text, or the default click-to-view string when ext or its text
                    // is missing or empty.
                    extInfoLayout.setVisibility(View.VISIBLE);
                    ExtModel linkExt = message.getExt();
                    if (null != linkExt) {
                        String text = linkExt.getMsg();
                        if (!TextUtils.isEmpty(text)) {
                            extInfoTv.setText(text);
                        } else {
                            extInfoTv.setText(R.string.text_click_to_view);
                        }
                    } else {
                        extInfoTv.setText(R.string.text_click_to_view);
                    }
                    break;
                case MessageModel.MSG_TYPE_TEXT_AND_BUTTON:

                    expandContent();
                    setMsgContentInSpecialFormat(message);
                    ExtModel buttonExt = message.getExt();
                    if (null != buttonExt) {
                        String btnText = buttonExt.getBtn();
                        // The button appears only when ext gives button text; otherwise there is
                        // no button and the bubble keeps the action listener set by expandContent.
                        if (null != btnText) {
                            actionButton.setVisibility(View.VISIBLE);
                            actionButton.setText(btnText);
                            int actionCode = buttonExt.getCode();
                            // Codes 6, 10 and 14 pick an icon, and codes 6 and 14 also pick a
                            // color; any other code keeps the blue text and shows no icon.
                            int color = R.color.prints_blue;

                            switch (actionCode) {
                                case 6:
                                    color = R.color.prints_blue;
                                    drawable = getResources().getDrawable(R.mipmap.icon_msg_act_record_video);
                                    break;
                                case 10:
                                    drawable = getResources().getDrawable(R.mipmap.icon_msg_act_call);
                                    break;
                                case 14:
                                    color = R.color.col_53d659;
                                    drawable = getResources().getDrawable(R.mipmap.icon_msg_act_wechat);
                                    break;
                            }
                            actionButton.setBackgroundResource(R.drawable.bg_msg_action_btn_normal_selector);
                            actionButton.setTextColor(getResources().getColor(color));
                            // With an icon, the text sits at the start beside it. Without one, the
                            // text is centered and any icon left from an earlier binding is
                            // removed.
                            if (drawable != null) {
                                actionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                                actionButton.setCompoundDrawables(drawable, null, null, null);
                            } else {
                                actionButton.setGravity(Gravity.CENTER);
                                actionButton.setCompoundDrawables(null, null, null, null);
                            }
                            actionButton.setOnClickListener(actionClickListener);

                            // Removes the bubble click that expandContent set, so only the button
                            // itself runs the action.
                            contentContainer.setOnClickListener(null);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 动作按钮点击回调
     */
    private OnClickListener actionClickListener = new OnClickListener() {

        // Reads the code from the message bound at click time. Code 6 asks for camera permission
        // and then records video, and code 8 opens the ext link in a web view with share data;
        // other codes do nothing.
        @Override
        public void onClick(View v) {
            if (message != null) {
                ExtModel ext = message.getExt();
                if (ext != null) {
                    int actionCode = ext.getCode();
                    switch (actionCode) {
                        case 6:
                            RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA)
                                    .subscribe(this::onPermissionResult);
                            break;
                        case 8: {
                            String url = ext.getLink();
                            String desc = ext.getDesc();
                            // The share image path is relative and is joined to PIC_URL.
                            String img = AppConstants.PIC_URL + ext.getImg();
                            boolean isShare = ext.isShare();
                            Navigator.openWebViewWithShare(activity, url, null, desc, img, isShare, true);
                        }
                        break;
                    }
                }
            }
        }

        // Receives the RxPermissions result. If granted, it starts RecordVideoActivity with
        // request code 2, so the Activity's onActivityResult gets the outcome; if denied, it shows
        // the permission dialog.
        void onPermissionResult(Boolean granted) {
            if (granted) {
                activity.startActivityForResult(new Intent(activity, RecordVideoActivity.class), 2);
            } else {
                DialogUtil.showPermissionDialog(activity, R.string.text_open_camera_permission, R.string.text_open_app_permission, null);
            }
        }
    };

    /**
     * 点击语音气泡
     *
     * @param eventListener
     * @param position
     * @param v
     */
    void onVoiceClick(ItemClickListener eventListener, int position, View v) {
        // Voice playback is left to the item listener; this view only reports itself and the bound
        // position.
        if (eventListener != null) {
            eventListener.onMessageContentClick(this, position);
        }
    }


    /**
     * 点击视频
     *
     * @param videoPath
     * @param videoCacheKey
     * @param v
     */
    void playVideo(String videoPath, String videoCacheKey, View v) {
        // Passes the full URL as the play path and the relative path as the cache key.
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("extra_play_path", videoPath);
        intent.putExtra("extra_cache_key", videoCacheKey);
        activity.startActivity(intent);
    }

    /**
     * 点击图片
     *
     * @param listener
     * @param position
     * @param v
     */
    void onImageClick(ItemClickListener listener, int position, View v) {
        // Same reporting path as onVoiceClick: the listener gets this view and the bound position.
        if (listener != null) {
            listener.onMessageContentClick(this, position);
        }
    }

    /**
     * 头像点击回调接口
     */
    public interface MessageActionListener {
        /**
         * 点击头像
         *
         * @param message
         */
        void onMessageClick(MessageModel message);

        /**
         * 长按头像
         *
         * @param userInfo
         */
        void onAvatarLongClick(MineInfo userInfo);
    }

    /**
     * 长按头像
     *
     * @param v
     * @return
     */
    @Override
    public boolean onLongClick(View v) {
        // A long press on the avatar looks up the sender in contacts and passes the result,
        // possibly null, to the listener. It returns true even with no listener, so the press is
        // consumed.
        if (callback != null) {
            int userId = message.getFrom();
            MineInfo userInfo = DatabaseHelper.getInstance().getContactsDao().findByUid(userId);
            callback.onAvatarLongClick(userInfo);
        }
        return true;
    }

    /**
     * 点击头像
     *
     * @param view
     */
    void onAvatarClick(View view) {
        // Hands the whole bound message, not just the sender, to onMessageClick.
        if (callback != null) {
            callback.onMessageClick(message);
        }
    }

    private void setMsgContentInSpecialFormat(MessageModel message) {
        // Empty text leaves textMsgTv hidden from resetViews; otherwise the view shows the raw
        // text with auto-linking off.
        if (message != null) {
            String contentText = message.getMsg();
            if (!TextUtils.isEmpty(contentText)) {
                textMsgTv.setVisibility(View.VISIBLE);
                String msg = message.getMsg();
                textMsgTv.setText(msg);
                textMsgTv.setAutoLinkMask(0);
            }
        }
    }

    private void expandContent() {
        ViewGroup.LayoutParams layoutParams = contentContainer.getLayoutParams();

        // resetViews sets the width back to wrap content on the next binding.
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        contentContainer.setLayoutParams(layoutParams);
        contentContainer.setOnClickListener(actionClickListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }


    /**
     * 显示名字的时候，给名字设置样式
     *
     * @param builder
     * @param msg
     * @param mentionUserName
     * @return
     */
    private SpannableStringBuilder applyMentionSpan(SpannableStringBuilder builder, String msg, String mentionUserName) {
        // With no builder or no name, a fresh plain builder is returned, which drops any span
        // already on the builder passed in.
        if (builder == null || mentionUserName == null) {
            builder = new SpannableStringBuilder(msg);
        } else {
            // Only the first occurrence of the name is checked. Example: msg is "@Ann", then a
            // one-character separator, then "hi", and the name is "Ann". Position is 1, the
            // character before it is "@" and the one after equals AppState.fieldSeparator, so the
            // span covers 0 to 5: the @, the name and the separator.
            int position = msg.indexOf(mentionUserName);
            if (position != -1) {
                // start index must be at least 1
                if (position != 0 && "@".equals(msg.substring(position - 1, position))) {
                    String char4 = null;
                    try {
                        // When the name ends the message, this substring throws, char4 stays null
                        // and no span is set.
                        char4 = msg.substring(position + mentionUserName.length(), position + mentionUserName.length() + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (AppState.fieldSeparator.equals(char4)) {
                        builder.setSpan(mentionSpan, position - 1, position + mentionUserName.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
            }
        }
        return builder;
    }


    /**
     * 返回回调
     *
     * @param results
     */
    @Override
    public void onResponse(JSONObject results, int errorCode, String errorMsg, String tag) {
        //设置名字
        if (errorCode == 0 && "get_contact_info".equals(tag)) {
            // After a contact fetch tagged get_contact_info succeeds, the sender row is rebuilt
            // from the replace model kept at bind time, so the lookup can now find the name in
            // contacts.
            setReplaceUser(replaceModel);
        }
    }

    @Override
    public void onFailure() {

    }

    /**
     * 有代发用户时显示代发用户，否则显示发送者
     */
    private void setReplaceUser(ReplaceModel user) {

        // A replace model takes precedence over the message's from id for the name and avatar.
        if (user != null) {
            setSender(user.getUid(), user.getName(), user.getAv());
        } else {
            setSenderFromInfo();
        }
    }

    /**
     * 根据uid查询存储的内容
     */
    private void setSenderFromInfo() {
        int userId = message.getFrom();
        // An unknown sender gets an empty name and an avatar load that uses the default image as
        // placeholder.
        MineInfo mineInfo = DatabaseHelper.getInstance().getContactsDao().findByUid(userId);
        if (null != mineInfo) {
            setSender(userId, mineInfo.getName(), mineInfo.getAv());
        } else {
            //给默认的
            sendUserNameTv.setText("");
            ImageLoader.getInstance().loadImageWithOptionalTransform("", avatarIv, R.mipmap.icon_default_user_avatar, R.mipmap.icon_default_user_avatar, true);
        }
    }


    private void setSender(int uid, String name, String av) {
        String senderName = name;
        String avatar = av;
        // An empty name triggers a contacts lookup by uid, which replaces both the name and the
        // avatar when found.
        if (TextUtils.isEmpty(name)) {
            MineInfo mineInfo = DatabaseHelper.getInstance().getContactsDao().findByUid(uid);
            if (null != mineInfo) {
                senderName = mineInfo.getName();
                avatar = mineInfo.getAv();
            }
        }

        // Example: uid 1 with a name shows the system name string in red; with no name at all it
        // shows "1", still in red. Any other uid shows the name, or the uid as text, in the normal
        // color.
        if (TextUtils.isEmpty(senderName)) {
            sendUserNameTv.setText(String.valueOf(uid));
        } else {
            if (uid == 1) {
                sendUserNameTv.setText(R.string.text_system_warring_name);
            } else {
                if (uid == 0 || uid == 2) {
                    sendUserNameTv.setText(senderName);
                } else {
                    sendUserNameTv.setText(senderName);
                }
            }
        }

        if (uid == 1) {
            sendUserNameTv.setTextColor(getResources().getColor(R.color.col_red));
        } else {
            sendUserNameTv.setTextColor(getResources().getColor(R.color.col_57000000));
        }

        ImageLoader.getInstance().loadImageWithOptionalTransform(avatar, avatarIv, R.mipmap.icon_default_user_avatar, R.mipmap.icon_default_user_avatar, true);

        // Avatar clicks go to onAvatarClick, except when type is non-zero and gtype is 4, in which
        // case the click listener is removed.
        int type = message.getType();
        if (type != 0) {
            int gType = message.getGtype();
            if (gType == 4) {
                avatarIv.setOnClickListener(null);
            } else {
                avatarIv.setOnClickListener(this::onAvatarClick);
            }
        } else {
            avatarIv.setOnClickListener(this::onAvatarClick);
        }
    }

    private SpannableStringBuilder formatText(String text) {
        //此处依次读取群昵称跟用户名字
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder = applyMentionSpan(builder, text, displayName);
        if (builder.getSpanStart(text) == -1) {
            builder = applyMentionSpan(builder, text, userName);
        }
        return builder;
    }

}
