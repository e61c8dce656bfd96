/*
 * Stand-in for the app's EL2 web service: the OAuth "Token" endpoint and the "EL2/..." JSON API
 * (install, registration and SMS activation, contacts and locations, profile, groups, blocking,
 * company invitations). The real server cannot be reached here, so this is a small in-memory
 * replacement on the JDK's com.sun.net.httpserver plus Gson. Every answer is computed from the
 * requests received and the state kept; activation codes "sent by SMS" are printed to stdout and
 * kept for activationCode(userId).
 */
package el2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

public class El2Server {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final List<String> OPEN_OPS = Arrays.asList("SaveAppInstall", "Register", "ResendCode", "ActivateDevice");
    private static final List<String> AUTH_OPS = Arrays.asList("LinkUser", "UserContacts", "UpdateUserLocation",
            "UserLocation", "UpdateProfile", "SaveGroup", "GetGroups", "BlockUser", "CompanyMemberStatus");
    private static final int TOKEN_SECONDS = 14 * 24 * 3600;

    private static class User {
        String id, phone, email = "", deviceId, code, modified;
        int status = 1; // 1 inactive, 2 active
        double lat, lng;
        String locDetails = "", lastSync = "";
        boolean syncAllowed = true;
        int syncInterval, visibility = 1;
        final Set<String> links = new LinkedHashSet<>();
        final Set<String> blocked = new HashSet<>();
        final List<JsonObject> history = new ArrayList<>(); // newest first
        final Map<String, Boolean> companyAnswers = new HashMap<>();
    }

    private static class Group {
        String id, name, owner;
        final List<String> members = new ArrayList<>();
    }

    /** Ends a request with this HTTP status and body. */
    private static class HttpError extends RuntimeException {
        final int status;
        final JsonObject body;

