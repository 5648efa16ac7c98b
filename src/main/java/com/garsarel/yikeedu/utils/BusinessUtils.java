/*
 * Builds the session headers from the user stored by SPUtils, turns server JSON into Course and
 * CourseChapterAsk beans, and posts message actions. The three message calls all go through
 * postMessageAction, which queues a POST on the shared Volley queue with those headers and only
 * logs the reply, so callers get no result. Both parsers read each field through isNull, which
 * treats a missing key and a JSON null alike and gives an empty string, 0 or false.
 */
package com.garsarel.yikeedu.utils;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.garsarel.yikeedu.bean.Course;
import com.garsarel.yikeedu.bean.CourseChapterAsk;
import com.garsarel.yikeedu.bean.Users;
import com.garsarel.yikeedu.services.CusQuesApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Request headers, shared JSON parsers and the two message calls.
 */
public class BusinessUtils {

    private static final String TAG = "BusinessUtils";

    /**
     * 请求头：会话 Cookie、sid。n=1 与 n=2 相同。
     */
    public static Map<String, String> getCusHeader(Context context, int n) {
        // Reads the stored user on every call, so the headers follow the latest login. SPUtils
        // gives an empty Users when nobody is saved, and absent values are sent as empty strings
        // rather than left out.
        Users users = SPUtils.getUsers(context);
        Map<String, String> header = new HashMap<String, String>();
        header.put("Cookie", users.getCookies() == null ? "" : users.getCookies());
        header.put("sid", users.getSid() == null ? "" : users.getSid());
        header.put("X-Requested-With", "XMLHttpRequest");
        return header;
    }

    /**
     * 课程列表项
     */
    public static Course getCourseByJsonObj(JSONObject object) {
        // A field that is present but has the wrong type, such as subscribe sent as text, throws
        // JSONException, and then the whole course comes back as null, so callers must skip null
        // items.
        try {
            Course course = new Course();
            course.setId(object.isNull("id") ? "" : object.getString("id"));
            course.setCoverPath(object.isNull("coverPath") ? "" : object.getString("coverPath"));
            course.setSubscribe(object.isNull("subscribe") ? 0 : object.getInt("subscribe"));
            course.setTitles(object.isNull("coursetitle") ? "" : object.getString("coursetitle"));
            course.setTeacherId(object.isNull("teacherId") ? "" : object.getString("teacherId"));
            course.setTeacherName(object.isNull("teacherName") ? "" : object.getString("teacherName"));
            course.setTeacherPhoto(object.isNull("teacherphoto") ? "" : object.getString("teacherphoto"));
            // releaseDate is read as milliseconds and shown in the device's time zone.
            course.setAddTime(object.isNull("releaseDate") ? ""
                    : CalendarUtils.getDateToString(object.getLong("releaseDate"), "yyyy-MM-dd HH:mm:ss"));
            course.setClicknum(object.isNull("clicknum") ? 0 : object.getInt("clicknum"));
            course.setIsLook(object.isNull("isLook") ? false : object.getBoolean("isLook"));
            return course;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 单个提问：参数为 appQuestionAndAnswerSearch 的整个返回，提问在 data 中
     */
    public static CourseChapterAsk getCourseChapterAskByJsonObj(JSONObject jsonObject) {
        // Unlike the course parser, this one never returns null on an error: fields read before a
        // failure keep their values, and userPhoto is preset to an empty string.
        CourseChapterAsk temp = new CourseChapterAsk();
        temp.setUserPhoto("");
        try {
            // getString on a nested object returns its JSON text, so data is read whether the
            // server sends it as an object or as a JSON string; without data, the object itself is
            // read.
            JSONObject json = jsonObject.isNull("data") ? jsonObject : new JSONObject(jsonObject.getString("data"));
            temp.setId(json.isNull("id") ? "" : json.getString("id"));
            temp.setTitle(json.isNull("title") ? "" : json.getString("title"));
            temp.setContent(json.isNull("content") ? "" : json.getString("content"));
            temp.setCreateTime(json.isNull("createTime") ? ""
                    : CalendarUtils.getDateToString(json.getLong("createTime"), "yyyy-MM-dd HH:mm:ss"));
            temp.setRevertCount(json.isNull("revertCount") ? 0 : json.getInt("revertCount"));
            temp.setViewCount(json.isNull("viewCount") ? 0 : json.getInt("viewCount"));
            temp.setUserName(json.isNull("userName") ? "" : json.getString("userName"));
            temp.setUserPhoto(json.isNull("photo") ? "" : json.getString("photo"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * 标记提问消息已读（id 为提问 id）
     */
    public static void initMessageIsRead(String id, Context context) {
        // Uri.encode percent-escapes the id, so characters such as & or spaces cannot break the
        // query string.
        postMessageAction(WebConfig.BASE_URL + "userSetting/message/updateMessageRead.html?questionId=" + Uri.encode(id),
                context, "message_read");
    }

    /**
     * 标记系统消息已读（id 为消息 id）
     */
    public static void initSysMessageIsRead(String id, Context context) {
        postMessageAction(WebConfig.BASE_URL + "userSetting/message/updateMessageRead.html?id=" + Uri.encode(id),
                context, "message_read");
    }

    /**
     * 删除消息
     */
    public static void delMessageByID(String id, Context context) {
        postMessageAction(WebConfig.BASE_URL + "userSetting/message/deleteMessage.html?id=" + Uri.encode(id),
                context, "message_del");
    }

    private static void postMessageAction(String url, final Context context, String tag) {
        JsonObjectRequest objRequest = new JsonObjectRequest(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        Log.d(TAG, "reply: " + jsonObject);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e(TAG, "Error:" + (volleyError == null ? "" : volleyError.getMessage()));
                    }
                }) {
            // Volley asks for the headers when the request is sent, not when it is built.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return getCusHeader(context, 1);
            }
        };
        // Needs the Application's onCreate to have run, since getInstance is null before that.
        CusQuesApplication.getInstance().addToRequestQueue(objRequest, tag);
    }
}
