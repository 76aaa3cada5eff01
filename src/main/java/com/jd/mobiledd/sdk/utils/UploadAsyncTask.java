/*
 * Uploads the file attached to a non-text chat message in the background, then rewrites the
 * message body to point at the uploaded copy before passing the message on. doInBackground builds
 * the shared storage service from configuration on first use and re-saves images from the bitmap
 * cache into a new file. It then puts the file into a bucket chosen by message type and replaces
 * the body with either a raw link or an HTML snippet. The outcome travels through the isError and
 * errorMsg fields, which are set on the worker thread and read on the UI thread by onPostExecute
 * or onCancelled. Those callbacks either send the message through the chat manager or dispatch it
 * with send state 2.
 */
package com.jd.mobiledd.sdk.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jd.jss.sdk.exceptions.ServiceException;
import com.jd.jss.sdk.security.JCSCredentials;
import com.jd.jss.sdk.service.JCSService;
import com.jd.jss.sdk.service.config.ConfigManager;
import com.jd.jss.sdk.service.impl.rest.httpclient.JCSRestService;
import com.jd.jss.sdk.service.model.StorageObject;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.asyncloadbitmap.ImageMgr;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 上传文件
 * 
 */
public class UploadAsyncTask extends AsyncTask<TcpUpAsk, Integer, TcpUpAsk> {
	private static final String TAG = "TAG";
	/**
	 * Holds the message given to doInBackground, so onCancelled, which gets no argument, can still
	 * mark and dispatch it.
	 */
	private TcpUpAsk result = null;
	/**
	 * Set to true when configuration or upload fails; onPreExecute and onPostExecute clear it.
	 */
	private boolean isError = false;
	private String errorMsg = null;
	private File originalFile = null;
	private File commpressFile = null;
	ForegroundPacketListenerBroadcast mForegroundPacketListenerBroadcast = null;;
	/**
	 * Weak reference, so the task does not keep the progress bar alive; it stays null when no bar
	 * is passed in.
	 */
	private WeakReference<ProgressBar> mProgressBarReference;

	public UploadAsyncTask(ProgressBar progress,
			ForegroundPacketListenerBroadcast mForegroundPacketListenerBroadcast) {
		Log.d(TAG,"UploadAsyncTask->");		
		if (progress != null) {
			mProgressBarReference = new WeakReference<ProgressBar>(progress);
		}
		this.mForegroundPacketListenerBroadcast = mForegroundPacketListenerBroadcast;
	}

