package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content server stand-in's favourites area (see ContentServer): each account's favourite
 * series (by openId), from stubs/server/favorites/favorites.json, each with its content id and
 * the series of home/series.json it names; added and deleted ones are kept while the server runs.
 */
final class Favorites {
    private final List<JsonObject> favorites = new ArrayList<>();
    private final JsonArray series;
    private final ContentServer server;

    Favorites(ContentServer server) {
        this.server = server;
        series = server.data("home/series.json").getAsJsonArray();
        for (JsonElement favorite : server.data("favorites/favorites.json").getAsJsonArray()) {
            favorites.add(favorite.getAsJsonObject());
        }
        server.on("favorite/list", this::list);
        server.on("favorite/delete", this::delete);
        server.on("favorite/state", request -> favorite(request) != null);
        server.on("favorite/toggle", this::toggle);
    }

    /** One page (pageNo from 1) of the account's favourites, newest first. */
    private synchronized Object list(ContentServer.Request request) throws ContentServer.ApiError {
        String openId = request.require("openId");
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 20);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject favorite : favorites) {
            if (favorite.get("openId").getAsString().equals(openId)) {
                mine.add(0, favorite);
            }
        }
        int from = Math.min((pageNo - 1) * pageSize, mine.size());
        int to = Math.min(from + pageSize, mine.size());
        JsonArray page = new JsonArray();
        for (JsonObject favorite : mine.subList(from, to)) {
            JsonObject item = new JsonObject();
            item.add("series", series(favorite.get("seriesId").getAsInt()));
            item.add("content", favorite.get("content"));
            item.add("createTimeStr", favorite.get("createTimeStr"));
            page.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", mine.size());
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("pageSize", pageSize);
        answer.addProperty("hasMore", to < mine.size());
        answer.add("favorites", page);
        return answer;
    }

    /** Removes the account's favourites whose content ids are listed in "contents" (comma separated). */
    private synchronized Object delete(ContentServer.Request request) throws ContentServer.ApiError {
        String openId = request.require("openId");
        List<String> contents = Arrays.asList(request.require("contents").split(","));
        favorites.removeIf(f -> f.get("openId").getAsString().equals(openId)
                && contents.contains(f.get("content").getAsString()));
        return true;
    }

    /** The account's favourite of the series "seriesId", or null. */
    private synchronized JsonObject favorite(ContentServer.Request request) throws ContentServer.ApiError {
        String openId = request.require("openId");
        int seriesId = request.requireInt("seriesId");
        for (JsonObject favorite : favorites) {
            if (favorite.get("openId").getAsString().equals(openId) && favorite.get("seriesId").getAsInt() == seriesId) {
                return favorite;
            }
        }
        return null;
    }

    /** Takes the series out of the account's favourites, or adds it with a new content id: whether it is one now. */
    private synchronized Object toggle(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject favorite = favorite(request);
        if (favorite != null) {
            favorites.remove(favorite);
            return false;
        }
        series(request.requireInt("seriesId"));
        long content = 0;
        for (JsonObject one : favorites) {
            content = Math.max(content, one.get("content").getAsLong());
        }
        JsonObject added = new JsonObject();
        added.addProperty("openId", request.require("openId"));
        added.addProperty("content", content + 1);
        added.addProperty("seriesId", request.requireInt("seriesId"));
        added.addProperty("createTimeStr", ContentServer.time(server.now()));
        favorites.add(added);
        return true;
    }

    private JsonObject series(int id) {
        for (JsonElement one : series) {
            if (one.getAsJsonObject().get("id").getAsInt() == id) {
                return one.getAsJsonObject();
            }
        }
        throw new IllegalStateException("no series " + id);
    }
}
