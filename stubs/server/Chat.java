// Stands in for the app's server (which can't be had here): models "chat" (conversations, history,
// the OpenTok session of a pair) and "socket" (sending messages, read marks, video-call signalling,
// each pushed to the other party).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

final class Chat {

    static JSONObject handle(String method, JSONObject q) throws JSONException {
        switch (method) {
            case "getMessageUsersList": return conversations(q);
            case "getAllMessages": return history(q);
            case "clearConversation": return clear(q);
            case "checkBlocked": return Store.ok("Blocked status.").put("is_blocked", Store.blocked(q.optString("user_id"), q.optString("friend_id")) ? "1" : "0");
            case "create_session": return session(q);
            case "socketRequest": return socket(q);
        }
        return null;
    }

    private static String pair(String a, String b) {
        return a.compareTo(b) < 0 ? a + "_" + b : b + "_" + a;
    }

    /**
     * The token is just the session id and user id joined, with no signature or expiry, unlike
     * tokens made by the OpenTok server SDKs, which are signed with the project's API secret; the
     * in-process Session accepts it because Session.connect only rejects a null or empty token.
     */
    private static String token(String session, String userId) {
        return "T1==" + session + "-" + userId;
    }

    private static JSONObject conversations(JSONObject q) throws JSONException {
        String me = q.optString("user_id");
        if (Store.user(me) == null) return Store.fail("Account not found.");
        JSONArray result = new JSONArray();
        for (JSONObject[] t : Store.conversations(me)) {
            int unread = 0;
            for (JSONObject m : Store.messages)
                if (m.optString("sender_user_id").equals(t[0].optString("_id")) && m.optString("receiver_user_id").equals(me)
                        && m.optString("is_read").equals("0") && !Store.cleared(m, me))
                    unread++;
            result.put(Store.row(t[0], me, false, true).put("_id", t[0].optString("_id")).put("message", t[1].optString("message"))
                    .put("created", t[1].optString("created")).put("unread_messages", String.valueOf(unread))
                    .put("not_read_messages", String.valueOf(unread)));
        }
        return Store.ok(result.length() == 0 ? "No messages found." : result.length() + " conversations.").put("result", result);
    }

    private static JSONObject history(JSONObject q) throws JSONException {
        String me = q.optString("auth_id"), other = q.optString("user_id");
        JSONObject u = Store.users.get(other);
        if (Store.user(me) == null || u == null) return Store.fail("Account not found.");
        JSONArray result = new JSONArray();
        for (JSONObject m : Store.messages) {
            boolean out = m.optString("sender_user_id").equals(me) && m.optString("receiver_user_id").equals(other);
            boolean in = m.optString("sender_user_id").equals(other) && m.optString("receiver_user_id").equals(me);
            if ((!out && !in) || Store.cleared(m, me)) continue;
            if (in) m.put("is_read", "1").put("is_seen", "1");
            JSONObject row = new JSONObject();
            for (String k : new String[]{"_id", "sender_user_id", "receiver_user_id", "message", "is_seen", "is_read", "created"})
                row.put(k, m.optString(k));
            result.put(row.put("relation", pair(me, other)).put("updated", m.optString("modified")));
        }
        JSONObject receiver = new JSONObject().put("_id", other).put("full_name", Store.fullName(u)).put("image", u.optString("image"));
        return Store.ok(result.length() == 0 ? "No messages yet. Say hello!" : result.length() + " messages.")
                .put("result", result).put("receiver_detail", receiver);
    }

    private static JSONObject clear(JSONObject q) throws JSONException {
        String me = q.optString("user_id"), other = q.optString("sender_user_id");
        if (Store.user(me) == null) return Store.fail("Account not found.");
        for (JSONObject m : Store.messages)
            if ((m.optString("sender_user_id").equals(me) && m.optString("receiver_user_id").equals(other))
                    || (m.optString("sender_user_id").equals(other) && m.optString("receiver_user_id").equals(me))) {
                if (!Store.cleared(m, me)) {
                    if (!m.has("cleared_by")) m.put("cleared_by", new JSONArray());
                    m.getJSONArray("cleared_by").put(me);
                }
                if (m.optString("receiver_user_id").equals(me)) m.put("is_read", "1").put("is_seen", "1");
            }
        return Store.ok("The conversation has been deleted.");
    }

    /** One OpenTok session per pair of users, a token for each of them, encId = the API key. */
    private static JSONObject session(JSONObject q) throws JSONException {
        String me = q.optString("auth_id"), other = q.optString("user_id");
        if (Store.user(me) == null || Store.users.get(other) == null) return Store.fail("Account not found.");
        // The session id is built from the sorted pair of user ids, so both users of a pair get
        // the same id whichever of them asks, and their in-process Sessions meet in one group;
        // real OpenTok session ids are issued by the video service.
        String session = "2_MX4" + pair(me, other);
        JSONObject result = new JSONObject().put("session_id", session).put("token", token(session, me))
                .put("relation", pair(me, other)).put("encId", Store.data.getJSONObject("settings").getString("opentok_api_key"));
        return Store.ok("Session created.").put("result", result);
    }

