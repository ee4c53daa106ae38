/*
 * Shows a remote icon in an ImageView. A cached bitmap is set at once; otherwise the default asset
 * image is set and a new thread fetches and decodes the address. That thread caches the bitmap
 * under its address and posts it back to the main thread. The view's tag holds the address it last
 * asked for, so a late result is applied only if the view still wants it. One shared instance
 * keeps the context and default image of its first caller.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shows icons from their addresses: the default image (an asset) at once, the icon once it is
 * fetched on a worker thread. Fetched icons are kept.
 */
public class ImageLoader {

	private static ImageLoader instance;

	private final Context context;

	private final String defaultImage;

	/**
	 * This map is concurrent because worker threads put into it while the main thread reads it;
	 * entries are never removed.
	 */
	private final Map<String, Bitmap> icons = new ConcurrentHashMap<String, Bitmap>();

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ImageLoader(Context context, String defaultImage) {
		this.context = context.getApplicationContext();
		this.defaultImage = defaultImage;
	}

	public static synchronized ImageLoader getInstance(Context context, String defaultImage) {
		if (instance == null)
			instance = new ImageLoader(context, defaultImage);
		return instance;
	}

	public void loadImage(final String url, final ImageView view) {
		view.setTag(url);
		// A null address skips the cache and leaves the default image showing.
		Bitmap icon = url == null ? null : icons.get(url);
		if (icon != null) {
			view.setImageBitmap(icon);
			return;
		}
		view.setImageDrawable(StyleHelper.getDrawable(context, defaultImage));
		if (url == null || url.length() == 0)
			return;
		new Thread("ImageLoader") {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap fetched = BitmapFactory.decodeStream(in);
					in.close();
					if (fetched == null)
						return;
					icons.put(url, fetched);
					mainHandler.post(new Runnable() {
						public void run() {
							// The row may show another app by now.
							if (url.equals(view.getTag()))
								view.setImageBitmap(fetched);
						}
					});
				} catch (Exception e) {
					LogUtil.warn("ImageLoader", url + ": " + e);
				}
			}
		}.start();
	}
}
