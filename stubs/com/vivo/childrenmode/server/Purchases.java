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
 * home/series.json. Also the server's clock ("time").
 */
final class Purchases {
    private final JsonArray purchases;
    private final JsonArray series;

    Purchases(ContentServer server) {
        purchases = server.data("purchases/purchases.json").getAsJsonArray();
        series = server.data("home/series.json").getAsJsonArray();
        server.on("purchased/list", this::list);
        server.on("time", request -> System.currentTimeMillis());
    }

    /** One page (pageNo from 1) of the account's purchases with a status, with the server's time. */
    private Object list(ContentServer.Request request) throws ContentServer.ApiError {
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
        page.addProperty("timestampStr", ContentServer.time(System.currentTimeMillis()));
        return page;
    }
}
