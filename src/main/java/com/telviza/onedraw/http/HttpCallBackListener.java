package com.telviza.onedraw.http;

/**
 * This receives the outcome of an AsyncHttpRequest call, on the request's worker thread.
 */
public abstract class HttpCallBackListener {

	public abstract void onComplete(byte[] body);

	public abstract void onError(String error);
	
}
