/*
 * Loads the stored profile into the form, fills each dropdown spinner from the server, and sends
 * the edited profile back on save. onCreateView seeds selected from preferences before any list is
 * requested, so each later reply can preselect the stored id. loadDropdown's reply calls
 * setSpinner. setSpinner's listener updates selected and, for country and region, clears and
 * refetches the dependent lists. onClick sends the text fields with every id in selected; on
 * success it overwrites the stored profile, updates the drawer header and opens the dashboard
 * through a dialog.
 */
package com.raltavan.fragment;

import android.app.Activity;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Edit-profile screen: name, about text and six dropdowns filled from user/getMasterDropdown
 * (regions by country, cities by region). Each dropdown type is also its request key and its
 * stored profile key, and the chosen id is kept under that type in "selected".
 */
public class EditProfileFragment extends Fragment implements View.OnClickListener {

    /**
     * Every entry needs a spinner registered under the same name in onCreateView, because
     * setSpinner looks the spinner up by this name.
     */
    private static final String[] DROPDOWNS = {"country", "region", "city", "profession", "interest", "religion"};

    // Profile keys written back after a successful save, as LoginActivity writes them.
    private static final String[] PROFILE_KEYS = {"first_name", "last_name", "full_name", "about", "country", "region", "city", "profession", "interest", "religion",
            "country_name", "region_name", "city_name", "profession_name", "interest_name", "religion_name"};

    /**
     * Used by the save callback to reach the drawer's address line and to show the dashboard.
     */
    private MainActivity drawerActivity;

    private EditText et_firstName, et_lastName, et_about;
    private Button btn_save;

