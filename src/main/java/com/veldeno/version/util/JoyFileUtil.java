/*
 * Reads and writes the app's files, images and properties-based config files, either under
 * external-storage paths held in JoyConstants or under the app's internal "files" directory.
 * setPicSaveDir picks the picture, app and cache directories and stores them in JoyConstants, so
 * it must run before the cache helpers that read JoyConstants.JOY_CACHE_PATH. Most helpers build
 * paths by plain string joining, so directory arguments must already end in "/" unless the method
 * adds one itself. Failures are mostly caught and logged, and reported through null, empty or
 * false results.
 */
package com.veldeno.version.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

public class JoyFileUtil {
	
	public static String fileNameExt = "";
	/**
	 * Shared filter whose extension comes from the static fileNameExt, which readFileListSdcard
	 * sets just before listing. The file name is lower-cased before the test, so a filter of
	 * ".png" accepts "A.PNG" but ".PNG" accepts nothing.
	 */
	private static FilenameFilter filter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			boolean ret = false;
			File f = new File(dir + "/" + name);
			try {

				if (name.toLowerCase().endsWith(fileNameExt)) {
					ret = true;
				}
			} catch (Exception e) {

				Log.v("Error", e.toString());
			}
			return ret;
		}
	};

	/**
	 * Default key order for cache config files; the value array passed with it must follow the
	 * same order.
	 */
	public static String[] parameterNames = {"id", "title", "name", "url", "filesize"};
	/**
	 * filepath and filename are joined directly, so filepath needs a trailing separator;
	 * parameterValues must be at least as long as parameterNames, and each value must be non-null
	 * for setProperty.
	 */
	public static void CreateProperties(String filepath,String filename,String[] parameterNames,String[] parameterValues){
		Properties p = new Properties();
		int i=0;
     	try{
     		File f = new File(filepath);
    		if(!f.exists()){
    			f.mkdirs();
    		}
     		// Opened with append=false, so an existing file is replaced, not extended.
     		FileOutputStream fout = new FileOutputStream(filepath + filename, false);
     		for(i=0; i<parameterNames.length; i++){
 				p.setProperty(parameterNames[i],parameterValues[i]);
 			}			
	        p.store(fout, "download parameter");
	        fout.flush();
	        fout.close();
        }catch(IOException e){
        	System.err.println("Visit " + filename + " for updating   value error");
        }
	}
	
	public static void createCacheConfigFile(String filename, String[] parameterValues){
		CreateProperties(JoyConstants.JOY_CACHE_PATH, filename, parameterNames, parameterValues);
	}
	
	/**
	 * Unlike deleteFile and readFileSdcard, this inserts "/" between directory and name, and an
	 * existing file is left untouched.
	 */
	public static void createFile(String uri , String fileName){
		String fileFullName = uri + "/" + fileName;
		
		File tempFile = new File(fileFullName);
		if(!tempFile.exists()){
			try {
				tempFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void createFileDir(String filePath){
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}
	}
	
	public static void deleteCacheFile(String fileName){
		deleteFile(JoyConstants.JOY_CACHE_PATH, fileName);
	}
	
	/**
	 * uri and fileName are concatenated without a separator, so uri must end in "/".
	 */
	public static void deleteFile(String uri, String fileName){
		String filePath = uri + fileName;
		try{
			
			File f = new File(filePath);
			if(f.exists()){
				f.delete();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only schedules deletion for when the VM exits; for a directory each direct child is
	 * scheduled but the directory itself is not.
	 */
	public static void deleteFileSdcard(String path){
		try {
			File file = new File(path);   
			if (file.isDirectory()) {
				File [] fs = file.listFiles();
				for(int i=0;i<fs.length;i++){
					fs[i].deleteOnExit();
				}
			}else{
				file.deleteOnExit();
			}
		} catch (Exception e) {
		}
	}

	/** 获取文件名称（不包含扩展名）
	 * @param fileName 文件名称
	 * @return String, 文件名称（不包含扩展名）
	 */
	public static String getFileAppendName(String fileName) {

		// Cuts at the last dot, so "report.tar.gz" gives "report.tar"; a name with no dot makes
		// lastIndexOf return -1 and substring throw.
		return fileName.substring(0,fileName.lastIndexOf('.'));
	}
	
	/** 获取文件存储路径
	 * @param context 上下文
	 * @param fileName 目录路径
	 * @param isSdCard 是否在sd卡上创建
	 * @return 文件路径
	 */
	private static String getSaveDir(Context context, String fileName, boolean isSdCard){
		String saveDir = null;
			
		try {
			saveDir = fileName == null ? "" : fileName;
			
			saveDir.trim();
			if(! saveDir.equals("")){
				// Appends "/" when missing, so "data/pic" becomes "data/pic/".
				if(saveDir.lastIndexOf("/") != saveDir.length()-1 ){
					saveDir += "/";
				}
			}
			// For internal storage the given directory is replaced by the app's internal files
			// path.
			if(!isSdCard){
				saveDir = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/";
			}
	
	
	
			File f = new File(saveDir);
			if(!f.exists()){
				f.mkdirs();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A null result makes callers build paths beginning with "null".
			saveDir = null;
		}
		
		return saveDir;
	}
	
	/**从指定文件中读取图片
	 * @param saveDir 文件路径
	 * @param aImageName 文件名
	 * @return bitmap
	 */
	public static Bitmap readBmpFromFile(String saveDir,
			String aImageName) {
		Bitmap bmp=null;
		File file;
		try {
			file = new File(saveDir+aImageName);			
			if(file.exists()){
				// A zero-length file is deleted and null returned; a failed decode also yields
				// null from BitmapFactory.
				if(file.length()==0){
					file.delete();
				}
				else{
					bmp=BitmapFactory.decodeFile(saveDir+aImageName);
				}
			}						
		} catch (Exception e) {
			try {
				file = new File(saveDir+aImageName);
				// On any error the file is marked for deletion at VM exit.
				file.deleteOnExit();
			} catch (Exception e2) {
			}
			
		}		
		return bmp;
	}
	
	public static String[] readConfigFile(String filePath, String[] parameterNames){
		Properties p = new Properties();
		// Values come back in the order of parameterNames; a missing key leaves null at its index,
		// while a load failure makes the whole result null.
		String[] parameterValues = new String[parameterNames.length];
		try{
			InputStream is = new BufferedInputStream(new FileInputStream(filePath));
			p.load(is);
			is.close();
			for(int i=0; i<parameterNames.length; i++){
				parameterValues[i] = p.getProperty(parameterNames[i]);
			}
		}catch(Exception e){
			e.printStackTrace();
			parameterValues = null;
		}	
		return parameterValues;
	}
	
	/** 从手机内读取文件
	 * @param context 上下文
	 * @param fileName 文件名
	 * @return String 文件内容
	 */
	public static String readFileFromPhone(Context context, String fileName) {
		 // Three outcomes: null when the file does not exist, "" on a read error, otherwise the
		 // contents decoded as UTF-8.
		 String res = null;
		 String filePath = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/"+ fileName;
					
		try {
				File f = new File(filePath);
			
				if (!f.exists()) {
					return res;
				}
				
				
				FileInputStream fin = new FileInputStream(filePath);
				
				res = "";
				try {
					
	
			
					// The buffer is sized from available() and filled by one read call.
					int length = fin.available();
					
					byte [] buffer = new byte[length];
					fin.read(buffer);     
					
					 res = EncodingUtils.getString(buffer, "UTF-8");
					
					fin.close();
		
				} catch (Exception e) {
		
					e.printStackTrace();
				} finally {
					try {
						if(fin != null)
						fin.close();
					} catch (Exception e) {
					}
				}

		} catch (Exception e) {
			res = "";
			e.printStackTrace();
		}
	     return res;
	}
	
	public static String[] readFileListSdcard(String uri, String filterExt) { 
		File file = new File(uri);
		// Must be set before list so the shared filter sees this extension; a non-directory path
		// gives null.
		fileNameExt = filterExt;
        if (file.isDirectory()) { 
            String[] filelist = file.list(filter); 
            return filelist;
        } 
        return null;
    } 
	
	/** 从sdcard读取文件
	 * @param uri 文件存储路径
	 * @param fileName 文件名
	 * @return String 文件内容
	 */
	public static String readFileSdcard(String uri , String fileName) {
		// uri and fileName are concatenated directly, so uri needs a trailing "/"; returns null
		// for a missing file and "" if reading fails.
		String fileFullName = uri + fileName;
		File tempFile = new File(fileFullName);
		FileInputStream fileInputStream;
		String res = "";
		try {
			if (!tempFile.exists()) {
				return null;
			}
			fileInputStream = new FileInputStream(fileFullName);
			int length = fileInputStream.available();
			
			byte [] buffer = new byte[length];
			fileInputStream.read(buffer);     
			
	          res = EncodingUtils.getString(buffer, "UTF-8");
	          fileInputStream.close();

		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	     return res;
	}


	/**读取配置文件
	 * @param context
	 * @param uri 文件存储路径
	 * @param fileName 配置文件名称
	 * @param isSdCard 是否存储在sd卡
	 * @return Properties
	 */
	public static Properties readProperties(Context context, String uri, String fileName, boolean isSdCard){
		Properties properties = null;
		String saveDir = null;
		FileInputStream fileInputStream = null;
		try {

			// For internal storage uri is ignored and the app's files directory is used.
			saveDir = getSaveDir(context,uri, isSdCard);
			
			File f = new File(saveDir);
			
	
			
			if (!f.exists()) {
				f.mkdirs();
			}
			
			File file = new File(saveDir + fileName);
			
			if(!file.exists()){
				// A missing file gives null, the same result as a load failure.
				return null;
			}
			
			properties = new Properties();

			fileInputStream = new FileInputStream(file);
			properties.load(fileInputStream);
	
	
		} catch (Exception e) {
			e.printStackTrace();
			properties = null;
		}
		finally{			
			try {
				if(fileInputStream!=null){	
	        		fileInputStream.close();	
				}				
			} catch (Exception e2) {
			}
		}
		
		return properties;
		
	}
	
	public static void renameCacheToFile(String oldFileName, String newDir, String newFileName){
		renameFileSdcard(JoyConstants.JOY_CACHE_PATH, oldFileName, newDir, newFileName);
	}

	/**
	 * The destination directory is created even when the source is missing; an existing
	 * destination is deleted first so renameTo can take its name.
	 */
	private static void renameFileSdcard( String oldDir,String oldFileName,String newDir,String newFileName) {
		try {
			File src=new File(oldDir+oldFileName);
			File destDir=new File(newDir);
			if(!destDir.exists()){
				destDir.mkdirs();
			}
			File dest=new File(newDir+newFileName);
			if(src.exists()){
				if(dest.exists()){
					dest.delete();
				}
				src.renameTo(dest);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves a file from uri into the cache directory, so JOY_CACHE_PATH must already be set.
	 */
	public static void renameFileToCache(String uri, String oldFileName, String newFileName){
		renameFileSdcard(uri, oldFileName, JoyConstants.JOY_CACHE_PATH, newFileName);
	}
	
	public static void renameInFolder(String oldFileName, String newFileName){
		renameFileSdcard(JoyConstants.JOY_CACHE_PATH, oldFileName, JoyConstants.JOY_CACHE_PATH, newFileName);
	}
	
	
	
	/**保存图片到指定路径
	 * @param saveDir 文件存储路径
	 * @param picName 文件名称
	 * @param bitmap 要保存的图片
	 */
	public static void saveBmpFile(String saveDir, String picName, Bitmap bitmap) {
		FileOutputStream fileOutputStream = null;
		try {
			File f = new File(saveDir);
			if(!f.exists()){
				f.mkdirs();
			}
			
			File picture = new File(saveDir + picName);
			
			// An existing file that cannot be written is left unchanged and nothing is saved.
			if(picture.exists()){
				if(!picture.canWrite()){
					// A file that cannot be overwritten is left as it is; nothing is written.
					return;
				}
			}
			fileOutputStream = new FileOutputStream(saveDir + picName);
			// Always written as PNG, whatever extension picName has; any failure is swallowed
			// silently.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			
			fileOutputStream.flush();
			
			fileOutputStream.close();
		} catch (Exception e) {
		
			
		}finally{			
			try {
				if(fileOutputStream!=null){
					fileOutputStream.close();
				}				
			} catch (Exception e2) {
			}
		}
	}

	
	
	/** 构建文件存储路径
	 * @param context 上下文
	 */
	public static void setPicSaveDir(Context context){
		try {
			String picDir;
			String appDir;
			String cacheDir ;
			// Each of the three directories is on external storage when is_exists_sdCard is set,
			// otherwise a subfolder (Pic, App, Cache) of the app's internal files directory.
			if(JoyConstants.is_exists_sdCard){
				picDir = JoyConstants.JOY_PIC_SDCARD_PATH;
			}else{
				picDir = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/" + "Pic/";
			}
			if(JoyConstants.is_exists_sdCard){
				appDir = JoyConstants.JOY_APP_SDCARD_PATH;
			}else{
				appDir = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/" + "App/";
				
			}
			if(JoyConstants.is_exists_sdCard){
				cacheDir = JoyConstants.JOY_CACHE_SDCARD_PATH;;
			}else{
				cacheDir = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/" + "Cache/";
			}
			
			File file = new File(picDir);
			if(!file.exists()){
				file.mkdirs();
			}
			
			File file2 = new File(appDir);
			if(!file2.exists()){
				file2.mkdirs();
			}
			File file3 = new File(cacheDir);
			if(!file3.exists()){
				file3.mkdirs();
			}
			
			// The JoyConstants paths are assigned only after all three directories are created, so
			// an exception leaves the previous values in place.
			JoyConstants.JOY_APP_PATH = appDir;
			JoyConstants.JOY_CACHE_PATH = cacheDir;
			JoyConstants.JOY_PIC_PATH = picDir;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/** 往sdcard中写文件
	 * @param uri : 文件路径
	 * @param fileName : 文件名
	 * @param fileContent : 文件内容
	 */
	public static void writeFileSdcard( String uri ,String fileName, String fileContent) {
		// Inserts "/" between uri and fileName, whereas readFileSdcard concatenates them directly.
		String fileFullName = uri + "/" + fileName;
		try {
			File file = new File(uri);
			
			if(! file.exists()){
				file.mkdirs();
			}
			
			File tempFile = new File(fileFullName);
			if (!tempFile.exists()) {
				tempFile.createNewFile();
			}
			FileOutputStream fileOutputStream =new FileOutputStream(fileFullName);
			
			// getBytes() uses the platform default charset, UTF-8 on Android, matching the UTF-8
			// decoding in the read methods.
			fileOutputStream.write(fileContent.getBytes());
			fileOutputStream.flush();
			fileOutputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/** 将文件写到手机内存中
	 * @param context 上下文
	 * @param fileName 文件名
	 * @param fileContent 文件内容
	 */
	public static void writeFileToPhone(Context context, String fileName, String fileContent) {
		 String filePath = Environment.getDataDirectory() + "/data/" + context.getApplicationContext().getPackageName() + "/files/";
		try {
			File dir = new File(filePath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			File f = new File(filePath + fileName);
			// An existing file is deleted and recreated before the write.
			if(!f.exists()){
				f.createNewFile();		
			}else{
				f.delete();				
				f.createNewFile();
			}
			FileOutputStream fOut = new FileOutputStream(f);

			fOut.write(fileContent.getBytes());
			fOut.flush();
			fOut.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**写配置文件
	 * @param context 上下文
	 * @param properties 要写入的内容
	 * @param uri 文件存储路径
	 * @param fileName 配置文件名称
	 * @param isSdCard 是否存储在sd卡
	 * @param isWrite 是否重新创建已存在的文件
	 * @return boolean  是否写入成功
	 */
	public static boolean writeProperties(Context context,Properties properties, String uri, String fileName, boolean isSdCard, boolean isWrite){
		boolean isSucce = true;
		String saveDir = null;
		FileOutputStream fileOutputStream = null;
		try {
			
			saveDir = getSaveDir(context,uri, isSdCard);
				
			File file = new File(saveDir + fileName);
			
			// Only decides whether to delete and recreate; opening the FileOutputStream below
			// truncates an existing file either way.
			if(!file.exists() || isWrite){
				file.delete();
				file.createNewFile();
			}
			
	        fileOutputStream = new FileOutputStream(file);
	        properties.store(fileOutputStream, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			isSucce = false;
		}
		finally{			
			try {
				if(fileOutputStream!=null){	
	        		fileOutputStream.close();	
				}				
			} catch (Exception e2) {
			}
		}
		
		return isSucce;
	}
	
	/** 将配置文件写入sd和手机文件夹下
	 * @param properties 要写入的内容
	 * @param uri 文件存储路径
	 * @param fileName 配置文件名称
	 * @param isSdCard 是否存储在sd卡
	 * @param isWrite 是否重新创建文件
	 * @return boolean  是否写入成功
	 */
	public static boolean writePropertiesToSDcardAndPhone(Context context, Properties properties, String uri, String fileName, boolean isSdCard, boolean isWrite){
		// Writes the same properties under both storage locations in turn; if the first write
		// throws, the second is never attempted and false is returned.
		boolean isSucce = true;
		String saveDir = null;
		FileOutputStream fileOutputStream = null;
		
		try {
			saveDir = getSaveDir(context,uri, isSdCard);
				
			File file = new File(saveDir + fileName);
			
			if(!file.exists() || isWrite){
				file.createNewFile();
			}
			
	        fileOutputStream = new FileOutputStream(file);
	        properties.store(fileOutputStream, "UTF-8");
	        fileOutputStream.close();
	        		
	        // Writes the same properties to the other storage location. The first stream is
	        // closed above; the finally block closes the second.
	        saveDir = getSaveDir(context,uri, !isSdCard);
			
			file = new File(saveDir + fileName);
			
			if(!file.exists() || isWrite){
				file.createNewFile();
			}
	        fileOutputStream = new FileOutputStream(file);
	        properties.store(fileOutputStream, "UTF-8");

		} catch (Exception e) {
			e.printStackTrace();
			isSucce = false;
		}
		finally{			
			try {
				if(fileOutputStream!=null){	
	        		fileOutputStream.close();	
				}				
			} catch (Exception e2) {
			}
		}
		
		return isSucce;
		
	}

}
