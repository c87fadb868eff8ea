// Part of the backend stand-in (stubs/server): browsing services, assigning a provider, the
// member's address and placing an order.
package backend;

import backend.Backend.Reply;
import backend.Backend.Resource;
import backend.Store.Address;
import backend.Store.Member;
import backend.Store.Offer;
import backend.Store.Order;
import backend.Store.Service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;

final class OrderApi {

	private OrderApi() {
	}

	/** Whether the app sent a usable id ("" and the text "null" are not). */
	static boolean given(String s) {
		return s != null && !s.trim().equals("") && !s.trim().equals("null");
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// GET /place/suggestion?query=&region=: the address suggestions of the map's place
		// service, from the places of the seed -> {status, message, result [{name, city,
		// district, location {lat, lng}}]}
		b.page("/place/suggestion", (path, c) -> {
			JSONArray result = new JSONArray();
			for (Store.Place p : store.places(c.text("query"), c.text("region"))) {
				JSONObject location = new JSONObject();
				location.put("lat", p.lat);
				location.put("lng", p.lng);
				JSONObject o = new JSONObject();
				o.put("name", p.name);
				o.put("city", p.city);
				o.put("district", p.district);
				o.put("location", location);
				result.put(o);
			}
			JSONObject reply = new JSONObject();
			reply.put("status", 0);
			reply.put("message", "ok");
			reply.put("result", result);
			return new Resource("application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
		});

		// {workCate} -> Obj [{id, service_name}] of the category
		b.svc("Common.svc", "GetInternalServiceByCate", c -> {
			int workCate = c.integer("workCate", -1);
			if (store.category(workCate) == null) {
				return Reply.of(1, "没有该服务分类");
			}
			JSONArray a = new JSONArray();
			for (Service s : store.services(workCate)) {
				JSONObject o = new JSONObject();
				o.put("id", s.id);
				o.put("service_name", s.service_name);
				a.put(o);
			}
			return Reply.ok(a.length() == 0 ? "该分类暂无服务" : "查询成功", a);
		});

		// {id (member), internalId, [isRecently, regionId, regionType, latitude, longitude]}
		// -> Obj {providerId, serviceName, price, serviceId, unit, pic_url} of the provider chosen:
		// among the free providers (work_state 0) offering the service, other than the member, the
		// one with the fewest open orders (then the lowest offer id)
		b.svc("Member.svc", "OneKeyOrderByGetOneServiceProvider", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			Service s = store.service(c.integer("internalId", -1));
			if (s == null) {
				return Reply.of(1, "没有该服务");
			}
			Offer best = null;
			int bestLoad = Integer.MAX_VALUE;
			for (Offer f : store.offersOf(s.id)) {
				Member p = store.memberById(f.providerId);
				if (p == null || !p.is_service_provider || !"0".equals(p.work_state) || p.id.equals(m.id)) {
					continue;
				}
				int load = 0;
				for (Order o : store.ordersOfProvider(p.id)) {
					if (o.status.equals("0") || o.status.equals("1")) {
						load++;
					}
				}
				if (load < bestLoad) {
					best = f;
					bestLoad = load;
				}
			}
			if (best == null) {
				return Reply.of(1, "暂无可接单的服务商，请稍后再试");
			}
			JSONObject o = new JSONObject();
			o.put("providerId", best.providerId);
			o.put("serviceName", s.service_name);
			o.put("price", Store.money(best.price));
			o.put("serviceId", String.valueOf(best.id));
			o.put("unit", best.unit);
			o.put("pic_url", c.url(best.pic_url != null ? best.pic_url : "/service/" + s.id + "/banner.jpg"));
			return Reply.ok("已为您分配服务商", o);
		});

		// {id} -> Obj {provinceId, cityId, areaId, address} (T_city ids as text); a member without
		// an address gets State 0 with JSON nulls, which every caller reads as "none"; an unknown
		// member State 3 (the callers' "log in again")
		b.svc("Member.svc", "GetMemberAddress", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			Address d = m.address;
			JSONObject o = new JSONObject();
			o.put("provinceId", d == null || d.provinceId == null ? JSONObject.NULL : d.provinceId);
			o.put("cityId", d == null || d.cityId == null ? JSONObject.NULL : d.cityId);
			o.put("areaId", d == null || d.areaId == null ? JSONObject.NULL : d.areaId);
			o.put("address", d == null || d.address == null ? JSONObject.NULL : d.address);
			return Reply.ok(d == null ? "您还没有设置常用地址" : "获取地址成功", o);
		});

