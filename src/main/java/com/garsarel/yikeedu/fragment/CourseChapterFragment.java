/*
 * Shows a course's chapter outline as a flat list and lets the user switch the playing video by
 * tapping a lesson. The list, the course ID and the viewing permission come from the hosting
 * CourseDetailActivity. That activity also receives tap results through the FragmentCallBack set
 * in onAttach. Chapters appear as parent rows followed by their lessons, and only lesson rows
 * react to taps. initData and getChapterList can build the same parent and lesson rows from the
 * course-info service, appending them to mList.
 */
package com.garsarel.yikeedu.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garsarel.yikeedu.CourseDetailActivity;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.adapter.CourseChapterAdapter;
import com.garsarel.yikeedu.bean.CourseChapter;
import com.garsarel.yikeedu.interfaces.FragmentCallBack;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseChapterFragment extends Fragment {

    /** 视图 */
    @ViewInject(R.id.llLoad)
    private LinearLayout llLoad;
    @ViewInject(R.id.llNotData)
    private LinearLayout llNotData;
    /**
     * Looked up by hand in onCreateView rather than injected.
     */
    private ListView lvChapterData;
    /**
     * Built in setList and built again on the first getChapterList call; every shown path gives it
     * mList.
     */
    private CourseChapterAdapter mAdapter;
    /** 全局字段 */
    // -列表
    private List<CourseChapter> mList = new ArrayList<CourseChapter>();
    // -ID
    private String mId;
    // -是否可试听
    private Boolean isLook;

    /** 回调 */
    private FragmentCallBack fragmentCallBack = null;

    /** 字段 */
    private Boolean isFirst = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Storing the activity as FragmentCallBack through a CourseDetailActivity cast ties this
        // fragment to that host; any other host fails here with ClassCastException.
        fragmentCallBack = (CourseDetailActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_course_chapter,
                container, false);
        // Injection must run before setList touches llLoad and llNotData.
        ViewUtils.inject(this, view);
        lvChapterData = (ListView) view.findViewById(R.id.lvChapterData);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host's list object is used directly, so isPlay flags set here and rows appended
        // later are seen by the host through the same list; a null host list becomes a new empty
        // one.
        mList = ((CourseDetailActivity) getActivity()).mCourseChapterList == null ? new ArrayList<CourseChapter>()
                : ((CourseDetailActivity) getActivity()).mCourseChapterList;
        mId = ((CourseDetailActivity) getActivity()).id;
        // When isLook is true every lesson plays; otherwise only lessons whose isFREELOOK is 1
        // play.
        isLook = ((CourseDetailActivity) getActivity()).mIsLook;

        lvChapterData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // This ListView has no header row, so position indexes mList directly.
                CourseChapter temp = mList.get(position);

                // Parent (chapter) rows do nothing when tapped.
                if (!temp.getIsParent()) {
                    if (!TextUtils.isEmpty(temp.getVideoID())) {
                        if (isLook || temp.getIsFREELOOK() == 1) {
                            // Every isPlay flag is cleared first, so only the tapped row is marked
                            // as playing.
                            resetList();
                            mList.get(position).setIsPlay(true);
                            mAdapter.setList(mList);
                            mAdapter.notifyDataSetChanged();

                            // The bundle carries the video URL, chapter ID, resume position and
                            // video ID, and the same bundle goes to both callbacks: the video
                            // callback first, then the ask-list callback.
                            Bundle bundle = new Bundle();
                            if (temp != null) {
                                PublicMethod.cusToast(getActivity(),
                                        getString(R.string.change_video), Toast.LENGTH_SHORT);
                                bundle.putString("videoUrl",
                                        temp.getVideoPath());
                                bundle.putString("chapterID", temp.getId());
                                bundle.putDouble("playTime",
                                        temp.getVideoCurtime());
                                bundle.putString("videoID", temp.getVideoID());
                                fragmentCallBack.callbackSetVideoUrl(bundle);
                                fragmentCallBack.callbackSetAskList(bundle);
                            } else {
                                PublicMethod.cusToast(getActivity(),
                                        getString(R.string.video_exception), Toast.LENGTH_SHORT);
                            }
                        } else {
                            // Locked lessons only show a toast.
                            PublicMethod.cusToast(getActivity(),
                                    getString(R.string.not_play_video), Toast.LENGTH_SHORT);
                        }
                    } else {
                        // A lesson without a video ID is reported as a video problem.
                        PublicMethod.cusToast(getActivity(),
                                getString(R.string.video_exception), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        // setList runs after the listener is attached, so the first render uses the host's list.
        setList();
    }

    /**
     * @description 设置列表
     */
    private void setList() {
        // Builds a fresh adapter, hides the loading view, and shows the empty view when there are
        // no rows; onActivityCreated has already replaced a null list with an empty one.
        if (mList != null) {
            mAdapter = new CourseChapterAdapter(getActivity(), mList);
            lvChapterData.setAdapter(mAdapter);
            llLoad.setVisibility(View.GONE);
        }
        if (mList == null || mList.size() == 0) {
            llNotData.setVisibility(View.VISIBLE);
        } else {
            llNotData.setVisibility(View.GONE);
        }
    }

    /**
     * @description 重置列表
     */
    private void resetList() {
        // Clears the playing mark on every row before a new one is set.
        if (mList != null) {
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).setIsPlay(false);
            }
        }
    }

    /**
     * @description 获取课程数据
     */
    private void initData() {
        // Fetches the course info for mId with the shared custom headers and, on flag "200",
        // passes the data object to getChapterList; failures end only in a stack trace and error
        // responses are ignored.
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            String url = "http://www.edu-host.example/education_v4/app/course/userSetting/courseInfoQuery.html" + "?courseId=" + mId;
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST,
                    url, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (jsonObject != null
                                        && jsonObject.getString("flag").equals(
                                                "200")) {
                                    // A null data value becomes new JSONObject(""), which throws
                                    // and lands in the catch.
                                    JSONObject obj = new JSONObject(
                                            jsonObject.isNull("data") ? ""
                                                    : jsonObject
                                                            .getString("data"));
                                    getChapterList(obj);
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
                    "coursechapter_list");
        } else {
            PublicMethod.cusToast(getActivity(),
                    getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * @description 获取课程章节列表
     * @param obj
     */
    private void getChapterList(JSONObject obj) {
        try {
            
            // courseOutlineInfo is read as a string and reparsed as an array; a missing key throws
            // before any row is added.
            JSONArray array = new JSONArray(obj.getString("courseOutlineInfo"));
            JSONArray tempArray = null;
            JSONObject tempObj = null;
            CourseChapter chapter = null;
            // Example: two chapters with 3 and 1 lessons yield the rows P1, L, L, L, P2, L, six in
            // all, appended after whatever mList already holds.
            for (int s = 0, length = array.length(); s < length; s++) {
                chapter = new CourseChapter();
                tempObj = array.getJSONObject(s);

                chapter.setId(tempObj.isNull("ID") ? "" : tempObj
                        .getString("ID"));
                chapter.setName(tempObj.isNull("NAME") ? "" : tempObj
                        .getString("NAME"));
                chapter.setVideoPath(tempObj.isNull("VIDEO_PATH") ? ""
                        : tempObj.getString("VIDEO_PATH"));
                chapter.setVideoPlaytime(tempObj.isNull("VIDEO_PLAYTIME") ? ""
                        : tempObj.getString("VIDEO_PLAYTIME"));
                chapter.setCoursewarePath(tempObj.isNull("COURSEWARE_PATH") ? ""
                        : tempObj.getString("COURSEWARE_PATH"));

                // 父节点
                chapter.setIsParent(true);
                // Each parent row is added before its lessons so the chapter heads them in the
                // list.
                mList.add(chapter);

                // 子节点
                tempArray = new JSONArray(tempObj.isNull("CHILDREN") ? ""
                        : tempObj.getString("CHILDREN"));
                for (int e = 0, len = tempArray.length(); e < len; e++) {
                    chapter = new CourseChapter();
                    // tempObj now points at the lesson; the chapter's fields were already copied.
                    tempObj = tempArray.getJSONObject(e);

                    chapter.setId(tempObj.isNull("ID") ? "" : tempObj
                            .getString("ID"));
                    chapter.setName(tempObj.isNull("NAME") ? "" : tempObj
                            .getString("NAME"));
                    chapter.setVideoPath(tempObj.isNull("VIDEO_PATH") ? ""
                            : tempObj.getString("VIDEO_PATH"));
                    chapter.setVideoPlaytime(tempObj.isNull("VIDEO_PLAYTIME") ? ""
                            : tempObj.getString("VIDEO_PLAYTIME"));
                    chapter.setCoursewarePath(tempObj.isNull("COURSEWARE_PATH") ? ""
                            : tempObj.getString("COURSEWARE_PATH"));

                    chapter.setIsParent(false);
                    mList.add(chapter);
                }
            }
            // The first call replaces the adapter built by setList; later calls only notify,
            // because mList is changed in place.
            if (isFirst) {
                isFirst = false;
                mAdapter = new CourseChapterAdapter(getActivity(), mList);
                lvChapterData.setAdapter(mAdapter);
            } else {
                mAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
