package com.nd.dianjin.other;

import java.io.Serializable;

/** A download of an offered app that DownloadManager tracks. */
public class DownloadBean implements Serializable {

	private final AppBean appBean;

	public DownloadBean(AppBean appBean) {
		this.appBean = appBean;
	}

	public AppBean getAppBean() {
		return appBean;
	}

	/**
	 * Progress lives on the AppBean, so the bean and every holder of that app share it.
	 */
	public int getProgress() {
		return appBean.getProgress();
	}

	public void setProgress(int progress) {
		appBean.setProgress(progress);
	}
}
