/* Stand-in for the plug-in's remote service (licence server, log sync, notices): a JDK HttpServer on 127.0.0.1. */
package standin.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the plug-in's remote service (RemoteApiImpl posts JSON to its serviceHostName):
 * a JDK HttpServer on 127.0.0.1 that answers
 * <ul>
 *   <li>{@code POST /authorization/gain}: the licence server; it always refuses,
 *       {@code {"success":false,"message":"..."}}.</li>
 *   <li>{@code POST /log/sync}: stores the batch ({@code logLevel}, {@code content} = list of
 *       {@code source}, {@code time}, {@code content}) as one JSON line in
 *       {@code <data>/log-sync.jsonl} and in memory ({@link #receivedLogBatches()}), answers
 *       {@code {"success":true}}.</li>
 *   <li>{@code POST /notification/query}: the notice an operator left in the data folder:
 *       {@code <data>/notice.txt} holds its text (UTF-8, trimmed) and the optional
 *       {@code <data>/notice-url.txt} its link; answers {@code {"success":true,"content":..,"url":..}},
 *       or {@code {"success":false,...}} when notice.txt is missing or blank.</li>
 * </ul>
 * Every request prints one line starting with {@code service: }; a notification answer only when it
 * differs from the last one (the plug-in asks every 3 s while there is none).
 */
public final class ServiceStandIn {
    public static final String LOG_FILE = "log-sync.jsonl";
    public static final String NOTICE_FILE = "notice.txt";
    public static final String NOTICE_URL_FILE = "notice-url.txt";

    /** One received log entry. */
    public record LogEntry(String source, String time, String content) {
    }

    /** One received {@code /log/sync} request. */
    public record LogBatch(String uuid, String logLevel, List<LogEntry> entries) {
    }

    private final HttpServer server;
    private final Path dataDir;
    private final List<LogBatch> batches = new CopyOnWriteArrayList<>();
    private String lastNotice;

    private ServiceStandIn(HttpServer server, Path dataDir) {
        this.server = server;
        this.dataDir = dataDir;
    }

    /** Starts the service on 127.0.0.1 at a free port; dataDir is made if missing. */
    public static ServiceStandIn start(Path dataDir) throws IOException {
        Files.createDirectories(dataDir);
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        ServiceStandIn service = new ServiceStandIn(server, dataDir);
        server.createContext("/authorization/gain", ex -> service.handle(ex, service::authorization));
        server.createContext("/log/sync", ex -> service.handle(ex, service::logSync));
        server.createContext("/notification/query", ex -> service.handle(ex, service::notification));
        server.createContext("/", ex -> service.handle(ex, null));
        server.start();
        return service;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public Path dataDir() {
        return dataDir;
    }

    /** The /log/sync batches received since start, oldest first. */
    public List<LogBatch> receivedLogBatches() {
        return List.copyOf(batches);
    }

    public void stop() {
        server.stop(0);
    }

    private Map<String, Object> authorization(JSONObject request) {
        String uuid = request.getString("uuid");
        System.out.println("service: authorization/gain for " + uuid + " -> refused");
        return answer(false, "licence server stand-in: no licence is granted to " + uuid);
    }

    private Map<String, Object> logSync(JSONObject request) throws IOException {
        JSONArray content = request.getJSONArray("content");
        List<LogEntry> entries = new ArrayList<>();
        if (content != null) {
            for (int i = 0; i < content.size(); i++) {
                JSONObject e = content.getJSONObject(i);
                if (e == null) {
                    throw new Refusal(400, "log entry " + i + " is not an object");
                }
                entries.add(new LogEntry(e.getString("source"), e.getString("time"), e.getString("content")));
            }
        }
        LogBatch batch = new LogBatch(request.getString("uuid"), request.getString("logLevel"), List.copyOf(entries));
        synchronized (this) {
            Files.writeString(dataDir.resolve(LOG_FILE), JSON.toJSONString(batch) + "\n", StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            batches.add(batch);
        }
        System.out.println("service: log sync " + entries.size() + " entries");
        return answer(true, null);
    }

    private Map<String, Object> notification(JSONObject request) throws IOException {
        String content = readTrimmed(NOTICE_FILE);
        if (content == null || content.isEmpty()) {
            printNotice("service: notification/query -> none");
            return answer(false, "no notice");
        }
        String url = readTrimmed(NOTICE_URL_FILE);
        Map<String, Object> result = answer(true, null);
        result.put("content", content);
        if (url != null && !url.isEmpty()) {
            result.put("url", url);
        }
        printNotice("service: notification/query -> \"" + content + "\"" + (url == null || url.isEmpty() ? "" : " " + url));
        return result;
    }

    private synchronized void printNotice(String line) {
        if (!line.equals(lastNotice)) {
            lastNotice = line;
            System.out.println(line);
        }
    }

    private String readTrimmed(String name) throws IOException {
        Path file = dataDir.resolve(name);
        return Files.isRegularFile(file) ? Files.readString(file, StandardCharsets.UTF_8).trim() : null;
    }

    private static Map<String, Object> answer(boolean success, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("success", success);
        if (message != null) {
            result.put("message", message);
        }
        return result;
    }

    private interface Endpoint {
        Map<String, Object> answer(JSONObject request) throws IOException;
    }

    /** A request the service will not serve: answered with this status and success false. */
    private static final class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void handle(HttpExchange exchange, Endpoint endpoint) throws IOException {
        int status = 200;
        Map<String, Object> result;
        try {
            if (endpoint == null || !exchange.getRequestURI().getPath().equals(exchange.getHttpContext().getPath())) {
                throw new Refusal(404, "no such endpoint: " + exchange.getRequestURI().getPath());
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                throw new Refusal(405, exchange.getRequestMethod() + " not allowed, use POST");
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject request;
            try {
                request = body.isBlank() ? new JSONObject() : JSON.parseObject(body);
            } catch (RuntimeException e) {
                throw new Refusal(400, "body is not a JSON object: " + e.getMessage());
            }
            result = endpoint.answer(request == null ? new JSONObject() : request);
        } catch (Refusal e) {
            status = e.status;
            result = answer(false, e.getMessage());
            System.out.println("service: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> "
                    + status + " " + e.getMessage());
        } catch (IOException | RuntimeException e) {
            status = 500;
            result = answer(false, e.toString());
            System.out.println("service: " + exchange.getRequestURI() + " -> 500 " + e);
        }
        byte[] bytes = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** By hand: {@code java -cp <class path> standin.service.ServiceStandIn <data folder>}. */
    public static void main(String[] args) throws IOException {
        ServiceStandIn service = start(Path.of(args.length > 0 ? args[0] : "service-data"));
        System.out.println("service: listening on " + service.baseUrl() + ", data in " + service.dataDir().toAbsolutePath());
    }
}
