/*
 * Shows the "video-instructions" page from the server's CMS. onCreate binds the views and asks the
 * server for the page, and a "success" reply gives a mobile_url, which is appended to the
 * webview_url resource and loaded into a configured WebView. A failed reply shows the server's
 * messages in a Snackbar instead. A spinner dialog covers loading; myWebClient reshows it when a
 * page starts and dismisses it when a page finishes or a link is tapped. A tapped link containing
 * "contact" restarts MainActivity in a new task, and no link is loaded inside the WebView.
 */
package com.raltavan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.AppUtils.PreferenceUtils;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.interfaces.GetApiData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoInstructions_Activity extends AppCompatActivity {

    WebView webView;
    ProgressDialog progressBar;
    Context context = VideoInstructions_Activity.this;
    /**
     * Holds the relative path from the reply at first, then the full URL built from it.
     */
    private String mobile_url = "";
    ImageView img_back;
    /**
     * Used only as the anchor view for the error Snackbar.
     */
    TextView tv_chatName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_instructions__fragment);

        // Views must be bound before initialize, which sets a listener on img_back.
        findViewByIds();
        initialize();
    }

    private void findViewByIds() {
        webView = (WebView) findViewById(R.id.webView);
        img_back = (ImageView) findViewById(R.id.img_back);
        tv_chatName = (TextView) findViewById(R.id.tv_chatName);
    }

    private void initialize() {
        callGetCmsApi();
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
          finish();
            }
        });
    }
    private void callGetCmsApi() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("model", "cms");
            // The page key selects which CMS page the server returns.
            jsonObject.put("page", "video-instructions");
            jsonObject.put("method", "getCms");
            jsonObject.put("device_type", "Android");
            jsonObject.put("device_token", PreferenceUtils.getDeviceId(context, "device_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Utils.volleyStringRequst(context.getResources().getString(R.string.url), context, Utils.ParseData2Send(jsonObject.toString()), new GetApiData() {
            @Override
            public void getData(String response) {

                if (response != null) {

                    try {
                        JSONObject jsonObject = new JSONObject(response);

                        String status = jsonObject.getString("status");

                        // The message array is optional; each entry's "msg" is joined with a
                        // newline, for example entries "A" and "B" give "A\nB\n".
                        JSONArray jsonArray_message = null;
                        StringBuilder message = new StringBuilder();
                        if (jsonObject.has("message")) {
                            jsonArray_message = jsonObject.getJSONArray("message");
                        }

                        if (jsonArray_message != null) {
                            for (int i = 0; i < jsonArray_message.length(); i++) {

                                message.append(jsonObject.getJSONArray("message").getJSONObject(i).getString("msg")).append("\n");
                            }
                        }
                        // A reply without "status" throws here, is caught below, and shows
                        // nothing.
                        if (status.equalsIgnoreCase("success")) {
                            mobile_url = jsonObject.getString("mobile_url");

                            // The dialog is shown before the URL is built and loaded, so it
                            // already covers the first page load.
                            progressBar();
                            // Plain concatenation with no separator added: a resource value "B"
                            // and a path "p" give "Bp".
                            mobile_url = context.getResources().getString(R.string.webview_url) + mobile_url;

                            webView();
                        } else {
                            // With no message array the Snackbar text is empty.
                            Snackbar.make(tv_chatName, message, Snackbar.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }
    private void webView() {
        try {

            WebSettings settings = webView.getSettings();

            // Renders the page in software rather than on a hardware layer.
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            // These two setters exist only from API 16, so older devices skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(false);
            }
            // File access is turned off here and again below; DOM storage, JavaScript and a cache
            // stay on for the page.
            settings.setAllowFileAccess(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setDatabaseEnabled(true);
            settings.setGeolocationEnabled(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptEnabled(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setDomStorageEnabled(true);
            settings.setAllowContentAccess(true);
            settings.setAllowFileAccess(false);
            settings.setEnableSmoothTransition(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setSupportMultipleWindows(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setNeedInitialFocus(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setAppCacheEnabled(true);
            // 1024 * 1024 * 100 = 104,857,600 bytes, that is 100 MB of app cache.
            settings.setAppCacheMaxSize(1024 * 1024 * 100);
            settings.setSupportMultipleWindows(true);
            // The client is installed before loadUrl so the first page's start and finish reach
            // it.
            webView.setWebViewClient(new myWebClient());
            webView.loadUrl(mobile_url);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }
    /**
     * Inner class, so it shares the activity's progressBar field and can start activities and
     * finish this screen.
     */
    private class myWebClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Does nothing until progressBar() has created a dialog, that is, until the CMS reply
            // succeeded.
            isProgressBarShow();

        }

        /**
         * Always returns true, so the WebView never navigates itself; only a URL containing
         * "contact" leads anywhere.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
            if (url.contains("contact")) {
                Intent intent = new Intent(context, MainActivity.class).putExtra("isContactActivity", "isContactActivity");
                // Clearing the task makes MainActivity the root of a fresh task, with this screen
                // gone along with the old task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        try {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

    /**
     * A dialog still showing when the screen goes is dismissed with it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
    }

    /**
     * Builds and shows a fresh, non-cancelable dialog on every call. onPageFinished, a link click
     * or onDestroy dismisses it.
     */
    private void progressBar() {
        try {
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("Please wait...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Replaces the field with a new dialog only when one exists and is hidden; a dialog already
     * showing is left as it is.
     */
    private void isProgressBarShow() {
        if (progressBar != null && !progressBar.isShowing()) {
            progressBar = new ProgressDialog(context);
            progressBar.setMessage("Please wait...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
            progressBar.show();
        }
    }
}
