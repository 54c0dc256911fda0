// Stands in for the app's server (which can't be had here): models "cms" (site pages, also served
// as HTML), "home" (FAQ), "contact", "membership" (plans and payments) and "bad_words".
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Info {

    static JSONObject handle(String model, String method, JSONObject q) throws JSONException {
        switch (model + "/" + method) {
            case "cms/getCms": return cms(q);
            case "home/getMobileFaq": return faq(q);
            case "contact/getContactData": return Store.ok("Contact data.").put("result", Store.data.getJSONObject("contact"));
            case "contact/contactUs": return contactUs(q);
            case "membership/getMembershipPlans": return plans(q);
            case "membership/saveMobilePaymentDetails": return pay(q);
            case "bad_words/getBadWordsList": return Store.ok("Bad words.").put("result", Store.data.getJSONArray("bad_words"));
        }
        return null;
    }

    private static JSONObject findPage(String slug) throws JSONException {
        JSONArray pages = Store.data.getJSONArray("cms");
        for (int i = 0; i < pages.length(); i++)
            if (pages.getJSONObject(i).getString("page").equals(slug)) return pages.getJSONObject(i);
        return null;
    }

    private static JSONObject cms(JSONObject q) throws JSONException {
        JSONObject p = findPage(q.optString("page"));
        if (p == null) return Store.fail("Page not found.");
        JSONObject result = new JSONObject().put("_id", p.getString("page")).put("name", p.getString("name")).put("slug", p.getString("page"));
        return Store.ok(p.getString("name")).put("result", result).put("mobile_url", "page/" + p.getString("page"));
    }

    /** The HTML of a site page (served under R.string.webview_url), or null. */
    static String page(String slug) throws JSONException {
        JSONObject p = findPage(slug);
        return p == null ? null : "<h2>" + p.getString("name") + "</h2>" + p.getString("html");
    }

    private static String escape(String html) {
        return html.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static JSONObject faq(JSONObject q) throws JSONException {
        String word = q.optString("search_keyword").trim().toLowerCase();
        JSONArray all = Store.data.getJSONArray("faq"), faq = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.getJSONObject(i);
            JSONArray details = new JSONArray(), qa = c.getJSONArray("faq_detail");
            for (int j = 0; j < qa.length(); j++) {
                JSONObject d = qa.getJSONObject(j);
                if (!word.isEmpty() && !(d.getString("question") + " " + d.getString("answer")).toLowerCase().contains(word)
                        && !c.getString("name").toLowerCase().contains(word))
                    continue;
                details.put(new JSONObject().put("_id", d.getString("_id")).put("question", d.getString("question"))
                        .put("answer", escape(d.getString("answer"))).put("is_deleted", "0")
                        .put("created", d.getString("modified")).put("modified", d.getString("modified")));
            }
            if (details.length() > 0)
                faq.put(new JSONObject().put("_id", c.getString("_id")).put("name", c.getString("name")).put("faq_detail", details));
        }
        JSONObject result = new JSONObject().put("faq", faq).put("faqBlock", Store.data.getJSONObject("faq_block"));
        return Store.ok(faq.length() == 0 ? "No questions found for your search." : "Frequently asked questions.").put("result", result);
    }

    private static JSONObject contactUs(JSONObject q) throws JSONException {
        for (String k : new String[]{"first_name", "last_name", "email", "subject", "phone", "message"})
            if (q.optString(k).trim().isEmpty()) return Store.fail("Please fill in all the fields.");
        JSONObject m = new JSONObject();
        for (String k : new String[]{"first_name", "last_name", "email", "subject", "country_code", "phone", "message"})
            m.put(k, q.optString(k));
        Store.records.add(m.put("kind", "contact").put("created", Store.iso(Store.now())));
        String to = Store.data.getJSONObject("contact").optString("Contact." + q.optString("subject") + "_email",
                Store.data.getJSONObject("contact").getString("Contact.admin_email"));
        Store.email(to, "Contact us: " + q.optString("first_name") + " " + q.optString("last_name"),
                q.optString("message") + "\n\nFrom " + q.optString("email").trim() + ", " + q.optString("country_code") + " " + q.optString("phone"), "");
        return Store.ok("Thank you for contacting us. We will get back to you soon.");
    }

    private static int remainingDays(JSONObject u) {
        long left = u.optLong("membership_expire") - Store.now();
        return left <= 0 ? 0 : (int) ((left + 86399999L) / 86400000L);
    }

    private static JSONObject plans(JSONObject q) throws JSONException {
        JSONObject u = Store.user(q.optString("user_id"));
        if (u == null) return Store.fail("Account not found.");
        JSONArray plans = Store.data.getJSONArray("plans"), result = new JSONArray();
        for (int i = 0; i < plans.length(); i++) {
            JSONObject p = plans.getJSONObject(i);
            result.put(new JSONObject(p.toString()).put("currency", "AUD").put("currency_symbol_aud", "A$")
                    .put("currency_symbol", "₹").put("price_to_be_deduct", p.getString("price_aud")));
        }
        int days = remainingDays(u);
        return Store.ok("Membership plans.").put("result", result).put("remaining_days", String.valueOf(days))
                .put("is_expire", days == 0 ? "1" : "0")
                .put("plan_expire_date", days == 0 ? "" : Store.iso(u.optLong("membership_expire")));
    }

    private static JSONObject pay(JSONObject q) throws JSONException {
        JSONObject u = Store.user(q.optString("user_id"));
        if (u == null) return Store.fail("Account not found.");
        JSONObject plan = null;
        JSONArray plans = Store.data.getJSONArray("plans");
        for (int i = 0; i < plans.length(); i++)
            if (plans.getJSONObject(i).getString("plan_id").equals(q.optString("plan_id"))) plan = plans.getJSONObject(i);
        if (plan == null) return Store.fail("This plan is not available.");
        if (q.optString("payment_details").isEmpty()) return Store.fail("The payment details are missing.");
        long from = Math.max(Store.now(), u.optLong("membership_expire"));
        u.put("membership_expire", from + plan.getLong("days") * 86400000L);
        Store.records.add(new JSONObject().put("kind", "payment").put("user_id", u.optString("_id")).put("plan_id", plan.getString("plan_id"))
                .put("amount", q.optString("amount")).put("currency", q.optString("currency")).put("payment_status", q.optString("payment_status"))
                .put("payment_details", q.optString("payment_details")).put("created", Store.iso(Store.now())));
        return Store.ok("Thank you for your payment. You now have " + remainingDays(u) + " days of membership.");
    }
}
