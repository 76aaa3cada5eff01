/*
 * Listens for mobile data connection changes, logs each new state by name, and once the state is
 * connected asks the notification service's network core manager to connect via
 * connectInRunOnExecutorService.
 */
package com.jd.mobiledd.sdk.core;

import android.telephony.PhoneStateListener;

import com.jd.mobiledd.sdk.utils.Log;

public class PhoneStateChangeListener extends PhoneStateListener {
    private static final String LOGTAG = "PhoneStateChangeListener";
    private final NotificationService mNotificationService;

    public PhoneStateChangeListener(NotificationService notificationService)
    {
      this.mNotificationService = notificationService;
    }

    @Override
    public void onDataConnectionStateChanged(int state)
    {
      super.onDataConnectionStateChanged(state);
      Log.d(LOGTAG, "PhoneStateChangeListener->onDataConnectionStateChanged()...State =" + getState(state));

      // 2 is TelephonyManager.DATA_CONNECTED, so the disconnected, connecting and suspended states
      // only get logged.
      if (state == 2)
      {

    	  this.mNotificationService.getNetCoreMgrInstance().connectInRunOnExecutorService();
      }
    }
    private String getState(int state)
    {
      String str;
      switch (state)
      {
      // Values outside 0 to 3 take this default label; case 3 needs no break because it is last.
      default:
        str = "DATA_<UNKNOWN>";
        break;
      case 0:
        str = "DATA_DISCONNECTED";
        break;
      case 1:
        str = "DATA_CONNECTING";
        break;
      case 2:
        str = "DATA_CONNECTED";
        break;
      case 3:
        str = "DATA_SUSPENDED";
      }
      return str;
    }

}
