/*
 * Robolectric tests of the provider's side of an order: the order tabs and their paging, the
 * new-order detail with repricing and route, cash confirmation, finished orders grouped by month,
 * the map and navigation screens, and the polling service's notifications. Each test seeds orders
 * straight into the backend store with order(), then opens screens through Robolectric and checks
 * both the views and the Store.Order objects it kept. The tests read those objects again after
 * clicks, such as status, payStatus and payableAmount, so they depend on the store changing the
 * instance addOrder returned. Orders must be seeded before a screen is built, because the lists
 * fetch their first page during setup and settle().
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivavio.kmbb.Service.GetOrderService;
import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.mes.BDMapActivity;
import com.mivavio.kmbb.activity.mes.BNavigatorActivity;
import com.mivavio.kmbb.activity.mes.BusRouteActivity;
import com.mivavio.kmbb.activity.mes.MeS21_DActivity;
import com.mivavio.kmbb.activity.mes.MeS21_DChangPriceActivity;
import com.mivavio.kmbb.activity.mes.MeS22_DPayOkActivity;
import com.mivavio.kmbb.activity.mes.MeS23_DActivity;
import com.mivavio.kmbb.activity.mes.MeS2Activity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;

import backend.Store;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Uses signIn, settle, click, follow, texts, online, loadMore, pullUp and the app and backend
 * fields without defining them here, so they come from AppTest.
 */
public class ProviderOrderTest extends AppTest {

	/**
	 * Runs before every test, so each screen and request acts as the provider whose home in the
	 * other test class belongs to member 10000002, the providerId order() writes.
	 */
	@Before
	public void provider() {
		signIn("13900000002", "123456");
	}

	/** An order the customer 张三 placed with the provider 李建国. */
	private Store.Order order(String status, String payStatus) {
		// The status codes seen across these tests: status 0 is new, 1 is going and 2 is finished;
		// payStatus 0 is unpaid, 1 is paid and 3 is paying after a cash request.
		Store.Order o = new Store.Order();
		o.memberId = "10000001";
		o.providerId = "10000002";
		o.goodsName = "日常保洁";
		// The price of 35 times a num of 2 gives the payableAmount of 70 that the rows and the
		// detail must show.
		o.num = 2;
		o.price = new BigDecimal("35");
		o.payableAmount = new BigDecimal("70");
		o.acceptName = "张三";
		o.phone = "13800000001";
		o.appointTime = "2026-12-20 10:00";
		o.address = "体育西路100号";
		o.latitude = 23.1351;
		o.longitude = 113.3215;
		o.status = status;
		o.payStatus = payStatus;
		// The returned object is kept by callers, who later read its orderNo, orderId and changed
		// fields.
		return backend.store().addOrder(o);
	}

	/** The order's customer calls a method of his pay screen on the stand-in; answers its Obj. */
	private static JSONObject asCustomer(String method, Store.Order o) throws Exception {
		// toPlainString sends the amount as digits, for example "70", and never in exponent form.
		JSONObject c = new JSONObject().put("id", o.memberId).put("orderId", o.orderId)
				.put("realAmount", o.payableAmount.toPlainString());
		// The reply wraps its data in "Obj", and the tests read pay_status from it, for example 3
		// after BuyerCashPay.
		return new JSONObject(BaseHttp.userH("Member.svc", method, c.toString())).getJSONObject("Obj");
	}

