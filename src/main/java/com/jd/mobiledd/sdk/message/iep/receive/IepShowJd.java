/*
 * Holds a reply whose "body" object carries one showJd string.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;

public class IepShowJd extends IepBaseMessage{
	
	private static final long serialVersionUID = 1L;
	private static final String TAG = IepShowJd.class.getSimpleName();
	@JsonName("body")
	public Body body;
	
	@Override
	public String toString() {
		// Body prints through its own toString; a null body prints as null.
		return "IepShowJd [body=" + body + ", code="+code+", msg="+msg+", type="+type+"]";
	}
	
	
	public static class Body implements Serializable  {
		private static final long serialVersionUID = 1L;
		@JsonName("showJd")
		public String showJd;
		
		@Override
		public String toString() {
			// Builds "Body [showJd=...]" in a StringBuffer; a null showJd prints as the text null.
			StringBuffer sb = new StringBuffer();
			sb.append("Body [showJd=" + showJd+"]");
			return sb.toString();
		}
		
		
	}

}
