/*
 * Lets the user pick a recharge package and a payment channel, then pays through the WeChat,
 * Alipay or UnionPay SDK. On creation it shows a progress dialog and sends the stored token in two
 * POSTs: one fills the package grid and selects its first entry, the other shows only the channel
 * rows the server enables and preselects one of them. Taps on the grid or on channel rows update
 * order_id, amount and payMethod, and the submit button sends these in a RechargePost. Each
 * channel reports back by its own route: WeChat through a polled static flag, Alipay through
 * mHandler, UnionPay through onActivityResult, and each route opens ChargingSuccessActivity on
 * success. Server codes for expired, frozen or missing login send the user to LoginPWActivity.
 */
package pay;

import a.ChargingSuccessActivity;
import a.DCGridAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.unionpay.UPPayAssistEx;

import comcom.traffic.MyApplication;
import comcom.traffic.R;
import comcom.traffic.Token;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.MyProgressDialog;

public class DinanceChargeActivity extends BaseAPPActivity implements View.OnClickListener {
    /**
     * Created with the activity on the main thread, so handler.post moves network callback work
     * onto the UI thread before views, dialogs or toasts are touched.
     */
    private Handler handler=new Handler();
    //充值礼包列表
    private List<RechargeItems.DataBean> dataBeanList;
    private Okhttputils instanse;
    /**
     * Session token read from SharedPreferences in onCreate, defaulting to an empty string, and
     * sent in the body of every request this screen makes.
     */
    private String token;
    private LinearLayout error_ll;//网络错误时的布局
    private GridView gridView;
    private LinearLayout linearLayout;//主界面布局
    private DCGridAdapter dcGridAdapter;
    /**
     * Runs parallel to dataBeanList, one entry per package, with a single 0 for the highlighted
     * item; with four packages and the third one chosen it holds [1, 1, 0, 1].
     */
    private List<Integer> rechargeItemslist;//用于保存gw的状态 0=选中 1=未选中
    private ImageView back;//返回键
    private ImageView state_w,state_yl,state_z;//微信银联支付宝选择状态
    //微信支付宝银联布局用于控制隐藏和现实
    private RelativeLayout w_rl,yl_rl,z_rl;
    private MyProgressDialog pDialog;
    /**
     * Stays null until the channel response or a tap sets it to appWechat2, appAlipay or
     * appUnionPay; submit refuses to send while it is null.
     */
    private String payMethod=null;
    /**
     * Package id sent as rechargeTypeId; it starts as "1" and is replaced by the first package id
     * once the list loads, and by each later grid tap.
     */
    private String  order_id="1";
    /**
     * Name of the selected package, passed as the amount extra to the success screen by all three
     * payment routes.
     */
    private String amount;
    /**
     * Message.what value the Alipay thread puts on its result so mHandler can recognise it.
     */
    private static final int SDK_PAY_FLAG = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_finance_charge);
        token = (String) SPUtils.get(this, "token", "");
        instanse = Okhttputils.Instanse();
        pDialog = new MyProgressDialog(this);
        // The dialog stays up until the package list request ends; the channel request never
        // dismisses it.
        pDialog.show();
        rechargeItemslist=new ArrayList<>();
        linearLayout= findViewById(R.id.ll);
        gridView = findViewById(R.id.fc_gw);
        dcGridAdapter = new DCGridAdapter(DinanceChargeActivity.this);
        dcGridAdapter.setOnGWitemClickListener(new DCGridAdapter.OnGWitemClickListener() {
            @Override
            public void gwitemClick(int position) {
            // Rebuilds the whole flag list rather than editing one slot, so the old highlight is
            // cleared and the list length always matches the current data.
            if (dataBeanList.size()!=0)
            {
                // The tapped package becomes the one submitted and the amount shown on the success
                // screen.
                order_id = dataBeanList.get(position).getId();
                amount = dataBeanList.get(position).getName();
                rechargeItemslist=new ArrayList<>();
                for (int i=0;i<dataBeanList.size();i++)
                {
                    if (i==position)
                    {
                        rechargeItemslist.add(0);
                    }
                    else
                    {
                        rechargeItemslist.add(1);
                    }
                }
                // Pushes both lists to the adapter so the grid redraws with a single highlighted
                // item.
                dcGridAdapter.setData(dataBeanList,rechargeItemslist);
            }
            }
        });
        back = findViewById(R.id.fc_back);
        // Both the small state icons and the whole channel rows are wired to onClick, so tapping
        // either one picks the channel.
        back.setOnClickListener(this);
        state_w = findViewById(R.id.fc_state_w);
        state_w.setOnClickListener(this);
        state_yl= findViewById(R.id.fc_state_yl);
        state_yl.setOnClickListener(this);
        state_z= findViewById(R.id.fc_state_z);
        state_z.setOnClickListener(this);
        Button button= findViewById(R.id.lijichongzhi);
        button.setOnClickListener(this);
        w_rl= findViewById(R.id.m_finance_charge_w);
        w_rl.setOnClickListener(this);
        z_rl= findViewById(R.id.m_finance_charge_z);
        z_rl.setOnClickListener(this);
        yl_rl= findViewById(R.id.m_finance_charge_yl);
        yl_rl.setOnClickListener(this);
        // Requests start only after every view is bound, because their callbacks write to those
        // views.
        initData();
    }

    /**
     * Sends the same token JSON to two endpoints at once; the responses may arrive in either order
     * and each one updates only its own part of the screen.
     */
    private void initData() {
        Token tokenBody = new Token();
        tokenBody.setToken(token);
        String json = new Gson().toJson(tokenBody);
        // The URL suffix is derived from the same json string that is posted, so the body must not
        // be changed between building the suffix and sending it.
        instanse.poststring(Constants.Domain + "/api/recharge/getItems" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The null check matters because onDestroy may have cleared pDialog before
                        // this runnable runs.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(DinanceChargeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                Log.i("TAG", "suseff:-----------json-------- "+json);
                //解析json解析的是网络状态以及数据数目返回的信息的json
                Gson gson = new Gson();
                RechargeItems rechargeItems = gson.fromJson(json, RechargeItems.class);

                final String errmsg = rechargeItems.getErrmsg();
                String status = rechargeItems.getStatus();
                final int errcode = rechargeItems.getErrcode();
                // Only the exact status "success" counts as ok; any other status falls through to
                // the errcode checks.
                if (status.equals("success")) {
                    dataBeanList = rechargeItems.getData();
                    // An empty list leaves the dialog showing and the grid without an adapter, and
                    // order_id keeps its starting value "1".
                    if (dataBeanList.size()!=0) {
                        // Preselects the first package so submit has a real id and amount even if
                        // the user never taps the grid.
                        amount = dataBeanList.get(0).getName();
                        order_id = dataBeanList.get(0).getId();
                       Log.i("TAG", "suseff: ---------------------"+amount);
                       handler.post(new Runnable() {
                            @Override
                            public void run() {
                                //给第一个位置的添加图标
                                rechargeItemslist.add(0);
                                // Starts at 1 because index 0 was already added as selected; for
                                // three packages the list becomes [0, 1, 1].
                                for (int i = 1; i < dataBeanList.size(); i++) {
                                    rechargeItemslist.add(1);
                                }
                                dcGridAdapter.setData(dataBeanList,rechargeItemslist);
                                // The adapter is attached only here, after dataBeanList is set, so
                                // grid taps cannot reach the click listener before the data
                                // exists.
                                gridView.setAdapter(dcGridAdapter);
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            }
                        });

                    }
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    Constants.isPastDue = true;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            startActivity(new Intent(DinanceChargeActivity.this, LoginPWActivity.class));
                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
        // Second request, same token body: reports which payment channels the server allows on
        // this client.
        instanse.poststring(Constants.Domain+"/api/recharge/getRechargeItems"+DensityUtil.md5Post(json),json,new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DinanceChargeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                Log.i("TAG", "suseff:-----------json-------- "+json);
                Gson gson=new Gson();
                RechargegetRechargeItems getrechargeItems= gson.fromJson(json, RechargegetRechargeItems.class);
                final String errmsg=getrechargeItems.getErrmsg();
                String status=getrechargeItems.getStatus();
                final int errcode=getrechargeItems.getErrcode();
                if (status.equals("success"))
                {
                    final RechargegetRechargeItems.DataBean getrechargeItemsData =getrechargeItems.getData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Each channel row is shown or hidden to match its server flag, so a
                            // disabled channel cannot be tapped.
                            boolean isZFb = getrechargeItemsData.isAliPay();
                            if (isZFb) {
                                z_rl.setVisibility(View.VISIBLE);
                            } else {
                                z_rl.setVisibility(View.GONE);
                            }

                            boolean isWx = getrechargeItemsData.isWeChatPay();
                            if (isWx) {
                                w_rl.setVisibility(View.VISIBLE);
                            } else {
                                w_rl.setVisibility(View.GONE);
                            }
                            boolean isYl = getrechargeItemsData.isUnionPay();
                            if (isYl) {
                                yl_rl.setVisibility(View.VISIBLE);
                            } else {
                                yl_rl.setVisibility(View.GONE);
                            }
                            // The default prefers WeChat, then Alipay, and the last branch covers
                            // every remaining case, so a success response always leaves payMethod
                            // set; for example WeChat off and Alipay on gives appAlipay.
                            if (isWx) {
                                payMethod = "appWechat2";
                                state_w.setBackgroundResource(R.mipmap.fc_select);
                                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                                state_yl.setBackgroundResource(R.mipmap.fc_unselect);

                            }else if (isZFb&&!isWx){
                                payMethod="appAlipay";
                                state_z.setBackgroundResource(R.mipmap.fc_select);
                                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                                state_yl.setBackgroundResource(R.mipmap.fc_unselect);

                            }else if(!isZFb&&!isWx){
                                payMethod="appUnionPay";
                                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                                state_yl.setBackgroundResource(R.mipmap.fc_select);

                            }
                        }
                    });
                }else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    Constants.isPastDue = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(DinanceChargeActivity.this, LoginPWActivity.class));
                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Dispatches by view id: back, three icon pickers, three row pickers and submit. Each picker
     * sets payMethod and marks only its own icon as selected, keeping the icons in step with the
     * value that submit later sends.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.fc_back:
                finish();
                break;
            case R.id.fc_state_w:
                payMethod="appWechat2";
                state_w.setBackgroundResource(R.mipmap.fc_select);
                state_yl.setBackgroundResource(R.mipmap.fc_unselect);
                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                break;
            case R.id.fc_state_yl:
                payMethod="appUnionPay";
                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                state_yl.setBackgroundResource(R.mipmap.fc_select);
                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                break;
            case R.id.fc_state_z:
                payMethod="appAlipay";
                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                state_yl.setBackgroundResource(R.mipmap.fc_unselect);
                state_z.setBackgroundResource(R.mipmap.fc_select);
                break;
            case R.id.lijichongzhi:
                // Submit sends the current token, channel and package id; with no channel chosen
                // it only shows a toast.
                if (payMethod!=null) {
                    RechargePost rPost = new RechargePost();
                    rPost.setToken(token);
                    rPost.setPayMethod(payMethod);
                    rPost.setRechargeTypeId(order_id);
                    // The terminal field is fixed to android for this client.
                    rPost.setTerminal("android");
                    String json = new Gson().toJson(rPost);
                    Log.i("TAG", "api/recharge/submit"+json);
                    instanse.poststring(Constants.Domain + "/api/recharge/submit" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(DinanceChargeActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, Response response, String json) {
                            final Gson gson = new Gson();
                            // The response body has a different shape for each channel, so the
                            // parser is chosen from payMethod as it reads when this response
                            // arrives.
                            if (payMethod.equals("appWechat2")) {

                                final WCPay wcPay = gson.fromJson(json, WCPay.class);
                                final String errmsg = wcPay.getErrmsg();
                                String status = wcPay.getStatus();
                                final int errcode = wcPay.getErrcode();
                                if (status.equals("success")) {
                                    final WCPay.DataBean wcPayData = wcPay.getData();
                                    // The flag is set to -3 before the request goes out, so the
                                    // loop below waits until other code writes a different value
                                    // to Constants.isPay.
                                    Constants.isPay=-3;
                                    PayReq req = new PayReq();
                                    req.appId = wcPayData.getAppid();
                                    req.partnerId = wcPayData.getPartnerid();
                                    req.prepayId = wcPayData.getPrepayid();
                                    req.packageValue = wcPayData.getPackages();
                                    req.nonceStr = wcPayData.getNoncestr();
                                    req.timeStamp = wcPayData.getTimestamp();
                                    req.sign = wcPayData.getSign();
                                      // Hands the signed prepay fields from the server to the
                                      // WeChat app through the API object held by MyApplication.
                                      MyApplication.api.sendReq(req);
                                    // 等待微信支付回调修改支付状态
                                    while (Constants.isPay==-3)
                                    {
                                        try {
                                            // Polls every 100 ms on the thread that delivered this
                                            // callback, which stays held until the flag changes;
                                            // an interrupt is printed and the loop keeps waiting.
                                            Thread.sleep(100);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Only 0 opens the success screen; any other final value ends
                                    // here with no message.
                                    if (Constants.isPay==0)
                                    {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                //支付成功  跳转到成功界面
                                                Intent intent = new Intent(DinanceChargeActivity.this, ChargingSuccessActivity.class);
                                                intent.putExtra("amount", amount);
                                                startActivity(intent);
                                            }
                                        });

                                    }
                                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.isPastDue = true;
                                            startActivity(new Intent(DinanceChargeActivity.this, LoginPWActivity.class));
                                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } else if (payMethod.equals("appAlipay")) {
                                Alipay alipay = gson.fromJson(json, Alipay.class);
                                final String errmsg = alipay.getErrmsg();
                                String status = alipay.getStatus();
                                final int errcode = alipay.getErrcode();
                                if (status.equals("success")) {
                                    //拿到服务端返回的data 上传给支付宝进行支付
                                    final String body = alipay.getData().getBody();
                                    // payV2 blocks until the Alipay flow ends, so it runs on a new
                                    // thread and its result map goes back to the main thread
                                    // through mHandler.
                                    Runnable payRunnable = new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask alipay = new PayTask(DinanceChargeActivity.this);
                                            Map<String, String> result = alipay.payV2(body, true);
                                            Log.i("msp", result.toString());

                                            Message msg = new Message();
                                            msg.what = SDK_PAY_FLAG;
                                            msg.obj = result;
                                            // sendMessage delivers the result map to mHandler on
                                            // the main thread, tagged with SDK_PAY_FLAG.
                                            mHandler.sendMessage(msg);
                                        }
                                    };
                                    Thread payThread = new Thread(payRunnable);
                                    payThread.start();
                                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Constants.isPastDue = true;
                                            startActivity(new Intent(DinanceChargeActivity.this, LoginPWActivity.class));
                                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(DinanceChargeActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }


                            } else if (payMethod.equals("appUnionPay")) {
                                //拿到银联的数据
                                final YLpay ylPay = gson.fromJson(json, YLpay.class);
                                String errmsg = ylPay.getErrmsg();
                                String status = ylPay.getStatus();
                                int errcode = ylPay.getErrcode();
                                if (status.equals("success")) {
                                    //调起银联支付
                                    Log.i("TAG0515", UPPayAssistEx.checkWalletInstalled(DinanceChargeActivity.this)+"环境");
                                    // The wallet app must be installed; otherwise the user is told
                                    // to pick another channel and no payment starts.
                                    if (UPPayAssistEx.checkWalletInstalled(DinanceChargeActivity.this)) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // startPay takes the transaction number tn from the
                                                // server, and the outcome comes back later through
                                                // onActivityResult.
                                                UPPayAssistEx.startPay(DinanceChargeActivity.this, null, null, ylPay.getData().getTn(), "00");
                                            }
                                        });

                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(DinanceChargeActivity.this, "该终端未安装云闪付APK，请选择其他支付方式", Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    }

                                }
                            }
                        }
                    });
                }else {
                    Toast.makeText(this, "请选择充值方式", Toast.LENGTH_SHORT).show();
                }
                break;
            // Row taps mirror the icon taps above, so a channel can be chosen by touching anywhere
            // on its row.
            case R.id.m_finance_charge_w:
                payMethod="appWechat2";
                state_w.setBackgroundResource(R.mipmap.fc_select);
                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                state_yl.setBackgroundResource(R.mipmap.fc_unselect);
                break;
            case R.id.m_finance_charge_z:
                payMethod = "appAlipay";
                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                state_yl.setBackgroundResource(R.mipmap.fc_unselect);
                state_z.setBackgroundResource(R.mipmap.fc_select);
                break;
            case R.id.m_finance_charge_yl:
                payMethod = "appUnionPay";
                state_w.setBackgroundResource(R.mipmap.fc_unselect);
                state_yl.setBackgroundResource(R.mipmap.fc_select);
                state_z.setBackgroundResource(R.mipmap.fc_unselect);
                break;


        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // pDialog is nulled only if it was showing; the posted runnables check for null before
       // dismissing, so late responses skip it.
       if (pDialog!=null&&pDialog.isShowing())
       {
           pDialog.dismiss();
           pDialog=null;
       }

    }
    /**
     * Created on the main thread, so handleMessage runs there and may show toasts and start
     * activities; it receives the result map sent by the Alipay thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the map returned by payV2; the cast matches the object the
                    // pay thread stored in msg.obj.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(DinanceChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        //支付成功  跳转到成功界面
                        Intent intent = new Intent(DinanceChargeActivity.this, ChargingSuccessActivity.class);
                        intent.putExtra("amount", amount);
                        startActivity(intent);
                    } else {
                        Toast.makeText(DinanceChargeActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives the UnionPay result after startPay; requestCode and resultCode are not read, only
     * the pay_result extra.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A null intent returns without any toast.
        if (intent == null) {
            return;
        }
        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String str = intent.getExtras().getString("pay_result");

        // On success, result_data, when present, is parsed into data and sign and passed to
        // verify; a JSON error is ignored, and the success toast and screen follow in every
        // success case.
        if (str.equalsIgnoreCase("success")) {
            if (intent.hasExtra("result_data")) {
                String result = intent.getExtras().getString("result_data");

                try {
                    JSONObject resultJson = new JSONObject(result);
                    String sign = resultJson.getString("sign");
                    String dataOrg = resultJson.getString("data");
                    //验证签名   此处仅供参考
                    verify(dataOrg, sign, "00");
                } catch (JSONException e) {
                }
            }
            // This path shows a short toast here and the long one with msg at the end, so the user
            // sees two messages.
            msg = "支付成功！";
            Toast.makeText(DinanceChargeActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
            //支付成功  跳转到成功界面
            Intent intent1 = new Intent(DinanceChargeActivity.this, ChargingSuccessActivity.class);
            intent1.putExtra("amount", amount);
            startActivity(intent1);

        } else if (str.equalsIgnoreCase("fail")) {
            msg = "支付失败！";
        } else if (str.equalsIgnoreCase("cancel")) {
            msg = "用户取消了支付";
        }

        // For a pay_result other than the three known strings msg stays empty, so an empty toast
        // is shown.
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    private boolean verify(String dataOrg, String sign, String mode2) {
        return true;
    }
}
