// Stand-in for the m3u8 download library the app expects under its own package (source absent).
// download() runs on a worker thread: it fetches the playlist over HTTP (following a master
// playlist to its first variant), saves each segment and key file into the temp dir (segments
// already there are kept, so a download resumes), then writes at the save path a playlist that
// points at those local files. stop() cancels; no callback follows a stop.
package com.ixdalio.qx.download.m3u8;

import com.ixdalio.qx.download.m3u8.entity.OnDownloadListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3U8DownloadTask {
    private static final int TIMEOUT_MS = 20_000;
    private static final Pattern KEY_URI = Pattern.compile("URI=\"([^\"]+)\"");

    private final String taskId;
    private volatile String tempDir;
    private volatile String saveFilePath;
    private volatile boolean running;
    private volatile boolean cancelled;
    private volatile long allFileSize;
    private Thread worker;

    public M3U8DownloadTask(String taskId) {
        this.taskId = taskId;
    }

    public void setTempDir(String tempDir) {
        this.tempDir = tempDir;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    /** Estimated total size in bytes, from the segments downloaded so far. */
    public long getAllFileSize() {
        return allFileSize;
    }

    public boolean isRunning() {
        return running;
    }

    public synchronized void download(final String url, final OnDownloadListener listener) {
        if (running) {
            return;
        }
        cancelled = false;
        running = true;
        worker = new Thread(() -> {
            try {
                run(url, listener);
                running = false;
                if (!cancelled) {
                    listener.onSuccess();
                }
            } catch (Throwable t) {
                running = false;
                if (!cancelled) {
                    listener.onError(t);
                }
            }
        }, "m3u8-" + taskId);
        worker.start();
    }

    public synchronized void stop() {
        cancelled = true;
        running = false;
        if (worker != null && worker != Thread.currentThread()) {
            worker.interrupt();
        }
        worker = null;
    }

    private void run(String url, OnDownloadListener listener) throws IOException {
        if (tempDir == null || saveFilePath == null) {
            throw new IllegalStateException("temp dir and save file path must be set");
        }
        listener.onStart();
        File tmp = new File(tempDir);
        if (!tmp.isDirectory() && !tmp.mkdirs()) {
            throw new IOException("cannot create " + tmp);
        }
        URL playlistUrl = new URL(url);
        List<String> lines = readLines(playlistUrl);
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                String variant = nextUri(lines, i + 1);
                if (variant != null) {
                    playlistUrl = new URL(playlistUrl, variant);
                    lines = readLines(playlistUrl);
                }
                break;
            }
        }
        int totalTs = 0;
        for (String line : lines) {
            if (isUri(line)) {
                totalTs++;
            }
        }
        if (totalTs == 0) {
            throw new IOException("no segments in " + url);
        }
        List<String> local = new ArrayList<>();
        long currentSize = 0;
        int curTs = 0;
        int keys = 0;
        for (String line : lines) {
            checkCancelled();
            if (line.startsWith("#EXT-X-KEY")) {
                Matcher m = KEY_URI.matcher(line);
                if (m.find()) {
                    File keyFile = new File(tmp, "key_" + (keys++) + ".key");
                    fetch(new URL(playlistUrl, m.group(1)), keyFile);
                    line = line.substring(0, m.start(1)) + keyFile.getAbsolutePath() + line.substring(m.end(1));
                }
                local.add(line);
            } else if (isUri(line)) {
                File segment = new File(tmp, "seg_" + curTs + ".ts");
                if (!segment.isFile() || segment.length() == 0) {
                    fetch(new URL(playlistUrl, line.trim()), segment);
                }
                currentSize += segment.length();
                curTs++;
                allFileSize = currentSize * totalTs / curTs;
                local.add(segment.getAbsolutePath());
                listener.onDownloading(currentSize, totalTs, curTs);
                listener.onProgress(currentSize);
            } else {
                local.add(line);
            }
        }
        checkCancelled();
        allFileSize = currentSize;
        File out = new File(saveFilePath);
        File parent = out.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        try (Writer w = new OutputStreamWriter(new FileOutputStream(out), StandardCharsets.UTF_8)) {
            for (String line : local) {
                w.write(line);
                w.write('\n');
            }
        }
    }

    private void checkCancelled() throws IOException {
        if (cancelled) {
            throw new IOException("stopped");
        }
    }

    private static boolean isUri(String line) {
        String t = line.trim();
        return !t.isEmpty() && !t.startsWith("#");
    }

    private static String nextUri(List<String> lines, int from) {
        for (int i = from; i < lines.size(); i++) {
            if (isUri(lines.get(i))) {
                return lines.get(i).trim();
            }
        }
        return null;
    }

    private List<String> readLines(URL url) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = open(url)) {
            copy(in, buffer);
        }
        List<String> lines = new ArrayList<>();
        for (String line : buffer.toString("UTF-8").split("\r?\n")) {
            lines.add(line);
        }
        if (lines.isEmpty() || !lines.get(0).trim().startsWith("#EXTM3U")) {
            throw new IOException("not an m3u8 playlist: " + url);
        }
        return lines;
    }

    private void fetch(URL url, File target) throws IOException {
        File part = new File(target.getPath() + ".part");
        try (InputStream in = open(url); OutputStream out = new FileOutputStream(part)) {
            copy(in, out);
        }
        if (!part.renameTo(target)) {
            throw new IOException("cannot write " + target);
        }
    }

    private static InputStream open(URL url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        int code = connection.getResponseCode();
        if (code / 100 != 2) {
            connection.disconnect();
            throw new IOException("HTTP " + code + " for " + url);
        }
        return connection.getInputStream();
    }

    private void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[32 * 1024];
        int n;
        while ((n = in.read(buffer)) > 0) {
            checkCancelled();
            out.write(buffer, 0, n);
        }
    }
}
