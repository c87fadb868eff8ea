// Part of the backend stand-in (stubs/server): the service provider's home: profile, services, skills, introduction, audit,
// notices.
package backend;

import backend.Backend.Reply;
import backend.Backend.Resource;
import backend.Store.Member;
import backend.Store.Notice;
import backend.Store.Offer;
import backend.Store.Order;
import backend.Store.Service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class ProviderApi {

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

	/** The provider with this id, or null. */
	static Member provider(Store store, String id) {
		Member m = store.memberById(id);
		return m != null && m.is_service_provider ? m : null;
	}

	/** The catalogue services of the provider's skills that it does not offer yet. */
	static List<Service> publishable(Store store, Member m) {
		List<Integer> offered = new ArrayList<Integer>();
		for (Offer f : store.offersOfProvider(m.id)) {
			offered.add(f.internalId);
		}
		List<Service> l = new ArrayList<Service>();
		for (String w : store.skill(m.id).split(",")) {
			for (Service x : w.trim().equals("") ? new ArrayList<Service>() : store.services(Integer.parseInt(w.trim()))) {
				if (!offered.contains(x.id)) {
					l.add(x);
				}
			}
		}
		return l;
	}

	static JSONObject skillEntry(int id, int parent, String appId, String name, String description)
			throws org.json.JSONException {
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("parent_id", parent);
		o.put("app_id", appId);
		o.put("name", name);
		o.put("description", orNull(description));
		return o;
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
			List<Offer> all = store.offersOfProvider(m.id);
			JSONArray list = new JSONArray();
			for (Offer f : Store.page(all, c.integer("pageIndex", 1))) {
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
			o.put("pageCount", Store.pages(all.size()));
			o.put("serviceList", list);
			return Reply.ok("查询成功", o);
		});

		// {id} -> Obj [{id (internalId), service_name, cate_id, price}]: the catalogue services of
		// the provider's skills that it does not offer yet; State 1 when it has no skills
		b.svc("Member.svc", "GetServiceIDById", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			String skill = store.skill(m.id);
			if (skill.equals("")) {
				return Reply.of(1, "您还没添加技能");
			}
			JSONArray a = new JSONArray();
			for (Service x : publishable(store, m)) {
				JSONObject o = new JSONObject();
				o.put("id", x.id);
				o.put("service_name", x.service_name);
				o.put("cate_id", x.workCate);
				o.put("price", Store.money(x.price));
				a.put(o);
			}
			return Reply.ok(a.length() == 0 ? "技能内的服务都已发布" : "查询成功", a);
		});

		// {id, internalIdList ("101,102")} -> the services are published at the catalogue's
		// price; Obj the number published. Only services of the provider's skills not yet offered
		b.svc("Member.svc", "ServiceProviderPublishBatchServices", c -> {
			if (c.text("internalIdList").equals("")) {
				return Reply.of(1, "请选择要发布的新服务!");
			}
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<Service> allowed = publishable(store, m);
			List<Service> chosen = new ArrayList<Service>();
			for (String id : c.text("internalIdList").split(",")) {
				Service x = id.trim().matches("\\d+") ? store.service(Integer.parseInt(id.trim())) : null;
				if (x == null || !allowed.contains(x)) {
					return Reply.of(1, "有服务不在您的技能内或已发布");
				}
				chosen.add(x);
			}
			for (Service x : chosen) {
				store.publish(m.id, x);
			}
			return Reply.ok("发布成功", chosen.size());
		});

		// {id, serviceId, is_del ("1" delete, else edit), description} -> the provider's own
		// published service is deleted or gets the new description
		b.svc("Member.svc", "ServiceProviderEditOrDelService", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			Offer f = store.offer(c.integer("serviceId", -1));
			if (f == null || !f.providerId.equals(m.id)) {
				return Reply.of(1, "没有该服务");
			}
			if (c.text("is_del").equals("1")) {
				store.unpublish(f.id);
				return Reply.of(0, "删除成功");
			}
			if (c.text("description").equals("")) {
				return Reply.of(1, "服务描述不能为空");
			}
			f.description = c.text("description");
			return Reply.of(0, "修改成功");
		});

		// {id, introduction} -> saved; State 1 for an empty text
		b.svc("Member.svc", "ServiceProviderEditIntroduction", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			if (c.text("introduction").equals("")) {
				return Reply.of(1, "自我介绍不能为空");
			}
			store.setIntroduction(m.id, c.text("introduction"));
			return Reply.of(0, "自我介绍已更新");
		});

		// (empty body) -> Obj the skill tree, flat: groups {id, parent_id -1, app_id "", name,
		// description} and their skills {id = app_id = workCate, parent_id = group id, name, description}
		b.svc("Member.svc", "GetServiceSkillId", c -> {
			JSONArray a = new JSONArray();
			for (Store.SkillGroup g : store.skillGroups()) {
				a.put(skillEntry(g.id, -1, "", g.name, g.description));
				for (int w : g.workCates) {
					Store.Category cat = store.category(w);
					if (cat != null) {
						a.put(skillEntry(w, g.id, String.valueOf(w), cat.name, null));
					}
				}
			}
			return Reply.ok("请选择您的技能", a);
		});

		// {id, skill ("32,11", "" for none)} -> the provider's skills; State 1 for an unknown skill
		b.svc("Member.svc", "ServiceProviderEditSkill", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<String> known = new ArrayList<String>();
			for (Store.SkillGroup g : store.skillGroups()) {
				for (int w : g.workCates) {
					known.add(String.valueOf(w));
				}
			}
			List<String> chosen = new ArrayList<String>();
			for (String w : c.text("skill").split(",")) {
				if (w.trim().equals("")) {
					continue;
				}
				if (!known.contains(w.trim())) {
					return Reply.of(1, "没有该技能");
				}
				chosen.add(w.trim());
			}
			store.setSkill(m.id, Store.join(chosen));
			return Reply.of(0, "技能已更新");
		});

		// {id} -> Obj {trueName, idNum, auditSuggest, trueHeadIoc, img1Orgin, img2Orgin, img1Thums,
		// img2Thums} of the provider's audit record (pictures as URLs)
		b.svc("Member.svc", "ServiceProviderGetAuditResult", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(1, "没有该服务商");
			}
			JSONObject o = new JSONObject();
			o.put("trueName", orNull(m.true_name));
			o.put("idNum", orNull(m.idNum));
			o.put("auditSuggest", m.auditSuggest == null ? "" : m.auditSuggest);
			o.put("trueHeadIoc", c.urlOrNull(m.trueHeadIoc));
			o.put("img1Orgin", c.urlOrNull(m.img1));
			o.put("img2Orgin", c.urlOrNull(m.img2));
			o.put("img1Thums", c.urlOrNull(m.img1));
			o.put("img2Thums", c.urlOrNull(m.img2));
			return Reply.ok("查询成功", o);
		});

		// {id, providerTrueName, idNum} -> the record is changed and goes back under review
		// (audit_state "0"); State 1 for an empty name, a malformed ID number or a record already
		// passed, 3 for an unknown member
		b.svc("Member.svc", "ServiceProviderEditPersonalMaterial", c -> {
			Member m = provider(store, c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			if (c.text("providerTrueName").equals("") || !c.text("idNum").matches("^\\d{17}[\\dXx]$")
					|| "1".equals(m.audit_state)) {
				return Reply.of(1, "修改资料失败");
			}
			m.true_name = c.text("providerTrueName");
			m.idNum = c.text("idNum").toUpperCase();
			m.audit_state = "0";
			m.auditSuggest = "";
			return Reply.of(0, "资料已提交，请等待审核");
		});

		// POST /UpLoad.svc/<method>?data={id, imageFormat, [imageType "3"|"4"]} with a JPEG body:
		// UpLoadServiceProviderHeadIoc keeps the provider's own photo, UpLoadImgByServiceEdit the
		// ID photo 1 ("3") or 2 ("4") -> {"<method>Result": {State, Msg}}; refused (State 1) for
		// an empty picture, an unknown provider or a record already passed
		b.page("/UpLoad.svc/", (path, c) -> {
			String method = path.substring("/UpLoad.svc/".length());
			JSONObject data = new JSONObject(c.str("data") == null ? "{}" : c.str("data"));
			Member m = provider(store, data.optString("id", null));
			String type = data.optString("imageType", "");
			JSONObject result = new JSONObject();
			if (!Arrays.asList("UpLoadServiceProviderHeadIoc", "UpLoadImgByServiceEdit").contains(method)) {
				return null;
			}
			boolean head = method.equals("UpLoadServiceProviderHeadIoc");
			if (m == null || c.body == null || c.body.length == 0 || "1".equals(m.audit_state)
					|| (!head && !type.equals("3") && !type.equals("4"))) {
				result.put("State", 1);
				result.put("Msg", "上传失败");
			} else {
				String pic = store.putUpload(m.id + "-" + (head ? "head" : type), c.body);
				if (head) {
					m.trueHeadIoc = pic;
				} else if (type.equals("3")) {
					m.img1 = pic;
				} else {
					m.img2 = pic;
				}
				result.put("State", 0);
				result.put("Msg", "上传成功");
			}
			JSONObject reply = new JSONObject();
			reply.put(method + "Result", result);
			return new Resource("application/json; charset=utf-8", reply.toString().getBytes("UTF-8"));
		});

		// GET /upload/<name>: an uploaded picture
		b.page("/upload/", (path, c) -> {
			byte[] jpeg = store.upload(path);
			return jpeg == null ? null : new Resource("image/jpeg", jpeg);
		});

		// {id (provider), imageType ("2" the qualification, "-1" a shop photo), imgNum (1-6)} ->
		// Obj the photo's URL; State 1 when the shop has no such photo
		b.svc("DownLoad.svc", "GetServiceProviderImg", c -> {
			String name = c.text("imageType").equals("2") ? "qualification" : "img" + c.integer("imgNum", 0);
			String photo = store.photo(c.text("id"), name);
			if (photo == null) {
				return Reply.of(1, "暂无该照片");
			}
			return Reply.ok("查询成功", c.url(photo));
		});

		// {pageIndex} -> Obj {pageCount, list [{id, title, begin_time}]}: the notices, newest first
		b.svc("Member.svc", "ServiceProviderGetImportantMsgList", c -> {
			List<Notice> all = store.notices();
			java.util.Collections.reverse(all);
			JSONArray list = new JSONArray();
			for (Notice n : Store.page(all, c.integer("pageIndex", 1))) {
				JSONObject o = new JSONObject();
				o.put("id", n.id);
				o.put("title", n.title);
				o.put("begin_time", n.begin_time);
				list.put(o);
			}
			JSONObject o = new JSONObject();
			o.put("pageCount", Store.pages(all.size()));
			o.put("list", list);
			return Reply.ok("查询成功", o);
		});

		// {id} -> Obj {type, title, author, content ("|" = new line), img_url, begin_time,
		// update_time, status} of the notice
		b.svc("Member.svc", "ServiceProviderGetImportantMsg", c -> {
			for (Notice n : store.notices()) {
				if (String.valueOf(n.id).equals(c.text("id"))) {
					JSONObject o = new JSONObject();
					o.put("type", n.type);
					o.put("title", n.title);
					o.put("author", n.author);
					o.put("content", n.content);
					o.put("img_url", c.urlOrNull(n.img_url));
					o.put("begin_time", n.begin_time);
					o.put("update_time", n.update_time);
					o.put("status", n.status);
					return Reply.ok("查询成功", o);
				}
			}
			return Reply.of(1, "没有该通知");
		});
	}
}
