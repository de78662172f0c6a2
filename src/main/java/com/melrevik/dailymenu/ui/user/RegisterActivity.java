/*
 * Registers a user by email in two steps. The get-code button sends the address to the sendCode
 * endpoint, and on success swaps itself for a countdown view. The confirm button then posts email,
 * code and password to the register endpoint and closes the screen when the server returns code 0.
 * The countdown view re_down and the get_code button share one slot on screen, so each path that
 * stops the countdown also makes get_code visible again. Server messages from failed calls are
 * shown as toasts, while read or parse errors are only logged.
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
import com.melrevik.dailymenu.request.RegisterReq;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.RegResponse;
import com.melrevik.dailymenu.ui.UserArgeeActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.melrevik.dailymenu.widget.DownTiemTextView;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText re_email;
    private EditText re_code;
    private EditText re_pass;
    private TextView title;
    private ImageView back;
    private TextView sure_ok;
    private TextView policy;
    private TextView get_code;
    /**
     * Countdown shown in place of get_code after a code is sent. Its stop callback hands the slot
     * back to get_code.
     */
    private DownTiemTextView re_down;

    public static void start(Context context) {
        Intent starter = new Intent(context, RegisterActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        initView();
    }

    private void initView() {
        re_down = (DownTiemTextView) findViewById(R.id.re_down);
        re_email = (EditText) findViewById(R.id.re_email);
        re_code = (EditText) findViewById(R.id.re_code);
        re_pass = (EditText) findViewById(R.id.re_pass);
        back = (ImageView) findViewById(R.id.back);
        title = (TextView) findViewById(R.id.title);
        back.setOnClickListener(this);
        title.setOnClickListener(this);
        sure_ok = (TextView) findViewById(R.id.sure_ok);
        policy = (TextView) findViewById(R.id.policy);
        get_code = (TextView) findViewById(R.id.get_code);
        policy.setOnClickListener(this);
        sure_ok.setOnClickListener(this);
        get_code.setOnClickListener(this);

        // The length is set here and again before each beginRun in sendEmail, so every new send
        // starts from 60.
        re_down.setTime(60);
        re_down.setTimeStopCallBace(new DownTiemTextView.TimeStopCallBace() {
            @Override
            public void onStop() {
                // When the countdown finishes, it is stopped if still running and hidden, and the
                // get-code button returns so the user can ask for another code.
                if (re_down.isRun()) {
                    re_down.stopRun();
                }
                re_down.setVisibility(View.GONE);
                get_code.setVisibility(View.VISIBLE);
            }
        });
    }


    private void sendEmail(String email) {
        // Build the JSON with Gson so the address is escaped properly
        JsonObject payload = new JsonObject();
        payload.addProperty("email", email);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                payload.toString());

        // Called through getApi() without a token. The reply is read as a raw body and parsed by
        // hand, which lets the error branch read errorBody.
        APIUtil.getApi().sendCode(requestBody)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            if (response.isSuccessful()) {
                                String body = response.body().string();
                                BaseResponse res = new Gson().fromJson(body, BaseResponse.class);
                                // Code 0 means the code was sent. Any running countdown is stopped
                                // before being reset to 60 and restarted, so a second send cannot
                                // leave an old count running.
                                if (res.getCode() == 0) {
                                    ToastUtil.show(RegisterActivity.this,"Sent successfully");
                                    get_code.setVisibility(View.GONE);
                                    if (re_down.isRun())
                                        re_down.stopRun();
                                    re_down.setTime(60);
                                    re_down.setVisibility(View.VISIBLE);
                                    re_down.beginRun();
                                } else {
                                    ToastUtil.show(RegisterActivity.this,res.getMsg());
                                }
                            } else {
                                // For a non-2xx reply the error body is parsed as a JSON object
                                // and its msg field is shown centred. If the body is not JSON, the
                                // JSONException goes to the catch below and nothing is shown.
                                String body = response.errorBody().string();
                                JSONObject json = new JSONObject(body);
                                String msg = Utils.getJsonStrValue(json, "msg");
                                ToastUtil.showInCenter(RegisterActivity.this,msg);
                            }

                        } catch (Exception ex) {
                            // Any failure in reading or parsing, including a null body, is only
                            // logged and the user sees no message.
                            LogUtil.d("sendEmail", ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // On a network failure the throwable's message is shown as it is.
                        ToastUtil.showInCenter(RegisterActivity.this,t.getMessage());
                    }
                });
    }

    private void registerUser() {
        // Values are read untrimmed, because onClick has already rejected empty fields.
        String email = re_email.getText().toString();
        String code = re_code.getText().toString();
        String pass = re_pass.getText().toString();

        // The body is the Gson JSON of RegisterReq, so that class's field names become the JSON
        // keys.
        RegisterReq req = new RegisterReq(email, code, pass);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(req));

        APIUtil.getApi().register(requestBody).enqueue(new Callback<RegResponse>() {
            @Override
            public void onResponse(Call<RegResponse> call, Response<RegResponse> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        RegResponse res = response.body();

                        if (res.getCode() == 0) {
                            // Code 0 closes the screen with no toast.
                            finish();
                        } else {
                            ToastUtil.showInCenter(RegisterActivity.this,response.body().getMsg());
                        }
                    } else {
                        // Error replies are handled as in sendEmail, by showing the msg field of
                        // the JSON error body.
                        String body = response.errorBody().string();
                        JSONObject json = new JSONObject(body);
                        String msg = Utils.getJsonStrValue(json, "msg");
                        ToastUtil.showInCenter(RegisterActivity.this,msg);
                    }
                } catch (IOException e) {
                    // Only IOException and JSONException are caught here, and both are logged
                    // without a message to the user.
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<RegResponse> call, Throwable t) {
                ToastUtil.showInCenter(RegisterActivity.this, t.getMessage());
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
            case R.id.get_code:
                // With an empty email the tap does nothing and gives no prompt.
                if (TextUtils.isEmpty(re_email.getText().toString()))
                    return;
                sendEmail(re_email.getText().toString());
                break;
            case R.id.sure_ok:
                // All three fields must be non-empty, or the tap is ignored silently.
                if (TextUtils.isEmpty(re_email.getText().toString()) || TextUtils.isEmpty(re_code.getText().toString())
                        || TextUtils.isEmpty(re_pass.getText().toString()))
                    return;
                // The countdown is stopped and get_code restored before the request, so the user
                // can ask for a fresh code if registration fails.
                re_down.stopRun();
                re_down.setVisibility(View.GONE);
                get_code.setVisibility(View.VISIBLE);
                registerUser();
                break;
        }
    }
}
