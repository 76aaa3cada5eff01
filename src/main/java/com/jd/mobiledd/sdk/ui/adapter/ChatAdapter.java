/*
 * Renders a chat conversation as a RecyclerView list, choosing a row layout from each message's
 * direction and body type and filling it with time, avatar, content and send state.
 * getItemViewType maps a message to an integer view type, onCreateViewHolder inflates the matching
 * layout into a holder class, and onBindViewHolder dispatches on the holder's class to the binding
 * for that kind of message. The adapter shares the message list and the list of ids checked for
 * deletion with its creator, and reads both on every bind. Text rows holding a product link may
 * request product details over HTTP, while link, file and product rows start other activities when
 * clicked.
 */
package com.jd.mobiledd.sdk.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.UserSession;
import com.jd.mobiledd.sdk.db.bean.ChatMessage;
import com.jd.mobiledd.sdk.db.bean.LastMessage;
import com.jd.mobiledd.sdk.db.dao.LastMessageDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutor;
import com.jd.mobiledd.sdk.http.protocol.TBitmapUploader;
import com.jd.mobiledd.sdk.http.protocol.TBoGetProductInfo;
import com.jd.mobiledd.sdk.message.EnumMessageDirection;
import com.jd.mobiledd.sdk.message.EnumMessageReadStatus;
import com.jd.mobiledd.sdk.message.EnumMessageSendStatus;
import com.jd.mobiledd.sdk.message.iep.receive.IepGetProduct;
import com.jd.mobiledd.sdk.ui.activity.ActivityChattingEdit;
import com.jd.mobiledd.sdk.ui.widget.AutoLinkTextView;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.FileUtils2;
import com.jd.mobiledd.sdk.utils.ImageLoader;
import com.jd.mobiledd.sdk.utils.JdLinkUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;
import com.jd.mobiledd.sdk.utils.SmileyManager;
import com.weltetia.common.deeplinkhelper.DeeplinkProductDetailHelper;
import com.weltetia.common.entity.SourceEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holder classes, not view types, drive binding. A type added to getItemViewType needs a branch in
 * onCreateViewHolder and one in onBindViewHolder, or it draws as a blank row.
 */
