/*
 * Binds CourseChapterAskRevert items to revert_ask_item rows with an avatar, real name, reply time
 * and content. getView keeps a ViewHolder in each row's tag and fills it from mList. The avatar
 * starts as the default header and is replaced through Universal Image Loader when a photo path
 * exists and the no-picture setting is off.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.CourseChapterAskRevert;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

/**
 * 问答回复列表
 */
public class RevertAskAdapter extends CusBaseAdapter<CourseChapterAskRevert>{

	public RevertAskAdapter(Context context, List<CourseChapterAskRevert> list) {
		super(context, list);
	}
	
	class ViewHolder{  
        public RoundImageView ivUserHeader;
        
        public TextView tvUserNick;
        
        public TextView tvAddTime;

        public TextView tvRevertTitle;
    }

	/**
     * 把数据加载到控件中
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.revert_ask_item,parent,false);
			holder.ivUserHeader = BaseViewHolder.get(convertView, R.id.ivUserHeader);
			holder.tvUserNick = BaseViewHolder.get(convertView, R.id.tvUserNick);
			holder.tvAddTime = BaseViewHolder.get(convertView, R.id.tvAddTimes);
			holder.tvRevertTitle = BaseViewHolder.get(convertView, R.id.tvRevertTitle);
		
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
		
		CourseChapterAskRevert temp=mList.get(position);//取用当前的item
		
		if(temp!=null){
			// Reset before loading, so a recycled row does not keep the prior reply's avatar when
			// this one has no photo or pictures are off.
			holder.ivUserHeader.setImageResource(R.mipmap.header);
			// getPhoto must not be null; an empty path keeps the default header.
			if(!temp.getPhoto().isEmpty()){
        		String url="http://www.course-site.example/education_resources/"+temp.getPhoto();
        		if(!sysSet.getNoPicture()){
        			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,holder.ivUserHeader,WebConfig.mImageOptions);
        		}
			}
			holder.tvUserNick.setText(temp.getRealName());
			holder.tvAddTime.setText(temp.getReplyTime());
			
			holder.tvRevertTitle.setText(temp.getContent());
        }
		
		return convertView;
	}
}
