package com.mivavio.kmbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RatingBar;
import android.widget.TextView;

import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.ServiceNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.me.MeCommentActivity;
import com.mivavio.kmbb.activity.me.MeFinishDActivity;
import com.mivavio.kmbb.activity.me.MeFinishDChangEvaluateActivity;
import com.mivavio.kmbb.activity.me.MeOrderDActivity;
import com.mivavio.kmbb.activity.me.MeOrderDChangPhoneActivity;
import com.mivavio.kmbb.activity.me.MeOrderPayRequestActivity;
import com.mivavio.kmbb.activity.me.MeUseCouponActivity;
import com.mivavio.kmbb.activity.service.mys.S3_Activity;
import com.mivavio.kmbb.activity.service.mys.S_O_ChangNameActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_ChangPostScriptActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_OKActivity;
import com.mivavio.kmbb.activity.service.mys.S_O_OKNewActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderNewActivity;

import backend.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.List;

import me.maxwin.view.XListView;

public class MeTest extends AppTest {

	private static final String CUSTOMER = "10000001";

	/** The app's start installs the city table. */
	@Before
	public void start() {
		Robolectric.buildActivity(LoadingActivity.class).setup();
	}

	private Store store() {
		return backend.store();
	}

	/** The "me" page on the order tab fragmentFlag (0 cart, 1 ongoing, 2 finished). */
	private MeActivity me(int fragmentFlag) {
		Intent intent = new Intent(app, MeActivity.class).putExtra("fragmentFlag", fragmentFlag);
		MeActivity me = Robolectric.buildActivity(MeActivity.class, intent).setup().get();
		settle();
		return me;
	}

	private static XListView list(MeActivity me) {
		return (XListView) me.findViewById(R.id.ME11_listView1);
	}

	/** Row i of an XListView (its header is row 0 of the list). */
	private static View row(ListView list, int i) {
		return list.getAdapter().getView(i + 1, null, list);
	}

	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** An order of the customer with provider 10000002 (offer 5001), as the order form stores it. */
	private Store.Order order(String status, String payableAmount) {
		Store.Order o = new Store.Order();
		o.memberId = CUSTOMER;
		o.providerId = "10000002";
		o.serviceId = 5001;
		o.goodsName = "日常保洁";
		o.picUrl = "/service/101/banner.jpg";
		o.price = new BigDecimal(payableAmount);
		o.num = 1;
		o.payableAmount = new BigDecimal(payableAmount);
		o.phone = "13800000001";
		o.address = "广州市 天河区 体育西路100号";
		o.appointTime = "2026-12-20 10:00";
		o.status = status;
		return store().addOrder(o);
	}

	/** The provider takes the order and prices it (the provider's screens do this). */
	private static void takeAndPrice(Store.Order o, String amount) {
		o.status = "1";
		o.payableAmount = new BigDecimal(amount);
	}

	/** The provider confirms the cash: the order is paid and finished. */
	private static void confirmCash(Store.Order o) {
		o.payStatus = "1";
		o.status = "2";
		o.finishTime = "2026-12-20 12:00:00";
	}

	/** Chooses tomorrow at 10:00 in the order forms' time picker. */
	private void chooseTime(View opener) {
		click(opener);
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) picker.findViewById(R.id.time_picker_day)).setValue(1);
		((NumberPicker) picker.findViewById(R.id.time_picker_hour)).setValue(10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	@Test
	public void anOrderFromAHomeTileIsPaidInCashRatedAndCommented() throws Exception {
		signIn("13800000001", "123456");
		Intent tile = new Intent(app, ServiceNewActivity.class).putExtra("workCate", 32)
				.putExtra("workCate_name", "家居保洁");
		ServiceNewActivity services = Robolectric.buildActivity(ServiceNewActivity.class, tile).setup().get();
		settle();
		ListView choices = (ListView) services.findViewById(R.id.Search_listView1);
		choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
		settle();
		S_OrderNewActivity form = follow(services, S_OrderNewActivity.class);
		chooseTime(form.findViewById(R.id.SO_date_choose));
		((EditText) form.findViewById(R.id.SO_phone)).setText("13800000001");
		click(form.findViewById(R.id.SO_vcode_btn));
		((EditText) form.findViewById(R.id.SO_vcode)).setText(store().smsCode("13800000001"));
		click(form.findViewById(R.id.SO_submit));
		S_O_OKNewActivity done = follow(form, S_O_OKNewActivity.class);
		Store.Order order = store().ordersOfMember(CUSTOMER).get(0);

		click(done.findViewById(R.id.SOOK_check));
		MeActivity me = follow(done, MeActivity.class);
		View row = row(list(me), 0);
		assertEquals("日常保洁", text(row, R.id.me12_textView3));
		assertEquals("待确定", text(row, R.id.me12_textView7));

		takeAndPrice(order, "80");
		click(row.findViewById(R.id.me12_textView7));
		MeOrderDActivity detail = follow(me, MeOrderDActivity.class);
		assertEquals("80元", text(detail.findViewById(android.R.id.content), R.id.MEOD_textView10));
		click(detail.findViewById(R.id.MEOD_button1));
		MeOrderPayRequestActivity pay = follow(detail, MeOrderPayRequestActivity.class);
		assertEquals("3", order.payStatus);

		confirmCash(order);
		click(pay.findViewById(R.id.button1));
		MeFinishDChangEvaluateActivity rate = follow(pay, MeFinishDChangEvaluateActivity.class);
		((RatingBar) rate.findViewById(R.id.MEFDCE_ratingBar1)).setRating(4.5f);
		((EditText) rate.findViewById(R.id.MEFDCE_editText_1)).setText("很干净");
		rate.MEFDCE_button1(null);
		settle();
		assertTrue(order.evaluated);
		assertEquals(4.5, order.servicePoint, 0);
		MeFinishDActivity finished = follow(rate, MeFinishDActivity.class);
		assertEquals("已评价", text(finished.findViewById(android.R.id.content), R.id.MEFD_textView2));

		MeCommentActivity comments = Robolectric.buildActivity(MeCommentActivity.class).setup().get();
		settle();
		ListView l = (ListView) comments.findViewById(R.id.ME_comment_listView1);
		assertEquals(1, rows(l));
		assertEquals("很干净", text(row(l, 0), R.id.MES3_textView2));
		assertEquals("李建国的回复：", text(row(l, 0), R.id.MES3_textView5));
	}
}
