/*
 * Shows the questions asked about one course chapter in a list with pull-down refresh and pull-up
 * loading, and opens a question's detail screen when it is tapped. onActivityCreated reads the
 * chapter ID and teacher name from the hosting CourseDetailActivity, wires the list listeners and
 * loads page 1. initData posts a Volley request for one 15-item page, and the response goes
 * through getAskChapterList. That method replaces or extends mList, feeds the adapter and toggles
 * the empty-state view. pageIndex is shared state: onRefresh and onLoadMore set it before calling
 * initData, and getAskChapterList reads it to decide whether to start a new list.
 */
package com.garsarel.yikeedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.AskDetailActivity;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.adapter.AskChapterAdapter;
import com.garsarel.yikeedu.bean.CourseChapterAsk;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements IXListViewListener so the list's pull-down and pull-up gestures call onRefresh and
 * onLoadMore.
 */
public class CourseAskFragment extends Fragment implements XListView.IXListViewListener {

    /* View定义 */
    private XListView lvAskData;
    /**
     * Shown in place of the list whenever mList is empty; see showOrHide.
     */
    private LinearLayout llNotData;
    /* Adpater定义 */
    private AskChapterAdapter mAdater;
    /* 字段定义 */
    // -课程本章提问
    private List<CourseChapterAsk> mList = new ArrayList<CourseChapterAsk>();
    // 总页数
    private int totalPage = 0;
    // 当前页
    private int pageIndex = 1;
    // 讲师名
    private String mTeacherName;
    // 章节ID
    public String mChapterID;
    // 标示
    private Boolean isFirst = true;

    /**
     * Views are looked up before initEvent attaches the click listener; loading waits for
     * onActivityCreated, when the host activity's fields can be read.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_ask, container,
                false);
        initView(view);
        initEvent();
        return view;
    }

    /**
     * @description 初始化View
     */
    private void initView(View view) {
        lvAskData = (XListView) view.findViewById(R.id.lvAskData);
        llNotData = (LinearLayout) view.findViewById(R.id.llNotData);
    }

