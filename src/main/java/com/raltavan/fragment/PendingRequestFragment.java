/*
 * Shows the pending requests passed in through the arguments ("resultPendingList", plus a
 * "message" string) in a vertical list, or a no-data text when there are none. The list is only
 * read from the arguments, and no request is made.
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
import com.raltavan.adapter.PendingRequest_Adapter;
import com.raltavan.bean.DashBoardModel;

import java.util.ArrayList;
import java.util.List;

public class PendingRequestFragment extends Fragment {


    /**
     * Read from the serializable argument, and otherwise an empty list. The adapter is given this
     * same list.
     */
    private List<DashBoardModel.Pending_requests.Result> resultPendingList;
    private Context context;
    private String message = "";
    private RecyclerView recyclerView;
    private TextView tv_nodatafound;
    private PendingRequest_Adapter pendingRequest_adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending_request, container, false);
        context = getActivity();
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        tv_nodatafound = (TextView) view.findViewById(R.id.tv_nodatafound);

        if(getArguments() != null)
        {
            // Any exception while reading the arguments, such as a stored value that is not a
            // List, gives an empty list.
            try {
                message = getArguments().getString("message");
                resultPendingList = (List<DashBoardModel.Pending_requests.Result>) getArguments().getSerializable("resultPendingList");
            } catch (Exception e) {
                resultPendingList = new ArrayList<>();
            }
        }
        // No arguments, or none under the key, also give an empty list.
        if (resultPendingList == null) {
            resultPendingList = new ArrayList<>();
        }

        // An empty list shows the no-data text and hides the recycler view. The adapter is
        // attached either way.
        if (resultPendingList.size() <= 0) {
            tv_nodatafound.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            tv_nodatafound.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        LinearLayoutManager mLayoutManger = new LinearLayoutManager(context);
        mLayoutManger.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManger);
        recyclerView.setHasFixedSize(true);

        pendingRequest_adapter = new PendingRequest_Adapter(context, resultPendingList);
        recyclerView.setAdapter(pendingRequest_adapter);

        return view;
    }

}
