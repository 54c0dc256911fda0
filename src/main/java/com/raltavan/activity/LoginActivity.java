/*
 * Runs a sign-in screen. It checks the user name and password fields, posts a login request as
 * JSON to the URL in R.string.url through Utils.volleyStringRequst, and branches on the fields of
 * the returned user record. A verified, active account has its profile values written to
 * PreferenceUtils, mostly under the JSON field names, along with the isLogin flag, and then
 * MainActivity starts. An unverified or inactive account instead gets a message dialog, a route to
 * OtpVerify, or a nested activateAccount request. The remember-me checkbox is read in init and
 * written by setRememberMePref, but only on the two paths that complete a login. A second flow,
 * opened from the forgot-password text, shows a dialog whose spinner picks email or mobile and
 * posts a forgotPassword request; the dialog is kept in fields so the response handler can dismiss
 * it.
 */
package com.raltavan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.FontText;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for the sign-in button, the register button and the
 * forgot-password text. onClick tells them apart by reference, so any other view given this
 * listener is ignored.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * These are bound once in init. onClick compares the clicked view against these references, so
     * they must be set before any click can arrive.
     */
    private Button btn_SignIn, btn_registerFree;
    private EditText et_userName, et_password;


    /**
     * The remember-me toggle. init sets it from the stored isChecked_remember flag, and
     * setRememberMePref reads it back after a login completes.
     */
    private CheckBox checkbox;

    /**
     * Holds this activity itself. The response handlers cast it to Activity for the Utils dialogs,
     * and that cast works only because the value is the activity.
     */
    private Context context;
    private FontText tv_forgot_password;


    /**
     * Builder and shown instance of the forgot-password popup. customAlertDialogForgotPassword
     * replaces both on every call, and callApi dismisses whichever alertDialog is current when its
     * response arrives.
     */
    private AlertDialog.Builder dialog = null;
    /**
     * This stays null until the forgot-password dialog has been shown. callApi dismisses it
     * without a null check, which holds because callApi is reached only from that dialog's reset
     * button.
     */
    private AlertDialog alertDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // context is assigned before init because init passes it to Utils and PreferenceUtils
        // calls.
        context = this;
        init();
    }

    /**
     * Binds the views, attaches this activity as their click listener and applies fonts. It then
     * prefills the fields when remember-me was left on at the last completed login.
     */
    private void init() {

        checkbox = (CheckBox) findViewById(R.id.checkbox);
        et_userName = (EditText) findViewById(R.id.et_userName);
        et_password = (EditText) findViewById(R.id.et_password);
        tv_forgot_password = (FontText) findViewById(R.id.tv_forgot_password);
        btn_SignIn = (Button) findViewById(R.id.btn_SignIn);
        btn_registerFree = (Button) findViewById(R.id.btn_registerFree);
        btn_SignIn.setOnClickListener(this);
        btn_registerFree.setOnClickListener(this);

        tv_forgot_password.setOnClickListener(this);

        // Roboto is loaded from assets for the two text fields, while the buttons take whatever
        // typeface Utils.getOpenSans returns.
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        btn_registerFree.setTypeface(Utils.getOpenSans(context));
        btn_SignIn.setTypeface(Utils.getOpenSans(context));
        et_userName.setTypeface(font);
        et_password.setTypeface(font);

        // The remember-me values are read through the Remember accessors of PreferenceUtils, the
        // same accessors setRememberMePref writes through. They are separate from the putString
        // calls used for the profile.
        boolean isChecked = PreferenceUtils.getBooleanRemember(context,"isChecked_remember");

        // When the flag is on, both fields are filled from the stored values and the box is
        // ticked. setRememberMePref writes an empty string for password_remember in both of its
        // branches, so only the user name comes back from that method.
        if (isChecked){
            et_userName.setText(PreferenceUtils.getStringRemember(context,"user_name_remember"));
            et_password.setText(PreferenceUtils.getStringRemember(context,"password_remember"));
            checkbox.setChecked(true);
        }else {
            checkbox.setChecked(false);
        }


    }

    /**
     * Routes clicks by view identity. Sign-in validates and sends the login, register switches to
     * RegisterActivity, and the forgot-password text opens the reset dialog.
     */
    @Override
    public void onClick(View view) {
        if (view == btn_SignIn) {
            // The checks use the raw text length, so input of only spaces counts as filled; for
            // example, "  " has length 2 and passes. The user name is checked first, so with both
            // fields empty only the user-name message shows.
            if (et_userName.getText().toString().length() > 0) {
                if (et_password.getText().toString().length() > 0) {
                    Utils.hideKeyboard(context, et_password);
                    setApiData();
                } else {
                    Snackbar.make(btn_SignIn, "Please enter password.", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(btn_SignIn, "Please enter email address/mobile number.", Snackbar.LENGTH_LONG).show();
            }

        } else if (view == btn_registerFree) {
            // finish removes the login screen from the back stack, so pressing Back in
            // RegisterActivity does not return here.
            startActivity(new Intent(this, RegisterActivity.class));
            finish();
        } else if (view == tv_forgot_password) {

            customAlertDialogForgotPassword();

        }


    }

    /**
     * Sends the login request and handles its response. The body is the JSON object below, passed
     * through Utils.ParseData2Send and posted to R.string.url. The callback parses the reply,
     * joins its messages and then picks one of four outcomes from the returned user record.
     */
    private void setApiData() {

        // The model and method keys select the server operation, the same pattern the activation
        // and forgot-password requests use. The device id read from preferences goes out as
        // device_token.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username",et_userName.getText().toString());
            jsonObject.put("password",et_password.getText().toString());
            jsonObject.put("device_type","Android");
            jsonObject.put("device_token",PreferenceUtils.getDeviceId(context,"device_id"));
            jsonObject.put("model","user");
            jsonObject.put("method","login");


        } catch (JSONException e) {
            // A failure while building the object is only logged, and the request is still sent
            // with whatever keys were put before it.
            e.printStackTrace();
        }


        // The callback runs when Utils.volleyStringRequst delivers a result. A null result is
        // ignored, and the user sees no message.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {

                    try {
                        Log.e("TAG", "getData: " + result);
                        // A reply that is not valid JSON, or that lacks status, throws
                        // JSONException. The catch at the end only logs it, so the screen stays as
                        // it was.
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        // Messages arrive as an array of objects, each holding msg. They are
                        // joined with a newline after each entry, so entries A and B become
                        // "A\nB\n". A missing array leaves the text empty.
                        if (data.has("message"))
                            jsonArray_message = data.getJSONArray("message");

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        // Any status other than success, compared ignoring case, shows the joined
                        // messages through showDialogWithClose. On success with no result object,
                        // nothing further happens.
                        if (status.equalsIgnoreCase("success")) {

                            JSONObject getData;
                            // If result is present but is not an object, getJSONObject throws, and
                            // the outer catch only logs it.
                            if (data.has("result")) {
                                getData = data.getJSONObject("result");


                            } else
                                getData = null;

                            if (getData != null) {


                                // Every field starts as an empty string, so a key absent from the
                                // result stays "" rather than null. This matters below: a missing
                                // verification flag is not equal to "0", so it does not block
                                // login.
                                String _id = "", user_role_id = "", first_name = "", last_name = "", full_name = "", email = "", country_code = "", mobile_number = "", dob = "", is_user_active = "", active = "", is_email_verified = "", is_mobile_verified = "", is_verified = "", is_deleted = "", gender = "", about = "", image = "", account_status = "", total_connections = "", device_token = "", country = "", region = "", city = "", interest = "", profession = "", age = "", interest_name = "", profession_name = "", country_name = "", region_name = "", city_name = "", poster = "", video_real_path = "", is_online = "",slug="",religion="",religion_name="";


                                // Each field is copied only if present. getString coerces numbers
                                // to text, so a numeric 0 from the server becomes "0" and still
                                // matches the checks below.
                                if (getData.has("_id"))
                                    _id = getData.getString("_id");

                                if (getData.has("is_user_active"))
                                    is_user_active = getData.getString("is_user_active");

                                if (getData.has("is_mobile_verified"))
                                    is_mobile_verified = getData.getString("is_mobile_verified");


                                if (getData.has("user_role_id"))
                                    user_role_id = getData.getString("user_role_id");

                                if (getData.has("first_name"))
                                    first_name = getData.getString("first_name");
                                if (getData.has("last_name"))
                                    last_name = getData.getString("last_name");
                                if (getData.has("full_name"))
                                    full_name = getData.getString("full_name");
                                if (getData.has("email"))
                                    email = getData.getString("email");
                                if (getData.has("country_code"))
                                    country_code = getData.getString("country_code");
                                if (getData.has("mobile_number"))
                                    mobile_number = getData.getString("mobile_number");

                                if (getData.has("active"))
                                    active = getData.getString("active");
                                if (getData.has("slug"))
                                    slug = getData.getString("slug");

                                if (getData.has("is_email_verified"))
                                    is_email_verified = getData.getString("is_email_verified");

                                if (getData.has("is_verified"))
                                    is_verified = getData.getString("is_verified");
                                if (getData.has("is_deleted"))
                                    is_deleted = getData.getString("is_deleted");
                                if (getData.has("gender"))
                                    gender = getData.getString("gender");
                                if (getData.has("about"))
                                    about = getData.getString("about");
                                if (getData.has("image"))
                                    image = getData.getString("image");
                                if (getData.has("account_status"))
                                    account_status = getData.getString("account_status");

                                if (getData.has("total_connections"))
                                    total_connections = getData.getString("total_connections");


                                if (getData.has("device_token"))
                                    device_token = getData.getString("device_token");
                                if (getData.has("country"))
                                    country = getData.getString("country");
                                if (getData.has("region"))
                                    region = getData.getString("region");
                                if (getData.has("city"))
                                    city = getData.getString("city");
                                if (getData.has("interest"))
                                    interest = getData.getString("interest");
                                if (getData.has("profession"))
                                    profession = getData.getString("profession");
                                if (getData.has("age"))
                                    age = getData.getString("age");

                                if (getData.has("interest_name"))
                                    interest_name = getData.getString("interest_name");

                                if (getData.has("profession_name"))
                                    profession_name = getData.getString("profession_name");
                                if (getData.has("country_name"))
                                    country_name = getData.getString("country_name");
                                if (getData.has("region_name"))
                                    region_name = getData.getString("region_name");
                                if (getData.has("city_name"))
                                    city_name = getData.getString("city_name");

                                if (getData.has("dob"))
                                    dob = getData.getString("dob");

                                Log.e("dob : ", "dob : "+dob);

                                if (getData.has("is_online"))
                                    is_online = getData.getString("is_online");
                                if (getData.has("religion"))
                                    religion = getData.getString("religion");
                                if (getData.has("religion_name"))
                                    religion_name = getData.getString("religion_name");


                                // video is optional. real_path and poster are read from it only
                                // when it is present; otherwise both stay empty.
                                JSONObject videoObject = null;
                                if (getData.has("video"))
                                    videoObject = getData.getJSONObject("video");

                                if (videoObject != null)
                                    if (videoObject.has("real_path"))
                                        video_real_path = videoObject.getString("real_path");
                                if (videoObject != null)
                                    if (videoObject.has("poster"))
                                        poster = videoObject.getString("poster");
                                // video_path and image_path come from the top level of the reply,
                                // not from result. They are stored only on the final branch, the
                                // one that logs the user in.
                                String video_path = "";
                                if (data.has("video_path"))
                                    video_path = data.getString("video_path");
                                String image_path = "";
                                if (data.has("image_path"))
                                    image_path = data.getString("image_path");


                                // The outcome is the first matching check, in this order: email
                                // unverified, mobile unverified, account inactive, otherwise log
                                // in. For example, a record with is_email_verified "0" and
                                // is_user_active "0" gets only the email message. A record whose
                                // three flags are all "1", or absent, reaches the login branch.
                                if (is_email_verified.equals("0")) {
                                    Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");

                                } else if (is_mobile_verified.equals("0")) {

                                    // mobile_validate_string is optional in the record and is
                                    // passed as empty when absent. It goes to
                                    // showDialogWithoutFinish together with the joined message and
                                    // OtpVerify as the target.
                                    String mobile_validate_string="";
                                    if(getData.has("mobile_validate_string"))
                                        mobile_validate_string=getData.getString("mobile_validate_string");
                                    Utils.showDialogWithoutFinish((Activity) context, "Ok", OtpVerify.class, message.toString(),mobile_validate_string, 1);

                                } else if (is_user_active.equalsIgnoreCase("0")) {

                                    // Inactive account: offer to reactivate it
                                    final Dialog dialog = new Dialog(context,
                                            R.style.ThemeDialogCustom);
                                    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
                                    // requestWindowFeature must come before setContentView,
                                    // because Android rejects feature requests once content is
                                    // set; the order of these two lines depends on that.
                                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    dialog.setContentView(R.layout.logout_dialog);


                                    TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
                                    tv_Title_CustomTileBar.setText(context.getResources().getString(R.string.dialog_title));
                                    // The transparent window background lets the logout_dialog
                                    // layout's own background show instead of the theme's frame.
                                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                    final Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
                                    final Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
                                    // The logout_dialog layout is filled in here in code: no_btn
                                    // is made visible, and both labels and the message text are
                                    // set.
                                    no_btn.setVisibility(View.VISIBLE);
                                    no_btn.setText("" + "Cancel");
                                    yes_btn.setText("" + "Activate Account");

                                    TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
                                    // message is the StringBuilder of joined server messages;
                                    // concatenating it with "" turns it into text.
                                    msg_txt.setText("" + message);
                                    // Cancel only dismisses the dialog. The user stays on the
                                    // login screen with the fields as typed.
                                    no_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                            if (dialog != null && dialog.isShowing()) {
                                                dialog.dismiss();
                                            }

                                        }
                                    });

                                    // _id is reassigned above, so a final copy is needed for the
                                    // anonymous listener below to capture it.
                                    final String final_id = _id;
                                    // Activate Account sends an activateAccount request for that
                                    // user id. The activation dialog stays open until the
                                    // request's response reaches the branch that logs the user in.
                                    yes_btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {


                                            call_Activate_Actount_API();


                                        }

                                        // Builds the activateAccount request with the captured
                                        // user id and handles its reply the way setApiData does.
                                        // The outcome, however, is chosen by is_mobile_verified
                                        // alone instead of the three-step check.
                                        private void call_Activate_Actount_API() {

                                            JSONObject jsonObject = new JSONObject();
                                            try {
                                                jsonObject.put("user_id", final_id);
                                                jsonObject.put("model", "user");
                                                jsonObject.put("method", "activateAccount");
                                                jsonObject.put("device_type","Android");
                                                jsonObject.put("device_token",PreferenceUtils.getDeviceId(context,"device_id"));
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                            // This uses the same transport as the login request. A
                                            // null result is ignored, and any exception while
                                            // parsing is caught and logged, which leaves the
                                            // activation dialog open.
                                            Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                                                @Override
                                                public void getData(String result) {

                                                    if (result != null) {

                                                        try {
                                                            // Messages are joined the same way as in setApiData,
                                                            // with a newline after each msg.
                                                            JSONObject data = new JSONObject(result);
                                                            String status = data.getString("status");

                                                            JSONArray jsonArray_message = null;
                                                            StringBuilder message = new StringBuilder();

                                                            if (data.has("message"))
                                                                jsonArray_message = data.getJSONArray("message");

                                                            if (jsonArray_message != null) {
                                                                for (int i = 0; i < jsonArray_message.length(); i++) {
                                                                    message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                                                }
                                                            }
                                                            // On success, the result object decides the outcome.
                                                            // image_path and video_path are stored from the
                                                            // reply afterwards whenever status is success, even
                                                            // when result is absent.
                                                            if (status.equalsIgnoreCase("success")) {

                                                                JSONObject getData;
                                                                if (data.has("result")) {
                                                                    getData = data.getJSONObject("result");
                                                                } else
                                                                    getData = null;

                                                                if (getData != null) {


                                                                    // These locals shadow the outer ones of the same
                                                                    // names, so the values stored below come from the
                                                                    // activation reply, not from the login reply. Unlike
                                                                    // the direct login branch, this path does not read
                                                                    // or store is_online, religion or religion_name.
                                                                    String _id = "", user_role_id = "", first_name = "", last_name = "", full_name = "", email = "", country_code = "", mobile_number = "", dob = "", is_user_active = "", active = "", is_email_verified = "", is_mobile_verified = "", is_verified = "", is_deleted = "", gender = "", about = "", image = "", account_status = "", total_connections = "", device_token = "", country = "", region = "", city = "", interest = "", profession = "", age = "", interest_name = "", profession_name = "", country_name = "", region_name = "", city_name = "", poster = "", video_real_path = "", slug = "";


                                                                    if (getData.has("_id"))
                                                                        _id = getData.getString("_id");

                                                                    if (getData.has("is_user_active"))
                                                                        is_user_active = getData.getString("is_user_active");

                                                                    if (getData.has("is_mobile_verified"))
                                                                        is_mobile_verified = getData.getString("is_mobile_verified");


                                                                    // is_mobile_verified "1" logs the user in and "0"
                                                                    // goes to OtpVerify. Anything else, including an
                                                                    // absent flag left as "", shows the messages with
                                                                    // showDialogWithClose.
                                                                    if (is_mobile_verified.equals("1")){


                                                                        // Remember-me is saved here because this branch,
                                                                        // like the final branch of setApiData, completes a
                                                                        // login.
                                                                        setRememberMePref();


                                                                        // The remaining fields are read only on this branch;
                                                                        // the other two branches use the reply just for its
                                                                        // messages.
                                                                        if (getData.has("user_role_id"))
                                                                            user_role_id = getData.getString("user_role_id");

                                                                        if (getData.has("first_name"))
                                                                            first_name = getData.getString("first_name");
                                                                        if (getData.has("last_name"))
                                                                            last_name = getData.getString("last_name");
                                                                        if (getData.has("full_name"))
                                                                            full_name = getData.getString("full_name");
                                                                        if (getData.has("email"))
                                                                            email = getData.getString("email");
                                                                        if (getData.has("country_code"))
                                                                            country_code = getData.getString("country_code");
                                                                        if (getData.has("mobile_number"))
                                                                            mobile_number = getData.getString("mobile_number");

                                                                        if (getData.has("active"))
                                                                            active = getData.getString("active");
                                                                        if (getData.has("slug"))
                                                                            slug =  getData.getString("slug");
                                                                        if (getData.has("is_email_verified"))
                                                                            is_email_verified = getData.getString("is_email_verified");

                                                                        if (getData.has("is_verified"))
                                                                            is_verified = getData.getString("is_verified");
                                                                        if (getData.has("is_deleted"))
                                                                            is_deleted = getData.getString("is_deleted");
                                                                        if (getData.has("gender"))
                                                                            gender = getData.getString("gender");
                                                                        if (getData.has("about"))
                                                                            about = getData.getString("about");
                                                                        if (getData.has("image"))
                                                                            image = getData.getString("image");
                                                                        if (getData.has("account_status"))
                                                                            account_status = getData.getString("account_status");

                                                                        if (getData.has("total_connections"))
                                                                            total_connections = getData.getString("total_connections");


                                                                        if (getData.has("device_token"))
                                                                            device_token = getData.getString("device_token");
                                                                        if (getData.has("country"))
                                                                            country = getData.getString("country");
                                                                        if (getData.has("region"))
                                                                            region = getData.getString("region");
                                                                        if (getData.has("city"))
                                                                            city = getData.getString("city");
                                                                        if (getData.has("interest"))
                                                                            interest = getData.getString("interest");
                                                                        if (getData.has("profession"))
                                                                            profession = getData.getString("profession");
                                                                        if (getData.has("age"))
                                                                            age = getData.getString("age");

                                                                        if (getData.has("interest_name"))
                                                                            interest_name = getData.getString("interest_name");

                                                                        if (getData.has("profession_name"))
                                                                            profession_name = getData.getString("profession_name");
                                                                        if (getData.has("country_name"))
                                                                            country_name = getData.getString("country_name");
                                                                        if (getData.has("region_name"))
                                                                            region_name = getData.getString("region_name");
                                                                        if (getData.has("city_name"))
                                                                            city_name = getData.getString("city_name");

                                                                        if (getData.has("dob"))
                                                                            dob = getData.getString("dob");

                                                                        Log.e("dob : ", "dob : " + dob);


                                                                        JSONObject videoObject = null;
                                                                        if (getData.has("video"))
                                                                            videoObject = getData.getJSONObject("video");

                                                                        if (videoObject != null)
                                                                            if (videoObject.has("real_path"))
                                                                                video_real_path = videoObject.getString("real_path");
                                                                        if (videoObject != null)
                                                                            if (videoObject.has("poster"))
                                                                                poster = videoObject.getString("poster");


                                                                        // putString takes the value before the key. Each
                                                                        // profile field is stored under its JSON name, and
                                                                        // poster comes from the nested video object.
                                                                        PreferenceUtils.putString(context, _id, "_id");
                                                                        PreferenceUtils.putString(context, user_role_id, "user_role_id");
                                                                        PreferenceUtils.putString(context, first_name, "first_name");
                                                                        PreferenceUtils.putString(context, last_name, "last_name");
                                                                        PreferenceUtils.putString(context, full_name, "full_name");
                                                                        PreferenceUtils.putString(context, email, "email");
                                                                        PreferenceUtils.putString(context, country_code, "country_code");
                                                                        PreferenceUtils.putString(context, mobile_number, "mobile_number");
                                                                        PreferenceUtils.putString(context, dob, "dob");
                                                                        PreferenceUtils.putString(context, is_user_active, "is_user_active");
                                                                        PreferenceUtils.putString(context, active, "active");
                                                                        PreferenceUtils.putString(context, slug, "slug");
                                                                        PreferenceUtils.putString(context, is_email_verified, "is_email_verified");
                                                                        PreferenceUtils.putString(context, is_mobile_verified, "is_mobile_verified");
                                                                        PreferenceUtils.putString(context, is_verified, "is_verified");
                                                                        PreferenceUtils.putString(context, is_deleted, "is_deleted");
                                                                        PreferenceUtils.putString(context, gender, "gender");
                                                                        PreferenceUtils.putString(context, about, "about");
                                                                        PreferenceUtils.putString(context, image, "image");
                                                                        PreferenceUtils.putString(context, account_status, "account_status");
                                                                        PreferenceUtils.putString(context, total_connections, "total_connections");
                                                                        PreferenceUtils.putString(context, device_token, "device_token");
                                                                        PreferenceUtils.putString(context, country, "country");
                                                                        PreferenceUtils.putString(context, region, "region");
                                                                        PreferenceUtils.putString(context, city, "city");
                                                                        PreferenceUtils.putString(context, interest, "interest");
                                                                        PreferenceUtils.putString(context, profession, "profession");
                                                                        PreferenceUtils.putString(context, age, "age");
                                                                        PreferenceUtils.putString(context, interest_name, "interest_name");
                                                                        PreferenceUtils.putString(context, profession_name, "profession_name");
                                                                        PreferenceUtils.putString(context, country_name, "country_name");
                                                                        PreferenceUtils.putString(context, region_name, "region_name");
                                                                        PreferenceUtils.putString(context, city_name, "city_name");
                                                                        PreferenceUtils.putString(context, poster, "poster");
                                                                        // isLogin is set to true after all the profile
                                                                        // values have been written.
                                                                        PreferenceUtils.putBoolean(context, true, "isLogin");
                                                                        // Hands the message and MainActivity, as the target,
                                                                        // to Utils.showDialogWithoutFinish. Unlike the
                                                                        // direct login path, this path does not finish the
                                                                        // activity.
                                                                        Utils.showDialogWithoutFinish((Activity) context, "Ok", MainActivity.class, message.toString(), "", 1);

                                                                        // Here dialog is the local activation Dialog, which
                                                                        // shadows the field of the same name. It is
                                                                        // dismissed only on this path.
                                                                        if (dialog != null && dialog.isShowing())
                                                                            dialog.dismiss();

                                                                    }else if (is_mobile_verified.equals("0")){
                                                                        // Passes an empty string where the login path passes
                                                                        // mobile_validate_string; this path does not read
                                                                        // that value from the activation reply.
                                                                        Utils.showDialogWithoutFinish((Activity) context, "Ok", OtpVerify.class, message.toString(), "", 1);


                                                                    }else {
                                                                        Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");

                                                                    }

                                                                }
                                                                String image_path = "";
                                                                if (data.has("image_path"))
                                                                    image_path = data.getString("image_path");
                                                                // These are written even when result was absent. A
                                                                // success reply without these keys therefore
                                                                // overwrites any earlier image_path or video_path
                                                                // with an empty string.
                                                                PreferenceUtils.putString(context, image_path, "image_path");
                                                                String video_path = "";
                                                                if (data.has("video_path"))
                                                                    video_path = data.getString("video_path");
                                                                PreferenceUtils.putString(context, video_path, "video_path");


                                                            }

                                                        } catch (Exception e) {
                                                            // This catches Exception rather than only
                                                            // JSONException, so any runtime exception in this
                                                            // handler is also just logged.
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                        }
                                    });
                                    // The dialog is shown only after both of its buttons are
                                    // wired.
                                    dialog.show();

                                } else {


                                    // Final branch: email and mobile are verified and the account
                                    // is active, or those flags are absent. Remember-me is saved
                                    // first, then every profile field, the top-level paths and
                                    // isLogin, and only then does MainActivity start.
                                    setRememberMePref();


                                    // is_online, religion and religion_name are stored only on
                                    // this path.
                                    PreferenceUtils.putString(context, is_online, "is_online");
                                    PreferenceUtils.putString(context, religion, "religion");
                                    PreferenceUtils.putString(context, religion_name, "religion_name");
                                    PreferenceUtils.putString(context, _id, "_id");
                                    PreferenceUtils.putString(context, user_role_id, "user_role_id");
                                    PreferenceUtils.putString(context, first_name, "first_name");
                                    PreferenceUtils.putString(context, last_name, "last_name");
                                    PreferenceUtils.putString(context, full_name, "full_name");
                                    PreferenceUtils.putString(context, email, "email");
                                    PreferenceUtils.putString(context, country_code, "country_code");
                                    PreferenceUtils.putString(context, mobile_number, "mobile_number");
                                    PreferenceUtils.putString(context, dob, "dob");
                                    PreferenceUtils.putString(context, is_user_active, "is_user_active");
                                    PreferenceUtils.putString(context, active, "active");
                                    PreferenceUtils.putString(context, slug, "slug");
                                    PreferenceUtils.putString(context, is_email_verified, "is_email_verified");
                                    PreferenceUtils.putString(context, is_mobile_verified, "is_mobile_verified");
                                    PreferenceUtils.putString(context, is_verified, "is_verified");
                                    PreferenceUtils.putString(context, is_deleted, "is_deleted");
                                    PreferenceUtils.putString(context, gender, "gender");
                                    PreferenceUtils.putString(context, about, "about");
                                    PreferenceUtils.putString(context, image, "image");
                                    PreferenceUtils.putString(context, account_status, "account_status");
                                    PreferenceUtils.putString(context, total_connections, "total_connections");
                                    PreferenceUtils.putString(context, device_token, "device_token");
                                    PreferenceUtils.putString(context, country, "country");
                                    PreferenceUtils.putString(context, region, "region");
                                    PreferenceUtils.putString(context, city, "city");
                                    PreferenceUtils.putString(context, interest, "interest");
                                    PreferenceUtils.putString(context, profession, "profession");
                                    PreferenceUtils.putString(context, age, "age");
                                    PreferenceUtils.putString(context, interest_name, "interest_name");
                                    PreferenceUtils.putString(context, profession_name, "profession_name");
                                    PreferenceUtils.putString(context, country_name, "country_name");
                                    PreferenceUtils.putString(context, region_name, "region_name");
                                    PreferenceUtils.putString(context, city_name, "city_name");
                                    PreferenceUtils.putString(context, poster, "poster");
                                    PreferenceUtils.putBoolean(context, true, "isLogin");
                                    // image_path and video_path were read from the top level of
                                    // the login reply before the branch was chosen.
                                    PreferenceUtils.putString(context, image_path, "image_path");
                                    PreferenceUtils.putString(context, video_path, "video_path");


                                    // MainActivity starts only after all the writes above. finish
                                    // drops the login screen from the back stack.
                                    startActivity(new Intent(context, MainActivity.class));
                                    finish();


                                }


                            }
                        } else {
                            // For a non-success status, the joined messages, which may be empty,
                            // are shown with a single Ok button.
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");

                        }
                    } catch (JSONException e) {
                        // Parsing errors, including a missing status or a message entry without
                        // msg, are only logged.
                        e.printStackTrace();
                    }
                }
            }
        });

    }


    /**
     * Persists the remember-me choice from the checkbox. It is called only from the two branches
     * that complete a login, so ticking or clearing the box stores nothing until then.
     */
    private void setRememberMePref() {
        PreferenceUtils.putBooleanRemember(context, checkbox.isChecked(), "isChecked_remember");
        // When the box is checked, the user name as typed is kept for init to restore on a later
        // launch.
        if (checkbox.isChecked()){
            PreferenceUtils.putStringRemember(context,et_userName.getText().toString(),"user_name_remember");
            // The password is never stored: remember-me keeps the user name only.
            PreferenceUtils.putStringRemember(context,"","password_remember");
        }else {
            // When unchecked, both stored values are cleared, so a later launch starts with empty
            // fields.
            PreferenceUtils.putStringRemember(context,"","user_name_remember");
            PreferenceUtils.putStringRemember(context,"","password_remember");

        }
    }

    /**
     * Builds and shows the forgot-password dialog. A spinner chooses Email (position 0) or Mobile
     * (position 1), and its listener reshapes the input field. The reset button checks the input
     * for the chosen type before callApi sends it.
     */
    private void customAlertDialogForgotPassword() {
        LayoutInflater inflater = LayoutInflater.from(context);
        // The view is inflated with a null parent because the AlertDialog provides the container
        // when setView is called.
        final View view = inflater.inflate(R.layout.alertdialog_forgot_password, null);

        final EditText et_email_frgtn = (EditText) view.findViewById(R.id.et_email_frgtn);
        Button btn_reset_pass = (Button) view.findViewById(R.id.btn_reset_pass);
        Button btn_cancel_pass = (Button) view.findViewById(R.id.btn_cancel_pass);
        final Spinner spinner_select = (Spinner)view.findViewById(R.id.spinner_select);

        // Spinner positions map to this list: 0 is Email and 1 is Mobile. The checks below test
        // positions rather than text, so reordering the list changes what they mean.
        final List<String> code = new ArrayList<>();
        code.add("Email");
        code.add("Mobile");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_email_mobile, code);
        spinner_select.setAdapter(arrayAdapter);

        spinner_select.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // getChildAt(0) is the view showing the selected item. It can be null before
                // layout, hence the check, and it is restyled on every selection.
                TextView myText = (TextView) parent.getChildAt(0);
                if (myText != null) {
                    myText.setText(code.get(position));
                    myText.setTextSize(16.0f);
                    myText.setTextColor(Color.BLACK);

                }
                // Switching the type swaps the hint and the keyboard and clears the field, so text
                // typed for one type never carries over to the other.
                if (spinner_select.getSelectedItemPosition() == 0) {
                    et_email_frgtn.setHint("Enter your email address*");
                    et_email_frgtn.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    et_email_frgtn.setText("");
                } else {
                    et_email_frgtn.setHint("Enter your mobile number*");
                    // The mobile option uses a number keyboard, which limits typed characters to
                    // digits.
                    et_email_frgtn.setInputType(InputType.TYPE_CLASS_NUMBER);
                    et_email_frgtn.setText("");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // This message shows only if the spinner reports that nothing is selected.
                Snackbar.make(et_email_frgtn, "Please select type.", Snackbar.LENGTH_LONG).show();
            }
        });

        et_email_frgtn.setTypeface(Utils.getRegular(context));

        dialog = new AlertDialog.Builder(context);
        dialog.setView(view);
        // Back can close the dialog, but with canceledOnTouchOutside set to false below, a tap
        // outside does not.
        dialog.setCancelable(true);

        // show builds and displays the dialog in one step. The returned instance is the one the
        // buttons and callApi dismiss.
        alertDialog = dialog.show();
        alertDialog.setCanceledOnTouchOutside(false);


        // Cancel checks isShowing first, so a repeated tap does not try to dismiss twice.
        btn_cancel_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null && alertDialog.isShowing())
                    alertDialog.dismiss();
            }
        });

        // Reset checks the input by the selected type, then calls callApi with the type word and
        // the request key for that type.
        btn_reset_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = et_email_frgtn.getText().toString();

                // Emptiness is tested before the type checks, so an empty field gets a
                // type-specific prompt instead of a format error.
                if (et_email_frgtn.getText().toString().length() > 0) {

                    if (spinner_select.getSelectedItemPosition() == 0) {
                        // Utils.isValidEmaillId decides the email format; callApi is reached only
                        // when it returns true.
                        if (Utils.isValidEmaillId(email.trim())) {
                            callApi(et_email_frgtn, "email", "user_email", email);

                        } else {
                            Snackbar.make(et_email_frgtn, "Please enter a valid email address.", Snackbar.LENGTH_LONG).show();
                        }
                    } else if (spinner_select.getSelectedItemPosition() == 1) {

                        // The mobile check is on exact length only. "0123456789" passes, while 9
                        // or 11 digits, or a number with a country prefix, fail.
                        if (email.length() == 10) {
                            callApi(et_email_frgtn, "mobile", "user_mobile", email);

                        } else {
                            Snackbar.make(et_email_frgtn, "Please enter valid mobile number.", Snackbar.LENGTH_LONG).show();
                        }

                    }
                } else {
                    if (spinner_select.getSelectedItemPosition() == 0) {
                        Snackbar.make(et_email_frgtn, "Please enter email address.", Snackbar.LENGTH_LONG).show();
                    } else {
                        Snackbar.make(et_email_frgtn, "Please enter mobile number.", Snackbar.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Sends the forgotPassword request. username_type is both a value sent to the server and what
     * the reply handler branches on. user_email_mobile names the key the input goes under, so an
     * email request carries user_email and a mobile request carries user_mobile.
     */
    private void callApi(final EditText et_email_frgtn, final String username_type, String user_email_mobile, String email) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("username_type", username_type);
            jsonObject.put(user_email_mobile, email);
            jsonObject.put("model", "user");
            jsonObject.put("method", "forgotPassword");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply is parsed like the login reply. Null results are ignored and JSON errors are
        // only logged, which leaves the reset dialog open.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {

                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();

                        if (data.has("message"))
                            jsonArray_message = data.getJSONArray("message");

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        if (status.equalsIgnoreCase("success")) {


                            // On email success, the messages are shown and the reset dialog
                            // closes, while the user stays on the login screen.
                            if (username_type.equalsIgnoreCase("email")) {

                                Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                alertDialog.dismiss();


                            } else if (username_type.equalsIgnoreCase("mobile")) {


                                // On mobile success, OtpVerify opens with redirect_code from the
                                // reply (empty when absent) and type 2. This activity is not
                                // finished, so it stays beneath OtpVerify.
                                String redirect_code = "";
                                if (data.has("redirect_code"))
                                    redirect_code = data.getString("redirect_code");
                                Intent startActivity = new Intent(context, OtpVerify.class);
                                startActivity.putExtra("redirect_code", redirect_code);
                                startActivity.putExtra("type", 2);
                                startActivity(startActivity);

                                // alertDialog is the field, so this closes the most recently shown
                                // reset dialog.
                                alertDialog.dismiss();
                            }


                        } else {
                            // On failure the messages are shown and the reset dialog is not
                            // dismissed.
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
