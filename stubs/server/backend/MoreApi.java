// Part of the backend stand-in (stubs/server): share for a gift, feedback and the update download.
package backend;

import backend.Backend.Reply;
import backend.Backend.Resource;
import backend.Store.Feedback;
import backend.Store.GiftClaim;
import backend.Store.Member;

import org.json.JSONObject;

final class MoreApi {

	private MoreApi() {
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {id, acceptName, provinceId, cityId, areaId, address, phone, shareType, [joinType]} ->
		// State 0 + Obj {get_no, surplus_no}; 801 campaign ended; 802 + Obj {max_total_no} today's
		// gifts are gone; 803 already claimed; 804 campaign paused; 1 anything else
		b.svc("Member.svc", "MemberShareGift", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(1, "请重新登录！");
			}
			if (store.giftState.equals("ended")) {
				return Reply.of(801, "活动已结束");
			}
			if (store.giftState.equals("paused")) {
				return Reply.of(804, "活动暂停");
			}
			if (!store.giftCityId.equals(c.text("cityId"))) {
				return Reply.of(1, "活动地区仅限广州");
			}
			if (c.text("acceptName").equals("") || c.text("phone").equals("") || c.text("areaId").equals("")
					|| c.text("address").equals("")) {
				return Reply.of(1, "请填写完整的收货信息");
			}
			if (store.giftClaim(m.id) != null) {
				return Reply.of(803, "您已经领取过了");
			}
			int today = store.giftsToday();
			JSONObject o = new JSONObject();
			if (today >= store.giftsPerDay) {
				o.put("max_total_no", store.giftsPerDay);
				return Reply.of(802, "今日礼品已送完", o);
			}
			GiftClaim g = new GiftClaim();
			g.memberId = m.id;
			g.acceptName = c.text("acceptName");
			g.provinceId = c.text("provinceId");
			g.cityId = c.text("cityId");
			g.areaId = c.text("areaId");
			g.address = c.text("address");
			g.phone = c.text("phone");
			g.shareType = c.text("shareType");
			store.addGiftClaim(g);
			o.put("get_no", today + 1);
			o.put("surplus_no", store.giftsPerDay - today - 1);
			return Reply.ok("领取成功", o);
		});

		// {user_info, feedback_info, user_id} -> keeps the message
		b.svc("More.svc", "FeedBack", c -> {
			Feedback f = new Feedback();
			f.user_info = c.text("user_info");
			f.feedback_info = c.text("feedback_info");
			f.user_id = c.text("user_id");
			if (f.feedback_info.equals("")) {
				return Reply.of(1, "请输入反馈内容");
			}
			store.addFeedback(f);
			return Reply.of(0, "感谢您的反馈！");
		});

		// GET /download/<file>: the package of the version CheackAppVersion announces, at its url
		b.page("/download/", (path, c) -> {
			if (!path.equals(store.appUrl)) {
				return null;
			}
			return new Resource("application/vnd.android.package-archive",
					("KMBB " + store.appVersion + " package (stand-in)\n").getBytes("UTF-8"));
		});
	}
}
