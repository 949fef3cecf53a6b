// Base of the stub servers standing in for the real services (tests, start command): JSON over HTTP on 127.0.0.1, free port.
package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public abstract class StubServer {
    HttpServer http;
    String url;

    /** Serves answer() under path; null answers are 404. */
    static <T extends StubServer> T start(T server, String path) {
        try {
            server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.http.createContext(path, exchange -> {
            Map<String, String> query = new HashMap<>();
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    String[] kv = pair.split("=", 2);
                    query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            }
            JsonObject answer = server.answer(exchange.getRequestURI().getPath().substring(path.length()), query);
            byte[] body = (answer == null ? "{\"cod\":\"404\",\"message\":\"not found\"}" : answer.toString()).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.http.start();
        server.url = "http://127.0.0.1:" + server.http.getAddress().getPort() + path;
        return server;
    }

    static JsonObject load(String name) {
        return JsonParser.parseReader(new InputStreamReader(StubServer.class.getResourceAsStream(name), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    abstract JsonObject answer(String path, Map<String, String> query);

    /** Base URL, ending in "/". */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
    }
}
