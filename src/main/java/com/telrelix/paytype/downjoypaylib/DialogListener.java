/*
 * Callbacks the login dialog uses to report success, a cancel, a service error or a page load
 * error.
 */
package com.telrelix.paytype.downjoypaylib;

import android.os.Bundle;

public interface DialogListener {

	public void onComplete(Bundle values);
	
	public void onCannel();

	public void onDownjoyError(DownjoyError e);
	
	public void onError(DialogError e);

}
