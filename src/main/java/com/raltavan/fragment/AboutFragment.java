/*
 * Shows one stored preference, the "about" text, in a single TextView. The text is read only when
 * the view is created, so a later change appears only after the view is created again.
 */
package com.raltavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.R;

/**
 * The dashboard's ABOUT ME tab: the about text that DashBoradFragment stores under "about".
 */
public class AboutFragment extends Fragment {

    private TextView tv_about;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        tv_about = (TextView) view.findViewById(R.id.tv_about);
        tv_about.setText(PreferenceUtils.getString(getActivity(), "about"));
        return view;
    }
}
