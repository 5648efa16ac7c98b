/*
 * Drives the profile-tab screens of the app under Robolectric against the test server's in-memory
 * store, checking both what the screens show and what each action writes back to the store. Each
 * test logs one seeded account in through home, then walks a screen path: messages, feedback,
 * profile edits, avatar upload, or password change. The store's lists are seeded or read under its
 * lock throughout. Most checks wait with waitFor until a reply has landed, then compare the screen
 * with a store field read through field. Failure paths stop the server and expect the
 * get_data_error toast.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.garsarel.yikeedu.bean.FeedBack;
import com.garsarel.yikeedu.bean.Messages;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.utils.SPUtils;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


public class PersonalTest extends AppTest {

    /**
     * Logs in with the shared test password, then builds the user centre. Idling the main looper
     * lets work posted during setup run before the caller looks at views.
     */
    private Activity home(String account) throws Exception {
        login(account, "123456");
        Activity users = Robolectric.buildActivity(UsersActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return users;
    }

    /**
     * Opens the message list through the user centre's first tab and its message icon, returning
     * the MessageActivity that next finds started from it.
     */
    private MessageActivity messages(String account) throws Exception {
        Activity users = home(account);
        users.findViewById(R.id.tvTabTuiJian).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        users.findViewById(R.id.ivMessage).performClick();
        return next(users, MessageActivity.class);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The texts of one view in each list row on screen, top to bottom. */
    private static List<String> rows(ListView lv, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            TextView t = lv.getChildAt(i).findViewById(id);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /** A finger's tap on the list's i-th child. */
    private static void tap(ListView lv, int i) {
        int y = lv.getChildAt(i).getTop() + 10;
        long t = SystemClock.uptimeMillis();
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Child indexes, not data positions, are used here; in the message list child 0 is the header,
     * so row 1 is the first message.
     */
    private static int icon(ListView lv, int row) {
        return shadowOf(((ImageView) lv.getChildAt(row).findViewById(R.id.ivTag)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts only data rows: the wrapped adapter excludes the header and footer that
     * HeaderViewListAdapter adds.
     */
    private static int count(ListView lv) {
        return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * Looks an entry up by id in the users or messages list and returns one field as a string. It
     * returns null when no entry has that id, which lets a test wait for a deletion to reach the
     * store.
     */
    private String field(String listName, String id, String key) {
        synchronized (store) {
            List<JsonObject> l = listName.equals("users") ? store.users : store.messages;
            for (JsonObject o : l) if (o.get("id").getAsString().equals(id)) return o.get(key).getAsString();
            return null;
        }
    }

    @Test
    public void myTabTagsEachRole() throws Exception {
        String[][] roles = {{"student1", "学生"}, {"teacher1", "教师"}, {"society1", "社会"}};
        for (String[] role : roles) {
            // Clearing the yikeedu preferences drops the saved login, so each role logs in afresh
            // on an empty session.
            app().getSharedPreferences("yikeedu", 0).edit().clear().commit(); // log out
            assertEquals(role[1], text(home(role[0]), R.id.ivUserType));
        }
    }

    @Test
    public void messagesOpenAndDelete() throws Exception {
        // Sets the first stored message unread. Later the test checks that message 1 is still 0
        // after message 3 is opened, so opening a row marks only that row read.
        synchronized (store) {
            store.messages.get(0).addProperty("isRead", 0);
        }
        MessageActivity mes = messages("student1");
        ListView lv = mes.findViewById(R.id.lvMessageData);
        waitFor(() -> rows(lv, R.id.tvInfo).size() == 3);
        assertEquals(List.of("欢迎使用易课教育！", "新课程《SQL 查询入门》已上线。", "您的问题“SELECT 语句的顺序”有了新的回答"),
                rows(lv, R.id.tvInfo));
        assertEquals(List.of("系统消息", "系统消息", "王建国"), rows(lv, R.id.tvTitle));
        assertEquals(List.of("2015-05-01", "2015-05-30"), rows(lv, R.id.tvTimes).subList(0, 2));
        // Children 1 and 3 are the first and third messages because child 0 is the header; the
        // system and ask messages get different tag icons.
        assertEquals(R.mipmap.set_mes, icon(lv, 1));
        assertEquals(R.mipmap.course_mes, icon(lv, 3));

        assertEquals("0", field("messages", "3", "isRead"));
        // Message 3 has code ask, so a tap opens the question screen rather than the plain message
        // detail, and only after that does its isRead flip to 1.
        tap(lv, 3);
        AskDetailActivity ask = next(mes, AskDetailActivity.class);
        waitFor(() -> "SELECT 语句的顺序".equals(text(ask, R.id.tvAskTitle)));
        waitFor(() -> "1".equals(field("messages", "3", "isRead")));
        assertEquals("0", field("messages", "1", "isRead"));

        tap(lv, 2);
        MesDetailActivity sys = next(mes, MesDetailActivity.class);
        assertEquals("新课程《SQL 查询入门》已上线。", text(sys, R.id.tvInfo));
        assertEquals("系统消息", text(sys, R.id.tvTitle));
        waitFor(() -> "1".equals(field("messages", "2", "isRead")));

        // Child 2 is the second message, the one just read; the text check guards against deleting
        // the wrong row.
        SwipeLayout row = (SwipeLayout) lv.getChildAt(2);
        assertEquals("新课程《SQL 查询入门》已上线。", ((TextView) row.findViewById(R.id.tvInfo)).getText().toString());
        // Opening the swipe row without animation exposes its menu at once, so the click on
        // ll_menu reaches the delete action. The row then disappears both from the screen and, by
        // id, from the store, while the other two keep their codes.
        row.open(false);
        row.findViewById(R.id.ll_menu).performClick();
        waitFor(() -> rows(lv, R.id.tvInfo).size() == 2);
        assertEquals(List.of("欢迎使用易课教育！", "您的问题“SELECT 语句的顺序”有了新的回答"), rows(lv, R.id.tvInfo));
        waitFor(() -> field("messages", "2", "id") == null);
        assertEquals("ask", field("messages", "3", "code"));
        assertEquals("sys", field("messages", "1", "code"));

        // the other message screen: its rows start at position 0
        MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        ListView slv = msg.findViewById(R.id.lvMessageData);
        waitFor(() -> rows(slv, R.id.tvInfo_msg).size() == 2);
        assertEquals("您的问题“SELECT 语句的顺序”有了新的回答", rows(slv, R.id.tvInfo_msg).get(0));
        slv.performItemClick(slv.getChildAt(0), 0, 0);
        // The started screen gets the message's otherDecribe as its id extra.
        assertEquals(field("messages", "3", "otherDecribe"), shadowOf(msg).getNextStartedActivity().getStringExtra("id"));
        // With the server stopped, a freshly built MsgActivity can only fail its load, which must
        // surface as the get_data_error toast.
        server.stop();
        Robolectric.buildActivity(MsgActivity.class).setup();
        waitFor(() -> app().getString(R.string.get_data_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void messagePagingAndTimes() throws Exception {
        // Twenty system messages are added one minute apart, and the newest is stamped now. With
        // the three seeded messages that makes 23.
        long now = System.currentTimeMillis();
        synchronized (store) {
            for (int i = 0; i < 20; i++) {
                JsonObject m = new JsonObject();
                m.addProperty("id", String.valueOf(100 + i));
                m.addProperty("userId", "1");
                m.addProperty("code", "sys");
                m.addProperty("fromUserName", "系统消息");
                m.addProperty("remark", "通知" + i);
                m.addProperty("createTime", now - i * 60000L);
                m.addProperty("isRead", 1);
                m.addProperty("otherDecribe", "");
                store.messages.add(m);
            }
        }
        MessageActivity mes = messages("student1");
        ListView lv = mes.findViewById(R.id.lvMessageData);
        // The first page holds 15 rows. Row 0 is 通知14, stamped 14 minutes ago, and recent times
        // render as MM-dd HH:mm, unlike the yyyy-MM-dd dates of the old seeded rows.
        waitFor(() -> lv.getAdapter() != null && count(lv) == 15);
        waitFor(() -> !rows(lv, R.id.tvInfo).isEmpty());
        assertEquals("通知14", rows(lv, R.id.tvInfo).get(0));
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(now - 14 * 60000L), rows(lv, R.id.tvTimes).get(0));
        // Loading more brings the count to 23 = 20 + 3. Position 23 is the last data row because
        // position 0 is the header, and it is the oldest seeded message.
        mes.onLoadMore();
        waitFor(() -> count(lv) == 23);
        Object last = lv.getAdapter().getItem(23);
        assertEquals("欢迎使用易课教育！", ((Messages) last).getInfo());

        // a tap on an open row reloads the list from its first page
        SwipeLayout row = (SwipeLayout) lv.getChildAt(1);
        row.open(false);
        row.performClick();
        waitFor(() -> count(lv) == 15);

        server.stop();
        // The footer is the adapter's last position. Its view is fetched directly so its content
        // can be clicked while the server is down.
        View footer = lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> app().getString(R.string.get_data_error).equals(ShadowToast.getTextOfLatestToast()));
        // After the failed page load the footer hint must return to its resting text rather than
        // stay in a loading state.
        assertEquals("查看更多", ((TextView) footer.findViewById(R.id.xlistview_footer_hint)).getText().toString());
    }

    @Test
    public void feedbackSubmitListOpen() throws Exception {
        Activity users = home("student1");
        users.findViewById(R.id.rlFeedBack).performClick();
        FeelBackActivity fb = next(users, FeelBackActivity.class);
        ListView lv = fb.findViewById(R.id.feed_back_list);
        // One seeded feedback entry is listed. Tapping more finds no second page and must leave
        // the list as it is.
        waitFor(() -> rows(lv, R.id.feed_back_adapter_title).equals(List.of("视频卡顿")));
        lv.findViewById(R.id.xlistview_footer_content).performClick(); // no page 2

        fb.findViewById(R.id.sub_lin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        EditText title = fb.findViewById(R.id.etFeedBack_title);
        ((EditText) fb.findViewById(R.id.etFeedBack_content)).setText("希望加入倍速播放");
        // The counter reflects the content length: eight characters typed against a 300 limit
        // leaves 292.
        assertEquals("还能输入292个", text(fb, R.id.tvError));
        fb.findViewById(R.id.btnSub).performClick();
        // With the title still empty, submit is refused locally and the store keeps its single
        // entry.
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.feedback.size());

        title.setText("倍速");
        fb.findViewById(R.id.btnSub).performClick();
        // The new entry lists above the seeded one, the title field is cleared, and the stored
        // entry is appended at index 1 for user 1.
        waitFor(() -> rows(lv, R.id.feed_back_adapter_title).equals(List.of("倍速", "视频卡顿")));
        assertEquals("反馈成功，感谢您的意见", ShadowToast.getTextOfLatestToast());
        assertEquals("", title.getText().toString());
        JsonObject saved;
        synchronized (store) {
            saved = store.feedback.get(1);
        }
        assertEquals("倍速", saved.get("title").getAsString());
        assertEquals("1", saved.get("userId").getAsString());
        // The app adds suffix text after the typed content, so only the prefix is compared.
        assertTrue(saved.get("content").getAsString().startsWith("希望加入倍速播放。("));

        // Position 1 is the first data row after the header, the newest entry. The detail screen
        // shows the content without the suffix and indented by six spaces.
        lv.performItemClick(null, 1, 0);
        FeedBackShowDateActivity show = next(fb, FeedBackShowDateActivity.class);
        assertEquals("倍速", text(show, R.id.title_feed_back));
        assertEquals("      希望加入倍速播放", text(show, R.id.content_feed_back));
    }

    @Test
    public void feedbackListPages() throws Exception {
        synchronized (store) {
            // Fifteen copies with ids 2 to 16 plus the seeded id 1 make 16 entries: 15 on page
            // one, 1 more after loading.
            for (int i = 2; i <= 16; i++) {
                JsonObject f = store.feedback.get(0).deepCopy();
                f.addProperty("id", "" + i);
                store.feedback.add(f);
            }
        }
        Activity users = home("student1");
        users.findViewById(R.id.rlFeedBack).performClick();
        ListView lv = next(users, FeelBackActivity.class).findViewById(R.id.feed_back_list);
        waitFor(() -> count(lv) == 15);
        lv.findViewById(R.id.xlistview_footer_content).performClick();
        waitFor(() -> count(lv) == 16);
        // Position 16 is the sixteenth data row (the header is position 0), and it is the seeded
        // entry with id 1.
        assertEquals("1", ((FeedBack) lv.getItemAtPosition(16)).getId());
    }

    /** Opens a profile row's editor, types the value and saves; then the profile screen is shown again. */
    private void edit(ActivityController<PersonActivity> pc, int row, String value) throws Exception {
        pc.get().findViewById(row).performClick();
        UpdatePersonMesActivity upd = next(pc.get(), UpdatePersonMesActivity.class);
        ((EditText) upd.findViewById(R.id.etValues)).setText(value);
        ViewGroup bar = (ViewGroup) upd.findViewById(R.id.title_text_show).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(upd::isFinishing);
        pc.pause().resume();
    }

    @Test
    public void profileViewAndEdit() throws Exception {
        Activity users = home("society1");
        users.findViewById(R.id.rlUpdateInfo).performClick();
        // The profile screen is built from the captured intent with its own controller, so edit
        // can pause and resume it.
        Intent open = shadowOf(users).getNextStartedActivity();
        assertEquals(PersonActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<PersonActivity> pc = Robolectric.buildActivity(PersonActivity.class, open).setup();
        PersonActivity p = pc.get();
        waitFor(() -> "50分".equals(text(p, R.id.tvScore)));
        assertEquals("赵强", text(p, R.id.tvRealName));
        assertEquals("13800000004", text(p, R.id.tvPhone));
        assertEquals("society1@mail.example", text(p, R.id.tvEmail));
        assertEquals("2015-05-20 18:00:00", text(p, R.id.tvRegTime));
        assertEquals("阿强", text(p, R.id.tvNickName));
        assertEquals("男", text(p, R.id.tvSex));
        assertEquals("30", text(p, R.id.tvAge));
        assertEquals("广州市天河区", text(p, R.id.tvAddress));
        assertEquals("终身学习者", text(p, R.id.tvIntro));

        // Each edit is checked in three places: on screen, in the saved login from SPUtils, and in
        // store user 4, which is society1's entry.
        edit(pc, R.id.rlNickName, "强哥");
        assertEquals("强哥", text(p, R.id.tvNickName));
        assertEquals("强哥", SPUtils.getUsers(p).getNickName());
        assertEquals("强哥", field("users", "4", "nickName"));

        edit(pc, R.id.rlAddress, "深圳市南山区");
        assertEquals("深圳市南山区", text(p, R.id.tvAddress));
        assertEquals("深圳市南山区", field("users", "4", "address"));

        edit(pc, R.id.rlIntro, "喜欢编程");
        assertEquals("喜欢编程", text(p, R.id.tvIntro));
        assertEquals("喜欢编程", field("users", "4", "intro"));
    }

    @Test
    public void profileRules() throws Exception {
        Activity users = home("teacher2");
        users.findViewById(R.id.rlUpdateInfo).performClick();
        PersonActivity p = next(users, PersonActivity.class);
        waitFor(() -> "260分".equals(text(p, R.id.tvScore)));
        assertEquals("陈晓燕", text(p, R.id.tvRealName));
        assertEquals("女", text(p, R.id.tvSex));

        p.findViewById(R.id.rlAddress).performClick();
        UpdatePersonMesActivity addr = next(p, UpdatePersonMesActivity.class);
        // The editor's title and its prefilled text depend on which profile row opened it.
        assertEquals("修改地址", text(addr, R.id.title_text_show));
        assertEquals("上海市徐汇区", text(addr, R.id.etValues));

        p.findViewById(R.id.rlNickName).performClick();
        UpdatePersonMesActivity nick = next(p, UpdatePersonMesActivity.class);
        assertEquals("修改昵称", text(nick, R.id.title_text_show));
        ((EditText) nick.findViewById(R.id.etValues)).setText("  ");
        ViewGroup bar = (ViewGroup) nick.findViewById(R.id.title_text_show).getParent();
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        assertEquals("陈老师", SPUtils.getUsers(nick).getNickName());
        ((EditText) nick.findViewById(R.id.etValues)).setText("燕子");
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        waitFor(nick::isFinishing);
        assertEquals("燕子", field("users", "3", "nickName"));
    }

    @Test
    public void changeAvatar() throws Exception {
        Activity users = home("student1");
        users.findViewById(R.id.rlUpdatePic).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(R.id.tvChooseImg).performClick();
        // Picking an image starts a GET_CONTENT request for any image type. Returning a URI from
        // it must start a crop of that same URI with 300 px output.
        ShadowActivity.IntentForResult pick = shadowOf(users).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(users).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(users).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(picked, crop.intent.getData());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));

        // The crop result is a solid 300×300 bitmap; the toast marks the end of the upload.
        Bitmap bmp = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(200, 30, 60));
        shadowOf(users).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", bmp));
        waitFor(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
        String path = SPUtils.getUsers(users).getPhoto();
        // The uploaded file path is prefixed with the user's id, 1 here, and the same path is
        // stored in the profile.
        assertTrue(path.startsWith("upload/1_"));
        assertEquals(path, field("users", "1", "photo"));

        byte[] served;
        // Fetching the file back over HTTP must return exactly the bytes the store holds under
        // that path.
        try (InputStream in = new URL("http://www.edu-app.example/education_resources/" + path).openStream()) {
            served = in.readAllBytes();
        }
        assertArrayEquals(store.files.get(path), served);
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(served));
        assertEquals(300, img.getWidth());
        // 200, 30, 60 are 0xC8, 0x1E, 0x3C, giving 0xC81E3C. Masking with 0xFFFFFF drops the alpha
        // byte, and the centre pixel is sampled.
        assertEquals(0xC81E3C, img.getRGB(150, 150) & 0xFFFFFF);
    }

    /**
     * Fills all three password fields and presses submit immediately, so any local check's toast
     * is in place when the call returns.
     */
    private static void fillPwd(Activity a, String old, String pwd, String confirm) {
        ((EditText) a.findViewById(R.id.etOldPwd)).setText(old);
        ((EditText) a.findViewById(R.id.etNewPwd)).setText(pwd);
        ((EditText) a.findViewById(R.id.etConfirmPwd)).setText(confirm);
        a.findViewById(R.id.btnSub).performClick();
    }

    @Test
    public void changePasswordThenLogin() throws Exception {
        Activity users = home("student1");
        users.findViewById(R.id.rlUpdatePwd).performClick();
        UpdatePwdActivity pwd = next(users, UpdatePwdActivity.class);
        fillPwd(pwd, "123456", "654321", "654321");
        waitFor(pwd::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("654321", SPUtils.getUsers(pwd).getLoginPwd());
        assertEquals("654321", field("users", "1", "password"));

        // Quitting clears the saved session id to an empty string. The old password is then
        // rejected and no session is saved.
        users.findViewById(R.id.btnQuit).performClick();
        assertEquals("", SPUtils.getUsers(users).getSid());
        Activity old = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) old.findViewById(R.id.etLoginNum)).setText("student1");
        ((EditText) old.findViewById(R.id.etLoginPwd)).setText("123456");
        old.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", SPUtils.getUsers(old).getSid());

        // Logging in with the new password through the shared helper must succeed and return the
        // updated user.
        Users u = login("student1", "654321");
        assertEquals("student1", u.getLoginNum());
        assertEquals("654321", u.getLoginPwd());
    }

    @Test
    public void passwordFormChecks() throws Exception {
        Activity users = home("student1");
        users.findViewById(R.id.rlUpdatePwd).performClick();
        UpdatePwdActivity pwd = next(users, UpdatePwdActivity.class);
        // The local checks run in order: empty fields, length under six, confirmation mismatch.
        // Only input passing all three reaches the server, which rejects a wrong old password and
        // leaves the stored password unchanged.
        fillPwd(pwd, "123456", "", "");
        assertEquals("信息不能为空", ShadowToast.getTextOfLatestToast());
        fillPwd(pwd, "123456", "12345", "12345");
        assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
        fillPwd(pwd, "123456", "654321", "654320");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        fillPwd(pwd, "111111", "654321", "654321");
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(pwd.isFinishing());
        assertEquals("123456", field("users", "1", "password"));
    }
}
