/*
 * Runs the one-time unpack of bundled assets for an UpdateActivity through a
 * Cocos2dxAssetsManager. Only when the copy succeeds does releaseStart write "1" to checkapk.bin
 * and the install version to apkVersion.bin under the resource path, then report "unzipapkend" to
 * the server.
 */
package org.veldeno.update;

import com.veldeno.version.thread.DownThread;

public class Cocos2dxUnpackApkMgr {
	private Cocos2dxAssetsManager cassetsmgr = null;
	UpdateApkProc updateApkProc = null;
	UpdateActivity mContext = null;
	public boolean unpackEnd = false;

	public Cocos2dxUnpackApkMgr(UpdateActivity mContext) {
		super();
		this.mContext = mContext;

		cassetsmgr = new Cocos2dxAssetsManager(mContext);

		unpackEnd = false;
	}

	public int getAllFileLen() {
		if (cassetsmgr != null) {
			return cassetsmgr.getAllFileLlen();
		}

		return 0;
	}

	/**
	 * getVar is static, so this reflects the latest copy run of any manager.
	 */
	public int releaseNums() {
		return cassetsmgr.getVar();
	}

	public boolean releaseStart() {
		if (cassetsmgr.relase2mnt(mContext)) {
			{
				updateApkProc = new UpdateApkProc(mContext);
				updateApkProc.WriteCheckRelease(PathAndUrl.RESOURCES_PATH
						+ "checkapk.bin", "1");
				updateApkProc.WriteCheckRelease(PathAndUrl.RESOURCES_PATH
						+ "apkVersion.bin",
						UpdateApkProc.InstallVersion);

				DownThread.logToServer("unzipapkend", "",
						mContext);
			}
			return true;
		}
		return false;
	}
}