	/** The provider's order tabs, opened on the tab 1 (new), 2 (going) or 3 (finished). */
	private MeS2Activity tabs(int flag) {
		// MeS2Activity reads this flag when it is created, so it must be set before buildActivity.
		app.setMesFragmentFlag(flag);
		MeS2Activity tabs = Robolectric.buildActivity(MeS2Activity.class).setup().get();
		// Lets the first page of each list arrive so that row() finds orders.
		settle();
		return tabs;
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Row i of a list (the pull-down header not counted). */
	private static View row(ListView list, int i) {
		// Position 0 of the adapter is the pull-down header, so with one header, row 0 is adapter
		// position 1. A null convertView makes the adapter build a fresh view.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static int rows(ListView list) {
		// Header and load-more footer are not orders: 1 header, 10 orders and 1 footer give a
		// count of 12 and answer 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void theTabsOpenOnTheTabAskedForAndSwitch() {
		MeS2Activity tabs = tabs(3);
		assertTrue(list(tabs, R.id.MES23_listView1).isShown());
		// The flag reads 1 after opening on tab 3, so the screen resets it once it has used it.
		assertEquals(1, app.getMesFragmentFlag());
		// Calls the second tab's click handler directly; the handler does not need the view.
		tabs.MES2_TextView2(null);
		settle();
		assertTrue(list(tabs, R.id.MES22_listView1).isShown());
		assertFalse(list(tabs, R.id.MES23_listView1).isShown());
	}

	@Test
	public void aNewOrderIsSeenTakenAndRepriced() throws Exception {
		Store.Order o = order("0", "0");
		MeS2Activity tabs = tabs(1);
		View r = row(list(tabs, R.id.MES21_listView1), 0);
		// The row shows the goods, the customer, the amount 70 and the unseen marker, since nobody
		// has opened the order yet.
		assertTrue(texts(r).containsAll(Arrays.asList("日常保洁", "张三", "70", "未　看")));

		click(r.findViewById(R.id.mes21_textView6));
		MeS21_DActivity detail = follow(tabs, MeS21_DActivity.class);
		assertTrue(texts(detail.findViewById(android.R.id.content)).containsAll(
				Arrays.asList(o.orderNo, "日常保洁", "张三", "体育西路100号", "70元", "未结算")));
		// Opening the detail marks the order as looked at in the store.
		assertTrue(o.isLook);

		click(detail.findViewById(R.id.MES21D_button_price));
		MeS21_DChangPriceActivity price = follow(detail, MeS21_DChangPriceActivity.class);
		((EditText) price.findViewById(R.id.MeS21_DCPeditText)).setText("80");
		click(price.findViewById(R.id.MeS21_DCPbutton));
		assertEquals("改价成功", ShadowToast.getTextOfLatestToast());
		// The store's amount changes from 70 to 80 as soon as the price screen reports success.
		assertEquals(0, o.payableAmount.compareTo(new BigDecimal("80")));
		assertTrue(price.isFinishing());
		// Robolectric does not send results back by itself, so the price screen's result is handed
		// to the detail with code 1, and only then does the detail show 80.
		shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent, 1,
				shadowOf(price).getResultIntent());
		assertTrue(texts(detail.findViewById(android.R.id.content)).contains("80元"));

		click(detail.findViewById(R.id.MES21D_button_route));
		Intent route = shadowOf(detail).getNextStartedActivity();
		assertEquals(BDMapActivity.class.getName(), route.getComponent().getClassName());
		assertEquals("体育西路100号", route.getStringExtra("mAddress"));
		// The route extras carry the order's own address and coordinates to the map.
		assertEquals(23.1351, route.getDoubleExtra("latitude", 0), 1e-9);

		click(detail.findViewById(R.id.MES21D_button_receive));
		// Taking the order moves it from new (0) to going (1) and returns to the tabs, where it
		// shows as not yet settled.
		assertEquals("1", o.status);
		MeS2Activity going = follow(detail, MeS2Activity.class);
		assertTrue(texts(row(list(going, R.id.MES22_listView1), 0)).contains("未结算"));
	}

	@Test
	public void aCashRequestBlinksAndIsConfirmed() throws Exception {
		Store.Order o = order("1", "0");
		// The customer asking to pay in cash sets pay_status to 3, which the going tab shows as
		// paying.
		assertEquals(3, asCustomer("BuyerCashPay", o).getInt("pay_status"));
		MeS2Activity tabs = tabs(2);
		TextView status = (TextView) row(list(tabs, R.id.MES22_listView1), 0).findViewById(R.id.mes22_textView5);
		assertEquals("支付中", status.getText().toString());
		// A running animation on the status label is how the row blinks.
		assertNotNull(status.getAnimation());

		click(status);
		MeS22_DPayOkActivity pay = follow(tabs, MeS22_DPayOkActivity.class);
		assertTrue(texts(pay.findViewById(android.R.id.content)).containsAll(
				Arrays.asList("张三请求支付，请确认。", "70元")));
		click(pay.findViewById(R.id.MESDPO_button1));
		assertEquals("确认收款成功", ShadowToast.getTextOfLatestToast());
		assertEquals("1", o.payStatus);
		assertEquals("2", o.status);
		// Confirming cash settles the order in one step: paid, finished and given a finish time.
		assertNotNull(o.finishTime);
		assertEquals(1, asCustomer("MemberClickRefreshPay", o).getInt("pay_status"));
		// Result code 1 is what the tabs receive; they then open again on tab 1.
		assertEquals(1, shadowOf(pay).getResultCode());
		follow(pay, MeS2Activity.class);
		assertEquals(1, app.getMesFragmentFlag());
	}

