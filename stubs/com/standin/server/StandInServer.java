/*
 * Stand-in for the app's three servers, which can't be reached here. It listens on loopback and is
 * used as the JVM's HTTP proxy (http.proxyHost / http.proxyPort), so the app keeps its own hosts:
 * - www.images.example: getdata.php lists the pictures under data/www.images.example/category;
 * - apps.promo-host.example: adlist.php answers data/apps.promo-host.example/adlist.json;
 * - www.push-host.example: posttoken.php keeps the push tokens in memory.
 * Every other path serves the file at data/<host>/<path>, or 404.
 * Command line: java -cp target/classes com.standin.server.StandInServer [port] [data folder]
 */
package com.standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer implements HttpHandler {

    private final File data;
    private final HttpServer server;
    /** Push tokens, each with the "pkg country" it was posted with. */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** "host/path" of every request, in the order they came. */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public StandInServer(File data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this);
        server.setExecutor(Executors.newCachedThreadPool());
    }

    /** Starts serving and points this JVM's HTTP connections at the server. */
    public StandInServer start() {
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public Map<String, String> tokens() {
        return tokens;
    }

    public List<String> requests() {
        return requests;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
        String path = uri.getPath();
        requests.add(host + path);
        Map<String, String> query = query(uri.getRawQuery());
        if (path.equals("/getdata.php")) {
            answer(exchange, 200, pictures(new File(new File(data, host), "category")));
        } else if (path.equals("/posttoken.php")) {
            answer(exchange, 200, postToken(query));
        } else {
            File file = new File(new File(data, host), path.endsWith(".php") ? path.replace(".php", ".json") : path);
            String root = new File(data, host).getCanonicalPath() + File.separator;
            if (file.isFile() && file.getCanonicalPath().startsWith(root)) {
                send(exchange, 200, Files.readAllBytes(file.toPath()));
            } else {
                answer(exchange, 404, "not found");
            }
        }
    }

    /** {"images": ["category/<category>/<file>", ...], "shareMsg": "..."} */
    private static String pictures(File categories) {
        StringBuilder json = new StringBuilder("{\"images\": [");
        String[] names = categories.list();
        Arrays.sort(names);
        for (String category : names) {
            String[] files = new File(categories, category).list();
            Arrays.sort(files);
            for (String file : files) {
                json.append(json.charAt(json.length() - 1) == '[' ? "" : ", ");
                json.append("\"category/").append(category).append('/').append(file).append('"');
            }
        }
        return json.append("], \"shareMsg\": \"Sent with love\"}").toString();
    }

    private String postToken(Map<String, String> query) {
        String owner = query.get("pkg") + " " + query.get("country");
        if ("update".equals(query.get("cmd"))) {
            tokens.remove(query.get("token"));
            tokens.put(query.get("newtoken"), owner);
            return "success";
        }
        return tokens.putIfAbsent(query.get("token"), owner) == null ? "success" : "Duplicate entry";
    }

    private static Map<String, String> query(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        send(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        File data = new File(args.length > 1 ? args[1] : "stubs/data");
        StandInServer server = new StandInServer(data, port).start();
        System.out.println("Stand-in server on 127.0.0.1:" + server.port() + ", serving " + data + "; Ctrl+C stops it");
    }
}
