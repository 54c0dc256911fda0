package com.raltavan.interfaces;

import android.widget.ImageView;

/**
 * Handed every bound row's menu icon, so the fragment can attach its block menu.
 */
public interface BlockUser {
    void getBlockUser(ImageView iv_three_dots, int position);
}
