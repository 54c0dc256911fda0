/*
 * Presents the settings menu as five tappable rows and sends each tap to a sub-screen through
 * MainActivity.changeFragment, with a matching toolbar title. The fragment itself is the click
 * listener for all rows, so onClick compares the clicked view with the stored row references. Each
 * onResume resets the shared toolbar: title "SETTINGS", left menu shown, and back, search and
 * profile image hidden.
 */
package com.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.raltavan.R;
import com.raltavan.activity.MainActivity;

public class SettingFragment extends Fragment implements View.OnClickListener {
    private RelativeLayout rl_tv_privacy_setting, rl_tv_sett_not, rl_tv_account, rl_tv_changePassword, rl_tv_block_user_list;
    private Context context;
    private MainActivity drawerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        context = getActivity();
        rl_tv_privacy_setting = (RelativeLayout) view.findViewById(R.id.rl_tv_privacy_setting);
        rl_tv_sett_not = (RelativeLayout) view.findViewById(R.id.rl_tv_sett_not);
        rl_tv_account = (RelativeLayout) view.findViewById(R.id.rl_tv_account);
        rl_tv_changePassword = (RelativeLayout) view.findViewById(R.id.rl_tv_changePassword);
        rl_tv_block_user_list = (RelativeLayout) view.findViewById(R.id.rl_tv_block_user_list);
        // The host must be a MainActivity; a different host throws ClassCastException here.
        drawerActivity = (MainActivity) getContext();
        rl_tv_privacy_setting.setOnClickListener(this);
        rl_tv_sett_not.setOnClickListener(this);
        rl_tv_account.setOnClickListener(this);
        rl_tv_changePassword.setOnClickListener(this);
        rl_tv_block_user_list.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Identity comparison works because each row was registered with this listener in
        // onCreateView, and a view matching none of them is ignored. Every tap creates a new
        // fragment instance.
        if (view == rl_tv_privacy_setting)
            drawerActivity.changeFragment(new PrivacySettingFragment(), "PRIVACY SETTING");
        else if (view == rl_tv_sett_not)
            drawerActivity.changeFragment(new NotificationSettingFragment(), "NOTIFICATION SETTING");
        else if (view == rl_tv_account)
            drawerActivity.changeFragment(new AccountLifeFragment(), "ACCOUNT SETTING");
        else if (view == rl_tv_changePassword)
            drawerActivity.changeFragment(new ChangePasswordFragment(), "CHANGE PASSWORD");
        else if (view == rl_tv_block_user_list)
            drawerActivity.changeFragment(new BlockUsersSetting(), "BLOCKED USERS");
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the toolbar is restored after returning from any of the
        // sub-screens.
        MainActivity.tv_title.setText("SETTINGS");
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
        drawerActivity.tool_circleImage.setVisibility(View.GONE);
    }
}
