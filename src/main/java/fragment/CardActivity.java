/*
 * Shows the user's coupons in a paged list under a header that shows how many of them expire soon.
 * onCreate reads the card extra and the token, adds the header and calls initdata, which posts
 * page 1 to the coupon list endpoint. onRefresh repeats that load, and onLoadMore appends the next
 * page while pages remain. Callbacks do their view work in runnables posted to the handler, and
 * page, isfirst and couponlistPageData carry state between calls. The card extra decides where
 * back leads: 1 just closes the screen, 0 opens MainActivity first.
 */
package fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import e.RechargePost;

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

public class CardActivity extends BaseAPPActivity implements OnRefreshListener, OnLoadMoreListener {
    private Okhttputils instanse;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView nodata;
    private String token;
    private CardAdapter cardAdapter;
    private MyProgressDialog pDialog;
    private TextView soonExpireNum;
    /**
     * Metadata of the last page-1 response; its totalPages bounds onLoadMore, and null means no
     * first page has loaded.
     */
    private CouponlistPage.DataBean couponlistPageData;
    private Handler handler = new Handler();
    /**
     * Last page number requested; initdata resets it to 1 and a failed load-more steps it back.
     */
    private int page = 1;
    /**
     * False only for loads started by pull-to-refresh, whose indicator the handlers must stop.
     */
    private boolean isfirst = true;
    private int card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_card);
        Intent intent = getIntent();
        // Defaults to 0 when the launching intent carries no card extra.
        card = intent.getIntExtra("card", 0);
        // Read only here, so the whole activity uses the token stored when it was created.
        token = (String) SPUtils.get(this, "token", "");
        instanse = Okhttputils.Instanse();
        ImageView card_back = findViewById(R.id.card_back);
        card_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Value 1 returns to the caller; 0 opens MainActivity and closes this screen; any
                // other value leaves the button with no effect.
                if (card == 1) {
                    finish();
                } else if (card == 0) {
                    startActivity(new Intent(CardActivity.this, MainActivity.class));
                    CardActivity.this.finish();
                }
            }
        });
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        ListView listView = findViewById(R.id.swipe_target);
        // Inflated without a parent and added before setAdapter, so the header scrolls with the
        // rows and holds the soon-to-expire count.
        View headview = LayoutInflater.from(this).inflate(R.layout.cardlv_head, null);
        soonExpireNum = headview.findViewById(R.id.soonExpireNum);
        listView.addHeaderView(headview);
        cardAdapter = new CardAdapter(this);
        listView.setAdapter(cardAdapter);

        isfirst = true;
        // Loads once on creation; later reloads come only from pull-to-refresh.
        initdata();
    }

    private void initdata() {
        // A new dialog is made per call and dismissed by whichever handler answers, or by
        // onDestroy.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        page = 1;
        RechargePost rechargePost = new RechargePost();
        rechargePost.setToken(token);
        rechargePost.setPageNo(String.valueOf(page));
        Gson gson = new Gson();
        String json = gson.toJson(rechargePost);
        // The suffix is derived by DensityUtil.md5Post from this exact JSON string, which is the
        // body posted below.
        String url = Constants.Domain + "/api/coupon/listPage" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {

                // On a network failure the indicator and dialog are cleared and the empty-state
                // image is shown; existing rows stay.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CardActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        if (!isfirst) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String s) {
                Gson gson = new Gson();
                final CouponlistPage couponlistPage = gson.fromJson(s, CouponlistPage.class);
                final String errmsg = couponlistPage.getErrmsg();
                String status = couponlistPage.getStatus();
                final int errcode = couponlistPage.getErrcode();
                // Success fills the list, the three session error codes force a new login, and any
                // other status only shows errmsg.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            couponlistPageData = couponlistPage.getData();
                            // The soon-to-expire count comes with page 1, so it is refreshed on
                            // every reload.
                            soonExpireNum.setText(String.valueOf(couponlistPageData.getSoonExpireNum()));

                            List<CouponlistPage.DataBean.ContentBean> content = couponlistPageData.getContent();
                            if (content.size() > 0) {
                                //把数据交给适配器
                                cardAdapter.setDatas(content);
                                nodata.setVisibility(View.GONE);
                            } else {
                                // An empty page still replaces the adapter's rows, and the
                                // empty-state image is shown.
                                cardAdapter.setDatas(content);
                                nodata.setVisibility(View.VISIBLE);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    // Two shared flags are set here; the login screen is started inside the posted
                    // runnable, after the dialog is cleared.
                    Constants.isPastDue = true;
                    Constants.isMeFragment = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            startActivity(new Intent(CardActivity.this, LoginPWActivity.class));
                            Toast.makeText(CardActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });

                } else {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(CardActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed for every card value by returning true, so the default handling never
        // runs; the action itself matches the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (card == 1) {
                finish();
            } else if (card == 0) {
                startActivity(new Intent(this, MainActivity.class));
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRefresh() {
        // Marks the load as started by the gesture, so the handlers stop the refresh indicator.
        isfirst = false;
        initdata();

    }

    @Override
    public void onLoadMore() {
        // no page has been loaded yet
        if (couponlistPageData == null) {
            // Paths that send no request must stop the indicator themselves, or it keeps spinning.
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        int totalPages = couponlistPageData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- " + totalPages);
        // With totalPages 2 and page 1, one pull fetches page 2; the next pull fails page <
        // totalPages and only stops the indicator.
        if (totalPages > 1) {
            if (page < totalPages) {
                // Advanced before the request is sent, so the next pull asks for the following
                // page; a failed load steps it back.
                page = page + 1;
                Log.i("TAG", "onLoadMore:-------page--------- " + page);
                RechargePost rechargePost = new RechargePost();
                rechargePost.setToken(token);
                rechargePost.setPageNo(String.valueOf(page));
                Gson gson = new Gson();
                String json = gson.toJson(rechargePost);
                String url = Constants.Domain + "/api/coupon/listPage" + DensityUtil.md5Post(json);
                instanse.poststring(url, json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                // Steps back the advance, so the next pull asks for the same page
                                // again.
                                page--;
                                Toast.makeText(CardActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String s) {
                        Gson gson = new Gson();
                        final CouponlistPage couponlistPage = gson.fromJson(s, CouponlistPage.class);
                        String errmsg = couponlistPage.getErrmsg();
                        String status = couponlistPage.getStatus();
                        // This path has no session-expiry branch: any non-success status shows
                        // errmsg and steps page back.
                        if (status.equals("success")) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    // Only appends rows; couponlistPageData keeps the page-1
                                    // metadata, so totalPages and the soon-to-expire count are not
                                    // changed here.
                                    CouponlistPage.DataBean data = couponlistPage.getData();
                                    List<CouponlistPage.DataBean.ContentBean> contentlist = data.getContent();
                                    cardAdapter.adddates(contentlist);
                                    Log.i("TAG", "onLoadMore:-------pageNo--------- " + data.getPageNo());
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    page--;
                                    Toast.makeText(CardActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                // Leaves the indicator running until the answer's handler stops it.
                return;
            }
        }
        // Reached when there is a single page or the last page is already loaded.
        mSwipeRefreshLayout.setLoadingMore(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // With no onPause override here, the dialog is only dismissed by its handlers or when the
        // activity is destroyed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
