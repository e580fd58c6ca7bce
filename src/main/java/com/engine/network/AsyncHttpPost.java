/*
 * Sends a form-encoded POST off the main thread through AsyncTask: the body goes out as UTF-8, and
 * the whole reply is read into memory and decoded as UTF-8. Any exception is logged under TAG and
 * the result becomes null. This includes an HTTP error status, since getInputStream throws on one.
 */
package com.engine.network;

import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AsyncHttpPost extends AsyncTask<String, Void, String> {
	static final String TAG = "AsyncHttpPost";

	/**
	 * execute(url, data): POSTs the form-encoded data (such as info=...) to url and returns the
	 * answer, or null when the post failed.
	 */
	@Override
	protected String doInBackground(String... params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// Enabling output makes HttpURLConnection send a body and switch the request from GET
			// to POST.
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params[1].getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			for (int n; (n = in.read(buf)) != -1;) {
				answer.write(buf, 0, n);
			}
			in.close();
			return answer.toString("UTF-8");
		} catch (Exception e) {
			Log.e(TAG, "post to " + params[0] + " failed", e);
		}
		return null;
	}
}
