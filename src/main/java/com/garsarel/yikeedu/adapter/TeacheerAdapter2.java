/*
 * Shows teachers as rows with a round photo, a name and an introduction, using the
 * teacher_list_item2 layout and no photo sizing based on the screen. getView recycles rows through
 * a ViewHolder tag. It loads the photo from the base address plus the teacher's photo path through
 * ImageLoader unless the no-picture setting from the base adapter is on. When the introduction is
 * missing it shows a stock string.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Teachers;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.List;

public class TeacheerAdapter2 extends CusBaseAdapter<Teachers> {

	public TeacheerAdapter2(Context context, List<Teachers> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.teacher_list_item2, parent, false);
			holder.ivTeacherPhoto = BaseViewHolder.get(convertView, R.id.ivTeacherPhoto);
			holder.tvTeacherName = BaseViewHolder.get(convertView, R.id.tvTeacherName);
			holder.tvIntro = BaseViewHolder.get(convertView, R.id.tvIntro);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Teachers temp = mList.get(position);
		if (temp != null) {
			String url = "http://www.edu-host.example/education_resources/" + temp.getPhoto();
			if (!sysSet.getNoPicture()) {
			ImageLoader.getInstance().displayImage(url, holder.ivTeacherPhoto, WebConfig.mImageOptionsUserPic);
			}
			holder.tvTeacherName.setText(temp.getName());
			// TextUtils.isEmpty is true for both null and "", so either case shows the not_intro
			// string resource instead of a blank line.
			if (!TextUtils.isEmpty(temp.getIntro())) {
				holder.tvIntro.setText(temp.getIntro());
			} else {
				holder.tvIntro.setText(mContext.getString(R.string.not_intro));
			}
		}
		return convertView;
	}

	class ViewHolder {
		public RoundImageView ivTeacherPhoto;
		public TextView tvTeacherName;
		public TextView tvIntro;
	}
}
