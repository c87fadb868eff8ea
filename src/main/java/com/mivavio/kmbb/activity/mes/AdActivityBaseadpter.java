/*
 * Shows one text row per name and colours each row by its selection state, which is held in the
 * static map itemSelect keyed by row position. The constructor stores the inputs and then calls
 * init, which resets the map to false for every name. Callers flip entries in itemSelect and call
 * notifyDataSetChanged, and getView then repaints recycled rows from the map.
 */
package com.mivavio.kmbb.activity.mes;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mivavio.kmbb.R;

import java.util.HashMap;

public class AdActivityBaseadpter extends BaseAdapter {
	
	private Context mContext;
	private LayoutInflater mInflater;
	
	private String[] mSname;
	private int[] mTo;
	private int mResource;
	/**
	 * Static, so the activity reads and writes selections through the class itself; each new
	 * adapter replaces the map, so only the latest adapter's positions are kept.
	 */
	public static HashMap<Integer, Boolean> itemSelect = new HashMap<Integer, Boolean>();

	
	public AdActivityBaseadpter(Context context, int resource, int[] to,
			String[] sname) {
		
		mContext=context;
		mResource=resource;
		mSname=sname;
		mTo=to;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	
		// Must run after mSname is assigned, because init sizes the map from it.
		init();	
	}
	
	public void init() {  
        itemSelect = new HashMap<>();  
        for (int i = 0; i < mSname.length; i++) {  
            itemSelect.put(i, false);  
        }  
    }  
	 

	
	@Override
	public int getCount() {
		
		return mSname.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the name at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public class Holder {  
         
        public TextView snameText;  
       
        }  

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		Holder holder;  
		 
        if (convertView == null)  
        { 
        	holder = new Holder();   
            convertView = mInflater.inflate(mResource, parent, false); 
            // Only the first view id in mTo is looked up; any further ids are ignored.
            holder.snameText = (TextView) convertView.findViewById(mTo[0]); 

            convertView.setTag(holder);  
               
        } else {  
               
            holder = (Holder) convertView.getTag();  
        }  
           
        holder.snameText.setText(mSname[position]); 
        
        // The Boolean is unboxed, so the position must be a key in the map; init puts keys 0 to
        // length-1, one for each row.
        if(itemSelect.get(position))
        {
        	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.select_service_item));
        }else
        {
        	convertView.setBackgroundColor(Color.WHITE);
        }
        	
		   return convertView; 

	}

}
