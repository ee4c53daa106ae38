package com.nd.dianjin.appdownload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.nd.dianjin.customcontrol.DownloadProgressBar;
import com.nd.dianjin.other.AppConstants;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.DownloadBean;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadManager;
import com.nd.dianjin.other.DownloadTaskManager;
import com.nd.dianjin.other.LogUtil;
import com.nd.dianjin.other.PreviousDownloadChecker;
import com.nd.dianjin.other.RequestHelper;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Hears the download tasks' broadcasts (registered by DownloadController) and keeps the tracked
 * DownloadBean, DownloadController's flags and the bound progress bars up to date; then it
 * broadcasts AppConstants.DOWNLOAD_ACTION with the bean, so that the screens redraw. A finished
 * download is recorded in the history and reported to the server.
 */
public class DownloadReceiver extends BroadcastReceiver {

	public static final String ACTION_TASK = "com.nd.dianjin.DOWNLOAD_TASK";

	private static DownloadReceiver instance;

	/** Each bound bar and the address it follows. */
	private final Map<View, String> bars = new WeakHashMap<View, String>();

	/**
	 * Lazily made, and synchronized so that two first callers still share one receiver.
	 */
	public static synchronized DownloadReceiver getInstance() {
		if (instance == null)
			instance = new DownloadReceiver();
		return instance;
	}

	/**
	 * Each bar follows one address, and binding it again replaces that address. Keys are held
	 * weakly, so a bar that is never unbound drops out once it is collected.
	 */
	public void bind(DownloadProgressBar bar, String url, String activityName) {
		bars.put(bar, url);
	}

	public void unbind(View bar) {
		bars.remove(bar);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Every task broadcast needs "file_url", because stopped() and updateBars() call equals on
		// it.
		String url = intent.getStringExtra("file_url");
		// Null for an address that is not tracked. The running flags still change, but nothing is
		// saved or broadcast.
		DownloadBean bean = DownloadManager.getInstance().getDownloadBeanByUrl(url);
		switch (intent.getIntExtra("type", -1)) {
		case DownloadTaskManager.TASK_TYPE_ADD:
		case DownloadTaskManager.TASK_TYPE_START:
			// A queued task shows as downloading but does not take over the running flags.
			if (!intent.getBooleanExtra("is_waiting", false)) {
				DownloadController.isDownloading = true;
				DownloadController.currentDownloadUrl = url;
			}
			setState(bean, AppInstallState.APP_DOWNLOADING);
			break;
		case DownloadTaskManager.TASK_TYPE_PROGRESS:
			// Progress moves the bound bars only; the screens redraw on changes of state.
			if (bean != null) {
				bean.setProgress(intent.getIntExtra("progress", 0));
				updateBars(url, bean);
			}
			// Returns instead of breaking, which skips the save and the broadcast.
			return;
		case DownloadTaskManager.TASK_TYPE_PAUSE:
			stopped(url);
			setState(bean, AppInstallState.APP_DOWNLOAD_PAUSE);
			break;
		case DownloadTaskManager.TASK_TYPE_DELETE:
			dropped(url, bean);
			break;
		case DownloadTaskManager.TASK_TYPE_ERROR:
			// A missing file drops the task; other errors pause it, which comes as its own broadcast.
			if (intent.getIntExtra("error_code", 0) == 4)
				dropped(url, bean);
			// Other errors fall through to a save and broadcast with the state unchanged.
			break;
		case DownloadTaskManager.TASK_TYPE_FINISH:
			stopped(url);
			setState(bean, AppInstallState.APP_DOWNLOADED_NOT_INSTALL);
			if (bean != null) {
				// Set to 100 whatever the last progress broadcast held.
				bean.setProgress(100);
				report(context, bean);
			}
			break;
		// An unknown or missing type (-1) is ignored.
		default:
			return;
		}
		// An untracked address stops here, after the flags are updated.
		if (bean == null)
			return;
		updateBars(url, bean);
		// Every change of state is written to disk before the screens are told.
		DownloadManager.getInstance().save();
		Intent changed = new Intent(AppConstants.DOWNLOAD_ACTION);
		changed.putExtra("download", bean);
		context.sendBroadcast(changed);
	}

	private void updateBars(String url, DownloadBean bean) {
		for (Map.Entry<View, String> bound : bars.entrySet()) {
			if (url.equals(bound.getValue()))
				((DownloadProgressBar) bound.getKey()).bindInfo(bean.getAppBean());
		}
	}

	/**
	 * Clears the flag only when this address is the running one. Stopping a queued task leaves the
	 * flag as it is.
	 */
	private static void stopped(String url) {
		if (url.equals(DownloadController.currentDownloadUrl))
			DownloadController.isDownloading = false;
	}

	/** The task is gone: the app is not installed and its download no longer tracked. */
	private static void dropped(String url, DownloadBean bean) {
		stopped(url);
		setState(bean, AppInstallState.APP_NOT_INSTALLED);
		if (bean != null) {
			// Reset so that any screen still holding this AppBean shows no progress.
			bean.setProgress(0);
			DownloadManager.getInstance().removeDownloadBean(bean);
		}
	}

	private static void setState(DownloadBean bean, AppInstallState state) {
		if (bean != null)
			bean.getAppBean().setAppInstallState(state);
	}

	/** Records the download in the history and reports it with a PreviousDownloadChecker. */
	private static void report(Context context, DownloadBean bean) {
		PreviousDownloadChecker checker = new PreviousDownloadChecker(context, bean.getAppBean());
		PreviousDownloadChecker.recordDownload(context, bean.getAppBean());
		// The answer is only logged, and a failed report is not retried.
		new RequestHelper().request(context, checker, new WebServiceListener<Object>() {
			public void onResponse(int code, Object result) {
				LogUtil.info("DownloadReceiver", "download report: " + code);
			}
		});
	}
}
