/*
 * Shows a paged list of the user's course history, 15 per page, and opens a course's detail screen
 * when an item is tapped. initCourseData requests the page in pageIndex and passes the parsed JSON
 * array, with the page it asked for, to getCourseList. getCourseList maps each object into a
 * Course and replaces the list for page 1 or appends to it for later pages. Pull-to-refresh resets
 * to page 1, and load-more works out the next page from the list size and stops once it passes
 * totalPage.
 */
package com.garsarel.yikeedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.R;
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

/**
 * 观看历史
 */
public class HouseFragment extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {
	private XListView listView;
	/**
	 * Courses shown in the list; its size decides the next page in onLoadMore.
	 */
	private ArrayList<Course> mList = new ArrayList<Course>();
	private LinearLayout llNotData;

	private int totalPage;
	private CourseAdapter courseAdapter;
	public int pageIndex = 1;
	/**
	 * True until the first successful response creates the adapter; later responses refresh that
	 * adapter instead.
	 */
	public boolean isFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_house, container, false);
		listView = (XListView) view.findViewById(R.id.house);
		llNotData = (LinearLayout) view.findViewById(R.id.house_not_date);
		initListView();
		listener();
		initCourseData();
		return view;
	}

	// init ListView
	private void initListView() {
		// listView的设置
		listView.setPullLoadEnable(true);// 启动上拉加载
		listView.setPullRefreshEnable(true);// 启动下拉刷新
		listView.setXListViewListener(this);// 设置监听器
	}

	private void listener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					Intent intent = new Intent(getActivity(),
							CourseDetailActivity.class);
					// Positions from the list are one higher than the mList index, hence the minus
					// one. An out-of-range tap is caught and only printed.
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

	// 上拉加载下拉刷新
	@Override
	public void onRefresh() {
		pageIndex = 1;
		initCourseData();
		// The pull indicators are stopped right after the request is queued, not when it returns.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// 上拉加载获取数据
		if (mList.size() < 15) {
			pageIndex = 2;
		} else if (mList.size() % 15 == 0) {
			pageIndex = (mList.size() / 15) + 1;
		} else {
			pageIndex = (mList.size() / 15) + 2;
		}
		if (pageIndex <= totalPage) {
			initCourseData();
		} else {
			onLoad();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	// 加载历史课程列表
	public void initCourseData() {
		if (PublicMethod.isNetworkAvailable(getActivity())) {

			String url = WebConfig.Course_History_URL + "?pageSize=15&pageNo="
					+ pageIndex + "";
			// The page is captured at request time, so the response is processed against the page
			// it asked for even if pageIndex changes meanwhile.
			final int page = pageIndex;
			JsonObjectRequest objRequest = new JsonObjectRequest(Method.POST,
					url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								String flag = jsonObject.getString("flag");
								// A null totalPage counts as 0, which makes every later load-more
								// stop without a request.
								totalPage = jsonObject.isNull("totalPage") ? 0
										: jsonObject.getInt("totalPage");
								if (flag.equals("200")) {
									// Null data becomes "[]", so an empty first page still reaches
									// getCourseList and shows the no-data view. Other flags change
									// nothing on screen.
									String s = jsonObject.isNull("data") ? "[]"
											: jsonObject.getString("data");
									JSONArray array = new JSONArray(s);
									if (array != null) {
										getCourseList(array, page);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onLoad();
							if (isAdded()) {
								PublicMethod.cusToast(getActivity(), getString(R.string.get_data_error),
										Toast.LENGTH_SHORT);
							}
						}
					}) {
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return BusinessUtils.getCusHeader(getActivity(), 2);
				}
			};

			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"course");
		} else {
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}
	}

	// 上拉加载或刷新时，下拉刷新停止计时
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(CalendarUtils
				.calendarConvertString(
						CalendarUtils.getCurrentDate(1), 1));
	}

	/**
	 * 得到课程列表
	 * 
	 * @param array
	 */
	private void getCourseList(JSONArray array, int pageIndex) {
		// The no-data view is shown only for an empty first page; an empty later page keeps the
		// list visible.
		if (array.length() == 0 && pageIndex == 1) {
			llNotData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			llNotData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		try {
			if (pageIndex == 1) {
				mList = new ArrayList<Course>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				if (obj != null) {
					Course course = new Course();
					// Each field falls back to "" when null, or 0 for subscribe. releaseDate is
					// formatted through CalendarUtils with the yyyy-MM-dd HH:mm:ss pattern.
					course.setId(obj.isNull("id") ? "" : obj.getString("id"));
					course.setCoverPath(obj.isNull("coverPath") ? "" : obj
							.getString("coverPath"));
					course.setSubscribe(obj.isNull("subscribe") ? 0 : obj
							.getInt("subscribe"));
					course.setTitles(obj.isNull("coursetitle") ? "" : obj
							.getString("coursetitle"));
					course.setTeacherId(obj.isNull("teacherId") ? "" : obj
							.getString("teacherId"));
					course.setTeacherName(obj.isNull("teacherName") ? "" : obj
							.getString("teacherName"));
					course.setTeacherPhoto(obj.isNull("teacherphoto") ? "" : obj
							.getString("teacherphoto"));
					course.setAddTime(obj.isNull("releaseDate") ? "" : CalendarUtils
							.getDateToString(obj
									.getLong("releaseDate"),"yyyy-MM-dd HH:mm:ss"));
					mList.add(course);
				}
			}
			// The first response builds the adapter over mList. Later ones pass the current list
			// to refreshList, which is new on page 1 and grown otherwise, and then stop the pull
			// indicators.
			if (isFirst) {
				isFirst = false;
				courseAdapter = new CourseAdapter(getActivity(), mList);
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

}
