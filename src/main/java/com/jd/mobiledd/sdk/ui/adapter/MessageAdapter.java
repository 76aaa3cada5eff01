/*
 * Renders a list of chat messages as RecyclerView rows for a chat-history screen. getItemViewType
 * sorts each message by direction and body type into a view type, onCreateViewHolder inflates the
 * matching layout into a holder, and onBindViewHolder fills that holder. Sent rows use the user's
 * avatar and received rows the vendor's, and both call bindTimestamp, which compares each message
 * with the one before it to decide whether a time header shows. A text message becomes a smiley
 * image, a product card (filled from a cached product body or from requestProductInfo), or
 * linkified text. The message list is held by reference and grown in place by prependMessages, and
 * the static helpers take the adapter as an explicit argument.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.RecyclerView.ViewHolder;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.activity.ActivityHistory;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview.ImageInfo;
import com.jd.mobiledd.sdk.ui.audio.AudioPlayer;
import com.jd.mobiledd.sdk.ui.widget.AutoLinkTextView;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.weltetia.common.deeplinkhelper.DeeplinkProductDetailHelper;
import com.weltetia.common.entity.SourceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageAdapter extends RecyclerView.Adapter<ViewHolder> {
   
    /**
     * Log tag, also used as the prefix of the MobTrack keys written when binding text fails.
     */
    final static String TAG = MessageAdapter.class.getSimpleName();
    /**
     * Rows for the SimpleAdapter built in showTextFunctionDialog, one map per menu entry under the
     * key MSG_NAME. It is cleared and refilled each time the dialog opens, so it only ever holds
     * one dialog's entries.
     */
    ArrayList<Map<String, Object>> functionItems = new ArrayList<Map<String, Object>>();
    @SuppressWarnings("unused")
    boolean isLoading = false;

    /**
     * Each element is cast to ChatMessage in getItemViewType, onBindViewHolder and bindTimestamp,
     * so any other type in the list throws ClassCastException. Adapter positions index this list
     * directly.
     */
    private List<Object> messages;

    /**
     * Package-private so the static helpers can reach resources, the vendor id and a context
     * through adapter.activity.
     */
    ActivityHistory activity;
    private LinearLayout container;

    /**
     * Narrowest voice-icon width in pixels, 40dp converted with the activity's display metrics in
     * the constructor; a zero-second clip gets this width.
     */
    @SuppressWarnings("deprecation")
    private int minAudioWidth; // unit: px
    /**
     * Widest voice-icon width in pixels, 150dp converted in the constructor; voice widths are
     * capped here whatever the duration.
     */
    @SuppressWarnings("deprecation")
    private int maxAudioWidth; // unit: px

    private TextView headerText;
    /**
     * Read by loadVendorAvatar only when the vendor id is not "1"; null or empty falls back to a
     * bundled drawable.
     */
    private String avatarUrl; // 接待客服的头像

    /**
     * View-type codes: received (left) rows use 1 to 5, sent (right) rows 16 to 20, and 32 marks
     * anything unrecognised. RecyclerView keys its recycled-holder pools by these values, so they
     * must stay distinct.
     */
    private final int TYPE_LEFT_TEXT = 1;
    private final int TYPE_LEFT_FILE = 2;
    private final int TYPE_LEFT_IMAGE = 3;
    private final int TYPE_LEFT_LINK = 4;
    private final int TYPE_LEFT_VOICE = 5;
    private final int TYPE_RIGHT_TEXT = 16;
    private final int TYPE_RIGHT_FILE = 17;
    private final int TYPE_RIGHT_IMAGE = 18;
    private final int TYPE_RIGHT_LINK = 19;
    private final int TYPE_RIGHT_VOICE = 20;
    private final int TYPE_UNDEFINED = 32;

    /**
     * Converts the voice-width bounds from dp to pixels once, truncating the float result. At a
     * density of 2.0, for example, minAudioWidth becomes 80px and maxAudioWidth 300px.
     */
    @SuppressWarnings("deprecation")
    public MessageAdapter(ActivityHistory activity, List<Object> messages, LinearLayout container,TextView headerText,String avatarUrl) {
        this.messages = messages;
        this.activity = (ActivityHistory) new WeakReference<ActivityHistory>(activity).get();
        this.container = container;
        this.headerText = headerText;
        minAudioWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, activity.getResources()
                .getDisplayMetrics());
        maxAudioWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, activity.getResources()
                .getDisplayMetrics());
        this.avatarUrl=avatarUrl;
    }

    /**
     * Picks the layout for a row. SEND messages map to the right-hand types and RECEIVER messages
     * to the left-hand ones, matched on body.type. A null body, a type string outside the five
     * handled ones, or any other direction gives TYPE_UNDEFINED. body.type must not be null,
     * because a switch on a null String throws NullPointerException.
     */
    @Override
    public int getItemViewType(int position) {

        ChatMessage baseMessage = (ChatMessage) messages.get(position);
        TcpChatMessageBody body = baseMessage.body;
        if (EnumMessageDirection.SEND == baseMessage.msg_direction) {
            if (body == null) {
                Logger.d(TAG, "getItemViewType(int position) >>> TcpUpAsk.body is null");
                return TYPE_UNDEFINED;
            }
            Logger.d(TAG, "getItemViewType() >>> right, position : " + position + ", type : " + body.type);
            switch (body.type) {
                case "text": {
                    return TYPE_RIGHT_TEXT;
                }
                case "image": {
                    return TYPE_RIGHT_IMAGE;
                }
                case "voice": {
                    return TYPE_RIGHT_VOICE;
                }
                case "file": {
                    return TYPE_RIGHT_FILE;
                }
                case "link": {
                    return TYPE_RIGHT_LINK;
                }
            }
        } else if (EnumMessageDirection.RECEIVER == baseMessage.msg_direction) {
            if (body == null) {
                Logger.d(TAG, "getItemViewType(int position) >>> TcpDownAnswer.body is null");
                return TYPE_UNDEFINED;
            }
            Logger.d(TAG, "getItemViewType() >>> left, position:" + position + ", type:" + body.type);
            switch (body.type) {
                case "text": {
                    return TYPE_LEFT_TEXT;
                }
                case "image": {
                    return TYPE_LEFT_IMAGE;
                }
                case "file": {
                    return TYPE_LEFT_FILE;
                }
                case "voice": {
                    return TYPE_LEFT_VOICE;
                }
                case "link": {
                    return TYPE_LEFT_LINK;
                }

            }
        }
        // Reached when the direction is neither SEND nor RECEIVER, or when the type string matched
        // no case.
        return TYPE_UNDEFINED;
    }

    /**
     * Inflates with attachToRoot false because RecyclerView adds the row itself, while the parent
     * still supplies the layout params.
     */
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        Logger.d(TAG, "onCreateViewHolder() >>>");
        ViewHolder viewHolder = null;
        View cell;
        switch (type) {
            case TYPE_LEFT_IMAGE:
                cell = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.jd_dongdong_sdk_chat_image_left_layout, parent, false);
                viewHolder = new LeftImageViewHolder(cell);
                break;

            case TYPE_LEFT_TEXT:
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_text_left_layout,
                        parent, false);
                viewHolder = new LeftTextViewHolder(cell);
                break;

            case TYPE_LEFT_FILE:
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_file_left_layout,
                        parent, false);
                viewHolder = new LeftFileViewHolder(cell);
                break;

            case TYPE_LEFT_VOICE:
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_voice_left_layout,
                        parent, false);
                viewHolder = new LeftVoiceViewHolder(cell);
                break;

            case TYPE_LEFT_LINK:
                cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_link_left_layout,
                        parent, false);
                viewHolder = new LeftLinkViewHolder(cell);
                break;

            case TYPE_RIGHT_TEXT:
                cell = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.jd_dongdong_sdk_chat_text_right_layout, parent, false);
                viewHolder = new RightTextViewHolder(cell);
                break;

            case TYPE_RIGHT_IMAGE:
                cell = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.jd_dongdong_sdk_chat_image_right_layout, parent, false);
                viewHolder = new RightImageViewHolder(cell);
                break;

            case TYPE_RIGHT_VOICE:
                cell = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.jd_dongdong_sdk_chat_voice_right_layout, parent, false);
                viewHolder = new RightVoiceViewHolder(cell);
                break;

            case TYPE_RIGHT_LINK:
                cell = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.jd_dongdong_sdk_chat_link_right_layout, parent, false);
                viewHolder = new RightLinkViewHolder(cell);
                break;

            case TYPE_UNDEFINED:
                // A bare View with no content gives unrecognised messages a row with nothing
                // drawn; onBindViewHolder returns early for this type.
                viewHolder = new UndefinedViewHolder(new View(activity));
                break;
            default:
                break;
        }
        return viewHolder;
    }

    /**
     * Fills a recycled holder for the message at position. The guards run in order: undefined rows
     * first (their holder has no fields), then an empty list, then a null message. After that the
     * code dispatches on direction and then on holder class. Holders are reused across messages,
     * so each branch resets the visibility and listeners of every view it may have changed in an
     * earlier bind.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        Logger.d(TAG, "onBindViewHolder() >>> position is " + position);
        if (holder.getItemViewType() == TYPE_UNDEFINED) {
            Logger.d(TAG, "onBindViewHolder() >>> item type is undefined");
            return;
        }
        if (messages == null || messages.size() == 0) {
            Logger.d(TAG, "onBindViewHolder() >>> mItems is null or size is zero");
            return;
        }
        ChatMessage baseMessage = (ChatMessage) messages.get(position);
        if (baseMessage == null) {
            return;
        }
        Logger.d(TAG,"onBindViewHolder() >>> item is "+baseMessage);
        // Both directions check body for null again because the holder type alone does not
        // guarantee that the message at this position still has a body.
        if (baseMessage.msg_direction == EnumMessageDirection.SEND) {
            Logger.d(TAG, "onBindViewHolder() >>> baseMessage instanceof TcpUpAsk");
            TcpChatMessageBody body = baseMessage.body;
            if (body == null) {
                Logger.d(TAG, "onBindViewHolder() >>>  body == null");
                return;
            }
            if (holder instanceof RightTextViewHolder) {

                final RightTextViewHolder textHolder = (RightTextViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof RightTextRecyclerViewHolder");

                // Right rows show the signed-in user's avatar from preferences, not one supplied
                // with the message.
                loadUserAvatar(textHolder.avatar);

                bindTimestamp(position, textHolder.timeText);

                // These three views are reset before any branch runs so that a smiley, product
                // card or click handler from the holder's previous message cannot carry over.
                textHolder.productCard.setVisibility(View.GONE);
                textHolder.smileyIcon.setVisibility(View.GONE);
                textHolder.textContainer.setOnClickListener(null);
                // When content is null, only the avatar, timestamp and the resets above are
                // applied.
                if (baseMessage.body.content != null) {
                    // Content containing either marker is drawn as a single smiley icon looked up
                    // by SmileyManager. The bubble background is cleared so that only the icon
                    // shows.
                    if (baseMessage.body.content.contains("#E-j") || baseMessage.body.content.contains("#E-b")) {
                        textHolder.textContainer.setVisibility(View.VISIBLE);
                        ImageLoader.setViewBackground(textHolder.textContainer, null);
                        textHolder.textView.setVisibility(View.GONE);
                        textHolder.productCard.setVisibility(View.GONE);
                        textHolder.smileyIcon.setVisibility(View.VISIBLE);
                        int id = SmileyManager.getInstance().getSmileyIconId(baseMessage.body.content);
                        ImageLoader.loadResource(activity, id, textHolder.smileyIcon);
                    } else {
                        // Lowercased before matching, and the lowercased string is also what is
                        // displayed and what the product id is read from.
                        String content = baseMessage.body.content.toLowerCase();
                        // Only when the text is an item URL that also passes isCleanUrl is the
                        // bubble swapped for a product card. An item URL that fails isCleanUrl is
                        // shown as linkified text with a container click listener carrying the
                        // product id.
                        if (JdLinkUtils.isItemUrl(content)) {
                            if (JdLinkUtils.isCleanUrl(content)) {
                                // The right-hand card replaces the whole text container, and the
                                // loading overlay and send button are hidden because the message
                                // has already been sent.
                                textHolder.textContainer.setVisibility(View.GONE);
                                textHolder.productCard.setVisibility(View.VISIBLE);
                                textHolder.productLoading.setVisibility(View.GONE);
                                textHolder.productSendButton.setVisibility(View.GONE);
                                textHolder.productUrl.setText(content);
                                // For example, content ending in "/100012345.html" yields
                                // "100012345". A URL with no digits before ".html" yields null,
                                // which the listeners receive as is.
                                String productId = extractProductId(content);
                                textHolder.productCard.setOnClickListener(new TextBodyClickListener(MessageAdapter.this,productId,baseMessage));
                                textHolder.productUrl.setOnClickListener(new TextBodyCopyClickListener(MessageAdapter.this,productId,baseMessage));
                                // Renders from the product body cached on the message. If that
                                // body is null, bindProductCard requests it from the network.
                                bindProductCard(textHolder, baseMessage.mgProductBody, baseMessage);
                            } else {
                                textHolder.textContainer.setVisibility(View.VISIBLE);
                                ImageLoader.setViewBackgroundResource(textHolder.textContainer,
                                        R.drawable.jd_dongdong_sdk_chatto_bg);
                                textHolder.textView.setVisibility(View.VISIBLE);
                                textHolder.smileyIcon.setVisibility(View.GONE);
                                textHolder.productCard.setVisibility(View.GONE);
                                // Smiley codes in the lowercased text become image spans before
                                // the text is set.
                                CharSequence text = parseEmoji(content);
                                // The auto-link mask must be set before setText, because TextView
                                // applies Linkify when text is set. In this branch only web URLs
                                // become links.
                                textHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
                                textHolder.textView.setText(text);
                                String productId = extractProductId(content);
                                textHolder.textContainer.setOnClickListener(new EncodedTextClickListener(MessageAdapter.this,productId,baseMessage));
                            }
                        } else {
                            textHolder.textContainer.setVisibility(View.VISIBLE);
                            ImageLoader.setViewBackgroundResource(textHolder.textContainer,
                                    R.drawable.jd_dongdong_sdk_chatto_bg);
                            textHolder.textView.setVisibility(View.VISIBLE);
                            textHolder.smileyIcon.setVisibility(View.GONE);
                            textHolder.productCard.setVisibility(View.GONE);
                            // Uses the original, not lowercased, content. Every occurrence of the
                            // eva_pre string is removed and the result is trimmed before smiley
                            // spans are added.
                            CharSequence text = parseEmoji(baseMessage.body.content
                                    .replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString());
                            // If classifying or setting the text throws, the error is reported
                            // through MobTrack with device model, SDK version and OS version. The
                            // text view then keeps whatever text it held from its previous bind.
                            try {
                                boolean isSaleActivityUrl = JdLinkUtils.isSaleActivityUrl(text.toString());
                                // A sale-activity URL links only web addresses and makes the whole
                                // bubble clickable. Other text uses Linkify.ALL, which also links
                                // phone numbers, email and map addresses.
                                if (isSaleActivityUrl) {
                                    textHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
                                    textHolder.textContainer.setOnClickListener(new WebLinkClickListener2(MessageAdapter.this,text));
                                } else {
                                    textHolder.textView.setAutoLinkMask(Linkify.ALL);
                                }
                                textHolder.textView.setText(text);
                            } catch (Exception e) {
                                MobTrack.putTrack(TAG + ".handleRightTextMsg.", "", 2, e.toString(),
                                        " 手机型号：" + DeviceInfo.getModel() + " SDK版本号：" + DeviceInfo.getSdkVersion()
                                                + " 系统型号：" + DeviceInfo.getOsVersion(), 1);
                                e.printStackTrace();
                            }
                        }
                        // These listeners are attached on both the product-card path and the
                        // plain-text path, but not on the smiley path, so a smiley bubble has no
                        // long-press handling.
                        textHolder.textView.setOnTouchListener(new TouchFlagListener(MessageAdapter.this));
                        textHolder.textView.setOnLongClickListener(new CopyOnLongClickListener(MessageAdapter.this,baseMessage));
                    }
                }

            } else if (holder instanceof RightImageViewHolder) {

                // Right-hand image row. The image view is forced to a quarter of the screen width
                // and an eighth of its height so the row keeps a fixed size before and after the
                // picture loads.
                final RightImageViewHolder imageHolder = (RightImageViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof RightImageRecyclerViewHolder");
                loadUserAvatar(imageHolder.avatar);
                bindTimestamp(position, imageHolder.timeText);
                imageHolder.imageView.setVisibility(View.VISIBLE);

                LayoutParams ll = imageHolder.imageView.getLayoutParams();
                ll.width = ImageLoader.SCREEN_QUARTER_WIDTH;
                ll.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
                imageHolder.imageView.setLayoutParams(ll);

                // The mask drawable is set first so a recycled view does not briefly show the
                // previous message's picture while the new one loads.
                imageHolder.imageView.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_right_img_mask_normal);
                // With an empty URL, the mask stays as the only content, but the click listener
                // below is still attached.
                if (!TextUtils.isEmpty(baseMessage.body.url)) {
                    String picUrl = "";
                    // 图片显示切图
                    if (baseMessage.body.url.endsWith(".gif")) {
                        // GIF URLs are used unchanged. Other URLs go through splitUrl asking for a
                        // 200 by 200 rendition.
                        picUrl = baseMessage.body.url;
                    } else {
                        picUrl = TBitmapUploader.splitUrl(baseMessage.body.url, 200, 200, null);
                    }

                    // The check is repeated on picUrl because the URL actually loaded decides
                    // which loader runs: the listener-based loader for GIFs, and a load target for
                    // other images.
                    if (picUrl.endsWith(".gif")) {
                        ImageLoader.loadImageWithListener(imageHolder.imageView, picUrl, new ImageLoadListener(MessageAdapter.this));
                    } else {
                        // A drawable already stored on the message is reused as the view
                        // background instead of being fetched again. Otherwise ImageLoadTarget
                        // receives the holder and the message.
                        if (baseMessage.drawable == null) {
                            ImageLoadTarget imageLoadTarget = new ImageLoadTarget(MessageAdapter.this,imageHolder, baseMessage);
                            // On devices whose Build.BRAND equals the smartisan string resource,
                            // the load is given explicit quarter-width by eighth-height
                            // dimensions. Other devices use the unsized load.
                            if (Build.BRAND.equals(activity.getString(R.string.smartisan))) { // 锤子手机
                                ImageLoader.loadIntoTargetSized(activity, picUrl, imageLoadTarget,
                                        ImageLoader.SCREEN_QUARTER_WIDTH, ImageLoader.SCREEN_EIGHTH_HEIGHT);
                            } else {
                                ImageLoader.loadIntoTarget(activity, picUrl, imageLoadTarget);
                            }
                        } else {
                            ImageLoader.setViewBackground(imageHolder.imageView, baseMessage.drawable);
                        }
                    }
                }
                imageHolder.imageView.setOnClickListener(new BodyImageClickListener(MessageAdapter.this,baseMessage));
            } else if (holder instanceof RightVoiceViewHolder) {

                // Right-hand voice row. The icon width grows with clip length, and the animation
                // state comes from the message so it survives recycling.
                final RightVoiceViewHolder voiceHolder = (RightVoiceViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof RightVoiceRecyclerViewHolder");
                loadUserAvatar(voiceHolder.avatar);
                bindTimestamp(position, voiceHolder.timeText);

                voiceHolder.durationText.setVisibility(View.VISIBLE);
                // For example, a duration of 7 is shown as 7" (a double-quote character marks
                // seconds).
                voiceHolder.durationText.setText(baseMessage.body.duration + "\"");
                // The still frame shown while idle; it is also passed to the click listener.
                int imageId = R.drawable.jd_dongdong_sdk_audio_play_right_3;
                voiceHolder.voiceIcon.setImageResource(imageId);
                voiceHolder.voiceWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
                voiceHolder.voiceWrapper.setVisibility(View.VISIBLE);
                // FIT_END keeps the icon at the right edge of the widened view. The left-hand
                // branch uses FIT_START.
                voiceHolder.voiceIcon.setScaleType(ScaleType.FIT_END);
                voiceHolder.voiceIcon.setAdjustViewBounds(false);
                LayoutParams params = voiceHolder.voiceIcon.getLayoutParams();
                // The width rises linearly from the minimum at 0 seconds to the maximum at 10
                // seconds and is capped there. With min 80 and max 300, 4 seconds gives 80 + 0.4 ×
                // 220 = 168px, and 15 seconds gives 410, which is capped to 300px.
                params.width = (int) Math.min(maxAudioWidth, minAudioWidth + (float) baseMessage.body.duration * 1.0f
                        / 10.0f * (maxAudioWidth - minAudioWidth));
                voiceHolder.voiceIcon.setLayoutParams(params);
                voiceHolder.voiceIcon.setVisibility(View.VISIBLE);

                // isAudioPlaying is read on every bind so a rebound row shows the animation only
                // for the clip currently marked as playing. false selects the right-hand frames.
                if (baseMessage.isAudioPlaying) {
                    startAudioAnimation(voiceHolder.voiceIcon, false);
                } else {
                    stopAudioAnimation(voiceHolder.voiceIcon, false);
                }

                voiceHolder.voiceIcon.setOnClickListener(new ExportClickListener(MessageAdapter.this,voiceHolder, baseMessage, imageId));

            } else if (holder instanceof RightLinkViewHolder) {

                final RightLinkViewHolder linkHolder = (RightLinkViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof RightLinkRecyclerViewHolder");
                loadUserAvatar(linkHolder.avatar);
                bindTimestamp(position, linkHolder.timeText);

                linkHolder.linkImage.setVisibility(View.VISIBLE);

                // The id comes from the link URL, not from the text content, and is null when the
                // URL has no digits followed by ".html".
                String productId = extractProductId(body.url);
                linkHolder.linkImage.setOnClickListener(new UrlClickListener2(MessageAdapter.this,productId, body));
                linkHolder.linkTitle.setText(body.title);
                linkHolder.linkDesc.setText(body.desc);
            }

        } else if (baseMessage.msg_direction == EnumMessageDirection.RECEIVER) {
            // Received messages mirror the sent branch with left-hand layouts, the vendor avatar
            // and the chatfrom bubble, but several listener classes differ.
            Logger.d(TAG, "onBindViewHolder() >>> baseMessage instanceof TcpDownAnswer");

            TcpChatMessageBody body = baseMessage.body;
            if (body == null) {
                Logger.d(TAG, "onBindViewHolder() >>> body == null");
                return;
            }
            if (holder instanceof LeftTextViewHolder) {
                final LeftTextViewHolder textHolder = (LeftTextViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof LeftTextRecyclerViewHolder");
                // Received rows show the vendor avatar: a bundled official icon for vendor "1",
                // otherwise avatarUrl.
                loadVendorAvatar(textHolder.avatar);
                bindTimestamp(position, textHolder.timeText);
                textHolder.productCard.setVisibility(View.GONE);
                textHolder.smileyIcon.setVisibility(View.GONE);
                textHolder.textContainer.setOnClickListener(null);
                if (baseMessage.body.content != null) {
                    if (baseMessage.body.content.contains("#E-j") || baseMessage.body.content.contains("#E-b")) {
                        textHolder.textContainer.setVisibility(View.VISIBLE);
                        // As on the right, a smiley clears the bubble background so only the icon
                        // is drawn.
                        ImageLoader.setViewBackground(textHolder.textContainer, null);
                        textHolder.textView.setVisibility(View.GONE);
                        textHolder.smileyIcon.setVisibility(View.VISIBLE);
                        textHolder.productCard.setVisibility(View.GONE);
                        int id = SmileyManager.getInstance().getSmileyIconId(baseMessage.body.content);
                        ImageLoader.loadResource(activity, id, textHolder.smileyIcon);
                    } else {
                        // Unlike the right side, the container stays visible with its bubble in
                        // every non-smiley path, so the left product card is shown inside the
                        // bubble rather than replacing it.
                        textHolder.textContainer.setVisibility(View.VISIBLE);
                        ImageLoader.setViewBackgroundResource(textHolder.textContainer,
                                R.drawable.jd_dongdong_sdk_chatfrom_bg);
                        String content = baseMessage.body.content.toLowerCase();
                        if (JdLinkUtils.isItemUrl(content)) {
                            if (JdLinkUtils.isCleanUrl(content)) {
                                // The text line is hidden so only the card shows, and the card's
                                // loading overlay and send button are hidden.
                                textHolder.textView.setVisibility(View.GONE);
                                textHolder.smileyIcon.setVisibility(View.GONE);
                                textHolder.productCard.setVisibility(View.VISIBLE);
                                textHolder.productLoading.setVisibility(View.GONE);
                                textHolder.productSendButton.setVisibility(View.GONE);
                                textHolder.productUrl.setText(content);
                                String productId = extractProductId(content);
                                // Three separate listeners, each given the product id and message,
                                // are attached: on the bubble, on the card and on the URL label.
                                textHolder.textContainer.setOnClickListener(new TextCopyClickListener(MessageAdapter.this,productId,baseMessage));
                                textHolder.productCard.setOnClickListener(new TextCopyClickListenerAlt(MessageAdapter.this,productId,baseMessage));
                                textHolder.productUrl.setOnClickListener(new TextCopyClickListenerSecond(MessageAdapter.this,productId,baseMessage));
                                // On the left, bindProductCard requests product info unless name,
                                // price and image URL are all present in the cached body.
                                bindProductCard(textHolder, baseMessage.mgProductBody, baseMessage);
                            } else {
                                textHolder.textView.setVisibility(View.VISIBLE);
                                textHolder.smileyIcon.setVisibility(View.GONE);
                                textHolder.productCard.setVisibility(View.GONE);
                                CharSequence text = parseEmoji(content);
                                textHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
                                textHolder.textView.setText(text);
                                String productId = extractProductId(content);
                                // The container listener gets the product id extracted from the
                                // lowercased text, which may be null.
                                textHolder.textContainer.setOnClickListener(new UrlDecodeClickListener(MessageAdapter.this,productId,baseMessage));
                            }
                        } else {
                            textHolder.textView.setVisibility(View.VISIBLE);
                            textHolder.smileyIcon.setVisibility(View.GONE);
                            textHolder.productCard.setVisibility(View.GONE);
                            // As on the right, the raw content is used with eva_pre removed and
                            // the result trimmed, so the original casing is kept.
                            CharSequence text = parseEmoji(baseMessage.body.content.replace(activity.getResources()
                                    .getString(R.string.eva_pre), "").trim().toString());
                            // If this throws, the error is tracked under the handleLeftTextMsg key
                            // and the view keeps its previous text.
                            try {
                                boolean isSaleActivityUrl = JdLinkUtils.isSaleActivityUrl(text.toString());
                                if (isSaleActivityUrl) {
                                    textHolder.textView.setAutoLinkMask(Linkify.WEB_URLS);
                                    textHolder.textContainer.setOnClickListener(new WebLinkClickListener3(MessageAdapter.this,text));
                                } else {
                                    textHolder.textView.setAutoLinkMask(Linkify.ALL);
                                }
                                textHolder.textView.setText(text);
                            } catch (Exception e) {
                                MobTrack.putTrack(TAG + ".handleLeftTextMsg.", "", 2, e.toString(),
                                        " 手机型号：" + DeviceInfo.getModel() + " SDK版本号：" + DeviceInfo.getSdkVersion()
                                                + " 系统型号：" + DeviceInfo.getOsVersion(), 1);
                                e.printStackTrace();
                            }
                        }
                        // Attached for both the product-card and plain-text paths, but not for
                        // smileys.
                        textHolder.textView.setOnTouchListener(new ItemTouchListener(MessageAdapter.this));
                        textHolder.textView.setOnLongClickListener(new ItemLongClickListener2(MessageAdapter.this,baseMessage));
                    }
                }
            } else if (holder instanceof LeftImageViewHolder) {
                // Left-hand image row. It uses the same sizing, placeholder and loader selection
                // as the right side, with the left mask drawable and left-specific listener and
                // target classes.
                final LeftImageViewHolder imageHolder = (LeftImageViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof LeftImageRecyclerViewHolder");
                loadVendorAvatar(imageHolder.avatar);
                bindTimestamp(position, imageHolder.timeText);
                imageHolder.imageView.setVisibility(View.VISIBLE);

                LayoutParams ll = imageHolder.imageView.getLayoutParams();
                ll.width = ImageLoader.SCREEN_QUARTER_WIDTH;
                ll.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
                imageHolder.imageView.setLayoutParams(ll);

                imageHolder.imageView.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_left_img_mask_normal);
                if (!TextUtils.isEmpty(baseMessage.body.url)) {
                    String picUrl = "";
                    if (baseMessage.body.url.endsWith(".gif")) {
                        picUrl = baseMessage.body.url;
                    } else {
                        picUrl = TBitmapUploader.splitUrl(baseMessage.body.url, 200, 200, null);// gif图不能切

                    }

                    if (picUrl.endsWith(".gif")) {
                        ImageLoader.loadImageWithListener(imageHolder.imageView, picUrl, new LeftImageLoadListener(MessageAdapter.this));
                    } else {

                        if (baseMessage.drawable == null) {
                            // LeftImageLoadTarget receives the holder and the message when no
                            // drawable is cached on the message yet.
                            LeftImageLoadTarget imageLoadTarget = new LeftImageLoadTarget(MessageAdapter.this,imageHolder, baseMessage);
                            if (Build.BRAND.equals(activity.getString(R.string.smartisan))) {// 锤子手机
                                ImageLoader.loadIntoTargetSized(activity, picUrl, imageLoadTarget,
                                        ImageLoader.SCREEN_QUARTER_WIDTH, ImageLoader.SCREEN_EIGHTH_HEIGHT);
                            } else {
                                ImageLoader.loadIntoTarget(activity, picUrl, imageLoadTarget);
                            }
                        } else {
                            ImageLoader.setViewBackground(imageHolder.imageView, baseMessage.drawable);
                        }
                    }
                }
                // The preview listener is attached even when the URL was empty and only the mask
                // is showing.
                imageHolder.imageView.setOnClickListener(new ImagePreviewClickListener2(MessageAdapter.this,baseMessage));
            } else if (holder instanceof LeftFileViewHolder) {
                final LeftFileViewHolder fileHolder = (LeftFileViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof LeftFileRecyclerViewHolder");
                loadVendorAvatar(fileHolder.avatar);
                bindTimestamp(position, fileHolder.timeText);

                // Captured before the icon lookup and handed to the click listener. Only received
                // messages have a file row.
                final String fileUrl = baseMessage.body.url;
                // getFileType returns an integer code that the switch maps to an icon. Code 1 and
                // any code not listed both get the undefined-file icon.
                int type = FileUtils2.getFileType(baseMessage.body.name);
                int resId;
                switch (type) {
                    case 5:
                        resId = R.drawable.jd_dongdong_sdk_file_music;
                        break;
                    case 1:
                        resId = R.drawable.jd_dongdong_sdk_file_undefine;
                        break;
                    case 4:
                        resId = R.drawable.jd_dongdong_sdk_file_image;
                        break;
                    case 8:
                        resId = R.drawable.jd_dongdong_sdk_file_word;
                        break;
                    case 2:
                        resId = R.drawable.jd_dongdong_sdk_file_excel;
                        break;
                    case 6:
                        resId = R.drawable.jd_dongdong_sdk_file_ppt;
                        break;
                    case 7:
                        resId = R.drawable.jd_dongdong_sdk_file_txt;
                        break;
                    case 9:
                        resId = R.drawable.jd_dongdong_sdk_file_zip;
                        break;
                    case 3:
                        resId = R.drawable.jd_dongdong_sdk_file_exe;
                        break;
                    default:
                        resId = R.drawable.jd_dongdong_sdk_file_undefine;
                        break;
                }

                fileHolder.fileIcon.setImageResource(resId);
                fileHolder.fileName.setText(baseMessage.body.name);
                // The size label is shown only when the size is positive, and hidden otherwise.
                if (baseMessage.body.size > 0) {
                    fileHolder.fileSize.setVisibility(View.VISIBLE);
                    // formatFileSize turns the positive byte count into the label text.
                    fileHolder.fileSize.setText(FileUtils2.formatFileSize(baseMessage.body.size));
                } else {
                    fileHolder.fileSize.setVisibility(View.GONE);
                }
                // Tapping anywhere in the file block hands the captured URL to the open-file
                // listener.
                fileHolder.fileContainer.setOnClickListener(new OpenFileClickListener(MessageAdapter.this,fileUrl));
            } else if (holder instanceof LeftVoiceViewHolder) {
                // Left-hand voice row. It uses the same width formula as the right side, with left
                // frames, FIT_START and the chatfrom bubble.
                final LeftVoiceViewHolder voiceHolder = (LeftVoiceViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof LeftVoiceRecyclerViewHolder");
                loadVendorAvatar(voiceHolder.avatar);
                bindTimestamp(position, voiceHolder.timeText);

                voiceHolder.durationText.setVisibility(View.VISIBLE);
                voiceHolder.durationText.setText(baseMessage.body.duration + "\"");
                int imageId = R.drawable.jd_dongdong_sdk_audio_play_left_3;
                voiceHolder.voiceIcon.setImageResource(imageId);
                voiceHolder.voiceWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
                voiceHolder.voiceWrapper.setVisibility(View.VISIBLE);
                voiceHolder.voiceIcon.setScaleType(ScaleType.FIT_START);
                voiceHolder.voiceIcon.setAdjustViewBounds(false);
                LayoutParams params = voiceHolder.voiceIcon.getLayoutParams();
                params.width = (int) Math.min(maxAudioWidth, minAudioWidth + (float) baseMessage.body.duration * 1.0f
                        / 10.0f * (maxAudioWidth - minAudioWidth));
                voiceHolder.voiceIcon.setLayoutParams(params);
                voiceHolder.voiceIcon.setVisibility(View.VISIBLE);

                // true selects the left-hand animation frames.
                if (baseMessage.isAudioPlaying) {
                    startAudioAnimation(voiceHolder.voiceIcon, true);
                } else {
                    stopAudioAnimation(voiceHolder.voiceIcon, true);
                }
                // The still-frame id lets the listener restore the idle image after playback.
                voiceHolder.voiceIcon
                        .setOnClickListener(new DownloadClickListener(MessageAdapter.this,voiceHolder, baseMessage, imageId));
            } else if (holder instanceof LeftLinkViewHolder) {

                // Left-hand link row. Unlike the right side it does not set linkImage visible, so
                // the visibility comes from the layout.
                final LeftLinkViewHolder linkViewHolder = (LeftLinkViewHolder) holder;
                Logger.d(TAG, "onBindViewHolder() >>> holder instanceof LeftLinkRecyclerViewHolder");
                loadVendorAvatar(linkViewHolder.avatar);
                bindTimestamp(position, linkViewHolder.timeText);

                // The product id comes from body.url and is null when the URL lacks a
                // digits-then-".html" segment.
                String productId = extractProductId(body.url);
                linkViewHolder.linkImage.setOnClickListener(new UrlClickListener(MessageAdapter.this,productId, body));
                linkViewHolder.linkTitle.setText(body.title);
                linkViewHolder.linkDesc.setText(body.desc);
            }
        }
    }

    /**
     * The avatar URL is stored per user under "m_user_avatar" followed by the session pin. A
     * missing or empty value shows the bundled head image, and a stored URL loads with that image
     * as placeholder.
     */
    private void loadUserAvatar(ImageView avatar) {
        String url = PreferenceUtil.getString("m_user_avatar"+UserSession.getInstance().pin, "");
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadWithPlaceholder(activity, url, avatar, R.drawable.jd_dongdong_sdk_user_head);
        } else {
            ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_user_head, avatar);
        }
    }

    /**
     * Vendor id "1" always uses the official head drawable, ignoring avatarUrl. For other vendors,
     * avatarUrl loads with the default agent image as placeholder, or that image alone when the
     * URL is empty.
     */
    private void loadVendorAvatar(ImageView avatar) {
        if("1".equals(activity.getVenderId())) {
        	ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_official_head, avatar);
        }else{
            if(!TextUtils.isEmpty(avatarUrl)) {
                ImageLoader.loadWithPlaceholder(activity, avatarUrl, avatar, R.drawable.jd_dongdong_sdk_pic_girl114);
            }
            else {
                ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, avatar);
            }
        }
    }

    /**
     * A null list counts as zero rows, so RecyclerView never calls bind for it.
     */
    @Override
    public int getItemCount() {
        if (messages != null) {
            return messages.size();
        }
        return 0;
    }

    /**
     * Ids are positional, so every id shifts when prependMessages inserts at the front.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Looks up every view of the right-hand text layout once, at creation. The product fields have
     * no public modifier, so only code in this file (bindProductCard and onBindViewHolder) writes
     * to them.
     */
    public final class RightTextViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;

        public TextView timeText;

        public AutoLinkTextView textView;
        public ImageView smileyIcon;

        private LinearLayout textContainer;

        private RelativeLayout productCard;
        private TextView productUrl;
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        private TextView productSendButton;
        private RelativeLayout productLoading;

        public RightTextViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, " RightTextRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            textView = (AutoLinkTextView) convertView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyIcon = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_smiley_text);

            textContainer = (LinearLayout) convertView.findViewById(R.id.jd_dongdong_sdk_text_right_lin);

            productCard = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_product_rl);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            productLoading = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
            productUrl = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_url);
            productImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_product_iv);

            productName = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPrice = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
            productSendButton = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
        }

    }

    /**
     * Holds the empty View created for TYPE_UNDEFINED; it has no fields, and binding returns
     * before touching it.
     */
    public final class UndefinedViewHolder extends RecyclerView.ViewHolder {

        public UndefinedViewHolder(View convertView) {
            super(convertView);
        }

    }

    /**
     * Views for the right-hand image layout; imageView is resized to screen fractions on every
     * bind.
     */
    public final class RightImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView imageView;
        public TextView timeText;

        public RightImageViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "RightImageRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            imageView = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        }

    }

    /**
     * Views for the right-hand voice layout; voiceIcon's width and drawable are rewritten on each
     * bind.
     */
    public final class RightVoiceViewHolder extends RecyclerView.ViewHolder {
     
        public ImageView avatar;
        public TextView timeText;

        public TextView durationText;
        public ImageView voiceIcon;
        public FrameLayout voiceContainer;
        public RelativeLayout voiceWrapper;
        public ProgressBar loadingBar;

        public RightVoiceViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "RightVoiceRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            durationText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
            voiceIcon = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            voiceContainer = (FrameLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceWrapper = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            loadingBar = (ProgressBar) convertView.findViewById(R.id.jd_dongdong_sdk_down_loading_pb);
        }

    }

    /**
     * Views for the right-hand link layout: image, title and description.
     */
    public final class RightLinkViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView timeText;

        public ImageView linkImage;
        public TextView linkTitle;
        public TextView linkDesc;

        public RightLinkViewHolder(View convertView) {

            super(convertView);
            Logger.d(TAG, "RightLinkRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_user_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            linkImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }

    }

    /**
     * Views for the left-hand text layout. It mirrors RightTextViewHolder but reads the avatar
     * from the vender_head id and the container from text_left_lin.
     */
    public final class LeftTextViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView identifyText;
        public TextView timeText;
        public AutoLinkTextView textView;
        public ImageView smileyIcon;

        private LinearLayout textContainer;

        private RelativeLayout productCard;

        private TextView productUrl;

        ImageView productImage;
        TextView productName;
        TextView productPrice;
        private TextView productSendButton;
        private RelativeLayout productLoading;

        public LeftTextViewHolder(View convertView) {
            super(convertView);

            Logger.d(TAG, "LeftTextRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            textView = (AutoLinkTextView) convertView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smileyIcon = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_smiley_text);
            identifyText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_identify_text);

            textContainer = (LinearLayout) convertView.findViewById(R.id.jd_dongdong_sdk_text_left_lin);

            productCard = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_product_rl);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            productLoading = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
            productUrl = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_url);
            productImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_product_iv);

            productName = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPrice = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
            productSendButton = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
        }
    }

    /**
     * Views for the left-hand link layout, with the avatar taken from the vender_head id.
     */
    public final class LeftLinkViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView timeText;

        public ImageView linkImage;
        public TextView linkTitle;
        public TextView linkDesc;

        public LeftLinkViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "LeftLinkRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            linkImage = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }

    }

    /**
     * Views for the left-hand file layout: container, type icon, name and size label.
     */
    public final class LeftFileViewHolder extends RecyclerView.ViewHolder {
        public ImageView avatar;
        public TextView timeText;

        private LinearLayout fileContainer;
        public ImageView fileIcon;
        private TextView fileName;
        private TextView fileSize;

        public LeftFileViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "LeftFileRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            fileContainer = (LinearLayout) convertView.findViewById(R.id.jd_dongdong_sdk_file_lin);
            fileIcon = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_file_image);
            fileName = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_file_name);
            fileSize = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_file_size);
        }

    }

    /**
     * Views for the left-hand image layout, with the avatar taken from the vender_head id.
     */
    public final class LeftImageViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public ImageView imageView;
        public TextView timeText;

        public LeftImageViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "LeftImageRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            imageView = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        }

    }

    /**
     * Views for the left-hand voice layout, with the same ids as the right-hand one except the
     * avatar.
     */
    public final class LeftVoiceViewHolder extends RecyclerView.ViewHolder {

        public ImageView avatar;
        public TextView timeText;

        public TextView durationText;
        public ImageView voiceIcon;
        public FrameLayout voiceContainer;
        public RelativeLayout voiceWrapper;
        public ProgressBar loadingBar;

        public LeftVoiceViewHolder(View convertView) {
            super(convertView);
            Logger.d(TAG, "LeftVoiceRecyclerViewHolder() >>>");
            avatar = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_vender_head);
            timeText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_msg_time);
            durationText = (TextView) convertView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
            voiceIcon = (ImageView) convertView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
            voiceContainer = (FrameLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
            voiceWrapper = (RelativeLayout) convertView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
            loadingBar = (ProgressBar) convertView.findViewById(R.id.jd_dongdong_sdk_down_loading_pb);
        }

    }

    /**
     * Returns the first run of digits that is immediately followed by ".html". For
     * "a/b/987654.html?x=1" the match is "987654.html", and cutting at the first '.' leaves
     * "987654". Null or empty input, or no match, returns null. The pattern is compiled again on
     * each call.
     */
    private static String extractProductId(String sourceStr) {
        String result = null;
        if (!TextUtils.isEmpty(sourceStr)) {
            Pattern pattern = Pattern.compile("([0-9]+)\\.html");
            Matcher matcher = pattern.matcher(sourceStr);
            if (matcher.find()) {
                result = matcher.group();
            }
            if (!TextUtils.isEmpty(result)) {
                // The match begins with digits, so its first '.' is the one just before "html",
                // and the cut keeps exactly the digits.
                result = result.substring(0, result.indexOf('.'));
                Logger.d(TAG, "getProductId() >>> result is " + result);
            }
        }
        return result;
    }

    /**
     * Fills the product card from a cached product body, or starts a network request. The left
     * side fetches unless name, price2 and imgurl are all non-empty. The right side fetches only
     * when the body is null, so a partial body renders with whatever fields it has.
     */
    private void bindProductCard(final RecyclerView.ViewHolder holder, final IepGetProduct.Body body, final ChatMessage message) {
        if (holder instanceof LeftTextViewHolder) {
            final LeftTextViewHolder leftProductHolder = (LeftTextViewHolder) holder;
            if (body == null || TextUtils.isEmpty(body.name) || TextUtils.isEmpty(body.price2) || TextUtils.isEmpty(body.imgurl)) {
                requestProductInfo(message, leftProductHolder);
            } else {

                leftProductHolder.productName.setText(body.name);
                try {
                    if (!TextUtils.isEmpty(body.price2)) {
                        leftProductHolder.productPrice.setText(body.price2);
                    } else {
                        leftProductHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    leftProductHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
                }

                // The image loads with a download-icon placeholder and is skipped entirely when
                // imgurl is empty.
                if (!TextUtils.isEmpty(body.imgurl)) {
                    ImageLoader.loadWithPlaceholder(activity, body.imgurl, leftProductHolder.productImage,
                            R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            }
        } else if (holder instanceof RightTextViewHolder) {
            final RightTextViewHolder rightProductHolder = (RightTextViewHolder) holder;
            // Unlike the left side, a non-null body is rendered even when some fields are empty;
            // an empty price2 shows the no-price string.
            if (body != null) {
                rightProductHolder.productName.setText(body.name);
                try {
                    if (!TextUtils.isEmpty(body.price2)) {
                        rightProductHolder.productPrice.setText(body.price2);
                    } else {
                        rightProductHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    rightProductHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
                }
                if (!TextUtils.isEmpty(body.imgurl)) {
                    ImageLoader.loadWithPlaceholder(activity, body.imgurl, rightProductHolder.productImage,
                            R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            } else {
                requestProductInfo(message, rightProductHolder);
            }

        }
    }


    /**
     * Sends a product-info request for the id in the message content, with the callback given the
     * message and the holder. Empty content sends nothing. If the content has no id,
     * extractProductId returns null, Long.parseLong throws, and the catch prints the error so no
     * request is executed.
     */
    private void requestProductInfo(ChatMessage message, RecyclerView.ViewHolder holder) {
        if (!TextUtils.isEmpty(message.body.content)) {
            //商品信息接口请求
            TBoGetProductInfo taskPro = new TBoGetProductInfo(IepGetProduct.class);
            taskPro.setOnEventListener(new ProductInfoCallback2(MessageAdapter.this,message, holder));
            try {
                // The app id is fixed, and the token and pin come from the current UserSession.
                taskPro.mAppId = "im.customer";
                taskPro.mToken = UserSession.getInstance().aid;
                taskPro.mPin = UserSession.getInstance().pin;
                taskPro.mPid = Long.parseLong(extractProductId(message.body.content));
                HttpTaskExecutor.getInstance().execute(taskPro);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts older messages at the front of the same list passed to the constructor, so the
     * caller's list grows too. A full notifyDataSetChanged is used because every position shifts
     * and each row's timestamp visibility depends on the row before it.
     */
    public final void prependMessages(List<ChatMessage> messages) {
        this.messages.addAll(0, messages);
        notifyDataSetChanged();
    }

    /**
     * Replaces the icon with the frame animation for the given side and starts it. The cast
     * requires that resource to inflate as an AnimationDrawable.
     */
    static void startAudioAnimation(ImageView imageView, boolean isLeft) {
        imageView.setImageResource(isLeft ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim
                : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim);
        AnimationDrawable animDrawable = (AnimationDrawable) imageView.getDrawable();
        animDrawable.start();
    }

    /**
     * Returns at once when the icon shows a still image, so calling it on an idle row does
     * nothing. Otherwise it stops the frames and puts back the third still frame for that side.
     */
    static void stopAudioAnimation(ImageView imageView, boolean isLeft) {
        if (!(imageView.getDrawable() instanceof AnimationDrawable)) {
            return;
        }
        int resId = isLeft ? R.drawable.jd_dongdong_sdk_audio_play_left_3
                : R.drawable.jd_dongdong_sdk_audio_play_right_3;
        AnimationDrawable dra = (AnimationDrawable) imageView.getDrawable();
        dra.stop();
        imageView.clearAnimation();
        imageView.setImageResource(resId);
    }

    /**
     * The instanceof test is false only for null, so null content returns null rather than a span.
     */
    private static CharSequence parseEmoji(String content) {
        CharSequence text = null;
        if (content instanceof String) {
            text = SmileyManager.getInstance().addSmileySpans(content);
        }
        return text;
    }

    /**
     * Starts the preview activity with the image info stored as a Parcelable extra under the key
     * "imageInfo".
     */
    public static void startImagePreview(Context context, ImageInfo info) {
        Intent intent = new Intent(context, ActivityImagePreview.class);
        Bundle b = new Bundle();
        b.putParcelable("imageInfo", info);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Shows the time on the first row, and on any row whose time falls in a different period from
     * the row before. Rows in the same period hide it. A message with no datetime hides the view
     * and returns.
     */
    private void bindTimestamp(final int position, TextView timeText) {
        // Reads the message at position and, when needed, the one at position - 1. For example, if
        // rows 4 and 5 fall in the same period, row 5 hides its time, and if row 6 falls in a
        // later period it shows the formatted time. A null previous message is compared as an
        // empty date.
        ChatMessage tcpBaseMessage = (ChatMessage) messages.get(position);
        String datetime = "";
        if (!TextUtils.isEmpty(tcpBaseMessage.datetime)) {
            datetime = tcpBaseMessage.datetime;
        } else {
            timeText.setVisibility(View.GONE);
            return;
        }
        String text = "";
        if (position == 0) { // 第一条消息的时间
            text = DateUtils.formatDateTime(datetime);
            timeText.setVisibility(View.VISIBLE);
            timeText.setText(text);
        } else {
            ChatMessage lastMessage = (ChatMessage) messages.get(position - 1);
            String lastDate = "";
            if (lastMessage != null) {
                lastDate = lastMessage.datetime;
            }
            if (!DateUtils.isSamePeriod(lastDate, datetime)) {
                timeText.setVisibility(View.VISIBLE);
                text = DateUtils.formatDateTime(datetime);
                timeText.setText(text);
            } else {
                timeText.setVisibility(View.GONE);
                // The text is cleared as well as hidden so a recycled view keeps no stale time.
                timeText.setText(text);
            }
        }
    }

    // 播放语音消息
    static void onAudioClick(MessageAdapter adapter, View view, ProgressBar progressBar, String url, int resId,
            ChatMessage message) {
        // A new AudioPlayer is created on every tap. The listener receives the progress bar, the
        // still-frame id and the message, and the view is passed to play as an ImageView.
        Logger.d(TAG, "onAudioClick() ------>");
        AudioPlayer player = new AudioPlayer();
        player.setOnPlayListener(new AudioPlayListener(adapter, progressBar, resId, message));
        player.play(url, (ImageView) view);
    }

    // 文字消息的功能菜单对话框
    static void showTextFunctionDialog(MessageAdapter adapter, String text) {
        // Builds one map per entry of the text_history_function array under MSG_NAME, which the
        // SimpleAdapter below maps to the item's text view. The cancel button and the item
        // listener both receive the dialog so they can act on it.
        String[] functions = adapter.activity.getResources().getStringArray(R.array.text_history_function);
        adapter.functionItems.clear();
        for (String function : functions) {
            Map<String, Object> item = new HashMap<String, Object>();
            item.put("MSG_NAME", function);
            adapter.functionItems.add(item);
        }
        Dialog dialog = DialogUtils.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_chat_text_function_dailog);
        // Touching outside the dialog dismisses it as well as the cancel button.
        dialog.setCanceledOnTouchOutside(true);
        dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn).setOnClickListener(new DialogCancelClickListener(adapter, dialog));
        ListView functionList = (ListView) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
        functionList.setAdapter(new SimpleAdapter(adapter.activity, adapter.functionItems,
                R.layout.jd_dongdong_sdk_chat_text_function_item, new String[]{"MSG_NAME"},
                new int[]{R.id.jd_dongdong_sdk_tv_text_func_item_msg}));
        functionList.setOnItemClickListener(new TextFunctionItemClickListener(adapter, text, dialog));
        dialog.show();
    }

    // 打开商品详情，失败时用浏览器打开链接
    static void openProductDetail(MessageAdapter adapter, String productId, String url) {
        // productId is parsed as a long, so a null or non-numeric id throws NumberFormatException.
        // That exception is caught by the general catch and only logged. Only
        // ActivityNotFoundException triggers the ACTION_VIEW intent with the URL.
        try {
            DeeplinkProductDetailHelper.startProductDetail(adapter.activity.getApplicationContext(),
                    Long.parseLong(productId), null, null, null, new SourceEntity("im_dongodng", ""));
        } catch (ActivityNotFoundException e) {
            Logger.eWithThrowable(TAG, "------ Exception:", e);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            adapter.activity.startActivity(intent);
        } catch (Exception e) {
            Logger.eWithThrowable(TAG, "------ Exception:", e);
        }
    }
}
