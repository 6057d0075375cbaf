/*
 * Each thread owns bytes block*(threadId-1) to block*threadId-1 of the file. It requests the part
 * not yet fetched with an HTTP Range header and writes it at the same offset in saveFile, so
 * several threads can share one file. Each read is reported to FileDownloader.update. setStop ends
 * the loop at the next check.
 */
package com.telrelix.UDemo;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

//下载线程：用Range请求下载文件的一块，每读到一段就经FileDownloader.update记录进度
public class DownloadThread extends Thread {
	private static final int BUFFER_SIZE = 1024;
	private FileDownloader downloader;
	private URL downUrl;
	private File saveFile;
	private int block; //每条线程下载的长度
	private int downLength; //本线程在自己的块内已经下载的长度，-1表示下载失败
	private int threadId; //线程id，从1开始
	private volatile boolean finish = false;
	private volatile boolean stop = false;

	public DownloadThread(FileDownloader downloader, URL downUrl, File saveFile, int block,
			int downLength, int threadId) {
		this.downloader = downloader;
		this.downUrl = downUrl;
		this.saveFile = saveFile;
		this.block = block;
		this.downLength = downLength;
		this.threadId = threadId;
	}

	@Override
	public void run() {
		InputStream in = null;
		RandomAccessFile out = null;
		try {
			// Example: block 100, threadId 3, downLength 40 gives start 240 and end 299.
			int start = block * (threadId - 1) + downLength; //从上次的位置继续
			int end = block * threadId - 1;
			HttpURLConnection conn = (HttpURLConnection) downUrl.openConnection();
			conn.setRequestProperty("User-Agent", "NetFox");
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			in = conn.getInputStream();
			out = new RandomAccessFile(saveFile, "rwd");
			out.seek(start);
			byte[] buffer = new byte[BUFFER_SIZE];
			int len;
			while (!stop && downLength < block
					&& (len = in.read(buffer, 0, Math.min(BUFFER_SIZE, block - downLength))) != -1) {
				out.write(buffer, 0, len);
				downLength += len;
				downloader.update(threadId, downLength, len);
			}
			// Also reached after setStop or when the stream ends early, so finish means no
			// exception was thrown, not that the block is full.
			finish = true;
		} catch (Exception e) {
			e.printStackTrace();
			downLength = -1;
		} finally {
			try {
				if (out != null)
					out.close();
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public void setStop() {
		stop = true;
	}

	public boolean isFinish() {
		return finish;
	}

	public int getDownLength() {
		return downLength;
	}
}
