/*
 * Keeps the input bar in step with typing. A blank field shows the tool button, and any non-blank
 * text shows the send button instead. After each edit the cursor is moved by the change in length.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

import com.jd.mobiledd.sdk.utils.Logger;

final class ChatInputTextWatcher implements TextWatcher {
    final FragmentChatBottom bottom;
    /**
     * Text length captured just before a change, used to compute the cursor shift.
     */
    private int beforeLength;
    /**
     * Cursor position captured just before a change.
     */
    private int selectionStart;


    ChatInputTextWatcher(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onTextChanged(CharSequence cs, int start, int before, int count) {

        // The text is trimmed before the test, so a field holding only spaces counts as empty and
        // keeps the tool button. A null text falls into the else branch and shows send.
        if (bottom.inputEditText.getText() != null && TextUtils.isEmpty(bottom.inputEditText
                .getText().toString().trim())) {
            bottom.toolButton.setVisibility(View.VISIBLE);
            bottom.sendButton.setVisibility(View.GONE);
        } else {
            bottom.toolButton.setVisibility(View.GONE);
            bottom.sendButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        this.beforeLength = charSequence.length();
        // Read before the edit is applied, so afterTextChanged can add the length difference to
        // it.
        this.selectionStart = bottom.inputEditText.getSelectionStart();
    }

    @Override
    public final void afterTextChanged(Editable editable) {
        try {
            // New cursor = old cursor + (new length − old length); for example, cursor 3 in 5
            // chars, paste 2 chars, giving 3 + 7 − 5 = 5. An out-of-range result throws and is
            // only logged.
            bottom.inputEditText.setSelection(this.selectionStart + editable.length() - this.beforeLength);
        } catch (Exception e) {
            Logger.i(FragmentChatBottom.LOG_TAG, e.toString());
        }
    }
}
