/*
 * Shows the user's unread messages in a swipe-to-delete list and opens a detail screen when one is
 * tapped. onCreate injects the views and calls initMessageData, which posts a paged request
 * carrying the stored session id. Its response listener parses messageList through getMesList,
 * which rebuilds mList and binds a new adapter, and then showOrHideData swaps between the list and
 * the empty placeholder. A tap reads the tapped row from mList. A swipe reaches removeItem, which
 * deletes that row through the adapter.
 */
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
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garsarel.yikeedu.adapter.MsgAdapter;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.SlideCutListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MsgActivity extends BaseSwipeBackActivity implements SlideCutListView.RemoveListener {
    @ViewInject(R.id.llNotData)
    private LinearLayout llNotData;
    @ViewInject(R.id.lvMessageData)
    private SlideCutListView lvMessageData;
    private MsgAdapter mAdapter;
    /**
     * Page number sent in the query string; it starts at 1, so the first load asks for page 1.
     */
    private int pageIndex = 1;
    /**
     * Replaced with a new list on every parsed response, so the click handler always indexes the
     * list that the current adapter was built from.
     */
    private List<Messages> mList = new ArrayList<Messages>();
    private Activity messageActivity = MsgActivity.this;
    private Boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg);
        ViewUtils.inject(this);
        initMessageData();
        lvMessageData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mList directly; before the first response arrives, mList is
                // empty and the list has no rows to tap.
                Messages temp = mList.get(position);
                if (temp != null) {
                    Intent intent = new Intent();
                    // getMesList stores "" when code is missing, so getType() is never null for
                    // parsed messages. A system message passes the whole object as a Serializable
                    // extra.
                    if (temp.getType().equals(WebConfig.Message_Type_Sys)) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("sys-message", temp);
                        intent.putExtras(bundle);
                        intent.setClass(MsgActivity.this, MesDetailActivity.class);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(temp.getAskID())) {
                        intent.putExtra("id", temp.getAskID());
                        intent.putExtra("isRead", temp.getIsRead());
                        intent.setClass(MsgActivity.this, AskDetailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }


    private void initMessageData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            Users temp = SPUtils.getUsers(this);
            // Requests 15 messages per page for pageIndex, together with the sid of the stored
            // user.
            String url = "http://www.app-server.example/education_v4/app/userSetting/message/queryUnreadMessageByPage.html?pageSize=15&pageNo=" + pageIndex+"&sid="+temp.getSid();
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // A null messageList turns into new JSONArray(""), which throws. The catch
                        // below then skips getMesList, and mList keeps its previous contents.
                        JSONArray array = new JSONArray(jsonObject.isNull("messageList") ? "" : jsonObject.getString("messageList"));
                        getMesList(array);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs outside the try, so the placeholder is updated even when parsing
                    // failed.
                    showOrHideData();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A network or server error only shows a toast; the list and placeholder stay
                    // as they were.
                    PublicMethod.cusToast(MsgActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                }
            }) {

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Headers come from BusinessUtils, built for this activity with the argument
                    // 2.
                    return BusinessUtils.getCusHeader(MsgActivity.this, 2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "message_list");
        } else {
            PublicMethod.cusToast(MsgActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    private void getMesList(JSONArray array) {
        try {
            // A new list each time means a response replaces the shown messages rather than
            // appending to them.
            mList = new ArrayList<>();
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    // A non-object element throws here and jumps to the catch. mList is then left
                    // holding only the earlier rows, and no new adapter is bound.
                    JSONObject object = (JSONObject) array.get(i);
                    if (object != null) {
                        Messages temp = new Messages();
                        // Missing fields become "" (or 0 for isRead). otherDecribe becomes the ask
                        // id that the click handler checks.
                        temp.setId(object.isNull("id") ? "" : object.getString("id"));
                        temp.setTimes(object.isNull("createTime") ? "" : object.getString("createTime"));
                        temp.setUserName(object.isNull("fromUserName") ? "" : object.getString("fromUserName"));
                        temp.setIsRead(object.isNull("isRead") ? 0 : object.getInt("isRead"));
                        temp.setInfo(object.isNull("remark") ? "" : object.getString("remark"));
                        temp.setType(object.isNull("code") ? "" : object.getString("code"));
                        temp.setAskID(object.isNull("otherDecribe") ? "" : object.getString("otherDecribe"));
                        mList.add(temp);
                    }
                }
            }
            // Both branches bind a new MsgAdapter over the freshly built mList; isFirst only
            // records that the first load has happened.
            if (isFirst) {
                isFirst = false;
                mAdapter = new MsgAdapter(this, R.layout.msg_list_item, mList);
                lvMessageData.setAdapter(mAdapter);
            } else {
                mAdapter = new MsgAdapter(this, R.layout.msg_list_item, mList);
                lvMessageData.setAdapter(mAdapter);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showOrHideData() {
        // An empty mList shows llNotData and hides the list; otherwise the reverse.
        if (mList.size() == 0) {
            llNotData.setVisibility(View.VISIBLE);
            lvMessageData.setVisibility(View.GONE);
        } else {
            llNotData.setVisibility(View.GONE);
            lvMessageData.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void removeItem(SlideCutListView.RemoveDirection direction, int position) {
        // Called by SlideCutListView after a swipe. The row at position is removed through the
        // adapter, then a toast names the direction (right or left) and the position.
        mAdapter.remove(mAdapter.getItem(position));
        switch (direction) {
            case RIGHT:
                Toast.makeText(this, "向右删除  " + position, Toast.LENGTH_SHORT).show();
                break;
            case LEFT:
                Toast.makeText(this, "向左删除  " + position, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * 返回按钮
     */
    public void returnMainClick(View view) {
        finish();
    }
}
