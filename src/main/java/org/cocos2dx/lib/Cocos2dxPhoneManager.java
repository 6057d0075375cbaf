/*
 * Gathers device, locale and screen details once, at construction, into public fields and renders
 * them as a query-string fragment. The constructor first gives every field a default. Then
 * getPhoneConfig overwrites the fields from the locale, DeviceUtil, TelephonyManager and
 * WifiManager, and getScreenType writes the static screenType. getPhoneConfig has a single catch,
 * so an exception midway leaves every field read after that point at its default.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.veldeno.version.util.DeviceUtil;

import java.util.Locale;

public class Cocos2dxPhoneManager
{

	/**
	 * The fragment starts with "&" so callers can append it to a URL that already has a query;
	 * values are inserted as they are, giving for example "&screenType=720*1280*2.0&operator=...".
	 */
	public String getConfigUrl()
	{
		String configUrl = 
					"&screenType="+screenType+ 
					"&operator="+operator+
					"&language="+language+ 
					"&country="+country+ 
					"&IMSI="+imsi+ 
					"&IMEI="+imei+
					"&channelId="+channelId+
					"&androidId="+androidId;
		return configUrl;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getAndroidId() {

		return androidId;
	}

	public String getNetState() {

		return netState;
	}

	public String getMacAddress() {

		return macAddress;
	}

	public String getimei() {
		return imei;
	}

	/**
	 * Static, so the most recent instance's screen reading is what every instance's getConfigUrl
	 * reports.
	 */
	public static String screenType = "";
	private static final String defaultScreenType = "0-0";

	// MAC地址
	public String macAddress = "";
	// imei地址
	public String imei = "";
	public String operator;
	public String country;
	public String language;
	public String imsi = "";
	public String channelId = "";
	public String androidId = "";
	public String netState = "";

	/**
	 * Defaults are set before the lookups so a failure partway through getPhoneConfig still leaves
	 * operator as "CMCC" and the rest as empty strings.
	 */
	public Cocos2dxPhoneManager(Context context) {
		operator = "CMCC";
		imsi = "";
		imei = "";
		country = "";
		language = "";
		channelId = "";
		androidId = "";
		netState = "";
		getPhoneConfig(context);
		getScreenType(context);
	}

	/**
	 * Returns "unknow" when there is no active network, it is not connected, or its type is not
	 * listed; for mobile data the subtype number and name are appended, so subtype 13 named LTE
	 * gives "MOBILE13LTE".
	 */
	public static String getNetState(Context context) {
		String netString = "unknow";
		ConnectivityManager CM = (ConnectivityManager) context
				.getSystemService(context.CONNECTIVITY_SERVICE);
		NetworkInfo info = CM.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			switch (info.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				netString = "MOBILE" + info.getSubtype() + info.getSubtypeName();
				break;
			case ConnectivityManager.TYPE_WIFI:
				netString = "WIFI";
				break;
			case ConnectivityManager.TYPE_MOBILE_DUN:
				netString = "MOBILE_DUN";
				break;
			case ConnectivityManager.TYPE_MOBILE_HIPRI:
				netString = "MOBILE_HIPRI";
				break;
			case ConnectivityManager.TYPE_MOBILE_MMS:
				netString = "MOBILE_MMS";
				break;
			case ConnectivityManager.TYPE_MOBILE_SUPL:
				netString = "MOBILE_SUPL";
				break;
			case ConnectivityManager.TYPE_WIMAX:
				netString = "WIMAX";
				break;
			default:
				netString = "unknow";
				break;
			}
		}
		return netString;
	}
	private void getPhoneConfig(Context context) {
		try {
			country = Locale.getDefault().getCountry();
			language = Locale.getDefault().getLanguage();

			channelId = DeviceUtil.getChannelId(context);
			androidId = DeviceUtil.getAndroidId(context);

			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			operator = tm.getSimOperator();
			imei = tm.getDeviceId();
			// An empty or null SIM operator falls back to the same default the constructor sets;
			// null device and subscriber ids become empty strings.
			if (operator == null || operator.equals("")) {
				operator = "CMCC";
			}
			if(imei == null)
			{
				imei = "";
			}
			imsi = tm.getSubscriberId();
			if (imsi == null)
				imsi = "";
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wifi.getConnectionInfo();
			macAddress=info.getMacAddress();
			// Computed last, so an exception in any earlier lookup leaves netState empty.
			netState = getNetState(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Records width*height*density, for example 1080*1920*3.0; any Exception or Error falls back
	 * to "0-0".
	 */
	private void getScreenType(Context context) {
		try {
			WindowManager WM = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);

			Display display = WM.getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			screenType = metrics.widthPixels+"*"+metrics.heightPixels+"*"+metrics.density;
		} catch (Exception e) {
			screenType = defaultScreenType;
		} catch (Error e) {
			screenType = defaultScreenType;
		}
	}

}
