/*
 * onCreate injects the views and builds the four fragments in the same order as the tab list, then
 * binds them with FragmentAdapter. A swipe to another page recolours the tabs through selectTab. A
 * tab click moves the pager, and the page listener then recolours the tabs. The activity also
 * stores itself in MyFragment.usersActivityInstance before the fragments are created.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.adapter.FragmentAdapter;
import com.garsarel.yikeedu.fragment.FoundFragment;
import com.garsarel.yikeedu.fragment.LifeFragment;
import com.garsarel.yikeedu.fragment.MyFragment;
import com.garsarel.yikeedu.fragment.TuiJianFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 用户中心：推荐、发现、生活、我的 四个页面，底部标签切换，打开时显示"我的"。
 * 碎片发起的 startActivityForResult 的结果由 FragmentActivity.onActivityResult 转给碎片。
 */
public class UsersActivity extends FragmentActivity {
    @ViewInject(R.id.vpUsers)
    private ViewPager vpUsers;
    @ViewInject(R.id.tvTabTuiJian)
    private TextView tvTabTuiJian;
    @ViewInject(R.id.tvTabFound)
    private TextView tvTabFound;
    @ViewInject(R.id.tvTabLife)
    private TextView tvTabLife;
    @ViewInject(R.id.tvTabMy)
    private TextView tvTabMy;
    private List<TextView> tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users);
        ViewUtils.inject(this);
        MyFragment.usersActivityInstance = this;
        // The tab order must match the fragment order below, because a tab's index in this list is
        // used directly as the page index.
        tabs = Arrays.asList(tvTabTuiJian, tvTabFound, tvTabLife, tvTabMy);
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(new TuiJianFragment());
        list.add(new FoundFragment());
        list.add(new LifeFragment());
        list.add(new MyFragment());
        vpUsers.setAdapter(new FragmentAdapter(getSupportFragmentManager(), list));
        vpUsers.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // selectTab is also called directly, so the starting colours do not depend on the listener
        // firing.
        vpUsers.setCurrentItem(3);
        selectTab(3);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.size(); i++) {
            // Exactly one tab gets tab_line: for position 3 only tvTabMy does, and the other three
            // get tab_line_normal.
            tabs.get(i).setTextColor(getResources().getColor(i == position ? R.color.tab_line : R.color.tab_line_normal));
        }
    }

    @OnClick({R.id.tvTabTuiJian, R.id.tvTabFound, R.id.tvTabLife, R.id.tvTabMy})
    public void onClick(View view) {
        // Each of the four bound ids is in tabs, so indexOf gives 0 to 3, which is the page to
        // show; a click on the tab already shown changes nothing.
        vpUsers.setCurrentItem(tabs.indexOf(view));
    }
}
