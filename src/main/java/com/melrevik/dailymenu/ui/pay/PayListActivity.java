/*
 * Lists the server's credit packs in a two-column grid, remembers the chosen pack's id and credit
 * count, and on confirm requests a prepay order whose order number is kept on the application
 * object before the payment page opens. A PaySuccEvent, delivered on the main thread, then makes
 * it ask the server for that order's state; status 2 refreshes the coin balance, posts a
 * UserDataEvent and shows a dialog naming the credits added. The status check depends on prePay
 * having stored the order number first, and the dialog reads payCount as it stands when the status
 * arrives.
 */
package com.melrevik.dailymenu.ui.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.melrevik.dailymenu.R;
import com.melrevik.dailymenu.adapter.PayListAdapter;
import com.melrevik.dailymenu.api.APIUtil;
import com.melrevik.dailymenu.base.BaseActivity;
import com.melrevik.dailymenu.base.BaseApplication;
import com.melrevik.dailymenu.event.PaySuccEvent;
import com.melrevik.dailymenu.event.UserDataEvent;
import com.melrevik.dailymenu.manager.GooglePayManager;
import com.melrevik.dailymenu.model.UserModel;
import com.melrevik.dailymenu.request.PrePayReq;
import com.melrevik.dailymenu.response.OrderStateInfo;
import com.melrevik.dailymenu.response.PayListResponse;
import com.melrevik.dailymenu.response.PrepayResponse;
import com.melrevik.dailymenu.response.UserDataResponse;
import com.melrevik.dailymenu.ui.dialog.UnlockSuccDialog;
import com.melrevik.dailymenu.utils.LogUtil;
import com.melrevik.dailymenu.utils.PayUtils;
import com.melrevik.dailymenu.utils.ToastUtil;
import com.melrevik.dailymenu.utils.Utils;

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
 * Serves as the click listener for both the back button and the confirm button, and onClick tells
 * them apart by view id.
 */
