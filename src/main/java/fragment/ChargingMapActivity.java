/*
 * Shows charging stations as markers on an AMap map and opens a detail panel for a tapped station.
 * onCreate wires the views, centres the camera, shows a progress dialog and asks GDLocationUtil
 * for the current position. A non-null location flows into getData, which posts a signed JSON
 * query for the first page of stations; on success the list is stored in content and addMark
 * places one marker per entry. A marker tap matches the marker title against each stationId in
 * content, fades in the dimmed backGround, schedules message 1 on handler to reveal bottom_View
 * after 500 ms, and fills the panel through setData. Tapping backGround hides both views again,
 * and the activity lifecycle callbacks are forwarded to the MapView.
 */
package fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import setting.ChooseLocation;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.GDLocationUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.GPSUtil;
import wight.MyProgressDialog;

public class ChargingMapActivity extends BaseAPPActivity {
    AMap aMap;
    private Okhttputils instanse;
    private TextView kongxian_tv;
    private TextView machongchong_tv;
    private TextView kuaichong_tv;
    private TextView dangqianjiage_tv;
    private ImageView fc_back;
    private MyProgressDialog pDialog;
    private String token;
    /**
     * Holds the station list from the last successful response. The marker lookup and setData both
     * index into it, and it is only replaced inside a Runnable posted to handler, right before
     * addMark runs.
     */
    List<ChoosLocationBean.DataBean.ContentBean> content = new ArrayList<>();
    private RelativeLayout bottom_View;
    MapView mMapView = null;
    /**
     * Starting camera centre, used with zoom level 12. Loading stations never moves the camera
     * away from it.
     */
    private LatLng qingdao = new LatLng(36.1220688774, 120.4039764404);
    private RelativeLayout backGround;
    private TextView stationID;
    private TextView daohang;
    private ImageView station_iv;

