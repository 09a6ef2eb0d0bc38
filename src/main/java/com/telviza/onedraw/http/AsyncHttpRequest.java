/*
 * Runs HttpManager.httpGetRequest on a new thread and passes the result bytes, or the exception
 * message, to the listener; both callbacks run on that worker thread and are skipped when the
 * listener is null.
 */
package com.telviza.onedraw.http;

import java.util.Hashtable;

public class AsyncHttpRequest {
	
	public static void asyncHttpRequest(final String servletName, final Hashtable<String, String> command, final byte[] body, final HttpCallBackListener listener) {
		new Thread() {
			public void run() {
				try {
					byte[] data = HttpManager.httpGetRequest(servletName, command, body);
					if(listener != null) {
						listener.onComplete(data);
					}
				} catch (Exception e) {
					if(listener != null) {
						listener.onError(e.getMessage());
					}
				}
			}
		}.start();
	}
	

}
