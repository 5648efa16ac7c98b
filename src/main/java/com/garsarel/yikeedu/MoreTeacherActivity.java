package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.adapter.TeacheerAdapter2;
import com.garsarel.yikeedu.bean.Teachers;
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

public class MoreTeacherActivity extends Activity implements XListView.IXListViewListener {
    @ViewInject(R.id.lvTeacherData)
    private XListView lvTeacherData;
    private List<Teachers> mList;
    private TeacheerAdapter2 mAdaterTeacher;
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_teacher);
        ViewUtils.inject(this);
        mList = new ArrayList<Teachers>();
        initListView();
        initTeacherData();
    }

    private void initListView() {
        lvTeacherData.setPullLoadEnable(true);
        lvTeacherData.setPullRefreshEnable(true);
        lvTeacherData.setXListViewListener(this);
        lvTeacherData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreTeacherActivity.this, TeacherCourseActivity.class);
                intent.putExtra("teacherID", mList.get(position-1).getId());
                intent.putExtra("teacherName",mList.get(position-1).getName());
                startActivity(intent);
            }
        });
    }

    /**
     * @category IXListViewListener
     */
    @Override
    public void onRefresh() {
        pageIndex = 1;
        initTeacherData();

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
        initTeacherData();
    }
    /**
     * Stops the refresh and load-more indicators and updates the refresh time.
     */
    private void onLoad() {
        lvTeacherData.stopRefresh();
        lvTeacherData.stopLoadMore();
        lvTeacherData.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
    }
        private void initTeacherData() {
            if (PublicMethod.isNetworkAvailable(this)) {
                String url = "http://www.edu-platform.example/education_v4/app/teacher/teacherLectureURL.html?pageSize=15&pageNo="
                        + pageIndex;
                final int page = pageIndex;
                JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String flag = jsonObject.getString("flag");
                            if (flag.equals("200")) {
                                String temp = jsonObject.isNull("data") ? "" : jsonObject.getString("data");
                                if (!TextUtils.isEmpty(temp)) {
                                    JSONArray array = new JSONArray(temp);
                                    Gson gson = new Gson();
                                    List<Teachers> list = gson.fromJson(array.toString(), new TypeToken<List<Teachers>>() {}.getType());
                                    if (page == 1) {
                                        mList = list;
                                        mAdaterTeacher = new TeacheerAdapter2(MoreTeacherActivity.this,mList);
                                        lvTeacherData.setAdapter(mAdaterTeacher);
                                    } else {
                                        mList.addAll(list);
                                        mAdaterTeacher.refreshList(mList);
                                        mAdaterTeacher.notifyDataSetChanged();
                                    }
                                    onLoad();
                                } else {
                                    onLoad();
                                    PublicMethod.cusToast(MoreTeacherActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        onLoad();
                        PublicMethod.cusToast(MoreTeacherActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                    }
                }) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return BusinessUtils.getCusHeader(MoreTeacherActivity.this, 2);
                    }
                };
                CusQuesApplication.getInstance().addToRequestQueue(objRequest, "teacher");
            } else {
                PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            }
        }

    @OnClick({R.id.ivBack, R.id.tvBack})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
            case R.id.tvBack:
                finish();
                break;
        }
    }
}
