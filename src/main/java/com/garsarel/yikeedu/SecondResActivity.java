/*
 * Shows a paged, filterable list of second-hand resources. Four spinners act as filters: any
 * selection cancels pending "secondres_list" requests, resets the page and the data, and reloads
 * page 1. listInit posts a URL built by PublicResUtil.getResListUrl and turns each item into a Res
 * via getDataFromJson, appending it to resList. listViewInit then pushes resList to the adapter
 * and removes the loading footer. Pulling past the end requests the next page until an empty page
 * sets isLastPage, and tapping an item hands it to ResActivity through the static
 * PublicResUtil.res.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.garsarel.yikeedu.adapter.SecondResListAdapter;
import com.garsarel.yikeedu.bean.Res;
import com.garsarel.yikeedu.services.CusJsonObjectPostRequest;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.PublicResUtil;
import com.garsarel.yikeedu.view.CustomListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondResActivity extends Activity implements AdapterView.OnItemSelectedListener {

	private CustomListView secondResList;//资源列表
	private SecondResListAdapter adapter;//listview的适配器
	/**
	 * Accumulates every loaded page; it is cleared only when a filter changes.
	 */
	private ArrayList<Res> resList;//二手资源数据容器
	private ArrayList<Res> showList;
	private String url;//向服务器请求数据的地址
	/**
	 * Incremented before each foot-load request and decremented when that request fails.
	 */
	private int index=1;//请求的页码
	private View footer;
	//classify
	private Spinner abrasion,dealState,typeId,tradeType;
	/**
	 * Set when the server returns an empty page and cleared again on any filter change.
	 */
	private boolean isLastPage;
	private static final int COUNT=15;//请求数量
	/**
	 * Reassigned per item in getDataFromJson; it holds only the publisher object of the item
	 * currently being parsed.
	 */
	private JSONObject objUser;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_res);
		viewInit();
		setListViewListner();
		try{
			// The url here was built in viewInit from page 1 and the spinners' initial selections.
			listInit(url);
		}catch(Exception e){
		}
	}

	/*
	 * Listview的基本事件监听
	 */
	private void setListViewListner(){
		//加载监听
		secondResList.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {
				// Once an empty page has been seen, no further request is sent; the footer is just
				// removed.
				if (isLastPage) {
					PublicMethod.cusToast(SecondResActivity.this, "已经最后", Toast.LENGTH_SHORT);
					secondResList.onFootLoadingComplete();
					secondResList.removeFooterView(footer);
				}else {
					index++;
					// Rebuilt from the current spinner values, so the next page uses the same
					// filters as the pages already loaded.
					url=PublicResUtil.getResListUrl(index,COUNT,(String)abrasion.getSelectedItem(),(String)dealState.getSelectedItem(),(String)typeId.getSelectedItem(),(String)tradeType.getSelectedItem());
					try{
						listInit(url);
					}catch(Exception e){
						
					}
				}
			}
		});
		//刷新监听
		secondResList.setOnRefreshListner(new CustomListView.OnRefreshListner() {
			
			@Override
			public void onRefresh() {
				// Pull-to-refresh completes at once and reloads nothing.
				secondResList.onRefreshComplete();
			}
		});
		//条目点击监听
		secondResList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions are one ahead of adapter indices. The chosen item is stored in the
				// shared static PublicResUtil.res before ResActivity is started.
				PublicResUtil.res=adapter.getItem(position-1);
				startActivity(new Intent(SecondResActivity.this, ResActivity.class));
			}
		});
	}
	private void listViewInit(){
		// The first call creates the adapter over resList; later calls pass the same list to
		// refreshList.
		if (adapter==null) {
			adapter=new SecondResListAdapter(resList, this);
			secondResList.setAdapter(adapter);
		}else {
			adapter.refreshList(resList);
		}
		// Every completed load ends the footer loading state and removes the footer view.
		secondResList.onFootLoadingComplete();
		secondResList.removeFooterView(footer);
	}

	/*
	 * 得到列表信息
	 */
	public void listInit(String url){
		if (PublicMethod.isNetworkAvailable(this)) {
			CusJsonObjectPostRequest objRequest = new CusJsonObjectPostRequest(
					Request.Method.POST, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								if (jsonObject != null) {
									String flag = jsonObject.getString("flag");
									if (flag.equals("200")) {
										String data="";
										if (!jsonObject.isNull("data")) {
											data=jsonObject.getString("data");
										}
										if (!TextUtils.isEmpty(data)) {
											JSONArray arr=new JSONArray(data);
											// An empty page marks the end of the data; the return
											// skips listViewInit, so the list keeps its contents.
											if (arr.length()==0) {
												PublicMethod.cusToast(SecondResActivity.this, getString(R.string.not_data2), Toast.LENGTH_SHORT);
												secondResList.onFootLoadingComplete();
												secondResList.removeFooterView(footer);
												isLastPage=true;
												return;
											}
											// Items are appended to resList, so pages accumulate
											// in request order.
											for (int i = 0; i < arr.length(); i++) {
												JSONObject objRes=(JSONObject)arr.get(i);
												if (objRes!=null) {
													getDataFromJson(objRes);
												}
											}
											listViewInit();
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
							if (volleyError != null) {
								Log.e("res_debug", "Error:" + volleyError.getMessage());
							}
							if (index > 1) {
								index--;// the next load asks for the failed page again
							}
							// Removing the footer here lets the user trigger foot-loading again to
							// retry.
							secondResList.onFootLoadingComplete();
							secondResList.removeFooterView(footer);
							PublicMethod.cusToast(SecondResActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
						}
					}) {

				// 请求头
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return BusinessUtils.getCusHeader(SecondResActivity.this, 2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"secondres_list");
		} else
			PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
	}
	
	/*
	 * 从json中得到所需要的数据
	 */
	private  void getDataFromJson(JSONObject objRes) throws JSONException{
		Res res=new Res();
		// Reset so that an item with neither "user" nor "student" does not inherit the previous
		// item's publisher.
		objUser=null;
		// "user" takes precedence; "student" is read only when "user" is absent or null.
		if (!objRes.isNull("user")) {
			objUser=new JSONObject(objRes.getString("user"));
		}else if (!objRes.isNull("student")) {
			objUser=new JSONObject(objRes.getString("student"));
		}
		if (objUser!=null&&!objUser.isNull("nickName")) {
			res.setIssuerName(objUser.getString("nickName"));
		}
		if (objUser!=null&&!objUser.isNull("photo")) {
			res.setGetIssuerImg(objUser.getString("photo"));
		}
		if (!objRes.isNull("createDate")) {
			res.setPublishTime(objRes.getString("createDate"));
		}
		if (!objRes.isNull("title")) {
			res.setName(objRes.getString("title"));
		}
		if (!objRes.isNull("price")) {
			res.setSellPrice(objRes.getString("price"));
		}
		if (!objRes.isNull("img")) {
			// The image field is a comma-separated list; "a.jpg,b.jpg" becomes two entries, and a
			// value without commas becomes one.
			String[] imgs=objRes.getString("img").split(",");
			ArrayList<String> imglist=new ArrayList<String>();
			for (int i = 0; i < imgs.length; i++) {
				imglist.add(imgs[i]);
			}
			res.setImgs(imglist);
		}
		if (!objRes.isNull("phone")) {
			res.setContactPhone(objRes.getString("phone"));
		}
		if (!objRes.isNull("qq")) {
			res.setIssuerQQ(objRes.getString("qq"));
		}
		if (!objRes.isNull("publisherType")) {
			res.setIssuerType(objRes.getString("publisherType"));
		}
		if (!objRes.isNull("linkman")) {
			res.setLinkName(objRes.getString("linkman"));
		}
		if (!objRes.isNull("dealType")) {
			res.setDealType(objRes.getString("dealType"));
		}
		if (!objRes.isNull("abrasion")) {
			res.setAbrasion(objRes.getString("abrasion"));
		}
		if (!objRes.isNull("dealState")) {
			res.setDealState(objRes.getString("dealState"));
		}
		if (!objRes.isNull("clickRate")) {
			res.setClickRate(objRes.getString("clickRate"));
		}
		if (!objRes.isNull("goodsTypes")) {
			// goodsTypes is a nested object and only its "name" is kept. A missing name throws
			// JSONException, which ends the parse of the page in onResponse's catch and skips
			// listViewInit.
			res.setGoodsTypes(new JSONObject(objRes.getString("goodsTypes")).getString("name"));
		}
		if (!objRes.isNull("id")) {
			res.setId(objRes.getString("id"));
		}
		if (!objRes.isNull("describe")) {
			res.setSummary(objRes.getString("describe"));
		}
		// Fields missing from the JSON remain unset on the Res, but the item is still added.
		resList.add(res);
		Log.e("res_debug w",""+resList.size());
	}
	
	
	/*
	 * init
	 */
	private void viewInit(){
		isLastPage=false;
		resList=new ArrayList<Res>();
		showList=new ArrayList<Res>();
		secondResList=(CustomListView) findViewById(R.id.secondReslist);
		listviewAddFoot();
		abrasion=(Spinner) findViewById(R.id.abrasion);
		abrasion.setOnItemSelectedListener(this);
		dealState=(Spinner) findViewById(R.id.dealState);
		dealState.setOnItemSelectedListener(this);
		typeId=(Spinner) findViewById(R.id.typeId);
		typeId.setOnItemSelectedListener(this);
		tradeType=(Spinner) findViewById(R.id.tradeType);
		tradeType.setOnItemSelectedListener(this);
		// The starting URL for page 1 uses whatever each spinner has selected when the view is
		// built.
		url=PublicResUtil.getResListUrl(index, COUNT, (String)abrasion.getSelectedItem(),(String)dealState.getSelectedItem(),(String)typeId.getSelectedItem(),(String)tradeType.getSelectedItem());
	}
	/*
	 * 为该listview加入底部进度条
	 */
	private void listviewAddFoot() {
		// Inflated once and reused; CustomListView calls addFoot to show it, and each load removes
		// it again.
		footer = View.inflate(SecondResActivity.this, R.layout.footer, null);
		secondResList.setOnAddFootListener(new CustomListView.OnAddFootListener() {
			
			@Override
			public void addFoot() {
				secondResList.addFooterView(footer);
			}
		});
	}

	/*
	 * spinner监听方法
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Cancelling the in-flight request keeps a stale page from being appended to the list
		// cleared below.
		CusQuesApplication.getInstance().getRequestQueue().cancelAll("secondres_list");
		index=1;
		isLastPage=false;
		resList.clear();
		// Shows the emptied list right away, before the reload for the new filters returns.
		listViewInit();
		url=PublicResUtil.getResListUrl(index, COUNT, (String)abrasion.getSelectedItem(),(String)dealState.getSelectedItem(),(String)typeId.getSelectedItem(),(String)tradeType.getSelectedItem());
		listInit(url);
	}

	
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

}
