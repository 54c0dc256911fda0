/*
 * Verifies a one-time code either for mobile number verification, when type is 1, or for a
 * forgotten password, for any other type. The caller supplies the redirect_code and type extras.
 * onCreate immediately asks the server to send a code through callforgotResendMobileOTPAPI, which
 * the resend button also calls. Verify sends the typed code with a method and key chosen by type.
 * On success a dialog leads on to LoginActivity or UpdatePassword. Every reply carries a status
 * and a message array, and the array is joined into the dialog text.
 */
package com.raltavan.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerify extends AppCompatActivity implements View.OnClickListener {
    Button btn_verify_OTP, btn_Cancel, btn_ResendOtp;
    private EditText et_PleaseEnterOtp;
    private Context context = OtpVerify.this;
    /**
     * The server code this screen works with. It is sent as "code" on resend and under a
     * type-dependent key on verify, and it is passed on to UpdatePassword.
     */
    private String redirect_code = "";
    /**
     * 1 selects the mobile verification flow. Any other value, including the default 0, selects
     * the forgot-password flow.
     */
    private int type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_verify);
        btn_verify_OTP = (Button) findViewById(R.id.btn_verify_OTP);
        btn_Cancel = (Button) findViewById(R.id.btn_Cancel);
        btn_ResendOtp = (Button) findViewById(R.id.btn_ResendOtp);
        et_PleaseEnterOtp = (EditText) findViewById(R.id.et_PleaseEnterOtp);
        Typeface font = Typeface.createFromAsset(getAssets(), "Roboto-Regular.ttf");
        btn_verify_OTP.setTypeface(font);
        btn_ResendOtp.setTypeface(font);
        et_PleaseEnterOtp.setTypeface(font);
        btn_ResendOtp.setOnClickListener(this);
        btn_verify_OTP.setOnClickListener(this);
        btn_Cancel.setOnClickListener(this);
        if (getIntent().getExtras() != null) {
            redirect_code = getIntent().getStringExtra("redirect_code");
            type = getIntent().getIntExtra("type", 0);
        }
        Log.e("type : ", "type : " + type);
        Log.e("redirect_code : ", "redirect_code : " + redirect_code);
        // A code is requested as soon as the screen opens, so the user does not have to press
        // resend first.
        callforgotResendMobileOTPAPI();
    }

    @Override
    public void onClick(View view) {
        if (view == btn_verify_OTP) {
            // The check uses the untrimmed text, while the trimmed text is what gets sent.
            if (et_PleaseEnterOtp.getText().toString().length() > 0) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("otp", et_PleaseEnterOtp.getText().toString().trim());
                    jsonObject.put("model", "user");
                    // The two flows differ in method name and in the key that carries
                    // redirect_code: mobile_validate_string for type 1, validate_string otherwise.
                    if (type == 1) {
                        jsonObject.put("method", "verifyOTP");
                        jsonObject.put("mobile_validate_string", redirect_code);
                    } else {
                        jsonObject.put("method", "verifyForgotPasswordOTP");
                        jsonObject.put("validate_string", redirect_code);
                    }
                    jsonObject.put("device_type", "Android");
                    jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A null response is ignored and nothing changes on screen.
                Utils.volleyStringRequst(getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

                    @Override
                    public void getData(String data) {
                        if (data != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(data);
                                String Status = jsonObject.getString("status");
                                JSONArray jsonArray_message = null;
                                StringBuilder message = new StringBuilder();
                                if (jsonObject.has("message")) {
                                    jsonArray_message = jsonObject.getJSONArray("message");
                                }
                                if (jsonArray_message != null) {
                                    // Each "msg" is followed by a newline, so one entry "Invalid
                                    // OTP" becomes "Invalid OTP\n".
                                    for (int i = 0; i < jsonArray_message.length(); i++) {
                                        message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                    }
                                }
                                if (Status.equalsIgnoreCase("success")) {
                                    // Type 1 sends the user to LoginActivity with an empty extra
                                    // value. Other types send the user to UpdatePassword, carrying
                                    // redirect_code on to the password step.
                                    if (type == 1) {
                                        Utils.showDialog((Activity) context, "Ok", LoginActivity.class, message.toString(), "", -1);
                                    } else {
                                        Utils.showDialog((Activity) context, "Ok", UpdatePassword.class, message.toString(), redirect_code, -1);
                                    }
                                } else {
                                    // A failure status shows the server messages and leaves the
                                    // user on this screen to retry.
                                    Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } else {
                // An empty field only moves focus and shows a snackbar; no request is sent.
                et_PleaseEnterOtp.requestFocus();
                Snackbar.make(et_PleaseEnterOtp, "Please enter OTP.", Snackbar.LENGTH_LONG).show();
            }
        } else if (view == btn_ResendOtp) {
            callforgotResendMobileOTPAPI();
        } else if (view == btn_Cancel) {
            finish();
        }
    }

    /**
     * Asks the server to send or resend a code for redirect_code. Both values are sent as strings,
     * so type 1 becomes "1", and a null redirect_code becomes "null" through the concatenation.
     */
    private void callforgotResendMobileOTPAPI() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("code", "" + redirect_code);
            jsonObject.put("model", "user");
            jsonObject.put("method", "forgotResendMobileOTP");
            jsonObject.put("type", "" + type);
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {

            @Override
            public void getData(String data) {
                if (data != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        String Status = jsonObject.getString("status");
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
                        // Success and failure are handled the same way here: the joined server
                        // messages appear in a closable dialog and the screen state does not
                        // change.
                        if (Status.equalsIgnoreCase("success")) {
                            Utils.showDialogWithClose((Activity) context, message.toString(), "Ok");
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
