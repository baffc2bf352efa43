package com.vivo.childrenmode.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The content server stand-in's account area (see ContentServer): the profile (nickName, image) of
 * the request's openId, from stubs/server/account/accounts.json.
 */
final class Accounts {
    private final JsonObject profiles;

    Accounts(ContentServer server) {
        profiles = server.data("account/accounts.json").getAsJsonObject();
        server.on("account/info", this::info);
    }

    private Object info(ContentServer.Request request) throws ContentServer.ApiError {
        JsonElement profile = profiles.get(request.require("openId"));
        if (profile == null) {
            throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no such account");
        }
        return profile;
    }
}
