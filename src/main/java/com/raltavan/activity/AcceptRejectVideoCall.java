/*
 * Shows an incoming video call screen that wakes the device and appears over the lock screen,
 * plays a bundled tune, and lets the user accept or reject the call. onCreate sets the window
 * flags, then findById wires the buttons and fills the string fields from the "messageBody" JSON
 * extra through getArgs, then setRingtone starts the tune. Accept sends request type 1 and reject
 * or back sends type 2, both through callAcceptRejectRequestAPI. A "success" reply stops the tune
 * and opens VideoChat for accept or MainActivity for reject. A cut-call handler registered in
 * AppController can close the screen early, and onDestroy undoes the ringer and handler changes.
 */
package com.raltavan.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.Notification_cut_call;
import com.raltavan.opentok.VideoChat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AcceptRejectVideoCall extends AppCompatActivity {
    private ImageView btn_accpetButton;
    private ImageView btn_reject;
    private Activity activity = AcceptRejectVideoCall.this;
    private Context context = AcceptRejectVideoCall.this;
    /**
     * Parsed from the "messageBody" intent extra by getArgs. It stays null if the extra is absent
     * or not valid JSON. On accept the whole object is passed on to VideoChat as a string.
     */
    JSONObject messageBody = null;
    /**
     * getArgs fills each field from the JSON key of the same name, and a missing key keeps the
     * default shown here. Of these, sender_name feeds the name label; encId, token, session_id,
     * sender_user_id, device_type and device_token feed the reply request; fNmae is the file name
     * the tune is copied to.
     */
    private String receiver_name = "", device_type = "", method = "", pn_title = "Made To Match",
            device_token = "", pn_body = "",
            sender_user_id = "", sender_device_type = "", type = "", encId = "",
            model = "", token = "", receiver_user_id = "", broadcast_to = "",
            sender_user_slug = "", broadcast_type = "", sender_device_token = "", sender_name = "",
            sender_image = "", session_id = "", fNmae = "notificationtune.mp3";
    /**
     * Stays null if setRingtone fails before it is assigned, so every stop call checks for null
     * first.
     */
    Ringtone currentRingtone;
    /** The ringer mode found before setRingtone forced it to normal; given back on destroy. */
    private int ringerMode = AudioManager.RINGER_MODE_NORMAL;
    private TextView tv_name;
    String video_call_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accept_reject_video_call);
        Window window = getWindow();
        // These three flags let the call screen turn the display on and show over the keyguard
        // when the call arrives while the device is locked.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        // Runs before setRingtone, so the caller's name and the buttons are set up even if playing
        // the tune fails.
        findById();
        // Any exception from setRingtone is only logged, so the screen still opens without sound.
        try {
            setRingtone();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Registers this screen as the shared handler for a call ended from the other side, until
        // onDestroy clears it. A later instance of this activity replaces it. When invoked, it
        // shows a toast, stops the ringtone on the UI thread and closes the screen.
        AppController.notification_cut_call = new Notification_cut_call() {
            @Override
            public void is_call_Cut() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "Call ended.", Toast.LENGTH_LONG).show();
                        if (currentRingtone != null) {
                            currentRingtone.stop();
                        }
                    }
                });
                finish();
            }
        };
    }

    /**
     * Copies the bundled tune out of raw resources into a folder named after the app on external
     * storage, then plays that file. The ringer is switched to normal mode first so the tune can
     * be heard, until the screen is destroyed.
     */
    private void setRingtone() {
        AudioManager manager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before the change so onDestroy can put it back. If an exception occurs before this
        // line, the field keeps its default of normal mode.
        ringerMode = manager.getRingerMode();
        manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // The target path is external storage, then a folder named by the app_name string, then
        // fNmae.
        File direct = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name), fNmae);
        if (!direct.getParentFile().exists()) {
            direct.getParentFile().mkdirs();
        }
        // A failure here is only logged; opening the output stream below then fails too and is
        // logged the same way.
        if (!direct.exists()) {
            try {
                direct.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        try {
            // The raw resource is copied again on every call, overwriting the file in 1024-byte
            // chunks until read returns -1 at the end of the stream.
            FileOutputStream out = new FileOutputStream(direct);
            InputStream in = this.getResources().openRawResource(R.raw.notificationtune);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes both streams even when a write fails partway.
                in.close();
                out.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, direct.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, "Calling");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.MediaColumns.SIZE, direct.length());
        values.put(MediaStore.Audio.Media.ARTIST, R.string.app_name);
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        try {
            Log.e("file.getAbsolutePath()", "" + direct.getAbsolutePath());

            // The tune is played from the file Uri directly. If getRingtone returns null, play
            // throws, and the Throwable catch shows a toast instead of crashing.
            Uri currentRintoneUri = Uri.fromFile(direct);
            currentRingtone = RingtoneManager.getRingtone(context, currentRintoneUri);
            currentRingtone.play();
        } catch (Throwable t) {
            Toast.makeText(AcceptRejectVideoCall.this, "Ringtone feature is not working" + "", Toast.LENGTH_LONG).show();

        }
    }

    /**
     * getArgs must run before setText so the label shows the sender_name from the intent rather
     * than the empty default.
     */
    private void findById() {
        btn_accpetButton = (ImageView) findViewById(R.id.btn_accpet);
        tv_name = (TextView) findViewById(R.id.tv_name);
        btn_reject = (ImageView) findViewById(R.id.btn_reject);
        getArgs();
        tv_name.setText(sender_name);
        // The buttons pass 1 for accept and 2 for reject. callAcceptRejectRequestAPI treats any
        // value other than 1 as reject.
        btn_accpetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAcceptRejectRequestAPI(1);
            }
        });
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callAcceptRejectRequestAPI(2);
            }
        });
    }

    private void getArgs() {
        // Nothing is read when the intent has no extras, and every field keeps its default.
        if (getIntent().getExtras() != null) {
            try {
                messageBody = new JSONObject(getIntent().getStringExtra("messageBody"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (messageBody != null) {
                // A single try covers all the reads, so if one read throws, the fields after it
                // keep their defaults.
                try {
                    if (messageBody.has("receiver_name"))
                        receiver_name = messageBody.getString("receiver_name");
                    if (messageBody.has("device_type"))
                        device_type = messageBody.getString("device_type");
                    if (messageBody.has("method"))
                        method = messageBody.getString("method");
                    if (messageBody.has("pn_title"))
                        pn_title = messageBody.getString("pn_title");
                    if (messageBody.has("device_token"))
                        device_token = messageBody.getString("device_token");
                    if (messageBody.has("pn_body"))
                        pn_body = messageBody.getString("pn_body");
                    if (messageBody.has("sender_user_id"))
                        sender_user_id = messageBody.getString("sender_user_id");
                    if (messageBody.has("sender_device_type"))
                        sender_device_type = messageBody.getString("sender_device_type");
                    if (messageBody.has("type"))
                        type = messageBody.getString("type");
                    if (messageBody.has("encId"))
                        encId = messageBody.getString("encId");
                    if (messageBody.has("model"))
                        model = messageBody.getString("model");
                    if (messageBody.has("token"))
                        token = messageBody.getString("token");
                    if (messageBody.has("receiver_user_id"))
                        receiver_user_id = messageBody.getString("receiver_user_id");
                    if (messageBody.has("broadcast_to"))
                        broadcast_to = messageBody.getString("broadcast_to");
                    if (messageBody.has("sender_user_slug"))
                        sender_user_slug = messageBody.getString("sender_user_slug");
                    if (messageBody.has("broadcast_type"))
                        broadcast_type = messageBody.getString("broadcast_type");
                    if (messageBody.has("sender_device_token"))
                        sender_device_token = messageBody.getString("sender_device_token");
                    if (messageBody.has("sender_name"))
                        sender_name = messageBody.getString("sender_name");
                    if (messageBody.has("sender_image"))
                        sender_image = messageBody.getString("sender_image");
                    if (messageBody.has("session_id"))
                        session_id = messageBody.getString("session_id");
                    if (messageBody.has("video_call_id"))
                        video_call_id = messageBody.getString("video_call_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a reject. The screen closes only when the server answers with a success
        // status.
        callAcceptRejectRequestAPI(2);

    }

    /**
     * Builds one request for both choices. Accept adds encId and token, and reject adds the user's
     * stored full_name. Both send the reply to the caller, because receiver_user_id and
     * broadcast_to are the incoming sender_user_id, and both identify this device by the stored
     * "_id" and device id. session_id and video_call_id are echoed from the incoming message.
     */
    private void callAcceptRejectRequestAPI(final int acceptRejectButtonClick) {
        // start API calling
        JSONObject jsonObject = new JSONObject();
        try {
            if (acceptRejectButtonClick == 1) {
                jsonObject.put("encId", encId);
                jsonObject.put("token", token);
                jsonObject.put("type", "accept");
            } else {
                jsonObject.put("type", "reject");
                jsonObject.put("sender_name", PreferenceUtils.getString(context, "full_name"));
            }
            jsonObject.put("session_id", session_id);
            jsonObject.put("sender_user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("receiver_user_id", sender_user_id);
            jsonObject.put("broadcast_type", "video_calling_request");
            jsonObject.put("video_call_id", video_call_id);
            jsonObject.put("broadcast_to", sender_user_id);
            jsonObject.put("sender_device_type", device_type);
            jsonObject.put("sender_device_token", device_token);
            jsonObject.put("model", "socket");
            jsonObject.put("method", "socketRequest");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request body is the JSON text passed through Utils.ParseData2Send. The callback
        // ignores a null response.
        Utils.volleyStringRequst(getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // A reply without "status" throws here, and the catch below stops the tune
                        // but leaves the screen open.
                        String Status = jsonObject.getString("status");
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (jsonObject.has("message")) {
                            jsonArray_message = jsonObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                // Each "msg" in the message array is joined with a newline after
                                // it, so two entries "A" and "B" give "A\nB\n".
                                message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        // On success the tune is stopped before the next activity starts. finish
                        // then triggers onDestroy, which restores the ringer mode.
                        if (Status.equalsIgnoreCase("success")) {
                            if (currentRingtone != null) {
                                currentRingtone.stop();
                            }
                            if (acceptRejectButtonClick == 1) {
                                Intent intent = new Intent(context, VideoChat.class);
                                intent.putExtra("video_call_id", video_call_id);
                                intent.putExtra("from", "AcceptRejectVideoCall");
                                // VideoChat receives the full original payload together with
                                // video_call_id and the "from" marker.
                                intent.putExtra("messageBody", messageBody.toString());
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(context, MainActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            // On a failure status the server messages are shown, the tune keeps
                            // playing, and the screen stays so the user can press again.
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                        }
                    } catch (JSONException e) {
                        // A malformed reply stops the tune but does not close the screen.
                        if (currentRingtone != null) {
                            currentRingtone.stop();
                        }
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Stops the ringtone, gives back the ringer mode and drops the cut-call handler however the
     * screen is closed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (currentRingtone != null) {
            currentRingtone.stop();
        }
        ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        AppController.notification_cut_call = null;
    }
}
