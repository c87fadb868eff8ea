/*
 * Lets the user pick skills from a two-level list and saves the choice. onCreate shows a progress
 * dialog and starts GetServiceSkillIdTask, which fetches every skill as flat JSON rows into
 * listdata. On success, initData groups those rows into GroupItem headers with ChildrenItem lists
 * and hands them, with the incoming skill ids, to ListViewAdapter. The save button runs getSkill
 * to join the checked child ids, then ServiceProviderEditSkillTask posts them with the id from the
 * Data application object; a State of 0 returns the string under result code 3 and closes the
 * screen. Both tasks share one progressDialog field and report failure as the string "1".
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
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.adapter.ListViewAdapter;
import com.mivavio.kmbb.entity.ChildrenItem;
import com.mivavio.kmbb.entity.GroupItem;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置技能
 *
 */
public class MeSskillsActivity extends ActionBarActivity {
    /**
     * Shared HTTP helper; both tasks call its userHS with a service name, a method name and a JSON
     * body string.
     */
    private BaseHttp BH = new BaseHttp();
    private GetServiceSkillIdTask mGetServiceSkillIdTask;
    private ServiceProviderEditSkillTask mServiceProviderEditSkillTask;

    /**
     * Application object cast in onCreate; its getid() supplies the id sent with the skill update.
     */
    private Data mydata;
    /**
     * Reassigned in mess_btn, so a task finishing later dismisses whichever dialog was created
     * last.
     */
    private ProgressDialog progressDialog;

    private ExpandableListView expandableList;
    private ListViewAdapter adapter;

    /**
     * Filled only by initData, one GroupItem per top-level row, and handed to ListViewAdapter.
     */
    private List<GroupItem> dataList = new ArrayList<>();

