package com.mivavio.kmbb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoginAndRegditActivity;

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
		LoginAndRegditActivity login = Robolectric.buildActivity(LoginAndRegditActivity.class).setup().get();
		((EditText) login.findViewById(R.id.activity_login_regdit_phone)).setText(phone);
		((EditText) login.findViewById(R.id.activity_login_regdit_vcode)).setText(password);
		((CheckBox) login.findViewById(R.id.activity_login_regdit_check_agreement)).setChecked(true);
		click(login.findViewById(R.id.activity_login_regdit_login));
		if (!app.getisLogin()) {
			throw new AssertionError("sign-in failed for " + phone);
		}
		shadowOf(app).clearStartedServices();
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
