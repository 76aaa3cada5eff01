/*
 * Uploads a chat message's attachment to a storage bucket off the UI thread and then hands the
 * message on. uploadFile builds a JcsService once from JSSConfigMessage and keeps it on
 * ForegroundAppSetting for later tasks. It re-saves images from BitmapCache to a temporary file,
 * uploads, and rewrites body.msgtext.D with the out link or HTML around it. Failure is recorded in
 * send_failed and errorMassege, which onPostExecute and onCancelled read to mark the message
 * failed and notify the listener, or else send it through the chat manager.
 */
package com.jd.mobiledd.sdk.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.JdImSdkWrapper;
import com.jd.mobiledd.sdk.cache.BitmapCache;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.ForegroundPacketListenerBroadcast;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.request.TcpUpAsk;
import com.jd.storage.auth.Credentials;
import com.jd.storage.error.ServiceException;
import com.jd.storage.service.JcsService;
import com.jd.storage.config.ConfigManager;
import com.jd.jss.rest.RestService;
import com.jd.sdk.storage.StorageObject;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 *  异步上传聊天文件
 *
 */
public final class FileUploadTask extends AsyncTask<TcpUpAsk,Integer,TcpUpAsk>{
	/**
	 * Held weakly so a running upload does not keep the progress bar's view alive.
	 */
	private WeakReference<ProgressBar> progressBarRef;
	/**
	 * Set at the start of uploadFile so onCancelled can still report the message.
	 */
	private TcpUpAsk item=null;
	private boolean send_failed=false;
	private String errorMassege=null;
	ForegroundPacketListenerBroadcast listener ;
    private File file=null;
    private File cachefile=null;
    @Override
    protected final TcpUpAsk doInBackground(TcpUpAsk... params) {
    	return uploadFile(params);
    }

	@Override
	protected final void onPostExecute(TcpUpAsk result) {
		// A cancelled task or null result is ignored here; cancellation is handled in onCancelled.
		if(!isCancelled()&&result!=null){
			if(send_failed){
				// State 2 marks the message as failed before the listener receives it.
				result.verForDBorUi.msg_send_state =2;
				//文件上传失败，标识状态
				if (!TextUtils.isEmpty(errorMassege)) {
	                Toast.makeText(JdImSdkWrapper.appContext(),"文件上传失败，错误原因:" +errorMassege,Toast.LENGTH_LONG).show();
                }
				if(listener!=null){
					listener.dispatchMessage(result);
				}
			}else{
				//文件上传成功，内容为文件url
				ForegroundAppSetting.getInstance().getChatManager().sendMessage(result);
				if (!TextUtils.isEmpty(errorMassege)) {
	                Toast.makeText(JdImSdkWrapper.appContext(), "文件上传成功:", Toast.LENGTH_LONG).show();
	            }
			}
			
			send_failed =false;
			super.onPostExecute(result);
		}
	}

