/*
 * Hosts the Cocos2d-x game activity and carries work from native code, GamePlatform and the
 * payment UI library onto the UI. onCreate stores the activity in the static gameContext, which
 * the handler, payNow and GamePlatform use for toasts, dialogs and payments; it also registers the
 * activity as the static JNICharge callback. mGamePlatformUIHandler turns MSG_* codes into
 * progress, toast, login and web-view actions. onResume rebuilds the content view on every resume
 * after the first. On the BD platform it also shows a wait dialog, which
 * dismissResumeProgressDialog closes.
 */
package com.veldeno.game;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.jalvaza.sdk.R;
import com.telrelix.paymentui.JNICharge;
import com.telrelix.paymentui.PaymentCalled;
import com.veldeno.game.platform.GamePlatform;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.veldeno.update.UpdateActivity;
import org.veldeno.wigte.view.BrowserDialog;

public class GameEngine extends Cocos2dxActivity implements JNICharge {

	public static final String TAG = "GameEngine";

	// 初始化 - 打开
	public static final int MSG_PROGRESS_OPEN = 101;
	// 初始化 - 关闭
	public static final int MSG_PROGRESS_CLOSE = 102;
	/**
	 * The handler reads a string resource id from arg1 for this code, while MSG_TOAST_STRING
	 * carries the text itself in obj.
	 */
	public static final int MSG_TOAST_STRINGID = 103;
	public static final int MSG_TOAST_STRING = 104;
	/**
	 * MSG_LOGIN_PLATFORM and MSG_LOGIN_PLATREFORM make the handler call login and re-login with
	 * CALL_FROM_MAINTHREAD, so GamePlatform does not post the request a second time.
	 */
	public static final int MSG_LOGIN_PLATFORM = 100;
	public static final int MSG_LOGIN_PLATREFORM = 105;

	public static final int MSG_LOGIN_PLATREFORM_NETERRO = 106;
	public static final int MSG_LOGIN_PLATREFORM_INITCOVER = 107;

	/**
	 * The URL to show travels in obj; the handler ignores a null URL.
	 */
	public static final int MSG_LOADWEBVIEW = 108;

	/**
	 * Set in onCreate and cleared by the first onResume, so only later resumes rebuild the view.
	 */
	public static boolean isFirstEnteyGame;

	public static boolean isPaidogBuildSpirit = false;

	/**
	 * Set to true when the BD resume dialog is shown; onCreate resets it to false.
	 */
	public static boolean progressFlag = false;
	/**
	 * Holds the most recently created GameEngine activity and stays null until onCreate runs. The
	 * handler's toast and dialog branches, and payNow, therefore need the activity to exist first.
	 */
	public static Context gameContext = null;
	private Cocos2dxGLSurfaceView mGLView;

	private static ProgressDialog mProgress = null;

	private static JNICharge mPayCallBack;

	/**
	 * A single reused browser dialog: the first MSG_LOADWEBVIEW creates it, and later ones only
	 * change its URL before showing it again.
	 */
	public static BrowserDialog d;

	private static ProgressDialog resumeProgressDialog;

