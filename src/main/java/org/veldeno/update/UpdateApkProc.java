/*
 * Decides whether bundled resources still need unpacking, and lists which downloaded archives are
 * worth keeping. Static helpers read a version marker file and scan a download folder. The scan
 * deletes files older than a week and skips any .apk or .zip that has a companion marker ending in
 * JoyConstants.SuspendAppend. An instance wraps a Cocos2dxUnpackApkMgr. Its UpdateReleaseApk acts
 * only after a caller sets resReleasePre negative, then checks apkVersion.bin and checkapk.bin
 * under PathAndUrl.RESOURCES_PATH before starting the unpack.
 */
package org.veldeno.update;

import android.app.PendingIntent;

import com.veldeno.version.util.JoyConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class UpdateApkProc{

	/**
	 * When the key file's first line equals this value, checkInstallApk returns false.
	 */
	public  static String InstallVersion="8";
	
	/**
	 * Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which fits in an int before
	 * widening to long.
	 */
	private static long interval=7*24*60*60*1000;
	
	/**
	 * Listing through this filter deletes every entry older than interval as a side effect, and
	 * such entries are never returned.
	 */
	static private FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String filename) {
			boolean isUseful = false;
			try {
				File file = new File(dir + "/" + filename);
				if (file.lastModified() < (System.currentTimeMillis() - interval )) {
					file.delete();
				} else if (filename.toLowerCase().endsWith(".apk") || filename.toLowerCase().endsWith(".zip")) {
					File file2 = new File(dir + "/" + filename + JoyConstants.SuspendAppend);
					if (!file2.exists()) {
						isUseful = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return isUseful;
		}
	};
	
	/**
	 * Returns true when the key file is absent or its first line differs from InstallVersion.
	 * Returns false when the line matches or reading throws. An empty file makes readLine return
	 * null, so equals throws and the result is false.
	 */
	static public boolean checkInstallApk(String sKeyPath)
	{
		boolean isInstall = true;
		File keyFile=new File(sKeyPath);
		if(keyFile.exists()){
			BufferedReader keyReader;
			try {
				keyReader=new BufferedReader(new InputStreamReader(new FileInputStream(keyFile)));
				if(keyReader.readLine().equals(InstallVersion))
					isInstall=false;
			} catch (Exception e) {
				isInstall=false;
				e.printStackTrace();
				return isInstall;
			}
			try {
				keyReader.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return isInstall;
		
	}
	
	/**
	 * A missing folder is created and reported as empty; otherwise the names passing filter are
	 * returned, with stale files removed along the way.
	 */
	static public String[] checkNeedDownload(String path){
		String[] fileList;
		try {
			File file = new File(path);
			if (!file.exists()) {
				file.mkdirs();
				fileList = new String[0];
			} else {
				fileList = file.list(filter);
			}
		} catch (Exception e) {
			e.printStackTrace();
			fileList = new String[0];
		}

		return fileList;
	}
	
	public Cocos2dxUnpackApkMgr CcuaMgr;
	UpdateActivity mContext=null;
	public UpdateApkProc(UpdateActivity ca){
		mContext=ca;
		CcuaMgr=new Cocos2dxUnpackApkMgr(mContext);
	}
	
	public int resReleasePre=0;
	public int resReleaseFileNums=0;
	
	/**
	 * Returns the file's first line, "" when the file is absent or opening fails, or null when it
	 * exists but is empty.
	 */
	public String ReadCheckRelease(String name)
	{
		File outFile=new File(name);
		String src="";
		if(outFile.exists()){
			
			try {
				
				BufferedReader input=new BufferedReader(new InputStreamReader(new FileInputStream(name)));
				
				src  = input.readLine();
				input.close();
			} catch( Exception ex ) {   
				ex.printStackTrace();
		    }
		}
		return src;
	}
	
	/**
	 * Acts only when resReleasePre is below zero. If the key file calls for an install, unpacking
	 * starts at once and resReleasePre stays negative. Otherwise resReleasePre is reset to 0, so
	 * the checkapk.bin check runs once. Any status other than "1", including the "" from an absent
	 * file, writes "0" back and starts unpacking. Returns true when nothing was started.
	 */
	public boolean UpdateReleaseApk()
	{
		if(resReleasePre<0){
			if(checkInstallApk(PathAndUrl.RESOURCES_PATH+"apkVersion.bin")){
				return CcuaMgr.releaseStart();
			}
			String apkStatus=ReadCheckRelease(PathAndUrl.RESOURCES_PATH+"checkapk.bin");
			resReleasePre=0;
			if(!"1".equals(apkStatus)){
				WriteCheckRelease(PathAndUrl.RESOURCES_PATH+"checkapk.bin", "0");
				return CcuaMgr.releaseStart();
			}
		}
		return true;
	}
	
	/**
	 * Replaces the file's contents with dst. IOExceptions are printed and swallowed, so callers
	 * get no failure signal.
	 */
	public void WriteCheckRelease(String name,String dst){
		File file = new File(name);
		try {
			
			file.getParentFile().exists();
			
			if (!file.exists()){
				file.createNewFile();
			}
			
			
			OutputStreamWriter os = new OutputStreamWriter(new FileOutputStream(name));
			os.write(dst, 0,dst.length());
			os.flush();
			os.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private PendingIntent updatePendingIntent = null;
	
	
}
