/*
 * Binds FeedBack items to feed_back_adapter_item rows holding a title, a formatted creation time
 * and a tag view. getView reuses the ViewHolder from the row's tag and fills it from mList. The
 * item is used without a check, so mList must hold no null entries.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.FeedBack;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.CalendarUtils;

import java.util.List;

/**
 * 反馈列表
 */
public class FeedBackAdapter extends CusBaseAdapter<FeedBack> {

	public FeedBackAdapter(Context context, List<FeedBack> list) {
		super(context, list);
	}

	class ViewHolder {
		TextView title;
		TextView time;
		TextView tag;
	}

	/**
	 * 把数据加载到控件中
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mInflater.inflate(R.layout.feed_back_adapter_item, parent, false);
			vh.title = BaseViewHolder.get(convertView, R.id.feed_back_adapter_title);
			vh.time = (TextView) convertView.findViewById(R.id.feed_back_adapter_time);
			vh.tag = (TextView) convertView.findViewById(R.id.feed_back_adapter_tag);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		FeedBack feedBack = mList.get(position);
		// A null or empty title and a null creation time both show as empty text instead of
		// failing.
		vh.title.setText(TextUtils.isEmpty(feedBack.getTitle()) ? "" : feedBack.getTitle());
		vh.time.setText(feedBack.getCreateTime() == null ? "" : CalendarUtils.fortmatTimes(feedBack.getCreateTime()));
		// The tag shows the shape_num2 drawable when an admin has answered and a plain white
		// background otherwise, which also resets recycled rows.
		vh.tag.setBackgroundResource(feedBack.isAdminAnswer() ? R.drawable.shape_num2 : R.color.white);
		return convertView;

	}
}
