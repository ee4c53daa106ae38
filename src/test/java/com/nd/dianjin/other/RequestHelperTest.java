package com.nd.dianjin.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.fenvano.fireemblem.Await;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	private final List<String> results = new CopyOnWriteArrayList<String>();

	private final WebServiceListener<Object> listener = new WebServiceListener<Object>() {
		public void onResponse(int code, Object result) {
			// A call gives, for example, "0:Float 12.5" for code 0 with a Float, or "-1:null" with
			// no result.
			results.add(code + ":" + (result == null ? null : result.getClass().getSimpleName() + " " + result));
		}
	};

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		StandInServer.stop();
		server = StandInServer.start();
		// As in a new process after a failed request: no session request in flight, the next goes out.
		RequestHelper.initRequested = false;
		RequestHelper.busy = true;
	}

	/** Sends the request and waits for its listener. */
	private String send(RequestHelper helper, ServiceRequest request) throws InterruptedException {
		// Taking the size before sending picks this request's own result, even when earlier
		// results are already in the list.
		final int before = results.size();
		helper.request(context, request, listener);
		Await.until(() -> results.size() > before);
		return results.get(before);
	}

	private int count(int act) {
		Integer count = server.requestCounts.get(act);
		// An act the server never received counts as 0.
		return count == null ? 0 : count;
	}

	@Test
	public void requestWithoutSessionWaitsForOneThenGoesOutAgain() throws Exception {
		// Without a session, 2005 goes out, one session request follows, and 2005 goes out again:
		// two 2005s and one 2001.
		assertEquals("0:Float 12.5", send(new RequestHelper(), new ServiceRequest(2005, "{}")));
		assertEquals(2, count(2005));
		assertEquals(1, count(2001));
		// The session id the helper keeps holds 32 elements.
		assertEquals(32, SessionIdRequest.getSessionId().length);

		// A new helper reuses the kept session: one more 2005 and no new 2001.
		assertEquals("0:Float 12.5", send(new RequestHelper(), new ServiceRequest(2005, "{}")));
		assertEquals(3, count(2005));
		assertEquals(1, count(2001));
	}

	@Test
	public void eachActGivesItsResultType() throws Exception {
		Map<String, String> offer = new HashMap<String, String>();
		offer.put("name", "Puzzle");
		server.offers.add(offer);
		RequestHelper helper = new RequestHelper();
		String list = send(helper, new ServiceRequest(2002, "{}"));
		assertTrue(list.startsWith("0:String "));
		// substring(9) drops the "0:String " prefix, leaving the JSON list of offers.
		assertEquals("Puzzle", new JSONArray(list.substring(9)).getJSONObject(0).getString("name"));
		// The same 2006 request answers 1 the first time and 0 the second.
		assertEquals("0:Integer 1", send(helper, new ServiceRequest(2006, "{\"amount\":10}")));
		assertEquals("0:Integer 0", send(helper, new ServiceRequest(2006, "{\"amount\":10}")));
		// Here 2005 reads 2.5, where tests without the 2006 requests read 12.5.
		assertEquals("0:Float 2.5", send(helper, new ServiceRequest(2005, "{}")));
		assertEquals("0:Integer 0", send(helper, new ServiceRequest(2008, "{\"id\":1}")));
		for (int act : new int[] {7, 2003, 2004, 2009})
			assertEquals("0:Integer 1", send(helper, new ServiceRequest(act, "{}")));
		// Act 2010 gives code 3 and no result.
		assertEquals("3:null", send(helper, new ServiceRequest(2010, "{}")));
	}

	@Test
	public void failuresCancelsAndKeyRenewals() throws Exception {
		RequestHelper helper = new RequestHelper();
		StandInServer.stop();
		// With the server stopped, the listener gets −1 and no result.
		assertEquals("-1:null", send(helper, new ServiceRequest(2005, "{}")));
		server = StandInServer.start();
		assertEquals("0:Float 12.5", send(helper, new ServiceRequest(2005, "{}")));

		AppBean app = new AppBean(new JSONObject("{\"id\":7,\"package\":\"com.example.game\"}"));
		// The check answers 0 before the download is recorded and −2 after it.
		assertEquals("0:Integer 0", send(helper, new PreviousDownloadChecker(context, app)));
		PreviousDownloadChecker.recordDownload(context, app);
		assertEquals("-2:null", send(helper, new PreviousDownloadChecker(context, app)));
		// Recording the download also sends its id and package to the server.
		assertEquals("{\"id\":7,\"package\":\"com.example.game\"}", server.downloadReports.get(0));

		// Each new server knows no session and wants its key: the key is saved and sent, and the
		// same helper renews its session as often as it must.
		for (int i = 1; i <= 6; i++) {
			StandInServer.stop();
			server = StandInServer.start();
			// Each new server wants its own key; it is stored under "key" in the publickey
			// preferences.
			server.publicKey = "key-" + i;
			assertEquals("0:Float 12.5", send(helper, new ServiceRequest(2005, "{}")));
			assertEquals("key-" + i, context.getSharedPreferences("publickey", 0).getString("key", null));
			// Every new server sees two session requests from the same helper.
			assertEquals(2, count(2001));
		}

		// A key that changes each time: five more session requests, then the waiting request fails.
		StandInServer.stop();
		// A key that changes on each request never lets the session settle, so the waiting request
		// ends with 1001.
		server = StandInServer.start();
		server.publicKey = "key-2";
		server.rotateKey = true;
		helper = new RequestHelper();
		assertEquals("1001:null", send(helper, new ServiceRequest(2005, "{}")));
		// Sleeping and idling lets any late session request reach the server before the count of 6
		// is checked.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(6, count(2001));
		// The next request still goes out, and renews the session once the key stays.
		server.rotateKey = false;
		assertEquals("0:Float 12.5", send(helper, new ServiceRequest(2005, "{}")));
	}
}
