package com.vivo.childrenmode.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content server stand-in's growth report area (see ContentServer), from stubs/server/growth/:
 * the child's weekly reports (reports.json) and what the child watched (watch_records.json: an
 * episode of a series of home/series.json, when, and for how many seconds). Past reports come
 * newest first under their month ("yyyy-MM" of their first day); the footprint of a period
 * ("yyyy-MM-dd" to "yyyy-MM-dd", both days counted) is the series watched in it, last watched
 * first, each with the number of its episodes watched; a series' detail is its episodes watched
 * in the period, each with its seconds and times watched.
 */
final class GrowthReports {
    private final List<JsonObject> reports = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final JsonArray series;

    GrowthReports(ContentServer server) {
        series = server.data("home/series.json").getAsJsonArray();
        server.data("growth/reports.json").getAsJsonArray().forEach(r -> reports.add(r.getAsJsonObject()));
        server.data("growth/watch_records.json").getAsJsonArray().forEach(r -> records.add(r.getAsJsonObject()));
        reports.sort(Comparator.comparing((JsonObject r) -> r.get("startTime").getAsString()).reversed());
        records.sort(Comparator.comparing((JsonObject r) -> r.get("time").getAsString()).reversed());
        server.on("report/history", this::history);
        server.on("report/footprint", this::footprint);
        server.on("report/series/detail", this::seriesDetail);
    }

    private Object history(ContentServer.Request request) throws ContentServer.ApiError {
        String month = value(request, "month");
        String from = value(request, "startTime");
        String to = value(request, "endTime");
        List<JsonObject> matching = new ArrayList<>();
        for (JsonObject report : reports) {
            String start = report.get("startTime").getAsString();
            if (start.startsWith(month) && start.compareTo(from) >= 0
                    && (to.isEmpty() || report.get("endTime").getAsString().compareTo(to) <= 0)) {
                matching.add(report);
            }
        }
        JsonObject byMonth = new JsonObject();
        for (JsonObject report : page(request, matching)) {
            String key = report.get("startTime").getAsString().substring(0, 7);
            if (!byMonth.has(key)) {
                byMonth.add(key, new JsonArray());
            }
            byMonth.getAsJsonArray(key).add(report);
        }
        JsonObject answer = paged(request, matching.size());
        if (byMonth.size() > 0) {
            answer.add("historyReports", byMonth);
        }
        return answer;
    }

    private Object footprint(ContentServer.Request request) throws ContentServer.ApiError {
        Map<Integer, List<String>> episodes = new LinkedHashMap<>();
        for (JsonObject record : inPeriod(request)) {
            List<String> watched = episodes.computeIfAbsent(record.get("seriesId").getAsInt(), id -> new ArrayList<>());
            if (!watched.contains(record.get("scenarioId").getAsString())) {
                watched.add(record.get("scenarioId").getAsString());
            }
        }
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<Integer, List<String>> entry : episodes.entrySet()) {
            for (JsonElement one : series) {
                JsonObject s = one.getAsJsonObject();
                if (s.get("id").getAsInt() == entry.getKey()) {
                    JsonObject item = s.deepCopy();
                    item.addProperty("kidsGroup", s.getAsJsonArray("kidsGroups").get(0).getAsInt());
                    item.addProperty("viewCounts", entry.getValue().size());
                    items.add(item);
                }
            }
        }
        return list(request, items);
    }

    private Object seriesDetail(ContentServer.Request request) throws ContentServer.ApiError {
        int seriesId = request.requireInt("seriesId");
        Map<String, JsonObject> byEpisode = new LinkedHashMap<>();
        for (JsonObject record : inPeriod(request)) {
            if (record.get("seriesId").getAsInt() != seriesId) {
                continue;
            }
            JsonObject item = byEpisode.computeIfAbsent(record.get("scenarioId").getAsString(), id -> {
                JsonObject o = new JsonObject();
                o.addProperty("scenarioId", id);
                o.add("title", record.get("title"));
                o.addProperty("viewDurations", 0);
                o.addProperty("viewCounts", 0);
                return o;
            });
            item.addProperty("viewDurations", item.get("viewDurations").getAsInt() + record.get("duration").getAsInt());
            item.addProperty("viewCounts", item.get("viewCounts").getAsInt() + 1);
        }
        List<JsonObject> items = new ArrayList<>(byEpisode.values());
        items.sort(Comparator.comparing(o -> o.get("scenarioId").getAsString()));
        return list(request, items);
    }

    /** The watch records of the period startTime..endTime, last watched first. */
    private List<JsonObject> inPeriod(ContentServer.Request request) throws ContentServer.ApiError {
        String from = request.require("startTime");
        String to = request.require("endTime") + " 23:59:59";
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject record : records) {
            String time = record.get("time").getAsString();
            if (time.compareTo(from) >= 0 && time.compareTo(to) <= 0) {
                out.add(record);
            }
        }
        return out;
    }

    private static String value(ContentServer.Request request, String name) {
        return request.param(name) == null ? "" : request.param(name);
    }

    private static List<JsonObject> page(ContentServer.Request request, List<JsonObject> all) throws ContentServer.ApiError {
        int pageNo = request.intParam("pageNo", 1);
        int pageSize = request.intParam("pageSize", 15);
        if (pageNo < 1 || pageSize < 1) {
            throw new ContentServer.ApiError(ContentServer.BAD_PARAM, "pageNo and pageSize start at 1");
        }
        return all.subList(Math.min((pageNo - 1) * pageSize, all.size()), Math.min(pageNo * pageSize, all.size()));
    }

    private static JsonObject paged(ContentServer.Request request, int totalCount) throws ContentServer.ApiError {
        JsonObject answer = new JsonObject();
        answer.addProperty("totalCount", totalCount);
        answer.addProperty("pageNo", request.intParam("pageNo", 1));
        answer.addProperty("pageSize", request.intParam("pageSize", 15));
        return answer;
    }

    /** One page of items as contentList, with hasMore. */
    private static Object list(ContentServer.Request request, List<JsonObject> items) throws ContentServer.ApiError {
        JsonArray content = new JsonArray();
        page(request, items).forEach(content::add);
        JsonObject answer = paged(request, items.size());
        answer.addProperty("hasMore", request.intParam("pageNo", 1) * request.intParam("pageSize", 15) < items.size());
        answer.add("contentList", content);
        return answer;
    }
}