    /**
     * @description 添加事件
     */
    private void initEvent() {
        lvAskData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The tapped question and the teacher name travel to AskDetailActivity as extras,
                // so CourseChapterAsk must be Serializable for putSerializable.
                Intent intent = new Intent(getActivity(),
                        AskDetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("teacherName", mTeacherName);
                // 列表带下拉头部，位置需减一
                bundle.putSerializable("course-ask", mList.get(position - 1));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Casting getActivity() ties this fragment to CourseDetailActivity; any other host throws
        // ClassCastException here.
        mTeacherName = ((CourseDetailActivity) getActivity()).mTeacherName;
        // A null chapter ID becomes an empty string, so the URL carries courseOutLineId= with no
        // value rather than the text null that string concatenation would produce.
        mChapterID = ((CourseDetailActivity) getActivity()).mChapterID == null ? ""
                : ((CourseDetailActivity) getActivity()).mChapterID;
        // Listeners are set before the first load so pull gestures already reach onRefresh and
        // onLoadMore.
        initListView();
        // Type 1 keeps pageIndex, which is still its initial value of 1, so the first response
        // starts a fresh list.
        initData(1);
    }

    /**
     * @description 无数据的显示
     */
    private void showOrHide() {
        // Exactly one of the empty-state layout and the list is visible; this runs after each
        // successful parse.
        if (mList.size() == 0) {
            llNotData.setVisibility(View.VISIBLE);
            lvAskData.setVisibility(View.GONE);
        } else {
            llNotData.setVisibility(View.GONE);
            lvAskData.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @description 获取本章数据
     */
    public void initData(final int type) {
        // Type 2 forces a restart from page 1; type 1 uses whatever pageIndex the caller set
        // (onRefresh, onLoadMore).
        if (type == 2) {
            pageIndex = 1;
        }
        // Without a network no request is made and the user only gets a toast.
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            // Example: chapter 42 on page 3 gives ...?courseOutLineId=42&pageSize=15&pageNo=3; the
            // page size 15 must match the divisor used in onLoadMore.
            String url = "http://www.edu-host.example/education_v4/app/question/appQuestionAndAnswerData.html"
                    + "?courseOutLineId="
                    + mChapterID
                    + "&pageSize=15"
                    + "&pageNo="
                    + pageIndex;
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
                    url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                Log.e("dev01 问答", jsonObject.toString());
                                // Only flag "200" counts as success; the question array is nested
                                // as a string under data.questionList and is reparsed in two
                                // steps.
                                if (jsonObject != null
                                        && jsonObject.getString("flag").equals(
                                                "200")) {
                                    JSONArray array = null;
                                    String data = jsonObject.isNull("data") ? ""
                                            : jsonObject.getString("data");
                                    if (!TextUtils.isEmpty(data)) {
                                        JSONObject temp = new JSONObject(data);
                                        String arrayDatas = temp
                                                .isNull("questionList") ? ""
                                                : temp.getString("questionList");
                                        if (!TextUtils.isEmpty(arrayDatas)) {
                                            array = new JSONArray(arrayDatas);
                                            getAskChapterList(array, type);
                                        } else {
                                            // An empty or null questionList shows a toast and
                                            // leaves mList and the adapter untouched.
                                            PublicMethod
                                                    .cusToast(
                                                            getActivity(),
                                                            getString(R.string.not_data2),
                                                            Toast.LENGTH_LONG);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Parse errors, including a missing flag key that makes getString
                                // throw, are only logged.
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // onLoad runs first so the pull indicators stop even when the fragment
                            // has been detached.
                            onLoad();
                            // getString needs an attached fragment, so the toast is skipped once
                            // the fragment is no longer added.
                            if (isAdded()) {
                                PublicMethod.cusToast(getActivity(),
                                        getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                            }
                        }
                    }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    // Every request carries the custom headers that BusinessUtils builds for this
                    // activity with the argument 2.
                    return BusinessUtils.getCusHeader(getActivity(), 2);
                }
            };
            // Requests are queued in the application's shared queue under the tag
            // askdetail_ask_list.
            CusQuesApplication.getInstance().addToRequestQueue(objRequest,
                    "askdetail_ask_list");
        } else {
            PublicMethod.cusToast(getActivity(),
                    getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * @description 字符串转换提问集合对象
     * @param array
     * @param type
     */
    private void getAskChapterList(JSONArray array, int type) {
        try {
            // A new list is started for a forced reload (type 2) or when the page just fetched is
            // page 1; any other page is appended to the existing mList.
            if (type == 2) {
                mList = new ArrayList<CourseChapterAsk>();
            }
            if (pageIndex == 1) {
                mList = new ArrayList<CourseChapterAsk>();
            }
            // Each missing or null field falls back to an empty string or 0, so a sparse question
            // still produces an entry.
            for (int i = 0, len = array.length(); i < len; i++) {
                CourseChapterAsk temp = new CourseChapterAsk();
                JSONObject json = array.getJSONObject(i);

                temp.setId(json.isNull("id") ? "" : json.getString("id"));
                temp.setContent(json.isNull("content") ? "" : json
                        .getString("content"));
                // createTime arrives as a number and is formatted by CalendarUtils with the
                // pattern yyyy-MM-dd HH:mm:ss; a non-numeric value makes getLong throw, which
                // aborts the rest of the page through the catch below.
                temp.setCreateTime(json.isNull("createTime") ? "" : CalendarUtils.getDateToString(json.getLong("createTime"),"yyyy-MM-dd HH:mm:ss"));
                temp.setRevertCount(json.isNull("revertCount") ? 0 : json
                        .getInt("revertCount"));
                temp.setTitle(json.isNull("title") ? "" : json
                        .getString("title"));
                temp.setUserName(json.isNull("userName") ? "" : json
                        .getString("userName"));
                temp.setUserPhoto(json.isNull("photo") ? "" : json
                        .getString("photo"));
                temp.setViewCount(json.isNull("viewCount") ? 0 : json
                        .getInt("viewCount"));
                temp.setContent(json.isNull("content") ? "" : json
                        .getString("content"));
                mList.add(temp);
            }
            // The adapter is created only on the first successful load; later loads pass it the
            // current mList, which matters because mList may be a new object after a refresh.
            if (isFirst) {
                isFirst = false;
                mAdater = new AskChapterAdapter(getActivity(), mList);
                lvAskData.setAdapter(mAdater);
            } else {
                mAdater.refreshList(mList);
                mAdater.notifyDataSetChanged();
            }
            // Visibility follows the new list size, and then onLoad stops the indicators and
            // stamps the refresh time.
            showOrHide();
            onLoad();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @description 初始化XListView
     */
    private void initListView() {
        // Turns on both pull-down refresh and pull-up loading and routes both gestures to this
        // fragment's callbacks.
        lvAskData.setPullLoadEnable(true);
        lvAskData.setPullRefreshEnable(true);
        lvAskData.setXListViewListener(this);
    }

    @Override
    public void onRefresh() {
        // Resetting to page 1 makes getAskChapterList discard the current list when the response
        // arrives.
        pageIndex = 1;
        initData(1);
    }

    @Override
    public void onLoadMore() {
        // The next page is derived from how many questions are held, at 15 per page: 10 held gives
        // page 2; 30 held gives 30/15+1 = 3; 35 held gives 35/15+2 = 4.
        if (mList.size() < 15) {
            pageIndex = 2;
        } else if (mList.size() % 15 == 0) {
            pageIndex = mList.size() / 15
                    + 1;
        } else {
            pageIndex = mList.size() / 15
                    + 2;
        }
        // Type 1 keeps the page just computed; because it is above 1, the results are appended.
        initData(1);
    }

    /**
     * @description 控制XListView
     */
    private void onLoad() {
        // Stops both pull indicators and sets the header's time to the current time as formatted
        // by CalendarUtils.
        lvAskData.stopRefresh();
        lvAskData.stopLoadMore();
        lvAskData
                .setRefreshTime(CalendarUtils.calendarConvertString(
                        CalendarUtils.getCurrentDate(1),
                        1));
    }
}
