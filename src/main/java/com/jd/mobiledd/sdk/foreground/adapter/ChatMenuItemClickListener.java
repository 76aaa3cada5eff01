/*
 * Handles a tap on an entry of a message's long-press menu. menuType chooses the menu family (1, 2
 * or 3), msgType 2 adds a leading resend entry, and item indexes into the resulting list, so the
 * same action sits at different indexes: delete is item 2 in the text menu with resend, but item 1
 * without it. Any other menuType treats text as a file path and copies that file into the copy
 * directory, then asks the media scanner to index it. Resend repeats one sequence and then picks
 * its channel by menu family: the chat manager for text, uploadImage for images, FileUploadTask
 * for menu 3. Every branch ends by dismissing the dialog.
 */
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

final class ChatMenuItemClickListener implements AdapterView.OnItemClickListener
{
  final ChatMessageAdapter adapter;
  /**
   * 1, 2 or 3 selects a message menu; any other value makes the tap save the file whose path is in
   * text.
   */
  final int menuType;
  /**
   * Value 2 puts resend at index 0, which shifts every other entry of that menu up by one.
   */
  final int msgType;
  final BaseMessage message;
  /**
   * Index of the message in adapter.messages; it is checked against the list bounds before any
   * removal.
   */
  final int position;
  /**
   * Text placed on the clipboard for menu type 1, or a local file path for the save branch at the
   * end.
   */
  final String text;
  final Dialog dialog;
  final TextView textView;
  final ImageView imageView;
  final FrameLayout layout;

  ChatMenuItemClickListener(ChatMessageAdapter adapter, int menuType, int msgType, BaseMessage message, int position, String text, Dialog dialog, TextView textView, ImageView imageView, FrameLayout layout)
  {
    this.adapter = adapter;
    this.menuType = menuType;
    this.msgType = msgType;
    this.message = message;
    this.position = position;
    this.text = text;
    this.dialog = dialog;
    this.textView = textView;
    this.imageView = imageView;
    this.layout = layout;
  }

