/*
 * Runs a four-tab main screen: each tab shows one of four stacked containers, and three of them
 * load their fragment the first time they are picked. On creation, and again on each UnlockEvent,
 * it fetches level and unit lists into the application singleton. A successful level load rebuilds
 * the home fragment and checks the clipboard for an invite code. A matching code flows through
 * getCodeStatus, a confirm dialog, useInvCode, then a UserDataEvent that this same activity
 * receives to refresh the coin balance. EventBus registration in onCreate and unregistration in
 * onDestroy bound when those events can arrive.
 */
package com.melrevik.dailymenu.ui;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.UnlockEvent;
import com.melrevik.dailymenu.event.UserDataEvent;
import com.melrevik.dailymenu.model.SearchForInfo;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.request.UseInvCodeReq;
import com.melrevik.dailymenu.response.CodeCheckInfo;
import com.melrevik.dailymenu.response.CodeUserInfo;
import com.melrevik.dailymenu.response.StudyLevelInfo;
import com.melrevik.dailymenu.response.StudyUnitInfo;
import com.melrevik.dailymenu.response.UserDataResponse;
import com.melrevik.dailymenu.ui.dialog.AgreeDialog;
import com.melrevik.dailymenu.ui.dialog.CodeSuccDialog;
import com.melrevik.dailymenu.ui.dialog.CodeTipDialog;
import com.melrevik.dailymenu.ui.main.HomeFragment;
import com.melrevik.dailymenu.ui.main.ReviewFragment;
import com.melrevik.dailymenu.ui.user.UserCenterFragment;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.SharePreUtil;
import com.melrevik.dailymenu.utils.StatueBarUtils;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

