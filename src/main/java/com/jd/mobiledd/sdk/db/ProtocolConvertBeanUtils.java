/*
 * Moves data between TCP protocol messages and stored ChatMessage rows. An incoming auth stores
 * the aid in the session and the user table, saves the server's pin and sets the server clock. An
 * incoming answer is checked field by field, then converted and saved as a successful, unread
 * message. A chat ack updates a stored message. An invite to evaluate becomes a synthetic answer
 * of type "eva" that is saved and returned. Outgoing asks are converted in both directions. Each
 * check that fails is reported through MobTrack.
 */
package com.jd.mobiledd.sdk.db;

import android.content.Context;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.receive.TcpDownAck;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluate;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

/**
 * <br>功能描述:协议上行/下行转换成数据类
 * 
 */
public class ProtocolConvertBeanUtils {
	private static final String TAG = ProtocolConvertBeanUtils.class.getSimpleName();
	
	/**
	 * 下行auth处理
	 * @param message
	 */
	public static void convertAuthData(BaseMessage message){
		// The cast is not checked, so a message of another type throws ClassCastException to the
		// caller.
		TcpDownAuth auth = (TcpDownAuth) message;
			UserSession.getInstance().aid = auth.aid;
			// The user row to update is keyed by the current session pin. The values are stored
			// even when aid is empty; that case is only tracked.
			UserDao.getInst().updateUserAid(UserSession.getInstance().pin, auth.aid);
			// 客户端必须保存服务器授予的用户名：pin(用户帐号)
			PreferenceUtil.putString("pin", auth.to.pin);
			// Sets the client's notion of server time from the auth datetime.
			DateUtils.setServerDatetime(auth.datetime);
        	if(TextUtils.isEmpty(auth.aid)){
        		Logger.d(TAG, " ------ aid is null ------ ");
				MobTrack.putTrack(TAG+ ".convertAuthData.auth_result", "tcp", 2, "aid is null", "", 0);
        	}
	}

	/**
	 * 处理下行answer
	 * 参数验证:根据协议文档验证
	 * @param message
	 * @return
	 */
	public static ChatMessage handleTcpDownAnswer(BaseMessage message) {
		// Returns null when any required field is missing or any step throws; otherwise it returns
		// the saved message.
		ChatMessage cm 		 = null;
		try{
			TcpDownAnswer answer = (TcpDownAnswer) message;
			
			if (answer.body == null) {
				MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "body is null", "", 0);
				return cm;
			}
			
			// A missing sender or sender pin is only tracked, not rejected.
			if (answer.from == null) {
				MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "from is null", "", 0);
			}
			
