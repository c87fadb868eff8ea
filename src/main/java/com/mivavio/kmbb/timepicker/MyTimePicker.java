/*
 * Holds the pickable days and hours, built by initContent, and opens a two-wheel dialog whose
 * choice is kept in thisTime and used as the default the next time the dialog opens. initContent
 * must run before ShowTimePicker, because ShowTimePicker reads firstDay and dayTexts. A chosen
 * time always falls on the hour, since its minutes and seconds come from the zeroed firstDay.
 */
package com.mivavio.kmbb.timepicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mivavio.kmbb.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 预约时间选择: a dialog with the next N days (today first) and the hours of the day. The chosen
 * time is written into the given TextView as "yyyy-MM-dd HH:mm" (the text the order sends as
 * appointTime) and kept for getThisTime().
 */
public class MyTimePicker {

	private static final String[] WEEK = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private Calendar firstDay; // 今天 0点
	private String[] dayTexts;
	private String[] hourTexts;
	private Calendar thisTime; // 选中的时间, null 表示还没选

	/**
	 * 初始化可选日期: days 天, 从今天开始
	 */
	public void initContent(int days) {
		// Midnight today is the base for every day label and for the chosen time, so each day
		// offset counts whole days from it.
		firstDay = Calendar.getInstance(Locale.CHINA);
		firstDay.set(Calendar.HOUR_OF_DAY, 0);
		firstDay.set(Calendar.MINUTE, 0);
		firstDay.set(Calendar.SECOND, 0);
		firstDay.set(Calendar.MILLISECOND, 0);

		SimpleDateFormat format = new SimpleDateFormat("MM月dd日", Locale.CHINA);
		dayTexts = new String[days];
		for (int i = 0; i < days; i++) {
			Calendar day = (Calendar) firstDay.clone();
			day.add(Calendar.DAY_OF_MONTH, i);
			// DAY_OF_WEEK starts at 1 for Sunday, so the index is shifted by one. For example,
			// with days 3 on a Wednesday the labels end in 今天, 明天 and 周五.
			String name = WEEK[day.get(Calendar.DAY_OF_WEEK) - 1];
			if (i == 0) {
				name = "今天";
			} else if (i == 1) {
				name = "明天";
			}
			dayTexts[i] = format.format(day.getTime()) + " " + name;
		}
		hourTexts = new String[24];
		for (int h = 0; h < 24; h++) {
			// Gives "00:00" through "23:00". Each index equals its hour, so the picker value is
			// used as the hour directly.
			hourTexts[h] = (h < 10 ? "0" + h : "" + h) + ":00";
		}
	}

	/**
	 * 弹出选择框, 确定后把时间写进 textView
	 */
	public void ShowTimePicker(Activity activity, final TextView textView) {
		View view = LayoutInflater.from(activity).inflate(R.layout.time_picker, null);
		final NumberPicker dayPicker = (NumberPicker) view.findViewById(R.id.time_picker_day);
		final NumberPicker hourPicker = (NumberPicker) view.findViewById(R.id.time_picker_hour);
		dayPicker.setMinValue(0);
		dayPicker.setMaxValue(dayTexts.length - 1);
		dayPicker.setDisplayedValues(dayTexts);
		// The day wheel stops at its ends instead of wrapping from the last day back to today.
		dayPicker.setWrapSelectorWheel(false);
		// Blocking descendant focus keeps the picker's inner text field from taking focus and
		// raising the keyboard.
		dayPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		hourPicker.setMinValue(0);
		hourPicker.setMaxValue(23);
		hourPicker.setDisplayedValues(hourTexts);
		hourPicker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

		// 默认: 上次选的时间, 否则下一个整点
		Calendar start = thisTime;
		if (start == null) {
			start = Calendar.getInstance(Locale.CHINA);
			start.add(Calendar.HOUR_OF_DAY, 1);
		}
		// Counts whole days between start and today's midnight, clamped to the list. For example,
		// opened at 23:30 with nothing chosen, start is 00:30 tomorrow, giving day 1 and hour 0.
		int day = (int) ((start.getTimeInMillis() - firstDay.getTimeInMillis()) / (24L * 60 * 60 * 1000));
		if (day < 0) {
			day = 0;
		} else if (day > dayTexts.length - 1) {
			day = dayTexts.length - 1;
		}
		dayPicker.setValue(day);
		hourPicker.setValue(start.get(Calendar.HOUR_OF_DAY));

		new AlertDialog.Builder(activity)
				.setTitle("预约时间")
				.setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The day offset and hour rebuild the time from midnight today; for
						// example, day 1 and hour 10 give tomorrow at 10:00, shown as yyyy-MM-dd
						// 10:00.
						Calendar time = (Calendar) firstDay.clone();
						time.add(Calendar.DAY_OF_MONTH, dayPicker.getValue());
						time.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
						thisTime = time;
						textView.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
								.format(time.getTime()));
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	/**
	 * 选中的时间
	 */
	public Calendar getThisTime() {
		// Returns the held Calendar itself, so changes made by the caller also change the dialog's
		// next default.
		return thisTime;
	}
}
