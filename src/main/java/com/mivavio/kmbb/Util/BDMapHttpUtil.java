package com.mivavio.kmbb.Util;

import android.util.Log;

import com.mivavio.kmbb.entity.LocationInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地点输入提示: place suggestions for a typed address within a city. The request goes to the
 * app's server (system property "kmbb.server"), place/suggestion?query=..&region=.., which
 * answers {"status":0,"message":"ok","result":[{"name","city","district","location":{"lat","lng"}}]}.
 */
public class BDMapHttpUtil {

	private static final String LogTAG = "BDMapHttpUtil";
	private static final String SERVER = "http://127.0.0.1:8080/";

	/**
	 * 组装请求地址
	 */
	public String getUrl(String keyword, String city) {
		String base = System.getProperty("kmbb.server", SERVER);
		if (!base.endsWith("/")) {
			base = base + "/";
		}
		try {
			return base + "place/suggestion?query=" + URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8")
					+ "&region=" + URLEncoder.encode(city == null ? "" : city, "UTF-8");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString());
			return null;
		}
	}

	/**
	 * HTTP GET, answers the body or null on failure
	 */
	public String GetList(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.v(LogTAG, url + " -> " + conn.getResponseCode());
				return null;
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
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 解析联想结果; entries without a location are left out. Null when the reply can't be read or
	 * its status is not 0.
	 */
	public List<LocationInfo> GetLocationList(String json) {
		try {
			JSONObject result = new JSONObject(json);
			if (result.getInt("status") != 0) {
				return null;
			}
			List<LocationInfo> list = new ArrayList<LocationInfo>();
			JSONArray places = result.getJSONArray("result");
			for (int i = 0; i < places.length(); i++) {
				JSONObject place = places.getJSONObject(i);
				JSONObject location = place.optJSONObject("location");
				if (location == null) {
					continue;
				}
				list.add(new LocationInfo(place.getString("name"), location.getDouble("lat"),
						location.getDouble("lng")));
			}
			return list;
		} catch (Exception e) {
			Log.v(LogTAG, e.toString() + " -json解析出错");
			return null;
		}
	}
}
