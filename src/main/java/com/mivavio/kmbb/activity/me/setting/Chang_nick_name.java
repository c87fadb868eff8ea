/*
 * Lets the user change their nickname and submit it to the member service. onCreate fills the
 * field from the nickname held in the Data application object. CN_button checks the text with
 * RegularUtil.checkNameNoNo, shows a blocking progress dialog and starts MemberEditNickName. On
 * State 0, that task writes the name into the cached user record in "SP1", calls mydata.init(),
 * returns the name with result code 1 and closes the screen. onPostExecute dismisses the dialog
 * and shows a toast with the server's Msg or, when the task returned "1", a generic network
 * message.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * 类 名 称：Chang_nick_name
 *
 * 类 描 述：获取用户输入的nick_name，然后发送到服务器
 *
 */
public class Chang_nick_name extends ActionBarActivity {
    private BaseHttp BH = new BaseHttp();
    private EditText CN_editText;
    /**
     * Application object that provides the current nickname and member id; it is re-initialised
     * after a successful change.
     */
    private Data mydata;
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_nick_name);
        mydata = (Data) getApplication();

        CN_editText = (EditText) findViewById(R.id.CN_editText);
        // The field starts from the current name held in Data, not from an intent extra.
        CN_editText.setText(mydata.getnick_name());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chang_nick_name, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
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
     * Double taps are dropped, and invalid names stop here without contacting the server.
     */
    public void CN_button(View v) {
        if (Baseclass.isFastDoubleClick()) {
            return;
        }
        if (!RegularUtil.checkNameNoNo(this, CN_editText.getText().toString())) {
            return;
        } else {
            // Because the dialog cannot be cancelled, the user stays on this screen until
            // onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("更新用户名");
            progressDialog.setCancelable(false);
            progressDialog.show();
            MemberEditNickName alt = new MemberEditNickName();
            alt.execute();
        }
    }

    /**
     * Produces "1" on any failure and the server's Msg otherwise; onPostExecute turns that into a
     * toast.
     */
    private class MemberEditNickName extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String json;
            try {
//================================== JSON数据封装 ======================================
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("id", mydata.getid());
                    // The request uses the key "nickName", while the cached record written below
                    // uses "nick_name".
                    ClientKey.put("nickName", CN_editText.getText().toString());
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v("ATlogin_out", e.toString() + "json写入出错");
                    return "1";
                }
//================================== 基本HTTP网络请求和返回数据 ============================
                Log.v("ATlogin_out", "content=" + content);
                String responseData = BH.userHS("Member.svc", "MemberEditNickName", content);
                // The string "false" is BaseHttp.userHS's failure value. A null response throws on
                // equals and falls through to the outer catch.
                if (responseData.equals("false")) {
                    Log.v("ATlogin_out", "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                }
//================================== 处理返回值 =======================================
                try {

                    JSONObject obj = new JSONObject(responseData);
                    // Only State 0 rewrites the cache and closes the screen; other states only
                    // show Msg.
                    if (obj.getInt("State") == 0) {
                        SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
                        String DL_obj = sp.getString("Obj", null);
                        SharedPreferences mySharedPreferences = getSharedPreferences("SP1", MODE_PRIVATE);
                        SharedPreferences.Editor editor = mySharedPreferences.edit();
                        JSONObject DL_json = new JSONObject(DL_obj);
                        // The outer cached object carries the user record as a string under "Obj",
                        // and backslashes are removed before that string is parsed as JSON.
                        JSONObject DL_user = new JSONObject(DL_json.getString("Obj").replace("\\", ""));
                        DL_user.put("nick_name", CN_editText.getText().toString());
                        DL_json.put("Obj", DL_user.toString());
                        // Stores the record back as a string nested in the outer object, the same
                        // shape it was read from.
                        editor.putString("Obj", DL_json.toString());
                        editor.commit();
                        // Called only after commit, so it runs once the new name is already saved
                        // in SP1.
                        mydata.init();
                        Log.v("ATlogin_out", obj.getString("Msg") + "==========");
                        Intent intent = new Intent();
                        intent.putExtra("nick_name", CN_editText.getText().toString());
                        // The caller receives the new name under "nick_name" with result code 1.
                        setResult(1, intent);
                        finish();
                        overridePendingTransition(R.anim.push_right_in,
                                R.anim.push_right_out);
                    }
                    // Also set after a successful update, so the toast shows the server's Msg
                    // either way. An exception while rewriting the cache reports "1".
                    json=obj.getString("Msg");
                } catch (Exception e) {
                    Log.v("ATlogin_out", e.toString() + "json解析出错");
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
            // The same "1" marker covers JSON build errors, HTTP failure and replies that cannot
            // be parsed.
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
        // Pause and resume are reported in pairs to the Baidu statistics SDK for this screen.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

}
