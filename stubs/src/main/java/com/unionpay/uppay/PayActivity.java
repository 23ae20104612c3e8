// Stand-in for the UnionPay payment control: the payment screen; it hands its answer back as the
// activity result (extra "pay_result") and closes.
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent data = new Intent();
        data.putExtra("pay_result", getIntent().getStringExtra("pay_result"));
        setResult(RESULT_OK, data);
        finish();
    }
}