	@Override
	protected void onPostExecute(TcpUpAsk result) {	
		// A cancelled task skips this path entirely, and onCancelled reports it instead.
		if(!isCancelled()){
			if (result != null) {						
				BaseApplication mApplication = BaseApplication.getInst();	
				if(isError){
					// 执行失败消息发送错误状态
					result.verForDBorUi.msg_send_state = 2;
					if (!TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(mApplication, "文件上传失败，错误原因:"+errorMsg, Toast.LENGTH_LONG).show();
					} 
					if (mForegroundPacketListenerBroadcast != null) {
						mForegroundPacketListenerBroadcast.dispatcherMessage(result);
						
					}
				}else{
					// Success path: the rewritten message goes to the chat manager. A
					// ServiceException with code "106" leaves errorMsg null, so that case still
					// shows the success toast.
					ForegroundAppSetting.getInstance().getChatManager().sendMessage(result);
					if (TextUtils.isEmpty(errorMsg)) {
						Toast.makeText(mApplication, "文件上传成功:" , Toast.LENGTH_LONG).show();
					}
				}
				isError = false;				
				super.onPostExecute(result);				
			}
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Log.d(TAG, "文件上传进度:" + values[0]);
		// The bar may already have been collected, in which case the progress is only logged.
		ProgressBar progressBar = mProgressBarReference.get();
		if (progressBar != null) {
			progressBar.setProgress(values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		// Only a failed task reports on cancel; cancelling a task without an error dispatches
		// nothing.
		if (isError) {
			if(result!=null){
				// 执行失败消息发送错误状态
				result.verForDBorUi.msg_send_state = 2;			
				if (mForegroundPacketListenerBroadcast != null) {
					 mForegroundPacketListenerBroadcast.dispatcherMessage(result);
					
				}	
			}			
		}
		super.onCancelled();
	}

	@Override
	protected TcpUpAsk doInBackground(TcpUpAsk... params) {
		TcpUpAsk content = params[0];
		result = content;
		Log.d(TAG,"如果不是文本消息,文件需要上传");	
		// A null message, or chatMsgType 0 (plain text), is returned untouched and sent as is.
		if (content!=null && content.verForDBorUi.chatMsgType != 0) {
			String fileUri = content.body.msgtext.D;
			ForegroundAppSetting mForegroundAppSetting = ForegroundAppSetting.getInstance();
			JCSService service = mForegroundAppSetting.service;			
			// The first upload creates the service and stores it in the shared
			// ForegroundAppSetting, so later tasks reuse it without reading the configuration
			// again.
			if(service==null){			
				try {				
					JSSConfigMessage sJssConfigMessage = new JSSConfigMessage();
					sJssConfigMessage.init(BaseApplication.getInst());
					if(!TextUtils.isEmpty(sJssConfigMessage.jssAccessKey)&&
							!TextUtils.isEmpty(sJssConfigMessage.jssSercretkey)){
						mForegroundAppSetting.jssConfig=sJssConfigMessage;	
						Log.d(TAG, "---UploadAsyncTask-> jssHostName is->" + mForegroundAppSetting.jssConfig.jssHostName);
						Log.d(TAG, "---UploadAsyncTask-> jssAccessKey is->" + mForegroundAppSetting.jssConfig.jssAccessKey);
						ConfigManager manager = ConfigManager.getInstance();
						manager.init(BaseApplication.getInst(),2,
							sJssConfigMessage.jssHostName,
							sJssConfigMessage.jssTimeout);				
						JCSCredentials mJCSCredentials = new JCSCredentials(
							sJssConfigMessage.jssAccessKey,
							sJssConfigMessage.jssSercretkey);	
						service = new JCSRestService(mJCSCredentials);
						mForegroundAppSetting.service =service;				
					}else{
						// Missing keys are thrown here so that the catch below reports the same
						// configuration error as any other setup failure.
						throw new RuntimeException("读取xml文件中的配置出现问题");
					}  
				} catch (Exception e) {
					Log.d(TAG, "Exception:if(service==null){ "+ e.toString());					
					errorMsg = "系统获取配置信息出错";					
					isError = true;	
					return content;
				}				
			}
			if (!TextUtils.isEmpty(fileUri)&&service!=null) {				
				
				originalFile = new File(fileUri.toString());
				// A missing or empty file returns the message unchanged without setting isError,
				// so onPostExecute still sends it as a success carrying the local path.
				if (!originalFile.exists()) {// 文件不存在
					return content;
				}                
               if (originalFile.length() <= 0) {// 文件的长度为0
					return content;
				}
				// Type 1 images are rewritten into the image cache directory under a timestamp
				// name that keeps the original extension, e.g. "/a/pic.jpg" becomes
				// "<cacheDir>/<millis>.jpg". A path without a dot gets no extension. On
				// IOException the original file is uploaded instead.
				if(content.verForDBorUi.chatMsgType==1){//压缩图片
					try {
                    	Bitmap Bitmap = ImageMgr.getInstance().getBitmapFromCache(fileUri.toString()); 	                    	
	            	    String fileUriCompress=FileUtils.getImageCacheDir()
								+ File.separator 
								+ String.valueOf(System.currentTimeMillis())
								+ (fileUri.lastIndexOf('.') >= 0 ? fileUri.substring(fileUri.lastIndexOf('.')) : "");
						ImageMgr.getInstance().save(fileUriCompress, Bitmap);
						commpressFile = new File(fileUriCompress);
						originalFile= commpressFile;
					} catch (IOException e) {					
						e.printStackTrace();
					}	
				}
				StorageObject mStorageObject = new StorageObject(originalFile);
				try {
					// Types 1 and 3 use a fixed bucket and type 2 uses the configured file bucket;
					// any other type leaves the bucket unset.
					switch (content.verForDBorUi.chatMsgType) {
						case 1:
							mStorageObject.setBucketName("storage.dd.jd.com");
							break;
						case 2:
							mStorageObject.setBucketName(mForegroundAppSetting.jssConfig.jssFileBucketName);

						break;
						case 3:
							mStorageObject.setBucketName("storage.dd.jd.com");
							break;
						default:

							break;
					}

					
					service.putObject(mStorageObject.getBucketName(), mStorageObject);
				} catch (Exception e) {
					if (e instanceof ServiceException) {
						ServiceException error = (ServiceException) e;
						if (error.getErrorJson() != null)
							 Log.e(TAG, error.getErrorJson());
						// Error code "106" is not counted as a failure, so the flow goes on to
						// build the link.
						if (!"106".equals(error.getErrorCode())) {
							errorMsg = error.getErrorMessage();
							isError = true;
						}
					} else {
						errorMsg = "网络故障";	
						isError = true;
					}
				}
				// For type 3 the body becomes the bare link. Other types get HTML that embeds the
				// link and the uploaded file's name, which for images is the timestamp name.
				if(!isError){
					String outLink = service.createOutLink(
								mStorageObject.getBucketName(),
								mStorageObject.getName(),
								0);
					Log.d("hh-outLink", outLink);	
					if(content.verForDBorUi.chatMsgType==3){//直接放链接地址
						 content.body.msgtext.D = outLink;					
					}else{
						String html = createOutHtml(outLink, originalFile.getName(),
								content.verForDBorUi.chatMsgType);	
						content.body.msgtext.D = html;
					}
					Log.d("hh-content", content.body.msgtext.D.toString());
				}				
			}
		}
		return content;
	}

	@Override
	protected void onPreExecute() {
		isError = false;
		super.onPreExecute();
	}

	private String createOutHtml(String outLink, String originalFileName,
			int type) {
		// Type 1 yields a gallery image that uses the link as both href and src. Other types yield
		// a file link with an icon, and the file name is HTML-encoded so special characters cannot
		// break the markup.
		if (type == 1) {
			return String
					.format("<a rel=\"gallery\" title=\"\" href=\"%s\" ><img class=\"message-img\" src=\"%s\" width='150px' height='53px'/></a>",
							outLink, outLink);
		} else {
			return String
					.format("<a href='%s' target=\"_blank\"><img style=\"width:20px; height:20px;\" src=\"http://chat.example/img/send_file_icon.gif\" />%s</a>",
							outLink, TextUtils.htmlEncode(originalFileName));
		}
	}
}
