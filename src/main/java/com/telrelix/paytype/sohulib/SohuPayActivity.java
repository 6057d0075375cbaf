/*
 * Builds a signed order from intent extras, launches StartSohuPayActivity for a result, and relays
 * the outcome text to the Handler registered through SohuPayHelper. onCreate reads the extras into
 * an OrderInfo, stamps the current time, checks the required fields, then signs and launches.
 * onActivityResult maps the returned "result" code through ConstantsDemo.toastStr and finishes.
 * Both paths report through callBack, which posts a Message with arg1 1 to the shared handler, so
 * SohuPayHelper.setmHandler must be called before this activity is created.
 */
package com.telrelix.paytype.sohulib;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.telrelix.Tools.R;
import com.telrelix.Tools.Resource;
import com.sohu.pay.order.OrderInfo;
import com.sohu.pay.ui.StartSohuPayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SohuPayActivity extends Activity {

	private static final String TAG = "SohuPayActivity";
	/**
	 * Read once when the instance is constructed; a handler set later is not seen by this
	 * activity, and a null handler silences every callBack.
	 */
	private Handler mHandler = SohuPayHelper.getmHandler();
	private Resource layoutResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			layoutResource = R.getResource("layout");
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.getResourceValue(layoutResource,
					"activity_ku_pad_pay"));
			Intent intent = getIntent();

			String sohu_Smid = intent.getStringExtra("sohu_Smid");
			String sohu_Cid = intent.getStringExtra("sohu_Cid");
			String sohu_Pid = intent.getStringExtra("sohu_Pid");
			String exorderno = intent.getStringExtra("exorderno");
			String sohu_Name = intent.getStringExtra("sohu_Name");
			String sohu_Namedesc = intent.getStringExtra("sohu_Namedesc");
			String sohu_PayID = intent.getStringExtra("sohu_PayID");

			OrderInfo orderInfo = new OrderInfo();
			orderInfo.setName(sohu_Name);
			orderInfo.setNamedesc(sohu_Namedesc);
			orderInfo.setPayID(sohu_PayID);
			orderInfo.setOrderno(exorderno);
			// The order time is generated here rather than taken from the caller, and it is part
			// of the signed string, so it must be set before generateSign runs.
			orderInfo.setOrdertime(getdate());

			// 商户号信息
			orderInfo.setSmid(sohu_Smid);
			orderInfo.setCid(sohu_Cid);
			orderInfo.setPid(sohu_Pid);

			// Name and description are not required; only the six fields that generateSign appends
			// unconditionally must be non-null.
			if (checkParams(orderInfo)) {
				// MD5签名
				orderInfo.setSign(generateSign(orderInfo));

				Intent _intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderInfo", orderInfo);

				_intent.putExtras(bundle);
				_intent.setClass(getApplicationContext(),
						StartSohuPayActivity.class);

				startActivityForResult(_intent,
						ConstantsDemo.SOHUPAY_REQUEST_CODE);
			} else {
				// On missing fields nothing is sent to the handler and the activity is not
				// finished here.
				Log.e("error!!", "=====>>>>> param errror!!!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			callBack("支付失败，请稍后再试", 1);
			finish();
		}
	}

	private String generateSign(OrderInfo orderInfo) {
		// Joins fields in a fixed order, e.g.
		// smid=S&cid=C&pid=P&payID=X&orderno=N&ordertime=T&name=A&namedesc=B, then appends "&" and
		// the key string before hashing with MD5Util; changing the order or the separators changes
		// the sign.
		StringBuilder sb = new StringBuilder();
		String smid = orderInfo.getSmid();
		sb.append("smid=");
		sb.append(smid);
		String cid = orderInfo.getCid();
		sb.append("&cid=");
		sb.append(cid);
		String pid = orderInfo.getPid();
		sb.append("&pid=");
		sb.append(pid);
		String payID = orderInfo.getPayID();
		sb.append("&payID=");
		sb.append(payID);
		String orderno = orderInfo.getOrderno();
		sb.append("&orderno=");
		sb.append(orderno);
		String ordertime = orderInfo.getOrdertime();
		sb.append("&ordertime=");
		sb.append(ordertime);
		try {
			String name = orderInfo.getName();
			sb.append("&name=");
			// A null or empty name still contributes "&name=" with no value; non-empty values are
			// URL-decoded as UTF-8 first, so "+" or "%20" becomes a space in the signed text.
			if (name != null && name.length() > 0) {
				sb.append(URLDecoder.decode(name, "utf-8"));
			}
			String namedesc = orderInfo.getNamedesc();
			sb.append("&namedesc=");
			if (namedesc != null && namedesc.length() > 0) {
				sb.append(URLDecoder.decode(namedesc, "utf-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Logged before the key is appended, so the key is not part of the logged text.
		Log.i(TAG, sb.toString());
		sb.append("&");
		sb.append("YOUR_SOHU_MD5_KEY");
		return MD5Util.getMD5String(sb.toString());
	}

	private String getdate()
	{
		// Formats the device's local time as a 19-character string with 24-hour hours.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sf.format(new Date());
	}

	private boolean checkParams(OrderInfo orderInfo) {
		return orderInfo != null && orderInfo.getCid() != null
				&& orderInfo.getOrderno() != null
				&& orderInfo.getOrdertime() != null
				&& orderInfo.getPayID() != null
				&& orderInfo.getPid() != null
				&& orderInfo.getSmid() != null;
	}

	private void callBack(String msg, int result) {
		// Only a null message is dropped; an empty string from toastStr is still sent.
		if (mHandler == null || msg == null) {
			return;
		} else {
			Message message = new Message();
			// arg1 carries the status flag, which is 1 for both setup failures and returned
			// results in this class, and obj carries the display text.
			message.arg1 = result;
			message.obj = msg;
			message.setTarget(mHandler);
			message.sendToTarget();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch (requestCode) {
		case ConstantsDemo.SOHUPAY_REQUEST_CODE:
			// The "result" extra holds a PayStatusCodeDemo code; a missing bundle skips the
			// callback, but the activity still finishes.
			if (intent != null) {
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					Log.i(TAG, "mainSohu #: " + bundle.getString("result"));
					callBack(ConstantsDemo.toastStr(bundle.getString("result")), 1);
				}
				finish();
			}
			break;

		default:
			finish();
			break;
		}
		finish();
	}
}
