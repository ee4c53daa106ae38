package com.nd.dianjin.other;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The downloads that the SDK tracks, saved to a file in the app's files folder and read back. */
public class DownloadManager {

	private static DownloadManager instance;

	/**
	 * Copy-on-write, so broadcasts and screens can iterate while downloads are added or removed
	 * without ConcurrentModificationException.
	 */
	private final List<DownloadBean> downloads = new CopyOnWriteArrayList<DownloadBean>();

	private File file;

	public static synchronized DownloadManager getInstance() {
		if (instance == null)
			instance = new DownloadManager();
		return instance;
	}

	/** Reads back the saved downloads that are not tracked yet; save() writes to the same file. */
	void load(Context context) {
		// Set even when the file is missing, so the first save() creates it.
		file = new File(context.getFilesDir(), "dianjin_downloads");
		if (!file.exists())
			return;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			for (Object saved : (List<?>) in.readObject()) {
				DownloadBean bean = (DownloadBean) saved;
				// For the same address, a bean tracked before loading wins over the saved one.
				if (getDownloadBeanByUrl(bean.getAppBean().getDownloadUrl()) == null)
					downloads.add(bean);
			}
			in.close();
		} catch (Exception e) {
			LogUtil.error("DownloadManager", "load " + e);
		}
	}

	public void save() {
		// Nothing is written until load() has set the file.
		if (file == null)
			return;
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
			// Written as an ArrayList snapshot of the list at this moment.
			out.writeObject(new ArrayList<DownloadBean>(downloads));
			out.close();
		} catch (Exception e) {
			LogUtil.error("DownloadManager", "save " + e);
		}
	}

	/** Tracks the download, in place of one tracked for the same address. */
	public void addDownloadBean(DownloadBean bean) {
		// Keeps one bean per address by removing the old one first.
		DownloadBean old = getDownloadBeanByUrl(bean.getAppBean().getDownloadUrl());
		if (old != null)
			downloads.remove(old);
		downloads.add(bean);
	}

	public void removeDownloadBean(DownloadBean bean) {
		downloads.remove(bean);
	}

	public DownloadBean getDownloadBeanByUrl(String url) {
		for (DownloadBean bean : downloads) {
			// Matches on the exact address string, and the first match wins.
			if (bean.getAppBean().getDownloadUrl().equals(url))
				return bean;
		}
		return null;
	}

	public List<DownloadBean> getDownloadBeans() {
		// The live list: removing through it stops tracking.
		return downloads;
	}
}
