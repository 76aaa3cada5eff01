/*
 * Renders the rows of an editable chat list in which messages can be checked for deletion. getView
 * classifies each message once from its body text and kind into VerForDBorUi.chatMsgType and saves
 * that to the user store. It then picks the left layout for a received TcpDownAnswer or the right
 * one for a sent TcpUpAsk, resets the recycled row, and fills it by type before setting the
 * avatar, time, send state and checkbox. Product lookups, image transfers and delayed checks go to
 * listener classes that are built with this adapter and read its package-level fields. The message
 * list, selectedIds and each message's VerForDBorUi are the shared state.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.Fragment.ChatEditFragment;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.foreground.view.CircleImageView;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.BitmapFileUtils;
import com.jd.mobiledd.sdk.utils.ChatTextUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.DigestUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MemoryCache;
import com.jd.mobiledd.sdk.utils.SmileyParser;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields without the private modifier are read by helper classes in this package. The jimi click
 * listener, for one, reads activity, foregroundManager and waiterIsPop. Changing what those fields
 * mean, or their visibility, affects that code as well as this adapter.
 */
public class ChatEditMessageAdapter extends BaseAdapter {
    /**
     * The ForegroundAppSetting singleton, taken once in the constructor. It supplies the user pin,
     * the name field passed as the waiter id, and the user store. Every read and write of message
     * state, download flags and ratings in this adapter goes through that store.
     */
    ForegroundAppSetting foregroundManager;
    private LayoutInflater inflater;
    Activity activity;
    ForegroundPacketListenerBroadcast broadcastListener;
    /**
     * Position-indexed backing list. getView casts each element to BaseMessage, and it also reads
     * the element before the current one to decide whether to show a time header. It is the
     * caller's list object, and setMessages both clears it and replaces it.
     */
    List<Object> messages;

    ListView listView;
    /**
     * Ids of the messages whose delete box is checked. getView sets each row's checkbox from
     * whether this list contains the row's msg_id, so the checked state survives view recycling.
     * The constructor keeps the caller's list object, not a copy.
     */
    ArrayList<String> selectedIds;
    private ArrayList<Map<String, Object>> itemData;
    /**
     * Downloader for product images and friend avatars by remote URL, reporting through a
     * ProgressHandler built with this adapter. Its callers in this class only start a download;
     * none of them puts the result into a view.
     */
    private BitmapDownloader imageLoader;
    /**
     * Dimming foreground set on a sent image's frame while it uploads, and removed by setting null
     * when the row shows no upload.
     */
    private Drawable overlayDrawable;
    /**
     * Scratch field, overwritten on each bind with the avatar chosen for that row. Each path that
     * applies it to a view sets it first, so no value carries from one row to the next.
     */
    private Drawable avatarDrawable;
    private int imageWidth;
    private int minAudioWidth;
    private int maxAudioWidth;
    private ChatEditFragment chatFragment;
    boolean waiterIsPop;
    /**
     * The last chat message the user store returns for the current pin at construction time, cast
     * to BaseMessage.
     */
    private BaseMessage pendingMessage;
    private Handler handler = new Handler();
    String chatTitle;
    int pendingCount = 0;
    private int maxImageCount = 5;
    /**
     * Besides tagging log lines, TAG is the view tag on the product view added to
     * sharedProductLayout. The next bind of that row finds the old view by this tag and removes
     * it.
     */
    final static String TAG = ChatEditMessageAdapter.class.getSimpleName();

    /**
     * Per-row cache of child views, stored as the row's tag by inflateItemView. Which fields are
     * filled depends on the layout: received-side holders lack the send-state and go-to-jimi
     * views, and sent-side holders lack the system, order, shared-product and rating views.
     */
    final class ViewHolder {
        /**
         * When a decoded bitmap is put into chatImage, imagePath gets the absolute path of the
         * file it came from and imageLoaded becomes true.
         */
        public String imagePath;
        public boolean imageLoaded = false;
        public boolean isReceived = true;
        public ImageButton msgStateButton;
        public ProgressBar sendProgress;

        // added for product
        public LinearLayout contentLayout;
        public RelativeLayout productLayout;
        public RelativeLayout productInfoLayout;
        public RelativeLayout productLoadingLayout;
        public ProgressBar productLoadingBar;
        public TextView productLoadingText;
        public TextView productUrl;
        public ImageView productImage;
        public TextView productName;
        public TextView productSendButton;
        public TextView productPrice;
        public TextView productServiceTip;
        public RelativeLayout sharedProductLayout;
        public TextView productSendTime;

        // 订单
        private RelativeLayout orderLayout;
        private ImageView orderImage;
        private TextView orderId;
        private TextView orderPrice;
        private TextView orderTime;
        private CheckBox deleteCheckBox;
        private RelativeLayout evaluateLayout;
        private TextView evaluateName;
        private LinearLayout evaluateCheckLayout;
        private ImageView heartOne;
        private ImageView heartTwo;
        private ImageView heartThree;
        private ImageView heartFour;
        private ImageView heartFive;
        private TextView evaluateDetail;
        private TextView evaluateButton;
        private TextView evaluateResult;

        public RelativeLayout historyLayout;
        public LinearLayout systemMsgLayout;
        public TextView systemMsgTime;
        public TextView systemMsgText;
        public LinearLayout leftMsgLayout;
        public TextView audioDuration;
        public TextView sendTime;
        public TextView chatContent;
        public CircleImageView userHead;
        public View imageWrapper;
        public FrameLayout imageOverlay;
        public ImageView chatImage;
        public ImageView downloadingImage;
        public ImageView uploadingImage;
        public TextView uploadingText;
        public TextView goToJimi;
        public LinearLayout goToJimiLayout;
        public TextView imageStateText;

        /**
         * Being private, holders are only created from inside this adapter, in inflateItemView.
         */
        private ViewHolder() {
        }
    }

