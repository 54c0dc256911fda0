// Stands in for the app's server (which can't be had here): model "user" (accounts, sign-in,
// verification by OTP and e-mailed link, passwords, profile, master lists, profile video).
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

final class Users {

    static JSONObject handle(String method, JSONObject q, byte[] upload) throws JSONException, IOException {
        switch (method) {
            case "register": return register(q);
            case "login": return login(q);
            case "activateAccount": return activateAccount(q);
            case "forgotPassword": return forgotPassword(q);
            case "forgotResendMobileOTP": return resendOtp(q);
            case "verifyOTP": return verifyOtp(q);
            case "verifyForgotPasswordOTP": return verifyForgotOtp(q);
            case "resetPassword": return resetPassword(q);
            case "changePassword": return changePassword(q);
            case "changeAccountStatus": return changeAccountStatus(q);
            case "deactivateAccount": return deactivateAccount(q);
            case "deleteAccount": return deleteAccount(q);
            case "logOutMobile": return logOut(q);
            case "getMasterDropdown": return masterDropdown(q);
            case "profileVideoMobile": return profileVideo(q);
            case "uploadProfileVideoMobile": return uploadVideo(q, upload);
            case "updateProfileMobile": return updateProfile(q);
        }
        return null;
    }

    private static JSONObject me(JSONObject q) {
        return Store.user(q.optString("user_id"));
    }

    private static JSONObject register(JSONObject q) throws JSONException {
        String[][] required = {{"first_name", "first name"}, {"last_name", "last name"}, {"email", "email address"},
                {"country_code", "country code"}, {"mobile_number", "mobile number"}, {"newpassword", "password"},
                {"gender", "gender"}, {"date", "birth date"}, {"month", "birth date"}, {"year", "birth date"}};
        for (String[] r : required)
            if (q.optString(r[0]).trim().isEmpty()) return Store.fail("Please enter your " + r[1] + ".");
        if (!q.optString("newpassword").equals(q.optString("confirm_password")))
            return Store.fail("Your password and confirm password don't match.");
        String email = q.optString("email").trim(), mobile = q.optString("mobile_number").trim();
        for (JSONObject u : Store.users.values()) {
            if (u.optString("is_deleted").equals("1")) continue;
            if (u.optString("email").equalsIgnoreCase(email)) return Store.fail("This email address is already registered.");
            if (u.optString("mobile_number").equals(mobile)) return Store.fail("This mobile number is already registered.");
        }
        JSONObject u = new JSONObject().put("_id", Store.id("u")).put("first_name", q.optString("first_name").trim())
                .put("last_name", q.optString("last_name").trim()).put("email", email)
                .put("country_code", q.optString("country_code")).put("mobile_number", mobile)
                .put("password", q.optString("newpassword")).put("gender", q.optString("gender"))
                .put("dob", q.optString("year") + "-" + q.optString("month") + "-" + q.optString("date"))
                .put("about", "").put("image", "").put("country", "").put("region", "").put("city", "")
                .put("profession", "").put("interest", "").put("religion", "")
                .put("is_email_verified", "0").put("is_mobile_verified", "0").put("is_user_active", "1")
                .put("is_deleted", "0").put("account_status", "0").put("is_online", "0").put("device_token", "")
                .put("device_type", "Android").put("internal_notification", "1").put("email_setting", "1")
                .put("push_setting", "1").put("created", Store.iso(Store.now())).put("membership_expire", Store.now());
        u.put("slug", Store.slug(u));
        Store.users.put(u.getString("_id"), u);
        sendOtp(u, mobileCode(u));
        sendVerifyLink(u);
        return Store.ok("Thank you for registering. Please verify your email address with the link sent to " + email
                + " and your mobile number with the OTP sent to it.");
    }