    //最外层的json源
    private ArrayList<String> listdata = new ArrayList<>();
    /**
     * Scratch list for the group being built in initData; it is replaced with a fresh list after
     * each group so no two groups share one list.
     */
    private List<ChildrenItem> children = new ArrayList<>();
    //选择结果的传递
    public String skill = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_sskills);
        mydata = (Data) this.getApplication();
        // Comma-joined ids from the caller, kept until getSkill rebuilds them and passed to
        // ListViewAdapter in initData; getStringExtra gives null if the extra is absent.
        skill = getIntent().getStringExtra("skill");
        //设置技能
        expandableList = (ExpandableListView) findViewById(R.id.MESS_EListView1);
        // Opened before the load starts and dismissed in GetServiceSkillIdTask.onPostExecute; only
        // outside taps are blocked, so Back can still close it.
        progressDialog = new ProgressDialog(MeSskillsActivity.this, R.style.dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("获取全部技能");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        if (mGetServiceSkillIdTask != null && mGetServiceSkillIdTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetServiceSkillIdTask.cancel(true);
        }
        mGetServiceSkillIdTask = new GetServiceSkillIdTask();
        mGetServiceSkillIdTask.execute();
    }

    /**
     * Rebuilds skill from the checked children. For example, ids "12" and "15" give "12,15". With
     * nothing checked, skill stays "" and that empty string is still sent. Before the list has
     * loaded (a failed or running load), skill keeps the ids the caller passed.
     */
    private void getSkill() {
        if (adapter == null) {
            return;
        }
        skill = "";
        List<String> checkedChildren = adapter.getCheckedChildren();
        Log.v("checkedChildren", checkedChildren.toString());
        if (checkedChildren == null || checkedChildren.isEmpty()) {
            return;
        }
        for (String app_id : checkedChildren) {
            if (skill.length() > 0) {
                skill += ",";
            }
            skill += app_id;
        }
    }

    /**
     * Turns the flat rows into a two-level list. A row whose parent_id reads "-1" becomes a group,
     * and a second pass over all rows collects those whose parent_id equals that group's id. For
     * example, rows {id:5,parent_id:-1}, {parent_id:5,app_id:"12"} and {parent_id:5,app_id:"15"}
     * yield one group with children 12 and 15. Children are keyed by app_id, groups by id, and a
     * description of the literal text "null" becomes empty. A row that fails to parse is logged
     * and skipped.
     */
    private void initData() {
        for (int i = 0; i < listdata.size(); i++) {
            JSONObject json = null;
            try {
                json = new JSONObject(listdata.get(i).toString());
                if (json.getString("parent_id").equals("-1")) {
                    for (int j = 0; j < listdata.size(); j++) {
                        JSONObject json2 = new JSONObject(listdata.get(j).toString());
                        // getInt accepts a number or numeric text, so ids sent as strings still
                        // match.
                        if (json2.getInt("parent_id") ==
                                json.getInt("id")) {
                            children.add(new ChildrenItem(json2.getString("app_id"),
                                    json2.getString("name"),
                                    json2.getString("description").equals("null") ? "" : json2.getString("description")));
                        }
                    }
                    dataList.add(new GroupItem(json.getString("id"),
                            json.getString("name"),
                            json.getString("description").equals("null") ? "" : json.getString("description"),
                            children));
                    children = new ArrayList<>();
                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Creating the adapter here is what lets getSkill rebuild the selection from checked
        // items.
        adapter = new ListViewAdapter(MeSskillsActivity.this, dataList, skill);
        expandableList.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.me_sskills, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 获取全部技能
     */
    private class GetServiceSkillIdTask extends AsyncTask<String, String, String> {

        /**
         * Runs off the UI thread. Returns "1" for a "false" response, a null response or
         * unparseable JSON; otherwise it returns the server's Msg, after filling listdata when
         * State is 0.
         */
        @Override
        protected String doInBackground(String... params) {
            String LogTAG = "GetServiceSkillIdTask";
            try {

                String content = "";
                String responseData = BH.userHS("Member.svc", "GetServiceSkillId", content);

                // When cancelled, AsyncTask calls onCancelled instead of onPostExecute, so this
                // null never reaches result.equals.
                if (isCancelled()) {
                    return null;//这里注意返回NULL值
                }

                if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";//网络故障
                }

                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.getInt("State") == 0) {
                        String Obj = jsonObject.getString("Obj");
                        // Obj holds the array as escaped text; backslashes are stripped before
                        // parsing, and each element is kept as its JSON string for initData to
                        // parse again.
                        JSONArray JObj = new JSONArray(Obj.replace("\\", ""));
                        for (int i = 0; i < JObj.length(); i++) {
                            listdata.add(JObj.get(i).toString());
                        }
                        Log.v(LogTAG, JObj.toString() + "==========");
                    }
                    // Msg is returned even when State is not 0, so onPostExecute still runs
                    // initData and shows the message; listdata is then empty and the list has no
                    // groups.
                    return jsonObject.getString("Msg");
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json解析出错");
                    return "1";//网络故障
                }
            } catch (NullPointerException e) {
                // Reached when BH.userHS returns null, since responseData.equals then throws.
                e.printStackTrace();
                return "1";//网络故障
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                progressDialog.dismiss();
                // Only "1" counts as failure; any other text is shown as the server's message.
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                } else {
                    initData();
                    expandableList.setAdapter(adapter);
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Ignores taps that Baseclass.isFastDoubleClick flags. Otherwise it copies the selection into
     * skill before starting the upload, because the background task reads that field.
     */
    public void mess_btn(View v) {
        if (!Baseclass.isFastDoubleClick()) {
            getSkill();
            progressDialog = new ProgressDialog(MeSskillsActivity.this, R.style.dialog);
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage("更新技能");
            // Unlike the loading dialog, this one also blocks Back, so it stays until the update
            // task's onPostExecute dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            // A still-running update is cancelled so only the newest selection is sent; the
            // cancelled task skips onPostExecute.
            if (mServiceProviderEditSkillTask != null && mServiceProviderEditSkillTask.getStatus() != AsyncTask.Status.FINISHED) {
                mServiceProviderEditSkillTask.cancel(true);
            }
            mServiceProviderEditSkillTask = new ServiceProviderEditSkillTask();
            mServiceProviderEditSkillTask.execute();
        }
    }


    /**
     * 设置技能
     */
    private class ServiceProviderEditSkillTask extends AsyncTask<String, String, String> {

        /**
         * Sends {"id": mydata.getid(), "skill": "12,15"} to ServiceProviderEditSkill; failures map
         * to "1" as in the load task.
         */
        @Override
        protected String doInBackground(String... params) {
            String LogTAG = "ATlogin_out";
            try {
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("id", mydata.getid());
                    ClientKey.put("skill", skill);
                    content = "" + ClientKey;
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);
                String responseData = BH.userHS("Member.svc", "ServiceProviderEditSkill", content);

                if (isCancelled()) {
                    return null;//这里注意返回NULL值
                }

                if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";//网络故障
                }
                try {
                    JSONObject jsonObject = new JSONObject(responseData);
                    if (jsonObject.getInt("State") == 0) {
                        // On State 0 the caller gets result code 3 with the new skill string under
                        // the "skill" extra, and the activity closes with a slide animation; Msg
                        // is still returned for the toast.
                        Intent data = new Intent();
                        data.putExtra("skill", skill);
                        setResult(3, data);
                        MeSskillsActivity.this.finish();
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                    return jsonObject.getString("Msg");
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json解析出错");
                    return "1";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";//网络故障
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                progressDialog.dismiss();
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), result, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Cancels unfinished tasks so neither one's onPostExecute runs against a destroyed activity
     * and its dialog.
     */
    @Override
    protected void onDestroy() {
        if (mGetServiceSkillIdTask != null && mGetServiceSkillIdTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetServiceSkillIdTask.cancel(true);
        }
        if (mServiceProviderEditSkillTask != null && mServiceProviderEditSkillTask.getStatus() != AsyncTask.Status.FINISHED) {
            mServiceProviderEditSkillTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Paired with StatService.onResume below for Baidu page statistics.
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
