/*
 * Records which group ids each user_pin has, with a last-update time, in a SQLite table reached
 * through one lazily created shared instance using DBHelper's database handle.
 * updateSkillGroupById acts as an upsert: it asks hasSkillGroup whether the user_pin and group_id
 * pair exists, then either inserts through saveSkillGroup or refreshes update_time. Times are
 * local "yyyy-MM-dd HH:mm:ss" strings. createSkillGroupTable must have run first, and database
 * errors are logged, not thrown.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SkillGroupDao {

	/**
	 * Reset by clearInstance; the next getInst then builds an instance that reads the database
	 * handle again.
	 */
	public static SkillGroupDao inst = null;
	private static final String TAG = DomainNameDao.class.getName();

	private SQLiteDatabase db = null;

	public static synchronized SkillGroupDao getInst() {
		if (inst == null) {
			synchronized (SkillGroupDao.class) {
				if (inst == null) {
					inst = new SkillGroupDao();
				}
			}
		}
		return inst;
	}

	SkillGroupDao() {
		this.db = DBHelper.getInst().getDb();
	}

	public static void clearInstance() {
		inst = null;
	}

	// 新增 group_id表
	private static final String TABLE_SKILL_GROUP = "_SKILL_GROUP_";

	/**
	 * No unique constraint covers user_pin and group_id, so duplicates are kept out only by the
	 * existence check in updateSkillGroupById.
	 */
	public static void createSkillGroupTable(SQLiteDatabase db) {
		if (db == null || !db.isOpen()) {
			return;
		}
		StringBuffer sb = new StringBuffer("CREATE table IF NOT EXISTS ")
				.append(TABLE_SKILL_GROUP)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("user_pin TEXT, ").append("group_id TEXT, ")
				.append("update_time TEXT, ").append("RESERVED_WORD1 TEXT, ")
				.append("RESERVED_WORD2 TEXT, ").append("RESERVED_WORD3 TEXT)");
		db.execSQL(sb.toString());

	}

	private boolean isDBOpen() {

		if (db == null || !db.isOpen()) {
			Logger.e(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
			return false;
		}
		return true;
	}

	/**
	 * Deletes every row matching both values; an empty pin or group id does nothing.
	 */
	public synchronized void deleteSkillGroupById(String user_pin, String groupId) {
		Logger.d(TAG, "deleteSkillGroupById() >>>");
		if (TextUtils.isEmpty(user_pin) || TextUtils.isEmpty(groupId)) {
			Logger.e(TAG, "deleteSkillGroupById() <<< pin or groupId = null");
			return;
		}
		if (isDBOpen()) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("DELETE FROM ").append(TABLE_SKILL_GROUP)
						.append(" WHERE user_pin=? and group_id=?");
				db.execSQL(sb.toString(), new Object[] { user_pin, groupId });
			} catch (Exception e) {
				Logger.eWithThrowable(TAG,
						"deleteSkillGroupById() >>><<< pin=" + user_pin, e);
			}
		}
		Logger.d(TAG, "deleteSkillGroupById() <<<");
	}

	/**
	 * 更新 group_Id 时间
	 * 
	 * @param pin
	 *            userPin
	 * @param groupId
	 */
	public synchronized void updateSkillGroupById(String pin, String groupId) {
		Logger.d(TAG, "updateSkillGroupById() >>>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(groupId)) {
			Logger.e(TAG, "updateSkillGroupById() <<< pin or groupId = null");
			return;
		}
		// The check and the write both run inside this synchronized method, and the call into
		// saveSkillGroup re-enters the same lock. So a first call for ("u", "g1") inserts a row,
		// and a second call only refreshes its update_time.
		boolean isHasGroupId = hasSkillGroup(pin, groupId);
		if (!isHasGroupId) {
			saveSkillGroup(pin, groupId);
		} else {
			if (isDBOpen()) {
				try {
					StringBuffer sb = new StringBuffer().append("UPDATE ")
							.append(TABLE_SKILL_GROUP).append(" SET update_time")
							.append("=?");
					sb.append(" WHERE user_pin=?");
					sb.append(" AND group_id=?");

					// A fresh SimpleDateFormat is built for each call because one instance is not
					// safe to share between threads. This fixed-width pattern sorts as text in
					// time order.
					db.execSQL(sb.toString(), new Object[] {
							new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()), pin, groupId });

				} catch (Exception e) {
					Logger.eWithThrowable(TAG,
							"updateSkillGroupById() >>><<< ", e);
				}
			}
		}
		Logger.d(TAG, "updateSkillGroupById() <<<");
	}

	// 是否存在
	public boolean hasSkillGroup(String userPin, String groupId) {
		Logger.d(TAG, "hasSkillGroup() >>>");
		if (TextUtils.isEmpty(userPin) || TextUtils.isEmpty(groupId)) {
			Logger.e(TAG, "hasSkillGroup() <<< pin or groupId = null");
			return false;
		}
		boolean result = false;
		// Checks the handle directly instead of calling isDBOpen, so a closed database returns
		// false without logging an error.
		if (db != null && db.isOpen()) {
			Cursor cursor = null;
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT _id FROM ").append(TABLE_SKILL_GROUP)
						.append(" WHERE user_pin=?").append(" AND group_id=? ");

				cursor = db.rawQuery(sql.toString(), new String[] { userPin,
						groupId });
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "hasGroupId执行出错", e);
			} finally {
				if (null != cursor && !cursor.isClosed()) {
					cursor.close();
				}
			}
		}
		Logger.d(TAG, "hasSkillGroup() <<<");
		return result;
	}

	/**
	 * 新增SkillGroup
	 * 
	 * @param pin
	 * @param groupId
	 */
	public synchronized void saveSkillGroup(String pin, String groupId) {
		Logger.d(TAG, "saveSkillGroup() >>>");
		if (TextUtils.isEmpty(pin) || TextUtils.isEmpty(groupId)) {
			Logger.e(TAG, "saveSkillGroup() <<< pin or groupId = null");
			return;
		}
		if (isDBOpen()) {
			try {
				String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date());
				db.execSQL("INSERT INTO " + TABLE_SKILL_GROUP
						+ "(user_pin,group_id,update_time) VALUES (?,?,?)",
						new Object[] { pin, groupId, time });
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "saveSkillGroup() >>><<< ,pin="
						+ pin, e);
			}
		}
		Logger.d(TAG, "saveSkillGroup() <<<");
	}

}
