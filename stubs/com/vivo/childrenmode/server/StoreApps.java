package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The content server stand-in's app-store area (see ContentServer), from
 * stubs/server/appstore/categories.json: the store's home picture and its app categories (in
 * "sort" order), each with its apps (the "Study" category holds the online classroom's apps). A
 * page of a category is "size" apps from "start" on, with hasNext while more follow.
 */
final class StoreApps {
    private final JsonObject store;

    StoreApps(ContentServer server) {
        store = server.data("appstore/categories.json").getAsJsonObject();
        server.on("appstore/categories", this::categories);
        server.on("appstore/category/apps", request -> page(category(request.requireInt("categoryId")),
                request.intParam("start", 0), request.requireInt("size")));
    }

    /** {homePic, groups: [{categoryId, categoryTitle, categoryDesc, categoryPic, sort, apps: first page}]}. */
    private Object categories(ContentServer.Request request) throws ContentServer.ApiError {
        int size = request.requireInt("size");
        JsonArray groups = new JsonArray();
        for (JsonElement element : store.getAsJsonArray("categories")) {
            JsonObject group = element.getAsJsonObject().deepCopy();
            group.add("apps", page(group, 0, size));
            groups.add(group);
        }
        JsonObject home = new JsonObject();
        home.add("homePic", store.get("homePic"));
        home.add("groups", groups);
        return home;
    }

    private JsonObject category(int id) throws ContentServer.ApiError {
        for (JsonElement element : store.getAsJsonArray("categories")) {
            if (element.getAsJsonObject().get("categoryId").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no category " + id);
    }

    /** {hasNext, appList}: the category's apps from start on, at most size of them. */
    private static JsonObject page(JsonObject category, int start, int size) throws ContentServer.ApiError {
        if (start < 0 || size <= 0) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "bad page " + start + "+" + size);
        }
        JsonArray apps = category.getAsJsonArray("apps");
        JsonArray list = new JsonArray();
        for (int i = start; i < Math.min(apps.size(), start + size); i++) {
            list.add(apps.get(i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("hasNext", start + size < apps.size());
        page.add("appList", list);
        return page;
    }
}
