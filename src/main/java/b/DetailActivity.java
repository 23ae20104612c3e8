/*
 * Shows one charging pile's details and lets the user start a charge on it through a chain of JSON
 * POST requests. Each resume, and each tap on refresh, reloads the pile detail, fills the info
 * fields and adds one row per price period; the start button acts only after that load reports
 * charge status "0". A tap first asks the server for an unpaid order: with none, a confirm dialog
 * appears, otherwise a dialog leads to that order's charging or detail screen. Confirming posts
 * startCharge, keeps the returned order number, shows a spinning countdown dialog and starts the
 * shared 90 s timer, which polls the order about every five seconds and opens the matching screen
 * once it reports charging or finished. UI work from responses is posted to handler, and the
 * expired, frozen and not-logged-in codes set Constants.isPastDue and open the password login
 * screen.
 */
package b;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;
import comcom.traffic.Token;

import fragment.Chargeunpaid;

import java.io.IOException;
import java.util.List;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import pay.DinanceChargeActivity;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.MyProgressDialog;

//桩详情
public class DetailActivity extends BaseAPPActivity implements View.OnClickListener {
    private ScrollView scrollView;
    private LinearLayout detail_ll;
    /**
     * These three point at the views of the newest price row inflated in initdata; each row
     * reassigns them, so after a load they hold only the last row's views.
     */
    private TextView time1;             //详情时间
    private TextView serviceUnitPrice;  //详情服务费
    private TextView powerUnitPrice;    //详情电费
    private TextView pindex;            //设备编号
    private TextView terminalType;      //终端类型
    private TextView chargeInterface;   //充电接口
    private TextView power;             //功率
    private TextView voltage;           //电压
    private TextView assistPowerType;   //辅助电源类型
    private TextView balance;           //账户余额
    private TextView leisure_state;     //空闲\充电中
    private LinearLayout linearLayout;
    /**
     * Its background is ps_2 when the pile reports charge status "0" and charging_btn_bg when it
     * reports "1".
     */
    private Button charging_immediately;    //立即充电、充电中
    /**
     * token is reread in onResume and pileId in initdata, so every request body carries the values
     * current at the last resume or refresh; startCharge and the polls reuse the pileId from the
     * latest load.
     */
    private String token,pileId;
    /**
     * Created with the activity on the main thread, so runnables posted here run on the UI thread,
     * where the dialogs, toasts and views may be touched.
     */
    private android.os.Handler handler = new Handler();
    private Okhttputils instanse;
    private MyProgressDialog pDialog;
    private TextView unpay_pay,unpay_text1,unpay_text2;
    /**
     * orderDialog offers an existing order, dialog asks to confirm a start, and chargingdialog
     * shows the countdown; the first two are built once in onCreate, chargingdialog is rebuilt on
     * each successful start.
     */
    private Dialog orderDialog,dialog,chargingdialog;
    /**
     * chargeOrderSn comes from startCharge and is sent by each poll; unpaysn comes from the unpaid
     * query and is handed to the screen opened from orderDialog.
     */
    private String chargeOrderSn,unpaysn;//订单号
    private String orderStatus; //1--正在充电的订单，2--充电结束的订单
    /**
     * Starts false, so a tap on the start button does nothing until a detail load has reported
     * charge status "0"; status "1" turns it off again.
     */
    private boolean ischarging=false;   //桩是否能充电
    /**
     * Points at the countdown text of the latest chargingdialog, since each start inflates a new
     * view and reassigns it before the timer starts.
     */
    private TextView chargingtext;
    /**
     * One timer serves every start: 90 s in total with a tick each second, each tick updates
     * chargingtext and some ticks send a poll for chargeOrderSn.
     */
    private CountDownTimer timer =new CountDownTimer(90 *1000, 1 * 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            //剩余时间
            int countdowntime = (int) (millisUntilFinished / 1000);
            chargingtext.setText(countdowntime+"");
            //每隔5秒调用一次接口
            if(countdowntime%5==4){
                final StationId stationId=new StationId();
                stationId.setPileId(pileId);
                stationId.setToken(token);
                stationId.setChargeOrderSn(chargeOrderSn);
                Gson gson=new Gson();
                String postJson=gson.toJson(stationId);
                // The URL ends with DensityUtil.md5Post of the exact JSON string sent as the body,
                // so both must come from the same postJson.
                instanse.poststring(Constants.Domain + "/api/pile/getChargingOrder" + DensityUtil.md5Post(postJson), postJson, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        // A failed request only shows a toast; the timer keeps running, so the
                        // next poll five seconds later tries again.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, final Response response, String json) {
                        Gson gson=new Gson();
                        final PileGetChargingOrder pileGetChargingOrder=gson.fromJson(json,PileGetChargingOrder.class);
                        String errmsg=pileGetChargingOrder.getErrmsg();
                        String status=pileGetChargingOrder.getStatus();
                        final int chargecode=pileGetChargingOrder.getErrcode();
                        if(status.equals("success")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Any order status other than "1" or "2" does nothing here, so
                                    // the countdown goes on and the next poll asks again.
                                    String ostatus=pileGetChargingOrder.getData().getOrderStatus();
                                    if(ostatus.equals("1")){
                                        //充电中
                                        // Only while the dialog is open, so a late response for the
                                        // same order cannot open a second activity. The timer is
                                        // kept, so a later start can run it again.
                                        if (chargingdialog != null && chargingdialog.isShowing()) {
                                            timer.cancel();
                                            chargingdialog.dismiss();
                                            String orderSn=pileGetChargingOrder.getData().getChargeOrder().getChargeOrderSn();
                                            Log.i("TAG", "run:---------sn----------- "+orderSn);
                                            Intent intent = new Intent(getApplicationContext(), ChargingActivity.class);
                                            intent.putExtra("sn", orderSn);
                                            startActivity(intent);
                                        }

                                    }else if(ostatus.equals("2")){
                                        //充电结束
                                        if (chargingdialog != null && chargingdialog.isShowing()) {
                                            timer.cancel();
                                            chargingdialog.dismiss();
                                            String orderSn=pileGetChargingOrder.getData().getChargeOrder().getChargeOrderSn();
                                            Log.i("TAG", "run:------2---sn----------- "+orderSn);
                                            Intent intent = new Intent(getApplicationContext(), ChargeDetailActivity.class);
                                            intent.putExtra("sn", orderSn);
                                            startActivity(intent);
                                        }
                                    }
                                }
                            });
                        }else{
                            // These three codes mean the session can no longer be used: polling
                            // stops, the global flag is set and the password login screen opens
                            // with the server's message.
                            if(chargecode==Constants.ErrorCodePastDue||chargecode==Constants.ErrorCodeFrozen || chargecode==Constants.NoLogin){
                                Constants.isPastDue=true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (chargingdialog != null) {
                                            chargingdialog.dismiss();
                                        }
                                        startActivity(new Intent(DetailActivity.this,LoginPWActivity.class));
                                        Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }else{
                                // Any other error also stops the countdown and closes the dialog,
                                // so no more polls are sent for this start.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        if (chargingdialog != null) {
                                            chargingdialog.dismiss();
                                        }
                                        Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onFinish() {
            // When 90 s pass without the order reporting "1" or "2", the dialog just closes; no
            // screen opens and no message is shown.
            if (chargingdialog != null && chargingdialog.isShowing()) {
                chargingdialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Builds views and dialogs once; no data is requested here, since onResume loads the pile
        // after token has been read.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_piledetails);
        instanse=Okhttputils.Instanse();
        scrollView=this.findViewById(R.id.scroll);
        detail_ll=this.findViewById(R.id.detail_ll);
        pindex=this.findViewById(R.id.detail_pindex);
        terminalType=this.findViewById(R.id.detail_terminalType);
        chargeInterface=this.findViewById(R.id.detail_chargeInterface);
        power=this.findViewById(R.id.detail_power);
        voltage=this.findViewById(R.id.detail_voltage);
        assistPowerType=this.findViewById(R.id.detail_assistPowerType);
        balance=this.findViewById(R.id.detail_balance);
        leisure_state = this.findViewById(R.id.detail_state);
        linearLayout=this.findViewById(R.id.detail_time_ll);
        ImageView back=this.findViewById(R.id.detail_back);
        back.setOnClickListener(this);
        ImageView refresh=this.findViewById(R.id.detail_refresh);
        refresh.setOnClickListener(this);
        charging_immediately = findViewById(R.id.charging_immediately);
        charging_immediately.setOnClickListener(this);
        // Shown until the first detail load sets the button from the pile's real charge status.
        charging_immediately.setBackgroundResource(R.mipmap.ps_2);//默认空闲
        LinearLayout p_l = this.findViewById(R.id.p_l);
        p_l.setOnClickListener(this);
        pDialog=new MyProgressDialog(this);
        ////////////设置遮罩层弹出框//////////////
        orderDialog = new Dialog(this, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(this);
        View unpayView = inflater.inflate(R.layout.dialog_unpay, null);
        orderDialog.setCanceledOnTouchOutside(false);
        orderDialog.setCancelable(false);
        unpay_text1 = unpayView.findViewById(R.id.unpay_text1);
        unpay_text1.setOnClickListener(this);
        unpay_text2 = unpayView.findViewById(R.id.unpay_text2);
        unpay_text2.setOnClickListener(this);
        unpay_pay = unpayView.findViewById(R.id.unpay_pay);//前往支付/查看详情
        unpay_pay.setOnClickListener(this);
        TextView unpay_dis = unpayView.findViewById(R.id.unpay_dis);//取消
        unpay_dis.setOnClickListener(this);
        orderDialog.setContentView(unpayView);
        //启动充电
        dialog=new Dialog(this,R.style.dialog);
        View stratChargeView= inflater.inflate(R.layout.dialog_startcharge,null);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        TextView submit=stratChargeView.findViewById(R.id.detail_submit);
        TextView cancle=stratChargeView.findViewById(R.id.detail_cancle);
        submit.setOnClickListener(this);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(stratChargeView);

    }

    /**
     * Posts the pile id and token to the detail endpoint and, on success, refreshes the button
     * state, the info texts, the status label and the price rows; the caller shows pDialog first
     * and every branch below dismisses it.
     */
    private void initdata() {
        // Read again on each load, so a pile id stored elsewhere before this screen resumes is the
        // one shown and later charged.
        pileId= (String) SPUtils.get(this,"pileId","1");
        final StationId stationId=new StationId();
        stationId.setPileId(pileId);
        stationId.setToken(token);
        Gson gson=new Gson();
        String postJson=gson.toJson(stationId);
        instanse.poststring(Constants.Domain + "/api/pile/detail" + DensityUtil.md5Post(postJson), postJson, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(DetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, final Response response, String json) {
                Gson gson=new Gson();
                final Piledetail pileBean=gson.fromJson(json,Piledetail.class);
                String errmsg=pileBean.getErrmsg();
                String status=pileBean.getStatus();
                final int pilecode=pileBean.getErrcode();
                if(status.equals("success")){
                    //请求成功
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // Clears the rows of the previous load first; without this, each
                            // refresh would append a second copy of the price rows.
                            linearLayout.removeAllViews();
                            Piledetail.DataBean pileDetailData=pileBean.getData();
                             String chargeStatus=pileDetailData.getChargeStatus();
                            Log.i("TAG", "run:-----chargeStatus---------- "+chargeStatus);
                            // "0" enables starting and "1" disables it; any other value leaves the
                            // button and ischarging as the previous load set them.
                            if(chargeStatus.equals("0")){
                                charging_immediately.setBackgroundResource(R.mipmap.ps_2);
                                ischarging=true;
                            }else if(chargeStatus.equals("1")){
                                charging_immediately.setBackgroundResource(R.drawable.charging_btn_bg);
                                ischarging=false;
                            }
                            pindex.setText(pileDetailData.getPindex());
                            terminalType.setText(pileDetailData.getTerminalType());
                            chargeInterface.setText(pileDetailData.getChargeInterface());
                            power.setText(pileDetailData.getPower());
                            voltage.setText(pileDetailData.getVoltage());
                            assistPowerType.setText(pileDetailData.getAssistPowerType());
                            balance.setText(pileDetailData.getBalance());
                            leisure_state.setText(pileDetailData.getStatusName());
                            // getStatusColor must return a string Color.parseColor accepts, such
                            // as "#RRGGBB"; otherwise it throws IllegalArgumentException.
                            leisure_state.setBackgroundColor(Color.parseColor(pileDetailData.getStatusColor()));
                            List<Piledetail.DataBean.ChargeStandardsBean> chargeStandardslist=pileDetailData.getChargeStandards();
                            // One piledetail_time row per price period, e.g. three periods give
                            // three rows; an empty list leaves the area blank.
                            for(int i=0;i<chargeStandardslist.size();i++){
                                Piledetail.DataBean.ChargeStandardsBean chargebean=chargeStandardslist.get(i);
                                View view = LayoutInflater.from(DetailActivity.this).inflate(R.layout.piledetail_time, null);
                                time1= view.findViewById(R.id.detail_time);
                                serviceUnitPrice=view.findViewById(R.id.detail_serviceUnitPrice);
                                powerUnitPrice=view.findViewById(R.id.detail_powerUnitPrice);
                                time1.setText(chargebean.getTime());
                                serviceUnitPrice.setText(chargebean.getServiceUnitPrice());
                                powerUnitPrice.setText(chargebean.getPowerUnitPrice());
                                linearLayout.addView(view);
                            }
                        }
                    });
                }else{
                    // Same session-ending codes as in the poll: set the flag, close the progress
                    // dialog and open the password login screen.
                    if(pilecode==Constants.ErrorCodePastDue||pilecode==Constants.ErrorCodeFrozen || pilecode==Constants.NoLogin){
                        Constants.isPastDue=true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                startActivity(new Intent(DetailActivity.this,LoginPWActivity.class));
                                Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else{
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read before initdata so a token saved while another screen was on top, such as after
        // logging in again, is used by this load.
        token = (String) SPUtils.get(this, "token", "");
        pDialog.show();
       initdata();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charging_immediately://立即充电
                // The unpaid query runs first so a charge is not started while another order is
                // still open.
                if(ischarging){
                    //优先判断有没有未支付的订单
                    Token token1=new Token();
                    token1.setToken(token);
                    Gson gson1=new Gson();
                    String disposeJson1=gson1.toJson(token1);
                    instanse.poststring(Constants.Domain + "/api/charge/unpaid" + DensityUtil.md5Post(disposeJson1), disposeJson1, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, final Response response, String json) {
                            Log.i("TAG", "suseff: ---------home-------------" + json);
                            Gson gson = new Gson();
                            final Chargeunpaid chargeunpaid1 = gson.fromJson(json, Chargeunpaid.class);
                            String errmsg = chargeunpaid1.getErrmsg();
                            String status = chargeunpaid1.getStatus();
                            final int homecode = chargeunpaid1.getErrcode();
                            if (status.equals("success")) {
                                //请求成功
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Stores "unpay" as 1 whenever the unpaid query succeeds,
                                        // whether or not an order came back.
                                        SPUtils.put(DetailActivity.this, "unpay", 1);
                                        Chargeunpaid.DataBean db = chargeunpaid1.getData();
                                        unpaysn = db.getChargeOrderSn();
                                        // A null or empty order number means no open order, so the
                                        // start confirmation is shown instead.
                                        if (unpaysn == null || unpaysn.equals("")) {
                                            dialog.show();
                                        } else {
                                            Log.i("TAG", "suseff: ---------chargeOrderSn-------------" + chargeOrderSn);
                                            orderStatus = db.getOrderStatus();
                                            Log.i("TAG", "suseff: ---------orderStatus-------------" + orderStatus);
                                            // With an order and a non-empty status, orderDialog
                                            // opens; for status "1" its texts switch to the
                                            // charging message and the button reads 查看, while
                                            // other statuses keep the layout's texts.
                                            if (orderStatus != null && !orderStatus.equals("")) {
                                                //有订单，显示弹框
                                                orderDialog.show();
                                                if (orderStatus.equals("1")) {
                                                    unpay_text1.setText("您的汽车正在充电");
                                                    unpay_text2.setText("您汽车正在充电，请查看详情");
                                                    unpay_pay.setText("查看");
                                                }
                                            }
                                        }
                                    }
                                });
                            }else{
                                // Only the session-ending codes show the message; any other error
                                // code shows nothing.
                                if (homecode==Constants.ErrorCodePastDue||homecode==Constants.ErrorCodeFrozen || homecode==Constants.NoLogin){
                                    Constants.isPastDue=true;
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            }
                        }
                    });
                }
                break;
            case R.id.detail_back:
                // Closing the screen lets onDestroy cancel the timer and dismiss any open dialog.
                DetailActivity.this.finish();
                break;
            case R.id.detail_refresh:
                pDialog.show();
                initdata();
                break;
            // Starts a charge on pileId; on success the order number is kept and the countdown
            // dialog and polling begin.
            case R.id.detail_submit:
                //1、启动充电
                dialog.dismiss();
                pDialog.show();
                final StationId pilestart=new StationId();
                pilestart.setPileId(pileId);
                pilestart.setToken(token);
                Gson pilestartGson=new Gson();
                String pilestartStr=pilestartGson.toJson(pilestart);
                instanse.poststring(Constants.Domain + "/api/pile/startCharge" + DensityUtil.md5Post(pilestartStr), pilestartStr, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(DetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, final Response response, String json) {
                        Gson gson=new Gson();
                        final PileStartCharge pileStartCharge=gson.fromJson(json,PileStartCharge.class);
                        String errmsg=pileStartCharge.getErrmsg();
                        String status=pileStartCharge.getStatus();
                        final int startcode=pileStartCharge.getErrcode();
                        if(status.equals("success")){
                            //返回订单号
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                    // Set before timer.start below, so the first poll already
                                    // sends this start's order number.
                                    chargeOrderSn=pileStartCharge.getData().getChargeOrderSn();
                                    // A fresh dialog and view on each start, so the timer's text
                                    // and the spinning ring belong to the current attempt.
                                    chargingdialog=new Dialog(DetailActivity.this,R.style.dialog);
                                    LayoutInflater inflater = LayoutInflater.from(DetailActivity.this);
                                    View chargingView= inflater.inflate(R.layout.dialog_charging,null);
                                    chargingdialog.setCanceledOnTouchOutside(false);
                                    chargingdialog.setCancelable(false);
                                    chargingtext=chargingView.findViewById(R.id.charging_text);
                                    ImageView ring = chargingView.findViewById(R.id.charging_ring);
                                    chargingdialog.setContentView(chargingView);
                                    // Each start runs the 90 s countdown and its polling again.
                                    if (timer != null) {
                                        timer.start();
                                    }
                                    // Spins the ring about its own center, one full turn per 3000
                                    // ms without end; the linear interpolator keeps the speed even
                                    // instead of easing at each turn.
                                    Animation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                                    rotateAnimation.setFillAfter(true);
                                    rotateAnimation.setDuration(3000);
                                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                                    LinearInterpolator lin = new LinearInterpolator();
                                    rotateAnimation.setInterpolator(lin);
                                    ring.startAnimation(rotateAnimation);
                                    chargingdialog.show();
                                }
                            });
                        }else{
                            // Session-ending codes close the progress dialog and open the password
                            // login screen, as in the other requests.
                            if(startcode==Constants.ErrorCodePastDue||startcode==Constants.ErrorCodeFrozen || startcode==Constants.NoLogin){
                                Constants.isPastDue=true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        startActivity(new Intent(DetailActivity.this,LoginPWActivity.class));
                                        Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }else{
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(DetailActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
                break;
            // Opens DinanceChargeActivity with no extras.
            case R.id.p_l:
                Intent intent = new Intent(getApplicationContext(), DinanceChargeActivity.class);
                startActivity(intent);
                break;
            case R.id.unpay_dis:
                orderDialog.dismiss();
                break;
            case R.id.unpay_pay:
                // Stores "cdunpay" as 1 before leaving for the order screen; onDestroy sets it
                // back to 0.
                SPUtils.put(this, "cdunpay", 1);
                if (orderStatus != null && !orderStatus.equals("")) {
                    // Status "2" opens the finished-order detail and "1" the live charging screen,
                    // both given unpaysn as "sn"; any other status opens nothing.
                    if (orderStatus.equals("2")) {
                        Intent intent1 = new Intent(this, ChargeDetailActivity.class);
                        Log.i("TAG", "suseff: --11-------chargeOrderSn-------------" + unpaysn);
                        intent1.putExtra("sn", unpaysn);
                        startActivity(intent1);

                    } else if (orderStatus.equals("1")) {
                        Intent intent1 = new Intent(this, ChargingActivity.class);
                        Log.i("TAG", "suseff: --22-------chargeOrderSn-------------" + unpaysn);
                        intent1.putExtra("sn", unpaysn);
                        startActivity(intent1);
                    }
                }
                // Closes the dialog in every case, including when no screen was opened.
                orderDialog.dismiss();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the flag set when an order was opened from orderDialog, so it does not stay set
        // after this screen is gone.
        SPUtils.put(this, "cdunpay", 0);
        // No poll is sent for this screen once it is gone.
        timer.cancel();
        // Only a dialog that is still showing is dismissed and set to null; one already closed
        // keeps its reference.
        if (pDialog!=null&&pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog=null;
        }
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
            dialog=null;
        }
        if (chargingdialog!=null&&chargingdialog.isShowing()) {
            chargingdialog.dismiss();
            chargingdialog=null;
        }
        if (orderDialog!=null&&orderDialog.isShowing()) {
            orderDialog.dismiss();
            orderDialog=null;
        }
    }
}