    /**
     * Reads the current list on each call, so after setMessages the count comes from the new list.
     */
    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int arg0) {
        return messages.get(arg0);
    }

    /**
     * The id is the position, so it changes when messages are inserted or removed.
     */
    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Messages sent by this user (TcpUpAsk) are type 0 and all others type 1. This must stay
     * within getViewTypeCount().
     */
    @Override
    public int getItemViewType(int position) {
        // Only the runtime class decides the type. TcpUpAsk gives 0; TcpDownAnswer or any other
        // object gives 1. These match the right and left layouts that getView inflates.
        Object message = messages.get(position);
        int type = 1; // 是从服务器或别人推送
        if (message instanceof TcpUpAsk) {
            type = 0;// 从自己发起
        }

        return type;
    }

    /**
     * Two types, 0 and 1, as getItemViewType returns. The ListView keeps a separate pool of
     * recycled views for each type.
     */
    @Override
    public int getViewTypeCount() {
        Logger.e("hh--", "Count........");
        return 2;
    }

    /*
     * 停止语音播放动画并恢复静态图标
     */
    static void stopAudioAnimation(ImageView imageView, boolean isFriend) {
        // Only an icon that is currently showing an AnimationDrawable is changed. A static icon is
        // left as it is, so a second call does nothing.
        if (imageView.getDrawable() instanceof AnimationDrawable) {
            // isFriend picks the left (received) or right (sent) still frame. getView shows the
            // same icon for an audio row that is not playing.
            int audioBgResId = isFriend ? R.drawable.jd_dongdong_sdk_audio_play_left_3
                    : R.drawable.jd_dongdong_sdk_audio_play_right_3;
            ((AnimationDrawable) imageView.getDrawable()).stop();
            // Also removes any view animation on the icon, which stopping the frame animation does
            // not do.
            imageView.clearAnimation();
            imageView.setImageResource(audioBgResId);
        }
    }

    /*
     * 重新发送确认对话框
     */
    static void showResendDialog(ChatEditMessageAdapter adapter, int position,
            TcpUpAsk ask, TextView text, ImageView overlay, FrameLayout frame) {
        // The title, ok and cancel views are looked up by id in the common ok/cancel layout, so
        // that layout must contain all three ids.
        Dialog dialog = DialogUtils.createDialog(adapter.activity,
                R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        // Tapping outside the dialog dismisses it without resending.
        dialog.setCanceledOnTouchOutside(true);
        ((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title))
                .setText("重新发送?");
        Button okButton = (Button) dialog
                .findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        ((Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn))
                .setOnClickListener(new ChatEditDismissDialogListener(adapter, dialog));
        // The ok listener receives the dialog, the row position, the failed message and the row's
        // upload text, spinner and image frame, so it can work on that row's views.
        okButton.setOnClickListener(new ChatEditResendClickListener(adapter, dialog,
                position, ask, text, overlay, frame));
        dialog.show();
    }

    /*
     * 图片点击预览，下载失败时不处理
     */
    static void setImageClickListener(ChatEditMessageAdapter adapter,
            ImageView imageView, BaseMessage message, String url,
            boolean isFriend, int downloadState) {
        // Download state 3 is the error state (getView shows "error" for it), so failed images get
        // no preview click.
        if (imageView != null && message != null && downloadState != 3) {
            // The listener gets this adapter, the message, the URL and the side, and it replaces
            // any listener set on an earlier bind. When the state is 3, or the view or message is
            // null, no listener is set here.
            imageView.setOnClickListener(new ImageClickListener(adapter,
                    message, url, isFriend));
        }
    }

    /**
     * Static entry to the private bindProduct for code outside this class that holds an adapter
     * and a holder.
     */
    static void showProduct(ChatEditMessageAdapter adapter, ViewHolder holder,
            IepGetProduct iepGetProduct) {
        adapter.bindProduct(holder, iepGetProduct);
    }

    /**
     * messages, listView and selectedIds are kept by reference. The drawable and the pixel sizes
     * are read from the activity's resources here, so the activity must be able to supply
     * resources when the adapter is built.
     */
    public ChatEditMessageAdapter(Activity activity, ChatEditFragment chatFragment,
            ListView listView, List<Object> messages,
            ForegroundPacketListenerBroadcast broadcastListener,
            ArrayList<String> selectedIds, boolean waiterIsPop) {
        // the activity field is still unset at this point, so the argument is passed
        this.imageLoader = new BitmapDownloader(activity, new ProgressHandler(
                this));
        this.itemData = new ArrayList<Map<String, Object>>();
        // One overlay drawable is loaded here and shared by every row that shows an upload.
        this.overlayDrawable = activity.getResources().getDrawable(
                R.drawable.jd_dongdong_sdk_overlay);
        this.messages = messages;
        this.listView = listView;
        this.inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.chatFragment = chatFragment;
        this.broadcastListener = broadcastListener;
        this.waiterIsPop = waiterIsPop;
        this.foregroundManager = ForegroundAppSetting.getInstance();
        // The store is queried with the user pin. A null result stays null, because casting null
        // succeeds.
        this.pendingMessage = (BaseMessage) foregroundManager.getUserStore()
                .getLastChatMsg(foregroundManager.userPin);
        // The sizes are in dp and converted to pixels for this screen; at density 2.0, 100 dp
        // becomes 200 px. Audio bars range from 40 to 150 dp.
        this.imageWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 100.0F, activity.getResources()
                        .getDisplayMetrics());
        this.minAudioWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 40.0F, activity.getResources()
                        .getDisplayMetrics());
        this.maxAudioWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 150.0F, activity.getResources()
                        .getDisplayMetrics());
        this.selectedIds = selectedIds;
    }

    /*
     * 获取商品信息
     */
    public final void loadProduct(String pid, ViewHolder holder,
            VerForDBorUi verForDBorUi, BaseMessage message) {
        // An empty id does nothing. Exceptions from execute are swallowed, and the result arrives
        // through ChatEditProductInfoResponseHandler.
        if (!TextUtils.isEmpty(pid)) {
            // A new request object is made on each call, and its listener is set before execute so
            // the response can reach it. The handler receives this adapter, the id, the request,
            // the row's VerForDBorUi, the message and the holder.
            TBoGetProductInfo productInfo = new TBoGetProductInfo();
            productInfo.setOnEventListener(new ChatEditProductInfoResponseHandler(this, pid,
                    productInfo, verForDBorUi, message, holder));
            try {
                productInfo.pid = pid;
                // The account's aid and pin come from the same singleton as foregroundManager and
                // identify the user for the lookup.
                productInfo.aid = ForegroundAppSetting.getInstance().userAid;
                productInfo.uid = ForegroundAppSetting.getInstance().userPin;
                productInfo.execute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 绑定商品信息
     */
    private void bindProduct(ViewHolder holder, IepGetProduct iepGetProduct) {
        // A null product or body changes nothing, so a reused row keeps the name, price and image
        // it showed before.
        if (iepGetProduct != null && iepGetProduct.body != null) {
            holder.productName.setText(iepGetProduct.body.name);

            if (iepGetProduct.body.price != null) {
                // The HTML entity becomes the currency sign, for example "&yen;99.00" becomes
                // "¥99.00".
                holder.productPrice.setText(iepGetProduct.body.price.replace("&yen;", "¥"));
            }

            // The service text is set as stored; a null value shows as empty text.
            holder.productServiceTip.setText(iepGetProduct.body.serviceInfo);

            // On a cache hit the image is set at once. On a miss a download starts by URL and this
            // view is not touched.
            Bitmap bitmap = BitmapCache.getInstance().getBitmap(
                    iepGetProduct.body.imgLocalPath);
            if (bitmap == null) {
                imageLoader.loadBitmap(iepGetProduct.body.imgurl);
            } else {
                holder.productImage.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * This is a view animation, so calling clearAnimation on the same view stops it.
     */
    private void startLoadingAnimation(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(this.activity,
                R.anim.jd_dongdong_sdk_infinite_anim);
        // The linear interpolator keeps the spin at a constant speed, and each turn takes one
        // second whatever the anim resource says.
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000L);
        imageView.startAnimation(animation);
    }

    /**
     * getView calls this for the upload spinner of a message that is still sending but is not an
     * image.
     */
    final void postImageUpdate(final ImageView imageView) {
        // Runs on the UI thread, so it can be called from callbacks on other threads.
        this.activity.runOnUiThread(new HideViewRunnable(this, imageView));
    }

    /**
     * isFromFrom true builds the received-side layout and false the sent side. Inflating with a
     * null parent means the layout root's layout_ attributes are not applied, and the ListView
     * gives the row its own params.
     */
    private View inflateItemView(boolean isFromFrom) {
        View itemView = null;
        if (isFromFrom) {
            itemView = inflater
                    .inflate(
                            R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_left_edit,
                            null);
        } else {
            itemView = inflater
                    .inflate(
                            R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_right_edit,
                            null);
        }
        // A fresh holder for this view. It is filled from whichever layout was just inflated.
        ViewHolder vh = new ViewHolder();
        // 系统消息
        if (isFromFrom) {
            // Only the left (received) layout has the system, order, product-share and evaluation
            // views. In a right-side holder these fields stay null, which is why getView
            // null-checks them.
            vh.systemMsgLayout = (LinearLayout) itemView
                    .findViewById(R.id.jd_dongdong_sdk_system_msg_ll);
            vh.systemMsgTime = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_system_msg_time);
            vh.leftMsgLayout = (LinearLayout) itemView
                    .findViewById(R.id.jd_dongdong_sdk_chat_left_msg_ll);
            vh.systemMsgText = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_system_msg_tv);

            // 订单
            vh.orderLayout = (RelativeLayout) itemView
                    .findViewById(R.id.jd_dongdong_sdk_ll_order_item);
            // The order card starts hidden. getView hides it again on each bind and shows it only
            // for messages that carry order data.
            vh.orderLayout.setVisibility(View.GONE);
            vh.orderImage = (ImageView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_order_iv);
            vh.orderId = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_order_id);
            vh.orderPrice = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_order_price);
            vh.orderTime = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_order_time);
            vh.orderLayout.setVisibility(View.GONE);

            // 商品
            vh.sharedProductLayout = (RelativeLayout) itemView
                    .findViewById(R.id.jd_dongdong_sdk_product_rl);
            // The send-time label inside the shared product card. Only case 4 of getView sets its
            // text and visibility.
            vh.productSendTime = (TextView) itemView
                    .findViewById(R.id.jd_dongdong_sdk_tv_sendproducttime);

            // 邀评卡
            vh.evaluateLayout = (RelativeLayout) itemView.findViewById(R.id.evaluate_lin);
            vh.evaluateName = (TextView) itemView.findViewById(R.id.eva_name); // 商品名
            vh.evaluateCheckLayout = (LinearLayout) itemView.findViewById(R.id.eva_check_lin);
            vh.heartOne = (ImageView) itemView.findViewById(R.id.eva_checkbox_one);
            vh.heartTwo = (ImageView) itemView.findViewById(R.id.eva_checkbox_two);
            vh.heartThree = (ImageView) itemView.findViewById(R.id.eva_checkbox_three);
            vh.heartFour = (ImageView) itemView.findViewById(R.id.eva_checkbox_four);
            vh.heartFive = (ImageView) itemView.findViewById(R.id.eva_checkbox_five);
            vh.evaluateDetail = (TextView) itemView.findViewById(R.id.eva_detail); // 评价详情
            vh.evaluateButton = (TextView) itemView.findViewById(R.id.eva_button); // 确认按钮
            vh.evaluateResult = (TextView) itemView.findViewById(R.id.eva_result); // 评价结果详情
        } else {
            // Only the right (sent) layout has the send-state views and the go-to-jimi views. They
            // stay null in a left-side holder.
            vh.msgStateButton = (ImageButton) itemView
                    .findViewById(R.id.jd_dongdong_sdk_btn_msg_state);
            vh.sendProgress = (ProgressBar) itemView
                    .findViewById(R.id.jd_dongdong_sdk_pb_msg_send_state);
            // 我来咨询Linear
            vh.goToJimiLayout = (LinearLayout) itemView.findViewById(R.id.go_to_jimi_lin);
            vh.goToJimi = (TextView) itemView.findViewById(R.id.go_to_jimi);
        }

        // The delete box is looked up in both layouts. getView sets its listener and checked state
        // with no null check, so both row layouts must contain this id.
        vh.deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);

        vh.audioDuration = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_audio_play_time);
        vh.historyLayout = (RelativeLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_rl_chat_history);
        vh.sendTime = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_tv_sendtime);
        vh.chatContent = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_tv_chatcontent);
        vh.userHead = (CircleImageView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_userhead);
        vh.imageWrapper = itemView
                .findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
        vh.imageOverlay = (FrameLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
        vh.chatImage = (ImageView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        vh.downloadingImage = (ImageView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two);
        vh.uploadingImage = (ImageView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two_right);
        vh.uploadingText = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_chatimage_text);
        vh.imageStateText = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_iv_chat_text);

        // isReceived records which layout this holder belongs to, for the reuse check in getView.
        vh.isReceived = isFromFrom;

        // The time header and history block start hidden. getView decides the time header per
        // message, and nothing in this adapter makes the history block visible.
        vh.sendTime.setVisibility(View.GONE);
        vh.historyLayout.setVisibility(View.GONE);

        // 商品分享信息内容
        vh.contentLayout = (LinearLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_content_img_ll);
        vh.productLayout = (RelativeLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_recommet_product_rl);
        vh.productInfoLayout = (RelativeLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_info_rl);
        vh.productLoadingLayout = (RelativeLayout) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
        vh.productLoadingBar = (ProgressBar) itemView
                .findViewById(R.id.jd_dongdong_sdk_pb_product_loading);
        vh.productLoadingText = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_loading_tv);
        vh.productUrl = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_url);
        vh.productImage = (ImageView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_iv);
        vh.productName = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_name);
        vh.productPrice = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_jd_price);
        vh.productSendButton = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
        // This send button in the row's product block stays hidden. The separately inflated
        // product card in case 4 has its own button, which is shown.
        vh.productSendButton.setVisibility(View.GONE);
        vh.productServiceTip = (TextView) itemView
                .findViewById(R.id.jd_dongdong_sdk_product_server_tip);

        // Starting state for a new row. getView hides the product block on every bind, and types
        // 0, 1, 3, 5 and 6 set the content block again.
        vh.contentLayout.setVisibility(View.VISIBLE); // 隐藏多余信息，显示主要信息
        vh.productLayout.setVisibility(View.GONE);

        // The holder travels with the view, so a recycled convertView gives back its holder
        // without any new lookups.
        itemView.setTag(vh);
        return itemView;
    }

    /**
     * Binds one row in a fixed order. It classifies the message if its type is still 0, gets or
     * inflates a holder for the right side, and resets views a recycled row may carry. It then
     * fills the row by chatMsgType and sets the avatar, time header, send state and delete
     * checkbox. It writes to the user store for newly classified messages and when a sent image
     * moves from sending to uploading.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        Logger.e(TAG, "position: " + position);
        if (position == 8) {
            Logger.e(TAG, "coll.size(): " + messages.size());
        }
        // Every element must be a TcpUpAsk or a TcpDownAnswer. For any other BaseMessage the body
        // and state stay null, and the classification step below cannot read them.
        boolean isFriend = false;
        TcpUpAsk.Body tcpUpAskBody = null;
        IepGetProduct.Body iepGetProductBody = null;
        IepOrderList.Body iepOrderList = null;
        VerForDBorUi verForDBorUi = null;

        BaseMessage message = (BaseMessage) messages.get(position);
        if (message instanceof TcpUpAsk) {
            tcpUpAskBody = ((TcpUpAsk) message).body;
            verForDBorUi = ((TcpUpAsk) message).verForDBorUi;
            isFriend = false;
        } else if (message instanceof TcpDownAnswer) {
            tcpUpAskBody = ((TcpDownAnswer) message).body;
            verForDBorUi = ((TcpDownAnswer) message).verForDBorUi;
            // Only received messages carry order and product bodies. For sent messages both stay
            // null, so case 4 goes to its system-message branch.
            iepOrderList = ((TcpDownAnswer) message).mIepOrderListBody;
            iepGetProductBody = ((TcpDownAnswer) message).mgProductBody;
            isFriend = true;
        }

        // Type 0 is both the not-yet-classified marker and the plain-text type, so text messages
        // run through this step again on every bind. Any other result is saved to the store, so
        // later binds skip this block.
        if (verForDBorUi.chatMsgType == 0) {
            // An empty body leaves type 0, so it is classified again on the next bind. This block
            // only ever assigns types 0 to 5; it never produces types 6 and 7, which the switch
            // below also handles.
            int type = 0;
            String text = tcpUpAskBody.msgtext.D;
            if (!TextUtils.isEmpty(text)) {
                // 0 文本 1 图片 2 超链接 3 语音 4 订单/商品 5 邀评
                if (text.indexOf("image-file") > 0
                        || text.indexOf("message-img") > 0) {
                    // Reached only when a marker is found at an index greater than 0, so a marker
                    // at the very start of the text does not count. The body is replaced by the
                    // URL that ChatTextUtils extracts from it.
                    type = 1;
                    tcpUpAskBody.msgtext.D = ChatTextUtils.extractImageUrl(text);
                } else {
                    // Order matters. The image markers win over the link prefix, and a "<a href"
                    // prefix wins over kind. For plain text, kind 2 gives 3, kind 3 gives 4, kind
                    // 1 gives 0, and any other kind, such as 0, gives 5.
                    if (text.startsWith("<a href")) {
                        type = 2;
                    } else if (tcpUpAskBody.kind == 2) {
                        type = 3;
                    } else if (tcpUpAskBody.kind == 3) {
                        type = 4;
                    } else if (tcpUpAskBody.kind == 1) {
                        type = 0;
                    } else {
                        type = 5;
                    }
                    tcpUpAskBody.msgtext.D = ChatTextUtils.replaceEmojiImages(text);
                }
            }
            verForDBorUi.chatMsgType = type;
            // A failed store update is ignored; the new type still holds in memory for this
            // session.
            try {
                // The whole message is written back by msg_id, including the rewritten body. From
                // then on the stored text is the extracted image URL or the emoji-converted text.
                ForegroundAppSetting.getInstance().getUserStore()
                        .updateChatMsg(message.msg_id, message);
            } catch (Exception ex) {
            }

        }

        ViewHolder holder = null;
        // The left and right layouts hold different views, and isReceived records which one a
        // holder came from. A recycled view from the other side must be re-inflated, not rebound.
        if (convertView == null) {
            convertView = inflateItemView(isFriend);
        } else {
            // inflateItemView tags every view it makes with a ViewHolder, so the cast holds for a
            // convertView that the list hands back.
            holder = (ViewHolder) convertView.getTag();
            if (holder.isReceived != isFriend) {
                convertView = inflateItemView(isFriend);
            }
        }
        // After either branch the tag is read again, so holder always matches the view that is
        // returned. Only the HTML link type sets a click listener on chatContent, and clearing it
        // next stops a reused row from opening the previous link.
        holder = (ViewHolder) convertView.getTag();
        // Views are recycled, so every view that any message type may show or wire up is put back
        // to its default here. Otherwise a row would keep state from the message it last showed.
        holder.chatContent.setOnClickListener(null);
        // 系统消息
        if (holder.systemMsgLayout != null) {
            holder.systemMsgLayout.setVisibility(View.GONE);
        }
        if (holder.goToJimiLayout != null) {
            holder.goToJimiLayout.setVisibility(View.GONE);
        }
        if (holder.orderLayout != null) {
            holder.orderLayout.setVisibility(View.GONE);
        }
        if (holder.sharedProductLayout != null) {
            holder.sharedProductLayout.setVisibility(View.GONE);
        }
        if (holder.productLayout != null) {
            holder.productLayout.setVisibility(View.GONE);
        }
        if (holder.leftMsgLayout != null) {
            holder.leftMsgLayout.setVisibility(View.GONE);
        }

        // 邀评卡相关隐藏
        if (holder.evaluateLayout != null) {
            holder.evaluateLayout.setVisibility(View.GONE);
        }
        // The rating result type hides the heart row and the confirm button, so they are made
        // visible again for every other row.
        if (holder.evaluateCheckLayout != null) { // 多选框
            holder.evaluateCheckLayout.setVisibility(View.VISIBLE);
        }
        if (holder.evaluateDetail != null) { // 提示
            holder.evaluateDetail.setVisibility(View.VISIBLE);
        }
        if (holder.evaluateResult != null) {// 评价结果
            holder.evaluateResult.setVisibility(View.GONE);
        }
        if (holder.evaluateButton != null) { // 确认按钮
            holder.evaluateButton.setVisibility(View.VISIBLE);
        }

        // The two rating types hide the checkbox, and types 5, 6 and 7 hide the avatar. The next
        // lines undo that for reuse.
        if (holder.deleteCheckBox != null) {// 复选框
            holder.deleteCheckBox.setVisibility(View.VISIBLE);
        }

        holder.userHead.setVisibility(View.VISIBLE);

        try {
            // The old bitmap and any view animation are cleared so a reused row does not show the
            // previous image while the new one loads. Any exception here is only printed.
            if (holder.chatImage != null) {
                holder.chatImage.clearAnimation();
                holder.chatImage.setImageBitmap(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 系统消息end

        // 区分消息体下载 相关隐藏
        if (!TextUtils.isEmpty(tcpUpAskBody.msgtext.D)) {
            // State 3 is shown as "error" and disables tapping the image.
            if (verForDBorUi.downloadState != 3) {
                if (holder.imageStateText != null) {
                    holder.imageStateText.setVisibility(View.GONE);
                }
            } else {
                // imageStateText is looked up in both layouts, so the error text works on either
                // side.
                holder.imageStateText.setVisibility(View.VISIBLE);
                holder.imageStateText.setText("error");
                holder.chatImage.setOnClickListener(null);
            }

            // The body text after classification. Case 2 renders it as HTML, and the
            // system-message branch shows it as plain text.
            final String orgImgUrl = tcpUpAskBody.msgtext.D.toString();
            switch (verForDBorUi.chatMsgType) {
            case 0: {

                // leftMsgLayout exists only on received rows, hence the null check. Sent rows have
                // no such wrapper.
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }

                // 以下代码当做隐藏处理
                holder.audioDuration.setVisibility(View.GONE);

                // 隐藏图片相关信息
                holder.imageWrapper.setVisibility(View.GONE);
                holder.chatImage.setVisibility(View.GONE);

                // 清除加载动画
                holder.productLoadingBar.clearAnimation();

                // 商品信息布局隐藏
                holder.contentLayout.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.GONE);

                // 截取消息中的链接，判断是否为商品链接
                String link = tcpUpAskBody.msgtext.D;
                boolean isProductLink;
                if (TextUtils.isEmpty(link)) {
                    isProductLink = false;
                } else {
                    int start = link.indexOf("http://");
                    if (start >= 0) {
                        link = link.substring(start);
                    }
                    int end = link.indexOf(".html");
                    // end must be greater than 0, so ".html" at the very start of the remaining
                    // text is not cut.
                    if (end > 0) {
                        end += 5;
                        link = link.substring(0, end);
                    }
                    isProductLink = Pattern
                            .compile("^http://item.jd.com/([0-9]+)\\.html$")
                            .matcher(link).matches();
                }

                // For a product link the plain text view is hidden and the product block shown.
                // The info and loading blocks are both hidden until the code below picks one.
                if (isProductLink) {
                    holder.chatContent.setVisibility(View.GONE);
                    holder.productLayout.setVisibility(View.VISIBLE);
                    // productUrl shows the full message text, not the trimmed link used for
                    // matching.
                    holder.productUrl.setText(tcpUpAskBody.msgtext.D);

                    holder.productInfoLayout.setVisibility(View.GONE);
                    holder.productLoadingLayout.setVisibility(View.GONE);

                    String productId = null;

                    String url = tcpUpAskBody.msgtext.D;
                    if (!TextUtils.isEmpty(url)) {
                        Pattern patter = Pattern
                                .compile("([0-9]+)\\.html");
                        Matcher m = patter.matcher(url);

                        // group() returns the whole match, such as "100234.html", so the id is cut
                        // at the '.': "…/100234.html" gives "100234". If nothing matches,
                        // productId stays null and loadProduct does nothing.
                        boolean result = false;
                        if (m.find()) {
                            String str = m.group();
                            productId = str;
                            result = true;
                        }
                        if (result) {
                            productId = productId.substring(0,
                                    productId.indexOf('.'));
                            Logger.i(TAG, "productId----: " + productId);
                        }
                    }

                    // 商品信息已存在
                    if (!TextUtils
                            .isEmpty(verForDBorUi.iepGetProduct.body.name)) {
                        // Reaching here needs a non-null iepGetProduct with a body in the row's
                        // VerForDBorUi. A non-empty name means an earlier lookup already stored
                        // the product, so no request is made.
                        holder.productInfoLayout.setVisibility(View.VISIBLE);
                        bindProduct(holder, verForDBorUi.iepGetProduct);
                    } else {
                        // When productId is null, loadProduct does nothing and the loading block
                        // stays visible.
                        holder.productLoadingLayout.setVisibility(View.VISIBLE);
                        loadProduct(productId, holder, verForDBorUi, message);
                    }
                } else {
                    holder.contentLayout.setVisibility(View.VISIBLE);

                    // 对话内容
                    holder.chatContent.setVisibility(View.VISIBLE);
                    // -----------表情------------
                    CharSequence cs = formatMessage(tcpUpAskBody.msgtext.D);
                    // formatMessage may return null, and the TextView then shows empty text.
                    holder.chatContent.setText(cs);
                    holder.chatContent.setAutoLinkMask(Linkify.ALL);

                }
            }
                break;
            case 1: // 图片
            {
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }
                holder.audioDuration.setVisibility(View.GONE);

                holder.chatContent.setVisibility(View.GONE);

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.imageWrapper.setVisibility(View.VISIBLE);
                holder.chatImage.setVisibility(View.VISIBLE);
                holder.imageWrapper
                        .setBackgroundResource(isFriend ? R.drawable.jd_dongdong_sdk_chatfrom_bg
                                : R.drawable.jd_dongdong_sdk_chatto_bg);

                // The width is fixed at 100 dp; with adjustViewBounds the height follows the
                // image's aspect ratio.
                holder.chatImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                holder.chatImage.setAdjustViewBounds(true);
                ViewGroup.LayoutParams lp = holder.chatImage.getLayoutParams();
                lp.width = imageWidth;
                holder.chatImage.setLayoutParams(lp);

                // The default download icon is shown first. The branches below replace it with a
                // cached bitmap, keep it under a tap-to-download prompt, or keep it while a
                // download starts.
                holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                holder.chatImage.setVisibility(View.VISIBLE);
                if (isFriend) {

                    /**
                     * begin捕获图片下载进度
                     */

                    if (tcpUpAskBody.msgtext.D.contains("360buyimg")) {// 下载图片服务器上的图片
                        // Received images take one of two paths. URLs containing "360buyimg" may
                        // be downloaded at once; other URLs are shown only when a cached file
                        // already exists.
                        File tempFile = null;
                        final String orgurl = tcpUpAskBody.msgtext.D;
                        String url = tcpUpAskBody.msgtext.D;
                        // Hosted images other than GIFs are fetched through a 200×200 URL from
                        // splitUrl. GIFs keep the original URL.
                        if (!url.endsWith(".gif")) {
                            url = TBitmapUploader.splitUrl(url, 200, 200, null,
                                    activity);
                        }

                        // The cache key is the digest of the original URL. It is kept in
                        // MemoryCache so each URL is hashed only once, and the disk file is
                        // "<key>.png".
                        String imgKey = MemoryCache.getText(orgurl);
                        if (imgKey == null) {
                            imgKey = DigestUtils.digest(orgurl);
                            MemoryCache.putText(orgurl, imgKey);
                        }
                        final String imgurl = url;

                        // The cache file is resolved by name whether or not it exists yet.
                        // downloadImage later passes its path to the loader as the target.
                        tempFile = StorageUtils
                                .getImageCacheFile(imgKey + ".png");
                        StorageUtils.getImageCacheFile("/original" + imgKey
                                + ".png");
                        StorageUtils.getImageCacheFile("/big" + imgKey + ".png");

                        Bitmap bitmap = null;
                        // Look in memory first, keyed by file path. Then read from disk and put
                        // the result in memory for the next bind.
                        if (tempFile.exists()) {
                            bitmap = MemoryCache.getBitmap(tempFile
                                    .getAbsolutePath());
                            if (bitmap == null) {
                                bitmap = BitmapFileUtils
                                        .loadCachedBitmap(tempFile);
                                if (bitmap != null) {
                                    MemoryCache.putBitmap(
                                            tempFile.getAbsolutePath(), bitmap);
                                }
                            }
                        }
                        // The first match wins: a cached bitmap, then the prompt when the store's
                        // auto-download flag for this message is "0", then any other flag value
                        // calls downloadImage. The store must return a non-null flag, since equals
                        // is called on it.
                        if (bitmap != null) {
                            holder.chatImage.setImageBitmap(bitmap);
                            holder.imageLoaded = true;
                            holder.imagePath = tempFile.getAbsolutePath();
                        } else if (foregroundManager.getUserStore()
                                .selectChatMsgAutoDownLoad(message.msg_id).equals("0")) {
                            holder.chatImage
                                    .setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                            holder.imageStateText.setVisibility(View.VISIBLE);
                            holder.imageStateText.setText("点击下载");
                        } else {// 点击下载后
                            downloadImage(verForDBorUi, holder,
                                    message, tempFile, holder,
                                    imgurl, orgurl);
                        }
                    } else { // 好友自定义上传的图片

                        // Here the key is the digest of the body URL itself, and loadBitmap
                        // returns null for a missing file. If the flag is not "0" the default icon
                        // stays, because this path never downloads.
                        String url = tcpUpAskBody.msgtext.D.toString();
                        String imgKey = MemoryCache.getText(url);
                        if (imgKey == null) {
                            imgKey = DigestUtils.digest(url);
                            MemoryCache.putText(url, imgKey);
                        }
                        File tempFile = StorageUtils
                                .getImageCacheFile(imgKey + ".png");

                        Bitmap bitmap = loadBitmap(tempFile);
                        if (bitmap != null) {
                            holder.chatImage.setImageBitmap(bitmap);
                            holder.imageLoaded = true;
                            holder.imagePath = tempFile.getAbsolutePath();
                        } else if (foregroundManager.getUserStore()
                                .selectChatMsgAutoDownLoad(message.msg_id).equals("0")) {
                            holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                            holder.imageStateText.setVisibility(View.VISIBLE);
                            holder.imageStateText.setText("点击下载");
                        }
                    }
                    // The prompt text is compared because only the download prompt gets this
                    // listener.
                    if (holder.imageStateText.getText().equals("点击下载")) {
                        holder.imageStateText.setOnClickListener(new NoOpClickListener(this));
                    }
                    /**
                     * end捕获图片下载进度
                     */

                } else {
                    // For sent images the upload spinner, text and overlay are reset first. They
                    // are set again only while msg_send_state is 5.
                    holder.uploadingText.setVisibility(View.GONE);
                    holder.uploadingImage.setVisibility(View.GONE);
                    holder.imageOverlay.setForeground(null);

                    // State 5 means the image is still uploading. The spinner, the text and the
                    // dimming overlay stay until the state changes.
                    if (verForDBorUi.msg_send_state == 5) {
                        holder.uploadingImage.setVisibility(View.VISIBLE);

                        startLoadingAnimation(holder.uploadingImage);
                        holder.uploadingText.setVisibility(View.VISIBLE);
                        holder.imageOverlay.setForeground(overlayDrawable);
                    }
                    // Sent images are shown from the local file they were picked from. Without a
                    // path, or if the file cannot be decoded, the default icon is shown.
                    if (!TextUtils.isEmpty(verForDBorUi.localFilePath)) {
                        File file = new File(verForDBorUi.localFilePath);
                        Bitmap bitmap = loadBitmap(file);
                        if (bitmap != null) {
                            holder.chatImage.setImageBitmap(bitmap);

                            holder.imageLoaded = true;
                            holder.imagePath = file.getAbsolutePath();
                        } else {
                            holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                        }
                    } else {
                        holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                    }
                }
                holder.chatImage.setOnLongClickListener(new EmptyLongClickListener(this));

                break;
            }
            case 2: // html超链接
            {
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }
                holder.audioDuration.setVisibility(View.GONE);
                holder.chatImage.setVisibility(View.GONE);
                holder.imageWrapper.setVisibility(View.GONE);

                holder.chatContent.setVisibility(View.VISIBLE);
                // The body is rendered as HTML, and the click handler gets the raw markup.
                holder.chatContent.setText(Html.fromHtml(orgImgUrl));
                holder.chatContent.setOnClickListener(new LinkClickListener(this,
                        orgImgUrl));

            }
                break;
            case 3: // 语音消息
            {
                // Audio rows reuse chatImage and its wrapper, so any upload views left from an
                // image row are cleared first.
                holder.uploadingText.setVisibility(View.GONE);
                holder.uploadingImage.setVisibility(View.GONE);
                holder.imageOverlay.setForeground(null);

                if (holder.systemMsgLayout != null)
                    holder.systemMsgLayout.setVisibility(View.GONE);
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }
                holder.chatContent.setVisibility(View.GONE);

                holder.audioDuration.setVisibility(View.VISIBLE);
                // The duration is shown followed by a double quote, for example 12".
                holder.audioDuration.setText(tcpUpAskBody.duration + "\"");

                holder.contentLayout.setVisibility(View.VISIBLE);
                holder.imageWrapper.setVisibility(View.VISIBLE);

                // setMinimumHeight takes pixels, so this is 50 px whatever the screen density,
                // unlike the dp-based widths.
                int lenthAudioLine = 50;
                holder.chatImage.setMinimumHeight(lenthAudioLine);

                int audioBgResId = isFriend ? R.drawable.jd_dongdong_sdk_audio_play_left_3
                        : R.drawable.jd_dongdong_sdk_audio_play_right_3;
                // FIT_START puts the speaker icon at the left end of a received bar and FIT_END at
                // the right end of a sent one. adjustViewBounds is off so the width computed below
                // is kept rather than following the icon.
                holder.chatImage
                        .setScaleType(isFriend ? ImageView.ScaleType.FIT_START
                                : ImageView.ScaleType.FIT_END);
                holder.chatImage.setAdjustViewBounds(false);
                // 语音条宽度随时长增长，不超过最大宽度
                ViewGroup.LayoutParams audioparams = holder.chatImage
                        .getLayoutParams();
                // The bar grows from the minimum width by one tenth of the range per unit of
                // duration, and is capped at the maximum. With minimum 40 and maximum 150 px:
                // duration 0 gives 40, 3 gives 40 + 0.3 × 110 = 73, and 10 or more gives 150.
                // Multiplying by 1.0F keeps the division from truncating to a whole number.
                audioparams.width = (int) Math
                        .min(maxAudioWidth, minAudioWidth + (tcpUpAskBody.duration * 1.0F / 10)
                                        * (maxAudioWidth - minAudioWidth));
                holder.chatImage.setLayoutParams(audioparams);
                holder.chatImage.setImageResource(audioBgResId);
                holder.chatImage.setVisibility(View.VISIBLE);

                holder.imageWrapper
                        .setBackgroundResource(isFriend ? R.drawable.jd_dongdong_sdk_chatfrom_bg
                                : R.drawable.jd_dongdong_sdk_chatto_bg);

                // The final copies let the delayed runnable hold this row's icon, state object,
                // side and view after getView returns.
                final ImageView imageView = holder.chatImage;
                if (verForDBorUi.isAudioPlaying) {

                    // The cast below needs the anim resource to be a frame animation. The checker
                    // runs on this row's view one second later with the same state object.
                    imageView
                            .setImageResource(isFriend ? R.anim.jd_dongdong_sdk_frame_audio_left_play_anim
                                    : R.anim.jd_dongdong_sdk_frame_audio_right_play_anim);
                    ((AnimationDrawable) imageView.getDrawable()).start();
                    final VerForDBorUi fverForDBorUi = verForDBorUi;
                    final boolean ftag = isFriend;
                    final View tmpView = convertView;
                    convertView.postDelayed(new AudioPlayingChecker(this,
                            fverForDBorUi, imageView, ftag, tmpView), 1000L);
                }

            }
                break;
            case 4: // 订单卡片 / 商品卡片 / 系统消息
            {
                // A type 4 message is an order card if order data is present, otherwise a product
                // card if product data is present, otherwise a system message.
                if (iepOrderList != null) {
                    holder.imageStateText.setVisibility(View.GONE);
                    holder.orderLayout.setVisibility(View.VISIBLE);

                    // 商品图标
                    Bitmap bitmap = BitmapCache.getInstance().getBitmap(
                            iepOrderList.imgLocalPath);
                    // The order image comes from the bitmap cache by local path. On a miss a fixed
                    // icon is shown and no download starts, unlike the product and avatar paths.
                    if (bitmap == null) {
                        holder.orderImage.setImageResource(R.drawable.jd_dongdong_sdk_order_search);
                    } else {
                        holder.orderImage.setImageBitmap(bitmap);
                    }

                    holder.orderId.setText(iepOrderList.orderid);
                    holder.orderPrice.setText(iepOrderList.orderprice);
                    holder.orderTime.setText(iepOrderList.time);
                    // This break leaves the outer switch from inside the case block, so an order
                    // message never reaches the product or system branches.
                    break;
                }
                if (iepGetProductBody != null) {
                    holder.sharedProductLayout.setVisibility(View.VISIBLE);
                    // 商品发送时间
                    if (!TextUtils.isEmpty(message.timestamp)) {
                        String date = message.timestamp;
                        String formatDate = "";
                        // Position 0 has no previous message, so the else branch always shows its
                        // time.
                        if (position != 0) {
                            BaseMessage previousMsg = (BaseMessage) messages
                                    .get(position - 1);
                            String previousTime = "";

                            if (previousMsg != null) {
                                previousTime = previousMsg.timestamp;
                            }
                            // The send time is shown on the first row, and on any row more than
                            // five minutes after the previous message. Hidden rows get an empty
                            // text.
                            if (!DateUtils.isWithinFiveMinutes(previousTime, date)) {
                                holder.productSendTime.setVisibility(View.VISIBLE);
                                formatDate = DateUtils
                                        .formatRelativeTime(message.timestamp);
                            } else {
                                holder.productSendTime.setVisibility(View.GONE);
                            }
                        } else {
                            formatDate = DateUtils
                                    .formatRelativeTime(message.timestamp);
                            holder.productSendTime.setVisibility(View.VISIBLE);
                        }
                        holder.productSendTime.setText(formatDate);
                    }
                    // A product view is inflated and added on each bind of this row.
                    View productView = LayoutInflater.from(activity).inflate(
                            R.layout.jd_dongdong_sdk_recomment_product, null);
                    productView.findViewById(R.id.jd_dongdong_sdk_product_info_rl);
                    RelativeLayout loadingLayout = (RelativeLayout) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
                    productView.findViewById(R.id.jd_dongdong_sdk_pb_product_loading);
                    productView.findViewById(R.id.jd_dongdong_sdk_product_loading_tv);
                    TextView urlView = (TextView) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_url);
                    ImageView productImage = (ImageView) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_iv);
                    TextView nameView = (TextView) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_name);
                    TextView priceView = (TextView) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_jd_price);
                    TextView sendButton = (TextView) productView
                            .findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
                    sendButton.setVisibility(View.GONE);
                    productView.findViewById(R.id.jd_dongdong_sdk_product_server_tip);
                    urlView.setVisibility(View.GONE);
                    // The price is set exactly as stored; the "&yen;" replacement done in
                    // bindProduct is not applied on this path.
                    nameView.setText(iepGetProductBody.name);
                    priceView.setText(iepGetProductBody.price);
                    loadingLayout.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                    // Same cache-then-download logic as bindProduct. On a miss the download's
                    // result is not put into productImage here.
                    Bitmap bitmap = BitmapCache.getInstance().getBitmap(
                            iepGetProductBody.imgLocalPath);
                    if (bitmap == null) {
                        imageLoader.loadBitmap(iepGetProductBody.imgurl);
                    } else {
                        productImage.setImageBitmap(bitmap);
                    }
                    // The button and the whole card each get a listener holding this product's
                    // body, so both act on the product bound last.
                    sendButton.setOnClickListener(new ChatEditProductLinkClickListener(
                            this, iepGetProductBody));
                    // Any product view an earlier bind added is found by its TAG tag and removed,
                    // so the card holds only the current one.
                    View oldProductView = holder.sharedProductLayout.findViewWithTag(TAG);
                    if (oldProductView != null) {
                        holder.sharedProductLayout.removeView(oldProductView);
                    }
                    productView.setTag(TAG);
                    holder.sharedProductLayout.addView(productView);
                    holder.sharedProductLayout.setOnClickListener(new ChatEditProductJumpClickListener(
                            this, iepGetProductBody));
                    break;
                }
                // 系统消息
                holder.systemMsgLayout.setVisibility(View.VISIBLE);
                holder.systemMsgLayout.setOnTouchListener(new ConsumeTouchListener(this));
                // The system branch uses views that exist only in received rows, so a type 4
                // message with no order or product data must be a received one. The normal message
                // layout is hidden so only the system line shows.
                holder.leftMsgLayout.setVisibility(View.GONE);
                // The timestamp is shown in parentheses, raw and unformatted.
                holder.systemMsgTime.setText("(" + message.timestamp + ")");
                // The body text is shown as stored, without smiley parsing.
                holder.systemMsgText.setText(orgImgUrl);
            }
                break;
            case 5: // 评价 (邀评)
            {
                // Rating invites use evaluateLayout and heart views that exist only in received
                // rows, so type 5 messages must be received ones.
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }
                if (holder.deleteCheckBox != null) { // 复选框
                    holder.deleteCheckBox.setVisibility(View.GONE);
                }

                holder.userHead.setVisibility(View.GONE); // 头像不显示

                holder.contentLayout.setVisibility(View.GONE); // 商品
                holder.productLayout.setVisibility(View.GONE); // 商品

                holder.evaluateLayout.setVisibility(View.VISIBLE);
                // The configured prefix string is removed from the body and "[邀评]" is put in front
                // before smiley parsing.
                String eva_name_Content = "[邀评]"
                        + tcpUpAskBody.msgtext.D
                                .replace(
                                        activity.getResources().getString(
                                                R.string.eva_pre), "").trim()
                                .toString();
                CharSequence cs_eva = formatMessage(eva_name_Content);
                holder.evaluateName.setText(cs_eva); // 商品名

                holder.evaluateButton
                        .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
                // The stored score is looked up by user pin, the name field and msg_id. Example: a
                // stored 3 enables confirm, switches its background, fills the first three hearts
                // red and sets "一般".
                int evaResult = foregroundManager.getUserStore()
                        .selectEvaPos(foregroundManager.userPin, foregroundManager.name,
                                message.msg_id);
                // A score of 0 means not yet rated, so confirm stays disabled. A score from 1 to 5
                // fills that many hearts red and sets the matching label. Other values only keep
                // the disabled background set above. A reused row starts from gray hearts.
                holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                holder.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                holder.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                holder.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                holder.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
                switch (evaResult) {
                case 0: {
                    holder.evaluateButton.setEnabled(false);
                }
                    break;
                case 1: {
                    holder.evaluateButton.setEnabled(true);
                    holder.evaluateButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                    holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.evaluateDetail.setText("非常不满意");
                }
                    break;
                case 2: {
                    holder.evaluateButton.setEnabled(true);
                    holder.evaluateButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                    holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.evaluateDetail.setText("不满意");
                }
                    break;
                case 3: {
                    holder.evaluateButton.setEnabled(true);
                    holder.evaluateButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                    holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.evaluateDetail.setText("一般");
                }
                    break;
                case 4: {
                    holder.evaluateButton.setEnabled(true);
                    holder.evaluateButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                    holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.evaluateDetail.setText("满意");
                }
                    break;
                case 5: {
                    holder.evaluateButton.setEnabled(true);
                    holder.evaluateButton
                            .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
                    holder.heartOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.heartFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
                    holder.evaluateDetail.setText("非常满意");
                }
                    break;

                default:
                    break;
                }// evaluate end
            }
                break;
            case 6: { // 邀评卡结果
                if (holder.leftMsgLayout != null) {
                    holder.leftMsgLayout.setVisibility(View.VISIBLE);
                }
                if (holder.deleteCheckBox != null) { // 复选框
                    holder.deleteCheckBox.setVisibility(View.GONE);
                }
                holder.contentLayout.setVisibility(View.GONE); // 商品
                holder.productLayout.setVisibility(View.GONE); // 商品
                holder.evaluateLayout.setVisibility(View.VISIBLE);

                holder.userHead.setVisibility(View.GONE); // 头像不显示

                // The result card hides the heart row and the confirm button and shows the stored
                // result text.
                holder.evaluateCheckLayout.setVisibility(View.GONE);
                holder.evaluateDetail.setVisibility(View.VISIBLE);

                // The result text is read from the store with the same three keys as the score. A
                // null result leaves the detail view empty.
                String evaluate_fin_result = foregroundManager.getUserStore()
                        .selectEvaResult(foregroundManager.userPin, foregroundManager.name,
                                message.msg_id);

                holder.evaluateDetail.setText(evaluate_fin_result);
                holder.evaluateButton.setVisibility(View.GONE);

                // The title is built the same way as on the invite card, so both cards show the
                // same product line.
                String eva_name_Content = "[邀评]"
                        + tcpUpAskBody.msgtext.D
                                .replace(
                                        activity.getResources().getString(
                                                R.string.eva_pre), "").trim()
                                .toString();
                CharSequence cs_eva = formatMessage(eva_name_Content);
                holder.evaluateName.setText(cs_eva); // 商品名
                holder.evaluateButton
                        .setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);

            }
                break;
            case 7: { // 跳转到客服提示
                // The prompt row hides the bubble views, avatar and time header here. The time
                // step after the switch can show the header again when the message has a
                // timestamp. goToJimiLayout exists only in sent rows, so this type must be a sent
                // message.
                holder.imageWrapper.setVisibility(View.GONE);
                holder.chatImage.setVisibility(View.GONE);
                holder.chatContent.setVisibility(View.GONE);
                holder.audioDuration.setVisibility(View.GONE);
                holder.userHead.setVisibility(View.GONE);
                holder.sendTime.setVisibility(View.GONE);
                holder.goToJimiLayout.setVisibility(View.VISIBLE);
                // Tapping starts the activity named by Config.auraAction with the user pin, the
                // waiter name and waiterIsPop. If no activity handles it, an install broadcast is
                // sent and this activity is finished.
                holder.goToJimi.setOnClickListener(new ChatEditJimiClickListener(this));
            }
                break;
            default:
                // An unknown type is only logged, and the row keeps the reset state from above.
                Logger.e(TAG, "未知类别的消息");
                break;
            }// switch end
        } else {// message end
            // An empty body hides the left message layout, or failing that the system layout.
            if (holder.leftMsgLayout != null) {
                // Reached when the body text is empty: the whole type switch is skipped, and only
                // this hiding step runs before the avatar and time steps.
                holder.leftMsgLayout.setVisibility(View.GONE);
            } else if (holder.systemMsgLayout != null) {
                holder.systemMsgLayout.setVisibility(View.GONE);
            }
        }

        if (isFriend) {

            // With an empty sender the avatar is not set, so the view keeps the drawable the
            // reused row had.
            if (!TextUtils.isEmpty(message.from)) {
                // Messages from "jdserver.com" always get the fixed server avatar and skip the
                // contact lookup.
                if (!(message.from.equals("jdserver.com"))) {
                    // The contact record comes from the store by user pin and sender id. null
                    // gives the default head, an IepChatList.Body gives its avatar, and any other
                    // object leaves the view unchanged.
                    Object coll_r = ForegroundAppSetting.getInstance()
                            .getUserStore().getConversationItem(
                                    ForegroundAppSetting.getInstance().userPin,
                                    message.from);
                    if (null == coll_r) {
                        avatarDrawable = activity.getResources().getDrawable(
                                R.drawable.jd_dongdong_sdk_pic_girl114);
                        holder.userHead.setImageDrawable(avatarDrawable);
                    } else if (coll_r instanceof IepChatList.Body) {
                        IepChatList.Body bodyFriend = (IepChatList.Body) coll_r;
                        if (!TextUtils.isEmpty(bodyFriend.avatar)) {
                            /**
                             * 头像不为空
                             */
                            Bitmap bitmap = BitmapCache.getInstance()
                                    .getBitmap(bodyFriend.avatarLocal);
                            // On a cache miss the download is started by remote URL, and the
                            // default avatar is shown for now. The cache is keyed by the local
                            // path.
                            if (bitmap == null) {
                                /**
                                 * 没有lru中没有本地bitmap，远程获取
                                 */
                                if (!TextUtils.isEmpty(bodyFriend.avatar)) {
                                    // 异步加载图片
                                    imageLoader.loadBitmap(bodyFriend.avatar);
                                }
                                avatarDrawable = activity.getResources()
                                        .getDrawable(
                                                R.drawable.jd_dongdong_sdk_pic_girl114);
                            } else {
                                avatarDrawable = new BitmapDrawable(
                                        activity.getResources(), bitmap);
                            }
                        } else {
                            avatarDrawable = activity.getResources().getDrawable(
                                    R.drawable.jd_dongdong_sdk_pic_girl114); // 头像为空，显示默认头像
                        }
                        holder.userHead.setImageDrawable(avatarDrawable);
                    }
                } else { // 云服务器头像
                    avatarDrawable = activity.getResources().getDrawable(
                            R.drawable.jd_dongdong_sdk_pic_jd114);
                    holder.userHead.setImageDrawable(avatarDrawable);
                }
            }
        } else {

            // The saved avatar value for this user is used as the BitmapCache key. When it is
            // missing or not cached, the default head is shown.
            if (!TextUtils.isEmpty(SdkPrefs.getUserAvatar(activity,
                    ForegroundAppSetting.getInstance().userPin))) {
                Bitmap bitmap = BitmapCache.getInstance().getBitmap(
                        SdkPrefs.getUserAvatar(activity,
                                ForegroundAppSetting.getInstance().userPin));

                if (bitmap != null) {
                    avatarDrawable = new BitmapDrawable(activity.getResources(),
                            bitmap);
                } else {
                    avatarDrawable = activity.getResources().getDrawable(
                            R.drawable.jd_dongdong_sdk_user_head);
                }
            } else {
                avatarDrawable = activity.getResources().getDrawable(
                        R.drawable.jd_dongdong_sdk_user_head);
            }

            holder.userHead.setImageDrawable(avatarDrawable);
        }

        // 设置聊天日期、时间格式
        if (!TextUtils.isEmpty(message.timestamp)) {
            // The row's time header uses the same rule as the product card. The first row always
            // shows it; later rows show it only when isWithinFiveMinutes returns false for the
            // previous timestamp and this one, and hidden rows get empty text. The previous
            // timestamp may be null when that message has none.
            String date = message.timestamp;
            String formatDate = "";
            if (position != 0) {
                BaseMessage previousMsg = (BaseMessage) messages
                        .get(position - 1);
                String previousTime = "";

                if (previousMsg != null) {
                    previousTime = previousMsg.timestamp;
                }
                boolean isShowTime = DateUtils
                        .isWithinFiveMinutes(previousTime, date);

                if (!isShowTime) {
                    holder.sendTime.setVisibility(View.VISIBLE);
                    formatDate = DateUtils.formatRelativeTime(message.timestamp);
                } else {
                    holder.sendTime.setVisibility(View.GONE);
                }

            } else {
                formatDate = DateUtils.formatRelativeTime(message.timestamp);
                holder.sendTime.setVisibility(View.VISIBLE);
            }
            holder.sendTime.setText(formatDate);
        }
        if (!isFriend) {
            // Send states used here: 1 means sent, 4 means sending, 5 means uploading an image,
            // and 2 means failed. A failed message shows a retry button.
            if (1 == verForDBorUi.msg_send_state) {// 成功
                Logger.i(TAG, "---发送成功: body: " + tcpUpAskBody);
                Logger.i(TAG, "---发送成功: verForDBorUi:" + verForDBorUi);

                // A sent message shows neither the retry button nor the progress bar.
                holder.msgStateButton.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.GONE);

            } else if (4 == verForDBorUi.msg_send_state) {// 发送中

                // Image sends go through the upload path below. Any other message in state 4 shows
                // the plain progress bar instead.
                if (1 == verForDBorUi.chatMsgType) {// 发送图片
                    // Moving the state from 4 to 5 and saving it before the upload starts matters:
                    // only state 4 starts an upload, so later rebinds of this row show the spinner
                    // instead of uploading again.
                    verForDBorUi.msg_send_state = 5;// 上传图片
                    foregroundManager.getUserStore()
                            .updateChatMsg(message.msg_id, message);
                    // The body text is passed as the file path, along with the msg_id, the
                    // recipient in message.to and the row's upload text, spinner and image frame.
                    uploadImage(tcpUpAskBody.msgtext.D, message.msg_id,
                            message.to, holder.uploadingText, holder.uploadingImage,
                            holder.imageOverlay);
                    holder.imageOverlay.setForeground(this.overlayDrawable);
                    holder.sendProgress.setVisibility(View.GONE);
                    holder.msgStateButton.setVisibility(View.GONE);
                    holder.uploadingImage.setVisibility(View.VISIBLE);
                    startLoadingAnimation(holder.uploadingImage);
                    holder.uploadingText.setVisibility(View.VISIBLE);

                } else {
                    // For a non-image message that is still sending, the spinner is hidden both
                    // through postImageUpdate on the UI thread and directly here. The overlay is
                    // removed and the progress bar shown.
                    postImageUpdate(holder.uploadingImage);
                    holder.uploadingImage.setVisibility(View.GONE);
                    holder.imageOverlay.setForeground(null);
                    holder.sendProgress.setVisibility(View.VISIBLE);
                    holder.msgStateButton.setVisibility(View.GONE);
                }
                // For a message still in state 4 or 5, SendStateUpdater is queued on this row's
                // view 30 seconds later.
                convertView.postDelayed(new SendStateUpdater(this, verForDBorUi),
                        30000L);
            } else if (2 == verForDBorUi.msg_send_state) {
                // A failed message shows the retry button. Its listener receives this row's
                // position, the message and the holder.
                holder.sendProgress.setVisibility(View.GONE);
                holder.msgStateButton.setVisibility(View.VISIBLE);

                // Only sent messages reach here, so the cast to TcpUpAsk holds.
                final TcpUpAsk ftcpUpAsk = (TcpUpAsk) message;
                final ViewHolder fholder = holder;
                holder.msgStateButton.setOnClickListener(new AskClickListener(this,
                        position, ftcpUpAsk, fholder));
            }
        }

        // The listener is attached before setChecked, so the setChecked calls below also reach it,
        // with this row's message.
        holder.deleteCheckBox.setOnCheckedChangeListener(new MessageSelectListener(this,
                message)); // 多选框

        // Message选中状态在复用情况下的控制
        if (selectedIds.contains(message.msg_id)) {
            holder.deleteCheckBox.setChecked(true);
        } else {
            holder.deleteCheckBox.setChecked(false);
        }

        return convertView;
    }

    /**
     * Passing the list the adapter already holds empties it, since clear runs on that same object
     * before the swap. notifyDataSetChanged then makes the list rebind from the new list.
     */
    public final void setMessages(final List<Object> messages) {
        // The old list is cleared before the reference is swapped, so anyone else holding that
        // list sees it emptied.
        this.messages.clear();
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * A new uploader is made per call, and the callback, holding the views, the recipient and the
     * msg_id, is passed to uploadFile before execute. An exception from execute is only printed,
     * and this method changes no message state itself.
     */
    public final void uploadImage(final String path,
            final String msgId, final String uid, final TextView text,
            final ImageView overlay, final FrameLayout frame) {
        ImageUploadCallback callback = new ImageUploadCallback(this, text, overlay,
                frame, uid, msgId);
        TBitmapUploader imageUploader = new TBitmapUploader();
        imageUploader.uploadFile(path, callback);
        try {
            imageUploader.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates only the first message whose id matches, sets both state fields, and refreshes. If
     * no id matches, nothing is refreshed. msg_Id must not be null.
     */
    public final void updateMessageState(final String msg_Id,
            final int msgState) {
        Logger.d(
                TAG,
                "setMsgState() ---->, msg_Id: " + msg_Id + ", resultCode:"
                        + msgState);

        int size = messages.size();

        // Sent and received messages are matched the same way, and other objects in the list are
        // skipped. notifyDataSetChanged runs at most once, from inside the loop, just before the
        // break.
        for (int i = 0; i < size; i++) {
            Object object = messages.get(i);
            if (object instanceof TcpUpAsk) {
                TcpUpAsk ask = (TcpUpAsk) object;

                if (msg_Id.equals(ask.msg_id)) {
                    ask.verForDBorUi.msg_send_state = msgState;
                    ask.verForDBorUi.msg_state = msgState;
                    notifyDataSetChanged();
                    break;
                }
            } else if (object instanceof TcpDownAnswer) {
                TcpDownAnswer item = (TcpDownAnswer) object;

                if (msg_Id.equals(item.msg_id)) {
                    item.verForDBorUi.msg_send_state = msgState;
                    item.verForDBorUi.msg_state = msgState;
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Returns null for a null or missing file or one that cannot be decoded. Decoded bitmaps are
     * cached in memory by absolute path.
     */
    private static Bitmap loadBitmap(File file) {
        Bitmap bitmap = null;
        // Lookup order is the memory cache first, then a decode of the file.
        if (file != null && file.exists()) {
            bitmap = MemoryCache.getBitmap(file.getAbsolutePath());
            if (bitmap == null) {
                bitmap = BitmapFileUtils.loadBitmap(file);
                if (bitmap != null) {
                    MemoryCache.putBitmap(file.getAbsolutePath(), bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * Returns null for a null message or when no SmileyParser instance is available.
     */
    private static CharSequence formatMessage(String message) {

        CharSequence cs = null;
        // The instanceof test only rules out null, since the parameter is already a String.
        if (message instanceof String) {
            SmileyParser parser = SmileyParser.getInstance();
            if (parser != null) {
                cs = parser.replaceSmileys(message);
            }
        }
        return cs;
    }

    /**
     * The preview activity reads the extras "images", "index" and "isFromJss".
     */
    public static void startImagePreview(Context context,
            ArrayList<ActivityImagePreview.ImageInfo> images, int position,
            boolean isFromJss) {
        // An explicit intent for ActivityImagePreview. putExtras copies the bundle's three entries
        // into the intent.
        Intent intent = new Intent(context, ActivityImagePreview.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("images", images);
        bundle.putInt("index", position);
        bundle.putBoolean("isFromJss", isFromJss);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Builds a one-item list. Any message that is not a TcpUpAsk is cast to TcpDownAnswer, so
     * other types throw.
     */
    public final ArrayList<ActivityImagePreview.ImageInfo> buildImageList(BaseMessage message,
            String url, String fileName, String imgLocalPath) {
        // The single entry holds the link that ChatTextUtils.extractHtmlUrl takes from the body
        // text, then the given URL, the id, the timestamp, the file name, the message's
        // original-image flag and the local path.
        ArrayList<ActivityImagePreview.ImageInfo> images = new ArrayList<ActivityImagePreview.ImageInfo>();
        if ((message instanceof TcpUpAsk)) {
            TcpUpAsk msg = (TcpUpAsk) message;
            images.add(new ActivityImagePreview.ImageInfo(ChatTextUtils.extractHtmlUrl(activity,
                    msg.body.msgtext.D), url, msg.msg_id, msg.timestamp,
                    fileName, msg.verForDBorUi.isCliclOriginal, imgLocalPath));
        } else {
            TcpDownAnswer answer = (TcpDownAnswer) message;
            images.add(new ActivityImagePreview.ImageInfo(ChatTextUtils.extractHtmlUrl(activity,
                    answer.body.msgtext.D), url, answer.msg_id,
                    answer.timestamp, fileName,
                    answer.verForDBorUi.isCliclOriginal, imgLocalPath));
        }
        return images;
    }

    public final void downloadImage(VerForDBorUi verForDBorUi,
            ViewHolder viewHolder, BaseMessage message, File tempFile,
            ViewHolder holder, String imgurl, String orgurl) {
        Logger.d("JDIM", "图片不存在,需下载");
        // The download starts only from state 0 and moves to 1 first, so rebinds while it runs do
        // not start a second one.
        if (verForDBorUi.downloadState == 0) {

            verForDBorUi.downloadState = 1;

            // Only received images are downloaded here, so the wrapper always gets the
            // received-side bubble.
            viewHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
            viewHolder.downloadingImage.setVisibility(View.VISIBLE);
            startLoadingAnimation(viewHolder.downloadingImage);
            // A new ImageLoader per download. Its listener receives this adapter, the message, the
            // holder, the state object, the target file and both URLs. load gets the target path,
            // the original and display URLs, the row's image, spinner and state text, and false.
            ImageLoader imageLoader = new ImageLoader();
            final BaseMessage fmessage = message;
            final ViewHolder fviewHolder = viewHolder;
            final VerForDBorUi fverForDBorUi = verForDBorUi;
            final File ftempFile = tempFile;
            final ViewHolder fviewHolder2 = holder;
            final VerForDBorUi fverForDBorUi2 = verForDBorUi;
            final String imgurlf = imgurl;
            final String orgurlf = orgurl;
            imageLoader.setListener(new ChatEditImageDownloadCallback(this, fmessage,
                    fviewHolder, fverForDBorUi, ftempFile, fviewHolder2,
                    fverForDBorUi2, imgurlf, orgurlf));

            imageLoader.load(activity, tempFile.getAbsolutePath(), orgurl,
                    imgurl, viewHolder.chatImage, viewHolder.downloadingImage,
                    viewHolder.imageStateText, false);
        } else {
            // Any state other than 0 only logs. That includes 3, which getView shows as an error.
            Logger.d(TAG, "图片正在下载...");
        }
    }
}