    private static JSONObject login(JSONObject q) throws JSONException {
        String name = q.optString("username").trim();
        JSONObject u = null;
        for (JSONObject c : Store.users.values())
            if (!c.optString("is_deleted").equals("1") && (c.optString("email").equalsIgnoreCase(name)
                    || c.optString("mobile_number").equals(name) || (c.optString("country_code") + c.optString("mobile_number")).equals(name)))
                u = c;
        if (u == null || !u.optString("password").equals(q.optString("password")))
            return Store.fail("Invalid email/mobile number or password.");
        JSONObject r;
        if (u.optString("is_email_verified").equals("0")) {
            sendVerifyLink(u);
            r = Store.ok("Please verify your email address first. A verification link has been sent to " + u.optString("email") + ".");
        } else if (u.optString("is_mobile_verified").equals("0")) {
            r = Store.ok("Please verify your mobile number with the OTP sent to it.");
        } else if (u.optString("is_user_active").equals("0")) {
            r = Store.ok("Your account is deactivated. Do you want to activate it again?");
        } else {
            Store.device(u, q);
            u.put("is_online", "1");
            r = Store.ok("You have logged in successfully.");
        }
        JSONObject p = Store.profile(u);
        if (u.optString("is_mobile_verified").equals("0")) p.put("mobile_validate_string", mobileCode(u));
        return Store.paths(r.put("result", p));
    }

    private static JSONObject activateAccount(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        u.put("is_user_active", "1");
        if (u.optString("is_mobile_verified").equals("1") && u.optString("is_email_verified").equals("1")) {
            Store.device(u, q);
            u.put("is_online", "1");
        }
        return Store.paths(Store.ok("Your account has been activated successfully.").put("result", Store.profile(u)));
    }

    private static JSONObject forgotPassword(JSONObject q) throws JSONException {
        boolean byEmail = q.optString("username_type").equals("email");
        String value = (byEmail ? q.optString("user_email") : q.optString("user_mobile")).trim();
        JSONObject u = null;
        for (JSONObject c : Store.users.values())
            if (!c.optString("is_deleted").equals("1") && (byEmail ? c.optString("email").equalsIgnoreCase(value) : c.optString("mobile_number").equals(value)))
                u = c;
        if (u == null)
            return Store.fail(byEmail ? "No account is registered with this email address." : "No account is registered with this mobile number.");
        if (byEmail) {
            String token = Store.code();
            Store.codes.put(token, new JSONObject().put("user_id", u.optString("_id")).put("otp", "").put("purpose", "reset").put("verified", true));
            String link = StubServer.base + "reset/" + token;
            Store.email(u.optString("email"), "Reset your password", "Open this link to set a new password: " + link, link);
            return Store.ok("A link to reset your password has been sent to your email address.");
        }
        String code = Store.code();
        Store.codes.put(code, new JSONObject().put("user_id", u.optString("_id")).put("otp", Store.otp()).put("purpose", "forgot").put("verified", false));
        sendOtp(u, code);
        return Store.ok("An OTP has been sent to your mobile number.").put("redirect_code", code);
    }

    private static JSONObject resendOtp(JSONObject q) throws JSONException {
        JSONObject c = Store.codes.get(q.optString("code"));
        JSONObject u = c == null ? null : Store.user(c.optString("user_id"));
        if (u == null || c.optString("otp").isEmpty()) return Store.fail("This request is invalid or has expired.");
        sendOtp(u, q.optString("code"));
        return Store.ok("An OTP has been sent to your mobile number.");
    }

    private static JSONObject verifyOtp(JSONObject q) throws JSONException {
        String code = q.optString("mobile_validate_string");
        JSONObject c = Store.codes.get(code);
        JSONObject u = c == null ? null : Store.user(c.optString("user_id"));
        if (u == null || !c.optString("purpose").equals("mobile")) return Store.fail("This request is invalid or has expired.");
        if (!c.optString("otp").equals(q.optString("otp").trim())) return Store.fail("The OTP you entered is incorrect.");
        u.put("is_mobile_verified", "1");
        Store.codes.remove(code);
        return Store.ok("Your mobile number has been verified. Please log in.");
    }

    private static JSONObject verifyForgotOtp(JSONObject q) throws JSONException {
        JSONObject c = Store.codes.get(q.optString("validate_string"));
        if (c == null || !c.optString("purpose").equals("forgot") || Store.user(c.optString("user_id")) == null)
            return Store.fail("This request is invalid or has expired.");
        if (!c.optString("otp").equals(q.optString("otp").trim())) return Store.fail("The OTP you entered is incorrect.");
        c.put("verified", true);
        return Store.ok("The OTP is verified. Please set your new password.");
    }

