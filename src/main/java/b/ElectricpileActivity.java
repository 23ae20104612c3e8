/*
 * Shows the charging piles of one station, whose id is read from shared preferences, in two grids:
 * AC entries in gridView2 through EleGrid2Adapter and DC entries in gridView through
 * EleGridAdapter. initData posts the station id and hands all view work from its callbacks to
 * handler. It runs on every onResume and on each pull-to-refresh. The isfirst flag tells these
 * apart: a resume load leaves the pull spinner alone, while a refresh load stops it when the reply
 * or failure arrives. The progress dialog shown in onCreate closes on the first reply, on failure
 * or on pause.
 */
package b;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.widget.PullRefreshLayout;
import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.EleGridView;
import wight.MyProgressDialog;

public class ElectricpileActivity extends BaseAPPActivity implements View.OnClickListener{

    private LinearLayout linearLayout;
    /**
     * Created on the thread running onCreate, so runnables posted here from the network callbacks
     * and the refresh thread run on that thread, where the views may be touched.
     */
    private Handler handler = new Handler() ;
    private EleGridView gridView;
    private EleGridAdapter eleGridAdapter;
    private EleGridView gridView2;
    private EleGrid2Adapter eleGridAdapter2;
    private LinearLayout error_ll;
    private Okhttputils instanse;
    private String stationId;
    private MyProgressDialog pDialog;
    private PullRefreshLayout layout;
    /**
     * True for a load started by onResume and false once a pull-to-refresh starts. The callbacks
     * stop the refresh spinner only when it is false.
     */
    private boolean isfirst = true;
    private Button leisure;
    private TextView ele_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_electricpile);
        pDialog = new MyProgressDialog(ElectricpileActivity.this);
        pDialog.show();
        layout = findViewById(R.id.refresh);
        layout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The thread only clears isfirst and posts initData back through handler, so the
                // request itself is started from the handler's thread.
                new Thread(){
                    @Override
                    public void run() {
                        super.run();
                        isfirst = false ;
                        Log.i("TAG", "run: ---------setOnRefreshListener--------");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Log.i("TAG", "run: -----2----setOnRefreshListener--------");
                                initData() ;
                            }
                        });
                    }
                }.start();
            }
        });
        layout.setRefreshStyle(3);
        instanse = Okhttputils.Instanse() ;
        //获取保存的站点id
        stationId = (String) SPUtils.get(ElectricpileActivity.this, "stationId", "1");
        linearLayout = findViewById(R.id.ll);
        ImageView back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ElectricpileActivity.this.finish();
            }
        });

        //闲置充电桩
        leisure = findViewById(R.id.ele_leisure) ;
        leisure.setOnClickListener(this);
        ele_title = findViewById(R.id.ele_title) ;

        gridView = findViewById(R.id.ele_gridview);
        gridView2 = findViewById(R.id.ele_gridview2);
        // The adapters are made here but given to their grids only once a successful reply carries
        // a non-empty list for them.
        eleGridAdapter = new EleGridAdapter(ElectricpileActivity.this);
        eleGridAdapter2 = new EleGrid2Adapter(ElectricpileActivity.this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reset to true so that a resume load, for example on returning from LeisurePileActivity,
        // leaves the pull spinner untouched.
        isfirst = true ;
        initData() ;
    }

    /**
     * Sends the StationId body, serialized by Gson, as a POST to Constants.Domain plus
     * "/api/pile/list", with DensityUtil.md5Post of the same JSON appended to the URL.
     */
    private void initData() {
        StationId body = new StationId() ;
        body.setStationId(stationId);
        Gson gson = new Gson();
        String json = gson.toJson(body);
        instanse.poststring(Constants.Domain+"/api/pile/list"+DensityUtil.md5Post(json),json,new Okhttputils.OkutListener(){
            @Override
            public void error(Call call, IOException e) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (pDialog != null && pDialog.isShowing()) {
                            pDialog.dismiss();
                        }
                        // A failed request shows a fixed toast and closes the progress indicator
                        // that belongs to this load: the dialog for the first load, the spinner
                        // for a refresh.
                        if (!isfirst) {
                            layout.setRefreshing(false);
                        }
                        Toast.makeText(ElectricpileActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void suseff(Call call, Response response,String result) {
                Gson gson = new Gson();
                // The reply string is parsed into PileList. Only a status of "success" applies the
                // data; any other status shows errmsg. errmsg is read before posting so the
                // runnable can use it.
                final PileList pileList = gson.fromJson(result, PileList.class);
                final String errmsg = pileList.getErrmsg();
                String status = pileList.getStatus();
                pileList.getErrcode();
                if (status.equals("success")) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!isfirst) {
                                layout.setRefreshing(false);
                            }
                            PileList.DataBean data = pileList.getData();
                            if(data != null){
                                ele_title.setText(data.getTitle()) ;
                                List<PileList.DataBean.AcListBean> acList = pileList.getData().getAcList();
                                // A null or empty list leaves that grid as it was. After a refresh
                                // with no AC entries, gridView2 still shows the previous ones.
                                if (acList != null && acList.size()>0) {
                                    eleGridAdapter2.setData(acList);
                                    // setAdapter is called again on each successful reply with
                                    // entries, passing the same adapter instance every time.
                                    gridView2.setAdapter(eleGridAdapter2);
                                }
                                List<PileList.DataBean.DcListBean> dcList = pileList.getData().getDcList();
                                if (dcList != null && dcList.size()>0) {
                                    eleGridAdapter.setData(dcList);
                                    gridView.setAdapter(eleGridAdapter);
                                }
                            }
                            // The first-load dialog closes after data has been applied, and also
                            // when the answer carries none.
                            if(pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                    });

                }else{
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pDialog != null && pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                            if (!isfirst) {
                                layout.setRefreshing(false);
                            }
                            // Shows the server's errmsg, after closing the dialog or stopping the
                            // spinner, so a rejected request never leaves an indicator running.
                            Toast.makeText(ElectricpileActivity.this,errmsg,Toast.LENGTH_SHORT).show();

                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the first-load dialog if the page is left before a reply arrives. A later
        // onResume load runs without a dialog, since the dialog is shown only in onCreate.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // The leisure button is the only view given this listener.
        if (view.getId() == R.id.ele_leisure) {
            startActivity(new Intent(ElectricpileActivity.this, LeisurePileActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pDialog is set to null only when it was still showing at this point.
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss() ;
            pDialog = null ;
        }
    }
}
