// Stands in for the app's server (which can't be had here): models "dashboard", "search",
// "connection" (requests, connections, blocks, abuse reports) and "notification".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class Social {

    static JSONObject handle(String model, String method, JSONObject q) throws JSONException {
        if (method.equals("deleteNotification")) return deleteNotifications(q);
        JSONObject me = Store.user(q.optString("user_id"));
        if (me == null) return Store.fail("Account not found.");
        switch (model + "/" + method) {
            case "dashboard/getNotificationCount":
                return Store.ok("Counts.").put("unreaded_message", String.valueOf(Store.unreadMessages(id(me))))
                        .put("notification_count", String.valueOf(Store.unreadNotifications(id(me))));
            case "dashboard/getDashboardData": return dashboard(me);
            case "search/getSearchPartnerData": return search(me, q);
            case "connection/sendConnectRequest": return sendRequest(me, q);
            case "connection/ConnectionResponse": return respond(me, q);
            case "connection/cancelSentRequest": return endConnection(me, q, "0", "Your request has been cancelled.");
            case "connection/removeMyConnection": return endConnection(me, q, "1", "The connection has been removed.");
            case "connection/getMyConnections": return connections(me, q);
            case "connection/getMyConnectionsRequest": return requests(me, q);
            case "connection/blockUser": return block(me, q);
            case "connection/unBlockUser": return unblock(me, q);
            case "connection/getBlockedUser": return blockedUsers(me);
            case "connection/abusedUser": return report(me, q);
            case "notification/getNotificationList": return notificationList(me, q);
            case "notification/getMobileNotificationSetting":
                JSONObject s = new JSONObject();
                for (String k : new String[]{"internal_notification", "email_setting", "push_setting"}) s.put(k, me.optString(k));
                return Store.ok("Notification settings.").put("result", s);
            case "notification/saveMobileNotificationSetting":
                for (String k : new String[]{"internal_notification", "email_setting", "push_setting"})
                    me.put(k, q.optString(k, "0").equals("1") ? "1" : "0");
                return Store.ok("Your notification settings have been saved.");
        }
        return null;
    }

    private static String id(JSONObject u) {
        return u.optString("_id");
    }

    private static JSONObject dashboard(JSONObject me) throws JSONException {
        String my = id(me);
        JSONObject r = Store.ok("Dashboard.").put("video_poster_path", StubServer.base + "files/").put("about_me", me.optString("about"));
        JSONArray pending = new JSONArray(), recent = new JSONArray(), talks = new JSONArray();
        List<JSONObject> accepted = new ArrayList<>();
        int sent = 0;
        for (JSONObject c : Store.connections) {
            boolean mine = c.optString("user_id").equals(my), toMe = c.optString("connect_id").equals(my);
            JSONObject other = Store.user(c.optString(mine ? "connect_id" : "user_id"));
            if ((!mine && !toMe) || other == null) continue;
            if (toMe && c.optString("status").equals("0"))
                pending.put(Store.row(other, my, true, false).put("user_id", id(other)).put("status", "0").put("created", c.optString("created")));
            if (mine && c.optString("status").equals("0")) sent++;
            if (c.optString("status").equals("1")) accepted.add(c);
        }
        Collections.sort(accepted, (a, b) -> Long.compare(Store.time(b.optString("modified")), Store.time(a.optString("modified"))));
        for (JSONObject c : accepted)
            recent.put(Store.row(Store.user(c.optString(c.optString("user_id").equals(my) ? "connect_id" : "user_id")), my, true, false)
                    .put("connection_id", c.optString(c.optString("user_id").equals(my) ? "connect_id" : "user_id")));
        for (JSONObject[] t : Store.conversations(my))
            talks.put(Store.row(t[0], my, true, false).put("_id", id(t[0])).put("message", t[1].optString("message"))
                    .put("created", t[1].optString("created")));
        r.put("pending_requests", new JSONObject().put("result", pending).put("masterLists", Store.masterLists())
                .put("message", pending.length() == 0 ? "No pending requests." : ""));
        r.put("recently_added", new JSONObject().put("result", recent).put("masterLists", Store.masterLists())
                .put("message", recent.length() == 0 ? "No members added yet." : ""));
        r.put("recent_message", new JSONObject().put("result", talks).put("masterList", Store.masterLists())
                .put("message", talks.length() == 0 ? "No messages yet." : ""));
        r.put("stats", new JSONObject().put("unreaded_message", String.valueOf(Store.unreadMessages(my)))
                .put("accepted", String.valueOf(Store.accepted(my))).put("sent_invitations", String.valueOf(sent)));
        return r;
    }

    /** The id picked in a search list, sent as {"id": "id"} ({"": ""} when none). */
    private static String picked(JSONObject q, String key) {
        JSONObject m = q.optJSONObject(key);
        if (m == null) return q.optString(key);
        Iterator<String> it = m.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (!k.isEmpty()) return k;
        }
        return "";
    }

    private static JSONObject search(JSONObject me, JSONObject q) throws JSONException {
        String my = id(me);
        int min = q.optInt("min_age", 18), max = q.optInt("max_age", 100);
        String[] keys = {"country", "region", "city", "profession", "interest", "religion"};
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : Store.users.values()) {
            if (id(u).equals(my) || Store.user(id(u)) == null || u.optString("is_user_active").equals("0")
                    || !u.optString("is_email_verified").equals("1") || !u.optString("is_mobile_verified").equals("1")
                    || !u.optString("gender").equals(q.optString("looking_for")) || Store.blocked(my, id(u)))
                continue;
            String age = Store.age(u);
            if (age.isEmpty() || Integer.parseInt(age) < min || Integer.parseInt(age) > max) continue;
            boolean match = true;
            for (String k : keys) {
                String want = picked(q, k + "_model");
                if (!want.isEmpty() && !want.equals(u.optString(k))) match = false;
            }
            if (match) found.add(u);
        }
        Collections.sort(found, (a, b) -> Long.compare(Store.time(b.optString("created")), Store.time(a.optString("created"))));
        int offset = Math.max(0, q.optInt("offset", 0)), limit = q.optInt("limit", 10);
        JSONArray result = new JSONArray();
        for (int i = offset; i < found.size() && i < offset + limit; i++) {
            JSONObject u = found.get(i);
            JSONObject c = Store.connection(my, id(u));
            int status = c == null ? 0 : c.optString("status").equals("1") ? 1 : c.optString("status").equals("2") ? 2
                    : c.optString("user_id").equals(my) ? 3 : 4;
            result.put(Store.row(u, my, false, false).put("_id", id(u)).put("connection_status", status));
        }
        JSONObject r = Store.ok(found.isEmpty() ? "No profiles found matching your search." : found.size() + " profiles found.");
        return Store.paths(r.put("result", result).put("total_users", found.size()).put("masterLists", Store.masterLists()));
    }

    private static JSONObject sendRequest(JSONObject me, JSONObject q) throws JSONException {
        JSONObject to = Store.user(q.optString("connectId"));
        if (to == null || id(to).equals(id(me))) return Store.fail("This member is not available.");
        if (Store.blocked(id(me), id(to))) return Store.fail("You can't send a request to this member.");
        JSONObject c = Store.connection(id(me), id(to));
        if (c != null && c.optString("status").equals("1")) return Store.fail("You are already connected with " + Store.fullName(to) + ".");
        if (c != null && c.optString("status").equals("0"))
            return Store.fail(c.optString("user_id").equals(id(me)) ? "You have already sent a request to " + Store.fullName(to) + "."
                    : Store.fullName(to) + " has already sent you a request.");
        Store.connections.remove(c);
        String t = Store.iso(Store.now());
        c = new JSONObject().put("_id", Store.id("k")).put("user_id", id(me)).put("connect_id", id(to)).put("status", "0")
                .put("created", t).put("modified", t);
        Store.connections.add(c);
        Store.notify(to, me, "connection_request", Store.fullName(me) + " has sent you a connection request.", c.getString("_id"));
        return Store.ok("Your connection request has been sent to " + Store.fullName(to) + ".");
    }

    private static JSONObject respond(JSONObject me, JSONObject q) throws JSONException {
        JSONObject from = Store.user(q.optString("connect_id"));
        JSONObject c = from == null ? null : Store.connection(id(me), id(from));
        if (c == null || !c.optString("status").equals("0") || !c.optString("connect_id").equals(id(me)))
            return Store.fail("This request is no longer available.");
        boolean accept = q.optString("status").equals("1");
        c.put("status", accept ? "1" : "2").put("modified", Store.iso(Store.now()));
        Store.notify(from, me, accept ? "connection_accepted" : "connection_rejected",
                Store.fullName(me) + (accept ? " has accepted your connection request." : " has rejected your connection request."), c.getString("_id"));
        return Store.ok(accept ? "You are now connected with " + Store.fullName(from) + "." : "The request has been rejected.");
    }

    /** Cancels my pending request (status "0", sent by me) or removes an accepted connection ("1"). */
    private static JSONObject endConnection(JSONObject me, JSONObject q, String status, String done) {
        JSONObject c = Store.connection(id(me), q.optString("connect_id"));
        if (c == null || !c.optString("status").equals(status) || (status.equals("0") && !c.optString("user_id").equals(id(me))))
            return Store.fail("This connection is no longer available.");
        Store.connections.remove(c);
        return Store.ok(done);
    }

    private static boolean nameMatches(JSONObject u, JSONObject q) {
        String text = q.optString("searched_text").trim().toLowerCase();
        return text.isEmpty() || Store.fullName(u).toLowerCase().contains(text);
    }

    private static JSONObject connections(JSONObject me, JSONObject q) throws JSONException {
        String my = id(me);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : Store.connections)
            if (c.optString("status").equals("1") && (c.optString("user_id").equals(my) || c.optString("connect_id").equals(my))) list.add(c);
        Collections.sort(list, (a, b) -> Long.compare(Store.time(b.optString("modified")), Store.time(a.optString("modified"))));
        JSONArray result = new JSONArray();
        for (JSONObject c : list) {
            JSONObject other = Store.user(c.optString(c.optString("user_id").equals(my) ? "connect_id" : "user_id"));
            if (other != null && nameMatches(other, q))
                result.put(Store.row(other, my, true, false).put("connection_id", id(other)));
        }
        return Store.ok(result.length() == 0 ? "No connections found." : result.length() + " connections found.")
                .put("result", result).put("masterLists", Store.masterLists()).put("count", result.length());
    }

    /** Status "0": pending requests to me; "3": my requests still pending; "2": my requests that were rejected. */
    private static JSONObject requests(JSONObject me, JSONObject q) throws JSONException {
        String my = id(me), status = q.optString("status");
        JSONArray result = new JSONArray();
        for (JSONObject c : Store.connections) {
            boolean toMe = c.optString("connect_id").equals(my), mine = c.optString("user_id").equals(my);
            boolean wanted = status.equals("0") ? toMe && c.optString("status").equals("0")
                    : status.equals("3") ? mine && c.optString("status").equals("0")
                    : status.equals("2") && mine && c.optString("status").equals("2");
            JSONObject other = Store.user(c.optString(mine ? "connect_id" : "user_id"));
            if (!wanted || other == null || !nameMatches(other, q)) continue;
            JSONObject row = Store.row(other, my, true, false).put("status", c.optString("status")).put("created", c.optString("created"));
            result.put(row.put(status.equals("3") ? "connection_id" : "user_id", id(other)));
        }
        String none = status.equals("0") ? "No pending requests found." : status.equals("3") ? "No sent requests found." : "No rejected requests found.";
        return Store.ok(result.length() == 0 ? none : result.length() + " requests found.")
                .put("result", result).put("masterLists", Store.masterLists()).put("count", result.length());
    }

    private static JSONObject block(JSONObject me, JSONObject q) throws JSONException {
        JSONObject other = Store.user(q.optString("blocked_user_id"));
        if (other == null || id(other).equals(id(me))) return Store.fail("This member is not available.");
        // The dashboard's pending-request menu blocks without a reason; the other screens send one.
        if (q.has("reason") && q.optString("reason").trim().isEmpty()) return Store.fail("Please enter a reason.");
        for (JSONObject b : Store.blocks)
            if (b.optString("user_id").equals(id(me)) && b.optString("blocked_user_id").equals(id(other)))
                return Store.fail("You have already blocked " + Store.fullName(other) + ".");
        Store.blocks.add(new JSONObject().put("_id", Store.id("b")).put("user_id", id(me)).put("blocked_user_id", id(other))
                .put("reason", q.optString("reason")).put("created", Store.iso(Store.now())));
        Store.connections.remove(Store.connection(id(me), id(other)));
        return Store.ok(Store.fullName(other) + " has been blocked.");
    }

    private static JSONObject unblock(JSONObject me, JSONObject q) {
        for (JSONObject b : Store.blocks)
            if (b.optString("user_id").equals(id(me)) && b.optString("blocked_user_id").equals(q.optString("blocked_user_id"))) {
                Store.blocks.remove(b);
                return Store.ok("The member has been unblocked.");
            }
        return Store.fail("This member is not blocked.");
    }

    private static JSONObject blockedUsers(JSONObject me) throws JSONException {
        JSONArray result = new JSONArray();
        for (JSONObject b : Store.blocks) {
            JSONObject other = Store.user(b.optString("blocked_user_id"));
            if (b.optString("user_id").equals(id(me)) && other != null)
                result.put(Store.row(other, id(me), true, true).put("blocked_user_id", id(other)));
        }
        return Store.ok(result.length() == 0 ? "You haven't blocked anyone." : result.length() + " blocked members.").put("result", result);
    }

    private static JSONObject report(JSONObject me, JSONObject q) throws JSONException {
        JSONObject other = Store.user(q.optString("reported_user_id"));
        if (other == null) return Store.fail("This member is not available.");
        if (q.optString("reason").trim().isEmpty()) return Store.fail("Please enter a reason.");
        Store.records.add(new JSONObject().put("kind", "abuse_report").put("user_id", id(me)).put("reported_user_id", id(other))
                .put("reason", q.optString("reason")).put("created", Store.iso(Store.now())));
        return Store.ok("Thank you. Your report about " + Store.fullName(other) + " has been sent to our team.");
    }

    private static JSONObject notificationList(JSONObject me, JSONObject q) throws JSONException {
        List<JSONObject> mine = new ArrayList<>();
        for (JSONObject n : Store.notifications)
            if (n.optString("user_id").equals(id(me))) mine.add(n);
        Collections.sort(mine, (a, b) -> Long.compare(Store.time(b.optString("created")), Store.time(a.optString("created"))));
        int offset = Math.max(0, q.optInt("offset", 0)), limit = q.optInt("limit", 10);
        JSONArray result = new JSONArray();
        for (int i = offset; i < mine.size() && i < offset + limit; i++) {
            JSONObject n = mine.get(i);
            JSONObject from = Store.users.get(n.optString("created_by"));
            JSONObject row = new JSONObject();
            for (String k : new String[]{"_id", "user_id", "parent_table_id", "notification_type", "created_by", "message", "url",
                    "is_seen", "is_read", "created", "modified"})
                row.put(k, n.optString(k));
            result.put(row.put("image", from == null ? "" : Store.file(from.optString("image"))));
            n.put("is_seen", "1").put("is_read", "1");
        }
        return Store.ok(mine.isEmpty() ? "No notifications found." : mine.size() + " notifications.")
                .put("result", result).put("count", mine.size());
    }

    private static JSONObject deleteNotifications(JSONObject q) {
        List<String> ids = java.util.Arrays.asList(q.optString("notification_id").split(","));
        int before = Store.notifications.size();
        for (Iterator<JSONObject> it = Store.notifications.iterator(); it.hasNext(); )
            if (ids.contains(it.next().optString("_id"))) it.remove();
        int removed = before - Store.notifications.size();
        return removed == 0 ? Store.fail("No notification was found to delete.")
                : Store.ok(removed == 1 ? "The notification has been deleted." : removed + " notifications have been deleted.");
    }
}
