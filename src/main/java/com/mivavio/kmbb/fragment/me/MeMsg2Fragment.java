/*
 * Shows stored app messages in a swipeable list, loaded through DBManagerUserAppMsg with a query
 * object that carries the id from the application's Data object. An empty result shows a
 * placeholder text view instead of the list. Swiping a row reveals a delete button that removes
 * the message from the database and from the shared list. Tapping a row updates its read flag in
 * the database, reloads the list, and opens MsgDetailActivity with that row's fields. The database
 * helper is created in onCreateView and closed in onDestroy.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.Util.DBManagerUserAppMsg;
import com.mivavio.kmbb.activity.me.MsgDetailActivity;
import com.mivavio.kmbb.entity.GetAppMsgInfo;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

/**
 * Fragment holding one list and one database helper; every handler indexes into mAppList, so that
 * list must stay in step with what the adapter shows.
 */
public class MeMsg2Fragment extends Fragment{
    private static final String TAG = "MeMsg2Fragment";

    private SwipeMenuListView mListView;
    private DBManagerUserAppMsg mDBManagerUserAppMsg;
    private Data mydata;
    /**
     * The adapter keeps this same list reference, so removing from it here also removes the row
     * the adapter shows.
     */
    private List<GetAppMsgInfo> mAppList;
    private TextView mTextView;
    private MsgAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_me_msg_2, container, false);

        mTextView = (TextView)view.findViewById(R.id.msg_textview);

        mydata = (Data)getActivity().getApplication();
        mDBManagerUserAppMsg = new DBManagerUserAppMsg(getActivity());

        mListView = (SwipeMenuListView)view.findViewById(R.id.listView);

        //拿出信息显示到listview
        GetAppMsgInfo getAppMsgInfo = new GetAppMsgInfo("", "", "", "", "", "", 0, 1, mydata.getid(), "");
        // Only the id from Data is set on the query object; the other constructor slots are blank
        // or fixed values.
        mAppList = mDBManagerUserAppMsg.queryAllBbidGetAppMsgInfo(getAppMsgInfo);

        // The placeholder text and the list are mutually exclusive: exactly one of them is visible
        // at a time.
        if(mAppList.size() == 0){
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else{
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            // The adapter is created only when the list is non-empty.
            mAdapter = new MsgAdapter(mAppList);
            mListView.setAdapter(mAdapter);
        }

        // The creator adds exactly one item, so index 0 in the click listener below is always the
        // delete button.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xff, 0x55, 0x4d)));
                // The width is converted to pixels for the screen's density, e.g. 70 dp becomes
                // 140 px at density 2.0.
                deleteItem.setWidth(dp2px(70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);

            }
        };

        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu,
                                           int index) {
                switch (index) {
                    case 0:
                        //删除对应消息
                        GetAppMsgInfo getAppMsgInfo = new GetAppMsgInfo(mAppList.get(position).getMsg_id(), "", "", "", "", "", 0, 1, mydata.getid(), "");
                        mDBManagerUserAppMsg.deleteOldGetAppMsgInfo(getAppMsgInfo);
                        // The row is removed from the list only after the database delete, and
                        // then the adapter is told to redraw from the shrunken shared list.
                        mAppList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        break;
                }
                return false;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(getActivity(), MsgDetailActivity.class);
                // All intent extras are read from the row before onRefresh below replaces
                // mAppList.
                i.putExtra("title", mAppList.get(position).getTitle());
                i.putExtra("content", mAppList.get(position).getMsg_content());
                i.putExtra("create_time", mAppList.get(position).getCreate_time());
                i.putExtra("attach", mAppList.get(position).getAttach());
                i.putExtra("source", 1);

                //更改已读状态
                GetAppMsgInfo getAppMsgInfo = new GetAppMsgInfo(mAppList.get(position).getMsg_id(), "","","","","",1, 0, mydata.getid(), "");
                mDBManagerUserAppMsg.updateIs_read(getAppMsgInfo);
                // Reloading from the database picks up the new read state, which the adapter then
                // draws as a hidden unread marker.
                onRefresh();
                mAdapter.notifyDataSetChanged();

                startActivity(i);

                Log.d(TAG, mAppList.get(position).getMsg_id());
            }
        });

        return view;
    }

    /**
     * Re-runs the same query as onCreateView, replacing both mAppList and the adapter, so earlier
     * references to either no longer match the screen.
     */
    public void onRefresh(){
        GetAppMsgInfo getAppMsgInfo = new GetAppMsgInfo("", "", "", "", "", "", 0, 1, mydata.getid(), "");
        mAppList = mDBManagerUserAppMsg.queryAllBbidGetAppMsgInfo(getAppMsgInfo);

        if(mAppList.size() == 0){
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
        else{
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter = new MsgAdapter(mAppList);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the helper opened in onCreateView; no handler may use it after this point.
        mDBManagerUserAppMsg.closeDB();
        super.onDestroy();
    }

    class MsgAdapter extends BaseAdapter{
        private List<GetAppMsgInfo> mAppList;

        public MsgAdapter(List<GetAppMsgInfo> appList){
            this.mAppList = appList;
        }

        public MsgAdapter(){
        }

        @Override
        public int getCount() {
            return mAppList.size();
        }

        @Override
        public GetAppMsgInfo getItem(int position) {
            return mAppList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id, since nothing else here gives rows a stable
            // id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled: a new row is inflated and gets a ViewHolder only when there is no
            // old row to reuse.
            if(convertView == null){
                convertView = View.inflate(getActivity(), R.layout.msg_listview_item, null);
                holder = new ViewHolder(convertView);
            }
            else{
                holder = (ViewHolder)convertView.getTag();
            }

            GetAppMsgInfo item = getItem(position);

            holder.msg_title.setText(item.getTitle());
            holder.msg_content.setText(item.getMsg_content());
            // Rows whose attach text equals this exact label get the first icon; every other
            // value, including an empty string, gets the second.
            if(item.getAttach().equals("公司通知"))
                holder.msg_icon.setImageResource(R.drawable.msg_icon_1);
            else
                holder.msg_icon.setImageResource(R.drawable.msg_icon_2);
            //已读未读处理
            Log.d(TAG, "is_read : " + item.getIs_read());
            // An is_read value of 1 hides the unread marker; any other value shows it.
            if(item.getIs_read() == 1 )
                holder.msg_check_icon.setVisibility(View.GONE);
            else
                holder.msg_check_icon.setVisibility(View.VISIBLE);

            return convertView;
        }

        class ViewHolder{
            ImageView msg_icon;
            TextView msg_title;
            TextView msg_content;
            ImageView msg_check_icon;

            public ViewHolder(View view){
                msg_icon = (ImageView)view.findViewById(R.id.msg_listview_item_img);
                msg_check_icon = (ImageView)view.findViewById(R.id.msg_listview_item_img_check);
                msg_title = (TextView)view.findViewById(R.id.msg_listview_item_title);
                msg_content = (TextView)view.findViewById(R.id.msg_listview_item_content);

                // Storing the holder in the view's tag lets recycled rows skip repeated
                // findViewById lookups.
                view.setTag(this);
            }
        }
    }

    /**
     * Rounds down after scaling by the display's density, so fractional pixels are dropped.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getResources().getDisplayMetrics());
    }
}
