/*
 * Logs in the account just registered and stores the session before the user can leave the screen.
 * onCreate reads the intent extras through initData and then calls login, which shows a progress
 * dialog and runs ATlogin_in. The task posts phone, pwd, device model, SDK version and screen size
 * to Member.svc MemberLogin. On State 0 it writes Guid, the user JSON and default settings into
 * the "SP1" preferences, sets the JPush alias and tags, and calls init() on the Data application
 * object. onPostExecute sets isFinish and isFailed, which doClick and onKeyDown read to choose
 * between logging in again, moving on or showing a wait toast.
 */
package com.mivavio.kmbb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.mes.MeSActivity;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shown after registration. It logs the new account in straight away and only lets the user move
 * on once that login has succeeded; after a failed login a button tap logs in again.
 */
public class RegistSucceedActivity extends ActionBarActivity
{
	private final String TAG="RegistSucceedActivity";
	private ProgressDialog progressDialog;
	private Data mydata;
	/**
	 * Static, so every instance of this activity shares one BaseHttp; only userHS is called on it
	 * here.
	 */
	public static final BaseHttp BH = new BaseHttp();
	private String true_name,imgURL;
	private String S_id;
	private int internalId;
	private int workCate;
	
	private String whatClass="";
	private String phone="";
	private String pwd="";
	
	/**
	 * Read from the "isServicer" extra; in doClick it picks MeSActivity or MeActivity.
	 */
	private Boolean isService=false;
	/**
	 * Becomes true only after a login whose response had State 0 and reached the end of that
	 * branch.
	 */
	private Boolean isFinish=false;
	/**
	 * True after a finished attempt that did not succeed; doClick clears it before retrying.
	 */
	private Boolean isFailed=false;
	
