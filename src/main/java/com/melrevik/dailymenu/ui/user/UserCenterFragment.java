/*
 * Shows the user header and the settings rows, and runs logout and invitation-code redemption
 * against the API. onCreateView builds the views once and wires the clicks, then initUser draws
 * the header from the cached UserModel held by BaseApplication, which also holds the login flag,
 * token, id and coin count that every method here reads. Two EventBus events keep the header
 * current: LoginStatusEvent redraws it for the login state, and UserDataEvent refetches the coins.
 * userLogout posts the first, and useInvCode posts the second after getCodeStatus has checked the
 * code. Registration happens in onCreateView and is undone in onDestroyView, so events only arrive
 * while a view exists.
 */
package com.melrevik.dailymenu.ui.user;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.base.BaseFragment;
import com.melrevik.dailymenu.event.LoginStatusEvent;
import com.melrevik.dailymenu.event.UserDataEvent;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.request.UseInvCodeReq;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.CodeCheckInfo;
import com.melrevik.dailymenu.response.UserDataResponse;
import com.melrevik.dailymenu.ui.MainActivity;
import com.melrevik.dailymenu.ui.UserArgeeActivity;
import com.melrevik.dailymenu.ui.dialog.CodeInputDialog;
import com.melrevik.dailymenu.ui.dialog.CodeSuccDialog;
import com.melrevik.dailymenu.ui.dialog.LogoutDialog;
import com.melrevik.dailymenu.ui.pay.PayListActivity;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @Describle :用户中心模块 -- 登录过 显示头像 金币； 未登录只显示提示用户登录 。
 * -- 显式在设置中的 用户相关功能 ：反馈/收藏列表/退出登陆（退出登录需二次确认）
 */
