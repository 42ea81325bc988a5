/*
 * Part of the server stand-in: the community (corners, topics, comments), favourites, my courses and the H5 pages that the app's web views load (the corner pages under
 * h5.example/h5/app/corner/, the "#/m/..." pages at h5.example, the certificate page and the
 * magazine's entry page). Topics, comments and favourites are kept per user in memory; the pages
 * are rendered from that state.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityModule implements StubServer.Module {

    private static final String API = "api.example/";
    private static final String CORNER = "h5.example/h5/app/corner/";

    /** A post in a corner; source/businessId tell what a shared post points at (course, topic...). */
    public static final class Topic {
        public String id;
        public String cornerId;
        public String loginName;
        public String nickName;
        public String content;
        public final List<String> images = new ArrayList<>();
        public String source;
        public String businessId;
        public String createTime;
    }

    /** A comment on a topic, a course or anything else that has a type and an id. */
    public static final class Comment {
        public String id;
        public String type;
        public String businessId;
        public String loginName;
        public String nickName;
        public String content;
        public String createTime;
    }

    /** A course the user studies: progress 0..1, expiry date ("-1": none), status "1" while refunding. */
    public static final class MyCourse {
        public String loginName;
        public String courseId;
        public double progress;
        public String expiryDate = "-1";
        public String status = "0";
    }

    public final List<Topic> topics = new ArrayList<>();
    public final List<Comment> comments = new ArrayList<>();
    public final List<MyCourse> myCourses = new ArrayList<>();
    /** login name -> type -> ids, in the order they were added */
    private final Map<String, Map<String, Set<String>>> favors = new LinkedHashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private JsonArray corners;
    private JsonArray classes;
    private JsonObject magazine;
    private StubServer server;

    private static CommunityModule current;

    /** The module that the running server uses now. */
    public static CommunityModule current() {
        return current;
    }

    @Override
    public void register(StubServer server) {
        current = this;
        this.server = server;
        JsonObject seed = server.seed("community");
        synchronized (this) {
            topics.clear();
            comments.clear();
            myCourses.clear();
            favors.clear();
            sequence.set(0);
            corners = Json.copy(seed.getAsJsonArray("corners"));
            classes = Json.copy(seed.getAsJsonArray("classes"));
            magazine = seed.has("magazine") ? seed.getAsJsonObject("magazine").deepCopy() : new JsonObject();
            for (JsonElement e : Json.copy(seed.getAsJsonArray("topics"))) {
                JsonObject o = e.getAsJsonObject();
                Topic t = new Topic();
                t.id = str(o, "id");
                t.cornerId = str(o, "corner_id");
                t.loginName = str(o, "login_name");
                t.nickName = str(o, "nick_name");
                t.content = str(o, "content");
                t.createTime = str(o, "create_time");
                if (o.has("images")) {
                    for (JsonElement image : o.getAsJsonArray("images")) {
                        t.images.add(image.getAsString());
                    }
                }
                topics.add(t);
            }
            for (JsonElement e : Json.copy(seed.getAsJsonArray("comments"))) {
                JsonObject o = e.getAsJsonObject();
                comments.add(comment(str(o, "id"), str(o, "type"), str(o, "business_id"), str(o, "login_name"),
                        str(o, "nick_name"), str(o, "content"), str(o, "create_time")));
            }
            for (JsonElement e : Json.copy(seed.getAsJsonArray("favors"))) {
                JsonObject o = e.getAsJsonObject();
                favor(str(o, "login_name"), str(o, "type"), str(o, "business_id"));
            }
            for (JsonElement e : Json.copy(seed.getAsJsonArray("my_courses"))) {
                JsonObject o = e.getAsJsonObject();
                MyCourse c = new MyCourse();
                c.loginName = str(o, "login_name");
                c.courseId = str(o, "course_id");
                c.progress = o.has("progress_percent") ? o.get("progress_percent").getAsDouble() : 0;
                c.expiryDate = o.has("expiry_date") ? str(o, "expiry_date") : "-1";
                c.status = o.has("status") ? str(o, "status") : "0";
                myCourses.add(c);
            }
        }

        AccountModule account = AccountModule.current();
        if (account != null) {
            account.counts.put("courses", login -> CommunityModule.current().myCourses(login).size());
            account.counts.put("favors", login -> CommunityModule.current().favourites(login, "course").size()
                    + CommunityModule.current().favourites(login, "topic").size());
            account.counts.put("classNum", login -> CommunityModule.current().classes(login).size());
        }

        // --- native endpoints ---
        server.on("GET", API + "corner_module", request -> StubServer.Reply.ok("list", corners));

        server.on("POST", API + "add_topic", request -> {
            String loginName = request.get("login_name");
            if (loginName.isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (request.get("content").trim().isEmpty()) {
                return StubServer.Reply.fail(2, "帖子内容不能为空");
            }
            if (corner(request.get("corner_id")) == null) {
                return StubServer.Reply.fail(3, "圈子不存在");
            }
            Topic t = addTopic(loginName, request.get("corner_id"), request.get("content"), null, null);
            for (String image : request.get("images").split("\\|")) {
                if (!image.isEmpty()) {
                    t.images.add(image);
                }
            }
            return StubServer.Reply.ok("topic_id", t.id);
        });

        server.on("POST", API + "share_to_topic", request -> {
            String loginName = request.get("login_name");
            if (loginName.isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (corner(request.get("corner_id")) == null) {
                return StubServer.Reply.fail(3, "圈子不存在");
            }
            if (request.get("business_id").isEmpty()) {
                return StubServer.Reply.fail(4, "分享内容为空");
            }
            Topic t = addTopic(loginName, request.get("corner_id"), request.get("content"), request.get("source"),
                    request.get("business_id"));
            return StubServer.Reply.ok("topic_id", t.id);
        });

        server.on("POST", API + "comment", request -> {
            if (request.get("login_name").isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (request.get("content").trim().isEmpty()) {
                return StubServer.Reply.fail(2, "评论内容不能为空");
            }
            if (request.get("business_id").isEmpty()) {
                return StubServer.Reply.fail(3, "评论对象为空");
            }
            synchronized (this) {
                comments.add(comment("comment-n" + sequence.incrementAndGet(), request.get("type"), request.get("business_id"),
                        request.get("login_name"), request.get("nick_name"), request.get("content"), now()));
            }
            return StubServer.Reply.ok();
        });

        server.on("POST", API + "delete_my_comment", request -> {
            synchronized (this) {
                for (Comment c : comments) {
                    if (c.id.equals(request.get("comment_id"))) {
                        if (!c.loginName.equals(request.get("login_name"))) {
                            return StubServer.Reply.fail(2, "只能删除自己的评论");
                        }
                        comments.remove(c);
                        return StubServer.Reply.ok();
                    }
                }
            }
            return StubServer.Reply.fail(1, "评论不存在");
        });

        server.on("GET", API + "comments", request -> {
            List<Comment> found = comments(request.get("type"), request.get("business_id"));
            JsonArray list = new JsonArray();
            for (Comment c : page(reversed(found), request)) {
                list.add(toJson(c));
            }
            return StubServer.Reply.ok("comment", Json.object("count", found.size(), "list", list));
        });

        server.on("GET", API + "my_topic_comments", request -> {
            List<Comment> found = new ArrayList<>();
            synchronized (this) {
                for (Comment c : comments) {
                    if (c.type.equals("topic") && c.loginName.equals(request.get("login_name"))) {
                        found.add(c);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (Comment c : page(reversed(found), request)) {
                list.add(toJson(c));
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("POST", API + "favor", request -> {
            if (request.get("login_name").isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (!favor(request.get("login_name"), request.get("type"), request.get("business_id"))) {
                return StubServer.Reply.fail(2, "已收藏");
            }
            return StubServer.Reply.ok();
        });

        server.on("POST", API + "unfavor", request -> {
            if (!unfavor(request.get("login_name"), request.get("type"), request.get("business_id"))) {
                return StubServer.Reply.fail(2, "未收藏");
            }
            return StubServer.Reply.ok();
        });

        server.on("GET", API + "my_favor_course", request -> {
            JsonArray list = new JsonArray();
            for (String id : page(reversed(new ArrayList<>(favourites(request.get("login_name"), "course"))), request)) {
                list.add(courseJson(id));
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("GET", API + "my_courses", request -> {
            JsonArray list = new JsonArray();
            for (MyCourse c : page(myCourses(request.get("login_name")), request)) {
                JsonObject o = courseJson(c.courseId);
                o.addProperty("progress_percent", c.progress);
                o.addProperty("expiry_date", c.expiryDate);
                o.addProperty("is_expired", expired(c));
                o.addProperty("status", c.status);
                list.add(o);
            }
            return StubServer.Reply.ok("list", list);
        });

        // --- H5 pages ---
        server.on("GET", CORNER + "index.html", request -> {
            String login = request.get("login_name");
            StringBuilder body = new StringBuilder("<h3>圈子</h3><ul>");
            for (JsonElement e : corners) {
                JsonObject c = e.getAsJsonObject();
                body.append("<li><a href=\"topicList.html?target=topic_list&corner_id=").append(enc(str(c, "id")))
                        .append("&login_name=").append(enc(login)).append("\">").append(esc(str(c, "title"))).append("</a></li>");
            }
            body.append("</ul><h3>最新帖子</h3>").append(topicItems(latest(null), login, false));
            return page("圈子", body.toString());
        });

        server.on("GET", CORNER + "topicList.html", request -> {
            JsonObject corner = corner(request.get("corner_id"));
            if (corner == null) {
                return StubServer.Reply.status(404, "no corner " + request.get("corner_id"));
            }
            return page(str(corner, "title"), topicItems(latest(request.get("corner_id")), request.get("login_name"), false));
        });

        server.on("GET", CORNER + "topicInfo.html", request -> {
            Topic t = topic(request.get("topic_id"));
            if (t == null) {
                return StubServer.Reply.status(404, "no topic " + request.get("topic_id"));
            }
            String login = request.get("login_name");
            StringBuilder body = new StringBuilder(topicItems(List.of(t), login, false));
            body.append("<h4>评论</h4><ul>");
            for (Comment c : reversed(comments("topic", t.id))) {
                body.append("<li>").append(esc(c.nickName)).append("：").append(esc(c.content)).append(" <small>")
                        .append(esc(c.createTime)).append("</small></li>");
            }
            body.append("</ul><script>if(window.android&&android.setFavor){android.setFavor(")
                    .append(isFavor(login, "topic", t.id)).append(");}</script>");
            return page("帖子详情", body.toString());
        });

        server.on("GET", CORNER + "myTopicList.html", request -> {
            String login = request.get("login_name");
            List<Topic> mine = new ArrayList<>();
            for (Topic t : latest(null)) {
                if (t.loginName.equals(login)) {
                    mine.add(t);
                }
            }
            return page("我的帖子", topicItems(mine, login, true));
        });

        server.on("GET", CORNER + "favorTopicList.html", request -> {
            String login = request.get("login_name");
            List<Topic> found = new ArrayList<>();
            for (String id : reversed(new ArrayList<>(favourites(login, "topic")))) {
                Topic t = topic(id);
                if (t != null) {
                    found.add(t);
                }
            }
            return page("我收藏的帖子", topicItems(found, login, true));
        });

        // what the delete links of the two lists above call
        server.on("POST", CORNER + "api/delete_topic", request -> {
            synchronized (this) {
                Topic t = topic(request.get("topic_id"));
                if (t == null || !t.loginName.equals(request.get("login_name"))) {
                    return StubServer.Reply.fail(1, "帖子不存在");
                }
                topics.remove(t);
                return StubServer.Reply.ok();
            }
        });
        server.on("POST", CORNER + "api/unfavor_topic", request ->
                unfavor(request.get("login_name"), "topic", request.get("topic_id")) ? StubServer.Reply.ok() : StubServer.Reply.fail(2, "未收藏"));

        // the app's "#/m/..." pages: one page that shows the route of its fragment
        server.on("GET", "h5.example", request -> page("学习", "<div id=\"app\"></div><script>"
                + "var r=location.hash.replace(/^#/,'').split('?')[0].split('/');"
                + "var app=document.getElementById('app');"
                + "if(r[2]=='classList'){fetch('h5.example/m/classes?login_name='+encodeURIComponent(r[4])).then(function(x){return x.json();})"
                + ".then(function(d){app.innerHTML=d.list.map(function(c){return '<p>'+c.name+' <a href=\"h5.example/certPreview?class_id='"
                + "+c.id+'&login_name='+encodeURIComponent(r[4])+'\">查看证书</a></p>';}).join('')||'暂无班级';});}"
                + "else if(r[2]=='exam'){app.innerHTML=(r[3]=='review'?'试卷回顾 ':'考试 ')+(r[3]=='review'?r[5]:r[4]);}"
                + "</script>"));
        server.on("GET", "h5.example/m/classes", request -> StubServer.Reply.ok("list", classes(request.get("login_name"))));

        server.on("GET", "h5.example/certPreview", request -> {
            for (JsonElement e : classes(request.get("login_name"))) {
                JsonObject c = e.getAsJsonObject();
                if (str(c, "id").equals(request.get("class_id"))) {
                    return page(str(c, "certificate"), "<h3>" + esc(str(c, "certificate")) + "</h3><p>学员："
                            + esc(request.get("login_name")) + "</p><p>班级：" + esc(str(c, "name")) + "</p>");
                }
            }
            return StubServer.Reply.status(404, "no certificate");
        });

        // the magazine's sign-on: signkey = md5(login name + salt + UTC yyyyMMddHH)
        server.on("GET", "cljy.dps.qikan.com/api/Authentification/UnityAuth", request -> {
            String login = request.get("loginname");
            boolean valid = request.get("serviceid").equals(str(magazine, "service_id"))
                    && (request.get("signkey").equals(md5(login + str(magazine, "sign_salt") + utcHour(0)))
                    || request.get("signkey").equals(md5(login + str(magazine, "sign_salt") + utcHour(-1))));
            if (!valid) {
                return page("期刊杂志", "<p>签名无效</p>");
            }
            StringBuilder body = new StringBuilder("<p>读者：" + esc(login) + "</p><ul>");
            for (JsonElement e : magazine.getAsJsonArray("issues")) {
                body.append("<li>").append(esc(e.getAsString())).append("</li>");
            }
            return page("期刊杂志", body.append("</ul>").toString());
        });
    }

    // --- API for the other modules ---

    /** @return false when it was a favourite already */
    public synchronized boolean favor(String loginName, String type, String id) {
        return favors.computeIfAbsent(loginName, k -> new LinkedHashMap<>()).computeIfAbsent(type, k -> new LinkedHashSet<>()).add(id);
    }

    /** @return false when it was no favourite */
    public synchronized boolean unfavor(String loginName, String type, String id) {
        Map<String, Set<String>> byType = favors.get(loginName);
        return byType != null && byType.containsKey(type) && byType.get(type).remove(id);
    }

    public synchronized boolean isFavor(String loginName, String type, String id) {
        Map<String, Set<String>> byType = favors.get(loginName);
        return byType != null && byType.containsKey(type) && byType.get(type).contains(id);
    }

    /** The user's favourites of a type, oldest first. */
    public synchronized List<String> favourites(String loginName, String type) {
        Map<String, Set<String>> byType = favors.get(loginName);
        return byType == null || !byType.containsKey(type) ? new ArrayList<>() : new ArrayList<>(byType.get(type));
    }

    /** Comments on one item (type course, topic, ...), oldest first. */
    public synchronized List<Comment> comments(String type, String businessId) {
        List<Comment> found = new ArrayList<>();
        for (Comment c : comments) {
            if (c.type.equals(type) && c.businessId.equals(businessId)) {
                found.add(c);
            }
        }
        return found;
    }

    /** Adds a course to the user's courses (joined or bought); no-op when it is there. */
    public synchronized void addMyCourse(String loginName, String courseId) {
        for (MyCourse c : myCourses) {
            if (c.loginName.equals(loginName) && c.courseId.equals(courseId)) {
                return;
            }
        }
        MyCourse c = new MyCourse();
        c.loginName = loginName;
        c.courseId = courseId;
        myCourses.add(c);
    }

    /** The user's courses, with the courses of paid orders: those in progress first, then the ended ones. */
    public synchronized List<MyCourse> myCourses(String loginName) {
        OrderModule orders = OrderModule.current();
        if (orders != null) {
            for (OrderModule.Order order : orders.orders(loginName)) {
                if (order.type.equals("course") && order.status == OrderModule.PAID) {
                    addMyCourse(loginName, order.goodsId);
                }
            }
        }
        List<MyCourse> running = new ArrayList<>();
        List<MyCourse> ended = new ArrayList<>();
        for (MyCourse c : myCourses) {
            if (c.loginName.equals(loginName)) {
                (expired(c) ? ended : running).add(c);
            }
        }
        running.addAll(ended);
        return running;
    }

    // --- helpers ---

    private synchronized Topic addTopic(String loginName, String cornerId, String content, String source, String businessId) {
        Topic t = new Topic();
        t.id = "topic-n" + sequence.incrementAndGet();
        t.cornerId = cornerId;
        t.loginName = loginName;
        t.nickName = nickName(loginName, loginName);
        t.content = content;
        t.source = source;
        t.businessId = businessId;
        t.createTime = now();
        topics.add(t);
        return t;
    }

    private synchronized Topic topic(String id) {
        for (Topic t : topics) {
            if (t.id.equals(id)) {
                return t;
            }
        }
        return null;
    }

    private synchronized JsonObject corner(String id) {
        for (JsonElement e : corners) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Topics of a corner (or all), newest first. */
    private synchronized List<Topic> latest(String cornerId) {
        List<Topic> found = new ArrayList<>();
        for (Topic t : topics) {
            if (cornerId == null || t.cornerId.equals(cornerId)) {
                found.add(0, t);
            }
        }
        return found;
    }

    private synchronized JsonArray classes(String loginName) {
        JsonArray found = new JsonArray();
        for (JsonElement e : classes) {
            if (str(e.getAsJsonObject(), "login_name").equals(loginName)) {
                found.add(e);
            }
        }
        return found;
    }

    /** The course as the app's CourseEntity, from the catalogue (CourseModule). */
    private static JsonObject courseJson(String id) {
        CourseModule catalogue = CourseModule.current();
        JsonObject course = catalogue == null ? null : catalogue.course(id);
        if (course == null) {
            return Json.object("id", id, "name", id, "image_url", "img/" + id + ".png", "plays", 0);
        }
        return Json.object("id", id, "name", str(course, "name"), "image_url", str(course, "image_url"),
                "plays", course.has("plays") ? course.get("plays").getAsInt() : 0, "tags", str(course, "tags"));
    }

    private static boolean expired(MyCourse c) {
        return !c.expiryDate.equals("-1") && c.expiryDate.compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date())) < 0;
    }

    private static Comment comment(String id, String type, String businessId, String loginName, String nickName, String content, String time) {
        Comment c = new Comment();
        c.id = id;
        c.type = type;
        c.businessId = businessId;
        c.loginName = loginName;
        c.nickName = nickName.isEmpty() ? nickName(loginName, loginName) : nickName;
        c.content = content;
        c.createTime = time;
        return c;
    }

    private static JsonObject toJson(Comment c) {
        return Json.object("id", c.id, "content", c.content, "create_time", c.createTime,
                "author", Json.object("login_name", c.loginName, "name", c.nickName, "avatar_url", avatar(c.loginName)));
    }

    /** The user's nick name as the account module knows it. */
    private static String nickName(String loginName, String fallback) {
        AccountModule account = AccountModule.current();
        AccountModule.User u = account == null ? null : account.user(loginName);
        return u == null || u.nick_name.isEmpty() ? fallback : u.nick_name;
    }

    private static String avatar(String loginName) {
        AccountModule account = AccountModule.current();
        AccountModule.User u = account == null ? null : account.user(loginName);
        return u == null ? "" : u.avatar_url;
    }

    /** Topic cards; links carry target= so that the app opens them natively. */
    private String topicItems(List<Topic> list, String login, boolean deletable) {
        if (list.isEmpty()) {
            return "<p>暂无帖子</p>";
        }
        StringBuilder html = new StringBuilder();
        for (Topic t : list) {
            html.append("<div class=\"topic\" id=\"").append(esc(t.id)).append("\"><b>").append(esc(t.nickName)).append("</b> <small>")
                    .append(esc(t.createTime)).append("</small><p><a href=\"topicInfo.html?target=topic_info&topic_id=")
                    .append(enc(t.id)).append("&login_name=").append(enc(login)).append("\">").append(esc(t.content)).append("</a></p>");
            for (String image : t.images) {
                html.append("<img width=\"64\" src=\"").append(esc(image.startsWith("http") ? image : server.url("res.example/" + image))).append("\">");
            }
            if ("course".equals(t.source)) {
                html.append("<p><a href=\"topicInfo.html?target=course_info&course_id=").append(enc(t.businessId)).append("\">")
                        .append(esc(str(courseJson(t.businessId), "name"))).append("</a></p>");
            }
            html.append("<p><small>评论 ").append(comments("topic", t.id).size()).append("</small> ")
                    .append("<button onclick=\"android.showCommentView('").append(esc(t.id)).append("')\">评论</button> ")
                    .append("<button onclick=\"android.setShare('").append(esc(t.id)).append("','")
                    .append(esc(t.nickName)).append("的帖子','").append(esc(t.content.replace("'", ""))).append("','','")
                    .append(esc(server.url(CORNER + "topicInfo.html?topic_id=" + enc(t.id)))).append("')\">分享</button>");
            if (deletable) {
                html.append(" <a class=\"del\" style=\"display:none\" href=\"#\" onclick=\"del('").append(esc(t.id)).append("');return false;\">删除</a>");
            }
            html.append("</p></div>");
        }
        if (deletable) {
            html.append("<script>function showDelete(f){var a=document.querySelectorAll('.del');for(var i=0;i<a.length;i++){a[i].style.display=f?'inline':'none';}}")
                    .append("function del(id){var api=location.pathname.indexOf('favor')>=0?'api/unfavor_topic':'api/delete_topic';")
                    .append("fetch(api,{method:'POST',headers:{'Content-Type':'application/x-www-form-urlencoded'},")
                    .append("body:'login_name=").append(enc(login)).append("&topic_id='+encodeURIComponent(id)})")
                    .append(".then(function(){var e=document.getElementById(id);e.parentNode.removeChild(e);});}</script>");
        }
        return html.toString();
    }

    private static StubServer.Reply page(String title, String body) {
        return StubServer.Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body>" + body + "<script>function pauseVideo(){}</script></body></html>");
    }

    private static <T> List<T> page(List<T> all, StubServer.Request request) {
        int page = Math.max(1, request.getInt("page_offset", 1));
        int size = Math.max(1, request.getInt("page_size", 10));
        List<T> found = new ArrayList<>();
        for (int i = (page - 1) * size; i < all.size() && i < page * size; i++) {
            found.add(all.get(i));
        }
        return found;
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        java.util.Collections.reverse(copy);
        return copy;
    }

    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    private static String utcHour(int offset) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.add(Calendar.HOUR_OF_DAY, offset);
        return String.format(Locale.ROOT, "%04d%02d%02d%02d", cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1,
                cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.HOUR_OF_DAY));
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String esc(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String enc(String text) {
        return java.net.URLEncoder.encode(text == null ? "" : text, StandardCharsets.UTF_8);
    }
}
