/*
 * Stand-in for the SDK's own servers (api.sdkhost.example, log.example, game.example), which can't
 * be reached from here. A small HTTP server on 127.0.0.1 that does their work for the four paths
 * the SDK calls: it keeps the users it verified and answers their auth state, derives the age from
 * the ID number's birth date, refuses malformed ID numbers, keeps the events and reports it is sent
 * and answers in the fields the SDK reads. start() sets the system property velvabex.server, which
 * HttpUtils reads to send those hosts' requests here.
 */
package sdkserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SdkServer {
    public static final String PROPERTY = "velvabex.server";

    /** Codes of /default/user/auth that PolicyVerifyId tells apart. */
    static final int OK = 0, NAME_MISMATCH = 1, NOT_VERIFIED = 2, BAD_REQUEST = 3, INVALID_ID = 11;

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CHARS = "10X98765432";
    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final ZoneId CHINA = ZoneId.of("Asia/Shanghai");

    private static HttpServer server;
    private static String baseUrl;

    /** Verified users by appid and user id: {name, idcard}. */
    private static final Map<String, String[]> users = new HashMap<>();
    /** The name each verified ID number was first verified under. */
    private static final Map<String, String> namesById = new HashMap<>();
    private static final List<JsonObject> events = new ArrayList<>();
    private static final List<Map<String, String>> reports = new ArrayList<>();

    private SdkServer() {
    }

    /**
     * Starts the server on a free port of 127.0.0.1 (once per process), points the SDK's hosts at
     * it through the velvabex.server property and returns its base URL.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", SdkServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        }
        System.setProperty(PROPERTY, baseUrl);
        return baseUrl;
    }

    /** The events received so far, each with appid, uuid, channel, eventId, extraNum, detail. */
    public static synchronized List<JsonObject> events() {
        return new ArrayList<>(events);
    }

    /** The reports received so far: their query parameters and appid. */
    public static synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    private static void handle(HttpExchange exchange) throws IOException {
        JsonObject answer;
        int status = 200;
        try {
            String appid = exchange.getRequestHeaders().getFirst("appid");
            appid = appid == null ? "" : appid;
            String path = exchange.getRequestURI().getPath();
            switch (path) {
                case "/default/user/getUserAuth":
                    answer = getUserAuth(appid, readBody(exchange));
                    break;
                case "/default/user/auth":
                    answer = auth(appid, readBody(exchange));
                    break;
                case "/collect/pushEvents":
                    answer = pushEvents(readBody(exchange));
                    break;
                case "/default/put/reportAndroid":
                    answer = report(appid, exchange.getRequestURI().getRawQuery());
                    break;
                default:
                    status = 404;
                    answer = reply(404, "no such path: " + path, null);
            }
        } catch (RuntimeException e) {
            status = 400;
            answer = reply(BAD_REQUEST, "bad request: " + e.getMessage(), null);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String text(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject reply(int code, String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static synchronized JsonObject getUserAuth(String appid, JsonObject body) {
        String[] user = users.get(appid + "/" + text(body, "userId"));
        if (user == null) {
            JsonObject data = new JsonObject();
            data.addProperty("canTapTap", false);
            return reply(NOT_VERIFIED, "user not verified", data);
        }
        return reply(OK, "ok", authState(birthDate(user[1])));
    }

    private static synchronized JsonObject auth(String appid, JsonObject body) {
        String userId = text(body, "userId");
        String name = text(body, "name").trim();
        String idcard = text(body, "idcard").toUpperCase();
        if (userId.isEmpty()) {
            return reply(BAD_REQUEST, "userId missing", null);
        }
        LocalDate birth = birthDate(idcard);
        if (birth == null) {
            return reply(INVALID_ID, "invalid ID number", null);
        }
        String knownName = namesById.get(idcard);
        if (name.isEmpty() || (knownName != null && !knownName.equals(name))) {
            return reply(NAME_MISMATCH, "name does not match the ID number", null);
        }
        namesById.put(idcard, name);
        users.put(appid + "/" + userId, new String[]{name, idcard});
        return reply(OK, "ok", authState(birth));
    }

    /**
     * The birth date of an 18-character ID number: 17 digits and a check character (GB 11643),
     * with a real date in characters 7 to 14 that is not in the future; else null.
     */
    static LocalDate birthDate(String idcard) {
        if (idcard == null || !idcard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idcard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (ID_CHECK_CHARS.charAt(sum % 11) != idcard.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idcard.substring(6, 14), BIRTH_DATE);
            return birth.isAfter(LocalDate.now(CHINA)) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * age in full years, the server's time and whether play is allowed now: always for adults,
     * for minors only from 20:00 to 21:00 (China time) on Fridays, Saturdays and Sundays.
     */
    private static JsonObject authState(LocalDate birth) {
        ZonedDateTime now = ZonedDateTime.now(CHINA);
        int age = Period.between(birth, now.toLocalDate()).getYears();
        DayOfWeek day = now.getDayOfWeek();
        boolean weekend = day == DayOfWeek.FRIDAY || day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
        JsonObject data = new JsonObject();
        data.addProperty("age", age);
        data.addProperty("timestamp", now.toInstant().toEpochMilli());
        data.addProperty("canPlay", age >= 18 || (weekend && now.getHour() == 20));
        return data;
    }

    private static synchronized JsonObject pushEvents(JsonObject body) {
        String uuid = text(body, "uuid");
        JsonArray list = body.getAsJsonArray("list");
        if (uuid.isEmpty() || list == null) {
            return reply(BAD_REQUEST, "uuid or list missing", null);
        }
        for (JsonElement element : list) {
            JsonObject event = element.getAsJsonObject().deepCopy();
            event.addProperty("appid", text(body, "appid"));
            event.addProperty("uuid", uuid);
            event.addProperty("channel", text(body, "channel"));
            events.add(event);
        }
        JsonObject data = new JsonObject();
        data.addProperty("received", list.size());
        return reply(OK, "ok", data);
    }

    /** Keeps the report and answers with the id it is kept under (AdTracking reads data). */
    private static synchronized JsonObject report(String appid, String query) {
        Map<String, String> report = new LinkedHashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                report.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        if (!report.getOrDefault("event_type", "").matches("\\d+")) {
            return reply(BAD_REQUEST, "event_type missing", null);
        }
        report.put("appid", appid);
        reports.add(report);
        JsonObject answer = reply(OK, "ok", null);
        answer.addProperty("data", reports.size());
        return answer;
    }
}
