/*
 * Holds a reply whose "body" JSON array maps to a list of groups, each carrying an id, a name, a
 * sequence number, an allocation mode, leave-message and shunt flags and two tip texts.
 */
package com.jd.mobiledd.sdk.message.iep.receive;

import com.jd.mobiledd.sdk.json.lowjson.JsonName;
import com.jd.mobiledd.sdk.message.IepBaseMessage;

import java.io.Serializable;
import java.util.ArrayList;

public class IepGetSkillGroup extends IepBaseMessage {
	private static final long serialVersionUID = 1L;
	private static final String TAG = IepGetSkillGroup.class.getSimpleName();

	@JsonName("body")
	public ArrayList<Body> body;


	@Override
	public String toString() {
		// Entries print through Body.toString, alongside the inherited code, msg and type.
		return "IepGetSkillGroup [mItems=" + body + ", code="+code+", msg="+msg+", type="+type+"]";
	}


	public static class Body implements Serializable {

		private static final long serialVersionUID = 1L;
		@JsonName("allocateModel")
		public int allocateModel;
		@JsonName("id")
		public int id;
		@JsonName("name")
		public String name;
		@JsonName("seq")
		public int seq;
		@JsonName("leaveMsg")
		public boolean leaveMsg;
		@JsonName("offlineTip")
		public String offlineTip;
		@JsonName("secondOp")
		public int secondOp;
		@JsonName("serverTip")
		public String serverTip;
		@JsonName("shunt")
		public boolean shunt;
		@Override
		public String toString() {
			// Prints every field of the group; a null tip or name shows as the text null.
			return "Body [allocateModel=" + allocateModel + ", serverTip="
					+ serverTip + ", offlineTip=" + offlineTip + ", id=" + id
					+ ", name=" + name + ", leaveMsg=" + leaveMsg
					+ ", secondOp=" + secondOp + ", seq=" + seq + ", shunt="
					+ shunt + "]";
		}
	}
}
