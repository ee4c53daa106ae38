package com.fenvano.fireemblem;

import static org.junit.Assert.assertEquals;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediaScannerTest {

	/** Plays the media provider's part: records each file that it is asked to scan. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * A copy-on-write list lets the test thread read it while the provider is called from
		 * another thread.
		 */
		static final List<String> scanned = new CopyOnWriteArrayList<String>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Each entry is method then argument, such as "scan_file /sdcard/now.png".
			scanned.add(method + " " + arg);
			return new Bundle();
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Polls at most 100 times 20 ms, about 2 s, and returns without failing; the assertions that
	 * follow report any shortfall.
	 */
	private static void awaitScans(int count) throws InterruptedException {
		for (int i = 0; i < 100 && MediaProvider.scanned.size() < count; i++)
			Thread.sleep(20);
	}

	@Test
	public void scansAtOnceWhenConnectedAndQueuesUntilConnected() throws Exception {
		// The list is static, so it is emptied before the provider is set up.
		MediaProvider.scanned.clear();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		MediaScanner scanner = new MediaScanner(RuntimeEnvironment.getApplication());
		scanner.scanFile("/sdcard/now.png", "image/png");
		awaitScans(1);
		assertEquals("[scan_file /sdcard/now.png]", MediaProvider.scanned.toString());

		// The connection is private, so reflection is used to reach it.
		Field field = MediaScanner.class.getDeclaredField("conn");
		field.setAccessible(true);
		MediaScannerConnection conn = (MediaScannerConnection) field.get(scanner);
		// While disconnected, the next scan must be held back rather than sent.
		conn.disconnect();
		scanner.scanFile("/sdcard/early.png", "image/png");
		// Waits 100 ms so that a scan sent by mistake would have time to reach the provider before
		// the count is checked.
		Thread.sleep(100);
		assertEquals(1, MediaProvider.scanned.size());
		// The connection comes up: it calls onMediaScannerConnected, which sends the queued file.
		conn.connect();
		// The held file arrives as the second entry, after the one sent earlier.
		awaitScans(2);
		assertEquals("scan_file /sdcard/early.png", MediaProvider.scanned.get(1));
	}
}
