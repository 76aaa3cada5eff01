/*
 * Keeps one cached login and auto-reconnect record in the SQLite table _USER_, through a lazily
 * created singleton that takes its database handle from DBHelper when it is built. createUserTable
 * is static and takes the database as an argument, so schema setup can run it before any instance
 * exists. saveUser empties the table before inserting, and findUser reads only the first row it
 * gets back, so normally it returns the last saved record. updateUserAid and updateUserPin change
 * rows only when hasUser finds one. Every instance operation first checks that the handle is open,
 * and it logs and swallows exceptions instead of throwing.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.User;
import com.jd.mobiledd.sdk.utils.Logger;

/**
 * 用户表数据操作
 */
public class UserDao {
    private static final String TAG = UserDao.class.getName();

    private static final String TABLE_USER = "_USER_";

    /**
     * The handle is captured once, in the constructor, and never refreshed. The only way to pick
     * up a different handle is clearInstance followed by another getInst call.
     */
    private SQLiteDatabase db;

    /**
     * Both getInst overloads share this field. Whichever overload runs first decides which
     * constructor is used, and a Context passed later is ignored.
     */
    public static UserDao inst;
    public static synchronized UserDao getInst() {
        if (inst == null) {
            synchronized (UserDao.class) {
                if (inst == null) {
                    inst = new UserDao();
                }
            }
        }
        return inst;
    }
    public static synchronized UserDao getInst(Context context) {
        if (inst == null) {
            synchronized (UserDao.class) {
                if (inst == null) {
                    inst = new UserDao(context);
                }
            }
        }
        return inst;
    }

    UserDao() {
        db = DBHelper.getInst().getDb();
    }
    UserDao(Context context) {
        db = DBHelper.getInst(context).getDb();
    }

    /**
     * This only drops the reference; the database is not closed. The next getInst call builds a
     * new instance, which asks DBHelper for the handle again.
     */
    public static void clearInstance() {
        inst = null;
    }

    // 创建用户表
    public static void createUserTable(SQLiteDatabase db) {
        // A null or closed database makes this a silent no-op. IF NOT EXISTS lets repeated calls
        // run without error.
        if (db != null && db.isOpen()) {
            String sql = "CREATE table IF NOT EXISTS " + TABLE_USER + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    // 登录用户的pin
                    + "user_pin TEXT, "
                    // 用户登录时的密码
                    + "user_pwd TEXT, "
                    // 用户上次登录的状态
                    + "user_status TEXT, "
                    // aid
                    + "user_aid TEXT, "
                    // 自动重连的IP地址
                    + "host TEXT, "
                    // 自动重连的端口号
                    + "port INTEGER, "
                    + "domain INTEGER, "
                    + "RESERVED_WORD1 TEXT, "
                    + "RESERVED_WORD2 TEXT, "
                    + "RESERVED_WORD3 TEXT)";
            db.execSQL(sql);
        }
    }

