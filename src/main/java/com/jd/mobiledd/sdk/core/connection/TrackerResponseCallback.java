/*
 * Applies a tracking response to its HostTracker. TCP entries become the owner's server list and
 * are stored per pin; web entries become its domain list and are stored too; listeners then get
 * onTracked. Each IP in a TCP entry becomes its own server with that entry's port and protocol.
 * Exceptions and error results go to handleFailureResult, and each call of the four-argument
 * onSuccess resets canRetry, so the next run of failures again gets one retry.
 */
package com.jd.mobiledd.sdk.core.connection;

import static com.jd.mobiledd.sdk.core.connection.HostTracker.TAG;

import com.jd.mobiledd.sdk.db.dao.DomainNameDao;
import com.jd.mobiledd.sdk.db.dao.ServiceHostDao;
import com.jd.mobiledd.sdk.http.base.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.EntityServerInfo;
import com.jd.mobiledd.sdk.http.protocol.Web;
import com.jd.mobiledd.sdk.message.iep.receive.IepTracker;
import com.jd.mobiledd.sdk.monitor.MobTrack;
import com.jd.mobiledd.sdk.utils.DateUtils;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.PreferenceUtil;

import java.util.ArrayList;

final class TrackerResponseCallback implements HttpTaskRunner.HttpResultListener {

    final HostTracker owner;

    TrackerResponseCallback(HostTracker owner) {
           this.owner = owner;
    }


    /**
     * Left empty; handling is in the four-argument overload.
     */
    @Override
    public final void onSuccess(Object responseContent) {

    }

    /**
     * 成功接收到服务器返回
     * @param responseContent 返回的对应消息实体
     * @param responseCode 应答码
     * @param responseJson 应答内容
     * @param requestUrl 请求服务器的Url
     */
    @Override
    public final void onSuccess(Object responseContent, int responseCode, String responseJson, String requestUrl) {
        IepTracker data = (IepTracker) responseContent;
        if (data != null) {

            //返回对象不为空情况处理
            Logger.d(TAG, "onSuccess(IepTracker responseContent) >>> responseContent is not null)");
            Logger.d(TAG, data.toString());

            ArrayList<IepTracker.Tcp> tcp = data.tcp;
            if (tcp != null && tcp.size() > 0) {
                int hostLength = tcp.size();
                if (hostLength > 0) {
                    // The old list is dropped only when the response carries at least one TCP
                    // entry; a missing or empty tcp list keeps the previous servers.
                    owner.servers.clear();
                }
                // Stamps the time needsTrack reads, even when no entry carries IPs, which leaves
                // servers empty but still counts as a fresh track.
                PreferenceUtil.putString(owner.pin+"time", DateUtils.getCurrentTime());
                for (int i = 0; i < hostLength; i++) {
                    IepTracker.Tcp tcpIndex = tcp.get(i);
                    String[] iider = tcpIndex.ips;
                    if (iider != null && iider.length > 0) {
                        int ipLength = iider.length;
                        // E.g. entries {ips [a, b], port 443} and {ips [c], port 80} give three
                        // servers: a:443, b:443 and c:80; port is boxed, so intValue needs it
                        // non-null.
                        for (int j = 0; j < ipLength; j++) {
                            Logger.d(TAG, "onSuccess(IepTracker responseContent) >>> host : " + iider[j] + ", post : " +  tcp.get(i).port + ", protocol :" + tcpIndex.protocol);
                            owner.servers.add(new EntityServerInfo(iider[j], tcp.get(i).port.intValue(), tcpIndex.protocol));
                        }
                    }
                }
                //存入数据库
                ServiceHostDao.getInst(owner.context).deleteServiceHostAll(owner.pin);
                ServiceHostDao.getInst(owner.context).updateServiceHosts(owner.pin, owner.servers, true);
            }

            ArrayList<IepTracker.Web> web = data.web;
            if (web != null && web.size() > 0) {
                int x = web.size();
                if (x > 0) {
                    owner.webs.clear();
                }
                for (int j = 0; j < x; j++) {
                    IepTracker.Web w = web.get(j);
                    // Null web entries are skipped, so webs can end up shorter than the response
                    // list.
                    if (w == null) {
                        continue;
                    }
                    Logger.d(TAG, "onSuccess(IepTracker responseContent) >>> https : " + w.https + ", domain : " + w.domain);
                    owner.webs.add(new Web(w.https, w.domain));
                }
                // Domain rows for the pin are replaced the same way as host rows, using the
                // rebuilt webs list.
                DomainNameDao.getInst(owner.context).deleteDomainName(owner.pin);
                DomainNameDao.getInst(owner.context).updateDomainNames(owner.pin, owner.webs);
            }

            // onTracked fires after both lists are handled, even if the response had neither tcp
            // nor web entries.
            if (owner.listeners != null && owner.listeners.size() > 0) {
                int size = owner.listeners.size();
                for (int i = 0; i < size; i++) {
                    owner.listeners.get(i).onTracked();
                }
            }
        } else {

            //返回对象为空情况处理
            Logger.d(TAG, "onSuccess(IepTracker responseContent) >>> responseContent is null");
            StringBuffer result_log = new StringBuffer();
            result_log.append("Response Code: ").append(responseCode).append(" Response Content: ").append(responseJson).append(" Request Url: ").append(requestUrl);
            // A null body is only recorded; it does not reach handleFailureResult and gets no
            // retry.
            MobTrack.putTrack(TAG + ".onSuccess.", "http", 2, result_log.toString(), "", 1);
        }
        // Reset on both branches, including a null body, so a later run of failures starts with
        // one retry available.
        owner.canRetry = true;
    }

    /**
     * 访问服务发生异常
     * @param e 异常
     */
    @Override
    public final void onException(Exception e) {
        Logger.d(TAG, e.toString());
        // Failure paths share handleFailureResult, which retries once before falling back to the
        // configured hosts.
        owner.handleFailureResult("onException");
        MobTrack.putTrack(TAG + ".onException.", "http", 2, e.toString(), "", 1);
    }

    /**
     * 未正确接收到服务器返回消息
     * @param code 应答码
     * @param description 应答内容
     * @param requestUrl 发送请求的地址
     */
    @Override
    public final void onResult(int code, String description, String requestUrl) {
        owner.handleFailureResult("onResult");
        StringBuffer result_log = new StringBuffer();
        result_log.append("Response Code: ").append(code).append(" Response Content: ").append(description).append(" Description: ").append(requestUrl);
        MobTrack.putTrack(TAG + ".onResult.", "http", 2, result_log.toString(), "", 1);
    }
}
