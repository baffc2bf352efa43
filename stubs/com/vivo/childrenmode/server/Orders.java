package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The content server stand-in's order area (see ContentServer): each account's orders (by the
 * request's openId), from stubs/server/orders/orders.json and then as placed. An order is placed
 * for a sale package: a series of home/series.json with a salePackageId, at its promotionPrice
 * (fen; one of price 0 is paid at once). An unpaid order (status 1) is cancelled (status 4) 30
 * minutes after it was placed, by the server's time; 2 is paid, for effectiveMonth months from
 * its payment, and joins the account's purchases. A
 * taken-down series is not sold (30003), nor one the account has bought (32009). An unpaid order
 * can be cancelled with a reason, a cancelled one deleted; pay/info gives what the payment
 * service needs to pay an unpaid order (32008 for any other).
 */
final class Orders {
    static final int UNPAID = 1;
    static final int PAID = 2;
    static final int NOT_ON_SALE = 30003;
    static final int BOUGHT = 32009;
    static final int CANCELLED = 4;
    static final long UNPAID_MILLIS = 30 * 60 * 1000L;
    static final int NOT_PAYABLE = 32008;

    private final ContentServer server;
    private final Purchases purchases;
    private final Map<String, List<JsonObject>> byAccount = new HashMap<>();
    private final JsonArray series;
    private final JsonElement cancelReasons;
    private long lastOrderId;

    Orders(ContentServer server, Purchases purchases) {
        this.server = server;
        this.purchases = purchases;
        series = server.data("home/series.json").getAsJsonArray();
        for (JsonElement order : server.data("orders/orders.json").getAsJsonArray()) {
            JsonObject o = order.getAsJsonObject();
            account(o.get("openId").getAsString()).add(o);
            lastOrderId = Math.max(lastOrderId, o.get("orderId").getAsLong());
        }
        server.on("order/list", this::list);
        server.on("order/create", this::create);
        cancelReasons = server.data("orders/cancel_reasons.json");
        server.on("order/cancelReasons", request -> cancelReasons);
        server.on("order/cancel", this::cancel);
        server.on("order/delete", this::delete);
        server.on("order/detail", this::detail);
        server.on("pay/info", this::payInfo);
    }

    private List<JsonObject> account(String openId) {
        return byAccount.computeIfAbsent(openId, id -> new ArrayList<>());
    }

    /** One page (pageNo from 1) of the account's orders with a status (0: all), newest first. */
    private synchronized Object list(ContentServer.Request request) throws ContentServer.ApiError {
        int status = request.intParam("status", 0);
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 20);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        String resourceId = request.param("resourceId");
        long now = server.now();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject order : account(request.require("openId"))) {
            expire(order, now);
            if ((status == 0 || order.get("orderStatus").getAsInt() == status)
                    && (resourceId == null || resourceId.equals(order.get("resourceId").getAsString()))) {
                matching.add(0, order);
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        JsonArray lists = new JsonArray();
        matching.subList(from, to).forEach(lists::add);
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", matching.size());
        page.addProperty("pageNo", pageNo);
        page.addProperty("pageSize", pageSize);
        page.addProperty("hasMore", to < matching.size());
        page.addProperty("timestampStr", ContentServer.time(now));
        page.add("lists", lists);
        return page;
    }

    /** Places an unpaid order of the account for the sale package packageId. */
    private synchronized Object create(ContentServer.Request request) throws ContentServer.ApiError {
        String openId = request.require("openId");
        String packageId = request.require("packageId");
        for (JsonElement element : series) {
            JsonObject one = element.getAsJsonObject();
            if (one.has("salePackageId") && one.get("salePackageId").getAsString().equals(packageId)) {
                if (one.get("status").getAsInt() != 1) {
                    throw new ContentServer.ApiError(NOT_ON_SALE, "series " + one.get("id") + " is taken down");
                }
                if (purchases.until(openId, one.get("id").getAsInt()) != null) {
                    throw new ContentServer.ApiError(BOUGHT, "series " + one.get("id") + " is bought");
                }
                JsonObject order = new JsonObject();
                long orderId = ++lastOrderId;
                order.addProperty("openId", openId);
                order.addProperty("payOrderId", "PO" + orderId);
                order.addProperty("orderId", orderId);
                order.addProperty("packageId", Integer.parseInt(packageId));
                order.addProperty("payPrice", one.get("promotionPrice").getAsLong());
                order.addProperty("orderStatus", UNPAID);
                order.addProperty("effectiveMonth", one.get("effectiveMonth").getAsInt());
                order.addProperty("createTime", ContentServer.time(server.now()));
                order.addProperty("resourceId", one.get("id").getAsLong());
                order.addProperty("resourceStatus", one.get("status").getAsInt());
                order.add("title", one.get("title"));
                order.add("coverPic", one.get("coverPic"));
                account(openId).add(order);
                if (one.get("promotionPrice").getAsLong() == 0) {
                    pay(openId, order);
                }
                return order;
            }
        }
        throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "no sale package " + packageId);
    }

    /** The order is paid now, and the account has bought its series for effectiveMonth months. */
    private void pay(String openId, JsonObject order) {
        Calendar expiry = Calendar.getInstance();
        expiry.setTimeInMillis(server.now());
        order.addProperty("orderStatus", PAID);
        order.addProperty("payTime", ContentServer.time(expiry.getTimeInMillis()));
        expiry.add(Calendar.MONTH, order.get("effectiveMonth").getAsInt());
        order.addProperty("expireTime", ContentServer.time(expiry.getTimeInMillis()));
        purchases.add(openId, order);
    }

    /** An unpaid order placed 30 minutes ago or more is cancelled. */
    private static void expire(JsonObject order, long now) {
        long created = parse(order.get("createTime").getAsString());
        if (order.get("orderStatus").getAsInt() == UNPAID && created + UNPAID_MILLIS <= now) {
            order.addProperty("orderStatus", CANCELLED);
            order.addProperty("cancelTime", ContentServer.time(created + UNPAID_MILLIS));
        }
    }

    /** The account's order "orderId", as it is now. */
    private JsonObject order(ContentServer.Request request) throws ContentServer.ApiError {
        String orderId = request.require("orderId");
        for (JsonObject order : account(request.require("openId"))) {
            if (order.get("orderId").getAsString().equals(orderId)) {
                expire(order, server.now());
                return order;
            }
        }
        throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "no order " + orderId);
    }

    private synchronized Object cancel(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject order = order(request);
        String reason = request.require("reason");
        if (order.get("orderStatus").getAsInt() != UNPAID) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "order is not unpaid");
        }
        order.addProperty("orderStatus", CANCELLED);
        order.addProperty("cancelTime", ContentServer.time(System.currentTimeMillis()));
        order.addProperty("cancelReason", reason);
        return order;
    }

    private synchronized Object delete(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject order = order(request);
        int status = order.get("orderStatus").getAsInt();
        if (status != CANCELLED && status != 3) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "only a cancelled order is deleted");
        }
        account(request.require("openId")).remove(order);
        return true;
    }

    /** The order's state: paid (payTime, payType, expireTime) or cancelled (cancelTime) as modifiedTime. */
    private synchronized Object detail(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject order = order(request);
        JsonObject detail = new JsonObject();
        for (String field : new String[]{"payOrderId", "orderId", "payPrice", "payType", "orderStatus", "createTime",
                "effectiveMonth", "resourceId"}) {
            if (order.has(field)) {
                detail.add(field, order.get(field));
            }
        }
        String modified = order.has("payTime") ? "payTime" : "cancelTime";
        if (order.has(modified)) {
            detail.add("modifiedTime", order.get(modified));
        }
        if (order.has("expireTime")) {
            detail.add("exprieTime", order.get("expireTime"));
        }
        detail.addProperty("timestampStr", ContentServer.time(System.currentTimeMillis()));
        return detail;
    }

    /** What the payment service is handed for the account's unpaid order of a sale package. */
    private synchronized Object payInfo(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject order = order(request);
        if (order.get("orderStatus").getAsInt() != UNPAID
                || !order.get("packageId").getAsString().equals(request.require("packageId"))) {
            throw new ContentServer.ApiError(NOT_PAYABLE, "order can not be paid");
        }
        JsonObject info = new JsonObject();
        info.add("outTradeOrderNo", order.get("payOrderId"));
        info.addProperty("productIds", order.get("packageId").getAsString());
        info.addProperty("totalFee", order.get("payPrice").getAsString());
        info.addProperty("currencyType", "CNY");
        info.add("productDesc", order.get("title"));
        info.addProperty("notifyURL", server.url() + "pay/notify");
        return info;
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("not a server time: " + time, e);
        }
    }
}
