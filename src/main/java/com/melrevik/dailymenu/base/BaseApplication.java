package com.melrevik.dailymenu.base;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.response.CaiAttrInfo;
import com.melrevik.dailymenu.response.CaidanContentInfo;
import com.melrevik.dailymenu.response.StudyLevelInfo;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.utils.LogUtil;

import org.json.JSONObject;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide state. The user model and the login flag are kept in shared preferences, so a login
 * survives a restart; while logged out the model is a fresh UserModel with an empty token, never
 * null. The contact email is fetched from the server once at start-up.
 */
public class BaseApplication extends Application {

    private static BaseApplication instance;

    private UserModel model;
    private boolean isLogin;
    private String email;
    private StudyLevelInfo studyLevelInfo;
    private StudyUnitInfo studyUnitInfo;
    private CaidanContentInfo caidanContentInfo;
    private CaiAttrInfo.DataBean attrInfo;

    /**
     * The order number of the payment in progress, read by the order status query.
     */
    public String orderId;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        isLogin = prefs().getBoolean("isLogin", false);
        if (isLogin) {
            model = new Gson().fromJson(prefs().getString("model", null), UserModel.class);
        }
        if (model == null) {
            model = new UserModel();
        }
        loadEmail();
    }

    private SharedPreferences prefs() {
        return getSharedPreferences("user", MODE_PRIVATE);
    }

    /**
     * Answer shape: {"code":0,"msg":"","data":{"email":"..."}}. On any other answer the email stays
     * null and the screens keep their layout text.
     */
    private void loadEmail() {
        APIUtil.getApi().getEmail().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        JSONObject json = new JSONObject(response.body().string());
                        if (json.optInt("code", -1) == 0) {
                            email = json.getJSONObject("data").optString("email");
                        }
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LogUtil.d("", t);
            }
        });
    }

    public UserModel getModel() {
        return model;
    }

    public void setModel(UserModel model) {
        this.model = model;
        prefs().edit().putString("model", new Gson().toJson(model)).apply();
    }

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
        prefs().edit().putBoolean("isLogin", login).apply();
    }

    public String getEmail() {
        return email;
    }

    public StudyLevelInfo getStudyLevelInfo() {
        return studyLevelInfo;
    }

    public void setStudyLevelInfo(StudyLevelInfo studyLevelInfo) {
        this.studyLevelInfo = studyLevelInfo;
    }

    public StudyUnitInfo getStudyUnitInfo() {
        return studyUnitInfo;
    }

    public void setStudyUnitInfo(StudyUnitInfo studyUnitInfo) {
        this.studyUnitInfo = studyUnitInfo;
    }

    public void setCaidanContentInfo(CaidanContentInfo caidanContentInfo) {
        this.caidanContentInfo = caidanContentInfo;
    }

    public CaiAttrInfo.DataBean getAttrInfo() {
        return attrInfo;
    }

    public void setAttrInfo(CaiAttrInfo.DataBean attrInfo) {
        this.attrInfo = attrInfo;
    }
}
