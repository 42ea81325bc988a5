/*
 * Part of the server stand-in: orders and payment (pay.example/payment/...). Orders for a course, a
 * plan or a course of a plan are created, listed by status and cancelled; a pay attempt hands out
 * pay parameters but leaves the order unpaid (no payment can be made here: only a test's own call
 * to pay(...) marks an order paid). An activation card pays for a plan once; the data ships none,
 * only a test adds one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class OrderModule implements StubServer.Module {

    public static final int UNPAID = 0;
    public static final int PAID = 1;
    public static final int CANCELLED = 2;

    private static final String PAY = "pay.example/payment/";

    /** An order of one user for one goods item. */
    public static final class Order {
        public String id;
        public String no;
        public String loginName;
        /** course, plan or plan_course */
        public String type;
        public String goodsId;
        public String planId;
        public String name;
        public String imageUrl;
        public double amount;
        public int status;
        public String createdAt;
        /** pay_type of each pay attempt (alipay, weixin) */
        public final List<String> payAttempts = new ArrayList<>();
    }

    public final List<Order> orders = new ArrayList<>();
    /** Card numbers that were used. */
    public final Set<String> spentCards = new HashSet<>();
    /** Activation cards ({"no", "password", optional "plan_id"}): none in the data, a test adds them. */
    public volatile JsonArray cards = new JsonArray();

    private final AtomicInteger sequence = new AtomicInteger();
    private JsonObject seed;
    private StubServer server;

    private static OrderModule current;

    /** The module that the running server uses now. */
    public static OrderModule current() {
        return current;
    }

    @Override
    public void register(StubServer server) {
        current = this;
        this.server = server;
        seed = server.seed("orders");
        synchronized (orders) {
            orders.clear();
            spentCards.clear();
            cards = Json.copy(seed.getAsJsonArray("cards"));
            sequence.set(0);
            for (JsonElement element : Json.copy(seed.getAsJsonArray("orders"))) {
                JsonObject o = element.getAsJsonObject();
                Order order = newOrder(o.get("login_name").getAsString(), o.get("type").getAsString(),
                        o.get("goods_id").getAsString(), o.has("plan_id") ? o.get("plan_id").getAsString() : null);
                if (order != null) {
                    order.status = o.get("status").getAsInt();
                }
            }
        }

        server.on("GET", PAY + "order_list", request -> {
            String loginName = request.get("login_name");
            int status = request.getInt("order_status", UNPAID);
            int page = Math.max(1, request.getInt("page_offset", 1));
            int size = Math.max(1, request.getInt("page_size", 20));
            List<Order> found = new ArrayList<>();
            synchronized (orders) {
                for (int i = orders.size() - 1; i >= 0; i--) {
                    Order order = orders.get(i);
                    if (order.loginName.equals(loginName) && order.status == status) {
                        found.add(order);
                    }
                }
            }
            JsonArray list = new JsonArray();
            for (int i = (page - 1) * size; i < found.size() && i < page * size; i++) {
                list.add(toJson(found.get(i)));
            }
            return StubServer.Reply.ok("list", list);
        });

        server.on("POST", PAY + "cancel_order", request -> {
            synchronized (orders) {
                Order order = find(request.get("login_name"), request.get("order_id"));
                if (order == null) {
                    return StubServer.Reply.fail(1, "订单不存在");
                }
                if (order.status != UNPAID) {
                    return StubServer.Reply.fail(2, order.status == PAID ? "订单已支付,不能取消" : "订单已取消");
                }
                order.status = CANCELLED;
                return StubServer.Reply.ok();
            }
        });

        server.on("POST", PAY + "add_course_order", request -> createOrder(request.get("login_name"), "course", request.get("id"), null));
        server.on("POST", PAY + "create_plan_order", request -> createOrder(request.get("login_name"), "plan", request.get("plan_id"), null));
        server.on("POST", PAY + "select_course", request ->
                createOrder(request.get("login_name"), "plan_course", request.get("course_id"), request.get("plan_id")));

        server.on("GET", PAY + "get_pay_info", request -> {
            String payType = request.get("pay_type");
            synchronized (orders) {
                Order order = find(request.get("login_name"), request.get("order_id"));
                if (order == null) {
                    return StubServer.Reply.fail(1, "订单不存在");
                }
                if (order.status != UNPAID) {
                    return StubServer.Reply.fail(2, order.status == PAID ? "订单已支付" : "订单已取消");
                }
                if (!payType.equals("alipay") && !payType.equals("weixin")) {
                    return StubServer.Reply.fail(3, "不支持的支付方式");
                }
                order.payAttempts.add(payType);
                String amount = String.format(Locale.ROOT, "%.2f", order.amount);
                String payInfo;
                if (payType.equals("alipay")) {
                    payInfo = "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + order.no
                            + "&total_amount=" + amount + "&subject=" + order.name + "&sign=stub";
                } else {
                    JsonObject request2 = Json.object("appid", "wxstub", "partnerid", platformId(),
                            "prepayid", "prepay-" + order.no, "package", "Sign=WXPay", "noncestr", order.id,
                            "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "stub");
                    payInfo = Base64.getEncoder().encodeToString(request2.toString().getBytes(StandardCharsets.UTF_8));
                }
                return StubServer.Reply.ok("pay_info", payInfo);
            }
        });

        server.on("POST", PAY + "card_pay", request -> {
            String loginName = request.get("login_name");
            String planId = request.get("plan_id");
            JsonObject card = null;
            for (JsonElement element : cards) {
                if (element.getAsJsonObject().get("no").getAsString().equals(request.get("card_no"))) {
                    card = element.getAsJsonObject();
                }
            }
            if (loginName.isEmpty()) {
                return StubServer.Reply.fail(1, "请先登录");
            }
            if (card == null || !card.get("password").getAsString().equals(request.get("card_pass"))) {
                return StubServer.Reply.fail(2, "激活卡号或激活码错误");
            }
            synchronized (orders) {
                if (spentCards.contains(card.get("no").getAsString())) {
                    return StubServer.Reply.fail(3, "该激活卡已使用");
                }
                // the plan's order, or the order itself when the order list's pay sheet sends its id
                Order order = find(loginName, planId);
                if (order == null) {
                    for (Order o : orders) {
                        if (o.loginName.equals(loginName) && o.type.equals("plan") && o.goodsId.equals(planId) && o.status == UNPAID) {
                            order = o;
                        }
                    }
                }
                if (order == null) {
                    order = newOrder(loginName, "plan", planId, null);
                }
                if (order == null || !order.type.equals("plan")) {
                    return StubServer.Reply.fail(4, "培训计划不存在");
                }
                if (card.has("plan_id") && !card.get("plan_id").getAsString().equals(order.goodsId)) {
                    return StubServer.Reply.fail(5, "该激活卡不能用于此培训计划");
                }
                if (order.status != UNPAID) {
                    return StubServer.Reply.fail(6, "订单已支付或已取消");
                }
                spentCards.add(card.get("no").getAsString());
                order.status = PAID;
                return StubServer.Reply.ok();
            }
        });
    }

    /**
     * Marks an unpaid order paid, as the pay platform's notification would: for tests only.
     *
     * @return false when there is no such unpaid order
     */
    public boolean pay(String orderId) {
        synchronized (orders) {
            for (Order order : orders) {
                if (order.id.equals(orderId) && order.status == UNPAID) {
                    order.status = PAID;
                    return true;
                }
            }
            return false;
        }
    }

    /** Whether the user has a paid order for this goods item (type course, plan or plan_course). */
    public boolean hasPaid(String loginName, String type, String goodsId) {
        synchronized (orders) {
            for (Order order : orders) {
                if (order.loginName.equals(loginName) && order.type.equals(type) && order.goodsId.equals(goodsId)
                        && order.status == PAID) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The user's orders, oldest first. */
    public List<Order> orders(String loginName) {
        List<Order> found = new ArrayList<>();
        synchronized (orders) {
            for (Order order : orders) {
                if (order.loginName.equals(loginName)) {
                    found.add(order);
                }
            }
        }
        return found;
    }

    /**
     * A new order, or the user's unpaid one for the same goods; "order": null when it is paid
     * already (the app then takes it as bought).
     */
    private StubServer.Reply createOrder(String loginName, String type, String goodsId, String planId) {
        if (loginName.isEmpty()) {
            return StubServer.Reply.fail(1, "请先登录");
        }
        synchronized (orders) {
            Order existing = null;
            for (Order order : orders) {
                if (order.loginName.equals(loginName) && order.type.equals(type) && order.goodsId.equals(goodsId)
                        && (planId == null || planId.equals(order.planId))) {
                    if (order.status == PAID) {
                        return StubServer.Reply.ok("order", null);
                    }
                    if (order.status == UNPAID) {
                        existing = order;
                    }
                }
            }
            Order order = existing != null ? existing : newOrder(loginName, type, goodsId, planId);
            if (order == null) {
                return StubServer.Reply.fail(2, type.equals("plan") ? "培训计划不存在" : "课程不存在");
            }
            return StubServer.Reply.ok("order", Json.object("order_id", order.id, "order_number", order.no,
                    "platform_id", platformId(), "price", order.amount));
        }
    }

    /** Stores a new unpaid order for goods found in the seed data, or returns null. */
    private Order newOrder(String loginName, String type, String goodsId, String planId) {
        JsonObject goods = goods(type, goodsId);
        if (goods == null) {
            return null;
        }
        Order order = new Order();
        int n = sequence.incrementAndGet();
        order.id = "order-" + n;
        order.no = new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%06d", n);
        order.loginName = loginName;
        order.type = type;
        order.goodsId = goodsId;
        order.planId = planId;
        order.name = text(goods, "name");
        order.imageUrl = text(goods, "image_url");
        order.amount = price(goods);
        order.status = UNPAID;
        order.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        orders.add(order);
        return order;
    }

    private JsonObject toJson(Order order) {
        JsonArray methods = Json.copy(seed.getAsJsonObject("pay_methods").getAsJsonArray(order.type));
        JsonArray items = new JsonArray();
        items.add(Json.object("goods_name", order.name, "price", order.amount, "image_url", order.imageUrl));
        String description = order.status == UNPAID ? "待支付" : order.status == PAID ? "已支付" : "已取消";
        return Json.object("id", order.id, "no", order.no, "type", order.type, "platform_id", platformId(),
                "amount", order.amount, "created_at", order.createdAt, "info", "", "status", order.status,
                "status_description", description, "pay_methods", methods, "items", items);
    }

    private Order find(String loginName, String orderId) {
        for (Order order : orders) {
            if (order.id.equals(orderId) && order.loginName.equals(loginName)) {
                return order;
            }
        }
        return null;
    }

    private String platformId() {
        return seed.get("platform_id").getAsString();
    }

    /**
     * The goods with this id, from the other areas' seed data: a course (course.json), a plan or a
     * plan's course (plans.json).
     */
    private JsonObject goods(String type, String id) {
        JsonObject found = findById(server.seed(type.equals("course") ? "course" : "plans"), id);
        if (found == null && type.equals("plan_course")) {
            found = findById(server.seed("course"), id);
        }
        return found;
    }

    /** The first object anywhere in the tree with this "id" and a "name". */
    static JsonObject findById(JsonElement tree, String id) {
        if (tree == null || id == null || id.isEmpty()) {
            return null;
        }
        if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            if (object.has("id") && object.get("id").isJsonPrimitive() && object.get("id").getAsString().equals(id)
                    && object.has("name")) {
                return object;
            }
            for (String key : object.keySet()) {
                JsonObject found = findById(object.get(key), id);
                if (found != null) {
                    return found;
                }
            }
        } else if (tree.isJsonArray()) {
            for (JsonElement element : tree.getAsJsonArray()) {
                JsonObject found = findById(element, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : "";
    }

    private static double price(JsonObject goods) {
        for (String key : new String[]{"current_price", "price", "class_fee", "fee"}) {
            if (goods.has(key) && goods.get(key).isJsonPrimitive()) {
                try {
                    return goods.get(key).getAsDouble();
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return 0;
    }
}
