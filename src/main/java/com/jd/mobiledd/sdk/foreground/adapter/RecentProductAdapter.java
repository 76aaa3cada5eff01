/*
 * Lists recently viewed products and fetches details for entries that lack them. An entry whose
 * price is null is shown blank with a progress bar while a TBoGetProductInfo request runs.
 * RecentProductInfoCallback then copies name, image url and price into the entry, drops the
 * request from pendingRequests and refreshes, after which the row binds with its details. Images
 * go through BitmapDownloader, whose RecentProductHandler refreshes the list on any message so
 * cached bitmaps get shown.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RecentProductAdapter extends ViewHolderAdapter {

    private List<IepRecent.Body> products;

    private Handler handler;

    private BitmapDownloader imageLoader;

    /**
     * Used by RecentProductInfoCallback to show the failure message.
     */
    BaseActivity activity;

    /**
     * Holds requests that were started and not yet removed by a successful callback; binds check
     * it so a product id is not fetched again while its request is pending.
     */
    CopyOnWriteArrayList<TBoGetProductInfo> pendingRequests;

    public RecentProductAdapter(BaseActivity activity, List<IepRecent.Body> list) {
        pendingRequests = new CopyOnWriteArrayList<>();
        // The handler must exist before the downloader that takes it. As a no-argument Handler, it
        // runs on the constructing thread's Looper.
        handler = new RecentProductHandler(this);
        this.activity = activity;
        products = list;
        imageLoader = new BitmapDownloader(activity, handler);
    }

    @Override
    public final ViewHolder createHolder(View view) {
        RecentProductViewHolder holder = new RecentProductViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_thumbnail);
        holder.nameView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_name);
        holder.priceView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_price);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.jd_dongdong_sdk_progress);
        return holder;
    }

    @Override
    public final void bindItem(ViewHolder viewholder, Object obj) {
        RecentProductViewHolder recentproductviewholder;
        BitmapCache bitmapcache;
        IepRecent.Body body;
        String imgurl1 = null;
        recentproductviewholder = (RecentProductViewHolder) viewholder;
        body = (IepRecent.Body) obj;
        String s = body.price;
        // A non-null price marks an entry whose details have been filled, for example by
        // RecentProductInfoCallback.
        if (s != null) {
            Bitmap bitmap = null;
            if (body.imgurl != null) {
                bitmapcache = BitmapCache.getInstance();
                // The cache is keyed by the local cache path derived from the image url, not by
                // the url itself.
                imgurl1 = StorageUtils.getImageCachePath(body.imgurl);
                bitmap = bitmapcache.getBitmap(imgurl1);
            }
            if (bitmap != null) {
                recentproductviewholder.thumbnail.setImageBitmap(bitmap);
                recentproductviewholder.thumbnail.setBackgroundDrawable(null);
            } else {
                recentproductviewholder.thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
                // Clearing the bitmap stops a reused row from showing the previous product's image
                // over the placeholder.
                recentproductviewholder.thumbnail.setImageBitmap(null);
                imageLoader.loadBitmap(body.imgurl);
            }
            recentproductviewholder.progressBar.setVisibility(View.GONE);
            recentproductviewholder.nameView.setText(body.name);
            TextView textview = recentproductviewholder.priceView;
            StringBuilder stringbuilder = new StringBuilder();
            stringbuilder = stringbuilder.append("\u00a5").append(body.price);
            imgurl1 = stringbuilder.toString();
            textview.setText(imgurl1);
            recentproductviewholder.progressBar.setVisibility(View.GONE);
        } else {
            recentproductviewholder.thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
            recentproductviewholder.thumbnail.setImageBitmap(null);
            recentproductviewholder.nameView.setText(null);
            recentproductviewholder.priceView.setText(null);
            // The row stays blank with a visible progress bar until the callback fills the entry
            // and refreshes.
            recentproductviewholder.progressBar.setVisibility(View.VISIBLE);
            long l = body.id;
            // Rebinding the same row while its request is pending finds that request here, so no
            // duplicate request is sent.
            TBoGetProductInfo tbogetproductinfo = findPendingRequest(l);
            if (tbogetproductinfo == null) {
                TBoGetProductInfo tbogetproductinfo1 = new TBoGetProductInfo();
                RecentProductInfoCallback productinfocallback = new RecentProductInfoCallback(this, body);
                tbogetproductinfo1.setOnEventListener(productinfocallback);
                tbogetproductinfo1.uid = ForegroundAppSetting.getInstance().userPin;
                tbogetproductinfo1.aid = ForegroundAppSetting.getInstance().userAid;
                // The product id travels as its decimal string, which is what findPendingRequest
                // compares against.
                tbogetproductinfo1.pid = String.valueOf(body.id);
                try {
                    tbogetproductinfo1.execute();
                    // The request is added only after execute returns, so a request that throws is
                    // not recorded and the next bind of this row tries again.
                    pendingRequests.add(tbogetproductinfo1);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

    }

    @Override
    public final List<IepRecent.Body> loadItems() {
        return products;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.jd_dongdong_sdk_product_item, parent, false);
        view.setBackgroundResource(R.drawable.jd_dongdong_sdk_list_item_seletor);
        return view;
    }

    /**
     * Linear search by pid: id 12345 matches a request whose pid is "12345". The copy-on-write
     * list iterates over a snapshot, so a removal by the callback during the loop does not throw.
     */
    private TBoGetProductInfo findPendingRequest(long productId) {
        Iterator<TBoGetProductInfo> iterator = pendingRequests.iterator();
        while (iterator.hasNext()) {
            TBoGetProductInfo request = iterator.next();
            String pid = request.pid;
            String wantedPid = String.valueOf(productId);
            if (pid != null && pid.equals(wantedPid)) {
                return request;
            }
        }
        return null;
    }

    public final class RecentProductViewHolder extends ViewHolderAdapter<IepRecent.Body, RecentProductViewHolder>.ViewHolder {

        public ImageView thumbnail;
        public TextView nameView;
        public TextView priceView;
        public ProgressBar progressBar;

        public RecentProductViewHolder() {
            super();
        }

    }

}
