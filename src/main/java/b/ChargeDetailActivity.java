/*
 * Shows one charging order, chosen by the "sn" intent extra, and lets the user pay for it.
 * onCreate builds the views and a confirm-pay dialog. Each onResume reloads token and couponid
 * from SPUtils and fetches the order again through getToken, so a coupon picked in CouponActivity
 * is reflected in the totals. Payment posts either to /api/charge/pay from the confirm dialog, or
 * to /api/charge/thirdpay, whose WeChat parameters paly hands to the SDK before it waits on
 * Constants.isPay. Network callbacks reach views only through handler.post, and the payStatus
 * field set by the detail response gates both paying and coupon selection.
 */
package b;

import a.ChargingSuccessActivity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;

import comcom.traffic.MyApplication;
import comcom.traffic.R;

import e.OrderActivity;

import java.io.IOException;
import java.lang.reflect.Field;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.DialogFromBottom;
import utils.Okhttputils;
import utils.SPUtils;

import wight.MyProgressDialog;

/**
 * Back navigation from the toolbar arrow and from the hardware key share one rule based on the
 * "cdunpay" preference, so a change to one should be mirrored in the other.
 */
public class ChargeDetailActivity extends BaseAPPActivity implements View.OnClickListener {

    private TextView cd_stationName;
    private TextView cd_chargeOrderSn;
    private TextView cd_pindex;
    private TextView cd_parkPlace;
    private TextView cd_payStatusName;
    private TextView cd_startDate;
    private TextView cd_stopReason;
    private TextView cd_endDate;
    private TextView cd_chargeTime;
    private TextView cd_chargePower;
    private TextView cd_spendMoney;
    private TextView cd_summation;
    private TextView cd_avgPowerPrice;
    private TextView cd_payAmount;

    /**
     * Created while the activity is constructed on the main thread, so runnables posted from the
     * Okhttputils listeners run on the UI thread; every view or dialog update in those listeners
     * goes through it.
     */
    private Handler handler = new Handler();
    private Okhttputils instanse;
    private Button topay;
    private String token;
    /**
     * Read in onResume after onCreate has stored "", so a newly opened screen starts with no
     * coupon unless another screen writes one into SPUtils before the user returns.
     */
    private String couponid;
    private ScrollView scrollView;
    /**
     * Last successful detail payload, written in the listener and then read inside the posted
     * runnable that fills the views.
     */
    private ChargeD.DataBean dataBean;

    /**
     * Starts as the intent extra and is replaced by the server's chargeOrderSn after each
     * successful detail load, so later pay requests use the server's value.
     */
    private String sn;
    private TextView cd_chargingMode;
    private TextView cd_startMode;
    private String payMethod = "appWechat2";
    /**
     * When this equals "ChargeDetailActivity", getToken keeps refetching until the order status is
     * "2" and retries after network errors; the intent may leave it null, which every check allows
     * for.
     */
    private String from = "";
    private TextView cd_payMode;
    private TextView cd_usableCouponCount;
    private ImageView cd_card_image;
    private TextView cd_favourableText;
    private TextView cd_CouponCount;
    private TextView cd_couponPrice;
    private TextView cd_Overtime;

