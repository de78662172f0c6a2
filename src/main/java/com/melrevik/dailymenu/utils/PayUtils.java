package com.melrevik.dailymenu.utils;

import android.app.Activity;

import com.melrevik.dailymenu.response.PrepayResponse;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Opens WeChat's payment page for a server-made pre-order. WeChat answers to
 * wxapi.WXPayEntryActivity.
 */
public class PayUtils {

    /**
     * The WeChat app id of the last payment opened; WXPayEntryActivity reads WeChat's answer with it.
     */
    public static String appId;

    /**
     * Without WeChat installed only a toast shows, and the order stays unpaid.
     */
    public static void openWXPayPage(Activity activity, PrepayResponse.DataBean.InfoBean info) {
        appId = info.getAppid();
        IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.isWXAppInstalled()) {
            ToastUtil.show(activity, "未安装微信，无法支付");
            return;
        }
        api.registerApp(appId);
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = info.getPartnerid();
        req.prepayId = info.getPrepayid();
        req.packageValue = info.getPackageValue();
        req.nonceStr = info.getNoncestr();
        req.timeStamp = info.getTimestamp();
        req.sign = info.getSign();
        api.sendReq(req);
    }
}
