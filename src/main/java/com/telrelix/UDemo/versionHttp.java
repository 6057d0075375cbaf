/*
 * Fetches a URL with HttpClientUtil.get and returns the raw HttpResponse; its exceptions
 * propagate.
 */
package com.telrelix.UDemo;

import com.veldeno.version.util.HttpClientUtil;

import org.apache.http.HttpResponse;

//取版本信息的HTTP请求
public class versionHttp {
	public static HttpResponse Get(String url) throws Exception {
		return HttpClientUtil.get(url);
	}
}
