/*
 * Robolectric tests of the sign-in and registration screen, the older Login screen, the
 * post-registration screen and the SMS auto-fill. Most tests call open() to build
 * LoginAndRegditActivity in one of three modes: password with radioButton1, SMS code with
 * radioButton2, and registration with an invite code with radioButton3. open() also types a phone
 * number and ticks the agreement. The helpers field, typeSmsCode and submit all act on the screen
 * that open() stored, so open() must run first. Outcomes are checked against the backend store,
 * the app's login state, the "SP1" shared preferences and the latest toast or dialog.
 */
package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.activity.Login;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.RegistSucceedActivity;
import com.mivavio.kmbb.activity.UpgradeActivity;
import com.mivavio.kmbb.activity.me.setting.MeSettingActivity;

import backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.fakes.RoboMenuItem;

import java.time.Duration;

public class SignInTest extends AppTest {

	/**
	 * Set only by open(); the helpers below dereference it, so calling them before open() throws a
	 * NullPointerException.
	 */
	private LoginAndRegditActivity screen;

	private LoginAndRegditActivity open(int mode, String phone) {
		// setup() drives the activity to resumed, so its views exist before the mode box and
		// fields are touched.
		screen = Robolectric.buildActivity(LoginAndRegditActivity.class).setup().get();
		((CheckBox) screen.findViewById(mode)).setChecked(true);
		field(R.id.activity_login_regdit_phone).setText(phone);
		((CheckBox) screen.findViewById(R.id.activity_login_regdit_check_agreement)).setChecked(true);
		return screen;
	}

	private EditText field(int id) {
		return (EditText) screen.findViewById(id);
	}

	/** Asks for an SMS code and types the one the server sent. */
	private String typeSmsCode(String phone) {
		click(screen.findViewById(R.id.activity_login_regdit_vcode_btn));
		// The code is read from the backend store after the button click, so the typed code is the
		// one the screen's request produced.
		String code = backend.store().smsCode(phone);
		field(R.id.activity_login_regdit_vcode).setText(code);
		return code;
	}

	private void submit() {
		click(screen.findViewById(R.id.activity_login_regdit_login));
	}

	@Test
	public void passwordSignInKeepsTheMember() {
		open(R.id.activity_login_regdit_radioButton1, "13900000002");
		// In password mode the code field takes the password; 13900000002 with 123456 is expected
		// to be member 10000002, a service provider.
		field(R.id.activity_login_regdit_vcode).setText("123456");
		submit();
		assertTrue(screen.isFinishing());
		assertEquals("10000002", app.getSharedPreferences("SP1", 0).getString("Guid", ""));
		assertTrue(app.getisLogin());
		assertTrue(app.getis_service_provider());
		assertEquals("13900000002", app.getlogin_phonenum());
		assertEquals("李建国", app.getSharedPreferences("SP1", 0).getString("true_name", ""));
	}

	@Test
	public void wrongPasswordShowsTheServerMessageAndClearsIt() {
		open(R.id.activity_login_regdit_radioButton1, "13800000001");
		// 654321 is not this member's password, so the server's message must be toasted and the
		// field emptied for another try.
		field(R.id.activity_login_regdit_vcode).setText("654321");
		submit();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("", field(R.id.activity_login_regdit_vcode).getText().toString());
		assertFalse(app.getisLogin());
	}

	@Test
	public void smsSignInCanKeepTheCodeAsPassword() {
		open(R.id.activity_login_regdit_radioButton2, "13800000001");
		String code = typeSmsCode("13800000001");
		Button codeButton = (Button) screen.findViewById(R.id.activity_login_regdit_vcode_btn);
		// While the resend countdown runs, the code button is disabled and its text counts seconds
		// (秒).
		assertFalse(codeButton.isEnabled());
		assertTrue(codeButton.getText().toString().contains("秒"));
		submit();
		assertTrue(app.getisLogin());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否将验证码作为登录密码？", shadowOf(ask).getTitle().toString());
		// Accepting the dialog must store the MD5 of the SMS code as the member's password.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertTrue(screen.isFinishing());
		assertEquals(BaseHttp.stringToMD5(code), backend.store().member("13800000001").pwd);
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		open(R.id.activity_login_regdit_radioButton2, "13800000001");
		String code = typeSmsCode("13800000001");
		// The typed code always differs from the sent one: 000000 is typed unless that was the
		// code, in which case 111111 is typed.
		field(R.id.activity_login_regdit_vcode).setText(code.equals("000000") ? "111111" : "000000");
		submit();
		assertFalse(app.getisLogin());
		assertFalse(screen.isFinishing());
	}

