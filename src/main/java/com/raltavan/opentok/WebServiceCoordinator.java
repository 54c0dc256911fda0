/*
 * Asks a session server over HTTP GET for the three values a video session needs and passes them
 * to a listener. fetchSessionConnectionData queues a Volley JSON request, and Volley's success or
 * error callback then calls the Listener given at construction. A reply missing one of the three
 * fields and a network or HTTP failure both end in onWebServiceCoordinatorError.
 */
package com.raltavan.opentok;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the OpenTok API key, session id and token from a session server. Only used when
 * OpenTokConfig.CHAT_SERVER_URL is set; the reply is a JSON object with apiKey, sessionId and
 * token.
 */
public class WebServiceCoordinator {

    private final Context context;
    private final Listener delegate;

    public WebServiceCoordinator(Context context, Listener delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    /**
     * Each call builds a new request queue from the stored context. The GET carries no body (the
     * null argument), and the reply must parse as a JSON object.
     */
    public void fetchSessionConnectionData(String sessionInfoUrlEndpoint) {
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        requestQueue.add(new JsonObjectRequest(Request.Method.GET, sessionInfoUrlEndpoint, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // getString throws JSONException when a key is absent, so the listener gets
                    // either all three values or the error, never part of the set.
                    String apiKey = response.getString("apiKey");
                    String sessionId = response.getString("sessionId");
                    String token = response.getString("token");
                    delegate.onSessionConnectionDataReady(apiKey, sessionId, token);
                } catch (JSONException error) {
                    delegate.onWebServiceCoordinatorError(error);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley reports transport failures, timeouts, error statuses and unparseable
                // bodies here, and they reach the same listener method as a reply with a missing
                // field.
                delegate.onWebServiceCoordinatorError(error);
            }
        }));
    }

    public interface Listener {
        void onSessionConnectionDataReady(String apiKey, String sessionId, String token);

        void onWebServiceCoordinatorError(Exception error);
    }
}
