/*
 * Robolectric tests of ordering a home service, from a category list to the order form and its
 * confirmation. They cover the form's checks and SMS code, the address change screen with street
 * suggestions, the home region picker, the details web view and price rounding. The form field
 * holds the order form under test, and field() and text() read its views, so a test must set form
 * before using them. Each test starts from LoadingActivity, and store contents are changed before
 * the screens that read them are opened.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.Local;
import com.mivavio.kmbb.activity.Local_District;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.OtherAcitvity;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.mivavio.kmbb.activity.service.mys.S2_WebViewActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_ChangAddActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_OKNewActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class OrderTest extends AppTest {

	/**
	 * Null until a test assigns it; field() and text() throw until then.
	 */
	private S_OrderNewActivity form;

	/** The app's start installs the city table. */
	@Before
	public void start() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
	}

	private EditText field(int id) {
		return (EditText) form.findViewById(id);
	}

	private String text(int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	/**
	 * Category 32 lists one row per store service plus a trailing 其他 row. Row 0 opens the order
	 * form with its name and id, and the last row opens OtherAcitvity.
	 */
	@Test
	public void aCategoryListsItsServicesAndAssignsAProvider() throws Exception {
		signIn("13800000001", "123456");
		ServiceNewActivity list = category();
		ListView rows = (ListView) list.findViewById(R.id.Search_listView1);
		List<Store.Service> services = backend.store().services(32);
		assertEquals(services.size() + 1, rows.getAdapter().getCount());
		assertEquals("其他", rows.getAdapter().getItem(services.size()));

		tap(rows, 0);
		Intent order = shadowOf(list).getNextStartedActivity();
		assertEquals(S_OrderNewActivity.class.getName(), order.getComponent().getClassName());
		assertEquals("日常保洁", order.getStringExtra("service_name"));
		assertEquals("10000002", order.getStringExtra("S_id"));

		tap(rows, services.size());
		assertEquals(OtherAcitvity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Signed out, picking a service starts the sign-in screen instead of the form.
	 */
	@Test
	public void signedOutAPickAsksForSignInFirst() {
		ServiceNewActivity list = category();
		tap((ListView) list.findViewById(R.id.Search_listView1), 0);
		assertEquals(LoginAndRegditActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The form is filled from the member's stored address. The plus button raises the count, so
	 * the stored order has num 2 and 70 payable (2 × 35).
	 */
	@Test
	public void aCustomerPlacesAnOrder() throws Exception {
		form = orderForm("13800000001");
		assertEquals("广州市", text(R.id.SO_city));
		assertEquals("天河区", text(R.id.SO_area));
		assertEquals("体育西路100号", text(R.id.SO_address));
		form.SO_imageView2(null);
		assertEquals("70.0", text(R.id.SO_total));
		chooseTime(form.findViewById(R.id.SO_date_choose));
		field(R.id.SO_vcode).setText(requestCode(form, "13800000001"));
		field(R.id.SO_address).setText("体育西路200号");
		((CheckBox) form.findViewById(R.id.share_activity_two_default_address)).setChecked(true);
		click(form.findViewById(R.id.SO_submit));

		List<Store.Order> orders = backend.store().ordersOfMember("10000001");
		assertEquals(1, orders.size());
		Store.Order order = orders.get(0);
		assertEquals("日常保洁", order.goodsName);
		assertEquals(2, order.num);
		// compareTo ignores scale, so 70 and 70.00 compare equal where equals would not.
		assertEquals(0, order.payableAmount.compareTo(new java.math.BigDecimal("70")));
		assertTrue(order.appointTime.endsWith(" 10:00"));
		assertEquals("体育西路200号", backend.store().address("10000001").address);

		S_O_OKNewActivity done = follow(form, S_O_OKNewActivity.class);
		assertEquals(order.orderNo, ((TextView) done.findViewById(R.id.SOOK_order_number)).getText().toString());
		assertEquals("70.0", ((TextView) done.findViewById(R.id.SOOK_total)).getText().toString());
		assertEquals("体育西路200号", ((TextView) done.findViewById(R.id.SOOK_address)).getText().toString());
	}

	@Test
	public void aWrongSmsCodePlacesNoOrder() throws Exception {
		form = orderForm("13800000001");
		chooseTime(form.findViewById(R.id.SO_date_choose));
		String code = requestCode(form, "13800000001");
		// Enters a code that is sure to differ from the one issued.
		field(R.id.SO_vcode).setText(code.equals("000000") ? "111111" : "000000");
		click(form.findViewById(R.id.SO_submit));
		assertEquals("验证码错误，请重新输入。", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store().ordersOfMember("10000001").isEmpty());
	}

	/**
	 * Checks run in order: time, then a requested code, then address. Each submit stops at the
	 * first one missing and places no order.
	 */
	@Test
	public void missingFieldsAreAskedFor() throws Exception {
		form = orderForm("13800000001");
		click(form.findViewById(R.id.SO_submit));
		assertEquals("请填写预约时间，若欲预约此刻，请将当前时间调后5分钟", ShadowToast.getTextOfLatestToast());
		chooseTime(form.findViewById(R.id.SO_date_choose));
		click(form.findViewById(R.id.SO_submit));
		assertEquals("请先获取验证码。", ShadowToast.getTextOfLatestToast());
		field(R.id.SO_vcode).setText(requestCode(form, "13800000001"));
		field(R.id.SO_address).setText("");
		click(form.findViewById(R.id.SO_submit));
		assertEquals("请输入您的详细住址。", ShadowToast.getTextOfLatestToast());
		assertTrue(backend.store().ordersOfMember("10000001").isEmpty());
	}

	@Test
	public void aNewMemberWithoutAnAddressChoosesOne() throws Exception {
		// With the city set and the member's address removed, the form opens with an empty street.
		app.getSharedPreferences("SP1", 0).edit().putString("local_city", "广州市").commit();
		backend.store().memberById("10000001").address = null;
		form = orderForm("13800000001");
		assertEquals("", text(R.id.SO_address));
		click(form.findViewById(R.id.SO_submit));
		assertEquals("请输入您的详细住址。", ShadowToast.getTextOfLatestToast());

		form.changeAddress(null);
		S_O_ChangAddActivity change = follow(form, S_O_ChangAddActivity.class);
		GridView districts = (GridView) change.findViewById(R.id.SOCA_gridView);
		// Grid item 3 is 天河区, which later comes back as city 76 and area 80.
		districts.performItemClick(null, 3, 3);
		AutoCompleteTextView street = (AutoCompleteTextView) change.findViewById(R.id.SOCA_editText1);
		street.setText("体育西");
		settle();
		assertEquals("体育西路", street.getAdapter().getItem(0));
		street.setText("天河路1号");
		// Runs a second of delayed main-looper work after the last edit before saving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		change.SOCA_button(null);
		settle();
		// Result code 4 is the code the form is given back below.
		assertEquals(4, shadowOf(change).getResultCode());
		Intent result = shadowOf(change).getResultIntent();
		assertEquals("76", result.getStringExtra("cityId"));
		assertEquals("80", result.getStringExtra("areaId"));

		// The form's own pending request intent is reused so the result reaches it.
		shadowOf(form).receiveResult(shadowOf(form).peekNextStartedActivityForResult().intent, 4, result);
		assertEquals("天河区", text(R.id.SO_area));
		assertEquals("天河路1号", text(R.id.SO_address));
	}

	/**
	 * List row 1 stores 广州市 in SP1, and district item 3 finishes the picker. After a pause and
	 * resume the home button shows the district, and a second click goes straight to the district
	 * picker with the city passed along.
	 */
	@Test
	public void theHomeRegionIsPickedFromTheCityTable() throws Exception {
		ActivityController<MainNewActivity> controller = Robolectric.buildActivity(MainNewActivity.class).setup();
		MainNewActivity home = controller.get();
		settle();
		click(home.findViewById(R.id.MAIN_local));
		Local cities = follow(home, Local.class);
		tap((ListView) cities.findViewById(R.id.local_listView), 1);
		assertEquals("广州市", app.getSharedPreferences("SP1", 0).getString("local_city", ""));
		Local_District districts = follow(cities, Local_District.class);
		GridView grid = (GridView) districts.findViewById(R.id.LD_gridView);
		grid.performItemClick(null, 3, 3);
		assertTrue(districts.isFinishing());

		controller.pause().resume();
		assertEquals("天河区", ((TextView) home.findViewById(R.id.MAIN_local)).getText().toString());
		click(home.findViewById(R.id.MAIN_local));
		Intent again = shadowOf(home).getNextStartedActivity();
		assertEquals(Local_District.class.getName(), again.getComponent().getClassName());
		assertEquals("广州市", again.getStringExtra("local_city"));
	}

	/**
	 * The details page URL is built from the backend port and the service id 101.
	 */
	@Test
	public void serviceDetailsOpenInTheWebView() throws Exception {
		form = orderForm("13800000001");
		click(form.findViewById(R.id.SO_check_details));
		S2_WebViewActivity page = follow(form, S2_WebViewActivity.class);
		WebView web = (WebView) page.findViewById(R.id.S2_webView);
		assertEquals("http://127.0.0.1:" + backend.port() + "/service/101", shadowOf(web).getLastLoadedUrl());
	}

	/**
	 * A picked suggestion returns its own coordinates, compared within 1e-6.
	 */
	@Test
	public void aPickedSuggestionReturnsItsOwnPlace() throws Exception {
		form = orderForm("13800000001");
		tap(() -> form.changeAddress(null));
		S_O_ChangAddActivity change = follow(form, S_O_ChangAddActivity.class);
		AutoCompleteTextView street = (AutoCompleteTextView) change.findViewById(R.id.SOCA_editText1);
		street.setText("体育");
		settle();
		assertEquals(2, street.getAdapter().getCount()); // 天河体育中心, 体育西路
		// One more character: the drop-down filters these suggestions before those of 体育西 arrive.
		street.setText("体育西");
		// Polls up to 200 times every 10 ms until the server's answer for 体育西 leaves exactly one
		// suggestion.
		for (int i = 0; i < 200 && street.getAdapter().getCount() != 1; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("体育西路", street.getAdapter().getItem(0));
		// The listener is invoked directly for position 0, as if the first suggestion were tapped.
		street.getOnItemClickListener().onItemClick(null, null, 0, 0);
		settle();
		tap(() -> change.SOCA_button(null));
		Intent result = shadowOf(change).getResultIntent();
		assertEquals(23.1366, result.getDoubleExtra("latitude", 0), 1e-6);
		assertEquals(113.3214, result.getDoubleExtra("longitude", 0), 1e-6);
	}

	@Test
	public void theNewHomeCleaningTotalRoundsHalfUp() throws Exception {
		// Every offer of service 102 is repriced before the list and form load it.
		for (Store.Offer offer : backend.store().offersOf(102)) {
			offer.price = new java.math.BigDecimal("25");
		}
		signIn("13800000001", "123456");
		ServiceNewActivity list = category();
		// Row 1 of category 32 is 新居保洁.
		tap((ListView) list.findViewById(R.id.Search_listView1), 1);
		form = follow(list, S_OrderNewActivity.class);
		assertEquals("新居保洁", form.getIntent().getStringExtra("service_name"));
		assertEquals("58", text(R.id.SO_total)); // 25 x 1 x 2.3 = 57.5
	}
}
