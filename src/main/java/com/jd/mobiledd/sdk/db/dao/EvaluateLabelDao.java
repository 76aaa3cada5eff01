/*
 * Persists per-vendor evaluation labels in one SQLite table, reached through a lazily created
 * shared instance whose database handle comes from DBHelper when that instance is built.
 * createEvaluateLabelTable must have run on that database before saveEvaLabel, delEvaLabel or
 * findEvaLabel can succeed; otherwise their SQL errors are caught and logged. saveEvaLabel writes
 * five rows per vendor, one per label group, each holding the group's labels joined by commas, and
 * findEvaLabel reads one group back by vendor and group name. Saving again for a vendor adds five
 * more rows rather than replacing the earlier ones, so only delEvaLabel removes them.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatInviteEvaluateLabel;
import com.jd.mobiledd.sdk.utils.Logger;

public class EvaluateLabelDao {
    public String TAG = EvaluateLabelDao.class.getSimpleName();
    /**
     * Shared by the create, insert and delete statements; findEvaLabel spells the same name
     * literally in its query, so a rename must change both places.
     */
    private static final String TABLE_EVALUATE_LABEL = "_EVALUATE_LABEL_";
    private SQLiteDatabase db;

    /**
     * The handle is fetched once here and kept; if it is later closed, isDBOpen makes each call
     * log and return its default instead of reopening it.
     */
    EvaluateLabelDao() {
        db = DBHelper.getInst().getDb();
    }

    private static EvaluateLabelDao inst;

    public static synchronized EvaluateLabelDao getInst() {
        if (null == inst) {
            synchronized (EvaluateLabelDao.class) {
                if (null == inst) {
                    inst = new EvaluateLabelDao();
                }
            }
        }
        return inst;
    }

    /**
     * The next getInst then builds a new instance, which fetches the database handle from DBHelper
     * again.
     */
    public static void clearInstance() {
        inst = null;
    }

    /**
     * Static so it can run on a database passed in before any instance exists; IF NOT EXISTS makes
     * repeated calls harmless, and a null or closed database is skipped without a log.
     */
    public static void createEvaluateLabelTable(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            // 评价标签表
            String sqlCreate = "CREATE table IF NOT EXISTS " + TABLE_EVALUATE_LABEL + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "venderId TEXT,"
                    + " star TEXT,"
                    + " labels TEXT)";
            db.execSQL(sqlCreate);
        }
    }

    private boolean isDBOpen() {
        if (db == null || !db.isOpen()) {
            Logger.e(TAG, "isDBOpen() >>><<< db == null or !db.isOpen()");
            return false;
        }
        return true;
    }

    /**
     * Writes label_1 through label_5 in that order as five rows under the same venderId, with star
     * holding the group name itself, such as "label_1", not a number.
     */
    public synchronized void saveEvaLabel(String venderId, TcpDownChatInviteEvaluateLabel.Body body) {
        Logger.d(TAG, "saveEvaLabel() >>>");
        if (body == null || TextUtils.isEmpty(venderId)){
            Logger.e(TAG, "saveEvaLabel() <<< body is null or venderId is null !");
            return;
        }
        StringBuilder labels = new StringBuilder();
        if (isDBOpen()) {
            try {
                // Each element gets a trailing comma that the substring below strips. A null array
                // or element throws. An empty array leaves the builder empty and stores an empty
                // string. On a throw the catch logs it, no later group is inserted, and
                // earlier inserts stay.
                for (int i = 0; i < body.label_1.length; i++) {
                    labels.append(body.label_1[i].concat(","));
                }
                // Example: a group of {"fast","polite"} builds "fast,polite," of length 12, and
                // the substring keeps the first 11 characters, "fast,polite"; for an empty group
                // Math.max keeps the end index at 0 instead of -1.
                String insertLabels = labels.substring(0, Math.max(labels.length() - 1, 0));//去掉最后的","
                String stars = "label_1";
                db.execSQL("INSERT INTO " + TABLE_EVALUATE_LABEL + " (venderId,star,labels) " + "VALUES (?,?,?) ",
                        new Object[]{venderId, stars, insertLabels});
                // Emptying the shared builder keeps this group's labels out of the next group's
                // row.
                labels.delete(0, labels.length());

                for (int i = 0; i < body.label_2.length; i++) {
                    labels.append(body.label_2[i].concat(","));
                }
                insertLabels = labels.substring(0, Math.max(labels.length() - 1, 0));//去掉最后的","
                stars = "label_2";
                db.execSQL("INSERT INTO " + TABLE_EVALUATE_LABEL + " (venderId,star,labels) " + "VALUES (?,?,?) ",
                        new Object[]{venderId, stars, insertLabels});
                labels.delete(0, labels.length());

                for (int i = 0; i < body.label_3.length; i++) {
                    labels.append(body.label_3[i].concat(","));
                }
                insertLabels = labels.substring(0, Math.max(labels.length() - 1, 0));//去掉最后的","
                stars = "label_3";
                db.execSQL("INSERT INTO " + TABLE_EVALUATE_LABEL + " (venderId,star,labels) " + "VALUES (?,?,?) ",
                        new Object[]{venderId, stars, insertLabels});
                labels.delete(0, labels.length());

                for (int i = 0; i < body.label_4.length; i++) {
                    labels.append(body.label_4[i].concat(","));
                }
                insertLabels = labels.substring(0, Math.max(labels.length() - 1, 0));//去掉最后的","
                stars = "label_4";
                db.execSQL("INSERT INTO " + TABLE_EVALUATE_LABEL + " (venderId,star,labels) " + "VALUES (?,?,?) ",
                        new Object[]{venderId, stars, insertLabels});
                labels.delete(0, labels.length());

                for (int i = 0; i < body.label_5.length; i++) {
                    labels.append(body.label_5[i].concat(","));
                }
                insertLabels = labels.substring(0, Math.max(labels.length() - 1, 0));//去掉最后的","
                stars = "label_5";
                db.execSQL("INSERT INTO " + TABLE_EVALUATE_LABEL + " (venderId,star,labels) " + "VALUES (?,?,?) ",
                        new Object[]{venderId, stars, insertLabels});
                labels.delete(0, labels.length());
            } catch (Exception e) {
                Logger.dWithThrowable(TAG, "saveEvaLabel()：", e);
            }
        }
        Logger.d(TAG, "saveEvaLabel() <<<");
    }

    /**
     * Returns the number of rows removed for the vendor, five for each earlier complete save, or
     * -1 when the database is closed or the delete threw.
     */
    public synchronized int delEvaLabel(String venderId) {
        Logger.d(TAG, "delEvaLabel( " + venderId +") >>>");
        int result = -1;
        if (isDBOpen()) {
            try {
                result = db.delete(TABLE_EVALUATE_LABEL, " venderId =? ", new String[]{venderId});
            } catch (Exception e) {
                Logger.e(TAG, "delEvaLabel(), >>><<< 异常: " + e.toString());
            }
        }
        Logger.d(TAG, "delEvaLabel() <<<");
        return result;
    }

    /**
     * Returns null when the database is closed or the query throws, an empty string when no row
     * matches venderId and star, and otherwise the labels of the last matching row the cursor
     * yields, which decides the result once repeated saves leave several rows for one vendor and
     * group.
     */
    public String findEvaLabel(String venderId,String star){
        Logger.d(TAG, "findEvaLabels() >>>");
        Cursor cursor = null;
        String labels = null;
        if (isDBOpen()){
            try {
                cursor = db.rawQuery("SELECT labels FROM _EVALUATE_LABEL_ WHERE venderId=? and star=?",
                        new String[]{venderId,star});
                if (cursor!=null){
                    labels = new String();
                    while (cursor.moveToNext()){
                        labels = cursor.getString(cursor.getColumnIndex("labels"));
                    }
                }
            }catch (Exception e){
                Logger.dWithThrowable(TAG, "findEvaluateQuestionAll() >>><<< :", e);
            }finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        Logger.d(TAG, "findEvaLabels() <<<");
        return labels;
    }
}
