/*
 * Shows the user's charging orders in a pull-to-refresh list that pages through the charge list
 * endpoint. Every onResume and every pull-down calls initdata, which resets page to 1, posts a
 * token-and-page JSON body and replaces the adapter's rows. onLoadMore posts the next page number
 * and appends its rows. Network callbacks hand all screen updates to handler, and isfirst tells
 * them whether a pull-down indicator has to be stopped. Tapping a row opens a detail or
 * live-charging screen depending on the order status, and both the back icon and the back key open
 * MainActivity and finish this screen.
 */
package e;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import b.ChargeDetailActivity;
import b.ChargingActivity;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import java.io.IOException;
import java.util.List;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class OrderActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener {
    /**
     * Shared HTTP helper from Okhttputils.Instanse(), used for both first-page and next-page
     * posts.
     */
    private Okhttputils instanse;

    private ImageView nodata;
    private LinearLayout error_ll;
    /**
     * Created when the activity is constructed, so it is bound to the main looper; network
     * callbacks post their view changes through it so they run on the main thread.
     */
    private Handler handler = new Handler();
    private String token;
    /**
     * Last page number requested; initdata sets it to 1 and onLoadMore moves it up one page at a
     * time.
     */
    private int page = 1;
    /**
     * Data of the last successful first-page response; onLoadMore reads its total page count and
     * row taps index into its content list. Null until that first success.
     */
    private ChargelistPage.DataBean chargelistPageData;
    /**
     * True for loads started by onResume and false for pull-down refreshes; only the latter need
     * the refresh indicator turned off in the callbacks.
     */
    private boolean isfirst = true;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private SweetAlertDialog pDialog;
    private OrderAdapter orderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        instanse = Okhttputils.Instanse();


        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        ImageView oBack = findViewById(R.id.o_back);
        // The back icon starts MainActivity and finishes this screen, the same as onKeyDown does
        // for the back key.
        oBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });
        listView = findViewById(R.id.swipe_target);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        orderAdapter = new OrderAdapter(this);
        listView.setAdapter(orderAdapter);
        // Receives the tapped row's position from OrderAdapter and looks the row up through
        // chargelistPageData.getContent(), the list that initdata passed to setDatas.
        orderAdapter.setOnOrderItemClickListener(new OrderAdapter.OnOrderItemClickListener() {
            @Override
            public void itemclick(int i) {
                ChargelistPage.DataBean.ContentBean contentBean = chargelistPageData.getContent().get(i);
                String orderStatus = contentBean.getOrderStatus();
                String chargeOrderSn = contentBean.getChargeOrderSn();
                // Status 2 or 3 opens the charge detail screen and status 1 opens the charging
                // screen, each given the order number as extra "sn"; any other status does
                // nothing.
                if (orderStatus.equals("2")||orderStatus.equals("3")) {//完成或核算中
                    Intent intent = new Intent(OrderActivity.this, ChargeDetailActivity.class);
                    intent.putExtra("sn",chargeOrderSn);
                    startActivity(intent);
                } else if (orderStatus.equals("1")) {//充电中
                    Intent intent = new Intent(getApplicationContext(), ChargingActivity.class);
                    intent.putExtra("sn", chargeOrderSn);
                    startActivity(intent);

                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is read again on every resume, so a login done on another screen is used by
        // the next request.
        token = (String) SPUtils.get(OrderActivity.this, "token", "");
        // Loads started here run with isfirst true, so their callbacks leave the refresh indicator
        // alone.
        isfirst = true;
        initdata();
    }

    /**
     * 初始化数据
     */
    private void initdata() {
        // A new progress dialog is made for each load; it is cancelable, and every callback path
        // closes it if it is still showing.
        pDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        pDialog.getProgressHelper().setBarColor(Color.parseColor("#4286FD"));
        pDialog.setTitleText("Loading");
        pDialog.setCancelable(true);
        pDialog.show();
        // Each full load starts again from page 1, so rows appended by earlier load-more calls are
        // replaced when the response arrives.
        page = 1;
        RechargePost ourPost = new RechargePost();
        ourPost.setToken(token);
        ourPost.setPageNo(String.valueOf(page));
        Gson gson = new Gson();
        String json = gson.toJson(ourPost);
        // The MD5 value that DensityUtil.md5Post computes from the JSON body is appended directly
        // to the endpoint path, so the URL changes with the token and the page number.
        String md5 = DensityUtil.md5Post(json);
        instanse.poststring(Constants.Domain + "/api/charge/listPage" + md5, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(OrderActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                        if (isfirst == false) {
                            //刷新控件消失
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null) {//关闭dialog
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                        // A failed request shows the empty-state image but leaves the adapter's
                        // current rows as they were.
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                Gson gson = new Gson();
                // Parsing runs in the callback itself; only the view changes are posted to the
                // main thread.
                final ChargelistPage chargelistPage = gson.fromJson(json, ChargelistPage.class);
                String errmsg = chargelistPage.getErrmsg();
                // Only a "success" status updates the screen. Any other status shows errmsg.
                String status = chargelistPage.getStatus();
                //并没有去校验token
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isfirst == false) {
                                //刷新控件消失
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Stored before the rows are shown so that onLoadMore can read the
                            // total page count and item taps can resolve positions.
                            chargelistPageData = chargelistPage.getData();
                            List<ChargelistPage.DataBean.ContentBean> content = chargelistPageData.getContent();
                            // An empty page clears the rows the adapter already had and shows the
                            // empty-state image.
                            if (content.size() >0) {
                                orderAdapter.setDatas(content);
                                nodata.setVisibility(View.GONE);
                            }else {
                                orderAdapter.setDatas(content);
                                nodata.setVisibility(View.VISIBLE);
                            }
                            if (pDialog != null) {//关闭dialog
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    });
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isfirst == false) {
                                //刷新控件消失
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null) {//关闭dialog
                                if (pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                            // errmsg comes from the parsed response and is captured by the
                            // runnable as an effectively final local.
                            Toast.makeText(OrderActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });


    }

    @Override
    public void onLoadMore() {
        // A load-more before any first-page success has no page count to check, so it only stops
        // the indicator.
        if (chargelistPageData == null) {
            //首页数据尚未加载成功
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        int totalPages = chargelistPageData.getTotalPages();//总页数
        Log.i("TAG", "onLoadMore:--------totalPages-------- "+totalPages);
        // Example: with totalPages 3, page 1 requests page 2, page 2 requests page 3, and at page
        // 3 the else branch only stops the indicator. A single-page result never requests more.
        if (totalPages>1&&page<totalPages){
            // page advances before the request is sent, and goes back when it fails.
            page += 1;
            Log.i("TAG", "onLoadMore:-------page--------- "+page);
            RechargePost ourPost = new RechargePost();
            ourPost.setToken(token);
            ourPost.setPageNo(String.valueOf(page));
            Gson gson = new Gson();
            String json = gson.toJson(ourPost);
            String md5 = DensityUtil.md5Post(json);
            // Same endpoint and MD5 suffix scheme as initdata; only the page number differs.
            instanse.poststring(Constants.Domain + "/api/charge/listPage" + md5, json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setLoadingMore(false);
                            page -= 1;
                            Toast.makeText(OrderActivity.this,"请求失败",Toast.LENGTH_SHORT).show();

                        }
                    });

                }

                @Override
                public void suseff(Call call, Response response, String json) {
                    Gson gson = new Gson();
                    final ChargelistPage chargelistPage = gson.fromJson(json, ChargelistPage.class);
                    String errmsg = chargelistPage.getErrmsg();
                    String status = chargelistPage.getStatus();
                    int errcode = chargelistPage.getErrcode();
                    if (status.equals("success")) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);//关闭加载更多的显示画面
                                ChargelistPage.DataBean dataBean = chargelistPage.getData();
                                // A success without data stops here, with the indicator already
                                // hidden.
                                if (dataBean == null) {
                                    return;
                                }
                                List<ChargelistPage.DataBean.ContentBean> content = dataBean.getContent();
                                // New rows are appended after the existing ones instead of
                                // replacing them.
                                orderAdapter.adddates(content);
                                Log.i("TAG", "onLoadMore:-------pageNo--------- "+dataBean.getPageNo());
                            }
                        });
                    } else if (errcode == Constants.ErrorCodePastDue||errcode == Constants.ErrorCodeFrozen){
                        //token 过期
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                page -= 1;
                                startActivity(new Intent(OrderActivity.this, LoginPWActivity.class));
                                Toast.makeText(OrderActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                page -= 1;
                                Toast.makeText(OrderActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                }
            });

        }else {
            //关闭加载更多的显示画面
            mSwipeRefreshLayout.setLoadingMore(false);
        }
    }

    @Override
    public void onRefresh() {
        // Marks the load as started by the user so the callbacks stop the pull-down indicator,
        // then reloads page 1.
        isfirst = false;
        initdata();
    }
    /**
     * 监听返回按钮点击事件
     *
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here so that it opens MainActivity instead of only closing this
        // screen; other keys keep the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a progress dialog that is still showing so it is not left attached to a destroyed
        // window.
        if (pDialog!=null){
            if (pDialog.isShowing()){
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }

}
