/*
 * Keeps monitor entries in one SQLite table: each row holds an entity's data serialized to JSON
 * through JsonUtils plus its type, priority and tag, while the three reserved columns are never
 * written or read here. A single shared instance takes its database handle from DBHelper when
 * built, using the Context-taking accessor only if getInst(Context) is the first call.
 * saveMonitorEntity inserts, updateMonitorEntity rewrites the JSON of rows matching an entity's
 * tag and type, and the find methods rebuild entities from rows, with mId carrying _id so
 * deleteMonitorEntityItem can remove one row. Each method catches and logs database errors instead
 * of throwing.
 */
package com.jd.mobiledd.sdk.db.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.jd.mobiledd.sdk.db.DBHelper;
import com.jd.mobiledd.sdk.db.bean.MonitorEntity;
import com.jd.mobiledd.sdk.utils.JsonUtils;

import java.util.ArrayList;

/**
 * 监控包信息表-Dao
 */
public class MonitorDao {

    private static final String TAG = MonitorDao.class.getName();

    private static final String TABLE_MONITOR = "_MONITOR_";

    private SQLiteDatabase db;

    /**
     * Public, so code outside getInst and clearInstance can also replace or clear the shared
     * instance.
     */
    public static MonitorDao inst;

    public static synchronized MonitorDao getInst() {
        if (null == inst) {
            synchronized (MonitorDao.class) {
                if (null == inst) {
                    inst = new MonitorDao();
                }
            }
        }
        return inst;
    }

    /**
     * Once an instance exists the context is ignored, so whichever getInst overload runs first
     * decides which DBHelper accessor supplies the handle.
     */
    public static synchronized MonitorDao getInst(Context context) {
        if (null == inst) {
            synchronized (MonitorDao.class) {
                if (null == inst) {
                    inst = new MonitorDao(context);
                }
            }
        }
        return inst;
    }

    MonitorDao() {
        db = DBHelper.getInst().getDb();
    }

    MonitorDao(Context context) {
        db = DBHelper.getInst(context).getDb();
    }

    /**
     * The next getInst builds a fresh instance and fetches the handle from DBHelper again.
     */
    public static void clearInstance() {
        inst = null;
    }

    /**
     * Column order matters: the find methods read SELECT * results by position, 0 _id, 1
     * monitor_data, 2 monitor_type, 3 monitor_priority, 4 monitor_tag, so adding a column before
     * monitor_tag would shift those reads.
     */
    public static void createMonitorTable(SQLiteDatabase db) {
        if (db != null && db.isOpen()) {
            //监控包信息表
            String sqlCreate = "CREATE table IF NOT EXISTS " + TABLE_MONITOR + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "monitor_data TEXT,"
                    + " monitor_type INTEGER,"
                    + " monitor_priority INTEGER,"
                    + " monitor_tag TEXT,"
                    + " RESERVED_WORD1 TEXT,"
                    + " RESERVED_WORD2 TEXT,"
                    + " RESERVED_WORD3 TEXT)";
            db.execSQL(sqlCreate);
        }
    }

    /**
     * Each query and write checks this first; the handle was captured at construction and is never
     * reopened here.
     */
    private boolean isDBOpen() {
        if (db == null || !db.isOpen()) {
            Log.e(TAG, "isDBOpen() ------ db == null or !db.isOpen()");
            return false;
        }
        return true;
    }

