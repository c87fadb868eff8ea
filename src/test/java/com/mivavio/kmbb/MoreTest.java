/*
 * Robolectric tests that drive the app's more menu, the share-for-a-gift flow, the area picker,
 * feedback, about, update check, shop and other-service screens against an in-process backend
 * whose store each test seeds or reads. Every test first runs LoadingActivity and then builds the
 * activity under test. It works that activity through the helpers inherited from AppTest (typing,
 * clicking, following started activities, settling), then checks views, toasts, dialogs, started
 * intents and store records. Store settings such as campaign state, client type or app version are
 * changed before the button that reads them is pressed.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.Service.UpdateService;
import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.OtherAcitvity;
import com.mivavio.kmbb.activity.more.FeedbackActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.activity.more.More1;
import com.mivavio.kmbb.activity.more.More6;
import com.mivavio.kmbb.activity.more.More7;
import com.mivavio.kmbb.activity.share.ShareActivity;
import com.mivavio.kmbb.activity.share.ShareAddressActivity;
import com.mivavio.kmbb.activity.share.ShareResultActivity;
import com.mivavio.kmbb.webshop.ShopActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Scanner;

public class MoreTest extends AppTest {

	/** The app's start installs the city table. */
	@Before
	public void start() {
		// setup() takes the activity through create, start and resume, and this runs before every
		// test.
		Robolectric.buildActivity(LoadingActivity.class).setup();
	}

	/**
	 * Builds and resumes the More screen, then settles, so each test starts from the same state.
	 */
	private More more() {
		More more = Robolectric.buildActivity(More.class).setup().get();
		settle();
		return more;
	}

	/**
	 * Passes the four share extras the share screen is opened with; the share URL points at the
	 * local host.
	 */
	private ShareActivity share() {
		Intent intent = new Intent(app, ShareActivity.class);
		intent.putExtra("shareTitle", "天天送礼");
		intent.putExtra("shareContent", "分享就送礼品");
		intent.putExtra("shareUrl", "http://127.0.0.1/gift");
		intent.putExtra("shareImg", "/sdcard/share.jpg");
		ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
		settle();
		return share;
	}

	/** A text of the dialog_custom layout the last dialog shows. */
	private static String dialogText(int id) {
		// Takes the most recent dialog; a missing dialog or an id absent from its layout ends in a
		// NullPointerException.
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(id)).getText().toString();
	}

	/**
	 * Signed out, the phone and the SMS code taken from the store are entered on the page, along
	 * with recipient, phone, street and a district. The WeChat button then both signs in and
	 * claims the gift.
	 */
	@Test
	public void signedOutAGiftIsClaimedWithAnSmsCodeOnThePage() throws Exception {
		ShareActivity share = share();
		type(share, R.id.share_avtivity_one_phone, "13800000001");
		click(share.findViewById(R.id.share_avtivity_one_vcode_btn));
		type(share, R.id.share_avtivity_one_vcode, backend.store().smsCode("13800000001"));
		type(share, R.id.share_avtivity_two_addressee, "张三");
		type(share, R.id.share_avtivity_two_phone, "13800000009");
		type(share, R.id.share_activity_two_address, "体育西路1号");

		click(share.findViewById(R.id.share_activity_two_area));
		// The pending for-result intent is peeked before follow, so the same request intent can
		// later be passed to receiveResult.
		Intent pick = shadowOf(share).peekNextStartedActivityForResult().intent;
		ShareAddressActivity area = follow(share, ShareAddressActivity.class);
		ListView districts = (ListView) area.findViewById(R.id.activity_share_address_listview);
		// Linear scan for the district row; if it were absent, getItem would be called past the
		// end and fail.
		int i = 0;
		while (!"天河区".equals(districts.getAdapter().getItem(i))) {
			i++;
		}
		// Clicks with the adapter's own view for that row, as a real tap would.
		districts.performItemClick(districts.getAdapter().getView(i, null, districts), i, i);
		assertTrue(area.isFinishing());
		// Robolectric does not route results between activities by itself, so the picker's result
		// is handed back to the share screen here.
		shadowOf(share).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("广州市 天河区", text(share, R.id.share_activity_two_area_text));

		click(share.findViewById(R.id.share_activity_layout_three_wxp));
		assertTrue(app.getisLogin());
		ShareResultActivity result = follow(share, ShareResultActivity.class);
		assertEquals("领取成功", result.getTitle().toString());
		assertEquals("您是第 1 位领取者", text(result, R.id.share_result_tone));
		assertEquals("今日还剩99份礼品哟！", text(result, R.id.share_result_ttwo));
		// Member 10000001 is the id the store holds for 13800000001; 天河区 is stored as area 80 and
		// the WeChat button as share type 4.
		Store.GiftClaim gift = backend.store().giftClaim("10000001");
		assertEquals("张三", gift.acceptName);
		assertEquals("80", gift.areaId);
		assertEquals("4", gift.shareType);
	}

	/**
	 * The QQ Zone button records share type 5. A second claim through the main share button finds
	 * the existing claim and shows 已领取.
	 */
	@Test
	public void signedInTheShareGoesThroughTheSharePlatformAndAGiftIsClaimedOnce() throws Exception {
		signIn("13800000001", "123456");
		ShareActivity share = share();
		assertEquals("广州市 天河区", text(share, R.id.share_activity_two_area_text));
		assertEquals("体育西路100号", text(share, R.id.share_activity_two_address));
		click(share.findViewById(R.id.share_activity_layout_three_qqzone));
		assertEquals("领取成功", follow(share, ShareResultActivity.class).getTitle().toString());
		assertEquals("5", backend.store().giftClaim("10000001").shareType);

		click(share.findViewById(R.id.share_activity_sharebtn));
		ShareResultActivity again = follow(share, ShareResultActivity.class);
		assertEquals("已领取", again.getTitle().toString());
	}

	/**
	 * setGiftCampaign takes a state and today's remaining count. "ended" yields 活动结束, while "open"
	 * with 0 left yields 领取失败 with a count of 0 in the text and stores no claim.
	 */
	@Test
	public void aClaimWhenTheCampaignEndedOrTodaysGiftsAreGoneFails() throws Exception {
		signIn("13800000001", "123456");
		backend.store().setGiftCampaign("ended", 100);
		ShareActivity share = share();
		click(share.findViewById(R.id.share_activity_sharebtn));
		assertEquals("活动结束", follow(share, ShareResultActivity.class).getTitle().toString());

		backend.store().setGiftCampaign("open", 0);
		click(share.findViewById(R.id.share_activity_sharebtn));
		ShareResultActivity result = follow(share, ShareResultActivity.class);
		assertEquals("领取失败", result.getTitle().toString());
		assertEquals("今日0份礼品已送出，\n明天约定你哟！", text(result, R.id.share_result_tthree));
		assertNull(backend.store().giftClaim("10000001"));
	}

	@Test
	public void aSignedInClaimThatFailsSaysSo() throws Exception {
		signIn("13800000001", "123456");
		ShareActivity share = share();
		// Going offline before the click makes the claim request fail, so a toast is shown and no
		// claim is stored.
		online(false);
		click(share.findViewById(R.id.share_activity_sharebtn));
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store().giftClaim("10000001"));
	}

	@Test
	public void theLocatedPlaceIsTakenWithTheIdsOfItsOwnCity() {
		// The property holds latitude, longitude, province, city, district and street, comma
		// separated. It is cleared in finally so later tests run without it.
		System.setProperty("kmbb.location", "22.5431,113.9298,广东省,深圳市,南山区,科技园路");
		try {
			ShareAddressActivity area = Robolectric.buildActivity(ShareAddressActivity.class).setup().get();
			settle();
			click(area.findViewById(R.id.activity_share_address_madd));
			assertTrue(area.isFinishing());
			Intent picked = shadowOf(area).getResultIntent();
			assertEquals("深圳市", picked.getStringExtra("local_city"));
			// Province 19, city 90 and area 93 are the ids the city table gives this city and
			// district.
			assertEquals("19", picked.getStringExtra("provinceId"));
			assertEquals("90", picked.getStringExtra("cityId"));
			assertEquals("93", picked.getStringExtra("areaId"));
		} finally {
			System.clearProperty("kmbb.location");
		}
	}

	/**
	 * Handlers are called directly with a null view. Both dialogs use the dialog_custom layout,
	 * where DL_textView1 holds the title.
	 */
	@Test
	public void theMoreMenuShowsTheVersionAndItsHelpDialogs() {
		More more = more();
		assertEquals("现版本号：1.0", text(more, R.id.MO_linearLayout52));
		more.MO_linearLayout3(null);
		assertEquals("支付帮助", dialogText(R.id.DL_textView1));
		more.MO_linearLayout9(null);
		assertEquals("所有服务收费标准", dialogText(R.id.DL_textView1));
		assertEquals(app.getString(R.string.service_text), dialogText(R.id.DL_textView2));

		// Opening section 2 after section 1 collapses section 1, so only one section stays
		// visible.
		More6 help = Robolectric.buildActivity(More6.class).setup().get();
		help.MO6_linearLayout1(null);
		help.MO6_linearLayout2(null);
		assertEquals(View.GONE, help.findViewById(R.id.MO6_linearLayout1_).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.MO6_linearLayout2_).getVisibility());
	}

	/**
	 * This member starts with order notifications on. Tapping the second row turns them off, and
	 * saving finishes the screen and writes "false"/"true" strings into SP1.
	 */
	@Test
	public void notificationSettingsAreKept() throws Exception {
		signIn("13900000002", "123456");
		More more = more();
		more.MO_linearLayout1(null);
		More1 settings = follow(more, More1.class);
		assertTrue(((CheckBox) settings.findViewById(R.id.MO1_checkBox2)).isChecked());
		settings.MO1_linearLayout2(null);
		tap(() -> settings.MO1_button(null));
		assertTrue(settings.isFinishing());
		assertFalse(app.getGetOrder());
		assertEquals("false", app.getSharedPreferences("SP1", Context.MODE_PRIVATE).getString("GetOrder", ""));
		assertEquals("true", app.getSharedPreferences("SP1", Context.MODE_PRIVATE).getString("sound", ""));
	}

	/**
	 * An empty submit only toasts. A filled one is sent off the main thread, so the test polls up
	 * to 50 times every 100 ms (5 s) and runs the main looper each time until the screen finishes.
	 */
	@Test
	public void feedbackIsSentToTheServer() throws Exception {
		More more = more();
		more.MO_linearLayout6(null);
		FeedbackActivity feedback = follow(more, FeedbackActivity.class);
		click(feedback.findViewById(R.id.FB_button1));
		assertEquals("请输入内容。", ShadowToast.getTextOfLatestToast());

		type(feedback, R.id.FB_editText_1, "希望增加夜间上门服务");
		type(feedback, R.id.FB_editText_2, "13800000009");
		click(feedback.findViewById(R.id.FB_button1));
		for (int i = 0; i < 50 && !feedback.isFinishing(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(feedback.isFinishing());
		// The store keeps feedback in arrival order, so index 0 is the one just sent.
		Store.Feedback f = backend.store().feedbacks().get(0);
		assertEquals("希望增加夜间上门服务", f.feedback_info);
		assertEquals("13800000009", f.user_info);

		// the worker that sent it ends once its toast has had its time
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		// Every live thread whose class is nested in FeedbackActivity must end within 2 s of the
		// join.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().startsWith(FeedbackActivity.class.getName() + "$")) {
				t.join(2000);
				assertFalse(t.isAlive());
			}
		}
	}

	/**
	 * The two rows open titled dialogs, and the third starts a dial intent to the service_tel
	 * number.
	 */
	@Test
	public void aboutAgreementAndTheHotline() throws Exception {
		More more = more();
		more.MO_linearLayout7(null);
		More7 about = follow(more, More7.class);
		about.MO7_linearLayout1(null);
		assertEquals("关于珂米", dialogText(R.id.DL_textView1));
		about.MO7_linearLayout2(null);
		assertEquals("服务协议", dialogText(R.id.DL_textView1));
		tap(() -> about.MO7_linearLayout3(null));
		Intent dial = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.service_tel), dial.getDataString());
	}

	/**
	 * Item 1 of the share menu shares through ShareSDK. The log is cleared just before, so entry 0
	 * for that tag comes from this share.
	 */
	@Test
	public void theAppIsSharedThroughTheShareMenu() {
		More more = more();
		tap(() -> more.MO_linearLayout8(null));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		ShadowLog.clear();
		shadowOf(menu).clickOnItem(1);
		settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// logged as "title / text / url / titleUrl / imageUrl"
		String titleUrl = ShadowLog.getLogsForTag("ShareSDK").get(0).msg.split(" / ")[3];
		// The URL itself is the failure message if the check fails.
		assertTrue(titleUrl, titleUrl.startsWith("http://"));
	}

	/**
	 * An up-to-date answer shows a message dialog and starts no download service.
	 */
	@Test
	public void theUpdateCheckSaysWhenTheAppIsUpToDate() {
		More more = more();
		tap(() -> more.MO_linearLayout5(null));
		assertEquals("当前版本已经是最新。", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Client type 2 makes the server refuse the check. Its reason is toasted, no dialog stays open
	 * and no service starts.
	 */
	@Test
	public void anUpdateCheckTheServerRefusesShowsWhyAndOffersNothing() {
		backend.store().clientType = 2;
		More more = more();
		tap(() -> more.MO_linearLayout5(null));
		assertEquals("没有该客户端的版本信息", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(app).getNextStartedService());
	}

	/**
	 * Version 2.0 is offered. Accepting it starts UpdateService with whichA = 1, and the service's
	 * download is passed to the installer as an APK view intent.
	 */
	@Test
	public void anOfferedUpdateIsDownloadedAndHandedToTheInstaller() throws Exception {
		backend.store().setAppVersion("2.0", false);
		More more = more();
		tap(() -> more.MO_linearLayout5(null));
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(offer).getMessage().toString().startsWith("发现最新版本，建议立即更新。\n1.修复已知问题"));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
		assertEquals(1, start.getIntExtra("whichA", -1));

		// Robolectric does not run started services, so the service is built with the captured
		// intent and given start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		settle();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is read back and must begin with the version text the backend
		// serves.
		String apk = new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8");
		assertTrue(apk.startsWith("KMBB 2.0"));
	}

	/**
	 * The shop tab's web view loads /webshop/ on the backend's port. The page is then fetched
	 * directly to check its content.
	 */
	@Test
	public void theShopTabShowsTheServersShopPage() throws Exception {
		More more = more();
		click(more.findViewById(R.id.B_ImageButtond2));
		ShopActivity shop = follow(more, ShopActivity.class);
		String url = shadowOf((WebView) shop.findViewById(R.id.shop_webView)).getLastLoadedUrl();
		assertEquals("http://127.0.0.1:" + backend.port() + "/webshop/", url);
		try (InputStream in = new URL(url).openStream()) {
			// The \A delimiter makes Scanner return the whole stream as one token.
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("日常保洁"));
		}
	}

	/**
	 * The screen's one layout dials the same hotline as the about screen.
	 */
	@Test
	public void otherServiceDialsTheHotline() {
		OtherAcitvity other = Robolectric.buildActivity(OtherAcitvity.class).setup().get();
		click(other.findViewById(R.id.layout_other));
		Intent dial = shadowOf(other).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + app.getString(R.string.service_tel), dial.getDataString());
	}
}
