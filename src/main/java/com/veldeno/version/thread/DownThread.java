/*
 * Static helpers that look in a download directory for packages to fetch again and post forms to a
 * server. checkNeedDownload creates the directory when it is missing and otherwise lists it
 * through filter. filter deletes old entries and keeps only package names with no suspend marker
 * beside them. logToServer and postFirstReqToNet both send the form through HttpClientUtil.post
 * and return the response body as text.
 */
package com.veldeno.version.thread;

import android.app.PendingIntent;
import android.content.Context;

import com.veldeno.game.NetConstant;
import com.veldeno.version.util.HttpClientUtil;
import com.veldeno.version.util.JoyConstants;
import com.veldeno.version.util.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.util.EntityUtils;

public class DownThread {

	/**
	 * 7 * 24 * 3600 * 1000 = 604,800,000 ms, or seven days; this fits in an int, so the product
	 * does not overflow before it is widened to long.
	 */
	private static long interval = 7 * 24 * 3600 * 1000;

	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {

			try {
				File tmp = new File(dir + "/" + filename);
				// Any entry older than interval is deleted, whatever its extension, so listing the
				// directory also prunes it.
				if (tmp.lastModified() < (System.currentTimeMillis() - interval)) {
					tmp.delete();
					return false;
				}

				if (filename.toLowerCase().endsWith(".apk") ||
						filename.toLowerCase().endsWith(".zip")) {
					// A .apk or .zip file is accepted only when no file named filename +
					// SuspendAppend sits beside it; for example, a.apk is skipped if a.apk.sus
					// exists.
					tmp = new File(dir + "/" + filename + JoyConstants.SuspendAppend);
					if (tmp.exists()) {
						return false;
					} else {
						return true;
					}
				} else {
					return false;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return false;
		}
	};

	public static String[] checkNeedDownload(String path) {
		String[] fp = new String[0];

		try {
			File f = new File(path);
			// A missing directory is created, and the method returns an empty array because there
			// is nothing inside it to list.
			if (!f.exists()) {
				f.mkdirs();
				return fp;
			} else {
				return f.list(filter);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return fp;
	}

	public static String logToServer(String uri, String resName, Context context) {
		String result = null;
		HttpEntity entity;
		try {
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			Utils.combineBasicInfo(context, "0", params);
			// resName is appended after "&" without URL encoding, so uri must already carry a
			// query string.
			HttpResponse response = HttpClientUtil.post(NetConstant.INFO_URL
					+ uri + "&resName=" + resName, params);

			entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, not only a timeout, returns this marker instead of a body. A response
			// with no entity returns null.
			result = "ConnectTimeoutException";
		}
		return result;
	}

	public static String postFirstReqToNet(String uri, List<NameValuePair> nameValuePairs) {
		String result = null;
		HttpEntity entity;
		try {
			HttpResponse response = HttpClientUtil.post(uri, nameValuePairs);

			entity = response.getEntity();
			if (entity != null) {
				result = EntityUtils.toString(entity);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = "ConnectTimeoutException";
		}
		return result;
	}

	private PendingIntent updatePendingIntent = null;

}
