// Part of the backend stand-in (stubs/server): the service provider's orders: new, ongoing, finished, price, cash.
package backend;

import backend.Backend.Reply;
import backend.Store.Member;
import backend.Store.Order;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class ProviderOrderApi {

	private ProviderOrderApi() {
	}

	/** The provider's order named by orderId, or null. */
	private static Order order(Store store, Member p, Backend.Call c) {
		Order o = store.order(c.str("orderId"));
		return o != null && o.providerId.equals(p.id) ? o : null;
	}

	/** The provider's orders in one of the states, newest first. */
	private static List<Order> orders(Store store, Member p, String status) {
		List<Order> l = new ArrayList<Order>();
		for (Order o : store.ordersOfProvider(p.id)) {
			if (o.status.equals(status)) {
				l.add(o);
			}
		}
		return l;
	}

	private interface Row {
		JSONObject of(Order o) throws Exception;
	}

	/** Obj {pageCount, orderList} of the 1-based page. */
	private static JSONObject page(List<Order> list, int pageIndex, Row row) throws Exception {
		JSONArray a = new JSONArray();
		for (Order x : Store.page(list, pageIndex)) {
			a.put(row.of(x));
		}
		JSONObject o = new JSONObject();
		o.put("pageCount", Store.pages(list.size()));
		o.put("orderList", a);
		return o;
	}

	/** "2026-03-05 10:00:00" as "3月5日 10:00". */
	static String monthDay(String time) throws Exception {
		return new SimpleDateFormat("M月d日 HH:mm").format(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time));
	}

	/** When the order was finished (its creation time when that is not known). */
	private static String finished(Order o) {
		return o.finishTime != null ? o.finishTime : o.createTime;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	static void register(final Backend b) {
		final Store store = b.store();

		// {id, pageIndex} -> Obj {pageCount, orderList [{serviceName, acceptName, payableAmount,
		// appointTime, createTime, id, isLook "true"/"false"}]}: the orders not yet taken
		b.svc("Member.svc", "ServiceProviderGetNewOrders", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			return Reply.ok("获取成功", page(orders(store, p, "0"), c.integer("pageIndex", 1), o -> {
				JSONObject r = new JSONObject();
				r.put("serviceName", o.goodsName);
				r.put("acceptName", o.acceptName);
				r.put("payableAmount", Store.money(o.payableAmount));
				r.put("appointTime", o.appointTime);
				r.put("createTime", o.createTime);
				r.put("id", o.orderId);
				r.put("isLook", String.valueOf(o.isLook));
				return r;
			}));
		});

		// {id, orderId} -> the order is seen by its provider
		b.svc("Member.svc", "ServiceProviderSetReadInOrder", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			Order o = order(store, p, c);
			if (o == null) {
				return Reply.of(2, "没有该订单");
			}
			o.isLook = true;
			return Reply.of(0, "已查看");
		});

		// {id, orderId} -> Obj {orderNo, goodsName, acceptName, phone, mAddress, latitude, longitude,
		// appointTime, createTime, completionTime, payableAmount, payStatus, orderStatus, remark,
		// evaluated, servicePoint, commentContents}
		b.svc("Member.svc", "ServiceProviderGetOrderDetail", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			Order o = order(store, p, c);
			if (o == null) {
				return Reply.of(2, "没有该订单");
			}
			JSONObject r = new JSONObject();
			r.put("orderNo", o.orderNo);
			r.put("goodsName", o.goodsName);
			r.put("acceptName", o.acceptName);
			r.put("phone", o.phone);
			r.put("mAddress", o.address);
			r.put("latitude", o.latitude);
			r.put("longitude", o.longitude);
			r.put("appointTime", o.appointTime);
			r.put("createTime", o.createTime);
			r.put("completionTime", o.finishTime == null ? "" : monthDay(o.finishTime));
			r.put("payableAmount", Store.money(o.toPay()));
			r.put("payStatus", o.payStatus);
			r.put("orderStatus", o.status);
			r.put("remark", text(o.postScript));
			r.put("evaluated", o.evaluated);
			r.put("servicePoint", o.servicePoint);
			r.put("commentContents", text(o.commentContents));
			return Reply.ok("获取成功", r);
		});

		// {id, orderId} -> a new order is taken: status 1 (going), takeTime now
		b.svc("Member.svc", "ServiceProviderReceiveOrder", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			Order o = order(store, p, c);
			if (o == null) {
				return Reply.of(2, "没有该订单");
			}
			if (!o.status.equals("0")) {
				return Reply.of(2, "该订单已处理");
			}
			o.status = "1";
			o.isLook = true;
			o.takeTime = Store.now();
			return Reply.of(0, "接单成功");
		});

		// {id, orderId, price} -> the order's new price while it is not paid
		b.svc("Member.svc", "ServiceProviderChangePrice", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			Order o = order(store, p, c);
			if (o == null) {
				return Reply.of(2, "没有该订单");
			}
			if (!o.payStatus.equals("0") || !(o.status.equals("0") || o.status.equals("1"))) {
				return Reply.of(2, "订单已在支付或已完成，不能改价");
			}
			BigDecimal price;
			try {
				price = new BigDecimal(c.text("price"));
			} catch (NumberFormatException e) {
				price = BigDecimal.ZERO;
			}
			if (price.signum() <= 0) {
				return Reply.of(2, "请输入正确的金额");
			}
			if (price.stripTrailingZeros().scale() > 0) {
				return Reply.of(2, "请输入整数金额");
			}
			o.payableAmount = price;
			return Reply.of(0, "改价成功");
		});

		// {id, pageIndex} -> Obj {pageCount, orderList [{goodsName, acceptName, payableAmount,
		// appointTime, orderCreateTime, payStatus, orderId}]}: the orders taken and not finished
		b.svc("Member.svc", "ServiceProviderGetGoingOrderList", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			return Reply.ok("获取成功", page(orders(store, p, "1"), c.integer("pageIndex", 1), o -> {
				JSONObject r = new JSONObject();
				r.put("goodsName", o.goodsName);
				r.put("acceptName", o.acceptName);
				r.put("payableAmount", Store.money(o.toPay()));
				r.put("appointTime", o.appointTime);
				r.put("orderCreateTime", o.createTime);
				r.put("payStatus", o.payStatus);
				r.put("orderId", o.orderId);
				return r;
			}));
		});

		// {id, orderId} -> the customer's cash is received: payStatus 1, the order finished now
		b.svc("Member.svc", "ServiceProviderSureCash", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			Order o = order(store, p, c);
			if (o == null) {
				return Reply.of(2, "没有该订单");
			}
			if (o.payStatus.equals("1")) {
				return Reply.of(2, "该订单已确认收款");
			}
			if (!o.payStatus.equals("3")) {
				return Reply.of(2, "客户尚未请求支付");
			}
			o.payStatus = "1";
			o.status = "2";
			o.finishTime = Store.now();
			return Reply.of(0, "确认收款成功");
		});

		// {id, pageIndex} -> Obj {pageCount, orderList [{goodsName, acceptName, mAddress, orderId,
		// completionTime "M月d日 HH:mm", orderStatus}]}: the finished orders, last finished first
		b.svc("Member.svc", "ServiceProviderGetFinishOrderList", c -> {
			Member p = ProviderApi.provider(store, c.str("id"));
			if (p == null) {
				return Reply.of(3, "请重新登录！");
			}
			List<Order> list = orders(store, p, "2");
			list.sort((x, y) -> finished(y).compareTo(finished(x)));
			return Reply.ok("获取成功", page(list, c.integer("pageIndex", 1), o -> {
				JSONObject r = new JSONObject();
				r.put("goodsName", o.goodsName);
				r.put("acceptName", o.acceptName);
				r.put("mAddress", o.address);
				r.put("orderId", o.orderId);
				r.put("completionTime", monthDay(finished(o)));
				r.put("orderStatus", o.status);
				return r;
			}));
		});
	}
}
