/*
 * Shows a list of choices in a dialog 4/5 of the screen wide, reports the tapped position to an
 * OnItemSelectListener, then dismisses itself. The constructor builds the views and the adapter.
 * setItems loads data and sizes the window to the list, while applyFixedHeight forces the window
 * to fixedHeight and shows the cancel button. The context must be an Activity, because it is cast
 * for the display metrics and for the adapter.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.adapter.ListDialogAdapter;

import java.util.ArrayList;

/**
 * 列表选择窗口类
 */
public final class ListDialog extends Dialog
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * 上下文covnext
	 */
	private Context context;

	/**
	 * 列表view
	 */
	private ListView listView;

	/**
	 * 取消按钮
	 */
	private Button cancelButton;

	/**
	 * 当前选中的item序号
	 */
	private int selectedPosition = -1;

	/**
	 * 标题view
	 */
	private TextView titleView;

	/**
	 * 条目点击事件监听
	 */
	private OnItemSelectListener itemClickListener;

	/**
	 * 选择列表adapter
	 */
	private ListDialogAdapter adapter;

	/**
	 * 如果设置固定高度，就使用这个数值
	 */
	private int fixedHeight = -1;

	/**
	 * 条目点击事件监听
	 */
	public interface OnItemSelectListener {
		public void onItemClick(int position);
	}

	/**
	 * 构造模式 ListDialog 的方法
	 * @param context
	 *            主窗口上下文
	 * @param itemClickListener
	 *            条目点击监听器
	 */
	public ListDialog(Context context, int fixedHeight, OnItemSelectListener itemClickListener) {

		super(context, R.style.CustomProgressDialog);

		this.context = context;
		this.itemClickListener = itemClickListener;

		// requestWindowFeature has to come before setContentView; Android rejects it once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.jd_dongdong_sdk_layout_list_dialog);

		this.selectedPosition = -1;

		this.fixedHeight = fixedHeight;

		// 调整 dialog 的宽度
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		// Integer arithmetic: on a 1080-pixel-wide screen the dialog is 864 pixels wide.
		params.width = dm.widthPixels * 4 / 5;
		getWindow().setAttributes(params);

		titleView = (TextView) findViewById(R.id.layout_identifying_code_dialog_title_text);

		cancelButton = (Button) findViewById(R.id.layout_list_dialog_cancle);
		cancelButton.setOnClickListener(this);

		listView = (ListView) findViewById(R.id.layout_list_dialog_list);
		listView.setOnItemClickListener(this);

		adapter = new ListDialogAdapter((Activity) context);
		listView.setAdapter(adapter);
	}

	/**
	 * 更新大小，列表的高度固定为fixedHeight
	 */
	public final void applyFixedHeight() {

		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		// With fixedHeight left at -1, this sets MATCH_PARENT, so the window fills the screen
		// height.
		params.height = fixedHeight;
		this.getWindow().setAttributes(params);

		cancelButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 更新标题
	 * @param title 标题
	 */
	public final void setTitle(final String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}

	/**
	 * 批量填充 tip
	 * @param itemStrList
	 *            条目列表数据
	 */
	public final void setItems(ArrayList<Object> itemStrList) {

		adapter.setData(itemStrList);

		WindowManager.LayoutParams params = this.getWindow().getAttributes();

		// 检查高度是否要进行调整，列表的高度不得超过屏幕高度的1/3
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Height measured with the new data at the dialog width, so it does not depend on a prior
		// layout.
		listView.measure(
				View.MeasureSpec.makeMeasureSpec(dm.widthPixels * 4 / 5, View.MeasureSpec.AT_MOST),
				View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST));
		int lvHeight = listView.getMeasuredHeight();

		// Example: with no fixed height on a 1920-pixel screen, a list measuring 900 exceeds 640,
		// and the window becomes 548 pixels (1920 / 3.5, truncated), which is below the one-third
		// threshold. If neither branch applies, the window keeps its current height, including one
		// set by an earlier call.
		if (-1 == fixedHeight && lvHeight > dm.heightPixels / 3) {
			params.height = (int) ((double)dm.heightPixels / 3.5);
		} else if (-1 != fixedHeight && lvHeight > fixedHeight) {
			params.height = fixedHeight;
		}

		this.getWindow().setAttributes(params);
	}

	/**
	 * 列表条目点击事件
	 */
	@Override
	public final void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {

		// The listener sees the position before the dialog closes; with a null listener the dialog
		// still closes.
		if(null != itemClickListener){
			itemClickListener.onItemClick(position);
		}
		this.dismiss();
	}

	/**
	 * 点击事件监听分发
	 */
	@Override
	public final void onClick(View view) {

		// Registered only on the cancel button, so it closes the dialog without calling the
		// listener.
		this.dismiss();
	}

}
