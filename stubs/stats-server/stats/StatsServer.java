/*
 * Stand-in for the usage-statistics server (http://stats.example/mmsdk/mmsdk), which can't be had
 * here. For func=mmsdk:postactlog, posteventlog, postsyslog and posterrlog it decrypts the body
 * (AES/ECB/PKCS5Padding with AesEncryptor's key), parses the JSON, keeps it and answers
 * {"resultcode":0}; for func=mmsdk:getappparameter it answers the parameters that its caller gave
 * it for that appkey. Tests and examples map stats.example to its address with -Djdk.net.hosts.file.
 */
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class StatsServer {

    private static final byte[] KEY = "mmsdk.stats.key1".getBytes(StandardCharsets.UTF_8);

    private static final List<String> LOG_FUNCS = List.of("mmsdk:postactlog", "mmsdk:posteventlog",
            "mmsdk:postsyslog", "mmsdk:posterrlog");

    private final HttpServer server;

    private final Map<String, JSONObject> parameters = new ConcurrentHashMap<String, JSONObject>();

    /** each received log as {"func": …, "log": the decrypted JSON} */
    private final List<JSONObject> received = new CopyOnWriteArrayList<JSONObject>();

    public StatsServer(String address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/mmsdk/mmsdk", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public void setParameters(String appKey, JSONObject params) {
        parameters.put(appKey, params);
    }

    /** the logs received through func, oldest first */
    public List<JSONObject> received(String func) {
        List<JSONObject> logs = new ArrayList<JSONObject>();
        for (JSONObject entry : received) {
            if (entry.optString("func").equals(func)) {
                logs.add(entry.optJSONObject("log"));
            }
        }
        return logs;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String func = query(exchange, "func");
        String answer;
        int status = 200;
        try {
            if ("mmsdk:getappparameter".equals(func)) {
                JSONObject params = parameters.get(query(exchange, "appkey"));
                answer = params == null ? "{}" : params.toString();
            } else if (LOG_FUNCS.contains(func)) {
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
                JSONObject log = new JSONObject(new String(cipher.doFinal(body), StandardCharsets.UTF_8));
                received.add(new JSONObject().put("func", func).put("log", log));
                answer = "{\"resultcode\":0}";
            } else {
                status = 404;
                answer = "{\"resultcode\":404}";
            }
        } catch (Exception e) {
            status = 400;
            answer = "{\"resultcode\":400}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
