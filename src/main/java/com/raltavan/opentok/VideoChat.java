package com.raltavan.opentok;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.Subscriber;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The video call once it is answered. It connects the OpenTok session named in the "messageBody"
 * extra (the calling push on the callee's side, the accept push on the caller's side), or in
 * OpenTokConfig when started without it, publishes the camera and shows the other party's stream.
 * The other party is the message's sender, and its device_type/device_token are that party's
 * device, which the hang-up is pushed to.
 */
public class VideoChat extends AppCompatActivity implements Session.SessionListener {

    private static final String LOG_TAG = VideoChat.class.getSimpleName();

    public Context context = VideoChat.this;

    private FrameLayout publisher_container;
    private FrameLayout subscriber_container;
    private Button btn_end_call;
    private Session mSession;
    private Publisher mPublisher;
    private Subscriber mSubscriber;
    private String video_call_id = "";
    private String session_id = "";
    private String token = "";
    private String encId = "";
    private String receiver_user_id = "";
    private String sender_device_type = "";
    private String sender_device_token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_chat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        publisher_container = (FrameLayout) findViewById(R.id.publisher_container);
        subscriber_container = (FrameLayout) findViewById(R.id.subscriber_container);
        btn_end_call = (Button) findViewById(R.id.btn_end_call);

        // The call asked for is now open, so VideoCalling must not jump here again.
        AppController.startVideoCall = false;
        getArgs();

        btn_end_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callDisconnectAPI();
            }
        });

        // Kept in AppController so that a "call_cut_request" push disconnects it.
        mSession = new Session.Builder(context, encId, session_id).build();
        mSession.setSessionListener(this);
        AppController.mSession = mSession;
        mSession.connect(token);
    }

    /**
     * Session id, token and API key (encId) come from OpenTokConfig unless the "messageBody"
     * extra carries them.
     */
    private void getArgs() {
        session_id = OpenTokConfig.SESSION_ID;
        token = OpenTokConfig.TOKEN;
        encId = OpenTokConfig.API_KEY;
        String body = getIntent().getStringExtra("messageBody");
        if (body != null) {
            try {
                JSONObject messageBody = new JSONObject(body);
                if (messageBody.has("session_id"))
                    session_id = messageBody.getString("session_id");
                if (messageBody.has("token"))
                    token = messageBody.getString("token");
                if (messageBody.has("encId"))
                    encId = messageBody.getString("encId");
                if (messageBody.has("video_call_id"))
                    video_call_id = messageBody.getString("video_call_id");
                if (messageBody.has("sender_user_id"))
                    receiver_user_id = messageBody.getString("sender_user_id");
                if (messageBody.has("device_type"))
                    sender_device_type = messageBody.getString("device_type");
                if (messageBody.has("device_token"))
                    sender_device_token = messageBody.getString("device_token");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (getIntent().getStringExtra("video_call_id") != null) {
            video_call_id = getIntent().getStringExtra("video_call_id");
        }
    }

    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
        // The call is connected: VideoCalling's timeout must no longer hang up.
        AppController.endCalling = false;
        mPublisher = new Publisher.Builder(context).build();
        publisher_container.addView(mPublisher.getView());
        session.publish(mPublisher);
    }

    /**
     * The session ends on a cut push or on leaving this screen; the call is over either way.
     */
    @Override
    public void onDisconnected(Session session) {
        Log.i(LOG_TAG, "Session Disconnected");
        finish();
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
        if (mSubscriber == null) {
            mSubscriber = new Subscriber.Builder(context, stream).build();
            session.subscribe(mSubscriber);
            subscriber_container.addView(mSubscriber.getView());
        }
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Dropped");
        if (mSubscriber != null && mSubscriber.getStream().getStreamId().equals(stream.getStreamId())) {
            subscriber_container.removeAllViews();
            mSubscriber = null;
        }
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        Log.e(LOG_TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(LOG_TAG, "Error Code: " + opentokError.getErrorCode().name());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mSession != null) {
            mSession.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSession != null) {
            mSession.onResume();
        }
    }

    /**
     * Leaves the session and lets the next outgoing call time out again.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mSession != null) {
            mSession.disconnect();
            if (AppController.mSession == mSession) {
                AppController.mSession = null;
            }
            mSession = null;
        }
        AppController.endCalling = true;
    }

    /**
     * Back hangs up as the end button does.
     */
    @Override
    public void onBackPressed() {
        callDisconnectAPI();
    }

    /**
     * Sends the hang-up through the socket API, as VideoCalling does; the screen closes on a
     * success reply.
     */
    private void callDisconnectAPI() {
        Log.e("callDisconnectAPI", "callDisconnectAPI : VideoChat");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_call_id", video_call_id);
            jsonObject.put("sender_user_id", PreferenceUtils.getString(getApplicationContext(), "_id"));
            jsonObject.put("sender_device_type", sender_device_type);
            jsonObject.put("sender_device_token", sender_device_token);
            jsonObject.put("sender_name", PreferenceUtils.getString(getApplicationContext(), "full_name"));
            jsonObject.put("receiver_user_id", receiver_user_id);
            jsonObject.put("full_name", PreferenceUtils.getString(getApplicationContext(), "full_name"));
            jsonObject.put("type", "call_cut_request");
            jsonObject.put("session_id", session_id);
            jsonObject.put("broadcast_type", "video_calling_request");
            jsonObject.put("broadcast_to", receiver_user_id);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(getApplicationContext(), "device_id"));
            jsonObject.put("model", "socket");
            jsonObject.put("method", "socketRequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(getApplicationContext().getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            @SuppressLint("LongLogTag")
            public void getData(String response) {
                if (response != null) {
                    Log.e("response video socket : ", "response : " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }
}
