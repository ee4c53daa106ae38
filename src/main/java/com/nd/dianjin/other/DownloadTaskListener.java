/*
 * Receives callbacks from one DownloadTask and turns them into DownloadTaskManager actions. Start
 * is broadcast as init, readiness is saved as a running record, and the error callback also serves
 * as completion when errorCode is 0.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

class DownloadTaskListener implements TaskListener {

	private static final int RESP_ERROR_STORAGE = 1;
	private static final int RESP_ERROR_FILE_NOT_FOUND = 4;
	private static final int RESP_ERROR_UNKNOW = 7;

	final DownloadTaskManager manager;

	DownloadTaskListener(DownloadTaskManager downloader) {
		this.manager = downloader;
	}

	@Override
	public void onStart(DownloadTask task) {
		manager.notifyState(DownloadTaskManager.TASK_TYPE_INIT, task);
	}

	@Override
	public void onTaskReady(DownloadTask task) {
		// 更新task 的开始状态

		DownloadController.saveRunningTask(manager.context, task.getUrl(), task.getFileName());

	}

	@Override
	public void onTaskError(DownloadTask task, int errorCode) {

		// A zero code is the success path, handled in the else branch.
		if (errorCode != 0) {
			// broadcastTask error info
			manager.broadcastState(DownloadTaskManager.TASK_TYPE_ERROR, task, errorCode);

			// remove task if file not found
			if (RESP_ERROR_FILE_NOT_FOUND == errorCode) {

				// A missing file drops the task and its saved record, then frees the slot for the
				// next waiting task; no toast is shown.
				manager.removeTask(task);
				manager.verifyFile(task, true);
				manager.startNextWaiting();
			} else {

				String msg;
				// Storage errors get their own message; any other code uses the code-7 message
				// prefixed with the file name, and the task is then paused so it can be resumed.
				if (RESP_ERROR_STORAGE == errorCode) {
					msg = DownloadTask.getErrorMessage(manager.context, errorCode);
				} else {
					msg = DownloadTask.getErrorMessage(manager.context,
							RESP_ERROR_UNKNOW);
					if (task.getFileName() != null) {
						msg = task.getFileName() + " " + msg;
					}
				}
				Toast.makeText(manager.context, msg, Toast.LENGTH_LONG)
						.show();

				// pause task
				manager.pauseTask(task);
			}
		} else {

			// 下载完成

			manager.verifyFile(task, false);

			// remove dead task
			manager.onTaskCompleted(task);
		}

	}
}
