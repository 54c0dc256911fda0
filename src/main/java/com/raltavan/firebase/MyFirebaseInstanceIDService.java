/*
 * Receives Firebase's token-refresh callback, reads the current instance ID token and passes it to
 * PreferenceUtils.putDeviceId with the key "device_id"; only a fixed text is logged, never the
 * token.
 */
package com.raltavan.firebase;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.raltavan.AppUtils.PreferenceUtils;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh()
    {
        Log.v(" ","service_called");
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("device-id","token refreshed");

        PreferenceUtils.putDeviceId(getApplicationContext(), refreshedToken, "device_id");

    }
}
