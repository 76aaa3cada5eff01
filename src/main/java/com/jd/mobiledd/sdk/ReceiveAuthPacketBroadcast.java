/*
 * Handles login replies and chat errors that the SDK broadcasts with the packet-receive action,
 * each carrying a serialized BaseMessage under jd_im_sdk_packet_key. An accepted m_auth reply
 * drives the post-login setup in one pass. It saves the storage configuration from the reply and
 * fills the ForegroundAppSetting singleton with the aid, that configuration and a storage client.
 * It then syncs the server clock, asks for user info at most once per calendar day, starts
 * ChatListTimer and finally runs a TBoUserInfo request through requestUserInfo. An m_chat_error
 * with code 5 forces an exit: the app shows a blocking dialog on its top screen or closes all
 * screens, then quits the SDK.
 */
package com.jd.mobiledd.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.TextView;

import com.jd.mobiledd.sdk.config.ApiConfig;
import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.core.ServiceManager;
import com.jd.mobiledd.sdk.foreground.ChatListTimer;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.protocol.TBoUserInfo;
import com.jd.mobiledd.sdk.message.BaseMessage;
import com.jd.mobiledd.sdk.message.JSSConfigMessage;
import com.jd.mobiledd.sdk.message.MessageFactory;
import com.jd.mobiledd.sdk.message.receive.TcpDownAuth;
import com.jd.mobiledd.sdk.message.receive.TcpDownChatError;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.jss.rest.RestService;
import com.jd.storage.auth.Credentials;
import com.jd.storage.config.ConfigManager;
import com.jd.storage.service.JcsService;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ReceiveAuthPacketBroadcast extends BroadcastReceiver
{

    private final static String TAG = "ReceiveAuthPacketBroadcast";
    
    /**
     * Gives today's date as a yyyy-MM-dd string for the once-a-day user-info check in onReceive,
     * so two receives on the same day yield equal strings.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    
    /**
     * Set on each onReceive call and used by the later steps of that same call.
     */
    Context mContext;
    /**
     * One request object reused by every requestUserInfo call; its uid, aid and listener are
     * overwritten before each execute.
     */
    TBoUserInfo mTBoUserInfo = new TBoUserInfo();
    final static public int Request_UserInfo_Key = 0x01;
    
    int mRetryTime = 3;
    
    public ReceiveAuthPacketBroadcast()
    {
        Logger.i(TAG, TAG);
    };
    
    public Handler mHandler = new ReceiveAuthHandler(ReceiveAuthPacketBroadcast.this);
    
    @Override
    public void onReceive(Context context, Intent intent)
    {
        mContext = context;
        if (intent != null)
        {
            // Reads the extras with this class's loader, so the SDK message classes inside the
            // serialized packet can be resolved.
            intent.setExtrasClassLoader(getClass().getClassLoader());
        }
        
        String action = intent.getAction();
        Logger.i(TAG, TAG + ".onReceive()...action is=" + action);
        
        // Only the packet-receive action is handled; any other action returns without effect.
        if (!("jd.im.sdk.packet.receive_aura".equals(action)))
        {
            return;
        }
        
        // Without extras or a packet under jd_im_sdk_packet_key there is nothing to process.
        if (intent == null
            || intent.getExtras() == null
            || intent.getExtras().getSerializable("jd_im_sdk_packet_key") == null)
        {
            return;
        }
        
        Serializable obj = intent.getExtras().getSerializable("jd_im_sdk_packet_key");
        
        if (obj instanceof BaseMessage)
        {
            Logger.i(TAG, TAG + ".onReceive mesage is ====" + obj.toString());
            
            BaseMessage message = (BaseMessage)obj;
            try
            {
                // A reply whose code equals Config.protocolVersion asks for a new login (the
                // service sends it); it is not a login.
                if (message.type.equals("m_auth")
                    && !String.valueOf(Config.protocolVersion).equals(((TcpDownAuth)message).body.code))
                {
                    
                    // A host saved in the client preferences replaces ApiConfig.baseUrl with an
                    // http URL; without one the current base URL stays.
                    SharedPreferences settings = context.getSharedPreferences("jd_im_sdk_client_preferences",
                        Context.MODE_PRIVATE);
                    String host = settings.getString("host", null);
                    
                    if (host != null)
                    {
                        ApiConfig.baseUrl = "http://" + host;
                    }
                    
                    TcpDownAuth authResponse = (TcpDownAuth)message;
                    
                    // 保存授权返回的JSS配置
                    JSSConfigMessage config = new JSSConfigMessage();
                    // The reply timestamp becomes the config time, which is later used for the
                    // sleep time and for the server clock sync.
                    config.dateTime = authResponse.timestamp;
                    config.jssAccessKey = authResponse.body.jssAccessKey;
                    config.jssFileBucketName = authResponse.body.jssFileBucketName;
                    config.jssImgBucketName = authResponse.body.jssImgBucketName;
                    config.jssHostName = authResponse.body.jssHostName;
                    config.jssSercretkey = authResponse.body.jssSercretkey;
                    config.jssTimeout = authResponse.body.jssTimeout;
                    // Persisted with saveJSSConfig and also held on the singleton for use in this
                    // process.
                    config.saveJSSConfig(mContext);
                    ForegroundAppSetting.getInstance().jssConfig = config;
                    
                    // Keyed by the userPin already on the singleton, not by the reply's to field.
                    SdkPrefs
                        .setSleepTime(mContext, ForegroundAppSetting.getInstance().userPin, config.dateTime);
                    
                    Logger.e(TAG, TAG + ".onReceive() -> " + "mgAID: " + authResponse.aid);
                    
                    // The new aid is kept on the singleton and also written to the user store
                    // against the pin for auto login.
                    ForegroundAppSetting.getInstance().userAid = authResponse.aid;
                    
                    ForegroundAppSetting.getInstance().getUserStore()
                        .updateAidForAutoLogin(ForegroundAppSetting.getInstance().userPin, authResponse.aid);
                    SharedPreferences mPreference = mContext.getSharedPreferences("jd_im_sdk_client_preferences", Context.MODE_PRIVATE);
                    Editor editor = mPreference.edit();
                    // The pin key in the client preferences takes the reply's to field.
                    editor.putString("pin", authResponse.to);
                    editor.commit();
                    
                    // ConfigManager gets the storage host and timeout, then a RestService built
                    // from the access key pair becomes chatSession. If building it throws, the
                    // error is logged, the previous chatSession stays and the rest of the login
                    // continues.
                    ConfigManager.getInstance()
                        .init(mContext, config.jssHostName, config.jssTimeout);
                    try
                    {
                        Credentials ossCre =
                            new Credentials(config.jssAccessKey,
                                config.jssSercretkey);
                        JcsService ossClient =
                            new RestService(ossCre);
                        ForegroundAppSetting.getInstance().chatSession = ossClient;
                    }
                    catch (Exception e)
                    {
                        Logger.eWithThrowable(TAG, TAG + "()", e);
                    }
                    
                    // Aligns the SDK clock with the timestamp from the reply.
                    DateUtils.syncServerTime(config.dateTime);
                    
                    String lastDate = SdkPrefs.getUserCInfoTime(mContext, ForegroundAppSetting.getInstance().userPin);
                    String currentDate = mDateFormat.format(new Date(System.currentTimeMillis()));
                    // The date stored for this pin is compared with today's yyyy-MM-dd string. On
                    // a mismatch the get-user-info message is sent, if the factory built one, and
                    // the current date is stored, so later logins on a matching day skip it.
                    if (!lastDate.equals(currentDate))
                    {
                        // 每天首次登录时获取用户信息
                        BaseMessage getUserInfoMessage = MessageFactory.createTcpUpGetUserInfo(ForegroundAppSetting.getInstance().userPin, mContext);
                        if (getUserInfoMessage != null)
                        {
                            ServiceManager.sendMessage(getUserInfoMessage);
                        }
                        SdkPrefs.setUserCInfoTime(mContext, ForegroundAppSetting.getInstance().userPin, DateUtils.getCurrentDate());
                    }
                    
                    // The timer starts with the aid, config and storage client already set above.
                    ChatListTimer.getInstance().start(mContext);
                    
                    requestUserInfo();
                    
                    Logger.d(TAG, TAG + ".onReceive(), m_auth:" + message);
                    
                }
                else if (message.type.equals("m_auth"))
                {
                    // An m_auth reply whose code matches the protocol version only logs a warning;
                    // none of the setup runs.
                    Logger.warn(TAG, TAG + ", 登录失败: ");
                }
                else if (message.type.equals("m_chat_error"))
                {
                    
                    // Message types other than m_auth and m_chat_error fall through without
                    // action.
                    TcpDownChatError chatError = (TcpDownChatError)message;
                    if (chatError == null)
                    {
                        return;
                    }
                    Logger.warn(TAG, TAG + ".onReceive(),服务返回ChatError失败的消息: " + chatError);
                    // Only error code 5 leads to the forced exit; other codes are just logged.
                    if (chatError.body.code == 5)
                    {
                        if (isForeground(mContext))
                        {
                            // The dialog goes on the top screen, so the screens are looked up only
                            // here.
                            int size = BaseApplication.getInstance().activities.size();
                            // The last entry of the tracked activities list is taken as the top
                            // screen for the dialog.
                            Activity activity = BaseApplication.getInstance().activities.get(size - 1);
                            creatOffLineDialog(activity, "您的账户已在其它终端登录，请重新登录");
                        }
                        else
                        {
                            // In the background no dialog is shown; all screens are closed
                            // instead.
                            BaseApplication.getInstance().finishAllActivities();
                        }
                        // The SDK quits in both the foreground and the background case.
                        JdImSdkWrapper.quitForKickOut();
                    }
                    
                }
            }
            catch (Exception e)
            {
                // Any exception in the handling above, including a failed cast, is logged by its
                // message only, and the broadcast ends.
                Logger.e(TAG, TAG + ".onReceive异常: " + e.getMessage());
            }
        }
        else
        {
            // A payload that is not a BaseMessage is logged and ignored.
            Logger.e(TAG, TAG + ".onReceive mesage is error : " + obj.toString());
        }
    }
    
    /**
     * 请求用户信息
     */
    void requestUserInfo()
    {
        // Fills the shared request with the pin and aid that onReceive has just set, attaches a
        // UserInfoResponseListener bound to this receiver and executes it. Any exception is
        // swallowed without logging.
        try
        {
            mTBoUserInfo.uid = ForegroundAppSetting.getInstance().userPin;
            mTBoUserInfo.aid = ForegroundAppSetting.getInstance().userAid;
            mTBoUserInfo.setOnEventListener(new UserInfoResponseListener(this));
            mTBoUserInfo.execute();
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * 弹出强制退出对话框
     *
     * @param context 上下文对象
     * @param content 对话框内容
     */
    private void creatOffLineDialog(Activity context, String content)
    {
        // Uses a centered, white, size-20 text view with 10-pixel padding as the custom title, so
        // the text shows in the title area.
        Builder builder = new Builder(context);
        TextView tv = new TextView(context);
        tv.setText(content);
        tv.setPadding(10, 10, 10, 10);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(20);
        builder.setCustomTitle(tv);
        
        // The single confirm button uses ExitDialogListener bound to this receiver.
        builder.setPositiveButton("确定", new ExitDialogListener(ReceiveAuthPacketBroadcast.this));
        
        AlertDialog dialog = builder.create();
        // Not cancelable, so the back key and outside taps cannot close it; only the button does.
        dialog.setCancelable(false);
        dialog.show();
        
    }
    
    /**
     * 检测当前App是否再前台
     *
     * @param context 上下文对象
     * @return 值为true则处于前台，否则处于后台
     */
    public boolean isForeground(Context context)
    {
        // Asks ActivityManager for at most one running task, the most recent one. Returns true
        // only when that task's top activity belongs to this app's package; with no tasks it
        // returns false.
        ActivityManager am =
            (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningTaskInfo> runningTasks = am.getRunningTasks(1);
        if (runningTasks.size() > 0)
        {
            String currentPackageName =
                context.getPackageName();
            RunningTaskInfo runningTaskInfo = runningTasks.get(0);
            String topPackageName =
                runningTaskInfo.topActivity.getPackageName();
            if (currentPackageName.equals(topPackageName))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        return false;
    }
}
