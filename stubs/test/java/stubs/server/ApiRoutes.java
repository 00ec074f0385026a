package stubs.server;

// Part of the local replacement of the app's web back end (the real one can't be had): the REST
// endpoints that com.telsano.api calls, under <base>/api. State lives for the run: accounts,
// sessions (cookie "sid"), vehicles, trip samples, reports, unit lists, appointments. JSON keys
// are the @SerializedName keys of com.telsano.data; dates use the form of DateUtils2.

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;

import stubs.server.HttpBackend.Reply;
import stubs.server.HttpBackend.Request;

final class ApiRoutes implements HttpBackend.Routes {

    static final String WRONG_LOGIN = "登录名或密码错误";

    static final class Account {
        String name;
        String passwordHash;
        JsonObject profile = new JsonObject();
        /** Vehicles (DriveSnapshot) by the record id of their "f" part. */
        Map<String, JsonObject> vehicles = new LinkedHashMap<String, JsonObject>();
        Set<String> externals = new HashSet<String>();
        Map<String, List<Stored>> myUnits = new HashMap<String, List<Stored>>();
        Map<String, Date> myUnitsTime = new HashMap<String, Date>();
        Date updated = new Date();
        int reportedLevel = 1;
    }

    /** A JSON record with its binary payload. */
    static final class Stored {
        String owner;
        JsonObject json;
        byte[] data;
        byte[] image;
        Date time = new Date();
        int downloads;
        Set<String> holders = new HashSet<String>();
        int status;
    }

    static final class Code {
        String code;
        String noise;
        long expires;
    }

    private final PublicData data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    /** ext account "type/id" to account name. */
    private final Map<String, String> externals = new HashMap<String, String>();
    /** vehicle id to account name. */
    private final Map<String, String> vehicleOwners = new HashMap<String, String>();
    private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
    private final Map<String, Stored> samples = new LinkedHashMap<String, Stored>();
    private final Map<String, Stored> reports = new LinkedHashMap<String, Stored>();
    private final Map<String, List<Stored>> appointments = new HashMap<String, List<Stored>>();
    private final Map<String, Stored> liveInspections = new HashMap<String, Stored>();
    private final Map<String, Map<String, Stored>> catalogs = new HashMap<String, Map<String, Stored>>();
    private final Map<String, Integer> skinDownloads = new HashMap<String, Integer>();
    private final Map<String, Code> codes = new HashMap<String, Code>();
    /** Verification codes "sent" by SMS: mobile to the last code, read by tests and the runner. */
    final Map<String, String> smsOutbox = Collections.synchronizedMap(new LinkedHashMap<String, String>());

    ApiRoutes(PublicData data) {
        this.data = data;
    }

    @Override
    public synchronized Reply handle(Request r) throws Exception {
        String top = r.seg(0);
        if (top == null) {
            return Reply.error(404, "not found");
        }
        switch (top) {
            case "auth":
                return auth(r);
            case "owner":
                return owner(r);
            case "ext_accounts":
                return extAccounts(r);
            case "vehicles":
                return vehicles(r);
            case "liveinspections":
                return liveInspections(r);
            case "units":
                return units(r);
            case "skins":
                return skins(r);
            case "sps":
                return serviceProviders(r);
            case "public":
                return publicData(r);
            default:
                return Reply.error(404, "not found");
        }
    }

    // ---------------------------------------------------------------- accounts

