/*
 * Feeds a RecyclerView with connection rows in one of four modes chosen by spinnerValue: accepted,
 * pending, rejected or sent requests. Each data constructor fills one result list and its matching
 * video list, and getItemCount and onBindViewHolder both branch on the same spinnerValue, so the
 * mode string and the filled list must agree. Binding writes a name, an address line and a poster
 * or profile image, then wires buttons that play a video, open chat or open a confirmation dialog.
 * The dialog's Yes button posts a JSON request to the URL in R.string.url. On success the response
 * handler removes the row at the same index from the result list and its video list, then redraws
 * the list.
 */
package com.raltavan.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.ChatActivity;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.bean.AcceptRequestModel;
import com.raltavan.bean.GetMyConnectionRequestModel;
import com.raltavan.bean.GetRejectedConnectionRequestModel;
import com.raltavan.bean.SendRequestModel;
import com.raltavan.interfaces.ConnectionTabFragmentListener;
import com.raltavan.interfaces.GetApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConnectionTabAdapter extends RecyclerView.Adapter<ConnectionTabAdapter.MyViewHolder> {

    /**
     * Used for resources, Glide, toasts and starting activities; the failure paths cast it to
     * Activity, so it must be an Activity when a request fails.
     */
    private Context context;
    private MainActivity drawerActivity;
    private int countPendingN, countPending;

    private int count, countSend;
    /**
     * Shared across all bindings and overwritten at the start of each one before it is read:
     * gender "1" gives "Male, " and any other value gives "Female, ".
     */
    private String genderVal = "";
    /**
     * Rows for accepted mode; only the accepted constructor fills it, and getRemoveConnection
     * shrinks it.
     */
    private List<AcceptRequestModel.Result> resultList = new ArrayList<>();

    /**
     * Accepted-mode videos, read at the row's position, so entry i belongs to row i and removals
     * must keep both lists the same length.
     */
    private List<AcceptRequestModel.Result.Video> videoList = new ArrayList<>();

    /**
     * Rows for rejected mode; nothing in this adapter removes from it.
     */
    private List<GetRejectedConnectionRequestModel.Result> resultListRejectedN = new ArrayList<>();

    /**
     * Rejected-mode videos indexed by row position; an empty list makes every rejected row fall
     * back to its profile image.
     */
    private List<GetRejectedConnectionRequestModel.Result.Video> videoListRejectedN = new ArrayList<>();

    /**
     * Rows for pending mode; getResponseToConnectionRequest removes the answered row from it.
     */
    private List<GetMyConnectionRequestModel.Result> resultListPendingN = new ArrayList<>();

    /**
     * Pending-mode videos, removed in step with resultListPendingN so indices stay paired.
     */
    private List<GetMyConnectionRequestModel.Result.Video> videoListPendingN = new ArrayList<>();

    /**
     * Rows for sent mode; callcancelSentRequestAPI removes the cancelled row.
     */
    private List<SendRequestModel.Result> resultSendList = new ArrayList<>();

    /**
     * Sent-mode videos indexed by row; a null entry means that row has no video.
     */
    private List<SendRequestModel.Result.Video> videoSendList = new ArrayList<>();
    /**
     * Matched case-insensitively against the AppController constants; a value that matches none
     * gives zero items and binds nothing.
     */
    private String spinnerValue;

    /**
     * Handed the mode's list, the row's three-dots icon and the position on every bind, so the
     * fragment can attach its own menu to that icon.
     */
    private ConnectionTabFragmentListener connectionTabFragmentListener;

    public ConnectionTabAdapter() {
    }

    /**
     * Sent-requests mode. The lists are stored by reference, so rows removed after a successful
     * cancel also disappear from the caller's lists.
     */
    public ConnectionTabAdapter(Context context, MainActivity activity, int count, List<SendRequestModel.Result> resultAcceptList, String spinnerValue, List<SendRequestModel.Result.Video> videoAcceptList, ConnectionTabFragmentListener acceptListener) {
        this.connectionTabFragmentListener = acceptListener;
        this.context = context;
        this.drawerActivity = activity;
        this.spinnerValue = spinnerValue;
        this.resultSendList = resultAcceptList;
        this.videoSendList = videoAcceptList;
        this.countSend = count;
    }

    /**
     * Leaves every list at its empty default and sets no listener, so getItemCount returns 0
     * whatever the mode.
     */
    public ConnectionTabAdapter(Context context, MainActivity activity, String spinnerValue) {
        this.context = context;
        this.drawerActivity = activity;
        this.spinnerValue = spinnerValue;
    }

    /**
     * Rejected-requests mode; both lists are kept by reference, like the other data constructors.
     */
    public ConnectionTabAdapter(Context context, MainActivity activity, String spinnerValue, int count, List<GetRejectedConnectionRequestModel.Result> resultAcceptList, List<GetRejectedConnectionRequestModel.Result.Video> videoAcceptList, ConnectionTabFragmentListener acceptListener) {
        this.connectionTabFragmentListener = acceptListener;
        this.context = context;
        this.drawerActivity = activity;
        this.spinnerValue = spinnerValue;
        this.resultListRejectedN = resultAcceptList;
        this.videoListRejectedN = videoAcceptList;
        this.countPending = count;
    }

    /**
     * Pending-requests mode. Each result's videoList is this same videoListPendingN, one entry per
     * row, and the pending binding reads it at the row's position.
     */
    public ConnectionTabAdapter(Context context, MainActivity activity, String spinnerValue, List<GetMyConnectionRequestModel.Result> resultAcceptList, int countPending, List<GetMyConnectionRequestModel.Result.Video> videoListPendingN, ConnectionTabFragmentListener acceptListener) {
        this.connectionTabFragmentListener = acceptListener;
        this.context = context;
        this.drawerActivity = activity;
        this.spinnerValue = spinnerValue;
        this.resultListPendingN = resultAcceptList;
        this.videoListPendingN = videoListPendingN;
        this.countPendingN = countPending;
    }

    /**
     * Accepted-connections mode; resultList and videoList must have one entry per row in the same
     * order.
     */
    public ConnectionTabAdapter(Context context, MainActivity activity, String spinnerValue, List<AcceptRequestModel.Result> resultList, List<AcceptRequestModel.Result.Video> videoList, int count, ConnectionTabFragmentListener acceptListener) {
        this.context = context;
        this.connectionTabFragmentListener = acceptListener;
        this.drawerActivity = activity;
        this.spinnerValue = spinnerValue;
        this.resultList = resultList;
        this.videoList = videoList;
        this.count = count;
    }

    @Override
    public ConnectionTabAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All four modes use this one layout, and each binder shows or hides its sections and
        // relabels buttons to suit the mode.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflate_connection, parent, false);
        return new MyViewHolder(itemView);
    }

    /**
     * Answers an incoming request: status "1" accepts and "2" rejects, and connect_id is the
     * requesting user's id. The dialog stays open until a successful reply, so a null reply or a
     * parse error leaves it showing with the list unchanged.
     */
    private void getResponseToConnectionRequest(String status, String connect_id, String full_name, Dialog dialog, int position, String pending_requests) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The caller's own id and name come from stored preferences, not from the row; the row
            // supplies only connect_id.
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connect_id", connect_id);
            jsonObject.put("full_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("status", status);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "ConnectionResponse");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The request is asynchronous, and the callback below runs later with the raw response
        // string.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {

                    try {
                        JSONObject data = new JSONObject(result);
                        // getString throws if "status" is missing; the catch below then only
                        // prints the trace and nothing on screen changes.
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        // The server's "message" array is joined into one text, for example
                        // [{"msg":"Accepted"},{"msg":"Done"}] gives "Accepted\nDone\n"; without
                        // the key the text is empty.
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
                            // The StringBuilder is passed as a CharSequence, so the toast shows
                            // the joined server messages, trailing newline included.
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();

                            // The size check means an empty list is left alone rather than
                            // indexed. The row's video entry goes with it, so the rows below keep
                            // their own videos.
                            if (resultListPendingN != null && resultListPendingN.size() > 0) {
                                resultListPendingN.remove(position);
                                videoListPendingN.remove(position);
                            }
                            // A full refresh rebinds the visible rows, so the position each click
                            // listener captured matches the shortened list again.
                            notifyDataSetChanged();

                        } else {
                            // On failure the row stays and the joined messages appear in a dialog,
                            // which needs context to be an Activity.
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
     * Builds the shared Yes/No confirmation. from_request decides which request Yes sends: Sent
     * uses connection_id, Pending uses user_id and status, and Accepted uses connection_id.
     * Rejected mode never opens it.
     */
    private void showDialogWithClose(int position, String status, String user_id, String full_name, String connection_id, String from_request, Context context, String message, String btn_yes_title, String btn_no_title) {

        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        // The window attributes are read before setContentView, so the animation style is in place
        // when the dialog first shows.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        // Taps outside the dialog do not close it; No or a successful request response does.
        dialog.setCanceledOnTouchOutside(false);


        TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));
        // A transparent window background lets the layout's own shape and corners show instead of
        // the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Button yes_btn, no_btn;
        TextView msg_txt;

        yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        no_btn = (Button) dialog.findViewById(R.id.no_btn);
        msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);

        // The message is parsed as HTML, and LinkMovementMethod makes any links in it tappable.
        msg_txt.setText(Html.fromHtml(message));
        msg_txt.setMovementMethod(LinkMovementMethod.getInstance());
        yes_btn.setText(btn_yes_title);
        // Forced visible because the same layout can also be used as a single-button dialog.
        no_btn.setVisibility(View.VISIBLE);
        no_btn.setText(btn_no_title);

        // Yes does not dismiss the dialog itself; it passes it to the request, whose success
        // handler closes it.
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (from_request.equalsIgnoreCase(AppController.Sent_Requests)) {
                    callcancelSentRequestAPI(context, connection_id, dialog, position, AppController.Sent_Requests);
                } else if (from_request.equalsIgnoreCase(AppController.Pending_Requests)) {

                    // Only status "1" is sent as given; any other status from the pending path is
                    // sent as "2", a reject.
                    if (status.equalsIgnoreCase("1")) {
                        getResponseToConnectionRequest(status, user_id, full_name, dialog, position, AppController.Pending_Requests);
                    } else {
                        getResponseToConnectionRequest("2", user_id, full_name, dialog, position, AppController.Pending_Requests);
                    }

                } else if (from_request.equalsIgnoreCase(AppController.Accepted_Requests)) {
                    getRemoveConnection(connection_id, dialog, position, AppController.Accepted_Requests);
                }
            }
        });

        // No only closes the dialog and sends nothing.
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }


    /**
     * LongLogTag is suppressed for the Log calls in the binders that use long tag strings.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Picks a binder by mode; the binder must read the same list that getItemCount counted, or
        // position can run past it.
        if (spinnerValue.equalsIgnoreCase(AppController.Accepted_Requests)) {
            setAppepted_RequestData(holder, position);
        } else if (spinnerValue.equalsIgnoreCase(AppController.Pending_Requests)) {
            setPending_RequestsData(holder, position);
        } else if (spinnerValue.equalsIgnoreCase(AppController.Rejected_Requests)) {
            setRejected_RequestsData(holder, position);
        } else if (spinnerValue.equalsIgnoreCase(AppController.Sent_Requests)) {
            setSent_RequestsData(holder, position);
        }

    }

    /**
     * Sent-request row: the reject button becomes Cancel, no online badge, and the poster or image
     * opens the row's video when it is verified.
     */
    private void setSent_RequestsData(MyViewHolder holder, final int position) {
        holder.btn_reject.setVisibility(View.VISIBLE);
        holder.tv_online_offline.setVisibility(View.GONE);

        // The layout's reject button is relabelled, and in this mode it cancels the outgoing
        // request.
        holder.btn_reject.setText("Cancel");
        connectionTabFragmentListener.resultAcceptList(resultSendList, holder.iv_three_dots, position);

        if (resultSendList.get(position).gender.equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }
        // Each piece carries its own trailing separator, and empty ones are skipped. Profession
        // "teacher", age "30", gender "1", city "pune", empty region and country "india" give
        // "teacher, 30 years, Male, pune, india" before capitalizeString; with country empty the
        // text ends in ", ".
        String profession_name = "", age = "", city = "", region_name = "", country = "";
        if (!resultSendList.get(position).profession.isEmpty()) {
            profession_name = resultSendList.get(position).profession + ", ";
        }
        if (!resultSendList.get(position).age.isEmpty()) {
            age = resultSendList.get(position).age + " years, ";
        }
        if (!resultSendList.get(position).city.isEmpty()) {
            city = resultSendList.get(position).city + ", ";
        }
        if (!resultSendList.get(position).region.isEmpty()) {
            region_name = resultSendList.get(position).region + ", ";
        }
        if (!resultSendList.get(position).country.isEmpty()) {
            country = resultSendList.get(position).country;
        }

        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);
        holder.tv_address.setText(address);
        holder.tv_name_accept.setText(resultSendList.get(position).full_name);
        // The row index is stored on the button so its click listener can read it back from the
        // clicked view.
        holder.btn_accpet.setTag(position);

        // A non-empty list is read at the row index, so it is expected to hold one entry per row,
        // and a null entry means no video and selects the profile-image branch.
        if (videoSendList.size() > 0 && videoSendList.get((Integer) holder.btn_accpet.getTag()) != null) {
            holder.img_PlaySign.setVisibility(View.VISIBLE);
            // Loads the poster with a half-size thumbnail shown first; DiskCacheStrategy.ALL
            // caches both the source and the resized image.
            Glide.with(context)
                    .load(videoSendList.get((Integer) holder.btn_accpet.getTag()).poster)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            // Returning false lets Glide apply the error placeholder or the image
                            // itself; the listener only hides the spinner in both cases.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //do something when picture is loaded
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        } else {
            // No video for this row: the play badge is hidden and the profile image is shown
            // instead.
            holder.img_PlaySign.setVisibility(View.GONE);
            Glide.with(context)
                    .load(resultSendList.get(position).image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //do something when picture is loaded
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);

        }
        holder.btn_accpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Playback needs a video entry and is_verified equal to "1"; an unverified video
                // gives the verification toast and a missing one gives "No video found".
                if (videoSendList.size() >= 1 && videoSendList.get((Integer) view.getTag()) != null) {
                    if (videoSendList.get((Integer) view.getTag()) != null && videoSendList.get((Integer) view.getTag()).is_verified.equalsIgnoreCase("1")) {

                        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoSendList.get((Integer) view.getTag()).vimeo_url));

                    } else {
                        Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the image follows the same rules as the play button, reading the row index from
        // the button's tag.
        holder.img_edit_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoSendList.size() >= 1 && videoSendList.get((Integer) holder.btn_accpet.getTag()) != null) {
                    if (videoSendList.get((Integer) holder.btn_accpet.getTag()) != null && videoSendList.get((Integer) holder.btn_accpet.getTag()).is_verified.equalsIgnoreCase("1")) {

                        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoSendList.get((Integer) holder.btn_accpet.getTag()).vimeo_url));

                    } else {
                        Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                }
            }
        });

        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel sends only the row's connection_id; status, user id and name are unused
                // for this request and are passed empty.
                showDialogWithClose(position, "", "", "", resultSendList.get(position).connection_id, AppController.Sent_Requests, context, "Are you sure, you want to cancel request?", "Yes", "No");
            }
        });
    }

    /**
     * Rejected row: the accept/reject pair is hidden, the shared info section is shown, and there
     * is no online badge or confirmation dialog.
     */
    private void setRejected_RequestsData(MyViewHolder holder, final int position) {
        holder.ll_pending_show.setVisibility(View.GONE);
        holder.ll_accept_show.setVisibility(View.VISIBLE);
        holder.tv_online_offline.setVisibility(View.GONE);
        // Gives the fragment the rejected list and this row's three-dots icon for its own menu
        // handling.
        connectionTabFragmentListener.getresultListRejectedN(resultListRejectedN, holder.iv_three_dots, position);

        holder.tv_name_accept.setText(resultListRejectedN.get(position).full_name);

        if (resultListRejectedN.get(position).gender.equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }
        String profession_name = "", age = "", city = "", region_name = "", country = "";
        if (!resultListRejectedN.get(position).profession.isEmpty()) {
            profession_name = resultListRejectedN.get(position).profession + ", ";
        }
        if (!resultListRejectedN.get(position).age.isEmpty()) {
            age = resultListRejectedN.get(position).age + " years, ";
        }
        if (!resultListRejectedN.get(position).city.isEmpty()) {
            city = resultListRejectedN.get(position).city + ", ";
        }
        if (!resultListRejectedN.get(position).region.isEmpty()) {
            region_name = resultListRejectedN.get(position).region + ", ";
        }
        if (!resultListRejectedN.get(position).country.isEmpty()) {
            country = resultListRejectedN.get(position).country;
        }

        // Same address format as the other modes, for example "designer, 25 years, Female, paris,
        // france".
        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);
        holder.tv_address.setText(address);

        // Any non-empty video list selects the poster branch, and the poster is taken at this
        // row's index.
        if (videoListRejectedN.size() > 0) {
            holder.img_PlaySign.setVisibility(View.VISIBLE);
            // Logs the first entry's URL whatever the row.
            Log.e("TAG", "setRejected_RequestsData: " + videoListRejectedN.get(0).vimeo_url);
            Glide.with(context)
                    .load(videoListRejectedN.get(position).poster)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //do something when picture is loaded
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        } else {
            holder.img_PlaySign.setVisibility(View.GONE);
            Glide.with(context)
                    .load(resultListRejectedN.get(position).image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        }
        // Unlike the other modes, rejected rows play the video without checking is_verified.
        holder.btn_accpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (videoListRejectedN.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoListRejectedN.get(position).vimeo_url));
                }
            }
        });

        holder.img_edit_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (videoListRejectedN.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    Log.e("TAG", "onClick: " + videoListRejectedN.get(position).vimeo_url);
                    context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoListRejectedN.get(position).vimeo_url));

                }
            }
        });
    }

    /**
     * A request someone sent to the user. The accept and reject buttons open a confirmation, and
     * the video is the row's entry in the result's videoList.
     */
    private void setPending_RequestsData(MyViewHolder holder, final int position) {
        // Both sections are shown so the pending accept and reject buttons appear with the row's
        // info.
        holder.ll_accept_show.setVisibility(View.VISIBLE);
        holder.ll_pending_show.setVisibility(View.VISIBLE);
        holder.tv_online_offline.setVisibility(View.GONE);
        // Gives the fragment the pending list and this row's three-dots icon.
        connectionTabFragmentListener.resultListPendingN(resultListPendingN, holder.iv_three_dots, position);

        if (resultListPendingN.get(position).gender.equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }
        holder.tv_name_accept.setText(resultListPendingN.get(position).full_name);
        String profession_name = "", age = "", city = "", region_name = "", country = "";
        if (!resultListPendingN.get(position).profession.isEmpty()) {
            profession_name = resultListPendingN.get(position).profession + ", ";
        }
        if (!resultListPendingN.get(position).age.isEmpty()) {
            age = resultListPendingN.get(position).age + " years, ";
        }
        if (!resultListPendingN.get(position).city.isEmpty()) {
            city = resultListPendingN.get(position).city + ", ";
        }
        if (!resultListPendingN.get(position).region.isEmpty()) {
            region_name = resultListPendingN.get(position).region + ", ";
        }
        if (!resultListPendingN.get(position).country.isEmpty()) {
            country = resultListPendingN.get(position).country;
        }

        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);
        holder.tv_address.setText(address);

        // Accept opens the confirmation with status "1" and the requester's user_id as the id to
        // answer.
        holder.btn_pending_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWithClose(position, "1", resultListPendingN.get(position).user_id, resultListPendingN.get(position).full_name, "", AppController.Pending_Requests, context, "Are you sure, you want to accept request?", "Yes", "No");
            }
        });

        // Reject sends status "2" through the same dialog and request as accept.
        holder.btn_pending_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogWithClose(position, "2", resultListPendingN.get(position).user_id, resultListPendingN.get(position).full_name, "", AppController.Pending_Requests, context, "Are you sure, you want to reject request?", "Yes", "No");
            }
        });


        // The tag stores the row index, which the poster load and both click listeners use as the
        // index into the row's videoList.
        holder.btn_accpet.setTag(position);

        // The row's own videoList is read at the row index, so row 2 uses
        // resultListPendingN.get(2).videoList.get(2).
        if (resultListPendingN.get(position).videoList.size() > 0) {
            holder.img_PlaySign.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(resultListPendingN.get(position).videoList.get((Integer) holder.btn_accpet.getTag()).poster)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        } else {
            holder.img_PlaySign.setVisibility(View.GONE);
            Glide.with(context)
                    .load(resultListPendingN.get(position).image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        }
        holder.btn_accpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClick: " + resultListPendingN.get(position).videoList.size());

                // An empty videoList gives the toast; otherwise any exception from the lookup or
                // the verification check is caught and printed, and the tap does nothing more.
                if (resultListPendingN.get(position).videoList.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        if (resultListPendingN.get(position).videoList.get((Integer) view.getTag()).is_verified.equalsIgnoreCase("1")) {
                            context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", resultListPendingN.get(position).videoList.get((Integer) view.getTag()).vimeo_url));

                        } else {
                            Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.img_edit_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("TAG", "onClick: " + resultListPendingN.get(position).videoList.size());
                // Same rules as the play button, with the row index read from the button's tag
                // instead of the clicked view.
                if (resultListPendingN.get(position).videoList.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {

                    try {
                        if (resultListPendingN.get(position).videoList.get((Integer) holder.btn_accpet.getTag()).is_verified.equalsIgnoreCase("1")) {
                            context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", resultListPendingN.get(position).videoList.get((Integer) holder.btn_accpet.getTag()).vimeo_url));
                        } else {
                            Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Accepted connection row: shows the online badge, hides the plain reject button, and turns
     * the pending pair into Remove and Chat.
     */
    private void setAppepted_RequestData(MyViewHolder holder, final int position) {
        holder.ll_pending_show.setVisibility(View.VISIBLE);
        holder.ll_accept_show.setVisibility(View.VISIBLE);
        holder.tv_online_offline.setVisibility(View.VISIBLE);
        holder.btn_reject.setVisibility(View.GONE);
        connectionTabFragmentListener.getresultList(resultList, holder.iv_three_dots, position);

        if (resultList.get(position).gender.equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }

        // is_online "1" selects the online drawable; any other value shows the offline one.
        if (resultList.get(position).is_online.equalsIgnoreCase("1")) {
            holder.tv_online_offline.setBackground(context.getResources().getDrawable(R.drawable.online));
        } else {
            holder.tv_online_offline.setBackground(context.getResources().getDrawable(R.drawable.offline));
        }
        String profession_name = "", age = "", city = "", region_name = "", country = "";
        if (!resultList.get(position).profession.isEmpty()) {
            profession_name = resultList.get(position).profession + ", ";
        }
        if (!resultList.get(position).age.isEmpty()) {
            age = resultList.get(position).age + " years, ";
        }
        if (!resultList.get(position).city.isEmpty()) {
            city = resultList.get(position).city + ", ";
        }
        if (!resultList.get(position).region.isEmpty()) {
            region_name = resultList.get(position).region + ", ";
        }
        if (!resultList.get(position).country.isEmpty()) {
            country = resultList.get(position).country;
        }

        // Same address format, for example profession "chef", age "40", city "rome", country
        // "italy" give "chef, 40 years, Male, rome, italy" for gender "1".
        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);
        holder.tv_address.setText(address);

        holder.tv_name_accept.setText(resultList.get(position).full_name);

        // Opens the same remove confirmation as the Remove button below, passing the connection_id
        // that getRemoveConnection sends.
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String connection_id = resultList.get(position).connection_id;
                showDialogWithClose(position, "", "", "", connection_id, AppController.Accepted_Requests, context, "Are you sure, you want to remove " + resultList.get(position).full_name + " from your friends list?", "Yes", "No");

            }
        });

        // The pending accept button is relabelled because this mode reuses the layout's pending
        // pair.
        holder.btn_pending_accept.setText("Remove");


        holder.btn_pending_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String connection_id = resultList.get(position).connection_id;
                showDialogWithClose(position, "", "", "", connection_id, AppController.Accepted_Requests, context, "Are you sure, you want to remove " + resultList.get(position).full_name + " from your friends list?", "Yes", "No");
            }
        });

        // The pending reject button opens chat in this mode.
        holder.btn_pending_reject.setText("Chat");

        holder.btn_pending_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("image_path : ", "image_path : " + resultList.get(position).image);
                Intent intent = new Intent(context, ChatActivity.class);
                intent.putExtra("full_name", resultList.get(position).full_name);
                intent.putExtra("image", resultList.get(position).image);
                // ChatActivity receives the connection_id under "_id", along with the peer's
                // device token and type from the row.
                intent.putExtra("_id", resultList.get(position).connection_id);
                intent.putExtra("slug", resultList.get(position).slug);
                intent.putExtra("is_deleted", resultList.get(position).is_deleted);
                intent.putExtra("is_friend", resultList.get(position).is_friend);
                intent.putExtra("device_token", resultList.get(position).device_token);
                intent.putExtra("device_type", resultList.get(position).device_type);
                context.startActivity(intent);
            }
        });
        holder.btn_accpet.setTag(position);

        // A non-empty videoList selects the poster branch, and the poster is taken at the row
        // index read back from the tag.
        if (videoList.size() > 0) {
            holder.img_PlaySign.setVisibility(View.VISIBLE);

            Glide.with(context)
                    .load(videoList.get((Integer) holder.btn_accpet.getTag()).poster)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            //do something when picture is loaded
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        } else {
            holder.img_PlaySign.setVisibility(View.GONE);
            Glide.with(context)
                    .load(resultList.get(position).image)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    }).into(holder.img_edit_accept);
        }
        holder.btn_accpet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Playback requires a non-empty list and is_verified "1" on the entry at the
                // tagged row index.
                if (videoList.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    if (videoList.get((Integer) view.getTag()).is_verified.equalsIgnoreCase("1")) {
                        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoList.get((Integer) view.getTag()).vimeo_url));
                    } else {
                        Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                    }

                }

            }
        });

        holder.img_edit_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The image tap follows the play button's rules, using the holder's button tag for
                // the index.
                if (videoList.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    if (videoList.get((Integer) holder.btn_accpet.getTag()).is_verified.equalsIgnoreCase("1")) {
                        context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", videoList.get((Integer) holder.btn_accpet.getTag()).vimeo_url));
                    } else {
                        Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
    }

    /**
     * Cancels an outgoing request by connection id. On success it removes the row and its video at
     * the same index and refreshes before closing the dialog; on failure it shows the server
     * messages in a Snackbar on the activity's root view.
     */
    private void callcancelSentRequestAPI(final Context context, String connect_id, final Dialog dialog, final int position, String sent_requests) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connect_id", connect_id);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "cancelSentRequest");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sent asynchronously; a null response does nothing and leaves the dialog open.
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
                                // Joins every "msg" entry with newlines, the same way the
                                // response-to-request handler does.
                                message.append(data.getJSONArray("message")
                                        .getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if (status.equalsIgnoreCase("success")) {
                            // The size check only skips removal when the list is empty; otherwise
                            // the two lists lose the entry at the same index.
                            if (resultSendList != null && resultSendList.size() > 0) {
                                resultSendList.remove(position);
                                videoSendList.remove(position);
                            }
                            notifyDataSetChanged();

                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                        } else {
                            // Failure keeps the dialog and the row, and the Snackbar needs context
                            // to be an Activity.
                            Snackbar.make(((Activity) context).getWindow().getDecorView().getRootView(), message, Snackbar.LENGTH_LONG).show();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Counts the list that belongs to the current mode; an unmatched spinnerValue gives 0 rows.
     */
    @Override
    public int getItemCount() {
        int size = 0;

        if (spinnerValue.equalsIgnoreCase(AppController.Accepted_Requests)) {
            size = resultList.size();
        } else if (spinnerValue.equalsIgnoreCase(AppController.Pending_Requests)) {
            size = resultListPendingN.size();
        } else if (spinnerValue.equalsIgnoreCase(AppController.Rejected_Requests)) {
            size = resultListRejectedN.size();
        } else if (spinnerValue.equalsIgnoreCase(AppController.Sent_Requests)) {
            size = resultSendList.size();
        }
        return size;
    }

    /**
     * Removes an accepted connection by connection id. On success it closes the dialog, drops the
     * row and its video at the same index, and refreshes; on failure it shows the joined server
     * messages in a toast.
     */
    private void getRemoveConnection(String connect_id, final Dialog dialog, final int position, String accepted_requests) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connect_id", connect_id);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "removeMyConnection");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs asynchronously; a null response or a parse error leaves the dialog open and the
        // list unchanged.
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
                                // Joins each "msg" entry with a newline, so two messages "Removed"
                                // and "Done" become "Removed\nDone\n".
                                message.append(data.getJSONArray("message")
                                        .getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if (status.equalsIgnoreCase("success")) {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            // Removes at the position captured when the row was bound; the refresh
                            // that follows rebinds rows so their captured positions match the
                            // shorter list.
                            resultList.remove(position);
                            videoList.remove(position);
                            notifyDataSetChanged();

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        } else {
                            // Failure shows the same joined messages but closes nothing, so the
                            // user can retry from the open dialog.
                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Holds one row's views; it is a non-static inner class, so it can read the adapter's context
     * for fonts.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_online_offline;
        private ImageView iv_three_dots;
        private LinearLayout ll_accept_show;
        private LinearLayout ll_pending_show;
        public TextView tv_name_accept;
        private ImageView img_edit_accept;
        ProgressBar progressBar;
        private Button btn_accpet;
        private Button btn_reject;
        private Button btn_pending_accept;
        private Button btn_pending_reject;
        public TextView tv_address;
        private ImageView img_PlaySign;

        public MyViewHolder(View view) {
            super(view);
            tv_online_offline = (TextView) view.findViewById(R.id.tv_online_offline);

            iv_three_dots = (ImageView) view.findViewById(R.id.iv_three_dots);


            ll_accept_show = (LinearLayout) view.findViewById(R.id.ll_accept_show);
            ll_pending_show = (LinearLayout) view.findViewById(R.id.ll_pending_show);
            tv_name_accept = (TextView) view.findViewById(R.id.tv_name_accept);
            img_edit_accept = (ImageView) view.findViewById(R.id.img_edit_accept);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            btn_accpet = (Button) view.findViewById(R.id.btn_accpet);
            btn_reject = (Button) view.findViewById(R.id.btn_reject);
            btn_pending_accept = (Button) view.findViewById(R.id.btn_pending_accept);
            btn_pending_reject = (Button) view.findViewById(R.id.btn_pending_reject);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            img_PlaySign = (ImageView) view.findViewById(R.id.img_PlaySign);

            // Only these two buttons get the regular typeface; the other buttons keep the font set
            // in the layout.
            btn_accpet.setTypeface(Utils.getRegular(context));
            btn_reject.setTypeface(Utils.getRegular(context));
        }
    }
}
