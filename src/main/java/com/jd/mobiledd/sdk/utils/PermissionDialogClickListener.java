/*
 * Handles clicks on the two buttons of the single-permission dialog held by PermissionsUtil, and
 * both dismiss that shared dialog first. The positive button then only shows a long toast naming
 * the permission's label. The negative button requests that one permission through
 * PermissionsUtil.requestPermissions with the stored activity, request code and callback target.
 */
package com.jd.mobiledd.sdk.utils;

import android.app.Activity;
import android.view.View;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.R;

/**
 * 权限弹窗 单权限 监听事件
 */
final class PermissionDialogClickListener implements View.OnClickListener {

    final String permission;
    final Activity activity;
    final int requestCode;
    final Object callbackTarget;
    final PermissionsUtil permissionsUtil;

    PermissionDialogClickListener(PermissionsUtil util, final String permission,
                                  final Activity activity,
                                  final int requestCode, final Object callbackTarget) {
        this.permissionsUtil = util;
        this.permission = permission;
        this.activity = activity;
        this.requestCode = requestCode;
        this.callbackTarget = callbackTarget;
    }

    @Override
    public final void onClick(final View v) {
        // Clicks on any other view match neither id and are ignored, leaving the dialog open.
        int id = v.getId();
        if (id == R.id.jd_dialog_pos_button) {
            permissionsUtil.dialog.dismiss();
            ToastUtil.showLong(BaseApplication.getInstance().context.getString(R.string.permission_dialog_title2, PermissionsUtil.getPermissionLabel(permission)));

        } else if(id == R.id.jd_dialog_neg_button) {
            permissionsUtil.dialog.dismiss();
            // Wrapping the single permission in a one-element array lets this path share the same
            // request call as the multi-permission listener.
            PermissionsUtil.requestPermissions(activity, new String[]{permission}, requestCode, callbackTarget);
        }
    }

}
