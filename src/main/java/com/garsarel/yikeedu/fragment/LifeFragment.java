/*
 * Shows a filterable, paged list of second-hand goods loaded from the server. Four spinners supply
 * the filters: when any of them changes, the page index goes back to page one and a new list URL
 * is built and requested. Pulling up at the list foot moves to the next page and requests that.
 * Each response is parsed into Res objects added to resList, which is cleared first when the
 * request was for page one. The adapter is then replaced on the first parse and refreshed after
 * that. Tapping a row stores the chosen item in a static field of PublicResUtil and opens
 * ResActivity.
 */
package com.garsarel.yikeedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.ResActivity;
import com.garsarel.yikeedu.adapter.SecondResListAdapter;
import com.garsarel.yikeedu.bean.Res;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.PublicResUtil;
import com.garsarel.yikeedu.view.CustomListView;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * <ul>
 * <li>Title:首页二手市场</li>
 * </ul>
 *
 */
public class LifeFragment extends Fragment implements AdapterView.OnItemSelectedListener{
	/**
	 * Data list shared with the adapter: the same instance is passed to each SecondResListAdapter,
	 * so adding to it and refreshing changes what is shown.
	 */
	private ArrayList<Res> resList;
	private CustomListView secondResList; //用来展示物品的lv
	private SecondResListAdapter adapter;
	private static final int FIRST_PAGE=1;
	private View footer;
	private Spinner abrasion,tradeType,dealState,typeId;
	/**
	 * Current page, starting at FIRST_PAGE (1). Foot loading increments it and a filter change
	 * resets it. onResponse compares it with FIRST_PAGE to decide whether to clear or append.
	 */
	private int index=FIRST_PAGE;
	/**
	 * URL of the next request. getJsonData reads this field rather than a parameter, so every
	 * caller sets it first.
	 */
	private String url;
	/**
	 * True until the first successful parse, which replaces the adapter made in onCreateView.
	 * Later parses call refreshList instead.
	 */
	private boolean isFirst=true;
	private int totalPage=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_life, container,false);
		// Order matters: init creates resList, finds the list view and builds url, and getJsonData
		// needs all three. The request runs asynchronously, so the adapter set below shows an
		// empty list until the response arrives.
		init(v);
		list_listener();
		getJsonData();
		adapter=new SecondResListAdapter(resList,getActivity());
		secondResList.setAdapter(adapter);
		return v;
	}

	/**
	 * list的各项监听
	 */
	private void list_listener() {
		//上拉加载数据
		secondResList.setOnFootLoadingListener(new CustomListView.OnFootLoadingListener() {

			@Override
			public void onFootLoading() {

				// Incremented before the URL is built. For example, going from 1 to 2 requests
				// page 2, and because index is no longer FIRST_PAGE the response is appended, not
				// swapped in.
				index++;
				url=PublicResUtil.getResListUrl(index, 1, (String)abrasion.getSelectedItem(), (String)dealState.getSelectedItem(), (String)typeId.getSelectedItem(), (String)tradeType.getSelectedItem());
				getJsonData();
				// Loading is marked complete and the footer is removed right after the request is
				// queued, not when its response arrives.
				secondResList.onFootLoadingComplete();

				//隐藏底部视图
				secondResList.removeFooterView(footer);

			}
		});
		//下拉刷新数据

		secondResList.setOnRefreshListner(new CustomListView.OnRefreshListner() {

			@Override
			public void onRefresh() {
				// Pull-down only ends the refresh indicator; it sends no request and leaves the
				// data unchanged.
				secondResList.onRefreshComplete();

			}
		});

		//点击跳转物品详情页面
		secondResList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				//返回的positon是从0开始的
				PublicResUtil.res=adapter.getItem(position-1);
				// The selected Res reaches the next screen through the static PublicResUtil.res
				// field, not through an Intent extra.
				startActivity(new Intent(getActivity(),ResActivity.class));


			}
		});
	}

	/**
	 * 找控件执行绑定事件
	 */
	private void init(View v) {
		// Created here so that it exists before onCreateView builds the first adapter around it.
		resList=new ArrayList<Res>();
		secondResList=(CustomListView) v.findViewById(R.id.secondReslist);
		// Has to run after secondResList is found, since it installs a listener on it.
		listviewAddFoot();//给物品列表加底部视图

		abrasion=(Spinner)v.findViewById(R.id.abrasion);
		abrasion.setOnItemSelectedListener(this);
		dealState=(Spinner) v.findViewById(R.id.dealState);
		dealState.setOnItemSelectedListener(this);
		typeId=(Spinner) v.findViewById(R.id.typeId);
		typeId.setOnItemSelectedListener(this);
		tradeType=(Spinner)v.findViewById(R.id.tradeType);
		tradeType.setOnItemSelectedListener(this);

		// The first URL is for page 1 and uses whatever each spinner currently has selected.
		url=PublicResUtil.getResListUrl(index, 1, (String)abrasion.getSelectedItem(), (String)dealState.getSelectedItem(), (String)typeId.getSelectedItem(), (String)tradeType.getSelectedItem());

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Going back to page one makes onResponse clear resList, so the filtered results replace
		// the old list instead of being added to it.
		index=FIRST_PAGE;
		url=PublicResUtil.getResListUrl(index, 1, (String)abrasion.getSelectedItem(), (String)dealState.getSelectedItem(), (String)typeId.getSelectedItem(), (String)tradeType.getSelectedItem());
		getJsonData();

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 给listview添加底部视图
	 */
	private void listviewAddFoot(){
		// Inflated once and reused each time CustomListView asks, through addFoot, for the footer
		// to be attached.
		footer = View.inflate(getActivity(), R.layout.footer, null);
		secondResList.setOnAddFootListener(new CustomListView.OnAddFootListener(){
			@Override
			public void addFoot() {
				secondResList.addFooterView(footer);
			}
		});

	}


	/**
	 * 返回json数据
	 */
	private void getJsonData() {

		// With no network only a toast appears; nothing is requested and the list stays as it was.
		if (PublicMethod.isNetworkAvailable(getActivity())) {
			final JsonObjectRequest objRequest=new JsonObjectRequest(Method.POST, url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject object) {
					Log.e("yz1309 物品列表", object.toString());
					String flag;
					try {

						flag=object.getString("flag");
						//获取总页数
						totalPage=object.getInt("totalPage");
						// Only a flag of "200" changes the list. Any other flag leaves resList and
						// the adapter untouched, though totalPage has already been updated.
						if (flag.equals("200")) {
							JSONArray arr=new JSONArray(object.isNull("data")?"":object.getString("data"));
							if (index==FIRST_PAGE) {resList.clear();}
							getRes(arr);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}
			},new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {


				}
			}){
				@Override
				public Map<String, String> getHeaders() throws AuthFailureError {
					// Headers are rebuilt for each request from BusinessUtils.getCusHeader with
					// the current activity.
					return BusinessUtils.getCusHeader(getActivity(),2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course");
		}else{
			PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
		}

	}

	/**
	 * 将res的json数组，组装成res实例
	 * @param arr
	 */
	private void getRes(JSONArray arr) {
		// The whole loop shares one try block: an exception on any element stops parsing there.
		// Elements added before it stay in resList, but the adapter step below is skipped.
		try {
			for(int i=0;i<arr.length();i++){
				JSONObject obj=(JSONObject) arr.get(i);
				JSONObject usr=null;
				if(obj!=null){
					Res res= new Res();
					// The "user" object takes priority over "student". If neither is present, the
					// issuer name and photo stay unset.
					if (!obj.isNull("user")) {
						usr=new JSONObject(obj.getString("user"));
					}else if(!obj.isNull("student")){
						usr=new JSONObject(obj.getString("student"));
					}
					if(usr!=null && !usr.isNull("nickName")){
						res.setIssuerName(usr.getString("nickName"));
					}
					if(usr!=null&&!usr.isNull("photo")){
						res.setGetIssuerImg(usr.getString("photo"));
					}
					if(!obj.isNull("createDate")){
						res.setPublishTime(obj.getString("createDate"));
					}
					if(!obj.isNull("title")){
						res.setName(obj.getString("title"));
					}
					if(!obj.isNull("price")){
						res.setSellPrice(obj.getString("price"));
					}
					if(!obj.isNull("img")){
						// The image field is a comma-separated string. For example, "a.jpg,b.jpg"
						// becomes a two-item list ["a.jpg", "b.jpg"].
						String[] s=obj.getString("img").split(",");
						ArrayList<String> imglist=new ArrayList<String>();
						for(int j=0;j<s.length;j++){
							imglist.add(s[j]);
						}
						res.setImgs(imglist);
					}
					if(!obj.isNull("phone")){
						res.setContactPhone(obj.getString("phone"));
					}
					if(!obj.isNull("qq")){
						res.setIssuerQQ(obj.getString("qq"));
					}
					if (!obj.isNull("publisherType")) {
						res.setIssuerType(obj.getString("publisherType"));
					}
					if (!obj.isNull("linkman")) {
						res.setLinkName(obj.getString("linkman"));
					}
					if (!obj.isNull("dealType")) {
						res.setDealType(obj.getString("dealType"));
					}
					if (!obj.isNull("abrasion")) {
						res.setAbrasion(obj.getString("abrasion"));
					}
					if (!obj.isNull("dealState")) {
						res.setDealState(obj.getString("dealState"));
					}
					if (!obj.isNull("clickRate")) {
						res.setClickRate(obj.getString("clickRate"));
					}
					if (!obj.isNull("goodsTypes")) {
						// goodsTypes holds a nested JSON object; only its "name" is kept.
						JSONObject goodsType=new JSONObject(obj.getString("goodsTypes"));
						res.setGoodsTypes(goodsType.getString("name"));
					}
					if (!obj.isNull("id")) {
						res.setId(obj.getString("id"));
					}
					if (!obj.isNull("describe")) {
						res.setSummary(obj.getString("describe"));
					}

					resList.add(res);
				}
			}

			//适配器类的变更的。不需要都重新定义，或者每次都新建
			if (isFirst) {
				isFirst=false;
				adapter=new SecondResListAdapter(resList,getActivity());
				secondResList.setAdapter(adapter);
			}else {
				adapter.refreshList(resList);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
