/*
 * On click, takes the href value from an HTML anchor string, shows it in a toast and opens it with
 * an ACTION_VIEW intent from the adapter's activity.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final  class LinkClickListener implements View.OnClickListener {

	final String url;
	final ChatEditMessageAdapter adapter;

	LinkClickListener(final ChatEditMessageAdapter adapter, String url) {
		this.adapter=adapter;
		this.url=url;
	}

	@Override
	public final void onClick(View view2) {
		String content_by=url;
		int i = content_by.indexOf("<a href=\"");
		int j;
		if(i>=0) {
		// 9 is the length of the opening text searched for, so for <a href="x"> i is 0, j is 10
		// and the link is "x".
		j = content_by.indexOf("\"", i + 9);
		// Text with no anchor or no closing quote does nothing.
		if(j>i) {
			
		Toast.makeText(adapter.activity, ""
				+ content_by.substring(i + 9, j), Toast.LENGTH_SHORT)
				.show();
		try {
			Intent intent = new Intent(
					Intent.ACTION_VIEW);
			intent.setData(Uri.parse(content_by
					.substring(i + 9, j)));
			adapter.activity.startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(adapter.activity, "加载失败",
					Toast.LENGTH_SHORT).show();
		}
		}
		}
	}

}
