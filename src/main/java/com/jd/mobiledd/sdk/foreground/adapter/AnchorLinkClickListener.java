/*
 * Opens the first link found in a chat message's HTML text when the view is tapped. It cuts the
 * href value out of the first `<a href="` tag, shows it briefly in a toast, and then passes it to
 * an ACTION_VIEW intent.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

final class AnchorLinkClickListener implements View.OnClickListener {
	final String text;
	final Activity owner;
	
	AnchorLinkClickListener(Activity owner, String text) {
		this.owner = owner;
		this.text = text;
	}
	
	@Override
	public final void onClick(View v) {
        // Extract the href value of the first anchor tag
        int startIndex = text.indexOf("<a href=\"");
        if (startIndex < 0) return;
        // 9 is the length of the `<a href="` prefix. For `x<a href="u">` the tag starts at 1, the
        // value starts at 10 and the closing quote is at 11, which gives "u".
        int endIndex = text.indexOf("\"", startIndex + 9);
        // indexOf returns -1 when there is no closing quote, and this check turns that into a
        // silent return.
        if (endIndex <= startIndex) return;
        Toast.makeText(owner, text.substring(startIndex + 9, endIndex), Toast.LENGTH_SHORT).show();
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse(text.substring(startIndex + 9, endIndex)));
            owner.startActivity(intent);
        } catch (Exception ex) {
            // Shows "加载失败" (loading failed) when parsing the URI or starting the activity throws,
            // for example when no app handles the link.
            Toast.makeText(owner, "加载失败", Toast.LENGTH_SHORT).show();
        }
    }
}