    private Reply auth(Request r) {
        String what = r.seg(1);
        JsonObject body = object(r);
        if (r.method.equals("PUT") && (what == null || what.equals("yun_jing"))) {
            Account a = accounts.get(str(body, "n"));
            if (a == null || !a.passwordHash.equals(str(body, "p"))) {
                return Reply.error(401, WRONG_LOGIN);
            }
            return loggedIn(a, resultBundle(a));
        }
        if (r.method.equals("PUT") && "ext_account".equals(what)) {
            String name = externals.get(str(body, "n") + "/" + str(body, "i"));
            if (name == null || str(body, "c") == null) {
                return Reply.error(401, "帐号不存在");
            }
            return loggedIn(accounts.get(name), resultBundle(accounts.get(name)));
        }
        if ("password".equals(what) && r.method.equals("POST")) {
            Account a = accounts.get(str(body, "n"));
            String mobile = str(body, "m");
            if (a == null) {
                return Reply.error(404, "用户不存在");
            }
            String phone = str(a.profile, "p");
            if (mobile == null || (phone != null && phone.length() > 0 && !phone.equals(mobile))) {
                return Reply.error(400, "手机号与帐号不符");
            }
            Code c = new Code();
            c.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            c.noise = UUID.randomUUID().toString();
            c.expires = System.currentTimeMillis() + 30 * 60 * 1000L;
            codes.put(a.name, c);
            smsOutbox.put(mobile, c.code);
            JsonObject m = new JsonObject();
            m.addProperty("e", c.expires);
            m.addProperty("n", c.noise);
            return Reply.json(m);
        }
        if ("password".equals(what) && r.method.equals("PUT")) {
            Account a = accounts.get(str(body, "n"));
            Code c = a == null ? null : codes.get(a.name);
            JsonObject v = body.has("v") && body.get("v").isJsonObject() ? body.getAsJsonObject("v") : new JsonObject();
            if (c == null || c.expires < System.currentTimeMillis() || !c.code.equals(str(v, "c"))
                    || !c.noise.equals(str(v, "n")) || str(body, "p") == null) {
                JsonObject error = new JsonObject();
                error.addProperty("message", "验证码错误");
                JsonObject state = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(new JsonPrimitive("验证码错误"));
                state.add("model.vcode.code", list);
                error.add("modelState", state);
                Reply reply = Reply.json(error);
                reply.status = 400;
                return reply;
            }
            codes.remove(a.name);
            a.passwordHash = str(body, "p");
            return Reply.empty();
        }
        return Reply.error(404, "not found");
    }

    private Reply loggedIn(Account a, JsonElement json) {
        String sid = UUID.randomUUID().toString();
        sessions.put(sid, a.name);
        Reply reply = Reply.json(json);
        reply.headers.put("Set-Cookie", "sid=" + sid + "; Path=/");
        return reply;
    }

    private JsonObject resultBundle(Account a) {
        JsonObject o = new JsonObject();
        o.add("i", a.profile);
        o.add("s", section(a));
        JsonArray v = new JsonArray();
        for (JsonObject vehicle : a.vehicles.values()) {
            v.add(vehicle);
        }
        o.add("v", v);
        return o;
    }

    /** The owner's score status: distance and time summed from his stored samples, a point per km. */
    private JsonObject section(Account a) {
        long distance = 0, time = 0;
        int trips = 0;
        for (Stored s : samples.values()) {
            if (s.owner.equals(a.name)) {
                distance += intOf(s.json, "tm");
                time += intOf(s.json, "tt");
                trips++;
            }
        }
        int score = (int) (distance / 1000);
        int level = 1 + score / 500;
        JsonObject o = new JsonObject();
        o.addProperty("m", distance);
        o.addProperty("t", time);
        o.addProperty("l", level);
        o.addProperty("p", score);
        o.addProperty("u", level > a.reportedLevel);
        a.reportedLevel = level;
        o.addProperty("n", a.name);
        JsonArray branches = new JsonArray();
        JsonObject tripPoints = new JsonObject();
        tripPoints.addProperty("n", "trips");
        tripPoints.addProperty("p", trips);
        branches.add(tripPoints);
        o.add("b", branches);
        o.addProperty("st", PublicData.formatDate(a.updated));
        return o;
    }

    private Account session(Request r) {
        String name = r.sessionId == null ? null : sessions.get(r.sessionId);
        return name == null ? null : accounts.get(name);
    }