	/**
	 * Writes the value under "customer" in the default shared preferences of gameContext, so
	 * gameContext must already be set.
	 */
	private static void charge_customer(String customer) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(gameContext);
		prefs.edit().putString("customer", customer).commit();
	}

	/**
	 * All UI work requested by GamePlatform or native code is funnelled through this handler so it
	 * runs on the thread that created it.
	 */
	public static Handler mGamePlatformUIHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS_OPEN:
				GameEngine.openProgress();
				break;
			case MSG_PROGRESS_CLOSE:
				GameEngine.closeProgress();
				break;
			case MSG_TOAST_STRING:
				String toast = (String) msg.obj;
				Toast.makeText(gameContext, toast, Toast.LENGTH_SHORT).show();
				break;
			case MSG_TOAST_STRINGID:
				int id = msg.arg1;
				Toast.makeText(gameContext, id, Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_PLATFORM:
				GamePlatform.PlatformLogin(GamePlatform.CALL_FROM_MAINTHREAD);
				break;
			case MSG_LOGIN_PLATREFORM:
				GamePlatform.platformReLogin(GamePlatform.CALL_FROM_MAINTHREAD);
				break;
			case MSG_LOGIN_PLATREFORM_NETERRO:
				Toast.makeText(gameContext, "网络异常", Toast.LENGTH_SHORT).show();
				break;
			case MSG_LOGIN_PLATREFORM_INITCOVER:
				GamePlatform.platformInitCover2();
				break;

			case MSG_LOADWEBVIEW:
				String url = (String) msg.obj;
				if (url != null) {
					// The dismiss listener is attached once, at creation, so every dismissal of
					// the shared dialog, including reuses, calls the native closeWebView.
					if (d == null) {
						d = new BrowserDialog(gameContext, url);
						d.setOnDismissListener(new DialogInterface.OnDismissListener() {
							public void onDismiss(DialogInterface dialog) {
								closeWebView();
							}
						});
					} else {
						d.setUrl(url, null);
					}
					d.show();
				}
				break;
			default:
				break;
			}
		}
	};

	public static void openProgress() {
		if (mProgress == null) {
		}
	}

	/**
	 * Any exception from dismiss is printed and swallowed; mProgress is cleared only after dismiss
	 * returns normally.
	 */
	public static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the activity registered in onCreate, or null before any GameEngine has been created.
	 */
	public static JNICharge getObjInstant() {
		return mPayCallBack;
	}

	public static native void closeWebView();

	/**
	 * A null URL does nothing. An empty string dismisses the existing browser dialog directly on
	 * the calling thread instead of going through the handler. Any other URL is posted as
	 * MSG_LOADWEBVIEW.
	 */
	public static void loadWebView(String url) {
		if (url != null) {
			if (!url.equals("")) {
				Message m = Message.obtain(mGamePlatformUIHandler,
						MSG_LOADWEBVIEW, url);
				m.sendToTarget();
			} else {

				if (d != null) {
					d.dismiss();
				}
			}
		}
	}

	@Override
	public void callChargeActivity(String uid, String appid, String instid,
			String reserveArg) {
		// Implements JNICharge by starting the payment flow from this activity with the given ids.
		PaymentCalled.startPayIndex(this, uid, appid, instid, reserveArg);
	}

	public static void payNow(String uid, String appid, String instid,
			String reserveArg, String cpName, String gameName, String itemid,
			String itemName, String itemNum, int TestCharge) {
		Log.i(TAG, "uid = " + uid);
		Log.i(TAG, "appid = " + appid);
		Log.i(TAG, "instid = " + instid);
		Log.i(TAG, "reserveArg = " + reserveArg);
		Log.i(TAG, "cpName = " + cpName);
		Log.i(TAG, "gameName = " + gameName);
		Log.i(TAG, "itemid = " + itemid);
		Log.i(TAG, "itemName = " + itemName);
		Log.i(TAG, "itemNum = " + itemNum);
		// gameContext is cast to Activity, so payNow must run after onCreate; every argument
		// except TestCharge is logged first.
		PaymentCalled.startPayCMG((Activity) gameContext, uid, appid, instid,
				reserveArg, cpName, gameName, itemid, itemName, itemNum,
				TestCharge);
	}

	/**
	 * The field is not cleared afterwards, so a later call dismisses the same dialog again.
	 */
	public static void dismissResumeProgressDialog() {
		if (resumeProgressDialog != null) {
			System.out.println("dismissResumeProgressDialog!");
			resumeProgressDialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// A null configuration is not passed on to the superclass.
		if (newConfig != null) {
			super.onConfigurationChanged(newConfig);
			if (GamePlatform.getPlatform() == GamePlatform.GAME_PLATFORM_SKY) {
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setPackageName(super.getApplication().getPackageName());
		gameContext = this;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The Cocos2d-x surface and its text field are looked up from this layout; onResume
		// repeats these three steps when it rebuilds the view.
		setContentView(R.layout.egamewebfee_progress);
		mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.register_phone);
		mGLView.setTextField((EditText) findViewById(R.id.register_layout));
		mPayCallBack = this;
		isFirstEnteyGame = true;
		progressFlag = false;

		// Copies the notice URL into the "com.veldeno.game" preferences file, where
		// GameTools.getSharedPreferences reads it back under "NoticeURL".
		GameTools.setSharedPreferences(this, "NoticeURL", UpdateActivity.noticeUrl);
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// PlatformLogout returns early when no login was recorded, so this only logs unless a
		// login happened.
		GamePlatform.PlatformLogout();
		
		Log.e(TAG, "onDestroy");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		mGLView.onPause();
		closeProgress();
		GamePlatform.onSDKPause();
		
		
		Log.e(TAG, "onPause");
	
	}
	
	@Override
	public void onResume() {
		Log.e(TAG, "onResume  start!");
		if (isFirstEnteyGame) {
			isFirstEnteyGame = false;
		} else {
			// Every resume after the first recreates the content view and GL surface view before
			// super.onResume, so mGLView.onResume below acts on the new view.
			setContentView(R.layout.egamewebfee_progress);
			mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.register_phone);
			mGLView.setTextField((EditText) findViewById(R.id.register_layout));
			Log.e(TAG, "new resumeProgressDialog");
			// gamePlat is a compile-time constant, so whether this dialog is shown is fixed when
			// the code is built.
			if (GamePlatform.gamePlat == GamePlatform.GAME_PLATFORM_BD) {
				resumeProgressDialog = new ProgressDialog(this);
				resumeProgressDialog.setMessage("请稍候....");
				resumeProgressDialog.show();
				progressFlag = true;
			}
		}
		super.onResume();
		mGLView.onResume();
		GamePlatform.onSDKResume();
		
		Log.e(TAG, "onResume");
	
	}
}
