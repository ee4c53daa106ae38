/*
 * Holds one offered app parsed from a JSON object, plus the install state and download percent
 * that the download code changes later. Being Serializable, it can travel as an intent extra and
 * be saved inside a DownloadBean.
 */
package com.nd.dianjin.other;

import org.json.JSONObject;

import java.io.Serializable;

/** An app that the offer wall offers (one item of act 2002's list), with its download state. */
public class AppBean implements Serializable {

	private int id;
	private String name;
	private String packageName;
	private boolean game;
	private String version;
	private int size;
	private int money;
	private String moneyUnit;
	private String moneyName;
	private String iconUrl;
	private String downloadUrl;
	private String summary;
	/**
	 * A new app counts as not installed until something sets another state.
	 */
	private AppConstants.AppInstallState appInstallState = AppConstants.AppInstallState.APP_NOT_INSTALLED;
	private int progress;

	public AppBean() {
	}

	/**
	 * Missing keys don't throw: optInt gives 0 and optString gives an empty string, so a missing
	 * download address is empty, not null.
	 */
	public AppBean(JSONObject json) {
		id = json.optInt("id");
		name = json.optString("name");
		packageName = json.optString("package");
		// Only the type "game" marks a game; any other or missing type counts as an app.
		game = "game".equals(json.optString("type"));
		version = json.optString("version");
		size = json.optInt("size");
		money = json.optInt("money");
		moneyUnit = json.optString("moneyUnit");
		moneyName = json.optString("moneyName");
		iconUrl = json.optString("icon");
		// The download address is the key by which DownloadManager finds the tracked download.
		downloadUrl = json.optString("download");
		summary = json.optString("summary");
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPackageName() {
		return packageName;
	}

	public boolean isGame() {
		return game;
	}

	public String getVersion() {
		return version;
	}

	public int getSize() {
		return size;
	}

	public int getMoney() {
		return money;
	}

	public String getMoneyUnit() {
		return moneyUnit;
	}

	public String getMoneyName() {
		return moneyName;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public String getSummary() {
		return summary;
	}

	public AppConstants.AppInstallState getAppInstallState() {
		return appInstallState;
	}

	public void setAppInstallState(AppConstants.AppInstallState appInstallState) {
		this.appInstallState = appInstallState;
	}

	/** Percent downloaded. */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
