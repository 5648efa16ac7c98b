/*
 * Shows a searchable, filterable, paged list of courses and opens a course's detail screen when an
 * item is tapped. Every reload calls initCourseData, which posts the shared pageIndex, search text
 * and course type id to the server. getCourseList then either replaces the list (page 1) or
 * appends to it and refreshes the adapter. At start-up two course type trees are fetched into flat
 * tag lists, and the filter popup shows the one for the selected tab. Search edits,
 * pull-to-refresh, tab switches and tag taps all reset pageIndex to 1 before reloading, while
 * load-more works out the next page from the list size.
 */
package com.garsarel.yikeedu.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.adapter.CourseAdapter;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.CourseType;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.ScreenUtils;
import com.garsarel.yikeedu.view.FlowLayout;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FoundFragment extends Fragment implements XListView.IXListViewListener {

	@ViewInject(R.id.ivClear)
	private ImageView ivClear;
	@ViewInject(R.id.etSearch)
	private EditText etSearch;
	@ViewInject(R.id.lvCourseData)
	private XListView lvCourseData;
	@ViewInject(R.id.llLoad)
	private LinearLayout llLoad;
	@ViewInject(R.id.llNotData)
	private LinearLayout llNotData;
	@ViewInject(R.id.rlPersonInfo)
	private LinearLayout rlPersonInfo;

	/**
	 * Courses shown in the list. It is replaced on page 1 and appended to for later pages, so its
	 * size drives the load-more page calculation.
	 */
	private List<Course> mList = new ArrayList<Course>();// 数据列表
	private CourseAdapter mAdapter;
	/**
	 * Index into mList of the course opened from the list. It is kept so onActivityResult can
	 * update that same course's subscribe value.
	 */
	private int mCurPostion;// 当前操作项的索引

	/**
	 * Next page to request, counted from 1. It is read both when a request is built and when its
	 * response arrives.
	 */
	private int pageIndex = 1;
	// 查询数据
	private String mSearch = "";
	/**
	 * Page count from the latest course response; load-more stops once the computed page exceeds
	 * it.
	 */
	private int totalPage;

	private FlowLayout mFlowLayout;
	private PopupWindow popWindow;
	/**
	 * Selected course type id. "0" is the 全部 entry and means no courseTypeId parameter is sent.
	 */
	private String mCurCourseTypeId = "0";
	/**
	 * Position of the selected tag in the current tab's list, used to highlight it. It is reset to
	 * 0 together with the id when the tab changes.
	 */
	private int mCurCourseTypeIndex = 0;
	private View mView;
	/**
	 * Flat tag list for tab 1: 全部 first, then each parent followed by its children.
	 * mPubListCourseType has the same shape for tab 2.
	 */
	private List<CourseType> mProListCourseType = new ArrayList<CourseType>();
	private List<CourseType> mPubListCourseType = new ArrayList<CourseType>();
	// 1-专业课程，2-公共课程
	private int mCurTab = 2;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_found, container, false);
		// Fields marked with ViewInject are bound here, so this must run before any of them are
		// used below.
		ViewUtils.inject(this, mView);
		etSearch.setFocusable(true);
		initListView();
		initEvent();
		initCourseData();// 加载课程列表
		initCourseTypeData(1);// 加载专业课程
		initCourseTypeData(2);// 2-公共课程
		return mView;
	}

	private void initEvent() {
		lvCourseData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {

					Intent intent = new Intent(getActivity(),
							CourseDetailActivity.class);
					// The list reports positions one higher than the matching mList index, so one
					// is subtracted. The index is stored for onActivityResult.
					mCurPostion = position - 1;
					Course temp = mList.get(mCurPostion);
					intent.putExtra("id", temp.getId());
					intent.putExtra("subscribe", temp.getSubscribe());
					// Request code 3; onActivityResult reads the returned isColloge value when the
					// result is RESULT_OK.
					startActivityForResult(intent, 3);

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		});
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.e("yz1309", "afterTextChanged");
				// Each edit trims the text and shows the clear icon only when something is left.
				// It then reloads from page 1 with the new courseName filter.
				mSearch = etSearch.getText().toString().trim();
				ivClear.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mSearch)) {
					ivClear.setVisibility(View.VISIBLE);
				}
				pageIndex = 1;
				initCourseData();// 加载课程列表
			}
		});

	}

	// init ListView
	private void initListView() {
		// listView的设置
		lvCourseData.setPullLoadEnable(true);// 启动上拉加载
		lvCourseData.setPullRefreshEnable(true);// 启动下拉刷新
		lvCourseData.setXListViewListener(this);// 设置监听器
	}

	@Override
	public void onRefresh() {
		// Refresh restarts at the first page, so getCourseList replaces the list rather than
		// appending.
		pageIndex = 1;
		Log.e("yz13090", "onRefresh;" + pageIndex);
		initCourseData();
	}

	@Override
	public void onLoadMore() {
		Log.e("yz13090", "onLoadMore;" + pageIndex);
		// 上拉加载获取数据
		if (mList.size() < 15) {
			pageIndex = 2;
		} else if (mList.size() % 15 == 0) {
			pageIndex = (mList.size() / 15) + 1;
		} else {
			pageIndex = (mList.size() / 15) + 2;
		}
		// Past the last page no request is made and only the pull indicators are stopped.
		if (pageIndex <= totalPage) {
			initCourseData();
		} else {
			onLoad();
		}

	}

	// 上拉加载或刷新时，下拉刷新停止计时
	private void onLoad() {
		// Stops both the refresh and load-more indicators and stamps the refresh time from
		// CalendarUtils. It runs after a successful load and on every error path.
		lvCourseData.stopRefresh();
		lvCourseData.stopLoadMore();
		lvCourseData.setRefreshTime(CalendarUtils
				.calendarConvertString(
						CalendarUtils.getCurrentDate(1), 1));
	}

	// 加载课程列表
	private void initCourseData() {
		if (PublicMethod.isNetworkAvailable(getActivity())) {

			// Page size is fixed at 15 here, matching the divisor used in onLoadMore.
			String url = "http://www.edu-server.example/education_v4/app/course/userSetting/courseQuery.html?pageSize=15&pageNo="
					+ pageIndex + "";
			StringRequest objRequest = new StringRequest(Method.POST, url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject jsonObject = new JSONObject(response);
								String flag = jsonObject.getString("flag");
								// totalPage is read before the flag is checked. If it is missing,
								// getInt throws and the catch below handles it as a failed load.
								totalPage = jsonObject.getInt("totalPage");
								if (flag.equals("200")) {
									// A null or empty data field is treated as an empty page.
									// getCourseList still runs, so an empty page 1 ends up showing
									// the no-data view.
									String s = jsonObject.isNull("data") ? ""
											: jsonObject.getString("data");
									if (!TextUtils.isEmpty(s)) {
										JSONArray array = new JSONArray(s);
										getCourseList(array);
									} else {
										getCourseList(new JSONArray());
									}
								} else {
									llLoad.setVisibility(View.GONE);
									onLoad();
									// getString needs the fragment attached to its activity, so
									// the toast is skipped once it is detached.
									if (isAdded()) {
										PublicMethod.cusToast(getActivity(), getString(R.string.get_data_error),
												Toast.LENGTH_SHORT);
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								llLoad.setVisibility(View.GONE);
								onLoad();
								if (isAdded()) {
									PublicMethod.cusToast(getActivity(), getString(R.string.get_data_error),
											Toast.LENGTH_SHORT);
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							llLoad.setVisibility(View.GONE);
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

				@Override
				protected Map<String, String> getParams()
						throws AuthFailureError {
					// Filters are sent as POST form fields and only when set: the 全部 id "0" and an
					// empty search add nothing.
					Map<String, String> map = new HashMap<String, String>();
					if (!mCurCourseTypeId.equals("0")) {
						map.put("courseTypeId", mCurCourseTypeId);
					}
					if (!TextUtils.isEmpty(mSearch)) {
						map.put("courseName", mSearch);
					}
					return map;
				}
			};

			// Queued under the "course" tag on the application's shared Volley queue.
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"course");
		} else {
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}
	}

	// 转换课程数据列表
	private void getCourseList(JSONArray array) {
		try {
			// pageIndex is read here when the response arrives, so page 1 replaces the list and
			// any other page appends to it.
			if (pageIndex == 1) {
				mList = new ArrayList<Course>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				if (obj != null) {
					// Objects that BusinessUtils returns null for are skipped.
					Course item = BusinessUtils.getCourseByJsonObj(obj);
					if (item != null) {
						mList.add(item);
					}
				}
			}
			if (pageIndex == 1) {
				// A fresh adapter is built for page 1 because mList is a new object; later pages
				// hand the grown list to the existing adapter.
				mAdapter = new CourseAdapter(getActivity(), mList);
				lvCourseData.setAdapter(mAdapter);
			} else {
				mAdapter.refreshList(mList);
				mAdapter.notifyDataSetChanged();
			}
			llLoad.setVisibility(View.GONE);
			onLoad();

			// An empty result shows the no-data view in place of the list.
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

	/**
	 * 加载课程目录
	 * 
	 * @param objType
	 *            类型，1-专业课程，2-公共课程
	 */
	private void initCourseTypeData(int objType) {
		// objType 1 fetches the 专业课程 tree and any other value fetches the 公共课程 one. The stored
		// user's sid is appended as a query parameter.
		String url = "";
		if (objType == 1) {// 专业课程
			url = "http://www.edu-server.example/education_v4/app/subjectJypc/subjectJypcTree.html";
		} else {// 公共课程
			url = "http://www.edu-server.example/education_v4/app/subject/subjectTree.html";
		}
		if (PublicMethod.isNetworkAvailable(getActivity())) {
			Users temp = SPUtils.getUsers(getActivity());
			url += "?sid=" + temp.getSid();
			JsonObjectRequest objRequest = new JsonObjectRequest(Method.POST,
					url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject obj) {
							try {
								if (obj != null) {
									String flag = obj.getString("flag");
									if (flag.equals("200")) {
										String s = obj.isNull("data") ? ""
												: obj.getString("data");
										if (!TextUtils.isEmpty(s)) {
											JSONArray array = new JSONArray(s);
											if (array.length() < 0) {
												return;
											}
											// Only a 200 flag with non-empty data rebuilds the tag
											// list. Network errors and other flags leave the
											// previous list unchanged.
											getCourseType(array, objType);
										}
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
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"coursetype");
		} else {
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}
	}

	// 转换课程列表
	private void getCourseType(JSONArray array, int objType) {
		// Flattens the tree into one list: each parent (isParent true) is followed by its
		// children, then 全部 with id "0" is inserted at index 0 and checked. For parents A with
		// children a1, a2 and B with none, the result is [全部, A, a1, a2, B], so a tag's position
		// equals its list index.
		try {
			if (objType == 1) {
				// The list for this tab is replaced rather than appended to, so a second fetch
				// does not duplicate entries.
				mProListCourseType = new ArrayList<CourseType>();
			} else {
				mPubListCourseType = new ArrayList<CourseType>();
			}
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = (JSONObject) array.get(i);
				CourseType courseType = null;
				if (obj != null) {
					courseType = new CourseType();
					courseType.setId(obj.getString("id"));
					courseType.setName(obj.getString("name"));
					courseType.setIsParent(true);
					courseType.setIsCheck(false);
					if (objType == 1) {
						mProListCourseType.add(courseType);
					} else {
						mPubListCourseType.add(courseType);
					}
					// A missing id, name or children field throws. The catch prints it, the list
					// keeps what was added so far, and no 全部 entry is inserted.
					JSONArray childArray = new JSONArray(obj.getString("children"));
					if (childArray != null) {
						for (int j = 0; j < childArray.length(); j++) {
							JSONObject childObj = (JSONObject) childArray.get(j);
							courseType = new CourseType();
							courseType.setId(childObj.getString("id"));
							courseType.setName(childObj.getString("name"));
							courseType.setIsParent(false);
							courseType.setIsCheck(false);
							if (objType == 1) {
								mProListCourseType.add(courseType);
							} else {
								mPubListCourseType.add(courseType);
							}
						}
					}
				}
			}
			CourseType tempModel = new CourseType();
			tempModel.setId("0");
			tempModel.setName("全部");
			tempModel.setIsParent(false);
			tempModel.setIsCheck(true);
			if (objType == 1) {
				mProListCourseType.add(0, tempModel);
			} else {
				mPubListCourseType.add(0, tempModel);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	// 筛选与清空搜索的点击事件
	@OnClick({ R.id.ivFilter, R.id.ivClear })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivFilter:
			showMenu();
			break;
		case R.id.ivClear:
			// Clearing the text fires afterTextChanged, which hides this icon and reloads without
			// a name filter.
			etSearch.setText("");
			break;
		default:
			break;
		}
	}

	// 显示菜单
	public void showMenu() {
		View vPopWindow = ((LayoutInflater) getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.filter_tag, null, false);
		// 获取顶部栏高度
		int rlPersoInfoHeight = rlPersonInfo.getHeight();
		
		int statusBarHeight = ScreenUtils.getStatusHeight(getActivity());
		int screenHeight = ScreenUtils.getScreenHeight(getActivity());
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());

		// The height is the screen minus the status bar and the top bar, so the popup fills the
		// area below the top bar. The last argument makes it focusable.
		popWindow = new PopupWindow(vPopWindow, screenWidth, screenHeight
				- rlPersoInfoHeight - statusBarHeight, true);
		popWindow.setOutsideTouchable(true);

		mFlowLayout = (FlowLayout) vPopWindow.findViewById(R.id.flowlayoutTag);
		final RadioButton btnPro = (RadioButton) vPopWindow
				.findViewById(R.id.btnPro);
		final RadioButton btnPub = (RadioButton) vPopWindow
				.findViewById(R.id.btnPub);
		final LayoutInflater mInflater = LayoutInflater.from(getActivity());

		if (mCurTab == 1) {
			btnPro.setChecked(true);
		} else {
			btnPub.setChecked(true);
		}
		btnPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching from the other tab resets the filter to 全部 at index 0, while tapping
				// the current tab keeps it. Either way the list reloads from page 1.
				if (mCurTab != 1) {
					mCurCourseTypeId = "0";
					mCurCourseTypeIndex = 0;
				}
				pageIndex = 1;
				mCurTab = 1;
				if (mCurTab == 1) {
					setFlowLayout(mInflater, mProListCourseType);
				} else {
					setFlowLayout(mInflater, mPubListCourseType);
				}
				initCourseData();// 加载课程列表
			}
		});
		btnPub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mCurTab != 2) {
					mCurCourseTypeId = "0";
					mCurCourseTypeIndex = 0;
				}
				pageIndex = 1;
				mCurTab = 2;
				if (mCurTab == 1) {
					setFlowLayout(mInflater, mProListCourseType);
				} else {
					setFlowLayout(mInflater, mPubListCourseType);
				}
				initCourseData();// 加载课程列表
			}
		});
		if (mCurTab == 1) {
			setFlowLayout(mInflater, mProListCourseType);
		} else {
			setFlowLayout(mInflater, mPubListCourseType);
		}

		popWindow.setFocusable(true);
		popWindow.setOutsideTouchable(true);
		// PopupWindow relies on a background drawable to react to outside touches and the back
		// key, so this lets those dismiss the popup.
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setAnimationStyle(R.style.popwin_anim_style);
		
		popWindow.showAtLocation(mView, Gravity.CENTER_VERTICAL, screenWidth,
				rlPersoInfoHeight);
	}

	private void setFlowLayout(LayoutInflater mInflater, List<CourseType> list) {
		// Rebuilds the tags from scratch for the given list. The tag at mCurCourseTypeIndex gets
		// white text and the checked background.
		mFlowLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			TextView tv = (TextView) mInflater.inflate(
					R.layout.filter_tag_item, mFlowLayout, false);
			if (mCurCourseTypeIndex == i) {
				tv.setTextColor(getResources().getColor(R.color.white));
				tv.setBackgroundResource(R.drawable.tag_check_bg);
			}
			tv.setText(list.get(i).getName());
			final int tempI = i;
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Shows the loading view, which stays until the course response or an error
					// hides it. It then takes the id from the current tab's list at the captured
					// position, reloads page 1 and closes the popup.
					llLoad.setVisibility(View.VISIBLE);
					if (mCurTab == 1) {
						mCurCourseTypeId = mProListCourseType.get(tempI).getId();
					}
					if (mCurTab == 2) {
						mCurCourseTypeId = mPubListCourseType.get(tempI).getId();
					}
					mCurCourseTypeIndex = tempI;
					pageIndex = 1;
					initCourseData();
					hidMenu();
				}
			});
			mFlowLayout.addView(tv);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. On RESULT_OK the course opened last (mCurPostion) takes
		// the returned isColloge as its subscribe value, and the adapter is refreshed only if that
		// value changed.
		switch (resultCode) {
		case Activity.RESULT_OK:
			int isColloge = data.getExtras().getInt("isColloge");
			Course course = mList.get(mCurPostion);
			if (isColloge != course.getSubscribe()) {
				mList.get(mCurPostion).setSubscribe(isColloge);
				mAdapter.refreshList(mList);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	// 隐藏弹框
	private void hidMenu() {
		// Dismisses only when the popup exists and is showing, since showMenu may never have run.
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

}
