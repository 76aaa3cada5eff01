/*
 * Asks the user to confirm sending one order from MyOrderActivity. The two-argument constructor
 * supplies the order and the activity, and onCreateDialog fills a custom dialog with the order's
 * image, id, price and time. Confirming formats the id, price and time with
 * R.string.order_info_format, returns the text to the host as the "order" extra with RESULT_OK and
 * finishes the host. Either button then clears the activity's isShowDia and dismisses the dialog.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.activity.MyOrderActivity;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;

/**
 * 发送订单信息确认对话框
 */
@SuppressLint("ValidFragment")
public class SendOrderInfoConfirmDialogFragment extends DialogFragment implements
		View.OnClickListener {

	private IepOrderList.Body orderInfo;
	private MyOrderActivity orderActivity;

	/**
	 * Needed so the system can re-create the fragment; orderInfo and orderActivity stay null in
	 * that case.
	 */
	public SendOrderInfoConfirmDialogFragment() {

	}

	public SendOrderInfoConfirmDialogFragment(IepOrderList.Body orderInfo, MyOrderActivity orderActivity) {
		this.orderActivity = orderActivity;
		this.orderInfo = orderInfo;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();

		Dialog dialog = new Dialog(activity, R.style.order_dialog);
		// Taps outside do not close the dialog; the buttons do.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.send_order_info_dialog);

		View alert = dialog.findViewById(R.id.order_dialog_root);
		// Clears the root view's padding.
		alert.setPadding(0, 0, 0, 0);

		String avatarUrl = null;
		ImageView avatar = (ImageView) dialog.findViewById(R.id.order_image);
		// The cache is looked up by the local image path. On a miss, the remote img URL is loaded
		// into the avatar through SendOrderAvatarHandler. If img is empty, nothing is loaded.
		if (orderInfo != null && !TextUtils.isEmpty(orderInfo.imgLocalPath)) {
			avatarUrl = orderInfo.imgLocalPath;
			Bitmap bitmap = BitmapCache.getInstance().getBitmap(avatarUrl);
			if (bitmap != null) {
				avatar.setImageBitmap(bitmap);
			} else {
				BitmapDownloader loader = new BitmapDownloader(activity,
						new SendOrderAvatarHandler(this, avatar));
				if (!TextUtils.isEmpty(orderInfo.img)) {
					avatarUrl = orderInfo.img;
					loader.loadBitmap(avatarUrl);
				}
			}
		}

		if (orderInfo != null) {
			TextView id = (TextView) dialog.findViewById(R.id.order_id);
			id.setText(orderInfo.orderid);
			TextView price = (TextView) dialog.findViewById(R.id.order_price);
			// Prefixes the yuan sign: an orderprice of "99.00" shows as "¥99.00".
			price.setText("¥" + orderInfo.orderprice);

			TextView time = (TextView) dialog.findViewById(R.id.order_time);
			// time is parsed as HTML, so any markup in it is rendered rather than shown as text.
			time.setText(Html.fromHtml(orderInfo.time));
		} else {
			// Re-created by the system through the empty constructor: there is nothing to send.
			dismiss();
		}

		View isSelect = dialog.findViewById(R.id.order_select_mark);
		isSelect.setVisibility(View.GONE);

		Button confirmButton = (Button) dialog
				.findViewById(R.id.confirm_button);
		Button cancelButton = (Button) dialog
				.findViewById(R.id.cancel_button);

		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		return dialog;
	}

	@Override
	public void onClick(View v) {
		// Only the confirm button sets a result. Cancel goes straight to the lines below, which
		// leaves the host's result untouched and the host open.
		if (v.getId() == R.id.confirm_button) {
			Intent intent = new Intent();
			String str = getString(
					R.string.order_info_format, orderInfo.orderid,
					orderInfo.orderprice, orderInfo.time);
			intent.putExtra("order", str);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().finish();
		}
		orderActivity.isShowDia = false;
		getDialog().dismiss();

	}

}
