/*
 * Resets a forgotten password in two steps: the get-code button sends the typed email so the
 * server can mail a code, and the confirm button sends email, new password and code together. Both
 * requests are built from the current field text as Gson JSON and run asynchronously through
 * Retrofit, with results shown as centered toasts. The countdown view and the get-code button swap
 * visibility: starting a send shows the countdown and hides the button, and the countdown's stop
 * callback swaps them back. Confirm only requires the three fields to be non-empty.
 */
package com.melrevik.dailymenu.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.request.RegisterForgLo;
import com.melrevik.dailymenu.request.RegisterForget;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.UserResponse;
import com.melrevik.dailymenu.ui.UserArgeeActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.DownTiemTextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, ForgetPassActivity.class);
        context.startActivity(intent);
    }

    private EditText for_email;
    private ImageView back;
    private TextView sure_ok;
    private TextView policy;
    private DownTiemTextView re_down;
    private TextView get_code;
    private EditText for_code;
    private EditText for_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget);
        initView();
    }

    private void initView() {
        for_email = (EditText) findViewById(R.id.for_email);
        back = (ImageView) findViewById(R.id.back);
        sure_ok = (TextView) findViewById(R.id.sure_ok);
        policy = (TextView) findViewById(R.id.policy);
        re_down = (DownTiemTextView) findViewById(R.id.re_down);
        get_code = (TextView) findViewById(R.id.get_code);
        for_code = (EditText) findViewById(R.id.for_code);
        for_pass = (EditText) findViewById(R.id.for_pass);
        back.setOnClickListener(this);
        policy.setOnClickListener(this);
        sure_ok.setOnClickListener(this);
        get_code.setOnClickListener(this);
        // Runs when the countdown ends; it stops a timer still marked running and puts the
        // get-code button back in place of the countdown, so another code can be requested.
        re_down.setTimeStopCallBace(new DownTiemTextView.TimeStopCallBace() {
            @Override
            public void onStop() {
                if (re_down.isRun()) {
                    re_down.stopRun();
                }
                re_down.setVisibility(View.GONE);
                get_code.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Serializes a RegisterForget built from the email field alone and posts it as UTF-8 JSON.
     */
    private void sendForgetEm() {
        RegisterForget forget = new RegisterForget(for_email.getText().toString());
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(forget)
        );
        APIUtil.getApi().sendForEmail(body).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    // For this endpoint code 0 means success. isSuccessful is checked first
                    // because Retrofit leaves body null for non-2xx replies; a 2xx reply with
                    // another code shows the body's msg.
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        ToastUtil.showInCenter(ForgetPassActivity.this, "Send successfully");
                    } else {
                        ToastUtil.showInCenter(ForgetPassActivity.this, response.body().getMsg());
                    }
                } catch (Exception e) {
                    // Parsing and null errors are only logged, so in that case the user sees no
                    // toast at all.
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Argument order follows the RegisterForgLo constructor: email, new password, code. A 2xx
     * reply with code 0 closes the screen. Any other reply shows the server's msg, from the error
     * body when the status is not 2xx.
     */
    private void forLogin() {
        RegisterForgLo forgetLogin = new RegisterForgLo(
                for_email.getText().toString(),
                for_pass.getText().toString(),
                for_code.getText().toString()
        );
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(forgetLogin)
        );
        APIUtil.getApi().forgetlogin(body).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        finish();
                    } else {
                        // On a non-2xx status Retrofit puts the payload in errorBody, which is
                        // read once as a string and parsed for its msg field.
                        ToastUtil.showInCenter(ForgetPassActivity.this, response.isSuccessful() ? response.body().getMsg()
                                : Utils.getJsonStrValue(new JSONObject(response.errorBody().string()), "msg"));
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {

            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.policy:
                UserArgeeActivity.start(this);
                break;
            case R.id.title:
                LoginActivity.start(this);
                break;
            case R.id.sure_ok:
                // All three fields must be non-empty; otherwise the tap does nothing and shows no
                // message.
                if (!TextUtils.isEmpty(for_email.getText().toString())
                        && !TextUtils.isEmpty(for_code.getText().toString())
                        && !TextUtils.isEmpty(for_pass.getText().toString())) {
                    forLogin();
                }
                break;
            case R.id.get_code:
                // An empty email ignores the tap. The countdown is reset to 60 and started before
                // the request goes out, so it runs whatever the send's outcome; a countdown still
                // running is stopped before the reset.
                if (!TextUtils.isEmpty(for_email.getText().toString())) {
                    if (re_down.isRun()) {
                        re_down.stopRun();
                    }
                    re_down.setVisibility(View.VISIBLE);
                    re_down.setTime(60);
                    re_down.beginRun();
                    get_code.setVisibility(View.GONE);

                    sendForgetEm();
                }
                break;
            default:
                break;
        }
    }
}
