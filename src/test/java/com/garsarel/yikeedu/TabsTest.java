/*
 * Exercises the user centre's course and teacher lists, reached from the index screen through
 * users. It seeds extra courses, play records and subscriptions into the shared store first. Lists
 * are read through texts, which builds every adapter row, so rows off screen count too. Paging is
 * checked as 15 rows per page, alongside search, the filter popup's two tabs and tags, and how
 * lists recover when the server is stopped or answers with no data. The default time zone is
 * pinned to Asia/Shanghai for each test and restored afterwards, because the expected date strings
 * depend on it.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTest {
    private TimeZone zone;

    @Before
    public void fixZone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void recommendTabListsCoursesAndTeachers() throws Exception {
        login("student1", "123456");
        // The added course has the latest release date, so it heads the latest-course list, and it
        // belongs to teacher 1, so it also joins that teacher's courses.
        addCourse("21", "心理健康教育", "1", 1440000000000L);
        Activity users = users(0);
        AbsListView last = users.findViewById(R.id.lvLastCourse), teachers = users.findViewById(R.id.lvTeacher);
        waitFor(() -> texts(last, R.id.tvTitles).size() == 6 && texts(teachers, R.id.tvTeacherName).size() == 4);
        // Titles longer than ten characters are cut to ten plus "...". For example, "Python 编程基"
        // is exactly ten characters, counting the space.
        assertEquals(Arrays.asList("心理健康教育", "学习动机与激励", "SQL 查询入门", "CSS 布局实战", "有效教学策略", "Python 编程基..."),
                texts(last, R.id.tvTitles));
        assertEquals(Arrays.asList("王建国", "陈晓燕", "张伟", "孙丽"), texts(teachers, R.id.tvTeacherName));

        users.findViewById(R.id.tvLastMore).performClick();
        MoreLastCourseActivity more = next(users, MoreLastCourseActivity.class);
        AbsListView all = more.findViewById(R.id.more_last_course);
        // Fifteen courses on the first page, then 21 after one more page: the 20 seeded courses
        // plus the added one.
        waitFor(() -> texts(all, R.id.tvTitles).size() == 15);
        all.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> texts(all, R.id.tvTitles).size() == 21);
        assertEquals("心理健康教育", texts(all, R.id.tvTitles).get(0));
        assertEquals("马克思主义基本原理", texts(all, R.id.tvTitles).get(20));

        users.findViewById(R.id.tvTeacherMore).performClick();
        MoreTeacherActivity moreTeachers = next(users, MoreTeacherActivity.class);
        AbsListView lvTeachers = moreTeachers.findViewById(R.id.lvTeacherData);
        waitFor(() -> texts(lvTeachers, R.id.tvTeacherName).size() == 4);
        assertEquals(Arrays.asList("教育学教授，主讲教育心理学。", "英语讲师，擅长听说教学。", "计算机讲师。", "暂无简介"),
                texts(lvTeachers, R.id.tvIntro));

        teachers.performItemClick(null, 0, 0);
        TeacherCourseActivity one = next(users, TeacherCourseActivity.class);
        assertEquals("王建国", ((TextView) one.findViewById(R.id.tvTitle)).getText().toString());
        AbsListView courses = one.findViewById(R.id.lvCourseData);
        // Teacher 1 has six courses here, the added one included; the network test later sees five
        // without it.
        waitFor(() -> texts(courses, R.id.tvTitles).size() == 6);
        assertEquals(Arrays.asList("心理健康教育", "学习动机与激励", "英语口语进阶", "HTML 网页设计", "Word 与 Exc...", "马克思主义基本原理"),
                texts(courses, R.id.tvTitles));
        assertEquals(Arrays.asList("王建国", "王建国", "王建国", "王建国", "王建国", "王建国"), texts(courses, R.id.tvTeacherName));
    }

    @Test
    public void foundTabSearchesAndFilters() throws Exception {
        login("student1", "123456");
        Activity users = users(1);
        AbsListView lv = users.findViewById(R.id.lvCourseData);
        waitFor(() -> texts(lv, R.id.tvTitles).size() == 15);
        ListAdapter before = lv.getAdapter();
        ((EditText) users.findViewById(R.id.etSearch)).setText("英语");
        // A new search or filter result replaces the adapter object, so waiting for a different
        // adapter marks the reply's arrival.
        waitFor(() -> lv.getAdapter() != before);
        assertEquals(Arrays.asList("学术英语写作", "英语口语进阶", "英语阅读与写作", "英语听力入门"), texts(lv, R.id.tvTitles));
        assertEquals(View.VISIBLE, users.findViewById(R.id.ivClear).getVisibility());
        ListAdapter searched = lv.getAdapter();
        users.findViewById(R.id.ivClear).performClick();
        waitFor(() -> lv.getAdapter() != searched);
        assertEquals(15, texts(lv, R.id.tvTitles).size());

        users.findViewById(R.id.ivFilter).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tags = pop.getContentView().findViewById(R.id.flowlayoutTag);
        assertTrue(((RadioButton) pop.getContentView().findViewById(R.id.btnPub)).isChecked());
        assertEquals(Arrays.asList("全部", "思想政治", "马克思主义原理", "中国近代史", "大学英语", "英语听说", "英语读写",
                "计算机基础", "办公软件", "程序设计入门"), tagTexts(tags));
        ListAdapter unfiltered = lv.getAdapter();
        // Tag 7 on the first tab is 计算机基础. Choosing a tag closes the popup and lists only matching
        // courses.
        tags.getChildAt(7).performClick();
        waitFor(() -> lv.getAdapter() != unfiltered);
        assertFalse(pop.isShowing());
        assertEquals(Arrays.asList("Python 编程基...", "PPT 演示设计", "Java 程序设计入...", "Word 与 Exc..."), texts(lv, R.id.tvTitles));

        users.findViewById(R.id.ivFilter).performClick();
        PopupWindow pop2 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ViewGroup tags2 = pop2.getContentView().findViewById(R.id.flowlayoutTag);
        ListAdapter pub = lv.getAdapter();
        pop2.getContentView().findViewById(R.id.btnPro).performClick();
        waitFor(() -> lv.getAdapter() != pub);
        assertEquals(Arrays.asList("全部", "教育学", "教育心理学", "课程与教学论", "信息技术", "网页设计", "数据库"), tagTexts(tags2));
        ListAdapter pro = lv.getAdapter();
        // Tag 6 on the second tab is 数据库, which matches two courses.
        tags2.getChildAt(6).performClick();
        waitFor(() -> lv.getAdapter() != pro);
        assertEquals(Arrays.asList("SQL 查询入门", "数据库基础"), texts(lv, R.id.tvTitles));

        // switching the tab starts again from page 1 of "全部"
        users.findViewById(R.id.ivFilter).performClick();
        View pop3 = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListAdapter db = lv.getAdapter();
        // Switching back resets the selection to the first tag, drawn in white as selected, and
        // reloads page one. The load-more click then gives 20 rows, and switching tabs again
        // resets to 15.
        pop3.findViewById(R.id.btnPub).performClick();
        waitFor(() -> lv.getAdapter() != db);
        assertEquals(15, texts(lv, R.id.tvTitles).size());
        TextView all = (TextView) ((ViewGroup) pop3.findViewById(R.id.flowlayoutTag)).getChildAt(0);
        assertEquals(app().getResources().getColor(R.color.white), all.getCurrentTextColor());
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> texts(lv, R.id.tvTitles).size() == 20);
        ListAdapter paged = lv.getAdapter();
        pop3.findViewById(R.id.btnPro).performClick();
        waitFor(() -> lv.getAdapter() != paged);
        assertEquals(15, texts(lv, R.id.tvTitles).size());
    }

    @Test
    public void foundTabFailedAndEmptyReplies() throws Exception {
        login("student1", "123456");
        // The server stops before the screen opens, so the first load fails. The loading view must
        // still hide, the footer return to rest, and the filter popup still open.
        server.stop();
        Activity users = users(1);
        AbsListView lv = users.findViewById(R.id.lvCourseData);
        View load = ((View) lv.getParent()).findViewById(R.id.llLoad);
        waitFor(() -> load.getVisibility() == View.GONE);
        assertTrue(ShadowToast.showedToast(app().getString(R.string.get_data_error)));
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        assertEquals("查看更多", ((TextView) lv.findViewById(R.id.xlistview_footer_hint)).getText().toString());
        users.findViewById(R.id.ivFilter).performClick();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        // A server answering every path with flag 200, zero pages and null data must make the list
        // show its no-data view.
        HttpServer empty = answering("/", "{\"flag\":\"200\",\"totalPage\":0,\"data\":null}");
        ((EditText) users.findViewById(R.id.etSearch)).setText("量子");
        View none = ((View) lv.getParent()).findViewById(R.id.llNotData);
        waitFor(() -> none.getVisibility() == View.VISIBLE);
        empty.stop(0);
    }

    @Test
    public void historyListsPlayRecordsLatestFirst() throws Exception {
        login("student1", "123456");
        synchronized (store) {
            // Two play records: one for user 1 (student1) and one for user 5.
            store.playRecords.add(record("1", "3", "1008", 1433300000000L));
            store.playRecords.add(record("5", "5", "1017", 1433400000000L));
        }
        Activity users = users(0);
        users.findViewById(R.id.ivHistory).performClick();
        HistoryCourseActivity history = next(users, HistoryCourseActivity.class);
        AbsListView lv = history.findViewById(R.id.history);
        waitFor(() -> texts(lv, R.id.tvTitles).size() == 3);
        assertEquals(Arrays.asList("英语听力入门", "有效教学策略", "SQL 查询入门"), texts(lv, R.id.tvTitles));
        assertEquals(Arrays.asList("张伟", "陈晓燕", "孙丽"), texts(lv, R.id.tvTeacherName));
        assertEquals(Arrays.asList("2015-01-10 18:00:00", "2015-05-01 18:00:00", "2015-05-07 18:00:00"), texts(lv, R.id.tvAddTime));
    }

    @Test
    public void studyRecordListsSubscribedCourses() throws Exception {
        login("student1", "123456");
        JsonObject sub = new JsonObject();
        sub.addProperty("userId", "1");
        sub.addProperty("courseId", "3");
        sub.addProperty("time", 1433300000000L);
        synchronized (store) {
            store.subscriptions.add(sub);
        }
        Activity users = users(3);
        users.findViewById(R.id.rlMyCourse).performClick();
        RecordCourseActivity record = next(users, RecordCourseActivity.class);
        AbsListView lv = record.findViewById(R.id.record);
        waitFor(() -> texts(lv, R.id.tvTitles).size() == 3);
        assertEquals(Arrays.asList("英语听力入门", "学习动机与激励", "CSS 布局实战"), texts(lv, R.id.tvTitles));
        // Visibility is compared as numbers in text form; 0 is View.VISIBLE.
        assertEquals(Arrays.asList("0", "0", "0"), visibility(lv, R.id.ivColloge));
    }

    @Test
    public void courseRowsCutLongTitlesAndFormatDates() throws Exception {
        login("student1", "123456");
        // The first title is ten characters and stays whole; the second is eleven and is cut to
        // ten plus "...". The release stamps render as yyyy-MM-dd HH:mm:ss in the pinned zone.
        addCourse("21", "统计学原理与方法概论", "1", 1425733509000L);
        addCourse("22", "统计学原理与方法新概论", "1", 1425690303000L);
        Activity users = users(1);
        AbsListView lv = users.findViewById(R.id.lvCourseData);
        waitFor(() -> texts(lv, R.id.tvTitles).size() == 15);
        ListAdapter before = lv.getAdapter();
        ((EditText) users.findViewById(R.id.etSearch)).setText("统计学");
        waitFor(() -> lv.getAdapter() != before);
        assertEquals(Arrays.asList("统计学原理与方法概论", "统计学原理与方法新概..."), texts(lv, R.id.tvTitles));
        assertEquals(Arrays.asList("2015-03-07 21:05:09", "2015-03-07 09:05:03"), texts(lv, R.id.tvAddTime));
    }

    @Test
    public void listsStopLoadingAndSayWhenTheNetworkFails() throws Exception {
        login("student1", "123456");
        Activity users = users(0);
        AbsListView teachers = users.findViewById(R.id.lvTeacher);
        waitFor(() -> texts(teachers, R.id.tvTeacherName).size() == 4);
        users.findViewById(R.id.tvLastMore).performClick();
        AbsListView more = next(users, MoreLastCourseActivity.class).findViewById(R.id.more_last_course);
        users.findViewById(R.id.tvTeacherMore).performClick();
        AbsListView moreTeachers = next(users, MoreTeacherActivity.class).findViewById(R.id.lvTeacherData);
        teachers.performItemClick(null, 0, 0);
        AbsListView courses = next(users, TeacherCourseActivity.class).findViewById(R.id.lvCourseData);
        // All three lists must have loaded their first page before the server stops, so only their
        // load-more calls fail.
        waitFor(() -> texts(more, R.id.tvTitles).size() == 15 && texts(moreTeachers, R.id.tvTeacherName).size() == 4
                && texts(courses, R.id.tvTitles).size() == 5);
        server.stop();
        for (AbsListView lv : Arrays.asList(more, moreTeachers, courses)) {
            // Toasts are reset per list, so the awaited error toast comes from that list's own
            // failed load.
            ShadowToast.reset();
            loadMoreStops(lv);
            waitFor(() -> app().getString(R.string.get_data_error).equals(ShadowToast.getTextOfLatestToast()));
        }
        // no network from the start: loading more must not crash; each tab of my courses shows its own list
        users.findViewById(R.id.tvTabMy).performClick();
        users.findViewById(R.id.rlMyCourse).performClick();
        loadMoreStops(next(users, RecordCourseActivity.class).findViewById(R.id.record));
        My_courseActivity my = Robolectric.buildActivity(My_courseActivity.class).setup().get();
        ViewPager vp = my.findViewById(R.id.my_course_viewPager);
        // Both pager pages are built, so both lists can be found and tapped with no server.
        loadMoreStops(my.findViewById(R.id.house));
        loadMoreStops(my.findViewById(R.id.record));
        assertEquals(0, vp.getCurrentItem());
        assertTrue(shown(vp).findViewById(R.id.house) != null);
        my.findViewById(R.id.record_lin).performClick();
        // Idling for two seconds lets the pager's scroll to the second page finish before the
        // shown page is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertTrue(shown(vp).findViewById(R.id.record) != null);
    }

    /** Taps the list's "more" footer; the footer must go back to its resting text. */
    private static void loadMoreStops(AbsListView lv) throws Exception {
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        TextView hint = lv.findViewById(R.id.xlistview_footer_hint);
        waitFor(() -> "查看更多".equals(hint.getText().toString()));
    }

    /** The page the pager shows, once its scroll has run (as drawing would run it). */
    private static View shown(ViewPager vp) {
        vp.computeScroll();
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getScrollX()) return vp.getChildAt(i);
        }
        return null;
    }

    /** Index screen -> logo -> user centre, on the given tab. */
    private Activity users(int tab) {
        Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.ivLogo).performClick();
        Activity users = next(index, UsersActivity.class);
        // Tab indexes follow this array, so tab 0 is tvTabTuiJian and tab 3 is tvTabMy.
        int[] ids = {R.id.tvTabTuiJian, R.id.tvTabFound, R.id.tvTabLife, R.id.tvTabMy};
        users.findViewById(ids[tab]).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return users;
    }

    /**
     * A deep copy of the first stored course keeps every other field valid. Only the id, title,
     * teacher and release date change, and the copy is appended.
     */
    private void addCourse(String id, String title, String teacherId, long releaseDate) {
        synchronized (store) {
            JsonObject c = store.courses.get(0).deepCopy();
            c.addProperty("id", id);
            c.addProperty("coursetitle", title);
            c.addProperty("teacherId", teacherId);
            c.addProperty("releaseDate", releaseDate);
            store.courses.add(c);
        }
    }

    private static JsonObject record(String userId, String courseId, String outlineId, long updated) {
        JsonObject r = new JsonObject();
        r.addProperty("userId", userId);
        r.addProperty("courseId", courseId);
        r.addProperty("outlineId", outlineId);
        r.addProperty("time", 30.0);
        r.addProperty("updated", updated);
        return r;
    }

    /** The rows' adapter (without the list's header and footer). */
    private static ListAdapter rows(AbsListView lv) {
        ListAdapter a = (ListAdapter) lv.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The text of one view in every row, as the adapter draws it. */
    private static List<String> texts(AbsListView lv, int id) {
        ListAdapter a = rows(lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            out.add(((TextView) a.getView(i, null, lv).findViewById(id)).getText().toString());
        }
        return out;
    }

    private static List<String> visibility(AbsListView lv, int id) {
        ListAdapter a = rows(lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.getCount(); i++) {
            out.add(String.valueOf(a.getView(i, null, lv).findViewById(id).getVisibility()));
        }
        return out;
    }

    /**
     * Reads the tag views in child order, which is the order the popup lays them out.
     */
    private static List<String> tagTexts(ViewGroup tags) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            out.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return out;
    }
}
