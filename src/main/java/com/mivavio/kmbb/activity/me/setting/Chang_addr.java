/*
 * Lets the member choose the city and district of a delivery address and save it. The choice can
 * come from three places: the values stored in SharedPreferences "SP1", a Baidu location fix, or
 * the Local city picker. The districts shown in the grid are read from the T_city table of the
 * local SQLite file kmbb.db. Unless the screen is opened with isLoginPage, GetMemberAddressTask
 * loads the saved address from the server and shows its names. On submit, CA_button turns the
 * shown names into ids with getLocalId and checks the address text. It then either hands the
 * result straight back with result code 4, or sends it through MemberEditDeliveryAddressTask,
 * which finishes with code 4 when the server succeeds.
 */
package com.mivavio.kmbb.activity.me.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManager;
import com.mivavio.kmbb.Util.RegularUtil;
import com.mivavio.kmbb.activity.Local;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;

import org.json.JSONObject;

public class Chang_addr extends ActionBarActivity {

    private BaseHttp BH = new BaseHttp();
    private GridView CA_gridView;
    private LinearLayout CA_LinearLayout2;
    private SQLiteDatabase database;
    /**
     * District names of local_city, rebuilt by refresh; the grid adapter and onItemClick index
     * into this array by position.
     */
    private String[] District;
    private TextView CA_TextView;
    private EditText CA_editText1;
    private ProgressBar CA_progressBar;
    /**
     * Ids are kept as strings, and "" means unknown. They are filled by the server load or by
     * getLocalId, and the edit task sends them.
     */
    private String cityId = "";
    private String areaId = "";
    private String address = "";
    /**
     * The current selection as names, persisted under the same keys in SP1; "" when nothing is
     * stored.
     */
    private String local_city = "";
    private String local_district = "";
    /**
     * Both stay null until getLocalName finds a row, and onPostExecute shows the server address
     * only when both are non-null.
     */
    private String area_name;
    private String city_name;
    private Data mydata;
    private TextView CA_local_city;
    private TextView CA_local_district;
    /**
     * Mirrors whether CA_linerLayout1 last showed or hid CA_LinearLayout2.
     */
    private Boolean BOOCA_LinearLayout2 = false;
    private MemberEditDeliveryAddressTask mMemberEditDeliveryAddressTask;
    private GetMemberAddressTask mGetMemberAddressTask;
    private String oldCity = "";
    private ProgressDialog progressDialog;
    /**
     * Read from the intent extra; it skips the server load in onCreate and makes CA_button return
     * the result without a server call.
     */
    private boolean isLoginPage = false;
    /**
     * Set only by getLocalId, from the parent_id of the matched city row; null until then.
     */
    private String provinceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chang_add);
        mydata = (Data) getApplication();
        // SP1 holds the last chosen city and district; the empty defaults leave the fields as "".
        SharedPreferences mySharedPreferences = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
        String t = mySharedPreferences.getString("local_city", "");
        if (!t.equals(null) && !t.equals("")) {
            local_city = t;
        }
        t = mySharedPreferences.getString("local_district", "");
        if (!t.equals(null) && !t.equals("")) {
            local_district = t;
        }
        CA_editText1 = (EditText) findViewById(R.id.CA_editText1);
        CA_TextView = (TextView) findViewById(R.id.CA_TextView);
        CA_TextView.setText("当前定位城市：" + local_city);
        oldCity = local_city;

        // refresh builds District for local_city, so it must run before the adapter below wraps
        // the array.
        refresh();
        CA_gridView = (GridView) findViewById(R.id.CA_gridView);
        CA_gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_listview, District));
        CA_LinearLayout2 = (LinearLayout) findViewById(R.id.CA_LinearLayout2);
        CA_LinearLayout2.setVisibility(View.GONE);
        // The client and listener must exist before startLocation; the listener fills CA_City and
        // CA_District when a fix arrives.
        mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
        mMyLocationListener = new MyLocationListener();
        mLocationClient.registerLocationListener(mMyLocationListener);
        CA_progressBar1 = (ProgressBar) findViewById(R.id.CA_progressBar1);
        CA_District = (TextView) findViewById(R.id.CA_District);
        // The located city and district stay hidden while CA_progressBar1 shows, and the listener
        // reveals them on the first fix.
        CA_District.setVisibility(View.GONE);
        CA_City = (TextView) findViewById(R.id.CA_City);
        CA_City.setVisibility(View.GONE);
        CA_local_city = (TextView) findViewById(R.id.CA_local_city);
        CA_local_district = (TextView) findViewById(R.id.CA_local_district);
        CA_local_city.setText(local_city);
        CA_local_district.setText(local_district);
        startLocation();
        isLoginPage = getIntent().getBooleanExtra("isLoginPage", false);
        CA_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                SharedPreferences mySharedPreferences = getSharedPreferences(
                        "SP1", Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = mySharedPreferences.edit();
                // Only the district is stored. The grid lists the districts of local_city (it is
                // rebuilt whenever local_city changes), so the city is already consistent.
                editor.putString("local_district", District[arg2]);
                editor.commit();
                local_district = District[arg2];
                CA_local_city.setText(local_city);
                CA_local_district.setText(local_district);
                CA_LinearLayout2.setVisibility(View.GONE);
            }
        });
        // With isLoginPage the progress bar is hidden at once; otherwise GetMemberAddressTask
        // hides it in onPostExecute.
        if (!isLoginPage) {
            initold();
        } else {
            CA_progressBar = (ProgressBar) findViewById(R.id.CA_progressBar);
            CA_progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chang_add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean bReturn = false;
        int id = item.getItemId();

        // action_settings is consumed with no action; home closes with the slide animation and
        // still returns false.
        if (id == R.id.action_settings) {
            bReturn = true;
        } else if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        } else {
            bReturn = super.onOptionsItemSelected(item);
        }
        return bReturn;
    }


    /**
     * Each call flips the panel and the flag together, so the flag always matches what this method
     * last did.
     */
    public void CA_linerLayout1(View v) {
        if (BOOCA_LinearLayout2) {
            CA_LinearLayout2.setVisibility(View.GONE);
            BOOCA_LinearLayout2 = false;
        } else {
            CA_LinearLayout2.setVisibility(View.VISIBLE);
            BOOCA_LinearLayout2 = true;
        }
    }

    /**
     * A new load starts only when none is running, so repeated calls do not stack requests.
     */
    private void initold() {
        CA_progressBar = (ProgressBar) findViewById(R.id.CA_progressBar);
        if (mGetMemberAddressTask == null || mGetMemberAddressTask.getStatus() == AsyncTask.Status.FINISHED) {
            mGetMemberAddressTask = new GetMemberAddressTask();
            mGetMemberAddressTask.execute();
        }

    }

    /**
     * The subquery finds the city row (city_type 2) whose name matches local_city, and the outer
     * query lists every row whose parent_id is that city's id. For example, a city with id X gives
     * the names of all rows with parent_id X. A name that matches no city row gives an empty array
     * and an empty grid.
     */
    private void refresh() {
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
                + "/" + "kmbb.db", null);
        String sql = "SELECT city_name from T_city WHERE parent_id = (SELECT id from T_city WHERE city_type = 2 and city_name like ?)";
        Cursor cursor = database.rawQuery(sql, new String[]{local_city});
        // The row count, read once, sizes the array, and each position is copied in order.
        District = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            District[i] = cursor.getString(cursor.getColumnIndex("city_name"));
        }
        // Each lookup opens the file itself and closes it here; the database field is reused by
        // getLocalId and getLocalName.
        database.close();

    }

    private void getLocalId() {
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
                + "/" + "kmbb.db", null);
        // The ids are cleared first, so a name that no row matches leaves its id empty instead
        // of keeping one from an earlier lookup or from the server load.
        cityId = "";
        areaId = "";
        if (!local_city.equals(null) && !local_city.equals("")) {
            // A city_type 2 row is the city, and its parent_id is used as the province id.
            String sql_id = "SELECT id,parent_id from T_city WHERE city_type = 2 and city_name like ?";
            Cursor cursor_id = database.rawQuery(sql_id, new String[]{local_city});
            if (cursor_id.moveToFirst()) {
                cityId = cursor_id.getString(cursor_id.getColumnIndex("id"));
                provinceId = cursor_id.getString(cursor_id.getColumnIndex("parent_id"));
            }
        }
        // The district query is bound to the cityId found above, so a district name is only
        // accepted under that city.
        if (!local_district.equals(null) && !local_district.equals("")) {
            String sql_id = "SELECT id from T_city WHERE city_type = 3 and city_name like ? and parent_id = ?";
            Cursor cursor_id = database.rawQuery(sql_id, new String[]{local_district, cityId});
            if (cursor_id.moveToFirst()) {
                areaId = cursor_id.getString(cursor_id.getColumnIndex("id"));
            }
        }
        database.close();
    }

    /**
     * Maps ids back to names. An empty or unmatched id leaves city_name or area_name unchanged,
     * which means null if it was never found.
     */
    private void getLocalName() {
        database = SQLiteDatabase.openOrCreateDatabase(DBManager.DB_PATH
                + "/" + "kmbb.db", null);
        if (!cityId.equals(null) && !cityId.equals("")) {
            String sql_id = "SELECT city_name from T_city WHERE city_type = 2 and id = ?";
            Cursor cursor_id = database.rawQuery(sql_id, new String[]{cityId});
            if (cursor_id.moveToFirst()) {
                city_name = cursor_id.getString(cursor_id.getColumnIndex("city_name"));
            }
        }
        if (!areaId.equals(null) && !areaId.equals("")) {
            String sql_id = "SELECT city_name from T_city WHERE city_type = 3 and id = ?";
            Cursor cursor_id = database.rawQuery(sql_id, new String[]{areaId});
            if (cursor_id.moveToFirst()) {
                area_name = cursor_id.getString(cursor_id.getColumnIndex("city_name"));
            }
        }
        database.close();
    }

    private class GetMemberAddressTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // "1" marks failure; on success the server's Msg text is returned and shown as a
            // toast.
            String msg = "1";
