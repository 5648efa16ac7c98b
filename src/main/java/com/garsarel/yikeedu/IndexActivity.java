/*
 * Runs the home screen: a paged, pull-to-refresh course list with a slideshow header, the stored
 * user's avatar and name, an unread-message badge and a popup of course-type filter tags. onCreate
 * binds the views and loads the stored user, which login() then reads to optionally
 * re-authenticate. It then requests page 1 of courses and the course-type tree. The fields mList,
 * pageIndex, totalPage, mCurCourseTypeId and mCurCourseTypeIndex are shared across the steps. Tag
 * clicks and pull-to-refresh reset pageIndex to 1 before refetching, and load-more derives the
 * next page from the list size. A return from the course detail screen patches the subscribe flag
 * of the tapped course, and the back key always goes through a confirmation dialog.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garsarel.yikeedu.adapter.CourseAdapter;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.CourseType;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.CalendarUtils;
import com.garsarel.yikeedu.utils.ObjectConvertUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.ScreenUtils;
import com.garsarel.yikeedu.utils.WebConfig;
import com.garsarel.yikeedu.view.FlowLayout;
import com.garsarel.yikeedu.view.RoundImageView;
import com.garsarel.yikeedu.view.SlideShowView;
import com.garsarel.yikeedu.view.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements XListView's listener so the list calls onRefresh on pull-down and onLoadMore on
 * pull-up or auto-load.
 */
