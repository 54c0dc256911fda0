/*
 * Lists recently added entries passed in the arguments under "recently_added_list", using the same
 * layout as the recent-message screen. onCreateView reads the list and falls back to an empty list
 * when the key is missing or reading throws. It then sets up a vertical RecyclerView, switches
 * between it and the no-data label, and binds a RecentAdded_Adapter.
 */
package com.raltavan.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.R;
import com.raltavan.adapter.RecentAdded_Adapter;
import com.raltavan.bean.DashBoardModel;

import java.util.ArrayList;
import java.util.List;

public class RecentlyFragment extends Fragment {

    private RecyclerView recyclerView;
    private RecentAdded_Adapter recentAdded_adapter;
    private List<DashBoardModel.Recently_added.Result>resultRecentList;
    private String message = "";
    /**
     * The hosting activity, captured in onCreateView and used for both the layout manager and the
     * adapter.
     */
    private Context context;
    private TextView tv_nodatafound;


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_recent_message, container, false);
        context=getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_nodatafound = (TextView)view.findViewById(R.id.tv_nodatafound);

        if (getArguments() != null) {
            try {
                // The cast checks only that the value is a List; the element type is assumed, not
                // verified.
                resultRecentList = (List<DashBoardModel.Recently_added.Result>) getArguments().getSerializable("recently_added_list");
                message = getArguments().getString("message");
            } catch (Exception e) {
                resultRecentList = new ArrayList<>();
            }
        }
        // No arguments, or none under the key, also give an empty list.
        if (resultRecentList == null) {
            resultRecentList = new ArrayList<>();
        }

        LinearLayoutManager manager1 = new LinearLayoutManager(context);
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager1);
        recyclerView.setHasFixedSize(true);

        // Example: an empty list shows the label and hides the RecyclerView. Here the label keeps
        // whatever text the layout gives it rather than having text set.
        if (resultRecentList.size() > 0) {
            tv_nodatafound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tv_nodatafound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        // The adapter receives the same list instance held in resultRecentList, including the
        // empty fallback.
        recentAdded_adapter = new RecentAdded_Adapter(context, resultRecentList);
        recyclerView.setAdapter(recentAdded_adapter);

        return view;
    }
}
