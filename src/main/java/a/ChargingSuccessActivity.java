/*
 * Result screen whose text comes from the "amount" intent extra. If the extra equals the literal
 * in the first branch, only the PayType label is set to it. Any other non-null value goes into
 * cs_money, and PayType gets a second fixed label. Confirm closes this screen and
 * DinanceChargeActivity.
 */
package a;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import comcom.traffic.R;

import pay.DinanceChargeActivity;

import utils.AppManager;
import utils.BaseAPPActivity;

public class ChargingSuccessActivity extends BaseAPPActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargingsuccess);
        TextView payType = findViewById(R.id.PayType);
        ImageView ps_back=findViewById(R.id.ps_back);
        ps_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // A null extra leaves both text views as the layout inflated them.
        String amount = getIntent().getStringExtra("amount");
        Button ps_confirm = findViewById(R.id.ps_confirm);
        ps_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Still runs after finish(), since finish only schedules teardown.
                AppManager.getInstance().finishActivity(DinanceChargeActivity.class);
            }
        });
        TextView cs_money = findViewById(R.id.cs_money);
        if (amount != null) {
            if (amount.equals("支付成功")) {
                payType.setText("支付成功");
            } else {
                cs_money.setText(amount);
                payType.setText("充值成功");
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
            // Back finishes and returns true so the key event is consumed; other keys get the
            // default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK){
                finish();
                return true;
            }
        return super.onKeyDown(keyCode, event);
    }
}
