/*
 * Queues downloads so that at most one runs at a time. activeTasks holds running and waiting tasks
 * and pausedTasks holds paused ones. Each state change is saved through DownloadController and
 * broadcast as an ACTION_TASK Intent. The constructor makes sure the download directory exists and
 * restores saved tasks, starting those recorded as running. Pausing cancels the task and files a
 * fresh task with the same url, name and downloaded size. Completion, pause and removal each call
 * startNextWaiting to start the next waiting task.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.nd.dianjin.appdownload.DownloadReceiver;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class DownloadTaskManager {

	/**
	 * Sent as the type extra of every broadcast; receivers tell events apart by these values.
	 */
	public static final int TASK_TYPE_INIT = 0;
	public static final int TASK_TYPE_FINISH = 1;
	public static final int TASK_TYPE_PROGRESS = 2;
	public static final int TASK_TYPE_PAUSE = 3;
	public static final int TASK_TYPE_DELETE = 4;
	public static final int TASK_TYPE_START = 5;
	public static final int TASK_TYPE_ADD = 6;
	public static final int TASK_TYPE_ERROR = 99;

	private static final String TAG = "Downloader";

	Context context;
	/**
	 * Holds both running tasks (isWaiting false) and queued ones (isWaiting true).
	 */
	private List<DownloadTask> activeTasks;

	private List<DownloadTask> pausedTasks;

	public DownloadTaskManager(Context context) {

		// The directory is created before restoreTasks, which may start downloads into it.
		File userDir = new File(DownloadController.downloadDir);
		if (!userDir.isDirectory()) {
			userDir.mkdirs();
		}

		this.context = context;
		this.activeTasks = Collections
				.synchronizedList(new LinkedList<DownloadTask>());
		this.pausedTasks = Collections
				.synchronizedList(new LinkedList<DownloadTask>());

		restoreTasks();
	}

	public void getActiveCount() {
		if (activeTasks != null) {
			activeTasks.size();
		}
	}

	/**
	 * A malformed URL is printed and dropped; a url that is already known is ignored by
	 * enqueueTask.
	 */
	public synchronized void addTask(String fileUrl, String fileName) {
		try {
			enqueueTask(createTask(fileUrl, fileName));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

	}

	public synchronized void pauseAll() {
		// 遍历副本，暂停时会从列表中移除任务
		for (DownloadTask task : new ArrayList<DownloadTask>(this.activeTasks)) {
			pauseTask(task);
		}
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param url
	 */
	public synchronized void pauseTask(String url) {
		for (DownloadTask task : this.activeTasks) {
			// An empty url matches nothing, so the loop ends without pausing.
			if (TextUtils.isEmpty(url) || task == null) {
				continue;
			}
			if (task.getUrl().equals(url)) {
				pauseTask(task);
				// Returns right away because pauseTask removes the task from the list being
				// iterated.
				return;
			}
		}
	}

	public synchronized void resumeTask(String url) {
		for (DownloadTask task : this.pausedTasks) {
			if (task.getUrl().equals(url)) {
				continueTask(task);
				// continueTask removes the task from pausedTasks, so the loop must stop here.
				return;
			}
		}
	}

	/**
	 * Checks active tasks first, then paused ones; a match in the active list still lets the
	 * paused list be scanned.
	 */
	public synchronized void deleteTask(String url) {
		for (DownloadTask task : this.activeTasks) {
			if (task.getUrl().equals(url)) {
				deleteTask(task, true);
				break;
			}
		}

		for (DownloadTask task : this.pausedTasks) {
			if (task.getUrl().equals(url)) {
				deleteTask(task, false);
				return;
			}
		}
	}

	// 判断是否已添加下载任务.
	public synchronized boolean hasTask(String url) {
		// Searches both lists, so a paused url is not added a second time.
		for (DownloadTask task : this.activeTasks) {
			if (task.getUrl().equals(url)) {
				return true;
			}
		}

		for (DownloadTask task : this.pausedTasks) {
			if (task.getUrl().equals(url)) {
				return true;
			}
		}
		return false;
	}

	private DownloadTask createTask(String fileUrl, String fileName)
			throws MalformedURLException {
		// Each task gets its own listener bound to this manager and is saved under
		// DownloadController's download path.
		DownloadTaskListener listener = new DownloadTaskListener(this);
		return new DownloadTask(context, fileUrl,
				DownloadController.getDownloadPath(context), fileName,
				listener);
	}

	private synchronized int countRunning() {
		int count = 0;
		for (DownloadTask task : this.activeTasks) {
			// Callers treat a count below 1 as a free slot, so at most one download runs at a time.
			if (!task.isWaiting()) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Drops the saved record and the active entry only; it neither cancels the task nor
	 * broadcasts.
	 */
	void removeTask(DownloadTask task) {
		DownloadController.removeTaskRecord(context,
				task.getUrl());
		activeTasks.remove(task);
	}

	/**
	 * 恢复已保存的任务
	 */
	private void restoreTasks() {
		DownloadTask task;

		// A pause status goes to pausedTasks; waiting becomes an active waiting task; any other
		// status, including none, becomes active and is started.
		for (DownloadController.TaskRecord record : DownloadController.getTaskRecords(context)) {
			task = null;

			try {
				task = createTask(record.url, record.fileName);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}

			String status = DownloadController.getTaskStatus(context, record.url);
			String progress = DownloadController.getTaskProgress(context, record.url);

			if (!TextUtils.isEmpty(progress)) {
				// The saved downloaded size is parsed back so the task resumes from it.
				task.setDownloadedSize(Long.parseLong(progress));
			}

			if ("pause".equals(status)) {
				this.pausedTasks.add(task);
			} else {

				boolean waiting = "waiting".equals(status);

				this.activeTasks.add(task);

				task.setWaiting(waiting);

				notifyState(TASK_TYPE_ADD, task);

				if (!waiting) {
					// Started directly, without the countRunning check that enqueueTask uses.
					task.start(task.getUrl(), false);
				}
			}
		}
	}

	synchronized void onTaskCompleted(DownloadTask task) {
		// Tasks no longer active, for example paused or deleted ones, are ignored.
		if (this.activeTasks.contains(task)) {
			LogUtil.debug(TAG, "TaskCompleted: " + task.getFileName());

			notifyState(TASK_TYPE_FINISH, task);

			removeTask(task);

			startNextWaiting();
		}
	}

	synchronized void startNextWaiting() {
		for (DownloadTask task : this.activeTasks) {

			if (task.isWaiting()) {
				// Starts the first waiting task in list order, and only when nothing is running,
				// so at most one task starts per call.
				if (countRunning() < 1) {
					// start it
					LogUtil.debug(TAG, "NextTask: " + task.getFileName());

					task.setWaiting(false);
					task.start(task.getUrl(), false);

					DownloadController.saveRunningTask(context,
							task.getUrl(), task.getFileName());

					notifyState(TASK_TYPE_START, task);
					break;
				}
			}
		}
	}

	private synchronized void enqueueTask(DownloadTask task) {
		if (!hasTask(task.getUrl())) {
			// For example, with one task already running the count is 1, so the new task is saved
			// as waiting.
			if (countRunning() < 1) {
				task.start(task.getUrl(), false);
				task.setWaiting(false);
			} else {
				DownloadController.saveWaitingTask(context,
						task.getUrl(), task.getFileName());
				task.setWaiting(true);
			}

			// Added after the count so the new task does not count itself.
			this.activeTasks.add(task);
			notifyState(TASK_TYPE_ADD, task);

			LogUtil.debug(TAG, "AddTask: " + task.getFileName() + "; isWaiting:"
					+ task.isWaiting());
		}
	}

	/**
	 * 暂停下载任务
	 * 
	 * @param task
	 */
	synchronized void pauseTask(DownloadTask task) {

		LogUtil.debug(TAG, "PauseTask: " + task.getFileName());

		String url = task.getUrl();
		String fileName = task.getFileName();
		// Url, name and size are read before cancel, because the new paused task is built from
		// them.
		long progress = task.getDownloadedSize();

		notifyState(TASK_TYPE_PAUSE, task);
		task.cancel();

		DownloadTask newTask;
		try {
			// Removed before startNextWaiting so the freed slot counts as empty.
			this.activeTasks.remove(task);
			startNextWaiting();

			newTask = createTask(url, fileName);
			newTask.setDownloadedSize(progress);
			// moveToPaused also saves the downloaded size, which restoreTasks reads back later.
			moveToPaused(newTask);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 继续下载任务
	 * 
	 * @param task
	 */
	private synchronized void continueTask(DownloadTask task) {
		LogUtil.debug(TAG, "ContinueTask: " + task.getFileName());

		this.pausedTasks.remove(task);

		// Runs now if no task is running, otherwise it is queued as waiting; the START broadcast
		// carries is_waiting either way.
		if (countRunning() < 1) {

			task.setWaiting(false);

			task.start(task.getUrl(), false);

			activateTask(task);
		} else {
			task.setWaiting(true);
			queueTask(task);
		}

		notifyState(TASK_TYPE_START, task);

	}

	/**
	 * Broadcasts, drops the saved record, cancels the task, removes it from its list and then
	 * deletes its file.
	 */
	private synchronized void deleteTask(DownloadTask task, boolean active) {

		LogUtil.debug(TAG, "DeleteTask: " + task.getFileName() + "; isWating:"
				+ !active);

		String url = task.getUrl();
		String path = task.getFilePath();

		notifyState(TASK_TYPE_DELETE, task);

		// delete task record
		DownloadController.removeTaskRecord(context, url);

		task.cancel();

		if (active) {
			this.activeTasks.remove(task);
			// Only an active task frees a slot, so only this branch promotes a waiting task.
			startNextWaiting();
		} else {
			this.pausedTasks.remove(task);
		}

		// delete file
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	private void activateTask(DownloadTask task) {
		this.activeTasks.add(task);
		DownloadController.saveRunningTask(context, task.getUrl(),
				task.getFileName());
	}

	/**
	 * 下载任务队列
	 * 
	 * @param task
	 */
	private void queueTask(DownloadTask task) {
		this.activeTasks.add(task);
		DownloadController.saveWaitingTask(context, task.getUrl(),
				task.getFileName());
	}

	private void moveToPaused(DownloadTask task) {
		this.pausedTasks.add(task);
		DownloadController.savePausedTask(context, task.getUrl(),
				String.valueOf(task.getDownloadedSize()));
	}

	void notifyState(int type, DownloadTask task) {
		broadcastState(type, task, 0);
	}

	/**
	 * The extras depend on the type: FINISH sends file_size as a number, INIT and PAUSE send size
	 * and progress as strings, and error details are added only for a non-zero code.
	 */
	final void broadcastState(int type, DownloadTask task, int errorCode) {
		Intent intent = new Intent(DownloadReceiver.ACTION_TASK);

		intent.putExtra("type", type);
		intent.putExtra("file_url", task.getUrl());

		switch (type) {
		case TASK_TYPE_FINISH:
			intent.putExtra("file_size", task.getFileSize());

			break;
		case TASK_TYPE_ERROR:
			if (errorCode != 0) {
				intent.putExtra("error_code", errorCode);
				intent.putExtra("error_info",
						DownloadTask.getErrorMessage(context, errorCode));
			}
			break;
		case TASK_TYPE_ADD:
		case TASK_TYPE_START:
			LogUtil.info(TAG, "broadcastTask TASK_TYPE_ADD");
			intent.putExtra("is_waiting", task.isWaiting());
			break;
		case TASK_TYPE_INIT:
		case TASK_TYPE_PAUSE:
			intent.putExtra("file_size", task.getFileSize() + "");
			intent.putExtra("progress_progress", task.getDownloadedSize() + "");
			break;
		default:
			break;
		}
		context.sendBroadcast(intent);
	}

	void verifyFile(DownloadTask task, boolean deleteIfInvalid) {
		File file = new File(task.getFilePath());

		if (!file.isFile()) {
			return;
		}
	}
}
