/*
 * Stand-in for the cloud account server (the app's four https://….example hosts), for the start and
 * the tests: one in-memory HTTP server on 127.0.0.1 (the JDK's HttpServer). The app is pointed at it
 * with the system property server.url. It keeps accounts (hashed passwords), profiles, avatars,
 * pairings, tracked activity values and storage values, issues unsigned JWTs, and answers app-level
 * errors as a JSON "code" in a 200 body, as the app reads them.
 */
package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

public class AccountServer {
    static final String CREDENTIALS = "Credentials are required to access this resource.";

    /** One account and everything stored for it. */
    public static class Account {
        public final String id;
        String passwordHash;
        public boolean emailValidated;
        public String firstName;
        String lastName;
        public JSONObject profile;
        public byte[] avatar;
        public final Map<String, JSONObject> pairings = new LinkedHashMap<>();
        /** type (AVGRATE, STEPS, ...) → day → minute of day → value. */
        public final Map<String, Map<String, TreeMap<Integer, Integer>>> activities = new HashMap<>();
        public final Map<String, Object> storage = new HashMap<>();
        public int validationMails;
        /** The sleep records the app uploaded (POST /v1/data/tracking/sleeps), in order. */
        public final JSONArray sleeps = new JSONArray();
        /** The token issued last. */
        public volatile String token;
        /** Password reset mails sent. */
        public int resetMails;

        Account(String id) {
            this.id = id;
        }
    }

    private final HttpServer server;
    private final Map<String, Account> accountsByEmail = new LinkedHashMap<>();
    private final Map<String, byte[]> firmwarePackages = new HashMap<>();
    private final Map<String, JSONArray> firmwareLists = new HashMap<>();
    /** provider:id of a social sign-in → its account. */
    private final Map<String, Account> socialAccounts = new HashMap<>();
    private int nextId = 1;
    private int tokensIssued;
    /** "METHOD path" of every request received, in order. */
    public final java.util.List<String> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** While set, replies wait (a slow network). */
    public volatile boolean holdReplies;
    /** Seconds the server's clock runs ahead of the phone's (tokens expire by it). */
    public volatile long clockAhead;

