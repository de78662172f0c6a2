/*
 * Shows a list of unlockable products and a banner carousel, and lets the user spend coins or buy
 * a coin pack to unlock one. Tapping a row stores it in dataBean and opens a PayTipDialog built
 * from mOptions, fetching the options first if they have not arrived. Spending coins goes straight
 * to stuUnlock. Buying a pack goes through prePay, which records the order number and opens a
 * payment page; a later PaySuccEvent runs getOrderState, which refreshes the balance and offers to
 * unlock. A Google Play billing path reports purchases through preSucc and then offers the same
 * unlock, and the activity is registered on EventBus only between onCreate and onDestroy.
 */
package com.melrevik.dailymenu.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.UnlockListAdapter;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.CloseActivityEvent;
import com.melrevik.dailymenu.event.PaySuccEvent;
import com.melrevik.dailymenu.event.UnlockEvent;
import com.melrevik.dailymenu.event.UserDataEvent;
import com.melrevik.dailymenu.manager.GooglePayManager;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.request.PaySuccReq;
import com.melrevik.dailymenu.request.PrePayReq;
import com.melrevik.dailymenu.request.StuUnlockReq;
import com.melrevik.dailymenu.response.BannerListResponse;
import com.melrevik.dailymenu.response.BaseResponse;
import com.melrevik.dailymenu.response.OrderStateInfo;
import com.melrevik.dailymenu.response.PayListResponse;
import com.melrevik.dailymenu.response.PaysuccResponse;
import com.melrevik.dailymenu.response.PrepayResponse;
import com.melrevik.dailymenu.response.UnlockListResponse;
import com.melrevik.dailymenu.response.UserDataResponse;
import com.melrevik.dailymenu.ui.CourseListActivity;
import com.melrevik.dailymenu.ui.StudyOneActivity;
import com.melrevik.dailymenu.ui.WebViewActivity;
import com.melrevik.dailymenu.ui.dialog.PayTipDialog;
import com.melrevik.dailymenu.ui.dialog.UnlockSuccDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.PayUtils;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerClickListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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
 * 购买解锁列表
 */
public class UnlockListActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {

    private ImageView back;
    private EasyRecyclerView mEasyRecyclerView;
    private UnlockListAdapter mLevAdapter;

    private Banner mBanner;
    private List<BannerListResponse.DataBean> mBannerList = new ArrayList<>();
    /**
     * Pay options from getProductList. This stays null until that call succeeds, and onItemClick
     * uses the null to decide whether it must fetch the options before showing the dialog.
     */
    private List<PayListResponse.DataBean.OptionsBean> mOptions;
    /**
     * payCoin is overwritten by two paths: getProductList sets it to the server's coin value and
     * onItemClick sets it to the tapped row's cost. payCount is the credit count of the chosen
     * option and is only used in the success dialog text.
     */
    private int payCoin, payCount;
    /**
     * The last tapped row. The dialogs shown after getProductList, preSucc and getOrderState read
     * it to unlock, so those paths expect a row to have been tapped first.
     */
    private UnlockListResponse.DataBean dataBean;
    /**
     * Server order number from prePay, later sent by preSucc. getOrderState reads the copy kept in
     * BaseApplication.orderId instead.
     */
    private String orderNum = "";
    /**
     * Intent extra key under which start stores the unlock id that onCreate reads back.
     */
    public static String UNLOCK_ID = "UNLOCK_ID";

