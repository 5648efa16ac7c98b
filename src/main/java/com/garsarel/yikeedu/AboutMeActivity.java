/*
 * Shows the about screen: tvVersion gets the text from PublicMethod.getVersion, returnMainClick
 * only closes the screen, and the swipe-to-close gesture comes from BaseSwipeBackActivity.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.yikeedu.utils.PublicMethod;

/**
 * 关于我们：应用名称和版本。
 */
public class AboutMeActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        ((TextView) findViewById(R.id.tvVersion)).setText(PublicMethod.getVersion(this));
    }

    public void returnMainClick(View view) {
        finish();
    }
}
