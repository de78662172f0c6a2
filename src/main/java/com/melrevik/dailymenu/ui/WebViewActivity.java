/*
 * Shows any URL in a WebView under an optional title. The two start overloads write the title and
 * URL extras, and onCreate reads them back into fields. initView then applies the title,
 * configures the WebView and loads the URL. The back button finishes the activity.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private TextView title;
    private WebView web_view;

    private String webTitle = "";
    private String webUrl = "";

    public static String WEB_TITLE = "WEB_TITLE";
    public static String WEB_URL = "WEB_URL";

    public static void start(Activity context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_URL, url);
        context.startActivity(intent);
    }

    /**
     * This overload leaves out WEB_TITLE, so onCreate reads null for the title and the layout's
     * own title text stays in place.
     */
    public static void start(Activity context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(WEB_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // getStringExtra returns null for an absent extra, which replaces the "" defaults. The
        // TextUtils.isEmpty checks below treat null and "" alike.
        webTitle = getIntent().getStringExtra(WEB_TITLE);
        webUrl = getIntent().getStringExtra(WEB_URL);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        if (!TextUtils.isEmpty(webTitle)) {
            title.setText(webTitle);
        }
        back.setOnClickListener(this);
        web_view = (WebView) findViewById(R.id.web_view);
        // JavaScript and DOM storage are switched on so that pages which rely on scripts and on
        // localStorage can run.
        web_view.getSettings().setJavaScriptEnabled(true);
        web_view.getSettings().setDomStorageEnabled(true);
        web_view.setWebChromeClient(new WebChromeClient());
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external app.
        web_view.setWebViewClient(new WebViewClient());
        // When the URL is null or empty, nothing is loaded and the WebView stays blank.
        if (!TextUtils.isEmpty(webUrl)) {
            web_view.loadUrl(webUrl);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }
}
