/*
 * Lets a user set a new password in a reset flow: the two fields are checked in order, then a
 * "resetPassword" request carrying the code from the starting intent goes out through
 * Utils.volleyStringRequst. A "success" reply opens a dialog leading to LoginActivity, and any
 * other status shows the server's messages in a Snackbar.
 */
package com.raltavan.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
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

public class UpdatePassword extends AppCompatActivity {

    private EditText et_confirmPassword, et_password;
    private Button btn_updatePassword;
    /**
     * Taken from the "redirect_code" intent extra and sent as "validate_string"; stays null when
     * the activity starts without extras.
     */
    private String redirect_code;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        context = this;
        et_password = findViewById(R.id.et_password);
        et_confirmPassword = findViewById(R.id.et_confirmPassword);
        btn_updatePassword = findViewById(R.id.btn_updatePassword);
        if (getIntent().getExtras() != null) {
            redirect_code = getIntent().getStringExtra("redirect_code");
        }

        btn_updatePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both texts are used untrimmed, for the checks and in the request.
                String pass = et_password.getText().toString();
                String conf_pass = et_confirmPassword.getText().toString();
                // The checks run in order, and the first failure focuses a field and shows its
                // message; a 4-character new password reports the minimum length before the
                // confirm field is looked at.
                if (pass.length() <= 0) {
                    et_password.requestFocus();
                    Snackbar.make(et_password, "Please enter new password.", Snackbar.LENGTH_LONG).show();
                } else if (pass.length() < 6) {
                    et_password.requestFocus();
                    Snackbar.make(et_password, "Please enter minimum 6 characters long new password.", Snackbar.LENGTH_LONG).show();
                } else if (conf_pass.length() <= 0) {
                    et_confirmPassword.requestFocus();
                    Snackbar.make(et_confirmPassword, "Please enter confirm password.", Snackbar.LENGTH_LONG).show();
                } else if (conf_pass.length() < 6) {
                    et_confirmPassword.requestFocus();
                    Snackbar.make(et_confirmPassword, "Please enter minimum 6 characters long " +
                            "confirm password.", Snackbar.LENGTH_LONG).show();
                } else if (!pass.equals(conf_pass)) {
                    et_password.requestFocus();
                    Snackbar.make(et_confirmPassword, "Your new password and confirm password " +
                            "doesn't match.", Snackbar.LENGTH_LONG).show();
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("password", pass);
                        jsonObject.put("confirm_password", conf_pass);
                        // On Android, org.json's put with a null value removes the key, so without
                        // the extra no "validate_string" is sent.
                        jsonObject.put("validate_string", redirect_code);
                        jsonObject.put("model", "user");
                        jsonObject.put("method", "resetPassword");
                        jsonObject.put("device_type", "Android");
                        jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The payload is passed through Utils.ParseData2Send and posted to
                    // R.string.url; the reply arrives asynchronously in getData.
                    Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                        @Override
                        public void getData(String result) {
                            if (result != null) {
                                try {
                                    JSONObject data = new JSONObject(result);
                                    // A missing "status" throws JSONException, which is only
                                    // printed, so the user sees no feedback.
                                    String status = data.getString("status");
                                    JSONArray jsonArray_message = null;
                                    StringBuilder message = new StringBuilder();
                                    if (data.has("message")) {
                                        jsonArray_message = data.getJSONArray("message");
                                    }
                                    // Each "msg" in the optional "message" array is joined with
                                    // newlines; without the array the text is empty.
                                    if (jsonArray_message != null) {
                                        for (int i = 0; i < jsonArray_message.length(); i++) {
                                            message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                        }
                                    }
                                    // Status matching ignores case; only "success" opens the
                                    // dialog toward LoginActivity.
                                    if (status.equalsIgnoreCase("success")) {
                                        Utils.showDialog((Activity) context, "Ok", LoginActivity.class, message.toString(), "", -1);

                                    } else {
                                        // The StringBuilder is passed directly as the Snackbar's
                                        // CharSequence text.
                                        Snackbar.make(btn_updatePassword, message, Snackbar.LENGTH_LONG).show();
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
    }
}
