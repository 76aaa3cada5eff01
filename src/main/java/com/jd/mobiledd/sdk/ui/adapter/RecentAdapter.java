/*
 * Feeds a RecyclerView with product entries (IepRecent.Body). A null entry is a load-more row
 * drawn with the progress layout and skipped during binding. Real entries show an image, name,
 * price and a divider hidden on the last row. The price prefers the text field price3, then a
 * positive numeric price, then a no-price string. Taps and long presses reach the callback set
 * with setOnItemClickListener through RecentClickListener and RecentLongClickListener.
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
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.ui.activity.BaseActivity;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;

import java.util.ArrayList;

public class RecentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Caches the image, name, price and divider views of one product row.
     */
    public final class RecentViewHolder  extends RecyclerView.ViewHolder
    {
        public ImageView    thumbnail;
        public TextView     nameText;
        public TextView     priceText;
        public View         dividerLine;

        RecentViewHolder(View itemView)
        {
            super(itemView);
            Logger.d(TAG, "------ ProductItemViewHolder() ------>");
            thumbnail   = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_thumbnail);
            nameText    = (TextView)  itemView.findViewById(R.id.jd_dongdong_sdk_name);
            priceText   = (TextView)  itemView.findViewById(R.id.jd_dongdong_sdk_price);
            dividerLine = (View)      itemView.findViewById(R.id.divide_line);
            Logger.d(TAG, "<------ ProductItemViewHolder() ------");
        }
    }

    /**
     * Load-more row holder. A missing progress bar leaves the field null, which is only logged.
     */
    public final class ProgressViewHolder extends RecyclerView.ViewHolder
    {
        public ProgressBar progressBar;

        public ProgressViewHolder(View itemView)
        {
            super(itemView);
            Logger.d(TAG, "------ ProgressViewHolder() ------>");
            progressBar = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
            if (progressBar == null)
                Logger.d(TAG, "------ ProgressBar == null ------");
            else
                Logger.d(TAG, "------ ProgressBar != null ------");

            Logger.d(TAG, "<------ ProgressViewHolder() ------");
        }
    }


    public interface RecentItemCallback
    {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    private String TAG = RecentAdapter.class.getName();
    /**
     * Package-private so that RecentClickListener and RecentLongClickListener can call it.
     */
    RecentItemCallback listener;
    private BaseActivity    activity;
    /**
     * This is the caller's list, not a copy; addItem appends to it.
     */
    private ArrayList<IepRecent.Body> items;
    /**
     * 1 marks a product row and 0 the progress row.
     */
    private final int   itemType            = 1;
    private final int   progressType        = 0;

    /**
     * Only ever set to true, so every null entry maps to the progress type.
     */
    private boolean     footerEnabled       = true;


    public RecentAdapter(BaseActivity activity, ArrayList<IepRecent.Body> items)
    {
        this.items          = items;
        this.activity       = activity;
    }

    public final void setOnItemClickListener(RecentItemCallback listener) {
        this.listener = listener;
    }

    public final void enableFooter3()
    {
        Logger.d(TAG, "------ enableFooter(), isEnabled: true ------");
        footerEnabled   = true;
    }

    @Override
    public int getItemViewType(int position)
    {
        Logger.d(TAG, "------ getItemViewType() ------>");
        // For [A, null], position 0 gives 1 and position 1 gives 0. A position outside items
        // throws.
        return footerEnabled && items.get(position) == null ?
                progressType :
                itemType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        Logger.d(TAG, "------ onCreateViewHolder() ------>");
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == itemType)
        {
            Logger.d(TAG, "------ viewType == RECYCLER_VIEW_ITEM  ------");
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.jd_dongdong_sdk_product_item, parent, false);
            // Selector background that gives pressed feedback on product rows only.
            view.setBackgroundResource(R.drawable.jd_dongdong_sdk_list_item_seletor);
            viewHolder = new RecentViewHolder(view);
        }
        else
        if (viewType == progressType)
        {
            Logger.d(TAG, "------ viewType == RECYCLER_VIEW_PROGRESSBAR  ------");
            View view  = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.jd_dongdong_sdk_progress_item, parent, false);
            viewHolder = new ProgressViewHolder(view);
        }

        Logger.d(TAG, "<------ onCreateViewHolder() ------");
        return viewHolder;
    }




    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position)
    {
        Logger.d(TAG, "------ onBindViewHolder() ------>");
        Logger.d(TAG, "------ onBindViewHolder(), position:" + position + " ------");

        if (items == null || items.size() == 0)
        {
            Logger.d(TAG, "<------ onBindViewHolder() mItems size = null------");
            return;
        }

        // A null entry is a progress row and gets no binding.
        if (items.get(position) == null) {
            return;
        }

        Logger.d(TAG, "------ " + items.get(position).toString() + " ------");

        if (items.size() > 0
            && position < items.size())
        {
            Logger.d(TAG, "------ instance of ProductItemViewHolder  ------");
            if (viewHolder instanceof RecentViewHolder)
            {
                RecentViewHolder RecentViewHolder   = (RecentViewHolder) viewHolder;
                IepRecent.Body body                 = items.get(position);

                // imgurl goes to the loader unchanged, with the default icon as placeholder.
                ImageLoader.loadWithPlaceholder(
                        activity,
                        body.imgurl,
                        RecentViewHolder.thumbnail,
                        R.drawable.jd_dongdong_sdk_default_download_icon
                );
                RecentViewHolder.nameText.setText(body.name);

                // A non-empty price3 is shown as given. Otherwise a price above zero shows as ¥
                // plus String.valueOf(price), and zero or less shows the no-price string.
                if (!TextUtils.isEmpty(body.price3)) {
                    RecentViewHolder.priceText.setText(body.price3);
                } else {
                    if (body.price > 0)
                        RecentViewHolder.priceText.setText("¥" + String.valueOf(body.price));
                    else
                        RecentViewHolder.priceText.setText(activity.getString(R.string.jd_browse_product_no_price));
                }
                // Both branches are needed because holders are recycled between the last row and
                // the others.
                if (position == items.size() - 1) {
                    // 最后一条隐藏分割线
                    RecentViewHolder.dividerLine.setVisibility(View.INVISIBLE);
                } else {
                    // 非最后一条,显示分割线
                    RecentViewHolder.dividerLine.setVisibility(View.VISIBLE);
                }
                // Listeners are attached only here, for product rows, and only when a callback is
                // set.
                if (listener != null)
                {
                    viewHolder.itemView.setOnClickListener(     new RecentClickListener(      this, viewHolder) );
                    viewHolder.itemView.setOnLongClickListener( new RecentLongClickListener(  this, viewHolder) );
                }
            }
            else
            if (viewHolder instanceof ProgressViewHolder)
            {
                Logger.d(TAG, "------ instance of ProgressViewHolder  ------");
                ProgressViewHolder progressViewHolder = (ProgressViewHolder) viewHolder;
                progressViewHolder.progressBar.setIndeterminate(true);
            }
        }

        Logger.d(TAG, "<------ onBindViewHolder() ------");
    }

    @Override
    public int getItemCount()
    {
        // Null progress placeholders count as rows.
        return (items != null) ? items.size() : 0;

    }





    /**
     * Returns null only for a null or empty list; an index outside the list throws.
     */
    public final IepRecent.Body getItem(int position) {
        Logger.d(TAG, "------ ProductItemViewHolder() ------>");
        IepRecent.Body item;

        if (items != null && items.size() > 0) {
            Logger.d(TAG, "<------ ProductItemViewHolder() ------");
            item = items.get(position);
        } else {
            Logger.d(TAG, "<------ ProductItemViewHolder() null ------");
            item = null;
        }

        return item;
    }

    /**
     * No notify call is made, so the caller must notify the RecyclerView. Appending null adds a
     * progress row.
     */
    public final void addItem (IepRecent.Body item) {
        items.add(item);
    }
}
