// Stand-in for the UnionPay payment control: plays the wallet. startPay opens uppay.PayActivity,
// which returns "pay_result" = "cancel" to the caller's onActivityResult.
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
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        intent.putExtra("pay_result", payResult);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
