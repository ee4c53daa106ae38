/*
 * Reads one response on a task's behalf into text plus a parsed head, then chooses where it goes.
 * A successful act-2002 reply is parsed according to the task's response type and given straight
 * to the task's callback. Any other act-2002 reply, except codes 1001 and 2, is reported to the
 * task as a server error. Everything else, including act-2002 replies with code 1001 or 2, is
 * posted as a SUCCESS message to the task's handler, with the act in arg1, the code in arg2 and
 * the text in obj.
 */
package com.nd.dianjin.other;

import android.os.Message;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a service response and hands it either to the task's callback
 * or back to the task's handler.
 */
class ResponseDispatcher implements Runnable {
	final BusinessProcess.Task owner;

	private final InputStream responseStream;

	ResponseDispatcher(BusinessProcess.Task owner, InputStream responseStream) {

		this.owner = owner;
		this.responseStream = responseStream;
	}

	@Override
	public void run() {
		ResponseHead responseHead = new ResponseHead();
		String responseText = BusinessProcess.readResponse(responseStream, responseHead);
		LogUtil.debug("BusinessProcess", "responseText-->" + responseText);
		LogUtil.debug("BusinessProcess", "responseHead.getResponErrorCode() =" + responseHead.getResponErrorCode());
		if (2002 == responseHead.getAct()
				&& responseHead.getResponErrorCode() != 1001
				&& responseHead.getResponErrorCode() != 2) {

			if (responseHead.getResponErrorCode() == 0) {
				LogUtil.debug("BusinessProcess", "另外一条路");

				try {
					switch (owner.responseType) {
					case JSONObject:
						LogUtil.debug("BusinessProcess", "responseHead.getResponErrorCode() == DianjinConst.ERROR_NONE");
						((BusinessProcess.JsonObjectCallback) owner.callback).handle(new JSONObject(responseText));
						break;
					case JSONArray:
						((BusinessProcess.JsonArrayCallback) owner.callback).handle(new JSONArray(responseText));
						break;
					case Raw:
						((BusinessProcess.RawCallback) owner.callback).handle(responseStream);

					}

				} catch (JSONException e) {
					// Unparseable JSON and callback failures both become server errors.
					e.printStackTrace();
					owner.onError(ServiceError.Type.Server);
				} catch (BusinessProcess.CallbackException e2) {
					e2.printStackTrace();
					owner.onError(ServiceError.Type.Server);
				}
			} else {
				owner.onError(ServiceError.Type.Server);
			}

			return;
		} else {
			LogUtil.debug("BusinessProcess", "sendSuccessMessage这条路");
			final Message msg = owner.handler.obtainMessage();
			msg.what = BusinessProcess.SUCCESS;
			msg.arg1 = responseHead.getAct();
			msg.arg2 = responseHead.getResponErrorCode();
			msg.obj = responseText;
			BusinessProcess.sendMessage(owner.handler, msg);
			return;
		}
	}
}
