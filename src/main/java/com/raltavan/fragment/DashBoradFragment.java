/*
 * Shows the signed-in user's dashboard: a header filled from stored preferences, three counters
 * that open other screens, and a four-tab pager. onCreateView binds the views, fills the header
 * through setData, then calls getDashBoardData. Its reply callback parses the JSON into
 * DashBoardModel lists for pending requests, recently added users and recent messages, plus the
 * counters. Those lists go to setupViewPager, which passes them to the tab fragments as arguments.
 * Navigation runs through the host MainActivity's changeFragment, and onResume sets that
 * activity's title and search icon.
 */
package com.raltavan.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.LockableViewPager;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.adapter.ViewPagerAdapter;
import com.raltavan.bean.DashBoardModel;
import com.raltavan.interfaces.GetApiData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the edit button and the three counter layouts, so
 * onClick has to tell these four sources apart.
 */
public class DashBoradFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = DashBoradFragment.class.getSimpleName();
    private LockableViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Set from getActivity in onCreateView before any font, preference or Glide call that needs
     * it. The reply callback in getDashBoardData uses it too.
     */
    private Context context;
    private Button btn_editProfile_dashBorad;
    private LinearLayout ll_inbox, ll_accepted, ll_sent;
    private ImageView img_edit;
    private TextView tv_name, tv_address, tv_UnreadMessage, tv_member, tv_sent;
    /**
     * The gender part of the header line. setData always sets it to one of two values before it is
     * used.
     */
    private String genderVal = "";
    /**
     * The host activity, cast from getContext. onResume and onClick reach its public members and
     * changeFragment through it.
     */
    private MainActivity drawerActivity;
    /**
     * These models are rebuilt on each successful reply. The nested Result and Video fields are
     * working variables, reassigned for every array element, so after parsing they refer to the
     * last element built.
     */
    private DashBoardModel.Pending_requests pending_requestsModel;
    private DashBoardModel.Pending_requests.Result resultPendingModel;
    private DashBoardModel.Pending_requests.Result.Video videoPendingModel;

    private DashBoardModel.Recently_added recently_addedModel;
    private DashBoardModel.Recently_added.Result resultRecentlyAddedModel;
    private DashBoardModel.Recently_added.Result.Video videoRecentlyAddedModel;
    /**
     * Counters parsed from the reply's stats object. They are filled only when that object is
     * present.
     */
    private DashBoardModel.Stats statsModel;
    /**
     * Shown while the header picture loads. Glide's listener hides it whether the load works or
     * fails.
     */
    private ProgressBar progressBar;

    private DashBoardModel.Recent_Message recent_message_requestsModel;
    private DashBoardModel.Recent_Message.Result recent_message_result_Model;


    /**
     * Binds the views, then fills the header from preferences before asking the server for
     * dashboard data. The header therefore shows at once, and the pager gets its adapter only
     * after the reply is parsed.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dash_borad, container, false);

        viewPager = (LockableViewPager) view.findViewById(R.id.viewpager);
        viewPager.setSwipeable(false);


        // context must be set here, before the typeface calls below use it.
        context = getActivity();

        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_UnreadMessage = (TextView) view.findViewById(R.id.tv_UnreadMessage);
        tv_member = (TextView) view.findViewById(R.id.tv_member);
        tv_sent = (TextView) view.findViewById(R.id.tv_sent);
        tv_name.setTypeface(Utils.getRegular(context));

        btn_editProfile_dashBorad = view.findViewById(R.id.btn_editProfile_dashBorad);
        btn_editProfile_dashBorad.setTypeface(Utils.getRegular(context));
        img_edit = view.findViewById(R.id.img_edit);
        tv_address = view.findViewById(R.id.tv_address);
        progressBar= view.findViewById(R.id.progressBar);


        ll_inbox = view.findViewById(R.id.ll_inbox);
        ll_accepted = view.findViewById(R.id.ll_accepted);
        ll_sent = view.findViewById(R.id.ll_sent);
        // All three layouts share this fragment's onClick, which tells them apart by view id.
        ll_inbox.setOnClickListener(this);
        ll_accepted.setOnClickListener(this);
        ll_sent.setOnClickListener(this);


        // The cast throws ClassCastException if any activity other than MainActivity hosts this
        // fragment.
        drawerActivity = (MainActivity) getContext();

        // The tabs are linked while the pager still has no adapter. setupViewPager sets the
        // adapter once the reply has been parsed.
        tabLayout.setupWithViewPager(viewPager);

        // setData reads only local preferences. getDashBoardData then sends the network request,
        // whose callback builds the pager.
        setData();
        getDashBoardData();
        btn_editProfile_dashBorad.setOnClickListener(this);

        return view;
    }

    /**
     * Fills the header from stored preferences: the full name, the profile picture and a one-line
     * summary of profession, age, gender and location.
     */
    @SuppressLint("SetTextI18n")
    private void setData() {
        tv_name.setText(PreferenceUtils.getString(context, "full_name"));

        String image_path = PreferenceUtils.getString(context, "image_path");
        String image = PreferenceUtils.getString(context, "image");
        // The picture URL is the stored image_path with the image name appended, e.g. "users/" +
        // "p1.jpg" gives "users/p1.jpg". A half-size thumbnail is shown first, and all cache
        // variants are kept on disk.
        Glide.with(context).load(image_path + image).thumbnail(0.5f).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL).listener(new RequestListener<String, GlideDrawable>() {
            // Both callbacks only hide the progress bar. Returning false lets Glide carry on and
            // put the loaded drawable, or its failure handling, on img_edit itself.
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


        }).into(img_edit);

        // Any stored gender other than "1", including an empty one, shows as Female. The gender
        // part is always present in the summary.
        if (PreferenceUtils.getString(context, "gender").equalsIgnoreCase("1")) {
            genderVal = "Male, ";
        } else {
            genderVal = "Female, ";
        }


        String profession_name = "";
        String age = "";
        String city = "";
        String region_name = "";
        String country = "";
        // Each optional part is added only when its preference is non-empty and carries its own
        // trailing ", ", so a skipped part leaves no double comma. Country, the last part, has no
        // separator.
        if (!PreferenceUtils.getString(context, "profession_name").isEmpty()) {
            profession_name = PreferenceUtils.getString(context, "profession_name") + ", ";
        }
        if (!PreferenceUtils.getString(context, "age").isEmpty()) {
            age = PreferenceUtils.getString(context, "age") + " years, ";
        }
        if (!PreferenceUtils.getString(context, "city_name").isEmpty()) {
            city = PreferenceUtils.getString(context, "city_name") + ", ";
        }
        if (!PreferenceUtils.getString(context, "region_name").isEmpty()) {
            region_name = PreferenceUtils.getString(context, "region_name") + ", ";
        }
        if (!PreferenceUtils.getString(context, "country_name").isEmpty()) {
            country = PreferenceUtils.getString(context, "country_name");
        }


        // Example: profession "teacher", age "30", gender "1", city "Pune", region "MH" and
        // country "India" give "teacher, 30 years, Male, Pune, MH, India" before capitalizeString.
        // With an empty country, the text ends with the region's ", ".
        String address = Utils.capitalizeString(profession_name + age + genderVal + city + region_name + country);
        tv_address.setText(address);

    }


    /**
     * Builds the tab pages from the parsed lists. Each page fragment gets a Bundle with a
     * "message" string and its list under its own key. The lists are the ArrayLists built in
     * getDashBoardData, which implement Serializable, so the casts succeed. The adapter uses
     * getChildFragmentManager because these pages are nested inside this fragment.
     */
    private void setupViewPager(ViewPager viewPager, List<DashBoardModel.Recently_added.Result> resultRecentList, List<DashBoardModel.Pending_requests.Result> resultPendingList, String pending_requestsModel_message, String recently_addedModel_message, List<DashBoardModel.Recent_Message.Result> recentMessageresultList, String recently_message) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(context, getChildFragmentManager());
        // Pending requests
        Fragment fragmentPendingRequest = new PendingRequestFragment();
        Bundle bundlePending = new Bundle();

        bundlePending.putString("message", pending_requestsModel_message);
        bundlePending.putSerializable("resultPendingList", (Serializable) resultPendingList);
        fragmentPendingRequest.setArguments(bundlePending);

        // Recently added
        Fragment fragmentRecentAdded = new RecentlyFragment();
        Bundle bundleRecentAdded = new Bundle();
        bundleRecentAdded.putSerializable("recently_added_list", (Serializable) resultRecentList);
        bundleRecentAdded.putString("message", recently_addedModel_message);
        fragmentRecentAdded.setArguments(bundleRecentAdded);

        //Recent Message
        Fragment fragmentRecentMessage = new RecentMessageFragment();
        Bundle bundleRecentMessage = new Bundle();
        bundleRecentMessage.putSerializable("recently_message_list", (Serializable) recentMessageresultList);

        bundleRecentMessage.putString("message", recently_message);
        fragmentRecentMessage.setArguments(bundleRecentMessage);

        // Pages are added in this order. The About page is the only one created with no arguments.
        adapter.addFragment(new AboutFragment(), "ABOUT ME");
        adapter.addFragment(fragmentRecentMessage, "RECENT MESSAGES");

        adapter.addFragment(fragmentPendingRequest, "PENDING REQUEST");
        adapter.addFragment(fragmentRecentAdded, "RECENTLY ADDED");

        // Each call creates a new adapter and four new page fragments, so every successful reply
        // replaces all pages.
        viewPager.setAdapter(adapter);
    }


    /**
     * Runs on every return to this screen. It restores the title and shows the search icon again,
     * for example after the edit-profile path has hidden it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (MainActivity.tv_title != null) {
            MainActivity.tv_title.setText("DASHBOARD");

        }
        drawerActivity.img_search.setVisibility(View.VISIBLE);

    }


    /**
     * The edit button is matched by reference and the layouts by id. The checks are separate ifs,
     * but a view matches at most one of them.
     */
    @Override
    public void onClick(View view) {
        if (view == btn_editProfile_dashBorad) {
            // Besides opening the editor, this shows the left menu button and hides search.
            // onResume shows search again when the dashboard comes back.
            drawerActivity.changeFragment(new EditProfileFragment(), "EDIT PROFILE");
            drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
            drawerActivity.img_search.setVisibility(View.GONE);
        }
        // The unread-messages counter opens the message list without arguments.
        if (view.getId() == R.id.ll_inbox) {
            Fragment fragment = new MessageFragment();
            drawerActivity.changeFragment(fragment, "Messages");
        }
        if (view.getId() == R.id.ll_accepted) {
            // Both connection counters open a ConnectionTabFragment. Only the "spinner_selected"
            // argument differs: "accepted" here and "sent" below.
            Bundle bundle = new Bundle();
            bundle.putString("spinner_selected", "accepted");

            Fragment fragment = new ConnectionTabFragment();
            fragment.setArguments(bundle);
            drawerActivity.changeFragment(fragment, "Connections");

        }
        if (view.getId() == R.id.ll_sent) {
            Fragment fragment = new ConnectionTabFragment();
            Bundle bundle = new Bundle();
            bundle.putString("spinner_selected", "sent");
            fragment.setArguments(bundle);
            drawerActivity.changeFragment(fragment, "Connections");
        }
    }


    /**
     * Posts one dashboard request for the stored user and parses the reply in the callback. On a
     * "success" status it rebuilds the three lists and the counters, then calls setupViewPager.
     * Any other status shows the server's messages in a Snackbar instead.
     */
    public void getDashBoardData() {
        JSONObject jsonObject = new JSONObject();
        try {
            // The body names the user by the stored "_id" preference and adds fixed model and
            // method values plus the device type and device id.
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "dashboard");
            jsonObject.put("method", "getDashboardData");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            // A failure while building the body is only logged. The request is still sent with
            // whatever fields were already added.
            e.printStackTrace();
        }

        // The URL comes from the url string resource. The body goes through Utils.ParseData2Send,
        // and the reply arrives in getData.
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @SuppressLint("SetTextI18n")
            @Override
            public void getData(String result) {
                // A null reply is dropped without telling the user, and so is one that comes after
                // the screen has left its activity.
                if (result != null && isAdded()) {
                    // Any JSONException from here on lands in the outer catch, which only logs it.
                    // The rest of the parsing and the setupViewPager call are then skipped for
                    // this reply.
                    try {

                        JSONObject data = new JSONObject(result);
                        // status and video_poster_path are required: getString throws if either
                        // key is missing, and parsing stops.
                        String status = data.getString("status");
                        String video_poster_path = data.getString("video_poster_path");
                        // The poster path is handed to preferences before the status is checked,
                        // so a failed reply still passes it on.
                        PreferenceUtils.putString(getContext(), video_poster_path, "video_poster_path");
                        Log.e(TAG, "getData: image_path = " + video_poster_path);
                        JSONArray jsonArray_message = null;
                        // Joins the msg of each entry in the message array, each followed by a
                        // newline; e.g. entries "a" and "b" give "a\nb\n". The text is used only
                        // in the Snackbar for a non-success status.
                        StringBuilder message = new StringBuilder();
                        if (data.has("message")) {
                            jsonArray_message = data.getJSONArray("message");
                        }
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                message.append(data.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }

                        // The status matches "success" in any letter case, e.g. "SUCCESS".
                        if (status.equalsIgnoreCase("success")) {

                            // about_me is required on success. A missing key throws, and nothing
                            // after this is parsed.
                            String about_me = data.getString("about_me");
                            PreferenceUtils.putString(context, about_me, "about");


                            pending_requestsModel = new DashBoardModel.Pending_requests();
                            List<DashBoardModel.Pending_requests.Result> resultList = new ArrayList<>();

                            JSONObject pendingObject = null;
                            JSONArray resultPendingArrray = null;

                            // Each section is optional: a missing pending_requests object or
                            // result array leaves resultList empty rather than null.
                            if (data.has("pending_requests")) {
                                pendingObject = data.getJSONObject("pending_requests");
                            }

                            if (pendingObject != null) {
                                if (pendingObject.has("result")) {
                                    resultPendingArrray = pendingObject.getJSONArray("result");
                                }
                            }

                            if (resultPendingArrray != null) {
                                for (int i = 0; i < resultPendingArrray.length(); i++) {
                                    JSONObject object = resultPendingArrray.getJSONObject(i);

                                    List<DashBoardModel.Pending_requests.Result.Video> videoList = new ArrayList<>();
                                    // Only keys present in the object are copied. An absent key
                                    // leaves that field as the Result was created.
                                    resultPendingModel = new DashBoardModel.Pending_requests.Result();
                                    if (object.has("user_id")) {
                                        resultPendingModel.user_id = object.getString("user_id");
                                    }
                                    if (object.has("status")) {
                                        resultPendingModel.status = object.getString("status");
                                    }
                                    if (object.has("full_name")) {
                                        resultPendingModel.full_name = object.getString("full_name");
                                    }
                                    if (object.has("user_id")) {
                                        resultPendingModel.user_id = object.getString("user_id");
                                    }
                                    if (object.has("gender")) {
                                        resultPendingModel.gender = object.getString("gender");
                                    }
                                    if (object.has("image")) {
                                        resultPendingModel.image = object.getString("image");
                                    }
                                    if (object.has("country")) {
                                        resultPendingModel.country = object.getString("country");
                                    }
                                    if (object.has("region")) {
                                        resultPendingModel.region = object.getString("region");
                                    }
                                    if (object.has("city")) {
                                        resultPendingModel.city = object.getString("city");
                                    }
                                    if (object.has("profession")) {
                                        resultPendingModel.profession = object.getString("profession");
                                    }
                                    if (object.has("age")) {
                                        resultPendingModel.age = object.getString("age");
                                    }
                                    // The Result is added before its video and master-list steps
                                    // run. Later changes still show, because the list holds the
                                    // same object.
                                    resultList.add(resultPendingModel);

                                    // A Video is created for every result, even one with no video
                                    // object, so each result ends with a one-element videoList.
                                    videoPendingModel = new DashBoardModel.Pending_requests.Result.Video();
                                    JSONObject videoObject = null;
                                    if (object.has("video")) {
                                        videoObject = object.getJSONObject("video");
                                    }
                                    if (videoObject != null) {
                                        Log.e(TAG, "getData: " + videoObject.toString());
                                        // Video
                                        if (videoObject.has("webm_video")) {
                                            videoPendingModel.webm_video = videoObject.getString("webm_video");
                                        }
                                        if (videoObject.has("mp4_video")) {
                                            videoPendingModel.mp4_video = videoObject.getString("mp4_video");
                                        }
                                        if (videoObject.has("poster")) {
                                            // Only pending requests get a full poster path:
                                            // video_poster_path + poster, e.g. "posters/" +
                                            // "v1.jpg" gives "posters/v1.jpg".
                                            videoPendingModel.poster = video_poster_path + videoObject.getString("poster");
                                        }
                                        if (videoObject.has("is_verified")) {
                                            videoPendingModel.is_verified = videoObject.getString("is_verified");
                                        }
                                        if (videoObject.has("vimeo_url")) {
                                            videoPendingModel.vimeo_url = videoObject.getString("vimeo_url");
                                        }
                                    }

                                    // Master list: replace ids with their display names
                                    JSONObject masterPendingObject = null;
                                    // masterLists and message are read from the parent
                                    // pendingObject on every pass of the loop. The section message
                                    // is therefore set only when result has at least one entry.
                                    if (pendingObject.has("masterLists")) {
                                        masterPendingObject = pendingObject.getJSONObject("masterLists");
                                    }
                                    if (pendingObject.has("message")) {
                                        pending_requestsModel.message = pendingObject.getString("message");
                                    }
                                    // Maps ids to display names: any key equal, ignoring case, to
                                    // the result's country, region, city or profession replaces
                                    // that field with the key's value. E.g. country "12" and
                                    // masterLists {"12": "India"} turn country into "India".
                                    if (masterPendingObject != null) {
                                        Iterator<String> iter = masterPendingObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                String masterValue = "";
                                                // Keys come from keys() on the same object, so
                                                // has(key) holds and masterValue is that key's value
                                                // as a string.
                                                if (masterPendingObject.has(key)) {
                                                    masterValue = masterPendingObject.getString(key);
                                                }
                                                if (resultPendingModel.country.equalsIgnoreCase(key)) {
                                                    resultPendingModel.country = masterValue;
                                                }
                                                if (resultPendingModel.region.equalsIgnoreCase(key)) {
                                                    resultPendingModel.region = masterValue;
                                                }
                                                if (resultPendingModel.city.equalsIgnoreCase(key)) {
                                                    resultPendingModel.city = masterValue;
                                                }
                                                if (resultPendingModel.profession.equalsIgnoreCase(key)) {
                                                    resultPendingModel.profession = masterValue;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // The video list is attached last, after the master-list names
                                    // are filled in.
                                    videoList.add(videoPendingModel);
                                    resultPendingModel.videoList = videoList;

                                }


                            }

                            pending_requestsModel.resultList = resultList;

                            recently_addedModel = new DashBoardModel.Recently_added();
                            List<DashBoardModel.Recently_added.Result> resultRecentList = new ArrayList<>();
                            // As with pending requests, each recently added result gets its own
                            // one-element video list.
                            List<DashBoardModel.Recently_added.Result.Video> videoRecentList = new ArrayList<>();

                            JSONObject recentObject = null;
                            JSONArray resultRecentArrray = null;

                            if (data.has("recently_added")) {
                                recentObject = data.getJSONObject("recently_added");
                            }

                            if (recentObject != null) {
                                if (recentObject.has("result")) {
                                    resultRecentArrray = recentObject.getJSONArray("result");
                                }
                            }

                            if (resultRecentArrray != null) {
                                for (int i = 0; i < resultRecentArrray.length(); i++) {

                                    JSONObject object = resultRecentArrray.getJSONObject(i);

                                    // Recently added results keep only connection_id, name,
                                    // gender, image and location. Unlike pending requests, they
                                    // have no status, profession or age.
                                    resultRecentlyAddedModel = new DashBoardModel.Recently_added.Result();
                                    if (object.has("connection_id")) {
                                        resultRecentlyAddedModel.connection_id = object.getString("connection_id");
                                    }
                                    if (object.has("full_name")) {
                                        resultRecentlyAddedModel.full_name = object.getString("full_name");
                                    }
                                    if (object.has("gender")) {
                                        resultRecentlyAddedModel.gender = object.getString("gender");
                                    }
                                    if (object.has("image")) {
                                        resultRecentlyAddedModel.image = object.getString("image");
                                    }
                                    if (object.has("country")) {
                                        resultRecentlyAddedModel.country = object.getString("country");
                                    }
                                    if (object.has("region")) {
                                        resultRecentlyAddedModel.region = object.getString("region");
                                    }
                                    if (object.has("city")) {
                                        resultRecentlyAddedModel.city = object.getString("city");
                                    }
                                    resultRecentList.add(resultRecentlyAddedModel);


                                    videoRecentlyAddedModel = new DashBoardModel.Recently_added.Result.Video();
                                    JSONObject videoObject = null;
                                    if (object.has("video")) {
                                        videoObject = object.getJSONObject("video");
                                    }
                                    if (videoObject != null) {
                                        if (videoObject.has("webm_video")) {
                                            videoRecentlyAddedModel.webm_video = videoObject.getString("webm_video");
                                        }
                                        if (videoObject.has("mp4_video")) {
                                            videoRecentlyAddedModel.mp4_video = videoObject.getString("mp4_video");
                                        }
                                        if (videoObject.has("poster")) {
                                            // The poster is kept exactly as sent, with no
                                            // video_poster_path prefix.
                                            videoRecentlyAddedModel.poster = videoObject.getString("poster");
                                        }
                                        if (videoObject.has("is_verified")) {
                                            videoRecentlyAddedModel.is_verified = videoObject.getString("is_verified");
                                        }

                                    }


                                    // Master list: replace ids with their display names
                                    JSONObject masterRecentObject = null;
                                    // This is the same per-result lookup as for pending requests,
                                    // read from masterLists on recentObject. Here only country,
                                    // region and city are mapped.
                                    if (recentObject.has("masterLists")) {
                                        masterRecentObject = recentObject.getJSONObject("masterLists");
                                    }

                                    if (recentObject.has("message")) {
                                        recently_addedModel.message = recentObject.getString("message");
                                    }
                                    if (masterRecentObject != null) {
                                        Iterator<String> iter = masterRecentObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                Log.e("key : ", "key : " + key);
                                                String masterValue = "";
                                                if (masterRecentObject.has(key)) {
                                                    masterValue = masterRecentObject.getString(key);
                                                }
                                                if (resultRecentlyAddedModel.country.equalsIgnoreCase(key)) {
                                                    resultRecentlyAddedModel.country = masterValue;
                                                }
                                                if (resultRecentlyAddedModel.region.equalsIgnoreCase(key)) {
                                                    resultRecentlyAddedModel.region = masterValue;
                                                }
                                                if (resultRecentlyAddedModel.city.equalsIgnoreCase(key)) {
                                                    resultRecentlyAddedModel.city = masterValue;
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // A new list per result, so no two results share a videoList.
                                    videoRecentList = new ArrayList<>();
                                    videoRecentList.add(videoRecentlyAddedModel);
                                    resultRecentlyAddedModel.videoList = videoRecentList;
                                }


                            }

                            recently_addedModel.resultList = resultRecentList;
                            // When there are no results, a fresh Result is created so the
                            // videoList assignment below has a target. That Result is never added
                            // to resultList. Otherwise the assignment gives the last result its own
                            // list again.
                            if (resultRecentArrray == null || resultRecentArrray.length() < 1) {
                                resultRecentlyAddedModel = new DashBoardModel.Recently_added.Result();
                            }
                            resultRecentlyAddedModel.videoList = videoRecentList;
                            // Recent messages
                            List<DashBoardModel.Recent_Message.Result> recentMessage_resultList = new ArrayList<>();
                            JSONObject recentMessageObject = null;
                            JSONArray recentMessageArrray = null;
                            // Built the same way as the other two sections, with two differences:
                            // the master map is read from the key masterList, and no section-level
                            // message is kept.
                            recent_message_requestsModel = new DashBoardModel.Recent_Message();
                            if (data.has("recent_message")) {
                                recentMessageObject = data.getJSONObject("recent_message");
                            }

                            if (recentMessageObject != null) {
                                if (recentMessageObject.has("result")) {
                                    recentMessageArrray = recentMessageObject.getJSONArray("result");
                                }
                            }

                            if (recentMessageArrray != null) {
                                for (int i = 0; i < recentMessageArrray.length(); i++) {

                                    JSONObject object = recentMessageArrray.getJSONObject(i);

                                    // Fourteen optional string fields are copied. Each is set only
                                    // when its key is present.
                                    recent_message_result_Model = new DashBoardModel.Recent_Message.Result();

                                    if (object.has("created")) {
                                        recent_message_result_Model.created = object.getString("created");
                                    }
                                    if (object.has("message")) {
                                        recent_message_result_Model.message = object.getString("message");
                                    }
                                    if (object.has("_id")) {
                                        recent_message_result_Model._id = object.getString("_id");
                                    }
                                    if (object.has("age")) {
                                        recent_message_result_Model.age = object.getString("age");
                                    }
                                    if (object.has("full_name")) {
                                        recent_message_result_Model.full_name = object.getString("full_name");
                                    }
                                    if (object.has("slug")) {
                                        recent_message_result_Model.slug = object.getString("slug");
                                    }
                                    if (object.has("city")) {
                                        recent_message_result_Model.city = object.getString("city");
                                    }
                                    if (object.has("region")) {
                                        recent_message_result_Model.region = object.getString("region");
                                    }
                                    if (object.has("country")) {
                                        recent_message_result_Model.country = object.getString("country");
                                    }
                                    if (object.has("image")) {
                                        recent_message_result_Model.image = object.getString("image");
                                    }
                                    if (object.has("is_deleted")) {
                                        recent_message_result_Model.is_deleted = object.getString("is_deleted");
                                    }
                                    if (object.has("is_friend")) {
                                        recent_message_result_Model.is_friend = object.getString("is_friend");
                                    }
                                    if (object.has("device_type")) {
                                        recent_message_result_Model.device_type = object.getString("device_type");
                                    }
                                    if (object.has("device_token")) {
                                        recent_message_result_Model.device_token = object.getString("device_token");
                                    }
                                    recentMessage_resultList.add(recent_message_result_Model);


                                    // Master list: replace ids with their display names
                                    JSONObject masterRecentObject = null;
                                    if (recentMessageObject.has("masterList")) {
                                        masterRecentObject = recentMessageObject.getJSONObject("masterList");
                                    }


                                    // Only country, region and city are mapped for messages.
                                    if (masterRecentObject != null) {
                                        Iterator<String> iter = masterRecentObject.keys();
                                        while (iter.hasNext()) {
                                            String key = iter.next();
                                            try {
                                                Log.e("key : ", "key : " + key);
                                                String masterValue = "";
                                                if (masterRecentObject.has(key)) {
                                                    masterValue = masterRecentObject.getString(key);
                                                }
                                                if (recent_message_result_Model.country.equalsIgnoreCase(key)) {
                                                    recent_message_result_Model.country = masterValue;
                                                }
                                                if (recent_message_result_Model.region.equalsIgnoreCase(key)) {
                                                    recent_message_result_Model.region = masterValue;
                                                }
                                                if (recent_message_result_Model.city.equalsIgnoreCase(key)) {
                                                    recent_message_result_Model.city = masterValue;
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }


                                }


                            }

                            recent_message_requestsModel.resultList = recentMessage_resultList;


                            // Stats

                            statsModel = new DashBoardModel.Stats();
                            // statsModel is recreated even when the reply has no stats object. The
                            // three counter labels then keep their previous text.
                            JSONObject statesObject = null;
                            if (data.has("stats")) {
                                statesObject = data.getJSONObject("stats");
                            }


                            if (statesObject != null) {
                                if (statesObject.has("accepted")) {
                                    statsModel.accepted = statesObject.getString("accepted");
                                }
                                if (statesObject.has("unreaded_message")) {
                                    statsModel.unreaded_message = statesObject.getString("unreaded_message");
                                }
                                if (statesObject.has("sent_invitations")) {
                                    statsModel.sent_invitations = statesObject.getString("sent_invitations");
                                }

                                // The labels read the keys again with getString, so a stats object
                                // missing any of the three throws here, and the pager is not set
                                // up for this reply. E.g. unreaded_message "3" shows "3 Unread
                                // Messages".
                                tv_UnreadMessage.setText(statesObject.getString("unreaded_message") + " Unread Messages");
                                tv_member.setText(statesObject.getString("accepted") + " Members");
                                tv_sent.setText(statesObject.getString("sent_invitations") + " Invitations");
                            }


                            // Hands the three lists and two section messages to the pager. The
                            // recent-messages message is passed as an empty string.
                            setupViewPager(viewPager, recently_addedModel.resultList, pending_requestsModel.resultList, pending_requestsModel.message, recently_addedModel.message, recent_message_requestsModel.resultList, "");


                        } else {

                            // tv_name serves only as the anchor view. With no message array in the
                            // reply, the Snackbar text is empty.
                            Snackbar.make(tv_name, message, Snackbar.LENGTH_LONG).show();

                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        });


    }


}
