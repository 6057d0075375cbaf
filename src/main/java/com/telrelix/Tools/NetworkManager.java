package com.telrelix.Tools;

import android.content.Context;

import com.veldeno.version.util.HttpClientUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求: collects form fields and posts them to a URL.
 */
public class NetworkManager {

	/**
	 * Fields pile up across sends until resetNetPost clears them, so a reused manager posts every
	 * field added so far.
	 */
	private List<NameValuePair> netPost = new ArrayList<NameValuePair>();

	public NetworkManager(Context context) {
	}

	public void resetNetPost() {
		netPost.clear();
	}

	/**
	 * Returns this so calls can chain. The same name added twice is sent twice.
	 */
	public NetworkManager addUrlNameValuePair(String name, String value) {
		netPost.add(new BasicNameValuePair(name, value));
		return this;
	}

	/**
	 * Posts the fields as a UTF-8 form and waits; the reply's text, or null when the request
	 * fails.
	 */
	public String SendAndWaitResponse(String url) {
		try {
			return HttpClientUtil.postString(url, netPost);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
