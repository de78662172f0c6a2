/*
 * Shows a fixed remote agreement page in a WebView, with a back button that finishes the activity.
 * start launches it with no extras.
 */
package com.melrevik.dailymenu.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;

public class UserArgeeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back;
    private WebView web_agree;

    public static void start(Activity context) {
        Intent intent = new Intent(context, UserArgeeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userargee);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        web_agree = (WebView) findViewById(R.id.web_agree);
        // The page loads with default WebView settings, so JavaScript stays off, unlike in
        // WebViewActivity. With no WebViewClient set, the system may hand link clicks off to
        // another app instead of loading them in this view.
        web_agree.loadUrl("https://menu-service.example/api/privacy_agreement");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back) {
            finish();
        }
    }
}
