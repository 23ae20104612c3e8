/*
 * Shows a list of charging piles fetched from the server in one request, after a location lookup.
 * onCreate wires the views and adapter, shows a progress dialog and asks GDLocationUtil for the
 * current position. That callback fills lat and lng and then calls initData. initData posts those
 * coordinates and, through the Handler, updates the title, adapter rows, placeholder image,
 * refresh spinner and dialog. Pull-to-refresh reruns initData with the stored coordinates.
 */
package a;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;

import comcom.traffic.R;

import e.RechargePost;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.GDLocationUtil;
import utils.Okhttputils;

import wight.GPSUtil;
import wight.MyProgressDialog;

import xiao.free.refreshlayoutlib.SwipeRefreshLayout;
import xiao.free.refreshlayoutlib.base.OnLoadMoreListener;
import xiao.free.refreshlayoutlib.base.OnRefreshListener;

public class ChargingListActivity extends BaseAPPActivity implements OnRefreshListener, OnLoadMoreListener {
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private ImageView nodata;
    private ListView listView;
    private MyProgressDialog pDialog;
    /**
     * Created while the activity is constructed, so it is bound to that thread's looper; every
     * network callback posts its view updates through it so they run there.
     */
    private Handler handler = new Handler();
    private TextView cl_tiltle;
    /**
     * Becomes true on the first pull-to-refresh and is never reset, so from then on every response
     * also stops the refresh spinner.
     */
    private boolean isRefresh = false;
    private Okhttputils instanse;
    private CharginglistAdapter charginglistAdapter;
    /**
     * Empty strings mean no coordinates; they stay empty until the location callback sets them,
     * and initData reads whatever they hold when it is called.
     */
    private String lat = "";
    private String lng = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charginglist);
        instanse = Okhttputils.Instanse();
        cl_tiltle = findViewById(R.id.cl_tiltle);
        nodata = findViewById(R.id.nodata);
        mSwipeRefreshLayout = findViewById(R.id.swiperefreshlayout);
        ImageView cl_back = findViewById(R.id.cl_back);
        cl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.swipe_target);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setOnLoadMoreListener(this);
        charginglistAdapter = new CharginglistAdapter(this);
        listView.setAdapter(charginglistAdapter);
        pDialog = new MyProgressDialog(this);
        pDialog.show();
        // The first data request waits for this callback, so the list is not requested until a
        // location result, or null, arrives.
        GDLocationUtil.getCurrentLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {
                if (location != null) {
                    double lat = location.getLatitude();
                    double lon = location.getLongitude();
                    // loc[0] is stored as lat and loc[1] as lng, both as decimal strings.
                    double[] loc = GPSUtil.gcj02_To_Bd09(lat, lon);
                    ChargingListActivity.this.lat = String.valueOf(loc[0]);
                    ChargingListActivity.this.lng = String.valueOf(loc[1]);
                    // Reparses the string just written; for example a converted latitude of 0.0
                    // gives 0.0 < 1, and both fields are cleared.
                    double latdouble = Double.parseDouble(ChargingListActivity.this.lat);
                    if (latdouble < 1) {
                        // invalid position: send the request without coordinates
                        ChargingListActivity.this.lat = "";
                        ChargingListActivity.this.lng = "";
                    }
                    initData();
                } else {
                    // No location object was returned, so the outer fields are cleared and the
                    // request carries empty coordinates.
                    lat = "";
                    lng = "";
                    initData();
                }
            }
        });
    }

    /**
     * Builds a RechargePost with only lat and lng and serializes it once; that same JSON string
     * feeds DensityUtil.md5Post for the URL suffix and is posted as the body, so both must come
     * from one serialization.
     */
    private void initData() {
        RechargePost rechargePost = new RechargePost();
        rechargePost.setLat(lat);
        rechargePost.setLng(lng);
        Gson gson = new Gson();
        String json = gson.toJson(rechargePost);
        String url = Constants.Domain + "/api/pile/chargingList" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                // Failure hides the dialog and spinner, shows a toast and the placeholder, but
                // leaves any earlier rows in the adapter.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        if (isRefresh) {
                            mSwipeRefreshLayout.setRefreshing(false);
                        }
                        Toast.makeText(ChargingListActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        nodata.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String res) {
                Gson gsons = new Gson();
                // Parsing runs in the callback before anything is posted; only the UI work goes
                // through the handler, and values it needs are captured as finals.
                final ChargingList chargingList = gsons.fromJson(res, ChargingList.class);
                final String errmsg = chargingList.getErrmsg();
                String status = chargingList.getStatus();
                int errcode = chargingList.getErrcode();
                // Any status other than "success" takes the else branch, which only shows errmsg
                // without touching rows or placeholder; errcode is read but chooses nothing.
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ChargingList.DataBean data = chargingList.getData();
                            if (isRefresh) {
                                mSwipeRefreshLayout.setRefreshing(false);
                            }
                            // Null data keeps the previous rows. An empty pile list shows the
                            // placeholder and clears the adapter.
                            if (data != null) {
                                // The title comes from the response, so a refresh can change it.
                                cl_tiltle.setText(data.getPileListName());
                                List<ChargingList.DataBean.PileListBean> pileList = data.getPileList();
                                // Both branches hand the list to the adapter; only the
                                // placeholder's visibility differs.
                                if (pileList.size() > 0) {
                                    charginglistAdapter.setDatas(pileList);
                                    nodata.setVisibility(View.GONE);
                                } else {
                                    charginglistAdapter.setDatas(pileList);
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
                            Toast.makeText(ChargingListActivity.this, errmsg, Toast.LENGTH_SHORT).show();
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

    @Override
    public void onLoadMore() {
        // the list is loaded in one request, so only stop the animation
        mSwipeRefreshLayout.setLoadingMore(false);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed only if still showing, so it is not left on a destroyed window; pDialog is
        // nulled only in that case.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }
}
