/*
 * Keeps the chat server hosts and web domains for the stored pin current by running a TTracker
 * request and reacting to its outcome. The constructor wires TrackerResponseCallback and
 * TrackerTimeoutListener to the request and puts a TrackerHandler on the main looper. fireTracker
 * sends the request and starts a 30-minute repeat, which TrackerHandler keeps going. Success fills
 * servers and webs and notifies listeners through onTracked. The exception, error-result, timeout
 * and redirect callbacks all return to handleFailureResult, which retries once and then falls back
 * to Config.serverHosts. canRetry is shared with those callbacks, and cancel stops the repeat and
 * detaches everything.
 */
package com.jd.mobiledd.sdk.core.connection;

import android.content.Context;
import android.os.Handler;

import com.jd.mobiledd.sdk.config.Config;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskExecutorSingle;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.TTracker;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.iep.receive.IepTracker;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.DeviceInfo;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

@SuppressWarnings("all")
public class HostTracker {
    static final String TAG = HostTracker.class.getSimpleName();

    public interface TrackerListener {
        void onTracked();

        void onRouteChecked(boolean result);
    }

    /**
     * 默认服务地址信息
     */
    public static String defaultServerHost = "chat-server.example";
    public static int defaultServerPort = 443;
    public static String defaultProtocol = "SSL";
    /**
     * Built once at class load from the three fields above; reassigning those static fields later
     * does not change the entry already in this list.
     */
    public static final ArrayList<EntityServerInfo> defaultServers = new ArrayList<>();
    public static String defaultWebDomain;

    static {
        defaultServers.add(new EntityServerInfo(defaultServerHost, defaultServerPort, defaultProtocol));
    }

    /**
     * Takes whatever defaultWebDomain holds during class initialization, which is null because the
     * field has no initializer; later assignments to it do not update this entry.
     */
    public static final ArrayList<Web> defaultWebs = new ArrayList<>();

    static {
        defaultWebs.add(new Web(false, defaultWebDomain));
    }

    /**
     * 备份服务地址信息
     */
    public static String backupHost = "192.168.200.79";
    public static int backupPort = 6180;
    public static String backupProtocol = "";
    /**
     * Same pattern as defaultServers: one entry fixed at class load from backupHost, backupPort
     * and backupProtocol, and backupWebs below likewise captures backupDomain while it is still
     * null.
     */
    public static final ArrayList<EntityServerInfo> backupServers = new ArrayList<>();

    static {
        backupServers.add(new EntityServerInfo(backupHost, backupPort, backupProtocol));
    }

    public static String backupDomain;
    public static final ArrayList<Web> backupWebs = new ArrayList<>();

    static {
        backupWebs.add(new Web(false, backupDomain));
    }

    /**
     * 获取配置信息接口
     */
    TTracker tracker;
    /**
     * 定时执行
     */
    private Handler handler;

    /**
     * One-shot retry flag: handleFailureResult clears it on the first failure and sets it again on
     * the second, and TrackerResponseCallback sets it back to true after each successful response.
     */
    boolean canRetry = true;

    Context context;

    /**
     * Read once from preferences in the constructor and not re-read by this class; it prefixes the
     * timestamp key used by needsTrack and keys the host rows in ServiceHostDao.
     */
    String pin;

    /**
     * Shared with TrackerResponseCallback, which clears and refills it on a successful track;
     * copy-on-write lets readers iterate while that happens.
     */
    CopyOnWriteArrayList<EntityServerInfo> servers = new CopyOnWriteArrayList<EntityServerInfo>();

    CopyOnWriteArrayList<Web> webs = new CopyOnWriteArrayList<Web>();

    ArrayList<TrackerListener> listeners;

    private HttpTaskRunner.HttpResultListener resultCallback = new TrackerResponseCallback(this);
    private HttpTaskRunner.RedirectTimeoutListener timeoutCallback = new TrackerTimeoutListener(this);

