package sedi.android.http_server_client;

import android.content.Context;

import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One request to the driver HTTP API. getData blocks, so it is called off the UI thread.
 *
 * Request: POST http://{apiUrl}/api/{command}, the RequestParams as a form (multipart when a file
 * is put) plus "userkey". Reply: a JSON object; "Success": false marks a failure (a reply without
 * "Success" counts as success), with "Message", "ErrorId" and "ErrorCode".
 */
public class Server {
	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 60000;

	private final String mApiUrl;
	private final String mUserKey;

	private boolean mServerResponce;
	private String mJsonString = "";
	private String mServerResponceMessage = "";
	private String mServerErrorId = "";
	private String mErrorCode = "";

	public Server(Context context, String apiUrl, String userKey) {
		mApiUrl = apiUrl;
		mUserKey = userKey;
	}

	/**
	 * Sends the command and reads the whole reply. Network errors are thrown.
	 */
	public void getData(String command, RequestParams params) throws Exception {
		params.put("userkey", mUserKey);
		// The handler only takes the upload progress of a multipart body.
		HttpEntity entity = params.getEntity(new BlackholeHttpResponseHandler());

		HttpURLConnection connection = (HttpURLConnection) new URL("http://" + mApiUrl + "/api/" + command).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			entity.writeTo(out);
			out.close();

			int code = connection.getResponseCode();
			InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
			mJsonString = in == null ? "" : readAll(in);
			mErrorCode = String.valueOf(code);

			JSONObject json;
			try {
				json = new JSONObject(mJsonString);
			} catch (JSONException e) {
				mServerResponce = false;
				mServerResponceMessage = "HTTP " + code + " " + connection.getResponseMessage();
				return;
			}
			mServerResponce = code >= 200 && code < 300 && json.optBoolean("Success", true);
			mServerResponceMessage = json.optString("Message", "");
			mServerErrorId = json.optString("ErrorId", "");
			mErrorCode = json.optString("ErrorCode", mErrorCode);
		} finally {
			connection.disconnect();
		}
	}

	private static String readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			int n;
			while ((n = in.read(chunk)) > 0)
				buffer.write(chunk, 0, n);
			return buffer.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * True when the server answered and did not report a failure.
	 */
	public boolean getServerResponce() {
		return mServerResponce;
	}

	public String getServerResponceMessage() {
		return mServerResponceMessage;
	}

	/**
	 * The whole reply body, for HttpResponceParser.
	 */
	public String getJsonString() {
		return mJsonString;
	}

	/**
	 * The server's error code, else the HTTP status code.
	 */
	public String getErrorCode() {
		return mErrorCode;
	}

	/**
	 * The server's error id, e.g. "loginincorrect"; "" when there is none.
	 */
	public String getServerErrorId() {
		return mServerErrorId;
	}
}
