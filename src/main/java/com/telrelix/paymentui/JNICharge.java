/*
 * Declares one entry callback that takes user, app and instance ids plus a reserve string.
 */
package com.telrelix.paymentui;

/**
 * JNI调用充值接口
 *
 *
 */
public interface JNICharge {

  public void callChargeActivity(String uid, String appid, String instid,
      String reserve);
}
