/*
 * Draws one chat row for a message the current user sent. The layout is inflated once, and bind
 * repaints that same view for any message, so one instance can be reused across list positions.
 * bind first calls resetViews to hide the optional blocks and drop old listeners. It then fills in
 * the sender name and avatar and decides whether to show a time header by comparing with the
 * previous message in the list. Finally it picks a block by message type: centered note, image,
 * video, audio, button card, image-and-description card, link card or plain text. The bound
 * message is kept in a field that contentClickListener and onClick read later, so those handlers
 * always act on whichever message was bound last.
 */
package com.eldaren.prints.partsmall.widget.chat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.AppConstants;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.entity.chat.ExtModel;
import com.eldaren.prints.partsmall.entity.chat.MessageModel;
import com.eldaren.prints.partsmall.entity.chat.ReplaceModel;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.media.video.VideoPlayerActivity;
import com.eldaren.prints.partsmall.module.chat.listener.ItemClickListener;
import com.eldaren.prints.partsmall.module.chat.listener.MessageListener;
import com.eldaren.prints.partsmall.utils.DeviceInfo;
import com.eldaren.prints.partsmall.utils.LinkUtils;
import com.eldaren.prints.partsmall.utils.ListUtil;
import com.eldaren.prints.partsmall.utils.PrecisionUtils;
import com.eldaren.prints.partsmall.utils.TimeUtils;
import com.eldaren.prints.partsmall.widget.DrawableCenterButton;

