/*
 * Shows a contact form, and also fetches contact details from the app's API to display at the top
 * of the screen. onCreateView binds the views, starts the getContactData request, pre-fills the
 * name, email and phone from preferences, and sets up the listeners and both spinners. A send
 * click hides the keyboard and runs setValueJson. That method validates the fields in order and,
 * if all pass, posts a contactUs request. Both requests go through Utils.volleyStringRequst with a
 * GetApiData callback. Each callback joins the reply's "message" entries into text and updates the
 * views or shows a Snackbar.
 */
package com.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactUsFragment extends Fragment {

    //spinner
    Spinner spinner_code, spinner_subject;

    //Private TextView
    private TextView tv_contact_phone_number, tv_contact_address, tv_contact_email_address;
    /**
     * btn_send is also used as the Snackbar anchor when a request fails.
     */
    private Button btn_send;

    //     findById
    private EditText et_firstName, et_lastName, et_Email, et_phone, et_Message;

    //  Activity declare
    private MainActivity drawerActivity;

    /**
     * Holds the activity as a Context; the preference reads and both API requests use it.
     */
    private Context context;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_contact_us, container, false);

        // findById must run before the API call and the prefill below. Both the callback and
        // setText use the bound views, and these would be null before findById.
        context = getActivity();

        // The cast requires the host to be a MainActivity. setOnClickListener and onResume use its
        // img_back view.
        drawerActivity = (MainActivity) getContext();

//        findId
        findById(view);

//        call_getContactData_API
        call_getContactData_API();

//        set Name, Email, Phone
        et_firstName.setText(PreferenceUtils.getString(context, "first_name"));
        // The prefill uses the preference keys first_name, last_name, email and mobile_number.
        et_lastName.setText(PreferenceUtils.getString(context, "last_name"));
        et_Email.setText(PreferenceUtils.getString(context, "email"));
        et_phone.setText(PreferenceUtils.getString(context, "mobile_number"));


//          setOnClick
        setOnClickListener();

