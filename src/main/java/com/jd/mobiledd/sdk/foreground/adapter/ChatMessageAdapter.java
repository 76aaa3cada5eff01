/*
 * Binds a list of chat messages to ListView rows, using a left-hand layout for received
 * TcpDownAnswer entries and a right-hand layout for sent TcpUpAsk entries. getView first
 * classifies any message whose chatMsgType is still 0 from its text and kind, and saves that
 * result through the user store. It then resets the recycled row, fills the content area that
 * matches the type (text or smiley, product card, image, link, voice, order or product, rating
 * invitation, go-to-jimi) and sets the avatar and the time separator. For sent rows it also sets
 * the send-state widgets. Image, GIF, smiley and audio work runs through loader and listener
 * objects that are handed this adapter, while per-message progress is kept on each message's
 * VerForDBorUi record. The caller owns the messages list, and the add, clear and replace methods
 * each end with notifyDataSetChanged.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.foreground.Fragment.ChatFragment;
import com.jd.mobiledd.sdk.foreground.Fragment.MainFragment;
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.foreground.audio.AudioClipPlayer;
import com.jd.mobiledd.sdk.foreground.audio.AudioDownloader;
import com.jd.mobiledd.sdk.foreground.view.CircleImageView;
import com.jd.mobiledd.sdk.gif.GifAnimationDrawable;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoEvaluate;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.BitmapFileUtils;
import com.jd.mobiledd.sdk.utils.ChatTextUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.DigestUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MemoryCache;
import com.jd.mobiledd.sdk.utils.SmileyParser;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatMessageAdapter extends BaseAdapter {

	static final String TAG = ChatMessageAdapter.class.getSimpleName();
	Activity activity;

	public ChatFragment chatFragment;
	private BitmapDownloader avatarLoader;
	private BitmapDownloader imageLoader;

	/**
	 * Items are cast to BaseMessage in getView. A TcpUpAsk is treated as a sent message and a
	 * TcpDownAnswer as a received one.
	 */
	List<Object> messages;
	ListView listView;

	private LayoutInflater inflater;
	private Drawable avatarDrawable;

	private ArrayList<Map<String, Object>> functionItems = new ArrayList<Map<String, Object>>();
	ForegroundAppSetting session;
	/**
	 * Both waiter values are passed on to openChatEditor. waiterPopped also decides whether
	 * submitEvaluation puts the session name in the waiter field.
	 */
	public int waiterState;
	String title;
	boolean waiterPopped;
	private TextView titleView;
	private LinearLayout headerLayout;
	private BaseMessage lastMessage;
	private Handler handler = new Handler();

	/**
	 * Pixel sizes converted from 100, 40 and 150 dp in the constructor. Image rows use
	 * imageMaxWidth as a fixed width, and voice rows pick a width between audioMinWidth and
	 * audioMaxWidth.
	 */
	private int imageMaxWidth;
	private int audioMinWidth;
	private int audioMaxWidth;
	/**
	 * Foreground drawn over a sent image while it is uploading, meaning send state 5 or state 4
	 * turning into 5. It is replaced with null in the other sent-image states.
	 */
	private Drawable overlayDrawable;

	ForegroundPacketListenerBroadcast broadcastListener;

	int pendingCount = 0;

	/**
	 * Does nothing unless the view currently shows a frame animation. Otherwise it stops the
	 * animation and puts back the resting resource for that side, so a finished or failed clip
	 * stops animating in the row.
	 */
	static void stopAudioAnimation(ImageView view, boolean incoming) {
		if (view.getDrawable() instanceof AnimationDrawable) {
			int resId = incoming ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
			((AnimationDrawable) view.getDrawable()).stop();
			view.clearAnimation();
			view.setImageResource(resId);
		}
	}

	/**
	 * Builds the re-send confirmation dialog. Touching outside cancels it. The OK listener gets
	 * the message, its position and the image-row widgets so that it can update that row, and
	 * Cancel only gets the dialog.
	 */
	static void showResendDialog(ChatMessageAdapter adapter, int position, TcpUpAsk ask, TextView textView, ImageView imageView, FrameLayout overlay) {
		final Dialog dialog = DialogUtils.createDialog(adapter.activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);
		dialog.setCanceledOnTouchOutside(true);
		((TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title)).setText("重新发送?");
		Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
		((Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn)).setOnClickListener(new CancelDialogClickListener(adapter, dialog));
		okButton.setOnClickListener(new ResendMessageClickListener(adapter, dialog, ask, position, textView, imageView, overlay));
		dialog.show();
	}

	/**
	 * Received clips are handled by AudioDownloader, which is given the remote url and the row's
	 * ImageView. Sent clips are played straight from verForDBorUi.localFilePath by
	 * AudioClipPlayer. Both players receive a callback holding the adapter and the same
	 * VerForDBorUi, and view must be an ImageView because both branches cast it.
	 */
	static void playAudio(ChatMessageAdapter adapter, View view, String url, boolean incoming, int resId, VerForDBorUi verForDBorUi) {
		Logger.i("hh", "....语音哦。。。");
		if (incoming) {
			AudioDownloader player = new AudioDownloader();
			player.setListener(new AudioDownloadCallback(adapter, resId, incoming, verForDBorUi));
			player.download(url, (ImageView) view);
		} else {
			AudioClipPlayer player = new AudioClipPlayer(adapter.activity, incoming, verForDBorUi.localFilePath, (ImageView) view);
			player.listener = new AudioViewCallback(adapter, incoming, verForDBorUi);
			player.play();
		}
	}

	/**
	 * Static entry points that take the adapter as an explicit argument and forward to its private
	 * helpers. animateLoading starts the spinner, bindImagePreviewClick binds with no target or
	 * big-image path, and showProductCard fills a product card.
	 */
	static void animateLoading(ChatMessageAdapter adapter, ImageView view) {
		adapter.startLoadingAnimation(view);
	}

	static void bindImagePreviewClick(ChatMessageAdapter adapter, ImageView view, BaseMessage msg, String srcUrl, boolean downloadOriginal, int download) {
		adapter.bindImageClick(view, msg, srcUrl, null, downloadOriginal, download, null);
	}

	static void showProductCard(ChatMessageAdapter adapter, ViewHolder holder, IepGetProduct product) {
		adapter.bindProductCard(holder, product);
	}

	/**
	 * Sends a rating with the session's user pin and aid, the evaluation text and the score. The
	 * waiter name is set only when waiterPopped is true. An exception while setting fields or
	 * starting the request is only logged, so the caller gets no failure signal; the result
	 * reaches EvaluateCallback along with resultView and msgId.
	 */
	static void submitEvaluation(ChatMessageAdapter adapter, String evaluation, int score, TextView resultView, String msgId) {
		TBoEvaluate evaluate = new TBoEvaluate();
		evaluate.setOnEventListener(new EvaluateCallback(adapter, evaluate, resultView, msgId));
		try {
			evaluate.uid = adapter.session.userPin;
			evaluate.aid = adapter.session.userAid;
			if (adapter.waiterPopped) {
				evaluate.waiter = adapter.session.name;
			}
			evaluate.evaluation = evaluation;
			evaluate.score = score;
			evaluate.execute();
		} catch (Exception e) {
			Logger.e(TAG, "Exception: " + e);
		}
	}

	/**
	 * Hands the view to postLoadingAnimation, which runs HideImageRunnable on the UI thread.
	 */
	static void hideLoadingImage(ChatMessageAdapter adapter, ImageView view) {
		adapter.postLoadingAnimation(view);
	}

	public ChatMessageAdapter(Activity activity, ChatFragment chatFragment, ListView listView, List<Object> messages, ForegroundPacketListenerBroadcast broadcastListener, LinearLayout headerLayout,
                              TextView titleView, boolean waiterPopped, int waiterState) {
		// Each downloader is handed its own MessageRefreshHandler bound to this adapter.
		// lastMessage is read from the user store for the current session user pin.
		super();
		// Both downloaders are built before the activity field is assigned, so they receive the
		// activity parameter directly.
		this.avatarLoader = new BitmapDownloader(activity, new MessageRefreshHandler(this));
		this.imageLoader = new BitmapDownloader(activity, new MessageRefreshHandler(this));
		this.overlayDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_overlay);

		this.messages = messages;
		this.listView = listView;
		this.inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.chatFragment = chatFragment;
		this.headerLayout = headerLayout;
		this.titleView = titleView;
		this.waiterPopped = waiterPopped;
		this.waiterState = waiterState;
		this.broadcastListener = broadcastListener;
		this.session = ForegroundAppSetting.getInstance();
		this.lastMessage = (BaseMessage) session.getUserStore().getLastChatMsg(session.userPin);

		// applyDimension scales by display density. At density 2.0, for example, 100, 40 and 150
		// dp become 200, 80 and 300 pixels.
		this.imageMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100F, activity.getResources().getDisplayMetrics());
		this.audioMinWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40F, activity.getResources().getDisplayMetrics());
		this.audioMaxWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150F, activity.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		// A null list counts as empty. getItem and getItemViewType still index the list directly.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 is a sent row and type 1 a received row, matching the two layouts that
		// createMessageView inflates. getViewTypeCount must stay 2 to match these two values.
		return messages.get(position) instanceof TcpUpAsk ? 0 : 1;
	}

	@Override
	public int getViewTypeCount() {
		Logger.e("hh--", "Count........");
		return 2;
	}

	/**
	 * Does nothing for an empty pid. Otherwise it starts a product-info request with the session
	 * aid and user pin. ProductInfoCallback receives the pid, the request, the message, its
	 * VerForDBorUi and the holder to fill. Exceptions from execute are only printed.
	 */
	public final void fetchProduct(String pid, ViewHolder holder, VerForDBorUi vh, BaseMessage msg) {
		if (!TextUtils.isEmpty(pid)) {//-----图文信息-----
			TBoGetProductInfo product = new TBoGetProductInfo();

			product.setOnEventListener(new ProductInfoCallback(this, pid, product, vh, msg, holder));
			try {
				product.pid = pid;
				product.aid = ForegroundAppSetting.getInstance().userAid;
				product.uid = ForegroundAppSetting.getInstance().userPin;
				product.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Fills the card only when product and its body are present. The "&yen;" entity in the price
	 * becomes the currency sign. The image comes from BitmapCache keyed by imgLocalPath; on a
	 * miss, only imgurl is queued on imageLoader and the card's image is not set here.
	 */
	private void bindProductCard(ViewHolder h, IepGetProduct product) {
		if (product != null && product.body != null) {
			h.productName.setText(product.body.name);

			if (product.body.price != null) {
				h.productPrice.setText(product.body.price.replace("&yen;", "¥"));
			}
			h.productServerTip.setText(product.body.serviceInfo);

			Bitmap bm = BitmapCache.getInstance().getBitmap(product.body.imgLocalPath);
			if (bm == null) {
				imageLoader.loadBitmap(product.body.imgurl);
			} else {
				h.productImage.setImageBitmap(bm);
			}
		}
	}

	/**
	 * The animation resource is loaded, then given a linear interpolator and a 1000 ms duration.
	 * This makes the spinner turn at an even speed, once per second.
	 */
	private void startLoadingAnimation(ImageView loadingView) {
		final Animation rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.jd_dongdong_sdk_infinite_anim);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(1000);
		loadingView.startAnimation(rotateAnimation);
	}

	/**
	 * Posting through runOnUiThread lets callers that are not on the main thread hide a spinner.
	 */
	private void postLoadingAnimation(final ImageView loadingView) {
		activity.runOnUiThread(new HideImageRunnable(this, loadingView));
	}

	/**
	 * Inflates the left or right row layout and caches its child views in a new ViewHolder. Fields
	 * that only one layout has, such as the system, order and rating views on the left or the
	 * send-state and go-to-jimi views on the right, stay null in the other. That is why getView
	 * null-checks them before use.
	 */
	private View createMessageView(boolean incoming) {
		View v;
		if (incoming) {
			v = inflater.inflate(R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_left, null);
		} else {
			v = inflater.inflate(R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_right, null);
		}
		ViewHolder holder = new ViewHolder((byte) 0);
		if (incoming) {
			holder.systemMsgLayout = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_system_msg_ll);
			holder.systemMsgTime = (TextView) v.findViewById(R.id.jd_dongdong_sdk_system_msg_time);
			holder.chatLeftLayout = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_chat_left_msg_ll);
			holder.systemMsgText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_system_msg_tv);
			holder.orderLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_ll_order_item);
			// The order block starts hidden, and only the order branch of getView shows it.
			holder.orderLayout.setVisibility(View.GONE);
			holder.orderImage = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_order_iv);
			holder.orderIdText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_order_id);
			holder.orderPriceText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_order_price);
			holder.orderTimeText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_order_time);
			holder.contentTextLayout = (LinearLayout) v.findViewById(R.id.jd_dongdongd_sdk_content_text);
			holder.productLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_product_rl);
			holder.sendProductTimeText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tv_sendproducttime);
			holder.sendOrderTimeText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tv_sendordertime);
			holder.noticeText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_notice);
			holder.evaluateLayout = (RelativeLayout) v.findViewById(R.id.evaluate_lin);
			holder.evaluateNameText = (TextView) v.findViewById(R.id.eva_name);
			holder.evaluateCheckLayout = (LinearLayout) v.findViewById(R.id.eva_check_lin);
			holder.evaluateCheckboxOne = (ImageView) v.findViewById(R.id.eva_checkbox_one);
			holder.evaluateCheckboxTwo = (ImageView) v.findViewById(R.id.eva_checkbox_two);
			holder.evaluateCheckboxThree = (ImageView) v.findViewById(R.id.eva_checkbox_three);
			holder.evaluateCheckboxFour = (ImageView) v.findViewById(R.id.eva_checkbox_four);
			holder.evaluateCheckboxFive = (ImageView) v.findViewById(R.id.eva_checkbox_five);
			holder.evaluateDetailText = (TextView) v.findViewById(R.id.eva_detail);
			holder.evaluateButton = (TextView) v.findViewById(R.id.eva_button);
			holder.evaluateResultText = (TextView) v.findViewById(R.id.eva_result);
		} else {
			holder.msgStateButton = (ImageButton) v.findViewById(R.id.jd_dongdong_sdk_btn_msg_state);
			holder.msgSendProgress = (ProgressBar) v.findViewById(R.id.jd_dongdong_sdk_pb_msg_send_state);
			holder.goToJimiLayout = (LinearLayout) v.findViewById(R.id.go_to_jimi_lin);
			holder.goToJimiText = (TextView) v.findViewById(R.id.go_to_jimi);
			holder.goToJimiPreText = (TextView) v.findViewById(R.id.go_to_jimi_pre);
			holder.goToJimiEndText = (TextView) v.findViewById(R.id.go_to_jimi_end);
			// Underlines the go-to-jimi link text once, when the view is created, since the paint
			// flag persists across rebinds.
			holder.goToJimiText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		}
		holder.audioPlayTime = (TextView) v.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
		holder.chatHistoryLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chat_history);
		holder.sendTimeText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tv_sendtime);
		holder.chatContentText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_tv_chatcontent);
		holder.chatContentSmily = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_tv_chatcontent_smily);
		holder.userHead = (CircleImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_userhead);
		holder.chatImageWrapper = v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
		holder.chatImageOverlay = (FrameLayout) v.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
		holder.chatImage = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
		holder.chatImageTwo = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two);
		holder.chatImageTwoRight = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two_right);
		holder.chatImageText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_text);
		holder.chatText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_iv_chat_text);
		// Stored so that getView can tell a recycled row of the other side and inflate a fresh one
		// instead of reusing it.
		holder.incoming = incoming;
		holder.sendTimeText.setVisibility(View.GONE);
		holder.chatHistoryLayout.setVisibility(View.GONE);
		holder.chatContentLayout = (LinearLayout) v.findViewById(R.id.jd_dongdong_sdk_content_img_ll);
		holder.recommendProductLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_recommet_product_rl);
		holder.productInfoLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_product_info_rl);
		holder.productLoadingLayout = (RelativeLayout) v.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
		holder.productLoadingBar = (ProgressBar) v.findViewById(R.id.jd_dongdong_sdk_pb_product_loading);
		holder.productLoadingText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_loading_tv);
		holder.productUrlText = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_url);
		holder.productImage = (ImageView) v.findViewById(R.id.jd_dongdong_sdk_product_iv);
		holder.productName = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_name);
		holder.productPrice = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
		holder.productSendButton = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
		// The shared send button and the product card start hidden, while the generic content area
		// starts visible. Each type branch in getView then changes these as needed.
		holder.productSendButton.setVisibility(View.GONE);
		holder.productServerTip = (TextView) v.findViewById(R.id.jd_dongdong_sdk_product_server_tip);
		holder.chatContentLayout.setVisibility(View.VISIBLE);
		holder.recommendProductLayout.setVisibility(View.GONE);

		v.setTag(holder);
		return v;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IepOrderList.Body orderBody = null;
		String content = "";
		IepGetProduct.Body gproductBody = null;
		TcpUpAsk.Body body = null;
		VerForDBorUi verForDBorUi = null;
		boolean incoming = false;
		// The local variables are set from whichever message class this is. incoming stays false
		// for a TcpUpAsk and becomes true only for a TcpDownAnswer, which also supplies the order
		// and product bodies.
		BaseMessage msg = (BaseMessage) messages.get(position);
		if (msg instanceof TcpUpAsk) {
			body = ((TcpUpAsk) msg).body;
			content = body.msgtext.D;
			verForDBorUi = ((TcpUpAsk) msg).verForDBorUi;
		} else if (msg instanceof TcpDownAnswer) {
			body = ((TcpDownAnswer) msg).body;
			orderBody = ((TcpDownAnswer) msg).mIepOrderListBody;
			gproductBody = ((TcpDownAnswer) msg).mgProductBody;
			verForDBorUi = ((TcpDownAnswer) msg).verForDBorUi;
			content = body.msgtext.D;
			incoming = true;
		}

		// A chatMsgType of 0 means either not yet classified or plain text, so text messages are
		// classified again on every bind. Empty content leaves type 0. Types 6 and 7 are never
		// assigned here; they only arrive already set on the message.
		if (verForDBorUi.chatMsgType == 0) {
			int type = 0;
			if (!TextUtils.isEmpty(content)) {
				// A message is an image when "image-file" or "message-img" appears after index 0,
				// so a match at index 0 does not count. Its text is then replaced by the extracted
				// image url, which is what case 1 later reads as content.
				if (content.indexOf("image-file") > 0 || content.indexOf("message-img") > 0) {
					type = 1;
					body.msgtext.D = ChatTextUtils.extractImageUrl(content);
				} else {
					// Among non-image messages an anchor-tag prefix comes first and gives type 2.
					// Then body.kind picks the type: 2 gives voice (3), 3 gives order (4) and 1
					// gives text (0). Any other kind gives type 5, the rating invitation.
					if (content.startsWith("<a href")) {
						type = 2;
					} else if (body.kind == 2) {//语音
						type = 3;
					} else if (body.kind == 3) {//订单
						type = 4;
					} else if (body.kind == 1) {//文本
						type = 0;
					} else {
						type = 5;
					}

					// Emoji image markup is rewritten in the stored text, so later binds see the
					// converted form.
					body.msgtext.D = ChatTextUtils.replaceEmojiImages(content);
				}
			}
			// The type is written back and the message saved under its msg_id, so later binds skip
			// classification unless the type is 0. A failure while saving is ignored, and the new
			// type is then kept only in memory.
			verForDBorUi.chatMsgType = type;

			try {
				ForegroundAppSetting.getInstance().getUserStore().updateChatMsg(msg.msg_id, msg);
			} catch (Exception e) {

			}
		}

		// 获取view:
		if (convertView == null) {
			// A row is rebuilt when there is nothing to recycle, or when the recycled row belongs
			// to the other side. This is needed because the left and right holders hold different
			// views.
			convertView = createMessageView(incoming);
		} else if (((ViewHolder) convertView.getTag()).incoming != incoming) {
			convertView = createMessageView(incoming);
		}

		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The content text is shared by several message types, so any click handler from the row's
		// previous message is removed before binding.
		holder.chatContentText.setOnClickListener(null);

		// Every optional block is reset to its default before the type branch runs. Without this a
		// recycled row would keep, for example, a rating panel or an order card from its previous
		// message.
		if (holder.userHead != null)
			holder.userHead.setVisibility(View.VISIBLE);
		if (holder.goToJimiLayout != null)
			holder.goToJimiLayout.setVisibility(View.GONE);
		if (holder.systemMsgLayout != null)
			holder.systemMsgLayout.setVisibility(View.GONE);
		if (holder.orderLayout != null)
			holder.orderLayout.setVisibility(View.GONE);
		if (holder.productLayout != null)
			holder.productLayout.setVisibility(View.GONE);
		if (holder.recommendProductLayout != null)
			holder.recommendProductLayout.setVisibility(View.GONE);
		if (holder.chatLeftLayout != null)
			holder.chatLeftLayout.setVisibility(View.GONE);
		if (holder.sendProductTimeText != null)
			holder.sendProductTimeText.setVisibility(View.GONE);
		if (holder.sendOrderTimeText != null)
			holder.sendOrderTimeText.setVisibility(View.GONE);
		if (holder.evaluateLayout != null)
			holder.evaluateLayout.setVisibility(View.GONE);
		if (holder.evaluateCheckLayout != null)
			holder.evaluateCheckLayout.setVisibility(View.VISIBLE);
		if (holder.evaluateDetailText != null)
			holder.evaluateDetailText.setVisibility(View.VISIBLE);
		if (holder.evaluateResultText != null)
			holder.evaluateResultText.setVisibility(View.GONE);

		try {
			// Any running animation and any old bitmap are removed from the shared image view
			// before the new message is bound.
			if (holder.chatImage != null) {
				holder.chatImage.clearAnimation();
				holder.chatImage.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(body.msgtext.D)) {
			// downloadState 3 shows the error label on the image and removes its click handler.
			// Every other state hides that label.
			if (verForDBorUi.downloadState != 3) {
				if (holder.chatText != null)
					holder.chatText.setVisibility(View.GONE);
			} else {
				holder.chatText.setVisibility(View.VISIBLE);
				holder.chatText.setText("error");
				holder.chatImage.setOnClickListener(null);
			}

			// Read again from the body because classification may have rewritten the text into an
			// image url or converted emoji markup.
			content = body.msgtext.D.toString();

			// 判断获取消息的类型
			switch (verForDBorUi.chatMsgType) {

			case 0:// ----------------------------------------普通文本消息
			{
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}
				if (holder.contentTextLayout != null) {
					holder.contentTextLayout.setVisibility(View.VISIBLE);
				}

				if (incoming) {// 收到别人消息
					holder.noticeText.setVisibility(View.GONE);

					// The keyword prompt takes priority over urlPrompMap. When neither is set the
					// notice stays hidden.
					if (!TextUtils.isEmpty(body.keyWordPrompt)) {
						holder.noticeText.setVisibility(View.VISIBLE);
						holder.noticeText.setText(body.keyWordPrompt);

					} else if (body.urlPrompMap != null) {
						holder.noticeText.setVisibility(View.VISIBLE);
						holder.noticeText.setText(body.urlPrompMap);

					}

				}
				holder.audioPlayTime.setVisibility(View.GONE);
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.GONE);
				holder.productLoadingBar.clearAnimation();
				holder.chatContentLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);

				// 是否是商品消息

				String productid = null;
				boolean isProductMsg = false;

				String msgContent = body.msgtext.D;
				if (TextUtils.isEmpty(msgContent)) {
					isProductMsg = false;
				} else {
					int start = msgContent.indexOf("http://");
					if (start >= 0) {
						msgContent = msgContent.substring(start);
					}
					int end = msgContent.indexOf(".html");
					if (end > 0) {
						end += 5;
						msgContent = msgContent.substring(0, end);
					}

					Pattern p = Pattern.compile("^http://item.jd.com/([0-9]+)\\.html$");
					Matcher m = p.matcher(msgContent);
					isProductMsg = m.matches();
				}

				if (isProductMsg) {
					holder.chatContentText.setVisibility(View.GONE);
					holder.recommendProductLayout.setVisibility(View.VISIBLE);
					holder.productUrlText.setText(body.msgtext.D);
					holder.productInfoLayout.setVisibility(View.GONE);
					holder.productLoadingLayout.setVisibility(View.GONE);

					// 截取字符串，得到产品id
					String str = body.msgtext.D;

					if (TextUtils.isEmpty(str)) {
						productid = null;
					} else {
						productid = null;
						Pattern p = Pattern.compile("([0-9]+)\\.html");
						Matcher matcher = p.matcher(str);
						while (matcher.find()) {
							productid = matcher.group();
							break;
						}
						if (!TextUtils.isEmpty(productid)) {
							int end = productid.indexOf(".");
							productid = productid.substring(0, end);
							Logger.i(TAG, "productId----: " + productid);
						}
					}

					holder.productInfoLayout.setOnClickListener(new OpenProductClickListener(this, productid));
					holder.productUrlText.setOnClickListener(new OpenProductAlwaysClickListener(this, productid));

					// A product name already stored on the message's iepGetProduct shows the card
					// straight away. Otherwise the loading block is shown and fetchProduct is
					// started, and it does nothing if productid is null or empty.
					if (!TextUtils.isEmpty(verForDBorUi.iepGetProduct.body.name)) {
						holder.productInfoLayout.setVisibility(View.VISIBLE);
						bindProductCard(holder, verForDBorUi.iepGetProduct);

					} else {
						holder.productLoadingLayout.setVisibility(View.VISIBLE);
						fetchProduct(productid, holder, verForDBorUi, msg);
					}
				} else {
					holder.chatContentLayout.setVisibility(View.VISIBLE);
					holder.chatContentText.setVisibility(View.VISIBLE);
					holder.chatContentSmily.setVisibility(View.GONE);

					// Text holding "#E-j" or "#E-b" is shown as a single animated smiley in place
					// of text. The GIF is read from the smiley directory with the message text
					// plus ".gif" as its file name. If the parser has no bitmap for it, a default
					// image is shown and the fragment is asked to download it, with kind 2 for
					// "#E-j" and kind 3 for "#E-b".
					if (body.msgtext.D.contains("#E-j") || body.msgtext.D.contains("#E-b")) {// small
																							// smiley
						holder.chatContentText.setVisibility(View.GONE);

						holder.chatContentSmily.setVisibility(View.VISIBLE);

						if (SmileyParser.getInstance().getSmileyBitmap(body.msgtext.D) != null) {
							loadGifFile(holder.chatContentSmily, new File(StorageUtils.getSmileyDir(activity) + File.separator + (body.msgtext.D + ".gif")), body);

						} else {
							holder.chatContentSmily.setImageResource(R.drawable.smiley_default);
							if (body.msgtext.D.contains("#E-j")) {
								chatFragment.downloadSmileys("single", 2, body.msgtext.D, null, holder.chatContentSmily, body);
							} else if (body.msgtext.D.contains("#E-b")) {
								chatFragment.downloadSmileys("single", 3, body.msgtext.D, null, holder.chatContentSmily, body);
							}

						}

						// Long-pressing the smiley image opens the same message options as
						// long-pressing text.
						holder.chatContentSmily.setOnLongClickListener(new MessageOptionsLongClickListener(this, msg, position, content, holder));

					} else {
						holder.chatContentText.setVisibility(View.VISIBLE);
						holder.chatContentSmily.setVisibility(View.GONE);

						// collect the smiley file names that are not available yet
						SmileyParser parser = SmileyParser.getInstance();
						if (parser != null) {
							LinkedList<String> smiliedImagelist = parser.findSmileys(body.msgtext.D);
							String targetFiles = null;
							for (String smilyTag : smiliedImagelist) {
								boolean containsSign = false;
								if (smilyTag instanceof String) {
									SmileyParser instance = SmileyParser.getInstance();
									if (instance != null) {
										containsSign = instance.containsSmiley(smilyTag);
									}
								}
								if (!containsSign) {
									HashMap<String, String> smiliMap = parser.getBaseTextsToNames();
									if (smiliMap.get(smilyTag) != null) {
										if (!TextUtils.isEmpty(targetFiles)) {
											targetFiles += "," + smiliMap.get(smilyTag).substring(0, smiliMap.get(smilyTag).indexOf("."));
										} else {
											targetFiles = smiliMap.get(smilyTag).substring(0, smiliMap.get(smilyTag).indexOf("."));
										}
									}
								}
							}

							if (!TextUtils.isEmpty(targetFiles)) {
								Logger.d("chatmsgviewadapter", holder.chatContentText.toString());

								chatFragment.downloadSmileys("single", 1, targetFiles, holder.chatContentText, null, body);
							}
						}
						// Smileys already present become image spans, and web URLs in the text are
						// made clickable by setAutoLinkMask.
						CharSequence spannableString = toSmileySpan(body.msgtext.D);
						holder.chatContentText.setText(spannableString);
						holder.chatContentText.setAutoLinkMask(Linkify.WEB_URLS);

						holder.chatContentText.setOnLongClickListener(new MessageActionsLongClickListener(this, msg, position, content, holder));
					}
				}

			}
				break;
			case 1:// ----------------------------------------图片消息
			{
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}
				if (holder.contentTextLayout != null) {
					holder.contentTextLayout.setVisibility(View.GONE);
				}
				holder.audioPlayTime.setVisibility(View.GONE);
				holder.chatContentText.setVisibility(View.GONE);
				holder.chatContentSmily.setVisibility(View.GONE);
				holder.chatContentLayout.setVisibility(View.VISIBLE);
				holder.chatImageWrapper.setVisibility(View.VISIBLE);
				holder.chatImage.setVisibility(View.VISIBLE);
				// The bubble background follows the side of the row: the incoming drawable for
				// received messages and the outgoing one for sent messages.
				if (incoming)
					holder.chatImageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
				else
					holder.chatImageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
				holder.chatImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.chatImage.setAdjustViewBounds(true);

				// Image bubbles are imageMaxWidth wide and 120dp high (the row layout's height, set
				// again because voice rows, which share the view, wrap it).
				ViewGroup.LayoutParams params = holder.chatImage.getLayoutParams();
				params.width = imageMaxWidth;
				params.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120F, activity.getResources().getDisplayMetrics());
				holder.chatImage.setLayoutParams(params);

				holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
				holder.chatImage.setVisibility(View.VISIBLE);

				if (incoming) {// 获取图片消息：
					String url = content;

					// Urls from the image host that contains "360buyimg" go through this path. A
					// GIF keeps its full url, while other images are requested through splitUrl as
					// a 200 by 200 variant. The tag records whether the image is a GIF, because
					// that decides whether the cached file is later drawn as an animation.
					if (content.contains("360buyimg")) {

						String text = content;

						if (text.endsWith(".gif")) {
							url = text;
							setImageTag(holder.chatImage, position, msg, true);
						} else {
							setImageTag(holder.chatImage, position, msg, false);
							url = TBitmapUploader.splitUrl(text, 200, 200, null, activity);
						}

						// 检查最普通的图片是否存在
						String key = MemoryCache.getText(text);
						File cachePath;
						if (key == null) {
							key = DigestUtils.digest(text);
							MemoryCache.putText(text, key);
						}

						cachePath = StorageUtils.getImageCacheFile(key + ".png");
						File srcPath = StorageUtils.getImageCacheFile("/original" + key + ".png");
						File bigPath = StorageUtils.getImageCacheFile("/big" + key + ".png");

						// 查看缓存是否有
						Bitmap bm = null;
						// The thumbnail bitmap is looked up only when its file exists, first in
						// memory and then on disk, and a disk hit is added to memory.
						if (cachePath.exists()) {
							bm = MemoryCache.getBitmap(cachePath.getAbsolutePath());
							if (bm == null) {
								bm = BitmapFileUtils.loadCachedBitmap(cachePath);
								if (bm != null) {
									MemoryCache.putBitmap(cachePath.getAbsolutePath(), bm);
								}
							}
						}
						if (bm != null) {

							if (((ImageTag) holder.chatImage.getTag()).isGif) {
								loadGifPath(holder.chatImage, cachePath.getAbsolutePath());
							} else {
								holder.chatImage.setImageBitmap(bm);
							}

							// The preview click gets the original and big file paths plus the
							// thumbnail as target, with downloadOriginal false. imageLoaded and
							// imagePath record what the row now shows.
							bindImageClick(holder.chatImage, msg, srcPath.getAbsolutePath(), cachePath.getAbsolutePath(), false, verForDBorUi.downloadState, bigPath.getAbsolutePath());
							holder.imageLoaded = true;
							holder.imagePath = cachePath.getAbsolutePath();
						} else if (session.getUserStore().selectChatMsgAutoDownLoad(msg.msg_id).equals("0")) {
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
							holder.chatText.setVisibility(View.VISIBLE);
							holder.chatText.setText("点击下载");
							holder.chatImage.setOnClickListener(new ResendClickListener(this, holder, verForDBorUi, holder, msg, cachePath, url, text));
						} else {
							downloadImage(verForDBorUi, holder, msg, cachePath, holder, url, text, false);
						}

					} else {

						// Images from other hosts are keyed by the digest of the url itself and
						// cached as one file. Here the cached file is both the source and the big
						// image, and downloadOriginal is true.
						if (content.contains(".gif")) {
							setImageTag(holder.chatImage, position, msg, true);
						} else {
							setImageTag(holder.chatImage, position, msg, false);
						}

						String key = MemoryCache.getText(url);
						if (key == null) {
							key = DigestUtils.digest(url);
							MemoryCache.putText(url, key);
						}
						File cachePath = StorageUtils.getImageCacheFile(key + ".png");

						// check bitmap is cached or not
						Bitmap bm = loadBitmap(cachePath);
						if (bm != null) {

							if (((ImageTag) holder.chatImage.getTag()).isGif) {
								loadGifPath(holder.chatImage, cachePath.getAbsolutePath());
							} else {
								holder.chatImage.setImageBitmap(bm);
							}

							bindImageClick(holder.chatImage, msg, cachePath.getAbsolutePath(), null, true, verForDBorUi.downloadState, cachePath.getAbsolutePath());

							holder.imageLoaded = true;
							holder.imagePath = cachePath.getAbsolutePath();
						} else if (session.getUserStore().selectChatMsgAutoDownLoad(msg.msg_id).equals("0")) {
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
							holder.chatText.setVisibility(View.VISIBLE);
							holder.chatText.setText("点击下载");
							holder.chatImage.setOnClickListener(new ResendFileClickListener(this, holder, verForDBorUi, holder, msg, cachePath, url));
						} else {
							downloadImage(verForDBorUi, holder, msg, cachePath, holder, url, url, true);
						}
					}

					// The download label gets a listener object of its own, so that tapping the
					// label does not reach the image's click handler.
					if (holder.chatText.getText().equals("点击下载")) {
						holder.chatText.setOnClickListener(new NoopClickListener(this));
					}

				} else {// 上传图片消息
					holder.chatImageTwo.setVisibility(View.GONE);
					holder.chatImageTwoRight.setVisibility(View.GONE);
					holder.chatImageOverlay.setForeground(null);

					if (verForDBorUi.msg_send_state == 5) {
						holder.chatImageTwoRight.setVisibility(View.VISIBLE);
						startLoadingAnimation(holder.chatImageTwoRight);
						holder.chatImageText.setVisibility(View.VISIBLE);
						holder.chatImageOverlay.setForeground(overlayDrawable);
					}
					// 先确定路径
					File cachePath;
					// Source order for the bitmap: the local file first, then the thumbnail, then
					// the placeholder. With only a thumbnail, the click is bound with no source
					// path.
					if (!TextUtils.isEmpty(verForDBorUi.localFilePath)) {
						cachePath = new File(verForDBorUi.localFilePath);

						Bitmap bm = loadBitmap(cachePath);
						if (bm != null) {
							holder.chatImage.setImageBitmap(bm);

							bindDownloadClick(holder.chatImage, msg, cachePath.getAbsolutePath(), cachePath.getAbsolutePath(), verForDBorUi.downloadState, cachePath.getAbsolutePath(), msg.msg_id);

							holder.imageLoaded = true;
							holder.imagePath = cachePath.getAbsolutePath();
						} else
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);

					} else if (!TextUtils.isEmpty(verForDBorUi.thumbnailPath)) {
						cachePath = new File(verForDBorUi.thumbnailPath);

						Bitmap thumbnail = loadBitmap(cachePath);
						if (thumbnail != null) {
							holder.chatImage.setImageBitmap(thumbnail);

							bindDownloadClick(holder.chatImage, msg, null, cachePath.getAbsolutePath(), verForDBorUi.downloadState, cachePath.getAbsolutePath(), msg.msg_id);

							holder.imageLoaded = true;
							holder.imagePath = cachePath.getAbsolutePath();
						} else
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);

					} else
						holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);

				}

				// Applies to both received and sent images and opens the message options.
				holder.chatImage.setOnLongClickListener(new MessageLongClickListener(this, msg, position, content, holder));

			}
				break;
			case 2:// ----------------------------------------链接消息
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}
				holder.audioPlayTime.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.GONE);
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatContentText.setVisibility(View.VISIBLE);
				holder.chatContentSmily.setVisibility(View.GONE);
				// The anchor markup is rendered as HTML. Clicking the whole text view is handled
				// by AnchorLinkClickListener with the raw content.
				holder.chatContentText.setText(Html.fromHtml(content));
				holder.chatContentText.setOnClickListener(new AnchorLinkClickListener(activity, content));

				break;
			case 3: {// --------------------------------------语音消息
				holder.chatImageTwo.setVisibility(View.GONE);
				holder.chatImageTwoRight.setVisibility(View.GONE);
				holder.chatImageOverlay.setForeground(null);

				if (holder.systemMsgLayout != null) {
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}

				holder.chatContentText.setVisibility(View.GONE);
				holder.chatContentSmily.setVisibility(View.GONE);
				holder.audioPlayTime.setVisibility(View.VISIBLE);
				// body.duration is shown with a trailing double quote, so 7 is displayed as 7".
				holder.audioPlayTime.setText(body.duration + "\"");
				holder.chatContentLayout.setVisibility(View.VISIBLE);
				holder.chatImageWrapper.setVisibility(View.VISIBLE);

				final int resId;
				if (incoming) {
					resId = R.drawable.jd_dongdong_sdk_audio_play_left_3;
				} else {
					resId = R.drawable.jd_dongdong_sdk_audio_play_right_3;
				}

				holder.chatImage.setMinimumHeight(50);
				// The voice icon sits toward the sender's side, and adjustViewBounds is switched
				// off so that the computed width is not overridden by the drawable's size.
				holder.chatImage.setScaleType(incoming ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_END);
				holder.chatImage.setAdjustViewBounds(false);

				ViewGroup.LayoutParams params = holder.chatImage.getLayoutParams();
				// Width grows by a tenth of the range per unit of duration and stops at the
				// maximum. Example with the dp bounds: duration 5 gives 40 + 0.5 × 110 = 95 dp,
				// and duration 10 or more gives 150 dp.
				params.width = (int) Math.min(audioMaxWidth, audioMinWidth + (body.duration * 1f / 10) * (audioMaxWidth - audioMinWidth));
				params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				holder.chatImage.setLayoutParams(params);

				holder.chatImage.setImageResource(resId);
				holder.chatImage.setVisibility(View.VISIBLE);

				if (incoming) {
					holder.chatImageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
				} else {
					holder.chatImageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
				}
				final ImageView audioImage = holder.chatImage;
				// A row rebound while its clip is playing restarts the frame animation.
				// AudioPlaybackChecker runs one second later with the same view and state.
				if (verForDBorUi.isAudioPlaying) {
					startAudioAnimation(holder.chatImage, incoming);
					convertView.postDelayed(new AudioPlaybackChecker(this, verForDBorUi, audioImage, incoming, convertView), 1000);
				}

				// Tapping starts playback through MessageClickListener with the side and resting
				// icon. A long press opens the options through MessageResendListener.
				holder.chatImage.setOnClickListener(new MessageClickListener(this, content, incoming, resId, verForDBorUi));

				holder.chatImage.setOnLongClickListener(new MessageResendListener(this, msg, position, content, holder, incoming, resId, verForDBorUi));
				break;
			}
			case 4:// ----------------------------------------订单消息
				// Order data takes priority over product data. When a message has neither,
				// incoming rows fall back to a system-message line.
				if (orderBody != null) {

					// The order card has its own time label, shown when the message is first in
					// the list or when DateUtils.isWithinFiveMinutes returns false against the
					// previous message's timestamp. When shown, it carries
					// DateUtils.formatRelativeTime of this message's timestamp.
					if (!TextUtils.isEmpty(msg.timestamp)) {
						String curTime = msg.timestamp;
						String preTime = "";
						if (position != 0) {
							BaseMessage tcpEntity = (BaseMessage) messages.get(position - 1);
							if (tcpEntity != null) {
								preTime = tcpEntity.timestamp;
							}

							boolean interval = DateUtils.isWithinFiveMinutes(preTime, curTime);
							if (!interval) {
								holder.sendOrderTimeText.setVisibility(View.VISIBLE);
								Boolean.valueOf(true);
								preTime = DateUtils.formatRelativeTime(msg.timestamp);

							} else {
								holder.sendOrderTimeText.setVisibility(View.GONE);
								preTime = "";
							}
						} else {
							Boolean.valueOf(true);
							preTime = DateUtils.formatRelativeTime(msg.timestamp);

							holder.sendOrderTimeText.setVisibility(View.VISIBLE);
						}
						holder.sendOrderTimeText.setText(preTime);
					}

					holder.chatText.setVisibility(View.GONE);
					holder.orderLayout.setVisibility(View.VISIBLE);
					// The order image is looked up in BitmapCache under the path that StorageUtils
					// gives for the image url. On a miss only imageLoader is asked to load it.
					Bitmap order_bm = BitmapCache.getInstance().getBitmap(StorageUtils.getImageCachePath(orderBody.img));
					if (order_bm != null) {
						holder.orderImage.setImageBitmap(order_bm);
					} else {
						imageLoader.loadBitmap(orderBody.img);
					}

					holder.orderIdText.setText(orderBody.orderid);
					holder.orderPriceText.setText("¥" + orderBody.orderprice);
					holder.orderTimeText.setText(orderBody.time);

				} else if (gproductBody != null) {
					holder.productLayout.setVisibility(View.VISIBLE);
					if (!TextUtils.isEmpty(msg.timestamp)) {
						String curTime = msg.timestamp;
						String preTime = "";
						if (position != 0) {
							BaseMessage tcpEntity = (BaseMessage) messages.get(position - 1);
							if (tcpEntity != null) {
								preTime = tcpEntity.timestamp;
							}

							boolean interval = DateUtils.isWithinFiveMinutes(preTime, curTime);
							if (!interval) {
								holder.sendProductTimeText.setVisibility(View.VISIBLE);
								Boolean.valueOf(true);
								preTime = DateUtils.formatRelativeTime(msg.timestamp);

							} else {
								holder.sendProductTimeText.setVisibility(View.GONE);
								preTime = "";
							}
						} else {
							Boolean.valueOf(true);
							preTime = DateUtils.formatRelativeTime(msg.timestamp);

							holder.sendProductTimeText.setVisibility(View.VISIBLE);
						}
						holder.sendProductTimeText.setText(preTime);
					}
					LayoutInflater mInflater = LayoutInflater.from(activity);
					// A new product card is inflated on every bind and replaces the one in productLayout.
					View productSearch = mInflater.inflate(R.layout.jd_dongdong_sdk_recomment_product, null);

					productSearch.findViewById(R.id.jd_dongdong_sdk_product_info_rl);
					RelativeLayout productLoadingLayout = (RelativeLayout) productSearch.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
					productSearch.findViewById(R.id.jd_dongdong_sdk_pb_product_loading);
					productSearch.findViewById(R.id.jd_dongdong_sdk_product_loading_tv);
					TextView productUrlText = (TextView) productSearch.findViewById(R.id.jd_dongdong_sdk_product_url);
					ImageView productImage = (ImageView) productSearch.findViewById(R.id.jd_dongdong_sdk_product_iv);
					TextView productName = (TextView) productSearch.findViewById(R.id.jd_dongdong_sdk_product_name);
					TextView productPrice = (TextView) productSearch.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
					TextView productSendButton = (TextView) productSearch.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
					productSendButton.setVisibility(View.GONE);
					productSearch.findViewById(R.id.jd_dongdong_sdk_product_server_tip);
					productUrlText.setVisibility(View.GONE);

					if (gproductBody != null) {
						if (gproductBody.price != null) {
							// Here the "&yen;" entity is removed and a currency sign is put in
							// front, so "&yen;59" is shown as ¥59.
							productPrice.setText("¥" + gproductBody.price.replace("&yen;", ""));
						}

						productName.setText(gproductBody.name);
						Bitmap bm = BitmapCache.getInstance().getBitmap(gproductBody.imgLocalPath);
						if (bm == null) {
							imageLoader.loadBitmap(gproductBody.imgurl);
						} else {
							productImage.setImageBitmap(bm);
						}
					}

					productLoadingLayout.setVisibility(View.GONE);
					productSendButton.setVisibility(View.VISIBLE);
					productSendButton.setOnClickListener(new ProductLinkClickListener(this, gproductBody));

					// The previous card is removed before the new one is added, so the layout
					// holds only one card at a time. Tapping the card and the send button each
					// receive the product body.
					holder.productLayout.removeAllViews();
					holder.productLayout.addView(productSearch);
					holder.productLayout.setOnClickListener(new ProductJumpClickListener(this, gproductBody));

				} else if (holder.systemMsgLayout != null) {
					// A system message replaces the chat bubble and shows its text with the
					// timestamp in parentheses.
					holder.systemMsgLayout.setVisibility(View.VISIBLE);
					holder.systemMsgLayout.setOnTouchListener(new NoOpTouchListener(this));
					holder.chatLeftLayout.setVisibility(View.GONE);
					holder.systemMsgTime.setText("(" + msg.timestamp + ")");
					holder.systemMsgText.setText(content);

				}
				break;
			case 5:// ----------------------------------------邀请评价
			{
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}
				holder.chatContentSmily.setVisibility(View.GONE);
				holder.chatContentLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);
				holder.evaluateLayout.setVisibility(View.VISIBLE);
				holder.userHead.setVisibility(View.GONE);
				holder.evaluateButton.setVisibility(View.VISIBLE);

				String tag = "[邀评]";
				String contentStr = "";
				// The eva_pre resource string is removed from the text, the rest is trimmed and
				// then prefixed with the invitation tag. The result goes through toSmileySpan like
				// any other text.
				contentStr = body.msgtext.D.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString();
				contentStr = tag + contentStr;
				CharSequence spannableString = toSmileySpan(contentStr);

				holder.evaluateNameText.setText(spannableString);
				// All five hearts start grey and the confirm button starts with its disabled look.
				// The stored position then turns red the first N hearts and enables the button.
				holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
				holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
				holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
				holder.evaluateCheckboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
				holder.evaluateCheckboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);
				holder.evaluateCheckboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_gray);

				// selectEvaPos returns the saved selection for this user, waiter and message. For
				// example, 3 turns hearts one to three red, sets the middle rating text and
				// enables the confirm button. 0 keeps the button disabled, and any value outside 0
				// to 5 changes nothing.
				switch (session.getUserStore().selectEvaPos(session.userPin, session.name, msg.msg_id)) {
				case 0:
					holder.evaluateButton.setEnabled(false);
					break;
				case 1:
					holder.evaluateButton.setEnabled(true);
					holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
					holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateDetailText.setText("非常不满意");
					break;
				case 2:
					holder.evaluateButton.setEnabled(true);
					holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
					holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateDetailText.setText("不满意");
					break;
				case 3:
					holder.evaluateButton.setEnabled(true);
					holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
					holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateDetailText.setText("一般");
					break;
				case 4:
					holder.evaluateButton.setEnabled(true);
					holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
					holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateDetailText.setText("满意");
					break;
				case 5:
					holder.evaluateButton.setEnabled(true);
					holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_sure_button);
					holder.evaluateCheckboxOne.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxTwo.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxThree.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxFour.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateCheckboxFive.setImageResource(R.drawable.jd_dongdong_sdk_eva_heart_red);
					holder.evaluateDetailText.setText("非常满意");
					break;
				default:
					break;
				}

				// Once a rating has been sent for this message, the hearts and confirm button are
				// hidden and the stored result and rating text are shown instead.
				if (SdkPrefs.isEvaSuccess(activity, session.userPin, session.name, msg.msg_id)) {
					holder.evaluateCheckLayout.setVisibility(View.GONE);
					holder.evaluateDetailText.setVisibility(View.VISIBLE);
					holder.evaluateResultText.setVisibility(View.VISIBLE);
					holder.evaluateResultText.setText(session.getUserStore().selectEvaResult(session.userPin, session.name, msg.msg_id));
					holder.evaluateDetailText.setText(session.getUserStore().selectEvaImage(session.userPin, session.name, msg.msg_id));
					holder.evaluateButton.setVisibility(View.GONE);
				}

				// Each heart and the confirm button get their own listener object holding the
				// holder and the message, so a recycled row reads its state from these new
				// objects.
				holder.evaluateCheckboxOne.setOnClickListener(new RateOneClickListener(this, holder, msg));

				holder.evaluateCheckboxTwo.setOnClickListener(new RateTwoClickListener(this, holder, msg));

				holder.evaluateCheckboxThree.setOnClickListener(new RateThreeClickListener(this, holder, msg));

				holder.evaluateCheckboxFour.setOnClickListener(new RateFourClickListener(this, holder, msg));

				holder.evaluateCheckboxFive.setOnClickListener(new RateFiveClickListener(this, holder, msg));

				holder.evaluateButton.setOnClickListener(new RateSubmitClickListener(this, msg, holder));

				break;
			}

			// Type 6 shows a rating invitation that has already been answered. Only the stored
			// rating text and the tagged invitation are shown, with no hearts and no button.
			case 6:// ----------------------------------------邀请评价
			{
				if (holder.chatLeftLayout != null) {
					holder.chatLeftLayout.setVisibility(View.VISIBLE);
				}
				holder.chatContentSmily.setVisibility(View.GONE);
				holder.chatContentLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);
				holder.evaluateLayout.setVisibility(View.VISIBLE);
				holder.userHead.setVisibility(View.GONE);
				holder.evaluateCheckLayout.setVisibility(View.GONE);
				holder.evaluateDetailText.setVisibility(View.VISIBLE);
				holder.evaluateDetailText.setText(session.getUserStore().selectEvaImage(session.userPin, session.name, msg.msg_id));
				holder.evaluateButton.setVisibility(View.GONE);
				String tag = "[邀评]";
				String contentStr = "";
				contentStr = body.msgtext.D.replace(activity.getResources().getString(R.string.eva_pre), "").trim().toString();
				contentStr = tag + contentStr;
				CharSequence spannableString = toSmileySpan(contentStr);

				holder.evaluateNameText.setText(spannableString);
				holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);

				break;
			}

			case 7:// ----------------------------------------go to jimi
			{
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.GONE);
				holder.chatContentText.setVisibility(View.GONE);
				holder.audioPlayTime.setVisibility(View.GONE);

				holder.userHead.setVisibility(View.GONE);
				holder.sendTimeText.setVisibility(View.GONE);
				holder.goToJimiLayout.setVisibility(View.VISIBLE);
				holder.goToJimiText.setText("JIMI");
				// The text is split around the first occurrence of the marker. Example: "ask MARK
				// here" gives "ask " before the link and " here" after it, with the marker
				// removed.
				holder.goToJimiPreText.setText(body.msgtext.D.substring(0, body.msgtext.D.indexOf("JIMI")));
				holder.goToJimiEndText.setText(body.msgtext.D.substring(body.msgtext.D.indexOf("JIMI"), body.msgtext.D.length()).replace("JIMI", ""));
				holder.goToJimiLayout.setOnClickListener(new JimiClickListener(this));

				break;
			}

			default:
				Logger.e(TAG, "未知类别的消息");
				break;
			}
		} else {
			// With empty text, the left bubble is hidden. systemMsgLayout is only checked when
			// chatLeftLayout is null.
			if (holder.chatLeftLayout != null) {
				holder.chatLeftLayout.setVisibility(View.GONE);
			} else if (holder.systemMsgLayout != null) {
				holder.systemMsgLayout.setVisibility(View.GONE);
			}
		}

		// 获取头像：
		if (incoming) {
			if (!TextUtils.isEmpty(msg.from)) {

				// A message from the fixed server sender id always gets the built-in server
				// avatar. For other senders the avatar comes from their conversation entry in the
				// user store.
				if (!msg.from.equals("jdserver.com")) {

					Object entity = ForegroundAppSetting.getInstance().getUserStore().getConversationItem(ForegroundAppSetting.getInstance().userPin, msg.from);

					if (entity != null) {
						if (entity instanceof IepChatList.Body) {
							IepChatList.Body iepChatList = (IepChatList.Body) entity;
							// An avatar url with no cached bitmap under avatarLocal starts
							// avatarLoader and shows the default picture for now. The same default
							// picture is used when there is no url or no conversation entry.
							if (!TextUtils.isEmpty(iepChatList.avatar)) {
								Bitmap bm = BitmapCache.getInstance().getBitmap(iepChatList.avatarLocal);
								if (bm != null) {
									this.avatarDrawable = new BitmapDrawable(activity.getResources(), bm);
									holder.userHead.setImageDrawable(this.avatarDrawable);
								} else {
									if (!TextUtils.isEmpty(iepChatList.avatar)) {
										avatarLoader.loadBitmap(iepChatList.avatar);
									}
									this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
									holder.userHead.setImageDrawable(this.avatarDrawable);

								}

							} else {
								this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
								holder.userHead.setImageDrawable(this.avatarDrawable);
							}

						}

					} else {
						this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
						holder.userHead.setImageDrawable(this.avatarDrawable);
					}

				} else {
					this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_jd114);
					holder.userHead.setImageDrawable(this.avatarDrawable);
				}

				// Clicking the avatar opens waiter info through WaiterInfoClickListener. An
				// exception while setting the listener is ignored.
				try {
					holder.userHead.setOnClickListener(new WaiterInfoClickListener(this, msg));
				} catch (Exception e) {

				}
			}
		} else {
			// The user's own avatar path comes from SdkPrefs for the session user pin and is only
			// looked up in BitmapCache. If it is missing or not cached, the default head is shown.
			if (!TextUtils.isEmpty(SdkPrefs.getUserAvatar(activity, ForegroundAppSetting.getInstance().userPin))) {
				Bitmap bm = BitmapCache.getInstance().getBitmap(SdkPrefs.getUserAvatar(activity, ForegroundAppSetting.getInstance().userPin));
				if (bm != null) {
					this.avatarDrawable = new BitmapDrawable(activity.getResources(), bm);
				} else {
					this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_user_head);
				}

			} else {
				this.avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_user_head);
			}

			holder.userHead.setImageDrawable(this.avatarDrawable);
		}

		// 获取消息时间：
		if (!TextUtils.isEmpty(msg.timestamp)) {

			String curTime = msg.timestamp;
			String preTime = "";

			if (position != 0) {
				BaseMessage entity = (BaseMessage) messages.get(position - 1);
				if (entity != null) {
					preTime = entity.timestamp;
				}

				boolean interval = DateUtils.isWithinFiveMinutes(preTime, curTime);

				if (!interval) {
					holder.sendTimeText.setVisibility(View.VISIBLE);
					Boolean.valueOf(true);
					preTime = DateUtils.formatRelativeTime(msg.timestamp);

				} else {
					holder.sendTimeText.setVisibility(View.GONE);
					preTime = "";
				}
			} else {
				Boolean.valueOf(true);
				preTime = DateUtils.formatRelativeTime(msg.timestamp);

				holder.sendTimeText.setVisibility(View.VISIBLE);
			}
			holder.sendTimeText.setText(preTime);
		}

		// 处理重发失败消息
		if (!incoming) {
			// Send states handled here: 1 means sent, so the spinner and retry button are hidden.
			// 4 means sending, and 2 means failed, which shows the retry button. State 5 changes
			// neither widget here.
			if (1 == verForDBorUi.msg_send_state) { // 发送成功
				Logger.i(TAG, "---发送成功: body: " + body);
				Logger.i(TAG, "---发送成功: verForDBorUi:" + verForDBorUi);

				holder.msgStateButton.setVisibility(View.GONE);
				holder.msgSendProgress.setVisibility(View.GONE);
			} else if (4 == verForDBorUi.msg_send_state) { // 正在发送
				// A sent image in state 4 is moved to state 5 and saved before its upload starts.
				// A later rebind then finds state 5, takes no branch here and does not upload the
				// image a second time.
				if (1 == verForDBorUi.chatMsgType) { // 图片
					verForDBorUi.msg_send_state = 5;
					session.getUserStore().updateChatMsg(msg.msg_id, msg);
					uploadImage(body.msgtext.D, msg.msg_id, msg.to, holder.chatImageText, holder.chatImageTwoRight, holder.chatImageOverlay);

					holder.chatImageOverlay.setForeground(overlayDrawable);

					holder.msgSendProgress.setVisibility(View.GONE);
					holder.msgStateButton.setVisibility(View.GONE);
					holder.chatImageTwoRight.setVisibility(View.VISIBLE);
					startLoadingAnimation(holder.chatImageTwoRight);
					holder.chatImageText.setVisibility(View.VISIBLE);
				} else {
					// Other sending messages hide the image spinner through the UI-thread runnable
					// and show the row's send progress bar instead.
					postLoadingAnimation(holder.chatImageTwoRight);
					holder.chatImageTwoRight.setVisibility(View.GONE);
					holder.chatImageOverlay.setForeground(null);

					holder.msgSendProgress.setVisibility(View.VISIBLE);
					holder.msgStateButton.setVisibility(View.GONE);
				}

				convertView.postDelayed(new ResetSendStateRunnable(this, verForDBorUi), 30 * 1000); // 30s
																									// check
																									// sending
																									// timeout

			} else if (2 == verForDBorUi.msg_send_state) { // 发送失败
				holder.msgSendProgress.setVisibility(View.GONE);
				holder.msgStateButton.setVisibility(View.VISIBLE);

				// Only sent rows reach this code, so the message is always a TcpUpAsk. Its retry
				// listener gets the position and holder needed to show the re-send dialog.
				final TcpUpAsk ask = (TcpUpAsk) msg;

				holder.msgStateButton.setOnClickListener(new AskRetryClickListener(this, position, ask, holder));
			}
		}

		return convertView;
	}

	/**
	 * type chooses the menu: 1 for text, 2 for image and 3 for audio. A TcpUpAsk whose send value
	 * is 2 gets the "default_" variant of that menu.
	 */
	public final void showFunctionDialog(int position, final BaseMessage msg, final String content, int type, final int send, TextView eva, ImageView check, FrameLayout overlay) {
		String[] chatMenus = null;
		switch (type) {
		case 1:
			if (msg instanceof TcpUpAsk && (send == 2)) {
				chatMenus = activity.getResources().getStringArray(R.array.default_text_function);
			} else {
				chatMenus = activity.getResources().getStringArray(R.array.text_function);
			}

			break;
		case 2:
			if (msg instanceof TcpUpAsk && (send == 2)) {
				chatMenus = activity.getResources().getStringArray(R.array.default_image_function);
			} else {
				chatMenus = activity.getResources().getStringArray(R.array.image_function);
			}
			break;
		case 3:
			if (msg instanceof TcpUpAsk && (send == 2)) {
				chatMenus = activity.getResources().getStringArray(R.array.default_audio_function);
			} else {
				chatMenus = activity.getResources().getStringArray(R.array.audio_function);
			}
			break;
		default:
			break;
		}

		// functionItems is shared across calls and emptied each time, so the dialog lists only the
		// current menu.
		functionItems.clear();
		for (String chatMenu : chatMenus) {
			Map<String, Object> item = new HashMap<String, Object>();
			item.put("MSG_NAME", chatMenu);
			functionItems.add(item);
		}

		final Dialog funcdialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_chat_text_function_dailog);
		funcdialog.setCanceledOnTouchOutside(true);// 点击其它区域消失
		Button canlcel = (Button) funcdialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn);

		canlcel.setOnClickListener(new DismissDialogClickListener(this, funcdialog));

		ListView lv = (ListView) funcdialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
		// Each map's "MSG_NAME" value is shown in the item's text view.
		SimpleAdapter adapter = new SimpleAdapter(activity, functionItems, R.layout.jd_dongdong_sdk_chat_text_function_item, new String[] { "MSG_NAME" }, new int[] { R.id.jd_dongdong_sdk_tv_text_func_item_msg });
		lv.setAdapter(adapter);

		// The item listener receives the menu type, send value, message, position and row widgets,
		// so the chosen entry can act on that row.
		lv.setOnItemClickListener(new ChatMenuItemClickListener(this, type, send, msg, position, content, funcdialog, eva, check, overlay));

		funcdialog.show();

	}

	/**
	 * The extras carry the popped waiter's pin, vendor name and brand name from the session, along
	 * with the adapter's waiterPopped and waiterState.
	 */
	public final void openChatEditor() {
		Intent intent = new Intent(activity, MainFragment.class);
		intent.putExtra("which", "frgEditChat");
		intent.putExtra("mPopWaiterPin", session.name);
		intent.putExtra("mPopWaiterVerderName", session.prefix);
		intent.putExtra("mPopWaiterBrandName", session.detail);
		intent.putExtra("waiterIsPop", waiterPopped);
		intent.putExtra("waiterState", waiterState);
		activity.startActivity(intent);
	}

	/**
	 * Uses the activity passed in, not the adapter's field, to build the dialog. The OK listener
	 * receives the message and its position so it can remove it.
	 */
	public final void showDeleteDialog(Activity activity, BaseMessage message, int position) {
		final Dialog dialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_common_ok_cancel_dialog);

		dialog.setCanceledOnTouchOutside(true); // 点击其它区域消失

		final TextView dialogContent = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_title);
		dialogContent.setText("确认删除选中的聊天记录？");

		Button okButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_ok_btn);
		Button cancelButton = (Button) dialog.findViewById(R.id.jd_dongdong_sdk_dialog_cancel_btn);
		okButton.setOnClickListener(new DeleteMessageClickListener(this, dialog, message, position));
		cancelButton.setOnClickListener(new DismissDialogClickListener2(this, dialog));

		dialog.show();

	}

	public final void replaceMessages(List<Object> f) {
		// The list held so far is emptied before f takes its place. Any other holder of that old
		// list therefore sees it empty after this call.
		messages.clear();

		this.messages = f;

		notifyDataSetChanged(); // 实现展示！
	}

	public final void addMessage(BaseMessage msg) {
		// A null list or a null message is ignored and the list is not redrawn.
		if (messages != null && msg != null) {
			messages.add(msg);
			notifyDataSetChanged();
		}
	}

	/**
	 * Starts an upload of the file in content. UploadProgressCallback receives the progress text,
	 * the spinner, the overlay, the recipient and the msgId so it can update the row and the
	 * message. An exception from execute is only printed.
	 */
	public final void uploadImage(String content, String msgId, String uNpin, TextView chatImageText, ImageView chatImageTwo, FrameLayout overlay) {
		TBitmapUploader task = new TBitmapUploader();

		task.uploadFile(content, new UploadProgressCallback(this, chatImageText, chatImageTwo, overlay, uNpin, msgId));

		try {
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public final void setMessageState(final String msgId, final int resultCode) {
		Logger.d(TAG, "setMsgState() ---->, msg_Id: " + msgId + ", resultCode:" + resultCode);

		// Only the first message whose msg_id equals msgId is updated. Both the in-memory send
		// state and the stored state are set to resultCode, and the list is redrawn once. When no
		// message matches, nothing changes and no redraw happens.
		for (Object k : messages) {
			if (k instanceof TcpUpAsk) {
				TcpUpAsk ask = (TcpUpAsk) k;

				if (msgId.equals(ask.msg_id)) {
					ask.verForDBorUi.msg_send_state = resultCode;
					ask.verForDBorUi.msg_state = resultCode; // 这是数据存储的时候
					notifyDataSetChanged(); // 实现展示！

					break;
				}

			} else if (k instanceof TcpDownAnswer) {

				TcpDownAnswer answer = (TcpDownAnswer) k;

				if (msgId.equals(answer.msg_id)) {
					answer.verForDBorUi.msg_send_state = resultCode;
					answer.verForDBorUi.msg_state = resultCode; // 这是数据存储的时候
					notifyDataSetChanged(); // 实现展示！

					break;
				}

			}
		}

	}

	/**
	 * Returns null when the path is null or the file does not exist. Otherwise it tries the memory
	 * cache under the absolute path and then the file, adding a file hit to memory.
	 */
	private static Bitmap loadBitmap(final File path) {
		Bitmap bm = null;
		if (path != null && path.exists()) {

			bm = MemoryCache.getBitmap(path.getAbsolutePath());

			// 如果缓存中没有，从文件中获取
			if (bm == null) {
				bm = BitmapFileUtils.loadBitmap(path);
				if (bm != null) {
					MemoryCache.putBitmap(path.getAbsolutePath(), bm);
				}
			}

		}

		return bm;
	}

	private void bindImageClick(final ImageView imageView, final BaseMessage msg, final String srcUrl, final String target, final boolean downloadOriginal, final int download, final String bigImage) {

		// Received-image click binding. Nothing is bound when the view or message is null or when
		// downloadState is 3, the error state.
		if (imageView != null && msg != null && download != 3) {

			imageView.setOnClickListener(new ReceivedImageClickListener(this, msg, srcUrl, target, bigImage, downloadOriginal));

		}
	}

	private void bindDownloadClick(final ImageView imageView, final BaseMessage msg, final String srcUrl, final String target, final int download, final String bigImage, final String msgId) {

		// The same guard for sent images, which use SentImageClickListener and also pass the
		// message id.
		if (imageView != null && msg != null && download != 3) {

			imageView.setOnClickListener(new SentImageClickListener(this, msg, srcUrl, target, bigImage, msgId));

		}
	}

	/**
	 * The frame-animation resource is set as the image and started. The view's drawable must then
	 * be an AnimationDrawable because of the cast.
	 */
	static void startAudioAnimation(ImageView iv, boolean left) {
		iv.setImageResource(left ? R.anim.jd_dongdong_sdk_frame_audio_left_play_anim : R.anim.jd_dongdong_sdk_frame_audio_right_play_anim);
		AnimationDrawable anim = (AnimationDrawable) iv.getDrawable();
		anim.start();
	}

	/**
	 * Returns null when text is null or no SmileyParser instance exists. Callers pass the result
	 * straight to setText.
	 */
	public static CharSequence toSmileySpan(String text) {
		CharSequence spannableStr = null;
		if (text instanceof String) {
			SmileyParser instance = SmileyParser.getInstance();
			if (instance != null) {
				CharSequence nobbitedSource = text;
				spannableStr = instance.replaceSmileys(nobbitedSource);
			}
		}

		return spannableStr;
	}

	/**
	 * Kept as the chat image view's tag. message is set only for received messages and is read by
	 * loadGifPath. position is the list position, and isGif decides how a cached image is drawn.
	 */
	public static final class ImageTag {
		TcpDownAnswer message;
		int position;
		boolean isGif;
	}

	public final void clearMessages() {
		// The list is redrawn even when it is null.
		if (messages != null) {
			messages.clear();
		}
		notifyDataSetChanged();
	}

	public static void openImagePreview(final Context context, final ArrayList<ActivityImagePreview.ImageInfo> imageInfos, final int position, final boolean downloadOriginal, String sendOrRec) {
		final Intent intent = new Intent(context, ActivityImagePreview.class);
		Bundle bundle = new Bundle();
		// Bundle keys read by the preview screen are "images" (the image list) and "index" (the
		// start position). "isFromJss" holds the downloadOriginal flag, and the bundle also
		// carries the send-or-receive marker and the source "chat".
		bundle.putParcelableArrayList("images", imageInfos);
		bundle.putInt("index", position);
		bundle.putBoolean("isFromJss", downloadOriginal);
		bundle.putString("sendOrRec", sendOrRec);
		bundle.putString("from", "chat");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public final ArrayList<ActivityImagePreview.ImageInfo> buildImageInfos(String UNpin, String senderId, BaseMessage msg, String target, String thumbnail, String srcPath, final String key) {
		ArrayList<ActivityImagePreview.ImageInfo> imageInfos = new ArrayList<ActivityImagePreview.ImageInfo>();
		if (msg instanceof TcpUpAsk) {
			// For a sent message the display path is target if set, otherwise srcPath, otherwise
			// the thumbnail. The "clicked original" value comes from the user store for this user,
			// sender and key.
			String s = ForegroundAppSetting.getInstance().getUserStore().getRecentChatMsgIsClickOriginal(UNpin, senderId, key);

			TcpUpAsk ask = ((TcpUpAsk) msg);
			String imgPath = "";
			if (!TextUtils.isEmpty(target)) {
				imgPath = target;
			} else if (!TextUtils.isEmpty(srcPath)) {
				imgPath = srcPath;
			} else {
				imgPath = thumbnail;
			}

			ActivityImagePreview.ImageInfo imageInfo = new ActivityImagePreview.ImageInfo(ChatTextUtils.extractHtmlUrl(activity, ask.body.msgtext.D), imgPath, ask.msg_id, ask.timestamp, thumbnail, s,
					srcPath);
			imageInfos.add(imageInfo);
		} else {
			// Received messages use target as given and take the clicked-original value from their
			// VerForDBorUi. Either way the list holds exactly one entry.
			TcpDownAnswer answer = ((TcpDownAnswer) msg);
			ActivityImagePreview.ImageInfo imageInfo = new ActivityImagePreview.ImageInfo(ChatTextUtils.extractHtmlUrl(activity, answer.body.msgtext.D), target, answer.msg_id, answer.timestamp, thumbnail,
					answer.verForDBorUi.isCliclOriginal, srcPath);
			imageInfos.add(imageInfo);
		}
		return imageInfos;
	}

	public final void downloadImage(VerForDBorUi verForDBorUi, ViewHolder holder, BaseMessage msg, File savePath, ViewHolder viewHolder, String url, String url1, boolean autoDownload) {
		Logger.d("JDIM", "图片不存在,需下载");
		// A download starts only from state 0, which it sets to 1 first, so repeated binds during
		// a download do not start another. The left bubble and the download spinner are shown.
		// ImageLoader receives the save path, both urls, the image, spinner and label views, and
		// the autoDownload flag.
		if (verForDBorUi.downloadState == 0) {
			// 开始下载
			verForDBorUi.downloadState = 1;

			holder.chatImageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
			holder.chatImageTwo.setVisibility(View.VISIBLE);
			startLoadingAnimation(holder.chatImageTwo);

			ImageLoader loader = new ImageLoader();
			loader.setListener(new ImageDownloadCallback(this, msg, holder, verForDBorUi, savePath, autoDownload, viewHolder, verForDBorUi, url, url1));
			loader.load(activity, savePath.getAbsolutePath(), url1, url, holder.chatImage, holder.chatImageTwo, holder.chatText, autoDownload);
		} else {
			Logger.d(TAG, "图片正在下载...");
		}

	}

	private void loadGifPath(ImageView imageView, String gifPath) {
		final ImageTag tag = (ImageTag) imageView.getTag();
		// In cache-only mode a bitmap is shown from memory, or else the GIF's current frame, or
		// else the placeholder. No file is decoded in this mode.
		if (cacheOnly) {
			Bitmap bmp = MemoryCache.getBitmap(String.valueOf(gifPath));
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				if (tag.message.body.gif_drawable == null) {
					imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
				} else {
					Bitmap bitmap = tag.message.body.gif_drawable.getCurrentFrame();
					if (bitmap == null) {
						imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
					} else {
						imageView.setImageBitmap(bitmap);
					}
				}
			}
		} else {
			// The first time, a GifAnimationDrawable is built from the file and stored on the
			// message body, with GifLoadCallback holding the view. The drawable is not set on the
			// view here, and an IOException leaves the view unchanged. Later binds reuse the
			// stored drawable and restart it with setVisible.
			if (tag.message.body.gif_drawable == null) {
				try {
					tag.message.body.gif_drawable = new GifAnimationDrawable(new File(gifPath), new GifLoadCallback(this, tag, imageView, gifPath));
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				tag.message.body.gif_drawable.setOneShot(false);

			} else {
				imageView.setImageDrawable(tag.message.body.gif_drawable);
				tag.message.body.gif_drawable.setVisible(true, true);
			}
		}
	}

	/**
	 * Switches loadGifPath and loadGifFile between memory-only display and decoding GIF files.
	 */
	public final void setCacheOnly(boolean cacheOnly) {
		this.cacheOnly = cacheOnly;
	}

	private boolean cacheOnly = false;

	/**
	 * Same flow as loadGifPath, for smiley files: the drawable is stored on the given body and
	 * reused by later binds. In cache-only mode a memory miss shows the placeholder.
	 */
	public final void loadGifFile(ImageView imageView, File gifFile, TcpUpAsk.Body body) {

		if (cacheOnly) {
			Bitmap bmp = MemoryCache.getBitmap(gifFile.getAbsolutePath());
			if (bmp != null) {
				imageView.setImageBitmap(bmp);
			} else {
				imageView.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
			}
		} else {

			if (body.gif_drawable == null) {
				try {
					body.gif_drawable = new GifAnimationDrawable(gifFile, new GifFileLoadCallback(this, body, imageView, gifFile));
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}

				body.gif_drawable.setOneShot(false);

			} else {
				imageView.setImageDrawable(body.gif_drawable);
				body.gif_drawable.setVisible(true, true);
			}
		}
	}

	/**
	 * A view with no tag gets a new one. An existing tag keeps its values unless it belongs to a
	 * different msg_id, in which case message, position and isGif are all replaced. For a sent
	 * message, message is set to null.
	 */
	private static void setImageTag(ImageView view, int position, BaseMessage m, boolean isGif) {
		TcpDownAnswer msg = null;
		if (m != null && m instanceof TcpDownAnswer) {
			msg = (TcpDownAnswer) m;
		}
		ImageTag tag = (ImageTag) view.getTag();
		if (tag == null) {
			tag = new ImageTag();
			tag.position = position;
			tag.message = msg;
			tag.isGif = isGif;
		} else {
			if (!tag.message.msg_id.equals(m.msg_id)) {
				tag.message = msg;
				tag.position = position;
				tag.isGif = isGif;
			}
		}
		view.setTag(tag);
	}

	/**
	 * Views found by createMessageView for one row layout. Fields that only the other layout has
	 * stay null.
	 */
	final class ViewHolder {
		public TextView chatContentText;
		public ImageView chatContentSmily;
		public CircleImageView userHead;
		public View chatImageWrapper;
		public FrameLayout chatImageOverlay;
		public ImageView chatImage;
		public ImageView chatImageTwo;
		public ImageView chatImageTwoRight;
		public TextView chatImageText;
		public TextView chatText;
		public TextView audioPlayTime;
		public TextView sendTimeText;
		public RelativeLayout chatHistoryLayout;
		public LinearLayout systemMsgLayout;
		public TextView systemMsgText;
		public TextView systemMsgTime;
		private RelativeLayout orderLayout;
		private ImageView orderImage;
		private TextView orderIdText;
		private TextView orderPriceText;
		private TextView orderTimeText;
		public LinearLayout chatLeftLayout;

		/**
		 * Set by createMessageView and compared in getView to decide whether a recycled row can be
		 * reused.
		 */
		public boolean incoming = true;
		public LinearLayout chatContentLayout;
		public RelativeLayout recommendProductLayout;
		public RelativeLayout productLayout;
		public RelativeLayout productInfoLayout;
		public RelativeLayout productLoadingLayout;
		public TextView sendProductTimeText;
		public TextView sendOrderTimeText;
		public ImageView productImage;
		public TextView productName;
		public TextView productPrice;
		public TextView productUrlText;

		public TextView productSendButton;
		public TextView productServerTip;
		public ProgressBar productLoadingBar;
		public TextView productLoadingText;
		public TextView noticeText;
		private LinearLayout contentTextLayout;
		private RelativeLayout evaluateLayout;
		private TextView evaluateNameText;
		LinearLayout evaluateCheckLayout;
		ImageView evaluateCheckboxOne;
		ImageView evaluateCheckboxTwo;
		ImageView evaluateCheckboxThree;
		ImageView evaluateCheckboxFour;
		ImageView evaluateCheckboxFive;
		TextView evaluateDetailText;
		TextView evaluateButton;
		TextView evaluateResultText;

		/**
		 * Set once a bitmap has been shown in chatImage, together with the file path it came from.
		 */
		public boolean imageLoaded = false;

		public String imagePath;
		public LinearLayout goToJimiLayout;
		public ImageButton msgStateButton;
		public ProgressBar msgSendProgress;
		public TextView goToJimiText;
		public TextView goToJimiPreText;
		public TextView goToJimiEndText;

		private ViewHolder() {
		}

		ViewHolder(byte unused) {
			this();
		}
	}
}
