/*
 * Hosts the customer-service pages as fragments in one portrait, title-less activity and switches
 * between them. onCreate and onNewIntent both pass the launching intent to readIntent. readIntent
 * copies its extras into public fields and into the shared ForegroundAppSetting, then picks a page
 * from the "which" extra through switchToFragment. switchToFragment detaches the current page and
 * then attaches or adds the page for a tag, reusing fragments the FragmentManager already holds.
 * The static currentDialog records the page name, and loadingDialog is created once here for the
 * page fragments to show.
 */
package com.jd.mobiledd.sdk.foreground.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetSkillGroup;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.DateUtils;

/**
 * 主页面
 */

public class MainFragment extends FragmentActivity {

	/**
	 * Opened in onCreate before readIntent, which reads "photo" from it; onBackPressed removes
	 * that key.
	 */
	private SharedPreferences preferences;

	private FragmentManager fragmentManager;
	/**
	 * Fragment now attached in R.id.fragment_container; switchToFragment compares against it to
	 * skip a switch to the page already shown and to know what to detach.
	 */
	private Fragment currentFragment;

	/**
	 * Static, so it is shared by every instance of this activity. readIntent and switchToFragment
	 * set it, and onDestroy clears it. It holds "frgOrderList", "frgChat", "frgEditChat",
	 * "frgRecent", or any other raw "which" extra.
	 */
	public static String currentDialog;// 当前页面标签
	public Dialog loadingDialog;// 加载对象

	public String content;// 消息内容
	public String action;
	public String venderId; // 商家id
	public String shopId; // 店铺id
	public String productId;// 产品id
	public String repairId;// 服务单
	public String popWaiterVenderName; // 弹出等待客服商家名称
	public String popWaiterBrandName; // 弹出等待客服品牌名称
	public String entry;
	public int waiterState;
	public boolean waiterIsPop; // 是否是弹出等待客服窗口
	public boolean transfer = false; // 是否是转接队列进入对话框
	public TcpDownAnswer transferMsg; // 转接信息

	public int customerType = 0;// 客服类型
	public int fromJimi = 0;

