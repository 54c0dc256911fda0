package com.raltavan.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.raltavan.AppUtils.AppController;
import com.raltavan.AppUtils.BadgeUtils;
import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.fragment.AboutUsFragment;
import com.raltavan.fragment.BlockUsers;
import com.raltavan.fragment.ConnectionTabFragment;
import com.raltavan.fragment.ContactUsFragment;
import com.raltavan.fragment.DashBoradFragment;
import com.raltavan.fragment.EditProfileFragment;
import com.raltavan.fragment.FaqFragment;
import com.raltavan.fragment.MessageFragment;
import com.raltavan.fragment.MyProfileFragment;
import com.raltavan.fragment.NotificationsFragment;
import com.raltavan.fragment.PremiumMembershipFragment;
import com.raltavan.fragment.SearchFragment;
import com.raltavan.fragment.SettingFragment;
import com.raltavan.interfaces.GetApiData;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts the navigation drawer and swaps screens into R.id.main_fragment. The screen last chosen is
 * recorded in AppController.fragment, which onBackPressed reads.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it points to the most recently created instance.
     */
    public static MainActivity drawerActivity;
    private DrawerLayout drawerLayout;
    public ImageView img_cross, img_search, img_close, img_back, img_edit1, tool_circleImage, img_loader_notification, img_loader_message, img_chatIcon;
    private RelativeLayout rl_myProfile, rl_message, rl_notification, rl_setting, rl_dashBorad, rl_connection;
    private TextView tv_about, tv_how_it_works, tv_our_team, tv_contact_us, tv_private_policy, terms_of_use, tv_help, tv_faq, tv_configuration, tv_address1;
    public TextView tv_refresh;
    private TextView tv_logout, tv_premium;
    public Button btn_edit_profile, btn_accept, title_bar_left_menu;
    private static Context context;
    private Timer myTimer;
    private boolean back_flag = false;
    public LinearLayout ll_main;
    private ProgressBar progressBar;
    private Dialog dialog;
    /**
     * Static, so code outside this activity can reach these views. They are reassigned each time
     * findByViewIds runs.
     */
    public static TextView tv_title, tv_notification, tv_message, tv_name1, tv_chatName;

    private int notificationId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be assigned before findByViewIds runs, because setData reads preferences through
        // this static context. clearSearchData and the request methods also depend on it.
        context = this;
        drawerActivity = this;

        // get id by their id's
        findByViewIds();

        // initialize every thing
        initilize(savedInstanceState);
    }

    public void initilize(Bundle savedInstanceState) {
        // New fragments are added only on a fresh start. On recreation the saved state is left to
        // restore the screen.
        if (savedInstanceState == null) {

            if (getIntent().getExtras() != null) {
                try {

                    // Extras are present but the flag is absent or false, so the dashboard is
                    // opened.
                    boolean isFromChatActivity = getIntent().getBooleanExtra("isFromChatActivity", false);
                    if (isFromChatActivity) {
                        AppController.fragment = new BlockUsers();
                        changeFragment(AppController.fragment, "BLOCKED USERS");
                    } else {
                        AppController.fragment = new DashBoradFragment();
                        changeFragment(AppController.fragment, "DASHBORAD");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // When the extra is absent, getStringExtra returns null, so equalsIgnoreCase
                    // throws and the catch skips this block. Contact Us is opened only when the
                    // extra equals "isContactActivity". It is committed after the fragment chosen
                    // above, so both transactions sit on the back stack with Contact Us on top.
                    if (getIntent().getStringExtra("isContactActivity").equalsIgnoreCase("isContactActivity")) {
                        AppController.fragment = new ContactUsFragment();
                        changeFragment(AppController.fragment, "CONTACT US");
                        img_search.setVisibility(View.GONE);
                        img_back.setVisibility(View.VISIBLE);
                        tool_circleImage.setVisibility(View.GONE);
                        String name = AppController.fragment.getClass().getName();
                        Log.e("name_", "" + name);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                AppController.fragment = new DashBoradFragment();
                changeFragment(AppController.fragment, "DASHBORAD");
            }
        }

        // The first run is immediate (delay 0) and then repeats every 4000 ms. onPause cancels the
        // timer and sets it to null.
        myTimer = new Timer();
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Runs on the UI thread, so the flag is written from the main thread only.
                        back_flag = true;
                    }
                });
            }
        }, 0, 4000); // 1000 = 1 second

        // The listener is registered only after findByViewIds has assigned drawerLayout.
        callApiOnOpenOfDrawer();
    }

    private void callApiOnOpenOfDrawer() {

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                img_loader_notification.setVisibility(View.VISIBLE);
                img_loader_message.setVisibility(View.VISIBLE);
                callApiForUpdating();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
    }

    /**
     * Requests the unread message and notification counts, without a progress dialog. On success
     * it updates the drawer labels; on failure it shows the server messages.
     */
    public void callApiForUpdating() {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "dashboard");
            jsonObject.put("method", "getNotificationCount");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        String url = context.getResources().getString(R.string.url);
        Utils.volleyStringRequstWithoutProgress(url, context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                try {
                    // The loaders are hidden before the null check, so the spinners stop even when
                    // the response is null.
                    img_loader_notification.setVisibility(View.GONE);
                    img_loader_message.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        String status = data.getString("status");

                        StringBuilder message = new StringBuilder();
                        // Every "msg" in the "message" array is joined with newlines. Without a
                        // "message" key the text stays empty.
                        JSONArray jsonArray_message = null;
                        if (data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String msg = data.getJSONArray("message").getJSONObject(i).getString("msg");
                                message.append(msg + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            // getString throws JSONException if either count is missing. The catch
                            // below hides the loaders again in that case.
                            String unreaded_message = data.getString("unreaded_message");
                            String notification_count = data.getString("notification_count");

                            // The count is compared as text. "0" shows the plain label, and any
                            // other value is appended, e.g. "5" gives "Notifications (5)".
                            if (!notification_count.equalsIgnoreCase("0")) {
                                if (tv_notification != null)
                                    tv_notification.setText(context.getString(R.string.notifications) + " " + "(" + notification_count + ")");


                            } else {

                                if (tv_notification != null)
                                    tv_notification.setText(context.getString(R.string.notifications));

                            }
                            if (!unreaded_message.equalsIgnoreCase("0")) {
                                if (tv_message != null)
                                    tv_message.setText(context.getString(R.string.message) + " " + "(" + unreaded_message + ")");

                            } else {
                                if (tv_message != null)
                                    tv_message.setText(context.getString(R.string.message));

                            }

                        } else {
                            // tv_chatName is only an anchor for the Snackbar. Nothing is shown
                            // while it is null.
                            if (tv_chatName != null) {
                                Snackbar snackbar = Snackbar.make(tv_chatName, message, Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        img_loader_notification.setVisibility(View.GONE);
                        img_loader_message.setVisibility(View.GONE);
                    }
                }

            }
        });

    }

    public void findByViewIds() {

        // The listener is attached before drawerLayout is assigned. This works because it is read
        // only when the button is clicked.
        findViewById(R.id.title_bar_left_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawerLayout.openDrawer(Gravity.START);

            }
        });

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        rl_dashBorad = (RelativeLayout) findViewById(R.id.rl_dashBorad);
        rl_myProfile = (RelativeLayout) findViewById(R.id.rl_myProfile);
        rl_message = (RelativeLayout) findViewById(R.id.rl_message);
        rl_notification = (RelativeLayout) findViewById(R.id.rl_notification);
        rl_setting = (RelativeLayout) findViewById(R.id.rl_setting);
        rl_connection = (RelativeLayout) findViewById(R.id.rl_connection);
        title_bar_left_menu = (Button) findViewById(R.id.title_bar_left_menu);
        tv_about = (TextView) findViewById(R.id.tv_about);
        tv_how_it_works = (TextView) findViewById(R.id.tv_how_it_works);
        tv_our_team = (TextView) findViewById(R.id.tv_our_team);
        tv_contact_us = (TextView) findViewById(R.id.tv_contact_us);
        terms_of_use = (TextView) findViewById(R.id.terms_of_use);
        tv_refresh = (TextView) findViewById(R.id.tv_refresh);
        tv_private_policy = (TextView) findViewById(R.id.tv_private_policy);
        tv_help = (TextView) findViewById(R.id.tv_help);
        tv_faq = (TextView) findViewById(R.id.tv_faq);
        tv_configuration = (TextView) findViewById(R.id.tv_configuration);
        tv_logout = (TextView) findViewById(R.id.tv_logout);
        tv_notification = (TextView) findViewById(R.id.tv_notification);
        tv_message = (TextView) findViewById(R.id.tv_message);
        img_cross = (ImageView) findViewById(R.id.img_cross1);
        img_search = (ImageView) findViewById(R.id.img_search);
        img_close = (ImageView) findViewById(R.id.img_close);
        img_back = (ImageView) findViewById(R.id.img_back);
        tool_circleImage = (ImageView) findViewById(R.id.tool_circleImage);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_edit_profile = (Button) findViewById(R.id.btn_edit_profile1);
        btn_accept = (Button) findViewById(R.id.btn_accept);
        img_chatIcon = (ImageView) findViewById(R.id.img_chatIcon);
        tv_chatName = (TextView) findViewById(R.id.tv_chatName);
        tv_premium = (TextView) findViewById(R.id.tv_premium);
        tv_name1 = (TextView) findViewById(R.id.tv_name1);
        img_edit1 = (ImageView) findViewById(R.id.img_edit1);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        tv_address1 = (TextView) findViewById(R.id.tv_address1);
        ll_main = (LinearLayout) findViewById(R.id.ll_main);
        // Reads tv_name1, img_edit1, progressBar and tv_address1, so it must stay after those
        // lookups.
        setData();
        btn_edit_profile.setTypeface(Utils.getOpenSans(MainActivity.this));

        img_loader_notification = (ImageView) findViewById(R.id.img_loader_notification);
        img_loader_message = (ImageView) findViewById(R.id.img_loader_message);
        // Both loader backgrounds must be AnimationDrawable, or the cast throws. The animations
        // start once here, and later code only toggles the loaders' visibility.
        AnimationDrawable spinner = (AnimationDrawable) img_loader_notification.getBackground();
        spinner.start();
        AnimationDrawable spinner2 = (AnimationDrawable) img_loader_message.getBackground();
        spinner2.start();

        btn_accept.setTypeface(Utils.getOpenSans(MainActivity.this));
        rl_dashBorad.setOnClickListener(this);
        rl_myProfile.setOnClickListener(this);
        rl_message.setOnClickListener(this);
        rl_notification.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        rl_connection.setOnClickListener(this);
        tv_about.setOnClickListener(this);
        tv_how_it_works.setOnClickListener(this);
        tv_our_team.setOnClickListener(this);
        terms_of_use.setOnClickListener(this);
        tv_contact_us.setOnClickListener(this);
        tv_private_policy.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_faq.setOnClickListener(this);
        tv_configuration.setOnClickListener(this);
        tv_logout.setOnClickListener(this);
        img_cross.setOnClickListener(this);
        img_search.setOnClickListener(this);
        btn_edit_profile.setOnClickListener(this);
        tv_premium.setOnClickListener(this);
    }


    private void setData() {

        tv_name1.setText(PreferenceUtils.getString(context, "full_name"));
        // The URL is image_path followed by image, both from preferences. The progress bar is
        // hidden on both success and failure. Returning false leaves Glide to display the result
        // or the error itself.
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
                .into(img_edit1);

        String city = "";
        String region_name = "";
        String country = "";


        // Each non-empty part except the country gets a trailing ", ". For example, "Pune",
        // "Maharashtra", "India" gives "Pune, Maharashtra, India". With only a city set, the text
        // is "Pune, ".
        if (!(PreferenceUtils.getString(context, "city_name").isEmpty())) {
            city = PreferenceUtils.getString(context, "city_name") + ", ";

        }
        if (!(PreferenceUtils.getString(context, "region_name").isEmpty())) {
            region_name = PreferenceUtils.getString(context, "region_name") + ", ";

        }
        if (!(PreferenceUtils.getString(context, "country_name").isEmpty())) {
            country = PreferenceUtils.getString(context, "country_name");

        }

        tv_address1.setText(city + region_name + country);
    }

    /**
     * Writes an empty string for each search preference name below. This runs before
     * SearchFragment opens. It is static and uses the static context, so an instance must have
     * been created first.
     */
    public static void clearSearchData() {
        PreferenceUtils.putString(context, "", "religion_search");
        PreferenceUtils.putString(context, "", "looking_for");
        PreferenceUtils.putString(context, "", "gender_search");
        PreferenceUtils.putString(context, "", "min_age");
        PreferenceUtils.putString(context, "", "max_age");
        PreferenceUtils.putString(context, "", "counrty_id");
        PreferenceUtils.putString(context, "", "region_id");
        PreferenceUtils.putString(context, "", "city_id");
        PreferenceUtils.putString(context, "", "profession_model");
        PreferenceUtils.putString(context, "", "interest_model");
        PreferenceUtils.putString(context, "", "religion_model");
        PreferenceUtils.putString(context, "", "counrty_search");
        PreferenceUtils.putString(context, "", "region_search");
        PreferenceUtils.putString(context, "", "city_search");
        PreferenceUtils.putString(context, "", "occupation_search");
        PreferenceUtils.putString(context, "", "intrest_search");
    }


    @Override
    public void onClick(View view) {
        // Views are matched by reference against the fields bound in findByViewIds.
        if (view == btn_edit_profile) {

            AppController.fragment = new EditProfileFragment();
            changeFragment(AppController.fragment, "EDIT PROFILE");
            drawerActivity.img_search.setVisibility(View.GONE);
            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);
        } else if (view == rl_dashBorad) {
            //dashBorad
            AppController.fragment = new DashBoradFragment();
            changeFragment(AppController.fragment, "DASHBORAD");
            img_search.setVisibility(View.VISIBLE);
            img_back.setVisibility(View.GONE);
            tool_circleImage.setVisibility(View.GONE);

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);

        } else if (view == rl_myProfile) {
            //my profile
            AppController.fragment = new MyProfileFragment();
            changeFragment(AppController.fragment, "MY PROFILE");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            tool_circleImage.setVisibility(View.GONE);

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == rl_message) {
            // messages
            AppController.fragment = new MessageFragment();
            changeFragment(AppController.fragment, "MESSAGES");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);
            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);

        } else if (view == rl_notification) {
            // notifications
            AppController.fragment = new NotificationsFragment();
            changeFragment(AppController.fragment, "NOTIFICATIONS");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == rl_setting) {
            // setting
            AppController.fragment = new SettingFragment();
            changeFragment(AppController.fragment, "SETTING");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);
            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == tv_how_it_works) {
            // The drawer is closed first, and the CMS request starts 300 ms later (200 ms for
            // About). The screen it opens then appears after the drawer has started closing.
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCms("how-it-works");
                }
            }, 300);


        } else if (view == tv_our_team) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCms("our-team");


                }
            }, 300);


        } else if (view == tv_about) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    getCms("about");

                }
            }, 200);


        } else if (view == tv_contact_us) {
            // contact us
            AppController.fragment = new ContactUsFragment();
            changeFragment(AppController.fragment, "CONTACT US");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == terms_of_use) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    getCms("terms");

                }
            }, 300);


        } else if (view == img_cross) {
            drawerLayout.closeDrawers();

        } else if (view == img_search) {
            // Search preferences are cleared before the search screen is created.
            clearSearchData();

            AppController.fragment = new SearchFragment();
            changeFragment(AppController.fragment, "SEARCH");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.GONE);
            tool_circleImage.setVisibility(View.GONE);
            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == tv_faq) {
            AppController.fragment = new FaqFragment();
            changeFragment(AppController.fragment, "FAQ");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == tv_configuration) {

            // Started as a separate activity, so this screen stays below it.
            Intent intent = new Intent(MainActivity.context, ConfigurationActivity.class);
            startActivity(intent);


        } else if (view == tv_logout) {
            Logout();

        } else if (view == tv_premium) {
            AppController.fragment = new PremiumMembershipFragment();
            changeFragment(AppController.fragment, "SUBSCRIPTION PLANS");
            img_search.setVisibility(View.GONE);
            img_back.setVisibility(View.VISIBLE);
            tool_circleImage.setVisibility(View.GONE);
            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);

        } else if (view == rl_connection) {
            // This branch leaves the toolbar icons in whatever state the previous screen set.
            AppController.fragment = new ConnectionTabFragment();
            changeFragment(AppController.fragment, "CONNECTIONS");

            String name = AppController.fragment.getClass().getName();
            Log.e("name_", "" + name);


        } else if (view == tv_private_policy) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    getCms("privacy");

                }
            }, 300);


        } else if (view == tv_help) {

            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getCms("how-to-use");


                }
            }, 300);


        }

    }

    private void Logout() {
        // Kept in a field so onPause and onDestroy can dismiss it if it is still showing.
        dialog = new Dialog(this, R.style.ThemeDialogCustom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setVisibility(View.VISIBLE);
        yes_btn.setText("Yes");
        no_btn.setText("No");
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is not dismissed here. If the activity finishes on success, onPause
                // dismisses it.
                getLogout();

            }
        });

        no_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();


            }
        });
        dialog.show();
    }

    /**
     * Replaces the content of R.id.main_fragment and always pushes a back stack entry. If the
     * drawer is open, the transaction waits 400 ms while the drawer closes; otherwise it runs at
     * once. Either may come after the app went to the background (a late reply or the delay), so
     * the commit allows the state loss instead of throwing. Both paths reassign
     * AppController.fragment, set the toolbar title and show the menu button.
     */
    public void changeFragment(final Fragment targetFragment, final String title) {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // In the delayed path the shared fragment field is assigned again only when
                    // this runnable runs. During those 400 ms it holds whatever the caller stored.
                    AppController.fragment = targetFragment;
                    getSupportFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_fragment, targetFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                    tv_title.setText(title);
                    title_bar_left_menu.setVisibility(View.VISIBLE);
                }
            }, 400);
        } else {
            drawerLayout.closeDrawers();
            AppController.fragment = targetFragment;
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_fragment, targetFragment)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            tv_title.setText(title);
            title_bar_left_menu.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onBackPressed() {
        // The decision uses AppController.fragment, not the back stack. Renaming or moving
        // DashBoradFragment breaks this string match, and back would then never finish the
        // activity.
        String name = AppController.fragment.getClass().getName();
        Log.e("Name", "" + name);

        if (name.equalsIgnoreCase("com.raltavan.fragment.DashBoradFragment")) {

            finish();

        } else {
            // Any screen other than the dashboard returns to a new dashboard through
            // changeFragment. This pushes another back stack entry instead of popping one.
            AppController.fragment = new DashBoradFragment();
            changeFragment(AppController.fragment, "DASHBORAD");
            img_search.setVisibility(View.VISIBLE);
            img_back.setVisibility(View.GONE);
            tool_circleImage.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the periodic task whenever the activity leaves the foreground.
        if (myTimer != null) {
            myTimer.cancel();
            myTimer = null;
        }


        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (dialog != null && dialog.isShowing())

            dialog.dismiss();
    }


    /**
     * Tells the server to log this device out. On success it clears all preferences and the app
     * badge, opens LoginActivity and finishes this activity. On failure it shows the server
     * messages.
     */
    public void getLogout() {


        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", PreferenceUtils.getString(context, "_id"));
            jsonObject.put("model", "user");
            jsonObject.put("method", "logOutMobile");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getResources().getString(R.string.url);
        Utils.volleyStringRequst(url, context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        StringBuilder message = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String msg = data.getJSONArray("message").getJSONObject(i).getString("msg");
                                message.append(msg + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {
                            // Preferences are cleared before LoginActivity starts, so the next
                            // screen sees no stored user.
                            PreferenceUtils.clearAllPref(MainActivity.this);
                            BadgeUtils.clearBadge(MainActivity.context);
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            startActivity(intent);
                            finish();

                            Snackbar snackbar = Snackbar
                                    .make(btn_edit_profile, message, Snackbar.LENGTH_LONG);
                            snackbar.show();

                        } else {

                            Snackbar snackbar = Snackbar
                                    .make(btn_edit_profile, message, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Fetches a CMS page by name. On success it opens it in AboutUsFragment, titled with the page
     * name from the server.
     */
    public void getCms(final String page) {


        JSONObject jsonObject = new JSONObject();
        try {

            // "page" is added only for one of the six names below, matched case-insensitively, and
            // the caller's string is sent as given. Any other value sends the request without a
            // "page" key.
            if (page.equalsIgnoreCase("about")) {
                jsonObject.put("page", page);

            } else if (page.equalsIgnoreCase("how-it-works")) {
                jsonObject.put("page", page);

            } else if (page.equalsIgnoreCase("our-team")) {
                jsonObject.put("page", page);

            } else if (page.equalsIgnoreCase("privacy")) {
                jsonObject.put("page", page);

            } else if (page.equalsIgnoreCase("how-to-use")) {
                jsonObject.put("page", page);

            } else if (page.equalsIgnoreCase("terms")) {
                jsonObject.put("page", page);

            }
            jsonObject.put("model", "cms");
            jsonObject.put("method", "getCms");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = context.getResources().getString(R.string.url);
        Utils.volleyStringRequst(url, context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String result) {
                if (result != null) {
                    try {
                        JSONObject data = new JSONObject(result);
                        String status = data.getString("status");

                        StringBuilder message = new StringBuilder();
                        JSONArray jsonArray_message = null;
                        if (data.has("message"))
                            jsonArray_message = data.getJSONArray("message");
                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {
                                String msg = data.getJSONArray("message").getJSONObject(i).getString("msg");
                                message.append(msg + "\n");
                            }
                        }

                        if (status.equalsIgnoreCase("success")) {

                            // about, privacy and how-to-use also hide tool_circleImage.
                            // how-it-works, our-team and terms leave it as it was.
                            if (page.equalsIgnoreCase("about")) {

                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                                tool_circleImage.setVisibility(View.GONE);
                            } else if (page.equalsIgnoreCase("how-it-works")) {
                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                            } else if (page.equalsIgnoreCase("our-team")) {
                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                            } else if (page.equalsIgnoreCase("privacy")) {
                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                                tool_circleImage.setVisibility(View.GONE);
                            } else if (page.equalsIgnoreCase("how-to-use")) {
                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                                tool_circleImage.setVisibility(View.GONE);
                            } else if (page.equalsIgnoreCase("terms")) {
                                img_search.setVisibility(View.GONE);
                                img_back.setVisibility(View.VISIBLE);
                            }


                            JSONObject resultObject = data.getJSONObject("result");

                            // The name becomes both the toolbar title and an argument of
                            // AboutUsFragment. mobile_url is read from the top-level response, not
                            // from "result".
                            if (resultObject.getString("name") != null) {
                                String name = resultObject.getString("name");
                                String mobile_url = data.getString("mobile_url");
                                AppController.fragment = new AboutUsFragment();
                                Bundle bundlePending = new Bundle();
                                bundlePending.putString("name", name);
                                bundlePending.putString("mobile_url", mobile_url);
                                AppController.fragment.setArguments(bundlePending);
                                changeFragment(AppController.fragment, name);

                            } else {
                                Toast.makeText(MainActivity.context, "Can't Process!", Toast.LENGTH_SHORT).show();
                            }

                        } else {

                            Snackbar snackbar = Snackbar
                                    .make(btn_edit_profile, message, Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }
}
