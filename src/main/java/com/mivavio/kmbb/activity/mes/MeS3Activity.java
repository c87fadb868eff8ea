/*
 * Shows the shop owner's customer comments as a paged list under a header with the total comment
 * count and the average star rating. onCreate sets the title from the stored shop name, shows a
 * cached or default avatar, wires the XListView and calls onRefresh, which starts
 * MemberOrServiceProviderGetCommentListTask for page 1. The task posts the user id, currentPage
 * and the checkbox state in the background and keeps the raw reply in responseData. onPostExecute
 * then parses that reply on the UI thread and replaces or extends mData. The fields currentPage,
 * pageCount and responseData are shared between the activity methods and the task, and a running
 * task is cancelled before a new one starts, so only one load is live at a time. The bottom-bar
 * buttons open other screens, choosing from the login and provider flags that onResume refreshes.
 */
package com.mivavio.kmbb.activity.mes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.CircleTransform;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.MainNewActivity;
import com.mivavio.kmbb.activity.me.MeActivity;
import com.mivavio.kmbb.activity.more.More;
import com.mivavio.kmbb.adapter.MyAdapter;
import com.mivavio.kmbb.webshop.ShopActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeS3Activity extends ActionBarActivity implements XListView.IXListViewListener, View.OnClickListener {

    private String true_name;//店铺名
    private ImageView mImageHeaderS;//头像

    private XListView mListView;
    private MyAdapter mAdapter;

    private BaseHttp BH = new BaseHttp();
    private Baseclass BC = new Baseclass();
    private Data mydata;

    /**
     * Starts true, but onResume overwrites it before any tab button can be pressed.
     */
    private boolean isLogin = true;//是否登录
    private boolean is_service_provider = false;//是否是service_provider
    //listview
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    /**
     * Written by doInBackground on the worker thread and read by onPostExecute, which parses this
     * field rather than the task's result string.
     */
    private String responseData;
    private String S_id;
    private int internalId;//mui主键id
    private int workCate;//店铺类型

    private ImageView MES3_ImageView1;//头像
    private TextView MES3_TextView04;//共N条评价
    private TextView MES3_TextView03;
    private RatingBar MES3_ratingBar1;
    private CheckBox checkBox1;

    /**
     * Set from each reply's pageCount and stays 0 until the first reply arrives; onLoadMore uses
     * it as the upper bound.
     */
    private int pageCount = 0; // 总页数
    /**
     * One-based page number sent as pageIndex; a value of 1 makes the next result replace the list
     * instead of extending it.
     */
    private int currentPage = 0; // 当前页

    private float avgPoint;//总的平均星数
    private int totalCount;//总评论条数
    private String mImageHeaderSURL;
    private boolean checkFlag = false;
    private GetUserHeadIocTask mGetUserHeadIocTask;//获得头像
    private MemberOrServiceProviderGetCommentListTask mMemberOrServiceProviderGetCommentListTask;//获得评论


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_s3);
        ImageButton B_ImageButtond3 = (ImageButton) findViewById(R.id.B_ImageButtond3);
        B_ImageButtond3.setImageDrawable(getResources().getDrawable(R.drawable.bu3_));
        mydata = (Data) getApplication();
        SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
        Intent data = getIntent();
        true_name = sp.getString("true_name", "");
        // A stored name such as "Alpha" gives the title "Alpha的店铺"; an empty stored name gives an
        // empty title.
        if (!true_name.equals("") && true_name != null) {
            setTitle(true_name + "的店铺");
        } else setTitle("");

        mImageHeaderS = (ImageView) findViewById(R.id.MES3_imageButton1);

        // Looks for a cached avatar file named ImageHeaderS plus the user id under /KMBB/images/;
        // without one, the bundled header drawable is circle-cropped through Picasso.
        Bitmap image = BC.getBitmap("/KMBB/images/", "ImageHeaderS" + mydata.getid());//判断sd卡上有没有图片缓存
        if (image != null) {
            mImageHeaderS.setImageBitmap(BC.toRoundBitmap(image));

            image.recycle();
            System.gc();
        } else {
            Picasso.with(MeS3Activity.this).load(R.drawable.header).transform(new CircleTransform()).into(mImageHeaderS);
        }


        //最新评论listview
        mListView = (XListView) findViewById(R.id.MES3_listView1);
        // Loading more from the bottom is enabled and pull-to-refresh is disabled, so page 1 is
        // only reloaded by the direct onRefresh calls from onCreate and the checkbox.
        mListView.setPullLoadEnable(true);
        mAdapter = new MyAdapter(MeS3Activity.this);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(MeS3Activity.this);
        mListView.setPullRefreshEnable(false);
        currentPage = 1;
        //初始化View控件-----------------------------------------
        initView();

        onRefresh();
    }

    /**
     * @methods 初始化View控件
     */
    public void initView() {


        MES3_TextView04 = (TextView) findViewById(R.id.MES3_TextView04);//共N条评价
        MES3_TextView03 = (TextView) findViewById(R.id.MES3_TextView03);
        MES3_ratingBar1 = (RatingBar) findViewById(R.id.MES3_ratingBar1);

        checkBox1 = (CheckBox) findViewById(R.id.checkBox1);
        // Routes checkbox clicks to onClick, which reloads from page 1 with the new
        // is_look_content value.
        checkBox1.setOnClickListener(this);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.me_s3, menu);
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
        } else if (id == android.R.id.home) {
            // Home/Up just closes this screen.
            this.finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * First tab: returns to MainNewActivity with CLEAR_TOP and finishes this screen; the slide
     * animation is applied after finish.
     */
    public void B_ImageButtond1(View view) {
        Intent intent = new Intent();
        intent.setClass(this.getApplicationContext(), MainNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
        this.finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Shop tab: this screen stays on the back stack underneath.
     */
    public void B_ImageButtond2(View view) {

        Intent intent = new Intent(this, ShopActivity.class);
        this.startActivity(intent);

        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

    }

    /**
     * Third tab picks a target from flags refreshed in onResume: the login screen when there is no
     * Guid, MeSActivity for a service provider, and MeActivity otherwise.
     */
    public void B_ImageButtond3(View view) {
        if (!isLogin) {
            Intent intent_login = new Intent(this, LoginAndRegditActivity.class);
            this.startActivity(intent_login);
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else if (is_service_provider) {
            Intent intent = new Intent(this, MeSActivity.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            Intent intent = new Intent(this, MeActivity.class);
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }

    public void B_ImageButtond4(View view) {
        Intent intent = new Intent(this, More.class);
        this.startActivity(intent);
        this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

    }

    /**
     * Passes the shop identifiers to MeSActivity and then finishes this screen, so the comment
     * list is not kept behind it.
     */
    public void MES3_textView1(View view) {
        if (!Baseclass.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(this, MeSActivity.class);
            intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.mes.MES3_Activity");
            intent.putExtra("S_id", S_id);
            intent.putExtra("internalId", internalId);
            intent.putExtra("workCate", workCate);
            intent.putExtra("true_name", true_name);
            this.startActivityForResult(intent, 2);
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        }
    }

    /**
     * Same hand-off as MES3_textView1, but to MeS2Activity.
     */
    public void MES3_textView2(View view) {
        if (!Baseclass.isFastDoubleClick()) {
            Intent intent = new Intent();
            intent.setClass(this, MeS2Activity.class);
            intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.mes.MES3_Activity");
            intent.putExtra("S_id", S_id);
            intent.putExtra("internalId", internalId);
            intent.putExtra("workCate", workCate);
            intent.putExtra("true_name", true_name);
            this.startActivityForResult(intent, 2);
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            finish();
        }
    }

    public void MES3_textView5(View view) {
        if (!Baseclass.isFastDoubleClick()) {

        }
    }

    /**
     * Avatar tap opens MeActivity; the screen is not finished, so Back returns here.
     */
    public void MES3_imageButton1(View view) {
        if (!Baseclass.isFastDoubleClick()) {
            Intent intent = new Intent(this, MeActivity.class);
            intent.putExtra("mParentActivity", "com.mivavio.kmbb.activity.mes.MeS2Activity");
            this.startActivity(intent);
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }

    }


    /**
     * Ends both XListView spinners and labels the refresh time "刚刚"; it is called after every
     * delivered result and when there is no next page.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");

    }


    @Override
    public void onRefresh() {
        // Resetting to page 1 makes onPostExecute clear mData and build a new adapter, so a reload
        // replaces the list instead of appending to it.
        currentPage = 1;
        // Cancels a load still in flight, so an older reply cannot land after the new one;
        // AsyncTask does not deliver a cancelled task's result to onPostExecute.
        if (mMemberOrServiceProviderGetCommentListTask != null && mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMemberOrServiceProviderGetCommentListTask.cancel(true);
        }
        mMemberOrServiceProviderGetCommentListTask = new MemberOrServiceProviderGetCommentListTask();
        mMemberOrServiceProviderGetCommentListTask.execute();
    }

    /**
     * Double clicks are dropped so one gesture fetches one page. pageCount comes from the last
     * response and is 0 until one arrives, so a load before the first result only shows the toast
     * and puts the page back, and the first result is still shown as page 1.
     */
    @Override
    public void onLoadMore() {
        if (!Baseclass.isFastDoubleClick()) {
            currentPage++;
            if (currentPage <= pageCount) {
                if (mMemberOrServiceProviderGetCommentListTask != null && mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
                    mMemberOrServiceProviderGetCommentListTask.cancel(true);
                }
                mMemberOrServiceProviderGetCommentListTask = new MemberOrServiceProviderGetCommentListTask();
                mMemberOrServiceProviderGetCommentListTask.execute();
            } else {
                currentPage--;
                Toast.makeText(getApplicationContext(), "没有更多资料了", Toast.LENGTH_SHORT).show();
                onLoad();
            }
        }
    }

    @Override
    protected void onResume() {

        SharedPreferences sp = getSharedPreferences("SP1", MODE_PRIVATE);
        // The user counts as logged in exactly when a non-empty Guid is stored.
        if (sp.getString("Guid", "").equals("")) isLogin = false;
        else isLogin = true;

        // The "Obj" preference holds JSON whose own "Obj" field is an escaped JSON string.
        // Backslashes are stripped before reading is_service_provider; an empty or malformed value
        // throws JSONException, and the flag then keeps its previous value (false at first).
        String StrObj = sp.getString("Obj", "");
        try {
            String Obj = new JSONObject(StrObj).getString("Obj");
            is_service_provider = new JSONObject(Obj.replace("\\", "")).getBoolean("is_service_provider");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Rebuilds the action-bar menu after the flags may have changed.
        invalidateOptionsMenu();
        super.onResume();
        // Page statistics start here and end in onPause.
        StatService.onResume(this);
    }

    //最新评论listview
    private class MemberOrServiceProviderGetCommentListTask extends AsyncTask<String, String, String> {
        final String LogTAG = "MemberOrServiceProviderGetCommentListTask";

        @Override
        protected void onPostExecute(String result) {
            // A result of "1" means the request or the reply failed and "2" means a reply is ready
            // in responseData.
            if (!isCancelled()) {
                if (!result.equals("1")) {
                    try {
                        JSONObject resultJson = new JSONObject(responseData);
                        // Only State 0 changes mData; other states leave the list as it was, but
                        // the header and adapter below still refresh.
                        if (resultJson.getInt("State") == 0) {
                            if (currentPage == 1) {
                                mData.clear();
                            }
                            // Obj is itself JSON text, so it is parsed a second time.
                            JSONObject JObj = new JSONObject(resultJson.getString("Obj"));
                            // Refreshed on every successful reply, so the last page seen bounds
                            // further loads.
                            pageCount = JObj.getInt("pageCount");
                            avgPoint = (float) JObj.getDouble("avgPoint");
                            totalCount = JObj.getInt("totalCount");
                            // commentList is also string-encoded and parsed as its own array; each
                            // entry becomes one map in mData, keyed by the JSON field names.
                            JSONArray serList = new JSONArray(JObj.getString("commentList"));

                            for (int i = 0; i < serList.length(); i++) {
                                JSONObject temp = (JSONObject) serList.get(i);
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("commentTime", temp.getString("commentTime"));
                                item.put("contents", temp.getString("contents"));
                                item.put("isReply", temp.getString("isReply"));
                                item.put("isAnonymous", temp.getBoolean("isAnonymous"));
                                item.put("replyContents", temp.getString("replyContents"));
                                item.put("replyTime", temp.getString("replyTime"));
                                item.put("name", temp.getString("name"));
                                item.put("point", temp.getString("point"));
                                item.put("isAnonymous", temp.getString("isAnonymous"));
                                mData.add(item);
                            }
                            Log.v(LogTAG, JObj.toString());
                        }
                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + " -json解析出错");
                    }
                    // On page 1 the header is redrawn; for example, totalCount 12 and avgPoint 4.5
                    // give "共12条评价", the text "4.5" and 4.5 stars. A new adapter is then built
                    // over mData.
                    if (currentPage == 1) {
                        MES3_TextView04.setText("共" + totalCount + "条评价");
                        MES3_TextView03.setText(avgPoint + "");
                        MES3_ratingBar1.setRating(avgPoint);
                        mAdapter = new MyAdapter(getApplicationContext(), mData, 0);
                        mListView.setAdapter(mAdapter);
                    } else {
                        // Later pages appended to mData in place, so notifying the page-1 adapter
                        // is enough.
                        mAdapter.notifyDataSetChanged();
                    }
                    Log.v("avgPoint", avgPoint + "" + totalCount);
                    Log.v("currentPage", currentPage + " " + internalId);

                } else {
                    // The failed page is asked for again on the next load-more.
                    if (currentPage > 1) currentPage--;
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                }
                // Runs on success and on failure, so the spinners never stay visible after a
                // delivered result.
                onLoad();
            }
        }

        @Override
        protected String doInBackground(String... params) {
            // "2" is the success marker that onPostExecute checks against "1".
            String lastFlag = "2";
            try {
                String content;
                try {
                    JSONObject dataKey = new JSONObject();
                    // The request body holds the user id from the application Data, isMember "0",
                    // the current page and is_look_content (1 when the box is checked, 0
                    // otherwise).
                    dataKey.put("id", mydata.getid());
                    dataKey.put("isMember", "0");
                    dataKey.put("pageIndex", currentPage);
                    if (checkBox1.isChecked()) dataKey.put("is_look_content", 1);
                    else dataKey.put("is_look_content", 0);
                    content = String.valueOf(dataKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);
                responseData = BH.userHS("Member.svc", "MemberOrServiceProviderGetCommentList", content);

                // A cancelled task returns null here; its result is not delivered to
                // onPostExecute.
                if (isCancelled()) {
                    return null;
                }
                // BaseHttp signals a failed call with the string "false", which maps to failure
                // "1".
                if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                } else lastFlag = "2";

            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }

            return lastFlag;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels loads still in flight so no callback reaches the views of a destroyed activity.
        if (mMemberOrServiceProviderGetCommentListTask != null && mMemberOrServiceProviderGetCommentListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMemberOrServiceProviderGetCommentListTask.cancel(true);
        }

        if (mGetUserHeadIocTask != null && mGetUserHeadIocTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetUserHeadIocTask.cancel(true);
        }
        super.onDestroy();
    }

    /**
     * Asks DownLoad.svc for the avatar address of S_id and keeps it in mImageHeaderSURL; it
     * returns "1" on failure and "0" otherwise.
     */
    private class GetUserHeadIocTask extends AsyncTask<String, String, String> {
        final String LogTAG = "DownLoadImg";

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                if (!result.equals("1")) {
                    Picasso.with(MeS3Activity.this.getApplicationContext()).load(result).transform(new CircleTransform()).into(MES3_ImageView1);
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String lastFlag = "0";
            try {
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("id", S_id);
                    content = String.valueOf(ClientKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);
                mImageHeaderSURL = BH.userH("DownLoad.svc", "GetUserHeadIoc", content);

                if (isCancelled()) {
                    return null;
                }
                // A null address throws at toString and is turned into "1" by the catch below.
                Log.v(LogTAG, "mImageHeaderSURL=" + mImageHeaderSURL.toString());
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }

            return lastFlag;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the statistics page opened in onResume.
        StatService.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the checkbox is registered with this listener; toggling it reloads from page 1.
            case R.id.checkBox1:
                onRefresh();
                break;

            default:
                break;
        }
    }

}
