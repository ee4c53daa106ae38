/*
 * Receives the message for one sent request on the handler's thread and updates RequestHelper's
 * shared flags before routing it. A SUCCESS message clears busy and goes to session-id handling
 * for act 2001, or to handleResponse otherwise. A CANCELLED message reports -2 to the listener.
 * Any other message reports -1 and sets busy, so the next request skips the queue.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.nd.dianjin.webservice.WebServiceListener;

class ResponseHandler extends Handler {
	private final Context context;

	private final ServiceRequest serviceRequest;

	private final WebServiceListener listener;

    final RequestHelper requestHelper;
    
	ResponseHandler(final RequestHelper requestHelper, Context context,
			ServiceRequest serviceRequest, WebServiceListener listener) {
		super();
        this.requestHelper = requestHelper;
		this.context = context;
		this.serviceRequest = serviceRequest;
		this.listener = listener;
	}

	@Override
	public void handleMessage(Message msg) {
		

		LogUtil.debug("RequestHelper", "Message的handlemessage方法---msg.what" + msg.what);
		int act = msg.arg1;
		if (msg.what == BusinessProcess.SUCCESS) { // Response is received.

			RequestHelper.busy = false;
            

			if (act == 2001) {
				// Cleared before handling, so a renewal inside the session-id handler can send a
				// new 2001 request.
				RequestHelper.initRequested = false;
				RequestHelper.deliverSessionIdResponse(requestHelper, context, msg, serviceRequest);
			} else {
				requestHelper.handleResponse(context, serviceRequest, listener, msg);
			}

		} else if (msg.what == BusinessProcess.CANCELLED) {

			LogUtil.debug("11111", "msg.what == BusinessProcess.CANCELLED");

			// A session id request has no listener.
			if (listener != null) {
				listener.onResponse(-2, null);
			}

		} else {
			if (listener != null) {
				LogUtil.warn("RequestHelper", "Unknown act");
				listener.onResponse(-1, null);
			}

			RequestHelper.busy = true;
			RequestHelper.initRequested = false;
		}
	}
}
