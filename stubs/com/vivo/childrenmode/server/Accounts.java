package com.vivo.childrenmode.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The content server stand-in's account area (see ContentServer): the profile (nickName, image) of
 * the request's openId, from stubs/server/account/accounts.json, and the child's role (bean.Role)
 * each account is sent, kept while the server runs.
 */
final class Accounts {
    private static final String[] ROLE_FIELDS = {"roleName", "gender", "birthDate", "roleImg", "dateVersion"};
    private final JsonObject profiles;
    private final Map<String, JsonObject> roles = new HashMap<>();

    Accounts(ContentServer server) {
        profiles = server.data("account/accounts.json").getAsJsonObject();
        server.on("account/info", this::info);
        server.on("account/role", this::saveRole);
    }

    private Object info(ContentServer.Request request) throws ContentServer.ApiError {
        JsonElement profile = profiles.get(request.require("openId"));
        if (profile == null) {
            throw new ContentServer.ApiError(ContentServer.NO_CONTENT, "no such account");
        }
        return profile;
    }

    /** Keeps the role's fields the request has as the account's role. */
    private synchronized Object saveRole(ContentServer.Request request) throws ContentServer.ApiError {
        info(request);
        JsonObject role = new JsonObject();
        for (String field : ROLE_FIELDS) {
            if (request.param(field) != null) {
                role.addProperty(field, request.param(field));
            }
        }
        roles.put(request.require("openId"), role);
        return true;
    }

    /** The role the account was last sent, or null. */
    synchronized JsonObject role(String openId) {
        return roles.get(openId);
    }
}