  @Override
  @SuppressLint({"NewApi"})
  public final void onItemClick(AdapterView<?> parent, View view, int item, long id)
  {
	  // Text menu: with resend the entries are resend, copy, delete, editor (0 to 3); without it
	  // they are copy, delete, editor (0 to 2).
	  if (menuType == 1) {
	        if (2 == msgType) {
	          switch (item) {
	          default:
	            break;
	          case 0:
	            // Resend is refused offline, and the message and its stored record stay unchanged.
	            if (!BaseApplication.isNetworkAvailable(adapter.activity)) {
	                Logger.i(ChatMessageAdapter.TAG, "ChatmsgViewAdapter.resend  network is not ok");
	                Toast.makeText(adapter.activity, "网络连接不可用，请稍候再试...", Toast.LENGTH_SHORT).show();
	              } else{
	            	  TcpUpAsk localTcpUpAsk1 = (TcpUpAsk)this.message;
	                  	// The old row is removed only while position is still a valid index, so a
	                  	// stale position does not throw; the message is appended at the end in
	                  	// either case.
	                  	if ((adapter.messages != null) && (!adapter.messages.isEmpty()) && (position >= 0) && (position < adapter.messages.size())) {
	                  		adapter.messages.remove(position);
	                  	}
	                  	// The stored record is deleted before the id is replaced, because after
	                  	// that the old id is no longer available.
	                  	if (!TextUtils.isEmpty(localTcpUpAsk1.msg_id)) {
	                  		ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg(localTcpUpAsk1.msg_id);
	                  	}
	                  	localTcpUpAsk1.msg_id = MessageFactory.creatMsgId();
	                  	// The type depends on whether the recipient equals the fixed server id;
	                  	// any other recipient gets the seller variant.
	                  	if ("jdserver.com".equals(localTcpUpAsk1.to)) {
	                  		localTcpUpAsk1.type = "m_ask";
	                  	} else {
	                  		localTcpUpAsk1.type = "m_ask_seller";
	                  	}
	                  	// Send state is reset to the same values ResendMessageClickListener uses,
	                  	// before the message is saved again.
	                  	localTcpUpAsk1.verForDBorUi.msg_state = 1;
	                  	localTcpUpAsk1.verForDBorUi.msg_send_state = 4;
	                  	// The timestamp is taken from server time, so the resent message carries
	                  	// the time of the new attempt.
	                  	localTcpUpAsk1.timestamp = DateUtils.currentServerTime();
	                  	ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(localTcpUpAsk1.from, this.message);
	                  	adapter.messages.add(this.message);
	                  	adapter.notifyDataSetChanged();
	                  	// Scrolls to the last row, where the resent message was just appended.
	                  	adapter.listView.setSelection(adapter.getCount() - 1);
	                  	// aid is set after the record was saved and just before the message is
	                  	// handed to the chat manager.
	                  	localTcpUpAsk1.aid = ForegroundAppSetting.getInstance().userAid;
	                  	ForegroundAppSetting.getInstance().getChatManager().sendMessage(this.message);
	                  }
	          break;
	          case 1:
	            try{
	            	// API 11 and later use the ClipData clipboard; older versions fall back to the
	            	// text-only clipboard service.
	            	if (Build.VERSION.SDK_INT >= 11)
	                {
	                  ClipboardManager clipboard = (ClipboardManager)adapter.activity.getSystemService("clipboard");
	                  ClipData clip = ClipData.newPlainText("data", text);
	                  clipboard.setPrimaryClip(clip);
	                }
	                else {
	                  android.text.ClipboardManager clipboard = (android.text.ClipboardManager)adapter.activity.getSystemService("clipboard");
	                  clipboard.setText(text);
	                }
	            	break;
	            } catch (Exception e){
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
	        	// Without resend the text menu is copy (0), delete (1), editor (2).
	        	switch (item) {
	            default:
	              break;
	            case 0:
	              try{
	            	  if (Build.VERSION.SDK_INT >= 11)
	                  {
	                    ClipboardManager clipboard = (ClipboardManager)adapter.activity.getSystemService("clipboard");
	                    ClipData clip = ClipData.newPlainText("data", text);
	                    clipboard.setPrimaryClip(clip);
	                  }
	                  else {
	                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)adapter.activity.getSystemService("clipboard");
	                    clipboard.setText(text);
	                  }
	              	break;
	              } catch (Exception e){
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
	            	  
	        dialog.dismiss();
	        return;
	      }
	      // Image menu: with resend the entries are resend, delete, editor; without it, delete and
	      // editor. There is no copy entry.
	      if (menuType == 2)
	      {
	        if (2 == msgType) {
	          switch (item) {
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
	            		  ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg(ask.msg_id);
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
	            	  ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(ask.from, message);
	            	  adapter.messages.add(this.message);
	            	  adapter.notifyDataSetChanged();
	            	  adapter.listView.setSelection(adapter.getCount() - 1);
	            	  ask.aid = ForegroundAppSetting.getInstance().userAid;
	            	  // Images are resent through uploadImage, using the path in body.msgtext.D,
	            	  // the new msg_id and the row's progress views, instead of the chat manager.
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
	        	switch (item) {
                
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
	      // Same entry layout as the image menu, but resend goes through FileUploadTask.
	      if (menuType == 3)
	      {
	        if (2 == msgType) {
	          switch (item) {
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
	              		ForegroundAppSetting.getInstance().getUserStore().deleteChatMsg(ask.msg_id);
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
	              	ForegroundAppSetting.getInstance().getUserStore().saveChatMsg(ask.from, message);
	              	adapter.messages.add(message);
	              	adapter.notifyDataSetChanged();
	              	adapter.listView.setSelection(adapter.getCount() - 1);
	              	ask.aid = ForegroundAppSetting.getInstance().userAid;
	              	// FileUploadTask gets the adapter's broadcastListener and the message after it
	              	// has been saved again under its new id.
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
	        	switch (item) {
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
	      File source = new File(text);
	      // The copy keeps the source's file name, meaning everything after the last separator, so
	      // a path ending in /b/c.jpg gives copyDir followed by c.jpg.
	      String targetPath = StorageUtils.getCopyDir() + text.substring(1 + text.lastIndexOf(File.separator));
	      File target = new File(targetPath);
	      // Nothing is copied when the source is missing or a file of that name already exists, so
	      // an earlier copy is never overwritten; the dialog still closes.
	      if ((source.exists()) && (!target.exists()))
	      {
	        FileInputStream in = null;
	        FileOutputStream out = null;
	        boolean copied = false;
	        try
	        {
	          in = new FileInputStream(source);
	          out = new FileOutputStream(target);
	          // Copies in 1 KB chunks until read returns -1 at end of file; a count of 0 also ends
	          // the loop.
	          byte[] buffer = new byte[1024];
	          while (true)
	          {
	            int count = in.read(buffer);
	            if (count <= 0)
	              break;
	            out.write(buffer, 0, count);
	          }
	          // Set only after the loop finishes, so an exception partway through the copy leaves
	          // it false.
	          copied = true;
	        }
	        catch (Exception e)
	        {
	          e.printStackTrace();
	        }
	        finally
	        {
	          try
	          {
	            if (in != null)
	              in.close();
	            if (out != null)
	              out.close();
	          }
	          catch (IOException e)
	          {
	            e.printStackTrace();
	            // A failed close also counts as a failed copy, because the output may not be fully
	            // written.
	            copied = false;
	          }
	        }
	        // A partial copy is removed so that a later save can try again.
	        if (!copied) {
	          target.delete();
	        } else {
	        // The scan broadcast and the toast happen only after a complete copy, never after a
	        // partial copy has been deleted.
	        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
	        intent.setData(Uri.fromFile(target));
	        adapter.activity.sendBroadcast(intent);
	        Toast.makeText(adapter.activity, "保存文件路径：" + target.getAbsolutePath(), Toast.LENGTH_SHORT).show();
	        }
	      }
	      dialog.dismiss();
  }
}