    /**
     * Filled once in onCreateView and only read afterwards.
     */
    private HashMap<String, Spinner> spinners = new HashMap<>();
    /**
     * Current id per dropdown type, with "" meaning none. It starts as the stored preference and
     * changes only through the spinner listeners, so it can differ from storage until a save
     * succeeds.
     */
    private HashMap<String, String> selected = new HashMap<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);

        // The cast throws ClassCastException under any other host activity.
        drawerActivity = (MainActivity) getContext();

        // findById
        et_firstName = (EditText) view.findViewById(R.id.et_firstName);
        et_lastName = (EditText) view.findViewById(R.id.et_lastName);
        et_about = (EditText) view.findViewById(R.id.et_about);
        spinners.put("country", (Spinner) view.findViewById(R.id.spinner_country));
        spinners.put("region", (Spinner) view.findViewById(R.id.spinner_region));
        spinners.put("city", (Spinner) view.findViewById(R.id.spinner_city));
        spinners.put("profession", (Spinner) view.findViewById(R.id.spinner_profession));
        spinners.put("interest", (Spinner) view.findViewById(R.id.spinner_interest));
        spinners.put("religion", (Spinner) view.findViewById(R.id.spinner_religion));
        btn_save = (Button) view.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(this);

        // stored profile
        et_firstName.setText(PreferenceUtils.getString(getActivity(), "first_name"));
        et_lastName.setText(PreferenceUtils.getString(getActivity(), "last_name"));
        et_about.setText(PreferenceUtils.getString(getActivity(), "about"));
        // selected must be filled before any loadDropdown call, because the replies preselect from
        // it and the country and region checks below read it.
        for (String dropdown_type : DROPDOWNS) {
            selected.put(dropdown_type, PreferenceUtils.getString(getActivity(), dropdown_type));
        }

        // Region and city are requested only when a parent id is stored. Otherwise their spinners
        // get no list until the user picks a parent.
        loadDropdown("country", "0");
        if (!selected.get("country").isEmpty()) {
            loadDropdown("region", selected.get("country"));
        }
        if (!selected.get("region").isEmpty()) {
            loadDropdown("city", selected.get("region"));
        }
        loadDropdown("profession", "0");
        loadDropdown("interest", "0");
        loadDropdown("religion", "0");

        return view;
    }

    /**
     * Same request and parsing as SearchFragment's dropdown loads; parent_id is "0" for the
     * top-level lists, the country id for regions and the region id for cities.
     */
    private void loadDropdown(final String dropdown_type, String parent_id) {
        // A JSONException while building is only printed, and the request is still sent with the
        // keys put so far.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", dropdown_type);
            jsonData.put("parent_id", parent_id);
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The reply comes back later through GetApiData, so several calls may finish in any order.
        // That is harmless, because each reply only sets its own spinner.
        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        // Joins every msg of the message array, one per line. With no array the
                        // text is empty. It is shown only when status is not success.
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                stringMessage.append(baseObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        // On success, result must be an array of objects that each have _id and
                        // name. A missing key throws JSONException, which is printed and leaves
                        // the spinner as it was.
                        if (status.equalsIgnoreCase("success")) {

                            // Kept parallel so that spinner row p maps to ids.get(p - 1) after
                            // setSpinner inserts its title row.
                            List<String> ids = new ArrayList<>();
                            List<String> names = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);
                                ids.add(jsonObject_result.getString("_id"));
                                names.add(jsonObject_result.getString("name"));
                            }

                            setSpinner(dropdown_type, ids, names);

                        } else {
                            // Snackbar needs a view in the layout, so it is anchored to btn_save.
                            Snackbar.make(btn_save, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Row 0 is a title row meaning "none" (id ""); row n is ids[n - 1]. The stored id is
     * preselected, or the title row when it is not in the list.
     */
    private void setSpinner(final String dropdown_type, final List<String> ids, List<String> names) {
        // This changes the caller's list in place. Example: for "country" with names [A, B], the
        // list becomes [Select country, A, B]. Empty lists become just the title row.
        names.add(0, "Select " + dropdown_type);

        Spinner spinner = spinners.get(dropdown_type);
        spinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, names));
        // indexOf gives -1 when the stored id is empty or absent, so +1 selects row 0. Example: a
        // stored id equal to ids.get(1) gives row 2.
        spinner.setSelection(ids.indexOf(selected.get(dropdown_type)) + 1);

        // Each call replaces the previous listener with one that holds this call's ids, so
        // positions always map into the list now shown.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 maps back to "", the same value that means none in selected and in the
                // save request.
                String selected_id = position == 0 ? "" : ids.get(position - 1);
                // Android spinners also report their initial selection. That id equals the stored
                // one, so this return keeps the first load, or a reset, from clearing region and
                // city.
                if (selected_id.equals(selected.get(dropdown_type))) {
                    return;
                }
                selected.put(dropdown_type, selected_id);

                // A new country empties region and city; a new region empties city. The child
                // list is then fetched for the new parent.
                if (dropdown_type.equals("country")) {
                    // Cleared before setSpinner, so when the reset spinner reports row 0 its ""
                    // matches and its listener returns without cascading further.
                    selected.put("region", "");
                    // Empty lists install a title-only adapter whose listener has no ids, so only
                    // row 0 can be chosen until the new list arrives.
                    setSpinner("region", new ArrayList<String>(), new ArrayList<String>());
                }
                // Example: a new country runs both reset blocks, then fetches regions. A new
                // region resets only city, then fetches cities.
                if (dropdown_type.equals("country") || dropdown_type.equals("region")) {
                    selected.put("city", "");
                    setSpinner("city", new ArrayList<String>(), new ArrayList<String>());
                }
                // Choosing a title row clears the children but fetches nothing, since there is no
                // parent id to ask for.
                if (!selected_id.isEmpty() && dropdown_type.equals("country")) {
                    loadDropdown("region", selected_id);
                }
                if (!selected_id.isEmpty() && dropdown_type.equals("region")) {
                    loadDropdown("city", selected_id);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    @Override
    public void onClick(View view) {

        // Only btn_save is registered with this listener.
        if (view == btn_save) {

            // Only the first name is required. Whitespace alone counts as empty, but the untrimmed
            // text is what gets sent.
            if (et_firstName.getText().toString().trim().length() <= 0) {

                et_firstName.requestFocus();
                Snackbar.make(btn_save, "Please enter first name.", Snackbar.LENGTH_LONG).show();

            } else {

                // Make Json
                JSONObject jsonObject = new JSONObject();
                try {

                    jsonObject.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
                    jsonObject.put("first_name", et_firstName.getText().toString());
                    jsonObject.put("last_name", et_lastName.getText().toString());
                    jsonObject.put("about", et_about.getText().toString());
                    // Sends each dropdown's current id, "" for none, so a cleared region or city
                    // is saved as empty.
                    for (String dropdown_type : DROPDOWNS) {
                        jsonObject.put(dropdown_type, selected.get(dropdown_type));
                    }
                    jsonObject.put("model", "user");
                    jsonObject.put("method", "updateProfileMobile");
                    jsonObject.put("device_type", "Android");
                    jsonObject.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The reply is handled in the callback below.
                Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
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

                                    // Each profile key is written, with "" when result lacks it,
                                    // so a partial result empties the missing stored fields
                                    // instead of keeping the old values.
                                    if (data.has("result")) {
                                        JSONObject getData = data.getJSONObject("result");
                                        for (String key : PROFILE_KEYS) {
                                            PreferenceUtils.putString(getActivity(), getData.has(key) ? getData.getString(key) : "", key);
                                        }
                                    }

                                    // The drawer header is filled only in MainActivity.onCreate, so its
                                    // name and place lines are set here; the dashboard reads the
                                    // stored profile when it is created.
                                    String city = PreferenceUtils.getString(getActivity(), "city_name");
                                    // Example: city A, empty region and country C give "A, C".
                                    // With all three empty the line is blank.
                                    String region = PreferenceUtils.getString(getActivity(), "region_name");
                                    // Written after the preferences above so it shows the saved
                                    // full name.
                                    MainActivity.tv_name1.setText(PreferenceUtils.getString(getActivity(), "full_name"));
                                    ((TextView) drawerActivity.findViewById(R.id.tv_address1)).setText((city.isEmpty() ? "" : city + ", ")
                                            + (region.isEmpty() ? "" : region + ", ") + PreferenceUtils.getString(getActivity(), "country_name"));

                                    // Runs after the preferences are written, so the new
                                    // DashBoradFragment, tagged "DASHBOARD", is created from the
                                    // saved profile.
                                    Utils.showDialogWithFragment((Activity) getContext(), message.toString(), new DashBoradFragment(), drawerActivity, "DASHBOARD");

                                } else {

                                    // On failure neither preferences nor selected change, so the
                                    // form keeps its edits for another save.
                                    Utils.showDialogWithClose((Activity) getContext(), message.toString(), "Ok");

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }
}
