package com.raltavan.opentok;

import android.webkit.URLUtil;

/**
 * OpenTok connection settings. API_KEY, SESSION_ID and TOKEN are filled at run time from the
 * server's replies (chat/create_session) and from call pushes. CHAT_SERVER_URL stays null, so the
 * credentials always come from the server and no separate session server is asked.
 */
public class OpenTokConfig {

    public static String API_KEY = "";
    public static String SESSION_ID = "";
    public static String TOKEN = "";

    public static final String CHAT_SERVER_URL = null;
    public static final String SESSION_INFO_ENDPOINT = CHAT_SERVER_URL + "/session";

    public static String hardCodedConfigErrorMessage;
    public static String webServerConfigErrorMessage;

    /**
     * True when the key, session id and token are all set; otherwise the error message says
     * which settings must be filled.
     */
    public static boolean areHardCodedConfigsValid() {
        if (API_KEY != null && !API_KEY.isEmpty()
                && SESSION_ID != null && !SESSION_ID.isEmpty()
                && TOKEN != null && !TOKEN.isEmpty()) {
            return true;
        }
        hardCodedConfigErrorMessage = "API KEY, SESSION ID and TOKEN cannot be null or empty.";
        return false;
    }

    /**
     * True when CHAT_SERVER_URL is an http or https address.
     */
    public static boolean isWebServerConfigUrlValid() {
        if (CHAT_SERVER_URL == null || CHAT_SERVER_URL.isEmpty()) {
            webServerConfigErrorMessage = "CHAT_SERVER_URL must not be null or empty.";
            return false;
        } else if (!(URLUtil.isHttpsUrl(CHAT_SERVER_URL) || URLUtil.isHttpUrl(CHAT_SERVER_URL))) {
            webServerConfigErrorMessage = "CHAT_SERVER_URL must be an http or https address.";
            return false;
        }
        return true;
    }
}
