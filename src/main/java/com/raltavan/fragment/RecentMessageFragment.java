/*
 * Shows a vertical list of recent messages passed in through the fragment's arguments. When that
 * list is missing, unreadable or empty, it shows a "No records found" label instead. onCreateView
 * reads the serialized list under "recently_message_list" and a string under "message". It then
 * switches visibility between the label and the RecyclerView and binds the list to a
 * Recent_MessageAdapter.
 */
package com.raltavan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raltavan.R;
import com.raltavan.adapter.Recent_MessageAdapter;
import com.raltavan.bean.DashBoardModel;

import java.util.ArrayList;
import java.util.List;

public class RecentMessageFragment extends Fragment
{
    private RecyclerView recyclerView;
    private Recent_MessageAdapter recent_messageAdapter;
    /**
     * Never null once onCreateView has run; the adapter is handed this same list object.
     */
    private List<DashBoardModel.Recent_Message.Result> recentMessage_resultList;
    private TextView tv_nodatafound;
    private String message = "";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_recent_message, container, false);
        tv_nodatafound=(TextView)view.findViewById(R.id.tv_nodatafound);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        if (getArguments() != null) {
            try {
                // The cast checks only that the value is a List; because of erasure, the element
                // types are not checked at this point.
                recentMessage_resultList = (List<DashBoardModel.Recent_Message.Result>) getArguments().getSerializable("recently_message_list");
                message = getArguments().getString("message");
            } catch (Exception e) {
                // Any exception while reading the arguments leaves an empty list, so the
                // empty-state branch below runs.
                recentMessage_resultList = new ArrayList<>();
            }
        }
        // No arguments, or none under the key, also give an empty list.
        if (recentMessage_resultList == null) {
            recentMessage_resultList = new ArrayList<>();
        }

        // Example: three results hide the label and show the list; zero results show the label,
        // set its text and hide the list.
        if (recentMessage_resultList.size() > 0) {
            tv_nodatafound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            tv_nodatafound.setVisibility(View.VISIBLE);
            tv_nodatafound.setText("No records found");
            recyclerView.setVisibility(View.GONE);
        }

        LinearLayoutManager manager1 = new LinearLayoutManager(getContext());
        manager1.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager1);
        // Tells the RecyclerView that changes to its items do not change its own size.
        recyclerView.setHasFixedSize(true);
        // The adapter is attached even when the list is empty; in that case the RecyclerView is
        // only hidden.
        recent_messageAdapter = new Recent_MessageAdapter(getContext(), recentMessage_resultList);
        recyclerView.setAdapter(recent_messageAdapter);
        return view;
    }
}
