/*
 * Copies an InputStream to a file path or to the app's private storage in 1024-byte chunks and
 * closes the input when done.
 */
package com.veldeno.version.util;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 文件读写器
 */
public class FileUtils {

    public static void createDir(String filePath){
	// Only the part before the last "/" is treated as a directory. For example, "a/b/c.apk"
	// creates "a/b", and a path with no "/" creates nothing.
	if(filePath.indexOf("/") != -1){
	    String dir = filePath.substring(0,filePath.lastIndexOf("/"));
	    //创建文件夹对象
	    File file = new File(dir);
	    //如果不存在 就创建文件夹
	    if(!file.exists()){
		file.mkdirs();
	    }
	}
    }
    /**
     * 写入文件
     * @param in
     * @param fullpath
     * @throws IOException
     */
    public static void writeFile(InputStream in,String fullpath) throws IOException{
	//创建文件夹
	createDir(fullpath);
	//创建读取流
	BufferedInputStream bis = new BufferedInputStream(in);
	//创建文件
	FileOutputStream fos = new FileOutputStream(fullpath,false);
	//缓存写入
	byte[] buffer = new byte[1024];

	// The caller's stream is closed here along with the wrapper, so callers must not reuse it.
	int readNum = -1;

	while((readNum = bis.read(buffer)) != -1){
	    fos.write(buffer, 0, readNum);
	}

	fos.flush();
	bis.close();
	in.close();
	fos.close();
    }

    /**
     * 写入文件到手机
     * @param in
     * @param fileName
     * @throws IOException
     */
    public static void writeFileToPhone(Context context,InputStream in,String fileName) throws IOException{
	//创建读取流
	BufferedInputStream bis = new BufferedInputStream(in);
	//创建文件
	FileOutputStream fos = context.openFileOutput(fileName,Context.MODE_PRIVATE);
	//缓存写入
	byte[] buffer = new byte[1024];

	// openFileOutput with MODE_PRIVATE writes under the app's own files directory and overwrites
	// any existing file. fileName must not contain a path separator.
	int readNum = -1;

	while((readNum = bis.read(buffer)) != -1){
	    fos.write(buffer, 0, readNum);
	}

	fos.flush();
	bis.close();
	in.close();
	fos.close();
    }


}
