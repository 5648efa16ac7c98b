/*
 * Shows one message from the "sys-message" extra: userName fills the title view, then the time and
 * text. When isRead is 0, it asks BusinessUtils.initSysMessageIsRead to mark the message read by
 * its id.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.utils.BusinessUtils;

/**
 * 系统消息详情（extra "sys-message"），未读的消息打开后标为已读。
 */
public class MesDetailActivity extends BaseSwipeBackActivity {
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    @ViewInject(R.id.tvTimes)
    private TextView tvTimes;
    @ViewInject(R.id.tvInfo)
    private TextView tvInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mes_detail);
        ViewUtils.inject(this);
        // The caller must put a Messages object under "sys-message"; every line below reads from
        // it.
        Messages message = (Messages) getIntent().getSerializableExtra("sys-message");
        tvTitle.setText(message.getUserName());
        tvTimes.setText(message.getTimes());
        tvInfo.setText(message.getInfo());
        // Only unread messages (0) trigger the call, and the local object keeps its old isRead.
        if (message.getIsRead() == 0) {
            BusinessUtils.initSysMessageIsRead(message.getId(), this);
        }
    }

    public void returnMainClick(View view) {
        finish();
    }
}
