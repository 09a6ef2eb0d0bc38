/*
 * Holds shared constants: a string comparator that orders by length and then alphabetically, plus
 * request names, query parameter and response keys, timeouts, status codes and user-facing
 * messages for the game's HTTP exchanges. Status codes appear twice, as ints for handler message
 * codes and as strings for matching response text.
 */
package com.telviza.onedraw.util;

import java.util.Comparator;

public class CONSTANTS {
	public static class StringComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			// Shorter strings sort first, and only equal lengths fall back to compareTo; for
			// example "9" comes before "10" because 1 < 2, although plain compareTo would put "10"
			// first. A null argument throws NullPointerException.
			return lhs.length() < rhs.length() ? -1 : (lhs.length() > rhs.length() ? 1 : lhs.compareTo(rhs));
		}		
	}
	
	// HTTP Related
	public static final String HTTP_ADDRESS = "http://game-server.example:8080/OneTouchDrawServer/";
	/**
	 * Each request name ends with "?", the URL query separator, so parameters can follow it
	 * directly.
	 */
	public static final String HTTP_REQUEST_LOGIN = "Login?";
	public static final String HTTP_REQUEST_DOWNLOAD_LIST = "DownLoadList?";
	public static final String HTTP_REQUEST_DOWNLOAD_FILE = "DownLoadFile?";
	public static final String HTTP_REQUEST_UPLOAD = "UploadMap?";
	public static final String HTTP_REQUEST_COMMIT_PASS = "CommitPass?";
	public static final int HTTP_TIMEOUT_CONNECT = 10000;
	public static final int HTTP_TIMEOUT_SOCKET = 20000;
	public static final int HTTP_STATUS_OK = 200;
	public static final String HTTP_PARAM_PAGE = "page";
	public static final String HTTP_PARAM_AUTHOR = "author";
	public static final String HTTP_PARAM_FILENAME = "filename";
	public static final String HTML_RESPONSE_STATUS ="status";
	public static final String HTML_RESPONSE_TOTAL_PAGE ="totalpage";
	public static final String HTML_RESPONSE_FILE_CONTENT ="filecontent";
	public static final String HTML_RESPONSE_MAP_LIST ="maplist";
	/**
	 * String forms of the status codes, for comparing with the text value read under the status
	 * key.
	 */
	public static final String HTML_RESPONSE_STATUS_200 = "200";
	public static final String HTML_RESPONSE_STATUS_500 = "500";	
	/**
	 * Handler message codes reuse the numeric HTTP status values.
	 */
	public static final int HANDLER_WHAT_HTTP_OK = 200;
	public static final int HANDLER_WHAT_HTTP_FAILED = 500;
	public static final String HTML_RESPONSE_DOWNLOAD_LIST_MESSAGE = "DownLoad Map List Failed";
	public static final String HTML_RESPONSE_DOWNLOAD_OK_MESSAGE = "DownLoad Map Success";
	public static final String HTML_RESPONSE_DOWNLOAD_FAILED_MESSAGE = "DownLoad Map Failed";
	public static final String HTML_RESPONSE_UPLOAD_OK_MESSAGE = "Upload Map Success";
	public static final String HTML_RESPONSE_UPLOAD_FAILED_MESSAGE = "Upload Map Failed";
}
