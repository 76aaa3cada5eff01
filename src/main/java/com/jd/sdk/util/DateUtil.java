/*
 * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone into epoch milliseconds; on a
 * parse failure it prints the stack trace and returns 0.
 */
package com.jd.sdk.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date工具类
 * 
 */
public final class DateUtil {

	/**
	 * 解析 yyyy-MM-dd HH:mm:ss 格式的时间,失败返回0.
	 * @param str
	 */
	public static long parseDate(String str){
		long lg = 0;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date date = sdf.parse(str);
			
			lg = date.getTime();
			
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return lg;
		
	}

}