	@Test
	public void confirmingCashTwiceIsRefused() {
		// The order is already paid and finished, so a second confirmation must fail.
		Store.Order o = order("2", "1");
		Intent intent = new Intent(app, MeS22_DPayOkActivity.class).putExtra("orderId", o.orderId);
		MeS22_DPayOkActivity pay = Robolectric.buildActivity(MeS22_DPayOkActivity.class, intent).setup().get();
		click(pay.findViewById(R.id.MESDPO_button1));
		assertEquals("该订单已确认收款", ShadowToast.getTextOfLatestToast());
		assertFalse(pay.isFinishing());
		// The refused screen stays open and starts nothing.
		assertNull(shadowOf(pay).getNextStartedActivity());
	}

	@Test
	public void finishedOrdersAreGroupedByMonthWithTheirRating() throws Exception {
		// Three finished orders, two in one month and one in the month before it, added out of
		// order.
		Store.Order november = order("2", "1");
		november.finishTime = "2026-11-28 15:00:00";
		Store.Order first = order("2", "1");
		first.finishTime = "2026-12-02 09:00:00";
		Store.Order last = order("2", "1");
		last.finishTime = "2026-12-05 10:30:00";
		last.evaluated = true;
		last.servicePoint = 4.5;
		last.commentContents = "很干净";
		MeS2Activity tabs = tabs(3);
		ListView list = list(tabs, R.id.MES23_listView1);
		// The list has no separate month rows; each order is one row.
		assertEquals(3, rows(list));
		// Rows are sorted newest finish first. The first row of a month carries the month number
		// with the day label and the finished state.
		assertTrue(texts(row(list, 0)).containsAll(Arrays.asList("12", "12月5", "已完成")));
		// The second order of the same month carries no month number, while row 2, from the
		// earlier month, does.
		assertFalse(texts(row(list, 1)).contains("12"));
		assertTrue(texts(row(list, 2)).contains("11"));

		click(row(list, 0).findViewById(R.id.mes23_textView6));
		MeS23_DActivity detail = follow(tabs, MeS23_DActivity.class);
		assertTrue(texts(detail.findViewById(android.R.id.content)).containsAll(
				Arrays.asList(last.orderNo, "12月5日 10:30", "已结算", "评分：4.5分", "很干净")));
	}

