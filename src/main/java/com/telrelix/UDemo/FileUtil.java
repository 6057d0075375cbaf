/*
 * Static file helpers that make sure directories and files exist, copy streams, take a file name
 * from a URL, copy an asset out to storage, and read or write a JSON object. The I/O helpers print
 * exceptions instead of throwing them; the JSON reader returns null on failure.
 */
package com.telrelix.UDemo;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.util.EncodingUtils;
import org.json.JSONObject;

public class FileUtil {
	/**
	 * mkdirs also creates missing parent directories; its result is ignored.
	 */
	public static void sureDirExists(String path){
		File dir=new File(path);
		if (!dir.exists())
			dir.mkdirs();
	}
	
	/**
	 * createNewFile does not create parent directories, so callers create the directory first.
	 */
	public static void sureFileExists(File file) throws IOException{
		if (!file.exists())
			file.createNewFile();
	}
	
	/**
	 * Copies in 1 KB chunks until read returns -1, then closes both streams, so callers must not
	 * reuse them.
	 */
	private static void writeStream(InputStream inputStream, OutputStream outputStream){		
		try {
			byte[] buffer = new byte[1024];  
	        int len = 0;  
	        while((len = inputStream.read(buffer)) != -1){  
	        	outputStream.write(buffer, 0, len);  
	        }  
	        outputStream.close();  
	        inputStream.close();  
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        
	}
	
	public static String getFileNameFormUrl(String url){
		// Example: "a/b/app.apk" gives "app.apk"; without a slash, lastIndexOf returns -1 and the
		// whole string is kept; a query such as "?v=2" stays in the name.
		return url.substring(url.lastIndexOf("/")+1);
	}
	
	/**
	 * The asset keeps its name under toPath, and FileOutputStream overwrites any existing file.
	 */
	public static void copyFileFromAssets(Context context,String filename,String toPath){
		try {   
            	InputStream inputStream=context.getResources().getAssets().open(filename);  
            	FileUtil.sureDirExists(toPath);
            	File outputFile = new File(toPath+"/"+filename);
            	FileUtil.sureFileExists(outputFile);
            	FileOutputStream outputStream = new FileOutputStream(outputFile);
            	FileUtil.writeStream(inputStream, outputStream);
        } catch (Exception e) {  
        	e.printStackTrace();
        } 
	}
	
	/**
	 * Returns null if the file is missing, unreadable or not valid JSON.
	 */
	public static JSONObject readJSONObject(File file){
		try {
			if(!file.exists())
				return null;
	        
	        FileInputStream fin = new FileInputStream(file); 
            // available() is taken as the whole file length and filled by one read call.
            int length = fin.available(); 
            byte [] buffer = new byte[length]; 
            fin.read(buffer); 
            String jsonStr = EncodingUtils.getString(buffer, "UTF-8"); 
            fin.close(); 
            if (jsonStr!=null)
            	return new JSONObject(jsonStr);
            
        } catch (Exception e) {  
        	e.printStackTrace();
        } 
		return null;
	}
	
	/**
	 * Creates the directory if needed and overwrites any existing file with the object's text.
	 */
	public static void writeJSONObject(String savePath,String fileName,JSONObject jsonObject ){
		try {   
         	FileUtil.sureDirExists(savePath);
        	File outputFile = new File(savePath+"/"+fileName);
        	InputStream inputStream=new ByteArrayInputStream(jsonObject.toString().getBytes());
        	FileOutputStream outputStream = new FileOutputStream(outputFile);
        	FileUtil.writeStream(inputStream, outputStream);
		}catch (Exception e) {  
        	e.printStackTrace();
        } 
		
	}
}
