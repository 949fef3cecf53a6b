// Stub server standing in for the real weather service, for tests and the start command; answers from weather.json.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

public class WeatherServer extends StubServer {
    private final JsonObject data = load("weather.json");

    public static WeatherServer start() {
        return start(new WeatherServer(), "/");
    }

    /** data/2.5/weather?q=City[,cc]: that city's entry, matched ignoring case; null (404) for an unknown one. */
    @Override
    JsonObject answer(String path, Map<String, String> query) {
        // The country code is dropped here; OpenWeatherMap uses it to tell same-named cities
        // apart.
        String city = query.getOrDefault("q", "").split(",")[0];
        if (path.equals("data/2.5/weather")) {
            for (JsonElement entry : data.getAsJsonArray("cities")) {
                if (entry.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(city)) {
                    return entry.getAsJsonObject();
                }
            }
        }
        return null;
    }
}
