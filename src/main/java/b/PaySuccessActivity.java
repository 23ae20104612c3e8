/*
 * Shows a payment result read from the Chargepay JSON passed in the "json" extra: pay amount,
 * charge time and station name. The back arrow, the confirm button and the hardware back key all
 * run the same exit. When the "cdunpay" preference is 1, this screen, ChargeDetailActivity and
 * ChargingActivity are closed through AppManager. Otherwise MainActivity is started and AppManager
 * closes all its activities.
 */
package b;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.SPUtils;

/**
 * 支付成功后的页面
 */
public class PaySuccessActivity extends BaseAPPActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paysuccess);
        Intent intent = getIntent();
        // The extra must hold JSON with a data object. Gson fills Chargepay from it, and the three
        // texts come from that data.
        String json = intent.getStringExtra("json");
        Gson gson = new Gson();
        Chargepay chargepay = gson.fromJson(json, Chargepay.class);
        TextView ps_payAmount = findViewById(R.id.ps_payAmount);
        TextView ps_chargeTime = findViewById(R.id.ps_chargeTime);
        TextView ps_stationName = findViewById(R.id.ps_stationName);
        Chargepay.DataBean data = chargepay.getData();
        ps_payAmount.setText(data.getPayAmount());
        ps_chargeTime.setText(data.getChargeTime());
        ps_stationName.setText(data.getStationName());
        ImageView back = findViewById(R.id.ps_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference defaults to 0 when unset, which takes the MainActivity path. The
                // cast needs the stored value to be an Integer.
                int cdunpay = (int) SPUtils.get(PaySuccessActivity.this, "cdunpay", 0);
                if (cdunpay == 1) {
                    finish();
                    AppManager.getInstance().finishActivity(ChargeDetailActivity.class);
                    AppManager.getInstance().finishActivity(ChargingActivity.class);
                } else {
                    Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                }
            }
        });
        Button confirm = findViewById(R.id.ps_confirm);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as the back arrow, so a change to one exit path must be copied to
                // the other two.
                int cdunpay = (int) SPUtils.get(PaySuccessActivity.this, "cdunpay", 0);
                if (cdunpay == 1) {
                    finish();
                    AppManager.getInstance().finishActivity(ChargeDetailActivity.class);
                    AppManager.getInstance().finishActivity(ChargingActivity.class);
                } else {
                    Intent intent = new Intent(PaySuccessActivity.this, MainActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int cdunpay = (int) SPUtils.get(this, "cdunpay", 0);
            if (cdunpay == 1) {
                finish();
                AppManager.getInstance().finishActivity(ChargeDetailActivity.class);
                AppManager.getInstance().finishActivity(ChargingActivity.class);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishAllActivity();
            }
            // Returns true so the key is consumed and the framework's own back handling does not
            // also run after the routing above.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
