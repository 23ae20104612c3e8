/*
 * Lists the coupons that can be used for the charge order passed in as the "sn" extra, and lets
 * the user pick one. Each resume and each pull-to-refresh posts token and sn to coupon/usablelist.
 * The reply is posted to the main-thread handler, which fills CouponAdapter or shows the nodata
 * image. Tapping a row stores its id under "couponid" in shared preferences and finishes, so the
 * choice reaches the earlier screen through preferences. The isfirst flag marks which loads came
 * from a pull, so only those have their spinner stopped.
 */
package b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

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

import wight.MyProgressDialog;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class CouponActivity extends BaseAPPActivity implements
        OnRefreshListener, OnLoadMoreListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private String token, sn;
    private CouponAdapter cardAdapter;
    private MyProgressDialog pDialog;
    private Handler handler = new Handler();
    /**
     * Holds the list from the last successful load; row clicks index into it, so it must be the
     * same list the adapter shows.
     */
    private List<Couponlist.DataBean.ContentBean> content;
    /**
     * True for loads started by onResume and false for loads started by a pull; only the latter
     * call setRefreshing(false).
     */
    private boolean isfirst = true;
    private ImageView nodata;
    private Okhttputils instanse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card);
        sn = getIntent().getStringExtra("sn");
        instanse = Okhttputils.Instanse();
        ImageView back = findViewById(R.id.card_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nodata = findViewById(R.id.nodata);

        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        ListView mListView = findViewById(R.id.swipe_target);
        cardAdapter = new CouponAdapter(this);
        mListView.setAdapter(cardAdapter);
        cardAdapter.setLeisureItemClickListener(new CouponAdapter.OnCardItemClickListener() {


            @Override
            public void itemclick(int i) {
                // Position i indexes content, the list last given to the adapter.
                String id = content.get(i).getId();
                SPUtils.put(CouponActivity.this, "couponid", id);
                CouponActivity.this.finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The token is reread and the list reloaded on every resume, including the first resume
        // after onCreate.
        token = (String) SPUtils.get(this, "token", "");
        isfirst = true;
        initdata();
    }

    private void initdata() {
        // A new progress dialog is created and shown for every load, refreshes included, and each
        // outcome below dismisses it.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        StationId stationId = new StationId();
        // The body has only the order sn and the token; no pileId is sent.
        stationId.setChargeOrderSn(sn);
        stationId.setToken(token);
        final String json = new Gson().toJson(stationId);
        instanse.poststring(Constants.Domain + "/api/coupon/usablelist" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CouponActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (!isfirst) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        // A network failure shows the nodata image, but the adapter keeps whatever
                        // rows it already had.
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String result) {
                Gson gson = new Gson();
                final Couponlist couponlistPage = gson.fromJson(result,
                        Couponlist.class);
                final String errmsg = couponlistPage.getErrmsg();
                String status = couponlistPage.getStatus();
                int errcode = couponlistPage.getErrcode();
                // The reply is parsed in the callback, and the list and views are updated in the
                // posted runnable.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            Couponlist.DataBean data = couponlistPage.getData();

                            content = data.getContent();

                            // An empty list shows the nodata image. The adapter is given the
                            // list even when it is empty, so no row of an earlier load stays.
                            cardAdapter.setDatas(content);
                            if (content.size() > 0) {
                                nodata.setVisibility(View.GONE);
                            } else {
                                nodata.setVisibility(View.VISIBLE);
                            }

                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else {
                    // Expired, frozen or not-logged-in codes set isPastDue and isMeFragment and
                    // open the login screen. This screen stays open underneath it.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                        Constants.isPastDue = true;
                        Constants.isMeFragment = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (!isfirst) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                startActivity(new Intent(CouponActivity.this, LoginPWActivity.class));
                                Toast.makeText(CouponActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (!isfirst) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                Toast.makeText(CouponActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        isfirst = false;
        initdata();
    }


    @Override
    public void onLoadMore() {
        // No paging is done; the load-more spinner is stopped as soon as it starts.
        mSwipeRefreshLayout.setLoadingMore(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A progress dialog that is still showing is dismissed so its window does not outlive the
        // activity.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
