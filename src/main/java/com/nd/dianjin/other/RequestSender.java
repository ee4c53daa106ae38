package com.nd.dianjin.other;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;

import org.json.JSONArray;

/**
 * Sends a request to the offer-wall server, whose address is the manifest meta-data
 * DIANJIN_SERVER_URL, and hands its outcome to handler: act 2002's offer list as text, every
 * other answer as it came.
 */
class RequestSender {

	static void send(Context context, ServiceRequest request, final Handler handler) {
		// Only a JSON-array answer reaches this callback. arg1 2002 tags the message as the offer
		// list.
		BusinessProcess.JsonArrayCallback offerList = new BusinessProcess.JsonArrayCallback() {
			public void handle(JSONArray offers) {
				BusinessProcess.sendMessage(handler,
						handler.obtainMessage(BusinessProcess.SUCCESS, 2002, 0, offers.toString()));
			}
		};
		// url stays null when the package info cannot be found, and the thread receives that null.
		String url = null;
		try {
			url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("DIANJIN_SERVER_URL");
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.error("RequestSender", "no server address");
		}
		new ServiceRequestThread(url, request, new BusinessProcess.Task(handler,
				BusinessProcess.ResponseType.JSONArray, offerList)).start();
	}
}
