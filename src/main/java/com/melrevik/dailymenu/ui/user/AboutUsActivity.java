package com.melrevik.dailymenu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import org.greenrobot.eventbus.EventBus;

/**
 * Static screen that shows the contact email and the app version. Tapping the copy area puts the
 * shown email on the clipboard.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, AboutUsActivity.class);
        context.startActivity(intent);
    }

    private ImageView back;
    private EditText app_email;
    private TextView app_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        app_email = (EditText) findViewById(R.id.app_email);
        app_version = (TextView) findViewById(R.id.app_version);
        back.setOnClickListener(this);
        findViewById(R.id.email_cc).setOnClickListener(this);

        // The layout's own text is replaced only when the application holds a non-empty email.
        // Otherwise, for example before the server has sent it, the layout text stays.
        if (!TextUtils.isEmpty(BaseApplication.getInstance().getEmail())) {
            app_email.setText(BaseApplication.getInstance().getEmail());
        }
        // The version name gets a "V" prefix, so version name 1.2.0 shows as V1.2.0.
        app_version.setText("V" + Utils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.email_cc:
                Utils.copyStrToClipboradr(this, app_email.getText().toString());
                ToastUtil.show(this, "复制成功");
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
