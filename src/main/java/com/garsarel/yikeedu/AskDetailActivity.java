/*
 * Shows one course question with its answers and, for the teacher named on the question, lets that
 * teacher post a reply. onCreate loads the saved user and settings and binds views. It then fills
 * the header either from a serialized question in the intent or by fetching the question by id.
 * Answers load from the server 15 per page: pull-to-refresh and load-more both set pageIndex and
 * call initRevertData, whose response feeds getRevertList to rebuild or extend mList. A successful
 * reply resets pageIndex to 1 and reloads, so the new answer appears at once.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.adapter.RevertAskAdapter;
import com.garsarel.yikeedu.bean.CourseChapterAsk;
import com.garsarel.yikeedu.bean.CourseChapterAskRevert;
import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.ScreenUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.RoundImageView;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AskDetailActivity extends Activity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.ivUserHeader)
	private RoundImageView ivUserHeader;
	@ViewInject(R.id.tvUserNick)
	private TextView tvUserNick;
	@ViewInject(R.id.tvAnswerNum)
	private TextView tvAnswerNum;
	@ViewInject(R.id.tvScanNum)
	private TextView tvScanNum;
	@ViewInject(R.id.tvAddTime)
	private TextView tvAddTime;
	@ViewInject(R.id.tvAskTitle)
	private TextView tvAskTitle;
	@ViewInject(R.id.tvAskContent)
	private TextView tvAskContent;
	@ViewInject(R.id.lvRevertData)
	private XListView lvRevertData;
	@ViewInject(R.id.ivSubAnswer)
	private ImageView ivSubAnswer;

	/**
	 * Kept in a field so the reply request's error handler can show the same dialog again, with
	 * the typed text still in it.
	 */
	private Dialog mDialog;
	private RevertAskAdapter mAdapter;
	private Users mUsers;
	private SysSet sysSet;
	/**
	 * mQuesID identifies the question in every request; mTeacherName is compared with the user's
	 * real name to decide whether the answer button shows.
	 */
	private String mQuesID, mTeacherName;
	/**
	 * Answers loaded so far; replaced on page 1 and appended to for later pages.
	 */
	private List<CourseChapterAskRevert> mList = new ArrayList<CourseChapterAskRevert>();
	/**
	 * Server page number, starting at 1, read when the answer request URL is built.
	 */
	private int pageIndex = 1;
	/**
	 * True until the first non-empty answer page arrives, which is when the adapter is created and
	 * attached.
	 */
	private Boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ask_detail);

		mUsers = SPUtils.getUsers(this);
		sysSet = SPUtils.getSysSet(this);
		// Injection must run before initListView, since lvRevertData and the other annotated
		// fields stay null until it does; mUsers must be loaded before initBasicData reads it.
		ViewUtils.inject(this);
		initListView();
		initBasicData();
	}

	/**
	 * 初始化数据
	 */
	private void initBasicData() {
		try {
			
             Bundle bundle = getIntent().getExtras();
             if (bundle != null) {
            	 // A missing key gives an empty name, which can only match a user whose real name
            	 // is also empty.
            	 mTeacherName = bundle.containsKey("teacherName")?bundle.getString("teacherName"):"";
            	 // When the caller passes the whole question, no detail request is needed;
            	 // otherwise only an id arrives and the detail is fetched.
            	 CourseChapterAsk temp = (CourseChapterAsk) bundle.getSerializable("course-ask");
            	 if (temp != null) {
            		 mQuesID = temp.getId();
                     setMes(temp);
				}else {
					mQuesID = bundle.getString("id");
	            	 // getInt returns 0 for a missing key, so an intent without isRead also marks
	            	 // the message read.
	            	 if (bundle.getInt("isRead") == 0) {
	            		 BusinessUtils.initMessageIsRead(mQuesID, getApplicationContext());
					}
	            
	            	 initCourseAskDetailDataByID();
				}			
				// Answers are requested only when extras were passed; without them mQuesID stays
				// null.
				initRevertData();
			}
              
             Log.e("devlog type", mUsers.getUserType() + ";" + mUsers.getRealName());
             
             // Only a user of type 教师 whose real name equals the question's teacher name gets the
             // answer button; any exception thrown here, such as from a null user, is printed and
             // leaves the button as the layout set it.
             if (mUsers.getUserType().equals("教师")&&mUsers.getRealName().equals(mTeacherName)) {
				ivSubAnswer.setVisibility(View.VISIBLE);
			}else {
				ivSubAnswer.setVisibility(View.GONE);
			}
             
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 设置信息
	 * 
	 * @param temp
	 */
	private void setMes(CourseChapterAsk temp) {

		// The photo is a relative path appended to the resource host; with the no-picture setting
		// on, the header image is not loaded.
		if (!temp.getUserPhoto().isEmpty()) {
			String url = "http://www.app-host.example/education_resources/" + temp.getUserPhoto();
			if (!sysSet.getNoPicture()) {
				ImageLoader.getInstance().displayImage(url, ivUserHeader,
						WebConfig.mImageOptions);
			}
		}
     
      tvUserNick.setText(temp.getUserName());
      // Concatenating with "" hands setText a String, so a numeric count is never taken as a
      // resource id.
      tvAnswerNum.setText(""+temp.getRevertCount());
      tvScanNum.setText(""+temp.getViewCount());
      tvAddTime.setText(temp.getCreateTime());
      tvAskTitle.setText(temp.getTitle());
      tvAskContent.setText(temp.getContent());
      
		
	}

	/**
	 * 查询某个答view
	 */
	private void initCourseAskDetailDataByID() {
		if (PublicMethod.isNetworkAvailable(this)) {
			String url = "http://www.app-host.example/education_v4/app/question/appQuestionAndAnswerSearch.html" + "?id="
					+ mQuesID;
			// The question id travels in the query string of a POST; BusinessUtils parses the
			// response into the same type the intent can carry, and failures leave the header
			// blank with no message.
			JsonObjectRequest objRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.POST, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							try {
								setMes(BusinessUtils
										.getCourseChapterAskByJsonObj(jsonObject));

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
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					// Header mode 2 is used for the read requests here, mode 1 for posting a
					// reply.
					return BusinessUtils.getCusHeader(AskDetailActivity.this,2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"askdetail_get");
		} else {
			PublicMethod.cusToast(this, getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 回答/评论
	 */
	public void answerQuesClick() {

		// A new dialog is built on each click, replacing the one held in mDialog.
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.setContentView(R.layout.dialog_single_input);

		LinearLayout llRoot = (LinearLayout) mDialog
				.findViewById(R.id.llRoot);
		// The dialog content is the screen width minus 100 pixels wide, e.g. 980 on a 1080-pixel
		// screen, and as tall as its content.
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ScreenUtils.getScreenWidth(this) - 100,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		llRoot.setLayoutParams(lp);

		final EditText etContent = (EditText) mDialog
				.findViewById(R.id.etContent);
		Button btnSub = (Button) mDialog.findViewById(R.id.btnSub);
        btnSub.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String content = etContent.getText().toString();
				// Blank or whitespace-only text shows a prompt and keeps the dialog open;
				// otherwise the dialog closes before the request is sent.
				if (content.trim().length() == 0) {
					PublicMethod
							.cusToast(
									AskDetailActivity.this,
									AskDetailActivity.this
											.getString(R.string.inputaskremark),
									Toast.LENGTH_SHORT);
				} else {
					PublicMethod.cusToast(AskDetailActivity.this,
							AskDetailActivity.this
									.getString(R.string.loading_add),
							Toast.LENGTH_SHORT);
					mDialog.dismiss();
                    postRevertData(content);
				}
			}
		});
		mDialog.show();
	}


	/**
	 * 返回主页
	 * 
	 * @param view
	 */
	public void returnMainClick(View view) {
		finish();
	}

	private void initListView() {

		lvRevertData.setPullLoadEnable(true);
		lvRevertData.setPullRefreshEnable(true);
		lvRevertData.setXListViewListener(this);
	}

	@Override
	public void onRefresh() {
		// 下拉刷新,重新赋值
		pageIndex = 1;
		// Page 1 makes getRevertList replace the list instead of appending to it.
		initRevertData();

	}

	@Override
	public void onLoadMore() {

		// The next page number comes from how many answers are held, at 15 per page: 7 answers
		// gives page 2, 30 gives 30/15+1 = 3, and 20 gives 20/15+2 = 3; an empty list also asks
		// for page 2.
		if (mList.size() < 15) {
			pageIndex = 2;
		} else {
			if (mList.size() % 15 == 0) {
				pageIndex = mList.size() / 15 + 1;
			} else {
				pageIndex = mList.size() / 15 + 2;
			}
		}

		initRevertData();
	}

	/**
	 * Ends both pull indicators and stamps the header with the current time; called after every
	 * answer response, successful or not.
	 */
	private void onLoad() {
		lvRevertData.stopRefresh();
		lvRevertData.stopLoadMore();
		lvRevertData.setRefreshTime(CalendarUtils
				.calendarConvertString(CalendarUtils.getCurrentDate(1), 1));
	}

	/**
	 * 答复数据
	 */
	private void initRevertData() {
		if (PublicMethod.isNetworkAvailable(this)) {
			String url = "http://www.app-host.example/education_v4/app/revert/appTeacherRevertData.html"
					+ "?pageSize=15&pageNo=" + pageIndex + "&questionId="
					+ mQuesID;
			JsonObjectRequest objRequest = new JsonObjectRequest(
					com.android.volley.Request.Method.POST, url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {

							try {
								String flag = jsonObject.getString("flag");
								// Only flag "200" with a non-empty data.answerList array changes
								// the list; any other reply leaves it as it was, and an empty page
								// adds nothing.
								if (flag.equals("200")) {
									String data = jsonObject.isNull("data") ? ""
											: jsonObject.getString("data");
									Log.e("devlog 问答数据", data);
									if (!TextUtils.isEmpty(data)) {
										JSONObject temp = new JSONObject(data);
										String answerList = temp
												.isNull("answerList") ? ""
												: temp.getString("answerList");
										if (!TextUtils.isEmpty(answerList)) {
											JSONArray array = new JSONArray(
													answerList);
											if (array.length() > 0) {
												// Passes the current page field, which decides
												// between replacing and appending.
												getRevertList(array, pageIndex);
											}
										}

									}
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							// Runs even when parsing threw, so the spinners always stop.
							onLoad();

						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
							onLoad();
							PublicMethod.cusToast(AskDetailActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
						}
					}) {
				@Override
				public Map<String, String> getHeaders()
						throws AuthFailureError {
					return BusinessUtils.getCusHeader(AskDetailActivity.this,2);
				}
			};
			CusQuesApplication.getInstance().addToRequestQueue(objRequest,
					"askdetail_revert");
		} else {
			PublicMethod.cusToast(this, getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}

	}

	private void getRevertList(JSONArray array, int pageIndex) {

		try {
			// Page 1 starts a fresh list object, so a refresh or a reload after posting drops the
			// earlier answers.
			if (pageIndex == 1) {
				mList = new ArrayList<CourseChapterAskRevert>();
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = (JSONObject) array.get(i);
				if (object != null) {
					CourseChapterAskRevert temp = new CourseChapterAskRevert();
					temp.setId(object.isNull("id") ? "" : object
							.getString("id"));
					temp.setPhoto(object.isNull("photo") ? "" : object
							.getString("photo"));
					temp.setRealName(object.isNull("realName") ? "" : object
							.getString("realName"));
					temp.setContent(object.isNull("content") ? "" : object
							.getString("content"));
					// replyTime arrives as a long and is formatted by CalendarUtils as yyyy-MM-dd
					// HH:mm:ss; a null value gives an empty string.
					temp.setReplyTime(object.isNull("replyTime") ? ""
							: CalendarUtils.getDateToString(
									object.getLong("replyTime"),
									"yyyy-MM-dd HH:mm:ss"));

					mList.add(temp);
				}
			}

			// Once the adapter exists, refreshList hands it the current list, which matters
			// because page 1 swaps in a new list object.
			if (isFirst) {
				isFirst = false;
				mAdapter = new RevertAskAdapter(this, mList);
				lvRevertData.setAdapter(mAdapter);
			} else {
				mAdapter.refreshList(mList);
				mAdapter.notifyDataSetChanged();
			}
			onLoad();

		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * 答复问答
	 */
	private void postRevertData(final String content) {
		if (PublicMethod.isNetworkAvailable(this)) {
			try {
				String url = "http://www.app-host.example/education_v4/app/question/appTeacherReplyQuestion.html";
				// Sent as form parameters questionId and content through getParams.
				StringRequest objRequest = new StringRequest(
						com.android.volley.Request.Method.POST, url,
						new Response.Listener<String>() {
							@Override
							public void onResponse(String str) {
								try {
									JSONObject jsonObject = new JSONObject(str);
									if (jsonObject != null) {
										String flag = jsonObject
												.getString("flag");
										// On success pageIndex goes back to 1, so the reload
										// replaces the list and shows the new answer; any other
										// flag shows the server's msg text.
										if (flag.equals("200")) {
											// 重新加载数据
											pageIndex = 1;
											PublicMethod
													.cusToast(
															AskDetailActivity.this,
															getString(R.string.revert_ques_sucess),
															Toast.LENGTH_SHORT);
											initRevertData();

										} else {
											String msg = jsonObject
													.getString("msg");
											PublicMethod.cusToast(
													AskDetailActivity.this,
													msg, Toast.LENGTH_SHORT);
										}

									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}

							}

						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError volleyError) {
								// Reopens the same dialog, text intact, so the user can retry;
								// skipped while the activity is finishing.
								if (!isFinishing()) {
									mDialog.show();
								}
								PublicMethod.cusToast(AskDetailActivity.this, getString(R.string.Task_failure), Toast.LENGTH_SHORT);
							}
						}) {
					@Override
					public Map<String, String> getHeaders()
							throws AuthFailureError {
						return BusinessUtils.getCusHeader(
								AskDetailActivity.this,1);
					}

					@Override
					protected Map<String, String> getParams()
							throws AuthFailureError {
						Map<String, String> map = new HashMap<String, String>();
						map.put("questionId", mQuesID);
						map.put("content", content);
						return map;
					}
				};
				CusQuesApplication.getInstance().addToRequestQueue(objRequest,
						"askdetail_post_revert");

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			PublicMethod.cusToast(this, getString(R.string.net_wrong),
					Toast.LENGTH_SHORT);
		}

	}

	/**
	 * Bound to ivSubAnswer by ViewUtils.inject; the switch lets more ids share this handler.
	 */
	@OnClick({ R.id.ivSubAnswer })
	public void OnClick(View view) {
		switch (view.getId()) {
		case R.id.ivSubAnswer:
			answerQuesClick();
			break;

		default:
			break;
		}
	}
}
