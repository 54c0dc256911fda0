/*
 * Shows incoming connection requests as cards. Each card has a profile image or video poster, a
 * one-line summary, accept and reject buttons, and a popup menu that blocks the sender. Accept and
 * reject both open showDialogWithClose, and on "Yes" it calls getResponseToConnectionRequest with
 * status "1" or "2". If the server reply's status is "success", the row is removed from
 * resultPendingList and the list is redrawn. Both network calls build a JSON body that includes
 * the current user id and device token from PreferenceUtils, send it with Utils.volleyStringRequst
 * to the url string resource, and join the reply's message array into one text for display.
 */
package com.raltavan.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.R;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.bean.DashBoardModel;
import com.raltavan.interfaces.GetApiData;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PendingRequest_Adapter extends RecyclerView.Adapter<PendingRequest_Adapter.MyViewHolder> {
    private static final String TAG = PendingRequest_Adapter.class.getSimpleName();

    /**
     * Rebuilt on every bind before it is read, so each row's summary uses its own gender value.
     */
    private String genderVal = "";
    private Context context;
    private List<DashBoardModel.Pending_requests.Result> resultPendingList;

    public PendingRequest_Adapter(Context context, List<DashBoardModel.Pending_requests.Result> resultPendingList) {
        this.context = context;
        this.resultPendingList = resultPendingList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context so the card picks up the RecyclerView's theme. Every
        // row uses this same layout.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inflate_pending_request, parent, false);

        return new MyViewHolder(itemView);
    }

    /**
     * Sends a blockUser request for the given user id. Nothing in the list changes here; only a
     * non-success reply produces visible output, as an error dialog.
     */
    private void call_block_user_API(String blocked_user_id) {

        JSONObject jsonObject = new JSONObject();
        try {
            // The current user's id comes from preferences stored under "_id". The server's
            // model/method pair picks the blockUser action.
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("blocked_user_id",blocked_user_id);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "blockUser");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context,"device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The JSON string is passed through Utils.ParseData2Send before it is sent, and the reply
        // arrives as a raw string in getData.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                  context, Utils.ParseData2Send(jsonObject.toString()),

                new GetApiData() {

                    @Override
                    public void getData(String result) {

                        // A null result is ignored, so a failed request shows nothing to the user.
                        if (result != null) {
                            try {

                                final JSONObject data = new JSONObject(result);
                                String status;
                                StringBuilder message=new StringBuilder();
                                JSONArray jsonArray_message = null;
                                // "status" is required. If it is missing, getString throws and the
                                // catch below only logs the error.
                                status = data.getString("status");
                                // "message" is optional. Without it the joined text stays empty,
                                // and any error dialog opens with a blank message.
                                if(data.has("message")){
                                    jsonArray_message=data.getJSONArray("message");
                                }

                                if(jsonArray_message!=null){

                                    // Each array element must be an object with a "msg" string.
                                    // Messages are joined one per line, so
                                    // [{"msg":"A"},{"msg":"B"}] becomes "A\nB\n".
                                    for(int i =0 ;i<jsonArray_message.length();i++){
                                        JSONObject jsonObject=data.getJSONArray("message").getJSONObject(i);
                                        message.append(jsonObject.getString("msg")).append("\n");
                                    }
                                }

                                if (!status.equalsIgnoreCase("success")) {
                                    // The cast requires the adapter to have been built with an
                                    // Activity as its Context.
                                    Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {



        final DashBoardModel.Pending_requests.Result Pending_requests_Result = resultPendingList.get(position);
        // Logs the row's video count. videoList must be non-null, because it is also used below to
        // choose the image.
        Log.e(TAG, "onBindViewHolder: "+Pending_requests_Result.videoList.size() );

        // The menu listener ignores which item was tapped, so choosing any entry in poupup_menu
        // sends the block request for this row's sender.
        holder.iv_three_dots.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(context, holder.iv_three_dots);
                //inflating menu from xml resource
                popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());
                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {

                        // Uses the position captured when the row was bound to look up the user id
                        // to block.
                        call_block_user_API(resultPendingList.get(position).user_id);
                        return true;
                    }
                });
                //displaying the popup
                popup.show();

            }
        });


        // If the user has at least one video, the card shows the first video's poster with the
        // play sign. Otherwise it shows the profile image without the play sign.
        if (Pending_requests_Result.videoList.size() > 0) {
            Log.e(TAG, "onBindViewHolder: poster = " + Pending_requests_Result.videoList.get(0).poster);
            holder.img_PlaySign.setVisibility(View.VISIBLE);
            Glide.with(context)
                    .load(Pending_requests_Result.videoList.get(0).poster)
                    .thumbnail(0.5f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Both Glide callbacks hide the row's spinner and return false, so
                            // Glide still applies its own success or error handling to img_edit.
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(holder.img_edit);

        } else {
            // Without a video the play sign is hidden, and a tap on the image only shows the "No
            // video found" toast.
            holder.img_PlaySign.setVisibility(View.GONE);
            Glide.with(context)
                    .load(resultPendingList.get(position).image)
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
                    })
                    .into(holder.img_edit);


        }



        // The title always starts with the fixed prefix, followed by the sender's full name.
        holder.tv_name.setText("Request to Connect from " + Pending_requests_Result.full_name);

        // The gender text comes from this row: "1" gives Male, anything else gives Female.
        if (Pending_requests_Result.gender.equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }
        // Each optional part stays empty unless its field is non-empty. Every part except country
        // ends with ", " so the parts can be joined directly.
        String profession_name = "", age = "", city = "", region_name = "", country = "";
        if (!Pending_requests_Result.profession.isEmpty()) {
            profession_name = Pending_requests_Result.profession + ", ";
        }
        if (!Pending_requests_Result.age.isEmpty()) {
            age = Pending_requests_Result.age + " years, ";
        }
        if (!Pending_requests_Result.city.isEmpty()) {
            city = Pending_requests_Result.city + ", ";
        }
        if (!Pending_requests_Result.region.isEmpty()) {
            region_name = Pending_requests_Result.region + ", ";
        }
        if (!Pending_requests_Result.country.isEmpty()) {
            country = Pending_requests_Result.country;
        }


        // Example: profession "Teacher", age "30", gender "1", city "Pune", an empty region and
        // country "India" give "Teacher, 30 years, Male, Pune, India" before
        // Utils.capitalizeString is applied.
        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);

        holder.tv_address.setText(address);

        // Tapping the image plays the first video only when its is_verified flag is "1". It passes
        // vimeo_url to PlayVideoActivity under the extra key "videoPath".
        holder.img_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("TAG", "onClick: " + Pending_requests_Result.videoList.size());

                if (Pending_requests_Result.videoList.size() < 1) {
                    Toast.makeText(context, "No video found", Toast.LENGTH_SHORT).show();
                } else {
                    // Any exception from reading the video fields or starting the activity is
                    // caught and logged, so the tap does nothing instead of crashing.
                    try {
                        if (Pending_requests_Result.videoList.get(0).is_verified.equalsIgnoreCase("1")) {
                            context.startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", Pending_requests_Result.videoList.get(0).vimeo_url));
                        } else {
                            Toast.makeText(context, "This video is in verification process.", Toast.LENGTH_SHORT).show();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        holder.btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Status "1" means accept and "2" means reject. Both buttons use the same
                // confirmation dialog and differ only in this code and the question text.
                showDialogWithClose(position,"1",
                        Pending_requests_Result.user_id,
                        Pending_requests_Result.full_name,
                        "", AppController.Pending_Requests,
                        context,"Are you sure, you want to accept request?",
                        "Yes","No");
            }
        });
        holder.btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogWithClose(position,"2",
                        Pending_requests_Result.user_id,
                        Pending_requests_Result.full_name,
                        "", AppController.Pending_Requests,
                        context,"Are you sure, you want to reject request?",
                        "Yes","No");
            }
        });


    }
    /**
     * Builds a custom two-button confirmation dialog. "Yes" sends the response and leaves the
     * dialog open until the server reports success; "No" just closes it.
     */
    private void showDialogWithClose(final int position,final String status,final String user_id, final String full_name, final String connection_id, final String from_request, final Context context, String message, String btn_yes_title, String btn_no_title) {
        final Dialog dialog = new Dialog(context, R.style.ThemeDialogCustom);
        // The animation style has to be set on the window attributes before the dialog is shown to
        // take effect.
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        // The title feature must be removed before setContentView, because Android rejects
        // requestWindowFeature after content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        // Touching outside does not close the dialog, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));
        // The transparent window background lets the logout_dialog layout's own shape and corners
        // show through.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
        // The message is parsed as HTML, and the movement method makes any links in it clickable.
        msg_txt.setText(Html.fromHtml(message));
        msg_txt.setMovementMethod(LinkMovementMethod.getInstance());
        yes_btn.setText(btn_yes_title);
        no_btn.setVisibility(View.VISIBLE);
        no_btn.setText(btn_no_title);

        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The dialog is passed along so the request callback can dismiss it only on
                // success. On failure it stays open under the error dialog.
                getResponseToConnectionRequest(status,user_id,full_name,dialog,position,AppController.Pending_Requests);

            }
        });
        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();


            }
        });

        dialog.show();
    }

    /**
     * Sends a ConnectionResponse for the requester connect_id with the chosen status. On success
     * it dismisses the dialog, shows the server messages in a toast, and drops the row at the
     * given position.
     */
    private void getResponseToConnectionRequest(String status,String connect_id,String full_name,final Dialog dialog, final int position, String pending_Requests) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("connect_id",connect_id);
            // The name sent is the current user's stored full_name from preferences, not the
            // full_name argument.
            jsonObject.put("full_name", PreferenceUtils.getString(context, "full_name"));
            jsonObject.put("status",status);
            jsonObject.put("model", "connection");
            jsonObject.put("method", "ConnectionResponse");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context,"device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url),
                 context, Utils.ParseData2Send(jsonObject.toString()),

                new GetApiData() {

                    @Override
                    public void getData(String result) {

                        if (result != null) {
                            try {

                                final JSONObject data = new JSONObject(result);
                                String status;
                                StringBuilder message=new StringBuilder();
                                JSONArray jsonArray_message = null;
                                // A reply without "status" throws here and is only logged, so the
                                // dialog stays open with no feedback.
                                status = data.getString("status");
                                if(data.has("message")){
                                    jsonArray_message=data.getJSONArray("message");
                                }

                                if(jsonArray_message!=null){

                                    // Messages are joined one per line in the same way as in the
                                    // block call, so two entries "A" and "B" give "A\nB\n".
                                    for(int i =0 ;i<jsonArray_message.length();i++){
                                        JSONObject jsonObject=data.getJSONArray("message").getJSONObject(i);
                                        message.append(jsonObject.getString("msg")).append("\n");
                                    }
                                }
                                // Status is compared case-insensitively, so "Success" also counts
                                // as success.
                                if (status.equalsIgnoreCase("success")) {

                                    if (dialog != null && dialog.isShowing())
                                        dialog.dismiss();




                                    Toast.makeText(context,message, Toast.LENGTH_LONG).show();

                                    // The row is removed at the position captured at bind time,
                                    // and then the whole list is redrawn. The size check means
                                    // nothing is removed from an empty list.
                                    if(resultPendingList!=null && resultPendingList.size()>0){
                                        resultPendingList.remove(position);
                                    }
                                    notifyDataSetChanged();



                                } else {
                                    // Any other status shows the joined messages in a dialog,
                                    // which needs the Context to be an Activity.
                                    Utils.showDialogWithClose((Activity) context,message.toString(),"Ok");
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    @Override
    public int getItemCount() {
        // resultPendingList must not be null, because its size is read directly here.
        return resultPendingList.size();
    }


    /**
     * Inner (non-static) holder that caches every view a card uses, looked up once when the holder
     * is created.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        private String genderVal = "";
        private ImageView iv_three_dots;
        private TextView tv_name;
        private ImageView img_edit;
        public RelativeLayout rl_background;
        private CheckBox checkbox;
        private TextView tv_address;
        private Button btn_accept, btn_reject;
        private ProgressBar progressBar;
        private ImageView img_PlaySign;

        public MyViewHolder(View view) {
            super(view);

            iv_three_dots = (ImageView) view.findViewById(R.id.iv_three_dots);
            tv_name = (TextView) view.findViewById(R.id.tv_name);
            img_edit = (ImageView) view.findViewById(R.id.img_edit);
            rl_background = (RelativeLayout) view.findViewById(R.id.rl_background);
            checkbox = (CheckBox) view.findViewById(R.id.checkbox);
            tv_address = (TextView) view.findViewById(R.id.tv_address);
            btn_accept = (Button) view.findViewById(R.id.btn_accept);
            btn_reject = (Button) view.findViewById(R.id.btn_reject);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            img_PlaySign = (ImageView) view.findViewById(R.id.img_PlaySign);

        }
    }
}
