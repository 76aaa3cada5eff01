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

/**
 * Adapter for the order list. Thumbnails come from the shared bitmap cache. A cache miss starts a
 * download, and OrderListHandler redraws the list when it finishes.
 */
public final class OrderListAdapter extends ViewHolderAdapter {

    private Handler handler;

    private List<IepOrderList.Body> orders;

    private BitmapDownloader imageLoader;

    public OrderListAdapter(Context context, List<IepOrderList.Body> list) {
        // The handler must exist before the downloader, which receives it.
        handler = new OrderListHandler(this);
        orders = list;
        imageLoader = new BitmapDownloader(context, handler);
    }

    @Override
    public final ViewHolder createHolder(View view) {
        OrderViewHolder orderviewholder = new OrderViewHolder();
        ImageView imageview = (ImageView) view.findViewById(R.id.jd_dongdong_sdk_order_iv);
        orderviewholder.thumbnail = imageview;
        TextView textview = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_id);
        orderviewholder.idView = textview;
        textview = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_price);
        orderviewholder.priceView = textview;
        textview = (TextView) view.findViewById(R.id.jd_dongdong_sdk_order_time);
        orderviewholder.timeView = textview;
        return orderviewholder;
    }

    @Override
    public final void bindItem(ViewHolder viewholder, Object obj) {
        OrderViewHolder orderviewholder = (OrderViewHolder) viewholder;
        IepOrderList.Body body = (IepOrderList.Body) obj;
        BitmapCache bitmapcache = BitmapCache.getInstance();
        String s = body.imgLocalPath;
        // The cache is looked up by the local path, but the download below uses the remote url.
        Bitmap bitmap = bitmapcache.getBitmap(s);
        if (bitmap != null) {
            // Clears the placeholder background so that only the bitmap shows.
            orderviewholder.thumbnail.setBackgroundDrawable(null);
            orderviewholder.thumbnail.setImageBitmap(bitmap);
        } else {
            // The placeholder stays until a later redraw finds the bitmap in the cache.
            orderviewholder.thumbnail.setBackgroundResource(R.drawable.jd_dongdong_sdk_default_download_icon);
            BitmapDownloader bitmapdownloader = imageLoader;
            s = body.img;
            bitmapdownloader.loadBitmap(s);
        }
        TextView textview = orderviewholder.priceView;
        StringBuilder stringbuilder = new StringBuilder();
        // The price is shown after a fixed prefix character.
        stringbuilder = stringbuilder.append("\u00a5").append(body.orderprice);
        s = stringbuilder.toString();
        textview.setText(s);
        textview = orderviewholder.idView;
        s = body.orderid;
        textview.setText(s);
        textview = orderviewholder.timeView;
        s = body.time;
        textview.setText(s);
    }

    @Override
    public final List<IepOrderList.Body> loadItems() {
        return orders;
    }

    @Override
    public final View createView(LayoutInflater layoutinflater, ViewGroup viewgroup) {
        int i = R.layout.jd_dongdong_sdk_my_order_item;
        View view = layoutinflater.inflate(i, viewgroup, false);
        i = R.drawable.jd_dongdong_sdk_list_item_seletor;
        view.setBackgroundResource(i);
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
