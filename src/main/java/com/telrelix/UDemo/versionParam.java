/*
 * Parses a JSON string with the keys "version", "comurl" and "md5" into three string fields
 * exposed through getters and setters. On any parse failure it logs the raw content and leaves the
 * remaining fields null.
 */
package com.telrelix.UDemo;

import android.util.Log;

import org.json.JSONObject;

final public class versionParam {
	private String comDlUrl=null;
	private String versionCode=null;
	private String verifyString=null;
	private String TAG="versionParam";
	public versionParam(String content)
	{
		try
		{
			// getString throws on a missing key, so fields read before the failing key keep their
			// values; for example, a missing "md5" still leaves the version and URL set.
			JSONObject jsonContent = new JSONObject(content);
			versionCode=jsonContent.getString("version");
			comDlUrl=jsonContent.getString("comurl");
			verifyString=jsonContent.getString("md5");
		}
		catch(Exception e)
		{
			Log.d(TAG,"parseJson exception");
			Log.d(TAG,content);
		}
	}
	
	public String getComDlUrl() {
		return comDlUrl;
	}
	public void setComDlUrl(String comDlUrl) {
		this.comDlUrl = comDlUrl;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getVerifyString() {
		return verifyString;
	}
	public void setVerifyString(String verifyString) {
		this.verifyString = verifyString;
	}
	
}
