/*
 * Downloads one HTTP resource with several threads that write into a single preallocated file, and
 * keeps each thread's progress in a record file through FileService so an interrupted download can
 * resume. The constructor resolves the target and cache paths, then either loads an existing
 * record or asks the server for the content length and creates a new record. download() sizes the
 * target file and starts a DownloadThread for each unfinished block. It then polls every 100 ms,
 * restarts failed threads and reports progress, and finally deletes the record and calls finish.
 * Threads report back through the synchronized update(), which stores their position and adds to
 * the running total, while stop() sets a flag that the polling loop checks.
 */
package com.telrelix.UDemo;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//下载器（多线程下载）

public class FileDownloader {
	private Context context;
	private FileService fileService; // 下载记录管理器
	private boolean exit = false; // 立即停止下载
	/**
	 * Stays null when no record file exists and the server did not answer 200 with a usable
	 * length; download() then only reports error.
	 */
	private DownloadRecord downloadRecord;
	/**
	 * Slot i serves thread id i+1; a null slot means that block needed no thread.
	 */
	private DownloadThread[] threads; //下载线程
	private File saveFile; //保存文件路径
	private File cacheFile; //缓存文件路径
	/**
	 * When true, threads write into cacheFile instead of saveFile.
	 */
	private boolean hasCache=false; //是否有缓存
	/**
	 * Full path of whichever file is actually written; this is what listener.finish receives.
	 */
	private String mCachePath=null; //缓存路径
	
	
	/**
	 * 下载 
	 * @param context 上下文
	 * @param fileName 文件名
	 * @param downloadUrl 下载地址
	 * @param savePath 存储文件夹
	 * @param recordPath 记录存储路径
	 * @param cachePath 缓存路径，可为null，如果不为null 则先下载到缓存文件夹
	 * @param threadNum 线程数
	 */
	public FileDownloader(Context context, String fileName, String downloadUrl,
			String savePath,String recordPath,String cachePath, int threadNum) {
		// Failures here are only printed, so the object is still built, possibly with a null
		// downloadRecord.
		try {
			this.context = context;
			this.fileService = new FileService(context);
			this.threads = new DownloadThread[threadNum];
			FileUtil.sureDirExists(savePath);
			FileUtil.sureDirExists(recordPath);
			if(cachePath!=null)
				FileUtil.sureDirExists(cachePath);

			// The name is the URL text after its last slash.
			if(fileName==null)
				fileName=FileUtil.getFileNameFormUrl(downloadUrl);
			this.saveFile=new File(savePath+"/"+fileName);
			// Only the file that will actually be written is created; saveFile is not created when
			// a cache path is given.
			if(cachePath!=null){
				this.cacheFile=new File(cachePath+"/"+fileName);
				hasCache=true;
				FileUtil.sureFileExists(this.cacheFile);
			}else
				FileUtil.sureFileExists(this.saveFile);
			this.mCachePath=((cachePath!=null?cachePath:savePath)+"/"+fileName);
			
			// An existing record means resume: the server is not asked again, and the saved
			// fileSize and block are reused.
			downloadRecord =fileService.getDownloadRecord(recordPath,fileName);
			if(downloadRecord==null){
				// 获取服务器文件数据
				URL url = new URL(downloadUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setAllowUserInteraction(true);
				conn.setRequestProperty("User-Agent", "NetFox");
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(20 * 1000);
				conn.connect();

				if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
					int fileSize = conn.getContentLength(); // 读取文件大小
					// getContentLength gives -1 when the length is unknown; the exception is
					// caught below and leaves the record null.
					if (fileSize <= 0)
						throw new RuntimeException("Unknow file size");
					// Example: fileSize 10 with 3 threads gives block 4, so the spans are 4, 4 and
					// 2 bytes.
					int block=blockSize(fileSize, threadNum);
					
					downloadRecord =new DownloadRecord();
					downloadRecord.setFileName(fileName);
					downloadRecord.setFileSize(fileSize);
					downloadRecord.setSavePath(savePath);
					downloadRecord.setRecordPath(recordPath);
					downloadRecord.setThreadNum(threadNum);
					downloadRecord.setBlock(block);
					downloadRecord.setDownloadUrl(downloadUrl);
					downloadRecord.setDownloadSize(0);
					downloadRecord.setCachePath(cachePath);
					// The data map is not filled here; download() initializes it when its entry
					// count differs from the thread count.
					fileService.createDownloadRecord(downloadRecord,downloadRecord.getRecordPath(),downloadRecord.getFileName());// 保存文件下载信息到记录文件  
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * 下载 
	 * @param context 上下文
	 * @param downloadUrl 下载地址
	 * @param savePath 存储文件夹
	 * @param recordPath 记录存储路径
	 * @param cachePath 缓存路径，可为null，如果不为null 则先下载到缓存文件夹
	 * @param threadNum  线程数
	 */
	public FileDownloader(Context context, String downloadUrl,
			String savePath,String recordPath,String cachePath, int threadNum) {
		this(context, null, downloadUrl,savePath, recordPath, cachePath,threadNum);
	}
	

	/**
	 * 开始下载文件 说明：下载完成后删除对应的记录文件
	 * @param listener 监听器
	 * @return 已经下载的大小
	 * @throws Exception
	 */
	public int download(DownloadLinstener listener) throws Exception {
		try {
			if(downloadRecord!=null){
				RandomAccessFile randOut;
				if(hasCache)
					randOut = new RandomAccessFile(cacheFile, "rwd");
				else
					randOut = new RandomAccessFile(saveFile, "rwd");
				// Preallocating the full length lets each thread write at its own offset without
				// extending the file.
				if (downloadRecord.getFileSize() > 0)
					randOut.setLength(downloadRecord.getFileSize());
				// The handle only sets the length and is closed at once.
				randOut.close();
				URL url = new URL(downloadRecord.getDownloadUrl());

				// If the saved thread count differs (for example, saved with 3 and now run with
				// 5), all progress is discarded and every thread restarts from zero with a
				// recomputed block.
				if (downloadRecord.getData().size() != threads.length) {
					downloadRecord.getData().clear();
					downloadRecord.setBlock(blockSize(downloadRecord.getFileSize(), threads.length));
					downloadRecord.setThreadNum(threads.length);
					downloadRecord.setDownloadSize(0);
					for (int i = 0; i < threads.length; i++) {
						downloadRecord.getData().put(i + 1, 0);// 初始化每条线程已经下载的数据长度为0
					}
				}
				for (int i = 0; i < threads.length; i++) {// 开启线程进行下载
					int downLength = downloadRecord.getData().get(i + 1);// 通过特定的线程ID获取该线程已经下载的数据长度
					// Thread i's span is min(block, fileSize - block*i); with fileSize 10 and
					// block 4, i=2 gives min(4, 2) = 2. A span of zero or less starts no thread.
					if ((downLength < Math.min(downloadRecord.getBlock(), downloadRecord.getFileSize() - downloadRecord.getBlock() * i))
							&& (downloadRecord.getDownloadSize() < downloadRecord.getFileSize())) {
						// 该线程未完成下载时，则继续开通线程下载
						if(hasCache)
							threads[i] = new DownloadThread(this,
									url, cacheFile, downloadRecord.getBlock(), downloadRecord
											.getData().get(i + 1), i + 1);
						else
							threads[i] = new DownloadThread(this,
									url, saveFile, downloadRecord.getBlock(), downloadRecord
											.getData().get(i + 1), i + 1);
						threads[i].setPriority(7);
						threads[i].start();
					} else {
						threads[i] = null;
					}
				}
				
				// Persists the initialized per-thread data before waiting.
				fileService.updateDownloadRecord(downloadRecord,downloadRecord.getRecordPath(),downloadRecord.getFileName());// 保存文件下载信息到记录文件
				boolean notFinish = true;// 下载未完成
				while (notFinish) {// 循环判断所有线程是否完成下载
					// The record is not deleted on stop, so a later run can resume from it.
					if (exit) {
						for (int i = 0; i < threads.length; i++) {
							if (threads[i] != null)
								threads[i].setStop();
						}
						return -1;
						
					}
					Thread.sleep(100);
					// Reset on each pass; any live unfinished thread sets it back to true.
					notFinish = false;// 假定全部线程下载完成
					for (int i = 0; i < threads.length; i++) {
						if (threads[i] != null && !threads[i].isFinish()) {
							notFinish = true;// 如果发现线程未完成下载
							// A download length of -1 marks a failed thread, which is replaced by
							// a new one resuming from its last recorded position.
							if (threads[i].getDownLength() == -1) {// 如果下载失败,再重新下载
								threads[i] = new DownloadThread(this,
										url, hasCache ? cacheFile : saveFile, downloadRecord.getBlock(), downloadRecord
												.getData().get(i + 1), i + 1);
								threads[i].setPriority(7);
								threads[i].start();
							}
						}
					}
					// Runs once per poll, including the final pass after all threads finish.
					if (listener != null) {   //刷新进度				
						listener.update(downloadRecord.getDownloadSize(),downloadRecord.getFileSize());	
					}
				}
				
				// The record is removed only once no thread is left unfinished.
				fileService.delete(downloadRecord.getRecordPath(),downloadRecord.getFileName());// 下载完成刪除记录
				if (listener != null) {
						listener.finish(mCachePath);
				}
					
					
				return downloadRecord.getDownloadSize();
			} else if (listener != null) {
				listener.error();
			}
		} catch (Exception e) {
			if (listener != null) 
				listener.error();
			// Stops any threads already started so they do not keep writing after the error is
			// reported.
			for(int i=0;i<threads.length;i++)
				if (threads[i] != null)
					threads[i].setStop();
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * 更新记录
	 * 
	 * @param threadId
	 *            线程id
	 * @param pos
	 *            线程已经下载的位置
	 * @param size 在原有基础上新下载的位置
	 */
	protected synchronized void update(int threadId, int pos,int size) {
		Map<Integer, Integer> data = downloadRecord.getData();
		if (data == null) {
			data = new ConcurrentHashMap<Integer, Integer>();
		}
		// pos is the thread's cumulative position within its block, while size is only the bytes
		// added since its last call; for example, calls with (1, 100, 100) then (1, 250, 150)
		// leave pos 250 and add 250 to the total.
		downloadRecord.getData().put(threadId, pos);
		downloadRecord.setDownloadSize(downloadRecord.getDownloadSize()+size);
		// The whole record file is rewritten on every progress call; synchronization keeps
		// concurrent threads from interleaving the total and the write.
		fileService.updateDownloadRecord(downloadRecord,downloadRecord.getRecordPath(),downloadRecord.getFileName());// 更新记录文件中的下载数据  
	}

	/** 每条线程下载的长度：文件大小除以线程数，有余数时加1 */
	private static int blockSize(int fileSize, int threadNum) {
		// Example: 10 and 3 gives 3 with remainder 1, so 4. A threadNum of 0 throws
		// ArithmeticException.
		return (fileSize % threadNum)==0?fileSize / threadNum:fileSize / threadNum + 1;
	}

	/**
	 * 停止下载
	 */
	public void stop() {
		// download() sees the flag on its next poll, within about 100 ms.
		this.exit = true;
	}
}
