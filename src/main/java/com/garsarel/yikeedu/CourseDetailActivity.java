/*
 * Shows one course: it fetches the course and its chapter tree by the id from the launching
 * intent, plays the selected chapter's video in a VideoView with gesture seeking and volume
 * control, and hosts three tab fragments for chapters, questions and introduction. Control flows
 * from onCreate to initData to initCourseData, whose response runs setMes, then getChapterList
 * (which picks the chapter to play and calls initVideo and playVideo), then initTab. Playback
 * state (videoUrl, mVideoID, playTime in seconds, mChapterID) is shared between the parser, the
 * fragment callbacks and the position saving in onPause. A Timer posts to mHandler each second to
 * refresh the clock and seek bar, and hideRunnable hides the controls five seconds after they
 * appear. The activity also handles subscribing, posting a question, sharing through ShareSDK and
 * switching to landscape full screen.
 */
package com.garsarel.yikeedu;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.mob.tools.utils.UIHandler;
import com.garsarel.yikeedu.adapter.FragmentAdapter;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.CourseChapter;
import com.garsarel.yikeedu.bean.SysSet;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.controller.LightnessController;
import com.garsarel.yikeedu.controller.VolumnController;
import com.garsarel.yikeedu.fragment.CourseAskFragment;
import com.garsarel.yikeedu.fragment.CourseChapterFragment;
import com.garsarel.yikeedu.fragment.CourseIntroFragment;
import com.garsarel.yikeedu.interfaces.FragmentCallBack;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.DensityUtils;
import com.garsarel.yikeedu.utils.MyPostRequest;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.ScreenUtils;
import com.garsarel.yikeedu.utils.WebConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the xUtils-bound clicks, FragmentCallBack so the tab
 * fragments can switch the video or the question chapter, PlatformActionListener for share
 * results, and Handler.Callback so UIHandler can deliver those results to handleMessage.
 */
public class CourseDetailActivity extends FragmentActivity implements View.OnClickListener, FragmentCallBack, PlatformActionListener, Handler.Callback {
    /**
     * The views below are bound by ViewUtils.inject in onCreate, so none of them may be touched
     * before that call.
     */
    @ViewInject(R.id.top_layout)
    private View mTopView;

    @ViewInject(R.id.llLoad)
    private LinearLayout llLoad;

    @ViewInject(R.id.llDetail)
    private LinearLayout llDetail;

    @ViewInject(R.id.btnFull)
    private ImageView btnFull;

    @ViewInject(R.id.ivColloge)
    private ImageView ivColloge;

    @ViewInject(R.id.videoview)
    private VideoView mVideo;

    @ViewInject(R.id.tvTitle)
    private TextView tvTitle;

    @ViewInject(R.id.ivCollogeBottom)
    private ImageView ivCollogeBottom;

    @ViewInject(R.id.bottom_layout)
    private View mBottomView;

    @ViewInject(R.id.id_tab_line_iv)
    private ImageView mTabLineIv;
    @ViewInject(R.id.tvChapter)
    private TextView mTabChapterTv;

    @ViewInject(R.id.tvAsk)
    private TextView mTabAskTv;

    @ViewInject(R.id.tvIntro)
    private TextView mTabIntroTv;

    @ViewInject(R.id.play_btn)
    private ImageView mPlay;

    @ViewInject(R.id.play_time)
    private TextView mPlayTime;

    @ViewInject(R.id.total_time)
    private TextView mDurationTime;

    @ViewInject(R.id.seekbar)
    private SeekBar mSeekBar;

    @ViewInject(R.id.id_page_vp)
    private ViewPager mPageVp;

    /**
     * Tab pages in ViewPager order: index 0 chapters, 1 questions, 2 introduction; getTabParams,
     * setTabTitleColor and the tab click cases all rely on this order.
     */
    private List<Fragment> mFragmentList = new ArrayList<Fragment>();

    private FragmentAdapter mFragmentAdapter;

    private CourseChapterFragment mChapter;

    private CourseAskFragment mAsk;

    private CourseIntroFragment mIntro;
    /**
     * Course id from the launching intent; sent with the info query, the play-time save and the
     * subscribe request.
     */
    public String id = "";
    public Course mCourse;
    /**
     * Flat chapter list in which each parent is followed directly by its children; built by
     * getChapterList and updated in place by getVideoLookTime responses.
     */
    public List<CourseChapter> mCourseChapterList = new ArrayList<CourseChapter>();
    /**
     * Outline id of the chapter being played; sent as courseOutLineId when posting a question and
     * replaced when a fragment calls callbackSetAskList.
     */
    public String mChapterID;
    public Boolean mIsLook;
    public String mTeacherName;
    private Boolean isColloge = false;
    private Boolean isFull = false;
    private String mVideoID = "";
    /**
     * Resume position in whole seconds; setVideoPlay seeks to playTime * 1000 ms when it is not 0.
     */
    private int playTime;
    /**
     * Single progress timer; setVideoPlay cancels the previous one before making a new one, and
     * onDestroy cancels it.
     */
    private Timer timer;
    private String videoUrl = "";
    /**
     * Set by the VideoView error listener; once true, a later onPrepared shows the failure toast
     * instead of starting playback.
     */
    private boolean isWrong = false;
    private SysSet sysSet;
    private String shareTitle;
    private String shareContent;

    /**
     * Written only by setTabTitleColor; getTabParams compares it with the scrolled position to
     * tell the drag direction.
     */
    private int currentIndex; // 当前页卡编号
    private int screenWidth; // 屏幕宽度

    private AudioManager mAudioManager;
    /**
     * Sizes in px that scale the gestures; onConfigurationChanged reassigns them when the
     * orientation changes.
     */
    private float width;//屏幕宽度
    private float height;//屏幕高度
    /**
     * Position of the last accepted move; deltas are measured from here, so each accepted step
     * adjusts only by its own distance.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    //触发操作的阈值
    private int threshold;

    /**
     * Brightness captured in initVideo and written back in onPause.
     */
    private int orginalLight;
    private VolumnController volumnController;

    /**
     * Position of ACTION_DOWN, compared on ACTION_UP to decide whether the touch was a tap.
     */
    private int startX;
    private int startY;

