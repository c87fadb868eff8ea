/*
 * Runs a login screen. On creation it fills the account field with "CM" plus any stored Guid (or
 * the older Oldid), shows a round avatar from a cached image file or a bundled drawable, and
 * records the screen size. The login button checks both fields, shows a blocking progress dialog
 * and starts a background task that sends the credentials as JSON to MemberLogin. When State is 0
 * the task stores the Guid, the profile JSON and default flags in SP1 and reinitialises the shared
 * Data. The returned message then decides whether the screen closes or the password is cleared.
 */
package com.mivavio.kmbb.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Service.GetOrderService;
import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends ActionBarActivity {
	private Baseclass BC = new Baseclass();
	private BaseHttp BH = new BaseHttp();
	private ProgressDialog progressDialog;
	/**
	 * id and pwd are captured when the button is tapped; the background task reads pwd and
	 * phoneScreenSize from these fields.
	 */
	private String id = "", pwd = "", phoneScreenSize;
	private EditText editTextL_1, editTextL_2;
	private Bitmap bitmap;
	private Data mydata;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		mydata = (Data) getApplication();
		editTextL_1 = (EditText) findViewById(R.id.editTextL_1);
		editTextL_2 = (EditText) findViewById(R.id.editTextL_2);

		// Guid is applied after Oldid, so it wins when both exist. For example, Guid "123" shows
		// as "CM123".
		SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
		editTextL_1.setText("CM");
		String Oldid = sp.getString("Oldid", null);
		if (!TextUtils.isEmpty(Oldid)) {
			editTextL_1.setText("CM" + Oldid);
		}
		String Guid = sp.getString("Guid", null);
		if (!TextUtils.isEmpty(Guid)) {
			editTextL_1.setText("CM" + Guid);
		}
		editTextL_1 = (EditText) findViewById(R.id.editTextL_1);

		ImageView imageHeader = (ImageView) findViewById(R.id.LG_imageView1);
		SharedPreferences sp_LastLogin = getSharedPreferences("SP_LastLogin",
				MODE_PRIVATE);
		// This local id shadows the field. When no last login is stored, the lookup uses the file
		// name "ImageHeader0".
		String id = sp_LastLogin.getString("last_Login_id", "0");
		bitmap = BC.getBitmap("/KMBB/images/", "ImageHeader" + id);
		if (bitmap != null) {
			imageHeader.setImageBitmap(BC.toRoundBitmap(bitmap));
			// The loaded bitmap is recycled after it is passed to toRoundBitmap; the image view
			// shows the result of toRoundBitmap.
			bitmap.recycle();
			System.gc();
		} else {
			imageHeader.setImageBitmap(BC.toRoundBitmap(BC
					.drawableToBitamp(getResources().getDrawable(
							R.drawable.header))));
		}

		WindowManager wm = this.getWindowManager();
		// Formatted as width*height, e.g. "720*1280", and sent with the login request.
		phoneScreenSize = wm.getDefaultDisplay().getWidth() + "*" + wm.getDefaultDisplay().getHeight();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.login, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// 判断点击的是哪个菜单项，并有针对性的做出响应
		if (id == R.id.regedit) {
			Intent getIntent = getIntent();
			String S_id = getIntent.getStringExtra("S_id");
			// Caller extras are passed through to the registration screen. The int extras fall
			// back to 0 when absent.
			int internalId = getIntent.getIntExtra("internalId", 0);
			int workCate = getIntent.getIntExtra("work Cate", 0);
			String true_name = getIntent.getStringExtra("true_name");
			String imgURL = getIntent.getStringExtra("imgURL");
			String whatClass = getIntent.getStringExtra("whatClass");
			Intent intent_LoginAndRegditActivity = new Intent(Login.this,
					LoginAndRegditActivity.class);
			intent_LoginAndRegditActivity.putExtra("whatClass", whatClass);
			intent_LoginAndRegditActivity.putExtra("S_id", S_id);
			intent_LoginAndRegditActivity.putExtra("internalId", internalId);
			intent_LoginAndRegditActivity.putExtra("workCate", workCate);
			intent_LoginAndRegditActivity.putExtra("true_name", true_name);
			intent_LoginAndRegditActivity.putExtra("imgURL", imgURL);
			startActivity(intent_LoginAndRegditActivity);
		} else if (id == android.R.id.home) {
			finish();
			// The slide-right animation must be set right after finish() to replace the default
			// exit transition.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void login_button(View view) {
		// 防止快速重复点击
		if (Baseclass.isFastDoubleClick()) {
			return;
		} else {
			// replace removes every "CM", not just the prefix: "CM12CM" becomes "12", and a bare
			// "CM" counts as empty.
			id = editTextL_1.getText().toString().replace("CM", "");
			if (id.equals("")) {
				BC.showToast(this, "用户名不能为空！");
				return;
			}
			pwd = editTextL_2.getText().toString();
			if (pwd.equals("")) {
				BC.showToast(this, "密码不能为空！");
				return;
			}
			// The dialog is non-cancelable, so it stays until onPostExecute dismisses it.
			progressDialog = new ProgressDialog(this, R.style.dialog);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setMessage("登录中");
			progressDialog.setCancelable(false);
			progressDialog.show();
			ATlogin_in ATlogin_in = new ATlogin_in();
			ATlogin_in.execute();
		}
	}

	private class ATlogin_in extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... param) {
			// "1" marks any failure; onPostExecute turns it into a generic retry toast.
			String result = "";
			try {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject();
					// loginName is taken from the field with its CM prefix, unlike the stripped
					// id; the password is sent only as its MD5 digest.
					jsonObject.put("loginName", editTextL_1.getText().toString());
					jsonObject.put("pwd", BaseHttp.stringToMD5(pwd));
					jsonObject.put("phoneModel", Build.MODEL);
					jsonObject.put("version", Build.VERSION.SDK + "_"
							+ Build.VERSION.RELEASE);
					jsonObject.put("phoneScreenSize", phoneScreenSize);
				} catch (Exception e) {
					Log.v("ATlogin_in", e.toString() + "json写入出错");
					return "1";
				}
				String content = String.valueOf(jsonObject);// 将json格式的数据转换成字符串
				String responseData = BH.userHS("Member.svc", "MemberLogin",
						content);// 发送请求，获取服务器反馈数据
				Log.v("ATlogin_in", "responseData=" + responseData);
				// A literal "false" response is treated as a request failure.
				if (responseData.equals("false")) {
					Log.v("ATlogin_in", "BaseHttp.userH错"
							+ "responseData=" + responseData);
					return "1";
				}
				try {
					JSONObject jsonObject2 = new JSONObject(responseData);
					int state = jsonObject2.getInt("State");
					// State 0 is the only branch that writes preferences. The Guid is stored both
					// as Guid and as Oldid, which onCreate reads back.
					if (state == 0) {
						Log.i("登录成功时返回的结果", "result=" + jsonObject2);
						SharedPreferences sp = getSharedPreferences("SP1",
								MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						String Guid = jsonObject2.getString("Guid").toString();
						editor.putString("Guid", Guid);
						editor.putString("Oldid", jsonObject2.getString("Guid")
								.toString());
						editor.putString("ImageHeader", "0");
						editor.putString("ImageHeaderS", "0");
						editor.putString("GetOrder", "true");
						editor.putString("sound", "true");
						editor.putString("vibrate", "true");
						try {
							// Obj is replaced by its nested user string before the whole response
							// is saved under "Obj".
							String Tobj = jsonObject2.getString("Obj");
							JSONObject jsonObject3 = new JSONObject(Tobj);
							Tobj = jsonObject3.getString("user");
							jsonObject2.put("Obj", Tobj);
							editor.putString("Obj", jsonObject2.toString());
							try {
								// Backslashes are stripped before parsing. When
								// is_service_provider is true, the provider's true_name is also
								// stored.
								JSONObject jsonObject4 = new JSONObject(
										Tobj.replace("\\", ""));
								boolean is_service_provider = jsonObject4
										.getBoolean("is_service_provider");
								if (is_service_provider) {
									String provider = jsonObject3
											.getString("provider");
									JSONObject jsonObject5 = new JSONObject(
											provider.replace("\\", ""));
									String true_name = jsonObject5
											.getString("true_name");
									editor.putString("true_name", true_name);
								}
							} catch (JSONException e) {
								// Parse errors in the nested data are only printed; the flags and
								// Guid written earlier are still committed.
								e.printStackTrace();
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}

						// commit() writes synchronously, so the values are saved before Data is
						// reinitialised.
						editor.commit();
						mydata.init();// 初始化Data
					}
					// Msg is returned for any State, so the server's text is shown on failure too.
					result = jsonObject2.getString("Msg");
				} catch (Exception e) {
					Log.v("ATlogin_in", e.toString() + "json解析出错");
					return "1";
				}
			} catch (NullPointerException e2) {
				e2.printStackTrace();
				result = "1";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			progressDialog.dismiss();
			if (!result.equals("1")) {
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				if (result.equals("登录成功")) {
					// The order service starts only when login, order taking and provider status
					// are all true in Data.
					if (mydata.getisLogin() && mydata.getGetOrder()
							&& mydata.getis_service_provider()) {
						getApplicationContext().startService(
								new Intent(getApplicationContext(),
										GetOrderService.class));
					}

					finish();
				} else {
					// Any other server message keeps the account and clears only the password for
					// another try.
					editTextL_2.setText("");
				}
			} else {
				Toast.makeText(getApplicationContext(), "登录失败,请重试",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the onResume call so the statistics library can time this screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

}
