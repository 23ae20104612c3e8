/*
 * Shows the details of one charging station and lets the user open its charge points or view it in
 * a map app. onResume and pull-to-refresh both call initData. initData posts the stored token as
 * JSON to the station detail endpoint. Each callback then posts its work through the shared
 * Handler, which fills the header image, the counts and one inflated row per charge standard.
 * isfirst tells those callbacks whether a pull-to-refresh spinner must be stopped. Station id,
 * name, coordinates and address are cached from the last good response for onClick, and context
 * comes from onAttach, so onAttach must run before onCreateView.
 */
package fragment;

import a.LocationTimeAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

import utils.Constants;
import utils.DensityUtil;
import utils.GPSUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.EleGridView;
import wight.MyProgressDialog;

/**
 * Tab-style fragment with no back button; it reloads its data every time it resumes and on each
 * pull gesture.
 */
public class LocationFragment extends Fragment implements View.OnClickListener {

    /**
     * Activity captured in onAttach; every view, dialog, toast and Glide call here uses it.
     */
    private Context context;
    /**
     * Reassigned for each charge-standard row built, so after a load it holds only the grid of the
     * last row.
     */
    private EleGridView gridView;

    private TextView parkname;
    private TextView freeNum;
    private TextView sumNum;
    private TextView termianlType;
    private TextView powerUnit;
    /**
     * Login token read from SPUtils once per created view and sent as the request body.
     */
    private String token;
    /**
     * Shared HTTP helper; its callbacks are not assumed to run on the main thread, which is why
     * every UI change is posted through handler.
     */
    private Okhttputils instanse;
    /**
     * Null until the first successful load; onClick ignores the station tap until then.
     */
    private String stationId;
    private MyProgressDialog pDialog;
    private PullRefreshLayout layout;
    /**
     * Assigned on the callback thread and read inside the posted Runnable, so it always holds the
     * latest response's data.
     */
    private Location.DataBean locationData;
    private ImageView locate_baidu;
    private LinearLayout locate_time_ll;
    /**
     * Name, latitude, longitude and address cached from the last load; the map intents in onClick
     * are built from them.
     */
    private String locationDataName;
    private String locationDataLat;
    private String locationDataLng;
    private String locationDataAddress;
    /**
     * Created with the fragment and bound to that thread's looper; network callbacks hand all UI
     * work to it.
     */
    private Handler handler = new Handler();
    /**
     * True for loads started by onResume, false after a pull gesture, so only pulled loads stop
     * the refresh spinner.
     */
    private boolean isfirst = true;
    private ImageView top;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_park, container, false);
        instanse = Okhttputils.Instanse();
        // A token saved after this point is not seen until the view is created again.
        token = (String) SPUtils.get(context, "token", "");
        pDialog = new MyProgressDialog(context);
        // The dialog stays up until the first load's callback, onPause or onDestroyView dismisses
        // it.
        pDialog.show();

        layout = view.findViewById(R.id.locate_refresh);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only flips isfirst and posts initData back to handler, so the request
                // itself is still started from the handler's thread.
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
        layout.setRefreshStyle(3);
        parkname = view.findViewById(R.id.locate_name);
        freeNum = view.findViewById(R.id.locate_freeNum);
        sumNum = view.findViewById(R.id.locate_sumNum);
        termianlType = view.findViewById(R.id.locate_termianlType);
        powerUnit = view.findViewById(R.id.locate_powerUnit);
        ImageView p_back = view.findViewById(R.id.p_back);
        // The back arrow in the shared layout is hidden for this fragment.
        p_back.setVisibility(View.GONE);
        locate_baidu = view.findViewById(R.id.locate_baidu);
        locate_baidu.setOnClickListener(this);
        locate_time_ll = view.findViewById(R.id.locate_time_ll);

        RelativeLayout p_l = view.findViewById(R.id.p_l);
        p_l.setOnClickListener(this);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        top = view.findViewById(R.id.p_top);
        // The header is a third of the screen width tall, e.g. 1080 px wide gives 360 px, and
        // CENTER_CROP fills that box without distortion.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, widthPixels / 3);
        top.setScaleType(ImageView.ScaleType.CENTER_CROP);
        top.setLayoutParams(params);

        return view;
    }

    /**
     * Posts the token as JSON. The URL is Domain, the path and the md5Post result for that same
     * JSON string, so the signed text and the sent body must stay identical.
     */
    private void initData() {
        Token token = new Token();
        token.setToken(this.token);
        Gson gson = new Gson();
        String params = gson.toJson(token);
        String sign = DensityUtil.md5Post(params);
        String url = Constants.Domain + "/api/station/detail" + sign;
        instanse.poststring(url, params, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "请求失败", Toast.LENGTH_SHORT).show();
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
            public void suseff(Call call, Response response, String json) {
                Gson gson = new Gson();
                Location location = gson.fromJson(json, Location.class);
                final String errmsg = location.getErrmsg();
                String status = location.getStatus();
                int errcode = location.getErrcode();
                if (status.equals("success")) {
                    locationData = location.getData();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The screen was left while the answer was on its way.
                            if (getActivity() == null) {
                                return;
                            }
                            // A load started by onResume has no spinner to stop; only a pulled
                            // load resets it.
                            if (!isfirst) {
                                layout.setRefreshing(false);
                            }

                            if (locationData != null) {
                                // Rows from the previous load are removed first; otherwise each
                                // refresh would add a second copy of every charge standard.
                                locate_time_ll.removeAllViews();
                                // 设置头部图片
                                Glide.with(context).load(locationData.getBannerUrl()).into(top);

                                locationDataName = locationData.getName();
                                parkname.setText(locationDataName);
                                freeNum.setText(locationData.getFreeNum());
                                sumNum.setText(locationData.getSumNum());
                                termianlType.setText(locationData.getTerminalType());
                                powerUnit.setText(locationData.getPowerUnit());
                                // These fields are what onClick later uses for the station screen
                                // and the map links.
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
                                        View view = LayoutInflater.from(context).inflate(R.layout.locationtime, null);
                                        gridView = view.findViewById(R.id.locate_gridview);
                                        TextView locatetime_name = view.findViewById(R.id.locatetime_name);
                                        TextView locatefw_name = view.findViewById(R.id.locatefw_name);
                                        TextView locatefw_price = view.findViewById(R.id.locatefw_price);
                                        TextView locateout_price = view.findViewById(R.id.locateout_price);
                                        View linev = view.findViewById(R.id.locate_line);
                                        // The divider is hidden on the last row only: with three
                                        // standards, rows 0 and 1 show it and row 2 does not.
                                        if (i == chargeStandards.size() - 1) {
                                            linev.setVisibility(View.GONE);
                                        } else {
                                            linev.setVisibility(View.VISIBLE);
                                        }
                                        // Each row gets its own adapter over that standard's time
                                        // slots.
                                        LocationTimeAdapter locationTimeAdapter = new LocationTimeAdapter(context);
                                        List<Location.DataBean.ChargeStandardsBean.TimesBean> times = chargeStandardsBean.getTimes();
                                        locationTimeAdapter.setData(times);
                                        gridView.setAdapter(locationTimeAdapter);
                                        String color = chargeStandardsBean.getColor();
                                        // The color string from the server must be in a format
                                        // Color.parseColor accepts, such as "#RRGGBB".
                                        locatetime_name.setTextColor(Color.parseColor(color));
                                        locatetime_name.setText(chargeStandardsBean.getTitle());
                                        locatefw_name.setText(chargeStandardsBean.getServiceName());
                                        String serviceUnitPrice = chargeStandardsBean.getServiceUnitPrice();
                                        locatefw_price.setText(serviceUnitPrice);
                                        String unitPriceBefore = chargeStandardsBean.getServiceUnitPriceBefore();
                                        // setFlags replaces all paint flags, so anti-aliasing is
                                        // set again together with the strike-through that marks
                                        // the earlier price.
                                        locateout_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                                        locateout_price.setText(unitPriceBefore);
                                        locate_time_ll.addView(view);

                                    }

                                }
                                // The dialog is closed here, inside the branch that runs when data
                                // is present.
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }

                            }
                        }
                    });
                } else {
                    // Errors other than the past-due and frozen codes show the server's errmsg;
                    // those two codes only stop the spinner and close the dialog.
                    if (errcode != Constants.ErrorCodePastDue && errcode != Constants.ErrorCodeFrozen) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isfirst) {
                                    layout.setRefreshing(false);
                                }
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                                Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isfirst) {
                                    layout.setRefreshing(false);
                                }
                                if (pDialog != null && pDialog.isShowing()) {
                                    pDialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Stored before onCreateView runs, which needs it for SPUtils and the progress dialog.
        this.context = activity;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen reloads, and marking it as a first load keeps the spinner
        // untouched.
        isfirst = true;
        initData();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes a dialog a pending request would otherwise leave open.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (pDialog != null && pDialog.isShowing()) {
            // When still showing, the dialog is dismissed and dropped, and the callbacks' null
            // checks then skip it.
            pDialog.dismiss();
            pDialog = null;
        }

    }

    @Override
    public void onClick(View v) {
        // "order" is set to 1 on every click in this fragment, before the view id is looked at.
        SPUtils.put(context, "order", 1);
        switch (v.getId()) {
            case R.id.p_l:
                // Before the first successful load stationId is null and the tap does nothing.
                if (stationId != null) {
                    // The station id is handed to the next screen through SPUtils under
                    // "stationId", not as an intent extra.
                    SPUtils.put(context, "stationId", stationId);
                    Intent intent = new Intent(context, ElectricpileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.locate_baidu:
                // The action sheet has a cancel button and two map choices; onItemClick receives 0
                // for the first and 1 for the second.
                new AlertView(null, null, "取消",
                        null,
                        new String[]{"百度地图", "高德地图"},
                        context,
                        AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 0) {
                            try {
                                Intent intent = new Intent();
                                // The first option builds a scheme URI from the cached latitude,
                                // longitude, name and address; with no package set, a missing
                                // handler raises ActivityNotFoundException and shows a toast.
                                String url = "baidumap://map/marker?location=" + locationDataLat + "," + locationDataLng + "&title=" + locationDataName + "&content=" + locationDataAddress + "&traffic=on";
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "您未安装百度地图APP", Toast.LENGTH_SHORT).show();
                            }
                        } else if (position == 1 && locationDataLat != null) {
                            try {
                                // The second option runs only once latitude is loaded. The
                                // coordinates pass through GPSUtil.bd09_To_Gcj02, and index 0 is
                                // used as lat and index 1 as lon.
                                double[] gcj02 = GPSUtil.bd09_To_Gcj02(Double.parseDouble(locationDataLat), Double.parseDouble(locationDataLng));
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                intent.setData(Uri.parse("androidamap://viewMap?sourceApplication=城运快充" + "&poiname=" + locationDataName + "&lat=" + gcj02[0] + "&lon=" + gcj02[1] + "&dev=0&style=2"));
                                // The intent is bound to one package, so without that app
                                // installed startActivity throws and the catch shows a toast.
                                intent.setPackage("com.autonavi.minimap");
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Toast.makeText(context, "您未安装高德地图APP", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }).show();

                break;
        }
    }
}
