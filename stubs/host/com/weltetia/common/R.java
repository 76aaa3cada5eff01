// Stands in for the host app's resource class. The SDK reads two drawables from it, the
// notification icons in core/Notifier; their names are the SDK's own drawables with "_aura"
// added, so they point at those drawables of the SDK's R.
package com.weltetia.common;

public final class R {

    public static final class drawable {
        public static final int jd_dongdong_sdk_logo_aura = com.jd.mobiledd.sdk.R.drawable.jd_dongdong_sdk_logo;
        public static final int jd_dongdong_sdk_pic_girl114_aura = com.jd.mobiledd.sdk.R.drawable.jd_dongdong_sdk_pic_girl114;
    }
}
