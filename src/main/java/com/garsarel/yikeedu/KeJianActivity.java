/*
 * Loads WebConfig.RES_URL followed by the "courseware_path" extra into a WebView. It extends
 * Activity directly, so unlike the swipe-back screens here it has no fling-to-close.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garsarel.yikeedu.utils.WebConfig;

/**
 * 课件：在 WebView 中打开资源服务器上的课件（extra "courseware_path" 为相对路径）。
 */
public class KeJianActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ke_jian);
        WebView wvKeJian = (WebView) findViewById(R.id.wvKeJian);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // an outside browser.
        wvKeJian.setWebViewClient(new WebViewClient());
        wvKeJian.loadUrl(WebConfig.RES_URL + getIntent().getStringExtra("courseware_path"));
    }

    public void returnMainClick(View view) {
        finish();
    }
}
