/*
 * Shows a pull-to-refresh list of past courses fetched from the server in pages of 15.
 * initCourseData queues a Volley POST for pageIndex, and its response handler records totalPage
 * and passes the data array to getCourseList. getCourseList builds Course objects into mList,
 * starting a new list for page 1 and appending for later pages. The first successful parse creates
 * the CourseAdapter, and later ones refresh it and stop the list's loading indicators. onRefresh
 * resets to page 1, onLoadMore derives the next page from the list size, and tapping a row opens
 * CourseDetailActivity for that course.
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

public class HistoryCourseActivity extends Activity implements XListView.IXListViewListener {
	@ViewInject(R.id.history)
	private XListView listView;
	@ViewInject(R.id.history_not_date)
	private LinearLayout llNotData;
	/**
	 * Holds every course loaded so far; it is created by the first page-1 parse and is null before
	 * that.
	 */
	private ArrayList<Course> mList;
	public int pageIndex = 1;
	/**
	 * Page count last reported by the server, 0 when the reply omits it; onLoadMore sends no
	 * request past this value.
	 */
	private int totalPage;
	/**
	 * True until the adapter has been created; getCourseList uses it to choose between creating
	 * the adapter and refreshing it.
	 */
	public boolean isFirst = true;
	private final HistoryCourseActivity historyCourseActivity = this;
	private CourseAdapter courseAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_history_course);
		ViewUtils.inject(this);
		initListView();
		initListView();
		listener();
		initCourseData();
	}

	/**
	 * 为listview添加事件
	 */
	private void listener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg, View view, int position, long id) {
				try {
					Intent intent = new Intent(historyCourseActivity, CourseDetailActivity.class);
					// List positions are one ahead of mList, so position 1 maps to index 0; an
					// index out of range is caught and only logged.
					Course temp = mList.get(position - 1);
					intent.putExtra("id", temp.getId());
					intent.putExtra("subscribe", temp.getSubscribe());
					// Request code 3 identifies the result coming back from the detail screen.
					startActivityForResult(intent, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 设置列表的下拉刷新和加载更多
	 */
	private void initListView() {
		// Load-more is switched off here, and only pull-to-refresh is enabled.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initCourseData();
		// The request is asynchronous, so this stops the refresh indicator right away rather than
		// waiting for the reply.
		onLoad();
	}

	@Override
	public void onLoadMore() {
		// Picks the page after the last full one. With 15 per page, 10 items give page 2, 30 give
		// 30/15+1 = 3, and 20 give 20/15+2 = 3.
		if (mList.size() < 15) {
			pageIndex = 2;
		} else if (mList.size() % 15 == 0) {
			pageIndex = mList.size() / 15 + 1;
		} else {
			pageIndex = mList.size() / 15 + 2;
		}
		// Past the last page no request is sent, and only the indicators are stopped.
		if (pageIndex <= totalPage) {
			initCourseData();
		} else {
			onLoad();
		}
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
	}
	
	/**
	 * 请求服务器数据
	 */
	public void initCourseData(){
		if(PublicMethod.isNetworkAvailable(historyCourseActivity)){
			// The page size here must stay 15 to match the arithmetic in onLoadMore.
			String url = WebConfig.Course_History_URL + "?pageSize=15&pageNo="+pageIndex ;
			JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
				
				@Override
				public void onResponse(JSONObject jsonObject) {
					String current = ""; 
					try {
						// flag is read as a string and compared with "200"; a missing flag throws,
						// and the whole reply is then ignored.
						current = jsonObject.getString("flag");
						totalPage = jsonObject.isNull("totalPage")?0:jsonObject.getInt("totalPage");
						if(current.equals("200")){
							// A null data field becomes an empty string, which the JSONArray
							// constructor rejects with an exception, so the list is left as it is.
							JSONArray array = new JSONArray(jsonObject.isNull("data")?"":jsonObject.getString("data"));
							if (array != null) {
								getCourseList(array,pageIndex);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
			    @Override
			    public void onErrorResponse(VolleyError volleyError) {}
			 }){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Request headers come from BusinessUtils.getCusHeader with type 2.
					return BusinessUtils.getCusHeader(HistoryCourseActivity.this, 2);
				}
			};
			// The request is tagged "course" in the shared application request queue.
			CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
		}else{
			PublicMethod.cusToast(historyCourseActivity,getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 解析课程数据，并根据数据是否为空来判断是否显示缺省页面
	 * @param array
	 */
	private void getCourseList(JSONArray array,int pageIndex){
		// The placeholder choice looks only at this page's array, so an empty page of any index
		// shows it.
		if (array.length() == 0) {
			llNotData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		} else {
			llNotData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		try {
			if(pageIndex == 1){
				// Page 1 starts a fresh list; any other page appends to the existing list, which
				// must already have been created.
				mList = new ArrayList<Course>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);// 获取下标为i的数据信息
				if (object != null) {
					Course course = new Course();
					course.setId(object.isNull("id")?"":object.getString("id"));
					course.setCoverPath(object.isNull("coverPath")?"":object.getString("coverPath"));
					course.setSubscribe(object.isNull("subscribe")?0:object.getInt("subscribe"));
					course.setTitles(object.isNull("coursetitle")?"":object.getString("coursetitle"));
					course.setTeacherId(object.isNull("teacherId")?"":object.getString("teacherId"));
					course.setTeacherName(object.isNull("teacherName")?"":object.getString("teacherName"));
					course.setTeacherPhoto(object.isNull("teacherphoto")?"":object.getString("teacherphoto"));
					// releaseDate is a number that CalendarUtils turns into a yyyy-MM-dd HH:mm:ss
					// string.
					course.setAddTime(object.isNull("releaseDate")?"":CalendarUtils.getDateToString(object.getLong("releaseDate"),"yyyy-MM-dd HH:mm:ss"));
					mList.add(course);
				}
			}
			if (isFirst) {
				isFirst = false;
				courseAdapter = new CourseAdapter(historyCourseActivity,mList);
				listView.setAdapter(courseAdapter);
			} else {
				// After the first load, the adapter is given the list and redrawn, and onLoad
				// stops any pending refresh or load-more indicator.
				courseAdapter.refreshList(mList);
				courseAdapter.notifyDataSetChanged();
				onLoad();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回按钮事件
	 * @param view
	 */
	public void back_history_course(View view){
		finish();
	}
}
