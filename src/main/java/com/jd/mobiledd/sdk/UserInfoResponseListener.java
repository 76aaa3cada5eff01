/*
 * Handles the finished user-info HTTP task for a ReceiveAuthPacketBroadcast. On a successful
 * response carrying an avatar URL, it saves that avatar's image cache path under the current
 * foreground user's pin and starts downloading the bitmap. On an unsuccessful response it posts
 * what 1 on the broadcast's mHandler two seconds later while retries remain, and
 * ReceiveAuthHandler answers what 1 by calling requestUserInfo.
 */
package com.jd.mobiledd.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.jd.mobiledd.sdk.cache.BitmapDownloader;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.http.HttpTaskRunner;
import com.jd.mobiledd.sdk.http.protocol.TBoUserInfo;
import com.jd.mobiledd.sdk.utils.StorageUtils;

final class UserInfoResponseListener implements HttpTaskRunner.TaskEventListener {

    final ReceiveAuthPacketBroadcast broadcast;

    UserInfoResponseListener(final ReceiveAuthPacketBroadcast broadcast) {
        this.broadcast = broadcast;
    }

    @Override
    public final void onFinished(final Message msg) {

        // A non-OK code, a null obj or an obj of another type ends here with no save and no retry.
        if (msg.what == HttpTaskRunner.CODE_OK) {
            Object object = msg.obj;
            if (object != null) {
                if (object instanceof TBoUserInfo) {
                    if (broadcast.mTBoUserInfo.responseSuccess()) {// 请求成功
                        if (broadcast.mTBoUserInfo.mIepUserInfo != null && broadcast.mTBoUserInfo.mIepUserInfo.body != null && !TextUtils.isEmpty(broadcast.mTBoUserInfo.mIepUserInfo.body.avatar)) {
                            // The cache path is saved before the download starts, so the stored
                            // path may point to a file not yet written.
                            String path = StorageUtils.getImageCachePath(broadcast.mTBoUserInfo.mIepUserInfo.body.avatar);
                            SdkPrefs.setUserAvatar(broadcast.mContext, ForegroundAppSetting.getInstance().userPin, path);
                            // 下载头像
                            new BitmapDownloader(broadcast.mContext, null).loadBitmap(broadcast.mTBoUserInfo.mIepUserInfo.body.avatar);
                        }
                    } else {
                        // Post-decrement: starting from 2, the checks see 2 then 1 and schedule
                        // two retries; the third failure sees 0, leaves the counter at -1 and
                        // stops.
                        if (broadcast.mRetryTime-- > 0) {
                            broadcast.mHandler.sendEmptyMessageDelayed(1, 2 * 1000);
                        }
                    }
                }
            }
        }

    }
}
