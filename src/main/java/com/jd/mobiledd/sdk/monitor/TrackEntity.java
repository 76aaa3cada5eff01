/*
 * A batch for one upload: data holds the records that are sent, and ids holds their store row ids,
 * which are used to delete or release the rows once the request ends.
 */
package com.jd.mobiledd.sdk.monitor;

import com.jd.mobiledd.sdk.db.bean.MonitorEntity;

import java.util.ArrayList;

public class TrackEntity {
	public transient ArrayList<Integer> ids = null;//临时字段用于删表
	public ArrayList<MonitorEntity.Data> data = null;

	@Override
	public String toString() {
		return "TrackEntity{" +
				"ids=" + ids +
				", data=" + data +
				'}';
	}
}
