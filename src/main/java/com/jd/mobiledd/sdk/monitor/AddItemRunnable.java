package com.jd.mobiledd.sdk.monitor;

import com.jd.mobiledd.sdk.json.JSONObjectProxy;

/**
 * Adds a loaded item to the list adapter
 */
final class AddItemRunnable implements Runnable {
  final ActivityDebugMonitorHTTP.DataLoader outer;
  final JSONObjectProxy proxy;

  /**
   * @param dataLoader
   * @param obj
   */
  AddItemRunnable(ActivityDebugMonitorHTTP.DataLoader dataLoader, JSONObjectProxy obj) {
    this.outer = dataLoader;
    this.proxy = obj;
  }

  @Override
  public final void run() {
    // Posted once per typed record, so the list fills in file order while loading continues.
    outer.http.adapter.add(this.proxy);
  }

}
