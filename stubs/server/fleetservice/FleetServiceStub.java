// Stand-in for the fleet web service: an in-process HTTP server answering the app's requests from fleet-data.json.
package fleetservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every call from the data file and the request; alarm and motor block changes live in
 * memory until the next real start.
 */
public class FleetServiceStub {

    private static final String INVALID_CREDENTIALS = "Registration failed! Input parameters are missing!";
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    // A gap longer than this between two track positions ends a trip (report 11).
    private static final long TRIP_GAP_MILLIS = 30 * 60000L;

    private static HttpServer server;
    private static String basePath;
    private static int port;
    private static JSONObject data;
    private static final Set<String> tokens = new HashSet<>();
    private static final Map<String, byte[]> reportFiles = new HashMap<>();

    /** Binds 127.0.0.1 at the URL's port; does nothing while running or when the port is taken. */
    public static synchronized void start(String baseServiceUrl) {
        if (server != null) {
            return;
        }
        try {
            URL url = new URL(baseServiceUrl);
            String path = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
            HttpServer created;
            try {
                created = HttpServer.create(new InetSocketAddress("127.0.0.1", url.getPort()), 0);
            } catch (BindException alreadyServed) {
                return;
            }
            try (InputStream in = FleetServiceStub.class.getResourceAsStream("/fleetservice/fleet-data.json")) {
                data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
            basePath = path;
            port = url.getPort();
            tokens.clear();
            reportFiles.clear();
            created.createContext(path, FleetServiceStub::handle);
            created.start();
            server = created;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("fleet service stand-in could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    // Runs on the server's single dispatcher thread, so calls never overlap (stop() joins that thread).
    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath().substring(basePath.length()).replace("%20", " ");
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String[] p = path.split("/");
            if (p[0].equals("registerwithdetails")) {
                json(ex, 200, new JSONObject().put("token", register(q)));
            } else if (p[0].equals("reportfiles") && p.length == 2 && reportFiles.containsKey(p[1])) {
                send(ex, 200, "application/pdf", reportFiles.get(p[1]));
            } else if (!tokens.contains(q.get("token"))) {
                error(ex, 401, "unknown token");
            } else {
                route(ex, ex.getRequestMethod() + " " + p[0], p, q);
            }
        } catch (JSONException | ParseException | NumberFormatException e) {
            error(ex, 400, String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            error(ex, 500, String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private static String register(Map<String, String> q) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i);
            if (u.getString("username").equals(q.get("username")) && u.getString("password").equals(q.get("password"))) {
                String token = UUID.randomUUID().toString();
                tokens.add(token);
                return token;
            }
        }
        return INVALID_CREDENTIALS;
    }

    private static void route(HttpExchange ex, String call, String[] p, Map<String, String> q)
            throws IOException, JSONException, ParseException {
        // Robolectric replaces System.currentTimeMillis in app code with its fake clock; Date reads the real one.
        long now = new Date().getTime();
        int n = p.length;
        JSONObject v = n > 1 ? vehicle(p[1]) : vehicle(q.get("mobile"));
        if (call.equals("GET mobiles") && n == 1) {
            List<JSONObject> list = vehicles(null, null);
            if ("DESC".equalsIgnoreCase(q.get("ordering"))) {
                Collections.reverse(list);
            }
            vehicleList(ex, list, now, false);
        } else if (call.equals("GET mobiles") && n == 2 && p[1].equals("statuslist")) {
            json(ex, 200, new JSONObject().put("status", data.getJSONArray("statuses")));
        } else if (call.equals("GET mobiles") && n == 3 && p[1].equals("group")) {
            vehicleList(ex, vehicles(p[2], null), now, true);
        } else if (call.equals("GET mobiles") && n == 3 && p[1].equals("status")) {
            vehicleList(ex, vehicles(null, Integer.parseInt(p[2])), now, true);
        } else if (call.equals("GET mobiles") && n == 3 && p[1].equals("groupstatus")) {
            vehicleList(ex, vehicles(q.get("groupname"), Integer.parseInt(p[2])), now, true);
        } else if (call.equals("GET mobiles") && n == 2 && v != null) {
            json(ex, 200, served(v, now));
        } else if (call.equals("GET usergroups") && n == 1) {
            JSONArray groups = new JSONArray();
            JSONArray names = data.getJSONArray("usergroups");
            for (int i = 0; i < names.length(); i++) {
                groups.put(new JSONObject().put("groupName", names.getString(i)));
            }
            json(ex, 200, new JSONObject().put("usergroup", groups));
        } else if (call.equals("GET messages") && n == 1) {
            json(ex, 200, new JSONObject().put("messages", data.getJSONArray("messages")));
        } else if (call.equals("GET telemetry") && n == 2 && v != null) {
            json(ex, 200, new JSONObject().put("telemetry", v.getJSONArray("telemetry")));
        } else if (call.equals("GET alarm") && n == 1 && v != null) {
            json(ex, 200, new JSONObject().put("alarm", v.getJSONArray("alarms")));
        } else if ((call.equals("PUT alarm") || call.equals("DELETE alarm")) && n == 1) {
            boolean done = v != null && q.get("alarmType") != null && setAlarm(v, q.get("alarmType"), call.startsWith("PUT"));
            json(ex, 200, new JSONObject().put("status", done ? 0 : 1));
        } else if (call.equals("PUT motorblock") && n == 1) {
            String block = q.get("block");
            boolean done = v != null && ("1".equals(block) || "0".equals(block));
            if (done) {
                v.getJSONObject("vehicle").put("motorBlokajStatus", Integer.parseInt(block));
            }
            json(ex, 200, new JSONObject().put("status", done ? "0" : "1"));
        } else if (call.equals("GET lightpositions") && n == 2 && v != null) {
            int max = q.containsKey("maxPosition") ? Integer.parseInt(q.get("maxPosition")) : Integer.MAX_VALUE;
            JSONArray positions = new JSONArray();
            for (JSONObject pt : track(v, date(q.get("startTime")), date(q.get("endTime")), now)) {
                if (positions.length() < max) {
                    positions.put(new JSONObject().put("latitude", pt.getDouble("latitude"))
                            .put("longitude", pt.getDouble("longitude")));
                }
            }
            json(ex, 200, new JSONObject().put("dataLightPosition", positions));
        } else if (call.equals("GET reports") && n == 2 && (p[1].equals("3") || p[1].equals("8"))) {
            report(ex, p[1].equals("3") ? mobileReport(now) : lastPositionReport(now));
        } else if (call.equals("GET reports") && n == 2 && (p[1].equals("6") || p[1].equals("11"))) {
            JSONObject rv = vehicle(q.get("mobiles"));
            if (rv == null) {
                error(ex, 404, "unknown vehicle " + q.get("mobiles"));
                return;
            }
            long start = date(q.get("start_date"));
            long end = date(q.get("end_date"));
            report(ex, p[1].equals("6") ? pastLocationReport(rv, start, end, now) : tripReport(rv, start, end, now));
        } else {
            error(ex, 404, "unknown call " + call + " " + String.join("/", p));
        }
    }

    private static JSONObject vehicle(String id) throws JSONException {
        JSONArray all = data.getJSONArray("vehicles");
        for (int i = 0; i < all.length(); i++) {
            if (String.valueOf(all.getJSONObject(i).getJSONObject("vehicle").getLong("mobile")).equals(id)) {
                return all.getJSONObject(i);
            }
        }
        return null;
    }

    /** Vehicles by alias; group "Hepsi" or null means every group, "GRUPSUZ" those with none. */
    private static List<JSONObject> vehicles(String group, Integer status) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("vehicles");
        for (int i = 0; i < all.length(); i++) {
            JSONObject v = all.getJSONObject(i);
            String own = v.isNull("group") ? null : v.getString("group");
            boolean groupOk = group == null || group.equals("Hepsi")
                    || (group.equals("GRUPSUZ") ? own == null : group.equals(own));
            if (groupOk && (status == null || v.getInt("status") == status)) {
                list.add(v);
            }
        }
        list.sort(Comparator.comparing(v -> v.optJSONObject("vehicle").optString("alias")));
        return list;
    }

    private static void vehicleList(HttpExchange ex, List<JSONObject> list, long now, boolean emptyWhenNone)
            throws IOException, JSONException {
        if (list.isEmpty() && emptyWhenNone) {
            // The app reads an empty body as a ParseError: its "no vehicle matches" case.
            send(ex, 200, JSON_TYPE, new byte[0]);
            return;
        }
        JSONArray mobiles = new JSONArray();
        for (JSONObject v : list) {
            mobiles.put(served(v, now));
        }
        json(ex, 200, new JSONObject().put("mobile", mobiles));
    }

    private static JSONObject served(JSONObject v, long now) throws JSONException {
        return new JSONObject(v.getJSONObject("vehicle").toString())
                .put("posTimestampStrtime", text(now - v.getLong("posMinutesAgo") * 60000L));
    }

    private static String alias(JSONObject v) throws JSONException {
        return v.getJSONObject("vehicle").getString("alias");
    }

    private static boolean setAlarm(JSONObject v, String type, boolean active) throws JSONException {
        JSONArray alarms = v.getJSONArray("alarms");
        for (int i = alarms.length() - 1; i >= 0; i--) {
            if (alarms.getJSONObject(i).getString("alarm_type").equals(type)) {
                if (active) {
                    alarms.getJSONObject(i).put("active_flag", 1);
                    return true;
                }
                alarms.remove(i);
            }
        }
        if (active) {
            alarms.put(new JSONObject().put("alarm_type", type).put("active_flag", 1));
        }
        return true;
    }

    /** Track positions between start and end (inclusive), oldest first, each with its "time". */
    private static List<JSONObject> track(JSONObject v, long start, long end, long now) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray track = v.getJSONArray("track");
        for (int i = 0; i < track.length(); i++) {
            JSONObject pt = track.getJSONObject(i);
            long time = now - pt.getLong("minutesAgo") * 60000L;
            if (time >= start && time <= end) {
                list.add(new JSONObject(pt.toString()).put("time", time));
            }
        }
        list.sort(Comparator.comparingLong(pt -> pt.optLong("time")));
        return list;
    }

    private static List<String> mobileReport(long now) throws JSONException {
        List<String> rows = new ArrayList<>();
        rows.add("Araç Raporu - " + text(now));
        rows.add("Plaka | Adres | Hız | Son güncelleme");
        for (JSONObject v : vehicles(null, null)) {
            JSONObject o = v.getJSONObject("vehicle");
            rows.add(alias(v) + " | " + o.getString("addr1") + ", " + o.getString("addr2") + " | "
                    + o.getString("posSpeed") + " km/sa | " + text(now - v.getLong("posMinutesAgo") * 60000L));
        }
        return rows;
    }

    private static List<String> lastPositionReport(long now) throws JSONException {
        List<String> rows = new ArrayList<>();
        rows.add("Son Konum Raporu - " + text(now));
        rows.add("Plaka | Zaman | Enlem, Boylam | Adres");
        for (JSONObject v : vehicles(null, null)) {
            JSONObject o = v.getJSONObject("vehicle");
            rows.add(alias(v) + " | " + text(now - v.getLong("posMinutesAgo") * 60000L) + " | "
                    + o.getDouble("posLatitude") + ", " + o.getDouble("posLongitude") + " | " + o.getString("addr2"));
        }
        return rows;
    }

    private static List<String> pastLocationReport(JSONObject v, long start, long end, long now)
            throws JSONException {
        List<String> rows = new ArrayList<>();
        rows.add("Geçmiş Konum Raporu - " + alias(v));
        rows.add(text(start) + " - " + text(end));
        rows.add("Zaman | Enlem, Boylam | Hız");
        for (JSONObject pt : track(v, start, end, now)) {
            rows.add(text(pt.getLong("time")) + " | " + pt.getDouble("latitude") + ", " + pt.getDouble("longitude")
                    + " | " + pt.getInt("speed") + " km/sa");
        }
        if (rows.size() == 3) {
            rows.add("Kayıt bulunamadı");
        }
        return rows;
    }

    private static List<String> tripReport(JSONObject v, long start, long end, long now) throws JSONException {
        List<String> rows = new ArrayList<>();
        rows.add("Seyahat Raporu - " + alias(v));
        rows.add(text(start) + " - " + text(end));
        rows.add("Başlangıç | Bitiş | Süre | Mesafe");
        List<JSONObject> pts = track(v, start, end, now);
        int first = 0;
        for (int i = 1; i <= pts.size(); i++) {
            if (i == pts.size() || pts.get(i).getLong("time") - pts.get(i - 1).getLong("time") > TRIP_GAP_MILLIS) {
                if (i - first > 1) {
                    double km = 0;
                    for (int k = first + 1; k < i; k++) {
                        km += distanceKm(pts.get(k - 1), pts.get(k));
                    }
                    long from = pts.get(first).getLong("time");
                    long to = pts.get(i - 1).getLong("time");
                    rows.add(text(from) + " | " + text(to) + " | " + (to - from) / 60000L + " dk | "
                            + String.format(Locale.ENGLISH, "%.1f km", km));
                }
                first = i;
            }
        }
        if (rows.size() == 3) {
            rows.add("Kayıt bulunamadı");
        }
        return rows;
    }

    private static double distanceKm(JSONObject a, JSONObject b) throws JSONException {
        double lat1 = Math.toRadians(a.getDouble("latitude"));
        double lat2 = Math.toRadians(b.getDouble("latitude"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(b.getDouble("longitude") - a.getDouble("longitude"));
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(h));
    }

    private static void report(HttpExchange ex, List<String> rows) throws IOException, JSONException {
        String name = "rapor-" + (reportFiles.size() + 1) + ".pdf";
        reportFiles.put(name, pdf(rows));
        json(ex, 200, new JSONObject().put("url", "http://127.0.0.1:" + port + basePath + "reportfiles/" + name));
    }

    /** A minimal PDF (Helvetica, 50 lines a page) whose text lines are the given rows. */
    private static byte[] pdf(List<String> rows) {
        int pages = Math.max(1, (rows.size() + 49) / 50);
        List<byte[]> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(4 + 2 * i).append(" 0 R ");
        }
        objects.add(latin1("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(latin1("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>"));
        objects.add(latin1("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));
        for (int i = 0; i < pages; i++) {
            objects.add(latin1("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>"));
            StringBuilder text = new StringBuilder("BT /F1 10 Tf 14 TL 40 800 Td\n");
            for (String row : rows.subList(i * 50, Math.min(rows.size(), i * 50 + 50))) {
                text.append('(').append(pdfText(row)).append(") Tj T*\n");
            }
            text.append("ET");
            byte[] stream = latin1(text.toString());
            objects.add(latin1("<< /Length " + stream.length + " >>\nstream\n" + text + "\nendstream"));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(latin1("%PDF-1.4\n"));
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", out.size()));
            out.writeBytes(latin1((i + 1) + " 0 obj\n"));
            out.writeBytes(objects.get(i));
            out.writeBytes(latin1("\nendobj\n"));
        }
        int xrefOffset = out.size();
        out.writeBytes(latin1(xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n"
                + xrefOffset + "\n%%EOF\n"));
        return out.toByteArray();
    }

    /** Escapes a PDF string; Turkish letters outside Latin-1 lose their marks, others become '?'. */
    private static String pdfText(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            int mark = "ıİşŞğĞ".indexOf(c);
            if (mark >= 0) {
                c = "iIsSgG".charAt(mark);
            } else if (c > 255) {
                c = '?';
            }
            if (c == '(' || c == ')' || c == '\\') {
                b.append('\\');
            }
            b.append(c);
        }
        return b.toString();
    }

    private static byte[] latin1(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String text(long time) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss", Locale.ENGLISH).format(new Date(time));
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (sent with '+' for the space, which query() decodes). */
    private static long date(String s) throws ParseException {
        if (s == null) {
            throw new ParseException("date missing", 0);
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setLenient(false);
        return f.parse(s).getTime();
    }

    /** Splits the query and decodes each value as a form value ('+' is a space). */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static void json(HttpExchange ex, int code, JSONObject body) throws IOException {
        send(ex, code, JSON_TYPE, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void error(HttpExchange ex, int code, String message) throws IOException {
        send(ex, code, JSON_TYPE, ("{\"error\":" + JSONObject.quote(message) + "}").getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }
}
