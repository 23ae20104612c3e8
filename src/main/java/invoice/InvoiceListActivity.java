/*
 * Lists the user's charge orders page by page, lets the user pick orders for an invoice, and
 * checks the picked set with the server before moving on. initdata clears the selection and the
 * lists, then requests page 1; onRefresh calls it again and onLoadMore appends the next page while
 * one remains. alllist keeps one InvoicePostList per shown row in display order, and its intselect
 * flag (1 picked, 0 not) is changed by row taps and by select-all, which also update the counter
 * text. "Next" adds up the picked rows, posts their order numbers, the total and the token to the
 * check endpoint, and on success passes alllist to InvoiceMessageActivity. Reply handling runs in
 * runnables posted to the handler; the expired, frozen and not-logged-in codes set
 * Constants.isPastDue and open the password login.
 */
package invoice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import comcom.traffic.R;

import e.RechargePost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import login.Login;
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

public class InvoiceListActivity extends BaseAPPActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private MyProgressDialog pDialog;
    private Handler handler = new Handler();
    private String token;
    private Okhttputils instanse;
    //加载刷新
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private InvoicelistAdapter invoicelistAdapter;
    private ListView listView;
    /**
     * The last page number asked for: set to 1 by initdata, raised before a load-more request and
     * lowered again when that request fails or is refused, so the same page is asked for next
     * time.
     */
    private int page = 1;
    /**
     * Set only by a successful first-page reply, never by load-more; its totalPages is the upper
     * bound onLoadMore checks.
     */
    private ListChargeOrderPage.DataBean chargeOrderPageData;
    /**
     * True only for the load started from onCreate. onRefresh sets it to false for good, so every
     * later callback stops the pull-to-refresh spinner.
     */
    private boolean isfirst = true;
    private ImageView nodata;
    private ImageView selectall;
    private TextView selectsize;
    /**
     * Sum of spendMoney over the picked rows, recomputed from zero on each Next click.
     */
    private double totalmoney;
    /**
     * Rows built from the first page only, recreated by each initdata call.
     */
    private List<InvoicePostList> selectlist;
    /**
     * Every loaded row, with page 1 first and each later page appended. Row taps index it by
     * adapter position, and the Next step reads the flags from it.
     */
    private ArrayList<InvoicePostList> alllist;
    /**
     * Order numbers of the picked rows, rebuilt on each Next click and sent in the check request.
     */
    private List<String> chargeOrderSnlist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoicelist);

        instanse = Okhttputils.Instanse();

        nodata = findViewById(R.id.nodata);

        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);

        ImageView back = findViewById(R.id.il_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView = findViewById(R.id.swipe_target);
        selectall = findViewById(R.id.il_selectall);
        selectall.setOnClickListener(this);
        selectsize = findViewById(R.id.il_size);

        //下一步
        TextView next = findViewById(R.id.il_next);
        next.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);

        invoicelistAdapter = new InvoicelistAdapter(this);
        listView.setAdapter(invoicelistAdapter);

        // The position from the adapter indexes alllist directly. After the flip, all rows are
        // counted again: with 10 rows loaded and 9 picked, picking the last gives 10 and turns
        // select-all on, while unpicking any row gives 9 and turns it off.
        invoicelistAdapter.setOnSelectInvoiceItemListener(new InvoicelistAdapter.OnSelectInvoiceItemListener() {
            @Override
            public void setselecr(int postion) {
                InvoicePostList invoicePostList = alllist.get(postion);
                if (invoicePostList.getIntselect() == 0) {
                    invoicePostList.setIntselect(1);
                } else {
                    invoicePostList.setIntselect(0);
                }
                invoicelistAdapter.notifyDataSetChanged();
                int selectedCount = 0;
                for (int i = 0; i < alllist.size(); i++) {
                    int intselect = alllist.get(i).getIntselect();
                    if (intselect == 1) {
                        selectedCount++;
                    }
                }
                if (selectedCount == alllist.size()) {
                    selectall.setSelected(true);
                } else {
                    selectall.setSelected(false);
                }
                selectsize.setText("" + selectedCount);
            }
        });

        //获取token
        token = (String) SPUtils.get(InvoiceListActivity.this, "token", "");
        // Marks this first load so its callbacks leave the pull-to-refresh spinner alone.
        isfirst = true;
        initdata();
    }

    private void initdata() {
        // Select-all and the counter are reset before the request, and new lists replace the old
        // ones, so a refresh drops every earlier selection and every loaded page.
        selectall.setSelected(false);
        selectsize.setText("0");
        //下拉刷新
        alllist = new ArrayList<>();

        selectlist = new ArrayList<>();
        // The adapter drops its rows with alllist, so a row position never outruns alllist.
        invoicelistAdapter.setDatas(selectlist, new ArrayList<ListChargeOrderPage.DataBean.ContentBean>());

        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // Going back to page 1 makes the next load-more ask for page 2 after a refresh.
        page = 1;
        RechargePost infopost = new RechargePost();
        infopost.setToken(token);
        infopost.setPageNo(String.valueOf(page));
        String json = new Gson().toJson(infopost);
        instanse.poststring(Constants.Domain + "/api/bill/listChargeOrderPage" + DensityUtil.md5Post(json)
                , json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(InvoiceListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                if (!isfirst) {
                                    mSwipeRefreshLayout.setRefreshing(false);
                                }
                                // The list was emptied when the load began, so on failure the
                                // empty-state image is shown.
                                nodata.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, final String result) {
                        Gson gson = new Gson();
                        ListChargeOrderPage parsed = null;
                        try {
                            parsed = gson.fromJson(result, ListChargeOrderPage.class);
                        } catch (JsonSyntaxException e) {
                            // not JSON, such as an error page: handled as a failed request below
                        }
                        if (parsed == null || parsed.getStatus() == null) {
                            error(call, new IOException("no status in the reply"));
                            return;
                        }
                        final ListChargeOrderPage chargeOrderPage = parsed;
                        final String errmsg = chargeOrderPage.getErrmsg();
                        String status = chargeOrderPage.getStatus();
                        final int errcode = chargeOrderPage.getErrcode();
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isfirst) {
                                        mSwipeRefreshLayout.setRefreshing(false);
                                    }
                                    chargeOrderPageData = chargeOrderPage.getData();
                                    // With no data object, the empty-state image stays as it was;
                                    // the list was emptied when the load began.
                                    if (chargeOrderPageData != null) {
                                        List<ListChargeOrderPage.DataBean.ContentBean> content = chargeOrderPageData.getContent();
                                        // Each order becomes an unpicked InvoicePostList in
                                        // selectlist, then alllist gets the same objects. The
                                        // adapter receives both these rows and the raw content,
                                        // and an empty page shows the empty-state image instead.
                                        if (content.size() > 0) {
                                            for (int i = 0; i < content.size(); i++) {
                                                ListChargeOrderPage.DataBean.ContentBean contentBean = content.get(i);
                                                InvoicePostList invoicePostList = new InvoicePostList();
                                                invoicePostList.setChargeOrderSn(contentBean.getChargeOrderSn());
                                                invoicePostList.setSpendMoney(contentBean.getSpendMoney());
                                                invoicePostList.setIntselect(0);
                                                selectlist.add(invoicePostList);
                                            }
                                            alllist.addAll(selectlist);
                                            invoicelistAdapter.setDatas(selectlist, content);
                                            nodata.setVisibility(View.GONE);
                                        } else {
                                            nodata.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    if (pDialog != null && pDialog.isShowing()) {
                                        pDialog.dismiss();
                                    }
                                }
                            });

                        } else {
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                Constants.isPastDue = true;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isfirst) {
                                            mSwipeRefreshLayout.setRefreshing(false);
                                        }
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        startActivity(new Intent(InvoiceListActivity.this, LoginPWActivity.class));
                                        Toast.makeText(InvoiceListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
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
                                        Toast.makeText(InvoiceListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                });
    }

    @Override
    public void onRefresh() {
        isfirst = false;
        initdata();
    }

    @Override
    public void onLoadMore() {
        // no page data yet when the first request failed
        int totalPages = chargeOrderPageData != null ? chargeOrderPageData.getTotalPages() : 0;
        // A fresh list for each load-more call, filled inside the reply runnable and then appended
        // to alllist.
        final List<InvoicePostList> pageItems = new ArrayList<>();
        // Only fetches while a later page exists: with totalPages 3, page 1 becomes 2 and then 3,
        // and at page 3 the else branch only stops the spinner. A single page, or no first-page
        // data, never sends a request.
        if (totalPages > 1 && page < totalPages) {
            page = page + 1;
            // The new rows arrive unpicked, so select-all is turned off. The counter text is left
            // as it was, because the picked rows stay picked.
            selectall.setSelected(false);

            final RechargePost rechargePost = new RechargePost();
            rechargePost.setPageNo(String.valueOf(page));
            rechargePost.setToken(token);
            String json = new Gson().toJson(rechargePost);
            instanse.poststring(Constants.Domain + "/api/bill/listChargeOrderPage" + DensityUtil.md5Post(json)
                    , json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The page was not loaded: the next load-more asks for it again.
                                    mSwipeRefreshLayout.setLoadingMore(false);
                                    page = page - 1;
                                    Toast.makeText(InvoiceListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, Response response, final String result) {
                            Gson gson = new Gson();
                            ListChargeOrderPage parsed = null;
                            try {
                                parsed = gson.fromJson(result, ListChargeOrderPage.class);
                            } catch (JsonSyntaxException e) {
                                // not JSON, such as an error page: handled as a failed request below
                            }
                            if (parsed == null || parsed.getStatus() == null) {
                                error(call, new IOException("no status in the reply"));
                                return;
                            }
                            final ListChargeOrderPage chargeOrderPage = parsed;
                            final String errmsg = chargeOrderPage.getErrmsg();
                            String status = chargeOrderPage.getStatus();
                            final int errcode = chargeOrderPage.getErrcode();
                            if (status.equals("success")) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipeRefreshLayout.setLoadingMore(false);
                                        ListChargeOrderPage.DataBean data = chargeOrderPage.getData();
                                        // As on the first load, no data object adds nothing.
                                        if (data == null) {
                                            return;
                                        }
                                        List<ListChargeOrderPage.DataBean.ContentBean> content = data.getContent();
                                        // The new rows start unpicked and go to the end of
                                        // alllist, in the same order as the adapter's adddates
                                        // gets them, which keeps positions and list indexes in
                                        // step.
                                        for (int i = 0; i < content.size(); i++) {
                                            ListChargeOrderPage.DataBean.ContentBean contentBean = content.get(i);
                                            InvoicePostList invoicePostList = new InvoicePostList();
                                            invoicePostList.setChargeOrderSn(contentBean.getChargeOrderSn());
                                            invoicePostList.setSpendMoney(contentBean.getSpendMoney());
                                            invoicePostList.setIntselect(0);
                                            pageItems.add(invoicePostList);
                                        }
                                        alllist.addAll(pageItems);
                                        invoicelistAdapter.adddates(pageItems, content);
                                        int pageNo = data.getPageNo();
                                    }
                                });

                            } else {
                                // A refused page is not shown: the spinner stops and the same page
                                // is asked for next time.
                                final boolean relogin = errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin;
                                if (relogin) {
                                    Constants.isPastDue = true;
                                }
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSwipeRefreshLayout.setLoadingMore(false);
                                        page = page - 1;
                                        if (relogin) {
                                            startActivity(new Intent(InvoiceListActivity.this, LoginPWActivity.class));
                                        }
                                        Toast.makeText(InvoiceListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    });
        } else {
            // No request is sent here, so the load-more spinner is stopped directly.
            mSwipeRefreshLayout.setLoadingMore(false);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.il_selectall: //全选
                // Select-all sets every loaded row's flag to the same value, across all pages;
                // with two pages of 10 rows the counter reads "20".
                boolean selected = selectall.isSelected();
                if (selected) {
                    selectall.setSelected(false);
                    for (int i = 0; i < alllist.size(); i++) {
                        alllist.get(i).setIntselect(0);
                    }
                    selectsize.setText("0");
                } else {
                    selectall.setSelected(true);
                    for (int i = 0; i < alllist.size(); i++) {
                        alllist.get(i).setIntselect(1);
                    }
                    selectsize.setText("" + alllist.size());
                }
                invoicelistAdapter.notifyDataSetChanged();

                break;
            case R.id.il_next: //下一步
                // This is the dialog made by the latest initdata call, so it exists from the first
                // load on.
                pDialog.show();
                totalmoney = 0.00;
                chargeOrderSnlist = new ArrayList<>();
                // Every row's spendMoney is parsed, but only rows with intselect 1 are added. For
                // example, rows of 12.5 (picked), 7.0 (not) and 3.25 (picked) give a total of
                // 15.75 and a list of two order numbers. With nothing picked, an empty list and an
                // amount of 0.0 are still sent.
                for (int i = 0; i < alllist.size(); i++) {
                    InvoicePostList invoicePostList = alllist.get(i);
                    double spendMoney = Double.parseDouble(invoicePostList.getSpendMoney());
                    int intselect = invoicePostList.getIntselect();
                    if (intselect == 1) {
                        if (invoicePostList.getIntselect() == 1) {
                            totalmoney = totalmoney + spendMoney;
                            chargeOrderSnlist.add(invoicePostList.getChargeOrderSn());
                        }
                    }
                }
                //保存数据是否合法
                ChargeOrderCheck checkpost = new ChargeOrderCheck();
                checkpost.setChargeOrderSn(chargeOrderSnlist);
                checkpost.setAmount(totalmoney);
                checkpost.setToken(token);
                String stringpost = new Gson().toJson(checkpost);
                instanse.poststring(Constants.Domain + "/api/bill/chargeOrderCheck" + DensityUtil.md5Post(stringpost)
                        , stringpost, new Okhttputils.OkutListener() {
                            @Override
                            public void error(Call call, IOException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (pDialog != null && pDialog.isShowing()) {
                                            pDialog.dismiss();
                                        }
                                        Toast.makeText(InvoiceListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void suseff(Call call, Response response, final String result) {
                                Gson gson = new Gson();
                                // The reply is read through the Login class, and only its status,
                                // errcode and errmsg are used.
                                Login parsed = null;
                                try {
                                    parsed = gson.fromJson(result, Login.class);
                                } catch (JsonSyntaxException e) {
                                    // not JSON, such as an error page: handled as a failed request below
                                }
                                if (parsed == null || parsed.getStatus() == null) {
                                    error(call, new IOException("no status in the reply"));
                                    return;
                                }
                                final Login login = parsed;
                                final String errmsg = login.getErrmsg();
                                String status = login.getStatus();
                                final int errcode = login.getErrcode();
                                if (status.equals("success")) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (pDialog != null && pDialog.isShowing()) {
                                                pDialog.dismiss();
                                            }
                                            Intent nIntent = new Intent(InvoiceListActivity.this,
                                                    InvoiceMessageActivity.class);
                                            // The next screen gets every loaded row with its
                                            // intselect flag, not only the picked ones.
                                            nIntent.putExtra("list", alllist);
                                            startActivity(nIntent);
                                        }
                                    });

                                } else {
                                    // These are the same three session codes as in the list loads:
                                    // the flag is set, then the login screen opens and the server
                                    // message is shown.
                                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen || errcode == Constants.NoLogin) {
                                        Constants.isPastDue = true;
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                startActivity(new Intent(InvoiceListActivity.this, LoginPWActivity.class));
                                                Toast.makeText(InvoiceListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } else {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (pDialog != null && pDialog.isShowing()) {
                                                    pDialog.dismiss();
                                                }
                                                Toast.makeText(InvoiceListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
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
}
