/*
 * One shared HttpClient, set up once in the static block, sends every GET and POST here. The
 * string and JSON helpers read the whole body of the response. get and post return the raw
 * response, so the caller must consume its entity before the pooled connection can be reused.
 * setProxy and removeProxy change the shared client's parameters, so they affect every later
 * request from any caller.
 */
package com.veldeno.version.util;

import java.io.File;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpClientUtil {

    private static final String ENCODEING = "UTF-8";

    /**
     * This value is used only as the connection timeout. No socket read timeout is set here, so a
     * stalled read is not cut off by it.
     */
    private static final int TIME_OUT = 10000;

    public static final DefaultHttpClient httpClient;

    static {
	HttpParams params = new BasicHttpParams();

	params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
			HttpVersion.HTTP_1_1);
	params.setParameter(CoreProtocolPNames.HTTP_CONTENT_CHARSET, ENCODEING);
	params.setParameter(CoreProtocolPNames.USER_AGENT, "Apache-HttpClient/Android");

	params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
	// Turning off the stale check skips a test before each pooled connection is reused. A
	// connection the server has already closed then fails on its first use instead.
	params.setParameter("http.connection.stalecheck", false);

	SchemeRegistry schemeRegistry = new SchemeRegistry();
	schemeRegistry.register(new Scheme("http", PlainSocketFactory
			.getSocketFactory(), 80));
	schemeRegistry.register(new Scheme("https", SSLSocketFactory
			.getSocketFactory(), 443));

	// The thread-safe connection manager lets the single static client serve concurrent callers.
	ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,
			schemeRegistry);

	httpClient = new DefaultHttpClient(ccm, params);
    }

    public static HttpResponse get(String url) throws Exception {
	HttpGet get = new HttpGet(url);
	return httpClient.execute(get);
    }

    public static JSONObject getJSON(String url) throws Exception {
	return new JSONObject(getString(url));
    }

    public static String getString(String url) throws Exception {
	// UTF-8 is used only when the response declares no charset.
	return EntityUtils.toString(get(url).getEntity(), ENCODEING);
    }

    public static HttpResponse post(String url, List params) throws Exception {
	HttpPost post = new HttpPost(url);
	// The parameters are sent as an application/x-www-form-urlencoded body encoded in UTF-8.
	UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, ENCODEING);

	post.setEntity(entity);

	return httpClient.execute(post);
    }

    public static HttpResponse postImage(String url, File file) throws Exception {
	HttpPost post = new HttpPost(url);
	FileEntity entity = new FileEntity(file, "application/octet-stream");

	post.setEntity(entity);

	return httpClient.execute(post);
    }

    public static JSONObject postJSON(String url, File file) throws Exception {
	HttpPost post = new HttpPost(url);
	FileEntity entity = new FileEntity(file, "application/octet-stream");
	post.setEntity(entity);
	HttpResponse resp = httpClient.execute(post);
	// No default charset is passed here, so HttpClient falls back to ISO-8859-1 when the response
	// declares none. getString falls back to UTF-8 instead.
	return new JSONObject(EntityUtils.toString(resp.getEntity()));

    }

    public static JSONObject postJSON(String url, List params) throws Exception {
	return new JSONObject(postString(url, params));
    }

    public static String postString(String url, List params) throws Exception {
	// Like postJSON(File), this decodes without a UTF-8 fallback.
	return EntityUtils.toString(post(url, params).getEntity());
    }

    public static void removeProxy() {
	httpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
    }

    public static void setProxy(String host, int port) {
	HttpHost proxy = new HttpHost(host, port);

	// The proxy stays set for all requests until removeProxy clears it.
	httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
    }

}
