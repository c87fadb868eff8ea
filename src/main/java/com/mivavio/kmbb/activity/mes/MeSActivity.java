/*
 * Builds the provider's own profile screen and keeps it in step with the server. onCreate shows
 * the name stored at login, then starts two independent tasks. ServiceProviderQueryTask fills the
 * introduction, skills, name and audit state. GetServiceListTask pages through the published
 * services into mServiceData, which showServices turns into rows. Editing screens open with
 * startActivityForResult, and onActivityResult picks, by request and result code, whether to
 * update locally or reload from the server. Each task lives in one field: starting a new one
 * cancels an unfinished one in that field, and onDestroy cancels all three.
 */
package com.mivavio.kmbb.activity.mes;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务商个人中心“关于我”: avatar, name and audit state, the three provider tabs (关于我 / 订单 /
 * 店铺评价), the self-introduction, the skills, the important notices and the published services
 * (add, edit, delete).
 */
public class MeSActivity extends ActionBarActivity {

	/**
	 * These codes tie each result back to its screen in onActivityResult, so they must stay
	 * distinct.
	 */
	private static final int REQUEST_INTRODUCTION = 1;// 自我介绍
	private static final int REQUEST_SKILL = 2;// 技能
	private static final int REQUEST_ADD_SERVICE = 3;// 发布新服务
	private static final int REQUEST_EDIT_SERVICE = 4;// 编辑服务

	private BaseHttp BH = new BaseHttp();
	private Baseclass BC = new Baseclass();
	private Data mydata;

	private ImageView mImageHeaderS;// 头像
	private TextView MES_textView_name;// 店铺名
	private TextView MES_textView_audit;// 审核状态
	private TextView MES_textView_introduction;// 自我介绍
	private TextView MES_textView_skill;// 技能
	private LinearLayout MES_service_layout;// 服务列表
	private ProgressBar MES_progressBar1;

	/**
	 * These fields are written only on the main thread, in onCreate, onActivityResult and the
	 * tasks' onPostExecute.
	 */
	private String true_name = "";
	private String introduction = "";
	private String skill = "";// 技能app_id，逗号分隔
	private String skill_name = "";
	/**
	 * Starts empty. Until the query succeeds, tapping the audit text does nothing and the audit
	 * view keeps its layout text.
	 */
	private String audit_state = "";// 0审核中 1审核通过 2审核未通过

	// 已发布的服务
	private ArrayList<Map<String, Object>> mServiceData = new ArrayList<Map<String, Object>>();
	/**
	 * Holds the raw text of the last page requested. It is written from the task's background
	 * thread.
	 */
	private String serviceListResponse;

