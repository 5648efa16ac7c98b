/*
 * Lists the comments left on the resource held in PublicResUtil.res. init finds the list view,
 * registers the footer and builds the comment URL from the resource's id and publish time, closing
 * the screen when no resource is set. listInit(url) fetches the comments in one request and
 * appends each one as a Res row. listInit() attaches a fresh adapter over the shared list, both at
 * start and after each non-empty response.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.adapter.SecondResListAdapter;
import com.garsarel.yikeedu.bean.Res;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.PublicResUtil;
import com.garsarel.yikeedu.view.CustomListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentActivity extends Activity {

	private CustomListView listView;
	private int index;
	private Boolean noMoreData;
	private View footer ;

	private Res res;
	private String url;
	/**
	 * Comment rows shared by the request callback and by each adapter built in listInit().
	 */
	private ArrayList<Res> list = new ArrayList<Res>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);

		init();

		// Exceptions from building or queueing the request are swallowed, so the empty adapter
		// below is still set.
		try {
			listInit(url);
		} catch (Exception e) {
		}
		listInit();

		
	}

	/**
	 * Creates a new adapter on every call instead of notifying the old one.
	 */
	private void listInit() {
		SecondResListAdapter adapter = new SecondResListAdapter(list, this);
		listView.setAdapter(adapter);
	}

	private void init() {
		listView = (CustomListView) findViewById(R.id.comment);
		listviewAddFoot();
		noMoreData = false;
		index = 0;
		if (PublicResUtil.res!=null) {
			res = PublicResUtil.res;
			url = PublicResUtil.getResLeaveMessageListUrl(res.getId(), res.getPublishTime());
		}else {
			PublicMethod.cusToast(this,getString(R.string.not_data2), Toast.LENGTH_SHORT);
			finish();
		}
		
	}
	
	public void listInit(String url) {
		if (PublicMethod.isNetworkAvailable(this)) {
			
			JsonObjectRequest objRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.POST, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							try {
								if (jsonObject != null) {
									String flag = jsonObject.getString("flag");
									if (flag.equals("200")) {					
                                        // data must be a JSON array string; an empty array means
                                        // there are no comments.
                                        String res = jsonObject.isNull("data") ? ""
												: jsonObject.getString("data");				
										JSONArray arr = new JSONArray(res);
												
										// With no items, the footer's loading state ends, the
										// footer is removed, noMoreData is set and index is
										// stepped back by one.
										if (arr.length() == 0) {
											PublicMethod.cusToast(CommentActivity.this,getString(R.string.not_data2), Toast.LENGTH_SHORT);
											listView.onFootLoadingComplete();
											listView.removeFooterView(footer);
											noMoreData = true;
											index--;
										} else {
											for (int i = 0; i < arr.length(); i++) {
												JSONObject c = arr.getJSONObject(i);
												// A missing user becomes an empty object, so
												// optString yields an empty nickname and photo.
												JSONObject u = c.isNull("user") ? new JSONObject() : c.getJSONObject("user");
												Res r = new Res();
												r.setName(c.optString("content"));
												r.setPublishTime(c.optString("createDate"));
												r.setIssuerName(u.optString("nickName"));
												// the row reads imgs.get(0): the commenter's photo is the only image
												r.setImgs(new ArrayList<String>(Arrays.asList(u.optString("photo"))));
												list.add(r);
											}
											listInit();
										}	
				
								   }
							   }
							} catch (Exception ex) {
								ex.printStackTrace(); 
							}

						} 

					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return BusinessUtils.getCusHeader(CommentActivity.this,2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"secondres_list");
		} else {
			PublicMethod.cusToast(this, getString(R.string.net_wrong),Toast.LENGTH_SHORT);
		}
	}
	
	private void listviewAddFoot() {
		// The footer is inflated once and added only when the list view asks for it through its
		// add-foot callback.
		footer = View.inflate(this, R.layout.footer, null);

		listView.setOnAddFootListener(new CustomListView.OnAddFootListener() {

			@Override
			public void addFoot() {
				listView.addFooterView(footer);
			}
		});
	}
}
