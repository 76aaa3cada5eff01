/*
 * Opens the camera through the bottom bar once the camera permission is granted.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import com.jd.mobiledd.sdk.utils.PermissionsUtil;

final class PermissionGrantedCallbackCamera implements PermissionsUtil.PermissionCallback {
    final FragmentChatBottom bottom;


    PermissionGrantedCallbackCamera(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onPermissionGranted() {
        bottom.openCamera();
    }
}
