/*
 * Edits one field of the signed-in user's profile and saves it to the server. The launching
 * intent's "types" extra picks the field and its "values" extra prefills the editor. initData
 * chooses the plain or email editor, sets the title, and gives long-text fields a taller editor.
 * subMesClick checks the input for that type and calls submitData, which posts the whole stored
 * profile with the edited field overwritten. On flag "200" it writes the new value into the cached
 * Users and stores it through SPUtils, and every server response or error closes the activity.
 */
package com.garsarel.yikeedu;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;
import com.garsarel.yikeedu.view.EmailAutoCompleteTextView;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 修改个人资料信息
 */
public class UpdatePersonMesActivity extends Activity {

    /**
     * Editor used for every type except the two email types.
     */
    private EditText etValues;
    private TextView title_text_show;
    private EmailAutoCompleteTextView email_value;
    private Users mUsers;
    /**
     * Its values also act as the parameter key that getParams overwrites with the edited text.
     */
    private String mTypes;//修改类型
    private String values;//修改值
    private String email;//修改邮箱值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_person_mes);
        etValues = (EditText) findViewById(R.id.etValues);
        email_value = (EmailAutoCompleteTextView) findViewById(R.id.email_values);
        // Hidden by default; only the "email" and "emailAddress" types show it.
        email_value.setVisibility(View.GONE);
        title_text_show = (TextView) findViewById(R.id.title_text_show);
        initData();

    }

    private void initData() {
        try {
            mUsers = SPUtils.getUsers(UpdatePersonMesActivity.this);
            // A missing extras bundle throws here, and the catch below leaves the title at the
            // layout's default.
            mTypes = this.getIntent().getExtras().getString("types");
            // This local shadows the field values and only prefills both editors; subMesClick
            // later sets the field from the editor.
            String values = this.getIntent().getExtras().getString("values");
            // A taller editor, 200 pixels high with margins of 30/50/30, used for the address and
            // intro-style fields.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    200);
            params.setMargins(30,50, 30, 0);
            etValues.setText(values);
            email_value.setText(values);
            // Any type not listed keeps the default single-line editor and sets no title text.
            switch (mTypes) {
                case "phone":
                    title_text_show.setText(getString(R.string.update_phone));
                    break;
                case "email":
                    email_value.setVisibility(View.VISIBLE);
                    etValues.setVisibility(View.GONE);
                    title_text_show.setText(getString(R.string.update_email));
                    break;
                case "emailAddress":
                    email_value.setVisibility(View.VISIBLE);
                    etValues.setVisibility(View.GONE);
                    title_text_show.setText(getString(R.string.update_email));
                    break;
                case "nickName":
                    title_text_show.setText(getString(R.string.update_nick));
                    break;
                case "address":
                    etValues.setLayoutParams(params);
                    title_text_show.setText(getString(R.string.update_address));
                    break;
                case "familyAddress":
                    etValues.setLayoutParams(params);
                    title_text_show.setText(getString(R.string.update_address));
                    break;
                case "intro":
                    etValues.setLayoutParams(params);
                    title_text_show.setText(getString(R.string.update_info));
                    break;
                case "remark":
                    etValues.setLayoutParams(params);
                    title_text_show.setText(getString(R.string.update_info));
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public void returnMainClick(View view) {
        finish();
    }


    public void subMesClick(View view) throws UnsupportedEncodingException {
        // Both editors are read every time; the type below decides which one counts.
        values = etValues.getText().toString();
        email = email_value.getText().toString();
        // A phone must pass isMobileNO, both email types must pass isEmail, and a nickname must
        // not be blank. The address and intro types are sent without checks, and any other type
        // does nothing.
        switch (mTypes) {
            case "phone":
                if (!PublicMethod.isMobileNO(values)) {
                    Toast.makeText(UpdatePersonMesActivity.this, getString(R.string.phone_type_error), Toast.LENGTH_LONG).show();
                    return;
                }
                submitData();
                break;
            case "email":
                if (!PublicMethod.isEmail(email)) {
                    Toast.makeText(UpdatePersonMesActivity.this, getString(R.string.email_type_error), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                submitData();
                break;
            case "emailAddress":

                if (!PublicMethod.isEmail(email)) {
                    Toast.makeText(UpdatePersonMesActivity.this, getString(R.string.email_type_error), Toast.LENGTH_LONG)
                            .show();
                    return;
                }
                submitData();
                break;
            case "nickName":
                if (values.trim().length() == 0) {
                    PublicMethod.cusToast(this, getString(R.string.mes_empty), Toast.LENGTH_SHORT);
                    return;
                }
                submitData();
                break;
            case "address":
            case "familyAddress":
            case "intro":
            case "remark":
                submitData();
                break;
        }
    }

    /**
     * 提交数据
     */
    private void submitData() {
        if (PublicMethod.isNetworkAvailable(this)) {
            String url = "http://www.course-server.example/education_v4/app/userSetting/personalCenter/personalDataSave.html";

            StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // An empty body shows the failure toast; the JSONObject parse below then
                    // throws, and the catch shows a second error toast.
                    if (response.isEmpty()) {
                        PublicMethod.cusToast(UpdatePersonMesActivity.this, getString(R.string.Task_failure), Toast
                                .LENGTH_SHORT);
                    }
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        String flag = jsonObject.getString("flag");
                        // Users whose type is not "社会" see the server's msg whatever the flag, or
                        // the failure text if msg is empty; "社会" users only see the success toast.
                        if (!mUsers.getUserType().equals("社会")) {
                            String msg = jsonObject.getString("msg");
                            if (msg.isEmpty()) {
                                msg = getString(R.string.Task_failure);
                            }
                            PublicMethod.cusToast(UpdatePersonMesActivity.this, msg, Toast.LENGTH_SHORT);
                        }

                        if (flag.equals("200")) {
                            // Each type updates its matching cached field: "familyAddress" maps to
                            // address and "remark" to intro, matching the keys getParams sends for
                            // "社会" users.
                            switch (mTypes) {
                                case "phone":
                                    mUsers.setPhone(values);
                                    break;
                                case "email":
                                    mUsers.setEmail(email);
                                    break;
                                case "emailAddress":
                                    mUsers.setEmail(email);
                                    break;
                                case "nickName":
                                    mUsers.setNickName(values);
                                    break;
                                case "address":
                                    mUsers.setAddress(values);
                                    break;
                                case "familyAddress":
                                    mUsers.setAddress(values);
                                    break;
                                case "intro":
                                    mUsers.setIntro(values);
                                    break;
                                case "remark":
                                    mUsers.setIntro(values);
                                    break;
                            }
                            // The updated Users is persisted so that other screens read the new
                            // value.
                            SPUtils.putUsersSp(mUsers, UpdatePersonMesActivity.this);
                            PublicMethod.cusToast(UpdatePersonMesActivity.this, getString(R.string.update_success), Toast
                                    .LENGTH_SHORT);

                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        PublicMethod.cusToast(UpdatePersonMesActivity.this, getString(R.string.get_data_error), Toast
                                .LENGTH_SHORT);
                    }
                    // finish runs after success, after a non-200 flag and after parse errors.
                    finish();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    PublicMethod.cusToast(UpdatePersonMesActivity.this, getString(R.string.update_wrong), Toast
                            .LENGTH_SHORT);
                    finish();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(UpdatePersonMesActivity.this, 1);
                }

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Parameters are built when Volley sends the request, before the cached mUsers
                    // is updated, so they carry the old stored values except for the field being
                    // edited.
                    Map<String, String> map = new HashMap<>();
                    map.put("id", mUsers.getId());
                    // "社会" users send familyAddress, nickName, phone, emailAddress and remark; all
                    // other users send address, intro and nickName. Null fields go as empty
                    // strings.
                    if (mUsers.getUserType().equals("社会")) {
                        if (mUsers.getAddress() != null) {
                            map.put("familyAddress", mUsers.getAddress());
                        } else {
                            map.put("familyAddress", "");
                        }
                        if (mUsers.getNickName() != null) {
                            map.put("nickName", mUsers.getNickName());
                        } else {
                            map.put("nickName", "");
                        }
                        if (mUsers.getPhone() != null) {
                            map.put("phone", mUsers.getPhone());

                        } else {
                            map.put("phone", "");
                        }
                        if (mUsers.getEmail() != null) {
                            map.put("emailAddress", mUsers.getEmail());
                        } else {
                            map.put("emailAddress", "");
                        }

                        if (mUsers.getIntro() != null) {
                            map.put("remark", mUsers.getIntro());
                        } else {
                            map.put("remark", "");
                        }
                    } else {
                        if (mUsers.getAddress() != null) {
                            map.put("address", mUsers.getAddress());
                        } else {
                            map.put("address", "");
                        }
                        if (mUsers.getIntro() != null) {
                            map.put("intro", mUsers.getIntro());
                        } else {
                            map.put("intro", "");
                        }
                        if (mUsers.getNickName() != null) {
                            map.put("nickName", mUsers.getNickName());
                        } else {
                            map.put("nickName", "");
                        }
                    }
                    // The edited field is written last under its type name and overwrites the
                    // stored value for that key. For example, a "社会" user editing "phone" first
                    // gets the old phone in the map, and this line replaces it with the editor
                    // text. Both "email" and "emailAddress" start with "email", so they take the
                    // email editor's text.
                    map.put(mTypes, mTypes.startsWith("email") ? email : etValues.getText().toString());
                    return map;
                }
            };
            // Queued on the application-wide request queue under the tag "update_person".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "update_person");
        } else {
            // With no network the screen stays open, so the user can try again.
            PublicMethod.cusToast(UpdatePersonMesActivity.this, getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }

}
