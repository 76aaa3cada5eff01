/*
 * Keeps one shared SQLiteOpenHelper for the SDK's database file at schema version 4. The
 * constructor opens a writable database at once, which makes SQLiteOpenHelper run onCreate for a
 * new file or onUpgrade for an older version. getInst builds the singleton lazily and returns it
 * until closedb clears the DAO singletons, closes the database and drops the instance. The helper
 * can also copy the database file to the app's external files directory, and it checks whether a
 * table or column exists for use during upgrades.
 */
package com.jd.mobiledd.sdk.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.db.dao.ChatMessageDao;
import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.EvaluateLabelDao;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.db.dao.MonitorDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.db.dao.SkillGroupDao;
import com.jd.mobiledd.sdk.db.dao.UserDao;
import com.jd.mobiledd.sdk.utils.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * <br>功能描述: 创建数据库，析构数据库，用维护数据表.
 */
public class DBHelper extends SQLiteOpenHelper {
	/** The constant DB_NAME. */
	public static final String DB_NAME = "_bundle_dd_.db";

	private static final String TAG = DBHelper.class.getName();
	/**是否加密 true:加密  false:不加密.*/
	private boolean isSQLCipher = false;
	
	private static DBHelper helper;
	/**密钥key*/
	private String key;
	/**数据库操作类*/
	private SQLiteDatabase db;

	/**
	 * Gets inst.
	 *  获取一个实例
	 * @return the inst
	 */
	synchronized public static DBHelper getInst() {
		// The first call builds the helper from the application context. Later calls return the
		// same instance until closedb sets helper to null.
		Logger.d(TAG, "getInst() >>>");
		if (helper == null) {
			synchronized (DBHelper.class) {
				if (helper == null) {
					helper = new DBHelper(BaseApplication.getInstance().getContext());
				}
			}
		}
		Logger.d(TAG, "getInst() <<<");
		return helper;
	}
	
	
	synchronized public static DBHelper getInst(Context context) {
		// The context is used only when no instance exists yet; otherwise the existing helper is
		// returned whatever context is passed.
		Logger.d(TAG, "getInst() >>>");
		if (helper == null) {
			synchronized (DBHelper.class) {
				if (helper == null) {
					helper = new DBHelper(context);
				}
			}
		}
		Logger.d(TAG, "getInst() <<<");
		return helper;
	}

	
	/**
	 * 获取一个数据库操作类
	 * @return
	 */
	synchronized public SQLiteDatabase getDb() {
		return db;
	}

	/**
	 * Gets key.
	 * @return the key
	 */
	synchronized public String getKey() {
		return key;
	}

	/**
	 * 关闭数据库
	 */
	synchronized public void closedb(){
		Logger.d(TAG, "closedb() >>>");
		// Calls each DAO's getInst and then clearInstance before the database itself is closed.
		ChatMessageDao.getInst();	
		ChatMessageDao.clearInstance();
		DomainNameDao.getInst();	
		DomainNameDao.clearInstance();
		LastMessageDao.getInst();	
		LastMessageDao.clearInstance();
		ServiceHostDao.getInst();	
		ServiceHostDao.clearInstance();
		SkillGroupDao.getInst();	
		SkillGroupDao.clearInstance();
		UserDao.getInst();	
		UserDao.clearInstance();
		EvaluateLabelDao.getInst();
		EvaluateLabelDao.clearInstance();
		MonitorDao.getInst();
		MonitorDao.clearInstance();
		if (db != null && db.isOpen()) {
			db.close();
		}
		db = null;
		// Clearing the static field makes the next getInst build a new helper and reopen the
		// database.
		helper = null;
		close();
		Logger.d(TAG, "closedb() <<<");
	}
	
	/**
	 * Instantiates a new Db helper.
	 *
	 * @param context the context
	 */
	public DBHelper(Context context) {
		// SQLiteOpenHelper compares 4 with the version stored in the file: onCreate runs for a new
		// file and onUpgrade runs when the stored version is lower.
		super(context, DB_NAME, null, 4);
		Logger.d(TAG, "DBHelper() >>>");
		db = getWritableDatabase();
		Logger.d(TAG, "DBHelper() <<<");
	}
	
	/**
	 * 保存数据库到本地目录下
	 */
	public void copyDBToSDcrad(){
		Logger.d(TAG, "copyDBToSDCard() >>>");
		// The copy happens only while isSQLCipher is false.
		if(!isSQLCipher){
			// Relative path to the app's databases directory, for example
			// data/data/<package>/databases/_bundle_dd_.db.
			String from_path = "data/data/" + BaseApplication.getInstance().getContext().getApplicationInfo().packageName + "/databases/"
					+DB_NAME;
			String to_path = BaseApplication.getInstance().getContext().getExternalFilesDir(null)+File.separator
					+DB_NAME;
			copyFile(from_path,to_path);
		}
		Logger.d(TAG, "copyDBToSDCard() <<<");
	}

