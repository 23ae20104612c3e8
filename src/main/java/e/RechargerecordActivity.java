/*
 * Shows the signed-in user's recharge history as a paged list with pull-to-refresh and
 * pull-to-load-more. onResume reads the token and calls initdata, which posts page 1 as JSON to
 * the recharge list endpoint and hands the records to RechargerecordAdapter; onLoadMore then posts
 * the next page number and appends what comes back. Every network callback does its view work
 * inside a runnable posted to the handler field. The fields page, isfirst and rechargeGetData
 * carry state from the first-page load to later load-more calls. A response carrying one of the
 * three session error codes sends the user to LoginPWActivity.
 */
package e;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class RechargerecordActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener {
    private Okhttputils instanse;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ListView listView;
    private RechargerecordAdapter rechargerecordAdapter;
    private ImageView nodata;
    private LinearLayout error_ll;
    private String token;
    private List<RechargeGet.DataBean.ContentBean> contentlist;
    private MyProgressDialog pDialog;
    /**
     * Page metadata from the last first-page response; onLoadMore reads totalPages from it and
     * treats null as nothing loaded yet.
     */
    private RechargeGet.DataBean rechargeGetData;
    /**
     * Created along with the activity, so runnables posted to it from the network callbacks run on
     * the main thread, where views may be touched.
     */
    private Handler handler = new Handler();
    /**
     * Last page number requested: initdata resets it to 1, onLoadMore raises it by one up to
     * totalPages, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * True for loads started by onResume, false for loads started by the pull gesture; only a
     * gesture shows a refresh indicator, so the handlers call setRefreshing(false) only when this
     * is false.
     */
    private boolean isfirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rechargerecord);
        instanse = Okhttputils.Instanse();
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        ImageView rr_back = findViewById(R.id.rr_back);
        rr_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RechargerecordActivity.this.finish();
            }
        });
        listView = findViewById(R.id.swipe_target);
        // The activity receives both gestures itself, through onRefresh and onLoadMore.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        // The adapter starts with an empty list, so no rows show until the first response arrives.
        rechargerecordAdapter=new RechargerecordAdapter(this);
        listView.setAdapter(rechargerecordAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Read again on every resume, so a token saved by LoginPWActivity is used once the user
        // comes back; an empty string is the fallback when nothing is stored.
        token = (String) SPUtils.get(this, "token", "");
        isfirst = true;
        // Every resume reloads page 1 and replaces the rows, dropping pages added by load-more.
        initdata();
    }

    /**
     * 请求充值记录
     */
    private void initdata() {
        // A new dialog is made for each call; whichever callback answers dismisses it, and onPause
        // and onDestroy dismiss it as well.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // Resetting here makes load-more count up from the first page after each reload; with 3
        // total pages, two pulls then ask for pages 2 and 3.
        page = 1;
        RechargePost rechargePost = new RechargePost();
        rechargePost.setToken(token);
        rechargePost.setPageNo(String.valueOf(page));
        Gson gson = new Gson();
        String json = gson.toJson(rechargePost);
        // The endpoint path is followed by a suffix that DensityUtil.md5Post derives from this
        // exact JSON string, which is also the body posted below.
        String url = Constants.Domain + "/api/recharge/listPage" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {

                // On a network failure the indicator and dialog are cleared and the empty-state
                // image is shown, while the list keeps any rows it already had.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isfirst) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        Toast.makeText(RechargerecordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String res) {
                Gson gson = new Gson();
                // The status string picks the branch: success fills the list, the three session
                // error codes force a new login, and anything else only shows the server's errmsg.
                final RechargeGet rechargeGet = gson.fromJson(res, RechargeGet.class);
                final String errmsg = rechargeGet.getErrmsg();
                String status = rechargeGet.getStatus();
                final int errcode = rechargeGet.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Overwritten even when the response has no data, so a null here makes
                            // a later load-more stop at once.
                            rechargeGetData = rechargeGet.getData();
                            if (rechargeGetData != null){
                                // The adapter keeps this same list object, so load-more appends
                                // also grow this field.
                                contentlist = rechargeGetData.getContent();
                                if (contentlist.size() > 0) {
                                    //把数据交给适配器
                                    rechargerecordAdapter.setDatas(contentlist);
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    // An empty page still replaces the adapter's rows, clearing
                                    // old entries, and the empty-state image is shown.
                                    rechargerecordAdapter.setDatas(contentlist);
                                    nodata.setVisibility(View.VISIBLE);
                                }
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }

                        }
                    });
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    // The shared past-due flag is set and the login screen opened straight from
                    // the callback; the posted runnable then clears the dialog and shows errmsg.
                    Constants.isPastDue = true;
                    startActivity(new Intent(RechargerecordActivity.this, LoginPWActivity.class));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(RechargerecordActivity.this, errmsg, Toast.LENGTH_SHORT).show();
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
                            Toast.makeText(RechargerecordActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is closed when the screen leaves the foreground; a response that comes later
        // finds it not showing and skips the dismiss.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onLoadMore() {
        // no page has been loaded yet
        if (rechargeGetData == null) {
            // Every path that sends no request must stop the indicator itself, or it keeps
            // spinning.
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        int totalPages = rechargeGetData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- "+totalPages);
        // With totalPages 3 and page 1, a pull asks for page 2, the next for page 3, and a third
        // fails page < totalPages and only stops the indicator.
        if (totalPages > 1) {
            if (page < totalPages) {
                // Advanced before the request is sent, so the next pull asks for the page after
                // this one; a failed request puts it back.
                page = page + 1;
                Log.i("TAG", "onLoadMore:-------page--------- "+page);
                RechargePost rechargePost = new RechargePost();
                rechargePost.setToken(token);
                rechargePost.setPageNo(String.valueOf(page));
                Gson gson = new Gson();
                String json = gson.toJson(rechargePost);
                String url = Constants.Domain + "/api/recharge/listPage" + DensityUtil.md5Post(json);
                instanse.poststring(url, json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                // Undoes the advance made before sending, so the next pull asks
                                // for the same page again.
                                page = page - 1;
                                Toast.makeText(RechargerecordActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String res) {
                        Gson gson = new Gson();
                        final RechargeGet rechargeGet = gson.fromJson(res, RechargeGet.class);
                        String errmsg = rechargeGet.getErrmsg();
                        String status = rechargeGet.getStatus();
                        // Unlike initdata this path has no session-expiry branch: any non-success
                        // status shows errmsg and steps page back.
                        if (status.equals("success")) {

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    // This local shadows the field, so a load-more never changes
                                    // the totalPages that onLoadMore checks.
                                    RechargeGet.DataBean rechargeGetData = rechargeGet.getData();
                                    if (rechargeGetData == null) {
                                        return;
                                    }
                                    List<RechargeGet.DataBean.ContentBean> contentlist = rechargeGetData.getContent();
                                    // Appends to the adapter's current list instead of replacing
                                    // it, so rows follow the order in which responses are handled.
                                    rechargerecordAdapter.adddates(contentlist);
                                    Log.i("TAG", "onLoadMore:-------pageNo--------- "+rechargeGetData.getPageNo());

                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    page = page - 1;
                                    Toast.makeText(RechargerecordActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                // Leaves the indicator running; the response handlers stop it.
                return;
            }
        }
        // Reached when there is a single page or the last page is already loaded.
        mSwipeRefreshLayout.setLoadingMore(false);
    }

    @Override
    public void onRefresh() {
        // Marks the load as started by the gesture, so the response handlers stop the refresh
        // indicator the layout is showing.
        isfirst = false;
        initdata();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is cleared and dropped when the activity is destroyed, so a late callback
        // finds it null and skips the dismiss.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
