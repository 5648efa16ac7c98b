/*
 * Launch screen that either skips straight to IndexActivity or signs the user in. onCreate first
 * closes any IndexActivity still held in its static field. If the stored user has auto-login set,
 * it starts IndexActivity with the "autologin" extra and finishes before any layout is set.
 * Otherwise it shows the form: login checks the fields and sends a request through the app's
 * Volley queue. On a "200" flag, login builds a Users object from the reply, saves it with SPUtils
 * and opens IndexActivity.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.utils.WebConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录（启动界面）：已保存且自动登录的用户直接进入首页，否则显示登录表单。
 */
public class LoginActivity extends Activity {
    @ViewInject(R.id.etLoginNum)
    private EditText etLoginNum;
    @ViewInject(R.id.etLoginPwd)
    private EditText etLoginPwd;
    @ViewInject(R.id.cbAutoLogin)
    private CheckBox cbAutoLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 退出登录后留下的首页
        if (IndexActivity.indexActivityInstance != null) {
            // Closing the old home screen before possibly starting a new one keeps it from staying
            // behind the new one.
            IndexActivity.indexActivityInstance.finish();
        }
        // Only the saved flag is read here and no request is sent. finish plus return skip
        // setContentView and injection, so the form fields are never injected on this path.
        if (SPUtils.getUsers(this).getIsAutoLogin()) {
            Intent intent = new Intent(this, IndexActivity.class);
            intent.putExtra("autologin", "1");
            startActivity(intent);
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        // Injection has to follow setContentView, because it finds the annotated ids in the
        // inflated layout; before this call the three fields and the click binding do not exist.
        ViewUtils.inject(this);
    }

    @OnClick({R.id.btnLogin, R.id.tvRegister, R.id.tvFindPwd})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                login();
                break;
            case R.id.tvRegister:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.tvFindPwd:
                startActivity(new Intent(this, FindPwdActivity.class));
                break;
        }
    }

    private void login() {
        // The account is trimmed but the password is not, so spaces around the password are sent
        // as typed.
        final String loginNum = etLoginNum.getText().toString().trim();
        final String loginPwd = etLoginPwd.getText().toString();
        if (TextUtils.isEmpty(loginNum) || TextUtils.isEmpty(loginPwd)) {
            PublicMethod.cusToast(this, getString(R.string.mes_empty), Toast.LENGTH_SHORT);
            return;
        }
        if (!PublicMethod.isNetworkAvailable(this)) {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            return;
        }
        // Settings.Secure.getString may return null, so channelId falls back to ""; the same value
        // is sent with the request and stored in the saved user.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        final String channelId = androidId == null ? "" : androidId;
        Map<String, String> map = new HashMap<String, String>();
        map.put("iosLogin", "true");
        map.put("j_username", loginNum);
        map.put("j_password", loginPwd);
        map.put("channelId", channelId);
        map.put("deviceType", "android");
        // All five parameters travel in the URL query built by PublicMethod.getURLParaFromMap.
        String url = WebConfig.BASE_URL + "login/loginURL.html" + PublicMethod.getURLParaFromMap(map);
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject obj) {
                        try {
                            // Any flag other than "200" shows the server's "msg" ("" if absent or
                            // null) and leaves the form as it is.
                            if (!obj.getString("flag").equals("200")) {
                                PublicMethod.cusToast(LoginActivity.this, getText(obj, "msg"), Toast.LENGTH_SHORT);
                                return;
                            }
                            // getString then a new JSONObject works whether the server sends
                            // "data" and "userInfo" as nested objects or as JSON text. A missing
                            // key throws and ends in the catch below.
                            JSONObject data = new JSONObject(obj.getString("data"));
                            JSONObject userInfo = new JSONObject(data.getString("userInfo"));
                            Users users = new Users();
                            users.setLoginNum(loginNum);
                            users.setLoginPwd(loginPwd);
                            users.setChannelID(channelId);
                            // The checkbox value decides whether the auto-login check in onCreate
                            // skips this screen on the next launch.
                            users.setIsAutoLogin(cbAutoLogin.isChecked());
                            // Example: sessionId "abc" and education_loginUser "u1" give
                            // "JSESSIONID=abc;education_loginUser=u1"; a null value leaves that
                            // part empty.
                            users.setCookies("JSESSIONID=" + getText(data, "sessionId")
                                    + ";education_loginUser=" + getText(data, "education_loginUser"));
                            users.setSid(getText(data, "sid"));
                            users.setUserType(getText(data, "loginUserType"));
                            users.setPhoto(getText(userInfo, "photo"));
                            users.setRealName(getText(userInfo, "name"));
                            users.setNickName(getText(userInfo, "nickName"));
                            users.setId(getText(userInfo, "id"));
                            // The user is saved before leaving, so the auto-login check in
                            // onCreate can read it on the next launch.
                            SPUtils.putUsersSp(users, LoginActivity.this);
                            startActivity(new Intent(LoginActivity.this, IndexActivity.class));
                            finish();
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
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Headers come from BusinessUtils.getCusHeader with the argument 2;
                // UpdatePwdActivity passes 1 for its request.
                return BusinessUtils.getCusHeader(LoginActivity.this, 2);
            }
        };
        CusQuesApplication.getInstance().addToRequestQueue(objRequest, "login");
    }

    /**
     * Returns "" for both a missing key and a JSON null, so the Users fields never get the literal
     * text "null" that getString would give for JSONObject.NULL.
     */
    private static String getText(JSONObject obj, String key) throws JSONException {
        return obj.isNull(key) ? "" : obj.getString(key);
    }
}
