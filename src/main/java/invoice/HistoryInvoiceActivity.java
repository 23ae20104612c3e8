/*
 * Shows the user's invoice history as a paged list backed by HistoryInvoiceAdapter. initdata posts
 * page 1 of /api/bill/listPage and replaces the adapter rows; onRefresh repeats it after clearing
 * isfirst. onLoadMore requests the next page and appends rows, using the totalPages kept in
 * billlistPageData from the last page-1 reply. Both reply handlers parse the body with Gson, treat
 * an unparsable body or a missing status as a network error, and post all UI work through handler.
 * Login errors set Constants.isPastDue and open LoginPWActivity.
 */
package invoice;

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
import com.google.gson.JsonSyntaxException;

import comcom.traffic.R;

import e.RechargePost;

import java.io.IOException;
import java.util.ArrayList;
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

public class HistoryInvoiceActivity extends BaseAPPActivity implements OnRefreshListener,OnLoadMoreListener {

    private MyProgressDialog pDialog;
    private String token;
    private Handler handler=new Handler();
    private HistoryInvoiceAdapter historyInvoiceAdapter;
    private Okhttputils instanse;
    private LinearLayout error_ll;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView nodata;
    private ListView listView;
    /**
     * This is the last page number requested, counting from 1; a failed load-more takes it back.
     * initdata resets it to 1.
     */
    private int page=1;
    /**
     * True only for the load started from onCreate. onRefresh sets it false, and the reply
     * handlers call setRefreshing(false) only while it is false, that is, for loads started by a
     * pull.
     */
    private boolean isfirst=true;
    /**
     * Data block of the latest page-1 reply; load-more replies never replace it, so totalPages
     * comes from the last refresh. It stays null until a page-1 reply with data arrives, and
     * onLoadMore does nothing while it is null.
     */
    private BilllistPage.DataBean billlistPageData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historyinvoice);
        findViewById(R.id.h_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        token = (String) SPUtils.get(this, "token", "");
        instanse = Okhttputils.Instanse();
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        listView= findViewById(R.id.swipe_target);//xiao的listview
        mSwipeRefreshLayout.setOnRefreshListener(this);//刷新
        mSwipeRefreshLayout.setOnLoadMoreListener(this);//加载
        historyInvoiceAdapter = new HistoryInvoiceAdapter(this);
        listView.setAdapter(historyInvoiceAdapter);
        isfirst=true;
        initdata();
    }

    private void initdata() {
        // A new progress dialog is shown on every call, refreshes included, and each reply path
        // dismisses it.
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // Resetting page here makes a refresh restart paging, so the next load-more asks for page
        // 2.
        page=1;
        RechargePost rechargePost=new RechargePost();
        rechargePost.setToken(token);
        rechargePost.setPageNo(String.valueOf(page));
        String toJson = new Gson().toJson(rechargePost);

        // The URL suffix comes from DensityUtil.md5Post over the same JSON that is sent as the
        // body.
        instanse.poststring(Constants.Domain+"/api/bill/listPage" +DensityUtil.md5Post(toJson),toJson, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {//错误
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isfirst){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(HistoryInvoiceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String body) {//成功
                BilllistPage parsed = null;
                try {
                    parsed = new Gson().fromJson(body, BilllistPage.class);
                } catch (JsonSyntaxException e) {
                    // not JSON, such as an error page: handled as a failed request below
                }
                // A null status would break status.equals below. Such replies take the error path,
                // which dismisses the dialog and shows the no-data image.
                if (parsed == null || parsed.getStatus() == null) {
                    error(call, new IOException("no status in the reply"));
                    return;
                }
                final BilllistPage billlistPage = parsed;
                final String errmsg = billlistPage.getErrmsg();
                String status = billlistPage.getStatus();
                final int errcode = billlistPage.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Stored before the rows are set, so onLoadMore reads totalPages from
                            // this reply.
                            billlistPageData = billlistPage.getData();
                            // With no data object there is nothing to show, as with an empty page.
                            List<BilllistPage.DataBean.ContentBean> billlistPageContent = billlistPageData != null ? billlistPageData.getContent() : new ArrayList<BilllistPage.DataBean.ContentBean>();
                            // An empty first page reveals the no-data image and clears the rows.
                            if (billlistPageContent.size() > 0) {
                                historyInvoiceAdapter.setDatas(billlistPageContent);
                                nodata.setVisibility(View.GONE);
                            } else {
                                historyInvoiceAdapter.setDatas(billlistPageContent);
                                nodata.setVisibility(View.VISIBLE);
                            }

                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        }
                    });
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                    //登录已过期，或被冻结，或未登录
                    Constants.isPastDue = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            startActivity(new Intent(HistoryInvoiceActivity.this, LoginPWActivity.class));
                            Toast.makeText(HistoryInvoiceActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Any other refusal keeps the current rows and only shows the server message.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst){
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(HistoryInvoiceActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        isfirst=false;
        initdata();
    }

    @Override
    public void onLoadMore() {
        // With no page-1 data there is no page count, so the spinner is stopped without a request.
        if (billlistPageData == null){
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        int totalPages = billlistPageData.getTotalPages();
        Log.i("TAG", "onLoadMore:--------totalPages-------- "+totalPages );
        if (totalPages==1){
            mSwipeRefreshLayout.setLoadingMore(false);
            return;
        }
        // With totalPages 3, starting from page 1, successive pulls request page 2 and then page
        // 3. At page 3 this test fails and the else branch only stops the spinner; totalPages 1 is
        // stopped above in the same way.
        if (page<totalPages){
            // page advances before the request is sent; a failed request takes it back.
            page++;
            Log.i("TAG", "onLoadMore:-------page--------- "+page );
            RechargePost rechargePost=new RechargePost();
            rechargePost.setToken(token);
            rechargePost.setPageNo(String.valueOf(page));
            String toJson = new Gson().toJson(rechargePost);

            instanse.poststring(Constants.Domain+"/api/bill/listPage" +DensityUtil.md5Post(toJson),toJson,new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mSwipeRefreshLayout.setLoadingMore(false);
                            // Takes back the advance made before the request, so the next pull
                            // asks for the same page again.
                            page--;
                            Toast.makeText(HistoryInvoiceActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void suseff(Call call, Response response, String body) {
                    BilllistPage parsed = null;
                    try {
                        parsed = new Gson().fromJson(body, BilllistPage.class);
                    } catch (JsonSyntaxException e) {
                        // not JSON, such as an error page: handled as a failed request below
                    }
                    // As in initdata, a missing status is routed to error, which here also takes
                    // page back.
                    if (parsed == null || parsed.getStatus() == null) {
                        error(call, new IOException("no status in the reply"));
                        return;
                    }
                    final BilllistPage billlistPage = parsed;
                    final String errmsg=billlistPage.getErrmsg();
                    String status=billlistPage.getStatus();
                    final int errcode = billlistPage.getErrcode();
                    if (status.equals("success")){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                // A success without a data block stops the spinner but leaves page
                                // advanced and the rows unchanged.
                                if (billlistPage.getData() == null) {
                                    return;
                                }
                                List<BilllistPage.DataBean.ContentBean> billlistPageContent =billlistPage.getData().getContent();
                                // Appends to the adapter's list, which is the list handed in by
                                // the last setDatas call.
                                historyInvoiceAdapter.adddates(billlistPageContent);
                                Log.i("TAG", "onLoadMore:-------pageNo--------- "+billlistPageData.getPageNo() );

                            }
                        });
                    } else {
                        // A refused page is not shown: the spinner stops and the same page is asked
                        // for next time.
                        final boolean relogin = errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin;
                        if (relogin) {
                            //登录已过期，或被冻结，或未登录
                            Constants.isPastDue = true;
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setLoadingMore(false);
                                page--;
                                if (relogin) {
                                    startActivity(new Intent(HistoryInvoiceActivity.this, LoginPWActivity.class));
                                }
                                Toast.makeText(HistoryInvoiceActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }else {
            mSwipeRefreshLayout.setLoadingMore(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed is dismissed so its window does
        // not outlive the activity.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog=null;
        }
    }
}
