/*
 * Stand-in for the HJ server, which can't be reached from here (JDK only). It checks each request's
 * MD5 sign with the shared key and answers from the request: user info from the token, an order id
 * with the pay sign, the AFS report period, and AFS reports. A bad request is refused (code 1).
 * Start: java stubs/server/hjserver/HJServer.java PORT KEY
 */
package hjserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class HJServer {
    /** The AFS report period, in seconds. */
    static final int PERIOD = 30;

    private final String key;
    private final AtomicInteger orders = new AtomicInteger();
    private final AtomicInteger reports = new AtomicInteger();
    /** The paths of the requests answered, in order. */
    public final List<String> answered = Collections.synchronizedList(new ArrayList<>());

    HJServer(String key) {
        this.key = key;
    }

    public static HJServer start(int port, String key) throws IOException {
        final HJServer hj = new HJServer(key);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                hj.handle(exchange);
            } catch (Exception e) {
                e.printStackTrace();
                exchange.close();
            }
        });
        server.start();
        return hj;
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1]);
        System.out.println("HJ server stand-in on 127.0.0.1:" + args[0]);
    }

    private void handle(HttpExchange exchange) throws Exception {
        Map<String, String> p = new TreeMap<>();
        for (String pair : read(exchange.getRequestBody()).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                p.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String path = exchange.getRequestURI().getPath();
        String sign = p.remove("sign");
        String answer;
        if (sign == null || !sign.equals(sign(p))) {
            answer = null;
        } else if (path.equals("/user/info") && has(p, "packageId", "token")) {
            int account = Integer.parseInt(md5(p.get("token")).substring(0, 7), 16);
            answer = json("userId", p.get("packageId") + "|" + account, "preid", "p" + account, "ext", "");
        } else if (path.equals("/order/create") && has(p, "packageId", "userId", "moneyAmount", "gameOrder", "notifyUrl")) {
            String orderId = "HJ" + System.currentTimeMillis() + orders.incrementAndGet();
            String amount = Integer.parseInt(p.get("moneyAmount")) + ".00";
            String userId = p.get("userId");
            Map<String, String> pay = new TreeMap<>();
            pay.put("accountId", userId.substring(userId.lastIndexOf('|') + 1));
            pay.put("amount", amount);
            pay.put("cpOrderId", orderId);
            pay.put("notifyUrl", p.get("notifyUrl"));
            answer = json("orderId", orderId, "orderAmount", amount, "cpOrderId", p.get("gameOrder"),
                    "orderTime", String.valueOf(System.currentTimeMillis() / 1000), "sign", sign(pay),
                    "extra", String.valueOf(p.get("payExt")));
        } else if (path.equals("/afs/init") && has(p, "packageId", "preid", "token", "serverId", "afsExt")) {
            answer = "{\"period\":" + PERIOD + "}";
        } else if (path.equals("/afs/report") && has(p, "packageId", "preid", "token")) {
            answer = json("reports", String.valueOf(reports.incrementAndGet()));
        } else {
            answer = null;
        }
        System.out.println(path + " " + p + (answer == null ? " refused" : " -> " + answer));
        if (answer != null) {
            answered.add(path);
        }
        byte[] body = (answer == null ? "{\"code\":1,\"msg\":\"bad request\"}" : "{\"code\":0,\"data\":" + answer + "}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(answer == null ? 400 : 200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static boolean has(Map<String, String> p, String... names) {
        for (String name : names) {
            if (p.get(name) == null || p.get(name).isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** MD5 of the params in key order as k=v joined by '&', followed by the key. */
    private String sign(Map<String, String> p) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : p.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        return md5(text + key);
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String json(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            json.append(i > 0 ? "," : "").append('"').append(pairs[i]).append("\":\"")
                    .append(pairs[i + 1].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        return json.append('}').toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        return out.toString("UTF-8");
    }
}