    /**
     * Lifecycle order matters here: mMapView.onCreate receives the saved state before getMap is
     * called, and the later onResume, onPause, onSaveInstanceState and onDestroy overrides keep
     * the MapView in step with the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chargingmap_layout);
        instanse = Okhttputils.Instanse();
        //获取地图控件引用
        mMapView = findViewById(R.id.Map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);
        backGround = findViewById(R.id.backGround);
        bottom_View = findViewById(R.id.bottom_View);
        fc_back = findViewById(R.id.fc_back);
        kongxian_tv = findViewById(R.id.kongxian_tv);
        machongchong_tv = findViewById(R.id.machongchong_tv);
        kuaichong_tv = findViewById(R.id.kuaichong_tv);
        stationID = findViewById(R.id.stationID);
        dangqianjiage_tv = findViewById(R.id.dangqianjiage_tv);
        daohang = findViewById(R.id.daohang);
        station_iv = findViewById(R.id.station_iv);

        fc_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Closes the panel. Both views are set GONE straight after their fade-out starts, and aa
        // has no duration set, so backGround disappears at once.
        backGround.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation after_Animation = AnimationUtils.loadAnimation(
                        ChargingMapActivity.this, R.anim.alpha_out);
                bottom_View.startAnimation(after_Animation);
                bottom_View.setVisibility(View.GONE);
                AlphaAnimation aa = new AlphaAnimation(1.0f, 0.0f);
                backGround.startAnimation(aa);
                backGround.setVisibility(View.GONE);
            }
        });
        // Falls back to "" when no token is stored. getData sends it as it is, so the server's
        // errcode decides what happens when the user is not logged in.
        token = (String) SPUtils.get(this, "token", "");
        pDialog = new MyProgressDialog(this);
        // The dialog stays up until the location callback yields null, the request fails, or the
        // response has been handled.
        pDialog.show();
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(qingdao, 12));
        // The location arrives through a callback. A null location only dismisses the dialog, so
        // the map stays centred on the default point with no markers.
        GDLocationUtil.getCurrentLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {
                if (location != null) {
                    getData(location);
                } else {
                    pDialog.dismiss();
                }
            }
        });
    }

    /**
     * Builds a ChooseLocation query for page 1 around the given position, with an empty sort type
     * and station name, then serialises it with Gson and posts it. UI work in both callbacks is
     * routed through handler.post so that it runs on the handler's thread.
     */
    private void getData(AMapLocation location) {
        ChooseLocation chooseLocation = new ChooseLocation();
        // The result of gps84_To_bd09 is read as index 0 for latitude and index 1 for longitude.
        // The station coordinates that come back are converted again with bd09_To_Gcj02 in
        // addMark.
        double[] bd09 = GPSUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
        chooseLocation.setLat(bd09[0]);
        chooseLocation.setLng(bd09[1]);
        chooseLocation.setToken(token);
        chooseLocation.setPageNo(1);
        chooseLocation.setSortType("");
        chooseLocation.setStationName("");
        String json = new Gson().toJson(chooseLocation);
        String sign = DensityUtil.md5Post(json);
        // The md5Post value is computed from json and appended to the path, so the body sent
        // below must be exactly that string.
        final String url = Constants.Domain + "/api/station/listPage" + sign;
        instanse.poststring(url, json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        pDialog.dismiss();
                        Toast.makeText(ChargingMapActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String datajson) {
                Log.i("TAG", "suseff: ---------home-------------" + datajson);
                // Only a status equal to "success" counts as success. errcode is only looked at on
                // the failure branch.
                final ChoosLocationBean choosLocationBean = new Gson().fromJson(datajson, ChoosLocationBean.class);
                final String errmsg = choosLocationBean.getErrmsg();
                String status = choosLocationBean.getStatus();
                int errcode = choosLocationBean.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pDialog.dismiss();
                            // content is swapped inside the posted Runnable, so addMark and the
                            // marker listener both read the new list on the handler's thread.
                            content = choosLocationBean.getData().getContent();
                            addMark();
                        }
                    });
                } else { //登录失效或者用户暂停使用
                    // Expired, frozen or not-logged-in codes set the shared Constants.isPastDue
                    // flag; every error closes the dialog and shows the server's message.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen||errcode ==Constants.NoLogin) {
                        Constants.isPastDue = true;
                    }
                    pDialog.dismiss();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ChargingMapActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                        }
                    });

                }

            }
        });

    }


    /**
     * Adds one marker per entry of content, titled with its stationId so that onMarkerClick can
     * find the entry again. Each lat/lng string is parsed with Double.parseDouble and converted
     * with bd09_To_Gcj02, where index 0 is latitude and index 1 is longitude. Markers already on
     * the map are left in place.
     */
    private void addMark() {
        for (int i = 0; i < content.size(); i++) {
            double[] gcj02 = utils.GPSUtil.bd09_To_Gcj02(Double.parseDouble(content.get(i).getLat()), Double.parseDouble(content.get(i).getLng()));
            MarkerOptions markerOption = new MarkerOptions()
                    .title(content.get(i).getStationId())
                    .icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory
                            .decodeResource(getResources(), R.mipmap.charingmaptubiao)))
                    .position(new LatLng(gcj02[0], gcj02[1]));
            aMap.addMarker(markerOption);
            // The same listener instance is set on every pass, so one listener serves all markers.
            aMap.setOnMarkerClickListener(markerClickListener);

        }

    }

    /**
     * Turns off the marker's info window, then checks every entry in content against the marker
     * title. For each match it fades backGround in over 500 ms, posts message 1 with a 500 ms
     * delay so the panel appears after the fade, and fills the panel with setData(i). Returning
     * false lets AMap go on with its default handling of the click.
     */
    AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            marker.setInfoWindowEnable(false);
            for (int i = 0; i < content.size(); i++) {
                if (marker.getTitle().equals(content.get(i).getStationId())) {
                    AlphaAnimation aa = new AlphaAnimation(0.0f, 1.0f);
                    aa.setDuration(500);
                    // Drawable alpha uses a 0–255 scale, so 90 leaves the overlay mostly
                    // transparent.
                    backGround.getBackground().setAlpha(90);
                    backGround.startAnimation(aa);
                    backGround.setVisibility(View.VISIBLE);

                    Message msg = handler.obtainMessage(1);//拿一个msg
                    long time = System.currentTimeMillis();
                    Bundle b = new Bundle();
                    b.putLong("currentTime", time);
                    msg.setData(b);
                    handler.sendMessageDelayed(msg, 500);
                    setData(i);
                }

            }

            return false;
        }
    };

    /**
     * Message 1 makes bottom_View visible and plays alpha_in on it, and any other what value is
     * ignored. The same handler also runs the Runnables posted from the network callbacks and from
     * the map-app fallbacks.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Animation after_Animation = AnimationUtils.loadAnimation(
                        ChargingMapActivity.this, R.anim.alpha_in);
                bottom_View.setVisibility(View.VISIBLE);
                bottom_View.startAnimation(after_Animation);
            }
        }
    };

    /**
     * Fills the panel from content[i]. The idle count is acCount + dcCount parsed as ints, so "3"
     * and "2" show 5. The AC and DC totals are shown exactly as received, and the fee gets a
     * per-kWh suffix. The listeners capture i, so they read whatever content holds at that index
     * when they are clicked.
     */
    private void setData(final int i) {
        stationID.setText(content.get(i).getName());
        int suoyoukongxian = Integer.parseInt(content.get(i).getAcCount()) + Integer.parseInt(content.get(i).getDcCount());
        kongxian_tv.setText("" + suoyoukongxian);
        machongchong_tv.setText(content.get(i).getAcSumCount());
        kuaichong_tv.setText(content.get(i).getDcSumCount());
        dangqianjiage_tv.setText(content.get(i).getFee() + "元/度");

        station_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ChargingMapActivity.this, LocationActivity.class).putExtra("stationId", content.get(i).getStationId()));
            }
        });
        daohang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens an action sheet with a cancel button and two map-app options. The position
                // passed to onItemClick picks the branch below.
                new AlertView(null, null, "取消", null,
                        new String[]{"百度地图", "高德地图"},
                        ChargingMapActivity.this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                Intent intent = new Intent();
                                intent.setData(Uri.parse("baidumap://map/marker?location=" + content.get(i).getLat() + "," + content.get(i).getLng() + "&title=" + content.get(i).getName() + "&content=" + content.get(i).getAddress() + "&traffic=on"));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChargingMapActivity.this, "您未安装百度地图APP", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        } else if (position == 1) {
                            // Option 1 converts to GCJ-02 first and limits the intent to the
                            // package com.autonavi.minimap, so only that app can receive it. If
                            // that app is missing, the same toast path runs.
                            try {
                                double[] gcj02 = utils.GPSUtil.bd09_To_Gcj02(Double.parseDouble(content.get(i).getLat()), Double.parseDouble(content.get(i).getLng()));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                String url = "androidamap://viewMap?sourceApplication=DemoApp&poiname=" + content.get(i).getName() + "&lat=" + gcj02[0] + "&lon=" + gcj02[1] + "&dev=0&style=2";
                                intent.setData(Uri.parse(url));
                                intent.setPackage("com.autonavi.minimap");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(ChargingMapActivity.this, "您未安装高德地图APP", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
                }).show();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mMapView.onResume ()，重新绘制加载地图
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mMapView.onPause ()，暂停地图的绘制
        mMapView.onPause();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
        mMapView.onSaveInstanceState(outState);
    }
}
