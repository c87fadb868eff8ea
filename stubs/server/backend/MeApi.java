// Part of the backend stand-in (stubs/server): the customer's "me" page: profile, cart, orders, order detail, cash pay, rating,
// comments.
package backend;

import backend.Backend.Call;
import backend.Backend.Reply;
import backend.Store.CartItem;
import backend.Store.Member;
import backend.Store.Offer;
import backend.Store.Order;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class MeApi {

	private MeApi() {
	}

	/** A rating as the app parses it: "4", "3.5". */
	static String point(double p) {
		return BigDecimal.valueOf(p).stripTrailingZeros().toPlainString();
	}

	/** The name the customers see for a provider. */
	static String providerName(Member p) {
		return p == null ? "" : p.true_name != null ? p.true_name : p.nick_name;
	}

	/** The caller's order (by orderId), or null. */
	static Order mine(Store store, Call c) {
		Order o = store.order(c.str("orderId"));
		return o != null && o.memberId.equals(c.text("id")) ? o : null;
	}

	/** The member's orders in one of the states. */
	static List<Order> ordersIn(Store store, String memberId, String states) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : store.ordersOfMember(memberId)) {
			if (states.contains(o.status)) {
				l.add(o);
			}
		}
		return l;
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// DownLoad.svc {id} -> Obj {headIoc: the member's picture address, or null}
		b.svc("DownLoad.svc", "GetUserHeadIoc", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			JSONObject o = new JSONObject();
			o.put("headIoc", c.urlOrNull(m.head_ico));
			return Reply.ok("获取头像成功", o);
		});

		// {id} -> the day's sign-in, once a day (State 1 after that)
		b.svc("Member.svc", "MemberSignIn", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			return store.signInToday(m.id) ? Reply.of(0, "签到成功") : Reply.of(1, "您今天已经签到过了");
		});

		// {id, pageIndex} -> Obj {pageCount, goodsList [{picUrl, trueName, serviceName, price,
		// providerId, remark, unit, id (the offer's serviceId)}]}, newest first
		b.svc("Member.svc", "MemberGetGoodsCarList", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<Offer> offers = new ArrayList<Offer>();
			for (CartItem i : store.cart(m.id)) {
				if (store.offer(i.serviceId) != null) {
					offers.add(store.offer(i.serviceId));
				}
			}
			JSONArray a = new JSONArray();
			for (Offer f : Store.page(offers, c.integer("pageIndex", 1))) {
				Store.Service s = store.service(f.internalId);
				JSONObject o = new JSONObject();
				o.put("picUrl", c.url(f.pic_url));
				o.put("trueName", providerName(store.memberById(f.providerId)));
				o.put("serviceName", s == null ? "" : s.service_name);
				o.put("price", Store.money(f.price));
				o.put("providerId", f.providerId);
				o.put("remark", f.description == null ? "" : f.description);
				o.put("unit", f.unit);
				o.put("id", String.valueOf(f.id));
				a.put(o);
			}
			JSONObject r = new JSONObject();
			r.put("pageCount", Store.pages(offers.size()));
			r.put("goodsList", a);
			return Reply.ok(offers.isEmpty() ? "购物车是空的" : "获取购物车成功", r);
		});

		// {id, goods (serviceId)} -> removes the offer from the member's cart
		b.svc("Member.svc", "MemberDelServiceFromCar", c -> {
			for (CartItem i : store.cart(c.text("id"))) {
				if (String.valueOf(i.serviceId).equals(c.text("goods"))) {
					store.removeFromCart(i.memberId, i.id);
					return Reply.of(0, "删除成功");
				}
			}
			return Reply.of(1, "购物车中没有该服务");
		});

		// {id, pageIndex} -> Obj {pageCount, orderList [{picUrl, providerName, goodName,
		// payableAmount, orderId, orderCreateTime, orderNo, isReceive (taken), payStatus}]}: the
		// new and going orders, newest first
		b.svc("Member.svc", "MemberGetGogingOrderList", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<Order> going = ordersIn(store, m.id, "01");
			JSONArray a = new JSONArray();
			for (Order o : Store.page(going, c.integer("pageIndex", 1))) {
				JSONObject r = new JSONObject();
				r.put("picUrl", c.url(o.picUrl));
				r.put("providerName", providerName(store.memberById(o.providerId)));
				r.put("goodName", o.goodsName);
				r.put("payableAmount", Store.money(o.payableAmount));
				r.put("orderId", o.orderId);
				r.put("orderCreateTime", o.createTime);
				r.put("orderNo", o.orderNo);
				r.put("isReceive", o.status.equals("1") ? "true" : "false");
				r.put("payStatus", o.payStatus);
				a.put(r);
			}
			JSONObject r = new JSONObject();
			r.put("pageCount", Store.pages(going.size()));
			r.put("orderList", a);
			return Reply.ok(going.isEmpty() ? "暂无进行中的订单" : "获取订单成功", r);
		});

		// {id, orderId} -> cancels an order the provider has not taken yet (status 3)
		b.svc("Member.svc", "MemberDelGoingOrder", c -> {
			Order o = mine(store, c);
			if (o == null || !"01".contains(o.status)) {
				return Reply.of(1, "订单不存在");
			}
			if (!o.status.equals("0")) {
				return Reply.of(1, "服务商已接单，不能取消订单");
			}
			o.status = "3";
			return Reply.of(0, "订单已取消");
		});

		// {id, orderId} -> Obj {providerName, picUrl (provider's picture or null), payableAmount,
		// orderNo, goodName, num, orderCreateTime, appointTime, phone, address, isReceive,
		// payStatus}
		b.svc("Member.svc", "MemberGetGoingOrderDetail", c -> {
			Order o = mine(store, c);
			if (o == null) {
				return Reply.of(1, "订单不存在");
			}
			Member p = store.memberById(o.providerId);
			JSONObject r = new JSONObject();
			r.put("providerName", providerName(p));
			r.put("picUrl", c.urlOrNull(p == null ? null : p.head_ico));
			r.put("payableAmount", Store.money(o.payableAmount));
			r.put("orderNo", o.orderNo);
			r.put("goodName", o.goodsName);
			r.put("num", String.valueOf(o.num));
			r.put("orderCreateTime", o.createTime);
			r.put("appointTime", o.appointTime);
			r.put("phone", o.phone);
			r.put("address", o.address);
			r.put("isReceive", o.status.equals("1") ? "true" : "false");
			r.put("payStatus", o.payStatus);
			return Reply.ok("获取订单成功", r);
		});

		// {phone, id, orderId, vcode} -> the going order's contact phone, with the code sent to it
		b.svc("Member.svc", "MemberEditGoingOrderPhone", c -> {
			Order o = mine(store, c);
			if (o == null || !"01".contains(o.status)) {
				return Reply.of(1, "订单不存在或已完成");
			}
			if (!store.checkSmsCode(c.text("phone"), c.text("vcode"), "orderPhone", true)) {
				return Reply.of(1, "验证码错误，请重新输入。");
			}
			o.phone = c.text("phone");
			return Reply.of(0, "联系电话修改成功");
		});

		// {id, orderId, realAmount} -> the customer asks to pay the taken order in cash
		// (payStatus 3); a realAmount below the payable one (after a coupon) is kept as the amount
		// to pay. Obj {pay_status, realAmount}
		b.svc("Member.svc", "BuyerCashPay", c -> {
			Order o = mine(store, c);
			if (o == null || !o.status.equals("1")) {
				return Reply.of(1, "服务商确认订单后才能支付");
			}
			if (o.payStatus.equals("1")) {
				return Reply.of(1, "订单已支付");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(c.text("realAmount"));
			} catch (NumberFormatException e) {
				amount = null;
			}
			if (amount == null || amount.signum() < 0 || amount.compareTo(o.payableAmount) > 0) {
				return Reply.of(1, "支付金额有误");
			}
			o.realAmount = amount.compareTo(o.payableAmount) < 0 ? amount : null;
			o.payStatus = "3";
			JSONObject r = new JSONObject();
			r.put("pay_status", 3);
			r.put("realAmount", Store.money(o.toPay()));
			return Reply.ok("已通知服务商收取现金", r);
		});

		// {id, orderId} -> Obj {pay_status} (0 unpaid, 3 waiting for the provider, 1 paid)
		b.svc("Member.svc", "MemberClickRefreshPay", c -> {
			Order o = mine(store, c);
			if (o == null) {
				return Reply.of(1, "订单不存在");
			}
			JSONObject r = new JSONObject();
			r.put("pay_status", Integer.parseInt(o.payStatus));
			return Reply.ok(o.payStatus.equals("1") ? "支付成功" : "服务商尚未确认收款", r);
		});

		// {id, pageIndex} -> Obj {pageCount, finList [{picUrl, trueName, goodsName, realAmount,
		// isEvaluation, orderNo, providerId, serviceId, id}]}: the finished orders, newest first
		b.svc("Member.svc", "MemberGetFinishOrderList", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<Order> done = ordersIn(store, m.id, "2");
			JSONArray a = new JSONArray();
			for (Order o : Store.page(done, c.integer("pageIndex", 1))) {
				JSONObject r = new JSONObject();
				r.put("picUrl", c.url(o.picUrl));
				r.put("trueName", providerName(store.memberById(o.providerId)));
				r.put("goodsName", o.goodsName);
				r.put("realAmount", Store.money(o.toPay()));
				r.put("isEvaluation", o.evaluated ? "true" : "false");
				r.put("orderNo", o.orderNo);
				r.put("providerId", o.providerId);
				r.put("serviceId", String.valueOf(o.serviceId));
				r.put("id", o.orderId);
				a.put(r);
			}
			JSONObject r = new JSONObject();
			r.put("pageCount", Store.pages(done.size()));
			r.put("finList", a);
			return Reply.ok(done.isEmpty() ? "暂无已完成的订单" : "获取订单成功", r);
		});

		// {id, orderId} -> Obj {trueName, picUrl, orderNo, goodsName, realAmount,
		// orderCreateTime, address, isEvaluation, servicePoint, isAnonymous ("1"/"0"),
		// commentContents}
		b.svc("Member.svc", "MemberGetFinishOrderDetail", c -> {
			Order o = mine(store, c);
			if (o == null || !o.status.equals("2")) {
				return Reply.of(1, "订单不存在");
			}
			Member p = store.memberById(o.providerId);
			JSONObject r = new JSONObject();
			r.put("trueName", providerName(p));
			r.put("picUrl", c.urlOrNull(p == null ? null : p.head_ico));
			r.put("orderNo", o.orderNo);
			r.put("goodsName", o.goodsName);
			r.put("realAmount", Store.money(o.toPay()));
			r.put("orderCreateTime", o.createTime);
			r.put("address", o.address);
			r.put("isEvaluation", o.evaluated ? "true" : "false");
			r.put("servicePoint", o.evaluated ? point(o.servicePoint) : "");
			r.put("isAnonymous", o.anonymous ? "1" : "0");
			r.put("commentContents", o.commentContents == null ? "" : o.commentContents);
			return Reply.ok("获取订单成功", r);
		});

		// {id, orderId, servicePoint (0.5-5), isAnonymous "1"/"0", commentContents} -> the
		// customer's rating of a finished order, once
		b.svc("Member.svc", "MemberEvaluateFinishOrder", c -> {
			Order o = mine(store, c);
			if (o == null || !o.status.equals("2")) {
				return Reply.of(1, "订单尚未完成，不能评价");
			}
			if (o.evaluated) {
				return Reply.of(1, "该订单已评价");
			}
			double point = c.dbl("servicePoint", 0);
			if (point <= 0 || point > 5) {
				return Reply.of(1, "请为服务打分");
			}
			o.evaluated = true;
			o.servicePoint = point;
			o.anonymous = c.text("isAnonymous").equals("1");
			o.commentContents = c.text("commentContents");
			o.commentTime = Store.now();
			return Reply.of(0, "评价成功");
		});

		// {id, isMember, is_look_content (1: only with text), pageIndex} -> Obj {pageCount,
		// avgPoint, totalCount, commentList [{commentTime, contents, isReply, replyContents,
		// replyTime, name, point, isAnonymous}]}, newest first. isMember "1": the ratings the
		// member gave (name = the provider who replies); otherwise the ratings of provider id's
		// orders (name = the customer, masked by the app when anonymous)
		b.svc("Member.svc", "MemberOrServiceProviderGetCommentList", c -> {
			Member m = store.memberById(c.str("id"));
			if (m == null) {
				return Reply.of(3, "请重新登录！");
			}
			boolean member = "1".equals(c.text("isMember"));
			boolean withText = c.integer("is_look_content", 0) == 1;
			List<Order> rated = new ArrayList<Order>();
			double sum = 0;
			for (Order o : member ? store.ordersOfMember(m.id) : store.ordersOfProvider(m.id)) {
				if (o.evaluated && (!withText || (o.commentContents != null && !o.commentContents.equals("")))) {
					rated.add(o);
					sum += o.servicePoint;
				}
			}
			rated.sort((x, y) -> String.valueOf(y.commentTime).compareTo(String.valueOf(x.commentTime)));
			JSONArray a = new JSONArray();
			for (Order o : Store.page(rated, c.integer("pageIndex", 1))) {
				Member who = store.memberById(member ? o.providerId : o.memberId);
				JSONObject r = new JSONObject();
				r.put("commentTime", o.commentTime == null ? "" : o.commentTime);
				r.put("contents", o.commentContents == null ? "" : o.commentContents);
				r.put("isReply", o.replyContents != null ? "true" : "false");
				r.put("replyContents", o.replyContents == null ? "" : o.replyContents);
				r.put("replyTime", o.replyTime == null ? "" : o.replyTime);
				r.put("name", member ? providerName(who) : who == null ? "" : who.nick_name);
				r.put("point", point(o.servicePoint));
				r.put("isAnonymous", o.anonymous ? "true" : "false");
				a.put(r);
			}
			JSONObject r = new JSONObject();
			r.put("pageCount", Store.pages(rated.size()));
			r.put("avgPoint", rated.isEmpty() ? 0 : Double.parseDouble(point(Math.round(sum / rated.size() * 10) / 10.0)));
			r.put("totalCount", rated.size());
			r.put("commentList", a);
			return Reply.ok(rated.isEmpty() ? "暂无评价" : "获取评价成功", r);
		});
	}
}