    private static JSONObject socket(JSONObject q) throws JSONException {
        String type = q.optString("type");
        if (type.isEmpty() && q.optString("broadcast_type").equals("receive_message")) return send(q);
        if (type.equals("message_read")) {
            for (JSONObject m : Store.messages)
                if (m.optString("sender_user_id").equals(q.optString("sender_id")) && m.optString("receiver_user_id").equals(q.optString("receiver_id")))
                    m.put("is_read", "1").put("is_seen", "1");
            return Store.ok("Messages marked as read.");
        }
        if (type.equals("calling") || type.equals("accept") || type.equals("reject") || type.equals("call_cut_request") || type.equals("not_available"))
            return call(type, q);
        return null;
    }

    private static JSONObject send(JSONObject q) throws JSONException {
        JSONObject from = Store.user(q.optString("sender_user_id")), to = Store.user(q.optString("receiver_user_id"));
        if (from == null || to == null) return Store.fail("This member is not available.");
        if (Store.blocked(from.optString("_id"), to.optString("_id"))) return Store.fail("You can't send messages to this member.");
        if (q.optString("message").trim().isEmpty()) return Store.fail("Please type a message.");
        String t = Store.iso(Store.now());
        JSONObject m = new JSONObject().put("_id", Store.id("m")).put("sender_user_id", from.optString("_id"))
                .put("receiver_user_id", to.optString("_id")).put("message", q.optString("message"))
                .put("is_read", "0").put("is_seen", "0").put("created", t).put("modified", t);
        Store.messages.add(m);
        if (to.optString("internal_notification").equals("1")) {
            Store.notifications.add(new JSONObject().put("_id", Store.id("n")).put("user_id", to.optString("_id"))
                    .put("created_by", from.optString("_id")).put("notification_type", "message")
                    .put("message", Store.fullName(from) + " has sent you a message.").put("parent_table_id", m.getString("_id"))
                    .put("url", "").put("is_seen", "0").put("is_read", "0").put("created", t).put("modified", t));
        }
        JSONObject sender = new JSONObject().put("full_name", Store.fullName(from)).put("image", from.optString("image"))
                .put("_id", from.optString("_id")).put("slug", from.optString("slug")).put("is_deleted", from.optString("is_deleted"))
                .put("is_friend", Store.friends(from.optString("_id"), to.optString("_id")) ? "1" : "0")
                .put("device_token", from.optString("device_token")).put("device_type", from.optString("device_type"));
        String id = to.optString("_id");
        Store.push(to, new JSONObject().put("type", "message").put("pn_title", Store.fullName(from)).put("pn_body", q.optString("message"))
                .put("result", sender.toString()).put("badge", Store.unreadMessages(id) + Store.unreadNotifications(id)), false);
        return Store.ok("Message sent.").put("message_id", m.getString("_id"));
    }

    /**
     * Video-call signalling: "calling" opens a call and rings the callee; "accept", "reject",
     * "call_cut_request" and "not_available" go to the other party. Each push carries the request
     * as sent, the call id, and the OpenTok token of the party pushed.
     */
    private static JSONObject call(String type, JSONObject q) throws JSONException {
        JSONObject from = Store.user(q.optString("sender_user_id"));
        JSONObject to = Store.user(q.optString("broadcast_to", q.optString("receiver_user_id")));
        if (from == null || to == null) return Store.fail("This member is not available.");
        JSONObject s = Store.data.getJSONObject("settings");
        JSONObject call;
        if (type.equals("calling")) {
            if (Store.blocked(from.optString("_id"), to.optString("_id"))) return Store.fail("You can't call this member.");
            call = new JSONObject().put("video_call_id", Store.id("vc")).put("caller", from.optString("_id"))
                    .put("callee", to.optString("_id")).put("session_id", q.optString("session_id"))
                    .put("created", Store.iso(Store.now()));
            Store.calls.put(call.getString("video_call_id"), call);
        } else {
            call = Store.calls.get(q.optString("video_call_id"));
            if (call == null) return Store.fail("This call has ended.");
        }
        call.put("status", type).put("modified", Store.iso(Store.now()));
        String body = type.equals("calling") ? Store.fullName(from) + " is calling you."
                : type.equals("not_available") ? "You missed a video call from " + Store.fullName(from) + "." : "";
        JSONObject payload = new JSONObject();
        for (Iterator<String> it = q.keys(); it.hasNext(); ) {
            String k = it.next();
            payload.put(k, q.get(k));
        }
        payload.put("video_call_id", call.getString("video_call_id")).put("pn_title", "Video call").put("pn_body", body);
        if (!call.optString("session_id").isEmpty()) {
            payload.put("session_id", call.getString("session_id")).put("token", token(call.getString("session_id"), to.optString("_id")));
            if (!payload.has("encId")) payload.put("encId", s.getString("opentok_api_key"));
        }
        Store.push(to, payload, true);
        JSONObject r = Store.ok(type.equals("calling") ? "Calling " + Store.fullName(to) + "." : "Done.")
                .put("video_call_id", call.getString("video_call_id"));
        if (type.equals("calling"))
            r.put("video_call_timeout", s.getInt("video_call_timeout")).put("video_call_update_time_interval", s.getInt("video_call_update_time_interval"));
        return r;
    }
}
