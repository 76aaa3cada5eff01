/*
 * Runnable that reads text from the clipboard, replaces smiley codes through SmileyParser and
 * writes the result into an Editable between start and end. It then posts a SetTextTask to the UI
 * thread, which sets the edited Editable on the EditeTextWithPastSmily.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Editable;

import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.utils.SmileyParser;

final class PasteTask implements Runnable {
    final EditeTextWithPastSmily editText;
    final int start;
    final int end;
    final Editable editable;
    
    PasteTask (final EditeTextWithPastSmily editText, final int start, final int end, final Editable editable) {
        this.editText = editText;
        this.start = start;
        this.end = end;
        this.editable = editable;
    }
    
    @Override
    public final void run () {
        CharSequence s = null;
        // API 11 introduced android.content.ClipboardManager with ClipData; older versions use the
        // text-only android.text.ClipboardManager.
        if (Build.VERSION.SDK_INT >= 11) {
            ClipboardManager clip = (ClipboardManager) editText.context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData data = clip.getPrimaryClip();
            ClipData.Item item = data.getItemAt(0);
            s = item.getText();
        } else {
            android.text.ClipboardManager clip = (android.text.ClipboardManager) editText.context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            s = clip.getText().toString();
        }
        final CharSequence cs = SmileyParser.getInstance().replaceSmileys(s);
        // A negative start, or an end at or past the field's length, appends the text instead of
        // replacing the range.
        if (start < 0 || end >= editText.length()) {
            editable.append(cs);
        } else {
            editable.replace(start, end, cs);
        }
        BaseActivity.sendUITask(new SetTextTask(this));
    }
}