	@Test
	public void smsSignInWithANewNumberRegistersIt() throws Exception {
		// 13700000009 has no member yet, so the SMS sign-in has to create one and sign the app in
		// with its new id.
		open(R.id.activity_login_regdit_radioButton2, "13700000009");
		typeSmsCode("13700000009");
		submit();
		Store.Member member = backend.store().member("13700000009");
		assertEquals(member.id, app.getid());
		follow(screen, RegistSucceedActivity.class);
	}

	@Test
	public void registrationWithAnInviteCodeSignsInAndOffersItsButtons() throws Exception {
		open(R.id.activity_login_regdit_radioButton3, "13700000008");
		String code = typeSmsCode("13700000008");
		((EditText) screen.findViewById(R.id.activity_login_regdit_invite_code)).setText("000001");
		settle();
		assertEquals(R.drawable.true1, shadowOf(((ImageView) screen
				.findViewById(R.id.activity_login_regdit_invite_code_check)).getDrawable()).getCreatedFromResId());
		submit();
		Store.Member member = backend.store().member("13700000008");
		assertEquals("10000001", member.invitedBy);
		assertEquals(BaseHttp.stringToMD5(code), member.pwd);

		RegistSucceedActivity done = follow(screen, RegistSucceedActivity.class);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// The first click on button1 after a successful sign-in moves on to UpgradeActivity.
		click(done.findViewById(R.id.button1));
		assertEquals(UpgradeActivity.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aBadInviteCodeIsCleared() {
		open(R.id.activity_login_regdit_radioButton3, "13700000007");
		EditText invite = (EditText) screen.findViewById(R.id.activity_login_regdit_invite_code);
		// 999999 matches no member, so after the looper settles the screen empties the field.
		invite.setText("999999");
		settle();
		assertEquals("", invite.getText().toString());
	}

	@Test
	public void theAgreementMustBeTicked() {
		open(R.id.activity_login_regdit_radioButton1, "13800000001");
		field(R.id.activity_login_regdit_vcode).setText("123456");
		((CheckBox) screen.findViewById(R.id.activity_login_regdit_check_agreement)).setChecked(false);
		submit();
		assertEquals("请阅读并同意乐评客用户协议！", ShadowToast.getTextOfLatestToast());
		assertFalse(app.getisLogin());

		// checkAgreement ignores its view argument here and opens the agreement dialog, whose text
		// must come from MO6_textView2_2.
		screen.checkAgreement(null);
		TextView text = (TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.DL_textView2);
		assertEquals(app.getString(R.string.MO6_textView2_2), text.getText().toString());
	}

	@Test
	public void anInvalidPhoneNumberGetsNoCode() {
		// 12345 is not a valid phone number, so no request is made and the store records no code
		// (smsCode gives null).
		open(R.id.activity_login_regdit_radioButton2, "12345");
		click(screen.findViewById(R.id.activity_login_regdit_vcode_btn));
		assertEquals("请输入正确手机号码！", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store().smsCode("12345"));
	}

	@Test
	public void theSmsCodeFillsItselfIn() {
		Robolectric.setupContentProvider(Inbox.class, "sms");
		Inbox.body = "【KMBB】您的验证码是 482913，10分钟内有效。";
		open(R.id.activity_login_regdit_radioButton2, "13800000001");
		// The change notification wakes the screen's inbox observer, which must pick the six
		// digits 482913 out of the body.
		app.getContentResolver().notifyChange(Uri.parse("content://sms/"), null);
		settle();
		assertEquals("482913", field(R.id.activity_login_regdit_vcode).getText().toString());
	}

	@Test
	public void signingOutAndInAgainRestoresTheRightMember() {
		signIn("13900000002", "123456");
		MeSettingActivity settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After signing out, both the login flag and the service-provider flag must be cleared.
		// The second sign-in checks that member 10000001's own values replace the earlier
		// member's.
		settings.MSET_button1(null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertFalse(app.getisLogin());
		assertFalse(app.getis_service_provider());

		signIn("13800000001", "123456");
		assertEquals("10000001", app.getid());
		assertFalse(app.getis_service_provider());
		assertEquals("张三", app.getnick_name());
	}

	@Test
	public void theOldLoginScreenSignsInAndRegistersThroughTheNewOne() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		((EditText) login.findViewById(R.id.editTextL_1)).setText("CM10000001");
		((EditText) login.findViewById(R.id.editTextL_2)).setText("123456");
		click(login.findViewById(R.id.login_button));
		assertTrue(app.getisLogin());
		assertTrue(login.isFinishing());

		login.onOptionsItemSelected(new RoboMenuItem(R.id.regedit));
		assertEquals(LoginAndRegditActivity.class.getName(),
				shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSmsInboxIsWatchedOnceHoweverOftenTheScreenComesBack() {
		ActivityController<LoginAndRegditActivity> login = Robolectric.buildActivity(LoginAndRegditActivity.class).setup();
		// Two full stop and restart cycles: if each resume registered an observer without stopping
		// removing it, three would be counted instead of one.
		login.pause().stop().restart().resume();
		login.pause().stop().restart().resume();
		assertEquals(1, shadowOf(login.get().getContentResolver())
				.getContentObservers(Uri.parse("content://sms/")).size());
		// Stopping must leave no observer on the inbox.
		login.pause().stop();
		assertTrue(shadowOf(login.get().getContentResolver())
				.getContentObservers(Uri.parse("content://sms/")).isEmpty());
	}

	@Test
	public void aFailedSignInAfterRegistrationIsRetriedAndARefusedOneLetsNoOneOn() throws Exception {
		// The activity signs in on start with the phone and hashed password from the intent;
		// hashing 000000 gives a refused sign-in.
		Intent refused = new Intent(app, RegistSucceedActivity.class).putExtra("phone", "13800000001")
				.putExtra("pwd", BaseHttp.stringToMD5("000000"));
		RegistSucceedActivity done = Robolectric.buildActivity(RegistSucceedActivity.class, refused).setup().get();
		settle();
		assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
		click(done.findViewById(R.id.button1));
		// After a refusal, neither button starts anything.
		click(done.findViewById(R.id.button2));
		assertNull(shadowOf(done).getNextStartedActivity());

		online(false);
		Intent intent = new Intent(app, RegistSucceedActivity.class).putExtra("phone", "13800000001")
				.putExtra("pwd", BaseHttp.stringToMD5("123456"));
		done = Robolectric.buildActivity(RegistSucceedActivity.class, intent).setup().get();
		settle();
		assertEquals("登录失败,请重试", ShadowToast.getTextOfLatestToast());
		online(true);
		// After a failed attempt, button1 retries the sign-in; only the next click goes on to
		// UpgradeActivity.
		click(done.findViewById(R.id.button1));
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		click(done.findViewById(R.id.button1));
		assertEquals(UpgradeActivity.class.getName(),
				shadowOf(done).getNextStartedActivity().getComponent().getClassName());
	}

	/** The phone's SMS inbox, holding one message. */
	public static class Inbox extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider itself; a test sets it before notifying.
		 * It keeps its value across later tests.
		 */
		static String body;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every argument is ignored: each query returns the same one row with id 1, a sender
			// and the current body.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "address", "body" });
			cursor.addRow(new Object[] { 1, "10690000", body });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
