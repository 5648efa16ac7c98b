/*
 * Fills the course introduction screen with the title, the teacher name, the HTML introduction
 * and, unless the stored settings turn pictures off, the teacher's photo. onCreateView reads those
 * settings and finds the views. onActivityCreated takes the Course object from the hosting
 * CourseDetailActivity and renders it through setMes(). initData offers a network path that
 * fetches the same details by course ID and renders them through setMes(JSONObject).
 */
package com.garsarel.yikeedu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;

import java.util.Map;

import org.json.JSONObject;

public class CourseIntroFragment extends Fragment {
	
	// 逻辑
	private Course mCourse;
	private SysSet sysSet;
	private String mId;
	
	// 视图
	private RoundImageView ivTeacherPhoto;
	private TextView tvCourseTitle;
	private TextView tvTeacherName;
	private TextView tvIntro;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_course_intro, container, false);
		// The settings are loaded before any setMes call, since both versions read getNoPicture.
		sysSet = SPUtils.getSysSet(getActivity());
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be CourseDetailActivity; when its mCourse is null, setMes leaves the views
		// empty.
		mCourse = ((CourseDetailActivity)getActivity()).mCourse;
		mId = ((CourseDetailActivity)getActivity()).id;
		setMes();
	}
	
	/**
	 * @description 初始化视图
	 * @param view
	 */
	private void initView(View view) {
		tvCourseTitle = (TextView) view.findViewById(R.id.tvCourseTitle);
		ivTeacherPhoto = (RoundImageView) view.findViewById(R.id.ivTeacherPhoto);
		tvTeacherName = (TextView) view.findViewById(R.id.tvTeacherName);
		tvIntro = (TextView) view.findViewById(R.id.tvIntro);
	}
	
	/**
	 * @description 获取课程章节详情
	 */
	@SuppressWarnings("unused")
	private void initData() {
		// POSTs the courseId with the shared headers; only flag "200" responses reach
		// setMes(JSONObject), and error responses are ignored.
		if (PublicMethod.isNetworkAvailable(getActivity())) {
			String url = "http://www.edu-host.example/education_v4/app/course/userSetting/courseInfoQuery.html" + "?courseId="
					+ mId;
			JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
					url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								if (jsonObject != null
										&& jsonObject.getString("flag").equals(
												"200")) {
									JSONObject obj = new JSONObject(jsonObject
											.isNull("data") ? "" : jsonObject
											.getString("data"));
									setMes(obj);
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
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"courseinfo_detail");
		} else {
			PublicMethod.cusToast(getActivity(),
					getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * @description 设置视图
	 * @param obj
	 */
	private void setMes(JSONObject obj) {
		try {
			// Title, teacher name and photo sit in the nested courseInfo object, while
			// introduceInfo is read from the outer data object.
			JSONObject temp = new JSONObject(obj.isNull("courseInfo") ? "" : obj.getString("courseInfo"));
			
			tvCourseTitle.setText(temp.isNull("coursetitle") ? "" : temp.getString("coursetitle"));
			tvTeacherName.setText(temp.isNull("teacherName") ? "" : temp.getString("teacherName"));
			// Html.fromHtml turns markup in the introduction into styled text.
			tvIntro.setText(Html.fromHtml(obj.isNull("introduceInfo") ? "" : obj.getString("introduceInfo")));
			
			if (!sysSet.getNoPicture()) {
				ImageLoader.getImageListener(ivTeacherPhoto, 0, R.mipmap.header);
	    		// The teacherphoto path is appended to a fixed prefix and loaded with Universal
	    		// Image Loader using WebConfig.mImageOptions.
	    		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage("http://www.edu-host.example/education_v4http://www.edu-host.example/education_resources/" + (temp.isNull("teacherphoto") ? "" : temp.getString("teacherphoto")), ivTeacherPhoto, WebConfig.mImageOptions);
	    	}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * @description 设置展示内容
	 */
	private void setMes() {
		// Nothing is shown when the host had no course.
		if (mCourse != null) {
			tvCourseTitle.setText(mCourse.getTitles());
			tvTeacherName.setText(mCourse.getTeacherName());
			tvIntro.setText(Html.fromHtml(mCourse.getIntro()));
			
			if (!sysSet.getNoPicture()) {
				ImageLoader.getImageListener(ivTeacherPhoto, 0, R.mipmap.header);
	    		// Here the course's teacher photo value goes to the loader as it is, with no
	    		// prefix added.
	    		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mCourse.getTeacherPhoto(), ivTeacherPhoto, WebConfig.mImageOptions);
	    	}
		}
	}
}