    /**
     * 启动页面
     *
     * @param activity activity
     */
    public static void start(Activity activity, int unlockId) {
        Intent intent = new Intent(activity, UnlockListActivity.class);
        intent.putExtra(UNLOCK_ID, unlockId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request is sent, so a PaySuccEvent cannot be missed while the
        // screen is open. The matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_unlock_list);

        // Falls back to 0 when the extra is missing; the value is sent to the server as a string.
        int unlockId = getIntent().getIntExtra(UNLOCK_ID, 0);

        initView();
        // Prefetches the pay options without showing the dialog, so a later tap can open it at
        // once.
        getProductList(false);
        getUnlockList(unlockId);
        getBannerList(2);
    }

    private void initView() {
        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        //轮播图
        mBanner = findViewById(R.id.banner);
        mBanner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                // The click position is treated as one-based: position 3 reads index 2. The size
                // check skips positions past the end of the list, which also covers an empty list
                // before the banner request returns.
                int pos = position - 1;
                if (mBannerList.size() > pos) {
                    BannerListResponse.DataBean dataBean = mBannerList.get(pos);
                    // Jump 1 opens the link in a web view, 2 opens the course list with both ids,
                    // and 3 opens the study page; any other value does nothing.
                    if (dataBean.getJump() == 1) {
                        WebViewActivity.start(UnlockListActivity.this, "", dataBean.getLink());

                    } else if (dataBean.getJump() == 2) {
                        CourseListActivity.start2(UnlockListActivity.this, dataBean.getJump_id(), dataBean.getJump_detail_id());
                    } else if (dataBean.getJump() == 3) {
                        StudyOneActivity.start(UnlockListActivity.this, dataBean.getJump_id());

                    }
                }
            }
        });

        mEasyRecyclerView = (EasyRecyclerView) findViewById(R.id.qarecycle);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mEasyRecyclerView.setLayoutManager(layoutManager);
        // The adapter is subclassed inline so a row tap can reach this activity's state and
        // dialogs.
        mLevAdapter = new UnlockListAdapter(this) {
            @Override
            public void onItemClick(UnlockListResponse.DataBean dataBean) {
                UnlockListActivity.this.dataBean = dataBean;
                payCoin = dataBean.getCost();
                // If the options have not loaded, they are fetched with isShowTip true, so the
                // dialog opens for this row once they arrive.
                if (mOptions != null) {
                    showPayTip(mOptions, payCoin, dataBean);
                } else {
                    getProductList(true);
                }
            }
        };

        mEasyRecyclerView.setAdapter(mLevAdapter);
    }

    /**
     * Loads the coin pack options for the current user id. With isShowTip it also opens the dialog
     * for the stored dataBean, which is how a tap made before the options arrived is completed.
     */
    private void getProductList(final boolean isShowTip) {
        int uid = BaseApplication.getInstance().getModel().getId();
        APIUtil.getApi().getProductList(String.valueOf(uid)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Called on every response, successful or not, before the body is read.
                    hideProgress();
                    if (response.isSuccessful()) {
                        String json = response.body().string();

                        PayListResponse bean = new Gson().fromJson(json, PayListResponse.class);
                        if (bean.getCode() == 0 && bean.getData() != null) {
                            payCoin = bean.getData().getCoin();
                            mOptions = bean.getData().getOptions();
                            if (isShowTip) {
                                // Uses dataBean's cost rather than payCoin, because payCoin was
                                // just replaced by the server's coin value.
                                showPayTip(mOptions, dataBean.getCost(), dataBean);
                            }

                        } else {
                            ToastUtil.show(UnlockListActivity.this, bean.getMsg());
                        }
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Builds the dialog for one row. onUnlockLev spends coins through stuUnlock and ignores lev.
     * onPayUnlock starts a purchase only when an option was chosen.
     */
    private void showPayTip(List<PayListResponse.DataBean.OptionsBean> optionsList, int payCoin, UnlockListResponse.DataBean bean) {
        new PayTipDialog(this, optionsList, payCoin, bean.getTitle()) {

            @Override
            public void onUnlockLev(int lev) {
                //解锁课程
                stuUnlock("" + bean.getProduct_id(), bean.getProduct_type(), bean.getTitle());
            }

            @Override
            public void onPayUnlock(PayListResponse.DataBean.OptionsBean option) {
                if (option!=null){
                    // The count is kept for the later "Credits are ready" text, since prePay sends
                    // only the option id.
                    payCount = option.getCount();
                    prePay(option.getId());
                }

            }
        }.show();
    }

    /**
     * Loads the rows for the given unlock id and appends one extra row that shows the user's coin
     * balance.
     */
    private void getUnlockList(int unlockId) {
        APIUtil.getApi().getUnlockList(String.valueOf(unlockId)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgress();
                    if (response.isSuccessful()) {
                        String json = response.body().string();

                        // The JSON is parsed twice: first as BaseResponse to check the code, then
                        // as the full UnlockListResponse only on success.
                        BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                        if (baseResponse.getCode() == 0) {
                            UnlockListResponse bean = new Gson().fromJson(json, UnlockListResponse.class);

                            // The balance comes from the cached user model, not from this
                            // response.
                            int coin = BaseApplication.getInstance().getModel().getCoin();
                            List<UnlockListResponse.DataBean> dataBeans = bean.getData();
                            mLevAdapter.addAll(dataBeans);

                            // The trailing row has product id -1 and the coin balance as its cost.
                            // getUserInfo updates the adapter's last item on the assumption that
                            // this row is last, so nothing may be added after it.
                            UnlockListResponse.DataBean tmpBean = new UnlockListResponse.DataBean();
                            tmpBean.setProduct_id(-1);
                            tmpBean.setCost(coin);

                            mLevAdapter.add(tmpBean);
                        } else {
                            ToastUtil.show(UnlockListActivity.this, baseResponse.getMsg());
                        }
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    private void getBannerList(int type) {
        APIUtil.getApi().getBannerList(String.valueOf(type)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    hideProgress();
                    if (response.isSuccessful()) {
                        String json = response.body().string();

                        BaseResponse baseResponse = new Gson().fromJson(json, BaseResponse.class);
                        if (baseResponse.getCode() == 0) {
                            BannerListResponse bean = new Gson().fromJson(json, BannerListResponse.class);

                            // Replaces the list that the banner click listener indexes into, so
                            // clicks match the images just set.
                            mBannerList = bean.getData();
                            mBanner.setImageLoader(new RadioGlideImageLoader());
                            mBanner.setImages(mBannerList);
                            mBanner.isAutoPlay(true);
                            // Slides change every 4500 ms.
                            mBanner.setDelayTime(4500);
                            mBanner.setIndicatorGravity(6);
                            mBanner.start();


                        } else {
                            ToastUtil.show(UnlockListActivity.this, baseResponse.getMsg());
                        }
                    }
                } catch (IOException e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Asks the server to unlock a product for the current user with a JSON body. On code 0 it
     * notifies other screens, refreshes the coin balance and closes this screen.
     */
    private void stuUnlock(String productId, int product_type, final String title) {


        final int uid = BaseApplication.getInstance().getModel().getId();
        StuUnlockReq req = new StuUnlockReq(uid, product_type, productId);
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));
        APIUtil.getApi().stuUnlock(reqBody).enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        EventBus.getDefault().post(new UnlockEvent(title));
                        EventBus.getDefault().post(new UserDataEvent());
                        // The event carries the course list activity's class name so that screen
                        // can close itself.
                        EventBus.getDefault().post(new CloseActivityEvent(CourseListActivity.class.getName()));
                        //用户金币变化
                        getUserInfo();
                        // finish runs right after getUserInfo is queued, so that request's
                        // callback may arrive after this screen has closed.
                        finish();
                    } else {
                        // A non-zero code shows the server message in the centre of the screen. A
                        // null body throws, and the exception is caught and logged below.
                        ToastUtil.showInCenter(UnlockListActivity.this, response.body().getMsg());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Fetches the user's data with the stored token, saves the new coin count in the application's
     * user model and redraws the balance row.
     */
    private void getUserInfo() {
        UserModel userModel = BaseApplication.getInstance().getModel();
        APIUtil.getApi(userModel.getToken()).getUserData().enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        UserDataResponse resp = response.body();
                        UserModel user = BaseApplication.getInstance().getModel();
                        user.setCoin(resp.getData().getCoin());
                        //保存用户信息
                        BaseApplication.getInstance().setModel(user);

                        if (mLevAdapter != null) {
                            int coin = resp.getData().getCoin();
                            // Updates only the adapter's last item, which getUnlockList made the
                            // synthetic balance row, and redraws just that position. For example,
                            // a balance of 120 becomes that row's cost.
                            UnlockListResponse.DataBean dataBean = mLevAdapter.getItem(mLevAdapter.getCount()-1);
                            dataBean.setCost(coin);
                            mLevAdapter.notifyItemChanged(mLevAdapter.getCount()-1);
                        }

                    } else {
                        ToastUtil.showInCenter(UnlockListActivity.this, response.body().getMsg());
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

    /**
     * Creates a server order for the chosen option and the current user, sending the constant 3
     * unchanged. The response holds the order number and the info that is handed to the payment
     * page.
     */
    private void prePay(String optionId) {
        final int uid = BaseApplication.getInstance().getModel().getId();
        PrePayReq req = new PrePayReq(optionId, uid, 3);
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));

        APIUtil.getApi().prePay(reqBody).enqueue(new Callback<PrepayResponse>() {
            @Override
            public void onResponse(Call<PrepayResponse> call, Response<PrepayResponse> response) {

                try {
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        String orderId = response.body().getData().getOrder_number();
                        PrepayResponse.DataBean.InfoBean info = response.body().getData().getInfo();
                        // The order number is stored in two places. preSucc sends the field, while
                        // getOrderState reads the application copy, which stays available to the
                        // later status check.
                        orderNum = orderId;
                        BaseApplication.getInstance().orderId = orderId;
                        //跳转微信支付
                        PayUtils.openWXPayPage(UnlockListActivity.this, info);

                    } else {
                        ToastUtil.showInCenter(UnlockListActivity.this, response.body().getMsg());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<PrepayResponse> call, Throwable t) {

            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back view is wired to this listener, and it closes the screen.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * Reused for every query and cleared first, so each query asks about exactly one SKU.
     */
    private List<String> skuList = new ArrayList<>();

    //查询sku
    private void getSkuList(String sku) {
        skuList.clear();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Queries one-time in-app products, not subscriptions.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        GooglePayManager.getInstance().getBillingClient()
                .querySkuDetailsAsync(params.build(),
                        new SkuDetailsResponseListener() {
                            @Override
                            public void onSkuDetailsResponse(BillingResult billingResult,
                                                             List<SkuDetails> skuDetailsList) {
                                // Process the result.
                                if (billingResult.getResponseCode() == 0) {
                                    if (skuDetailsList != null && skuDetailsList.size() > 0) {
                                        //请求成功
                                        skuDetail = skuDetailsList.get(0);
                                        googlePay();
                                    }
                                }
                            }
                        });
    }

    /**
     * Set by getSkuList and read by googlePay when it builds the billing flow.
     */
    private SkuDetails skuDetail;

    //调起支付
    public void googlePay() {
        // Without a ready billing client the flow is not started and only a toast is shown.
        if (GooglePayManager.getInstance().isInitSucc()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();
            int responseCode = GooglePayManager.getInstance().getBillingClient()
                    .launchBillingFlow(this, flowParams)
                    .getResponseCode();

            // A non-zero launch code is shown to the user as a prefix on the message.
            if (0 != responseCode)
                ToastUtil.show(this, responseCode + ":Current region does not support Google payments");

        } else {

            ToastUtil.show(this, "Current region does not support Google payments");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchaseList) {
        // On OK with a list, each purchase is handled. A cancel shows a toast, and every other
        // code is ignored.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchaseList != null) {
            for (Purchase purchase : purchaseList) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            ToastUtil.show(this, "User cancel");
        }
    }

    /**
     * Only PURCHASED purchases are processed, so pending ones are skipped. A purchase not yet
     * acknowledged is consumed, which lets the same item be bought again, and preSucc reports it
     * either way.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()){
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                GooglePayManager.getInstance().getBillingClient().consumeAsync(consumeParams, acknowledgePurchaseResponseListener);
            }
            // The order number from the last prePay is sent with the purchase, so the server can
            // link the Play purchase to its order.
            preSucc(orderNum,  purchase);

        }
    }

    /**
     * The consume result is received but not used; reporting to the server does not wait for it.
     */
    private ConsumeResponseListener acknowledgePurchaseResponseListener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        }
    };

    /**
     * Sends the order number and the purchase's JSON, token, Play order id and signature to the
     * server. On success it shows the server's alert and offers to unlock the stored row.
     */
    private void preSucc(final String order, Purchase purchase) {
        PaySuccReq req = new PaySuccReq(order, purchase.getOriginalJson(),
                purchase.getPurchaseToken(),  purchase.getOrderId(), purchase.getSignature());
        RequestBody reqBody = RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), new Gson().toJson(req));

        APIUtil.getApi().preSucc(reqBody).enqueue(new Callback<PaysuccResponse>() {
            @Override
            public void onResponse(Call<PaysuccResponse> call, Response<PaysuccResponse> response) {
                try {
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        String alert = response.body().getData().getAlert();
                        // Confirming the dialog unlocks dataBean with the coins from this
                        // purchase.
                        new UnlockSuccDialog(UnlockListActivity.this, alert) {
                            @Override
                            public void onClickNoOK() {
                                //解锁课程
                                stuUnlock("" + dataBean.getProduct_id(), dataBean.getProduct_type(), dataBean.getTitle());
                            }
                        }.show();
                    } else {
                        ToastUtil.showInCenter(UnlockListActivity.this, response.body().getMsg());
                    }
                } catch (Exception e) {
                    LogUtil.d("", e);
                }
            }

            @Override
            public void onFailure(Call<PaysuccResponse> call, Throwable t) {

                // A network failure still calls stuUnlock for the stored row, leaving the server's
                // coin check to decide.
                stuUnlock("" + dataBean.getProduct_id(), dataBean.getProduct_type(), dataBean.getTitle());
            }
        });
    }

    // This method will be called on the MAIN thread.
    // Priority and sticky are the other arguments, but have default values.
    // See Subscribe and ThreadMode
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaySuccEvent event) {
        //支付成功 查询订单状态
        LogUtil.d("支付成功");
        // Skipped while the screen is closing, so no dialog is shown on a finishing activity.
        if (!isFinishing()) {
            getOrderState();
        }

    }

    /**
     * Checks the order saved by prePay. Status 2 counts as paid: the balance is refreshed and an
     * unlock is offered.
     */
    private void getOrderState() {
        Log.d("TAG", "pay----- getOrderState ");
        APIUtil.getApi().getOrderState(BaseApplication.getInstance().orderId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        String json = response.body().string();
                        OrderStateInfo info = new Gson().fromJson(json, OrderStateInfo.class);
                        if (info != null && info.getData() != null) {
                            // Any status other than 2 shows a not-paid toast. A null body or data
                            // shows nothing.
                            if (info.getData().getStatus() == 2) {
                                Log.d("TAG", "pay----- getUserInfo ");
                                EventBus.getDefault().post(new UserDataEvent());
                                getUserInfo();

                                // The text is built from payCount; for example, an option with
                                // count 100 gives "100 Credits are ready."
                                new UnlockSuccDialog(UnlockListActivity.this, payCount + " Credits are ready.\n Would you like to unlock the\n lessons now?") {
                                    @Override
                                    public void onClickNoOK() {
                                        //解锁课程
                                        stuUnlock("" + dataBean.getProduct_id(), dataBean.getProduct_type(), dataBean.getTitle());
                                    }
                                }.show();

                            } else {
                                ToastUtil.show(UnlockListActivity.this, "未支付");
                            }
                        }
                    } else {
                        // On an HTTP error the error body is parsed as JSON, and its "msg" field
                        // is shown. Bad JSON is caught and logged.
                        String json = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(json);
                        String errMsg = Utils.getJsonStrValue(jsonObject, "msg");
                        ToastUtil.showInCenter(UnlockListActivity.this, errMsg);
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

}
