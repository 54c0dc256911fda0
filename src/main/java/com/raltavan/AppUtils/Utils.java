package com.raltavan.AppUtils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;
import com.raltavan.interfaces.GetApiData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Shared helpers: the server request, the message dialogs, fonts, keyboard, validation and back
 * handling.
 */
public class Utils {

    /** Generous, since a request is never sent twice (0 retries). */
    private static final int REQUEST_TIMEOUT_MS = 60000;

    private static RequestQueue requestQueue;

    /** The app's one request queue, which the profile video upload shares too. */
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    //------------------------------------------------ Server request ------------------------------------------------//

    /**
     * The request body: the Base64 of the JSON text, sent as the form field "data".
     */
    public static String ParseData2Send(String json) {
        try {
            return Base64Convert.encodeBytes(json.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * POSTs data to url with a progress dialog and hands the decoded reply to getApiData.
     */
    public static void volleyStringRequst(String url, Context context, String data, GetApiData getApiData) {
        volleyStringRequst(url, context, data, getApiData, true);
    }

    /**
     * POSTs data to url without a progress dialog and hands the decoded reply to getApiData.
     */
    public static void volleyStringRequstWithoutProgress(String url, Context context, String data, GetApiData getApiData) {
        volleyStringRequst(url, context, data, getApiData, false);
    }

    /**
     * POSTs data (see ParseData2Send) to url as the form field "data". The reply is Base64 text of
     * JSON; its decoded text goes to getApiData.getData on the main thread, or null on an error.
     * With isShowProgress a ProgressHUD shows until the reply.
     */
    public static void volleyStringRequst(String url, Context context, final String data, final GetApiData getApiData, boolean isShowProgress) {
        final ProgressHUD progressHUD;
        if (isShowProgress) {
            progressHUD = ProgressHUD.show(context, context.getString(R.string.please_wait), true, false, null);
        } else {
            progressHUD = null;
        }

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissProgress(progressHUD);
                String result;
                try {
                    result = new String(Base64.decode(response, 0), "UTF-8");
                } catch (Exception e) {
                    // not Base64: treated as an error
                    e.printStackTrace();
                    result = null;
                }
                getApiData.getData(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissProgress(progressHUD);
                getApiData.getData(null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("data", data);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(REQUEST_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue(context).add(stringRequest);
    }

    private static void dismissProgress(ProgressHUD progressHUD) {
        if (progressHUD != null && progressHUD.isShowing()) {
            progressHUD.dismiss();
        }
    }

    //------------------------------------------------ Dialogs ------------------------------------------------//

    /**
     * The app's message dialog (layout logout_dialog) with one button, yes_btn; the caller sets
     * its action.
     */
    private static Dialog messageDialog(Activity activity, String message, String buttonText) {
        Dialog dialog = new Dialog(activity, R.style.ThemeDialogCustom);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.logout_dialog);

        TextView tv_Title_CustomTileBar = (TextView) dialog.findViewById(R.id.tv_Title_CustomTileBar);
        tv_Title_CustomTileBar.setText(activity.getResources().getString(R.string.dialog_title));
        TextView msg_txt = (TextView) dialog.findViewById(R.id.msg_txt);
        msg_txt.setText(message);
        Button no_btn = (Button) dialog.findViewById(R.id.no_btn);
        no_btn.setVisibility(View.GONE);
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setText(buttonText);
        return dialog;
    }

    /**
     * Shows message; the button only closes the dialog.
     */
    public static void showDialogWithClose(Activity activity, String message, String buttonText) {
        final Dialog dialog = messageDialog(activity, message, buttonText);
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Shows message; the button starts target with the extras "redirect_code" and "type", and
     * finishes activity.
     */
    public static void showDialog(Activity activity, String buttonText, Class<?> target, String message,
                                  String redirect_code, int type) {
        startingDialog(activity, buttonText, target, message, redirect_code, type, true).show();
    }

    /**
     * As showDialog, but activity stays open below target.
     */
    public static void showDialogWithoutFinish(Activity activity, String buttonText, Class<?> target, String message,
                                               String redirect_code, int type) {
        startingDialog(activity, buttonText, target, message, redirect_code, type, false).show();
    }

    /**
     * A dialog that Back and outside touches do not close; the button starts target with the
     * extra "redirect_code" and finishes activity.
     */
    public static void showDialogWithCancelableFalse(Activity activity, String buttonText, Class<?> target, String message,
                                                     String redirect_code) {
        Dialog dialog = startingDialog(activity, buttonText, target, message, redirect_code, null, true);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * The message dialog whose button starts target with "redirect_code" (and "type" when given),
     * finishing activity when finish is set.
     */
    private static Dialog startingDialog(final Activity activity, String buttonText, final Class<?> target, String message,
                                             final String redirect_code, final Integer type, final boolean finish) {
        final Dialog dialog = messageDialog(activity, message, buttonText);
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(activity, target);
                intent.putExtra("redirect_code", redirect_code);
                if (type != null) {
                    intent.putExtra("type", (int) type);
                }
                activity.startActivity(intent);
                if (finish) {
                    activity.finish();
                }
            }
        });
        return dialog;
    }

    /**
     * Shows message; the button ("Ok") opens fragment in drawerActivity under title.
     */
    public static void showDialogWithFragment(Activity activity, String message, final Fragment fragment,
                                              final MainActivity drawerActivity, final String title) {
        final Dialog dialog = messageDialog(activity, message, "Ok");
        Button yes_btn = (Button) dialog.findViewById(R.id.yes_btn);
        yes_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                drawerActivity.changeFragment(fragment, title);
            }
        });
        dialog.show();
    }

    //------------------------------------------------ Fonts ------------------------------------------------//

    public static Typeface getOpenSans(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "OpenSans-Regular.ttf");
    }

    public static Typeface getRegular(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "Roboto-Regular.ttf");
    }

    //------------------------------------------------ Input ------------------------------------------------//

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean isValidEmaillId(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Upper-cases the first letter of every word; the other letters stay as they are.
     */
    public static String capitalizeString(String string) {
        char[] chars = string.toCharArray();
        boolean found = false;
        for (int i = 0; i < chars.length; i++) {
            if (!found && Character.isLetter(chars[i])) {
                chars[i] = Character.toUpperCase(chars[i]);
                found = true;
            } else if (Character.isWhitespace(chars[i]) || chars[i] == '.' || chars[i] == '\'') {
                found = false;
            }
        }
        return String.valueOf(chars);
    }

    //------------------------------------------------ Back ------------------------------------------------//

    /**
     * Hardware Back on a screen opened from another screen: view (the fragment's root) takes
     * focus, and Back pops the back stack, returning to the screen below.
     */
    public static void onBackPress(View view, final FragmentActivity activity) {
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    activity.getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * The toolbar's back button: does what Back does (MainActivity returns to the dashboard, and
     * leaves from the dashboard).
     */
    public static void onBackPress_WithBackButton(View view, FragmentActivity activity) {
        activity.onBackPressed();
    }
}