public class PayListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView back;
    private TextView my_coin;
    private TextView pay_selected;
    private TextView pay_sure;

    private EasyRecyclerView mEasyRecyclerView;
    private PayListAdapter mLevAdapter;

    /**
     * Credit count of the selected pack; set from the first option when the list loads and on each
     * item click, and read into the success dialog text.
     */
    private int payCount;
    /**
     * Product id sent to prePay; it stays empty until the list loads or an item is clicked, so
     * pressing confirm before then sends an empty id.
     */
    private String ipaId = "";
    private List<String> skuList = new ArrayList<>();
    private SkuDetails skuDetail;

    /**
     * Opens this screen with no extras; everything it shows comes from the cached user model or is
     * fetched after creation.
     */
    public static void start(Activity activity){
        Intent intent = new Intent(activity,PayListActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);
        // Registration must happen before any payment completes so the PaySuccEvent reaches
        // onMessageEvent; onDestroy removes it again.
        EventBus.getDefault().register(this);
        // initView must run before getProductList because the list callback writes to pay_selected
        // and mLevAdapter, which initView creates.
        initView();
        getProductList();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PaySuccEvent event) {
        LogUtil.d("支付成功");
        // A finishing activity skips the status check, so no dialog is built on a window that is
        // going away.
        if(!isFinishing()){
            Log.d("TAG","pay----- onMessageEvent PaySuccEvent");
            // getOrderState reads the order number that prePay stored on the application object.
            getOrderState();
        }
    }

    /**
     * Fetches the user's data with the stored token and copies only the coin field into the cached
     * model before showing it; a non-zero code toasts the server message, and any exception,
     * including one from a missing body, is only logged.
     */
    private void getUserInfo() {

        Call<UserDataResponse> userDataCall = APIUtil.getApi(BaseApplication.getInstance().getModel().getToken()).getUserData();
        userDataCall.enqueue(new Callback<UserDataResponse>() {
            @Override
            public void onResponse(Call<UserDataResponse> call, Response<UserDataResponse> response) {
                try{
                    if(response.isSuccessful() && response.body().getCode() == 0){
                        UserDataResponse userDataResponse = response.body();
                        UserModel model = BaseApplication.getInstance().getModel();
                        model.setCoin(userDataResponse.getData().getCoin());
                        BaseApplication.getInstance().setModel(model);
                        Log.d("TAG","pay----- coin =  " + model.getCoin());
                        // Appending an empty string turns the numeric coin into text; an int
                        // passed to setText would be read as a string resource id.
                        my_coin.setText(model.getCoin()+"");
                    }else{
                        String msg = response.body().getMsg();
                        ToastUtil.showInCenter(PayListActivity.this,msg);
                    }
                }catch (Exception e){
                    LogUtil.d("",e);
                }
            }

            @Override
            public void onFailure(Call<UserDataResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Binds the views, shows the cached coin balance before any network reply, and installs an
     * adapter whose item clicks replace the current selection.
     */
    private void initView() {
        back = findViewById(R.id.back);
        my_coin = findViewById(R.id.my_coin);
        pay_selected = findViewById(R.id.pay_selected);
        pay_sure = findViewById(R.id.pay_sure);
        back.setOnClickListener(this);
        pay_sure.setOnClickListener(this);

        my_coin.setText(BaseApplication.getInstance().getModel().getCoin()+"");

        mEasyRecyclerView = findViewById(R.id.qarecycle);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        mEasyRecyclerView.setLayoutManager(layoutManager);
        // Each click overwrites the price label, credit count and product id together, so all
        // three describe the same pack.
        mLevAdapter = new PayListAdapter(this){
            @Override
            public void onItemClick(PayListResponse.DataBean.OptionsBean info) {
                pay_selected.setText(info.getPrice()+"");
                payCount = info.getCount();
                ipaId = info.getId();
            }
        };
        mEasyRecyclerView.setAdapter(mLevAdapter);
    }

    /**
     * Requests the pack list for the current user id and parses the raw body with Gson; on code 0
     * with data the options fill the grid and the first becomes the default selection, otherwise
     * the server message is toasted.
     */
    private void getProductList() {
        int uid = BaseApplication.getInstance().getModel().getId();
        Call<ResponseBody> typeCall = APIUtil.getApi().getProductList(String.valueOf(uid));
        typeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    // The progress indicator is hidden as soon as any response arrives, before the
                    // body is read.
                    hideProgress();
                    if(response.isSuccessful()){
                        // ResponseBody.string() can be read only once and may throw IOException,
                        // which the catch below logs.
                        String result = response.body().string();
                        PayListResponse responseInfo = new Gson().fromJson(result,PayListResponse.class);
                        if(responseInfo.getCode() == 0 && responseInfo.getData()!=null){
                            int my_coin = responseInfo.getData().getCoin();
                            List<PayListResponse.DataBean.OptionsBean> list = responseInfo.getData().getOptions();
                            // With an empty list nothing is preselected, so ipaId and payCount
                            // keep their previous values, empty and 0 on first load.
                            if(list.size()>0){
                                pay_selected.setText(list.get(0).getPrice()+"");
                            }
                            mLevAdapter.addAll(list);
                            if(list.size()>0){
                                ipaId = list.get(0).getId();
                                payCount = list.get(0).getCount();
                            }
                        }else{
                            ToastUtil.show(PayListActivity.this,responseInfo.getMsg());
                        }

                    }
                }catch (IOException e){
                    LogUtil.d("",e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Looks up the order saved by prePay; status 2 takes the success path, any other status toasts
     * that it is unpaid, and an HTTP error is shown from the msg field of the error body.
     */
    private void getOrderState(){
        Log.d("TAG","pay----- getOrderState ");
        Call<ResponseBody> typeCall = APIUtil.getApi().getOrderState(BaseApplication.getInstance().orderId);
        typeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try{
                    if(response.isSuccessful()){
                        String result = response.body().string();
                        OrderStateInfo responseInfo = new Gson().fromJson(result,OrderStateInfo.class);
                        if(responseInfo!=null && responseInfo.getData()!=null){
                            if(responseInfo.getData().getStatus() == 2){
                                Log.d("TAG","pay----- getUserInfo ");
                                // getUserInfo runs asynchronously, so the shown balance may update
                                // after the dialog appears; the posted UserDataEvent lets other
                                // subscribers to that event refresh as well.
                                getUserInfo();
                                EventBus.getDefault().post(new UserDataEvent());
                                // The text uses payCount at the moment the status arrives, e.g.
                                // with a 100-credit pack selected it reads "The payment is done,
                                // and 100 Credits is added".
                                UnlockSuccDialog normalDialog = new UnlockSuccDialog(PayListActivity.this,"The payment is done, \nand " + payCount+" Credits\n is added.") {
                                    @Override
                                    public void onClickNoOK() {

                                    }
                                };
                                normalDialog.show();
                            }else{
                                ToastUtil.show(PayListActivity.this,"未支付");
                            }
                        }
                    }else {
                        // A non-2xx reply carries its JSON in errorBody; a malformed one raises
                        // JSONException, which is only logged.
                        String result = response.errorBody().string();
                        JSONObject jsonObject = new JSONObject(result);
                        String msg = Utils.getJsonStrValue(jsonObject,"msg");
                        ToastUtil.showInCenter(PayListActivity.this,msg);
                    }
                }catch (IOException e){
                    LogUtil.d("",e);
                } catch (JSONException e) {
                    LogUtil.d("",e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * Posts a JSON prepay request carrying the product id, the user id and the fixed value 3; on
     * code 0 the order number is saved for the later status check and the returned info opens the
     * payment page, otherwise the server message is shown.
     */
    private void prePay(String id) {
        int uid = BaseApplication.getInstance().getModel().getId();
        PrePayReq prePayReq = new PrePayReq(id,uid,3);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=UTF-8"),
                new Gson().toJson(prePayReq)
        );
        Call<PrepayResponse> typeCall = APIUtil.getApi().prePay(body);
        typeCall.enqueue(new Callback<PrepayResponse>() {
            @Override
            public void onResponse(Call<PrepayResponse> call, Response<PrepayResponse> response) {
                try{
                    if(response.isSuccessful() && response.body().getCode() == 0){
                        String order_number = response.body().getData().getOrder_number();
                        // Kept on the application object rather than in this activity, so
                        // getOrderState, triggered later by PaySuccEvent, can read it.
                        BaseApplication.getInstance().orderId = order_number;
                        PrepayResponse.DataBean.InfoBean info = response.body().getData().getInfo();
                        //调起微信支付
                        PayUtils.openWXPayPage(PayListActivity.this,info);
                    }else{
                        String msg = response.body().getMsg();
                        ToastUtil.showInCenter(PayListActivity.this,msg);
                    }
                }catch (Exception e){
                    LogUtil.d("",e);
                }
            }

            @Override
            public void onFailure(Call<PrepayResponse> call, Throwable t) {

            }
        });
    }

    private void getSkuList(String sku) {
        skuList.clear();
        skuList.add(sku);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        GooglePayManager.getInstance().getBillingClient().querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        // Process the result.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                                && skuDetailsList != null) {
                            if(skuDetailsList.size() >0){
                                skuDetail = skuDetailsList.get(0);
                                googlePay();
                            }
                        }
                    }
                });
    }

    /**
     * Launches the billing flow with skuDetail only when the manager reports a successful init; a
     * non-OK launch result is toasted with its code in front, e.g. a code of 3 shows "3:Current
     * region does not support Google payments".
     */
    public void googlePay() {
        if(GooglePayManager.getInstance().isInitSucc()){
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetail)
                    .build();
            BillingResult responseCode = GooglePayManager.getInstance().getBillingClient().launchBillingFlow(PayListActivity.this, billingFlowParams);
            int responseCodeValue = responseCode.getResponseCode();
            if(responseCodeValue != BillingClient.BillingResponseCode.OK){
                ToastUtil.show(this,responseCodeValue+":Current region does not support Google payments");
            }
        }else{
            ToastUtil.show(this,"Current region does not support Google payments");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // Confirm sends whatever ipaId holds at that moment, which is the first option by default
        // once the list has loaded.
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.pay_sure:
                prePay(ipaId);
                break;
        }
    }
}
