/*
 * Built on the JDK's HttpServer bound to the loopback address, with one context at "/". Each path
 * is split at its last slash, and only a listed base path with a known script name gets a 200
 * reply: a one-element JSON array holding status "1" or "0" and a message. Anything else gets a
 * 404 in plain text. A phone number must be 6 to 15 digits with an optional leading plus.
 */
package operator;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the operator's web server, a server that commands the operator's phone switches and
 * can't be had here. On 127.0.0.1:80, under the app's three base paths, it answers
 * access_number.php from stubs/server/access_numbers.json, and cli.php, call.php and callback.php
 * from the values in the request. stubs/hosts points the server names at this machine.
 * Run alone from the project's root: java stubs/server/operator/OperatorServer.java
 */
public class OperatorServer {

    private static final List<String> BASE_PATHS = Arrays.asList("/android/", "/a2b/customer/android/");

    private static HttpServer server;

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Operator stand-in serving http://127.0.0.1:80" + BASE_PATHS);
    }

    /**
     * Serves in the background. When port 80 is taken, another copy already serves it.
     */
    public static void start() throws IOException {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        } catch (BindException e) {
            return;
        }
        server.createContext("/", OperatorServer::handle);
        server.start();
    }

    /** Stops serving, so that requests are refused as by a server that can't be reached. */
    public static void stop() {
        if (server != null)
            server.stop(0);
        server = null;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.lastIndexOf('/') + 1;
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        String reply = null;
        if (BASE_PATHS.contains(path.substring(0, slash))) {
            switch (path.substring(slash)) {
            case "access_number.php":
                reply = new String(Files.readAllBytes(Paths.get("stubs", "server", "access_numbers.json")),
                        StandardCharsets.UTF_8);
                break;
            case "cli.php":
                reply = cli(query.get("cli"));
                break;
            case "call.php":
                reply = call(query.get("cli"), query.get("phone"));
                break;
            case "callback.php":
                reply = callback(query.get("cbnum"), query.get("dest"), query.get("username"));
                break;
            }
        }
        byte[] body = (reply == null ? "no such script: " + path : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static String cli(String cli) {
        if (!isPhoneNumber(cli))
            return reply("0", "The value cli is not a phone number in the format +CountryCodeNumber");
        return reply("1", "Number " + cli + " is registered");
    }

    static String call(String cli, String phone) {
        if (!isPhoneNumber(cli))
            return reply("0", "The value cli, your own number, is not a phone number");
        if (!isPhoneNumber(phone))
            return reply("0", "The value phone, the number to call, is not a phone number");
        return reply("1", "Call from " + cli + " to " + phone + " is set up, dialling the access number");
    }

    static String callback(String cbnum, String dest, String username) {
        if (!isPhoneNumber(cbnum))
            return reply("0", "The value cbnum, your callback number, is not a phone number");
        if (!isPhoneNumber(dest))
            return reply("0", "The value dest, the number to call, is not a phone number");
        if (username == null || !username.matches("[A-Za-z0-9._@-]+"))
            return reply("0", "The value username is not a customer user name");
        return reply("1", "We will call you back on " + cbnum + " and connect you to " + dest);
    }

    private static boolean isPhoneNumber(String value) {
        return value != null && value.matches("\\+?[0-9]{6,15}");
    }

    private static String reply(String status, String msg) {
        return "[{\"status\":\"" + status + "\",\"msg\":\"" + msg + "\"}]";
    }

    // Decoded as a web server decodes a query: "+" is a space, "%2B" a plus.
    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        if (rawQuery == null)
            return values;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    values.put(pair.substring(0, eq),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    values.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
        return values;
    }
}