	/**
	 * 复制数据库文件
	 * @param from_path
	 * @param to_path
	 */
	public void copyFile(String from_path,String to_path){
		Logger.d(TAG, " copyFile() >>>");
		Logger.d(TAG, ">>><<< from:" + from_path);
		Logger.d(TAG, ">>><<< to:" + to_path);

		try{
			File oldFile = new File(from_path);
			File newFile = new File(to_path);
			// The destination is created first, so when the source is missing an empty file is
			// left behind.
			if(!newFile.exists()){
				newFile.createNewFile();
			}
			if(oldFile.exists()){
				InputStream inputStream = new FileInputStream(from_path);
				try {
				FileOutputStream outputStream = new FileOutputStream(to_path);
				try {
				// Copies in 1444-byte chunks until read returns -1; each finally block closes its
				// stream.
				byte[] buffer = new byte[1444];
				int length;
				while ( (length = inputStream.read(buffer)) != -1) {
					outputStream.write(buffer, 0, length);
				} 

				} finally {
					outputStream.close();
				}
				} finally {
					inputStream.close();
				}
			}
		}catch (Exception e){
			// Errors are only logged, so a partly written copy can remain.
			Logger.eWithThrowable(TAG, "copyFile() >>><<<: " , e);
		}
		Logger.d(TAG, "copyFile() <<<");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.d(TAG, "onCreate() >>>");
		UserDao.createUserTable(db);
		DomainNameDao.createDomainNameTable(db);
		ServiceHostDao.createServiceHostTable(db);
		ChatMessageDao.createChatMsgTable(db);
		LastMessageDao.createChatListTable(db);
		EvaluateLabelDao.createEvaluateLabelTable(db);
		MonitorDao.createMonitorTable(db);
		Logger.d(TAG, "onCreate() <<<");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d(TAG, "onUpgrade() >>> oldVersion:" + oldVersion + ",newVersion:"+ newVersion);
		
		// Each step checks before it changes anything, so it adds whatever is missing whatever
		// oldVersion was. Its own try keeps one failure from skipping the later steps.
		try{
			if(!checkColumnExist(db, "_CHAT_LIST_", "pid"))
			{
				db.execSQL("ALTER TABLE _CHAT_LIST_ ADD pid TEXT");
			}
		}catch(Exception e){
			Logger.e(TAG, "新增列字段出错:  " + e.toString());
		}
		
		try{
			if(!checkTableExist(db, "_MONITOR_")){
				MonitorDao.createMonitorTable(db);
			}
		}catch(Exception e){
			Logger.e(TAG, "新增表出错:  " + e.toString());
		}


		try{
			if(!checkTableExist(db,"_EVALUATE_LABEL_")){
				EvaluateLabelDao.createEvaluateLabelTable(db);
			}
		}catch(Exception e){
			Logger.e(TAG, "新增表出错:  " + e.toString());
		}

		Logger.d(TAG, "onUpgrade() <<< ");
	}

	public boolean checkTableExist(SQLiteDatabase db, String tableName){
		// Looks the table up in sqlite_master with bound arguments; any matching row means the
		// table exists.
		String SQL = "select * FROM sqlite_master WHERE type = ? AND name = ? ";
		String[] selectionArgs = {"table", tableName};
		Cursor cursor = db.rawQuery(SQL, selectionArgs);

		try {
		if (cursor.getCount() > 0) {
			return true;
		}
		else {
			return false;
		}
		} finally {
			cursor.close();
		}

	}
	
	/**
	 * Check column exist boolean.
	 *
	 * @param db 	  the db
	 * @param tableName  the table name
	 * @param columnName the column name
	 * @return the boolean
	 */
	private boolean checkColumnExist(SQLiteDatabase db, String tableName
	      , String columnName) 
		{
	        boolean result = false ;
	        Cursor cursor = null ;
	        Logger.d(TAG, "checkColumnExist() <<< ");
	     try{
	          //查询一行
	          cursor = db.rawQuery( "SELECT * FROM " + tableName + " LIMIT 0"
	                  , null );
	          result = cursor != null && cursor.getColumnIndex(columnName) != -1 ;
	     }catch (Exception e){
	    	 Logger.eWithThrowable(TAG, "checkColumnExist() >>><<< :" , e);
	     }finally{
	          if (null != cursor && !cursor.isClosed()){
	               cursor.close() ;
	          }
	     }
	     Logger.d(TAG, "checkColumnExist() <<< ");
	     return result ;
	}	
	
}