import java.util.Date;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ChatSendMessageView extends FrameLayout implements View.OnClickListener {
    /**
     * Held from the constructor so playVideo can start VideoPlayerActivity, setUnreadState can
     * format strings and contentClickListener can open a web page.
     */
    private Activity activity;

    private TextView sendTimeText;
    private TextView middleMsgText;

    private TextView userNameText;
    private ImageView avatarView;
    private TextView unreadCountText;
    private ImageView resendButton;
    private RelativeLayout recvLayout;
    private LinearLayout contentContainer;
    private LinearLayout msgContainer;

    private TextView textMsgText;
    private ProgressBar loadingBar;

    private RelativeLayout voiceLayout;
    private TextView recorderTimeText;
    private View recorderAnim;

    private FrameLayout imageContainer;
    private ImageView imageMsgView, playIcon;

    private LinearLayout urlLayout;
    private ImageView urlIconView;
    private TextView urlDescText;
    private DrawableCenterButton actionButton;

    private LinearLayout extInfoLayout;
    private TextView extInfoText;
    private ProgressBar voiceLoadingBar;

    /**
     * Pixel length given to the longer side of an image or video thumbnail, read once from the
     * p_dp_120 dimension in setupViews.
     */
    private int imageSize;
    /**
     * Voice bubble width bounds set in setupViews as 15% and 60% of the screen width. For example,
     * a 1080 px wide screen gives 162 and 648.
     */
    private int minVoiceWidth;
    private int maxVoiceWidth;

    /**
     * Message from the latest bind call. contentClickListener and onClick read this field rather
     * than a captured copy, so after a row is rebound its old buttons act on the new message.
     */
    private MessageModel message;

    /**
     * Takes an Activity rather than a plain Context because playVideo and contentClickListener
     * start activities from it. All child lookups happen here once, and bind only changes their
     * state.
     */
    public ChatSendMessageView(Activity activity) {
        super(activity);

        this.activity = activity;
        setupViews(activity);
    }

    /**
     * Computes the voice width bounds, inflates the send-row layout, caches every child view in a
     * field and attaches the tree as this FrameLayout's only child. bind relies on all these
     * fields being non-null.
     */
    @SuppressLint("InflateParams")
    public void setupViews(Context context) {
        DisplayMetrics outMetrics = DeviceInfo.getDisplayMetrics(context);
        // The casts truncate. A 1080 px screen gives (int) 648.0 = 648 for the maximum and (int)
        // 162.0 = 162 for the minimum.
        maxVoiceWidth = (int) (outMetrics.widthPixels * 0.6F);
        minVoiceWidth = (int) (outMetrics.widthPixels * 0.15F);

        // Inflated without a parent, so the root's layout attributes from XML are not applied.
        // addView later gives it this FrameLayout's default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.view_chat_msg_send, null);

        sendTimeText = view.findViewById(R.id.msg_send_time_tv);
        middleMsgText = view.findViewById(R.id.middle_msg_tv);

        userNameText = view.findViewById(R.id.msg_send_user_name_tv);
        avatarView = view.findViewById(R.id.msg_send_user_avatar_iv);
        avatarView.setOnClickListener(this);

        unreadCountText = view.findViewById(R.id.unread_count_tv);
        resendButton = view.findViewById(R.id.resend_btn);
        recvLayout = view.findViewById(R.id.recv_msg_parent_layout);
        contentContainer = view.findViewById(R.id.msg_content_container);
        msgContainer = view.findViewById(R.id.msg_container_layout);

        textMsgText = view.findViewById(R.id.msg_text_msg_tv);

        imageContainer = view.findViewById(R.id.msg_img_container);
        imageMsgView = view.findViewById(R.id.msg_img_msg_iv);
        loadingBar = view.findViewById(R.id.msg_load_waiting_bar);
        playIcon = view.findViewById(R.id.play_iv);
        // getDimensionPixelOffset truncates the scaled dimension to whole pixels. This value is
        // the base for the aspect-ratio math in the image case of bind.
        imageSize = context.getResources().getDimensionPixelOffset(R.dimen.p_dp_120);
        // A null path shows the loading placeholder before the first bind, so a fresh row never
        // shows an empty image slot.
        ImageLoader.getInstance().loadImageWithPlaceholder(null,
                imageMsgView,
                R.mipmap.icon_default_loading,
                R.mipmap.icon_default_loading);
        // Container clicks reach onClick. The taps that open content are set on imageMsgView
        // itself during bind.
        imageContainer.setOnClickListener(this);

        actionButton = view.findViewById(R.id.action_btn);

        recorderAnim = view.findViewById(R.id.recorder_anim);
        voiceLoadingBar = view.findViewById(R.id.msg_voice_load_waiting_bar);
        voiceLayout = view.findViewById(R.id.voice_layout);
        recorderTimeText = view.findViewById(R.id.recorder_time);

        urlLayout =
                view.findViewById(R.id.url_icon_and_desc_layout);
        urlIconView = view.findViewById(R.id.msg_url_icon_iv);
        urlDescText = view.findViewById(R.id.msg_url_desc_tv);

        extInfoLayout =
                view.findViewById(R.id.ext_info_layout);
        extInfoText = view.findViewById(R.id.msg_ext_info_tv);

        // Without this the inflated tree is never attached and the row draws nothing.
        addView(view);
    }

    /**
     * Rows are rebound to other messages, so every optional block is hidden here first. Container
     * widths go back to WRAP_CONTENT, undoing applyBlueStyle, the default background and white
     * text colour are restored, and the click and long-click handlers of the last message go.
     */
    private void resetViews() {
        // bind sets these listeners only in some type branches. Clearing them here stops, for
        // example, a row that once showed an image from still selecting the old message on
        // long-click after it is rebound as text.
        contentContainer.setOnLongClickListener(null);
        textMsgText.setOnLongClickListener(null);
        imageMsgView.setOnClickListener(null);
        imageMsgView.setOnLongClickListener(null);
        textMsgText.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        imageContainer.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        recorderTimeText.setVisibility(View.GONE);
        urlLayout.setVisibility(GONE);

        extInfoLayout.setVisibility(GONE);

        // contentContainer and msgContainer only get MATCH_PARENT through applyBlueStyle, so their
        // widths go back to WRAP_CONTENT for every other type.
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        contentContainer.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = msgContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        msgContainer.setLayoutParams(layoutParams);

        // The image, video and card branches swap in other backgrounds, and
        // setMsgContentInSpecialFormat changes the text colour. Both are restored so the next
        // binding starts from the default bubble.
        contentContainer.setBackgroundResource(R.drawable.bg_msg_send_selector);
        textMsgText.setTextColor(getResources().getColor(R.color.col_ffffff));
    }

    /**
     * Repaints this row for messageModel, which must not be null because getReplace is called on
     * it at once. position indexes messageContainers: it is used to fetch the previous timestamp
     * and is captured by the resend and content-click callbacks. Either listener may be null, and
     * every use below checks it first. The method is synchronized on this view.
     */
    public synchronized void bind(final MessageModel messageModel,
                                  final List<MessageModel> messageContainers,
                                  final int position,
                                  final boolean showUnreadFlag,
                                  final ItemClickListener itemClickListener,
                                  final MessageListener messageListener) {
        // Must run before anything else, because each branch below only turns on the views it
        // needs and relies on the rest already being hidden.
        resetViews();

        message = messageModel;

        // A message with replace data shows that sender through setSender. Otherwise the current
        // user record from the database is used, and an empty name falls back to the numeric uid.
        // If no record is found, the name text is left as the previous binding set it and the
        // avatar is loaded with a null path.
        ReplaceModel replaceModel = message.getReplace();
        if (replaceModel != null) {
            bindReplace(replaceModel);
        } else {
            MineInfo senderModel = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();
            // Set again on every binding because setSender may have turned the name red (sender
            // uid 1) on an earlier message shown in this row.
            userNameText.setTextColor(getResources().getColor(R.color.col_57000000));

            String avatarPath = null;
            if (senderModel != null) {
                String userName = senderModel.getName();
                avatarPath = senderModel.getAv();

                if (!TextUtils.isEmpty(userName)) {
                    userNameText.setText(userName);
                } else {
                    userNameText.setText(String.valueOf(senderModel.getUid()));
                }
            }
            ImageLoader.getInstance().loadImageWithOptionalTransform(avatarPath,
                    avatarView,
                    R.mipmap.icon_default_user_avatar,
                    R.mipmap.icon_default_user_avatar,
                    true);
        }

        // Both the current and previous timestamps go through truncateDigits with 13 before they
        // are compared. That keeps them at the same precision, and time is later read as
        // milliseconds by Date.
        long time = message.getTimestamp();
        time = PrecisionUtils.truncateDigits(time, 13);
        long preTimestamp = ListUtil.getTimestampAt(messageContainers, position - 1);
        preTimestamp = PrecisionUtils.truncateDigits(preTimestamp, 13);
        // Despite its name, a true result makes the time header visible.
        boolean isHideTimeStamp = TimeUtils.isTimeGapExceeded(time, preTimestamp);

        // A zero timestamp never shows the header. The text is still set, so a hidden header keeps
        // a formatted value.
        if (time != 0 && isHideTimeStamp) {
            sendTimeText.setVisibility(View.VISIBLE);
        } else {
            sendTimeText.setVisibility(View.GONE);
        }
        sendTimeText.setText(TimeUtils.formatMessageTime(new Date(time)));

        int msgType = message.getMsgtype();
        // type 17 is shown as a centered message
        if (msgType == MessageModel.MSG_TYPE_MIDDLE_MSG) {
            // Centered notes hide the whole bubble and return early. Send state, unread label and
            // type listeners are then left as resetViews left them.
            recvLayout.setVisibility(View.GONE);
            middleMsgText.setVisibility(VISIBLE);

            middleMsgText.setText(message.getMsg());
            return;
        }

        recvLayout.setVisibility(View.VISIBLE);
        middleMsgText.setVisibility(View.GONE);

        int sendStatus = message.getSendState();
        // send state 0: sending failed, 2: sending
        if (sendStatus == 0) {
            // The resend click captures position at bind time. If the list shifts without a
            // rebind, the callback reports the old index.
            resendButton.setVisibility(View.VISIBLE);
            unreadCountText.setVisibility(View.GONE);

            resendButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onResendClick(position);
                    }
                }
            });
        } else {
            resendButton.setVisibility(View.GONE);

            // Preset to the "read" text and INVISIBLE, which keeps the label's space in the
            // layout. setUnreadState may then show it or change the text.
            unreadCountText.setText(R.string.text_msg_readed);
            unreadCountText.setVisibility(View.INVISIBLE);
            unreadCountText.setOnClickListener(null);

            if (showUnreadFlag) {
                int uType = message.getType();
                int uGtype = message.getGtype();
                int uCount = message.getUnReadCount();
                setUnreadState(uType, uGtype, uCount);
            } else {
                unreadCountText.setVisibility(View.INVISIBLE);
            }
        }
        // Runs after setUnreadState, so the label's click listener ends up as this view in every
        // non-failed case. onClick then checks the message type and unread count itself.
        unreadCountText.setOnClickListener(this);

        switch (msgType) {
            // Images sit on a white bubble, and the loading bar shows only while the message state
            // is MSG_SEND_STATE_SENDING.
            case MessageModel.MSG_TYPE_IMAGE: {
                contentContainer.setBackgroundResource(R.drawable.bg_msg_send_white_selector);

                imageContainer.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.GONE);

                if (message.getSendState() == MessageModel.MSG_SEND_STATE_SENDING) {
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }

                // Keeps the aspect ratio with the longer side at imageSize. For example, with
                // imageSize 360: 800x400 gives ratio 2.0, so the height is 360 / 2.0 = 180;
                // 300x600 gives a width of 180. When either side is 0 or less, the params keep
                // whatever an earlier binding set.
                int width = message.getW();
                int height = message.getH();
                if (width > 0 && height > 0) {
                    ViewGroup.LayoutParams params = imageMsgView.getLayoutParams();
                    if (width == height) {
                        params.width = imageSize;
                        params.height = imageSize;
                    } else if (width > height) {
                        params.width = imageSize;
                        params.height = (int) (imageSize / ((float) width / (float) height));
                    } else {
                        params.width = (int) (imageSize / ((float) height / (float) width));
                        params.height = imageSize;
                    }

                    imageMsgView.setLayoutParams(params);
                }

                // Source order: the remote name in msg (prefixed with PIC_URL), then the local
                // path, else the placeholder. The placeholder case turns tapping off and hides the
                // loading bar. Only a remote image enables long-click selection.
                boolean shouldShowMsgContainerLongClick = false;
                boolean shouldImageClickEnabled = true;

                String imageUrl = message.getMsg();
                String picPath = message.getPath();
                if (!TextUtils.isEmpty(imageUrl)) {
                    shouldShowMsgContainerLongClick = true;

                    String imageSuffix =
                            AppConstants.PIC_URL + imageUrl;
                    ImageLoader.getInstance().loadImageWithPlaceholder(imageSuffix,
                            imageMsgView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);
                } else if (!TextUtils.isEmpty(picPath)) {
                    ImageLoader.getInstance().loadImageWithPlaceholder(picPath,
                            imageMsgView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);
                } else {
                    ImageLoader.getInstance().loadImageWithPlaceholder(null,
                            imageMsgView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);

                    shouldImageClickEnabled = false;

                    loadingBar.setVisibility(View.GONE);
                }

                // Tapping forwards to onMessageContentClick through onMessageClick, but only when
                // some image source exists and a listener was given.
                if (shouldImageClickEnabled && itemClickListener != null) {
                    imageMsgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMessageClick(itemClickListener, position, v);
                        }
                    });
                }

                // Both the bubble and the image get the handler, since a long press on either
                // should select the message. Returning true consumes the press.
                if (shouldShowMsgContainerLongClick) {
                    if (messageListener != null) {
                        contentContainer.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                messageListener.onMessageSelected(messageModel);
                                return true;
                            }
                        });
                        imageMsgView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                messageListener.onMessageSelected(messageModel);
                                return true;
                            }
                        });
                    }
                } else {
                    // A local-only or missing image gets no selection.
                    contentContainer.setOnLongClickListener(null);
                    imageMsgView.setOnLongClickListener(null);
                }
            }
            break;

            case MessageModel.MSG_TYPE_VIDEO: {
                contentContainer.setBackgroundResource(R.drawable.bg_msg_send_white_selector);

                imageContainer.setVisibility(View.VISIBLE);

                if (message.getSendState() == MessageModel.MSG_SEND_STATE_SENDING) {
                    loadingBar.setVisibility(View.VISIBLE);
                } else {
                    loadingBar.setVisibility(View.GONE);
                }

                // With a video name, the cover is requested from the same VIDEO_URL address with a
                // frame query appended. The bare name stays separate so it can serve as the
                // player's cache key.
                final String videoUrl = message.getMsg();
                if (!TextUtils.isEmpty(videoUrl)) {
                    final String playUrl = AppConstants.VIDEO_URL + videoUrl;
                    String coverUrl = AppConstants.VIDEO_URL + videoUrl +
                            "?vframe/png/offset/0/rotate/auto";
                    ImageLoader.getInstance().loadImageWithPlaceholder(coverUrl,
                            imageMsgView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);

                    // Tapping a video starts the player directly through playVideo.
                    // itemClickListener is not involved in this case.
                    imageMsgView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            playVideo(playUrl, videoUrl, v);
                        }
                    });
                    playIcon.setVisibility(View.VISIBLE);

                    if (messageListener != null) {
                        contentContainer.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                messageListener.onMessageSelected(messageModel);
                                return true;
                            }
                        });
                        imageMsgView.setOnLongClickListener(new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                messageListener.onMessageSelected(messageModel);
                                return true;
                            }
                        });
                    }
                } else {
                    ImageLoader.getInstance().loadImageWithPlaceholder(null,
                            imageMsgView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);
                    // With no video name there is no cover, play icon or long-click on the bubble
                    // and image. The container long-click below is still set when messageListener
                    // is present.
                    playIcon.setVisibility(View.GONE);
                    contentContainer.setOnLongClickListener(null);
                    imageMsgView.setOnLongClickListener(null);
                }

                if (messageListener != null) {
                    // Set whenever messageListener exists, even without a video name. This gives
                    // the whole thumbnail area a selection gesture.
                    imageContainer.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                }
            }
            break;

            case MessageModel.MSG_TYPE_AUDIO: {
                voiceLayout.setVisibility(View.VISIBLE);

                final boolean isSending = message.getSendState() == MessageModel.MSG_SEND_STATE_SENDING;
                // While sending, a spinner replaces the playback animation. The flag is captured
                // so a tap on a sending clip is ignored later.
                if (isSending) {
                    recorderAnim.setVisibility(View.GONE);
                    voiceLoadingBar.setVisibility(View.VISIBLE);
                } else {
                    recorderAnim.setVisibility(View.VISIBLE);
                    voiceLoadingBar.setVisibility(View.GONE);
                }

                ViewGroup.LayoutParams layoutParams = voiceLayout.getLayoutParams();
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    int voiceTime = extModel.getTime();
                    // Uses the default locale, and the trailing quote marks seconds. The measured
                    // text width is kept so the capped bubble can leave room for the label.
                    String timeString = String.format("%d\"", voiceTime);
                    recorderTimeText.setText(timeString);
                    int timeWidth = (int) recorderTimeText.getPaint().measureText(timeString);
                    recorderTimeText.setVisibility(View.VISIBLE);

                    // Width grows by maxVoiceWidth/60 per second on top of minVoiceWidth. With max
                    // 648 and min 162, 10 s gives 10*10.8 + 162 = 270. Anything over 45 s exceeds
                    // 648, and the width becomes 648 minus the label width.
                    float length = voiceTime * (maxVoiceWidth / 60.0F) + minVoiceWidth;
                    int actualLength = (int) length;

                    if (actualLength > maxVoiceWidth) {
                        actualLength = maxVoiceWidth - timeWidth;
                    }

                    layoutParams.width = actualLength;
                    // Tapping goes through onVoiceClick, which drops it while the clip is sending
                    // or when no itemClickListener was given.
                    voiceLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onVoiceClick(itemClickListener, isSending, position, v);
                        }
                    });
                } else {
                    // Without ext data there is no duration, so no label, no tap and a
                    // wrap-content width.
                    voiceLayout.setOnClickListener(null);
                    recorderTimeText.setVisibility(View.GONE);
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                // Applied in both cases, so a width from the previous audio binding never carries
                // over.
                voiceLayout.setLayoutParams(layoutParams);

                if (messageListener != null) {
                    voiceLayout.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                }
            }
            break;

            case MessageModel.MSG_TYPE_TEXT_AND_BUTTON: {
                // applyBlueStyle widens both containers, sets the blue bubble and routes bubble
                // taps to contentClickListener. The text itself is filled only when msg is not
                // empty.
                applyBlueStyle();

                setMsgContentInSpecialFormat(message);

                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    String btnMsg = extModel.getBtn();
                    // Only a null button text hides the button. An empty string still shows an
                    // empty button.
                    if (btnMsg != null) {
                        actionButton.setVisibility(View.VISIBLE);
                        actionButton.setText(btnMsg);
                        actionButton.setBackgroundResource(R.drawable.bg_msg_action_btn_normal_selector);
                        actionButton.setTextColor(getResources().getColor(R.color.prints_blue));

                        Drawable drawable = null;
                        if (drawable != null) {
                            actionButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                            actionButton.setCompoundDrawables(drawable, null, null, null);
                        } else {
                            actionButton.setGravity(Gravity.CENTER);
                            actionButton.setCompoundDrawables(null, null, null, null);
                        }
                    }
                }
            }
            break;

            case MessageModel.MSG_TYPE_TEXT_AND_IMAGE_DESC: {
                applyBlueStyle();

                setMsgContentInSpecialFormat(message);

                // Shown even when ext is null, in which case the icon and description keep their
                // previous content.
                urlLayout.setVisibility(View.VISIBLE);

                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    String imgUrl = extModel.getImg();
                    String desc = extModel.getDesc();

                    // With ext data, the white bubble replaces the blue one applyBlueStyle just
                    // set. A null description is shown as an empty line.
                    imgUrl = AppConstants.PIC_URL + imgUrl;
                    contentContainer.setBackgroundResource(R.drawable.bg_msg_send_white_selector);

                    ImageLoader.getInstance().loadImageWithPlaceholder(imgUrl,
                            urlIconView,
                            R.mipmap.icon_default_loading,
                            R.mipmap.icon_default_loading);

                    if (desc == null) {
                        desc = "";
                    }
                    urlDescText.setText(desc);
                }
                // Tapping the bubble runs contentClickListener, which acts only when ext code is
                // 8.
                contentContainer.setOnClickListener(contentClickListener);

                if (messageListener != null) {
                    contentContainer.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                    textMsgText.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                }
            }
            break;

            case MessageModel.MSG_TYPE_LINK_TEXT: {
                applyBlueStyle();

                setMsgContentInSpecialFormat(message);

                // The extra line shows ext msg when it is not empty, else the text_click_to_view
                // string. A tap on it goes through the same code-8 handling as the card bubbles.
                extInfoLayout.setVisibility(View.VISIBLE);
                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    String extInfo = extModel.getMsg();
                    if (!TextUtils.isEmpty(extInfo)) {
                        extInfoText.setText(extInfo);
                    } else {
                        extInfoText.setText(R.string.text_click_to_view);
                    }
                } else {
                    extInfoText.setText(R.string.text_click_to_view);
                }
                extInfoLayout.setOnClickListener(contentClickListener);
            }
            break;

            default: {
                // Plain text and any unknown type land here. The text is shown as-is, with HTTP
                // URLs made clickable by LinkUtils.
                textMsgText.setVisibility(View.VISIBLE);

                String bodyContent = message.getMsg();
                textMsgText.setText(bodyContent);
                LinkUtils.linkifyHttpUrls(textMsgText);
                // The mask applies to text set after this call. setMsgContentInSpecialFormat sets
                // it back to 0 for card messages.
                textMsgText.setAutoLinkMask(Linkify.WEB_URLS | Linkify.PHONE_NUMBERS);

                if (messageListener != null) {
                    // Set on both the bubble and the TextView, because the TextView covers most of
                    // the bubble and would otherwise take the long press itself.
                    contentContainer.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                    textMsgText.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            messageListener.onMessageSelected(messageModel);
                            return true;
                        }
                    });
                }
            }
            break;
        }

        // Set for every type, even when the button is hidden. Because the listener reads the
        // message field, the button always acts on the current binding.
        actionButton.setOnClickListener(contentClickListener);
    }

    /**
     * Field initializers run before the constructor body, so this listener exists before
     * setupViews or bind use it. It reads the message field at click time and acts only on ext
     * code 8. A share value of 0 shows sharing and any other value hides it. The image name is
     * prefixed with PIC_URL before the web page is opened.
     */
    private OnClickListener contentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (message != null) {
                ExtModel extModel = message.getExt();
                if (extModel != null) {
                    switch (extModel.getCode()) {
                        // code 8: open the link
                        case 8: {
                            int share = extModel.getShare();

                            boolean shouldShowShare;
                            if (share == 0) {
                                shouldShowShare = true;
                            } else {
                                shouldShowShare = false;
                            }

                            String link = extModel.getLink();
                            String imgUrl = AppConstants.PIC_URL + extModel.getImg();
                            Navigator.openWebViewWithShare(activity,
                                    link,
                                    null,
                                    extModel.getDesc(),
                                    imgUrl,
                                    shouldShowShare,
                                    true);
                        }
                        break;
                    }
                }
            }
        }
    };

    /**
     * The view argument is not used. The listener receives this row and the position captured at
     * bind time. Callers check clickListener for null first.
     */
    void onMessageClick(ItemClickListener clickListener, int position, View view) {
        clickListener.onMessageContentClick(this, position);
    }

    /**
     * isSending is the value captured when bind ran, so a clip that finished sending stays
     * untappable until the row is rebound.
     */
    void onVoiceClick(ItemClickListener clickListener, boolean isSending, int position, View view) {
        if (clickListener != null && !isSending) {
            clickListener.onMessageContentClick(this, position);
        }
    }

    /**
     * Called with the full URL as videoUrl and the bare name as path. These become the play path
     * and cache key extras for VideoPlayerActivity.
     */
    void playVideo(String videoUrl, String path, View view) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        intent.putExtra("extra_play_path", videoUrl);
        intent.putExtra("extra_cache_key", path);
        activity.startActivity(intent);
    }

    /**
     * A negative count hides the label. Type 0 shows unread or read and removes the click. Type 1
     * shows the count or "all read" and keeps the click; for example, count 3 formats
     * text_msg_unread_count with "3". Any other type shows the "read" text preset in bind. bind
     * sets the click back to this view afterwards in every case.
     */
    private void setUnreadState(int type, int gType, int unreadCount) {
        if (unreadCount < 0) {
            unreadCountText.setVisibility(View.INVISIBLE);
        } else {
            unreadCountText.setVisibility(View.VISIBLE);
            unreadCountText.setOnClickListener(this);

            if (type == 0) {
                if (unreadCount > 0) {
                    unreadCountText.setText(R.string.text_msg_unread);
                } else {
                    unreadCountText.setText(R.string.text_msg_readed);
                }
                unreadCountText.setOnClickListener(null);
            } else if (type == 1) {
                if (unreadCount > 0) {
                    unreadCountText.setText(activity.getString(R.string.text_msg_unread_count,
                            String.valueOf(unreadCount)));
                } else {
                    unreadCountText.setText(R.string.text_msg_readed_all);
                }
                unreadCountText.setOnClickListener(this);
            } else {
                unreadCountText.setOnClickListener(null);
            }
        }
    }

    /**
     * Requires a prior bind, since message is used without a null check. Clicks from the avatar
     * and image container also arrive here and fall through the switch. Only the unread label of a
     * type 0 message with a positive count goes on to onUnreadClicked.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unread_count_tv: {
                if (message.getType() == 0) {
                    if (message.getUnReadCount() > 0) {
                        onUnreadClicked(message);
                    }
                }
            }
            break;
        }
    }

    private void onUnreadClicked(MessageModel model) {
    }

    /**
     * bind calls this only with non-null replace data. The null branch would instead look up the
     * contact by the message's from id.
     */
    private void bindReplace(ReplaceModel replace) {
        if (replace != null) {
            setSender(replace.getUid(), replace.getName(), replace.getAv());
        } else {
            bindSenderInfo();
        }
    }

    /**
     * Looks up the sender among contacts by the message's from id. When no record exists, the name
     * and avatar keep their current state.
     */
    private void bindSenderInfo() {
        int sendId = message.getFrom();
        MineInfo senderModel = DatabaseHelper.getInstance().getContactsDao().findByUid(sendId);
        if (senderModel != null) {
            setSender(sendId, senderModel.getName(), senderModel.getAv());
        }
    }

    /**
     * An empty name triggers a contacts lookup by uid, and a found record replaces both the name
     * and the avatar passed in. If the name is still empty, the uid is shown. Uid 1 is shown in
     * red with the system warning name in place of any real name. The avatar click listener is
     * removed.
     */
    private void setSender(int from, String name, final String sAvator) {
        String avatarPath = sAvator;
        if (TextUtils.isEmpty(name)) {
            MineInfo senderModel = DatabaseHelper.getInstance().getContactsDao().findByUid(from);
            if (senderModel != null) {
                name = senderModel.getName();
                avatarPath = senderModel.getAv();
            }
        }
        if (TextUtils.isEmpty(name)) {
            userNameText.setText(String.valueOf(from));
        } else {
            // For example, from 1 with name "a" shows text_system_warring_name, while from 1 with
            // an empty name and no contact record shows "1". Both are red.
            if (from == 1) {
                userNameText.setText(R.string.text_system_warring_name);
            } else {
                userNameText.setText(name);
            }

        }

        if (from == 1) {
            userNameText.setTextColor(getResources().getColor(R.color.col_red));
        } else {
            userNameText.setTextColor(getResources().getColor(R.color.col_57000000));
        }

        ImageLoader.getInstance().loadImageWithOptionalTransform(avatarPath,
                avatarView,
                R.mipmap.icon_default_user_avatar,
                R.mipmap.icon_default_user_avatar,
                true);
        avatarView.setOnClickListener(null);
    }

    /**
     * A null message or empty msg leaves textMsgText hidden as resetViews left it, so the card
     * shows only its extra parts. Otherwise the text is drawn in the dark col_de000000 colour
     * rather than the white default.
     */
    private void setMsgContentInSpecialFormat(MessageModel messageModel) {
        if (messageModel != null && !TextUtils.isEmpty(messageModel.getMsg())) {
            textMsgText.setVisibility(View.VISIBLE);
            textMsgText.setTextColor(getResources().getColor(R.color.col_de000000));

            String bodyContent = messageModel.getMsg();
            textMsgText.setText(bodyContent);
            // Clears the auto-link mask so card bodies are not given the web and phone links the
            // plain-text branch turns on.
            textMsgText.setAutoLinkMask(0);
        }
    }

    /**
     * Card types fill the row's width. resetViews puts both widths back to WRAP_CONTENT and
     * restores the default background on the next bind. The click listener set here is replaced
     * only by later setOnClickListener calls.
     */
    private void applyBlueStyle() {
        ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        contentContainer.setLayoutParams(params);

        ViewGroup.LayoutParams layoutParams = msgContainer.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        msgContainer.setLayoutParams(layoutParams);

        contentContainer.setBackgroundResource(R.drawable.bg_msg_send_blue_selector);
        contentContainer.setOnClickListener(contentClickListener);
    }
}
