// Stand-in for the UnionPay payment control: plays the wallet. startPay opens uppay.PayActivity,
// which returns "pay_result" = "cancel" to the caller's onActivityResult. A paid order is first reported to the
// merchant's server at the order's address (a tn that is an http URL).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {
    private static final int REQUEST_CODE = 10;

    /** The answer to every payment: "cancel". Only a test changes it (by reflection, "success" = paid). */
    private static String payResult = "cancel";

    private UPPayAssistEx() {
    }

    /** The wallet is this stand-in, shipped inside the app. */
    public static boolean checkWalletInstalled(Context context) {
        return true;
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        final Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("pay_result", payResult);
        final Activity activity = (Activity) context;
        final String notify = "success".equals(payResult) && orderInfo != null && orderInfo.startsWith("http") ? orderInfo : null;
        if (notify == null) {
            activity.startActivityForResult(intent, REQUEST_CODE);
            return 0;
        }
        new Thread() {
            @Override
            public void run() {
                notice(notify);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.startActivityForResult(intent, REQUEST_CODE);
                    }
                });
            }
        }.start();
        return 0;
    }

    /** The provider's notice that the order at this address is paid. */
    private static void notice(String address) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write("respCode=00".getBytes("UTF-8"));
            android.util.Log.i("UPPay", "notice " + address + " -> " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            android.util.Log.e("UPPay", "notice failed: " + address, e);
        }
    }
}
