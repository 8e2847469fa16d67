/*
 * Sends HTTP GET, POST and PUT requests through HttpURLConnection and wraps the outcome in an
 * HttpResponse. The public doGet, doPost and doPut overloads build a query string or body, either
 * form-encoded from a map by StringUtil.map2strData or passed in as a string, then hand off to
 * doReuqest. doReuqest appends the static lang parameter and makes up to three attempts, each on a
 * new connection. Only a 200 status ends the loop early with the body read. Because lang is a
 * mutable static read on every request, changing it affects all later calls.
 */
package com.vallaria.support.utils.http;

import android.text.TextUtils;

import com.vallaria.support.utils.LogUtil;
import com.vallaria.support.utils.StringUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.Set;

public class HttpUtil {

	private static final String REQUEST_METHOD_GET = "GET";

	private static final String REQUEST_METHOD_POST = "POST";

	private static final String REQUEST_METHOD_PUT = "PUT";

	private static final String CONTENT_TYPE = "application/x-www-form-urlencoded" + ";charset=UTF-8";

	private static final String JSON_CONTENT_TYPE = "application/json";

	private static final int SUCCESS = 200;

	private static final int DEFAULT_TYPE = 0;

	private static final int JSON_TYPE = 1;

	private static final int RETRY_TIMES = 3;

	private static final int TIMEOUT = 30000;

	/**
	 * 请求时附加的 lang 参数，默认为 en-US。
	 */
	public static String lang = "en-US";

