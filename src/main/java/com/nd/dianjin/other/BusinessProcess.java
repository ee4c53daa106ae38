package com.nd.dianjin.other;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The way back from the server. A server answer is an act and an error code (four bytes each,
 * high byte first) followed by the text in UTF-8.
 */
class BusinessProcess {

	/**
	 * The what of the message sent to the caller's handler.
	 */
	static final int SUCCESS = 0;
	static final int FAILURE = 1;
	static final int CANCELLED = 2;

	enum ResponseType {
		JSONObject, JSONArray, Raw
	}

	interface JsonObjectCallback {
		void handle(JSONObject response) throws CallbackException;
	}

	interface JsonArrayCallback {
		void handle(JSONArray response) throws CallbackException;
	}

	interface RawCallback {
		void handle(InputStream response) throws CallbackException;
	}

	static class CallbackException extends Exception {
	}

	private static Looper responseLooper;

	/** The looper where answers are read, off the main thread. */
	private static synchronized Looper getResponseLooper() {
		if (responseLooper == null) {
			HandlerThread thread = new HandlerThread("BusinessProcess");
			thread.start();
			responseLooper = thread.getLooper();
		}
		return responseLooper;
	}

	/**
	 * One request's answer: takes ServiceRequestThread's message, reads the answer through
	 * ResponseDispatcher and sends the outcome to handler.
	 */
	static class Task extends Handler {
		final Handler handler;
		final ResponseType responseType;
		final Object callback;

		Task(Handler handler, ResponseType responseType, Object callback) {
			// Bound to the response looper, so reading the stream never blocks the caller's
			// thread.
			super(getResponseLooper());
			this.handler = handler;
			this.responseType = responseType;
			this.callback = callback;
		}

		@Override
		public void handleMessage(Message msg) {
			// arg1 is 0 with the stream in obj, 300 when cancelled, and otherwise an error with a
			// ServiceError.Type in obj.
			if (msg.arg1 == 0) {
				new ResponseDispatcher(this, (InputStream) msg.obj).run();
			} else if (msg.arg1 == 300) {
				BusinessProcess.sendMessage(handler, handler.obtainMessage(CANCELLED));
			} else {
				onError((ServiceError.Type) msg.obj);
			}
		}

		void onError(ServiceError.Type type) {
			BusinessProcess.sendMessage(handler, handler.obtainMessage(FAILURE, type));
		}
	}

	/** Reads an answer into head and returns its text; null when it can't be read. */
	static String readResponse(InputStream stream, ResponseHead head) {
		try {
			DataInputStream in = new DataInputStream(stream);
			// A stream shorter than eight bytes throws EOFException, and the method returns null.
			head.setAct(in.readInt());
			head.setResponErrorCode(in.readInt());
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;)
				text.write(buffer, 0, n);
			in.close();
			// Decoded only once the whole body is read, so a UTF-8 character split across reads
			// stays whole.
			return text.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.error("BusinessProcess", "readResponse " + e);
			return null;
		}
	}

	static void sendMessage(Handler handler, Message msg) {
		handler.sendMessage(msg);
	}
}