    private TextView cd_OvertimeMoney;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chargedetail);
        //初始化网络请求
        instanse = Okhttputils.Instanse();
        // 默认清空couponid
        SPUtils.put(this, "couponid", "");
        Intent intent = getIntent();
        sn = intent.getStringExtra("sn");
        from = intent.getStringExtra("from");
        dialogContent = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null, false);
        //创建popupwindow
        initPopupWindow();
        // Shown until the first detail response arrives; every getToken listener path dismisses
        // it.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        ImageView back = findViewById(R.id.cd_back);
        back.setOnClickListener(this);
        /*创建确认支付dialog
         */
        dialog = new Dialog(this, R.style.dialog);
        View dialogLayout = LayoutInflater.from(this).inflate(R.layout.dialog_ispay, null);
        dialog.setContentView(dialogLayout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        // The "yes" button is routed to onClick's detail_submit case, which posts the pay request.
        yes = dialogLayout.findViewById(R.id.detail_submit);
        yes.setOnClickListener(this);
        no = dialogLayout.findViewById(R.id.detail_cancle);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        topay = findViewById(R.id.gotopay);
        topay.setOnClickListener(this);
        scrollView = findViewById(R.id.scroll);
        cd_Overtime = findViewById(R.id.cd_Overtime);
        cd_OvertimeMoney = findViewById(R.id.cd_OvertimeMoney);
        cd_stationName = findViewById(R.id.cd_stationName);
        cd_chargeOrderSn = findViewById(R.id.cd_chargeOrderSn);
        cd_pindex = findViewById(R.id.cd_pindex);
        cd_parkPlace = findViewById(R.id.cd_parkPlace);
        cd_payStatusName = findViewById(R.id.cd_payStatusName);
        cd_startDate = findViewById(R.id.cd_startDate);
        cd_stopReason = findViewById(R.id.cd_stopReason);
        cd_endDate = findViewById(R.id.cd_endDate);
        cd_chargeTime = findViewById(R.id.cd_chargeTime);
        cd_chargePower = findViewById(R.id.cd_chargePower);
        cd_spendMoney = findViewById(R.id.cd_spendMoney);
        cd_summation = findViewById(R.id.cd_summation);
        cd_favourableText = findViewById(R.id.cd_favourableText);

        cd_avgPowerPrice = findViewById(R.id.cd_avgPowerPrice);
        cd_payAmount = findViewById(R.id.cd_payAmount);
        cd_CouponCount = findViewById(R.id.cd_CouponCount);
        cd_couponPrice = findViewById(R.id.cd_couponPrice);
        cd_chargingMode = findViewById(R.id.cd_chargingMode);
        cd_startMode = findViewById(R.id.cd_startMode);
        cd_payMode = findViewById(R.id.cd_payMode);
        cd_usableCouponCount = findViewById(R.id.cd_usableCouponCount);
        // The coupon count text, the card row and the card image all lead to gotoCard, so each of
        // them opens coupons only for an unpaid order.
        cd_usableCouponCount.setOnClickListener(this);
        RelativeLayout cd_card_rl = findViewById(R.id.cd_card_rl);
        cd_card_rl.setOnClickListener(this);
        cd_card_image = findViewById(R.id.cd_card_image);
        cd_card_image.setOnClickListener(this);
    }

    private View contentView;
    private PopupWindow popupWindow;
    private Dialog dialog;
    private View dialogContent;
    private BottomSheetDialog bottomSheet;
    private DialogFromBottom dialogFromBottom;
    private TextView yes;
    private TextView no;
    private MyProgressDialog pDialog;
    private TextView camera;
    private TextView album;
    private TextView cancel;
    /**
     * Null until the first detail load, then "0" for unpaid or "1" for paid; onClick and gotoCard
     * act only on "0", so taps made before the data arrives do nothing.
     */
    private String payStatus;

    /**
     * Builds a bottom popup whose camera entry opens the confirm dialog (and so /api/charge/pay)
     * and whose album entry starts the WeChat thirdpay flow; cancel only dismisses it.
     */
    private void initPopupWindow() {
        contentView = LayoutInflater.from(this).inflate(R.layout.dialog_layout, null, false);
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //设置使其可以点击外部消失
        popupWindow.setOutsideTouchable(true);
        //设置可触摸
        popupWindow.setTouchable(true);
        //设置动画显示
        popupWindow.setAnimationStyle(R.style.MyPopWindowAnim);
        camera = contentView.findViewById(R.id.open_from_camera);
        album = contentView.findViewById(R.id.open_album);
        cancel = contentView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        album.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //微信支付
                   wxPlay();
            }
        });
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //确认支付
                dialog.show();
            }
        });
    }

    /**
     * Builds the same body as the detail request plus terminal "android" and payMethod "2". On
     * success the response goes to paly; session errors open the login screen; any other error
     * shows the server message and reloads the detail so the screen matches the server.
     */
    private void wxPlay() {
        StationId stationId = new StationId();
        stationId.setToken(token);
        stationId.setCouponId(couponid);
        stationId.setChargeOrderSn(sn);
        stationId.setTerminal("android");
        stationId.setPayMethod("2");
        String json = new Gson().toJson(stationId);
        final String md5 = DensityUtil.md5Post(json);
        // The MD5 of the exact JSON body is appended to the path. Body and hash must come from the
        // same string json, so any change to StationId's serialized form changes the URL too.
        instanse.poststring(Constants.Domain +"/api/charge/thirdpay"+ md5, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Toast.makeText(ChargeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String bodyString) {
                Gson gson = new Gson();
                WxBean wxBean = gson.fromJson(bodyString, WxBean.class);
                final String errmsg = wxBean.getErrmsg();
                final String status = wxBean.getStatus();
                final int errcode = wxBean.getErrcode();
                if (status.equals("success")) {
                    paly(wxBean);
                } else {
                    // These three codes mean the session cannot be used; the shared
                    // Constants.isPastDue flag is set before the login screen opens.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {//失效，登陆
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Intent intent = new Intent(ChargeDetailActivity.this, LoginPWActivity.class);
                                startActivity(intent);
                                Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                getToken();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Copies the seven signing fields returned by thirdpay into a PayReq and sends it through the
     * shared MyApplication.api, then waits for Constants.isPay to leave -3.
     */
    private void paly(WxBean wxBean) {
        // The -3 sentinel has to be written before sendReq: if a previous payment had left isPay
        // at 0, the wait below would end at once and show the success screen for a payment that
        // has not finished.
        Constants.isPay = -3;
        PayReq req = new PayReq();
        req.appId = wxBean.getData().getAppid();
        req.partnerId = wxBean.getData().getPartnerid();
        req.prepayId = wxBean.getData().getPrepayid();
        req.packageValue = wxBean.getData().getPackages();
        req.nonceStr = wxBean.getData().getNoncestr();
        req.timeStamp = wxBean.getData().getTimestamp();
        req.sign = wxBean.getData().getSign();
        MyApplication.api.sendReq(req);
        // 等待支付结果回调改写isPay
        while (Constants.isPay == -3) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Only 0 opens the success screen and closes this one; any other value written by the
        // result callback leaves the user here without a message.
        if (Constants.isPay == 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(ChargeDetailActivity.this, ChargingSuccessActivity.class);
                    // The "amount" extra carries a status text, not a number.
                    intent.putExtra("amount", "支付成功");
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Runs after onCreate and again on every return, for example from CouponActivity, so the
     * token, coupon and order totals are always refetched; this first fetch is what dismisses the
     * progress dialog shown in onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        token = (String) SPUtils.get(this, "token", "");
        couponid = (String) SPUtils.get(this, "couponid", "");
        getToken();
    }

    /**
     * Opens coupon selection for this order only while payStatus is "0"; paid orders and orders
     * not yet loaded are ignored.
     */
    private void gotoCard() {
        if (payStatus != null && payStatus.equals("0")) {
            Intent intent = new Intent(this, CouponActivity.class);
            intent.putExtra("sn", sn);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cd_back://back
                // With cdunpay equal to 1 the screen just closes; any other value, including the
                // default 0, opens OrderActivity and asks AppManager to finish all activities.
                int cdunpay = (int) SPUtils.get(this, "cdunpay", 0);
                if (cdunpay == 1) {
                    finish();
                } else {
                    Intent intent = new Intent(this, OrderActivity.class);
                    startActivity(intent);
                    AppManager.getInstance().finishAllActivity();
                }
                break;
            case R.id.cd_card_image://card
                gotoCard();
                break;

            case R.id.cd_card_rl:
                gotoCard();
                break;
            case R.id.cd_usableCouponCount:
                gotoCard();
                break;
            // Same request body as the detail fetch, posted to /api/charge/pay. On success the raw
            // response body is passed whole to PaySuccessActivity as the "json" extra, and this
            // screen stays open.
            case R.id.detail_submit:
                StationId stationId = new StationId();
                stationId.setToken(token);
                stationId.setCouponId(couponid);
                stationId.setChargeOrderSn(sn);
                String json = new Gson().toJson(stationId);
                final String md5 = DensityUtil.md5Post(json);
                instanse.poststring(Constants.Domain +"/api/charge/pay"+ md5, json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Toast.makeText(ChargeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, final String bodyString) {
                        Gson gson = new Gson();
                        Chargepay chargepay = gson.fromJson(bodyString, Chargepay.class);
                        final String errmsg = chargepay.getErrmsg();
                        final String status = chargepay.getStatus();
                        final int errcode = chargepay.getErrcode();
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    Intent intent = new Intent(ChargeDetailActivity.this, PaySuccessActivity.class);
                                    intent.putExtra("json", bodyString);
                                    startActivity(intent);
                                }
                            });

                        } else {
                            // Same session-error handling as wxPlay: flag, close the dialog, open
                            // login, show the server message.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {//失效，登陆
                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Intent intent = new Intent(ChargeDetailActivity.this, LoginPWActivity.class);
                                        startActivity(intent);
                                        Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            } else {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        // After any other pay error the detail is reloaded, so the
                                        // pay status and button reflect what the server now holds.
                                        getToken();
                                    }
                                });
                            }
                        }
                    }
                });

                break;
            case R.id.gotopay:
                // The confirm dialog opens only for an unpaid order; once payStatus is "1" the
                // button is grey and taps are ignored.
                if (payStatus != null && payStatus.equals("0")) {
                    dialog.show();
                }
                break;
        }

    }


    /**
     * Turns on full-screen layout for the popup and then shows it at the bottom, with no x or y
     * offset.
     */
    private void showPopWindow() {
        this.fitPopupWindowOverStatusBar(true);
        View inflate = LayoutInflater.from(this).inflate(R.layout.activity_chargedetail, null);
        popupWindow.showAtLocation(inflate, Gravity.BOTTOM, 0, 0);
    }

    /**
     * On API 21 and later, sets PopupWindow's private mLayoutInScreen field by reflection so the
     * popup may lay out over the status bar; if the field is missing or inaccessible, the stack
     * trace is printed and the popup keeps its default layout.
     */
    public void fitPopupWindowOverStatusBar(boolean needFullScreen) {
        if (Build.VERSION.SDK_INT >= 21) {
            try {
                Field mLayoutInScreen = PopupWindow.class.getDeclaredField("mLayoutInScreen");
                mLayoutInScreen.setAccessible(true);
                mLayoutInScreen.set(popupWindow, needFullScreen);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    //获取充电订单详情
    private void getToken() {
        // The coupon id is sent with the order number so the amounts the server returns already
        // reflect the selected coupon.
        StationId stationId = new StationId();
        stationId.setToken(token);
        stationId.setChargeOrderSn(sn);
        stationId.setCouponId(couponid);
        String json = new Gson().toJson(stationId);
        final String md5 = DensityUtil.md5Post(json);
        instanse.poststring(Constants.Domain +"/api/charge/detail"+ md5, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                ChargeDetailActivity.this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                            // A network error is retried, with the progress dialog shown again,
                            // only while that dialog was still up and the screen was opened with
                            // from "ChargeDetailActivity"; otherwise only the toast appears.
                            if (from != null && !TextUtils.isEmpty(from) && from.equals("ChargeDetailActivity")) {
                                getToken();
                                pDialog.show();
                            }
                        }
                        Toast.makeText(ChargeDetailActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String bodyString) {
                Gson gson = new Gson();
                ChargeD chargeD = gson.fromJson(bodyString, ChargeD.class);
                final String errmsg = chargeD.getErrmsg();
                final String status = chargeD.getStatus();
                final int errcode = chargeD.getErrcode();
                if (status.equals("success")) {
                    dataBean = chargeD.getData();
                    String orderStatus = dataBean.getOrderStatus();
                    // The data is rendered when the order status is "2" or the screen was not
                    // opened from "ChargeDetailActivity". For example, with from
                    // "ChargeDetailActivity", status "1" triggers another fetch and status "2"
                    // renders; with from null, any status renders at once.
                    if (orderStatus.equals("2") || from == null || TextUtils.isEmpty(from) || !from.equals("ChargeDetailActivity")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                // sn is taken from the response before it is displayed, so the
                                // label and later requests use the same number.
                                sn = dataBean.getChargeOrderSn();
                                cd_stationName.setText(dataBean.getStationName());
                                cd_chargeOrderSn.setText(sn);
                                cd_pindex.setText(dataBean.getPindex());
                                cd_parkPlace.setText(dataBean.getParkPlace());
                                cd_payStatusName.setText(dataBean.getPayStatusName());
                                cd_startDate.setText(dataBean.getStartDate());
                                cd_stopReason.setText(dataBean.getStopReason());
                                cd_endDate.setText(dataBean.getEndDate());
                                cd_chargeTime.setText(dataBean.getChargeTime());
                                cd_chargePower.setText(dataBean.getChargePower());
                                // View names differ from the fields they show: cd_spendMoney gets
                                // sumPowerMoney, cd_avgPowerPrice gets serviceMoney, and both
                                // cd_payAmount and cd_summation get spendMoney.
                                cd_spendMoney.setText(dataBean.getSumPowerMoney());
                                cd_avgPowerPrice.setText(dataBean.getServiceMoney());
                                cd_payAmount.setText(dataBean.getSpendMoney());
                                cd_summation.setText(dataBean.getSpendMoney());
                                cd_favourableText.setText(dataBean.getFavourableText());
                                cd_couponPrice.setText(dataBean.getCouponPrice());
                                cd_chargingMode.setText(dataBean.getChargingMode());
                                cd_Overtime.setText(dataBean.getPileTimeoutTime());
                                cd_OvertimeMoney.setText(dataBean.getPileTimeoutSumFee());

                                cd_startMode.setText(dataBean.getStartUpTerminal());
                                cd_payMode.setText(dataBean.getPayMethodName());
                                // Scrolls to the bottom after every successful load.
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                String isCoupon = dataBean.getIsCoupon();
                                // For "1" (coupon applied) the text shows the coupon price and the
                                // coupon count label is shown; for "0" it shows how many coupons
                                // can be used and hides the label; any other value leaves both as
                                // they were.
                                if (isCoupon.equals("1")) {
                                    cd_usableCouponCount.setText(dataBean.getCouponPrice());
                                    cd_CouponCount.setVisibility(View.VISIBLE);
                                } else if (isCoupon.equals("0")) {
                                    cd_usableCouponCount.setText(dataBean.getUsableCouponCount());
                                    cd_CouponCount.setVisibility(View.GONE);
                                }
                                // Stored for the pay and coupon guards. "0" colours the button
                                // blue; "1" greys it, sets the text to 已支付 and hides the card
                                // image; other values leave the button unchanged.
                                payStatus = dataBean.getPayStatus();
                                if (payStatus.equals("0")) {
                                    topay.setBackgroundColor(Color.parseColor("#4286FD"));
                                } else if (payStatus.equals("1")) {
                                    topay.setBackgroundColor(Color.parseColor("#999999"));
                                    topay.setText("已支付");
                                    cd_card_image.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else {
                        getToken();
                    }
                } else {
                    // Unlike the two pay paths, a session error here sets the flag and shows the
                    // message but does not open the login screen.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {//失效
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(ChargeDetailActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            }
        });
    }

    /**
     * Mirrors the cd_back case in onClick and returns true, so the default back handling never
     * runs for the back key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //按下的如果是BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            int cdunpay = (int) SPUtils.get(this, "cdunpay", 0);
            if (cdunpay == 1) {
                finish();
            } else {
                Intent intent = new Intent(this, OrderActivity.class);
                startActivity(intent);
                AppManager.getInstance().finishAllActivity();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Called before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Each dialog is dismissed and nulled only if it is showing; listeners that run later
        // check for null before using dialog or pDialog.
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
