/*
 * Holds the one static Handler that each CuGamePayActivity reads when it is constructed.
 */
package com.telrelix.paytype.cugamepaylib;

import android.os.Handler;

public class CuGamePayHelper {
  private static Handler mHandler;

  static Handler getmHandler() {
      return mHandler;
  }
  
  public static void setmHandler(Handler h) {
      mHandler = h;
  }

}
