/*
 * Runs the caller's ringing screen for an outgoing video call. It shows the callee's name, plays a
 * tune with the ringer forced to normal, and waits for an answer through the static
 * notificationResponse callback. "accept" opens VideoChat with the call id and update interval,
 * and "reject" shows a busy toast and closes. A timeout runnable sends a "not_available" request
 * when AppController.endCalling is true, while the end button and back both send
 * "call_cut_request". These two requests close the screen only when the server's reply has status
 * "success".
 */
package com.raltavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.NotificationResponse;
import com.raltavan.opentok.VideoChat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoCalling extends AppCompatActivity {

    /**
     * Both fields are this same activity: activity is used for runOnUiThread and toasts, context
     * for intents and ringtone lookup.
     */
    Activity activity = VideoCalling.this;
    public Context context = VideoCalling.this;

    private Button btn_end_call;
    private TextView tv_name;
    /**
     * Replaced on every onCreate, so only the most recently created screen gets the answer, and
     * cleared on destroy, so a late answer reaches no closed screen. Any code holding this static
     * reference drives the screen through response().
     */
    public static NotificationResponse notificationResponse = null;
    private String full_name = "";
    /**
     * Has no initializer, so it stays null when the intent has no extras; it is forwarded both to
     * VideoChat and to the disconnect request.
     */
    private String video_call_id;
    private String receiver_user_id = "";
    private String broadcast_to = "";
    private String sender_user_id = "";
    private String sender_device_type = "";
    private String sender_device_token = "";
    private String session_id = "";
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Read in seconds from the "video_call_timeout" extra and turned into milliseconds where the
     * timeout is posted.
     */
    long VIDEO_CALL_TIMEOUT = 0;
    /**
     * Only logged and passed on to VideoChat when the call is accepted; this screen does not use
     * it for timing.
     */
    long video_call_update_time_interval = 0;
    private String fNmae = "notificationtune.mp3";
    Ringtone currentRingtone;
    /** The ringer mode found before setRingtone forced it to normal; given back on destroy. */
    private int ringerMode = AudioManager.RINGER_MODE_NORMAL;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_calling);
        // Keeps the display awake for the whole time the call rings.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Runs before the views are bound, and any failure while copying or playing the tune is
        // swallowed here, so the screen still comes up silently.
        try {
            setRingtone();
        } catch (Exception e) {
            e.printStackTrace();
        }


        btn_end_call = (Button) findViewById(R.id.btn_end_call);
        tv_name = (TextView) findViewById(R.id.tv_name);

        // The callback reads the fields only when an answer arrives, so values filled in from the
        // extras below are already set by then.
        notificationResponse = new NotificationResponse() {
            @Override
            public void response(final String accept_reject, final String messageBody) {
                // response may be called off the main thread, and startActivity, Toast and finish
                // are run on the UI thread through this hop.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Matching ignores case; any answer other than accept or reject does
                        // nothing, and the screen keeps ringing.
                        if (accept_reject.equalsIgnoreCase("accept")) {
                            Log.e("VideoCallingTime : ", "VideoCallingTime : " + video_call_update_time_interval);
                            Intent intent = new Intent(context, VideoChat.class);
                            intent.putExtra("messageBody", messageBody);
                            intent.putExtra("messageBody", messageBody);
                            intent.putExtra("from", "VideoCalling");
                            intent.putExtra("video_call_id", video_call_id);
                            intent.putExtra("video_call_update_time_interval", video_call_update_time_interval);
                            startActivity(intent);
                            // Finishing triggers onDestroy, which stops the tune and cancels the
                            // pending timeout before VideoChat takes over.
                            finish();
                        } else if (accept_reject.equalsIgnoreCase("reject")) {
                            Toast.makeText(activity, "User is busy to take the call.", Toast.LENGTH_LONG).show();
                            finish();
                        }
                    }
                });
            }
        };

        // Without extras every string field keeps its initial value, the timeout stays 0, and an
        // empty name is shown.
        if (getIntent().getExtras() != null) {
            try {
                video_call_id = getIntent().getStringExtra("video_call_id");
            } catch (Exception e) {
                e.printStackTrace();
            }
            full_name = getIntent().getStringExtra("full_name");
            receiver_user_id = getIntent().getStringExtra("receiver_user_id");
            broadcast_to = getIntent().getStringExtra("broadcast_to");
            sender_user_id = getIntent().getStringExtra("sender_user_id");
            sender_device_type = getIntent().getStringExtra("sender_device_type");
            sender_device_token = getIntent().getStringExtra("sender_device_token");
            // A missing extra gives 0 for both longs.
            VIDEO_CALL_TIMEOUT = getIntent().getLongExtra("video_call_timeout", 0);
            video_call_update_time_interval = getIntent().getLongExtra("video_call_update_time_interval", 0);
            session_id = getIntent().getStringExtra("session_id");
        }
        tv_name.setText(full_name);
        btn_end_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A user hang-up is reported as "call_cut_request"; the screen stays until the
                // server confirms.
                callDisconnectAPI(false);
            }
        });

        // Created on the UI thread in onCreate, so the timeout runnable runs there too and may
        // show a toast directly.
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                // If the flag is false when the delay ends, nothing happens and the call keeps
                // ringing with no further timeout.
                if (AppController.endCalling == true) {
                    Log.e("called", "called" + new Date());
                    callDisconnectAPI(true);
                    // The toast appears at once, while the screen itself closes only after a
                    // "success" reply.
                    Toast.makeText(context, "User is not answering your call. ", Toast.LENGTH_LONG).show();
                }
            }
        };
        // Example: a timeout extra of 30 gives 30 * 1000 = 30000 ms; with 0 the runnable runs on
        // the next pass of the main loop.
        handler.postDelayed(runnable, VIDEO_CALL_TIMEOUT * 1000);
        // When this flag is set, VideoChat opens after 1000 ms with only the "from" extra, without
        // waiting for an answer.
        if (AppController.startVideoCall == true) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(context, VideoChat.class);
                    intent.putExtra("from", "VideoCalling");
                    startActivity(intent);
                    finish();
                }
            }, 1000);
        }

    }

    /**
     * Forces the ringer to normal mode until the screen is destroyed, then copies the raw tune to a
     * file outside the APK and plays it through a file URI. The path is
     * <external storage>/<app_name>/notificationtune.mp3.
     */
    private void setRingtone() {
        //To change mobile profile to ringall
        AudioManager audioManagerIncomeCall = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before it is overwritten so onDestroy can restore the user's mode.
        ringerMode = audioManagerIncomeCall.getRingerMode();
        audioManagerIncomeCall.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        // The folder is named after the app_name string resource and is created when it is
        // missing.
        File file = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), fNmae);
        if (!file.getParentFile().exists())
            file.getParentFile().mkdirs();
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        try {
            // Opening the stream truncates any existing file, so each call rewrites the tune from
            // the raw resource in full.
            FileOutputStream out = new FileOutputStream(file);
            InputStream in = getResources().openRawResource(R.raw.notificationtune);
            byte[] buff = new byte[1024];
            int read = 0;


            try {
                // Copies in 1024-byte chunks until read returns -1; example: 2500 bytes are
                // written as 1024, 1024 and 452.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                in.close();
                out.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentResolver mCr = getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Calling");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.Audio.Media.ARTIST, R.string.app_name);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);
        try {

            RingtoneManager r = new RingtoneManager(context);
            Log.e("file.getAbsolutePath()", "" + file.getAbsolutePath());
            // Plays straight from the file URI; creation and playback failures of any kind,
            // including Throwable, end in the toast below.
            Uri rintoneUri = Uri.fromFile(file);
            currentRingtone = RingtoneManager.getRingtone(context, rintoneUri);
            currentRingtone.play();
        } catch (Throwable e) {
            Toast.makeText(this, "Ringtone feature is not working", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stops the tune, gives back the ringer mode, drops the answer callback and cancels the
     * pending timeout, so no "not_available" request is sent after this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentRingtone != null) {
            currentRingtone.stop();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        notificationResponse = null;
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }
    }

    /**
     * super is not called, so back never closes the screen directly; it only sends a hang-up and
     * waits for the server.
     */
    @Override
    public void onBackPressed() {
        callDisconnectAPI(false);
    }

    /**
     * Builds one socket request; not_available is true only from the timeout runnable, so the
     * server can tell "no answer" from "hung up".
     */
    private void callDisconnectAPI(boolean not_available) {
        Log.e("callDisconnectAPI", "callDisconnectAPI : VideoCalling");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("video_call_id", video_call_id);
            // The sender id and names come from stored preferences, while the sender device type
            // and token come from the launching intent.
            jsonObject.put("sender_user_id", PreferenceUtils.getString(getApplicationContext(), "_id"));
            jsonObject.put("sender_device_type", sender_device_type);
            jsonObject.put("sender_device_token", sender_device_token);
            jsonObject.put("sender_name", PreferenceUtils.getString(getApplicationContext(), "full_name"));
            jsonObject.put("receiver_user_id", receiver_user_id);
            jsonObject.put("full_name", PreferenceUtils.getString(getApplicationContext(), "full_name"));
            if (not_available) {
                jsonObject.put("type", "not_available");
            } else {
                jsonObject.put("type", "call_cut_request");
            }
            jsonObject.put("session_id", session_id);
            jsonObject.put("broadcast_type", "video_calling_request");
            // The broadcast target is the receiver's user id.
            jsonObject.put("broadcast_to", receiver_user_id);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(getApplicationContext(), "device_id"));
            jsonObject.put("model", "socket");
            jsonObject.put("method", "socketRequest");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON text goes through Utils.ParseData2Send and is posted to the endpoint in the url
        // string resource.
        Utils.volleyStringRequst(getApplicationContext().getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            @SuppressLint("LongLogTag")
            public void getData(String response) {

                // A null response, a non-"success" status or an unparsable body leaves the screen
                // open and ringing.
                if (response != null) {
                    Log.e("response video socket : ", "response : " + response);
                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        // getString throws when "status" is absent; that is caught below and
                        // treated like a failure.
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
