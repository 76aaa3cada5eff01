/*
 * RecyclerView adapter for a list of order bodies shown as product rows, where a null entry stands
 * for a loading footer. getItemViewType maps a null item to the progress-bar type while the footer
 * flag is set, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills product
 * rows with the first non-null product's image and name plus the order price. The item list is
 * shared by reference with the caller, and neither setItems nor addItem notifies RecyclerView of
 * the change. Row click listeners are attached only if an OnItemClickListener was registered
 * before the row is bound.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.activity.BaseActivity;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private String tag = OrderListAdapter.class.getSimpleName();


    /**
     * View-type codes returned by getItemViewType and switched on in onCreateViewHolder; 0 marks
     * the loading-footer row.
     */
    private static final int RECYCLER_VIEW_ITEM = 1;
    private static final int RECYCLER_VIEW_PROGRESSBAR = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Package-private so OrderItemClickListener and OrderItemLongClickListener can call it; while
     * it is null, bound rows get no click listeners.
     */
    OnItemClickListener itemClickListener;

    /**
     * Held by reference, not copied; a null element is a footer placeholder.
     */
    private List<IepOrderList.Body> mItems;

    private BaseActivity mActivity;


    /**
     * While true, null items are rendered as a progress-bar row. It starts true, and enableFooter4
     * sets it true again.
     */
    private boolean footerEnabled = true;

    /**
     * The list is stored as given, so later changes the caller makes to it are visible to the
     * adapter.
     */
    public OrderListAdapter(BaseActivity activity, ArrayList<IepOrderList.Body> items) {
        this.mItems = items;
        this.mActivity = activity;
    }

    public final void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public final void enableFooter4() {
        Logger.d(tag, "------ enableFooter(), isEnabled: true ------");
        footerEnabled = true;

    }

    @Override
    public int getItemViewType(int position) {
        Logger.d(tag, "------ getItemViewType() ------>");
        // With the footer enabled, a null at this position gives the progress type. With it
        // disabled, a null falls through to the item type, and binding then skips that row.
        if (footerEnabled && mItems.get(position) == null) {
            return RECYCLER_VIEW_PROGRESSBAR;
        }
        return RECYCLER_VIEW_ITEM;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.d(tag, "------ onBindViewHolder() ------>");
        Logger.d(tag, "------ onBindViewHolder(), position:" + position + " ------");
        // For a null or empty list nothing is bound; only a log line is written.
        if (mItems != null && mItems.size() != 0) {

            // A null item is a footer row; returning here also skips the click-listener step, so
            // footer rows are not clickable.
            if (mItems.get(position) != null) {
                Logger.d(tag, "------ " + mItems.get(position).toString() + " ------");
            } else {
                return;
            }
            if (mItems.size() > 0 && position < mItems.size()) {
                Logger.d(tag, "------ instance of ProductItemViewHolder  ------");
                if (holder instanceof ProductItemViewHolder) {
                    IepOrderList.Body body = null;

                    ProductItemViewHolder productItemViewHolder = (ProductItemViewHolder) holder;
                    body = mItems.get(position);
                    // The image and name are reset before filling because a recycled holder may
                    // still show the previous order's product. They stay at these defaults when
                    // the order has no non-null product.
                    productItemViewHolder.image.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                    productItemViewHolder.name.setText("");
                    if (body != null && body.products != null) {
                        // only the first non-null product is shown
                        for (IepOrderList.Products product : body.products) {
                            if (product != null) {
                                // Derives the URL to load from the product's imageUrl, passing
                                // size arguments of 200 by 200.
                                String url = TBitmapUploader.splitUrl(product.imageUrl, 200, 200, null);
                                ImageLoader.loadWithPlaceholder(mActivity, url, productItemViewHolder.image, R.drawable.jd_dongdong_sdk_default_download_icon);
                                productItemViewHolder.name.setText(product.name);
                                break;
                            }
                        }
                    }

                    // The price is the order price after a yen sign; for example, orderPrice
                    // "59.9" shows as ¥59.9.
                    productItemViewHolder.price.setText("¥" + body.orderPrice);
                    // Only the last row hides its divider. INVISIBLE keeps the divider's space, so
                    // the last row is the same height as the others.
                    if (position == mItems.size() - 1) {
                        productItemViewHolder.divider.setVisibility(View.INVISIBLE);
                    } else {
                        productItemViewHolder.divider.setVisibility(View.VISIBLE);
                    }

                }
            }
            // New listener objects are made on every bind. Each one reads the holder's position
            // when clicked, so it stays correct after items move.
            if (itemClickListener != null) {
                holder.itemView.setOnClickListener(new OrderItemClickListener(this, holder));

                holder.itemView.setOnLongClickListener(new OrderItemLongClickListener(this, holder));
            }

        }else{
            Logger.d(tag, "<------ onBindViewHolder() mItems size = null------");
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d(tag, "------ onCreateViewHolder() ------>");
        RecyclerView.ViewHolder vh = null;

        View view = null;
        // Only the two type codes from getItemViewType are handled; any other value leaves vh
        // null.
        if (viewType == RECYCLER_VIEW_ITEM) {
            Logger.d(tag, "------ viewType == RECYCLER_VIEW_ITEM  ------");
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_recent_buy_list, parent, false);
            view.setBackgroundResource(R.drawable.jd_dongdong_sdk_list_item_seletor);
            vh = new ProductItemViewHolder(view);
        } else if (viewType == RECYCLER_VIEW_PROGRESSBAR) {
            Logger.d(tag, "------ viewType == RECYCLER_VIEW_PROGRESSBAR  ------");
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.jd_dongdong_sdk_progress_item, parent, false);
            vh = new ProgressViewHolder(view);
        }
        Logger.d(tag, "<------ onCreateViewHolder() ------");
        return vh;
    }

    @Override
    public int getItemCount() {
        Logger.d(tag, "------ getItemCount() ------>");
        int count;
        // A null list counts as zero items, so RecyclerView shows nothing.
        if (mItems != null) {
            count = mItems.size();
        } else {
            count = 0;
        }
        return count;
    }


    /**
     * Returns null for a null or empty list. Otherwise it returns the element at position, which
     * may itself be a null footer entry; an out-of-range position throws IndexOutOfBoundsException
     * from the list.
     */
    public final IepOrderList.Body getItem4(int position) {
        Logger.d(tag, "------ getItem() ------>");
        if (mItems != null && mItems.size() > 0) {
            Logger.d(tag, "<------ getItem() ------");
            return mItems.get(position);
        }
        Logger.d(tag, "<------ getItem() null ------");
        return null;
    }

    /**
     * Replaces the backing list reference without notifying RecyclerView.
     */
    public final void setItems(List<IepOrderList.Body> items) {
        this.mItems = items;
    }

    /**
     * Appends to the current list; adding null appends a footer placeholder row. Throws
     * NullPointerException if the list is null.
     */
    public final void addItem(IepOrderList.Body body) {
        mItems.add(body);
    }


    /**
     * Holder for footer rows. It only looks up the progress bar, which is null if the layout lacks
     * that id.
     */
    public final class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View view) {
            super(view);
            Logger.d(tag, "------ ProgressViewHolder() ------>");
            progressBar = (ProgressBar) view.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
            if (progressBar == null) {
                Logger.d(tag, "------ ProgressBar == null ------");
            } else {
                Logger.d(tag, "------ ProgressBar != null ------");
            }
            Logger.d(tag, "<------ ProgressViewHolder() ------");
        }
    }


    /**
     * Holder for product rows; the views are found once here, so binding does not repeat the
     * lookups.
     */
    public final class ProductItemViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView price;
        View divider;

        ProductItemViewHolder(View view) {
            super(view);
            Logger.d(tag, "------ ProductItemViewHolder() ------>");
            image = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_image);
            name = (TextView) view.findViewById(R.id.jd_dongdong_sdk_name);
            price = (TextView) view.findViewById(R.id.jd_dongdong_sdk_price);
            divider = (View) view.findViewById(R.id.jd_dongdong_sdk_divider);
            Logger.d(tag, "<------ ProductItemViewHolder() ------");
        }

    }


}
