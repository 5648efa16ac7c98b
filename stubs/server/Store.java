// Stands in for the app's backend: the state (seeded from seed.json, kept in memory) and a handler for every API call.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {
    static final String ADMIN_PHOTO = "http://www.edu-app.example/education_resources/photo/admin.png";
    static final String DEFAULT_PHOTO = "photo/default.png";
    static final Pattern FILE = Pattern.compile("(?:https?://[^/]+/education_resources/)?([\\w./-]+\\.(?:png|jpg|jpeg|html|pdf|mp4|apk))");

    public final JsonObject version;
    public final JsonArray subjectTree, subjectJypcTree;
    public final List<JsonObject> users = new ArrayList<>(), teachers = new ArrayList<>(), courses = new ArrayList<>(),
            questions = new ArrayList<>(), answers = new ArrayList<>(), messages = new ArrayList<>(),
            feedback = new ArrayList<>(), goods = new ArrayList<>(), comments = new ArrayList<>(),
            playRecords = new ArrayList<>(), subscriptions = new ArrayList<>();
    /** Session id -> session (login, captcha, password reset). */
    public final Map<String, Session> sessions = new HashMap<>();
    /** Mails "sent" by the password reset: {to, account, code}. */
    public final List<JsonObject> mails = new ArrayList<>();
    /** Files under /education_resources/, by path. */
    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long lastStamp;

    public static class Session {
        public final String id;
        public JsonObject user;
        public String captcha, resetAccount, emailCode;
        public boolean codeOk;
        Session(String id, JsonObject user) { this.id = id; this.user = user; }
    }

    /** One request: parameters of query and body, the identity it carries, an uploaded file; setCookie is the answer's session. */
    public static class Req {
        public final Map<String, String> params = new HashMap<>();
        public String cookieSession, headerSid, setCookie;
        public byte[] file;
        JsonObject user;
        String p(String k) { String v = params.get(k); return v == null ? "" : v; }
        int i(String k, int d) { try { return Integer.parseInt(p(k).trim()); } catch (NumberFormatException e) { return d; } }
    }

    public Store(Reader seed) {
        JsonObject j = JsonParser.parseReader(seed).getAsJsonObject();
        version = j.getAsJsonObject("version");
        subjectTree = j.getAsJsonArray("subjectTree");
        subjectJypcTree = j.getAsJsonArray("subjectJypcTree");
        String[] names = {"users", "teachers", "courses", "questions", "answers", "messages", "feedback", "goods", "comments", "playRecords", "subscriptions"};
        List<List<JsonObject>> lists = List.of(users, teachers, courses, questions, answers, messages, feedback, goods, comments, playRecords, subscriptions);
        for (int i = 0; i < names.length; i++) {
            for (JsonElement e : j.getAsJsonArray(names[i])) lists.get(i).add(e.getAsJsonObject());
        }
        addFiles(j);
        files.put(DEFAULT_PHOTO, StubServer.placeholder(DEFAULT_PHOTO));
    }

    /** Every file path the seed names gets a generated placeholder. */
    private void addFiles(JsonElement e) {
        if (e.isJsonObject()) for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) addFiles(x.getValue());
        else if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) addFiles(x);
        else if (e.isJsonPrimitive()) for (String s : e.getAsString().split(",")) {
            Matcher m = FILE.matcher(s.trim());
            if (m.matches()) files.put(m.group(1), StubServer.placeholder(m.group(1)));
        }
    }

    public synchronized Object call(String path, Req q) {
        q.user = userOf(q);
        switch (path) {
            case "login/loginURL.html": return login(q);
            case "register/validCode.html": return captcha(q);
            case "register/registerUser.html": return register(q);
            case "findPwd/getEmailCode.html": return emailCode(q);
            case "findPwd/checkEmailCode.html": return checkEmailCode(q);
            case "findPwd/setNewPwd.html": return setNewPwd(q);
            case "userSetting/personalCenter/userInfo.html": return userInfo(q);
            case "userSetting/personalCenter/personalDataSave.html": return saveProfile(q);
            case "userSetting/personalCenter/saveImg.html": return saveImg(q);
            case "userSetting/personalCenter/updatePassword.html": return updatePassword(q);
            case "version/versionUpdate.html": return version(q);
            case "subject/subjectTree.html":
                return q.params.containsKey("sid") ? ok("data", subjectTree) : ok("data", obj("courseTypeList", subjectTree));
            case "subjectJypc/subjectJypcTree.html": return ok("data", subjectJypcTree);
            case "course/userSetting/courseQuery.html": return courseQuery(q);
            case "course/userSetting/queryCourseByTeacher.html": return coursesOfTeacher(q);
            case "teacher/teacherLectureURL.html":
                return ok("totalPage", pages(teachers, q), "data", page(teachers, q, "pageNo", JsonObject::deepCopy));
            case "course/userSetting/courseInfoQuery.html": return courseInfo(q);
            case "course/userSetting/courseSubscribeURL.html": return subscribe(q);
            case "vidoePlayRecord/userSetting/saveVidoePlayTime.html": return savePlayTime(q);
            case "vidoePlayRecord/userSetting/findVidoePlayTime.html": return findPlayTime(q);
            case "vidoePlayRecord/userSetting/historyCourse.html": return history(q);
            case "course/userSetting/recordCourse.html": return record(q);
            case "question/appQuestionAndAnswerData.html": return questionList(q);
            case "question/appSaveQuestionAndAnswer.html": return ask(q);
            case "question/appQuestionAndAnswerSearch.html": return questionDetail(q);
            case "revert/appTeacherRevertData.html": return answerList(q);
            case "question/appTeacherReplyQuestion.html": return reply(q);
            case "message/appMessageCount.html": return messageCount(q);
            case "userSetting/message/queryUnreadMessageByPage.html": return messageList(q);
            case "userSetting/message/updateMessageRead.html": return markRead(q);
            case "userSetting/message/deleteMessage.html": return deleteMessage(q);
            case "userSetting/message/addConnection.html": return addFeedback(q);
            case "userSetting/message/queryMyIdeByPage.html": return feedbackList(q);
            case "secondRes/queryResByPage.html": return goodsList(q);
            case "secondRes/queryLeaveMessage.html": return goodsComments(q);
            default: return null;
        }
    }

    // ---- account and session

    private JsonObject userOf(Req q) {
        for (String id : new String[]{q.cookieSession, q.headerSid, q.params.get("sid")}) {
            Session s = id == null ? null : sessions.get(id);
            if (s != null && s.user != null) return s.user;
        }
        return null;
    }

    /** The caller's cookie session (captcha, register, password reset); a new one is sent back as a cookie. */
    private Session session(Req q) {
        Session s = q.cookieSession == null ? null : sessions.get(q.cookieSession);
        if (s == null) {
            s = newSession(null);
            q.setCookie = s.id;
        }
        return s;
    }

    private Session newSession(JsonObject user) {
        Session s = new Session(UUID.randomUUID().toString().replace("-", "").toUpperCase(), user);
        sessions.put(s.id, s);
        return s;
    }

    private Object login(Req q) {
        JsonObject u = find(users, "account", q.p("j_username"));
        if (u == null || !s(u, "password").equals(q.p("j_password"))) return fail("账号或密码错误");
        if (!q.p("channelId").isEmpty()) u.addProperty("channelId", q.p("channelId"));
        Session s = newSession(u);
        q.setCookie = s.id;
        return ok("data", obj("loginUserType", s(u, "role"), "sessionId", s.id, "education_loginUser", s(u, "account"),
                "sid", s.id, "userInfo", obj("id", s(u, "id"), "name", s(u, "realName"), "photo", s(u, "photo"), "nickName", s(u, "nickName"))));
    }

    private Object captcha(Req q) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789", code = "";
        for (int i = 0; i < 4; i++) code += chars.charAt(random.nextInt(chars.length()));
        session(q).captcha = code;
        return StubServer.captcha(code);
    }

    private Object register(Req q) {
        Session s = session(q);
        String account = q.p("account").trim(), pwd = q.p("password");
        if (s.captcha == null || !s.captcha.equalsIgnoreCase(q.p("validCode").trim())) return fail("验证码错误");
        if (account.isEmpty() || pwd.length() < 6) return fail("账号不能为空，密码至少6位");
        if (!pwd.equals(q.p("rePassword"))) return fail("两次输入的密码不一致");
        if (find(users, "account", account) != null) return fail("账号已存在");
        users.add(obj("id", newId(users), "account", account, "password", pwd, "loginUserType", "societyPeople", "role", "社会",
                "realName", q.p("nickName"), "nickName", q.p("nickName"), "email", q.p("email"), "phone", "", "sex", 1, "age", 0,
                "address", "", "intro", "", "photo", DEFAULT_PHOTO, "score", "0", "registTime", date(now())));
        s.captcha = null;
        return ok("msg", "注册成功");
    }

    private Object emailCode(Req q) {
        Session s = session(q);
        JsonObject u = find(users, "account", q.p("account").trim());
        if (u == null) return fail("账号不存在");
        s.resetAccount = s(u, "account");
        s.emailCode = String.format("%06d", random.nextInt(1000000));
        s.codeOk = false;
        mails.add(obj("to", s(u, "email"), "account", s.resetAccount, "code", s.emailCode));
        System.out.println("[stub mail] to " + s(u, "email") + ": your code is " + s.emailCode);
        return ok("msg", "验证码已发送到 " + s(u, "email"));
    }

    private Object checkEmailCode(Req q) {
        Session s = session(q);
        if (s.emailCode == null || !s.emailCode.equals(q.p("emailCode").trim())) return fail("验证码错误");
        s.codeOk = true;
        return ok("msg", "验证成功，请设置新密码");
    }

    private Object setNewPwd(Req q) {
        Session s = session(q);
        JsonObject u = find(users, "account", s.resetAccount);
        if (!s.codeOk || u == null) return fail("请先验证邮箱");
        if (q.p("passWord").length() < 6) return fail("密码至少6位");
        u.addProperty("password", q.p("passWord"));
        s.codeOk = false;
        s.emailCode = null;
        return ok("msg", "密码已重置");
    }

    private Object userInfo(Req q) {
        JsonObject u = q.user;
        if (u == null) return fail("请先登录");
        return ok("data", obj("id", s(u, "id"), "account", s(u, "account"), "decryptPhone", s(u, "phone"), "score", s(u, "score"),
                "decryptEmail", s(u, "email"), "realName", s(u, "realName"), "nickName", s(u, "nickName"), "sex", u.get("sex"),
                "age", u.get("age"), "address", s(u, "address"), "familyAddress", s(u, "address"), "intro", s(u, "intro"),
                "photo", s(u, "photo"), "defalutRole", obj("name", s(u, "role"), "registTime", s(u, "registTime"), "remark", s(u, "intro"))));
    }

    private Object saveProfile(Req q) {
        JsonObject u = q.user;
        if (u == null) return fail("请先登录");
        // form name -> user field; a later name wins (the society form sends the edited value under its own name)
        String[][] fields = {{"nickName", "nickName"}, {"phone", "phone"}, {"emailAddress", "email"}, {"email", "email"},
                {"familyAddress", "address"}, {"address", "address"}, {"remark", "intro"}, {"intro", "intro"}};
        for (String[] f : fields) if (q.params.containsKey(f[0])) u.addProperty(f[1], q.p(f[0]));
        return ok("msg", "修改成功");
    }

    private Object saveImg(Req q) {
        if (q.file == null || q.file.length == 0) return fail("没有上传文件");
        String path = "upload/" + (q.user == null ? "anon" : s(q.user, "id")) + "_" + now() + ".png";
        files.put(path, q.file);
        if (q.user != null) q.user.addProperty("photo", path);
        return ok("data", obj("path", path));
    }

    private Object updatePassword(Req q) {
        if (q.user == null) return fail("请先登录");
        if (!s(q.user, "password").equals(q.p("oldPassword"))) return fail("原密码错误");
        if (q.p("newPassword").length() < 6) return fail("新密码至少6位");
        q.user.addProperty("password", q.p("newPassword"));
        return ok("msg", "密码修改成功");
    }

    private Object version(Req q) {
        double current;
        try { current = Double.parseDouble(q.p("version")); } catch (NumberFormatException e) { current = 0; }
        String latest = s(version, "appVersion");
        return ok("data", obj("update", Double.parseDouble(latest) > current, "appPath", s(version, "appPath"), "appVersion", latest));
    }

    // ---- courses

    private JsonObject courseItem(JsonObject c, JsonObject u) {
        JsonObject t = find(teachers, "id", s(c, "teacherId"));
        return obj("id", s(c, "id"), "coverPath", s(c, "coverPath"), "subscribe", subscription(u, s(c, "id")) != null ? 1 : 0,
                "coursetitle", s(c, "coursetitle"), "teacherId", s(c, "teacherId"), "teacherName", t == null ? "" : s(t, "name"),
                "teacherphoto", t == null ? "" : s(t, "photo"), "releaseDate", c.get("releaseDate"), "clicknum", c.get("clicknum"),
                "isLook", canWatch(c, u), "intro", s(c, "introduceInfo").replaceAll("<[^>]*>", ""));
    }

    /** Open courses may be watched by all, the others by signed-in users. */
    private boolean canWatch(JsonObject c, JsonObject u) { return u != null || c.get("isLook").getAsBoolean(); }

    private JsonObject courseList(List<JsonObject> l, Req q, String pageKey) {
        l.sort(Comparator.comparingLong((JsonObject c) -> -c.get("releaseDate").getAsLong()));
        return ok("totalPage", pages(l, q), "data", page(l, q, pageKey, c -> courseItem(c, q.user)));
    }

    private Object courseQuery(Req q) {
        String type = q.p("courseTypeId").trim(), name = q.p("courseName").trim().toLowerCase();
        Set<String> types = new HashSet<>();
        for (JsonArray tree : List.of(subjectTree, subjectJypcTree)) {
            for (JsonElement e : tree) {
                JsonObject n = e.getAsJsonObject();
                boolean parent = s(n, "id").equals(type);
                for (JsonElement ch : n.getAsJsonArray("children")) {
                    if (parent || s(ch.getAsJsonObject(), "id").equals(type)) types.add(s(ch.getAsJsonObject(), "id"));
                }
            }
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses) {
            if ((type.isEmpty() || type.equals("0") || types.contains(s(c, "courseTypeId")))
                    && s(c, "coursetitle").toLowerCase().contains(name)) l.add(c);
        }
        return courseList(l, q, "pageNo");
    }

    private Object coursesOfTeacher(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses) if (s(c, "teacherId").equals(q.p("teacherId"))) l.add(c);
        return courseList(l, q, q.params.containsKey("pageNumber") ? "pageNumber" : "pageNo");
    }

    private Object courseInfo(Req q) {
        JsonObject c = find(courses, "id", q.p("courseId"));
        if (c == null) return fail("课程不存在");
        c.addProperty("clicknum", c.get("clicknum").getAsInt() + 1);
        JsonObject last = lastRecord(q.user, s(c, "id"));
        JsonObject info = courseItem(c, q.user);
        info.addProperty("courseTitle", s(c, "coursetitle"));
        JsonArray outline = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("chapters")) {
            JsonObject ch = outlineNode(e.getAsJsonObject(), q.user, "lookedTime");
            JsonArray subs = new JsonArray();
            for (JsonElement sub : e.getAsJsonObject().getAsJsonArray("children")) {
                JsonObject n = outlineNode(sub.getAsJsonObject(), q.user, "LOOKED_TIME");
                // the app offers courseware on sub-chapter rows only: they carry their chapter's
                if (s(n, "courseWarePath").isEmpty()) n.add("courseWarePath", ch.get("courseWarePath"));
                subs.add(n);
            }
            ch.add("sunOutline", subs);
            outline.add(ch);
        }
        return ok("data", obj("outlineId", last == null ? "" : s(last, "outlineId"), "videoStartTime", last == null ? 0 : last.get("time"),
                "isLook", canWatch(c, q.user), "introduceInfo", s(c, "introduceInfo"), "courseInfo", info, "courseOutlineInfo", outline));
    }

    private JsonObject outlineNode(JsonObject n, JsonObject u, String timeKey) {
        JsonObject rec = u == null ? null : find(playRecords, "userId", s(u, "id"), "outlineId", s(n, "id"));
        return obj("id", s(n, "id"), "name", s(n, "name"), "videoId", s(n, "videoId"), "videoPath", s(n, "videoPath"),
                "videoTime", s(n, "videoTime"), "courseWarePath", s(n, "courseWarePath"), "isLook", n.has("isLook") && n.get("isLook").getAsBoolean(),
                timeKey, rec == null ? 0 : rec.get("time"));
    }

    private JsonObject subscription(JsonObject u, String courseId) {
        return u == null ? null : find(subscriptions, "userId", s(u, "id"), "courseId", courseId);
    }

    private Object subscribe(Req q) {
        if (q.user == null) return fail("请先登录");
        if (find(courses, "id", q.p("courseId")) == null) return fail("课程不存在");
        JsonObject sub = subscription(q.user, q.p("courseId"));
        if (sub != null) subscriptions.remove(sub);
        else subscriptions.add(obj("userId", s(q.user, "id"), "courseId", q.p("courseId"), "time", now()));
        return ok("msg", sub != null ? "已取消收藏" : "收藏成功", "subscribe", sub != null ? 0 : 1);
    }

    /** The user's most recently updated play record in a course. */
    private JsonObject lastRecord(JsonObject u, String courseId) {
        JsonObject last = null;
        for (JsonObject r : playRecords) {
            if (u != null && s(r, "userId").equals(s(u, "id")) && s(r, "courseId").equals(courseId)
                    && (last == null || r.get("updated").getAsLong() > last.get("updated").getAsLong())) last = r;
        }
        return last;
    }

    /** The course and sub-chapter of a video, by the video's id. */
    private JsonObject[] video(String videoId) {
        for (JsonObject c : courses) {
            for (JsonElement ch : c.getAsJsonArray("chapters")) {
                for (JsonElement sub : ch.getAsJsonObject().getAsJsonArray("children")) {
                    if (s(sub.getAsJsonObject(), "videoId").equals(videoId)) return new JsonObject[]{c, sub.getAsJsonObject()};
                }
            }
        }
        return null;
    }

    private Object savePlayTime(Req q) {
        if (q.user == null) return fail("请先登录");
        JsonObject[] v = video(q.p("videoId"));
        if (v == null) return fail("视频不存在");
        double time;
        try { time = Double.parseDouble(q.p("time")); } catch (NumberFormatException e) { return fail("时间有误"); }
        JsonObject rec = find(playRecords, "userId", s(q.user, "id"), "outlineId", s(v[1], "id"));
        if (rec == null) {
            rec = obj("userId", s(q.user, "id"), "courseId", s(v[0], "id"), "outlineId", s(v[1], "id"));
            playRecords.add(rec);
        }
        rec.addProperty("time", time);
        rec.addProperty("updated", now());
        return ok();
    }

    private Object findPlayTime(Req q) {
        JsonObject[] v = q.user == null ? null : video(q.p("videoId"));
        JsonObject rec = v == null ? null : find(playRecords, "userId", s(q.user, "id"), "outlineId", s(v[1], "id"));
        return ok("data", obj("videoId", q.p("videoId"), "outlineId", v == null ? "" : s(v[1], "id"), "time", rec == null ? 0 : rec.get("time")));
    }

    private Object history(Req q) {
        Map<String, Long> last = new HashMap<>();
        for (JsonObject r : playRecords) {
            if (q.user != null && s(r, "userId").equals(s(q.user, "id"))) last.merge(s(r, "courseId"), r.get("updated").getAsLong(), Math::max);
        }
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : courses) if (last.containsKey(s(c, "id"))) l.add(c);
        l.sort(Comparator.comparingLong((JsonObject c) -> -last.get(s(c, "id"))));
        return ok("totalPage", pages(l, q), "data", page(l, q, "pageNo", c -> courseItem(c, q.user)));
    }

    private Object record(Req q) {
        List<JsonObject> subs = new ArrayList<>(), l = new ArrayList<>();
        for (JsonObject s : subscriptions) if (q.user != null && s(s, "userId").equals(s(q.user, "id"))) subs.add(s);
        subs.sort(Comparator.comparingLong((JsonObject s) -> -s.get("time").getAsLong()));
        for (JsonObject s : subs) l.add(find(courses, "id", s(s, "courseId")));
        return ok("totalPage", pages(l, q), "data", page(l, q, "pageNo", c -> courseItem(c, q.user)));
    }

    // ---- questions and answers

    private JsonObject question(JsonObject x) {
        JsonObject asker = find(users, "id", s(x, "userId"));
        int answered = 0;
        for (JsonObject a : answers) if (s(a, "questionId").equals(s(x, "id"))) answered++;
        return obj("id", s(x, "id"), "courseOutLineId", s(x, "courseOutLineId"), "title", s(x, "title"), "content", s(x, "content"),
                "createTime", x.get("createTime"), "revertCount", answered, "viewCount", x.get("viewCount"),
                "userName", asker == null ? "" : s(asker, "nickName"), "photo", asker == null ? "" : s(asker, "photo"));
    }

    private Object questionList(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject x : questions) if (s(x, "courseOutLineId").equals(q.p("courseOutLineId"))) l.add(x);
        l.sort(Comparator.comparingLong((JsonObject x) -> -x.get("createTime").getAsLong()));
        return ok("totalPage", pages(l, q), "data", obj("questionList", page(l, q, "pageNo", this::question)));
    }

    private Object ask(Req q) {
        if (q.user == null) return fail("请先登录");
        if (q.p("courseOutLineId").isEmpty() || q.p("title").trim().isEmpty() || q.p("content").trim().isEmpty()) return fail("请填写完整");
        questions.add(obj("id", newId(questions), "courseOutLineId", q.p("courseOutLineId"), "userId", s(q.user, "id"),
                "title", q.p("title"), "content", q.p("content"), "createTime", now(), "viewCount", 0));
        return ok("msg", "提问成功");
    }

    /** The question's fields both in data and at the top level. */
    private Object questionDetail(Req q) {
        JsonObject x = find(questions, "id", q.p("id"));
        if (x == null) return fail("问题不存在");
        x.addProperty("viewCount", x.get("viewCount").getAsInt() + 1);
        JsonObject d = question(x), r = ok("data", d);
        for (Map.Entry<String, JsonElement> e : d.entrySet()) r.add(e.getKey(), e.getValue());
        return r;
    }

    private Object answerList(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject a : answers) if (s(a, "questionId").equals(q.p("questionId"))) l.add(a);
        l.sort(Comparator.comparingLong((JsonObject a) -> a.get("replyTime").getAsLong()));
        return ok("totalPage", pages(l, q), "data", obj("answerList", page(l, q, "pageNo", a -> {
            JsonObject u = find(users, "id", s(a, "userId"));
            return obj("id", s(a, "id"), "photo", u == null ? "" : s(u, "photo"), "realName", u == null ? "" : s(u, "realName"),
                    "content", s(a, "content"), "replyTime", a.get("replyTime"));
        })));
    }

    private Object reply(Req q) {
        if (q.user == null || !s(q.user, "loginUserType").equals("user")) return fail("只有教师可以回答问题");
        JsonObject x = find(questions, "id", q.p("questionId"));
        if (x == null) return fail("问题不存在");
        if (q.p("content").trim().isEmpty()) return fail("回答内容不能为空");
        long t = now();
        answers.add(obj("id", newId(answers), "questionId", s(x, "id"), "userId", s(q.user, "id"), "content", q.p("content"), "replyTime", t));
        messages.add(obj("id", newId(messages), "userId", s(x, "userId"), "code", "ask", "fromUserName", s(q.user, "realName"),
                "remark", "您的问题“" + s(x, "title") + "”有了新的回答", "createTime", t, "isRead", 0, "otherDecribe", s(x, "id")));
        return ok("msg", "回答成功");
    }

    // ---- messages and feedback

    private List<JsonObject> myMessages(Req q) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : messages) if (q.user != null && s(m, "userId").equals(s(q.user, "id"))) l.add(m);
        return l;
    }

    private Object messageCount(Req q) {
        int n = 0;
        for (JsonObject m : myMessages(q)) if (m.get("isRead").getAsInt() == 0) n++;
        return String.valueOf(n);
    }

    private Object messageList(Req q) {
        List<JsonObject> l = myMessages(q);
        l.sort(Comparator.comparingLong((JsonObject m) -> -m.get("createTime").getAsLong()));
        return ok("totalPage", pages(l, q), "messageList", page(l, q, "pageNo", m -> {
            JsonObject o = m.deepCopy();
            o.remove("userId");
            return o;
        }));
    }

    private Object markRead(Req q) {
        for (JsonObject m : myMessages(q)) {
            // a system message is named by its own id, an ask message by its question's id
            if (s(m, "code").equals("sys") ? s(m, "id").equals(q.p("id")) : s(m, "otherDecribe").equals(q.p("questionId"))) {
                m.addProperty("isRead", 1);
            }
        }
        return ok();
    }

    private Object deleteMessage(Req q) {
        for (JsonObject m : myMessages(q)) if (s(m, "id").equals(q.p("id"))) messages.remove(m);
        return ok();
    }

    private Object addFeedback(Req q) {
        if (q.user == null) return fail("请先登录");
        if (q.p("title").trim().isEmpty() || q.p("content").trim().isEmpty()) return fail("请填写标题和内容");
        feedback.add(obj("id", newId(feedback), "userId", s(q.user, "id"), "title", q.p("title"), "content", q.p("content"),
                "contact", q.p("contact"), "createTime", date(now()), "adminAnswer", false, "replyContent", "", "fromAccount", "",
                "sysUser", obj("account", "admin", "photo", ADMIN_PHOTO)));
        return ok("msg", "反馈成功，感谢您的意见");
    }

    private Object feedbackList(Req q) {
        List<JsonObject> newest = new ArrayList<>();
        for (JsonObject f : feedback) {
            if (q.user != null && s(f, "userId").equals(s(q.user, "id"))) {
                JsonObject o = f.deepCopy();
                o.remove("userId");
                newest.add(0, o);
            }
        }
        return ok("totalPage", pages(newest, q), "data", page(newest, q, "pageNo", o -> o));
    }

    // ---- second-hand goods

    private JsonObject publisher(String userId) {
        JsonObject u = find(users, "id", userId);
        return u == null ? obj() : obj("id", s(u, "id"), "nickName", s(u, "nickName"), "photo", s(u, "photo"));
    }

    private static boolean any(String v) { return v.isEmpty() || v.equals("全部"); }

    private Object goodsList(Req q) {
        String abrasion = q.p("abrasion"), type = q.p("typeId"), state = q.p("dealState"), trade = q.p("tradeType");
        state = Map.of("交易中", "0", "已下架", "1").getOrDefault(state, state);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : goods) {
            if ((any(abrasion) || abrasion.equals(s(g, "abrasion"))) && (any(state) || state.equals(s(g, "dealState")))
                    && (any(trade) || trade.equals(s(g, "dealType"))) && (any(type) || type.equals(s(g.getAsJsonObject("goodsTypes"), "name")))) l.add(g);
        }
        l.sort(Comparator.comparing((JsonObject g) -> s(g, "createDate")).reversed());
        return ok("totalPage", pages(l, q), "data", page(l, q, "pageNo", g -> {
            JsonObject o = g.deepCopy(), u = find(users, "id", s(g, "userId"));
            o.remove("userId");
            o.add(u != null && s(u, "loginUserType").equals("student") ? "student" : "user", publisher(s(g, "userId")));
            return o;
        }));
    }

    /** Comments of one goods item, keyed by its id and createDate; oldest first. */
    private Object goodsComments(Req q) {
        JsonObject g = find(goods, "id", q.p("resId"));
        JsonArray a = new JsonArray();
        if (g != null && (q.p("publishTime").isEmpty() || q.p("publishTime").equals(s(g, "createDate")))) {
            List<JsonObject> l = new ArrayList<>();
            for (JsonObject c : comments) if (s(c, "resId").equals(s(g, "id"))) l.add(c);
            l.sort(Comparator.comparing((JsonObject c) -> s(c, "createDate")));
            for (JsonObject c : l) {
                JsonObject u = publisher(s(c, "userId"));
                a.add(obj("id", s(c, "id"), "resId", s(c, "resId"), "content", s(c, "content"), "title", s(c, "content"),
                        "createDate", s(c, "createDate"), "user", u, "img", s(u, "photo")));
            }
        }
        return ok("data", a);
    }

    // ---- helpers

    static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** First element whose fields equal the given values (pairs of key, value). */
    static JsonObject find(List<JsonObject> l, String... kv) {
        outer:
        for (JsonObject o : l) {
            for (int i = 0; i < kv.length; i += 2) if (!s(o, kv[i]).equals(kv[i + 1])) continue outer;
            return o;
        }
        return null;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, String.valueOf(v));
        }
        return o;
    }

    static JsonObject ok(Object... kv) {
        JsonObject o = obj("flag", "200");
        for (Map.Entry<String, JsonElement> e : obj(kv).entrySet()) o.add(e.getKey(), e.getValue());
        return o;
    }

    static JsonObject fail(String msg) { return obj("flag", "500", "msg", msg); }

    static int size(Req q) { int n = q.i("pageSize", 15); return n > 0 ? n : 15; }

    static int pages(List<?> l, Req q) { return (l.size() + size(q) - 1) / size(q); }

    static JsonArray page(List<JsonObject> l, Req q, String pageKey, Function<JsonObject, JsonObject> f) {
        int size = size(q), no = Math.max(1, q.i(pageKey, 1));
        JsonArray a = new JsonArray();
        for (int i = (no - 1) * size; i < Math.min(l.size(), no * size); i++) a.add(f.apply(l.get(i)));
        return a;
    }

    static String newId(List<JsonObject> l) {
        long max = 0;
        for (JsonObject o : l) max = Math.max(max, Long.parseLong(s(o, "id")));
        return String.valueOf(max + 1);
    }

    /** Current time in ms, strictly increasing, so "latest first" never ties. */
    private long now() { return lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1); }

    static String date(long ms) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms)); }
}
