/*
 * Shows the user's learned courses in a pull-to-refresh XListView, fetching 15 records per page
 * through Volley. Page 1 replaces mList and later pages are appended to it. An empty first page
 * swaps the list for a no-data placeholder. pageIndex and totalPage are shared between the refresh
 * and load-more callbacks and the response handler, which sets totalPage from each reply.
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
import com.android.volley.Request;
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
 * 学习记录
 */
public class RecordFragment extends Fragment  implements
		XListView.IXListViewListener, View.OnClickListener  {

	private XListView listView;
	private LinearLayout llNotData;
	public boolean isFirst = true;
	private ArrayList<Course> mList = new ArrayList<Course>();
	private CourseAdapter courseAdapter;
	/**
	 * Next page to request; it is reset to 1 on refresh and recomputed from mList's size on
	 * load-more.
	 */
	public int pageIndex = 1;
	/**
	 * Taken from the last response; it stays 0 until one arrives, so load-more before then only
	 * stops the footer.
	 */
	private int totalPage;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_record,
				container, false);
		initView(view);
		initListView();
		listener();
		initCourseData();
		return view;
	}

	private void initView(View view){
		listView = (XListView)view.findViewById(R.id.record);
		llNotData = (LinearLayout)view.findViewById(R.id.record_not_date);
	}

	private void listener(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
					// Click positions are one ahead of mList indices, so position 1 opens the
					// first course. Any lookup failure is logged rather than crashing.
					Course temp = mList.get(position - 1);
					intent.putExtra("id", temp.getId());
					intent.putExtra("subscribe", temp.getSubscribe());
					startActivityForResult(intent, 3);
				}catch (Exception ex){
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

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initCourseData();
		// Stops the refresh indicator right after queuing the request, without waiting for the
		// response.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Derives the page from the rows held: fewer than 15 gives page 2, 30 rows gives 30/15+1 =
		// 3, and 31 rows gives 31/15+2 = 4.
		if (mList.size() < 15) {
			pageIndex = 2;
		} else {
			if (mList.size() % 15 == 0) {
				pageIndex = mList.size() / 15 + 1;
			} else {
				pageIndex = mList.size() / 15 + 2;
			}
		}

		// Past the last known page, no request is made and only the loading footer is stopped.
		if (pageIndex <= totalPage) {
			initCourseData();
		} else {
			onLoad();
		}
	}

	@Override
	public void onClick(View view) {

	}

	/**
	 * 已学微课
	 */
	public void initCourseData(){
		if(PublicMethod.isNetworkAvailable(getActivity())){
			String url = WebConfig.Course_Record_URL + "?pageSize=15&pageNo=" + pageIndex;
			// Captured so the response is applied to the page that was requested, even if
			// pageIndex changes before it arrives.
			final int page = pageIndex;
			JsonObjectRequest objRequest=new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject jsonObject) {
					try{
						String flag=jsonObject.getString("flag");
						// totalPage is updated before the flag check, so replies that are not
						// "200" still change the paging limit.
						totalPage = jsonObject.isNull("totalPage") ? 0 : jsonObject.getInt("totalPage");
						if(flag.equals("200")){
							JSONArray array=new JSONArray(jsonObject.isNull("data")?"[]":jsonObject.getString("data"));
							if(array!=null){
								getCourseList(array, page);
							}
						}
					}catch(Exception e){
						e.printStackTrace();
					}

				}
			}, new  Response.ErrorListener(){
				@Override
				public void onErrorResponse(VolleyError volleyError) {
					onLoad();
					// getString needs an attached fragment, so the toast is skipped once the
					// fragment has been detached.
					if (isAdded()) {
						PublicMethod.cusToast(getActivity(), getString(R.string.get_data_error), Toast.LENGTH_SHORT);
					}
				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					return BusinessUtils.getCusHeader(getActivity(), 2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
		}else {
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}
	}

	private void getCourseList(JSONArray array,int pageIndex){
		// The placeholder appears only for an empty first page; an empty later page keeps the list
		// visible.
		if (array.length() == 0 && pageIndex == 1) {
			llNotData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			llNotData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		try{
			if (pageIndex == 1) {
				mList = new ArrayList<Course>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				if(object!=null){
					Course course = new Course();
					course.setId(object.isNull("id")?"":object.getString("id"));
					course.setCoverPath(object.isNull("coverPath")?"":object.getString("coverPath"));
					course.setSubscribe(object.isNull("subscribe")?0:object.getInt("subscribe"));
					course.setTitles(object.isNull("coursetitle")?"":object.getString("coursetitle"));
					course.setTeacherId(object.isNull("teacherId")?"":object.getString("teacherId"));
					course.setTeacherName(object.isNull("teacherName")?"":object.getString("teacherName"));
					course.setTeacherPhoto(object.isNull("teacherphoto")?"":object.getString("teacherphoto"));
					course.setAddTime(object.isNull("releaseDate")?"":
						CalendarUtils.getDateToString(object.getLong("releaseDate"), "yyyy-MM-dd HH:mm:ss"));
					mList.add(course);
				}
			}
			// The adapter is created on the first data set; later loads hand it the rebuilt list
			// and stop the loading indicators.
			if (isFirst) {
				isFirst = false;
				courseAdapter = new CourseAdapter(getActivity(), mList);
				listView.setAdapter(courseAdapter);
			} else {
				courseAdapter.refreshList(mList);
				courseAdapter.notifyDataSetChanged();
				onLoad();
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(CalendarUtils
				.calendarConvertString(CalendarUtils.getCurrentDate(1),
						1));
	}
	
}
