/*
 * Sends crash logs to the server and, when the process has to die, saves one crash entry to a
 * local trace file first. report wraps a log in a JSON object and posts it through one reusable
 * TBoUpdateCrash request, calling the given callback. logIntentExtras turns an intent's extras
 * into text and passes it, with the target class name, to
 * JdUncaughtExceptionHandler.resetErrorInfo. cacheFeedback keeps the ten newest non-blank entries
 * in the static trace file and then kills the process, even when writing fails.
 */
package com.jd.mobiledd.sdk.utils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.jd.mobiledd.sdk.JdUncaughtExceptionHandler;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUpdateCrash;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashReporter {
	/**
	 * One request object per reporter; postReport is synchronized, so two calls on the same
	 * instance can't interleave setting the listener, body and execute.
	 */
	private TBoUpdateCrash crashUpload = new TBoUpdateCrash();
	private static boolean enabled = true;
	private static File logFile = new File(StorageUtils.getCrashTracePath());// 最多保留 10条

	private synchronized void postReport(JSONObject jsonReport, HttpTaskRunner.ResponseCallback callback) {
		try {
			crashUpload.setOnEventListener(callback);
			crashUpload.init();
			crashUpload.body = jsonReport.toString();
			crashUpload.execute();
		} catch (Exception e) {

		}
	}

	/**
	 * Example: log {"a":1} is posted as {"msg":[{"a":1}]}.
	 */
	public synchronized void report(JSONObject log, HttpTaskRunner.ResponseCallback callback) throws Exception {
		JSONArray jArray = new JSONArray();
		jArray.put(log);
		JSONObject jsonReport = new JSONObject();

		jsonReport.put("msg", jArray);
		System.out.println(jsonReport);
		postReport(jsonReport, callback);
	}
	
	

	/** 简单的记录页面响应 */
	public static synchronized void logIntentExtras(Intent intent) {
		try {
			Bundle btn = intent.getExtras();
			StringBuffer sb = new StringBuffer("");
			sb.append("intent content：");
			if (btn != null) {
				// Each extra is appended as "key：value，" with full-width separators, and a null
				// value is written as "<null>".
				for (Object key : btn.keySet()) {
					sb.append(key.toString() + "：");
					Object value = btn.get(key.toString()) == null ? "<null>"
							: btn.get(key.toString());
					sb.append(value.toString() + "，");
				}
			}
			// A null component throws here and is caught below, so nothing is recorded.
			JdUncaughtExceptionHandler.resetErrorInfo(sb.toString(), intent.getComponent()
					.getClassName());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private static void exitProcess() {
		try {
			Logger.d("CrashUtils", "exit(),  ");
			Process.killProcess(Process.myPid());
			// Runs only if killProcess returns without ending the process.
			System.exit(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/** 将异常的报告信息缓存到文件中，然后结束进程 */
	public static synchronized void cacheFeedback(JSONObject json) {

		// A null json writes nothing and leaves the process running.
		if (json != null) {
			try {
				// Marks the entry as cached; if "feedback" is missing, getString throws, and the
				// entry is still written unchanged.
				json.put("feedback", "-cache-" + json.getString("feedback"));
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
			BufferedWriter out = null;
			try {
				boolean append = true;
				int size = 0;
				List<String> list = null;
				// For a new file, size stays 0, so the first entry is written without a leading
				// newline.
				if (!logFile.exists()) {
					logFile.createNewFile();
				} else {
					/* 追加一条日志,如果满10条，删除 前面的 */
					LineNumberReader reader = null;
					try {
						reader = new LineNumberReader(new FileReader(logFile));
						list = new ArrayList<String>();
						String str;
						while ((str = reader.readLine()) != null) {
							// Blank lines are skipped, so size counts entries only.
							if (str.trim().length() > 0) {
								list.add(str);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (reader != null) {
							reader.close();
						}
					}
					size = list.size();
					// Rotation example: with entries e1..e10, e1 is dropped, the new entry is
					// added and e2..e10 plus the new one are rewritten. With fewer entries, the
					// new one is appended after a "\n".
					if (size == 10) {
						append = false;
						list.remove(0);
						list.add(json.toString());
					}
				}

				// With append false, FileWriter truncates the file before the rewrite.
				out = new BufferedWriter(new FileWriter(logFile, append));

				if (append) {
					// 文件没写满
					if (size == 0) {
						out.append(json.toString());
					} else {
						out.append("\n" + json.toString());
					}
				} else {
					// 文件超了，数据更新
					int length = list.size();
					for (int j = 0; j < length; j++) {
						if (j == 0) {
							out.append(list.get(j));
						} else {
							out.append("\n" + list.get(j));
						}

					}

				}

				out.flush();
			} catch (Throwable e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					// The process is ended whether or not the write succeeded.
					exitProcess();
				} catch (IOException e) {
					e.printStackTrace();
					exitProcess();
				}
			}
		}
	}
}
