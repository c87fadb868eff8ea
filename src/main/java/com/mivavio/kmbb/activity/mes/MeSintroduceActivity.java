/*
 * Lets a service provider edit their self-introduction and save it to the server. onCreate fills
 * the editor from the "introduction" extra; when the extra equals the placeholder text, that text
 * is shown only as a hint. MESI_button shows a blocking progress dialog and runs
 * ServiceProviderEditIntroductionTask, which posts the user id and the edited text. On State 0 the
 * task returns the new text to the caller with result code 1 and closes the screen; the server's
 * Msg is shown as a toast, and transport or parse failures show a network toast.
 */
package com.mivavio.kmbb.activity.mes;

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
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class MeSintroduceActivity extends ActionBarActivity {
    private Data data;
    private EditText MESI_editText;
    private String introduction;
    private BaseHttp BH = new BaseHttp();
    private ServiceProviderEditIntroductionTask mServiceProviderEditIntroductionTask;//修改 自我介绍
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_sintroduce);
        data = (Data) getApplication();
        Intent intent = this.getIntent();
        introduction = intent.getStringExtra("introduction");

        MESI_editText = (EditText) this.findViewById(R.id.MESI_editText);
        // The placeholder text is shown as a hint so the editor starts empty; any other text is
        // prefilled for editing.
        if (introduction.equals("给大家介绍一下您吧")) {
            MESI_editText.setHint(introduction);
        } else {
            MESI_editText.setText(introduction);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.me_sintroduce, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void MESI_button(View view) {
        if (!Baseclass.isFastDoubleClick()) {
            // The dialog has no title and cannot be dismissed by touch or Back, so the user waits
            // until onPostExecute dismisses it.
            progressDialog = new ProgressDialog(this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("更新自我介绍");
            progressDialog.setCancelable(false);
            progressDialog.show();

            // Cancels an earlier save still running, so only the latest text is sent.
            if (mServiceProviderEditIntroductionTask != null && mServiceProviderEditIntroductionTask.getStatus() != AsyncTask.Status.FINISHED) {
                mServiceProviderEditIntroductionTask.cancel(true);
            }

            mServiceProviderEditIntroductionTask = new ServiceProviderEditIntroductionTask();
            mServiceProviderEditIntroductionTask.execute();

        }
    }

    private class ServiceProviderEditIntroductionTask extends AsyncTask<String, String, String> {
        final String LogTAG = "ATlogin_out";

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                // Dismissed only for a delivered result; AsyncTask does not call onPostExecute for
                // a cancelled task.
                progressDialog.dismiss();
                if (!result.equals("1")) {
                    // Here the result is the server's Msg, shown for a successful save and for a
                    // rejected one alike.
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String result;
            try {
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    // The request body is the user id from the application Data plus the editor's
                    // current text.
                    ClientKey.put("id", data.getid());
                    ClientKey.put("introduction", MESI_editText.getText().toString());

                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);
                String responseData = BH.userHS("Member.svc", "ServiceProviderEditIntroduction", content);


                if (isCancelled()) {
                    return null;
                }
                // BaseHttp reports a failed call as the string "false", which becomes failure "1".
                if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                } else {
                    try {
                        JSONObject resultJson = new JSONObject(responseData);

                        // State 0 hands the saved text back in an "introduction" extra with result
                        // code 1 and finishes; any other state only returns Msg.
                        if (resultJson.getInt("State") == 0) {
                            Log.v(LogTAG, resultJson.getString("Msg") + "==========");

                            Intent data=new Intent();
                            data.putExtra("introduction", MESI_editText.getText().toString());
                            setResult(1, data);
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        result = resultJson.getString("Msg");
                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + "json解析出错");
                        return "1";
                    }

                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }

            return result;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops a save still running so its callback cannot touch the dismissed dialog after the
        // activity is gone.
        if (mServiceProviderEditIntroductionTask != null && mServiceProviderEditIntroductionTask.getStatus() != AsyncTask.Status.FINISHED) {
            mServiceProviderEditIntroductionTask.cancel(true);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Statistics page tracking: paused here and resumed in onResume.
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
