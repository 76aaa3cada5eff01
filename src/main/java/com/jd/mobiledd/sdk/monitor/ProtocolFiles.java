/*
 * Builds per-day file names for up, down and http protocol logs, and appends to or reads those
 * files line by line in the app's private storage through Context. A caller takes a name from one
 * of the ForToday methods, appends records with appendToFile and later reads the file back with
 * readLines. The static loggingEnabled flag gates only writes; reads still work when it is off.
 */
package com.jd.mobiledd.sdk.monitor;

import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class ProtocolFiles {
    
    /**
     * Checked at the start of every appendToFile call; setting it false makes appends return
     * without touching storage, while readLines is unaffected.
     */
    public static boolean loggingEnabled = true;
    
    /**
     * 返回上传协议文件的文件名。
     * 
     * @param date  年-月-日格式的日期。
     * @return  返回包含上传协议的文件名。
     */
    public static String upProtocolFileName(String date) {
        // The prefix is joined to the date unchanged, so a date string D gives "up_protocol_D";
        // the date's format is not checked.
        return String.format("up_protocol_%s", date);
    }
    
    /**
     * @return  返回当天的上传协议记录文件名。
     */
    public static String upProtocolFileForToday() {
        // The date is formatted in the device's default time zone, so the file name changes at
        // local midnight; each call makes a fresh formatter.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
        return upProtocolFileName(dateStr);
    }
    
    /**
     * 返回下载协议文件的文件名。
     * 
     * @param date  年-月-日格式的日期。
     * @return  返回包含下载协议的文件名。
     */
    public static String downProtocolFileName(String date) {
        return String.format("down_protocol_%s", date);
    }
    
    /**
     * @return  返回当天的下载协议记录文件名。
     */
    public static String downProtocolFileForToday() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
        return downProtocolFileName(dateStr);
    }
    
    public static String httpProtocolFileForToday(){
    	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String dateStr = dateFormat.format(new Date(System.currentTimeMillis()));
        return httpProtocolFileName(dateStr);
    }
    
    public static String httpProtocolFileName(String date){
    	 return String.format("http_protocol_%s", date);
    }
    
    /**
     * 将字符串以行的形式追加到文件中。
     * 
     * @param context   用于打开文件的Context对象。
     * @param fileName  要写入的文件名。
     * @param lineToAppend  要追加的字符串。
     */
    public static void appendToFile(Context context, String fileName, String lineToAppend) {

    	if(!loggingEnabled) {
    		return;
    	}
    	
        OutputStream OStream = null;
        try {
            // MODE_APPEND creates the file if absent and otherwise writes after the existing
            // bytes, so each call adds one line, ended by the newline written next.
            OStream = context.openFileOutput(fileName, Context.MODE_APPEND);
            // getBytes() without a charset uses the platform default, which on Android is UTF-8
            // and so matches the decoding in readLines.
            OStream.write(lineToAppend.getBytes());
            OStream.write("\n".getBytes());
            OStream.flush();
        }
        catch (FileNotFoundException ex) {
        }
        catch (IOException ex) {
        }
        finally {
            // Failures to open or write are caught with no report, so the caller cannot tell
            // whether the line was stored; the stream is still closed if it was opened.
            if (OStream != null) {
                try {
                    OStream.close();
                }
                catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * 按行读取指定文件的所有内容。
     * @param context   用于打开文件的Context对象。
     * @param fileName  要读取的文件名。
     * @return  返回文件的所有行，读取失败时返回null。
     */
    public static ArrayList<String> readLines(Context context, String fileName) {
    	InputStream iStream = null;
    	try {
	    	// A missing file throws FileNotFoundException here and the method falls through to
	    	// return null, which callers must tell apart from the empty list given for an existing
	    	// empty file.
	    	iStream = context.openFileInput(fileName);
        	
	    	ArrayList<String> lines = new ArrayList<String>();
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(iStream, "utf-8"));
	    	// readLine strips the terminator, so each entry is the text of one appendToFile call,
	    	// as long as that text held no newline itself.
	    	String line = reader.readLine();
	    	while (null != line) {
	    		lines.add(line);
	    		line = reader.readLine();
	    	}
        	return lines;
    	}
    	catch(FileNotFoundException e) {
    	}
    	catch(IOException e) {
    	}
    	finally {
    		// This also runs after the return inside try, so the input stream is closed on success
    		// too.
    		if (iStream != null) {
    			try {
					iStream.close();
				} catch (IOException e) {
				}
    		}
    	}
        	
    	return null;
    }
}
