/*
 * Drives a message list whose rows slide open to reveal a delete menu, built on the swipe
 * library's BaseSwipeAdapter. The constructor sorts the given list in place by message time,
 * oldest first. generateView inflates a row and wires its listeners. fillValues then binds a
 * position's data and stores that position on the delete menu's tag, which the delete click reads
 * back. Deleting calls BusinessUtils.delMessageByID, drops the item from mList and redraws.
 */
package com.garsarel.yikeedu.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.swipe.SimpleSwipeListener;
import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.interfaces.UpDateMegs;
import com.garsarel.yikeedu.utils.BaseViewHolder;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MessageAdpater2 extends BaseSwipeAdapter {
	/**
	 * Holds the last row generated; generateView overwrites it on each call, so fillValues reads
	 * its own row's holder from the tag instead.
	 */
	ViewHolder holder = null;
	private UpDateMegs upDateMegs;

	public void setUpDateMegs(UpDateMegs upDateMegs) {
		this.upDateMegs = upDateMegs;
	}

	private Context mContext;
	private Activity activity;

	private LayoutInflater mInflater;

	private List<Messages> mList;// 数据源

	public MessageAdpater2(Activity context, List<Messages> list) {
		this.mContext = context;
		activity = context;
		this.mList = list;
		// 对消息记录进行排序
		Collections.sort(mList, new Comparator<Messages>() {
			@Override
			public int compare(Messages a, Messages b) {
				Calendar timeA = CalendarUtils.stringConvertCalendar(a.getTimes(), 1);

				Calendar timeB = CalendarUtils.stringConvertCalendar(b.getTimes(), 1);
				return timeA.getTime().compareTo(timeB.getTime());
			}
		});
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getSwipeLayoutResourceId(int i) {
		// The library uses this id to find the SwipeLayout inside each row, so it must match the
		// swipe id in message_list_item2.
		return R.id.swipe;
	}

	/**
	 * 对数据源List进行重新赋值
	 * 
	 * @param list
	 */
	public void refreshList(List<Messages> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList != null ? mList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mList != null ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so the id passed to performItemClick below is always 0 and
		// item-click handlers must go by position.
		return 0;
	}

	@Override
	public View generateView(final int position, ViewGroup parent) {
		View convertView = null;
		// convertView is null just above, so this branch always runs and each call inflates a
		// fresh row with its own holder.
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.message_list_item2, parent, false);
			holder.swipeLayout = BaseViewHolder.get(convertView, R.id.swipe);

			holder.ll_menu = BaseViewHolder.get(convertView, R.id.ll_menu);
			holder.ivTag = BaseViewHolder.get(convertView, R.id.ivTag);
			holder.tvTitle = BaseViewHolder.get(convertView, R.id.tvTitle);
			holder.tvTimes = BaseViewHolder.get(convertView, R.id.tvTimes);
			holder.tvInfo = BaseViewHolder.get(convertView, R.id.tvInfo);
			holder.llDetail = BaseViewHolder.get(convertView, R.id.llDetail);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.swipeLayout.addSwipeListener(new SimpleSwipeListener() {
			@Override
			public void onOpen(SwipeLayout layout) {
				super.onOpen(layout);
				PublicMethod.cusToast((Activity) mContext, "打开删除", Toast.LENGTH_SHORT);
			}

		});
		final ViewHolder finalHolder = holder;

		holder.swipeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on an open row closes it, redraws and calls back. A tap on a closed row
				// is the list's item click. setUpDateMegs must have been called before, since the
				// callback has no null check.
				if (finalHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
					finalHolder.swipeLayout.close();
					updateList(mList);
					upDateMegs.updateMegs();
				} else if (finalHolder.swipeLayout.getOpenStatus() == SwipeLayout.Status.Close) {
					// The row's parent is taken to be the AdapterView, which maps the view back to
					// its position so the normal item-click listener fires.
					AdapterView<?> list = (AdapterView<?>) v.getParent();
					int p = list.getPositionForView(v);
					list.performItemClick(v, p, list.getItemIdAtPosition(p));
				}
			}
		});

		holder.ll_menu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finalHolder.swipeLayout.close();
				// The position comes from the tag set in fillValues, not from the generateView
				// argument, because a row may later be bound to other positions.
				int position = (Integer) arg0.getTag();
				BusinessUtils.delMessageByID(mList.get(position).getId(), mContext);
				// Removing shifts later items down by one; updateList redraws, so each row's tag
				// is reset to its new position.
				mList.remove(position);
				updateList(mList);
			}
		});
		// Fixes the delete menu at 200 pixels wide and the row's full height.
		FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(200,
				FrameLayout.LayoutParams.MATCH_PARENT);
		holder.ll_menu.setLayoutParams(layoutParam);
		return convertView;
	}

	class ViewHolder {
		// 滑动删除组件
		public SwipeLayout swipeLayout;
		public LinearLayout ll_menu;
		public RoundImageView ivTag;

		public TextView tvTitle;

		public TextView tvTimes;

		public TextView tvInfo;

		public LinearLayout llDetail;
	}

	/**
	 * 把数据加载到控件中
	 */
	@Override
	public void fillValues(int position, View convertView) {
		// 使用该行自身的holder，避免复用时写入其他行
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Messages temp = (Messages) getItem(position);// 取用当前的item
		// Stored on every bind so the delete click knows which item this row now shows.
		holder.ll_menu.setTag(position);
		if (temp != null) {
			// getType must not be null; system-type messages get the set_mes icon and all others
			// the course_mes icon.
			if (temp.getType().equals(WebConfig.Message_Type_Sys)) {
				holder.ivTag.setImageResource(R.mipmap.set_mes);
			} else {
				holder.ivTag.setImageResource(R.mipmap.course_mes);
			}
			holder.tvTitle.setText(temp.getUserName());
			holder.tvTimes.setText(CalendarUtils.fortmatTimes(temp.getTimes()));
			holder.tvInfo.setText(temp.getInfo());
		}

	}

	/**
	 * 更新列表
	 * 
	 * @param list
	 */
	public void updateList(List<Messages> list) {
		this.mList = list;
		// notifyDataSetChanged makes the list redraw, which rebinds each visible row through
		// fillValues.
		notifyDataSetChanged();
	}

}
