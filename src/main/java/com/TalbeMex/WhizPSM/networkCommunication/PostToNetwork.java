package com.TalbeMex.WhizPSM.networkCommunication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.TalbeMex.WhizPSM.Utility.CUtility;

/**
 * Posts a packet to the server by HTTP POST and hands the answer to the
 * handlers: 104 to the service handler and 102 to the result handler with the
 * answer text, 103 to the result handler when no answer came
 * (CUtility.networkError holds the reason).
 */
public class PostToNetwork extends AsyncTask<Byte, Void, String> {

	private static final String TAG = "PostToNetwork";
	/**
	 * Milliseconds, used for both connecting and each read. One server can hold the task this long
	 * at either step before an IOException moves on to the next.
	 */
	private static final int TIMEOUT = 15000;

	private Handler serviceHandler;
	private Handler resultHandler;
	/**
	 * This text stays when every server fails by IOException, or when the list has no non-empty
	 * entry. Only a non-200 status replaces it.
	 */
	private String error = "Socket is not connected";

	// server chosen at run time; empty: the "data_server_urls" preference
	public String serverOptional = "";

	public PostToNetwork(Handler serviceHandler, Handler resultHandler) {
		this.serviceHandler = serviceHandler;
		this.resultHandler = resultHandler;
	}

	@Override
	protected String doInBackground(Byte... packet) {
		// AsyncTask hands the packet over as boxed Bytes. It is unboxed here because the stream
		// writes a byte[].
		byte[] arMsg = new byte[packet.length];
		for (int i = 0; i < packet.length; i++)
			arMsg[i] = packet[i];

		String[] arUrls;
		// A set serverOptional replaces the whole list, and the preference is then not read.
		// Example: "a;;b" splits to three entries, and the empty middle one is skipped below.
		if (serverOptional.length() > 0)
			arUrls = new String[] { serverOptional };
		else
			arUrls = CUtility.GetStringPreference("data_server_urls",
					CUtility.mySharedPreferences).split(";");

		for (String url : arUrls) {
			// String.split drops trailing empty entries but keeps leading and middle ones, as in
			// ";a" or "a;;b".
			if (url.length() == 0)
				continue;
			HttpURLConnection conn = null;
			try {
				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/octet-stream");
				// The body is streamed with a fixed Content-Length, so exactly arMsg.length bytes
				// must be written.
				conn.setFixedLengthStreamingMode(arMsg.length);
				OutputStream out = conn.getOutputStream();
				out.write(arMsg);
				out.close();

				int status = conn.getResponseCode();
				// Any status other than 200 ends the whole attempt with null. The remaining
				// servers are not tried.
				if (status != HttpURLConnection.HTTP_OK) {
					error = "HTTP " + status;
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1)
					answer.write(buf, 0, n);
				in.close();
				// The first server answering 200 wins. Its body is decoded as UTF-8, whatever
				// charset the server names.
				return answer.toString("UTF-8");
			} catch (IOException e) {
				// A failing server is only logged and the loop goes on. error is not changed here.
				Log.d(TAG, url + ": " + e);
			} finally {
				// This runs on the return paths too, so the connection is released in every case.
				if (conn != null)
					conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(String result) {
		// This runs on the main thread. An empty body is still non-null and counts as an answer.
		if (result != null) {
			// serviceHandler may be null. resultHandler is used without a check, so it must be
			// set.
			if (serviceHandler != null)
				serviceHandler.obtainMessage(104, result).sendToTarget();
			resultHandler.obtainMessage(102, result).sendToTarget();
		} else {
			// This is set before 103 is sent, so the handler that reads CUtility.networkError sees
			// this reason.
			CUtility.networkError = error;
			resultHandler.obtainMessage(103).sendToTarget();
		}
	}
}