	IepGetSkillGroup.Body skillGroup; // 选择技能组

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The class loader has to be set before readIntent reads the Serializable product, order,
		// transferMsg and skill-group extras, so that those SDK classes resolve.
		if (getIntent() != null)
			getIntent().setExtrasClassLoader(getClassLoader());
		Logger.i("MainFragment", "MainFragment->onCreate() ------>");
		Logger.i("MainFragment", "MainFragment->onCreate() ----时间 ："
				+ DateUtils.currentServerTime());

		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		BaseApplication.getInstance().addActivity(this);
		// requestWindowFeature has to run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		preferences = this.getSharedPreferences(
				"jd_im_sdk_client_preferences", MODE_PRIVATE);

		this.setContentView(R.layout.main_fragment);

		// Built before readIntent, so the dialog already exists when the page fragments reach it.
		loadingDialog = DialogUtils.createDialog(this,
				R.layout.loading_dialog);

		readIntent();
	}

	@Override
	protected void onResume() {
		Logger.i("MainFragment", "MainFragment->onResume() ----时间 ："
				+ DateUtils.currentServerTime());
		if (loadingDialog != null) {
			TextView content = ((TextView) loadingDialog
					.findViewById(R.id.loading_text));
			int state = ForegroundAppSetting.getInstance().state;

			// For any state other than 113 the loading text becomes the agent-assignment message;
			// at 113 the text is left as it was.
			if (state != 113) {
				content.setText("正在分配客服");
			}
		}

		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onStart() {
		Logger.i("MainFragment", "MainFragment->onStart() ----时间 ："
				+ DateUtils.currentServerTime());
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Logger.i("MainFragment", "MainFragment->onNewIntent() ------>");
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, so readIntent sees its extras; without
		// it the first launch's extras would be read again. A page already shown is not re-added,
		// because switchToFragment ignores a tag that resolves to currentFragment.
		setIntent(intent);
		if (getIntent() != null)
			getIntent().setExtrasClassLoader(getClassLoader());
		readIntent();
	}

	@Override
	public void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// Cleared because the field is static, so a later instance does not see this instance's
		// page name.
		currentDialog = null;

		try {
			BaseApplication.getInstance().removeActivity(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 读取intent
	 */
	private void readIntent() {
		Intent iin = this.getIntent();

		// Every field below is overwritten on each call. A missing extra becomes null, 0 or false,
		// and that includes product and order on the shared ForegroundAppSetting.
		fromJimi = iin.getIntExtra("fromjimi", 0);

		ForegroundAppSetting.getInstance().productBody = (IepGetProduct.Body) iin
				.getSerializableExtra("product");
		ForegroundAppSetting.getInstance().orderBody = (IepOrderList.Body) iin
				.getSerializableExtra("order");
		action = iin.getStringExtra("action");
		customerType = iin.getIntExtra("customer_type", 0);
		content = iin.getStringExtra("content");
		productId = iin.getStringExtra("pid");
		entry = iin.getStringExtra("entry");
		repairId = iin.getStringExtra("repairId");
		shopId = iin.getStringExtra("shopId");
		venderId = iin.getStringExtra("venderId");
		waiterIsPop = iin.getBooleanExtra("waiterIsPop", false);
		// The two pop-waiter names are read only when waiterIsPop is true; otherwise they keep
		// their earlier values.
		if (waiterIsPop) {
			popWaiterVenderName = iin.getStringExtra("mPopWaiterVerderName");
			popWaiterBrandName = iin.getStringExtra("mPopWaiterBrandName");
		}
		transfer = iin.getBooleanExtra("transfer", false);
		waiterState = iin.getIntExtra("waiterState", 0);
		transferMsg = (TcpDownAnswer) iin.getSerializableExtra("transferMsg");

		// 技能组参数
		skillGroup = (IepGetSkillGroup.Body) iin
				.getSerializableExtra("JD_SKILL_KEY");

		// 初始化FragmentManager
		fragmentManager = getSupportFragmentManager();

		String which = iin.getStringExtra("which");
		currentDialog = which;

		Logger.i("MainFragment",
				"MainFragment->init() ------>currentDialog->" + currentDialog);

		String strPhoto = preferences.getString("photo", null);
		Logger.i("MainFragment", "MainFragment->init() ------>strPhoto->"
				+ strPhoto);
		TextUtils.isEmpty(strPhoto);

		// An empty or null which opens the order list. A value outside the four known names makes
		// no switch and leaves that raw value in currentDialog.
		if (TextUtils.isEmpty(which)
				|| which.equals("frgOrderList")) {
			switchToFragment("OrderList");
		} else if (which.equals("frgChat")) {
			switchToFragment("ChatDialog");
		} else if (which.equals("frgEditChat")) {
			switchToFragment("frgEditChat");
		} else if (which.equals("frgRecent")) {
			switchToFragment("frgRecent");
		}
	}

	/**
	 * 切换到指定页面
	 */
	public final void switchToFragment(String strTag) {
		// strTag must not be null. Each tag maps to a fragment class name, which serves both as
		// the FragmentManager tag and as the class for Fragment.instantiate; an unknown tag falls
		// back to the order list.
		String tag = null;
		if (strTag.equals("OrderList")) {
			tag = OrderListFragment.class.getName();
			currentDialog = "frgOrderList";
		} else if (strTag.equals("ChatDialog")) {
			tag = ChatFragment.class.getName();
			currentDialog = "frgChat";
		} else if (strTag.equals("frgEditChat")) {
			tag = ChatEditFragment.class.getName();
			currentDialog = "frgEditChat";
		} else if (strTag.equals("frgRecent")) {
			tag = RecentBuyFragment.class.getName();
			currentDialog = "frgRecent";
		} else {
			tag = OrderListFragment.class.getName();
			currentDialog = "frgOrderList";
		}

		try {
			Fragment newContent = fragmentManager.findFragmentByTag(tag);

			// Example: with the order list shown, the first switch to "ChatDialog" finds no
			// fragment under the ChatFragment tag, so the order list is detached and a new
			// ChatFragment is added. Switching back finds the detached OrderListFragment by its
			// tag and re-attaches it instead of creating a new one.
			if (currentFragment == null || currentFragment != newContent) {
				FragmentTransaction transaction = fragmentManager
						.beginTransaction();

				if (currentFragment != null) {
					transaction.detach(currentFragment);
				}

				if (newContent == null) {
					newContent = Fragment.instantiate(this, tag);
					transaction.add(R.id.fragment_container, newContent,
							tag);
				} else {
					transaction.attach(newContent);
				}

				// commitAllowingStateLoss does not throw if the activity's state was already
				// saved. The transaction runs asynchronously, so the new page's views appear after
				// this method returns.
				transaction.commitAllowingStateLoss();
				currentFragment = newContent;
			}
		} catch (Exception e) {
			Logger.eWithThrowable("MainFragment", "switchToFragment(), ex:", e);
		}
	}

	// 不保存实例状态
	@Override
	protected void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onBackPressed() {
		// Leaving with back clears the stored "photo" preference. onStateNotSaved marks the
		// fragment manager's state as not saved, so the back handling that follows can pop
		// fragments without a state-loss exception.
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove("photo");
		editor.commit();
		super.onStateNotSaved();
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result, whatever its request or result code, leads to the chat page.
		switchToFragment("ChatDialog");
	}
}