    private static JSONObject resetPassword(JSONObject q) throws JSONException {
        String error = reset(q.optString("validate_string"), q.optString("password"), q.optString("confirm_password"));
        return error == null ? Store.ok("Your password has been reset. Please log in with your new password.") : Store.fail(error);
    }

    /** Sets a new password by a verified forgot-password code or an e-mailed reset token; null when done. */
    private static String reset(String code, String password, String confirm) throws JSONException {
        JSONObject c = Store.codes.get(code);
        JSONObject u = c == null ? null : Store.user(c.optString("user_id"));
        if (u == null || !(c.optString("purpose").equals("forgot") || c.optString("purpose").equals("reset")))
            return "This request is invalid or has expired.";
        if (!c.optBoolean("verified")) return "Please verify the OTP first.";
        if (password == null || password.length() < 6) return "Please enter a password of at least 6 characters.";
        if (!password.equals(confirm)) return "Your new password and confirm password don't match.";
        u.put("password", password);
        Store.codes.remove(code);
        return null;
    }

    /** The page that the e-mailed reset link opens: a form, then the result. */
    static String resetPage(String token, String password, String confirm) throws JSONException {
        if (password != null) {
            String error = reset(token, password, confirm);
            if (error == null) return "<p>Your password has been reset. Please log in with your new password.</p>";
            if (!Store.codes.containsKey(token)) return "<p>" + error + "</p>";
            return "<p>" + error + "</p>" + resetForm(token);
        }
        JSONObject c = Store.codes.get(token);
        if (c == null || !c.optString("purpose").equals("reset")) return "<p>This link is invalid or has expired.</p>";
        return resetForm(token);
    }

    private static String resetForm(String token) {
        return "<form method=\"post\" action=\"" + StubServer.base + "reset/" + token + "\"><p>New password <input type=\"password\" name=\"password\"></p>"
                + "<p>Confirm password <input type=\"password\" name=\"confirm_password\"></p><p><input type=\"submit\" value=\"Reset password\"></p></form>";
    }

    /** The page that the e-mailed verification link opens. */
    static String verifyEmail(String token) throws JSONException {
        JSONObject u = Store.user(Store.emailLinks.containsKey(token) ? Store.emailLinks.get(token) : "");
        if (u == null) return "<p>This link is invalid or has expired.</p>";
        u.put("is_email_verified", "1");
        Store.emailLinks.remove(token);
        return "<p>Your email address has been verified.</p>";
    }

    private static JSONObject changePassword(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        if (!u.optString("password").equals(q.optString("old_password"))) return Store.fail("Your old password is incorrect.");
        if (q.optString("password").length() < 6) return Store.fail("Please enter a password of at least 6 characters.");
        if (!q.optString("password").equals(q.optString("confirm_password")))
            return Store.fail("Your new password and confirm password don't match.");
        u.put("password", q.optString("password"));
        return Store.ok("Your password has been changed successfully.");
    }

    private static JSONObject changeAccountStatus(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        u.put("account_status", q.optString("account_status").equals("1") ? "1" : "0");
        return Store.ok(u.optString("account_status").equals("1") ? "Your account is now private." : "Your account is now public.");
    }

    private static JSONObject deactivateAccount(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        u.put("is_user_active", "0").put("is_online", "0").put("device_token", "").put("deactivate_reason", q.optString("reason"));
        return Store.ok("Your account has been deactivated. You can activate it again when you log in.");
    }

    private static JSONObject deleteAccount(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        u.put("is_deleted", "1").put("is_online", "0").put("device_token", "").put("delete_reason", q.optString("delete_reason"));
        return Store.ok("Your account has been deleted.");
    }

    private static JSONObject logOut(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        u.put("is_online", "0").put("device_token", "");
        return Store.ok("You have logged out successfully.");
    }

