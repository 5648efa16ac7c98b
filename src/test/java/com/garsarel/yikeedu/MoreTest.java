/*
 * Exercises the "my" tab and the screens it opens: settings, version update, goods listings with
 * filters and comments, about and invite, and log-out, against the test server and store from the
 * base class. Most tests log in, build the users screen, click one row and take the started
 * activity with next. Server data is changed under the store's lock before a screen loads, and
 * offline is switched on to make loads fail. Lists fill in the background, so helpers idle the
 * main looper and waitFor polls until rows or toasts appear.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.UpdateService;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.view.CustomListView;
import com.garsarel.yikeedu.view.CustomSwitchButton;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MoreTest extends AppTest {

    /**
     * Idling once lets the users screen's posted startup work run before the test clicks.
     */
    private Activity myTab() throws Exception {
        login("student1", "123456");
        Activity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return users;
    }

    /** The state the switch shows. */
    private static boolean on(Activity a, int id) throws Exception {
        // The switch's shown state lives in its private field mStatus, read here by reflection.
        java.lang.reflect.Field status = CustomSwitchButton.class.getDeclaredField("mStatus");
        status.setAccessible(true);
        return status.getBoolean(a.findViewById(id));
    }

    @Test
    public void settingsPersistAndClearCache() throws Exception {
        Activity users = myTab();
        users.findViewById(R.id.rlSysSet).performClick();
        Activity set = next(users, SysSetActivity.class);
        // Defaults: no-pictures and Wi-Fi-only video start off, autoplay starts on.
        assertFalse(on(set, R.id.switchNoPic));
        assertFalse(on(set, R.id.switchWifiModelPlayVideo));
        assertTrue(on(set, R.id.switchAutoPlay));
        set.findViewById(R.id.switchNoPic).performClick();
        set.findViewById(R.id.switchWifiModelPlayVideo).performClick();
        set.findViewById(R.id.switchAutoPlay).performClick();
        // Finishing and reopening shows whether the three taps were stored, since the new screen
        // reads the settings back.
        set.finish();

        // A 3072-byte file in the image cache directory makes the shown cache size nonzero before
        // clearing.
        File cache = StorageUtils.getOwnCacheDirectory(app(), "ykocc/cache");
        File img = new File(cache, "cached-image");
        try (FileOutputStream out = new FileOutputStream(img)) {
            out.write(new byte[3072]);
        }
        users.findViewById(R.id.rlSysSet).performClick();
        set = next(users, SysSetActivity.class);
        assertTrue(on(set, R.id.switchNoPic));
        assertTrue(on(set, R.id.switchWifiModelPlayVideo));
        assertFalse(on(set, R.id.switchAutoPlay));
        TextView size = set.findViewById(R.id.tvCacheLength);
        assertNotEquals("0.0B", size.getText().toString());
        // Clearing must delete the file, reset the label to "0.0B" and raise the success toast.
        set.findViewById(R.id.rlClearCache).performClick();
        assertFalse(img.exists());
        assertEquals("0.0B", size.getText().toString());
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void versionCheck() throws Exception {
        Activity users = myTab();
        users.findViewById(R.id.rlVersionUpdate).performClick();
        // The version check answers asynchronously, so the test waits for its dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("当前版本为 1.0，发现新版本 1.1，是否更新，获取更好体验?",
                ((TextView) d.findViewById(R.id.tvMes)).getText().toString());
        // Confirming must start UpdateService; Robolectric only records started services, so the
        // test creates and starts it by hand with flags 0 and start id 1.
        d.findViewById(R.id.btnOk).performClick();
        Intent start = shadowOf(users).getNextStartedService();
        assertEquals(UpdateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
        // The download must land in the app's external files directory under the new version's
        // name, with an install intent of the package-archive type pointing at it and the server's
        // exact bytes.
        File apk = new File(app().getExternalFilesDir(null), "yikeedu_1.1.apk");
        waitFor(() -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction());
        });
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(store.files.get("app/yikeedu_1.1.apk"), Files.readAllBytes(apk.toPath()));

        // With the server at the installed version the check only toasts; the latest dialog is
        // still the one from before.
        store.version.addProperty("appVersion", "1.0");
        users.findViewById(R.id.rlVersionUpdate).performClick();
        waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(d, ShadowDialog.getLatestDialog());
    }

    @Test
    public void goodsListFilterDetailAndComments() throws Exception {
        Activity users = myTab();
        ((ViewPager) users.findViewById(R.id.vpUsers)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        CustomListView list = users.findViewById(R.id.secondReslist);
        // getCount includes any header and footer rows, unlike goods().
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        assertEquals("九成新电饭煲", name(list, 1));
        // Settling must not add rows: the spinners' first selections load nothing extra.
        settle();
        assertEquals(2, list.getCount());
        // Reporting the idle scroll state by hand makes the list ask for more, bringing the
        // wanted-ad in at position 2.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> list.getAdapter().getCount() >= 3 && name(list, 2) != null);
        assertEquals("求购二手台灯", name(list, 2));

        Spinner type = users.findViewById(R.id.typeId);
        // Selecting type 1 reloads with that filter, leaving a single goods row.
        type.setSelection(1);
        waitFor(() -> "Java 编程思想（第4版）".equals(name(list, 1)));
        assertEquals(1, goods(list));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35元", ((TextView) list.getChildAt(1).findViewById(R.id.sellPice)).getText().toString());

        // Tapping the row opens the detail screen, which formats the price, view count and deal
        // type from the same item.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Activity res = next(users, ResActivity.class);
        assertEquals("Java 编程思想（第4版）", ((TextView) res.findViewById(R.id.resTitle)).getText().toString());
        assertEquals("售价35", ((TextView) res.findViewById(R.id.sellPrice)).getText().toString());
        assertEquals("浏览12次", ((TextView) res.findViewById(R.id.lookCount)).getText().toString());
        assertEquals("出售交易模式", ((TextView) res.findViewById(R.id.dealType)).getText().toString());
        res.findViewById(R.id.comment).performClick();
        Activity comments = next(res, CommentActivity.class);
        ListView cl = comments.findViewById(R.id.comment);
        // The comment list counts three entries, with the two comments at positions 1 and 2.
        waitFor(() -> cl.getCount() == 3);
        assertEquals("还在吗？30 可以吗？", name(cl, 1));
        assertEquals("可以，私聊。", name(cl, 2));
    }

    @Test
    public void goodsScreenLoadsOnceAndFiltersFromPageOne() throws Exception {
        synchronized (store) {
            store.goods.get(1).remove("img"); // a wanted-ad without pictures
        }
        // Built directly without login.
        Activity a = Robolectric.buildActivity(SecondResActivity.class).setup().get();
        CustomListView list = a.findViewById(R.id.secondReslist);
        // After settling, exactly five goods show, so the spinners' startup selections did not
        // load the page twice.
        waitFor(() -> list.getAdapter() != null && list.getCount() >= 6);
        settle();
        assertEquals(5, goods(list));
        scrollToEnd(list); // page 2 is empty
        waitFor(() -> app().getString(R.string.not_data2).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((Spinner) a.findViewById(R.id.typeId)).setSelection(1);
        // Changing the filter restarts from page one, so the top rows are the filtered ones.
        waitFor(() -> list.getAdapter().getCount() > 2 && "考研英语真题".equals(name(list, 2)));
        assertEquals("Java 编程思想（第4版）", name(list, 1));
        // A next page fetched offline must fail with the error toast; back online, the next scroll
        // asks for the new filter's next page, which is empty.
        offline(true);
        scrollToEnd(list);
        waitFor(() -> app().getString(R.string.get_data_error).equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        scrollToEnd(list); // the new filter's next page
        waitFor(() -> app().getString(R.string.not_data2).equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        ((Spinner) a.findViewById(R.id.abrasion)).setSelection(5); // nothing this worn
        // An abrasion level that no goods have leaves only the header and footer rows.
        waitFor(() -> app().getString(R.string.not_data2).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
    }

    @Test
    public void goodsPageThatFailedComesOnRetry() throws Exception {
        synchronized (store) {
            // Fifteen copies of the first goods item join the five stored ones, 20 in all: a full
            // first page of 15 and a second page of 5.
            for (int i = 6; i <= 20; i++) {
                store.goods.add(store.goods.get(0).deepCopy());
            }
        }
        Activity a = Robolectric.buildActivity(SecondResActivity.class).setup().get();
        CustomListView list = a.findViewById(R.id.secondReslist);
        settle();
        waitFor(() -> goods(list) == 15);
        // Page 2 fails while offline; the retry must fetch page 2 again, bringing the count to 20,
        // where an empty page 3 would leave it at 15.
        offline(true);
        scrollToEnd(list);
        waitFor(() -> app().getString(R.string.get_data_error).equals(ShadowToast.getTextOfLatestToast()));
        offline(false);
        scrollToEnd(list); // page 2 again, not page 3
        waitFor(() -> goods(list) == 20);
    }

    /** Lets the spinners' first selections and their loads run. */
    private static void settle() throws Exception {
        // Twenty-five rounds of a 20 ms sleep and a looper idle, about half a second, so
        // background results posted to the main thread get applied.
        for (int i = 0; i < 25; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The goods rows the list shows. */
    private static int goods(CustomListView list) {
        // The adapter's count minus the list's header and footer views.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static void scrollToEnd(CustomListView list) {
        // Selecting the last entry moves the list to its end; the idle scroll state is then
        // reported by hand, which the tests rely on to request the next page.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String name(ListView l, int pos) {
        Object item = l.getAdapter().getItem(pos);
        // A null item gives null; any other item must be a Res.
        return item == null ? null : ((com.garsarel.yikeedu.bean.Res) item).getName();
    }

    @Test
    public void aboutAndInvite() throws Exception {
        Activity users = myTab();
        users.findViewById(R.id.rlAboutMe).performClick();
        Activity about = next(users, AboutMeActivity.class);
        // The about screen shows the version as "V1.0".
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());
        users.findViewById(R.id.rlInviteFrd).performClick();
        Activity invite = next(users, InviteFrdActivity.class);
        String link = "http://www.edu-app.example/education_resources/app/download.html";
        assertEquals(link, ((TextView) invite.findViewById(R.id.tvDownUrl)).getText().toString());
        ArrayList<View> share = new ArrayList<>();
        // findViewsWithText can match several views with the same text; the last match is the one
        // clicked.
        invite.getWindow().getDecorView().findViewsWithText(share, "分享给好友", View.FIND_VIEWS_WITH_TEXT);
        share.get(share.size() - 1).performClick();
        // Sharing goes through a chooser that wraps a send intent carrying the download link as
        // its text.
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(link, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logOut() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etLoginNum)).setText("student1");
        ((EditText) login.findViewById(R.id.etLoginPwd)).setText("123456");
        ((CheckBox) login.findViewById(R.id.cbAutoLogin)).setChecked(true);
        // Auto-login is checked so that log-out must also clear that flag; the wait covers the
        // login finishing and saving the user.
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> SPUtils.getUsers(login).getIsAutoLogin());
        Activity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Quitting must finish the screen, clear the stored login number and sid, turn auto-login
        // off and open an empty login form.
        users.findViewById(R.id.btnQuit).performClick();
        assertTrue(users.isFinishing());
        Users u = SPUtils.getUsers(users);
        assertEquals("", u.getLoginNum());
        assertEquals("", u.getSid());
        assertFalse(u.getIsAutoLogin());
        Activity form = next(users, LoginActivity.class);
        assertFalse(form.isFinishing());
        assertNotNull(form.findViewById(R.id.etLoginNum));
        assertEquals("", ((EditText) form.findViewById(R.id.etLoginNum)).getText().toString());
    }
}
