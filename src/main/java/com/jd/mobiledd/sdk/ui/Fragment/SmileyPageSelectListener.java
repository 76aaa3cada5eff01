/*
 * Handles taps on the smiley grid. The last cell deletes backward, one whole smiley or one
 * character. Any other cell inserts the cell's smiley text, converted to spans, at the selection.
 * Each path edits a copy of the input text, writes it back and then places the cursor.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.Editable;

import com.jd.mobiledd.sdk.ui.adapter.SmileyPageAdapter;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.SmileyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class SmileyPageSelectListener implements SmileyPageAdapter.OnSmileyClickListener {
    final FragmentChatBottom bottom;


    SmileyPageSelectListener(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onSmileyItemSelected(int position, List<Map<String, ?>> grids) {

        Logger.d(FragmentChatBottom.LOG_TAG, "------ onGridViewItemSelected() ------>");
        // The last grid cell is the delete key, e.g. with 21 cells, position 20 deletes.
        if (position == grids.size() - 1) {
            Editable editable = Editable.Factory.getInstance().newEditable(bottom.inputEditText.getEditableText());
            int selectionStart = bottom.inputEditText.getSelectionStart();
            // Only the text before the cursor is checked, so just a smiley ending exactly at the
            // cursor is removed whole.
            CharSequence text = bottom.smileyManager.getTrailingSmileyText(editable.subSequence(0, selectionStart));
            // Cursor at 0 deletes nothing, but the text is still written back.
            if (selectionStart > 0) {
                if (text != null) {
                    // Removes the whole trailing smiley; for example, cursor 8 with a 4-char
                    // smiley deletes 4 to 8 and the cursor goes to 4.
                    editable.delete(selectionStart - text.length(), selectionStart);
                } else {
                    editable.delete(selectionStart - 1, selectionStart);
                }
            }

            bottom.inputEditText.setText(editable);

            if (selectionStart > 0) {
                // Cursor moves back by the smiley length when it fits before the cursor, otherwise
                // by one character.
                if (text != null && selectionStart >= text.length()) {
                    bottom.inputEditText.setSelection(selectionStart - text.length(), selectionStart - text.length());
                } else {
                    bottom.inputEditText.setSelection(selectionStart - 1, selectionStart - 1);
                }
            }
            Logger.d(FragmentChatBottom.LOG_TAG, "<------ onGridViewItemSelected() ------");
        } else {
            HashMap<String
                    , ?> map = (HashMap<String, ?>) grids.get(position);
            // Each grid map holds the smiley's source text under "text".
            String smileyText = (String) map.get("text");

            Editable editable = Editable.Factory.getInstance().newEditable(bottom.inputEditText.getEditableText());
            int selectionStart = bottom.inputEditText.getSelectionStart();
            int selectionEnd = bottom.inputEditText.getSelectionEnd();
            CharSequence bodyText = SmileyManager.getInstance().addSmileySpans(smileyText);

            int cursor;
            // Replaces the selection only when its end is before the text end; a selection
            // reaching the end appends, and the cursor goes to the new end.
            if (selectionStart >= 0 && selectionEnd < bottom.inputEditText.length()) {
                editable.replace(selectionStart, selectionEnd, bodyText);
                // For example, inserting a 4-char smiley over selection 2..2 puts the cursor at 6.
                cursor = selectionStart + bodyText.length();
            } else {
                editable.append(bodyText);
                cursor = editable.length();
            }

            bottom.inputEditText.setText(editable);
            try {
                // The cursor goes after the inserted text. An
                // out-of-range index is only logged.
                bottom.inputEditText.setSelection(cursor, cursor);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
    }
}
