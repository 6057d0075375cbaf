/*
 * Helpers for a plugin service: stopping it, reading APK versions from the app's internal files
 * directory, posting results to a Handler, formatting byte counts, and checking the cache
 * directory for leftover "tmp" files. checkNeedDownload relies on JoyConstants.JOY_CACHE_PATH
 * having been set.
 */
package com.veldeno.version.util;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FilenameFilter;
import java.text.DecimalFormat;

/**
 * 插件工具类
 *
 */
public class PlugInTools {
	
	/** 程序退出 
	 *@param service
	 */
	public static void SystemExit(Service service){
		service.stopSelf();
	}
	
	/**
	 * funName is ignored; the result is always JoyConstants.VERSIONCODE.
	 */
	public static int getVersion(String funName){		
		return JoyConstants.VERSIONCODE; 
	}
	
	/**
	 * 根据文件名获取安装包的版本号
	 * @param context
	 * @param fileName
	 * @return 成功则返回版本号， 不成功则返回-1
	 */
	public static int getApkVersionByName(Context context, String fileName) {

		try {
			String apkPsth = PlugInTools.getApkDir(context) + fileName;
			File file = new File(apkPsth);
			// Stays -1 when the APK is missing or cannot be parsed as a package archive.
			int ver = -1;
			if(file.exists()){
				PackageManager pm = context.getPackageManager();
		        PackageInfo info = pm.getPackageArchiveInfo(apkPsth, 0); 
		        if(info != null){
		        	ver = info.versionCode;
		        }
			}
			return ver;
		} catch (Exception e) {
			return -1;
		}

	}
	
	public static String getApkDir(Context context){
		return Environment.getDataDirectory()
				+ "/data/" + context.getApplicationContext().getPackageName()
				+ "/files/";
	}
	
	public static void handleMessage(Handler handler, String messageBody, Ad ad, int responseID){
		if(handler != null){
			Message msg = new Message();
			Bundle data = new Bundle();
			// The "ltmessage" array of body and ad title, and msg.obj, are set only when ad is
			// non-null; otherwise only what is set.
			if(ad != null){
				String[] str = {messageBody, ad.getTitle()};
				data.putStringArray("ltmessage", str);
				msg.obj = ad;
			}
			msg.setData(data);
			msg.what = responseID;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * 将文件大小的单位换把字节换成K M单位
	 * @param _size	文件大小 单位字节
	 * @return	文件大小的字符串
	 */
	public static String formatFileSize(String _size)
	{
		// A non-numeric string throws NumberFormatException to the caller.
		long size = Long.parseLong(_size);
		
		final String pre = "#.##";
		DecimalFormat decs = new DecimalFormat(pre);
		String fileSize = "";
		double base = 1024;
		double M = base * base;
		double K = base; 
		
		// The 0.8 factor switches units early: 900 bytes is at least 819.2, so it gives 900/1024
		// formatted as "0.88K", and 1,000,000 bytes gives "0.95M".
		if (size >= M*0.8)
		{
			fileSize = decs.format(size / M) + "M";
		}
		else if (size >= K*0.8)
		{
			fileSize = decs.format(size / K) + "K";
		}
		else if(size == 0L){
			fileSize = decs.format(size) + "Byte";
		}
		else {
			fileSize = decs.format(size) + "Bytes";
		}
		
		return fileSize;
	}

	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			return filename.endsWith("tmp");
		}
	};

	/**
	 * 判断下载缓存目录下，时候有文件未下载完成
	 */
	public static boolean checkNeedDownload(){
		try {
			String uri = JoyConstants.JOY_CACHE_PATH;
			File file = new File(uri);
			if(!file.exists()){
				file.mkdirs();
				return false;
			}else{
				// True when any name in the cache directory ends in "tmp"; if the path is not a
				// directory, list returns null and the caught exception leads to false.
				if(file.list(filter).length > 0){
					return  true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
