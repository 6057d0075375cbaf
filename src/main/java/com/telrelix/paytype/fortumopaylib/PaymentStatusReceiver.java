package com.telrelix.paytype.fortumopaylib;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Only logs the status; nothing is passed back to the handler.
 */
public class PaymentStatusReceiver extends BroadcastReceiver
{
  private String TAG = "PaymentStatusReceiver";
  
  @Override
  /**
   * Called when a payment status broadcast arrives; logs the billing status
   * and parses the credit amount of a successful payment.
   */
  public void onReceive(Context context, Intent intent)
  {
    int billingStatus = intent.getExtras().getInt("billing_status");
    Log.i(TAG,"onReceive:billingStatus == >" +  billingStatus);
    if (billingStatus == 2)
    {
      String credits = intent.getStringExtra("credit_amount");
      // The parsed value is discarded, so the only effect is a NumberFormatException when
      // credit_amount is missing or not an integer.
      Integer.parseInt(credits);
    }
    
  }
}
