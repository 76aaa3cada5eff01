/*
 * Fans SDK packets out to PacketListener objects registered inside the app. Broadcasts with the
 * receive action pass through a type filter. m_auth only updates the singleton's userAid, and
 * m_answer is forwarded only when TBoShowJd.isShowJd is empty or "1". Six other known types are
 * always forwarded, and any other type is dropped. Broadcasts with the send action forward every
 * BaseMessage with no filter, so listeners see outgoing and incoming packets through the same
 * callback. Listeners live in a copy-on-write list managed by registerListener and
 * unregisterListener, so they can be added or removed while a dispatch runs without disturbing it.
 */
package com.jd.mobiledd.sdk.foreground;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.http.protocol.TBoShowJd;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.DateUtils;

import java.io.Serializable;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForegroundPacketListenerBroadcast extends BroadcastReceiver {
    
    /**
     * Copy-on-write: each dispatch iterates the snapshot taken when its loop begins, so a listener
     * added or removed during a dispatch takes effect from the next message.
     */
    private CopyOnWriteArrayList<PacketListener> messageHandlers = new CopyOnWriteArrayList<PacketListener>();
    
    public ForegroundPacketListenerBroadcast() {
        Logger.warn("ForegroundPacketListenerBroadcast",
                "ForegroundPacketListenerBroadcast()------>");
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null){
            // Reads the extras with this class's loader, so the SDK message classes inside the
            // serialized packet can be resolved.
            intent.setExtrasClassLoader(getClass().getClassLoader());
        }
        
        String action = intent.getAction();
        Logger.i("ForegroundPacketListenerBroadcast",
                "ForegroundPacketListenerBroadcast.onReceive()...action is="
                        + action);
        
        // Receive action: packets coming in from the service, filtered by type below.
        if ("jd.im.sdk.packet.receive_aura".equals(action)) {
            // Missing extras or packet leave nothing to dispatch.
            if (intent == null
                    || intent.getExtras() == null
                    || intent.getExtras().getSerializable("jd_im_sdk_packet_key") == null) {
                return;
            }
            
            Serializable obj = intent.getExtras().getSerializable(
                    "jd_im_sdk_packet_key");
            
            // Only BaseMessage payloads are handled; anything else is logged in the else branch.
            if (obj instanceof BaseMessage) {
                Logger.i("ForegroundPacketListenerBroadcast",
                        "ForegroundPacketListenerBroadcast.onReceive mesage is ===="
                                + obj.toString());
                
                BaseMessage message = (BaseMessage) obj;
                try {
                    // Auth replies are never passed to listeners; the aid is taken from any m_auth
                    // reply, whatever its code.
                    if (message.type.equals("m_auth")) {
                        TcpDownAuth resp = (TcpDownAuth) message;
                        ForegroundAppSetting.getInstance().userAid = resp.aid;
                    } else if (message.type.equals("m_answer")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_ANSWER   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_answer:" + message);
                        // TextUtils.isEmpty covers both null and "". With no value set, or with
                        // "1", the answer goes to listeners; any other value, such as "0", drops
                        // it silently.
                        if (TextUtils.isEmpty(TBoShowJd.isShowJd)) {
                            dispatchMessage(message);
                        } else if (TBoShowJd.isShowJd.equals("1")) {
                            dispatchMessage(message);
                        }
                    } else if (message.type.equals("m_chat_error")) {
                        // This and the remaining listed types are logged with the current server
                        // time and forwarded unchanged.
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_CHATERROR   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_chat_error:" + message);
                        dispatchMessage(message);
                    } else if (message.type.equals("m_ask_result")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_ask_result:" + message);
                        dispatchMessage(message);
                    } else if (message.type.equals("m_answer_seller")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_answer_seller:"
                                        + message);
                        dispatchMessage(message);
                    } else if (message.type.equals("m_ask_seller_result")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_ASK_RESULT   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_ask_seller_result:"
                                        + message);
                        dispatchMessage(message);
                    } else if (message.type.equals("m_waiter_status")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_WAITER_SATUS   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_waiter_satus:"
                                        + message);
                        dispatchMessage(message);
                    } else if (message.type.equals("m_waiter_switch")) {
                        Logger.warn(
                                "ForegroundPacketListenerBroadcast",
                                "ForegroundBackgroundProtocol.MESSAGE_DOWN_WAITER_SWITCH   ServerTime="
                                        + DateUtils.currentServerTime());
                        Logger.d(
                                "ForegroundPacketListenerBroadcast",
                                "dispatcherMessage() ---> m_waiter_satus:"
                                        + message);
                        dispatchMessage(message);
                    }
                } catch (Exception e) {
                    // An exception from a cast or from a listener ends the dispatch at that point,
                    // so listeners after the failing one do not get this message.
                    Logger.e("ForegroundPacketListenerBroadcast",
                            "ForegroundPacketListenerBroadcast.onReceive异常: "
                                    + e.getMessage());
                }
            } else {
                // Payloads that are not a BaseMessage are logged and not dispatched.
                Logger.e("ForegroundPacketListenerBroadcast",
                        "ForegroundPacketListenerBroadcast.onReceive mesage is error : "
                                + obj.toString());
            }
        }else if("jd.im.sdk.packet.send_aura".equals(action)){
            // Send action: missing extras or packet end the call; otherwise every outgoing
            // BaseMessage is forwarded regardless of type.
            if (intent == null
                    || intent.getExtras() == null
                    || intent.getExtras().getSerializable("jd_im_sdk_packet_key") == null) {
                return;
            }
            
            Serializable obj = intent.getExtras().getSerializable(
                    "jd_im_sdk_packet_key");
            
            if (obj instanceof BaseMessage) {
                Logger.i("ForegroundPacketListenerBroadcast",
                        "ForegroundPacketListenerBroadcast.onSend mesage is:"
                                + obj.toString());
                
                BaseMessage message = (BaseMessage) obj;
                try {
                    dispatchMessage(message);
                } catch (Exception e) {
                    Logger.e("ForegroundPacketListenerBroadcast",
                            "ForegroundPacketListenerBroadcast.onSend异常: "
                                    + e.getMessage());
                }
            }else{
                Logger.e("ForegroundPacketListenerBroadcast",
                        "ForegroundPacketListenerBroadcast.onSend mesage is error : "
                                + obj.toString());
            }
        }
    }
    
    /**
     * Calls onHandlePacketMsg on each listener in registration order, on the caller's thread. A
     * null message is ignored, and an exception from a listener propagates to the caller and skips
     * the remaining listeners.
     */
    public final void dispatchMessage(final BaseMessage message)
    {
        if (message != null)
        {
            for (PacketListener hlr : messageHandlers)
            {
                Logger.d("ForegroundPacketListenerBroadcast", "dispatcherMessage(), hlr: " + hlr.toString());
                hlr.onHandlePacketMsg(message);
            }
        }
    }
    
    /**
     * 注册接收类
     * @param messageHandler
     */
    public final void registerListener(PacketListener messageHandler) {
        Logger.d("ForegroundPacketListenerBroadcast",
                "registForegroundPacketListener() --->,  messageHandler: "
                        + messageHandler);
        // Null and already registered listeners are ignored; contains compares with equals, so a
        // listener equal to a registered one is not added a second time.
        if (messageHandler == null) {
            return;
        }
        
        if (messageHandlers.contains(messageHandler)) {
            return;
        }
        try {
            messageHandlers.add(messageHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 注销接收类
     * @param messageHandler
     */
    public final void unregisterListener(PacketListener messageHandler) {
        Logger.d("ForegroundPacketListenerBroadcast",
                "unregistForegroundPacketListener() --->,  messageHandler: "
                        + messageHandler);
        // Null or unregistered listeners are ignored; remove deletes the first entry equal to the
        // given listener.
        if (messageHandler == null) {
            return;
        }
        
        if (!messageHandlers.contains(messageHandler)) {
            return;
        }
        try {
            messageHandlers.remove(messageHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
    
}
