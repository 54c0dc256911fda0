/*
 * Shows the connection lists of the user stored under "_id" in four views chosen by a spinner
 * (accepted, rejected, pending, sent), loads each from the server, and lets the user block or
 * report a listed person. onResume calls init, which fills the spinner and sets an adapter built
 * from the spinner label, then restarts a repeating 10-second refresh. Spinner picks, the search
 * icon, the activity's refresh button and timer ticks all map the spinner position to
 * getAcceptedRequest, or to getAllThree with a status code. getAllThree passes the reply to
 * getRejectedConnectionRequest, getPendingRequestData or getsentRequestsData, which parse rows,
 * translate coded fields through masterLists and rebuild the adapter with a popup listener. The
 * fields dialog, connectionTabAdapter and the last parsed model objects are shared by these steps,
 * and onStop stops the refresh.
 */
package com.raltavan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.ConnectionTabAdapter;
import com.raltavan.bean.AcceptRequestModel;
import com.raltavan.bean.GetMyConnectionRequestModel;
import com.raltavan.bean.GetRejectedConnectionRequestModel;
import com.raltavan.bean.SendRequestModel;
import com.raltavan.interfaces.ConnectionTabFragmentListener;
import com.raltavan.interfaces.GetApiData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs only inside MainActivity: onCreateView, the refresh button wiring, onResume and onStop all
 * cast the host to MainActivity. Its view is built once in onCreateView, but its data is loaded on
 * each resume, on spinner changes, on search, on refresh and on timer ticks.
 */
public class ConnectionTabFragment extends Fragment {

