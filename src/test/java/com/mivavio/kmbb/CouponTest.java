/*
 * Drives the coupon wallet, coupon detail, coupon-for-payment screen, lucky draw, prize list and
 * invite sharing through real activities against the test backend. It then checks both what the
 * screens show (toasts, labels, list rows) and what the backend store holds. Most tests sign in as
 * 13800000001, whose member id is ME, and rely on the store's starting data: two wallet coupons,
 * one activity and three draws. The helpers build on AppTest's click, settle and follow, so
 * background work has finished before each assertion.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.LuckDrawActivity;
import com.mivavio.kmbb.activity.me.CouponDetailActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.me.MeUseCouponActivity;
import com.mivavio.kmbb.activity.me.setting.Chang_addr;
import com.mivavio.kmbb.customView.LuckDrawDialog;
import com.mivavio.kmbb.customView.MyPrizeActivity;
import com.zxing.activity.CaptureActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class CouponTest extends AppTest {

	/**
	 * Member id of the customer signed in as 13800000001; store lookups and ownership checks use
	 * it.
	 */
	private static final String ME = "10000001";

	/** The "me" page of the signed-in customer, on the tab with this id. */
	private MeActivity me(int tab) {
		// Signs in first so that MeActivity loads this customer's data. settle lets its first
		// requests finish before the tab is clicked.
		signIn("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		settle();
		click(me.findViewById(tab));
		return me;
	}

	private ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	/** Taps a row of an XListView (its header takes position 0). */
	private void tap(ListView list, int row) {
		// Unlike AppTest's tap for lists, this one passes no row view and does not move the clock
		// a second first.
		list.performItemClick(null, row + 1, row + 1);
		settle();
	}

	private List<String> rows(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// In a HeaderViewListAdapter, header and footer views report a negative view type, so
			// only data rows contribute texts.
			if (list.getAdapter().getItemViewType(i) >= 0) {
				out.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
		}
		return out;
	}

	/** Types the code into the wallet's add dialog and confirms it. */
	private void add(MeActivity me, String code) {
		click(me.findViewById(R.id.sepackage_add));
		// The click above opened the add dialog, so that dialog is the latest AlertDialog.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.addcoupon_edit)).setText(code);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Types the code into the scanner stand-in and confirms it. */
	private static void scan(CaptureActivity capture, String code) {
		// In the capture screen's first content view, child 1 is the code field and child 2 is the
		// confirm button.
		ViewGroup root = (ViewGroup) ((ViewGroup) capture.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) root.getChildAt(1)).setText(code);
		root.getChildAt(2).performClick();
	}

	private MeUseCouponActivity useCoupon(String payableAmount) {
		// The amount goes in as a string extra, and settle lets the coupon list load.
		Intent intent = new Intent(app, MeUseCouponActivity.class).putExtra("payableAmount", payableAmount);
		MeUseCouponActivity use = Robolectric.buildActivity(MeUseCouponActivity.class, intent).setup().get();
		settle();
		return use;
	}

	private LuckDrawActivity luckDraw() {
		signIn("13800000001", "123456");
		LuckDrawActivity draw = Robolectric.buildActivity(LuckDrawActivity.class).setup().get();
		settle();
		return draw;
	}

	private String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the wheel's start; a granted draw spins 4 s and shows the prize a second later. */
	private void spin(LuckDrawActivity draw) throws Exception {
		click(draw.findViewById(R.id.begin_btn));
		// The looper clock moves 5 s past the timed spin and the prize delay. The real sleep and
		// the settle that follows let the remaining work finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1500);
		settle();
	}

	@Test
	public void aCustomerAddsCouponsByCodeAndByScan() throws Exception {
		MeActivity me = me(R.id.ME_textView2_layout);
		ListView wallet = list(me, R.id.sepackage_listview);
		// getCount minus 2 leaves out the list's header and footer, so the wallet starts with two
		// coupons.
		assertEquals(2, wallet.getAdapter().getCount() - 2);

		add(me, "0060456629730");
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		// The added coupon now belongs to ME in the store, and the reloaded list shows it.
		assertEquals(ME, backend.store().coupon("0060456629730").memberId);
		assertTrue(rows(wallet).contains("20元券"));

		click(me.findViewById(R.id.sepackage_add));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog.findViewById(R.id.scan_code));
		// The scan button starts CaptureActivity. Its result is handed back to MeActivity, which
		// fills the dialog's code field before the code is confirmed.
		Intent scan = shadowOf(me).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		scan(capture, "0060456629801");
		shadowOf(me).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
		assertEquals("0060456629801", ((EditText) dialog.findViewById(R.id.addcoupon_edit)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(ME, backend.store().coupon("0060456629801").memberId);
		// The two added coupons join the two the wallet started with.
		assertEquals(4, wallet.getAdapter().getCount() - 2);

		// the spinner's 打折券 lists the discounts only
		((Spinner) me.findViewById(R.id.sepackage_spinner)).setSelection(1);
		settle();
		assertEquals(2, wallet.getAdapter().getCount() - 2);
		// The filtered list holds two rows, and the voucher 20元券 is not among them.
		assertFalse(rows(wallet).contains("20元券"));
	}

	@Test
	public void aCouponShowsItsDetailAndIsDeleted() throws Exception {
		MeActivity me = me(R.id.ME_textView2_layout);
		// Row 0 is the 8折券 with code 0060456629802, and the lines below check its detail field by
		// field.
		tap(list(me, R.id.sepackage_listview), 0);
		CouponDetailActivity detail = follow(me, CouponDetailActivity.class);
		assertEquals("8折券", label(detail, R.id.ticketName));
		assertEquals("8折", label(detail, R.id.coupon_amount));
		assertEquals("打折券", label(detail, R.id.coupon_codetype));
		assertEquals("可使用", label(detail, R.id.codeStatus));
		assertEquals("进行中", label(detail, R.id.activity_is_run));
		assertEquals("0060456629802", label(detail, R.id.discount_code));

		// Deleting from the menu closes the detail with result code 5 and removes the coupon from
		// the store.
		shadowOf(detail).clickMenuItem(R.id.deleteCoupon);
		settle();
		assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());
		assertEquals(5, shadowOf(detail).getResultCode());
		assertNull(backend.store().coupon("0060456629802"));
	}

	@Test
	public void aCouponLowersThePayment() {
		signIn("13800000001", "123456");
		MeUseCouponActivity use = useCoupon("100");
		// 8折 on a payable amount of 100 gives an actual payment of 100 × 0.8 = 80.0, returned with
		// result code 4.
		tap(list(use, R.id.meuser_sepackage_listview), 0);
		assertTrue(use.isFinishing());
		assertEquals(4, shadowOf(use).getResultCode());
		Intent result = shadowOf(use).getResultIntent();
		assertEquals("8折券", result.getStringExtra("ticketName"));
		assertEquals("0060456629802", result.getStringExtra("discount_code"));
		assertEquals(80.0, result.getDoubleExtra("actualPayment", 0), 0.001);
	}

	@Test
	public void aUsedCouponIsNotTakenForThePayment() {
		signIn("13800000001", "123456");
		// Marking the coupon used in the store before the screen loads means the tapped row is
		// refused with a toast, and the screen stays open.
		backend.store().coupon("0060456629802").is_use = 1;
		MeUseCouponActivity use = useCoupon("100");
		tap(list(use, R.id.meuser_sepackage_listview), 0);
		assertEquals("该券已使用,请重新选择!", ShadowToast.getTextOfLatestToast());
		assertFalse(use.isFinishing());
	}

	@Test
	public void aVoucherTakesTheAmountOfThePaymentsTier() {
		signIn("13800000001", "123456");
		// Gives ME the 20元券 as well, which then lists first. For a payable amount of 60 the result
		// is 50.0, so 10 is taken off rather than 20.
		backend.store().coupon("0060456629730").memberId = ME;
		MeUseCouponActivity use = useCoupon("60");
		tap(list(use, R.id.meuser_sepackage_listview), 0);
		assertEquals("20元券", shadowOf(use).getResultIntent().getStringExtra("ticketName"));
		assertEquals(50.0, shadowOf(use).getResultIntent().getDoubleExtra("actualPayment", 0), 0.001);
	}

	@Test
	public void unknownTakenAndExpiredCodesAreRefused() {
		// Assigning code 0060456629731 to another member makes it count as already taken.
		backend.store().coupon("0060456629731").memberId = "10000003";
		MeActivity me = me(R.id.ME_textView2_layout);
		// Three refusals in turn: a code the store lacks, a code held by someone else, and an
		// expired code.
		add(me, "123456789");
		assertEquals("优惠券号码不存在", ShadowToast.getTextOfLatestToast());
		add(me, "0060456629731");
		assertEquals("该优惠券已被领取", ShadowToast.getTextOfLatestToast());
		add(me, "0060456629902");
		assertEquals("该优惠券已过期", ShadowToast.getTextOfLatestToast());
		// Type 2 asks for all coupons, and the wallet still holds only its two starting coupons.
		assertEquals(2, backend.store().wallet(ME, 2).size());
	}

	@Test
	public void anExpiredCouponShowsSoAndCannotBeUsed() throws Exception {
		MeActivity me = me(R.id.ME_textView2_layout);
		// Row 1 is the expired coupon. The list marks it, its detail says so, and the payment
		// screen refuses it.
		assertTrue(rows(list(me, R.id.sepackage_listview)).contains("已过期"));
		tap(list(me, R.id.sepackage_listview), 1);
		CouponDetailActivity detail = follow(me, CouponDetailActivity.class);
		assertEquals("已过期", label(detail, R.id.codeStatus));
		assertEquals("已结束", label(detail, R.id.activity_is_run));

		MeUseCouponActivity use = useCoupon("100");
		tap(list(use, R.id.meuser_sepackage_listview), 1);
		assertEquals("该券已过期,请重新选择!", ShadowToast.getTextOfLatestToast());
		assertFalse(use.isFinishing());
	}

	@Test
	public void signedOutTheWalletAsksForSignIn() {
		// There is no sign-in here, so the screen shows a toast and starts the sign-in screen.
		MeUseCouponActivity use = useCoupon("100");
		assertEquals("请重新登录！", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginAndRegditActivity.class.getName(),
				shadowOf(use).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theActivitiesTabOpensTheLuckyDraw() throws Exception {
		MeActivity me = me(R.id.ME_textView3_layout);
		ListView activities = list(me, R.id.fragment_activity_listview);
		// One activity row sits between header and footer. Tapping it passes the activity image
		// URL to the draw screen, which shows the three starting draws.
		assertEquals(1, activities.getAdapter().getCount() - 2);
		tap(activities, 0);
		LuckDrawActivity draw = follow(me, LuckDrawActivity.class);
		assertTrue(draw.getIntent().getStringExtra("activity_img_url").endsWith("/img/luckdraw.png"));
		assertEquals("抽奖次数：3次", label(draw, R.id.activity_luck_draw_my_number));
	}

	@Test
	public void aDrawWinsAPrizeThatIsListedAndShared() throws Exception {
		LuckDrawActivity draw = luckDraw();
		spin(draw);
		// One draw records one winning and lowers the store's count from 3 to 2. The toast, the
		// label and the prize dialog all show that prize.
		List<Store.Winning> won = backend.store().winnings(ME);
		assertEquals(1, won.size());
		assertEquals(2, backend.store().luckNum(ME));
		assertEquals("恭喜您抽中" + won.get(0).prizeName, ShadowToast.getTextOfLatestToast());
		assertEquals("抽奖次数：2次", label(draw, R.id.activity_luck_draw_my_number));
		Dialog prize = ShadowDialog.getLatestDialog();
		assertEquals("中了" + won.get(0).prizeName, ((TextView) prize.findViewById(R.id.luck_draw_dialog_prize_text)).getText().toString());
		// Logs are cleared so that the first ShareSDK entry comes from the QQ share tap.
		ShadowLog.clear();
		prize.findViewById(R.id.luck_draw_dialog_qq).performClick();
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("我在幸运大转盘中了" + won.get(0).prizeName));

		click(draw.findViewById(R.id.activity_luck_draw_my_prize_btn));
		MyPrizeActivity mine = follow(draw, MyPrizeActivity.class);
		List<String> rows = rows(list(mine, R.id.my_prize_dialog_listview));
		assertTrue(rows.contains(won.get(0).prizeName));
		// The row after the prize name is its date, shown as year, month and day in Chinese form.
		assertTrue(rows.get(rows.indexOf(won.get(0).prizeName) + 1).matches("中奖日期：\\d{4}年\\d{1,2}月\\d{1,2}日"));
	}

	@Test
	public void leavingWhileTheWheelSpinsShowsNoPrize() throws Exception {
		LuckDrawActivity draw = luckDraw();
		click(draw.findViewById(R.id.begin_btn));
		// Leaving during the spin still records the win in the store, but no prize dialog appears
		// after the timers run.
		draw.onBackPressed();
		assertTrue(draw.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Thread.sleep(1500);
		settle();
		assertEquals(1, backend.store().winnings(ME).size());
		assertFalse(ShadowDialog.getLatestDialog() instanceof LuckDrawDialog);
	}

	@Test
	public void myPrizesLoadMoreOnlyAfterTheFirstPageAndAgainAfterAFailure() throws Exception {
		signIn("13800000001", "123456");
		// Fifteen winnings make two pages, and the first onLoadMore call loads 10 rows.
		for (int i = 0; i < 15; i++) {
			Store.Winning w = new Store.Winning();
			w.prizeName = "奖品" + i;
			w.prizeImg = "/img/prize1.png";
			w.date = "2026/12/1 10:00:00";
			backend.store().winnings(ME).add(w);
		}
		MyPrizeActivity mine = Robolectric.buildActivity(MyPrizeActivity.class).setup().get();
		mine.onLoadMore();
		settle();
		ListView prizes = list(mine, R.id.my_prize_dialog_listview);
		assertEquals(10, prizes.getAdapter().getCount() - 2);

		TextView more = (TextView) ((ViewGroup) prizes.getAdapter().getView(prizes.getAdapter().getCount() - 1,
				null, prizes)).getChildAt(0);
		// With the server unreachable, the footer tap fails with a toast. Back online, the same
		// footer loads the remaining 5 rows.
		online(false);
		click(more);
		assertEquals("网络不给力啊，请再试试。。。", ShadowToast.getTextOfLatestToast());
		online(true);
		click(more);
		assertEquals(15, prizes.getAdapter().getCount() - 2);
		assertTrue(rows(prizes).contains("奖品14"));
	}

	@Test
	public void aFriendRegisteredWithTheInviteCodeEarnsADrawForBoth() throws Exception {
		LoginAndRegditActivity register = Robolectric.buildActivity(LoginAndRegditActivity.class).setup().get();
		((CheckBox) register.findViewById(R.id.activity_login_regdit_radioButton3)).setChecked(true);
		((CheckBox) register.findViewById(R.id.activity_login_regdit_check_agreement)).setChecked(true);
		((EditText) register.findViewById(R.id.activity_login_regdit_phone)).setText("13700000007");
		// Requests an SMS code, which the store keeps so the test can type it back along with ME's
		// invite code.
		click(register.findViewById(R.id.activity_login_regdit_vcode_btn));
		((EditText) register.findViewById(R.id.activity_login_regdit_vcode)).setText(backend.store().smsCode("13700000007"));
		((EditText) register.findViewById(R.id.activity_login_regdit_invite_code)).setText(backend.store().memberById(ME).inviteCode());
		settle();
		click(register.findViewById(R.id.activity_login_regdit_login));
		Store.Member friend = backend.store().member("13700000007");
		// The friend is given ME's address so that the draw does not ask for one first.
		friend.address = backend.store().address(ME);
		LuckDrawActivity friendsDraw = Robolectric.buildActivity(LuckDrawActivity.class).setup().get();
		settle();
		// The new friend starts with 1 draw and uses it, and ME's count goes from 3 to 4.
		assertEquals("抽奖次数：1次", label(friendsDraw, R.id.activity_luck_draw_my_number));
		spin(friendsDraw);
		assertEquals(1, backend.store().winnings(friend.id).size());

		assertEquals("抽奖次数：4次", label(luckDraw(), R.id.activity_luck_draw_my_number));
	}

	@Test
	public void withoutAnAddressTheDrawAsksForOneFirst() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		app.getSharedPreferences("SP1", 0).edit().putString("local_city", "广州市").commit();
		// With ME's address removed, the start button asks for one before drawing.
		backend.store().memberById(ME).address = null;
		LuckDrawActivity draw = luckDraw();
		// Earlier starts are cleared so that the next one peeked is the address form.
		shadowOf(draw).clearNextStartedActivities();
		click(draw.findViewById(R.id.begin_btn));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent asked = shadowOf(draw).peekNextStartedActivityForResult().intent;
		Chang_addr change = Robolectric.buildActivity(Chang_addr.class, asked).setup().get();
		settle();
		GridView districts = (GridView) change.findViewById(R.id.CA_gridView);
		// Picks the district at grid position 3, and a street is then typed in before saving.
		districts.performItemClick(null, 3, 3);
		((EditText) change.findViewById(R.id.CA_editText1)).setText("体育西路300号");
		// A second passes before the save handler runs, because the app ignores taps that come
		// sooner.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		change.CA_button(null);
		settle();
		// The form saves the address to the store and returns result code 4. That result is fed
		// back into the draw screen under the same request code.
		assertEquals(4, shadowOf(change).getResultCode());
		assertEquals("体育西路300号", backend.store().address(ME).address);
		shadowOf(draw).callOnActivityResult(shadowOf(draw).peekNextStartedActivityForResult().requestCode, 4,
				shadowOf(change).getResultIntent());

		spin(draw);
		assertEquals(1, backend.store().winnings(ME).size());
	}

	@Test
	public void noDrawsLeftOrAnEndedActivityGiveNoPrize() throws Exception {
		// With no draws left the spin is refused. Then, with one draw but an activity that ended
		// in the past, it is refused again: the count stays at 1 and nothing is won.
		backend.store().setLuckNum(ME, 0);
		LuckDrawActivity draw = luckDraw();
		spin(draw);
		assertEquals("您的抽奖次数已用完", ShadowToast.getTextOfLatestToast());

		backend.store().setLuckNum(ME, 1);
		backend.store().activity(1).endTime = "2020/1/1 0:00:00";
		spin(draw);
		assertEquals("活动已经结束", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.store().luckNum(ME));
		assertTrue(backend.store().winnings(ME).isEmpty());

		// The activity_luck_draw_huoqu_btn tap is refused in the same way once the activity has
		// ended.
		click(draw.findViewById(R.id.activity_luck_draw_huoqu_btn));
		settle();
		assertEquals("活动已经结束", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCustomerInvitesFriendsWithTheirCode() {
		LuckDrawActivity draw = luckDraw();
		click(draw.findViewById(R.id.activity_luck_draw_huoqu_btn));
		Dialog invite = ShadowDialog.getLatestDialog();
		ShadowLog.clear();
		// I_imagbutton4 logs a share text that carries ME's invite code 000001, followed by a
		// success toast.
		invite.findViewById(R.id.I_imagbutton4).performClick();
		settle();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("ShareSDK").get(0).msg.contains("我的邀请码000001"));
	}
}
