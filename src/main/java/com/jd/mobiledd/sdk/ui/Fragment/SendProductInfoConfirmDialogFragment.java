package com.jd.mobiledd.sdk.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.ui.activity.ActivityRecentView;
import com.jd.mobiledd.sdk.utils.ImageLoader;

/**
 * Shows a product confirmation dialog for the recent-views activity, with the thumbnail, name and
 * a price string. OK returns the product to the host activity as a result bundle and finishes it.
 * Either button, or Back through SendProductKeyListener, clears the activity's dialog flag, drops
 * the activity reference and dismisses the dialog. Once the reference is null, later clicks and
 * keys do nothing.
 */
public class SendProductInfoConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * Log tag that SendProductKeyListener also reads.
	 */
	String tag = SendProductInfoConfirmDialogFragment.class.getSimpleName();
    private Dialog dialog;
    /**
     * Host activity. It is set to null after any button or Back handling, which makes further
     * clicks and key events return early.
     */
    ActivityRecentView recentView;
    private IepRecent.Body product;
    /**
     * Price text sent back on OK. It stays null when no price is shown.
     */
    private String productPrice;
    private DialogInterface.OnKeyListener keyListener = new SendProductKeyListener(this);

    /**
     * A no-argument instance leaves product and recentView null, so the dialog is built without
     * product fields and clicks return at once.
     */
    public SendProductInfoConfirmDialogFragment() {}

    @SuppressLint("ValidFragment")
    public SendProductInfoConfirmDialogFragment(IepRecent.Body product, ActivityRecentView recentView) {
        this.recentView = recentView;
        this.product = product;
    }

    @Override
    public  Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        dialog = new Dialog(activity, R.style.CustomProgressDialog);
        // Touches outside do not close it, so only the buttons or Back end the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.jd_dongdong_sdk_product_dialog);

        ImageView thumbnailView = (ImageView) dialog.findViewById(R.id.jd_dongdong_sdk_thumbnail);
        if (product != null) {
            if (!TextUtils.isEmpty(product.imgurl)) {
                // Thumbnail URL is built by splitUrl with 200 by 200 and loaded with a placeholder
                // image; an empty imgurl leaves the view as laid out.
                String url = TBitmapUploader.splitUrl(product.imgurl, 200, 200, null);
                ImageLoader.loadWithPlaceholder(recentView, url, thumbnailView, R.drawable.jd_dongdong_sdk_default_download_icon);
            }
            TextView name = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_name);
            name.setText(product.name);
            TextView priceView = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_price);
            // Price order: a non-empty price3 is used as is. Otherwise a positive price becomes
            // "¥" plus its value, e.g. 12.5 → "¥12.5". Otherwise a no-price string is shown and
            // productPrice is not set.
            if (!TextUtils.isEmpty(product.price3)) {
                productPrice = product.price3;
                priceView.setText(productPrice);
            } else if (product.price > 0) {
                productPrice = "¥" + String.valueOf(product.price);
                priceView.setText(productPrice);
            } else {
                priceView.setText(getString(R.string.jd_browse_product_no_price));
            }
        }

        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).setOnClickListener(this);
        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn).setOnClickListener(this);
        dialog.setOnKeyListener(keyListener);
        return dialog;
    }

    @Override
    public void onClick(View v) {

        if (null == recentView) {
            return;
        }

        if (v.getId() == R.id.jd_dongdong_sdk_dialog_ok_btn) {
            // Result bundle under "mProduct": pid, an item page URL built from pid, name, the
            // shown price and the image URL.
            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("pid", product.pid);
            bundle.putString("url", "http://item.shop.example/" + product.pid + ".html");
            bundle.putString("mProductName", product.name);
            bundle.putString("mProductPrice", productPrice);
            bundle.putString("mProductUrl", product.imgurl);
            resultIntent.putExtra("mProduct", bundle);
            getActivity().setResult(Activity.RESULT_OK, resultIntent);
            getActivity().finish();
        } else if (v.getId() == R.id.jd_dongdong_sdk_dialog_cancel_btn) {
            //取消不做任何操作
        }
        // Runs for both buttons after any result is set: clears the flag, drops the reference,
        // then dismisses.
        recentView.setShowDialog(false);
        recentView = null;
        getDialog().dismiss();
    }
}
