/*
 * Drives the course screens against the test server and shared store from the base class, checking
 * paging, pull-to-refresh, subject filters, search, unread badges and the leave dialog. Expected
 * titles come from serverTitles, which filters, sorts and cuts the store's courses the way rows
 * show them, so most assertions compare against server data rather than fixed lists. The store is
 * changed under its lock while activities run, then a reload is forced by tapping, pulling, or
 * pausing and resuming. Helpers drive the lists through their own header and footer views, then
 * idle the main looper so posted results land before asserting.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class CourseListTest extends AppTest {
    /**
     * Kept from openIndex so a test can pause and resume the index screen to make it reload.
     */
    private ActivityController<IndexActivity> indexCtl;

    @Test
    public void courseListPagesRefreshesAndFilters() throws Exception {
        IndexActivity a = openIndex();
        ListView lv = (ListView) a.findViewById(R.id.lvCourseData);
        List<String> all = serverTitles("");
        assertEquals(20, all.size());
        // The first page holds 15 of the store's 20 courses; waitFor polls because rows arrive
        // from the server asynchronously.
        waitFor(() -> titles(lv).size() == 15);
        assertEquals(all.subList(0, 15), titles(lv));

        loadMore(lv);
        waitFor(() -> titles(lv).size() == 20);
        assertEquals(all, titles(lv));
        // Row titles longer than 10 characters keep their first 10 and gain "...", matching the
        // cut in serverTitles.
        assertEquals("Word 与 Exc...", titles(lv).get(15));
        // Reset so the next assertion sees only a toast raised by this tap.
        ShadowToast.reset();
        // With all 20 shown, a further tap adds no rows: only the toast appears and the count
        // stays at 20.
        loadMore(lv);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        assertEquals(20, titles(lv).size());

        // The new course's release date is the current time, so it sorts first and a refresh must
        // bring it to the top of a fresh 15-row first page.
        addCourse("新上线的课程");
        pull(lv);
        waitFor(() -> titles(lv).size() == 15 && titles(lv).get(0).equals("新上线的课程"));
        assertEquals(serverTitles("").subList(0, 15), titles(lv));

        // This tag selects subject id 201, whose two courses are listed newest first.
        tapTag(a, "英语听说");
        waitFor(() -> titles(lv).size() == 2);
        assertEquals(serverTitles("201"), titles(lv));
        assertEquals(List.of("英语口语进阶", "英语听力入门"), titles(lv));
        assertEquals(View.GONE, a.findViewById(R.id.llNotData).getVisibility());

        // Empties the subject behind the next tag, so that filter returns nothing and the empty
        // view replaces the list.
        synchronized (store) {
            store.courses.removeIf(c -> c.get("courseTypeId").getAsString().equals("302"));
        }
        tapTag(a, "程序设计入门");
        waitFor(() -> a.findViewById(R.id.llNotData).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, lv.getVisibility());
        assertEquals(0, titles(lv).size());

        // With the server down the load fails, yet the loading view must still hide and the error
        // toast appear.
        server.stop();
        tapTag(a, "全部");
        waitFor(() -> a.findViewById(R.id.llLoad).getVisibility() == View.GONE);
        assertEquals(a.getString(R.string.get_data_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchCoursesByName() throws Exception {
        IndexActivity a = openIndex();
        a.findViewById(R.id.ivSearch).performClick();
        SearchActivity s = next(a, SearchActivity.class);
        ListView lv = (ListView) s.findViewById(R.id.lvCourseData);
        TextView num = (TextView) s.findViewById(R.id.tvSearchResNum);

        // A blank query is refused locally, so the count label and the list stay empty.
        search(s, "   ");
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        assertEquals("", num.getText().toString());
        assertEquals(0, titles(lv).size());

        search(s, "英语");
        waitFor(() -> "(4条)".equals(num.getText().toString()));
        assertEquals(serverTitles("英语"), titles(lv));
        assertEquals(List.of("学术英语写作", "英语口语进阶", "英语阅读与写作", "英语听力入门"), titles(lv));

        search(s, "没有这门课");
        waitFor(() -> "(0条)".equals(num.getText().toString()));
        assertEquals(0, titles(lv).size());
        assertEquals(View.VISIBLE, s.findViewById(R.id.llNotData).getVisibility());

        // The lowercase query still finds the capitalised title, so the search ignores case;
        // serverTitles matches case-sensitively, hence the literal list.
        search(s, "python");
        waitFor(() -> "(1条)".equals(num.getText().toString()));
        assertEquals(List.of("Python 编程基..."), titles(lv));
        assertEquals(View.GONE, s.findViewById(R.id.llNotData).getVisibility());

        // A failed refresh must raise the error toast and put the header hint back to its idle
        // text.
        server.stop();
        pull(lv);
        waitFor(() -> "获取数据失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下拉刷新", ((TextView) lv.findViewById(R.id.xlistview_header_hint)).getText().toString());
    }

    @Test
    public void unreadBadgeFollowsServer() throws Exception {
        IndexActivity a = openIndex();
        View badge = a.findViewById(R.id.tvMesNum);
        waitFor(() -> badge.getVisibility() == View.VISIBLE);
        // User "1" starts with two unread messages in the store, which the badge reflects.
        assertEquals(2, unread("1"));

        a.findViewById(R.id.ivLogo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(UsersActivity.class.getName(), i.getComponent().getClassName());
        ActivityController<UsersActivity> users = Robolectric.buildActivity(UsersActivity.class, i).setup();
        ViewPager vp = (ViewPager) users.get().findViewById(R.id.vpUsers);
        // Page 0 carries the badge that tuiJianBadge finds; pages are built lazily, so the wait
        // allows for null.
        vp.setCurrentItem(0);
        waitFor(() -> tuiJianBadge(vp) != null && tuiJianBadge(vp).getVisibility() == View.VISIBLE);

        synchronized (store) {
            for (JsonObject m : store.messages) m.addProperty("isRead", 1);
        }
        assertEquals(0, unread("1"));
        // Each screen asks for the unread count again when resumed, so both are paused and resumed
        // after the store changes.
        indexCtl.pause().resume();
        waitFor(() -> badge.getVisibility() == View.GONE);
        users.pause().resume();
        waitFor(() -> tuiJianBadge(vp).getVisibility() == View.GONE);
    }

    @Test
    public void backAsksBeforeLeaving() throws Exception {
        IndexActivity a = openIndex();
        a.onBackPressed();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        // Cancel must close the dialog and keep the activity running.
        d.findViewById(R.id.btnCancel).performClick();
        assertFalse(d.isShowing());
        assertFalse(a.isFinishing());

        a.onBackPressed();
        Dialog d2 = ShadowDialog.getLatestDialog();
        // Each back press builds a new dialog rather than reshowing the old one.
        assertTrue(d2 != d && d2.isShowing());
        d2.findViewById(R.id.btnConfirm).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void loadMoreComputesNextPageFromListLength() throws Exception {
        // No login here: the search screen is built directly, and the added courses have unique
        // prefixes so each query matches only them.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ListView lv = (ListView) s.findViewById(R.id.lvCourseData);
        TextView num = (TextView) s.findViewById(R.id.tvSearchResNum);
        // Seven matches fit in one page of 15, so asking for more must only raise the toast.
        addCourses("Kappa", 7);
        search(s, "kappa");
        waitFor(() -> "(7条)".equals(num.getText().toString()));
        ShadowToast.reset();
        loadMore(lv);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());

        // 31 matches arrive as 15, then 30, then 31 rows, one tap each; a fourth tap finds nothing
        // more.
        addCourses("Zeta", 31);
        search(s, "zeta");
        waitFor(() -> "(15条)".equals(num.getText().toString()));
        loadMore(lv);
        waitFor(() -> "(30条)".equals(num.getText().toString()));
        loadMore(lv);
        waitFor(() -> "(31条)".equals(num.getText().toString()));
        ShadowToast.reset();
        loadMore(lv);
        assertEquals("暂无更多数据", ShadowToast.getTextOfLatestToast());
        // Waiting and idling again gives any late response the chance to add rows before the final
        // count.
        Thread.sleep(300);
        waitIdle();
        assertEquals(31, titles(lv).size());
    }

    /**
     * Logs in as the test student, checks that login asked for the index screen, and builds that
     * screen from the very intent it started.
     */
    private IndexActivity openIndex() throws Exception {
        login("student1", "123456");
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(IndexActivity.class.getName(), i.getComponent().getClassName());
        // a phone's screen is in touch mode (no row selected), as the list's pull-down expects
        android.app.ActivityThread.currentActivityThread().getInstrumentation().setInTouchMode(true);
        indexCtl = Robolectric.buildActivity(IndexActivity.class, i).setup();
        return indexCtl.get();
    }

    /** Course titles on the server, latest first, by subject id or by a word of the title, cut as the rows show them. */
    private List<String> serverTitles(String typeOrWord) {
        List<JsonObject> l = new ArrayList<>();
        synchronized (store) {
            for (JsonObject c : store.courses) {
                String type = c.get("courseTypeId").getAsString(), title = c.get("coursetitle").getAsString();
                // An empty argument matches every course; otherwise a course matches when its
                // subject id equals the argument or its title contains it, case-sensitively.
                if (typeOrWord.isEmpty() || type.equals(typeOrWord) || title.contains(typeOrWord)) l.add(c);
            }
        }
        // Negating releaseDate sorts newest first; List.sort is stable, so equal dates keep store
        // order.
        l.sort(Comparator.comparingLong((JsonObject c) -> -c.get("releaseDate").getAsLong()));
        List<String> t = new ArrayList<>();
        for (JsonObject c : l) {
            String title = c.get("coursetitle").getAsString();
            // For example a 12-character title becomes its first 10 characters plus "...", 13 in
            // all; titles of 10 or fewer stay whole.
            t.add(title.length() > 10 ? title.substring(0, 10) + "..." : title);
        }
        return t;
    }

    /**
     * Copies the first stored course, so the new one shares its subject and other fields, and the
     * store must not be empty; its id is 1000 plus the store size, e.g. "1020" when 20 courses are
     * stored.
     */
    private void addCourse(String title) {
        synchronized (store) {
            JsonObject c = store.courses.get(0).deepCopy();
            c.addProperty("id", String.valueOf(1000 + store.courses.size()));
            c.addProperty("coursetitle", title);
            c.addProperty("releaseDate", System.currentTimeMillis());
            store.courses.add(c);
        }
    }

    private void addCourses(String prefix, int n) {
        // Titles are the prefix plus the index, e.g. Kappa0 to Kappa6 for n of 7.
        for (int i = 0; i < n; i++) addCourse(prefix + i);
    }

    private int unread(String userId) {
        int n = 0;
        synchronized (store) {
            for (JsonObject m : store.messages) {
                // Counts that user's messages whose isRead is 0; any other value counts as read.
                if (m.get("userId").getAsString().equals(userId) && m.get("isRead").getAsInt() == 0) n++;
            }
        }
        return n;
    }

    /** Titles the list's rows show. */
    private static List<String> titles(ListView lv) {
        List<String> l = new ArrayList<>();
        // A list not yet given data has no adapter and yields no titles.
        if (lv.getAdapter() == null) return l;
        // The list wraps its rows with header and footer views, so unwrapping skips them; an
        // unwrapped adapter here would fail the cast.
        ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            // Each row is built fresh with no view to reuse, so rows off screen are read as well.
            l.add(((TextView) a.getView(i, null, lv).findViewById(R.id.tvTitles)).getText().toString());
        }
        return l;
    }

    /** Taps the list's "more" footer. */
    private static void loadMore(ListView lv) {
        // The outer adapter's last position is the footer, whose content area takes the tap.
        ListAdapter a = lv.getAdapter();
        a.getView(a.getCount() - 1, null, lv).findViewById(R.id.xlistview_footer_content).performClick();
        // Idling applies the request's result if it has already been posted.
        waitIdle();
    }

    /** Drags the list down from wherever it is (it scrolls to its top, then the header shows) and lets go. */
    private static void pull(ListView lv) {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: the press
        // starts at y 0, twelve moves step down to y 1200, and the release comes at 1200.
        lv.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 0, 0));
        for (int y = 100; y <= 1200; y += 100) {
            lv.onTouchEvent(MotionEvent.obtain(0, y, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        lv.onTouchEvent(MotionEvent.obtain(0, 1300, MotionEvent.ACTION_UP, 10, 1200, 0));
    }

    private static void search(SearchActivity s, String text) {
        EditText et = (EditText) s.findViewById(R.id.etSearch);
        et.setText(text);
        ((ViewGroup) et.getParent().getParent()).getChildAt(2).performClick();
        waitIdle();
    }

    /** Opens the subject filter and taps the named tag; the popup closes. */
    private static void tapTag(IndexActivity a, String name) throws Exception {
        // The filter popup is added as a window, so the window manager's view list shows it.
        ShadowWindowManagerImpl wm = Shadow.extract(a.getWindowManager());
        List<TextView> tags = new ArrayList<>();
        // The popup is reopened until its flow layout holds all seven tags, each try reading the
        // newest window.
        waitFor(() -> {
            tags.clear();
            a.findViewById(R.id.ivFilter).performClick();
            ViewGroup flow = (ViewGroup) last(wm.getViews()).findViewById(R.id.flowlayoutTag);
            for (int i = 0; i < flow.getChildCount(); i++) tags.add((TextView) flow.getChildAt(i));
            return tags.size() == 7;
        });
        assertEquals("全部", tags.get(0).getText().toString());
        int before = wm.getViews().size();
        // Every tag with the given text is clicked, and the tap must remove exactly one window,
        // the popup.
        for (TextView t : tags) if (t.getText().toString().equals(name)) t.performClick();
        assertEquals(before - 1, wm.getViews().size());
    }

    private static View last(List<View> views) {
        return views.get(views.size() - 1);
    }

    /**
     * The pager's children are only the pages built so far; the one holding the latest-course list
     * also carries the badge, and null means it is not built yet.
     */
    private static View tuiJianBadge(ViewPager vp) {
        for (int i = 0; i < vp.getChildCount(); i++) {
            View page = vp.getChildAt(i);
            if (page.findViewById(R.id.lvLastCourse) != null) return page.findViewById(R.id.tvMesNum);
        }
        return null;
    }

    /**
     * Runs every task queued on the main looper, such as results posted from background loads.
     */
    private static void waitIdle() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }
}
