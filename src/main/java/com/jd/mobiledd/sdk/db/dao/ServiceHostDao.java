/*
 * Keeps, for each user_pin, a SQLite record of server endpoints (host, port, protocol) with a
 * success counter and a failure counter. Access goes through one lazily created shared instance,
 * which takes its database handle from DBHelper when it is built. createServiceHostTable must have
 * run on that database before the other methods are used. updateServiceHosts is the write path: in
 * one transaction it checks each entry against the stored rows, then either inserts it with
 * counters seeded from the outcome flag or bumps one counter on the matching row. Reads return one
 * user's rows or every row in random order, and database errors are logged rather than thrown.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceHostDao {

	/**
	 * Both getInst overloads fill this field, and clearInstance resets it, so the next getInst
	 * builds a new instance that reads the database handle again.
	 */
	public static ServiceHostDao inst = null;
	private static final String TAG = ServiceHostDao.class.getName();
	
	private static final String TABLE_SERVICE_HOST = "_SERVICE_HOST_";

	/**
	 * Captured once in the constructor; if this handle is later closed, isDBOpen fails and every
	 * instance method does nothing.
	 */
	private SQLiteDatabase db = null;

	public static synchronized ServiceHostDao getInst() {
		if (inst == null) {
			synchronized (ServiceHostDao.class) {
				if (inst == null) {
					inst = new ServiceHostDao();
				}
			}
		}
		return inst;
	}

	/**
	 * Whichever overload runs first picks the constructor; once inst is set, the context passed
	 * here is ignored.
	 */
	public static synchronized ServiceHostDao getInst(Context context) {
		if (inst == null) {
			synchronized (ServiceHostDao.class) {
				if (inst == null) {
					inst = new ServiceHostDao(context);
				}
			}
		}
		return inst;

	}

	ServiceHostDao() {
		this.db = DBHelper.getInst().getDb();
	}

	ServiceHostDao(Context context) {
		this.db = DBHelper.getInst(context).getDb();
	}

	/**
	 * References obtained before this call keep their old instance and its database handle.
	 */
	public static void clearInstance() {
		inst = null;
	}

	/**
	 * 增加_SERVICE_HOST_表
	 */
	public static void createServiceHostTable(SQLiteDatabase db) {
		// Static and given the database explicitly, so it needs no instance; a null or closed
		// database is skipped silently.
		if (db == null || !db.isOpen()) {
			return;
		}

		// IF NOT EXISTS makes the call repeatable. No unique constraint covers user_pin, host and
		// port, so rows stay unique only because updateServiceHosts checks for a row before
		// inserting.
		StringBuffer sb = new StringBuffer("CREATE table IF NOT EXISTS ")
				.append(TABLE_SERVICE_HOST)
				.append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,")
				.append("user_pin TEXT, ")
				.append("host TEXT, ")
				.append("port INTEGER, ")
				.append("protocol TEXT, ")
				.append("success INTEGER DEFAULT 0, ")
				.append("failure INTEGER DEFAULT 0, ")
				.append("date TEXT, ")
				.append("RESERVED_WORD1 TEXT, ")
				.append("RESERVED_WORD2 TEXT, ")
				.append("RESERVED_WORD3 TEXT)");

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
	 * An empty pin or a null list returns at once, and an empty list or a closed database skips
	 * the transaction entirely. For example, with resFlag true a new host is inserted with success
	 * 1 and failure 0, while a stored row with success 3 becomes success 4 and keeps its failure
	 * count.
	 */
	public void updateServiceHosts(
			String pin, CopyOnWriteArrayList<EntityServerInfo> list, boolean resFlag) {
		Logger.d(TAG, "updateServiceHosts(" + pin + ", " + resFlag + ") >>>");
		if (TextUtils.isEmpty(pin) || list == null) {
			Logger.d(TAG, "updateServiceHosts() <<< pin or entity is null!");
			return;
		}

		try {
			if (!list.isEmpty() && isDBOpen()) {
				db.beginTransaction();
				for (EntityServerInfo si : list) {
					// The lookup runs inside the open transaction, so rows inserted earlier in
					// this loop are seen. Two identical entries not yet stored, with resFlag
					// false, give one insert with failure 1 followed by an update to failure 2.
					if (!isHasServiceHost(pin, si)) {
						if (resFlag) {
							// Overwrites the counters on the caller's entity object before it is
							// inserted.
							si.success = 1;
							si.failure = 0;
						} else {
							si.success = 0;
							si.failure = 1;
						}

						saveServiceHost(pin, si);
					} else {
						updateServiceHost(pin, si, resFlag);
					}
				}
				db.setTransactionSuccessful(); // 这个方法是关键，正常执行完代码后没有此语句也不能正常结束事务
			}
		} catch (Exception e) {
			// An exception that reaches this handler skips setTransactionSuccessful, so the
			// finally block rolls back every write made in this call. The helper methods catch
			// their own errors, so their failures do not reach here.
			Logger.eWithThrowable(TAG, "updateServiceHosts() >>><<< Exception:", e);
		} finally {
			// 处理完成后，执行此代码关闭事务
			try {
				// inTransaction prevents calling endTransaction when beginTransaction never ran,
				// which happens for an empty list or a closed database.
				if (db != null && db.isOpen() && db.inTransaction())
					db.endTransaction();
			} catch (Exception e) {
				Logger.d(TAG, "updateServiceHosts()>>><<< 关闭事务失败");
			}
		}
		Logger.d(TAG, "updateServiceHosts() <<<");
	}

	/**
	 * The counters are taken from the entity as given, so callers set them first. The date comes
	 * from DateUtils.getCurrentTime, and the reserved columns stay null.
	 */
	private void saveServiceHost(String pin, EntityServerInfo serverEntity) {
		Logger.d(TAG, "saveServiceHost() >>>");
		if (TextUtils.isEmpty(pin) || serverEntity == null) {
			Logger.d(TAG, "saveServiceHost() <<< pin or entity is null !");
			return;
		}

		if (isDBOpen()) {
			try {
				db.execSQL("INSERT INTO " + TABLE_SERVICE_HOST
						+ "(user_pin,host,port,protocol,success,failure,date) VALUES (?,?,?,?,?,?,?)",
						new Object[] {
								pin, serverEntity.host, serverEntity.port,
								serverEntity.protocol, serverEntity.success,
								serverEntity.failure, DateUtils.getCurrentTime() });
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "saveServiceHost() >>><<< ServerEntity=" + serverEntity, e);
			}
		}
		Logger.d(TAG, "saveServiceHost() <<<");
	}

	private void updateServiceHost(String pin, EntityServerInfo serverEntity,
			boolean isSuccess) {
		Logger.d(TAG, "updateServiceHost() >>>");
		if (TextUtils.isEmpty(pin) || serverEntity == null) {
			Logger.e(TAG, "updateServiceHost() >>><<< pin or entity is null !");
			return;
		}

		if (isDBOpen()) {
			try {
				// Only one counter moves per call, while protocol and date are overwritten. Every
				// row matching user_pin, host and port is updated.
				StringBuffer sb = new StringBuffer("UPDATE ")
						.append(TABLE_SERVICE_HOST).append(" SET ")
						.append(isSuccess ? "success=success+1" : "failure=failure+1")
						.append(",date=?,protocol=?").append(" WHERE user_pin=?")
						.append(" AND host=?").append(" AND port=?");
				db.execSQL(sb.toString(), new Object[] {
								DateUtils.getCurrentTime(),
								serverEntity.protocol, pin, serverEntity.host,
								serverEntity.port });
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "updateServiceHost() >>><<< ,ServerEntity=" + serverEntity, e);
			}
		}
		Logger.e(TAG, "updateServiceHost() <<< ");
	}

	/**
	 * A row counts as a match on user_pin, host and the port as text. An empty pin, a null entity,
	 * a closed database or a query error all give false.
	 */
	private boolean isHasServiceHost(String pin, EntityServerInfo serverEntity) {
		Logger.d(TAG, "isHasServiceHost() >>>");
		if (TextUtils.isEmpty(pin) || serverEntity == null) {
			Logger.d(TAG, "isHasServiceHost() <<< pin or entity is null !");
			return false;
		}

		Cursor cursor = null;
		boolean result = false;
		if (isDBOpen()) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT * FROM ").append(TABLE_SERVICE_HOST)
					.append(" WHERE user_pin=?").append(" AND host=?")
					.append(" AND port=?");

				cursor = db.rawQuery(sql.toString(), new String[] { pin,
						serverEntity.host, String.valueOf(serverEntity.port)});
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "isHasServiceHost() >>><<< Exception:" , e);
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		Logger.d(TAG, "isHasServiceHost() <<< pin or entity is null !");
		return result;
	}

	/**
	 * True when the user has at least one stored row of any host or port.
	 */
	public boolean isHasServiceHost(String pin) {
		Logger.d(TAG, "isHasServiceHost() >>>");
		if (TextUtils.isEmpty(pin)) {
			Logger.e(TAG, "isHasServiceHost() <<< pin is null !");
			return false;
		}

		Cursor cursor = null;
		boolean result = false;
		if (isDBOpen()) {
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("SELECT * FROM ").append(TABLE_SERVICE_HOST)
					.append(" WHERE user_pin=? ");

				cursor = db.rawQuery(sql.toString(), new String[] { pin });
				if (cursor != null && cursor.getCount() > 0) {
					result = true;
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "isHasServiceHost(String pin) >>><<< Exception:" , e);
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		Logger.d(TAG, "isHasServiceHost() <<< ");
		return result;
	}

	/**
	 * Returns null if the database is closed or the query fails before the list is created, and an
	 * empty list if nothing matches. ORDER BY RANDOM() can return a different order on each call.
	 */
	public ArrayList<EntityServerInfo> findServiceHosts(String pin) {
		Logger.d(TAG, "findServiceHosts() >>>");
		if (TextUtils.isEmpty(pin)) {
			Logger.e(TAG, "findServiceHosts() <<< pin is null !");
		}

		ArrayList<EntityServerInfo> list = null;
		if (isDBOpen()) {
			Cursor cursor = null;
			try {
				cursor = db.rawQuery("SELECT host,port,protocol,success,failure,date"
									 + " FROM " + TABLE_SERVICE_HOST
									 + " WHERE user_pin=?"
									 + " ORDER BY RANDOM()", new String[] {pin});
				if (cursor != null) {
					list = new ArrayList<EntityServerInfo>();
					while (cursor.moveToNext()) {
						EntityServerInfo serverEntity = new EntityServerInfo();
						// Cursor indexes 0 to 5 follow the SELECT column order, and the date
						// column goes into the time field.
						serverEntity.host = cursor.getString(0);
						serverEntity.port = cursor.getInt(1);
						serverEntity.protocol = cursor.getString(2);
						serverEntity.success = cursor.getInt(3);
						serverEntity.failure = cursor.getInt(4);
						serverEntity.time = cursor.getString(5);
						list.add(serverEntity);
					}
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "findServiceHosts() >>><<< pin=" + pin, e);
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		Logger.e(TAG, "findServiceHosts() <<< ");
		return list;
	}

	/**
	 * Returns rows for every user; user_pin is not read back, so entries from different users
	 * cannot be told apart in the result.
	 */
	public ArrayList<EntityServerInfo> findServiceHostAll() {
		Logger.d(TAG, "findServiceHostAll() >>>");

		ArrayList<EntityServerInfo> list = null;
		if (isDBOpen()) {
			Cursor cursor = null;
			try {
				cursor = db
						.rawQuery("SELECT host,port,protocol,success,failure,date"
								+ " FROM "
								+ TABLE_SERVICE_HOST
								+ " ORDER BY RANDOM()", null);
				if (cursor != null) {
					list = new ArrayList<EntityServerInfo>();
					while (cursor.moveToNext()) {
						EntityServerInfo serverEntity = new EntityServerInfo();
						serverEntity.host = cursor.getString(0);
						serverEntity.port = cursor.getInt(1);
						serverEntity.protocol = cursor.getString(2);
						serverEntity.success = cursor.getInt(3);
						serverEntity.failure = cursor.getInt(4);
						serverEntity.time = cursor.getString(5);
						list.add(serverEntity);
					}
				}
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "findServiceHostAll() >>><<< Exception: ", e);
			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
			}
		}
		Logger.d(TAG, "findServiceHostAll() <<<");

		return list;
	}

	/**
	 * Synchronized on the instance; removes every row for this pin whatever its host or port.
	 */
	public synchronized void deleteServiceHostAll(String pin) {
		Logger.d(TAG, "deleteServiceHostAll() >>>");
		if (TextUtils.isEmpty(pin)) {
			Logger.d(TAG, "deleteServiceHostAll() >>><<< pin is null !");
			return;
		}

		if (isDBOpen()) {
			try {
				StringBuilder sb = new StringBuilder();
				sb.append("DELETE FROM ").append(TABLE_SERVICE_HOST)
						.append(" WHERE user_pin=?");
				db.execSQL(sb.toString(), new Object[] { pin });
			} catch (Exception e) {
				Logger.eWithThrowable(TAG, "deleteServiceHostAll() >>><<< pin=" + pin, e );
			}
		}
		Logger.d(TAG, "deleteServiceHostAll() <<<");
	}

}
