/*
 * Holds a reply whose "body" JSON array maps to a list of entries, each with a url and a name.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepDownLoadSmiley extends IepBaseMessage {

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepDownLoadSmiley.class.getSimpleName();

	@JsonName("body")
	public ArrayList<Body> body;
	
	
	
	@Override
	public String toString() {
		// Prints the list next to the inherited code, msg and type fields, and each entry prints
		// through Body.toString.
		return "IepDownLoadSmiley [body=" + body + ", code="+code+", msg="+msg+", type="+type+"]";
	}



	public static class Body implements Serializable  {
		private static final long serialVersionUID = 1L;
		@JsonName("url")
		public String url;
		@JsonName("name")
		public String name;

		@Override
		public String toString() {
			// Only url is printed; name is left out of the text.
			return "Body [url=" + url + "]";
		}
	}

}
