/*
 * Shows a chat conversation in a RecyclerView, one row per ChatMessage, with a null entry standing
 * for the load-more spinner. getItemViewType turns each message's direction and body.type into an
 * integer code, onCreateViewHolder inflates the matching layout and holder for that code, and
 * onBindViewHolder picks a handle*Msg binder by the holder's class. The binders for sent rows end
 * in handleSendState, which shows sending, sent or failed state and starts image or voice uploads.
 * Upload objects and playback flags live on the ChatMessage itself, so they survive holder
 * recycling. Clicks and long clicks go to listener classes built with this adapter and the message
 * or position they act on.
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
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.ThreadPool.ImageTaskExecutor;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.http.protocol.TFileUploader;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageDownloadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatGuide;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.ui.Fragment.FragmentChatMsgLongClick;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.ui.audio.VoiceDownloader;
import com.jd.mobiledd.sdk.ui.audio.VoicePlayer;
import com.jd.mobiledd.sdk.ui.widget.AutoLinkTextView;
import com.jd.mobiledd.sdk.ui.widget.SkillListView;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.jd.mobiledd.sdk.utils.ToastUtil;
import com.weltetia.common.deeplinkhelper.DeeplinkProductDetailHelper;
import com.weltetia.common.entity.SourceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag used by every method here and by ProgressViewHolder.
     */
    public static final String TAG = ChatMessageAdapter.class.getSimpleName();
    /**
     * Source of the context, resources and strings, and of the conversation fields (mVenderId,
     * mGroupId, mPid, mOrderId, mEntry, mWaiterAppId, mVenderType) that the binders and
     * sendConsultAsk read.
     */
    public ActivityChatting mChatActivity;
    /**
     * Each entry is a ChatMessage or null; getItemViewType and onBindViewHolder cast every entry
     * to ChatMessage, so any other element type would throw ClassCastException. The list object
     * can be swapped out by setMessages.
     */
    List<Object> mMessages;
    /**
     * Kept only to hand to the long-click menu fragment in showLongClickMenu.
     */
    RecyclerView mRecyclerView;
    boolean footerVisible = false;
    /**
     * a null entry is shown as the load-more progress item while this is set
     */
    private boolean loadMoreEnabled = true;
    /**
     * Built once from the activity in the constructor and reused by inflateItem for every row.
     */
    private LayoutInflater mInflater;
    /**
     * Always the same object as this; passed to the long-click fragment so it can call back into
     * the adapter.
     */
    private ChatMessageAdapter mSelf;
    private int mMaxWidth;     // 语音显示最大长度
    private int mMinWidth;     //语音显示最小长度
    /**
     * Set to each holder onCreateViewHolder makes, and that method returns it. A view type with no
     * branch there therefore returns the previously created holder, or null on the very first
     * call.
     */
    RecyclerView.ViewHolder lastViewHolder = null;
    /**
     * Membership is by object identity, not equals, so only the exact ChatMessage instance counts
     * as seen. Rebinding the same skill message never sends a second consult ask, while a distinct
     * but equal message object still sends one.
     */
    private final Set<ChatMessage> mAskedSkillMessages = Collections.newSetFromMap(new IdentityHashMap<ChatMessage, Boolean>());


    /**
     * Stores the activity, list and RecyclerView, then converts the voice bubble width bounds from
     * dp to pixels. For example, at a display density of 2.0 the minimum is 40 × 2 = 80 px and the
     * maximum is 150 × 2 = 300 px.
     */
    public ChatMessageAdapter(ActivityChatting chatActivity, RecyclerView recyclerView, List<Object> messages) {
        super();
        mChatActivity = new WeakReference<>(chatActivity).get();
        mInflater = LayoutInflater.from(mChatActivity);
        // The caller's list is kept by reference, not copied, so the caller's later edits are
        // visible here and need a notify call to be drawn.
        mMessages = messages;

        mRecyclerView = recyclerView;

        mSelf = this;

        // The cast truncates any fractional pixel, so 40 dp at density 1.5 gives exactly 60 px,
        // and 40 dp at 1.33 gives 53 px.
        mMinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40f, mChatActivity.getResources().getDisplayMetrics());
        mMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150f, mChatActivity.getResources().getDisplayMetrics());
    }

    /**
     * With no vender id it only shows a toast. Otherwise it builds an ok/cancel dialog that can be
     * dismissed by touching outside it. The resend itself happens in ResendConfirmClickListener,
     * which gets the dialog, the message and its position.
     */
    void showResendDialog(int position, ChatMessage chatMessage) {
        // TextUtils.isEmpty treats both null and "" as missing, so either one leads to the toast.
        if (TextUtils.isEmpty(mChatActivity.mVenderId)) {
            ToastUtil.show(mChatActivity.getString(R.string.no_service_tips));
        } else {
            Dialog dialog = DialogUtils.createDialog(mChatActivity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
            dialog.setCanceledOnTouchOutside(true);
            ((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title))
                    .setText(mChatActivity.getString(R.string.resend_message_tips));
            Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
            ((Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn))
                    .setOnClickListener(new ResendCancelClickListener(this, dialog));
            okButton.setOnClickListener(new ResendConfirmClickListener(this, dialog, chatMessage, position));
            dialog.show();
        }
    }

    /**
     * Received voice (leftSide true) is fetched from url first, while sent voice plays straight
     * from chatMessage.file_path, so url is ignored on the sent side. The view must be an
     * ImageView, because both paths cast it.
     */
    void onAudioClick(View view, String url, boolean leftSide, int imageRes, ChatMessage chatMessage) {
        Logger.d(TAG, "onAudioClick() ------>");
        // received voice is downloaded first, sent voice is played from the local file
        if (leftSide) {
            // A new downloader is made on every click. Its listener gets the idle frame resource
            // and the message, so the row can be updated once the file arrives.
            VoiceDownloader downloader = new VoiceDownloader();
            downloader.setListener(new VoiceDownloadListener(this, imageRes, leftSide, chatMessage));
            downloader.download(url, (ImageView) view);
        } else {
            // The player animates the same ImageView that was clicked. VoicePlayListener is given
            // the message, so playback state can be written back to it.
            VoicePlayer player = new VoicePlayer(mChatActivity, leftSide, chatMessage.file_path, (ImageView) view);
            player.playListener = new VoicePlayListener(this, leftSide, chatMessage);
            player.play();
        }
    }

    /**
     * Loads the looping animation resource with the application context, forces constant speed
     * with a linear interpolator and sets each cycle to 1000 ms before starting it on the view.
     */
    void startLoadingAnimation(ImageView imageView) {
        Animation animation = AnimationUtils.loadAnimation(mChatActivity.getApplicationContext(),
                R.anim.jd_dongdong_sdk_infinite_anim);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(1000L);
        imageView.startAnimation(animation);
    }

    /**
     * runOnUiThread runs the update at once when already on the main thread and posts it
     * otherwise, so callbacks on any thread can use this method to update the view.
     */
    void postVoiceImageUpdate(ImageView imageView) {
        mChatActivity.runOnUiThread(new VoiceImageRunnable(this, imageView));
    }

    /**
     * Each code here must match one returned by getItemViewType. Codes 32 and 33 share one layout
     * and EvaViewHolder, and handleEvaMsg tells them apart by body.type.
     */
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        Logger.d(TAG, "------ onCreateViewHolder() ------>");
        View rowView;
        //系统消息
        if (viewType == 0) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_common_layout, parent);
            lastViewHolder = new CommonViewHolder(rowView);
        }
        // link
        else if (viewType == 4) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_link_left_layout, parent);
            lastViewHolder = new LeftLinkViewHolder(rowView);
        } else if (viewType == 18) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_link_right_layout, parent);
            lastViewHolder = new RightLinkViewHolder(rowView);
        }
        // text
        else if (viewType == 1) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_text_left_layout, parent);
            lastViewHolder = new LeftTextViewHolder(rowView);
        } else if (viewType == 16) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_text_right_layout, parent);
            lastViewHolder = new RightTextViewHolder(rowView);
        }
        // file
        else if (viewType == 2) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_file_left_layout, parent);
            lastViewHolder = new LeftFileViewHolder(rowView);
        }
        // image
        else if (viewType == 3) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_image_left_layout, parent);
            lastViewHolder = new LeftImageViewHolder(rowView);
        } else if (viewType == 17) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_image_right_layout, parent);
            lastViewHolder = new RightImageViewHolder(rowView);
        }
        // voice
        else if (viewType == 5) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_voice_left_layout, parent);
            lastViewHolder = new LeftVoiceViewHolder(rowView);
        } else if (viewType == 19) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_voice_right_layout, parent);
            lastViewHolder = new RightVoiceViewHolder(rowView);
        }
        //jimi
        else if (viewType == 35) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_jimi_right_layout, parent);
            lastViewHolder = new JimiViewHolder(rowView);
        }
        // eva
        else if (viewType == 32) {
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
            lastViewHolder = new EvaViewHolder(rowView);
        }
        // evaed
        else if (viewType == 33) {
            // Same layout as code 32. The difference, hidden stars and no click, is applied at
            // bind time.
            rowView = inflateItem(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
            lastViewHolder = new EvaViewHolder(rowView);
        } else if (viewType == 34) {
            // Load-more row. onBindViewHolder returns early for its null entry, so the inflated
            // progress bar is never bound.
            rowView = inflateItem(R.layout.jd_dongdong_sdk_progress_item, parent);
            lastViewHolder = new ProgressViewHolder(rowView);
        }

        Logger.d(TAG, "<------ onCreateViewHolder() ------");
        // Unknown codes fall through every branch, so the holder from the previous call is
        // returned.
        return lastViewHolder;
    }

    /**
     * Null or empty lists and null entries return before the cast, which is how the progress row
     * avoids binding. Every other row goes to exactly one handle*Msg method, chosen by holder
     * class. All the holder classes are final and unrelated, so the order of the checks does not
     * matter.
     */
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (mMessages == null || mMessages.size() == 0 || mMessages.get(position) == null) {
            Logger.d(TAG, "<------ onBindViewHolder() coll size coll.get(position) = null------");
            return;
        }

        // This cast is safe only because the list holds ChatMessage or null, and null has already
        // returned.
        ChatMessage chatMessage = (ChatMessage) mMessages.get(position);

        if (holder instanceof CommonViewHolder) {
            CommonViewHolder viewHolder = (CommonViewHolder) holder;
            handleCommonMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof LeftLinkViewHolder) {
            LeftLinkViewHolder viewHolder = (LeftLinkViewHolder) holder;
            handleLeftLinkMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof RightLinkViewHolder) {
            RightLinkViewHolder viewHolder = (RightLinkViewHolder) holder;
            handleRightLinkMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof LeftTextViewHolder) {
            LeftTextViewHolder viewHolder = (LeftTextViewHolder) holder;
            handleLeftTextMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof RightTextViewHolder) {
            RightTextViewHolder viewHolder = (RightTextViewHolder) holder;
            handleRightTextMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof LeftFileViewHolder) {
            LeftFileViewHolder viewHolder = (LeftFileViewHolder) holder;
            handleLeftFileMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof LeftImageViewHolder) {
            LeftImageViewHolder viewHolder = (LeftImageViewHolder) holder;
            handleLeftImageMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof RightImageViewHolder) {
            RightImageViewHolder viewHolder = (RightImageViewHolder) holder;
            handleRightImageMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof LeftVoiceViewHolder) {
            LeftVoiceViewHolder viewHolder = (LeftVoiceViewHolder) holder;
            handleLeftVoiceMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof RightVoiceViewHolder) {
            RightVoiceViewHolder viewHolder = (RightVoiceViewHolder) holder;
            handleRightVoiceMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof JimiViewHolder) {
            JimiViewHolder viewHolder = (JimiViewHolder) holder;
            handleJimiMsg(position, chatMessage, viewHolder);
        } else if (holder instanceof EvaViewHolder) {
            EvaViewHolder viewHolder = (EvaViewHolder) holder;
            handleEvaMsg(position, chatMessage, viewHolder);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows rather than throwing.
        return mMessages != null ? mMessages.size() : 0;
    }

    /**
     * Returns the live list, so changes made by the caller need a notify call to appear.
     */
    public final List<Object> getMessages() {
        return mMessages;
    }

    /**
     * Lets null entries render as the load-more row again. While the flag is off, getItemViewType
     * does not turn a null entry into code 34.
     */
    public final void enableLoadMore() {
        loadMoreEnabled = true;
    }

    /**
     * Counts every entry, null progress entries included. Unlike getItemCount it has no null-list
     * check.
     */
    public final int getMessageCount() {
        return mMessages.size();
    }

    /**
     * Ids equal positions, so an item's id changes whenever rows are inserted or removed above it.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The old list object is emptied before the reference is swapped. If the caller passes that
     * same list back in, it is cleared first and the adapter ends up empty.
     */
    public final void setMessages(List<Object> messages) {
        mMessages.clear();
        mMessages = messages;
        notifyDataSetChanged();
    }

    /**
     * Only appends. No notify is sent, so the caller must refresh the RecyclerView itself.
     */
    public final void addMessage(ChatMessage msg) {
        if (mMessages != null && msg != null) {
            mMessages.add(msg);
        }
    }

    /**
     * indexOf and remove(Object) both use equals, so the first equal element is removed, and
     * newMsg is inserted at that same index. A full refresh runs even when oldMsg is not found.
     */
    public final void replaceMessage(ChatMessage oldMsg, ChatMessage newMsg) {
        if (mMessages == null) {
            return;
        }

        int index = mMessages.indexOf(oldMsg);
        if (index >= 0 && index < mMessages.size()) {
            mMessages.remove(oldMsg);
            mMessages.add(index, newMsg);
        }

        notifyDataSetChanged();
    }

    /**
     * attachToRoot is false, so the parent only supplies layout params, and RecyclerView attaches
     * the row itself.
     */
    private View inflateItem(int layout, ViewGroup parent) {
        View view = mInflater.inflate(layout, parent, false);
        return view;
    }

    /**
     * Sent rows map link 18, text 16, image 17, voice 19, jimi 35. Received rows map common 0,
     * link 4, text 1, file 2, image 3, voice 5, eva 32, evaed 33. Any other pair falls back to 0,
     * so a sent "file" message gets code 0 and is drawn by handleCommonMsg.
     */
    public int getItemViewType(int position) {
        ChatMessage chatMessage = (ChatMessage) mMessages.get(position);
        // load-more progress item
        if (loadMoreEnabled && chatMessage == null) {
            return 34;
        }
        // send
        else if (EnumMessageDirection.SEND == chatMessage.msg_direction) {
            // body.type is compared with the literal first, so a null type just fails every test
            // and falls through to 0.
            if ("link".equals(chatMessage.body.type)) {
                return 18;
            } else if ("text".equals(chatMessage.body.type)) {
                return 16;
            } else if ("image".equals(chatMessage.body.type)) {
                return 17;
            } else if ("voice".equals(chatMessage.body.type)) {
                return 19;
            } else if ("jimi".equals(chatMessage.body.type)) {
                return 35;
            }
        }
        // receive
        else if (EnumMessageDirection.RECEIVER == chatMessage.msg_direction) {
            if ("common".equals(chatMessage.body.type)) {
                return 0;
            } else if ("link".equals(chatMessage.body.type)) {
                return 4;
            } else if ("text".equals(chatMessage.body.type)) {
                return 1;
            } else if ("file".equals(chatMessage.body.type)) {
                return 2;
            } else if ("image".equals(chatMessage.body.type)) {
                return 3;
            } else if ("voice".equals(chatMessage.body.type)) {
                return 5;
            } else if ("eva".equals(chatMessage.body.type)) {
                return 32;
            }

            else if ("evaed".equals(chatMessage.body.type)) {
                return 33;
            }
        }
        return 0;
    }

    /**
     * Finds the first "digits.html" run and keeps the part before the dot. For example,
     * "…/item/12345.html?x=1" matches "12345.html" and returns "12345". Null or empty text, or
     * text with no match, returns null. The pattern is compiled again on every call.
     */
    private static String extractProductId(String text) {
        String productId = null;
        if (!TextUtils.isEmpty(text)) {
            Matcher matcher = Pattern.compile(ParameterProductId).matcher(text);
            if (matcher.find()) {
                productId = matcher.group();
            }
            if (!TextUtils.isEmpty(productId)) {
                // A match always contains ".html", so indexOf('.') is never -1 and the substring
                // cannot fail.
                productId = productId.substring(0, productId.indexOf('.'));
                Logger.d(TAG, "------ productId: " + productId);
            }
        }

        return productId;
    }

    /**
     * Vender id "1" gets the built-in official head. Any other id looks up the stored chat list
     * item for the current pin and that vender, and uses its avatar URL or the default head. An
     * empty vender id leaves both the image and the click listener as they were on the recycled
     * view.
     */
    private void bindVenderAvatar(ChatMessage chatMessage, ImageView imageView) {
        if (!TextUtils.isEmpty(chatMessage.body.chatinfo.venderId)) {
            if ("1".equals(chatMessage.body.chatinfo.venderId)) {
                ImageLoader.loadResource(mChatActivity, R.drawable.jd_dongdong_sdk_official_head, imageView);
            } else {
                // This database lookup runs inside the bind, once per row bound.
                Object chatListItem = LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin, chatMessage.body.chatinfo.venderId);
                if (chatListItem != null) {
                    // A non-null result that is not a LastMessage sets no image, so the view keeps
                    // what it showed before.
                    if (chatListItem instanceof LastMessage) {
                        LastMessage lastMessage = (LastMessage) chatListItem;
                        if (!TextUtils.isEmpty(lastMessage.avatar)) {
                            ImageLoader.loadWithPlaceholder(mChatActivity, lastMessage.avatar, imageView, R.drawable.jd_dongdong_sdk_pic_girl114);
                        } else {
                            ImageLoader.loadResource(mChatActivity, R.drawable.jd_dongdong_sdk_pic_girl114, imageView);
                        }
                    }
                } else {
                    ImageLoader.loadResource(mChatActivity, R.drawable.jd_dongdong_sdk_pic_girl114, imageView);
                }
            }

            try {
                // Tapping any vender avatar opens the same handler, which is built with only the
                // adapter.
                imageView.setOnClickListener(new VenderHeadClickListener(this));
            } catch (Exception e) {
                Logger.d("click venderHead---->", "点击商家头像进入资料也失败 : " + e.toString());
            }
        }
    }

    /**
     * The preference key is the prefix joined directly to the user's pin, so pin "abc" reads
     * "m_user_avatarabc". An empty value falls back to the bundled user head.
     */
    private void bindUserAvatar(ImageView imageView) {
        String url = PreferenceUtil.getString("m_user_avatar" + UserSession.getInstance().pin, "");
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.loadWithPlaceholder(mChatActivity, url, imageView, R.drawable.jd_dongdong_sdk_user_head);
        } else {
            ImageLoader.loadResource(mChatActivity, R.drawable.jd_dongdong_sdk_user_head, imageView);
        }
    }

    /**
     * A message with no datetime never shows a time header, whatever its position.
     */
    private boolean shouldShowTime(ChatMessage chatMessage, int position) {
        return !TextUtils.isEmpty(chatMessage.datetime) && needShowTime(chatMessage.datetime, position);
    }

    /**
     * Row 0 always shows the time. Later rows show it only when DateUtils says the previous row's
     * time and this one are not in the same range. A null previous entry, such as the load-more
     * row, is compared as "".
     */
    private boolean needShowTime(String datetime, int position) {
        if (position == 0) {
            return true;
        }

        ChatMessage last = (ChatMessage) mMessages.get(position - 1);
        String lastdatetime = last != null ? last.datetime : "";
        String datetime1 = datetime;
        String datetime2 = lastdatetime;

        if (!DateUtils.isInSameTimeRange(datetime2, datetime1)) {
            return true;
        }

        return false;
    }

    /**
     * Shows exactly one of five sections, checked in this order: order card, product card, skill
     * list, identify tip, plain system text. Every branch hides the other four explicitly, because
     * a recycled holder may still show the section from its last message.
     */
    private void handleCommonMsg(int position, ChatMessage chatMessage, CommonViewHolder holder) {
        Logger.d(TAG, "handleCommonMsg() ------>");
        if (chatMessage.mIepOrderListBody != null) {
            holder.orderLayout.setVisibility(View.VISIBLE);
            holder.productLayout.setVisibility(View.GONE);
            holder.skillLayout.setVisibility(View.GONE);
            holder.identifyLayout.setVisibility(View.GONE);
            holder.systemMsgLayout.setVisibility(View.GONE);
            // Order cards never show the time header, whatever shouldShowTime would decide.
            holder.msgTime.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(chatMessage.mIepOrderListBody.mImg)) {
                // The image URL goes through splitUrl with 200 × 200 before loading, and the
                // download icon is the placeholder.
                String splitUrl = TBitmapUploader.splitUrl(chatMessage.mIepOrderListBody.mImg, 200, 200, null);
                ImageLoader.loadWithPlaceholder(mChatActivity, splitUrl, holder.orderImage, R.drawable.jd_dongdong_sdk_default_download_icon);
            } else {
                ImageLoader.loadResourceWithPlaceholder(mChatActivity, R.drawable.jd_dongdong_sdk_default_download_icon, holder.orderImage, R.drawable.jd_dongdong_sdk_default_download_icon);
            }

            holder.orderId.setText(chatMessage.mIepOrderListBody.orderId);
            holder.orderPrice.setText("¥" + chatMessage.mIepOrderListBody.orderPrice);
            holder.orderTime.setText(chatMessage.mIepOrderListBody.mOrderTime);

            holder.orderSendUrlBtn.setOnClickListener(new OrderSendClickListener(this, chatMessage));
        } else if (chatMessage.mgProductBody != null && !TextUtils.isEmpty(chatMessage.mgProductBody.imgurl) && !TextUtils.isEmpty(chatMessage.mgProductBody.name) && !TextUtils.isEmpty(chatMessage.mgProductBody.price2)) {
            IepGetProduct.Body pBody = chatMessage.mgProductBody;

            holder.productLayout.setVisibility(View.VISIBLE);
            holder.orderLayout.setVisibility(View.GONE);
            holder.skillLayout.setVisibility(View.GONE);
            holder.identifyLayout.setVisibility(View.GONE);
            holder.systemMsgLayout.setVisibility(View.GONE);
            if (shouldShowTime(chatMessage, position)) {
                holder.msgTime.setVisibility(View.VISIBLE);
                holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
            } else {
                holder.msgTime.setVisibility(View.GONE);
            }
            // Both are hidden first. The send button is shown again below once the listeners are
            // attached, and the URL text stays hidden.
            holder.sendUrlBtn.setVisibility(View.GONE);
            holder.productUrl.setVisibility(View.GONE);
            if (pBody != null) {
                if (pBody.price2 != null) {
                    holder.productPrice.setText(pBody.price2);
                }
                holder.productName.setText(pBody.name);
                if (!TextUtils.isEmpty(pBody.imgurl)) {
                    String splitUrl = TBitmapUploader.splitUrl(pBody.imgurl, 200, 200, null);
                    ImageLoader.loadWithPlaceholder(mChatActivity, splitUrl, holder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                } else {
                    ImageLoader.loadResourceWithPlaceholder(mChatActivity, R.drawable.jd_dongdong_sdk_default_download_icon, holder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            }

            // The loading overlay is hidden because this branch only runs when the product data is
            // already complete.
            holder.productLoadingLayout.setVisibility(View.GONE);
            holder.sendUrlBtn.setVisibility(View.VISIBLE);
            // Both listeners hold the product body, not the message, so they act on the data shown
            // in this row.
            holder.sendUrlBtn.setOnClickListener(new ProductSendClickListener(this, pBody));
            holder.productLayout.setOnClickListener(new ProductClickListener(this, pBody));
        } else if (chatMessage.skillList != null) {
            ArrayList<Object> skillList = chatMessage.skillList;

            holder.skillLayout.setVisibility(View.VISIBLE);
            holder.productLayout.setVisibility(View.GONE);
            holder.orderLayout.setVisibility(View.GONE);
            holder.identifyLayout.setVisibility(View.GONE);
            holder.systemMsgLayout.setVisibility(View.GONE);
            holder.msgTime.setVisibility(View.GONE);

            // A new SkillAdapter is attached on every bind, so a recycled holder never keeps the
            // previous message's skills.
            SkillAdapter skillAdapter = new SkillAdapter(mChatActivity);
            holder.skillList.setAdapter(skillAdapter);
            if (skillList != null && skillList.size() > 0) {
                // A single skill entry with no ext is chosen automatically. Its id becomes the
                // chat group id and the ask is sent once per message. The return skips setData and the item
                // click listener, so the list shows no items.
                if (skillList.size() == 1) {
                    Object object = skillList.get(0);
                    if (object != null && object instanceof TcpDownChatGuide.Body.Data) {
                        TcpDownChatGuide.Body.Data data = (TcpDownChatGuide.Body.Data) object;
                        // The group id is overwritten for any single Data entry, even when ext is
                        // set and the list is then shown normally.
                        mChatActivity.mGroupId = data.id;
                        if (data.ext == null) {
                            // add returns false for a message already in the set, so the ask goes
                            // out on the first bind of this instance only.
                            if (mAskedSkillMessages.add(chatMessage)) {
                                sendConsultAsk(data.id);
                            }
                            Logger.d(TAG, "handleCommonMsg() <------");
                            return;
                        }
                    }
                }
                // Reached for lists of two or more entries, for a single entry that has ext, and
                // for a single entry that is not a Data object.
                skillAdapter.setData(skillList);
            }

            // The click listener is set even for an empty list, and SkillItemClickListener only
            // gets the adapter.
            holder.skillList.setOnItemClickListener(new SkillItemClickListener(this));
        } else if (chatMessage.identifyBody != null) {
            holder.identifyLayout.setVisibility(View.VISIBLE);
            holder.skillLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.GONE);
            holder.orderLayout.setVisibility(View.GONE);
            holder.systemMsgLayout.setVisibility(View.GONE);
            holder.msgTime.setVisibility(View.GONE);

            // The tip icon is always made visible in this branch, and the image below depends on
            // whether a URL exists.
            holder.identifyTipIcon.setVisibility(View.VISIBLE);

            holder.identifyTitle.setText(chatMessage.identifyBody.message);
            // The image is hidden first and shown only when a URL exists, so a recycled row does
            // not keep the previous message's picture.
            holder.identifyImage.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(chatMessage.identifyBody.url)) {
                holder.identifyImage.setVisibility(View.VISIBLE);
                ImageLoader.loadWithPlaceholder(mChatActivity, chatMessage.identifyBody.url, holder.identifyImage, R.drawable.jd_dongdong_sdk_default_download_icon);
            }
        } else {
            holder.systemMsgLayout.setVisibility(View.VISIBLE);
            holder.identifyLayout.setVisibility(View.GONE);
            holder.skillLayout.setVisibility(View.GONE);
            holder.productLayout.setVisibility(View.GONE);
            holder.orderLayout.setVisibility(View.GONE);
            holder.msgTime.setVisibility(View.GONE);

            holder.systemMsgLayout.setOnTouchListener(new SystemMsgTouchListener(this));

            // The raw datetime string is put in parentheses, so "12:30" shows as "(12:30)". It is
            // not formatted like the time headers.
            holder.systemMsgTime.setText("(" + chatMessage.datetime + ")");
            holder.systemMsgText.setText(chatMessage.body.content);
        }

        Logger.d(TAG, "handleCommonMsg() <------");
    }

    /**
     * Received link card. When the link URL holds a "digits.html" id, a tap goes through
     * LeftLinkClickListener with that id, and any other URL opens in a browser.
     */
    private void handleLeftLinkMsg(int position, ChatMessage chatMessage, LeftLinkViewHolder holder) {
        Logger.d(TAG, "handleLeftLinkMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        holder.linkLayout.setVisibility(View.VISIBLE);

        // The id comes from body.url, not the message text, so only link URLs of the "digits.html"
        // form take the product path.
        String productId = extractProductId(chatMessage.body.url);
        if (!TextUtils.isEmpty(productId)) {
            holder.linkLayout.setOnClickListener(new LeftLinkClickListener(this, productId, chatMessage));
        } else {
            bindLinkUrlClick(holder.linkLayout, chatMessage.body.url);
        }
        holder.linkTitle.setText(chatMessage.body.title);
        holder.linkDesc.setText(chatMessage.body.desc);

        if (!TextUtils.isEmpty(chatMessage.body.image)) {
            ImageLoader.loadWithPlaceholder(mChatActivity, chatMessage.body.image, holder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
        } else {
            ImageLoader.loadResourceWithPlaceholder(mChatActivity, R.drawable.jd_dongdong_sdk_default_download_icon, holder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
        }

        Logger.d(TAG, "handleLeftLinkMsg() <------");
    }

    /**
     * Sent-side copy of the left link binder: the avatar is the user's own head, and the send
     * state is shown last.
     */
    private void handleRightLinkMsg(int position, ChatMessage chatMessage, RightLinkViewHolder holder) {
        Logger.d(TAG, "handleRightLinkMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindUserAvatar(holder.venderHead);

        holder.linkLayout.setVisibility(View.VISIBLE);

        String productId = extractProductId(chatMessage.body.url);
        if (!TextUtils.isEmpty(productId)) {
            holder.linkLayout.setOnClickListener(new RightLinkClickListener(this, productId, chatMessage));
        } else {
            bindLinkUrlClick(holder.linkLayout, chatMessage.body.url);
        }
        holder.linkTitle.setText(chatMessage.body.title);
        holder.linkDesc.setText(chatMessage.body.desc);

        if (!TextUtils.isEmpty(chatMessage.body.image)) {
            ImageLoader.loadWithPlaceholder(mChatActivity, chatMessage.body.image, holder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
        } else {
            ImageLoader.loadResourceWithPlaceholder(mChatActivity, R.drawable.jd_dongdong_sdk_default_download_icon, holder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
        }

        handleSendState(chatMessage, holder, position, holder.sendState, holder.sendingProgress);

        Logger.d(TAG, "handleRightLinkMsg() <------");
    }

    /**
     * An empty URL removes the listener, so a recycled row cannot open an old link. Otherwise a
     * tap sends a browsable VIEW intent. Any failure, including having no app to handle it, is
     * only logged.
     */
    private void bindLinkUrlClick(View view, final String url) {
        if (TextUtils.isEmpty(url)) {
            view.setOnClickListener(null);
            return;
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    mChatActivity.startActivity(intent);
                } catch (Exception e) {
                    Logger.e(TAG, "------ Exception:" + e.toString());
                }
            }
        });
    }

    /**
     * Received text row with four possible layouts: a single smiley, a product card, a link that
     * is shown as text, or plain text. Empty content returns before anything is reset, so the
     * recycled views keep whatever they showed before.
     */
    private void handleLeftTextMsg(int position, final ChatMessage chatMessage, LeftTextViewHolder holder) {
        Logger.d(TAG, "handleLeftTextMsg() ------>");
        if (TextUtils.isEmpty(chatMessage.body.content)) {
            return;
        }

        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        //默认商品信息隐藏
        holder.productLayout.setVisibility(View.GONE);

        // These resets stop a recycled holder from keeping an old smiley, prompt or click handler
        // when the branches below do not set them.
        holder.smiley.setVisibility(View.GONE);
        holder.identifyText.setVisibility(View.GONE);
        holder.textLayout.setOnClickListener(null);
        // keyWordPrompt wins. urlPrompMap is shown only when there is no keyword prompt, and the
        // prompt stays hidden when both are missing.
        if (!TextUtils.isEmpty(chatMessage.body.keyWordPrompt)) {
            holder.identifyText.setVisibility(View.VISIBLE);
            holder.identifyText.setText(chatMessage.body.keyWordPrompt);
        } else {
            if (chatMessage.body.urlPrompMap != null) {
                holder.identifyText.setVisibility(View.VISIBLE);
                holder.identifyText.setText(chatMessage.body.urlPrompMap);
            }
        }

        if (chatMessage.body.content.contains("#E-j") || chatMessage.body.content.contains("#E-b")) {
            holder.textLayout.setVisibility(View.VISIBLE);
            // A null background leaves the smiley without a chat bubble behind it.
            ImageLoader.setViewBackground(holder.textLayout, null);

            holder.text.setVisibility(View.GONE);
            holder.smiley.setVisibility(View.VISIBLE);
            holder.productLayout.setVisibility(View.GONE);

            //表情
            int iconId = SmileyManager.getInstance().getSmileyIconId(chatMessage.body.content);
            // -1 means no matching icon, and the smiley view then keeps whatever image it had.
            if (iconId != -1) {
                ImageLoader.loadResource(mChatActivity, iconId, holder.smiley);
            }

            holder.smiley.setOnLongClickListener(new LeftSmileyLongClickListener(this, chatMessage, position));
        } else {
            holder.textLayout.setVisibility(View.VISIBLE);
            ImageLoader.setViewBackgroundResource(holder.textLayout, R.drawable.jd_dongdong_sdk_chatfrom_bg);

            // Lower-cased once and used for both the link checks and the text shown. Link rows
            // therefore show the URL in lower case, while the plain-text branch below keeps the
            // original case.
            String url = chatMessage.body.content.toLowerCase();

            //商品
            if (JdLinkUtils.isJdLink(url)) {
                if (JdLinkUtils.isProductLink(url)) {
                    holder.text.setVisibility(View.GONE);
                    holder.smiley.setVisibility(View.GONE);
                    holder.productLayout.setVisibility(View.VISIBLE);
                    holder.productLoadingLayout.setVisibility(View.GONE);
                    holder.productUrl.setText(url);
                    holder.sendUrlBtn.setVisibility(View.GONE);

                    String productId = extractProductId(url);
                    // All three listeners get the same id and URL, so tapping the bubble, the card
                    // or the URL text leads to the same target.
                    holder.textLayout.setOnClickListener(new LeftTextProductClickListener(this, productId, url));
                    holder.productLayout.setOnClickListener(new LeftProductLayoutClickListener(this, productId, url));
                    holder.productUrl.setOnClickListener(new LeftProductUrlClickListener(this, productId, url));
                    // Fills the card from mgProductBody when it is complete. Otherwise it starts a
                    // network fetch.
                    bindProductInfo(holder, chatMessage.mgProductBody, chatMessage);
                }
                else {
                    //显示文本
                    holder.text.setVisibility(View.VISIBLE);
                    holder.smiley.setVisibility(View.GONE);
                    holder.productLayout.setVisibility(View.GONE);
                    CharSequence text = buildLinkText(url);
                    // The mask is set before setText because TextView applies autoLink when the
                    // text is assigned.
                    holder.text.setAutoLinkMask(Linkify.WEB_URLS);
                    holder.text.setText(text);

                    String productId = extractProductId(url);
                    holder.textLayout.setOnClickListener(new LeftJdLinkClickListener(this, productId, url));
                }
            }
            // 文本
            else {
                holder.text.setVisibility(View.VISIBLE);
                holder.smiley.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.GONE);

                CharSequence text = buildLinkText(chatMessage.body.content);
                try {
                    // Text with a web link keeps only URL linking and adds a bubble click handler.
                    // Other text is linkified for every pattern type, so phone numbers and emails
                    // become links too.
                    if (JdLinkUtils.hasLink(text.toString())) {
                        holder.text.setAutoLinkMask(Linkify.WEB_URLS);
                        holder.textLayout.setOnClickListener(new LeftUrlTextClickListener(this, text));
                    } else {
                        holder.text.setAutoLinkMask(Linkify.ALL);
                    }
                    holder.text.setText(text);
                } catch (Exception e) {
                    MobTrack.putTrack(TAG + ".handleLeftTextMsg.", "", 2, " 手机型号：" + DeviceInfo.getPhoneModel() + " SDK版本号：" + DeviceInfo.getSdkVersion() + " 系统型号：" + DeviceInfo.getSystemModel() + " 异常信息：" + e.toString(), "", 1);
                    e.printStackTrace();
                }
            }

            // These two listeners are set in both the product and the text branch. The smiley
            // branch attaches its own long-click listener instead.
            holder.text.setOnTouchListener(new LeftTextTouchListener(this));

            holder.text.setOnLongClickListener(new LeftTextLongClickListener(this, chatMessage, position));
        }

        Logger.d(TAG, "handleLeftTextMsg() <------");
    }

    /**
     * Sent text row. It mirrors the received binder, except that a product link hides the whole
     * bubble and shows only the card, and the send state is shown at the end.
     */
    private void handleRightTextMsg(int position, final ChatMessage chatMessage, RightTextViewHolder holder) {
        Logger.d(TAG, "handleRightTextMsg() ------>");

        if (TextUtils.isEmpty(chatMessage.body.content)) {
            return;
        }

        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindUserAvatar(holder.venderHead);

        //默认商品信息隐藏
        holder.productLayout.setVisibility(View.GONE);
        holder.smiley.setVisibility(View.GONE);
        holder.textLayout.setOnClickListener(null);
        if (chatMessage.body.content.contains("#E-j") || chatMessage.body.content.contains("#E-b")) {
            holder.textLayout.setVisibility(View.VISIBLE);
            ImageLoader.setViewBackground(holder.textLayout, null);

            holder.text.setVisibility(View.GONE);
            holder.smiley.setVisibility(View.VISIBLE);
            holder.productLayout.setVisibility(View.GONE);

            int iconId = SmileyManager.getInstance().getSmileyIconId(chatMessage.body.content);
            if (iconId != -1) {
                ImageLoader.loadResource(mChatActivity, iconId, holder.smiley);
            }

            holder.smiley.setOnLongClickListener(new RightSmileyLongClickListener(this, chatMessage, position));
        } else {
            String url = chatMessage.body.content.toLowerCase();
            if (JdLinkUtils.isJdLink(url)) {
                if (JdLinkUtils.isProductLink(url)) {
                    // The bubble itself is hidden here, unlike the received side, which keeps the
                    // bubble and hides only the text.
                    holder.textLayout.setVisibility(View.GONE);
                    holder.productLayout.setVisibility(View.VISIBLE);
                    holder.productLoadingLayout.setVisibility(View.GONE);
                    holder.productUrl.setText(url);
                    holder.sendUrlBtn.setVisibility(View.GONE);

                    String productId = extractProductId(url);
                    holder.productLayout.setOnClickListener(new RightProductLayoutClickListener(this, productId, url));
                    holder.productUrl.setOnClickListener(new RightProductUrlClickListener(this, productId, url));

                    bindProductInfo(holder, chatMessage.mgProductBody, chatMessage);
                } else {
                    holder.textLayout.setVisibility(View.VISIBLE);
                    ImageLoader.setViewBackgroundResource(holder.textLayout, R.drawable.jd_dongdong_sdk_chatto_bg);

                    holder.text.setVisibility(View.VISIBLE);
                    holder.smiley.setVisibility(View.GONE);
                    holder.productLayout.setVisibility(View.GONE);

                    CharSequence text = buildLinkText(url);
                    holder.text.setAutoLinkMask(Linkify.WEB_URLS);
                    holder.text.setText(text);

                    String productId = extractProductId(url);
                    holder.textLayout.setOnClickListener(new RightJdLinkClickListener(this, productId, url));
                }
            } else {
                holder.textLayout.setVisibility(View.VISIBLE);
                ImageLoader.setViewBackgroundResource(holder.textLayout, R.drawable.jd_dongdong_sdk_chatto_bg);

                holder.text.setVisibility(View.VISIBLE);
                holder.smiley.setVisibility(View.GONE);
                holder.productLayout.setVisibility(View.GONE);

                CharSequence text = buildLinkText(chatMessage.body.content);
                try {
                    if (JdLinkUtils.hasLink(text.toString())) {
                        holder.text.setAutoLinkMask(Linkify.WEB_URLS);
                        holder.textLayout.setOnClickListener(new RightUrlTextClickListener(this, text));
                    } else {
                        holder.text.setAutoLinkMask(Linkify.ALL);
                    }
                    holder.text.setText(text);
                } catch (Exception e) {
                    MobTrack.putTrack(TAG + ".handleRightTextMsg.", "", 2, " 手机型号：" + DeviceInfo.getPhoneModel() + " SDK版本号：" + DeviceInfo.getSdkVersion() + " 系统型号：" + DeviceInfo.getSystemModel() + " 异常信息：" + e.toString(), "", 1);
                    e.printStackTrace();
                }
            }

            holder.text.setOnTouchListener(new RightTextTouchListener(this));

            holder.text.setOnLongClickListener(new RightTextLongClickListener(this, chatMessage, position));
        }

        // Runs for every layout choice above, including smiley-only messages.
        handleSendState(chatMessage, holder, position, holder.sendState, holder.sendingProgress);
        Logger.d(TAG, "handleRightTextMsg() <------");
    }

    /**
     * Received file row. The icon comes from the file name's type code, and the size line appears
     * only for a positive size. A tap goes to FileClickListener with the download URL.
     */
    private void handleLeftFileMsg(int position, ChatMessage chatMessage, LeftFileViewHolder holder) {
        Logger.d(TAG, "handleLeftFileMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        final String url = chatMessage.body.url;

        int fileType = FileUtils2.getFileType(chatMessage.body.name);
        ImageView imageView = holder.fileIcon;
        int img = R.drawable.jd_dongdong_sdk_file_undefine;
        // Any code without its own case, including 0 and values above 9, shows the undefined-file
        // icon.
        switch (fileType) {
            case 0:
                img = R.drawable.jd_dongdong_sdk_file_undefine;
                break;
            // Type 1 has no icon of its own and keeps the undefined-file default.
            case 1:
                break;
            case 2:
                img = R.drawable.jd_dongdong_sdk_file_excel;
                break;
            case 3:
                img = R.drawable.jd_dongdong_sdk_file_exe;
                break;
            case 4:
                img = R.drawable.jd_dongdong_sdk_file_image;
                break;
            case 5:
                img = R.drawable.jd_dongdong_sdk_file_music;
                break;
            case 6:
                img = R.drawable.jd_dongdong_sdk_file_ppt;
                break;
            case 7:
                img = R.drawable.jd_dongdong_sdk_file_txt;
                break;
            case 8:
                img = R.drawable.jd_dongdong_sdk_file_word;
                break;
            case 9:
                img = R.drawable.jd_dongdong_sdk_file_zip;
                break;
            default:
                img = R.drawable.jd_dongdong_sdk_file_undefine;
                break;
        }
        imageView.setImageResource(img);

        holder.fileName.setText(chatMessage.body.name);

        // A size of zero or less hides the line rather than showing "0".
        if (chatMessage.body.size > 0) {
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.fileSize.setText(FileUtils2.formatFileSize(chatMessage.body.size));
        } else {
            holder.fileSize.setVisibility(View.GONE);
        }

        holder.fileLayout.setOnClickListener(new FileClickListener(this, url));

        Logger.d(TAG, "handleLeftFileMsg() <------");
    }

    /**
     * Received image row. An empty URL returns before any view is touched. The image is given a
     * fixed quarter-screen-width by eighth-screen-height box with a mask drawable until the real
     * picture loads.
     */
    private void handleLeftImageMsg(int position, ChatMessage chatMessage, LeftImageViewHolder holder) {

        Logger.d(TAG, "handleLeftImageMsg() ------>");
        if (TextUtils.isEmpty(chatMessage.body.url)) {
            return;
        }

        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        holder.image.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = ImageLoader.SCREEN_QUARTER_WIDTH;
        lp.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
        holder.image.setLayoutParams(lp);
        holder.image.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_left_img_mask_normal);

        String imgUrl = chatMessage.body.url;
        // Only URLs that contain this literal and are not gifs are rewritten by splitUrl with 200
        // × 200. Gifs keep their URL and use the gif loader below.
        if (chatMessage.body.url.contains("360buyimg")) {
            if (!chatMessage.body.url.endsWith(".gif")) {
                imgUrl = TBitmapUploader.splitUrl(chatMessage.body.url, 200, 200, null);
            }
        }

        if (imgUrl.endsWith(".gif")) {
            ImageLoader.loadImageWithListener(holder.image, imgUrl, new LeftGifLoadListener(this));
        } else {
            // When the message already carries a drawable it is set as the background with no
            // load. Otherwise a target is loaded that has the holder and message.
            if (chatMessage.drawable == null) {
                ImageThumbTarget target = new ImageThumbTarget(this, holder, chatMessage);
                String tempStr = mChatActivity.getString(R.string.smartisan);
                // When Build.BRAND equals the R.string.smartisan value, the load asks for the
                // fixed box size explicitly. Other brands let the loader choose.
                if (Build.BRAND.equals(tempStr)) {
                    ImageLoader.loadIntoTargetSized(mChatActivity, imgUrl, target, ImageLoader.SCREEN_QUARTER_WIDTH, ImageLoader.SCREEN_EIGHTH_HEIGHT);
                } else {
                    ImageLoader.loadIntoTarget(mChatActivity, imgUrl, target);
                }
            } else {
                ImageLoader.setViewBackground(holder.image, chatMessage.drawable);
            }
        }

        // The click uses the unmodified body.url, not the resized one, and is turned off when the
        // download status is ERROR.
        bindImageClick(holder.image, chatMessage.body.url, chatMessage.messageDownloadStatus.value());

        holder.image.setOnLongClickListener(new LeftImageLongClickListener(this, chatMessage, position));

        Logger.d(TAG, "handleLeftImageMsg() <------");
    }

    /**
     * Sent image row. The source is chosen as file_path first, then thumbnailPath, then body.url,
     * so a picture still on the device loads from disk. When all three are empty, nothing after
     * the mask is set: no click, no long click and no send state.
     */
    private void handleRightImageMsg(int position, ChatMessage chatMessage, RightImageViewHolder holder) {

        Logger.d(TAG, "------ handleRightImageMsg(), position: " + position + " ------");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindUserAvatar(holder.venderHead);

        // Shown early for messages still sending. handleSendState later sets it again for any
        // status.
        if (chatMessage.messageSendStatus == EnumMessageSendStatus.MSG_SENDING) {
            holder.loadingBar.setVisibility(View.VISIBLE);
        }

        holder.image.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = ImageLoader.SCREEN_QUARTER_WIDTH;
        lp.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
        holder.image.setLayoutParams(lp);
        holder.image.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_right_img_mask_normal);

        String imageUrl = null;
        if (!TextUtils.isEmpty(chatMessage.file_path)) {
            imageUrl = chatMessage.file_path;
        } else if (!TextUtils.isEmpty(chatMessage.thumbnailPath)) {
            imageUrl = chatMessage.thumbnailPath;
        } else if (!TextUtils.isEmpty(chatMessage.body.url)) {
            imageUrl = chatMessage.body.url;
        }

        if (!TextUtils.isEmpty(imageUrl)) {
            if (imageUrl.endsWith(".gif")) {
                ImageLoader.loadImageWithListener(holder.image, imageUrl, new RightGifLoadListener(this));
            } else {
                if (chatMessage.drawable == null) {
                    VideoThumbTarget target = new VideoThumbTarget(this, holder, chatMessage);
                    String tempStr = mChatActivity.getString(R.string.smartisan);
                    if (Build.BRAND.equals(tempStr)) {
                        ImageLoader.loadIntoTargetSized(mChatActivity, imageUrl, target, ImageLoader.SCREEN_QUARTER_WIDTH, ImageLoader.SCREEN_EIGHTH_HEIGHT);
                    } else {
                        ImageLoader.loadIntoTarget(mChatActivity, imageUrl, target);
                    }
                } else {
                    ImageLoader.setViewBackground(holder.image, chatMessage.drawable);
                }
            }

            // The preview opens whichever source was chosen above, so it may be a local path
            // rather than a remote URL.
            bindImageClick(holder.image, imageUrl, chatMessage.messageDownloadStatus.value());

            holder.image.setOnLongClickListener(new RightImageLongClickListener(this, chatMessage, position));

            // Called only when a source exists, so a message with no path or URL starts no upload.
            handleSendState(chatMessage, holder, position, holder.sendState, holder.sendingProgress);

            Logger.d(TAG, "handleRightImageMsg() <------");
        }
    }

    /**
     * Received voice bubble. The bubble width grows with duration, and the animation follows the
     * message's isAudioPlaying flag.
     */
    private void handleLeftVoiceMsg(final int position, final ChatMessage chatMessage, LeftVoiceViewHolder holder) {
        Logger.d(TAG, "handleLeftVoiceMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        // Removes any foreground overlay a recycled row might still have.
        holder.imageOverlay.setForeground(null);
        holder.playTime.setVisibility(View.VISIBLE);
        holder.playTime.setText(chatMessage.body.duration + "\"");

        holder.imageWrapper.setVisibility(View.VISIBLE);

        // The minimum height of 50 is in pixels, not dp.
        holder.image.setMinimumHeight(50);

        int img = R.drawable.jd_dongdong_sdk_audio_play_left_3;
        holder.image.setScaleType(ImageView.ScaleType.FIT_START);
        holder.image.setAdjustViewBounds(false);
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        // Width is min + duration/10 of the range, capped at max. With min 80 px and max 300 px, 5
        // s gives 80 + 0.5 × 220 = 190 px, and 10 s or more gives 300 px. Zero duration gives the
        // minimum.
        lp.width = (int) Math.min(mMaxWidth, mMinWidth + chatMessage.body.duration * 1.0f / 10 * (mMaxWidth - mMinWidth));
        holder.image.setLayoutParams(lp);
        holder.image.setImageResource(img);
        holder.image.setVisibility(View.VISIBLE);
        holder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);

        // Playback state is read from the message rather than the holder, so a recycled row shows
        // the right animation after scrolling.
        if (chatMessage.isAudioPlaying) {
            startVoiceAnim(holder.image, true);
        } else {
            stopVoiceAnim(holder.image, true);
        }

        // The listener gets the idle frame resource, so the frame can be restored when playback
        // stops.
        holder.image.setOnClickListener(new LeftVoiceClickListener(this, chatMessage, img));

        holder.image.setOnLongClickListener(new LeftVoiceLongClickListener(this, chatMessage, position));

        Logger.d(TAG, "handleLeftVoiceMsg() <------");
    }

    /**
     * Sent voice bubble. It mirrors the received one with end alignment and the outgoing
     * background, passes body.url to the click listener, and ends with the send state.
     */
    private void handleRightVoiceMsg(int position, final ChatMessage chatMessage, RightVoiceViewHolder holder) {
        Logger.d(TAG, "handleRightVoiceMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindUserAvatar(holder.venderHead);

        final String url = chatMessage.body.url;

        holder.imageOverlay.setForeground(null);
        holder.playTime.setVisibility(View.VISIBLE);
        holder.playTime.setText(chatMessage.body.duration + "\"");

        holder.imageWrapper.setVisibility(View.VISIBLE);

        holder.image.setMinimumHeight(50);

        final int img = R.drawable.jd_dongdong_sdk_audio_play_right_3;
        holder.image.setScaleType(ImageView.ScaleType.FIT_END);
        holder.image.setAdjustViewBounds(false);
        ViewGroup.LayoutParams lp = holder.image.getLayoutParams();
        lp.width = (int) Math.min(mMaxWidth, mMinWidth + chatMessage.body.duration * 1.0f / 10 * (mMaxWidth - mMinWidth));
        holder.image.setLayoutParams(lp);
        holder.image.setImageResource(img);
        holder.image.setVisibility(View.VISIBLE);
        holder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);

        if (chatMessage.isAudioPlaying) {
            startVoiceAnim(holder.image, false);
        } else {
            stopVoiceAnim(holder.image, false);
        }

        holder.image.setOnClickListener(new RightVoiceClickListener(this, url, img, chatMessage));

        holder.image.setOnLongClickListener(new RightVoiceLongClickListener(this, chatMessage, position));

        handleSendState(chatMessage, holder, position, holder.sendState, holder.sendingProgress);

        Logger.d(TAG, "handleRightVoiceMsg() <------");
    }

    /**
     * Splits the content around the tip string. Text before its first occurrence goes in jimiPre,
     * the tip goes in jimiText, and the rest with every copy of the tip removed goes in jimiEnd.
     * For example, "A" + tip + "B" gives "A" and "B". The content must contain the tip, or the
     * substring call receives -1 and throws.
     */
    private void handleJimiMsg(final int position, final ChatMessage chatMessage, JimiViewHolder holder) {
        Logger.d(TAG, "handleJimiMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        holder.jimiLayout.setVisibility(View.VISIBLE);

        holder.jimiText.setText(mChatActivity.getString(R.string.jimi_message_tips));

        if (TextUtils.isEmpty(chatMessage.body.content)) {
            // An empty content is replaced by the default text, and the new text is written back
            // into the message itself.
            chatMessage.body.content = mChatActivity.getString(R.string.default_jimi_tips);
        }

        holder.jimiPre.setText(chatMessage.body.content.substring(0, chatMessage.body.content.indexOf(mChatActivity.getString(R.string.jimi_message_tips))));
        holder.jimiEnd.setText(chatMessage.body.content.substring(chatMessage.body.content.indexOf(mChatActivity.getString(R.string.jimi_message_tips)), chatMessage.body.content.length())
                .replace(mChatActivity.getString(R.string.jimi_message_tips), ""));

        holder.jimiLayout.setOnClickListener(new JimiClickListener(this));

        Logger.d(TAG, "handleJimiMsg() <------");
    }

    private void handleEvaMsg(int position, final ChatMessage chatMessage, EvaViewHolder holder) {
        Logger.d(TAG, "handleEvaMsg() ------>");
        if (shouldShowTime(chatMessage, position)) {
            holder.msgTime.setVisibility(View.VISIBLE);
            holder.msgTime.setText(DateUtils.formatChatTime(chatMessage.datetime));
        } else {
            holder.msgTime.setVisibility(View.GONE);
        }

        bindVenderAvatar(chatMessage, holder.venderHead);

        // The sixth star appears only when the activity's vender type is 3, and stars one to five
        // are left as the layout has them.
        if (3 == mChatActivity.mVenderType) {
            holder.star6.setVisibility(View.VISIBLE);
        } else {
            holder.star6.setVisibility(View.GONE);
        }

        if (TextUtils.isEmpty(chatMessage.body.url)) {
            // body.url carries the invitation text here. An empty value gets the default text,
            // which is written back into the message.
            chatMessage.body.url = mChatActivity.getString(R.string.default_invite_evaluate_tips);
        }

        // Every copy of the eva_pre string is removed and the rest is trimmed before smileys are
        // added.
        String str = chatMessage.body.url.replace(mChatActivity.getResources().getString(R.string.eva_pre), "").trim();

        final CharSequence text = buildLinkText(str);

        holder.evaTips.setText(text);

        // "eva" rows show stars and a click handler. "evaed" rows hide the stars and clear the
        // handler, so a recycled row cannot be rated again, while the long-click menu is kept in
        // both.
        if ("eva".equals(chatMessage.body.type)) {
            holder.starLayout.setVisibility(View.VISIBLE);

            holder.evaLayout.setOnClickListener(new EvaClickListener(this, chatMessage));
        } else {
            holder.starLayout.setVisibility(View.GONE);

            holder.evaLayout.setOnClickListener(null);
        }

        holder.evaLayout.setOnLongClickListener(new EvaLongClickListener(this, chatMessage, position));
        Logger.d(TAG, "handleEvaMsg() <------");
    }

    /**
     * Shows sent, sending or failed state for a sent row. Image and voice messages also start
     * their upload when first seen sending, and failed rows get a resend click. The image branch
     * casts holder to RightImageViewHolder, so it must only be called with that holder for image
     * messages.
     */
    private void handleSendState(ChatMessage chatMessage, RecyclerView.ViewHolder holder, int position, ImageView sendStateView, ProgressBar progressBar) {
        Logger.d(TAG, "handleSendMsgState() ------>");
        Logger.d(TAG, "------ handleSendMsgState(), position: " + position + " ------");
        Logger.d(TAG, "------ handleSendMsgState()， ChatMessage: " + chatMessage + " ------");
        if ("image".equals(chatMessage.body.type)) {
            RightImageViewHolder imageHolder = (RightImageViewHolder) holder;
            if (EnumMessageSendStatus.MSG_SUCCESS == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_SUCCESS:" + chatMessage.messageSendStatus);
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (imageHolder.loadingBar != null) {
                    imageHolder.loadingBar.setVisibility(View.GONE);
                }
            } else if (EnumMessageSendStatus.MSG_SENDING == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_SENDING:" + chatMessage.messageSendStatus);
                // A database task is queued on every bind of a sending image row, before the check
                // that skips an upload already under way.
                DBTaskExecutor.getInstance().execute(new ImageMsgDbTask(this, chatMessage));
                if (imageHolder.loadingBar != null) {
                    imageHolder.loadingBar.setVisibility(View.VISIBLE);
                }
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // upload already started for this message
                if (chatMessage.bitmapUploader != null) {
                    return;
                }
                // Reached only for a message that has no uploader yet, so scrolling does not start
                // a second upload.
                uploadImage(chatMessage);
            } else if (EnumMessageSendStatus.MSG_FAILED == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_FAILED:" + chatMessage.messageSendStatus);
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (imageHolder.loadingBar != null) {
                    imageHolder.loadingBar.setVisibility(View.GONE);
                }
                // The resend listener gets the current position and the message, and it replaces
                // any listener from an earlier bind.
                sendStateView.setOnClickListener(new ImageResendClickListener(this, position, chatMessage));
            }
        } else if ("voice".equals(chatMessage.body.type)) {
            if (EnumMessageSendStatus.MSG_SUCCESS == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_SUCCESS:" + chatMessage.messageSendStatus);
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            } else if (EnumMessageSendStatus.MSG_SENDING == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_SENDING:" + chatMessage.messageSendStatus);
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                // The uploader and its progress listener are kept on the message, and an existing
                // uploader means the upload already started, so later binds skip it.
                if (chatMessage.voiceUploader != null) {
                    return;
                }
                if (chatMessage.voiceUploader == null) {
                    chatMessage.voiceUploader = new TFileUploader();
                }
                if (chatMessage.voiceUploader.mProgressListener == null) {
                    chatMessage.voiceUploader.mProgressListener = new VoiceUploadProgressListener(this, chatMessage);
                }
                // The upload source is body.url, which holds the voice file location for sent
                // voice. The listener stored on the uploader receives progress for this message.
                chatMessage.voiceUploader.uploadFile(chatMessage.body.url, chatMessage.voiceUploader.mProgressListener);
                try {
                    // If executing fails, the error is only logged. voiceUploader stays set, so
                    // later binds skip the upload.
                    HttpTaskExecutor.getInstance().execute(chatMessage.voiceUploader);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.eWithThrowable(TAG, "------ Exception: ", e);
                }
            } else if (EnumMessageSendStatus.MSG_FAILED == chatMessage.messageSendStatus) {
                Logger.d(TAG, "------- MSG_FAILED:" + chatMessage.messageSendStatus);
                if (sendStateView != null) {
                    sendStateView.setVisibility(View.VISIBLE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                sendStateView.setOnClickListener(new VoiceResendClickListener(this, position, chatMessage));
            }
        } else if (EnumMessageSendStatus.MSG_SUCCESS == chatMessage.messageSendStatus) {
            Logger.d(TAG, "------- MSG_SUCCESS:" + chatMessage.messageSendStatus);
            if (sendStateView != null) {
                sendStateView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        } else if (EnumMessageSendStatus.MSG_SENDING == chatMessage.messageSendStatus) {
            Logger.d(TAG, "------- MSG_SENDING:" + chatMessage.messageSendStatus);
            if (sendStateView != null) {
                sendStateView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        } else if (EnumMessageSendStatus.MSG_FAILED == chatMessage.messageSendStatus) {
            Logger.d(TAG, "------- MSG_FAILED:" + chatMessage.messageSendStatus);
            if (sendStateView != null) {
                sendStateView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
            // The listener gets the current position, so it matches the row as bound now.
            sendStateView.setOnClickListener(new MsgResendClickListener(this, position, chatMessage));
        }
        Logger.d(TAG, "handleSendMsgState() <------");
    }

    /**
     * The left card needs name, price2 and imgurl all non-empty, while the right card only needs a
     * non-null body. For example, a body with an empty price2 starts a fetch on the left side but
     * shows the no-price text on the right.
     */
    private void bindProductInfo(RecyclerView.ViewHolder holder, IepGetProduct.Body body, ChatMessage chatMessage) {
        if (holder instanceof LeftTextViewHolder) {
            LeftTextViewHolder viewHolder = (LeftTextViewHolder) holder;

            if (body != null && !TextUtils.isEmpty(body.name) && !TextUtils.isEmpty(body.price2) && !TextUtils.isEmpty(body.imgurl)) {
                viewHolder.productName.setText(body.name);
                try {
                    if (!TextUtils.isEmpty(body.price2)) {
                        viewHolder.productPrice.setText(body.price2);
                    } else {
                        viewHolder.productPrice.setText(mChatActivity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    viewHolder.productPrice.setText(mChatActivity.getString(R.string.jd_browse_product_no_price));
                }
                if (!TextUtils.isEmpty(body.imgurl)) {
                    ImageLoader.loadWithPlaceholder(mChatActivity, body.imgurl, viewHolder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            } else {
                fetchProductInfo(chatMessage, viewHolder);
            }
        } else if (holder instanceof RightTextViewHolder) {
            RightTextViewHolder viewHolder = (RightTextViewHolder) holder;
            if (body != null) {
                viewHolder.productName.setText(body.name);
                try {
                    if (!TextUtils.isEmpty(body.price2)) {
                        viewHolder.productPrice.setText(body.price2);
                    } else {
                        viewHolder.productPrice.setText(mChatActivity.getString(R.string.jd_browse_product_no_price));
                    }
                } catch (Exception e) {
                    Logger.d(TAG, e.toString());
                    viewHolder.productPrice.setText(mChatActivity.getString(R.string.jd_browse_product_no_price));
                }
                if (!TextUtils.isEmpty(body.imgurl)) {
                    ImageLoader.loadWithPlaceholder(mChatActivity, body.imgurl, viewHolder.productImage, R.drawable.jd_dongdong_sdk_default_download_icon);
                }
            } else {
                fetchProductInfo(chatMessage, viewHolder);
            }
        }
    }

    /**
     * The product id is parsed from body.content. Content with no "digits.html" id gives null, and
     * Long.parseLong then throws, which the catch only prints, so no request is sent. The listener
     * holds the message and the holder bound now.
     */
    private void fetchProductInfo(final ChatMessage chatMessage, final RecyclerView.ViewHolder viewHolder) {
        if (!TextUtils.isEmpty(chatMessage.body.content)) {
            TBoGetProductInfo getProductInfo = new TBoGetProductInfo(IepGetProduct.class);
            getProductInfo.setOnEventListener(new ProductInfoListener(this, chatMessage, viewHolder));

            try {
                // The request carries a fixed app id plus the session's aid as token and its pin.
                getProductInfo.mAppId = "im.customer";
                getProductInfo.mToken = UserSession.getInstance().aid;
                getProductInfo.mPin = UserSession.getInstance().pin;
                long pid = Long.parseLong(extractProductId(chatMessage.body.content));
                getProductInfo.mPid = pid;

                HttpTaskExecutor.getInstance().execute(getProductInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a consult ask for groupId from the most recent message this user sent to the current
     * vender. Text is resent as content, and other types send their url, title, image and desc.
     * With no stored message, or one without a body, a default join text containing the pin is
     * sent instead.
     */
    public final void sendConsultAsk(String groupId) {
        TcpUpAsk tcpUpAsk = null;

        Object objectChatMessage = ChatMessageDao.getInst().getRecentSendChatMsg(UserSession.getInstance().pin, mChatActivity.mVenderId);

        //最近发送的一条消息
        if (objectChatMessage != null && objectChatMessage instanceof ChatMessage) {
            ChatMessage chatMessage = (ChatMessage) objectChatMessage;
            if (chatMessage.body != null) {
                if ("text".equals(chatMessage.body.type)) {
                    tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, chatMessage.body.type, chatMessage.body.content, null, null, groupId, mChatActivity.mVenderId, mChatActivity.mPid, mChatActivity.mOrderId, mChatActivity.mEntry, mChatActivity.mWaiterAppId, null, null, null);
                } else {
                    tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, chatMessage.body.type, null, chatMessage.body.url, null, groupId, mChatActivity.mVenderId, mChatActivity.mPid, mChatActivity.mOrderId, mChatActivity.mEntry, mChatActivity.mWaiterAppId, chatMessage.body.title, chatMessage.body.image, chatMessage.body.desc);
                }
            } else {
                tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, "text", "顾客" + UserSession.getInstance().pin + "加入咨询", null, null, groupId, mChatActivity.mVenderId, mChatActivity.mPid, mChatActivity.mOrderId, mChatActivity.mEntry, mChatActivity.mWaiterAppId, null, null, null);
            }
        } else {
            tcpUpAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(0, "text", "顾客" + UserSession.getInstance().pin + "加入咨询", null, null, groupId, mChatActivity.mVenderId, mChatActivity.mPid, mChatActivity.mOrderId, mChatActivity.mEntry, mChatActivity.mWaiterAppId, null, null, null);
        }
        ServiceManager.getInstance();
        // Goes out through the static ServiceManager.sendMessage4 with no check on whether it was
        // delivered.
        ServiceManager.sendMessage4(tcpUpAsk);
    }

    /**
     * The intent only carries the conversation extras for the fragment, which gets the message,
     * the position, the adapter and the RecyclerView. Any failure while building or showing it is
     * logged and the menu does not appear.
     */
    public final void showLongClickMenu(ChatMessage chatMessage, int position) {
        try {
            Intent intent = new Intent();
            intent.putExtra("venderId", mChatActivity.mVenderId);
            intent.putExtra("groupId", mChatActivity.mGroupId);
            intent.putExtra("pid", mChatActivity.mPid);
            intent.putExtra("orderId", mChatActivity.mOrderId);
            intent.putExtra("entry", mChatActivity.mEntry);

            (new FragmentChatMsgLongClick(intent, chatMessage, position, mChatActivity, mSelf, mRecyclerView)).show(mChatActivity.getSupportFragmentManager(), "msg_long_click");
        } catch (Exception e) {
            Logger.e(TAG, "长按弹出框失败");
            e.printStackTrace();
        }
    }

    /**
     * Reuses the uploader stored on the message and attaches the progress listener only once, then
     * uploads file_path on the image executor. Errors from the executor are logged, and the
     * uploader stays on the message.
     */
    public final void uploadImage(ChatMessage chatMessage) {
        if (chatMessage.bitmapUploader == null) {
            chatMessage.bitmapUploader = new TBitmapUploader();
        }
        if (chatMessage.bitmapUploader.mProgressListener == null) {
            chatMessage.bitmapUploader.mProgressListener = new ImageUploadProgressListener(this, chatMessage);
        }
        chatMessage.bitmapUploader.uploadFile(chatMessage.file_path);

        try {
            ImageTaskExecutor.getInstance().execute(chatMessage.bitmapUploader);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.eWithThrowable(TAG, "------ Exception: ", e);
        }
    }

    /**
     * 根据msgId 来改变消息状态
     */

    public final void updateMsgState(String msgId, int sendStatus) {
        // Scans the list in order and updates only the first message whose id equals msgId, and
        // only that match triggers the full refresh.
        Logger.d(TAG, "setMsgState() ---->, msg_Id: " + msgId + ", sendStatus:" + sendStatus);

        for (Object obj : mMessages) {
            if (obj instanceof ChatMessage) {
                ChatMessage chatMessage = (ChatMessage) obj;
                // Calls equals on msgId, so a null msgId throws once the first ChatMessage is
                // reached.
                if (msgId.equals(chatMessage.id)) {
                    chatMessage.messageSendStatus = EnumMessageSendStatus.valueOf(sendStatus);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Writes the status straight to the given object, whether or not it is in the list, and then
     * redraws every row.
     */
    public final void updateMsgReadStatus(ChatMessage chatMessage, int sendStatus) {
        Logger.d(TAG, "setMsgReadSendStatus() ---->, chatMessage: " + chatMessage + ", sendStatus:" + sendStatus);
        chatMessage.messageSendStatus = EnumMessageSendStatus.valueOf(sendStatus);
        notifyDataSetChanged();
    }

    /**
     * A preview click is attached only for a non-empty URL whose download status is not ERROR.
     * Otherwise the listener is removed, so a recycled view does not open an old image.
     */
    private void bindImageClick(ImageView imageView, String imageUrl, int downloadStatus) {
        if (imageView != null && !TextUtils.isEmpty(imageUrl) && downloadStatus != EnumMessageDownloadStatus.ERROR.value()) {
            imageView.setOnClickListener(new ImageClickListener(this, imageUrl));
        } else if (imageView != null) {
            imageView.setOnClickListener(null);
        }
    }

    //开始播放动画
    static void startVoiceAnim(final android.widget.ImageView img, boolean leftside) {
        // The drawable resource is expected to be an AnimationDrawable, because it is cast and
        // started right after being set.
        int voice_playing_icon_ids = leftside ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim : R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim;
        img.setImageResource(voice_playing_icon_ids);
        AnimationDrawable ad = (AnimationDrawable) img.getDrawable();
        ad.start();
    }

    //停止播放动画
    static void stopVoiceAnim(final android.widget.ImageView img, boolean leftside) {
        // Does nothing unless the view currently shows an animation, so calling it on a row that
        // is already idle is harmless.
        if (img.getDrawable() instanceof AnimationDrawable) {
            int img2 = leftside ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
            AnimationDrawable animationDrawable = (AnimationDrawable) img.getDrawable();
            animationDrawable.stop();
            img.clearAnimation();
            img.setImageResource(img2);
        }
    }

    private static CharSequence buildLinkText(String text) {
        // Null input returns null, and any other text comes back with smiley codes replaced by
        // image spans.
        return text != null ? SmileyManager.getInstance().addSmileySpans(text) : null;
    }

    public final void clearMessages() {
        if (mMessages != null) {
            // Empties the shared list in place, so the caller's reference becomes empty too.
            mMessages.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * The ImageInfo is passed as a Parcelable under "imageInfo", and the activity is started from
     * the given context with no extra intent flags.
     */
    public static void startImagePreview(Context context, ActivityImagePreview.ImageInfo imageInfo) {
        Intent intent = new Intent(context, ActivityImagePreview.class);

        Bundle bundle = new Bundle();
        bundle.putParcelable("imageInfo", imageInfo);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * Opens the product page for the numeric id. If no activity can handle that, it falls back to
     * a VIEW intent for url. Any other error, such as an id that does not parse as a long, is only
     * logged.
     */
    void openProductDetail(String productId, String url) {
        try {
            DeeplinkProductDetailHelper.startProductDetail(mChatActivity.getApplicationContext(), Long.parseLong(productId), null,
                    null, null, new SourceEntity("im_dongodng", ""));
        } catch (ActivityNotFoundException e) {
            Logger.eWithThrowable(TAG, "------ Exception:", e);
            // fall back to opening the link itself
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            intent.setData(Uri.parse(url));
            mChatActivity.startActivity(intent);
        } catch (Exception e) {
            Logger.eWithThrowable(TAG, "------ Exception:", e);
        }
    }

    // 预先定义的一些常量。
    public static final String ParameterProductId = "([0-9]+)\\.html";
    /**
     * start view holder
     */
    private final class CommonViewHolder extends RecyclerView.ViewHolder {
        //系统消息
        private LinearLayout systemMsgLayout;
        /**
         * Views for all five sections of a common row. handleCommonMsg makes exactly one section
         * visible per bind.
         */
        private TextView systemMsgTime, systemMsgText;

        //订单
        private RelativeLayout orderLayout;
        private ImageView orderImage;
        private TextView orderId, orderPrice, orderTime, orderSendUrlBtn;

        //识别信息
        private RelativeLayout identifyLayout;
        private ImageView identifyTipIcon, identifyImage;
        private TextView identifyTitle;

        //技能
        private RelativeLayout skillLayout;
        private SkillListView skillList;

        //商品
        private RelativeLayout productLayout;

        /**
         * msgTime is shared by all sections, but only the product branch ever shows it.
         */
        private TextView msgTime;
        private RelativeLayout productLoadingLayout;
        private TextView productUrl;
        private ImageView productImage;
        private TextView productName, sendUrlBtn, productPrice;

        public CommonViewHolder(View itemView) {
            super(itemView);

            //系统消息
            systemMsgLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_ll);
            systemMsgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_time);
            systemMsgText = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_system_msg_tv);

            // 订单
            orderLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_ll_order_item);
            orderImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_order_iv);
            orderId = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_id);
            orderPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_price);
            orderTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_time);
            orderSendUrlBtn = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_order_send_url_btn);

            //识别信息
            identifyLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_identify_rel);
            identifyTipIcon = (ImageView) itemView.findViewById(R.id.dd_sdk_identify_tip_icon);
            identifyTitle = (TextView) itemView.findViewById(R.id.identifyl_title);
            identifyImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_identify_image);

            //技能
            skillLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_skill_rel);

            skillList = (SkillListView) itemView.findViewById(R.id.jd_dongdong_sdk_skill_list);

            //商品
            productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);

            productUrl = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);

            productImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);

            productName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);

            // Looked up last, and only the product branch gives it a click listener.
            sendUrlBtn = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);

        }
    }

    private final class LeftLinkViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a received link card, including the vender avatar that bindVenderAvatar fills.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private RelativeLayout linkLayout;
        private ImageView linkImage;
        private TextView linkTitle, linkDesc;

        public LeftLinkViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            // bindVenderAvatar may leave this view unchanged, so it can still show the avatar from
            // a recycled row.
            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_left_link_rl);

            linkImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }
    }

    private final class RightLinkViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a sent link card. sendState and sendingProgress are what handleSendState
         * toggles.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private ImageButton sendState;
        private ProgressBar sendingProgress;

        private RelativeLayout linkLayout;
        private ImageView linkImage;
        private TextView linkTitle, linkDesc;

        public RightLinkViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            // Despite its name, this field points at the user head view, and bindUserAvatar fills
            // it.
            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);

            sendState = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);

            sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);

            linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_link_rl);

            linkImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
            linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
            linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
        }
    }

    final class LeftTextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a received text row: the bubble, the smiley, the prompt line and an embedded
         * product card.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private LinearLayout textLayout;
        private AutoLinkTextView text;
        private ImageView smiley;

        private TextView identifyText;

        private RelativeLayout productLayout;
        private RelativeLayout productLoadingLayout;
        private TextView productUrl;
        /**
         * These three are not private, so code outside this holder, such as bindProductInfo, can
         * fill the product card.
         */
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        private TextView sendUrlBtn;

        public LeftTextViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            textLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_text_left_lin);

            text = (AutoLinkTextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smiley = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);

            identifyText = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_identify_text);

            productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);

            productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);

            productUrl = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);

            productImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);

            productName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);

            sendUrlBtn = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);

        }
    }

    final class RightTextViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a sent text row, with send-state views and the same product card fields as the
         * received holder.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private ImageButton sendState;
        private ProgressBar sendingProgress;
        private LinearLayout textLayout;
        private AutoLinkTextView text;
        private ImageView smiley;

        private RelativeLayout productLayout;
        private RelativeLayout productLoadingLayout;
        private TextView productUrl;
        ImageView productImage;
        TextView productName;
        TextView productPrice;
        private TextView sendUrlBtn;

        public RightTextViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);

            sendState = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);

            sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);

            textLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_text_right_lin);

            text = (AutoLinkTextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
            smiley = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);

            productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);

            // Looks up the same view id as msgTime above, so it finds the same view again.
            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);

            productUrl = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);

            productImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);

            productName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
            productPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);

            sendUrlBtn = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);

        }
    }

    private final class LeftFileViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a received file row: the icon, name, size and the clickable container.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private LinearLayout fileLayout;
        private ImageView fileIcon;
        private TextView fileName, fileSize;

        public LeftFileViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            fileLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_file_lin);

            fileIcon = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_file_image);
            fileName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_name);
            fileSize = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_size);
        }
    }

    final class LeftImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a received image row. image is not private, so other classes in this package
         * can reach it.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private View imageWrapper;
        ImageView image;

        public LeftImageViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);

            image = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
        }
    }

    final class RightImageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a sent image row. loadingBar is the overlay that handleSendState shows while
         * the image is still sending.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private ImageButton sendState;
        private ProgressBar sendingProgress;
        private View imageWrapper;
        ImageView image;
        ProgressBar loadingBar;

        public RightImageViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);

            sendState = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);

            sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);

            imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);

            image = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);

            loadingBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_right_img_msg_loading_pb);
        }
    }

    private final class LeftVoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a received voice bubble. imageOverlay's foreground is cleared on each bind.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private View imageWrapper;
        private FrameLayout imageOverlay;
        private ImageView image;
        private TextView playTime;

        public LeftVoiceViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);

            imageOverlay = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);

            image = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);

            playTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
        }
    }

    private final class RightVoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for a sent voice bubble, plus the send-state views handleSendState drives.
         */
        private TextView msgTime;
        private ImageView venderHead;
        private ImageButton sendState;
        private ProgressBar sendingProgress;
        private View imageWrapper;
        private FrameLayout imageOverlay;
        private ImageView image;
        private TextView playTime;

        public RightVoiceViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);

            sendState = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);

            sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);

            imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);

            imageOverlay = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);

            image = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);

            playTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
        }
    }

    private final class JimiViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views for the jimi row, which shows the text before the tip, the tip itself and the text
         * after it.
         */
        private TextView msgTime;
        private LinearLayout jimiLayout;

        private TextView jimiText;

        private TextView jimiPre, jimiEnd;


        public JimiViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            jimiLayout = (LinearLayout) itemView.findViewById(R.id.go_to_jimi_lin);

            jimiText = (TextView) itemView.findViewById(R.id.go_to_jimi);

            jimiPre = (TextView) itemView.findViewById(R.id.go_to_jimi_pre);
            jimiEnd = (TextView) itemView.findViewById(R.id.go_to_jimi_end);
        }
    }

    private final class EvaViewHolder extends RecyclerView.ViewHolder {

        /**
         * Views shared by both eva and evaed rows. Only starLayout's visibility and star6 are
         * changed at bind time.
         */
        private TextView msgTime;

        private ImageView venderHead;

        // wrapper
        private LinearLayout evaLayout;
        private TextView evaTips;

        private LinearLayout starLayout;
        /**
         * All six stars are looked up, but the binder only toggles star6.
         */
        private ImageView star1, star2, star3, star4, star5, star6;

        public EvaViewHolder(View itemView) {
            super(itemView);

            msgTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);

            venderHead = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);

            // wrapper
            evaLayout = (LinearLayout) itemView.findViewById(R.id.eva_rel);

            evaTips = (TextView) itemView.findViewById(R.id.eva_tips);

            starLayout = (LinearLayout) itemView.findViewById(R.id.eva_star_lin);
            star1 = (ImageView) itemView.findViewById(R.id.eva_star_one);
            star2 = (ImageView) itemView.findViewById(R.id.eva_star_two);
            star3 = (ImageView) itemView.findViewById(R.id.eva_star_three);
            star4 = (ImageView) itemView.findViewById(R.id.eva_star_four);
            star5 = (ImageView) itemView.findViewById(R.id.eva_star_five);
            star6 = (ImageView) itemView.findViewById(R.id.eva_star_six);
        }
    }

    public final class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so code outside the adapter can reach the load-more bar. Nothing in this adapter
         * binds it.
         */
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);

            Logger.d(TAG, "------ ProgressViewHolder() ------>");
            progressBar = (ProgressBar) v.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
            // Only logs whether the layout contained the bar, and a missing bar leaves the field
            // null.
            if (progressBar == null) {
                Logger.d(TAG, "------ ProgressBar == null ------");
            } else {
                Logger.d(TAG, "------ ProgressBar != null ------");
            }
            Logger.d(TAG, "<------ ProgressViewHolder() ------");
        }
    }
    /**
     * end view holder
     */

}
