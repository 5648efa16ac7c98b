/*
 * Drives the account screens as a user would, typing into real activities and clicking, against
 * the HTTP server that AppTest starts. Each outcome is checked in three places: the toast and
 * started activity on the device, the Users record that SPUtils keeps, and the server's Store
 * (sessions, users, mails). Requests complete asynchronously, so each click is followed by
 * waitFor, which pumps the main looper until a condition holds. captcha() and expireSessions()
 * read and clear the Store's sessions under its lock, so a test can fetch the captcha the server
 * issued or make it forget every session mid-flow.
 */
package com.garsarel.yikeedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.utils.SPUtils;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import server.Store;

public class AccountTest extends AppTest {

    /**
     * Casts the view to EditText, so an id of any other kind of view fails with
     * ClassCastException.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Only the latest toast is compared, so a matching toast that has already been replaced by
     * another never ends the wait.
     */
    private static void waitToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Returns the captcha of the first session that holds one, or null while none does; callers
     * treat null as the captcha not yet issued.
     */
    private String captcha() {
        // Reads under the store's monitor, as every Store access in these tests does.
        synchronized (store) {
            for (Store.Session s : store.sessions.values()) {
                if (s.captcha != null) {
                    return s.captcha;
                }
            }
        }
        return null;
    }

    /** The server forgets every session, as when they time out. */
    private void expireSessions() {
        synchronized (store) {
            store.sessions.clear();
        }
    }

