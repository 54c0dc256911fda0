/*
 * Runs the sign-up screen: it reads name, email, password, birth date, gender and mobile number,
 * checks them one at a time in a fixed order, and sends them as a "register" request through
 * Utils.volleyStringRequst. The birth date field opens a date picker whose latest selectable day
 * depends on the chosen gender. Changing the gender clears that field, so a date picked under one
 * limit cannot survive a switch. The GetApiData callback parses the reply: a "success" status
 * opens a dialog leading to LoginActivity, and any other status shows the server's messages in a
 * Snackbar. The sign-in button goes straight to LoginActivity and finishes this screen.
 */
package com.raltavan.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the click listener for the sign-in button, the register button and the date
 * field, and onClick tells them apart by view id.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private Spinner spinner_code, spinner_gender;
    private EditText et_datepicker, et_email, et_firstName, et_lastName, et_password, et_confirmPassword, et_mobileNo;
    private Button btn_SignIn, btn_registerFree;
    /**
     * Hold a day, a zero-based month and a year; onCreateDialog and both date listeners overwrite
     * them from a fresh Calendar each time they run.
     */
    private int pDay, pMonth, pYear;
    /**
     * Ids passed to showDialog: onClick picks one from the gender position, and onCreateDialog
     * uses it to choose the age limit and the matching listener.
     */
    private static final int DATE_DIALOG_ID = 0;
    private static final int DATE_DIALOG_ID_FEMALE = 1;
    /**
     * Latest allowed birth dates, written in onCreateDialog and read by pDateSetListener and
     * pDateSetListenerF respectively; each stays null until its dialog has been created once.
     */
    private Date previousDate = null, previousDateF = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        context = this;
        // findById must run before init, because every setup step in init dereferences the view
        // fields that findById fills.
        findById();
        // Fonts, listeners and spinners are set up whether or not the network is available at
        // creation; offline, a toast says so.
        init();
        // The network check only warns; the form stays usable and a registration can still be
        // attempted.
        if (!Utils.isNetworkAvailable(context)) {
            Toast.makeText(context, context.getResources().getString(R.string.No_Internet_Connection),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Binds each view field to its id in activity_register; the rest of the class assumes all of
     * them are found.
     */
    private void findById() {
        spinner_code = findViewById(R.id.spinner_code);
        spinner_gender = findViewById(R.id.spinner_gender);
        btn_SignIn = findViewById(R.id.btn_SignIn);
        btn_registerFree = findViewById(R.id.btn_registerFree);
        et_datepicker = findViewById(R.id.et_datepicker);
        et_email = findViewById(R.id.et_email);
        et_firstName = findViewById(R.id.et_firstName);
        et_lastName = findViewById(R.id.et_lastName);
        et_password = findViewById(R.id.et_password);
        et_confirmPassword = findViewById(R.id.et_confirmPassword);
        et_mobileNo = findViewById(R.id.et_mobileNo);

    }

    private void init() {
        setFontTypeface();
        setOnClickListener();
        setspinner_code();
        setspinner_gender();
    }

    private void setOnClickListener() {
        btn_SignIn.setOnClickListener(this);
        btn_registerFree.setOnClickListener(this);
        et_datepicker.setOnClickListener(this);
    }

    /**
     * Buttons get the typeface from Utils.getOpenSans and the text fields get Roboto loaded from
     * assets. An exception at any step skips the remaining setTypeface calls and is only printed.
     */
    private void setFontTypeface() {
        try {
            Typeface font = Typeface.createFromAsset(this.getAssets(), "Roboto-Regular.ttf");
            btn_registerFree.setTypeface(Utils.getOpenSans(context));
            btn_SignIn.setTypeface(Utils.getOpenSans(context));
            et_email.setTypeface(font);
            et_firstName.setTypeface(font);
            et_lastName.setTypeface(font);
            et_password.setTypeface(font);
            et_confirmPassword.setTypeface(font);
            et_mobileNo.setTypeface(font);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The list order matters: position 0 (Male) selects the 21-year dialog in onClick and position
     * 1 (Female) the 18-year one, and position plus one is sent as "gender".
     */
    private void setspinner_gender() {
        List<String> code = new ArrayList<>();
        code.add("Male");
        code.add("Female");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_without_left_padding, code);
        spinner_gender.setAdapter(arrayAdapter);
        spinner_gender.setSelection(0);
        spinner_gender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For a Spinner, child 0 is the view showing the current selection; it can be null
                // before layout, hence the check.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setText(code.get(position));
                    textView.setTextSize(16);
                }
                // Clearing the date makes the user pick again under the new gender's limit.
                // Spinner also reports its initial selection here, when the field is still empty.
                et_datepicker.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * "+91" is added first, so it is the default selection. onClick compares the selected string
     * with these exact literals to choose the mobile-number length rule, so both places must
     * change together.
     */
    private void setspinner_code() {
        String addTitle = "+91";
        List<String> code = new ArrayList<>();
        code.add(addTitle);
        code.add("+61");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.spinner_textview_layout_country, code);
        spinner_code.setAdapter(arrayAdapter);
        spinner_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Redraws the selected country code at 16 sp in the view that shows the selection,
                // skipped while that view does not exist yet.
                TextView textView = (TextView) parent.getChildAt(0);
                if (textView != null) {
                    textView.setText(code.get(position));
                    textView.setTextSize(16);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // Sign-in replaces this screen: LoginActivity is started and this activity finishes, so
        // back does not return here.
        if (view.getId() == R.id.btn_SignIn) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else if (view.getId() == R.id.btn_registerFree) {
            // The checks run in a fixed order and stop at the first failure, each showing its own
            // Snackbar on the register button. A request is sent only when every check passes.
            if (et_email.getText().toString().length() > 0) {

                // Validity is judged on the trimmed text, and the trimmed text is what goes into the
                // request.
                if (Utils.isValidEmaillId(et_email.getText().toString().trim())) {
                    // First and last names are only checked for non-empty untrimmed text, so a
                    // name of spaces passes.
                    if (et_firstName.getText().toString().length() > 0) {
                        if (et_lastName.getText().toString().length() > 0) {
                            if (et_password.getText().toString().length() > 0) {
                                // The length must exceed 5, so at least six characters: a
                                // 5-character password fails with the minimum-6 message.
                                if (et_password.getText().toString().length() > 5) {
                                    if (et_confirmPassword.getText().toString().length() > 0) {
                                        // Exact, case-sensitive comparison of the untrimmed texts;
                                        // the confirm field is first checked for emptiness
                                        // separately.
                                        if (et_password.getText().toString().equals(et_confirmPassword.getText()
                                                .toString())) {
                                            // The date listeners write this field as "dd/MM/yyyy",
                                            // and the split into day, month and year below relies
                                            // on that form.
                                            if (et_datepicker.getText().toString().length() > 0) {
                                                if (et_mobileNo.getText().toString().length() > 0) {
                                                    // The length rule depends on the country code: "+61"
                                                    // accepts 9 or 10 characters and "+91" exactly 10,
                                                    // so a 9-character number passes under +61 but gets
                                                    // the invalid-number message under +91.
                                                    if (spinner_code.getSelectedItem().equals("+61")) {
                                                        if (et_mobileNo.getText().toString().length() == 9 || et_mobileNo.getText().toString().length() == 10) {

                                                            JSONObject jsonObject = new JSONObject();
                                                            try {
                                                                // Splitting the "dd/MM/yyyy" text on "/" gives day,
                                                                // month and year strings with leading zeros kept,
                                                                // e.g. "07", "03" and a four-digit year.
                                                                String[] data = et_datepicker.getText().toString().split("/");
                                                                jsonObject.put("first_name", et_firstName.getText().toString());
                                                                jsonObject.put("last_name", et_lastName.getText().toString());
                                                                // Only the email is trimmed before sending; the
                                                                // other fields go as typed.
                                                                jsonObject.put("email", et_email.getText().toString().trim());
                                                                jsonObject.put("country_code", spinner_code.getSelectedItem().toString());
                                                                jsonObject.put("mobile_number", et_mobileNo.getText().toString());
                                                                jsonObject.put("newpassword", et_password.getText().toString());
                                                                jsonObject.put("confirm_password", et_confirmPassword.getText().toString());
                                                                // Gender is sent as a string from the spinner
                                                                // position: Male gives "1" and Female gives "2".
                                                                jsonObject.put("gender", spinner_gender.getSelectedItemPosition() + 1 + "");
                                                                jsonObject.put("date", data[0]);
                                                                jsonObject.put("month", data[1]);
                                                                jsonObject.put("year", data[2]);
                                                                jsonObject.put("model", "user");
                                                                jsonObject.put("method", "register");
                                                                jsonObject.put("device_type", "Android");
                                                                // The device token is whatever PreferenceUtils
                                                                // stores under the key "device_id".
                                                                jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
                                                            } catch (JSONException e) {
                                                                e.printStackTrace();
                                                            }
                                                            // The JSON text is passed through
                                                            // Utils.ParseData2Send and posted to the URL in
                                                            // R.string.url; the reply arrives asynchronously in
                                                            // getData.
                                                            Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                                                                @Override
                                                                public void getData(String result) {
                                                                    // A null result shows nothing to the user.
                                                                    if (result != null) {
                                                                        try {
                                                                            JSONObject data = new JSONObject(result);
                                                                            // getString throws JSONException when "status" is
                                                                            // missing; the catch below only prints it, so the
                                                                            // user sees no feedback.
                                                                            String status = data.getString("status");
                                                                            JSONArray jsonArray_message = null;
                                                                            StringBuilder message = new StringBuilder();
                                                                            // "message" is optional; without it the text stays
                                                                            // empty. Otherwise each element's "msg" is appended
                                                                            // with a newline, so entries "a" and "b" give
                                                                            // "a\nb\n".
                                                                            if (data.has("message")) {
                                                                                jsonArray_message = data.getJSONArray("message");
                                                                            }

                                                                            if (jsonArray_message != null) {
                                                                                for (int i = 0; i < jsonArray_message.length(); i++) {
                                                                                    message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                                                                                }
                                                                            }
                                                                            Log.e("message : ", "message : " + message);
                                                                            // The status comparison ignores case. On success,
                                                                            // Utils.showDialog gets an "Ok" label and
                                                                            // LoginActivity as its target; any other status
                                                                            // keeps the user here with a Snackbar.
                                                                            if (status.equalsIgnoreCase("success")) {
                                                                                // The cast holds because context was set to this
                                                                                // activity in onCreate.
                                                                                Utils.showDialog((Activity) context, "Ok", LoginActivity.class, message.toString(), "", -1);
                                                                            } else {
                                                                                Snackbar.make(btn_registerFree, message.toString(), Snackbar.LENGTH_LONG).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });


                                                        } else {
                                                            Snackbar.make(btn_registerFree, "Please enter a valid mobile no.", Snackbar.LENGTH_LONG).show();
                                                        }
                                                    } else if (spinner_code.getSelectedItem().equals("+91")) {
                                                        // Exactly ten characters are required for +91; 9 or
                                                        // 11 characters both get the invalid-number message.
                                                        if (et_mobileNo.getText().toString().length() == 10) {
                                                            JSONObject jsonObject = new JSONObject();
                                                            try {
                                                                String[] data = et_datepicker.getText().toString().split("/");
                                                                jsonObject.put("first_name", et_firstName.getText().toString());
                                                                jsonObject.put("last_name", et_lastName.getText().toString());
                                                                jsonObject.put("email", et_email.getText().toString().trim());
                                                                jsonObject.put("country_code", spinner_code.getSelectedItem().toString());
                                                                jsonObject.put("mobile_number", et_mobileNo.getText().toString());
                                                                jsonObject.put("newpassword", et_password.getText().toString());
                                                                jsonObject.put("confirm_password", et_confirmPassword.getText().toString());
                                                                jsonObject.put("gender", spinner_gender.getSelectedItemPosition() + 1 + "");
                                                                jsonObject.put("date", data[0]);
                                                                jsonObject.put("month", data[1]);
                                                                jsonObject.put("year", data[2]);
                                                                jsonObject.put("model", "user");
                                                                jsonObject.put("method", "register");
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
                                                                            Log.e("message : ", "message : " + message);
                                                                            if (status.equalsIgnoreCase("success")) {
                                                                                Utils.showDialog((Activity) context, "Ok", LoginActivity.class, message
                                                                                        .toString(), "", -1);
                                                                            } else {
                                                                                Snackbar.make(btn_registerFree, message.toString(), Snackbar.LENGTH_LONG).show();
                                                                            }
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        } else {
                                                            Snackbar.make(btn_registerFree, "Please enter a valid mobile no.", Snackbar.LENGTH_LONG).show();
                                                        }
                                                    }
                                                } else {
                                                    Snackbar.make(btn_registerFree, "Please enter mobile no.", Snackbar.LENGTH_LONG).show();
                                                }
                                            } else {
                                                Snackbar.make(btn_registerFree, "Please select birth date.", Snackbar.LENGTH_LONG).show();
                                            }
                                        } else {
                                            Snackbar.make(btn_registerFree, "Password and confirm password doesn't match.", Snackbar.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Snackbar.make(btn_registerFree, "Please enter confirm password.", Snackbar.LENGTH_LONG).show();
                                    }
                                } else {
                                    Snackbar.make(btn_registerFree, "Please enter minimum 6 characters.", Snackbar.LENGTH_LONG).show();
                                }
                            } else {
                                Snackbar.make(btn_registerFree, "Please enter password.", Snackbar.LENGTH_LONG).show();
                            }
                        } else {
                            Snackbar.make(btn_registerFree, "Please enter last name.", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(btn_registerFree, "Please enter first name.", Snackbar.LENGTH_LONG).show();
                    }
                } else {
                    Snackbar.make(btn_registerFree, "Please enter a valid email address.", Snackbar.LENGTH_LONG).show();
                }
            } else {
                Snackbar.make(btn_registerFree, "Please enter email address.", Snackbar.LENGTH_LONG).show();
            }
        } else if (view.getId() == R.id.et_datepicker) {
            // Gender position 0 opens the 21-year dialog, and any other position the 18-year one.
            if (spinner_gender.getSelectedItemPosition() == 0) {
                // Activity.showDialog calls onCreateDialog only the first time an id is shown and
                // reuses that dialog afterwards, so each limit is computed once for the activity's
                // lifetime.
                showDialog(DATE_DIALOG_ID);

            } else {
                showDialog(DATE_DIALOG_ID_FEMALE);
            }
        }
    }

    // Latest selectable birth date: 21 years ago for male, 18 years ago for female users.
    @Override
    protected Dialog onCreateDialog(int id) {
        // An id other than the two constants falls through the switch and returns null.
        DatePickerDialog datePickerDialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                final Calendar cal = Calendar.getInstance();
                pYear = cal.get(Calendar.YEAR);
                pMonth = cal.get(Calendar.MONTH);
                pDay = cal.get(Calendar.DAY_OF_MONTH);
                // The picker opens on today, and the max date set below is applied to the same
                // picker.
                datePickerDialog = new DatePickerDialog(this, pDateSetListener, pYear, pMonth, pDay);

                // The limit keeps today's day and month and moves the year back 21; with day 7 and
                // month index 2 the string becomes "07/03/" followed by the year minus 21.
                int pYearPrevious = pYear - 21;
                String day;
                // Day and month are zero-padded to two digits to match the "dd/MM/yyyy" pattern;
                // the month is zero-based in Calendar, hence the plus one.
                if (pDay < 10) {
                    day = "0" + pDay;
                } else {
                    day = "" + pDay;
                }
                String month = "";
                if (pMonth + 1 < 10) {
                    month = "0" + (pMonth + 1);
                } else {
                    month = "" + (pMonth + 1);
                }
                String date = day + "/" + month + "/" + pYearPrevious;
                // Parsing gives local midnight of that day, and setMaxDate takes that instant in
                // milliseconds.
                SimpleDateFormat spf = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    // The default SimpleDateFormat is lenient, so a 29 February limit in a
                    // non-leap target year rolls over to 1 March.
                    previousDate = spf.parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                datePickerDialog.getDatePicker().setMaxDate(previousDate.getTime());
                break;


            case DATE_DIALOG_ID_FEMALE:
                final Calendar calF = Calendar.getInstance();
                pYear = calF.get(Calendar.YEAR);
                pMonth = calF.get(Calendar.MONTH);
                pDay = calF.get(Calendar.DAY_OF_MONTH);
                datePickerDialog = new DatePickerDialog(this, pDateSetListenerF, pYear, pMonth, pDay);
                // Same construction as the male case, but 18 years back and wired to
                // pDateSetListenerF.
                int pYearPreviousF = pYear - 18;
                String dayF;
                if (pDay < 10) {
                    dayF = "0" + pDay;
                } else {
                    dayF = "" + pDay;
                }
                String monthF = "";
                if (pMonth + 1 < 10) {
                    monthF = "0" + (pMonth + 1);
                } else {
                    monthF = "" + (pMonth + 1);
                }
                // Built the same way as the male limit: with day 7 and month index 2 this gives
                // "07/03/" followed by the year minus 18.
                String dateF = dayF + "/" + monthF + "/" + pYearPreviousF;
                SimpleDateFormat spfF = new SimpleDateFormat("dd/MM/yyyy");
                try {
                    previousDateF = spfF.parse(dateF);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The picker's maximum date is the instant stored in previousDateF.
                datePickerDialog.getDatePicker().setMaxDate(previousDateF.getTime());
                break;
        }
        return datePickerDialog;
    }

    /**
     * Handles a pick from the 21-year dialog: it formats the choice as "dd/MM/yyyy", parses it
     * back to local midnight, and accepts it only if it is not after previousDate.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListener = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String pDaySel;
            // Zero-pads the day to two digits, e.g. 5 becomes "05".
            if (dayOfMonth < 10) {
                pDaySel = "0" + dayOfMonth;
            } else {
                pDaySel = "" + dayOfMonth;
            }
            final Calendar cal = Calendar.getInstance();
            pYear = cal.get(Calendar.YEAR);
            pMonth = cal.get(Calendar.MONTH);
            pDay = cal.get(Calendar.DAY_OF_MONTH);

            String c_mnt;
            // monthOfYear is zero-based, so 2 becomes "03".
            if (monthOfYear + 1 < 10) {
                c_mnt = "0" + (monthOfYear + 1);
            } else {
                c_mnt = "" + (monthOfYear + 1);
            }

            // This exact string is both shown in the field and split by onClick into day, month
            // and year.
            String date = pDaySel + "/" + c_mnt + "/" + year;
            // Stays 0 if parsing fails, which makes the comparison below accept the date.
            long timeInMilliseconds = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date mDate = sdf.parse(date);
                timeInMilliseconds = mDate.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }


            // The check uses strict less-than, so a pick equal to the limit is accepted and only
            // later days are rejected.
            if (previousDate.getTime() < timeInMilliseconds) {
                Snackbar.make(btn_registerFree, "Please select a valid date.", Snackbar.LENGTH_LONG).show();

            } else {
                // Only an accepted date reaches the field, which the registration checks need to
                // be non-empty.
                et_datepicker.setText(date);
                et_datepicker.setTextColor(Color.WHITE);
            }
        }
    };


    /**
     * Handles a pick from the 18-year dialog, building and checking the date exactly like
     * pDateSetListener but against previousDateF.
     */
    private DatePickerDialog.OnDateSetListener pDateSetListenerF = new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            String pDaySel;
            if (dayOfMonth < 10) {
                pDaySel = "0" + dayOfMonth;
            } else {
                pDaySel = "" + dayOfMonth;
            }
            final Calendar cal = Calendar.getInstance();
            pYear = cal.get(Calendar.YEAR);
            pMonth = cal.get(Calendar.MONTH);
            pDay = cal.get(Calendar.DAY_OF_MONTH);

            String c_mnt;
            if (monthOfYear + 1 < 10) {
                c_mnt = "0" + (monthOfYear + 1);
            } else {
                c_mnt = "" + (monthOfYear + 1);
            }

            String date = pDaySel + "/" + c_mnt + "/" + year;
            long timeInMilliseconds = 0;
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            try {
                Date mDate = sdf.parse(date);
                timeInMilliseconds = mDate.getTime();

            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Rejects picks after the 18-year limit; a pick equal to the limit passes.
            if (previousDateF.getTime() < timeInMilliseconds) {
                Snackbar.make(btn_registerFree, "Please select a valid date.", Snackbar.LENGTH_LONG).show();

            } else {
                et_datepicker.setText(date);
                et_datepicker.setTextColor(Color.WHITE);
            }
        }
    };

}
