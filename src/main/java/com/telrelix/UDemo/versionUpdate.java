/*
 * Checks a server for a newer build of an app and, when one is found, downloads, verifies and
 * hands the package to the system installer. Callers run checkUpdate first: it fetches and parses
 * the server's version text into dlParam and compares its version code with the local one, then
 * reports through the ResultLisenter callbacks. updateVersion(true) reads dlParam, so it needs
 * that earlier check. A valid cached package is installed at once; otherwise FileDownloader runs
 * on a worker thread, its listener posts progress, finish and error messages to the handler, and
 * the handler updates the progress dialog, checks the MD5 and installs.
 */
package com.telrelix.UDemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public final class versionUpdate {
	/**
	 * Message codes the download listener posts and the handler switches on.
	 */
	private final static int MSG_DOWNLOADING = 1;
	private final static int MSG_DOWNLOAD_FINISH = 2;
	private final static int MSG_DOWNLOAD_ERROR = 3;
	private static final String TMP_Dir = "tmp";
	private static final String APP_Dir = "apk";
	private static final String DLRCD_Dir = "rcd";
	/**
	 * One instance is kept per Activity; getInstance replaces it when a different Activity is
	 * passed in.
	 */
	private static versionUpdate mInstance = null;
	/**
	 * Static but set by each constructor to the app id plus ".apk", for example "demo.apk"; it
	 * names the installed copy inside the apk directory.
	 */
	private static String mAppName = null;
	private static int COPY_FILE_BUF = 8 * 1024;
	
	private versionParam dlParam = null;
	private TextView resultView;
    private ProgressDialog mDlDlg;
    private ResultLisenter mCbhandle;
    private FileDownloader downloader;
    
    private String mVerUrl = null;
	private String mCachePath = null;
	private String mDstApkPath = null;
	private String mRcdPath = null;
	private int mThreadNum = 1;
	/**
	 * Stays -1 when neither the config nor an existing apk gives a version, so any parsed server
	 * version of 0 or more counts as newer.
	 */
	private int mLocalVersion = -1;
	private Activity mContext = null;
	private String TAG = "versionUpdate";
	private String mAppid = null;
	private String mCacheName = null;
	
	/** 取得完整文件下载的监听 */
	private DownloadLinstener mLinstener = new DownloadLinstener() {
		public void update(int downloadSize, int fileSize) {
			try {
				Message msg = new Message();
				msg.what = MSG_DOWNLOADING;
				msg.getData().putInt("downloadsize", downloadSize);
				msg.getData().putInt("fileSize", fileSize);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(TAG, "DownloadLinstener update");
				e.printStackTrace();
			}
		}
		public void finish(String cacheFile) {
			try {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_FINISH;
				msg.getData().putString("cache", cacheFile);
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(TAG, "DownloadLinstener finish");
				e.printStackTrace();
			}
		}
		public void error() {
			try {
				Message msg = new Message();
				msg.what = MSG_DOWNLOAD_ERROR;
				handler.sendMessage(msg);
			} catch (Exception e) {
				Log.d(TAG, "DownloadLinstener error");
				e.printStackTrace();
			}
		}
		public void startDownload() {
			try {
				mDlDlg.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	// 消息处理队列
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case MSG_DOWNLOADING:
					try {
						int size = msg.getData().getInt("downloadsize");
						int totalSize = msg.getData().getInt("fileSize");
						mDlDlg.setProgress(size);
						mDlDlg.setMax(totalSize);
					} catch (Exception e) {
						e.printStackTrace();
						Log.d(TAG, "MSG_DOWNLOADING");
					}
					break;
				// Only a cache file whose MD5 matches the server's verify string is installed; a
				// mismatch deletes it and lets the app carry on.
				case MSG_DOWNLOAD_FINISH: {
					String cache = msg.getData().getString("cache");
					mDlDlg.hide();
					try {
						if (checkPack(cache, dlParam.getVerifyString())) {
							installCompack(cache);
						} else {
							rmvFile(cache);
							mCbhandle.OnContinueApp();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				case MSG_DOWNLOAD_ERROR:
					mCbhandle.OnContinueApp();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};
	
	public static versionUpdate getInstance(versionConfig param) {
		// Comparing Activity references means a new screen gets a fresh instance with its own
		// dialog and paths.
		if (mInstance == null || mInstance.mContext != param.getMcontext()) {
			mInstance = new versionUpdate(param);
		}
		return mInstance;
	}

	private versionUpdate(versionConfig param) {
		this.mContext = param.getMcontext();
		this.mVerUrl = param.getVerionUrl();
		this.mAppid = param.getAppId();
		this.mThreadNum = param.getThreadNum();
		// The separator is added only when missing: "/sdcard/app/" or "/sdcard/app" with id "demo"
		// both give "/sdcard/app/demo/tmp", ".../apk" and ".../rcd".
		if (param.getAppPath().endsWith("/")) {
			this.mCachePath = param.getAppPath() 
					+ param.getAppId()
					+ "/"
					+ TMP_Dir;
			this.mDstApkPath = param.getAppPath()
					+ param.getAppId()
					+ "/"
					+ APP_Dir;
			this.mRcdPath = param.getAppPath()
					+ param.getAppId()
					+ "/"
					+ DLRCD_Dir;
		} else {
			this.mCachePath = param.getAppPath() + "/" 
					+ param.getAppId() + "/" + TMP_Dir;
			this.mDstApkPath = param.getAppPath() + "/"
					+ param.getAppId() + "/" + APP_Dir;
			this.mRcdPath = param.getAppPath() + "/"
					+ param.getAppId() + "/" + DLRCD_Dir;
		}
		this.mCbhandle = param.getRstCb();
		this.mAppName = this.mAppid + ".apk";

		// A positive version from the config wins; otherwise the version is read from the apk
		// copied on an earlier update, or -1 if none is readable.
		if(param.getLocalVsn() > 0) {
			this.mLocalVersion = param.getLocalVsn();
		} else {
			this.mLocalVersion = getApkVersion(this.mDstApkPath + "/" + this.mAppName);
		}

		this.mDlDlg = new ProgressDialog(mContext); 
		this.mDlDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.mDlDlg.setTitle("Updating ...");
		this.mDlDlg.setCanceledOnTouchOutside(false);
		// Back-key cancel stops a running download; downloader is set on the worker thread, so it
		// may still be null here.
		this.mDlDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				if (downloader != null) {
					downloader.stop();
				}
				mCbhandle.OnUserCancelUpdate();
			}
		});
		 
	}
	
	public void checkUpdate() {
		if (_chkNeedUpdate()) {
			mCbhandle.OnNeedUpdate(dlParam.getVersionCode());
		} else {
			mCbhandle.OnNoUpdate();
		}
	}
	
	private boolean _chkNeedUpdate() {
		boolean readyUpdate = false;
		String onlinetring = null;
		try {
			// Any exception during the request reports no update; a null response or entity leaves
			// the text null, which also ends as false.
			HttpResponse response = versionHttp.Get(mVerUrl);
			if (response != null) {
				HttpEntity resEntity = response.getEntity();
				if(resEntity != null) {
					onlinetring= EntityUtils.toString(resEntity);
				}
			} 
		} catch(Exception e) {
			e.printStackTrace();
			return false;
		}
		
		if (onlinetring != null && !"".equals(onlinetring)) {
			try {
				try {
					dlParam = new versionParam(onlinetring);
					// The version code is compared as an integer, e.g. server "12" against local
					// 11 gives true and against 12 gives false; text that does not parse falls
					// into the catch and gives false.
					if (Integer.parseInt(dlParam.getVersionCode()) > this.mLocalVersion ) {
							readyUpdate = true;
					}
				} catch (Exception e) {
					Log.d(TAG, "Serve version " + dlParam.getVersionCode());
					Log.d(TAG, "Local version " + this.mLocalVersion);
					readyUpdate = false;
				}
			} catch (Throwable e) {
			}
		}

		return readyUpdate;
	}
	
	/**
	 *   调用本函数前请调用
	 *   @see checkUpdate先判断是否需要更新。检查后从接口获得是否更新的结果。
	 *   再调用本函数进行更新。
	 *   @param is_need_update  得到接口返回是否做更新的结果
	 * */
	public void updateVersion(boolean is_need_update) {
		if (is_need_update) {
			// Cache name is "/" + id + "." + version, e.g. "/demo.12", so each server version has
			// its own file under the tmp directory.
			mCacheName = "/" + mAppid + "." + this.dlParam.getVersionCode();
			// A cached file that already matches the verify string skips the download.
			if (!checkPack(mCachePath + mCacheName, dlParam.getVerifyString())) {
				try {
					mDlDlg.show();
				} catch (Exception e) {
				}
				// The download blocks, so it runs off the handler's thread; exceptions thrown by
				// download are only printed here.
				new Thread() {
					public void run() {
						downloader = new FileDownloader(mContext, mAppid + "." + dlParam.getVersionCode(),
								dlParam.getComDlUrl(), mDstApkPath, mRcdPath,
								mCachePath, mThreadNum);
						try {
							downloader.download(mLinstener);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			} else {
				installCompack(mCachePath + mCacheName);
			}
		} else {
			mCbhandle.OnContinueApp();
		}
	}
	private String toHexString(byte[] b, String s){
		StringBuffer hexString = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
		// Masking turns a signed byte into 0 to 255, and values below 16 get a leading zero, so
		// each byte gives two digits: -1 gives "ff", 10 gives "0a".
		int value = b[i] & 255;
		if (value < 16) {
		hexString.append("0");
		}
		hexString.append(Integer.toHexString(value));
		}
		return hexString.toString();
		}
	/**
	 * Hashes the bytes with MD5 and returns the lowercase 32-character hex text.
	 */
	private String toMd5(byte[] bytes) {
		try {
		MessageDigest algorithm = MessageDigest.getInstance("MD5");
		algorithm.reset();
		algorithm.update(bytes);
		return toHexString(algorithm.digest(), "");
		} catch (NoSuchAlgorithmException e) {
		throw new RuntimeException(e);
		}
		}
	private boolean checkPack(String pack, String verifyStr) {
		boolean retResult = false;
		String chekString = "";
		try {
			// A null result or any exception, including a null verifyStr, makes the check fail.
			chekString = MD5Utils.md5(pack);
			if (null != chekString) {
				retResult = verifyStr.equals(chekString);
			}
			Log.d(TAG, "online md5: " + verifyStr);
			Log.d(TAG, "local md5: " + chekString);
		} catch(Exception e) {
			e.printStackTrace();
			retResult = false;
		}
		return retResult;
	}
	
	/**
	 * The ACTION_VIEW intent with the package-archive MIME type on a file Uri opens the system
	 * installer for that file.
	 */
	public Intent noticeUseSetup(String fileName) {
		File file = new File(fileName);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		return intent;
	}
	/**
	 * Copies in 1 KiB chunks until read returns -1, then closes both streams; streams stay open
	 * when an exception is thrown.
	 */
	private void writeStream(InputStream is, OutputStream os) {
		try {

			byte[] buffer = new byte[1024];

			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.close();
			is.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void installCompack(String cache) {
		try {
		File srchandle = new File(cache);
		// The package is copied to the fixed apk name so getApkVersion can read its version when a
		// later instance is built.
		File desthandle = new File(this.mDstApkPath + "/" + mAppName);
		if (!copyFile(srchandle, desthandle)) {
			mCbhandle.OnContinueApp();
			return;
		}
		Intent _intent = noticeUseSetup(this.mDstApkPath + "/" + mAppName
				+ "");
		_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivityIfNeeded(_intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
			mCbhandle.OnContinueApp();
		}
		// Reached after the intent is started and also after an exception, in which case
		// OnContinueApp has already been called.
		mCbhandle.OnInstallNewApp();
	}
	
	/**
	 * 获取指定Apk文件的版本号
	 * @param apkWithPath: 要获取版本号的Apk文件全路径名称
	 * @return 成功返回-1以上的用户版本定义的versionCode，如果失败则返回-1
	 * */
	int getApkVersion(String apkWithPath) { 
		PackageInfo packageInfo = null;
		
		try {
			// Any Throwable from the package manager is treated like an unreadable archive.
			packageInfo = mContext.getPackageManager().getPackageArchiveInfo(apkWithPath, 0);   
		} catch (Throwable e) {
		}
		
		if (packageInfo == null) {
			return -1;
		} else {
			return packageInfo.versionCode;
		}   
	}
	
	/**
	 * 删除指定的文件。
	 * @param fileToRmv: 需要删除的文件全路径名。
	 * @return 删除成功与否
	 * */
	boolean rmvFile(String fileToRmv) {
		boolean result = false;
		
		if (fileToRmv == null) {
			return result;
		}
		
		try {
			File fileHandleFile = new File(fileToRmv);
			// A file that does not exist counts as removed and returns true.
			if (fileHandleFile.exists()) {
				result = fileHandleFile.delete();
			} else {
				result = true;
			}
		} catch(Exception e) {
			// A Throwable that is not an Exception leaves result false.
			result = false;
		} catch(Throwable e) {
			
		}
		
		return result;
	}
	
	public static boolean copyFile(File fromFile, File toFile) {  
		
	        boolean result = false;  
		
	        if (!fromFile.exists()) {  
	            return result;  
	        }  
		
	        if (!fromFile.isFile()) {  
	        	return result;
	        }  
		
	        if (!fromFile.canRead()) {  
	        	return result;
	        }  
		
	        // A directory target becomes a file of the same name inside it.
	        if (toFile.isDirectory()) {  
	            toFile = new File(toFile, fromFile.getName());  
	        }  
		
	        // An existing target must be deleted first; if that fails nothing is copied and false
	        // is returned.
	        if (toFile.exists()) {  
	            boolean delResult = toFile.delete();
	            if (delResult == false) {
	            	return result;
	            }
	        }  
		
	        FileInputStream fromStrm = null;
	        FileOutputStream toStrm = null;
	        try {  
	            byte[] midBuf = new byte[COPY_FILE_BUF];  
	            fromStrm = new FileInputStream(fromFile);
	            toStrm = new FileOutputStream(toFile); 		
		        while (true) {  
		        	int readRet = fromStrm.read(midBuf); 
		            if (-1 == readRet) {  
		                // True is set only when end of file is reached, so any read or write
		                // failure returns false.
		                result = true;
		                break;
		            }  
		            toStrm.write(midBuf, 0, readRet);  
		        }
	        } catch (IOException e) {  
	        	result = false;
	        } catch (Throwable e) {
	        	
	        } 
	        
		    // Both streams are closed whether or not the copy finished, and close errors are
		    // ignored.
		    if(toStrm!=null) {
		      	try {
					toStrm.close();
				} catch (IOException e) {
				}
		    }
		    if(fromStrm!=null) {
		    	try {
					fromStrm.close();
				} catch (IOException e) {
				}
		    }
	        
	        return result;  
	}  
}
