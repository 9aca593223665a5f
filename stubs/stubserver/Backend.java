// Stand-in for the backend ("mobile gateway") server: routes each request and answers the app's
// light requests and file uploads from what they carry and what the server holds.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubserver.Registry.Account;
import stubserver.Registry.Driver;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;

final class Backend {

    /** Trip type codes the app knows: driver, bus, train, taxi, plane, boat, passenger, other. */
    private static final int[] TRIP_TYPES = {0, 1, 2, 3, 4, 5, 7, 15};
    private static final String[] VOCABULARY = {"no_problem", "accel", "brake", "corner", "high_speed", "low_speed"};

    final File files;
    final File dataDir;
    final int port;
    final Registry registry;
    final Web web;
    JsonObject tips;
    Media.AvatarZip avatars;
    private int feedbackCount;
    private final SecureRandom random = new SecureRandom();

    /** Path → what it answers; the index page lists it. */
    final Map<String, String> routes = new LinkedHashMap<>();
    private final Map<String, Function<Request, Reply>> posts = new LinkedHashMap<>();

    Backend(File files, File dataDir, int port) {
        this.files = files;
        this.dataDir = dataDir;
        this.port = port;
        this.registry = new Registry(files);
        this.web = new Web(this);
        reset();
        post("/login", "FakeSSO sign-in: {userName,password,carrierID} -> driverGUID", this::login);
        post("/register", "registration -> driver id, config id, enrolment data", this::register);
        post("/config", "config for the driver's config group", this::config);
        post("/geolocation", "stores the driver's geolocation data", this::geolocation);
        post("/facebook", "stores the driver's Facebook data -> driver id", this::facebook);
        post("/bluetooth", "stores the driver's Bluetooth device choice", this::bluetooth);
        post("/feedback", "feedback and un-enrolment; feedback file uploads", this::feedback);
        post("/trip_types", "stores the trip types the app sends", this::tripTypes);
        post("/server_trip_types", "trip types the server holds for the driver", this::serverTripTypes);
        post("/tips", "driving-tips vocabulary with its version", this::tips);
        post("/avatars", "avatar zip version, URL and CRC", this::avatars);
        post("/ranking", "top three of the drivers' ranking", this::ranking);
        post("/check_enrollment", "the driver's enrolment status", this::checkEnrollment);
        post("/ping", "ActivityJson zip upload", r -> upload(r, "ping"));
        post("/gps_trail", "gpst_ zip upload", r -> upload(r, "gps_trail"));
        post("/session", "MyEventsJson upload", r -> upload(r, "session"));
        post("/error", "app_error upload", r -> upload(r, "error"));
        routes.put("GET /avatars/avatars_<version>.zip", "the avatar zip");
        routes.put("GET /images/logo_<group>.png, /images/icon_<group>.png", "logo and icon");
        routes.put("GET /sso/<provider>?deviceid=<id>", "provider sign-in: redirect with jwtoken=");
        routes.put("GET /directions?origin=<lat,lng>&destination=<lat,lng>[&points=<n>]", "route between two points");
        routes.put("GET /pages/<privacy|terms|faq|contact|driver_report|leaderboard|banner>, /pages/trouble/<ref>", "pages");
    }

    private void post(String path, String what, Function<Request, Reply> handler) {
        routes.put("POST " + path, what);
        posts.put(path, handler);
    }

    /** Reads the data files again and forgets drivers, uploads and feedback. */
    void reset() {
        registry.load();
        tips = Registry.read(new File(files, "tips.json"));
        JsonObject voc = tips.getAsJsonObject("vocabulary");
        for (String k : VOCABULARY) {
            if (voc == null || !voc.has(k) || voc.getAsJsonArray(k).size() == 0) {
                throw new IllegalStateException("tips.json: the vocabulary needs a non-empty \"" + k + "\" list");
            }
        }
        avatars = Media.avatarZip(registry.accounts);
        web.reset();
        feedbackCount = 0;
        delete(new File(dataDir, "uploads"));
        delete(new File(dataDir, "feedback"));
    }

