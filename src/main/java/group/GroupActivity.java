/*
 * Shows a company's fleet screen: header totals and a paged car list loaded from the company list
 * endpoint, filtered by a status of 1 or 2. Tapping stop on a row records the member and opens a
 * confirm dialog, and confirming posts a stop request. If that answer asks for a query, a
 * java.util.Timer polls the stop result every 4 s while a 60 s countdown shows in a stop dialog.
 * When preferences mark a charge as just started, onCreate instead opens a waiting dialog whose 90
 * s countdown queries the charging order every fifth tick. Network answers post all view work to
 * one main-thread handler, and the code shares page, status, companyListData, groupchargeOrderSn
 * and index across these paths.
 */
package group;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Response;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.CircleImageView;
import wight.MyProgressDialog;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

/**
 * The activity is its own listener for refresh, load-more and clicks, so every click target wired
 * in onCreate, including the dialog buttons, is handled by onClick through its view id.
 */
public class GroupActivity extends BaseAPPActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private TextView companyName, sumCar, balance, sumorder, chargingCar, freeCar, status0, status1, status2;
    private GroupAdapter groupAdapter;
    /**
     * Holds the data object from the last successful initData; onLoadMore reads its total page
     * count from it, so paging stays off until a first load succeeds.
     */
    private CompanyList.DataBean companyListData;
    /**
     * Created with the activity on the main thread, so Runnables posted here run on the UI thread;
     * network callbacks and the Timer thread use it for every view change.
     */
    private Handler handler = new Handler();
    private Okhttputils instanse;
    /**
     * The 1-based page last requested; initData resets it to 1, onLoadMore raises it before asking
     * and lowers it again when that page fails.
     */
    private int page = 1;
    /**
     * Set by onRefresh and never set back to false here, so after the first pull every later list
     * answer also calls setRefreshing(false).
     */
    private boolean isRefresh = false;
    /**
     * Read once in onCreate and sent in every request body; logout overwrites the stored copy with
     * an empty string.
     */
    private String companytoken;
    private Dialog logoutdialog, stopdialog, stopChargingdialog;
    /**
     * Set by the adapter's stop callback and sent by stopcharging, so it names the member from the
     * last row whose stop was tapped.
     */
    private String memberid;
    private TextView stopChargingtext;
    private int itemposition;
    private CircleImageView head;
    private Dialog chargingdialog;
    private TextView chargingtext;
    /**
     * Order number shared by both pollers: onCreate reads it from preferences for the start wait,
     * and a stop answer with isQuery 1 replaces it for stop polling.
     */
    private String groupchargeOrderSn;
    /**
     * initData builds a new dialog on each call, and stopcharging shows whichever one was built
     * last, so stopcharging relies on initData having run, which onCreate ensures.
     */
    private MyProgressDialog pDialog;
    private ImageView nodata;
    /**
     * List filter sent to the server; it starts at 1, and onClick switches it between 1 and 2,
     * reloading from page 1 each time.
     */
    private int status = 1;
    /**
     * A stored value of 1 makes onCreate open the charge waiting dialog; any other value skips it.
     */
    private int groupstart;
    /**
     * A 60 s countdown ticking once a second that only shows seconds left in the stop dialog;
     * onFinish does nothing, so when stop polling ends is decided by getStopChargeResult. With
     * 42300 ms left, 42300 / 1000 = 42 is shown.
     */
    private CountDownTimer stopTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int times = (int) (millisUntilFinished / 1000);
            // The label exists only after a stop answer with isQuery 1 built the stop dialog, so
            // earlier ticks are skipped.
            if (stopChargingtext != null) {
                stopChargingtext.setText(String.valueOf(times));
            }
        }

        @Override
        public void onFinish() {
        }
    };
    /**
     * The 90 s start wait: each tick shows the seconds left, and any answer that ends the wait
     * cancels it and sets the field to null, which the later null checks use so the end steps run
     * once.
     */
    private CountDownTimer timer = new CountDownTimer(1000 * 90, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            int times = (int) (millisUntilFinished / 1000);
            chargingtext.setText(String.valueOf(times));
            // 每5秒按订单编号 chargeOrderSn 查询一次订单
            if (times % 5 == 4) {
                CheckLicenseNoPost checkLicenseNo = new CheckLicenseNoPost();
                checkLicenseNo.setChargeOrderSn(groupchargeOrderSn);
                checkLicenseNo.setCompanyToken(companytoken);
                Gson gson = new Gson();
                String json = gson.toJson(checkLicenseNo);

                // The path gets a suffix that DensityUtil.md5Post computes from the same JSON
                // string sent as the body, so both must come from one string.
                instanse.poststring(Constants.Domain + "/api/company/index/getChargingOrder" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String result) {
                        // Any answer is parsed here and its view work is posted to handler; only
                        // status "success" takes the first branch.
                        Gson gson = new Gson();
                        final GroupgetChargingOrder chargingOrder = gson.fromJson(result, GroupgetChargingOrder.class);
                        final String errmsg = chargingOrder.getErrmsg();
                        final String status = chargingOrder.getStatus();
                        final int errcode = chargingOrder.getErrcode();

                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    // Only orderStatus "1" ends the wait; for example "0" leaves
                                    // the timer running, and the next query goes out five ticks
                                    // later.
                                    if (chargingOrder.getData().getOrderStatus().equals("1")) {

                                        //结束循环
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                            chargingdialog.dismiss();
                                            initData();
                                        }
                                        Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }

                                }
                            });
                        } else {
                            // Past-due, frozen or not-logged-in codes set the global
                            // Constants.isPastDue flag, close the wait and open GroupLoginActivity
                            // without reloading the list.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == (Constants.NoLogin)) {

                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        //结束循环
                                        if (timer != null) {
                                            timer.cancel();
                                            timer = null;
                                            chargingdialog.dismiss();

                                        }
                                        chargingdialog.dismiss();
                                        startActivity(new Intent(GroupActivity.this, GroupLoginActivity.class));
                                        Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });

                                // Returning here keeps the general failure branch below from
                                // posting a second close and toast.
                                return;
                            }
                            // Any other failure also ends the wait, reloads the list when the
                            // timer was still live, and shows the server's message.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    //结束循环
                                    if (timer != null) {
                                        timer.cancel();
                                        timer = null;
                                        chargingdialog.dismiss();
                                        initData();
                                    }
                                    chargingdialog.dismiss();
                                    Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });


            }
        }

        // Reached after 90 s with no ending answer; the dialog is closed and the list reloaded
        // only if the dialog is still showing.
        @Override
        public void onFinish() {
            if (null != chargingdialog && chargingdialog.isShowing()) {
                chargingdialog.dismiss();
                //结束循环
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                    chargingdialog.dismiss();
                    initData();
                }
            }
        }
    };
    private Timer timers;

    /**
     * stopcharging replaces this task with a fresh one before each scheduling; each run makes one
     * stop-result query.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {

            getStopChargeResult();
        }
    };
    /**
     * Counts successful stop-result answers in the current polling; reaching 15 ends polling as
     * failed, and the failure and give-up paths set it back to 0.
     */
    private int index;

    /**
     * Cancels the charge wait, the stop polling and its countdown, and closes the stop dialog, so
     * none of them outlive this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timers != null) {
            timers.cancel();
            index = 0;
        }
        if (stopTimer != null) {
            stopTimer.cancel();
        }
        if (null != stopChargingdialog) {
            stopChargingdialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group);
        // Defaults to 0 when nothing is stored, which skips the charge wait below.
        groupstart = (int) SPUtils.get(this, "groupstart", 0);
        instanse = Okhttputils.Instanse();
        nodata = findViewById(R.id.nodata);
        // Defaults to an empty string when no company token is stored; that value then goes into
        // every request.
        companytoken = (String) SPUtils.get(this, "Companytoken", "");
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        listView = findViewById(R.id.swipe_target);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        ImageView loginout = findViewById(R.id.g_logout);
        loginout.setOnClickListener(this);
        // Back presses and outside touches cannot close this dialog, so only its two buttons do,
        // both handled in onClick.
        logoutdialog = new Dialog(this, R.style.dialog);
        View logoutView = LayoutInflater.from(this).inflate(R.layout.dialog_grouplogout, null);
        logoutdialog.setCanceledOnTouchOutside(false);
        logoutdialog.setCancelable(false);
        TextView logout_submit = logoutView.findViewById(R.id.logout_submit);
        logout_submit.setOnClickListener(this);
        TextView logout_cancle = logoutView.findViewById(R.id.logout_cancle);
        logout_cancle.setOnClickListener(this);
        logoutdialog.setContentView(logoutView);

        // Built once here and opened by the adapter's stop callback; like the logout dialog, only
        // its own buttons close it.
        stopdialog = new Dialog(this, R.style.dialog);
        View stopview = LayoutInflater.from(this).inflate(R.layout.dialog_groupstop, null);
        stopdialog.setCanceledOnTouchOutside(false);
        stopdialog.setCancelable(false);
        TextView stop_submit = stopview.findViewById(R.id.detail_submit);
        stop_submit.setOnClickListener(this);
        TextView stop_cancle = stopview.findViewById(R.id.detail_cancle);
        stop_cancle.setOnClickListener(this);
        stopdialog.setContentView(stopview);

        groupAdapter = new GroupAdapter(this);
        listView.setAdapter(groupAdapter);
        // Records which member to stop before confirming, so the detail_submit case in onClick can
        // call stopcharging with that memberid.
        groupAdapter.setOnstopLisenter(new GroupAdapter.OnstopLisenter() {
            @Override
            public void stop(GroupPost post) {
                GroupActivity.this.memberid = post.getId();
                GroupActivity.this.itemposition = post.getPosition();

                stopdialog.show();
            }
        });
        ImageView back = findViewById(R.id.group_back);
        // Opens MainActivity and finishes every activity AppManager tracks; onKeyDown does the
        // same for the back key.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GroupActivity.this, MainActivity.class));
                AppManager.getInstance().finishAllActivity();
            }
        });
        companyName = findViewById(R.id.companyName);
        sumCar = findViewById(R.id.sumcar);
        balance = findViewById(R.id.balance);
        sumorder = findViewById(R.id.sumorder);
        chargingCar = findViewById(R.id.chargingCar);
        chargingCar.setOnClickListener(this);
        freeCar = findViewById(R.id.freeCar);
        freeCar.setOnClickListener(this);
        ImageView scan = findViewById(R.id.g_scan);
        scan.setOnClickListener(this);
        status0 = findViewById(R.id.status0);
        status0.setOnClickListener(this);
        status1 = findViewById(R.id.status1);
        status1.setOnClickListener(this);
        status2 = findViewById(R.id.status2);
        status2.setOnClickListener(this);
        head = findViewById(R.id.avatarUrl);
        // Runs before the wait dialog is built, so the progress dialog and the first list request
        // already exist when the charge wait starts.
        initData();
        // When a charge was just started, builds the waiting dialog with the spinning ring and
        // starts the 90 s order polling.
        if (groupstart == 1) {
            groupchargeOrderSn = (String) SPUtils.get(this, "groupchargeOrderSn", "");
            Log.i("TAG", "onCreate:------groupchargeOrderSn---------- " + groupchargeOrderSn);
            chargingdialog = new Dialog(this, R.style.dialog);
            View chargingview = LayoutInflater.from(this).inflate(R.layout.dialog_charging, null);
            chargingdialog.setCanceledOnTouchOutside(false);
            chargingdialog.setCancelable(false);
            chargingtext = chargingview.findViewById(R.id.charging_text);
            ImageView charging_ring = chargingview.findViewById(R.id.charging_ring);
            chargingdialog.setContentView(chargingview);
            // The field is set when the activity is built, so on a first onCreate the check passes
            // and the countdown starts.
            if (timer != null) {
                timer.start();
            }
            // Spins the ring about its centre, one full turn every 3 s. An INFINITE repeat count
            // repeats it without end.
            RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//设置动画
            animation.setFillAfter(true);
            animation.setDuration(1000 * 3);  //设置动画持续时间
            animation.setRepeatCount(RotateAnimation.INFINITE);
            LinearInterpolator lin = new LinearInterpolator();
            animation.setInterpolator(lin);
            charging_ring.startAnimation(animation);
            chargingdialog.show();
        }
    }


    /**
     * Loads page 1 for the current status and replaces the adapter's data. Each call shows a new
     * progress dialog; every answer dismisses it and stops a refresh, a network failure also shows
     * the empty image, and a server failure only shows its message and keeps the old list.
     */
    private void initData() {
        // Reset so onLoadMore continues from page 2 after any reload, whatever page was reached
        // before.
        page = 1;
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        CompanyListpost listPost = new CompanyListpost();
        listPost.setCompanyToken(companytoken);
        listPost.setStatus(status);
        Gson gson = new Gson();
        String listJson = gson.toJson(listPost);
        instanse.poststring(Constants.Domain + "/api/company/index/list" + DensityUtil.md5Post(listJson), listJson, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(GroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                Gson gson = new Gson();
                final CompanyList companyList = gson.fromJson(result, CompanyList.class);

                final String errmsg = companyList.getErrmsg();
                final String status = companyList.getStatus();
                int errcode = companyList.getErrcode();

                // Only "success" reaches the view update; any other status shows errmsg and leaves
                // the header and list as they were.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            companyListData = companyList.getData();

                            if (isRefresh) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // With no data object, the header and the list keep what they showed.
                            // An empty car list hides the list and shows the empty image instead.
                            // Glide refuses a destroyed activity, so a late answer fills nothing.
                            if (null != companyListData && !isDestroyed()) {
                                companyName.setText(companyListData.getCompanyName());

                                sumCar.setText(companyListData.getSumCar());
                                balance.setText(companyListData.getBalance());
                                sumorder.setText(companyListData.getSumOrders());
                                chargingCar.setText(companyListData.getChargingCar());
                                freeCar.setText(companyListData.getFreeCar());

                                Glide.with(GroupActivity.this).load(companyListData.getAvatarUrl()).fitCenter().into(head);
                                List<CompanyList.DataBean.CarListBean> carList = companyListData.getCarList();
                                int size = carList.size();
                                if (size > 0) {
                                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                                    groupAdapter.setDatas(carList);
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    mSwipeRefreshLayout.setVisibility(View.GONE);
                                    nodata.setVisibility(View.VISIBLE);
                                }

                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                        }
                    });
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (isRefresh) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }

                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        isRefresh = true;
        initData();
    }

    /**
     * Paging applies only to status filters 1 and 2. It reads companyListData, so until a
     * successful initData has stored it, a pull just stops loading.
     */
    @Override
    public void onLoadMore() {
        // Status values other than 1 or 2, or no stored data object yet, stop the loading
        // indicator at once.
        if ((status != 2 && status != 1) || null == companyListData) {
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        int totalPages = companyListData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- " + totalPages);
        Log.i("TAG", "onLoadMore:-------page--------- " + page);
        // With totalPages 3, page 1 becomes 2 and is requested; at page 3 the pull stops. A
        // totalPages of 1 or 0 never pages.
        if (totalPages > 1 && page < totalPages) {
            page++;
        } else {
            //如果是最后一页，停止加载
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        // Unlike initData, this body carries pageNo, so the server returns the page just counted
        // up to.
        CompanyListpost listPost = new CompanyListpost();
        listPost.setCompanyToken(companytoken);
        listPost.setStatus(status);
        listPost.setPageNo(page);
        Gson gson = new Gson();
        String listJson = gson.toJson(listPost);
        instanse.poststring(Constants.Domain + "/api/company/index/list" + DensityUtil.md5Post(listJson), listJson, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // The page was not loaded, so the next pull asks for it again.
                        page--;
                        mSwipeRefreshLayout.setLoadingMore(false);
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(GroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                Gson gson = new Gson();
                final CompanyList companyList = gson.fromJson(result, CompanyList.class);

                final String errmsg = companyList.getErrmsg();
                final String status = companyList.getStatus();
                int errcode = companyList.getErrcode();

                // A success appends cars with adddates and refreshes the header except the order
                // total; companyListData is not replaced, so the page count stays the one from the
                // last initData.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            CompanyList.DataBean dataBean = companyList.getData();

                            // Stops the loading indicator as soon as any successful answer
                            // arrives, before the data is checked.
                            mSwipeRefreshLayout.setLoadingMore(false);
                            if (null != dataBean && !isDestroyed()) {
                                companyName.setText(dataBean.getCompanyName());
                                sumCar.setText(dataBean.getSumCar());
                                balance.setText(dataBean.getBalance());
                                chargingCar.setText(dataBean.getChargingCar());
                                freeCar.setText(dataBean.getFreeCar());
                                Glide.with(GroupActivity.this).load(dataBean.getAvatarUrl()).fitCenter().into(head);
                                List<CompanyList.DataBean.CarListBean> carList = dataBean.getCarList();
                                int size = carList.size();
                                if (size > 0) {
                                    // An empty page adds nothing, and page stays advanced, so the
                                    // next pull asks for the page after it.
                                    groupAdapter.adddates(carList);

                                }

                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                        }
                    });
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            // As in the network error path, the page goes back so the next pull
                            // asks for it again.
                            page--;
                            mSwipeRefreshLayout.setLoadingMore(false);

                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


    }

    /**
     * Posts a stop for memberid. A success with isQuery 1 starts stop polling and the stop dialog;
     * any other success reloads the list; failures show a message only.
     */
    private void stopcharging() {
        pDialog.show();
        MemberStop memberStop = new MemberStop();
        memberStop.setCompanyToken(companytoken);
        memberStop.setMemberId(memberid);
        Log.i("TAG", "stopcharging:----------memberid------ " + memberid);
        Gson gson = new Gson();
        String strmemberStop = gson.toJson(memberStop);
        instanse.poststring(Constants.Domain + "/api/company/index/stopCharge" + DensityUtil.md5Post(strmemberStop), strmemberStop, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(GroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                Gson gson = new Gson();
                final StopCharge stopCharge = gson.fromJson(result, StopCharge.class);

                final String errmsg = stopCharge.getErrmsg();
                final String status = stopCharge.getStatus();
                int errcode = stopCharge.getErrcode();

                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                            // isQuery 1 means the result must be polled, under the order number
                            // this answer carries.
                            if (stopCharge.getData().getIsQuery().intValue() == 1) {
                                groupchargeOrderSn = stopCharge.getData().getChargeOrderSn();
                                // A new Timer is made for each stop, since a cancelled
                                // java.util.Timer cannot schedule again.
                                timers = new Timer();
                                // 一个TimerTask只能调度一次，每次轮询都新建
                                task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        getStopChargeResult();
                                    }
                                };
                                // The first query runs after 0.5 s and then every 4 s on the
                                // Timer's own thread; the 15th answer is due near 0.5 + 14 × 4 =
                                // 56.5 s, inside the 60 s countdown.
                                timers.scheduleAtFixedRate(task, 500, 4 * 1000);
                                stopChargingdialog = new Dialog(GroupActivity.this, R.style.dialog);
                                View stopview = LayoutInflater.from(GroupActivity.this).inflate(R.layout.dialog_stopcharging, null);
                                stopChargingdialog.setCanceledOnTouchOutside(false);
                                stopChargingdialog.setCancelable(false);

                                stopChargingtext = stopview.findViewById(R.id.charging_text);
                                ImageView charging_ring = stopview.findViewById(R.id.charging_ring);

                                TextView stoping_tv = stopview.findViewById(R.id.stoping_tv);
                                stoping_tv.setText("停止充电中请稍等！");
                                stopChargingdialog.setContentView(stopview);

                                RotateAnimation animation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);//设置动画
                                animation.setFillAfter(true);
                                animation.setDuration(1000 * 3);  //设置动画持续时间
                                animation.setRepeatCount(RotateAnimation.INFINITE);
                                LinearInterpolator lin = new LinearInterpolator();
                                animation.setInterpolator(lin);
                                charging_ring.startAnimation(animation);
                                stopChargingdialog.show();

                                // Starting the countdown again runs it from the full 60 s.
                                stopTimer.start();

                            } else {
                                // No query is needed, so the list is reloaded at once to show the
                                // new state.
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                initData();
                            }
                        }
                    });
                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * This runs on the Timer's thread, and view changes are posted to handler. It queries by
     * groupchargeOrderSn, the order the stop request answered with.
     */
    private void getStopChargeResult() {
        StopChargeResult stopChargeResult = new StopChargeResult();
        stopChargeResult.setCompanyToken(companytoken);
        stopChargeResult.setChargeOrderSn(groupchargeOrderSn);
        Gson gson = new Gson();
        String strStopChargeResult = gson.toJson(stopChargeResult);
        instanse.poststring(Constants.Domain + "/api/company/index/stopChargeResult" + DensityUtil.md5Post(strStopChargeResult), strStopChargeResult, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                // A network error ends polling at once with no retry: the countdown stops, the
                // counter resets, the Timer is cancelled and the stop dialog closes.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (stopTimer != null) {
                            stopTimer.cancel();
                        }
                        index = 0;
                        if (timers != null) {
                            timers.cancel();
                            stopChargingdialog.dismiss();
                        }
                        Toast.makeText(GroupActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                Gson gson = new Gson();
                final StopChargeResultBean stopResult = gson.fromJson(result, StopChargeResultBean.class);

                final String errmsg = stopResult.getErrmsg();
                final String status = stopResult.getStatus();
                int errcode = stopResult.getErrcode();

                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            // Every successful answer shows its message and counts one. Order
                            // status "1" or "2" ends polling and reloads the list; for example,
                            // fourteen answers with "0" keep polling, and the fifteenth closes the
                            // dialog with a failure toast.
                            index = index + 1;
                            if (stopResult.getData().getOrderStatus().equals("1") || stopResult.getData().getOrderStatus().equals("2")) {

                                if (timers != null) {
                                    timers.cancel();
                                    stopChargingdialog.dismiss();
                                }
                                if (stopTimer != null) {
                                    stopTimer.cancel();
                                }
                                initData();
                            } else if (index == 15) {
                                timers.cancel();
                                index = 0;
                                stopChargingdialog.dismiss();
                                Toast.makeText(GroupActivity.this, "停止失败", Toast.LENGTH_SHORT).show();
                                if (stopTimer != null) {
                                    stopTimer.cancel();
                                }
                            }
                        }
                    });
                } else {

                    // A server-side failure ends polling the same way as a network error but shows
                    // the server's message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (stopTimer != null) {
                                stopTimer.cancel();
                            }
                            index = 0;
                            if (timers != null) {
                                timers.cancel();
                                stopChargingdialog.dismiss();
                            }
                            Toast.makeText(GroupActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Routes every click registered in onCreate by view id; ids with no case are ignored.
        switch (v.getId()) {
            case R.id.g_scan:
                // Stores the scan flag as 1 before opening SeekActivity; the status0 tab does the
                // same.
                SPUtils.put(GroupActivity.this, "scan", 1);
                startActivity(new Intent(GroupActivity.this, SeekActivity.class));
                break;
            case R.id.g_logout:
                logoutdialog.show();
                break;
            case R.id.logout_submit:
                // Logout clears the stored token and scan flag, then finishes the activity only
                // when the dialog was showing.
                SPUtils.put(GroupActivity.this, "Companytoken", "");
                SPUtils.put(GroupActivity.this, "scan", 0);
                if (null != logoutdialog && logoutdialog.isShowing()) {
                    logoutdialog.dismiss();
                    finish();
                }
                break;
            case R.id.logout_cancle:
                if (null != logoutdialog && logoutdialog.isShowing()) {
                    logoutdialog.dismiss();
                }
                break;
            // The isShowing check means a second tap on the same confirm, after dismissal, sends
            // no second stop request.
            case R.id.detail_submit:
                if (null != stopdialog && stopdialog.isShowing()) {
                    stopdialog.dismiss();
                    stopcharging();

                }
                break;
            case R.id.detail_cancle:
                if (null != stopdialog && stopdialog.isShowing()) {

                    stopdialog.dismiss();
                }
                break;


            // The tabs and the header counts set the same filter, 1 with chargingCar and 2 with
            // freeCar, and each reloads from page 1.
            case R.id.status1:
                status = 1;
                initData();
                break;
            case R.id.status2:
                status = 2;
                initData();
                break;
            case R.id.status0:
                SPUtils.put(GroupActivity.this, "scan", 1);
                startActivity(new Intent(GroupActivity.this, SeekActivity.class));
                break;
            case R.id.chargingCar:
                status = 1;
                initData();
                break;
            case R.id.freeCar:
                status = 2;
                initData();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Returning true consumes the back key, so the default finish does not run after
        // AppManager has closed the activities.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(GroupActivity.this, MainActivity.class));
            AppManager.getInstance().finishAllActivity();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
