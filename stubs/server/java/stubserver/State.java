// Stand-in of the app's server (the real server can't be had here): its in-memory state, seeded from
// stubserver/seed.json on the class path.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Everything the server knows, as fastjson objects. Handlers run synchronized on this object; a test
 * that reads or changes it while the app runs should do the same.
 * Users: {id, phone, pwd (null: a parent/teacher account made by a school, no password yet), name, photo,
 * gender, inviteToCode, inviteFromCode, realName{name, identiti}, personalDoctors[ids], imToken, healthProfile}.
 * Institutions hold kindergartons {id, name, address, pic, phone, keeperId, healthWatherIds[], classes[{id,
 * name, teacherIds[]}]}; kids {id, name, photo, gender, classId, parentIds[]}; orders see Orders.
 */
public class State {
    static final SecureRandom RANDOM = new SecureRandom();

    public final JSONObject settings, services, pictureColors;
    public final JSONArray users, doctors, plainDoctors, hospitals, banners, institutions, kids, records, locations, healthTemplate;
    public final JSONArray orders = new JSONArray(), feedback = new JSONArray(), applications = new JSONArray();
    /** token -> user id. */
    public final Map<String, Long> tokens = new HashMap<>();
    /** phone -> the last SMS code sent to it, until used. */
    public final Map<String, String> smsCodes = new HashMap<>();
    /** picture name -> bytes (uploads, and seed pictures once drawn). */
    public final Map<String, byte[]> pictures = new HashMap<>();
    /** Answered by CHECK_VERSION; versionCode defaults to the app's BuildConfig.VERSION_CODE. */
    public int versionCode;
    public String versionName, updateLog;
    /** SHARE_EXPIRE's expire: 0 while the sharing campaign runs. */
    public int shareExpire;
    /** false: the add-on booking (RESERVATION_REGISTRATION) answers isIntime 0, not open yet. */
    public boolean addHaoOpen = true;
    private long nextId = 10000;

    static State load() {
        try (InputStream in = State.class.getResourceAsStream("/stubserver/seed.json")) {
            if (in == null) throw new IllegalStateException("stubserver/seed.json is not on the class path");
            return new State(JSON.parseObject(new String(AppServer.readAll(in), StandardCharsets.UTF_8)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private State(JSONObject seed) {
        settings = seed.getJSONObject("settings");
        services = seed.getJSONObject("services");
        pictureColors = seed.getJSONObject("pictures");
        users = seed.getJSONArray("users");
        doctors = seed.getJSONArray("doctors");
        plainDoctors = seed.getJSONArray("plainDoctors");
        hospitals = seed.getJSONArray("hospitals");
        banners = seed.getJSONArray("banners");
        institutions = seed.getJSONArray("institutions");
        kids = seed.getJSONArray("kids");
        records = seed.getJSONArray("records");
        locations = seed.getJSONArray("locations");
        healthTemplate = seed.getJSONArray("healthProfile");
        versionCode = settings.getIntValue("versionCode");
        versionName = settings.getString("versionName");
        updateLog = settings.getString("updateLog");
    }

    public synchronized long nextId() {
        return ++nextId;
    }

    static String random(int digits) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < digits; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }

    /** The element of a whose key equals value (numbers compared by their text). */
    public static JSONObject find(JSONArray a, String key, Object value) {
        for (int i = 0; i < a.size(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (value != null && String.valueOf(value).equals(o.getString(key))) return o;
        }
        return null;
    }

    /** Whether the id array a holds id. */
    static boolean has(JSONArray a, long id) {
        if (a != null) for (Object o : a) if (String.valueOf(id).equals(String.valueOf(o))) return true;
        return false;
    }

    /** Removes id from the id array a; whether a held it. */
    static boolean remove(JSONArray a, long id) {
        return a != null && a.removeIf(o -> String.valueOf(id).equals(String.valueOf(o)));
    }

    public JSONObject user(long id) {
        return find(users, "id", id);
    }

    public JSONObject userByPhone(String phone) {
        return phone == null || phone.isEmpty() ? null : find(users, "phone", phone);
    }

    public JSONObject userByToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : user(id);
    }

    /** The account of phone, made without a password when unknown (a school adds a parent or teacher). */
    JSONObject accountFor(String phone, String name) {
        JSONObject u = userByPhone(phone);
        if (u == null) {
            u = new JSONObject();
            u.put("id", nextId());
            u.put("phone", phone);
            u.put("name", name);
            u.put("photo", "");
            u.put("inviteToCode", random(6));
            u.put("personalDoctors", new JSONArray());
            users.add(u);
        }
        return u;
    }

    /** {id, name, phone, photo} of a user, as Patient. */
    public JSONObject patient(long id) {
        JSONObject u = user(id), p = new JSONObject();
        p.put("id", id);
        if (u != null) {
            p.put("name", u.getString("name"));
            p.put("phone", u.getString("phone"));
            p.put("photo", u.getString("photo"));
        }
        return p;
    }

    JSONArray patients(JSONArray ids) {
        JSONArray a = new JSONArray();
        if (ids != null) for (Object id : ids) a.add(patient(Long.parseLong(String.valueOf(id))));
        return a;
    }

    public List<JSONObject> kindergartons() {
        List<JSONObject> l = new ArrayList<>();
        for (int i = 0; i < institutions.size(); i++) {
            JSONArray k = institutions.getJSONObject(i).getJSONArray("kindergartons");
            for (int j = 0; j < k.size(); j++) l.add(k.getJSONObject(j));
        }
        return l;
    }

    public JSONObject kindergarton(long id) {
        for (JSONObject k : kindergartons()) if (k.getLongValue("id") == id) return k;
        return null;
    }

    /** The kindergarton that holds class classId. */
    public JSONObject kindergartonOfClass(long classId) {
        for (JSONObject k : kindergartons()) if (find(k.getJSONArray("classes"), "id", classId) != null) return k;
        return null;
    }

    public JSONObject kidClass(long classId) {
        JSONObject k = kindergartonOfClass(classId);
        return k == null ? null : find(k.getJSONArray("classes"), "id", classId);
    }

    public JSONObject kid(long id) {
        return find(kids, "id", id);
    }

    public JSONObject order(long id) {
        return find(orders, "id", id);
    }

    public JSONObject doctor(long id) {
        return find(doctors, "id", id);
    }
}