    public AccountServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL the app's requests are pointed at (system property server.url). */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized Account account(String email) {
        return accountsByEmail.get(email);
    }

    public synchronized boolean passwordIs(String email, String password) {
        Account account = accountsByEmail.get(email);
        return account != null && account.passwordHash.equals(hash(password));
    }

    /** Gives the firmware list of a model (as the app names it) and the package its globalUrl serves. */
    public synchronized void putFirmware(String model, JSONArray firmwares, byte[] zip) {
        firmwareLists.put(model.replace(" ", "").toLowerCase(), firmwares);
        firmwarePackages.put(model.replace(" ", "").toLowerCase(), zip);
    }

    public synchronized Account createAccount(String email, String password, String first, String last, boolean validated) {
        Account account = new Account(String.valueOf(nextId++));
        account.passwordHash = hash(password);
        account.firstName = first;
        account.lastName = last;
        account.emailValidated = validated;
        accountsByEmail.put(email, account);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        Reply reply;
        try {
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("Authorization"),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
            }
        } catch (Exception e) {
            reply = new Reply(500, e.toString());
        }
        while (holdReplies) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
        }
        exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.bytes);
        }
    }

    private Reply route(String method, String path, String auth, String contentType, byte[] body) throws Exception {
        String[] parts = path.substring(1).split("/");
        String text = new String(body, StandardCharsets.UTF_8);
        // Requests without a token
        if (method.equals("POST") && path.equals("/v1/account/jwt")) {
            return register(new JSONObject(text));
        }
        if (method.equals("POST") && path.equals("/v1/account/auth")) {
            JSONObject req = new JSONObject(text);
            Account account = accountsByEmail.get(req.optString("email"));
            if (account == null || !account.passwordHash.equals(hash(req.optString("password")))) {
                return code(403);
            }
            return token(account);
        }
        if (method.equals("POST") && path.equals("/v1/account/social")) {
            // An identity signed in before keeps its account; a new one joins the account of its email or gets a new one
            JSONObject req = new JSONObject(text);
            String identity = req.optString("provider") + ":" + req.optString("id");
            Account account = socialAccounts.get(identity);
            boolean isNew = account == null && !accountsByEmail.containsKey(req.optString("email"));
            if (account == null) {
                account = isNew ? createAccount(req.optString("email"), java.util.UUID.randomUUID().toString(), req.optString("first_name"),
                        req.optString("last_name"), true) : accountsByEmail.get(req.optString("email"));
                socialAccounts.put(identity, account);
            }
            return json(new JSONObject().put("token", jwt(account)).put("isNew", isNew));
        }
        if (method.equals("GET") && path.startsWith("/v1/account/password/reset/")) {
            Account account = accountsByEmail.get(parts[4]);
            if (account == null) {
                return code(404);
            }
            account.resetMails++;
            return json(new JSONObject());
        }
        if (method.equals("PUT") && parts.length == 4 && parts[1].equals("account") && parts[3].equals("password")) {
            Account account = byId(parts[2]);
            JSONObject req = new JSONObject(text);
            if (account == null || !account.passwordHash.equals(hash(req.optString("old_password")))) {
                return code(403);
            }
            account.passwordHash = hash(req.optString("new_password"));
            return json(new JSONObject());
        }
        if (method.equals("GET") && parts[1].equals("files")) {
            return file(parts);
        }
        Account account = authorised(auth);
        if (account == null) {
            return new Reply(200, CREDENTIALS);
        }
        if (path.equals("/v1/jwt/refresh")) {
            return token(account);
        }
        if (path.equals("/v1/jwt/validate/resend")) {
            if (account.emailValidated) {
                return code(400);
            }
            account.validationMails++;
            return code(200);
        }
        if (method.equals("PUT") && path.equals("/v1/jwt/detail/self")) {
            JSONObject req = new JSONObject(text);
            account.firstName = req.optString("first_name", account.firstName);
            account.lastName = req.optString("last_name", account.lastName);
            return json(new JSONObject());
        }
        if (path.equals("/v1/data/personal")) {
            if (method.equals("POST")) {
                account.profile = new JSONObject(text).getJSONObject("data");
                return json(new JSONObject());
            }
            return new Reply(200, account.profile == null ? "" : account.profile.toString());
        }
        if (path.equals("/v1/data/personal/avatar")) {
            if (method.equals("POST")) {
                account.avatar = multipartFile(body, contentType);
                return json(new JSONObject().put("path", url() + "/v1/files/avatar/" + account.id));
            }
            return account.avatar == null ? code(404) : json(new JSONObject().put("path", url() + "/v1/files/avatar/" + account.id));
        }
        if (path.equals("/v1/pairing/paired")) {
            return new Reply(200, new JSONArray(account.pairings.values()).toString());
        }
        if (method.equals("POST") && path.equals("/v1/pairing/pair")) {
            JSONObject device = new JSONObject(text).getJSONObject("device");
            account.pairings.put(device.optString("id"), device);
            return json(new JSONObject());
        }
        if (path.startsWith("/v1/pairing/unpair/")) {
            return account.pairings.remove(parts[3]) == null ? code(404) : json(new JSONObject());
        }
        if (path.startsWith("/v1/firmware/last/")) {
            JSONArray list = firmwareLists.get(parts[3].toLowerCase());
            return list == null ? json(new JSONObject()) // no firmware: a reply without globalUrl
                    : json(new JSONObject().put("globalUrl", url() + "/v1/files/firmware/" + parts[3]).put("firmwares", list));
        }
        if (parts.length > 3 && parts[1].equals("data") && parts[2].equals("storage")) {
            if (method.equals("POST")) {
                account.storage.put(parts[3], new JSONObject(text).get("value"));
                return json(new JSONObject());
            }
            Object value = account.storage.get(parts[3]);
            return value == null ? code(404) : new Reply(200, value.toString());
        }
        if (method.equals("GET") && path.startsWith("/v1/data/tracking/sleeps/")) {
            return sleeps(account, java.time.LocalDate.parse(parts[4]), parts[5]);
        }
        if (method.equals("POST") && path.equals("/v1/data/tracking/sleeps")) {
            return sleeps(account, new JSONObject(text).getJSONArray("values"));
        }
        if (path.startsWith("/v1/data/tracking/activities")) {
            return activities(account, method, parts, text);
        }
        return new Reply(404, "");
    }

    private Reply register(JSONObject req) throws Exception {
        JSONObject detail = req.getJSONObject("account_detail");
        String email = detail.optString("email");
        if (accountsByEmail.containsKey(email)) {
            return code(409);
        }
        Account account = createAccount(email, req.optString("password"), detail.optString("first_name"), detail.optString("last_name"), false);
        return token(account);
    }

    /**
     * Tracked activities: POST stores values per minute ({"values":[{"beginTime","type"?,"avgRate"|"value"}]}, sport records see typed);
     * GET …/minute/{TYPE}/{day} gives the minutes of a day, GET …/daily/{TYPE}/{day}/{window} one value a day
     * (average for AVGRATE, sum for the others) over the window ending at day.
     */
    private Reply activities(Account account, String method, String[] parts, String text) throws Exception {
        if (method.equals("POST")) {
            JSONArray values = typed(new JSONObject(text).getJSONArray("values"));
            for (int i = 0; i < values.length(); i++) {
                JSONObject v = values.getJSONObject(i);
                String type = v.has("avgRate") ? "AVGRATE" : v.getString("type");
                int value = v.has("avgRate") ? v.getInt("avgRate") : v.getInt("value");
                String begin = v.getString("beginTime");
                int minute = Integer.parseInt(begin.substring(11, 13)) * 60 + Integer.parseInt(begin.substring(14, 16));
                account.activities.computeIfAbsent(type, k -> new HashMap<>()).computeIfAbsent(begin.substring(0, 10), k -> new TreeMap<>())
                        .put(minute, value);
            }
            return json(new JSONObject());
        }
        Map<String, TreeMap<Integer, Integer>> days = account.activities.getOrDefault(parts[5], new HashMap<>());
        if (parts[4].equals("minute")) {
            JSONArray minutes = new JSONArray();
            for (Map.Entry<Integer, Integer> e : days.getOrDefault(parts[6], new TreeMap<>()).entrySet()) {
                minutes.put(new JSONObject().put("minute", e.getKey()).put("value", e.getValue()));
            }
            return json(new JSONObject().put("day", parts[6]).put("minute", minutes));
        }
        java.time.LocalDate end = java.time.LocalDate.parse(parts[6]);
        String window = parts[7];
        int units = Integer.parseInt(window.substring(0, window.length() - 1));
        java.time.LocalDate start = window.endsWith("d") ? end.minusDays(units - 1) : window.endsWith("m") ? end.minusMonths(units).plusDays(1) : end.minusYears(units).plusDays(1);
        JSONArray out = new JSONArray();
        for (java.time.LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            TreeMap<Integer, Integer> day = days.get(d.toString());
            if (day == null || day.isEmpty()) {
                continue;
            }
            int sum = 0;
            for (int v : day.values()) {
                sum += v;
            }
            out.put(new JSONObject().put("date", d.toString()).put("value", parts[5].equals("AVGRATE") ? sum / day.size() : sum));
        }
        return new Reply(200, out.toString());
    }

    /** The values with each sport record ({"beginTime","steps","distance","calories","duration"}) as its four typed values. */
    private static JSONArray typed(JSONArray values) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < values.length(); i++) {
            JSONObject v = values.getJSONObject(i);
            if (!v.has("steps")) {
                out.put(v);
                continue;
            }
            String[][] types = {{"STEPS", "steps"}, {"DISTANCE", "distance"}, {"CAL", "calories"}, {"DURATION", "duration"}};
            for (String[] t : types) {
                out.put(new JSONObject().put("beginTime", v.getString("beginTime")).put("type", t[0]).put("value", v.getInt(t[1])));
            }
        }
        return out;
    }

    /** Sleep download (GET …/sleeps/{day}/{window}): the uploaded sleep values whose date lies in the window ending at day. */
    private Reply sleeps(Account account, java.time.LocalDate end, String window) throws Exception {
        int units = Integer.parseInt(window.substring(0, window.length() - 1));
        java.time.LocalDate start = window.endsWith("d") ? end.minusDays(units - 1) : window.endsWith("m") ? end.minusMonths(units).plusDays(1) : end.minusYears(units).plusDays(1);
        JSONArray out = new JSONArray();
        for (int i = 0; i < account.sleeps.length(); i++) {
            java.time.LocalDate date = java.time.LocalDate.parse(account.sleeps.getJSONObject(i).getString("date"));
            if (!date.isBefore(start) && !date.isAfter(end)) {
                out.put(account.sleeps.getJSONObject(i));
            }
        }
        return new Reply(200, out.toString());
    }

    /** Sleep upload ({"values":[{"date","totalSleep","awake","light","deep","wakeCount","detail"}], "info"}): keeps the values. */
    private Reply sleeps(Account account, JSONArray values) throws Exception {
        for (int i = 0; i < values.length(); i++) {
            account.sleeps.put(values.getJSONObject(i));
        }
        return json(new JSONObject());
    }

    private Reply file(String[] parts) {
        byte[] bytes = null;
        if (parts[2].equals("avatar")) {
            Account account = byId(parts[3]);
            bytes = account == null ? null : account.avatar;
        } else if (parts[2].equals("firmware")) {
            bytes = firmwarePackages.get(parts[3].toLowerCase());
        }
        return bytes == null ? new Reply(404, "") : new Reply(200, bytes);
    }

    private Account byId(String id) {
        for (Account account : accountsByEmail.values()) {
            if (account.id.equals(id)) {
                return account;
            }
        }
        return null;
    }

    /** The account whose unexpired token the Authorization header carries. */
    private Account authorised(String auth) throws Exception {
        if (auth == null || !auth.startsWith("Bearer ")) {
            return null;
        }
        String[] parts = auth.substring(7).split("\\.");
        if (parts.length < 2) {
            return null;
        }
        JSONObject payload = new JSONObject(new String(Base64.decode(parts[1], Base64.URL_SAFE), StandardCharsets.UTF_8));
        if (payload.getLong("exp") < now()) {
            return null;
        }
        return byId(payload.getString("sub"));
    }

    private Reply token(Account account) throws Exception {
        return json(new JSONObject().put("token", jwt(account)));
    }

    /** The server's clock, epoch seconds. */
    private long now() {
        return System.currentTimeMillis() / 1000 + clockAhead;
    }

    private String jwt(Account account) throws Exception {
        JSONObject context = new JSONObject().put("email_validated", account.emailValidated).put("first_name", account.firstName)
                .put("last_name", account.lastName);
        JSONObject payload = new JSONObject().put("sub", account.id).put("exp", now() + 24 * 3600).put("jti", ++tokensIssued)
                .put("context", context.toString());
        account.token = b64("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + b64(payload.toString()) + ".";
        return account.token;
    }

    private static String b64(String s) {
        return Base64.encodeToString(s.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }

    /** The bytes of the part named "file" in a multipart/form-data body. */
    private static byte[] multipartFile(byte[] body, String contentType) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
        String latin = new String(body, StandardCharsets.ISO_8859_1);
        int part = latin.indexOf("name=\"file\"");
        int start = latin.indexOf("\r\n\r\n", part) + 4;
        int end = latin.indexOf("\r\n" + boundary, start);
        return latin.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String hash(String password) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Reply code(int code) {
        return new Reply(200, "{\"code\":\"" + code + "\"}");
    }

    private static Reply json(JSONObject object) {
        return new Reply(200, object.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static class Reply {
        final int status;
        final byte[] bytes;

        Reply(int status, String text) {
            this(status, text.getBytes(StandardCharsets.UTF_8));
        }

        Reply(int status, byte[] bytes) {
            this.status = status;
            this.bytes = bytes;
        }
    }
}
