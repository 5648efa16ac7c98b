/*
 * Shows a recommendation page with the first six recent courses and first six teachers, each
 * loaded by a POST request and shown in a list or grid through an adapter, plus a badge for unread
 * messages. onCreateView injects the annotated views, then init wires the click listeners, the
 * pull-to-refresh handler and adapters over empty lists, and then both data loads start. Each
 * successful response replaces the backing list and sets a new adapter. Opening a course records
 * its position so onActivityResult can update that course's subscribe state when the detail screen
 * returns, and the message count is requested again on each onResume.
 */
package com.garsarel.yikeedu.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.HistoryCourseActivity;
import com.garsarel.yikeedu.MoreLastCourseActivity;
import com.garsarel.yikeedu.MoreTeacherActivity;
import com.garsarel.yikeedu.MessageActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.TeacherCourseActivity;
import com.garsarel.yikeedu.adapter.CourseAdapter;
import com.garsarel.yikeedu.adapter.TeacheerAdapter;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.Teachers;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.ObjectConvertUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.view.ScrollViewGridView;
import com.garsarel.yikeedu.view.ScrollViewListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：推荐Fragment
 */
public class TuiJianFragment extends Fragment {
    @ViewInject(R.id.lvLastCourse)
    private ScrollViewListView lvLastCourse;
    @ViewInject(R.id.lvTeacher)
    private ScrollViewGridView lvTeacher;
    @ViewInject(R.id.swipe)
    private SwipeRefreshLayout mRefreshLayout;
    @ViewInject(R.id.tvMesNum)
    private TextView tvMesNum;
    private CourseAdapter mAdapterCourse;
    private TeacheerAdapter mAdaterTeacher;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;
    @ViewInject(R.id.llLoad)
    private LinearLayout llLoad;
    /**
     * Index of the course last opened; onActivityResult relies on it still pointing at the same
     * course in mListCourse.
     */
    private int mCurPostion;
    /**
     * Replaced by a new list in getCourseList, so the adapter created in init keeps the old empty
     * list until a new adapter is set.
     */
    private List<Course> mListCourse = new ArrayList<>();
    private List<Teachers> mListTeacheer = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tui_jian, container, false);
        // Injection must come before init(), because the @ViewInject fields stay null until then.
        ViewUtils.inject(this, view);
        init();
        initCourseData();
        initTeacherData();
        return view;
    }

    /**
     * 初始化
     */
    private void init() {

        // Starts the page at the top, and the nested list and grid are made non-focusable so they
        // do not take focus when they load.
        scrollView.smoothScrollTo(0, 0);
        lvLastCourse.setFocusable(false);
        lvTeacher.setFocusable(false);
        lvLastCourse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
                    // The position is stored before the course is read so the result handler can
                    // find the same course later; request code 3 is passed, but onActivityResult
                    // does not check it.
                    mCurPostion = position;
                    Course temp = mListCourse.get(mCurPostion);
                    intent.putExtra("id", temp.getId());
                    intent.putExtra("subscribe", temp.getSubscribe());
                    startActivityForResult(intent, 3);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        lvTeacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), TeacherCourseActivity.class);
                // Passes the tapped teacher's id and name; the position indexes mListTeacheer,
                // which the adapter from the latest teacher response also holds.
                intent.putExtra("teacherID", mListTeacheer.get(position).getId());
                intent.putExtra("teacherName", mListTeacheer.get(position).getName());
                startActivity(intent);
            }
        });

        //设置下拉进度的颜色
        mRefreshLayout.setColorSchemeResources(R.color.google_blue, R.color.google_green, R.color.google_red,
                R.color.google_yellow);
        //刷新
        //设置下拉刷新的监听
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Both requests are asynchronous, so the indicator is cleared as soon as they are
                // queued rather than when data arrives.
                initCourseData();
                initTeacherData();
                mRefreshLayout.setRefreshing(false);
            }
        });

        // Adapters start over the empty lists so the views have adapters before any response
        // arrives; successful loads replace them.
        mAdapterCourse = new CourseAdapter(getActivity(), mListCourse);
        mAdaterTeacher = new TeacheerAdapter(getActivity(), mListTeacheer);
        lvLastCourse.setAdapter(mAdapterCourse);
        lvTeacher.setAdapter(mAdaterTeacher);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked; data must carry an "isColloge" int extra, and the
        // course is changed and redrawn only when that value differs, e.g. stored 0 and returned 1
        // sets 1 and refreshes.
        if (resultCode == Activity.RESULT_OK) {
            int isColloge = data.getExtras().getInt("isColloge");
            Course course = mListCourse.get(mCurPostion);
            if (isColloge != course.getSubscribe()) {
                mListCourse.get(mCurPostion).setSubscribe(isColloge);
                mAdapterCourse.refreshList(mListCourse);
                mAdapterCourse.notifyDataSetChanged();
            }
        }
    }

    private void initCourseData() {
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            // pageSize=6&pageNo=1 asks for the first page of six courses.
            String url = "http://www.edu-portal.example/education_v4/app/course/userSetting/courseQuery.html?pageSize=6&pageNo=1";
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        // Other flags are ignored silently; a null or empty "data" field shows a
                        // no-data toast and leaves the current list in place.
                        if (jsonObject.getString("flag").equals("200")) {
                            String data = "";
                            if (!jsonObject.isNull("data")) {
                                data = jsonObject.getString("data");
                            }
                            if (!TextUtils.isEmpty(data)) {
                                JSONArray array = new JSONArray(data);
                                getCourseList(array);
                            } else {
                                PublicMethod.cusToast(getActivity(), getString(R.string.not_data2), Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // Network errors are ignored and leave the current list on screen.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(getActivity(), 2);
                }
            };
            // Both data loads use the same tag, "course".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
        } else {
            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    private void getCourseList(JSONArray array) {
        try {
            // The loading layout is hidden once a non-empty array arrives, before parsing starts.
            llLoad.setVisibility(View.GONE);
            // A fresh list is built so the click listener and onActivityResult index the new data;
            // null elements and null results from getCourseByJsonObj are skipped, so positions
            // count only the kept courses.
            mListCourse = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                if (object != null) {
                    Course course = BusinessUtils.getCourseByJsonObj(object);
                    if (course != null) {
                        mListCourse.add(course);
                    }
                }
            }
            mAdapterCourse = new CourseAdapter(getActivity(), mListCourse);
            lvLastCourse.setAdapter(mAdapterCourse);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void initTeacherData() {
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            // pageSize=6&pageNo=1 asks for the first page of six teachers.
            String url = "http://www.edu-portal.example/education_v4/app/teacher/teacherLectureURL.html?pageSize=6&pageNo=1";
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.getString("flag").equals("200")) {
                            String data = "";
                            if (!jsonObject.isNull("data")) {
                                data = jsonObject.getString("data");
                            }
                            if (!TextUtils.isEmpty(data)) {
                                JSONArray array = new JSONArray(data);
                                Gson gson = new Gson();
                                // Gson maps the whole array to Teachers objects through a
                                // TypeToken, because a generic List type cannot be passed as a
                                // plain class.
                                mListTeacheer = gson.fromJson(array.toString(), new TypeToken<List<Teachers>>() {
                                }.getType());
                                mAdaterTeacher = new TeacheerAdapter(getActivity(), mListTeacheer);
                                lvTeacher.setAdapter(mAdaterTeacher);
                            } else {
                                PublicMethod.cusToast(getActivity(), getString(R.string.not_data2), Toast.LENGTH_LONG);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(getActivity(), 2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
        } else {
            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * xUtils binds this method to the four listed views during ViewUtils.inject; each id opens its
     * own screen.
     */
    @OnClick({R.id.ivMessage, R.id.ivHistory, R.id.tvLastMore, R.id.tvTeacherMore})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMessage:
                startActivity(new Intent(getActivity(), MessageActivity.class));
                break;
            case R.id.ivHistory:
                Intent intent = new Intent(getActivity(), HistoryCourseActivity.class);
                startActivity(intent);
                break;
            case R.id.tvLastMore:
                startActivity(new Intent(getActivity(), MoreLastCourseActivity.class));
                break;
            case R.id.tvTeacherMore:
                startActivity(new Intent(getActivity(), MoreTeacherActivity.class));
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The badge is refreshed each time the page comes back to the foreground, not only on
        // creation.
        initMessageNum();
    }

    /**
     * 获取消息数量
     */
    private void initMessageNum() {
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            String url = "http://www.edu-portal.example/education_v4/app/message/appMessageCount.html";
            StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        // The body is read as a bare number rather than JSON and converted with 0
                        // as the fallback argument; only a positive count shows the badge.
                        int num = ObjectConvertUtils.StringConvertInt(response, 0);
                        if (num > 0) {
                            tvMesNum.setVisibility(View.VISIBLE);
                        } else {
                            tvMesNum.setVisibility(View.GONE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {

                // Errors leave the badge as it was.
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(getActivity(), 1);
                }
            };
            // Queued under its own tag, "message_num".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "message_num");
        } else {
            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }
}
