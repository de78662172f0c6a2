package com.melrevik.dailymenu.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melrevik.dailymenu.event.PaySuccEvent;
import com.melrevik.dailymenu.utils.PayUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat returns here when a payment ends. Whatever WeChat reports, the pay screens are told with a
 * PaySuccEvent and then ask the server for the order's state, which decides if it is paid.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    /** The pay_type of WeChat in the pre-order request. */
    private static final int PAY_TYPE_WX = 3;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, PayUtils.appId);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            EventBus.getDefault().post(new PaySuccEvent(PAY_TYPE_WX));
        }
        finish();
    }
}
