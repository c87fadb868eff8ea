/*
 * Shows one coupon's details and lets the user delete it. onCreate reads the discount code and
 * code type from the launching intent, then starts GetATicketDetailTask. That task fetches the
 * detail rows off the main thread. In onPostExecute it fills the header views from the first row
 * and hands all rows to AddCouponInfo for the rule list. The delete menu item shows a blocking
 * progress dialog and runs DelDiscountTicketTask, which dismisses the dialog and on success
 * finishes with result code 5. Both tasks take the member id from the application's Data object
 * and send through the shared BaseHttp instance.
 */
package com.mivavio.kmbb.activity.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.entity.GetATicketDetailResult;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.services.DelDiscountTicket;
import com.mivavio.kmbb.services.GetATicketDetail;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CouponDetailActivity extends ActionBarActivity implements View.OnClickListener{
	private LinearLayout show_line,hide_linear;
	private ImageView coupon_triangle,iocn_image;
	/**
	 * Tracks whether the rule section is collapsed. It starts false, so the section is visible and
	 * the first tap on show_line hides it.
	 */
	private boolean isHide = false;	
	private TextView ticketName,activity_is_run,coupon_typeName,codeStatus,coupon_amount,coupon_codetype,discount_code,activity_endDate;
	private ListView rule_listview;
	private LinearLayout line_backgrount;
	/**
	 * Both come from the intent extras in onCreate. discountCode is used for the fetch, and
	 * together with codeType for the delete request.
	 */
	private String discountCode,codeType;
	private Data mydata;
	private BaseHttp BH = new BaseHttp();
	/**
	 * Created only when delete is chosen. DelDiscountTicketTask dismisses it, so that task expects
	 * this field to be set before it runs.
	 */
	private ProgressDialog progressDialog;
	private GetATicketDetailTask mGetATicketDetailTask;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_detail_activity);
		// The application object is cast to Data, and both tasks read the member id from it.
		mydata = (Data)getApplication();
		ininView();
		Intent intent = getIntent();
		discountCode = intent.getStringExtra("discount_code");
		codeType = intent.getStringExtra("codeType");
		// The task keeps its own copy of the code. execute passes no params, and doInBackground
		// does not read them.
		mGetATicketDetailTask = new GetATicketDetailTask(discountCode);
		mGetATicketDetailTask.execute();
		
	}
	private void ininView(){
		ticketName = (TextView)findViewById(R.id.ticketName);
		activity_is_run = (TextView)findViewById(R.id.activity_is_run);
		coupon_typeName = (TextView)findViewById(R.id.coupon_typeName);
		codeStatus = (TextView)findViewById(R.id.codeStatus);
		coupon_amount = (TextView)findViewById(R.id.coupon_amount);
		coupon_codetype = (TextView)findViewById(R.id.coupon_codetype);
		activity_endDate = (TextView)findViewById(R.id.activity_endDate);
		discount_code = (TextView)findViewById(R.id.discount_code);
		iocn_image = (ImageView)findViewById(R.id.iocn_image);
		coupon_triangle = (ImageView)findViewById(R.id.coupon_triangle);
		// This is the same image the collapsed state uses. onClick switches between this and
		// coupon_triangle_up.
		coupon_triangle.setBackgroundResource(R.drawable.coupon_triangle);
		line_backgrount = (LinearLayout)findViewById(R.id.line_backgrount);
		show_line = (LinearLayout)findViewById(R.id.show_line);
		hide_linear = (LinearLayout)findViewById(R.id.hide_linear);
		rule_listview = (ListView)findViewById(R.id.rule_listview);
		show_line.setOnClickListener(this);
		
	}
	/**
	 * Returns 0 when the end time is now or later, and 1 once it has passed. The current time is
	 * formatted and parsed back with the same pattern, so both sides have whole-second precision.
	 * dateTime must match yyyy-MM-dd HH:mm:ss, which is why the caller turns slashes into dashes.
	 * If parsing fails, the message is printed and the comparison uses the calendars as they were
	 * created.
	 */
	private int comparingTime(String dateTime){
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");      
		Date curDate = new Date(System.currentTimeMillis());     
		String now = formatter.format(curDate);
		DateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		Calendar endCalendar=Calendar.getInstance(); 
		Calendar nowCalendar=Calendar.getInstance(); 
		int result = 0;
		try { 
		    endCalendar.setTime(df.parse(dateTime)); 
		    nowCalendar.setTime(df.parse(now)); 
		} catch (ParseException e) { 
		    System.err.println("格式不正确"); 
		} 
		result=endCalendar.compareTo(nowCalendar); 
		if (result>=0){
			return 0; //有效		
		}else{
			return 1;//已过期
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.delete_coupon, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		if (item.getItemId() == R.id.deleteCoupon) {
			// This dialog cannot be closed by back or by an outside touch. Only
			// DelDiscountTicketTask.onPostExecute dismisses it.
			progressDialog =  new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);  
			progressDialog.setMessage("正在删除...");
			progressDialog.setCancelable(false);
			progressDialog.show();
			DelDiscountTicketTask delDiscountTicketTask = new DelDiscountTicketTask();
			delDiscountTicketTask.execute();
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.show_line:
			// Each tap flips the section. Hiding it shows the coupon_triangle image; showing it
			// shows coupon_triangle_up.
			if (isHide == false) {
				hide_linear.setVisibility(View.GONE);
				isHide = true;
				coupon_triangle.setBackgroundResource(R.drawable.coupon_triangle);
			}else{
				hide_linear.setVisibility(View.VISIBLE);
				isHide = false;
				coupon_triangle.setBackgroundResource(R.drawable.coupon_triangle_up);
			}	
			break;
		default:
			break;
		}		
	}
	/**
	 * View holder stored as the row view's tag, so recycled rows skip the findViewById lookups.
	 */
	public final class HolderInfo {
		public TextView discount,price_min,price_max;
	}
	/**
	 * Adapter for the rule list. It assumes a non-null list with at least one row, because
	 * getCount and getView read codeType from row 0. GetATicketDetailTask only builds it when rows
	 * exist.
	 */
	public class AddCouponInfo extends BaseAdapter {
		private LayoutInflater mInflater;
		// 填充数据的list
		private ArrayList<Map<String, Object>> myInfoData = null;
		private Context mContext;

		public AddCouponInfo(Context context, ArrayList<Map<String, Object>> myData) {
			mContext = context;
			if (myData != null) {
				this.myInfoData = myData;
				notifyDataSetChanged();
			}
		}
		public void clearDeviceList() {
			if (this.myInfoData != null)
				this.myInfoData.clear();
			notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			// For a discount coupon (codeType 1), exactly one row is shown whatever the list size.
			// Any other type shows every tier.
			if ((Integer)myInfoData.get(0).get("codeType") !=1) {
				return myInfoData.size();
			}else{
				return 1 ;
			}
			
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final HolderInfo holder;
			mInflater = LayoutInflater.from(mContext);
			String temp;
			if (convertView == null) {
				holder = new HolderInfo();
				convertView = mInflater.inflate(R.layout.me_addcoupon_infoitem, null);
				holder.discount = (TextView) convertView.findViewById(R.id.discount);
				holder.price_min = (TextView) convertView.findViewById(R.id.price_min);
				holder.price_max = (TextView) convertView.findViewById(R.id.price_max);
				convertView.setTag(holder);
			} else {
				holder = (HolderInfo) convertView.getTag();
			}
			// The codeType of row 0 decides the layout for every row, not each row's own value.
			if ((Integer)myInfoData.get(0).get("codeType") !=1) {
				
				
				// An empty price_max marks an open-ended tier, shown as "<price_min>元以上". Any
				// other value shows a "min-max元" range. Both show their discount.
				if (myInfoData.get(position).get("price_max").equals("")) {
					holder.discount.setText("可抵"+myInfoData.get(position).get("discount")+"元");
					holder.price_min.setText(myInfoData.get(position).get("price_min")+"元以上");
					holder.price_max.setText(""+myInfoData.get(position).get("price_max"));
				}else{
					holder.discount.setText("可抵"+myInfoData.get(position).get("discount")+"元");
					holder.price_min.setText(myInfoData.get(position).get("price_min")+"-");
					holder.price_max.setText(myInfoData.get(position).get("price_max")+"元");
				}
				
			}else{
				// The ticket name with 券 removed becomes the rate. For example, 8折券 is shown as
				// 可打8折.
				temp = myInfoData.get(position).get("ticketName").toString().replace("券", "");
				holder.discount.setText("可打"+ temp);
			}
			return convertView;
		}

	}
	/**
	 * Fetches the coupon's detail rows. doInBackground makes the network call and parses the
	 * reply; onPostExecute updates the views on the main thread.
	 */
	private class GetATicketDetailTask extends AsyncTask<String, String, GetATicketDetailResult> {

		private String discountCode;
		private View view ;
		private  ArrayList<Map<String, Object>> myRuleData ;
		public GetATicketDetailTask(String discount_code) {
			this.discountCode = discount_code;
		}
		@Override
		protected GetATicketDetailResult doInBackground(String... params) {
			GetATicketDetail mGetATicketDetail = new
					GetATicketDetail();
			String json = mGetATicketDetail.writeContent(mydata.getid(),discountCode);
			String back =  BH.urerHSByGet("GetATicketDetail","Member",json);
			return mGetATicketDetail.getResult(back);
		}
		@Override
		protected void onPostExecute(GetATicketDetailResult result) {
			 myRuleData = new ArrayList<Map<String, Object>>();
			// A 1001 state opens the login screen but does not return, so any rows in the same
			// result are still shown.
			if (result.ValidState==1001) {
				Toast.makeText(CouponDetailActivity.this, "请重新登录！", Toast.LENGTH_LONG).show();	
				Intent intent = new Intent(CouponDetailActivity.this,LoginAndRegditActivity.class);
				CouponDetailActivity.this.startActivity(intent);
			}		
			// With a null or empty list, every view keeps its layout default and no adapter is
			// set.
			if (result.getATicketDetai != null
					&& result.getATicketDetai.size() != 0) {			
				for (int i = 0; i < result.getATicketDetai.size(); i++) {
					Map<String, Object> mapItme = new HashMap<String, Object>();
					mapItme.put("price_min",result.getATicketDetai.get(i).price_min);
					mapItme.put("price_max",result.getATicketDetai.get(i).price_max); 
			    	mapItme.put("discount",result.getATicketDetai.get(i).discount);
			    	mapItme.put("codeType",result.getATicketDetai.get(i).codeType);
			    	mapItme.put("ticketName",result.getATicketDetai.get(i).ticketName);
			    	mapItme.put("activityEndTime",result.getATicketDetai.get(i).activityEndTime);
					myRuleData.add(mapItme);
				}	
				AddCouponInfo myAdapter = new AddCouponInfo(CouponDetailActivity.this, myRuleData);
				rule_listview.setAdapter(myAdapter);
				
				
				// The header fields come from the first row only.
				ticketName.setText(result.getATicketDetai.get(0).ticketName);
				discount_code.setText(result.getATicketDetai.get(0).discount_code);
				
				int codeStatus0 = result.getATicketDetai.get(0).codeStatus;
				int activity_status = result.getATicketDetai.get(0).activityStatus;
				int isUse = result.getATicketDetai.get(0).is_use;
				int codeType = result.getATicketDetai.get(0).codeType;
				// Slashes become dashes so that comparingTime's yyyy-MM-dd HH:mm:ss parse can read
				// the value. The converted text is also what activity_endDate shows.
				String endTime = result.getATicketDetai.get(0).activityEndTime.replace("/", "-");
				
				
				//判断是否可用
				if (isUse ==0 || isUse ==2) {
					codeStatus.setText("可使用");
				}else if (isUse ==1) {
					codeStatus.setText("已使用");
				}
				
				// Only types 0 (voucher) and 1 (discount) change the type views. In either case, a
				// passed end time overrides the status set above with 已过期 and switches to the
				// uselsess_detail colour and the matching useless icon.
				if(codeType ==0){
					//判断时间是否过期
					coupon_codetype.setText("代金券");
					iocn_image.setImageResource(R.drawable.coupon_image);
					coupon_typeName.setText("券面额");
					// The face value is the name with 元券 removed. For example, 50元券 gives 50.
					coupon_amount.setText(result.getATicketDetai.get(0).ticketName.replace("元券", ""));
					if (comparingTime(endTime) == 0) {
						line_backgrount.setBackgroundColor(getResources().getColor(R.color.coupon_detail));	
					}else{
						line_backgrount.setBackgroundColor(getResources().getColor(R.color.uselsess_detail));
						iocn_image.setImageResource(R.drawable.useless_coupon_image);
						codeStatus.setText("已过期");
					}
				}else if (codeType ==1) {
					coupon_typeName.setText("券折扣");
					coupon_codetype.setText("打折券");
					iocn_image.setImageResource(R.drawable.discount_image);
					coupon_amount.setText(result.getATicketDetai.get(0).ticketName.replace("券", ""));
					if (comparingTime(endTime) == 0) {
						line_backgrount.setBackgroundColor(getResources().getColor(R.color.discount_detail));	
					}else{
						line_backgrount.setBackgroundColor(getResources().getColor(R.color.uselsess_detail));
						codeStatus.setText("已过期");
						iocn_image.setImageResource(R.drawable.useless_discount_image);
					}
				}
				// Any activityStatus other than 0 is shown as ended.
				if (activity_status == 0) {
					activity_is_run.setText("进行中");
				}else{
					activity_is_run.setText("已结束");
				}
				activity_endDate.setText(endTime);
			}		
			super.onPostExecute(result);
		}
	}
	/**
	 * Sends the delete request for the discountCode and codeType taken in onCreate.
	 */
	private class DelDiscountTicketTask extends AsyncTask<String, String, InterfaceResult> {

		@Override
		protected InterfaceResult doInBackground(String... params) {
			DelDiscountTicket mDelDiscountTicket = new
					DelDiscountTicket();
			String json = mDelDiscountTicket.writeContent(mydata.getid(),discountCode,codeType);
			String back =  BH.userHSByPost("DelDiscountTicket","Member","",json);
			return mDelDiscountTicket.getMsg(back);
		}
		@Override
        protected void onPostExecute(InterfaceResult result) {
			// Dismissed before any branch, so the dialog closes whatever the outcome.
			progressDialog.dismiss();
			if (result.ValidState==1001) {
				Toast.makeText(CouponDetailActivity.this, "请重新登录！", Toast.LENGTH_LONG).show();
				
				
				Intent intent = new Intent(CouponDetailActivity.this,LoginAndRegditActivity.class);
				CouponDetailActivity.this.startActivity(intent);
			}
			// Only state 200 counts as success. Result code 5 tells the caller that a coupon was
			// deleted, and then the screen closes. Every other state, 1001 included, shows the
			// server's ResponseMsg.
			if(result.ValidState == 200){
				CouponDetailActivity.this.setResult(5);
				CouponDetailActivity.this.finish();
				
				Toast.makeText(getApplicationContext(), "删除成功!", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(getApplicationContext(), result.ResponseMsg, Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}

	}
	
}
