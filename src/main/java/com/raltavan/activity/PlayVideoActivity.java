/*
 * Loads the URL given in the "videoPath" extra into a WebView with JavaScript enabled, under a
 * toolbar whose up button closes the screen. When the page navigates to an http or https link, the
 * link is handed to an outside app through ACTION_VIEW instead of loading in place. Both back and
 * onDestroy stop and destroy the WebView.
 */
package com.raltavan.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.raltavan.R;

public class PlayVideoActivity extends AppCompatActivity {
    private Toolbar toolBar_name;
    WebView mWebView;
    ProgressDialog progressBar;
    private ProgressBar progressBar1;
    private String videoPath = "";
    private Context context = PlayVideoActivity.this;

    String frame = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_video);
        findViewById();
        init();
    }

    private void findViewById() {
        toolBar_name = (Toolbar) findViewById(R.id.toolBar_name);
        mWebView = (WebView) findViewById(R.id.videoView1);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
    }

    private void init() {
        setToolBar();
        getIntentMy();
        progressBar1.setVisibility(View.GONE);
        webView();
    }

    private void getIntentMy() {
        try {
            videoPath = getIntent().getStringExtra("videoPath");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // frame is just a copy of videoPath. It is null when the extra is missing, because
        // getStringExtra returns null.
        frame = videoPath;
    }

    private void webView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.loadUrl(frame);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean stat = false;

                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    stat = true;
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
                return stat;
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void setToolBar() {
        if (toolBar_name != null) {
            setSupportActionBar(toolBar_name);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        toolBar_name.setTitle(getString(R.string.profile_video));
    }

    @Override
    public void onBackPressed() {
        // The WebView is destroyed and set to null before finishing. onDestroy later sees null and
        // skips the teardown.
        mWebView.stopLoading();
        mWebView.removeAllViews();
        mWebView.destroy();
        mWebView = null;
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The null check is needed because onBackPressed may already have destroyed and cleared
        // the WebView.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
        }
        mWebView = null;
        finish();
        super.onDestroy();
    }
}
