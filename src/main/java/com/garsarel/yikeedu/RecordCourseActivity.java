/*
 * Shows the user's course records as a paged, pull-to-refresh list backed by a server endpoint
 * that returns 15 rows per page. onCreate wires the list, then initCourseData posts a Volley
 * request for the current pageIndex. getCourseList parses the response into Course objects held in
 * mList, which the CourseAdapter displays. Pull-down resets pageIndex to 1 and replaces the list,
 * while pull-up derives the next page from the list size and stops once it passes totalPage from
 * the last response. onLoad ends both pull indicators and stamps the refresh time.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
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
import com.garsarel.yikeedu.adapter.CourseAdapter;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecordCourseActivity extends Activity implements XListView.IXListViewListener {

    /**
     * Outer-instance handle used as the Context inside the anonymous listener and request classes
     * below.
     */
    private final RecordCourseActivity recordCourseActivity = this;
    /**
     * 1-based page number sent as pageNo; onRefresh and onLoadMore set it before each call to
     * initCourseData.
     */
    public int pageIndex = 1;
    @ViewInject(R.id.record)
    private XListView listView;
    @ViewInject(R.id.record_not_date)
    private LinearLayout line;
    private ArrayList<Course> mList = new ArrayList<>();
    private CourseAdapter courseAdapter;
    /**
     * Page count from the most recent response, 0 when absent or before any response, so a pull-up
     * before the first reply only stops the indicator.
     */
    private int totalPage;
    /**
     * Decides whether getCourseList must create and attach the adapter or only hand it the new
     * list.
     */
    public boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_record_course);
        // Injection must come before initListView, which uses the injected listView and line
        // fields.
        ViewUtils.inject(this);
        initListView();
        listener();
        initCourseData();
    }

    public void back_record_course(View view) {
        finish();
    }

    /**
     * 监听事件
     */
    private void listener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                try {
                    // 列表有头部视图，位置需减一
                    Intent intent = new Intent(recordCourseActivity, CourseDetailActivity.class);
                    // Tapping the first data row gives position 1 and so mList.get(0); tapping the
                    // header gives -1, whose exception is caught and printed.
                    Course temp = mList.get(position - 1);
                    intent.putExtra("id", temp.getId());
                    intent.putExtra("subscribe", temp.getSubscribe());
                    startActivityForResult(intent, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        });
    }


    /**
     * 初始化Listview
     */
    private void initListView() {
        // 允许上拉加载和下拉刷新
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // 异步刷新数据的监听器
        listView.setXListViewListener(this);
    }


    @Override
    public void onRefresh() {
        // Refresh always restarts from page 1, so the next parse replaces mList instead of
        // appending to it.
        pageIndex = 1;
        initCourseData();
        // Indicators are stopped at once, without waiting for the request to answer.
        onLoad();
    }

    @Override
    public void onLoadMore() {
        // The next page is derived from the rows already loaded: 0 to 14 rows give page 2, 30 rows
        // give 30/15+1 = 3, and 32 rows give 32/15+2 = 4.
        if (mList.size() < 15) {
            pageIndex = 2;
        } else {
            if (mList.size() % 15 == 0) {
                pageIndex = (mList.size() / 15) + 1;
            } else {
                pageIndex = (mList.size() / 15) + 2;
            }
        }
        // Past the last reported page no request is sent and only the indicators are stopped.
        if (pageIndex <= totalPage)
            initCourseData();
        else
            onLoad();
    }

    public void initCourseData() {
        if (PublicMethod.isNetworkAvailable(recordCourseActivity)) {
            String url = WebConfig.Course_Record_URL + "?pageSize=15&pageNo=" + pageIndex;
            // Copies the page number so the response is applied to the page actually requested,
            // even if a refresh or pull-up changes pageIndex before the reply arrives.
            final int page = pageIndex;
            JsonObjectRequest objRequest = new JsonObjectRequest(
                    Request.Method.POST, url,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String flag = response.getString("flag");
                                // Read before the flag check, so totalPage is updated even by
                                // responses whose flag is not "200".
                                totalPage = response.isNull("totalPage") ? 0 : response.getInt("totalPage");
                                // Only a "200" flag leads to parsing; any other flag leaves the
                                // list as it was.
                                if (flag.equals("200")) {
                                    // A missing "data" is read as an empty page.
                                    JSONArray dataObj = new JSONArray(response.isNull("data") ? "[]" : response.getString("data"));
                                    if (dataObj != null) {
                                        // The page is the one this request asked for.
                                        getCourseList(dataObj, page);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error the pull indicators are stopped and a generic
                    // failure toast is shown.
                    onLoad();
                    PublicMethod.cusToast(recordCourseActivity, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(recordCourseActivity, 2);
                }
            };
            // Queued in the application-wide Volley queue under the tag "course".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
        } else {
            // Without a network no request is queued and only a toast is shown.
            PublicMethod.cusToast(recordCourseActivity, this.getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * 获取课程列表
     */
    private void getCourseList(JSONArray dataObj, int pageIndex) {
        // An empty first page hides the list and shows the no-data view.
        if (dataObj.length() == 0 && pageIndex == 1) {
            line.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        try {
            // Page 1 starts a fresh list so refreshed data replaces the old rows; later pages
            // append to mList.
            if (pageIndex == 1)
                mList = new ArrayList<>();
            for (int i = 0; i < dataObj.length(); i++) {
                // A non-object element throws here, and the catch below ends the loop while
                // keeping the rows already added from this page.
                JSONObject obj = (JSONObject) dataObj.get(i);
                if (obj != null) {
                    Course temp = new Course();
                    // Missing or null fields fall back to an empty string, or to 0 for subscribe.
                    temp.setId(obj.isNull("id") ? "" : obj.getString("id"));
                    temp.setCoverPath(obj.isNull("coverPath") ? "" : obj.getString("coverPath"));
                    temp.setSubscribe(obj.isNull("subscribe") ? 0 : obj.getInt("subscribe"));
                    temp.setTitles(obj.isNull("coursetitle") ? "" : obj.getString("coursetitle"));
                    temp.setTeacherId(obj.isNull("teacherId") ? "" : obj.getString("teacherId"));
                    temp.setTeacherName(obj.isNull("teacherName") ? "" : obj.getString("teacherName"));
                    temp.setTeacherPhoto(obj.isNull("teacherphoto") ? "" : obj.getString("teacherphoto"));
                    // releaseDate is read as a long timestamp and formatted to text with the given
                    // pattern.
                    temp.setAddTime(obj.isNull("releaseDate") ? "" :
                            CalendarUtils.getDateToString(obj.getLong("releaseDate"), "yyyy-MM-dd HH:mm:ss"));
                    mList.add(temp);
                }
            }
            if (isFirst) {
                isFirst = false;
                // The adapter is created once with the current list; later pages go through
                // refreshList because page 1 replaces mList with a new object.
                courseAdapter = new CourseAdapter(recordCourseActivity, mList);
                listView.setAdapter(courseAdapter);
            } else {
                courseAdapter.refreshList(mList);
                courseAdapter.notifyDataSetChanged();
                // Indicators are stopped here only on later loads; the first load does not call
                // onLoad.
                onLoad();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shared end of every load path: clears both pull states and sets the shown refresh time from
     * the current date.
     */
    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils
                .getCurrentDate(1), 1));
    }

}
