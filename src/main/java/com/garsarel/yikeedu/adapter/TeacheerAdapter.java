/*
 * Shows teachers as list rows with a round photo and a name, recycling each row through a
 * ViewHolder kept in its tag. New rows get a photo size based on the screen width. On every bind
 * the photo address is built from a fixed base plus the teacher's photo path and passed to the
 * shared ImageLoader, unless the no-picture setting from the base adapter is on.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Teachers;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.ScreenUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

public class TeacheerAdapter extends CusBaseAdapter<Teachers> {

	public TeacheerAdapter(Context context, List<Teachers> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			// The photo is half the screen width wide and 40 less tall: for a width of 1080 it is
			// 540 by 500.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ScreenUtils.getScreenWidth(mContext) / 2, ScreenUtils.getScreenWidth(mContext) / 2-40);
			// Passing the parent with false keeps the row's XML layout params without attaching
			// the row to the parent.
			convertView = mInflater.inflate(R.layout.teacher_list_item, parent, false);
			holder.ivTeacherPhoto = BaseViewHolder.get(convertView, R.id.ivTeacherPhoto);
			holder.ivTeacherPhoto.setLayoutParams(lp);
			holder.tvTeacherName = BaseViewHolder.get(convertView, R.id.tvTeacherName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Teachers temp = mList.get(position);
		if (temp != null) {
			// A photo path of "a.jpg" gives the base address followed by a.jpg.
			String url = "http://www.edu-host.example/education_resources/" + temp.getPhoto();
			if (!sysSet.getNoPicture()) {
			ImageLoader.getInstance().displayImage(url, holder.ivTeacherPhoto, WebConfig.mImageOptionsUserPic);
			}
			holder.tvTeacherName.setText(temp.getName());
		}
		return convertView;
	}

	class ViewHolder {
		public RoundImageView ivTeacherPhoto;
		public TextView tvTeacherName;
	}
}
