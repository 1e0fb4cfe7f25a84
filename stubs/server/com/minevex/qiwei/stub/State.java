// Part of the server stand-in (the app's server cannot be had): everything it knows, in memory,
// loaded at start from the seed data file (stubs/server/seed.json, or the file named by the system
// property qiwei.seed) and changed by the requests. The server runs one request at a time while
// holding this object's lock, so endpoints need no locking of their own.
package com.minevex.qiwei.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public final class State {

    static final Gson GSON = new Gson();

    /** A person who can log in; info holds id, phone, name, pinyin, gender, signature, gravatar, email. */
    public static final class User {
        public final JsonObject info;
        public long updated;

        User(JsonObject info) {
            this.info = info;
        }

        public String id() {
            return info.get("id").getAsString();
        }
    }

    /** One user's place in a corp: roles, work, joinTime. */
    public static final class Member {
        public final String userId;
        public final JsonObject info;
        public long updated;

        Member(String userId, JsonObject info) {
            this.userId = userId;
            this.info = info;
        }
    }

    /** A group (department): id, name, pinyin, parentId, pos, logoUrl and staffs [{id, pos, work}]. */
    public static final class Group {
        public final JsonObject info;
        public long updated;

        Group(JsonObject info) {
            this.info = info;
        }

        public long id() {
            return info.get("id").getAsLong();
        }
    }

    /** A corp: info is its wire form (corpId, corpName, shortName, …) without staff and groups. */
    public static final class Corp {
        public final JsonObject info;
        public long updated;
        public final Map<String, Member> staff = new LinkedHashMap<>();
        public final Map<Long, Group> groups = new LinkedHashMap<>();

        Corp(JsonObject info) {
            this.info = info;
        }

        public String id() {
            return info.get("corpId").getAsString();
        }
    }

    private final JsonObject seed;
    private long clock;
    private final SecureRandom random = new SecureRandom();

    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Corp> corps = new LinkedHashMap<>();
    /** Chat messages in their wire form plus "to" (one user id) or "members" (user ids) and "sid". */
    public final List<JsonObject> messages = new ArrayList<>();
    public final JsonObject version;
    public final JsonObject appConfig;

    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, JsonObject> pushSigns = new HashMap<>();
    private final Map<Class<?>, Object> parts = new HashMap<>();

    State(File seedFile) throws Exception {
        seed = new JsonParser().parse(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        long start = tick();
        for (JsonElement e : array(seed, "users")) {
            User u = new User(e.getAsJsonObject().deepCopy());
            u.updated = start;
            users.put(u.id(), u);
        }
        for (JsonElement e : array(seed, "corps")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            JsonArray staff = array(o, "staff");
            JsonArray groups = array(o, "groups");
            o.remove("staff");
            o.remove("groups");
            Corp c = new Corp(o);
            c.updated = start;
            for (JsonElement s : staff) {
                JsonObject m = s.getAsJsonObject();
                Member member = new Member(m.get("id").getAsString(), m);
                member.updated = start;
                c.staff.put(member.userId, member);
            }
            for (JsonElement g : groups) {
                Group group = new Group(g.getAsJsonObject());
                group.updated = start;
                c.groups.put(group.id(), group);
            }
            corps.put(c.id(), c);
        }
        for (JsonElement e : array(seed, "messages")) {
            messages.add(e.getAsJsonObject().deepCopy());
        }
        version = seed.has("version") ? seed.getAsJsonObject("version").deepCopy() : new JsonObject();
        appConfig = seed.has("appConfig") ? seed.getAsJsonObject("appConfig").deepCopy() : new JsonObject();
    }

    /** The seed file as read, for parts that keep their own seed sections. */
    public JsonObject seed() {
        return seed;
    }

    /**
     * A part of the state that another module keeps (one object per class), made on first use.
     */
    @SuppressWarnings("unchecked")
    public synchronized <T> T part(Class<T> type, Supplier<T> make) {
        Object p = parts.get(type);
        if (p == null) {
            p = make.get();
            parts.put(type, p);
        }
        return (T) p;
    }

    /** The server's clock in ms; strictly increasing, so "changed after t" never misses a change. */
    public synchronized long tick() {
        clock = Math.max(clock + 1, System.currentTimeMillis());
        return clock;
    }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) {
            if (phone != null && phone.equals(Call.str(u.info, "phone"))) {
                return u;
            }
        }
        return null;
    }

    /** Makes and keeps a new 6-digit code for phone; the last one made is the one that counts. */
    public synchronized String newCode(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        return code;
    }

    /** The code waiting for phone, or null. */
    public synchronized String code(String phone) {
        return codes.get(phone);
    }

    /** True when code is the one waiting for phone; a matched code is used up. */
    public synchronized boolean takeCode(String phone, String code) {
        if (code != null && code.equals(codes.get(phone))) {
            codes.remove(phone);
            return true;
        }
        return false;
    }

    public synchronized String issueToken(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    public synchronized String userOfToken(String token) {
        return tokens.get(token);
    }

    public synchronized void setPushSign(String userId, JsonObject sign) {
        pushSigns.put(userId, sign);
    }

    /** {key, channelId, deviceId} as the user's last sign set gave it, or null. */
    public synchronized JsonObject pushSign(String userId) {
        return pushSigns.get(userId);
    }

    public synchronized List<Corp> corpsOf(String userId) {
        List<Corp> list = new ArrayList<>();
        for (Corp c : corps.values()) {
            if (c.staff.containsKey(userId)) {
                list.add(c);
            }
        }
        return list;
    }

    /** Whether userId is a staff of corpId (false for no such corp). */
    public synchronized boolean member(String corpId, String userId) {
        Corp corp = corpId == null ? null : corps.get(corpId);
        return corp != null && corp.staff.containsKey(userId);
    }

    /** The user's name, or the id itself for no such user. */
    public synchronized String name(String userId) {
        User u = users.get(userId);
        return u == null ? userId : Call.str(u.info, "name");
    }

    static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }
}
