package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

/**
 * The content server stand-in's home-tab area (see ContentServer), from stubs/server/home/: age
 * groups (groups.json), and by age group (each item's "kidsGroups") banners, categories with
 * their series, and parent-child activity series; recommended games and series tags for all.
 */
final class HomeContent {
    private final JsonObject groups;
    private final JsonArray categories;
    private final JsonArray series;
    private final Random random = new Random();

    HomeContent(ContentServer server) {
        groups = server.data("home/groups.json").getAsJsonObject();
        categories = server.data("home/categories.json").getAsJsonArray();
        series = server.data("home/series.json").getAsJsonArray();
        JsonArray banners = server.data("home/banners.json").getAsJsonArray();
        JsonArray activities = server.data("home/activities.json").getAsJsonArray();
        JsonElement games = server.data("home/games.json");
        JsonElement tags = server.data("home/tags.json");
        server.on("kids/groups", request -> groups);
        server.on("banner", request -> ContentServer.having(banners, "kidsGroups", group(request, "kidsGroupId")));
        server.on("categories/series", this::categoriesSeries);
        server.on("games/recommend", request -> games);
        server.on("video/tags", request -> tags);
        server.on("activity/random", request -> {
            JsonArray offered = ContentServer.having(activities, "kidsGroups", group(request, "groupId"));
            if (offered.size() == 0) {
                throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no activities for this group");
            }
            return offered.get(random.nextInt(offered.size()));
        });
    }

    /** The requested age group's id; 20005 when the server has no such group. */
    private int group(ContentServer.Request request, String name) throws ContentServer.ApiError {
        int id = request.requireInt(name);
        for (JsonElement group : groups.getAsJsonArray("kidsGroups")) {
            if (group.getAsJsonObject().get("id").getAsInt() == id) {
                return id;
            }
        }
        throw new ContentServer.ApiError(ContentServer.NO_SUCH_GROUP, "no age group " + id);
    }

    /**
     * The group's categories, and for each leaf category (a child, or a category without
     * children) its first "limit" series by recOrder, keyed by the leaf's id; leaves with more
     * series are listed in foldedCategoryList.
     */
    private Object categoriesSeries(ContentServer.Request request) throws ContentServer.ApiError {
        int group = group(request, "groupId");
        int limit = request.intParam("limit", Integer.MAX_VALUE);
        JsonArray groupCategories = ContentServer.having(categories, "kidsGroups", group);
        if (groupCategories.size() == 0) {
            throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no categories for group " + group);
        }
        JsonObject seriesMap = new JsonObject();
        JsonArray folded = new JsonArray();
        for (JsonElement category : groupCategories) {
            JsonArray leaves = category.getAsJsonObject().getAsJsonArray("children");
            if (leaves == null) {
                leaves = new JsonArray();
                leaves.add(category);
            }
            for (JsonElement leaf : leaves) {
                int id = leaf.getAsJsonObject().get("id").getAsInt();
                List<JsonObject> inLeaf = new ArrayList<>();
                for (JsonElement one : ContentServer.having(series, "kidsGroups", group)) {
                    if (one.getAsJsonObject().get("categoryId").getAsInt() == id) {
                        inLeaf.add(one.getAsJsonObject().deepCopy());
                    }
                }
                inLeaf.sort(Comparator.comparingInt(one -> one.get("recOrder").getAsInt()));
                JsonArray shown = new JsonArray();
                for (JsonObject one : inLeaf.subList(0, Math.min(limit, inLeaf.size()))) {
                    one.addProperty("kidsGroup", group);
                    shown.add(one);
                }
                seriesMap.add(String.valueOf(id), shown);
                if (inLeaf.size() > limit) {
                    folded.add(id);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("categories", groupCategories);
        answer.add("series", seriesMap);
        answer.addProperty("isNeedUpgrade", false);
        answer.add("foldedCategoryList", folded);
        return answer;
    }
}
