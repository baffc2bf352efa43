package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The content server stand-in's order area (see ContentServer): each account's orders (by the
 * request's openId), from stubs/server/orders/orders.json and then as placed. An order is placed
 * for a sale package: a series of home/series.json with a salePackageId, whose promotionPrice
 * (yuan) it costs. An unpaid order (status 1) is cancelled (status 4) 30 minutes after it was
 * placed; 2 is paid.
 */
final class Orders {
    static final int UNPAID = 1;
    static final int CANCELLED = 4;
    static final long UNPAID_MILLIS = 30 * 60 * 1000L;

    private final Map<String, List<JsonObject>> byAccount = new HashMap<>();
    private final JsonArray series;
    private long lastOrderId;

    Orders(ContentServer server) {
        series = server.data("home/series.json").getAsJsonArray();
        for (JsonElement order : server.data("orders/orders.json").getAsJsonArray()) {
            JsonObject o = order.getAsJsonObject();
            account(o.get("openId").getAsString()).add(o);
            lastOrderId = Math.max(lastOrderId, o.get("orderId").getAsLong());
        }
        server.on("order/list", this::list);
        server.on("order/create", this::create);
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
        long now = System.currentTimeMillis();
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject order : account(request.require("openId"))) {
            long created = parse(order.get("createTime").getAsString());
            if (order.get("orderStatus").getAsInt() == UNPAID && created + UNPAID_MILLIS <= now) {
                order.addProperty("orderStatus", CANCELLED);
                order.addProperty("cancelTime", ContentServer.time(created + UNPAID_MILLIS));
            }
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
                JsonObject order = new JsonObject();
                long orderId = ++lastOrderId;
                order.addProperty("openId", openId);
                order.addProperty("payOrderId", "PO" + orderId);
                order.addProperty("orderId", orderId);
                order.addProperty("packageId", Integer.parseInt(packageId));
                order.addProperty("payPrice", Math.round(one.get("promotionPrice").getAsDouble() * 100));
                order.addProperty("orderStatus", UNPAID);
                order.addProperty("effectiveMonth", one.get("effectiveMonth").getAsInt());
                order.addProperty("createTime", ContentServer.time(System.currentTimeMillis()));
                order.addProperty("resourceId", one.get("id").getAsLong());
                order.addProperty("resourceStatus", one.get("status").getAsInt());
                order.add("title", one.get("title"));
                order.add("coverPic", one.get("coverPic"));
                account(openId).add(order);
                return order;
            }
        }
        throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "no sale package " + packageId);
    }

    private static long parse(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("not a server time: " + time, e);
        }
    }
}