    private boolean isDBOpen() {
        if (db == null || !db.isOpen()) {
            Logger.e(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 获取登录/自动重连信息
     *
     * @return User对象
     */
    public synchronized User findUser() {
        Logger.d(TAG, "findUser() >>>");

        // The result stays null when the database is closed, when the table is empty, or when the
        // query throws.
        User result = null;

        if (!isDBOpen()) {
            Logger.d(TAG, "findUser() <<<");
            return result;
        }

        Cursor cursor = null;
        try {
            // There is no WHERE or ORDER BY, so whichever row comes first is used. Because
            // saveUser clears the table before inserting, that is normally the only row.
            cursor = db.rawQuery("SELECT user_pin,user_aid,host,port FROM " + TABLE_USER, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                result = new User();
                result.userPin = cursor.getString(0);
                result.aid = cursor.getString(1);
                result.host = cursor.getString(2);
                result.port = cursor.getInt(3);
            }
        } catch (Exception e) {
            Logger.eWithThrowable(TAG, "findUser() >>><<< 获取自动重连信息失败", e);
        } finally {
            if (cursor != null) {
                // The cursor is closed in finally, so it is released even when reading a column
                // throws.
                cursor.close();
            }
        }

        Logger.d(TAG, "findUser() <<<");
        return result;
    }

    /**
     * 检查是否存在用户信息
     *
     * @return true/false
     */
    public boolean hasUser() {
        Logger.d(TAG, "hasUser() >>>");

        boolean result = false;
        if (isDBOpen()) {
            Cursor c = null;
            try {
                // Any row at all counts. The result is false when the database is closed or the
                // query fails, and that failure is only logged.
                c = db.rawQuery("SELECT _id FROM " + TABLE_USER, null);
                if (c != null && c.getCount() > 0) {
                    result = true;
                }
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "hasUser() >>><<<, Exception:", e);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        Logger.d(TAG, "hasUser() <<<");
        return result;
    }

    /**
     * 更新user的aid
     *
     * @param userPin
     * @param aid
     */
    public synchronized void updateUserAid(String userPin, String aid) {
        Logger.d(TAG, "updateUserAid() >>>");
        // The pin is the WHERE key of the update, so an empty or null pin ends the call before
        // touching the database.
        if (TextUtils.isEmpty(userPin)) {
            Logger.d(TAG, "updateUserAid() <<< pin is null");
            return;
        }

        // When the table is empty the update is skipped. A null aid is bound as SQL NULL.
        if (hasUser() && isDBOpen()) {
            try {
                String sql = "UPDATE " + TABLE_USER + " SET user_aid=? WHERE user_pin=?";
                // Only rows whose stored pin equals userPin change. A pin that matches nothing
                // updates zero rows and raises no error.
                db.execSQL(sql, new Object[]{aid, userPin});
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateUserAid() >>><<< , Exception:", e);
            }
        }
        Logger.d(TAG, "updateUserAid() <<< ");
    }

    /**
     * 更新登录用户
     *
     * @param userPin
     */
    public synchronized void updateUserPin(String userPin) {
        Logger.d(TAG, "updateUser() >>>");
        if (TextUtils.isEmpty(userPin)) {
            Logger.e(TAG, "updateUser() <<< pin or aid is null!");
            return;
        }

        if (hasUser() && isDBOpen()) {
            try {
                // With no WHERE clause, every row in the table gets the new pin.
                String sql = "UPDATE " + TABLE_USER + " SET user_pin=?";
                db.execSQL(sql, new Object[]{userPin});
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "updateUser() >>><<< ,Exception:", e);
            }
        }
        Logger.d(TAG, "updateUser() <<<");
    }

    /**
     * 清空用户表
     */
    public synchronized void deleteUser() {
        Logger.d(TAG, "deleteUser() >>>");
        if (isDBOpen()) {
            try {
                Logger.d(TAG, "deleteUser() >>><<< 清空User信息");
                // This removes every row in the table, not only one user's row.
                String sql = "DELETE FROM " + TABLE_USER;
                db.execSQL(sql);
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "deleteUser() >>><<< Exception:", e);
            }
        }
        Logger.d(TAG, "deleteUser() <<<");
    }
    /*
    *保存用于自动重连的User信息
    */
    public synchronized void saveUser(User userInfo) {
        Logger.d(TAG, "saveUser() >>>");
        if (userInfo == null) {
            Logger.e(TAG, "saveUser() <<< userInfo is null !");
            return;
        }

        if (isDBOpen()) {
            try {
                // The call is re-entrant because Java monitors are, and deleteUser already holds
                // this lock. The delete and the insert are not in one transaction, so if the
                // insert throws, the table is left empty.
                deleteUser();
                String sql = "INSERT INTO " + TABLE_USER + "(user_pin,user_aid,host,port) VALUES (?,?,?,?)";
                // Only these four columns are written. user_pwd, user_status, domain and the
                // reserved columns stay NULL.
                db.execSQL(sql, new Object[]{userInfo.userPin, userInfo.aid, userInfo.host, userInfo.port});
            } catch (Exception e) {
                Logger.eWithThrowable(TAG, "saveUser() , >>><<< UserInfo=" + userInfo, e);
            }
        }
        Logger.d(TAG, "saveUser() <<<");
    }
}
