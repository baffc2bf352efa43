package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The content server stand-in's purchases area (see ContentServer): the series each account
 * bought (by openId), from stubs/server/purchases/purchases.json: status 1 still learning, 2
 * learned; expireTime; resourceStatus 1 on sale, 9 taken down; title and cover from
 * home/series.json; and each series paid for while it runs (Orders). A purchase whose expireTime
 * has passed is expired. Also the server's clock ("time").
 */
final class Purchases {
    private final ContentServer server;
    private final JsonArray purchases;
    private final JsonArray series;

    Purchases(ContentServer server) {
        this.server = server;
        purchases = server.data("purchases/purchases.json").getAsJsonArray();
        series = server.data("home/series.json").getAsJsonArray();
        server.on("purchased/list", this::list);
        server.on("time", request -> server.now());
    }

    /** One page (pageNo from 1) of the account's purchases with a status, with the server's time. */
    private synchronized Object list(ContentServer.Request request) throws ContentServer.ApiError {
        String openId = request.require("openId");
        int status = request.requireInt("status");
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 20);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        List<JsonObject> matching = new ArrayList<>();
        for (JsonElement element : purchases) {
            JsonObject purchase = element.getAsJsonObject();
            if (purchase.get("openId").getAsString().equals(openId) && purchase.get("status").getAsInt() == status) {
                JsonObject item = purchase.deepCopy();
                for (JsonElement one : series) {
                    if (one.getAsJsonObject().get("id").getAsInt() == purchase.get("resourceId").getAsInt()) {
                        item.add("title", one.getAsJsonObject().get("title"));
                        item.add("coverPic", one.getAsJsonObject().get("coverPic"));
                    }
                }
                matching.add(item);
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        JsonArray lists = new JsonArray();
        matching.subList(from, to).forEach(lists::add);
        JsonObject page = new JsonObject();
        page.addProperty("totalCount", matching.size());
        page.addProperty("hasMore", to < matching.size());
        page.add("lists", lists);
        page.addProperty("timestampStr", ContentServer.time(server.now()));
        return page;
    }

    /** The paid order's series is bought by the account until the order's expireTime. */
    synchronized void add(String openId, JsonObject order) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("openId", openId);
        purchase.add("resourceId", order.get("resourceId"));
        purchase.add("packageId", order.get("packageId"));
        purchase.addProperty("status", 1);
        purchase.add("resourceStatus", order.get("resourceStatus"));
        purchase.addProperty("expireTime", order.get("expireTime").getAsString().substring(0, 16));
        purchase.addProperty("watchedProgress", "0");
        purchases.add(purchase);
    }

    /** When the account's purchase of a series expires, or null when it has none that has not. */
    synchronized String until(String openId, int resourceId) {
        String now = ContentServer.time(server.now()).substring(0, 16);
        String until = null;
        for (JsonElement element : purchases) {
            JsonObject purchase = element.getAsJsonObject();
            String expire = purchase.get("expireTime").getAsString();
            if (purchase.get("openId").getAsString().equals(openId) && purchase.get("resourceId").getAsInt() == resourceId
                    && expire.compareTo(now) > 0 && (until == null || expire.compareTo(until) > 0)) {
                until = expire;
            }
        }
        return until;
    }

    /** How many purchases of a series there are. */
    synchronized int count(int resourceId) {
        int count = 0;
        for (JsonElement element : purchases) {
            count += element.getAsJsonObject().get("resourceId").getAsInt() == resourceId ? 1 : 0;
        }
        return count;
    }
}
