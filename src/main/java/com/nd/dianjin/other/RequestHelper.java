/*
 * Sends service requests while keeping a session id valid, and routes each response to the
 * request's listener. request() queues ordinary requests in pendingListeners while a session id is
 * being fetched, sends act 2001 at most once at a time, and sends everything else at once through
 * RequestSender with a ResponseHandler that calls back into this helper. A response code of 2
 * marks the session stale, queues the request and asks for a new id; when the id arrives, the
 * queue is resent in insertion order. sessionReady, busy, initRequested and the queue are static
 * and shared by every helper, while retryCount belongs to one instance.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import com.nd.dianjin.webservice.WebServiceListener;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestHelper {

    private static boolean sessionReady = true; // False if session id value isn't ready.

    static boolean busy = false; // True after a failed request; requests then go straight to the server.

    static boolean initRequested = false; // True if an INIT is requested.

    /**
     * Insertion-ordered, so queued requests are resent in the order they were queued. It is keyed
     * by request, so queuing the same request object again keeps its first position but replaces
     * its listener.
     */
    private static HashMap<ServiceRequest, WebServiceListener<?>> pendingListeners = new LinkedHashMap<ServiceRequest, WebServiceListener<?>>();

    /**
     * Counts consecutive 1001 answers to session-id requests. It is kept per instance, and retries
     * stay on this instance because requestSessionId goes back through this helper's request().
     */
    private byte retryCount = 0;

    public <T> void request(Context context, ServiceRequest serviceRequest,
                            WebServiceListener<T> listener) {
        // A request is queued only when the session is not ready and no earlier failure has set
        // busy; act 2001 is never queued.
        if (serviceRequest.getAct() != 2001 && !busy && !sessionReady) {
            LogUtil.debug("RequestHelper", "终于知道什么时候运行到这个else");
            pendingListeners.put(serviceRequest, listener);
        } else if (serviceRequest.getAct() == 2001) {
            // Blocks a second act-2001 request while one is outstanding; one asked for meanwhile
            // is dropped, not queued. ResponseHandler clears the flag when a 2001 reply succeeds
            // or when any request's message reports failure.
            if (!initRequested) {
                EventReporter.report(24);
                requestServer(context, serviceRequest, listener);
                initRequested = true;
            }
        } else {
            LogUtil.debug("threadid", "conditionalMonitor--threadid--->"
                + Thread.currentThread().getId() + "act="
                + serviceRequest.getAct());
            requestServer(context, serviceRequest, listener);
        }
    }

    private <T> void requestServer(final Context context,
                                   final ServiceRequest serviceRequest, final WebServiceListener<T> listener) {
        // 每条协议都需要这个函数
        LogUtil.debug("threadid", "requestServer--threadid--->"
            + Thread.currentThread().getId() + "act=" + serviceRequest.getAct());
        RequestSender.send(context, serviceRequest, new ResponseHandler(this, context, serviceRequest,
            listener));
    }

    static void deliverSessionIdResponse(RequestHelper helper, Context context, Message msg, ServiceRequest serviceRequest) {
        helper.handleSessionIdResponse(context, msg, serviceRequest);
    }

    /**
     * arg2 0 stores the session id and resends the queue. Any other code except 1001 fails every
     * queued listener with that code. Code 1001 saves the public key and requests a new session
     * id, up to five times in a row; a sixth fails the queue with 1001. After a failure, busy sends
     * the next request straight to the server, whose answer starts a new renewal.
     */
    private <T> void handleSessionIdResponse(Context context, Message msg, ServiceRequest serviceRequest) {
        try {
            if (msg.arg2 == 0) {
                sessionReady = true;
                retryCount = 0;

                JSONObject object = new JSONObject((String) msg.obj);

                // The id's bytes go into a zero-filled 32-byte buffer; for an id of "abc", the
                // buffer holds those 3 bytes followed by 29 zeros.
                byte[] sessionIdBytes = new byte[32];
                String sessionId = object.optString("sessionid");
                System.arraycopy(sessionId.getBytes(), 0, sessionIdBytes,
                    0, sessionId.getBytes().length);
                SessionIdRequest.setSessionId(sessionIdBytes);
                // send all pending requests
                for (Map.Entry<ServiceRequest, WebServiceListener<?>> entry : pendingListeners.entrySet()) {
                    WebServiceListener<T> workListener = (WebServiceListener<T>) entry.getValue();
                    ServiceRequest work = entry.getKey();
                    requestServer(context, work, workListener);
                }
                pendingListeners.clear();
            } else if (msg.arg2 == 1001 && retryCount < 5) {
                // The public key from this reply is stored before the new session-id request is
                // made.
                savePublicKey(context, msg);
                requestSessionId(context);
                retryCount++;
            } else {
                // After five 1001s, resetting the counter lets a later 1001 start a fresh round of
                // five retries.
                if (msg.arg2 == 1001)
                    retryCount = 0;
                busy = true;
                for (Map.Entry<ServiceRequest, WebServiceListener<?>> entry : pendingListeners.entrySet()) {
                    WebServiceListener<T> workListener = (WebServiceListener<T>) entry.getValue();
                    // Each waiting listener gets the failing code with a null result, for example
                    // 1001 after the retries run out.
                    workListener.onResponse(msg.arg2, null);
                }
                pendingListeners.clear();
            }
        } catch (Exception e) {
            LogUtil.error("RequestHelper", "handleSessionIdResponse Exception");
        }
    }

    private <T> void requestSessionId(Context context) {
        ServiceRequest request = new SessionIdRequest(context);
        // The listener is null; ResponseHandler checks for that before calling back on a cancel or
        // a failure.
        request(context, request, null);
    }

    private void savePublicKey(Context context, Message msg) {
        try {
            JSONObject object = new JSONObject((String) msg.obj);
            SharedPreferences.Editor editor = context.getSharedPreferences(
                "publickey", Context.MODE_PRIVATE).edit();
            editor.putString("key", object.optString("publickey"));
            // commit() writes synchronously; the key is stored under "key" in the "publickey"
            // preferences file.
            editor.commit();
        } catch (Exception e) {
            LogUtil.error("RequestHelper", "savePublicKey JSON Parse Error");
        }
    }

    final <T> void handleResponse(Context context, ServiceRequest serviceRequest,
                                  WebServiceListener<T> listener, Message message) {
        // arg2 carries the server's result code and arg1 carries the act, as ResponseDispatcher
        // sets them.
        if (message.arg2 == 0) { // get json response
            if (message.obj == null || message.obj.equals("")) {
                listener.onResponse(0, null);
            } else {
                handleBusinessResponse(message, listener);
            }
        } else if (message.arg2 == 2) {
            // Code 2 means the session id is no longer accepted, so this request is queued with
            // its listener and a new id is fetched. Later ordinary requests also queue until the
            // id arrives, unless busy is set.
            sessionReady = false;
            pendingListeners.put(serviceRequest, listener);
            requestSessionId(context);
        } else if (listener != null) {
            listener.onResponse(message.arg2, null);
        } else {
            LogUtil.error("RequestHelper", "Except GET_SESSIONID handle");
        }

    }

    private <T> void handleBusinessResponse(Message message,
                                            WebServiceListener<T> listener) {
        String text;
        // The act decides the type the listener receives: Integer for 7, 2003, 2004, 2006 and
        // 2009, String for 2002, Float for 2005, and whatever ResponseParser returns for 2008. The
        // casts are unchecked, so a listener declared with another type fails only when it uses
        // the value.
        switch (message.arg1) { // Get act
            case 7: {
                // The body is the number itself as decimal text; for example, "15" gives 15.
                int value = Integer.valueOf((String) message.obj);
                listener.onResponse(0, (T) new Integer(value));
                break;
            }
            case 2002: {
                text = (String) message.obj;
                listener.onResponse(0, (T) text);
                break;
            }
            case 2003: {
                int value = Integer.valueOf((String) message.obj);
                listener.onResponse(0, (T) new Integer(value));
                break;
            }

            case 2004: {
                int value = Integer.valueOf((String) message.obj);
                listener.onResponse(0, (T) new Integer(value));
                break;
            }

            case 2005:
                Float balance = null;
                try {
                    JSONObject object = new JSONObject((String) message.obj);
                    text = object.optString("balance");
                    balance = new Float(text);

                } catch (Exception e) {
                    LogUtil.error("RequestHelper", "getBalance JSON Parse Error");
                }
                // This is called even when parsing fails, and then passes a null balance. A
                // missing field gives an empty string, which the Float constructor rejects.
                listener.onResponse(0, (T) balance);

                break;
            case 2006:

                Integer value = null;
                try {
                    JSONObject object = new JSONObject((String) message.obj);

                    text = object.optString("action");
                    value = new Integer(text);
                } catch (Exception e) {
                    LogUtil.error("RequestHelper", "Consumption JSON Parse Error");

                }
                listener.onResponse(0, (T) value);
                break;

            case 2008:
                try {
                    JSONObject serverResponse =
                            new JSONObject((String) message.obj);
                    listener.onResponse(0, (T) ResponseParser.parseResponseCode(serverResponse));
                } catch (JSONException e) {
                    // On a JSON error, the listener is not called at all.
                    e.printStackTrace();
                }
                break;
            case 2009: {

                int intValue = Integer.valueOf((String) message.obj);
                listener.onResponse(0, (T) new Integer(intValue));
                break;

            }
            // Acts without a case get no callback.
            default:
                break;
        }
    }
}
