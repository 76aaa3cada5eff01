/*
 * Replaces the text field's paste action with a background task. A paste menu choice is handled
 * here and never reaches the stock EditText paste. The current text and selection are captured on
 * the calling thread and handed to PasteTask on SingleThreadPoolUtil. Every other context-menu id
 * goes to EditText unchanged.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.jd.mobiledd.sdk.utils.SingleThreadPoolUtil;

/**
 * 可显示表情的EditText
 */

public class EditeTextWithPastSmily extends EditText {
    Context context;

    public EditeTextWithPastSmily(Context context) {
        super(context);
        this.context = context;
    }

    public EditeTextWithPastSmily(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public EditeTextWithPastSmily(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onTextContextMenuItem(int id) {
        boolean consumed = false;
        switch (id) {
            // Returning true tells the framework the paste was handled, so the default clipboard
            // insertion never runs.
            case android.R.id.paste:
                onTextPaste();
                consumed = true;
                break;
            default:
                consumed = super.onTextContextMenuItem(id);
                break;
        }
        return consumed;
    }

    /**
     * 更新粘贴文字
     */
    private void onTextPaste() {
        // The Editable is copied so the background task works on a snapshot, not on the live
        // buffer the user may keep editing.
        Editable editableText = Editable.Factory.getInstance().newEditable(getEditableText());
        int start = getSelectionStart();
        int end = getSelectionEnd();
        SingleThreadPoolUtil.execute(new PasteTask(this, start, end, editableText));
    }
}
