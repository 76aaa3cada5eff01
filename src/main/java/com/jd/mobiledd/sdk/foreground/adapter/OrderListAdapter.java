/*
 * Lists orders with a thumbnail, id, price and time per row. Binding shows a cached bitmap when
 * one exists; otherwise it shows a placeholder and asks BitmapDownloader for the image. The
 * downloader was given an OrderListHandler, which refreshes the list when it receives a message
 * carrying both url and path, so the next bind can pick the bitmap from the cache.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;

import java.util.List;

public final class OrderListAdapter extends ViewHolderAdapter {

    private Handler handler;

    private List<IepOrderList.Body> orders;

    private BitmapDownloader imageLoader;

    public OrderListAdapter(Context context, List<IepOrderList.Body> list) {
        // Created before the downloader, which takes it. The no-argument Handler binds to the
        // constructing thread's Looper, so the adapter must be built on a thread that has one.
        handler = new OrderListHandler(this);
        orders = list;
        imageLoader = new BitmapDownloader(context, handler);
    }

    @Override
    public final ViewHolder createHolder(View view) {
        OrderViewHolder holder = new OrderViewHolder();
        holder.thumbnail = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_order_iv);
        holder.idView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_id);
        holder.priceView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_price);
        holder.timeView = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_time);
        return holder;
    }

    @Override
    public final void bindItem(ViewHolder viewholder, Object obj) {
        OrderViewHolder holder = (OrderViewHolder) viewholder;
        IepOrderList.Body body = (IepOrderList.Body) obj;
        Bitmap bitmap = BitmapCache.getInstance().getBitmap(body.imgLocalPath);
        if (bitmap != null) {
            // Clearing the placeholder background matters when this row view showed one earlier.
            holder.thumbnail.setBackgroundDrawable(null);
            holder.thumbnail.setImageBitmap(bitmap);
        } else {
            holder.thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
            imageLoader.loadBitmap(body.img);
        }
        TextView priceView = holder.priceView;
        StringBuilder stringbuilder = new StringBuilder();
        // The price is prefixed with a currency sign, so orderprice 59 shows as that sign followed
        // by 59.
        stringbuilder = stringbuilder.append("\u00a5").append(body.orderprice);
        priceView.setText(stringbuilder.toString());
        holder.idView.setText(body.orderid);
        holder.timeView.setText(body.time);
    }

    @Override
    public final List<IepOrderList.Body> loadItems() {
        // Returns the list given to the constructor, not a copy.
        return orders;
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.jd_dongdong_sdk_my_order_item, parent, false);
        view.setBackgroundResource(R.drawable.jd_dongdong_sdk_list_item_seletor);
        return view;
    }

    public final class OrderViewHolder extends ViewHolderAdapter<IepOrderList.Body, OrderViewHolder>.ViewHolder {

        public ImageView thumbnail;
        public TextView idView;
        public TextView priceView;
        public TextView timeView;

        public OrderViewHolder() {
            super();
        }

    }

}
