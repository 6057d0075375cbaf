package com.telrelix.paytype.downjoypaylib;

import android.os.Bundle;

/** Listener for the results of a DownJoy payment.
 */
public interface PaymentListener {
	
	/** Notifies complete payment completion. 
	 * @param values
	 */
	public void onComplete(Bundle values);
	
	/**
	 * Callback for the case when the transaction was cancelled.
	 *
	 */
	public void onCancel(); 
	
	/** This is a generic non recoverable error. 
	 * @param e
	 */
	public void onError(Error e);
	
	/** A DownJoy specific error has occured  
	 * @param e
	 */
	public void onDownjoyError(DownjoyError e);

	/** Callback for supplying additional query string parameters
	 * for the payment request.
	 *
	 * @param details
	 * @return query string uri 
	 */
	public String onQueryStringCreate(DownjoyPaymentTO details);
}
