/*
 * Once permission is granted, it starts the picture gallery for a result with request code 1. The
 * fragment's result handler must check that same code to pick up the chosen pictures.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.content.Intent;

import com.jd.mobiledd.sdk.ui.activity.ActivityPictureGallery;
import com.jd.mobiledd.sdk.utils.PermissionsUtil;

final class PermissionGrantedOpenGallery implements PermissionsUtil.PermissionCallback {
    final FragmentChatBottom bottom;

    PermissionGrantedOpenGallery(FragmentChatBottom parent) {
        this.bottom = parent;
    }

    @Override
    public final void onPermissionGranted() {
        Intent intent = new Intent(bottom.getActivity(), ActivityPictureGallery.class);
        bottom.startActivityForResult(intent, 1);
    }
}