	/**
	 * Returns null for an empty URL. Otherwise it returns the response of the first attempt that
	 * got 200. If all three attempts fail, it returns the HttpResponse of the last attempt that
	 * reached a status code, or null if every attempt threw before getting one.
	 */
	private static HttpResponse doReuqest(String requestUrl, String requestMethod, String sendData,
			Map<String, String> headerDatas, int contentType) {
		HttpResponse yoyoHttpResponse = null;

		if (TextUtils.isEmpty(requestUrl)) {
			return null;
		}
		if (!TextUtils.isEmpty(requestUrl)) {
			if (requestUrl.contains("?")) {
				requestUrl = requestUrl + "&lang=" + lang;
			} else {
				requestUrl = requestUrl + "?lang=" + lang;
			}
		}

		int time = 0;
		boolean isConnectionFail = false;
		// 每次尝试都新建连接
		HttpURLConnection urlConnection = null;

		do {
			try {
				// Starts as JSON only so the log line below has a value; the block below always
				// sets it again, because the finally block nulls urlConnection before each new
				// attempt.
				String httpContentType = JSON_CONTENT_TYPE;
				// Each attempt opens its own connection and sets the method, timeouts and headers,
				// as a used connection cannot send again.
				if (urlConnection == null) {
					URL url = new URL(requestUrl);
					urlConnection = (HttpURLConnection) url.openConnection();

					// Output is enabled only for a non-GET request with a body, the same test that
					// guards the write below. HttpURLConnection refuses getOutputStream when
					// doOutput is off.
					if (!TextUtils.isEmpty(sendData) && !REQUEST_METHOD_GET.equals(requestMethod)) {
						urlConnection.setDoOutput(true);
					}
					urlConnection.setUseCaches(false);
					urlConnection.setConnectTimeout(TIMEOUT);

					urlConnection.setRequestMethod(requestMethod);
					urlConnection.setRequestProperty("Connection", "Keep-Alive");
					urlConnection.setRequestProperty("accept", "*/*");

					if (headerDatas != null) {
						Set<String> keys = headerDatas.keySet();
						for (String key : keys) {
							LogUtil.i("\n--> header: " + key + "=" + headerDatas.get(key));
							urlConnection.setRequestProperty(key, headerDatas.get(key));
						}
					}
					if (contentType == DEFAULT_TYPE) {
						httpContentType = CONTENT_TYPE;
					} else {
						httpContentType = JSON_CONTENT_TYPE;
					}
					urlConnection.setRequestProperty("Content-Type", httpContentType);
				}
				LogUtil.i("request url:" + requestUrl + "\n--> requestMethod=" + requestMethod
						+ "\n--> contentType: " + httpContentType + "\n--> sendData = " + sendData
						+ "\n--> retry time =" + time);
				urlConnection.connect();

				if (!TextUtils.isEmpty(sendData) && !REQUEST_METHOD_GET.equals(requestMethod)) {
					HttpUtil.writeStream(urlConnection.getOutputStream(), sendData);
				}

				// Reading the status completes the exchange. A non-200 status leaves
				// yoyoHttpResponse holding only the code, with no body read.
				int code = urlConnection.getResponseCode();
				yoyoHttpResponse = new HttpResponse();
				yoyoHttpResponse.setHttpResponseCode(code);

				String message = urlConnection.getResponseMessage();
				LogUtil.i("\n--> response code:" + code + ",response message:" + message);
				// Any other status, including other 2xx codes, counts as a failure and is retried.
				if (code == SUCCESS) {
					isConnectionFail = false;

					byte[] resultBytes = HttpUtil.readStream(urlConnection.getInputStream());

					yoyoHttpResponse.setRawData(resultBytes);
					yoyoHttpResponse.setResult(new String(resultBytes, Charset.forName("UTF-8")));

					yoyoHttpResponse.setServerTime(urlConnection.getHeaderField("Date"));
					yoyoHttpResponse.setHeads(urlConnection.getHeaderFields());
					// the body may carry a session token, so only its size is written to the log
					LogUtil.i("\n--> response result: " + resultBytes.length + " bytes");

					return yoyoHttpResponse;
				}
				isConnectionFail = true;
			} catch (Exception e) {
				isConnectionFail = true;
				LogUtil.e("http request error:" + e.getMessage());
				e.printStackTrace();
			} finally {
				// The connection is released after every attempt.
				if (urlConnection != null) {
					urlConnection.disconnect();
					urlConnection = null;
					LogUtil.i("urlConnection.disconnect()");
				}
				// time counts finished attempts and also ends the loop. It rises on success too,
				// but isConnectionFail is false then, so there is no pause before the return.
				// After failures the pause is 2 s after the first attempt and 3 s after the
				// second, with none after the third. An interrupted pause is logged and the retry
				// still goes ahead.
				time++;
				if (isConnectionFail && time < RETRY_TIMES) {
					try {
						Thread.sleep((time + 1) * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		} while (time < RETRY_TIMES);
		return yoyoHttpResponse;
	}

	private static void writeStream(OutputStream outputStream, String data) throws UnsupportedEncodingException,
			IOException {
		if (outputStream == null || TextUtils.isEmpty(data)) {
			return;
		}
		// The body is always encoded as UTF-8, matching the charset declared in CONTENT_TYPE.
		byte[] byteData = data.getBytes(Charset.forName("UTF-8"));
		writeStream(outputStream, byteData);
	}

	private static void writeStream(OutputStream outputStream, byte[] byteData) throws UnsupportedEncodingException,
			IOException {
		if (outputStream == null || byteData == null) {
			return;
		}
		OutputStream os = new BufferedOutputStream(outputStream);
		os.write(byteData);
		os.flush();
		// Closing the buffered stream also closes the connection's output stream, which ends the
		// request body before the response code is read.
		os.close();
	}

	private static byte[] readStream(InputStream inputStream) throws IOException {

		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = 0;
		// read returns -1 at end of stream, which stops the loop. The stream is not closed here;
		// disconnect in doReuqest releases it.
		while ((len = inputStream.read(buffer)) > 0) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		return byteArrayOutputStream.toByteArray();
	}

	public static HttpResponse doGet(String requestUrl, Map<String, Object> paramMap, Map<String, String> headerDatas) {
		HttpResponse responseBean = null;

		if (TextUtils.isEmpty(requestUrl)) {
			return responseBean;
		}
		if (paramMap == null || paramMap.isEmpty()) {
			responseBean = HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
		} else {
			String param = StringUtil.map2strData(paramMap);
			if (TextUtils.isEmpty(param)) {
				responseBean = HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
			} else {
				String url = "";
				if (requestUrl.endsWith("?")) {
					url = requestUrl + param;
				} else if (requestUrl.contains("?")) {
					url = requestUrl + "&" + param;
				} else {
					url = requestUrl + "?" + param;
				}
				responseBean = HttpUtil.doReuqest(url, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
			}
		}
		return responseBean;
	}

	/**
	 * jsonStr is appended to the query unchanged, using the same separator rules as the map
	 * overload. The request is still a GET with the form content type.
	 */
	public static HttpResponse doGet(String requestUrl, String jsonStr, Map<String, String> headerDatas) {
		HttpResponse responseBean = null;

		if (TextUtils.isEmpty(requestUrl)) {
			return responseBean;
		}

		String url = "";
		if (requestUrl.endsWith("?")) {
			url = requestUrl + jsonStr;
		} else if (requestUrl.contains("?")) {
			url = requestUrl + "&" + jsonStr;
		} else {
			url = requestUrl + "?" + jsonStr;
		}
		responseBean = HttpUtil.doReuqest(url, REQUEST_METHOD_GET, null, headerDatas, DEFAULT_TYPE);
		return responseBean;
	}

	/**
	 * Sends the map form-encoded. If the encoded string is empty, the request goes out with no
	 * body.
	 */
	public static HttpResponse doPost(String requestUrl, Map<String, Object> paramMap, Map<String, String> headerDatas) {
		String sendData = StringUtil.map2strData(paramMap);
		return HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_POST, sendData, headerDatas,
				DEFAULT_TYPE);
	}

	/**
	 * Sends the string unchanged as the body with the application/json content type.
	 */
	public static HttpResponse doPost(String requestUrl, String jsonString, Map<String, String> headerDatas) {
		return HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_POST, jsonString, headerDatas,
				JSON_TYPE);
	}

	/**
	 * PUT counterpart of the form-encoded doPost.
	 */
	public static HttpResponse doPut(String requestUrl, Map<String, Object> paramMap, Map<String, String> headerDatas) {
		String sendData = StringUtil.map2strData(paramMap);
		return HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_PUT, sendData, headerDatas,
				DEFAULT_TYPE);
	}

	/**
	 * PUT counterpart of the JSON doPost.
	 */
	public static HttpResponse doPut(String requestUrl, String jsonString, Map<String, String> headerDatas) {
		return HttpUtil.doReuqest(requestUrl, REQUEST_METHOD_PUT, jsonString, headerDatas,
				JSON_TYPE);
	}
}
