// Stub server standing in for the real RTPI bus service, for tests and the start command; answers from rtpi.json.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Map;

public class RtpiServer extends StubServer {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
    private final JsonObject data = load("rtpi.json");

    public static RtpiServer start() {
        return start(new RtpiServer(), "/RTPIPublicService/service.svc/");
    }

    @Override
    JsonObject answer(String path, Map<String, String> query) {
        LocalDateTime now = LocalDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
        JsonArray stops = data.getAsJsonArray("stops");
        JsonArray results = new JsonArray();
        switch (path) {
            case "busstopinformation":
                for (JsonElement stop : stops) {
                    boolean match = !query.containsKey("operator");
                    for (JsonElement operator : stop.getAsJsonObject().getAsJsonArray("operators")) {
                        match |= operator.getAsJsonObject().get("name").getAsString().equals(query.get("operator"));
                    }
                    if (match && (!query.containsKey("stopid") || stop.getAsJsonObject().get("stopid").getAsString().equals(query.get("stopid")))) {
                        results.add(stop);
                    }
                }
                return envelope(results, now, null, null);
            case "routelistinformation/withvariants":
                for (JsonElement route : data.getAsJsonArray("routes")) {
                    JsonObject copy = route.getAsJsonObject().deepCopy();
                    for (JsonElement variant : copy.getAsJsonArray("Variants")) {
                        variant.getAsJsonObject().remove("stops");
                    }
                    results.add(copy);
                }
                return envelope(results, now, null, null);
            case "routeinformation":
                JsonObject route = find(data.getAsJsonArray("routes"), "route", query.get("routeid"));
                if (route != null) {
                    for (JsonElement variant : route.getAsJsonArray("Variants")) {
                        JsonObject perRoute = variant.getAsJsonObject().deepCopy();
                        JsonArray routeStops = new JsonArray();
                        for (JsonElement id : perRoute.getAsJsonArray("stops")) {
                            routeStops.add(find(stops, "stopid", id.getAsString()));
                        }
                        perRoute.add("stops", routeStops);
                        perRoute.add("operator", route.get("operator"));
                        results.add(perRoute);
                    }
                }
                return envelope(results, now, "route", route == null ? query.get("routeid") : route.get("route").getAsString());
            case "realtimebusinformation":
                // Each timetable entry runs at its minutes past every hour: the next hour's arrivals, soonest first.
                String stopId = query.get("stopid");
                JsonArray timetable = find(stops, "stopid", stopId) == null ? null : data.getAsJsonObject("timetable").getAsJsonArray(stopId);
                int max = query.containsKey("maxresults") ? Integer.parseInt(query.get("maxresults")) : Integer.MAX_VALUE;
                LocalDateTime minute = now.truncatedTo(ChronoUnit.MINUTES);
                for (int due = 0; timetable != null && due < 60; due++) {
                    for (JsonElement entry : timetable) {
                        if (results.size() < max && entry.getAsJsonObject().getAsJsonArray("minutes").contains(new JsonPrimitive((minute.getMinute() + due) % 60))) {
                            JsonObject arrival = entry.getAsJsonObject().deepCopy();
                            arrival.remove("minutes");
                            String at = TIME.format(minute.plusMinutes(due));
                            // All four times are the same minute here, so a bus never shows late
                            // or early, unlike a live service.
                            for (String key : new String[]{"arrivaldatetime", "departuredatetime", "scheduledarrivaldatetime", "scheduleddeparturedatetime"}) {
                                arrival.addProperty(key, at);
                            }
                            arrival.addProperty("duetime", due == 0 ? "Due" : String.valueOf(due));
                            arrival.addProperty("departureduetime", due == 0 ? "Due" : String.valueOf(due));
                            arrival.addProperty("sourcetimestamp", TIME.format(now));
                            results.add(arrival);
                        }
                    }
                }
                return envelope(results, now, "stopid", stopId);
            default:
                return null;
        }
    }

    private static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equalsIgnoreCase(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** errorcode "0" with results, "1" with "No Results" when there are none. */
    private static JsonObject envelope(JsonArray results, LocalDateTime now, String key, String value) {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("errorcode", results.size() > 0 ? "0" : "1");
        envelope.addProperty("errormessage", results.size() > 0 ? "" : "No Results");
        envelope.addProperty("numberofresults", results.size());
        if (key != null) {
            envelope.addProperty(key, value);
        }
        envelope.addProperty("timestamp", TIME.format(now));
        envelope.add("results", results);
        return envelope;
    }
}