    public HostTracker(Context context) {
        this.context = context;
        pin = PreferenceUtil.getString("pin", "");
        tracker = new TTracker(pin, DeviceInfo.getAppVersion(context)+"-224", IepTracker.class, true);
        tracker.setOnEventListener(resultCallback);
        tracker.setOnTimeOutOrRedirectListener(timeoutCallback);
        // Bound to the main looper, so the periodic message is handled on the main thread.
        handler = new TrackerHandler(this, context.getMainLooper());
    }

    /**
     * 根据时间间隔判断是否进行访问地址配置信息
     * @return true 重新获取配置信息; false 不重新获取配置信息
     */
    public final boolean needsTrack() {
        boolean isNeedTracker;
        // Empty string when nothing has been saved yet; TrackerResponseCallback writes this
        // timestamp under pin + "time".
        String savedTime = PreferenceUtil.getString(pin + "time","");
        int num = DateUtils.getIntervalDays(savedTime);
        // Tracking is skipped only when getIntervalDays returns 0 to 29; for example 12 gives
        // false, while 30 or a negative result gives true.
        if (num < 30 && num >= 0)  {
            isNeedTracker = false;
            Logger.d(TAG, "isNeedTrack() >>> isNeedTrack is false");
        } else {
            isNeedTracker = true;
            Logger.d(TAG, "isNeedTrack() >>> isNeedTrack is true");
        }
        return isNeedTracker;
    }

    /**
     * 获取服务地址信息
     */
    public final void fireTracker() {
        Logger.d(TAG, "fireTracer() >>> runNow : true");
        if (tracker != null) {
            // Drops any pending repeat first, so a manual fire does not leave two 1800000 ms
            // (30-minute) cycles queued.
            handler.removeMessages(1000);
            try {
                HttpTaskExecutorSingle.getInstance().execute(tracker);
                // Queued only if execute did not throw; the catch swallows the error, so in that
                // case no repeat is scheduled.
                handler.sendEmptyMessageDelayed(1000, 1800000L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final void handleFailureResult(String source) {
        Logger.d(TAG, "handleFailureResult >>> " + source);
        // First failure: mark the retry as used and fire the request again right away.
        if (canRetry) {
            Logger.d(TAG, " handleFailureResult >>> retry");
            canRetry = false;
            fireTracker();
        } else {
            Logger.d(TAG, "handleFailureResult >>> cant retry");
            // Second failure in a row: reset the flag so the next run gets its retry again, seed
            // hosts if needed, then report to listeners.
            canRetry = true;
            //数据库中没有服务地址时写入默认地址
            if (!ServiceHostDao.getInst(context).isHasServiceHost(pin)) {
                servers.clear();
                // Each host from Config.serverHosts gets defaultServerPort and defaultProtocol;
                // hosts already stored for the pin are left alone.
                String[] serverhosts = Config.serverHosts;
                for (int i = 0; i < serverhosts.length; i++) {
                    servers.add(new EntityServerInfo(serverhosts[i], defaultServerPort, defaultProtocol));
                }

                ServiceHostDao.getInst(context).updateServiceHosts(pin, servers, true);
            }
            if (listeners != null && listeners.size() > 0) {
                int size = listeners.size();
                for (int i = 0; i < size; i++) {
                    // canRetry was just set to true, so listeners always receive true from this
                    // call.
                    listeners.get(i).onRouteChecked(canRetry);
                }
            }
        }
        Logger.d(TAG, "handleFailureResult <<< " + source);
    }

    public final void cancel() {
        Logger.d(TAG, "cancel() >>>");
        // Dropping the context and both request callbacks detaches the tracker;
        // removeCallbacksAndMessages(null) ends the periodic repeat.
        context = null;
        if (tracker != null) {
            tracker.setOnEventListener(null);
            tracker.setOnTimeOutOrRedirectListener(null);
        }
        if (listeners != null) {
            listeners.clear();
        }
        if (handler!= null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public final void addListener(TrackerListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<TrackerListener>();
        }
        // Duplicate registrations, by equals, are ignored; the list itself is created on first
        // use.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}
