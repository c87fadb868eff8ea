/*
 * Lists the current member's app messages kept in a local database, showing a placeholder text
 * when there are none. The rows come from DBManagerUserAppMsg.queryAllBbidGetAppMsgInfo with a
 * GetAppMsgInfo filter carrying mydata.getid(); onRefresh repeats that query and replaces both
 * mAppList and the adapter. Swiping a row reveals a delete action that removes the message from
 * the database and the list, and tapping a row marks it read and reloads. The database helper is
 * opened in onCreateView and closed in onDestroy.
 */
package com.mivavio.kmbb.fragment.me;

import android.app.Fragment;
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
import com.mivavio.kmbb.entity.GetAppMsgInfo;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.util.List;

public class MeMsg1Fragment extends Fragment {
    private static final String TAG = "MeMsg1Fragment";
    private SwipeMenuListView mListView;
    private List<GetAppMsgInfo> mAppList;
    private MsgAdapter mAdapter;
    private TextView mTextView;
    private Data mydata;
    /**
     * Every query, delete and read update goes through this one helper.
     */
    private DBManagerUserAppMsg mDBManagerUserAppMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_me_msg_1, container, false);
        mTextView = (TextView) v.findViewById(R.id.msg_textview);
        mydata = (Data) getActivity().getApplication();
        mDBManagerUserAppMsg = new DBManagerUserAppMsg(getActivity());
        mListView = (SwipeMenuListView) v.findViewById(R.id.listView);

        // Same query as onRefresh; the result decides whether the placeholder text or the list is
        // shown.
        GetAppMsgInfo appMessageInfo = new GetAppMsgInfo("", "", "", "", "", "", 0, 2, mydata.getid(), "");
        mAppList = mDBManagerUserAppMsg.queryAllBbidGetAppMsgInfo(appMessageInfo);
        if (mAppList.size() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter = new MsgAdapter(mAppList);
            mListView.setAdapter(mAdapter);
        }

        // Each row gets one swipe action, a red delete button 70 dp wide.
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xFF, 0x55,
                        0x4D)));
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
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                GetAppMsgInfo msgInfo = new GetAppMsgInfo();
                switch (index) {
                    case 0:
                        // Only the message id and the member id are filled in to pick the row to
                        // delete.
                        msgInfo = new GetAppMsgInfo(mAppList.get(position).getMsg_id(), "", "", "", "", "", 0, 2, mydata.getid(), "");
                        mDBManagerUserAppMsg.deleteOldGetAppMsgInfo(msgInfo);
                        // mAppList is the same list the adapter holds, so removing the row here
                        // and notifying is enough to drop it from the screen; the last one gone,
                        // onRefresh shows the placeholder.
                        mAppList.remove(position);
                        mAdapter.notifyDataSetChanged();
                        if (mAppList.size() == 0) onRefresh();

                        break;
                }
                // Returning false lets the swipe menu close after the click.
                return false;
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.v("MeMsg1Fragment", mAppList.get(i).getExtra());
                // Marks the tapped message read in the database, then reloads so its check icon
                // disappears; the notify acts on the adapter onRefresh just made.
                GetAppMsgInfo msgInfo = new GetAppMsgInfo(mAppList.get(i).getMsg_id(), "", "", "", "", "", 1, 0, mydata.getid(), "");
                mDBManagerUserAppMsg.updateIs_read(msgInfo);
                onRefresh();
                mAdapter.notifyDataSetChanged();
                Log.d(TAG,mAppList.get(i).getMsg_id());
            }
        });

        return v;
    }

    /**
     * Requeries and builds a new adapter over the new list, so mAppList and the adapter's list
     * stay the same object, which the delete handler relies on.
     */
    public void onRefresh() {
        GetAppMsgInfo appMessageInfo = new GetAppMsgInfo("", "", "", "", "", "", 0, 2, mydata.getid(), "");
        mAppList = mDBManagerUserAppMsg.queryAllBbidGetAppMsgInfo(appMessageInfo);
        if (mAppList.size() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mAdapter = new MsgAdapter(mAppList);
            mListView.setAdapter(mAdapter);
        }
    }

    @Override
    public void onDestroy() {
        // Closes the helper opened in onCreateView.
        mDBManagerUserAppMsg.closeDB();
        super.onDestroy();
    }

    /**
     * Converts dp to pixels with the screen density; 70 dp at density 2.0 gives 140 px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }
    /**
     * Reads rows straight from the list it was given, so changes to that list show after
     * notifyDataSetChanged.
     */
    class MsgAdapter extends BaseAdapter {
        private List<GetAppMsgInfo> mAppList;
        public MsgAdapter(List<GetAppMsgInfo> appList) {
            mAppList = appList;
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
            // The position doubles as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The ViewHolder constructor stores itself as the new row's tag, which the recycled
            // branch reads back.
            if (convertView == null) {
                convertView = View.inflate(getActivity(),R.layout.msg_listview_item,null);
                holder = new ViewHolder(convertView);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            GetAppMsgInfo msgInfo = getItem(position);
            holder.msg_title.setText(msgInfo.getTitle());
            holder.msg_content.setText(msgInfo.getMsg_content());
            holder.msg_icon.setImageResource(R.drawable.msg_icon_3);
            Log.d(TAG,"is_read : " + msgInfo.getIs_read());
            // is_read 1 hides the check icon; any other value shows it.
            if (msgInfo.getIs_read() == 1){
                holder.msg_check_icon.setVisibility(View.GONE);
            }else
                holder.msg_check_icon.setVisibility(View.VISIBLE);
            return convertView;
        }
        class ViewHolder{
            ImageView msg_icon;
            ImageView msg_check_icon;
            TextView msg_title,msg_content;
            public ViewHolder(View view){
                msg_icon = (ImageView) view.findViewById(R.id.msg_listview_item_img);
                msg_check_icon = (ImageView) view.findViewById(R.id.msg_listview_item_img_check);
                msg_title = (TextView) view.findViewById(R.id.msg_listview_item_title);
                msg_content = (TextView) view.findViewById(R.id.msg_listview_item_content);
                view.setTag(this);
            }
        }
    }

}
