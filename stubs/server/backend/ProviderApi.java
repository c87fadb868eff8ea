// Part of the backend stand-in (stubs/server): the service provider's home: profile, services, skills, introduction, audit,
// notices (issue 11).
package backend;

import backend.Backend.Reply;
import backend.Store.Member;
import backend.Store.Offer;
import backend.Store.Order;

import org.json.JSONArray;
import org.json.JSONObject;

final class ProviderApi {

	/** Services a page of a shop's service list. */
	static final int PAGE = 10;

	private ProviderApi() {
	}

	/** The value, or JSON null. */
	static Object orNull(Object v) {
		return v == null ? JSONObject.NULL : v;
	}

	/** The names of the categories of the skill csv, or null for none. */
	static String skillNames(Store store, String csv) {
		StringBuilder sb = new StringBuilder();
		for (String w : csv.split(",")) {
			Store.Category cat = w.trim().equals("") ? null : store.category(Integer.parseInt(w.trim()));
			if (cat != null) {
				sb.append(sb.length() == 0 ? "" : "、").append(cat.name);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {id (provider), isProvider (1: the provider's own home, 0: a shop visitor)} -> Obj
		// {true_name, introduction, skill (workCate csv), skill_name, work_state, business_type
		// ("false" for a person, "true" for a business), audit_state}; State 1 for no such provider
		b.svc("Member.svc", "ServiceProviderQuery", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null || !m.is_service_provider) {
				return Reply.of(1, "没有该服务商");
			}
			String skill = store.skill(m.id);
			JSONObject o = new JSONObject();
			o.put("true_name", orNull(m.true_name));
			o.put("introduction", orNull(store.introduction(m.id)));
			o.put("skill", skill);
			o.put("skill_name", orNull(skillNames(store, skill)));
			o.put("work_state", m.work_state);
			o.put("business_type", String.valueOf(m.is_seller));
			o.put("audit_state", orNull(m.audit_state));
			return Reply.ok("查询成功", o);
		});

		// {id (provider), pageIndex, isNext, internalId (the row the shop highlights; -1 none)} ->
		// Obj {pageCount, serviceList [{id (serviceId), internal_id, service_name, price, unit,
		// description, remark, pic_url, see_count (orders of it), trade_count (finished ones)}]}
		b.svc("Common.svc", "BuyerGetServiceProviderServiceList", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null || !m.is_service_provider) {
				return Reply.of(1, "没有该服务商");
			}
			java.util.List<Offer> all = store.offersOfProvider(m.id);
			int page = Math.max(1, c.integer("pageIndex", 1));
			JSONArray list = new JSONArray();
			for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) {
				Offer f = all.get(i);
				int seen = 0;
				int done = 0;
				for (Order o : store.ordersOfProvider(m.id)) {
					if (o.serviceId == f.id) {
						seen++;
						done += o.status.equals("2") ? 1 : 0;
					}
				}
				JSONObject o = new JSONObject();
				o.put("id", String.valueOf(f.id));
				o.put("internal_id", String.valueOf(f.internalId));
				o.put("service_name", store.service(f.internalId).service_name);
				o.put("price", Store.money(f.price));
				o.put("unit", f.unit);
				o.put("description", orNull(f.description));
				o.put("remark", JSONObject.NULL);
				o.put("pic_url", c.urlOrNull(f.pic_url));
				o.put("see_count", String.valueOf(seen));
				o.put("trade_count", String.valueOf(done));
				list.put(o);
			}
			JSONObject o = new JSONObject();
			o.put("pageCount", (all.size() + PAGE - 1) / PAGE);
			o.put("serviceList", list);
			return Reply.ok("查询成功", o);
		});
	}
}