	private String phoneScreenSize;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_succeed);
		Log.i("registsucceed=====","调用了onCreate()方法");
		initData();
		// Assigned before login() so the background task can call mydata.init() on success.
		mydata = (Data)getApplication();
		Log.i("跳转到注册成功....","mydata="+mydata.toString());
		login();
	}
	
	//初始化传进来的数据
	private void  initData()
	{
		Intent i = getIntent();
		whatClass = i.getStringExtra("whatClass");
		S_id = i.getStringExtra("S_id");
		internalId = i.getIntExtra("internalId", 0);
		workCate= i.getIntExtra("workCate", 0);
		true_name = i.getStringExtra("true_name");
		imgURL = i.getStringExtra("imgURL");
		phone = i.getStringExtra("phone");
		pwd = i.getStringExtra("pwd");
		
		// The extra key is "isServicer", not the field name.
		isService=i.getBooleanExtra("isServicer", false);
		int mScreenWidth = getResources().getDisplayMetrics().widthPixels; // 获取屏幕分辨率宽度
		int mScreenHeight = getResources().getDisplayMetrics().heightPixels;
		// A 1080 by 1920 display gives "1080*1920"; it is sent with the login request.
		phoneScreenSize=mScreenWidth+"*"+mScreenHeight;
	}
	
	//登陆后台
	private void login()
	{
		// Each login() call builds a new dialog; the one from a failed attempt was already
		// dismissed in onPostExecute.
		progressDialog = new ProgressDialog(this,R.style.dialog);
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setCanceledOnTouchOutside(false);// 设置点击进度对话框外的区域对话框不消失
		progressDialog.setMessage("后台登陆中");
		// The dialog cannot be cancelled, so the buttons stay out of reach until the task returns.
		// Back is also swallowed in onKeyDown unless the login failed.
		progressDialog.setCancelable(false);
		progressDialog.show();
		ATlogin_in loginTask = new ATlogin_in();
		loginTask.execute();
	}
	
	//后台登录异步类
	private class ATlogin_in extends AsyncTask<String, String, String> {
		private JSONObject result2;
		/**
		 * Set only at the end of the State 0 branch, so a server reply with any other State leaves
		 * it false.
		 */
		private boolean loggedIn=false;
		
		@Override
		protected void onPostExecute(String result)
		{
			progressDialog.setMessage("已登录");
			progressDialog.dismiss();
			// "1" is the task's own failure marker. Any other string is the server's Msg text,
			// which is shown; only a successful login (State 0) unlocks both buttons.
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,Toast.LENGTH_SHORT).show();
				// Because this copies loggedIn, a server message with a non-zero State leaves
				// isFinish false.
				isFinish=loggedIn;
			}else {
				Toast.makeText(getApplicationContext(), "登录失败,请重试", Toast.LENGTH_SHORT).show();
			}
			// On the "1" path isFinish is left as it was, which is still false, so isFailed
			// becomes true.
			isFailed=!isFinish;
		}

		@Override
		protected String doInBackground(String... params) 
		{
			String result = "";
			JSONObject ClientKey = new JSONObject();
			String content;
			try 
			{
				ClientKey.put("loginName", phone);
				ClientKey.put("pwd", pwd);
				ClientKey.put("phoneModel",Build.MODEL);
				// For example, SDK "19" and release "4.4.2" give "19_4.4.2".
				ClientKey.put("version",Build.VERSION.SDK + "_" + Build.VERSION.RELEASE);
				ClientKey.put("phoneScreenSize", phoneScreenSize);	
				content = ClientKey.toString();
			}
			catch (Exception e) {
				Log.v("注册成功的后台登陆----ATlogin_in",e.toString() + "json写入出错");
				result = "1";
				return result;
			}
			Log.v("注册成功的后台登陆----ATlogin_in", "loginName="+ phone);
			String responseData = BH.userHS("Member.svc","MemberLogin", content);
			Log.i("放回的数据包","返回的数据包==="+responseData);
			// The literal string "false" is the failure result from userHS.
			if (responseData.equals("false")) {
				Log.v("注册成功的后台登陆----ATlogin_in","BaseHttp.userH错"+ "responseData=" + responseData);
				result = "1";
			} else {
				try {
					JSONObject result1 = new JSONObject(responseData);
					if (result1.getInt("State") == 0) {
						Log.i("登录成功时返回的结果","result="+result1);
						// ServiceNewActivity reads Guid and Oldid from this same "SP1" file to
						// tell whether the user is logged in.
						SharedPreferences.Editor editor = getSharedPreferences("SP1",MODE_PRIVATE).edit();
						editor.putString("Guid", result1.getString("Guid").toString());
						// Oldid gets the same Guid value as Guid.
						editor.putString("Oldid", result1.getString("Guid").toString());
						editor.putString("ImageHeader", "0");	
						editor.putString("ImageHeaderS", "0");		
						editor.putString("GetOrder", "true");
						editor.putString("sound", "true");
						editor.putString("vibrate", "true");
						try {
							// Obj is itself a JSON string holding "user", "tags" and, for
							// providers, "provider".
							String Obj1 = result1.getString("Obj");
							result2 = new JSONObject(Obj1);
							String Obj = result2.getString("user");
							// Replaces Obj with just the user string, so the stored "Obj" holds
							// the whole response with the user data in place of the full object.
							result1.put("Obj", Obj);
							editor.putString("Obj",result1.toString());
							JSONObject JObj = new JSONObject(Obj.replace("\\",""));
							Set<String> set = new HashSet<String>();
							// A tags value of "a,b,a" gives the set {a, b}; the HashSet drops
							// duplicates.
							String str[] = result2.getString("tags").split(",");
							Log.v("Jpush", str.toString());
							for (int i = 0; i < str.length; i++) {
								set.add(str[i]);
							}
							// The alias is the account's Guid; the outcome arrives asynchronously
							// in mTagsCallback.
							JPushInterface.setAliasAndTags(RegistSucceedActivity.this, result1.getString("Guid"),set, mTagsCallback);
							// true_name is stored only for service providers, taken from the
							// separate provider JSON.
							if (JObj.getBoolean("is_service_provider")) {
								String ProviderObj = result2.getString("provider");
								JSONObject ProviderJObj = new JSONObject(ProviderObj.replace("\\",""));
								editor.putString("true_name",ProviderJObj.getString("true_name"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Committed before mydata.init() runs, so the stored values are already
						// written at that point.
						editor.commit();
						mydata.init();
						loggedIn=true;
						Log.i("登录成功后....","mydata="+mydata.toString());
					}
					// Msg is returned for every State and becomes the toast text; if Msg is
					// missing, the outer catch turns the result into "1".
					result = result1.getString("Msg");
				} catch (Exception e) {
					e.printStackTrace();
					Log.v("注册成功的后台登陆----ATlogin_in",e.toString() + "json解析出错");
					result = "1";
				}
			}
			return result;
		}
	}
	
	
	public void doClick(View view)
	{
		Log.i("info--RegistSucceed--", "isService==="+isService);
		// After a failed login either button logs in again.
		if (isFailed)
		{
			isFailed=false;
			login();
			return;
		}
		switch (view.getId()) 
		{
		case R.id.button1:
			if (isFinish) 
			{
				Intent i=new Intent(this,UpgradeActivity.class);
				startActivity(i);
				// finish() drops this screen from the back stack, so back does not return to it.
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
			else 
			{
				Toast.makeText(this, "请稍等再重试,正在登录后台", Toast.LENGTH_LONG).show();
			}
			break;

		// Opens the provider or customer home screen and passes a flag saying the user came from
		// here.
		case R.id.button2:	
			if (isFinish) 
			{
				Boolean comeFromRgistSucceedActivity=true;
				if (isService) 
				{
					Intent intent2 = new Intent(this,MeSActivity.class);
					intent2.putExtra("comeFromRgistSucceedActivity", comeFromRgistSucceedActivity);
					startActivity(intent2);	
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
				else 
				{
					Intent intent2 = new Intent(this,MeActivity.class);
					intent2.putExtra("comeFromRgistSucceedActivity", comeFromRgistSucceedActivity);
					startActivity(intent2);	
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}			
			}
			else 
			{
				Toast.makeText(this, "请稍等再重试,正在登录后台", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.regist_succeed, menu);
		return true;
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.i("registsucceed=====","调用了onPause()方法");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.i("registsucceed=====","调用了onResume()方法");
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// KEYCODE_BACK is a static constant, reached here through the event instance.
		if (keyCode == event.KEYCODE_BACK && !isFailed) 
		{
			// Returning false without calling super keeps back from closing this screen while
			// the login runs or once it has succeeded; after a failed login back closes it.
			return false;
		}else 
		{
			return super.onKeyDown(keyCode, event);
		}

	}
	
	
	//返回标签别名设置的结果调用接口
		private final TagAliasCallback mTagsCallback = new TagAliasCallback() 
		{	
				@Override
				public void gotResult(int code, String alias, Set<String> tags) 
				{
					String logs;
					switch (code) 
					{
					case 0:
						logs = "Set tag and alias success";
						Log.i(TAG, logs);
						break;
					case 6002:
						logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
						Log.i(TAG, logs);
						break;
					default:
						logs = "Failed with errorCode = " + code;
						Log.e(TAG, logs);
					}				
			}	
		};
	
	
}
