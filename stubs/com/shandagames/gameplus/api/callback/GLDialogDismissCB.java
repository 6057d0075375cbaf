/*
 * Stand-in for the Shanda GamePlus SDK (a billing service not in this tree): told when its charge
 * dialog closes, with what the dialog knows of the charge.
 */
package com.shandagames.gameplus.api.callback;

import java.util.Map;

public interface GLDialogDismissCB {
	void onDismiss(Map result);
}
