/*
 * Binds CourseChapterAsk items to rows of the ask_list_item layout, one row per list position.
 * getView makes a ViewHolder once for each inflated row and keeps it in the view's tag, so
 * recycled rows skip the view lookups. It then fills the holder from mList, which is inherited
 * from CusBaseAdapter along with mInflater and sysSet. The avatar is fetched by Universal Image
 * Loader from a server path unless the no-picture setting is on.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.CourseChapterAsk;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

/**
 * 问答列表
 */
public class AskChapterAdapter extends CusBaseAdapter<CourseChapterAsk>{

	public AskChapterAdapter(Context context, List<CourseChapterAsk> list) {
		super(context, list);
	}
	
	/**
	 * Caches a row's child views; one instance stays in the row's tag for as long as the row is
	 * recycled.
	 */
	class ViewHolder{  
        public RoundImageView ivUserHeader;
        
        public TextView tvUserNick;
        
        public TextView tvAnswerNum;
        
        public TextView tvScanNum;
        
        public TextView tvAddTime;
        
        public TextView tvAskTitle;
    }

	/**
     * 把数据加载到控件中
     */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder=null;
		if (convertView==null){
			holder=new ViewHolder();
			convertView=mInflater.inflate(R.layout.ask_list_item,parent,false);
			holder.ivUserHeader = BaseViewHolder.get(convertView, R.id.ivUserHeader);
			holder.tvUserNick = BaseViewHolder.get(convertView, R.id.tvUserNick);
			holder.tvAnswerNum = BaseViewHolder.get(convertView, R.id.tvAnswerNum);
			holder.tvScanNum = BaseViewHolder.get(convertView, R.id.tvScanNum);
			holder.tvAddTime = BaseViewHolder.get(convertView, R.id.tvAddTimes);
			holder.tvAskTitle = BaseViewHolder.get(convertView, R.id.tvAskTitle);
		
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
		
		CourseChapterAsk temp=mList.get(position);//取用当前的item
		
		if(temp!=null){
			
			// Resetting to the default header first keeps a recycled row from showing the previous
			// user's photo when this user has none or pictures are off.
			holder.ivUserHeader.setImageResource(R.mipmap.header);
			// getUserPhoto must not be null here; an empty path leaves the default header.
			if(!temp.getUserPhoto().isEmpty()){
        		String url="http://www.course-site.example/education_resources/"+temp.getUserPhoto();
        		if(!sysSet.getNoPicture()){
        			ImageLoader.getImageListener(holder.ivUserHeader, 0, R.mipmap.header);
        			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url,holder.ivUserHeader,WebConfig.mImageOptions);
        		}
			}
			holder.tvUserNick.setText(temp.getUserName());
			// Appending an empty string turns the count into text, so setText takes it as a string
			// and not as a resource id.
			holder.tvAnswerNum.setText(temp.getRevertCount()+"");
			holder.tvScanNum.setText(temp.getViewCount()+"");
			holder.tvAddTime.setText(temp.getCreateTime());
			
			holder.tvAskTitle.setText(temp.getTitle());
        }
		
		return convertView;
	}
}
