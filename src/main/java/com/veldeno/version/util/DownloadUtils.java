/*
 * Streams a URL's body into a local file in 1024-byte chunks. A missing or non-positive content
 * length is rejected before any file is created.
 */
package com.veldeno.version.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DownloadUtils {

    public static void downloadFile(String url, String fullpath)
			    throws IOException {
		URL myURL = new URL(url);
		URLConnection conn = myURL.openConnection();
		conn.connect();
		InputStream is = conn.getInputStream();
		// getContentLength returns -1 when the server sends no length, which leads to the
		// RuntimeException below.
		int length = conn.getContentLength();

		LogUtils.Debug("DownloadUtils", "length = " + length);
		if (length <= 0) {
		    throw new RuntimeException("无法获知文件大小 ");
		}
		if (is == null) {
		    throw new RuntimeException("stream is null");
		}
		FileOutputStream fileOS = null;

		//创建file
		File pro_file = new File(fullpath);
		// This replaces any existing file. The parent directory must already exist, or the
		// constructor throws FileNotFoundException.
		fileOS = new FileOutputStream(pro_file);

		//读取缓冲区
		byte buf[] = new byte[1024];

		//读取到的数据长度
		int readNum;
		do {
		    //读取数据
		    readNum = is.read(buf);
		    if (readNum == -1) {
			break;
		    }
		    fileOS.write(buf, 0, readNum);
		} while (true);
		try {
		    is.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		try {
		    fileOS.close();
		} catch (Exception e) {
		    e.printStackTrace();
		}
		LogUtils.Debug("DownloadUtils", "下载成功！");
    }

}