    Reply route(Request r) {
        Function<Request, Reply> handler = posts.get(r.path);
        if (handler != null) {
            if ("POST".equals(r.method)) return handler.apply(r);
            if (r.path.equals("/login")) {
                return Reply.html("Sign in", "<p>POST <code>{\"userName\",\"password\",\"carrierID\"}</code> here;"
                        + " the answer is <code>{\"status\",\"driverGUID\",\"message\"}</code>.</p>");
            }
            return Reply.error(405, r.path + " takes POST");
        }
        if (!"GET".equals(r.method) && !"HEAD".equals(r.method)) return Reply.error(405, r.path + " takes GET");
        return web.get(r);
    }

    // ---- answers -------------------------------------------------------------------------

    static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static Reply ok(JsonObject o) {
        return Reply.json(o);
    }

    private static Reply refuse(String message) {
        return Reply.json(status(0, message));
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int integer(JsonObject o, String key, int fallback) {
        try {
            String s = str(o, key);
            return s == null ? fallback : (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** FakeSSO: checks the user against the accounts; a carrier id, when sent, must match too. */
    private Reply login(Request r) {
        JsonObject in = r.json();
        String user = str(in, "userName");
        String pass = str(in, "password");
        String carrier = str(in, "carrierID");
        JsonObject out;
        Account a = user == null || pass == null ? null : registry.login(user, pass);
        if (a != null && carrier != null && !carrier.trim().isEmpty()) {
            JsonObject policy = registry.policies.get(a.policyNo());
            String code = registry.groups.get(a.group()).getAsJsonObject("CarrierInfo").get("CarrierCode").getAsString();
            if (!carrier.trim().equals(policy.get("PolicyCarrierID").getAsString()) && !carrier.trim().equalsIgnoreCase(code)) {
                a = null;
            }
        }
        if (a == null) {
            out = status(0, "Wrong user name or password");
            out.addProperty("driverGUID", "");
        } else {
            out = status(1, "Signed in as " + a.email());
            out.addProperty("driverGUID", a.guid());
        }
        return ok(out);
    }

    /** Registers the account the request names (by driver GUID, known driver or linked device). */
    private Reply register(Request r) {
        JsonObject in = r.json();
        Account a = registry.accountFor(in);
        if (a == null) return refuse("No enrolled driver matches this request");
        JsonObject policy = registry.policies.get(a.policyNo());
        if (LocalDate.parse(policy.get("PolicyExpiryDate").getAsString()).isBefore(LocalDate.now())) {
            return refuse("Policy " + a.policyNo() + " has expired");
        }
        JsonObject group = registry.groups.get(a.group());
        JsonElement phone = in.get("phoneData");
        Driver d = registry.register(a, phone != null && phone.isJsonObject() ? str(phone.getAsJsonObject(), "IMEI") : null);
        d.registration = in;
        JsonObject out = status(1, "Registered driver " + d.id);
        out.addProperty("id", String.valueOf(d.id));
        out.addProperty("configID", group.get("configID").getAsInt());
        out.addProperty("carrierID", policy.get("PolicyCarrierID").getAsInt());
        out.add("enrollmentData", enrollment(a, policy));
        return ok(out);
    }

    private JsonObject enrollment(Account primary, JsonObject policy) {
        JsonObject e = new JsonObject();
        e.addProperty("ConfigGroup", primary.group());
        for (String k : new String[]{"PolicyNo", "PolicyCarrierID", "PolicyEffectiveDate", "PolicyExpiryDate",
                "PolicyRenewalDate", "AgentName", "AgentContactNumber", "AgentPhoneExtension",
                "AddressStreetNumberName", "AddressCity", "AddressState", "AddressZip"}) {
            if (policy.has(k)) e.add(k, policy.get(k).deepCopy());
        }
        JsonArray vehicles = new JsonArray();
        for (JsonElement v : policy.getAsJsonArray("Vehicles")) {
            JsonObject o = v.getAsJsonObject().deepCopy();
            o.add("PolicyNo", policy.get("PolicyNo"));
            o.add("PolicyCarrierID", policy.get("PolicyCarrierID"));
            vehicles.add(o);
        }
        List<Account> onPolicy = registry.onPolicy(primary.policyNo());
        JsonArray drivers = new JsonArray();
        for (int i = 0; i < onPolicy.size(); i++) {
            Account a = onPolicy.get(i);
            Driver d = registry.driverOf(a);
            JsonObject o = new JsonObject();
            o.addProperty("DriverGUID", a.guid());
            o.addProperty("DriverFirstName", a.get("firstName"));
            o.addProperty("DriverLastName", a.get("lastName"));
            o.addProperty("DriverDOB", a.get("dateOfBirth"));
            o.addProperty("Gender", a.get("gender"));
            o.add("PolicyCarrierID", policy.get("PolicyCarrierID"));
            o.add("PolicyNo", policy.get("PolicyNo"));
            o.add("DriverEnrollmentEffectiveDate", policy.get("PolicyEffectiveDate"));
            o.add("DriverEnrollmentExpiryDate", policy.get("PolicyExpiryDate"));
            o.addProperty("IsPrimary", a == primary ? 1 : 0);
            o.add("PrimaryVehicleID", vehicles.get(i % vehicles.size()).getAsJsonObject().get("VehicleID"));
            o.addProperty("DriverGroupID", a.group());
            o.addProperty("OptInDate", d == null || d.registeredOn == null ? "" : d.registeredOn.toString());
            drivers.add(o);
        }
        e.addProperty("NumberOfDrivers", onPolicy.size());
        e.add("Drivers", drivers);
        e.add("Vehicles", vehicles);
        return e;
    }

    /** The config of the driver's group, its URLs and pages on this server, and an auth token. */
    private Reply config(Request r) {
        JsonObject in = r.json();
        Driver d = registry.find(in);
        if (d == null) return refuse("Unknown driver: register first");
        if (!d.enrolled) return refuse("Driver " + d.id + " is not enrolled");
        int gid = d.account.group();
        JsonObject group = registry.groups.get(gid);
        int configId = group.get("configID").getAsInt();
        int configVer = group.get("configVer").getAsInt();
        LocalDate today = LocalDate.now();
        if (d.authToken == null || !today.isBefore(d.authTokenExpiry)) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            d.authToken = sb.toString();
            d.authTokenExpiry = today.plusDays(Math.max(1, integer(group, "AuthTokenDays", 14)));
        }
        boolean current = integer(in, "configID", 0) == configId && integer(in, "configVer", 0) == configVer;
        JsonObject out = status(1, current ? "Config " + configId + "." + configVer + " is up to date"
                : "Config " + configId + "." + configVer + " for group " + gid);
        out.addProperty("configID", configId);
        out.addProperty("configVer", configVer);
        out.addProperty("auth_token", d.authToken);
        out.addProperty("auth_token_expired", d.authTokenExpiry.toString());

        JsonObject data = new JsonObject();
        data.addProperty("ConfigGroup", String.valueOf(gid));
        for (String k : new String[]{"ConfigGroupVersion", "LoginExpirationDays", "CarrierInfo", "Scoring", "Theme",
                "TripScoreVisible", "features", "StreamingDataFreqPerHour", "DriverReportAlias", "algoParams"}) {
            if (group.has(k)) data.add(k, group.get(k).deepCopy());
        }
        String b = r.base;
        JsonObject urls = new JsonObject();
        String[][] u = {{"ping", "/ping"}, {"session", "/session"}, {"gps_session_data", "/gps_trail"},
                {"error", "/error"}, {"feedback", "/feedback"}, {"geolocation", "/geolocation"},
                {"facebook", "/facebook"}, {"trip_types", "/trip_types"}, {"server_trip_types", "/server_trip_types"},
                {"trip_tips", "/tips"}, {"avatar_upd", "/avatars"}, {"ranking_upd", "/ranking"},
                {"check_enrollment", "/check_enrollment"}, {"bluetooth", "/bluetooth"}};
        for (String[] x : u) urls.addProperty(x[0], b + x[1]);
        data.add("urls", urls);
        JsonObject pages = new JsonObject();
        String[][] p = {{"PrivacyPolicy", "privacy"}, {"ContactUS", "contact"}, {"DriverReport", "driver_report"},
                {"LeaderBoard", "leaderboard"}, {"TermsAndConditions", "terms"}, {"AboutFAQ", "faq"},
                {"HomePageBanner", "banner"}};
        for (String[] x : p) pages.addProperty(x[0], b + "/pages/" + x[1]);
        pages.addProperty("TermsAndConditionsVer", str(group, "TermsAndConditionsVer"));
        data.add("Pages", pages);
        JsonObject images = new JsonObject();
        images.addProperty("Logo", b + "/images/logo_" + gid + ".png");
        images.addProperty("Icon", b + "/images/icon_" + gid + ".png");
        images.addProperty("LogoVersion", Media.crcHex(web.logo(gid)));
        images.addProperty("IconVersion", Media.crcHex(web.icon(gid)));
        data.add("Images", images);
        out.add("data", data);
        return ok(out);
    }

    private Reply geolocation(Request r) {
        JsonObject in = r.json();
        Driver d = registry.find(in);
        if (d == null) return refuse("Unknown driver");
        JsonElement geo = in.get("geoLocationData");
        if (geo == null || !geo.isJsonObject()) return refuse("No geoLocationData");
        JsonObject o = geo.getAsJsonObject().deepCopy();
        o.addProperty("receivedAt", LocalDateTime.now().toString());
        d.geolocations.add(o);
        return ok(status(1, "Geolocation stored for driver " + d.id));
    }

    private Reply facebook(Request r) {
        JsonObject in = r.json();
        Driver d = registry.find(in);
        JsonElement fb = in.get("facebook_info");
        if (d == null || fb == null || !fb.isJsonObject()) {
            JsonObject out = status(0, d == null ? "Unknown driver" : "No facebook_info");
            out.addProperty("id", "");
            return ok(out);
        }
        d.facebook = fb.getAsJsonObject();
        JsonObject out = status(1, "Facebook data stored");
        out.addProperty("id", String.valueOf(d.id));
        return ok(out);
    }

    private Reply bluetooth(Request r) {
        JsonObject in = r.json();
        Driver d = registry.find(in);
        if (d == null) return refuse("Unknown driver");
        JsonElement bt = in.get("bluetoothData");
        if (bt == null || !bt.isJsonObject() || str(bt.getAsJsonObject(), "UID") == null) return refuse("No bluetoothData");
        JsonObject o = bt.getAsJsonObject().deepCopy();
        o.addProperty("date", str(in, "date"));
        d.bluetooth.removeIf(x -> str(x, "UID").equals(str(o, "UID")));
        d.bluetooth.add(o);
        return ok(status(1, "Bluetooth choice stored for driver " + d.id));
    }

    /** FeedbackRequest (subject "Un-Enroll" un-enrols the driver), or a feedback file upload. */
    private Reply feedback(Request r) {
        if (r.isMultipart() && r.multipart().field("title") != null) return upload(r, "feedback");
        JsonObject in = r.json();
        Driver d = registry.find(in);
        String subject = str(in, "subject");
        String message = str(in, "message");
        if (message == null) return refuse("No message");
        if ("Un-Enroll".equalsIgnoreCase(subject)) {
            if (d == null) return refuse("Unknown driver");
            d.enrolled = false;
        }
        int rating = integer(in, "rating", 0);
        if (rating < 0 || rating > 5) return refuse("Rating must be 0 to 5");
        JsonObject o = in.deepCopy();
        o.addProperty("driver", d == null ? "unknown" : String.valueOf(d.id));
        if (d != null) d.feedback.add(o);
        write(new File(new File(dataDir, "feedback"), "feedback_" + (++feedbackCount) + ".json"),
                StubServer.GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
        return ok(status(1, d != null && !d.enrolled ? "Driver " + d.id + " un-enrolled" : "Feedback received"));
    }

    private Reply tripTypes(Request r) {
        JsonObject in = r.json();
        Driver d = registry.find(in);
        if (d == null) return refuse("Unknown driver");
        JsonElement list = in.get("tripTypes");
        if (list == null || !list.isJsonArray()) return refuse("No tripTypes");
        int stored = 0;
        for (JsonElement e : list.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject t = e.getAsJsonObject();
            int type = integer(t, "tripType", -1);
            String ts = str(t, "startTimeTS");
            if (ts == null || java.util.Arrays.stream(TRIP_TYPES).noneMatch(x -> x == type)) continue;
            try {
                d.tripTypes.put(Long.parseLong(ts), type);
                stored++;
            } catch (NumberFormatException ignored) {
                // not a time stamp
            }
        }
        return ok(status(1, stored + " trip type(s) stored for driver " + d.id));
    }

    /**
     * The trip types held for the driver: those the app sent, plus trips the server itself
     * classifies from their uploads (a top speed over 150 mph is a flight).
     */
    private Reply serverTripTypes(Request r) {
        Driver d = registry.find(r.json());
        if (d == null) return refuse("Unknown driver");
        Map<Long, Integer> types = new java.util.TreeMap<>(d.tripTypes);
        for (Registry.Trip t : d.trips.values()) {
            if (t.maxSpeedMph > 150 && t.detectionTs != 0) types.putIfAbsent(t.detectionTs, 4);
        }
        if (types.isEmpty()) return ok(status(2, "No trip types for driver " + d.id));
        JsonArray trips = new JsonArray();
        for (Map.Entry<Long, Integer> e : types.entrySet()) {
            JsonObject o = new JsonObject();
            o.addProperty("startTimeTS", e.getKey());
            o.addProperty("tripType", e.getValue());
            trips.add(o);
        }
        JsonObject out = status(1, null);
        out.add("trips", trips);
        return ok(out);
    }

    /** 1 with the vocabulary when the app's version is older, 2 when equal, 3 when newer. */
    private Reply tips(Request r) {
        int have = integer(r.json(), "tripTipsVersion", 0);
        int version = tips.get("version").getAsInt();
        JsonObject out;
        if (have == version) {
            out = status(2, "Tips version " + version + " is current");
        } else if (have > version) {
            out = status(3, "Tips version " + have + " is unknown; the server has " + version);
        } else {
            out = status(1, null);
            out.addProperty("tips", StubServer.GSON.toJson(tips.get("vocabulary")));
        }
        out.addProperty("version", version);
        return ok(out);
    }

    private Reply avatars(Request r) {
        int have = integer(r.json(), "avatarVersion", 0);
        if (registry.accounts.isEmpty()) return ok(status(2, "No avatars"));
        if (have == avatars.version) return ok(status(3, "Avatars are up to date"));
        JsonObject out = status(1, null);
        out.addProperty("avatarVersion", avatars.version);
        out.addProperty("url", r.base + "/avatars/avatars_" + avatars.version + ".zip");
        out.addProperty("crc", avatars.crc);
        return ok(out);
    }

    private Reply ranking(Request r) {
        r.json();
        List<Registry.Rank> ranks = registry.ranking();
        if (ranks.isEmpty()) return ok(status(2, "No drivers to rank"));
        JsonArray a = new JsonArray();
        for (Registry.Rank k : ranks.subList(0, Math.min(3, ranks.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("driver_rank", k.place);
            o.addProperty("screen_name", k.account.screenName());
            o.addProperty("avatarID", String.valueOf(k.account.avatarId));
            a.add(o);
        }
        JsonObject out = status(1, null);
        out.add("ranking", a);
        return ok(out);
    }

    /** 1 = un-enrolled, 2 = enrolled, 0 = unknown driver. */
    private Reply checkEnrollment(Request r) {
        Driver d = registry.find(r.json());
        if (d == null) return refuse("Unknown driver");
        return ok(d.enrolled ? status(2, "Driver " + d.id + " is enrolled") : status(1, "Driver " + d.id + " is un-enrolled"));
    }

    // ---- uploads -------------------------------------------------------------------------

    /**
     * Stores an uploaded file under uploads/<driver id>/, after checking its crc_code (when sent)
     * and that a .zip is a zip. A session file (MyEventsJson) also records its trip.
     */
    private Reply upload(Request r, String kind) {
        Multipart mp = r.multipart();
        Multipart.Part file = mp.part("file");
        if (file == null || file.filename == null) return refuse("No file part");
        String title = mp.field("title");
        String name = new File(title != null && !title.trim().isEmpty() ? title.trim() : file.filename).getName()
                .replaceAll("[^A-Za-z0-9._-]", "_");
        if (file.data.length == 0) return refuse("Empty file " + name);
        Map<String, String> fields = mp.fields();
        String crc = fields.get("crc_code");
        if (crc != null && !crc.trim().isEmpty()) {
            CRC32 c = new CRC32();
            c.update(file.data);
            long sent;
            try {
                sent = Long.parseLong(crc.trim(), 16);
            } catch (NumberFormatException e) {
                return refuse("Unreadable crc_code " + crc);
            }
            if (sent != c.getValue()) {
                return refuse("crc_code " + crc + " does not match " + name + " (" + Long.toHexString(c.getValue()) + ")");
            }
        }
        JsonObject doc = null;
        if (name.endsWith(".zip")) {
            String first = firstZipEntry(file.data);
            if (first == null) return refuse(name + " is not a zip archive");
            doc = tryParse(first);
        } else {
            doc = tryParse(new String(file.data, StandardCharsets.UTF_8));
        }
        JsonObject fieldDoc = new JsonObject();
        fields.forEach(fieldDoc::addProperty);
        Driver d = registry.find(fieldDoc);
        if (d == null && doc != null) d = registry.find(doc);
        File dir = new File(new File(dataDir, "uploads"), d == null ? "unknown" : String.valueOf(d.id));
        write(new File(dir, name), file.data);
        if (fields.size() > 1) {
            write(new File(dir, name + ".fields.json"), StubServer.GSON.toJson(fieldDoc).getBytes(StandardCharsets.UTF_8));
        }
        if (d != null) {
            List<String> list = d.uploads.computeIfAbsent(kind, k -> new java.util.ArrayList<>());
            if (!list.contains(name)) list.add(name);
            if (kind.equals("session") && doc != null && doc.has("Summary")) recordTrip(d, doc);
        }
        return ok(status(1, "Stored " + name + " (" + file.data.length + " bytes) for "
                + (d == null ? "an unknown driver" : "driver " + d.id)));
    }

    private static void recordTrip(Driver d, JsonObject doc) {
        JsonObject summary = doc.getAsJsonObject("Summary");
        Registry.Trip t = new Registry.Trip();
        try {
            t.startTs = Long.parseLong(str(doc, "startDT_TS"));
        } catch (NumberFormatException | NullPointerException e) {
            return;
        }
        try {
            t.detectionTs = Long.parseLong(str(doc, "detectionDT_TS"));
        } catch (NumberFormatException | NullPointerException e) {
            t.detectionTs = t.startTs;
        }
        try {
            t.miles = Double.parseDouble(str(summary, "miles"));
        } catch (NumberFormatException | NullPointerException e) {
            t.miles = 0;
        }
        JsonObject scores = summary.has("scores") && summary.get("scores").isJsonObject() ? summary.getAsJsonObject("scores") : null;
        t.score = integer(scores, "DrivingScore", 0);
        JsonElement speed = summary.get("speedInfo");
        if (speed != null && speed.isJsonArray() && speed.getAsJsonArray().size() == 3) {
            try {
                t.maxSpeedMph = speed.getAsJsonArray().get(2).getAsDouble();
            } catch (RuntimeException ignored) {
                // not a number
            }
        }
        d.trips.put(t.startTs, t);
    }

    private static String firstZipEntry(byte[] data) {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            ZipEntry e = zin.getNextEntry();
            return e == null ? null : new String(zin.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static JsonObject tryParse(String text) {
        try {
            return StubServer.parseObject(text);
        } catch (StubServer.BadRequest e) {
            return null;
        }
    }

    static void write(File f, byte[] data) {
        try {
            Files.createDirectories(f.getParentFile().toPath());
            Files.write(f.toPath(), data);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void delete(File dir) {
        if (!dir.exists()) return;
        try (Stream<java.nio.file.Path> s = Files.walk(dir.toPath())) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