    private Reply owner(Request r) {
        JsonObject body = object(r);
        if (r.method.equals("POST") && r.size() == 1) {
            JsonObject credentials = body.has("l") ? body.getAsJsonObject("l") : new JsonObject();
            String name = str(credentials, "n"), password = str(credentials, "p");
            if (name == null || name.length() == 0 || password == null || password.length() == 0) {
                return Reply.error(400, "用户名或密码为空");
            }
            if (accounts.containsKey(name)) {
                return Reply.error(409, "该用户名已被注册");
            }
            Account a = new Account();
            a.name = name;
            a.passwordHash = password;
            if (body.has("i") && body.get("i").isJsonObject()) {
                a.profile = body.getAsJsonObject("i");
            }
            accounts.put(name, a);
            if (body.has("v") && body.get("v").isJsonArray()) {
                for (JsonElement v : body.getAsJsonArray("v")) {
                    putVehicle(a, v.getAsJsonObject());
                }
            }
            return loggedIn(a, section(a));
        }
        Account a = session(r);
        if (a == null) {
            return Reply.error(401, "未登录");
        }
        String what = r.seg(1);
        if (r.method.equals("PUT") && what == null) {
            a.profile = body;
            a.updated = new Date();
            return Reply.json(section(a));
        }
        if (r.method.equals("PUT") && what.equals("sync")) {
            if (body.has("i") && body.get("i").isJsonObject()) {
                a.profile = body.getAsJsonObject("i");
            }
            if (body.has("v") && body.get("v").isJsonArray()) {
                for (JsonElement v : body.getAsJsonArray("v")) {
                    Reply refused = putVehicle(a, v.getAsJsonObject());
                    if (refused != null) {
                        return refused;
                    }
                }
            }
            a.updated = new Date();
            return Reply.json(section(a));
        }
        if (r.method.equals("PUT") && what.equals("password")) {
            if (!a.passwordHash.equals(str(body, "o"))) {
                return Reply.error(400, "原密码错误");
            }
            a.passwordHash = str(body, "n");
            return Reply.empty();
        }
        if (what.equals("avatar") && r.method.equals("GET") && r.size() == 3) {
            byte[] image = avatars.get(r.seg(2));
            return image == null ? Reply.error(404, "头像不存在") : Reply.bytes(image, "image/png");
        }
        if (what.equals("avatar") && r.method.equals("PUT")) {
            return storeAvatar(r, a, "owner-" + a.name);
        }
        return Reply.error(404, "not found");
    }

    private Reply storeAvatar(Request r, Account a, String id) {
        Bodies.Part part = r.body.parts.get("avatar");
        if (part == null || part.data.length == 0) {
            return Reply.error(400, "没有图片");
        }
        avatars.put(id, part.data);
        JsonObject o = section(a);
        o.addProperty("d", id);
        return Reply.json(o);
    }

