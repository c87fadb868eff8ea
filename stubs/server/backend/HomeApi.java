// Part of the backend stand-in (stubs/server): the home screen's calls (version check, adverts),
// the provider's new-order count, the shop and service web pages and the pictures.
package backend;

import backend.Backend.Reply;
import backend.Backend.Resource;
import backend.Store.Advert;
import backend.Store.Category;
import backend.Store.Member;
import backend.Store.Offer;
import backend.Store.Order;
import backend.Store.Service;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.List;

final class HomeApi {

	private HomeApi() {
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {clientType} -> Obj {content ("|" separates lines), is_forced, version, url}
		b.svc("More.svc", "CheackAppVersion", c -> {
			int clientType = c.integer("clientType", -1);
			if (clientType != store.clientType) {
				return Reply.of(1, "没有该客户端的版本信息");
			}
			JSONObject o = new JSONObject();
			o.put("content", store.appContent);
			o.put("is_forced", store.appForced);
			o.put("version", store.appVersion);
			o.put("url", c.urlOrNull(store.appUrl));
			return Reply.ok("获取版本信息成功", o);
		});

		// no parameters -> 200 + [{adId, pic_url, pic_name, pic_content, pic_goal_link, ad_name}],
		// 9019 when there is none
		b.rest("Common", "GetAdvertisementList", c -> {
			List<Advert> ads = store.adverts();
			JSONArray a = new JSONArray();
			for (Advert d : ads) {
				JSONObject o = new JSONObject();
				o.put("adId", d.adId);
				o.put("pic_url", c.urlOrNull(d.pic_url));
				o.put("pic_name", d.pic_name);
				o.put("pic_content", d.pic_content);
				o.put("pic_goal_link", c.url(d.pic_goal_link));
				o.put("ad_name", d.ad_name);
				a.put(o);
			}
			if (a.length() == 0) {
				return Reply.of(9019, "暂无广告", a);
			}
			return Reply.of(200, "获取广告成功", a);
		});

		// {id} -> Obj {serPolling (int or null), orderNum = the provider's new orders not yet seen}
		b.svc("Member.svc", "ServiceProviderGetOrderNum", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			if (!m.is_service_provider) {
				return Reply.of(1, "您还不是服务商");
			}
			int n = 0;
			for (Order o : store.ordersOfProvider(m.id)) {
				if (o.status.equals("0") && !o.isLook) {
					n++;
				}
			}
			JSONObject o = new JSONObject();
			o.put("serPolling", store.serPolling == null ? JSONObject.NULL : store.serPolling);
			o.put("orderNum", n);
			return Reply.ok("获取成功", o);
		});

		// GET /webshop/: the shop tab's page, every category with its services
		b.page("/webshop", (path, c) -> {
			if (!path.equals("/webshop") && !path.equals("/webshop/")) {
				return null;
			}
			StringBuilder h = head("服务商城");
			h.append("<h1>服务商城</h1>\n");
			for (Category cat : store.categories()) {
				List<Service> list = store.services(cat.workCate);
				h.append("<h2>").append(esc(cat.name)).append("</h2>\n<ul>\n");
				for (Service s : list) {
					BigDecimal low = lowestPrice(store, s);
					h.append("<li><a href=\"/service/").append(s.id).append("\">").append(esc(s.service_name))
							.append("</a> ￥").append(Store.money(low)).append("元/").append(esc(s.unit))
							.append(store.offersOf(s.id).isEmpty() ? "（暂无服务商）" : "起").append("</li>\n");
				}
				h.append("</ul>\n");
			}
			return Resource.html(h.append("</body></html>\n").toString());
		});

		// GET /service/<internalId>: the service's detail page; /service/<internalId>/banner.jpg: its picture
		b.page("/service/", (path, c) -> {
			String[] parts = path.substring("/service/".length()).split("/");
			int id;
			try {
				id = Integer.parseInt(parts[0]);
			} catch (NumberFormatException e) {
				return null;
			}
			Service s = store.service(id);
			if (s == null || parts.length > 2) {
				return null;
			}
			if (parts.length == 2) {
				return parts[1].equals("banner.jpg") ? picture("picture.png") : null;
			}
			Category cat = store.category(s.workCate);
			StringBuilder h = head(s.service_name);
			h.append("<h1>").append(esc(s.service_name)).append("</h1>\n");
			h.append("<p>分类：").append(esc(cat == null ? "" : cat.name)).append("</p>\n");
			h.append("<img src=\"/service/").append(s.id).append("/banner.jpg\" alt=\"\">\n");
			h.append("<p>").append(esc(s.description)).append("</p>\n");
			h.append("<p>参考价格：￥").append(Store.money(s.price)).append("元/").append(esc(s.unit)).append("</p>\n");
			List<Offer> offers = store.offersOf(s.id);
			h.append("<h2>服务商</h2>\n");
			if (offers.isEmpty()) {
				h.append("<p>暂无服务商提供此服务</p>\n");
			} else {
				h.append("<ul>\n");
				for (Offer f : offers) {
					Member p = store.memberById(f.providerId);
					h.append("<li>").append(esc(p == null ? "" : p.true_name)).append(" ￥")
							.append(Store.money(f.price)).append("元/").append(esc(f.unit)).append(" ")
							.append(workState(p == null ? "" : p.work_state)).append("</li>\n");
				}
				h.append("</ul>\n");
			}
			return Resource.html(h.append("</body></html>\n").toString());
		});

		// GET /img/<name>: pictures (adverts, heads)
		b.page("/img/", (path, c) -> {
			String name = path.substring("/img/".length());
			if (name.equals("") || name.contains("/")) {
				return null;
			}
			return picture(name);
		});
	}

	/** A placeholder picture from stubs/server/img (beside the seed): the named one, else picture.png. */
	static Resource picture(String name) throws IOException {
		File dir = new File(Backend.seedFile().getParentFile(), "img");
		File file = new File(dir, name);
		if (!file.isFile()) {
			file = new File(dir, "picture.png");
		}
		return new Resource("image/png", Files.readAllBytes(file.toPath()));
	}

	static BigDecimal lowestPrice(Store store, Service s) {
		BigDecimal low = null;
		for (Offer f : store.offersOf(s.id)) {
			if (low == null || f.price.compareTo(low) < 0) {
				low = f.price;
			}
		}
		return low == null ? s.price : low;
	}

	static String workState(String s) {
		if ("1".equals(s)) {
			return "在忙";
		}
		if ("2".equals(s)) {
			return "暂停服务";
		}
		return "有空";
	}

	private static StringBuilder head(String title) {
		StringBuilder h = new StringBuilder();
		h.append("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">")
				.append("<meta name=\"viewport\" content=\"width=device-width\"><title>")
				.append(esc(title)).append("</title></head><body>\n");
		return h;
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
