package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.adapter.MessageAdpater2;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.interfaces.UpDateMegs;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageActivity extends Activity implements XListView.IXListViewListener, UpDateMegs {
    public static MessageActivity messageActivityInstance;
    private XListView lvMessageData;
    private LinearLayout llNotData;

    private int pageIndex = 1;
    private Boolean isFirst = true;
    private List<Messages> mList = new ArrayList<Messages>();
    private MessageAdpater2 mAdapter;
    private Activity messageActivity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        messageActivityInstance = this;
        initView();
        initListView();
        initMessageData();
    }

    private void initView() {
        lvMessageData = (XListView) findViewById(R.id.lvMessageData);
        llNotData = (LinearLayout) findViewById(R.id.llNotData);
        lvMessageData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Messages temp = mList.get(position-1);
                if (temp != null) {
                    Intent intent = new Intent();
                    if (temp.getType().equals(WebConfig.Message_Type_Sys)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sys-message",temp);
                        intent.putExtras(bundle);
                        intent.setClass(MessageActivity.this, MesDetailActivity.class);
                        startActivity(intent);
                    } else {
                        if (!TextUtils.isEmpty(temp.getAskID())) {
                            intent.putExtra("id", temp.getAskID());
                            intent.putExtra("isRead", temp.getIsRead());
                            intent.setClass(MessageActivity.this, AskDetailActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    public void returnMainClick(View view) {
        MessageActivity.this.finish();
    }

    /**
     * @category MessageActivity private
     */
    private void initMessageData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            String url = "http://www.edu-platform.example/education_v4/app/userSetting/message/queryUnreadMessageByPage.html?pageSize=15&pageNo="
                    + pageIndex;
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String temp = jsonObject.isNull("messageList") ? "[]" : jsonObject.getString("messageList");
                        JSONArray array = new JSONArray(temp);
                        getMesList(array);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    showOrHideData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoad();
                    PublicMethod.cusToast(messageActivity, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(MessageActivity.this, 2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "message_list");
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * @param array
     * @category MessageActivity private
     */
    private void getMesList(JSONArray array) {
        try {
            if (pageIndex == 1) {
                mList = new ArrayList<Messages>();
            }
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = (JSONObject) array.get(i);
                    if (object != null) {
                        Messages temp = new Messages();
                        temp.setId(object.isNull("id") ? "" : object.getString("id"));
                        temp.setTimes(object.isNull("createTime") ? "" : CalendarUtils.getDateToString(object.getLong("createTime"), "yyyy-MM-dd HH:mm:ss"));
                        temp.setUserName(object.isNull("fromUserName") ? "" : object.getString("fromUserName"));
                        temp.setIsRead(object.isNull("isRead") ? 0 : object.getInt("isRead"));
                        temp.setInfo(object.isNull("remark") ? "" : object.getString("remark"));
                        temp.setType(object.isNull("code") ? "" : object.getString("code"));
                        temp.setAskID(object.isNull("otherDecribe") ? "" : object.getString("otherDecribe"));
                        mList.add(temp);
                    }
                }
            }
            if (isFirst) {
                isFirst = false;
                mAdapter = new MessageAdpater2(messageActivity, mList);
                mAdapter.setUpDateMegs(this);
                lvMessageData.setAdapter(mAdapter);
            } else {
                mAdapter.updateList(mList);
            }
            onLoad();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showOrHideData() {
        if (mList.size() == 0) {
            llNotData.setVisibility(View.VISIBLE);
            lvMessageData.setVisibility(View.GONE);
        } else {
            llNotData.setVisibility(View.GONE);
            lvMessageData.setVisibility(View.VISIBLE);
        }
    }

    private void initListView() {
        lvMessageData.setPullLoadEnable(true);
        lvMessageData.setPullRefreshEnable(true);
        lvMessageData.setXListViewListener(this);
    }

    /**
     * @category IXListViewListener
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        initMessageData();
    }

    /**
     * @category IXListViewListener
     */
    @Override
    public void onLoadMore() {
        if (mList.size() < 15) {
            pageIndex = 2;
        } else {
            if (mList.size() % 15 == 0) {
                pageIndex = mList.size() / 15 + 1;
            } else {
                pageIndex = mList.size() / 15 + 2;
            }
        }
        initMessageData();
    }

    /**
     * Stops the refresh and load-more indicators and updates the refresh time.
     */
    private void onLoad() {
        lvMessageData.stopRefresh();
        lvMessageData.stopLoadMore();
        lvMessageData.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
    }

    @Override
    public void updateMegs() {
        initView();
        initListView();
        pageIndex = 1;
        initMessageData();
    }
}