    /**
     * 取出所有监控包
     *
     * @return ArrayList<MonitorEntity>
     */
    public ArrayList<MonitorEntity> find() {
        Log.d(TAG, "find() ------>");
        // Returns null, not an empty list, when the table is empty, the database is closed or the
        // query fails; if a row throws partway, the entities read before it are still returned.
        ArrayList<MonitorEntity> infoList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_MONITOR, null);
                // Checking getCount() before the list is created is what makes an empty table
                // yield null.
                if (cursor != null && cursor.getCount() > 0) {
                    infoList = new ArrayList<MonitorEntity>();
                    MonitorEntity monitorEntity;
                    while (cursor.moveToNext()) {
                        monitorEntity = new MonitorEntity();
                        // Positions follow the column order of createMonitorTable.
                        monitorEntity.mId = cursor.getInt(0);
                        String dataJson = cursor.getString(1);
                        Log.i(TAG, "find(): ------ data:" + dataJson);
                        // A null or empty monitor_data leaves data unset on the entity instead of
                        // being parsed.
                        if (!TextUtils.isEmpty(dataJson)){
                            monitorEntity.data = JsonUtils.getInstance().fromJson(dataJson, MonitorEntity.Data.class);
                        }
                        monitorEntity.type = cursor.getInt(2);
                        monitorEntity.priority = cursor.getInt(3);
                        monitorEntity.tag = cursor.getString(4);
                        infoList.add(monitorEntity);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "find() ,------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "find() <------");
        return infoList;
    }

    /**
     * 根据条数取出所有监控包
     *
     * @return ArrayList<MonitorEntity>
     */
    public ArrayList<MonitorEntity> find(int limit) {
        Log.d(TAG, "find() ------>");
        // The limit is bound as its decimal string; SQLite treats a negative limit as no limit, so
        // find(-1) returns the same rows as find(), while find(0) returns null because no row
        // comes back.
        ArrayList<MonitorEntity> infoList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * FROM " + TABLE_MONITOR + " LIMIT ? ", new String[]{String.valueOf(limit)});
                if (cursor != null && cursor.getCount() > 0) {
                    infoList = new ArrayList<>();
                    MonitorEntity monitorEntity;
                    while (cursor.moveToNext()) {
                        monitorEntity = new MonitorEntity();
                        monitorEntity.mId = cursor.getInt(0);
                        String dataJson = cursor.getString(1);
                        Log.i(TAG, "find(): ------ data:" + dataJson);
                        if (!TextUtils.isEmpty(dataJson)){
                            monitorEntity.data = JsonUtils.getInstance().fromJson(dataJson, MonitorEntity.Data.class);
                        }
                        monitorEntity.type = cursor.getInt(2);
                        monitorEntity.priority = cursor.getInt(3);
                        monitorEntity.tag = cursor.getString(4);
                        infoList.add(monitorEntity);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "find() ,------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "find() <------");
        return infoList;
    }

    /**
     * 取出所有优先级最高的监控包信息
     * @return ArrayList<MonitorEntity>
     */
    public ArrayList<MonitorEntity> findTopPriority() {
        Log.d(TAG, "findTopPriority() ------>");
        ArrayList<MonitorEntity> infoList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // Priority 0 counts as top: with stored priorities 0, 0 and 2, only the first two
                // rows come back. Null and partial results follow the same rules as find().
                cursor = db.rawQuery("SELECT * FROM " + TABLE_MONITOR + " WHERE monitor_priority=0", null);
                if (cursor != null && cursor.getCount() > 0) {
                    infoList = new ArrayList<MonitorEntity>();
                    MonitorEntity monitorEntity;
                    while (cursor.moveToNext()) {
                        monitorEntity = new MonitorEntity();
                        monitorEntity.mId = cursor.getInt(0);
                        String dataJson = cursor.getString(1);
                        Log.i(TAG, "findTopPriority(): ------ data:" + dataJson);
                        if (!TextUtils.isEmpty(dataJson)){
                            monitorEntity.data = JsonUtils.getInstance().fromJson(dataJson, MonitorEntity.Data.class);
                        }
                        monitorEntity.type = cursor.getInt(2);
                        monitorEntity.priority = cursor.getInt(3);
                        monitorEntity.tag = cursor.getString(4);
                        infoList.add(monitorEntity);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "findTopPriority() ,------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "findTopPriority() <------");
        return infoList;
    }

    /**
     * 取出所有优先级最高的监控包信息
     * @param limit 取出的条数
     * @return ArrayList<MonitorEntity>
     */
    public ArrayList<MonitorEntity> findTopPriority(int limit) {
        Log.d(TAG, "findTopPriority(" + limit + ") ------>");
        ArrayList<MonitorEntity> infoList = null;
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // Same as findTopPriority() capped at limit rows; with three priority-0 rows,
                // findTopPriority(2) returns two of them.
                cursor = db.rawQuery("SELECT * FROM " + TABLE_MONITOR + " WHERE monitor_priority = 0  LIMIT  ? ", new String[]{String.valueOf(limit)});
                if (cursor != null && cursor.getCount() > 0) {
                    infoList = new ArrayList<MonitorEntity>();
                    MonitorEntity monitorEntity;
                    while (cursor.moveToNext()) {
                        monitorEntity = new MonitorEntity();
                        monitorEntity.mId = cursor.getInt(0);
                        String dataJson = cursor.getString(1);
                        Log.i(TAG, "findTopPriority(limit): ------ data:" + dataJson);
                        if (!TextUtils.isEmpty(dataJson)){
                            monitorEntity.data = JsonUtils.getInstance().fromJson(dataJson, MonitorEntity.Data.class);
                        }
                        monitorEntity.type = cursor.getInt(2);
                        monitorEntity.priority = cursor.getInt(3);
                        monitorEntity.tag = cursor.getString(4);
                        infoList.add(monitorEntity);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "findTopPriority() ,------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "findTopPriority() <------");
        return infoList;
    }

    /**
     * 是否存在监控包信息
     * @return boolean
     */
    public boolean hasMonitorEntity() {
        boolean has = false;
        Log.d(TAG, "hasMonitorEntity() ------>");
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // Selects every _id only to test the count, so the result is true as soon as the
                // table holds one row.
                cursor = db.rawQuery("SELECT _id FROM " + TABLE_MONITOR, null);
                if (cursor!=null&&cursor.getCount() > 0){
                    has = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "hasMonitorEntity(), ------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "hasMonitorEntity() <------");
        return has;
    }

    /**
     * 是否存在监控包信息
     * @param monitorEntity 监控包
     * @return boolean
     */
    public boolean hasMonitorEntity(MonitorEntity monitorEntity) {
        boolean has = false;
        Log.d(TAG, "hasMonitorEntity() ------>");
        if (isDBOpen()) {
            Cursor cursor = null;
            try {
                // A null tag needs IS NULL because monitor_tag=NULL never matches; a null
                // monitorEntity throws here, and the catch turns that into false.
                if (monitorEntity.tag == null) {
                    cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE_MONITOR
                                    + " WHERE " + "monitor_tag IS NULL  AND monitor_type=?",
                            new String[]{String.valueOf(monitorEntity.type)});
                } else {
                    cursor = db.rawQuery("SELECT COUNT(_id) FROM " + TABLE_MONITOR
                                    + " WHERE " + "monitor_tag=?  AND monitor_type=?",
                            new String[]{monitorEntity.tag, String.valueOf(monitorEntity.type)});
                }
                // COUNT 总返回一行，需读取计数值
                if (cursor != null && cursor.moveToFirst() && cursor.getInt(0) > 0) {
                    has = true;
                }
            } catch (Exception e) {
                Log.e(TAG, "hasMonitorEntity(), ------ Exception:", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        Log.d(TAG, "hasMonitorEntity() <------");
        return has;
    }

    /**
     * 更新MonitorEntity表
     */
    public synchronized void updateMonitorEntity(MonitorEntity monitorEntity) {
        Log.d(TAG, "updateMonitorEntity() ------>");
        // Only rows already matching the entity's tag and type are touched; hasMonitorEntity also
        // returns false for a null entity, so a null entity never reaches the field accesses
        // below.
        if (isDBOpen() && hasMonitorEntity(monitorEntity)) {
            if (monitorEntity.data == null) {
                Log.d(TAG, "updateMonitorEntity() <------. monitorEntity.data == null");
                return;
            }
            String data = JsonUtils.getInstance().toJson(monitorEntity.data);
            // An empty serialization is only logged; the update still runs with it.
            if (TextUtils.isEmpty(data)) {
                Log.d(TAG, "updateMonitorEntity() <------. data to json == null");
            }
            try {
                // IS ? matches a null tag as well as an equal one, so one statement covers both
                // cases hasMonitorEntity had to split; every row with that tag and type gets the
                // new JSON, while priority and the other columns keep their values.
                db.execSQL("UPDATE " + TABLE_MONITOR + " SET monitor_data=? " + "WHERE monitor_tag IS ? AND monitor_type=?",
                        new Object[]{data, monitorEntity.tag, monitorEntity.type});
            } catch (Exception e) {
                Log.e(TAG, "updateMonitorEntity() ------ , Exception:", e);
            }
        }
        Log.d(TAG, "updateMonitorEntity() <------ ");
    }

    /**
     * 删除所有MonitorEntity数据库表中的数据
     * @param pin 为空时不删除
     */
    public synchronized void deleteMonitorEntityTable(String pin) {
        Log.d(TAG, "deleteMonitorEntity() ------>");
        // pin only gates the call: any non-empty value clears every row whatever it is, and the
        // table itself remains.
        if (TextUtils.isEmpty(pin)) {
            Log.d(TAG, "deleteMonitorEntityItem() <------ pin is null");
            return;
        }
        if (isDBOpen()) {
            try {
                Log.d(TAG, "deleteMonitorEntity() ------ 清空MonitorEntity信息");
                db.execSQL("DELETE FROM _MONITOR_");
            } catch (Exception e) {
                Log.e(TAG, "deleteMonitorEntity(), ------ Exception:", e);
            }
        }
        Log.d(TAG, "deleteMonitorEntity() <------");
    }

    /**
     * Removes the one row whose _id equals id, as carried in mId by the find methods; an id with
     * no row deletes nothing.
     */
    public synchronized void deleteMonitorEntityItem(int id){
        Log.d(TAG, "deleteMonitorEntityItem() ------>");
        if (isDBOpen()) {
            try {
                Log.d(TAG, "deleteMonitorEntityItem() ------ 删除MonitorEntity信息");
                db.delete(TABLE_MONITOR, "_id = ?", new String[]{String.valueOf(id)});
            } catch (Exception e) {
                Log.e(TAG, "deleteMonitorEntityItem() ------ Exception:", e);
            }
        }
        Log.d(TAG, "deleteMonitorEntityItem() <------");
    }

    /**
     * 存储MonitorEntity信息
     * @param monitorEntity 监控对象实体
     */
    public synchronized void saveMonitorEntity(MonitorEntity monitorEntity) {
        Log.d(TAG, "saveMonitorEntity() ------>");
        if (monitorEntity == null) {
            Log.e(TAG, "saveMonitorEntity() <------ MonitorEntityInfo is null !");
            return;
        }
        // The insert never checks for an existing row with the same tag and type, so repeated
        // saves add duplicates; hasMonitorEntity followed by updateMonitorEntity is the path that
        // rewrites a row in place.
        String data = JsonUtils.getInstance().toJson(monitorEntity.data);
        // An empty JSON string ends the save before the database is touched.
        if (TextUtils.isEmpty(data)){
            Log.e(TAG, "saveMonitorEntity() <----- data json is null !");
            return;
        }
        if (isDBOpen()) {
            try {
                // The reserved columns stay NULL and _id is assigned by AUTOINCREMENT, later
                // surfacing as mId through the find methods.
                db.execSQL("INSERT INTO " + TABLE_MONITOR + "(monitor_data,monitor_type,monitor_priority,monitor_tag) " + "VALUES (?,?,?,?)",
                        new Object[]{
                                data, monitorEntity.type, monitorEntity.priority, monitorEntity.tag});
            } catch (Exception e) {
                Log.e(TAG, "saveMonitorEntity() , ------ MonitorEntityInfo=" + monitorEntity, e);
            }
        }
        Log.d(TAG, "saveMonitorEntity() <------");
    }

}
