/*
 * Shows the detail page of one charging station whose id arrives as the "stationId" intent extra.
 * onCreate finds the views, sizes the banner and calls initData, which posts the saved token and
 * station id as JSON to the station detail endpoint. Pull-to-refresh calls initData again. On
 * success the response fills the name, counts, terminal type and power text, loads the banner with
 * Glide and rebuilds one row per charge standard. The loaded coordinates, name and address feed
 * the map action sheet, and the server's station id gates the jump to ElectricpileActivity.
 */
package fragment;

import a.LocationTimeAdapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import b.ElectricpileActivity;

import com.baoyz.widget.PullRefreshLayout;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import comcom.traffic.R;
import comcom.traffic.Token;

import java.io.IOException;
import java.util.List;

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

public class LocationActivity extends BaseAPPActivity implements View.OnClickListener {
    private Context context;
    private Okhttputils instanse;
    private String token;
    private Handler handler = new Handler();

    private ImageView locate_baidu;
    private LinearLayout locate_time_ll;
    private Location.DataBean locationData;
    /**
     * Station id from the last successful detail response. It is null until then, which keeps a
     * p_l click from opening the pile list.
     */
    private String stationId;
    /**
     * Station id passed in by the caller. It is sent with every detail request, including
     * refreshes.
     */
    private String intentStationId;
    private TextView parkname;
    private TextView freeNum;
    private TextView sumNum;
    private TextView termianlType;
    private TextView powerUnit;
    private String locationDataName;
    /**
     * Coordinates as strings from the server, null until loaded. The AMap branch converts them
     * from BD-09 to GCJ-02, so they are handled as BD-09.
     */
    private String locationDataLng;
    private String locationDataLat;
    private EleGridView gridView;
    private PullRefreshLayout layout;
    /**
     * True while no pull-to-refresh request is pending. Only requests started by a pull set it
     * false, so only they call setRefreshing(false) on the layout.
     */
    private boolean isfirst=true ;
    private ImageView top;
    private String locationDataAddress;
    private MyProgressDialog pDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park);

        context = this;
        // Null when the caller passes no such extra.
        intentStationId = getIntent().getStringExtra("stationId");
        instanse = Okhttputils.Instanse();
        token = (String) SPUtils.get(context, "token", "");
        pDialog = new MyProgressDialog(context);
        // Shown before the first request. Responses dismiss it if it is still showing, as do
        // onPause and onDestroy.
        pDialog.show();
        layout = findViewById(R.id.locate_refresh);
        //监听下拉刷新
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only clears isfirst and posts initData back to handler, so the
                // request itself starts from the same thread as in onCreate.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        isfirst=false;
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
        layout.setRefreshStyle(3);
        parkname = findViewById(R.id.locate_name);
        freeNum = findViewById(R.id.locate_freeNum);
        sumNum = findViewById(R.id.locate_sumNum);
        termianlType = findViewById(R.id.locate_termianlType);
        powerUnit = findViewById(R.id.locate_powerUnit);


        ImageView p_back = findViewById(R.id.p_back);
        p_back.setVisibility(View.GONE);

        locate_baidu = findViewById(R.id.locate_baidu);
        locate_baidu.setOnClickListener(this);
        locate_time_ll = findViewById(R.id.locate_time_ll);
        findViewById(R.id.p_l).setOnClickListener(this);
        int width = getResources().getDisplayMetrics().widthPixels;
        top = findViewById(R.id.p_top);
        // Banner height is a third of the screen width. For example, a 1080-pixel-wide screen
        // gives a 360-pixel banner, cropped to fill.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width/3);
        top.setScaleType(ImageView.ScaleType.CENTER_CROP);
        top.setLayoutParams(layoutParams);
        initData();
    }

    /**
     * Sends a Token body holding both the token and the station id, with the MD5-derived suffix of
     * that JSON added to the URL. Every result is handled through handler.
     */
    private void initData() {
        Token token = new Token();
        token.setToken(this.token);
        token.setStationId(intentStationId);
        Gson gson = new Gson();
        String tokenstring = gson.toJson(token);
        instanse.poststring(Constants.Domain + "/api/station/detail" + DensityUtil.md5Post(tokenstring), tokenstring, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
                        // Only a request started by pull-to-refresh stops the spinner.
                        if (!isfirst){
                        layout.setRefreshing(false);
                         }
                        // The null check covers the dialog reference cleared in onDestroy.
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String s) {
                Gson gson = new Gson();
                final Location location = gson.fromJson(s, Location.class);
                final String errmsg = location.getErrmsg();
                String status = location.getStatus();
                final int errcode = location.getErrcode();
                if (status.equals("success")) {
                    // Stored before posting, so the runnable and later clicks read the same
                    // object.
                    locationData = location.getData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left while the answer was on its way.
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            if (!isfirst){
                            layout.setRefreshing(false);
                           }
                            if (locationData != null) {
                                // Existing charge rows are removed first, so a refresh replaces
                                // them instead of adding a second set.
                                locate_time_ll.removeAllViews();
                                Glide.with(context).load(locationData.getBannerUrl()).into(top);
                                locationDataName = locationData.getName();
                                parkname.setText(locationDataName);
                                freeNum.setText(locationData.getFreeNum());
                                sumNum.setText(locationData.getSumNum());
                                termianlType.setText(locationData.getTerminalType());
                                powerUnit.setText(locationData.getPowerUnit());
                                // The id saved here, not intentStationId, is what a p_l click
                                // later passes on.
                                stationId = locationData.getStationId();
                                locationDataLat = locationData.getLat();
                                locationDataLng = locationData.getLng();
                                //百度导航的地点标注
                                locationDataAddress = locationData.getAddress();
                                // Each charge standard becomes one inflated locationtime row with
                                // its own grid of times. With an empty list the container stays
                                // empty.
                                List<Location.DataBean.ChargeStandardsBean> chargeStandards = locationData.getChargeStandards();
                                if (chargeStandards.size() > 0) {
                                    for (int i = 0; i < chargeStandards.size(); i++) {
                                        Location.DataBean.ChargeStandardsBean chargeStandardsBean = chargeStandards.get(i);
                                        View views = LayoutInflater.from(context).inflate(R.layout.locationtime, null);
                                        gridView = views.findViewById(R.id.locate_gridview);
                                        TextView locatetime_name = views.findViewById(R.id.locatetime_name);
                                        TextView locatefw_name = views.findViewById(R.id.locatefw_name);
                                        TextView locatefw_price = views.findViewById(R.id.locatefw_price);
                                        TextView locateout_price = views.findViewById(R.id.locateout_price);
                                        View line = views.findViewById(R.id.locate_line);
                                        // The divider is hidden on the last row only. With three
                                        // standards, rows 0 and 1 show it and row 2 does not.
                                        if (i == chargeStandards.size() - 1) {
                                            line.setVisibility(View.GONE);
                                        } else {
                                            line.setVisibility(View.VISIBLE);
                                        }
                                        // A new LocationTimeAdapter per row keeps each grid bound
                                        // to its own standard's times.
                                        LocationTimeAdapter timeAdapter = new LocationTimeAdapter(context);
                                        timeAdapter.setData(chargeStandardsBean.getTimes());
                                        gridView.setAdapter(timeAdapter);
                                        // The color string must be in a format Color.parseColor
                                        // accepts, such as #RRGGBB.
                                        locatetime_name.setTextColor(Color.parseColor(chargeStandardsBean.getColor()));
                                        locatetime_name.setText(chargeStandardsBean.getTitle());
                                        locatefw_name.setText(chargeStandardsBean.getServiceName());
                                        locatefw_price.setText(chargeStandardsBean.getServiceUnitPrice());
                                        // setFlags replaces all the paint's flags, so
                                        // strike-through and anti-aliasing are set together to
                                        // mark the former price.
                                        locateout_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                        locateout_price.setText(chargeStandardsBean.getServiceUnitPriceBefore());
                                        locate_time_ll.addView(views);
                                    }
                                }
                                // The dialog is closed inside the null check, after the rows are
                                // built.
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        }
                    });
                } else if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isfirst){
                                layout.setRefreshing(false);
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
                            if (!isfirst){
                                layout.setRefreshing(false);
                            }
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resets the flag on each resume, so after returning to the screen, responses leave the
        // spinner alone until the next pull.
        isfirst=true;

    }

    @Override
    public void onPause() {
        super.onPause();
        // The dialog is closed when the screen goes to the background. A later response dismisses
        // it only if it is still showing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When the dialog is still showing, it is dismissed and the field nulled, and later
        // callbacks then skip it through their null checks.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
            pDialog = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Stores "order" = 1 on every click handled here, before the view id is checked.
        SPUtils.put(context, "order", 1);
        switch (v.getId()) {
            case R.id.locate_baidu:

                // Index 0 opens Baidu and index 1 opens AMap, once the station's coordinates have
                // loaded. The cancel button matches neither branch.
                new AlertView(null, null, "取消", null, new String[]{"百度地图", "高德地图"}, context, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                            //百度地图拉起方式
                                Intent intent = new Intent();
                                // Baidu receives the stored coordinates unchanged, in
                                // latitude,longitude order, with the station name as title and its
                                // address as content. Values not yet loaded are concatenated as
                                // the text null.
                                intent.setData(Uri.parse("baidumap://map/marker?location="+ locationDataLat +","+ locationDataLng+"&title="+
                                        locationDataName+"&content="+ locationDataAddress+"&traffic=on"));
                            startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                            Toast.makeText(context, "您未安装百度地图APP", Toast.LENGTH_SHORT).show();
                        }
                        } else if (position == 1 && locationDataLat != null) {
                            try {
                                double[] gcj02;
                                //高德地图拉起方式
                                 gcj02 = GPSUtil.bd09_To_Gcj02(Double.parseDouble(locationDataLat), Double.parseDouble(locationDataLng));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=示例应用&poiname="+
                                        locationDataName+"&lat="+ gcj02[0]+"&lon="+ gcj02[1]+"&dev=0&style=2"));
                                // Restricting the intent to the AMap package makes startActivity
                                // throw ActivityNotFoundException when that app is absent, which
                                // the toast below reports.
                                intent.setPackage("com.autonavi.minimap");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "您未安装高德地图APP", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).show();

                break;
            case R.id.p_l:
                // The pile list opens only after a detail response has supplied the station id.
                // The id is handed over through SPUtils rather than the intent.
                if (stationId != null) {
                    SPUtils.put(context, "stationId", stationId);
                    Intent intent = new Intent(context, ElectricpileActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


}
