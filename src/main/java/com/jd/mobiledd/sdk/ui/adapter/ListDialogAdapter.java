package com.jd.mobiledd.sdk.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;

/**
 * List adapter for dialog rows. Each row shows one String item with a divider image.
 */
public class ListDialogAdapter extends BaseListAdapter2 {
    private static final String TAG = ListDialogAdapter.class.getSimpleName();

    public ListDialogAdapter(Activity activity) {
        super(activity);
    }

    @Override
    protected final View createItemView(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent's layout params apply and the list adds the view
        // itself.
        return ((LayoutInflater) this.activity.getSystemService("layout_inflater")).inflate(R.layout.jd_dongdong_sdk_item_list_dialog, viewGroup, false);
    }

    @Override
    protected final BaseViewHolder createViewHolder() {
        return new ListDialogViewHolder();
    }

    private final class ListDialogViewHolder extends BaseViewHolder {
        ImageView lineView;
        TextView textView;

        private ListDialogViewHolder() {
            super();
        }

        @Override
        public final void bindViews(View view) {
            // A null row view leaves both fields null.
            if (view != null) {
                this.textView = (TextView) view.findViewById(R.id.item_list_dialog_text);
                this.lineView = (ImageView) view.findViewById(R.id.item_list_dialog_line);
            }
        }

        @Override
        public final void bindData(Object obj, int i) {
            // Items must be Strings, or the cast throws. A null item leaves whatever text the view
            // already shows.
            if (obj != null) {
                this.textView.setText((String) obj);
            }
        }
    }
}
