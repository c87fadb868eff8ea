/*
 * Robolectric tests of the customer's "me" area and the order flows that start from it: the cart,
 * ongoing and finished order tabs, order detail, cash payment, rating, comments, the shop's
 * ratings and the older order form. Before every test start() runs LoadingActivity. Most tests
 * then sign in as the customer keyed by CUSTOMER, seed orders or cart items directly into the
 * backend Store, build a screen and drive it with clicks, follow() and returnResult(). The
 * Store.Order objects returned by order() are checked after the app's server calls to see what
 * changed. The list helpers read an XListView through its adapter, where position 0 is the pull
 * header and the last position is the load-more footer.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.me.MeCommentActivity;
import com.mivavio.kmbb.activity.me.MeFinishDActivity;
import com.mivavio.kmbb.activity.me.MeFinishDChangEvaluateActivity;
import com.mivavio.kmbb.activity.me.MeOrderDActivity;
import com.mivavio.kmbb.activity.me.MeOrderDChangPhoneActivity;
import com.mivavio.kmbb.activity.me.MeOrderPayRequestActivity;
import com.mivavio.kmbb.activity.me.MeUseCouponActivity;
import com.mivavio.kmbb.activity.service.mys.S3_Activity;
import com.mivavio.kmbb.activity.service.mys.S_O_ChangNameActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_ChangPostScriptActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_OKActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_OKNewActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;

import backend.Store;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigDecimal;
import java.time.Duration;

import me.maxwin.view.XListView;

public class MeTest extends AppTest {

	/**
	 * The member id the store keys on for the 13800000001 sign-in; order(), ordersOfMember, the
	 * cart and the saved avatar file name all use it.
	 */
	private static final String CUSTOMER = "10000001";

	/** The app's start installs the city table. */
	@Before
	public void start() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
	}

	private Store store() {
		return backend.store();
	}

	/** The "me" page on the order tab fragmentFlag (0 cart, 1 ongoing, 2 finished). */
	private MeActivity me(int fragmentFlag) {
		// fragmentFlag picks the order tab that is shown first; the screen is settled before it is
		// returned.
		Intent intent = new Intent(app, MeActivity.class).putExtra("fragmentFlag", fragmentFlag);
		MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
		settle();
		return me;
	}

	/** The list of the order tab shown (the three tabs' fragments share one layout). */
	private static XListView list(MeActivity me) {
		// Returns the list of the first visible child of the frame. If no child is visible it
		// throws an AssertionError, so a missing tab fails the test with a clear message instead
		// of a cast or null error.
		ViewGroup frame = (ViewGroup) me.findViewById(R.id.ME1_frameLayout);
		for (int i = 0; i < frame.getChildCount(); i++) {
			if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
				return (XListView) frame.getChildAt(i).findViewById(R.id.ME11_listView1);
			}
		}
		throw new AssertionError("no tab shown");
	}

	/** Hands the result the child screen set back to the screen that opened it. */
	private void returnResult(Activity parent, Activity child) {
		// Takes the next for-result request the parent started and delivers the child's result
		// code and intent to it. The child must already have set its result, and each call uses up
		// one queued request.
		Intent asked = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(asked, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
		settle();
	}

	/** Pulls the list down from its top and lets go. */
	private void pullDown(XListView list) {
		startPull(list);
		settle();
	}

	/** Pulls the list down and lets go, leaving the refresh it starts queued. */
	private static void startPull(XListView list) {
		// Sends four events at x = 10: down at y 10, moves to y 50 and y 500, then up at y 500,
		// each 10 ms apart. This 490-pixel drag is what the refresh tests rely on to start a
		// reload. It does not settle, so a test can act while the reload is still pending.
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 500, 0));
	}

	/** The text of the list's "load more" footer. */
	private static String footer(XListView list) {
		// Builds the view at the adapter's last position, the footer, and reads its first child's
		// text. For a list with 10 rows plus header and footer, that is position 11.
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		return ((TextView) footer.getChildAt(0)).getText().toString();
	}

	/** The hint of the list's pull-to-refresh header. */
	private static String header(XListView list) {
		// Position 0 is the header; its first child is a content group, and that group's first
		// child holds the hint text.
		ViewGroup content = (ViewGroup) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		return ((TextView) content.getChildAt(0)).getText().toString();
	}

	/** Row i of an XListView (its header is row 0 of the list). */
	private static View row(ListView list, int i) {
		// Adds 1 to skip the single header, so row 0 is adapter position 1.
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static int rows(ListView list) {
		// Example: 10 orders with one header and one footer give an adapter count of 12, which
		// counts as 10 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void confirm() {
		// Presses the positive button of whichever dialog was shown last, then settles.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** An order of the customer with provider 10000002 (offer 5001), as the order form stores it. */
	private Store.Order order(String status, String payableAmount) {
		// Price and payable amount both come from payableAmount, with a quantity of 1. Status
		// values used in these tests are "0" for not yet taken, "1" for taken, "2" for finished
		// and "3" for cancelled. The orderId and orderNo read later come from the store's
		// addOrder.
		Store.Order o = new Store.Order();
		o.memberId = CUSTOMER;
		o.providerId = "10000002";
		o.serviceId = 5001;
		o.goodsName = "日常保洁";
		o.picUrl = "/service/101/banner.jpg";
		o.price = new BigDecimal(payableAmount);
		o.num = 1;
		o.payableAmount = new BigDecimal(payableAmount);
		o.phone = "13800000001";
		o.address = "广州市 天河区 体育西路100号";
		o.appointTime = "2026-12-20 10:00";
		o.status = status;
		return store().addOrder(o);
	}

	/** The order's provider calls a method of his order screens on the stand-in. */
	private static void asProvider(String method, Store.Order o, String key, String value) throws Exception {
		// Example: asProvider("ServiceProviderChangePrice", order, "price", "80") sends
		// {"id":"10000002","orderId":…,"price":"80"} to Member.svc and requires a reply whose
		// State is 0.
		JSONObject c = new JSONObject().put("id", o.providerId).put("orderId", o.orderId);
		if (key != null) {
			c.put(key, value);
		}
		assertEquals(0, new JSONObject(BaseHttp.userH("Member.svc", method, c.toString())).getInt("State"));
	}

	/** The provider confirms the cash: the order is paid and finished. */
	private static void confirmCash(Store.Order o) {
		// Sets the fields directly on the store's order without a server call; the finished tab
		// and the rating screen read these fields.
		o.payStatus = "1";
		o.status = "2";
		o.finishTime = "2026-12-20 12:00:00";
	}

	@Test
	public void anOrderFromAHomeTileIsPaidInCashRatedAndCommented() throws Exception {
		signIn("13800000001", "123456");
		Intent tile = new Intent(app, ServiceNewActivity.class).putExtra("workCate", 32)
				.putExtra("workCate_name", "家居保洁");
		ServiceNewActivity services = Robolectric.buildActivity(ServiceNewActivity.class, tile).setup().get();
		settle();
		ListView choices = (ListView) services.findViewById(R.id.Search_listView1);
		// Picks the first offer of the category.
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		settle();
		S_OrderNewActivity form = follow(services, S_OrderNewActivity.class);
		chooseTime(form.findViewById(R.id.SO_date_choose));
		((EditText) form.findViewById(R.id.SO_phone)).setText("13800000001");
		// The SMS code is read from the store only after the code button was pressed, because the
		// code exists only from then on.
		click(form.findViewById(R.id.SO_vcode_btn));
		((EditText) form.findViewById(R.id.SO_vcode)).setText(store().smsCode("13800000001"));
		click(form.findViewById(R.id.SO_submit));
		S_O_OKNewActivity done = follow(form, S_O_OKNewActivity.class);
		// The order the form just submitted is the member's first order.
		Store.Order order = store().ordersOfMember(CUSTOMER).get(0);

		click(done.findViewById(R.id.SOOK_check));
		MeActivity me = follow(done, MeActivity.class);
		View row = row(list(me), 0);
		assertEquals("日常保洁", text(row, R.id.me12_textView3));
		assertEquals("待确定", text(row, R.id.me12_textView7));

		// The provider accepts the order and sets its price to 80 before the customer opens the
		// detail, so the detail shows 80 instead of the offer price.
		asProvider("ServiceProviderReceiveOrder", order, null, null);
		asProvider("ServiceProviderChangePrice", order, "price", "80");
		click(row.findViewById(R.id.me12_textView7));
		MeOrderDActivity detail = follow(me, MeOrderDActivity.class);
		assertEquals("80元", text(detail, R.id.MEOD_textView10));
		click(detail.findViewById(R.id.MEOD_button1));
		MeOrderPayRequestActivity pay = follow(detail, MeOrderPayRequestActivity.class);
		// Opening the pay screen is what sets payStatus to "3".
		assertEquals("3", order.payStatus);

		// The provider confirms the cash before the customer presses the button, so the rating
		// screen comes next.
		asProvider("ServiceProviderSureCash", order, null, null);
		click(pay.findViewById(R.id.button1));
		MeFinishDChangEvaluateActivity rate = follow(pay, MeFinishDChangEvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.MEFDCE_ratingBar1)).setRating(4.5f);
		((EditText) rate.findViewById(R.id.MEFDCE_editText_1)).setText("很干净");
		rate.MEFDCE_button1(null);
		settle();
		assertTrue(order.evaluated);
		assertEquals(4.5, order.servicePoint, 0);
		MeFinishDActivity finished = follow(rate, MeFinishDActivity.class);
		assertEquals("已评价", text(finished, R.id.MEFD_textView2));

		// The comments page must list this one comment together with the provider's reply heading.
		MeCommentActivity comments = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		settle();
		ListView l = (ListView) comments.findViewById(R.id.ME_comment_listView1);
		assertEquals(1, rows(l));
		assertEquals("很干净", text(row(l, 0), R.id.MES3_textView2));
		assertEquals("李建国的回复：", text(row(l, 0), R.id.MES3_textView5));
	}

	@Test
	public void theHeaderShowsTheServerAvatarAndSignsInOnceADay() throws Exception {
		signIn("13800000001", "123456");
		MeActivity me = me(0);
		// The avatar file appears asynchronously, so the test polls up to 50 times at 100 ms
		// (about five seconds).
		File saved = new File(Environment.getExternalStorageDirectory(), "KMBB/images/ImageHeader" + CUSTOMER + ".jpg");
		for (int i = 0; i < 50 && !saved.exists(); i++) {
			Thread.sleep(100);
		}
		assertTrue(saved.exists());

		tap(() -> me.ME_button2(null));
		assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
		// A second sign-in on the same day must give a different toast.
		tap(() -> me.ME_button2(null));
		assertEquals("您今天已经签到过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theCartListsDeletesAndOrdersThroughTheOlderForm() throws Exception {
		signIn("13800000001", "123456");
		Store.Offer other = null;
		// Keeps the last offer of category 101 whose provider is 10000003, so the cart holds offer
		// 5001 and one offer from a second provider.
		for (Store.Offer f : store().offersOf(101)) {
			other = f.providerId.equals("10000003") ? f : other;
		}
		store().addToCart(CUSTOMER, 5001);
		store().addToCart(CUSTOMER, other.id);
		MeActivity me = me(0);
		assertEquals(2, rows(list(me)));
		assertEquals("王志强", text(row(list(me), 0), R.id.me11_textView1));
		click(row(list(me), 0).findViewById(R.id.me11_button2));
		confirm();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store().cart(CUSTOMER).size());
		assertEquals(1, rows(list(me)));

		click(row(list(me), 0).findViewById(R.id.me11_button1));
		S_OrderActivity form = follow(me, S_OrderActivity.class);
		assertEquals("广州市 天河区 体育西路100号", text(form, R.id.SO_TextView3));
		tap(() -> form.SO_LinearLayout1(null));
		// The name and the note are edited on child screens opened for a result; returnResult
		// hands each result back to the form before the next step.
		S_O_ChangNameActivity name = follow(form, S_O_ChangNameActivity.class);
		((EditText) name.findViewById(R.id.SOCN_editText)).setText("李四");
		name.SOCN_button(null);
		returnResult(form, name);
		tap(() -> form.SO_LinearLayout4(null));
		S_O_ChangPostScriptActivity note = follow(form, S_O_ChangPostScriptActivity.class);
		((EditText) note.findViewById(R.id.SP_editText_1)).setText("请带上工具");
		tap(() -> note.SP_button1(null));
		returnResult(form, note);
		chooseTime(form.findViewById(R.id.SO_TextView5));
		((EditText) form.findViewById(R.id.SO_editText2)).setText("13800000001");
		tap(() -> form.SO_btn_getyzm(null));
		((EditText) form.findViewById(R.id.SO_editText3)).setText(store().smsCode("13800000001"));
		tap(() -> form.SO_button(null));

		Store.Order order = store().ordersOfMember(CUSTOMER).get(0);
		assertEquals(5001, order.serviceId);
		assertEquals("李四", order.acceptName);
		assertEquals("请带上工具", order.postScript);
		S_O_OKActivity ok = follow(form, S_O_OKActivity.class);
		assertEquals("13900000002", text(ok, R.id.SOO_TextView2));
		tap(() -> ok.SOO_button(null));
		// The confirmation screen leads to the ongoing tab (fragmentFlag 1).
		assertEquals(1, shadowOf(ok).getNextStartedActivity().getIntExtra("fragmentFlag", 0));
	}

	@Test
	public void anOngoingOrderIsCancelledOnlyBeforeTheProviderTakesIt() throws Exception {
		signIn("13800000001", "123456");
		Store.Order open = order("0", "50");
		Store.Order taken = order("1", "80");
		MeActivity me = me(1);
		// Rows are newest first, so row 0 is the taken order, whose cancel must be refused; row 1
		// is the open order, which may be cancelled.
		assertEquals("未结算", text(row(list(me), 0), R.id.me12_textView7));
		click(row(list(me), 0).findViewById(R.id.me12_button2));
		confirm();
		assertEquals("服务商已接单，不能取消订单", ShadowToast.getTextOfLatestToast());
		assertEquals("1", taken.status);

		click(row(list(me), 1).findViewById(R.id.me12_button2));
		confirm();
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("3", open.status);
		// A cancelled order leaves the ongoing list.
		assertEquals(1, rows(list(me)));
	}

	@Test
	public void theOrderDetailChangesThePhoneAndPaysWithACoupon() throws Exception {
		signIn("13800000001", "123456");
		Store.Order order = order("1", "80");
		Intent intent = new Intent(app, MeOrderDActivity.class).putExtra("orderId", order.orderId);
		MeOrderDActivity detail = Robolectric.buildActivity(MeOrderDActivity.class, intent).setup().get();
		settle();
		assertEquals("未结算", text(detail, R.id.MEOD_textView2));

		tap(() -> detail.MEOD_LinearLayout1(null));
		MeOrderDChangPhoneActivity phone = follow(detail, MeOrderDChangPhoneActivity.class);
		((EditText) phone.findViewById(R.id.MEODCP_editText1)).setText("13800000009");
		tap(() -> phone.MEODCP_button1(null));
		((EditText) phone.findViewById(R.id.MEODCP_editText2)).setText(store().smsCode("13800000009"));
		tap(() -> phone.MEODCP_button2(null));
		assertEquals("13800000009", order.phone);
		returnResult(detail, phone);
		assertEquals("13800000009", text(detail, R.id.MEOD_textView8));

		tap(() -> detail.MEOD_LinearLayout2(null));
		Intent coupons = shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(MeUseCouponActivity.class.getName(), coupons.getComponent().getClassName());
		// The coupon screen receives the payable amount as a string.
		assertEquals("80", coupons.getStringExtra("payableAmount"));
		MeUseCouponActivity use = Robolectric.buildActivity(MeUseCouponActivity.class, coupons).setup().get();
		settle();
		((ListView) use.findViewById(R.id.meuser_sepackage_listview)).performItemClick(null, 1, 1);
		settle();
		// The coupon screen's result is delivered by hand with result code 4; the amount then
		// shown drops from 80 to 64.
		shadowOf(detail).receiveResult(coupons, 4, shadowOf(use).getResultIntent());
		assertEquals("64元", text(detail, R.id.MEOD_textView12));

		tap(() -> detail.MEOD_button1(null));
		follow(detail, MeOrderPayRequestActivity.class);
		assertEquals("3", order.payStatus);
		// After paying, the order's payStatus and its amount to pay reflect the coupon.
		assertEquals(0, order.toPay().compareTo(new BigDecimal("64")));
	}

	@Test
	public void payStillPendingAndARatingWithoutStarsAreRefused() throws Exception {
		signIn("13800000001", "123456");
		Store.Order order = order("1", "80");
		Intent intent = new Intent(app, MeOrderPayRequestActivity.class).putExtra("orderId", order.orderId)
				.putExtra("realAmount", "80");
		MeOrderPayRequestActivity pay = Robolectric.buildActivity(MeOrderPayRequestActivity.class, intent).setup().get();
		settle();
		click(pay.findViewById(R.id.button1));
		// While the provider has not confirmed the cash, pressing the button only shows the
		// waiting toast and must not open the rating screen.
		assertEquals("请求中，请稍候···", ShadowToast.getTextOfLatestToast());
		Intent next = shadowOf(pay).getNextStartedActivity();
		assertTrue(next == null || !next.getComponent().getClassName().equals(MeFinishDChangEvaluateActivity.class.getName()));

		confirmCash(order);
		intent = new Intent(app, MeFinishDChangEvaluateActivity.class).putExtra("orderId", order.orderId);
		MeFinishDChangEvaluateActivity rate = Robolectric.buildActivity(MeFinishDChangEvaluateActivity.class, intent)
				.setup().get();
		((RatingBar) rate.findViewById(R.id.MEFDCE_ratingBar1)).setRating(0);
		tap(() -> rate.MEFDCE_button1(null));
		assertEquals("请为服务打分", ShadowToast.getTextOfLatestToast());
		assertFalse(order.evaluated);
	}

	@Test
	public void aFinishedOrderOpensItsRatingAndIsOrderedAgain() throws Exception {
		signIn("13800000001", "123456");
		Store.Order order = order("1", "80");
		confirmCash(order);
		MeActivity me = me(2);
		assertEquals("未评价", text(row(list(me), 0), R.id.me13_textView7));
		click(row(list(me), 0).findViewById(R.id.me13_textView7));
		MeFinishDActivity detail = follow(me, MeFinishDActivity.class);
		assertEquals("未评价", text(detail, R.id.MEFD_textView2));
		assertEquals("80元", text(detail, R.id.MEFD_textView5));
		click(detail.findViewById(R.id.MEFD_button1));
		MeFinishDChangEvaluateActivity rate = follow(detail, MeFinishDChangEvaluateActivity.class);
		assertEquals("李建国", text(rate, R.id.MEFDCE_TextView1));

		// Ordering again opens the older form with the order's offer id and provider id passed as
		// strings.
		click(row(list(me), 0).findViewById(R.id.me13_button2));
		Intent again = shadowOf(me).getNextStartedActivity();
		assertEquals(S_OrderActivity.class.getName(), again.getComponent().getClassName());
		assertEquals("5001", again.getStringExtra("serviceId"));
		assertEquals("10000002", again.getStringExtra("S_id"));
	}

	@Test
	public void theTabsStartEmptyAndTheBottomBarLeads() throws Exception {
		signIn("13800000001", "123456");
		MeActivity me = me(0);
		// With no orders, each of the three tabs shows zero rows.
		assertEquals(0, rows(list(me)));
		tap(() -> me.ME1_TextView2(null));
		assertEquals(0, rows(list(me)));
		tap(() -> me.ME1_TextView3(null));
		assertEquals(0, rows(list(me)));

		me.B_ImageButtond4(null);
		assertEquals(More.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		me.B_ImageButtond1(null);
		assertEquals(MainNewActivity.class.getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theListsRefreshWhenPulledAndLoadMorePages() throws Exception {
		signIn("13800000001", "123456");
		// With 11 orders and pages of 10, the first load shows 10 rows, one load-more adds the
		// 11th, and another load-more only shows a toast.
		for (int i = 0; i < 11; i++) {
			order("0", "50");
		}
		MeActivity me = me(1);
		assertEquals(10, rows(list(me)));
		loadMore(list(me));
		assertEquals(11, rows(list(me)));
		loadMore(list(me));
		assertEquals("没有更多资料了", ShadowToast.getTextOfLatestToast());

		Store.Order newest = order("0", "60");
		// A pull reloads the first page, so the list goes back to 10 rows with the newest order on
		// top.
		pullDown(list(me));
		assertEquals(10, rows(list(me)));
		assertEquals(newest.orderNo, text(row(list(me), 0), R.id.me12_textView8));
	}

	@Test
	public void theShopReadsTheRatingsOfItsOrders() throws Exception {
		// Two rated orders of provider 10000002 with 4 and 3 points give a count of 2 and an
		// average of 3.5. No one signs in for this test.
		Store.Order a = order("2", "80");
		a.evaluated = true;
		a.servicePoint = 4;
		a.anonymous = true;
		a.commentContents = "准时";
		a.commentTime = "2026-12-20 12:00:00";
		a.replyContents = "谢谢";
		Store.Order b = order("2", "50");
		b.evaluated = true;
		b.servicePoint = 3;
		b.commentContents = "";
		b.commentTime = "2026-12-21 12:00:00";
		Intent intent = new Intent(app, S3_Activity.class).putExtra("S_id", "10000002");
		S3_Activity shop = Robolectric.buildActivity(S3_Activity.class, intent).setup().get();
		settle();
		assertEquals("共2条评价", text(shop, R.id.S3_TextView04));
		assertEquals("3.5", text(shop, R.id.S3_TextView03));
		ListView l = (ListView) shop.findViewById(R.id.S3_listView1);
		// Row 1 is the anonymous order, whose name is shown masked. Row 0 has no reply, so its
		// reply block is hidden.
		assertEquals("张*", text(row(l, 1), R.id.MES3_textView3));
		assertEquals(View.GONE, row(l, 0).findViewById(R.id.MES3_RelativeLayout1).getVisibility());
	}

	@Test
	public void theTabsShowAgainAfterTheOtherMainTabs() throws Exception {
		signIn("13800000001", "123456");
		order("0", "50");
		MeActivity me = me(1);
		// Visits the other main tabs and comes back, then checks that the order tab and the
		// textView2 tab still show their lists.
		click(me.findViewById(R.id.ME_textView2_layout));
		click(me.findViewById(R.id.ME_myOrder_layout));
		tap(() -> me.ME1_TextView2(null));
		assertEquals(1, rows(list(me)));
		click(me.findViewById(R.id.ME_textView2_layout));
		assertTrue(me.findViewById(R.id.sepackage_listview).isShown());
	}

	@Test
	public void theMePageIsRecreatedAfterItsWalletAndActivitiesTabs() throws Exception {
		signIn("13800000001", "123456");
		ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class).setup();
		settle();
		click(page.get().findViewById(R.id.ME_textView2_layout));
		click(page.get().findViewById(R.id.ME_textView3_layout));
		// Rebuilds the page after the textView2 and textView3 tabs were visited; the textView2
		// tab's list must still hold 4 entries afterwards.
		page.recreate();
		settle();
		click(page.get().findViewById(R.id.ME_textView2_layout));
		assertEquals(4, ((ListView) page.get().findViewById(R.id.sepackage_listview)).getAdapter().getCount());
	}

	@Test
	public void aRecreatedPayScreenDoesNotAskForTheCashAgain() throws Exception {
		signIn("13800000001", "123456");
		Store.Order order = order("1", "80");
		Intent intent = new Intent(app, MeOrderPayRequestActivity.class).putExtra("orderId", order.orderId)
				.putExtra("realAmount", "80");
		ActivityController<MeOrderPayRequestActivity> pay = Robolectric.buildActivity(MeOrderPayRequestActivity.class,
				intent).setup();
		settle();
		// Building the pay screen already sent the cash request, which set payStatus to "3".
		assertEquals("3", order.payStatus);
		// The log is cleared so that only log lines from the recreated screen count; none may come
		// from BuyerCashPayTask.
		ShadowLog.clear();
		pay.recreate();
		settle();
		assertTrue(ShadowLog.getLogsForTag("BuyerCashPayTask").isEmpty());
	}

	@Test
	public void aCommentPageThatFailedIsLoadedByTheNextPull() throws Exception {
		signIn("13800000001", "123456");
		for (int i = 0; i < 11; i++) {
			Store.Order o = order("2", "80");
			o.evaluated = true;
			o.servicePoint = 5;
			o.commentContents = "好评" + i;
			// Comment times run from the 10th to the 20th, so "好评0" is the oldest comment and
			// lands last, in row 10.
			o.commentTime = "2026-12-" + (10 + i) + " 12:00:00";
		}
		MeCommentActivity comments = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		settle();
		XListView l = (XListView) comments.findViewById(R.id.ME_comment_listView1);
		assertEquals(10, rows(l));
		online(false);
		// The load-more that fails offline must not skip its page: the next load online brings in
		// exactly the 11th comment.
		loadMore(l);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		online(true);
		loadMore(l);
		assertEquals(11, rows(l));
		assertEquals("好评0", text(row(l, 10), R.id.MES3_textView2));
	}

	@Test
	public void aFailedLoadStopsItsSpinnerAndItsPageIsAskedForAgain() throws Exception {
		signIn("13800000001", "123456");
		for (int i = 0; i < 11; i++) {
			order("0", "50");
			// Creates 11 open and 11 finished orders, so both the ongoing tab and the finished tab
			// have a second page.
			confirmCash(order("1", "80"));
		}
		MeActivity me = me(2);
		assertEquals(10, rows(list(me)));
		online(false);
		loadMore(list(me));
		// After a failed load-more the footer must return to its idle text, and the same page must
		// load once the app is back online.
		assertEquals("查看更多", footer(list(me)));
		online(true);
		loadMore(list(me));
		assertEquals(11, rows(list(me)));

		tap(() -> me.ME1_TextView2(null));
		assertEquals(10, rows(list(me)));
		online(false);
		loadMore(list(me));
		assertEquals("查看更多", footer(list(me)));
		online(true);
		loadMore(list(me));
		assertEquals(11, rows(list(me)));

		tap(() -> me.ME1_TextView1(null));
		online(false);
		pullDown(list(me));
		// After a pull that fails offline, the header must return to its idle hint.
		assertEquals("下拉刷新", header(list(me)));
	}

	@Test
	public void aCartDeleteAnsweredAfterThePageClosedIsKeptAndDropped() throws Exception {
		signIn("13800000001", "123456");
		store().addToCart(CUSTOMER, 5001);
		ActivityController<MeActivity> page = Robolectric.buildActivity(MeActivity.class).setup();
		settle();
		click(row(list(page.get()), 0).findViewById(R.id.me11_button2));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper and the queued tasks before destroying the page, so the delete's
		// reply arrives around the time the page closes; the cart must still end up empty.
		shadowOf(Looper.getMainLooper()).idle();
		tasks.runAll();
		page.pause().stop().destroy();
		settle();
		assertTrue(store().cart(CUSTOMER).isEmpty());
	}

	@Test
	public void theOrderCancelledWhileTheListReloadsIsTheOneTapped() throws Exception {
		signIn("13800000001", "123456");
		order("0", "50");
		Store.Order tapped = order("0", "60");
		MeActivity me = me(1);
		// Keeps the view of the row tapped for the 60 order (the newest order at this point)
		// before a newer order is added.
		View row = row(list(me), 0);
		assertEquals(tapped.orderNo, text(row, R.id.me12_textView8));
		Store.Order newer = order("0", "70");
		// Starts a reload without settling, then cancels through the old row view while the reload
		// is still in progress.
		startPull(list(me));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.findViewById(R.id.me12_button2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		settle();
		// The order cancelled must be the one tapped, not the newer order that the reload puts at
		// row 0.
		assertEquals("3", tapped.status);
		assertEquals("0", newer.status);
	}
}
