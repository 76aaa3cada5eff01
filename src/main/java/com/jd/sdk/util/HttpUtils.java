/*
 * Helpers for HTTP storage responses: date parsing and RFC 822 formatting on shared formatters,
 * locked per instance; filtering of response headers into a metadata map; ByteCodec encoding of
 * bytes; and an MD5 digest of a stream. filterHeaders relies on the date parsers to turn Date and
 * Last-Modified values into Date objects.
 */
package com.jd.sdk.util;

import com.jd.storage.error.ServiceException;
import com.jd.storage.error.codec.ByteCodec;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.SimpleTimeZone;

public final class HttpUtils {
	/**
	 * SimpleDateFormat keeps mutable parse state; parseDate, parseRfc822Date and formatRfc822Date
	 * lock the instance they use.
	 */
	protected static final SimpleDateFormat isoMillisFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	/**
	 * The static block gives no time zone to isoFormat or httpDateFormat. isoFormat, whose pattern
	 * has no zone, therefore reads times in the device's default zone; isoMillisFormat and
	 * rfc822Format use GMT.
	 */
	protected static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
	protected static final SimpleDateFormat rfc822Format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	protected static final SimpleDateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
	private static String sdkTag = "JSS-SDK";
	
	static {
        isoMillisFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        rfc822Format.setTimeZone(new SimpleTimeZone(0, "GMT"));
    }
	
	public static Date parseDate(String date) throws ParseException {
		// Tries the millisecond pattern first, then the one without fractional seconds. If both
		// fail, the first pattern's error is thrown, and the second's is dropped.
		ParseException firstError;
		try{
			synchronized (isoMillisFormat) {
				return isoMillisFormat.parse(date);
			}
		}catch (ParseException e) {
			firstError = e;
		}
		
		try {
            synchronized (isoFormat) {
                return isoFormat.parse(date);
            }
        } catch (ParseException e) {

        }

        throw firstError;
        
	}

	public static Date parseRfc822Date(String date) throws ParseException {
		synchronized (rfc822Format) {
			return rfc822Format.parse(date);
		}
	}
	
	public static String formatRfc822Date(Date rfc822Date) {
		synchronized (rfc822Format) {
			// The date is formatted twice, once for the log, both inside the lock.
			JssLog.debug(sdkTag, "formatRfc822Date() -->:" + rfc822Format.format(rfc822Date));
			return rfc822Format.format(rfc822Date);
		}
	}
	
	/**
	 * Null keys become "". The metadata prefix is checked before the pre-sign prefix and stripped;
	 * for example, with prefix "x-meta-", "x-meta-color" becomes "color". Any other key is kept
	 * only if its lowercase form is in allowedHeaders or it is ETag, Date, Last-Modified or
	 * Content-Range, ignoring case.
	 */
	public static Map<String, Object> filterHeaders(Map<String, Object> headers, String preSignHeadPrefix, String originalMetadataPrefix) {
		Map<String, Object> result = new HashMap<String, Object>(); 
		for(Map.Entry<String, Object> entry: headers.entrySet()) {
			Object value = entry.getValue();
			String s_key;
			String key = entry.getKey();
			if (key != null) {
				s_key = key.toString();
			} else {
				s_key = "";
			}
			if (s_key.startsWith(originalMetadataPrefix)) {
				s_key = s_key.substring(originalMetadataPrefix.length(), s_key.length());
			} else if (s_key.startsWith(preSignHeadPrefix)) {
				s_key = s_key.substring(preSignHeadPrefix.length(), s_key.length());
			} else if (!RequestUtil.allowedHeaders.contains(s_key.toLowerCase(Locale.getDefault())) 
					&& !"ETag".equalsIgnoreCase(s_key) 
					&& !"Date".equalsIgnoreCase(s_key) 
					&& !"Last-Modified".equalsIgnoreCase(s_key) 
					&& !"Content-Range".equalsIgnoreCase(s_key)) {
				continue;
			} 

			// A one-element collection is replaced by that element; empty or larger collections
			// stay as they are.
			if (value instanceof Collection) {
				Collection<?> coll = (Collection<?>)value;
				if (coll.size() == 1) {
					value = coll.iterator().next();
				}
			}
			
			// This match is case-sensitive, so a key "date" passes the filter but is not parsed.
			// RFC 822 is tried before the ISO patterns, and if every parse fails the raw value is
			// kept.
			if ("Date".equals(s_key) && !(value instanceof Date)) {
				try {
					value = parseRfc822Date(value.toString());
				} catch (ParseException e) {
					try {
						value = parseDate(value.toString());
					} catch (ParseException e1) {
						
					}
				}
			}
			
			// The format includes weekday and zone. If parsing fails the raw value is kept.
			if ("Last-Modified".equals(s_key) && !(value instanceof Date)) {
				try {
					synchronized (httpDateFormat) {
						value = httpDateFormat.parse(value.toString());
					}
				} catch (ParseException e) {
					
				}
			}

			// Keys that become equal after stripping overwrite each other, and the last one
			// iterated wins.
			result.put(s_key, value);
		}

		return result;
	}
	
	public static String bytesToString(byte[] bytes) {
		byte[] b64 = ByteCodec.encode(bytes);
		// The encoded bytes are turned into a String with the platform default charset.
		return new String(b64);
	}
	
	public static byte[] computeMd5(InputStream is) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(is);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			// Reads in 16 KiB chunks to the end of the stream and returns the 16-byte digest. The
			// stream is consumed and closed in every case, and close errors are ignored.
			byte[] bytes = new byte[16 * 1024];
			int bytesRead;
			while ((bytesRead = bis.read(bytes, 0, bytes.length)) != -1) {
				md5.update(bytes, 0, bytesRead);
			}
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new ServiceException(e);
		} finally {
			try {
				bis.close();
			} catch (Exception ignored) {
			}
		}
	}
	
}
