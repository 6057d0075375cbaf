/*
 * Callbacks through which FileDownloader reports progress, the finished file's path or an error.
 */
package com.telrelix.UDemo;

//下载工具回调接口
public interface DownloadLinstener {

	void update(int downloadSize, int fileSize);

	void finish(String path);

	void error();

	void startDownload();
}
