/*
 * Shows a remote web page inside the app. onCreateView builds the address from the base-URL string
 * resource plus the "mobile_url" argument and takes the toolbar title from "name". init then shows
 * a progress HUD and configures and loads the WebView. The inner client shows that same HUD when a
 * page starts and dismisses it when the page finishes. Links the page tries to follow open in an
 * external app instead of the WebView. The host must be MainActivity, whose back and search
 * buttons and static title view are driven from here.
 */
package com.raltavan.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltavan.AppUtils.ProgressHUD;
import com.raltavan.AppUtils.Utils;
import com.raltavan.R;
import com.raltavan.activity.MainActivity;

public class AboutUsFragment extends Fragment {
    private String mobile_url = "";
    private WebView webView;
    ProgressDialog progressBar;
    private MainActivity drawerActivity;

    public ProgressHUD mProgressHUD = null;

    private String name = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);

        //findViewById
        webView = (WebView) view.findViewById(R.id.webView);

        // Without arguments both fields keep their initial values; an exception while reading them
        // is only printed, so the page still loads with what was set before it.
        if (getArguments() != null) {
            try {
                mobile_url = getActivity().getResources().getString(R.string.webview_url) + getArguments().getString("mobile_url");
                name = getArguments().getString("name");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must run after mobile_url is set, because init goes straight on to webView(), which
        // loads that URL.
        init();

        Log.e("mobile_url : ", "mobile_url : " + mobile_url);

        // The cast fails with ClassCastException unless the fragment is hosted by MainActivity.
        drawerActivity = (MainActivity) getContext();
        // The listener is replaced on every view creation; after navigating back it also hides the
        // back and search buttons, which this screen had shown.
        drawerActivity.img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.onBackPress_WithBackButton(view, getActivity());
                drawerActivity.img_back.setVisibility(View.GONE);
                drawerActivity.img_search.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void init() {

        try {
            // The cancel listener only dismisses the dialog; the same HUD instance is shown again
            // by the web client on each page start.
            mProgressHUD = ProgressHUD.show(getActivity(), getActivity().getString(R.string.please_wait), true, false, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        webView();

    }

    private void webView() {
        try {
            WebSettings webSettings = webView.getSettings();
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);

            // These setters exist only from API 16, so older devices skip them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                webSettings.setAllowFileAccessFromFileURLs(false);
                webSettings.setAllowUniversalAccessFromFileURLs(false);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Remote debugging of the page is turned on only when the app's manifest marks it
                // debuggable.
                WebView.setWebContentsDebuggingEnabled(
                        (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            }

            webSettings.setAllowFileAccess(false);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setDatabaseEnabled(true);
            webSettings.setGeolocationEnabled(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setDomStorageEnabled(true);
            webSettings.setAllowContentAccess(true);
            webSettings.setAllowFileAccess(false);
            webSettings.setEnableSmoothTransition(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setSupportMultipleWindows(true);
            webSettings.setLoadsImagesAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);

            webSettings.setNeedInitialFocus(true);
            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
            webSettings.setAppCacheEnabled(true);
            // 1024 * 1024 * 100 = 104,857,600 bytes, i.e. 100 MB of application cache.
            webSettings.setAppCacheMaxSize(1024 * 1024 * 100);
            webSettings.setSupportMultipleWindows(true);
            // The client is attached before loadUrl so the first page's start and finish callbacks
            // already reach the HUD.
            webView.setWebViewClient(new myWebClient());

            webView.loadUrl(mobile_url);

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    private void progressBar() {
        try {
            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Please wait...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void isProgressBarShow() {
        if ((progressBar != null) && !progressBar.isShowing()) {

            progressBar = new ProgressDialog(getActivity());
            progressBar.setMessage("Please wait...");
            progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressBar.setIndeterminate(true);
            progressBar.setCancelable(false);
            progressBar.setCanceledOnTouchOutside(false);

        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // tv_title is a static field of MainActivity and may not be set yet, hence the check.
        if(MainActivity.tv_title != null) {
            MainActivity.tv_title.setText(name);
        }
        // drawerActivity is assigned in onCreateView, which always runs before onResume.
        drawerActivity.img_back.setVisibility(View.GONE);
    }

    /**
     * Ties the HUD to page loading and routes navigation out of the WebView.
     */
    private class myWebClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mProgressHUD.show();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true keeps the WebView on its current page, so no page finish will follow
            // this navigation; the HUD is dismissed here for that reason. The initial loadUrl call
            // does not pass through this method.
            if ((mProgressHUD != null) && mProgressHUD.isShowing()) {
                mProgressHUD.dismiss();
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            // A link that no installed app opens stays on the page.
            try {
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try {
                // Guarded so a finish with no HUD, or one already hidden, does nothing.
                if ((mProgressHUD != null) && mProgressHUD.isShowing()) {
                    mProgressHUD.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
