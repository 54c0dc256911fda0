package com.raltavan.interfaces;

import android.widget.Button;

/**
 * Handed every bound row's unblock button, so the fragment can attach the unblock flow.
 */
public interface UnblockUsers {
    void getUnblockUsers(Button btn_unblocked, int position);
}
