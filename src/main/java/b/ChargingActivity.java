/*
 * Shows a live charging session and lets the user stop it. While the activity is resumed, a
 * one-second CountDownTimer sends getChargingOrder on every tenth tick with pileId, token and sn.
 * Each reply is posted to the main-thread handler, which fills the text views, progress bar, water
 * view and three stage markers. The stop button pauses the water view and opens a confirm dialog,
 * and confirming sends stopCharge. A successful stop, or a polled order status of "2", drops the
 * timer and opens ChargeDetailActivity; expired, frozen or not-logged-in codes open the login
 * screen.
 */
package b;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;

import login.LoginPWActivity;

import me.zhouzhuo.zzhorizontalprogressbar.ZzHorizontalProgressBar;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;
import utils.WaterView;

import wight.MyProgressDialog;

public class ChargingActivity extends BaseAPPActivity implements View.OnClickListener {

    private ImageView end, two, third;
    /**
     * pileId comes from shared preferences with default "1", and token is reread on each resume.
     * sn starts as the intent extra "sn" but is replaced by the chargeOrderSn of each successful
     * poll. All three go into both request bodies.
     */
    private String pileId, token, sn;
    private ZzHorizontalProgressBar progressBar;
    private RelativeLayout relativeLayout;
    /**
     * Built with the no-argument constructor while the activity is created, so its runnables run
     * on the main thread; every network callback in this class routes its view work through it.
     */
    private Handler handler = new Handler();
    private MyProgressDialog pDialog;
    private TextView charging_chargedAmount, charging_electricCurrent,
            charging_voltage, charging_startTime, charging_chargeTime,
            charging_expectedTime, charging_surplusTime, title;
    /**
     * Counts timer ticks. It is never reset, so after a pause and resume the next poll waits until
     * the count reaches the next multiple of 10.
     */
    private int time = 0;
    private WaterView waterView;
    private Dialog dialog;
    private TextView yes, no;
    private Okhttputils instanse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charging);
        instanse = Okhttputils.Instanse();
        sn = getIntent().getStringExtra("sn");
        Log.i("TAG", "run:---------sn----------- " + sn);
        // Must run before the waterView listener below is set, because this is the call that
        // assigns waterView.
        initViw();
        title = findViewById(R.id.charging_title);
        progressBar = findViewById(R.id.hprogressbar);
        two = findViewById(R.id.charging_two);
        third = findViewById(R.id.charging_third);
        end = findViewById(R.id.charging_end);
        relativeLayout = findViewById(R.id.charing_rl);
        // Posting defers the margin math until the layout has been measured; before that getWidth
        // returns 0 and both markers would sit at the left edge. Example: width 900 gives the
        // second marker a left margin of 300 and the third 600, matching the 0.33 and 0.66
        // thresholds used when polling.
        relativeLayout.post(new Runnable() {
            @Override
            public void run() {
                int width = relativeLayout.getWidth();
                int oneThird = width / 3;
                Log.i("TAG", "onGlobalLayout:---------width-------- " + oneThird);

                RelativeLayout.LayoutParams two_params = (RelativeLayout.LayoutParams) two
                        .getLayoutParams();
                two_params.setMargins(oneThird, 0, 0, 0);
                two.setLayoutParams(two_params);
                RelativeLayout.LayoutParams three_params = (RelativeLayout.LayoutParams) third
                        .getLayoutParams();
                three_params.setMargins(width * 2 / 3, 0, 0, 0);
                third.setLayoutParams(three_params);
            }
        });
        // finish is a WaterView callback; here it only shows a toast.
        waterView.setListener(new WaterView.Listener() {
            @Override
            public void finish() {
                Toast.makeText(ChargingActivity.this, "已经满了！！！", Toast.LENGTH_SHORT).show();
            }
        });
        // The confirm dialog ignores back presses and outside touches, so the user must pick yes,
        // handled in onClick under detail_submit, or no.
        dialog = new Dialog(this, R.style.dialog);
        @SuppressLint("InflateParams") View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_stopcharge, null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        yes = view.findViewById(R.id.detail_submit);
        no = view.findViewById(R.id.detail_cancle);
        yes.setOnClickListener(this);
        // Cancelling undoes the pause that the stop button put on the water view.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                waterView.recover();
                dialog.dismiss();
            }
        });

        pDialog = new MyProgressDialog(this);
    }


    private void initViw() {
        pileId = (String) SPUtils.get(this, "pileId", "1");
        charging_chargedAmount = findViewById(R.id.charging_chargedAmount);
        charging_electricCurrent = findViewById(R.id.charging_electricCurrent);
        charging_voltage = findViewById(R.id.charging_voltage);
        charging_startTime = findViewById(R.id.charging_startTime);
        charging_chargeTime = findViewById(R.id.charging_chargeTime);
        charging_expectedTime = findViewById(R.id.charging_expectedTime);
        charging_surplusTime = findViewById(R.id.charging_surplusTime);
        Button charging_stop = findViewById(R.id.charging_stop);
        charging_stop.setOnClickListener(this);
        ImageView charging_back = findViewById(R.id.charging_back);
        charging_back.setOnClickListener(this);
        waterView = findViewById(R.id.waterview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume so that a login done on another screen is used by the next poll
        // or stop request.
        token = (String) SPUtils.get(this, "token", "");
        // timer is null once the order has ended or been stopped, so resuming after that never
        // restarts polling. start begins a fresh countdown whose first tick comes at once, but
        // that tick only polls if time is a multiple of 10.
        if (timer != null)
            timer.start();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops both polling and the tick count while the screen is hidden.
        if (timer != null)
            timer.cancel();
    }


    @Override
    public void onClick(View view) {
        // One listener serves the back arrow, the stop button and the dialog's confirm button,
        // told apart by view id.
        switch (view.getId()) {
            case R.id.charging_back:
                finish();
                break;
            case R.id.charging_stop:
                // The animation stays paused while the user decides; cancelling and a failed stop
                // request call recover to resume it.
                waterView.stop();
                dialog.show();
                break;
            case R.id.detail_submit:
                // The progress dialog is dismissed on every outcome of the request below. The
                // confirm dialog is closed only on a network failure or a success; on an error
                // reply it stays open.
                pDialog.show();
                StationId stationId = new StationId();
                stationId.setPileId(pileId);
                stationId.setToken(token);
                stationId.setChargeOrderSn(sn);
                // The body holds pileId, token and chargeOrderSn. The same JSON is passed to
                // DensityUtil.md5Post, and the result is appended to the URL.
                final String json = new Gson().toJson(stationId);
                instanse.poststring(Constants.Domain + "/api/pile/stopCharge" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                // The stop did not go through, so the animation paused by the
                                // stop button resumes, as after cancelling.
                                waterView.recover();
                                Toast.makeText(ChargingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String result) {
                        Gson gson = new Gson();
                        PileStopCharge pileStopCharge = gson.fromJson(result, PileStopCharge.class);
                        final String errmsg = pileStopCharge.getErrmsg();
                        String status = pileStopCharge.getStatus();
                        int errcode = pileStopCharge.getErrcode();
                        // Only the parsing happens in the callback; all view and navigation work
                        // is posted to the handler.
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The timer is cancelled and set to null so that neither a
                                    // queued tick nor a later onResume polls an order that has
                                    // ended.
                                    waterView.stop();
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                    }
                                    // cdunpay is reset to 0 before the detail screen opens, the
                                    // same as in the poll path when the order finishes.
                                    SPUtils.put(ChargingActivity.this, "cdunpay", 0);
                                    Intent intent = new Intent(ChargingActivity.this, ChargeDetailActivity.class);
                                    intent.putExtra("sn", sn);
                                    // The extra "from" marks this route; the poll path opens the
                                    // same screen without it.
                                    intent.putExtra("from", "ChargeDetailActivity");
                                    startActivity(intent);
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                }
                            });


                        } else {
                            // These three codes mark the session as no longer valid. isPastDue is
                            // set and the login screen is started on top, and this activity is not
                            // finished.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        startActivity(new Intent(ChargingActivity.this, LoginPWActivity.class));
                                        Toast.makeText(ChargingActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(ChargingActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs that are still showing are dismissed so their windows are not left attached to a
        // destroyed activity.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and simply finishes, like the back arrow; every other key goes to the
        // superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Polls the charging order every 10 ticks (seconds) until the order is finished
    private CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, 1 * 1000) {
        // With a 1000 ms interval and Integer.MAX_VALUE ms in total (about 24.8 days), the
        // countdown never ends in practice, so onTick fires once a second and onFinish is empty.
        @Override
        public void onTick(long l) {
            Log.i("TAG", "onTick: -------time----------" + time);
            // Ticks with time 0, 10, 20 and so on send a request; for example, ticks 1 to 9 only
            // log and count.
            if (time % 10 == 0) {
                Log.i("TAG", "onTick: ---1111111----sn)----------" + sn);
                StationId stationId = new StationId();
                stationId.setPileId(pileId);
                stationId.setToken(token);
                stationId.setChargeOrderSn(sn);
                String json = new Gson().toJson(stationId);
                // Same body layout and URL signing as the stop request, sent to getChargingOrder.
                instanse.poststring(Constants.Domain + "/api/pile/getChargingOrder" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ChargingActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, final String result) {
                        Gson gson = new Gson();
                        final PileGetChargingOrder pileGetChargingOrder = gson.fromJson(result, PileGetChargingOrder.class);
                        final String errmsg = pileGetChargingOrder.getErrmsg();
                        String status = pileGetChargingOrder.getStatus();
                        int errcode = pileGetChargingOrder.getErrcode();
                        // On success the nested data and chargeOrder objects are read at once,
                        // before the view work is posted.
                        if (status.equals("success")) {
                            final PileGetChargingOrder.DataBean dataBean = pileGetChargingOrder.getData();
                            final PileGetChargingOrder.DataBean.ChargeOrderBean chargeOrder = dataBean.getChargeOrder();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // The percentage arrives as a fraction. For example, 0.456
                                    // gives pro 45 because the int cast truncates. The fraction
                                    // drives the markers and the water height, and the whole
                                    // percent drives the text and the progress bar.
                                    final float chargePercentage = (float) chargeOrder.getChargePercentage();
                                    int pro = (int) (chargePercentage * 100);
                                    charging_chargedAmount.setText(String.valueOf(pro));


                                    Log.i("TAG", "onTick: -------pro----------" + pro);
                                    charging_electricCurrent.setText(chargeOrder.getElectricCurrent());
                                    charging_voltage.setText(chargeOrder.getVoltage());
                                    charging_startTime.setText(chargeOrder.getStartTime());
                                    // The charge-time view is filled from chargedAmount, while the
                                    // amount view above shows the percent.
                                    charging_chargeTime.setText(chargeOrder.getChargedAmount());
                                    charging_expectedTime.setText(chargeOrder.getExpectedTime());
                                    charging_surplusTime.setText(chargeOrder.getSurplusTime());
                                    title.setText(chargeOrder.getTitle());
                                    // sn is taken from the reply, so later polls, the stop request
                                    // and the detail screen all use the order number from the
                                    // server.
                                    sn = pileGetChargingOrder.getData().getChargeOrder().getChargeOrderSn();

                                    // The thresholds match the marker positions set in onCreate:
                                    // above 0.33 lights the second marker, above 0.66 the third,
                                    // and above 0.99 the end marker. Nothing sets a lit marker
                                    // back.
                                    if (chargePercentage > 0.33) {
                                        two.setImageResource(R.mipmap.charing_l_r);
                                    }
                                    if (chargePercentage > 0.66) {
                                        third.setImageResource(R.mipmap.charing_l_r);
                                    }
                                    if (chargePercentage > 0.99) {
                                        end.setImageResource(R.mipmap.charing_l_r);
                                    }
                                    progressBar.setProgress(pro);
                                    // Height is set on a further post to the water view, after the
                                    // current view updates.
                                    waterView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            waterView.setwaterheight(chargePercentage);
                                            Log.i("TAG", "onTick: -------chargePercentage----------" + chargePercentage);

                                        }
                                    });
                                    // Order status "2" ends the session: the water view stops, the
                                    // detail screen opens, and the timer is dropped so no later
                                    // tick polls again.
                                    if (dataBean.getOrderStatus().equals("2")) {
                                        waterView.stop();
                                        // This runnable is queued behind the current one, so the
                                        // timer is already cancelled and nulled by the time the
                                        // detail screen starts.
                                        handler.post(new Runnable() {
                                            @SuppressLint("CommitPrefEdits")
                                            @Override
                                            public void run() {
                                                SPUtils.put(ChargingActivity.this, "cdunpay", 0);
                                                Intent intent = new Intent(ChargingActivity.this, ChargeDetailActivity.class);
                                                intent.putExtra("sn", sn);
                                                startActivity(intent);
                                                if (dialog != null && dialog.isShowing()) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        });
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                        }
                                    }
                                }
                            });
                        } else {
                            // Same expired-session handling as stopCharge, but without the
                            // progress dialog, which polling never shows.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        startActivity(new Intent(ChargingActivity.this, LoginPWActivity.class));
                                        Toast.makeText(ChargingActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                // Any other error code only shows the server message, and polling
                                // goes on at the next tenth tick.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChargingActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }
                        }


                    }
                });

            }
            // The count goes up every tick, whether a request was sent and whatever its reply.
            time++;
        }

        @Override
        public void onFinish() {

        }
    };
}
