package com.telrelix.paytype.downjoypaylib;

import android.os.Bundle;

/** Listener for the results of a DownJoy service call.
 */
public interface ServiceListener {
	
	/** Notifies service success completion. 
	 * @param values
	 */
	public void onComplete(Bundle values);
	
	/** This is a generic non recoverable error. 
	 * @param e
	 */
	public void onError(Error e);

	/** A DownJoy specific error has occured  
	 * @param e
	 */
	public void onDownjoyError(DownjoyError e);
}