public class ChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	static final String TAG = ChatAdapter.class.getSimpleName();
	ActivityChattingEdit activity;
	/**
	 * Entries are ChatMessage objects or null. A null entry stands for the loading row while
	 * showLoadingItem is true.
	 */
	private List<Object> messages;
	private LayoutInflater inflater;// 来得到Context上下文的layoutInflater对象的一个引用
	/**
	 * Voice bubble width bounds in pixels, converted once from 40dp and 150dp in the constructor.
	 */
	private int minBubbleWidth;
	private int maxBubbleWidth;
	/**
	 * Owned by the caller and shared, not copied. bindDeleteCheckBox reads it to restore each
	 * row's checked state when a row is rebound.
	 */
	ArrayList<String> selectedIds; // 选中要删除的msgId
	/**
	 * Starts true and is only ever set back to true here. While true, a null list entry becomes
	 * view type 34, the progress row.
	 */
	private boolean showLoadingItem = true;
	/**
	 * Holds whichever holder onCreateViewHolder built most recently, replaced on every call.
	 */
	RecyclerView.ViewHolder lastCreatedHolder = null;

	/**
	 * The inflater comes from the application context, while image loading and string lookups go
	 * through the activity reference. The dp widths depend on the activity's display metrics: at
	 * density 2, 40dp gives 80 px and 150dp gives 300 px.
	 */
	public ChatAdapter(ActivityChattingEdit act, List<Object> data, ArrayList<String> ids) {
		this.activity = new WeakReference<ActivityChattingEdit>(act).get();
		this.messages = data;
		this.selectedIds = ids;
		this.inflater = LayoutInflater.from(act.getApplicationContext());
		this.minBubbleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
				act.getResources().getDisplayMetrics());
		this.maxBubbleWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150, act.getResources()
				.getDisplayMetrics());
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Received (left) messages use types 1 to 5, sent (right) messages use 16 to 19,
		// evaluation prompts use 32 and 33, and the loading row uses 34. Each type gets its own
		// layout except 32 and 33, which share the evaluation layout and holder.
		if (viewType == 4) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_link_left_layout, parent);
			lastCreatedHolder = new LinkLeftViewHolder(view);

		} else if (viewType == 18) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_link_right_layout, parent);
			lastCreatedHolder = new LinkRightViewHolder(view);

		} else if (viewType == 1) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_text_left_layout, parent);
			lastCreatedHolder = new TextLeftViewHolder(view);

		} else if (viewType == 16) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_text_right_layout, parent);
			lastCreatedHolder = new TextRightViewHolder(view);

		} else if (viewType == 2) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_file_left_layout, parent);
			lastCreatedHolder = new FileLeftViewHolder(view);
		} else if (viewType == 3) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_image_left_layout, parent);
			lastCreatedHolder = new ImageLeftViewHolder(view);
		} else if (viewType == 17) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_image_right_layout, parent);
			lastCreatedHolder = new ImageRightViewHolder(view);
		} else if (viewType == 5) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_voice_left_layout, parent);
			lastCreatedHolder = new VoiceLeftViewHolder(view);
		} else if (viewType == 19) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_voice_right_layout, parent);
			lastCreatedHolder = new VoiceRightViewHolder(view);
		} else if (viewType == 32) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
			lastCreatedHolder = new EvaViewHolder(view);
		} else if (viewType == 33) {
			View view = inflate(R.layout.jd_dongdong_sdk_chat_eva_left_layout, parent);
			lastCreatedHolder = new EvaViewHolder(view);
		} else if (viewType == 34) {
			View view = inflate(R.layout.jd_dongdong_sdk_progress_item, parent);
			lastCreatedHolder = new ProgressViewHolder(view);
		} else {
			// Type 0 (an unknown body type, or a sent type with no right layout such as a sent
			// file) gets an empty View. An anonymous subclass is needed because
			// RecyclerView.ViewHolder is abstract. onBindViewHolder has no branch for this holder,
			// so the row stays blank.
			lastCreatedHolder = new RecyclerView.ViewHolder(new View(parent.getContext())) {
			};
		}
		return lastCreatedHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		// For the loading row this is null. No instanceof branch below matches ProgressViewHolder,
		// so the null is never dereferenced.
		ChatMessage chatMessage = ((ChatMessage) messages.get(position));

		if (holder instanceof LinkLeftViewHolder) {
			LinkLeftViewHolder linkLeftViewHolder = (LinkLeftViewHolder) holder;
			// The same time-header pattern repeats in every branch: show the formatted datetime
			// above the bubble only when shouldShowTime finds a day boundary, and hide it
			// otherwise, so a recycled row never keeps a stale header.
			if (shouldShowTime(chatMessage, position)) {
				linkLeftViewHolder.timeView.setVisibility(View.VISIBLE);
				linkLeftViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				linkLeftViewHolder.timeView.setVisibility(View.GONE);
			}
			loadVenderAvatar(chatMessage, linkLeftViewHolder.avatarView);
			linkLeftViewHolder.linkLayout.setVisibility(View.VISIBLE);
			// A link whose url contains digits followed by ".html" is treated as a product and
			// opens through a product listener. Any other url opens with a plain ACTION_VIEW
			// intent through openLinkUrl.
			String productId = extractProductId(chatMessage.body.url);
			if (!TextUtils.isEmpty(productId)) {
				linkLeftViewHolder.linkLayout.setOnClickListener(new UrlClickListener3(this, productId, chatMessage));
			} else {
				// Copied into a final local so the anonymous listener captures this row's url
				// rather than reading the message again later.
				final String linkUrl = chatMessage.body.url;
				linkLeftViewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLinkUrl(linkUrl);
					}
				});
			}
			linkLeftViewHolder.linkTitle.setText(chatMessage.body.title);
			linkLeftViewHolder.linkDesc.setText(chatMessage.body.desc);
			// With no image url, the placeholder resource itself is loaded, which replaces
			// whatever picture a recycled row showed before.
			if (!TextUtils.isEmpty(chatMessage.body.image)) {
				ImageLoader.loadWithPlaceholder(activity, chatMessage.body.image, linkLeftViewHolder.linkImage,
						R.drawable.jd_dongdong_sdk_default_download_icon);
			} else {
				ImageLoader.loadResourceWithPlaceholder(activity, R.drawable.jd_dongdong_sdk_default_download_icon,
						linkLeftViewHolder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
			}
			bindDeleteCheckBox(linkLeftViewHolder.deleteCheckBox, chatMessage);
		} else if (holder instanceof LinkRightViewHolder) {
			LinkRightViewHolder linkRightViewHolder = (LinkRightViewHolder) holder;
			if (shouldShowTime(chatMessage, position)) {
				linkRightViewHolder.timeView.setVisibility(View.VISIBLE);
				linkRightViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				linkRightViewHolder.timeView.setVisibility(View.GONE);
			}
			loadUserAvatar(linkRightViewHolder.avatarView);
			linkRightViewHolder.linkLayout.setVisibility(View.VISIBLE);
			String productId = extractProductId(chatMessage.body.url);
			if (!TextUtils.isEmpty(productId)) {
				linkRightViewHolder.linkLayout.setOnClickListener(new LinkClickListener2(this, productId, chatMessage));
			} else {
				final String linkUrl = chatMessage.body.url;
				linkRightViewHolder.linkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openLinkUrl(linkUrl);
					}
				});
			}
			linkRightViewHolder.linkTitle.setText(chatMessage.body.title);
			linkRightViewHolder.linkDesc.setText(chatMessage.body.desc);
			if (!TextUtils.isEmpty(chatMessage.body.image)) {
				ImageLoader.loadWithPlaceholder(activity, chatMessage.body.image, linkRightViewHolder.linkImage,
						R.drawable.jd_dongdong_sdk_default_download_icon);
			} else {
				ImageLoader.loadResourceWithPlaceholder(activity, R.drawable.jd_dongdong_sdk_default_download_icon,
						linkRightViewHolder.linkImage, R.drawable.jd_dongdong_sdk_default_download_icon);
			}
			bindDeleteCheckBox(linkRightViewHolder.deleteCheckBox, chatMessage);
			// Only right-side (sent) rows carry a send-state button and spinner, so only they call
			// updateSendState.
			updateSendState(chatMessage, linkRightViewHolder, linkRightViewHolder.sendStateButton,
					linkRightViewHolder.sendingProgress);
		} else if (holder instanceof TextLeftViewHolder) {
			TextLeftViewHolder textLeftViewHolder = (TextLeftViewHolder) holder;
			// Rows with empty content are left entirely unbound, including the time, avatar and
			// delete checkbox.
			if (!TextUtils.isEmpty(chatMessage.body.content)) {
				if (shouldShowTime(chatMessage, position)) {
					textLeftViewHolder.timeView.setVisibility(View.VISIBLE);
					textLeftViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
				} else {
					textLeftViewHolder.timeView.setVisibility(View.GONE);
				}
				loadVenderAvatar(chatMessage, textLeftViewHolder.avatarView);
				// Every optional part is hidden first, then re-shown by the branch that needs it,
				// because the holder may be recycled from a row of a different shape.
				textLeftViewHolder.smileyImage.setVisibility(View.GONE);
				textLeftViewHolder.identifyText.setVisibility(View.GONE);
				textLeftViewHolder.productLayout.setVisibility(View.GONE);
				// A keyword prompt wins over the url prompt map. When neither is set, the identify
				// text stays hidden.
				if (!TextUtils.isEmpty(chatMessage.body.keyWordPrompt)) {
					textLeftViewHolder.identifyText.setVisibility(View.VISIBLE);
					textLeftViewHolder.identifyText.setText(chatMessage.body.keyWordPrompt);
				} else if (chatMessage.body.urlPrompMap != null) {
					textLeftViewHolder.identifyText.setVisibility(View.VISIBLE);
					textLeftViewHolder.identifyText.setText(chatMessage.body.urlPrompMap);
				}
				// Content containing either marker is drawn as a single smiley image with no
				// bubble background, not as text. getSmileyIconId returns -1 for content it cannot
				// map, and then no image is loaded.
				if (chatMessage.body.content.contains("#E-j") || chatMessage.body.content.contains("#E-b")) {
					textLeftViewHolder.textLayout.setVisibility(View.VISIBLE);
					ImageLoader.setViewBackground(textLeftViewHolder.textLayout, null);
					textLeftViewHolder.contentText.setVisibility(View.GONE);
					textLeftViewHolder.smileyImage.setVisibility(View.VISIBLE);
					textLeftViewHolder.productLayout.setVisibility(View.GONE);
					int drawableId = SmileyManager.getInstance().getSmileyIconId(chatMessage.body.content);
					if (drawableId != -1) {
						ImageLoader.loadResource(activity, drawableId, textLeftViewHolder.smileyImage);
					}
				} else {
					textLeftViewHolder.textLayout.setVisibility(View.VISIBLE);
					ImageLoader.setViewBackgroundResource(textLeftViewHolder.textLayout,
							R.drawable.jd_dongdong_sdk_chatfrom_bg);
					// Lowercased before the link checks. Both item-url branches display this
					// lowercased copy, while ordinary text keeps its original case.
					String url = chatMessage.body.content.toLowerCase();
					if (JdLinkUtils.isItemUrl(url)) {
						// An item url that passes isCleanUrl becomes a product card (name, price,
						// image) instead of text. An item url that fails it falls back to
						// smiley-parsed text.
						if (JdLinkUtils.isCleanUrl(url)) {
							textLeftViewHolder.contentText.setVisibility(View.GONE);
							textLeftViewHolder.smileyImage.setVisibility(View.GONE);
							textLeftViewHolder.productLayout.setVisibility(View.VISIBLE);
							textLeftViewHolder.productLoadingLayout.setVisibility(View.GONE);
							textLeftViewHolder.sendUrlButton.setVisibility(View.GONE);
							textLeftViewHolder.productUrl.setText(url);
							// The product body cached on the message is passed in. bindProductInfo
							// decides whether it is complete enough to show or whether a fetch is
							// needed.
							bindProductInfo(textLeftViewHolder, chatMessage.mgProductBody, chatMessage);
						} else {
							textLeftViewHolder.contentText.setVisibility(View.VISIBLE);
							textLeftViewHolder.smileyImage.setVisibility(View.GONE);
							textLeftViewHolder.productLayout.setVisibility(View.GONE);
							CharSequence messageText = parseSmiley(url);
							textLeftViewHolder.contentText.setText(messageText);
						}
					} else {
						textLeftViewHolder.contentText.setVisibility(View.VISIBLE);
						textLeftViewHolder.smileyImage.setVisibility(View.GONE);
						textLeftViewHolder.productLayout.setVisibility(View.GONE);
						CharSequence messageText = parseSmiley(chatMessage.body.content);
						textLeftViewHolder.contentText.setText(messageText);
					}
				}
				bindDeleteCheckBox(textLeftViewHolder.deleteCheckBox, chatMessage);
			}
		} else if (holder instanceof TextRightViewHolder) {
			TextRightViewHolder textRightViewHolder = (TextRightViewHolder) holder;
			if (!TextUtils.isEmpty(chatMessage.body.content)) {
				if (shouldShowTime(chatMessage, position)) {
					textRightViewHolder.timeView.setVisibility(View.VISIBLE);
					textRightViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
				} else {
					textRightViewHolder.timeView.setVisibility(View.GONE);
				}
				loadUserAvatar(textRightViewHolder.avatarView);
				textRightViewHolder.smileyImage.setVisibility(View.GONE);
				textRightViewHolder.productLayout.setVisibility(View.GONE);
				// Mirrors the left text branch, except that a clean product url hides the whole
				// text bubble, and the bubble background is the outgoing chatto drawable.
				if (chatMessage.body.content.contains("#E-j") || chatMessage.body.content.contains("#E-b")) {
					textRightViewHolder.textLayout.setVisibility(View.VISIBLE);
					ImageLoader.setViewBackground(textRightViewHolder.textLayout, null);
					textRightViewHolder.contentText.setVisibility(View.GONE);
					textRightViewHolder.smileyImage.setVisibility(View.VISIBLE);
					textRightViewHolder.productLayout.setVisibility(View.GONE);
					int drawableId = SmileyManager.getInstance().getSmileyIconId(chatMessage.body.content);
					if (drawableId != -1) {
						ImageLoader.loadResource(activity, drawableId, textRightViewHolder.smileyImage);
					}
				} else {
					String url = chatMessage.body.content.toLowerCase();
					if (JdLinkUtils.isItemUrl(url)) {
						if (JdLinkUtils.isCleanUrl(url)) {
							textRightViewHolder.textLayout.setVisibility(View.GONE);
							textRightViewHolder.productLayout.setVisibility(View.VISIBLE);
							textRightViewHolder.productLoadingLayout.setVisibility(View.GONE);
							textRightViewHolder.sendUrlButton.setVisibility(View.GONE);
							textRightViewHolder.productUrl.setText(url);
							bindProductInfo(textRightViewHolder, chatMessage.mgProductBody, chatMessage);
						} else {
							textRightViewHolder.textLayout.setVisibility(View.VISIBLE);
							ImageLoader.setViewBackgroundResource(textRightViewHolder.textLayout,
									R.drawable.jd_dongdong_sdk_chatto_bg);
							textRightViewHolder.contentText.setVisibility(View.VISIBLE);
							textRightViewHolder.smileyImage.setVisibility(View.GONE);
							textRightViewHolder.productLayout.setVisibility(View.GONE);
							CharSequence messageText = parseSmiley(url);
							textRightViewHolder.contentText.setText(messageText);
						}
					} else {
						textRightViewHolder.textLayout.setVisibility(View.VISIBLE);
						ImageLoader.setViewBackgroundResource(textRightViewHolder.textLayout,
								R.drawable.jd_dongdong_sdk_chatto_bg);
						textRightViewHolder.contentText.setVisibility(View.VISIBLE);
						textRightViewHolder.smileyImage.setVisibility(View.GONE);
						textRightViewHolder.productLayout.setVisibility(View.GONE);
						CharSequence messageText = parseSmiley(chatMessage.body.content);
						textRightViewHolder.contentText.setText(messageText);
					}
				}
				// Runs for every non-empty sent text, whichever of the three display forms was
				// chosen above.
				bindDeleteCheckBox(textRightViewHolder.deleteCheckBox, chatMessage);
				updateSendState(chatMessage, textRightViewHolder, textRightViewHolder.sendStateButton,
						textRightViewHolder.sendingProgress);
			}
		} else if (holder instanceof FileLeftViewHolder) {
			FileLeftViewHolder fileLeftViewHolder = (FileLeftViewHolder) holder;
			if (shouldShowTime(chatMessage, position)) {
				fileLeftViewHolder.timeView.setVisibility(View.VISIBLE);
				fileLeftViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				fileLeftViewHolder.timeView.setVisibility(View.GONE);
			}
			loadVenderAvatar(chatMessage, fileLeftViewHolder.avatarView);
			final String filePath = chatMessage.body.url;
			// Mapped from the file name, not the url. Types 0, 1 and any unlisted value all keep
			// the generic undefine icon; 2 to 9 select the excel, exe, image, music, ppt, txt,
			// word and zip icons in that order.
			int fileType = FileUtils2.getFileType(chatMessage.body.name);
			int fileIcon = R.drawable.jd_dongdong_sdk_file_undefine;
			switch (fileType) {
			case 0: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_undefine;
				break;
			}
			case 1: {
				break;
			}
			case 2: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_excel;
				break;
			}
			case 3: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_exe;
				break;
			}
			case 4: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_image;
				break;
			}
			case 5: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_music;
				break;
			}
			case 6: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_ppt;
				break;
			}
			case 7: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_txt;
				break;
			}
			case 8: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_word;
				break;
			}
			case 9: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_zip;
				break;
			}
			default: {
				fileIcon = R.drawable.jd_dongdong_sdk_file_undefine;
				break;
			}
			}
			fileLeftViewHolder.fileIcon.setImageResource(fileIcon);
			fileLeftViewHolder.fileName.setText(chatMessage.body.name);
			// A size of 0 or less hides the size label rather than showing a zero size.
			if (chatMessage.body.size > 0) {
				fileLeftViewHolder.fileSize.setVisibility(View.VISIBLE);
				fileLeftViewHolder.fileSize.setText(FileUtils2.formatFileSize(chatMessage.body.size));
			} else {
				fileLeftViewHolder.fileSize.setVisibility(View.GONE);
			}
			// Tapping the file opens body.url through OpenUrlClickListener.
			fileLeftViewHolder.fileLayout.setOnClickListener(new OpenUrlClickListener(this, filePath));
			bindDeleteCheckBox(fileLeftViewHolder.deleteCheckBox, chatMessage);
		} else if (holder instanceof ImageLeftViewHolder) {
			ImageLeftViewHolder imageLeftViewHolder = (ImageLeftViewHolder) holder;
			if (!TextUtils.isEmpty(chatMessage.body.url)) {
				// Clears any running view animation left on a recycled image view before the new
				// picture is loaded.
				imageLeftViewHolder.chatImage.clearAnimation();
				if (shouldShowTime(chatMessage, position)) {
					imageLeftViewHolder.timeView.setVisibility(View.VISIBLE);
					imageLeftViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
				} else {
					imageLeftViewHolder.timeView.setVisibility(View.GONE);
				}
				loadVenderAvatar(chatMessage, imageLeftViewHolder.avatarView);
				imageLeftViewHolder.chatImage.setVisibility(View.VISIBLE);
				// The picture area is fixed at a quarter of the screen width by an eighth of the
				// screen height, and the mask drawable is shown until the real image arrives.
				ViewGroup.LayoutParams lp = imageLeftViewHolder.chatImage.getLayoutParams();
				lp.width = ImageLoader.SCREEN_QUARTER_WIDTH;
				lp.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
				imageLeftViewHolder.chatImage.setLayoutParams(lp);
				imageLeftViewHolder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_left_img_mask_normal);
				String url = chatMessage.body.url;
				// For image-host urls containing "360buyimg", a non-gif url is passed through
				// splitUrl with 200 by 200 before loading. Gif urls are left untouched so they can
				// animate.
				if (url.contains("360buyimg")) {
					if (!url.endsWith(".gif")) {
						url = TBitmapUploader.splitUrl(url, 200, 200, null);
					}
				}
				// Gifs load straight into the view with a listener. Other images go through a
				// target object tied to this holder and message.
				if (url.endsWith(".gif")) {
					ImageLoader.loadImageWithListener(imageLeftViewHolder.chatImage, url,
							new EmptyImageRequestListener(this));
				} else {
					// A drawable already stored on the message is set as the view background
					// instead of reloading the url.
					if (chatMessage.drawable == null) {
						ChatImageTarget imageTarget = new ChatImageTarget(this, imageLeftViewHolder, chatMessage);
						// On devices whose Build.BRAND equals a string resource, the load asks for
						// the quarter-width by eighth-height size explicitly; on all other devices
						// the loader picks the size.
						if (Build.BRAND.equals(activity.getString(R.string.smartisan))) {
							ImageLoader.loadIntoTargetSized(activity, url, imageTarget, ImageLoader.SCREEN_QUARTER_WIDTH,
									ImageLoader.SCREEN_EIGHTH_HEIGHT);
						} else {
							ImageLoader.loadIntoTarget(activity, url, imageTarget);
						}
					} else {
						ImageLoader.setViewBackground(imageLeftViewHolder.chatImage, chatMessage.drawable);
					}
				}

				bindDeleteCheckBox(imageLeftViewHolder.deleteCheckBox, chatMessage);
			}
		} else if (holder instanceof ImageRightViewHolder) {
			ImageRightViewHolder imageRightViewHolder = (ImageRightViewHolder) holder;
			if (shouldShowTime(chatMessage, position)) {
				imageRightViewHolder.timeView.setVisibility(View.VISIBLE);
				imageRightViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				imageRightViewHolder.timeView.setVisibility(View.GONE);
			}
			loadUserAvatar(imageRightViewHolder.avatarView);
			imageRightViewHolder.chatImage.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = imageRightViewHolder.chatImage.getLayoutParams();
			lp.width = ImageLoader.SCREEN_QUARTER_WIDTH;
			lp.height = ImageLoader.SCREEN_EIGHTH_HEIGHT;
			imageRightViewHolder.chatImage.setLayoutParams(lp);
			imageRightViewHolder.chatImage.setImageResource(R.drawable.jd_dongdong_sdk_chat_msg_right_img_mask_normal);
			// Shows the overlay spinner early for messages still sending. updateSendState below
			// settles its final visibility for every status it handles.
			if (chatMessage.messageSendStatus == EnumMessageSendStatus.MSG_SENDING) {
				imageRightViewHolder.loadingProgress.setVisibility(View.VISIBLE);
			}
			// Source priority is the local file path, then the thumbnail path, then the server
			// url. The first non-empty one wins, so a freshly sent picture displays from disk
			// before any upload finishes.
			String url = null;
			if (!TextUtils.isEmpty(chatMessage.file_path)) {
				url = chatMessage.file_path;
			} else if (!TextUtils.isEmpty(chatMessage.thumbnailPath)) {
				url = chatMessage.thumbnailPath;
			} else if (!TextUtils.isEmpty(chatMessage.body.url)) {
				url = chatMessage.body.url;
			}
			// The checkbox and send-state steps run only inside this block, when a source was
			// found.
			if (!TextUtils.isEmpty(url)) {
				if (url.endsWith(".gif")) {
					ImageLoader.loadImageWithListener(imageRightViewHolder.chatImage, url,
							new NoopImageRequestListener3(this));
				} else {
					if (chatMessage.drawable == null) {
						ProductImageTarget productImageTarget = new ProductImageTarget(this, imageRightViewHolder,
								chatMessage);
						if (Build.BRAND.equals(activity.getString(R.string.smartisan))) {
							ImageLoader.loadIntoTargetSized(activity, url, productImageTarget,
									ImageLoader.SCREEN_QUARTER_WIDTH, ImageLoader.SCREEN_EIGHTH_HEIGHT);
						} else {
							ImageLoader.loadIntoTarget(activity, url, productImageTarget);
						}
					} else {
						ImageLoader.setViewBackground(imageRightViewHolder.chatImage, chatMessage.drawable);
					}
				}
				bindDeleteCheckBox(imageRightViewHolder.deleteCheckBox, chatMessage);
				updateSendState(chatMessage, imageRightViewHolder, imageRightViewHolder.sendStateButton,
						imageRightViewHolder.sendingProgress);
			}
		} else if (holder instanceof VoiceLeftViewHolder) {
			VoiceLeftViewHolder voiceLeftViewHolder = (VoiceLeftViewHolder) holder;
			if (shouldShowTime(chatMessage, position)) {
				voiceLeftViewHolder.timeView.setVisibility(View.VISIBLE);
				voiceLeftViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				voiceLeftViewHolder.timeView.setVisibility(View.GONE);
			}
			loadVenderAvatar(chatMessage, voiceLeftViewHolder.avatarView);
			// Drops any FrameLayout foreground left over from a previous binding of this holder.
			voiceLeftViewHolder.imageOverlay.setForeground(null);
			voiceLeftViewHolder.playTime.setVisibility(View.VISIBLE);
			// Duration is shown with a trailing double quote, so 5 renders as 5".
			voiceLeftViewHolder.playTime.setText(chatMessage.body.duration + "\"");

			voiceLeftViewHolder.imageWrapper.setVisibility(View.VISIBLE);
			// Minimum height is 50 in raw pixels, not dp.
			voiceLeftViewHolder.chatImage.setMinimumHeight(50);
			int pic = R.drawable.jd_dongdong_sdk_audio_play_left_3;
			voiceLeftViewHolder.chatImage.setScaleType(ImageView.ScaleType.FIT_START);
			voiceLeftViewHolder.chatImage.setAdjustViewBounds(false);
			ViewGroup.LayoutParams lp = voiceLeftViewHolder.chatImage.getLayoutParams();
			// Width grows linearly with duration and is capped at maxBubbleWidth. At density 1 (40
			// to 150 px), a duration of 5 gives 40 + 0.5 × 110 = 95 px, and 10 or more gives 150
			// px. The result is truncated to int.
			lp.width = (int) Math.min(maxBubbleWidth,
					(minBubbleWidth + ((((float) chatMessage.body.duration) * 1.0f) / 10) * (maxBubbleWidth - minBubbleWidth)));
			voiceLeftViewHolder.chatImage.setLayoutParams(lp);
			voiceLeftViewHolder.chatImage.setImageResource(pic);
			voiceLeftViewHolder.chatImage.setVisibility(View.VISIBLE);
			voiceLeftViewHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatfrom_bg);
			// The per-message playing flag decides the animation, so a recycled row shows the
			// correct state after scrolling.
			if (chatMessage.isAudioPlaying) {
				startAudioAnimation(voiceLeftViewHolder.chatImage, true);
			} else {
				stopAudioAnimation(voiceLeftViewHolder.chatImage, true);
			}
			bindDeleteCheckBox(voiceLeftViewHolder.deleteCheckBox, chatMessage);
		} else if (holder instanceof VoiceRightViewHolder) {
			VoiceRightViewHolder voiceRightViewHolder = (VoiceRightViewHolder) holder;
			if (shouldShowTime(chatMessage, position)) {
				voiceRightViewHolder.timeView.setVisibility(View.VISIBLE);
				voiceRightViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				voiceRightViewHolder.timeView.setVisibility(View.GONE);
			}
			loadUserAvatar(voiceRightViewHolder.avatarView);
			voiceRightViewHolder.imageOverlay.setForeground(null);
			voiceRightViewHolder.playTime.setVisibility(View.VISIBLE);
			voiceRightViewHolder.playTime.setText(chatMessage.body.duration + "\"");

			voiceRightViewHolder.imageWrapper.setVisibility(View.VISIBLE);
			voiceRightViewHolder.chatImage.setMinimumHeight(50);
			int pic = R.drawable.jd_dongdong_sdk_audio_play_right_3;
			// FIT_END keeps the sent waveform against the right edge, mirroring FIT_START on the
			// left side.
			voiceRightViewHolder.chatImage.setScaleType(ImageView.ScaleType.FIT_END);
			voiceRightViewHolder.chatImage.setAdjustViewBounds(false);
			ViewGroup.LayoutParams lp = voiceRightViewHolder.chatImage.getLayoutParams();
			lp.width = (int) Math.min(maxBubbleWidth,
					(minBubbleWidth + ((((float) chatMessage.body.duration) * 1.0f) / 10) * (maxBubbleWidth - minBubbleWidth)));
			voiceRightViewHolder.chatImage.setLayoutParams(lp);
			voiceRightViewHolder.chatImage.setImageResource(pic);
			voiceRightViewHolder.chatImage.setVisibility(View.VISIBLE);
			voiceRightViewHolder.imageWrapper.setBackgroundResource(R.drawable.jd_dongdong_sdk_chatto_bg);
			if (chatMessage.isAudioPlaying) {
				startAudioAnimation(voiceRightViewHolder.chatImage, false);
			} else {
				stopAudioAnimation(voiceRightViewHolder.chatImage, false);
			}
			bindDeleteCheckBox(voiceRightViewHolder.deleteCheckBox, chatMessage);
			updateSendState(chatMessage, voiceRightViewHolder, voiceRightViewHolder.sendStateButton,
					voiceRightViewHolder.sendingProgress);
		} else if (holder instanceof EvaViewHolder) {
			EvaViewHolder evaViewHolder = (EvaViewHolder) holder;
			Logger.d(TAG, "handleEvaMsg() ------>");
			if (shouldShowTime(chatMessage, position)) {
				evaViewHolder.timeView.setVisibility(View.VISIBLE);
				evaViewHolder.timeView.setText(DateUtils.formatDateTime(chatMessage.datetime));
			} else {
				evaViewHolder.timeView.setVisibility(View.GONE);
			}
			loadVenderAvatar(chatMessage, evaViewHolder.avatarView);

			// The sixth star appears only when the activity's waiter type is 3.
			if (3 == activity.mWaiterType) {
				evaViewHolder.starSix.setVisibility(View.VISIBLE);
			} else {
				evaViewHolder.starSix.setVisibility(View.GONE);
			}

			// An empty url is replaced on the message object itself with the default invitation
			// text, so later binds of this message read the stored text.
			if (TextUtils.isEmpty(chatMessage.body.url)) {
				chatMessage.body.url = activity.getString(R.string.default_invite_evaluate_tips);
			}
			// Removes every occurrence of the eva_pre resource string, not only a leading one,
			// then trims and runs smiley parsing.
			String content = chatMessage.body.url.replace(activity.getResources().getString(R.string.eva_pre), "")
					.trim().toString();
			CharSequence text = parseSmiley(content);
			evaViewHolder.evaTips.setText(text);
			// Type "eva" shows the star row and "evaed" hides it. Apart from that, both types bind
			// the same way.
			if ("eva".equals(chatMessage.body.type)) {
				evaViewHolder.starLayout.setVisibility(View.VISIBLE);
			} else {
				evaViewHolder.starLayout.setVisibility(View.GONE);
			}
			bindDeleteCheckBox(evaViewHolder.checkBox, chatMessage);
			Logger.d(TAG, "handleEvaMsg() <------");
		}
	}

	/**
	 * A null list counts as empty here, unlike getMessageCount, which reads the list directly.
	 */
	@Override
	public int getItemCount() {
		return messages != null ? messages.size() : 0;
	}

	public final int getMessageCount() {
		return this.messages.size();
	}

	/**
	 * The adapter position serves as the item id.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Puts null entries back into showing as the loading row.
	 */
	public final void resetLoadingItem() {
		showLoadingItem = true;
	}

	@Override
	public int getItemViewType(int position) {
		int viewType = 0;
		ChatMessage chatMessage = ((ChatMessage) messages.get(position));
		// Only a null entry becomes the loading row. Every non-null message is then classified by
		// direction first and body type second.
		if (showLoadingItem && chatMessage == null) {
			return 34;
		}
		if (EnumMessageDirection.SEND == chatMessage.msg_direction) {
			// "link" is checked before the other sent types. A sent body type other than link,
			// text, image or voice falls through to 0.
			if ("link".equals(chatMessage.body.type)) {
				return 18;
			}
			if ("text".equals(chatMessage.body.type)) {
				return 16;
			} else if ("image".equals(chatMessage.body.type)) {
				return 17;
			} else if ("voice".equals(chatMessage.body.type)) {
				return 19;
			}
		} else if (EnumMessageDirection.RECEIVER == chatMessage.msg_direction) {
			if ("link".equals(chatMessage.body.type)) {
				return 4;
			}
			if ("text".equals(chatMessage.body.type)) {
				return 1;
			} else if ("file".equals(chatMessage.body.type)) {
				return 2;
			} else if ("image".equals(chatMessage.body.type)) {
				return 3;
			} else if ("voice".equals(chatMessage.body.type)) {
				return 5;
			} else if ("eva".equals(chatMessage.body.type)) {
				return 32;
			} else if ("evaed".equals(chatMessage.body.type)) {
				return 33;
			} else {
				return viewType;
			}
		}
		return viewType;
	}

	/**
	 * Finds the first run of digits followed by ".html" and keeps only the digits. For
	 * "…/product/12345.html?x=1" the match is "12345.html" and the result is "12345". It returns
	 * null for an empty url or when nothing matches.
	 */
	private static String extractProductId(String url) {
		String productId = null;
		if (!TextUtils.isEmpty(url)) {
			Pattern p = Pattern.compile("([0-9]+)\\.html");
			Matcher m = p.matcher(url);
			if (m.find()) {
				productId = m.group();
			}
			if (!TextUtils.isEmpty(productId)) {
				// group() returns the whole match including ".html", so it is cut at the first
				// dot.
				productId = productId.substring(0, productId.indexOf('.'));
				Logger.d(TAG, "productId----: " + productId);
			}
		}
		return productId;
	}

	/**
	 * Passing attachToRoot false lets RecyclerView attach the row itself while the parent's layout
	 * params still apply.
	 */
	private View inflate(int layout, ViewGroup parent) {
		return inflater.inflate(layout, parent, false);
	}

	/**
	 * Static so that it works only on the views passed in. When the body type is "image", the
	 * holder must be an ImageRightViewHolder, because the cast below assumes it.
	 */
	private static void updateSendState(ChatMessage chatMessage, RecyclerView.ViewHolder viewHolder,
			ImageButton sendStateButton, ProgressBar sendingProgress) {
		Logger.d(TAG, "------ handleSendMsgState()\uff0c ChatMessage: " + chatMessage + " ------");
		ImageRightViewHolder imageHolder = null;
		if ("image".equals(chatMessage.body.type)) {
			imageHolder = (ImageRightViewHolder) viewHolder;
		}
		// Success hides every indicator. Sending shows one spinner. Failure shows the resend state
		// button. Any other status leaves the views as they were.
		if (EnumMessageSendStatus.MSG_SUCCESS == chatMessage.messageSendStatus) {
			if (sendStateButton != null) {
				sendStateButton.setVisibility(View.GONE);
			}
			if (sendingProgress != null) {
				sendingProgress.setVisibility(View.GONE);
			}
			if (imageHolder != null && imageHolder.loadingProgress != null) {
				imageHolder.loadingProgress.setVisibility(View.GONE);
			}
		} else if (EnumMessageSendStatus.MSG_SENDING == chatMessage.messageSendStatus) {
			// While an image is sending, the overlay spinner on the picture is used and the small
			// spinner beside the bubble is hidden. Other sent types use the small spinner.
			if ("image".equals(chatMessage.body.type)) {
				if (imageHolder != null && imageHolder.loadingProgress != null) {
					imageHolder.loadingProgress.setVisibility(View.VISIBLE);
				}
				if (sendingProgress != null) {
					sendingProgress.setVisibility(View.GONE);
				}
			} else {
				if (sendingProgress != null) {
					sendingProgress.setVisibility(View.VISIBLE);
				}
			}
			if (sendStateButton != null) {
				sendStateButton.setVisibility(View.GONE);
			}
		} else if (EnumMessageSendStatus.MSG_FAILED == chatMessage.messageSendStatus) {
			if (imageHolder != null && imageHolder.loadingProgress != null) {
				imageHolder.loadingProgress.setVisibility(View.GONE);
			}
			if (sendStateButton != null) {
				sendStateButton.setVisibility(View.VISIBLE);
			}
			if (sendingProgress != null) {
				sendingProgress.setVisibility(View.GONE);
			}
		}
		Logger.d(TAG, "handleSendMsgState()  <------");
	}

	/**
	 * Nothing is loaded when the vender id is empty. The id "1" always gets the official head
	 * resource.
	 */
	private void loadVenderAvatar(ChatMessage chatMessage, ImageView avatarView) {
		if (!TextUtils.isEmpty(chatMessage.body.chatinfo.venderId)) {
			if ("1".equals(chatMessage.body.chatinfo.venderId)) {
				ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_official_head, avatarView);
			} else {
				// Looks up the conversation entry for the current user's pin and this vender on
				// every bind. Its avatar url is used when set, and the default head is used
				// otherwise. A non-null result that is not a LastMessage leaves the view
				// unchanged.
				Object objChatListItem = LastMessageDao.getInst().findChatListItem(UserSession.getInstance().pin,
						chatMessage.body.chatinfo.venderId);
				if (objChatListItem != null) {
					if (objChatListItem instanceof LastMessage) {
						LastMessage chatListItem = (LastMessage) objChatListItem;
						if (!TextUtils.isEmpty(chatListItem.avatar)) {
							ImageLoader.loadWithPlaceholder(activity, chatListItem.avatar, avatarView,
									R.drawable.jd_dongdong_sdk_pic_girl114);
						} else {
							ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, avatarView);
						}
					}
				} else {
					ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_pic_girl114, avatarView);
				}
			}
		}
	}

	/**
	 * The user's own avatar url is read from preferences under "m_user_avatar" plus the session
	 * pin. An empty value falls back to the bundled user head.
	 */
	private void loadUserAvatar(ImageView avatarView) {
		String avatarUrl = PreferenceUtil.getString("m_user_avatar" + UserSession.getInstance().pin, "");
		if (!TextUtils.isEmpty(avatarUrl)) {
			ImageLoader.loadWithPlaceholder(activity, avatarUrl, avatarView, R.drawable.jd_dongdong_sdk_user_head);
		} else {
			ImageLoader.loadResource(activity, R.drawable.jd_dongdong_sdk_user_head, avatarView);
		}
	}

	/**
	 * Returns true for the first row, and for any other row whose datetime falls on a different
	 * day from the previous entry according to DateUtils.isSameDay. A message with an empty
	 * datetime never gets a header.
	 */
	private boolean shouldShowTime(ChatMessage msg, int pos) {
		if (!TextUtils.isEmpty(msg.datetime)) {
			String time = msg.datetime;
			ChatMessage msg1;
			if (pos == 0) {
				return true;
			}
			msg1 = (ChatMessage) messages.get(pos - 1);
			// A null previous entry (the loading row) is compared using an empty string as its
			// time.
			String t2 = (msg1 != null) ? msg1.datetime : "";
			if (!DateUtils.isSameDay(t2, time)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @param deleteCheckBox
	 *            复选框
	 * @param chatMessage
	 *            Message
	 */
	private void bindDeleteCheckBox(CheckBox deleteCheckBox, ChatMessage chatMessage) {
		Logger.i(TAG, " ------ handleDelMsg ------> ");
		deleteCheckBox.setVisibility(View.VISIBLE);
		// The listener is attached before setChecked, so a programmatic check or uncheck here
		// fires this row's new listener for this message, not the listener left from the row's
		// previous message.
		deleteCheckBox.setOnCheckedChangeListener(new MessageCheckedListener(this, chatMessage));
		if (selectedIds.contains(chatMessage.id)) {
			deleteCheckBox.setChecked(true);
		} else {
			deleteCheckBox.setChecked(false);
		}
		Logger.i(TAG, " <------ handleDelMsg ------ ");
	}

	/**
	 * The current list is cleared before the reference is switched, so the caller's earlier list
	 * object is emptied. After this call the adapter reads the new list directly and redraws
	 * everything.
	 */
	public final void setMessages(List<Object> msgs) {
		messages.clear();
		messages = msgs;
		notifyDataSetChanged();
	}

	/**
	 * 更新消息发送状态，参见消息类型枚举 EnumMessageSendStatus
	 * 
	 * @param msg_Id
	 *            消息Id
	 * @param result_code
	 *            结果码
	 */
	public final void updateMsgState(String msg_Id, int result_code) {
		Logger.d(TAG, "setMsgState() ---->, msg_Id: " + msg_Id + ", resultCode:" + result_code);
		// Linear scan for the first entry whose id equals msg_Id. The single result code is
		// converted into both the send status and the read status, and one full redraw follows.
		// Null entries fail the instanceof test and are skipped.
		for (Object chatMessage : messages) {
			if (chatMessage instanceof ChatMessage) {
				if (msg_Id.equals(((ChatMessage) chatMessage).id)) {
					((ChatMessage) chatMessage).messageSendStatus = EnumMessageSendStatus.valueOf(result_code);
					((ChatMessage) chatMessage).messageReadStatus = EnumMessageReadStatus.valueOf(result_code);
					notifyDataSetChanged();
					break;
				}
			} else if (chatMessage instanceof ChatMessage) {
				if (msg_Id.equals(((ChatMessage) chatMessage).id)) {
					((ChatMessage) chatMessage).messageSendStatus = EnumMessageSendStatus.valueOf(result_code);
					((ChatMessage) chatMessage).messageReadStatus = EnumMessageReadStatus.valueOf(result_code);
					notifyDataSetChanged();
					break;
				}
			}
		}

	}

	/**
	 * The two sides accept cached data differently. A left row needs name, price2 and imgurl all
	 * non-empty, otherwise it fetches again. A right row shows any non-null body, with the
	 * no-price text when price2 is empty.
	 */
	private void bindProductInfo(RecyclerView.ViewHolder viewHolder, IepGetProduct.Body mgProductBody,
			ChatMessage chatMessage) {
		if (viewHolder instanceof TextLeftViewHolder) {
			TextLeftViewHolder textLeftViewHolder = (TextLeftViewHolder) viewHolder;
			if (mgProductBody != null && !TextUtils.isEmpty(mgProductBody.name) && !TextUtils.isEmpty(mgProductBody.price2) && !TextUtils.isEmpty(mgProductBody.imgurl)) {
				textLeftViewHolder.productName.setText(mgProductBody.name);
				try {
					if (!TextUtils.isEmpty(mgProductBody.price2)) {
						textLeftViewHolder.productPrice.setText(mgProductBody.price2);
					} else {
						textLeftViewHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
					}
				} catch (Exception e) {
					Logger.d(TAG, e.toString());
					textLeftViewHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
				}
				if (!TextUtils.isEmpty(mgProductBody.imgurl)) {
					ImageLoader.loadWithPlaceholder(activity, mgProductBody.imgurl, textLeftViewHolder.productImage,
							R.drawable.jd_dongdong_sdk_default_download_icon);
				}
			} else {
				requestProductInfo(chatMessage, textLeftViewHolder);
			}
		} else if (viewHolder instanceof TextRightViewHolder) {
			TextRightViewHolder textRightViewHolder = (TextRightViewHolder) viewHolder;
			if (mgProductBody != null) {
				textRightViewHolder.productName.setText(mgProductBody.name);
				try {
					if (!TextUtils.isEmpty(mgProductBody.price2)) {
						textRightViewHolder.productPrice.setText(mgProductBody.price2);
					} else {
						textRightViewHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
					}
				} catch (Exception e) {
					Logger.d(TAG, e.toString());
					textRightViewHolder.productPrice.setText(activity.getString(R.string.jd_browse_product_no_price));
				}
				if (!TextUtils.isEmpty(mgProductBody.imgurl)) {
					ImageLoader.loadWithPlaceholder(activity, mgProductBody.imgurl, textRightViewHolder.productImage,
							R.drawable.jd_dongdong_sdk_default_download_icon);
				}
			} else {
				requestProductInfo(chatMessage, textRightViewHolder);
			}
		}
	}

	/**
	 * Sends a product-info request for the product id in the message content. The callback
	 * receives this message and holder. When the content has no digits-plus-".html" part,
	 * parseLong fails on the null id, the exception is printed, and no request is executed.
	 */
	private void requestProductInfo(ChatMessage chatMessage, RecyclerView.ViewHolder viewHolder) {
		if (!TextUtils.isEmpty(chatMessage.body.content)) {
			TBoGetProductInfo tBoChatInit = new TBoGetProductInfo(IepGetProduct.class);
			tBoChatInit.setOnEventListener(new ProductInfoCallback3(this, chatMessage, viewHolder));
			try {
				// Fixed app id, with token and pin taken from the current user session.
				tBoChatInit.mAppId = "im.customer";
				tBoChatInit.mToken = UserSession.getInstance().aid;
				tBoChatInit.mPin = UserSession.getInstance().pin;
				tBoChatInit.mPid = Long.parseLong(extractProductId(chatMessage.body.content));
				HttpTaskExecutor.getInstance().execute(tBoChatInit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Swaps in the left or right frame-animation drawable and starts it. The cast holds only
	 * because both resources are animation drawables.
	 */
	private static void startAudioAnimation(ImageView view, boolean left) {
		int animId = left ? R.drawable.jd_dongdong_sdk_frame_audio_left_play_anim
				: R.drawable.jd_dongdong_sdk_frame_audio_right_play_anim;
		view.setImageResource(animId);
		AnimationDrawable frameAnimation = (AnimationDrawable) view.getDrawable();
		frameAnimation.start();
	}

	/**
	 * Acts only when an animation drawable is currently set. It then stops it and puts back the
	 * static third frame for that side, so calling it on an idle row does nothing.
	 */
	private static void stopAudioAnimation(ImageView view, boolean left) {
		if (view.getDrawable() instanceof AnimationDrawable) {
			int pic = left ? R.drawable.jd_dongdong_sdk_audio_play_left_3 : R.drawable.jd_dongdong_sdk_audio_play_right_3;
			AnimationDrawable frameAnimation = (AnimationDrawable) view.getDrawable();
			frameAnimation.stop();
			view.clearAnimation();
			view.setImageResource(pic);
		}
	}

	/**
	 * A null argument fails the instanceof test and yields null, which setText shows as empty.
	 * Otherwise SmileyManager turns smiley codes in the text into spans.
	 */
	private static CharSequence parseSmiley(String text) {
		CharSequence messageText = null;
		if (text instanceof String) {
			SmileyManager smileyManager = SmileyManager.getInstance();
			if (smileyManager != null) {
				messageText = smileyManager.addSmileySpans(text);
			}
		}
		return messageText;
	}

	// 打开链接消息中不含商品Id的url
	private void openLinkUrl(String url) {
		// Empty urls are ignored. Any failure to start the view intent, such as no app handling
		// the uri, is logged and swallowed.
		try {
			if (!TextUtils.isEmpty(url)) {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				activity.startActivity(i);
			}
		} catch (Exception e) {
			Logger.e(TAG, "------ Exception:" + e.toString());
		}
	}

	// 打开商品详情页，无法打开时改用url
	static void openProductDetail(ChatAdapter adapter, String productId, String url) {
		// Static with package access and taking the adapter explicitly, so listener objects given
		// the adapter can call it. The product id string must parse as a long.
		try {
			DeeplinkProductDetailHelper.startProductDetail(adapter.activity.getApplicationContext(),
					Long.parseLong(productId), null, null, null, new SourceEntity("im_dongodng", ""));
		} catch (ActivityNotFoundException e) {
			Logger.d(TAG, "------ Exception:", e);
			Intent i = new Intent();
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse(url));
			adapter.activity.startActivity(i);
		} catch (Exception e) {
			Logger.d(TAG, "------ Exception:", e);
		}
	}

	/**
	 * Used for both evaluation view types 32 and 33. Only the timeView, avatarView, checkBox,
	 * evaTips, starLayout and starSix fields are touched during binding here.
	 */
	private final class EvaViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private CheckBox checkBox;
		private LinearLayout evaLayout;
		private TextView evaTips;// #用于加表情parseSmiley()
		// 评价
		private LinearLayout starLayout;
		private ImageView starOne;
		private ImageView starTwo;
		private ImageView starThree;
		private ImageView starFour;
		private ImageView starFive;
		private ImageView starSix;

		/**
		 * Finds each child by id once at creation so binds never search the layout again. The same
		 * pattern applies to every holder below.
		 */
		public EvaViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			checkBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
			evaLayout = (LinearLayout) itemView.findViewById(R.id.eva_rel);
			evaTips = (TextView) itemView.findViewById(R.id.eva_tips);
			starLayout = (LinearLayout) itemView.findViewById(R.id.eva_star_lin);
			starOne = (ImageView) itemView.findViewById(R.id.eva_star_one);
			starTwo = (ImageView) itemView.findViewById(R.id.eva_star_two);
			starThree = (ImageView) itemView.findViewById(R.id.eva_star_three);
			starFour = (ImageView) itemView.findViewById(R.id.eva_star_four);
			starFive = (ImageView) itemView.findViewById(R.id.eva_star_five);
			starSix = (ImageView) itemView.findViewById(R.id.eva_star_six);
		}
	}

	/**
	 * Received link card: time header, vendor avatar, clickable card with image, title and
	 * description, and delete checkbox.
	 */
	private final class LinkLeftViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private RelativeLayout linkLayout;
		private ImageView linkImage;
		private TextView linkTitle;
		private TextView linkDesc;
		private CheckBox deleteCheckBox;

		public LinkLeftViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_left_link_rl);
			linkImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
			linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
			linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Sent link card, with the same parts as the left one plus the resend button and sending
	 * spinner. Its avatar uses the user head id and its card uses a different layout id.
	 */
	private final class LinkRightViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private ImageButton sendStateButton;
		private ProgressBar sendingProgress;
		private RelativeLayout linkLayout;
		private ImageView linkImage;
		private TextView linkTitle;
		private TextView linkDesc;
		private CheckBox deleteCheckBox;

		public LinkRightViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
			sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
			sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
			linkLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_link_rl);
			linkImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_link_image);
			linkTitle = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_title);
			linkDesc = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_link_desc);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Received text row, able to show plain or smiley-parsed text, a single smiley image, a
	 * recognition prompt, or a product card. Unlike most holders here it is not private.
	 */
	final class TextLeftViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private LinearLayout textLayout;
		private AutoLinkTextView contentText;
		private ImageView smileyImage;
		private TextView identifyText;// #识别结果
		private CheckBox deleteCheckBox;
		private RelativeLayout productLayout;
		private RelativeLayout productLoadingLayout;
		private TextView productUrl;
		/**
		 * Package-visible, unlike the other fields, and filled from the product body by
		 * bindProductInfo.
		 */
		ImageView productImage;
		TextView productName;
		TextView productPrice;
		private TextView sendUrlButton;

		public TextLeftViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			textLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_text_left_lin);
			contentText = (AutoLinkTextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
			smileyImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);
			identifyText = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_identify_text);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
			productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);
			productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
			productUrl = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);
			productImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);
			productName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
			productPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
			sendUrlButton = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
		}
	}

	/**
	 * Sent text row. It is the same as the left holder minus the identify text, plus the
	 * send-state button and spinner.
	 */
	final class TextRightViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private ImageButton sendStateButton;
		private ProgressBar sendingProgress;
		private LinearLayout textLayout;
		private AutoLinkTextView contentText;
		private ImageView smileyImage;
		private CheckBox deleteCheckBox;
		private RelativeLayout productLayout;
		private RelativeLayout productLoadingLayout;
		private TextView productUrl;
		ImageView productImage;
		TextView productName;
		TextView productPrice;
		private TextView sendUrlButton;

		public TextRightViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
			sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
			sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
			textLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_text_right_lin);
			contentText = (AutoLinkTextView) itemView.findViewById(R.id.jd_dongdong_sdk_common_text);
			smileyImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_smiley_text);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
			productLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_rl);
			productLoadingLayout = (RelativeLayout) itemView.findViewById(R.id.jd_dongdong_sdk_product_loading_Rl);
			productUrl = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_url);
			productImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_product_iv);
			productName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_name);
			productPrice = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_jd_price);
			sendUrlButton = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_product_send_url_btn);
		}
	}

	/**
	 * Received file row: icon chosen from the file type, name, optional size and a clickable area
	 * that opens the file url.
	 */
	private final class FileLeftViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private LinearLayout fileLayout;
		private ImageView fileIcon;
		private TextView fileName;
		private TextView fileSize;
		private CheckBox deleteCheckBox;

		public FileLeftViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			fileLayout = (LinearLayout) itemView.findViewById(R.id.jd_dongdong_sdk_file_lin);
			fileIcon = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_file_image);
			fileName = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_name);
			fileSize = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_file_size);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Received picture row. chatImage is package-visible, and imageWrapper is found but not used
	 * by the binding here.
	 */
	final class ImageLeftViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private View imageWrapper;
		ImageView chatImage;
		private CheckBox deleteCheckBox;

		public ImageLeftViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
			chatImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Sent picture row, with two spinners: sendingProgress beside the bubble and loadingProgress
	 * over the picture, chosen by updateSendState.
	 */
	final class ImageRightViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private ImageButton sendStateButton;
		private ProgressBar sendingProgress;
		private View imageWrapper;
		ImageView chatImage;
		private CheckBox deleteCheckBox;
		private ProgressBar loadingProgress;

		public ImageRightViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
			sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
			sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
			imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
			chatImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
			loadingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_right_img_msg_loading_pb);
		}
	}

	/**
	 * Received voice row. chatImage shows either the static third frame or the playing animation,
	 * and its width encodes the duration.
	 */
	private final class VoiceLeftViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private View imageWrapper;
		private FrameLayout imageOverlay;// 覆盖
		private ImageView chatImage;// 录音对应的图片
		private TextView playTime;// 播放时间
		private CheckBox deleteCheckBox;

		public VoiceLeftViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_vender_head);
			imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
			imageOverlay = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
			chatImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			playTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Sent voice row, matching the left one plus the send-state button and sending spinner.
	 */
	private final class VoiceRightViewHolder extends RecyclerView.ViewHolder {
		private TextView timeView;
		private ImageView avatarView;
		private ImageButton sendStateButton;
		private ProgressBar sendingProgress;
		private View imageWrapper;
		private FrameLayout imageOverlay;
		private ImageView chatImage;// 录音对应的图片
		private TextView playTime;// 播放时间
		private CheckBox deleteCheckBox;

		public VoiceRightViewHolder(View itemView) {
			super(itemView);
			timeView = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_msg_time);
			avatarView = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_user_head);
			sendStateButton = (ImageButton) itemView.findViewById(R.id.jd_dongdong_sdk_msg_send_state);
			sendingProgress = (ProgressBar) itemView.findViewById(R.id.jd_dongdong_sdk_msg_sending_prograessbar);
			imageWrapper = itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_wrapper);
			imageOverlay = (FrameLayout) itemView.findViewById(R.id.jd_dongdong_sdk_rl_chatimage_overlay);
			chatImage = (ImageView) itemView.findViewById(R.id.jd_dongdong_sdk_iv_chatimage);
			playTime = (TextView) itemView.findViewById(R.id.jd_dongdong_sdk_audio_play_time);
			deleteCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_del);
		}
	}

	/**
	 * Row for the null entry shown while more history loads. onBindViewHolder never binds it, so
	 * it only shows the layout's spinner.
	 */
	public final class ProgressViewHolder extends RecyclerView.ViewHolder {
		// 加载显示的进度条
		public ProgressBar progressBar;

		public ProgressViewHolder(View v) {
			super(v);
			Logger.d(TAG, "------ ProgressViewHolder() ------>");
			// A null result is only logged, so a layout without this id still yields a holder,
			// with a null progressBar.
			progressBar = (ProgressBar) v.findViewById(R.id.jd_dongdong_sdk_load_more_progressBar);
			if (progressBar == null) {
				Logger.d(TAG, "------ ProgressBar == null ------");
			} else {
				Logger.d(TAG, "------ ProgressBar != null ------");
			}
			Logger.d(TAG, "<------ ProgressViewHolder() ------");
		}
	}

}
