/*
 * Exercises the course detail screen and the screens it leads to against the server's Store. It
 * covers chapter playback, where pausing saves a play record that the next visit resumes from,
 * subscription toggling and its result back to the course list, questions and answers with paging
 * footers, sharing, courseware and what a guest may play. open() builds the screen and waits for
 * its chapter adapter, and row() builds a fresh view of a data row. items() counts data rows,
 * stored() scans a Store list under its lock, and prepared() fires the video's prepared callback
 * and reads back where playback stands.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.garsarel.yikeedu.utils.WebConfig;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CourseDetailTest extends AppTest {
    /**
     * The base that chapter video paths are joined to: a videoPath of video/c3_1_1.mp4 plays as
     * VIDEO plus c3_1_1.mp4.
     */
    static final String VIDEO = "http://www.course-host.example/education_resources/video/";

    @Test
    public void detailShowsChaptersPlaysAndResumes() throws Exception {
        // Timer threads alive before the test, compared at the end to show that the screen's own
        // timers are gone.
        Set<Thread> timers = timers();
        login("student1", "123456");
        ActivityController<CourseDetailActivity> c = open("3", 0);
        CourseDetailActivity a = c.get();
        assertEquals("英语听力入门", text(a.findViewById(R.id.tvTitle)));
        ListView chapters = a.findViewById(R.id.lvChapterData);
        // Chapter headings and their sections share one list, so 第2章 is row 3 and its first
        // section is row 4.
        assertEquals(6, chapters.getAdapter().getCount());
        assertEquals("第2章", text(row(chapters, 3), R.id.tvSection));
        assertEquals("2.1 第1节", text(row(chapters, 4), R.id.tvSection));
        VideoView video = a.findViewById(R.id.videoview);
        // On a first visit, the first section of the first chapter is loaded.
        assertEquals(VIDEO + "c3_1_1.mp4", shadowOf(video).getVideoPath());

        a.findViewById(R.id.id_tab_intro_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The intro sits on a ViewPager page, found by a view it holds.
        View intro = page(a, R.id.tvCourseTitle);
        assertEquals("张伟", text(intro, R.id.tvTeacherName));
        assertEquals("《英语听力入门》面向初学者，共2章。", text(intro, R.id.tvIntro).trim());

        chapters.performItemClick(row(chapters, 4), 4, 4);
        assertEquals(VIDEO + "c3_2_1.mp4", shadowOf(video).getVideoPath());
        video.seekTo(42000);
        // Pausing saves the position as a play record in seconds: 42000 ms is stored as 42.0 for
        // section 1011.
        c.pause();
        waitFor(() -> stored(store.playRecords, "userId", "1", "courseId", "3", "outlineId", "1011", "time", "42.0"));

        // the next visit resumes 2.1; 1.1 is watched to 15 s
        ActivityController<CourseDetailActivity> bc = open("3", 0);
        // The second visit reopens the section of the last record; row 4 gets the played colour,
        // while unwatched row 1 does not.
        CourseDetailActivity b = bc.get();
        VideoView again = b.findViewById(R.id.videoview);
        assertEquals(VIDEO + "c3_2_1.mp4", shadowOf(again).getVideoPath());
        ListView list = b.findViewById(R.id.lvChapterData);
        int played = b.getResources().getColor(R.color.title_view_bg_old);
        assertEquals(played, ((TextView) row(list, 4).findViewById(R.id.tvSection)).getCurrentTextColor());
        assertTrue(played != ((TextView) row(list, 1).findViewById(R.id.tvSection)).getCurrentTextColor());
        // 42000 shows that the video seeks to the saved position once it is prepared.
        assertEquals(42000, prepared(again));
        list.performItemClick(row(list, 1), 1, 1);
        again.seekTo(15000);
        bc.pause();
        // Section 1.1 has id 1008, and its 15 s is saved as 15.0.
        waitFor(() -> stored(store.playRecords, "userId", "1", "courseId", "3", "outlineId", "1008", "time", "15.0"));

        // the visit after resumes 1.1 and saves under its video; each chapter picked starts where it was left
        ActivityController<CourseDetailActivity> cc = open("3", 0);
        VideoView third = cc.get().findViewById(R.id.videoview);
        // The latest record, 1008 at 15 s, now decides what opens.
        assertEquals(VIDEO + "c3_1_1.mp4", shadowOf(third).getVideoPath());
        assertEquals(15000, prepared(third));
        third.seekTo(20000);
        cc.pause();
        // A later pause saves 20.0 for the same section.
        waitFor(() -> stored(store.playRecords, "userId", "1", "courseId", "3", "outlineId", "1008", "time", "20.0"));
        cc.resume();
        ListView last = cc.get().findViewById(R.id.lvChapterData);
        // After resuming, picking 2.1 seeks to that section's own record of 42 s, not to where 1.1
        // stopped.
        last.performItemClick(row(last, 4), 4, 4);
        assertEquals(VIDEO + "c3_2_1.mp4", shadowOf(third).getVideoPath());
        assertEquals(42000, prepared(third));

        // leaving stops the progress timers of every video played
        bc.stop().destroy();
        cc.pause().stop().destroy();
        // Passes only once every remaining Timer- thread is one that was alive before the test.
        waitFor(() -> timers.containsAll(timers()));
    }

    private static Set<Thread> timers() {
        // java.util.Timer names its unnamed threads Timer- followed by a number, which is what the
        // prefix picks out of all live threads.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).collect(Collectors.toSet());
    }

    @Test
    public void withoutAutoPlayPlayStartsWhereLeft() throws Exception {
        login("student1", "123456");
        Activity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The settings switch is clicked once, turning auto play off for the videos opened after
        // it.
        users.findViewById(R.id.rlSysSet).performClick();
        next(users, SysSetActivity.class).findViewById(R.id.switchAutoPlay).performClick();
        CourseDetailActivity d = open("20", 0).get();
        VideoView video = d.findViewById(R.id.videoview);
        // Course 20 opens at its saved 125 s but stays paused.
        assertEquals(125000, prepared(video));
        assertFalse(video.isPlaying());
        // The total time follows the 600000 ms duration that prepared() sets.
        assertEquals(mmss(600000), text(d.findViewById(R.id.total_time)));
        d.findViewById(R.id.play_btn).performClick();
        assertTrue(video.isPlaying());
        // Play starts from the saved position, so the clock reads the mmss text for 125000 ms.
        waitFor(() -> text(d.findViewById(R.id.play_time)).equals(mmss(125000)));
    }

    private static String mmss(long ms) {
        return new SimpleDateFormat("mm:ss").format(new Date(ms));
    }

    @Test
    public void chapterWithoutSubChaptersKeepsTheRest() throws Exception {
        // A separate server answers the course query with a chapter c2 that has no sunOutline. The
        // JSON is written with single quotes and turned into double ones, and answering() also
        // points the proxy at this server.
        HttpServer own = answering("/education_v4/app/course/userSetting/courseInfoQuery.html", ("{'flag':'200','data':{'courseInfo':{'courseTitle':'T'},'courseOutlineInfo':[{'id':'1','name':'c1','sunOutline':"
                    + "[{'id':'2','name':'c1.1','videoId':'v1','videoPath':'video/c3_1_1.mp4'}]},{'id':'3','name':'c2'},{'id':'4','name':'c3',"
                    + "'sunOutline':[{'id':'5','name':'c3.1','videoId':'v2','videoPath':'video/c3_2_1.mp4'}]}]}}").replace('\'', '"'));
        try {
            CourseDetailActivity d = open("3", 0).get();
            ListView chapters = d.findViewById(R.id.lvChapterData);
            // The bare chapter keeps its own row and the next chapter still lists its section: c1,
            // c1.1, c2, c3, c3.1, so c3.1 is row 4.
            assertEquals(5, chapters.getAdapter().getCount());
            assertEquals("c3.1", text(row(chapters, 4), R.id.tvSection));
            assertEquals(VIDEO + "c3_1_1.mp4", shadowOf((VideoView) d.findViewById(R.id.videoview)).getVideoPath());
        } finally {
            // Stopping in finally frees the port even when an assertion fails; the next test's
            // setup points the proxy at its own server.
            own.stop(0);
        }
    }

    /** Where the video stands once it is prepared. */
    private static int prepared(VideoView video) {
        // The duration is set first so that seeks up to 600 s fit. The screen's listener is then
        // called with a null player, and wherever it seeks is read back as the current position.
        shadowOf(video).setDuration(600000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        return video.getCurrentPosition();
    }

    @Test
    public void subscribeAndUnsubscribeReachServerAndList() throws Exception {
        login("student1", "123456");
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        ListView courses = index.findViewById(R.id.lvCourseData);
        // Waits until the course list adapter holds more than four items.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 4);
        assertEquals("SQL 查询入门", text(row(courses, 1), R.id.tvTitles));
        // A hidden mark means course 20 is not yet subscribed.
        assertEquals(View.GONE, row(courses, 1).findViewById(R.id.ivColloge).getVisibility());
        // The click position counts the header views, which row() already skips.
        courses.performItemClick(row(courses, 1), courses.getHeaderViewsCount() + 1, 0);
        // The list starts the detail screen for a result, and the detail is built here from that
        // intent.
        IntentForResult started = shadowOf(index).getNextStartedActivityForResult();
        CourseDetailActivity d = Robolectric.buildActivity(CourseDetailActivity.class, started.intent).setup().get();
        waitFor(() -> text(d.findViewById(R.id.tvTitle)).equals("SQL 查询入门"));

        // Both the top icon and the bottom bar toggle the subscription; each click waits for its
        // toast, then checks the Store and the bottom heart icon.
        d.findViewById(R.id.ivColloge).performClick();
        waitForToast(R.string.colloge_success);
        assertTrue(stored(store.subscriptions, "userId", "1", "courseId", "20"));
        ImageView heart = d.findViewById(R.id.ivCollogeBottom);
        assertEquals(R.mipmap.colloge_check, shadowOf(heart.getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.llColloage).performClick();
        waitForToast(R.string.colloge_cancel_success);
        assertFalse(stored(store.subscriptions, "userId", "1", "courseId", "20"));
        assertEquals(R.mipmap.colloge, shadowOf(heart.getDrawable()).getCreatedFromResId());
        d.findViewById(R.id.ivColloge).performClick();
        waitForToast(R.string.colloge_success);
        assertTrue(stored(store.subscriptions, "userId", "1", "courseId", "20"));

        // Returning finishes with RESULT_OK and isColloge set to 1, and passing that result to the
        // list shows the mark on row 1.
        d.findViewById(R.id.llReturn).performClick();
        assertTrue(d.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        assertEquals(1, shadowOf(d).getResultIntent().getIntExtra("isColloge", 0));
        shadowOf(index).receiveResult(started.intent, shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        assertEquals(View.VISIBLE, row(courses, 1).findViewById(R.id.ivColloge).getVisibility());
    }

    @Test
    public void askQuestionOnChapter() throws Exception {
        login("student1", "123456");
        CourseDetailActivity d = open("3", 0).get();
        d.findViewById(R.id.id_tab_ask_ll).performClick();
        ListView asks = d.findViewById(R.id.lvAskData);
        // 0 rather than -1 means the question adapter exists and holds no questions.
        waitFor(() -> items(asks) == 0);
        // Paging onto an empty page 2 must still hide the progress bar.
        asks.findViewById(R.id.xlistview_footer_content).performClick(); // 查看更多: page 2 is empty
        waitFor(() -> asks.findViewById(R.id.xlistview_footer_progressbar).getVisibility() == View.GONE);
        d.findViewById(R.id.llComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog refuses an empty title and then an empty content, each with its toast and
        // without a request.
        dialog.findViewById(R.id.btnSub).performClick();
        assertEquals(app().getString(R.string.inputasktitle), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etTitle)).setText("连读听不出来");
        dialog.findViewById(R.id.btnSub).performClick();
        assertEquals(app().getString(R.string.inputaskremark), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.etContent)).setText("有什么练习方法？");
        dialog.findViewById(R.id.btnSub).performClick();
        // A complete question closes the dialog at once and is saved against section 1008, the
        // section shown on opening.
        assertFalse(dialog.isShowing());
        waitForToast(R.string.ask_ques_sucess);
        assertTrue(stored(store.questions, "courseOutLineId", "1008", "userId", "1", "title", "连读听不出来", "content", "有什么练习方法？"));

        waitFor(() -> items(asks) == 1);
        assertEquals("连读听不出来", text(row(asks, 0), R.id.tvAskTitle));
        assertEquals("小明", text(row(asks, 0), R.id.tvUserNick));

        // With the server stopped, the next page fails with an error toast and the footer stops
        // loading.
        server.stop();
        asks.findViewById(R.id.xlistview_footer_content).performClick();
        waitForToast(R.string.get_data_error);
        assertEquals(View.GONE, asks.findViewById(R.id.xlistview_footer_progressbar).getVisibility());
    }

    @Test
    public void teacherAnswersAndAskerReadsIt() throws Exception {
        login("teacher1", "123456");
        Activity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        users.findViewById(R.id.rlUpdateInfo).performClick();
        PersonActivity profile = next(users, PersonActivity.class);
        // Waits until the teacher's profile has loaded and shows 300分.
        waitFor(() -> text(profile.findViewById(R.id.tvScore)).equals("300分"));
        CourseDetailActivity d = open("17", 0).get();
        d.findViewById(R.id.id_tab_ask_ll).performClick();
        ListView asks = d.findViewById(R.id.lvAskData);
        waitFor(() -> items(asks) == 1);
        asks.performItemClick(row(asks, 0), asks.getHeaderViewsCount(), 0);
        AskDetailActivity ask = next(d, AskDetailActivity.class);
        assertEquals("动机的分类", text(ask.findViewById(R.id.tvAskTitle)));
        // The answer button is shown to this teacher.
        assertEquals(View.VISIBLE, ask.findViewById(R.id.ivSubAnswer).getVisibility());
        ask.findViewById(R.id.ivSubAnswer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etContent)).setText("内部动机来自兴趣本身。");
        // Offline, the answer fails with a toast, and the dialog stays open with its text so it
        // can be sent again.
        offline(true);
        dialog.findViewById(R.id.btnSub).performClick();
        waitForToast(R.string.Task_failure);
        assertTrue(dialog.isShowing());
        assertEquals("内部动机来自兴趣本身。", text(dialog.findViewById(R.id.etContent)));
        offline(false);
        dialog.findViewById(R.id.btnSub).performClick();
        waitForToast(R.string.revert_ques_sucess);
        ListView list = ask.findViewById(R.id.lvRevertData);
        waitFor(() -> items(list) == 1);
        // no further answers, then no network: the footer stops loading either way
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // The footer is the adapter's last item, so its view is built from the last position.
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        // With no more answers the hint returns to 查看更多; offline, an error toast appears and the
        // hint is restored in the same way.
        waitFor(() -> "查看更多".equals(text(footer, R.id.xlistview_footer_hint)));
        offline(true);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        waitForToast(R.string.get_data_error);
        assertEquals("查看更多", text(footer, R.id.xlistview_footer_hint));
        offline(false);
        assertEquals(1, items(list));
        assertEquals("内部动机来自兴趣本身。", text(row(list, 0), R.id.tvRevertTitle));
        assertEquals("王建国", text(row(list, 0), R.id.tvUserNick));
        // The answer is saved for question 4 by user 2, and an unread ask message goes to user 4
        // with the question id in otherDecribe.
        assertTrue(stored(store.answers, "questionId", "4", "userId", "2", "content", "内部动机来自兴趣本身。"));
        assertTrue(stored(store.messages, "userId", "4", "code", "ask", "isRead", "0", "otherDecribe", "4"));

        // Clearing the yikeedu preferences drops the stored login.
        app().getSharedPreferences("yikeedu", 0).edit().clear().commit(); // log out
        login("society1", "123456");
        // Opens the question as a message would, with its id and isRead set to 0.
        Intent fromMessage = new Intent(app(), AskDetailActivity.class).putExtra("id", "4").putExtra("isRead", 0);
        AskDetailActivity read = Robolectric.buildActivity(AskDetailActivity.class, fromMessage).setup().get();
        ListView answers = read.findViewById(R.id.lvRevertData);
        waitFor(() -> items(answers) == 1 && text(read.findViewById(R.id.tvAskTitle)).equals("动机的分类"));
        assertEquals("内部动机来自兴趣本身。", text(row(answers, 0), R.id.tvRevertTitle));
        // This user gets no answer button, and opening the unread message marks it read on the
        // server.
        assertEquals(View.GONE, read.findViewById(R.id.ivSubAnswer).getVisibility());
        waitFor(() -> stored(store.messages, "userId", "4", "otherDecribe", "4", "isRead", "1"));
    }

    @Test
    public void recycledRowOfUserWithoutPhotoShowsNoOtherAvatar() throws Exception {
        // Under the store's lock, user 4 loses its photo, both questions move to section 1008 so
        // they show on course 3, and a copy of the first answer is added as answer 2 by user 5.
        synchronized (store) {
            store.users.get(4).addProperty("photo", ""); // student2 has no photo
            store.questions.get(0).addProperty("courseOutLineId", "1008");
            store.questions.get(1).addProperty("courseOutLineId", "1008");
            JsonObject a = store.answers.get(0).deepCopy();
            a.addProperty("id", "2");
            a.addProperty("userId", "5");
            a.addProperty("replyTime", 1433180000000L);
            store.answers.add(a);
        }
        CourseDetailActivity d = open("3", 0).get();
        d.findViewById(R.id.id_tab_ask_ll).performClick();
        ListView asks = d.findViewById(R.id.lvAskData);
        waitFor(() -> items(asks) == 2);
        // Binds row 0 into row 1's view once row 1's avatar has loaded.
        recycle(asks, 1, 0); // student1's row reused for student2's question
        asks.performItemClick(row(asks, 1), asks.getHeaderViewsCount() + 1, 0);
        AskDetailActivity ask = next(d, AskDetailActivity.class);
        ListView list = ask.findViewById(R.id.lvRevertData);
        waitFor(() -> items(list) == 2);
        recycle(list, 0, 1); // the teacher's row reused for student2's answer
    }

    /** Binds row {@code to} into the view of row {@code from} once that row's avatar has come. */
    private static void recycle(ListView list, int from, int to) throws Exception {
        // none is the avatar that a fresh view of row to shows. Waiting for row from's own picture
        // before the rebind means any picture left over from it would show as a mismatch.
        Bitmap none = avatar(row(list, to));
        View v = row(list, from);
        waitFor(() -> !avatar(v).sameAs(none));
        // Passing v as the convertView is the reuse that a scrolling list performs.
        list.getAdapter().getView(list.getHeaderViewsCount() + to, v, list);
        assertTrue(avatar(v).sameAs(none));
    }

    private static Bitmap avatar(View row) {
        // Assumes the avatar drawable is a BitmapDrawable and fails with ClassCastException
        // otherwise.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.ivUserHeader)).getDrawable()).getBitmap();
    }

    @Test
    public void shareCourse() throws Exception {
        CourseDetailActivity d = open("1", 0).get();
        // WeChat and QQ both toast success, and resetting between them makes the second check see
        // a new toast.
        d.findViewById(R.id.llShare).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.llWeChatFrd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        share.findViewById(R.id.llQQFrd).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        // Other opens a chooser that wraps a send intent whose text is the download URL from
        // WebConfig.
        share.findViewById(R.id.llOther).performClick();
        Intent chooser = shadowOf(d).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(WebConfig.QR_Down_URL, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void chapterCoursewareOpensServedPage() throws Exception {
        CourseDetailActivity d = open("3", 0).get();
        ListView chapters = d.findViewById(R.id.lvChapterData);
        // A chapter heading shows no buttons, while its first section shows the courseware link.
        assertEquals(View.GONE, row(chapters, 0).findViewById(R.id.llBtn).getVisibility());
        View keJian = row(chapters, 1).findViewById(R.id.tvKeJian);
        assertEquals(View.VISIBLE, keJian.getVisibility());
        keJian.performClick();
        KeJianActivity k = next(d, KeJianActivity.class);
        String url = shadowOf((WebView) k.findViewById(R.id.wvKeJian)).getLastLoadedUrl();
        assertEquals("http://www.edu-app.example/education_resources/courseware/c3_1.html", url);
        // The page is really fetched; HttpURLConnection honours the http.proxy system properties,
        // so the test server answers for that host.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = conn.getInputStream()) {
            assertEquals(200, conn.getResponseCode());
            assertTrue(in.readAllBytes().length > 0);
        }
    }

    @Test
    public void freeFlagDecidesWhatAGuestMayPlay() throws Exception {
        // This test does not log in, so the course is viewed as a guest.
        CourseDetailActivity d = open("5", 0).get();
        ListView chapters = d.findViewById(R.id.lvChapterData);
        VideoView video = d.findViewById(R.id.videoview);
        assertEquals(3, chapters.getAdapter().getCount());
        // Row 0 is a heading with no time, and row 2 is a section showing its 10:00 length.
        assertEquals(View.GONE, row(chapters, 0).findViewById(R.id.tvTimes).getVisibility());
        assertEquals("10:00", text(row(chapters, 2), R.id.tvTimes));
        // Row 2 is refused with a toast and the first section keeps playing, while row 1 is
        // allowed and toasts the change.
        chapters.performItemClick(row(chapters, 2), 2, 2);
        assertEquals(app().getString(R.string.not_play_video), ShadowToast.getTextOfLatestToast());
        assertEquals(VIDEO + "c5_1_1.mp4", shadowOf(video).getVideoPath());
        chapters.performItemClick(row(chapters, 1), 1, 1);
        assertEquals(app().getString(R.string.change_video), ShadowToast.getTextOfLatestToast());
    }

    /**
     * subscribe is passed as an int extra. Returns once the chapter list exists and has an
     * adapter, which means the course reply has arrived.
     */
    private ActivityController<CourseDetailActivity> open(String id, int subscribe) throws Exception {
        Intent intent = new Intent(app(), CourseDetailActivity.class).putExtra("id", id).putExtra("subscribe", subscribe);
        ActivityController<CourseDetailActivity> c = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        waitFor(() -> c.get().findViewById(R.id.lvChapterData) != null
                && ((ListView) c.get().findViewById(R.id.lvChapterData)).getAdapter() != null);
        return c;
    }

    /** A fresh view of the list's i-th data row (after any header). */
    private static View row(ListView list, int i) {
        // A null convertView gives a new view on each call, so changes to it never reach the views
        // on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private static int items(ListView list) {
        // -1 with no adapter keeps waits for 0 from passing before loading; otherwise header and
        // footer views are left out, so 4 items with one of each make 2.
        return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The ViewPager page that holds the given view. */
    private static View page(Activity a, int marker) {
        ViewGroup pager = a.findViewById(R.id.id_page_vp);
        // Checks each ViewPager child for the marker view and returns the first that holds it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(marker) != null) return pager.getChildAt(i);
        }
        throw new AssertionError("no page with that view");
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String text(View parent, int id) {
        return text(parent.findViewById(id));
    }

    private static void waitForToast(int res) throws Exception {
        waitFor(() -> app().getString(res).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Whether the server list holds an entry with these field values (pairs of key, value). */
    private boolean stored(List<JsonObject> list, String... kv) {
        // kv holds key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        synchronized (store) {
            outer:
            for (JsonObject o : list) {
                for (int i = 0; i < kv.length; i += 2) {
                    // A missing field or a different value skips to the next entry; values are
                    // compared through getAsString, so a numeric field is matched by its string
                    // form.
                    if (!o.has(kv[i]) || !o.get(kv[i]).getAsString().equals(kv[i + 1])) continue outer;
                }
                return true;
            }
            return false;
        }
    }
}
