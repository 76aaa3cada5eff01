/*
 * Stores and reads chat messages in one SQLite table through a lazily built singleton, whose
 * database handle comes from DBHelper once, in the constructor. Writers flatten a ChatMessage into
 * one inserted row per call: its from and to parties, body, body.chatinfo, product body and three
 * status enums. Readers rebuild fresh ChatMessage objects column by column from a cursor. Rows are
 * scoped by user_pin, and most per-conversation calls also by venderId, while the send-state, mid,
 * url, product and whole-message updates address a row by msg_id alone. The table must first exist
 * through createChatMsgTable on the same database; each instance method checks isDBOpen before
 * touching it, and most database errors are caught, logged and turned into null, "", 0 or -1
 * results.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.TcpChatMessageBody;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Most writers are synchronized on the instance, so they run one at a time through it; the list
 * delete, the counters, the select methods and the get methods take no lock and may run alongside
 * them.
 */
public class ChatMessageDao {
    /**
     * Spliced into every statement in this class, the CREATE included, so every method addresses
     * the same single table.
     */
    private static final String TABLE_CHAT_MESSAGE = "_CHAT_MESSAGE_";

    /**
     * Captured once by the constructor and never re-read, so a different handle from DBHelper is
     * only picked up after clearInstance() and a fresh getInst().
     */
    private SQLiteDatabase db;

    /**
     * Public and not final: getInst() fills it on first use, clearInstance() empties it, and
     * outside code can also read or replace it directly.
     */
    public static ChatMessageDao inst = null;

    /**
     * The method already holds the class lock, so the inner check and block run under the same
     * monitor; the first call builds the instance and later calls return that same object until
     * clearInstance() resets the field.
     */
    public static synchronized ChatMessageDao getInst() {
        if (null == inst) {
            synchronized (ChatMessageDao.class) {
                if (null == inst) {
                    inst = new ChatMessageDao();
                }
            }
        }
        return inst;
    }

    /**
     * Package-private, so outside code normally goes through getInst(). A null or closed handle is
     * stored as is; later calls then stop at isDBOpen() instead of failing here.
     */
    ChatMessageDao() {
        db = DBHelper.getInst().getDb();
    }

    /**
     * Not synchronized and does not close anything: it only drops the shared reference, so callers
     * still holding the old instance keep using its captured handle, while the next getInst()
     * builds a new one that reads DBHelper again.
     */
    public static void clearInstance() {
        inst = null;
    }

    /**
     * Fully qualified class name, used as the log tag and as the prefix of MobTrack keys such as
     * TAG + ".saveChatMsg.".
     */
    private static final String TAG = ChatMessageDao.class.getName();

    /**
     * Static and given its own database argument, so it does not depend on the singleton or its
     * captured handle; with a null or closed database it silently does nothing.
     */
    public static void createChatMsgTable(SQLiteDatabase db) {
        if(db != null && db.isOpen()) {
            // IF NOT EXISTS makes a repeat call a no-op on an existing table, so columns added to
            // this string later never reach a table that already exists. user_pin uses NOCASE
            // collation, so user_pin=? filters match pins that differ only in ASCII letter case.
            // productName, productPrice and productImg carry no declared type, so SQLite stores
            // whatever value is bound to them. eva_result, eva_result_status and eva_pos are not
            // in either INSERT below, so new rows hold NULL there until the updateEva methods run.
            final String CHAT_MESSAGE_TABLE_CREATE = "CREATE table IF NOT EXISTS " + TABLE_CHAT_MESSAGE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "user_pin TEXT COLLATE NOCASE, msg_id TEXT,"
                    + "aid TEXT,"
                    + "from_app TEXT,"
                    + "from_pin TEXT,"
                    + "from_client_type TEXT,"
                    + "to_app TEXT,"
                    + "to_pin TEXT,"
                    + "to_client_type TEXT,"
                    + "type TEXT,"
                    + "ver TEXT,"
                    + "len INTEGER,"
                    + "datetime TEXT,"
                    + "mid TEXT,"
                    + "gid TEXT,"
                    + "lang TEXT,"
                    + "msg_type TEXT,"
                    + "content TEXT,"
                    + "style TEXT,"
                    + "url TEXT,"
                    + "width TEXT,"
                    + "height TEXT,"
                    + "thumbnail TEXT,"
                    + "duration INTEGER,"
                    + "format TEXT,"
                    + "title TEXT,"
                    + "image TEXT,"
                    + "desc TEXT,"
                    + "name TEXT,"
                    + "size INTEGER,"
                    + "keyWordPrompt TEXT,"
                    + "urlPrompMap TEXT,"
                    + "groupId TEXT,"
                    + "venderId TEXT,"
                    + "pid TEXT,"
                    + "orderId TEXT,"
                    + "entry TEXT,"
                    + "msg_direction INTEGER,"
                    + "msg_status INTEGER,"
                    + "msg_send_status INTEGER,"
                    + "file_path TEXT,"
                    + "eva_result TEXT,"
                    + "eva_result_status TEXT,"
                    + "eva_pos INTEGER,"
                    + "productName,"
                    + "productPrice,"
                    + "productImg,"
                    + "RESERVED_WORD1 TEXT, "
                    + "RESERVED_WORD2 TEXT, "
                    + "RESERVED_WORD3 TEXT"
                    + ")";
            // execSQL is outside any try, so an SQL error here is thrown to the caller instead of
            // being logged.
            db.execSQL(CHAT_MESSAGE_TABLE_CREATE);
        }
    }