	private ServiceProviderQueryTask mServiceProviderQueryTask;
	private GetServiceListTask mGetServiceListTask;
	private ServiceProviderEditOrDelServiceTask mServiceProviderEditOrDelServiceTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_s);
		mydata = (Data) getApplication();

		ImageButton B_ImageButtond3 = (ImageButton) findViewById(R.id.B_ImageButtond3);
		B_ImageButtond3.setImageDrawable(getResources().getDrawable(R.drawable.bu3_));

		mImageHeaderS = (ImageView) findViewById(R.id.MES_imageButton1);
		MES_textView_name = (TextView) findViewById(R.id.MES_textView_name);
		MES_textView_audit = (TextView) findViewById(R.id.MES_textView_audit);
		MES_textView_introduction = (TextView) findViewById(R.id.MES_textView_introduction);
		MES_textView_skill = (TextView) findViewById(R.id.MES_textView_skill);
		MES_service_layout = (LinearLayout) findViewById(R.id.MES_service_layout);
		MES_progressBar1 = (ProgressBar) findViewById(R.id.MES_progressBar1);

		// 店铺名先取登录时保存的真实姓名
		SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
		true_name = sp.getString("true_name", "");
		// The stored name shows at once; the server query may replace it later.
		setShopName();

		// The two loads are independent and may finish in either order.
		loadInfo();
		loadServices();
	}

	private void setShopName() {
		if (true_name != null && !true_name.equals("") && !true_name.equals("null")) {
			setTitle(true_name + "的店铺");
			MES_textView_name.setText(true_name);
		} else {
			setTitle("关于我");
		}
	}

	/** 取服务商资料 */
	private void loadInfo() {
		// Cancelling an unfinished query first means only the newest one applies its result.
		if (mServiceProviderQueryTask != null && mServiceProviderQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderQueryTask.cancel(true);
		}
		mServiceProviderQueryTask = new ServiceProviderQueryTask();
		mServiceProviderQueryTask.execute();
	}

	/** 取已发布的服务 */
	private void loadServices() {
		// The bar is hidden only by a GetServiceListTask that was not cancelled, so when a load is
		// replaced, the newer task hides it.
		MES_progressBar1.setVisibility(View.VISIBLE);
		if (mGetServiceListTask != null && mGetServiceListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetServiceListTask.cancel(true);
		}
		mGetServiceListTask = new GetServiceListTask();
		mGetServiceListTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_INTRODUCTION:
			// The introduction editor reports a save with result code 1 and returns the text. It
			// is shown directly, without another request.
			if (resultCode == 1 && data != null) {
				introduction = data.getStringExtra("introduction");
				showIntroduction();
			}
			break;
		case REQUEST_SKILL:
			// 技能修改成功返回3，重新取资料以显示技能名称
			if (resultCode == 3) {
				// The skill extra is optional. loadInfo then refreshes every field, including
				// skill, from the server.
				if (data != null) {
					skill = data.getStringExtra("skill");
				}
				loadInfo();
			}
			break;
		case REQUEST_ADD_SERVICE:
		// Adding and editing both reload the whole list on result 1. Any other result, such as
		// backing out, leaves the list as it is.
		case REQUEST_EDIT_SERVICE:
			if (resultCode == 1) {
				loadServices();
			}
			break;
		default:
			break;
		}
	}

	private void showIntroduction() {
		// When no introduction is set, this placeholder is also what MES_introduction_layout hands
		// to the editor, since it passes the view's text.
		if (introduction == null || introduction.equals("") || introduction.equals("null")) {
			MES_textView_introduction.setText("给大家介绍一下您吧");
		} else {
			MES_textView_introduction.setText(introduction);
		}
	}

	private void showAuditState() {
		// Only "0" and "2" have their own text. "1" and any other value show as reviewed.
		if (audit_state.equals("0")) {
			MES_textView_audit.setText("资料审核中");
		} else if (audit_state.equals("2")) {
			MES_textView_audit.setText("资料审核未通过，点击查看");
		} else {
			MES_textView_audit.setText("资料已审核");
		}
	}

	/** 显示服务列表 */
	private void showServices() {
		// The layout is rebuilt from scratch on each call, so repeated loads never append
		// duplicate rows.
		MES_service_layout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(this);
		// An empty list shows one placeholder row built from more_listview_item instead of service
		// rows.
		if (mServiceData.size() == 0) {
			TextView empty = (TextView) inflater.inflate(R.layout.more_listview_item, MES_service_layout, false);
			empty.setText("您还没有发布服务");
			MES_service_layout.addView(empty);
			return;
		}
		for (int i = 0; i < mServiceData.size(); i++) {
			// This final local is captured by both listeners, so each row's buttons act on their
			// own service.
			final Map<String, Object> item = mServiceData.get(i);
			View row = inflater.inflate(R.layout.me_s_service_item, MES_service_layout, false);
			TextView name = (TextView) row.findViewById(R.id.MESSI_textView1);
			TextView price = (TextView) row.findViewById(R.id.MESSI_textView2);
			TextView description = (TextView) row.findViewById(R.id.MESSI_textView3);
			Button edit = (Button) row.findViewById(R.id.MESSI_button_edit);
			Button del = (Button) row.findViewById(R.id.MESSI_button_del);
			name.setText((String) item.get("service_name"));
			String unit = (String) item.get("unit");
			// For example, price "50" with unit "次" shows "50元/次", while a unit of "" or "null"
			// shows just "50元".
			price.setText(item.get("price") + "元" + (unit.equals("") || unit.equals("null") ? "" : "/" + unit));
			description.setText((String) item.get("description"));
			edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!Baseclass.isFastDoubleClick()) {
						Intent intent = new Intent(MeSActivity.this, EditSActivity.class);
						intent.putExtra("id", mydata.getid());
						intent.putExtra("service_name", (String) item.get("service_name"));
						intent.putExtra("price", (String) item.get("price"));
						intent.putExtra("description", (String) item.get("description"));
						// The editor gets is_del "0"; the delete task below sends "1" for the same
						// call.
						intent.putExtra("is_del", "0");
						intent.putExtra("serviceId", (String) item.get("serviceId"));
						startActivityForResult(intent, REQUEST_EDIT_SERVICE);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}
				}
			});
			del.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Deleting happens only after confirmation. The cancel button has no listener
					// and just closes the dialog.
					new AlertDialog.Builder(MeSActivity.this)
							.setMessage("您确定删除“" + item.get("service_name") + "”吗？")
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// A delete still running is cancelled, so only the latest one
									// shows its toast and reloads.
									if (mServiceProviderEditOrDelServiceTask != null && mServiceProviderEditOrDelServiceTask.getStatus() != AsyncTask.Status.FINISHED) {
										mServiceProviderEditOrDelServiceTask.cancel(true);
									}
									mServiceProviderEditOrDelServiceTask = new ServiceProviderEditOrDelServiceTask();
									mServiceProviderEditOrDelServiceTask.execute((String) item.get("serviceId"));
								}
							})
							.setNegativeButton("取消", null).show();
				}
			});
			MES_service_layout.addView(row);
		}
	}

	/** 头像：显示“我的”界面 */
	public void MES_imageButton1(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeActivity.class);
			intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.mes.MeSActivity");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 审核未通过时查看原因并重新提交资料；那个界面完成后会重新打开本界面 */
	public void MES_textView_audit(View view) {
		// The tap is ignored for any audit state other than "2".
		if (!Baseclass.isFastDoubleClick() && audit_state.equals("2")) {
			Intent intent = new Intent(this, MeS_ResultOfCheckActivity.class);
			intent.putExtra("use_id", mydata.getid());
			intent.putExtra("mobile", mydata.getlogin_phonenum());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
	}

	/** 标签：关于我（当前界面） */
	public void MES_textView1(View view) {
	}

	/** 标签：订单 */
	public void MES_textView2(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeS2Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
	}

	/** 标签：店铺评价 */
	public void MES_textView3(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeS3Activity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			finish();
		}
	}

	/** 修改自我介绍 */
	public void MES_introduction_layout(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeSintroduceActivity.class);
			// Passes the text currently on screen, which may be the placeholder.
			intent.putExtra("introduction", MES_textView_introduction.getText().toString());
			startActivityForResult(intent, REQUEST_INTRODUCTION);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 设置技能 */
	public void MES_skill_layout(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, MeSskillsActivity.class);
			// Both null and the text "null" are sent as an empty string.
			intent.putExtra("skill", skill == null || skill.equals("null") ? "" : skill);
			startActivityForResult(intent, REQUEST_SKILL);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 重要通知 */
	public void MES_important_msg_layout(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, ImportantMsgActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	/** 发布新服务 */
	public void MES_button_add(View view) {
		if (!Baseclass.isFastDoubleClick()) {
			Intent intent = new Intent(this, AddSActivity.class);
			startActivityForResult(intent, REQUEST_ADD_SERVICE);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	public void B_ImageButtond1(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainNewActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void B_ImageButtond2(View view) {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void B_ImageButtond3(View view) {

	}

	public void B_ImageButtond4(View view) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), More.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 从注册成功界面进来时返回首页，否则关闭 */
	private void goBack() {
		// The extra defaults to false, so a normal start just finishes.
		boolean comeFromRgistSucceedActivity = getIntent().getBooleanExtra("comeFromRgistSucceedActivity", false);
		if (comeFromRgistSucceedActivity) {
			Intent intent = new Intent(this, MainNewActivity.class);
			startActivity(intent);
		}
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			goBack();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and routed through goBack, the same as the home button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 头像：SD卡上的缓存（审核资料界面上传时保存），没有就用默认头像
		Bitmap image = BC.getBitmap("/KMBB/images/", "ImageHeaderS" + mydata.getid());
		if (image != null) {
			mImageHeaderS.setImageBitmap(BC.toRoundBitmap(image));
		} else {
			mImageHeaderS.setImageResource(R.drawable.header);
		}
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// All three task fields are cancelled, so none applies a result after the screen is gone.
		if (mServiceProviderQueryTask != null && mServiceProviderQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderQueryTask.cancel(true);
		}
		if (mGetServiceListTask != null && mGetServiceListTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetServiceListTask.cancel(true);
		}
		if (mServiceProviderEditOrDelServiceTask != null && mServiceProviderEditOrDelServiceTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderEditOrDelServiceTask.cancel(true);
		}
		super.onDestroy();
	}

	/**
	 * 服务商资料. Returns null when cancelled, "1" on any failure, otherwise the server's Msg.
	 */
	private class ServiceProviderQueryTask extends AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderQueryTask";
		/**
		 * Held in the task until onPostExecute copies them into the activity on the main thread.
		 */
		private String mIntroduction, mSkill, mSkillName, mTrueName, mAuditState;

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", mydata.getid());
					// 1: 服务商查看自己的资料（带审核状态）
					ClientKey.put("isProvider", 1);
					content = String.valueOf(ClientKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				String responseData = BH.userHS("Member.svc", "ServiceProviderQuery", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						// The same backslash stripping as the other requests: Obj is a JSON string
						// parsed a second time.
						JSONObject JObj = new JSONObject(result.getString("Obj").replace("\\", ""));
						mIntroduction = JObj.getString("introduction");
						mSkill = JObj.getString("skill");
						mSkillName = JObj.getString("skill_name");
						mTrueName = JObj.getString("true_name");
						mAuditState = JObj.getString("audit_state");
						return result.getString("Msg");
					}
					return "1";
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + " -json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				if (!result.equals("1")) {
					introduction = mIntroduction;
					skill = mSkill;
					skill_name = mSkillName;
					audit_state = mAuditState;
					// The server's name is used only when it is not empty and not "null";
					// otherwise the name from preferences stays.
					if (!mTrueName.equals("null") && !mTrueName.equals("")) {
						true_name = mTrueName;
						setShopName();
					}
					showIntroduction();
					if (skill_name.equals("null") || skill_name.equals("")) {
						MES_textView_skill.setText("您还没添加技能");
					} else {
						MES_textView_skill.setText(skill_name);
					}
					showAuditState();
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 已发布的服务（与顾客看到的服务列表相同），逐页取完. Returns null when cancelled, "1" on
	 * any failure, "2" when the list is ready.
	 */
	private class GetServiceListTask extends AsyncTask<String, String, String> {
		final String LogTAG = "GetServiceListTask";
		private ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		@Override
		protected String doInBackground(String... params) {
			try {
				// pageCount starts at 1, so the first page is always requested, and each response
				// replaces it. If the server reports 3, pages 1, 2 and 3 are fetched; if it
				// reports 0, the loop stops after page 1.
				int pageIndex = 1;
				int pageCount = 1;
				while (pageIndex <= pageCount) {
					String content;
					try {
						JSONObject dataKey = new JSONObject();
						dataKey.put("id", mydata.getid());
						dataKey.put("pageIndex", pageIndex);
						// 0 for the first page, 1 for every later page.
						dataKey.put("isNext", pageIndex > 1 ? 1 : 0);
						dataKey.put("internalId", -1);
						content = String.valueOf(dataKey);
					} catch (Exception e) {
						Log.v(LogTAG, e.toString() + "json写入出错");
						return "1";
					}
					Log.v(LogTAG, "content=" + content);
					// Uses the buyer-side list call with this provider's own id.
					serviceListResponse = BH.userH("Common.svc", "BuyerGetServiceProviderServiceList", content);
					if (isCancelled()) {
						return null;
					}
					if (serviceListResponse.equals("false")) {
						Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + serviceListResponse);
						return "1";
					}
					try {
						JSONObject resultJson = new JSONObject(serviceListResponse);
						// A non-zero State on any page fails the whole load. Pages already
						// collected are dropped, because the list is never published.
						if (resultJson.getInt("State") != 0) {
							return "1";
						}
						JSONObject JObj = new JSONObject(resultJson.getString("Obj"));
						pageCount = JObj.getInt("pageCount");
						JSONArray serList = new JSONArray(JObj.getString("serviceList"));
						for (int i = 0; i < serList.length(); i++) {
							JSONObject temp = (JSONObject) serList.get(i);
							Map<String, Object> item = new HashMap<String, Object>();
							item.put("serviceId", temp.getString("id"));
							item.put("service_name", temp.getString("service_name"));
							item.put("price", temp.getString("price"));
							item.put("unit", temp.getString("unit"));
							// getString gives "null" for a JSON null. The description is turned
							// into an empty string here, while the unit is kept and checked in
							// showServices.
							item.put("description", temp.getString("description").equals("null") ? "" : temp.getString("description"));
							list.add(item);
						}
					} catch (Exception e) {
						Log.v(LogTAG, e.toString() + " -json解析出错");
						return "1";
					}
					pageIndex++;
				}
				// "2" is returned only after every page has been parsed.
				return "2";
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				MES_progressBar1.setVisibility(View.GONE);
				if (result.equals("2")) {
					// The finished list replaces the old one in a single assignment before the
					// rows are rebuilt.
					mServiceData = list;
					showServices();
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 删除服务（is_del为1）. Returns null when cancelled, "1" on any failure, otherwise the server's
	 * Msg; the list is reloaded when State is 0.
	 */
	private class ServiceProviderEditOrDelServiceTask extends AsyncTask<String, String, String> {
		final String LogTAG = "ServiceProviderEditOrDelService";
		/**
		 * Set on the background thread and read in onPostExecute.
		 */
		private boolean deleted = false;

		@Override
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject dataKey = new JSONObject();
					dataKey.put("id", mydata.getid());
					// is_del "1" marks a delete. params[0] is the serviceId that the row's dialog
					// passed to execute.
					dataKey.put("is_del", "1");
					dataKey.put("serviceId", params[0]);
					content = String.valueOf(dataKey);
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + "json写入出错");
					return "1";
				}
				Log.v(LogTAG, "content=" + content);
				String responseData = BH.userHS("Member.svc", "ServiceProviderEditOrDelService", content);
				if (isCancelled()) {
					return null;
				}
				if (responseData.equals("false")) {
					Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject jObj = new JSONObject(responseData);
					// State decides whether the service was deleted. Msg is returned either way,
					// so the server's message is toasted on success and on refusal.
					deleted = jObj.getInt("State") == 0;
					return jObj.getString("Msg");
				} catch (Exception e) {
					Log.v(LogTAG, e.toString() + " -json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
				return "1";
			}
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				if (!result.equals("1")) {
					Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
					// The list is reloaded only when the server reported State 0.
					if (deleted) {
						loadServices();
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
