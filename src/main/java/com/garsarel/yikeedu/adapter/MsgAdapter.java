/*
 * Fills message rows from the ArrayAdapter's items, showing user name, formatted time and info
 * text. getView either wraps a freshly inflated layout in a new LinearLayout or reuses a recycled
 * one. On every call it then looks up the three text views and sets them from getItem.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

/**
 * 消息列表
 */
public class MsgAdapter extends ArrayAdapter<Messages>{
	
	private int mResourceId;
	
	private Context context;
	
	private List<Messages> list;
	
	/**
	 * resource is the row layout inflated for every row.
	 */
	public MsgAdapter(Context context, int resource, List<Messages> objects) {
        super(context, resource, objects);
        mResourceId = resource;
        this.context=context;
        this.list=objects;
    }
	
	class ViewHolder{  
        public RoundImageView ivTag;
        
        public TextView tvTitle;
        
        public TextView tvTimes;
        
        public TextView tvInfo;
    }
	
	ViewHolder holder=null;
	
	private LayoutInflater mInflater;

	public View getView(int position, View convertView, ViewGroup parent) {
        
		// getItem reads from the list passed to the constructor; a null entry would fail at the
		// first setText.
		Messages temp = getItem(position);
		
		LinearLayout newView;
        if (convertView == null) {
            newView = new LinearLayout(getContext());
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, the inflated layout becomes a child of newView, so the
            // returned view is always a LinearLayout, which the cast on recycled views relies on.
            li.inflate(mResourceId, newView, true);
        } else {
            newView = (LinearLayout) convertView;
        }

        // A new holder is made and the views are looked up on each call; nothing is cached in the
        // row's tag.
        holder = new ViewHolder();
        holder.tvTitle= (TextView) newView.findViewById(R.id.tvTitle_msg);
        holder.tvTimes= (TextView) newView.findViewById(R.id.tvTime_msg);
        holder.tvInfo= (TextView) newView.findViewById(R.id.tvInfo_msg);
        
        holder.tvTitle.setText(temp.getUserName());
        
        holder.tvTimes.setText(CalendarUtils.fortmatTimes(temp.getTimes()));
        
        holder.tvInfo.setText(temp.getInfo());
        

        return newView;
    }
	
	
}
