/*
 * Shows the member's coupons in a paged, pull-to-refresh list and lets the member pick one to
 * apply to the payable amount given by the caller. Loading runs through GetTicketListTask, which
 * onRefresh and onLoadMore start using the shared fields currentPage and ticketType. Page 1
 * replaces the rows and later pages append to the same mData list that the adapter renders.
 * Changing the spinner reloads page 1 of the chosen type. A tap starts a second background task
 * that prices the chosen coupon, then checks its use state and expiry before handing the result
 * back.
 */
package com.mivavio.kmbb.activity.me;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.entity.ComputeDiscountByRuleIdAndPaymentAmountResult;
import com.mivavio.kmbb.entity.GetTicketListResult;
import com.mivavio.kmbb.services.ComputeDiscountByRuleIdAndPaymentAmount;
import com.mivavio.kmbb.services.GetTicketList;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

/**
 * Lists the member's coupons against the payable amount passed in the intent. Tapping a coupon
 * that is not used or expired computes the actual payment and finishes with result code 4.
 */
public class MeUseCouponActivity extends ActionBarActivity implements
		XListView.IXListViewListener, View.OnClickListener {
	
	private XListView mListView;
	private TokenMoneyFragmentAdpter adapter;
	private Spinner use_sepackage_spinner;
 
	/**
	 * Read from the intent as a string and later passed through Integer.parseInt, so it has to
	 * hold a whole number such as "120"; a value like "120.5" makes the pricing task throw.
	 */
	private String payableAmount;
	private ProgressDialog progressDialog;

	/**
	 * Only one list fetch is tracked; a new fetch cancels the previous one unless it has finished,
	 * so a cancelled earlier page never reaches onPostExecute.
	 */
	private GetTicketListTask mGetTicketListTask;

	/**
	 * The spinner position is sent unchanged as the ticket type, so values follow the order of
	 * sepckageInfo, and the default 2 matches the initial selection; pageCount comes from each
	 * response and bounds onLoadMore.
	 */
	private int ticketType = 2,				// 用于选择类型 代金券 打折券等
				pageCount=0,				//总页数
				currentPage=0;				//当前页 下拉刷新

	private BaseHttp BH = new BaseHttp();
	private Data mydata;
	private int itemPosition = -1;
	/**
	 * Set from each pricing result for the tapped coupon; stays -1 until that task has finished
	 * once.
	 */
	private double actualPayment = -1;
	private ArrayAdapter<CharSequence> adapterSepckage = null;
	private static String[] sepckageInfo = { "代金券", "打折券", "全部"};

	private Button me_addcoupon;
	/**
	 * The adapter keeps this same list, so appending rows here and calling notifyDataSetChanged is
	 * enough to show a new page.
	 */
	private ArrayList<Map<String, Object>> mData=new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_coupon);
		mydata = (Data) this.getApplication();
		
		payableAmount = this.getIntent().getStringExtra("payableAmount");
		
		// 初始化
		initView();
		
		adapterSepckage = new ArrayAdapter<CharSequence>(MeUseCouponActivity.this,
				android.R.layout.simple_spinner_item, sepckageInfo);
		// 设置下拉列表的风格
		adapterSepckage.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// 将adapter 添加到spinner中
		use_sepackage_spinner.setAdapter(adapterSepckage);
		// 添加事件Spinner事件监听
		use_sepackage_spinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
		// 设置默认值
		use_sepackage_spinner.setSelection(2);
		
		listViewItemClick();
		
		mListView.setPullLoadEnable(true);		//上拉刷新
		mListView.setXListViewListener(MeUseCouponActivity.this);
		
		currentPage++;
		
		// The dialog cannot be cancelled by the user and is dismissed only when page 1 arrives in
		// GetTicketListTask.onPostExecute.
		progressDialog = new ProgressDialog(
				this,R.style.dialog);

		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setMessage("正在加载券包...");
		progressDialog.setCancelable(false);
		progressDialog.show();
		
		onRefresh();
	}
	
	private void initView(){
		use_sepackage_spinner = (Spinner) findViewById(R.id.use_sepackage_spinner);
		mListView = (XListView) findViewById(R.id.meuser_sepackage_listview);
	}
	
	private void listViewItemClick(){
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
						if (adapter != null) {
								// XListView puts its pull-to-refresh header at position 0, so
								// subtracting 1 turns the list position into an index into mData.
								adapter.setSelectItem(position-1);
								adapter.notifyDataSetChanged();

								// Each tap starts a new pricing task for that row, and the task
								// reads the row back from mData when it runs.
								amountTAsk = new ComputeDiscountByRuleIdAndPaymentAmountTAsk(position-1);
								amountTAsk.execute("");
						}
				}
		});
	}
	/**
	 * Ends both the pull-down and pull-up indicators; called after every page result and when
	 * onLoadMore has no page left to fetch.
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime("刚刚");
	}
	
	@Override
	public void onRefresh() {
		// Always restarts at page 1, which makes onPostExecute clear mData and build a fresh
		// adapter.
		currentPage = 1;
		
		if (mGetTicketListTask != null
				&& mGetTicketListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetTicketListTask.cancel(true);
		}
		mGetTicketListTask = new GetTicketListTask();
		mGetTicketListTask.execute("");
	}
	@Override
	public void onLoadMore() {
		// The page advances before the check: with pageCount 3 and currentPage 3, the next pull
		// makes it 4, which exceeds pageCount, so no request is sent and only the toast shows.
		currentPage++;
		
		if (currentPage <= pageCount) {
			if (mGetTicketListTask != null
					&& mGetTicketListTask.getStatus() != AsyncTask.Status.FINISHED) {
				mGetTicketListTask.cancel(true);
			}
			mGetTicketListTask = new GetTicketListTask();
			mGetTicketListTask.execute("");
		}else {
			Toast.makeText(this, "没有更多资料了", Toast.LENGTH_SHORT).show();
			onLoad();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}
	private class GetTicketListTask extends
			AsyncTask<String, String, GetTicketListResult> {

		@Override
		protected GetTicketListResult doInBackground(String... arg0) {
			GetTicketList getlist = new GetTicketList();

			// Runs off the UI thread and reads currentPage and ticketType as they are when the
			// request is built.
			String contents = getlist.writeContent(mydata.getid(),
					currentPage, ticketType);
			
			String responseData = BH.urerHSByGet("GetTicketList", "Member", contents);
			GetTicketListResult result = getlist.getResult(responseData);

			// pageCount is written here on the background thread and read by onLoadMore on the UI
			// thread.
			pageCount = result.pageCount;//总页数
			return result;
		}

		@Override
		protected void onPostExecute(GetTicketListResult result) {
			super.onPostExecute(result);
			
			// Page 1 means a refresh, so earlier rows are dropped before the new ones are added.
			if (currentPage == 1) {
				mData.clear();
			}
			// ValidState 1001 opens the login screen, but processing goes on, so any rows in the
			// same result are still added.
			if(result.ValidState == 1001){
				Toast.makeText(MeUseCouponActivity.this,"请重新登录！", Toast.LENGTH_LONG).show();
				Intent intent = new Intent(MeUseCouponActivity.this,LoginAndRegditActivity.class);
				startActivity(intent);
			}
			
			//添加数据
			if(result.getTicketListResultInfo != null && result.getTicketListResultInfo.size() != 0){
				for(int i = 0; i < result.getTicketListResultInfo.size(); i++){
					Map<String, Object> mapItme = new HashMap<String, Object>();
					mapItme.put("is_use",result.getTicketListResultInfo.get(i).is_use);
					mapItme.put("codeType",result.getTicketListResultInfo.get(i).codeType);
					mapItme.put("discount",result.getTicketListResultInfo.get(i).discount);
					mapItme.put("discount_code",result.getTicketListResultInfo.get(i).discount_code);
					mapItme.put("ticketName",result.getTicketListResultInfo.get(i).ticketName);
					mapItme.put("activityEndTime",result.getTicketListResultInfo.get(i).activityEndTime);
					mapItme.put("rule_id", result.getTicketListResultInfo.get(i).rule_id);
					
					mData.add(mapItme);
				}
			}

			// Only page 1 creates the adapter and dismisses the loading dialog; later pages rely
			// on the adapter built for page 1 and only notify it.
			if (currentPage == 1) {
				adapter = new TokenMoneyFragmentAdpter(MeUseCouponActivity.this, mData);
				mListView.setAdapter(adapter);
				progressDialog.dismiss();
			} else {
				adapter.notifyDataSetChanged();
			}
			BH.isHaveNetwork(MeUseCouponActivity.this);			// 提示信息
			onLoad();
		}
	}

	private ComputeDiscountByRuleIdAndPaymentAmountTAsk amountTAsk;
	
	private class ComputeDiscountByRuleIdAndPaymentAmountTAsk extends
			AsyncTask<String, String, ComputeDiscountByRuleIdAndPaymentAmountResult> {
		
		private int position;
		
		public ComputeDiscountByRuleIdAndPaymentAmountTAsk(int p){
			this.position = p;
		}
		
		@Override
		protected ComputeDiscountByRuleIdAndPaymentAmountResult doInBackground(String... arg0) {
			
			ComputeDiscountByRuleIdAndPaymentAmountResult result = new ComputeDiscountByRuleIdAndPaymentAmountResult();
			ComputeDiscountByRuleIdAndPaymentAmount computAmount = new ComputeDiscountByRuleIdAndPaymentAmount();
			
			if(mData != null && mData.size() != 0){
				// The guard checks only that mData has rows; position comes from the tap and must
				// still index a row when this runs.
				String content = computAmount.writeContent((Integer) mData.get(position).get("rule_id"), Integer.parseInt(payableAmount));
				String responseDate = BH.urerHSByGet("ComputeDiscountByRuleIdAndPaymentAmount", "Order", content);
				result  = computAmount.getResult(responseDate);
			}
			
			return result;
		}

		@Override
		protected void onPostExecute(
				ComputeDiscountByRuleIdAndPaymentAmountResult result) {
			
			actualPayment =  result.actualPayment;
			
			if(mData != null && mData.size() != 0){
				// Slashes become dashes so the end time fits the yyyy-MM-dd HH:mm:ss pattern that
				// comparingTime parses.
				String endTime = mData.get(position).get("activityEndTime").toString();
				endTime = endTime.replace("/", "-");
				
				// Use and expiry are checked at tap time. A used or expired coupon only shows a
				// toast and the screen stays open.
				if ((Integer) mData.get(position).get("is_use") == 1) {
					Toast.makeText(MeUseCouponActivity.this, "该券已使用,请重新选择!", Toast.LENGTH_SHORT).show();
				} else if (comparingTime(endTime) == 0) {//未过期
					Intent mIntent = new Intent();
					mIntent.putExtra("ticketName", mData.get(position).get("ticketName").toString());
					mIntent.putExtra("discount_code", mData.get(position)
							.get("discount_code").toString());
					mIntent.putExtra("actualPayment", actualPayment);

					// Result code 4 carries the coupon name, discount_code and the computed
					// actualPayment, as a double, back to the caller.
					setResult(4, mIntent);
					finish();

					overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);
				} else {
					Toast.makeText(MeUseCouponActivity.this, "该券已过期,请重新选择!", Toast.LENGTH_SHORT).show();
				}
			}
			BH.isHaveNetwork(MeUseCouponActivity.this);
			
			super.onPostExecute(result);
		}
		
	}
	
	/**
	 * 比较time与当前时间
	 * 
	 * @param time 格式 yyyy-MM-dd HH:mm:ss
	 * @return time不早于当前时间返回0，否则返回1
	 */
	private int comparingTime(String time) {
		SimpleDateFormat formatter;
		// The current time is formatted and parsed with the same pattern, so it is cut to whole
		// seconds like the end time.
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String now = formatter.format(curDate);

		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar endCalendar = Calendar.getInstance();
		Calendar nowCalendar = Calendar.getInstance();
		try {
			endCalendar.setTime(df.parse(time));
			nowCalendar.setTime(df.parse(now));
		} catch (ParseException e) {
			System.err.println("格式不正确");
		}
		// An end time equal to the current second compares as 0 and counts as not expired; one
		// second earlier gives a negative result and returns 1.
		int result = endCalendar.compareTo(nowCalendar);
		if (result >= 0)
			return 0;
		else
			return 1;
	}
	
	/**  
	 * 下拉Spinner
	 */ 
	private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> adapterView, View view,
				int position, long id) {
			// The position is used as the ticket type, and onRefresh reloads from page 1 for it.
			ticketType = position;
			
			onRefresh();
			
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			
		}
	}
	
	/**
	 * Holds a row's child views on the row itself through setTag, so recycled rows skip
	 * findViewById.
	 */
	public final class ViewHolder {
		public TextView discount;
		public LinearLayout addCoupon_Rel;
		public ImageView coupon_image;
		public TextView end_time;
		public TextView isrun;
	}
	
	/**
	 * Draws codeType 0 with coupon art and any other codeType with discount art, in the active
	 * form for is_use 0 or 2 and the faded form otherwise.
	 */
	public class TokenMoneyFragmentAdpter extends BaseAdapter {

		private ArrayList<Map<String, Object>> myData = null;;
		private LayoutInflater mInflater;
		private int selectItem = -1;
		
		public TokenMoneyFragmentAdpter(Context context,
				ArrayList<Map<String, Object>> myData) {

			mInflater = LayoutInflater.from(context);
			if (myData != null) {
				this.myData = myData;
				this.notifyDataSetChanged();
			}
		}

		/**
		 * 清空列表
		 */
		public void clearDeviceList() {
			if (myData != null)
				myData.clear();
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return myData.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position itself rather than the row's map.
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		/**
		 * 每一行的用户自定义视图
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			// Views are inflated only when no recycled row is given; otherwise the holder stored
			// in the row's tag is reused.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_sepackage_listitem, null);
				holder.discount = (TextView) convertView.findViewById(R.id.discount);// 优惠
				holder.end_time = (TextView) convertView.findViewById(R.id.end_time);// 结束时间
				holder.isrun = (TextView) convertView.findViewById(R.id.isrun);// 状态
				holder.addCoupon_Rel = (LinearLayout) convertView.findViewById(R.id.addCoupon_Rel);//背景
				holder.coupon_image = (ImageView) convertView.findViewById(R.id.coupon_image);//图标

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			int is_use = (Integer) myData.get(position).get("is_use");
			int codeType = (Integer) myData.get(position).get("codeType");
			String endTime = myData.get(position).get("activityEndTime").toString();
			endTime = endTime.replace("/", "-");
			
			if (codeType == 0) {//代金券
				if (is_use == 0 || is_use == 2) {
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.coupon);
					holder.coupon_image.setImageResource(R.drawable.coupon_image);
				} else {
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_coupon);
					holder.coupon_image.setImageResource(R.drawable.useless_coupon_image);
				}

			} else {//打折券
				if (is_use == 0 || is_use == 2) {
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.discount);
					holder.coupon_image.setImageResource(R.drawable.discount_image);
				} else {
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_discount);
					holder.coupon_image.setImageResource(R.drawable.useless_discount_image);
				}
			}
			
			holder.discount.setText(myData.get(position).get("ticketName")+ "");
			holder.end_time.setText(myData.get(position).get("activityEndTime").toString().replace("/", "-"));
			
			// is_use 0, 1 and 2 map to available, used and locked text; any other value leaves the
			// text a recycled row already had.
			if (is_use == 0) {
				holder.isrun.setText("可使用");
			} else if (is_use == 1) {
				holder.isrun.setText("已使用");
			} else if (is_use == 2) {
				holder.isrun.setText("锁定中");
			}
			// Expiry overrides the status text for every codeType, but faded art is set only for
			// codeType 0 and 1.
			if(comparingTime(endTime) != 0){
				holder.isrun.setText("已过期");
				if (codeType == 0) {//代金券
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_coupon);
					holder.coupon_image.setImageResource(R.drawable.useless_coupon_image);
				}else if (codeType == 1) {
					holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_discount);
					holder.coupon_image.setImageResource(R.drawable.useless_discount_image);
				}
			}

			return convertView;
		}
		public void setSelectItem(int selectItem) {
		    this.selectItem = selectItem;
		}
	}
}
