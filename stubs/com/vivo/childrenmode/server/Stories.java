package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;

/**
 * The content server stand-in's parent-child activities area (see ContentServer), from
 * stubs/server/stories/: story categories by age group (categories.json, each one's "kidsGroups"),
 * their stories (stories.json) a page at a time, and each story's page, an HTML file of
 * stories/pages/ that the server hands out as it is.
 */
final class Stories {
    private final ContentServer server;
    private final JsonArray categories;
    private final JsonArray stories;

    Stories(ContentServer server) {
        this.server = server;
        categories = server.data("stories/categories.json").getAsJsonArray();
        stories = server.data("stories/stories.json").getAsJsonArray();
        server.on("activity/categories", request ->
                ContentServer.having(categories, "kidsGroups", request.requireInt("ageId")));
        server.on("activity/stories", this::stories);
        server.on("activity/story/page", this::page);
    }

    /** Page pageNo (from 1) of the category's stories, pageSize a page, in the file's order. */
    private Object stories(ContentServer.Request request) throws ContentServer.ApiError {
        long categoryId = Long.parseLong(request.require("categoryId"));
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 10);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        JsonArray inCategory = new JsonArray();
        for (JsonElement story : stories) {
            if (story.getAsJsonObject().get("categoryId").getAsLong() == categoryId) {
                inCategory.add(story);
            }
        }
        JsonArray page = new JsonArray();
        for (int i = (pageNo - 1) * pageSize; i < Math.min(pageNo * pageSize, inCategory.size()); i++) {
            page.add(inCategory.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("bookVOList", page);
        answer.addProperty("totalCount", inCategory.size());
        answer.addProperty("hasMore", pageNo * pageSize < inCategory.size());
        answer.addProperty("pageNo", pageNo);
        answer.addProperty("pageSize", pageSize);
        return answer;
    }

    /** The address of the story's page; 20000 when the story or its page file is not there. */
    private Object page(ContentServer.Request request) throws ContentServer.ApiError {
        long storyId = Long.parseLong(request.require("storyId"));
        for (JsonElement story : stories) {
            JsonObject s = story.getAsJsonObject();
            if (s.get("id").getAsLong() == storyId) {
                String path = "stories/pages/" + s.get("page").getAsString();
                if (new File(ContentServer.DATA_DIR, path).isFile()) {
                    return server.url() + path;
                }
            }
        }
        throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no page for story " + storyId);
    }
}
