/*
 * Shows the signed-in user's profile, with values taken from the user saved in preferences, and
 * refreshes that user from the server. initData posts a request carrying the stored cookie. On
 * flag "200", the data object goes to setMes_society for users whose type is "社会" and to setMes
 * for all others. Both methods merge the server fields into the stored user, save it through
 * SPUtils, and redraw it through showUserInfo. onResume also redraws from preferences, and clicks
 * on the nickname, address or intro rows open UpdatePersonMesActivity with the field key and its
 * current text.
 */
package com.garsarel.yikeedu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusJsonObjectPostRequest;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;

import org.json.JSONObject;

public class PersonActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    @ViewInject(R.id.tvAccount)
    private TextView tvAccount;
    @ViewInject(R.id.tvPhone)
    private TextView tvPhone;
    @ViewInject(R.id.tvScore)
    private TextView tvScore;
    @ViewInject(R.id.tvEmail)
    private TextView tvEmail;
    @ViewInject(R.id.tvRegTime)
    private TextView tvRegTime;
    @ViewInject(R.id.tvRealName)
    private TextView tvRealName;
    @ViewInject(R.id.tvNickName)
    private TextView tvNickName;
    @ViewInject(R.id.tvSex)
    private TextView tvSex;
    @ViewInject(R.id.tvAge)
    private TextView tvAge;
    @ViewInject(R.id.tvAddress)
    private TextView tvAddress;
    @ViewInject(R.id.tvIntro)
    private TextView tvIntro;

    /**
     * In-memory user, reloaded from SPUtils by showUserInfo, setMes and setMes_society, so the
     * preferences copy is the source of truth.
     */
    private Users mUsers;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person);
        ViewUtils.inject(this);
        // Placeholder until showUserInfo or a server response loads the stored user.
        mUsers = new Users();
        initData();
    }

    private void showUserInfo() {
        try {
            // Always re-reads the stored user; an exception stops filling the remaining views and
            // is only printed.
            mUsers = SPUtils.getUsers(this);
            tvAccount.setText(mUsers.getAccount());
            tvPhone.setText(mUsers.getPhone());
            tvScore.setText(mUsers.getScore());
            tvEmail.setText(mUsers.getEmail());
            tvRegTime.setText(mUsers.getRegistTime());
            tvRealName.setText(mUsers.getRealName());
            tvNickName.setText(mUsers.getNickName());
            // Sex code 1 shows as 男 (male) and any other value as 女 (female); a missing sex from
            // the server defaults to 1.
            tvSex.setText(mUsers.getSex() == 1 ? "男" : "女");
            // The age is turned into a String, because TextView.setText(int) would treat a bare
            // int as a resource id.
            tvAge.setText(mUsers.getAge() + "");
            tvAddress.setText(mUsers.getAddress());
            tvIntro.setText(mUsers.getIntro());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private void setMes(JSONObject obj) throws Exception {
        mUsers = SPUtils.getUsers(this);
        // Id, account, phone, email, nickname, address and intro are filled from the server only
        // while the stored value is empty. Score, real name, sex, age, photo, registration time
        // and user type are always overwritten.
        if (mUsers.getId().isEmpty()) {
            mUsers.setId(obj.isNull("id") ? "" : obj.getString("id"));
        }
        if (mUsers.getAccount().isEmpty()) {
            mUsers.setAccount(obj.isNull("account") ? "" : obj.getString("account"));
        }
        if (mUsers.getPhone().isEmpty()) {
            mUsers.setPhone(obj.isNull("decryptPhone") ? "" : obj.getString("decryptPhone"));
        }
        // The suffix binds inside the else branch: a score of 85 becomes "85分", while a missing
        // score becomes "" with no suffix.
        mUsers.setScore(obj.isNull("score") ? "" : obj.getString("score") + "分");
        if (mUsers.getEmail().isEmpty()) {
            mUsers.setEmail(obj.isNull("decryptEmail") ? "" : obj.getString("decryptEmail"));
        }
        mUsers.setRealName(obj.isNull("realName") ? "" : obj.getString("realName"));
        if (mUsers.getNickName().isEmpty()) {
            mUsers.setNickName(obj.isNull("nickName") ? "" : obj.getString("nickName"));
        }
        mUsers.setSex(obj.isNull("sex") ? 1 : obj.getInt("sex"));
        // A missing age defaults to 1.
        mUsers.setAge(obj.isNull("age") ? 1 : obj.getInt("age"));
        if (mUsers.getAddress().isEmpty()) {
            mUsers.setAddress(obj.isNull("address") ? "" : obj.getString("address"));
        }
        if (mUsers.getIntro().isEmpty()) {
            mUsers.setIntro(obj.isNull("intro") ? "" : obj.getString("intro"));
        }
        mUsers.setPhoto(obj.isNull("photo") ? "" : obj.getString("photo"));
        // getString throws when defalutRole is absent. The exception passes up to onResponse's
        // catch, and none of the changes made so far are saved.
        JSONObject defalutRole = new JSONObject(obj.getString("defalutRole"));
        mUsers.setRegistTime(defalutRole.isNull("registTime") ? "" : defalutRole.getString("registTime"));
        // The intro falls back to the role's remark only when both the stored intro and the
        // server's intro were empty.
        if (mUsers.getIntro().isEmpty()) {
            mUsers.setIntro(defalutRole.isNull("remark") ? "" : defalutRole.getString("remark"));
        }
        // A role without a name makes the user type "社会", which sends later refreshes to
        // setMes_society.
        mUsers.setUserType(defalutRole.isNull("name") ? "社会" :defalutRole.getString("name"));
        //保存用户信息
        SPUtils.putUsersSp(mUsers, this);
        showUserInfo();

    }


    /**
     * 设置个人信息
     */
    private void setMes_society(JSONObject obj) throws Exception {
        // Same merge rules as setMes, except that the address comes from familyAddress, the photo
        // is not read, and the intro can come only from the role's remark.
        mUsers = SPUtils.getUsers(this);
        if (mUsers.getId().isEmpty()) {
            mUsers.setId(obj.isNull("id") ? "" : obj.getString("id"));
        }
        if (mUsers.getAccount().isEmpty()) {
            mUsers.setAccount(obj.isNull("account") ? "" : obj.getString("account"));
        }
        if (mUsers.getPhone().isEmpty()) {
            mUsers.setPhone(obj.isNull("decryptPhone") ? "" : obj.getString("decryptPhone"));
        }
        mUsers.setScore(obj.isNull("score") ? "" : obj.getString("score") + "分");
        if (mUsers.getEmail().isEmpty()) {
            mUsers.setEmail(obj.isNull("decryptEmail") ? "" : obj.getString("decryptEmail"));
        }
        mUsers.setRealName(obj.isNull("realName") ? "" : obj.getString("realName"));
        if (mUsers.getNickName().isEmpty()) {
            mUsers.setNickName(obj.isNull("nickName") ? "" : obj.getString("nickName"));
        }
        mUsers.setSex(obj.isNull("sex") ? 1 : obj.getInt("sex"));
        mUsers.setAge(obj.isNull("age") ? 1 : obj.getInt("age"));
        if (mUsers.getAddress().isEmpty()) {
            mUsers.setAddress(obj.isNull("familyAddress") ? "" : obj.getString("familyAddress"));
        }
        // A missing defalutRole throws here, and the merged values are not saved.
        JSONObject defalutRole = new JSONObject(obj.getString("defalutRole"));
        mUsers.setRegistTime(defalutRole.isNull("registTime") ? "" : defalutRole.getString("registTime"));
        if (mUsers.getIntro().isEmpty()) {
            mUsers.setIntro(defalutRole.isNull("remark") ? "" : defalutRole.getString("remark"));
        }
        mUsers.setUserType(defalutRole.isNull("name") ? "社会" :defalutRole.getString("name"));
        //保存用户信息
        SPUtils.putUsersSp(mUsers, this);
        showUserInfo();
    }


    /**
     * Listeners are registered for every listed id, but only the three ids handled below react;
     * the rest fall through and do nothing.
     */
    @OnClick({R.id.rlNickName, 2131558493, R.id.rlAddress, R.id.rlIntro, 2131558724})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlNickName:
                Intent intent1 = new Intent(this, UpdatePersonMesActivity.class);
                // "types" names the field to edit, and "values" carries the text currently shown
                // for it.
                intent1.putExtra("types", "nickName");
                intent1.putExtra("values", tvNickName.getText().toString());
                startActivity(intent1);
                break;
            case R.id.rlAddress:
                Intent intent2 = new Intent(this, UpdatePersonMesActivity.class);
                intent2.putExtra("types", "address");
                intent2.putExtra("values", tvAddress.getText().toString());
                startActivity(intent2);
                break;
            case R.id.rlIntro:
                Intent intent3 = new Intent(this, UpdatePersonMesActivity.class);
                intent3.putExtra("types", "intro");
                intent3.putExtra("values", tvIntro.getText().toString());
                startActivity(intent3);
                break;
        }
    }

    /**
     * 返回按钮
     */
    public void returnMainClick(View view) {
        finish();
    }

    @Override
    protected void onResume() {
        // Redraws from preferences each time the screen comes to the foreground, so values saved
        // there while away are shown.
        showUserInfo();

        super.onResume();
    }

    //初始化数据
    private void initData() {
        // Without a network connection, the screen keeps showing whatever is stored and no request
        // is made.
        if (!PublicMethod.isNetworkAvailable(this)) {
            PublicMethod.cusToast(PersonActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
            return;
        }
        String url = "http://www.app-server.example/education_v4/app/userSetting/personalCenter/userInfo.html";
        Users temp = SPUtils.getUsers(this);
        //CusJsonObjectPostRequest  请求数据
        CusJsonObjectPostRequest objRequest = new CusJsonObjectPostRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Only flag "200" is handled. A missing flag or a null data value throws (new
                    // JSONObject("") fails) and ends in the catch below.
                    if (jsonObject.getString("flag").equals("200")) {
                        JSONObject obj = new JSONObject(jsonObject.isNull("data") ? "" : jsonObject.getString("data"));
                        // The branch reads the user type held in mUsers at the time the response
                        // arrives.
                        if (mUsers.getUserType().equals("社会")) {
                            setMes_society(obj);
                        } else {
                            setMes(obj);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        });
        // The cookie is attached only when a stored user exists and its cookie is non-empty.
        if (temp != null && !temp.getCookies().equals("")) {
            objRequest.setSendCookie(temp.getCookies());
        }
        CusQuesApplication.getInstance().addToRequestQueue(objRequest, "person_info");
    }
}
