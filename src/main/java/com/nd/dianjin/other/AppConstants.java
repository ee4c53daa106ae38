package com.nd.dianjin.other;

public class AppConstants {

	/** Broadcast, with the DownloadBean in "download", when a download starts or changes. */
	public static final String DOWNLOAD_ACTION = "com.nd.dianjin.DOWNLOAD";

	/**
	 * The last three follow a download; DownloadReceiver sets them from task broadcasts.
	 */
	public enum AppInstallState {
		APP_NOT_INSTALLED, APP_INSTALLED, APP_CAN_UPDATE, APP_DOWNLOADING, APP_DOWNLOAD_PAUSE, APP_DOWNLOADED_NOT_INSTALL
	}
}
