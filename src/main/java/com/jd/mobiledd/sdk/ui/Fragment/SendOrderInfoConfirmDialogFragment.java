/*
 * Shows a confirmation dialog for one order, with the first product image, order id, yen-prefixed
 * price and formatted order time, and on confirmation returns that order to the activity's caller.
 * The order body and the order activity come only from the two-argument constructor and are not
 * saved in arguments. After the framework re-creates the fragment through the no-argument
 * constructor, the dialog therefore shows no order data and its buttons do nothing. Both buttons
 * reset the activity's dialog flag, drop the activity reference and dismiss.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.ui.activity.ActivityMyOrder;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;

import java.util.Date;

@SuppressLint("ValidFragment")
public class SendOrderInfoConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
    String tag = SendProductInfoConfirmDialogFragment.class.getSimpleName();
    private IepOrderList.Body orderBody;
    ActivityMyOrder orderActivity;
    private DialogInterface.OnKeyListener keyListener = new SendOrderKeyListener(this);

    public SendOrderInfoConfirmDialogFragment() {
    }

    /**
     * Keeps direct references to the order and the activity; neither survives re-creation of the
     * fragment.
     */
    public SendOrderInfoConfirmDialogFragment(IepOrderList.Body body, ActivityMyOrder myOrderActivity) {
        this.orderActivity = myOrderActivity;
        this.orderBody = body;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        FragmentActivity activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.CustomProgressDialog);
        // Outside touches do not dismiss the dialog, so it closes through its buttons or the key
        // listener.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.jd_dongdong_sdk_order_dialog);
        dialog.findViewById(R.id.jd_dongdong_sdk_order_item).setPadding(0, 0, 0, 0);
        ImageView jd_dongdong_sdk_order_iv = (ImageView) dialog.findViewById(R.id.jd_dongdong_sdk_order_iv);

        if (null != orderBody) {
            String image = null;
            // Uses the first non-null product with a non-empty image URL and stops there; if none
            // has one, the image view keeps whatever the layout gives it.
            for (IepOrderList.Products product : orderBody.products) {
                if (null == product) continue;
                image = product.imageUrl;
                if (!TextUtils.isEmpty(image)) {
                    image = TBitmapUploader.splitUrl(image, 200, 200, null);
                    ImageLoader.loadWithPlaceholder(orderActivity, image, jd_dongdong_sdk_order_iv, R.drawable.jd_dongdong_sdk_default_download_icon);
                    break;
                }
            }
            TextView textView = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_order_id);
            textView.setText(orderBody.orderId);
            TextView textView2 = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_order_price);
            textView2.setText("\u00A5" + orderBody.orderPrice);
            TextView textView3 = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_order_time);
            // The order time is taken as epoch milliseconds, as new Date(long) expects.
            textView3.setText(Html.fromHtml(DateUtils.formatHtmlDate(new Date(orderBody.time))));
        }
        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn).setOnClickListener(this);
        dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn).setOnClickListener(this);
        dialog.setOnKeyListener(keyListener);

        return dialog;
    }

    @Override
    public void onClick(View v) {
        // Returns early once the activity reference is gone, which includes any click after the
        // first, since the reference is cleared below.
        if (null == this.orderActivity) return;
        if (v.getId() == R.id.jd_dongdong_sdk_dialog_ok_btn) {

            // Passes back the order id plus a message formatted from id, yen price and time, then
            // sets RESULT_OK and finishes the hosting activity.
            Intent intent = new Intent();
            intent.putExtra("orderId", orderBody.orderId);
            intent.putExtra("order", getString(R.string.jd_my_order_send_order_message,
                    orderBody.orderId,
                    "\u00A5" + orderBody.orderPrice,
                    DateUtils.formatTime(orderBody.time)));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
        v.getId();
        // Reached by both buttons: the activity's dialog flag is reset and the reference dropped
        // before the dialog is dismissed.
        this.orderActivity.setIsShowDialog(false);
        this.orderActivity = null;
        getDialog().dismiss();
    }
}
