/*
 * Holds a reply whose "body" JSON array maps to a list of items, each with an image url, a price
 * kept as text, a name, a url and an int id.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepRecentBuy extends IepBaseMessage{

	private static final long serialVersionUID = 1L;
	private static final String TAG = IepRecentBuy.class.getSimpleName();
	@JsonName("body")
	public ArrayList<Body> body;
	
	@Override
	public String toString() {
		return "IepRecent [body=" + "body" + ", code="+code+", msg="+msg+", type="+type+"]";
	}


	public static class Body implements Serializable  {
		private static final long serialVersionUID = 1L;
		@JsonName("imgurl")
		public String imgurl;
		@JsonName("price")
		public String price;
		@JsonName("name")
		public String name;
		@JsonName("url")
		public String url;
		@JsonName("id")
		public int id;
		
		//for local using
		public String imgLocalPath;

		@Override
		public String toString() {
			// Builds the text from one concatenation; a null name, price or url shows as the text
			// null.
			StringBuffer sb = new StringBuffer();
			sb.append("Body [name=" + name + ", id=" + id + ", price=" + price
					+ ", url=" + url + ", imgurl=" + imgurl + "]");
			return sb.toString();
		}

	}
}
