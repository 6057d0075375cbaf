/*
 * Mutable bean for one download's resume state: source URL, target and record paths, file size,
 * the split into threadNum blocks of block bytes, and per-thread progress in data. Nothing here
 * computes or checks values, so whoever fills it keeps the fields consistent.
 */
package com.telrelix.UDemo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//下载记录：FileService把它存为xml记录文件，断点续传时读回
public class DownloadRecord {
	private String fileName; //文件名
	private int downloadSize; //已经下载的总长度
	private String savePath; //存储文件夹
	private int fileSize; //文件大小
	private String recordPath; //记录存储路径
	private String cachePath; //缓存路径
	private String downloadUrl; //下载地址
	private int block; //每条线程下载的长度
	private int threadNum; //线程数
	/**
	 * Each value is an offset inside its thread's own block, so thread t with value v resumes at
	 * byte block*(t-1)+v, as DownloadThread.run computes it.
	 */
	private Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>(); //线程id -> 该线程已经下载的长度

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getDownloadSize() {
		return downloadSize;
	}

	public void setDownloadSize(int downloadSize) {
		this.downloadSize = downloadSize;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getRecordPath() {
		return recordPath;
	}

	public void setRecordPath(String recordPath) {
		this.recordPath = recordPath;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getBlock() {
		return block;
	}

	public void setBlock(int block) {
		this.block = block;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}

	public Map<Integer, Integer> getData() {
		return data;
	}

	/**
	 * Replaces the reference to the map.
	 */
	public void setData(Map<Integer, Integer> data) {
		this.data = data;
	}
}