    /**
     * Log tag used by the video-parsing branches when a row has no video object and when a
     * rejected row is logged whole.
     */
    private static final String TAG = ConnectionTabFragment.class.getSimpleName();
    /**
     * Set from getContext() in onCreateView. Every request, toast, popup menu and dialog uses it,
     * and the block and report reply handlers cast it to Activity for Utils.showDialogWithClose.
     */
    private Context context;
    /**
     * Search box whose trimmed text each list request sends as searched_text. It is read when each
     * request is built, so a timer tick also searches with whatever text is typed at that moment.
     */
    private EditText et_connection_search;
    private ImageView img_search;
    /**
     * Shows one tab at a time. Each loader replaces its adapter, layout manager and item animator,
     * and hides the list when the result array is empty.
     */
    private RecyclerView recyclerView;
    /**
     * Replaced by every loader with a new adapter over that tab's lists. The block reply handlers
     * call notify methods on whichever adapter this field holds when the reply arrives.
     */
    private ConnectionTabAdapter connectionTabAdapter;
    /**
     * Positions 0 to 3 select accepted, rejected, pending and sent. Every loader reads
     * getSelectedItemPosition or getSelectedItem, so the label order built in setspinner_message
     * fixes this mapping.
     */
    private Spinner spinner_coneection;
    /**
     * Shown with the joined server message text in place of recyclerView when a successful reply
     * has an empty result array.
     */
    private TextView tv_nodatafound;
    //--------------Accepted Data-----------------------//
    private AcceptRequestModel acceptRequestModel;
    /**
     * Replaced for each row in getAcceptedRequest. After the loop it is the last row, and its
     * videoList carries the whole accepted video list that is handed to the adapter.
     */
    private AcceptRequestModel.Result acceptRequestModelInner;
    /**
     * One Video per accepted row. A new one is made for every row, even when the row has no video
     * object, so the video list matches the rows by index.
     */
    private AcceptRequestModel.Result.Video acceptRequestModelVideo;
    /**
     * Holds the accepted reply's top-level count, which getAcceptedRequest reads with getInt and
     * passes to the adapter.
     */
    private AcceptRequestModel.Count acceptRequestModelCount;
    //--------------Rejected Data-----------------------//
    private GetRejectedConnectionRequestModel getRejectedConnectionRequestModel;
    /**
     * Last rejected row parsed by getRejectedConnectionRequest. The adapter receives its
     * videoList.
     */
    private GetRejectedConnectionRequestModel.Result getRejectedModelInner;
    /**
     * Video of the current rejected row. A new instance is made per row and added whether or not
     * the row had video data.
     */
    private GetRejectedConnectionRequestModel.Result.Video getRejectedModelInnerVideo;
    /**
     * Top-level count of the rejected reply, built once after the row loop.
     */
    private GetRejectedConnectionRequestModel.Count getRejectedModelInnerCount;
    //--------------Pending Data-------------------------//
    private GetMyConnectionRequestModel getMyConnectionRequestModel;
    /**
     * Last pending row parsed by getPendingRequestData. Every pending row's videoList points at
     * the same shared video list.
     */
    private GetMyConnectionRequestModel.Result getModelInner;
    /**
     * Video of the current pending row, always added to the pending video list, filled only when
     * the row has a video object.
     */
    private GetMyConnectionRequestModel.Result.Video getModelInnerVideo;
    /**
     * Pending count object. It is rebuilt for every row, so the adapter sees the one made for the
     * last row.
     */
    private GetMyConnectionRequestModel.Count getModelInnerCount;
    //--------------Sent Data-------------------------//
    private SendRequestModel sendRequestModel;
    /**
     * Last sent row parsed by getsentRequestsData. The whole sent video list is attached to it
     * after the loop.
     */
    private SendRequestModel.Result sendRequestModelInner;
    /**
     * Video of the current sent row. It is set to null for rows without a video object, and that
     * null is added to the list.
     */
    private SendRequestModel.Result.Video sendRequestModelVideo;
    /**
     * Top-level count of the sent reply, read with getInt, so that key must be present for the
     * sent list to be shown.
     */
    private SendRequestModel.Count sendRequestModelCount;
    /**
     * Read from preferences in onCreateView and put in front of every poster name. For example, a
     * path "p/" and a poster "a.jpg" give "p/a.jpg".
     */
    private String video_poster_path;
    //------Block User------------//
    private Dialog dialog = null;
    /**
     * The host context cast to MainActivity. It is passed to every adapter, and onResume uses it
     * for the toolbar views.
     */
    private MainActivity drawerActivity;
    /**
     * Anchor for the Snackbar that shows an accepted-list failure message. The other tabs anchor
     * their Snackbar to the spinner.
     */
    private LinearLayout ll_parent = null;
    /**
     * Created with the fragment on the thread that constructs it, so its posts run on that
     * thread's looper. It delays the timer start and brings each timer tick back to that thread so
     * the tick can touch views.
     */
    private Handler mTimerHandler = new Handler();
    /**
     * Repeating refresh timer. It is null when stopped, and it is cancelled by
     * callConnectionTabFragmentUpdateListApi, by onStop, and by a tick that finds another fragment
     * current.
     */
    public Timer mTimer1;
    /**
     * The task scheduled on mTimer1. It is cancelled together with the timer so a stopped timer
     * leaves no live task behind.
     */
    private TimerTask mTt1;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and binds the views once per view creation. No list is loaded here;
        // loading starts in onResume through init and the spinner's selection listener.
        View view = inflater.inflate(R.layout.fragment_onnection_tab, container, false);
        context = getContext();
        // Read once per view creation. The parsers put it in front of every poster name, so a
        // changed preference takes effect only after the view is recreated.
        video_poster_path = PreferenceUtils.getString(context, "video_poster_path");
        // The cast requires the host context to be MainActivity; any other host throws
        // ClassCastException at this point.
        drawerActivity = (MainActivity) getContext();
        et_connection_search = (EditText) view.findViewById(R.id.et_connection_search);
        ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
        img_search = (ImageView) view.findViewById(R.id.img_search);
        // The search icon hides the keyboard and reloads the current tab. The loaders read
        // et_connection_search when they build the request, so the typed text becomes the
        // searched_text filter.
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideKeyboard(context, et_connection_search);
                onClickSpinner();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        spinner_coneection = (Spinner) view.findViewById(R.id.spinner_coneection);
        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);
        // tv_refresh belongs to MainActivity and may be null; in that case no refresh handler is
        // set. Because setOnClickListener replaces any earlier listener, each new view becomes the
        // button's only handler.
        if (((MainActivity) getActivity()).tv_refresh != null) {
            //Handle refresh api call
            ((MainActivity) getActivity()).tv_refresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same mapping as onClickSpinner with the progress flag true: 0 loads
                    // accepted, 1 sends status "2" (rejected), 2 sends "0" (pending), 3 sends "3"
                    // (sent). Any other position does nothing.
                    if (spinner_coneection.getSelectedItemPosition() == 0) {
                        getAcceptedRequest(true);
                    } else if (spinner_coneection.getSelectedItemPosition() == 1) {
                        getAllThree("2", true);
                    } else if (spinner_coneection.getSelectedItemPosition() == 2) {
                        getAllThree("0", true);
                    } else if (spinner_coneection.getSelectedItemPosition() == 3) {
                        getAllThree("3", true);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Restarts the automatic refresh. It cancels any running timer, then after a 10000 ms delay
     * creates a new Timer whose task first runs 1 ms later and then every 10000 ms. The first
     * automatic reload therefore comes about 10 s after onResume.
     */
    private void callConnectionTabFragmentUpdateListApi() {
        // Cancelling first stops repeated onResume calls from leaving an older timer running next
        // to the new one. purge removes cancelled tasks from the old timer's queue before the
        // reference is dropped.
        if (mTimer1 != null) {
            Log.e("Timer : ", "Timer is not null");
            mTimer1.cancel();
            mTimer1.purge();
            mTimer1 = null;
            if (mTt1 != null) {
                mTt1.cancel();
            }
        } else {
            Log.e("Timer : ", "Timer is null");
        }
        // The timer is built only when this posted runnable runs. onStop's
        // removeCallbacksAndMessages removes the runnable if the screen stops within those 10 s,
        // so no timer starts.
        mTimerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // java.util.Timer runs its task on its own background thread. That is why the task
                // below only posts work to mTimerHandler and touches nothing itself.
                mTimer1 = new Timer();
                mTt1 = new TimerTask() {
                    public void run() {
                        // Posting back to the handler's thread lets the tick read the spinner,
                        // start requests and change views on the thread that owns them.
                        mTimerHandler.post(new Runnable() {
                            public void run() {
                                // The current time is formatted only for the log line below; it
                                // has no effect on the refresh.
                                Date c = Calendar.getInstance().getTime();
                                System.out.println("Current time => " + c);
                                SimpleDateFormat df = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
                                String formattedDate = df.format(c);
                                // The class name of AppController.fragment is compared with this
                                // class. While they match, the tick reloads the selected tab;
                                // otherwise the timer cancels itself.
                                String name = AppController.fragment.getClass().getName();
                                Log.e("Name_formattedDate", name + "\n" + formattedDate);
                                try {
                                    if (name.equalsIgnoreCase("com.raltavan.fragment.ConnectionTabFragment")) {
                                        // Ticks pass false as the progress flag, while user
                                        // actions pass true. Position mapping: 0 accepted, 1
                                        // status "2", 2 status "0", 3 status "3".
                                        if (spinner_coneection.getSelectedItemPosition() == 0) {
                                            getAcceptedRequest(false);
                                        } else if (spinner_coneection.getSelectedItemPosition() == 1) {
                                            getAllThree("2", false);
                                        } else if (spinner_coneection.getSelectedItemPosition() == 2) {
                                            getAllThree("0", false);
                                        } else if (spinner_coneection.getSelectedItemPosition() == 3) {
                                            getAllThree("3", false);
                                        }
                                    } else {
                                        // Stops the refresh once another fragment is current, so a
                                        // list that is no longer shown is not requested every 10
                                        // s.
                                        if (mTimer1 != null) {
                                            Log.e("Timer : ", "Timer is not null");
                                            mTimer1.cancel();
                                            mTimer1.purge();
                                            mTimer1 = null;
                                            if (mTt1 != null) {
                                                mTt1.cancel();
                                            }
                                        } else {
                                            Log.e("Timer : ", "Timer is null");
                                        }
                                    }
                                } catch (Exception e1) {
                                    // Any exception in a tick is printed and the timer keeps
                                    // running; the next tick comes 10 s later.
                                    e1.printStackTrace();
                                }
                            }

                        });
                    }
                };

                // Delay 1 ms, period 10000 ms. Timer.schedule with a period uses fixed delay, so a
                // tick that starts late pushes the later ticks back by the same amount.
                mTimer1.schedule(mTt1, 1, 10000);
            }
        }, 10000);
    }

    /**
     * Builds the spinner, applies the selection from the fragment arguments and sets an adapter
     * built from the selected label. onResume calls it on every return, so the selection is reset
     * from the arguments each time.
     */
    private void init() {

        // Must run before the selection calls below, because setSelection and getSelectedItem need
        // the adapter and listener set here.
        setspinner_message();
        // The default tab is accepted (position 0) unless the arguments ask for something else.
        spinner_coneection.setSelection(0);
        String spinner_selected = "";
        // spinner_selected defaults to "", so missing arguments or a missing key behave like
        // "accepted".
        if (getArguments() != null) {
            spinner_selected = getArguments().getString("spinner_selected", "");
        }
        Log.e("spinner_selected  : ", "spinner_selected  : " + spinner_selected);
        // Only "accepted" (position 0) and "sent" (position 3) are recognised, ignoring case. Any
        // other value, such as "pending", leaves position 0.
        if (spinner_selected.equalsIgnoreCase("accepted")) {
            spinner_coneection.setSelection(0);
        } else if (spinner_selected.equalsIgnoreCase("sent")) {
            spinner_coneection.setSelection(3);
        }


        // This adapter gets only the selected label. It stays in place until a loader reply
        // replaces connectionTabAdapter with an adapter built over parsed lists.
        connectionTabAdapter = new ConnectionTabAdapter(getContext(), drawerActivity, spinner_coneection.getSelectedItem().toString());
        // Each loader below also sets a new LinearLayoutManager and DefaultItemAnimator together
        // with its adapter, so the list setup is repeated on every reload.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(connectionTabAdapter);
    }

    /**
     * Fills the spinner with the four labels from AppController and attaches the listener that
     * loads data whenever a selection is reported.
     */
    private void setspinner_message() {
        final List<String> connection = new ArrayList<>();

        // The order matters: index 0 accepted, 1 rejected, 2 pending, 3 sent must match the status
        // codes that onClickSpinner, the refresh button and the timer send for each position.
        connection.add(AppController.Accepted_Requests);
        connection.add(AppController.Rejected_Requests);
        connection.add(AppController.Pending_Requests);
        connection.add(AppController.Sent_Requests);

        // The list is final because the listener below reads connection.get(position) to relabel
        // the displayed view.
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContext(), R.layout.spinner_textview_connection, connection);
        spinner_coneection.setAdapter(arrayAdapter);

        // Android also reports the spinner's first selection once it is laid out, so this listener
        // starts the first load after init as well as later user choices.
        spinner_coneection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Loads the newly chosen tab with the progress flag true, using the position the
                // spinner now reports.
                onClickSpinner();
                // Child 0 is the view the spinner displays. Its text is set to the chosen label,
                // and a null child, before the spinner is laid out, is skipped.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setText(connection.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Dispatches user-driven loads: it reads the position and starts the matching request.
     * Positions outside 0 to 3 do nothing, and the search icon and the spinner listener both call
     * it.
     */
    public void onClickSpinner() {
        Log.e("SelectedPosition : ", "position : " + spinner_coneection.getSelectedItemPosition());
        if (spinner_coneection.getSelectedItemPosition() == 0) {
            getAcceptedRequest(true);
        } else if (spinner_coneection.getSelectedItemPosition() == 1) {
            getAllThree("2", true);
        } else if (spinner_coneection.getSelectedItemPosition() == 2) {
            getAllThree("0", true);
        } else if (spinner_coneection.getSelectedItemPosition() == 3) {
            getAllThree("3", true);
        }

    }
    //--------------------------------------------GET PENDING , SENT , REJECTED REQUEST--------------------------------------------//

    public void getAllThree(final String status1, boolean isShowProgress) {
        // Builds the getMyConnectionsRequest body for the rejected, pending or sent list: the
        // stored user id, the trimmed search text, status1, the model and method names, and the
        // device type and id.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getContext(), "_id"));
            jsonObject.put("searched_text", et_connection_search.getText().toString().trim());
            jsonObject.put("status", status1);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "getMyConnectionsRequest");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            // A JSONException from put is only printed, and whatever was put before it is still
            // sent.
            e.printStackTrace();
        }

        // The JSON text goes through Utils.ParseData2Send and is sent with
        // Utils.volleyStringRequst to the address in R.string.url. The GetApiData callback
        // receives the reply body; a null body is ignored and the list stays as it was.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");
                        JSONArray jsonArray_message = null;
                        // Every entry of the reply's message array adds its msg followed by a
                        // newline. For example, [{"msg":"A"},{"msg":"B"}] gives "A\nB\n", and a
                        // missing array gives an empty message.
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        // On success, status1 captured from the call picks the parser for the
                        // whole reply: "2" rejected, "0" pending, "3" sent. Any other code is
                        // dropped without notice.
                        if (status.equalsIgnoreCase("success")) {

                            if (status1.equalsIgnoreCase("2")) {
                                //Reject data get
                                getRejectedConnectionRequest(data);
                            } else if (status1.equalsIgnoreCase("0")) {
                                //Pending data get
                                getPendingRequestData(data);
                            } else if (status1.equalsIgnoreCase("3")) {
                                //Sent data get
                                getsentRequestsData(data);
                            }
                        } else {
                            // A failure shows the joined messages in a long Snackbar anchored to
                            // the spinner; the list is left unchanged.
                            Snackbar.make(spinner_coneection, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        // An unparseable reply, a missing status key or a malformed message entry
                        // is only printed; the previous list stays on screen.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //---------------------------------------------------------Get Pending Request------------------------------------------------//
    public void getPendingRequestData(JSONObject data) {
        // Parses a pending reply into GetMyConnectionRequestModel rows and a video list matched by
        // index, then sets a new adapter whose three-dots popup can block or report a row. An
        // empty result shows the message text instead of the list.
        try {
            // Status and messages are read again from the same reply. On getAllThree's path the
            // status has already been checked as success, so the else branch below is reached only
            // by other callers.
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
                // result is required: a reply without it throws JSONException, which the catch at
                // the end handles.
                JSONArray resultArray = data.getJSONArray("result");
                // An empty array hides the list and shows the server message. For example, result
                // [] with message [{"msg":"X"}] shows "X\n".
                if (resultArray.length() < 1) {
                    tv_nodatafound.setVisibility(View.VISIBLE);
                    tv_nodatafound.setText(message);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tv_nodatafound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // A new model and new lists are built on every call, so a reload replaces the
                    // rows instead of appending to the old ones.
                    getMyConnectionRequestModel = new GetMyConnectionRequestModel();
                    List<GetMyConnectionRequestModel.Result> resultList = new ArrayList<>();
                    List<GetMyConnectionRequestModel.Result.Video> videoList = new ArrayList<>();

                    // Always true here, because the empty case was handled by the branch above.
                    if (resultArray != null && resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            // getModelInner is a field. It is replaced for each row, so after the
                            // loop it refers to the last row.
                            getModelInner = new GetMyConnectionRequestModel.Result();
                            JSONObject objectResult = resultArray.getJSONObject(i);
                            // Each field is copied only when its key is present; an absent key
                            // leaves whatever default the model class gives.
                            if (objectResult.has("user_id")) {
                                getModelInner.user_id = objectResult.getString("user_id");
                            }
                            if (objectResult.has("status")) {
                                getModelInner.status = objectResult.getString("status");
                            }

                            if (objectResult.has("created")) {
                                getModelInner.created = objectResult.getString("created");
                            }

                            if (objectResult.has("full_name")) {
                                getModelInner.full_name = objectResult.getString("full_name");
                            }

                            if (objectResult.has("gender")) {
                                getModelInner.gender = objectResult.getString("gender");
                            }

                            if (objectResult.has("image")) {
                                getModelInner.image = objectResult.getString("image");
                            }

                            if (objectResult.has("country")) {
                                getModelInner.country = objectResult.getString("country");
                            }
                            if (objectResult.has("region")) {
                                getModelInner.region = objectResult.getString("region");
                            }
                            if (objectResult.has("city")) {
                                getModelInner.city = objectResult.getString("city");
                            }
                            if (objectResult.has("profession")) {
                                getModelInner.profession = objectResult.getString("profession");
                            }
                            if (objectResult.has("age")) {
                                getModelInner.age = objectResult.getString("age");
                            }
                            //masterLists
                            JSONObject masterPendingObject = null;
                            // masterLists is read from the top level of the reply, not from the
                            // row, and is read again for each row. Its keys are codes and its
                            // values are the text shown in their place.
                            if (data.has("masterLists")) {
                                masterPendingObject = data.getJSONObject("masterLists");
                            }
                            if (masterPendingObject != null) {
                                // Every key is compared with country, region, city and profession,
                                // ignoring case, and a match replaces the field with that key's
                                // value. For example, city "c7" with masterLists {"c7":"Pune"}
                                // becomes "Pune". Because a field changes during the loop, a later
                                // key equal to the new text replaces it again.
                                Iterator<String> iter = masterPendingObject.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    try {
                                        String masterValue = "";
                                        // has is true for every key returned by keys(), so
                                        // masterValue is always that key's string value.
                                        if (masterPendingObject.has(key)) {
                                            masterValue = masterPendingObject.getString(key);
                                        }
                                        if (getModelInner.country.equalsIgnoreCase(key)) {
                                            getModelInner.country = masterValue;
                                        }
                                        if (getModelInner.region.equalsIgnoreCase(key)) {
                                            getModelInner.region = masterValue;
                                        }
                                        if (getModelInner.city.equalsIgnoreCase(key)) {
                                            getModelInner.city = masterValue;
                                        }
                                        if (getModelInner.profession.equalsIgnoreCase(key)) {
                                            getModelInner.profession = masterValue;
                                        }
                                    } catch (JSONException e) {
                                        // A JSONException for one key is printed and the loop
                                        // moves on to the next key, so the other translations
                                        // still apply.
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // The row is added before its video, so both lists grow by one per row
                            // and index i in each refers to the same person.
                            resultList.add(getModelInner);

                            //Video
                            getModelInnerVideo = new GetMyConnectionRequestModel.Result.Video();
                            // Every row adds its Video, left empty without a video object, so
                            // videoList stays index-aligned with resultList.
                            if (objectResult.has("video")) {
                                // A present video value that is not a JSON object throws
                                // JSONException, which ends the whole parse in the outer catch.
                                JSONObject objectVideo = objectResult.getJSONObject("video");
                                if (objectVideo.has("mp4_video")) {
                                    getModelInnerVideo.mp4_video = objectVideo.getString("mp4_video");
                                }
                                if (objectVideo.has("poster")) {
                                    // The poster name gets video_poster_path put in front of it;
                                    // the other video fields are copied as they arrive.
                                    getModelInnerVideo.poster = video_poster_path + objectVideo.getString("poster");
                                }
                                if (objectVideo.has("is_verified")) {
                                    getModelInnerVideo.is_verified = objectVideo.getString("is_verified");
                                }
                                if (objectVideo.has("is_featured")) {
                                    // Only the pending parser copies is_featured; the rejected,
                                    // accepted and sent parsers do not read it.
                                    getModelInnerVideo.is_featured = objectVideo.getString("is_featured");
                                }
                                if (objectVideo.has("vimeo_url")) {
                                    getModelInnerVideo.vimeo_url = objectVideo.getString("vimeo_url");
                                }
                            } else {
                                Log.e(TAG, "getPendingRequestData: else");
                            }
                            videoList.add(getModelInnerVideo);

                            // The count is rebuilt for each row from the reply's top-level count.
                            // Only the last one is used, and a missing count leaves the Count
                            // default.
                            getModelInnerCount = new GetMyConnectionRequestModel.Count();
                            if (data.has("count")) {
                                getModelInnerCount.count = data.getInt("count");
                            }

                            // The same two lists are assigned on every pass. Every row's videoList
                            // points at the shared video list, so the last row's reference given
                            // to the adapter holds all videos.
                            getMyConnectionRequestModel.resultList = resultList;
                            getModelInner.videoList = videoList;
                        }
                    }

                    // The pending adapter gets the label, then the rows, the count and the videos
                    // in this order. The other tabs pass their arguments in other orders, so each
                    // call's order must stay as written.
                    connectionTabAdapter = new ConnectionTabAdapter(getContext(), drawerActivity, spinner_coneection.getSelectedItem().toString(), getMyConnectionRequestModel.resultList, getModelInnerCount.count, getModelInner.videoList,
                            new ConnectionTabFragmentListener() {
                                // The listener interface has one callback per tab. In this tab
                                // only resultListPendingN does anything; the other three are left
                                // empty.
                                @Override
                                public void getresultList(final List<AcceptRequestModel.Result> resultList, ImageView iv_three_dots, final int position) {

                                }

                                @Override
                                public void getresultListRejectedN(final List<GetRejectedConnectionRequestModel.Result> resultListRejectedN, ImageView iv_three_dots, final int position) {
                                }

                                @Override
                                public void resultListPendingN(final List<GetMyConnectionRequestModel.Result> resultListPendingN, ImageView iv_three_dots, final int position) {
                                    // Receives a list, a row's three-dots icon and its position.
                                    // It sets the icon's click handler, replacing any earlier one,
                                    // so that a click opens the block or report popup for that
                                    // position.
                                    iv_three_dots.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // The popup uses the poupup_menu menu. The item with
                                            // id one blocks, and every other item reports abuse.
                                            PopupMenu popup = new PopupMenu(context, iv_three_dots);
                                            popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

//registering popup with OnMenuItemClickListener
                                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                public boolean onMenuItemClick(MenuItem item) {

                                                    // Every id other than one falls to the report
                                                    // branch, so a new menu item would open the report
                                                    // dialog unless it gets its own check.
                                                    if (item.getItemId() == R.id.one) {

                                                        // A new dialog replaces the field on each pick.
                                                        // requestWindowFeature comes before any content is
                                                        // set, which Android requires.
                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        // The layout resource is set, then the copy inflated
                                                        // just below replaces it. Only that copy's widgets
                                                        // are found and wired.
                                                        dialog.setContentView(R.layout.blockeduser_dialog);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);
                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                        // Block and report use the same layout; only the
                                                        // message text and the Yes button label differ.
                                                        msg_txt.setText(getActivity().getString(R.string.report_block));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Block");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // An empty reason shows a toast and keeps the dialog
                                                                // open. A reason of only spaces has a length above
                                                                // zero and is accepted.
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // Pending rows name the other person by user_id.
                                                                    // position is the one captured when this row's
                                                                    // handler was set.
                                                                    String blocked_user_id = resultListPendingN.get(position).user_id;
                                                                    String reason = et_block_user.getText().toString();
                                                                    // Block body: the stored user id, the blocked id,
                                                                    // the reason, the model and method names, and the
                                                                    // device type and id.
                                                                    JSONObject jsonObject = new JSONObject();

                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("blocked_user_id", blocked_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "blockUser");
                                                                        jsonObject.put("device_type", "Android");
                                                                        jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
                                                                    } catch (JSONException e) {
                                                                        e.printStackTrace();
                                                                    }

                                                                    // The reply is read like the list replies. The
                                                                    // joined messages are shown in a closing dialog
                                                                    // whether or not the block succeeded.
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
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        // On success the row and the video at the same index
                                                                                        // are removed so both lists stay matched, then the
                                                                                        // adapter is told. videoList is the list built in
                                                                                        // this method, the same one the adapter received.
                                                                                        resultListPendingN.remove(position);
                                                                                        videoList.remove(position);
                                                                                        connectionTabAdapter.notifyItemRemoved(position);
                                                                                        connectionTabAdapter.notifyDataSetChanged();
                                                                                        // The dialog is closed only on success; after a
                                                                                        // failure it stays open so the user can try again.
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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
                                                            }
                                                        });

                                                        // No closes the dialog without sending anything.
                                                        no_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (dialog != null && dialog.isShowing()) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        });
                                                        // The dialog is shown only after both buttons are
                                                        // wired, so a press always finds a handler.
                                                        dialog.show();
                                                        //Block User End
                                                    } else {
                                                        //Report to admin

                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        // The report dialog sets no content by resource id
                                                        // first; the view inflated below is its only
                                                        // content.
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);
                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);

                                                        // The report dialog shows the abuse message and
                                                        // labels its Yes button "Report Abuse". The reason
                                                        // check and the request flow match the block dialog.
                                                        msg_txt.setText(getActivity().getString(R.string.abuse_message));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Report Abuse");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // A report sends the other person's user_id and
                                                                    // full_name, plus the user's own full_name from
                                                                    // preferences.
                                                                    String reported_user_id = resultListPendingN.get(position).user_id;
                                                                    String report_user_name = resultListPendingN.get(position).full_name;

                                                                    String reason = et_block_user.getText().toString();
                                                                    JSONObject jsonObject = new JSONObject();

                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("reported_user_id", reported_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "abusedUser");
                                                                        jsonObject.put("device_type", "Android");
                                                                        // Joining with "" turns a null name into the text
                                                                        // "null". Without it, org.json's put with a null
                                                                        // value would remove the key instead.
                                                                        jsonObject.put("report_user_name", "" + report_user_name);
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
                                                                                    // A successful report only closes the dialog; the
                                                                                    // reported row stays in the list, unlike after a
                                                                                    // block.
                                                                                    if (status.equalsIgnoreCase("success")) {
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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

                                @Override
                                public void resultAcceptList(final List<SendRequestModel.Result> resultAcceptList, ImageView iv_three_dots, int position) {
                                }
                            });

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(connectionTabAdapter);
                }
            } else {
                // Reached only when this parser gets a reply whose status is not success. The
                // messages are shown in a Snackbar on the spinner.
                Snackbar.make(spinner_coneection, message, Snackbar.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // Here a parse error shows its message in a dialog and hides the list. The rejected
            // and sent parsers only print the error.
            Utils.showDialogWithClose((Activity) context, e.getMessage(), "Ok");
            recyclerView.setVisibility(View.GONE);
            e.printStackTrace();
        }
    }


    //---------------------------------------------------------Get Rejected Request------------------------------------------------//
    public void getRejectedConnectionRequest(JSONObject data) {
        // Parses a rejected reply the same way as the pending one, into
        // GetRejectedConnectionRequestModel rows and a video list matched by index. The block and
        // report popup is wired through getresultListRejectedN.
        try {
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

                if (data.has("result")) {
                }
                // result is required. A reply without it throws JSONException, which is printed
                // and leaves the old list on screen.
                JSONArray resultArray = data.getJSONArray("result");
                // An empty array hides the list and shows the joined server message in
                // tv_nodatafound.
                if (resultArray.length() < 1) {
                    tv_nodatafound.setVisibility(View.VISIBLE);
                    tv_nodatafound.setText(message);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tv_nodatafound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // New model and lists on every call, so a reload never appends to the rows
                    // shown before.
                    getRejectedConnectionRequestModel = new GetRejectedConnectionRequestModel();
                    List<GetRejectedConnectionRequestModel.Result> resultList = new ArrayList<>();
                    List<GetRejectedConnectionRequestModel.Result.Video> videoList = new ArrayList<>();

                    if (resultArray != null && resultArray.length() > 0) {
                        for (int i = 0; i < resultArray.length(); i++) {
                            // Replaced for each row; after the loop the field refers to the last
                            // rejected row.
                            getRejectedModelInner = new GetRejectedConnectionRequestModel.Result();
                            JSONObject objectResult = resultArray.getJSONObject(i);
                            if (objectResult.has("user_id")) {
                                getRejectedModelInner.user_id = objectResult.getString("user_id");
                            }
                            if (objectResult.has("status")) {
                                getRejectedModelInner.status = objectResult.getString("status");
                            }
                            if (objectResult.has("created")) {
                                getRejectedModelInner.created = objectResult.getString("created");
                            }
                            if (objectResult.has("full_name")) {
                                getRejectedModelInner.full_name = objectResult.getString("full_name");
                            }
                            if (objectResult.has("gender")) {
                                getRejectedModelInner.gender = objectResult.getString("gender");
                            }
                            if (objectResult.has("image")) {
                                getRejectedModelInner.image = objectResult.getString("image");
                            }
                            if (objectResult.has("country")) {
                                getRejectedModelInner.country = objectResult.getString("country");
                            }
                            if (objectResult.has("region")) {
                                getRejectedModelInner.region = objectResult.getString("region");
                            }
                            if (objectResult.has("city")) {
                                getRejectedModelInner.city = objectResult.getString("city");
                            }
                            if (objectResult.has("profession")) {
                                getRejectedModelInner.profession = objectResult.getString("profession");
                            }
                            if (objectResult.has("age")) {
                                getRejectedModelInner.age = objectResult.getString("age");
                            }
                            //masterLists
                            JSONObject masterPendingObject = null;
                            // Same translation as in the pending parser: masterLists codes that
                            // match country, region, city or profession, ignoring case, are
                            // replaced by their values.
                            if (data.has("masterLists")) {
                                masterPendingObject = data.getJSONObject("masterLists");
                            }
                            if (masterPendingObject != null) {
                                Iterator<String> iter = masterPendingObject.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    try {
                                        String masterValue = "";
                                        if (masterPendingObject.has(key)) {
                                            masterValue = masterPendingObject.getString(key);
                                        }
                                        if (getRejectedModelInner.country.equalsIgnoreCase(key)) {
                                            getRejectedModelInner.country = masterValue;
                                        }
                                        if (getRejectedModelInner.region.equalsIgnoreCase(key)) {
                                            getRejectedModelInner.region = masterValue;
                                        }
                                        if (getRejectedModelInner.city.equalsIgnoreCase(key)) {
                                            getRejectedModelInner.city = masterValue;
                                        }
                                        if (getRejectedModelInner.profession.equalsIgnoreCase(key)) {
                                            getRejectedModelInner.profession = masterValue;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Rows and videos are added in the same pass, so their indexes stay
                            // matched.
                            resultList.add(getRejectedModelInner);

                            //Video
                            getRejectedModelInnerVideo = new GetRejectedConnectionRequestModel.Result.Video();
                            // Only rows with a video object fill the Video model; every row adds it.
                            if (objectResult.has("video")) {
                                // Logs the whole row JSON for rows that carry a video object.
                                Log.e(TAG, "getPendingRequestData: " + objectResult.toString());
                                JSONObject objectVideo = objectResult.getJSONObject("video");
                                if (objectVideo.has("mp4_video")) {
                                    getRejectedModelInnerVideo.mp4_video = objectVideo.getString("mp4_video");
                                }
                                if (objectVideo.has("poster")) {
                                    // The poster name gets video_poster_path in front of it.
                                    // Rejected rows copy no is_featured field.
                                    getRejectedModelInnerVideo.poster = video_poster_path + objectVideo.getString("poster");
                                }
                                if (objectVideo.has("is_verified")) {
                                    getRejectedModelInnerVideo.is_verified = objectVideo.getString("is_verified");
                                }
                                if (objectVideo.has("vimeo_url")) {
                                    getRejectedModelInnerVideo.vimeo_url = objectVideo.getString("vimeo_url");
                                }
                            } else {
                                Log.e(TAG, "getPendingRequestData: else");
                            }
                            // A Video is added for every row, filled or not, keeping the rows and
                            // videos matched by index.
                            videoList.add(getRejectedModelInnerVideo);
                        }
                    }
                    // The count is built once after the loop; without a count key the Count keeps
                    // its default.
                    getRejectedModelInnerCount = new GetRejectedConnectionRequestModel.Count();
                    if (data.has("count")) {
                        getRejectedModelInnerCount.count = data.getInt("count");
                    }
                    getRejectedConnectionRequestModel.resultList = resultList;
                    // The list is attached only when the last row already has a non-null
                    // videoList. The adapter then reads getRejectedModelInner.videoList as it
                    // stands.
                    if (getRejectedModelInner != null && getRejectedModelInner.videoList != null) {
                        getRejectedModelInner.videoList = videoList;
                    }

                    // The rejected adapter gets the count before the rows and videos; keep this
                    // order as written.
                    connectionTabAdapter = new ConnectionTabAdapter(getContext(), drawerActivity, spinner_coneection.getSelectedItem().toString(), getRejectedModelInnerCount.count, getRejectedConnectionRequestModel.resultList, getRejectedModelInner.videoList,
                            new ConnectionTabFragmentListener() {
                                // Only getresultListRejectedN has a body in this tab; the other
                                // three callbacks are left empty.
                                @Override
                                public void getresultList(final List<AcceptRequestModel.Result> resultList, ImageView iv_three_dots, final int position) {
                                }

                                @Override
                                public void getresultListRejectedN(final List<GetRejectedConnectionRequestModel.Result> resultListRejectedN, ImageView iv_three_dots, final int position) {
                                    // Sets the click handler of this row's three-dots icon to a
                                    // popup for the block or report dialog at this position.
                                    iv_three_dots.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PopupMenu popup = new PopupMenu(context, iv_three_dots);
                                            popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                                            //registering popup with OnMenuItemClickListener
                                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    if (item.getItemId() == R.id.one) {
                                                        // A new dialog replaces the field; the window
                                                        // feature is requested before the content is set.
                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        // The resource layout is replaced by the inflated
                                                        // copy a few lines below, whose widgets are the ones
                                                        // wired.
                                                        dialog.setContentView(R.layout.blockeduser_dialog);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);
                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                        msg_txt.setText(getActivity().getString(R.string.report_block));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Block");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // An empty reason shows a toast and the dialog stays
                                                                // open.
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // Rejected rows also use user_id as the blocked id.
                                                                    String blocked_user_id = resultListRejectedN.get(position).user_id;
                                                                    String reason = et_block_user.getText().toString();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("blocked_user_id", blocked_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "blockUser");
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
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        // On success the row and the matching video are
                                                                                        // removed at the same index, and the current adapter
                                                                                        // is notified.
                                                                                        resultListRejectedN.remove(position);
                                                                                        videoList.remove(position);
                                                                                        connectionTabAdapter.notifyItemRemoved(position);
                                                                                        connectionTabAdapter.notifyDataSetChanged();

                                                                                        // The dialog closes only after a successful block.
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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
                                                            }
                                                        });

                                                        no_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // No closes the dialog without a request.
                                                                if (dialog != null && dialog.isShowing()) {
                                                                    dialog.dismiss();
                                                                }
                                                            }
                                                        });
                                                        dialog.show();
                                                        //Block User End
                                                    } else {
                                                        //Report to admin
                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        dialog.setContentView(R.layout.blockeduser_dialog);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);

                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                        // Report dialog text; the Yes button is relabelled
                                                        // "Report Abuse".
                                                        msg_txt.setText(getActivity().getString(R.string.abuse_message));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Report Abuse");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // The report carries the rejected row's user_id and
                                                                    // full_name.
                                                                    String reported_user_id = resultListRejectedN.get(position).user_id;
                                                                    String report_user_name = resultListRejectedN.get(position).full_name;
                                                                    String reason = et_block_user.getText().toString();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("reported_user_id", reported_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "abusedUser");
                                                                        jsonObject.put("report_user_name", "" + report_user_name);
                                                                        jsonObject.put("device_type", "Android");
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
                                                                                    // A successful report only closes the dialog; the
                                                                                    // row stays.
                                                                                    if (status.equalsIgnoreCase("success")) {
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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

                                @Override
                                public void resultListPendingN(final List<GetMyConnectionRequestModel.Result> resultListPendingN, ImageView iv_three_dots, final int position) {

                                }

                                @Override
                                public void resultAcceptList(final List<SendRequestModel.Result> resultAcceptList, ImageView iv_three_dots, int position) {
                                }
                            });

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(connectionTabAdapter);
                }
            } else {
                // A non-success status shows the joined messages in a Snackbar on the spinner.
                Snackbar.make(spinner_coneection, message, Snackbar.LENGTH_LONG).show();
            }

        } catch (JSONException e) {
            // Parse errors are printed only; the previous list stays on screen.
            e.printStackTrace();
        }
    }

    //-------------------------------------------Get Accpted Request-------------------------------------------------------//
    public void getAcceptedRequest(boolean isShowProgress) {
        // Requests the accepted connections with method getMyConnections and no status field,
        // sending the trimmed search text. The reply is parsed here rather than in a separate
        // parser.
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("user_id", PreferenceUtils.getString(getContext(), "_id"));
            jsonObject.put("searched_text", et_connection_search.getText().toString().trim());
            jsonObject.put("model", "connection");
            jsonObject.put("method", "getMyConnections");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // isShowProgress is passed as the last argument of Utils.volleyStringRequst; user actions
        // pass true and timer ticks pass false.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        // A null reply body skips all of this and leaves the current list
                        // unchanged.
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }

                        // The messages are joined one per line, e.g. two entries "A" and "B" give
                        // "A\nB\n".
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            // result is required; a reply without it ends in the catch at the
                            // bottom.
                            JSONArray resultArray = data.getJSONArray("result");
                            // An empty array shows the joined messages in tv_nodatafound and hides
                            // the list.
                            if (resultArray.length() < 1) {
                                tv_nodatafound.setVisibility(View.VISIBLE);
                                tv_nodatafound.setText(message);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                tv_nodatafound.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);

                                // New model and lists on every reply, so a refresh replaces the
                                // rows shown before.
                                acceptRequestModel = new AcceptRequestModel();
                                List<AcceptRequestModel.Result> resultList = new ArrayList<>();
                                List<AcceptRequestModel.Result.Video> videoList = new ArrayList<>();

                                for (int i = 0; i < resultArray.length(); i++) {
                                    // Accepted rows are keyed by connection_id and also copy slug,
                                    // is_deleted, is_online, is_friend and the device fields,
                                    // which the other tabs do not read.
                                    acceptRequestModelInner = new AcceptRequestModel.Result();
                                    JSONObject object = resultArray.getJSONObject(i);
                                    if (object.has("connection_id")) {
                                        acceptRequestModelInner.connection_id = object.getString("connection_id");
                                    }
                                    if (object.has("full_name")) {
                                        acceptRequestModelInner.full_name = object.getString("full_name");
                                    }

                                    if (object.has("gender")) {
                                        acceptRequestModelInner.gender = object.getString("gender");
                                    }

                                    // A Video is made for every row and stays unfilled when the
                                    // row has no video object, so the videos still match the rows
                                    // by index.
                                    acceptRequestModelVideo = new AcceptRequestModel.Result.Video();
                                    JSONObject objectVideo = null;
                                    if (object.has("video")) {
                                        objectVideo = object.getJSONObject("video");
                                    }

                                    if (objectVideo != null) {
                                        if (objectVideo.has("webm_video")) {
                                            acceptRequestModelVideo.webm_video = objectVideo.getString("webm_video");
                                        }
                                        if (objectVideo.has("mp4_video")) {
                                            acceptRequestModelVideo.mp4_video = objectVideo.getString("mp4_video");
                                        }
                                        if (objectVideo.has("poster")) {
                                            // The poster name gets video_poster_path in front of
                                            // it; webm_video is copied only by the accepted and
                                            // sent parsers.
                                            acceptRequestModelVideo.poster = video_poster_path + objectVideo.getString("poster");
                                        }
                                        if (objectVideo.has("is_verified")) {
                                            acceptRequestModelVideo.is_verified = objectVideo.getString("is_verified");
                                        }
                                        if (objectVideo.has("vimeo_url")) {
                                            acceptRequestModelVideo.vimeo_url = objectVideo.getString("vimeo_url");
                                        }
                                    }

                                    if (object.has("image")) {
                                        acceptRequestModelInner.image = object.getString("image");
                                    }
                                    if (object.has("country")) {
                                        acceptRequestModelInner.country = object.getString("country");
                                    }
                                    if (object.has("region")) {
                                        acceptRequestModelInner.region = object.getString("region");
                                    }
                                    if (object.has("city")) {
                                        acceptRequestModelInner.city = object.getString("city");
                                    }
                                    if (object.has("profession")) {
                                        acceptRequestModelInner.profession = object.getString("profession");
                                    }
                                    if (object.has("age")) {
                                        acceptRequestModelInner.age = object.getString("age");
                                    }
                                    if (object.has("slug")) {
                                        acceptRequestModelInner.slug = object.getString("slug");
                                    }
                                    if (object.has("is_deleted")) {
                                        acceptRequestModelInner.is_deleted = object.getString("is_deleted");
                                    }
                                    if (object.has("is_online")) {
                                        acceptRequestModelInner.is_online = object.getString("is_online");
                                    }
                                    if (object.has("is_friend")) {
                                        acceptRequestModelInner.is_friend = object.getString("is_friend");
                                    }
                                    if (object.has("device_token")) {
                                        acceptRequestModelInner.device_token = object.getString("device_token");
                                    }
                                    if (object.has("device_type")) {
                                        acceptRequestModelInner.device_type = object.getString("device_type");
                                    }

                                    //masterLists
                                    JSONObject masterPendingObject = null;
                                    // masterLists codes replace matching country, region, city and
                                    // profession values, ignoring case, the same way as in the
                                    // other parsers.
                                    if (data.has("masterLists")) {
                                        masterPendingObject = data.getJSONObject("masterLists");
                                    }
                                    if (masterPendingObject != null) {
                                        Iterator<String> iter = masterPendingObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                String masterValue = "";
                                                if (masterPendingObject.has(key)) {
                                                    masterValue = masterPendingObject.getString(key);
                                                }
                                                if (acceptRequestModelInner.country.equalsIgnoreCase(key)) {
                                                    acceptRequestModelInner.country = masterValue;
                                                }
                                                if (acceptRequestModelInner.region.equalsIgnoreCase(key)) {
                                                    acceptRequestModelInner.region = masterValue;
                                                }
                                                if (acceptRequestModelInner.city.equalsIgnoreCase(key)) {
                                                    acceptRequestModelInner.city = masterValue;
                                                }
                                                if (acceptRequestModelInner.profession.equalsIgnoreCase(key)) {
                                                    acceptRequestModelInner.profession = masterValue;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // Row and video are added together, keeping index i in both
                                    // lists on the same person.
                                    resultList.add(acceptRequestModelInner);
                                    videoList.add(acceptRequestModelVideo);
                                }

                                acceptRequestModelCount = new AcceptRequestModel.Count();
                                // count is required here. A missing count throws JSONException,
                                // the catch prints it, and no adapter is set for this reply.
                                acceptRequestModelCount.count = data.getInt("count");

                                acceptRequestModel.resultList = resultList;
                                // The whole video list is attached to the last parsed row, and
                                // that reference is what the adapter receives.
                                acceptRequestModelInner.videoList = videoList;

                                // The accepted adapter gets the rows, the videos and then the
                                // count; keep the arguments in this order.
                                connectionTabAdapter = new ConnectionTabAdapter(getContext(), drawerActivity, spinner_coneection.getSelectedItem().toString(), acceptRequestModel.resultList, acceptRequestModelInner.videoList, acceptRequestModelCount.count,
                                        new ConnectionTabFragmentListener() {
                                            @Override
                                            public void getresultList(final List<AcceptRequestModel.Result> resultList, ImageView iv_three_dots, final int position) {
                                                // Sets this row's three-dots click handler,
                                                // replacing any earlier one, to open the block or
                                                // report popup for the captured position.
                                                iv_three_dots.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {

                                                        PopupMenu popup = new PopupMenu(context, iv_three_dots);
                                                        popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                                                        //registering popup with OnMenuItemClickListener
                                                        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                            public boolean onMenuItemClick(MenuItem item) {

                                                                if (item.getItemId() == R.id.one) {
                                                                    // A new dialog replaces the field on each pick. The
                                                                    // window feature is requested before setContentView,
                                                                    // as Android requires.
                                                                    dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    LayoutInflater factory = LayoutInflater.from(getActivity());
                                                                    View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                                    dialog.setContentView(view);

                                                                    TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                                    msg_txt.setText(getActivity().getString(R.string.report_block));
                                                                    final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                                    Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                                    Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                                    yes_btn.setText("Block");
                                                                    yes_btn.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // An empty reason shows a toast and keeps the dialog
                                                                            // open.
                                                                            if (et_block_user.getText().toString().length() <= 0) {
                                                                                Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                // Accepted rows send connection_id as the blocked
                                                                                // id. resultList here is the callback's parameter,
                                                                                // which hides the local list of the same name.
                                                                                String blocked_user_id = resultList.get(position).connection_id;
                                                                                String reason = et_block_user.getText().toString();

                                                                                JSONObject jsonObject = new JSONObject();

                                                                                try {
                                                                                    jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                                    jsonObject.put("blocked_user_id", blocked_user_id);
                                                                                    jsonObject.put("reason", reason);
                                                                                    jsonObject.put("model", "connection");
                                                                                    jsonObject.put("method", "blockUser");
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
                                                                                                    Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                                    // On success the row is removed from the adapter's
                                                                                                    // list and the matching video from the local
                                                                                                    // videoList at the same index, then the adapter is
                                                                                                    // notified.
                                                                                                    resultList.remove(position);
                                                                                                    videoList.remove(position);
                                                                                                    connectionTabAdapter.notifyItemRemoved(position);
                                                                                                    connectionTabAdapter.notifyDataSetChanged();

                                                                                                    // The dialog closes only on success, so a failed
                                                                                                    // block can be retried.
                                                                                                    if (dialog != null && dialog.isShowing()) {
                                                                                                        dialog.dismiss();
                                                                                                    }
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
                                                                        }
                                                                    });

                                                                    no_btn.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            // No closes the dialog with no request.
                                                                            if (dialog != null && dialog.isShowing()) {
                                                                                dialog.dismiss();
                                                                            }
                                                                        }
                                                                    });
                                                                    dialog.show();
                                                                    //Block User End

                                                                } else {
                                                                    //Report to admin
                                                                    dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                    dialog.setCanceledOnTouchOutside(false);
                                                                    LayoutInflater factory = LayoutInflater.from(getActivity());
                                                                    View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                                    dialog.setContentView(view);
                                                                    TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);

                                                                    // The report dialog shows the abuse message and
                                                                    // relabels the Yes button.
                                                                    msg_txt.setText(getActivity().getString(R.string.abuse_message));
                                                                    final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                                    Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                                    Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                                    yes_btn.setText("Report Abuse");
                                                                    yes_btn.setOnClickListener(new View.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(View v) {
                                                                            if (et_block_user.getText().toString().length() <= 0) {
                                                                                Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                            } else {
                                                                                // The report sends the accepted row's connection_id
                                                                                // and full_name, plus the user's own full_name.
                                                                                String reported_user_id = resultList.get(position).connection_id;
                                                                                String report_user_name = resultList.get(position).full_name;
                                                                                String reason = et_block_user.getText().toString();

                                                                                JSONObject jsonObject = new JSONObject();

                                                                                try {
                                                                                    jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                                    jsonObject.put("reported_user_id", reported_user_id);
                                                                                    jsonObject.put("reason", reason);
                                                                                    jsonObject.put("model", "connection");
                                                                                    jsonObject.put("method", "abusedUser");
                                                                                    jsonObject.put("report_user_name", "" + report_user_name);
                                                                                    jsonObject.put("device_type", "Android");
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
                                                                                                // A successful report only closes the dialog; the
                                                                                                // row stays in the list.
                                                                                                if (status.equalsIgnoreCase("success")) {
                                                                                                    Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                                    if (dialog != null && dialog.isShowing()) {
                                                                                                        dialog.dismiss();
                                                                                                    }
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

                                            // Only getresultList is used in the accepted tab; the
                                            // other three callbacks are left empty.
                                            @Override
                                            public void getresultListRejectedN(final List<GetRejectedConnectionRequestModel.Result> resultListRejectedN, ImageView iv_three_dots, int position) {

                                            }

                                            @Override
                                            public void resultListPendingN(final List<GetMyConnectionRequestModel.Result> resultListPendingN, ImageView iv_three_dots, final int position) {

                                            }

                                            @Override
                                            public void resultAcceptList(final List<SendRequestModel.Result> resultAcceptList, ImageView iv_three_dots, int position) {
                                            }
                                        });

                                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                                recyclerView.setLayoutManager(mLayoutManager);
                                recyclerView.setItemAnimator(new DefaultItemAnimator());
                                recyclerView.setAdapter(connectionTabAdapter);

                            }
                        } else {
                            try {
                                // The failure message is anchored to ll_parent. Any exception from
                                // building the Snackbar is printed instead of being thrown.
                                Snackbar.make(ll_parent, message, Snackbar.LENGTH_LONG).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed reply, or a missing result or count, is only printed; the
                        // list keeps its previous contents.
                        e.printStackTrace();
                    }
                }
            }
        }, isShowProgress);
    }

    //---------------------------------------------------------Get sentRequest Request------------------------------------------------//
    public void getsentRequestsData(JSONObject data) {
        // Parses a sent reply into SendRequestModel rows keyed by connection_id and a video list
        // matched by index. It then sets a new adapter whose popup, wired through
        // resultAcceptList, can block or report a row.
        try {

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
                // result is required; without it the catch at the end prints the error.
                JSONArray resultArray = data.getJSONArray("result");
                // An empty array hides the list and shows the joined message text instead.
                if (resultArray.length() < 1) {
                    tv_nodatafound.setVisibility(View.VISIBLE);
                    tv_nodatafound.setText(message);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    tv_nodatafound.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // New model and lists on every call, so reloads replace the rows.
                    sendRequestModel = new SendRequestModel();
                    List<SendRequestModel.Result> resultList = new ArrayList<>();
                    List<SendRequestModel.Result.Video> videoList = new ArrayList<>();

                    for (int i = 0; i < resultArray.length(); i++) {
                        // Replaced for each row; after the loop it refers to the last sent row.
                        sendRequestModelInner = new SendRequestModel.Result();
                        JSONObject object = resultArray.getJSONObject(i);
                        if (object.has("connection_id")) {
                            sendRequestModelInner.connection_id = object.getString("connection_id");
                        }
                        if (object.has("full_name")) {
                            sendRequestModelInner.full_name = object.getString("full_name");
                        }

                        if (object.has("gender")) {
                            sendRequestModelInner.gender = object.getString("gender");
                        }

                        // A Video is prepared for each row before the video object is checked.
                        sendRequestModelVideo = new SendRequestModel.Result.Video();
                        JSONObject objectVideo = null;
                        if (object.has("video")) {
                            objectVideo = object.getJSONObject("video");
                        }
                        if (objectVideo != null) {
                            if (objectVideo.has("webm_video")) {
                                sendRequestModelVideo.webm_video = objectVideo.getString("webm_video");
                            }
                            if (objectVideo.has("mp4_video")) {
                                sendRequestModelVideo.mp4_video = objectVideo.getString("mp4_video");
                            }
                            if (objectVideo.has("poster")) {
                                // The poster name gets video_poster_path in front of it;
                                // webm_video, mp4_video, is_verified and vimeo_url are copied as
                                // given.
                                sendRequestModelVideo.poster = video_poster_path + objectVideo.getString("poster");
                            }
                            if (objectVideo.has("is_verified")) {
                                sendRequestModelVideo.is_verified = objectVideo.getString("is_verified");
                            }
                            if (objectVideo.has("vimeo_url")) {
                                sendRequestModelVideo.vimeo_url = objectVideo.getString("vimeo_url");
                            }
                        } else {
                            Log.e(TAG, "getsentRequestsData: else");
                            // A row without a video object adds null to the video list instead of
                            // an empty Video. The rows and videos still match by index, but the
                            // adapter gets null at that index.
                            sendRequestModelVideo = null;
                        }

                        if (object.has("image")) {
                            sendRequestModelInner.image = object.getString("image");
                        }
                        if (object.has("country")) {
                            sendRequestModelInner.country = object.getString("country");
                        }
                        if (object.has("region")) {
                            sendRequestModelInner.region = object.getString("region");
                        }
                        if (object.has("city")) {
                            sendRequestModelInner.city = object.getString("city");
                        }
                        if (object.has("profession")) {
                            sendRequestModelInner.profession = object.getString("profession");
                        }
                        if (object.has("age")) {
                            sendRequestModelInner.age = object.getString("age");
                        }
                        //masterLists
                        JSONObject masterPendingObject = null;
                        // masterLists codes replace matching country, region, city and profession
                        // values, ignoring case, as in the other parsers.
                        if (data.has("masterLists")) {
                            masterPendingObject = data.getJSONObject("masterLists");
                        }
                        if (masterPendingObject != null) {
                            Iterator<String> iter = masterPendingObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                try {
                                    String masterValue = "";
                                    if (masterPendingObject.has(key)) {
                                        masterValue = masterPendingObject.getString(key);
                                    }
                                    if (sendRequestModelInner.country.equalsIgnoreCase(key)) {
                                        sendRequestModelInner.country = masterValue;
                                    }
                                    if (sendRequestModelInner.region.equalsIgnoreCase(key)) {
                                        sendRequestModelInner.region = masterValue;
                                    }
                                    if (sendRequestModelInner.city.equalsIgnoreCase(key)) {
                                        sendRequestModelInner.city = masterValue;
                                    }
                                    if (sendRequestModelInner.profession.equalsIgnoreCase(key)) {
                                        sendRequestModelInner.profession = masterValue;
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        // Row and video, possibly null, are added together so their indexes match.
                        resultList.add(sendRequestModelInner);
                        videoList.add(sendRequestModelVideo);
                    }

                    sendRequestModelCount = new SendRequestModel.Count();
                    // count is required; a missing count ends in the catch and no adapter is set
                    // for this reply.
                    sendRequestModelCount.count = data.getInt("count");
                    sendRequestModel.resultList = resultList;
                    // The full video list is attached to the last sent row, whose videoList the
                    // adapter receives.
                    sendRequestModelInner.videoList = videoList;
                    // The sent adapter gets the count, the rows, then the label and the videos;
                    // keep this order as written.
                    connectionTabAdapter = new ConnectionTabAdapter(getContext(), drawerActivity, sendRequestModelCount.count, sendRequestModel.resultList, spinner_coneection.getSelectedItem().toString(), sendRequestModelInner.videoList,
                            new ConnectionTabFragmentListener() {
                                // Only resultAcceptList has a body in the sent tab; the other
                                // three callbacks are left empty.
                                @Override
                                public void getresultList(final List<AcceptRequestModel.Result> resultList, ImageView iv_three_dots, final int position) {
                                }

                                @Override
                                public void getresultListRejectedN(final List<GetRejectedConnectionRequestModel.Result> resultListRejectedN, ImageView iv_three_dots, final int position) {

                                }

                                @Override
                                public void resultListPendingN(final List<GetMyConnectionRequestModel.Result> resultListPendingN, ImageView iv_three_dots, final int position) {

                                }

                                @Override
                                public void resultAcceptList(final List<SendRequestModel.Result> resultAcceptList, ImageView iv_three_dots, final int position) {
                                    // Sets this row's three-dots click handler to open the block
                                    // or report popup for the captured position.
                                    iv_three_dots.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            PopupMenu popup = new PopupMenu(context, iv_three_dots);
                                            popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

                                            //registering popup with OnMenuItemClickListener
                                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                public boolean onMenuItemClick(MenuItem item) {
                                                    if (item.getItemId() == R.id.one) {
                                                        // A new dialog replaces the field; the window
                                                        // feature is requested before any content is set.
                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        // The resource layout is replaced by the inflated
                                                        // copy below, whose widgets are the ones wired.
                                                        dialog.setContentView(R.layout.blockeduser_dialog);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);
                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                        msg_txt.setText(getActivity().getString(R.string.report_block));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Block");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // An empty reason shows a toast and the dialog stays
                                                                // open.
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // Sent rows send connection_id as the blocked id.
                                                                    String blocked_user_id = resultAcceptList.get(position).connection_id;
                                                                    String reason = et_block_user.getText().toString();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("blocked_user_id", blocked_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "blockUser");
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
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        // On success the row and the matching video entry
                                                                                        // are removed at the same index, then the current
                                                                                        // adapter is notified.
                                                                                        resultAcceptList.remove(position);
                                                                                        videoList.remove(position);
                                                                                        connectionTabAdapter.notifyItemRemoved(position);
                                                                                        connectionTabAdapter.notifyDataSetChanged();

                                                                                        // The dialog closes only after a successful block.
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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
                                                        //Block User End
                                                    } else {
                                                        //Report to admin
                                                        dialog = new Dialog(context, R.style.ThemeDialogCustom);
                                                        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                        dialog.setContentView(R.layout.blockeduser_dialog);
                                                        dialog.setCanceledOnTouchOutside(false);
                                                        LayoutInflater factory = LayoutInflater.from(getActivity());
                                                        View view = factory.inflate(R.layout.blockeduser_dialog, null);
                                                        dialog.setContentView(view);

                                                        TextView msg_txt = (TextView) view.findViewById(R.id.msg_txt);
                                                        // The report dialog shows the abuse message and
                                                        // relabels the Yes button "Report Abuse".
                                                        msg_txt.setText(getActivity().getString(R.string.abuse_message));
                                                        final EditText et_block_user = (EditText) view.findViewById(R.id.et_block_user);
                                                        Button yes_btn = (Button) view.findViewById(R.id.yes_btn);
                                                        Button no_btn = (Button) view.findViewById(R.id.no_btn);
                                                        yes_btn.setText("Report Abuse");
                                                        yes_btn.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                if (et_block_user.getText().toString().length() <= 0) {
                                                                    Toast.makeText(context, "Please enter reason.", Toast.LENGTH_LONG).show();
                                                                } else {
                                                                    // The report carries the sent row's connection_id
                                                                    // and full_name, plus the user's own full_name from
                                                                    // preferences.
                                                                    String reported_user_id = resultAcceptList.get(position).connection_id;
                                                                    String report_user_name = resultAcceptList.get(position).full_name;
                                                                    String reason = et_block_user.getText().toString();
                                                                    JSONObject jsonObject = new JSONObject();
                                                                    try {
                                                                        jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
                                                                        jsonObject.put("reported_user_id", reported_user_id);
                                                                        jsonObject.put("reason", reason);
                                                                        jsonObject.put("model", "connection");
                                                                        jsonObject.put("method", "abusedUser");
                                                                        jsonObject.put("report_user_name", "" + report_user_name);
                                                                        jsonObject.put("device_type", "Android");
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
                                                                                    // A successful report only closes the dialog; the
                                                                                    // row stays in the list.
                                                                                    if (status.equalsIgnoreCase("success")) {
                                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                                                                        if (dialog != null && dialog.isShowing()) {
                                                                                            dialog.dismiss();
                                                                                        }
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
                            });

                    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                    recyclerView.setLayoutManager(mLayoutManager);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());
                    recyclerView.setAdapter(connectionTabAdapter);
                }
            } else {
                // A non-success status shows the joined messages in a Snackbar on the spinner.
                Snackbar.make(spinner_coneection, message, Snackbar.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            // Parse errors are printed only; the previous list stays visible.
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Each return to the screen shows the activity's refresh button, rebuilds the spinner and
        // adapter, restarts the refresh timer and sets the toolbar.
        super.onResume();
        if (((MainActivity) getActivity()).tv_refresh != null) {
            ((MainActivity) getActivity()).tv_refresh.setVisibility(View.VISIBLE);
        }
        // init runs before the timer restarts, so the spinner has its adapter and selection before
        // any tick reads the position.
        init();
        callConnectionTabFragmentUpdateListApi();
        // tv_title is static on MainActivity. The title is set on every resume because other
        // screens change it.
        MainActivity.tv_title.setText("CONNECTIONS");
        // Shows the menu button and hides the back button, search icon and profile image, since
        // this screen uses none of them.
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
    }

    @Override
    public void onStop() {
        // Hides the activity's refresh button that onResume showed, so it does not appear on
        // screens that do not handle it.
        if (((MainActivity) getActivity()).tv_refresh != null) {
            ((MainActivity) getActivity()).tv_refresh.setVisibility(View.GONE);
        }
        // The 10-second refresh stops with the screen: its pending start and its timer, which
        // would otherwise go on after the screen has closed. onResume starts it again.
        mTimerHandler.removeCallbacksAndMessages(null);
        if (mTimer1 != null) {
            mTimer1.cancel();
            mTimer1 = null;
        }
        // super.onStop runs after the pending timer start and the timer itself have been stopped.
        super.onStop();
    }
}
