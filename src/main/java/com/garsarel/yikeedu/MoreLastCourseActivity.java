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
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreLastCourseActivity extends Activity implements XListView.IXListViewListener {

    @ViewInject(R.id.more_last_course)
    private XListView listView;

    @ViewInject(R.id.course_not_date)
    private LinearLayout line;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_more_last_course);
        ViewUtils.inject(this);
        initListView();
        listener();
        initCourseData();
    }
    public void back_record_course(View v){
        finish();
    }
	/*
	 * 设置点击监听事件
	 * */
    private void listener(){
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    Intent intent = new Intent(moreLastCourseActivity, CourseDetailActivity.class);
                    Course temp = mList.get(position-1);
                    intent.putExtra("id",temp.getId());
                    intent.putExtra("subscribe",temp.getSubscribe());
                    startActivityForResult(intent,3);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }
    private void initListView() {
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
    }


    /**
     * @category IXListViewListener
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        initCourseData();

        onLoad();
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
        if (pageIndex <= totalPage) {
            initCourseData();
        } else {
            onLoad();
        }
    }

    public int pageIndex = 1;
    public boolean isFirst = true;
    private CourseAdapter courseAdapter;
    private ArrayList<Course> mList = new ArrayList<Course>();
    private int totalPage;
    private final MoreLastCourseActivity moreLastCourseActivity = this;

    public void initCourseData() {
        if (PublicMethod.isNetworkAvailable(moreLastCourseActivity)) {
            String url = "http://www.edu-platform.example/education_v4/app/course/userSetting/courseQuery.html?pageSize=15&pageNo="
                    + pageIndex;
            final int page = pageIndex;
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String flag = jsonObject.getString("flag");
                        totalPage = jsonObject.isNull("totalPage") ? 0 : jsonObject.getInt("totalPage");
                        if (flag.equals("200")) {
                            String temp = jsonObject.isNull("data") ? "[]" : jsonObject.getString("data");
                            JSONArray array = new JSONArray(temp);
                            if (array != null) {
                                getCourseList(array, page);
                            }
                        } else {
                            onLoad();
                            PublicMethod.cusToast(moreLastCourseActivity, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        onLoad();
                        PublicMethod.cusToast(moreLastCourseActivity, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    onLoad();
                    PublicMethod.cusToast(moreLastCourseActivity, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(moreLastCourseActivity, 2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
        } else {
            PublicMethod.cusToast(moreLastCourseActivity, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * @param array
     * @category 解析JsonObject对象
     */
    private void getCourseList(JSONArray array, int pageIndex) {
        if (array.length() == 0 && pageIndex == 1) {
            line.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            line.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        try {
            if (pageIndex == 1) {
                mList = new ArrayList<Course>();
            }
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.get(i);
                if (object != null) {
                    Course course = new Course();
                    course.setId(object.isNull("id") ? "" : object.getString("id"));
                    course.setCoverPath(object.isNull("coverPath") ? "" : object.getString("coverPath"));
                    course.setSubscribe(object.isNull("subscribe") ? 0 : object.getInt("subscribe"));
                    course.setTitles(object.isNull("coursetitle") ? "" : object.getString("coursetitle"));
                    course.setTeacherId(object.isNull("teacherId") ? "" : object.getString("teacherId"));
                    course.setTeacherName(object.isNull("teacherName") ? "" : object.getString("teacherName"));
                    course.setTeacherPhoto(object.isNull("teacherphoto") ? "" : object.getString("teacherphoto"));
                    course.setAddTime(object.isNull("releaseDate") ? "" : CalendarUtils.getDateToString(object.getLong("releaseDate"), "yyyy-MM-dd HH:mm:ss"));
                    mList.add(course);
                }
            }
            if (isFirst) {
                isFirst = false;
                courseAdapter = new CourseAdapter(moreLastCourseActivity, mList);
                listView.setAdapter(courseAdapter);
            } else {
                courseAdapter.refreshList(mList);
                courseAdapter.notifyDataSetChanged();
                onLoad();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void onLoad() {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
    }
    public void back_more_course(View view) {
        finish();
    }

}
