/*
 * Stand-in for the SmartThings "AS" backend (iot.galsavik.com), the server behind the app's
 * ServerCommunicationManager and LoginManager. Every call is an HTTPS POST to one URL (the app's ASIP
 * preference, e.g. https://127.0.0.1:8443/as); the "operation" header picks the action and the body is raw
 * JSON (no Content-Type, sometimes none at all). State lives in memory, keyed by mobile number, seeded from
 * stubs/server/seed.json. getotp prints the OTP on stdout in place of the SMS.
 * TLS key: stubs/server/standin.p12 (CN/SAN iot.galsavik.com, localhost, 127.0.0.1); its certificate is the
 * app's pinned src/main/assets/sslclient.cer.
 */
package com.quavozo.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {

    public static final String CONTEXT = "/as";
    static final String KEYSTORE_PASSWORD = "standin";
    /** Error texts the app shows or compares (incorrect OTP must equal the app's R.string.incorrect_otp). */
    public static final String INCORRECT_OTP = "Incorrect OTP";
    public static final String SESSION_EXPIRED = "Session expired, please login again";

    static class Device {
        String device_id, common_name, imei, imsi, installationStatus, type, alert_flag, application_version,
                battery_status, signal_strenth, last_seen, serialNo, customer_id, firmware_version;
    }

    static class Trustee {
        String contactName, contactNumber, contact_mail, isAppAlertEnabled, acceptanceStatus;
        List<String> deviceIds = new ArrayList<>();
    }

    static class Location {
        String locationId, locationName, locationAddress, locationType;
        List<String> deviceIds = new ArrayList<>();
    }

    static class User {
        String mobile, first_name, last_name, email_id;
        List<Device> devices = new ArrayList<>();
        List<Trustee> trustees = new ArrayList<>();
        List<Location> locations = new ArrayList<>();
        transient String token, fcmToken, otp;
    }

    static class Event {
        String id, time;
        JsonObject event;
        List<String> sent = new ArrayList<>(), delivered = new ArrayList<>(), failed = new ArrayList<>(),
                loggedoff = new ArrayList<>(), alertoff = new ArrayList<>();
    }

    static class Seed {
        List<User> users = new ArrayList<>();
        Map<String, List<Event>> history = new HashMap<>();
    }

    /** Status and plain-text or JSON body of one answer. */
    static class Reply {
        final int code;
        final String body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, List<Event>> history = new HashMap<>();
    private final Map<String, String> lastOtps = new HashMap<>();
    private HttpsServer server;
    private ExecutorService executor;

    /** Starts on the port (0 = a free one), with the key and seed from stubs/server (or -Dstandin.dir). */
    public static StandInServer start(int port) throws Exception {
        Path dir = Paths.get(System.getProperty("standin.dir", "stubs/server"));
        StandInServer s = new StandInServer();
        s.load(dir.resolve("seed.json"));
        s.listen(port, dir.resolve("standin.p12"));
        return s;
    }

    public static void main(String[] args) throws Exception {
        StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
        System.out.println("Stand-in AS server running. Set the app's ASIP to: " + s.url());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The URL to store as the app's ASIP preference. */
    public String url() {
        return "https://127.0.0.1:" + port() + CONTEXT;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last OTP made by getotp for this number (what the SMS would have carried), or null. */
    public synchronized String lastOtp(String mobile) {
        return lastOtps.get(mobile);
    }

    private void load(Path seedFile) throws IOException {
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            Seed seed = gson.fromJson(reader, Seed.class);
            for (User u : seed.users) users.put(u.mobile, u);
            history.putAll(seed.history);
        }
    }

    private void listen(int port, Path keyStoreFile) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile.toFile())) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(CONTEXT, this::exchange);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String raw = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject body = new JsonObject();
            if (!raw.isBlank()) {
                JsonElement parsed = JsonParser.parseString(raw);
                if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
            }
            String operation = ex.getRequestHeaders().getFirst("operation");
            synchronized (this) {
                reply = handle(operation, ex.getRequestHeaders()::getFirst, body);
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "Invalid request");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) ex.getResponseHeaders().set(h.getKey(), h.getValue());
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    interface Headers {
        String get(String name);
    }

    private Reply handle(String operation, Headers headers, JsonObject body) {
        if (operation == null) return new Reply(400, "Missing operation");
        switch (operation) {
            case "getotp": return getOtp(headers.get("X-user.MSISDN"));
            case "login": return login(body, headers.get("X-Header-Key"));
            case "forgotmobilenumber": return forgotMobileNumber(headers.get("imei"));
            default: break;
        }
        String mobile = str(body, "mobile") != null ? str(body, "mobile") : headers.get("mobile");
        String token = str(body, "auth_token") != null ? str(body, "auth_token") : headers.get("token");
        User user = mobile == null ? null : users.get(mobile);
        if (user == null || user.token == null || !user.token.equals(token)) return new Reply(401, SESSION_EXPIRED);
        switch (operation) {
            case "getuserdetails": return userDetails(user);
            case "getalldevices": return allDevices(user);
            case "getlocation": return locations(user);
            case "getalldevicesfortrustedcontacts": return trustees(user);
            case "gethistory": return history(user, str(body, "device_id"));
            case "logout": user.token = null; user.fcmToken = null; return ok();
            case "updatefcm": user.fcmToken = str(body, "fcm_token"); return ok();
            case "gotnotification": return gotNotification(user, str(body, "title"));
            case "trustedcontactacceptance": return acceptance(user, str(body, "rmn"), str(body, "acceptance"));
            case "setalertflag": return setAlertFlag(user, strList(body, "deviceIds"), str(body, "alert_flag"));
            case "setlabel": return setLabel(user, str(body, "device_id"), str(body, "common_name"));
            case "addtrustedcontacts": return addTrustee(user, body);
            case "updatetrustedcontactdevice": return updateTrusteeDevices(user, body);
            case "updatetrustedcontact": return updateTrusteeAlert(user, body);
            case "deletetrustedcontacts": return deleteTrustee(user, str(body, "contact_number"));
            case "deletetrustedcontactfromdevice": return unlinkTrustee(user, str(body, "contact_number"), str(body, "device_id"));
            case "addlocation": return addLocation(user, body);
            case "updatelocationdetails": return updateLocation(user, body);
            case "removelocation": return removeLocation(user, str(body, "locationId"));
            case "updatelocationdevice": return installAtLocation(user, body);
            // Defined by the app but called nowhere: answered without a body.
            case "getbootstrapevent": case "stopBuzzer": case "updateinstallationstatus": case "configureDevice":
            case "setalertconfiguration": case "getelectricityboards": case "usagehistorydaily": case "uninstalldevice":
            case "lostdevice": case "alerthistory": case "messagefrequency": case "setdevicestate":
                return ok();
            default: return new Reply(400, "Unknown operation " + operation);
        }
    }

    // ---- login ----

    private Reply getOtp(String mobile) {
        if (mobile == null || !users.containsKey(mobile)) return new Reply(401, "Invalid user");
        String otp = String.format("%06d", random.nextInt(1_000_000));
        users.get(mobile).otp = otp;
        lastOtps.put(mobile, otp);
        System.out.println("[stand-in SMS] OTP for " + mobile + ": " + otp);
        return new Reply(200, "OTP sent to " + mobile);
    }

    private Reply login(JsonObject body, String headerMobile) {
        String mobile = str(body, "mobile") != null ? str(body, "mobile") : headerMobile;
        User user = mobile == null ? null : users.get(mobile);
        if (user == null) return new Reply(401, "Invalid user");
        if (user.otp == null || !user.otp.equals(str(body, "otp"))) return new Reply(403, INCORRECT_OTP);
        user.otp = null;
        user.token = UUID.randomUUID().toString();
        user.fcmToken = str(body, "fcm_token");
        Reply reply = new Reply(200, "Login successful");
        reply.headers.put("auth_token", user.token);
        return reply;
    }

    private Reply forgotMobileNumber(String imei) {
        for (User u : users.values()) {
            for (Device d : u.devices) {
                if (d.imei != null && d.imei.equals(imei)) return new Reply(200, u.mobile);
            }
        }
        return new Reply(404, "No registered number found for this device");
    }

    // ---- reads ----

    private Reply userDetails(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("email_id", u.email_id);
        o.addProperty("mobile", u.mobile);
        o.addProperty("first_name", u.first_name);
        o.addProperty("last_name", u.last_name);
        return json(o);
    }

    private Reply allDevices(User u) {
        JsonArray installed = new JsonArray(), ready = new JsonArray(), shared = new JsonArray(), ids = new JsonArray();
        for (Device d : u.devices) {
            JsonObject o = deviceJson(d, u.mobile);
            if ("1".equals(d.installationStatus)) {
                o.addProperty("trustedContactsSize", String.valueOf(trusteesOf(u, d.device_id)));
                installed.add(o);
            } else {
                ready.add(o);
            }
            ids.add(d.device_id);
        }
        for (User owner : users.values()) {
            for (Device d : sharedWith(owner, u.mobile)) shared.add(deviceJson(d, owner.mobile));
        }
        JsonObject o = new JsonObject();
        o.add("installedDevices", installed);
        o.add("readytoInstallDevices", ready);
        o.add("sharedDevices", shared);
        o.add("lostDevices", new JsonArray());
        o.add("devices", ids);
        return json(o);
    }

    private Reply locations(User u) {
        JsonObject o = new JsonObject();
        o.add("locations", gson.toJsonTree(u.locations));
        return json(o);
    }

    private Reply trustees(User u) {
        JsonArray list = new JsonArray();
        for (Trustee t : u.trustees) {
            JsonObject o = new JsonObject();
            o.addProperty("contactName", t.contactName);
            o.addProperty("contactNumber", t.contactNumber);
            o.addProperty("isAppAlertEnabled", t.isAppAlertEnabled);
            o.addProperty("acceptanceStatus", t.acceptanceStatus);
            o.add("deviceIds", gson.toJsonTree(t.deviceIds));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("_id", u.mobile);
        o.add("trustees", list);
        return json(o);
    }

    private Reply history(User u, String deviceId) {
        if (device(u, deviceId) == null && !isSharedWith(u.mobile, deviceId)) return new Reply(404, "Unknown device");
        JsonArray list = new JsonArray();
        for (Event e : history.getOrDefault(deviceId, new ArrayList<>())) {
            JsonObject o = new JsonObject();
            o.addProperty("event", e.event.toString());
            o.addProperty("time", e.time);
            o.add("sent", gson.toJsonTree(e.sent));
            o.add("delivered", gson.toJsonTree(e.delivered));
            o.add("failed", gson.toJsonTree(e.failed));
            o.add("loggedoff", gson.toJsonTree(e.loggedoff));
            o.add("alertoff", gson.toJsonTree(e.alertoff));
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("history", list);
        return json(o);
    }

    // ---- writes ----

    /** title = "<CMD>_<thingKey>_<notificationId>": a MOEVENT push counts as delivered to this number. */
    private Reply gotNotification(User u, String title) {
        String[] parts = title == null ? new String[0] : title.split("_");
        if (parts.length >= 3 && parts[0].equals("MOEVENT")) {
            for (Event e : history.getOrDefault(parts[1], new ArrayList<>())) {
                if (parts[2].equals(e.id) && !e.delivered.contains(u.mobile)) e.delivered.add(u.mobile);
            }
        }
        return ok();
    }

    /** The contact (u) answers the request of the owner rmn. */
    private Reply acceptance(User u, String rmn, String acceptance) {
        User owner = rmn == null ? null : users.get(number(rmn));
        Trustee t = owner == null ? null : trustee(owner, u.mobile);
        if (t == null) return new Reply(404, "No trusted contact request from " + rmn);
        t.acceptanceStatus = acceptance;
        return ok();
    }

    private Reply setAlertFlag(User u, List<String> deviceIds, String flag) {
        for (String id : deviceIds) {
            if (device(u, id) == null && !isSharedWith(u.mobile, id)) return new Reply(404, "Unknown device " + id);
        }
        for (String id : deviceIds) {
            Device d = device(u, id);
            if (d != null) d.alert_flag = flag;
        }
        return ok();
    }

    private Reply setLabel(User u, String deviceId, String name) {
        Device d = device(u, deviceId);
        if (d == null) return new Reply(404, "Unknown device " + deviceId);
        d.common_name = name;
        return ok();
    }

    private Reply addTrustee(User u, JsonObject body) {
        String number = number(str(body, "contact_number"));
        if (number.equals(u.mobile)) return new Reply(400, "You cannot add your own number");
        if (trustee(u, number) != null) return new Reply(409, "Trusted contact already added");
        Trustee t = new Trustee();
        t.contactNumber = number;
        t.contactName = str(body, "contact_name");
        t.contact_mail = str(body, "contact_mail");
        t.isAppAlertEnabled = str(body, "isAppAlertEnabled");
        t.acceptanceStatus = "sent";
        u.trustees.add(t);
        return ok();
    }

    /** With contact_name (contact details screen) the device list is replaced; without it the devices are added. */
    private Reply updateTrusteeDevices(User u, JsonObject body) {
        String number = number(str(body, "contact_number"));
        Trustee t = trustee(u, number);
        List<String> deviceIds = strList(body, "deviceIds");
        for (String id : deviceIds) {
            if (device(u, id) == null) return new Reply(404, "Unknown device " + id);
        }
        if (str(body, "contact_name") != null) {
            if (t == null) {
                Reply added = addTrustee(u, body);
                if (added.code != 200) return added;
                t = trustee(u, number);
            }
            t.contactName = str(body, "contact_name");
            t.isAppAlertEnabled = str(body, "isAppAlertEnabled");
            t.deviceIds = new ArrayList<>(deviceIds);
        } else {
            if (t == null) return new Reply(404, "Unknown trusted contact " + number);
            for (String id : deviceIds) if (!t.deviceIds.contains(id)) t.deviceIds.add(id);
        }
        return ok();
    }

    private Reply updateTrusteeAlert(User u, JsonObject body) {
        Trustee t = trustee(u, number(str(body, "contact_number")));
        if (t == null) return new Reply(404, "Unknown trusted contact");
        t.isAppAlertEnabled = str(body, "isAppAlertEnabled");
        return ok();
    }

    private Reply deleteTrustee(User u, String contactNumber) {
        Trustee t = trustee(u, number(contactNumber));
        if (t == null) return new Reply(404, "Unknown trusted contact");
        u.trustees.remove(t);
        return ok();
    }

    private Reply unlinkTrustee(User u, String contactNumber, String deviceId) {
        Trustee t = trustee(u, number(contactNumber));
        if (t == null || !t.deviceIds.remove(deviceId)) return new Reply(404, "This contact is not linked to the device");
        return ok();
    }

    private Reply addLocation(User u, JsonObject body) {
        String id = str(body, "locationId") != null ? str(body, "locationId") : "LOC" + UUID.randomUUID();
        if (location(u, id) != null) return new Reply(409, "Location already exists");
        Location l = new Location();
        l.locationId = id;
        u.locations.add(l);
        return fillLocation(u, l, body);
    }

    private Reply updateLocation(User u, JsonObject body) {
        Location l = location(u, str(body, "locationId"));
        if (l == null) return new Reply(404, "Unknown location");
        return fillLocation(u, l, body);
    }

    private Reply fillLocation(User u, Location l, JsonObject body) {
        if (str(body, "locationName") != null) l.locationName = str(body, "locationName");
        if (str(body, "locationAddress") != null) l.locationAddress = str(body, "locationAddress");
        if (str(body, "locationType") != null) l.locationType = str(body, "locationType");
        for (String id : strList(body, "deviceIds")) moveDevice(u, id, l);
        return ok();
    }

    private Reply removeLocation(User u, String locationId) {
        Location l = location(u, locationId);
        if (l == null) return new Reply(404, "Unknown location");
        u.locations.remove(l);
        return ok();
    }

    /** Installs the devices at the location and links them to the chosen trusted contacts. */
    private Reply installAtLocation(User u, JsonObject body) {
        Location l = location(u, str(body, "locationId"));
        if (l == null) return new Reply(404, "Unknown location");
        List<String> deviceIds = strList(body, "deviceIds");
        for (String id : deviceIds) {
            if (device(u, id) == null) return new Reply(404, "Unknown device " + id);
        }
        for (String id : deviceIds) {
            device(u, id).installationStatus = "1";
            moveDevice(u, id, l);
            for (String number : strList(body, "trustedContactNumbers")) {
                Trustee t = trustee(u, number(number));
                if (t != null && !t.deviceIds.contains(id)) t.deviceIds.add(id);
            }
        }
        return ok();
    }

    // ---- helpers ----

    private void moveDevice(User u, String deviceId, Location to) {
        for (Location l : u.locations) l.deviceIds.remove(deviceId);
        to.deviceIds.add(deviceId);
    }

    private JsonObject deviceJson(Device d, String owner) {
        JsonObject o = gson.toJsonTree(d).getAsJsonObject();
        o.addProperty("rmn", owner);
        return o;
    }

    private static int trusteesOf(User u, String deviceId) {
        int n = 0;
        for (Trustee t : u.trustees) if (t.deviceIds.contains(deviceId)) n++;
        return n;
    }

    /** Installed devices of owner that the number may see: it accepted owner's request and is linked to them. */
    private static List<Device> sharedWith(User owner, String number) {
        List<Device> list = new ArrayList<>();
        Trustee t = owner.mobile.equals(number) ? null : trustee(owner, number);
        if (t == null || !"accepted".equalsIgnoreCase(t.acceptanceStatus)) return list;
        for (Device d : owner.devices) {
            if ("1".equals(d.installationStatus) && t.deviceIds.contains(d.device_id)) list.add(d);
        }
        return list;
    }

    private boolean isSharedWith(String number, String deviceId) {
        for (User owner : users.values()) {
            for (Device d : sharedWith(owner, number)) if (d.device_id.equals(deviceId)) return true;
        }
        return false;
    }

    private static Device device(User u, String deviceId) {
        for (Device d : u.devices) if (d.device_id.equals(deviceId)) return d;
        return null;
    }

    private static Trustee trustee(User u, String number) {
        for (Trustee t : u.trustees) if (t.contactNumber.equals(number)) return t;
        return null;
    }

    private static Location location(User u, String locationId) {
        for (Location l : u.locations) if (l.locationId.equals(locationId)) return l;
        return null;
    }

    /** The last 10 digits of a phone number, as the app keys contacts. */
    private static String number(String raw) {
        String digits = raw == null ? "" : raw.replaceAll("[^0-9]", "");
        return digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static List<String> strList(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) for (JsonElement item : e.getAsJsonArray()) list.add(item.getAsString());
        return list;
    }

    private static Reply ok() {
        return new Reply(200, "");
    }

    private static Reply json(JsonObject o) {
        return new Reply(200, o.toString());
    }

    /** What the stand-in holds for a user (devices, trusted contacts, locations) plus the FCM token it was given, as JSON. */
    public synchronized String userState(String mobile) {
        JsonObject o = gson.toJsonTree(users.get(mobile)).getAsJsonObject();
        o.addProperty("fcmToken", users.get(mobile).fcmToken);
        return o.toString();
    }
}
