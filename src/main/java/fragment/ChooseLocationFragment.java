/*
 * Shows a list of charging stations near the user, fetched from the server's station list endpoint
 * and drawn in a vertical RecyclerView. onCreateView reads the saved token, takes a last-known
 * location, and wires the search button and the two sort radio buttons. It also asks
 * GDLocationUtil for a current fix. Each of these, plus onResume, ends in getData, which sends the
 * token, location, sort key and search text as JSON and, on success, replaces the list adapter
 * through handler. The fields sortType, stationName and location hold the latest choices and are
 * read by every later request.
 */
package fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import setting.ChooseLocation;

import utils.Constants;
import utils.DensityUtil;
import utils.GDLocationUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.GPSUtil;
import wight.LocationUtils;
import wight.MyProgressDialog;

public class ChooseLocationFragment extends Fragment {
    private Okhttputils instanse;
    private String token;
    private Handler handler = new Handler();
    private RadioGroup mRadioGroup;
    /**
     * Sort key sent to the server. It is an empty string until a radio button sets it to
     * "priceAsc" or "distanceAsc", and it is then kept for later searches and resumes.
     */
    private String sortType = "";
    private ChooseLocationAdapter chooseLocationAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Rows of the last successful response. They are replaced wholesale, never appended, because
     * each request asks for page 1 only.
     */
    List<ChoosLocationBean.DataBean.ContentBean> content = new ArrayList<>();
    /**
     * Starts as the last-known position and is overwritten by the AMap fix. It may stay null, and
     * then requests carry no coordinates.
     */
    android.location.Location location;
    private MyProgressDialog pDialog;
    private EditText Search_ed;
    private ImageView Search_iv;
    /**
     * Trimmed search text. It is empty until the search button is pressed, and every later request
     * reuses it, including sort changes and resumes.
     */
    private String stationName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read once per view creation. If nothing is stored, an empty string is sent as the token.
        token = (String) SPUtils.get(getActivity(), "token", "");
        location = LocationUtils.getInstance(getActivity()).showLocation();
        View view = inflater.inflate(R.layout.chooselocationfragment, container, false);
        instanse = Okhttputils.Instanse();
        mRadioGroup = view.findViewById(R.id.mRadioGroup);
        mRecyclerView = view.findViewById(R.id.mRecyclerView);
        /**
         * 搜索按钮
         */
        Search_ed = view.findViewById(R.id.Search_ed);
        Search_iv = view.findViewById(R.id.Search_iv);
        Search_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is stored before the request so that sort changes and onResume keep the
                // same filter. Unlike the sort buttons, a search does not show the progress dialog
                // first.
                stationName = Search_ed.getText().toString().trim();
                getData();
            }
        });
        pDialog = new MyProgressDialog(getActivity());
        // Shown before any request. The first response, or a null fix, dismisses it.
        pDialog.show();

        /**
         *获取定位
         */

        GDLocationUtil.getCurrentLocation(new GDLocationUtil.MyLocationListener() {
            @Override
            public void result(AMapLocation location) {
                // A non-null fix replaces the last-known location and triggers another request
                // with fresh coordinates. A null fix only closes the dialog and leaves whatever
                // list other requests produced.
                if (location != null) {
                    ChooseLocationFragment.this.location = location;
                    getData();
                } else {
                    pDialog.dismiss();
                }
            }
        });

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Only the two known buttons change the sort. Any other id is ignored and sends no
                // request.
                switch (checkedId) {
                    case R.id.RadioButton1:
                        sortType = "priceAsc";
                        pDialog.show();
                        getData();
                        break;
                    case R.id.RadioButton2:
                        sortType = "distanceAsc";
                        pDialog.show();
                        getData();
                        break;
                    default:
                        break;
                }
            }
        });

        return view;
    }

    /**
     * 当fragment被再次执行去请求数据
     */
    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreateView on first display. The list may therefore be
        // requested first with the last-known location and again when the fix arrives.
        getData();
    }

    /**
     * Builds a ChooseLocation request and posts it. Results arrive in the listener's callbacks and
     * are posted through handler before any view is touched.
     */
    public void getData() {
        ChooseLocation chooseLocation = new ChooseLocation();
        chooseLocation.setToken(token);
        if (location != null) {
            // 为了获取百度坐标
            double[] bd09 = GPSUtil.gps84_To_bd09(location.getLatitude(), location.getLongitude());
            // bd09[0] is latitude and bd09[1] is longitude, in that order.
            chooseLocation.setLat(bd09[0]);
            chooseLocation.setLng(bd09[1]);
        }
        // Always page 1, so only the first page of results is ever shown.
        chooseLocation.setPageNo(1);
        chooseLocation.setSortType(sortType);
        chooseLocation.setStationName(stationName);//搜索的站点名
        Gson gson = new Gson();
        String json = gson.toJson(chooseLocation);
        // The MD5-derived suffix of the JSON body is appended to the URL path, so the URL changes
        // with any change in token, location, sort or search text.
        instanse.poststring(Constants.Domain + "/api/station/listPage" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The screen was left while the answer was on its way.
                        if (getActivity() == null) {
                            return;
                        }
                        pDialog.dismiss();
                        Toast.makeText(getActivity(), "请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response, String s) {
                Log.i("TAG", "suseff: ---------home-------------" + s);
                Gson gson = new Gson();
                // Parsing runs on the callback's thread. Only the view updates are posted to
                // handler.
                final ChoosLocationBean choosLocationBean = gson.fromJson(s, ChoosLocationBean.class);
                choosLocationBean.getErrmsg();
                String status = choosLocationBean.getStatus();
                final int errcode = choosLocationBean.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null) {
                                return;
                            }
                            pDialog.dismiss();
                            content = choosLocationBean.getData().getContent();
                            // A new adapter is built for each response. It gets the raw device
                            // latitude and longitude, not the BD-09 pair sent to the server, or 0
                            // and 0 when no location is known.
                            chooseLocationAdapter = new ChooseLocationAdapter(getActivity(), content, location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude());
                            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
                            manager.setOrientation(LinearLayoutManager.VERTICAL);
                            mRecyclerView.setLayoutManager(manager);
                            mRecyclerView.setAdapter(chooseLocationAdapter);
                        }
                    });

                } else {
                    // These codes set the shared isPastDue flag. Every error closes the dialog.
                    if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen||errcode == Constants.NoLogin) {
                        Constants.isPastDue=true;
                    }
                    pDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
