/*
 * Splits the file into equal blocks, one per thread, with the last one possibly shorter, and runs
 * a DownloadThread for each unfinished block. The calling thread polls the workers about once a
 * second. On each poll it saves their byte counts through FileService, reports progress, and
 * restarts a failed block from its saved offset a limited number of times. Workers write the
 * shared data map and downloadSize, and the polling loop reads them. exit, set from outside, stops
 * both the workers and the loop.
 */
package com.ixdalio.qx.download;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloads one file over HTTP with ranged requests on threadNum threads, each filling its own
 * block of the file through SaveItemFile. How far each thread got is kept by FileService under the
 * download URL, so a download that was stopped resumes where it stopped.
 */
public class FileDownloader {
    private static final String TAG = "FileDownloader";
    /**
     * The number of restarts allowed for each block over the whole download before the download
     * fails.
     */
    private static final int RETRIES = 3;

    private final FileService fileService;
    private final String downloadUrl;
    private final File saveFile;
    private final DownloadThread[] threads;
    /** Bytes downloaded so far by thread id (1-based). */
    private final Map<Integer, Long> data = new ConcurrentHashMap<>();
    /**
     * Volatile so that the workers and the polling loop both see a stop request set from another
     * thread.
     */
    private volatile boolean exit;
    private long downloadSize = 0;
    private long fileSize = 0;
    /**
     * Bytes per block, rounded up; download sets it before any thread starts.
     */
    private long block;

    /**
     * @param fileSaveDir the file to save to, or its folder when fileName is given
     */
    public FileDownloader(Context context, String downloadUrl, File fileSaveDir, String fileName, int threadNum) {
        this.fileService = new FileService(context);
        this.downloadUrl = downloadUrl;
        // A null fileName means fileSaveDir is already the target file.
        this.saveFile = fileName == null ? fileSaveDir : new File(fileSaveDir, fileName);
        this.threads = new DownloadThread[threadNum];
    }

    /**
     * Zero until download has read the response header.
     */
    public long getFileSize() {
        return fileSize;
    }

    public boolean getExit() {
        return exit;
    }

    /**
     * true asks the download to stop: the threads end after their current buffer and download
     * returns with the progress saved.
     */
    public void exit(boolean exit) {
        this.exit = exit;
    }

    /**
     * Synchronized because several workers add to downloadSize at the same time.
     */
    private synchronized void append(int size) {
        downloadSize += size;
    }

