// Stand-in for the app's PHP server, in plain JDK: serves the endpoints the app calls under /app/
// on 127.0.0.1. Usage: java -cp <classes> stubserver.StubServer <port> <data folder> <received folder>
// Files (app_agent/app.apk, img/<name>.png) come from the "files" folder beside the data folder.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    private final Store store;
    private final Reports reports;
    private final File files;

    private StubServer(Store store, File files) {
        this.store = store;
        this.reports = new Reports(store);
        this.files = files;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        File data = new File(args[1]).getAbsoluteFile();
        StubServer stub = new StubServer(new Store(data, new File(args[2])), new File(data.getParentFile(), "files"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/app/", stub::handle);
        server.start();
        System.out.println("stub server on http://127.0.0.1:" + port + "/app/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/app/".length());
        Map<String, String> q = form(ex.getRequestURI().getRawQuery());
        if (ex.getRequestMethod().equals("POST")) {
            q.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        try {
            String reply = reply(ex, name, q);
            if (reply != null) {
                String type = reply.startsWith("[") || reply.startsWith("{") || reply.equals("null") ? "application/json"
                        : reply.startsWith("<html>") ? "text/html" : "text/plain";
                send(ex, 200, type + "; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
                log(ex, name, q, reply);
            }
        } catch (RuntimeException e) {
            send(ex, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
            log(ex, name, q, "500 " + e);
        }
    }

    /** The reply text, or null when the exchange was answered already (files, 404). */
    private String reply(HttpExchange ex, String name, Map<String, String> q) throws IOException {
        String now = LocalDateTime.now().format(Store.TIME_DAY);
        switch (name) {
            case "getAppNewVersionAgent.php":
                return store.settings.getProperty("app_version") + "\n";
            case "gt_agent.php":
                Map<String, String> agent = store.login(q.getOrDefault("tel", ""), q.getOrDefault("parol", ""));
                return agent == null ? "null" : object(agent);
            case "get_agent.php":
                return array(store.agents);
            case "gt_rgn.php":
                return array(store.regions);
            case "gt_gruppa.php":
                return array(store.groups.stream().map(g -> with(g, "time", now)).toList());
            case "get_kurs.php":
                return array(List.of(Map.of("xozirgi_kurs", store.settings.getProperty("xozirgi_kurs"))));
            case "gt_tvr.php":
                return array(store.goods.stream().map(g -> {
                    Map<String, String> row = with(g, "qoldiq", Store.plain(store.stock(g.get("tovar_id"), null)));
                    row.remove("tannarx_som");
                    row.remove("tannarx_val");
                    row.put("time", now);
                    return row;
                }).toList());
            case "gt_kontr.php":
                return array(store.shops.stream().map(s -> {
                    double[] d = store.debt(s.get("kontr_id"), null);
                    Map<String, String> row = with(s, "qarzi_som", Store.plain(d[0]));
                    row.put("qarzi_val", Store.plain(d[1]));
                    row.put("time", now);
                    return row;
                }).toList());
            case "get_z_raqam.php":
                return String.valueOf(store.nextOrderNumber());
            case "in_buy.php":
                try {
                    store.addOrders(q.getOrDefault("agent_id", ""), q.getOrDefault("kontr_id", ""), q.getOrDefault("zakaz_txt", ""),
                            q.getOrDefault("vaqti", ""), q.getOrDefault("zakaz_raqam", ""), q.getOrDefault("zakaz_int", ""));
                    return "ok";
                } catch (RuntimeException e) {
                    System.out.println("in_buy.php refused: " + e);
                    return "no";
                }
            case "in_tlv.php":
                try {
                    store.addPayments(q.getOrDefault("agent_id", ""), q.getOrDefault("region_id", ""), q.getOrDefault("tolov_txt", ""));
                    return "ok";
                } catch (RuntimeException e) {
                    System.out.println("in_tlv.php refused: " + e);
                    return "no";
                }
            case "in_savl.php":
                String turi = q.getOrDefault("sorov_turi", ""), izox = q.getOrDefault("sorov_izox", "");
                if (!reports.valid(turi, izox)) {
                    return "no";
                }
                return String.valueOf(store.addRequest(q.getOrDefault("user_id", ""), turi, izox));
            case "gt_jvb.php":
                String id = q.getOrDefault("sorov_id", "");
                if (!id.matches("[1-9][0-9]{0,8}") || Integer.parseInt(id) > store.requests.size()) {
                    return "no";
                }
                String[] r = store.requests.get(Integer.parseInt(id) - 1);
                return reports.answer(r[0], r[1], r[2]);
            default:
                File file = name.equals("app_agent/app.apk") ? new File(files, name)
                        : name.matches("img/[^/]+\\.png") ? new File(files, name) : null;
                if (file != null && file.isFile()) {
                    send(ex, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", Files.readAllBytes(file.toPath()));
                    log(ex, name, q, file.length() + " bytes");
                } else {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                    log(ex, name, q, "404");
                }
                return null;
        }
    }

    private static Map<String, String> with(Map<String, String> row, String key, String value) {
        Map<String, String> copy = new LinkedHashMap<>(row);
        copy.put(key, value);
        return copy;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String array(List<Map<String, String>> rows) {
        StringBuilder b = new StringBuilder("[");
        for (Map<String, String> row : rows) {
            b.append(b.length() > 1 ? "," : "").append(object(row));
        }
        return b.append("]").toString();
    }

    private static String object(Map<String, String> row) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, String> e : row.entrySet()) {
            b.append(b.length() > 1 ? "," : "").append(string(e.getKey())).append(':').append(string(e.getValue()));
        }
        return b.append("}").toString();
    }

    private static String string(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.append('"').toString();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static void log(HttpExchange ex, String name, Map<String, String> q, String reply) {
        String shown = reply.length() > 100 ? reply.substring(0, 100).replace('\n', ' ') + "... (" + reply.length() + " chars)" : reply.trim();
        System.out.println(ex.getRequestMethod() + " " + name + " " + q + " -> " + shown);
    }
}
