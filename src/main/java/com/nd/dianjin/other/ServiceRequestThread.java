/*
 * Sends one service request as a single HTTP POST on its own thread and reports the outcome to a
 * handler. The body is preceded by a binary header built from the request and the current session
 * id. The reply is not read here: on HTTP 200, the open input stream itself is passed on in the
 * message. Every path, including exceptions, ends with exactly one message to the handler: arg1 is
 * 0 for a usable stream, 300 when an earlier download was found, and 1 with a network error type
 * otherwise.
 */
package com.nd.dianjin.other;

import android.os.Handler;
import android.os.Message;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class ServiceRequestThread extends Thread {
	private final String url;

	private final ServiceRequest serviceRequest;

	private final Handler handler;

	ServiceRequestThread(String url, ServiceRequest serviceRequest, Handler handler) {
		super();
		this.url = url;
		this.serviceRequest = serviceRequest;
		this.handler = handler;
	}

	@Override
	public void run() {

		InputStream inputStream = null;

		byte[] body;
		Message message = Message.obtain();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

			connection.setDoOutput(true);
			connection.setUseCaches(false);
			// 提交方式
			connection.setRequestMethod("POST");
			// 如果网络比较慢连接不了，过一段时间提示还是连不上
			connection.setConnectTimeout(1000 * 30);
			// Together with the 30-second connect limit above, this makes a stalled connection or
			// read end in the IOException branch.
			connection.setReadTimeout(1000 * 30);

			body = serviceRequest.getBody();

			final DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

			// The header order is fixed: version, encryption method byte, act, body length,
			// session id, reserve bytes, then the body.
			outputStream.write(ByteUtil.toBytes(serviceRequest.getVersion()));

			outputStream.writeByte(serviceRequest.getEncryptionMethod());

			outputStream.write(ByteUtil.toBytes(serviceRequest.getAct()));

			LogUtil.debug("length", "length--->" + body.length);
			LogUtil.debug("length", "body--->" + body.toString());
			// Send body length.
			outputStream.write(ByteUtil.toBytes(body.length));

			outputStream.write(SessionIdRequest.getSessionId());

			outputStream.write(serviceRequest.getReserve());
			// Send body.

			outputStream.write(body);

			LogUtil.debug("outputStream", "serviceRequest.getVersion()=" + serviceRequest.getVersion());
			LogUtil.debug("outputStream", "serviceRequest.getEncryptionMethod()=" + serviceRequest.getEncryptionMethod());
			LogUtil.debug("outputStream", "ServiceRequest.getSessionId()=" + SessionIdRequest.getSessionId());
			LogUtil.debug("outputStream", "serviceRequest.getReserve()=" + serviceRequest.getReserve());
			outputStream.flush();

			LogUtil.debug("outputStream", "serviceRequest.getAct()=" + serviceRequest.getAct());

			LogUtil.debug("res", "conn.getResponseCode()-->" + connection.getResponseCode());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				inputStream = connection.getInputStream();
				message.arg1 = 0;
				message.obj = inputStream;

				outputStream.close();
				// 如果是PreviousDownloadChecker, 检查是否存在, 然后关闭流
				if (serviceRequest instanceof PreviousDownloadChecker) {

					// When the checker reports an earlier download, the stream is closed and arg1
					// 300 tells the receiver not to read it; obj still refers to the closed
					// stream.
					if (((PreviousDownloadChecker) serviceRequest).exists()) {
						inputStream.close();
						message.arg1 = 300;

					}
				}
			} else {
				message.arg1 = 1;
				message.obj = ServiceError.Type.Network;
				outputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			message.arg1 = 1;
			message.obj = ServiceError.Type.Network;
		} catch (Exception e1) {
			e1.printStackTrace();
			message.arg1 = 1;
			message.obj = ServiceError.Type.Network;
		}
		handler.sendMessage(message);
	}
}
