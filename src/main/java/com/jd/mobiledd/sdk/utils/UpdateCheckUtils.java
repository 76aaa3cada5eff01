/*
 * Asks a server whether a newer build of this app exists, then tells a listener the outcome and,
 * depending on the status the server returns, shows an update dialog or downloads the package.
 * checkUpgrade moves the work to a background thread. checkUpgradeInBackgroud builds the request,
 * parses the reply into a VersionMsgModel and branches on its isObsolete value, the caller name,
 * the network and whether a complete package already sits at fileName. createUpdateDialog offers
 * install or download, dowloadApk hands the URL to DownloadApk, and upgradeCallBack posts each
 * result through BaseActivity. Static fields carry the current dialog, the cancel flag and the
 * Wi-Fi setting across these calls.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.jd.mobiledd.sdk.AppPreference;
import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;
import com.jd.mobiledd.sdk.config.Constant;
import com.jd.mobiledd.sdk.foreground.ForegroundAppSetting;
import com.jd.mobiledd.sdk.foreground.activity.BaseActivity;
import com.jd.mobiledd.sdk.foreground.entity.VersionModel;
import com.jd.mobiledd.sdk.foreground.entity.VersionMsgModel;
import com.jd.mobiledd.sdk.json.JSONObjectProxy;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 升级工具
 */
public class UpdateCheckUtils {
    static final String TAG = UpdateCheckUtils.class.getSimpleName();

    /**
     * Set by createUpdateDialog; its button handlers dismiss through this field rather than
     * through a local reference.
     */
    static Dialog dialog;

    /**
     * Path of the downloaded package. isExistDownLoadFile checks this file, and the install intent
     * opens it.
     */
    static final String fileName = StorageUtils.getJdimRootPath() + "/" + "JDIM.apk";
    /**
     * Wi-Fi auto-update setting for the current user, read again at each check; only the value 1
     * allows a silent download on Wi-Fi.
     */
    static int isOpenWifi;

    /**
     * Day-level format that is compared with the stored remind time to limit optional update
     * dialogs by calendar day.
     */
    static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 升级回调
     *
     */
    public interface OnUpgradeCheckListener {
        /**
         * The server's isObsolete is compared with the first three values; the last three are
         * outcomes this class reports itself.
         */
        int STATE_UPGRADE_MUST = 0;  // 强制升级
        int STATE_UPGRADE_LATER = 1; // 稍候更新
        int STATE_UPGRADE_LATER_TWO = 2; // 稍候更新
        int STATE_NOTICE = 7; // 弹出更新提示
        int STATE_NO_UPGRADE = 8; // 不用更新
        int STATE_CANCEL = 9; // 取消检查更新更新

        /**
         * Through upgradeCallBack, event is STATE_NOTICE, STATE_NO_UPGRADE or STATE_CANCEL, or the
         * server's isObsolete after a dialog button. isUpdateType carries isObsolete or repeats
         * the event.
         */
        void onCheckResult(int event, int isUpdateType);
    }

    /**
     * Last dialog built by createUpdateDialog, kept so that setCancelUpdate can dismiss it from
     * outside.
     */
    private static Dialog mDialog;

    private static boolean success = false;
    private static boolean isMustDowning = false;
    /**
     * Written by setCancelUpdate, reset at the start of each check, and read once after the HTTP
     * call returns.
     */
    private static boolean isCancelUpdate = false;