public class UserCenterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Kept across view recreation: onCreateView inflates only while this is null, so a later
     * onCreateView reuses the same tree and initView rebinds the fields and listeners to it.
     */
    private View rootView;
    private TextView title, user_name;
    private TextView user_coin, user_collection;
    private LinearLayout set_logout, set_collection;
    private ImageView user_icon;

    public static UserCenterFragment newInstance() {
        return new UserCenterFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {

            rootView = inflater.inflate(R.layout.fragment_user_center, container, false);
        }
        initView();
        // Registers once per view, as onDestroyView unregisters. Both handlers below write to
        // views, and ThreadMode.MAIN delivers them on the UI thread.
        EventBus.getDefault().register(this);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * useInvCode posts this after a code is redeemed, so the new coin count is fetched from the
     * server instead of being computed locally.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserDataEvent event) {
        getUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(LoginStatusEvent event) {
        // getActivity() is dereferenced directly here, so this handler assumes the fragment is
        // still attached when the event arrives.
        if (!getActivity().isFinishing()) {
            if (BaseApplication.getInstance().isLogin()) {
                // Logged-in branch: the logout row appears, the clicks from the logged-out state
                // are removed, and the header shows the launcher icon cropped to a circle, the
                // unique id and the cached coins.
                set_logout.setVisibility(View.VISIBLE);
                // The name and avatar no longer open the login screen.
                user_name.setOnClickListener(null);
                user_icon.setOnClickListener(null);
                UserModel model = BaseApplication.getInstance().getModel();
                Glide.with(getActivity()).load(R.mipmap.ic_launcher).bitmapTransform(new CropCircleTransformation(getActivity())).into(user_icon);
                user_name.setText(model.getUnique_id());
                user_coin.setText("" + model.getCoin());
            } else {
                // Logged-out branch: coins are blanked, the name shows the login prompt, and both
                // the name and the avatar open the login screen without the isLogin check that
                // initUser's listeners make.
                set_logout.setVisibility(View.GONE);
                user_coin.setText("");
                user_name.setText("登陆/注册");
                user_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.start(getActivity());
                    }
                });
                user_icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.start(getActivity());
                    }
                });
            }
        }
    }

    /**
     * The listed rows all route to this fragment's onClick, which tells them apart by view id.
     * initUser must run last because it uses the views found here.
     */
    private void initView() {
        title = rootView.findViewById(R.id.title);
        user_coin = rootView.findViewById(R.id.user_coin);
        user_collection = rootView.findViewById(R.id.user_collection);
        set_logout = rootView.findViewById(R.id.set_logout);
        set_collection = rootView.findViewById(R.id.set_collection);
        user_icon = rootView.findViewById(R.id.user_icon);
        user_name = rootView.findViewById(R.id.user_name);
        set_logout.setOnClickListener(this);
        set_collection.setOnClickListener(this);
        rootView.findViewById(R.id.user_coin_la).setOnClickListener(this);
        rootView.findViewById(R.id.privacy_argee).setOnClickListener(this);
        rootView.findViewById(R.id.set_about).setOnClickListener(this);
        rootView.findViewById(R.id.set_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.set_sifang).setOnClickListener(this);
        rootView.findViewById(R.id.set_records).setOnClickListener(this);
        rootView.findViewById(R.id.set_code).setOnClickListener(this);
        initUser();
    }

    /**
     * Logged in: getUserInfo is started first, but it answers asynchronously, so the cached coin
     * count shown just below stays until the response replaces it. Logged out: the prompt, the
     * login clicks and the default avatar are set.
     */
    private void initUser() {
        if (BaseApplication.getInstance().isLogin()) {
            getUserInfo();
            set_logout.setVisibility(View.VISIBLE);
            UserModel model = BaseApplication.getInstance().getModel();
            user_name.setText(model.getUnique_id());
            user_coin.setText("" + model.getCoin());
            user_icon.setImageResource(R.mipmap.ic_launcher_round);
        } else {
            set_logout.setVisibility(View.GONE);
            user_name.setText("登陆/注册");
            user_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked again at tap time, because the listener stays attached after a login
                    // that arrives by some path other than the LoginStatusEvent handler.
                    if (!BaseApplication.getInstance().isLogin()) {
                        LoginActivity.start(getActivity());
                    }
                }
            });
            user_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!BaseApplication.getInstance().isLogin()) {
                        LoginActivity.start(getActivity());
                    }
                }
            });
            user_icon.setImageResource(R.drawable.user_def);
        }
    }

    /**
     * Fetches the current user data with the cached token. On HTTP success and body code 0 the
     * coin value is copied into the shared model, stored back with setModel, and shown, so later
     * readers of the model see the new count. Note that success here is code 0, while userLogout
     * expects 200.
     */
    private void getUserInfo() {
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getUserData().enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try {
                    // A 2xx response with a null body throws inside this try and ends in the log
                    // call below, with no message shown.
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        UserDataResponse res = response.body();
                        UserModel model = BaseApplication.getInstance().getModel();
                        model.setCoin(res.getData().getCoin());
                        BaseApplication.getInstance().setModel(model);
                        user_coin.setText(model.getCoin() + "");
                    } else {
                        // For an HTTP error Retrofit leaves body() null, so no toast appears. Only
                        // a 2xx with a nonzero code shows the server's msg.
                        if (response.body() != null)
                            ToastUtil.showInCenter(getActivity(), response.body().getMsg());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }

            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {
                // On network failure the header keeps what initUser drew from the cached model.
            }
        });
    }

    /**
     * Logs out on the server with the cached token. Success needs HTTP 2xx and body code 200. Then
     * the login flag is cleared, the id is set to -1 and LoginStatusEvent(false) is posted, which
     * this fragment's own handler receives to redraw the header. Otherwise the toast shows either
     * the body msg or the msg field parsed from the JSON error body.
     */
    private void userLogout() {
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).logout().enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {

                try {
                    if (response.isSuccessful() && response.body().getCode() == 200) {
                        BaseApplication.getInstance().setLogin(false);
                        // Only the flag and the id are reset here. The token and coin stay in the
                        // model.
                        BaseApplication.getInstance().getModel().setId(-1);
                        EventBus.getDefault().post(new LoginStatusEvent(false));
                    } else {
                        ToastUtil.showInCenter(getActivity(), response.isSuccessful() ? response.body().getMsg()
                                : Utils.getJsonStrValue(new JSONObject(response.errorBody().string()), "msg"));
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }

            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                ToastUtil.showInCenter(getActivity(), t.getMessage());

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Most rows open their screen only when Utils.checkLogin returns true. The collection row
        // tests isLogin directly, so a logged-out tap does nothing there. The agreement and about
        // rows open regardless of login.
        switch (v.getId()) {
            case R.id.user_coin_la:
                if (Utils.checkLogin(getActivity())) {//判断用户是否登陆
                    PayListActivity.start(getActivity());
                }
                break;
            case R.id.set_code: //填写邀请码
                if (Utils.checkLogin(getActivity())) {
                    // The dialog hands the entered code to onClickNoOK, which starts the two-step
                    // check and redeem sequence.
                    new CodeInputDialog(getActivity()) {
                        @Override
                        public void onClickNoOK(String code) {
                            getCodeStatus(code);
                        }
                    }.show();
                }
                break;
            case R.id.set_collection:
                if (BaseApplication.getInstance().isLogin()) {
                    UserCollectionActivity.start(getActivity());
                }
                break;
            case R.id.set_sifang:
                if (Utils.checkLogin(getActivity())) {
                    // The host activity must be a MainActivity, since its search info is passed
                    // on. No meal is preset (-1), so adding asks for the meal.
                    SifangActivity.start(getActivity(), ((MainActivity) getActivity()).getSearchForInfo(), -1);
                }
                break;
            case R.id.privacy_argee://用户协议
                UserArgeeActivity.start(getActivity());
                break;
            case R.id.set_feedback: //意见反馈

                if (Utils.checkLogin(getActivity())) {
                    FeedBackActivity.start(getActivity());
                }
                break;
            case R.id.set_records://交易记录
                if (Utils.checkLogin(getActivity())) {
                    PurchaseListActivity.start(getActivity());
                }
                break;
            case R.id.set_about: //关于我们
                AboutUsActivity.start(getActivity());
                break;

            case R.id.set_logout: //退出登录
                // Asks for confirmation first. The logout request is sent only when the dialog's
                // confirm callback fires.
                new LogoutDialog(getActivity(), "是否退出登陆") {
                    @Override
                    public void onClickNoOK() {
                        userLogout();
                    }
                }.show();
                break;
        }
    }

    /**
     * 校验邀请码
     *
     * @param code
     */
    private void getCodeStatus(String code) {
        // Step one: asks whether the code may be used, sending it with the user id as a string and
        // no token. Body code 0 moves on to useInvCode. Any other code shows the server's msg in a
        // CodeSuccDialog. An HTTP error shows the msg field of the JSON error body, and any
        // exception while reading it is logged and toasted.
        APIUtil.getApi().getCodeStatus(code, String.valueOf(BaseApplication.getInstance().getModel().getId())).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {

                    if (response.isSuccessful()) {
                        // Retrofit's ResponseBody can be read only once, so the text is kept in
                        // res and parsed by Gson from there.
                        String res = response.body().string();
                        CodeCheckInfo info = new Gson().fromJson(res, CodeCheckInfo.class);
                        if (info.getCode() == 0) {
                            useInvCode(code);
                        } else {
                            // The empty confirm callback means the dialog only displays the
                            // message. The same dialog type also carries the success text in
                            // useInvCode.
                            new CodeSuccDialog(getActivity(), info.getMsg()) {
                                @Override
                                public void onClickNoOK() {

                                }
                            }.show();
                        }
                    } else {
                        String res = response.errorBody().string();
                        JSONObject json = new JSONObject(res);

                        String msg = Utils.getJsonStrValue(json, "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                    ToastUtil.show(getActivity(), e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                ToastUtil.show(getActivity(), t.getMessage());
            }
        });
    }

    /**
     * Step two: redeems the code, sending the code and user id as a JSON body. On code 0 the
     * dialog shows the returned code_content and UserDataEvent refetches the coins. Any other body
     * code shows nothing.
     */
    private void useInvCode(String code) {

        UseInvCodeReq req = new UseInvCodeReq(code, BaseApplication.getInstance().getModel().getId());
        // Gson turns the request object into JSON, and the explicit UTF-8 media type goes with it
        // as the body's content type.
        RequestBody rqbody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi().useInvCode(rqbody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String res = response.body().string();
                        CodeCheckInfo info = new Gson().fromJson(res, CodeCheckInfo.class);
                        if (info.getCode() == 0) {
                            new CodeSuccDialog(getActivity(), info.getData().getCode_content()) {
                                @Override
                                public void onClickNoOK() {

                                }
                            }.show();
                            // This fragment receives the event itself while its view exists and
                            // refetches the coins through getUserInfo.
                            EventBus.getDefault().post(new UserDataEvent());
                        }
                    } else {
                        String res = response.errorBody().string();
                        JSONObject json = new JSONObject(res);

                        String msg = Utils.getJsonStrValue(json, "msg");
                        ToastUtil.showInCenter(getActivity(), msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }

            }

            // A network failure during redemption shows nothing to the user.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView. Events posted before the next onCreateView are
        // missed, and initUser then redraws the header from the cached model.
        EventBus.getDefault().unregister(this);

    }
}
