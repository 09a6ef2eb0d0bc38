/*
 * Builds a URL from a fixed server base, a servlet name and query pairs whose values are
 * Base64-encoded, POSTs an optional byte body with connect and socket timeouts taken from
 * CONSTANTS, and returns the whole response body as bytes. A status other than 200, or any
 * protocol or I/O failure, is thrown to the caller.
 */
package com.telviza.onedraw.http;

import android.util.Base64;

import com.telviza.onedraw.util.CONSTANTS;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpManager {

	private static final String URL = "http://game-server.example:8080/OneTouchDrawServer/";

	public static byte[] httpGetRequest(final String servletName, final Hashtable<String, String> command, final byte[] body) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Pairs follow servletName directly, each ending in "&"; e.g. servletName "List?" with
		// {"id" to "7"} gives base + "List?id=Nw&". Hashtable order is unspecified, so with
		// several pairs their order can vary.
		sb.append(URL).append(servletName);
		if(command != null) {
			Enumeration<String> keys = command.keys();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = command.get(key);
				// URL_SAFE uses '-' and '_' for '+' and '/', NO_WRAP drops line breaks and
				// NO_PADDING drops '=', so the value needs no further URL escaping; getBytes uses
				// the platform default charset.
				String encodedValue = Base64.encodeToString(value.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
				sb.append(key).append("=").append(encodedValue).append("&");
			}
		}
		final String url = sb.toString();
		InputStream is = null;
		ByteArrayOutputStream bos = null;
		try {
			// The request is a POST whatever the method name says: parameters travel in the URL
			// and the body in the entity.
			final HttpPost request = new HttpPost(url);
			final HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CONSTANTS.HTTP_TIMEOUT_CONNECT);
			HttpConnectionParams.setSoTimeout(httpParameters, CONSTANTS.HTTP_TIMEOUT_SOCKET);
			final HttpClient client = new DefaultHttpClient(httpParameters);
			if(body != null) {
				request.setEntity(new ByteArrayEntity(body));
			}
			final HttpResponse response = client.execute(request);
			final int statusCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 is accepted; any other code, including other 2xx codes, becomes an
			// exception.
			if (statusCode != HttpStatus.SC_OK) {
				throw new Exception("HTTP Failed. Status Code is " + statusCode);
			}
			is = response.getEntity().getContent();
			bos = new ByteArrayOutputStream();
			byte[] bs = new byte[1024];
			int len = 0;
			// Copies 1024 bytes at a time until read returns -1 at end of stream.
			while( ( len = is.read(bs) ) != -1 ) {
				bos.write(bs, 0, len);
			}
			return bos.toByteArray();
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			if(bos != null) {
				bos.close();
			}
			if(is != null) {
				is.close();
			}
		}
	}
	
}
