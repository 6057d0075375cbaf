/*
 * Callbacks for update outcomes; only OnNeedUpdate carries a path string.
 */
package com.telrelix.UDemo;

public interface ResultLisenter {
	void OnNeedUpdate(String path);
	void OnNoUpdate();
	void OnUserCancelUpdate();
	void OnInstallNewApp();
	void OnContinueApp();
}
