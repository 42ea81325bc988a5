package com.ixdalio.qx.download;

/**
 * Progress callbacks come from the download thread, not from the UI thread.
 */
public interface DownloadProgressListener {
	/**
	 * 有关下载进度的监听接口
	 * 
	 * @param size 参数size就是当前进度的长度
	 */
	public void onDownloadSize(long size);
    public void onDownloaded();
}
