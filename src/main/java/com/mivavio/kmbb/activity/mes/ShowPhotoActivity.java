/*
 * Shows one photo of a provider in a GalleryViewPager. onCreate reads the provider id S_id and the
 * photo number getImageNo from the intent and calls getURL, which starts
 * GetServiceProviderImgTask. The task asks DownLoad.svc for the image URL and stores it in urls[0]
 * when State is 0. onPostExecute then feeds that one-element array to a UrlPagerAdapter on the
 * pager. Failures come back as the string "1" and show a toast.
 */
package com.mivavio.kmbb.activity.mes;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.R;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;

public class ShowPhotoActivity extends ActionBarActivity {
    /**
     * HTTP helper whose userH call fetches the image URL.
     */
    private BaseHttp BH = new BaseHttp();

    private GetServiceProviderImgTask mGetServiceProviderImgTask;

    private Baseclass BC = new Baseclass();

    private String S_id;
    /**
     * Photo number from the intent, 0 when absent; 0 selects imageType "2", and any other value
     * asks for that numbered image with imageType "-1".
     */
    private int getImageNo;

    /**
     * The one photo asked for; the pager shows this single entry.
     */
    private String[] urls = new String[1];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        Intent intent = getIntent();
        S_id = intent.getStringExtra("S_id");
        getImageNo = intent.getIntExtra("getImageNo", 0);
        getURL();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_photo, menu);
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
        // The Up button closes the activity with the slide-right animation pair.
        if (id == android.R.id.home) {
            this.finish();
            overridePendingTransition(
                    R.anim.push_right_in, R.anim.push_right_out);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels an unfinished fetch before starting a new one, so at most one
     * GetServiceProviderImgTask is active.
     */
    private void getURL() {
        if (mGetServiceProviderImgTask != null && mGetServiceProviderImgTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetServiceProviderImgTask.cancel(true);
        }
        mGetServiceProviderImgTask = new GetServiceProviderImgTask();
        mGetServiceProviderImgTask.execute();
    }

    /**
     * 获取工匠照片
     */
    private class GetServiceProviderImgTask extends AsyncTask<String, String, String> {

        /**
         * Builds the request body: getImageNo 0 gives {"id":S_id,"imageType":"2"}, while
         * getImageNo 3 gives {"id":S_id,"imageType":"-1","imgNum":3}. Returns "1" on a "false" or
         * null response or bad JSON, otherwise the server's Msg.
         */
        @Override
        protected String doInBackground(String... params) {
            String LogTAG = "GetServiceProviderImgTask";
            try {
                String content;
                try {
                    JSONObject ClientKey = new JSONObject();
                    ClientKey.put("id", S_id);
                    if (getImageNo == 0) {
                        ClientKey.put("imageType", "2");
                    } else {
                        ClientKey.put("imageType", "-1");
                        ClientKey.put("imgNum", getImageNo);
                    }
                    content = "" + ClientKey;
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);
                String responseData = BH.userH("DownLoad.svc", "GetServiceProviderImg", content);

                // Cancelled tasks go to onCancelled, so onPostExecute never reads this null.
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
                        // Obj is taken as the URL string itself.
                        urls[0] = jsonObject.getString("Obj");
                    }
                    return jsonObject.getString("Msg");
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + " -json解析出错");
                    return "1";
                }
            } catch (NullPointerException e) {
                // A null response from userH makes responseData.equals throw and ends here.
                e.printStackTrace();
                return "1";//网络故障
            }

        }

        @Override
        protected void onPostExecute(String result) {
            if (!isCancelled()) {
                // On success no toast is shown; the pager is built instead.
                if (result.equals("1")) {
                    Toast.makeText(getApplicationContext(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                } else {
                    // The adapter takes a List, so the array is copied into one.
                    List<String> urlList = new ArrayList<>();
                    Collections.addAll(urlList, urls);
                    UrlPagerAdapter pagerAdapter = new UrlPagerAdapter(getApplicationContext(), urlList);
                    GalleryViewPager mViewPager = (GalleryViewPager) findViewById(R.id.SP_viewer);
                    // Keeps up to three pages on each side alive; with one URL only that page
                    // exists.
                    mViewPager.setOffscreenPageLimit(3);
                    mViewPager.setAdapter(pagerAdapter);
                }
            }
        }
    }

    /**
     * Stops the fetch so onPostExecute cannot look up views after the activity is gone.
     */
    @Override
    protected void onDestroy() {
        if (mGetServiceProviderImgTask != null && mGetServiceProviderImgTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetServiceProviderImgTask.cancel(true);
        }
        super.onDestroy();
    }


    /**
     * Page statistics for this screen, paired with StatService.onResume.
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
