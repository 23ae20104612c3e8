/*
 * Shows one charging station's details: a banner, the name, free and total counts, terminal type,
 * power unit, and one row per charge standard, each row with its own time grid. initData runs on
 * every onResume and every pull-to-refresh. It posts the saved token as JSON and fills the views
 * from the reply on the main thread, through the shared Handler. The isfirst flag tells each reply
 * whether a pull spinner needs stopping. The name, coordinates, address and station id from the
 * last good reply are kept in fields for the map chooser and for the pile-list click.
 */
package b;

import a.LocationTimeAdapter;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;

import comcom.traffic.MyApplication;
import comcom.traffic.R;
import comcom.traffic.Token;

import fragment.Location;

import java.io.IOException;
import java.util.List;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.GPSUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.EleGridView;
import wight.MyProgressDialog;

/**
 * 园区导航
 */
public class ParkActivity extends BaseAPPActivity implements View.OnClickListener {

    private ImageView locate_baidu, top;
    private PullRefreshLayout layout;
    private TextView parkname, freeNum, sumNum, termianlType, powerUnit;
    private String token, stationId;
    private LinearLayout locate_time_ll;
    /**
     * Created with the activity on the main thread, so everything posted to it runs there. Every
     * network callback sends its view work through it.
     */
    private Handler handler = new Handler();
    /**
     * True for loads started by onResume and false for a pull. Only a false value makes a reply
     * stop the refresh spinner.
     */
    private boolean isfirst = true;
    private MyProgressDialog pDialog;
    private Okhttputils instanse;
    private Location.DataBean locationData;
    /**
     * These stay null until a reply succeeds. The map chooser builds its URIs from them.
     */
    private String locationDataName, locationDataLat, locationDataLng, locationDataAddress;
    /**
     * Reassigned for each inflated row, so after a load it points at the last row's grid.
     */
    private EleGridView gridView;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park);
        instanse = Okhttputils.Instanse();
        pDialog = new MyProgressDialog(this);
        // The dialog stays up until a response arrives; every path closes it.
        pDialog.show();
        locate_baidu = findViewById(R.id.locate_baidu);
        locate_baidu.setOnClickListener(this);
        layout = findViewById(R.id.locate_refresh);
        // The worker thread only clears isfirst and posts initData back to the Handler, so the
        // request itself is still started from the main thread.
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        isfirst = false;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                initData();
                            }
                        });
                    }
                }.start();
            }
        });
        //设置下拉刷新的样式
        layout.setRefreshStyle(3);
        parkname = findViewById(R.id.locate_name);
        freeNum = findViewById(R.id.locate_freeNum);
        sumNum = findViewById(R.id.locate_sumNum);
        termianlType = findViewById(R.id.locate_termianlType);
        powerUnit = findViewById(R.id.locate_powerUnit);
        ImageView back = findViewById(R.id.p_back);
        back.setOnClickListener(this);
        back.setVisibility(View.VISIBLE);
        locate_time_ll = findViewById(R.id.locate_time_ll);

        RelativeLayout p_l = findViewById(R.id.p_l);
        p_l.setOnClickListener(this);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        top = findViewById(R.id.p_top);
        // The banner's height is a third of the screen width. On a 1080-pixel-wide screen it is
        // 360 pixels tall, with the image center-cropped to fill it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, width / 3);
        top.setScaleType(ImageView.ScaleType.CENTER_CROP);
        top.setLayoutParams(layoutParams);
    }

    /**
     * Reads the token saved under "token" (an empty string if none), wraps it in a Token and posts
     * that JSON. The reply arrives in one of the two listener callbacks. Each callback hands its
     * view work to the Handler rather than touching views directly.
     */
    private void initData() {
        token = (String) SPUtils.get(ParkActivity.this, "token", "");
        Token tokenBody = new Token();
        tokenBody.setToken(token);
        final String json = new Gson().toJson(tokenBody);
        // The URL ends with whatever DensityUtil.md5Post derives from this same JSON string, so
        // the suffix and the posted body must come from one string.
        String url = Constants.Domain + "/api/station/detail" + DensityUtil.md5Post(json);
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                // On a transport failure it shows a toast, stops the spinner only for a pull, then
                // closes the dialog.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ParkActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                        if (!isfirst) {
                            layout.setRefreshing(false);
                        }
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String body) {
                Gson gson = new Gson();
                // The reply is parsed once into Location. The status decides the branch, and
                // errcode chooses between the re-login path and a plain toast.
                final Location location = gson.fromJson(body, Location.class);
                final String errmsg = location.getErrmsg();
                String status = location.getStatus();
                final int code = location.getErrcode();
                if (status.equals("success")) {
                    // Stored before posting, so the posted Runnable reads the freshly parsed data.
                    locationData = location.getData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst) {
                                layout.setRefreshing(false);
                            }
                            // Glide refuses a destroyed activity, so an answer that arrives after
                            // the screen is gone fills nothing.
                            if (locationData != null && !isDestroyed()) {
                                // Cleared first because each onResume and each pull rebuilds all
                                // rows. Without this the rows would pile up once per load.
                                locate_time_ll.removeAllViews();
                                Glide.with(ParkActivity.this).load(locationData.getBannerUrl()).into(top);
                                locationDataName = locationData.getName();
                                parkname.setText(locationDataName);
                                freeNum.setText(locationData.getFreeNum());
                                sumNum.setText(locationData.getSumNum());
                                termianlType.setText(locationData.getTerminalType());
                                powerUnit.setText(locationData.getPowerUnit());
                                // The station id and coordinates are kept for the click handlers
                                // rather than shown.
                                stationId = locationData.getStationId();
                                locationDataLat = locationData.getLat();
                                locationDataLng = locationData.getLng();
                                locationDataAddress = locationData.getAddress();
                                List<Location.DataBean.ChargeStandardsBean> chargeStandards = locationData.getChargeStandards();
                                // One inflated row per charge standard; an empty list leaves the
                                // container empty.
                                if (chargeStandards.size() > 0) {
                                    for (int i = 0; i < chargeStandards.size(); i++) {
                                        Location.DataBean.ChargeStandardsBean chargeStandardsBean = chargeStandards.get(i);
                                        View inflate = LayoutInflater.from(ParkActivity.this).inflate(R.layout.locationtime, null);
                                        View line = inflate.findViewById(R.id.locate_line);
                                        // The divider is hidden only on the last row. With three
                                        // standards, rows 0 and 1 show it and row 2 does not.
                                        if (i == chargeStandards.size() - 1) {
                                            line.setVisibility(View.GONE);
                                        } else {
                                            line.setVisibility(View.VISIBLE);
                                        }
                                        gridView = inflate.findViewById(R.id.locate_gridview);
                                        TextView tName = inflate.findViewById(R.id.locatetime_name);
                                        TextView fName = inflate.findViewById(R.id.locatefw_name);
                                        TextView fprice = inflate.findViewById(R.id.locatefw_price);
                                        TextView oprice = inflate.findViewById(R.id.locateout_price);
                                        LocationTimeAdapter timeAdapter = new LocationTimeAdapter(ParkActivity.this);
                                        timeAdapter.setData(chargeStandardsBean.getTimes());
                                        gridView.setAdapter(timeAdapter);
                                        // Color.parseColor needs a string such as #RRGGBB and
                                        // throws IllegalArgumentException on anything it cannot
                                        // parse.
                                        tName.setTextColor(Color.parseColor(chargeStandardsBean.getColor()));
                                        tName.setText(chargeStandardsBean.getTitle());
                                        fName.setText(chargeStandardsBean.getServiceName());
                                        fprice.setText(chargeStandardsBean.getServiceUnitPrice());
                                        // setFlags replaces all the paint's flags, so
                                        // anti-aliasing is set again beside the strike-through
                                        // applied to the earlier unit price.
                                        oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                        oprice.setText(chargeStandardsBean.getServiceUnitPriceBefore());
                                        locate_time_ll.addView(inflate);
                                    }
                                }
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });
                } else if (code == Constants.ErrorCodePastDue || code == Constants.ErrorCodeFrozen || code == Constants.NoLogin) {
                    Constants.isPastDue = true;
                    Intent push = new Intent(ParkActivity.this, LoginPWActivity.class);
                    startActivity(push);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(ParkActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // Any other non-success status only closes the dialog and shows the server's
                    // errmsg.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(ParkActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen reloads, and this is also the first load after onCreate.
        // isfirst is reset so the reply leaves the spinner alone. The dialog is shown only in
        // onCreate, so later reloads run without it.
        isfirst = true;
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // A reply that arrives after this finds the dialog not showing and skips its own dismiss.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
        // Glide's main-thread check guards the call that pauses requests on the application-wide
        // Glide instance.
        if (Util.isOnMainThread()) {
            Glide.with(MyApplication.instance).pauseRequests();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The item position matches the array index. Position 0 opens the baidumap marker URI
            // and position 1 the androidamap viewMap URI.
            case R.id.locate_baidu:
                //进行地图的选择
                AlertView alertView = new AlertView(null, null, "取消",
                        null, new String[]{"百度地图", "高德地图"},
                        this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                Intent intent = new Intent();
                                // The stored name, coordinates and address go into the URI as they
                                // are, with no coordinate conversion.
                                intent.setData(Uri.parse("baidumap://map/marker?location=" + locationDataLat + "," + locationDataLng + "&title=" + locationDataName + "&content=" + locationDataAddress + "&traffic=on"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ParkActivity.this, "您未安装百度地图APP", Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 1 && locationDataLat != null) {
                            try {
                                double[] doubles = GPSUtil.bd09_To_Gcj02(Double.parseDouble(locationDataLat), Double.parseDouble(locationDataLng));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=城运快充&poiname=" + locationDataName + "&lat=" + doubles[0] + "&lon=" + doubles[1] + "&dev=0&style=2"));
                                // Pinned to the com.autonavi.minimap package, so when it is not
                                // installed startActivity throws ActivityNotFoundException and the
                                // toast is shown.
                                intent.setPackage("com.autonavi.minimap");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(ParkActivity.this, "您未安装高德地图APP", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
                alertView.show();
                break;
            case R.id.p_back:
                finish();
                break;
            // Ignored until a reply has set stationId. The id is handed on through preferences
            // under "stationId" rather than as an intent extra.
            case R.id.p_l:
                if (stationId != null) {
                    SPUtils.put(this, "stationId", stationId);
                    Intent intent = new Intent(this, ElectricpileActivity.class);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity and still falls through to the default key handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
