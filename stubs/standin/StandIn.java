/*
 * StandIn: a local stand-in for the app's two back-end servers, the ticket server and the push server.
 * - Ticket server: a POST to any path other than the two below (the app uses /mobile_new/hello);
 *   the body is the request JSON, dispatched on "OP": 2101 cities, 2102 areas and cinemas,
 *   2103 schedule, 2104 tickets, 2105/2106 reports (recorded), 0701 version.
 * - Push server: POST /twpush/message with form field tokenid; replies {"title","content"} with the
 *   next message queued for that token not yet delivered by this StandIn, or an empty body.
 * - GET /update/NAME serves the file NAME from the data file's directory (0701's update package).
 * The data file is read again on every request; every answer is computed from it.
 *
 * Data file layout (UTF-8 JSON, wire field names; a city is known when AREAS or a city list has it):
 * {"HOTCITYLIST":   [{"CITYNAME","CITYCODE","PINGCODE"}..],   "USUALCITYLIST": [same],
 *  "AREAS":     {CITYCODE: [{"AREACODE","AREANAME",
 *                  "CINEMALIST": [{"CINEMACODE","CINEMANAME","CINEMAADDREDSS","CHANGEFLAG"}..]}..]},
 *  "SCHEDULES": {CITYCODE: {CINEMACODE: [{"FILMID","FILMNAME","FILMTYPE","TODAYSTREAKS","TOMOSTREAKS"}..]}},
 *               each streak {"STREAKPLAYTIME","FILMLANGUAGE","FILMTYPE","SALEPRICE"},
 *  "TICKETS":   {CITYCODE: {CINEMACODE: [{"COMMODITYID","COMMODITYNAME","CHANGEID"}..]}},
 *  "VERSION":   {"VERSIONINFO","VERSIONCONTENT","FILE" (a file next to the data file)},
 *  "PUSH":      {tokenid: [{"title","content"}..]}}
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;

public class StandIn {
    private static final String[] STREAK = {"STREAKPLAYTIME", "FILMLANGUAGE", "FILMTYPE", "SALEPRICE"};

    private final File dataFile;
    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final List<JSONObject> reports = new ArrayList<>();
    private final Map<String, Integer> delivered = new HashMap<>();

    private interface Handler { void run(HttpExchange ex) throws Exception; }

    private StandIn(File dataFile, int port) throws IOException {
        this.dataFile = dataFile.getAbsoluteFile();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/twpush/message", ex -> handle(ex, "POST", this::push));
        server.createContext("/update/", ex -> handle(ex, "GET", this::update));
        server.createContext("/", ex -> handle(ex, "POST", this::ticket));
        server.setExecutor(pool);
    }

    public static StandIn start(File dataFile, int port) throws IOException {
        StandIn s = new StandIn(dataFile, port);
        s.server.start();
        return s;
    }

    public int port() { return server.getAddress().getPort(); }

    public List<JSONObject> reports() {
        synchronized (reports) { return new ArrayList<>(reports); }
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        StandIn s = start(new File(args.length > 0 ? args[0] : "stubs/data.json"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8099);
        int p = s.port();
        System.out.println("[standin] serving " + s.dataFile + " on 127.0.0.1:" + p + "; run the app with:");
        System.out.println("  -Dpiaolalayx.requrl=http://127.0.0.1:" + p + "/mobile_new/hello"
                + " -Dpiaolalayx.push.host=127.0.0.1 -Dpiaolalayx.push.port=" + p);
    }

    private void handle(HttpExchange ex, String method, Handler h) throws IOException {
        try {
            if (method.equals(ex.getRequestMethod())) h.run(ex);
            else send(ex, 405, "text/plain", new byte[0]);
        } catch (Exception e) {
            System.out.println("[standin] " + ex.getRequestURI() + " failed: " + e);
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static void sendJson(HttpExchange ex, String json) throws IOException {
        send(ex, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    private JSONObject data() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    }

    private void push(HttpExchange ex) throws Exception {
        String token = "";
        for (String pair : body(ex).split("&"))
            if (pair.startsWith("tokenid=")) token = URLDecoder.decode(pair.substring(8), StandardCharsets.UTF_8);
        JSONArray queue = array(data(), "PUSH", token);
        String answer = "";
        synchronized (delivered) {
            int n = delivered.getOrDefault(token, 0);
            if (queue != null && n < queue.length()) {
                answer = pick(queue.getJSONObject(n), "title", "content").toString();
                delivered.put(token, n + 1);
            }
        }
        System.out.println("[standin] push poll tokenid=" + token + " -> " + (answer.isEmpty() ? "(nothing)" : answer));
        sendJson(ex, answer);
    }

    private void update(HttpExchange ex) throws Exception {
        String name = ex.getRequestURI().getPath().substring("/update/".length());
        File f = new File(dataFile.getParentFile(), name);
        if (name.isEmpty() || name.startsWith(".") || name.contains("/") || name.contains("\\") || !f.isFile()) {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(StandardCharsets.UTF_8));
            return;
        }
        System.out.println("[standin] update download " + name);
        send(ex, 200, "application/vnd.android.package-archive", Files.readAllBytes(f.toPath()));
    }

    private void ticket(HttpExchange ex) throws Exception {
        JSONObject req, reply;
        try {
            req = new JSONObject(body(ex));
        } catch (Exception e) {
            System.out.println("[standin] request body is not a JSON object");
            sendJson(ex, fail("request body is not a JSON object").toString());
            return;
        }
        try {
            reply = answer(req, data(), ex.getRequestHeaders().getFirst("Host"));
        } catch (Exception e) {
            reply = fail("stand-in data file unusable: " + e.getMessage());
        }
        System.out.println("[standin] OP " + req.optString("OP") + " -> RESULTCODE " + reply.optString("RESULTCODE")
                + " " + reply.optString("RESULTDESC"));
        sendJson(ex, reply.toString());
    }

    private JSONObject answer(JSONObject req, JSONObject data, String host) throws Exception {
        String op = req.optString("OP"), city = req.optString("CITYCODE");
        JSONArray areas = array(data, "AREAS", city);
        boolean known = areas != null || contains(data.optJSONArray("HOTCITYLIST"), "CITYCODE", city)
                || contains(data.optJSONArray("USUALCITYLIST"), "CITYCODE", city);
        if (areas == null) areas = new JSONArray();
        JSONObject ok = new JSONObject().put("RESULTCODE", "0");
        switch (op) {
            case "2101":
                return ok.put("HOTCITYLIST", list(data.optJSONArray("HOTCITYLIST"), "CITYNAME", "CITYCODE", "PINGCODE"))
                        .put("USUALCITYLIST", list(data.optJSONArray("USUALCITYLIST"), "CITYNAME", "CITYCODE", "PINGCODE"));
            case "2102": {
                if (!known) return fail("unknown city: " + city);
                JSONArray out = new JSONArray();
                for (int i = 0; i < areas.length(); i++) {
                    JSONObject a = areas.getJSONObject(i);
                    out.put(pick(a, "AREACODE", "AREANAME").put("CINEMALIST", list(a.optJSONArray("CINEMALIST"),
                            "CINEMACODE", "CINEMANAME", "CINEMAADDREDSS", "CHANGEFLAG")));
                }
                return ok.put("AREALIST", out);
            }
            case "2103": {
                String cinema = req.optString("CINEMACODE");
                if (!known || !hasCinema(areas, cinema)) return fail(unknown(known, city, cinema));
                JSONArray films = array(data, "SCHEDULES", city, cinema), out = new JSONArray();
                for (int i = 0; films != null && i < films.length(); i++) {
                    JSONObject f = films.getJSONObject(i);
                    out.put(pick(f, "FILMID", "FILMNAME", "FILMTYPE")
                            .put("TODAYSTREAKS", list(f.optJSONArray("TODAYSTREAKS"), STREAK))
                            .put("TOMOSTREAKS", list(f.optJSONArray("TOMOSTREAKS"), STREAK)));
                }
                LocalDate today = LocalDate.now();
                return ok.put("CURRENTDATE", today.toString()).put("TOMODATE", today.plusDays(1).toString())
                        .put("FILMLIST", out);
            }
            case "2104": {
                String cinema = req.optString("CINEMAID");
                if (!known || !hasCinema(areas, cinema)) return fail(unknown(known, city, cinema));
                return ok.put("TICKETLIST", list(array(data, "TICKETS", city, cinema),
                        "COMMODITYID", "COMMODITYNAME", "CHANGEID"));
            }
            case "2105":
            case "2106":
                synchronized (reports) { reports.add(new JSONObject(req.toString())); }
                System.out.println("[standin] report " + req);
                return ok;
            case "0701": {
                JSONObject v = data.optJSONObject("VERSION");
                if (v == null) return fail("no new version available");
                String where = host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
                return ok.put("VERSIONINFO", v.optString("VERSIONINFO")).put("VERSIONCONTENT", v.optString("VERSIONCONTENT"))
                        .put("URL", "http://" + where + "/update/" + v.optString("FILE"));
            }
            default:
                return fail("unknown OP: " + op);
        }
    }

    private static JSONObject fail(String desc) throws Exception {
        return new JSONObject().put("RESULTCODE", "1").put("RESULTDESC", desc);
    }

    private static String unknown(boolean known, String city, String cinema) {
        return known ? "unknown cinema " + cinema + " in city " + city : "unknown city: " + city;
    }

    private static boolean hasCinema(JSONArray areas, String cinema) throws Exception {
        for (int i = 0; i < areas.length(); i++)
            if (contains(areas.getJSONObject(i).optJSONArray("CINEMALIST"), "CINEMACODE", cinema)) return true;
        return false;
    }

    /** Whether some object in list has field == value. */
    private static boolean contains(JSONArray list, String field, String value) throws Exception {
        for (int i = 0; list != null && i < list.length(); i++)
            if (value.equals(list.getJSONObject(i).optString(field))) return true;
        return false;
    }

    /** The array at data[path[0]][path[1]].., or null when any step is missing. */
    private static JSONArray array(JSONObject o, String... path) {
        for (int i = 0; o != null && i < path.length - 1; i++) o = o.optJSONObject(path[i]);
        return o == null ? null : o.optJSONArray(path[path.length - 1]);
    }

    /** A new object with those of the given fields that src has, as they are there. */
    private static JSONObject pick(JSONObject src, String... keys) throws Exception {
        JSONObject out = new JSONObject();
        for (String k : keys) out.putOpt(k, src.opt(k));
        return out;
    }

    private static JSONArray list(JSONArray src, String... keys) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; src != null && i < src.length(); i++) out.put(pick(src.getJSONObject(i), keys));
        return out;
    }
}
