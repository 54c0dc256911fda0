/*
 * Inflates the profile layout. Each time it resumes, it sets the shared MainActivity toolbar to
 * "PROFILE", with the left menu visible and the back and search icons hidden.
 */
package com.raltavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.R;
import com.raltavan.activity.MainActivity;

public class ViewMyProfileFragment extends Fragment {

    private MainActivity drawerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_my_profile, container, false);
        // Kept for onResume, which relies on it being set here; the host must be a MainActivity.
        drawerActivity = (MainActivity) getContext();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        MainActivity.tv_title.setText("PROFILE");
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        drawerActivity.img_back.setVisibility(View.GONE);
        drawerActivity.img_search.setVisibility(View.GONE);
    }
}
