/*
 * Collects the current password, a new one and its confirmation, and sends the change to the
 * member service. CP_button validates all three fields with RegularUtil.checkPassword and checks
 * that the two new entries match, focusing the first field that fails. On success it shows a
 * blocking progress dialog and runs MemberEditPassword, which sends the id with both passwords
 * passed through BaseHttp.stringToMD5. When the server returns State 0, the screen closes with
 * result code 4, and no cached preferences are changed here. onPostExecute dismisses the dialog
 * and shows a toast with the server's Msg, or a network message when the task returned "1".
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.RegularUtil;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

/**
 * 类 名 称：Chang_passwd
 * <p/>
 * 类 描 述：获取用户输入的密码，然后发送到服务器
 */
public class Chang_passwd extends ActionBarActivity {
    /**
     * Old password, new password and confirmation of the new password, in that order.
     */
    private EditText CP_editText, CP_editText1, CP_editText2;
    /**
     * Used only for showToast when the confirmation does not match.
     */
    private Baseclass BC = new Baseclass();
    private BaseHttp BH = new BaseHttp();
    private ProgressDialog progressDialog;
    private Data mydata;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_passwd);
        mydata = (Data) getApplication();
        CP_editText = (EditText) findViewById(R.id.CP_editText);
        CP_editText1 = (EditText) findViewById(R.id.CP_editText1);
        CP_editText2 = (EditText) findViewById(R.id.CP_editText2);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.chang_passwd, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The checks run in order and stop at the first failure: old, new, confirmation, then equality
     * of new and confirmation. If both new entries are well-formed but differ, the confirmation
     * field gets focus and a toast appears.
     */
    public void CP_button(View v) {
        if (Baseclass.isFastDoubleClick()) {
            return;
        }
        if (!RegularUtil.checkPassword(this, CP_editText.getText().toString())) {
            CP_editText.requestFocus();
        } else if (!RegularUtil.checkPassword(this, CP_editText1.getText().toString())) {
            CP_editText1.requestFocus();
        } else if (!RegularUtil.checkPassword(this, CP_editText2.getText().toString())) {
            CP_editText2.requestFocus();
        } else if (!CP_editText2.getText().toString().equals(CP_editText1.getText().toString())) {
            CP_editText2.requestFocus();
            BC.showToast(this, "两次输入密码不相同");
        } else {
            // The dialog cannot be cancelled and stays up until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(Chang_passwd.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("更新密码");
            progressDialog.setCancelable(false);
            progressDialog.show();
            MemberEditPassword alt = new MemberEditPassword();
            alt.execute();
        }
    }

    /**
     * Returns "1" on any failure, and otherwise the server's Msg for onPostExecute to show.
     */
    private class MemberEditPassword extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            String json;
            try {
//================================== JSON数据封装 =====================================
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("id", mydata.getid());
                    // The new password goes under "newpwd" and the current one under "pwd"; each
                    // is passed through BaseHttp.stringToMD5 rather than sent as typed.
                    ClientKey.put("newpwd", BaseHttp.stringToMD5(CP_editText1.getText().toString()));
                    ClientKey.put("pwd", BaseHttp.stringToMD5(CP_editText.getText().toString()));
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v("MemberEditPassword", e.toString() + "json写入出错");
                    return "1";
                }
//================================== 基本HTTP网络请求和返回数据 ============================
                String responseData = BH.userHS("Member.svc", "MemberEditPassword", content);
                // userHS returns "false" on failure. A null response throws here and is caught as
                // a NullPointerException below.
                if (responseData.equals("false")) {
                    Log.v("MemberEditPassword", "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                }
//================================== 处理返回值 ========================================
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // State 0 closes the screen with result code 4 and an intent that carries no
                    // extras. Other states leave the form open and show Msg.
                    if (obj.getInt("State") == 0) {
                        Intent intent = new Intent();
                        setResult(4, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                    // Msg is read in both cases, so a successful change also shows the server's
                    // message.
                    json = obj.getString("Msg");
                } catch (Exception e) {
                    Log.v("MemberEditPassword", e.toString() + "json解析出错");
                    json = "1";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                json = "1";
            }
            return json;
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            // A Msg of exactly "1" would show the network text, because it matches the failure
            // marker.
            if (result.equals("1")) {
                Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the screen's pause to the Baidu statistics SDK, paired with onResume below.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