public class IndexActivity extends Activity implements XListView.IXListViewListener{
    @ViewInject(R.id.ivLogo)
    private RoundImageView ivLogo;
    @ViewInject(R.id.lvCourseData)
    private XListView lvCourseData;
    @ViewInject(R.id.tvRealName)
    private TextView tvRealName;
    @ViewInject(R.id.rlPersonInfo)
    private RelativeLayout rlPersonInfo;
    /**
     * Created in onCreate but attached as a list header only once, on the first successful course
     * page in getCourseList.
     */
    private SlideShowView slideshowView;
    private View mView;
    private PopupWindow popWindow;
    private FlowLayout mFlowLayout;
    @ViewInject(R.id.llLoad)
    private LinearLayout llLoad;
    @ViewInject(R.id.llNotData)
    private LinearLayout llNotData;
    /**
     * Set in onCreate, so it holds whichever instance of this activity was created most recently.
     */
    public static IndexActivity indexActivityInstance;
    @ViewInject(R.id.tvMesNum)
    private TextView tvMesNum;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mView = LayoutInflater.from(IndexActivity.this).inflate(
                R.layout.activity_index, null, false);
        setContentView(R.layout.activity_index);
        // Must run after setContentView so the @ViewInject fields and the @OnClick handler bind to
        // the inflated layout; before it those fields are null.
        ViewUtils.inject(this);
        indexActivityInstance=this;
        slideshowView = new SlideShowView(this);
        // The header takes a quarter of the screen height, e.g. a 1920 px tall screen gives a 480
        // px slideshow.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, ScreenUtils.getScreenHeight(IndexActivity.this)/4);
        slideshowView.setLayoutParams(lp);
        initEvent();
        initListView();
        // initPersonData must run before login because login reads mUsers, which is loaded here.
        initPersonData();
        login();
        // The first course request uses the initial pageIndex 1 and type id "0", which adds no
        // type filter.
        initCourseData();
        initCourseTypeData();
    }

    public void initEvent(){
        lvCourseData.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
                try {
                    Intent intent = new Intent(IndexActivity.this, CourseDetailActivity.class);
                    // List positions count header views, so with the slideshow header a tap on the
                    // first course gives position 1, and 1 minus 1 header gives mList index 0. The
                    // index is kept for onActivityResult.
                    mCurPostion = position - lvCourseData.getHeaderViewsCount();
                    Course temp = mList.get(mCurPostion);
                    intent.putExtra("id", temp.getId());
                    intent.putExtra("subscribe", temp.getSubscribe());
                    startActivityForResult(intent, 3);
                }catch(Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            int isColloge = data.getExtras().getInt("isColloge");
            Course course = mList.get(mCurPostion);
            // The adapter is refreshed only when the returned subscribe value differs from the one
            // already held.
            if(isColloge!=course.getSubscribe()){
                mList.get(mCurPostion).setSubscribe(isColloge);
                courseAdapter.refreshList(mList);
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    private Users mUsers;
    private void initPersonData(){
        // The stored user may be null, in which case the avatar and name views keep their layout
        // defaults.
        mUsers = SPUtils.getUsers(IndexActivity.this);
        if(mUsers!=null){
            // The avatar URL is the fixed resource base with the user's stored photo path
            // appended.
            String photo_url = "http://www.edu-app.example/education_resources/"+mUsers.getPhoto();
            ImageLoader.getInstance().displayImage(photo_url, ivLogo, WebConfig.mImageOptionsUserPic);
            // Falls back to the login number when the nickname is empty.
            tvRealName.setText(TextUtils.isEmpty(mUsers.getNickName())?mUsers.getLoginNum():mUsers.getNickName());
        }
    }

    private void login(){
        // mUsers is dereferenced directly, so this relies on a stored user being present.
        boolean isAutoLogin = mUsers.getIsAutoLogin();
        if(isAutoLogin){
            Intent intent = getIntent();
            if(intent!=null){
                final String autoLogin = intent.getStringExtra("autologin");
                // Auto-login only runs when the launching intent carries the extra "autologin"
                // with value "1" and the stored user has auto-login enabled.
                if(!TextUtils.isEmpty(autoLogin) && autoLogin.equals("1")){
                    if(PublicMethod.isNetworkAvailable(IndexActivity.this)){
                        // Credentials, channel id and device type are encoded into the query
                        // string by getURLParaFromMap even though the request method is POST.
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("iosLogin", "true");
                        map.put("j_username", mUsers.getLoginNum());
                        map.put("j_password", mUsers.getLoginPwd());
                        map.put("channelId", mUsers.getChannelID());
                        map.put("deviceType", "android");
                        String param = PublicMethod.getURLParaFromMap(map);
                        String url = "http://www.edu-app.example/education_v4/app/login/loginURL.html"+param;
                        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url,
                                new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject obj) {
                                        try {
                                            // A "flag" of "200" marks success; any other flag
                                            // leaves the stored user unchanged.
                                            if(obj.getString("flag").equals("200")) { // 登录成功
                                                if(!obj.isNull("data")) {
                                                    JSONObject temp = new JSONObject(obj.getString("data"));
                                                    String userType = "";
                                                    if(!temp.isNull("loginUserType")){
                                                        userType = temp.getString("loginUserType");
                                                    }
                                                    // Builds the session cookie as
                                                    // "JSESSIONID=<sessionId>;education_loginUser=<value>".
                                                    // For example, sessionId "abc" and login user "u1"
                                                    // give "JSESSIONID=abc;education_loginUser=u1", and
                                                    // an absent field leaves its value empty.
                                                    String cookie = "JSESSIONID=";
                                                    String value = "";
                                                    if(!temp.isNull("sessionId")){
                                                        value = temp.getString("sessionId");
                                                    }
                                                    cookie = cookie + value;
                                                    cookie = cookie+";";
                                                    value = "";
                                                    if(!temp.isNull("education_loginUser")){
                                                        value = temp.getString("education_loginUser");
                                                    }
                                                    cookie += "education_loginUser="+value;
                                                    value = "";
                                                    if(!temp.isNull("userInfo")){
                                                        value = temp.getString("userInfo");
                                                    }
                                                    // userInfo arrives as a JSON string nested in data,
                                                    // so it is parsed only when non-empty; a missing
                                                    // "photo" or "name" inside it throws and skips the
                                                    // save below.
                                                    JSONObject userInfo = TextUtils.isEmpty(value) ? null : new JSONObject(value);
                                                    if(userInfo!=null){
                                                        mUsers.setPhoto(userInfo.getString("photo"));
                                                        mUsers.setRealName(userInfo.getString("name"));
                                                    }
                                                    mUsers.setUserType(userType);
                                                    mUsers.setCookies(cookie);
                                                    // Persisting the updated user lets later
                                                    // SPUtils.getUsers reads, such as initPersonData in
                                                    // onResume, see the new photo, name and cookie.
                                                    SPUtils.putUsersSp(mUsers, IndexActivity.this);
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                },
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                    }
                                }
                        ){
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // Each request in this activity adds headers from getCusHeader;
                                // type 2 is used here and for the course requests, while the
                                // message count uses 1.
                                return BusinessUtils.getCusHeader(IndexActivity.this, 2);
                            }
                        };
                        CusQuesApplication.getInstance().addToRequestQueue(objRequest, "login2");
                    }else{
                        PublicMethod.cusToast(IndexActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
                    }
                }
            }
        }
    }

    private void initCourseTypeData(){
        if(PublicMethod.isNetworkAvailable(IndexActivity.this)){
            String url = "http://www.edu-app.example/education_v4/app/subject/subjectTree.html";
            // Expects a response with "flag", and a "data" string holding an object whose
            // "courseTypeList" is a JSON array string. Only a non-empty array replaces the filter
            // tags.
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject != null) {
                                    try {
                                        if(jsonObject.getString("flag").equals("200")) {
                                            try {
                                                String data = "";
                                                if(!jsonObject.isNull("data")){
                                                    data = jsonObject.getString("data");
                                                }
                                                if(!TextUtils.isEmpty(data)) {
                                                    JSONObject temp = new JSONObject(data);
                                                    String arrayDatas = "";
                                                    if(!temp.isNull("courseTypeList")){
                                                        arrayDatas = temp.getString("courseTypeList");
                                                    }
                                                    if(!TextUtils.isEmpty(arrayDatas)) {
                                                        JSONArray array = new JSONArray(arrayDatas);
                                                        if (array.length()>0) {
                                                            getCourseType(array);
                                                        }else{
                                                            // An empty or missing type list only shows a toast;
                                                            // mListCourseType keeps its previous contents.
                                                            PublicMethod.cusToast(IndexActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
                                                        }
                                                    }else{
                                                        PublicMethod.cusToast(IndexActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
                                                    }
                                                }
                                            }catch(JSONException e){
                                                e.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(IndexActivity.this, 2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest,"coursetype");
        }else{
            PublicMethod.cusToast(IndexActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    private List<CourseType> mListCourseType = new ArrayList<CourseType>();
    /**
     * Flattens the tree: only the children of each top-level entry become tags, and the top-level
     * entries themselves are not added. An "all" tag with id "0" is prepended and marked checked,
     * so two parents with 3 and 2 children yield 6 tags, with index 0 being "all".
     */
    private void getCourseType(JSONArray jsonArray){
        try{
            CourseType courseType;
            // A fresh list replaces the old one, so repeated calls do not duplicate tags.
            mListCourseType = new ArrayList<CourseType>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject obj = (JSONObject)jsonArray.get(i);
                // A parent without "children" throws here; the catch below then leaves a partial
                // list without the "all" entry.
                JSONArray array = new JSONArray(obj.getString("children"));
                if(array!=null) {
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject objTemp = (JSONObject) array.get(j);
                        courseType = new CourseType();
                        courseType.setId(objTemp.getString("id"));
                        courseType.setName(objTemp.getString("name"));
                        courseType.setIsParent(false);
                        courseType.setIsCheck(false);
                        mListCourseType.add(courseType);
                    }
                }
            }
            CourseType tempModel = new CourseType();
            tempModel.setId("0");
            tempModel.setName("全部");
            tempModel.setIsParent(false);
            tempModel.setIsCheck(true);
            mListCourseType.add(0, tempModel);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    private List<Course> mList = new ArrayList<Course>();
    private CourseAdapter courseAdapter;
    /**
     * Id "0" means no type filter; the id and the index of the highlighted popup tag are always
     * updated together in the tag click handler.
     */
    private String mCurCourseTypeId = "0";
    private int mCurCourseTypeIndex = 0;
    private void initCourseData(){
        if(PublicMethod.isNetworkAvailable(IndexActivity.this)){
            // Page size is fixed at 15, which onLoadMore's page arithmetic relies on.
            String url = "http://www.edu-app.example/education_v4/app/course/userSetting/courseQuery.html"+"?pageSize="+15+"&pageNo="+pageIndex;
            if(!mCurCourseTypeId.equals("0")){
                url += "&courseTypeId="+mCurCourseTypeId;
            }
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                String flag = jsonObject.getString("flag");
                                // totalPage is read before the flag check, so a response without
                                // "totalPage" throws and is only logged, leaving the loading
                                // indicator in its current state.
                                totalPage = jsonObject.getInt("totalPage");
                                if(flag.equals("200")) {
                                    String data = "";
                                    if(!jsonObject.isNull("data")){
                                        data = jsonObject.getString("data");
                                    }
                                    if(!TextUtils.isEmpty(data)) {
                                        JSONArray array = new JSONArray(data);
                                        // Passes the current pageIndex field, which decides in
                                        // getCourseList whether to replace or append.
                                        getCourseList(array, pageIndex);
                                    }else{
                                        PublicMethod.cusToast(IndexActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            // On a network error, the loader is hidden and both pull indicators
                            // are stopped so the list does not stay in a loading state.
                            llLoad.setVisibility(View.GONE);
                            onLoad();
                            PublicMethod.cusToast(IndexActivity.this, getString(R.string.get_data_error), Toast.LENGTH_SHORT);
                        }
                    }
            ){
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(IndexActivity.this,2);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest,"course");
        }else{
            PublicMethod.cusToast(IndexActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    private Boolean isFirst = true;
    /**
     * Page 1 starts a new list and any other page appends to the current one; JSON entries that
     * getCourseByJsonObj turns into null are skipped.
     */
    private void getCourseList(JSONArray array, int pageIndex){
        try {
            if(pageIndex ==1){
                mList = new ArrayList<Course>();
            }
            for(int i=0;i<array.length();i++){
                JSONObject object = (JSONObject)array.get(i);
                if(object!=null){
                    Course course = BusinessUtils.getCourseByJsonObj(object);
                    if(course!=null){
                        mList.add(course);
                    }
                }
            }
            // The header is added before the first setAdapter call, which older Android versions
            // require, and isFirst keeps it from being added twice.
            if(isFirst) {
                isFirst = false;
                lvCourseData.addHeaderView(slideshowView);
                courseAdapter = new CourseAdapter(IndexActivity.this, mList);
                lvCourseData.setAdapter(courseAdapter);
            }else{
                // Later loads hand the whole list to the existing adapter instead of creating a
                // new one.
                courseAdapter.refreshList(mList);
                courseAdapter.notifyDataSetChanged();
            }
            llLoad.setVisibility(View.GONE);
            onLoad();
            // An empty list swaps the list for the empty view; tapping that view triggers
            // initCourseData again through onClick.
            if(mList.size()==0){
                llNotData.setVisibility(View.VISIBLE);
                lvCourseData.setVisibility(View.GONE);
            }else{
                llNotData.setVisibility(View.GONE);
                lvCourseData.setVisibility(View.VISIBLE);
            }
            // The toast depends on the rows in this response, so an empty extra page warns even
            // when earlier rows remain shown.
            if(array.length()==0){
                PublicMethod.cusToast(IndexActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * The popup and its tags are rebuilt on every call. Its height is the screen minus the person
     * bar and status bar, e.g. 1920 - 150 - 60 = 1710 px.
     */
    public void showMenu() {
        View vPopWindow = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.filter_tag, null, false);
        int rlPersoInfoHeight = rlPersonInfo.getHeight();
        int statusBarHeight = ScreenUtils.getStatusHeight(this);
        int screenHeight = ScreenUtils.getScreenHeight(IndexActivity.this);
        int screenWidth = ScreenUtils.getScreenWidth(IndexActivity.this);
        popWindow = new PopupWindow(vPopWindow, screenWidth, screenHeight-rlPersoInfoHeight-statusBarHeight, true);
        popWindow.setOutsideTouchable(true);// 设置popmenu外部是可以触摸的
        mFlowLayout = (FlowLayout)vPopWindow.findViewById(R.id.flowlayoutTag);
        if(mListCourseType!=null){
            LayoutInflater mInflater = LayoutInflater.from(IndexActivity.this);
            for (int i = 0; i < mListCourseType.size(); i++)
            {
                final TextView tv = (TextView) mInflater.inflate(R.layout.filter_tag_item, mFlowLayout, false);
                // Only the tag at mCurCourseTypeIndex gets the checked colours, so the highlight
                // follows the last chosen filter, not the isCheck flag.
                if(mCurCourseTypeIndex==i){
                    tv.setTextColor(getResources().getColor(R.color.white));
                    tv.setBackgroundResource(R.drawable.tag_check_bg);
                }
                tv.setText(mListCourseType.get(i).getName());
                final int tempI = i;
                tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a tag shows the loader, stores the filter, restarts from page 1
                        // so the list is replaced, fetches, and closes the popup.
                        llLoad.setVisibility(View.VISIBLE);
                        mCurCourseTypeId = mListCourseType.get(tempI).getId();
                        mCurCourseTypeIndex = tempI;
                        pageIndex = 1;
                        initCourseData();
                        hidMenu();
                    }
                });
                mFlowLayout.addView(tv);
            }
        }
        popWindow.setFocusable(true);
        popWindow.setOutsideTouchable(true);
        // A background drawable is set so the focusable popup can be dismissed by touches outside
        // it and by the back key.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setAnimationStyle(R.style.popwin_anim_style);
        // Anchored to the person bar with vertical-center gravity, using the screen width as the x
        // offset and the bar height as the y offset.
        popWindow.showAtLocation(rlPersonInfo, Gravity.CENTER_VERTICAL, screenWidth, rlPersoInfoHeight);
    }

    private void hidMenu(){
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
    }

    private void initListView(){
        // Enables pull-down refresh, pull-up load and automatic load-more, all reported back to
        // this activity.
        lvCourseData.setAutoLoadEnable(true);
        lvCourseData.setPullLoadEnable(true);
        lvCourseData.setPullRefreshEnable(true);
        lvCourseData.setXListViewListener(this);
    }

    /**
     * Index into mList of the last tapped course, already adjusted for header views.
     */
    private int mCurPostion = 0;
    /**
     * Set from each course response; it stays 0 until the first one arrives, so onLoadMore before
     * that always takes the no-more-data branch.
     */
    private int totalPage = 0;
    private int pageIndex = 1;
    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, so getCourseList replaces the list rather than
        // appending.
        pageIndex = 1;
        initCourseData();
    }

    @Override
    public void onLoadMore() {
        // Derives the next page from how many rows are held, with 15 rows per page. Fewer than 15
        // asks for page 2. Exactly 30 gives 30/15+1 = 3, and 31 gives 31/15+2 = 4, so a partly
        // filled last page is skipped over.
        if(mList.size()<15){
            pageIndex = 2;
        }else if(mList.size()%15==0){
            pageIndex = mList.size()/15+1;
        }else {
            pageIndex = mList.size() / 15 + 2;
        }
        // Pages past totalPage are not requested; the footer is stopped instead so it does not
        // keep spinning.
        if(pageIndex<=totalPage){
            initCourseData();
        }else{
            PublicMethod.cusToast(IndexActivity.this, getString(R.string.not_data2), Toast.LENGTH_LONG);
            onLoad();
        }
    }

    /**
     * Stops both pull indicators and stamps the header with the current time formatted by
     * CalendarUtils.
     */
    private void onLoad() {
        lvCourseData.stopRefresh();
        lvCourseData.stopLoadMore();
        lvCourseData.setRefreshTime(CalendarUtils.calendarConvertString(
                CalendarUtils.getCurrentDate(1), 1));
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key-down shows the exit dialog instead of closing the screen
        // immediately.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            showExitDialog();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to this screen, so the badge and the name and avatar pick up
        // changes made on other screens.
        super.onResume();
        initMessageNum();
        initPersonData();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog(){
        final Dialog mExitDialog = new Dialog(IndexActivity.this);
        mExitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mExitDialog.setContentView(R.layout.dialog_quit);
        Window dialogWindow = mExitDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // The dialog is 200 px narrower than the screen, e.g. 1080 px wide gives 880 px.
        lp.width = ScreenUtils.getScreenWidth(IndexActivity.this)-200;
        dialogWindow.setAttributes(lp);
        TextView btnConfirm = (TextView)mExitDialog.findViewById(R.id.btnConfirm);
        TextView btnCancel = (TextView)mExitDialog.findViewById(R.id.btnCancel);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming finishes this activity.
                finish();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mExitDialog.dismiss();
            }
        });
        mExitDialog.show();
    }

    /**
     * The response is a plain number string converted to int with a default of 0, so a non-numeric
     * body hides the badge. The badge is shown only for a count above 0, and request errors leave
     * it as it was.
     */
    private void initMessageNum() {
        if(PublicMethod.isNetworkAvailable(IndexActivity.this)){
            String url = "http://www.edu-app.example/education_v4/app/message/appMessageCount.html";
            StringRequest objRequest = new StringRequest(Request.Method.POST, url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String str) {
                            Log.e("dev01 消息数量", ""+ObjectConvertUtils.StringConvertInt(str, 0));
                            try {
                                int num = ObjectConvertUtils.StringConvertInt(str, 0);
                                if (num > 0) {
                                    tvMesNum.setVisibility(View.VISIBLE);
                                } else {
                                    tvMesNum.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }
            ) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(IndexActivity.this, 1);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "message_num");
        }else{
            PublicMethod.cusToast(IndexActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * xUtils routes clicks on these views here. The avatar, name and tag icon open the user
     * screen, search opens the search screen, and filter opens the tag popup. The empty view
     * retries the current page and filter.
     */
    @OnClick({R.id.ivSearch, R.id.ivFilter, R.id.ivLogo, R.id.tvRealName, R.id.ivTag, R.id.llNotData})
    public void onClick(View view){
        switch(view.getId()){
            case R.id.ivTag:
            case R.id.ivLogo:
            case R.id.tvRealName:
                startActivity(new Intent(this, UsersActivity.class));
                break;
            case R.id.ivSearch:
                startActivity(new Intent(this, SearchActivity.class));
                break;
            case R.id.ivFilter:
                showMenu();
                break;
            case R.id.llNotData:
                initCourseData();
                break;
        }
    }
}
