/*
 * Shows the signed-in user's profile: name, photo and a one-line summary built from stored
 * preferences, plus the state of the user's profile video. Each resume asks the server for the
 * video record and the allowed duration range. The reply fills shared fields (min_duration,
 * max_duration, duration_error, convert_message, videoObject) that later steps read. Picking or
 * recording a video runs onActivityResult, getPath and callVIdeoUploadAPI, and then, if the length
 * is within range, a multipart upload whose success triggers another fetch. A converted video
 * loads into an embedded WebView, and tapping the overlay above it opens PlayVideoActivity.
 */
package com.raltavan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.Base64;
import com.raltavan.AppUtils.Base64Convert;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.AppUtils.VolleyMultipartRequest;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.activity.PlayVideoActivity;
import com.raltavan.activity.VideoInstructions_Activity;
import com.raltavan.interfaces.GetApiData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the edit button and the upload area, and onClick
 * tells them apart by view identity. The instructions row gets a separate anonymous listener in
 * setListener.
 */
public class MyProfileFragment extends Fragment implements View.OnClickListener {
    private View view;
    private Button btn_editProfile_MyProfile;
    private ImageView img_edit, img_PlaySign;
    private MainActivity drawerActivity;
    private RelativeLayout rl_uploadVideo, rl_video_instructions;
    private TextView tv_name, tv_address, tv_verified_message, tv_sent;
    /**
     * Gender part of the summary line, trailing comma and space included, so setData can join the
     * parts without adding separators.
     */
    private String genderVal = "";
    /**
     * Last convert_message from the server. It is shown in tv_video_error and in the dialog behind
     * the play sign, and stays empty until a successful fetch provides it.
     */
    private String convert_message = "";
    /**
     * Request code for the gallery pick. Camera capture uses the literal 1, so the two codes must
     * stay different for onActivityResult to tell them apart.
     */
    private static final int SELECT_VIDEO = 3;
    private Context context;
    private String selectedPath = "";
    /**
     * Result-level message from the fetch, shown as the not-verified text. The fetch callback
     * writes it through MyProfileFragment.this because a local StringBuilder there has the same
     * name.
     */
    private String message = "";
    private ImageView posterImage;
    private ProgressDialog pDialog = null;
    /**
     * Allowed video length in seconds, kept as strings from the server. While either bound is
     * empty, callVIdeoUploadAPI refuses every upload with duration_error.
     */
    private String min_duration = "";
    private String max_duration = "";
    private String duration_error = "";
    /**
     * Video record from the last successful fetch. showVideo changes visibility only when this
     * holds at least one key.
     */
    private JSONObject videoObject = null;
    private TextView tv_video_error;
    private TextView tv_UnreadMessage;
    private WebView videoView = null;
    /**
     * Set false in onStart and true in onPause. While it is true, showVideo does not reload the
     * WebView, so a reply that arrives after the screen was paused leaves the player alone.
     */
    private boolean isvideoView;
    /**
     * Overlay above the WebView. It gets its click listener only once webView runs, so before a
     * converted video is shown, taps on it do nothing here.
     */
    private View view_webviewclick;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context is read before the ProgressDialog is created because the dialog is built on it.
        // All views are bound before setData and setListener touch them.
        view = inflater.inflate(R.layout.fragment_my_profile, container, false);
        btn_editProfile_MyProfile = (Button) view.findViewById(R.id.btn_editProfile_MyProfile);
        context = getContext();
        pDialog = new ProgressDialog(context);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        view_webviewclick = view.findViewById(R.id.view_webviewclick);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        img_edit = (ImageView) view.findViewById(R.id.img_edit);
        rl_video_instructions = (RelativeLayout) view.findViewById(R.id.rl_video_instructions);
        tv_name.setTypeface(Utils.getRegular(context));
        btn_editProfile_MyProfile.setTypeface(Utils.getOpenSans(context));
        img_PlaySign = (ImageView) view.findViewById(R.id.img_PlaySign);
        posterImage = (ImageView) view.findViewById(R.id.posterImage);
        tv_video_error = (TextView) view.findViewById(R.id.tv_video_error);
        rl_uploadVideo = (RelativeLayout) view.findViewById(R.id.rl_uploadVideo);
        tv_verified_message = (TextView) view.findViewById(R.id.tv_verified_message);
        // The bar starts hidden, and both Glide listeners hide it again when a load ends, whether
        // it fails or succeeds.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        videoView = (WebView) view.findViewById(R.id.videoView1);
        btn_editProfile_MyProfile.setOnClickListener(this);
        rl_uploadVideo.setOnClickListener(this);
        // Casts the host context to MainActivity. The fragment must be hosted by that activity,
        // because onClick calls its changeFragment and title_bar_left_menu.
        drawerActivity = (MainActivity) getContext();
        // Installs back-key handling on the root view before data is filled in. The root view must
        // be focused for its key listener to get events.
        onBackPress(view, getActivity());
        // Only the name, photo and summary come from preferences here. The video section waits for
        // the fetch started in onResume.
        setData();
        setListener();
        return view;
    }

    private void setListener() {
        rl_video_instructions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, VideoInstructions_Activity.class));
            }
        });
    }

    /**
     * Declared here but assigned in onCreateView, before any Glide listener that uses it can run.
     */
    private ProgressBar progressBar;

    /**
     * Loads the poster image first. Then, only when the last fetch returned a non-empty video
     * record, it picks the layout by is_converted: "0" keeps the poster and play sign visible, and
     * any other value, including the "" the caller passes when the key is absent, hides them and
     * loads path into the WebView unless the fragment has been paused.
     */
    public void showVideo(String is_converted, String convert_message, final String path, final String posterImagePath) {
        // Glide shows a half-size thumbnail first and then the full image. DiskCacheStrategy.ALL
        // caches both the source and the resized result.
        Glide.with(context)
                .load(posterImagePath)
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        // Returning false lets Glide go on with its default handling, so the image
                        // view is still updated or shows the error state.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(posterImage);
        if (videoObject != null && videoObject.length() > 0) {
            if (is_converted.equals("0")) {
                posterImage.setVisibility(View.VISIBLE);
                img_PlaySign.setVisibility(View.VISIBLE);
            } else {
                posterImage.setVisibility(View.GONE);
                img_PlaySign.setVisibility(View.GONE);
                // Skips reloading once onPause has set the flag. The poster and play sign are
                // already hidden at this point.
                if (isvideoView == false)
                    webView(path);
            }
        }
    }

    @Override
    public void onStart() {
        // Runs before onResume, so the fetch that onResume starts normally finds the flag false
        // and may load the player.
        isvideoView = false;
        super.onStart();
    }

    @Override
    public void onPause() {
        // Stops later fetch replies from reloading the WebView while the screen is not in front.
        isvideoView = true;
        super.onPause();
    }

    /**
     * Each call replaces the overlay listener and the WebViewClient, so after several calls only
     * the latest path opens in PlayVideoActivity under the "videoPath" extra.
     */
    private void webView(final String path) {
        view_webviewclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PlayVideoActivity.class).putExtra("videoPath", path));
            }
        });
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.loadUrl(path);
        videoView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            // Web links are opened outside the embedded player
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for any other scheme, for example about: or data:, lets the
                // WebView load it itself.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Builds the summary in a fixed order: profession, age, gender, city, region, country. Each
     * present part except country ends in ", ", and the gender part is always there. Example:
     * profession "teacher", age "30", gender "1", city "Pune" and the rest empty give "teacher, 30
     * years, Male, Pune, " before it passes through Utils.capitalizeString.
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        tv_name.setText(PreferenceUtils.getString(context, "full_name"));
        // The photo URL is the stored image_path prefix joined directly with the stored image
        // name, with no separator added.
        Glide.with(context)
                .load(PreferenceUtils.getString(context, "image_path") + PreferenceUtils.getString(context, "image"))
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                })
                .into(img_edit);
        // Any value other than "1", including an empty one, gives "Female, ".
        if (PreferenceUtils.getString(context, "gender").equalsIgnoreCase("1"))
            genderVal = "Male, ";
        else
            genderVal = "Female, ";
        String profession_name = "";
        String age = "";
        String city = "";
        String region_name = "";
        String country = "";
        if (!PreferenceUtils.getString(context, "profession_name").isEmpty())
            profession_name = PreferenceUtils.getString(context, "profession_name") + ", ";
        if (!PreferenceUtils.getString(context, "age").isEmpty())
            age = PreferenceUtils.getString(context, "age") + " years, ";
        if (!PreferenceUtils.getString(context, "city_name").isEmpty())
            city = PreferenceUtils.getString(context, "city_name") + ", ";
        if (!PreferenceUtils.getString(context, "region_name").isEmpty())
            region_name = PreferenceUtils.getString(context, "region_name") + ", ";
        if (!PreferenceUtils.getString(context, "country_name").isEmpty())
            country = PreferenceUtils.getString(context, "country_name");

        // Empty parts add nothing, so an absent field leaves no stray comma. A trailing ", "
        // remains only when country is empty.
        String address = profession_name + age + genderVal + city + region_name + country;
        tv_address.setText(Utils.capitalizeString(address));
    }

    /**
     * Offers camera capture (request code 1) or a gallery pick (SELECT_VIDEO) in a list dialog,
     * and the results arrive in onActivityResult. The choice is matched by label text, so changing
     * a label in options also needs the matching equals changed.
     */
    private void chooseVideo() {
        final CharSequence[] options = {"Camera", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Add Video!");
        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Camera")) {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(intent, 1);
                } else if (options[item].equals("Choose from Gallery")) {
                    Intent intent = new Intent();
                    intent.setType("video/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, "Select a Video "), SELECT_VIDEO);
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The fetch runs on every resume, including the first show and returns from the picker, the
     * camera or the instructions screen, so the video section always shows the server's current
     * state.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The title view is a static field on MainActivity and may not exist yet, hence the null
        // check.
        if (MainActivity.tv_title != null)
            MainActivity.tv_title.setText("MY PROFILE");
        getprofileVideoMobile_API();
    }

    /**
     * Makes the root view focusable in touch mode and focuses it, so it gets key events without
     * the user touching it first.
     */
    public void onBackPress(View view, final FragmentActivity activity) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps a single press from popping twice, since both
                // the down and the up event reach the listener. Every other key returns false and
                // is handled as usual.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view == btn_editProfile_MyProfile) {
            // Replaces this screen with the edit screen and then shows the activity's left menu
            // button in the title bar.
            drawerActivity.changeFragment(new EditProfileFragment(), "EDIT PROFILE");
            drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        } else if (view == rl_uploadVideo) {
            chooseVideo();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored, and so is a pick that the media store does not
        // hold. Request code 1 is the camera capture and SELECT_VIDEO is the gallery pick, and both
        // take the same path from here.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == SELECT_VIDEO) {
                System.out.println("SELECT_VIDEO");
                Uri selectedImageUri = data.getData();
                // The path is kept in the field as well as passed on. A null path, meaning the
                // media store has no such video, ends the flow silently.
                selectedPath = getPath(selectedImageUri);
                if (selectedPath != null) {
                    callVIdeoUploadAPI(selectedPath);
                }
            }
            else if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                selectedPath = getPath(selectedImageUri);
                if (selectedPath != null) {
                    callVIdeoUploadAPI(selectedPath);
                }
            }
        }
    }

    /**
     * Reads the duration metadata in milliseconds and cuts it to whole seconds by integer
     * division, so 45900 ms gives 45. The range check includes both ends: with min "10" and max
     * "60", 10 and 60 pass, while 9 and 61 show duration_error.
     */
    private void callVIdeoUploadAPI(String selectedPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        File file = new File(selectedPath);
        retriever.setDataSource(context, Uri.fromFile(file));
        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long timeInMillisec = Long.parseLong(time);
        long duration = timeInMillisec / 1000;
        long file_size = file.length();
        long file_size_kb = file_size / 1024;
        double file_size_mb = file_size_kb / 1024;
        try {
            // The retriever is released once the duration is read, before any dialog or upload
            // starts.
            retriever.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If either bound is still empty, for example because no fetch has finished yet, the
        // upload is refused and duration_error is shown, which may itself still be empty.
        if (!(min_duration.isEmpty()) && !(max_duration.isEmpty())) {
            if (duration < Integer.parseInt(min_duration) || duration > Integer.parseInt(max_duration))
                Utils.showDialogWithClose((Activity) context, duration_error, "Ok");
            else
                calluploadProfileVideoMobileAPI(selectedPath);
        } else
            Utils.showDialogWithClose((Activity) context, duration_error, "Ok");
    }

    // Resolves the picked document to a file path through its media store id
    public String getPath(Uri uri) {
        // Reads column 0 of the first row of the picked URI as a document id and keeps only what
        // follows the last colon. For example "video:1234" gives "1234", and an id with no colon
        // stays whole, because lastIndexOf returns -1.
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        cursor.moveToFirst();
        String document_id = cursor.getString(0);
        document_id = document_id.substring(document_id.lastIndexOf(":") + 1);
        cursor.close();
        // Looks the id up among external video rows. A video that is not indexed there (one picked
        // from downloads or a cloud provider) leaves the cursor empty, and the path null.
        cursor = context.getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Video.Media._ID + " = ? ", new String[]{document_id}, null);
        String path = null;
        if (cursor.moveToFirst()) {
            // MediaStore.Images.Media.DATA and MediaStore.Video.Media.DATA name the same column,
            // so this reads the video row's file path.
            path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        cursor.close();
        return path;
    }

    /**
     * Sends user id, model, method name and device data to the app's single API URL, after passing
     * the JSON through Utils.ParseData2Send. The reply arrives as a string in getData, where it
     * updates the shared fields and the video views.
     */
    private void getprofileVideoMobile_API() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("model", "user");
            jsonObject.put("method", "profileVideoMobile");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String mResponse) {
                // A null response, or one that comes after the screen has been left, leaves the
                // screen unchanged.
                if (mResponse != null && isAdded()) {
                    JSONObject jsonObject1;
                    try {
                        String poster = "";
                        String is_converted = "";
                        String vimeo_url = "";
                        String is_verified = "";
                        String video_path = "";
                        jsonObject1 = new JSONObject(mResponse);
                        JSONArray jsonArray_message = null;
                        // A reply without "status" throws here, and the catch leaves the screen
                        // unchanged.
                        String status = jsonObject1.getString("status");
                        StringBuilder message = new StringBuilder();
                        if (jsonObject1.has("message"))
                            jsonArray_message = jsonObject1.getJSONArray("message");
                        if (jsonArray_message != null)
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                // Joins every "msg" into one text with a newline after each, so
                                // entries "a" and "b" give "a\nb\n".
                                message.append(jsonObject1.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        if (status.equalsIgnoreCase("success")) {
                            JSONObject jsonObject2 = null;
                            if (jsonObject1.has("result"))
                                jsonObject2 = jsonObject1.getJSONObject("result");
                            if (jsonObject2 != null) {
                                // Absent keys keep the values from the previous fetch, so the
                                // bounds survive a reply that leaves them out.
                                if (jsonObject2.has("min_duration"))
                                    min_duration = jsonObject2.getString("min_duration");
                                if (jsonObject2.has("max_duration"))
                                    max_duration = jsonObject2.getString("max_duration");
                                if (jsonObject2.has("duration_error"))
                                    duration_error = jsonObject2.getString("duration_error");

                                if (jsonObject2.has("convert_message"))
                                    convert_message = jsonObject2.getString("convert_message");
                                if (jsonObject2.has("message"))
                                    MyProfileFragment.this.message = jsonObject2.getString("message");
                                // In HTML the "\n" counts as plain whitespace, so the <br> is what
                                // puts the underlined instructions line below convert_message. The
                                // whole text view opens the instructions screen when tapped.
                                tv_video_error.setText(Html.fromHtml(convert_message + "\n" +
                                        "<br>" + "<font color ='" + getActivity().getResources().getColor(R.color.color_subscription) + "'>" + "<u>" + "Click here to see video instructions" + "</u>" + "</font>" + "</br>"));
                                tv_video_error.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(new Intent(context, VideoInstructions_Activity.class));
                                    }
                                });
                                // A result with no "video" object throws here. The catch then
                                // skips everything below, including the preference writes and
                                // showVideo.
                                videoObject = jsonObject2.getJSONObject("video");
                                if (videoObject != null) {
                                    if (videoObject.length() > 0) {
                                        // The verified message starts hidden for any non-empty
                                        // record and is shown again only in the not-verified
                                        // branch.
                                        tv_verified_message.setVisibility(View.GONE);
                                        String webm_video = "";
                                        String mp4_video = "";
                                        String real_path = "";
                                        String process_status = "";
                                        if (videoObject.has("webm_video"))
                                            webm_video = videoObject.getString("webm_video");
                                        if (videoObject.has("mp4_video"))
                                            mp4_video = videoObject.getString("mp4_video");
                                        if (videoObject.has("is_verified"))
                                            is_verified = videoObject.getString("is_verified");
                                        if (videoObject.has("is_converted"))
                                            is_converted = videoObject.getString("is_converted");
                                        if (videoObject.has("poster"))
                                            poster = videoObject.getString("poster");
                                        if (videoObject.has("vimeo_url"))
                                            vimeo_url = videoObject.getString("vimeo_url");
                                        if (videoObject.has("real_path"))
                                            real_path = videoObject.getString("real_path");
                                        if (videoObject.has("process_status"))
                                            process_status = videoObject.getString("process_status");
                                        // Only the exact string "0" counts as not verified. Any
                                        // other value, including the "" left when the key is
                                        // absent, takes the else branch and hides the poster, play
                                        // sign and both messages.
                                        if (is_verified.equals("0")) {
                                            img_PlaySign.setVisibility(View.VISIBLE);
                                            tv_verified_message.setVisibility(View.VISIBLE);
                                            tv_video_error.setVisibility(View.VISIBLE);
                                            posterImage.setVisibility(View.VISIBLE);
                                            tv_verified_message.setText(MyProfileFragment.this.message);
                                            img_PlaySign.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Utils.showDialogWithClose(getActivity(), convert_message, "Ok");
                                                }
                                            });
                                        } else {
                                            // The listener is set here too, so the play sign
                                            // behaves the same if a later call to showVideo makes
                                            // it visible again.
                                            img_PlaySign.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    Utils.showDialogWithClose(getActivity(), convert_message, "Ok");
                                                }
                                            });
                                            posterImage.setVisibility(View.GONE);
                                            img_PlaySign.setVisibility(View.GONE);
                                            tv_verified_message.setVisibility(View.GONE);
                                            tv_video_error.setVisibility(View.GONE);
                                        }
                                    } else {
                                        // An empty record shows the poster area with a placeholder
                                        // text. showVideo then leaves visibility as set here,
                                        // since it acts only on a non-empty record.
                                        posterImage.setVisibility(View.VISIBLE);
                                        img_PlaySign.setVisibility(View.VISIBLE);
                                        tv_verified_message.setVisibility(View.VISIBLE);
                                        tv_verified_message.setText("You haven't uploaded any profile video yet.");
                                    }
                                }
                                // video_path is read from the top level of the reply, not from
                                // "result", and is joined with poster to form the poster URL.
                                if (jsonObject1.has("video_path"))
                                    video_path = jsonObject1.getString("video_path");
                                // Saves the video URL and the combined poster URL to preferences
                                // with the strings "myProfileVideo" and "myProfilePoster", so
                                // other screens can read them without a fetch.
                                PreferenceUtils.putString(context, vimeo_url, "myProfileVideo");
                                PreferenceUtils.putString(context, video_path + poster, "myProfilePoster");
                                // The poster URL is video_path + poster, so "dir/" and "p.jpg"
                                // give "dir/p.jpg". vimeo_url is the address the WebView loads
                                // when the video is converted.
                                showVideo(is_converted, convert_message, vimeo_url, video_path + poster);
                            }
                        } else
                            Snackbar.make(tv_name, message, Snackbar.LENGTH_LONG).show();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Sends a multipart POST in which the form field "data" carries the encoded request JSON and
     * "profile_video" carries the file's bytes. A success reply starts a new fetch so the screen
     * shows the uploaded video's state.
     */
    private void calluploadProfileVideoMobileAPI(final String selectedPath) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonObject.put("model", "user");
            jsonObject.put("method", "uploadProfileVideoMobile");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog cannot be dismissed by touching outside it or by the back key, so the screen
        // stays blocked until a response or an error dismisses it.
        if (pDialog != null) {
            pDialog.setMessage("Please wait...");
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(false);
            pDialog.show();
        }
        try {
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST,
                    context.getResources().getString(R.string.url),
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            // Dismissed before parsing, so the dialog closes even when the reply
                            // cannot be parsed.
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            JSONObject jsonObject;
                            // The raw body goes through Base64.decode and is then read as UTF-8.
                            // An empty result skips all handling, leaving no message on screen.
                            byte[] byteData = Base64.decode(new String(response.data), 0);
                            String strValue = "";
                            try {
                                strValue = new String(byteData, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            if (!strValue.equals("")) {
                                try {
                                    jsonObject = new JSONObject(strValue);
                                    JSONArray jsonArray_message = null;
                                    StringBuilder message = new StringBuilder();
                                    if (jsonObject.has("message"))
                                        jsonArray_message = jsonObject.getJSONArray("message");
                                    if (jsonArray_message != null)
                                        for (int i = 0; i < jsonArray_message.length(); i++) {
                                            message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                        }
                                    // On success the joined messages appear as a toast and a new
                                    // fetch refreshes the video section. Any other status shows
                                    // them in a dialog that must be closed.
                                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                        getprofileVideoMobile_API();
                                        Toast.makeText(context, message.toString(), Toast.LENGTH_LONG).show();
                                    } else
                                        Utils.showDialogWithClose(getActivity(), message.toString(), "Ok");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (pDialog != null && pDialog.isShowing()) {
                        pDialog.dismiss();
                    }
                    // Shows Volley's error text in a short toast, using the application context of
                    // the host activity.
                    Toast.makeText(getActivity().getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }) {

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    byte[] theByteArray = jsonObject.toString().getBytes();
                    String base64 = Base64Convert.encodeBytes(theByteArray);
                    params.put("data", base64);
                    return params;
                }

                @Override
                public Map<String, String> getHeaders() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    params.put("authkey", "YOUR_AUTH_KEY");
                    return params;
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // The part is named with the current millisecond time plus ".mp4", whatever
                    // format the picked file has.
                    long imagename = System.currentTimeMillis();
                    // The whole file is read into memory through byteCoverter when the request
                    // body is built.
                    params.put("profile_video", new DataPart(imagename + ".mp4", byteCoverter(selectedPath)));
                    return params;
                }
            };
            Utils.getRequestQueue(getActivity()).add(volleyMultipartRequest);
        } catch (Resources.NotFoundException e) {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
            e.printStackTrace();
        }
    }

    /**
     * Sizes the array from file.length(), cast to int, and fills it with one read call. Exceptions
     * are only logged, and the method returns whatever b holds at that point, including null if
     * the array was never created.
     */
    public byte[] byteCoverter(String FILE_NAME) {
        File file = new File(FILE_NAME);

        byte[] b = null;
        try {
            b = new byte[(int) file.length()];
            try (FileInputStream fileInputStream = new FileInputStream(file)) {
                fileInputStream.read(b);
            }
        } catch (FileNotFoundException e) {
            System.out.println("File Not Found.");
            e.printStackTrace();
        } catch (IOException e1) {
            System.out.println("Error Reading The File.");
            e1.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dismisses a showing progress dialog so it does not outlive the view it was shown over.
        if (pDialog != null && pDialog.isShowing())
            pDialog.dismiss();
        if (videoView != null) {
            // Stops loading, removes child views and destroys the WebView. The field still points
            // at it until the next onCreateView binds a new one, so it must not be used in
            // between.
            videoView.stopLoading();
            videoView.removeAllViews();
            videoView.destroy();
        }
    }
}
