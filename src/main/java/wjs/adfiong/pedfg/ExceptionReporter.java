package wjs.adfiong.pedfg;

import android.content.Context;

/** Uncaught-exception handler of the SDK's own threads: shows the message in a toast. */
class ExceptionReporter implements Thread.UncaughtExceptionHandler {

	static Context context;

	public void uncaughtException(Thread thread, Throwable throwable) {
		// The message is shown from a new thread; the failed thread is not reused.
		new ExceptionToastThread(this, throwable.getMessage()).start();
	}
}
