/*
 * Builds a search form with a gender choice, a start and end age, and drop-downs for country,
 * region, city, occupation, interest and religion, then passes the picks to SearchResultFragment.
 * init restores earlier choices from PreferenceUtils into the id and name fields and the labels,
 * then sends one getMasterDropdown request per list; each reply fills a model's resultList and
 * rebuilds that spinner. Country, region and city form a chain: picking a country clears region
 * and city and requests that country's regions with its id as parent_id, and picking a region does
 * the same for cities. Each spinner hides its own selected-item view and writes the pick into a
 * separate TextView label, while the id and name fields hold the state that onClick packs into a
 * Bundle.
 */
package com.raltavan.fragment;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.bean.EditProfileCityModel;
import com.raltavan.bean.EditProfileCountryModel;
import com.raltavan.bean.EditProfileIntrestModel;
import com.raltavan.bean.EditProfileOccupationModel;
import com.raltavan.bean.EditProfileRegionModel;
import com.raltavan.bean.EditProfileReligionModel;
import com.raltavan.interfaces.GetApiData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the search button. All form state lives in instance fields
 * that init, the network callbacks and the spinner listeners share.
 */
public class SearchFragment extends Fragment implements View.OnClickListener {

    /**
     * Each drop-down gets its ArrayAdapter and selection listener in one setspinner method, and
     * every rebuild replaces both.
     */
    private Spinner spinner_over_country, spinner_over_region, spinner_over_city, spinner_occupation, spinner_interests, spinner_religion, spinner_start_age, spinner_end_age;
    private Button btn_search;
    /**
     * Each Grab model keeps the last parsed result list for one drop-down. Spinner row n maps to
     * resultList entry n-1 because row 0 is a title. The Inner fields only hold the entry being
     * parsed inside a load loop.
     */
    private EditProfileCountryModel resultModelGrab;
    private EditProfileCountryModel.Result resultModelInner;
    private EditProfileRegionModel regionModelGrab;
    private EditProfileRegionModel.Result regionModelInner;
    private EditProfileCityModel cityModelGrab;
    private EditProfileCityModel.Result cityModelInner;
    private EditProfileOccupationModel occupationModelGrab;
    private EditProfileOccupationModel.Result occupationModelInner;
    private EditProfileIntrestModel intrestModelGrab;
    private EditProfileIntrestModel.Result intrestModelInner;
    private EditProfileReligionModel religionModelGrab;
    private EditProfileReligionModel.Result religionModelInner;
    /**
     * Display lists handed to the adapters. The country, region, city, occupation, interest and
     * religion lists start with a title string at index 0. The age lists hold boxed Integers with
     * no title, so row n is the first age plus n.
     */
    private List countryList, regionList, cityList, occupationList, inerestsList, religionList, ageStartList, ageEndList;
    /**
     * Labels that show the current pick. The spinners hide their own selected views, so these
     * labels are what the user reads, and onClick checks tv_over_spinner's text to decide whether
     * a country was chosen.
     */
    private TextView tv_over_spinner, tv_spinner_age_start, tv_spinner_age_end, tv_spinner_region, tv_spinner_city, tv_spinner_occupation, tv_spinner_interests, tv_spinner_religion;
    /**
     * The _id fields hold server ids for the result screen, and an empty id means no pick. The
     * _search fields hold the matching display names, which each rebuilt spinner looks up to
     * re-select its row. min_age and max_age hold whole numbers as strings and are parsed with
     * Integer.valueOf in init.
     */
    private String counrty_id = "", region_id = "", city_id = "", occupation_id = "", intrest_id = "", religion_id = "", counrty_search = "",
            region_search = "", city_search = "", occupation_search = "", intrest_search = "", religion_search = "", min_age = "", max_age = "";
    /**
     * Host activity, cast in findById. It is used to swap in the result fragment and to show or
     * hide its back image.
     */
    MainActivity drawerActivity;
    private RadioButton rbFemale, rbMale;
    private RadioGroup radioGroup;
    /**
     * Set to 1 while rbMale is checked and to 2 otherwise, both in init and in the radio listener;
     * it is sent as looking_for.
     */
    private String radioCheck_value = "";
    private int count = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);

        // Must run before init, which reads and writes the views bound here.
        findById(view);

        init(view);
        return view;

    }

    /**
     * Restores the form from saved preferences and starts the loads. The three lists that have no
     * parent are requested first and the country list last. Each load answers later through its
     * callback, so the labels set here show the restored text until the lists arrive; the
     * setSelection calls in the setspinner methods then find those same names.
     */
    private void init(View v) {

        // Two saved gender values. gender is used only while gender_search is empty, and because
        // gender_search is checked second it overrides gender.
        String gender = PreferenceUtils.getString(getActivity(), "gender_search");
        String gender_firstTime = PreferenceUtils.getString(getActivity(), "gender");

        // Saved age bounds. When empty they fall back to 18 and 60 further down.
        min_age = PreferenceUtils.getString(getContext(), "min_age");
        max_age = PreferenceUtils.getString(getContext(), "max_age");

        // Each location level is restored as a name and id pair. The name fills the label and the
        // id is the parent_id for the next level's fetch.
        counrty_search = PreferenceUtils.getString(getContext(), "counrty_search");
        counrty_id = PreferenceUtils.getString(getContext(), "counrty_id");

        region_search = PreferenceUtils.getString(getContext(), "region_search");
        region_id = PreferenceUtils.getString(getContext(), "region_id");

        city_search = PreferenceUtils.getString(getContext(), "city_search");
        city_id = PreferenceUtils.getString(getContext(), "city_id");

        occupation_search = PreferenceUtils.getString(getContext(), "occupation_search");
        intrest_search = PreferenceUtils.getString(getContext(), "intrest_search");
        religion_search = PreferenceUtils.getString(getContext(), "religion_search");

        // The occupation, interest and religion ids use the same keys that onClick writes into the
        // result bundle.
        occupation_id = PreferenceUtils.getString(getContext(), "profession_model");
        intrest_id = PreferenceUtils.getString(getContext(), "interest_model");
        religion_id = PreferenceUtils.getString(getContext(), "religion_model");

        // These lists need no parent pick, so they are requested at once with parent_id 0.
        loadOccupationData();
        loadInterestData();
        loadReligionData();

        // gender
        if (!gender_firstTime.equalsIgnoreCase("")) {
            // Applies only when no search gender is saved. A value other than 1 or 2 leaves both
            // buttons as the layout set them.
            if (gender.equalsIgnoreCase("")) {
                if (gender_firstTime.equals("1")) {
                    rbFemale.setChecked(true);
                    rbMale.setChecked(false);
                } else if (gender_firstTime.equals("2")) {
                    rbFemale.setChecked(false);
                    rbMale.setChecked(true);
                }
            }
        }

        // Runs after the block above, so a saved search gender wins over the first one. If neither
        // value is set, the layout's own checks stay.
        if (!gender.equalsIgnoreCase("")) {
            if (gender.equals("1")) {
                rbFemale.setChecked(false);
                rbMale.setChecked(true);
            } else if (gender.equals("2")) {
                rbFemale.setChecked(true);
                rbMale.setChecked(false);
            }
        }

        // The start age list depends on gender: 21 to 60 when Male is checked, 18 to 60 otherwise.
        // Otherwise includes no button checked, where getCheckedRadioButtonId returns -1.
        if (radioGroup.getCheckedRadioButtonId() == R.id.rbMale) {
            radioCheck_value = "1";
            setspinner_startAge(21);
        } else {
            radioCheck_value = "2";
            setspinner_startAge(18);
        }
        // The end list is 21 to 60 whatever the gender.
        setspinner_endAge();


        // age
        if (!min_age.isEmpty()) {
            tv_spinner_age_start.setText(min_age);

        } else {
            // The defaults keep min_age and max_age non-empty, so Integer.valueOf below never
            // receives an empty string. A saved value that is not a whole number would throw
            // there.
            tv_spinner_age_start.setText("18");
            min_age = "18";
        }

        if (!max_age.isEmpty()) {
            tv_spinner_age_end.setText(max_age);
        } else {
            tv_spinner_age_end.setText("60");
            max_age = "60";
        }
        // Each age spinner stands on the age its label shows, so that its first report keeps it
        // and picking that age again changes nothing. A start age missing from the list (18 with
        // Male checked) leaves row 0, whose report sets the list's own minimum.
        spinner_start_age.setSelection(Math.max(0, ageStartList.indexOf(Integer.valueOf(min_age))));
        // indexOf is given an Integer so it matches the boxed values in ageEndList. A saved max of
        // 45 gives index 24, that is 45 minus 21. A max below 21 is not in the list and falls to
        // row 0, which is 21.
        spinner_end_age.setSelection(Math.max(0, ageEndList.indexOf(Integer.valueOf(max_age))));

        // country
        if (!counrty_search.equalsIgnoreCase("Country*") && !counrty_search.isEmpty()) {
            // Regions are fetched only when a country name and id were both saved. A name with no
            // id leaves the label as the layout set it. Country* is the placeholder written when
            // row 0 of the country spinner is picked.
            if (!counrty_id.isEmpty()) {
                tv_over_spinner.setText(counrty_search);
                loadRegionData(counrty_id);
            }
        }

        // region
        if (!region_search.equalsIgnoreCase("Region") && !region_search.isEmpty()) {
            // Cities are fetched only for a restored region id. "Region" is the placeholder
            // written when row 0 of the region spinner is picked.
            if (!region_id.isEmpty()) {
                tv_spinner_region.setText(region_search);
                loadCityData(region_id);
            }
        }

        // city
        if (!city_search.isEmpty()) {
            // A saved city name is shown even when no region was restored. The city list itself
            // only arrives if the region block above fetched it.
            tv_spinner_city.setText(city_search);
        }

        // occupation
        if (!occupation_search.isEmpty()) {
            // Occupation, interest and religion names are shown as saved, placeholder titles
            // included. Their lists were already requested above.
            tv_spinner_occupation.setText(occupation_search);
        }

        // interest
        if (!intrest_search.isEmpty()) {
            tv_spinner_interests.setText(intrest_search);
        }

        // religion
        if (!religion_search.isEmpty()) {
            tv_spinner_religion.setText(religion_search);
        }


        // Attached only after the saved gender has been checked above, so restoring the gender
        // does not fire it and wipe the restored ages. A change rebuilds the start age list for
        // the new gender and resets both ages to that list's minimum and to 60.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup arg0, int id) {

                // The new start adapter reports its first row, which again gives 21 or 18, the
                // same value written here. The end spinner is not rebuilt, so only max_age and its
                // label go back to 60.
                if (id == R.id.rbMale) {
                    radioCheck_value = "1";
                    setspinner_startAge(21);
                    min_age = "21";
                    max_age = "60";
                    tv_spinner_age_start.setText("21");
                    tv_spinner_age_end.setText("60");
                } else {
                    radioCheck_value = "2";
                    setspinner_startAge(18);
                    min_age = "18";
                    max_age = "60";
                    tv_spinner_age_start.setText("18");
                    tv_spinner_age_end.setText("60");
                }

            }
        });



        btn_search.setOnClickListener(this);
        count = 0;
        // The country list is requested last. Its spinner first reports the restored country,
        // which keeps the restored country, region and city intact.
        loadCountryData();

    }

    /**
     * Binds every view, casts the host context to MainActivity and creates the six Grab models
     * that the load callbacks fill. A host of another type makes the cast throw
     * ClassCastException. The models must exist before init starts any load.
     */
    private void findById(View v) {

        tv_over_spinner = (TextView) v.findViewById(R.id.tv_over_spinner);
        tv_spinner_region = (TextView) v.findViewById(R.id.tv_spinner_region);
        tv_spinner_city = (TextView) v.findViewById(R.id.tv_spinner_city);
        tv_spinner_occupation = (TextView) v.findViewById(R.id.tv_spinner_occupation);
        tv_spinner_interests = (TextView) v.findViewById(R.id.tv_spinner_interests);
        tv_spinner_religion = (TextView) v.findViewById(R.id.tv_spinner_religion);

        tv_spinner_age_start = (TextView) v.findViewById(R.id.tv_spinner_age_start);
        tv_spinner_age_end = (TextView) v.findViewById(R.id.tv_spinner_age_end);

        rbFemale = (RadioButton) v.findViewById(R.id.rbFemale);
        rbMale = (RadioButton) v.findViewById(R.id.rbMale);
        spinner_start_age = (Spinner) v.findViewById(R.id.spinner_age_start);
        radioGroup = (RadioGroup) v.findViewById(R.id.radioGroup);
        spinner_end_age = (Spinner) v.findViewById(R.id.spinner_age_end);
        spinner_over_country = (Spinner) v.findViewById(R.id.spinner_country);
        spinner_over_region = (Spinner) v.findViewById(R.id.spinner_region);
        spinner_over_city = (Spinner) v.findViewById(R.id.spinner_city);
        spinner_occupation = (Spinner) v.findViewById(R.id.spinner_occupation);
        spinner_interests = (Spinner) v.findViewById(R.id.spinner_interests);
        spinner_religion = (Spinner) v.findViewById(R.id.spinner_religion);


        btn_search = (Button) v.findViewById(R.id.btn_search);

        drawerActivity = (MainActivity) getContext();


        btn_search.setTypeface(Utils.getOpenSans(getContext()));

        regionModelGrab = new EditProfileRegionModel();
        cityModelGrab = new EditProfileCityModel();
        occupationModelGrab = new EditProfileOccupationModel();
        intrestModelGrab = new EditProfileIntrestModel();
        religionModelGrab = new EditProfileReligionModel();

        resultModelGrab = new EditProfileCountryModel();

    }

    /**
     * Requests the top-level country list. On success it stores the list in resultModelGrab and
     * rebuilds the country spinner. The request body is built as JSON, passed through
     * Utils.ParseData2Send and posted to the url string resource; the reply comes back through
     * GetApiData.getData.
     */
    private void loadCountryData() {
        // A JSONException from put is only printed, and the request is still sent with whatever
        // keys were added.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "country");
            // parent_id 0 marks a list with no parent. Region and city requests pass the chosen
            // parent's id instead.
            jsonData.put("parent_id", "0");
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                // A null response is ignored: no spinner is rebuilt and no message is shown.
                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        // getString throws JSONException when status is missing. The catch below
                        // prints it and drops it, and the spinner stays as it was.
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        // Joins every msg in the optional message array, each followed by a
                        // newline; with no array the text stays empty. It is shown only when the
                        // status is not success.
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        // Compared case-insensitively. Any other status leaves resultModelGrab
                        // untouched.
                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileCountryModel.Result> list = new ArrayList<>();

                            // Each entry needs both _id and name. One missing key aborts the whole
                            // parse, and because resultList is assigned only after the loop, the
                            // old list stays.
                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                resultModelInner = new EditProfileCountryModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                resultModelInner._id = jsonObject_result.getString("_id");
                                resultModelInner.name = jsonObject_result.getString("name");

                                list.add(resultModelInner);
                            }

                            // The list is replaced, not appended to, so a repeated call shows only
                            // the newest reply.
                            resultModelGrab.resultList = list;

                            setspinner_country();

                        } else {
                            // The snackbar is anchored on rbFemale, a view in this fragment's
                            // layout.
                            Snackbar.make(rbFemale, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Same request and parse as loadCountryData, but with dropdown_type region and the country id
     * as parent_id. It is called from init for a restored country and from the country listener
     * for a new pick. The reply replaces regionModelGrab.resultList and rebuilds the region
     * spinner.
     */
    private void loadRegionData(String parent_id) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "region");
            jsonData.put("parent_id", parent_id);
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileRegionModel.Result> list = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                regionModelInner = new EditProfileRegionModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                regionModelInner._id = jsonObject_result.getString("_id");
                                regionModelInner.name = jsonObject_result.getString("name");

                                list.add(regionModelInner);
                            }

                            // Replacing the list before the rebuild means region row n now maps to
                            // this reply's entry n-1.
                            regionModelGrab.resultList = list;

                            setspinner_Region();
                        } else {
                            Snackbar.make(rbFemale, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Fetches the cities of the region passed as parent_id, with the same parse and error path as
     * the other loads. Success rebuilds the city spinner, which re-selects city_search if that
     * name is in the new list.
     */
    private void loadCityData(String parent_id) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "city");
            jsonData.put("parent_id", parent_id);
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileCityModel.Result> list = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                cityModelInner = new EditProfileCityModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                cityModelInner._id = jsonObject_result.getString("_id");
                                cityModelInner.name = jsonObject_result.getString("name");

                                list.add(cityModelInner);
                            }

                            cityModelGrab.resultList = list;

                            setspinner_City();
                        } else {
                            Snackbar.make(rbFemale, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Fetches the interest list with parent_id 0. Success rebuilds the interest spinner through
     * setspinner_Inretests.
     */
    private void loadInterestData() {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "interest");
            jsonData.put("parent_id", "0");
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileIntrestModel.Result> list = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                intrestModelInner = new EditProfileIntrestModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                intrestModelInner._id = jsonObject_result.getString("_id");
                                intrestModelInner.name = jsonObject_result.getString("name");

                                list.add(intrestModelInner);
                            }

                            intrestModelGrab.resultList = list;

                            setspinner_Inretests();
                        } else {
                            Snackbar.make(rbFemale, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * This list is requested as dropdown_type profession, and its picked id is sent as
     * profession_model.
     */
    private void loadOccupationData() {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "profession");
            jsonData.put("parent_id", "0");
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileOccupationModel.Result> list = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                occupationModelInner = new EditProfileOccupationModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                occupationModelInner._id = jsonObject_result.getString("_id");
                                occupationModelInner.name = jsonObject_result.getString("name");

                                list.add(occupationModelInner);
                            }

                            occupationModelGrab.resultList = list;

                            setspinner_Occupation();
                        } else {
                            Snackbar.make(rbFemale, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Fetches the religion list with parent_id 0. Success rebuilds the religion spinner.
     */
    private void loadReligionData() {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_id", PreferenceUtils.getString(getActivity(), "_id"));
            jsonData.put("dropdown_type", "religion");
            jsonData.put("parent_id", "0");
            jsonData.put("model", "user");
            jsonData.put("method", "getMasterDropdown");
            jsonData.put("device_type", "Android");
            jsonData.put("device_token", PreferenceUtils.getDeviceId(getActivity(), "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Utils.volleyStringRequst(getContext().getResources().getString(R.string.url), getContext(), Utils.ParseData2Send(jsonData.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {

                        JSONObject baseObject = new JSONObject(response);
                        String status = baseObject.getString("status");

                        // get message
                        StringBuilder stringMessage = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (baseObject.has("message")) {
                            jsonArray_message = baseObject.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String message = baseObject.getJSONArray("message").getJSONObject(i).getString("msg");

                                stringMessage.append(message).append("\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            List<EditProfileReligionModel.Result> list = new ArrayList<>();

                            JSONArray jsonArray_result = baseObject.getJSONArray("result");

                            for (int i = 0; i < jsonArray_result.length(); i++) {
                                religionModelInner = new EditProfileReligionModel.Result();
                                JSONObject jsonObject_result = jsonArray_result.getJSONObject(i);

                                religionModelInner._id = jsonObject_result.getString("_id");
                                religionModelInner.name = jsonObject_result.getString("name");

                                list.add(religionModelInner);
                            }

                            religionModelGrab.resultList = list;

                            setspinner_Religion();
                        } else {
                            // This failure snackbar is anchored on the religion label, not on
                            // rbFemale.
                            Snackbar.make(tv_spinner_religion, stringMessage, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Gives myView key focus and installs a listener that pops the activity's fragment back stack
     * on the back key. Only ACTION_DOWN is handled, so one press pops once rather than on both
     * down and up. Returning true consumes the event; other keys return false and pass on.
     */
    public void onBackPress(View myView, final FragmentActivity activity) {
        // A view gets key events only while focused. Making it focusable in touch mode lets
        // requestFocus succeed after touch input too.
        myView.setFocusableInTouchMode(true);
        myView.requestFocus();
        myView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Fills ageStartList with every age from the given age through 60: 21 gives 40 rows and 18
     * gives 43. Each call replaces the list, adapter and listener, so row n always means the given
     * age plus n.
     */
    private void setspinner_startAge(int age) {

        ageStartList = new ArrayList();

        for (int i = age; i < 61; i++) {
            ageStartList.add(i);
        }

        // The list holds Integers, and ArrayAdapter shows each one through toString.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_search, ageStartList);

        spinner_start_age.setAdapter(adapter);

        spinner_start_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Child 0 is the spinner's selected-item view. Hiding it leaves the separate label
                // as the only visible value.
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // Every row, the first one included, sets min_age. The spinner also reports its
                // initial selection after setAdapter; init moves that selection to a restored
                // min_age, so the report keeps it.
                if (tv_spinner_age_start != null) {
                    // With a list that starts at 21, position 4 gives 25.
                    min_age = ageStartList.get(position).toString();
                    tv_spinner_age_start.setText(min_age);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Builds a fixed list of the 40 ages from 21 through 60 and selects its last row, so a fresh
     * form defaults to 60. init then moves the selection to any saved max.
     */
    private void setspinner_endAge() {

        ageEndList = new ArrayList();
        int startage = 21;

        for (int i = startage; i < 61; i++) {
            ageEndList.add(i);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_search, ageEndList);

        spinner_end_age.setAdapter(adapter);

        spinner_end_age.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hides the spinner's own selected view, as the start age spinner does.
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // Every row, index 39 (60) included, sets max_age. The programmatic selection below
                // is moved by init to a restored max_age, so its report keeps it.
                if (tv_spinner_age_end != null) {
                    max_age = ageEndList.get(position).toString();
                    tv_spinner_age_end.setText(max_age);
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
        spinner_end_age.setSelection(ageEndList.size() - 1);

    }

    /**
     * Turns resultModelGrab.resultList into display rows behind a Country* title and wires the
     * listener that drives the region and city chain. Row n maps to resultList entry n-1.
     */
    private void setspinner_country() {
        String addTitle = "Country*";
        countryList = new ArrayList();
        countryList.add(addTitle);

        for (int i = 0; i < resultModelGrab.resultList.size(); i++) {
            // Logs each id and name at error level on every rebuild.
            Log.e("country data ", resultModelGrab.resultList.get(i)._id + "  " + resultModelGrab.resultList.get(i).name);
            countryList.add(resultModelGrab.resultList.get(i).name);
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, countryList);

        spinner_over_country.setAdapter(adapter);
        // Stands on the country the label shows (row 0 when none), so that the spinner's first
        // report keeps it and picking it again changes nothing.
        spinner_over_country.setSelection(Math.max(0, countryList.indexOf(counrty_search)));

        spinner_over_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // The title row clears the country and every level under it, then rebuilds the
                // region and city spinners from the emptied lists so they hold only their title
                // rows.
                if (position == 0) {
                    tv_over_spinner.setText("Country*");
                    // Country* is stored as the name. init's restore skips this value and onClick
                    // refuses it.
                    counrty_search = "Country*";
                    counrty_id = "";

                    tv_spinner_region.setText("Region");
                    tv_spinner_city.setText("City");
                    // Clears the lists held by the Grab models in place, so the rebuilds below see
                    // them empty.
                    regionModelGrab.resultList.clear();
                    cityModelGrab.resultList.clear();

                    region_search = "";
                    region_id = "";

                    city_search = "";
                    city_id = "";

                    setspinner_Region();
                    setspinner_City();
                } else if (!resultModelGrab.resultList.get(position - 1)._id.equals(counrty_id)) {
                    // Picking another country discards any region and city chosen earlier, then
                    // fetches that country's regions. The country already chosen (the first
                    // report of a restored one) keeps them.

                    if (tv_over_spinner != null)
                        tv_over_spinner.setText(countryList.get(position).toString());

                    tv_spinner_region.setText("Region");
                    tv_spinner_city.setText("City");

                    // Name and id come from the same entry. With resultList holding A and B, row 2
                    // maps to B at index 1.
                    counrty_search = resultModelGrab.resultList.get(position - 1).name;
                    counrty_id = resultModelGrab.resultList.get(position - 1)._id;

                    region_search = "";
                    region_id = "";

                    city_search = "";
                    city_id = "";


                    // The reply rebuilds the region spinner. region_search was just emptied, so it
                    // lands on row 0, whose report stores the Region placeholder and empties the
                    // city list.
                    loadRegionData(counrty_id);

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Builds region rows behind a Region title from regionModelGrab and wires the listener that
     * drives the city list, working like the country spinner one level down.
     */
    private void setspinner_Region() {
        String addTitle = "Region";
        regionList = new ArrayList();
        regionList.add(addTitle);

        if (regionModelGrab.resultList.size() > 0) {
            for (int i = 0; i < regionModelGrab.resultList.size(); i++) {
                Log.e("region data ", regionModelGrab.resultList.get(i)._id + "  " + regionModelGrab.resultList.get(i).name);
                regionList.add(regionModelGrab.resultList.get(i).name);
            }
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, regionList);

        spinner_over_region.setAdapter(adapter);
        // Stands on the region the label shows, as the country spinner does.
        spinner_over_region.setSelection(Math.max(0, regionList.indexOf(region_search)));

        spinner_over_region.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // The title row stores the Region placeholder, clears the city and rebuilds the
                // city spinner with only its title row.
                if (position == 0) {
                    tv_spinner_region.setText("Region");
                    region_search = "Region";
                    region_id = "";

                    tv_spinner_city.setText("City");
                    cityModelGrab.resultList.clear();

                    city_search = "";
                    city_id = "";
                    setspinner_City();
                } else if (!regionModelGrab.resultList.get(position - 1)._id.equals(region_id)) {
                    // Another region discards the city; the region already chosen keeps it.

                    if (tv_spinner_region != null)
                        tv_spinner_region.setText(regionList.get(position).toString());

                    tv_spinner_city.setText("City");

                    // With regions North and South, row 1 picks North with its id and row 2 picks
                    // South.
                    region_search = regionModelGrab.resultList.get(position - 1).name;
                    region_id = regionModelGrab.resultList.get(position - 1)._id;

                    city_search = "";
                    city_id = "";

                    // The city reply rebuilds the city spinner. city_search was just emptied, so
                    // it lands on row 0.
                    loadCityData(region_id);

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Builds city rows behind a City title. City is the last level, so its listener only records
     * the pick and fetches nothing.
     */
    private void setspinner_City() {

        String addTitle = "City";
        cityList = new ArrayList();
        cityList.add(addTitle);


        for (int i = 0; i < cityModelGrab.resultList.size(); i++) {
            Log.e("region data ", cityModelGrab.resultList.get(i)._id + "  " + cityModelGrab.resultList.get(i).name);
            cityList.add(cityModelGrab.resultList.get(i).name);
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, cityList);

        spinner_over_city.setAdapter(adapter);
        // Stands on the city the label shows, as the country spinner does.
        spinner_over_city.setSelection(Math.max(0, cityList.indexOf(city_search)));

        spinner_over_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // The title row stores the City placeholder as the name and an empty id, so
                // onClick sends no city id.
                if (position == 0) {
                    tv_spinner_city.setText("City");
                    city_search = "City";
                    city_id = "";
                } else {

                    // Every other row overwrites both fields, even when it picks the current city
                    // again; no level sits below this one to reset.
                    city_search = cityModelGrab.resultList.get(position - 1).name;
                    city_id = cityModelGrab.resultList.get(position - 1)._id;

                    if (tv_spinner_city != null)
                        tv_spinner_city.setText(cityList.get(position).toString());

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Builds occupation rows behind an Occupation/Industry title and records the pick. No other
     * list in this form depends on it.
     */
    private void setspinner_Occupation() {
        String addTitle = "Occupation/Industry";
        occupationList = new ArrayList();
        occupationList.add(addTitle);

        for (int i = 0; i < occupationModelGrab.resultList.size(); i++) {
            Log.e("region data ", occupationModelGrab.resultList.get(i)._id + "  " + occupationModelGrab.resultList.get(i).name);
            occupationList.add(occupationModelGrab.resultList.get(i).name);
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, occupationList);

        spinner_occupation.setAdapter(adapter);
        // Stands on the occupation the label shows, as the country spinner does.
        spinner_occupation.setSelection(Math.max(0, occupationList.indexOf(occupation_search)));

        spinner_occupation.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.GONE);
                }

                // The title row clears the id but stores the title as the name, and onClick
                // forwards both.
                if (position == 0) {
                    tv_spinner_occupation.setText("Occupation/Industry");
                    occupation_search = "Occupation/Industry";
                    occupation_id = "";
                } else {

                    occupation_id = occupationModelGrab.resultList.get(position - 1)._id;
                    occupation_search = occupationModelGrab.resultList.get(position - 1).name;

                    if (tv_spinner_occupation != null)
                        tv_spinner_occupation.setText(occupationList.get(position).toString());

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Same pattern as occupation, for interests, with Interest as the title row.
     */
    private void setspinner_Inretests() {
        String addTitle = "Interest";
        inerestsList = new ArrayList();
        inerestsList.add(addTitle);

        for (int i = 0; i < intrestModelGrab.resultList.size(); i++) {
            Log.e("region data ", intrestModelGrab.resultList.get(i)._id + "  " + intrestModelGrab.resultList.get(i).name);
            inerestsList.add(intrestModelGrab.resultList.get(i).name);
        }


        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, inerestsList);

        spinner_interests.setAdapter(adapter);
        // Stands on the interest the label shows, as the country spinner does.
        spinner_interests.setSelection(Math.max(0, inerestsList.indexOf(intrest_search)));

        spinner_interests.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    // INVISIBLE, unlike the GONE used for the location and age spinners, keeps the
                    // hidden view's space in the spinner's layout.
                    tv.setVisibility(View.INVISIBLE);
                }

                // The title row clears the id and stores Interest as the name.
                if (position == 0) {
                    tv_spinner_interests.setText("Interest");
                    intrest_search = "Interest";
                    intrest_id = "";
                } else {

                    intrest_id = intrestModelGrab.resultList.get(position - 1)._id;

                    intrest_search = intrestModelGrab.resultList.get(position - 1).name;
                    if (tv_spinner_interests != null)
                        tv_spinner_interests.setText(inerestsList.get(position).toString());

                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Builds religion rows behind a Religion title. The adapter disables the title row, and the
     * listener ignores row 0, so a saved religion_id and name stay in place when the rebuilt
     * spinner reports its first row.
     */
    private void setspinner_Religion() {

        String addTitle = "Religion";
        religionList = new ArrayList();
        religionList.add(addTitle);

        for (int i = 0; i < religionModelGrab.resultList.size(); i++) {
            religionList.add(religionModelGrab.resultList.get(i).name);
        }

        // An anonymous subclass used only to override isEnabled for the title row.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_without_left_padding, religionList) {

            @Override
            public boolean isEnabled(int position) {
                // the title entry cannot be picked
                if (position == 0) {
                    return false;
                }
                return true;
            }
        };

        spinner_religion.setAdapter(adapter);

        spinner_religion.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView tv = (TextView) parent.getChildAt(0);
                if (tv != null) {
                    tv.setVisibility(View.INVISIBLE);
                }

                // Row 0 changes nothing here, so the id and name keep whatever init restored or an
                // earlier pick set.
                if (position != 0) {

                    religion_id = religionModelGrab.resultList.get(position - 1)._id;

                    religion_search = religionModelGrab.resultList.get(position - 1).name;
                    Log.e("spnr_religion_id : ", "spnr_religion_id : " + religion_id);
                    Log.e("religion_search : ", "religion_search : " + religion_search);
                    if (tv_spinner_religion != null)
                        tv_spinner_religion.setText(religionList.get(position).toString());
                }

            }


            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }


    /**
     * Sends the form to SearchResultFragment. Its only check is that the country label no longer
     * reads Country*; region, city and the other fields may be empty or hold placeholder titles.
     */
    @Override
    public void onClick(View v) {

        if (v == btn_search) {
            // Tests the label text rather than counrty_id. The label reads Country* after row 0 is
            // picked.
            if (tv_over_spinner.getText().toString().equalsIgnoreCase("Country*")) {
                Snackbar.make(btn_search, "Please select country.", Snackbar.LENGTH_LONG).show();
            } else {

                // The id and name keys match the preference keys init reads, such as
                // profession_model and counrty_search.
                Bundle bdl = new Bundle();
                bdl.putString("looking_for", radioCheck_value);
                bdl.putString("min_age", min_age);
                bdl.putString("max_age", "" + max_age);
                bdl.putString("counrty_id", counrty_id);
                bdl.putString("region_id", region_id);
                bdl.putString("city_id", city_id);
                bdl.putString("profession_model", occupation_id);
                bdl.putString("interest_model", intrest_id);
                bdl.putString("religion_model", religion_id);

                bdl.putString("counrty_search", counrty_search);
                bdl.putString("region_search", region_search);
                bdl.putString("city_search", city_search);
                bdl.putString("occupation_search", occupation_search);
                bdl.putString("intrest_search", intrest_search);
                bdl.putString("religion_search", religion_search);

                Fragment frag = new SearchResultFragment();
                frag.setArguments(bdl);
                // changeFragment receives the title SEARCH RESULT. The back image is shown after
                // that and hidden again by onResume when this fragment comes back.
                drawerActivity.changeFragment(frag, "SEARCH RESULT");
                drawerActivity.img_back.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Only logs. Fields keep their values, but a new view runs init again, which reloads the
     * preferences and every list.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e("onDestroyView", "onDestroyView");

    }

    /**
     * Sets the shared title to SEARCH when MainActivity's static title view exists. It also hides
     * the back image that onClick showed before opening the results.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MainActivity.tv_title != null)
            MainActivity.tv_title.setText("SEARCH");
        drawerActivity.img_back.setVisibility(View.GONE);
    }

}
