/*
 * Shows one feedback item passed in the intent under "feedBack": its title, time and content, plus
 * the reply with the replier's account and photo when a reply exists. If the item is missing, an
 * error toast shows and the views keep their layout contents.
 */
package com.garsarel.yikeedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.bean.FeedBack;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

public class FeedBackShowDateActivity extends BaseSwipeBackActivity {
	@ViewInject(R.id.title_feed_back)private TextView title;
	@ViewInject(R.id.content_feed_back)private TextView content;
	@ViewInject(R.id.time_feed_back)private TextView time;
	@ViewInject(R.id.reply_lin)private LinearLayout line;
	@ViewInject(R.id.phone_feed_back)private RoundImageView phone;
	@ViewInject(R.id.account_feed_back)private TextView account;
	@ViewInject(R.id.account_content_feed_back)private TextView account_content;

	private FeedBack feedBack=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back_show_date);
		ViewUtils.inject(this);
		initData();
	}

	private void initData() {
		Intent intent=getIntent();
		Bundle bundle=intent.getExtras();	
		feedBack=(FeedBack) bundle.getSerializable("feedBack");
		if (feedBack==null) {
			PublicMethod.cusToast(this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
		}else {

			title.setText(feedBack.getTitle()==null?"":feedBack.getTitle());
			time.setText(feedBack.getCreateTime()==null?"":feedBack.getCreateTime());
			// Content keeps only the text before the last "。(" and gains a leading indent, so
			// "abc。(x)" shows as "abc".
			content.setText(feedBack.getContent()==null?"":"      "+feedBack.getContent().substring(0, feedBack.getContent().lastIndexOf("。(")));
			// With no reply, the whole reply block is hidden.
			if (feedBack.getReplyContent()==null) {
				line.setVisibility(View.GONE);
			}else{
				account.setText(feedBack.getFromAccount()==null?"":feedBack.getFromAccount());
				account_content.setText(feedBack.getReplyContent()==null?"":"      "+feedBack.getReplyContent());
				// The photo value is used as the full image URL.
				ImageLoader.getInstance().displayImage(feedBack.getPhoto(), phone,WebConfig.mImageOptions);
			}
			
		}
	}

	public void back_feed__detaile_back(View v){
		finish();
	}

}