    private static JSONObject masterDropdown(JSONObject q) throws JSONException {
        String type = q.optString("dropdown_type"), parent = q.optString("parent_id");
        JSONArray list = new JSONArray();
        JSONArray countries = Store.data.getJSONArray("countries");
        if (type.equals("country")) {
            list = countries;
        } else if (type.equals("region") || type.equals("city")) {
            for (int i = 0; i < countries.length(); i++) {
                JSONArray regions = countries.getJSONObject(i).getJSONArray("regions");
                for (int j = 0; j < regions.length(); j++) {
                    JSONObject r = regions.getJSONObject(j);
                    if (type.equals("region") && countries.getJSONObject(i).getString("_id").equals(parent)) list.put(r);
                    if (type.equals("city") && r.getString("_id").equals(parent)) list = r.getJSONArray("cities");
                }
            }
        } else if (type.equals("profession") || type.equals("interest") || type.equals("religion")) {
            list = Store.data.getJSONArray(type + "s");
        } else {
            return Store.fail("Unknown list.");
        }
        JSONArray result = new JSONArray();
        for (int i = 0; i < list.length(); i++)
            result.put(new JSONObject().put("_id", list.getJSONObject(i).getString("_id")).put("name", list.getJSONObject(i).getString("name")));
        return Store.ok(result.length() == 0 ? "No data found." : "Data found.").put("result", result);
    }

    private static JSONObject profileVideo(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        JSONObject s = Store.data.getJSONObject("settings");
        JSONObject v = Store.video(u);
        JSONObject result = new JSONObject().put("min_duration", s.getString("video_min_duration"))
                .put("max_duration", s.getString("video_max_duration"))
                .put("duration_error", "Your video must be " + s.getString("video_min_duration") + " to "
                        + s.getString("video_max_duration") + " seconds long.")
                .put("convert_message", "Your video is being processed and verified. It will be shown to other members once it is approved.")
                .put("message", "Your video is under verification.")
                .put("video", v == null ? new JSONObject() : v);
        return Store.paths(Store.ok("Profile video.").put("result", result));
    }

    private static JSONObject uploadVideo(JSONObject q, byte[] upload) throws JSONException, IOException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        if (upload == null || upload.length == 0) return Store.fail("Please choose a video to upload.");
        String name = u.optString("_id") + "_" + Store.now() + ".mp4";
        StubServer.uploadsDir.mkdirs();
        Files.write(new File(StubServer.uploadsDir, name).toPath(), upload);
        u.put("video", new JSONObject().put("mp4_video", name).put("poster", Store.data.getJSONObject("settings").getString("video_poster"))
                .put("is_verified", "0").put("is_converted", "0").put("created", Store.iso(Store.now())));
        return Store.ok("Your video has been uploaded. It will be shown to other members once it is verified.");
    }

    private static JSONObject updateProfile(JSONObject q) throws JSONException {
        JSONObject u = me(q);
        if (u == null) return Store.fail("Account not found.");
        if (q.optString("first_name").trim().isEmpty()) return Store.fail("Please enter your first name.");
        for (String k : new String[]{"first_name", "last_name", "about", "country", "region", "city", "profession", "interest", "religion"})
            u.put(k, q.optString(k).trim());
        u.put("slug", Store.slug(u));
        return Store.paths(Store.ok("Your profile has been updated successfully.").put("result", Store.profile(u)));
    }

    // ---- verification sends

    /** The user's mobile verification code (one at a time), made on first need. */
    private static String mobileCode(JSONObject u) throws JSONException {
        for (java.util.Map.Entry<String, JSONObject> e : Store.codes.entrySet())
            if (e.getValue().optString("purpose").equals("mobile") && e.getValue().optString("user_id").equals(u.optString("_id")))
                return e.getKey();
        String code = Store.code();
        Store.codes.put(code, new JSONObject().put("user_id", u.optString("_id")).put("otp", Store.otp()).put("purpose", "mobile").put("verified", false));
        return code;
    }

    private static void sendOtp(JSONObject u, String code) throws JSONException {
        Store.sms(u, Store.codes.get(code).optString("otp"));
    }

    private static void sendVerifyLink(JSONObject u) throws JSONException {
        String token = null;
        for (java.util.Map.Entry<String, String> e : Store.emailLinks.entrySet())
            if (e.getValue().equals(u.optString("_id"))) token = e.getKey();
        if (token == null) {
            token = Store.code();
            Store.emailLinks.put(token, u.optString("_id"));
        }
        String link = StubServer.base + "verify/" + token;
        Store.email(u.optString("email"), "Verify your email address", "Open this link to verify your email address: " + link, link);
    }
}