    private Reply extAccounts(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.error(401, "未登录");
        }
        if (r.method.equals("GET")) {
            JsonArray list = new JsonArray();
            for (String key : a.externals) {
                JsonObject i = new JsonObject();
                i.addProperty("t", key.substring(0, key.indexOf('/')));
                i.addProperty("i", key.substring(key.indexOf('/') + 1));
                list.add(i);
            }
            return Reply.json(list);
        }
        if (r.method.equals("POST")) {
            JsonObject body = object(r);
            String key = str(body, "t") + "/" + str(body, "i");
            String holder = externals.get(key);
            if (holder != null && !holder.equals(a.name)) {
                return Reply.error(409, "该帐号已绑定其他用户");
            }
            externals.put(key, a.name);
            a.externals.add(key);
            return Reply.empty();
        }
        if (r.method.equals("DELETE") && r.size() == 3) {
            String key = r.seg(1) + "/" + r.seg(2);
            if (!a.externals.remove(key)) {
                return Reply.error(404, "帐号未绑定");
            }
            externals.remove(key);
            return Reply.json(new JsonPrimitive(PublicData.formatDate(new Date())));
        }
        return Reply.error(404, "not found");
    }

    // ---------------------------------------------------------------- vehicles

    /** Adds or replaces a DriveSnapshot, keyed by its "f"."id"; null when stored. */
    private Reply putVehicle(Account a, JsonObject snapshot) {
        String id = snapshot.has("f") ? str(snapshot.getAsJsonObject("f"), "id") : null;
        if (id == null || id.length() == 0) {
            return Reply.error(400, "车辆编号为空");
        }
        String owner = vehicleOwners.get(id);
        if (owner != null && !owner.equals(a.name)) {
            return Reply.error(409, "车辆已属于其他用户");
        }
        vehicleOwners.put(id, a.name);
        a.vehicles.put(id, snapshot);
        a.updated = new Date();
        return null;
    }

    private Reply vehicles(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.error(401, "未登录");
        }
        String second = r.seg(1);
        JsonObject body;
        if (second == null) {
            if (!r.method.equals("POST")) {
                return Reply.error(404, "not found");
            }
            Reply refused = putVehicle(a, object(r));
            return refused != null ? refused : Reply.json(section(a));
        }
        if (second.equals("fundamental") && r.method.equals("PUT")) {
            body = object(r);
            JsonObject vehicle = a.vehicles.get(str(body, "id"));
            if (vehicle == null) {
                return Reply.error(404, "车辆不存在");
            }
            vehicle.add("f", body);
            a.updated = new Date();
            return Reply.json(section(a));
        }
        if (second.equals("avatar") && r.method.equals("GET") && r.size() == 3) {
            byte[] image = avatars.get(r.seg(2));
            if (image == null) {
                image = avatars.get("vehicle-" + r.seg(2));
            }
            return image == null ? Reply.error(404, "图片不存在") : Reply.bytes(image, "image/png");
        }
        if (second.equals("samples") && r.method.equals("GET") && "data".equals(r.seg(3))) {
            return storedData(samples.get(r.seg(2)), a);
        }
        if (second.equals("inspectionreports") && r.method.equals("GET") && "data".equals(r.seg(3))) {
            return storedData(reports.get(r.seg(2)), a);
        }
        JsonObject vehicle = a.vehicles.get(second);
        if (vehicle == null) {
            return Reply.error(404, "车辆不存在");
        }
        String third = r.seg(2);
        if (third == null && r.method.equals("DELETE")) {
            a.vehicles.remove(second);
            vehicleOwners.remove(second);
            a.updated = new Date();
            return Reply.json(new JsonPrimitive(PublicData.formatDate(a.updated)));
        }
        if (third == null) {
            return Reply.error(404, "not found");
        }
        if (r.method.equals("PUT") && (third.equals("maintenance") || third.equals("dynamic") || third.equals("device"))) {
            body = object(r);
            if (third.equals("device")) {
                String path = str(body, "p");
                for (Map.Entry<String, String> e : vehicleOwners.entrySet()) {
                    JsonObject other = accounts.get(e.getValue()).vehicles.get(e.getKey());
                    if (path != null && !e.getKey().equals(second) && other.has("b") && other.get("b").isJsonObject()
                            && path.equals(str(other.getAsJsonObject("b"), "p"))) {
                        return Reply.error(409, "设备已绑定其他车辆");
                    }
                }
            }
            vehicle.add(third.equals("maintenance") ? "m" : third.equals("dynamic") ? "d" : "b", body);
            a.updated = new Date();
            return Reply.json(section(a));
        }
        if (third.equals("avatar") && r.method.equals("PUT")) {
            return storeAvatar(r, a, "vehicle-" + second);
        }
        if (third.equals("samples")) {
            return samples(r, a, second);
        }
        if (third.equals("stats") && r.method.equals("GET")) {
            return stats(r, second);
        }
        if (third.equals("inspectionreports")) {
            if (r.method.equals("PUT")) {
                return store(reports, a, second, r, "ts");
            }
            return page(reports, second, r, "ts", "bytime".equals(r.seg(3)));
        }
        if ((third.equals("maintenances") || third.equals("repairs")) && "appointments".equals(r.seg(3))
                || third.equals("rescues") && "requests".equals(r.seg(3))) {
            return appointments(r, a, second + "/" + third);
        }
        return Reply.error(404, "not found");
    }

    private Reply storedData(Stored s, Account a) {
        if (s == null || !s.owner.equals(a.name)) {
            return Reply.error(404, "数据不存在");
        }
        return Reply.bytes(s.data != null ? s.data : new byte[0], "application/octet-stream");
    }

    /** Stores one jsonex record (with its bytes) under its "id", or a new id when it has none. */
    private Reply store(Map<String, Stored> map, Account a, String vid, Request r, String dateKey) {
        JsonObject json = object(r);
        String id = str(json, "id");
        if (id == null || id.length() == 0) {
            id = UUID.randomUUID().toString();
            json.addProperty("id", id);
        }
        Stored s = new Stored();
        s.owner = a.name;
        s.json = json;
        s.data = r.body.binaries.isEmpty() ? null : r.body.binaries.get(0);
        s.json.addProperty("vid", vid);
        map.put(id, s);
        return Reply.empty();
    }

    private Reply samples(Request r, Account a, String vid) {
        if (r.method.equals("POST")) {
            Reply reply = store(samples, a, vid, r, null);
            a.updated = new Date();
            return reply;
        }
        if (r.method.equals("DELETE") && r.seg(3) != null) {
            for (String id : r.seg(3).split(",")) {
                Stored s = samples.get(id);
                if (s != null && vid.equals(str(s.json, "vid"))) {
                    samples.remove(id);
                }
            }
            a.updated = new Date();
            return Reply.empty();
        }
        if (r.method.equals("GET")) {
            return page(samples, vid, r, null, false);
        }
        return Reply.error(404, "not found");
    }

    /** Start time of a record: "dr"."s" of a sample, or the given date key. */
    private static Date recordDate(JsonObject json, String dateKey) {
        if (dateKey == null) {
            JsonObject range = json.has("dr") && json.get("dr").isJsonObject() ? json.getAsJsonObject("dr") : null;
            return range == null ? null : PublicData.parseDate(str(range, "s"));
        }
        return PublicData.parseDate(str(json, dateKey));
    }

    /** A BatchResponse {"c": matches, "i": page} of one vehicle's records within start..end. */
    private Reply page(Map<String, Stored> map, String vid, Request r, String dateKey, boolean newestFirst) {
        Date start = PublicData.parseDate(r.query.get("start"));
        Date end = PublicData.parseDate(r.query.get("end"));
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (Stored s : map.values()) {
            if (!vid.equals(str(s.json, "vid"))) {
                continue;
            }
            Date d = recordDate(s.json, dateKey);
            if (d != null && (start != null && d.before(start) || end != null && d.after(end))) {
                continue;
            }
            JsonObject item = copy(s.json);
            item.remove("vid");
            matches.add(item);
        }
        Collections.sort(matches, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject x, JsonObject y) {
                Date dx = recordDate(x, dateKey), dy = recordDate(y, dateKey);
                long lx = dx == null ? 0 : dx.getTime(), ly = dy == null ? 0 : dy.getTime();
                return newestFirst ? Long.compare(ly, lx) : Long.compare(lx, ly);
            }
        });
        return Reply.json(batch(matches, r));
    }

    private static JsonObject batch(List<JsonObject> matches, Request r) {
        int offset = Math.max(0, r.intParam("offset", 0));
        int limit = r.intParam("limit", matches.size());
        JsonArray items = new JsonArray();
        for (int i = offset; i < matches.size() && (limit <= 0 || i < offset + limit); i++) {
            items.add(matches.get(i));
        }
        JsonObject o = new JsonObject();
        o.addProperty("c", matches.size());
        o.add("i", items);
        return o;
    }

    /**
     * Trip statistics from the stored samples of one vehicle whose start lies in
     * startTime..endTime (unix seconds), in buckets of timespan seconds (one bucket if 0). Binary,
     * little-endian, one record per bucket:
     * travel: int32 bucket start, int32 trips, int32 distance (m), int32 drive time (s);
     * fuelconsumption: int32 bucket start, int32 distance (m), float32 fuel (L), float32 L/100 km.
     */
    private Reply stats(Request r, String vid) {
        String type = r.seg(3);
        if (!"travel".equals(type) && !"fuelconsumption".equals(type)) {
            return Reply.error(404, "not found");
        }
        long from = r.intParam("startTime", 0), to = r.intParam("endTime", Integer.MAX_VALUE);
        long span = r.intParam("timespan", 0);
        if (span <= 0 || to < from) {
            span = Math.max(1, to - from + 1);
        }
        int buckets = (int) Math.min(100000, (to - from) / span + 1);
        int[] trips = new int[buckets], distance = new int[buckets], time = new int[buckets];
        float[] fuel = new float[buckets];
        for (Stored s : samples.values()) {
            Date d = recordDate(s.json, null);
            if (!vid.equals(str(s.json, "vid")) || d == null) {
                continue;
            }
            long t = d.getTime() / 1000;
            if (t < from || t > to) {
                continue;
            }
            int b = (int) ((t - from) / span);
            trips[b]++;
            distance[b] += intOf(s.json, "tm");
            time[b] += intOf(s.json, "tt");
            fuel[b] += floatOf(s.json, "tf") + floatOf(s.json, "if");
        }
        ByteBuffer out = ByteBuffer.allocate(buckets * 16).order(ByteOrder.LITTLE_ENDIAN);
        for (int b = 0; b < buckets; b++) {
            out.putInt((int) (from + b * span));
            if (type.equals("travel")) {
                out.putInt(trips[b]).putInt(distance[b]).putInt(time[b]);
            } else {
                out.putInt(distance[b]).putFloat(fuel[b]).putFloat(distance[b] > 0 ? fuel[b] * 100000f / distance[b] : 0f);
            }
        }
        return Reply.bytes(out.array(), "application/octet-stream");
    }

    private Reply appointments(Request r, Account a, String key) {
        String status = r.seg(4);
        List<Stored> list = appointments.get(key);
        if (list == null) {
            appointments.put(key, list = new ArrayList<Stored>());
        }
        if (r.method.equals("POST")) {
            Stored s = new Stored();
            s.owner = a.name;
            s.json = object(r);
            // Not yet confirmed or checked by the service provider.
            s.json.addProperty("c", false);
            s.status = status == null ? 0 : Integer.parseInt(status);
            list.add(s);
            return Reply.empty();
        }
        Date start = PublicData.parseDate(r.query.get("start"));
        Date end = PublicData.parseDate(r.query.get("end"));
        List<JsonObject> matches = new ArrayList<JsonObject>();
        for (Stored s : list) {
            if (String.valueOf(s.status).equals(status) && (start == null || !s.time.before(start)) && (end == null || !s.time.after(end))) {
                matches.add(s.json);
            }
        }
        return Reply.json(batch(matches, r));
    }

    private Reply liveInspections(Request r) {
        Account a = session(r);
        if (a == null) {
            return Reply.error(401, "未登录");
        }
        if (r.method.equals("PUT") && r.size() == 1) {
            JsonObject notice = object(r);
            Stored s = new Stored();
            s.owner = a.name;
            s.json = notice;
            liveInspections.put(str(notice, "id"), s);
            return Reply.empty();
        }
        Stored session = liveInspections.get(r.seg(1));
        if (r.method.equals("PUT") && "reports".equals(r.seg(2))) {
            if (session == null || !session.owner.equals(a.name)) {
                return Reply.error(404, "检测不存在");
            }
            JsonArray list = r.body.json != null && r.body.json.isJsonArray() ? r.body.json.getAsJsonArray() : new JsonArray();
            session.json.add("reports", list);
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            for (byte[] b : r.body.binaries) {
                if (b != null) {
                    all.write(b, 0, b.length);
                }
            }
            session.data = all.toByteArray();
            return Reply.empty();
        }
        return Reply.error(404, "not found");
    }

    // ---------------------------------------------------------------- unit catalogues

    private Reply units(Request r) {
        String coll = r.seg(1);
        if (!"inspections".equals(coll) && !"dashboards".equals(coll) && !"warnings".equals(coll)) {
            return Reply.error(404, "not found");
        }
        Map<String, Stored> catalog = catalogs.get(coll);
        if (catalog == null) {
            catalogs.put(coll, catalog = new LinkedHashMap<String, Stored>());
        }
        String third = r.seg(2);
        if (r.method.equals("GET") && third != null && (third.equals("bytime") || third.equals("bydownloads") || third.equals("byrecommends"))) {
            List<Stored> items = new ArrayList<Stored>(catalog.values());
            final String sort = third;
            Collections.sort(items, new Comparator<Stored>() {
                @Override
                public int compare(Stored x, Stored y) {
                    if (sort.equals("bytime")) {
                        return y.time.compareTo(x.time);
                    }
                    return sort.equals("bydownloads") ? y.downloads - x.downloads : y.holders.size() - x.holders.size();
                }
            });
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (int i = 0; i < items.size(); i++) {
                JsonObject o = copy(items.get(i).json);
                o.remove("s");
                o.remove("vs");
                o.addProperty("on", String.valueOf(i + 1));
                list.add(o);
            }
            return Reply.json(batch(list, r));
        }
        if (r.method.equals("GET") && "image".equals(third) && r.size() == 4) {
            Stored s = catalog.get(r.seg(3));
            return s == null || s.image == null ? Reply.error(404, "图片不存在") : Reply.bytes(s.image, "image/png");
        }
        if (r.method.equals("GET") && "data".equals(r.seg(3))) {
            Stored s = catalog.get(third);
            if (s == null) {
                return Reply.error(404, "数据不存在");
            }
            s.downloads++;
            return Reply.bytes(s.data != null ? s.data : new byte[0], "application/octet-stream");
        }
        Account a = session(r);
        if (a == null) {
            return Reply.error(401, "未登录");
        }
        if (r.method.equals("GET") && "lastupdatetime".equals(third)) {
            Date d = a.myUnitsTime.get(coll);
            return Reply.json(d == null ? JsonNull.INSTANCE : new JsonPrimitive(PublicData.formatDate(d)));
        }
        if (r.method.equals("GET") && third == null) {
            List<Stored> mine = a.myUnits.get(coll);
            JsonArray list = new JsonArray();
            List<byte[]> binaries = new ArrayList<byte[]>();
            for (Stored s : mine != null ? mine : Collections.<Stored>emptyList()) {
                list.add(s.json);
                binaries.add(s.data);
            }
            return Reply.jsonex(list, binaries);
        }
        if (r.method.equals("PUT") && third == null) {
            JsonArray list = r.body.json != null && r.body.json.isJsonArray() ? r.body.json.getAsJsonArray() : new JsonArray();
            List<Stored> mine = new ArrayList<Stored>();
            for (Stored old : a.myUnits.containsKey(coll) ? a.myUnits.get(coll) : Collections.<Stored>emptyList()) {
                old.holders.remove(a.name);
            }
            for (int i = 0; i < list.size(); i++) {
                JsonObject json = list.get(i).getAsJsonObject();
                Stored s = new Stored();
                s.owner = a.name;
                s.json = json;
                s.data = i < r.body.binaries.size() ? r.body.binaries.get(i) : null;
                mine.add(s);
                String id = str(json, "id");
                if (id != null) {
                    Stored published = catalog.get(id);
                    if (published == null || intOf(json, "vn") >= intOf(published.json, "vn")) {
                        if (published != null) {
                            s.downloads = published.downloads;
                            s.image = published.image;
                            s.holders = published.holders;
                        }
                        published = s;
                        catalog.put(id, s);
                    }
                    published.holders.add(a.name);
                }
            }
            a.myUnits.put(coll, mine);
            Date now = new Date();
            a.myUnitsTime.put(coll, now);
            return Reply.json(new JsonPrimitive(PublicData.formatDate(now)));
        }
        if (r.method.equals("PUT") && "image".equals(r.seg(3))) {
            Stored s = catalog.get(third);
            Bodies.Part part = r.body.parts.get("image");
            if (s == null || part == null) {
                return Reply.error(404, "数据不存在");
            }
            s.image = part.data;
            return Reply.json(new JsonPrimitive(third));
        }
        return Reply.error(404, "not found");
    }

    // ---------------------------------------------------------------- public data

    private Reply skins(Request r) {
        if (!"dashboards".equals(r.seg(1)) || !r.method.equals("GET")) {
            return Reply.error(404, "not found");
        }
        JsonArray skins = data.array("skins");
        String third = r.seg(2);
        if ("image".equals(third) || "data".equals(r.seg(3))) {
            String id = "image".equals(third) ? r.seg(3) : third;
            for (JsonElement e : skins) {
                if (id != null && id.equals(str(e.getAsJsonObject(), "id"))) {
                    if ("image".equals(third)) {
                        return Reply.bytes(data.file(str(e.getAsJsonObject(), "image")), "image/png");
                    }
                    skinDownloads.put(id, downloads(id) + 1);
                    return Reply.bytes(data.file(str(e.getAsJsonObject(), "data")), "application/octet-stream");
                }
            }
            return Reply.error(404, "皮肤不存在");
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : skins) {
            JsonObject o = copy(e.getAsJsonObject());
            o.remove("image");
            o.remove("data");
            list.add(o);
        }
        if ("bydownloads".equals(third) || "byrecommends".equals(third)) {
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject x, JsonObject y) {
                    return downloads(str(y, "id")) - downloads(str(x, "id"));
                }
            });
        } else {
            Collections.reverse(list);
        }
        return Reply.json(batch(list, r));
    }

    private int downloads(String id) {
        Integer n = skinDownloads.get(id);
        return n == null ? 0 : n;
    }

    private Reply serviceProviders(Request r) {
        JsonArray providers = data.array("service_providers");
        String second = r.seg(1);
        if (second == null || !r.method.equals("GET")) {
            return Reply.error(404, "not found");
        }
        if (second.equals("logo") || second.equals("waiters") || second.equals("proclamations")) {
            byte[] image = data.file(r.seg(r.size() - 1));
            return image == null ? Reply.error(404, "图片不存在") : Reply.bytes(image, "image/png");
        }
        if ("proclamations".equals(r.seg(2))) {
            Date start = PublicData.parseDate(r.query.get("start"));
            Date end = PublicData.parseDate(r.query.get("end"));
            List<JsonObject> list = new ArrayList<JsonObject>();
            for (JsonElement e : data.array("proclamations")) {
                JsonObject o = e.getAsJsonObject();
                Date d = PublicData.parseDate(str(o, "ts"));
                if (second.equals(str(o, "sp")) && (start == null || !d.before(start)) && (end == null || !d.after(end))) {
                    JsonObject item = copy(o);
                    item.remove("sp");
                    list.add(item);
                }
            }
            return Reply.json(batch(list, r));
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : providers) {
            if (second.equals(str(e.getAsJsonObject(), "i"))) {
                list.add(e);
            }
        }
        // An id that names no provider asks for all of them.
        return Reply.json(list.size() > 0 ? list : providers);
    }

    /** public/{weather|traffic_control|fuel_price}/coord/{lat},{lon}[/{radius}]: the nearest city's data. */
    private Reply publicData(Request r) {
        String kind = r.seg(1);
        String[] coord = r.seg(3) == null ? new String[0] : r.seg(3).split(",");
        if (!r.method.equals("GET") || !"coord".equals(r.seg(2)) || coord.length != 2) {
            return Reply.error(404, "not found");
        }
        JsonObject reply = new JsonObject();
        JsonObject city;
        try {
            city = nearestCity(Double.parseDouble(coord[0]), Double.parseDouble(coord[1]));
        } catch (NumberFormatException e) {
            reply.addProperty("returncode", "100001");
            reply.addProperty("errorContent", "坐标错误");
            return Reply.json(reply);
        }
        reply.addProperty("returncode", "000000");
        reply.addProperty("errorContent", "");
        JsonObject info = new JsonObject();
        String name = str(city, "name");
        Calendar now = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"), Locale.CHINA);
        if ("weather".equals(kind)) {
            info.addProperty("currentCity", name);
            JsonArray index = new JsonArray();
            for (JsonElement zone : city.getAsJsonArray("index")) {
                JsonObject z = new JsonObject();
                z.add("zs", zone);
                index.add(z);
            }
            info.add("index", index);
            JsonArray days = new JsonArray();
            String[] week = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
            JsonArray forecast = city.getAsJsonArray("weather");
            for (int i = 0; i < forecast.size(); i++) {
                JsonObject day = copy(forecast.get(i).getAsJsonObject());
                Calendar c = (Calendar) now.clone();
                c.add(Calendar.DAY_OF_MONTH, i);
                String date = week[c.get(Calendar.DAY_OF_WEEK) - 1];
                if (i == 0) {
                    date += " " + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日 (实时："
                            + str(day, "now") + ")";
                }
                day.remove("now");
                day.addProperty("date", date);
                days.add(day);
            }
            info.add("weather_data", days);
        } else if ("fuel_price".equals(kind)) {
            info.addProperty("currentCity", name);
            JsonArray prices = new JsonArray();
            for (Map.Entry<String, JsonElement> e : city.getAsJsonObject("fuel").entrySet()) {
                JsonObject p = new JsonObject();
                p.addProperty("type", e.getKey());
                p.add("price", e.getValue());
                prices.add(p);
            }
            info.add("oilprice_data", prices);
        } else if ("traffic_control".equals(kind)) {
            // Rules by weekday (1 = Monday ... 7 = Sunday): the plate tail numbers kept off the road.
            int weekday = (now.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
            JsonObject rules = city.getAsJsonObject("restriction");
            String tails = rules == null || !rules.has(String.valueOf(weekday)) ? "" : rules.get(String.valueOf(weekday)).getAsString();
            info.addProperty("cityname", name);
            info.addProperty("isxianxing", tails.length() > 0 ? 1 : 0);
            info.addProperty("weihao", tails);
        } else {
            return Reply.error(404, "not found");
        }
        reply.add("information", info);
        return Reply.json(reply);
    }

    private JsonObject nearestCity(double lat, double lon) {
        JsonObject best = null;
        double bestDistance = Double.MAX_VALUE;
        for (JsonElement e : data.array("cities")) {
            JsonObject c = e.getAsJsonObject();
            double dLat = c.get("lat").getAsDouble() - lat, dLon = c.get("lon").getAsDouble() - lon;
            double d = dLat * dLat + dLon * dLon;
            if (d < bestDistance) {
                bestDistance = d;
                best = c;
            }
        }
        return best;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject object(Request r) {
        return r.body.json != null && r.body.json.isJsonObject() ? r.body.json.getAsJsonObject() : new JsonObject();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    private static float floatOf(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0f : e.getAsFloat();
    }

    private static JsonObject copy(JsonObject o) {
        return new JsonParser().parse(o.toString()).getAsJsonObject();
    }
}
