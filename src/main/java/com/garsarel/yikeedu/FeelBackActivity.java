/*
 * Hosts a two-tab feedback screen: a ViewPager holds a LookFeedBackFragment at index 0 and a
 * SubFeedBackFragment at index 1, with two clickable tab headers and an indicator line half the
 * screen wide beneath them. Swipes move the line through onPageScrolled and recolor the titles
 * through onPageSelected. Header clicks go through changeFragment(int), which places the line
 * directly and then switches the page. currentIndex is shared by these paths and records the last
 * selected tab, which getTabParams uses to tell a forward drag from a backward one. The submit
 * fragment can call back through FeedBackChangeFragment to return to the first tab and refresh it.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsarel.yikeedu.adapter.FragmentAdapter;
import com.garsarel.yikeedu.fragment.LookFeedBackFragment;
import com.garsarel.yikeedu.fragment.SubFeedBackFragment;
import com.garsarel.yikeedu.interfaces.FeedBackChangeFragment;

import java.util.ArrayList;
import java.util.List;

public class FeelBackActivity extends FragmentActivity implements View.OnClickListener,FeedBackChangeFragment{
	private TextView look_item,sub_item;
	private ViewPager viewPager;
	private LookFeedBackFragment lookFragment;
	private SubFeedBackFragment subFragment;
	/**
	 * Index of the tab last selected, 0 or 1; it is written by onPageSelected and setTabTitleColor
	 * and read by getTabParams.
	 */
	private int currentIndex;
	private ImageView feed_back_line;
	/**
	 * Screen width in pixels, filled by initTabLineWidth; until then it is 0, so every offset
	 * computed from it would also be 0.
	 */
	private int screenWidth;
	private LinearLayout look_lin,sub_lin;
	private List<Fragment> mTabs;
	private FragmentPagerAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feel_back);
		// init must run first: it finds the views and builds the adapter that setViewPager
		// attaches, and initTabLineWidth needs feed_back_line to exist.
		init();
		setViewPager();
		initTabLineWidth();
	}
	/**
	 * 设置ViewPager适配器
	 */
	private void setViewPager() {
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				// This is called repeatedly during a drag, so the line follows the finger rather
				// than jumping once the page settles.
				LinearLayout.LayoutParams lp = getTabParams(position, positionOffset);
				feed_back_line.setLayoutParams(lp);
			}
			
			@Override
			public void onPageSelected(int position) {
				resetTextView();
				switch (position) {
				case 0:
					look_item.setTextColor(getResources().getColor(R.color.tab_line));
					break;
				case 1:
					sub_item.setTextColor(getResources().getColor(R.color.tab_line));
					break;
				}
				currentIndex = position;
			}
		});
	}
	
	/**
	 * 得到tab线的位置，根据动态的滑动得到线的位置
	 * @param position
	 * @param positionOffset
	 */
	private LinearLayout.LayoutParams getTabParams(int position,float positionOffset){
		// Both branches only handle position 0, which is the position reported while dragging
		// between the two pages; any other position returns the parameters unchanged. Example with
		// screenWidth 1080: moving from tab 0 at offset 0.5 gives 0.5*540 = 270; moving from tab 1
		// at offset 0.25 gives -0.75*540 + 540 = 135.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) feed_back_line.getLayoutParams();
		if(currentIndex==0&&position==0){  
			lp.leftMargin = (int) (positionOffset*(screenWidth*1.0/2)+currentIndex*(screenWidth/2));
		}else if(currentIndex == 1 && position == 0){
			lp.leftMargin = (int) (-(1 - positionOffset)*(screenWidth*1.0/2)+currentIndex*(screenWidth/2));
		}  
		return lp;
	}
	
	/**
	 * 根据position设置title字体颜色
	 * @param position
	 */
	private void setTabTitleColor(int position){
		switch (position) {
		case 0:
			look_item.setTextColor(getResources().getColor(R.color.title_view_bg));
			break;
		case 1:
			sub_item.setTextColor(getResources().getColor(R.color.title_view_bg));
			break;
		}
		// Setting currentIndex here means getTabParams sees the new tab even before onPageSelected
		// runs.
		currentIndex = position;
	}
	
	private void init(){
		mTabs = new ArrayList<Fragment>();
		viewPager = (ViewPager)findViewById(R.id.feed_back_viewPager);
		lookFragment = new LookFeedBackFragment();
		subFragment = new SubFeedBackFragment();
		// Registers this activity as the callback the submit fragment uses to reach
		// changeFragment().
		subFragment.setFeedBackChangeFragment(this);
		// The list order fixes the page indexes, look at 0 and submit at 1, which the switch cases
		// throughout this class rely on.
		mTabs.add(lookFragment);mTabs.add(subFragment);
		look_item = (TextView) findViewById(R.id.look_feek_back_item);
		look_lin = (LinearLayout) findViewById(R.id.look_lin);
		look_lin.setOnClickListener(this);
		sub_item = (TextView) findViewById(R.id.sub_feed_back_item);
		sub_lin = (LinearLayout) findViewById(R.id.sub_lin);
		sub_lin.setOnClickListener(this);
		feed_back_line = (ImageView) findViewById(R.id.feed_back_line);
		adapter = new FragmentAdapter(getSupportFragmentManager(), mTabs);
	}
	
	/**
	 * 设置滑动条的宽度为屏幕的1/2
	 */
	private void initTabLineWidth(){
		DisplayMetrics dpMetrics = new DisplayMetrics();
		getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
		// The width is in physical pixels, the same unit that lp.width and leftMargin use.
		screenWidth = dpMetrics.widthPixels;
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) feed_back_line.getLayoutParams();
		lp.width = screenWidth/2;
		feed_back_line.setLayoutParams(lp);
	}
	
	/**
	 * 将所有的TextView重置会初始状态
	 */
	private void resetTextView(){
		look_item.setTextColor(getResources().getColor(R.color.tab_line_normal));
		sub_item.setTextColor(getResources().getColor(R.color.tab_line_normal));
	}
	
	/**
	 * 返回按钮事件
	 * @param view
	 */
	public void back_feed_back(View view){
		finish();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.look_lin:
			changeFragment(0);
			break;
		case R.id.sub_lin:
			changeFragment(1);
			break;
		}
	}
	
	/**
	 * 切换到指定的tab页并移动滑动条
	 * @param i
	 */
	private void changeFragment(int i){
		switch (i) {
		case 0:
			setTabTitleColor(0);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) feed_back_line.getLayoutParams();
			lp.leftMargin = 0;
			feed_back_line.setLayoutParams(lp);
			viewPager.setCurrentItem(0);
			break;
		case 1:
			setTabTitleColor(1);
			// With position 1, getTabParams matches no branch and simply returns the current
			// parameters, so the margin is set explicitly to half the screen.
			LinearLayout.LayoutParams l = getTabParams(1, 0);
			l.leftMargin = screenWidth/2;
			feed_back_line.setLayoutParams(l);
			viewPager.setCurrentItem(1);
			break;
		}
	}
	
	@Override
	public void changeFragment() {
		// Switches to tab 0 and asks lookFragment to reload its content.
		changeFragment(0);
		lookFragment.onRefresh();
	}
}
