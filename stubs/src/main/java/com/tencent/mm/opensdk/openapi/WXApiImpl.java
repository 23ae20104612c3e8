// Stand-in for the WeChat OpenSDK: plays WeChat. A PayReq is answered through the app's
// <package>.wxapi.WXPayEntryActivity, started on the main looper with the answer in its extras; a paid order is
// first reported to the merchant's server at the order's address (a prepayId that is an http URL).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

class WXApiImpl implements IWXAPI {
    private static final String EXTRA_COMMAND = "_wx_command";
    private static final String EXTRA_ERR_CODE = "_wx_err_code";
    private static final String EXTRA_PREPAY_ID = "_wx_prepay_id";
    private static final String COMMAND_PAY = "pay";

    /** The answer to every payment: -2 = the user cancelled. Only a test changes it (by reflection, 0 = paid). */
    private static int payErrCode = -2;

    private final Context context;

    WXApiImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        PayReq payReq = (PayReq) req;
        final Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(EXTRA_COMMAND, COMMAND_PAY);
        intent.putExtra(EXTRA_ERR_CODE, payErrCode);
        intent.putExtra(EXTRA_PREPAY_ID, payReq.prepayId);
        final String notify = payErrCode == 0 && payReq.prepayId != null && payReq.prepayId.startsWith("http") ? payReq.prepayId : null;
        new Thread() {
            @Override
            public void run() {
                if (notify != null) {
                    notice(notify);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                });
            }
        }.start();
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null || !COMMAND_PAY.equals(intent.getStringExtra(EXTRA_COMMAND))) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -1);
        handler.onResp(resp);
        return true;
    }

    /** The provider's notice that the order at this address is paid. */
    private static void notice(String address) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write("result_code=SUCCESS".getBytes("UTF-8"));
            android.util.Log.i("WXPay", "notice " + address + " -> " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            android.util.Log.e("WXPay", "notice failed: " + address, e);
        }
    }
}
