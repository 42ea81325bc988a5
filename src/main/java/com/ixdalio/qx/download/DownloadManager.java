/*
 * Runs downloads one at a time from a database-backed queue. Inserting an item through
 * DownloadService fires its change listener, which calls startDownload; every finish or failure
 * calls startNext, which loads the first unfinished item and starts it on HttpUtil's thread pool.
 * URLs ending in "m3u8" go to an M3U8DownloadTask, and other URLs go to a FileDownloader. The
 * static isStop flag and the fileDownloader and m3U8DownloadTask fields decide whether a new task
 * may begin. Progress is written back to the database and announced with the broadcasts
 * "DOWNLOAD_IN_PROGRESS_ACTION" and "DOWNLOAD_FINISHED_ACTION", using status 1 for exited, 2 for
 * running, 3 for finished and -1 for failed.
 */
package com.ixdalio.qx.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ixdalio.qx.download.entity.DownloadItem;
import com.ixdalio.qx.download.m3u8.M3U8DownloadTask;
import com.ixdalio.qx.download.m3u8.entity.OnDownloadListener;
import com.ixdalio.qx.download.util.DirUtils;
import com.ixdalio.qx.download.util.HttpUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
	public static final int INIT_DOWNLOAD_SUCCESS = 0;
	public static final int INIT_DOWNLOAD_SUCCESS_AND_DOWNLOADING = 1;
	public static final int INIT_DOWNLOAD_FAIL = -1;
	public static final String COURSE_DOWNLOAD_DIR = "course";
	/**
	 * Shared instance made by getInstance; listener callbacks reach the context and the current
	 * item through it rather than through captured variables.
	 */
	private static DownloadManager instance;
	/**
	 * True means no task is active and startDownload may begin one; startDownload sets it false,
	 * and success, failure, exit and stopDownload set it back to true.
	 */
	private static boolean isStop = true;
	private Context context;

	private DownloadService downloadService;
	private FileDownloader fileDownloader;
	/**
	 * Item of the task now running; startDownload sets it, and callbacks and stopDownload read and
	 * update it.
	 */
	private DownloadItem downloadItem;
	private String downCourseId = null;
	private  M3U8DownloadTask m3U8DownloadTask;
	private static final String TAG = "DownloadManager";

	/**
	 * The listener receives the inserted DownloadItem, so initDownload both stores an item and
	 * tries to start it.
	 */
	private DownloadManager(Context context) {
		this.context = context;
		downloadService = new DownloadService(context);

		// 当数据库数据插入完成后，启动下载线程进行下载
		downloadService.setDataBaseChangeListener(this::startDownload);
	}

	/**
	 * Only the first call's context is kept; it is used for DownloadService and for every
	 * broadcast, so later contexts are ignored.
	 */
	public static DownloadManager getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadManager(context);
		}
		return instance;
	}

	public static void setStop(boolean stop) {
		isStop = stop;
	}

	/**
	 * Reads the first unfinished item from the database and starts it on a pool thread, so a
	 * listener callback that calls this is not blocked; with no such item the queue simply ends,
	 * and exceptions are only printed.
	 */
	public void startNext() {
		DownloadItem downloadItem = downloadService.getFirstUnfinishedDownloadItem();
		if (downloadItem != null) {
			HttpUtil.getThreadPoolExecutor().execute(() -> {
				try {
					startDownload(downloadItem);
				} catch (Exception e) {
					e.printStackTrace();
				}
			});
		}
	}

    int i  = 0;
	/**
	 * Synchronized so two callers cannot both pass the isStop check; a call made while a task is
	 * active (isStop false) returns without effect, so an item inserted during a download is
	 * picked up later by startNext.
	 */
	public synchronized void startDownload(final DownloadItem downloadItem) {
		if (!isStop) {
			return;
		}

		setStop(false);
		// 启动该线程进行课件文件的下载
		if (fileDownloader == null && m3U8DownloadTask == null) {
			// endsWith checks the whole URL, so ".../index.m3u8" takes the segmented branch while
			// ".../index.m3u8?t=1" goes to FileDownloader.
			if(downloadItem.getDownload_url().endsWith("m3u8")){
				Uri uri = Uri.parse(downloadItem.getDownload_url());
                m3U8DownloadTask = new M3U8DownloadTask("10010");
                // Example: a URL path "/v/a/index.m3u8" gives saveFile dowloadFileDir +
                // "/v/a/index.m3u8", saveDir dowloadFileDir + "/v/a", and temp dir saveDir +
                // "/tmp/".
                String saveFile = DirUtils.dowloadFileDir + uri.getPath();
                String saveDir = saveFile.substring(0,saveFile.lastIndexOf("/"));
                m3U8DownloadTask.setTempDir(saveDir + "/tmp/");
                m3U8DownloadTask.setSaveFilePath(saveFile);
                instance.downloadItem = downloadItem;
                m3U8DownloadTask.download(downloadItem.getDownload_url(), new OnDownloadListener() {
                    @Override
                    public void onDownloading(long currentSize, int totalTs, int curTs) {
                        Log.i(TAG,currentSize + "-"+totalTs+"-" + curTs );
                    }

                    @Override
                    public void onSuccess() {
                        // Location and status 3 are saved and the finish broadcast sent before the
                        // task is cleared and isStop reset; both must happen before startNext, or
                        // startDownload would return early and the queue would stall.
                        Log.i(TAG,"success");
                        instance.downloadItem.setLocation(saveFile);
                        instance.downloadItem.setStatus(3);
                        downloadService.updateDownloadItem(instance.downloadItem);
                        Intent organizeIntent = new Intent();
                        organizeIntent.setAction("DOWNLOAD_FINISHED_ACTION");
                        instance.context.sendBroadcast(organizeIntent);
                        m3U8DownloadTask.stop();
                        m3U8DownloadTask = null;

                        DownloadManager.setStop(true);
                        startNext();
                    }

                    @Override
                    public void onProgress(long total) {
                        // If the reported byte count exceeds getAllFileSize, the size is estimated
                        // as total / 0.99 so progress stays below 100%, e.g. total 990 with size
                        // 500 gives size 1000, shown as 99%. Both values are narrowed to int
                        // before saving.
                        Log.i(TAG,"pro" + total);
                        long fileSize = m3U8DownloadTask.getAllFileSize();
						if(fileSize < total) {
							fileSize = (long) (total / 0.99);
						}
                        instance.downloadItem.setTotal_size((int) fileSize);
                        instance.downloadItem.setDownload_size((int) total);
                        // Status 1 when the task is no longer running, 2 while it runs.
                        if(!m3U8DownloadTask.isRunning()){
                            instance.downloadItem.setStatus(1);
                        }else{
                            instance.downloadItem.setStatus(2);
                        }
                        downloadService.updateDownloadItem(instance.downloadItem);
                        Intent progress = new Intent();
                        progress.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
                        instance.context.sendBroadcast(progress);
                    }

                    @Override
                    public void onStart() {
                        Log.i(TAG,"onStart");
                    }

                    @Override
                    public void onError(Throwable errorMsg) {
                        // Marks the item -1 and frees the slot so the queue moves on; the progress
                        // broadcast is sent after the next item has been requested.
                        Log.i(TAG,"onError" + errorMsg.getMessage());
                        instance.downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(instance.downloadItem);
                        m3U8DownloadTask.stop();
                        // The failed item's status is saved before the next item is started.
                        m3U8DownloadTask = null;
                        DownloadManager.setStop(true);
                        startNext();
                        Intent progress = new Intent();
                        progress.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
                        instance.context.sendBroadcast(progress);
                    }
                });
            }else{
                // Work runs on a pool thread, so startDownload returns before the file transfer
                // starts.
                HttpUtil.getThreadPoolExecutor().execute(() -> {
                    try {
                        Log.i(TAG,"thread" + Thread.currentThread().getId());
                        Uri uri = Uri.parse(downloadItem.getDownload_url());
                        // An item that already has a location keeps it; otherwise the target is
                        // dowloadFileDir plus the URL path.
                        if (TextUtils.isEmpty(downloadItem.getLocation())) {
                            downloadItem.setLocation(DirUtils.dowloadFileDir + uri.getPath());
                        }
                        instance.downloadItem = downloadItem;
                        fileDownloader = new FileDownloader(instance.context, downloadItem.getDownload_url(), new File(downloadItem.getLocation()), null, 1);
                        fileDownloader.download(new DownloadProgressListener() {
                            @Override
                            public void onDownloaded() {
                                Log.i(TAG,"[onDownloaded]");
                                if (fileDownloader != null) {
                                    setStop(true);
                                    if (!fileDownloader.getExit()) {
                                        fileDownloader = null;
                                        downCourseId = null;

                                        instance.downloadItem.setStatus(3);
                                        downloadService.updateDownloadItem(instance.downloadItem);
                                        Intent organizeIntent = new Intent();
                                        organizeIntent.setAction("DOWNLOAD_FINISHED_ACTION");
                                        instance.context.sendBroadcast(organizeIntent);

                                        startNext();
                                    } else {
                                        fileDownloader = null;
                                        instance.downloadItem.setStatus(1);
                                        downloadService.updateDownloadItem(instance.downloadItem);
                                    }
                                }
                            }

                            @Override
                            public void onDownloadSize(long size) {
                                if (fileDownloader != null)
                                {
                                    Log.i(TAG,"[size]" + size);
                                    instance.downloadItem.setTotal_size(fileDownloader.getFileSize());
                                    instance.downloadItem.setDownload_size(size);

                                    if (fileDownloader.getExit()) {
                                        instance.downloadItem.setStatus(1);
                                    } else {
                                        instance.downloadItem.setStatus(2);
                                    }
                                    downloadService.updateDownloadItem(instance.downloadItem);
                                }
                                Intent progress = new Intent();
                                progress.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
                                instance.context.sendBroadcast(progress);
                            }
                        });
                    } catch (SocketTimeoutException e) {
                        // 停止下载处理
                        setStop(true);
                        // Every catch below does the same steps: free the slot, exit the
                        // downloader, save status -1 and advance the queue; printing the trace
                        // comes last.
                        if(fileDownloader != null){
                            fileDownloader.exit(true);
                        }
                        fileDownloader = null;
                        downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(downloadItem);
                        startNext();
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        // 停止下载处理
                        setStop(true);
                        if(fileDownloader != null){
                            fileDownloader.exit(true);
                        }
                        fileDownloader = null;
                        downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(downloadItem);
                        startNext();
                        e.printStackTrace();
                    } catch (IOException e) {
                        // 停止下载处理
                        setStop(true);
                        if(fileDownloader != null){
                            fileDownloader.exit(true);
                        }
                        fileDownloader = null;
                        downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(downloadItem);
                        startNext();
                        e.printStackTrace();
                    } catch (RuntimeException e) {
                        // 停止下载处理
                        setStop(true);
                        if(fileDownloader != null){
                            fileDownloader.exit(true);
                        }
                        fileDownloader = null;
                        downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(downloadItem);
                        startNext();
                        e.printStackTrace();
                    } catch (Exception e) {
                        // 停止下载处理
                        setStop(true);
                        if(fileDownloader != null){
                            fileDownloader.exit(true);
                        }
                        fileDownloader = null;
                        downloadItem.setStatus(-1);
                        downloadService.updateDownloadItem(downloadItem);
                        startNext();
                        e.printStackTrace();
                    }finally {
                        // Runs after success and after every catch, saving instance.downloadItem
                        // again and broadcasting progress once more.
                        downloadService.updateDownloadItem(instance.downloadItem);
                        Intent progress = new Intent();
                        progress.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
                        instance.context.sendBroadcast(progress);
                    }
                });
            }
		}
	}

	/**
	 * 获取SDCARD存储路径
	 * 
	 * @return SDCARD存储路径
	 */
	public static String getExtSDCardPath() {
		// Runs the "mount" command and scans its output for lines containing "extSdCard", taking
		// the second space-separated field as the mount point, e.g. "dev /mnt/extSdCard vfat rw"
		// gives "/mnt/extSdCard". A path is kept only if it is a directory, and the first match is
		// returned. Any exception is swallowed, so a failed command yields whatever was found
		// before it, or null.
		List<String> lResult = new ArrayList<>();
		try {
			Runtime rt = Runtime.getRuntime();
			Process proc = rt.exec("mount");
			InputStream is = proc.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				if (line.contains("extSdCard")) {
					String[] arr = line.split(" ");
					String path = arr[1];
					File file = new File(path);
					if (file.isDirectory()) {
						lResult.add(path);
					}
				}
			}
			isr.close();
		} catch (Exception e) {
		}
		if (lResult.size() > 0) {
			return lResult.get(0);
		} else {
			return null;
		}
	}

	public FileDownloader getFileDownloader() {
		return fileDownloader;
	}

	/**
	 * Returns true whenever the insert does not throw; the download itself starts through the
	 * database change listener, not here.
	 */
	public boolean initDownload(DownloadItem item) throws Exception {
		Log.i(TAG,"initDownload:" + item.getDownload_url());
		// 把下载的资源文件的详细信息先保存到数据库中
		downloadService.insertDownloadItem(item);
		return true;
	}

	/**
	 * isStop is set first so a new task may start afterwards. Each active task is told to exit or
	 * stop, the current item is saved with status 1 and a progress broadcast is sent. Both task
	 * fields are then cleared so startDownload can begin again.
	 */
	public void stopDownload() {
		Log.i(TAG,"download manager : stopdownload");
		setStop(true);
		if(fileDownloader != null){
			fileDownloader.exit(true);
			downloadItem.setStatus(1);
			downloadService.updateDownloadItem(downloadItem);
			Intent organizeIntent = new Intent();
			organizeIntent.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
			instance.context.sendBroadcast(organizeIntent);
		}
		fileDownloader = null;
		if(m3U8DownloadTask != null){
			m3U8DownloadTask.stop();
            downloadItem.setStatus(1);
            downloadService.updateDownloadItem(downloadItem);
            Intent organizeIntent = new Intent();
            organizeIntent.setAction("DOWNLOAD_IN_PROGRESS_ACTION");
            instance.context.sendBroadcast(organizeIntent);
			m3U8DownloadTask = null;
		}

	}

	/**
	 * Only passes false to the current downloader's exit; it changes neither isStop nor the item's
	 * status, and does nothing when no file download is active.
	 */
	public void restoreDownload() {
		Log.i(TAG,"[restoreDownload]");
		if (fileDownloader != null) {
			fileDownloader.exit(false);
		}
	}

	/**
	 * Fetches a whole URL into one file under dowloadFileDir in a single pass, without queueing or
	 * database updates, and reports the result once through DownLittleFileStatus.
	 */
	class DownLittleFileRunnable implements Runnable {
		String downloadUrl;
		Context context;
		String savePath;
		File saveFile;
		DownLittleFileStatus downLittleFileStatus;

		public DownLittleFileRunnable() {
		}

		public DownLittleFileRunnable(Context context, String downloadUrl, String savePath,
				DownLittleFileStatus downLittleFileStatus) {
			this.downloadUrl = downloadUrl;
			this.context = context;
			this.savePath = savePath;
			this.downLittleFileStatus = downLittleFileStatus;
			// The target is dowloadFileDir plus savePath; missing parent directories are created
			// at construction, before run.
			saveFile = new File(DirUtils.dowloadFileDir + savePath);
			if (!saveFile.getParentFile().exists()) {
				saveFile.getParentFile().mkdirs();
			}
		};

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream inStream = null;
			FileOutputStream outStream = null;
			try {
				URL url = new URL(downloadUrl);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestProperty("User-Agent", "PacificHttpClient");
				conn.setConnectTimeout(10 * 1000);// 设置连接超时
				conn.setReadTimeout(20 * 1000);
				conn.getContentLength();
				if (conn.getResponseCode() == 404)
					throw new Exception("fail!");
				inStream = conn.getInputStream();

				outStream = new FileOutputStream(saveFile, false);
				byte[] buffer = new byte[4 * 1024];
				int len = 0;
				while ((len = inStream.read(buffer)) > 0) {
					outStream.write(buffer, 0, len);
				}
				if (downLittleFileStatus != null) {
					downLittleFileStatus.downStatus(true);
				}
			} catch (IOException e) {
				e.printStackTrace();
				if (downLittleFileStatus != null) {
					downLittleFileStatus.downStatus(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (downLittleFileStatus != null) {
					downLittleFileStatus.downStatus(false);
				}
			} finally {
				if (conn != null)
					conn.disconnect();
				if (inStream != null)
					try {
						inStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				if (outStream != null)
					try {
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
			}
		}
	}

	/**
	 * Receives true after a complete copy, or false after any exception, exactly once per run when
	 * set.
	 */
	interface DownLittleFileStatus {
		public void downStatus(boolean success);
	}

}
