/*
 * Row adapter for a list dialog, built on ItemListAdapter. Each row is inflated from the list
 * dialog item layout, and its holder finds a text view and a line image view. Binding writes the
 * item, which must be a String, into the text.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.adapter.ItemListAdapter;

public class ListDialogAdapter extends ItemListAdapter {
    private static final String TAG = ListDialogAdapter.class.getSimpleName();

    public ListDialogAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected final View inflateItemView() {
        // Inflated with a null parent and attachToRoot false, so the item root's layout params are
        // not resolved against any container here.
        return ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.jd_dongdong_sdk_item_list_dialog, null, false);
    }

    @Override
    protected final ViewHolder createViewHolder() {
        return new ListDialogViewHolder();
    }

    private final class ListDialogViewHolder extends ViewHolder {
        ImageView lineView;
        TextView textView;

        private ListDialogViewHolder() {
            super();
        }

        @Override
        public final void bindViews(View view) {
            // A null view leaves both fields null, and a later bindData would then fail on
            // textView.
            if (view != null) {
                this.textView = (TextView) view.findViewById(R.id.item_list_dialog_text);
                this.lineView = (ImageView) view.findViewById(R.id.item_list_dialog_line);
            }
        }

        @Override
        public final void bindData(Object obj, int i) {
            // A null item leaves the text unchanged, and an item that is not a String throws
            // ClassCastException.
            if (obj != null) {
                this.textView.setText((String) obj);
            }
        }
    }
}
