/*
 * Records crash reports and uploads them through TBoUpdateCrash. saveCrash2File writes each report
 * as one JSON line in the crash trace file, keeps at most ten lines, and then ends the process.
 * upLocalCrash later reads those lines on the HTTP executor, sends them as a "msg" array, and
 * deletes the file once the server reports success. upCrash sends a single report directly.
 * collectCrashData passes an Intent's extras and target class to JdUncaughtExceptionHandler.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.JdUncaughtExceptionHandler;
import com.jd.mobiledd.sdk.http.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUpdateCrash;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashUtils {
	/**
	 * Each instance reuses one request object, which doUpCrash re-initialises before every send,
	 * so sends on one instance are serialized by the instance lock.
	 */
	private TBoUpdateCrash mTBoUpdateCrash = null;
	
	public static final String functionId = "newcrash";
	/**
	 * The crash file path is resolved once, when the class loads.
	 */
	private static File crashFile = new File(StorageUtils.getCrashTracePath());
	private static boolean isOpt = true;
	
	public CrashUtils(){
		mTBoUpdateCrash = new TBoUpdateCrash();
	}
	
	private synchronized void doUpCrash(JSONObject body, HttpTaskRunner.TaskEventListener listener) {
		try {
			mTBoUpdateCrash.setOnEventListener(listener);
			mTBoUpdateCrash.init();
			mTBoUpdateCrash.body = body.toString();
			mTBoUpdateCrash.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提交错误信息
	 * 
	 * @param errorInfo
	 * @param listener
	 * @throws Exception
	 */
	public synchronized void upCrash(JSONObject errorInfo,
			HttpTaskRunner.TaskEventListener listener) throws Exception {
		// Wraps the single report in a one-element array under "msg", the same shape that
		// upLocalCrash sends for cached reports.
		JSONArray ja = new JSONArray();
		ja.put(errorInfo);
		
		JSONObject jo = new JSONObject();
		jo.put("msg", ja);
		System.out.println(jo);
		doUpCrash(jo, listener);
	}
	
	/**
	 * Flattens the extras into "key：value，" pairs, using "<null>" for null values. Any failure,
	 * including an Intent with no component, is printed and ignored.
	 */
	public static synchronized void collectCrashData(Intent staretIntent){
		try{
			Bundle bundle = staretIntent.getExtras();
			StringBuffer sb = new StringBuffer();
			sb.append("intent content：");
			if (bundle != null) {
				for (Iterator<?> it = bundle.keySet().iterator(); it
						.hasNext();) {
					String key = it.next().toString();
					sb.append(key+"：");
					String value = bundle.get(key)==null?"<null>":bundle.get(key).toString();
					sb.append(value+"，");
				}
			}
			JdUncaughtExceptionHandler.resetErrorInfo(sb.toString(), staretIntent.getComponent().getClassName());
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Kills the current process; System.exit is reached only if killProcess returns.
	 */
	private static void exit(){
		try{
			Logger.d("CrashUtils", "exit(),  ");
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static synchronized void saveCrash2File(JSONObject jo){
		if(jo!=null){
			try {
				// Prefixes the feedback field with "-cache-" to mark reports that came from the
				// file. A report without feedback throws here and is saved unchanged.
				String feedBack = "-cache-"+jo.getString("feedback");
				jo.put("feedback", feedBack);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

			BufferedWriter bw = null;
			try{
				int length=0;
				boolean isAnd = true;
				List<String> crashs = null;
				
				// isAnd stays true for a new file, or one with fewer than ten non-blank lines, and
				// the report is appended. At exactly ten, the oldest line is dropped, the new
				// report is added, and the file is rewritten with ten lines.
				if(!crashFile.exists()){
					crashFile.createNewFile();
				}else{
					LineNumberReader lr = null;
					
					try {
						lr = new LineNumberReader(new FileReader(crashFile));
						crashs = new ArrayList<String>();
						String tmp = "";
						while((tmp=lr.readLine())!=null){
							if(tmp.trim().length()>0){
								crashs.add(tmp);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}finally{
						if(lr != null){
							lr.close();
						}
					}
					length = crashs.size();
					// 最多保留10条记录，满了则移除最早的一条
					if(length==10){
						crashs.remove(0);
						crashs.add(jo.toString());
						isAnd = false;
					}
				}
				FileWriter fwt = new FileWriter(crashFile, isAnd);
				bw = new BufferedWriter(fwt);
				if(isAnd){
					// A newline goes before the report only when lines already exist, so the file
					// never starts with an empty line.
					if(length==0){
						bw.append(jo.toString());
					}else{
						bw.append("\n"+jo.toString());
					}
				}else{
					int len = crashs.size();
					for(int i=0;i<len;i++){
						if(i==0){
							bw.append(crashs.get(i));
						}else{
							bw.append("\n"+crashs.get(i));
						}
					}
				}
				bw.flush();
			}catch(Throwable e){
				e.printStackTrace();
			}finally{
				try{
					if(bw != null){
						bw.close();
					}
					// The process is ended after the write attempt, whether or not the write
					// succeeded.
					exit();
				}catch (IOException e){
					e.printStackTrace();
					exit();
				}
			}
		}
	}
	
	/**
	 * isOpt is static, so only one upload runs at a time across all instances. It becomes true
	 * again only when no file exists, the file cannot be read (it is deleted) or an upload succeeds,
	 * and success deletes the file.
	 */
	public synchronized void upLocalCrash(){
		if(isOpt){
			isOpt = false;
			if(!crashFile.exists()){
				isOpt = true;
			}else{
				HttpTaskExecutor.getInstance().execute(new Runnable() {
					
					@Override
					public void run() {
						JSONObject body = null;
						LineNumberReader lr = null;
						
						try {
							lr = new LineNumberReader(new FileReader(crashFile));
							JSONArray ja = new JSONArray();
							String tmp = "";
							while((tmp=lr.readLine())!=null){
								// Each non-empty line must parse as a JSON object. One bad line
								// leaves body null, which deletes the whole file below.
								if(tmp.length()>0){
									JSONObject jo = new JSONObject(tmp);
									ja.put(jo);
								}
							}
							
							if(ja.length()>0){
								body = new JSONObject();
								body.put("msg", ja);
							}else{
								return ;
							}
						}catch(Exception e){
							e.printStackTrace();
						}finally{
							try {
								if(lr != null){
									lr.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						
						if(body == null){
							crashFile.delete();
							isOpt = true;
							return;
						}
						
						// The listener deletes the file only after a successful response, so the
						// reports survive a failed send.
						CrashUtils.this.doUpCrash(body, new HttpTaskRunner.IEventListener() {

							@Override
							public void onFinished(Message msg) {
								if(msg.obj instanceof TBoUpdateCrash){
									TBoUpdateCrash mItem = (TBoUpdateCrash)msg.obj;
									if(mItem.responseSuccess()){
										isOpt=true;
										if(crashFile!=null && crashFile.exists()){
											crashFile.delete();
										}
										Toast.makeText(BaseApplication.getInstance(), "缓存崩溃提交成功", Toast.LENGTH_LONG).show();
									}
								}
							}
						});
					}
				});
				
			}
		}
	}
}
