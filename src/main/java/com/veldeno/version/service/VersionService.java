/*
 * Background service that resumes interrupted resource downloads: on start it reads each pending
 * cache config file, rebuilds an Ad from it and hands a download thread to LtThreadGroup. Each
 * thread calls backgroundDownload, which resumes over HTTP with a Range header into the cache
 * directory and moves the finished file into the resources path. The static isFinish flag is
 * shared by all download loops: onStart clears it and onDestroy sets it, so stopping the service
 * makes running loops stop writing. A completed download posts a notification that opens
 * StartupActivity, then stops the service.
 */
package com.veldeno.version.service;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;
import android.widget.RemoteViews;

import com.jalvaza.sdk.R;
import com.veldeno.game.NetConstant;
import com.veldeno.version.thread.LtThread;
import com.veldeno.version.thread.LtThreadGroup;
import com.veldeno.version.util.Ad;
import com.veldeno.version.util.JoyConstants;
import com.veldeno.version.util.JoyFileUtil;
import com.veldeno.version.util.LogUtils;
import com.veldeno.version.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.util.List;

import org.cocos2dx.down.StartupActivity;
import org.veldeno.update.PathAndUrl;
import org.veldeno.update.UpdateActivity;
import org.veldeno.update.UpdateApkProc;

public class VersionService extends Service {
	/**
	 * True while no service instance is running; checked after every read in backgroundDownload to
	 * abort the transfer.
	 */
	private static boolean isFinish = true;
	private PendingIntent updatePendingIntent = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setFinish(true);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		setFinish(false);
		if(UpdateActivity.isActive())
			stopSelf();
		else
			ContinueDownload();
	}

	public static boolean isFinish() {
		return isFinish;
	}

	public static void notify(Context context, String tickerTxt, String title,
			String contentTxt, long when, PendingIntent contentIntent) {
		if(when<=0){
			when = System.currentTimeMillis();
		}
		try {
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = new Notification();
			notification.tickerText = tickerTxt;
			notification.icon = R.drawable.horizontal_separation_line;
			notification.when = when;
			notification.defaults |= Notification.DEFAULT_LIGHTS;
			notification.defaults |= Notification.DEFAULT_VIBRATE;
			notification.defaults |= Notification.DEFAULT_SOUND;
			// The custom layout is used only when the layout and all three view IDs resolve by
			// name; getIdentifier returns 0 for a missing one, which falls back to
			// setLatestEventInfo, as does any throwable.
			try {
				int layout = context.getApplicationContext().getResources()
						.getIdentifier("tlbbtoolkit", "layout",
								context.getPackageName());
				int iconID = context.getApplicationContext().getResources()
						.getIdentifier("icon", "tlbbid",
								context.getPackageName());
				int titleID = context.getApplicationContext().getResources()
						.getIdentifier("title", "tlbbid",
								context.getPackageName());
				int textID = context.getApplicationContext().getResources()
						.getIdentifier("content", "tlbbid",
								context.getPackageName());
				if (layout != 0 && iconID != 0 && titleID != 0 && textID != 0) {
					notification.contentView = new RemoteViews(
							context.getPackageName(), layout);
					notification.contentView.setImageViewResource(iconID,
							R.drawable.horizontal_separation_line);
					notification.contentView.setTextViewText(titleID, title);
					notification.contentView.setTextViewText(textID, contentTxt);
					notification.contentIntent = contentIntent;
				} else {
					notification.setLatestEventInfo(context, title, contentTxt,
							contentIntent);
				}
			} catch (Throwable e) {
				notification.setLatestEventInfo(context, title, contentTxt,
						contentIntent);
			}

			// The fixed ID 20001 makes each new notification replace the previous one rather than
			// stack.
			manager.notify(20001, notification);
		} catch (Throwable e) {
		}
	}

	public void finishDownload() {
		try {
			Intent intent = new Intent();
			
			intent.setComponent(new ComponentName(this, StartupActivity.class)); 
			intent.setAction("android.intent.action.MAIN");
			intent.addCategory("android.intent.category.LAUNCHER");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);  
			
			// Tapping the notification launches StartupActivity as the launcher entry, in a new
			// task or by resetting the existing one.
			updatePendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
			// Taiwan builds get the traditional-character text, other builds the
			// simplified-character text.
			if (NetConstant.isTaiWanVersions) {
				notify(this, "武俠Online資源更新完成", "武俠Online資源更新完成",
						"坐擁美女，身著神備，獨步江湖。你！就是傳奇！",
						System.currentTimeMillis(), updatePendingIntent);
			} else {
				notify(this, "武侠Online资源更新完成", "武侠Online资源更新完成",
						"坐拥美女，身着神备，独步江湖。你！就是传奇！",
						System.currentTimeMillis(), updatePendingIntent);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ContinueDownload() {
		String[] fileNames = UpdateApkProc
				.checkNeedDownload(JoyConstants.JOY_CACHE_PATH);
		for (int i = 0; i < fileNames.length; i++) {
			final String fileName = fileNames[i];
			File file = new File(JoyConstants.JOY_CACHE_PATH + fileName
					+ JoyConstants.ConfigAppend);
			if (file.exists()) {
				// Values come back in the order ident, title, file name, download address, size,
				// matching what backgroundDownload writes with createCacheConfigFile; an entry
				// with no file name is skipped.
				String values[] = JoyFileUtil.readConfigFile(
						JoyConstants.JOY_CACHE_PATH + fileName
								+ JoyConstants.ConfigAppend,
						JoyFileUtil.parameterNames);
				if (values[2] == null || values[2].equals("")) {
					continue;
				}
				final Ad ad = new Ad();
				ad.setIdent(Utils.String2Int(values[0]));
				ad.setTitle(values[1]);
				ad.setFileName(values[2]);
				ad.setDownloadAddress(values[3]);
				ad.setSize(values[4]);
				
				LtThread td = new LtThread() {
					@Override
					public void run() {
						ad.getDownloadAddress();
						Log.v("", "bgdown");
						// On success, stopSelf runs onDestroy, which sets isFinish and so makes
						// any other download loop in this process break at its next read.
						boolean success = backgroundDownload(ad.getDownloadAddress(), PathAndUrl.RESOURCES_PATH,ad.getFileName(),ad,true);
						if(success){
							finishDownload();
							stopSelf();
						} 
						
					}
				};
				td.setName("bgd");
				// The thread is not started here; it is handed to LtThreadGroup under its file
				// name.
				LtThreadGroup.addDownloadThread(ad.getFileName(), td);
				
			}
		}
	}

	public static void setFinish(boolean isFinish) {
		VersionService.isFinish = isFinish;
	}

	/**
	 * Returns true when the file already sits in RESOURCES_PATH or exactly the full length was
	 * downloaded and moved into localPath. Returns false on a status other than 200 or 206, a
	 * short or over-long file, a cache file touched within the last second, or any exception.
	 */
	public boolean backgroundDownload(String serverPath, String localPath,
			String name, Ad ad, boolean isContinue) {
		HttpURLConnection con = null;
		InputStream inputStream = null;
		RandomAccessFile out = null;
		BufferedInputStream bis = null;
		String fileName = "";
		boolean sucess = true;
		try {
			long downloadLength = 0;
			long fileLength = 0;
			File localFile = new File(localPath);
			if (!localFile.exists())
				localFile.mkdirs();
			localFile = new File(JoyConstants.JOY_CACHE_PATH);
			if (!localFile.exists())
				localFile.mkdirs();
			if (new File(PathAndUrl.RESOURCES_PATH + name).exists())
				return true;
			fileName = name;
			File file = new File(JoyConstants.JOY_CACHE_PATH + fileName);
			String[] paraValues = { String.valueOf(ad.getIdent()),
					ad.getTitle(), ad.getFileName(), ad.getDownloadAddress(),
					ad.getSize() };
			// The config file is written before each attempt so a later ContinueDownload can
			// rebuild the Ad and resume this file.
			JoyFileUtil.createCacheConfigFile(fileName
					+ JoyConstants.ConfigAppend, paraValues);
			File configFile = new File(JoyConstants.JOY_CACHE_PATH + fileName
					+ JoyConstants.ConfigAppend);
			if (file.exists() && isContinue) {
				downloadLength = file.length();
				long time = file.lastModified();
				// a cache file touched within the last second belongs to another running download
				if (time > System.currentTimeMillis() - 1000) {
					LogUtils.Debug("netconnect", " others thread is running:--"+fileName+":"+String.valueOf(downloadLength));
					return false;
				}
			}

			byte[] buffer = new byte[1024 * 10];
			URL url = new URL(serverPath);
			con = (HttpURLConnection) url.openConnection();
			con.setAllowUserInteraction(true);
			con.setRequestProperty("User-Agent", "NetFox");
			// With resume on, the cached length becomes the start offset, so 4096 saved bytes give
			// bytes=4096-.
			con.setRequestProperty("RANGE", "bytes=" + downloadLength + "-");
			con.setRequestProperty("Content-Type", "application/octet-stream");
			con.setRequestMethod("GET");
			con.setRequestProperty("Accept", "application/octet-stream, */*");
			con.setRequestProperty("Connection", "Keep-Alive");
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			int contentLength = con.getContentLength();
			if (con.getResponseCode() != HttpURLConnection.HTTP_OK
					&& con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				return false;
			} else {
				out = new RandomAccessFile(file, "rw");
				// A 200 reply carries the whole file, so the cache is truncated and writing
				// restarts at 0; a 206 reply continues at the saved offset.
				if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
					downloadLength = 0;
					out.setLength(0);
				}
				out.seek(downloadLength);
				inputStream = con.getInputStream();
				bis = new BufferedInputStream(inputStream);
				// Content length is the remaining part, so the total is offset plus it: 4096
				// cached and 6144 returned give fileLength 10240 and a starting rate of 40.
				fileLength = downloadLength + contentLength;
				int rate = (int) (100 * downloadLength / fileLength);
				boolean configFileExists = true;
				while (configFileExists && downloadLength < fileLength) {
					try {
						int maxLength = bis.read(buffer);
						// Stops at end of stream or once isFinish is set; bytes already written
						// stay in the cache for a later resume.
						if (maxLength == -1 || isFinish()) {
							break;
						}
						out.write(buffer, 0, maxLength);
						downloadLength += maxLength;
						String[] back = new String[] {
								String.valueOf(downloadLength / 1024) + "K/"
										+ String.valueOf(fileLength / 1024)
										+ "K",
								Long.toString(100 * downloadLength / fileLength) };
						// The config-file check is throttled: rate rises by one per check, and a
						// check runs only while rate is 0 or progress exceeds rate by more than
						// one. For example, rate 40 and progress 42 trigger a check and make rate
						// 41.
						if (rate == 0
								|| (int) (100 * downloadLength / fileLength) - 1 > rate) {
							rate++;
							// a removed config file cancels the download
							if (!configFile.exists()) {
								configFileExists = false;
							}
						}
					} catch (SocketException e1) {
						break;
					} catch (IOException e) {
						break;
					} catch (Exception e) {
						break;
					}
				}
			}
			try {
				if (con != null) {
					con.disconnect();
					con = null;
				}
				if (inputStream != null) {
					inputStream.close();
					inputStream = null;
				}
				if (bis != null) {
					bis.close();
					bis = null;
				}
				if (out != null) {
					out.close();
					out = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			// A shorter file keeps the cache and config for a resume; a longer one deletes the
			// suspend, config and data files so the next attempt starts from zero.
			if (file.length() != fileLength) {
				sucess = false;
				if (file.length() > fileLength) {
					JoyFileUtil.deleteCacheFile(fileName
							+ JoyConstants.SuspendAppend);
					JoyFileUtil.deleteCacheFile(fileName
							+ JoyConstants.ConfigAppend);
					JoyFileUtil.deleteCacheFile(fileName);
				}
			} else {
				sucess = true;
				// On an exact length, the cache file is moved to localPath, its side files are
				// removed, and the ad's size is set to the real byte count.
				JoyFileUtil
						.renameCacheToFile(fileName, localPath, fileName);
				JoyFileUtil.deleteCacheFile(fileName
						+ JoyConstants.SuspendAppend);
				JoyFileUtil.deleteCacheFile(fileName
						+ JoyConstants.ConfigAppend);
				if (ad != null)
					ad.setSize(String.valueOf(fileLength));
			}
			return sucess;
		} catch (Exception e) {
			sucess = false;
		} finally {
			// Streams closed above were set to null, so only those left open by an early return or
			// an exception are closed here.
			try {
				if (con != null) {
					con.disconnect();
				}
				if (inputStream != null) {
					inputStream.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sucess;
	}

	/**
	 * Returns true if any running process other than system and com.android.phone lists
	 * packageName among its packages.
	 */
	public boolean getRunningAppInfos(String packageName) {
		boolean isRuing = false;
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		getPackageManager()
				.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
		List<RunningAppProcessInfo> procList = mActivityManager
				.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : procList) {
			if (!appProcess.processName.equals("system")
					&& !appProcess.processName.equals("com.android.phone")) {
				for (int i = 0; i < appProcess.pkgList.length; i++) {
					if (appProcess.pkgList[i].equals(packageName)) {
						return true;
					}
				}
			}
		}

		return isRuing;
	}
}
