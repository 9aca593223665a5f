// Stand-in for the backend ("mobile gateway") server: the accounts, policies and config groups it
// reads from its data files, and the drivers it registers and what they sent.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Registry {

    /** A person the server may sign in, as accounts.json lists them. */
    static final class Account {
        final JsonObject data;
        /** 1-based place in accounts.json; names the avatar file "<avatarId>.png". */
        final int avatarId;

        Account(JsonObject data, int avatarId) {
            this.data = data;
            this.avatarId = avatarId;
        }

        String get(String key) {
            JsonElement e = data.get(key);
            return e == null || e.isJsonNull() ? "" : e.getAsString();
        }

        String guid() { return get("driverGUID"); }
        String email() { return get("email"); }
        String screenName() { return get("screenName"); }
        String policyNo() { return get("policy"); }
        int group() { return data.get("configGroup").getAsInt(); }

        boolean hasProvider(String provider) {
            JsonArray a = data.getAsJsonArray("providers");
            return a != null && a.contains(new JsonPrimitive(provider));
        }
    }

    /** A trip as the session upload (MyEventsJson) describes it. */
    static final class Trip {
        long startTs;
        long detectionTs;
        double miles;
        int score;
        double maxSpeedMph;
    }

    /** A registered driver: an account on a device, and what it sent. */
    static final class Driver {
        final Account account;
        final int id;
        boolean enrolled = true;
        String imei;
        LocalDate registeredOn;
        JsonObject registration;
        String authToken;
        LocalDate authTokenExpiry;
        JsonObject facebook;
        final List<JsonObject> geolocations = new ArrayList<>();
        final List<JsonObject> bluetooth = new ArrayList<>();
        final List<JsonObject> feedback = new ArrayList<>();
        /** Trip types the app sent, by trip detection time. */
        final Map<Long, Integer> tripTypes = new TreeMap<>();
        /** Trips from session uploads, by start time. */
        final Map<Long, Trip> trips = new TreeMap<>();
        /** Uploaded file names, by kind. */
        final Map<String, List<String>> uploads = new TreeMap<>();

        Driver(Account account, int id) {
            this.account = account;
            this.id = id;
        }
    }

    /** One line of the ranking. */
    static final class Rank {
        final Account account;
        final int trips;
        final double miles;
        final double averageScore;
        int place;

        Rank(Account account, Driver driver) {
            this.account = account;
            this.trips = driver == null ? 0 : driver.trips.size();
            double m = 0, s = 0;
            if (driver != null) {
                for (Trip t : driver.trips.values()) {
                    m += t.miles;
                    s += t.score;
                }
            }
            this.miles = m;
            this.averageScore = trips == 0 ? 0 : s / trips;
        }
    }

    private final File files;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, JsonObject> policies = new LinkedHashMap<>();
    final Map<Integer, JsonObject> groups = new LinkedHashMap<>();
    private final Map<String, Driver> byGuid = new HashMap<>();
    private final Map<Integer, Driver> byId = new HashMap<>();
    private final Map<String, Driver> byImei = new HashMap<>();
    /** Device ids that signed in through a provider page, and who they signed in as. */
    final Map<String, Account> deviceLinks = new HashMap<>();
    private int nextId;

    Registry(File files) {
        this.files = files;
        load();
    }

    void load() {
        accounts.clear();
        policies.clear();
        groups.clear();
        byGuid.clear();
        byId.clear();
        byImei.clear();
        deviceLinks.clear();
        nextId = 1001;
        String accountsFile = System.getProperty("stub.accounts");
        JsonObject acc = read(accountsFile != null ? new File(accountsFile) : new File(files, "accounts.json"));
        int n = 0;
        for (JsonElement e : acc.getAsJsonArray("accounts")) {
            accounts.add(new Account(e.getAsJsonObject(), ++n));
        }
        for (JsonElement e : acc.getAsJsonArray("policies")) {
            policies.put(e.getAsJsonObject().get("PolicyNo").getAsString(), e.getAsJsonObject());
        }
        for (JsonElement e : read(new File(files, "config.json")).getAsJsonArray("groups")) {
            groups.put(e.getAsJsonObject().get("ConfigGroup").getAsInt(), e.getAsJsonObject());
        }
        for (Account a : accounts) {
            if (!policies.containsKey(a.policyNo())) throw new IllegalStateException(a.email() + ": no policy " + a.policyNo());
            if (!groups.containsKey(a.group())) throw new IllegalStateException(a.email() + ": no config group " + a.group());
        }
    }

    static JsonObject read(File f) {
        try {
            return StubServer.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server data file missing: " + f.getAbsolutePath(), e);
        }
    }

    Account login(String email, String password) {
        for (Account a : accounts) {
            if (a.email().equalsIgnoreCase(email.trim()) && a.get("password").equals(password)) return a;
        }
        return null;
    }

    Account accountByGuid(String guid) {
        for (Account a : accounts) {
            if (a.guid().equalsIgnoreCase(guid)) return a;
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account a : accounts) {
            if (a.email().equalsIgnoreCase(email)) return a;
        }
        return null;
    }

    Driver driverOf(Account a) {
        return byGuid.get(a.guid().toLowerCase());
    }

    List<Account> onPolicy(String policyNo) {
        List<Account> l = new ArrayList<>();
        for (Account a : accounts) {
            if (a.policyNo().equals(policyNo)) l.add(a);
        }
        return l;
    }

    /** Registers the account's driver on a device; a driver registering again keeps its id. */
    Driver register(Account a, String imei) {
        Driver d = driverOf(a);
        if (d == null) {
            d = new Driver(a, nextId++);
            byGuid.put(a.guid().toLowerCase(), d);
            byId.put(d.id, d);
        }
        d.enrolled = true;
        d.registeredOn = LocalDate.now();
        if (imei != null && !imei.isEmpty()) {
            d.imei = imei;
            byImei.put(imei, d);
        }
        return d;
    }

    private static final String[] ID_KEYS = {"id", "driverid", "driver_id", "userid", "user_id"};
    private static final String[] GUID_KEYS = {"driverguid", "driver_guid", "guid", "pushdevicekey"};
    private static final String[] DEVICE_KEYS = {"imei", "deviceid", "device_id"};

    /** The places of a request body that may name the driver: phoneData, driverData, the body. */
    static List<JsonObject> scopes(JsonObject body) {
        List<JsonObject> l = new ArrayList<>();
        for (String key : new String[]{"phoneData", "driverData"}) {
            JsonElement e = body.get(key);
            if (e != null && e.isJsonObject()) {
                l.add(e.getAsJsonObject());
            } else if (e != null && e.isJsonPrimitive()) {
                try {
                    l.add(StubServer.parseObject(e.getAsString()));
                } catch (StubServer.BadRequest ignored) {
                    // not JSON text
                }
            }
        }
        l.add(body);
        return l;
    }

    static String value(List<JsonObject> scopes, String[] keys) {
        for (JsonObject o : scopes) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                for (String k : keys) {
                    if (e.getKey().equalsIgnoreCase(k) && e.getValue().isJsonPrimitive()) {
                        String v = e.getValue().getAsString().trim();
                        if (!v.isEmpty() && !v.equals("0")) return v;
                    }
                }
            }
        }
        return null;
    }

    /** The driver a request names: by its user id, else its driver GUID, else its device id. */
    Driver find(JsonObject body) {
        List<JsonObject> s = scopes(body);
        for (JsonObject o : s) {
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                for (String k : ID_KEYS) {
                    if (e.getKey().equalsIgnoreCase(k) && e.getValue().isJsonPrimitive()) {
                        try {
                            Driver d = byId.get(Integer.parseInt(e.getValue().getAsString().trim()));
                            if (d != null) return d;
                        } catch (NumberFormatException ignored) {
                            // not a driver id
                        }
                    }
                }
            }
        }
        String guid = value(s, GUID_KEYS);
        if (guid != null && byGuid.containsKey(guid.toLowerCase())) return byGuid.get(guid.toLowerCase());
        String device = value(s, DEVICE_KEYS);
        return device == null ? null : byImei.get(device);
    }

    Driver byId(String id) {
        try {
            return byId.get(Integer.parseInt(id.trim()));
        } catch (NumberFormatException | NullPointerException e) {
            return null;
        }
    }

    /**
     * The account a registration is for: its driver GUID, the account whose Facebook link is that
     * id (the Facebook stand-in reports the account's email), a known driver, or a linked device.
     */
    Account accountFor(JsonObject body) {
        List<JsonObject> s = scopes(body);
        String guid = value(s, GUID_KEYS);
        if (guid != null && accountByGuid(guid) != null) return accountByGuid(guid);
        Account facebook = guid == null ? null : accountByEmail(guid);
        if (facebook != null && facebook.hasProvider("facebook")) return facebook;
        Driver d = find(body);
        if (d != null) return d.account;
        String device = value(s, DEVICE_KEYS);
        return device == null ? null : deviceLinks.get(device);
    }

    /**
     * Every account's driver that is not un-enrolled, best first: drivers with trips before those
     * without, then by average trip score, miles and screen name.
     */
    List<Rank> ranking() {
        List<Rank> l = new ArrayList<>();
        for (Account a : accounts) {
            Driver d = driverOf(a);
            if (d != null && !d.enrolled) continue;
            l.add(new Rank(a, d));
        }
        l.sort(Comparator.comparingInt((Rank r) -> r.trips > 0 ? 0 : 1)
                .thenComparing((Rank r) -> -r.averageScore)
                .thenComparing((Rank r) -> -r.miles)
                .thenComparing(r -> r.account.screenName()));
        for (int i = 0; i < l.size(); i++) l.get(i).place = i + 1;
        return l;
    }
}