//        set Spinner custom data
        setSpinner_subject();
        // setSpinner_subject fills the subject list whose positions setValueJson maps to server
        // keys.
        setspinner_code();
        return view;
    }

    /**
     * Fills the country-code spinner with two fixed entries. The chosen item is sent as
     * country_code in setValueJson.
     */
    private void setspinner_code() {
        final List<String> code = new ArrayList<>();
        code.add("+91");
        code.add("+61");
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(getActivity(),
                R.layout.spinner_textview_layout_country,code);


        spinner_code.setAdapter(arrayAdapter);
        spinner_code.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // On each selection, the first child of the spinner is set to the chosen code at
                // 16sp. The null check skips this when getChildAt(0) returns null because there is
                // no child.
                TextView textView = (TextView) parent.getChildAt(0);
                if(textView!=null) {
                    textView.setText(code.get(position));
                    textView.setTextSize(16f);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The four labels come from string resources. Their order must match subjects_list_key in
     * setValueJson, because the selected position indexes both lists.
     */
    private void setSpinner_subject() {

        ArrayList<String> subjects_list = new ArrayList<>();
        subjects_list.add(getActivity().getString(R.string.subject));
        subjects_list.add(getActivity().getString(R.string.admin));
        subjects_list.add(getActivity().getString(R.string.social));
        subjects_list.add(getActivity().getString(R.string.contact));


        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getContext(), R.layout.inflate_contact_subject, subjects_list) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 is the hint row. Returning false keeps it from being picked in the
                // dropdown, but it is still the initial selection, so setValueJson rejects
                // position 0 separately.
                if (position == 0) {
                    // Disable the first item from Spinner
                    // First item will be use for hint
                    return false;
                } else {
                    return true;
                }
            }
        };
        spinner_subject.setAdapter(arrayAdapter);

        spinner_subject.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * Builds a body with only model, method and device info, so the request needs no user data.
     * The reply fills the three contact text views.
     */
    private void call_getContactData_API() {

        // Create Json
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", "contact");
            jsonObject.put("method", "getContactData");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String response) {
                // A null response leaves the contact views as they were in the layout.
                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        String status = data.getString("status");

                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        // Failure text is joined from each "msg" in the "message" array, one per
                        // line. If there is no "message" key, the Snackbar text is empty.
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {

                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            JSONObject result = null;

                            // Only a success reply with a "result" object updates the views. A
                            // success reply without one changes nothing.
                            if (data.has("result")) {
                                result = data.getJSONObject("result");
                            }
                            if (result != null) {

                                // Each value starts as "", so a key missing from "result" sets its
                                // view to blank text.
                                String admin_email = "", contact_email = "", social_email = "";

                                if (result.has("Contact.admin_email")) {
                                    admin_email = result.getString("Contact.admin_email");
                                }
                                if (result.has("Contact.contact_email")) {
                                    contact_email = result.getString("Contact.contact_email");
                                }
                                if (result.has("Contact.social_email")) {
                                    social_email = result.getString("Contact.social_email");
                                }

                                tv_contact_address.setText(admin_email);
                                tv_contact_email_address.setText(contact_email);
                                tv_contact_phone_number.setText(social_email);
                            }

                        } else {

                            // The JSON text goes through Utils.ParseData2Send before posting. A
                            // reply that is not success shows its messages in a Snackbar on the
                            // send button.
                            Snackbar.make(btn_send, message, Snackbar.LENGTH_LONG).show();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Sets listeners on the host's shared img_back view and on the send button. The img_back
     * listener replaces any listener set there earlier.
     */
    private void setOnClickListener() {


        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // After the back handling, img_back is hidden, matching the state that onResume
                // sets.
                Utils.onBackPress_WithBackButton(view, getActivity());
                drawerActivity.img_back.setVisibility(View.GONE);

            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The keyboard is hidden first, so the validation Snackbars and the result are not
                // covered by it.
                Utils.hideKeyboard(context, btn_send);
                setValueJson();
            }
        });
    }

    /**
     * Binds every view and sets the fonts. The first-name field is the EditText with id
     * et_userName.
     */
    private void findById(View view) {
        spinner_code = view.findViewById(R.id.spinner_code);
        spinner_subject = view.findViewById(R.id.spinner_subject);
        tv_contact_email_address = view.findViewById(R.id.tv_contact_email_address);
        tv_contact_phone_number = view.findViewById(R.id.tv_contact_phone_number);
        tv_contact_address = view.findViewById(R.id.tv_contact_address);

        btn_send = view.findViewById(R.id.btn_send);

        et_firstName = view.findViewById(R.id.et_userName);
        et_lastName = view.findViewById(R.id.et_lastName);
        et_Email = view.findViewById(R.id.et_Email);
        et_phone = view.findViewById(R.id.et_phone);
        et_Message = view.findViewById(R.id.et_Message);

        btn_send.setTypeface(Utils.getOpenSans(getContext()));

        et_firstName.setTypeface(Utils.getRegular(getContext()));
        et_lastName.setTypeface(Utils.getRegular(getContext()));
        et_Email.setTypeface(Utils.getRegular(getContext()));
        et_phone.setTypeface(Utils.getRegular(getContext()));
        et_Message.setTypeface(Utils.getRegular(getContext()));
    }

    private void setValueJson() {


        String fName = et_firstName.getText().toString();
        String lName = et_lastName.getText().toString();
        String email = et_Email.getText().toString();
        String phoneNumber = et_phone.getText().toString();
        String message = et_Message.getText().toString();


        // Checks run in order and stop at the first failure: subject, first name, last name, email
        // present, email valid, phone present, phone length, message.
        if (spinner_subject.getSelectedItemPosition() == 0) {

            Snackbar.make(spinner_subject, "Please select any subject.", Snackbar.LENGTH_LONG).show();

        } else if (fName.length() <= 0) {

            et_firstName.requestFocus();
            Snackbar.make(et_firstName, "Please enter first name.", Snackbar.LENGTH_LONG).show();

        } else if (lName.length() <= 0) {

            et_lastName.requestFocus();
            Snackbar.make(et_firstName, "Please enter last name.", Snackbar.LENGTH_LONG).show();

        } else if (email.length() <= 0) {

            et_Email.requestFocus();
            Snackbar.make(et_Email, "Please enter email.", Snackbar.LENGTH_LONG).show();

        } else if (!Utils.isValidEmaillId(email.trim())) {

            // The email format check runs on the trimmed text, so surrounding spaces do not fail
            // it.
            et_Email.requestFocus();
            Snackbar.make(et_Email, "Please enter a valid email.", Snackbar.LENGTH_LONG).show();

        } else if (phoneNumber.length() <= 0) {

            et_phone.requestFocus();
            Snackbar.make(et_phone, "Please enter phone number.", Snackbar.LENGTH_LONG).show();

        } else if (phoneNumber.length() < 10 || phoneNumber.length() > 10) {

            // The phone must be exactly 10 characters. For example, "98765" (5) and
            // "+919876543210" (13) are both rejected, while "9876543210" passes.
            et_phone.requestFocus();
            Snackbar.make(et_phone, "Please enter a valid phone number.", Snackbar.LENGTH_LONG).show();

        } else if (message.length() <= 0) {

            et_Message.requestFocus();
            Snackbar.make(et_Message, "Please enter message.", Snackbar.LENGTH_LONG).show();

        } else {
            // These server keys line up by index with the subject labels. Index 0 holds the hint
            // text, but it is never sent, because position 0 is rejected above.
            ArrayList<String> subjects_list_key = new ArrayList<>();
            subjects_list_key.add(getActivity().getString(R.string.subject));
            subjects_list_key.add("admin");
            subjects_list_key.add("social");
            subjects_list_key.add("contact");

            // Create Json
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("first_name", fName);
                jsonObject.put("last_name", lName);
                jsonObject.put("email", email);
                // The key is picked by the selected position. For example, selecting the third row
                // (position 2) sends "social".
                jsonObject.put("subject", subjects_list_key.get(spinner_subject.getSelectedItemPosition()));
                // Sends the selected item from the code list, either "+91" or "+61".
                jsonObject.put("country_code",spinner_code.getSelectedItem());
                jsonObject.put("phone", phoneNumber);
                jsonObject.put("message", message);
                jsonObject.put("model", "contact");
                jsonObject.put("method", "contactUs");
                jsonObject.put("device_type", "Android");
                jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
            } catch (JSONException e) {
                // If a put fails, the exception is only printed, and the partly built object is
                // still sent.
                e.printStackTrace();
            }

            // Contact Us Api Called
            Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
                @Override
                public void getData(String result) {

                    if (result != null) {

                        try {
                            JSONObject data = new JSONObject(result);
                            String status = data.getString("status");

                            JSONArray jsonArray_message = null;
                            // This builder holds the server's reply text and shadows the typed
                            // message, which has already been put into the request.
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

                                // On success the subject goes back to the hint row and the message
                                // box is cleared. The name, email and phone stay for another send.
                                spinner_subject.setSelection(0);
                                Snackbar.make(et_Message,message,Snackbar.LENGTH_LONG).show();
                                et_Message.setText("");

                            } else {
                                // On failure the fields are kept so the user can retry.
                                Snackbar.make(btn_send, message, Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

    }


    @Override
    public void onResume() {
        super.onResume();
//        Set title and hide back button
        if (MainActivity.tv_title != null) {
            // The static title view is null-checked before use. img_back is hidden whenever the
            // screen resumes.
            MainActivity.tv_title.setText("CONTACT US");
        }
        drawerActivity.img_back.setVisibility(View.GONE);
    }

}
