/*
 * Binds Course items to course_list_item rows showing a cover image, title, teacher name, click
 * count, add time and a marker for subscribed courses. getView reuses the ViewHolder kept in each
 * row's tag, then fills it from mList. The cover loads through Universal Image Loader unless the
 * no-picture setting is on. The URL stored in the image view's tag stops a reload when the row
 * already shows that cover.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

/**
 * 课程列表
 */
public class CourseAdapter extends CusBaseAdapter<Course>{

	public CourseAdapter(Context context, List<Course> list) {
		super(context, list);
	}
	
	class ViewHolder{  
        public RoundImageView ivCoursePhoto;
        
        public TextView tvTitle;
        
        public TextView tvTeacherName;
        
        public TextView tvClickNum;
        
        public TextView tvAddTime;
        
        public ImageView ivColloge;
        
    }

	/**
     * 把数据加载到控件中
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.course_list_item,parent,false);
			holder.ivCoursePhoto = BaseViewHolder.get(convertView, R.id.ivCourseImg);
			holder.tvTitle = BaseViewHolder.get(convertView, R.id.tvTitles);
			holder.tvTeacherName = BaseViewHolder.get(convertView, R.id.tvTeacherName);
			holder.tvClickNum = BaseViewHolder.get(convertView, R.id.tvClickNum);
			holder.tvAddTime = BaseViewHolder.get(convertView, R.id.tvAddTime);
			holder.ivColloge = BaseViewHolder.get(convertView, R.id.ivColloge);
		
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
		
		Course temp=mList.get(position);//取用当前的item
		
		if(temp!=null){
			// Only a subscribe value of 1 shows the marker; any other value hides it, so a
			// recycled row does not keep the previous course's state.
			if(temp.getSubscribe()==1){
				holder.ivColloge.setVisibility(View.VISIBLE);
			}else{
				holder.ivColloge.setVisibility(View.GONE);
			}
			String url="http://www.course-site.example/education_resources/"+temp.getCoverPath();
        	if(!sysSet.getNoPicture()){
        		// The tag holds the last URL requested for this view; if a recycled row is bound
        		// again to the same course, the display call is skipped.
        		if(!url.equals(holder.ivCoursePhoto.getTag())){
        			holder.ivCoursePhoto.setTag(url);
        			 ImageLoader.getInstance().displayImage(url, holder.ivCoursePhoto, WebConfig.mImageOptions, null);
        		}
        		
			}
			// Long titles are cut to Course_Title_Num characters plus "..."; with a limit of 10, a
			// 15-character title shows its first 10 characters followed by "...". getTitles must
			// not be null.
			if(temp.getTitles().length()>WebConfig.Course_Title_Num){
				holder.tvTitle.setText(temp.getTitles().substring(0, WebConfig.Course_Title_Num)+"...");
			}else{
				holder.tvTitle.setText(temp.getTitles());
			}
			
			
			holder.tvTeacherName.setText(temp.getTeacherName());
			holder.tvClickNum.setText(temp.getClicknum()+"");
			holder.tvAddTime.setText(temp.getAddTime());
        }
		
		return convertView;
	}
}
