/*
 * Changes the signed-in user's password. The submit handler checks the three fields in a fixed
 * order and stops at the first failure with a toast. It then posts the old and new passwords as
 * form parameters, with headers from BusinessUtils.getCusHeader. The reply is parsed as JSON text
 * and its message is shown. On flag "200" the stored Users record gets the new password and the
 * screen closes.
 */
package com.garsarel.yikeedu;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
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

import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePwdActivity extends BaseSwipeBackActivity {
    @ViewInject(R.id.etOldPwd)
    private EditText etOldPwd;
    @ViewInject(R.id.etNewPwd)
    private EditText etNewPwd;
    @ViewInject(R.id.etConfirmPwd)
    private EditText etConfirmPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_pwd);
        ViewUtils.inject(this);
    }

    public void returnMainClick(View view) {
        finish();
    }

    @OnClick(R.id.btnSub)
    public void onClick(View view) {
        // Passwords are not trimmed, unlike the account at login, so spaces count toward the
        // length and the match.
        final String oldPwd = etOldPwd.getText().toString();
        final String newPwd = etNewPwd.getText().toString();
        String confirmPwd = etConfirmPwd.getText().toString();
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            PublicMethod.cusToast(this, getString(R.string.mes_empty), Toast.LENGTH_SHORT);
        } else if (newPwd.length() < 6) {
            PublicMethod.cusToast(this, getString(R.string.pwd_is_lack), Toast.LENGTH_SHORT);
        } else if (!newPwd.equals(confirmPwd)) {
            PublicMethod.cusToast(this, getString(R.string.pwd_is_difference), Toast.LENGTH_SHORT);
        } else if (!PublicMethod.isNetworkAvailable(this)) {
            PublicMethod.cusToast(this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        } else {
            String url = WebConfig.BASE_URL + "userSetting/personalCenter/updatePassword.html";
            // A StringRequest is used so getParams can supply a form-encoded POST body; the reply
            // text is turned into JSON by hand below.
            StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String str) {
                    try {
                        JSONObject obj = new JSONObject(str);
                        // The message is shown on success and failure alike; it is "" when "msg"
                        // is absent or null.
                        PublicMethod.cusToast(UpdatePwdActivity.this, obj.isNull("msg") ? "" : obj.getString("msg"), Toast.LENGTH_SHORT);
                        if (obj.getString("flag").equals("200")) {
                            // Only loginPwd changes; the rest of the stored record, cookies
                            // included, is written back as it was read.
                            Users users = SPUtils.getUsers(UpdatePwdActivity.this);
                            users.setLoginPwd(newPwd);
                            SPUtils.putUsersSp(users, UpdatePwdActivity.this);
                            finish();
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
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("oldPassword", oldPwd);
                    map.put("newPassword", newPwd);
                    return map;
                }

                // Uses header argument 1 here, while LoginActivity passes 2.
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(UpdatePwdActivity.this, 1);
                }
            };
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "update_pwd");
        }
    }
}
