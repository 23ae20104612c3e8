// Stand-in for the Alipay SDK: plays the Alipay cashier. Every order is answered with resultStatus
// "6001" (user cancelled), in the map form the SDK returns (resultStatus, result, memo).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** The answer to every order: "6001" = cancelled. Only a test changes it (by reflection, "9000" = paid). */
    private static String resultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        String status = resultStatus;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // A paid order answers with the order it paid; a cancelled one with nothing.
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "" : "用户取消");
        return result;
    }
}
