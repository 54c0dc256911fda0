/*
 * Builds a notifications screen inside MainActivity: a vertically laid-out RecyclerView, a
 * READ/UNREAD filter spinner and a checkbox. Back is handled through both the toolbar back icon
 * and the hardware Back key, and both paths hide the back icon again. onCreateView requires the
 * host to be a MainActivity and shows that activity's back icon and left menu. onResume sets the
 * shared toolbar title to "NOTIFICATIONS" and hides the search icon. No adapter is attached to the
 * list here.
 */
package com.raltavan.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class RecommendedProfilesFragment extends Fragment
{

    private Spinner spinner_message;
    private RecyclerView recyclerView;

    private CheckBox checkbox;
    /**
     * The host activity, cast from getContext(); any other kind of host throws ClassCastException
     * in onCreateView.
     */
    private MainActivity drawerActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recommended_profiles, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        checkbox = (CheckBox) view.findViewById(R.id.checkbox);
        Typeface.createFromAsset(getActivity().getAssets(), "Roboto-Regular.ttf");
        drawerActivity = (MainActivity) getContext();
        drawerActivity.img_back.setVisibility(View.VISIBLE);
        drawerActivity.title_bar_left_menu.setVisibility(View.VISIBLE);
        // Installs the key listener that pops the back stack on Back; it only fires while this
        // root view holds focus.
        onBackPress(view, getActivity());


        // Replaces any earlier click listener on the shared back icon, so this screen's handler
        // applies while it is shown.
        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.onBackPress_WithBackButton(view, getActivity());
                drawerActivity.img_back.setVisibility(View.GONE);
            }
        });

        // Each checked-state change installs a fresh vertical layout manager and item animator,
        // without reading the new checked state.
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
                recyclerView.setLayoutManager(mLayoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
            }
        });
        spinner_message = (Spinner) view.findViewById(R.id.spinner_code);
        setspinner_message();


        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        return view;
    }

    /**
     * Fills the spinner with a title entry at index 0, followed by the two filter values at
     * indices 1 and 2.
     */
    private void setspinner_message() {
        String addTitle = "All Notifications";
        final List<String> code = new ArrayList<>();
        code.add(addTitle);
        code.add("READ");
        code.add("UNREAD");
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), R.layout.spinner_textview_layout_country, code) {
            @Override
            public boolean isEnabled(int position) {
                // Position 0 ("All Notifications") reports itself disabled, so it cannot be picked
                // from the dropdown, although it is still the initial selection shown.
                if (position == 0) return false;
                else return true;
            }
        };
        spinner_message.setAdapter(arrayAdapter);
        spinner_message.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's child at index 0 is the selected-item view, which may not exist
                // yet, hence the null check. Example: position 2 sets its text to "UNREAD".
                TextView txt = (TextView) parent.getChildAt(0);
                if (txt != null) {
                    txt.setText(code.get(position)
                    );

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // tv_title is a static field of MainActivity, so it is checked for null before use.
        if (MainActivity.tv_title != null)
            MainActivity.tv_title.setText("NOTIFICATIONS");
        drawerActivity.img_search.setVisibility(View.GONE);
    }

    public void onBackPress(View v, final FragmentActivity activity) {
        // The root view must be focusable in touch mode and focused, or it never receives the Back
        // key event.
        v.setFocusableInTouchMode(true);
        v.requestFocus();
        v.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Back is consumed; the matching key-up and every other key
                // return false and pass on.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.getSupportFragmentManager().popBackStack();
                    drawerActivity.img_back.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });
    }
}
