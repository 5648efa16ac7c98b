/*
 * Searches courses by name against a paged server endpoint and shows the hits in a pull-to-refresh
 * list. The search button resets to page 1 and stores the query in mSearch. initCourseData then
 * posts the request, and getCourseList turns the response into Course objects, replacing the list
 * on page 1 or appending to it, then updating the adapter, the result count and the empty/list
 * panels. onLoadMore works out the next page from the list size and totalPage. Tapping a row opens
 * the course detail screen, and onActivityResult writes the returned subscription state back into
 * that row.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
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

public class SearchActivity extends Activity implements
		XListView.IXListViewListener {
	private LinearLayout llNotData, llList;
	private XListView lvCourseData;
	private ImageView ivClear;
	private TextView tvSearchResNum;
	private EditText etSearch;

	private CourseAdapter mAdapter;
	private List<Course> mList;

	/**
	 * Overwritten from each response's "totalPage"; onLoadMore only requests a page whose number
	 * does not exceed it.
	 */
	private int totalPage = 0;
	private int pageIndex = 1;
	private String mSearch = "";
	/**
	 * The adapter is built once, on the first parsed page; later pages reuse it through
	 * refreshList.
	 */
	private Boolean isFirst = true;
	/**
	 * Set on item click and read again in onActivityResult, so it must still point at the row that
	 * opened the detail screen.
	 */
	private int mCurPostion = 0; // 列表点击位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
		initEvent();
		initListView();
	}

	private void initView() {
		etSearch = (EditText) findViewById(R.id.etSearch);
		llNotData = (LinearLayout) findViewById(R.id.llNotData);
		llList = (LinearLayout) findViewById(R.id.llList);
		lvCourseData = (XListView) findViewById(R.id.lvCourseData);
		ivClear = (ImageView) findViewById(R.id.ivClear);
		tvSearchResNum = (TextView) findViewById(R.id.tvSearchResNum);
	}

	private void initEvent() {
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while the trimmed text is non-empty, so input made
				// only of spaces keeps it hidden.
				String sContent = etSearch.getText().toString().trim();
				if (sContent.trim().length() > 0)
					ivClear.setVisibility(View.VISIBLE);
				else
					ivClear.setVisibility(View.GONE);

			}
		});
		
		// 点击查看课程详情
		lvCourseData.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Intent inCourseDetail = new Intent(SearchActivity.this,
							CourseDetailActivity.class);
					// Click positions run one ahead of mList indices, so position 1 maps to mList
					// index 0.
					mCurPostion = position - 1;
					Course temp = mList.get(mCurPostion);
					inCourseDetail.putExtra("id", temp.getId());
					inCourseDetail.putExtra("subscribe", temp.getSubscribe());
					// Request code 3 is not checked in onActivityResult; any OK result is applied
					// to mCurPostion.
					startActivityForResult(inCourseDetail, 3);
				} catch (Exception ex) {
					// A tap that maps outside mList, such as index -1 or a click before any
					// search, throws and is only logged.
					ex.printStackTrace();
				}

			}
		});
	}

	
	// 点击清空
	public void clearSearchClick(View v) {
		etSearch.setText("");
	}
	
	//点击搜索
	public void serachCourseClick(View v) {
		String search_value = etSearch.getText().toString();
		if (search_value.trim().length() > 0) {
			// Resetting to page 1 makes getCourseList replace the old results instead of appending
			// to them.
			pageIndex = 1;
			// Stored untrimmed; refresh and load-more reuse this value, not the current text in
			// the box.
			mSearch = search_value;
			initCourseData();
		} else
			PublicMethod.cusToast(SearchActivity.this, this.getString(R.string.get_info), Toast.LENGTH_SHORT);
	}

	// 点击返回
	public void returnMainClick(View view) {
		this.finish();
	}

	// 请求数据
	private void initCourseData() {
		if (PublicMethod.isNetworkAvailable(this)) {
			// pageSize=15 must stay in step with the 15 used in onLoadMore's page arithmetic;
			// Uri.encode escapes spaces and non-ASCII characters in the query.
			String url = "http://www.edu-app.example/education_v4/app/course/userSetting/courseQuery.html?pageSize=15&pageNo="
					+ pageIndex + "&courseName=" + Uri.encode(mSearch);
			JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
					url, new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								String flag = jsonObject.getString("flag");
								// Read before the flag check; if "totalPage" is absent, getInt
								// throws and the whole response is dropped in the catch below.
								totalPage = jsonObject.getInt("totalPage");
								if (flag.equals("200")) {
									String data = "";
									if (!jsonObject.isNull("data")) {
										data = jsonObject
												.getString("data");
									}
									// A null or empty "data" field only shows a toast; the list
									// keeps its previous contents.
									if (!TextUtils.isEmpty(data)) {
										JSONArray arrayDatas = new JSONArray(
												data);
										if (arrayDatas.length() > 0) {
											getCourseList(arrayDatas,
													pageIndex);
										} else {
											// An empty array still goes through getCourseList, so
											// a page-1 search with no hits clears the old results
											// and shows the no-data panel.
											getCourseList(arrayDatas, pageIndex);
											PublicMethod.cusToast(SearchActivity.this,
													getString(R.string.not_data2),
													Toast.LENGTH_LONG);
										}
									} else
										PublicMethod.cusToast(SearchActivity.this,
												getString(R.string.not_data2),
												Toast.LENGTH_LONG);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError volleyError) {
							// Stops the pull animations so the list does not stay in a loading
							// state after a failed request.
							onLoad();
							PublicMethod.cusToast(SearchActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
						}
					}) {

				// 请求头
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Header type 2 comes from BusinessUtils and is added to every search request.
					return BusinessUtils.getCusHeader(SearchActivity.this, 2);
				}
			};

			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"search_list");
		} else
			PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
	}

	// 组装课程列表
	private void getCourseList(JSONArray array, int pageIndex) {
		try {
			// The pageIndex parameter shadows the field. Page 1 starts a new list; any other page
			// appends to the existing mList.
			if (pageIndex == 1)
				mList = new ArrayList<Course>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				if (object != null) {
					Course course = BusinessUtils.getCourseByJsonObj(object);
					// Items that getCourseByJsonObj cannot build are skipped, so the count below
					// reflects only parsed courses.
					if (course != null)
						mList.add(course);
				}
			}
			if (isFirst) {
				isFirst = false;
				mAdapter = new CourseAdapter(SearchActivity.this, mList);
				lvCourseData.setAdapter(mAdapter);
			} else {
				mAdapter.refreshList(mList);
				mAdapter.notifyDataSetChanged();
			}
			
			// Shows how many items have been loaded so far, not the server's total; after two full
			// pages it reads "(30条)".
			tvSearchResNum.setText("("+mList.size()+"条)");

			onLoad();

			// Decides between the no-data panel and the list from the accumulated size, not from
			// the size of the latest page.
			if (mList.size() == 0) {
				llNotData.setVisibility(View.VISIBLE);
				llList.setVisibility(View.GONE);
			} else {
				llNotData.setVisibility(View.GONE);
				llList.setVisibility(View.VISIBLE);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	// listview 初始化
	private void initListView() {
		lvCourseData.setPullLoadEnable(true);
		lvCourseData.setPullRefreshEnable(true);
		lvCourseData.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		initCourseData();
	}

	@Override
	public void onLoadMore() {
		// 尚未搜索过，没有可加载的列表
		if (mList == null) {
			// Without this early return the size arithmetic below would dereference a null list.
			onLoad();
			return;
		}
		// 计算下页的页码
		if (mList.size() < 15)
			pageIndex = 2;
		else if (mList.size() % 15 == 0)
			pageIndex = mList.size() / 15 + 1;
		else
			pageIndex = mList.size() / 15 + 2;

		// Past the last page no request is sent, so the loading footer is stopped here instead of
		// in a response handler.
		if (pageIndex <= totalPage)
			initCourseData();
		else {
			PublicMethod.cusToast(SearchActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
			onLoad();
		}

	}

	// listview 停止刷新/加载动画
	private void onLoad() {
		lvCourseData.stopRefresh();
		lvCourseData.stopLoadMore();
		// Records the time of this load as the list's last-refresh label.
		lvCourseData.setRefreshTime(CalendarUtils.calendarConvertString(
				CalendarUtils.getCurrentDate(1), 1));
	}

	// 根据详情页返回的订阅状态刷新列表
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 资料回传
		if (resultCode == Activity.RESULT_OK) {
			// Assumes the detail screen returned an Intent with extras carrying "isColloge"; the
			// adapter is refreshed only when the value differs from the row's current subscription
			// state.
			int isColloge = data.getExtras().getInt("isColloge");
			Course course = mList.get(mCurPostion);
			if (isColloge != course.getSubscribe()) {
				mList.get(mCurPostion).setSubscribe(isColloge);
				mAdapter.refreshList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
