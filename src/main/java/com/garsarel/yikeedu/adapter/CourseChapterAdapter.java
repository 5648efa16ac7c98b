/*
 * Shows a course's chapters as a flat list in which parent entries act as headings and child
 * entries show a play time, a played state and a courseware view. getView reuses the ViewHolder
 * from the row's tag and attaches a click listener that opens KeJianActivity with the entry's
 * courseware path. It then styles the row by whether the entry is a parent. mContext is cast to
 * Activity for the toast, so the adapter expects an Activity as its context.
 */
package com.garsarel.yikeedu.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsarel.yikeedu.KeJianActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.CourseChapter;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.PublicMethod;

import java.util.List;

/**
 * 课程章框架
 */
public class CourseChapterAdapter extends CusBaseAdapter<CourseChapter>{

	public CourseChapterAdapter(Context context, List<CourseChapter> list) {
		super(context, list);
	}
	
	/**
	 * Replaces the backing list without notifying the view; the caller must call
	 * notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<CourseChapter> list){
		this.mList=list;
	}
	
	class ViewHolder{  
        public TextView tvSection;
        
        public TextView tvTimes;
        
        public TextView tvKeJian;
        
        public LinearLayout llBtn;
    }

	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			convertView=mInflater.inflate(R.layout.course_chapter_list_item,parent,false);
			holder=new ViewHolder();
			holder.tvSection = BaseViewHolder.get(convertView, R.id.tvSection);
			holder.tvTimes = BaseViewHolder.get(convertView, R.id.tvTimes);
			holder.tvKeJian = BaseViewHolder.get(convertView, R.id.tvKeJian);
			holder.llBtn = BaseViewHolder.get(convertView, R.id.llBtn);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
		
		final CourseChapter temp=mList.get(position);//取用当前的item
		
		// A new listener is set on each bind and replaces the one from the row's previous item, so
		// a click uses the item now shown; it captures temp, which is why temp is final.
		holder.tvKeJian.setOnClickListener(new View.OnClickListener(){  
            public void onClick(View v) {  
            	// With no courseware path, the click shows the not_kejian toast instead of opening
            	// the screen.
            	if(!temp.getCoursewarePath().isEmpty()){
            		Intent intent = new Intent(mContext, KeJianActivity.class);
            	    intent.putExtra("courseware_path",temp.getCoursewarePath());
            	    mContext.startActivity(intent);   
            	}else{
            		PublicMethod.cusToast((Activity)mContext, mContext.getString(R.string.not_kejian), Toast.LENGTH_SHORT);
            	}
            }  
        }); 
		
		if(temp!=null){
			holder.tvSection.setText(temp.getName());
			// Parent rows are headings: the time and buttons are hidden, the text is larger (16
			// against 13 for children, in sp) and uses the content color.
			if(temp.getIsParent()){
				holder.tvTimes.setVisibility(View.GONE);
				holder.llBtn.setVisibility(View.GONE);
				holder.tvSection.setTextSize(16);
				holder.tvSection.setTextColor(mContext.getResources().getColor(R.color.content));
				
			}else{
				holder.tvTimes.setVisibility(View.VISIBLE);
				holder.llBtn.setVisibility(View.VISIBLE);
				holder.tvTimes.setText(temp.getVideoPlaytime());
				holder.tvSection.setTextSize(13);
				holder.tvSection.setTextColor(mContext.getResources().getColor(R.color.title_view_bg));
				
				// The played flag overrides the color set above: played entries use the old color
				// for both name and time.
				if(temp.getIsPlay()){//已经播放完毕
					holder.tvSection.setTextColor(mContext.getResources().getColor(R.color.title_view_bg_old));
					holder.tvTimes.setTextColor(mContext.getResources().getColor(R.color.title_view_bg_old));
				}else{//没有播放结束
					holder.tvSection.setTextColor(mContext.getResources().getColor(R.color.title_view_bg));
					holder.tvTimes.setTextColor(mContext.getResources().getColor(R.color.title_view_bg));
				}
				
				// TextUtils.isEmpty treats null and "" alike, so the courseware view shows only
				// when a path is present.
				if(!TextUtils.isEmpty(temp.getCoursewarePath())){
					holder.tvKeJian.setVisibility(View.VISIBLE);
				}else{
					holder.tvKeJian.setVisibility(View.GONE);
				}
				
			}
        }
		
		return convertView;
	}
	
}
