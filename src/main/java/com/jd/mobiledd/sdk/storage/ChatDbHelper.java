/*
 * Stores a chat SDK's local data in one SQLite file: an auto-login row, per-server connection
 * tallies, a cached skill-group id with an expiry window, chat messages, a conversation list and
 * queued monitor reports. One process-wide helper opens the writable handle in its constructor,
 * and every method works through that single handle and checks that it is still open. Message rows
 * become TcpUpAsk or TcpDownAnswer objects according to op_direction, 0 or 1, the same values that
 * saveChatMsg writes. Most methods log failures instead of throwing and return a default such as
 * null, -1, 0 or an empty string. Most writes hold the instance monitor and most reads do not.
 * After release(), the next getInstance call builds a fresh helper and reopens the file.
 */
package com.jd.mobiledd.sdk.storage;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.db.bean.MonitorEntity;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.JsonUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * Several methods build SimpleDateFormat without a Locale, so the default locale and time zone
 * apply. The annotation turns off the lint warning about that.
 */
@SuppressLint("SimpleDateFormat")
public final class ChatDbHelper extends SQLiteOpenHelper {
	/**
	 * The single shared helper. getInstance creates it and release clears it.
	 */
	private static ChatDbHelper instance;
	/**
	 * Appended after "user_pin=?" so the pin comparison ignores ASCII case. For example, "Abc"
	 * matches a stored "abc". The trailing space keeps the following SQL keyword apart from it.
	 */
	private static String collateClause = "COLLATE NOCASE ";
	/**
	 * The one handle that every query and write uses. It is opened in the constructor and set to
	 * null by release, which is why each method checks it for null and for isOpen before use.
	 */
	private SQLiteDatabase database;
	/**
	 * Only getSkillGroupId reads this field, to clear SdkPrefs keys when the cached group id is
	 * missing or stale.
	 */
	private Context context;

