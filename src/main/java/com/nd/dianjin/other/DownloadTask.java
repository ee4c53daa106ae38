/*
 * Downloads one file on a worker thread and writes it into getFilePath() through a
 * RandomAccessFile, resuming at downloadedSize with an HTTP Range header. The listener hears
 * onStart, then onTaskReady once the server has answered and the file is open, then onTaskError
 * with 0 or an error code. Each call is posted to the main thread and is dropped once cancel has
 * set cancelled. Progress goes out as a broadcast of the whole-number percent each time it
 * changes. The four volatile fields are shared between the worker thread and callers on other
 * threads.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.nd.dianjin.appdownload.DownloadReceiver;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file over HTTP on its own thread into path + fileName. It resumes from the size
 * already downloaded with a Range request, broadcasts its progress and tells its listener on the
 * main thread.
 */
public class DownloadTask {

	/**
	 * These codes go to onTaskError; getErrorMessage gives the generic message for any code other
	 * than 1 and 4.
	 */
	static final int ERROR_STORAGE = 1;
	static final int ERROR_FILE_NOT_FOUND = 4;
	static final int ERROR_UNKNOWN = 7;

	private final Context context;
	private final String url;
	private final String path;
	private final String fileName;
	private final TaskListener listener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private volatile long downloadedSize;
	private volatile long fileSize;
	private volatile boolean waiting;
	private volatile boolean cancelled;

	public DownloadTask(Context context, String url, String path, String fileName,
			TaskListener listener) throws MalformedURLException {
		// The URL is built only to check the address, so a malformed one throws here rather than
		// later on the download thread.
		new URL(url);
		this.context = context;
		this.url = url;
		this.path = path;
		this.fileName = fileName;
		this.listener = listener;
	}

	public static String getErrorMessage(Context context, int errorCode) {
		switch (errorCode) {
		case ERROR_STORAGE:
			return "存储卡不可用或空间不足";
		case ERROR_FILE_NOT_FOUND:
			return "下载文件不存在";
		default:
			return "下载失败，请稍后重试";
		}
	}

	public String getUrl() {
		return url;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFilePath() {
		return path + fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public boolean isWaiting() {
		return waiting;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	/** Starts the download thread; restart drops the size already downloaded. */
	public void start(final String address, boolean restart) {
		if (restart)
			downloadedSize = 0;
		// The address passed to start is what gets fetched; the url field only keys the progress
		// broadcasts.
		new Thread("DownloadTask") {
			public void run() {
				download(address);
			}
		}.start();
	}

	/** Stops the download and tells the listener nothing more; the file stays. */
	public void cancel() {
		// The read loop stops at its next check, and callbacks already posted but not yet run are
		// dropped as well.
		cancelled = true;
	}

	/**
	 * Event 0 is onStart, 1 is onTaskReady and any other value is onTaskError with errorCode.
	 * cancelled is read when the Runnable runs, so a cancel between the post and the run still
	 * suppresses the callback.
	 */
	private void tell(final int event, final int errorCode) {
		mainHandler.post(new Runnable() {
			public void run() {
				if (cancelled)
					return;
				if (event == 0)
					listener.onStart(DownloadTask.this);
				else if (event == 1)
					listener.onTaskReady(DownloadTask.this);
				else
					listener.onTaskError(DownloadTask.this, errorCode);
			}
		});
	}

	private void download(String address) {
		tell(0, 0);
		// The code an IOException maps to is ERROR_STORAGE only while the file is being opened and
		// seeked. Before and after that it is ERROR_UNKNOWN.
		int error = ERROR_UNKNOWN;
		RandomAccessFile file = null;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			if (downloadedSize > 0)
				connection.setRequestProperty("Range", "bytes=" + downloadedSize + "-");
			int status = connection.getResponseCode();
			if (status == HttpURLConnection.HTTP_NOT_FOUND) {
				tell(2, ERROR_FILE_NOT_FOUND);
				return;
			}
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_PARTIAL) {
				tell(2, ERROR_UNKNOWN);
				return;
			}
			// A 200 means the server ignored the Range header, so writing starts again at byte 0.
			if (status == HttpURLConnection.HTTP_OK)
				downloadedSize = 0;
			// For a 206 the content length is only the remainder. For example, 3000 bytes already
			// held plus 7000 gives a fileSize of 10000.
			fileSize = downloadedSize + connection.getContentLength();
			error = ERROR_STORAGE;
			file = new RandomAccessFile(getFilePath(), "rw");
			file.seek(downloadedSize);
			error = ERROR_UNKNOWN;
			tell(1, 0);
			InputStream in = connection.getInputStream();
			byte[] buffer = new byte[4096];
			int percent = -1;
			// cancelled is checked before each read, so a cancel ends the loop after the buffer
			// being written.
			for (int n; !cancelled && (n = in.read(buffer)) > 0;) {
				file.write(buffer, 0, n);
				downloadedSize += n;
				// A broadcast goes out only when the integer percent changes. With a fileSize of
				// 10000 and full 4096-byte reads, the values 40, 81 and 100 are sent.
				if (fileSize > 0 && downloadedSize * 100 / fileSize != percent) {
					percent = (int) (downloadedSize * 100 / fileSize);
					broadcastProgress(percent);
				}
			}
			in.close();
			// A stream that ends short of fileSize becomes an IOException, so the listener gets
			// ERROR_UNKNOWN instead of success.
			if (!cancelled && downloadedSize < fileSize)
				throw new IOException("the connection closed early");
			if (!cancelled) {
				// This cuts off any longer leftover from an earlier file at this path, then event
				// 2 with code 0 reports success.
				file.setLength(downloadedSize);
				tell(2, 0);
			}
		} catch (IOException e) {
			LogUtil.warn("DownloadTask", fileName + ": " + e);
			tell(2, error);
		} finally {
			// The file is closed on every path; after the early status returns it is still null.
			try {
				if (file != null)
					file.close();
			} catch (IOException e) {
				LogUtil.warn("DownloadTask", fileName + ": " + e);
			}
		}
	}

	private void broadcastProgress(int percent) {
		Intent intent = new Intent(DownloadReceiver.ACTION_TASK);
		intent.putExtra("type", DownloadTaskManager.TASK_TYPE_PROGRESS);
		intent.putExtra("file_url", url);
		intent.putExtra("progress", percent);
		context.sendBroadcast(intent);
	}
}