//			用于提交的jso格式
            JSONObject ClientKey;
//			提交的内容
            String content;
//			返回的内容
            String responseData;

            try {
                try {
                    ClientKey = new JSONObject();
                    // The request body is just the member id from the application-wide Data
                    // object.
                    ClientKey.put("id", mydata.getid());
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v("GetMemberAddressTask", e.toString() + "json写入出错");
                    return "1";
                }
                Log.v("GetMemberAddressTask", "content=" + content);
                responseData = BH.userHS("Member.svc", "GetMemberAddress",
                        content);

                // The code treats the string "false" as a failed call; msg stays "1".
                if (responseData.equals("false")) {
                    Log.v("GetMemberAddressTask", "content=" + content
                            + "BaseHttp.userH错误responseData=" + responseData);
                } else {
                    JSONObject result;
                    String Obj;
                    JSONObject JObj;
                    try {
                        result = new JSONObject(responseData);
                        int State = result.getInt("State");
                        if (State == 0) {
                            Obj = result.getString("Obj");
                            // Backslashes are removed from Obj before it is parsed as JSON. For
                            // example, {\"cityId\":\"5\"} becomes {"cityId":"5"}.
                            Obj = Obj.replace("\\", "");
                            JObj = new JSONObject(Obj);
                            // A literal "null" text becomes "", so later empty checks treat the
                            // field as unset.
                            cityId = JObj.getString("cityId").equals("null") ? ""
                                    : JObj.getString("cityId");
                            areaId = JObj.getString("areaId").equals("null") ? ""
                                    : JObj.getString("areaId");
                            address = JObj.getString("address").equals("null") ? ""
                                    : JObj.getString("address");
                        }
                        // Msg is read for any State. A non-zero State still reaches the success
                        // branch of onPostExecute, with the ids left as they were.
                        msg = result.getString("Msg");
                    } catch (Exception e) {
                        msg = "1";
                        Log.v("GetMemberAddressTask", e.toString() + "json解析出错");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                msg = "1";
            }

            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // This runs on the UI thread, so the database lookup in getLocalName and the view
            // updates happen there.
            if (msg.equals("1")) {
                Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
            } else {
                // Names are resolved only on the non-failure path.
                getLocalName();
                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
            // Only a saved city and district from the server replace the stored selection shown
            // in onCreate; a failed load or an unset address keeps it.
            CA_progressBar.setVisibility(View.GONE);
            if (city_name != null && area_name != null) {
                CA_editText1.setText(address);
                CA_local_city.setText(city_name);
                CA_local_district.setText(area_name);
            }
        }

    }

    /**
     * Applies the located city and district, skipping whichever is still empty because no fix has
     * arrived. A new city is stored, and the grid is rebuilt from its districts before the
     * district is set.
     */
    public void CA_District(View v) {
        if (!CA_City.getText().toString().equals("")) {
            local_city = CA_City.getText().toString();
            SharedPreferences mySharedPreferences = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("local_city", local_city);
            editor.commit();
            CA_local_city.setText(local_city);
            refresh();
            CA_gridView.setAdapter(new ArrayAdapter<String>(this, R.layout.local_listview, District));
        }
        if (!CA_District.getText().toString().equals("")) {
            local_district = CA_District.getText().toString();
            SharedPreferences mySharedPreferences = getSharedPreferences("SP1", Activity.MODE_PRIVATE);
            SharedPreferences.Editor editor = mySharedPreferences.edit();
            editor.putString("local_district", local_district);
            editor.commit();
            CA_local_district.setText(local_district);
        }
        CA_LinearLayout2.setVisibility(View.GONE);
    }

    /**
     * Opens Local with request code 3, passing the current city and a parent activity name.
     */
    public void CA_TextView(View v) {
        Intent intent_local = new Intent(this, Local.class);
        intent_local.putExtra("local_city", local_city);
        intent_local.putExtra("mParentActivity", "com.mivavio.kmbb.MeSPositionActivity");
        startActivityForResult(intent_local, 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 接收到请求页面返回的数据
        if (3 == requestCode && 1 == resultCode) {
            // Request 3 with result code 1 carries the chosen city in the "local_city" extra.
            local_city = data.getExtras().getString("local_city");
            refresh();
            CA_gridView = (GridView) findViewById(R.id.CA_gridView);
            CA_gridView.setAdapter(new ArrayAdapter<String>(this,
                    R.layout.local_listview, District));
            CA_TextView.setText("当前定位城市：" + local_city);
            CA_local_city.setText(local_city);
            // The shown district is cleared because the grid now lists the new city's districts,
            // so the user must pick one again.
            CA_local_district.setText("");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void CA_button(View v) {
        // isFastDoubleClick drops rapid repeat taps so that only one submit starts.
        if (Baseclass.isFastDoubleClick()) {
            return;
        }
        if (CA_local_city.getText().toString().equals("")
                || CA_local_district.getText().toString()
                .equals("")) {
            Toast.makeText(this, "请选择城市和地区", Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The names are taken from the display rather than the fields, because the display may
            // show names resolved from the server load.
            local_city = CA_local_city.getText().toString();
            local_district = CA_local_district.getText().toString();

            getLocalId();
            // getLocalId clears the ids first, so this check fails when a shown name matches no
            // row.
            if (cityId.equals("") || areaId.equals("")) {

                Toast.makeText(getApplicationContext(), "自动定位的城市和地区有误，请手动选择", Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            address = CA_editText1.getText().toString();
            // Either branch runs only when checkDiZhi accepts the address text.
            if (RegularUtil.checkDiZhi(this, address)) {
                if (isLoginPage) {
                    // In the login flow the caller gets the combined text under "adress" plus the
                    // three ids and the street text, all without a server call.
                    Intent intent = new Intent();
                    intent.putExtra("adress", local_city + " "
                            + local_district + " "
                            + CA_editText1.getText().toString());
                    intent.putExtra("province", provinceId);
                    intent.putExtra("city", cityId);
                    intent.putExtra("zone", areaId);
                    intent.putExtra("deliveryAddress", CA_editText1.getText().toString());
                    setResult(4, intent);
                    finish();
                    overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                } else {
                    // A modal, non-cancelable dialog blocks input until onPostExecute dismisses
                    // it.
                    progressDialog = new ProgressDialog(this, R.style.dialog);
                    progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setMessage("更新定位");
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    // A running edit is cancelled before a new one starts, so only the latest
                    // submit dismisses the dialog and shows its toast.
                    if (mMemberEditDeliveryAddressTask != null && mMemberEditDeliveryAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
                        mMemberEditDeliveryAddressTask.cancel(true);
                    }
                    mMemberEditDeliveryAddressTask = new MemberEditDeliveryAddressTask();
                    mMemberEditDeliveryAddressTask.execute();
                }
            }


        }
    }

    private class MemberEditDeliveryAddressTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String msg = "1";
//			用于提交的jso格式
            JSONObject ClientKey;
//			提交的内容
            String content;
//			返回的内容
            String responseData;

            try {
                try {
                    ClientKey = new JSONObject();
                    ClientKey.put("id", mydata.getid());
                    // The ids come from getLocalId, which CA_button runs just before starting this
                    // task.
                    ClientKey.put("province", provinceId);
                    ClientKey.put("city", cityId);
                    ClientKey.put("zone", areaId);
                    ClientKey
                            .put("deliveryAddress",
                                    CA_editText1.getText().toString());
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v("MemberEditDeliveryAddressTask",
                            e.toString() + "json写入出错");
                    return "1";
                }
                Log.v("MemberEditDeliveryAddressTask", "content=" + content);
                responseData = BH.userHS("Member.svc",
                        "MemberEditDeliveryAddress", content);

                // A task cancelled during the request returns null; its onPostExecute checks
                // isCancelled, so that null is never compared.
                if (isCancelled()) {
                    msg = null;
                } else if (responseData.equals("false")) {
                    Log.v("MemberEditDeliveryAddressTask", "content=" + content
                            + "BaseHttp.userH错误responseData=" + responseData);
                } else {
                    JSONObject result;
                    try {
                        result = new JSONObject(responseData);
                        int State = result.getInt("State");
                        // State 0 means the save succeeded: the combined address is returned with
                        // result code 4 and the screen closes, while Msg is still toasted.
                        if (State == 0) {
                            Intent intent = new Intent();
                            intent.putExtra("adress", local_city + " "
                                    + local_district + " "
                                    + CA_editText1.getText().toString());
                            setResult(4, intent);
                            finish();
                            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                        }
                        msg = result.getString("Msg");
                    } catch (Exception e) {
                        msg = "1";
                        Log.v("MemberEditDeliveryAddressTask", e.toString() + "json解析出错");
                    }
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                msg = "1";
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            // The dialog is dismissed only by a task that was not cancelled.
            if (!isCancelled()) {
                progressDialog.dismiss();
                if (msg.equals("1")) {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    // 声明LocationClient类
    private LocationClient mLocationClient;
    private MyLocationListener mMyLocationListener;
    private TextView CA_City;
    private TextView CA_District;
    private ProgressBar CA_progressBar1;

    /**
     * The option asks for a fix every 1000 ms with address data, but the listener stops the client
     * after its first result, so one fix is used.
     */
    public void startLocation() {
        // 声明定位参数
        LocationClientOption option = new LocationClientOption();
        // 设置定位模式：高精度
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // 设置返回经纬度坐标类型：gcj02 国测局坐标
        option.setCoorType("gcj02");
        // 设置发起定位请求的间隔，单位ms
        option.setScanSpan(1000);
        // 需要地址信息
        option.setIsNeedAddress(true);
        mLocationClient.setLocOption(option);
        mLocationClient.start();

    }

    @Override
    protected void onDestroy() {
        // Any task still running is cancelled, so its result handling is skipped once the activity
        // is gone.
        if (mMemberEditDeliveryAddressTask != null && mMemberEditDeliveryAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMemberEditDeliveryAddressTask.cancel(true);
        }
        if (mGetMemberAddressTask != null && mGetMemberAddressTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetMemberAddressTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * 实现实时位置回调监听
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The fix's city and district fill the hidden views, which CA_District then applies
            // when the user taps it.
            CA_City.setText(location.getCity());
            CA_District.setText(location.getDistrict());
            CA_progressBar1.setVisibility(View.GONE);
            CA_District.setVisibility(View.VISIBLE);
            CA_City.setVisibility(View.VISIBLE);
            mLocationClient.stop();
        }

    }

    @Override
    protected void onPause() {
        // Location updates stop when the screen pauses; start is called only from onCreate.
        mLocationClient.stop();
        super.onPause();
        // StatService.onPause here pairs with StatService.onResume below for Baidu page
        // statistics.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