    /**
     * Runs on the main thread: what 1 comes from the one-second Timer and refreshes the progress
     * display; what 2 toggles the controls.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateVideoProgress();
                    break;
                case 2:
                    showOrHide();
                    break;
            }
        }
    };

    /**
     * Posted with a 5000 ms delay whenever the controls are shown or autoplay starts, and removed
     * first each time so at most one delayed hide is pending.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            showOrHide();
        }
    };

    /**
     * Keeps the screen on, binds the views, prepares ShareSDK and the share text, then loads the
     * settings and starts the course request; llLoad stays visible until playVideo sets a video
     * path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_course_detail);
        ViewUtils.inject(this);

        // The share title and text are built once here and reused by every share call.
        ShareSDK.initSDK(this);

        shareTitle = getString(R.string.app_name);
        shareContent = getString(R.string.app_name) + "，" + WebConfig.QR_Down_URL + "，" + getString(R.string.sign);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("BypassApproval", false);// false启用审核机制，true关闭审核机制
        // The same option map is applied to both WeChat platforms.
        ShareSDK.setPlatformDevInfo(Wechat.NAME, hashMap);
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, hashMap);

        // Playback settings (autoplay, wifi-only) read by setVideoPlay, onPrepared and
        // changeVideoStatus; they are read only once, here.
        sysSet = SPUtils.getSysSet(this);

        volumnController = new VolumnController(this);

        llLoad.setVisibility(View.VISIBLE);
        initData();
    }

    /**
     * Reads the course id and subscription flag from the extras; subscribe 1 shows the checked
     * icon in both places, and any other value, including a missing key read as 0, shows the
     * unchecked one. Missing extras throw inside the try, the trace is printed and no request is
     * made.
     */
    private void initData() {
        try {
            Bundle bundle = this.getIntent().getExtras();
            id = bundle.getString("id");

            int subscribe = bundle.getInt("subscribe");
            if (subscribe == 1) {
                isColloge = true;
                ivColloge.setImageResource(R.mipmap.colloge_check);
                ivCollogeBottom.setImageResource(R.mipmap.colloge_check);
            } else {
                isColloge = false;
                ivColloge.setImageResource(R.mipmap.colloge);
                ivCollogeBottom.setImageResource(R.mipmap.colloge);
            }

            initCourseData();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Posts the course info query with the custom headers; a network error does nothing. On flag
     * "200" the data is handled in a fixed order: setMes first, because getChapterList reads the
     * mChapterID and playTime it sets, then getChapterList, which also starts the video, and
     * initTab last, so the fragments exist only once the chapter list is filled. Any other flag
     * leaves the loading view showing. With no network only a toast appears.
     */
    private void initCourseData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            String url = "http://www.course-host.example/education_v4/app/course/userSetting/courseInfoQuery.html?courseId=" + id;
            JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        String flag = "";
                        if (!jsonObject.isNull("flag")) {
                            flag = jsonObject.getString("flag");
                        }
                        if (flag.equals("200")) {
                            // A null data field becomes an empty string, which JSONObject rejects
                            // with a JSONException that is caught below.
                            JSONObject obj = new JSONObject(jsonObject.isNull("data") ? "" : jsonObject.getString("data"));

                            setMes(obj);

                            getChapterList(obj);
                            initTab();
                        }

                    } catch (JSONException e) {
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
                    return BusinessUtils.getCusHeader(CourseDetailActivity.this, 2);
                }
            };

            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "coursedetail_info");
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Copies the resume fields and the course header into mCourse and the title. An empty
     * outlineId is treated by getChapterList as a first visit; videoStartTime is cut to whole
     * seconds (93.7 becomes 93); isLook defaults to false. A failure partway is printed, and the
     * later fields keep their earlier values.
     */
    private void setMes(JSONObject obj) {
        try {
            mChapterID = obj.isNull("outlineId") ? "" : obj.getString("outlineId");
            playTime = obj.isNull("videoStartTime") ? 0 : (int) obj.getDouble("videoStartTime");
            mIsLook = !obj.isNull("isLook") ? obj.getBoolean("isLook") : false;

            JSONObject temp = new JSONObject(obj.isNull("courseInfo") ? "" : obj.getString("courseInfo"));

            mCourse = new Course();
            mCourse.setTitles(temp.isNull("courseTitle") ? "" : temp.getString("courseTitle"));
            mCourse.setTeacherName(temp.isNull("teacherName") ? "" : temp.getString("teacherName"));
            mCourse.setIntro(obj.isNull("introduceInfo") ? "" : obj.getString("introduceInfo"));
            // The photo path is appended to the resource base; a missing teacherphoto leaves just
            // the base.
            String teacherPhoto = "http://www.course-host.example/education_resources/" + (temp.isNull("teacherphoto") ? "" : temp.getString("teacherphoto"));
            mCourse.setTeacherPhoto(teacherPhoto);

            mTeacherName = temp.isNull("teacherName") ? "" : temp.getString("teacherName");

            tvTitle.setText(mCourse.getTitles());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Flattens courseOutlineInfo into mCourseChapterList, each parent followed by its sunOutline
     * children, and picks the child to play. With no saved outline id, the first child of the
     * first parent is chosen, and if it has a video path its LOOKED_TIME becomes the start.
     * Otherwise the child whose id equals mChapterID supplies the path and video id, while
     * playTime keeps the videoStartTime from setMes. A missing courseOutlineInfo throws, is
     * printed, and initVideo is then not reached.
     */
    private void getChapterList(JSONObject obj) {
        try {
            JSONArray array = new JSONArray(obj.getString("courseOutlineInfo"));
            JSONObject tempObj;
            for (int s = 0; s < array.length(); s++) {
                CourseChapter chapter = new CourseChapter();
                tempObj = array.getJSONObject(s);
                chapter.setId(tempObj.isNull("id") ? "" : tempObj.getString("id"));
                chapter.setName(tempObj.isNull("name") ? "" : tempObj.getString("name"));
                chapter.setVideoID(tempObj.isNull("videoId") ? "" : tempObj.getString("videoId"));
                chapter.setVideoPath(tempObj.isNull("videoPath") ? "" : tempObj.getString("videoPath"));
                chapter.setVideoPlaytime(tempObj.isNull("videoTime") ? "" : tempObj.getString("videoTime"));
                chapter.setVideoCurtime(tempObj.isNull("lookedTime") ? 0 : tempObj.getDouble("lookedTime"));
                chapter.setCoursewarePath(tempObj.isNull("courseWarePath") ? "" : tempObj.getString("courseWarePath"));
                // isFREELOOK is stored inverted: isLook true gives 0, and false or missing gives
                // 1.
                chapter.setIsFREELOOK(tempObj.isNull("isLook") ? 1 : (tempObj.getBoolean("isLook") ? 0 : 1));
                chapter.setIsParent(true);

                mCourseChapterList.add(chapter);

                // child
                JSONArray tempArray = new JSONArray(tempObj.isNull("sunOutline") ? "[]" : tempObj.getString("sunOutline"));
                // A missing sunOutline parses as an empty array, so a parent with no children adds
                // nothing more.
                for (int e = 0; e < tempArray.length(); e++) {
                    CourseChapter chapter1 = new CourseChapter();
                    tempObj = tempArray.getJSONObject(e);
                    chapter1.setId(tempObj.isNull("id") ? "" : tempObj.getString("id"));
                    chapter1.setName(tempObj.isNull("name") ? "" : tempObj.getString("name"));
                    chapter1.setVideoID(tempObj.isNull("videoId") ? "" : tempObj.getString("videoId"));
                    chapter1.setVideoPath(tempObj.isNull("videoPath") ? "" : tempObj.getString("videoPath"));
                    chapter1.setVideoPlaytime(tempObj.isNull("videoTime") ? "" : tempObj.getString("videoTime"));
                    // Children read their watched time from LOOKED_TIME, not from lookedTime as
                    // parents do; a later getVideoLookTime response may replace the value.
                    chapter1.setVideoCurtime(tempObj.isNull("LOOKED_TIME") ? 0 : tempObj.getDouble("LOOKED_TIME"));
                    // Fires one asynchronous request per child; whenever its answer arrives, it
                    // updates every chapter in the list that has the same video id.
                    getVideoLookTime(chapter1.getVideoID());
                    chapter1.setCoursewarePath(tempObj.isNull("courseWarePath") ? "" : tempObj.getString("courseWarePath"));
                    chapter1.setIsFREELOOK(tempObj.isNull("isLook") ? 1 : (tempObj.getBoolean("isLook") ? 0 : 1));
                    chapter1.setIsParent(false);
                    chapter1.setIsPlay(false);
                    String tempChapterID = chapter1.getId();

                    // 如果是第一次，没有保存播放的大纲id
                    if (TextUtils.isEmpty(mChapterID)) {
                        // Only s 0 and e 0 qualify, so if the first parent has no children no
                        // chapter is marked and videoUrl stays empty, which playVideo reports as a
                        // load failure.
                        if (s == 0 && e == 0) {
                            mChapterID = tempChapterID;
                            // If the first child has no video path, mChapterID is still set, but
                            // nothing is marked as playing and videoUrl stays empty.
                            if (!chapter1.getVideoPath().isEmpty()) {
                                playTime = (int) chapter1.getVideoCurtime();
                                videoUrl = chapter1.getVideoPath();
                                mVideoID = chapter1.getVideoID();

                                chapter1.setIsPlay(true);
                            }
                        }
                    } else {
                        // Each match overwrites the one before, so with duplicate ids the last
                        // matching child supplies the video, though every match is marked as
                        // playing.
                        if (tempChapterID.equals(mChapterID)) {
                            videoUrl = chapter1.getVideoPath();
                            mVideoID = chapter1.getVideoID();
                            chapter1.setIsPlay(true);
                        }
                    }
                    mCourseChapterList.add(chapter1);
                }

            }

            // Playback starts here, before the caller runs initTab.
            initVideo();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the three fragments in tab order, attaches them through FragmentAdapter, and keeps
     * the underline and tab colors in step with paging; initTabLineWidth sets screenWidth here,
     * before any drag can reach getTabParams.
     */
    private void initTab() {
        mChapter = new CourseChapterFragment();
        mAsk = new CourseAskFragment();
        mIntro = new CourseIntroFragment();

        mFragmentList.add(mChapter);
        mFragmentList.add(mAsk);
        mFragmentList.add(mIntro);

        mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        mPageVp.setCurrentItem(0);
        // Dragging moves the underline continuously; selecting a page resets all three colors and
        // then highlights the new page, which also updates currentIndex.
        mPageVp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LinearLayout.LayoutParams lp = getTabParams(arg0, arg1);
                mTabLineIv.setLayoutParams(lp);
            }

            @Override
            public void onPageSelected(int arg0) {
                resetTextView();
                setTabTitleColor(arg0);
            }
        });
        initTabLineWidth();
    }

    /**
     * Sets leftMargin for a drag between neighbouring tabs, each a third of screenWidth wide, on
     * the view's own params object. With screenWidth 1080, currentIndex 0, position 0 and offset
     * 0.5 it gives 0.5 × 360 + 0 = 180; with currentIndex 1, position 0 and offset 0.25 it gives
     * −0.75 × 360 + 360 = 90. Any other combination leaves leftMargin unchanged.
     */
    private LinearLayout.LayoutParams getTabParams(int position, float positionOffset) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        if (currentIndex == 0 && position == 0) {// 当前0 --》1
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 1 && position == 0) {// 当前1 --》0
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 1 && position == 1) {// 当前1 --》2
            lp.leftMargin = (int) (positionOffset * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        } else if (currentIndex == 2 && position == 1) {// 当前2 --》1
            lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 3) + currentIndex * (screenWidth / 3));
        }
        return lp;
    }

    /**
     * Highlights only the chosen tab and stores it in currentIndex; the other tabs keep their
     * colors, so resetTextView must run first when exactly one highlight is wanted.
     */
    private void setTabTitleColor(int position) {
        switch (position) {
            case 0:
                mTabChapterTv.setTextColor(getResources().getColor(R.color.tab_line));

                break;
            case 1:
                mTabAskTv.setTextColor(getResources().getColor(R.color.tab_line));
                break;
            case 2:
                mTabIntroTv.setTextColor(getResources().getColor(R.color.tab_line));
                break;
        }
        currentIndex = position;
    }

    /**
     * Reads the display width in pixels into screenWidth for the underline math and sizes the
     * underline to one third, e.g. 1080 px gives 360.
     */
    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        lp.width = screenWidth / 3;
        mTabLineIv.setLayoutParams(lp);
    }

    /**
     * Returns all three tab titles to the normal color.
     */
    private void resetTextView() {
        mTabIntroTv.setTextColor(getResources().getColor(R.color.tab_line_normal));
        mTabAskTv.setTextColor(getResources().getColor(R.color.tab_line_normal));
        mTabChapterTv.setTextColor(getResources().getColor(R.color.tab_line_normal));
    }

    /**
     * Captures the audio service, the screen size in px, an 18 dp gesture threshold and the
     * current brightness, wires up the seek bar, then plays. The touch listener divides by width
     * and height, so this must run before any touch arrives.
     */
    private void initVideo() {
        mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        width = DensityUtils.getWidthInPx(this);
        height = DensityUtils.getHeightInPx(this);
        threshold = DensityUtils.dip2px(this, 18);
        orginalLight = LightnessController.getLightness(this);
        mSeekBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        playVideo();
    }

    /**
     * Brings the UI in line with the new orientation: landscape shows the top bar, hides the
     * detail area and sets isFull; portrait does the reverse. In landscape the two DensityUtils
     * readings are assigned crosswise, so the gesture scaling uses the swapped sizes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {   //当前为横屏， 在此处添加额外的处理代码
            mTopView.setVisibility(View.VISIBLE);
            btnFull.setImageResource(R.mipmap.notfull);
            isFull = true;

            height = DensityUtils.getWidthInPx(this);
            width = DensityUtils.getHeightInPx(this);
            llDetail.setVisibility(View.GONE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {   //当前为竖屏， 在此处添加额外的处理代码,一般为现实控制项

            btnFull.setImageResource(R.mipmap.fullscreen);
            isFull = false;
            mTopView.setVisibility(View.INVISIBLE);
            width = DensityUtils.getWidthInPx(this);
            height = DensityUtils.getHeightInPx(this);

            llDetail.setVisibility(View.VISIBLE);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Seeks back by the same share of the duration as the share of the width dragged: width 1080,
     * a 54 px drag and a 600000 ms duration give 30000 ms back. The seek bar is then set to the
     * new position as a percentage, and the clock is updated.
     */
    private void backward(float delataX) {
        int current = mVideo.getCurrentPosition();
        int backwardTime = (int) (delataX / width * mVideo.getDuration());
        int currentTime = current - backwardTime;
        mVideo.seekTo(currentTime);
        mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
        mPlayTime.setText(formatTime(currentTime));
    }

    /**
     * Mirror of backward: with the same numbers the position moves 30000 ms ahead, and then the
     * percentage and the clock are refreshed.
     */
    private void forward(float delataX) {
        int current = mVideo.getCurrentPosition();
        int forwardTime = (int) (delataX / width * mVideo.getDuration());
        int currentTime = current + forwardTime;
        mVideo.seekTo(currentTime);
        mSeekBar.setProgress(currentTime * 100 / mVideo.getDuration());
        mPlayTime.setText(formatTime(currentTime));
    }

    /**
     * Lowers the music stream by three times the dragged share of the height, in volume steps,
     * clamped at 0: height 1920, a 64 px drag and max 15 give 64 / 1920 × 15 × 3 = 1.5, cut to 1
     * step. Short moves can round to 0 and leave the volume unchanged. The controller shows the
     * result as a percentage of max.
     */
    private void volumeDown(float delatY) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int down = (int) (delatY / height * max * 3);
        int volume = Math.max(current - down, 0);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        volumnController.show(volume * 100 / max);
    }

    /**
     * Same scaling as volumeDown, but it adds and clamps at the stream maximum; current 14 plus 2
     * with max 15 gives 15, shown as 100.
     */
    private void volumeUp(float delatY) {
        int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int up = (int) (delatY / height * max * 3);
        int volume = Math.min(current + up, max);
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

        volumnController.show(volume * 100 / max);
    }

    /**
     * Scales the drag to the 0–255 brightness range, tripled: a 64 px drag on a height of 1920
     * gives 25 levels below the current lightness.
     */
    private void lightDown(float delatY) {
        Log.e("CourseDetail ex", "发生异常");
        int down = (int) (delatY / height * 255 * 3);
        LightnessController.setLightness(this, LightnessController.getLightness(this) - down);
    }

    /**
     * Same scaling as lightDown, added to the current lightness.
     */
    private void lightUp(float delatY) {
        int up = (int) (delatY / height * 255 * 3);
        LightnessController.setLightness(this, LightnessController.getLightness(this) + up);
    }

    /**
     * Restores the brightness captured in initVideo, then saves the position in whole seconds:
     * 65432 ms divides to 65 before widening to double. A position under one second, including
     * before playback starts, sends nothing.
     */
    @Override
    protected void onPause() {
        super.onPause();

        LightnessController.setLightness(this, orginalLight);
        if (mVideo != null) {
            double times = (mVideo.getCurrentPosition() / 1000);
            if (times > 0) {
                updateVideoPlayTime(times);
            }
        }
    }

    /**
     * Stops the progress timer and drops every pending message and runnable, so neither a progress
     * refresh nor a delayed hide runs after destruction; removeCallbacksAndMessages(null) covers
     * what removeMessages(0) removes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (timer != null) {
            timer.cancel();
        }
        mHandler.removeMessages(0);
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Sends the video id, course id and seconds as query parameters; the response and any error
     * are ignored. mVideoID is empty when no chapter was selected.
     */
    private void updateVideoPlayTime(double times) {
        if (PublicMethod.isNetworkAvailable(this)) {
            String url = "http://www.course-host.example/education_v4/app/vidoePlayRecord/userSetting/saveVidoePlayTime.html?videoId=" + mVideoID + "&courseId=" + id + "&time=" + times;
            StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(CourseDetailActivity.this, 2);
                }
            };

            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "course_video_play_time_update");
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Runs each second through mHandler. It shows the clock and the played percentage (150000 of
     * 600000 ms gives 25) and the buffer percentage as secondary progress. In the last 100 ms, and
     * at position 0, the display is reset to 00:00 and 0.
     */
    private void updateVideoProgress() {
        if (mVideo.getCurrentPosition() > 0) {
            mPlayTime.setText(formatTime(mVideo.getCurrentPosition()));
            int progress = mVideo.getCurrentPosition() * 100 / mVideo.getDuration();
            mSeekBar.setProgress(progress);

            if (mVideo.getCurrentPosition() > mVideo.getDuration() - 100) {
                mPlayTime.setText("00:00");
                mSeekBar.setProgress(0);
            }

            mSeekBar.setSecondaryProgress(mVideo.getBufferPercentage());
        } else {
            mPlayTime.setText("00:00");
            mSeekBar.setProgress(0);
        }
    }

    /**
     * Shows the video error toast and sets the play button to its paused icon; llLoad is left as
     * it is.
     */
    private void videoLoadFaild() {
        PublicMethod.cusToast(this, getString(R.string.video_exception), Toast.LENGTH_SHORT);
        mPlay.setImageResource(R.mipmap.video_btn_down);
    }

    /**
     * Loads videoUrl appended to the resource base and registers the prepared, completion, touch
     * and error listeners; a blank videoUrl skips all of this and reports failure.
     * callbackSetVideoUrl calls it again, and each call replaces the earlier listeners. llLoad is
     * hidden as soon as a path is set, before preparation ends.
     */
    private void playVideo() {
        try {

            if (videoUrl.trim().length() == 0) {
                videoLoadFaild();
            } else {
                String uri = "http://www.course-host.example/education_resources/" + videoUrl;

                mVideo.setVideoPath(uri);
                mVideo.requestFocus();
                llLoad.setVisibility(View.GONE);

                mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Playback starts only if no error was reported earlier; setVideoPlay then
                        // applies autoplay and the resume seek. With the wifi-only setting on, any
                        // network type other than 4 pauses the video at once and shows a toast.
                        if (!isWrong) {
                            isWrong = false;
                            mVideo.start();
                            setVideoPlay();

                            if (sysSet.getWifiPlay()) {
                                if (PublicMethod.getNetWorkType(CourseDetailActivity.this) != 4) {
                                    if (mVideo.isPlaying()) {
                                        mVideo.pause();
                                        mPlay.setImageResource(R.mipmap.video_btn_down);
                                        PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.just_wifi_video_play), Toast.LENGTH_SHORT);
                                    }
                                }
                            }

                        } else {
                            videoLoadFaild();
                        }
                    }
                });
                // On completion only the controls are reset; the position is not saved here.
                mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mPlay.setImageResource(R.mipmap.video_btn_down);

                        mPlayTime.setText("00:00");
                        mSeekBar.setProgress(0);
                    }
                });
                mVideo.setOnTouchListener(mTouchListener);
                // Returning true marks the error as handled, so VideoView shows no dialog of its
                // own and does not call the completion listener.
                mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        isWrong = true;
                        videoLoadFaild();
                        return true;
                    }
                });
            }
        } catch (Exception e) {
            videoLoadFaild();
        }
    }

    /**
     * Runs once the video is prepared and started. Without autoplay it pauses at once; with
     * autoplay it schedules the controls to hide in 5 s. It then seeks to playTime seconds, shows
     * the total duration, and replaces the progress timer with one that fires at once and then
     * every 1000 ms.
     */
    private void setVideoPlay() {
        if (mVideo.isPlaying()) {
            mPlay.setImageResource(R.mipmap.video_btn_on);

        } else
            mPlay.setImageResource(R.mipmap.video_btn_down);

        if (!sysSet.getAutoPlay()) {
            mVideo.pause();
            mPlay.setImageResource(R.mipmap.video_btn_down);

        } else {
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, 5000);
        }

        // 开始播放的时间
        if (playTime != 0) {
            mVideo.seekTo(playTime * 1000);
        }

        mDurationTime.setText(formatTime(mVideo.getDuration()));

        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The task runs on the Timer's own thread, so it only sends message 1, and the view update
        // happens in mHandler on the main thread.
        timer.schedule(new TimerTask() {

            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        }, 0, 1000);

    }

    /**
     * Keeps the controls visible while the thumb is dragged and restarts the 5 s hide on release.
     * Only user changes seek, converting percent to ms: duration 600000 and progress 25 give
     * 150000, so the timer's own setProgress calls never seek.
     */
    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.postDelayed(hideRunnable, 5000);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(hideRunnable);
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                int time = mVideo.getDuration() * progress / 100;
                mVideo.seekTo(time);
            }

        }
    };

    /**
     * Formats milliseconds as the minutes and seconds of a Date, e.g. 125000 gives 02:05 in a time
     * zone with a whole-hour offset; only the minutes within the hour are shown.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(long time) {
        DateFormat formatter = new SimpleDateFormat("mm:ss");

        return formatter.format(new Date(time));
    }

    /**
     * Cleared on ACTION_UP when the touch moved more than threshold from its start, then set back
     * to true for the next touch.
     */
    private boolean isClick = true;
    /**
     * Turns drags on the video into seeking or volume changes and taps into a toggle of the
     * controls. A move is acted on only when at least one axis exceeds threshold; mostly vertical
     * moves change the volume and mostly horizontal ones seek. Returning true consumes every
     * event, so the VideoView's own touch handling does not run.
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float currentX = event.getX();
            float currentY = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = currentX;
                    mLastMotionY = currentY;
                    startX = (int) currentX;
                    startY = (int) currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = currentX - mLastMotionX;
                    float deltaY = currentY - mLastMotionY;
                    float absDeltaX = Math.abs(deltaX);
                    float absDeltaY = Math.abs(deltaY);

                    boolean isAdjustAudio = false;
                    // When both axes pass threshold the larger one wins, and a tie goes to
                    // seeking. When neither passes, or one equals threshold exactly, the event is
                    // consumed without updating mLastMotion, so small steps add up until one of
                    // them passes.
                    if (absDeltaX > threshold && absDeltaY > threshold) {
                        if (absDeltaX < absDeltaY) {
                            isAdjustAudio = true;
                        } else {
                            isAdjustAudio = false;
                        }
                    } else if (absDeltaX < threshold && absDeltaY > threshold) {
                        isAdjustAudio = true;
                    } else if (absDeltaX > threshold && absDeltaY < threshold) {
                        isAdjustAudio = false;
                    } else {
                        return true;
                    }

                    if (isAdjustAudio) {
                        // 只在屏幕右半边调节音量
                        if (!(currentX < width / 2)) {
                            // Dragging down (positive deltaY) lowers the volume and dragging up
                            // raises it; vertical drags on the left half change nothing, though
                            // mLastMotion still advances.
                            if (deltaY > 0) {
                                volumeDown(absDeltaY);
                            } else if (deltaY < 0) {
                                volumeUp(absDeltaY);
                            }
                        }
                    } else {
                        // Drags to the right seek forward and drags to the left seek back,
                        // anywhere on the video.
                        if (deltaX > 0) {
                            forward(absDeltaX);
                        } else if (deltaX < 0) {
                            backward(absDeltaX);
                        }
                    }

                    mLastMotionX = currentX;
                    mLastMotionY = currentY;
                    break;
                case MotionEvent.ACTION_UP:
                    // Compares the release point with the ACTION_DOWN point, so a drag that ends
                    // near where it started still counts as a tap.
                    if (Math.abs(currentX - startX) > threshold || Math.abs(currentY - startY) > threshold) {
                        isClick = false;
                    }
                    mLastMotionX = 0;
                    mLastMotionY = 0;
                    startX = 0;
                    if (isClick) {
                        showOrHide();
                    }
                    isClick = true;
                    break;

            }
            return true;
        }
    };

    /**
     * One handler for all the xUtils-bound buttons. The tab cases set the highlight and underline
     * directly and then change the page; setCurrentItem fires onPageSelected only if the page
     * actually changes.
     */
    @Override
    @OnClick({R.id.top_layout, R.id.llColloage, R.id.play_btn, R.id.btnFull, R.id.llReturn, R.id.llComment,
            R.id.llShare, R.id.id_tab_chapter_ll, R.id.id_tab_ask_ll, R.id.id_tab_intro_ll, R.id.ivColloge})
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the top bar toggles full screen, while the full-screen button calls
            // rotationScreen.
            case R.id.top_layout:
                fullscreen();
                break;
            case R.id.ivColloge:
            case R.id.llColloage:
                colloage();
                break;
            case R.id.play_btn:
                changeVideoStatus();
                break;
            case R.id.btnFull:
                rotationScreen();
                break;
            case R.id.llReturn:
                closeWindow();
                break;
            case R.id.llComment:
                chapterAskDialog();
                break;
            case R.id.llShare:
                showShareDialog();
                break;
            case R.id.id_tab_chapter_ll:// 大纲列表
                setTabTitleColor(0);
                LinearLayout.LayoutParams chapterLp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
                chapterLp.leftMargin = 0;
                mTabLineIv.setLayoutParams(chapterLp);

                mPageVp.setCurrentItem(0);
                break;
            case R.id.id_tab_ask_ll:// 问答
                setTabTitleColor(1);
                // getTabParams only supplies the params object here; its leftMargin is then
                // overwritten with one third of screenWidth, e.g. 360 for 1080.
                LinearLayout.LayoutParams askLp = getTabParams(1, 0);
                askLp.leftMargin = screenWidth / 3;
                mTabLineIv.setLayoutParams(askLp);

                mPageVp.setCurrentItem(1);
                break;
            case R.id.id_tab_intro_ll:// 简介
                setTabTitleColor(2);
                LinearLayout.LayoutParams introLp = getTabParams(2, 0);
                // Two thirds of the width in integer math, computed as screenWidth / 3 * 2: 1080
                // gives 720 and 1000 gives 666.
                introLp.leftMargin = screenWidth / 3 * 2;
                mTabLineIv.setLayoutParams(introLp);

                mPageVp.setCurrentItem(2);
                break;
        }
    }

    /**
     * Pauses a playing video and otherwise starts it, unless the wifi-only setting is on and the
     * network type is not 4; then only the wifi toast appears and the icon stays paused.
     */
    private void changeVideoStatus() {
        if (mVideo.isPlaying()) {
            mVideo.pause();
            mPlay.setImageResource(R.mipmap.video_btn_down);
        } else {
            if (sysSet.getWifiPlay()) {
                if (PublicMethod.getNetWorkType(this) == 4) {
                    mVideo.start();
                    mPlay.setImageResource(R.mipmap.video_btn_on);
                } else
                    PublicMethod.cusToast(this, getString(R.string.just_wifi_video_play), Toast.LENGTH_SHORT);
            } else {
                mVideo.start();
                mPlay.setImageResource(R.mipmap.video_btn_on);
            }
        }
    }

    /**
     * Flips isFull and requests the matching orientation, updating the button icon and the detail
     * area itself. Unlike fullscreen, it leaves mTopView as it is.
     */
    private void rotationScreen() {
        if (isFull == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            btnFull.setImageResource(R.mipmap.notfull);
            llDetail.setVisibility(View.VISIBLE);
            isFull = false;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

            btnFull.setImageResource(R.mipmap.fullscreen);
            llDetail.setVisibility(View.GONE);
            isFull = true;
        }
    }

    /**
     * Same toggle as rotationScreen, but it also shows the top bar when entering landscape and
     * hides it when leaving; the landscape branch does not change the button icon.
     */
    private void fullscreen() {
        if (isFull == true) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            btnFull.setImageResource(R.mipmap.notfull);
            llDetail.setVisibility(View.VISIBLE);
            // 隐藏
            mTopView.setVisibility(View.INVISIBLE);
            isFull = false;
        } else {
            isFull = true;
            llDetail.setVisibility(View.GONE);
            // 显示
            mTopView.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Hands the current subscription state back to the caller as isColloge, 1 or 0, with
     * RESULT_OK, then finishes.
     */
    private void closeWindow() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("isColloge", isColloge ? 1 : 0);
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Toggles the subscription: changeCollogeStatus gets 1 to subscribe or 0 to cancel, and both
     * icons and isColloge flip at once, without waiting for the response.
     */
    private void colloage() {
        if (!isColloge) {
            changeCollogeStatus(1);

            ivColloge.setImageResource(R.mipmap.colloge_check);
            ivCollogeBottom.setImageResource(R.mipmap.colloge_check);
            isColloge = true;
        } else {
            changeCollogeStatus(0);
            ivColloge.setImageResource(R.mipmap.colloge);
            ivCollogeBottom.setImageResource(R.mipmap.colloge);
            isColloge = false;
        }
    }

    // 收藏
    private void changeCollogeStatus(final int status) {
        // Posts the course id and the stored user's sid as form fields through MyPostRequest;
        // status only chooses which success or failure toast is shown. A flag other than 200 shows
        // nothing.
        if (PublicMethod.isNetworkAvailable(this)) {
            final Users temp = SPUtils.getUsers(this);

            String url = "http://www.course-host.example/education_v4/app/course/userSetting/courseSubscribeURL.html";
            Map<String, String> map = new HashMap<String, String>();
            map.put("courseId", id);
            map.put("sid", temp.getSid());
            Request<JSONObject> req = new MyPostRequest(url, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (jsonObject.getString("flag").equals("200")) {
                            if (status == 1) {
                                PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.colloge_success), Toast.LENGTH_SHORT);
                            } else {
                                PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.colloge_cancel_success), Toast.LENGTH_SHORT);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (status == 1) {
                        PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.colloge_failed), Toast.LENGTH_SHORT);
                    } else {
                        PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.colloge_cancel_failed), Toast.LENGTH_SHORT);
                    }

                    if (volleyError != null) {
                        Log.e("CourseDetail", "Error:" + volleyError.getMessage());
                    }
                }
            }, map);

            CusQuesApplication.getInstance().addToRequestQueue(req, "coursecolloge_info");
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens a full-width dialog at the bottom for a new question. Submitting needs a non-blank
     * title, checked first, and then non-blank content; the dialog closes before the request is
     * sent, and the text is sent untrimmed.
     */
    private void chapterAskDialog() {
        final Dialog mAskDialog = new Dialog(this);
        mAskDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mAskDialog.setContentView(R.layout.dialog_ask_question);
        Window dialogWindow = mAskDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = ScreenUtils.getScreenWidth(this);
        dialogWindow.setAttributes(lp);
        final EditText etTitle = (EditText) mAskDialog.findViewById(R.id.etTitle);
        final EditText etContent = (EditText) mAskDialog.findViewById(R.id.etContent);
        Button btnSub = (Button) mAskDialog.findViewById(R.id.btnSub);
        Button btnCancel = (Button) mAskDialog.findViewById(R.id.btnCancel);

        btnSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String titles = etTitle.getText().toString();
                String content = etContent.getText().toString();
                if (titles.trim().length() == 0) {
                    PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.inputasktitle), Toast.LENGTH_SHORT);
                } else if (content.trim().length() == 0) {
                    PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.inputaskremark), Toast.LENGTH_SHORT);
                } else {
                    PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.loading_add), Toast.LENGTH_SHORT);
                    mAskDialog.dismiss();
                    postAskQuesData(titles, content);
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAskDialog.dismiss();
            }
        });

        mAskDialog.show();
    }

    // 分享弹框
    private void showShareDialog() {
        // Builds a full-width dialog at the bottom with six targets: five rows call share with
        // their platform name, and the last one uses the system share. None of the clicks
        // dismisses the dialog.
        final Dialog mShareDialog = new Dialog(this);
        mShareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mShareDialog.setContentView(R.layout.dialog_share);
        Window dialogWindow = mShareDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        lp.width = ScreenUtils.getScreenWidth(this);
        dialogWindow.setAttributes(lp);

        LinearLayout llWeChatFrd = (LinearLayout) mShareDialog.findViewById(R.id.llWeChatFrd);
        LinearLayout llWeChatFrdQuan = (LinearLayout) mShareDialog.findViewById(R.id.llWeChatFrdQuan);
        LinearLayout llQQQone = (LinearLayout) mShareDialog.findViewById(R.id.llQQQone);
        LinearLayout llQQFrd = (LinearLayout) mShareDialog.findViewById(R.id.llQQFrd);

        LinearLayout llShortMes = (LinearLayout) mShareDialog.findViewById(R.id.llShortMes);
        LinearLayout llOther = (LinearLayout) mShareDialog.findViewById(R.id.llOther);

        llWeChatFrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(Wechat.NAME);
            }
        });

        llWeChatFrdQuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(WechatMoments.NAME);
            }
        });

        llQQQone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(QZone.NAME);
            }
        });

        llQQFrd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(QQ.NAME);
            }
        });

        llShortMes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share(ShortMessage.NAME);
            }
        });

        llOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareOther();
            }
        });

        mShareDialog.show();
    }

    /**
     * Starts from plain text with the stored title and content, then adjusts by target: both
     * WeChat platforms send a web page with the download link and the logo, SMS keeps the text,
     * and every other platform gets the app name, the link as title URL, the sign text and the
     * logo. The identity comparisons match because the callers pass the platforms' NAME constants
     * themselves.
     */
    private void share(String type) {
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setTitle(shareTitle);
        shareParams.setText(shareContent);
        shareParams.setShareType(Platform.SHARE_TEXT);
        if (type == Wechat.NAME || type == WechatMoments.NAME) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
            shareParams.setUrl(WebConfig.QR_Down_URL);
            shareParams.setImageUrl(getString(R.string.logo_url));// 网络图片
        } else if (type == ShortMessage.NAME) {
            shareParams.setText(shareContent);
        } else {
            shareParams.setTitle(getString(R.string.app_name));
            shareParams.setTitleUrl(WebConfig.QR_Down_URL);
            shareParams.setText(getString(R.string.sign));
            shareParams.setImageUrl(getString(R.string.logo_url));// 网络图片
        }

        // WeChat platforms are fetched without the context argument, and all others with it.
        Platform platform = ShareSDK.getPlatform(this, type);
        if (type == Wechat.NAME || type == WechatMoments.NAME)
            platform = ShareSDK.getPlatform(type);

        platform.setPlatformActionListener(this);
        platform.share(shareParams);
    }

    /**
     * Hands the download link and the app name to PublicMethod.systemShareText.
     */
    private void shareOther() {
        PublicMethod.systemShareText(this, WebConfig.QR_Down_URL, getString(R.string.app_name));
    }

    /**
     * Each share callback packs a result code into arg1 (1 complete, 2 error, 3 cancel) and passes
     * the message to UIHandler with this activity as the callback, so handleMessage shows the
     * toast.
     */
    @Override
    public void onCancel(Platform platform, int action) {
        Message msg = new Message();
        msg.arg1 = 3;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        Message msg = new Message();
        msg.arg1 = 1;
        msg.arg2 = action;
        msg.obj = platform;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * The error variant carries the Throwable in obj instead of the platform; handleMessage reads
     * only arg1.
     */
    @Override
    public void onError(Platform platform, int action, Throwable t) {
        t.printStackTrace();
        Message msg = new Message();
        msg.arg1 = 2;
        msg.arg2 = action;
        msg.obj = t;
        UIHandler.sendMessage(msg, this);
    }

    /**
     * Maps arg1 to the success, failure or cancel toast; any other code shows nothing.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.arg1) {
            case 1: {
                // 成功
                PublicMethod.cusToast(this, "分享成功", Toast.LENGTH_SHORT);
            }
            break;
            case 2: {
                // 失败
                PublicMethod.cusToast(this, "分享失败", Toast.LENGTH_SHORT);
            }
            break;
            case 3: {
                // 取消
                PublicMethod.cusToast(this, "分享取消", Toast.LENGTH_SHORT);
            }
            break;
        }

        return false;
    }

    // 提问
    private void postAskQuesData(final String title, final String content) {
        // Posts the question as form fields with the custom headers; on flag 200 it confirms and
        // reloads the ask fragment's list, and errors are ignored. Volley builds the body from
        // getParams when it sends the request, so courseOutLineId is whatever mChapterID holds at
        // that moment.
        if (PublicMethod.isNetworkAvailable(this)) {
            try {
                String url = "http://www.course-host.example/education_v4/app/question/appSaveQuestionAndAnswer.html";
                StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject != null && jsonObject.getString("flag").equals("200")) {
                                PublicMethod.cusToast(CourseDetailActivity.this, getString(R.string.ask_ques_sucess), Toast.LENGTH_SHORT);
                                // mAsk exists only after initTab, that is, after the course info
                                // has loaded.
                                mAsk.initData(2);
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
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        return BusinessUtils.getCusHeader(CourseDetailActivity.this, 1);
                    }

                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("courseOutLineId", mChapterID);
                        map.put("title", title);
                        map.put("content", content);
                        return map;
                    }
                };

                CusQuesApplication.getInstance().addToRequestQueue(objRequest, "courseask_post_ask");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Toggles the control bars with slide animations. If the bottom bar is visible, both bars
     * leave (the top bar only in full screen) and are set GONE when their animation ends.
     * Otherwise both are shown at once, animated in, and a hide is scheduled 5 s later. The bottom
     * bar's visibility decides the direction for both bars.
     */
    private void showOrHide() {
        if (mBottomView.getVisibility() == View.VISIBLE) {
            if (isFull) {
                mTopView.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_top);
                animation.setAnimationListener(new AnimationImp() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        super.onAnimationEnd(animation);

                        mTopView.setVisibility(View.GONE);
                    }
                });
                mTopView.startAnimation(animation);
            }

            mBottomView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_leave_from_bottom);
            animation.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);

                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(animation);
        } else {
            if (isFull) {
                mTopView.setVisibility(View.VISIBLE);
                mTopView.clearAnimation();
                Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_top);
                mTopView.startAnimation(animation);
            }

            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(animation);

            /**
             * 延迟消失
             */
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, 5000);
        }
    }

    /**
     * Empty listener, so the hide animations above override only onAnimationEnd.
     */
    private class AnimationImp implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {

        }

    }

    /**
     * Gives the ask fragment the selected outline id and reloads its list; mAsk must already
     * exist, which holds only after initTab.
     */
    private void updateCourseAskFragmentList() {
        mAsk.mChapterID = mChapterID;
        mAsk.initData(2);
    }

    /**
     * Called through FragmentCallBack to switch chapters: it takes the new path, the resume time
     * cut to whole seconds and the video id, then reloads the player. A null bundle is ignored; a
     * missing playTime key reads as 0, so playback starts at the beginning.
     */
    @Override
    public void callbackSetVideoUrl(Bundle bundle) {
        if (bundle != null) {
            videoUrl = bundle.getString("videoUrl");
            playTime = (int) bundle.getDouble("playTime");
            mVideoID = bundle.getString("videoID");

            playVideo();
        }
    }

    /**
     * Called through FragmentCallBack when a chapter is chosen for questions; the id also becomes
     * the outline sent with later questions.
     */
    @Override
    public void callbackSetAskList(Bundle bundle) {
        if (bundle != null) {
            mChapterID = bundle.getString("chapterID");

            updateCourseAskFragmentList();
        }
    }

    /**
     * Looks up the saved play time of one video and writes data.time, defaulting to 0, into every
     * chapter in mCourseChapterList with that video id. The list is scanned when the response
     * arrives, so chapters added after the request was sent are matched too. A response with no
     * data object changes nothing, and errors are ignored.
     */
    private void getVideoLookTime(final String videoId) {
        String url = "http://www.course-host.example/education_v4/app/vidoePlayRecord/userSetting/findVidoePlayTime.html?videoId=" + videoId;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                JSONObject data = jsonObject.optJSONObject("data");
                for (CourseChapter chapter : mCourseChapterList) {
                    if (data != null && videoId.equals(chapter.getVideoID())) {
                        chapter.setVideoCurtime(data.optDouble("time", 0));
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return BusinessUtils.getCusHeader(CourseDetailActivity.this, 1);
            }
        };

        CusQuesApplication.getInstance().addToRequestQueue(request, "time");
    }
}