        HttpError(int status, JsonObject body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>(); // access token -> user id
    private final Map<String, JsonObject> installs = new HashMap<>(); // by DeviceId
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final JsonArray countries = load("/el2/countries.json");
    private final JsonArray companies = load("/el2/companies.json");
    private final Random random = new Random();
    private int nextUser = 1, nextGroup = 1;

    private El2Server(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                El2Server.this.handle(ex);
            }
        });
    }

    public static El2Server start(int port) {
        try {
            El2Server server = new El2Server(port);
            server.http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The last activation code "sent by SMS" to that user, or null. */
    public synchronized String activationCode(String userId) {
        User u = users.get(userId);
        return u == null ? null : u.code;
    }

    public static void main(String[] args) {
        El2Server server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("EL2 stand-in listening on http://localhost:" + server.port() + "/");
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JsonElement out;
        try {
            String body = read(ex.getRequestBody());
            synchronized (this) {
                out = route(ex.getRequestURI().getPath(), ex.getRequestMethod(),
                        ex.getRequestHeaders().getFirst("Authorization"), body);
            }
        } catch (HttpError e) {
            status = e.status;
            out = e.body;
        } catch (RuntimeException e) { // malformed JSON or values of the wrong type
            status = 400;
            out = message("The request is invalid: " + e);
        }
        byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private JsonElement route(String path, String method, String auth, String body) {
        if (path.equals("/Token")) {
            requireMethod(method, "POST");
            return token(parseForm(body));
        }
        if (path.equals("/EL2/CountryCodes")) {
            requireMethod(method, "GET");
            JsonObject out = new JsonObject();
            out.add("CountryCodes", countries);
            out.add("ErrorInfo", error(0, ""));
            return out;
        }
        String op = path.startsWith("/EL2/") ? path.substring(5) : "";
        if (!OPEN_OPS.contains(op) && !AUTH_OPS.contains(op)) {
            throw new HttpError(404, message("No HTTP resource was found that matches the request URI '" + path + "'."));
        }
        requireMethod(method, "POST");
        User me = AUTH_OPS.contains(op) ? authorize(auth) : null;
        JsonObject in = parseJson(body);
        switch (op) {
            case "SaveAppInstall": return saveAppInstall(in);
            case "Register": return register(in);
            case "ResendCode": return resendCode(in);
            case "ActivateDevice": return activateDevice(in);
            case "LinkUser": return linkUser(me, in);
            case "UserContacts": return userContacts(me, in);
            case "UpdateUserLocation": return updateUserLocation(me, in);
            case "UserLocation": return userLocation(me, in);
            case "UpdateProfile": return updateProfile(me, in);
            case "SaveGroup": return saveGroup(me, in);
            case "GetGroups": return getGroups(me);
            case "BlockUser": return blockUser(me, in);
            default: return companyMemberStatus(me, in);
        }
    }

    private static void requireMethod(String method, String wanted) {
        if (!wanted.equals(method)) {
            throw new HttpError(405, message("The requested resource does not support http method '" + method + "'."));
        }
    }

    private User authorize(String auth) {
        String id = auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7) ? tokens.get(auth.substring(7).trim()) : null;
        User u = id == null ? null : users.get(id);
        if (u == null || u.status != 2) {
            throw new HttpError(401, message("Authorization has been denied for this request."));
        }
        return u;
    }

    // ---- open endpoints ----

    private JsonObject token(Map<String, String> form) {
        User u = users.get(form.get("username"));
        if (!"password".equals(form.get("grant_type")) || u == null || u.status != 2
                || u.deviceId == null || !u.deviceId.equals(form.get("password"))) {
            JsonObject e = new JsonObject();
            e.addProperty("error", "invalid_grant");
            throw new HttpError(400, e);
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        tokens.put(access, u.id);
        JsonObject out = new JsonObject();
        out.addProperty("access_token", access);
        out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        out.addProperty("token_type", "bearer");
        out.addProperty("expires_in", TOKEN_SECONDS);
        out.addProperty(".expires", date(System.currentTimeMillis() + TOKEN_SECONDS * 1000L));
        return out;
    }

    private JsonObject saveAppInstall(JsonObject in) {
        String device = trim(str(in, "DeviceId"));
        if (device.isEmpty()) return error(1, "DeviceId is required");
        boolean known = installs.containsKey(device);
        installs.put(device, in);
        return error(0, known ? "Install updated" : "Install saved");
    }

    private JsonObject register(JsonObject in) {
        String phone = trim(str(in, "Phone"));
        JsonObject out = new JsonObject();
        if (digits(phone).isEmpty()) {
            out.add("ErrorInfo", error(1, "Phone is required"));
            return out;
        }
        User u = byPhone(phone);
        if (u == null) {
            u = new User();
            u.id = "U" + nextUser++;
            u.phone = phone;
            u.syncAllowed = !in.has("IsSyncAllowed") || in.get("IsSyncAllowed").getAsInt() != 0;
            users.put(u.id, u);
        }
        String email = trim(str(in, "Email"));
        if (!email.isEmpty()) u.email = email;
        u.status = 1; // inactive until a device is activated with the code
        u.modified = now();
        double lat = num(in, "Latitude"), lng = num(in, "Longitude");
        if (lat != 0 || lng != 0) storeLocation(u, lat, lng);
        sendCode(u);
        out.addProperty("UserId", u.id);
        out.addProperty("UserStatusId", u.status);
        out.add("ErrorInfo", error(0, "Activation code sent to " + u.phone));
        return out;
    }

    private JsonObject resendCode(JsonObject in) {
        User u = users.get(str(in, "UniqueId"));
        if (u == null) return error(1, "Unknown user: " + str(in, "UniqueId"));
        sendCode(u);
        return error(0, "Activation code sent to " + u.phone);
    }

    private JsonObject activateDevice(JsonObject in) {
        User u = users.get(str(in, "UniqueId"));
        String device = trim(str(in, "DeviceId"));
        if (u == null) return error(1, "Unknown user: " + str(in, "UniqueId"));
        if (device.isEmpty()) return error(2, "DeviceId is required");
        if (u.code == null || !u.code.equals(trim(str(in, "ActivationCode")))) {
            return error(3, "Invalid activation code");
        }
        u.status = 2;
        u.deviceId = device;
        u.modified = now();
        return error(0, "Device activated");
    }

    private void sendCode(User u) {
        u.code = String.format(Locale.US, "%04d", random.nextInt(10000));
        System.out.println("SMS to " + u.phone + " (user " + u.id + "): your activation code is " + u.code);
    }

    // ---- authorized endpoints ----

    private JsonObject linkUser(User me, JsonObject in) {
        for (JsonElement p : array(in, "Phones")) {
            String d = p.isJsonNull() ? "" : digits(p.getAsString());
            if (d.isEmpty()) continue;
            for (User other : users.values()) {
                if (other != me && d.equals(digits(other.phone))) {
                    me.links.add(other.id);
                    other.links.add(me.id);
                }
            }
        }
        return contacts(me, me.links, error(0, ""));
    }

    private JsonObject userContacts(User me, JsonObject in) {
        if (in.has("LinkId")) {
            String link = str(in, "LinkId");
            if (link == null || !me.links.contains(link)) {
                return contacts(me, Collections.<String>emptyList(), error(1, "Not one of your contacts: " + link));
            }
            return contacts(me, Collections.singletonList(link), error(0, ""));
        }
        double lat = num(in, "Latitude"), lng = num(in, "Longitude");
        if (in.has("Latitude") && in.has("Longitude") && (lat != 0 || lng != 0)) storeLocation(me, lat, lng);
        return contacts(me, me.links, error(0, ""));
    }

    private JsonObject updateUserLocation(User me, JsonObject in) {
        String text = storeLocation(me, num(in, "Latitude"), num(in, "Longitude"));
        for (JsonElement n : array(in, "NotifyTo")) {
            String to = n.isJsonNull() ? "" : n.getAsString();
            User target = byPhone(to);
            System.out.println("NOTIFY " + to + (target == null ? " (not registered)" : " (user " + target.id + ")")
                    + ": " + me.phone + " (user " + me.id + ") is " + text
                    + (bool(in, "IncomingCall", false) ? ", answering a call" : ""));
        }
        return error(0, text);
    }

    private JsonObject userLocation(User me, JsonObject in) {
        User r = users.get(str(in, "ReceiverId"));
        JsonObject out = new JsonObject();
        boolean ok = r != null && !r.blocked.contains(me.id);
        out.addProperty("LocationDetails", ok ? r.locDetails : "");
        out.addProperty("LastSyncDate", ok ? r.lastSync : "");
        out.add("ErrorInfo", r == null ? error(1, "Unknown receiver: " + str(in, "ReceiverId"))
                : ok ? error(0, "") : error(2, "The receiver has blocked you"));
        return out;
    }

    private JsonObject updateProfile(User me, JsonObject in) {
        JsonElement p = in.get("Parameters");
        if (p == null || !p.isJsonObject() || p.getAsJsonObject().entrySet().isEmpty()) {
            return error(1, "No parameter given");
        }
        Set<Map.Entry<String, JsonElement>> params = p.getAsJsonObject().entrySet();
        for (Map.Entry<String, JsonElement> e : params) {
            if (!Arrays.asList("ISSYNCALLOWED", "SYNCINTERVAL", "VISIBILITY").contains(e.getKey())) {
                return error(1, "Unknown parameter: '" + e.getKey() + "'");
            }
        }
        try {
            for (Map.Entry<String, JsonElement> e : params) {
                if (e.getKey().equals("ISSYNCALLOWED")) me.syncAllowed = e.getValue().getAsBoolean();
                else if (e.getKey().equals("SYNCINTERVAL")) me.syncInterval = Integer.parseInt(e.getValue().getAsString().trim());
                else me.visibility = Integer.parseInt(e.getValue().getAsString().trim());
            }
        } catch (NumberFormatException ex) {
            return error(2, "Invalid parameter value: " + ex.getMessage());
        }
        me.modified = now();
        return error(0, "Profile updated");
    }

    private JsonObject saveGroup(User me, JsonObject in) {
        JsonObject out = new JsonObject();
        String name = trim(str(in, "GroupName"));
        String id = trim(str(in, "GroupId"));
        Group g = id.isEmpty() ? null : groups.get(id);
        if (name.isEmpty()) {
            out.add("ErrorInfo", error(1, "Group name is required"));
            return out;
        }
        if (!id.isEmpty() && (g == null || !g.owner.equals(me.id))) {
            out.add("ErrorInfo", error(2, "Unknown group: " + id));
            return out;
        }
        if (g == null) {
            g = new Group();
            g.id = "G" + nextGroup++;
            g.owner = me.id;
            groups.put(g.id, g);
        }
        g.name = name;
        for (JsonElement m : array(in, "GroupMembers")) {
            String member = str(m.getAsJsonObject(), "GroupMemberId");
            if ("D".equalsIgnoreCase(str(m.getAsJsonObject(), "Mode"))) g.members.remove(member);
            else if (member != null && !g.members.contains(member)) g.members.add(member);
        }
        out.add("ErrorInfo", error(0, id.isEmpty() ? "Group created" : "Group updated"));
        out.add("Group", group(g));
        return out;
    }

    private JsonObject getGroups(User me) {
        JsonArray list = new JsonArray();
        for (Group g : groups.values()) {
            if (g.owner.equals(me.id)) list.add(group(g));
        }
        JsonObject out = new JsonObject();
        out.add("ErrorInfo", error(0, ""));
        out.add("Groups", list);
        return out;
    }

    private JsonObject blockUser(User me, JsonObject in) {
        User other = users.get(str(in, "BlockedUserId"));
        if (other == null || other == me) return error(1, "Unknown user: " + str(in, "BlockedUserId"));
        boolean block = bool(in, "IsBlocked", true);
        if (block) me.blocked.add(other.id);
        else me.blocked.remove(other.id);
        return error(0, block ? "User blocked" : "User unblocked");
    }

    private JsonObject companyMemberStatus(User me, JsonObject in) {
        String id = str(in, "CompanyId");
        for (JsonElement c : companies) {
            if (c.getAsJsonObject().get("CompanyId").getAsString().equals(id)) {
                boolean approved = bool(in, "Approved", false);
                me.companyAnswers.put(id, approved);
                return error(0, approved ? "Invitation accepted" : "Invitation rejected");
            }
        }
        return error(1, "Unknown company: " + id);
    }

    // ---- shapes ----

    private JsonObject contacts(User me, Collection<String> ids, JsonObject error) {
        JsonArray links = new JsonArray();
        for (String id : ids) {
            User c = users.get(id);
            boolean hidden = c.blocked.contains(me.id); // c blocked me: no location, as before any sync
            JsonObject o = new JsonObject();
            o.addProperty("UniqueId", c.id);
            o.addProperty("Phone", c.phone);
            o.addProperty("Latitude", hidden ? 0 : c.lat);
            o.addProperty("Longitude", hidden ? 0 : c.lng);
            o.addProperty("LocationDetails", hidden ? "" : c.locDetails);
            o.addProperty("LastSyncDate", hidden ? "" : c.lastSync);
            o.addProperty("IsUserBlocked", me.blocked.contains(c.id));
            JsonArray history = new JsonArray();
            if (!hidden) for (JsonObject h : c.history) history.add(h);
            o.add("History", history);
            links.add(o);
        }
        JsonObject out = new JsonObject();
        out.add("UserInfo", userInfo(me));
        out.add("UserLinks", links);
        out.add("Error", error);
        return out;
    }

    private static JsonObject userInfo(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("UniqueId", u.id);
        o.addProperty("Phone", u.phone);
        o.addProperty("Email", u.email);
        o.addProperty("Longitude", u.lng);
        o.addProperty("Latitude", u.lat);
        o.addProperty("LocationDetails", u.locDetails);
        o.addProperty("ModifiedDate", u.modified);
        o.addProperty("LastSyncDate", u.lastSync);
        o.addProperty("IsSyncAllowed", u.syncAllowed);
        o.addProperty("SyncInterval", u.syncInterval);
        o.addProperty("IsSettingsEnabled", true);
        o.addProperty("UserStatus", u.status);
        o.addProperty("IsUserBlocked", false);
        o.addProperty("VisibilityOptionId", u.visibility);
        return o;
    }

    private static JsonObject group(Group g) {
        JsonArray members = new JsonArray();
        for (String m : g.members) {
            JsonObject o = new JsonObject();
            o.addProperty("GroupMemberId", m);
            members.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("GroupId", g.id);
        o.addProperty("GroupName", g.name);
        o.add("GroupMembers", members);
        return o;
    }

    private static JsonObject error(int id, String details) {
        JsonObject o = new JsonObject();
        o.addProperty("Id", id);
        o.addProperty("Details", details);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("Message", text);
        return o;
    }

    // ---- helpers ----

    private static String storeLocation(User u, double lat, double lng) {
        u.lat = lat;
        u.lng = lng;
        u.locDetails = String.format(Locale.US, "Near %.4f, %.4f", lat, lng);
        u.lastSync = now();
        JsonObject h = new JsonObject();
        h.addProperty("Longitude", lng);
        h.addProperty("Latitude", lat);
        h.addProperty("LocationDetails", u.locDetails);
        h.addProperty("SyncDate", u.lastSync);
        u.history.add(0, h);
        return u.locDetails;
    }

    private User byPhone(String phone) {
        String d = digits(phone);
        for (User u : users.values()) {
            if (!d.isEmpty() && d.equals(digits(u.phone))) return u;
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsDouble();
    }

    private static boolean bool(JsonObject o, String key, boolean def) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? def : e.getAsBoolean();
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String now() {
        return date(System.currentTimeMillis());
    }

    private static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(millis));
    }

    /** An empty body is an empty object; anything but a JSON object is rejected with HTTP 400. */
    private static JsonObject parseJson(String body) {
        if (body.trim().isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(body);
        if (!e.isJsonObject()) throw new HttpError(400, message("The request body must be a JSON object."));
        return e.getAsJsonObject();
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        try {
            for (String pair : body.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n; (n = in.read(chunk)) > 0; ) buf.write(chunk, 0, n);
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static JsonArray load(String resource) {
        InputStream in = El2Server.class.getResourceAsStream(resource);
        if (in == null) throw new IllegalStateException("Missing resource " + resource);
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
    }
}
