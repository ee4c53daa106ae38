package com.nd.dianjin.other;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Environment;

import com.nd.dianjin.appdownload.DownloadReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The screens' door to the downloads, over one DownloadTaskManager. Each task is recorded in
 * SharedPreferences as "status|progress|file name" under its address, status being running,
 * waiting or pause, so that a new manager can restore the queue.
 */
public class DownloadController {

	/** A download is running; currentDownloadUrl is its address. */
	public static boolean isDownloading = false;

	/**
	 * Not cleared when the download stops, so check isDownloading first.
	 */
	public static String currentDownloadUrl;

	static String downloadDir;

	static DownloadTaskManager manager;

	private static final String RECORDS = "dianjin_download_tasks";

	/**
	 * The manager, made on first use: it reads back the tracked downloads, registers the
	 * DownloadReceiver and restores the recorded tasks.
	 */
	public static synchronized DownloadTaskManager getManager(Context context) {
		if (manager == null) {
			// The application context, so the receiver and the manager outlive the screen that
			// first asked.
			Context app = context.getApplicationContext();
			downloadDir = getDownloadPath(app);
			// Tracked downloads are read back before the receiver is registered and the tasks are
			// restored, so the first broadcasts find their beans.
			DownloadManager.getInstance().load(app);
			app.registerReceiver(DownloadReceiver.getInstance(), new IntentFilter(DownloadReceiver.ACTION_TASK));
			manager = new DownloadTaskManager(app);
		}
		return manager;
	}

	public static void startDownload(Context context, String url, String name) {
		// The task's file name is derived from the address.
		getManager(context).addTask(url, UrlOpener.getFileName(url));
	}

	public static void pauseDownload(Context context, String url) {
		getManager(context).pauseTask(url);
	}

	public static void resumeDownload(Context context, String url) {
		getManager(context).resumeTask(url);
	}

	public static void cancelDownload(Context context, String url) {
		getManager(context).deleteTask(url);
	}

	public static String getDownloadPath(Context context) {
		// For example, /sdcard/dianjin/ when the external storage root is /sdcard.
		return Environment.getExternalStorageDirectory().getPath() + "/dianjin/";
	}

	static class TaskRecord {
		final String url;
		final String fileName;

		TaskRecord(String url, String fileName) {
			this.url = url;
			this.fileName = fileName;
		}
	}

	private static SharedPreferences records(Context context) {
		return context.getSharedPreferences(RECORDS, Context.MODE_PRIVATE);
	}

	/** Field 0 (status), 1 (progress) or 2 (file name) of the address's record; "" without one. */
	private static String field(Context context, String url, int index) {
		String record = records(context).getString(url, null);
		// Split into at most three fields, so a file name containing '|' stays whole. For example,
		// "pause|42|a.apk" gives "42" for field 1.
		return record == null ? "" : record.split("\\|", 3)[index];
	}

	private static void save(Context context, String url, String status, String progress, String fileName) {
		// commit writes synchronously. A '|' in the status or progress would shift the fields.
		records(context).edit().putString(url, status + "|" + progress + "|" + fileName).commit();
	}

	static List<TaskRecord> getTaskRecords(Context context) {
		List<TaskRecord> list = new ArrayList<TaskRecord>();
		// Every key in the preferences file is taken as an address.
		for (Map.Entry<String, ?> record : records(context).getAll().entrySet())
			list.add(new TaskRecord(record.getKey(), field(context, record.getKey(), 2)));
		return list;
	}

	static String getTaskStatus(Context context, String url) {
		return field(context, url, 0);
	}

	static String getTaskProgress(Context context, String url) {
		return field(context, url, 1);
	}

	static void saveRunningTask(Context context, String url, String fileName) {
		// Keeps the stored progress, which is "" when there was no record.
		save(context, url, "running", getTaskProgress(context, url), fileName);
	}

	static void saveWaitingTask(Context context, String url, String fileName) {
		save(context, url, "waiting", getTaskProgress(context, url), fileName);
	}

	static void savePausedTask(Context context, String url, String progress) {
		// The file name comes from the address, not from the stored record.
		save(context, url, "pause", progress, UrlOpener.getFileName(url));
	}

	static void removeTaskRecord(Context context, String url) {
		records(context).edit().remove(url).commit();
	}
}
