/*
 * Renders a chat-history ListView whose items are sent messages (TcpUpAsk) and received messages
 * (TcpDownAnswer), using a right-hand or left-hand row layout for each. getView first classifies a
 * message that still has chatMsgType 0 by inspecting its text and kind, and writes that type back
 * to the user store. It then resets the recycled row and fills it as one of these: a text bubble,
 * a product-link card, an HTML link, an evaluation card, an audio bubble or a picture. Pictures
 * come from the memory cache, then the disk cache, and otherwise from a download whose progress is
 * tracked in VerForDBorUi.downloadState. Click listeners built here lead to image preview, audio
 * playback and option dialogs. The message list is the caller's own list, and prependMessages
 * inserts older history at its front.
 */
package com.jd.mobiledd.sdk.foreground.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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
import com.jd.mobiledd.sdk.foreground.activity.ActivityImagePreview;
import com.jd.mobiledd.sdk.foreground.audio.AudioDownloader;
import com.jd.mobiledd.sdk.foreground.view.CircleImageView;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.VerForDBorUi;
import com.jd.mobiledd.sdk.message.iep.receive.IepChatList;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.message.iep.receive.IepOrderList;
import com.jd.mobiledd.sdk.message.receive.TcpDownAnswer;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.mobiledd.sdk.utils.ChatTextUtils;
import com.jd.mobiledd.sdk.utils.BitmapFileUtils;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DialogUtils;
import com.jd.mobiledd.sdk.utils.DigestUtils;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.MemoryCache;
import com.jd.mobiledd.sdk.utils.SmileyParser;
import com.jd.mobiledd.sdk.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HistoryMessageAdapter extends BaseAdapter {

	static final String logTag = HistoryMessageAdapter.class.getSimpleName();

	private LayoutInflater inflater;

	/**
	 * Scratch slot that is overwritten on every bind with the avatar chosen for the current row.
	 * It holds no per-row state between binds.
	 */
	private Drawable avatarDrawable;

	Activity activity;
	/**
	 * One downloader serves every product image. Its callbacks go to a NotifyHandler built on this
	 * adapter rather than to a particular row.
	 */
	private BitmapDownloader productImageLoader;
	

	/**
	 * Written only by buildImageList.
	 */
	int imageListSize = 0;

	private ListView listView;

	/**
	 * Pixel sizes converted once from dp in the constructor: 100dp for picture width, and 40dp to
	 * 150dp for the audio bubble width.
	 */
	private int maxImageWidth, minAudioWidth,  maxAudioWidth;
	private Drawable overlayDrawable;

	TextView titleView;

	/**
	 * This is the caller's list reference, not a copy. getView casts each element to BaseMessage
	 * and expects a TcpUpAsk or a TcpDownAnswer.
	 */
	private List<Object> messages;
	LinearLayout footerLayout;

	ForegroundAppSetting sdkSession;
	
	/**
	 * Backing data for the SimpleAdapter in the text-function dialog. It is cleared and refilled
	 * on each showTextFunctionDialog call.
	 */
	ArrayList<Map<String, Object>> historyFunctions = new ArrayList<Map<String, Object>>();
	
	private boolean listEnabled = true;

	/**
	 * Keeps references to the activity, list, footer and title views, and precomputes the pixel
	 * sizes that getView uses for picture and audio rows.
	 */
	public HistoryMessageAdapter(Activity context, ListView listView,
			List<Object> coll, LinearLayout footerLayout, TextView titleView) {

		productImageLoader = new BitmapDownloader(context,new NotifyHandler(this));		
		
		this.messages = coll;
		this.listView = listView;
		this.inflater = LayoutInflater.from(context);
		this.activity = context;
		this.footerLayout = footerLayout;
		this.titleView = titleView;
		sdkSession = ForegroundAppSetting.getInstance();
		overlayDrawable = context.getResources().getDrawable(
				R.drawable.jd_dongdong_sdk_overlay);


		// applyDimension scales dp by display density. For example, at density 2.0, 100dp becomes
		// 200px, 40dp becomes 80px and 150dp becomes 300px.
		maxImageWidth = (int)TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,100, context.getResources().getDisplayMetrics());
		minAudioWidth = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,40, context.getResources().getDisplayMetrics());
		maxAudioWidth = (int)TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP,150, context.getResources().getDisplayMetrics());
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Sent messages are type 0 and everything else is type 1. The value must stay below
	 * getViewTypeCount's 2 so that ListView only recycles a row into a position of the same type.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = (messages.get(position) instanceof TcpUpAsk == true) ? 0 : 1;
		if(position == 8){
            Logger.e("hh--", "........");

		}
        Logger.e("hh--","getItemViewType........"+position+":"+type);
		return type;
	}

	@Override
	public int getViewTypeCount() {
        Logger.e("hh--","Count........");

		// Must match the number of distinct values that getItemViewType can return.
		return 2;
	}


	// Requests the product info for the given product id
	public final void loadProductInfo(String productId,ViewHolder holder,VerForDBorUi ver,BaseMessage message) {
		if (TextUtils.isEmpty(productId))
			return;
		// An empty or null id returns before any request is made. The handler is given the task,
		// ver, message, holder and id together, and any exception from setup or execute is printed
		// and dropped.
		TBoGetProductInfo task = new TBoGetProductInfo();
		ProductInfoResponseHandler handler = new ProductInfoResponseHandler(this, task,ver,message,holder,productId);
		task.setOnEventListener(handler);
		try {
			task.pid = productId;
			task.aid = ForegroundAppSetting.getInstance().userAid;
			task.uid = ForegroundAppSetting.getInstance().userPin;
			task.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without change when there is no body. The price text has its "&yen;" entity replaced
	 * by the yen sign. On a cache miss, a download starts and productImage keeps its current
	 * bitmap.
	 */
	final void bindProduct(ViewHolder holder, IepGetProduct productInfo){
		if(productInfo == null || productInfo.body == null){
			return ;
		}
		
		holder.productNameText.setText(productInfo.body.name);
		if (productInfo != null&&productInfo.body  != null&&productInfo.body.price!=null){
			holder.productPriceText.setText(productInfo.body.price.replace("&yen;", "¥"));
		}
		
		holder.productServerTip.setText(productInfo.body.serviceInfo);
		
		// The cache is looked up by the local path, while the download is requested by the remote
		// imgurl. On a miss, only the download is started here.
		Bitmap bitmap= BitmapCache.getInstance().getBitmap(productInfo.body.imgLocalPath);
		if(bitmap == null){
			productImageLoader.loadBitmap(productInfo.body.imgurl);
		}else{
			holder.productImage.setImageBitmap(bitmap);
		}
	}
	/**
	 * 预解析图片
	 */
	public final void preloadImages(){
		// Walks every item in order. An item that is not a TcpUpAsk is cast to TcpDownAnswer, and
		// a download is queued only for a non-empty imgurl whose local path is missing from
		// BitmapCache.
		int count = getCount();
		for(int i=0;i<count;i++){
			Object object = getItem(i);
			IepGetProduct.Body body;
			if(object instanceof  TcpUpAsk){
				body  = ((TcpUpAsk) object).verForDBorUi.iepGetProduct.body;
			}else{
				body  = ((TcpDownAnswer) object).verForDBorUi.iepGetProduct.body;
			}
			if(!TextUtils.isEmpty(body.imgurl)){
				Logger.d("TAG","FriendAdapter->VHOrderListAdapter->url->"+body.imgurl);
				Logger.d("TAG","FriendAdapter->VHOrderListAdapter->path->"+body.imgLocalPath);
				if(BitmapCache.getInstance().getBitmap(body.imgLocalPath) == null){
					
					productImageLoader.loadBitmap(body.imgurl);
				}
			}
		}
	}
	
	/**
	 * Uses the endlessly repeating animation resource with a linear interpolator and a 1000 ms
	 * cycle, so the loading indicator turns at a steady rate.
	 */
	void playLoadingAnimation(ImageView imageView) {
		Animation animation = AnimationUtils.loadAnimation(activity,
				R.anim.jd_dongdong_sdk_infinite_anim);
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        animation.setDuration(1000);
        imageView.startAnimation(animation);
    }
	
	@Override
	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertview,ViewGroup parent){
		Logger.e(logTag,"position: "+position);
		 if(position == 8){
            Logger.e(logTag, "coll.size(): "+messages.size());
		 }
		ViewHolder holder = null;
		BaseMessage entity = null;
		TcpUpAsk.Body body = null;
		VerForDBorUi ver = null;
		IepOrderList.Body iepOderList = null;
		IepGetProduct.Body productBody=null;
		boolean isComMsg = false;
		// A TcpUpAsk is a sent message (isComMsg false). A TcpDownAnswer is a received one
		// (isComMsg true) and also carries an order list and a product body. Any other type leaves
		// body and ver null.
		entity = (BaseMessage) messages.get(position);
		if (entity instanceof TcpUpAsk) {
			body = ((TcpUpAsk) entity).body;
			ver = ((TcpUpAsk)entity).verForDBorUi;
			isComMsg = false;
		} else if (entity instanceof TcpDownAnswer) {
			body = ((TcpDownAnswer) entity).body;
			ver = ((TcpDownAnswer)entity).verForDBorUi;
			iepOderList = ( (TcpDownAnswer)entity).mIepOrderListBody;
			productBody = ( (TcpDownAnswer)entity).mgProductBody;
			isComMsg = true;
		}

		// A chatMsgType of 0 means the message is not yet classified. Plain text also maps back to
		// 0, so text rows go through this block on every bind.
		if(ver.chatMsgType == 0){		
			int type =0;
				String msgContent = body.msgtext.D;
				if (!TextUtils.isEmpty(msgContent)) {
					// The test uses indexOf > 0, so a marker at index 0 does not count. For
					// picture content, D is replaced by the URL that extractImageUrl pulls out of
					// the markup.
					if (msgContent.indexOf("image-file") > 0
							|| msgContent.indexOf("message-img") > 0) {
						type = 1; // picture
						body.msgtext.D = ChatTextUtils
								.extractImageUrl(msgContent);
					} else {
						// The order of checks matters: a leading "<a href" wins over kind. After
						// that, kind 2 gives 3 (audio), kind 3 gives 4, kind 1 gives 0 (text) and
						// any other kind gives 5. For example, kind 2 with text "hi" becomes 3,
						// while kind 2 with "<a href=..." becomes 2.
						if (msgContent.startsWith("<a href")) {
							type = 2; // html link
						} else if (body.kind == 2) {
							type = 3; // audio
						} else if (body.kind == 3) {
							type = 4;
						} else if(body.kind == 1) {
							type = 0; // text
						} else {
							type = 5;
						}
						body.msgtext.D = ChatTextUtils
								.replaceEmojiImages(msgContent);
					}
				}
				// Because D was rewritten on the same entity, updateChatMsg stores the cleaned
				// text together with the type. A store failure is ignored and leaves the new type
				// only in memory.
				ver.chatMsgType = type;
				try {
					ForegroundAppSetting.getInstance().getUserStore()
							.updateChatMsg(entity.msg_id, entity);
				} catch(Exception e) {
				}
			
		}

		// kind 6 is forced back to 0 after classification, so such messages always go through the
		// text or product branch.
		if(body.kind==6){
			ver.chatMsgType = 0;
		}
		
		// A recycled row is reused only if its side matches this message's side. Otherwise a fresh
		// row is inflated, because left and right layouts hold different views.
		if (convertview == null) {
			convertview = createItemView(isComMsg);
		} else if (((ViewHolder) convertview.getTag()).isLeft != isComMsg) {
			convertview = createItemView(isComMsg);
		}
		holder = (ViewHolder) convertview.getTag();

		// Rows are recycled, so the previous message's click listener, animation, bitmap and
		// evaluation state are cleared before binding. Fields absent from one side's layout are
		// null, which is why they are null-checked.
		holder.chatContentText.setOnClickListener(null);

		try {
			if (holder.chatImage != null) {
				holder.chatImage.clearAnimation();
				holder.chatImage.setImageBitmap(null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(holder.evaluateLayout!= null){
			holder.evaluateLayout.setVisibility(View.GONE);
		}
		if(holder.evaluateCheckLayout!= null){
			holder.evaluateCheckLayout.setVisibility(View.VISIBLE);
		}
		if(holder.evaluateDetailText!= null){
			holder.evaluateDetailText.setVisibility(View.VISIBLE);
		}
		if(holder.evaluateResultText!= null){
			holder.evaluateResultText.setVisibility(View.GONE);
		}
		if(holder.goToJimiLayout!=null){
			holder.goToJimiLayout.setVisibility(View.GONE);
		}
		
		String url;
		
		if (!TextUtils.isEmpty(body.msgtext.D)) {
			// downloadState 3 shows an "error" label and removes the image's click listener. For
			// any other state, the label is hidden when the row has one.
			if(ver.downloadState!=3){
				if(holder.chatImageText!=null){
					holder.chatImageText.setVisibility(View.GONE);
				}
			}else{
				
				holder.chatImageText.setVisibility(View.VISIBLE);
				holder.chatImageText.setText("error");
				holder.chatImage.setOnClickListener(null);
			}
			// Captured as finals so that the listeners created below keep this message's text and
			// type.
			final String msg = body.msgtext.D.toString();
			final int chatMsgType = ver.chatMsgType;
			switch (chatMsgType) {
			case 0:
				if (holder.systemMsgLayout != null) {
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				if(holder.contentTextLayout !=null){
					holder.contentTextLayout.setVisibility(View.VISIBLE);
				}
				if (holder.chatLeftMsgLayout != null) {
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				holder.chatImage.clearAnimation();
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatImage.setImageBitmap(null);
				holder.audioPlayTime.setVisibility(View.GONE);				
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.GONE);	
				
				holder.productLoadingProgress.clearAnimation();
				holder.contentImageLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);
				
				boolean isRecommendProduct;
				
				String text = body.msgtext.D;
				
				if(TextUtils.isEmpty(text))
				{
					isRecommendProduct = false;
				} else {
					int start = text.indexOf("http://");
					if(start >= 0){
						text = text.substring(start);
					}
					
					start = text.indexOf(".html");
					if(start > 0){
						start+=5;
						text = text.substring(0,start);
					}
					
					Pattern p = Pattern.compile("^http://item.jd.com/([0-9]+)\\.html$");
					Matcher m =p.matcher(text);
					isRecommendProduct = m.matches();
				}
				
				if(isRecommendProduct){
					holder.chatContentText.setVisibility(View.GONE);
					holder.recommendProductLayout.setVisibility(View.VISIBLE);
					holder.productUrlText.setText(body.msgtext.D);
					
					holder.productInfoLayout.setVisibility(View.GONE);
					holder.productLoadingLayout.setVisibility(View.GONE);
					
					// The product id comes from the first digits-then-".html" match. For example,
					// "12345.html" is matched and then cut before the '.', giving "12345".
					String url2 = body.msgtext.D;
					String pid = null;
					
					if(!TextUtils.isEmpty(url2)) {
						Pattern p = Pattern.compile("([0-9]+)\\.html");
						Matcher m = p.matcher(url2);
						if(m.find())
						{
							pid = m.group();
						}
						if(!TextUtils.isEmpty(pid)) {
							int end = pid.indexOf('.');
							pid = pid.substring(0,end);
							Logger.i(logTag, "productId----: "+pid);
						}
					}

					String productId = pid;
					
					// The click listener is attached even when pid is null. If ver already holds a
					// product name, the card is bound from it; otherwise the loading layout is
					// shown and a request is made.
					holder.productInfoLayout.setOnClickListener(new JumpToProductClickListener(this, productId));
					if (!TextUtils.isEmpty(ver.iepGetProduct.body.name)) {
						holder.productInfoLayout.setVisibility(View.VISIBLE);
						bindProduct(holder, ver.iepGetProduct);
					} else {
						holder.productLoadingLayout.setVisibility(View.VISIBLE);
						loadProductInfo(productId, holder, ver, entity);
					}
					
				}else{
					holder.contentImageLayout.setVisibility(View.VISIBLE);
					holder.chatContentText.setVisibility(View.VISIBLE);
					// Literal backslash-n sequences become real newlines. The evaluation prefix
					// string is removed and the text trimmed before emoji parsing. All link kinds
					// are auto-linked, and long press copies the original msg.
					body.msgtext.D = body.msgtext.D.replace("\\n", "\n");
					String evaPrefix = activity.getResources().getString(R.string.eva_pre);
					String ret = body.msgtext.D.replace(evaPrefix, "").trim().toString();
					CharSequence spannableString = parseEmoji(ret);
					
					holder.chatContentText.setText(spannableString);
					holder.chatContentText.setAutoLinkMask(Linkify.ALL);
					holder.chatContentText.setOnLongClickListener(new CopyTextLongClickListener(this, msg));
				}
				break;
				
			// The text is shown rendered from HTML, while the click listener receives the raw
			// markup.
			case 2:	//html link
				
				if(holder.systemMsgLayout != null){
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				if (holder.chatLeftMsgLayout != null) {
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				holder.audioPlayTime.setVisibility(View.GONE);
				holder.chatImageWrapper.setVisibility(View.GONE);
				holder.chatImage.setVisibility(View.GONE);
				holder.chatContentText.setVisibility(View.VISIBLE);
				holder.chatContentText.setText(Html.fromHtml(msg));
				holder.chatContentText.setOnClickListener(new AnchorLinkClickListener(activity, msg));
				break;
			// The classification above only produces 0 to 5. When SdkPrefs reports an evaluation
			// for this user, name and msg_id, the checkboxes and button are hidden and the stored
			// evaluation text is shown instead.
			case 6:
				if(holder.chatLeftMsgLayout != null){
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				
				if(holder.systemMsgLayout != null){
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				holder.contentImageLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);
				holder.evaluateLayout.setVisibility(View.VISIBLE);
				holder.userHead.setVisibility(View.GONE);
				
				
				if(SdkPrefs.isEvaSuccess(activity, sdkSession.userPin,sdkSession.name,entity.msg_id)){
					holder.evaluateCheckLayout.setVisibility(View.GONE);
					holder.evaluateDetailText.setVisibility(View.VISIBLE);
					holder.evaluateDetailText.setText(sdkSession.getUserStore().selectEvaImage(sdkSession.userPin,sdkSession.name,entity.msg_id));
					holder.evaluateButton.setVisibility(View.GONE);
				}
				
				CharSequence eva6 = parseEmoji(body.msgtext.D);
				// The title is the emoji-parsed text with the evaluation prefix removed, preceded
				// by a fixed bracketed tag.
				holder.evaluateNameText.setText("[邀评]"+eva6.toString().replace(activity.getResources().getString(R.string.eva_pre), ""));
				holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
				break;
			// Type 5, which covers unrecognised kinds, renders the same evaluation card as case 6
			// but skips the stored-result check.
			case 5:
				if(holder.chatLeftMsgLayout != null){
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				
				if(holder.systemMsgLayout != null){
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				holder.contentImageLayout.setVisibility(View.GONE);
				holder.recommendProductLayout.setVisibility(View.GONE);
				holder.evaluateLayout.setVisibility(View.VISIBLE);
				holder.userHead.setVisibility(View.GONE);
				
				CharSequence eva5 = parseEmoji(body.msgtext.D);
				holder.evaluateNameText.setText("[邀评]"+eva5.toString().replace(activity.getResources().getString(R.string.eva_pre), ""));
				holder.evaluateButton.setBackgroundResource(R.drawable.jd_dongdong_sdk_eva_bg_confirm_unenable);
				break;				
			case 3: //audio	
				holder.chatImageTwoRight.setVisibility(View.GONE);
				if(holder.systemMsgLayout != null){
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				if (holder.chatLeftMsgLayout != null) {
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				holder.chatContentText.setVisibility(View.GONE);	
				holder.audioPlayTime.setVisibility(View.VISIBLE);	
				// The duration is shown with a trailing double quote; for example, 7 becomes 7".
				holder.audioPlayTime.setText(body.duration + "\"");
				final int imgRes = (isComMsg ? R.drawable.jd_dongdong_sdk_audio_play_left_3
						: R.drawable.jd_dongdong_sdk_audio_play_right_3);
				holder.chatImage.setImageResource(imgRes);				
				final int maxAudioWidth = this.maxAudioWidth;
				final int minAudioWidth = this.minAudioWidth;	
				holder.chatImageWrapper.setBackgroundResource(isComMsg ? R.drawable.jd_dongdong_sdk_chatfrom_bg : R.drawable.jd_dongdong_sdk_chatto_bg);
				holder.chatImageWrapper.setVisibility(View.VISIBLE);

				holder.chatImage.setScaleType(isComMsg ? ImageView.ScaleType.FIT_START : ImageView.ScaleType.FIT_END);
				holder.chatImage.setAdjustViewBounds(false);
				// In dp terms, the width is 40 + duration/10 × 110. For example, duration 0 gives
				// 40, 5 gives 95, 10 gives 150, and 20 gives 260, which is capped at 150. The real
				// values are the pixel equivalents.
				ViewGroup.LayoutParams lp = holder.chatImage.getLayoutParams();
				// Width grows with the duration, capped at the maximum audio width
				lp.width = (int)Math.min(maxAudioWidth, body.duration * 1.0f / 10.0f * (maxAudioWidth - minAudioWidth) + minAudioWidth);
				holder.chatImage.setLayoutParams(lp);
				holder.chatImage.setVisibility(View.VISIBLE);
				ImageView img = holder.chatImage;
				// While ver marks playback, the frame animation is restarted on the recycled view,
				// and an AudioPlaybackChecker is posted to run on the row after 1000 ms.
				if(ver.isAudioPlaying){
					startAudioAnimation(holder.chatImage, isComMsg);
					convertview.postDelayed(new AudioPlaybackChecker(this,
							ver, img, isComMsg, convertview), 1000);
				}
				// Both listeners receive imgRes, the static icon for this side.
				img.setOnClickListener(new HistoryMessageClickListener(this,
						msg, isComMsg, imgRes, ver));
				img.setOnLongClickListener(new HistoryMessageLongClickListener(this,
						msg, isComMsg, imgRes, ver));
				
				break;
			// Type 4 only hides the image label. All other views keep the state set by the reset
			// block above.
			case 4:
				holder.chatImageText.setVisibility(View.GONE);
				break;
			case 1: // picture
				if (holder.chatLeftMsgLayout != null) {
					holder.chatLeftMsgLayout.setVisibility(View.VISIBLE);
				}
				if (holder.systemMsgLayout != null) {
					holder.systemMsgLayout.setVisibility(View.GONE);
				}
				if (holder.contentTextLayout != null) {
					holder.contentTextLayout.setVisibility(View.GONE);
				}
				holder.audioPlayTime.setVisibility(View.GONE);
				holder.chatContentText.setVisibility(View.GONE);
				holder.contentImageLayout.setVisibility(View.VISIBLE);
				holder.chatImageWrapper.setVisibility(View.VISIBLE);
				holder.chatImageWrapper
						.setBackgroundResource(isComMsg ? R.drawable.jd_dongdong_sdk_chatfrom_bg
								: R.drawable.jd_dongdong_sdk_chatto_bg);
				holder.chatImage.setVisibility(View.VISIBLE);
				holder.chatImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				holder.chatImage.setAdjustViewBounds(true);
				// The width is fixed at maxImageWidth. With adjustViewBounds on, the height
				// follows the bitmap's aspect ratio.
				ViewGroup.LayoutParams lp2 = holder.chatImage.getLayoutParams();
				lp2.width = maxImageWidth;
				holder.chatImage.setLayoutParams(lp2);
				holder.chatImage
						.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);

				if (isComMsg) {
					// For URLs containing this host marker, non-GIF images are fetched through a
					// 200×200 resized URL from splitUrl. GIFs keep the original URL.
					if (msg.contains("360buyimg")) {
						url = msg;
						if (!msg.endsWith(".gif")) {
							url = TBitmapUploader.splitUrl(msg, 200, 200, null,
									activity);
						}
						// The digest of msg is memoised in MemoryCache. It names three cache
						// files: the thumbnail, "/original" and "/big".
						String fileName = MemoryCache.getText(msg);
						if (fileName == null) {
							fileName = DigestUtils.digest(msg);
							MemoryCache.putText(msg, fileName);
						}
						File f = StorageUtils.getImageCacheFile(fileName
								+ ".png");
						File originalFile = StorageUtils
								.getImageCacheFile("/original" + fileName
										+ ".png");
						File bigFile = StorageUtils.getImageCacheFile("/big"
								+ fileName + ".png");

						Bitmap bitmap = null;
						// Lookup goes from the memory cache to the disk file, and a decoded file
						// is put back in the memory cache.
						if (f.exists()) {
							bitmap = MemoryCache.getBitmap(f.getAbsolutePath());
							if (bitmap == null) {
								bitmap = BitmapFileUtils.loadCachedBitmap(f);
								if (bitmap != null) {
									MemoryCache.putBitmap(f.getAbsolutePath(),
											bitmap);
								}
							}
						}

						// local=false, so the preview receives the separate original, thumbnail
						// and big paths.
						if (bitmap != null) {
							holder.chatImageTwo.setVisibility(View.GONE);
							holder.chatImage.setImageBitmap(bitmap);
							bindImageClick(holder.chatImage, originalFile
									.getAbsolutePath(), f.getAbsolutePath(), false,
									ver.downloadState, msg, bigFile
											.getAbsolutePath(), entity);
							holder.imageLoaded = true;
							holder.chatImagePath = f.getAbsolutePath();
						} else {

							// A stored flag of "0" means the user has to tap to download. Any
							// other value starts the download immediately.
							String downloadFlag = sdkSession.getUserStore()
									.selectChatMsgAutoDownLoadByContent(msg);
							if (downloadFlag.equals("0")) {
								holder.chatImageTwo.setVisibility(View.GONE);
								holder.chatImage
										.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
								holder.chatImageText
										.setVisibility(View.VISIBLE);
								holder.chatImageText.setText("点击下载");
								holder.chatImage
										.setOnClickListener(new HistoryResendFileClickListener(
												this, holder, ver, holder,
												entity, f, url, msg));

							} else {
								downloadImage(ver, holder, entity, f,
										holder, url, msg, false);
							}

						}
					} else {
						// Other received images use a single cache file. Its path is passed as
						// both original and big, with local=true and no thumbnail.
						String fileName = MemoryCache.getText(msg);
						if (fileName == null) {
							fileName = DigestUtils.digest(msg);
							MemoryCache.putText(msg, fileName);
						}
						File f = StorageUtils.getImageCacheFile(fileName
								+ ".png");

						Bitmap bitmap = loadBitmap(f);

						if (bitmap != null) {
							holder.chatImageTwo.setVisibility(View.GONE);
							holder.chatImage.setImageBitmap(bitmap);
							bindImageClick(holder.chatImage, f.getAbsolutePath(),
									null, true, ver.downloadState, msg, f
											.getAbsolutePath(), entity);
							holder.imageLoaded = true;
							holder.chatImagePath = f.getAbsolutePath();

						} else {
							String downloadFlag = sdkSession.getUserStore()
									.selectChatMsgAutoDownLoadByContent(msg);
							if (downloadFlag.equals("0")) {
								
								holder.chatImageTwo.setVisibility(View.GONE);
								holder.chatImage
										.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
								holder.chatImageText
										.setVisibility(View.VISIBLE);
								holder.chatImageText.setText("点击下载");
								holder.chatImage
										.setOnClickListener(new HistoryResendClickListener(
												this, holder, ver, holder,
												entity, f, msg));

							} else {
								// Here the source URL is msg itself and auto is true, unlike the
								// resized-URL path above, which passes false.
								downloadImage(ver, holder, entity, f,
										holder, msg, msg, true);
							}

						}
					}

					// While the download prompt is shown, taps on the label go to a listener that
					// does nothing, so they don't fall through to the views beneath.
					if(holder.chatImageText.getText().equals("点击下载")){
						holder.chatImageText.setOnClickListener(new NoopClickListener(this));
					}
				} else {
					// Sent pictures use localFilePath first, then thumbnailPath, and finally the
					// digest-named cache file, which is downloaded if it is missing.
					if (!TextUtils.isEmpty(ver.localFilePath)) {
						File f = new File(ver.localFilePath);

						Bitmap bitmap = loadBitmap(f);
						if (bitmap != null) {
							holder.chatImageTwoRight.setVisibility(View.GONE);
							holder.chatImage.setImageBitmap(bitmap);
							// Despite its name, bindImageLongClick attaches a click listener that
							// opens the sent-image preview.
							bindImageLongClick(holder.chatImage, f.getAbsolutePath(),
									null, msg, null, entity.msg_id, entity);
							holder.imageLoaded = true;
							holder.chatImagePath = f.getAbsolutePath();

						} else {
							holder.chatImageTwoRight.setVisibility(View.GONE);
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
						}
					} else if (!TextUtils.isEmpty(ver.thumbnailPath)) {
						File f = new File(ver.thumbnailPath);

						Bitmap bitmap = loadBitmap(f);
						if (bitmap != null) {
							holder.chatImageTwoRight.setVisibility(View.GONE);
							holder.chatImage.setImageBitmap(bitmap);
							bindImageLongClick(holder.chatImage, null,f.getAbsolutePath(),
									msg, f.getAbsolutePath(), entity.msg_id, entity);
							holder.imageLoaded = true;
							holder.chatImagePath = f.getAbsolutePath();

						} else {
							holder.chatImageTwoRight.setVisibility(View.GONE);
							holder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_default_download_icon);
						}
					}else {
						String fileName = MemoryCache.getText(msg);
						if (fileName == null) {
							fileName = DigestUtils.digest(msg);
							MemoryCache.putText(msg, fileName);
						}
						File f = StorageUtils.getImageCacheFile(fileName
								+ ".png");

						Bitmap bitmap = loadBitmap(f);

						if (bitmap != null) {
							holder.chatImageTwoRight.setVisibility(View.GONE);
							bindImageLongClick(holder.chatImage, null,f.getAbsolutePath(), msg, f
									.getAbsolutePath(), entity.msg_id, entity);
							holder.chatImage.setImageBitmap(bitmap);
						} else {
							downloadImage(ver, holder, entity, f,
									holder, msg, msg, false);
						}
					}
				}

				// Runs after every picture branch and replaces any earlier long-click listener on
				// the image with one that does nothing.
				holder.chatImage.setOnLongClickListener(new NoopLongClickListener(this));
				break;
			default:
				Logger.e(logTag, "未知类别的消息");
				break;
			}
		} else {
			// This is else-if, so the system layout is hidden only when the row has no left
			// message layout. Right rows have neither view.
			if (holder.chatLeftMsgLayout != null) {
				holder.chatLeftMsgLayout.setVisibility(View.GONE);
			} else if (holder.systemMsgLayout != null) {
				holder.systemMsgLayout.setVisibility(View.GONE);
			}
		}
		if (isComMsg) {
			if(!TextUtils.isEmpty(entity.from)){
				// The fixed server sender gets its own avatar. Any other sender is looked up in
				// the conversation store, and a missing entry gets the default avatar.
				if(!entity.from.equals("jdserver.com")){
					Object object = ForegroundAppSetting.getInstance().getUserStore().getConversationItem(ForegroundAppSetting.getInstance().userPin,entity.from);
					if(object == null){
						avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
						holder.userHead.setImageDrawable(avatarDrawable);
					}else{
						// If the stored item is some other type, userHead is left unchanged and
						// keeps the recycled row's previous image.
						if(object instanceof IepChatList.Body){
							IepChatList.Body contact = (IepChatList.Body)object;
							if (!TextUtils.isEmpty(contact.avatar)) {
								Bitmap bitmap = BitmapCache.getInstance().getBitmap(contact.avatarLocal);
								if(bitmap!= null){
									avatarDrawable = new BitmapDrawable(activity.getResources(), bitmap);
								}else{
									avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
								}
							} else {
								avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_girl114);
							}							
							
							holder.userHead.setImageDrawable(avatarDrawable);
						}
					}
				}else{
					avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_pic_jd114);
					holder.userHead.setImageDrawable(avatarDrawable);
				}
			}
		}else {
			// The user's avatar key from SdkPrefs is used as the BitmapCache key. Without a key or
			// a cached bitmap, the default head image is used.
			if (!TextUtils.isEmpty(SdkPrefs.getUserAvatar(activity, ForegroundAppSetting.getInstance().userPin))) {
				Bitmap bitmap = BitmapCache.getInstance().getBitmap(SdkPrefs.getUserAvatar(activity, ForegroundAppSetting.getInstance().userPin));
				if(bitmap!= null){
					avatarDrawable = new BitmapDrawable(activity.getResources(), bitmap);
				}else{
					avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_user_head);
				}
			} else {
				avatarDrawable = activity.getResources().getDrawable(R.drawable.jd_dongdong_sdk_user_head);
			}
			holder.userHead.setImageDrawable(avatarDrawable);
		}
		holder.chatHistoryLayout.setVisibility(View.GONE);

		// The first row always shows its time. For later rows, the label is cleared and hidden
		// when DateUtils.isWithinFiveMinutes(previous, current) is true. An empty timestamp leaves
		// the label as it was.
		if (!TextUtils.isEmpty(entity.timestamp)) {
			String time = entity.timestamp;

			if (position == 0) {
				time = DateUtils.formatRelativeTime(entity.timestamp);
				holder.sendTimeText.setVisibility(View.VISIBLE);
			} else {
				String preTime = "";
				BaseMessage preEntity = (BaseMessage) messages.get(position - 1);
				if(preEntity!= null){
					preTime = preEntity.timestamp;
				}
				if (DateUtils.isWithinFiveMinutes(preTime, time)) {
					time = "";
					holder.sendTimeText.setVisibility(View.GONE);
				} else {
					time = DateUtils.formatRelativeTime(entity.timestamp);
					holder.sendTimeText.setVisibility(View.VISIBLE);
				}
			}
			holder.sendTimeText.setText(time);
		}

		// Sent rows never show the send-state button or spinner in history.
		if (!isComMsg) {
			holder.sendStateButton.setVisibility(View.GONE);
			holder.sendStateProgress.setVisibility(View.GONE);
		}
		return convertview;

	}

	/**
	 * Inserts at index 0 and keeps the given order; for example, [C, D] with [A, B] prepended
	 * becomes [A, B, C, D]. Positions shift, so each row's time label is recomputed against its
	 * new neighbour on the next bind.
	 */
	public final void prependMessages(List<BaseMessage> olderEntities) {

		messages.addAll(0, olderEntities);
		notifyDataSetChanged();

	}
	/**
	 * Holds the view lookups for one inflated row. Fields that exist only in the other side's
	 * layout stay null.
	 */
	final class ViewHolder {
		private LinearLayout contentTextLayout;
		private RelativeLayout evaluateLayout;
		private TextView evaluateNameText;
		private LinearLayout evaluateCheckLayout;
		private ImageView checkboxOne;
		private ImageView checkboxTwo;
		private ImageView checkboxThree;
		private ImageView checkboxFour;
		private ImageView checkboxFive;
		private TextView evaluateDetailText;
		private TextView evaluateButton;
		private TextView evaluateResultText;
		public RelativeLayout chatHistoryLayout;
		public LinearLayout systemMsgLayout;
		public TextView systemMsgTime;
		public TextView systemMsgText;
		public LinearLayout chatLeftMsgLayout;
		public TextView audioPlayTime;
		public TextView sendTimeText;
		public TextView chatContentText;
		public CircleImageView userHead;
		public View chatImageWrapper;
		public FrameLayout chatImageOverlay;
		public ImageView chatImage;
		/**
		 * Set together with imageLoaded when a picture bitmap is actually shown.
		 */
		public String chatImagePath;
		public ImageButton sendStateButton;
		public ProgressBar sendStateProgress;
		public TextView chatImageText;
		public ImageView chatImageTwo;
		public ImageView chatImageTwoRight;
		public TextView chatImageTextRight;
		public LinearLayout contentImageLayout;		
		public RelativeLayout recommendProductLayout;		
		public RelativeLayout productInfoLayout;		
		public RelativeLayout productLoadingLayout;
		public ProgressBar productLoadingProgress;
		public TextView loadingText;
		public TextView productUrlText;
		public ImageView productImage;
		public TextView productNameText;
		
		
		public TextView productPriceText;		
		public TextView sendUrlButton;
		public TextView productServerTip;
		public LinearLayout goToJimiLayout;
		
		public boolean imageLoaded = false;
		// Whether the view is placed on the left of screen
		public boolean isLeft = true;
	}

	/**
	 * Checks the memory cache by absolute path, then decodes the file and caches the result.
	 * Returns null for a null or missing file, or when decoding fails.
	 */
	private static Bitmap loadBitmap(File file) {
		Bitmap bitmap = null;
		if (file != null && file.exists()) {
			bitmap = MemoryCache.getBitmap(file.getAbsolutePath());
			if (bitmap == null) {
				bitmap = BitmapFileUtils.loadBitmap(file);
				if (bitmap != null) {
					MemoryCache
					.putBitmap(file.getAbsolutePath(), bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * The resource must be an animation-list, because the view's drawable is cast to
	 * AnimationDrawable and started.
	 */
	static void startAudioAnimation(ImageView v, boolean isLeft) {
		v.setImageResource(isLeft ? R.anim.jd_dongdong_sdk_frame_audio_left_play_anim
				: R.anim.jd_dongdong_sdk_frame_audio_right_play_anim);
		AnimationDrawable ad = (AnimationDrawable)v.getDrawable();
		ad.start();
	}

	/**
	 * Does nothing unless an animation is showing. Otherwise it stops the animation and restores
	 * the static icon for the given side.
	 */
	static void stopAudioAnimation(ImageView v, boolean isLeft) {
		if (v.getDrawable() instanceof AnimationDrawable) {
			int imgRes = isLeft ? R.drawable.jd_dongdong_sdk_audio_play_left_3
					: R.drawable.jd_dongdong_sdk_audio_play_right_3;
			((AnimationDrawable) v.getDrawable()).stop();
			v.clearAnimation();
			v.setImageResource(imgRes);
		}
	}

	/**
	 * A new AudioDownloader is made for each call. Its listener receives imgRes, isLeft and ver,
	 * and the target view must be an ImageView.
	 */
	void playAudio(View view, String url, boolean isLeft, int imgRes, VerForDBorUi ver) {
		Logger.i("hh", "....语音哦。。。");
		AudioDownloader player = new AudioDownloader();
		player.setListener(new AudioDownloadHandler(this, imgRes, isLeft, ver));
		player.download(url, (ImageView) view);
	}

	/**
	 * Options come from a string array resource, and each becomes a map under "MSG_NAME", the key
	 * bound to the item TextView.
	 */
	void showTextFunctionDialog(String text) {
		String[] functions = activity.getResources().getStringArray(R.array.text_history_function);
		historyFunctions.clear();
		for (String function : functions) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("MSG_NAME", function);
			historyFunctions.add(map);
		}
		Dialog dialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_chat_text_function_dailog);
		dialog.setCanceledOnTouchOutside(true);
		((Button) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_btn))
				.setOnClickListener(new DismissDialogListener(this, dialog));
		ListView functionList = (ListView) dialog.findViewById(R.id.jd_dongdong_sdk_lv_text_function);
		functionList.setAdapter(new SimpleAdapter(activity, historyFunctions,
				R.layout.jd_dongdong_sdk_chat_text_function_item, new String[] { "MSG_NAME" },
				new int[] { R.id.jd_dongdong_sdk_tv_text_func_item_msg }));
		// The item listener gets the text and the dialog.
		functionList.setOnItemClickListener(new ClipOrSaveItemClickListener(this, text, dialog));
		dialog.show();
	}

	/**
	 * Two buttons, speaker and earpiece, each carry the same view, URL, side, icon and ver to
	 * their own listener along with the dialog.
	 */
	void showAudioPlayModeDialog(View view, String url, boolean isLeft, int imgRes, VerForDBorUi ver) {
		Dialog dialog = DialogUtils.createDialog(activity, R.layout.jd_dongdong_sdk_audio_play_mode_dailog);
		dialog.setCanceledOnTouchOutside(true);
		TextView speakerButton = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_speaker_btn);
		TextView headsetButton = (TextView) dialog.findViewById(R.id.jd_dongdong_sdk_audio_mode_headset_btn);
		speakerButton.setOnClickListener(new SwitchToSpeakerClickListener(this, dialog, view, url, isLeft, imgRes, ver));
		headsetButton.setOnClickListener(new SwitchToEarpieceClickListener(this, dialog, view, url, isLeft, imgRes, ver));
		dialog.show();
	}

	/**
	 * Posts HideAnimatedViewTask through runOnUiThread, so it can be called from a background
	 * loader. On the UI thread it runs at once.
	 */
	void updateImageOnUiThread(ImageView imageView) {
		activity.runOnUiThread(new HideAnimatedViewTask(this, imageView));
	}

	/**
	 * Inflates the side's layout without a parent. Left rows add the system, evaluation and
	 * content-text views; right rows add the send-state views; common views are bound for both.
	 * The holder is attached as the tag.
	 */
	private View createItemView(boolean isComMsg) {
		View convertView = null;
		if(isComMsg){
			convertView = this.inflater.inflate(
					R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_left, null);
		}else{
			convertView = this.inflater.inflate(
					R.layout.jd_dongdong_sdk_chat_activity_item_msg_text_right, null);
		}
		
		ViewHolder holder = new ViewHolder();
		if(isComMsg){
			holder.systemMsgLayout = (LinearLayout) convertView
					.findViewById(R.id.jd_dongdong_sdk_system_msg_ll);
			holder.systemMsgTime = (TextView) convertView
					.findViewById(R.id.jd_dongdong_sdk_system_msg_time);
			holder.chatLeftMsgLayout = (LinearLayout) convertView
					.findViewById(R.id.jd_dongdong_sdk_chat_left_msg_ll);
			holder.systemMsgText = (TextView) convertView
					.findViewById(R.id.jd_dongdong_sdk_system_msg_tv);
			
			holder.evaluateLayout = (RelativeLayout) convertView
					.findViewById(R.id.evaluate_lin);
			holder.evaluateNameText = (TextView) convertView
					.findViewById(R.id.eva_name);
			holder.evaluateCheckLayout =(LinearLayout) convertView
					.findViewById(R.id.eva_check_lin);
			holder.checkboxOne = (ImageView) convertView
					.findViewById(R.id.eva_checkbox_one);
			holder.checkboxTwo = (ImageView) convertView
					.findViewById(R.id.eva_checkbox_two);
			holder.checkboxThree = (ImageView) convertView
					.findViewById(R.id.eva_checkbox_three);
			holder.checkboxFour = (ImageView) convertView
					.findViewById(R.id.eva_checkbox_four);
			holder.checkboxFive = (ImageView) convertView
					.findViewById(R.id.eva_checkbox_five);
			holder.evaluateDetailText= (TextView) convertView
					.findViewById(R.id.eva_detail);
			holder.evaluateButton =  (TextView) convertView
					.findViewById(R.id.eva_button);
			holder.evaluateResultText =  (TextView) convertView
					.findViewById(R.id.eva_result);
			holder.contentTextLayout = (LinearLayout) convertView
					.findViewById(R.id.jd_dongdongd_sdk_content_text);
			
		}else{
			holder.sendStateButton = (ImageButton) convertView
					.findViewById(R.id.jd_dongdong_sdk_btn_msg_state);
			holder.sendStateProgress = (ProgressBar) convertView
					.findViewById(R.id.jd_dongdong_sdk_pb_msg_send_state);
			holder.goToJimiLayout = (LinearLayout)  convertView
					.findViewById(R.id.go_to_jimi_lin);
		}
		
		holder.audioPlayTime = (TextView) convertView
				.findViewById(R.id.jd_dongdong_sdk_audio_play_time);

		holder.chatHistoryLayout = (RelativeLayout) convertView
				.findViewById(R.id.jd_dongdong_sdk_rl_chat_history);
		holder.sendTimeText = (TextView) convertView
				.findViewById(R.id.jd_dongdong_sdk_tv_sendtime);

		holder.chatContentText = (TextView) convertView
				.findViewById(R.id.jd_dongdong_sdk_tv_chatcontent);

		holder.userHead = (CircleImageView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_userhead);

		holder.chatImageWrapper = convertView
				.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
		
		holder.chatImageTwoRight = (ImageView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two_right);
		
		holder.chatImageTextRight = (TextView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_text);
		holder.chatImageOverlay = (FrameLayout) convertView
				.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);

		holder.chatImage = (ImageView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
		
		holder.chatImageTwo = (ImageView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_chatimage_two);
		
		holder.chatImageText = (TextView) convertView
				.findViewById(R.id.jd_dongdong_sdk_iv_chat_text);

		// Recorded so that getView can detect a recycled row from the wrong side.
		holder.isLeft = isComMsg;
		holder.sendTimeText.setVisibility(View.GONE);
		holder.chatHistoryLayout.setVisibility(View.GONE);
		
		holder.contentImageLayout = (LinearLayout)convertView.findViewById(R.id.jd_dongdong_sdk_content_img_ll);
		
		holder.recommendProductLayout = (RelativeLayout)convertView.findViewById(R.id.jd_dongdong_sdk_recommet_product_rl);		
		holder.productInfoLayout = (RelativeLayout)convertView.findViewById(R.id.jd_dongdong_sdk_product_info_rl);
		holder.productLoadingLayout = (RelativeLayout)convertView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
		holder.productLoadingProgress = (ProgressBar)convertView.findViewById(R.id.jd_dongdong_sdk_pb_product_loading);
		holder.loadingText = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_loading_tv);
		holder.productUrlText = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_url);
		holder.productImage = (ImageView)convertView.findViewById(R.id.jd_dongdong_sdk_product_iv);
		holder.productNameText = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_name);
		holder.productPriceText = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
	
		holder.sendUrlButton = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
		// The send-URL button is always hidden in history rows.
		holder.sendUrlButton.setVisibility(View.GONE);
		
		holder.productServerTip = (TextView)convertView.findViewById(R.id.jd_dongdong_sdk_product_server_tip);
		
		// New rows default to the content area shown and the product card hidden.
		holder.contentImageLayout.setVisibility(View.VISIBLE);
		holder.recommendProductLayout.setVisibility(View.GONE);
		
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Returns null for a null message or when no SmileyParser instance exists.
	 */
	private static CharSequence parseEmoji(String message) {
		CharSequence emojiText = null;
		if (message instanceof String) {
			SmileyParser parser = SmileyParser.getInstance();
			if (parser != null) {
				emojiText = parser.replaceSmileys(message);
			}
		}
		return emojiText;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	/**
	 * Used for received images. No listener is attached when downloadState is 3, and the preview
	 * listener receives all the paths and the local flag.
	 */
	void bindImageClick(ImageView imageView, String originalUrl,
			String thumbnailUrl, boolean local, int downloadState,
			String sourceUrl, String bigUrl, BaseMessage message) {
		if (imageView != null) {
			if (downloadState != 3) {

				imageView
						.setOnClickListener(new ReceivedImagePreviewListener(this,
								originalUrl, thumbnailUrl, sourceUrl, bigUrl,
								message, local));
			}
		}
	}

	/**
	 * Used for sent images. It attaches a click (not long-click) listener carrying chatId.
	 */
	private void bindImageLongClick(ImageView imageView, String originalUrl,
			String thumbnailUrl, String sourceUrl, String bigUrl,
			String chatId, BaseMessage message) {
		if (imageView != null) {
			imageView.setOnClickListener(new SentImagePreviewListener(this,
					originalUrl, thumbnailUrl, sourceUrl, bigUrl, chatId,
					message));
		}
	}
	
	/**
	 * Bundle keys: "images" for the list, "index" for the selection, "isFromJss" for isSent,
	 * "sendOrRec" for chatId, and "from" fixed to "history".
	 */
	public static void openImagePreview(Context context,
			ArrayList<ActivityImagePreview.ImageInfo> imageList, int selectedIndex,
			boolean isSent, String chatId) {
		Intent intent = new Intent();
		intent.setClass(context, ActivityImagePreview.class);
		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("images", imageList);
		bundle.putInt("index", selectedIndex);
		bundle.putBoolean("isFromJss", isSent);
		bundle.putString("sendOrRec", chatId);
		bundle.putString("from", "history");
		intent.putExtras(bundle);
		context.startActivity(intent);
	}
	/**
	 * Builds a single-entry list. imageListSize is assigned the size of the still-empty list,
	 * which is 0.
	 */
	public final ArrayList<ActivityImagePreview.ImageInfo> buildImageList(String sendFrom,
			String sendTo, String smallPicUrl, String bigPicUrl,
			String sourceUrl,String chatId) {
		ArrayList<ActivityImagePreview.ImageInfo> result = new ArrayList<ActivityImagePreview.ImageInfo>();

		imageListSize = result.size();
		String particularMsgFilePath = ForegroundAppSetting.getInstance().getUserStore()
				.getRecentChatMsgIsClickOriginal(sendFrom, sendTo, sourceUrl);

		// The thumbnail falls back in order. For example, small "" with big "b.png" gives "b.png",
		// and both empty gives chatId.
		String thumbnail = TextUtils.isEmpty(smallPicUrl) ?
				TextUtils.isEmpty(bigPicUrl) ? chatId : bigPicUrl : smallPicUrl;

		ActivityImagePreview.ImageInfo info = new ActivityImagePreview.ImageInfo(ChatTextUtils.extractHtmlUrl(activity, sourceUrl),
				thumbnail, null, null, bigPicUrl,
				particularMsgFilePath, chatId);

		result.add(info);

		return result;
	}
	
	public final void downloadImage(VerForDBorUi ver, ViewHolder holder,
			BaseMessage entity, File f, ViewHolder holder2, String url,
			String msg, boolean auto) {
		Logger.d("JDIM", "图片不存在,需下载");
		// 0 means not started. It is moved to 1 before loading, so later binds of the same message
		// only show the spinner and do not start a second download.
		if (ver.downloadState == 0) {
			ver.downloadState = 1;
			if (holder.isLeft) {
				holder.chatImageTwo.setVisibility(View.VISIBLE);
				playLoadingAnimation(holder.chatImageTwo);
			} else {
				holder.chatImageTwoRight.setVisibility(View.VISIBLE);
				playLoadingAnimation(holder.chatImageTwoRight);
			}
			String oldKey = msg;
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.setListener(new ImageLoadResultHandler(this,
					oldKey, holder, ver, f, auto, entity, holder2, ver,
					url));
			// Left rows pass the left spinner and label, and right rows pass their own, so the
			// loader updates the matching side's views.
			if(holder.isLeft){
				 imageLoader.load(activity, f.getAbsolutePath(), msg, url,
			    		 holder.chatImage, holder.chatImageTwo, holder.chatImageText,auto);				
			}else{
				 imageLoader.load(activity, f.getAbsolutePath(), msg, url,
				    		 holder.chatImage, holder.chatImageTwoRight, holder.chatImageTextRight,auto);				
			}
		} else {
			// Download already in progress: only the side's loading indicator is shown again on
			// this recycled row.
			if(holder.isLeft){
		    	if (holder.chatImageTwo != null) {
		    		holder.chatImageTwo.setVisibility(View.VISIBLE);
					playLoadingAnimation(holder.chatImageTwo);
			    }				
			}else{
				if (holder.chatImageTwoRight != null) {
					holder.chatImageTwoRight.setVisibility(View.VISIBLE);
					playLoadingAnimation(holder.chatImageTwoRight);
				}				
			}
			Logger.d(logTag, "图片正在下载...");
		}
	}

	public final void disableListUpdates() {
		listEnabled = false;
	}

	public final void enableListUpdates() {
		listEnabled = true;
	}
}