    /**
     * Runs the whole download on the calling thread, reporting the bytes downloaded about once a
     * second, and calls onDownloaded when the file is complete or the download was asked to stop.
     *
     * @return the bytes downloaded
     */
    public long download(DownloadProgressListener listener) throws Exception {
        HttpURLConnection conn = open(downloadUrl);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("server response " + conn.getResponseCode() + " for " + downloadUrl);
            }
            // The first request is used only to learn the length, and is then closed.
            fileSize = conn.getContentLengthLong();
        } finally {
            conn.disconnect();
        }
        // Without a length there are no blocks to split, so the download fails at once.
        if (fileSize <= 0) {
            throw new IOException("unknown file size for " + downloadUrl);
        }

        File parent = saveFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        Map<Integer, Long> logData = fileService.getData(downloadUrl);
        // Saved progress is reused only when it has one entry per thread and the file already has
        // its full preallocated length. Otherwise a changed thread count or file size would put
        // blocks in the wrong places.
        if (logData.size() == threads.length && saveFile.length() == fileSize) {
            data.putAll(logData);
        } else {
            data.clear();
            for (int i = 0; i < threads.length; i++) {
                data.put(i + 1, 0L);
            }
            fileService.delete(downloadUrl);
            fileService.save(downloadUrl, data);
            // Preallocating the full length lets each thread write at its own offset, in any
            // order.
            try (RandomAccessFile file = new RandomAccessFile(saveFile, "rw")) {
                file.setLength(fileSize);
            }
        }
        downloadSize = 0;
        // The count resumes at the saved total, so the first report of a resumed download is not
        // zero.
        for (long length : data.values()) {
            downloadSize += length;
        }

        // Ceiling division: 10 bytes on 3 threads gives a block of 4, so the blocks are bytes 0–3,
        // 4–7 and 8–9.
        block = fileSize % threads.length == 0 ? fileSize / threads.length : fileSize / threads.length + 1;
        for (int i = 0; i < threads.length; i++) {
            threads[i] = startThread(i + 1);
        }
        int[] retries = new int[threads.length];

        boolean notFinish = true;
        while (notFinish && !exit) {
            Thread.sleep(900);
            notFinish = false;
            for (int i = 0; i < threads.length; i++) {
                DownloadThread thread = threads[i];
                // A null entry means that block was already complete when its thread would have
                // started.
                if (thread != null && !thread.isFinish()) {
                    notFinish = true;
                } else if (thread != null && thread.failed) {
                    // a failed block is tried again from where it stopped, a few times
                    if (++retries[i] > RETRIES) {
                        // Setting exit also makes the other workers stop after their current
                        // buffer; progress is saved so a later call can resume.
                        exit = true;
                        fileService.update(downloadUrl, data);
                        throw new IOException("download failed: " + downloadUrl, thread.error);
                    }
                    notFinish = true;
                    // The new thread starts at the block start plus the bytes the failed thread
                    // had recorded in data.
                    threads[i] = startThread(i + 1);
                }
            }
            // Saved on every round, so an ended process loses at most about one round of progress.
            fileService.update(downloadUrl, data);
            listener.onDownloadSize(downloadSize);
        }

        // Waits for every worker, including those told to stop, so nothing is still writing when
        // progress is saved for the last time.
        for (DownloadThread thread : threads) {
            if (thread != null) {
                thread.join();
            }
        }
        // After a stop the counts are kept for resuming; after completion they are removed because
        // the file is whole.
        if (exit) {
            fileService.update(downloadUrl, data);
        } else {
            fileService.delete(downloadUrl);
        }
        Log.i(TAG, "downloaded " + downloadSize + " of " + fileSize + (exit ? " (stopped)" : ""));
        listener.onDownloaded();
        return downloadSize;
    }

    /** A thread for the rest of one block, or null when that block is complete. */
    private DownloadThread startThread(int threadId) throws IOException {
        // Example: with a block of 4 and 2 bytes saved for thread 2, start is 6 and end is 7.
        long start = block * (threadId - 1) + data.get(threadId);
        long end = Math.min(block * threadId, fileSize) - 1;
        // This happens when a block is finished or lies past the end: 2 bytes on 3 threads gives a
        // block of 1, and thread 3 gets start 2 and end 1.
        if (start > end) {
            return null;
        }
        DownloadThread thread = new DownloadThread(threadId, start, end);
        thread.start();
        return thread;
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(20 * 1000);
        // Asks for no compression, so Content-Length and byte ranges count bytes of the file
        // itself.
        conn.setRequestProperty("Accept-Encoding", "identity");
        return conn;
    }

    /** Downloads bytes start..end (inclusive) of the file into the same place of saveFile. */
    private class DownloadThread extends Thread {
        private final int threadId;
        private final long start;
        private final long end;
        private volatile boolean finish;
        private volatile boolean failed;
        private Exception error;

        DownloadThread(int threadId, long start, long end) {
            this.threadId = threadId;
            this.start = start;
            this.end = end;
        }

        boolean isFinish() {
            return finish;
        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            SaveItemFile itemFile = null;
            try {
                conn = open(downloadUrl);
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
                int code = conn.getResponseCode();
                // A 200 answer ignores the range and sends the whole file from byte 0, which lines
                // up only when this block also starts at 0.
                if (code != HttpURLConnection.HTTP_PARTIAL && !(code == HttpURLConnection.HTTP_OK && start == 0)) {
                    throw new IOException("server response " + code + " for a range of " + downloadUrl);
                }
                itemFile = new SaveItemFile(saveFile.getPath(), start);
                byte[] buffer = new byte[8 * 1024];
                // Continues from the same count that start was computed from, so data keeps
                // holding the bytes done in this block.
                long length = data.get(threadId);
                long left = end - start + 1;
                try (InputStream in = conn.getInputStream()) {
                    int len;
                    // Reads at most left bytes, so a thread never writes into the next block, even
                    // after a full 200 response.
                    while (!exit && left > 0 && (len = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                        // A negative result from SaveItemFile is treated as a failed write.
                        if (itemFile.write(buffer, 0, len) < 0) {
                            throw new IOException("cannot write " + saveFile);
                        }
                        left -= len;
                        length += len;
                        data.put(threadId, length);
                        append(len);
                    }
                }
                // The stream ended before the block did, so the thread is marked failed and the
                // polling loop restarts it.
                if (!exit && left > 0) {
                    throw new IOException("connection closed early: " + downloadUrl);
                }
            } catch (Exception e) {
                Log.w(TAG, "thread " + threadId + ": " + e);
                error = e;
                // failed is written before finish in finally, and both are volatile, so once the
                // loop sees finish it also sees failed and error.
                failed = true;
            } finally {
                if (itemFile != null) {
                    try {
                        itemFile.close();
                    } catch (IOException ignored) {
                    }
                }
                if (conn != null) {
                    conn.disconnect();
                }
                // Set last, so the loop never counts a thread as done while it still holds the
                // file or the connection.
                finish = true;
            }
        }
    }
}
