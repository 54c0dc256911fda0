/*
 * Runs the chat screen for one conversation between the signed-in user and another user. It loads
 * the message history from the server, creates an OpenTok session from the create_session reply,
 * and keeps that session in AppController.mSession_chat. Sending a message posts it to the server
 * first; on success a "msg" signal goes through the session, and each incoming "msg" signal is
 * appended to the list by showMessage. While the screen is resumed, a poller asks the server every
 * 5 seconds whether the conversation is blocked. The calls must run in order: onCreate binds views
 * and loads the bad-word list, onResume reads the extras and starts polling and fetching, and
 * onPause disconnects and drops the session.
 */
package com.raltavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.adapter.ChatAdapter;
import com.raltavan.bean.GetAllMessagesModel;
import com.raltavan.interfaces.GetApiData;
import com.raltavan.interfaces.Listener_UpdateOpenTalkMsg;
import com.raltavan.opentok.OpenTokConfig;
import com.raltavan.opentok.WebServiceCoordinator;
import com.opentok.android.Connection;
import com.opentok.android.OpentokError;
import com.opentok.android.Session;
import com.opentok.android.Stream;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatActivity extends AppCompatActivity implements Session.SessionListener, Session.SignalListener {

    private static final String LOG_TAG = "ChatActivity";
    /**
     * Signal type that onSignalReceived accepts. callsocketRequestAPI sends its signal through the
     * listener with the literal "msg", which matches this value, so changing one without the other
     * stops incoming messages from being shown.
     */
    public static final String SIGNAL_TYPE = "msg";

    private EditText et_typeMessage;
    private RecyclerView recycler_view;
    private TextView tv_nodatafound;
    private ChatAdapter chatAdapter;
    private ImageView img_send;
    /**
     * Details of the chat partner, copied by getArgs from the launching intent on every onResume.
     * They start as empty strings, but getStringExtra returns null for an absent extra, so after
     * getArgs any of them can be null.
     */
    private String full_name = "";
    private String image = "";
    private String _id = "";
    private String slug = "";
    private String is_deleted = "";
    private String is_friend = "";
    private String device_token = "";
    private String device_type = "";
    /**
     * Filled from the create_session reply in getOpenTokSessionDetails. session_id and token are
     * also forwarded in the video call request, and encId is copied into OpenTokConfig.API_KEY;
     * until that reply arrives they keep their earlier values, empty on the first resume.
     */
    String session_id = "";
    String token = "";
    String relation = "";
    String encId = "";
    /**
     * Set at construction to this activity, so the (Activity) casts passed to
     * Utils.showDialogWithClose always hold.
     */
    private Context context = ChatActivity.this;
    private GetAllMessagesModel getAllMessagesModel;
    private RelativeLayout rl_send;

    private GetAllMessagesModel.Result resultInnerModel;
    /**
     * The adapter built in onResume gets this list and reads it. getAllMessages and showMessage
     * append to it, onResume clears it before each fetch, and callclearConversationAPI clears it
     * after a successful delete.
     */
    List<GetAllMessagesModel.Result> resultList = new ArrayList<>();
    private GetAllMessagesModel.Receiver_Detail receiverDetailModel;
    /**
     * Also given to the adapter. getAllMessages adds one entry per fetch for the top-level
     * receiver_detail, and showMessage adds one entry per incoming message; the class never clears
     * it.
     */
    List<GetAllMessagesModel.Receiver_Detail> receiver_detailList = new ArrayList<>();

    private WebServiceCoordinator mWebServiceCoordinator;
    private ImageView img_three_dot;
    private ImageView img_back;
    private TextView tv_chatName;
    private CircleImageView tool_circleImage;
    /**
     * Holds the message text after bad words are masked. replaceOffensiveWords updates it on every
     * text change, and sendMessage sends this value rather than the raw EditText content.
     */
    private String typeMessage_OffensiveWords = "";
    /**
     * Filled once per activity instance by call_getBadWordsList_API from onCreate, so entries are
     * not duplicated across resumes. Each entry is compiled as a case-insensitive regular
     * expression when the text changes.
     */
    List<String> badWordsList = new ArrayList<>();

    /**
     * Handler and self-rescheduling runnable for the block-status poller. onResume creates them,
     * onPause removes the pending callback, and onDestroy nulls both.
     */
    private Handler handler = null;
    private Runnable runnable = null;
    /**
     * Shared by blockFunction, the report-abuse dialog and the block and report replies. A
     * successful reply dismisses whatever dialog this field holds, then replaces it with the
     * result dialog.
     */
    private Dialog dialog = null;
    String video_call_id = "";
    /**
     * Keeps the global layout listener from being added twice, and tells onDestroy whether there
     * is a listener to remove.
     */
    private boolean keyboardListenersAttached = false;
    private ViewGroup rootLayout;
    /**
     * True only when getArgs finds the partner not deleted and still a friend. A checkBlocked
     * reply of "1" sets it to false. The three-dot menu reads it to show or hide items 0, 2 and 3.
     */
    private boolean is_blockedMY = false;
    /**
     * Controls whether the poller reschedules itself. onResume sets it to true; onDestroy sets it
     * to false, but only when a handler and runnable exist.
     */
    private boolean is_blocked = true;
    /**
     * Set after a signal is sent and cleared by onSignalReceived whenever a "msg" signal arrives.
     * The 200 ms check in the send listener reads it to decide whether to reconnect the session.
     */
    private boolean isMessageSend = true;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat);

        // findById must run before initialize, because attachKeyboardListeners reads rootLayout,
        // which findById assigns; the other order would throw a NullPointerException.
        findById();
        initialize();
        // Requested once per activity creation, not per resume, so masking only works after this
        // reply arrives. Text typed earlier is sent unmasked, as replaceOffensiveWords copies the
        // raw text while the list is empty.
        call_getBadWordsList_API();
    }

    private void initialize() {
        setKeyboardHideShowFunction();

        // This listener is the only sending path for the chat signal; callsocketRequestAPI invokes
        // it after the server accepts a message. It is a static field in AppController, cleared in
        // onDestroy so that it does not outlive this activity instance.
        AppController.listener_updateOpenTalkMsg = new Listener_UpdateOpenTalkMsg() {
            @Override
            public void getTriger(final String type, final String jsonObject, Boolean isBoolean) {
                // Sends a signal of the given type with the JSON string as its data. When no
                // session exists or the payload is null, nothing is sent and isMessageSend keeps
                // its previous value.
                Log.e("jsonObject_nit2",""+jsonObject);

                    if (AppController.mSession_chat != null && jsonObject !=null) {
                        AppController.mSession_chat.sendSignal(type, jsonObject);
                        isMessageSend = true;
                    }
                try {
                    // Checks 200 ms after sending. If no "msg" signal has arrived by then,
                    // onSignalReceived has not cleared isMessageSend, and a session that is no
                    // longer connected connects again using the token stored in
                    // OpenTokConfig.TOKEN.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isMessageSend) {
                                Log.e("jsonObject_nit3",""+jsonObject);
                                if (AppController.mSession_chat != null && AppController.mSession_chat.getConnection() == null && jsonObject !=null ) {
                                    AppController.mSession_chat.connect(OpenTokConfig.TOKEN);
                                }
                            }
                        }
                    },200);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Called on each layout pass while the keyboard counts as shown; keyboardHeight is not read
     * here. The scroll is posted so it runs after the current layout pass, and any exception, such
     * as chatAdapter still being null before the first onResume, is caught and only printed.
     */
    protected void onShowKeyboard(int keyboardHeight) {
        // Autoscroll the message list to the last message
        recycler_view.post(new Runnable() {
            @Override public void run() {
                try {
                    recycler_view.smoothScrollToPosition(chatAdapter.getItemCount());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty hook; when the keyboard hides, only the local broadcast in keyboardLayoutListener has
     * an effect.
     */
    protected void onHideKeyboard() {
    }

    /**
     * Safe to call repeatedly: the flag makes sure the listener is added once, and onDestroy later
     * uses the same flag to remove it.
     */
    protected void attachKeyboardListeners() {
        if (keyboardListenersAttached) {
            return;
        }

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        keyboardListenersAttached = true;
    }

    private void setKeyboardHideShowFunction(){
            attachKeyboardListeners();
    }

    /**
     * Decides on each layout pass whether the soft keyboard is open by comparing the window height
     * with rootLayout's height. If the difference is no larger than the content view's top offset,
     * only that top area is missing and the keyboard counts as hidden. Example: root view 1920,
     * rootLayout 1000 and content top 72 give heightDiff 920 and keyboardHeight 848; rootLayout
     * 1848 gives heightDiff 72, which counts as hidden.
     */
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener =
            new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            int heightDiff = rootLayout.getRootView().getHeight() - rootLayout.getHeight();
            int contentViewTop = getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();

            // The broadcasts go out on every layout pass, not just on changes, so receivers of
            // KeyboardWillShow or KeyboardWillHide can get the same state many times.
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);
            if(heightDiff <= contentViewTop){
                onHideKeyboard();

                Intent intent = new Intent("KeyboardWillHide");
                broadcastManager.sendBroadcast(intent);
            } else {
                int keyboardHeight = heightDiff - contentViewTop;
                onShowKeyboard(keyboardHeight);

                Intent intent = new Intent("KeyboardWillShow");
                intent.putExtra("KeyboardHeight", keyboardHeight);
                broadcastManager.sendBroadcast(intent);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the layout listener only if attachKeyboardListeners added it; otherwise
        // rootLayout's observer never had it.
        if (keyboardListenersAttached) {
            rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(keyboardLayoutListener);
        }
        // Clears the static send listener so that it no longer holds this activity's fields after
        // destruction; callsocketRequestAPI checks for null before using it.
        AppController.listener_updateOpenTalkMsg = null;
        // Nulling handler also stops any run already queued from rescheduling, because the
        // runnable checks handler != null before posting again.
        if(handler!=null && runnable!=null) {
            handler.removeCallbacks(runnable);
            handler.removeCallbacks(null);
            handler = null;
            runnable = null;
            is_blocked = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Must be true before the new poller starts, or its first run would not reschedule itself.
        is_blocked = true;
        // Only acts if a session is present in AppController at this point; onPause nulls it, so
        // the session for this resume usually comes later from getOpenTokSessionDetails.
        if(AppController.mSession_chat!=null) {
            AppController.mSession_chat.onResume();
        }
        tv_chatName.setVisibility(View.VISIBLE);
        img_back.setVisibility(View.VISIBLE);
        tool_circleImage.setVisibility(View.VISIBLE);
        // Must run before the name, avatar, adapter and fetch steps below, because they read
        // full_name, image, _id and slug that getArgs assigns.
        getArgs();

        try {
            // A fresh handler and runnable are made on each resume. The previous runnable was
            // removed in onPause, so only one poll chain stays pending.
            handler = new Handler();
            // Polls checkBlocked every 5000 ms. The runnable reschedules itself only while handler
            // is non-null and is_blocked is true; onResume sets that flag and onDestroy clears it.
            // onPause removes it, so only the poller of the current resume runs.
            runnable = new Runnable() {
                @Override
                public void run() {
                    Log.e("called", "called" + new Date());
                    call_checkBlocked_API();
                    if (handler != null && is_blocked) {
                        handler.postDelayed(this, 5000);
                    }
                }
            };
            if (handler != null) {
                handler.postDelayed(runnable, 5000);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Glide loads the partner's image into the toolbar avatar with a half-size thumbnail
        // first; the disk cache keeps both the source and the resized result.
        tv_chatName.setText(full_name);
        Glide.with(context)
                .load(image)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(tool_circleImage);

        // A new adapter over the same shared lists is set on each resume. resultList is cleared
        // right after, so the refetched history replaces the old rows instead of being appended to
        // them.
        chatAdapter = new ChatAdapter(context, resultList,receiver_detailList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
        recycler_view.setLayoutManager(mLayoutManager);
        recycler_view.setItemAnimator(new DefaultItemAnimator());
        recycler_view.setAdapter(chatAdapter);
        resultList.clear();
        // Loads the history for the partner in _id and slug; the reply appends to resultList and
        // refreshes the adapter.
        getAllMessages(_id, slug);



        // Session details are requested on every onResume, because onPause drops the session.
        getOpenTokSessionDetails(_id);

        // The click listener is set again on each resume, replacing the previous one, so only one
        // send runs per tap.
        img_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }


    // Call be Blocked API Method
    private void call_checkBlocked_API() {
        // Asks the server whether the pair of current user and partner is blocked. It uses the
        // request without a progress indicator because it repeats every 5 seconds in the
        // background.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("friend_id",_id);
            jsonObject.put("model", "chat");
            jsonObject.put("method", "checkBlocked");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequstWithoutProgress(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        Log.e("result : ", "result : " + data);
                        String status = data.getString("status");

                        if (status.equalsIgnoreCase("success")) {
                            String is_blocked = "";
                            if(data.has("is_blocked")) {
                                is_blocked = data.getString("is_blocked");
                            }

                            // Only "1" hides the send bar and the menu items. Any other value,
                            // including an absent key, leaves the UI unchanged, so a lifted block
                            // only shows again after getArgs runs on the next resume.
                            if (is_blocked.equals("1")) {
                                    rl_send.setVisibility(View.GONE);
                                    is_blockedMY = false;
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // Call be GetBadWordsList API Method
    private void call_getBadWordsList_API() {
        // Requests the server's bad-word list. On success each entry of the result array becomes a
        // pattern in badWordsList; on failure the joined server messages are shown in a Snackbar.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            jsonObject.put("model", "bad_words");
            jsonObject.put("method", "getBadWordsList");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            @SuppressLint("LongLogTag")
            public void getData(String result) {
                if (result != null) {
                    Log.e("response : ", "response : " + result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONArray jsonArray_message = null;
                        // The server returns its messages as an array of objects with a "msg"
                        // field. They are joined with a trailing newline each, so
                        // [{"msg":"A"},{"msg":"B"}] becomes "A\nB\n". The same pattern is repeated
                        // in every reply handler below.
                        StringBuilder message = new StringBuilder();
                        if (jsonObject1.has("message")) {
                            jsonArray_message = jsonObject1.getJSONArray("message");
                        }

                        if(jsonArray_message!=null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(jsonObject1.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        JSONArray badWordsJSONArray = null;
                        // A missing status key makes getString throw, and the catch below absorbs
                        // it, so neither the words nor the Snackbar appear.
                        if (jsonObject1.getString("status").equalsIgnoreCase("success")) {
                            if (jsonObject1.has("result")) {
                                badWordsJSONArray = jsonObject1.getJSONArray("result");
                            }

                            if (badWordsJSONArray != null && badWordsJSONArray.length() > 0) {
                                for (int i = 0; i < badWordsJSONArray.length(); i++) {
                                    String badWord = badWordsJSONArray.getString(i);
                                    Log.e("badWord  : ", "badWord  : " + badWord);
                                    badWordsList.add(badWord);
                                }

                            }

                        } else {
                            Snackbar.make(recycler_view, message.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to ring the partner with a video call request. On success it opens
     * VideoCalling with the call id, timeout and update interval from the reply; on failure it
     * shows the server messages.
     */
    private void callsocketRequestVideoCallAPi() {
        String image_path = "";
        // The sender image is sent as the stored image_path prefix joined to the stored image
        // name, for example "pics/" plus "a.jpg" gives "pics/a.jpg". It stays empty when no image
        // name is stored.
        if(PreferenceUtils.getString(context, "image")!=null && !PreferenceUtils.getString(context, "image").equals("")) {
            image_path = PreferenceUtils.getString(context, "image_path") + PreferenceUtils.getString(context, "image");
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("sender_user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("sender_user_slug", PreferenceUtils.getString(context, "slug"));
            jsonObject.put("sender_image", image_path);
            jsonObject.put("receiver_user_id", _id);
            jsonObject.put("receiver_name", full_name);
            jsonObject.put("type", "calling");
            jsonObject.put("broadcast_type", "video_calling_request");
            jsonObject.put("broadcast_to", _id);
            jsonObject.put("encId", encId);
            // session_id and token come from the latest create_session reply; if the menu is used
            // before that reply arrives, they hold their earlier values.
            jsonObject.put("session_id", session_id);
            jsonObject.put("token", token);
            jsonObject.put("sender_device_type", device_type);
            jsonObject.put("sender_device_token", device_token);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            jsonObject.put("model", "socket");
            jsonObject.put("method", "socketRequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @SuppressLint("LongLogTag")
            @Override
            public void getData(String result) {
                if (result != null) {
                    Log.e("response video socket : ", "response : " + result);
                    try {
                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONArray jsonArray_message = null;
                        // Both values are read as int and widened to long, and stay 0 when the
                        // reply lacks them. They are put into the intent as long extras, so
                        // VideoCalling has to read them as long.
                        long video_call_timeout = 0;
                        long video_call_update_time_interval = 0;
                        StringBuilder message = new StringBuilder();
                        if (jsonObject1.has("message")) {
                            jsonArray_message = jsonObject1.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(jsonObject1.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (jsonObject1.getString("status").equalsIgnoreCase("success")) {
                            if (jsonObject1.has("video_call_timeout")) {
                                video_call_timeout = jsonObject1.getInt("video_call_timeout");
                            }

                            if (jsonObject1.has("video_call_update_time_interval")) {
                                video_call_update_time_interval = jsonObject1.getInt("video_call_update_time_interval");
                            }

                            if (jsonObject1.has("video_call_id")) {
                                // Kept in the shared field, so a later message send also carries
                                // the id of this call until a new reply replaces it.
                                video_call_id = jsonObject1.getString("video_call_id");
                            }

                            Intent intent = new Intent(context, VideoCalling.class);
                            intent.putExtra("full_name", full_name);
                            intent.putExtra("receiver_user_id", _id);
                            intent.putExtra("broadcast_to", _id);
                            intent.putExtra("session_id", session_id);
                            intent.putExtra("sender_user_id", PreferenceUtils.getString(context, "_id"));
                            intent.putExtra("sender_device_type", device_type);
                            intent.putExtra("sender_device_token", device_token);
                            intent.putExtra("video_call_timeout", video_call_timeout);
                            intent.putExtra("video_call_id", video_call_id);
                            intent.putExtra("video_call_update_time_interval", video_call_update_time_interval);
                            startActivity(intent);

                        } else {
                            Snackbar.make(recycler_view, message.toString(), Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The empty check looks at the raw EditText text after trimming, so text made only of spaces
     * is never sent. What is sent is the masked copy in typeMessage_OffensiveWords, with _id as
     * the receiver.
     */
    private void sendMessage() {
        if (et_typeMessage.getText().toString().trim().isEmpty()) {
        } else {
            callsocketRequestAPI(typeMessage_OffensiveWords, _id, _id);
        }
    }

    /**
     * Posts the message to the server as a receive_message broadcast for receiver_user_id. The
     * request's broadcast_to field is also filled from receiver_user_id. Only after a success
     * reply is the message signalled through the OpenTok session and the input cleared.
     */
    private void callsocketRequestAPI(String message, String receiver_user_id, String broadcast_to) {
        // The reply handler's own "message" hides this one, so the sent text is kept here for the
        // signal.
        final String sentMessage = message;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("sender_user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("full_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("image", PreferenceUtils.getString(context, "image"));
            jsonObject.put("message", message);
            jsonObject.put("receiver_user_id", receiver_user_id);
            jsonObject.put("broadcast_type", "receive_message");
            jsonObject.put("slug", PreferenceUtils.getString(context, "slug"));
            jsonObject.put("broadcast_to", receiver_user_id);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            jsonObject.put("model", "socket");
            jsonObject.put("method", "socketRequest");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Disabled until a response arrives, so a second tap cannot post a duplicate. It is
        // re-enabled by any reply, even an empty or unreadable one, or when any incoming message is
        // shown.
        img_send.setEnabled(false);
        Utils.volleyStringRequstWithoutProgress(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                img_send.setEnabled(true);

                try {
                    if (result != null) {

                        JSONObject jsonObject1 = new JSONObject(result);
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (jsonObject1.has("message")) {
                            jsonArray_message = jsonObject1.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(jsonObject1.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        // On a failed status the text stays in the input so it can be sent again,
                        // and the server messages appear in a Snackbar.
                        if (jsonObject1.getString("status").equalsIgnoreCase("success")) {
                            Date date = new Date();
                            JSONObject jsonObject = new JSONObject();

                            if (jsonObject1.has("video_call_id")) {
                                video_call_id = jsonObject1.getString("video_call_id");
                            }

                            try {
                                // The signal payload carries the partner's image and full_name
                                // from the intent, not the sender's. "created" is fixed to "just
                                // now" because no server timestamp is used here.
                                jsonObject.put("sender_user_id", PreferenceUtils.getString(context, "_id"));
                                jsonObject.put("receiver_user_id", _id);
                                jsonObject.put("video_call_id", video_call_id);
                                jsonObject.put("message", sentMessage);
                                jsonObject.put("image", image);
                                jsonObject.put("created", "just now");
                                jsonObject.put("full_name", full_name);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            Log.e("jsonObject_nit",""+jsonObject);

                            // Goes through the static listener set in initialize, which sends the
                            // signal and starts the 200 ms reconnect check; after onDestroy the
                            // listener is null and no signal is sent.
                            if (AppController.listener_updateOpenTalkMsg != null) {
                                AppController.listener_updateOpenTalkMsg.getTriger("msg", jsonObject.toString(), true);
                            }

                            // Clearing the input fires onTextChanged, which resets
                            // typeMessage_OffensiveWords to the empty text.
                            et_typeMessage.setText("");
                        } else {
                            Snackbar.make(recycler_view, message.toString(), Snackbar.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns one "msg" signal payload into a new chat row. Absent keys stay as empty strings.
     * Unparseable data is logged and still appended as an empty row, and one receiver detail entry
     * is appended alongside each message.
     */
    private void showMessage(final String messageData) {
        recycler_view.setVisibility(View.VISIBLE);
        tv_nodatafound.setVisibility(View.GONE);

        String sender_user_id = "";
        String receiver_user_id = "";
        String message = "";
        String image = "";
        String created = "";
        String full_name = "";


        Log.d(LOG_TAG, "Show Message");
        JSONObject jsonObject;

        try {
            jsonObject = new JSONObject(messageData);
            if (jsonObject.has("sender_user_id")) {
                sender_user_id = jsonObject.getString("sender_user_id");
            }

            if (jsonObject.has("receiver_user_id")) {
                receiver_user_id = jsonObject.getString("receiver_user_id");
            }

            if (jsonObject.has("message")) {
                message = jsonObject.getString("message");
            }

            if (jsonObject.has("image")) {
                image = jsonObject.getString("image");
            }

            if (jsonObject.has("created")) {
                created = jsonObject.getString("created");
            }

            if (jsonObject.has("full_name")) {
                full_name = jsonObject.getString("full_name");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Also re-enables sending here, so an incoming message unlocks the button even while this
        // device's own request is still pending.
        img_send.setEnabled(true);
        // An empty created value becomes "just now"; any value the payload carries is kept as is.
        if (created != null && created.equalsIgnoreCase("")) {
            created = "just now";
        }
        // When the current user is the receiver, the server is told that the partner's messages
        // are read and seen. This side's own sent messages carry the partner as receiver and so
        // are not marked.
        if (receiver_user_id != null && PreferenceUtils.getString(context, "_id").equalsIgnoreCase(receiver_user_id)) {
            callsocketRequestAPI_Message_read(_id);
        }

        resultInnerModel = new GetAllMessagesModel.Result();
        // The row id is set to the sender id, so several live rows from the same sender share an
        // _id, unlike the history rows, which carry the server's message id.
        resultInnerModel._id = sender_user_id;
        resultInnerModel.sender_user_id = sender_user_id;
        resultInnerModel.receiver_user_id = receiver_user_id;
        resultInnerModel.message = message;
        resultInnerModel.created = created;
        resultList.add(resultInnerModel);

        receiverDetailModel = new GetAllMessagesModel.Receiver_Detail();
        receiverDetailModel.image = image;
        receiverDetailModel.full_name = full_name;
        receiver_detailList.add(receiverDetailModel);

        // notifyDataSetChanged after notifyItemInserted makes the adapter rebind every row, so the
        // list shows the new message whatever the inserted position means to the adapter.
        recycler_view.smoothScrollToPosition(resultList.size());
        chatAdapter.notifyItemInserted(resultList.size());
        chatAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the chat partner's details from the intent on every resume and decides from them
     * whether the send bar is shown.
     */
    private void getArgs() {
        if (getIntent().getExtras() != null) {
            try {
                full_name = getIntent().getStringExtra("full_name");
                // MainActivity.tv_title is a static view shared with the main screen; it is
                // updated only if it has been assigned.
                if (MainActivity.tv_title != null) {
                    MainActivity.tv_title.setText(full_name);
                }
                image = getIntent().getStringExtra("image");
                _id = getIntent().getStringExtra("_id");
                slug = getIntent().getStringExtra("slug");
                is_deleted = getIntent().getStringExtra("is_deleted");
                is_friend = getIntent().getStringExtra("is_friend");
                device_token = getIntent().getStringExtra("device_token");
                device_type = getIntent().getStringExtra("device_type");

                // A deleted partner ("1") or a non-friend ("0") hides the send bar and the extra
                // menu items. If either extra is absent, equals throws on null, the catch below
                // absorbs it, and rl_send and is_blockedMY keep their previous state.
                if(is_deleted.equals("1") || is_friend.equals("0")){
                    rl_send.setVisibility(View.GONE);
                    is_blockedMY = false;
                }else {
                    is_blockedMY = true;
                    rl_send.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Masks each bad word in the current text with asterisks and stores the result in
     * typeMessage_OffensiveWords. The words are applied in turn to the same text, so every word's
     * replacements accumulate. Example: list ["bad"] and text "Bad day" give "*** day".
     */
    private void replaceOffensiveWords(CharSequence charValue, int count) {
        if (badWordsList.size() > 0) {
            for (String word : badWordsList) {

                Pattern rx = Pattern.compile(word, Pattern.CASE_INSENSITIVE);
                // The mask is made by filling a char array of the word's length, which starts as
                // '\0' characters, and turning each into '*', so "bad" becomes "***". Each word is
                // compiled as a regular expression, so characters with special regex meaning in a
                // word take that meaning.
                charValue = rx.matcher(charValue).replaceAll(new String(new char[word.length()]).replace('\0', '*'));

                Log.e("charValue : ", "charValue : " + charValue);
                typeMessage_OffensiveWords = charValue.toString();
            }
        } else {
            // With no words loaded, the raw EditText text is used. During onTextChanged that
            // already holds the new content.
            typeMessage_OffensiveWords = et_typeMessage.getText().toString();
        }
    }

    // Call be BlockUser API Method
    private void call_block_user_API(String blocked_user_id, String reason) {

        // Blocks the partner on the server with the typed reason. On success a result dialog shows
        // the server message, and its button returns to MainActivity.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("blocked_user_id", blocked_user_id);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "blockUser");
            jsonObject.put("reason", reason);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            // The shared dialog field still points at the reason dialog from
                            // blockFunction, so this dismisses it before the result dialog
                            // replaces it.
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.logout_dialog);
                            dialog.setCanceledOnTouchOutside(false);

                            TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
                            tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
                            TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
                            // The server message is rendered as HTML, and LinkMovementMethod makes
                            // any links in it tappable.
                            msg_txt.setText(Html.fromHtml(message.toString()));

                            msg_txt.setMovementMethod(LinkMovementMethod.getInstance());

                            yes_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                    // The flags clear the existing task and start MainActivity in
                                    // a new one, so this chat cannot be reached with back after
                                    // blocking. The extra lets MainActivity know where it was
                                    // opened from.
                                    Intent intent = new Intent(context, MainActivity.class).putExtra("isFromChatActivity", true);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(intent);
                                    finish();
                                }
                            });
                            dialog.show();

                        } else {
                            // context is this activity, so the cast always succeeds.
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Call be call_report_abuse API Method
    private void call_report_abuse_API(String blocked_user_id, String reason) {

        // Reports the partner for abuse with the typed reason and both users' names. Unlike
        // blocking, the result dialog's button only dismisses it and the chat stays open.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("reported_user_id", blocked_user_id);
            jsonObject.put("reason", reason);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "abusedUser");
            jsonObject.put("device_type", "Android");
            jsonObject.put("report_user_name", full_name);
            jsonObject.put("full_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.logout_dialog);
                            dialog.setCanceledOnTouchOutside(false);

                            TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
                            tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));

                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
                            TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
                            msg_txt.setText(Html.fromHtml(message.toString()));

                            msg_txt.setMovementMethod(LinkMovementMethod.getInstance());

                            yes_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.show();

                        } else {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Binds the views and sets listeners that last for the whole activity: the masking text
     * watcher, the back arrow and the three-dot menu.
     */
    private void findById() {
        rootLayout = (ViewGroup)findViewById(R.id.rootLayout);
        img_send = (ImageView) findViewById(R.id.img_send);
        img_three_dot = (ImageView) findViewById(R.id.img_three_dot);
        et_typeMessage = (EditText) findViewById(R.id.et_typeMessage);

        et_typeMessage.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence charValue, int start, int before,
                                      int count) {
                // Runs on every change, reapplying all bad-word patterns to the full text, so the
                // cost grows with both the text length and the list size.
                replaceOffensiveWords(charValue, count);

            }

            public void afterTextChanged(Editable s) {
            }
        });
        recycler_view = (RecyclerView) findViewById(R.id.recycler_view);
        tv_nodatafound = (TextView) findViewById(R.id.tv_nodatafound);
        rl_send = (RelativeLayout) findViewById(R.id.rl_send);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_chatName = (TextView) findViewById(R.id.tv_chatName);
        tool_circleImage = (CircleImageView) findViewById(R.id.tool_circleImage);
        // Loads the font from the app's assets on each creation; createFromAsset throws if the
        // asset file is absent.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
        et_typeMessage.setTypeface(font);

        img_back.setVisibility(View.VISIBLE);
        tool_circleImage.setVisibility(View.VISIBLE);

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String from = "";
                if (getIntent().getExtras() != null) {
                    from = getIntent().getStringExtra("from");
                    Log.e("from : ", "from : " + from);
                }

                // When the launching intent says it came from a notification, MainActivity is
                // started before finishing; otherwise the activity just finishes.
                if (from != null && from.equalsIgnoreCase("notification")) {
                    startActivity(new Intent(context, MainActivity.class));
                    finish();
                } else {
                    finish();
                }
            }
        });

        img_three_dot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(context, img_three_dot);
                popup.getMenuInflater().inflate(R.menu.popup_menu_chat, popup.getMenu());

                // Items are hidden by position, so these indexes depend on the item order in
                // popup_menu_chat. Item 1 is never touched and so stays visible.
                if(!is_blockedMY){
                    popup.getMenu().getItem(0).setVisible(false);
                    popup.getMenu().getItem(2).setVisible(false);
                    popup.getMenu().getItem(3).setVisible(false);
                }else {
                    popup.getMenu().getItem(0).setVisible(true);
                    popup.getMenu().getItem(2).setVisible(true);
                    popup.getMenu().getItem(3).setVisible(true);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        // Any item that matches none of the three ids below opens the report-abuse
                        // dialog.
                        if (item.getItemId() == R.id.menu_delete_conversation) {
                            deleteConversationFunction();
                        } else if (item.getItemId() == R.id.menu_block) {
                            blockFunction();
                        } else if (item.getItemId() == R.id.menu_video_call) {
                            callsocketRequestVideoCallAPi();
                        } else {
                            // Builds the report-abuse reason dialog in the shared field, so
                            // call_report_abuse_API's success dismisses it before showing the
                            // result.
                            dialog = new Dialog(context, R.style.ThemeDialogCustom);
                            dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setCanceledOnTouchOutside(false);

                            View view = LayoutInflater.from(context).inflate(R.layout.blockeduser_dialog, null);
                            dialog.setContentView(view);

                            TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                            msg_txt.setText(context.getString(R.string.abuse_message));
                            final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                            final Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                            Button no_btn = (Button) view.findViewById(R.id.no_btn);
                            yes_btn.setText("Report Abuse");

                            yes_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Any non-empty reason is accepted, including spaces only,
                                    // because the text is not trimmed.
                                    if (et_block_user.getText().toString().length() > 0) {
                                        call_report_abuse_API(_id, et_block_user.getText().toString());
                                    } else {
                                        Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                            no_btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                            dialog.show();
                        }
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    /**
     * Asks for confirmation before clearing the conversation. The dialog is a local that shadows
     * the field and is passed to callclearConversationAPI, which dismisses it on success; on
     * failure it stays open.
     */
    public void deleteConversationFunction() {

        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));

        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
        msg_txt.setText(Html.fromHtml("Are you sure you want to delete conversation?"));

        msg_txt.setMovementMethod(LinkMovementMethod.getInstance());
        yes_btn.setText("Yes");
        no_btn.setText("Cancel");

        no_btn.setVisibility(View.VISIBLE);

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callclearConversationAPI(dialog);
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the block-reason dialog in the shared field, so call_block_user_API can dismiss it
     * once the server accepts the block.
     */
    public void blockFunction() {
        dialog = new Dialog(context, R.style.ThemeDialogCustom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(context).inflate(R.layout.blockeduser_dialog, null);
        dialog.setContentView(view);

        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
        msg_txt.setText(context.getString(R.string.report_block));
        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
        final Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
        Button no_btn = (Button) view.findViewById(R.id.no_btn);
        yes_btn.setText("Block");

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (et_block_user.getText().toString().length() > 0) {
                    call_block_user_API(_id, et_block_user.getText().toString());
                } else {
                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                }
            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Fetches the full history for the partner. The reply appends to resultList without clearing
     * it, so callers have to clear it first, as onResume does.
     */
    private void getAllMessages(String user_id, String slug) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("slug", slug);
            jsonObject.put("auth_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            jsonObject.put("model", "chat");
            jsonObject.put("method", "getAllMessages");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        // A reply with a status other than success changes nothing on screen, and
                        // its messages are not shown.
                        if (status.equalsIgnoreCase("success")) {
                            recycler_view.setVisibility(View.VISIBLE);
                            tv_nodatafound.setVisibility(View.GONE);
                            getAllMessagesModel = new GetAllMessagesModel();
                            // A success reply without a result array throws here; the catch
                            // absorbs it and nothing is displayed.
                            JSONArray resultArray = data.getJSONArray("result");
                            // An empty history hides the list and shows the server's joined
                            // messages in the placeholder text view.
                            if (resultArray.length() <= 0) {
                                recycler_view.setVisibility(View.GONE);
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                            } else {
                                for (int i = 0; i < resultArray.length(); i++) {
                                    JSONObject object = resultArray.getJSONObject(i);
                                    resultInnerModel = new GetAllMessagesModel.Result();
                                    if (object.has("_id")) {
                                        resultInnerModel._id = object.getString("_id");
                                    }

                                    if (object.has("sender_user_id")) {
                                        resultInnerModel.sender_user_id = object.getString("sender_user_id");
                                    }

                                    if (object.has("receiver_user_id")) {
                                        resultInnerModel.receiver_user_id = object.getString("receiver_user_id");
                                    }

                                    if (object.has("message")) {
                                        resultInnerModel.message = object.getString("message");
                                    }

                                    if (object.has("is_seen")) {
                                        resultInnerModel.is_seen = object.getString("is_seen");
                                    }

                                    if (object.has("is_read")) {
                                        resultInnerModel.is_read = object.getString("is_read");
                                    }

                                    if (object.has("relation")) {
                                        resultInnerModel.relation = object.getString("relation");
                                    }

                                    if (object.has("updated")) {
                                        resultInnerModel.updated = object.getString("updated");
                                    }

                                    if (object.has("created")) {
                                        resultInnerModel.created = object.getString("created");
                                    }

                                    resultList.add(resultInnerModel);

                                }

                                // Only one receiver detail is added per fetch, taken from the
                                // top-level receiver_detail object; it stays empty when that
                                // object is absent.
                                receiverDetailModel = new GetAllMessagesModel.Receiver_Detail();
                                JSONObject receiverObject = null;
                                if (data.has("receiver_detail")) {
                                    receiverObject = data.getJSONObject("receiver_detail");
                                }

                                if (receiverObject != null) {
                                    if (receiverObject.has("_id")) {
                                        receiverDetailModel._id = receiverObject.getString("_id");
                                    }
                                    if (receiverObject.has("full_name")) {
                                        receiverDetailModel.full_name = receiverObject.getString("full_name");
                                    }

                                    if (receiverObject.has("image")) {
                                        receiverDetailModel.image = receiverObject.getString("image");
                                    }
                                }
                                receiver_detailList.add(receiverDetailModel);
                                getAllMessagesModel.resultList = resultList;
                                // The layout manager and adapter are set again here, so the
                                // refreshed adapter binds the complete list even if it was set
                                // before the data arrived.
                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
                                recycler_view.setLayoutManager(mLayoutManager);
                                recycler_view.setItemAnimator(new DefaultItemAnimator());
                                recycler_view.smoothScrollToPosition(resultList.size());
                                recycler_view.setAdapter(chatAdapter);
                                chatAdapter.notifyDataSetChanged();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to create or look up the OpenTok session for this pair and then connects to
     * it. Every resume calls this, so each resume builds a new session object.
     */
    private void getOpenTokSessionDetails(String user_id) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", user_id);
            jsonObject.put("auth_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "chat");
            jsonObject.put("method", "create_session");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);

                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if(status.equalsIgnoreCase("success")){
                            JSONObject result_data = null;
                            if(data.has("result")) {
                                result_data = data.getJSONObject("result");
                            }
                            if(result_data != null) {
                                if(result_data.has("session_id")){
                                    session_id = result_data.getString("session_id");
                                }

                                if(result_data.has("token")){
                                    token = result_data.getString("token");
                                }

                                if(result_data.has("relation")){
                                    relation = result_data.getString("relation");
                                }

                                if(result_data.has("encId")){
                                    encId = result_data.getString("encId");
                                }

                                // The reply's values overwrite the static OpenTokConfig fields;
                                // encId becomes the API key. Other code that reads OpenTokConfig
                                // sees them from here on.
                                OpenTokConfig.API_KEY = encId;

                                OpenTokConfig.SESSION_ID = session_id;

                                OpenTokConfig.TOKEN = token;

                                // Without a chat server URL, the values just stored are used
                                // directly if they pass validation. Otherwise
                                // WebServiceCoordinator fetches a key, session and token from
                                // SESSION_INFO_ENDPOINT, and those are used instead.
                                if (OpenTokConfig.CHAT_SERVER_URL == null) {
                                    if (OpenTokConfig.areHardCodedConfigsValid()) {
                                        Log.e("ChatActivity", "Initializing Session2");
                                        initializeSession(OpenTokConfig.API_KEY, OpenTokConfig.SESSION_ID, OpenTokConfig.TOKEN);
                                    } else {
                                        // Every error path here ends in showConfigError, whose
                                        // button finishes the activity.
                                        showConfigError("Configuration Error", OpenTokConfig.hardCodedConfigErrorMessage);
                                    }
                                } else {
                                    if (OpenTokConfig.isWebServerConfigUrlValid()) {
                                        mWebServiceCoordinator = new WebServiceCoordinator(context, new WebServiceCoordinator.Listener() {
                                            @Override
                                            public void onSessionConnectionDataReady(String apiKey, String sessionId, String token) {
                                                Log.d(LOG_TAG, "ApiKey: " + apiKey + " SessionId: " + sessionId + " Token: " + token);
                                                Log.e("ChatActivity", "Initializing Session3");
                                                initializeSession(apiKey, sessionId, token);
                                            }

                                            @Override
                                            public void onWebServiceCoordinatorError(Exception error) {
                                                showConfigError("Web Service error", error.getMessage());
                                            }
                                        });
                                        mWebServiceCoordinator.fetchSessionConnectionData(OpenTokConfig.SESSION_INFO_ENDPOINT);
                                    } else {
                                        showConfigError("Configuration Error", OpenTokConfig.webServerConfigErrorMessage);
                                    }
                                }
                            }
                        }
                        else {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // Call be clearConversation API Method
    private void callclearConversationAPI(final Dialog dialog) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("sender_user_id", _id);
            jsonObject.put("model", "chat");
            jsonObject.put("method", "clearConversation");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            resultList.clear();
                            if(chatAdapter!=null) {
                                chatAdapter.notifyDataSetChanged();
                            }
                            recycler_view.setVisibility(View.GONE);
                            tv_nodatafound.setVisibility(View.VISIBLE);
                            // The StringBuilder is passed as a CharSequence, so both the Toast and
                            // the Snackbar below show the joined server messages.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else {
                            Snackbar.make(recycler_view, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The session lifecycle and stream callbacks only log; no UI or state depends on them.
     */
    @Override
    public void onConnected(Session session) {
        Log.i(LOG_TAG, "Session Connected");
    }

    @Override
    public void onDisconnected(Session session) {
        Log.i(LOG_TAG, "Session Disconnected");
    }

    @Override
    public void onStreamReceived(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Received");
    }

    @Override
    public void onStreamDropped(Session session, Stream stream) {
        Log.i(LOG_TAG, "Stream Dropped");
    }

    @Override
    public void onError(Session session, OpentokError opentokError) {
        logOpenTokError(opentokError);
    }

    /**
     * Logs the error domain and code names; the error message text is not logged.
     */
    private void logOpenTokError(OpentokError opentokError) {
        Log.e(LOG_TAG, "Error Domain: " + opentokError.getErrorDomain().name());
        Log.e(LOG_TAG, "Error Code: " + opentokError.getErrorCode().name());
    }

    @Override
    public void onSignalReceived(Session session, String type, String data, Connection connection) {
        Log.e("jsonObject_nit5",""+data);
        // Signals of any other type, or with a null type, are ignored.
        if (type != null && type.equals(SIGNAL_TYPE)) {
            Log.e("jsonObject_nit6","msg");
            // Cleared before showMessage, so the pending 200 ms check in the send listener sees
            // that a message arrived and does not reconnect.
            isMessageSend = false;
            showMessage(data);
            Log.e("onSignalReceived", ""+data);
        }
    }

    /**
     * Tells the server that messages from friend_id to the current user are read and seen. The
     * reply is only logged and does not change the UI.
     */
    private void callsocketRequestAPI_Message_read(String friend_id) {
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("method", "socketRequest");
            jsonObject.put("model", "socket");
            jsonObject.put("type", "message_read");
            jsonObject.put("sender_id", friend_id);
            jsonObject.put("receiver_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("is_read","1");
            jsonObject.put("is_seen","1");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequstWithoutProgress(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String result) {

                try {
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (jsonObject.has("message")) {
                            jsonArray_message = jsonObject.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                            Log.e("callsocketRequestAPI", result);
                        } else {
                            Log.e("message_read", "" + message.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Creates the session, makes this activity its session and signal listener, and connects with
     * the token. The new session replaces whatever AppController.mSession_chat held.
     */
    private void initializeSession(String apiKey, String sessionId, String token) {
        AppController.mSession_chat = new Session.Builder(context, apiKey, sessionId).build();
        AppController.mSession_chat.setSessionListener(this);
        AppController.mSession_chat.setSignalListener(this);
        AppController.mSession_chat.connect(token);
    }

    /**
     * Logs the error and shows it in an alert whose OK button finishes the activity, so a
     * configuration failure closes the chat.
     */
    private void showConfigError(String alertTitle, String errorMessage) {
        Log.e(LOG_TAG, "Error " + alertTitle + ": " + errorMessage);
        new AlertDialog.Builder(context)
                .setTitle(alertTitle)
                .setMessage(errorMessage)
                .setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        })
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the block-status polling until onResume starts it again.
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }

        // The session is disconnected and dropped on every pause, so the next onResume fetches
        // session details and builds a new one.
        if (AppController.mSession_chat != null) {
            AppController.mSession_chat.onPause();
            AppController.mSession_chat.disconnect();
            AppController.mSession_chat=null;
        }

        // Hides the toolbar name, avatar and back arrow while paused; onResume makes them visible
        // again.
        tool_circleImage.setVisibility(View.GONE);
        img_back.setVisibility(View.GONE);
        tv_chatName.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed()
    {
        // Uses the default back behavior and finishes the activity; unlike the back arrow, it
        // never starts MainActivity.
        super.onBackPressed();
    }
}
