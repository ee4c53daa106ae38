package com.nd.dianjin.other;

/** Hears from a DownloadTask, on the main thread. */
interface TaskListener {

	/** The download begins. */
	void onStart(DownloadTask task);

	/** The server answered and the file is open. */
	void onTaskReady(DownloadTask task);

	/** The download ended: 0 when the file is whole, else the error code. */
	void onTaskError(DownloadTask task, int errorCode);
}
