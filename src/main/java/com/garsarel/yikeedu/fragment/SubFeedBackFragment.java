/*
 * Collects a feedback title, content and optional contact from three text fields and posts them to
 * the server as form parameters. onCreateView binds the views, builds a device description and
 * starts a live character counter. A submit click checks the fields, stores them in the feedBack
 * field and only then calls feedback(); its request reads that field when Volley builds the body.
 * A "200" flag clears the fields and tells the registered FeedBackChangeFragment to switch pages,
 * any other reply shows an error toast, and a network error closes the host activity.
 */
package com.garsarel.yikeedu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.garsarel.yikeedu.R;
import com.garsarel.yikeedu.bean.FeedBack;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.interfaces.FeedBackChangeFragment;
import com.garsarel.yikeedu.services.CusQuesApplication;
import com.garsarel.yikeedu.utils.BusinessUtils;
import com.garsarel.yikeedu.utils.GetEquipInfo;
import com.garsarel.yikeedu.utils.PublicMethod;
import com.garsarel.yikeedu.utils.SPUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 功能描述：提交反馈
 */
public class SubFeedBackFragment extends Fragment implements View.OnClickListener {

    Button btnSub;
    EditText etFeedBack, etFeedBackTitle, etFeedBackContact;
    TextView tvEquipMes, tvError;
    FeedBack feedBack;
    Users mUsers;
    /**
     * Device description appended to every submitted content; stays empty when the version lookup
     * throws or returns other than five entries.
     */
    String phoneVersions = "";

    /**
     * Must be set before a successful reply arrives, because the success branch calls
     * changeFragment() on this reference without a null check.
     */
    public void setFeedBackChangeFragment(FeedBackChangeFragment feedBackChangeFragment) {
        this.feedBackChangeFragment = feedBackChangeFragment;
    }

    FeedBackChangeFragment feedBackChangeFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sub_feed_back, container, false);
        etFeedBack = (EditText) view.findViewById(R.id.etFeedBack_content);
        etFeedBackTitle = (EditText) view.findViewById(R.id.etFeedBack_title);
        etFeedBackContact = (EditText) view.findViewById(R.id.etFeedBack_contact);
        tvEquipMes = (TextView) view.findViewById(R.id.tvEquipMes);
        tvError = (TextView) view.findViewById(R.id.tvError);
        btnSub = (Button) view.findViewById(R.id.btnSub);
        btnSub.setOnClickListener(this);
        mUsers = SPUtils.getUsers(getActivity());
        listenAddText();
        // Starts as an empty array, so if getVersion throws, the length stays 0 and the label
        // below is skipped.
        String[] versions = {};
        try {
            versions = GetEquipInfo.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only a five-element result is used: indexes 4, 2 and 1 fill the brand, model and system
        // labels.
        if (versions.length == 5) {
            phoneVersions = "品牌：" + versions[4] + "  型号：" + versions[2] + "  系统：" + versions[1];
            tvEquipMes.setText(phoneVersions);
        }
        return view;
    }

    /**
     * 监听输入
     */
    private void listenAddText() {
        etFeedBack.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Remaining count is 300 minus the trimmed length, so leading and trailing spaces
                // are not counted; 12 characters plus two trailing spaces shows 288.
                String content = etFeedBack.getText().toString().trim();
                tvError.setText("还能输入" + (300 - content.length()) + "个");
            }
        });
    }

    public void returnMainClick(View view) {
        getActivity().finish();
    }

    /**
     * 提交反馈
     */
    private void feedback() {
        // Without a network connection no request is queued and only a toast is shown.
        if (PublicMethod.isNetworkAvailable(getActivity())) {
            String url = "http://www.edu-portal.example/education_v4/app/userSetting/message/addConnection.html";
            StringRequest objRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                public void onResponse(String response) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String flag = jsonObject.getString("flag");
                        String msg = jsonObject.getString("msg");
                        // The flag is compared as a string; any other value, or a missing flag or
                        // msg key (a JSONException), ends in the generic error toast.
                        if (flag.equals("200")) {
                            PublicMethod.cusToast(getActivity(), msg, Toast.LENGTH_SHORT);
                            etFeedBack.setText("");
                            etFeedBackTitle.setText("");
                            etFeedBackContact.setText("");
                            feedBackChangeFragment.changeFragment();
                        } else {
                            PublicMethod.cusToast(getActivity(), getString(R.string.feed_back_error), Toast.LENGTH_SHORT);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        PublicMethod.cusToast(getActivity(), getString(R.string.feed_back_error), Toast.LENGTH_SHORT);
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError volleyError) {
                    PublicMethod.cusToast(getActivity(), getString(R.string.update_wrong), Toast.LENGTH_SHORT);
                    // A transport or HTTP error closes the whole host activity, not just this
                    // fragment.
                    getActivity().finish();
                }
            }) {
                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    return BusinessUtils.getCusHeader(getActivity(), 1);
                }
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Volley calls getParams when it builds the POST body, which happens after
                    // onClick has filled feedBack; calling feedback() without that step would
                    // dereference a null field.
                    Map<String, String> map = new HashMap<>();
                    map.put("title", feedBack.getTitle());
                    // The device line and a platform marker are appended in parentheses; content
                    // "abc" with an empty phoneVersions is sent as "abc。( 类型：安卓)".
                    map.put("content", feedBack.getContent()  + "。(" + phoneVersions + " 类型：安卓)");
                    map.put("contact", feedBack.getContact());
                    return map;
                }
            };
            // Queued on the application-wide request queue under the tag "update_person".
            CusQuesApplication.getInstance().addToRequestQueue(objRequest, "update_person");
        } else {
            PublicMethod.cusToast(getActivity(), getString(R.string.net_wrong), Toast.LENGTH_SHORT);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSub:
                // Content and title are checked untrimmed, so whitespace-only input passes;
                // contact is optional and is sent as an empty string when blank.
                if (!etFeedBack.getText().toString().isEmpty() && !etFeedBackTitle.getText().toString().isEmpty()) {
                    feedBack = new FeedBack();
                    feedBack.setContent(etFeedBack.getText().toString());
                    feedBack.setTitle(etFeedBackTitle.getText().toString());
                    feedBack.setContact(etFeedBackContact.getText().toString().isEmpty() ? "" : etFeedBackContact.getText().toString());
                    feedback();
                } else {
                    PublicMethod.cusToast(getActivity(), getString(R.string.mes_empty), Toast.LENGTH_SHORT);
                }
                break;
        }
    }
}
