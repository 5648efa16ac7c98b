/*
 * Shows a teacher's courses in a pull-to-refresh list, loading them from the server 15 courses per
 * page. onCreate reads the teacher ID and name from the launching intent, then initData posts a
 * request for the page held in pageIndex. onRefresh and onLoadMore only set pageIndex and call
 * initData again. getCourseList either replaces mList and installs a new adapter (page 1) or
 * appends to mList and refreshes the existing adapter, so pageIndex must still hold the requested
 * page when the response arrives. Tapping a viewable course opens its detail screen for a result,
 * and onActivityResult writes the returned subscription state back into that row through
 * mCurPostion.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.adapter.CourseAdapter;
import com.garsarel.yikeedu.bean.Course;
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
 * 老师详情  课程列表页
 */
public class TeacherCourseActivity extends Activity implements XListView.IXListViewListener {

    @ViewInject(R.id.lvCourseData)
    private XListView lvCourseData;
    @ViewInject(R.id.llNotData)
    private LinearLayout llNotData;
    @ViewInject(R.id.llLoad)
    private LinearLayout llLoad;
    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;
    //第一次请求和下拉刷新时 pageIndex=1，加载更多时按已加载的条数计算
    private int pageIndex = 1;
    private CourseAdapter mAdater;
    /**
     * Backing list for the adapter; a page-1 response replaces it with a new list, and any other
     * page appends to it.
     */
    private List<Course> mList = new ArrayList<>();
    /**
     * Index into mList of the last tapped course, kept so onActivityResult updates the row that
     * was opened.
     */
    private int mCurPostion = 0;
    /**
     * Teacher ID from the intent extra "teacherID"; it stays empty when there is no intent and is
     * sent unchanged in the query.
     */
    private String mTeacherID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_course);
        ViewUtils.inject(this);
        if (getIntent() != null) {
            mTeacherID = getIntent().getStringExtra("teacherID");
            tvTitle.setText(getIntent().getStringExtra("teacherName"));
        }
        initListView();
        initData();
    }

    private void initListView() {
        // Both gestures are enabled and routed to this activity's onRefresh and onLoadMore.
        lvCourseData.setPullLoadEnable(true);
        lvCourseData.setPullRefreshEnable(true);
        lvCourseData.setXListViewListener(this);

        lvCourseData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(TeacherCourseActivity.this, CourseDetailActivity.class);
                    // The list view position is one higher than the mList index, so position 1
                    // reads mList[0]; a position with no matching course throws, and the catch
                    // below swallows it.
                    mCurPostion = position - 1;
                    Course temp = mList.get(mCurPostion);
                    // Only courses flagged as viewable open the detail screen; any other course
                    // just shows a toast.
                    if (temp.getIsLook()) {
                        intent.putExtra("id", temp.getId());
                        intent.putExtra("subscribe", temp.getSubscribe());
                        // Request code 3 is not checked in onActivityResult, which reacts to any
                        // RESULT_OK.
                        startActivityForResult(intent, 3);
                    } else {
                        PublicMethod.cusToast(TeacherCourseActivity.this, getString(R.string.not_play_video), Toast.LENGTH_SHORT);
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        //下拉刷新
        pageIndex = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        //加载更多数据的时候
        if (mList.size() < 15) {
            pageIndex = 2;
        } else {
            if (mList.size() % 15 == 0) {
                pageIndex = (mList.size() / 15) + 1;
            } else {
                pageIndex = (mList.size() / 15) + 2;
            }
        }
        initData();
    }

    // 停止刷新与加载
    private void onLoad() {
        // Ends both the refresh and load-more indicators, then stamps the header with the current
        // time as formatted by CalendarUtils.
        lvCourseData.stopRefresh();
        lvCourseData.stopLoadMore();
        lvCourseData.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Reads the "isColloge" extra from the detail screen; only when it differs from the
            // stored subscribe value does it update that course and redraw the list.
            int isColloge = data.getExtras().getInt("isColloge");
            Course course = mList.get(mCurPostion);
            if (isColloge != course.getSubscribe()) {
                mList.get(mCurPostion).setSubscribe(isColloge);
                mAdater.refreshList(mList);
                mAdater.notifyDataSetChanged();
            }
        }
    }

    private void initData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            // The pageSize of 15 here must match the 15 used in onLoadMore's page calculation.
            String url = "http://www.course-server.example/education_v4/app/course/userSetting/queryCourseByTeacher.html?pageSize=15&pageNumber="
                    + pageIndex + "&teacherId=" + mTeacherID;
            Log.e("yz1309 TURL", url);

            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<org
                    .json.JSONObject>() {
                @Override
                public void onResponse(org.json.JSONObject jsonObject) {
                    try {
                        // Only flag "200" is handled; any other flag skips the list update but
                        // still stops the indicators below.
                        if (jsonObject.getString("flag").equals("200"))

                        {
                            String courseInfo = "";
                            // A missing, null or empty "data" field shows the no-data toast and
                            // leaves the list untouched.
                            if (!jsonObject.isNull("data")) {
                                courseInfo = jsonObject.getString("data");
                            }
                            if (!TextUtils.isEmpty(courseInfo)) {
                                JSONArray array = new JSONArray(courseInfo);
                                getCourseList(array);
                            } else {
                                PublicMethod.cusToast(TeacherCourseActivity.this, getString(R.string.not_data2), Toast
                                        .LENGTH_LONG);
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs after success, after a non-200 flag and after parse failures, so the
                    // list never stays in a loading state.
                    onLoad();
                    llLoad.setVisibility(View.GONE);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // On a network or HTTP failure the indicators stop, the loading overlay hides
                    // and mList stays as it was.
                    onLoad();
                    llLoad.setVisibility(View.GONE);
                    PublicMethod.cusToast(TeacherCourseActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(TeacherCourseActivity.this, 2);
                }
            };
            // Queued on the application-wide Volley queue under the tag "teacher-course".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "teacher-course");
        } else {
            // With no network nothing is requested, and the pull indicators are not stopped here.
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }

    }


    private void getCourseList(JSONArray array) {
        try {
            // Page 1 starts a fresh list, so a pull-to-refresh discards earlier pages.
            if (pageIndex == 1) {
                mList = new ArrayList<>();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                // Objects that getCourseByJsonObj cannot convert (it returns null) are skipped
                // rather than added.
                if (object != null) {
                    Course course = BusinessUtils.getCourseByJsonObj(object);
                    if (course != null) {
                        mList.add(course);
                    }
                }
            }
            // Page 1 installs a new adapter; later pages reuse mAdater, so it must already exist
            // from an earlier page-1 response.
            if (pageIndex == 1) {
                mAdater = new CourseAdapter(this, mList);
                lvCourseData.setAdapter(mAdater);
            } else {
                mAdater.refreshList(mList);
                mAdater.notifyDataSetChanged();
            }
            onLoad();
            llLoad.setVisibility(View.GONE);
            // If the list is still empty after this page, the no-data view replaces the list.
            if (mList.size() == 0) {
                llNotData.setVisibility(View.VISIBLE);
                lvCourseData.setVisibility(View.GONE);
            } else {
                llNotData.setVisibility(View.GONE);
                lvCourseData.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @OnClick({R.id.ivBack, R.id.tvBack})
    public void onClick(View view) {
        // Both back controls just close the screen.
        switch (view.getId()) {
            case R.id.ivBack:
            case R.id.tvBack:
                finish();
        }
    }
}