	@Test
	public void confirmingOneOfTwoCashRequestsStopsItsOwnBlinking() throws Exception {
		// Two orders already in the paying state; the second is renamed so the rows differ.
		order("1", "3");
		order("1", "3").acceptName = "李四";
		MeS2Activity tabs = tabs(2);
		ListView list = list(tabs, R.id.MES22_listView1);
		TextView first = (TextView) row(list, 0).findViewById(R.id.mes22_textView5);
		TextView second = (TextView) row(list, 1).findViewById(R.id.mes22_textView5);
		click(first);
		MeS22_DPayOkActivity pay = follow(tabs, MeS22_DPayOkActivity.class);
		click(pay.findViewById(R.id.MESDPO_button1));
		// The confirmation's result must reach the tabs to stop the blinking: only the confirmed
		// row's animation is cleared and the other row keeps blinking.
		shadowOf(tabs).receiveResult(pay.getIntent(), shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
		assertNull(first.getAnimation());
		assertNotNull(second.getAnimation());
	}

	@Test
	public void theOrderListsLoadMoreAfterAnEarlyOrAFailedLoad() {
		// Eleven orders for each state gives every tab one order more than a page of 10.
		for (int i = 0; i < 11; i++) {
			order("0", "0");
			order("1", "0");
			order("2", "1");
		}
		int[] lists = { R.id.MES21_listView1, R.id.MES22_listView1, R.id.MES23_listView1 };
		for (int tab = 1; tab <= 3; tab++) {
			app.setMesFragmentFlag(tab);
			// No settle() here, so that the pull-up below arrives while the first page is still
			// loading.
			MeS2Activity tabs = Robolectric.buildActivity(MeS2Activity.class).setup().get();
			ListView list = list(tabs, lists[tab - 1]);
			pullUp(list); // before the first page has come
			// A pull-up that comes too early must not add a page or duplicate one, so only the
			// first 10 rows show.
			assertEquals(10, rows(list));

			online(false);
			// A failed load keeps the footer's load-more text so it can be tapped again, and shows
			// the network toast.
			assertEquals("查看更多", loadMore(list));
			assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
			online(true);
			loadMore(list);
			// The retry after coming back online fetches the eleventh order.
			assertEquals(11, rows(list));
		}
	}

	@Test
	public void withoutOrdersTheListsAreEmpty() {
		MeS2Activity tabs = tabs(1);
		// Switching to tabs 2 and 3 makes their lists load, so each of the three is checked after
		// its own fetch.
		tabs.MES2_TextView2(null);
		tabs.MES2_TextView3(null);
		settle();
		assertEquals(0, rows(list(tabs, R.id.MES21_listView1)));
		assertEquals(0, rows(list(tabs, R.id.MES22_listView1)));
		assertEquals(0, rows(list(tabs, R.id.MES23_listView1)));
	}

	@Test
	public void aRejectedPriceKeepsTheOrder() {
		Store.Order o = order("1", "0");
		// Opens the price screen directly with the extras the detail screen passes to it: provider
		// id, order id and current amount.
		Intent intent = new Intent(app, MeS21_DChangPriceActivity.class).putExtra("id", "10000002")
				.putExtra("orderId", o.orderId).putExtra("payableAmount", "70");
		MeS21_DChangPriceActivity price = Robolectric.buildActivity(MeS21_DChangPriceActivity.class, intent)
				.setup().get();
		((EditText) price.findViewById(R.id.MeS21_DCPeditText)).setText("0");
		click(price.findViewById(R.id.MeS21_DCPbutton));
		// Zero is refused as an amount, and the screen stays open.
		assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		assertFalse(price.isFinishing());

		((EditText) price.findViewById(R.id.MeS21_DCPeditText)).setText("79.5");
		click(price.findViewById(R.id.MeS21_DCPbutton));
		// A decimal amount is refused too, and the stored amount stays at 70.
		assertEquals("请输入整数金额", ShadowToast.getTextOfLatestToast());
		assertEquals(0, o.payableAmount.compareTo(new BigDecimal("70")));

		// With the order marked as paying, a valid whole amount is still refused with the
		// paying-or-finished message.
		o.payStatus = "3";
		((EditText) price.findViewById(R.id.MeS21_DCPeditText)).setText("60");
		click(price.findViewById(R.id.MeS21_DCPbutton));
		assertEquals("订单已在支付或已完成，不能改价", ShadowToast.getTextOfLatestToast());
		assertEquals(0, o.payableAmount.compareTo(new BigDecimal("70")));
	}

	@Test
	public void theRouteLeadsFromHereToTheCustomer() throws Exception {
		Intent intent = new Intent(app, BDMapActivity.class).putExtra("latitude", 23.1351)
				.putExtra("longitude", 113.3215).putExtra("mAddress", "体育西路100号");
		BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class, intent).setup().get();
		// Lets the map get its location and the address for it before the buttons are used.
		settle();

		click(map.findViewById(R.id.mapBtnNag));
		BNavigatorActivity navi = follow(map, BNavigatorActivity.class);
		assertTrue(texts(navi.findViewById(android.R.id.content)).containsAll(
				Arrays.asList("天河路", "体育西路100号")));
		// Navigation coordinates are degrees times 10^6 as ints: end_x 113321500 is the extra
		// longitude 113.3215, and start_x is the device's position.
		assertEquals(113325600, navi.getIntent().getIntExtra("start_x", 0));
		assertEquals(113321500, navi.getIntent().getIntExtra("end_x", 0));

		click(map.findViewById(R.id.mapBtnBus));
		BusRouteActivity bus = follow(map, BusRouteActivity.class);
		assertTrue(texts(bus.findViewById(android.R.id.content)).containsAll(
				Arrays.asList("天河路", "体育西路100号")));
		click(bus.findViewById(R.id.bus_more_btn));
		PopupWindow routes = shadowOf(app).getLatestPopupWindow();
		// The bus route's more-routes popup lists exactly one route.
		assertEquals(1, ((ListView) routes.getContentView().findViewById(R.id.morePopWindowListView)).getCount());
	}

