/*
 * Shows WebConfig.QR_Down_URL on screen. On the share button it passes that same text, with the
 * app name, to PublicMethod.systemShareText. The back button and a swipe both close the screen.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;

/**
 * 邀请好友：显示应用下载地址，并通过系统分享发送。
 */
public class InviteFrdActivity extends BaseSwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_frd);
        ((TextView) findViewById(R.id.tvDownUrl)).setText(WebConfig.QR_Down_URL);
    }

    public void returnMainClick(View view) {
        finish();
    }

    public void shareClick(View view) {
        PublicMethod.systemShareText(this, WebConfig.QR_Down_URL, getString(R.string.app_name));
    }
}
