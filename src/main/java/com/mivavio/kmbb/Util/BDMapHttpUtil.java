package com.mivavio.kmbb.Util;

import android.util.Log;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.entity.LocationInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 地点输入提示: place suggestions for a typed address within a city. The map's place service
 * can't be reached, so the request goes to the app's server through BaseHttp:
 * place/suggestion?query=..&region=.., answering {"status":0,"message":"ok","result":[{"name",
 * "city","district","location":{"lat","lng"}}]}.
 */
public class BDMapHttpUtil {

	private static final String LogTAG = "BDMapHttpUtil";

	/**
	 * 组装请求参数
	 */
	public String getUrl(String keyword, String city) {
		try {
			return "query=" + URLEncoder.encode(keyword == null ? "" : keyword, "UTF-8")
					+ "&region=" + URLEncoder.encode(city == null ? "" : city, "UTF-8");
		} catch (Exception e) {
			Log.v(LogTAG, e.toString());
			return null;
		}
	}

	/**
	 * 请求联想结果, "false" on failure
	 */
	public String GetList(String url) {
		return new BaseHttp().uHByGet("suggestion", "place", url);
	}

	/**
	 * 解析联想结果; entries without a location are left out. Null when the reply can't be read
	 * ("false" included) or its status is not 0.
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