			if(answer.from != null && answer.from.pin == null) {
				MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "from.pin is null", "", 0);
			}
			
			// chatinfo and a non-empty venderId are required; without them nothing is saved.
			if(answer.body.chatinfo==null){
				MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "chatinfo is null", "", 0);
				return cm;
			}
			
			if (TextUtils.isEmpty(answer.body.chatinfo.venderId)) {
				MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "venderId is null", "", 0);
				return cm;
			}
			
			// Text needs content and image needs url; other types pass with no content check. A
			// null type throws here and ends in the catch below, which returns null.
			if(answer.body.type.equals("text")) {
				if (TextUtils.isEmpty(answer.body.content)) {
					MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "content is null", "", 0);
					return cm;
				}
			} else if (answer.body.type.equals("image")) {
				if (TextUtils.isEmpty(answer.body.url)) {
					MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.chat_message", "tcp", 2, "url is null", "", 0);
					return cm;
				}
			}
			 
			// The converted message is marked successful and unread, then saved under the current
			// session pin.
			cm = convertTcpDownAnswer2ChatMessage(answer);
			cm.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
			cm.messageReadStatus = EnumMessageReadStatus.UNREAD;
			ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, cm,TAG+".handleTcpDownAnswer()");
		}catch(Exception e){
			// Any exception, including one from the save, is tracked and turns the result into
			// null.
			MobTrack.putTrack(TAG+ ".handleTcpDownAnswer.", "", 2, e.toString(), "处理聊天下行失败", 0);
			e.printStackTrace();
			cm = null;
		}
		
		return cm;
	}

	/**
	 * 针对answer的类型分发处理.
	 * @param message
	 */
	public static void handleTcpDownAck(BaseMessage message) {
		if (message instanceof TcpDownAck) {
			TcpDownAck tcpDownAck = (TcpDownAck) message;
			// Only acks of type "chat_message" that carry a body update storage; the ack's mid and
			// id go to updateChatMsgMid.
			if(tcpDownAck!=null && tcpDownAck.body!=null && "chat_message".equals(tcpDownAck.type)){
				ChatMessageDao.getInst().updateChatMsgMid(tcpDownAck.mid, tcpDownAck.id);
			}
		}
	}
	
	/**
	 * Returns the synthetic answer, or null when the body or venderId is missing. A failed save is
	 * tracked, but the answer is still returned.
	 */
	public static BaseMessage handleTcpDownChatInviteEvaluate(Context context,BaseMessage message){
		ChatMessage chatMessage = null;

		TcpDownChatInviteEvaluate downChatInviteEvaluate = (TcpDownChatInviteEvaluate) message;
		TcpDownAnswer answer = null;

		if(downChatInviteEvaluate.body != null && !TextUtils.isEmpty(downChatInviteEvaluate.body.venderId)){
			String content = "";
			// Uses the server's message text when present, otherwise the default invite string
			// resource.
			if (!TextUtils.isEmpty(downChatInviteEvaluate.body.msg)){
				content = downChatInviteEvaluate.body.msg;
			}else {
				content = context.getString(R.string.default_invite_evaluate_tips);
			}
			// The synthetic answer keeps the invite's mid and gets a new generated id, with the
			// session's aid and pin.
			long mid = message.mid;
			TcpChatMessageBody.ChatInfo chatInfo = new TcpChatMessageBody.ChatInfo(null,downChatInviteEvaluate.body.venderId,null,null,null);
			// Body type "eva", whose chat info carries only the vender id.
			TcpChatMessageBody body = new TcpChatMessageBody("eva",null,content,null,0,chatInfo,null,null,null);
			answer = new TcpDownAnswer(MessageFactory.generateMessageId(), UserSession.getInstance().aid, null, UserSession.getInstance().pin, mid, body);

			chatMessage = convertTcpDownAnswer2ChatMessage(answer);
			chatMessage.messageSendStatus = EnumMessageSendStatus.MSG_SUCCESS;
			chatMessage.messageReadStatus = EnumMessageReadStatus.UNREAD;

			try {
				ChatMessageDao.getInst().saveChatMsg(UserSession.getInstance().pin, chatMessage,TAG+".handleTcpDownChatInviteEvaluate()");
			}catch (Exception e){
				MobTrack.putTrack(TAG+ ".handleTcpDownChatInviteEvaluate.", "", 2, e.toString(), "处理聊天下行失败", 0);
			}
		}else {
			MobTrack.putTrack(TAG+ ".handleTcpDownChatInviteEvaluate.chat_invite_evaluate", "tcp", 2, downChatInviteEvaluate.toString(), "", 0);
		}

		return answer;
	}

	/**
	 * 将上行ask转换为ChatMessage
	 * @param message
	 * @return
	 */
	public static ChatMessage convertTcpUpAsk2ChatMessage(TcpUpAsk message) {
		ChatMessage chatMessage = new ChatMessage();
		String pin = UserSession.getInstance().pin;
		// Marks the message SEND only when the sender pin equals the session pin, ignoring case;
		// otherwise the direction stays at ChatMessage's default. A null from throws.
		if(!TextUtils.isEmpty(pin) && pin.equalsIgnoreCase(message.from.pin)){
			chatMessage.msg_direction = EnumMessageDirection.SEND;
		}
		chatMessage.from = message.from;
		chatMessage.to = message.to;
		chatMessage.body = message.body;
		chatMessage.id = message.id;
		chatMessage.aid = message.aid;
		chatMessage.datetime = message.datetime;
		chatMessage.mid = message.mid;
		// The send status is copied across, unlike the answer conversion, where callers set status
		// themselves.
		chatMessage.messageSendStatus = message.messageSendStatus;
		return  chatMessage;
	}
	
	/**
	 * 将下行answer转换为ChatMessage
	 * @param message
	 * @return
	 */
	public static ChatMessage convertTcpDownAnswer2ChatMessage(TcpDownAnswer message) {
		ChatMessage chatMessage 	= new ChatMessage();
		String pin = UserSession.getInstance().pin;
		// Marks the message RECEIVER only when the recipient pin equals the session pin, ignoring
		// case.
		if(!TextUtils.isEmpty(pin) && pin.equalsIgnoreCase(message.to.pin)){
			chatMessage.msg_direction = EnumMessageDirection.RECEIVER;
		}
		chatMessage.from 	= message.from;
		chatMessage.to 		= message.to;
		chatMessage.body 	= message.body;
		chatMessage.id 		= message.id;
		chatMessage.aid 	= message.aid;
		chatMessage.datetime = message.datetime;
		chatMessage.mid 	= message.mid; 
		return chatMessage;
	}
	
	/**
	 * 将ChatMessage装换为TcpUpAsk
	 * @param message
	 * @return
	 */
	public static TcpUpAsk convertChatMessage2TcpUpAsk(ChatMessage message) {
		TcpUpAsk up = new TcpUpAsk();
		up.body = message.body;
		up.id = message.id;
		up.aid = message.aid;
		up.datetime = message.datetime;
		up.mid = message.mid;
		up.to = message.to;
		up.from = message.from;
		// The message type is fixed, and lang and ver get default values; the other fields are
		// copied from the ChatMessage.
		up.type = "chat_message";
		
		//默认参数
		up.lang = "zh_CN";
		up.ver = "4.1";
		
		IepGetProduct product = new IepGetProduct();
		
		product.result = message.mgProductBody;
		
		return up;
	}
	
}
