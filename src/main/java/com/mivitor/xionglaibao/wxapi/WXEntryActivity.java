/*
 * Receives the intent that WeChat sends back. onCreate passes it to WxLoginHelper's shared api
 * with this activity as the handler, then finishes at once. Requests are ignored. Only SendAuth
 * responses are forwarded, with their error code and auth code, to WxLoginHelper.onWxResponse.
 */
package com.mivitor.xionglaibao.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import app.launch.WxLoginHelper;

/**
 * The activity WeChat answers to: hands the login answer to WxLoginHelper, then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WxLoginHelper.getInstance().api.handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            WxLoginHelper.onWxResponse(resp.errCode, ((SendAuth.Resp) resp).code);
        }
    }
}
