/*
 * Robolectric tests drive the signed-in customer's settings screens end to end against the
 * backend's store. Each test opens the "me" page and follows its menu to MeSettingActivity. It
 * then opens one edit screen per row, fills it in, submits it, and hands the finished screen's
 * result back so the settings page refreshes. Each change is checked in up to three places: the
 * store record for member 10000001, the app's cached value, and the label on the settings page.
 * The settings field is set by openSettings and read by row, back and shown, so openSettings has
 * to run before any of them. Later tests cover pushed inbox messages and the provider upgrade.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.Local;
import com.mivavio.kmbb.activity.UpgradeActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.me.MeMsgActivity;
import com.mivavio.kmbb.activity.me.MsgDetailActivity;
import com.mivavio.kmbb.activity.me.setting.Chang_addr;
import com.mivavio.kmbb.activity.me.setting.Chang_email;
import com.mivavio.kmbb.activity.me.setting.Chang_nick_name;
import com.mivavio.kmbb.activity.me.setting.Chang_passwd;
import com.mivavio.kmbb.activity.me.setting.Chang_phone;
import com.mivavio.kmbb.activity.me.setting.Chang_sex;
import com.mivavio.kmbb.activity.me.setting.MeSettingActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;


import cn.jpush.android.api.JPushInterface;

public class SettingsTest extends AppTest {

	/**
	 * Set by openSettings and replaced when a test builds a new settings page; row, back and shown
	 * all act on whichever instance it holds at the time.
	 */
	private MeSettingActivity settings;

	/**
	 * Looks the member up again on every call, so each assertion reads the store as it stands
	 * after the step before it.
	 */
	private Store.Member customer() {
		return backend.store().memberById("10000001");
	}

	/** Signs the customer in and opens the settings from the "me" page's menu. */
	private MeActivity openSettings() throws Exception {
		// The credentials belong to member 10000001, the record customer() reads; the phone test
		// confirms this by asserting customer().phone equals this number.
		signIn("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		settle();
		me.onOptionsItemSelected(new RoboMenuItem(R.id.ME_setting));
		// follow picks up the activity the me page started from its menu, so settings ends up
		// pointing at that page.
		settings = follow(me, MeSettingActivity.class);
		return me;
	}

	/** Taps a settings row (a second after the last tap) and opens the screen it asks for. */
	private <T extends Activity> T row(Runnable handler, Class<T> screen) throws Exception {
		// follow reads what the settings page started, so the handler must start a screen of type
		// T or the call fails here.
		tap(handler);
		return follow(settings, screen);
	}

	/** Hands a finished screen's result back to the settings page, as the system does. */
	private void back(Activity screen) {
		// Checking that the screen is finishing first makes a screen that stayed open, such as a
		// rejected form, fail here instead of delivering an empty result.
		assertTrue(screen.isFinishing());
		// Replays the screen's start intent, result code and result data into the settings page's
		// result handling, which is how the page learns of the change and redraws its labels.
		shadowOf(settings).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private String shown(int id) {
		// Reads a row's label; the tests below assert that textView1 to textView5 hold nickname,
		// gender, email, phone and address in that order.
		return ((TextView) settings.findViewById(id)).getText().toString();
	}

	@Test
	public void nicknameGenderAndEmailAreStoredAndShownAgain() throws Exception {
		openSettings();
		// Before any edit, row 4 shows the phone used to sign in.
		assertEquals("13800000001", shown(R.id.MSET_textView4));

		Chang_nick_name nick = row(() -> settings.MSET_nickName(null), Chang_nick_name.class);
		type(nick, R.id.CN_editText, "小张");
		tap(() -> nick.CN_button(null));
		back(nick);
		// One save is checked in three places: the store record, the app's cached nickname, and
		// the label that back caused to refresh.
		assertEquals("小张", customer().nick_name);
		assertEquals("小张", app.getnick_name());
		assertEquals("小张", shown(R.id.MSET_textView1));

		Chang_sex sex = row(() -> settings.MSET_sex(null), Chang_sex.class);
		// Choosing CS_radio1 is stored as sex "0" but shown as 女, so the stored code and the label
		// differ.
		click(sex.findViewById(R.id.CS_radio1));
		tap(() -> sex.CS_button(null));
		back(sex);
		assertEquals("0", backend.store().profile("10000001").sex);
		assertEquals("女", shown(R.id.MSET_textView2));

		Chang_email email = row(() -> settings.MSET_email(null), Chang_email.class);
		type(email, R.id.CE_editText, "zhang@example.com");
		tap(() -> email.CE_button(null));
		back(email);
		// The email is checked in the profile record rather than on the member record that holds
		// the nickname.
		assertEquals("zhang@example.com", backend.store().profile("10000001").email);

		// the settings page opened again shows what was kept
		settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
		assertEquals("小张", shown(R.id.MSET_textView1));
		assertEquals("女", shown(R.id.MSET_textView2));
		assertEquals("zhang@example.com", shown(R.id.MSET_textView3));

		// and so does it after signing in again
		signIn("13800000001", "123456");
		settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
		assertEquals("zhang@example.com", shown(R.id.MSET_textView3));
	}

	@Test
	public void theNewPasswordSignsIn() throws Exception {
		openSettings();
		Chang_passwd pwd = row(() -> settings.MSET_passwd(null), Chang_passwd.class);
		type(pwd, R.id.CP_editText, "123456");
		type(pwd, R.id.CP_editText1, "abc12345");
		type(pwd, R.id.CP_editText2, "abc12345");
		tap(() -> pwd.CP_button(null));
		// Unlike the other edits, success is judged by the toast and by the screen finishing; back
		// is not called.
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(pwd.isFinishing());
		// Signing in with the new password is the check that the server stored it.
		signIn("13800000001", "abc12345");
	}

	@Test
	public void aWrongOldPasswordIsRefusedByTheServer() throws Exception {
		openSettings();
		Chang_passwd pwd = row(() -> settings.MSET_passwd(null), Chang_passwd.class);
		type(pwd, R.id.CP_editText, "654321");
		type(pwd, R.id.CP_editText1, "abc12345");
		type(pwd, R.id.CP_editText2, "abc12345");
		tap(() -> pwd.CP_button(null));
		// The server, not the form, refuses the old password: the screen stays open and the stored
		// hash is still the MD5 of the original 123456.
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		assertEquals(BaseHttp.stringToMD5("123456"), customer().pwd);
	}

	@Test
	public void whatTheFormsRejectIsNotSent() throws Exception {
		openSettings();
		Chang_nick_name nick = row(() -> settings.MSET_nickName(null), Chang_nick_name.class);
		type(nick, R.id.CN_editText, "");
		tap(() -> nick.CN_button(null));
		// Each refused form shows its own toast and stays open; the asserts at the end prove that
		// none of the four changed the store.
		assertEquals("请输入昵称", ShadowToast.getTextOfLatestToast());

		Chang_email email = row(() -> settings.MSET_email(null), Chang_email.class);
		type(email, R.id.CE_editText, "zhang@example");
		tap(() -> email.CE_button(null));
		assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());

		Chang_passwd pwd = row(() -> settings.MSET_passwd(null), Chang_passwd.class);
		type(pwd, R.id.CP_editText, "123456");
		// Three characters fail the 6 to 16 length rule before the match is checked; the next pair
		// passes the length rule but differs in its last character.
		type(pwd, R.id.CP_editText1, "abc");
		type(pwd, R.id.CP_editText2, "abc");
		tap(() -> pwd.CP_button(null));
		assertEquals("密码为6-16位字母或数字", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.CP_editText1, "abc12345");
		type(pwd, R.id.CP_editText2, "abc12346");
		tap(() -> pwd.CP_button(null));
		assertEquals("两次输入密码不相同", ShadowToast.getTextOfLatestToast());

		Chang_phone phone = row(() -> settings.MSET_phone(null), Chang_phone.class);
		// Asking for a code while the number field is still empty is refused with a toast.
		click(phone.findViewById(R.id.CPH_button1));
		assertEquals("请输入正确手机号码！", ShadowToast.getTextOfLatestToast());

		assertFalse(nick.isFinishing() || email.isFinishing() || pwd.isFinishing() || phone.isFinishing());
		// The store still holds the seeded nickname, an empty email and the MD5 of the original
		// password.
		assertEquals("张三", customer().nick_name);
		assertEquals("", backend.store().profile("10000001").email);
		assertEquals(BaseHttp.stringToMD5("123456"), customer().pwd);
	}

	@Test
	public void theLoginPhoneChangesWithTheCodeSentToTheNewNumber() throws Exception {
		openSettings();
		Chang_phone phone = row(() -> settings.MSET_phone(null), Chang_phone.class);
		type(phone, R.id.CPH_editText1, "13700000005");
		click(phone.findViewById(R.id.CPH_button1));
		// Reads the code the backend issued for the new number, so the test can type both it and a
		// wrong code.
		String code = backend.store().smsCode("13700000005");
		// Makes sure the typed code is wrong: if the issued code is 000000 the test types 111111,
		// otherwise 000000.
		type(phone, R.id.CPH_editText2, code.equals("000000") ? "111111" : "000000");
		tap(() -> phone.CPH_button2(null));
		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		// A wrong code leaves the stored phone unchanged.
		assertEquals("13800000001", customer().phone);

		// The field edited after the code was sent: the number the code went to is the one kept.
		type(phone, R.id.CPH_editText1, "13700000006");
		type(phone, R.id.CPH_editText2, code);
		tap(() -> phone.CPH_button2(null));
		back(phone);
		// The kept phone ends in 05, the number the code was sent to, even though the field held
		// ...06 at submit time; the app's login phone and row 4 follow the change.
		assertEquals("13700000005", customer().phone);
		assertEquals("13700000005", app.getlogin_phonenum());
		assertEquals("13700000005", shown(R.id.MSET_textView4));
	}

	@Test
	public void theDeliveryAddressMovesToAnotherCity() throws Exception {
		// Running the loading screen first installs the city table that the address screens look
		// up.
		Robolectric.buildActivity(LoadingActivity.class).setup();
		openSettings();
		settle();
		// The saved address is shown as city, district and street joined by spaces, and Chang_addr
		// opens with the same three parts split across its fields.
		assertEquals("广州市 天河区 体育西路100号", shown(R.id.MSET_textView5));
		Chang_addr addr = row(() -> settings.MSET_address(null), Chang_addr.class);
		assertEquals("广州市", ((TextView) addr.findViewById(R.id.CA_local_city)).getText().toString());
		assertEquals("天河区", ((TextView) addr.findViewById(R.id.CA_local_district)).getText().toString());
		assertEquals("体育西路100号", ((EditText) addr.findViewById(R.id.CA_editText1)).getText().toString());

		addr.CA_TextView(null);
		Local local = follow(addr, Local.class);
		ListView cities = (ListView) local.findViewById(R.id.local_listView);
		// Position 2 picks the third city in Local's list; the result is then replayed into
		// Chang_addr by hand, the same way back does for the settings page.
		cities.performItemClick(null, 2, 2);
		shadowOf(addr).receiveResult(local.getIntent(), shadowOf(local).getResultCode(),
				shadowOf(local).getResultIntent());
		GridView districts = (GridView) addr.findViewById(R.id.CA_gridView);
		// The district grid has been refilled for the new city; its item at position 2 is checked
		// before it is clicked, so the pick is known.
		assertEquals("南山区", districts.getAdapter().getItem(2));
		districts.performItemClick(null, 2, 2);
		type(addr, R.id.CA_editText1, "科技园1号");
		tap(() -> addr.CA_button(null));
		back(addr);

		Store.Address stored = customer().address;
		// Province, city and area ids plus the street are compared as one string, so a wrong part
		// shows up in the failure message.
		assertEquals("19/90/93 科技园1号", stored.provinceId + "/" + stored.cityId + "/" + stored.areaId + " " + stored.address);
		assertEquals("深圳市 南山区 科技园1号", shown(R.id.MSET_textView5));
		// Going through the menu again builds a new settings page, so the new address must come
		// from the store.
		openSettings();
		settle();
		assertEquals("深圳市 南山区 科技园1号", shown(R.id.MSET_textView5));
	}

	/** Swipes the list's first row open and taps its first menu button. */
	private static void swipeDelete(ListView list) {
		View row = list.getChildAt(0);
		// Touches the vertical middle of the first row, 10 px inside the list's right edge.
		float y = row.getTop() + row.getHeight() / 2f;
		float x = list.getWidth() - 10;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Drags left by 100 and then 400 px over 30 ms in all, a horizontal swipe that should
		// uncover the row's menu buttons.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x - 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x - 400, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x - 400, y, 0));
		// Looks through the row's touchable views for the one labelled 删除; contentEquals is used
		// because getText returns a CharSequence.
		for (View v : row.getTouchables()) {
			if (v instanceof TextView && "删除".contentEquals(((TextView) v).getText())) {
				v.performClick();
				return;
			}
		}
		// Reached when no touchable view carries that label, for example when the swipe did not
		// open the menu.
		throw new AssertionError("no delete button");
	}

	@Test
	public void aPushedMessageShowsInTheInboxOpensAndIsDeleted() throws Exception {
		MeActivity me = openSettings();
		// The body's '|' becomes a line break on the detail screen, and the JSON attach value
		// appears in parentheses before the title, as the detail assertions show.
		JPushInterface.deliverMessage(app, "m1", "春节放假通知", "春节期间|客服照常在线",
				"{\"type\":1,\"attach\":\"公司通知\",\"create_time\":\"2026-01-20 10:00:00\"}");
		settle();
		me.onOptionsItemSelected(new RoboMenuItem(R.id.ME_msg));
		MeMsgActivity inbox = follow(me, MeMsgActivity.class);
		click(inbox.findViewById(R.id.msg_btn_t));
		ListView list = (ListView) inbox.findViewById(R.id.listView);
		assertTrue(texts(list).contains("春节放假通知"));
		// An unread message shows its check image; opening the message hides that image in the
		// same row.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.msg_listview_item_img_check).getVisibility());

		// Passes the row view itself, so the inbox's item listener receives a real view for
		// position 0.
		list.performItemClick(list.getChildAt(0), 0, 0);
		settle();
		MsgDetailActivity detail = follow(inbox, MsgDetailActivity.class);
		assertTrue(texts(detail.getWindow().getDecorView()).contains("( 公司通知 ) 春节放假通知"));
		assertTrue(texts(detail.getWindow().getDecorView()).contains("春节期间\n客服照常在线"));
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.msg_listview_item_img_check).getVisibility());

		swipeDelete(list);
		settle();
		assertFalse(texts(list).contains("春节放假通知"));
		// A new inbox built after the delete shows msg_textview, so the deletion outlasted the
		// first inbox's adapter.
		inbox = Robolectric.buildActivity(MeMsgActivity.class).setup().get();
		click(inbox.findViewById(R.id.msg_btn_t));
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.msg_textview).getVisibility());
	}

	@Test
	public void aMemberAppliesAsAProvider() throws Exception {
		signIn("13800000001", "123456");
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		settle();
		click(me.findViewById(R.id.ME_button1));
		UpgradeActivity upgrade = follow(me, UpgradeActivity.class);
		type(upgrade, R.id.UG_editText1, "张明");
		type(upgrade, R.id.UG_editText2, "44010619900101123X");
		// Submitting a name and an ID number sets true_name, idNum, audit_state "0" and the
		// provider flag, and moves the user on to MeSActivity.
		tap(() -> upgrade.UG_button1(null));

		Store.Member m = customer();
		assertEquals("张明", m.true_name);
		assertEquals("44010619900101123X", m.idNum);
		assertEquals("0", m.audit_state);
		assertTrue(m.is_service_provider);
		assertTrue(app.getis_service_provider());
		assertEquals(MeSActivity.class.getName(),
				shadowOf(upgrade).getNextStartedActivity().getComponent().getClassName());
		// the "me" page no longer offers the upgrade
		me = Robolectric.buildActivity(MeActivity.class).setup().get();
		assertEquals(View.GONE, me.findViewById(R.id.ME_button1).getVisibility());
	}

	@Test
	public void theLocatedPlaceListsItsDistrictsAndAnUnknownDistrictIsNotSaved() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		openSettings();
		Chang_addr addr = row(() -> settings.MSET_address(null), Chang_addr.class);
		addr.CA_TextView(null);
		Local local = follow(addr, Local.class);
		((ListView) local.findViewById(R.id.local_listView)).performItemClick(null, 2, 2);
		shadowOf(addr).receiveResult(local.getIntent(), shadowOf(local).getResultCode(),
				shadowOf(local).getResultIntent());
		// CA_District lists the districts of the city chosen in Local; item 0 is 越秀区, and item 2
		// is stored as area 79.
		addr.CA_District(null);
		GridView districts = (GridView) addr.findViewById(R.id.CA_gridView);
		assertEquals("越秀区", districts.getAdapter().getItem(0));
		districts.performItemClick(null, 2, 2);
		type(addr, R.id.CA_editText1, "龙津西路1号");
		tap(() -> addr.CA_button(null));
		back(addr);
		Store.Address stored = customer().address;
		assertEquals("19/76/79 龙津西路1号", stored.provinceId + "/" + stored.cityId + "/" + stored.areaId + " " + stored.address);

		// The kmbb.location property sets the located place; the finally block clears it so that
		// later tests see no location.
		System.setProperty("kmbb.location", "22.80,113.53,广东省,广州市,南沙区,进港大道");
		try {
			Chang_addr again = Robolectric.buildActivity(Chang_addr.class).setup().get();
			settle();
			again.CA_District(null);
			// The located district is shown, but saving it is refused with the toast below.
			assertEquals("南沙区", ((TextView) again.findViewById(R.id.CA_local_district)).getText().toString());
			type(again, R.id.CA_editText1, "进港大道8号");
			tap(() -> again.CA_button(null));
			assertEquals("自动定位的城市和地区有误，请手动选择", ShadowToast.getTextOfLatestToast());
			// The stored address keeps area 79 and the earlier street.
			assertEquals("79 龙津西路1号", customer().address.areaId + " " + customer().address.address);
		} finally {
			System.clearProperty("kmbb.location");
		}
	}

	@Test
	public void withoutASavedAddressTheChosenCityStaysAndIsSaved() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// With no saved address, Chang_addr starts from the local_city and local_district
		// preferences that are written to SP1 below.
		customer().address = null;
		openSettings();
		// commit writes synchronously, so the values are in place before the address screen reads
		// them.
		app.getSharedPreferences("SP1", 0).edit().putString("local_city", "广州市")
				.putString("local_district", "天河区").commit();
		Chang_addr addr = row(() -> settings.MSET_address(null), Chang_addr.class);
		assertEquals("广州市", ((TextView) addr.findViewById(R.id.CA_local_city)).getText().toString());
		assertEquals("天河区", ((TextView) addr.findViewById(R.id.CA_local_district)).getText().toString());
		type(addr, R.id.CA_editText1, "体育西路300号");
		tap(() -> addr.CA_button(null));
		back(addr);
		Store.Address stored = customer().address;
		// Saving maps the preference names through the city table to ids 19/76/80.
		assertEquals("19/76/80 体育西路300号", stored.provinceId + "/" + stored.cityId + "/" + stored.areaId + " " + stored.address);
	}
}
