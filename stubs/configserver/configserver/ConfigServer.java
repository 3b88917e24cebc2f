/*
 * Stand-in for the config server at api.portal.example, which can't be had here: a small HTTP
 * server on a free loopback port. POST /index.php/Admin/interface/get looks the posted appid up in
 * a JSON file of app data ({"<appid>": {data}, ...}) read at each request, and answers
 * {"code":200,"data":{data}} for a known app, {"code":404} for an unknown or missing appid.
 */
package configserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class ConfigServer {
    public static final String PATH = "/index.php/Admin/interface/get";
    private final HttpServer server;
    private final Path data;

    public ConfigServer(Path data) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String appid = null;
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] keyValue = pair.split("=", 2);
            if (keyValue.length == 2 && keyValue[0].equals("appid")) {
                appid = URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8);
            }
        }
        JsonObject apps = JsonParser.parseString(Files.readString(data)).getAsJsonObject();
        JsonObject answer = new JsonObject();
        if ("POST".equals(exchange.getRequestMethod()) && appid != null && apps.has(appid)) {
            answer.addProperty("code", 200);
            answer.add("data", apps.get(appid));
        } else {
            answer.addProperty("code", 404);
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        exchange.getResponseBody().write(out);
        exchange.close();
    }
}
