/*
 * Feeds a RecyclerView with order entries (IepOrderList.Body). A null entry marks a load-more row:
 * getItemViewType maps it to the progress layout and onBindViewHolder leaves it untouched. Real
 * entries show a thumbnail, price, order id, time and a divider that is hidden on the last row.
 * Taps and long presses reach the callback set with setOnItemClickListener through
 * ProductClickListener and ProductLongClickListener, and are wired only when that callback exists
 * at bind time.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Caches the views of one order row so that binding needs no further lookups.
     */
    public final class ProductViewHolder  extends RecyclerView.ViewHolder
    {
        public ImageView    thumbnail;
        public TextView     idText;
        public TextView     priceText;
        public TextView     timeText;
        public View         dividerLine;

        ProductViewHolder(View itemView)
        {
            super(itemView);
            Logger.d(logTag, "------ ProductItemViewHolder() ------>");
            thumbnail   = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_order_iv);
            idText      = (TextView)  itemView.findViewById(R.id.jd_dongdong_sdk_order_id);
            priceText   = (TextView)  itemView.findViewById(R.id.jd_dongdong_sdk_order_price);
            timeText    = (TextView)  itemView.findViewById(R.id.jd_dongdong_sdk_order_time);
            dividerLine = (View)      itemView.findViewById(R.id.divide_line);
            Logger.d(logTag, "<------ ProductItemViewHolder() ------");
        }
    }

    /**
     * Holds the load-more row. A layout without the progress bar leaves the field null, which is
     * only logged.
     */
    public final class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView)
        {
            super(itemView);
            Logger.d(logTag, "------ ProgressViewHolder() ------>");
            progressBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
            if (progressBar == null)
                Logger.d(logTag, "------ ProgressBar == null ------");
            else
                Logger.d(logTag, "------ ProgressBar != null ------");

            Logger.d(logTag, "<------ ProgressViewHolder() ------");
        }
    }


    /**
     * Positions passed here are layout positions read when the touch happens, not when the row was
     * bound.
     */
    public interface ProductItemCallback
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    /**
     * Package-private so that ProductClickListener and ProductLongClickListener can call it
     * directly.
     */
    ProductItemCallback     listener;
    private BaseActivity    activity;
    /**
     * This is the caller's list itself, not a copy, so addItem and the caller's own edits both act
     * on it.
     */
    private List<IepOrderList.Body>        items;
    private String          logTag               = ProductAdapter.class.getName();
    /**
     * View type codes: 1 for an order row, 0 for the progress row.
     */
    private final int       itemType             = 1;
    private final int       progressType         = 0;

    /**
     * Starts true and is only ever set to true, so every null entry becomes a progress row.
     */
    private boolean         footerEnabled        = true;


    public ProductAdapter(BaseActivity activity, ArrayList<IepOrderList.Body> items)
    {
        this.items          = items;
        this.activity       = activity;
    }

    public final void setOnItemClickListener(ProductItemCallback listener) {
        this.listener = listener;
    }

    public final void enableFooter2()
    {
        Logger.d(logTag, "------ enableFooter(), isEnabled: true ------");
        footerEnabled   = true;
    }

    @Override
    public int getItemViewType(int position)
    {
        Logger.d(logTag, "------ getItemViewType() ------>");
        // For items [A, B, null], positions 0 and 1 give 1 and position 2 gives 0. A position
        // outside items throws.
        return footerEnabled && items.get(position) == null ?
                progressType :
                itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Logger.d(logTag, "------ onCreateViewHolder() ------>");
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == itemType)
        {
            Logger.d(logTag, "------ viewType == RECYCLER_VIEW_ITEM  ------");
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.jd_dongdong_sdk_my_order_item, parent, false);
            // The selector background gives order rows pressed feedback; progress rows get none.
            view.setBackgroundResource(R.drawable.jd_dongdong_sdk_list_item_seletor);
            viewHolder = new ProductViewHolder(view);
        }
        else
        if (viewType == progressType)
        {
            Logger.d(logTag, "------ viewType == RECYCLER_VIEW_PROGRESSBAR  ------");
            View view  = LayoutInflater.from(parent.getContext())
                                       .inflate(R.layout.jd_dongdong_sdk_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        Logger.d(logTag, "<------ onCreateViewHolder() ------");
        return viewHolder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        Logger.d(logTag, "------ onBindViewHolder() ------>");
        Logger.d(logTag, "------ onBindViewHolder(), position:" + position + " ------");

        // Empty lists, and null entries that stand for progress rows, get no binding.
        if (items == null || items.size() == 0)
        {
            Logger.d(logTag, "<------ onBindViewHolder() mItems size = null------");
            return;
        }

        if (items.get(position) == null) {
            return;
        }

        Logger.d(logTag, "------ " + items.get(position).toString() + " ------");

        if (items.size() > 0
            && position < items.size()) {

            Logger.d(logTag, "------ instance of ProductItemViewHolder  ------");
            if (viewHolder instanceof ProductViewHolder)
            {
                ProductViewHolder productViewHolder = (ProductViewHolder) viewHolder;
                IepOrderList.Body body    = items.get(position);
                // The thumbnail comes from the first product with a non-empty image URL, requested
                // at 200 x 200. body.products must not be null. If no product has a URL, the view
                // shows the default icon.
                productViewHolder.thumbnail.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                for (IepOrderList.Products p : body.products) {
                    if (p != null && !TextUtils.isEmpty(p.imageUrl)) {
                        String url = TBitmapUploader.splitUrl(p.imageUrl, 200, 200, null);
                        ImageLoader.loadWithPlaceholder(
                                activity,
                                url,
                                productViewHolder.thumbnail,
                                R.drawable.jd_dongdong_sdk_default_download_icon
                        );
                        break;
                    }
                }
                // The yuan sign is prepended to orderPrice by plain string concatenation.
                productViewHolder.priceText.setText("¥" + body.orderPrice);
                productViewHolder.idText.setText(body.orderId);
                // body.time is read as milliseconds since the epoch, as the Date constructor
                // expects.
                productViewHolder.timeText.setText(DateUtils.format(new Date(body.time)));
                // Holders are recycled, so both branches are needed: a holder last used for the
                // final row must show its divider again.
                if (position == items.size() - 1) {
                    // 最后一条隐藏分割线
                    productViewHolder.dividerLine.setVisibility(View.INVISIBLE);
                } else {
                    // 非最后一条,显示分割线
                    productViewHolder.dividerLine.setVisibility(View.VISIBLE);
                }
            }

            // New listener objects are made on each bind. They read the position at click time, so
            // moved rows still report the right index.
            if (listener != null)
            {
                viewHolder.itemView.setOnClickListener(     new ProductClickListener(      this, viewHolder) );
                viewHolder.itemView.setOnLongClickListener( new ProductLongClickListener(  this, viewHolder) );
            }
        }
    }

    @Override
    public int getItemCount()
    {
        Logger.d(logTag, "------ getItemCount() ------>");

        // Null progress placeholders count as rows too.
        int length = 0;
        if (items != null)
        {
            length = items.size();
        }
        else
        {
            Logger.d(logTag, "<------ getItemCount() ------");
        }

        return length;
    }





    /**
     * Returns null only for a null or empty list; an index outside the list throws.
     */
    public final IepOrderList.Body getItem3(int position) {
        Logger.d(logTag, "------ getItem() ------>");
        IepOrderList.Body item;

        if (items != null && items.size() > 0) {
            Logger.d(logTag, "<------ getItem() ------");
            item = items.get(position);
        } else {
            Logger.d(logTag, "<------ getItem() null ------");
            item = null;
        }

        return item;
    }

    /**
     * Appends without notifying the RecyclerView, so the caller must call a notify method.
     * Appending null adds a progress row.
     */
    public final void addItem (IepOrderList.Body item) {
        items.add(item);
    }

}
