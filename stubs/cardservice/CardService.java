package cardservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the card service, which no machine here reaches: an HTTP server on 127.0.0.1 that
 * checks userId and sign (MD5 of timestamp + key), then answers {"code":0,"builtIn":true|false}
 * by whether num is one of its cards; a refused request gets code 1.
 */
public class CardService {
    private final HttpServer server;
    private final String key;
    private final List<String> cards;

    public CardService(String key, String... iccids) throws IOException {
        this.key = key;
        this.cards = Arrays.asList(iccids);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
        }
        String answer = "{\"code\":1}";
        if ("YOUR_USER_ID".equals(query.get("userId")) && md5(query.get("timestamp") + key).equals(query.get("sign"))) {
            answer = "{\"code\":0,\"builtIn\":" + cards.stream().anyMatch(query.get("num")::equalsIgnoreCase) + "}";
        }
        byte[] body = answer.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static String md5(String text) throws IOException {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
