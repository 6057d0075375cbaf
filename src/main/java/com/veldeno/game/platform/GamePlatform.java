/*
 * Tracks login state for the game's distribution platform and routes its requests to the UI thread
 * through GameEngine's handler. The platform is fixed by the constant gamePlat, and most methods
 * switch on it after refreshing gameActivityContext from GameEngine.gameContext. Login and
 * re-login run in two passes: a call marked CALL_FROM_CPP posts a message, and the handler calls
 * back with CALL_FROM_MAINTHREAD, which opens the login view. The flags islogin, isLogining,
 * firstEntey and isEnterCover are plain statics shared by these calls without synchronization.
 */
package com.veldeno.game.platform;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.veldeno.game.GameEngine;
import com.veldeno.version.util.DeviceUtil;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class GamePlatform {

	/**
	 * Marks the first pass of a login request; CALL_FROM_MAINTHREAD marks the second pass, run by
	 * the UI handler.
	 */
	public static final int CALL_FROM_CPP = 0;
	public static final int CALL_FROM_MAINTHREAD = 1;

	public static final int HANDLER_NETREQ_ADD_FRIEND = 1;

	// 平台枚举
	public static final int GAME_PLATFORM_SELF = 0;
	public static final int GAME_PLATFORM_DX = 1;
	public static final int GAME_PLATFORM_UC = 2;
	public static final int GAME_PLATFORM_YD = 3;
	public static final int GAME_PLATFORM_DL = 4;
	public static final int GAME_PLATFORM_91 = 5;
	public static final int GAME_PLATFORM_SINA = 6;
	public static final int GAME_PLATFORM_JF = 7;
	public static final int GAME_PLATFORM_360 = 9;
	public static final int GAME_PLATFORM_SKY = 10;
	public static final int GAME_PLATFORM_BD = 11;
	public static final int GAME_PLATFORM_QQ = 12;
	public static final int GAME_PLATFORM_LED = 52;

	public static final int GAME_PLATFORM_TOM = 51;
	public static final int GAME_PLATFORM_DW = 50;

	public static final int GAME_PLATFORM_WA = 40;

	public static final int GAME_PLATFORM_WANDOUJIA = 24;
	public static final int GAME_PLATFORM_GB = 23;
	public static final int GAME_PLATFORM_JIAY = 22;
	public static final int GAME_PLATFORM_PAIDOG = 21;
	public static final int GAME_PLATFORM_JY = 20;
	public static final int GAME_PLATFORM_OPPO = 19;
	public static final int GAME_PLATFORM_XM = 18;
	public static final int GAME_PLATFORM_BR = 29;

	public static final int GAME_PLATFORM_JT = 25;
	public static final int GAME_PLATFORM_CHINAUNICOM = 43;
	public static final int GAME_PLATFORM_NEWSKY = 41;
	public static final int GAME_PLATFORM_YOUMENG = 42;

	public static final int GAME_PLATFORM_SINGBAR = 44;

	/**
	 * Each switch on gamePlat takes the branch for this constant, so changing it chooses another
	 * platform at compile time.
	 */
	public static final int gamePlat =GAME_PLATFORM_BD;

	public static final int LOGINVIEW_TYPE_NORMAL = 0;
	public static final int LOGINVIEW_TYPE_LOGININSDK = 1;

	private static int loginViewType = LOGINVIEW_TYPE_NORMAL;

	public static Context gameActivityContext = null;

	/**
	 * Set true by the main-thread pass of PlatformLogin and by enterLogin; PlatformLogout acts
	 * only while it is true and then resets it.
	 */
	private static boolean islogin = false;

	/**
	 * True while a login view is open. PlatformLogin, platformReLogin and PlatformLoginByParam
	 * ignore calls while it is set, and quitLogVIew clears it.
	 */
	private static boolean isLogining = false;

	/**
	 * Makes the progress lock happen once per login round. A native call sees true, locks and sets
	 * it false. The main-thread pass then sees false, skips the lock and sets it back to true.
	 */
	private static boolean firstEntey = true;

	private static boolean isEnterCover = false;

	private static String TAG = "GamePlatform";

	public static native void nativeInitPlatformVIPInfo(int spCode,
			int PlatFormLevel);

	public static native void nativePlatformEnterGame(String pUIN);

	public static native void nativeAddFirend(String[] pList);

	public static native void nativeExitGame();

	/**
	 * Only the UC case clears isLogining; with gamePlat fixed at BD, no case matches.
	 */
	public static void OnEntergameOver() {
		switch (gamePlat) {
		case GamePlatform.GAME_PLATFORM_UC:
			quitLogVIew();
			break;
		}
	}

	/**
	 * Both overloads post to GameEngine's handler, so they can be called from any thread; this one
	 * sends a string resource id in arg1.
	 */
	public static void errorMsgToast(int tipId) {
		Message msg = Message.obtain(GameEngine.mGamePlatformUIHandler,
				GameEngine.MSG_TOAST_STRINGID);
		msg.arg1 = tipId;
		msg.sendToTarget();
	}

	public static void errorMsgToast(String tipStr) {
		Message msg = Message.obtain(GameEngine.mGamePlatformUIHandler,
				GameEngine.MSG_TOAST_STRING, tipStr);
		msg.sendToTarget();
	}

	/**
	 * The no-argument entry point is treated as a call from native code.
	 */
	public static void PlatformLogin() {
		PlatformLogin(CALL_FROM_CPP);
	}

	/**
	 * Trace from a native call: not logining and firstEntey true, so it locks with progress,
	 * clears firstEntey and posts MSG_LOGIN_PLATFORM. The handler then calls back with
	 * CALL_FROM_MAINTHREAD. That pass skips the lock, sets firstEntey and islogin, and opens the
	 * login view.
	 */
	public static void PlatformLogin(int callType) {
		if (!isLogining) {

			if (firstEntey) {
				lockGameWithProgress();
			}
			if (callType == CALL_FROM_CPP) {
				firstEntey = false;
				loginSDKFromMainThread();
			} else {
				firstEntey = true;
				islogin = true;
				enterLogVIew();
				Log.i(TAG, "PlatformLogin");
				gameActivityContext = GameEngine.gameContext;

				switch (gamePlat) {
				default:
					break;
				}

				Log.i(TAG, "PlatformLogin over");
			}
		}
	}

	/**
	 * Posting MSG_LOGIN_PLATFORM makes the handler call PlatformLogin(CALL_FROM_MAINTHREAD) on its
	 * own thread.
	 */
	private static void loginSDKFromMainThread() {
		GameEngine.mGamePlatformUIHandler
				.sendEmptyMessage(GameEngine.MSG_LOGIN_PLATFORM);
	}

	public static void platformReLogin() {
		GamePlatform.platformReLogin(CALL_FROM_CPP);
	}

	/**
	 * Uses the same two-pass scheme as PlatformLogin, but the main-thread pass does not set
	 * islogin.
	 */
	public static void platformReLogin(int callType) {
		if (!isLogining) {
			if (firstEntey) {
				lockGameWithProgress();
			}
			if (callType == CALL_FROM_CPP) {
				firstEntey = false;
				reLoginSDKFromMainThread();
			} else {
				firstEntey = true;

				GamePlatform.enterLogVIew();
				gameActivityContext = GameEngine.gameContext;
				switch (gamePlat) {

				case GAME_PLATFORM_DL: {
					break;
				}

				}
			}
		}
	}

	private static void reLoginSDKFromMainThread() {
		GameEngine.mGamePlatformUIHandler
				.sendEmptyMessage(GameEngine.MSG_LOGIN_PLATREFORM);
	}

	/**
	 * isEnterCover lets the body run only once per process; platformInitCover2 updates the context
	 * without that guard.
	 */
	public static void platformInitCover() {
		if (!isEnterCover) {
			isEnterCover = true;
			gameActivityContext = GameEngine.gameContext;

		}
	}

	public static void platformInitCover2() {
		gameActivityContext = GameEngine.gameContext;

	}

	/**
	 * Opens the login view in a single pass without the handler handoff, ignores paramStr and
	 * returns 0 every time.
	 */
	public static int PlatformLoginByParam(String paramStr) {
		if (!isLogining) {
			if (firstEntey) {
				lockGameWithProgress();
			}
			enterLogVIew();
			Log.i(TAG, "PlatformLoginByParam");
			gameActivityContext = GameEngine.gameContext;
			switch (gamePlat) {
			default:
				break;
			}
		}
		return 0;
	}

	/**
	 * Returns early when not logged in; otherwise it clears islogin, so a second call in a row
	 * only logs.
	 */
	public static void PlatformLogout() {
		Log.i(TAG, "logout");
		if (!islogin) {
			Log.i(TAG, "not login, quit logout");
			return;
		}
		islogin = false;
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_SINA: {
			break;
		}
		}
	}

	public static void runSwapInMainThread(int messageId, Message message) {
	}

	public static int getPlatform() {
		return gamePlat;
	}

	/**
	 * Returns the empty string for every platform value.
	 */
	public static String getPlatformUserSID() {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_91:
			break;
		default:
			break;
		}
		return "";
	}

	public static void applyForAppFriendInfos() {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {

		default:
			break;
		}
	}

	public static void enterPlatformVIPPurchase() {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_360:
			break;
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_SKY:
			break;
		case GAME_PLATFORM_SELF:
			break;
		default:
			break;
		}
	}

	public static void postAchievement(int achievementId) {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_SKY:
			break;
		case GAME_PLATFORM_91:
			break;
		default:
			break;
		}
	}

	public static void postRank(int rankId, int rankValue) {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_91:
			break;
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_SKY:
			break;
		default:
			break;
		}
	}

	public static void activeUser() {
		switch (gamePlat) {
		case GAME_PLATFORM_PAIDOG:
			break;
		default:
			break;
		}
	}

	/**
	 * Appends three entries, IMEI, channelId and androidId, taken from DeviceUtil, so the caller's
	 * list must accept add.
	 */
	public static void addUserPhoneInfo(Context mContext,
			List<NameValuePair> params) {
		params.add(new BasicNameValuePair("IMEI", DeviceUtil.getIMEI(mContext)));
		params.add(new BasicNameValuePair("channelId", DeviceUtil
				.getChannelId(mContext)));
		params.add(new BasicNameValuePair("androidId", DeviceUtil
				.getAndroidId(mContext)));
	}

	/**
	 * Hands the platform user id to native code.
	 */
	public static void enterGame(String pUIN) {
		nativePlatformEnterGame(pUIN);
	}

	public static void enterUserCenter() {
		gameActivityContext = GameEngine.gameContext;
		switch (gamePlat) {
		case GAME_PLATFORM_360:
			break;
		case GAME_PLATFORM_91:
			break;
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_QQ:
			break;
		case GAME_PLATFORM_SKY:
			break;
		}
	}

	public static void exitGame() {
		nativeExitGame();
	}

	/**
	 * Whatever the platform, this ends by clearing isLogining.
	 */
	public static void onReturnKeyDowm() {
		switch (gamePlat) {
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_91:
			break;
		case GAME_PLATFORM_SKY:
			break;
		default:
			break;
		}

		quitLogVIew();
	}

	public static void onSDKPause() {
		switch (gamePlat) {
		case GAME_PLATFORM_DX:
			break;
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_CHINAUNICOM:
			break;
		case GAME_PLATFORM_SKY:
			break;
		}
	}

	public static void onSDKResume() {
		switch (gamePlat) {
		case GAME_PLATFORM_DX:
			break;
		case GAME_PLATFORM_SINA:
			break;
		case GAME_PLATFORM_CHINAUNICOM:
			break;
		case GAME_PLATFORM_SKY:
			break;
		}

	}

	/**
	 * Reports the flag set by enterLogVIew and cleared by quitLogVIew.
	 */
	public static boolean isLogining() {
		return isLogining;
	}

	public static void quitLogVIew() {
		isLogining = false;

	}

	public static void enterLogin() {
		islogin = true;
	}

	public static void enterLogVIew() {
		isLogining = true;
	}

	/**
	 * Posts MSG_PROGRESS_CLOSE so that GameEngine.closeProgress runs on the handler's thread.
	 */
	public static void unlockGameProgress() {
		GameEngine.mGamePlatformUIHandler
				.sendEmptyMessage(GameEngine.MSG_PROGRESS_CLOSE);
	}

	/**
	 * Posts MSG_PROGRESS_OPEN so that GameEngine.openProgress runs on the handler's thread.
	 */
	public static void lockGameWithProgress() {
		GameEngine.mGamePlatformUIHandler
				.sendEmptyMessage(GameEngine.MSG_PROGRESS_OPEN);
	}

	/**
	 * loginViewType is only initialised to LOGINVIEW_TYPE_NORMAL in this class and never
	 * reassigned here.
	 */
	public static int getLoginViewType() {
		return loginViewType;
	}

}
