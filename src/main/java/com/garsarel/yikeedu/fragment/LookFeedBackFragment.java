/*
 * Lists feedback entries in a paged XListView, fetching fifteen per page with the stored user's
 * cookie. Pull-down resets to page one. Pull-up works out the next page from how many items are
 * held and requests it only while that page is within the total reported by the server. Each
 * response's data array becomes FeedBack objects: they replace mList on page one and are appended
 * to it otherwise, then go to the adapter, and an empty array swaps in the no-data view. Tapping a
 * row sends the chosen FeedBack as a serializable extra to FeedBackShowDateActivity.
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
import com.garsarel.yikeedu.FeedBackShowDateActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.adapter.FeedBackAdapter;
import com.garsarel.yikeedu.bean.FeedBack;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * <ul>
 * <li>Title:查看建议</li>
 * </ul>
 *
 */
public class LookFeedBackFragment extends Fragment implements XListView.IXListViewListener{
	private XListView listView;
	/**
	 * Backing list for the adapter and for row clicks. It is replaced with a new instance on page
	 * one, so it is passed to the adapter again each time.
	 */
	private List<FeedBack> mList=new ArrayList<FeedBack>();
	private FeedBackAdapter adapter;
	/**
	 * 1-based page sent as pageNo. Set by onRefresh or onLoadMore before initFeedBackData runs.
	 */
	private int pageIndex=1;
	private String url;
	/**
	 * True until the first parsed response creates the adapter. After that the existing adapter is
	 * refreshed.
	 */
	private boolean isFirst=true;
	private LinearLayout llNotData;
	/**
	 * Stays 0 until a response supplies it, so pulling up before then only stops the loading
	 * indicator.
	 */
	private int totalPage;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_look_feed_back, container,false);
		initView(view);
		initFeedBackData();
		return view;
	}

	/**
	 * 初始化View
	 */
	private void initView(View view){
		listView=(XListView)view.findViewById(R.id.feed_back_list);
		llNotData=(LinearLayout)view.findViewById(R.id.feed_back_not_data);
		initListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts one so that list position 1 maps to mList index 0; the list reports
				// one extra row ahead of the data.
				FeedBack f=mList.get(position-1);
				Intent intent=new Intent(getActivity(),FeedBackShowDateActivity.class);
				Bundle b=new Bundle();
				b.putSerializable("feedBack", f);
				intent.putExtras(b);
				startActivity(intent);
			}

		});
	}

	/**
	 * 初始化ListView的一些状态
	 */
	private void initListView(){
		// Turns on both pull gestures and routes them to this fragment's onRefresh and onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		pageIndex=1;
		initFeedBackData();
		// Stops the indicators right after the request is queued. getFeedBackList calls onLoad
		// again once data has been parsed.
		onLoad();
	}

	/**
	 * 上拉加载更多数据
	 */
	@Override
	public void onLoadMore() {
		// Uses a page size of 15, the same as in the URL. For example, 10 items gives page 2, 30
		// items gives 30/15+1 = 3, and 20 items gives 20/15+2 = 3.
		if (mList.size()<15) {
			pageIndex=2;
		}else if(mList.size()%15==0){
			pageIndex=mList.size()/15+1;
		}else {
			pageIndex=mList.size()/15+2;
		}
		// Requests only pages up to totalPage. Past the end, it just stops the loading indicator.
		if (pageIndex<=totalPage) {
			initFeedBackData();
		}else {
			onLoad();
		}
	}

	private void onLoad(){
		listView.stopRefresh();
		listView.stopLoadMore();
		// Stamps the refresh label with the current date and time, formatted by CalendarUtils.
		listView.setRefreshTime(CalendarUtils.calendarConvertString(CalendarUtils.getCurrentDate(1),1));
	}



	/**
	 * 获取数据
	 */
	public void initFeedBackData(){
		if (PublicMethod.isNetworkAvailable(getActivity())) {
			// The page number comes from pageIndex at the moment the request is built. pageSize=15
			// matches the arithmetic in onLoadMore.
			url="http://www.service.example/education_v4/app/userSetting/message/queryMyIdeByPage.html?pageSize=15&pageNo="+pageIndex;
			final JsonObjectRequest objRequest=new JsonObjectRequest(Method.POST, url, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject object) {
					JSONArray array;
					try {
						// A missing totalPage counts as 0, which stops any further load-more
						// requests.
						totalPage=object.isNull("totalPage")?0:object.getInt("totalPage");
						array = new JSONArray(object.isNull("data")?"":object.getString("data"));
						if (array!=null) {
							// Passes the pageIndex field as it is when the response arrives, which
							// decides whether to replace or append.
							getFeedBackList(array,pageIndex);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					onLoad();
					// getString needs the fragment to be attached, so the toast is skipped if the
					// fragment has already been removed.
					if (isAdded()) {
						PublicMethod.cusToast(getActivity(), getString(R.string.get_data_error), Toast.LENGTH_SHORT);
					}
				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					Map<String, String> header=new HashMap<String, String>();
					// The only header sent is Cookie, read from the user saved by SPUtils.
					header.put("Cookie", SPUtils.getUsers(getActivity()).getCookies());
					return header;
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest, "feedlist");
		}else{
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 解析Json数据
	 */
	private void getFeedBackList(JSONArray array,int page){
		// Visibility depends only on this response's array, whatever the page number.
		if(array.length()==0){
			llNotData.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}else{
			llNotData.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
		}
		try {
			if (page==1) {
				// Uses a new list instead of clearing the old one. The adapter still holds the old
				// list until refreshList gives it this one.
				mList=new ArrayList<FeedBack>();
			}
			for(int i=0;i<array.length();i++){
				JSONObject object=(JSONObject) array.get(i);
				if(object!=null){
					FeedBack feedBack=new FeedBack();
					feedBack.setId(object.isNull("id")?"":object.getString("id"));
					feedBack.setTitle(object.isNull("title")?"":object.getString("title"));
					feedBack.setContent(object.isNull("content")?"":object.getString("content"));
					JSONObject sysUser = new JSONObject(object.getString("sysUser"));
					feedBack.setContact(object.isNull("contact")?"":object.getString("contact"));
					feedBack.setAccount(sysUser.isNull("account")?"":sysUser.getString("account"));
					feedBack.setFromAccount(object.isNull("fromAccount")?"":object.getString("fromAccount"));
					feedBack.setPhoto(sysUser.isNull("photo")?"":sysUser.getString("photo"));
					// adminAnswer defaults to false when the field is absent; the string fields
					// default to "".
					feedBack.setAdminAnswer(object.isNull("adminAnswer")?false:object.getBoolean("adminAnswer"));
					feedBack.setReplyContent(object.isNull("replyContent")?"":object.getString("replyContent"));
					feedBack.setCreateTime(object.isNull("createTime")?"":object.getString("createTime"));
					mList.add(feedBack);
				}
			}
			// The first parse creates the adapter around mList. Later parses pass the current
			// mList and notify so that rows are redrawn.
			if(isFirst){
				isFirst=false;
				adapter=new FeedBackAdapter(getActivity(), mList);
				listView.setAdapter(adapter);
			}else{
				adapter.refreshList(mList);
				adapter.notifyDataSetChanged();
			}
			// Called only after parsing succeeds. If an exception is thrown, the indicators are
			// left to the earlier onLoad calls.
			onLoad();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

}
