/*
 * Signs a user in with a mobile number and a code: the get-code button asks the server to send a
 * code, and the confirm button posts number and code, storing the returned user in the application
 * and posting a LoginStatusEvent on success. Both actions are blocked until the agreement
 * checkbox, tracked in agreePro, is ticked. sendCode reads the raw body and parses it itself,
 * while userLogin lets Retrofit convert the reply to UserResponse. The countdown view and the
 * get-code button swap visibility, and the countdown's stop callback restores the button. Other
 * taps open the agreement pages, registration and password reset.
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
import com.google.gson.JsonObject;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.LoginStatusEvent;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.request.RegisterLogin;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.UserResponse;
import com.melrevik.dailymenu.ui.WebViewActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.DownTiemTextView;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    private EditText login_phone;
    private EditText login_code;
    private ImageView un_select;
    private ImageView back;
    private TextView title;
    private TextView sure_ok;
    private TextView policy;
    private TextView yinsi;
    private TextView get_code;
    private TextView forget_pass;
    private DownTiemTextView re_down;
    /**
     * Whether the agreement checkbox is ticked. It starts false, so the user must tap un_select
     * before either request is sent, and only that tap toggles it.
     */
    private boolean agreePro = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        initView();
    }

    private void initView() {
        login_phone = (EditText) findViewById(R.id.login_phone);
        login_code = (EditText) findViewById(R.id.login_code);
        un_select = (ImageView) findViewById(R.id.un_select);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        un_select.setOnClickListener(this);
        title.setOnClickListener(this);
        sure_ok = (TextView) findViewById(R.id.sure_ok);
        policy = (TextView) findViewById(R.id.policy);
        yinsi = (TextView) findViewById(R.id.yinsi);
        forget_pass = (TextView) findViewById(R.id.forget_pass);
        get_code = (TextView) findViewById(R.id.get_code);
        get_code.setOnClickListener(this);
        policy.setOnClickListener(this);
        yinsi.setOnClickListener(this);
        sure_ok.setOnClickListener(this);
        forget_pass.setOnClickListener(this);
        re_down = (DownTiemTextView) findViewById(R.id.re_down);
        // The duration is set here and again in sendCode before each run, so every countdown
        // starts from 60.
        re_down.setTime(60);
        // When the countdown ends, a timer still marked running is stopped and the get-code button
        // replaces the countdown so a new code can be requested.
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
     * Sends the typed number and code as RegisterLogin JSON. Success here means a 2xx reply with
     * code 200, not the 0 used by the password-reset screen.
     */
    private void userLogin() {
        RegisterLogin login = new RegisterLogin(login_phone.getText().toString(),
                login_code.getText().toString());
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(login)
        );
        APIUtil.getApi().login(body).enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 200) {
                        UserModel data = response.body().getData();
                        // The model is stored and the login flag set before the event is posted,
                        // so any subscriber reading the application at that moment already sees
                        // the new user.
                        BaseApplication.getInstance().setModel(data);
                        BaseApplication.getInstance().setLogin(true);
                        EventBus.getDefault().post(new LoginStatusEvent(true));
                        // The screen closes only after the event is posted; every failure path
                        // keeps it open.
                        finish();
                    } else {
                        // A non-2xx reply carries the server's msg in its error body.
                        ToastUtil.showInCenter(LoginActivity.this, response.isSuccessful() ? response.body().getMsg()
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

    /**
     * The countdown starts only after the server confirms with code 200, unlike the password-reset
     * screen, which starts it before sending.
     */
    private void sendCode(String phone, String area) {
        // Build the body with a JSON writer so the user's input is escaped
        JsonObject params = new JsonObject();
        params.addProperty("mobile", phone);
        params.addProperty("mobile_area", area);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"),
                params.toString()
        );
        APIUtil.getApi().sendCode(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                        // Code 200 hides the get-code button and restarts the countdown from 60;
                        // any other code shows the reply's msg and leaves the button visible.
                        if (baseResponse.getCode() == 200) {
                            ToastUtil.show(LoginActivity.this, "发送成功");
                            get_code.setVisibility(View.GONE);
                            if (re_down.isRun()) {
                                re_down.stopRun();
                            }
                            re_down.setTime(60);
                            re_down.setVisibility(View.VISIBLE);
                            re_down.beginRun();
                        } else {
                            ToastUtil.show(LoginActivity.this, baseResponse.getMsg());
                        }
                    } else {
                        // A non-2xx reply carries a JSON error body whose msg is shown; a body
                        // that is not JSON throws JSONException, which the catch only logs.
                        String json = response.errorBody().string();
                        JSONObject object = new JSONObject(json);
                        String msg = Utils.getJsonStrValue(object, "msg");
                        ToastUtil.showInCenter(LoginActivity.this, msg);
                    }
                } catch (Exception e) {
                    LogUtil.d("sendCode", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures show the throwable's message as a centered toast.
                ToastUtil.showInCenter(LoginActivity.this, t.getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The agreement is checked before the number; an empty number shows a prompt instead
            // of sending. The area code sent is always +86.
            case R.id.get_code:
                if (agreePro) {
                    if (!TextUtils.isEmpty(login_phone.getText().toString())) {
                        sendCode(login_phone.getText().toString(), "+86");
                    } else {
                        ToastUtil.show(this, "请先输入手机号");
                    }
                } else {
                    ToastUtil.show(this, "请勾选用户协议和隐私政策");
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.policy:
                // Opens the user agreement in the in-app web view with a title; the yinsi case
                // opens the privacy page the same way.
                WebViewActivity.start(
                        this,
                        "用户协议",
                        "https://fp.app.example/api/user_agreement"
                );
                break;
            case R.id.yinsi:
                WebViewActivity.start(
                        this,
                        "隐私政策",
                        "https://fp.app.example/api/privacy_agreement"
                );
                break;
            case R.id.title:
                RegisterActivity.start(this);
                break;
            case R.id.un_select:
                // Each tap flips the flag and sets the ticked or unticked drawable to match, so
                // the image always mirrors agreePro.
                agreePro = !agreePro;
                if (agreePro) {
                    un_select.setImageResource(R.drawable.unr_gouxuan);
                } else {
                    un_select.setImageResource(R.drawable.unr_weigouxuan);
                }
                break;
            case R.id.sure_ok:
                // Only the agreement is checked here; number and code are sent even when empty,
                // and whatever msg the server returns is shown.
                if (agreePro) {
                    userLogin();
                } else {
                    ToastUtil.show(this, "请勾选用户协议和隐私政策");
                }
                break;
            case R.id.forget_pass:
                ForgetPassActivity.start(this);
                break;
            default:
                break;
        }
    }
}
