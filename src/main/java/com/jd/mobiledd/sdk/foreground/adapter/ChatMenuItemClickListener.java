package com.jd.mobiledd.sdk.foreground.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.FileUploadTask;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Handles a tap on one item of the menu for a chat message. All fields are captured when the menu
 * is built, so position refers to the list as it was at that time.
 */
final class ChatMenuItemClickListener implements AdapterView.OnItemClickListener
{
  final ChatMessageAdapter adapter;
  final int menuType;
  final int msgType;
  final BaseMessage message;
  final int position;
  final String text;
  final Dialog dialog;
  final TextView textView;
  final ImageView imageView;
  final FrameLayout layout;

  ChatMenuItemClickListener(ChatMessageAdapter paramChatMessageAdapter, int paramInt1, int paramInt2, BaseMessage paramBaseMessage, int paramInt3, String paramString, Dialog paramDialog, TextView paramTextView, ImageView paramImageView, FrameLayout paramFrameLayout)
  {
    this.adapter = paramChatMessageAdapter;
    this.menuType = paramInt1;
    this.msgType = paramInt2;
    this.message = paramBaseMessage;
    this.position = paramInt3;
    this.text = paramString;
    this.dialog = paramDialog;
    this.textView = paramTextView;
    this.imageView = paramImageView;
    this.layout = paramFrameLayout;
  }

