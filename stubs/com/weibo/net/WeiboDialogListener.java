/*
 * Stand-in for the Weibo SDK (used by the Weiyouxi pay SDK; a billing service not in this tree):
 * the answer of a web dialog.
 */
package com.weibo.net;

import android.os.Bundle;

public interface WeiboDialogListener {
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onError(DialogError e);

	void onCancel();
}
