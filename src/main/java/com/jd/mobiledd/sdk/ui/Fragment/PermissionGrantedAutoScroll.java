/*
 * After the recording permission is granted, it closes the keyboard and both panels, then toggles
 * between mic mode and keyboard mode.
 */
package com.jd.mobiledd.sdk.ui.Fragment;

import android.view.View;

import com.jd.mobiledd.sdk.utils.PermissionsUtil;

final class PermissionGrantedAutoScroll implements PermissionsUtil.PermissionCallback {
    final FragmentChatBottom bottom;
    final View view;


    PermissionGrantedAutoScroll(FragmentChatBottom parent, View view) {
        this.bottom = parent;
        this.view = view;
    }

    @Override
    public final void onPermissionGranted() {
        bottom.hideKeyBoard2(view);
        bottom.hideToolPanel();
        bottom.hideSmileyPanel();

        // Toggle based on the current micMode: off shows the mic, on hides it.
        if (!bottom.micMode) {
            //切换为录音模式
            bottom.showMic2();
        } else {
            //切换为键盘模式
            bottom.hideMic2();
        }
    }
}
