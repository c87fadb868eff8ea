/*
 * Shows the prize records of the member whose id comes from the Data application object, in an
 * XListView loaded page by page. initView loads page 1 through onRefresh, and each load-more asks
 * for the next page while currentPage stays within pageCount. Each request runs in a
 * GetMemberWinningListTask, which replaces any unfinished earlier task, sends the member id and
 * currentPage through BaseHttp, and then on the UI thread turns the result into rows in mData:
 * page 1 replaces the rows and later pages append to them. currentPage and pageCount are shared by
 * the activity and the task, and currentPage is rolled back when a page fails or there are no more
 * pages.
 */
package com.mivavio.kmbb.customView;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.adapter.MyPrizeAdapter;
import com.mivavio.kmbb.entity.GetMemberWinningListResult;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.services.GetMemberWinningList;
import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

public class MyPrizeActivity extends ActionBarActivity implements XListView.IXListViewListener {
    private Data mydata;
    private BaseHttp BH = new BaseHttp();
    private XListView prizeListView;
    private GetMemberWinningListTask mGetMemberWinningListTask;
    /**
     * pageCount stays 0 until a successful response, so a load-more before that only shows the
     * no-more toast.
     */
    private int pageCount = 0, currentPage = 0;
    private MyPrizeAdapter mMyPrizeAdapter;

    /**
     * Row maps keyed prize_name, winning_date and prize_img_url, filled in by the task.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_prize_dialog);
        setTitle("我的中奖记录");

        initView();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's home button closes the screen, and the slide-out transition is set
        // right after finish.
        if (item.getItemId() == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out); //Activity的转场动画
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initView() {
        mydata = (Data) getApplication();
        prizeListView = (XListView) findViewById(R.id.my_prize_dialog_listview);
        prizeListView.setXListViewListener(this);
        prizeListView.setPullLoadEnable(true);
        prizeListView.setPullRefreshEnable(false);
        prizeListView.setDivider(null);
        currentPage++;
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Restarting from page 1 makes onPostExecute clear the old rows and build a new adapter.
        currentPage = 1;
        // Only one fetch is kept: an unfinished earlier task is cancelled, and its result is then
        // dropped.
        if (mGetMemberWinningListTask != null)
            if (mGetMemberWinningListTask.getStatus() != AsyncTask.Status.FINISHED)
                mGetMemberWinningListTask.cancel(true);
        mGetMemberWinningListTask = new GetMemberWinningListTask();
        mGetMemberWinningListTask.execute();
    }

    @Override
    public void onLoadMore() {
        // Incremented before the check. With pageCount 3 and currentPage 3 it becomes 4, so no
        // request is sent and it goes back to 3.
        currentPage++;
        if (currentPage <= pageCount) {
            if (mGetMemberWinningListTask != null)
                if (mGetMemberWinningListTask.getStatus() != AsyncTask.Status.FINISHED)
                    mGetMemberWinningListTask.cancel(true);
            mGetMemberWinningListTask = new GetMemberWinningListTask();
            mGetMemberWinningListTask.execute();
        } else {
            currentPage--;
            Toast.makeText(this, "没有更多资料了", Toast.LENGTH_SHORT).show();
            onLoad();
        }
    }

    /**
     * Stops both the header and footer loading indicators and updates the shown refresh time.
     */
    private void onLoad() {
        prizeListView.stopRefresh();
        prizeListView.stopLoadMore();
        prizeListView.setRefreshTime("刚刚");
    }

    /**
     * Runs the request off the UI thread. Its String result is the response body, the failure
     * marker "1", or null once cancelled.
     */
    private class GetMemberWinningListTask extends AsyncTask<String, String, String> {
        final String LogTAG = "GetMemberWinningListTask";
        GetMemberWinningList demo = new GetMemberWinningList();

        @Override
        protected String doInBackground(String... params) {
            String resultStr;
            try {
                // Reads the shared currentPage when the background work runs, so it requests the
                // page set just before execute.
                String content = demo.writeContent(mydata.getid(), currentPage);
                Log.v(LogTAG, "content=" + content);
                resultStr = BH.uHByGet("GetMemberWinningList", "Activity", content);
                // AsyncTask passes a cancelled task's result to onCancelled instead of
                // onPostExecute, so null is enough here.
                if (isCancelled()) {
                    resultStr = null;
                } else {
                    // The string "false" from BaseHttp counts as a failed request and is mapped to
                    // the same marker.
                    if (resultStr.equals("false")) {
                        Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + resultStr);
                        resultStr = "1";
                    }
                }

            } catch (NullPointerException e) {
                // A NullPointerException in this block, including one from a null response
                // reaching equals, is also reported as "1".
                e.printStackTrace();
                resultStr = "1";
            }
            return resultStr;
        }

        @Override
        protected void onPostExecute(String responseData) {
            if (!isCancelled()) {
                // "1" is the only failure marker; any other result is parsed.
                if (!responseData.equals("1")) {
                    InterfaceResult iResutl = demo.getMsg(responseData);
                    // Only status 200 changes the rows. Other statuses leave mData as it is but
                    // still refresh the list and stop the indicators.
                    if (iResutl.ValidState == 200) {
                        GetMemberWinningListResult temp = demo.getResult(
                                responseData);
                        // Page 1 replaces earlier rows, so a refresh does not duplicate them.
                        if (currentPage == 1) {
                            mData.clear();
                        }
                        // The total page count is taken from every successful response and bounds
                        // onLoadMore.
                        pageCount = demo.getResult(
                                responseData).pageCount;
                        if (temp.winningList == null) {
                            Toast.makeText(MyPrizeActivity.this, "奖品列表为空。", Toast.LENGTH_SHORT).show();
                        } else {
                            for (int i = 0; i < temp.winningList.size(); i++) {
                                Map<String, Object> item = new HashMap<String, Object>();
                                item.put("prize_name", temp.winningList.get(i).prize_name);
                                item.put("winning_date", temp.winningList.get(i).winning_date);
                                item.put("prize_img_url", temp.winningList.get(i).prize_img_url);
                                mData.add(item);
                            }
                        }
                    }
                    if (currentPage == 1) {
                        // Page 1 builds a new adapter over mData; later pages only notify the
                        // adapter already set.
                        mMyPrizeAdapter = new MyPrizeAdapter(
                                MyPrizeActivity.this, mData);
                        prizeListView.setAdapter(mMyPrizeAdapter);
                    } else {
                        mMyPrizeAdapter.notifyDataSetChanged();
                    }
                    onLoad();
                } else {
                    // The failed page is asked for again by the next load-more.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    Toast.makeText(MyPrizeActivity.this,
                            "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                    onLoad();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports this screen's pause and resume to the StatService analytics library.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }
}
