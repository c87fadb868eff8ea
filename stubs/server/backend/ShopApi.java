// Part of the backend stand-in (stubs/server): the older shop and search screens.
package backend;

import backend.Backend.Reply;
import backend.Store.Member;
import backend.Store.Offer;
import backend.Store.Order;
import backend.Store.Region;
import backend.Store.Service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class ShopApi {

	/** The shop photo keys the app reads, in its order (a person's and a business's first two). */
	static final String[] PHOTOS = { "hand", "person", "business", "tax", "qualification", "img1", "img2", "img3",
			"img4", "img5", "img6" };

	private ShopApi() {
	}

	/** Metres between two points (haversine). */
	static int metres(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return (int) Math.round(2 * 6371000 * Math.asin(Math.sqrt(h)));
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {regionId (T_city id, absent: anywhere), regionType (3 district, 2 city), isRecently,
		// isHeightPoint, isTrade (1: sort by distance / rating / finished orders), latitude,
		// longitude (-1: unknown), workCate, internalId (-1: any service of workCate), pageIndex,
		// queryTime} -> Obj {pageCount, queryTime, providerList [{id, img, true_name, point
		// (finished orders), avg_service_point, area_name, skill_name, distance (metres, 0 unknown)}]};
		// State 1 when no provider of the region offers it
		b.svc("Common.svc", "GetServiceProviderByOrder", c -> {
			int regionId = c.integer("regionId", -1);
			int regionType = c.integer("regionType", -1);
			int internalId = c.integer("internalId", -1);
			int workCate = c.integer("workCate", -1);
			double lat = c.dbl("latitude", -1);
			double lng = c.dbl("longitude", -1);
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Member p : store.providers()) {
				Region g = store.region(p.id);
				if (regionId != -1 && (g == null || (regionType == 3 ? g.areaId : g.cityId) != regionId)) {
					continue;
				}
				boolean offers = false;
				for (Offer f : store.offersOfProvider(p.id)) {
					Service s = store.service(f.internalId);
					offers |= internalId == -1 ? s.workCate == workCate : f.internalId == internalId;
				}
				if (!offers) {
					continue;
				}
				int done = 0;
				int rated = 0;
				double sum = 0;
				for (Order o : store.ordersOfProvider(p.id)) {
					done += o.status.equals("2") ? 1 : 0;
					rated += o.evaluated ? 1 : 0;
					sum += o.evaluated ? o.servicePoint : 0;
				}
				JSONObject r = new JSONObject();
				r.put("id", p.id);
				r.put("img", c.urlOrNull(p.head_ico));
				r.put("true_name", MeApi.providerName(p));
				r.put("point", String.valueOf(done));
				r.put("avg_service_point", MeApi.point(rated == 0 ? 0 : Math.round(sum / rated * 10) / 10.0));
				r.put("area_name", g == null ? "" : g.area_name);
				r.put("skill_name", ProviderApi.orNull(ProviderApi.skillNames(store, store.skill(p.id))));
				r.put("distance", String.valueOf(g == null || lat == -1 || lng == -1 ? 0 : metres(lat, lng, g.lat, g.lng)));
				rows.add(r);
			}
			if (rows.isEmpty()) {
				return Reply.of(1, "该区域暂无提供此服务的服务商");
			}
			String key = c.integer("isRecently", -1) == 1 ? "distance"
					: c.integer("isHeightPoint", -1) == 1 ? "avg_service_point"
					: c.integer("isTrade", -1) == 1 ? "point" : null;
			if (key != null) {
				boolean up = key.equals("distance");
				rows.sort((x, y) -> (up ? 1 : -1) * Double.compare(x.optDouble(key), y.optDouble(key)));
			}
			JSONArray list = new JSONArray();
			for (JSONObject r : Store.page(rows, c.integer("pageIndex", 1))) {
				list.put(r);
			}
			JSONObject o = new JSONObject();
			o.put("pageCount", Store.pages(rows.size()));
			o.put("queryTime", c.integer("pageIndex", 1) > 1 && c.str("queryTime") != null ? c.text("queryTime") : Store.now());
			o.put("providerList", list);
			return Reply.ok("查询成功", o);
		});

		// {id (member), goods (serviceId)} -> puts the provider's service in the member's cart
		b.svc("Member.svc", "MemberPutServiceInCar", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			int serviceId = c.integer("goods", -1);
			if (store.offer(serviceId) == null) {
				return Reply.of(1, "该服务不存在或已下架");
			}
			for (Store.CartItem i : store.cart(m.id)) {
				if (i.serviceId == serviceId) {
					return Reply.of(1, "购物车中已有该服务");
				}
			}
			store.addToCart(m.id, serviceId);
			return Reply.of(0, "已加入购物车");
		});

		// {id (provider)} -> Obj {hand, person, business, tax, qualification, img1..img6}: picture
		// URLs of the shop, JSON null for a missing one
		b.svc("DownLoad.svc", "GetServiceProviderThumImg", c -> {
			Member p = store.memberById(c.str("id"));
			if (p == null || !p.is_service_provider) {
				return Reply.of(1, "没有该服务商");
			}
			JSONObject o = new JSONObject();
			for (String key : PHOTOS) {
				o.put(key, c.urlOrNull(store.photo(p.id, key)));
			}
			return Reply.ok("获取图片成功", o);
		});

		// no parameters -> 200 + [{internalId, serviceName}] of the catalogue, category by category
		b.rest("Common", "GetSearchServices", c -> {
			JSONArray a = new JSONArray();
			for (Store.Category cat : store.categories()) {
				for (Service s : store.services(cat.workCate)) {
					JSONObject o = new JSONObject();
					o.put("internalId", s.id);
					o.put("serviceName", s.service_name);
					a.put(o);
				}
			}
			return Reply.of(200, "查询成功", a);
		});
	}
}
