package com.mivavio.kmbb;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 网络访问基础类. Every call is synchronous (callers run it in doInBackground) and answers the
 * response body, or the text "false" when the request fails.
 * The ".svc" calls (userHS, userH) post a JSON body to <server>/<svc>/<method> and get the
 * {State, Msg, Obj} envelope back; the others (uHByGet, urerHSByGet, userHByGet, userHSByPost)
 * send a "k=v&k=v" query or form body and get {ValidState, ResponseState, ResponseMsg,
 * ResponseData}. The server address is the system property "kmbb.server".
 */
public class BaseHttp {

	private static final String LogTAG = "BaseHttp";
	private static final String SERVER = "http://127.0.0.1:8080/";

	private static String url(String svc, String method, String query) {
		String base = System.getProperty("kmbb.server", SERVER);
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		String url = base + svc + "/" + method;
		if (query != null && !query.equals("")) {
			url = url + "?" + query;
		}
		return url;
	}

	private static String request(String url, String type, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", type);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v(LogTAG, url + " -> " + conn.getResponseCode());
				return "false";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			int n;
			while ((n = in.read(b)) != -1) {
				buffer.write(b, 0, n);
			}
			in.close();
			return buffer.toString("UTF-8");
		} catch (Exception e) {
			Log.v(LogTAG, url + " -> " + e.toString());
			return "false";
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static byte[] utf8(String s) {
		try {
			return (s == null ? "" : s).getBytes("UTF-8");
		} catch (Exception e) {
			return new byte[0];
		}
	}

	/** Posts the JSON content to a ".svc" method as the signed-in member. */
	public String userHS(String svc, String method, String content) {
		return userH(svc, method, content);
	}

	/** Posts the JSON content to a ".svc" method. */
	public static String userH(String svc, String method, String content) {
		return request(url(svc, method, null), "application/json; charset=utf-8", utf8(content));
	}

	/** Reads a ".svc" method that takes no content. */
	public String userHByGet(String svc, String method) {
		return request(url(svc, method, null), null, null);
	}

	/** GET with a "k=v&k=v" query; the method comes before the service. */
	public String uHByGet(String method, String svc, String content) {
		return request(url(svc, method, content), null, null);
	}

	/** GET as the member, in the same form as uHByGet. */
	public String urerHSByGet(String method, String svc, String content) {
		return uHByGet(method, svc, content);
	}

	/** POST as the member: the query goes on the address, the body is a form. */
	public String userHSByPost(String method, String svc, String query, String body) {
		return request(url(svc, method, query), "application/x-www-form-urlencoded; charset=utf-8",
				utf8(body));
	}

	/** Uploads a picture as JPEG; the JSON parameters travel in the query as "data". */
	public static String toUploadFile(String svc, String method, Bitmap bitmap, String content) {
		try {
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
			return request(url(svc, method, "data=" + URLEncoder.encode(content, "UTF-8")),
					"image/jpeg", jpeg.toByteArray());
		} catch (Exception e) {
			Log.v(LogTAG, e.toString());
			return "false";
		}
	}

	/** Tells whether a network is up, and says so to the user when none is. */
	public boolean isHaveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			Toast.makeText(context, "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/** Lower-case hex MD5 of the UTF-8 text, as passwords and codes are sent. */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(utf8(string));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
