package com.raltavan.interfaces;

import android.widget.ImageView;

import com.raltavan.bean.AcceptRequestModel;
import com.raltavan.bean.GetMyConnectionRequestModel;
import com.raltavan.bean.GetRejectedConnectionRequestModel;
import com.raltavan.bean.SendRequestModel;

import java.util.List;

/**
 * Handed every bound row of the connections list with its menu icon, one method for each list
 * the adapter can show.
 */
public interface ConnectionTabFragmentListener {
    void getresultList(List<AcceptRequestModel.Result> resultList, ImageView iv_three_dots, int position);

    void getresultListRejectedN(List<GetRejectedConnectionRequestModel.Result> resultListRejectedN, ImageView iv_three_dots, int position);

    void resultListPendingN(List<GetMyConnectionRequestModel.Result> resultListPendingN, ImageView iv_three_dots, int position);

    void resultAcceptList(List<SendRequestModel.Result> resultAcceptList, ImageView iv_three_dots, int position);
}
