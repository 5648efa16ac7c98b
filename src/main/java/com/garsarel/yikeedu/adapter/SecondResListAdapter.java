/*
 * Binds Res objects to rows built from the second_res_list_item layout and reuses each row's
 * ViewHolder while the list scrolls. getView inflates a row only when no recycled view is passed
 * in, fills its holder once with setVH and stores the holder as the view's tag.
 * resWriteToViewHolder then copies counts, images, names, prices, time and title into the holder.
 * Each field is written on every bind, with a fallback for missing data, so a recycled row does
 * not keep the text or images of the row it showed before.
 */
package com.garsarel.yikeedu.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Res;

import java.util.ArrayList;

// 二手院校资源列表
public class SecondResListAdapter extends CusBaseAdapter<Res> {

	public SecondResListAdapter(ArrayList<Res> list, Context c) {
		super(c, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Res r = mList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			// Inflated with no parent, so the layout params on the XML root are not applied to the
			// row.
			convertView = mInflater.inflate(R.layout.second_res_list_item, null);
			// Widget lookups happen only for new rows; recycled rows reuse the holder stored in
			// the tag.
			setVH(convertView, vh);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		if (r != null) {
			resWriteToViewHolder(vh, r, position);
		}
		return convertView;
	}

	// 将资源数据写入 ViewHolder
	private void resWriteToViewHolder(ViewHolder vh, Res r, int p) {

		// Counts are ints shown as decimal text: 12 shows "12", and 0 shows "0".
		if (r.getRelayCount() != 0) {
			vh.relayCount.setText("" + r.getRelayCount());
		} else {
			vh.relayCount.setText("0");
		}

		if (r.getCommentCounnt() != 0) {
			vh.commentCounnt.setText("" + r.getCommentCounnt());
		} else {
			vh.commentCounnt.setText("0");
		}

		if (r.getCollectCount() != 0) {
			vh.collectCount.setText("" + r.getCollectCount());
		} else {
			vh.collectCount.setText("0");
		}

		// Only the first bitmap in the list is shown. Without bitmaps the image is cleared so a
		// reused row does not keep the previous row's picture.
		if (r.getImgBitmaps() != null) {
			vh.resImg.setImageBitmap(r.getImgBitmaps().get(0));
		} else {
			vh.resImg.setImageBitmap(null);
			if (r.getImgs() != null && !r.getImgs().isEmpty() && r.getImgs().get(0) != null) {
			}
		}

		if (r.getIssuerBitmap() != null) {
			vh.issuerImg.setImageBitmap(r.getIssuerBitmap());
		} else {
			vh.issuerImg.setImageBitmap(null);
		}

		if (r.getIssuerName() != null) {
			vh.issuerName.setText(r.getIssuerName());
		} else {
			vh.issuerName.setText("");
		}

		// Prices are strings with the 元 suffix added, so "35" shows "35元"; a null price shows
		// "0元".
		if (r.getPrimePrice() != null) {
			vh.primePrice.setText(r.getPrimePrice() + "元");
		} else {
			vh.primePrice.setText("0元");

		}

		if (r.getSellPrice() != null) {
			vh.sellPrice.setText(r.getSellPrice() + "元");
		} else {
			vh.sellPrice.setText("0元");

		}

		// When there is no time or title, the row shows a fixed Chinese message instead of a
		// blank.
		if (r.getPublishTime() != null) {
			vh.publishTime.setText(r.getPublishTime());
		} else {
			vh.publishTime.setText("未能获取发布时间");

		}

		if (r.getName() != null) {
			vh.resName.setText(r.getName());
		} else {
			vh.resName.setText("未能获取发布人名字");

		}

	}

	/**
	 * Looks up each widget once in the inflated row. If an ID is missing from
	 * second_res_list_item, findViewById returns null for the matching holder field.
	 */
	private void setVH(View converView, ViewHolder vh) {

		vh.issuerName = (TextView) converView.findViewById(R.id.issuerName);
		vh.issuerImg = (ImageView) converView.findViewById(R.id.issuerImg);
		vh.publishTime = (TextView) converView.findViewById(R.id.publishTime);
		vh.resName = (TextView) converView.findViewById(R.id.resName);
		vh.sellPrice = (TextView) converView.findViewById(R.id.sellPice);
		vh.primePrice = (TextView) converView.findViewById(R.id.primePrice);
		vh.resImg = (ImageView) converView.findViewById(R.id.resImg);
		vh.collectCount = (TextView) converView.findViewById(R.id.collectCount);
		vh.commentCounnt = (TextView) converView.findViewById(R.id.commentCounnt);
		vh.relayCount = (TextView) converView.findViewById(R.id.relayCount);

	}

	/**
	 * Holds the row's widgets so that each bind skips the findViewById calls.
	 */
	class ViewHolder {
		ImageView issuerImg;
		TextView issuerName;
		TextView primePrice;
		TextView sellPrice;
		TextView publishTime;
		TextView resName;
		ImageView resImg;
		TextView collectCount;// 收藏数
		TextView commentCounnt;// 评论次数
		TextView relayCount;// 被转发次数
	}

}