	@Override
	protected final void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		Logger.d("TAG", "文件上传进度:"+values[0]);
		ProgressBar progressBar = progressBarRef.get();
		if(progressBar!=null){
			progressBar.setProgress(values[0]);
		}
		
		
	}

	public FileUploadTask(ForegroundPacketListenerBroadcast imgCallback) {
		super();
		Logger.d("TAG", "UploadAsyncTask->");
		this.listener=imgCallback;
	}
	
	@Override
	protected final void onCancelled() {
		if(send_failed&&item!=null){
			item.verForDBorUi.msg_send_state= 2;
			//文件上传失败，标识状态
			if(listener!=null){
				listener.dispatchMessage(item);
			}
		}
		super.onCancelled();
	}

	private TcpUpAsk uploadFile(TcpUpAsk... params){
		final TcpUpAsk tcpUpAsk = params[0];
		item=tcpUpAsk;
		Logger.d("TAG","如果不是文本消息,文件需要上传");
		// Type 0 messages skip the upload and are returned unchanged.
		if(tcpUpAsk !=null&&tcpUpAsk.verForDBorUi.chatMsgType!=0){
			final String localPath = tcpUpAsk.body.msgtext.D;
			//上传
			ForegroundAppSetting app = ForegroundAppSetting.getInstance();
			JcsService chatSession = app.chatSession;
		
			// The session lives on ForegroundAppSetting, so only the first upload reads the
			// configuration; a missing key fails the message with a configuration error.
			if(chatSession ==null){
				try {
					JSSConfigMessage jssConfig = new JSSConfigMessage();
					jssConfig.init(JdImSdkWrapper.appContext());
					if(TextUtils.isEmpty(jssConfig.jssAccessKey)||TextUtils.isEmpty(jssConfig.jssSercretkey)){
						throw new RuntimeException("读取xml文件中的配置出现问题");
					}
					app.jssConfig = jssConfig;
					Logger.d("TAG", "---UploadAsyncTask-> jssHostName is->"+app.jssConfig.jssHostName);
					Logger.d("TAG", "---UploadAsyncTask-> jssAccessKey is->"+app.jssConfig.jssAccessKey);
					// The secret key is logged only as a mask.
					Logger.d("TAG", "---UploadAsyncTask-> jssSercretkey is->"+"******");
					
					ConfigManager.getInstance().init(BaseApplication.getInstance(), jssConfig.jssHostName, jssConfig.jssTimeout);
					Credentials cerdentials = new Credentials(jssConfig.jssAccessKey,jssConfig.jssSercretkey);
					chatSession = new RestService(cerdentials);
					app.chatSession = chatSession;
				} catch (Exception e) {
					Logger.d("TAG", "Exception:if(service==null){ "+e.toString());
					errorMassege = "系统获取配置信息出错";
					send_failed=true;
					return tcpUpAsk;
				}
			}
			
			// These early returns leave send_failed false, so onPostExecute sends the message
			// unchanged.
			if(TextUtils.isEmpty(localPath)||chatSession ==null){
				return tcpUpAsk;
			}

			file = new File(localPath.toString());
			if(!file.exists()||file.length()<=0){
				return tcpUpAsk;
			}

			// 压缩图片
			if(tcpUpAsk.verForDBorUi.chatMsgType==1){
				try {
					Bitmap compressImage = BitmapCache.getInstance().getBitmap(localPath.toString());

					File imgCacheDir = StorageUtils.getImageCacheDir();
					// The temporary name is the current milliseconds plus the original extension,
					// so a path ending "photo.jpg" gives "<millis>.jpg"; with no '.' there is no
					// extension.
					String cacheFileName = imgCacheDir + File.separator
							+ String.valueOf(System.currentTimeMillis())
							+ (localPath.lastIndexOf('.') >= 0 ? localPath.substring(localPath
									.lastIndexOf('.')) : "");
					BitmapCache.getInstance().saveBitmap(
							cacheFileName, compressImage);

					cachefile = new File(cacheFileName);

					// If saveBitmap throws, cachefile stays null and the original file is
					// uploaded.
					file = cachefile;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			StorageObject storageObject = new StorageObject(file);
			
				try {
					// Types 1 and 3 use a fixed bucket, type 2 the configured file bucket.
					switch(tcpUpAsk.verForDBorUi.chatMsgType){
						case 1:
							storageObject.setBucketName("storage.im.example");
							break;
						case 2:
							storageObject.setBucketName(app.jssConfig.jssFileBucketName);
							break;
						case 3:
							storageObject.setBucketName("storage.im.example");
							break;
					}
					
					chatSession.putObject(storageObject.getBucketName(), storageObject);
				} catch (Exception e) {
					// 错误信息
					if(e instanceof ServiceException){
						ServiceException serviceException = (ServiceException)e;
						
						if(null!=serviceException.getJson()){
							Logger.e("TAG", serviceException.getJson());
						}
						
						// A ServiceException with code "106" is not counted as a failure, so link
						// creation still runs.
						if(!"106".equals(serviceException.getCode())){
							errorMassege = serviceException.getErrorMessage();
							send_failed=true;
						}
					}else{
						errorMassege = "网络故障";
						send_failed=true;
					}
				}
				
				// The temporary copy is deleted whatever the upload outcome.
				if(cachefile!=null){
					cachefile.delete();
				}
				if(!send_failed){
					String outLink = chatSession.createOutLink(storageObject.getBucketName(), storageObject.getKey());
					Logger.d("hh-outLink", outLink);
					// Type 3 carries the bare link; type 1 becomes an anchor-wrapped image, other
					// types a file link whose name is HTML-encoded so it cannot break the markup.
					if(tcpUpAsk.verForDBorUi.chatMsgType==3){
						tcpUpAsk.body.msgtext.D = outLink;
					}else{
						String formatedUrl =null;
						String fileName = file.getName();
						if(tcpUpAsk.verForDBorUi.chatMsgType==1){
							formatedUrl = String.format("<a rel=\"gallery\" title=\"\" href=\"%s\" >"+
									"<img class=\"message-img\" src=\"%s\" width='150px' height='53px'/>"+
									"</a>", outLink,outLink);
						}else{
							formatedUrl = String.format("<a href='%s' target=\"_blank\">"+
									"<img style=\"width:20px; height:20px;\" src=\"http://chat.im.example/img/send_file_icon.gif\" />"+
							"%s</a>", outLink,TextUtils.htmlEncode(fileName));
						}
						tcpUpAsk.body.msgtext.D =formatedUrl;
					}
					
					Logger.d("hh-content", tcpUpAsk.body.msgtext.D.toString());
				}
		}
		return tcpUpAsk;
	}

	@Override
	protected final void onPreExecute() {
		send_failed=false;
		super.onPreExecute();
	}
}