    // 检查更新
    public static void checkUpgrade(final Activity context, final OnUpgradeCheckListener listener, final String from) {
        // Clears a cancel left over from an earlier check before the new check begins.
        isCancelUpdate = false;
        // The Runnable prepares a Looper itself, so it needs a thread that has none yet;
        // Looper.prepare throws on a thread that already has one.
        BackgroundHandler.run(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                checkUpgradeInBackgroud(context, listener,from);
                // Nothing is left for this thread's looper once the check is done, so the loop
                // ends at once and the thread finishes.
                Looper.myLooper().quit();
                Looper.loop();
            }
        });
    }

    /********************************************
     * private method
     ********************************************/
    private static void checkUpgradeInBackgroud(final Activity context, final OnUpgradeCheckListener listener,
                                                final String from) {
        // Any exception thrown while building the request, such as a failed version lookup or
        // encoding, ends in a STATE_CANCEL callback.
        try {
            isOpenWifi = AppPreference.getWifiAutoUpdate(context, ForegroundAppSetting.getInstance().userPin);
            // The pin is URL-encoded as UTF-8, the version name is appended as it is, and
            // requestType is sent empty. Example: pin "a b" and version 1.2 give
            // ?pin=a+b&clientVersion=1.2&clientType=dd_sdk_apk&requestType=.
            String url = Constant.CHECK_VERSION_URL + "?pin=" + URLEncoder.encode(ForegroundAppSetting.getInstance().userPin, "UTF-8") + "&clientVersion="
                    + getVersionName(context) + "&clientType=" + "dd_sdk_apk" + "&requestType=";
            Log.i(TAG, "checkUpgradeInBackgroud, url: " + url);
            // The listener must be set before doGetTask so that the callbacks below handle this
            // request's response.
            HttpUtil.setHttpListener(new HttpUtil.HttpListener() {
                @Override
                public void onSuccess(HttpURLConnection urlConnection) {
                    // -1 means no code was read. If getResponseCode throws, it stays -1 and the
                    // check ends in STATE_CANCEL.
                    int responseCode = -1;
                    try {
                        responseCode = urlConnection.getResponseCode();
                    } catch (IOException e2) {
                        e2.printStackTrace();
                    }
                    if (responseCode == 200) {
                        String result = null;
                        StringBuilder builder = new StringBuilder();
                        BufferedReader bufferedReader = null;
                        try {
                            // The body is decoded as GBK and read line by line, with a newline
                            // after each line. If reading fails, result stays null, which also
                            // ends in STATE_CANCEL.
                            bufferedReader = new BufferedReader(new InputStreamReader(urlConnection
                                    .getInputStream(), "GBK"));
                            String temps;
                            while ((temps = bufferedReader.readLine()) != null) {
                                builder.append(temps + "\n");
                            }
                            result = builder.toString();

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            if (bufferedReader != null) {
                                try {
                                    bufferedReader.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Log.d(TAG, "update info result==" + result);
                        if (!TextUtils.isEmpty(result)) {
                            // Only updateInfo, isObsolete and outLink are read. If isObsolete is
                            // missing it is null, and the check reports STATE_CANCEL.
                            final JSONObjectProxy jsonObject = new JSONObjectProxy(result);
                            final VersionMsgModel versionInfo = new VersionMsgModel();
                            versionInfo.updateInfo = jsonObject.getStringOrNull("updateInfo");
                            versionInfo.isObsolete = jsonObject.getIntOrNull("isObsolete");
                            versionInfo.outLink = jsonObject.getStringOrNull("outLink");
                            Log.e(TAG, "APK URL : "+versionInfo.outLink);

                            if (versionInfo.isObsolete == null) {
                                upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL,
                                        OnUpgradeCheckListener.STATE_CANCEL);
                            } else {
                                // In this branch STATE_NOTICE with the server's isObsolete is sent
                                // first, before any dialog or download. The listener therefore
                                // learns the status even when no dialog follows.
                                upgradeCallBack(listener, OnUpgradeCheckListener.STATE_NOTICE, versionInfo.isObsolete);

                                // wifi 下开启自动更新且还没有安装包时静默下载
                                if (isOpenWifi == 1 && NetworkUtil.isWifiConnected() && !isExistDownLoadFile()) {
                                    // Runs only when no complete package exists yet, so a finished
                                    // download is not fetched again on later checks; quietDownLoad
                                    // true starts it without user action.
                                    dowloadApk(context, versionInfo.outLink, listener, versionInfo.isObsolete,
                                            isOpenWifi, true);

                                }
                                // Checked again after the download has started. If a complete
                                // package is present, the message is passed through the
                                // jd_setting_update_info string resource.
                                if (isExistDownLoadFile()) {
                                    versionInfo.updateInfo = context
                                            .getString(R.string.jd_setting_update_info, versionInfo.updateInfo);
                                }
                                // A call from SettingActivity skips the network and daily limits.
                                // Any isObsolete other than 3 that has a link shows the dialog at
                                // once; createUpdateDialog itself moves the dialog to the UI
                                // thread.
                                if (from.equals("SettingActivity")) {
                                    if (versionInfo.isObsolete == 3) {
                                        upgradeCallBack(listener, OnUpgradeCheckListener.STATE_NO_UPGRADE,
                                                OnUpgradeCheckListener.STATE_NO_UPGRADE);
                                    } else {
                                        if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                            createUpdateDialog(context, versionInfo, listener, versionInfo.isObsolete,
                                                    isOpenWifi, from);
                                        }
                                    }

                                } else {
                                    // For other callers, the decision below runs on the UI thread.
                                    context.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The switch unboxes isObsolete, which cannot be null
                                            // here because that case returned above. Values 1 and
                                            // 2 follow the same rules. Off Wi-Fi, the dialog shows
                                            // only if the stored remind date differs from today.
                                            // On Wi-Fi, it shows at once when no package exists,
                                            // or under the same daily limit when one is ready.
                                            switch (versionInfo.isObsolete) {
                                                case OnUpgradeCheckListener.STATE_UPGRADE_LATER:
                                                    if (!NetworkUtil.isWifiConnected()) {
                                                        // The stored remind time for this user is compared
                                                        // with today's date in yyyy-MM-dd. When they are
                                                        // equal, no dialog appears; createUpdateDialog
                                                        // writes the value when it shows one.
                                                        if (!AppPreference
                                                                .getRemindTime(context, ForegroundAppSetting
                                                                        .getInstance().userPin).equals(mDateFormat
                                                                        .format(new Date(System.currentTimeMillis())))) {

                                                            if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                                createUpdateDialog(context, versionInfo, listener,
                                                                        versionInfo.isObsolete, isOpenWifi, from);
                                                            }
                                                        }
                                                    } else {
                                                        if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                            if (isExistDownLoadFile()) { // 这里判断是否存在安装包

                                                                if (!AppPreference.getRemindTime(context,
                                                                        ForegroundAppSetting.getInstance().userPin)
                                                                        .equals(mDateFormat.format(new Date(System
                                                                                .currentTimeMillis())))) { // 如果存在安装包的话，一天所有的用户弹出一次。
                                                                    if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                                        createUpdateDialog(context, versionInfo,
                                                                                listener, versionInfo.isObsolete,
                                                                                isOpenWifi, from);

                                                                    }
                                                                }
                                                            } else {// 如果不存在安装包的话，弹出框提示
                                                                // With no complete package yet, there is no date
                                                                // limit, so every check on Wi-Fi shows the dialog.
                                                                createUpdateDialog(context, versionInfo, listener,
                                                                        versionInfo.isObsolete, isOpenWifi, from);
                                                            }
                                                        }

                                                    }
                                                    break;
                                                // Handled the same way as STATE_UPGRADE_LATER.
                                                case OnUpgradeCheckListener.STATE_UPGRADE_LATER_TWO:
                                                    if (!NetworkUtil.isWifiConnected()) {
                                                        if (!AppPreference
                                                                .getRemindTime(context, ForegroundAppSetting
                                                                        .getInstance().userPin).equals(mDateFormat
                                                                        .format(new Date(System.currentTimeMillis())))) {
                                                            if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                                createUpdateDialog(context, versionInfo, listener,
                                                                        versionInfo.isObsolete, isOpenWifi, from);
                                                            }

                                                        }
                                                    } else {
                                                        if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                            if (isExistDownLoadFile()) { // 这里判断是否存在安装包
                                                                if (!AppPreference.getRemindTime(context,
                                                                        ForegroundAppSetting.getInstance().userPin)
                                                                        .equals(mDateFormat.format(new Date(System
                                                                                .currentTimeMillis())))) { // 如果存在安装包的话，一天所有的用户弹出一次。
                                                                    if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                                        createUpdateDialog(context, versionInfo,
                                                                                listener, versionInfo.isObsolete,
                                                                                isOpenWifi, from);

                                                                    }
                                                                }
                                                            } else { // 如果不存在安装包的话，弹出框提示
                                                                createUpdateDialog(context, versionInfo, listener,
                                                                        versionInfo.isObsolete, isOpenWifi, from);
                                                            }
                                                        }

                                                    }
                                                    break;
                                                // A forced update has no date or network limit.
                                                case OnUpgradeCheckListener.STATE_UPGRADE_MUST: // 强制更新
                                                    // With an empty link, no callback follows beyond the
                                                    // STATE_NOTICE already sent.
                                                    if (!TextUtils.isEmpty(versionInfo.outLink)) {
                                                        createUpdateDialog(context, versionInfo, listener,
                                                                versionInfo.isObsolete, isOpenWifi, from);

                                                    }

                                                    break;
                                                // The value 3 is reported as STATE_NO_UPGRADE and
                                                // shows no dialog.
                                                case 3:
                                                    upgradeCallBack(listener, OnUpgradeCheckListener.STATE_NO_UPGRADE,
                                                            OnUpgradeCheckListener.STATE_NO_UPGRADE);

                                                    break;
                                                // Any other isObsolete value is reported as
                                                // STATE_CANCEL.
                                                default:
                                                    upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL,
                                                            OnUpgradeCheckListener.STATE_CANCEL);
                                                    break;
                                            }
                                        }
                                    });
                                }
                            }

                        } else {
                            // An empty or unread body is treated like a failed request.
                            upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL,
                                    OnUpgradeCheckListener.STATE_CANCEL);
                        }

                    } else {
                        // Any status other than 200, including -1, ends as STATE_CANCEL.
                        upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL,
                                OnUpgradeCheckListener.STATE_CANCEL);

                    }

                }

                @Override
                public void onError(Exception e) {
                    // Request errors reported by HttpUtil also end as STATE_CANCEL.
                    upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL,
                            OnUpgradeCheckListener.STATE_CANCEL);

                    Log.e(TAG, "Exception: ", e);
                }
            });
            HttpUtil.doGetTask(url, null, null);

            // A cancel set through setCancelUpdate while the request ran is reported after
            // doGetTask returns. It may come in addition to results already sent from the response
            // handling.
            if (isCancelUpdate) {
                upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL, OnUpgradeCheckListener.STATE_CANCEL);
            }

        } catch (Exception e) {
            Log.e(TAG, "检查更新失败..", e);
            upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL, OnUpgradeCheckListener.STATE_CANCEL);

        }
    }

    /**
     * Shows an OK-only dialog with the update text. Clicking sets isMustDowning, and dismissing
     * clears it again.
     */
    private static void mustUpgrade(final Activity context, final VersionMsgModel versionInfo,
                                    final OnUpgradeCheckListener listener) {
        Dialog dialog = DialogFactory.showDialogOnlyOk(context, versionInfo.updateInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isMustDowning = true;

                    }
                });
        // Touches outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isMustDowning) {
                    isMustDowning = false;
                }
            }
        });

    }

    /**
     * Same as the overload above, for a VersionModel.
     */
    private static void mustUpgrade(final Activity context, final VersionModel versionInfo,
                                    final OnUpgradeCheckListener listener) {
        Dialog dialog = DialogFactory.showDialogOnlyOk(context, versionInfo.updateInfo,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isMustDowning = true;

                    }
                });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (isMustDowning) {
                    isMustDowning = false;
                }
            }
        });

    }

    /**
     * A new DownloadApk is made on each call, and only the URL, isOpenWifi and the quiet flag
     * reach it. onFinish only writes a log line.
     */
    static void dowloadApk(final Activity activity, String updateUrl, final OnUpgradeCheckListener listener,
                           final int isObsolete, final int isOpenWifi, final boolean quietDownLoad) {

        DownloadApk downloadApk = new DownloadApk(activity, isOpenWifi, quietDownLoad);
        downloadApk.setDownloadUrl(updateUrl);
        downloadApk.start(new DownloadApk.DownloadApkStateListener() {
            @Override
            public void onFinish() {
                Log.d(TAG, "安装包下载操作结束....");
            }
        });
    }

    /**
     * Each result goes through BaseActivity.sendUITask rather than calling the listener directly.
     * A null listener is skipped there, so callers may pass null.
     */
    static void upgradeCallBack(final OnUpgradeCheckListener listener, final int isObsolete, final int notice) {
        BaseActivity.sendUITask(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCheckResult(isObsolete, notice);
                }
            }
        });
    }

    /**
     * Reads versionName of this app's own package. Exceptions propagate to
     * checkUpgradeInBackgroud, which reports STATE_CANCEL.
     */
    private static String getVersionName(Context context) throws Exception {
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        String version = packInfo.versionName;
        return version;
    }

    /**
     * Synchronized on the class. Passing true also dismisses and drops the last dialog; false only
     * clears the flag.
     */
    public synchronized static void setCancelUpdate(boolean cancelUpdate) {
        isCancelUpdate = cancelUpdate;
        if (cancelUpdate) {
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
    }

    /**
     * The button labels depend on whether a complete package is on disk: install and cancel when
     * it is, update now and later when it is not.
     */
    static void createUpdateDialog(final Activity context, final VersionMsgModel versionInfo,
                                   final OnUpgradeCheckListener listener, final int isObsolete, final int isOpenWifi,
                                   final String from) {
        try {
            final boolean isHaveDownLoadFile = isExistDownLoadFile();
            final String noticeOk;
            final String noticeCancel;
            if (isHaveDownLoadFile) {
                noticeOk = "安装";
            } else {
                noticeOk = "立即更新";

            }
            if (isHaveDownLoadFile) {
                noticeCancel = "取消";
            } else {
                noticeCancel = "稍候更新";
            }

            context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The dialog is built inside the posted Runnable, and mDialog is set from it
                    // right after.
                    dialog = DialogFactory.showNewDialogWithTextOkCancel(context,
                            context.getString(R.string.update_tip), TextUtils.isEmpty(versionInfo.updateInfo) ? "发现新的版本"
                                    : versionInfo.updateInfo, noticeOk, new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // From SettingActivity, the positive button also reports
                                    // isObsolete to the listener; other callers get no callback
                                    // from this button.
                                    if (from.equals("SettingActivity")) {
                                        if (isHaveDownLoadFile) {
                                            // A complete package opens the system installer
                                            // through an ACTION_VIEW intent on the file URI with
                                            // the APK MIME type. Otherwise a visible download
                                            // starts, with quietDownLoad false.
                                            Intent localIntent = new Intent(Intent.ACTION_VIEW);
                                            localIntent.setDataAndType(Uri.fromFile(new File(fileName)),
                                                    "application/vnd.android.package-archive");
                                            context.startActivity(localIntent);
                                        } else {
                                            dowloadApk(context, versionInfo.outLink, listener, isObsolete, isOpenWifi,
                                                    false);
                                        }

                                        upgradeCallBack(listener, isObsolete, isObsolete);

                                    } else {
                                        if (isHaveDownLoadFile) {
                                            Intent localIntent = new Intent(Intent.ACTION_VIEW);
                                            localIntent.setDataAndType(Uri.fromFile(new File(fileName)),
                                                    "application/vnd.android.package-archive");
                                            context.startActivity(localIntent);
                                        } else {
                                            dowloadApk(context, versionInfo.outLink, listener, isObsolete, isOpenWifi,
                                                    false);
                                        }
                                    }
                                }
                            }, noticeCancel, new android.view.View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();

                                    // The negative button reports isObsolete as both arguments,
                                    // whichever caller opened the dialog.
                                    upgradeCallBack(listener, isObsolete, isObsolete);
                                }
                            }, new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {

                                }
                            }, new DialogInterface.OnKeyListener() {

                                @Override
                                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                    // 屏蔽返回键
                                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                                        // Returning true consumes the back key press; every other
                                        // key falls to the default handling.
                                        return true;
                                    }
                                    return false;
                                }
                            });
                    mDialog = dialog;
                }
            });

            // Runs on the calling thread right after posting, so the remind date is stored even
            // before the dialog appears.
            AppPreference.setRemindTime(context, ForegroundAppSetting.getInstance().userPin, DateUtils.getCurrentDate());
        } catch (Exception e) {
            Log.e(TAG, "Activity 可能不在运行", e);
            // Only exceptions thrown here, before or while posting, reach this catch; failures
            // inside the posted Runnable do not.
            upgradeCallBack(listener, OnUpgradeCheckListener.STATE_CANCEL, OnUpgradeCheckListener.STATE_CANCEL);
        }
    }

    /**
     * The package counts as present only when the file exists and its length equals the APK size
     * saved in preferences for the current user. A missing file, a partial download or any
     * exception gives false. Example: a saved size of 1000 and a file length of 600 give false.
     */
    public static boolean isExistDownLoadFile() {
        boolean isHaveDownLoadFile = false;
        try {
            File f = new File(fileName);
            Log.d("f.length() =", String.valueOf(f.length()));
            Log.d("apk.size =", String.valueOf(AppPreference.
                    getApkSize(BaseApplication.getInstance().getApplicationContext(),
                            ForegroundAppSetting.getInstance().userPin)));
            if (f.exists()) {
                if (f.length() == AppPreference.
                        getApkSize(BaseApplication.getInstance().getApplicationContext(),
                                ForegroundAppSetting.getInstance().userPin)) {
                    isHaveDownLoadFile = true;
                }
            }

        } catch (Exception e) {
            isHaveDownLoadFile = false;
        }
        return isHaveDownLoadFile;
    }
}