import java.io.IOException;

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

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Optional overlay view toggled by showGui; it is null until initView has run.
     */
    private View  main_gui;
    private TextView main_tab_text0, main_tab_text1, main_tab_text2, main_tab_text3;
    private ImageView main_tab_img0, main_tab_img1, main_tab_img2, main_tab_img3;

    /**
     * Four stacked content containers, one per tab; exactly one is left VISIBLE by each selectTabN
     * method and the rest are GONE.
     */
    private FrameLayout main_center0, main_center1, main_center2, main_center3;
    private LinearLayout main_tab0, main_tab1, main_tab2, main_tab3;

    /**
     * Index of the tab last shown; initView sets it to 1 and each selectTabN writes its own
     * number.
     */
    private int cuIndex = 0;

    private boolean isCheckCode = false;
    private boolean isShowCodeDialog = false;

    private Fragment tabFragment0;
    /**
     * Created in initView and replaced by a new instance each time initView runs again; selectTab1
     * only creates one when this is still null.
     */
    private Fragment homeFragment;
    private Fragment reviewFragment;
    private Fragment userCenterFragment;

    /**
     * Time in milliseconds of the last back press that only showed the exit hint; it starts at 0.
     */
    private long mLastBackTime;

    /**
     * Value handed to the third tab through toCusTab and read back through getCusType; a direct
     * tap on that tab resets it to 0.
     */
    private int caiType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // EventBus registration comes before getData so that the handlers can receive events
        // raised while the first requests are in flight.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        EventBus.getDefault().register(this);
        initView();
        getData();
        // The agreement dialog appears only while the "user_argee_is" preference is false or
        // absent. Declining finishes the activity, and outside touches cannot dismiss the dialog,
        // so the user must make a choice.
        if (!SharePreUtil.getInstance().getBoolean("user_argee_is", false)) {
            AgreeDialog dialog = new AgreeDialog(MainActivity.this) {
                @Override
                public void onClickNoOK() {
                    finish();
                }
            };
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Coming back to this screen re-reads the clipboard, so a code copied in another app is
        // picked up without waiting for a reload.
        checkInviteCode();

    }

    /**
     * Both requests run in parallel; neither waits for the other, and only the level list triggers
     * the home rebuild and the clipboard check.
     */
    private void getData() {
        getLevelList();
        getUnitLis();
    }

    /**
     * 检测剪贴板中是否有8位字母数字的邀请码
     */
    private void checkInviteCode() {
        // main_tab1 serves only as the host for the delayed post; before initView has run it is
        // null and nothing is scheduled.
        if (main_tab1!=null){
            main_tab1.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The 1100 ms delay can outlast the screen, so a closing activity skips the
                    // clipboard read.
                    if (!isFinishing()) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        if (cm!=null){
                            ClipData clipData = cm.getPrimaryClip();
                            if (clipData != null) {
                                // Only the first clip item is examined; any further items are
                                // ignored.
                                ClipData.Item item = clipData.getItemAt(0);
                                if (item != null && item.getText() != null) {
                                    String clipStr = item.getText().toString().trim();
                                    if (!TextUtils.isEmpty(clipStr)) {
                                        // Only a trimmed string of exactly 8 characters reaches
                                        // the regex, so "AB12cd34" is sent to the server while
                                        // "AB12cd3" or "AB12-d34" is not.
                                        if (clipStr.length() == 8) {
                                            if (isLetterDigit(clipStr)) {
                                                getCodeStatus(clipStr);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }
                }
            }, 1100);
        }

    }


    public boolean isLetterDigit(String str) {
        // Matches one or more ASCII letters or digits from start to end; an empty string gives
        // false because of the +.
        String regex = "^[a-z0-9A-Z]+$";
        return str.matches(regex);
    }


    private void getUnitLis() {
        // Requests the unit list with the fixed argument "1".
        APIUtil.getApi().getUnitList("1").enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // Reading the body consumes the stream, so the string is the only copy
                        // available for parsing.
                        String info = response.body().string();
                        StudyUnitInfo model = new Gson().fromJson(info, StudyUnitInfo.class);
                        // Stored on the application singleton, where other screens can read it;
                        // onFailure does nothing, so a network failure leaves the stored value as
                        // it was.
                        BaseApplication.getInstance().setStudyUnitInfo(model);
                    } else {
                        String error = response.errorBody().string();
                        // The error body is parsed as a JSON object and its "msg" field is shown;
                        // a body that is not JSON raises JSONException, which is only logged.
                        JSONObject jsonObject = new JSONObject(error);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(MainActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }


    /**
     * Sends the code and the current user's id, as a string, to the server. The tip dialog opens
     * only when the response code is 0 and this screen is not closing. Confirming it redeems the
     * code the dialog passes back.
     */
    private void getCodeStatus(final String inviteCode) {
        // The user id is turned into a string by concatenation; the code goes to the server
        // exactly as read from the clipboard.
        APIUtil.getApi().getCodeStatus(inviteCode, "" + BaseApplication.getInstance().getModel().getId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        CodeCheckInfo model = new Gson().fromJson(json, CodeCheckInfo.class);
                        // Any non-zero code produces no dialog and no message, so an invalid or
                        // used code fails silently.
                        if (model.getCode() == 0 && !isFinishing()) {
                            CodeTipDialog dialog = new CodeTipDialog(MainActivity.this, inviteCode, model.getData().getCode_content()) {
                                @Override
                                public void onClickNoOK(String inviteCode) {
                                    useInvCode(inviteCode);
                                }
                            };
                            dialog.show();
                        }
                    } else {
                        String error = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(error);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(MainActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Posts the code and user id as a JSON body. On a 0 response it shows the success alert, unless
     * this screen is closing, and posts UserDataEvent. This activity receives that event itself and
     * refreshes the coin balance.
     */
    private void useInvCode(String code) {
        // The request object carries the code together with the id of the model held by the
        // application singleton at that moment.
        UseInvCodeReq req = new UseInvCodeReq(code, BaseApplication.getInstance().getModel().getId());
        // The JSON is sent as the raw request body with an explicit UTF-8 content type, not as
        // form fields.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi().useInvCode(body).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        CodeUserInfo model = new Gson().fromJson(json, CodeUserInfo.class);
                        if (model.getCode() == 0) {
                            CodeSuccDialog dialog = new CodeSuccDialog(MainActivity.this, model.getData().getAlert()) {
                                @Override
                                public void onClickNoOK() {

                                }
                            };
                            // The success event is posted even when the dialog is skipped, so the
                            // coin balance is refreshed either way.
                            if (!isFinishing()) {
                                dialog.show();
                            }
                            EventBus.getDefault().post(new UserDataEvent());
                        }
                    } else {
                        String error = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(error);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(MainActivity.this, msg);
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }


    private void getLevelList() {
        // Result drives the rest of startup: the home rebuild and the clipboard check both wait on
        // a successful response here.
        APIUtil.getApi().getLevelList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        StudyLevelInfo model = new Gson().fromJson(json, StudyLevelInfo.class);
                        // Stored before initView runs, so the new HomeFragment is created after
                        // the level info is in place.
                        BaseApplication.getInstance().setStudyLevelInfo(model);
                        // Runs initView a second time: views are looked up again and a new
                        // HomeFragment replaces the one in main_center1. Visibility and tab
                        // colours are not reset here, so the selected tab keeps its look.
                        initView();
                        // This is the first clipboard check after launch; onRestart handles later
                        // returns to the screen.
                        checkInviteCode();
                    } else {
                        String error = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(error);
                        String msg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(MainActivity.this, msg);
                    }

                } catch (IOException e) {
                    LogUtil.d("", e);
                } catch (JSONException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UnlockEvent event) {
        LogUtil.d("获取附近城市");
        if (!isFinishing()) {
            // Reloads both lists, which on success also rebuilds the home fragment and re-checks
            // the clipboard.
            getData();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UserDataEvent event) {
        getUserInfo();
    }

    private void getUserInfo() {
        // Uses an API instance built with the stored token, unlike the other requests, which call
        // getApi without arguments.
        APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getUserData().enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try {
                    // Only the coin field is copied onto the existing model, which is then stored
                    // back; every other field keeps its local value.
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        UserDataResponse userRes = response.body();
                        UserModel model = BaseApplication.getInstance().getModel();
                        model.setCoin(userRes.getData().getCoin());
                        BaseApplication.getInstance().setModel(model);
                    } else {
                        // Runs when the HTTP call succeeds with a non-zero code and shows the
                        // server's message. Any exception in this block, including one from a
                        // missing body, is logged by the broad catch.
                        ToastUtil.showInCenter(MainActivity.this, response.body().getMsg());
                    }

                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {

            }
        });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate, so events are no longer delivered once the
        // activity is destroyed.
        EventBus.getDefault().unregister(this);
    }

    private void initView() {
        main_gui = findViewById(R.id.main_gui);

        main_tab_text0 = (TextView) findViewById(R.id.main_tab_text0);
        main_tab_text1 = (TextView) findViewById(R.id.main_tab_text1);
        main_tab_text2 = (TextView) findViewById(R.id.main_tab_text2);
        main_tab_text3 = (TextView) findViewById(R.id.main_tab_text3);

        main_tab_img0 = (ImageView) findViewById(R.id.main_tab_img0);
        main_tab_img1 = (ImageView) findViewById(R.id.main_tab_img1);
        main_tab_img2 = (ImageView) findViewById(R.id.main_tab_img2);
        main_tab_img3 = (ImageView) findViewById(R.id.main_tab_img3);

        main_center0 = (FrameLayout) findViewById(R.id.main_center0);
        main_center1 = (FrameLayout) findViewById(R.id.main_center1);
        main_center2 = (FrameLayout) findViewById(R.id.main_center2);
        main_center3 = (FrameLayout) findViewById(R.id.main_center3);

        main_tab0 = (LinearLayout) findViewById(R.id.main_tab0);
        main_tab1 = (LinearLayout) findViewById(R.id.main_tab1);
        main_tab2 = (LinearLayout) findViewById(R.id.main_tab2);
        main_tab3 = (LinearLayout) findViewById(R.id.main_tab3);

        main_tab0.setOnClickListener(this);
        main_tab1.setOnClickListener(this);
        main_tab2.setOnClickListener(this);
        main_tab3.setOnClickListener(this);


        // commitAllowingStateLoss lets this run from a network callback even after the activity
        // state has been saved, at the cost of losing the change if the state is restored.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        homeFragment = HomeFragment.newInstance(false, "");
        fragmentTransaction.replace(R.id.main_center1, homeFragment);
        fragmentTransaction.commitAllowingStateLoss();
        cuIndex = 1;

    }


    public int getCusType() {
        return caiType;
    }

    /**
     * Sets the value before switching so that the third tab sees it whether it is created now or
     * already exists.
     */
    public void toCusTab(int caiType) {
        this.caiType = caiType;
        selectTab(2);
    }

    public SearchForInfo getSearchForInfo() {
        // The cast holds because homeFragment is only ever assigned HomeFragment instances; it is
        // null only if initView has not run.
        return ((HomeFragment) homeFragment).getSearchForInfo();
    }


    /**
     * Index 0 to 3 selects a tab; any other value matches no case and changes nothing.
     */
    public void selectTab(int index) {
        switch (index) {
            case 0:
                selectTab0();
                break;
            case 1:
                selectTab1();
                break;
            case 2:
                selectTab2();
                break;
            case 3:
                selectTab3();
                break;

        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_tab0:
                selectTab0();
                break;
            case R.id.main_tab1:
                selectTab1();
                break;
            case R.id.main_tab2:
                // A direct tap clears any value set by toCusTab, so the third tab opens in its
                // default mode; toCusTab is the only way to pass a non-zero value.
                caiType = 0;
                selectTab2();
                break;
            case R.id.main_tab3:
                selectTab3();
                break;

        }

    }

    /**
     * Creates the user centre fragment on first selection only; later selections just switch
     * container visibility, so the fragment keeps its state.
     */
    private void selectTab3() {
        if (userCenterFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            userCenterFragment = UserCenterFragment.newInstance();
            fragmentTransaction.replace(R.id.main_center3, userCenterFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        main_center0.setVisibility(View.GONE);
        main_center1.setVisibility(View.GONE);
        main_center2.setVisibility(View.GONE);
        main_center3.setVisibility(View.VISIBLE);

        main_tab_text0.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text1.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text2.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text3.setTextColor(getResources().getColor(R.color.black));

        main_tab_img0.setImageResource(R.drawable.main_tab0_un);
        main_tab_img1.setImageResource(R.drawable.main_tab1_un);
        main_tab_img2.setImageResource(R.drawable.main_tab2_un);
        main_tab_img3.setImageResource(R.drawable.main_tab3_se);
        cuIndex = 3;
        // Tab 3 is the only tab with a non-white status bar colour.
        StatueBarUtils.setStatusColor(this, Color.parseColor("#F9D200"));

    }

    private void selectTab2() {
        // Same lazy pattern as tab 3: the review fragment is added once, then only shown or
        // hidden.
        if (reviewFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            reviewFragment = ReviewFragment.newInstance();
            fragmentTransaction.replace(R.id.main_center2, reviewFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        main_center0.setVisibility(View.GONE);
        main_center1.setVisibility(View.GONE);
        main_center2.setVisibility(View.VISIBLE);
        main_center3.setVisibility(View.GONE);

        main_tab_text1.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text2.setTextColor(getResources().getColor(R.color.black));
        main_tab_text3.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text0.setTextColor(getResources().getColor(R.color.aaa));

        main_tab_img0.setImageResource(R.drawable.main_tab0_un);
        main_tab_img1.setImageResource(R.drawable.main_tab1_un);
        main_tab_img2.setImageResource(R.drawable.main_tab2_se);
        main_tab_img3.setImageResource(R.drawable.main_tab3_un);
        cuIndex = 2;
        StatueBarUtils.setStatusColor(this, Color.WHITE);

    }

    private void selectTab1() {
        // Normally false, because initView has already created the home fragment; this branch
        // matters only if that did not happen.
        if (homeFragment == null) {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            homeFragment = HomeFragment.newInstance(false, "");
            fragmentTransaction.replace(R.id.main_center1, homeFragment);
            fragmentTransaction.commitAllowingStateLoss();
        }
        main_center1.setVisibility(View.VISIBLE);
        main_center2.setVisibility(View.GONE);
        main_center3.setVisibility(View.GONE);
        main_center0.setVisibility(View.GONE);

        main_tab_text1.setTextColor(getResources().getColor(R.color.black));
        main_tab_text2.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text3.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text0.setTextColor(getResources().getColor(R.color.aaa));

        main_tab_img0.setImageResource(R.drawable.main_tab0_un);
        main_tab_img1.setImageResource(R.drawable.main_tab1_se);
        main_tab_img2.setImageResource(R.drawable.main_tab2_un);
        main_tab_img3.setImageResource(R.drawable.main_tab3_un);
        cuIndex = 1;
        StatueBarUtils.setStatusColor(this, Color.WHITE);

    }


    /**
     * No fragment is created for tab 0; its container shows whatever the layout puts in
     * main_center0.
     */
    private void selectTab0() {
        main_center1.setVisibility(View.GONE);
        main_center2.setVisibility(View.GONE);
        main_center3.setVisibility(View.GONE);
        main_center0.setVisibility(View.VISIBLE);

        main_tab_text1.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text2.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text3.setTextColor(getResources().getColor(R.color.aaa));
        main_tab_text0.setTextColor(getResources().getColor(R.color.black));

        main_tab_img0.setImageResource(R.drawable.main_tab0_se);
        main_tab_img1.setImageResource(R.drawable.main_tab1_un);
        main_tab_img2.setImageResource(R.drawable.main_tab2_un);
        main_tab_img3.setImageResource(R.drawable.main_tab3_un);
        cuIndex = 0;
        StatueBarUtils.setStatusColor(this, Color.WHITE);

    }

    public void showGui(boolean isShow) {
        // Guarded because callers may run before initView has looked the view up.
        if (main_gui != null)
            main_gui.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }


    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        // A first press shows the hint and records the time; a second press within 2000 ms, for
        // example 1500 ms later, falls through to the default back action. Because mLastBackTime
        // starts at 0, the very first press always shows the hint. Math.abs also lets a press
        // after the clock has moved backwards count as a new first press.
        if (Math.abs(currentTime - mLastBackTime) > 2000) {
            ToastUtil.show(MainActivity.this, "再按一次退出程序");
            mLastBackTime = currentTime;
        } else {
            super.onBackPressed();
        }

    }
}
