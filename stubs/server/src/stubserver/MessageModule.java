/*
 * Part of the server stand-in: the message centre (service.example/message/...). Messages belong to
 * a category and to one user or to everybody ("*"); each user's read state is kept. A category's
 * reply carries its newest message and the user's unread count.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageModule implements StubServer.Module {

    private static final String MESSAGE = "service.example/message/";
    public static final String EVERYBODY = "*";

    /** One message: source text, course_info, topic_info, internal_url, external_url or order. */
    public static final class Message {
        public String id;
        public String category;
        public String loginName;
        public String title;
        public String content;
        public String source;
        public String businessId;
        public String createTime;
    }

    public final List<Message> messages = new ArrayList<>();
    /** login name -> ids of the messages it has read */
    public final Map<String, Set<String>> read = new HashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();
    private JsonArray categories;
    private StubServer server;

    private static MessageModule current;

    /** The module that the running server uses now. */
    public static MessageModule current() {
        return current;
    }

    @Override
    public void register(StubServer server) {
        current = this;
        this.server = server;
        JsonObject seed = server.seed("messages");
        synchronized (this) {
            messages.clear();
            read.clear();
            sequence.set(0);
            categories = Json.copy(seed.getAsJsonArray("categories"));
            for (JsonElement e : Json.copy(seed.getAsJsonArray("messages"))) {
                JsonObject o = e.getAsJsonObject();
                Message m = new Message();
                m.id = o.get("id").getAsString();
                m.category = o.get("category").getAsString();
                m.loginName = o.get("login_name").getAsString();
                m.title = o.get("title").getAsString();
                m.content = o.get("content").getAsString();
                m.source = o.get("source").getAsString();
                m.businessId = o.get("business_id").getAsString();
                m.createTime = o.get("create_time").getAsString();
                messages.add(m);
            }
        }

        AccountModule account = AccountModule.current();
        if (account != null) {
            account.counts.put("messages", login -> MessageModule.current().unreadCount(login));
        }

        server.on("GET", MESSAGE + "category", request -> {
            String login = request.get("login_name");
            JsonArray list = new JsonArray();
            for (JsonElement e : categories) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                List<Message> found = list(login, category.get("name").getAsString());
                int unread = 0;
                for (Message m : found) {
                    if (!isRead(login, m.id)) {
                        unread++;
                    }
                }
                category.addProperty("new_count", unread);
                category.addProperty("content", found.isEmpty() ? "" : found.get(0).title);
                category.addProperty("create_time", found.isEmpty() ? "" : found.get(0).createTime);
                list.add(category);
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("GET", MESSAGE + "list", request -> {
            String login = request.get("login_name");
            JsonArray list = new JsonArray();
            for (Message m : list(login, request.get("category"))) {
                list.add(toJson(login, m));
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("POST", MESSAGE + "read", request -> {
            String login = request.get("login_name");
            Message m = find(login, request.get("id"));
            if (m == null || !m.category.equals(request.get("category"))) {
                return StubServer.Reply.fail(1, "消息不存在");
            }
            synchronized (this) {
                read.computeIfAbsent(login, k -> new HashSet<>()).add(m.id);
            }
            return StubServer.Reply.ok();
        });

        server.on("GET", MESSAGE + "info", request -> {
            String login = request.get("login_name");
            Message m = find(login, request.get("id"));
            if (m == null) {
                return StubServer.Reply.fail(1, "消息不存在");
            }
            return StubServer.Reply.ok("info", toJson(login, m));
        });
    }

    // --- API for the other modules ---

    /** Sends a message to one user (or EVERYBODY); returns its id. */
    public synchronized String send(String loginName, String category, String title, String content, String source, String businessId) {
        Message m = new Message();
        m.id = "msg-n" + sequence.incrementAndGet();
        m.category = category;
        m.loginName = loginName;
        m.title = title;
        m.content = content;
        m.source = source;
        m.businessId = businessId;
        m.createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        messages.add(m);
        return m.id;
    }

    /** The user's unread messages in all categories. */
    public synchronized int unreadCount(String loginName) {
        int unread = 0;
        for (Message m : messages) {
            if (visible(loginName, m) && !isRead(loginName, m.id)) {
                unread++;
            }
        }
        return unread;
    }

    public synchronized boolean isRead(String loginName, String id) {
        return read.containsKey(loginName) && read.get(loginName).contains(id);
    }

    // --- helpers ---

    /** The user's messages of a category, newest first. */
    private synchronized List<Message> list(String loginName, String category) {
        List<Message> found = new ArrayList<>();
        for (Message m : messages) {
            if (m.category.equals(category) && visible(loginName, m)) {
                found.add(m);
            }
        }
        found.sort((a, b) -> b.createTime.compareTo(a.createTime));
        return found;
    }

    private synchronized Message find(String loginName, String id) {
        for (Message m : messages) {
            if (m.id.equals(id) && visible(loginName, m)) {
                return m;
            }
        }
        return null;
    }

    private static boolean visible(String loginName, Message m) {
        return m.loginName.equals(EVERYBODY) || m.loginName.equals(loginName);
    }

    private JsonObject toJson(String loginName, Message m) {
        // links point at this server, like every link that it hands out
        String businessId = (m.source.equals("internal_url") || m.source.equals("external_url")) && !m.businessId.startsWith("http")
                ? server.url(m.businessId) : m.businessId;
        return Json.object("id", m.id, "title", m.title, "content", m.content, "create_time", m.createTime,
                "is_read", isRead(loginName, m.id), "source", m.source, "business_id", businessId);
    }
}
