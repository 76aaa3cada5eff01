package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.message.EnumLastMessageType;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatList;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * RecyclerView adapter for recent conversations. Items are LastMessage objects, and while
 * load-more is enabled a progress row follows the last item.
 */
public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * log tag
     */
    private static final String TAG = ChatListAdapter.class.getName();
    /**
     * RecyclerView.ViewHolder 类型的 view 的标识
     */
    private final int viewTypeItem = 1;

    /**
     * RecyclerView.ViewHolder 类型的 progress view 的标识
     */
    private final int viewTypeProgress = 0;
    /**
     * 上下文应用
     */
    private ActivityChatList activity;
    /**
     * 数据列表
     */
    private ArrayList<Object> items;
    /**
     * 是否启用自动加载更多机制
     */
    private boolean loadMoreEnabled = true;
    /**
     * item 点击监听
     */
    OnItemClickListener itemClickListener;

    /**
     * 构造函数
     *
     * @param activity 上下文应用
     * @param mItems   数据
     */
    public ChatListAdapter(ActivityChatList activity, ArrayList<Object> mItems) {
        // The weak reference is dereferenced at once, so this field holds an ordinary strong
        // reference to the activity.
        this.activity = new WeakReference<ActivityChatList>(activity).get();
        this.items = mItems;
    }

    public final void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 关闭自动加载更多机制
     */
    public final void disableLoadMore() {
        // This changes getItemCount and getItemViewType, but the RecyclerView is not notified
        // here.
        loadMoreEnabled = false;
    }

    @Override
    public int getItemViewType(int position) {
        if (loadMoreEnabled) {
            // With load-more on, the one position equal to items.size() is the extra progress row
            // counted by getItemCount.
            return position >= items.size() ? viewTypeProgress : viewTypeItem;
        }
        return viewTypeItem;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d(TAG, "------ onCreateViewHolder() ------>");
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == viewTypeItem) {
            Logger.d(TAG, "------ viewType == RECYCLER_VIEW_ITEM  ------");
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_chat_list_msg, parent, false);
            viewHolder = new ChatItemViewHolder(v);
        } else if (viewType == viewTypeProgress) {
            Logger.d(TAG, "------ viewType == RECYCLER_VIEW_PROGRESSBAR  ------");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        Logger.d(TAG, "<------ onCreateViewHolder() ------");
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        Logger.d(TAG, "------ onBindViewHolder() ------>");
        // Returns early for a null or empty list and for the progress row's position, before any
        // cast is made.
        if (null == items || items.size() == 0 || items.size() <= position) {
            Logger.d(TAG, "<------ onBindViewHolder() null == mItems || mItems.size() == 0 || mItems.size() <= position ------");
            return;
        }
        if (items.get(position) != null) {
            // Every non-null item is cast to LastMessage. Null entries and entries with isShow
            // false return here, so none of the holder's views are set for them.
            if(!((LastMessage)items.get(position)).isShow){//当lastMsgBean的item设置为不可见时，其对应的item也不在其list中显示
                return;
            }
        }else{//lastMsgBean为空时，判断为无效item
            return;
        }
        Logger.d(TAG, "------ " + items.get(position).toString() + " ------");

        if (viewHolder instanceof ChatItemViewHolder) {
            if (items.size() > 0 && position < items.size()) {
                Logger.d(TAG, "------ instance of ProductItemViewHolder  ------");
                ChatItemViewHolder chatItemViewHolder = (ChatItemViewHolder) viewHolder;

                String typename = "";

                LastMessage dataItem = (LastMessage) items.get(position);
                if (dataItem == null) {
                    return;
                }

                // The badges are hidden first because holders are recycled; the branches below
                // only ever turn them on.
                chatItemViewHolder.unreadView.setVisibility(View.GONE);
                chatItemViewHolder.draftView.setVisibility(View.GONE);

                // SUPPLIER reuses the shop label and background. Unknown types hide the label and
                // leave typename empty.
                if (dataItem.type == EnumLastMessageType.SHOP.value()) {
                    chatItemViewHolder.typeNameView.setVisibility(View.VISIBLE);
                    typename = activity.getResources().getString(R.string.shop);
                    chatItemViewHolder.typeNameView.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
                } else if (dataItem.type == EnumLastMessageType.BRAND.value()) {
                    chatItemViewHolder.typeNameView.setVisibility(View.VISIBLE);
                    typename = activity.getResources().getString(R.string.brand);
                    chatItemViewHolder.typeNameView.setBackgroundResource(R.drawable.jd_dongdong_sdk_brand_background_selector);
                } else if (dataItem.type == EnumLastMessageType.OFFICIAL.value()) {
                    chatItemViewHolder.typeNameView.setVisibility(View.VISIBLE);
                    typename = activity.getResources().getString(R.string.official);
                    chatItemViewHolder.typeNameView.setBackgroundResource(R.drawable.jd_dongdong_sdk_jd_background_selector);
                } else if (dataItem.type == EnumLastMessageType.SUPPLIER.value()) {
                    chatItemViewHolder.typeNameView.setVisibility(View.VISIBLE);
                    typename = activity.getResources().getString(R.string.shop);
                    chatItemViewHolder.typeNameView.setBackgroundResource(R.drawable.jd_dongdong_sdk_shop_background_selector);
                } else {
                    chatItemViewHolder.typeNameView.setVisibility(View.GONE);
                }

                chatItemViewHolder.typeNameView.setText(typename);

                // Falls back to venderId when the vendor name is null or empty.
                if (!TextUtils.isEmpty(dataItem.venderName)) {
                    chatItemViewHolder.vendorNameView.setText(dataItem.venderName);
                } else {
                    chatItemViewHolder.vendorNameView.setText(dataItem.venderId);
                }

                // Online vendors get a normal avatar and all others a blurred one. If a remote
                // load throws, the local placeholder is loaded only while the activity is not
                // destroyed.
                if (dataItem.onlineStatus == 1) {// 商家是否在线，1在线
                    if (!TextUtils.isEmpty(dataItem.avatar)) {
                        try {
                            ImageLoader.loadWithPlaceholder(activity, dataItem.avatar, chatItemViewHolder.avatarView, R.drawable.jd_dongdong_sdk_pic_girl114);
                        } catch (Exception e) {
                            if (activity != null && !activity.isDestroy) {
                                ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, chatItemViewHolder.avatarView);
                            }
                        }
                    } else {
                        // With no avatar URL, venderId "1" shows the official head image and every
                        // other vendor shows the default picture.
                        if ("1".equals(dataItem.venderId)) {
                            ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_official_head, chatItemViewHolder.avatarView);
                        } else {
                            ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, chatItemViewHolder.avatarView);
                        }
                    }
                } else {
                    if (!TextUtils.isEmpty(dataItem.avatar)) {
                        try {
                            ImageLoader.loadBlurImage(activity, dataItem.avatar, chatItemViewHolder.avatarView, R.drawable.jd_dongdong_sdk_pic_girl114);
                        } catch (Exception e) {
                            if (activity != null && !activity.isDestroy) {
                                ImageLoader.loadBlurResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, chatItemViewHolder.avatarView);
                            }
                        }
                    } else {
                        if ("1".equals(dataItem.venderId)) {
                            ImageLoader.loadBlurResource(activity, R.drawable.jd_dongdong_sdk_official_head, chatItemViewHolder.avatarView);
                        } else {
                            ImageLoader.loadBlurResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, chatItemViewHolder.avatarView);
                        }
                    }
                }

                // Counts of 10 or more show "9+" on the big badge and 1 to 9 show the number on
                // the small one. Zero or negative counts leave the badge hidden.
                if (dataItem.unReadMsgCount >= 10) {
                    chatItemViewHolder.unreadView.setVisibility(View.VISIBLE);
                    chatItemViewHolder.unreadView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_big);
                    chatItemViewHolder.unreadView.setText("9+");
                } else if (dataItem.unReadMsgCount > 0 && dataItem.unReadMsgCount < 10) {
                    chatItemViewHolder.unreadView.setVisibility(View.VISIBLE);
                    chatItemViewHolder.unreadView.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatlist_recent_newmessage_small);
                    chatItemViewHolder.unreadView.setText(dataItem.unReadMsgCount + "");
                }
                // Status, time and message are cleared before the conditional fills below so that
                // a recycled row does not keep stale values.
                chatItemViewHolder.statusView.setVisibility(View.GONE);
                chatItemViewHolder.timeView.setText("");
                chatItemViewHolder.msgView.setText("");
                // A time of 0 means no timestamp, and the time text stays empty.
                if (dataItem.time != 0) {
                    chatItemViewHolder.timeView.setVisibility(View.VISIBLE);
                    String datetime = DateUtils.formatTimestamp(dataItem.time);
                    Boolean.valueOf(false);
                    chatItemViewHolder.timeView.setText(DateUtils.formatForDisplay(datetime));
                }

                // Empty content leaves the status icon hidden, the message blank and the draft
                // badge off.
                if (!TextUtils.isEmpty(dataItem.msgContent)) {
                    //发送状态
                    if (dataItem.msgStatus == EnumMessageSendStatus.MSG_SENDING.value()) {
                        chatItemViewHolder.statusView.setVisibility(View.VISIBLE);
                        chatItemViewHolder.statusView.setImageResource(R.drawable.jd_dongdong_sdk_chat_list_msg_sending);
                    } else if (dataItem.msgStatus == EnumMessageSendStatus.MSG_FAILED.value()) {
                        chatItemViewHolder.statusView.setVisibility(View.VISIBLE);
                        chatItemViewHolder.statusView.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_state_fail_resend);
                    } else {
                        chatItemViewHolder.statusView.setVisibility(View.GONE);
                        // The draft badge appears only when the status is neither sending nor
                        // failed.
                        if (dataItem.msgStatus == EnumMessageSendStatus.MSG_DRAFT.value()) {
                            //草稿
                            chatItemViewHolder.draftView.setVisibility(View.VISIBLE);
                            chatItemViewHolder.draftView.setText(activity.getString(R.string.draft));
                        }
                    }

                    if ("text".equals(dataItem.msgType)) {
                        String msgContent = dataItem.msgContent;
                        // Content starting with "#E-b" or "#E-j" shows the "[表情]" placeholder
                        // instead of being rendered with smiley spans.
                        if (msgContent.startsWith("#E-b") || msgContent.startsWith("#E-j")) {
                            chatItemViewHolder.msgView.setText("[表情]");
                        } else {
                            chatItemViewHolder.msgView.setText(msgContent != null ? SmileyManager
                                    .getInstance().addSmileySpans((CharSequence) msgContent) : null);
                        }
                    } else if ("voice".equals(dataItem.msgType)) {
                        chatItemViewHolder.msgView.setText("[语音]");
                    } else if ("image".equals(dataItem.msgType)) {
                        chatItemViewHolder.msgView.setText("[图片]");
                    } else if ("file".equals(dataItem.msgType)) {
                        chatItemViewHolder.msgView.setText("[文件]");
                    } else if ("eva".equals(dataItem.msgType) || "evaed".equals(dataItem.msgType)) {
                        chatItemViewHolder.msgView.setText("[邀评]");
                    } else if ("link".equals(dataItem.msgType)) {
                        chatItemViewHolder.msgView.setText("[链接]");
                    } else {
                        // Any message type not matched above shows its raw content.
                        chatItemViewHolder.msgView.setText(dataItem.msgContent);
                    }
                }

                // 设置item点击多种功能监听器
                if (itemClickListener != null) {
                    // Listeners are attached only if a click listener was set before binding. They
                    // receive the holder, not the bound position.
                    viewHolder.itemView.setOnClickListener(new ItemClickListener(this, viewHolder));
                    viewHolder.itemView.setOnLongClickListener(new ItemLongClickListener(this, viewHolder));
                }
                // The divider is hidden on the last data item. INVISIBLE keeps its space in the
                // layout.
                if (position == items.size() - 1) {
                    chatItemViewHolder.dividerView.setVisibility(View.INVISIBLE);
                } else {
                    chatItemViewHolder.dividerView.setVisibility(View.VISIBLE);
                }
            }
        } else if (viewHolder instanceof ProgressViewHolder) {
            // The progress row only needs its bar set to indeterminate.
            Logger.d(TAG, "------ instance of ProgressViewHolder  ------");
            ((ProgressViewHolder) viewHolder).progressBar.setIndeterminate(true);
        }
        Logger.d(TAG, "<------ onBindViewHolder() ------");
    }

    @Override
    public int getItemCount() {
        Logger.i(TAG, "------ getItemCount() ------>");
        int size = 0;
        if (items != null) {
            if (loadMoreEnabled) {
                // One extra slot is added for the progress row. With 20 items, the count is 21 and
                // position 20 is the spinner.
                size = items.size() + 1;
            } else {
                size = items.size();
            }
        } else {
            // A null list yields a count of 0, with or without load-more.
            Logger.i(TAG, "<------ getItemCount() ------");
        }
        return size;
    }

    /**
     * 获取当前属性数据数组
     *
     * @return 数据数组
     */
    public final ArrayList<Object> getItems2() {
        Logger.d(TAG, "------ getItems() ------");
        return items;
    }

    /**
     * 获取数据数组中特定位置的数据
     *
     * @param position 位置
     * @return 数据
     */
    public final Object getItem2(int position) {
        Logger.d(TAG, "------ getItem() ------>");
        // Returns null for any position outside the data, including the progress row's position.
        if (items == null || items.isEmpty() || position >= items.size() || position < 0) {
            Logger.d(TAG, "<------ getItem() null ------");
            return null;
        }

        Logger.d(TAG, "<------ getItem() ------");
        return items.get(position);
    }

    /**
     * 更新数据
     */
    public final void notifyData2() {
        // This only calls notifyDataSetChanged, and only when a list is set; no sorting happens
        // here.
        Logger.i(TAG, "notifyData(), resort the list by msg time ------>");
        if (items != null) {
            notifyDataSetChanged();
            Logger.i(TAG, " notifyData() <------");
        }
    }

    /**
     * 设置数据
     *
     * @param elements 数据
     */
    public final void setItems2(ArrayList<Object> elements) {
        Logger.d(TAG, "------ setItems() ------>");
        // Replaces the list reference without notifying the RecyclerView.
        this.items = elements;
        Logger.d(TAG, "<------ setItems() ------");
    }

    /**
     * Holds the row's child views so they are looked up once, when the holder is created.
     */
    public final class ChatItemViewHolder extends RecyclerView.ViewHolder {
        /**
         * vendor图像
         */
        ImageView avatarView;
        /**
         * 类型
         */
        TextView typeNameView;
        /**
         * vendor信息
         */
        TextView vendorNameView;
        /**
         * 最后一条消息
         */
        TextView msgView;
        /**
         * 草稿
         */
        TextView draftView;
        /**
         * 未读消息数
         */
        TextView unreadView;
        /**
         * 消息发送状态
         */
        ImageView statusView;
        /**
         * 时间戳
         */
        TextView timeView;
        /**
         * 分隔线
         */
        ImageView dividerView;

        /**
         * 构造函数
         *
         * @param v view
         */
        ChatItemViewHolder(View v) {
            super(v);
            Logger.d(TAG, "------ ChatItemViewHolder() ------>");
            // find all views
            this.avatarView = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_chat_friend_image);
            this.typeNameView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_friend_name_typename);
            this.vendorNameView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_friend_name_vendername);
            this.msgView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_list_msg);
            this.draftView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_list_msg_draft);
            this.unreadView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_unreadmsg);
            this.statusView = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_chat_list_msg_satus);
            this.timeView = (TextView) v.findViewById(R.id.jd_dongdong_sdk_chat_list_msg_time);
            this.dividerView = (ImageView) v.findViewById(R.id.divide_line);

            Logger.d(TAG, "<------ ChatItemViewHolder() ------");
        }
    }

    public final class ProgressViewHolder extends RecyclerView.ViewHolder {
        /**
         * progress bar
         */
        public ProgressBar progressBar;

        /**
         * 构造函数
         *
         * @param v view
         */
        public ProgressViewHolder(View v) {
            super(v);
            Logger.d(TAG, "------ ProgressViewHolder() ------>");
            progressBar = (ProgressBar) v.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
            // A layout without the bar leaves progressBar null; here that is only logged.
            if (progressBar == null) {
                Logger.d(TAG, "------ ProgressBar == null ------");
            } else {
                Logger.d(TAG, "------ ProgressBar != null ------");
            }
            Logger.d(TAG, "<------ ProgressViewHolder() ------");
        }
    }

    /**
     * Callbacks set through setItemClickListener. Both receive the clicked view and a position.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
