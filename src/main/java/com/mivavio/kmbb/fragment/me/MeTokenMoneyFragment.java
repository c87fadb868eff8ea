/*
 * Shows the signed-in member's coupons in a pull-to-refresh, paged list, filtered by a spinner,
 * and lets the user add a coupon by typed or scanned code. Background tasks fetch a page of
 * tickets, or post a new code to the server, and then update the UI on the main thread. The list
 * tasks and the adapter share the mData list, so a fetched page shows once the adapter is set or
 * notified. currentPage, pageCount and ticketType decide which page and which kind of ticket the
 * next fetch asks for. A refresh always restarts at page 1, and load-more moves forward until
 * pageCount is passed.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoginAndRegditActivity;
import com.mivavio.kmbb.activity.me.CouponDetailActivity;
import com.mivavio.kmbb.entity.GetTicketListResult;
import com.mivavio.kmbb.entity.InterfaceResult;
import com.mivavio.kmbb.services.AddDiscountTicket;
import com.mivavio.kmbb.services.GetTicketList;
import com.zxing.activity.CaptureActivity;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import me.maxwin.view.XListView;

public class MeTokenMoneyFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener {
    /**
     * Spinner labels; a label's index becomes ticketType, so index 2, the last label, is the
     * default type 2 sent to the server.
     */
    private static String[] sepckageInfo = { "代金券", "打折券", "全部"};
    private XListView mListView;
    private Button sepackage_add ;
    private EditText addcoupon_edit;
    private Spinner mCouponSpinner;
    /**
     * One shared helper handles every request, both the add-coupon post and the list fetch.
     */
    private BaseHttp BH = new BaseHttp();
    private int ticketType=2;//显示的数据的类型
    private ProgressDialog progressDialog;
