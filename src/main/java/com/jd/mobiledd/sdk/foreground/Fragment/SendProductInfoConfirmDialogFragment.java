/*
 * Shows a confirmation dialog for a recently viewed product, with its image, name and price, and
 * returns that product to the host activity. The two-argument constructor supplies the product and
 * the RecentViewActivity; the empty constructor leaves product null, so onCreateDialog dismisses
 * at once. OK puts an item page URI built from product.id into the activity result and finishes
 * the activity. Either button then clears the host's isShowDia flag and dismisses the dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.activity.RecentViewActivity;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.message.iep.receive.IepRecent;
import com.jd.mobiledd.sdk.utils.StorageUtils;

/**
 * 从相关商品页发消息时显示此弹窗
 *
 */
public class SendProductInfoConfirmDialogFragment extends DialogFragment implements OnClickListener {

	private IepRecent.Body product;
	/**
	 * Kept so that onCreateDialog can build the views in it and dismiss it.
	 */
	private Dialog dialog;
	/**
	 * Held only so that onClick can reset its isShowDia flag, whichever button was pressed.
	 */
	private RecentViewActivity activity;

	public SendProductInfoConfirmDialogFragment() {
	}

	@SuppressLint("ValidFragment")
	public SendProductInfoConfirmDialogFragment(IepRecent.Body product, RecentViewActivity activity) {
		this.activity = activity;
		this.product = product;
	}

	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity acitvity = getActivity();
		dialog = new Dialog(acitvity, R.style.dialog);
		// Touches outside the dialog don't close it, so the buttons are the way to answer.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.sendProductInfoDialog);
		ImageView imgview = (ImageView) dialog.findViewById(R.id.productImage);
		// The memory cache is checked first, keyed by the URL's cache key. Only on a miss does a
		// BitmapDownloader fetch the image, with the view handed to SendProductAvatarHandler. With no URL the
		// image view is left as it is.
		if (product != null && !TextUtils.isEmpty(product.imgurl)) {
			Bitmap localimage = BitmapCache.getInstance().getBitmap(StorageUtils.getImageCachePath(product.imgurl));
			if (localimage != null) {
				imgview.setImageBitmap(localimage);
			} else {
				BitmapDownloader bitmapLoader = new BitmapDownloader(acitvity, new SendProductAvatarHandler(this, imgview));
				bitmapLoader.loadBitmap(product.imgurl);
			}
		}
		if (product != null) {
			TextView tv = (TextView) dialog.findViewById(R.id.productName);
			tv.setText(product.name);
			TextView tv1 = (TextView) dialog.findViewById(R.id.productPrice);
			// The price is shown as given, with a yuan sign in front and no formatting.
			tv1.setText("¥" + product.price);
		} else {
			// Re-created by the system through the empty constructor: there is nothing to send.
			dismiss();
		}
		// The tip view in this layout is hidden, so only the product details and the two buttons
		// show.
		dialog.findViewById(R.id.dialogTip).setVisibility(View.GONE);
		Button btnOk = (Button) dialog.findViewById(R.id.dialogOkButton);
		Button btnCancel = (Button) dialog.findViewById(R.id.dialogCancelButton);
		btnOk.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		return dialog;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.dialogOkButton) {
			Intent intent = new Intent();
			// The URI is the item page for product.id, which the result caller reads through
			// getData.
			intent.setData(Uri.parse("http://item.jd.com/" + product.id + ".html"));
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		// The flag is reset for cancel as well as OK, since both paths reach this line.
		activity.isShowDia = false;
		getDialog().dismiss();
	}

}
