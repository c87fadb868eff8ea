// Part of the backend stand-in (stubs/server): coupons, activities, the lucky draw and invites.
package backend;

import backend.Backend.Reply;
import backend.Store.Activity;
import backend.Store.Coupon;
import backend.Store.CouponRule;
import backend.Store.Prize;
import backend.Store.Winning;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.List;

final class CouponApi {

	private CouponApi() {
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// bbId, pageIndex, ticketType (0 voucher, 1 discount, 2 all) -> {pageCount, luckTicketNo, list}
		b.rest("Member", "GetTicketList", c -> {
			if (store.memberById(c.text("bbId")) == null) {
				return signedOut();
			}
			List<Coupon> all = store.wallet(c.text("bbId"), c.integer("ticketType", 2));
			JSONArray list = new JSONArray();
			for (Coupon k : Store.page(all, c.integer("pageIndex", 1))) {
				list.put(row(store, k));
			}
			return Reply.of(200, "获取成功", paged(all, list).put("luckTicketNo", all.size()));
		});

		// bbId, discountCode -> the coupon's rows, one per payment tier (one row for a discount)
		b.rest("Member", "GetATicketDetail", c -> {
			if (store.memberById(c.text("bbId")) == null) {
				return signedOut();
			}
			Coupon k = store.coupon(c.text("discountCode"));
			if (k == null || !c.text("bbId").equals(k.memberId)) {
				return Reply.of(9011, "优惠券不存在");
			}
			CouponRule r = store.couponRule(k.ruleId);
			JSONArray rows = new JSONArray();
			if (r.codeType == 0) {
				for (int[] t : r.tiers) {
					rows.put(row(store, k).put("price_min", t[0]).put("price_max", t[1]).put("discount", t[2]));
				}
			} else {
				rows.put(row(store, k).put("price_min", 0).put("price_max", 0));
			}
			return Reply.of(200, "获取成功", rows);
		});

		// bbId, discountCode (typed or scanned) -> the code goes into the member's wallet
		b.rest("Member", "AddDiscountTicket", c -> {
			String id = c.text("bbId");
			if (store.memberById(id) == null) {
				return signedOut();
			}
			Coupon k = store.coupon(c.text("discountCode"));
			if (k == null) {
				return Reply.of(9012, "优惠券号码不存在");
			}
			if (id.equals(k.memberId)) {
				return Reply.of(9012, "您已添加过该优惠券");
			}
			if (k.memberId != null) {
				return Reply.of(9012, "该优惠券已被领取");
			}
			if (Store.past(store.couponRule(k.ruleId).activityEndTime)) {
				return Reply.of(9012, "该优惠券已过期");
			}
			k.memberId = id;
			return Reply.of(200, "添加成功");
		});

		// bbId, discountCode, ticketType -> the coupon leaves the wallet
		b.rest("Member", "DelDiscountTicket", c -> {
			String id = c.text("bbId");
			if (store.memberById(id) == null) {
				return signedOut();
			}
			Coupon k = store.coupon(c.text("discountCode"));
			if (k == null || !id.equals(k.memberId)) {
				return Reply.of(9013, "优惠券不存在");
			}
			store.removeCoupon(k.code);
			return Reply.of(200, "删除成功");
		});

		// ruleId, paymentAmount -> {actualPayment, type}: the tier's amount off, or the discount
		b.rest("Order", "ComputeDiscountByRuleIdAndPaymentAmount", c -> {
			CouponRule r = store.couponRule(c.integer("ruleId", 0));
			if (r == null) {
				return Reply.of(9014, "优惠规则不存在");
			}
			if (Store.past(r.activityEndTime)) {
				return Reply.of(9015, "该券已过期");
			}
			BigDecimal amount = new BigDecimal(c.text("paymentAmount").equals("") ? "0" : c.text("paymentAmount"));
			BigDecimal pay = amount;
			if (r.codeType == 1) {
				pay = amount.multiply(BigDecimal.valueOf(r.discount)).divide(BigDecimal.TEN);
			} else {
				for (int[] t : r.tiers) {
					if (amount.intValue() >= t[0] && amount.intValue() <= t[1]) {
						pay = amount.subtract(BigDecimal.valueOf(t[2])).max(BigDecimal.ZERO);
					}
				}
			}
			return Reply.of(200, "计算成功", new JSONObject().put("actualPayment", pay.doubleValue())
					.put("type", r.codeType));
		});

		// pageIndex -> {pageCount, list of {id, activity_name, activity_banner_url}}
		b.rest("Activity", "GetActivityList", c -> {
			List<Activity> all = store.activities();
			if (all.isEmpty()) {
				return Reply.of(9020, "暂无活动");
			}
			JSONArray list = new JSONArray();
			for (Activity a : Store.page(all, c.integer("pageIndex", 1))) {
				list.put(new JSONObject().put("id", a.id).put("activity_name", a.name)
						.put("activity_banner_url", c.url(a.banner)));
			}
			return Reply.of(200, "获取成功", paged(all, list));
		});

		// activityId -> the activity (status 0 going, 1 ended)
		b.rest("Activity", "GetOneActivityDetail", c -> {
			Activity a = store.activity(c.integer("activityId", 0));
			if (a == null) {
				return Reply.of(9021, "活动已经结束");
			}
			return Reply.of(200, "获取成功", new JSONObject().put("activityId", a.id)
					.put("activity_img_url", c.url(a.img)).put("begin_time", a.beginTime)
					.put("end_time", a.endTime).put("remark", a.remark).put("activity_name", a.name)
					.put("status", Store.past(a.endTime) ? 1 : 0));
		});

		// -> the draw's share text {title ({0} = prize), content ({0} = invite code), img, url}
		b.rest("Activity", "GetLuckDrawShareContent", c -> {
			Activity a = store.activity(1);
			if (a == null || a.share == null) {
				return Reply.of(9021, "活动已经结束");
			}
			JSONObject s = new JSONObject(a.share.toString());
			return Reply.of(200, "获取成功", s.put("img", c.url(s.optString("img"))).put("url", c.url(s.optString("url"))));
		});

		// bbId -> {luck_num}
		b.rest("Activity", "GetMemberLuckNum", c -> {
			if (store.memberById(c.text("bbId")) == null) {
				return signedOut();
			}
			return Reply.of(200, "获取成功", new JSONObject().put("luck_num", store.luckNum(c.text("bbId"))));
		});

		// activityId, bbId -> one draw: {attach_id (wheel slot), luckNum (left), prizeName, prizeImg}
		b.rest("Activity", "LuckyDrawAction", c -> {
			String id = c.text("bbId");
			if (store.memberById(id) == null) {
				return signedOut();
			}
			Activity a = store.activity(c.integer("activityId", 0));
			if (a == null || Store.past(a.endTime)) {
				return Reply.of(9021, "活动已经结束");
			}
			if (store.luckNum(id) <= 0) {
				return Reply.of(20000, "您的抽奖次数已用完");
			}
			Prize p = store.draw(id);
			return Reply.of(200, "恭喜您抽中" + p.name, new JSONObject().put("attach_id", p.attachId)
					.put("luckNum", store.luckNum(id)).put("prizeName", p.name).put("prizeImg", c.url(p.img)));
		});

		// bbId, pageIndex -> {pageCount, list of {prize_name, prize_img_url, winning_date}}
		b.rest("Activity", "GetMemberWinningList", c -> {
			if (store.memberById(c.text("bbId")) == null) {
				return signedOut();
			}
			List<Winning> all = store.winnings(c.text("bbId"));
			JSONArray list = new JSONArray();
			for (Winning w : Store.page(all, c.integer("pageIndex", 1))) {
				list.put(new JSONObject().put("prize_name", w.prizeName).put("prize_img_url", c.url(w.prizeImg))
						.put("winning_date", w.date));
			}
			return Reply.of(200, "获取成功", paged(all, list));
		});

		// -> the draw's invite text {title, content ({0} = invite code), url, imgpath}
		b.rest("Member", "GetInviteShareContent", c -> {
			Activity a = store.activity(1);
			if (a == null || a.invite == null || Store.past(a.endTime)) {
				return Reply.of(9021, "活动已经结束");
			}
			JSONObject s = new JSONObject(a.invite.toString());
			return Reply.of(200, "获取成功", s.put("url", c.url(s.optString("url")))
					.put("imgpath", c.url(s.optString("imgpath"))));
		});
	}

	private static Reply signedOut() {
		return Reply.of(1001, "请重新登录！");
	}

	/** A list row of the coupon (the rule's data with the code's own). */
	private static JSONObject row(Store store, Coupon k) throws org.json.JSONException {
		CouponRule r = store.couponRule(k.ruleId);
		int discount = r.discount;
		for (int[] t : r.tiers) {
			discount = Math.max(discount, t[2]);
		}
		return new JSONObject().put("rule_id", r.id).put("codeType", r.codeType).put("ticketName", r.ticketName)
				.put("discount", discount).put("discount_code", k.code).put("activityBeginTime", r.activityBeginTime)
				.put("activityEndTime", r.activityEndTime).put("activityStatus", Store.past(r.activityEndTime) ? 1 : 0)
				.put("codeStatus", 0).put("is_use", k.is_use);
	}

	private static JSONObject paged(List<?> all, JSONArray list) throws org.json.JSONException {
		return new JSONObject().put("pageCount", Store.pages(all.size())).put("list", list);
	}
}