private AddDiscountTicketTask mAddDiscountTicketTask;
    private Data mydata;
    private GetTicketListTask mGetTicketListTask; //获取数据
    /**
     * Written by the background fetch from the server's result, and read by onLoadMore to decide
     * whether another page exists.
     */
    private int pageCount = 0; // 总页数
    private int currentPage = 0; // 当前页
    private TokenMoneyFragmentAdpter adapter;
    private ActionBarActivity meActivity;

    /**
     * Stores the hosting activity; onCreateView replaces it with getActivity() anyway.
     */
    public MeTokenMoneyFragment(ActionBarActivity meActivity){
        this.meActivity = meActivity;
    }

    /** The system re-creates the fragment with this one; onCreateView then sets meActivity. */
    public MeTokenMoneyFragment(){
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The order matters: mydata and the views must be set before the spinner listener or
        // onRefresh can run, because both use them.
        View view = inflater.inflate(R.layout.fragment_sepackage, container, false);
        mydata = (Data) getActivity().getApplication();
        meActivity = (ActionBarActivity) getActivity();

        initView(view);
        adapterSepckage = new ArrayAdapter<CharSequence>(getActivity(),
                android.R.layout.simple_spinner_item, sepckageInfo);
        adapterSepckage
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mCouponSpinner.setAdapter(adapterSepckage);
        mCouponSpinner.setOnItemSelectedListener(new OnItemSelectedListenerImpl());
        // Selecting the last label matches ticketType's default of 2; when the spinner reports
        // this selection its listener also calls onRefresh, and onRefresh cancels any unfinished
        // earlier fetch.
        mCouponSpinner.setSelection(sepckageInfo.length-1);

        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        listViewItemClick();

        sepackage_add.setOnClickListener(this);
        currentPage++;
        // This blocking dialog stays up until the first GetTicketListTask reaches onPostExecute,
        // which dismisses it.
        progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("获取数据中···");
        progressDialog.setCancelable(false);
        progressDialog.show();
        // Starts the first fetch; onRefresh sets currentPage to 1 whatever its value was.
        onRefresh();
        return view;
    }

    private void initView(View view) {//初始化组件

        sepackage_add = ((Button)view.findViewById(R.id.sepackage_add));
        mListView = ((XListView)view.findViewById(R.id.sepackage_listview));
        mCouponSpinner =  ((Spinner) view.findViewById(R.id.sepackage_spinner));
    }
    /**
     * Subtracts one from the clicked position to index mData, so the row at position 1 opens
     * mData.get(0); request code 3 is matched in onActivityResult.
     */
    private void listViewItemClick(){
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent mIntent = new Intent(getActivity(), CouponDetailActivity.class);
                mIntent.putExtra("discount_code", ""+mData.get(position-1).get("discount_code"));
                mIntent.putExtra("codeType", ""+mData.get(position-1).get("codeType"));
                startActivityForResult(mIntent, 3);
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.sepackage_add:
                AlertDialog alertDialog=new AlertDialog.Builder(getActivity()).create();
                LayoutInflater factory = LayoutInflater.from(getActivity());
                // Inflated afresh on each click, so addcoupon_edit always points at the field of
                // the newest dialog.
                final View addView = factory.inflate(R.layout.me_addcoupon_dialog,null);
                alertDialog.setView(addView);//给alertDialog设置布局

                ImageView scan_code = (ImageView) addView.findViewById(R.id.scan_code);
                addcoupon_edit = (EditText) addView.findViewById(R.id.addcoupon_edit);

                alertDialog.setButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户点击确定后执行的语句
                        if (!addcoupon_edit.getText().toString().equals("")){
                            progressDialog = new ProgressDialog(getActivity(), R.style.dialog);
                            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            progressDialog.setCanceledOnTouchOutside(false);
                            progressDialog.setMessage("正在添加...");
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            //插入数据
                            mAddDiscountTicketTask = new AddDiscountTicketTask();
                            mAddDiscountTicketTask.execute();
                        }else {
                            Toast.makeText(getActivity(),"输入为空",Toast.LENGTH_SHORT).show();
                        }
                    }

                });

                alertDialog.setButton2("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //用户点击取消后执行的语句
                        dialog.dismiss();
                    }
                });

                scan_code.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent openCameraIntent = new Intent(getActivity(), CaptureActivity.class);
                        // Request code 0; the scanned text arrives in onActivityResult and is
                        // written into the dialog's edit field.
                        startActivityForResult(openCameraIntent, 0);

                    }
                });
                alertDialog.show();
                break;



        }
    }
    /**
     * 处理二维码扫描结果
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理扫描结果（在界面上显示）
        if (resultCode == getActivity().RESULT_OK) {
            Bundle bundle = data.getExtras();
            String scanResult = bundle.getString("result");
            addcoupon_edit.setText(scanResult);
        }
        // The detail screen answers request 3 with result code 5, which triggers a reload from
        // page 1.
        if (requestCode==3&&resultCode==5){

            onRefresh();

        }
    }
    /**
     * 添加优惠券
     */
    class AddDiscountTicketTask extends AsyncTask<String, String, InterfaceResult> {

        @Override
        protected InterfaceResult doInBackground(String... params) {
            AddDiscountTicket addTicket = new AddDiscountTicket();
            // The member id comes from the application object, so the user must already be signed
            // in for the request to carry a valid id.
            String str = addTicket.writeContent(mydata.getid(), addcoupon_edit.getText().toString());
            String response = BH.userHSByPost("AddDiscountTicket","Member",str, "");
            return addTicket.getMsg(response);

        }

        @Override
        protected void onPostExecute(InterfaceResult interfaceresult) {
            progressDialog.dismiss();
            // An expired session (1001) opens the login screen, but the checks below still run,
            // and their final else shows the response message too.
            if (interfaceresult.ValidState == 1001) {
                Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), LoginAndRegditActivity.class);
                startActivity(intent);
            }
            // ValidState 0 is treated as a network failure, 200 as success, which reloads the
            // list, and any other value shows the server's own message.
            if (interfaceresult.ValidState == 0) {
                Toast.makeText(meActivity, "网络不给力啊,请再试试...",
                        Toast.LENGTH_SHORT).show();
            } else if (interfaceresult.ValidState == 200) {
                Toast.makeText(getActivity(), interfaceresult.ResponseMsg,
                        Toast.LENGTH_SHORT).show();
                onRefresh();

            } else {
                Toast.makeText(getActivity(), interfaceresult.ResponseMsg,
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(interfaceresult);
        }

    }
    @Override
    public void onRefresh() {
        // Resetting to 1 makes onPostExecute clear mData and build a new adapter, rather than
        // appending.
        currentPage = 1; // 总是将当前页设置为第一页
        // Cancels a fetch still in progress so an older page cannot land after the new one starts.
        if (mGetTicketListTask != null
                && mGetTicketListTask.getStatus() != AsyncTask.Status.FINISHED)
            mGetTicketListTask.cancel(true);
        mGetTicketListTask = new GetTicketListTask();
        mGetTicketListTask.execute();
    }

    @Override
    public void onLoadMore() {
        // currentPage is raised before the check; with pageCount 3 and currentPage 3 it becomes 4,
        // 4 > 3, so no fetch runs and the list only stops its spinner.
        currentPage++;
        if (currentPage <= pageCount) {
            if (mGetTicketListTask != null
                    && mGetTicketListTask.getStatus() != AsyncTask.Status.FINISHED)
                mGetTicketListTask.cancel(true);
            mGetTicketListTask = new GetTicketListTask();
            mGetTicketListTask.execute();

        } else {
            Toast.makeText(getActivity(), "没有更多资料了", Toast.LENGTH_SHORT).show();
            onLoad();
        }
    }

    /**
     * Ends both the pull-down refresh and the load-more footer states, since either gesture may
     * have started the fetch.
     */
    private void onLoad() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime("刚刚");
    }

    //分页获取数据表
    private class GetTicketListTask extends
            AsyncTask<String, String, GetTicketListResult> {
        @Override
        protected GetTicketListResult doInBackground(String... params) {
            GetTicketList getlist = new GetTicketList();
            // Reads currentPage and ticketType when the task runs, so a change made after execute
            // but before this line still takes effect.
            String contents = getlist.writeContent(mydata.getid(), currentPage, ticketType);
            String response = BH.urerHSByGet("GetTicketList", "Member",
                    contents);

            GetTicketListResult result = getlist.getResult(response);
            // Set on the worker thread, before the result is handed to onPostExecute.
            pageCount = result.pageCount;//算出总共的页数，看何时没有更多资料
            return result;

        }

        @Override
        protected void onPostExecute(GetTicketListResult result) {
            super.onPostExecute(result);
            progressDialog.dismiss();
            if (result.ValidState == 1001) {
                Toast.makeText(getActivity(), "请重新登录！", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(getActivity(), LoginAndRegditActivity.class);
                startActivity(intent);

            }


            // Page 1 replaces the list; later pages are appended to the same mData.
            if (currentPage == 1)
                mData.clear();


            if (result.getTicketListResultInfo != null&&result.getTicketListResultInfo.size()!=0) {


                for (int i = 0; i < result.getTicketListResultInfo.size(); i++) {


                    // Copies each entity's fields into a map keyed by the names the adapter and
                    // the click handler read.
                    Map<String, Object> mapItme = new HashMap<String, Object>();

                    mapItme.put("is_use", result.getTicketListResultInfo.get(i).is_use);
                    mapItme.put("codeType", result.getTicketListResultInfo.get(i).codeType);
                    mapItme.put("discount", result.getTicketListResultInfo.get(i).discount);
                    mapItme.put("discount_code", result.getTicketListResultInfo.get(i).discount_code);
                    mapItme.put("ticketName",result.getTicketListResultInfo.get(i).ticketName);
                    mapItme.put("activityEndTime",result.getTicketListResultInfo.get(i).activityEndTime);
                    mData.add(mapItme);


                }


            }

            // A new adapter is created only for page 1; later pages rely on the adapter holding
            // the same mData list, so a notify is enough.
            if (currentPage == 1) {
                adapter = new TokenMoneyFragmentAdpter(getActivity(),mData);

                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }

            // Called after every fetch result, whatever ValidState was.
            BH.isHaveNetwork(meActivity);
            onLoad();

        }

    }
    /**
     * Shared list: the adapter stores this same reference, so clearing or filling it here changes
     * what the list shows.
     */
    ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
    private ArrayAdapter<CharSequence> adapterSepckage=null;

    //截取时间进行查看是否过期
    private int comparingTime (String endTime){
        int i =0;
        // Both endTime and the current time must use this pattern; getView turns slashes into
        // dashes before calling here.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String currentTime= formatter.format(curDate);
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar endCalendar = Calendar.getInstance();
        Calendar nowCalendar = Calendar.getInstance();
        try {
            // If endTime does not parse, endCalendar keeps the time at which it was created.
            endCalendar.setTime(df.parse(endTime));
            nowCalendar.setTime(df.parse(currentTime));
        }
        catch (ParseException e){
            System.err.println("格式不正确");
        }
        // Equal times count as valid, so a coupon ending at this exact second returns 0.
        if(endCalendar.compareTo(nowCalendar) >= 0){//有效
            i = 0;
        }
        else{//无效
            i = 1;
        }
        return i;
    }
    //优惠券列表项的视图缓存
    public final class ViewHolder{
        public TextView discount;
        public TextView isrun;
        public TextView end_time;
        public LinearLayout addCoupon_Rel;
        public ImageView coupon_image;
    }
    //优惠卷适配器
    public class TokenMoneyFragmentAdpter extends BaseAdapter {
        private LayoutInflater mInflater;
        private ArrayList<Map<String, Object>> myData = null;
        private Context mContext;

        /**
         * Keeps the caller's list itself, not a copy, so later changes to that list show after
         * notifyDataSetChanged.
         */
        public TokenMoneyFragmentAdpter(Context context,ArrayList<Map<String, Object>> myData){
            this.mContext=context;
            if (myData != null) {
                this.myData=myData;
                this.notifyDataSetChanged();
            }
        }
        /**
         * Clears the shared list too, since myData is the caller's list.
         */
        public void clearDeviceList() {
            if (myData != null) {
                myData.clear();
            }
            this.notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return myData.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused through convertView, so every view state a row can take must be set
            // again below.
            mInflater = LayoutInflater.from(mContext);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.activity_sepackage_listitem,null);
                holder.discount = (TextView) convertView.findViewById(R.id.discount);
                holder.isrun = (TextView) convertView.findViewById(R.id.isrun);
                holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
                holder.addCoupon_Rel = (LinearLayout) convertView.findViewById(R.id.addCoupon_Rel);
                holder.coupon_image = (ImageView) convertView.findViewById(R.id.coupon_image);
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Turns slashes into dashes so the time matches the pattern comparingTime parses; the
            // same text is shown in end_time.
            String endTime=myData.get(position).get("activityEndTime").toString().replace("/","-");

            holder.discount.setText(""+myData.get(position).get("ticketName"));
            holder.end_time.setText(myData.get(position).get("activityEndTime").toString().replace("/","-"));
            // The cast unboxes, so the map values for is_use and codeType must be Integers.
            int is_use = (int) myData.get(position).get("is_use");
            //0代表代金券   1打折券
            int codeType = (int)myData.get(position).get("codeType");

            // is_use: 0 is usable, 1 used, 2 locked; a locked coupon keeps the usable styling
            // below.
            if (is_use==0){
                holder.isrun.setText("可使用");
            }else if(is_use==1){
                holder.isrun.setText("已使用");
            }else if(is_use==2){
                holder.isrun.setText("锁定中");
            }
            /**
             *         修改背景色等
             */
            if(codeType==0){//代金券

                if(is_use==0||is_use==2){

                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.coupon);
                    holder.coupon_image.setImageResource(R.drawable.coupon_image);
                }else {
                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_coupon);
                    holder.coupon_image.setImageResource(R.drawable.useless_coupon_image);
                }

            }else if(codeType==1) {//打折券

                if (is_use == 0||is_use==2) {
                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.discount);
                    holder.coupon_image.setImageResource(R.drawable.discount_image);
                } else {
                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_discount);
                    holder.coupon_image.setImageResource(R.drawable.useless_discount_image);
                }
            }
            // The expiry check runs last and overrides both the status text and the styling, so an
            // expired coupon looks unusable whatever its is_use is.
            if (comparingTime(endTime)!=0){//已过期
                holder.isrun.setText("已过期");
                if(codeType==0){//代金券

                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_coupon);
                    holder.coupon_image.setImageResource(R.drawable.useless_coupon_image);
                }else if(codeType==1)
                {//打折券

                    holder.addCoupon_Rel.setBackgroundResource(R.drawable.useless_discount);
                    holder.coupon_image.setImageResource(R.drawable.useless_discount_image);
                }
            }
            return convertView;
        }
    }

    /**
     * 下拉列表选中变化监听
     *
     */
    private class OnItemSelectedListenerImpl implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
            // Spinner position maps straight to ticketType: 0 vouchers, 1 discount coupons, 2 all,
            // and the list reloads from page 1.
            ticketType = position;
            onRefresh();
        }
        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }
}
