// Stand-in for the Alipay SDK: plays the Alipay cashier. Every order is answered with resultStatus
// "6001" (user cancelled), in the map form the SDK returns (resultStatus, result). A paid order is first
// reported to the merchant's server at the orderInfo's notify_url.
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
        if ("9000".equals(status)) {
            for (String kv : orderInfo.split("&")) {
                if (kv.startsWith("notify_url=")) {
                    try {
                        notice(java.net.URLDecoder.decode(kv.substring(11), "UTF-8"));
                    } catch (java.io.UnsupportedEncodingException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        // A paid order answers with the order it paid; a cancelled one with nothing.
        result.put("result", "9000".equals(status) ? orderInfo : "");
        return result;
    }

    /** The provider's notice that the order at this address is paid. */
    private static void notice(String address) {
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(address).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.getOutputStream().write("trade_status=TRADE_SUCCESS".getBytes("UTF-8"));
            android.util.Log.i("Alipay", "notice " + address + " -> " + c.getResponseCode());
            c.disconnect();
        } catch (java.io.IOException e) {
            android.util.Log.e("Alipay", "notice failed: " + address, e);
        }
    }
}
