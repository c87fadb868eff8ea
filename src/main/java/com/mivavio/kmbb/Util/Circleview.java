/*
 * The wheel's state is angle. setStopRoter(false) fixes a start and a target angle. The spin
 * runnable, posted every FRAME_TIME ms, eases angle between them over SPIN_TIME and invalidates
 * each frame. onDraw rotates only the slots by angle, while the pointer stays at the top.
 */
package com.mivavio.kmbb.Util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * 抽奖转盘: SLOT_COUNT 个格子，按顺时针编号 1..SLOT_COUNT，1 号格开始时在顶部指针下。
 * setStopPlace 给出要停的格子（服务器的 attach_id），setStopRoter(false) 开始转动；
 * 转盘转过几圈后减速停在该格子上，然后通过 CircleConnector.getBool(true) 通知调用者。
 */
public class Circleview extends View {

	/**
	 * 格子数，与服务器的 attach_id(1..8) 对应
	 */
	private static final int SLOT_COUNT = 8;
	/**
	 * 一次抽奖转动的时间(毫秒)和至少转的圈数
	 */
	private static final long SPIN_TIME = 4000;
	private static final int TURNS = 5;
	private static final long FRAME_TIME = 16;

	private int screenWidth;
	private CircleConnector connector;
	private Paint slotPaint, textPaint, linePaint, pointerPaint;
	private RectF oval = new RectF();
	private Path pointer = new Path();
	private Interpolator interpolator = new DecelerateInterpolator(2f);

	/**
	 * 当前转过的角度(顺时针)，以及本次转动的起止角度
	 */
	private float angle = 0;
	private float startAngle, targetAngle;
	private long startTime;
	private int stopPlace = 1;
	/**
	 * true 表示转盘静止
	 */
	private boolean stopRoter = true;

	/**
	 * 转盘停止时回调 getBool(true)
	 */
	public interface CircleConnector {
		void getBool(Boolean b);
	}

	public Circleview(Context context, int screenWidth, CircleConnector connector) {
		super(context);
		this.screenWidth = screenWidth;
		this.connector = connector;
		slotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		slotPaint.setStyle(Paint.Style.FILL);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setFakeBoldText(true);
		linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(Color.WHITE);
		linePaint.setStrokeWidth(3);
		pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		pointerPaint.setStyle(Paint.Style.FILL);
		pointerPaint.setColor(Color.RED);
	}

	/**
	 * 设置转盘要停在的格子(1..SLOT_COUNT)
	 */
	public void setStopPlace(int stopPlace) {
		this.stopPlace = stopPlace;
	}

	/**
	 * false 开始转动(已在转动时不重新开始)，true 让转盘停在当前位置
	 */
	public void setStopRoter(boolean stopRoter) {
		if (!stopRoter && this.stopRoter) {
			float sweep = 360f / SLOT_COUNT;
			// Maps stopPlace onto 0..SLOT_COUNT-1 even when it is out of range: 9 gives slot 0,
			// and 0 gives slot 7.
			int slot = ((stopPlace - 1) % SLOT_COUNT + SLOT_COUNT) % SLOT_COUNT;
			// 格子 slot 在转过 angle 后位于顶部，需 (slot*sweep + angle) 为360的整数倍
			startAngle = angle % 360;
			angle = startAngle;
			float place = (360 - slot * sweep) % 360;
			float delta = (place - startAngle + 360) % 360;
			// For example, with slot 2 (sweep 45) place is 270. From startAngle 100, delta is 170
			// and the target is 2070, which is 270 mod 360. Slot 2's centre is then at 0 + 270 =
			// 270, which is the top.
			targetAngle = startAngle + TURNS * 360 + delta;
			startTime = SystemClock.uptimeMillis();
			this.stopRoter = false;
			// Clears any queued frame first, so only one runnable chain drives the wheel.
			removeCallbacks(spin);
			post(spin);
		} else if (stopRoter) {
			this.stopRoter = true;
			// The wheel rests mid-turn, and the connector is not called.
			removeCallbacks(spin);
		}
	}

	public boolean isStopRoter() {
		return stopRoter;
	}

	private Runnable spin = new Runnable() {
		@Override
		public void run() {
			if (stopRoter) {
				return;
			}
			float t = (float) (SystemClock.uptimeMillis() - startTime) / SPIN_TIME;
			if (t >= 1) {
				// Snapping to the target makes the final slot exact, whatever the frame timing
				// was.
				angle = targetAngle;
				stopRoter = true;
				invalidate();
				if (connector != null) {
					connector.getBool(true);
				}
			} else {
				// DecelerateInterpolator(2) gives 1-(1-t)^4, so at t=0.5 the wheel has covered
				// 15/16 of its turn.
				angle = startAngle + (targetAngle - startAngle) * interpolator.getInterpolation(t);
				invalidate();
				postDelayed(this, FRAME_TIME);
			}
		}
	};

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		float size = Math.min(w, h);
		// A positive screenWidth caps the wheel when it is smaller than the view.
		if (screenWidth > 0 && screenWidth < size) {
			size = screenWidth;
		}
		float r = size / 2 * 0.85f;
		float cx = w / 2f;
		float cy = h / 2f;
		float sweep = 360f / SLOT_COUNT;
		oval.set(cx - r, cy - r, cx + r, cy + r);
		textPaint.setTextSize(r * 0.2f);

		// 转盘：格子1的中心开始在正上方(-90度)
		canvas.save();
		canvas.rotate(angle, cx, cy);
		for (int i = 0; i < SLOT_COUNT; i++) {
			slotPaint.setColor(i % 2 == 0 ? 0xffff7043 : 0xffffa726);
			// Slot i is centred at -90 + i*sweep degrees, so slot 1 points up before rotation and
			// the numbers run clockwise.
			canvas.drawArc(oval, -90 - sweep / 2 + i * sweep, sweep, true, slotPaint);
			canvas.drawArc(oval, -90 - sweep / 2 + i * sweep, sweep, true, linePaint);
			canvas.save();
			// Rotating the canvas puts each label upright at the centre of its own slot.
			canvas.rotate(i * sweep, cx, cy);
			canvas.drawText(String.valueOf(i + 1), cx, cy - r * 0.65f + r * 0.07f, textPaint);
			canvas.restore();
		}
		canvas.restore();
		canvas.drawCircle(cx, cy, r, linePaint);
		canvas.drawCircle(cx, cy, r * 0.12f, pointerPaint);

		// 顶部固定的指针
		pointer.reset();
		// The triangle starts just above the rim and points down into the wheel.
		pointer.moveTo(cx - r * 0.09f, cy - r - r * 0.06f);
		pointer.lineTo(cx + r * 0.09f, cy - r - r * 0.06f);
		pointer.lineTo(cx, cy - r + r * 0.16f);
		pointer.close();
		canvas.drawPath(pointer, pointerPaint);
	}
}
