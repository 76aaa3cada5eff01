/*
 * Handles clicks on the two buttons of the multi-permission dialog held by PermissionsUtil, and
 * both buttons dismiss that shared dialog first. The positive button then only shows a long toast
 * built from the permission_dialog_title2 string and the labels of the whole permission array. The
 * negative button passes the array, request code and callback target to
 * PermissionsUtil.requestPermissions.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;

/**
 * 权限弹窗 多权限监听事件
 */
final class MultiPermissionDialogClickListener implements View.OnClickListener {

    final Activity activity;
    final int requestCode;
    final Object callbackTarget;
    final String[] permissions;
    final PermissionsUtil permissionsUtil;

    MultiPermissionDialogClickListener(PermissionsUtil util, final String[] permissions,
                                  final Activity activity,
                                  final int requestCode, final Object callbackTarget) {
        this.permissionsUtil = util;
        this.permissions = permissions;
        this.activity = activity;
        this.requestCode = requestCode;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks on any view other than the two dialog buttons fall through both tests and do
        // nothing, not even a dismiss.
        int id = v.getId();
        if (id == R.id.jd_dialog_pos_button) {
            permissionsUtil.dialog.dismiss();
            ToastUtil.showLong(BaseApplication.getInstance().context.getString(R.string.permission_dialog_title2, PermissionsUtil.getPermissionLabel(permissions)));

        } else if(id == R.id.jd_dialog_neg_button) {
            permissionsUtil.dialog.dismiss();
            PermissionsUtil.requestPermissions(activity, permissions, requestCode, callbackTarget);
        }
    }

}
