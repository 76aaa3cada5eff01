/*
 * Edits ChatFragment's input box when a smiley-grid cell is tapped. The last cell deletes the
 * smiley or character just before the cursor. Any other cell inserts its text, converted by
 * SmileyParser into display form, at the selection. Both paths edit a copy of the current text and
 * hand the copy and the new cursor position to a runnable sent through BaseActivity.sendUITask,
 * which writes them back.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.text.Editable;

import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.foreground.adapter.SmilyPageAdapter;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SmileyParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SmileyClickListener implements SmilyPageAdapter.OnSmileyClickListener {
    final ChatFragment fragment;

    SmileyClickListener(ChatFragment chatFragment) {
        this.fragment = chatFragment;
    }

    @Override
    public final void onSmileyClick(int childPosition, List<Map<String, ?>> list) {
        // the last cell of a page is the delete key
        if (childPosition == list.size() - 1) {
            // The edit is made on a copy, so the live input changes only when the runnable runs.
            Editable editable = Editable.Factory.getInstance().newEditable(this.fragment.inputEdit.getEditableText());
            int endPos = this.fragment.inputEdit.getSelectionStart();
            // When this returns a sequence, its full length is removed; when it returns null, only
            // one character is removed.
            CharSequence sequence = this.fragment.smileyParser.getTrailingSmiley(editable.subSequence(0, endPos));
            // With the cursor at 0 there is nothing before it, and the text is written back
            // unchanged.
            if (endPos > 0) {
                if (sequence != null) {
                    editable.delete(endPos - sequence.length(), endPos);
                } else {
                    editable.delete(endPos - 1, endPos);
                }
            }
            BaseActivity.sendUITask(new RestoreEditTextRunnable(this, editable, endPos, sequence));
        } else {
            // Each cell's map stores the smiley's code under the key text.
            String sequence2 = (String) ((HashMap) list.get(childPosition)).get("text");
            Editable editable2 = Editable.Factory.getInstance().newEditable(this.fragment.inputEdit.getEditableText());
            int start = this.fragment.inputEdit.getSelectionStart();
            int end = this.fragment.inputEdit.getSelectionEnd();
            Logger.i("onGridViewItemSelected点击前时间 :", DateUtils.currentServerTime());
            Logger.i("onGridViewItemSelected-----------run :", DateUtils.currentServerTime());
            CharSequence sequence = SmileyParser.getInstance().replaceSmileys((CharSequence) sequence2);
            int cursor;
            // With no selection, or a selection reaching the end, the smiley is appended.
            // Otherwise it replaces the selection; for example, text of length 5, selection 2..3
            // and a 1-character result put the cursor at 3.
            if (start < 0 || end >= this.fragment.inputEdit.length()) {
                editable2.append(sequence);
                cursor = editable2.length();
            } else {
                editable2.replace(start, end, sequence);
                cursor = start + sequence.length();
            }
            BaseActivity.sendUITask(new InsertSmileyRunnable(this, editable2, cursor, sequence));
        }
    }
}
