/*
 * Client for the Downjoy account service, covering a web login dialog, token refresh and logout.
 * All three share saved preference entries whose keys start with DJ_PREFIX_STR. dialog builds a
 * login URL and shows it in a DjDialog; its DJWebViewClient catches the success or cancel
 * redirect, saves the token and profile, and starts DjService. DjService then calls refreshToken
 * every two hours, which signs the saved token, fetches member info and overwrites the saved
 * profile. logoutToken signs the same token for the logout call, blanks the saved profile and
 * stops DjService.
 */
package com.telrelix.paytype.downjoypaylib;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class Downjoy {

	// 应用在用户手机本地保存登陆用户的Token信息所用键的前缀
	public static final String DJ_PREFIX_STR = "dj_prefix_";

	/**
	 * 取消登录链接
	 */
	public static final String CANCEL_URI = "djconnect://cancel";

	/**
	 * 登陆成功返回的链接
	 */
	public static final String REDIRECT_URI = "djconnect://success";

	/**
	 * Both values sign requests and are passed on to the login client and to DjService;
	 * refreshToken does nothing while either is null.
	 */
	private String appId;
	private String appKey;

	
	/**
	 * Downjoy 服务 地址
	 */

	public static final String DIALOG_BASE_URL = "http://connect.d.cn";
	public static final String MEMBER_INFO_URL = DIALOG_BASE_URL + "/open/member/info";
	public static final String MEMBER_LOGOUT_URL = DIALOG_BASE_URL + "/open/member/logout";

	public Downjoy(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void dialog(Context context, String action, String serverName, final DialogListener listener) {
		Bundle parameters = new Bundle();
		parameters.putString("servername", serverName);
		dialog(context, action, parameters, listener);
	}

	/**
	 * Adds redirect_uri and app_id to the caller's bundle, changing it in place. The action is
	 * appended directly to the base address, so it needs its own leading slash. Without INTERNET
	 * permission an alert is shown and no dialog opens.
	 */
	public void dialog(Context context, String action, Bundle parameters, final DialogListener listener) {
		String endpoint = DIALOG_BASE_URL + action;
		parameters.putString("redirect_uri", REDIRECT_URI);
		parameters.putString("app_id", this.appId);

		String url = endpoint + "?" + Util.encodeUrl(parameters);
		if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
			Util.alert(context, "Application requires permission to access the Internet");
		} else {
			DjDialog djDialog = new DjDialog(context, url);
			// The client must be set before show, because the WebView takes it when the dialog is
			// first created.
			djDialog.setWebViewClient(new DJWebViewClient(this.appId, this.appKey, listener, djDialog));
			djDialog.show();
		}
	}

	public void logoutToken(Context context, ServiceListener listener) {
		String token = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR + "token", context);
		// A null or blank token skips both the server call and the clearing, but the service is
		// still stopped below.
		if (token != null && token.trim().length() > 0) {
			// The signature is the MD5 of the token, a pipe and appKey; for token "abc" and key
			// "k" the hashed input is "abc|k".
			String sig = Util.md5(token + "|" + appKey);
			Bundle params = new Bundle();
			params.putString("app_id", appId);
			params.putString("sig", sig);
			params.putString("token", token);
			try {
				String result = Util.openUrl(MEMBER_LOGOUT_URL, "get", params);
				JSONObject jsonObj = new JSONObject(result);
				String code = jsonObj.getString("error_code");
				if ("0".equalsIgnoreCase(code)) {
					if (listener != null) {
						Bundle bundle = new Bundle();
						listener.onComplete(bundle);
					}
				} else {
					if (listener != null) {
						// The error code string is parsed to an int and is also used as the
						// exception message.
						listener.onDownjoyError(new DownjoyError(code, Integer.valueOf(code), jsonObj.getString("error_msg")));
					}
				}
			} catch (MalformedURLException e) {
				if (listener != null) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (IOException e) {
				if (listener != null) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (JSONException e) {
				if (listener != null) {
					listener.onError(new Error(e.getMessage()));
				}
			}
			// Runs whether the server call succeeded or failed, replacing the token and the seven
			// profile entries with empty strings.
			Bundle bundle = new Bundle();
			bundle.putString(DJ_PREFIX_STR + "token", "");
			bundle.putString(DJ_PREFIX_STR + "mid", "");
			bundle.putString(DJ_PREFIX_STR + "username", "");
			bundle.putString(DJ_PREFIX_STR + "nickname", "");
			bundle.putString(DJ_PREFIX_STR + "gender", "");
			bundle.putString(DJ_PREFIX_STR + "level", "");
			bundle.putString(DJ_PREFIX_STR + "avatarUrl", "");
			bundle.putString(DJ_PREFIX_STR + "createdDate", "");
			Util.sharedPreferencesSave(bundle, context);
		}
		// Stops the two-hourly refresh that was started at login.
		if (Util.isServiceRunning(context, DjService.class.getName())) {
			Intent intent = new Intent(context, DjService.class);
			intent.putExtra("appId", this.appId);
			intent.putExtra("appKey", this.appKey);
			context.stopService(intent);
		}
	}
    
	@SuppressWarnings("resource")
	public void refreshToken(Context context, ServiceListener listener) {
		Log.d("refreshToken","DjTimerTask start");
		String token = Util.getValueFromSharedPreferencesSave(DJ_PREFIX_STR + "token", context);
		if (appId != null && appKey != null && token != null) {
			String sig = Util.md5(token + "|" + appKey);
			Bundle params = new Bundle();
			params.putString("app_id", appId);
			params.putString("sig", sig);
			params.putString("token", token);
			try {
				String result = Util.openUrl(MEMBER_INFO_URL, "get", params);
				// A null or blank response is ignored without calling the listener.
				if (result != null && result.trim().length() > 0) {
					JSONObject jsonObj = new JSONObject(result);
					String code = jsonObj.getString("error_code");
					Log.d("refreshToken","[code:" + code + "][appId:" + appId + "]");
					if ("0".equalsIgnoreCase(code)) {
						// getString throws JSONException if any field is missing, so a partial
						// reply saves nothing and goes to onError.
						String mtoken = jsonObj.getString("token");
						String memberId = jsonObj.getString("memberId");
						String mnickname = jsonObj.getString("nickname");
						String mgender = jsonObj.getString("gender");
						String musername = jsonObj.getString("username");
						String mlevel = jsonObj.getString("level");
						String mavatarUrl = jsonObj.getString("avatar_url");
						String mCreatedDate = jsonObj.getString("created_date");
						Log.d("djservice","[" + musername + "][" + mnickname + "]");
						Bundle bundle = new Bundle();
						bundle.putString(Downjoy.DJ_PREFIX_STR + "token", mtoken);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "mid", memberId);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "username", musername);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "nickname", mnickname);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "gender", mgender);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "level", mlevel);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "avatarUrl", mavatarUrl);
						bundle.putString(Downjoy.DJ_PREFIX_STR + "createdDate", mCreatedDate);
						// Overwrites the profile saved at login, filling the gender, level, avatar
						// and created-date entries that login left blank.
						Util.sharedPreferencesSave(bundle, context);
						if (listener != null) {
							listener.onComplete(bundle);
						}
					} else {
						if (listener != null) {
							listener.onDownjoyError(new DownjoyError(code, Integer.valueOf(code), jsonObj.getString("error_msg")));
						}
					}
				}
			} catch (MalformedURLException e) {
				Log.d("djservice", e.getMessage());
				if (listener != null) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (IOException e) {
				Log.d("djservice", e.getMessage());
				if (listener != null) {
					listener.onError(new Error(e.getMessage()));
				}
			} catch (JSONException e) {
				Log.d("djservice", e.getMessage());
				if (listener != null) {
				    listener.onError(new Error(e.getMessage()));
				}
			}
		}
	}

	/**
	 * Downjoy的WebViewClient类，拦截并处理跳转的URL，获取token值和mid
	 */
	private class DJWebViewClient extends WebViewClient {
		private DialogListener listener;
		private ProgressDialog progressDialog;
		private Dialog dialog;
		
		private String appId;
		private String appKey;

		public DJWebViewClient(String appId, String appKey, final DialogListener listener, Dialog dialog) {
			this.listener = listener;
			this.appId = appId;
			this.appKey = appKey;
			this.dialog = dialog;
			// Built on the login dialog's context; it is shown on each page start and hidden on
			// each page finish.
			progressDialog = new ProgressDialog(dialog.getContext());
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setMessage("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
		}

		/**
		 * 在用户跳转桌用户中心时，拦截用户登陆成功后的跳转链接，获取token值和mid
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			super.shouldOverrideUrlLoading(view, url);
			boolean result;
			// Returns true in every branch, so the WebView never loads a URL on its own. The
			// success and cancel schemes are handled here, and any other URL is loaded again
			// explicitly in the same view.
			if (url.startsWith(REDIRECT_URI)) {
				result = process(view, url);
			} else if (url.startsWith(CANCEL_URI)) {
				listener.onCannel();
				dialog.dismiss();
				result = true;
			} else {
				view.loadUrl(url);
				result = true;
			}
			return result;
		}

		private boolean process(WebView view, String url) {
			Log.d("djdialog", url);
			// Parses the redirect's query into a bundle; the absence of error_code is what marks
			// success.
			Bundle values = Util.parseUrl(url);
			String errorCode = values.getString("error_code");
			if (errorCode == null) {
				Bundle bundle = new Bundle();
				// These are saved under prefixed keys, while the listener below receives the
				// parsed values under their unprefixed names.
				bundle.putString(Downjoy.DJ_PREFIX_STR + "appId", appId);
				bundle.putString(Downjoy.DJ_PREFIX_STR + "token", values.getString("token"));
				bundle.putString(Downjoy.DJ_PREFIX_STR + "mid", values.getString("mid"));
				bundle.putString(Downjoy.DJ_PREFIX_STR + "nickname", values.getString("nickname"));
				bundle.putString(Downjoy.DJ_PREFIX_STR + "username", values.getString("username"));
				// These four fields are not in the redirect; they stay blank until refreshToken
				// fills them.
				bundle.putString(Downjoy.DJ_PREFIX_STR + "gender", "");
				bundle.putString(Downjoy.DJ_PREFIX_STR + "level", "");
				bundle.putString(Downjoy.DJ_PREFIX_STR + "avatarUrl", "");
				bundle.putString(Downjoy.DJ_PREFIX_STR + "createdDate", "");
				Log.d("djdialog", DjService.class.getName());
				Util.sharedPreferencesSave(bundle, view.getContext());
				// Starts the refresher only if it is not already running, and gives it the same
				// credentials so it can sign refresh requests.
				if(!Util.isServiceRunning(view.getContext(), DjService.class.getName())){
					Intent intent = new Intent(view.getContext(), DjService.class);
					intent.putExtra("appId", this.appId);
					intent.putExtra("appKey", this.appKey);
					view.getContext().startService(intent);
				}
				listener.onComplete(values);

			} else {
				// Code "100" is treated as the user cancelling. Any other code becomes a
				// DownjoyError whose message is the code, with its numeric code left at 0.
				if (errorCode.equalsIgnoreCase("100")) {
					listener.onCannel();
				} else {
					listener.onDownjoyError(new DownjoyError(errorCode));
				}
			}

			// The dialog closes after every redirect outcome, success or error.
			dialog.dismiss();
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.d("djdailog", "[description:" + description + "] [errorCode:" + errorCode + "] [failingUrl:" + failingUrl + "]");
			// A load error ends the login: the listener gets the description, code and URL, and
			// the dialog closes.
			listener.onError(new DialogError(description, errorCode, failingUrl));
			dialog.dismiss();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progressDialog.show();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressDialog.dismiss();
		}
	}
}