    /**
     * Reaches the register screen through the login screen's register link. It returns only once
     * the captcha is both drawn and recorded on the server, so callers can read it with captcha()
     * straight away.
     */
    private RegisterActivity openRegister() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegister).performClick();
        RegisterActivity reg = next(login, RegisterActivity.class);
        ImageView img = reg.findViewById(R.id.validCode_img);
        // The image arrives asynchronously, and waiting on the drawable alone could still leave
        // captcha() returning null.
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable && captcha() != null);
        return reg;
    }

    /**
     * The nickname is fixed, and registerWithCaptchaThenLogIn expects it back on the logged-in
     * user.
     */
    private static void fillRegister(Activity reg, String account, String pwd, String rePwd, String email, String code) {
        type(reg, R.id.etLoginNum, account);
        type(reg, R.id.etnickName, "新同学");
        type(reg, R.id.etPwdNum_one, pwd);
        type(reg, R.id.etPwdNum_two, rePwd);
        type(reg, R.id.etNum_email, email);
        type(reg, R.id.etNum_valid_code, code);
    }

    @Test
    public void loginOpensCourseListOrRefuses() throws Exception {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etLoginNum, "student1");
        login.findViewById(R.id.btnLogin).performClick();
        // A missing password is refused before any request, so the toast is already there without
        // waiting.
        assertEquals(login.getString(R.string.mes_empty), ShadowToast.getTextOfLatestToast());
        // Waiting and idling again shows that no later toast, such as a server reply, replaces the
        // empty-field one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.mes_empty), ShadowToast.getTextOfLatestToast());

        type(login, R.id.etLoginPwd, "wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        waitToast("账号或密码错误");
        // A refused login starts nothing, keeps the login screen open and leaves the stored sid
        // empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertEquals("", SPUtils.getUsers(login).getSid());

        type(login, R.id.etLoginPwd, "123456");
        login.findViewById(R.id.btnLogin).performClick();
        // Success finishes the login screen and starts IndexActivity; next() fails if any other
        // activity was started.
        waitFor(login::isFinishing);
        IndexActivity index = next(login, IndexActivity.class);
        Users u = SPUtils.getUsers(login);
        assertEquals("student1", u.getLoginNum());
        assertEquals("学生", u.getUserType());
        assertEquals("小明", u.getNickName());
        // The stored sid is the key of a server session that belongs to student1.
        assertEquals("student1", store.sessions.get(u.getSid()).user.get("account").getAsString());
        // For example, sid abc gives JSESSIONID=abc;education_loginUser=student1.
        assertEquals("JSESSIONID=" + u.getSid() + ";education_loginUser=student1", u.getCookies());
        assertEquals("小明", ((TextView) index.findViewById(R.id.tvRealName)).getText().toString());
    }

    @Test
    public void autoLoginGoesToCourseListAndRenewsCookie() throws Exception {
        Activity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(first, R.id.etLoginNum, "student1");
        type(first, R.id.etLoginPwd, "123456");
        ((CheckBox) first.findViewById(R.id.cbAutoLogin)).setChecked(true);
        // The auto login box ticked above makes this login remembered, so the next login screen
        // skips the form.
        first.findViewById(R.id.btnLogin).performClick();
        // A non-empty sid shows that the login reply has been stored.
        waitFor(() -> !SPUtils.getUsers(first).getSid().isEmpty());
        String oldCookies = SPUtils.getUsers(first).getCookies();
        assertTrue(SPUtils.getUsers(first).getIsAutoLogin());

        // With auto login stored, the new login screen finishes during setup and starts
        // IndexActivity with autologin set to "1".
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        Intent started = shadowOf(login).peekNextStartedActivity();
        assertEquals("1", started.getStringExtra("autologin"));
        next(login, IndexActivity.class);
        // A changed cookie shows that a fresh login has happened without the form.
        waitFor(() -> !SPUtils.getUsers(login).getCookies().equals(oldCookies));
        String cookies = SPUtils.getUsers(login).getCookies();
        // Takes the text between the JSESSIONID= prefix and the first semicolon;
        // JSESSIONID=xyz;education_loginUser=student1 yields xyz.
        String id = cookies.substring("JSESSIONID=".length(), cookies.indexOf(';'));
        assertEquals("JSESSIONID=" + id + ";education_loginUser=student1", cookies);
        // The first session is kept, so the renewed one makes two.
        assertEquals(2, store.sessions.size());
        assertEquals("student1", store.sessions.get(id).user.get("account").getAsString());
    }

    @Test
    public void registerWithCaptchaThenLogIn() throws Exception {
        RegisterActivity reg = openRegister();
        Bitmap bmp = ((BitmapDrawable) ((ImageView) reg.findViewById(R.id.validCode_img)).getDrawable()).getBitmap();
        // The captcha bitmap is 100 by 36 pixels.
        assertEquals(100, bmp.getWidth());
        assertEquals(36, bmp.getHeight());
        int before = store.users.size();

        // The code 0000 is refused in this run, so the screen stays open and no user is added.
        fillRegister(reg, "newbie", "abc123", "abc123", "newbie@mail.example", "0000");
        reg.findViewById(R.id.register_bt).performClick();
        waitToast("验证码错误");
        assertFalse(reg.isFinishing());
        assertEquals(before, store.users.size());

        // With no sessions left, the refresh below must open a new session, and captcha() stays
        // null until it does.
        expireSessions();
        ImageView img = reg.findViewById(R.id.validCode_img);
        Object oldImg = img.getDrawable();
        reg.findViewById(R.id.get_code_bt).performClick();
        // Waiting for both a new drawable and a new captcha ensures that the typed code belongs to
        // the fresh session.
        waitFor(() -> img.getDrawable() != oldImg && captcha() != null);
        type(reg, R.id.etNum_valid_code, captcha());
        reg.findViewById(R.id.register_bt).performClick();
        waitFor(reg::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(before + 1, store.users.size());
        // The new user is appended, so its index is the old size.
        JsonObject added = store.users.get(before);
        assertEquals("newbie", added.get("account").getAsString());
        assertEquals("newbie@mail.example", added.get("email").getAsString());

        // Logging in with the new credentials shows that the account works and carries the
        // nickname typed at registration.
        Users u = login("newbie", "abc123");
        assertEquals("社会", u.getUserType());
        assertEquals("新同学", u.getNickName());
    }

    @Test
    public void registerFormChecks() throws Exception {
        RegisterActivity reg = openRegister();
        String code = captcha();
        int before = store.users.size();
        // Each case breaks one rule and pairs with the toast at the same index: an empty account,
        // a five-character password, two different passwords, and an email with no dot in its
        // domain.
        String[][] cases = {
                {"", "abc123", "abc123", "a@mail.example"},
                {"newbie", "abc12", "abc12", "a@mail.example"},
                {"newbie", "abc123", "abc124", "a@mail.example"},
                {"newbie", "abc123", "abc123", "a@mail"}};
        int[] toasts = {R.string.mes_empty, R.string.pwd_is_lack, R.string.pwd_is_difference, R.string.email_formal_error};
        for (int i = 0; i < cases.length; i++) {
            fillRegister(reg, cases[i][0], cases[i][1], cases[i][2], cases[i][3], code);
            // Each toast is checked right after its click, so every rule is enforced on the device
            // before any request.
            reg.findViewById(R.id.register_bt).performClick();
            assertEquals(reg.getString(toasts[i]), ShadowToast.getTextOfLatestToast());
        }
        // After a pause and idle, the last toast is unchanged, nothing has closed, no user was
        // added and the captcha is the same, so no form reached the server.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reg.getString(R.string.email_formal_error), ShadowToast.getTextOfLatestToast());
        assertFalse(reg.isFinishing());
        assertEquals(before, store.users.size());
        assertEquals(code, captcha());
    }

    @Test
    public void resetPasswordInThreeStepsThenLogIn() throws Exception {
        // sessionId is a static field, so it outlives each activity. It is nulled through
        // reflection so the flow starts with no session left from an earlier test; the first null
        // passed to set stands for the missing instance of a static field.
        Field sid = FindPwdActivity.class.getDeclaredField("sessionId");
        sid.setAccessible(true);
        sid.set(null, null);
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvFindPwd).performClick();
        FindPwdActivity find = next(login, FindPwdActivity.class);
        View account = find.findViewById(R.id.account_find_pwd), code = find.findViewById(R.id.etNum_find_pwd),
                pwd = find.findViewById(R.id.etPwdNum_one_find_pwd_one);
        // The three steps share one screen, and only the account field shows at first.
        assertEquals(View.GONE, code.getVisibility());

        type(find, R.id.account_find_pwd, "student2");
        // Step one: the server mails a code to the account's address, and the screen swaps the
        // account field for the code field.
        find.findViewById(R.id.set_new_pwd).performClick();
        waitFor(() -> code.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, account.getVisibility());
        assertEquals("验证码已发送到 student2@mail.example", ShadowToast.getTextOfLatestToast());
        assertEquals(1, store.mails.size());
        assertEquals("student2@mail.example", store.mails.get(0).get("to").getAsString());

        // Step two uses the code from the recorded mail.
        type(find, R.id.etNum_find_pwd, store.mails.get(0).get("code").getAsString());
        find.findViewById(R.id.set_new_pwd).performClick();
        waitFor(() -> pwd.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, code.getVisibility());

        // Step three: the new password, typed twice.
        type(find, R.id.etPwdNum_one_find_pwd_one, "654321");
        type(find, R.id.etPwdNum_two_find_pwd_two, "654321");
        find.findViewById(R.id.set_new_pwd).performClick();
        waitFor(find::isFinishing);
        assertEquals("密码已重置", ShadowToast.getTextOfLatestToast());
        // The new password has reached the server's user record.
        for (JsonObject user : store.users) {
            if (user.get("account").getAsString().equals("student2")) {
                assertEquals("654321", user.get("password").getAsString());
            }
        }

        // With every session gone, a second reset from the still-open login screen must start
        // over; its code is in the second mail.
        expireSessions();
        login.findViewById(R.id.tvFindPwd).performClick();
        FindPwdActivity again = next(login, FindPwdActivity.class);
        type(again, R.id.account_find_pwd, "student2");
        again.findViewById(R.id.set_new_pwd).performClick();
        waitFor(() -> again.findViewById(R.id.etNum_find_pwd).getVisibility() == View.VISIBLE);
        type(again, R.id.etNum_find_pwd, store.mails.get(1).get("code").getAsString());
        // Clearing the toasts means the wait below sees only the reply to this click.
        ShadowToast.reset();
        again.findViewById(R.id.set_new_pwd).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证成功，请设置新密码", ShadowToast.getTextOfLatestToast());

        // Logging in with the new password shows that the reset took effect.
        Users u = login("student2", "654321");
        assertEquals("student2", u.getLoginNum());
        assertNotEquals("", u.getCookies());
    }
}
