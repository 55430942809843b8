package stubserver;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Everything the stand-in remembers while it runs: users, sessions, SMS codes, served files, the
 * mutable copy of the seed config, per-area tables (orders, coins, likes, records, ...) and the
 * gateway switches (maintenance, a service down).
 */
public final class State {
    public static final class User {
        public final String id;
        public final String numId;
        public volatile String phone;
        public volatile String password;
        public volatile String fullname;
        public volatile int grade;
        public volatile String portrait = "";
        public volatile String penMac = "";
        public volatile String penName = "";

        User(String id, String numId, String phone, String password) {
            this.id = id;
            this.numId = numId;
            this.phone = phone;
            this.password = password;
            this.fullname = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        }

        /** The user as the app's UserInfo reads it. */
        public JsonObject toJson() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("num_id", numId);
            o.addProperty("fullname", fullname);
            o.addProperty("grade", grade);
            o.addProperty("phone", phone);
            o.addProperty("pwd_status", password != null && !password.isEmpty());
            o.addProperty("portrait", portrait);
            JsonObject pen = new JsonObject();
            pen.addProperty("mac", penMac);
            pen.addProperty("mac_name", penName);
            o.add("data", pen);
            return o;
        }
    }

    public static final class Session {
        public final String id;
        public final String jwt;
        public final String userId;

        Session(String id, String jwt, String userId) {
            this.id = id;
            this.jwt = jwt;
            this.userId = userId;
        }
    }

    public static final class StoredFile {
        public final String contentType;
        public final byte[] bytes;

        StoredFile(String contentType, byte[] bytes) {
            this.contentType = contentType;
            this.bytes = bytes;
        }
    }

    private final long startedAt = System.currentTimeMillis();
    private final JsonObject config;
    private final SecureRandom random = new SecureRandom();
    private final AtomicLong ids = new AtomicLong(1000);
    private final Map<String, User> users = new ConcurrentHashMap<>();
    private final Map<String, String> userIdByPhone = new ConcurrentHashMap<>();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();
    private final Map<String, Map<String, JsonObject>> tables = new ConcurrentHashMap<>();
    private final Map<String, Integer> coins = new ConcurrentHashMap<>();
    private final Map<String, Integer> servicesDown = new ConcurrentHashMap<>();
    private volatile boolean maintenance;

    State(SeedData data) {
        this.config = data.object("config.json").deepCopy();
    }

    public long startedAt() {
        return startedAt;
    }

    /** The seed config (config.json) as this run holds it; tests may change it. */
    public JsonObject config() {
        return config;
    }

    public String nextId(String prefix) {
        return prefix + ids.incrementAndGet();
    }

    public String token(String prefix) {
        byte[] b = new byte[12];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    // users and sessions

    public synchronized User createUser(String phone, String password) {
        if (userIdByPhone.containsKey(phone)) {
            throw new IllegalStateException("phone already registered: " + phone);
        }
        String id = nextId("u");
        User user = new User(id, String.valueOf(ids.get()), phone, password);
        users.put(id, user);
        userIdByPhone.put(phone, id);
        return user;
    }

    public User user(String id) {
        return id == null ? null : users.get(id);
    }

    public User userByPhone(String phone) {
        String id = phone == null ? null : userIdByPhone.get(phone);
        return user(id);
    }

    /** Moves the user to another phone number; false when that number belongs to someone else. */
    public synchronized boolean changePhone(User user, String phone) {
        String owner = userIdByPhone.get(phone);
        if (owner != null && !owner.equals(user.id)) {
            return false;
        }
        if (user.phone != null) {
            userIdByPhone.remove(user.phone);
        }
        userIdByPhone.put(phone, user.id);
        user.phone = phone;
        return true;
    }

    public Session openSession(User user) {
        Session s = new Session(token("s"), token("jwt."), user.id);
        sessions.put(s.id, s);
        return s;
    }

    /** The live session with this id, or null; a given Authorization must be its token. */
    public Session session(String id, String jwt) {
        Session s = id == null ? null : sessions.get(id);
        if (s == null || (jwt != null && !jwt.isEmpty() && !jwt.equals(s.jwt))) {
            return null;
        }
        return s;
    }

    public void expireSession(String id) {
        sessions.remove(id);
    }

    public void expireSessions(String userId) {
        sessions.values().removeIf(s -> s.userId.equals(userId));
    }

    // SMS codes: kept here instead of being sent to a phone

    public String issueSmsCode(String phone) {
        String code = String.format("%04d", random.nextInt(10_000));
        smsCodes.put(phone, code);
        return code;
    }

    public String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** True when the code is the one last sent to the phone; a used code is gone. */
    public boolean useSmsCode(String phone, String code) {
        return code != null && smsCodes.remove(phone, code);
    }

    // files the server hands out (images, packages, uploads)

    public void putFile(String path, String contentType, byte[] bytes) {
        files.put(path, new StoredFile(contentType, bytes));
    }

    public StoredFile file(String path) {
        return files.get(path);
    }

    // coin balances (in fen), shared by the pay routes and the account pages

    /** The user's coin balance. */
    public int coins(String userId) {
        return coins.getOrDefault(userId, 0);
    }

    /** Adds delta (negative to spend); false, changing nothing, when the balance would go below 0. */
    public synchronized boolean addCoins(String userId, int delta) {
        int now = coins(userId) + delta;
        if (now < 0) {
            return false;
        }
        coins.put(userId, now);
        return true;
    }

    /** A named table of records (orders, coins, likes, ...), keyed by record id. */
    public Map<String, JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ConcurrentHashMap<>());
    }

    // gateway switches

    public boolean maintenance() {
        return maintenance;
    }

    public void maintenance(boolean on) {
        maintenance = on;
    }

    public Integer serviceDown(String service) {
        return servicesDown.get(service);
    }

    /** Makes the gateway answer every request of the service with this HTTP status; null clears it. */
    public void serviceDown(String service, Integer httpStatus) {
        if (httpStatus == null) {
            servicesDown.remove(service);
        } else {
            servicesDown.put(service, httpStatus);
        }
    }
}
