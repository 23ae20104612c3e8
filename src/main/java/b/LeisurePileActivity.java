/*
 * Shows the free charging piles of the station whose id is saved in preferences, fetched from the
 * server's available-list endpoint and listed through a LeisureAdapter inside a pull-to-refresh
 * layout. onResume rereads the stored token and loads the list with a progress dialog.
 * Pull-to-refresh runs the same load with isRefresh set, so the callback also stops the spinner.
 * Each edit of the search box runs initData2, which adds the trimmed text as a keyword. Both
 * loaders post their view work through the shared handler and replace the shared field data, which
 * an item tap indexes to pick a pile id before opening the detail screen or the password login
 * screen.
 */
package b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;
import comcom.traffic.Token;

import java.io.IOException;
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

/**
 * 空闲充电桩
 */
public class LeisurePileActivity extends BaseAPPActivity implements OnLoadMoreListener, OnRefreshListener, View.OnClickListener {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private Okhttputils instanse;
    private LeisureAdapter leisureAdapter;
    /**
     * Pile data from the last successful response of either loader; item taps read getPileList()
     * from it by position, so it has to be the same list the adapter was last given.
     */
    private PileAvailablelist.DataBean data;
    /**
     * Created with the activity, so it posts to the main thread; every network callback below
     * sends its view changes through it.
     */
    private Handler handler = new Handler();
    private MyProgressDialog pDialog;
    /**
     * True only for a pull-to-refresh load: onRefresh sets it and onResume clears it. Callbacks
     * stop the refresh spinner only when it is set.
     */
    private boolean isRefresh = false;
    /**
     * Type value sent in every list request; nothing in this class changes it, so both loaders
     * send "0".
     */
    private String isAll = "0";
    /**
     * Login token read from preferences on each resume; it is the empty string when none has been
     * saved.
     */
    private String token;
    private ListView listView;
    private ImageView nodata;
    /**
     * Trimmed search text, updated on every edit and sent as the keyword only by initData2.
     */
    String zifu;
    private EditText sousuo_ed;
    private LinearLayout error_ll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leisurepile);

        instanse = Okhttputils.Instanse();
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        pDialog = new MyProgressDialog(LeisurePileActivity.this);

        nodata = findViewById(R.id.nodata);


        ImageView back = findViewById(R.id.leisure_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });


        sousuo_ed = findViewById(R.id.sousuo_ed);


        listView = findViewById(R.id.swipe_target);
        // The activity handles both gestures; load-more does no paging and only closes its
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        leisureAdapter = new LeisureAdapter(LeisurePileActivity.this);
        listView.setAdapter(leisureAdapter);
        leisureAdapter.setLeisureItemClickListener(new LeisureAdapter.OnLeisureItemClickListener() {
            @Override
            public void itemclick(int i) {
                // getToken validates in the background. The check below uses the token read in
                // onResume and the current Constants.isPastDue, which the validation answer can
                // change for later taps.
                getToken();
                // The detail screen opens only with a non-empty token and no past-due flag;
                // otherwise the password login screen opens.
                if (token != null && !token.equals("") && !Constants.isPastDue) {
                    // Position i indexes the pile list last passed to the adapter. The id is
                    // handed over through preferences under "pileId", and the intent itself
                    // carries no extras.
                    String pileId = data.getPileList().get(i).getPileId();
                    SPUtils.put(LeisurePileActivity.this, "pileId", pileId);
                    Intent intent = new Intent(LeisurePileActivity.this, DetailActivity.class);
                    LeisurePileActivity.this.startActivity(intent);
                } else {

                    LeisurePileActivity.this.startActivity(new Intent(LeisurePileActivity.this, LoginPWActivity.class));

                }

            }
        });

        sousuo_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than s. Each change starts a keyword request at
                // once, and the list shows whichever answer is handled last.
                zifu = sousuo_ed.getText().toString().trim();
                initData2(isAll);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Full list load for the stored station with the progress dialog shown; the body carries
     * station id and type but no keyword.
     */
    private void initData(String type) {
        pDialog.show();
        // Falls back to station "1" when no station id has been saved.
        String stationId = (String) SPUtils.get(this, "stationId", "1");
        StationId body = new StationId();
        body.setStationId(stationId);
        body.setType(type);
        final String json = new Gson().toJson(body);
        // The md5 suffix is computed from the exact json string that is then posted, and is
        // appended directly to the endpoint path.
        String md5 = DensityUtil.md5Post(json);
        instanse.poststring(Constants.Domain + "/api/pile/availablelist" + md5, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {

                // View changes from the network callback go through the main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // On a network failure the empty-state image is shown, while the adapter
                        // keeps its previous rows.
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(LeisurePileActivity.this, "请求失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                final PileAvailablelist pileAvailablelist = new Gson().fromJson(json, PileAvailablelist.class);
                final String errmsg = pileAvailablelist.getErrmsg();
                String status = pileAvailablelist.getStatus();
                pileAvailablelist.getErrcode();

                // Only the status "success" updates the list; any other status shows the server's
                // errmsg and leaves the rows unchanged.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // data is set here, together with the adapter's list, so a tap never
                            // indexes a list the adapter does not show yet.
                            data = pileAvailablelist.getData();
                            if (data != null) {
                                List<PileAvailablelist.DataBean.PileListBean> pileList = data.getPileList();
                                leisureAdapter.setdata(pileList);
                                // For example, an empty pileList shows the nodata image and three
                                // piles hide it.
                                if (pileList.size() > 0) {
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    nodata.setVisibility(View.VISIBLE);

                                }

                                //得到数据 进行渲染
                                if (isRefresh) {
                                    mSwipeRefreshLayout.setRefreshing(false);

                                }
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            }
                        }
                    });
                } else {


                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(LeisurePileActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                            if (isRefresh) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });

                }


            }
        });
    }

    /**
     * Same request as initData plus the search keyword, sent without showing the progress dialog.
     * It is called from the text watcher.
     */
    private void initData2(String type) {
        String stationId = (String) SPUtils.get(this, "stationId", "1");
        StationId body = new StationId();
        body.setStationId(stationId);
        body.setType(type);
        // When the box is cleared, zifu is the empty string and that is sent as the keyword.
        body.setKeyword(zifu);
        final String json = new Gson().toJson(body);
        String md5 = DensityUtil.md5Post(json);
        instanse.poststring(Constants.Domain + "/api/pile/availablelist" + md5, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {

                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        if (pDialog != null) {
                            pDialog.isShowing();
                        }
                        nodata.setVisibility(View.VISIBLE);
                        Toast.makeText(LeisurePileActivity.this, "请求失败", Toast.LENGTH_SHORT).show();

                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                final PileAvailablelist pileAvailablelist = new Gson().fromJson(json, PileAvailablelist.class);
                final String errmsg = pileAvailablelist.getErrmsg();
                String status = pileAvailablelist.getStatus();
                pileAvailablelist.getErrcode();

                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Replaces data together with the adapter list, so a tap after a
                            // search indexes the filtered rows.
                            data = pileAvailablelist.getData();
                            if (data != null) {
                                List<PileAvailablelist.DataBean.PileListBean> pileList = data.getPileList();
                                leisureAdapter.setdata(pileList);
                                if (pileList.size() > 0) {
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    nodata.setVisibility(View.VISIBLE);

                                }

                                //得到数据 进行渲染
                                if (isRefresh) {
                                    mSwipeRefreshLayout.setRefreshing(false);

                                }
                                if (pDialog != null) {
                                    pDialog.isShowing();
                                }

                            }
                        }
                    });
                } else {


                    handler.post(new Runnable() {
                        @Override
                        public void run() {

                            Toast.makeText(LeisurePileActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                            if (pDialog != null) {
                                pDialog.isShowing();
                            }
                        }
                    });

                }


            }
        });
    }


    /**
     * Posts the token field, as read in onResume, to the validity endpoint, with the same md5 path
     * suffix as the list requests.
     */
    private void getToken() {//判断是否为协议欠费
        //判断是否登陆
        Token token1 = new Token();

        token1.setToken(token);
        final String json = new Gson().toJson(token1);
        String s = DensityUtil.md5Post(json);
        instanse.poststring(Constants.Domain + "/api/login/isValid" + s, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(LeisurePileActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String json) {
                Gson gson = new Gson();
                Login fromJson = gson.fromJson(json, Login.class);
                final String errmsg = fromJson.getErrmsg();
                String status = fromJson.getStatus();
                final int errcode = fromJson.getErrcode();

                // On success the past-due flag is cleared and the returned token is saved under
                // "token". The token field keeps its old value until the next onResume rereads it.
                if (status.equals("success")) {
                    Constants.isPastDue = false;
                    Login.DataBean data = fromJson.getData();
                    String token = data.getToken();
                    SPUtils.put(LeisurePileActivity.this, "token", token);

                } else {
                    // Only the past-due and frozen codes set the flag and send the user to login
                    // with the server's message; other failure codes change nothing here.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen) {//协议欠费或者已冻结

                        // Constants.isPastDue is static, so it outlives this screen, and later
                        // taps here read it.
                        Constants.isPastDue = true;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                LeisurePileActivity.this.startActivity(new Intent(LeisurePileActivity.this, LoginPWActivity.class));
                                Toast.makeText(LeisurePileActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }

            }
        });

    }


    @Override
    protected void onPause() {
        super.onPause();
        // A dialog left showing by a pending load is closed when the screen goes to the
        // background.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reread on every resume, because getToken saves a newer token to preferences.
        token = (String) SPUtils.get(this, "token", "");
        // A load started here is not a pull-to-refresh, so its callback does not touch the refresh
        // spinner.
        isRefresh = false;
        // The list reloads each time the screen returns, for example from the detail or login
        // screen.
        initData(isAll);
    }

    @Override
    public void onLoadMore() {
        // Closes the load-more spinner after 1000 ms; no further page is requested.
        mSwipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setLoadingMore(false);
            }
        }, 1000);
    }

    @Override
    public void onRefresh() {
        // Set before the request so the callback stops the refresh spinner; the progress dialog is
        // shown as well.
        isRefresh = true;
        initData(isAll);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed and dropped only if it is still showing when the activity is
        // destroyed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
