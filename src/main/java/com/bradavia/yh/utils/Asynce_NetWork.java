/*
 * Sends GET and POST requests through one shared AsyncHttpClient and turns each outcome into a
 * call on the caller's interface. Each call carries the request code the caller passed, so one
 * listener can tell requests apart. Response decodes the body as UTF-8, and on failure it falls
 * back to the error text when the body is empty.
 */
package com.bradavia.yh.utils;

import android.content.Context;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.UnsupportedEncodingException;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * 网络请求，结果在主线程回调，data 为返回的原文
 */
public class Asynce_NetWork {

	/** Each request gets its own HttpContext: requests running at once would otherwise read each other's connection from the client's shared one. */
	private static AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client, HttpContext httpContext, HttpUriRequest uriRequest,
				String contentType, ResponseHandlerInterface responseHandler, Context context) {
			return super.newAsyncHttpRequest(client, new BasicHttpContext(), uriRequest, contentType, responseHandler, context);
		}
	};

	static {
		// 20 * 1000 ms gives a 20-second timeout for every request.
		client.setTimeout(20 * 1000);
	}

	public interface AsynceHttpInterface {
		/** 请求成功 */
		void getNetData(int requestCode, String data);

		/** 请求失败 */
		void requestDefeated(int requestCode, String data);
	}

	public static void asyncHttpPost(String url, RequestParams params, AsynceHttpInterface callback, int requestCode, Context context) {
		// The context lets the client group this request with others from the same screen, so they
		// can be cancelled together.
		client.post(context, url, params, new Response(callback, requestCode));
	}

	public static void asyncHttpGet(String url, AsynceHttpInterface callback, int requestCode) {
		client.get(url, new Response(callback, requestCode));
	}

	private static class Response extends AsyncHttpResponseHandler {
		private AsynceHttpInterface callback;
		private int requestCode;

		Response(AsynceHttpInterface callback, int requestCode) {
			// Passing the main looper routes both callbacks onto the UI thread, whatever thread
			// started the request.
			super(Looper.getMainLooper());
			this.callback = callback;
			this.requestCode = requestCode;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			callback.getNetData(requestCode, getString(responseBody));
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			String data = getString(responseBody);
			// The body text wins when present. An empty body with an error gives error.toString(),
			// for example after a timeout with no response; an empty body with a null error gives
			// "".
			callback.requestDefeated(requestCode, data.length() > 0 || error == null ? data : error.toString());
		}

		private String getString(byte[] body) {
			try {
				// A null body becomes "". UTF-8 is a charset every Java runtime must support, so
				// the catch branch is not reached in practice.
				return body == null ? "" : new String(body, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}
	}
}
