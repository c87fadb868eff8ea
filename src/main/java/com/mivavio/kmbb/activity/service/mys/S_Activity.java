/*
 * Shows one service provider's shop page. onCreate reads the provider id, internal id, work
 * category, name and avatar URL from the launching Intent, then starts two background requests:
 * one for the provider's profile and one for the provider's photo URLs. The profile task fills the
 * introduction, skill and work-state fields, and its onPostExecute puts them into the text views,
 * the status button and the title. The photo task picks a key set by business_type and loads seven
 * URLs into image views with Picasso. Click handlers named in the layout open the photo viewer,
 * the next detail screens, the dialer, a help dialog and the bottom tabs, and onResume refreshes
 * the login and provider flags that the "me" tab uses.
 */
package com.mivavio.kmbb.activity.service.mys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;
import com.mivavio.kmbb.activity.mes.ShowPhotoActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import org.json.JSONException;
import org.json.JSONObject;

public class S_Activity extends ActionBarActivity {

	/**
	 * One BaseHttp instance serves the server calls of both background tasks.
	 */
	private BaseHttp BH = new BaseHttp();
	private ImageView S_HimageView1, S_imageView0,
			S_imageView1, S_imageView2, S_imageView3, S_imageView4, S_imageView5, S_imageView6;
	private ProgressBar S_progressBarX1, S_progressBarX2;
	private GetServiceProviderThumImgTask mGetServiceProviderThumImgTask;
	private ServiceProviderQueryTask mServiceProviderQueryTask;
	private TextView S_textView1, S_textView13;
	private Button S_button1;
	/**
	 * Starts true and is recomputed in every onResume from the stored Guid, so it reflects the
	 * saved login by the time a click handler reads it.
	 */
	private boolean isLogin = true;
	/**
	 * Written on the background thread by ServiceProviderQueryTask; business_type is also read by
	 * GetServiceProviderThumImgTask to choose between images and images2.
	 */
	private String skill_name, skill, business_type, true_name , imgURL , introduction;
	private boolean is_service_provider = false;
	/**
	 * Filled from the profile's work_state; setworkState shows 1 as busy, 2 as paused and any
	 * other value, including this default 0, as available.
	 */
	private int workState = 0;
	private String S_id;
	/**
	 * Keys read from the photo response when business_type is "false"; images[i] fills
	 * imagesline[i].
	 */
	private String[] images = { "hand", "person", "qualification", "img1", "img2",
			"img3", "img4", "img5", "img6" };
	/**
	 * Keys used for any other business_type; only the first two differ from images, so
	 * qualification and img1 to img6 come from the same keys either way.
	 */
	private String[] images2 = { "business", "tax", "qualification", "img1", "img2",
			"img3", "img4", "img5", "img6" };
	/**
	 * Holds nine photo URLs in key order, but onPostExecute shows only indices 2 to 8. For
	 * example, imagesline[2] (qualification) goes to S_imageView0 and imagesline[8] (img6) goes to
	 * S_imageView6.
	 */
	private String[] imagesline = new String[9];
	private int internalId ;
	private int workCate ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("S_Activity", "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_s);

		Intent intent = this.getIntent();
		// These extras are forwarded unchanged by S_textView2, S_textView3 and S_textView5, so the
		// next screens show the same provider.
		S_id = intent.getStringExtra("S_id");
		internalId = intent.getIntExtra("internalId", 0);
		workCate = intent.getIntExtra("workCate", 0);
		true_name = intent.getStringExtra("true_name");
		imgURL = intent.getStringExtra("imgURL");
		S_HimageView1 = (ImageView) this.findViewById(R.id.S_HimageView1);
		// Both requests target the same view. Picasso keeps only the later request for a target,
		// so the imgURL load is the one that finishes into S_HimageView1.
		Picasso.with(this).load(R.drawable.login_logo).transform(new CircleTransform()).into(S_HimageView1);
		Picasso.with(this).load(imgURL).transform(new CircleTransform()).into(S_HimageView1);

		// The tasks start before the view fields below are looked up. This works because
		// onPostExecute runs on the main thread only after onCreate has returned and every view
		// field is set.
		mServiceProviderQueryTask = new ServiceProviderQueryTask();
		mServiceProviderQueryTask.execute();
		S_textView1 = (TextView) this.findViewById(R.id.S_textView1);
		S_textView13 = (TextView) this.findViewById(R.id.S_textView13);
		if (mGetServiceProviderThumImgTask != null
				&& mGetServiceProviderThumImgTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetServiceProviderThumImgTask.cancel(true);
		}
		mGetServiceProviderThumImgTask = new GetServiceProviderThumImgTask();
		mGetServiceProviderThumImgTask.execute();

		S_imageView0 = (ImageView) this.findViewById(R.id.S_imageView0);
		S_imageView1 = (ImageView) this.findViewById(R.id.S_imageView1);
		S_imageView2 = (ImageView) this.findViewById(R.id.S_imageView2);
		S_imageView3 = (ImageView) this.findViewById(R.id.S_imageView3);
		S_imageView4 = (ImageView) this.findViewById(R.id.S_imageView4);
		S_imageView5 = (ImageView) this.findViewById(R.id.S_imageView5);
		S_imageView6 = (ImageView) this.findViewById(R.id.S_imageView6);
		S_progressBarX1 = (ProgressBar) this.findViewById(R.id.S_progressBarX1);
		S_progressBarX2 = (ProgressBar) this.findViewById(R.id.S_progressBarX2);
		S_button1 = (Button) this.findViewById(R.id.S_button1);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.s, menu);
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}
		// The Up button opens the main screen with this class as the parent tag, without finishing
		// this activity.
		if (id == android.R.id.home) {
			Intent i = new Intent(this, MainNewActivity.class);
			i.putExtra("mParentActivity","com.mivavio.kmbb.activity.service.mys.S_Activity");
			this.startActivity(i);
			
			// 动画
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void B_ImageButtond1(View v) {
		Intent intent = new Intent();
		intent.setClass(getApplicationContext(), MainNewActivity.class);
		// CLEAR_TOP brings an existing MainNewActivity to the front and drops the activities above
		// it; finish() then removes this screen as well.
		intent.setFlags(intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	public void B_ImageButtond2(View v) {
		Intent intent = new Intent(this, ShopActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	/**
	 * Routes the "me" tab using the flags set in onResume: a user who is not logged in goes to
	 * login, a provider account to MeSActivity and any other account to MeActivity.
	 */
	public void B_ImageButtond3(View v) {
		if (!isLogin) {
			Intent intent_login = new Intent(this, LoginAndRegditActivity.class);
			this.startActivity(intent_login);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else if (is_service_provider) {
			Intent intent = new Intent(this, MeSActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			Intent intent = new Intent(this, MeActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}
	
	public void B_ImageButtond4(View v) {
		Intent intent = new Intent(this, More.class);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}
	
	/**
	 * Opens the photo viewer for this provider, passing the tapped view's number as getImageNo (0
	 * here, 1 to 6 in the handlers below). The isFastDoubleClick guard ignores rapid repeat taps,
	 * so one tap starts one viewer.
	 */
	public void S_imageView0(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 0);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView1(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 1);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView2(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 2);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView3(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 3);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView4(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 4);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView5(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 5);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	public void S_imageView6(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, ShowPhotoActivity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("getImageNo", 6);
		startActivityForResult(intent, 1);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	/**
	 * Forwards every provider extra to S2_Activity and finishes, so going back from there does not
	 * return to this screen.
	 */
	public void S_textView2(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, S2_Activity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("internalId", internalId);
		intent.putExtra("workCate", workCate);
		intent.putExtra("true_name", true_name);
		intent.putExtra("imgURL", imgURL);
		startActivity(intent);
		finish();
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	/**
	 * S_textView3 and S_textView5 both open S3_Activity with the same extras and then finish this
	 * screen.
	 */
	public void S_textView3(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, S3_Activity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S2_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("internalId", internalId);
		intent.putExtra("workCate", workCate);
		intent.putExtra("true_name", true_name);
		intent.putExtra("imgURL", imgURL);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		finish();
		}
	}
	
	public void S_textView5(View v){
		if (!Baseclass.isFastDoubleClick()) {
		Intent intent = new Intent(this, S3_Activity.class);
		intent.putExtra("mParentActivity", "com.mivavio.kmbb.S2_Activity");
		intent.putExtra("S_id", S_id);
		intent.putExtra("internalId", internalId);
		intent.putExtra("workCate", workCate);
		intent.putExtra("true_name", true_name);
		intent.putExtra("imgURL", imgURL);
		startActivity(intent);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		finish();
		}
	}
	
	public void S_imageButton2(View v){
		if (!Baseclass.isFastDoubleClick()) {
		// 打开拨号界面并填入客服电话
		Intent in2 = new Intent();
		in2.setAction(Intent.ACTION_DIAL);
		in2.setData(Uri.parse("tel:" + getResources().getString(R.string.service_tel)));
		startActivity(in2);
		this.overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
		}
	}
	
	/**
	 * Builds a help dialog from dialog_custom: the first text is a fixed heading about the service
	 * content of each job category, and the second is the service_text string. The OK listener
	 * does nothing itself; the click only closes the dialog.
	 */
	public void S_TextView6(View v){
		if (!Baseclass.isFastDoubleClick()) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_custom, null);
		TextView DL_textView1 = (TextView) layout.findViewById(R.id.DL_textView1);
        DL_textView1.setText("珂米帮帮各职务类别的服务内容");
        TextView DL_textView2 = (TextView) layout.findViewById(R.id.DL_textView2);
        DL_textView2.setText(R.string.service_text);
		builder.setView(layout).setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
					}
				});
		builder.show();
		}
	}

	/**
	 * Returns "1" on any failure (a State other than 0 included), null when cancelled, and
	 * otherwise the server's Msg. onPostExecute treats any value other than "1" as success.
	 */
	private class ServiceProviderQueryTask extends
			AsyncTask<String, String, String> {
		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					// Request body is {"id": S_id, "isProvider": 0}.
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", S_id);
					ClientKey.put("isProvider", 0);
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("ServiceProviderQueryTask",
							e1.toString() + "json写入出错");
					return "1";
				}
				Log.v("ServiceProviderQueryTask", "content=" + content);
				JSONObject result;
				String responseData = BH.userHS("Member.svc",
						"ServiceProviderQuery", content);
				// After cancel(), AsyncTask calls onCancelled instead of onPostExecute, so this
				// null result is never read there.
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("ServiceProviderQueryTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						String Obj = result.getString("Obj");
						// Obj arrives as a string of JSON with escaped quotes. Stripping every
						// backslash, for example {\"skill\":\"x\"} to {"skill":"x"}, makes it
						// parseable, and it also removes any backslash inside a value.
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						introduction = JObj.getString("introduction");
						skill_name = JObj.getString("skill_name");
						skill = JObj.getString("skill");
						business_type = JObj.getString("business_type");
						true_name = JObj.getString("true_name");
						// A work_state that is not an integer throws NumberFormatException, which
						// the catch below turns into "1", even though the fields above are already
						// set.
						workState = Integer.parseInt(JObj.getString("work_state"));
						Log.v("skill", skill);
					}
					// Only State 0 fills the fields that onPostExecute shows.
					return result.getInt("State") == 0 ? result.getString("Msg") : "1";
				} catch (Exception e) {
					Log.v("ServiceProviderQueryTask",
							e.toString() + " -json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				if (!result.equals("1")) {
					// org.json's getString returns a JSON null as the text "null", so these checks
					// keep the layout's default text when a field is absent.
					if (!introduction.equals("null")) {
						S_textView1.setText(introduction);
					}
					if (!skill_name.equals("null")) {
						S_textView13.setText(skill_name);
					}
					setworkState();
					// The progress bars are hidden only on success; on failure they stay visible
					// and the toast asks the user to try again.
					S_progressBarX1.setVisibility(View.GONE);
					S_progressBarX2.setVisibility(View.GONE);
					setTitle(true_name+"的店铺");
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	private class GetServiceProviderThumImgTask extends
			AsyncTask<String, String, String> {

		protected String doInBackground(String... params) {
			try {
				String content;
				try {
					JSONObject ClientKey = new JSONObject();
					ClientKey.put("id", S_id);
					content = String.valueOf(ClientKey);
				} catch (Exception e1) {
					Log.v("GetServiceProviderThumImgTask",
							e1.toString() + "json写入出错");
					return "1";
				}
				Log.v("GetServiceProviderThumImgTask", "content=" + content);
				JSONObject result;
				// Request body is {"id": S_id}.
				String responseData = BH.userH("DownLoad.svc",
						"GetServiceProviderThumImg", content);
				if (isCancelled()) {
					return null;
				} else if (responseData.equals("false")) {
					Log.v("GetServiceProviderThumImgTask", "content=" + content
							+ "BaseHttp.userH错responseData=" + responseData);
					return "1";
				}
				try {
					result = new JSONObject(responseData);
					if (result.getInt("State") == 0) {
						String Obj = result.getString("Obj");
						JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
						for (int i=0;i<images.length;i++){
							// business_type is written by ServiceProviderQueryTask. With execute()
							// on the default serial executor, that task's background step finishes
							// before this one starts. If it failed and left business_type null,
							// this line throws, the catch below catches it, and the task returns
							// "1", so no photos are shown.
							if(business_type.equals("false")){
								imagesline[i] = JObj.getString(images[i]);
							}else {
								imagesline[i] = JObj.getString(images2[i]);
							}
						}
					}
					return result.getInt("State") == 0 ? result.getString("Msg") : "1";
				} catch (Exception e) {
					Log.v("GetServiceProviderThumImgTask",
							e.toString() + " -json解析出错");
					return "1";
				}
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
			return "1";
		}

		@Override
		protected void onPostExecute(String result) {
			if (!isCancelled()) {
				if (!result.equals("1")) {
					// Each of the seven views gets the URL at its index unless the server sent
					// null, and bg_image is shown while loading and after a failed load.
					if (!imagesline[2].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[2]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
								.into(S_imageView0);
					}
					if (!imagesline[3].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[3]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView1);
					}
					if (!imagesline[4].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[4]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView2);
					}
					if (!imagesline[5].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[5]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView3);
					}
					if (!imagesline[6].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[6]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView4);
					}
					if (!imagesline[7].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[7]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView5);
					}
					if (!imagesline[8].equals("null")) {
						Picasso.with(getApplicationContext()).load(imagesline[8]).placeholder(R.drawable.bg_image).error(R.drawable.bg_image)
						.into(S_imageView6);
					}
				} else {
					Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * Sets the status button's text and background from workState. 1 shows busy and 2 shows
	 * service paused, both with shape_button3; any other value shows available with shape_button.
	 */
	private void setworkState(){
		if(workState == 1){
			S_button1.setText("在忙");
			S_button1.setBackgroundResource(R.drawable.shape_button3);
		}else if (workState == 2){
			S_button1.setText("暂停服务");
			S_button1.setBackgroundResource(R.drawable.shape_button3);
		}else {
			S_button1.setText("有空");
			S_button1.setBackgroundResource(R.drawable.shape_button);
		}
	}

	// 返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens the main screen, then super.onKeyDown runs the default back handling, which
		// finishes this activity.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent i = new Intent(this, MainNewActivity.class);
			i.putExtra("mParentActivity", "com.mivavio.kmbb.activity.service.mys.S_Activity");
			this.startActivity(i);
			this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Cancels unfinished tasks, so onCancelled runs instead of onPostExecute and no view of the
	 * destroyed activity is touched.
	 */
	@Override
	protected void onDestroy() {
		// 取消网络线程
		if (mGetServiceProviderThumImgTask != null
				&& mGetServiceProviderThumImgTask.getStatus() != AsyncTask.Status.FINISHED) {
			mGetServiceProviderThumImgTask.cancel(true);
		}
		if (mServiceProviderQueryTask != null
				&& mServiceProviderQueryTask.getStatus() != AsyncTask.Status.FINISHED) {
			mServiceProviderQueryTask.cancel(true);
		}
		super.onDestroy();
	}

	// 数据统计
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with StatService.onResume in onResume, so each visible period of this screen is
		// reported to the stats service.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		SharedPreferences sharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE);
		// The user counts as logged in when SP1 holds a non-empty Guid.
		isLogin = !sharedPreferences.getString("Guid", "").equals("");
		try {
			// The stored Obj is JSON whose own "Obj" field is an escaped JSON string, unescaped
			// the same way as the server responses. If parsing fails, the exception is caught and
			// is_service_provider keeps its previous value, which is false at first.
			JSONObject ObjObject = new JSONObject(sharedPreferences.getString("Obj", ""));
			is_service_provider = new JSONObject(ObjObject.getString("Obj").replace("\\", ""))
					.getBoolean("is_service_provider");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.onResume();
		StatService.onResume(this);
	}
}
