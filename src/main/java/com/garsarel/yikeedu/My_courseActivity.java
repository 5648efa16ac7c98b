/*
 * Two-tab screen: a ViewPager holds HouseFragment at index 0 and RecordFragment at index 1, and an
 * indicator line half the screen wide slides under the tab titles. onCreate must call init first,
 * because setViewPager attaches the adapter built there; initTabLineWidth then records
 * screenWidth, which the line math depends on. currentIndex is shared state: the page listener,
 * tab clicks and setTabTitleColor write it, and getTabParams reads it to pick the direction of
 * travel. A RESULT_OK return from a started activity resets paging on both fragments and reloads
 * their course data.
 */
package com.garsarel.yikeedu;

import android.content.Intent;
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
import com.garsarel.yikeedu.fragment.HouseFragment;
import com.garsarel.yikeedu.fragment.RecordFragment;

import java.util.ArrayList;
import java.util.List;

public class My_courseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The tab containers take the clicks; the TextViews inside them are only recolored.
     */
    private LinearLayout house_lin, record_lin;
    private TextView house_item, record_item;
    private ImageView my_course_line;
    /**
     * 滚动视图
     */
    private ViewPager viewPager;

    /**
     * 适配器
     */
    private FragmentPagerAdapter adapter;
    /**
     * 页卡页面
     */
    private List<Fragment> mTabs;
    private HouseFragment houseFragment;
    private RecordFragment recordFragment;
    /**
     * 当前页的编号
     */
    private int currentIndex;
    /**
     * 屏幕的宽度
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course2);
        init();
        // The listener is attached before screenWidth is known; screenWidth stays 0 until
        // initTabLineWidth runs next.
        setViewPager();
        initTabLineWidth();
    }

    /**
     * 设置滚动时线条的移动
     */
    private void setViewPager() {

        viewPager.setAdapter(adapter);
        // Page 0 matches the default currentIndex of 0.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                //当滑动时，线条跟着移动
                LinearLayout.LayoutParams lp = getTabParams(position, offset);
                //用于更改线条的左边距等参数
                my_course_line.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int position) {
                //当页面滑动完后，重置标题文本
                resetTextView();
                // Only indexes 0 and 1 exist, matching the order in which init added the
                // fragments.
                switch (position) {
                    case 0:
                        //当滑动到首位时，改变该标题文本的颜色
                        house_item.setTextColor(getResources().getColor(R.color.tab_line));
                        break;
                    case 1:
                        record_item.setTextColor(getResources().getColor(R.color.tab_line));
                        break;

                }
                //更新当前选择的页面编号
                currentIndex = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * 当前显示页面时，线条跟着移动
     *
     * @param position 当前页的编号
     * @param offset   页面滚动的百分比
     * @return LayoutParams 布局参数
     */
    private LinearLayout.LayoutParams getTabParams(int position, float offset) {

        //获取线条的布局参数
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                my_course_line.getLayoutParams();

        // Dragging from page 0 toward page 1: with a screenWidth of 1080 and an offset of 0.5,
        // leftMargin = 0.5 * 540 + 0 = 270.
        if (currentIndex == 0 && position == 0) {// 0->1
            //左边距的位置是由当前位置加上偏移量的宽
            lp.leftMargin = (int) (offset * (screenWidth * 1.0 / 2) + currentIndex
                    * (screenWidth / 2));

        } else if (currentIndex == 1 && position == 0) {// 1->0
            //需要减去(1.0-offset)*1/2屏宽度
            lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / 2) + currentIndex
                    * (screenWidth / 2));
        }

        // Returns the view's own params object, not a copy, so callers may change it further.
        return lp;
    }

    /**
     * 用于设置标题文本的颜色。
     * 注意：如果增加tab标题，此方法也要更改。
     */
    private void setTabTitleColor(int position) {
        // Recolors only the chosen title, then records that tab as current so the next scroll
        // calculation starts from it.
        switch (position) {
            case 0:
                house_item.setTextColor(getResources().getColor(R.color.title_view_bg));
                break;
            case 1:
                record_item.setTextColor(getResources().getColor(R.color.title_view_bg));
                break;
        }

        currentIndex = position;
    }

    private void init() {
        mTabs = new ArrayList<Fragment>();

        viewPager = (ViewPager) this.findViewById(R.id.my_course_viewPager);

        // The insertion order fixes the page indexes: house is 0 and record is 1.
        houseFragment = new HouseFragment();
        recordFragment = new RecordFragment();
        mTabs.add(houseFragment);
        mTabs.add(recordFragment);

        house_item = (TextView) findViewById(R.id.house_item);
        house_lin = (LinearLayout) findViewById(R.id.house_lin);
        house_lin.setOnClickListener(this);

        record_item = (TextView) findViewById(R.id.record_item);
        record_lin = (LinearLayout) findViewById(R.id.record_lin);
        record_lin.setOnClickListener(this);
        my_course_line = (ImageView) findViewById(R.id.my_crouse_line);

        // FragmentAdapter pages over mTabs in list order.
        adapter = new FragmentAdapter(getSupportFragmentManager(), mTabs);


    }

    /**
     * 初始化滑动线条的宽
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        // The line width is half the pixel width, for example 1080 / 2 = 540; integer division
        // drops the half pixel on odd widths.
        screenWidth = dpMetrics.widthPixels;//获得屏幕的宽度
        //设定线条的宽为屏幕的1/2
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) my_course_line.getLayoutParams();
        lp.width = screenWidth / 2;
        my_course_line.setLayoutParams(lp);
    }

    /**
     * 将标题的文本颜色全部重置
     */
    private void resetTextView() {
        record_item.setTextColor(getResources().getColor(R.color.tab_line_normal));
        house_item.setTextColor(getResources().getColor(R.color.tab_line_normal));

    }

    /**
     * 返回按钮
     */
    public void back_my_course(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The house tab puts the line back at margin 0 and shows page 0; when the page
            // actually changes, the page listener runs as well.
            case R.id.house_lin:
                //标题设定颜色与滚动屏幕
                setTabTitleColor(0);
                //滚动线条的返回到原来位置
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) my_course_line
                        .getLayoutParams();
                lp.leftMargin = 0;
                my_course_line.setLayoutParams(lp);
                viewPager.setCurrentItem(0);
                break;
            case R.id.record_lin:
                setTabTitleColor(1);
                // With currentIndex already set to 1 by setTabTitleColor, neither branch in
                // getTabParams matches, so this only fetches the current params. The margin is
                // then set to half the width, for example 540.
                LinearLayout.LayoutParams l = getTabParams(1, 0);
                l.leftMargin = (screenWidth / 2);
                my_course_line.setLayoutParams(l);
                viewPager.setCurrentItem(1);
                break;

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //刷新我的课程页面
        if (resultCode == RESULT_OK) {
            // Each fragment goes back to page 1 with isFirst true before its data is requested
            // again.
            recordFragment.pageIndex = 1;
            recordFragment.isFirst = true;
            recordFragment.initCourseData();
            houseFragment.pageIndex = 1;
            houseFragment.isFirst = true;
            houseFragment.initCourseData();
        }
    }

}
