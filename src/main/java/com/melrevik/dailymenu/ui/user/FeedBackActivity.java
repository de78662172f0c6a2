/*
 * Shows the contact email held by the application in an editable field and closes when the back
 * button is tapped. onCreate inflates the layout before initView looks up the views, so initView
 * must stay after setContentView or findViewById finds nothing.
 */
package com.melrevik.dailymenu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;

import org.greenrobot.eventbus.EventBus;

/**
 * Screen that shows the contact email in an editable field. Only the back button reacts to
 * clicks.
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry point used by other screens; it passes no extras, so the shown email comes only from
     * the application-wide value.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, FeedBackActivity.class);
        context.startActivity(intent);
    }

    private ImageView back;
    private EditText app_email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        app_email = (EditText) findViewById(R.id.app_email);
        back.setOnClickListener(this);

        // A null or empty application email leaves the layout's own text in place, and only a
        // non-empty value overwrites it.
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getEmail())) {
            app_email.setText(BaseApplication.getInstance().getEmail());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
