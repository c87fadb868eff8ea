/*
 * Shows the member's finished orders in a pull-to-refresh, load-more XListView, fetching one page
 * at a time from the Member.svc MemberGetFinishOrderList call through BaseHttp. Before onRefresh
 * and onLoadMore start a new task in mMemberGetFinishOrderListTask, they cancel the one still
 * running. The task writes the raw reply into responseData off the main thread, then on the main
 * thread parses it into the mData maps keyed data1 to data8 plus ids. currentPage and pageCount
 * are shared with the task and decide which page is asked for and when paging stops. MyAdapter
 * draws mData, grouping rows that share data1, and its buttons open order detail or order screens.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Baseclass;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.me.MeFinishDActivity;
import com.mivavio.kmbb.activity.service.mys.S_OrderActivity;
import com.baidu.mobstat.StatService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Me13Fragment extends Fragment implements XListView.IXListViewListener {
    /**
     * Checked against AsyncTask.Status.FINISHED before cancelling, so a task that already finished
     * is simply replaced.
     */
    private MemberGetFinishOrderListTask mMemberGetFinishOrderListTask;
    private MyAdapter mAdapter;
    private BaseHttp BH = new BaseHttp();
    /**
     * One map per order row; the same list object is handed to MyAdapter, so adding here and
     * notifying updates the screen.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String,Object>>();
    private XListView mListView;
    /**
     * Set from the reply's pageCount and compared against currentPage in onLoadMore.
     */
    private int pageCount = 0;
    /**
     * 1-based page index sent as pageIndex; page 1 means the list is rebuilt rather than appended.
     */
    private int currentPage = 0;
    private Data mydata;
    /**
     * Raw reply of the last list call, written by doInBackground and read by onPostExecute of the
     * same task.
     */
    private String responseData = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me11, container, false);

        // The Application object is cast to Data to read the member id sent with each request.
        mydata = (Data) getActivity().getApplication();
        mListView = (XListView) v.findViewById(R.id.ME11_listView1);
        // Enables the footer that triggers onLoadMore; this fragment receives both pull callbacks.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);

        // onRefresh sets currentPage back to 1 itself, so the first load asks for page 1.
        currentPage ++;
        onRefresh();

        return v;
    }

    /**
     * Ends whichever pull animation is showing, header or footer, and stamps the refresh label;
     * called after each applied fetch and on the no-more-pages path.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    @Override
    public void onRefresh() {
        // Refresh restarts from page 1; the task later clears mData when it sees page 1.
        currentPage = 1;
        // A cancelled task's result is not applied, so only the newest request changes mData and
        // currentPage.
        if (mMemberGetFinishOrderListTask != null && mMemberGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMemberGetFinishOrderListTask.cancel(true); // 如果Task还在运行，则先取消它。
        }
        mMemberGetFinishOrderListTask = new MemberGetFinishOrderListTask();
        mMemberGetFinishOrderListTask.execute();

    }
    @Override
    public void onLoadMore() {
        // pageCount comes from the last parsed reply and is 0 before any reply arrives, so an
        // early load-more shows the no-more toast. Example: with pageCount 3 and currentPage 2,
        // page 3 is fetched; the next pull makes it 4 and stops. A failed fetch gives its page
        // back.
        currentPage ++;
        if(currentPage <= pageCount){
            if (mMemberGetFinishOrderListTask != null && mMemberGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mMemberGetFinishOrderListTask.cancel(true); // 如果Task还在运行，则先取消它。
            }
            mMemberGetFinishOrderListTask = new MemberGetFinishOrderListTask();
            mMemberGetFinishOrderListTask.execute();
        }else {
            // currentPage keeps the increment here; the next refresh sets it back to 1. onLoad
            // still closes the footer.
            Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
            onLoad();
        }
    }
    @Override
    public void onDestroyView() {
        // Cancelled here so a late reply does not touch mListView or mData after the view is gone.
        if (mMemberGetFinishOrderListTask != null && mMemberGetFinishOrderListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mMemberGetFinishOrderListTask.cancel(true); // 如果Task还在运行，则先取消它。
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // StatService pause and resume calls are paired per visible period of this fragment.
        StatService.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    /**
     * Row view cache stored as the row's tag so recycled rows skip findViewById.
     */
    public final class ViewHolder {
        public ImageView imgURL;
        public TextView data1;
        public TextView data3;
        public TextView data5;
        public TextView data7,mes23_textView8;
        public TextView data8;
        public Button viewBtn1,viewBtn2;
        public LinearLayout me13_LinearLayout1,me13_LinearLayout2;
    }

    /**
     * Draws the shared mData; clicks are handled by listeners set on each row, not through item
     * ids.
     */
    public class MyAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private ArrayList<Map<String, Object>> mData = null;

        /**
         * Keeps the given list itself, not a copy, so the fragment's later additions show after
         * notifyDataSetChanged.
         */
        public MyAdapter(Context context, ArrayList<Map<String, Object>> myData) {
            this.mInflater = LayoutInflater.from(context);

            if (myData != null) {
                this.mData = myData;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Clearing empties the fragment's mData too, because both refer to the same list.
         */
        public void clearDeviceList() {
            if (mData != null) {
                mData.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mData.size();

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            // A new row inflates me13_listview and caches its views in a ViewHolder tag; a
            // recycled row reuses them.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.me13_listview, null);

                holder.imgURL = (ImageView) convertView.findViewById(R.id.me13_imageView1);
                holder.data1 = (TextView) convertView.findViewById(R.id.me13_textView1);
                holder.data3 = (TextView) convertView.findViewById(R.id.me13_textView3);
                holder.data5 = (TextView) convertView.findViewById(R.id.me13_textView5);
                holder.data7 = (TextView) convertView.findViewById(R.id.me13_textView7);
                holder.data8 = (TextView) convertView.findViewById(R.id.me13_textView8);
                holder.viewBtn2 = (Button) convertView.findViewById(R.id.me13_button2);
                holder.me13_LinearLayout1 = (LinearLayout) convertView.findViewById(R.id.me13_LinearLayout1);
                holder.me13_LinearLayout2 = (LinearLayout) convertView.findViewById(R.id.me13_LinearLayout2);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Picasso loads the order picture asynchronously, showing bg_image while loading and
            // when the load fails.
            Picasso.with(getActivity()).load((String) mData.get(position).get("imgURL")).placeholder(R.drawable.bg_image)
                    .error(R.drawable.bg_image).into(holder.imgURL);

            holder.data1.setText((String) mData.get(position).get("data1"));
            holder.data3.setText((String) mData.get(position).get("data3"));
            holder.data5.setText((String) mData.get(position).get("data5"));
            // data7 holds the isEvaluation text from the reply; only the exact text "true" gets
            // the green reviewed style, anything else the red not-reviewed one.
            if(((String) mData.get(position).get("data7")).equals("true")){
                holder.data7.setText("已评价");
                holder.data7.setBackgroundResource(R.drawable.shape_text2);
                holder.data7.setTextColor(getResources().getColor(R.color.green));
            }else {
                holder.data7.setText("未评价");
                holder.data7.setBackgroundResource(R.drawable.shape_text);
                holder.data7.setTextColor(getResources().getColor(R.color.red));
            }
            holder.data8.setText((String) mData.get(position).get("data8"));
            // Both header blocks are reset to visible first because a recycled row may still have
            // them hidden from its previous position.
            holder.me13_LinearLayout1.setVisibility(View.VISIBLE);
            holder.me13_LinearLayout2.setVisibility(View.VISIBLE);
            // The first row has no row above it, so it shows only the first block.
            if(position==0){
                holder.me13_LinearLayout2.setVisibility(View.GONE);
            }
            // A row whose data1 (trueName) matches the row above hides both blocks, grouping
            // consecutive orders of one name. Example: names A, A, B give row 0 block 1 only, row
            // 1 neither, row 2 both.
            if (position>0&&position<mData.size()) {
                if(mData.get(position).get("data1").toString().equals(mData.get(position-1).get("data1").toString())){
                    holder.me13_LinearLayout1.setVisibility(View.GONE);
                    holder.me13_LinearLayout2.setVisibility(View.GONE);
                }
            }

            // Listeners are set anew on every bind so the captured position matches the row now
            // shown.
            holder.data7.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Baseclass.isFastDoubleClick filters repeated taps so one tap opens one
                    // screen.
                    if (!Baseclass.isFastDoubleClick()) {
                        Intent intent = new Intent(getActivity(), MeFinishDActivity.class);
                        intent.putExtra("orderId", (String) mData.get(position).get("orderId"));
                        intent.putExtra("isEvaluation", (String) mData.get(position).get("data7"));
                        // Opens the order detail with the order id and its review flag as strings,
                        // under request code 13.
                        startActivityForResult(intent,13);

                    }
                }
            });
            holder.viewBtn2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Baseclass.isFastDoubleClick()) {
                        // Sends the service name, price, serviceId and providerId (as S_id) to
                        // S_OrderActivity, under request code 3.
                        Intent intent = new Intent(getActivity(), S_OrderActivity.class);
                        intent.putExtra("service_name", (String) mData.get(position).get("data3"));
                        intent.putExtra("price", (String) mData.get(position).get("data5"));
                        intent.putExtra("serviceId", (String) mData.get(position).get("serviceId"));
                        intent.putExtra("S_id", (String) mData.get(position).get("providerId"));
                        startActivityForResult(intent, 3);
                    }
                }
            });

            return convertView;
        }

    }

    private int mposition;
    /**
     * Asks Member.svc ServiceProviderEditOrDelService to delete the service at mposition in mData,
     * sending the member id and is_del "1". It returns "1" for any local or network failure and
     * otherwise the reply's Msg text.
     */
    private class ServiceProviderEditOrDelServiceTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPostExecute(String result) {
            // Any result other than "1" is the server message: it is shown and the list is
            // reloaded from page 1.
            if (!result.equals("1")) {
                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
                onRefresh();
            } else {
                Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
            }

        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject dataKey = new JSONObject();
                String content;
                try {
                    dataKey.put("id", mydata.getid());
                    dataKey.put("is_del", "1");
                    dataKey.put("serviceId", mData.get(mposition).get("serviceId"));
                    content = String.valueOf(dataKey);
                } catch (Exception e) {
                    Log.v("ServiceProviderEditOrDelService", e.toString() + "json写入出错");
                    return "1";
                }
                Log.v("ServiceProviderEditOrDelService", "content=" + content);

                //获取 responseData 的值
                String responseDataDel = BH.userHS("Member.svc", "ServiceProviderEditOrDelService", content);

                if (responseDataDel.equals("false")) {
                    Log.v("ServiceProviderEditOrDelService", "content=" + content + "BaseHttp.userH错responseData=" + responseDataDel);
                    return "1";
                } else {
                    String mResult = null;
                    try {
                        JSONObject jObj = new JSONObject(responseDataDel);
                        // State is only logged; Msg is returned whatever State is.
                        if (jObj.getInt("State") == 0) {
                            Log.v("ServiceProviderEditOrDelService", jObj.toString());
                        }
                        mResult = jObj.getString("Msg");
                    } catch (Exception e) {
                        Log.v("ServiceProviderEditOrDelService", e.toString() + " -json解析出错");
                        return "1";
                    }

                    return mResult;
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }
        }
    }

    /**
     * Fetches one page of finished orders for currentPage and applies it to mData on the main
     * thread.
     */
    private class MemberGetFinishOrderListTask extends AsyncTask<String, String, String> {

        String LogTAG = "MemberGetFinishOrderListTask";

        @Override
        protected void onPostExecute(String result) {
            // A task replaced by a newer one applies nothing.
            if (!isCancelled()) {
                // "1" marks a failed request; any other result means responseData holds a reply to
                // parse.
                if (!result.equals("1")) {
                    try {
                        JSONObject jObj = new JSONObject(responseData);
                        // A non-zero State leaves mData untouched, but the adapter step below
                        // still runs.
                        if (jObj.getInt("State") == 0) {
                            // Page 1 replaces the list; later pages append to it.
                            if(currentPage==1){
                                mData.clear();
                            }
                            String Obj = jObj.getString("Obj");
                            // Obj arrives as an escaped JSON string, and every backslash is
                            // stripped before parsing. Example: {\"pageCount\":3} becomes
                            // {"pageCount":3}.
                            String Obj2 = Obj.replace("\\", "");
                            //json数据解析
                            JSONObject JObj = new JSONObject(Obj2);
                            pageCount = JObj.getInt("pageCount");
                            // finList is read as a string and parsed a second time into an array.
                            JSONArray finList = new JSONArray(JObj.getString("finList"));
                            JSONObject temp;

                            for (int i = 0; i < finList.length(); i++) {
                                temp = (JSONObject) finList.get(i);
                                final Map<String, Object> item = new HashMap<String, Object>();
                                // getString also returns numbers as text, so amounts and ids are
                                // stored as strings; a missing key throws, keeping the rows
                                // already added and skipping the rest.
                                item.put("imgURL", temp.getString("picUrl"));
                                item.put("data1", temp.getString("trueName"));
                                item.put("data3", temp.getString("goodsName"));
                                item.put("data5", temp.getString("realAmount"));
                                item.put("data7", temp.getString("isEvaluation"));
                                item.put("data8", temp.getString("orderNo"));
                                item.put("providerId", temp.getString("providerId"));
                                item.put("serviceId", temp.getString("serviceId"));
                                item.put("orderId", temp.getString("id"));

                                mData.add(item);
                            }
                            Log.v(LogTAG,JObj.toString());
                        }

                    } catch (Exception e) {
                        Log.v(LogTAG, e.toString() + " -json解析出错");
                        // The page that failed is asked for again by the next load-more.
                        if (currentPage > 1) {
                            currentPage--;
                        }
                    }
                    // Page 1 gets a fresh adapter over mData; later pages only notify the existing
                    // one, which already holds the same list.
                    if (currentPage == 1) {
                        mAdapter = new MyAdapter(getActivity(), mData);
                        mListView.setAdapter(mAdapter);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                    Log.v("currentPage", currentPage + " ");
                    onLoad();

                } else {
                    // A failed load-more gives back its page so the next pull asks for it again;
                    // page 1 stays 1.
                    if (currentPage > 1) {
                        currentPage--;
                    }
                    Toast.makeText(getActivity(), "网络不给力啊，请再试试。。。", Toast.LENGTH_SHORT).show();
                    onLoad();
                }
            }

        }
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject dataKey = new JSONObject();
                String content;
                try {
                    // The request body is the member id plus pageIndex, with currentPage read at
                    // the moment the task runs.
                    dataKey.put("id", mydata.getid());
                    dataKey.put("pageIndex", currentPage);
                    content = String.valueOf(dataKey);
                } catch (Exception e) {
                    Log.v(LogTAG, e.toString() + "json写入出错");
                    return "1";
                }
                Log.v(LogTAG, "content=" + content);

                //获取 responseData 的值
                responseData = BH.userHS("Member.svc", "MemberGetFinishOrderList", content);

                // A cancelled task returns null and its result is not applied.
                if (isCancelled()) {
                    return null;
                } else if (responseData.equals("false")) {
                    Log.v(LogTAG, "content=" + content + "BaseHttp.userH错responseData=" + responseData);
                    return "1";
                } else {
                    return "2";
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
                try {
                    return "1";
                } catch (NullPointerException e1) {
                    e1.printStackTrace();
                }
            }

            return "2";
        }
    }

}
