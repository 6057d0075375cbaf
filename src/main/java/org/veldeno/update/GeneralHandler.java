/*
 * Turns numbered messages from the update flow into changes on UpdateActivity: titles, progress
 * bar and text, error notices, game start, install and zip cleanup. One handler is kept in a
 * static field and reused. The static activity is replaced on every getHandler call, so messages
 * act on the latest activity. The handler is built with the implicit Handler constructor, so it is
 * bound to the looper of the thread that first calls getHandler. Progress, Install and ZipBroken
 * read a String array stored in the message Bundle under "ltmessage".
 */
package org.veldeno.update;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.jalvaza.sdk.R;
import com.veldeno.game.GameEngine;
import com.veldeno.version.util.AndroidOSUtil;

import java.io.File;

public class GeneralHandler extends Handler {
	/**
	 * These are the values of Message.what; senders and handleMessage must use the same numbers.
	 */
	public static final int CheckApkVersion = 0;
	public static final int ReleaseAssets = 1; // 解压assets中的资源
	public static final int CheckResource = 2;
	public static final int ReleaseResource = 3; // 解压资源
	public static final int DiskFull = 4;
	public static final int NoSDcard = 5;
	public static final int NetworkError = 6;
	public static final int NoNetWork = 7;
	public static final int Progress = 8;
	public static final int StartGame = 9;
	public static final int Install = 10;
	public static final int Downloading = 11;
	public static final int ZipBroken = 12;
	public static final int NetworkErrorWait = 13;
	public static final int DowmLoadRes = 14;
	public static final int OpenWebsiteVisiable = 15;

	private static UpdateActivity activity = null;
	private static GeneralHandler mHandler = null;
	/**
	 * Remembers the last title resource set, so Progress can restore the title after
	 * configurationChangedFlag reports a configuration change.
	 */
	private int titleViewId = 0;

	private GeneralHandler(UpdateActivity act) {
		setActivity(act);
	}

	public static UpdateActivity getActivity() {
		return activity;
	}

	public static void setActivity(UpdateActivity activity) {
		GeneralHandler.activity = activity;
	}

	/**
	 * Only the first call creates the handler; later calls just swap the activity.
	 */
	static GeneralHandler getHandler(UpdateActivity act) {
		if (mHandler == null) {
			mHandler = new GeneralHandler(act);
		}
		setActivity(act);
		return mHandler;
	}

	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case CheckApkVersion:
			titleViewId = R.string.check_apk;
			getActivity().titleView.setText(R.string.check_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		case Progress:
			try {
				if (getActivity().configurationChangedFlag) {
					getActivity().configurationChangedFlag = false;
					if (titleViewId != 0)
						getActivity().titleView.setText(titleViewId);
				}

				// Element 0 is the text shown, element 1 the percentage parsed as an int, and an
				// optional element 2 picks the title, "2" for downloading or "1" for extracting;
				// for example {"a.png","25","1"} shows a.png at 25.
				if (msg.getData().getStringArray("ltmessage").length > 2) {
					if (msg.getData().getStringArray("ltmessage")[2] == "2") {
						getActivity().titleView.setText(R.string.downloading);
					} else if (msg.getData().getStringArray("ltmessage")[2] == "1") {
						getActivity().titleView
								.setText(R.string.extract_res);
					}
				}

				getActivity().progressView.setTextScaleX(0.7f);
				getActivity().progressView.setText(""
						+ msg.getData().getStringArray("ltmessage")[0]);
				getActivity().pBar.setProgress(Integer.parseInt(msg.getData()
						.getStringArray("ltmessage")[1]));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case ReleaseAssets:
			titleViewId = R.string.extract_apk;
			getActivity().titleView
					.setText(R.string.extract_apk);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;

		case CheckResource:
			titleViewId = R.string.check_res;
			getActivity().titleView
					.setText(R.string.check_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;

		case ReleaseResource:
			titleViewId = R.string.extract_res;

			getActivity().titleView
					.setText(R.string.extract_res);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;

		case NetworkError:
			getActivity().stopLogic();
			getActivity().notifyNetworkError();
			break;

		case NetworkErrorWait:
			break;

		case NoNetWork:
			getActivity().stopLogic();
			getActivity().notifyNoNetwork();
			break;

		case DiskFull:
			getActivity().stopLogic();
			getActivity().notifyDiskFull();
			break;

		// Opens the game activity and finishes this one, so Back does not return to the updater.
		case StartGame:
			Log.e("MSG_START_GAME", "启动游戏 ");
			Intent intent = new Intent(getActivity(), GameEngine.class);
			getActivity().startActivity(intent);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getActivity().finish();
			break;

		case Install:
			// Element 0 is the APK path handed to the installer before the activity finishes.
			String apkFile = msg.getData().getStringArray("ltmessage")[0];
			AndroidOSUtil.callInstall(
					getActivity(), apkFile,
					PathAndUrl.RESOURCES_PATH);
			getActivity().finish();
			break;

		case Downloading:
			titleViewId = R.string.downloading;
			getActivity().titleView
					.setText(R.string.downloading);
			getActivity().pBar.setProgress(0);
			getActivity().progressView.setText("");
			break;
		// Stops the logic, deletes the broken archive named in element 0 and starts the logic
		// again, so the archive can be fetched anew.
		case ZipBroken: {
			getActivity().stopLogic();
			File zipfile = new File(
					msg.getData().getStringArray("ltmessage")[0]);
			if (zipfile.exists())
				zipfile.delete();
			getActivity().startLogic();
			break;
		}
		case DowmLoadRes: {
			Log.e("QQTrouble", "0");
			getActivity().downLoadResDialog();
			break;
		}
		case OpenWebsiteVisiable: {
			getActivity().setOpenWebEnable(true);

		}
		default:
			break;
		}
	}

}
