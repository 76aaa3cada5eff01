/*
 * Shows a dialog list whose rows are checkboxes, on top of ItemListAdapter. It returns a VHMore
 * holder and a row inflated from item_list_dialog2. The holder looks up the checkbox and the line
 * image in that row, and uses each String item as the checkbox label.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.jd.mobiledd.sdk.R;

public class CheckListDialogAdapter extends ItemListAdapter {

    public CheckListDialogAdapter(Activity context) {
        super(context);
    }

    @Override
    protected ViewHolder createViewHolder() {
        return new VHMore();
    }

    @Override
    protected View inflateItemView() {
        // activity is inherited from ItemListAdapter, and the inflater comes from its system
        // services.
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the row root gets no parent-based layout params at inflation time.
        View view = inflater.inflate(R.layout.item_list_dialog2,
                null);
        return view;
    }

    private class VHMore extends ViewHolder {
        CheckBox item_checkbox;
        ImageView item_line;

        @Override
        public void bindViews(View view) {
            // With a null view both fields stay unset, and bindData relies on the checkbox
            // found here.
            if (view != null) {
                item_checkbox = (CheckBox) view.findViewById(R.id.item_list_dialog_checkbox);
                item_line = (ImageView) view.findViewById(R.id.item_list_dialog_line);
            }
        }

        @Override
        public void bindData(Object item, int position) {
            if (item != null) {
                // Items must be Strings, because any other type throws ClassCastException here.
                String txt = (String) item;
                item_checkbox.setText(txt);
            }
        }
    }

}
