// Stands in for the app's server (which can't be had here): its state, kept in memory and seeded
// from data.json at start, and the helpers the models share (rows, replies, outbox sends).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

final class Store {
    static JSONObject data;                                                    // the seed file: lists, pages, faq, plans, settings
    static final Map<String, JSONObject> users = new LinkedHashMap<>();
    static final List<JSONObject> connections = new ArrayList<>();            // user_id asks connect_id; status 0 pending, 1 accepted, 2 rejected
    static final List<JSONObject> blocks = new ArrayList<>();                 // user_id blocked blocked_user_id
    static final List<JSONObject> messages = new ArrayList<>();
    static final List<JSONObject> notifications = new ArrayList<>();
    static final List<JSONObject> records = new ArrayList<>();                // abuse reports, contact messages, payments
    static final Map<String, JSONObject> codes = new HashMap<>();             // validate string -> user_id, otp, purpose, verified
    static final Map<String, String> emailLinks = new HashMap<>();            // verification token -> user id
    static final Map<String, JSONObject> calls = new HashMap<>();
    static final Map<String, String> masterNames = new HashMap<>();           // every master id -> name
    static final SecureRandom random = new SecureRandom();
    static int counter = 1000;

    static void load(String json) throws JSONException {
        data = new JSONObject(json);
        JSONArray countries = data.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject c = countries.getJSONObject(i);
            masterNames.put(c.getString("_id"), c.getString("name"));
            JSONArray regions = c.getJSONArray("regions");
            for (int j = 0; j < regions.length(); j++) {
                JSONObject r = regions.getJSONObject(j);
                masterNames.put(r.getString("_id"), r.getString("name"));
                JSONArray cities = r.getJSONArray("cities");
                for (int k = 0; k < cities.length(); k++)
                    masterNames.put(cities.getJSONObject(k).getString("_id"), cities.getJSONObject(k).getString("name"));
            }
        }
        for (String list : new String[]{"professions", "interests", "religions"}) {
            JSONArray a = data.getJSONArray(list);
            for (int i = 0; i < a.length(); i++)
                masterNames.put(a.getJSONObject(i).getString("_id"), a.getJSONObject(i).getString("name"));
        }
        JSONArray seedUsers = data.getJSONArray("users");
        for (int i = 0; i < seedUsers.length(); i++) {
            JSONObject u = seedUsers.getJSONObject(i);
            String[][] defaults = {{"is_email_verified", "1"}, {"is_mobile_verified", "1"}, {"is_user_active", "1"},
                    {"is_deleted", "0"}, {"account_status", "0"}, {"is_online", "0"}, {"device_token", ""},
                    {"device_type", "Android"}, {"about", ""}, {"image", ""}, {"internal_notification", "1"},
                    {"email_setting", "1"}, {"push_setting", "1"}, {"created", iso(now())}};
            for (String[] d : defaults)
                if (!u.has(d[0])) u.put(d[0], d[1]);
            u.put("slug", slug(u));
            u.put("membership_expire", now() + u.optLong("membership_days") * 86400000L);
            if (u.has("video")) {
                JSONObject v = u.getJSONObject("video");
                if (!v.has("is_verified")) v.put("is_verified", "1");
                if (!v.has("is_converted")) v.put("is_converted", "1");
            }
            users.put(u.getString("_id"), u);
        }
        seed("connections", connections);
        seed("blocks", blocks);
        seed("messages", messages);
        seed("notifications", notifications);
    }

    private static void seed(String key, List<JSONObject> into) throws JSONException {
        JSONArray a = data.optJSONArray(key);
        for (int i = 0; a != null && i < a.length(); i++) {
            JSONObject o = a.getJSONObject(i);
            if (!o.has("_id")) o.put("_id", id(key.substring(0, 1)));
            if (!o.has("modified")) o.put("modified", o.optString("created", iso(now())));
            into.add(o);
        }
    }

    // ---- small helpers

    /** Real time even where the classes are instrumented (Robolectric fakes System.currentTimeMillis). */
    static long now() {
        return new Date().getTime();
    }

    static String iso(long time) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(time));
    }

    static long time(String iso) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return f.parse(iso).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }

    static String id(String prefix) {
        return prefix + (++counter);
    }

    static String code() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE) + Integer.toHexString(random.nextInt(0x10000));
    }

    static String otp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    static String slug(JSONObject u) {
        return (u.optString("first_name") + "-" + u.optString("last_name")).toLowerCase().replaceAll("[^a-z0-9]+", "-")
                + "-" + u.optString("_id");
    }

    static JSONObject reply(boolean ok, String msg) {
        JSONObject r = new JSONObject();
        try {
            r.put("status", ok ? "success" : "error");
            r.put("message", new JSONArray().put(new JSONObject().put("msg", msg)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return r;
    }

    static JSONObject ok(String msg) {
        return reply(true, msg);
    }

    static JSONObject fail(String msg) {
        return reply(false, msg);
    }

    static String file(String name) {
        return name == null || name.isEmpty() ? "" : StubServer.base + "files/" + name;
    }

    static String name(String masterId) {
        String n = masterNames.get(masterId);
        return n == null ? "" : n;
    }

    /** Every master id with its name: the lists map a row's country, region, city and profession ids with it. */
    static JSONObject masterLists() throws JSONException {
        JSONObject m = new JSONObject();
        for (Map.Entry<String, String> e : masterNames.entrySet())
            m.put(e.getKey(), e.getValue());
        return m;
    }

    // ---- users

    static JSONObject user(String id) {
        JSONObject u = users.get(id);
        return u == null || u.optString("is_deleted").equals("1") ? null : u;
    }

    static String fullName(JSONObject u) {
        return (u.optString("first_name") + " " + u.optString("last_name")).trim();
    }

    static String age(JSONObject u) {
        String[] d = u.optString("dob").split("-");
        if (d.length != 3) return "";
        Calendar now = Calendar.getInstance();
        now.setTime(new Date(now()));
        int age = now.get(Calendar.YEAR) - Integer.parseInt(d[0]);
        int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
        if (month < Integer.parseInt(d[1]) || (month == Integer.parseInt(d[1]) && day < Integer.parseInt(d[2]))) age--;
        return String.valueOf(age);
    }

    static boolean blocked(String a, String b) {
        for (JSONObject k : blocks)
            if ((k.optString("user_id").equals(a) && k.optString("blocked_user_id").equals(b))
                    || (k.optString("user_id").equals(b) && k.optString("blocked_user_id").equals(a)))
                return true;
        return false;
    }

    /** The connection record between two users, whichever asked, or null. */
    static JSONObject connection(String a, String b) {
        for (JSONObject c : connections)
            if ((c.optString("user_id").equals(a) && c.optString("connect_id").equals(b))
                    || (c.optString("user_id").equals(b) && c.optString("connect_id").equals(a)))
                return c;
        return null;
    }

    static boolean friends(String a, String b) {
        JSONObject c = connection(a, b);
        return c != null && c.optString("status").equals("1");
    }

    static int accepted(String id) {
        int n = 0;
        for (JSONObject c : connections)
            if (c.optString("status").equals("1") && (c.optString("user_id").equals(id) || c.optString("connect_id").equals(id))
                    && user(c.optString("user_id")) != null && user(c.optString("connect_id")) != null)
                n++;
        return n;
    }

    static int unreadMessages(String id) {
        int n = 0;
        for (JSONObject m : messages)
            if (m.optString("receiver_user_id").equals(id) && m.optString("is_read").equals("0")
                    && !cleared(m, id) && user(m.optString("sender_user_id")) != null)
                n++;
        return n;
    }

    static int unreadNotifications(String id) {
        int n = 0;
        for (JSONObject m : notifications)
            if (m.optString("user_id").equals(id) && m.optString("is_read").equals("0"))
                n++;
        return n;
    }

    static boolean cleared(JSONObject message, String id) {
        JSONArray by = message.optJSONArray("cleared_by");
        for (int i = 0; by != null && i < by.length(); i++)
            if (by.optString(i).equals(id)) return true;
        return false;
    }

    /** The user's video as the lists give it, or null when there is none. */
    static JSONObject video(JSONObject u) throws JSONException {
        JSONObject v = u.optJSONObject("video");
        if (v == null) return null;
        String mp4 = v.optString("mp4_video");
        return new JSONObject().put("webm_video", "").put("mp4_video", mp4).put("poster", v.optString("poster"))
                .put("is_verified", v.optString("is_verified")).put("is_converted", v.optString("is_converted"))
                .put("process_status", v.optString("is_converted")).put("is_featured", "0")
                .put("vimeo_url", StubServer.base + "video/" + mp4).put("real_path", file(mp4));
    }

    /**
     * The keys every member row shares. Lists that the app shows through Glide as they come get the
     * photo as a full address; the others (search, chat) get the file name the app prefixes.
     */
    static JSONObject row(JSONObject u, String viewer, boolean fullPhoto, boolean withNames) throws JSONException {
        JSONObject r = new JSONObject().put("full_name", fullName(u)).put("gender", u.optString("gender"))
                .put("image", fullPhoto ? file(u.optString("image")) : u.optString("image"))
                .put("age", age(u)).put("slug", u.optString("slug")).put("is_deleted", u.optString("is_deleted"))
                .put("is_online", u.optString("is_online")).put("is_friend", friends(viewer, u.optString("_id")) ? "1" : "0")
                .put("device_token", u.optString("device_token")).put("device_type", u.optString("device_type"))
                .put("created", u.optString("created"));
        for (String k : new String[]{"country", "region", "city", "profession", "interest", "religion"})
            r.put(k, withNames ? name(u.optString(k)) : u.optString(k));
        JSONObject v = video(u);
        if (v != null) r.put("video", v);
        return r;
    }

    /** The whole profile, as the login reply's result carries it. */
    static JSONObject profile(JSONObject u) throws JSONException {
        JSONObject p = new JSONObject();
        for (String k : new String[]{"_id", "is_user_active", "is_mobile_verified", "first_name", "last_name", "email",
                "country_code", "mobile_number", "slug", "is_email_verified", "is_deleted", "gender", "about", "image",
                "account_status", "device_token", "country", "region", "city", "interest", "profession", "dob",
                "is_online", "religion"})
            p.put(k, u.optString(k));
        p.put("user_role_id", "2").put("active", u.optString("is_user_active")).put("full_name", fullName(u))
                .put("is_verified", u.optString("is_email_verified").equals("1") && u.optString("is_mobile_verified").equals("1") ? "1" : "0")
                .put("total_connections", String.valueOf(accepted(u.optString("_id")))).put("age", age(u));
        for (String k : new String[]{"country", "region", "city", "interest", "profession", "religion"})
            p.put(k + "_name", name(u.optString(k)));
        JSONObject v = video(u);
        p.put("video", v == null ? new JSONObject() : v);
        return p;
    }

    /** Adds the bases that the app stores and puts before file names. */
    static JSONObject paths(JSONObject r) throws JSONException {
        return r.put("image_path", StubServer.base + "files/").put("video_path", StubServer.base + "files/");
    }

    /** Conversation partners of a user, latest first: each entry is {partner, last message}; deleted partners stay listed. */
    static List<JSONObject[]> conversations(String me) {
        Map<String, JSONObject> last = new LinkedHashMap<>();
        for (JSONObject m : messages) {
            String other = m.optString("sender_user_id").equals(me) ? m.optString("receiver_user_id")
                    : m.optString("receiver_user_id").equals(me) ? m.optString("sender_user_id") : null;
            if (other == null || cleared(m, me) || users.get(other) == null || blocked(me, other)) continue;
            JSONObject prev = last.get(other);
            if (prev == null || time(m.optString("created")) >= time(prev.optString("created"))) last.put(other, m);
        }
        List<JSONObject[]> list = new ArrayList<>();
        for (Map.Entry<String, JSONObject> e : last.entrySet())
            list.add(new JSONObject[]{users.get(e.getKey()), e.getValue()});
        Collections.sort(list, (a, b) -> Long.compare(time(b[1].optString("created")), time(a[1].optString("created"))));
        return list;
    }

    // ---- what the real server sends: SMS, e-mail, push

    static void sms(JSONObject u, String otp) throws JSONException {
        StubServer.outbox(new JSONObject().put("kind", "sms").put("to", u.optString("mobile_number"))
                .put("country_code", u.optString("country_code")).put("otp", otp)
                .put("text", "Your verification code is " + otp + "."));
    }

    static void email(String to, String subject, String text, String link) throws JSONException {
        StubServer.outbox(new JSONObject().put("kind", "email").put("to", to).put("subject", subject)
                .put("text", text).put("link", link));
    }

    /** A push to the user's device, when the user has one and allows pushes (calls always go). */
    static void push(JSONObject u, JSONObject payload, boolean call) throws JSONException {
        String token = u.optString("device_token");
        if (token.isEmpty() || (!call && !u.optString("push_setting").equals("1"))) return;
        JSONObject d = new JSONObject();
        for (Iterator<String> it = payload.keys(); it.hasNext(); ) {
            String k = it.next();
            d.put(k, String.valueOf(payload.get(k)));
        }
        StubServer.outbox(new JSONObject().put("kind", "push").put("to", token).put("user_id", u.optString("_id")).put("data", d));
    }

    /** A notification row for the user (when the user keeps them) and its push. */
    static void notify(JSONObject to, JSONObject from, String type, String text, String parentId) throws JSONException {
        if (to.optString("internal_notification").equals("1")) {
            String t = iso(now());
            notifications.add(new JSONObject().put("_id", id("n")).put("user_id", to.optString("_id"))
                    .put("created_by", from.optString("_id")).put("notification_type", type).put("message", text)
                    .put("parent_table_id", parentId).put("url", "").put("is_seen", "0").put("is_read", "0")
                    .put("created", t).put("modified", t));
        }
        push(to, new JSONObject().put("type", type).put("pn_title", fullName(from)).put("pn_body", text)
                .put("badge", unreadMessages(to.optString("_id")) + unreadNotifications(to.optString("_id"))), false);
    }

    /** Keeps a device token with one user only: the user now signed in on that device. */
    static void device(JSONObject u, JSONObject q) {
        String token = q.optString("device_token");
        if (token.isEmpty()) return;
        try {
            for (JSONObject other : users.values())
                if (other != u && other.optString("device_token").equals(token)) other.put("device_token", "");
            u.put("device_token", token).put("device_type", q.optString("device_type", "Android"));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
