/*
 * Shows string items as dialog rows, each inflated from the list-dialog item layout and filled
 * with the string passed to bindData.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

public final class ListDialogAdapter extends ItemListAdapter {

    public ListDialogAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected final View inflateItemView() {
        // The inflater is fetched from the activity's system services here rather than taken from
        // the base class's inflater field.
        LayoutInflater layoutinflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        return layoutinflater.inflate(R.layout.jd_dongdong_sdk_item_list_dialog, null);
    }

    @Override
    protected final ViewHolder createViewHolder() {
        return new DialogItemHolder();
    }

    private final class DialogItemHolder extends ViewHolder {

        TextView text;

        ImageView divider;

        @Override
        public final void bindViews(View view) {
            // A null view leaves both fields unset.
            if (view != null) {
                text = (TextView) view.findViewById(R.id.item_list_dialog_text);
                divider = (ImageView) view.findViewById(R.id.item_list_dialog_line);
            }
        }

        @Override
        public final void bindData(Object obj, int i) {
            // A null item leaves the text as it was; any other item must be a String, or the cast
            // throws.
            if (obj != null) {
                String s = (String) obj;
                text.setText(s);
            }
        }

        private DialogItemHolder() {
            super();
        }

    }

}