    /**
     * Returns false and logs an error when the handle is null or closed; it does not try to reopen
     * the database, so callers just skip their statement and return their default value.
     */
    private boolean isDBOpen() {
        boolean flag;
        if (null == db || !db.isOpen()) {
            flag = false;
            Logger.e(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 保存聊天消息
     *
     * @param pin       用户pin
     * @param msg       聊天消息
     * @param operation 操作名
     */
    public synchronized String saveChatMsg(String pin, Object msg, String operation) {
        // Inserts one chat message for pin. Nothing is written unless pin, msg, msg.body,
        // body.chatinfo and chatinfo.venderId are all present and the database is open. Each
        // refusal is reported through MobTrack with its reason and the caller's operation name.
        // The method returns the id written to the row, which is generated when msg.id is empty.
        Logger.d(TAG, "DBHelper.saveChatMsg() ---->, pin:" + pin + ", msg: " + msg);
        // msgId stays null on every refused branch, so a null return means no insert was
        // attempted; it is assigned before the insert runs, so a non-null return does not by
        // itself prove the row was written.
        String sql = null;
        Object[] objParam = null;
        String msgId = null;

        // 检查数据
        if (TextUtils.isEmpty(pin)) {  // pin 为空
            // Each refusal reports the same MobTrack key, with its own reason text and the
            // caller's operation, then falls through to the final return with msgId still null.
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "pin is null", operation, 0);
            Logger.e(TAG, "pin is null");
        } else if (msg == null) {
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "msg is null", operation, 0);
            Logger.e(TAG, "msg is null");
        } else if (((ChatMessage) msg).body == null) {
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "body is null", operation, 0);
            Logger.e(TAG, "body is null ");
        } else if (((ChatMessage) msg).body.chatinfo == null) {
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "chatinfo is null", operation, 0);
            Logger.e(TAG, "chatinfo is null ");
        } else if (TextUtils.isEmpty(((ChatMessage) msg).body.chatinfo.venderId)) {
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "venderId is null", operation, 0);
            Logger.e(TAG, "venderId is null");
        } else if (isDBOpen()) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String dateTime = formatter.format(new Date());

            // 创建插入的sql语句
            if (msg instanceof ChatMessage) {
                // An empty or null msg.id gets a fresh id from MessageFactory, but that id is only
                // written to the row and returned, not stored back into msg.id. Callers that later
                // update or delete this row by msg_id must therefore keep the return value.
                msgId = TextUtils.isEmpty(((ChatMessage) msg).id) ? MessageFactory.createMsgId() : ((ChatMessage) msg).id;
                // The column list has 43 names and objParam has 43 values in the same order, so a
                // column added to one must be added to the other at the same position. A null
                // mgProductBody stores "" in the three product columns. file_path falls back to
                // thumbnailPath when empty, e.g. file_path "" with thumbnailPath "t.jpg" stores
                // "t.jpg". mid is bound as a number into a TEXT column, so SQLite stores it as its
                // decimal text.
                sql = "INSERT INTO " + TABLE_CHAT_MESSAGE + "(user_pin,msg_id,aid,from_app,from_pin,from_client_type,to_app, to_pin,to_client_type,ver,len,datetime,mid,gid,lang,msg_type,content,style,url,width,height,thumbnail,duration,format,title,image,desc,name,size,keyWordPrompt,urlPrompMap,groupId,venderId,pid,orderId,entry,productName,productPrice,productImg,msg_direction,msg_status,msg_send_status,file_path) VALUES (?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                // 消息没有id时生成一个
                objParam = new Object[]{pin, msgId,
                        ((ChatMessage) msg).aid,
                        ((ChatMessage) msg).from.app,
                        ((ChatMessage) msg).from.pin,
                        ((ChatMessage) msg).from.clientType,
                        ((ChatMessage) msg).to.app,
                        ((ChatMessage) msg).to.pin,
                        ((ChatMessage) msg).to.clientType,
                        ((ChatMessage) msg).ver,
                        ((ChatMessage) msg).len,
                        ((ChatMessage) msg).datetime,
                        ((ChatMessage) msg).mid,
                        ((ChatMessage) msg).gid,
                        ((ChatMessage) msg).lang,
                        ((ChatMessage) msg).body.type,
                        ((ChatMessage) msg).body.content,
                        ((ChatMessage) msg).body.style,
                        ((ChatMessage) msg).body.url,
                        ((ChatMessage) msg).body.width,
                        ((ChatMessage) msg).body.height,
                        ((ChatMessage) msg).body.thumbnail,
                        ((ChatMessage) msg).body.duration,
                        ((ChatMessage) msg).body.format,
                        ((ChatMessage) msg).body.title,
                        ((ChatMessage) msg).body.image,
                        ((ChatMessage) msg).body.desc,
                        ((ChatMessage) msg).body.name,
                        ((ChatMessage) msg).body.size,
                        ((ChatMessage) msg).body.keyWordPrompt,
                        ((ChatMessage) msg).body.urlPrompMap,
                        ((ChatMessage) msg).body.chatinfo.groupId,
                        ((ChatMessage) msg).body.chatinfo.venderId,
                        ((ChatMessage) msg).body.chatinfo.pid,
                        ((ChatMessage) msg).body.chatinfo.orderId,
                        ((ChatMessage) msg).body.chatinfo.entry,
                        ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.name : "",
                        ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.price2 : "",
                        ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.imgurl : "",
                        ((ChatMessage) msg).msg_direction.value(), ((ChatMessage) msg).messageReadStatus.value(), ((ChatMessage) msg).messageSendStatus.value(),
                        TextUtils.isEmpty(((ChatMessage) msg).file_path) ? ((ChatMessage) msg).thumbnailPath : ((ChatMessage) msg).file_path};
            }

            // 保存消息
            if (sql != null) {
                // Only execSQL sits inside this try; objParam above is built outside it, so a null
                // from, to or status enum on msg throws out of the method instead of being
                // tracked.
                try {
                    db.execSQL(sql, objParam);
                } catch (Throwable e) {
                    Logger.eWithThrowable(TAG, "saveChatMsg出错 ", e);
                    // Throwable is caught, so even Errors from the insert are logged and tracked
                    // rather than thrown; the method still returns the msgId it assigned.
                    MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, e.toString(), operation, 0);
                }
            } else {
                MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "sqlParam is null or objParam is null", operation, 0);
            }
        } else {
            // Reached only after every input check passed, when the handle is null or closed; this
            // failure is tracked under the same key and msgId is still null.
            MobTrack.putTrack(TAG + ".saveChatMsg.", "", 2, "db == null or db is closed", operation, 0);
        }
        // Null when an input check or the database check refused the call; otherwise the id bound
        // into the row, whether generated or taken from msg.
        return msgId;
    }


    /**
     * 保存聊天草稿
     *
     * @param pin  用户pin
     * @param msg
     */
    public synchronized String saveDraftChatMsg(String pin, Object msg) {
        // Same INSERT as saveChatMsg with far fewer checks: only pin, msg and the database are
        // tested, nothing goes to MobTrack, and body and body.chatinfo are dereferenced outside
        // the try, so a missing one throws to the caller.
        Logger.d(TAG, "DBHelper.saveDraftChatMsg() ---->, pin:" + pin + ", msg: " + msg);
        String sql = null;
        Object[] objParam = null;
        String msgId = null;

        // 检查数据
        if (TextUtils.isEmpty(pin)) {  // pin 为空
            // An empty pin only logs and returns null; nothing is tracked.
            Logger.e(TAG, "pin is null!");
        } else {
            // A null msg or a closed database also returns null, without a log line from this
            // method.
            if (isDBOpen() && !TextUtils.isEmpty(pin) && msg != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateTime = formatter.format(new Date());

                // 创建插入的sql语句
                if (msg instanceof ChatMessage) {
                    // No id is generated here: msg.id is stored and returned as is, so a draft
                    // saved with an empty id gets an empty or NULL msg_id and cannot be found by
                    // the msg_id-based updates and deletes.
                    msgId = ((ChatMessage) msg).id;
                    // Draft rows have the same shape as normal messages; what marks them is the
                    // msg_send_status value the caller set on msg, which getRecentChatMsgDraft and
                    // deleteDraftChatMsg later match against their isDraft argument.
                    sql = "INSERT INTO " + TABLE_CHAT_MESSAGE + "(user_pin,msg_id,aid,from_app,from_pin,from_client_type,to_app, to_pin,to_client_type,ver,len,datetime,mid,gid,lang,msg_type,content,style,url,width,height,thumbnail,duration,format,title,image,desc,name,size,keyWordPrompt,urlPrompMap,groupId,venderId,pid,orderId,entry,productName,productPrice,productImg,msg_direction,msg_status,msg_send_status,file_path) VALUES (?,?,?,?, ?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
                    objParam = new Object[]{pin, ((ChatMessage) msg).id,
                            ((ChatMessage) msg).aid,
                            ((ChatMessage) msg).from.app,
                            ((ChatMessage) msg).from.pin,
                            ((ChatMessage) msg).from.clientType,
                            ((ChatMessage) msg).to.app,
                            ((ChatMessage) msg).to.pin,
                            ((ChatMessage) msg).to.clientType,
                            ((ChatMessage) msg).ver,
                            ((ChatMessage) msg).len,
                            ((ChatMessage) msg).datetime,
                            ((ChatMessage) msg).mid,
                            ((ChatMessage) msg).gid,
                            ((ChatMessage) msg).lang,
                            ((ChatMessage) msg).body.type,
                            ((ChatMessage) msg).body.content,
                            ((ChatMessage) msg).body.style,
                            ((ChatMessage) msg).body.url,
                            ((ChatMessage) msg).body.width,
                            ((ChatMessage) msg).body.height,
                            ((ChatMessage) msg).body.thumbnail,
                            ((ChatMessage) msg).body.duration,
                            ((ChatMessage) msg).body.format,
                            ((ChatMessage) msg).body.title,
                            ((ChatMessage) msg).body.image,
                            ((ChatMessage) msg).body.desc,
                            ((ChatMessage) msg).body.name,
                            ((ChatMessage) msg).body.size,
                            ((ChatMessage) msg).body.keyWordPrompt,
                            ((ChatMessage) msg).body.urlPrompMap,
                            ((ChatMessage) msg).body.chatinfo.groupId,
                            ((ChatMessage) msg).body.chatinfo.venderId,
                            ((ChatMessage) msg).body.chatinfo.pid,
                            ((ChatMessage) msg).body.chatinfo.orderId,
                            ((ChatMessage) msg).body.chatinfo.entry,
                            ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.name : "",
                            ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.price2 : "",
                            ((ChatMessage) msg).mgProductBody != null ? ((ChatMessage) msg).mgProductBody.imgurl : "",
                            ((ChatMessage) msg).msg_direction.value(), ((ChatMessage) msg).messageReadStatus.value(), ((ChatMessage) msg).messageSendStatus.value(),
                            TextUtils.isEmpty(((ChatMessage) msg).file_path) ? ((ChatMessage) msg).thumbnailPath : ((ChatMessage) msg).file_path};
                }

                // 保存消息草稿
                if (sql != null) {
                    try {
                        // Only Exception is caught here, unlike saveChatMsg's Throwable, so an
                        // Error from the insert propagates; a caught failure is only logged and
                        // the id is still returned.
                        db.execSQL(sql, objParam);
                    } catch (Exception e) {
                        Logger.eWithThrowable(TAG, "saveDraftChatMsg 出错 ", e);
                    }
                }
            }
            // Logged on every non-empty-pin path, including the ones that wrote nothing.
            Logger.d(TAG, "DBHelper.saveDraftChatMsg() <------");
        }
        return msgId;
    }


    /**
     * 获取未读消息的数目
     *
     * @param pin  用户pin
     * @return  未读消息回的数目
     */
    public int getUnreadChatMsgNumber(String pin) {
        // Counts across all of the user's conversations; getUnreadChatMsgNumber_chatList is the
        // per-venderId variant with the same filters.
        Logger.d(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
        int count = 0;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // The status value is bound as text, but msg_status has INTEGER affinity, so
                // SQLite converts the bound text to a number before comparing, e.g. "0" matches a
                // stored 0. The literal msg_direction=1 is fixed in the SQL and cannot be changed
                // by callers.
                cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? " +
                        " AND msg_status=? " + " AND msg_direction=1", new String[]{pin, String.valueOf(EnumMessageReadStatus.UNREAD.value())});
                // COUNT always returns exactly one row, so the loop body runs once; count stays 0
                // when pin is empty, the database is closed or the query throws.
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);

                }
            } catch (Exception e) {
                // A query failure is only logged, so 0 here can mean either no unread rows or an
                // error.
                Logger.eWithThrowable(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }




    /**
     * Both pin and venderId must be non-empty, otherwise 0 is returned without querying.
     */
    public int getUnreadChatMsgNumber_chatList(String pin,String venderId) {
        Logger.d(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
        int count = 0;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else {
            if (isDBOpen()) {
                try {
                    // Uses the same status and direction filters that
                    // updateChatMsgUnreadStatetoReadState rewrites, so right after that update
                    // runs for this pin and venderId this count is 0.
                    cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? " +
                            " AND venderId=? AND msg_status=? AND msg_direction=1", new String[]{pin,venderId, String.valueOf(EnumMessageReadStatus.UNREAD.value())});
                    while (cursor.moveToNext()) {
                        count = cursor.getInt(0);

                    }
                } catch (Exception e) {
                    Logger.eWithThrowable(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            Logger.d(TAG, "DBHelper.getUnreadChatMsgNumber() <----,count:" + count);
        }
        return count;
    }

    /**
     * 获取所有消息的数目
     *
     * @param pin  用户pin
     * @return  消息的数目
     */
    public int getChatMsgNumber(String pin,String venderId) {
        // Counts every row of the conversation whatever its status, direction or type, draft rows
        // included; 0 on empty inputs, a closed database or an error.
        Logger.d(TAG, "DBHelper.getUnreadChatMsgNumber() ---->,pin" + pin);
        int count = 0;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // No send-status filter, so this total can exceed what getChatMsgLimit can page
                // through, because that reader skips rows with msg_send_status 3.
                cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? " +
                        " and venderId=?", new String[]{pin,venderId});
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);

                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }
    /**
     * 编辑消息数据数量
     * @param pin
     * @param venderId
     * @param msgKind
     * @return
     */
    public int getChatMsgNumberEdit(String pin,String venderId,String msgKind) {
        // Counts the conversation's rows whose msg_type differs from msgKind; it pairs with
        // getChatMsgLimitEdit, which applies the same exclusion.
        Logger.d(TAG, "DBHelper.getChatMsgNumberEdit() ---->,pin" + pin);
        int count = 0;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // COUNT(msg_id) skips rows whose msg_id is NULL, and msg_type<>? is never true
                // when msg_type is NULL, so both kinds of row are left out. A null msgKind cannot
                // be bound as a string, so rawQuery throws, the error is logged and 0 is returned.
                cursor = db.rawQuery("SELECT COUNT(msg_id) FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? " +
                        " and venderId=? and msg_type<>?", new String[]{pin,venderId,msgKind});
                while (cursor.moveToNext()) {
                    count = cursor.getInt(0);

                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "DBHelper.getUnreadChatMsgNumber()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /***
     * 根据消息id删除消息
     *
     * @param msgId
     */
    public synchronized int deleteChatMsg(String msgId) {
        // Returns the number of rows deleted, 0 when no row has that msg_id, and -1 when the
        // database is closed or the delete throws.
        Logger.d(TAG, "DBHelper.deleteChatMsg() ---->");
            int effectNumber = -1;
            if (isDBOpen()) {
                try {
                    // Not scoped by user or conversation: every row with this msg_id is removed,
                    // so two rows sharing one id both go and the result is 2.
                    effectNumber = db.delete(TABLE_CHAT_MESSAGE, "msg_id =?", new String[]{msgId});
                } catch (Exception e) {
                    Logger.e(TAG, "deleteChatMsg(), 异常: " + e.toString());
                }
            }
            return effectNumber;
    }

    /**
     * 根据消息类型删除本地消息
     * @param msgType
     */
    public synchronized void deleteChatMsgByKind(String msgType) {
        // Removes the rows of one msg_type and reports nothing back; errors are only logged.
        Logger.d(TAG, "------ deleteChatMsgAboutJimi(). msg_type: " + msgType + " ------>");
        if (isDBOpen()) {
            try {
                // No user_pin or venderId condition, so rows of this type are removed for every
                // user and conversation in the table.
                db.execSQL("DELETE FROM " + TABLE_CHAT_MESSAGE + " WHERE msg_type=?", new Object[]{msgType});
            } catch (Exception e) {
                Logger.e(TAG, "deleteChatMsgByKind(), 异常: " + e.toString());
            }
        }
        Logger.d(TAG, "<------ deleteChatMsgAboutJimi() ------");
    }


    /**
     * 根据消息id列表删除消息
     *
     * @param msgIds
     */
    public int deleteChatMsg(ArrayList<String> msgIds) {
        // Deletes all ids inside one transaction, so either every delete commits or, after an
        // exception, none do. The result is the total row count over all ids. For ids [a, b],
        // where a removes one row and b removes none, it returns 1. An empty list returns -1, the
        // same value as a closed database, a null list or a rolled-back batch.
        Logger.d(TAG, "DBHelper.deleteChatMsg() ---->");
            int effectNumber = -1;
            if (isDBOpen()) {
                try {
                    // The transaction opens before the loop, so the deletes for all ids commit
                    // together or not at all.
                    db.beginTransaction();
                    for (String msgId : msgIds) {
                        // Math.max lifts the starting -1 to 0 on the first pass, so the -1
                        // sentinel survives only when the loop body never runs.
                        effectNumber = Math.max(effectNumber, 0) + db.delete(TABLE_CHAT_MESSAGE, "msg_id =?", new String[]{msgId});
                    }
                    // Reached only when every delete returned; without it, the endTransaction call
                    // below rolls everything back.
                    db.setTransactionSuccessful();
                } catch (Exception e) {
                    // Any deletes counted before the failure are rolled back by endTransaction, so
                    // the partial total would be wrong and is replaced with -1.
                    effectNumber = -1;
                    Logger.e(TAG, "deleteChatMsg(), 异常: " + e.toString());
                } finally {
                    try {
                        // endTransaction commits when setTransactionSuccessful was called and
                        // rolls back otherwise; the open and inTransaction checks stop it from
                        // running on a handle with nothing to end.
                        if (null != db && db.isOpen()) {
                            if (db.inTransaction()) {
                                db.endTransaction();
                            }
                        }
                    } catch (Exception e) {
                        // A failure while ending the transaction is only logged at debug level and
                        // does not change the returned count.
                        Logger.d(TAG, "deleteChatMsg()>>><<< 关闭事务失败");
                    }
                }
            }
            return effectNumber;
    }

    /***
     * 删除当前用户的聊天消息
     *
     * @param pin
     */
    public synchronized int deleteChatMsgCurrentUser(String pin) {
        // Deletes the user's rows across all conversations, drafts and evaluation data included;
        // -1 for an empty pin, a closed database or an error.
        Logger.d(TAG, "DBHelper.deleteChatMsgCurrentUser() ---->,pin:" + pin);
        int effectNumber = -1;
        if (TextUtils.isEmpty(pin)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // user_pin has NOCASE collation, so this also removes rows whose stored pin
                // differs from the argument only in ASCII letter case.
                effectNumber = db.delete(TABLE_CHAT_MESSAGE, "user_pin =?", new String[]{pin});
            } catch (Exception e) {
                Logger.e(TAG, "deleteChatMsgCurrentUser(), 异常: " + e.toString());
            }
        }
        return effectNumber;
    }

    /***
     * 删除某个会话中的聊天消息
     *
     * @param pin
     * @param vendorId
     */
    public synchronized int deleteChatMsgOfAConversation(String pin, String vendorId) {
        // Both ids must be non-empty; otherwise -1 is returned without touching the table.
        Logger.d(TAG, "DBHelper.deleteChatMsgOfAConversation() ---->,pin:" + pin);
        int effectNumber = -1;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(vendorId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // Removes the whole conversation for this user, including draft rows and any
                // stored evaluation fields; returns the number of rows removed.
                effectNumber = db.delete(TABLE_CHAT_MESSAGE, "user_pin =? and venderId=?", new String[]{pin, vendorId});
            } catch (Exception e) {
                Logger.e(TAG, "deleteChatMsgOfAConversation(), 异常: " + e.toString());
            }
        }
        return effectNumber;
    }

    /**
     * Deletes only the conversation rows whose msg_send_status equals isDraft, leaving the other
     * messages in place; -1 on empty ids, a closed database or an error.
     */
    public synchronized int deleteDraftChatMsg(String pin, String vendorId,int isDraft) {
        Logger.d(TAG, "DBHelper.deleteDraftChatMsg() ---->,pin:" + pin+", vendorId:"+vendorId+", isDraft:"+isDraft);
        int effectNumber = -1;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(vendorId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else {
            if (isDBOpen()) {
                try {
                    // isDraft is bound as text, and msg_send_status has INTEGER affinity, so
                    // SQLite turns the text into a number before comparing, e.g. isDraft 5 is
                    // bound as "5" and matches a stored 5.
                    effectNumber = db.delete(TABLE_CHAT_MESSAGE, "user_pin =? and venderId=? and msg_send_status=?", new String[]{pin, vendorId, String.valueOf(isDraft)});
                } catch (Exception e) {
                    Logger.e(TAG, "deleteChatMsgOfAConversation(), 异常: " + e.toString());
                }
            }
            // Logged whenever both ids were non-empty, whether or not any row was deleted.
            Logger.i(TAG, "deleteDraftChatMsg <------");
        }
        return effectNumber;
    }

    /***
     * 将正在发送的消息改为发送失败的消息
     *
     * @param pin        当前用户
     * @param venderId   临时会话ID
     * @param emojiType 要排除的消息
     */
    public synchronized void updateProgressToSendFailChatMsg(String pin, String venderId,String emojiType) {
        // Rewrites rows still marked as sending to failed, for one conversation; nothing is
        // returned, and errors are only logged.
        Logger.d(TAG, "DBHelper.updateProgressToSendFailChatMsg() ---->");
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // Only rows with msg_direction=0 and msg_send_status equal to MSG_SENDING change.
                // Rows whose msg_type equals emojiType are kept, and so are rows with a NULL
                // msg_type, because <> against NULL is never true. A null emojiType binds NULL, so
                // no row matches at all.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET msg_send_status=? WHERE msg_send_status=? "
                                + "AND msg_direction=0 AND user_pin=? and venderId=? and msg_type<>? ",
                        new String[]{String.valueOf(EnumMessageSendStatus.MSG_FAILED.value()),
                                String.valueOf(EnumMessageSendStatus.MSG_SENDING.value()), pin,venderId,emojiType}
                );
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateProgressToSendFailChatMsg()异常:", e);
            }
        }
    }
    /**
     * 更新评价结果状态
     */
    public synchronized void updateEvaRes(String pin,String venderId,String msgId,String evaRes){
        // Sets eva_result on one message of a conversation; msgId is not checked, and a null one
        // binds NULL, which matches no row.
        Logger.d(TAG, "DBHelper.updateEvaRes() ---->");
        if(TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)){
            Logger.e(TAG, "pin is null!");
        }else if(isDBOpen()){
            try {
                // The filter includes user_pin and venderId as well as msg_id, so a matching
                // msg_id in another user's or conversation's row is left alone.
                db.execSQL("UPDATE "+TABLE_CHAT_MESSAGE+" SET eva_result=? WHERE "
                        +" user_pin=? and venderId=? and msg_id=? ",
                        new String[]{evaRes, pin, venderId,msgId}
                );
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateEvaRes()异常:", e);
            }
        }
    }

    /**
     * 更新评价是否显示标识
     */
    public synchronized void updateEvaResult(String pin,String venderId,String msgId,String evaResultStatus){
        // Same scoping as updateEvaRes, but writes eva_result_status, the value selectEvaResult
        // reads back.
        Logger.d(TAG, "DBHelper.updateEvaRes() ---->");
        if(TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)){
            Logger.e(TAG, "pin is null!");
        }else if(isDBOpen()){
            try {
                // A null evaResultStatus binds NULL and clears the column for the matched row.
                db.execSQL("UPDATE "+TABLE_CHAT_MESSAGE+" SET eva_result_status=? WHERE "
                                +" user_pin=? and venderId=? and msg_id=? ",
                        new String[]{evaResultStatus, pin, venderId,msgId}
                );
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateEvaRes()异常:", e);
            }
        }
    }

    /**
     * 更新评价之后在列表中的位置
     */
    public synchronized void updateEvaPos(String pin,String venderId,String msgId,int pos){
        // Writes the int pos into eva_pos for one message; selectEvaResPos reads it back.
        Logger.d(TAG, "DBHelper.updateEvaPos() ---->");
        if(TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)){
            Logger.e(TAG, "pin is null!");
        }else if(isDBOpen()){
            try {
                // pos is bound as an integer, not as text, because the array is Object[] here.
                db.execSQL("UPDATE "+TABLE_CHAT_MESSAGE+" SET eva_pos=? WHERE "
                        +" user_pin=? and venderId=? and msg_id=? ",
                        new Object[]{pos, pin, venderId,msgId}
                );
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateEvaPos()异常:", e);
            }
        }
    }

    /**
     * 查询评价结果状态
     */
    public String selectEvaRes(String pin,String venderId,String msgId){
        // Reads eva_result for one message; "" when inputs are empty, the database is closed, no
        // row matches or the query fails.
        Logger.d(TAG, "DBHelper.selectEvaRes() ---->,pin" + pin);
        Cursor cursor = null;
        String evaRes = "";
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // SELECT * fetches the whole row although only eva_result is read. A null msgId
                // cannot be bound as a string, so rawQuery throws and the error is caught, leaving
                // "".
                cursor = db.rawQuery("SELECT * FROM "+TABLE_CHAT_MESSAGE
                        +" WHERE user_pin=? AND venderId=? AND msg_id=?",
                        new String[]{pin,venderId,msgId});
                // With several rows sharing the msg_id, the loop keeps the last row's value. A
                // NULL column makes getString return null, so a row never passed to updateEvaRes
                // yields null, not "".
                while (cursor.moveToNext()) {
                    evaRes = cursor.getString(cursor
                            .getColumnIndex("eva_result"));
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "DBHelper.selectEvaRes()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return evaRes;
    }

    /**
     * 查询评价显示信息
     */
    public String selectEvaResult(String pin,String venderId,String msgId){
        // Same lookup as selectEvaRes, returning eva_result_status instead; a stored NULL comes
        // back as null, while a missing row gives "".
        Logger.d(TAG, "DBHelper.selectEvaRes() ---->,pin" + pin);
        Cursor cursor = null;
        String evaResultStatus = "";
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                cursor = db.rawQuery("SELECT * FROM "+TABLE_CHAT_MESSAGE
                                +" WHERE user_pin=? AND venderId=? AND msg_id=?",
                        new String[]{pin,venderId,msgId});
                while (cursor.moveToNext()) {
                    // The last matching row wins when msg_id is duplicated within the
                    // conversation.
                    evaResultStatus = cursor.getString(cursor
                            .getColumnIndex("eva_result_status"));
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "DBHelper.selectEvaRes()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return evaResultStatus;
    }

    /**
     * 查询评价消息位置
     */
    public int selectEvaResPos(String pin,String venderId,String msgId){
        // Returns eva_pos for one message, or 0 when inputs are empty, the database is closed, no
        // row matches or the query fails.
        Logger.d(TAG, "DBHelper.selectEvaResPos() ---->,pin" + pin);
        Cursor cursor = null;
        int pos = 0;
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                cursor = db.rawQuery("SELECT * FROM "+TABLE_CHAT_MESSAGE
                                +" WHERE user_pin=? AND venderId=? AND msg_id=?",
                        new String[]{pin,venderId,msgId});
                while (cursor.moveToNext()) {
                    // getInt returns 0 for a NULL column, so a row never passed to updateEvaPos
                    // looks the same as a stored position of 0 or a missing row.
                    pos = cursor.getInt(cursor
                            .getColumnIndex("eva_pos"));
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "DBHelper.selectEvaResPos()异常:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return pos;
    }

    /**
     * 更新消息的mid和发送状态
     *
     * @param msgId
     * @param mid
     * @param sendState
     */
    public synchronized void updateChatMsgSendState(String msgId, long mid, int sendState) {
        // Called with the server-assigned mid and a new send status; affects every row carrying
        // this msg_id, whatever its user or conversation.
        Logger.i(TAG, "updateChatMsgState --->, msd_id:" + msgId + ", sendState:" + sendState);
        if (isDBOpen()) {
            try {
                // mid is a long bound into a TEXT column, so it is stored as its decimal text,
                // e.g. 12345 becomes "12345"; the readers parse that back with Long.parseLong and
                // IsRepeatedMsg compares against the same text.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET mid=? , msg_send_status= ? " + " WHERE msg_id = ? ",
                        new Object[]{mid, sendState, msgId});
            } catch (Exception e) {
                Logger.e(TAG, "updateChatMsgState,操作数据库出错: " + e.toString());
            }
        }
        Logger.i(TAG, "updateChatMsgState <------");
    }

    /**
     *更新msg_type为评价类型
     * @param pin
     * @param vendorId
     * @param evaType
     * @param msgId
     */
    public synchronized void updateEvaType(String pin,String vendorId,String evaType,String msgId) {
        // Overwrites msg_type for one message of a conversation; the ids are not checked for
        // emptiness, and a null one binds NULL, matching no row.
        Logger.d(TAG, "DBHelper.updateEvaType() ---->");
        if (isDBOpen()) {
            try {
                // Once msg_type changes, that row is counted, listed or skipped by the msg_type<>?
                // filters of the edit readers according to its new value.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET msg_type=? WHERE msg_id =? " +
                        "AND user_pin=? AND venderId=?",
                        new Object[]{evaType,msgId,pin,vendorId});
            } catch (Exception e) {
                Logger.e(TAG, "updateEvaType,操作数据库出错: " + e.toString());
            }
        }
        Logger.d(TAG, "DBHelper.updateEvaType() <------");
    }
    /**
     * 更新消息的mid
     *
     * @param mid
     * @param msgId
     */
    public synchronized void updateChatMsgMid(long mid, String msgId) {
        // Sets only mid, leaving the send status unchanged, for every row with this msg_id.
        Logger.d(TAG, "DBHelper.updateChatMsgSendState() ---->");
        if (isDBOpen()) {
            try {
                // As in updateChatMsgSendState, the long mid is stored as decimal text in the TEXT
                // column.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET mid=? where msg_id =?",
                        new Object[]{mid, msgId});
            } catch (Exception e) {
                Logger.e(TAG, "updateChatMsgEva,操作数据库出错: " + e.toString());
            }
        }
    }

    /***
     * 当打开某个联系人时，将消息改为已读
     *
     * @param pin
     * @param venderId
     */
    public synchronized void updateChatMsgUnreadStatetoReadState(String pin,String venderId) {
        // Marks the conversation's unread rows as read; only rows that are UNREAD with
        // msg_direction=1 change, so other statuses are kept.
        Logger.d(TAG, "DBHelper.updateChatMsgUnreadStatetoReadState() ---->,pin:" + pin + ",opPin" + venderId);
        if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // Both status values are bound as text and converted by the INTEGER affinity of
                // msg_status, so they match the stored numbers.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET msg_status=? WHERE msg_status=? " + "AND msg_direction=1 AND user_pin=? and venderId=?",
                        new String[]{String.valueOf(EnumMessageReadStatus.READ.value()), String.valueOf(EnumMessageReadStatus.UNREAD.value()), pin,venderId});

            } catch (Exception e) {
                Logger.e(TAG, "updateChatMsgUnreadStatetoReadState,操作数据库异常: " + e.toString());
            }
        }
    }

    /**
     * 更新数据
     *
     * @param msg_id
     * @param msg
     */
    public synchronized void updateChatMsg(String msg_id, Object msg) {
        // Anything that is not a ChatMessage is ignored without a log line, as is a closed
        // database.
        if (msg instanceof ChatMessage) {
            ChatMessage data = (ChatMessage) msg;
            if (isDBOpen()) {
                try {
                    // Rewrites 38 columns by msg_id, for every row with that id; user_pin, msg_id,
                    // the product columns and the eva columns are left as they are, so product
                    // data changes through updateChatMsgProduct. The parameter array is built
                    // inside the try, so a null from, to, body, chatinfo or status enum is caught
                    // and logged.
                    db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET aid=?,from_app=?,from_pin=?,from_client_type=?,to_app=?,to_pin=?,to_client_type=?,ver=?,len=?,datetime=?,mid=?,gid=?,lang=?,msg_type=?,content=?,style=?,url=?,width=?,height=?,thumbnail=?,duration=?,format=?,title=?,image=?,desc=?,name=?,size=?,keyWordPrompt=?,urlPrompMap=?," +
                                    "groupId=?,venderId=?,pid=?,orderId=?,entry=?,msg_direction=?,msg_status=?,msg_send_status=?,file_path=? WHERE msg_id = ?",
                            new Object[]{data.aid, data.from.app, data.from.pin, data.from.clientType, data.to.app, data.to.pin, data.to.clientType, data.ver, data.len, data.datetime, data.mid, data.gid, data.lang, data.body.type, data.body.content, data.body.style
                                    , data.body.url, data.body.width, data.body.height, data.body.thumbnail, data.body.duration, data.body.format, data.body.title, data.body.image, data.body.desc, data.body.name, data.body.size, data.body.keyWordPrompt, data.body.urlPrompMap
                                    , data.body.chatinfo.groupId, data.body.chatinfo.venderId, data.body.chatinfo.pid, data.body.chatinfo.orderId, data.body.chatinfo.entry, data.msg_direction.value(), data.messageReadStatus.value(), data.messageSendStatus.value(),
                                    TextUtils.isEmpty(data.file_path) ? data.thumbnailPath : data.file_path,
                                    msg_id
                            });
                } catch (Exception e) {
                    // The second log line dumps the handle and the whole message, to show which
                    // data failed to update.
                    Logger.e(TAG, "updateChatMsg,操作数据库出错: " + e.toString());
                    Logger.e(TAG, db.toString() + "  " + data.toString());
                }
            }
        }
    }

    /**
     * 更新商品信息数据
     *
     * @param msg_id
     * @param msg
     */
    public synchronized void updateChatMsgProduct(String msg_id, Object msg) {
        // Only the three product columns change, and only for a ChatMessage; other types are
        // ignored.
        if (msg instanceof ChatMessage) {
            ChatMessage data = (ChatMessage) msg;
            if (isDBOpen()) {
                try {
                    // A null mgProductBody throws a NullPointerException here, which the catch
                    // below logs, and no row changes.
                    db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET productName=?,productPrice=?,productImg=? WHERE msg_id = ?",
                            new Object[]{data.mgProductBody.name, data.mgProductBody.price2, data.mgProductBody.imgurl, msg_id});
                } catch (Exception e) {
                    Logger.e(TAG, "updateChatMsgProduct,操作数据库出错: " + e.toString());
                    Logger.e(TAG, db.toString() + "  " + data.toString());
                }
            }
        }
    }


    /***
     * 当语音上传成功的时候更新语音URL
     *
     * @param msg_id
     * @param url
     */
    public synchronized void updateVoiceUrl(String msg_id, String url) {
        // Replaces only the url column of every row with this msg_id; the rest of the message
        // stays as stored.
        Logger.i(TAG, "updateVoiceUrl --->, msd_id:" + msg_id + ", url:" + url);
        if (isDBOpen()) {
            try {
                // A null url binds NULL and clears the column.
                db.execSQL("UPDATE " + TABLE_CHAT_MESSAGE + " SET url=?  WHERE msg_id = ?",
                        new Object[]{url, msg_id});
            } catch (Exception e) {
                Logger.e(TAG, "updateVoiceUrl,操作数据库出错: " + e.toString());
            }
        }
    }

    /***
     * 获取最后一条未读的收到的消息
     *
     * @param pin 当前用户
     */
    public Object getLastChatDownMsg(String pin) {
        // Returns null when pin is empty, the database is closed, no row matches or the query
        // fails before the message object is created.
        ChatMessage returnMsg = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // Across all of the user's conversations. The literal msg_status=0 is fixed in the
                // SQL, unlike the counters, which bind EnumMessageReadStatus.UNREAD.value(). There
                // is no ORDER BY, so the row picked is the last one the cursor yields.
                cursor = db.rawQuery("SELECT *  FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? AND msg_direction=1 and msg_status=0", new String[]{pin});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getLastChatDownMsg() ----, cursor.getCount():" + cursor.getCount());
                    // returnMsg is created before the columns are read, so if a later read throws,
                    // the catch below only logs it and the caller gets a message filled up to the
                    // failing field.
                    if (cursor.moveToLast()) {
                        returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));
                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));
                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor.getColumnIndex("to_client_type"));
                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        // A NULL or non-numeric mid makes parseLong throw, which leaves a partly
                        // filled message, as described above.
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));
                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));
                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        // The product body is always created, even for rows whose product columns
                        // hold "" or NULL, so callers get no null check signal from it.
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));


                        // The stored ints are turned back into enums through each enum's own int
                        // lookup, the reverse of the value() calls used when writing.
                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        // These three stay NULL (or 0 for eva_pos via getInt) until the updateEva
                        // methods have written them.
                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));
                        Logger.d(TAG, "getLastChatDownMsg(),取出的数据 TcpDownAnswer:  " + returnMsg.toString());
                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getLastChatDownMsg出错 ", e);
            } finally {
                // Closed in finally on every path, including when a field read throws.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return returnMsg;
    }


    /***
     * 获取一定数量的聊天消息
     *
     * @param pin          当前用户PIN
     * @param top          查询的起始偏移
     * @param bottomOrTop  查询的条数
     * @param bottomOrTop2 是否按时间倒序排序
     */
    public ArrayList<Object> getChatMsgLimit(String pin,String venderId,int top, int bottomOrTop, boolean bottomOrTop2) {
        // top is the row offset and bottomOrTop the number of rows, passed to SQLite's LIMIT
        // offset,count; e.g. top 20, bottomOrTop 20 with bottomOrTop2 true gives the 21st to 40th
        // newest rows. The result is null when inputs are empty or the database is closed.
        Logger.d(TAG, "DBHelper.getChatMsgLimit() ---->, pin:" + pin + ", top:" + bottomOrTop);
        ArrayList<Object> resultObjList = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
            // Empty inputs are tracked with the pin and venderId values in the reason text, then
            // null is returned.
            MobTrack.putTrack(TAG + ".getChatMsgLimit.", "",2,
                    "pin"+pin+" to_pin"+venderId, "获取聊天消息失败",0);
        } else if (isDBOpen()) {
            try {
                String rawWhere;
                // datetime is TEXT, so ORDER BY compares strings, and the order is chronological
                // only when every stored datetime uses the same fixed-width layout. Rows with
                // msg_send_status 3 are left out, as are rows whose status is NULL, because <>
                // against NULL is never true.
                rawWhere = "SELECT *  FROM " + TABLE_CHAT_MESSAGE
                        + " WHERE user_pin=? AND venderId=? "
                        + " AND msg_send_status<>3 "
                        + "ORDER BY datetime " + (bottomOrTop2 ? "DESC" : "ASC")
                        + " LIMIT ?,?";

                // The offset and count are bound as strings; SQLite converts them to integers
                // because they hold plain digits.
                cursor = db.rawQuery(rawWhere, new String[]{pin,venderId,
                        String.valueOf(top),
                        String.valueOf(bottomOrTop)});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():"
                            + cursor.getCount());
                    // The list is created before the loop, so no rows give an empty list rather
                    // than null.
                    resultObjList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ChatMessage returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor.getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        // mid comes back as decimal text from the TEXT column and is parsed to a
                        // long; a NULL or non-numeric value throws and ends the loop.
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));
                        // Each message is added only after all of its fields are read, so a row
                        // that throws midway is not added, and the list returned holds the rows
                        // read before it.
                        resultObjList.add(returnMsg);
                    }
                }
            } catch (Throwable e) {
                // Throwable is caught here, as in saveChatMsg, and the error text is tracked; the
                // partly filled list, or null if the query itself failed, is returned.
                Logger.eWithThrowable(TAG, "getChatMsgLimit出错 ", e);
                MobTrack.putTrack(TAG + ".getChatMsgLimit.", "",2,
                        e.toString(), "获取聊天消息失败",0);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }else {
            // A closed database is tracked too, and null is returned.
            MobTrack.putTrack(TAG + ".getChatMsgLimit.","", 2, "db is null or db is closed", "获取聊天消息失败", 0);
        }
        return resultObjList;
    }

    // 编辑聊天记录时使用，检索时排除指定类型的消息
    public ArrayList<Object> getChatMsgLimitEdit(String pin,String venderId,int top, int bottomOrTop, boolean bottomOrTop2,String noContain) {
        // Same paging and mapping as getChatMsgLimit, plus exclusion of one msg_type; failures are
        // only logged, with no MobTrack report.
        Logger.d(TAG, "DBHelper.getChatMsgLimit() ---->, pin:" + pin + ", top:" + bottomOrTop);
        ArrayList<Object> resultObjList = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                String rawWhere;
                // msg_type<>? also drops rows whose msg_type is NULL, since <> against NULL is
                // never true; getChatMsgNumberEdit counts with the same exclusion.
                rawWhere = "SELECT *  FROM " + TABLE_CHAT_MESSAGE
                        + " WHERE user_pin=? AND venderId=? "
                        + " AND msg_send_status<>3 AND msg_type<>? "
                        + "ORDER BY datetime " + (bottomOrTop2 ? "DESC" : "ASC")
                        + " LIMIT ?,?";

                // A null noContain cannot be bound as a string, so rawQuery throws before the list
                // exists and the method returns null.
                cursor = db.rawQuery(rawWhere, new String[]{pin,venderId,noContain,
                        String.valueOf(top),
                        String.valueOf(bottomOrTop)});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():"
                            + cursor.getCount());
                    // As in getChatMsgLimit, an empty result is an empty list and a mid-loop
                    // failure returns the rows read so far.
                    resultObjList = new ArrayList<>();
                    while (cursor.moveToNext()) {
                        ChatMessage returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor.getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));
                        resultObjList.add(returnMsg);
                    }
                }
            } catch (Exception e) {
                // Only Exception is caught here, not Throwable, so Errors thrown while reading
                // propagate.
                Logger.eWithThrowable(TAG, "getChatMsgLimit出错 ", e);

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return resultObjList;
    }

    /***
     * 获取未读聊天消息
     *  @param pin        当前用户PIN
     * @param venderId 会话的venderId
     */
    public ArrayList<Object> getChatMsgUnRead(String pin,String venderId) {
        // Returns every unread message of the conversation with msg_direction 1, in no set order,
        // or null when inputs are empty, the database is closed or the query fails.
        Logger.d(TAG, "DBHelper.getChatMsgUnRead() ---->, pin:" + pin + ", opPin:" + venderId);
        ArrayList<Object> resultObjList = null;
        Cursor cursor = null;
        // All three preconditions share one test, so empty ids return null without the error log
        // the other readers write.
        if (!TextUtils.isEmpty(pin) && !TextUtils.isEmpty(venderId) && isDBOpen()) {
            try {
                String rawWhere;
                // No LIMIT and no ORDER BY: the whole unread set is loaded, in whatever order
                // SQLite returns it.
                rawWhere = "SELECT *  FROM " + TABLE_CHAT_MESSAGE
                        + " WHERE user_pin=? AND venderId=? AND "
                        + " msg_status=? AND msg_direction=1 ";

                cursor = db.rawQuery(rawWhere, new String[]{pin,venderId,
                        String.valueOf(EnumMessageReadStatus.UNREAD.value())});

                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getChatMsgUnRead() ----, cursor.getCount():" + cursor.getCount());
                    resultObjList = new ArrayList<>();

                    // Each row becomes a new ChatMessage with the same field mapping as
                    // getChatMsgLimit, including the product body and the eva fields.
                    while (cursor.moveToNext()) {
                        ChatMessage returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor.getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));
                        resultObjList.add(returnMsg);
                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getChatMsgUnRead ", e);

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return resultObjList;
    }

    /***
     * 获取会话中的最后一条消息
     *  @param pin          当前用户ID
     * @param venderId 会话的venderId
     */
    public Object getRecentChatMsg(String pin, String venderId) {

        // Returns the conversation's last row as the cursor yields it, drafts included, or null
        // when there are none or a read fails before the message is created.
        ChatMessage returnMsg = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {

                // No ORDER BY and no status filter, so the row chosen depends on the order SQLite
                // returns rows in, not on datetime.
                cursor = db.rawQuery("SELECT *  FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? AND venderId=?",
                        new String[]{pin,venderId});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());
                    // moveToLast is false for an empty cursor, which leaves returnMsg null.
                    if (cursor.moveToLast()) {
                        returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor
                                .getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));

                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getChatMsgLimit出错 ", e);

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return returnMsg;
    }

    /***
     * 获取除emojitype类型消息以外的最后一条消息
     *  @param pin          当前用户ID
     * @param venderId 会话的venderId
     */
    public Object getRecentChatMsgExceptJimi(String pin, String venderId,String emojitype) {

        // Picks the conversation's message with the greatest datetime string among those whose
        // msg_type differs from emojitype.
        ChatMessage returnMsg = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null! or to_pin is null");
        } else if (isDBOpen()) {
            try {
                // Sorted by the datetime text, so the layout rule noted in getChatMsgLimit
                // applies; rows with equal datetime come in no set order. Rows with a NULL
                // msg_type are skipped, and a null emojitype makes rawQuery throw, which is
                // caught, leaving null.
                cursor = db.rawQuery("SELECT *  FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? AND venderId=? and msg_type<>? ORDER BY datetime desc",
                        new String[]{pin,venderId,emojitype});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getRecentChatMsgExceptJImi() ----, cursor.getCount():" + cursor.getCount());
                    // With DESC ordering the first row is the latest, the reverse of the
                    // moveToLast approach in the neighbouring readers.
                    if (cursor.moveToFirst()) {
                        returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor
                                .getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));

                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getRecentChatMsgExceptJImi出错 ", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return returnMsg;
    }

    /**
     * 获取最新的一条自己发送的消息
     * @param pin
     * @param venderId
     * @return
     */
    public Object getRecentSendChatMsg(String pin, String venderId) {
        // Returns the conversation's last msg_direction=0 row as the cursor yields it, or null
        // when there is none.
        ChatMessage returnMsg = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(venderId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
        } else if (isDBOpen()) {
            try {
                // No ORDER BY or send-status filter, so draft rows with direction 0 are candidates
                // too.
                cursor = db.rawQuery("SELECT *  FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? AND venderId=? and msg_direction = 0",
                        new String[]{pin,venderId});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getChatMsgLimit() ----, cursor.getCount():" + cursor.getCount());
                    // As in getRecentChatMsg, "last" is the cursor's last row, not the latest
                    // datetime.
                    if (cursor.moveToLast()) {
                        returnMsg = new ChatMessage();
                        returnMsg.id = cursor.getString(cursor.getColumnIndex("msg_id"));
                        returnMsg.aid = cursor.getString(cursor.getColumnIndex("aid"));

                        returnMsg.from = new BaseMessage.From();
                        returnMsg.from.app = cursor.getString(cursor.getColumnIndex("from_app"));
                        returnMsg.from.pin = cursor.getString(cursor.getColumnIndex("from_pin"));
                        returnMsg.from.clientType = cursor.getString(cursor.getColumnIndex("from_client_type"));

                        returnMsg.to = new BaseMessage.To();
                        returnMsg.to.app = cursor.getString(cursor.getColumnIndex("to_app"));
                        returnMsg.to.pin = cursor.getString(cursor.getColumnIndex("to_pin"));
                        returnMsg.to.clientType = cursor.getString(cursor
                                .getColumnIndex("to_client_type"));

                        returnMsg.ver = cursor.getString(cursor.getColumnIndex("ver"));
                        returnMsg.len = cursor.getInt(cursor.getColumnIndex("len"));
                        returnMsg.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
                        returnMsg.mid = Long.parseLong(cursor.getString(cursor.getColumnIndex("mid")));
                        returnMsg.gid = cursor.getString(cursor.getColumnIndex("gid"));
                        returnMsg.lang = cursor.getString(cursor.getColumnIndex("lang"));

                        returnMsg.body = new TcpChatMessageBody();
                        returnMsg.body.type = cursor.getString(cursor
                                .getColumnIndex("msg_type"));
                        returnMsg.body.content = cursor.getString(cursor
                                .getColumnIndex("content"));
                        returnMsg.body.style = cursor.getString(cursor
                                .getColumnIndex("style"));
                        returnMsg.body.url = cursor.getString(cursor
                                .getColumnIndex("url"));
                        returnMsg.body.width = cursor.getString(cursor
                                .getColumnIndex("width"));
                        returnMsg.body.height = cursor.getString(cursor
                                .getColumnIndex("height"));
                        returnMsg.body.thumbnail = cursor.getString(cursor
                                .getColumnIndex("thumbnail"));
                        returnMsg.body.duration = cursor.getInt(cursor
                                .getColumnIndex("duration"));
                        returnMsg.body.format = cursor.getString(cursor
                                .getColumnIndex("format"));
                        returnMsg.body.title = cursor.getString(cursor
                                .getColumnIndex("title"));
                        returnMsg.body.image = cursor.getString(cursor
                                .getColumnIndex("image"));
                        returnMsg.body.desc = cursor.getString(cursor
                                .getColumnIndex("desc"));
                        returnMsg.body.name = cursor.getString(cursor
                                .getColumnIndex("name"));
                        returnMsg.body.size = cursor.getLong(cursor
                                .getColumnIndex("size"));
                        returnMsg.body.keyWordPrompt = cursor.getString(cursor
                                .getColumnIndex("keyWordPrompt"));
                        returnMsg.body.urlPrompMap = cursor.getString(cursor
                                .getColumnIndex("urlPrompMap"));

                        returnMsg.body.chatinfo = new TcpChatMessageBody.ChatInfo();
                        returnMsg.body.chatinfo.groupId = cursor.getString(cursor
                                .getColumnIndex("groupId"));
                        returnMsg.body.chatinfo.venderId = cursor.getString(cursor
                                .getColumnIndex("venderId"));
                        returnMsg.body.chatinfo.pid = cursor.getString(cursor
                                .getColumnIndex("pid"));
                        returnMsg.body.chatinfo.orderId = cursor.getString(cursor
                                .getColumnIndex("orderId"));
                        returnMsg.body.chatinfo.entry = cursor.getString(cursor
                                .getColumnIndex("entry"));
                        returnMsg.mgProductBody = new IepGetProduct.Body();
                        returnMsg.mgProductBody.name = cursor.getString(cursor
                                .getColumnIndex("productName"));
                        returnMsg.mgProductBody.price2 = cursor.getString(cursor
                                .getColumnIndex("productPrice"));
                        returnMsg.mgProductBody.imgurl = cursor.getString(cursor
                                .getColumnIndex("productImg"));



                        returnMsg.msg_direction = EnumMessageDirection.valueOf(cursor.getInt(cursor.getColumnIndex("msg_direction")));
                        returnMsg.messageReadStatus = EnumMessageReadStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_status")));
                        returnMsg.messageSendStatus = EnumMessageSendStatus.valueOf(cursor.getInt(cursor.getColumnIndex("msg_send_status")));

                        returnMsg.file_path = cursor.getString(cursor.getColumnIndex("file_path"));

                        returnMsg.eva_result = cursor.getString(cursor.getColumnIndex("eva_result"));
                        returnMsg.eva_result_status = cursor.getString(cursor.getColumnIndex("eva_result_status"));
                        returnMsg.eva_pos = cursor.getInt(cursor.getColumnIndex("eva_pos"));
                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getChatMsgLimit出错 ", e);

            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return returnMsg;
    }
    /**
     * 获取聊天草稿
     *
     * @param pin       当前pin
     * @param vendorId  会话的venderId
     * @param isDraft   草稿对应的发送状态值
     * @return
     */
    public String getRecentChatMsgDraft(String pin, String vendorId, int isDraft) {
        // Reads only the content column of the conversation's last row whose msg_send_status
        // equals isDraft.
        String msg_content = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(pin)||TextUtils.isEmpty(vendorId)) { // pin 为空
            Logger.e(TAG, "pin is null!");
            // Empty ids give "", while a closed database, no matching row or a query error leave
            // null, so callers must handle both.
            msg_content = "";
        } else if (isDBOpen()) {
            try {
                // isDraft is bound as text and converted by the INTEGER affinity of
                // msg_send_status, e.g. 7 is bound as "7" and matches a stored 7.
                cursor = db.rawQuery(
                        "SELECT * FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? AND venderId=? AND msg_send_status=?",
                        new String[]{pin,vendorId, String.valueOf(isDraft)});
                if (cursor != null) {
                    Logger.d(TAG, "DBHelper.getRecentChatMsgDraft() ----, cursor.getCount():" + cursor.getCount());
                    // When several drafts exist, the last row the cursor yields wins, since there
                    // is no ORDER BY.
                    if (cursor.moveToLast()) {
                        msg_content = cursor.getString(cursor.getColumnIndex("content"));
                    }
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getRecentChatMsgDraft出错 ", e);
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        // A stored NULL content also comes back as null.
        return msg_content;
    }



    /**
     * Checks whether a message with server id msgId is already stored for this user and vendor,
     * e.g. to skip a duplicate delivery.
     */
    public boolean IsRepeatedMsg(String pin, String venderId, long msgId){
        Cursor cursor = null;
        boolean result = false;
        // msgId 0 returns false without a query; venderId is not checked here, and a null one
        // makes rawQuery throw, which is caught, so the result is false.
        if (TextUtils.isEmpty(pin) || msgId == 0) { // pin 为空
            Logger.e(TAG, "pin is null and msgId is null");
        }else if (isDBOpen()) {
            try {
                // mid is stored as decimal text, so msgId is bound as the same text and the
                // compare is a text match, e.g. 12345 matches "12345".
                cursor = db.rawQuery("SELECT * FROM " + TABLE_CHAT_MESSAGE + " WHERE user_pin=? and venderId=?  and mid=? ",
                        new String[]{pin, venderId, String.valueOf(msgId)});
                // Any matching row makes the result true; a query error leaves it false, which
                // reads as not a duplicate.
                if (cursor != null && cursor.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "getChatDownMsgId出错 ", e);
            } finally {
                if(cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return result;
    }

}