		// {id, province, city, zone, deliveryAddress} -> stores the member's delivery address
		b.svc("Member.svc", "MemberEditDeliveryAddress", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String city = c.text("city");
			String zone = c.text("zone");
			String street = c.text("deliveryAddress");
			if (!given(city) || !given(zone) || street.equals("")) {
				return Reply.of(1, "请填写完整的地址");
			}
			Address d = new Address();
			d.provinceId = given(c.str("province")) ? c.text("province") : null;
			d.cityId = city;
			d.areaId = zone;
			d.address = street;
			m.address = d;
			return Reply.of(0, "地址保存成功");
		});

		// {id, providerId, address, postScript, acceptName, provinceId, cityId, areaId, appointTime,
		// servicePrice, num, serviceId, phone, vcode, latitude, longitude, baiduAddress}
		// -> a new order (status 0, payStatus 0, not seen by the provider);
		// Obj {orderNo, trueName, provider (phone), address (provider's), orderId}; State 5 wrong code
		b.svc("Member.svc", "BuyerSureOrder", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			Offer f;
			try {
				f = store.offer(Integer.parseInt(c.text("serviceId")));
			} catch (NumberFormatException e) {
				f = null;
			}
			if (f == null || !f.providerId.equals(c.text("providerId"))) {
				return Reply.of(1, "该服务不存在或已下架");
			}
			Member p = store.memberById(f.providerId);
			Service s = store.service(f.internalId);
			int num;
			try {
				num = Integer.parseInt(c.text("num"));
			} catch (NumberFormatException e) {
				num = 0;
			}
			if (num <= 0) {
				return Reply.of(1, "数量不能为空或者0");
			}
			String phone = c.text("phone");
			if (!store.checkSmsCode(phone, c.text("vcode"), "order", true)) {
				return Reply.of(5, "验证码错误，请重新输入。");
			}
			Order o = new Order();
			o.memberId = m.id;
			o.providerId = f.providerId;
			o.serviceId = f.id;
			o.internalId = f.internalId;
			o.workCate = s == null ? 0 : s.workCate;
			o.goodsName = s == null ? "" : s.service_name;
			o.picUrl = f.pic_url;
			o.price = f.price;
			o.num = num;
			BigDecimal total = f.price.multiply(new BigDecimal(num));
			if ("新居保洁".equals(o.goodsName)) {
				// the order form shows price x quantity x 2.3, rounded, for this service
				total = total.multiply(new BigDecimal("2.3")).setScale(0, RoundingMode.HALF_UP);
			}
			o.payableAmount = total;
			o.appointTime = c.text("appointTime");
			o.acceptName = c.text("acceptName");
			o.phone = phone;
			o.provinceId = given(c.str("provinceId")) ? c.text("provinceId") : null;
			o.cityId = given(c.str("cityId")) ? c.text("cityId") : null;
			o.areaId = given(c.str("areaId")) ? c.text("areaId") : null;
			o.address = c.text("address");
			o.postScript = c.text("postScript");
			o.latitude = c.dbl("latitude", 0);
			o.longitude = c.dbl("longitude", 0);
			o.baiduAddress = c.text("baiduAddress");
			Store.Place at = o.latitude == 0 && o.longitude == 0 ? store.placeOf(o.address) : null;
			if (at != null) {
				// placed by the backend: the place whose name the street begins with
				o.latitude = at.lat;
				o.longitude = at.lng;
			}
			store.addOrder(o);

			JSONObject r = new JSONObject();
			r.put("orderNo", o.orderNo);
			r.put("orderId", o.orderId);
			r.put("trueName", p == null || p.true_name == null ? "" : p.true_name);
			r.put("provider", p == null ? "" : p.phone);
			r.put("address", p == null || p.providerAddress == null ? "" : p.providerAddress);
			return Reply.ok("下单成功", r);
		});
	}
}
