package com.mivavio.kmbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;

import backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's tests: one backend stand-in per test sandbox, reset before each test, with
 * BaseHttp pointed at it; AsyncTask work is queued so that settle() can run it to the end.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected static Backend backend;
	protected final PausedExecutorService tasks = new PausedExecutorService();
	protected Data app;

	@Before
	public void startBackend() {
		if (backend == null) {
			backend = Backend.start(0);
		}
		backend.reset();
		System.setProperty("kmbb.server", "http://127.0.0.1:" + backend.port() + "/");
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		app = (Data) RuntimeEnvironment.getApplication();
		// Baseclass keeps the time of the last tap across tests, and every test's clock starts
		// at the same time: one tap here starts this test's count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Baseclass.isFastDoubleClick();
	}

	/** Runs queued background work and the main looper until neither has anything left. */
	protected void settle() {
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!tasks.hasQueuedTasks()) {
				return;
			}
			tasks.runAll();
		}
	}

	/** Taps the view a second after the last tap, as a user does (the app ignores quicker taps). */
	protected void click(View view) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.performClick();
		settle();
	}

	/** Runs a view's onClick handler a second after the last tap, as click(view) does. */
	protected void tap(Runnable handler) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		handler.run();
		settle();
	}

	/** Taps item i of a list or grid a second after the last tap. */
	protected void tap(AbsListView list, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		settle();
	}

	/** Pulls the list up at its end and lets go. */
	protected void pullUp(ListView list) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 450, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 10, 10, 0));
		settle();
	}

	/** Taps the list's "load more" footer; answers the footer's text once the load is over. */
	protected String loadMore(ListView list) {
		ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		click(footer.getChildAt(0));
		return ((TextView) footer.getChildAt(0)).getText().toString();
	}

	/** Points the app at a port that nothing listens on, or back at the stand-in. */
	protected static void online(boolean on) {
		System.setProperty("kmbb.server", "http://127.0.0.1:" + (on ? backend.port() : 1) + "/");
	}

	protected static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Opens the order forms' time picker and chooses tomorrow at 10:00. */
	protected void chooseTime(View opener) {
		click(opener);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.time_picker_day)).setValue(1);
		((NumberPicker) picker.findViewById(R.id.time_picker_hour)).setValue(10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Signs in with phone and password on the app's own sign-in screen. */
	protected void signIn(String phone, String password) {
		signIn(Robolectric.buildActivity(LoginAndRegditActivity.class).setup().get(), phone, password);
	}

	/** Signs in with phone and password on the given sign-in screen. */
	protected void signIn(LoginAndRegditActivity login, String phone, String password) {
		((EditText) login.findViewById(R.id.activity_login_regdit_phone)).setText(phone);
		((EditText) login.findViewById(R.id.activity_login_regdit_vcode)).setText(password);
		((CheckBox) login.findViewById(R.id.activity_login_regdit_check_agreement)).setChecked(true);
		click(login.findViewById(R.id.activity_login_regdit_login));
		if (!app.getisLogin()) {
			throw new AssertionError("sign-in failed for " + phone);
		}
		shadowOf(app).clearStartedServices();
	}

	/** The services of 家居保洁, as the home tile opens them. */
	protected ServiceNewActivity category() {
		Intent intent = new Intent(app, ServiceNewActivity.class);
		intent.putExtra("workCate", 32);
		intent.putExtra("workCate_name", "家居保洁");
		ServiceNewActivity list = Robolectric.buildActivity(ServiceNewActivity.class, intent).setup().get();
		settle();
		return list;
	}

	/** Signs in, picks 日常保洁 in 家居保洁 and opens the order form the app opens. */
	protected S_OrderNewActivity orderForm(String phone) throws Exception {
		signIn(phone, "123456");
		ServiceNewActivity list = category();
		tap((ListView) list.findViewById(R.id.Search_listView1), 0);
		return follow(list, S_OrderNewActivity.class);
	}

	/** Asks the order form for a code for the contact phone; answers the code the server sent. */
	protected String requestCode(S_OrderNewActivity form, String phone) {
		type(form, R.id.SO_phone, phone);
		click(form.findViewById(R.id.SO_vcode_btn));
		return backend.store().smsCode(phone);
	}

	/** Starts the activity that the given one asked for last, as the system would. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !expected.getName().equals(next.getComponent().getClassName())) {
			throw new AssertionError("expected " + expected.getName() + " to start, got " + next);
		}
		T activity = Robolectric.buildActivity(expected, next).setup().get();
		settle();
		return activity;
	}

	/** The texts of the visible TextViews (buttons and fields included) under the view. */
	protected static List<String> texts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
