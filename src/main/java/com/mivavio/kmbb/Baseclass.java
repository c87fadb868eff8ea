package com.mivavio.kmbb;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the screens: click debouncing, input checks, toasts, the avatar cache under
 * /KMBB/images/ on external storage, round avatars and the order status texts.
 */
public class Baseclass {

	private static final String IMAGE_DIR = "/KMBB/images/";
	private static long lastClickTime;
	private static long lastYZMClickTime;

	/** True when the last click was less than 800 ms ago; such a click is ignored. */
	public static boolean isFastDoubleClick() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastClickTime;
		if (0 < timeD && timeD < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	/** As isFastDoubleClick, for a request that sends something: the interval is 2 s. */
	public static boolean isFastDoubleClickToGetYZM() {
		long time = SystemClock.uptimeMillis();
		long timeD = time - lastYZMClickTime;
		if (0 < timeD && timeD < 2000) {
			return true;
		}
		lastYZMClickTime = time;
		return false;
	}

	public void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** An 11-digit mainland mobile number. */
	public boolean isMobileNum(String mobiles) {
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** A six-digit SMS code. */
	public boolean isYZM(String yzm) {
		return yzm != null && yzm.matches("^\\d{6}$");
	}

	/** The saved picture, or null when there is none. */
	public Bitmap getBitmap(String dir, String name) {
		File file = new File(Environment.getExternalStorageDirectory() + dir + name + ".jpg");
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	public void saveMyBitmap(String name, int quality, Drawable drawable) throws IOException {
		saveMyBitmap2(name, quality, drawableToBitamp(drawable));
	}

	public void saveMyBitmap2(String name, int quality, Bitmap bitmap) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory() + IMAGE_DIR);
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name + ".jpg"));
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	public Bitmap drawableToBitamp(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/** The largest centred circle of the picture. */
	public Bitmap toRoundBitmap(Bitmap bitmap) {
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size),
				new Rect(0, 0, size, size), paint);
		return output;
	}

	/** Makes the view blink until stopFlick. */
	public void startFlick(View view) {
		Animation alpha = new AlphaAnimation(1f, 0.2f);
		alpha.setDuration(500);
		alpha.setRepeatCount(Animation.INFINITE);
		alpha.setRepeatMode(Animation.REVERSE);
		view.startAnimation(alpha);
	}

	public void stopFlick(View view) {
		view.clearAnimation();
	}

	/** payStatus: 0 not settled, 1 settled, 3 the customer asks the provider to confirm payment. */
	public String getPayStatus(String payStatus) {
		if ("1".equals(payStatus)) {
			return "已结算";
		} else if ("3".equals(payStatus)) {
			return "支付中";
		}
		return "未结算";
	}

	/** orderStatus: 0 new, 1 in progress, 2 finished, 3 cancelled. */
	public String getOrderStatus(String orderStatus) {
		if ("0".equals(orderStatus)) {
			return "新订单";
		} else if ("1".equals(orderStatus)) {
			return "进行中";
		} else if ("3".equals(orderStatus)) {
			return "已取消";
		}
		return "已完成";
	}
}
