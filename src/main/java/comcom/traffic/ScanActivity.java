/*
 * Lets the user identify a pile either by scanning its QR code with the camera or by typing its
 * number, then posts that number to the server and moves on when the server accepts it. A stored
 * "scan" preference, read once in onCreate into isgroup, picks the path: 0 sends the user token to
 * the individual check endpoint, and any other value sends the company token and member id to the
 * group start endpoint. Both paths handle the reply the same way. Success stores the pile id and
 * opens the next activity. The expired, frozen and not-logged-in codes open GroupLoginActivity or
 * LoginPWActivity. Any other error shows a blocking dialog. Lifecycle callbacks keep the camera,
 * flashlight, scan-versus-typing mode and error dialog consistent across stop, restart and
 * destroy.
 */
package comcom.traffic;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import b.DetailActivity;

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity;
import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;

import com.google.gson.Gson;

import group.GroupActivity;
import group.GroupLoginActivity;
import group.GroupScanGet;

import java.io.IOException;

import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

/**
 * Acts as both the scanner's result delegate and the single click listener for every control,
 * dispatching on view id.
 */
public class ScanActivity extends BaseAPPActivity implements QRCodeView.Delegate, View.OnClickListener {
    private static final String TAG = "tag";
    /**
     * 请求相册的requestCode
     */
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private static final int GET_PERMISSION_REQUEST = 1001;//权限申请自定义码
    private QRCodeView mQRCodeView;
    /**
     * True while the camera recognizes codes and false in manual-entry mode; onResume reads it to
     * re-apply manual mode after onStart has turned scanning back on.
     */
    private boolean iscan = true;
    private TextView scan_edittext;
    private LinearLayout linearLayout;
    private TextView toptext;
    /**
     * Mirrors the flashlight state so the toggle in onClick knows whether to open or close it;
     * cleared again in onRestart.
     */
    private boolean isopen = false;
    private Button scan_submit;
    /**
     * Refreshed from preferences on every onResume, so a token saved while another screen was in
     * front is used by the next individual check.
     */
    private String token;
    private Okhttputils instanse;
    /**
     * Created with the activity on the main thread, so posting to it moves work from the network
     * listener onto the UI thread before views or activities are touched.
     */
    private Handler handler = new Handler();
    /**
     * Error dialog currently or last shown; replaced on each new error and dismissed in onDestroy.
     */
    private Dialog dialog;
    /**
     * Read once in onCreate from the "scan" preference; 0 selects the individual check and any
     * other value the group start, for both camera and typed input.
     */
    private int isgroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_scan);
        instanse = Okhttputils.Instanse();
        isgroup = (int) SPUtils.get(this, "scan", 0);
        mQRCodeView =  findViewById(R.id.zxingview);
        mQRCodeView.setDelegate(this);
        linearLayout = findViewById(R.id.scan_ll);
        // The manual-entry panel starts hidden because the screen opens in camera mode, matching
        // the initial true of iscan.
        linearLayout.setVisibility(View.GONE);
        RadioButton radioButton = findViewById(R.id.scantext);
        radioButton.setOnClickListener(this);
        RadioButton radioButton1 = findViewById(R.id.importnumber);
        radioButton1.setOnClickListener(this);
        toptext = findViewById(R.id.scan_toptext);
        ImageView flashlight = findViewById(R.id.flashlight);
        flashlight.setOnClickListener(this);
        ImageView back = findViewById(R.id.scan_back);
        back.setOnClickListener(this);
        scan_edittext = findViewById(R.id.scan_edittext);
        scan_submit = findViewById(R.id.scan_submit);
        scan_submit.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only asks for access and does not wait for the answer, so the camera calls below run
        // whether or not permission has been granted yet.
        getPermissions();
        // 打开后置摄像头开始预览，但是并未开始识别

        mQRCodeView.startCamera();

        mQRCodeView.showScanRect();

        // Recognition is switched on at every start, including a return from another screen, which
        // is why onResume must undo it in manual mode.
        mQRCodeView.startSpot();
    }

    @Override
    protected void onResume() {
        super.onResume();
        token = (String) SPUtils.get(this, "token", "");

        // onStart has just re-enabled scanning; this puts the manual-entry panel and its title
        // back if the user had switched to typing.
        if (!iscan) {
            mQRCodeView.stopSpot();
            mQRCodeView.hiddenScanRect();
            linearLayout.setVisibility(View.VISIBLE);
            toptext.setText("输入终端编号充电");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The camera was stopped in onStop; closing the light and clearing the flag makes the next
        // flashlight tap open it rather than try to close it.
        if (isopen) {
            mQRCodeView.closeFlashlight();
            isopen = false;
        }


    }

    @Override
    protected void onStop() {
        // Frees the camera while another screen is in front; onStart opens it again.
        mQRCodeView.stopCamera();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mQRCodeView.onDestroy();
        super.onDestroy();

        // Dismissing here keeps a dialog from staying attached to the window of a destroyed
        // activity, which Android reports as a leaked window.
        if (dialog!=null&&dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 200 milliseconds as feedback that a code was read.
        vibrator.vibrate(200);
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);
        if (isgroup==0) {
            scanresult(result);
        } else {
            scanGroupresult(result);

        }
        // The vibration comes right after the request is sent, before any reply has arrived.
        vibrate();
        // Resumes recognition so the screen keeps reading codes while it stays open.
        mQRCodeView.startSpot();
    }



    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scantext:
                mQRCodeView.showScanRect();
                mQRCodeView.startSpot();
                linearLayout.setVisibility(View.GONE);
                toptext.setText("扫码充电");
                iscan = true;
                break;
            case R.id.importnumber:
                mQRCodeView.stopSpot();
                mQRCodeView.hiddenScanRect();
                linearLayout.setVisibility(View.VISIBLE);
                toptext.setText("输入终端编号充电");
                iscan = false;
                break;
            case R.id.flashlight:
                if (isopen) {
                    mQRCodeView.closeFlashlight();
                    isopen = false;

                } else {
                    mQRCodeView.openFlashlight();
                    isopen = true;

                }
                break;
            case R.id.scan_back:
                finish();
                break;
            case R.id.scan_submit:
                // An empty field sends no request; the text is not trimmed, so a value made of
                // spaces is sent as typed.
                String pileSn = scan_edittext.getText().toString();

                Log.i(TAG, "onClick: ----------isgroup----------" + isgroup);
                if (pileSn != null && !pileSn.equals("")) {
                    if (isgroup==0) {
                        scanresult(pileSn);

                    } else {
                        scanGroupresult(pileSn);
                    }

                }

                break;
        }
    }

    /**
     * Group path. It builds the request from the stored company token and member id plus the pile
     * number, posts it, and handles each reply branch on the main thread. For example, typing a
     * number puts it in pileSn next to the two stored values, while token stays null and the
     * default Gson leaves it out of the JSON.
     */
    private void scanGroupresult(String pileSn) {
        String companyToken = (String) SPUtils.get(this, "Companytoken", "");
        Log.i(TAG, "scanGroupresult: -----------------" + companyToken);
        String memberId = (String) SPUtils.get(this, "LicenseNoMemberId", "");
        Scancheck scancheck = new Scancheck();
        scancheck.setCompanyToken(companyToken);
        scancheck.setPileSn(pileSn);
        scancheck.setMemberId(memberId);
        Gson gson = new Gson();
        String json = gson.toJson(scancheck);
        // The URL ends with DensityUtil.md5Post(json), computed from the exact body sent, so json
        // must not change between building the URL and sending it.
        instanse.poststring(Constants.Domain+"/api/company/index/scanStart"
                        + DensityUtil.md5Post(json), json
                , new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        // Posted through handler so the toast is made on the main thread, whatever
                        // thread the listener calls back on.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ScanActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String string) {
                        Gson gson = new Gson();
                        final GroupScanGet scanGet = gson.fromJson(string, GroupScanGet.class);
                        final String errmsg = scanGet.getErrmsg();
                        String status = scanGet.getStatus();
                        final int errcode = scanGet.getErrcode();
                        // A status of exactly "success" wins regardless of errcode; otherwise
                        // errcode chooses between the re-login branch and the error dialog.
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    GroupScanGet.DataBean data = scanGet.getData();

                                    // The pile id, a groupstart value of 1 and the order number
                                    // are all stored in preferences before GroupActivity is
                                    // started, so they are in place when it opens.
                                    SPUtils.put(ScanActivity.this, "pileId", data.getPileId());
                                    SPUtils.put(ScanActivity.this, "groupstart", 1);
                                    SPUtils.put(ScanActivity.this, "groupchargeOrderSn", data.getChargeOrderSn());
                                    startActivity(new Intent(ScanActivity.this, GroupActivity.class));
                                    // Called after startActivity, so the launch is already queued
                                    // when the activities tracked by AppManager are finished.
                                    AppManager.getInstance().finishAllActivity();
                                }
                            });
                        } else if(errcode==Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen|| errcode== Constants.NoLogin){
                            // Set in a shared static for any of the three codes Constants names
                            // ErrorCodePastDue, ErrorCodeFrozen and NoLogin; this screen is not
                            // finished and stays beneath the login screen.
                            Constants.isPastDue = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ScanActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(ScanActivity.this, GroupLoginActivity.class));

                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The reply can arrive after the user has left, and a Dialog
                                    // cannot be shown on a finishing or destroyed activity.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    // Each error replaces the dialog field, so the one still
                                    // showing is closed first; onDestroy dismisses the latest.
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    dialog = new Dialog(ScanActivity.this,R.style.dialog);
                                    View inflate = LayoutInflater.from(ScanActivity.this).inflate(R.layout.dialog_scanerror,null);
                                    TextView scan_error = inflate.findViewById(R.id.scan_error);
                                    scan_error.setText(errmsg);
                                    // Outside taps and Back are both ignored, so the detail_submit
                                    // button is the only way to close the dialog.
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    inflate.findViewById(R.id.detail_submit).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setContentView(inflate);
                                    dialog.show();
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Individual path. It sends only the token loaded in onResume and the pile number; memberId
     * and companyToken stay null, so the default Gson omits them from the body.
     */
    private void scanresult(String pileSn) {
        Scancheck scancheck = new Scancheck();
        scancheck.setToken(token);
        scancheck.setPileSn(pileSn);
        Gson gson = new Gson();
        String json = gson.toJson(scancheck);
        // Same URL rule as the group request: the suffix is computed from this exact json.
        instanse.poststring(Constants.Domain+"/api/scan/check"
                        + DensityUtil.md5Post(json), json
                , new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ScanActivity.this, "请求失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String string) {
                        Gson gson = new Gson();
                        final ScanGet scanGet = gson.fromJson(string, ScanGet.class);
                        final String errmsg = scanGet.getErrmsg();
                        String status = scanGet.getStatus();
                        final int errcode = scanGet.getErrcode();
                        // On success the pile id is stored before DetailActivity starts; unlike
                        // the group path, nothing is finished here, so this screen stays in the
                        // stack.
                        if (status.equals("success")) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    SPUtils.put(ScanActivity.this, "pileId", scanGet.getData().getPileId());
                                    startActivity(new Intent(ScanActivity.this, DetailActivity.class));
                                    Log.i(TAG, "run: ==========scanGet========"+scanGet.getData().getPileId());
                                }
                            });
                        } else if(errcode==Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen|| errcode== Constants.NoLogin){
                            Constants.isPastDue = true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ScanActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                                    startActivity(new Intent(ScanActivity.this, LoginPWActivity.class));

                                }
                            });
                        }else{
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Same guard as on the group path: a late reply must not open
                                    // a window on a finishing activity.
                                    if (isFinishing() || isDestroyed()) {
                                        return;
                                    }
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                    dialog = new Dialog(ScanActivity.this,R.style.dialog);
                                    View inflate = LayoutInflater.from(ScanActivity.this).inflate(R.layout.dialog_scanerror,null);
                                    TextView scan_error = inflate.findViewById(R.id.scan_error);
                                    scan_error.setText(errmsg);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.setCancelable(false);
                                    inflate.findViewById(R.id.detail_submit).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.setContentView(inflate);
                                    dialog.show();
                                }
                            });
                        }
                    }
                });
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs for every returned result, including cancelled ones, so the scan frame comes back
        // after any external screen.
        mQRCodeView.showScanRect();
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                // Only the first selected image is decoded.
                final String picturePath = BGAPhotoPickerActivity.getSelectedImages(data).get(0);

                // 解析本地图片二维码
                AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                    @Override
                    protected String doInBackground(Void... params) {
                        return QRCodeDecoder.syncDecodeQRCode(picturePath);
                    }

                    @Override
                    protected void onPostExecute(String result) {
                        // TextUtils.isEmpty treats both null and "" as no code found in the image.
                        if (TextUtils.isEmpty(result)) {
                            Toast.makeText(ScanActivity.this, "未发现二维码", Toast.LENGTH_SHORT).show();
                        }
                    }
                };
                task.execute();
            }
        }
    }


    /**
     * 获取权限
     */
    public void getPermissions() {
        // Runtime permissions exist only from Android 6.0 (API 23); below that they are granted at
        // install and nothing is asked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean noStoragePermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
            boolean noCameraPermission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
            // If either permission is missing, both are requested together; the
            // storage-then-camera order of this array fixes grantResults indexes 0 and 1 in the
            // callback.
            if (noStoragePermission || noCameraPermission) {
                ActivityCompat.requestPermissions(this, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                }, GET_PERMISSION_REQUEST);
            }
        }
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case GET_PERMISSION_REQUEST:
                // An interrupted request (or one made while another is pending) answers with
                // empty arrays.
                if (grantResults.length < 2) {
                    break;
                }
                //是否已经获取到权限
                boolean isGetSDPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                boolean isGetCameraPermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                // onStart opened the camera before this answer; open it and restart decoding now.
                if (isGetCameraPermission) {
                    mQRCodeView.startSpot();
                }
                //如果如果未获取到权限
                if (!isGetSDPermission && !ActivityCompat
                        .shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                }
                if (!isGetCameraPermission && !ActivityCompat
                        .shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                    Toast.makeText(this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