  @Override
  @SuppressLint({"NewApi"})
  public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong)
  {
	  // When msgType is 2, item 0 resends the message: menuType 1 sends through the chat manager,
	  // 2 uses uploadImage and 3 uses FileUploadTask. Any menuType other than 1, 2 or 3 saves a
	  // copy of the file at text.
	  if (menuType == 1) {
	        // With msgType 2 the items are resend, copy, delete and editor. Otherwise they are
	        // copy, delete and editor.
	        if (2 == msgType) {
	          switch (paramInt) {
	          default:
	            break;
	          case 0:
	            if (!BaseApplication.isNetworkAvailable(adapter.activity)) {
	                Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
	                Toast.makeText(adapter.activity, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
	              } else{
	            	  // This cast assumes message is a TcpUpAsk whenever msgType is 2.
	            	  TcpUpAsk localTcpUpAsk1 = (TcpUpAsk)this.message;
	                  	// The stored position may be out of date. If it is out of range, no row is
	                  	// removed, but the message is still appended below.
	                  	if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0) && (position < adapter.messages.size())) {
	                  		adapter.messages.remove(position);
	                  	}
	                  	// The stored copy is deleted under the old id before a new id is assigned.
	                  	// After the next line, the old record can no longer be reached by id.
	                  	if (!TextUtils.isEmpty(localTcpUpAsk1.msg_id)) {
	                  		ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg2(localTcpUpAsk1.msg_id);
	                  	}
	                  	localTcpUpAsk1.msg_id = MessageFactory.creatMsgId();
	                  	// The type depends on the recipient: exactly "jdserver.com" gives m_ask,
	                  	// and any other value, including null, gives m_ask_seller.
	                  	if ("jdserver.com".equals(localTcpUpAsk1.to)) {
	                  		localTcpUpAsk1.type = "m_ask";
	                  	} else {
	                  		localTcpUpAsk1.type = "m_ask_seller";
	                  	}
	                  	// These state values are the same in every resend path here and in
	                  	// ResendMessageClickListener.
	                  	localTcpUpAsk1.verForDBorUi.msg_state = 1;
	                  	localTcpUpAsk1.verForDBorUi.msg_send_state = 4;
	                  	localTcpUpAsk1.timestamp = DateUtils.currentServerTime();
	                  	// The message is saved and appended before sending, so the row appears at
	                  	// the bottom whatever the send does.
	                  	ForegroundAppSetting.getInstance().getUserStore().saveChatMsg2(localTcpUpAsk1.from, this.message);
	                  	adapter.messages.add(this.message);
	                  	adapter.notifyDataSetChanged();
	                  	// Scrolls to the last row, which is where the resent message now sits.
	                  	adapter.listView.setSelection(adapter.getCount() - 1);
	                  	localTcpUpAsk1.aid = ForegroundAppSetting.getInstance().userAid;
	                  	ForegroundAppSetting.getInstance().getChatManager().sendMessage(this.message);
	                  }
	          break;
	          case 1:
	            try{
	            	// ClipData exists from API 11 on. Older releases only offer the text-only
	            	// android.text.ClipboardManager.
	            	if (Build.VERSION.SDK_INT >= 11)
	                {
	                  ClipboardManager localClipboardManager2 = (ClipboardManager)adapter.activity.getSystemService("clipboard");
	                  ClipData localClipData = ClipData.newPlainText("data", text);
	                  localClipboardManager2.setPrimaryClip(localClipData);
	                }
	                else {
	                  android.text.ClipboardManager localClipboardManager1 = (android.text.ClipboardManager)adapter.activity.getSystemService("clipboard");
	                  localClipboardManager1.setText(text);
	                }
	            	break;
	            } catch (Exception localException){
	            	break;
	            }
	          case 2:
	            adapter.showDeleteDialog(adapter.activity, this.message, position);
	            break;
	          case 3:
	            adapter.openChatEditor();
	            break;
	          }
	        }else{
	        	switch (paramInt) {
	            default:
	              break;
	            case 0:
	              try{
	            	  if (Build.VERSION.SDK_INT >= 11)
	                  {
	                    ClipboardManager localClipboardManager2 = (ClipboardManager)adapter.activity.getSystemService("clipboard");
	                    ClipData localClipData = ClipData.newPlainText("data", text);
	                    localClipboardManager2.setPrimaryClip(localClipData);
	                  }
	                  else {
	                    android.text.ClipboardManager localClipboardManager1 = (android.text.ClipboardManager)adapter.activity.getSystemService("clipboard");
	                    localClipboardManager1.setText(text);
	                  }
	              	break;
	              } catch (Exception localException){
	              	break;
	              }
	            case 1:
	              adapter.showDeleteDialog(adapter.activity, this.message, position);
	              break;
	            case 2:
	              adapter.openChatEditor();
	              break;
	         }
	        }
	            	  
	        // The dialog is dismissed after any item, including indexes that have no case.
	        dialog.dismiss();
	        return;
	      }
	      if (menuType == 2)
	      {
	        if (2 == msgType) {
	          switch (paramInt) {
	          default:
	            break;
	          case 0:
	            if (!BaseApplication.isNetworkAvailable(adapter.activity)) {
	                Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
	                Toast.makeText(adapter.activity, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
	              } else {
	            	  TcpUpAsk ask = (TcpUpAsk) message;
	            	  if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0)
	            			  && (position < adapter.messages.size())) {
	            		  adapter.messages.remove(position);
	            	  }
	            	  if (!TextUtils.isEmpty(ask.msg_id)) {
	            		  ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg2(ask.msg_id);
	            	  }
	            	  ask.msg_id = MessageFactory.creatMsgId();
	            	  if ("jdserver.com".equals(ask.to)) {
	            		  ask.type = "m_ask";
	            	  } else {
	            		  ask.type = "m_ask_seller";
	            	  }
	            	  ask.verForDBorUi.msg_state = 1;
	            	  ask.verForDBorUi.msg_send_state = 4;
	            	  ask.timestamp = DateUtils.currentServerTime();
	            	  ForegroundAppSetting.getInstance().getUserStore().saveChatMsg2(ask.from, message);
	            	  adapter.messages.add(this.message);
	            	  adapter.notifyDataSetChanged();
	            	  adapter.listView.setSelection(adapter.getCount() - 1);
	            	  ask.aid = ForegroundAppSetting.getInstance().userAid;
	            	  // The upload uses the freshly assigned msg_id, not the one deleted above.
	            	  adapter.uploadImage(ask.body.msgtext.D, ask.msg_id, ask.to, textView, imageView, layout);
	              }
	          break;
	          case 1:
	            adapter.showDeleteDialog(adapter.activity, this.message, position);
	            break;
	          case 2:
	            adapter.openChatEditor();
	            break;
	          }
	        }else{
	        	switch (paramInt) {
                
	            default:
	              break;
	            case 0:
	              adapter.showDeleteDialog(adapter.activity, this.message, position);
	              break;
	            case 1:
	              adapter.openChatEditor();
	              break;
	          }
	        }
	            	  
	        dialog.dismiss();
	        return;
	      }
	      if (menuType == 3)
	      {
	        if (2 == msgType) {
	          switch (paramInt) {
	          default:
	            break;
	          case 0:
	            if (!BaseApplication.isNetworkAvailable(adapter.activity)) {
	                Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
	                Toast.makeText(adapter.activity, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
	              } else{
	            	  TcpUpAsk ask = (TcpUpAsk) message;
	              	if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0)
	              			&& (position < adapter.messages.size())) {
	              		adapter.messages.remove(position);
	              	}
	              	if (!TextUtils.isEmpty(ask.msg_id)) {
	              		ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg2(ask.msg_id);
	              	}
	              	ask.msg_id = MessageFactory.creatMsgId();
	              	if ("jdserver.com".equals(ask.to)) {
	              		ask.type = "m_ask";
	              	} else {
	              		ask.type = "m_ask_seller";
	              	}
	              	ask.verForDBorUi.msg_state = 1;
	              	ask.verForDBorUi.msg_send_state = 4;
	              	ask.timestamp = DateUtils.currentServerTime();
	              	ForegroundAppSetting.getInstance().getUserStore().saveChatMsg2(ask.from, message);
	              	adapter.messages.add(message);
	              	adapter.notifyDataSetChanged();
	              	adapter.listView.setSelection(adapter.getCount() - 1);
	              	ask.aid = ForegroundAppSetting.getInstance().userAid;
	              	// The whole ask is handed to FileUploadTask, which reports through the
	              	// adapter's broadcastListener.
	              	new FileUploadTask(adapter.broadcastListener).execute(new TcpUpAsk[] {ask});
	              }
	          break;
	          case 1:
	            adapter.showDeleteDialog(adapter.activity, this.message, position);
	            break;
	          case 2:
	            adapter.openChatEditor();
	            break;
	          }
	        }else{
	        	switch (paramInt) {
	            default:
	              break;
	            case 0:
	              adapter.showDeleteDialog(adapter.activity, this.message, position);
	              break;
	            case 1:
	              adapter.openChatEditor();
	              break;
	          }
	        }
	            	  
	        dialog.dismiss();
	        return;
	      }
	      // Copy the file into the save directory and let the media scanner pick it up
	      File localFile1 = new File(text);
	      // The destination is the copy dir plus the name after the last separator. For example,
	      // "/sdcard/a/b.jpg" gives getCopyDir() + "b.jpg". If text has no separator, the whole
	      // text is appended.
	      String str = StorageUtils.getCopyDir() + text.substring(1 + text.lastIndexOf(File.separator));
	      File localFile2 = new File(str);
	      // An existing file with the same name is never overwritten. In that case nothing is
	      // copied, scanned or announced, and the dialog simply closes.
	      if ((localFile1.exists()) && (!localFile2.exists()))
	      {
	        FileInputStream localInputStream = null;
	        FileOutputStream localOutputStream = null;
	        boolean copied = false;
	        try
	        {
	          localInputStream = new FileInputStream(localFile1);
	          localOutputStream = new FileOutputStream(localFile2);
	          // Copies in 1 KB chunks until read returns 0 or -1.
	          byte[] arrayOfByte = new byte[1024];
	          while (true)
	          {
	            int i = localInputStream.read(arrayOfByte);
	            if (i <= 0)
	              break;
	            localOutputStream.write(arrayOfByte, 0, i);
	          }
	          copied = true;
	        }
	        catch (Exception localException)
	        {
	          localException.printStackTrace();
	        }
	        finally
	        {
	          // The streams are closed even when the copy throws.
	          try
	          {
	            if (localInputStream != null)
	              localInputStream.close();
	            if (localOutputStream != null)
	              localOutputStream.close();
	          }
	          catch (IOException localIOException)
	          {
	            localIOException.printStackTrace();
	            copied = false;
	          }
	        }
	        // A partial copy is removed so that a later save can try again.
	        if (!copied) {
	          localFile2.delete();
	        } else {
	        // Asks the media scanner to index the new file so it becomes visible to media apps.
	        Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
	        localIntent.setData(Uri.fromFile(localFile2));
	        adapter.activity.sendBroadcast(localIntent);
	        Toast.makeText(adapter.activity, "保存文件路径：" + localFile2.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	        }
	      }
	      dialog.dismiss();
  }
}
