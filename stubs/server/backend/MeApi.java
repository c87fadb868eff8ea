// Part of the backend stand-in (stubs/server): the customer's "me" page: profile, cart, orders, order detail, cash pay, rating,
// comments (issue 8).
package backend;

import backend.Backend.Reply;
import backend.Store.Member;
import backend.Store.Order;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

final class MeApi {

	/** Rows of one list page. */
	static final int PAGE = 10;

	private MeApi() {
	}

	/** The number of pages of n rows. */
	static int pages(int n) {
		return (n + PAGE - 1) / PAGE;
	}

	/** The rows of page pageIndex (from 1). */
	static <T> List<T> page(List<T> l, int pageIndex) {
		int from = Math.max(0, (pageIndex - 1) * PAGE);
		return from >= l.size() ? new ArrayList<T>() : l.subList(from, Math.min(l.size(), from + PAGE));
	}

	/** A rating as the app parses it: "4", "3.5". */
	static String point(double p) {
		return BigDecimal.valueOf(p).stripTrailingZeros().toPlainString();
	}

	/** The name the customers see for a provider. */
	static String providerName(Member p) {
		return p == null ? "" : p.true_name != null ? p.true_name : p.nick_name;
	}

	static void register(final Backend b) {
		final Store store = b.store();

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
			rated.sort((x, y) -> y.commentTime.compareTo(x.commentTime));
			JSONArray a = new JSONArray();
			for (Order o : page(rated, c.integer("pageIndex", 1))) {
				Member who = store.memberById(member ? o.providerId : o.memberId);
				JSONObject r = new JSONObject();
				r.put("commentTime", o.commentTime);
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
			r.put("pageCount", pages(rated.size()));
			r.put("avgPoint", rated.isEmpty() ? 0 : Double.parseDouble(point(Math.round(sum / rated.size() * 10) / 10.0)));
			r.put("totalCount", rated.size());
			r.put("commentList", a);
			return Reply.ok(rated.isEmpty() ? "暂无评价" : "获取评价成功", r);
		});
	}
}
