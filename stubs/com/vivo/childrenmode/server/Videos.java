package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The content server stand-in's video area (see ContentServer): the series of home/series.json of
 * a category page by page, a series' detail (its sale package, and for a series on sale the
 * introduction of videos/introduction.json), its episodes (scenarioNum of them, numbered from 1,
 * with whether the account bought it, from Purchases) and an episode's play address. A series whose
 * status is not 1 is taken down (20010); an episode of a series on sale that the account has not
 * bought is not played (30001).
 */
final class Videos {
    static final int TAKEN_DOWN = 20010;
    static final int NOT_PURCHASED = 30001;

    private final ContentServer server;
    private final Purchases purchases;
    private final JsonArray series;
    private final JsonElement introduction;

    Videos(ContentServer server, Purchases purchases) {
        this.server = server;
        this.purchases = purchases;
        series = server.data("home/series.json").getAsJsonArray();
        introduction = server.data("videos/introduction.json");
        server.on("series/more", this::more);
        server.on("series/detail", request -> detail(series(request)));
        server.on("series/episodes", this::episodes);
        server.on("series/play", this::play);
    }

    /** The series "seriesId", unless it is taken down. */
    private JsonObject series(ContentServer.Request request) throws ContentServer.ApiError {
        int id = request.requireInt("seriesId");
        for (JsonElement one : series) {
            if (one.getAsJsonObject().get("id").getAsInt() == id) {
                if (one.getAsJsonObject().get("status").getAsInt() != 1) {
                    throw new ContentServer.ApiError(TAKEN_DOWN, "series " + id + " is taken down");
                }
                return one.getAsJsonObject();
            }
        }
        throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "no series " + id);
    }

    /** One page (pageNo from 1) of a category's series on show for an age group. */
    private Object more(ContentServer.Request request) throws ContentServer.ApiError {
        int category = request.requireInt("categoryId");
        int group = request.requireInt("kidsGroupId");
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 20);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        JsonArray matching = new JsonArray();
        for (JsonElement one : ContentServer.having(series, "kidsGroups", group)) {
            if (one.getAsJsonObject().get("categoryId").getAsInt() == category && one.getAsJsonObject().get("status").getAsInt() == 1) {
                JsonObject copy = one.getAsJsonObject().deepCopy();
                copy.addProperty("kidsGroup", group);
                matching.add(copy);
            }
        }
        JsonArray page = new JsonArray();
        int from = Math.min((pageNo - 1) * pageSize, matching.size());
        int to = Math.min(from + pageSize, matching.size());
        for (int i = from; i < to; i++) {
            page.add(matching.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("series", page);
        answer.addProperty("totalCount", matching.size());
        answer.addProperty("hasMore", to < matching.size());
        return answer;
    }

    private JsonObject detail(JsonObject one) {
        JsonObject detail = one.deepCopy();
        if (one.has("salePackageId")) {
            detail.addProperty("purchasedCount", String.valueOf(purchases.count(one.get("id").getAsInt())));
            detail.add("seriesDetail", introduction);
        }
        return detail;
    }

    /** A page of the series' episodes; userPurchased and expireTime say whether the account bought it. */
    private Object episodes(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject one = series(request);
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 100);
        int count = one.get("scenarioNum").getAsInt();
        JsonArray scenarios = new JsonArray();
        for (int i = (pageNo - 1) * pageSize + 1; i <= Math.min(count, pageNo * pageSize); i++) {
            JsonObject episode = new JsonObject();
            episode.addProperty("id", one.get("id").getAsInt() * 100 + i);
            episode.add("coverPic", one.get("coverPic"));
            episode.addProperty("indexNo", i);
            episode.addProperty("title", one.get("title").getAsString() + " " + i);
            episode.add("content", one.get("description"));
            int seconds = 120 + 30 * (i % 4);
            episode.addProperty("duration", String.format("%02d:%02d", seconds / 60, seconds % 60));
            scenarios.add(episode);
        }
        String expireTime = purchase(request, one);
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", count);
        answer.addProperty("hasMore", pageNo * pageSize < count);
        answer.add("scenarios", scenarios);
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("userPurchased", expireTime != null);
        answer.addProperty("expireTime", expireTime);
        return answer;
    }

    /** The expiry of the account's purchase of a series on sale, or null when it has none. */
    private String purchase(ContentServer.Request request, JsonObject one) throws ContentServer.ApiError {
        if (!one.has("salePackageId")) {
            return null;
        }
        return purchases.until(request.require("openId"), one.get("id").getAsInt());
    }

    /** The address of episode "episodeId" of the series. */
    private Object play(ContentServer.Request request) throws ContentServer.ApiError {
        JsonObject one = series(request);
        int episode = request.requireInt("episodeId");
        if (episode / 100 != one.get("id").getAsInt() || episode % 100 < 1 || episode % 100 > one.get("scenarioNum").getAsInt()) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "no episode " + episode);
        }
        if (one.has("needCharge") && one.get("needCharge").getAsBoolean() && purchase(request, one) == null) {
            throw new ContentServer.ApiError(NOT_PURCHASED, "series " + one.get("id") + " is not bought");
        }
        return server.url() + "video/" + episode + ".mp4";
    }
}
