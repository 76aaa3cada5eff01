/*
 * Shows a long-press action menu for one chat message and carries out the chosen action. The
 * constructor takes the message, its list position, the chat screen, its adapter and list view,
 * and copies conversation ids from the screen's Intent. onCreate picks a string-array menu from
 * the message body type and send status, onCreateDialog binds it to a ListView, and onItemClick
 * maps the tapped index to resend, copy, delete with confirmation, or opening the chat edit
 * screen. Menu indexes are positional, so each switch in onItemClick must match the order of the
 * array that onCreate chose for the same message state.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.ThreadPool.DBTaskExecutor;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.db.ProtocolConvertBeanUtils;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.ui.ChatNavigator;
import com.jd.mobiledd.sdk.ui.activity.ActivityChatting;
import com.jd.mobiledd.sdk.ui.adapter.ChatMessageAdapter;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.NetworkUtil;
import com.jd.mobiledd.sdk.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lint suppression permits the argument constructor; when the system recreates the dialog it
 * uses the empty constructor instead, so message and the other fields stay null, and onCreate then
 * builds no menu.
 */
@SuppressLint("ValidFragment")
public class FragmentChatMsgLongClick extends DialogFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    static final String TAG = FragmentChatMsgLongClick.class.getSimpleName();

    private Button closeButton;
    private ListView functionList;

    /**
     * Menu labels from the chosen string array; they stay null for body types onCreate does not
     * match, which leaves the dialog with only its close button.
     */
    private String[] functionNames;

    private Intent intent;
    /**
     * Conversation context read from the launching Intent; an empty venderId blocks resend, and
     * the other ids go into the rebuilt upstream request.
     */
    String venderId;
    private String groupId,pid,orderId,entry;
    private ActivityChatting chatActivity;
    private ArrayList<Map<String, Object>> menuItems;
    ChatMessageAdapter adapter;
    ChatMessage message;
    /**
     * Index of message in adapter.getMessages(); it is used to remove the failed copy before a
     * resend and is passed to the delete confirmation.
     */
    private int position;
    private RecyclerView recyclerView;


    public FragmentChatMsgLongClick() {
    }

    public FragmentChatMsgLongClick(Intent intent,ChatMessage message, int position, ActivityChatting activity, ChatMessageAdapter adapter,RecyclerView recyclerView) {
        this.intent = intent;
        this.message = message;
        this.position = position;
        this.chatActivity = new WeakReference<>(activity).get();
        this.adapter = adapter;
        this.recyclerView = recyclerView;
        // Extras are read once, here, so later changes to the Intent are not seen; a missing extra
        // gives null.
        venderId = this.intent.getStringExtra("venderId");
        groupId = this.intent.getStringExtra("groupId");
        pid = this.intent.getStringExtra("pid");
        orderId = this.intent.getStringExtra("orderId");
        entry = this.intent.getStringExtra("entry");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment recreated through the empty constructor has no message; returning early
        // leaves menuItems null, so no list is bound.
        if(message==null){
            return;
        }
        if(message.body==null){
            return;
        }

        if ("text".equals(message.body.type)) {
            // A failed outgoing message gets the "default" menu variant, whose index 0 onItemClick
            // handles as resend; any other state gets the plain variant.
            if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value() && message.msg_direction == EnumMessageDirection.SEND) {
                functionNames = getResources().getStringArray(R.array.default_text_function);
            } else {
                functionNames = getResources().getStringArray(R.array.text_function);
            }
        } else if ("image".equals(message.body.type)) {

            if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value() && message.msg_direction == EnumMessageDirection.SEND) {
                functionNames = getResources().getStringArray(R.array.default_image_function);
            } else {
                functionNames = getResources().getStringArray(R.array.image_function);
            }
        } else if ("voice".equals(message.body.type)) {
            if (message.messageSendStatus.value() == EnumMessageSendStatus.MSG_FAILED.value() && message.msg_direction==EnumMessageDirection.SEND) {
                functionNames = getResources().getStringArray(R.array.default_audio_function);
            } else {
                functionNames = getResources().getStringArray(R.array.audio_function);
            }

        }else if ("eva".equals(message.body.type) ||"evaed".equals(message.body.type)){
            // Both eva and evaed bodies share one menu that does not depend on send status; any
            // other body type leaves functionNames null.
            functionNames = getResources().getStringArray(R.array.eva_function);
        }

        if (functionNames != null) {
            // Each label is wrapped in a one-key map because SimpleAdapter binds rows from maps;
            // the key MSG_NAME has to match the from-array given in onCreateDialog.
            menuItems = new ArrayList<Map<String, Object>>();
            final int length = functionNames.length;
            for (int i = 0; i < length; i++) {
                Map<String, Object> item1 = new HashMap<String, Object>();
                item1.put("MSG_NAME", functionNames[i]);
                menuItems.add(item1);
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        // A plain Dialog with a custom style is returned instead of the DialogFragment default; a
        // tap outside it cancels it.
        final Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.jd_dongdong_sdk_chat_text_function_dailog);

        closeButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn);
        closeButton.setOnClickListener(this);

        // With no menu the list stays unbound and only the close button works, so onItemClick can
        // never be reached with a null message.
        if (menuItems != null && !menuItems.isEmpty()) {
            functionList = (ListView) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
            SimpleAdapter adapter = new SimpleAdapter(getActivity(), menuItems, R.layout.jd_dongdong_sdk_chat_text_function_item, new String[]{"MSG_NAME"}, new int[]{R.id.jd_dongdong_sdk_tv_text_func_item_msg});
            functionList.setAdapter(adapter);
            functionList.setOnItemClickListener(this);
        }
        return dialog;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.jd_dongdong_sdk_lv_text_btn) {
            getDialog().dismiss();
        }
    }

    /**
     * Opens a second OK/Cancel dialog on top of this menu. OK is handled by
     * DeleteMessageClickListener, which gets this fragment, the confirmation dialog, the message
     * and its position; Cancel gets only the fragment and the dialog.
     */
    private void showDeleteConfirm(final Activity activity, final ChatMessage message , final int messagePosition ) {
        final Dialog dialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
        dialog.setCanceledOnTouchOutside(true);
        TextView title = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
        title.setText(R.string.del_msg_sure);
        Button ok = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
        Button cancel = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
        ok.setOnClickListener(new DeleteMessageClickListener(this,dialog,message,messagePosition));
        cancel.setOnClickListener(new CancelDialogClickListener(this,dialog));
        dialog.show();
    }

    /**
     * 跳转到聊天编辑页面
     */
    private void showVendorChat(){
        // Packs the vendor id with the name, waiter status, app id and vendor type read from the
        // chat screen's public fields, then opens the chat edit screen with this Bundle as its
        // "bundle" extra.
        Bundle bundle = new Bundle();
        bundle.putString("venderId", venderId);
        bundle.putString("venderName", chatActivity.mVenderName);
        bundle.putInt("venderStatus", chatActivity.mPopWaiterStatus);
        bundle.putString("venderApp", chatActivity.mWaiterAppId);
        bundle.putInt("venderType", chatActivity.mVenderType);

        ChatNavigator.showChattingEdit2(chatActivity, bundle);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {

        // Dispatch follows the same order as onCreate: body type first, then send status, then the
        // tapped index. Indexes that no case matches fall to default and only dismiss the menu.
        if ("text".equals(message.body.type)) {
            if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
                switch (which) {


                    // Resend of a failed text. With no network it only shows a toast, and break
                    // still reaches the dismiss at the end of the method; with no vendor id it
                    // dismisses the menu itself and returns.
                    case 0:
                        if (!NetworkUtil.isNetworkAvailable()) {
                            ToastUtil.showShort(R.string.net_interupter);
                            break;
                        }
                        if (TextUtils.isEmpty(venderId)){
                            ToastUtil.showShort(getString(R.string.no_service_tips));
                            getDialog().dismiss();
                            return;
                        }
                        //重发之前，先删除原来的信息
                        if(adapter.getMessages()!=null && !adapter.getMessages().isEmpty() && position>=0 && position<adapter.getMessages().size()){
                            adapter.getMessages().remove(position);
                        }
                        // The stored row is deleted only when the message has an id; the deletion
                        // is queued on DBTaskExecutor, not run inline.
                        if(!TextUtils.isEmpty(message.id)){
                            DBTaskExecutor.getInstance().execute(new DeleteFailedTextTask(this));
                        }

                        // A new upstream request is rebuilt from the old body's duration, type and
                        // content. Its vendor id comes from the message's chatinfo, not from the
                        // venderId field, and the waiter app id comes from the chat screen.
                        TcpUpAsk ask = (TcpUpAsk) MessageFactory.buildUpAskFull(message.body.duration, message.body.type, message.body.content, null, null, groupId, message.body.chatinfo.venderId, pid, orderId, entry, chatActivity.mWaiterAppId,null, null, null);

                        // Converting the request gives the list entry the same data that is sent;
                        // it is marked read and sending before it is queued for saving and shown.
                        final ChatMessage newChatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(ask);

                        newChatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                        newChatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
                        DBTaskExecutor.getInstance().execute(new SaveResentTextTask(this,newChatMessage));

                        adapter.getMessages().add(newChatMessage);
                        adapter.notifyDataSetChanged();
                        // 滚动到最新消息
                        recyclerView.smoothScrollToPosition(adapter.getMessageCount() - 1);
                        // Sends the same request object that the new list entry was built from.
                        ServiceManager.getInstance().sendMessage4(ask);
                        break;

                    // Copy: on Honeycomb and later it uses ClipData; before that it uses the older
                    // text clipboard. Any exception is only logged, so the user sees no error.
                    case 1:
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clip = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("data", message.body.content);
                                clip.setPrimaryClip(clipData);
                            } else {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(message.body.content);
                            }
                        } catch (Exception e) {
                            Logger.eWithThrowable(TAG, "------ Exception: ",e);
                        }

                        break;
                    // In the failed-text menu, delete is index 2 and chat edit is index 3; the
                    // menu below has no resend entry, so these move to 1 and 2.
                    case 2:
                        showDeleteConfirm(chatActivity,message,position);
                        break;
                    case 3:
                        showVendorChat();
                        break;
                    default:
                        break;
                }
            } else {
                // Non-failed text menu: copy at 0, delete at 1, chat edit at 2.
                switch (which) {

                    case 0:{

                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                ClipboardManager clip = (ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                ClipData clipData = ClipData.newPlainText("data", message.body.content);
                                clip.setPrimaryClip(clipData);
                            } else {
                                android.text.ClipboardManager clip = (android.text.ClipboardManager) chatActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                                clip.setText(message.body.content);
                            }
                        } catch (Exception e) {
                            Logger.eWithThrowable(TAG, "------ Exception: ",e);
                        }
                        break;
                    }
                    case 1:{
                        showDeleteConfirm(getActivity(),message,position);
                        break;
                    }
                    case 2:

                        showVendorChat();
                        break;
                    default:
                        break;
                }
            }
        } else if ("image".equals(message.body.type)) {
            // Failed image: the resend order matches the text case, but the request carries the
            // body url instead of the content.
            if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
                switch (which) {
                    case 0:

                        if (!NetworkUtil.isNetworkAvailable()) {
                            Logger.d(TAG, "------ ChatMsgViewAdapter.resend  network is not ok");
                            ToastUtil.showShort(R.string.net_interupter);
                            break;
                        }

                        if (TextUtils.isEmpty(venderId)){
                            ToastUtil.showShort(getString(R.string.no_service_tips));
                            getDialog().dismiss();
                            return;
                        }
                        //重发之前，先删除原来的信息
                        if(adapter.getMessages()!=null && !adapter.getMessages().isEmpty() && position>=0 && position<adapter.getMessages().size()){
                            adapter.getMessages().remove(position);
                        }
                        if(!TextUtils.isEmpty(message.id)){
                            DBTaskExecutor.getInstance().execute(new DeleteFailedImageTask(this));
                        }

                        TcpUpAsk imgAsk = (TcpUpAsk) MessageFactory.buildUpAskFull(message.body.duration, message.body.type, null, message.body.url, null, groupId, message.body.chatinfo.venderId, pid, orderId, entry, chatActivity.mWaiterAppId, null, null, null);

                        final ChatMessage newPicChatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(imgAsk);

                        newPicChatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                        newPicChatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;
                        // The local file path and uploader object are carried over to the new
                        // message because it goes back out through adapter.uploadImage.
                        newPicChatMessage.file_path = message.file_path;
                        newPicChatMessage.bitmapUploader = message.bitmapUploader;

                        DBTaskExecutor.getInstance().execute(new SaveResentImageTask(this,newPicChatMessage));

                        adapter.getMessages().add(newPicChatMessage);
                        adapter.notifyDataSetChanged();
                        // 滚动到最新消息
                        recyclerView.smoothScrollToPosition(adapter.getMessageCount() - 1);
                        // Unlike the text case, nothing goes to sendMessage4 here; the image
                        // message is passed to adapter.uploadImage instead.
                        adapter.uploadImage(newPicChatMessage);
                        break;
                    case 1:
                        showDeleteConfirm(chatActivity,message,position);
                        break;

                    case 2:
                        showVendorChat();
                        break;

                    default:
                        break;
                }
            } else {
                // The non-failed image menu has no copy or resend entry, so delete is index 0 and
                // chat edit is index 1.
                switch (which) {
                    case 0:

                        showDeleteConfirm(chatActivity, message, position);
                        break;
                    case 1:

                        showVendorChat();
                        break;

                    default:
                        break;
                }
            }
        } else if ("voice".equals(message.body.type)) {
            // Failed voice resend follows the image steps: the request reuses the body url, and
            // the local file path is copied onto the new message.
            if (EnumMessageSendStatus.MSG_FAILED.value() == message.messageSendStatus.value()) {
                switch (which) {
                    case 0:
                        if (!NetworkUtil.isNetworkAvailable()) {
                            Logger.d(TAG, "ChatmsgViewAdapter.resend  network is not ok");
                            ToastUtil.showShort(R.string.net_interupter);
                            break;
                        }

                        if (TextUtils.isEmpty(venderId)){
                            ToastUtil.showShort(getString(R.string.no_service_tips));
                            getDialog().dismiss();
                            return;
                        }
                        //重发之前，先删除原来的信息

                        if(adapter.getMessages()!=null && !adapter.getMessages().isEmpty() && position>=0 && position<adapter.getMessages().size()){
                            adapter.getMessages().remove(position);
                        }
                        if(!TextUtils.isEmpty(message.id)){
                            DBTaskExecutor.getInstance().execute(new DeleteFailedVoiceTask(this));
                        }


                        TcpUpAsk vrl = (TcpUpAsk) MessageFactory.buildUpAskFull(message.body.duration, message.body.type, null, message.body.url, null, groupId, message.body.chatinfo.venderId, pid, orderId, entry, chatActivity.mWaiterAppId, null, null, null);

                        final ChatMessage newVoiceChatMessage = ProtocolConvertBeanUtils.convertTcpUpAsk2ChatMessage(vrl);

                        newVoiceChatMessage.file_path = message.file_path;

                        newVoiceChatMessage.messageReadStatus = EnumMessageReadStatus.READ;
                        newVoiceChatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SENDING;

                        DBTaskExecutor.getInstance().execute(new SaveResentVoiceTask(this,newVoiceChatMessage));

                        adapter.getMessages().add(newVoiceChatMessage);
                        adapter.notifyDataSetChanged();
                        // 滚动到最新消息
                        recyclerView.smoothScrollToPosition(adapter.getMessageCount() - 1);
                        break;
                    case 1:
                        showDeleteConfirm(chatActivity,message,position);
                        break;
                    case 2:

                        showVendorChat();
                        break;
                    default:
                        break;

                }
            } else {
                switch (which) {
                    case 0:
                        showDeleteConfirm(chatActivity,message,position);
                        break;
                    case 1:

                        showVendorChat();
                        break;

                    default:
                        break;
                }
            }

        } else if("eva".equals(message.body.type) || "evaed".equals(message.body.type)) {
            // Evaluation messages have one menu whatever their status: delete at 0, chat edit at
            // 1.
            switch (which) {
            case 0:
                showDeleteConfirm(chatActivity,message,position);
                break;
                case 1:

                    showVendorChat();

                    break;

            default:
                break;
            }
        }

        // Every branch reaches this line except the two early returns, which dismiss the menu
        // themselves, so the menu closes whether or not the action succeeded.
        this.getDialog().dismiss();
    }

}