	@Test
	public void aFixWithoutAnAddressPlansNoRoute() throws Exception {
		Intent intent = new Intent(app, BDMapActivity.class).putExtra("latitude", 23.1351)
				.putExtra("longitude", 113.3215).putExtra("mAddress", "体育西路100号");
		// This property gives a location fix that has no address, so the map cannot plan a route
		// and refuses to navigate. It is cleared in finally so later tests in the same run get the
		// default fix.
		System.setProperty("kmbb.location", "23.1291,113.3256");
		try {
			BDMapActivity map = Robolectric.buildActivity(BDMapActivity.class, intent).setup().get();
			settle();
			click(map.findViewById(R.id.mapBtnNag));
			assertEquals("请先算路！", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(map).getNextStartedActivity());
		} finally {
			System.clearProperty("kmbb.location");
		}
	}

	@Test
	public void anOrderWithTheSavedAddressIsRoutedToItsStreet() throws Exception {
		// Runs as the customer: the loading screen prepares the app, and the form fills in the
		// address saved for that customer.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		S_OrderNewActivity form = orderForm("13800000001");
		assertEquals("体育西路100号", text(form, R.id.SO_address));
		chooseTime(form.findViewById(R.id.SO_date_choose));
		type(form, R.id.SO_vcode, requestCode(form, "13800000001"));
		click(form.findViewById(R.id.SO_submit));

		// Signs back in as the provider to open the order the form just placed.
		signIn("13900000002", "123456");
		MeS2Activity tabs = tabs(1);
		click(row(list(tabs, R.id.MES21_listView1), 0).findViewById(R.id.mes21_textView6));
		MeS21_DActivity detail = follow(tabs, MeS21_DActivity.class);
		click(detail.findViewById(R.id.MES21D_button_route));
		BDMapActivity map = follow(detail, BDMapActivity.class);
		click(map.findViewById(R.id.mapBtnNag));
		BNavigatorActivity navi = follow(map, BNavigatorActivity.class);
		// The end point, 113.3214 and 23.1366 in degrees times 10^6, differs from the coordinates
		// order() writes, so the route follows the position stored with this order for its street.
		assertEquals(113321400, navi.getIntent().getIntExtra("end_x", 0));
		assertEquals(23136600, navi.getIntent().getIntExtra("end_y", 0));
	}

	/** Starts the polling service and lets one poll run. */
	private GetOrderService poll() {
		GetOrderService service = Robolectric.buildService(GetOrderService.class).create().get();
		// One second of main-looper time lets the service's first scheduled poll run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		settle();
		return service;
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Copied into a new list so that later posts do not change what the caller holds.
		return new ArrayList<Notification>(shadowOf(nm).getAllNotifications());
	}

	@Test
	public void pollingNotifiesANewOrderThatOpensTheNewOrders() {
		order("0", "0");
		poll();
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		// The text counts the unseen new orders, here 1.
		assertEquals("你有新订单1条，请尽快处理！", posted.get(0).extras.getString(Notification.EXTRA_TEXT));

		// The notification's PendingIntent opens the tabs with its own saved intent, which shows
		// the new orders.
		Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		MeS2Activity tabs = Robolectric.buildActivity(MeS2Activity.class, open).setup().get();
		settle();
		assertEquals(1, rows(list(tabs, R.id.MES21_listView1)));

		// A time-tick broadcast leads to a new start request for the polling service.
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(GetOrderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pollingWithoutANewOrderPostsNothing() {
		poll();
		assertTrue(notifications().isEmpty());
		// An order that is already marked looked at does not count as new.
		order("0", "0").isLook = true;
		// Sixty seconds of looper time gives the service further polls, and none of them may post.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		settle();
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void theTestScreenStartsAndStopsPollingAndSendsItsRequest() throws Exception {
		T2 t2 = Robolectric.buildActivity(T2.class).setup().get();
		// button1 starts the polling service and button2 stops it.
		click(t2.findViewById(R.id.button1));
		assertEquals(GetOrderService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		click(t2.findViewById(R.id.button2));
		assertEquals(GetOrderService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());

		// the map button's request, seen by a server that records it
		final List<String> seen = new ArrayList<String>();
		// Port 0 lets the system choose a free port. The handler records each path and answers 404
		// with no body (length -1).
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			seen.add(ex.getRequestURI().getPath());
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		server.start();
		// Points the app's requests at the recording server for the map button.
		System.setProperty("kmbb.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		try {
			click(t2.findViewById(R.id.map_btn));
		} finally {
			// Stopped in finally so the port is freed even if the click throws.
			server.stop(0);
		}
		// Exactly one request is made, to the path recorded here, and the 404 reply does not close
		// the screen.
		assertEquals("[/Member/DelDiscountTicket]", seen.toString());
		assertFalse(t2.isFinishing());
	}
}
