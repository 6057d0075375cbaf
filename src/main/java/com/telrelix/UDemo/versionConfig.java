package com.telrelix.UDemo;

import android.app.Activity;

/**
 * Holds the settings for an update check: the activity, version-info URL, app id, local app path,
 * local version number, download thread count and result callback. The constructor sets all of
 * them, and each has a plain getter and setter with no validation.
 */
public class versionConfig {
	private Activity mcontext;// 获得当前app上下文的环境
	private String verionUrl;// 版本信息url
	private String appId;// 每个app具有唯一的id
	private String appPath;// 本地app所在的路径
	private int localVsn;// 本地app的版本号
	private ResultLisenter rstCb;// 检查更新结果的回调
	private int threadNum; // 下载线程数
	
	/**
	 * version and threadNum are both int and adjacent, so swapping them still compiles.
	 */
	public versionConfig(Activity cntx, String vsnUrl, String id,String path,
			int version,int threadNum, ResultLisenter cb) {
		mcontext = cntx;
		verionUrl = vsnUrl;
		appId = id;
		appPath=path;
		localVsn = version;
		rstCb = cb;
		this.threadNum=threadNum;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public Activity getMcontext() {
		return mcontext;
	}

	public void setMcontext(Activity mcontext) {
		this.mcontext = mcontext;
	}

	public String getVerionUrl() {
		return verionUrl;
	}

	public void setVerionUrl(String verionUrl) {
		this.verionUrl = verionUrl;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public int getLocalVsn() {
		return localVsn;
	}

	public void setLocalVsn(int localVsn) {
		this.localVsn = localVsn;
	}

	public ResultLisenter getRstCb() {
		return rstCb;
	}

	public void setRstCb(ResultLisenter rstCb) {
		this.rstCb = rstCb;
	}
}
