/*
 * Test screen: button1 and button2 start and stop GetOrderService, and tapping map_btn sends a
 * fixed discount-ticket deletion request. On a ValidState of 200 the activity returns result code
 * 5 and closes.
 */
package com.mivavio.kmbb;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.mivavio.kmbb.Service.GetOrderService;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.services.DelDiscountTicket;

public class T2 extends ActionBarActivity implements View.OnClickListener {

	private LinearLayout testBtn;
	private BaseHttp BH = new BaseHttp();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_t2);
		// The hash result is discarded, so the call only runs the method.
		BaseHttp.stringToMD5("手机号12129");
		testBtn = (LinearLayout) findViewById(R.id.map_btn);
		testBtn.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.t2, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Reports every menu item as handled without doing anything.
		return true;
	}

	public void button1(View v) {
		Intent intent = new Intent(T2.this, GetOrderService.class);
		startService(intent);
	}

	public void button2(View v) {
		Intent intent = new Intent(T2.this, GetOrderService.class);
		stopService(intent);
	}

	private DelDiscountTicketTask mDelDiscountTicketTask;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.map_btn:
			// An unfinished earlier request is cancelled first, so repeated taps keep only one in
			// flight.
			if (mDelDiscountTicketTask != null
					&& mDelDiscountTicketTask.getStatus() != AsyncTask.Status.FINISHED)
				mDelDiscountTicketTask.cancel(true);
			mDelDiscountTicketTask = new DelDiscountTicketTask();
			mDelDiscountTicketTask.execute();
			break;
		default:
			break;
		}
	}

	private class DelDiscountTicketTask extends
			AsyncTask<String, String, InterfaceResult> {

		@Override
		protected InterfaceResult doInBackground(String... params) {
			// The ticket, provider and type values are fixed in the form-encoded body, so every
			// tap sends the same deletion.
			return new DelDiscountTicket().getMsg(BH.userHSByPost("DelDiscountTicket", "Member", "",
					"bbId=10000012&discountCode=0060456629730&ticketType=0"));
		}

		@Override
		protected void onPostExecute(InterfaceResult result) {
			// Any other ValidState leaves the activity open with no feedback.
			if (result.ValidState == 200) {
				T2.this.setResult(5);
				T2.this.finish();
			}
			super.onPostExecute(result);
		}

	}
}
