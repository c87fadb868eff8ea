/*
 * Robolectric tests walk the customer's path from a service's provider list to a provider's shop,
 * its details, comments, cart and order form, and through the service search, checking each screen
 * against the backend store. A @Before step runs the loading screen so the city table exists
 * before any screen reads regions. Helpers build the intents the provider list would send, pick
 * districts in the region pop-up, and read list rows as lists of texts. Tests then follow the
 * started activity and assert its extras or views. Several tests cover timing: a load-more before
 * the first page arrives, a failed load-more, and leaving a screen while a request runs.
 */
package com.mivavio.kmbb;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.ServiceActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.mes.ShowPhotoActivity;
import com.mivavio.kmbb.activity.service.mys.S2_Activity;
import com.mivavio.kmbb.activity.service.mys.S3_Activity;
import com.mivavio.kmbb.activity.service.mys.S_Activity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;
import com.mivavio.kmbb.activity.service.mys.S_SearchActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class ShopTest extends AppTest {

	/** The app's start installs the city table. */
	@Before
	public void start() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
	}

	/** The provider list of 空调维修 (家电维修); the location stand-in puts the user in 广州市 天河区. */
	private ServiceActivity providers() {
		Intent intent = new Intent(app, ServiceActivity.class);
		// Category 11 and internal id 111 recur in shop(), shopOf and the order tests, so changing
		// either fixture id means changing it in every one of them.
		intent.putExtra("workCate", 11);
		intent.putExtra("workCate_name", "家电维修");
		intent.putExtra("service_name", "空调维修");
		intent.putExtra("internalId", 111);
		ServiceActivity list = Robolectric.buildActivity(ServiceActivity.class, intent).setup().get();
		settle();
		return list;
	}

	/** Picks the district from the region pop-up (the districts of the city in the city table). */
	private void pickDistrict(ServiceActivity list, String district) {
		// The clickable region is the parent of the F_TextView2 label, so the click goes to that
		// parent.
		click((View) list.findViewById(R.id.F_TextView2).getParent());
		// The grid is taken from the latest popup window, so it must be the one opened by the
		// click above.
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.F_popup_window_class_gridView1);
		// Stops at the first grid item whose name matches and taps that position.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (district.equals(grid.getAdapter().getItem(i))) {
				tap(grid, i);
				return;
			}
		}
		throw new AssertionError("no district " + district);
	}

	/** The texts of row i of a list (header rows counted). */
	private static List<String> row(ListView list, int i) {
		// getView with a null convertView builds a fresh row for position i, so the texts do not
		// depend on which rows the list has laid out.
		return texts(list.getAdapter().getView(i, null, list));
	}

	/** 李建国's shop as the provider list opens it. */
	private S2_Activity shop() {
		Intent intent = new Intent(app, S2_Activity.class);
		intent.putExtra("S_id", "10000002");
		intent.putExtra("internalId", 111);
		intent.putExtra("workCate", 11);
		intent.putExtra("true_name", "李建国");
		// The image URL uses the backend's port, which is only known at run time.
		intent.putExtra("imgURL", "http://127.0.0.1:" + backend.port() + "/img/head10000002.png");
		S2_Activity shop = Robolectric.buildActivity(S2_Activity.class, intent).setup().get();
		settle();
		return shop;
	}

	/** The shop's row of 空调维修 (the internalId it was opened with), as shown. */
	private View airConditionerRow(S2_Activity shop) {
		ListView list = (ListView) shop.findViewById(R.id.S2_listView1);
		// Starts at 1 to skip the header at position 0.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains("空调维修")) {
				return row;
			}
		}
		throw new AssertionError("no 空调维修 row");
	}

	@Test
	public void providersOfTheRegionLeadToTheirShop() throws Exception {
		ServiceActivity list = providers();
		pickDistrict(list, "天河区");
		ListView rows = (ListView) list.findViewById(R.id.F_listView1);
		assertEquals(1, rows.getAdapter().getCount() - 2); // one provider, header and footer
		// containsAll checks the name, district and distance label together; the row's texts serve
		// as the failure message.
		assertTrue(row(rows, 1).toString(), row(rows, 1).containsAll(List.of("李建国", "天河区", "<500米")));

		pickDistrict(list, "越秀区");
		// Picking a district also rewrites the F_TextView2 label.
		assertEquals("越秀区", ((TextView) list.findViewById(R.id.F_TextView2)).getText().toString());
		assertTrue(row(rows, 1).contains("王志强"));
		// Position 1 is the only provider row; the shop it opens takes its title from that
		// provider's name.
		tap(rows, 1);
		S2_Activity shop = follow(list, S2_Activity.class);
		assertEquals("王志强的店铺", shop.getTitle().toString());
	}

	@Test
	public void noProviderInTheRegion() throws Exception {
		ServiceActivity list = providers();
		pickDistrict(list, "海珠区");
		ListView rows = (ListView) list.findViewById(R.id.F_listView1);
		assertEquals(0, rows.getAdapter().getCount() - 2); // header and footer only
		// An empty region leaves only the header and footer and also shows an alert dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void aOneKeyOrderWithNoFreeProviderEmptiesTheListItShows() throws Exception {
		signIn("13800000001", "123456");
		ServiceActivity list = providers();
		pickDistrict(list, "天河区");
		ListView rows = (ListView) list.findViewById(R.id.F_listView1);
		assertEquals(1, rows.getAdapter().getCount() - 2);
		for (Store.Member provider : backend.store().providers()) {
			// With every provider's work_state set to "1", the one-key order through F_textView2
			// below finds no provider.
			provider.work_state = "1";
		}
		tap(() -> list.F_textView2(null));
		assertEquals(0, rows.getAdapter().getCount() - 2);
		// Comparing the view's count with the adapter's checks that the list itself was told about
		// the emptied data.
		assertEquals(rows.getAdapter().getCount(), rows.getCount());
	}

	@Test
	public void shopServiceGoesToTheCartAndToTheOrderForm() throws Exception {
		signIn("13800000001", "123456");
		S2_Activity shop = shop();
		View row = airConditionerRow(shop);
		// The row shows the price as 80元/次; the order form later shows the same price as 80.0.
		assertTrue(texts(row).contains("80元/次"));

		click(row.findViewById(R.id.S2_button1));
		assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
		// The cart entry holds only an offer id; looking the offer up confirms it belongs to
		// provider 10000002 and service 111.
		Store.Offer offer = backend.store().offer(backend.store().cart("10000001").get(0).serviceId);
		assertEquals("10000002", offer.providerId);
		assertEquals(111, offer.internalId);
		// A second add is refused and the cart still holds one entry.
		click(row.findViewById(R.id.S2_button1));
		assertEquals("购物车中已有该服务", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.store().cart("10000001").size());
		// fragmentFlag 0 opens the me page on the fragment that holds the cart list.
		MeActivity me = Robolectric.buildActivity(MeActivity.class,
				new Intent(app, MeActivity.class).putExtra("fragmentFlag", 0)).setup().get();
		settle();
		ListView cart = (ListView) me.findViewById(R.id.ME11_listView1);
		// Position getHeaderViewsCount() is the first data row, however many headers the cart list
		// has.
		assertTrue(texts(cart.getAdapter().getView(cart.getHeaderViewsCount(), null, cart)).contains("空调维修"));

		click(row.findViewById(R.id.S2_button2));
		S_OrderActivity form = follow(shop, S_OrderActivity.class);
		assertEquals("空调维修", ((TextView) form.findViewById(R.id.SO_TextView1)).getText().toString());
		assertEquals("80.0", ((TextView) form.findViewById(R.id.SO_TextView6)).getText().toString());
		// The form receives the offer id as a string extra, together with the provider id.
		assertEquals(String.valueOf(offer.id), form.getIntent().getStringExtra("serviceId"));
		assertEquals("10000002", form.getIntent().getStringExtra("S_id"));
	}

	@Test
	public void signedOutAddingToTheCartSignsInFirst() throws Exception {
		S2_Activity shop = shop();
		click(airConditionerRow(shop).findViewById(R.id.S2_button1));
		// Adding while signed out starts the login screen and leaves the cart empty.
		follow(shop, LoginAndRegditActivity.class);
		assertTrue(backend.store().cart("10000001").isEmpty());
	}

	@Test
	public void shopDetailsWithPhotos() throws Exception {
		S2_Activity shop = shop();
		click(shop.findViewById(R.id.S2_textView1));
		S_Activity details = follow(shop, S_Activity.class);
		assertEquals("李建国的店铺", details.getTitle().toString());
		List<String> shown = texts(details.getWindow().getDecorView());
		assertTrue(shown.toString(), shown.contains("从事家电维修与安装十年，上门准时，收费透明。"));
		assertTrue(((TextView) details.findViewById(R.id.S_textView13)).getText().toString().startsWith("家居保洁、家电维修"));
		// S_button1 carries the provider's availability label.
		assertEquals("有空", ((TextView) details.findViewById(R.id.S_button1)).getText().toString());

		click(details.findViewById(R.id.S_imageView1));
		ShowPhotoActivity photo = follow(details, ShowPhotoActivity.class);
		// The single photo gives the gallery pager a page count of 1.
		assertEquals(1, ((ru.truba.touchgallery.GalleryWidget.GalleryViewPager) photo.findViewById(R.id.SP_viewer)).getAdapter().getCount());
	}

	/** Taps "me" on the shop details; answers the screen it opens. */
	private String meFromDetails() throws Exception {
		S2_Activity shop = shop();
		click(shop.findViewById(R.id.S2_textView1));
		S_Activity details = follow(shop, S_Activity.class);
		click(details.findViewById(R.id.B_ImageButtond3));
		// Reads the started activity instead of following it, so the same helper works for each of
		// the three targets.
		return shadowOf(details).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void meOnTheShopDetailsOpensThePageOfWhoIsSignedIn() throws Exception {
		// The screen chosen depends on who is signed in: nobody leads to login, a member to
		// MeActivity, and the 13900000002 account to MeSActivity.
		assertEquals(LoginAndRegditActivity.class.getName(), meFromDetails());
		signIn("13800000001", "123456");
		assertEquals(MeActivity.class.getName(), meFromDetails());
		signIn("13900000002", "123456");
		assertEquals(MeSActivity.class.getName(), meFromDetails());
	}

	@Test
	public void shopComments() throws Exception {
		// One evaluated order with status "2" and 4 points is the shop's only comment, which gives
		// 共1条评价 and an average of 4.0.
		Store.Order o = new Store.Order();
		o.memberId = "10000001";
		o.providerId = "10000002";
		o.status = "2";
		o.evaluated = true;
		o.servicePoint = 4;
		o.commentContents = "准时，修得好";
		o.commentTime = "2026-12-01 10:00:00";
		backend.store().addOrder(o);
		S2_Activity shop = shop();
		click(shop.findViewById(R.id.S2_textView4));
		S3_Activity comments = follow(shop, S3_Activity.class);
		assertEquals("共1条评价", ((TextView) comments.findViewById(R.id.S3_TextView04)).getText().toString());
		assertEquals("4.0", ((TextView) comments.findViewById(R.id.S3_TextView03)).getText().toString());
		ListView list = (ListView) comments.findViewById(R.id.S3_listView1);
		// Row 1, after the header, holds the comment's text.
		assertTrue(row(list, 1).contains("准时，修得好"));
	}

	/** The search screen, signed in, with the text typed. */
	private S_SearchActivity search(String text) {
		signIn("13800000001", "123456");
		S_SearchActivity search = Robolectric.buildActivity(S_SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.activity_search_edittext)).setText(text);
		settle();
		return search;
	}

	@Test
	public void searchedServiceOpensTheOrderForm() throws Exception {
		S_SearchActivity search = search("清洗");
		ListView list = (ListView) search.findViewById(R.id.activity_search_listview);
		assertTrue(list.getAdapter().getCount() > 0);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The first text of each result row, the service name, has to contain the query.
			assertTrue(row(list, i).get(0).contains("清洗"));
		}
		String name = row(list, 0).get(0);
		tap(list, 0);
		S_OrderNewActivity form = follow(search, S_OrderNewActivity.class);
		// The name of the tapped row is carried over as the order form's category name.
		assertEquals(name, ((TextView) form.findViewById(R.id.SO_workCate_name)).getText().toString());
	}

	@Test
	public void aServicePickedSignedOutIsOrderedAfterSigningIn() throws Exception {
		// The controller is kept so the search screen can be paused and resumed after signing in.
		ActivityController<S_SearchActivity> screen = Robolectric.buildActivity(S_SearchActivity.class).setup();
		S_SearchActivity search = screen.get();
		((EditText) search.findViewById(R.id.activity_search_edittext)).setText("油烟机");
		settle();
		ListView list = (ListView) search.findViewById(R.id.activity_search_listview);
		int i = 0;
		// The loop has no upper bound, so the 油烟机清洗 row must exist.
		while (!row(list, i).get(0).equals("油烟机清洗")) {
			i++;
		}
		tap(list, i);
		LoginAndRegditActivity login = follow(search, LoginAndRegditActivity.class);
		// Signing in on the login screen that the search started finishes that screen.
		signIn(login, "13800000001", "123456");
		assertTrue(login.isFinishing());

		// Resuming the search after sign-in continues the picked service, so it opens the form
		// with that service and provider 10000002.
		screen.pause().resume();
		settle();
		S_OrderNewActivity form = follow(search, S_OrderNewActivity.class);
		assertEquals("油烟机清洗", form.getIntent().getStringExtra("service_name"));
		assertEquals("10000002", form.getIntent().getStringExtra("S_id"));
	}

	@Test
	public void searchFindingNothingShowsNoRow() throws Exception {
		S_SearchActivity search = search("火箭");
		assertEquals(0, ((ListView) search.findViewById(R.id.activity_search_listview)).getAdapter().getCount());
		// A search with no match leaves the adapter empty and the result layout hidden.
		assertFalse(search.findViewById(R.id.activity_search_layout).getVisibility() == View.VISIBLE);
	}

	/** A shop as the provider list opens it, by provider id and name. */
	private Intent shopOf(String id, String name) {
		return new Intent(app, S2_Activity.class).putExtra("S_id", id).putExtra("internalId", 111)
				.putExtra("workCate", 11).putExtra("true_name", name)
				.putExtra("imgURL", "http://127.0.0.1:" + backend.port() + "/img/head" + id + ".png");
	}

	/** Runs the screen's load-more once with the server out of reach, then with it back. */
	private void loadMoreFailsOnce(Runnable loadMore) {
		// Offline, the tap fails with the network toast; the second tap, made back online, must
		// load the page the failed one missed.
		online(false);
		tap(loadMore);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		online(true);
		tap(loadMore);
	}

	@Test
	public void shopServicesKeepTheirPagesWhenALoadMoreComesEarlyOrFails() throws Exception {
		S2_Activity shop = Robolectric.buildActivity(S2_Activity.class, shopOf("10000003", "王志强")).setup().get();
		// An early load-more must neither add a page nor skip one: once the first page arrives
		// there are exactly 10 rows.
		tap(shop::onLoadMore); // before the first page has arrived
		ListView list = (ListView) shop.findViewById(R.id.S2_listView1);
		assertEquals(10, list.getAdapter().getCount() - 2); // header and footer
		loadMoreFailsOnce(shop::onLoadMore);
		// 10 rows after the first page, then 11 after a failed and a successful load-more, shows
		// the failure did not move the page on; had it done so, the second tap would ask for page
		// 3 and the count would stay at 10.
		assertEquals(11, list.getAdapter().getCount() - 2);
	}

	@Test
	public void commentsKeepTheirPagesWhenALoadMoreComesEarlyOrFails() throws Exception {
		// Eleven comments make one full page of 10 and a second page of 1, each with its own time.
		for (int i = 0; i < 11; i++) {
			Store.Order o = new Store.Order();
			o.memberId = "10000001";
			o.providerId = "10000002";
			o.status = "2";
			o.evaluated = true;
			o.servicePoint = 4;
			o.commentContents = "评价" + i;
			o.commentTime = "2026-12-" + (10 + i) + " 10:00:00";
			backend.store().addOrder(o);
		}
		S3_Activity comments = Robolectric.buildActivity(S3_Activity.class,
				shopOf("10000002", "李建国").setClass(app, S3_Activity.class)).setup().get();
		tap(comments::onLoadMore); // before the first page has arrived
		assertEquals("共11条评价", text(comments, R.id.S3_TextView04));
		ListView list = (ListView) comments.findViewById(R.id.S3_listView1);
		assertEquals(10, list.getAdapter().getCount() - 2);
		loadMoreFailsOnce(comments::onLoadMore);
		assertEquals(11, list.getAdapter().getCount() - 2);
	}

	@Test
	public void leavingTheShopDuringARequestLeavesItWorkingOnReturn() throws Exception {
		signIn("13800000001", "123456");
		ActivityController<S2_Activity> screen = Robolectric.buildActivity(S2_Activity.class,
				shopOf("10000002", "李建国")).setup();
		// Leaving and returning during the first list load must still leave the rows readable.
		screen.pause().stop(); // during the first list load
		screen.restart().resume();
		settle();
		View row = airConditionerRow(screen.get());

		// Lets a second pass before the cart click, which is made directly instead of through tap.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.findViewById(R.id.S2_button1).performClick();
		screen.pause().stop(); // while the cart request runs
		screen.restart().resume();
		settle();
		// The latest dialog, opened for the cart request, must no longer be showing after the
		// screen returns.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void detailsOfAnUnknownShopShowTheFailure() throws Exception {
		// Id 99999999 has no shop, so the details request fails and shows the same toast as a lost
		// network.
		Intent intent = shopOf("99999999", "李建国").setClass(app, S_Activity.class);
		Robolectric.buildActivity(S_Activity.class, intent).setup();
		settle();
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shopOrderFormTakesAShortLineNumberAndRoundsTheNewHomeTotalHalfUp() throws Exception {
		// Granting READ_PHONE_STATE and setting an 8-digit line number lets the form prefill its
		// phone field from the device.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("88886666");
		// Every offer in category 102 is priced at 25, so the expected total is known.
		for (Store.Offer offer : backend.store().offersOf(102)) {
			offer.price = new java.math.BigDecimal("25");
		}
		signIn("13800000001", "123456");
		S2_Activity shop = Robolectric.buildActivity(S2_Activity.class, shopOf("10000003", "王志强")).setup().get();
		settle();
		ListView list = (ListView) shop.findViewById(R.id.S2_listView1);
		int i = 1;
		// Starts past the header at 1; the loop has no upper bound, so the 新居保洁 row must exist.
		while (!row(list, i).contains("新居保洁")) {
			i++;
		}
		click(list.getAdapter().getView(i, null, list).findViewById(R.id.S2_button2));
		S_OrderActivity form = follow(shop, S_OrderActivity.class);
		assertEquals("88886666", text(form, R.id.SO_editText2));
		// Half-up rounding turns 57.5 into 58, where truncating would show 57.
		assertEquals("58", text(form, R.id.SO_TextView6)); // 25 x 1 x 2.3 = 57.5
	}
}