	/**
	 * Static and synchronized, so racing threads cannot build two helpers. Only the context from
	 * the first call is kept; contexts passed on later calls are ignored until release clears the
	 * instance.
	 */
	public synchronized static ChatDbHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ChatDbHelper(context);
		}
		return instance;
	}

	/**
	 * Closes the handle, then clears both the handle and the shared instance. Any caller still
	 * holding this object then sees a null database and gets default results. A later getInstance
	 * call opens a new helper.
	 */
	public synchronized void release() {
		if (database != null && database.isOpen()) {
			database.close();
		}
		database = null;
		instance = null;
		// SQLiteOpenHelper.close also releases the helper's own cached database reference. Calling
		// it after the explicit close leaves nothing open.
		close();
	}

	/**
	 * Schema version 10 is passed to the base class. Calling getWritableDatabase here runs
	 * onCreate on a new file, or onUpgrade when the stored version is lower, so every table exists
	 * before any public method runs.
	 */
	private ChatDbHelper(Context context) {
		super(context, "_jd_cd_sdk_im_forjdapp_.db", null, 10);
		this.context = context;
		database = getWritableDatabase();
	}

	/**
	 * Runs only when the file has no schema version yet. Each CREATE uses IF NOT EXISTS, so a
	 * table that is already present is kept as it is. The _MONITOR_ table is not made here;
	 * saveMonitorEntity makes it on first use.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d("DBHelper", "DBHelper.onCreate(), oldVersion:");

		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _LOIGN_INFO_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, "
					+ "user_pwd TEXT, "
					+ "user_update_quick_replay_flag INTEGER, "
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}

		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _AUTO_LOGIN_INFO_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, "
					+ "user_pwd TEXT, "
					+ "user_status TEXT, "
					+ "user_aid TEXT, "
					+ "host TEXT, "
					+ "port INTEGER, "
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}

		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _SERVER_INFO_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, "
					+ "host TEXT, "
					+ "port INTEGER, "
					+ "success INTEGER DEFAULT 0, "
					+ "failure INTEGER DEFAULT 0, "
					+ "date TEXT, "
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}

		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _SKILL_GROUP_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, "
					+ "groupid TEXT, "
					+ "update_time TEXT, "
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}

		// The column list matches the insert lists in saveChatMsg. The RESERVED_WORD columns are
		// reused later: RESERVED_WORD1 for download state, RESERVED_WORD2 for auto-download state
		// and RESERVED_WORD3 for the click-original flag.
		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _MESSAGES_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, " + "user_img TEXT,"
					+ "msg_id TEXT,sid TEXT,aid TEXT,timestamp TEXT,dir_from TEXT,dir_to TEXT,"
					+ "msg_D TEXT,msg_kind INTEGER,msg_duration INTEGER,msg_groupId TEXT,op_date TEXT,"
					+ "op_direction INTEGER,op_state INTEGER,op_send_state INTEGER,op_file_path TEXT,op_chat_msg_type INTEGER,"
					+ "product_name TEXT,product_img_url TEXT,product_price TEXT,"
					+ "product_count INTEGER,product_score INTEGER,product_serviceInfo TEXT,product_img_local_path TEXT,"
					+ "eva_result TEXT,eva_pos INTEGER,keyWordPrompt TEXT,urlPrompMap TEXT,"
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}
		{
			// Each ALTER runs only when columnExists reports the column missing. On a table just
			// created above with every column, none of them runs. One try covers every step, so
			// the first failure skips the remaining columns, but onCreate still goes on to the
			// conversation table.
			try {
				if (!columnExists(db, "_MESSAGES_", "product_name")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_name TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "product_img_url")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_img_url TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "product_price")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_price TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "product_count")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_count INTEGER");
				}
				if (!columnExists(db, "_MESSAGES_", "product_score")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_score INTEGER");
				}
				if (!columnExists(db, "_MESSAGES_", "product_serviceInfo")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_serviceInfo TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "product_img_local_path")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD product_img_local_path TEXT");
				}

				if (!columnExists(db, "_MESSAGES_", "eva_result")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD eva_result TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "eva_pos")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD eva_pos INTEGER");
				}
				if (!columnExists(db, "_MESSAGES_", "keyWordPrompt")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD keyWordPrompt TEXT");
				}
				if (!columnExists(db, "_MESSAGES_", "urlPrompMap")) {
					db.execSQL("ALTER TABLE _MESSAGES_ ADD urlPrompMap TEXT");
				}
			} catch (Exception ex) {
				Logger.e("DBHelper", "新增列字段出错:  " + ex.toString());
			}
		}

		// Shared with onUpgrade, so a database created at an older version also gets this table.
		createConversationTable(db);
	}

	/**
	 * Ignores the two version numbers. It only adds the _MESSAGES_ columns that are missing, then
	 * ensures the conversation table exists. No other table is created or changed here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("DBHelper", "DBHelper.onUpgrade(), oldVersion:" + oldVersion + ",newVersion:" + newVersion);
		// If _MESSAGES_ itself is missing, columnExists returns false, the first ALTER throws, and
		// the catch skips every later column.
		try {
			if (!columnExists(db, "_MESSAGES_", "product_name")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_name TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "product_img_url")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_img_url TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "product_price")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_price TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "product_count")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_count INTEGER");
			}
			if (!columnExists(db, "_MESSAGES_", "product_score")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_score INTEGER");
			}
			if (!columnExists(db, "_MESSAGES_", "product_serviceInfo")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_serviceInfo TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "product_img_local_path")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD product_img_local_path TEXT");
			}

			if (!columnExists(db, "_MESSAGES_", "eva_result")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD eva_result TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "eva_pos")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD eva_pos INTEGER");
			}
			if (!columnExists(db, "_MESSAGES_", "keyWordPrompt")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD keyWordPrompt TEXT");
			}
			if (!columnExists(db, "_MESSAGES_", "urlPrompMap")) {
				db.execSQL("ALTER TABLE _MESSAGES_ ADD urlPrompMap TEXT");
			}
		} catch (Exception ex) {
			Logger.e("DBHelper", "新增列字段出错:  " + ex.toString());
		}
		// Runs outside the try, so the conversation table is still created after a failed column
		// step.
		createConversationTable(db);
	}

	/**
	 * Reads the column names of the table's result set without fetching any rows. It returns false
	 * when the column is absent, and also when the query fails, for example because the table does
	 * not exist. The table name is concatenated into the SQL; only literal table names are passed
	 * here.
	 */
	private static boolean columnExists(SQLiteDatabase db, String table, String columnName) {
		boolean result = false;
		Cursor cursor = null;

		try {
			// LIMIT 0 yields a cursor with column metadata and zero rows. getColumnIndex returns
			// -1 for a name that is not among the columns.
			cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
			result = cursor != null && cursor.getColumnIndex(columnName) != -1;
		} catch (Exception e) {
			Logger.e("DBHelper", "checkColumnExists1..." + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Idempotent because of IF NOT EXISTS. isShow defaults to 1, so every row is visible until
	 * deleteConversation sets it to 0. RESERVED_WORD3 holds the message timestamp that
	 * setConversationMsgTs and saveConversationListAll write and that getConversationList sorts
	 * by.
	 */
	private static void createConversationTable(SQLiteDatabase db) {
		if (db != null && db.isOpen()) {
			db.execSQL("CREATE table IF NOT EXISTS _CONVERSATION_LIST_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "user_pin TEXT, "
					+ "opId TEXT, "
					+ "status INTEGER, "
					+ "datetime TEXT, "
					+ "type INTEGER, "
					+ "venderName TEXT, "
					+ "brandName TEXT, "
					+ "avatar TEXT, "
					+ "nickname TEXT, "
					+ "avatarLocal TEXT, "
					+ "isShow INTEGER DEFAULT 1, "
					+ "RESERVED_WORD1 TEXT, RESERVED_WORD2 TEXT, RESERVED_WORD3 TEXT"
					+ ")");
		}
	}

	/**
	 * Returns the first row of _AUTO_LOGIN_INFO_, or null when the table is empty, the handle is
	 * closed, or the read fails. saveAutoLoginInfo deletes before inserting, which keeps the table
	 * to at most one row. user_pwd and user_status are not read.
	 */
	public LoginState getAutoLoginInfo() {
		LoginState loginState = null;

		Logger.d("DBHelper", "getAutoLoginInfo() ---->");

		if (database == null || !database.isOpen()) {
			return null;
		}

		Cursor cursor = null;

		try {
			// The column order here sets the indexes 0 to 3 that the getString and getInt calls
			// below use.
			cursor = database.rawQuery("SELECT user_pin,user_aid,host,port FROM _AUTO_LOGIN_INFO_", null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {

					// Only the first row is used. Extra rows, if any, are ignored.
					cursor.moveToFirst();

					loginState = new LoginState();
					loginState.pin = cursor.getString(0);
					loginState.deviceId = cursor.getString(1);
					loginState.host = cursor.getString(2);
					loginState.port = cursor.getInt(3);
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getAutoLoginEntity 获取自动重连信息失败", ex);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return loginState;
	}

	/**
	 * True as soon as _AUTO_LOGIN_INFO_ holds any row, whatever its pin. False when the handle is
	 * closed or the query fails.
	 */
	public boolean hasLoginInfo() {
		boolean isHas = false;
		Cursor cursor = null;

		Logger.d("DBHelper", "getLoginInfo() ---->");
		if (database == null || !database.isOpen()) {
			return isHas;
		}

		try {
			cursor = database.rawQuery("SELECT _id FROM _AUTO_LOGIN_INFO_", null);
			if (cursor != null && cursor.getCount() > 0) {
				isHas = true;
			}
		} catch (Exception ex) {
			Logger.e("DBHelper", "Exception:DBHelper.hasLoginInfo　访问失败:" + ex.toString());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return isHas;
	}

	/**
	 * Does nothing when pin is empty or no login row exists. The WHERE clause compares the pin
	 * without collateClause, so the case must match exactly; a differently cased pin updates no
	 * row. A null aid is stored as NULL.
	 */
	public synchronized void updateAidForAutoLogin(String pin, String aid) {
		if (!TextUtils.isEmpty(pin)) {
			if (!hasLoginInfo()) {
				return;
			}
			if (database == null || !database.isOpen()) {
				return;
			}
			try {
				// Parameters are bound through execSQL, so a null value becomes SQL NULL instead
				// of the text "null".
				database.execSQL("UPDATE _AUTO_LOGIN_INFO_ SET user_aid=? WHERE user_pin=?", new Object[] { aid, pin });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "updateAidForAutoLogin更新出错", ex);
			}
		} else {
			Logger.e("DBHelper", "updateAidForAutoLoginpin or aid is null!");
		}
	}

	/**
	 * The UPDATE has no WHERE clause, so every row takes the new pin. Because saveAutoLoginInfo
	 * keeps at most one row, in practice that is the single stored login.
	 */
	public synchronized void updatePinForAutoLogin(String pin) {
		if (!TextUtils.isEmpty(pin)) {
			if (!hasLoginInfo()) {
				return;
			}
			if (database == null || !database.isOpen()) {
				return;
			}
			try {
				database.execSQL("UPDATE _AUTO_LOGIN_INFO_ SET user_pin=?", new Object[] { pin });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "updatePinForAutoLogin更新出错", ex);
			}
		} else {
			Logger.e("DBHelper", "updateAidForAutoLoginpin or aid is null!");
		}

	}

	/**
	 * Empties the table. hasLoginInfo then returns false and getAutoLoginInfo returns null until
	 * the next save.
	 */
	public synchronized void clearAutoLoginInfo() {
		Logger.i("DBHelper", "clearAutoLoginEntity()->");
		if (database != null && database.isOpen()) {
			try {
				Logger.e("DBHelper", "清空自动重连信息");
				database.execSQL("DELETE FROM _AUTO_LOGIN_INFO_");
			} catch (Exception e) {
				Logger.eWithThrowable("DBHelper", "清空自动重连信息失败", e);
			}
		}

	}

	/**
	 * Replaces the stored login. clearAutoLoginInfo is synchronized on the same object, and
	 * because Java monitors are reentrant, calling it here does not block. The delete and the
	 * insert are separate statements, so if the insert fails the table is left empty.
	 */
	public synchronized void saveAutoLoginInfo(LoginState loginState) {
		Logger.i("DBHelper", "saveAutoLoginEntity()->");
		if (loginState == null) {
			Logger.e("DBHelper", "userInfo is null !");
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				clearAutoLoginInfo();
				// Only pin, deviceId, host and port are written. The other columns of the row stay
				// NULL.
				database.execSQL("INSERT INTO _AUTO_LOGIN_INFO_(user_pin,user_aid,host,port) VALUES (?,?,?,?)",
						new Object[] { loginState.pin, loginState.deviceId, loginState.host, loginState.port });
			} catch (Exception e) {
				Logger.eWithThrowable("DBHelper", "saveAutoLoginEntity保存自动登陆信息出错,UserInfo=" + loginState, e);
			}
		}
	}

	/**
	 * Records one successful contact per server for this pin, inside a single transaction. An
	 * existing (pin, host, port) row has its success count raised by one and its date renewed. A
	 * new server is inserted with success 1 and failure 0. list must not be null, because isEmpty
	 * is called before the try.
	 */
	public void updateTrackList(String pin, ArrayList<EntityServerInfo> list) {
		Logger.d("DBHelper", "updateTrack() ----->");
		if (TextUtils.isEmpty(pin) || list.isEmpty()) {
			Logger.e("DBHelper", "pin or entity is null or list is empty");
			return;
		}
		try {
			if (database != null && database.isOpen()) {
				// Per-item failures are caught inside the loop, so one bad entry does not stop the
				// others, and the transaction is still marked successful at the end.
				database.beginTransaction();
				boolean isHas = false;
				for (int i = 0; i < list.size(); i++) {
					EntityServerInfo entity = list.get(i);
					// Each lookup runs inside the open transaction, so it also sees rows inserted
					// earlier in this same loop.
					isHas = hasTrackItem(pin, entity);
					if (isHas) {
						Logger.d("DBHelper", "updateTrackItem() ------>");
						if (TextUtils.isEmpty(pin) || entity == null) {
							Logger.e("DBHelper", "pin or entity is null !");
						} else if (database != null && database.isOpen()) {
							try {
								// String.format fills the SET clause with "success=success+1", so
								// the increment happens in SQL without reading the old value
								// first. For example, a stored success of 3 becomes 4.
								String sql = String.format(
										"UPDATE _SERVER_INFO_ SET %s,date=? WHERE user_pin=? AND host=? AND port=?",
										"success=success+1");
								database.execSQL(sql, new Object[] { DateUtils.currentServerTime(), pin, entity.host,
										entity.port });
							} catch (Exception ex) {
								Logger.eWithThrowable("DBHelper", "updateTrackItem更新Track信息出错,ServerEntity=" + entity, ex);
							}
						}
					} else {
						// The caller's entity is changed in place, so after the call it shows 1
						// success and 0 failures.
						entity.success = 1;
						entity.failure = 0;
						Logger.d("DBHelper", "saveTrackItem() ------>");
						if (TextUtils.isEmpty(pin) || entity == null) {
							Logger.e("DBHelper", "pin or entity is null !");
						} else if (database != null && database.isOpen()) {
							try {
								database.execSQL(
										"INSERT INTO _SERVER_INFO_(user_pin,host,port,success,failure,date) VALUES (?,?,?,?,?,?)",
										new Object[] { pin, entity.host, entity.port, entity.success, entity.failure,
												DateUtils.currentServerTime() });
							} catch (Exception ex) {
								Logger.eWithThrowable("DBHelper", "saveTrackItem保存Track信息出错,ServerEntity=" + entity, ex);
							}
						}
					}
				}
				// Marking the transaction successful lets endTransaction commit. Without this
				// call, endTransaction would roll back every insert and update made in the loop.
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
			Logger.i("updateTrack失败", e.toString());
		} finally {
			if (database != null) {
				// In finally, so the transaction is closed even when something in the loop throws
				// outside the inner catches.
				database.endTransaction();
			}
		}
	}

	/**
	 * True when a row for this pin, host and port exists. The port is bound as text, but the port
	 * column has INTEGER affinity, so SQLite converts the text "8080" and it matches a stored
	 * 8080.
	 */
	private boolean hasTrackItem(String pin, EntityServerInfo entity) {
		Logger.d("DBHelper", "isHasTrackItem() ------>");
		boolean isHasTrackItem = false;
		if (TextUtils.isEmpty(pin) || entity == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return isHasTrackItem;
		}
		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM _SERVER_INFO_ WHERE user_pin=? AND host=? AND port=?",
						new String[] { pin, entity.host, String.valueOf(entity.port) });
				if (cursor != null && cursor.getCount() > 0) {
					isHasTrackItem = true;
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "判断诊断信息是否存在执行出错isHasTrackItem(String pin,ServerEntity entity)", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isHasTrackItem;
	}

	/**
	 * True when any server row is stored for this pin. The match is exact and case-sensitive,
	 * because no collateClause is used.
	 */
	public boolean hasTrackItems(String pin) {
		Logger.d("DBHelper", "isHasTrackItems() ------>");
		boolean isHasTrackItems = false;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null !");
			return isHasTrackItems;
		}
		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM _SERVER_INFO_ WHERE user_pin=? ", new String[] { pin });
				if (cursor != null && cursor.getCount() > 0) {
					isHasTrackItems = true;
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "isHasTrackItems(String pin)", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isHasTrackItems;
	}

	/**
	 * Returns the rows of every pin, in a new random order on each call because of ORDER BY
	 * RANDOM(). The result is an empty list when nothing is stored and null when the handle is
	 * closed. If the read fails partway, the rows gathered so far are returned.
	 */
	public ArrayList<EntityServerInfo> getTrackItems() {
		Logger.d("DBHelper", "getTrackItem() ------>");
		ArrayList<EntityServerInfo> result = null;
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT host,port,success,failure,date FROM _SERVER_INFO_ ORDER BY RANDOM()",
					null);
			if (cursor != null) {
				result = new ArrayList<EntityServerInfo>();
				while (cursor.moveToNext()) {
					EntityServerInfo info = new EntityServerInfo();
					info.host = cursor.getString(0);
					info.port = cursor.getInt(1);
					info.success = cursor.getInt(2);
					info.failure = cursor.getInt(3);
					info.time = cursor.getString(4);
					result.add(info);
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "Exception:getTrackInfo出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Deletes every server row of this pin. Rows of other pins stay.
	 */
	public synchronized void clearTrackInfo(String pin) {
		Logger.d("DBHelper", "clearTrackInfo() ------>");
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null !");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("DELETE FROM _SERVER_INFO_ WHERE user_pin=?", new Object[] { pin });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "清空统计信息clearTrackInfo失败 pin=" + pin, e);
		}
	}

	/**
	 * Returns the cached group id for pin while it is fresh. When the row is stale, or there is no
	 * row at all, it deletes the pin's rows and removes three SdkPrefs keys, then returns null. A
	 * row whose group id or update_time is empty returns null and is kept. Any failure, including
	 * an update_time that cannot be parsed, also returns null and leaves the row in place.
	 */
	public String getSkillGroupId(String pin) {
		String groupid = null;
		Logger.e("DBHelper", "getSkillGroupId(), pin:" + pin);
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null");
			return groupid;
		}
		if (database == null || !database.isOpen()) {
			return groupid;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT groupid,update_time FROM _SKILL_GROUP_ WHERE user_pin = ?",
					new String[] { pin });
			if (cursor != null) {
				// Only the first matching row is looked at.
				if (cursor.moveToNext()) {
					groupid = cursor.getString(0);
					String cursorUpdateTime = cursor.getString(1);
					if (!TextUtils.isEmpty(groupid) && !TextUtils.isEmpty(cursorUpdateTime)) {
						SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						long ts = System.currentTimeMillis();
						Date date = new Date(ts);
						// The current time is formatted and then parsed back below with the same
						// pattern. Both instants are therefore cut to whole seconds in the same
						// default time zone before they are subtracted.
						String currTime = dff.format(date);

						int huor = -1;
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date sDate = df.parse(cursorUpdateTime);
						Date eDate = df.parse(currTime);
						// The age in milliseconds. For example, a row stored 90 minutes ago gives
						// 5,400,000.
						long l = eDate.getTime() - sDate.getTime();
						// age in quarter-hours when the flag is set, else in hours
						if (l >= 0) {
							// Continuing that example, 5,400,000 / 900,000 gives 6 when the flag
							// is set, and 5,400,000 / 3,600,000 gives 1 otherwise. A future
							// update_time makes l negative, so huor stays at -1 and the row counts
							// as stale.
							if (Config.locationDisabled) {
								huor = (int) (l / (15 * 60 * 1000));
							} else {
								huor = (int) (l / (60 * 60 * 1000));
							}
						}

						// The row is fresh while huor is below 24 hours, or below 15 quarter-hours
						// (3 hours 45 minutes) when the flag is set. A row 4 hours old with the
						// flag set gives 16, which is not below 15, so it is deleted.
						int huoe = 24;
						if (Config.locationDisabled) {
							huoe = 15;
						}
						if (huor >= 0 && huor < huoe) {
							// cached group id is still fresh
						} else {
							// Deletes every row of this pin, not just the row that was read.
							database.execSQL("DELETE FROM _SKILL_GROUP_ WHERE user_pin=?", new Object[] { pin });
							groupid = null;
							try {
								// These three preference keys are cleared together with the cached
								// id. A failure to remove them is ignored and does not change the
								// null result.
								SdkPrefs.removeKey(context, "m_link_jd_time");
								SdkPrefs.removeKey(context, "system_msg_time");
								SdkPrefs.removeKey(context, "order_id");
							} catch (Exception e) {
								// ignored
							}
						}
					} else {
						groupid = null;
					}
				} else {
					// With no row for the pin, the DELETE removes nothing. It still runs, and the
					// preference keys are still cleared.
					database.execSQL("DELETE FROM _SKILL_GROUP_ WHERE user_pin=?",
							new Object[] { pin });
					try {
						SdkPrefs.removeKey(context, "m_link_jd_time");
						SdkPrefs.removeKey(context, "system_msg_time");
						SdkPrefs.removeKey(context, "order_id");
					} catch (Exception e) {
						// ignored
					}
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getSkillGroupId获取服务器诊断信息出错 pin=" + pin, ex);
			// Covers parse errors and database errors alike, so the caller never receives a stale
			// id.
			groupid = null;
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return groupid;
	}

	/**
	 * Deletes only the row whose pin and group id both match exactly. Nothing happens when either
	 * argument is empty.
	 */
	public synchronized void clearSkillGroupId(String pin, String groupid) {
		Logger.i("DBHelper", "clearSkillGroupId()->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(groupid)) {
			Logger.e("DBHelper", "pin or groupid is null!");
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				database.execSQL("DELETE FROM _SKILL_GROUP_ WHERE user_pin=? and groupid=?", new Object[] { pin, groupid });
			} catch (Exception e) {
				Logger.eWithThrowable("DBHelper", "清空技能组信息失败失败 pin=" + pin, e);
			}
		}
	}

	/**
	 * Inserts the pair if it is absent; otherwise sets update_time to now, which restarts the
	 * freshness window checked by getSkillGroupId. The check and the write both run while this
	 * instance's monitor is held.
	 */
	public synchronized void updateSkillGroupId(String pin, String groupid) {
		// Both values must be non-empty. Otherwise nothing is written, and getSkillGroupId keeps
		// its current view.
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(groupid)) {
			Logger.e("DBHelper", "pin or groupid is null!");
			return;
		}

		if (!hasSkillGroupId(pin, groupid)) {
			saveSkillGroupId(pin, groupid);
		} else {
			if (database == null || !database.isOpen()) {
				return;
			}
			try {
				// Uses the same "yyyy-MM-dd HH:mm:ss" pattern that getSkillGroupId parses. A
				// different pattern would make that parse fail and make the cached id unreadable.
				SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new Date();
				String currTime = dff.format(date);
				database.execSQL("UPDATE _SKILL_GROUP_ SET update_time=? WHERE user_pin=? AND groupid=?",
						new Object[] { currTime, pin, groupid });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "updateSkillGroupId更新出错", ex);
			}
		}
	}

	/**
	 * True when a row with exactly this pin and group id exists. Only null is rejected for
	 * groupid, because updateSkillGroupId has already refused empty values.
	 */
	private boolean hasSkillGroupId(String pin, String groupid) {
		boolean isExist = false;
		if (TextUtils.isEmpty(pin) || groupid == null) {
			Logger.e("DBHelper", "pin is null!");
			return isExist;
		}
		if (database == null || !database.isOpen()) {
			return isExist;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT _id FROM _SKILL_GROUP_ WHERE user_pin=? AND groupid=? ",
					new String[] { pin, groupid });
			if (cursor != null && cursor.getCount() > 0) {
				isExist = true;
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "hasGroupId执行出错", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isExist;
	}

	/**
	 * Inserts a new cache row stamped with the current local time in the pattern that
	 * getSkillGroupId parses. updateSkillGroupId calls it while already holding this monitor,
	 * which Java allows because monitors are reentrant.
	 */
	private synchronized void saveSkillGroupId(String pin, String groupid) {
		Logger.i("DBHelper", "saveAutoLoginEntity()->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(groupid)) {
			Logger.e("DBHelper", "pin or groupid is null!");
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date date = new Date();
				String currTime = dff.format(date);
				database.execSQL("INSERT INTO _SKILL_GROUP_(user_pin,groupid,update_time) VALUES (?,?,?)",
						new Object[] { pin, groupid, currTime });
			} catch (Exception e) {
				Logger.eWithThrowable("DBHelper", "saveSkillGroupId保存技能组信息失败,pin=" + pin, e);
			}
		}
	}

	/**
	 * Inserts one message row for pin and returns the message's msg_id. For a known type, that id
	 * is returned even when the insert fails. For any type other than TcpUpAsk or TcpDownAnswer,
	 * nothing is written and null is returned. op_date is the local time of the insert, and
	 * op_direction is 0 for TcpUpAsk and 1 for TcpDownAnswer.
	 */
	public synchronized String saveChatMsg(String pin, Object msg) {
		Logger.d("DBHelper", "DBHelper.saveChatMsg() ---->, pin:" + pin + ", msg: " + msg);
		String msgId = null;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return msgId;
		}
		if (database == null || !database.isOpen() || pin == null || msg == null) {
			return msgId;
		}
		String sql = null;
		Object[] paras = null;
		// This insert time is what op_date records. updateChatMsg later replaces it with the
		// message timestamp.
		SimpleDateFormat dff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String currTime = dff.format(date);
		// Written only for incoming messages, into RESERVED_WORD1, which is the column
		// updateChatMsgDownLoadState later overwrites.
		String tplat = "0";
		if (msg instanceof TcpUpAsk) {
			TcpUpAsk tempMessage = (TcpUpAsk) msg;
			msgId = tempMessage.msg_id;
			// 17 plus 7 placeholders match the 24 listed columns. keyWordPrompt, urlPrompMap and
			// the RESERVED_WORD columns stay NULL for outgoing rows.
			sql = "INSERT INTO _MESSAGES_(user_pin,msg_id,sid,aid,timestamp,dir_from,dir_to, "
					+ "msg_D,msg_kind,msg_duration,msg_groupId,op_date,op_direction,"
					+ "op_state,op_send_state,op_file_path,op_chat_msg_type,"
					+ "product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo,product_img_local_path"
					+ ") VALUES "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? " + ",?,?,?,?,?,?,?)";
			// The chains of field reads run outside any try. A null body, verForDBorUi,
			// iepGetProduct or comment therefore reaches the caller as a NullPointerException, and
			// no row is written.
			paras = new Object[] { pin, tempMessage.msg_id, tempMessage.sid, tempMessage.aid, tempMessage.timestamp,
					tempMessage.from, tempMessage.to, tempMessage.body.msgtext.D, tempMessage.body.kind,
					tempMessage.body.duration, tempMessage.body.groupId, currTime, 0,
					tempMessage.verForDBorUi.msg_state, tempMessage.verForDBorUi.msg_send_state,
					tempMessage.verForDBorUi.localFilePath, tempMessage.verForDBorUi.chatMsgType,
					tempMessage.verForDBorUi.iepGetProduct.body.name, tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
					tempMessage.verForDBorUi.iepGetProduct.body.price,
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count,
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score,
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath };
		} else if (msg instanceof TcpDownAnswer) {
			TcpDownAnswer tempMessage = (TcpDownAnswer) msg;
			msgId = tempMessage.msg_id;
			// 18 plus 9 placeholders match the 27 columns, which include keyWordPrompt,
			// urlPrompMap and RESERVED_WORD1.
			sql = "INSERT INTO _MESSAGES_(user_pin,msg_id,sid,aid,timestamp,dir_from,dir_to,"
					+ "msg_D,msg_kind,msg_duration,msg_groupId,op_date,op_direction,"
					+ "op_state,op_send_state,op_file_path,op_chat_msg_type," + "keyWordPrompt,urlPrompMap,"
					+ "product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo,product_img_local_path,RESERVED_WORD1"
					+ ") VALUES "
					+ "(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?" + " ,?,?,?,?,?,?,?,?,?" + ")";
			paras = new Object[] { pin, tempMessage.msg_id, tempMessage.sid, tempMessage.aid, tempMessage.timestamp,
					tempMessage.from, tempMessage.to, tempMessage.body.msgtext.D, tempMessage.body.kind,
					tempMessage.body.duration, tempMessage.body.groupId, currTime, 1,
					tempMessage.verForDBorUi.msg_state, tempMessage.verForDBorUi.msg_send_state,
					tempMessage.verForDBorUi.localFilePath, tempMessage.verForDBorUi.chatMsgType,
					tempMessage.body.keyWordPrompt, tempMessage.body.urlPrompMap,
					tempMessage.verForDBorUi.iepGetProduct.body.name,
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
					tempMessage.verForDBorUi.iepGetProduct.body.price,
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count,
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score,
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath, tplat };
			try {
				// When the sender already has a conversation row, isShow is set back to 1. A
				// conversation hidden by deleteConversation therefore reappears once that peer
				// sends again. The sender's from value is used as opId.
				if (hasConversation(pin, tempMessage.from)) {
					setConversationIsShow(pin, tempMessage.from, 1);
				}
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "saveChatMsg()," + "Exception:", ex);
			}
		}
		// Reached with both values null only when msg is neither known type, in which case msgId
		// is null as well.
		if (sql == null || paras == null) {
			return msgId;
		}
		try {
			database.execSQL(sql, paras);
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveChatMsg出错 ", e);
		}

		return msgId;
	}

	/**
	 * Counts, across every peer, the incoming rows (op_direction 1) whose op_state is 0, the state
	 * that updateChatMsgUnreadToRead moves to 1. COUNT(msg_id) skips rows with a NULL msg_id.
	 * Returns 0 for an empty pin, a closed handle or an error.
	 */
	public int getUnreadChatMsgCount(String pin) {
		int count = 0;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return count;
		}
		if (database == null || !database.isOpen()) {
			return count;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(msg_id) FROM _MESSAGES_ WHERE user_pin=? " + collateClause
					+ " AND op_state=?  AND op_direction=1";
			// The "0" is bound as text, but op_state has INTEGER affinity, so SQLite compares it
			// with the stored integer 0.
			cursor = database.rawQuery(sql, new String[] { pin, "0" });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Returns one dir_from per sender that has unread incoming rows, using the same filter as
	 * getUnreadChatMsgCount. GROUP BY dir_from collapses each sender to a single row. The list is
	 * never null; it is empty on bad input, a closed handle or an error.
	 */
	public List<String> getUnreadChatMsgUserList(String pin) {
		Logger.d("DBHelper", "DBHelper.getUnreadChatMsgUserList() ---->,pin" + pin);
		List<String> pinList = new ArrayList<String>();
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return pinList;
		}
		if (database == null || !database.isOpen()) {
			return pinList;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  AND op_state=?  AND op_direction=1 group by dir_from", new String[] { pin, "0" });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getUnreadChatMsgUserList() ----" + ", cursor.getCount():"
						+ cursor.getCount());
				String opPin;
				while (cursor.moveToNext()) {
					int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
					// The WHERE clause already keeps only direction 1, so every grouped row passes
					// this check.
					if (1 == opDirection) {
						opPin = cursor.getString(cursor.getColumnIndex("dir_from"));
						Logger.d("DBHelper", "getUnreadChatMsgUserList()," + "取出的pin:  " + opPin);
						pinList.add(opPin);
					}
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getUnreadChatMsgUserList出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return pinList;
	}

	/**
	 * Counts unread incoming rows where opPin is either dir_from or dir_to. Because op_direction
	 * must be 1, this is the unread count for one conversation.
	 */
	public int getUnreadChatMsgCountFromUser(String pin, String opPin) {
		int count = 0;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return count;
		}
		if (database == null || !database.isOpen()) {
			return count;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(msg_id) FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ " AND (dir_from=? or dir_to=?) AND op_state=? AND op_direction=1";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, "0" });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Counts the messages with the peer in both directions, leaving out drafts (op_send_state 3)
	 * as getChatMsgLimit does, so a count can serve as the paging base of that query.
	 */
	public int getChatMsgCountWithUser(String pin, String opPin) {
		int count = 0;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return count;
		}
		if (database == null || !database.isOpen()) {
			return count;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT COUNT(msg_id) FROM _MESSAGES_ WHERE user_pin=? " + collateClause
					+ " and (dir_from=? or dir_to=?) and op_send_state<>?";
			// The "3" is bound as text and compared as an integer, because op_send_state has
			// INTEGER affinity.
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, "3" });
			while (cursor.moveToNext()) {
				count = cursor.getInt(0);
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.getUnreadChatMsgNumber()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return count;
	}

	/**
	 * Deletes every row with this msg_id, for all pins, and returns the number of rows removed: 0
	 * when none match, -1 when the handle is closed or the delete fails. Android's delete rejects
	 * a null bind argument with an exception, so a null msgid ends up as -1.
	 */
	public synchronized int deleteChatMsg(String msgid) {
		Logger.d("DBHelper", "DBHelper.deleteChatMsg() ---->");
		int result = -1;
		if (database == null || !database.isOpen()) {
			return result;
		}
		try {
			result = database.delete("_MESSAGES_", "msg_id =?", new String[] { msgid });
		} catch (Exception ex) {
			Logger.e("DBHelper", "deleteChatMsg(), 异常: " + ex.toString());
		}
		return result;
	}

	/**
	 * Removes rows of msg_kind 8 for every user at once. There is no pin filter.
	 */
	public synchronized void deleteChatMsgByKind() {
		Logger.d("deleteChatMsgByKind", "8");
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("delete from _MESSAGES_ where msg_kind=?", new Object[] { 8 });
		} catch (Exception ex) {
			Logger.e("DBHelper", "deleteChatMsgByKind(), 异常: " + ex.toString());
		}
	}

	/**
	 * All deletes share one transaction, so a failure rolls every one back. The return value is
	 * the count over all msg_ids, or -1 for an empty list, a closed database or a failed
	 * delete. A null list throws inside the try and also yields -1.
	 */
	public int deleteChatMsgs(ArrayList<String> list) {
		Logger.d("DBHelper", "DBHelper.deleteChatMsg() ---->");
		int result = -1;
		if (database == null || !database.isOpen()) {
			return result;
		}
		try {
			database.beginTransaction();
			// A null list throws here, inside the try. The catch then returns -1.
			for (String msgId : list) {
				// Math.max turns the starting -1 into 0 before the first count is added. For
				// example, per-id counts of 1, 0 and 2 give 1, then 1, then 3.
				result = Math.max(result, 0) + database.delete("_MESSAGES_", "msg_id =?", new String[] { msgId });
			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			result = -1;
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
		return result;
	}

	/**
	 * Removes every message of pin, matched case-insensitively, in all conversations. Returns the
	 * number of rows deleted, or -1.
	 */
	public synchronized int deleteChatMsgOfCurrentUser(String pin) {
		Logger.d("DBHelper", "DBHelper.deleteChatMsgCurrentUser() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		try {
			result = database.delete("_MESSAGES_", "user_pin =? " + collateClause + " ", new String[] { pin });
		} catch (Exception ex) {
			Logger.e("DBHelper", "deleteChatMsgCurrentUser(), 异常: " + ex.toString());
		}
		return result;
	}

	/**
	 * Removes every message exchanged with opPin in either direction for this pin, drafts
	 * included, and returns the count. The conversation row itself is left untouched.
	 */
	public synchronized int deleteChatMsgOfConversation(String pin, String opPin) {
		Logger.d("DBHelper", "DBHelper.deleteChatMsgOfAConversation() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		try {
			result = database.delete("_MESSAGES_", "user_pin =?  " + collateClause
					+ " and (dir_from=? or dir_to=?)", new String[] { pin, opPin, opPin });
		} catch (Exception ex) {
			Logger.e("DBHelper", "deleteChatMsgOfAConversation(), 异常: " + ex.toString());
		}
		return result;
	}

	/**
	 * Removes only the rows with op_send_state 3, the value getRecentChatMsgDraft reads and that
	 * getChatMsgLimit leaves out. Other messages with the peer stay.
	 */
	public synchronized int deleteDraftChatMsg(String pin, String opPin) {
		Logger.d("DBHelper", "DBHelper.deleteDraftChatMsg() ---->,pin:" + pin);
		int result = -1;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		try {
			result = database.delete("_MESSAGES_", "user_pin =?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and op_send_state=?",
					new String[] { pin, opPin, opPin, "3" });
		} catch (Exception ex) {
			Logger.e("DBHelper", "deleteChatMsgOfAConversation(), 异常: " + ex.toString());
		}
		return result;
	}

	/**
	 * Moves the outgoing rows (op_direction 0) of this conversation from op_send_state 4 to 2,
	 * except rows of msg_kind 1. The values are bound as text, but these INTEGER columns store and
	 * compare them as integers, so later getInt calls still read 2.
	 */
	public synchronized void markChatMsgSendFailed(String pin, String opPin) {
		Logger.d("DBHelper", "DBHelper.updateProgressToSendFailChatMsg() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _MESSAGES_ SET op_send_state=? WHERE op_send_state=? AND op_direction=0 AND user_pin=?  "
							+ collateClause + "  and (dir_from=? or dir_to=?) and msg_kind<>? ",
					new String[] { "2", "4", pin, opPin, opPin, "1" });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateProgressToSendFailChatMsg()异常:", ex);
		}
	}

	/**
	 * Writes image into the user_img column of one message in this conversation, matched by
	 * msg_id. selectEvaImage reads it back, and updateChatMsgSendState compares against it. A null
	 * msgId matches no row.
	 */
	public synchronized void updateEvaImage(String pin, String opPin, String msgId, String image) {
		Logger.d("DBHelper", "DBHelper.updateEvaRes() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET user_img=? WHERE  user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=? ", new String[] { image, pin, opPin, opPin, msgId });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateEvaRes()异常:", ex);
		}
	}

	/**
	 * Stores ress in eva_result for the message with msgId in this conversation. selectEvaResult
	 * reads it back.
	 */
	public synchronized void updateEvaResult(String pin, String opPin, String msgId, String ress) {
		Logger.d("DBHelper", "DBHelper.updateEvaRes() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET eva_result=? WHERE  user_pin=?  " + collateClause
					+ " and (dir_from=? or dir_to=?) and msg_id=? ", new String[] { ress, pin, opPin, opPin, msgId });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateEvaRes()异常:", ex);
		}
	}

	/**
	 * Stores selectPos in eva_pos. selectEvaPos maps a stored 0 to 5 on read, so writing 0 has the
	 * same effect as writing 5.
	 */
	public synchronized void updateEvaPos(String pin, String opPin, String msgId, int selectPos) {
		Logger.d("DBHelper", "DBHelper.updateEvaPos() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET eva_pos=? WHERE  user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=? ", new Object[] { selectPos, pin, opPin, opPin, msgId });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateEvaPos()异常:", ex);
		}
	}

	/**
	 * Returns user_img of the matching message. It starts as an empty string, but a NULL stored
	 * value comes back as null. If several rows match, the loop keeps the value of the last one.
	 */
	public String selectEvaImage(String pin, String opPin, String msgId) {
		Logger.d("DBHelper", "DBHelper.selectEvaRes() ---->,pin" + pin);
		String result = "";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, msgId });
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("user_img"));
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.selectEvaRes()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Same lookup as selectEvaImage, but returns eva_result. Empty when nothing matches, and null
	 * when the stored value is NULL.
	 */
	public String selectEvaResult(String pin, String opPin, String msgId) {
		Logger.d("DBHelper", "DBHelper.selectEvaRes() ---->,pin" + pin);
		String result = "";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, msgId });
			while (cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("eva_result"));
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.selectEvaRes()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns eva_pos for the message. It is 5 when nothing matches, when the arguments are empty,
	 * or when the stored value is 0. Cursor.getInt returns 0 for NULL, so an unset position also
	 * gives 5. A stored 3 returns 3.
	 */
	public int selectEvaPos(String pin, String opPin, String msgId) {
		Logger.d("DBHelper", "DBHelper.selectEvaResPos() ---->,pin" + pin);
		int result = 5;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, msgId });
			while (cursor.moveToNext()) {
				int ress = cursor.getInt(cursor.getColumnIndex("eva_pos"));
				if (ress == 0) {
					result = 5;
				} else {
					result = ress;
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "DBHelper.selectEvaResPos()异常:", e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Sets RESERVED_WORD2 to state on every incoming row of msg_kind 1 for pin.
	 * selectChatMsgAutoDownLoad later reads that column.
	 */
	public synchronized void updateImageAutoDownLoad(String pin, String state) {
		Logger.d("DBHelper", "DBHelper.updateImageAutoDownLoad() ---->");
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _MESSAGES_ SET RESERVED_WORD2=? WHERE msg_kind=? AND op_direction=1 AND user_pin=?  "
							+ collateClause + "  ", new String[] { state, "1", pin });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateImageAutoDownLoad()异常:", ex);
		}
	}

	/**
	 * Like updateImageAutoDownLoad, but limited to the single message msgId.
	 */
	public synchronized void updateImageAutoDownLoadByMsgId(String pin, String msgId, String state) {
		Logger.d("DBHelper", "DBHelper.updateImageAutoDownLoadByMsgId() ---->");
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _MESSAGES_ SET RESERVED_WORD2=? WHERE msg_kind=? AND op_direction=1 AND user_pin=?  "
							+ collateClause + "  AND msg_id=?",
					new String[] { state, "1", pin, msgId });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateImageAutoDownLoadByMsgId()异常:", ex);
		}
	}

	/**
	 * Like updateImageAutoDownLoad, but limited to rows whose msg_D equals content. Several rows
	 * with the same msg_D are all updated.
	 */
	public synchronized void updateImageAutoDownLoadByContent(String pin, String content, String state) {
		Logger.d("DBHelper", "DBHelper.updateImageAutoDownLoadByContent() ---->");
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _MESSAGES_ SET RESERVED_WORD2=? WHERE msg_kind=? AND op_direction=1 AND user_pin=?  "
							+ collateClause + "  AND msg_D=?",
					new String[] { state, "1", pin, content });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateImageAutoDownLoadByContent()异常:", ex);
		}
	}

	/**
	 * Matches by msg_id alone, with no pin, direction or kind filter, unlike
	 * updateImageAutoDownLoadByMsgId.
	 */
	public synchronized void updateImageAutoDownLoadYes(String msgId, String state) {
		Logger.d("DBHelper", "DBHelper.updateImageAutoDownLoadYes() ---->");
		if (TextUtils.isEmpty(msgId)) {
			Logger.e("DBHelper", "msg_id is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			String sql = "UPDATE _MESSAGES_ SET RESERVED_WORD2=? WHERE msg_id=?  ";
			database.execSQL(sql, new String[] { state, msgId });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateImageAutoDownLoadYes()异常:", ex);
		}
	}

	/**
	 * Matches by msg_D alone, across all users, directions and kinds.
	 * selectChatMsgAutoDownLoadByContent reads the result.
	 */
	public synchronized void updateImageAutoDownLoadYesByContent(String content, String state) {
		Logger.d("DBHelper", "DBHelper.updateImageAutoDownLoadYesByContent() ---->");
		if (TextUtils.isEmpty(content)) {
			Logger.e("DBHelper", "content is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			String sql = "UPDATE _MESSAGES_ SET RESERVED_WORD2=? WHERE msg_D=?  ";
			database.execSQL(sql, new String[] { state, content });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateImageAutoDownLoadYesByContent()异常:", ex);
		}
	}

	/**
	 * For this conversation, sets op_chat_msg_type to 6 on rows of msg_kind 6 whose user_img
	 * differs from contentSixState. A row with NULL user_img gives NULL for "<>", so it is not
	 * updated. There is no empty-pin check; a null pin or opPin binds NULL and matches nothing.
	 */
	public synchronized void updateChatMsgSendState(String pin, String opPin, String contentSixState) {
		Logger.d("DBHelper", "DBHelper.updateChatMsgSendState() ---->");
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			String sql = "UPDATE _MESSAGES_ SET op_chat_msg_type=? where msg_kind =? and user_img<>? AND user_pin=?  "
					+ collateClause + "  and (dir_from=? or dir_to=?)";
			database.execSQL(sql, new Object[] { 6, 6, contentSixState, pin, opPin, opPin });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateChatMsgEva,操作数据库出错: " + ex.toString());
		}
	}

	/**
	 * Moves the incoming rows of this conversation from op_state 0 to 1, which lowers both
	 * getUnreadChatMsgCount and getUnreadChatMsgCountFromUser.
	 */
	public synchronized void updateChatMsgUnreadToRead(String pin, String opPin) {
		Logger.d("DBHelper", "DBHelper.updateChatMsgUnreadStatetoReadState() ---->,pin:" + pin + ",opPin" + opPin);
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			String sql = "UPDATE _MESSAGES_ SET op_state=? WHERE op_state=? AND op_direction=1 AND user_pin=?  "
					+ collateClause + "  and (dir_from=? or dir_to=?)";
			database.execSQL(sql, new String[] { "1", "0", pin, opPin, opPin });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateChatMsgUnreadStatetoReadState,操作数据库异常: " + ex.toString());
		}
	}

	/**
	 * Overwrites RESERVED_WORD1 of every row with this msg_id, for any user. For incoming rows
	 * this replaces the "0" that saveChatMsg stored.
	 */
	public synchronized void updateChatMsgDownLoadState(String msgId, String state) {
		Logger.d("DBHelper", "DBHelper.updateChatMsgDownLoadState() ---->");
		if (TextUtils.isEmpty(msgId)) {
			Logger.e("DBHelper", "msgId is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET RESERVED_WORD1=?  WHERE  msg_id=? ", new String[] { state, msgId });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateChatMsgDownLoadState,操作数据库异常: " + ex.toString());
		}
	}

	/**
	 * Sets RESERVED_WORD3, the column that both getRecentChatMsgIsClickOriginal lookups return,
	 * for every row with this msg_id.
	 */
	public synchronized void updateChatMsgClickOriginal(String msgId, String state) {
		Logger.d("DBHelper", "DBHelper.updateChatMsgClickOriginal() ---->");
		if (TextUtils.isEmpty(msgId)) {
			Logger.e("DBHelper", "msgId is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET RESERVED_WORD3=?  WHERE  msg_id=? ", new String[] { state, msgId });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateChatMsgClickOriginal,操作数据库异常: " + ex.toString());
		}
	}

	/**
	 * Same as updateChatMsgClickOriginal, but matched on msg_D across all users. Every row with
	 * that value is updated.
	 */
	public synchronized void updateChatMsgClickOriginalByContent(String content, String state) {
		Logger.d("DBHelper", "DBHelper.updateChatMsgClickOriginalByContent() ---->");
		if (TextUtils.isEmpty(content)) {
			Logger.e("DBHelper", "msgId is null!");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _MESSAGES_ SET RESERVED_WORD3=?  WHERE  msg_D=? ", new String[] { state, content });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateChatMsgClickOriginalByContent,操作数据库异常: " + ex.toString());
		}
	}

	/**
	 * Rewrites the row with this msg_id from msg. user_pin, sid, product_count and product_score
	 * keep their stored values. op_date takes the message timestamp here, unlike the insert time
	 * written by saveChatMsg. 19 SET placeholders plus msg_id make 20 parameters. Types other
	 * than TcpUpAsk and TcpDownAnswer are ignored.
	 */
	public synchronized void updateChatMsg(String msgid, Object msg) {
		if (database == null || !database.isOpen()) {
			return;
		}
		String sql = null;
		Object[] paras = null;
		// All field reads are inside this try, so here a null part of the message is only logged
		// and the row is left unchanged.
		try {
			if (msg instanceof TcpUpAsk) {
				TcpUpAsk tempMessage = (TcpUpAsk) msg;
				sql = "UPDATE _MESSAGES_ SET aid=?,timestamp=?,dir_from=?,dir_to=?,msg_D=?, msg_kind=?,msg_duration=?,msg_groupId=?,op_date=?,op_direction=?,"
						+ "op_state=?, op_send_state=?,op_file_path=?,op_chat_msg_type=? "
						+ ", product_name=?,product_img_url=?,product_price=?,product_serviceInfo=? "
						+ ", product_img_local_path=?  where msg_id = ?";
				paras = new Object[] { tempMessage.aid, tempMessage.timestamp, tempMessage.from, tempMessage.to,
						tempMessage.body.msgtext.D, tempMessage.body.kind, tempMessage.body.duration, tempMessage.body.groupId,
						tempMessage.timestamp, 0, tempMessage.verForDBorUi.msg_state,
						tempMessage.verForDBorUi.msg_send_state, tempMessage.verForDBorUi.localFilePath,
						tempMessage.verForDBorUi.chatMsgType, tempMessage.verForDBorUi.iepGetProduct.body.name,
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
						tempMessage.verForDBorUi.iepGetProduct.body.price,
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath, msgid };
			} else if (msg instanceof TcpDownAnswer) {
				TcpDownAnswer tempMessage = (TcpDownAnswer) msg;
				sql = "UPDATE _MESSAGES_ SET aid=?,timestamp=?,dir_from=?,dir_to=?,msg_D=?, msg_kind=?,msg_duration=?,msg_groupId=?,op_date=?,op_direction=?,"
						+ "op_state=?, op_send_state=?,op_file_path=?,op_chat_msg_type=? "
						+ " , product_name=?,product_img_url=?,product_price=?,product_serviceInfo=? "
						+ " , product_img_local_path=? where msg_id = ?";
				paras = new Object[] { tempMessage.aid, tempMessage.timestamp, tempMessage.from, tempMessage.to,
						tempMessage.body.msgtext.D, tempMessage.body.kind, tempMessage.body.duration, tempMessage.body.groupId,
						tempMessage.timestamp, 1, tempMessage.verForDBorUi.msg_state,
						tempMessage.verForDBorUi.msg_send_state, tempMessage.verForDBorUi.localFilePath,
						tempMessage.verForDBorUi.chatMsgType, tempMessage.verForDBorUi.iepGetProduct.body.name,
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
						tempMessage.verForDBorUi.iepGetProduct.body.price,
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath, msgid };
			}
			if (sql == null || paras == null) {
				return;
			}
			database.execSQL(sql, paras);
		} catch (Exception e) {
			Logger.e("DBHelper", "updateChatMsg,操作数据库出错: " + e.toString());
			// For outgoing messages, the failure log also records the handle and the message text.
			if (msg instanceof TcpUpAsk) {
				Logger.e("DBHelper", database.toString() + "  " + msg.toString());
			}
		}
	}

	/**
	 * Same as updateChatMsg, but op_file_path is left out of the SET list, so a stored local file
	 * path survives. 18 SET placeholders plus msg_id make 19 parameters.
	 */
	public synchronized void updateChatMsgNoFilePath(String msgid, Object msg) {
		if (database == null || !database.isOpen()) {
			return;
		}
		String sql = null;
		Object[] paras = null;
		try {
			if (msg instanceof TcpUpAsk) {
				TcpUpAsk tempMessage = (TcpUpAsk) msg;
				sql = "UPDATE _MESSAGES_ SET aid=?,timestamp=?,dir_from=?,dir_to=?,msg_D=?, msg_kind=?,msg_duration=?,msg_groupId=?,op_date=?,op_direction=?,"
						+ "op_state=?, op_send_state=?,op_chat_msg_type=? "
						+ ", product_name=?,product_img_url=?,product_price=?,product_serviceInfo=? "
						+ ", product_img_local_path=?  where msg_id = ?";
				paras = new Object[] { tempMessage.aid, tempMessage.timestamp, tempMessage.from, tempMessage.to,
						tempMessage.body.msgtext.D, tempMessage.body.kind, tempMessage.body.duration, tempMessage.body.groupId,
						tempMessage.timestamp, 0, tempMessage.verForDBorUi.msg_state,
						tempMessage.verForDBorUi.msg_send_state, tempMessage.verForDBorUi.chatMsgType,
						tempMessage.verForDBorUi.iepGetProduct.body.name,
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
						tempMessage.verForDBorUi.iepGetProduct.body.price,
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath, msgid };
			} else if (msg instanceof TcpDownAnswer) {
				TcpDownAnswer tempMessage = (TcpDownAnswer) msg;
				sql = "UPDATE _MESSAGES_ SET aid=?,timestamp=?,dir_from=?,dir_to=?,msg_D=?, msg_kind=?,msg_duration=?,msg_groupId=?,op_date=?,op_direction=?,"
						+ "op_state=?, op_send_state=?,op_chat_msg_type=? "
						+ " , product_name=?,product_img_url=?,product_price=?,product_serviceInfo=? "
						+ " , product_img_local_path=? where msg_id = ?";
				paras = new Object[] { tempMessage.aid, tempMessage.timestamp, tempMessage.from, tempMessage.to,
						tempMessage.body.msgtext.D, tempMessage.body.kind, tempMessage.body.duration, tempMessage.body.groupId,
						tempMessage.timestamp, 1, tempMessage.verForDBorUi.msg_state,
						tempMessage.verForDBorUi.msg_send_state, tempMessage.verForDBorUi.chatMsgType,
						tempMessage.verForDBorUi.iepGetProduct.body.name,
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl,
						tempMessage.verForDBorUi.iepGetProduct.body.price,
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo,
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath, msgid };
			}
			if (sql == null || paras == null) {
				return;
			}
			database.execSQL(sql, paras);
		} catch (Exception e) {
			Logger.e("DBHelper", "updateChatMsg,操作数据库出错: " + e.toString());
			if (msg instanceof TcpUpAsk) {
				Logger.e("DBHelper", database.toString() + "  " + msg.toString());
			}
		}
	}

	/**
	 * Returns RESERVED_WORD2 of the first row with msgid. It returns "1" when the handle is
	 * closed, no row matches, the read fails, or the stored value is NULL or empty, so an unset
	 * row reads the same as one set to "1".
	 */
	public String selectChatMsgAutoDownLoad(String msgid) {
		Logger.d("DBHelper", "DBHelper.selectChatMsg() ---->");
		String result = "1";
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ where msg_id=? ";
			cursor = database.rawQuery(sql, new String[] { msgid });
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "selectChatMsg异常: ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		if (TextUtils.isEmpty(result)) {
			result = "1";
		}
		return result;
	}

	/**
	 * Same as selectChatMsgAutoDownLoad, but looks up the first row whose msg_D equals content.
	 */
	public String selectChatMsgAutoDownLoadByContent(String content) {
		Logger.d("DBHelper", "DBHelper.selectChatMsgAutoDownLoadByContent() ---->");
		String result = "1";
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ where msg_D=? ";
			cursor = database.rawQuery(sql, new String[] { content });
			if (cursor != null && cursor.moveToNext()) {
				result = cursor.getString(cursor.getColumnIndex("RESERVED_WORD2"));
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "selectChatMsgAutoDownLoadByContent异常: ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		if (TextUtils.isEmpty(result)) {
			result = "1";
		}
		return result;
	}

	/**
	 * Builds the last row that the query returns for pin as a message object. The query has no
	 * ORDER BY, so "last" means the order SQLite produces. A row whose op_direction is neither 0
	 * nor 1 gives null. keyWordPrompt and urlPrompMap are not restored.
	 */
	public Object getLastChatMsg(String pin) {
		Object result = null;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"SELECT msg_id,sid,aid,timestamp,dir_from,dir_to,msg_D,"
									+ "msg_kind,msg_duration,msg_groupId,op_date,op_direction,"
									+ "op_state,op_send_state,op_file_path,op_chat_msg_type "
									+ ", product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo"
									+ ", product_img_local_path"
									+ " FROM _MESSAGES_ WHERE user_pin=?  "
									+ collateClause + " ", new String[] { pin });
			if (cursor != null && cursor.moveToLast()) {
				int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
				if (1 == opDirection) {
					result = new TcpDownAnswer();
					TcpDownAnswer tempMessage = (TcpDownAnswer) result;
					// A fresh TcpUpAsk.Body replaces whatever body the new message had, and the
					// fields below are filled into it.
					tempMessage.body = new TcpUpAsk.Body();
					tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
					tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
					tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
					tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
					tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
					tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
					tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
					tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
					tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
					// msg_groupId is a TEXT column but is read with getInt, so SQLite converts it,
					// and a value that is not numeric reads as 0.
					tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
					tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
					tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
					tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
					tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

					tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
							.getColumnIndex("product_name"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
							.getColumnIndex("product_img_url"));
					tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
							.getColumnIndex("product_price"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
							.getColumnIndex("product_count"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
							.getColumnIndex("product_score"));
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
							.getColumnIndex("product_serviceInfo"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
							.getColumnIndex("product_img_local_path"));

				} else if (opDirection == 0) {
					result = new TcpUpAsk();
					TcpUpAsk tempMessage = (TcpUpAsk) result;
					tempMessage.body = new TcpUpAsk.Body();
					tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
					tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
					tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
					tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
					tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
					tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
					tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
					tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
					tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
					tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
					tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
					tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
					tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
					tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

					tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
							.getColumnIndex("product_name"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
							.getColumnIndex("product_img_url"));
					tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
							.getColumnIndex("product_price"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
							.getColumnIndex("product_count"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
							.getColumnIndex("product_score"));
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
							.getColumnIndex("product_serviceInfo"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
							.getColumnIndex("product_img_local_path"));
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}


	/**
	 * Returns the last unread incoming row (op_direction 1, op_state 0) of pin as a TcpDownAnswer,
	 * or null when there is none. As in getLastChatMsg, "last" follows the query's unsorted order.
	 */
	public TcpDownAnswer getLastChatDownMsg(String pin) {
		TcpDownAnswer result = null;
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery(
							"SELECT msg_id,sid,aid,timestamp,dir_from,dir_to,msg_D,"
									+ "msg_kind,msg_duration,msg_groupId,op_date,op_direction,"
									+ "op_state,op_send_state,op_file_path,op_chat_msg_type "
									+ ", product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo"
									+ ", product_img_local_path"
									+ " FROM _MESSAGES_ WHERE user_pin=?  "
									+ collateClause
									+ "  AND op_direction=1 and "
									+ "op_state=0", new String[] { pin });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getLastChatDownMsg() ----," + " cursor.getCount():"
						+ cursor.getCount());

				if (cursor.moveToLast()) {
					result = new TcpDownAnswer();
					TcpDownAnswer tempMessage = result;
					tempMessage.body = new TcpUpAsk.Body();
					tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
					tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
					tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
					tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
					tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
					tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
					tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
					tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
					tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
					tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
					tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
					tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
					tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
					tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

					tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
							.getColumnIndex("product_name"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
							.getColumnIndex("product_img_url"));
					tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
							.getColumnIndex("product_price"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
							.getColumnIndex("product_count"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
							.getColumnIndex("product_score"));
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
							.getColumnIndex("product_serviceInfo"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
							.getColumnIndex("product_img_local_path"));
					Logger.d("DBHelper", "getLastChatDownMsg()," + "取出的数据 TcpDownAnswer:  " + result.toString());
				}

			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getLastChatDownMsg出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns one page of the conversation with opPin, drafts excluded, sorted by _id. "limit ?,?"
	 * means skip start rows, then take limit rows; SQLite accepts the bound text because it
	 * converts to whole numbers. For example, with 45 messages counted by getChatMsgCountWithUser,
	 * start 25, limit 20 and ascending order return the newest 20, oldest first. Rows with other
	 * op_direction values are skipped, so a page can be shorter than limit.
	 */
	public ArrayList<Object> getChatMsgLimit(String pin, String opPin, int start, int limit, boolean desc) {
		Logger.d("DBHelper", "DBHelper.getChatMsgLimit() ---->, pin:" + pin + ", top:" + limit);
		ArrayList<Object> result = null;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}

		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT msg_id,sid,aid,timestamp,dir_from,dir_to,msg_D,"
					+ "msg_kind,msg_duration,msg_groupId,op_date,op_direction," + "op_state,op_send_state,op_file_path,op_chat_msg_type "
					+ ", product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo"
					+ ", product_img_local_path"
					+ ",keyWordPrompt,urlPrompMap "
					+ " FROM _MESSAGES_ WHERE user_pin=?  "
					+ collateClause
					+ "  and (dir_from=? or dir_to=?) and op_send_state<>3"
					+ " ORDER BY _id " + (desc ? "DESC" : "ASC") + " limit ?,?", new String[] { pin, opPin, opPin,
					start + "", limit + "" });
			if (cursor != null) {
				// Created only when the cursor exists. A closed handle or empty arguments give
				// null, and an error partway returns the messages read so far.
				result = new ArrayList<Object>();
				while (cursor.moveToNext()) {
					int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
					if (1 == opDirection) {
						TcpDownAnswer tempMessage = new TcpDownAnswer();
						tempMessage.body = new TcpUpAsk.Body();
						tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
						tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
						tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
						tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
						tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
						tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
						tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
						tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
						tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
						tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
						tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
						tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
						tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
						tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

						tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
								.getColumnIndex("product_name"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
								.getColumnIndex("product_img_url"));
						tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
								.getColumnIndex("product_price"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
								.getColumnIndex("product_count"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
								.getColumnIndex("product_score"));
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
								.getColumnIndex("product_serviceInfo"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
								.getColumnIndex("product_img_local_path"));
						// Only incoming messages restore these two fields, matching saveChatMsg,
						// which stores them only for TcpDownAnswer.
						tempMessage.body.keyWordPrompt = cursor.getString(cursor.getColumnIndex("keyWordPrompt"));
						tempMessage.body.urlPrompMap = cursor.getString(cursor.getColumnIndex("urlPrompMap"));
						result.add(tempMessage);
					} else if (opDirection == 0) {
						TcpUpAsk tempMessage = new TcpUpAsk();
						tempMessage.body = new TcpUpAsk.Body();
						tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
						tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
						tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
						tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
						tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
						tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
						tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
						tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
						tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
						tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
						tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
						tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
						tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
						tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

						tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
								.getColumnIndex("product_name"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
								.getColumnIndex("product_img_url"));
						tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
								.getColumnIndex("product_price"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
								.getColumnIndex("product_count"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
								.getColumnIndex("product_score"));
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
								.getColumnIndex("product_serviceInfo"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
								.getColumnIndex("product_img_local_path"));
						result.add(tempMessage);
					}

				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Like getChatMsgLimit, but always ascending and without rows of msg_kind equal to msgKind.
	 * getChatMsgCountWithUser still counts that kind, so its count is larger than the number of
	 * rows this query can page through whenever such rows exist. keyWordPrompt and urlPrompMap are
	 * not restored here.
	 */
	public ArrayList<Object> getChatMsgLimitExcludingKind(String pin, String opPin, int start, int limit, String msgKind) {
		Logger.d("DBHelper", "DBHelper.getChatMsgLimit() ---->, pin:" + pin + ", top:" + limit);
		ArrayList<Object> result = null;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}

		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT msg_id,sid,aid,timestamp,dir_from,dir_to,msg_D,"
					+ "msg_kind,msg_duration,msg_groupId,op_date,op_direction," + "op_state,op_send_state,op_file_path,op_chat_msg_type "
					+ ", product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo"
					+ ", product_img_local_path" + " FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and op_send_state<>3" + " and msg_kind<>? ORDER BY _id"
					+ " ASC limit ?,?", new String[] { pin, opPin, opPin, msgKind, start + "", limit + "" });
			if (cursor != null) {
				result = new ArrayList<Object>();
				while (cursor.moveToNext()) {
					int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
					if (1 == opDirection) {
						TcpDownAnswer tempMessage = new TcpDownAnswer();
						tempMessage.body = new TcpUpAsk.Body();
						tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
						tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
						tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
						tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
						tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
						tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
						tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
						tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
						tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
						tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
						tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
						tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
						tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
						tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

						tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
								.getColumnIndex("product_name"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
								.getColumnIndex("product_img_url"));
						tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
								.getColumnIndex("product_price"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
								.getColumnIndex("product_count"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
								.getColumnIndex("product_score"));
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
								.getColumnIndex("product_serviceInfo"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
								.getColumnIndex("product_img_local_path"));
						result.add(tempMessage);
					} else if (opDirection == 0) {
						TcpUpAsk tempMessage = new TcpUpAsk();
						tempMessage.body = new TcpUpAsk.Body();
						tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
						tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
						tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
						tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
						tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
						tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
						tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
						tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
						tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
						tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
						tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
						tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
						tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
						tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));
						tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
								.getColumnIndex("product_name"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
								.getColumnIndex("product_img_url"));
						tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
								.getColumnIndex("product_price"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
								.getColumnIndex("product_count"));
						tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
								.getColumnIndex("product_score"));
						tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
								.getColumnIndex("product_serviceInfo"));
						tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
								.getColumnIndex("product_img_local_path"));
						result.add(tempMessage);
					}

				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns the last row exchanged with opPin as a message object, or null. Unlike
	 * getChatMsgLimit, there is no op_send_state filter, so a draft can be the row returned.
	 */
	public Object getLastChatMsgOfConversation(String pin, String opPin) {
		Object result = null;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT msg_id,sid,aid,timestamp,dir_from,dir_to,msg_D,"
					+ "msg_kind,msg_duration,msg_groupId,op_date,op_direction," + "op_state,op_send_state,op_file_path,op_chat_msg_type "
					+ ", product_name,product_img_url,product_price,product_count,product_score,product_serviceInfo"
					+ ", product_img_local_path" + " FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?)", new String[] { pin, opPin, opPin });
			if (cursor != null && cursor.moveToLast()) {
				int opDirection = cursor.getInt(cursor.getColumnIndex("op_direction"));
				if (1 == opDirection) {
					result = new TcpDownAnswer();
					TcpDownAnswer tempMessage = (TcpDownAnswer) result;
					tempMessage.body = new TcpUpAsk.Body();
					tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
					tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
					tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
					tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
					tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
					tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
					tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
					tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
					tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
					tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
					tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
					tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
					tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
					tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

					tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
							.getColumnIndex("product_name"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
							.getColumnIndex("product_img_url"));
					tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
							.getColumnIndex("product_price"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
							.getColumnIndex("product_count"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
							.getColumnIndex("product_score"));
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
							.getColumnIndex("product_serviceInfo"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
							.getColumnIndex("product_img_local_path"));
				} else if (opDirection == 0) {
					result = new TcpUpAsk();
					TcpUpAsk tempMessage = (TcpUpAsk) result;
					tempMessage.body = new TcpUpAsk.Body();
					tempMessage.msg_id = cursor.getString(cursor.getColumnIndex("msg_id"));
					tempMessage.sid = cursor.getString(cursor.getColumnIndex("sid"));
					tempMessage.aid = cursor.getString(cursor.getColumnIndex("aid"));
					tempMessage.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"));
					tempMessage.from = cursor.getString(cursor.getColumnIndex("dir_from"));
					tempMessage.to = cursor.getString(cursor.getColumnIndex("dir_to"));
					tempMessage.body.msgtext.D = cursor.getString(cursor.getColumnIndex("msg_D"));
					tempMessage.body.kind = cursor.getInt(cursor.getColumnIndex("msg_kind"));
					tempMessage.body.duration = cursor.getInt(cursor.getColumnIndex("msg_duration"));
					tempMessage.body.groupId = cursor.getInt(cursor.getColumnIndex("msg_groupId"));
					tempMessage.verForDBorUi.msg_state = cursor.getInt(cursor.getColumnIndex("op_state"));
					tempMessage.verForDBorUi.msg_send_state = cursor.getInt(cursor.getColumnIndex("op_send_state"));
					tempMessage.verForDBorUi.localFilePath = cursor.getString(cursor.getColumnIndex("op_file_path"));
					tempMessage.verForDBorUi.chatMsgType = cursor.getInt(cursor.getColumnIndex("op_chat_msg_type"));

					tempMessage.verForDBorUi.iepGetProduct.body.name = cursor.getString(cursor
							.getColumnIndex("product_name"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgurl = cursor.getString(cursor
							.getColumnIndex("product_img_url"));
					tempMessage.verForDBorUi.iepGetProduct.body.price = cursor.getString(cursor
							.getColumnIndex("product_price"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.count = cursor.getInt(cursor
							.getColumnIndex("product_count"));
					tempMessage.verForDBorUi.iepGetProduct.body.comment.score = cursor.getInt(cursor
							.getColumnIndex("product_score"));
					tempMessage.verForDBorUi.iepGetProduct.body.serviceInfo = cursor.getString(cursor
							.getColumnIndex("product_serviceInfo"));
					tempMessage.verForDBorUi.iepGetProduct.body.imgLocalPath = cursor.getString(cursor
							.getColumnIndex("product_img_local_path"));
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getChatMsgLimit出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Merges a server list of IepChatList.Body items into the conversation table inside one
	 * transaction. A known opId has its fields updated, and brandName is overwritten only when the
	 * new one is non-empty. An unknown opId is inserted with isShow 1. An update never touches
	 * isShow, so a hidden conversation stays hidden. RESERVED_WORD3 is not written.
	 */
	public void updateConversationList(String pin, ArrayList<Object> list) {
		Logger.d("DBHelper", "DBHelper.updateConversationList() ---->");
		if (list == null || TextUtils.isEmpty(pin)) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		try {
			if (database != null && database.isOpen()) {
				database.beginTransaction();
				boolean isHas = false;

				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					// hasConversationItem casts outside its own try. An element that is not an
					// IepChatList.Body therefore throws into the outer catch below, the
					// transaction is not marked successful, and every item merged so far is rolled
					// back.
					isHas = hasConversationItem(pin, object);
					if (isHas) {
						Logger.d("DBHelper", "updateConversationItem() ------>");
						if (TextUtils.isEmpty(pin) || object == null) {
							Logger.e("DBHelper", "pin or entity is null !");
							continue;
						}
						IepChatList.Body body = (IepChatList.Body) object;
						if (body != null && !TextUtils.isEmpty(body.id) && database != null && database.isOpen()) {
							try {
								// An empty brandName uses the UPDATE that leaves the stored
								// brandName as it was, so a value saved by
								// updateConversationBrandName is kept.
								if (TextUtils.isEmpty(body.brandName)) {
									database.execSQL(
											"UPDATE _CONVERSATION_LIST_ SET status=?,datetime=?,type=?,venderName=?,avatar=?,nickname=? where user_pin=? and opId=? ",
											new Object[] { body.status, body.datetime, body.type, body.venderName,
													body.avatar, body.nickname, pin, body.id });
								} else {
									database.execSQL(
											"UPDATE _CONVERSATION_LIST_ SET status=?,datetime=?,type=?,venderName=?,brandName=?,avatar=?,nickname=? where user_pin=? and opId=? ",
											new Object[] { body.status, body.datetime, body.type, body.venderName,
													body.brandName, body.avatar, body.nickname, pin, body.id });
								}
							} catch (Exception ex) {
								Logger.eWithThrowable("DBHelper", "updateConversationItem更新信息出错," + body, ex);
							}
						}
					} else {
						Logger.d("DBHelper", "DBHelper.saveConversationItem() ---->");
						if (object != null && !TextUtils.isEmpty(pin)) {
							IepChatList.Body body = (IepChatList.Body) object;
							if (body != null && !TextUtils.isEmpty(body.id) && database != null && database.isOpen()) {
								try {
									if (TextUtils.isEmpty(body.brandName)) {
										database.execSQL(
												"INSERT INTO _CONVERSATION_LIST_(user_pin,opId,status,datetime,type,venderName,avatar,nickname,avatarLocal,isShow) VALUES (?,?,?,?,?,?,?,?,?,?)",
												new Object[] { pin, body.id, body.status, body.datetime, body.type,
														body.venderName, body.avatar, body.nickname, body.avatarLocal, 1 });
									} else {
										database.execSQL(
												"INSERT INTO _CONVERSATION_LIST_(user_pin,opId,status,datetime,type,venderName,brandName,avatar,nickname,avatarLocal,isShow) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
												new Object[] { pin, body.id, body.status, body.datetime, body.type,
														body.venderName, body.brandName, body.avatar, body.nickname,
														body.avatarLocal, 1 });
									}
								} catch (Exception ex) {
									Logger.eWithThrowable("DBHelper", "saveConversationItem保存信息出错," + body, ex);
								}
							}
						}
					}
				}

				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
		Logger.d("DBHelper", "DBHelper.updateConversationList() <----");
	}

	/**
	 * Like updateConversationList, but new rows also store body.ts in RESERVED_WORD3, the sort key
	 * of getConversationList. Updates never change brandName or RESERVED_WORD3, so an existing row
	 * keeps its timestamp until setConversationMsgTs runs.
	 */
	public void saveConversationListAll(String pin, ArrayList<Object> list) {
		if (list == null || TextUtils.isEmpty(pin)) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		try {
			if (database != null && database.isOpen()) {
				database.beginTransaction();
				boolean isHas = false;

				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					Object object = iterator.next();
					isHas = hasConversationItem(pin, object);
					if (isHas) {
						if (TextUtils.isEmpty(pin) || object == null) {
							Logger.e("DBHelper", "pin or entity is null !");
							continue;
						}
						IepChatList.Body body = (IepChatList.Body) object;
						if (body != null && !TextUtils.isEmpty(body.id) && database != null && database.isOpen()) {
							try {
								database.execSQL(
										"UPDATE _CONVERSATION_LIST_ SET status=?,datetime=?,type=?,venderName=?,avatar=?,nickname=?  where user_pin=? and opId=? ",
										new Object[] { body.status, body.datetime, body.type, body.venderName,
												body.avatar, body.nickname, pin, body.id });
							} catch (Exception ex) {
								Logger.eWithThrowable("DBHelper", "updateConversationItemAll更新信息出错," + body, ex);
							}
						}
					} else {
						Logger.d("DBHelper", "DBHelper.saveConversationItemAll() ---->");
						if (object != null && !TextUtils.isEmpty(pin)) {
							IepChatList.Body body = (IepChatList.Body) object;
							if (body != null && !TextUtils.isEmpty(body.id) && database != null && database.isOpen()) {
								try {
									if (TextUtils.isEmpty(body.brandName)) {
										database.execSQL(
												"INSERT INTO _CONVERSATION_LIST_(user_pin,opId,status,datetime,type,venderName,avatar,nickname,avatarLocal,isShow,RESERVED_WORD3) VALUES (?,?,?,?,?,?,?,?,?,?,?)",
												new Object[] { pin, body.id, body.status, body.datetime, body.type,
														body.venderName, body.avatar, body.nickname, body.avatarLocal, 1,
														body.ts });
									} else {
										database.execSQL(
												"INSERT INTO _CONVERSATION_LIST_(user_pin,opId,status,datetime,type,venderName,brandName,avatar,nickname,avatarLocal,isShow,RESERVED_WORD3) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)",
												new Object[] { pin, body.id, body.status, body.datetime, body.type,
														body.venderName, body.brandName, body.avatar, body.nickname,
														body.avatarLocal, 1, body.ts });
									}
								} catch (Exception ex) {
									Logger.eWithThrowable("DBHelper", "saveConversationItemAll保存信息出错," + body, ex);
								}
							}
						}
					}
				}

				// Commits every insert and update of the loop at once. Per-item SQL errors were
				// caught inside the loop and do not block the commit.
				database.setTransactionSuccessful();
			}
		} catch (Exception e) {
		} finally {
			if (database != null) {
				database.endTransaction();
			}
		}
	}

	/**
	 * Inserts or updates using the field set of the WaiterInfo methods. entity2 must be an
	 * IepChatList.Body with a non-empty id; otherwise hasConversationItem reports false and the
	 * save does nothing.
	 */
	public void saveOrUpdateConversationWaiter(String pin, Object entity2) {
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		if (!hasConversationItem(pin, entity2)) {
			saveConversationWaiterInfo(pin, entity2);
		} else {
			updateConversationWaiterInfo(pin, entity2);
		}
	}

	/**
	 * Inserts or updates only status, datetime and nickname. On insert, isShow is 1.
	 */
	public void saveOrUpdateConversation(String pin, Object entity2) {
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		if (!hasConversationItem(pin, entity2)) {
			saveConversationItemWithoutAvatar(pin, entity2);
		} else {
			updateConversationItemWithoutAvatar(pin, entity2);
		}
	}

	/**
	 * A peer with unread messages that the server's conversation list does not name (a chat kept
	 * by an older version, before the list) gets a visible conversation row, so that its messages
	 * show in the list. A row already stored for the peer, shown or deleted, is left as it is.
	 */
	public void handleOldVersionUser(String pin, String opPin) {
		if (!hasConversation(pin, opPin)) {
			IepChatList.Body body = new IepChatList.Body();
			body.id = opPin;
			saveConversationItemWithoutAvatar(pin, body);
		}
	}

	/**
	 * Inserts or updates type, venderName, avatar and nickname. status and datetime are left
	 * alone, and on insert status is not set.
	 */
	public void saveOrUpdateConversationInChatFragment(String pin, Object entity2) {
		if (entity2 == null || TextUtils.isEmpty(pin)) {
			return;
		}
		if (!hasConversationItem(pin, entity2)) {
			saveConversationWaiterInfoInChatFragment(pin, entity2);
		} else {
			updateConversationWaiterInfoInChatFragment(pin, entity2);
		}
	}

	/**
	 * Inserts or updates brandName and venderName. On insert, status is also written and isShow is
	 * 1.
	 */
	public void updateConversationBrandName(String pin, Object entity2) {
		Logger.d("DBHelper", "DBHelper.updateConversationBrandName() ---->");
		if (TextUtils.isEmpty(pin)) {
			return;
		}
		if (!hasConversationItem(pin, entity2)) {
			saveConversationItemBrandName(pin, entity2);
		} else {
			updateConversationItemBrandName(pin, entity2);
		}
	}

	/**
	 * Overwrites both names with the body's values, including null.
	 */
	private synchronized void updateConversationItemBrandName(String pin, Object entity2) {
		Logger.d("DBHelper", "updateConversationItemBrandName() ------>");
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _CONVERSATION_LIST_ SET brandName=? ,venderName=?  where user_pin=? and opId=? ",
					new Object[] { body.brandName, body.venderName, pin, body.id });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateConversationItemBrandName更新信息出错," + body, ex);
		}
	}

	/**
	 * Creates a visible row holding only status and the two names. The other columns stay NULL.
	 */
	private synchronized void saveConversationItemBrandName(String pin, Object entity2) {
		Logger.d("DBHelper", "DBHelper.saveConversationItemBrandName() ---->");
		if (entity2 == null || TextUtils.isEmpty(pin)) {
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"INSERT INTO _CONVERSATION_LIST_" + "(user_pin,opId,status,brandName,venderName,isShow) "
							+ "VALUES " + "(?,?,?,?,?,?)",
					new Object[] { pin, body.id, body.status, body.brandName, body.venderName, 1 });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveConversationItemBrandName保存信息出错," + body, e);
		}
	}

	/**
	 * Changes only status. getConversationStatus reads it back.
	 */
	public synchronized void updateConversationItemStatus(String pin, Object entity2) {
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		Logger.d("updateConversationItemStatus: ", body.id + " : " + body.status);

		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _CONVERSATION_LIST_ SET status=? where user_pin=? and opId=? ", new Object[] { body.status, pin, body.id });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateConversationItem更新信息出错," + body, ex);
		}
	}

	/**
	 * All three values must be non-empty, so a blank path cannot clear a stored one.
	 */
	public synchronized void updateConversationAvatarLocal(String pin, String opId, String avatarLocal) {
		Logger.d("DBHelper", "updateConversationItemAvatarLoacal() ------>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId) || TextUtils.isEmpty(avatarLocal)) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("UPDATE _CONVERSATION_LIST_ SET avatarLocal=? where user_pin=? and opId=? ", new Object[] { avatarLocal, pin, opId });
		} catch (Exception ex) {
			Logger.e("DBHelper", "updateConversationItemAvatarLoacal更新信息出错," + ex);
		}
	}

	/**
	 * Updates status, datetime and nickname. The avatar and name columns stay as they are.
	 */
	private synchronized void updateConversationItemWithoutAvatar(String pin, Object entity2) {
		Logger.d("DBHelper", "updateConversationItemWithOutAver() ------>");
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _CONVERSATION_LIST_ SET status=?,datetime=?,nickname=? where user_pin=? and opId=? ",
					new Object[] { body.status, body.datetime, body.nickname, pin, body.id });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateConversationItem更新信息出错," + body, ex);
		}
	}

	/**
	 * Creates a visible row with status, datetime and nickname. For the body that
	 * handleOldVersionUser builds, only the id is set, so the other values are whatever a new
	 * IepChatList.Body holds.
	 */
	private synchronized void saveConversationItemWithoutAvatar(String pin, Object entity2) {
		Logger.d("DBHelper", "DBHelper.saveConversationItemWithOutAver() ---->");
		if (entity2 == null || TextUtils.isEmpty(pin)) {
			return;
		}

		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"INSERT INTO _CONVERSATION_LIST_" + "(user_pin,opId,status,datetime,nickname,isShow) " + "VALUES "
							+ "(?,?,?,?,?,?)",
					new Object[] { pin, body.id, body.status, body.datetime, body.nickname, 1 });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveConversationItem保存信息出错," + body, e);
		}
	}

	/**
	 * True when any row for pin and body.id exists, including rows hidden with isShow 0. The cast
	 * runs before the try, so a value that is not an IepChatList.Body throws to the caller.
	 */
	private boolean hasConversationItem(String pin, Object entity2) {
		boolean isHasConversationItem = false;
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return isHasConversationItem;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return isHasConversationItem;
		}
		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM _CONVERSATION_LIST_ WHERE user_pin=? AND opId=?",
						new String[] { pin, body.id });
				if (cursor != null && cursor.getCount() > 0) {
					isHasConversationItem = true;
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "判断诊断信息是否存在执行出错isHasTrackItem(String pin,ServerEntity entity)", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return isHasConversationItem;
	}

	/**
	 * Same check as hasConversationItem, but takes the opId directly. Hidden rows count as
	 * present.
	 */
	public boolean hasConversation(String pin, String opId) {
		boolean bHsaConversation = false;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			Logger.e("DBHelper", "pin or entity is null !");
			return bHsaConversation;
		}

		Cursor cursor = null;
		try {
			if (database != null && database.isOpen()) {
				cursor = database.rawQuery("SELECT * FROM _CONVERSATION_LIST_ WHERE user_pin=? AND opId=?",
						new String[] { pin, opId });
				if (cursor != null && cursor.getCount() > 0) {
					bHsaConversation = true;
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "判断诊断信息是否存在执行出错isHasTrackItem(String pin,ServerEntity entity)", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return bHsaConversation;
	}

	/**
	 * Overwrites avatarLocal with body.avatarLocal, even when that is null. datetime and brandName
	 * are not touched.
	 */
	private synchronized void updateConversationWaiterInfo(String pin, Object entity2) {
		Logger.d("DBHelper", "updateConversationItemWaiterInfo() ------>");
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _CONVERSATION_LIST_ SET status=?,avatarLocal=?,type=?,venderName=?,avatar=?,nickname=? where user_pin=? and opId=? ",
					new Object[] { body.status, body.avatarLocal, body.type, body.venderName, body.avatar, body.nickname, pin, body.id });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateConversationItemWaiterInfo更新信息出错," + body, ex);
		}
	}

	/**
	 * Changes only type, venderName, avatar and nickname. status and avatarLocal keep their stored
	 * values.
	 */
	private synchronized void updateConversationWaiterInfoInChatFragment(String pin, Object entity2) {
		Logger.d("DBHelper", "updateConversationItemWaiterInfoInChatFragment() ------>");
		if (TextUtils.isEmpty(pin) || entity2 == null) {
			Logger.e("DBHelper", "pin or entity is null !");
			return;
		}
		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"UPDATE _CONVERSATION_LIST_ SET" + " type=?,venderName=?,avatar=?,nickname=?" + " where user_pin=? and opId=? ",
					new Object[] { body.type, body.venderName, body.avatar, body.nickname, pin, body.id });
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "updateConversationItemWaiterInfoInChatFragment更新信息出错," + body, ex);
		}
	}

	/**
	 * Creates a visible row from the body's status, avatar fields, type, names and nickname.
	 */
	private synchronized void saveConversationWaiterInfo(String pin, Object entity2) {
		Logger.d("DBHelper", "DBHelper.saveConversationItemWaiterInfo() ---->");
		if (entity2 == null || TextUtils.isEmpty(pin)) {
			return;
		}

		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL("INSERT INTO _CONVERSATION_LIST_"
							+ "(user_pin,opId,status,avatarLocal,type,venderName,avatar,nickname,avatarLocal,isShow) " + "VALUES "
							+ "(?,?,?,?,?,?,?,?,?,?)",
					new Object[] { pin, body.id, body.status, body.avatarLocal, body.type, body.venderName, body.avatar, body.nickname, body.avatarLocal, 1 });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveConversationItem保存信息出错," + body, e);
		}
	}

	/**
	 * Creates a visible row without status or datetime. status stays NULL, and
	 * getConversationStatus then reads 0.
	 */
	private synchronized void saveConversationWaiterInfoInChatFragment(String pin, Object entity2) {
		Logger.d("DBHelper", "DBHelper.saveConversationItemWaiterInfoInChatFragment() ---->");
		if (entity2 == null || TextUtils.isEmpty(pin)) {
			return;
		}

		IepChatList.Body body = (IepChatList.Body) entity2;
		if (body == null || TextUtils.isEmpty(body.id)) {
			return;
		}
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.execSQL(
					"INSERT INTO _CONVERSATION_LIST_" + "(user_pin,opId,type,venderName,avatar,nickname,isShow) " + "VALUES "
							+ "(?,?,?,?,?,?,?)",
					new Object[] { pin, body.id, body.type, body.venderName, body.avatar, body.nickname,
							1 });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveConversationItemWaiterInfoInChatFragment保存信息出错," + body, e);
		}
	}

	/**
	 * Returns the visible conversations of pin, sorted by RESERVED_WORD3 in descending order. Rows
	 * with a NULL value sort last, and getLong reads them as 0. Rows with an empty opId are
	 * dropped. The list is never null.
	 */
	public ArrayList<Object> getConversationList(String pin) {
		ArrayList<Object> list = new ArrayList<Object>();
		if (TextUtils.isEmpty(pin)) {
			Logger.e("DBHelper", "pin is null!");
			return list;
		}
		if (database == null || !database.isOpen()) {
			return list;
		}

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT * FROM _CONVERSATION_LIST_ WHERE user_pin=? and isShow=1 ORDER BY RESERVED_WORD3 DESC",
					new String[] { pin });
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						IepChatList.Body body = new IepChatList.Body();
						body.id = cursor.getString(cursor.getColumnIndex("opId"));
						body.status = cursor.getInt(cursor.getColumnIndex("status"));
						body.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
						body.type = cursor.getInt(cursor.getColumnIndex("type"));
						body.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
						body.brandName = cursor.getString(cursor.getColumnIndex("brandName"));
						body.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
						body.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
						body.avatarLocal = cursor.getString(cursor.getColumnIndex("avatarLocal"));
						body.ts = cursor.getLong(cursor.getColumnIndex("RESERVED_WORD3"));

						if (!TextUtils.isEmpty(body.id)) {
							list.add(body);
						}
					}
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getConversationList出错 ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * Returns the visible row for opId, or null when the row is missing or hidden. If several rows
	 * match, the last one read is used.
	 */
	public Object getConversationItem(String pin, String opId) {
		IepChatList.Body result = null;
		Logger.d("DBHelper", "------ DBHelper.getConversationItem() ------>" + ", pin:" + pin);
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			Logger.d("DBHelper", "<------ DBHelper.getConversationItem() ------");
			return result;
		}

		Cursor cursor = null;
		try {
			cursor = database
					.rawQuery("SELECT * FROM _CONVERSATION_LIST_ WHERE user_pin=? and opId=? and isShow=1 ", new String[] { pin, opId });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getConversationList() ----" + ", cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) {
					result = new IepChatList.Body();
					IepChatList.Body body = result;
					body.id = cursor.getString(cursor.getColumnIndex("opId"));
					body.status = cursor.getInt(cursor.getColumnIndex("status"));
					body.datetime = cursor.getString(cursor.getColumnIndex("datetime"));
					body.type = cursor.getInt(cursor.getColumnIndex("type"));
					body.venderName = cursor.getString(cursor.getColumnIndex("venderName"));
					body.brandName = cursor.getString(cursor.getColumnIndex("brandName"));
					body.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
					body.nickname = cursor.getString(cursor.getColumnIndex("nickname"));
					body.avatarLocal = cursor.getString(cursor.getColumnIndex("avatarLocal"));
					body.ts = cursor.getLong(cursor.getColumnIndex("RESERVED_WORD3"));
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getConversationItem出错 ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.getConversationItem() ------");
		return result;
	}

	/**
	 * Returns the stored nickname, or null. There is no isShow filter.
	 */
	public String getConversationNickname(String pin, String opId) {
		String result = null;
		Logger.d("DBHelper", "------ DBHelper.getConversationNickname() ------>" + ", pin:" + pin);
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			Logger.d("DBHelper", "<------ DBHelper.getConversationNickname() ------");
			return result;
		}

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT nickname FROM _CONVERSATION_LIST_ WHERE user_pin=? and opId=? ", new String[] { pin, opId });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getConversationNickname() ----" + ", cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) {
					result = cursor.getString(cursor.getColumnIndex("nickname"));
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getConversationNickname出错 ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.getConversationNickname() ------");
		return result;
	}

	/**
	 * Returns the stored status, or 0 when there is no row, the arguments are empty, or the read
	 * fails. A NULL status also reads as 0.
	 */
	public int getConversationStatus(String pin, String opId) {
		int result = 0;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			Logger.e("DBHelper", "pin is null!");
			return result;
		}
		if (database == null || !database.isOpen()) {
			Logger.d("DBHelper", "<------ DBHelper.getConversationStaus() ------" + opId + " : " + result);
			return result;
		}

		Cursor cursor = null;
		try {
			cursor = database.rawQuery("SELECT status FROM _CONVERSATION_LIST_ WHERE user_pin=? and opId=? ", new String[] { pin, opId });
			if (cursor != null) {
				if (cursor.moveToLast()) {
					result = cursor.getInt(cursor.getColumnIndex("status"));
				}
			}
		} catch (Exception ex) {
			Logger.eWithThrowable("DBHelper", "getConversationStaus出错 ", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		Logger.d("DBHelper", "<------ DBHelper.getConversationStaus() ------" + opId + " : " + result);
		return result;
	}

	/**
	 * isShow is an int, so it is written into the SQL text as digits. For example, 0 gives "SET
	 * isShow = 0". 1 makes the row visible to getConversationList and getConversationItem; 0 hides
	 * it.
	 */
	public synchronized void setConversationIsShow(String pin, String opId, int isShow) {
		Logger.d("DBHelper", "------ DBHelper.setConversationItemIsShow() ------>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				String sql =
						"UPDATE _CONVERSATION_LIST_ SET isShow = " + isShow + " WHERE user_pin=? and opId=? ";
				database.execSQL(sql, new String[] { pin, opId });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "setConversationItemIsShow保存信息出错,", ex);
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.setConversationItemIsShow() ------");
	}

	/**
	 * ts is written into the SQL as a number, so 42 gives "SET RESERVED_WORD3 = 42". This is the
	 * key that getConversationList sorts by.
	 */
	public synchronized void setConversationMsgTs(String pin, String opId, long ts) {
		Logger.d("DBHelper", "------ DBHelper.setConversationItemMsgTs() ------>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				String sql = "UPDATE _CONVERSATION_LIST_ SET" + " RESERVED_WORD3 = " + ts + " WHERE user_pin = ? and opId = ? ";
				database.execSQL(sql, new String[] { pin, opId });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "setConversationItemMsgTs保存信息出错,", ex);
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.setConversationItemMsgTs() ------");
	}

	/**
	 * A null nickname is stored as NULL.
	 */
	public synchronized void setConversationNickname(String pin, String opId, String nickname) {
		Logger.d("DBHelper", "DBHelper.setConversationItemNickname() ---->");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opId)) {
			return;
		}
		if (database != null && database.isOpen()) {
			try {
				String sql = "UPDATE _CONVERSATION_LIST_ SET nickname = ? WHERE user_pin = ? and opId = ?";
				database.execSQL(sql, new String[] { nickname, pin, opId });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "setConversationItemNickname保存信息出错,", ex);
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.setConversationItemNickname() ------");
	}

	/**
	 * Soft delete of every conversation of pin: rows stay with isShow 0. getConversationList and
	 * getConversationItem then hide them, while nickname and status lookups still find them.
	 * saveChatMsg sets isShow back to 1 when a peer sends again. Messages are not deleted.
	 * Returns the rows changed, or -1.
	 */
	public synchronized int deleteConversation(String pin) {
		Logger.d("DBHelper", "------ DBHelper.deleteConversation() ------>");
		int result = -1;
		if (TextUtils.isEmpty(pin)) {
			return result;
		}
		if (database != null && database.isOpen()) {
			try {
				ContentValues values = new ContentValues();
				values.put("isShow", 0);
				// The return value is the number of rows whose isShow was set to 0, which is 0
				// when pin has no conversations.
				result = database.update("_CONVERSATION_LIST_", values, "user_pin=?", new String[] { pin });
			} catch (Exception ex) {
				Logger.eWithThrowable("DBHelper", "deleteConversation出错,", ex);
				return result;
			}
		}
		Logger.d("DBHelper", "<------ DBHelper.deleteConversation() ------");
		return result;
	}


	/**
	 * Returns msg_D of the last draft row (op_send_state 3) with opPin. It returns "" for empty
	 * arguments, and null when the handle is closed, no draft exists, or the read fails.
	 */
	public String getRecentChatMsgDraft(String pin, String opPin) {
		String result = null;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			result = "";
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ " and (dir_from=? or dir_to=?) and op_send_state=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, "3" });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getRecentChatMsgDraft() ----" + ", cursor.getCount():" + cursor.getCount());

				if (cursor.moveToLast()) {
					result = cursor.getString(cursor.getColumnIndex("msg_D"));
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getRecentChatMsgDraft出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return result;
	}

	/**
	 * Returns RESERVED_WORD3 of the first message with opPin whose msg_D equals msgD. It gives "0"
	 * when nothing matches, "" for empty arguments, and null when the stored value is NULL.
	 * String.valueOf turns a null msgD into the text "null", which matches only a stored "null".
	 */
	public String getRecentChatMsgIsClickOriginal(String pin, String opPin, String msgD) {
		String result = "0";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			result = "";
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_D=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, String.valueOf(msgD) });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getRecentChatMsgIsClickOriginal() ----" + ", cursor.getCount():"
						+ cursor.getCount());

				if (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getRecentChatMsgIsClickOriginal出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * Same lookup as getRecentChatMsgIsClickOriginal, but matched by msg_id.
	 */
	public String getRecentChatMsgIsClickOriginalByMsgId(String pin, String opPin, String msgId) {
		String result = "0";
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(opPin)) {
			Logger.e("DBHelper", "pin is null!");
			result = "";
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and (dir_from=? or dir_to=?) and msg_id=?";
			cursor = database
					.rawQuery(sql, new String[] { pin, opPin, opPin, String.valueOf(msgId) });
			if (cursor != null) {
				Logger.d("DBHelper", "DBHelper.getRecentChatMsgIsClickOriginalByMsgId() ----" + ", cursor.getCount():"
						+ cursor.getCount());

				if (cursor.moveToNext()) {
					result = cursor.getString(cursor.getColumnIndex("RESERVED_WORD3"));
				}
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getRecentChatMsgIsClickOriginalByMsgId出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	/**
	 * True when an incoming row with this msg_id is already stored for pin, so a caller can tell
	 * whether saveChatMsg has already stored an incoming message with that id.
	 */
	public boolean hasChatDownMsgId(String pin, String msgid) {
		boolean result = false;
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(msgid)) {
			Logger.e("DBHelper", "pin is null! and msgId is null");
			return result;
		}
		if (database == null || !database.isOpen()) {
			return result;
		}
		Cursor cursor = null;
		try {
			String sql = "SELECT * FROM _MESSAGES_ WHERE user_pin=?  " + collateClause
					+ "  and msg_id=? AND op_direction=1 ";
			cursor = database
					.rawQuery(sql, new String[] { pin, msgid });
			if (cursor != null && cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "getChatDownMsgId出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}

		return result;
	}

	// ---- MobTrack's error reports, table _MONITOR_ (made on the first save) ----

	/**
	 * Stores one report; the data is kept as JSON. A null entity or data that gives no JSON is
	 * not stored.
	 */
	public synchronized void saveMonitorEntity(MonitorEntity monitorEntity) {
		if (monitorEntity == null || database == null || !database.isOpen()) {
			return;
		}
		// The data part is stored as a JSON string. The other fields go into their own columns, so
		// findMonitorEntities can filter by priority without parsing the JSON.
		String data = JsonUtils.getInstance().toJson(monitorEntity.data);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		try {
			// IF NOT EXISTS makes this a no-op after the first save. Placing it here means the
			// table is made on first use rather than in onCreate.
			database.execSQL("CREATE table IF NOT EXISTS _MONITOR_ ("
					+ "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ "monitor_data TEXT,"
					+ " monitor_type INTEGER,"
					+ " monitor_priority INTEGER,"
					+ " monitor_tag TEXT,"
					+ " RESERVED_WORD1 TEXT,"
					+ " RESERVED_WORD2 TEXT,"
					+ " RESERVED_WORD3 TEXT)");
			database.execSQL("INSERT INTO _MONITOR_ (monitor_data,monitor_type,monitor_priority,monitor_tag) VALUES (?,?,?,?)",
					new Object[] { data, monitorEntity.type, monitorEntity.priority, monitorEntity.tag });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "saveMonitorEntity出错 ", e);
		}
	}

	/**
	 * At most limit stored reports, oldest first; with topPriority only those of priority 0. Null
	 * when there are none.
	 */
	public ArrayList<MonitorEntity> findMonitorEntities(int limit, boolean topPriority) {
		ArrayList<MonitorEntity> infoList = null;
		if (database == null || !database.isOpen()) {
			return infoList;
		}
		Cursor cursor = null;
		try {
			// The priority filter is a fixed string chosen by the flag. Only the limit is bound,
			// as text, which SQLite converts to a number. ORDER BY _id returns the oldest reports
			// first.
			cursor = database.rawQuery("SELECT _id, monitor_data, monitor_type, monitor_priority, monitor_tag FROM _MONITOR_"
					+ (topPriority ? " WHERE monitor_priority = 0" : "") + " ORDER BY _id LIMIT ?",
					new String[] { String.valueOf(limit) });
			while (cursor.moveToNext()) {
				if (infoList == null) {
					infoList = new ArrayList<MonitorEntity>();
				}
				MonitorEntity monitorEntity = new MonitorEntity();
				// The row's _id is kept in mId so that deleteMonitorEntityItem can remove exactly
				// this report.
				monitorEntity.mId = cursor.getInt(0);
				String dataJson = cursor.getString(1);
				if (!TextUtils.isEmpty(dataJson)) {
					// When the stored JSON is empty, data is left as a new MonitorEntity has it.
					monitorEntity.data = JsonUtils.getInstance().fromJson(dataJson, MonitorEntity.Data.class);
				}
				monitorEntity.type = cursor.getInt(2);
				monitorEntity.priority = cursor.getInt(3);
				monitorEntity.tag = cursor.getString(4);
				infoList.add(monitorEntity);
			}
		} catch (Exception e) {
			// Before the first save the table does not exist, and there is nothing to find.
			Logger.eWithThrowable("DBHelper", "findMonitorEntities出错 ", e);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		return infoList;
	}

	/**
	 * Removes one report by the mId that findMonitorEntities returned. Before the table exists,
	 * the delete fails and the error is only logged.
	 */
	public synchronized void deleteMonitorEntityItem(int id) {
		if (database == null || !database.isOpen()) {
			return;
		}
		try {
			database.delete("_MONITOR_", "_id = ?", new String[] { String.valueOf(id) });
		} catch (Exception e) {
			Logger.eWithThrowable("DBHelper", "deleteMonitorEntityItem出错 ", e);
		}
	}

}
