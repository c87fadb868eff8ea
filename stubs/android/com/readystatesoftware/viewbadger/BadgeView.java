/*
 * Stand-in for the android-viewbadger library's BadgeView: a small TextView badge laid over a
 * target view. The target is moved into a FrameLayout that takes its place (and its layout
 * parameters) in the parent; further badges for the same target join that FrameLayout. The badge
 * starts hidden; show/hide/toggle change its visibility, and position, margins and background
 * colour place and paint it (text, text colour and size are the TextView's own).
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

	public static final int POSITION_TOP_RIGHT = 2;

	private int mPosition = POSITION_TOP_RIGHT;
	private int mMarginH;
	private int mMarginV;

	public BadgeView(Context context, View target) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (5 * density);
		mMarginH = pad;
		mMarginV = pad;
		setPadding(pad, 0, pad, 0);
		setGravity(Gravity.CENTER);
		setTypeface(Typeface.DEFAULT_BOLD);
		setTextColor(Color.WHITE);
		setBadgeBackgroundColor(Color.RED);
		setVisibility(GONE);
		attachTo(target);
	}

	/** The holder put in the target's place; it carries the target and its badges. */
	private static class BadgeHolder extends FrameLayout {
		BadgeHolder(Context context) {
			super(context);
		}
	}

	private void attachTo(View target) {
		ViewParent parent = target.getParent();
		if (parent instanceof BadgeHolder) {
			((BadgeHolder) parent).addView(this, badgeParams());
		} else if (parent instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) parent;
			int index = group.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			group.removeView(target);
			BadgeHolder holder = new BadgeHolder(getContext());
			group.addView(holder, index, params);
			holder.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			holder.addView(this, badgeParams());
		}
	}

	private FrameLayout.LayoutParams badgeParams() {
		// 1 is the top-left corner, 2 (POSITION_TOP_RIGHT) the top-right one
		int gravity = Gravity.TOP | (mPosition == 1 ? Gravity.LEFT : Gravity.RIGHT);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, gravity);
		lp.setMargins(mMarginH, mMarginV, mMarginH, mMarginV);
		return lp;
	}

	public void setBadgePosition(int position) {
		mPosition = position;
		if (getParent() != null) {
			setLayoutParams(badgeParams());
		}
	}

	public void setBadgeMargin(int horizontal, int vertical) {
		mMarginH = horizontal;
		mMarginV = vertical;
		if (getParent() != null) {
			setLayoutParams(badgeParams());
		}
	}

	public void setBadgeBackgroundColor(int color) {
		GradientDrawable background = new GradientDrawable();
		background.setCornerRadius(8 * getResources().getDisplayMetrics().density);
		background.setColor(color);
		setBackground(background);
	}

	public void show() {
		setVisibility(VISIBLE);
	}

	public void hide() {
		setVisibility(GONE);
	}

	public void toggle() {
		if (getVisibility() == VISIBLE) {
			hide();
		} else {
			show();
		}
	}
}
