/*
 * Licence-plate search for a logged-in company. Each edit to the text field sends the raw text to
 * the partial-match endpoint, and a successful reply replaces carList and the SeekAdapter rows
 * together on the main thread. Tapping a row, or submitting an exact plate through the check
 * endpoint, resolves a member id. That id is stored in SPUtils under "LicenseNoMemberId" before
 * ScanActivity is started. Every request carries the company token read once from "Companytoken"
 * in onCreate.
 */
package group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;
import comcom.traffic.ScanActivity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

public class SeekActivity extends BaseAPPActivity implements View.OnClickListener {

    private Okhttputils instanse;
    private Handler handler = new Handler();
    private EditText editText;
    private ListView listView;
    private SeekAdapter seekAdapter;
    /**
     * Read once in onCreate with "" as default, so a token saved later is not picked up until the
     * activity is recreated.
     */
    private String companytoken;
    /**
     * Null until the first successful partial-match reply. It is the same list object the adapter
     * shows, so a row position indexes it directly.
     */
    private List<LicenseNoList.DataBean.CarListBean> carList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seek);
        instanse = Okhttputils.Instanse();
        companytoken = (String) SPUtils.get(this, "Companytoken", "");
        listView =  findViewById(R.id.seek_lv);
        editText =  findViewById(R.id.seek_edit);
        editText.addTextChangedListener(new MyEditTextChangeListener());

        TextView submit =  findViewById(R.id.seek_submit);
        submit.setOnClickListener(this);
        ImageView back =  findViewById(R.id.seek_back);
        back.setOnClickListener(this);
        seekAdapter = new SeekAdapter(this);
        listView.setAdapter(seekAdapter);
        // position comes from the adapter row's tag. The guard below ignores taps that arrive
        // before any results have loaded.
        seekAdapter.setOnOnLicenseNoLisenter(new SeekAdapter.OnLicenseNoLisenter() {
            @Override
            public void onclick(int position) {
                if(carList!=null&&carList.size()>0){
                    LicenseNoList.DataBean.CarListBean carListBean = carList.get(position);
                    // The member id is stored before ScanActivity starts, so it is in place once
                    // that screen opens.
                    SPUtils.put(SeekActivity.this,"LicenseNoMemberId",carListBean.getMemberId());
                    startActivity(new Intent(SeekActivity.this,ScanActivity.class));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.seek_back:
                finish();
                break;
            case R.id.seek_submit:
                // The exact check prefixes the typed text. For example, typing "12345" sends
                // "鲁B12345", whereas the partial-match search below sends the text unprefixed.
                String editnum = editText.getText().toString();
                CheckLicenseNoPost post = new CheckLicenseNoPost();
                post.setCompanyToken(companytoken);
                post.setLicenseNo("鲁B"+editnum);
                Gson gson = new Gson();
                String json = gson.toJson(post);
                // The URL suffix and the body come from the same json string, so they must stay
                // identical.
                instanse.poststring(Constants.Domain + "/api/company/index/checkLicenseNo"+ DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SeekActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String info) {
                        Gson gson = new Gson();
                        // getStatus must return non-null. On "success", getData is expected to
                        // hold the matched member id.
                        final CheckLicenseNoget checkResult = gson.fromJson(info, CheckLicenseNoget.class);
                                final String errmsg = checkResult.getErrmsg();
                                String status = checkResult.getStatus();
                                checkResult.getErrcode();
                                if(status.equals("success")){
                                // Saving the id and starting ScanActivity happen together on the
                                // main thread, in that order.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                    SPUtils.put(SeekActivity.this,"LicenseNoMemberId",checkResult.getData().getMemberId());
                                    startActivity(new Intent(SeekActivity.this,ScanActivity.class));
                                    }
                                });
                                }else {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(SeekActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                        }
                                    });

                                }

                    }
                });
                break;
        }

    }

    /**
     * Drives the live search. Only afterTextChanged does work, firing one request per edit,
     * including when the field is emptied.
     */
    public class MyEditTextChangeListener implements TextWatcher {


        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the whole field rather than the Editable passed in, so the request reflects
            // the field's full current text.
            String licenseNo = editText.getText().toString();
            Log.i("TAG", "afterTextChanged: --------"+licenseNo);
            CheckLicenseNoPost post = new CheckLicenseNoPost();
            post.setCompanyToken(companytoken);
            post.setLicenseNo(licenseNo);
            Gson gson = new Gson();
            String json = gson.toJson(post);
            // Same client and signing pattern as the submit path, but against the partial-match
            // endpoint.
            instanse.poststring(Constants.Domain + "/api/company/index/likeLicenseNo"+ DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SeekActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void suseff(Call call, Response response, String info) {
                    Gson gson = new Gson();
                    LicenseNoList licenseNoList = gson.fromJson(info, LicenseNoList.class);
                    final String errmsg = licenseNoList.getErrmsg();
                    String status = licenseNoList.getStatus();
                    licenseNoList.getErrcode();
                    // On "success" the reply's data is captured as final for use inside the posted
                    // Runnable.
                    if(status.equals("success")){
                        final LicenseNoList.DataBean data = licenseNoList.getData();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Assigned together with the adapter update, so a tap never
                                // indexes a list the adapter does not show yet.
                                carList = data.getCarList();
                                seekAdapter.setDatas(carList);
                            }
                        });
                    }else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SeekActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });

        }
    }
}
