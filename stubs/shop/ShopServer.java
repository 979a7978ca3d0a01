// Stand-in for the shop's API server: two APIs, and www/ for GET.
package shop;

import com.quarovex.util.MD5Utils;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

public class ShopServer {
    public static HttpServer start(int port, String appCode, String androidUrl) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            HashMap<String, String> form = new HashMap<>();
            for (String field : new String(exchange.getRequestBody().readAllBytes()).split("&")) {
                form.put(field.split("=")[0], field.substring(field.indexOf('=') + 1));
            }
            String t = form.getOrDefault("t", "00000");
            HashMap<String, String> signed = new HashMap<>();
            signed.put("shop_id", form.get("shop_id"));
            String answer = !MD5Utils.getSignature(signed, t, t.substring(t.length() - 5)).equals(form.get("tk")) ? "{\"status\":0,\"msg\":\"签名错误\"}"
                    : path.equals("/Api/getAppVersion") ? "{\"status\":\"1\",\"data\":{\"app_code\":\"" + appCode + "\",\"android_url\":\"" + androidUrl + "\"}}"
                    : Files.readString(Path.of("stubs/shop/menu.json"));
            byte[] body = exchange.getRequestMethod().equals("GET") ? Files.readAllBytes(Path.of("stubs/shop/www" + path)) : answer.getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }
}
