package com.nd.dianjin.other;

import java.io.Serializable;

/** An app that the offer wall offers. */
public class AppBean implements Serializable {

	private int id;

	private String packageName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
