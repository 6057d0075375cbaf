/*
 * Static helpers that share no state except one private preferences file. encodeUrl and parseUrl
 * convert between a Bundle of strings and a UTF-8 URL-encoded query, and openUrl builds its
 * request URL with encodeUrl. md5 gives the hex digest, the preferences pair saves and reads
 * strings, and genDownjoyPaymentTO copies named bundle entries into a payment object.
 */
package com.telrelix.paytype.downjoypaylib;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * 当乐 helpers: query strings, the MD5 signature, HTTP, the saved login and device state.
 */
public class Util {

	/**
	 * Both the save and the read use this one file, so a value saved here is read back by the
	 * getter.
	 */
	private static final String PREFERENCES = "downjoy";

	/** The bundle's string values as "k=v&k=v", each part URL-encoded. */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				String value = parameters.getString(key);
				// Entries without a string value are left out.
				if (value != null) {
					// The "&" goes only before the second pair onward. Example: {a:"1 2", b:"x"}
					// gives "a=1+2&b=x", in keySet order.
					sb.append(sb.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
							.append('=').append(URLEncoder.encode(value, "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this wraps a checked exception that
			// cannot occur there.
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	/** The query parameters of a URL of any scheme, such as "djpayment://success?k=v". */
	public static Bundle parseUrl(String url) {
		Bundle values = new Bundle();
		int query = url.indexOf('?');
		// A URL with no "?" yields an empty bundle.
		if (query < 0) {
			return values;
		}
		try {
			for (String pair : url.substring(query + 1).split("&")) {
				int eq = pair.indexOf('=');
				// eq > 0 drops pairs with no "=" or an empty name. "k=" keeps k with "", and a
				// repeated key keeps its last value.
				if (eq > 0) {
					values.putString(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
							URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return values;
	}

	/** Requests url?params with the method given and returns the body. */
	public static String openUrl(String url, String method, Bundle params)
			throws MalformedURLException, IOException {
		// The parameters always travel in the query string, whatever the method.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + encodeUrl(params))
				.openConnection();
		// Locale.US keeps "post" becoming "POST" even under locales with other case rules, such as
		// Turkish.
		conn.setRequestMethod(method.toUpperCase(Locale.US));
		// An HTTP error status makes getInputStream throw IOException, which reaches the caller.
		InputStream in = conn.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			// Decoded as UTF-8 whatever charset the response declares.
			return body.toString("UTF-8");
		} finally {
			in.close();
			conn.disconnect();
		}
	}

	public static void alert(Context context, String message) {
		new AlertDialog.Builder(context).setMessage(message).create().show();
	}

	/** The lowercase hex MD5 of the text's UTF-8 bytes. */
	public static String md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a negative byte into 0–255: -6 becomes 250, giving "fa", and 5
				// gives "05".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getValueFromSharedPreferencesSave(String key, Context context) {
		// Null for a key never saved.
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(key, null);
	}

	/** Saves each string value of the bundle under its key. */
	public static void sharedPreferencesSave(Bundle values, Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES,
				Context.MODE_PRIVATE).edit();
		for (String key : values.keySet()) {
			editor.putString(key, values.getString(key));
		}
		// commit writes to disk before returning, on the calling thread.
		editor.commit();
	}

	public static boolean isServiceRunning(Context context, String serviceClassName) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			// ComponentName.getClassName is fully qualified, so serviceClassName must include the
			// package.
			if (service.service.getClassName().equals(serviceClassName)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo network = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// getActiveNetworkInfo is null when no network is active.
		return network != null && network.isConnected();
	}

	/** The payment fields kept in the bundle under their own names. */
	public static DownjoyPaymentTO genDownjoyPaymentTO(Bundle parameters) {
		// Any key missing from the bundle leaves its field null.
		DownjoyPaymentTO to = new DownjoyPaymentTO();
		to.mid = parameters.getString("mid");
		to.gid = parameters.getString("gid");
		to.sid = parameters.getString("sid");
		to.uif = parameters.getString("uif");
		to.utp = parameters.getString("utp");
		to.eif = parameters.getString("eif");
		to.bakurl = parameters.getString("bakurl");
		to.timestamp = parameters.getString("timestamp");
		return to;
	}
}
