/*
 * Main screen: a bottom bar switches among home, location-choice and "me" fragments held in one
 * container, or opens the card and login screens. Each onResume re-reads the saved token,
 * refreshes it against the login-by-token endpoint, restores the tab saved under "order", and asks
 * the unpaid-charge endpoint which scan icon to show. The scan button calls the same endpoint and
 * opens the charge-detail, charging or scan screen from the returned order status. The token field
 * and the static Constants.isPastDue flag together decide whether a tab or the scan button needs a
 * login first. Network callbacks post their UI work to the handler.
 */
package comcom.traffic;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import b.ChargeDetailActivity;
import b.ChargingActivity;

import bean.MyMessage;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.LocationSource;
import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qiangxi.checkupdatelibrary.CheckUpdateOption;
import com.qiangxi.checkupdatelibrary.Q;
import com.qiangxi.checkupdatelibrary.imageloader.ImageLoader;

import fragment.CardActivity;
import fragment.Chargeunpaid;
import fragment.ChooseLocationFragment;
import fragment.HomeFragment;
import fragment.MeFragment;

import java.io.IOException;
import java.util.List;

import login.Login;
import login.LoginPWActivity;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import updata.App;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.BottomView;
import wight.BroadCastManager;

/**
 * Implements PermissionCallbacks so that results forwarded through EasyPermissions in
 * onRequestPermissionsResult arrive in onPermissionsGranted and onPermissionsDenied.
 */
public class MainActivity extends BaseAPPActivity  implements EasyPermissions.PermissionCallbacks {

    /**
     * These tags are used both when adding fragments and in findFragmentByTag, so gotoFragment and
     * onRestoreInstanceState only find a fragment if the tags match exactly.
     */
    public static final String fragment1Tag = "fragment1";
    public static final String fragment2Tag = "fragment2";

    public static final String fragment5Tag = "fragment5";

    private Fragment fragment1;
    private Fragment fragment2;
    private Fragment fragment5;
    private BottomView btm;
    /**
     * Reassigned by every gotoFragment call and committed at its end; onRestoreInstanceState uses
     * its own local transaction instead.
     */
    private FragmentTransaction ft;
    /**
     * Re-read from SPUtils in each onResume; null or empty means not logged in, and any tab or
     * scan check also treats Constants.isPastDue as not logged in.
     */
    private String token;
    private LocationManager lm;
    /**
     * Time of the last back press in milliseconds; onResume resets it to 0, so the first press
     * after resuming always shows the exit toast.
     */
    private long BACK=0;
    private LocalReceiver mReceiver;
    // 声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    // 声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    /**
     * Tag of the fragment last shown by gotoFragment, which onRestoreInstanceState looks up to
     * hide it.
     */
    private String pos;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted from network
     * callbacks run on the UI thread.
     */
    private Handler handler=new Handler();
    /**
     * Order number and status from the unpaid-charge response; status "1" and "2" choose different
     * screens or icons.
     */
    private String chargeOrderSn;
    private String orderStatus;
    private LocationSource.OnLocationChangedListener mListener;
    /**
     * Request code for the storage request made in onResume; because it is not 0,
     * onPermissionsGranted does not start the update check for this request.
     */
    private static final int GET_PERMISSION_REQUEST = 1001;
    private Okhttputils instanse;
    /**
     * The update fields below are filled by isNeedUpdata and then read by generateOption, so the
     * option must be built only after they are set.
     */
    private String androidVersion=null;//版本号
    private String androidDownloadUrl=null;
    String versionName=null;
    String size=null;//文件大小
    String time=null;//更新日期
    String content=null;//更新内容
    /**
     * Package size parsed from the server text with its last three characters removed; for "12.5
     * MB" this gives 12.5.
     */
    private float parseFloat;
    /**
     * Download location on external storage, which is why write-storage permission is requested
     * before the update check.
     */
    private static final String PATH= Environment.getExternalStorageDirectory().getPath()+"/checkupdatelib";
    private static final String NAME="/demo.apk";
    private static final String TAG = "TAG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Registered first so the "选择面板" broadcast can switch to the location tab for as long as
        // the activity exists.
        registerReceiver();
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Resets the "scan" and "groupstart" flags to 0 every time the activity is created.
        SPUtils.put(this, "scan", 0);
        SPUtils.put(this, "groupstart", 0);
        instanse=Okhttputils.Instanse();
        // A home fragment is added only on a fresh start; after recreation the FragmentManager
        // restores its own fragments, and adding another would put a second one under the same
        // tag.
        if (savedInstanceState == null) {
            FragmentManager fm = getFragmentManager();
            HomeFragment fragment1 = new HomeFragment();
            fm.beginTransaction()
                    .replace(R.id.container, fragment1, fragment1Tag)
                    .commit();
        }
        btm = findViewById(R.id.btm);
        btm.setBottomDownListener(new BottomView.BottomDownListener() {
            @Override
            public void itempostion(int p) {
                // The bar reports index 0 to 3, which gotoFragment maps to home, location, card
                // and me.
                gotoFragment(p);
            }

            @Override
            public void ScanClicklistener() {

                //是否登录
                if(token==null||token.equals("")||Constants.isPastDue==true){
                    Intent intent =new Intent(MainActivity.this, LoginPWActivity.class);
                    //主要再未登录
                    startActivity(intent);
                }else {
                    // The token is wrapped in an object and serialized to JSON; the value
                    // DensityUtil.md5Post computes from that body is appended to the URL.
                    Token token=new Token();
                    token.setToken(MainActivity.this.token);
                    Gson gson = new Gson();
                    String json = gson.toJson(token);
                    instanse.poststring(Constants.Domain + "/api/charge/unpaid" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, Response response, String json) {
                            Log.i(TAG, "suseff: ---------home-------------" + json);
                            Gson gson = new Gson();
                            Chargeunpaid chargeunpaid = gson.fromJson(json, Chargeunpaid.class);
                            final String errmsg = chargeunpaid.getErrmsg();
                            final String status= chargeunpaid.getStatus();
                            final int errcode = chargeunpaid.getErrcode();
                            // On success the order decides the screen: status "2" opens charge
                            // detail and "1" opens charging, both with the order number as "sn";
                            // any other status, or an empty order number, opens the scan screen.
                            if (status.equals("success")){
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Records that the unpaid check succeeded, whatever order
                                        // status follows.
                                        SPUtils.put(MainActivity.this, "unpay", 1);
                                        Chargeunpaid.DataBean data = chargeunpaid.getData();
                                        chargeOrderSn = data.getChargeOrderSn();
                                        if (chargeOrderSn != null && !chargeOrderSn.equals("")) {
                                            orderStatus = data.getOrderStatus();
                                            Log.i(TAG, "suseff: ---------orderStatus-------------" + orderStatus);
                                            if (orderStatus.equals("2")) {
                                                Intent intent = new Intent(MainActivity.this, ChargeDetailActivity.class);
                                                Log.i(TAG, "suseff: --11-------chargeOrderSn-------------" + chargeOrderSn);
                                                intent.putExtra("sn", chargeOrderSn);
                                                startActivity(intent);
                                            } else if (orderStatus.equals("1")) {
                                                Intent intent = new Intent(MainActivity.this, ChargingActivity.class);
                                                Log.i(TAG, "suseff: --22-------chargeOrderSn-------------" + chargeOrderSn);
                                                intent.putExtra("sn", chargeOrderSn);
                                                startActivity(intent);
                                            } else {

                                                startActivity(new Intent(MainActivity.this, ScanActivity.class));
                                            }
                                        } else {
                                            startActivity(new Intent(MainActivity.this, ScanActivity.class));
                                        }
                                    }
                                });
                            }else if (errcode==Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen||errcode==Constants.NoLogin){
                                //欠费或者冻结


                                Constants.isPastDue=true;
                            }

                        }
                    });

                }

            }
        });
        // Asks for storage and fine location with request code 0; only that code triggers the
        // refresh message and update check in onPermissionsGranted or the no-permission message in
        // onPermissionsDenied.
        EasyPermissions.requestPermissions(this, "请受理储存和定位权限，用于app更新与场站显示位置导航信息！", 0, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION);

    }

    /**
     * Sends the same unpaid-charge request as the scan button, but only changes the scan button
     * image: status "1" shows the charging icon and other statuses the scan icon. An empty order
     * number leaves the icon unchanged, and the past-due, frozen and not-logged-in codes set
     * Constants.isPastDue and show the server message.
     */
    private void isunpay() {
            Token token=new Token();
            token.setToken(MainActivity.this.token);
            Gson gson = new Gson();
            String json = gson.toJson(token);
        instanse.poststring(Constants.Domain + "/api/charge/unpaid" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this,"请求失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void suseff(Call call, Response response, String json) {
                    Gson gson = new Gson();
                    Chargeunpaid chargeunpaid = gson.fromJson(json, Chargeunpaid.class);
                    final String errmsg = chargeunpaid.getErrmsg();
                    final String status= chargeunpaid.getStatus();
                    int errcode = chargeunpaid.getErrcode();

                        if (status.equals("success")){
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    SPUtils.put(MainActivity.this, "unpay", 1);
                                    Chargeunpaid.DataBean data = chargeunpaid.getData();
                                    chargeOrderSn = data.getChargeOrderSn();
                                    if (chargeOrderSn != null && !chargeOrderSn.equals("")) {
                                        orderStatus = data.getOrderStatus();
                                        if (orderStatus.equals("1")) {
                                            btm.setscanbit(BitmapFactory.decodeResource(getResources(), R.mipmap.charging));
                                        } else {

                                            btm.setscanbit(BitmapFactory.decodeResource(getResources(), R.mipmap.scan));
                                        }
                                    }
                                }
                            });

                        }else if (errcode==Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen||errcode==Constants.NoLogin){
                            //欠费或者冻结
                            Constants.isPastDue=true;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(MainActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
            });

    }

    /**
     * Builds a forced-update dialog option from the fields filled in isNeedUpdata; the image URL
     * is empty, which matches the no-op ImageLoader passed to Q.show.
     */
    private CheckUpdateOption generateOption() {
        CheckUpdateOption option = new CheckUpdateOption.Builder()
                //App应用名称
                .setAppName("城运快充")
                //下载成功后,安装包在SD卡路径
                .setFilePath(PATH)
                //安装包名称,需要加.apk后缀
                .setFileName(NAME)
                .setImageUrl("")
                //是否强制更新
                .setIsForceUpdate(true)
                //新包大小
                .setNewAppSize(parseFloat)
                //更新描述
                .setNewAppUpdateDesc( content)
                //下载链接
                .setNewAppUrl(androidDownloadUrl)
                //新包版本名称
                .setNewAppVersionName(versionName)
                //通知栏下载成功内容
                .setNotificationSuccessContent("下载成功，点击安装")
                //通知栏下载失败内容
                .setNotificationFailureContent("下载失败，点击重新下载")
                //通知栏icon
                .setNotificationIconResId(R.mipmap.ic_launcher)
                //通知栏标题
                .setNotificationTitle("城运快充")
                .build();
        return option;
    }

    /**
     * Fetches version data from Constants.AppPath and shows the update dialog only when the server
     * version code is numerically greater than the installed one. Network errors are ignored, and
     * parse failures inside the posted runnable are caught and dropped, so a bad response shows
     * nothing.
     */
    public void isNeedUpdata() {
            //是否需要更新
        try {
            instanse.getnet(this, Constants.AppPath, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                }

                @Override
                public void suseff(Call call, Response response, String json) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Installed version code, compared with the server's androidVersion
                            // below.
                            int versionCode = DensityUtil.getVersionCode(MainActivity.this);
                            try{
                                Gson gson = new Gson();
                                App app = gson.fromJson(json, App.class);

                                if (app != null) {
                                    androidVersion = app.getAndroidVersion();
                                    androidDownloadUrl = app.getAndroidDownloadUrl();
                                    versionName = app.getAndroidViewVersion();
                                    size = app.getAndroidSize();
                                    // A size shorter than three characters or a null size throws
                                    // here, and the catch below stops the check before any dialog.
                                    String substring = size.substring(0, size.length() - 3);
                                    parseFloat = Float.parseFloat(substring);
                                    time = app.getAndroidUpdateTime();
                                    content = app.getAndroidUpdateContent();
                                    // Compared as integers, so a server value "12" against an
                                    // installed 11 shows the dialog, while "11" or an empty string
                                    // shows nothing.
                                    if (androidVersion != null && !androidVersion.equals("") && Integer.parseInt(androidVersion) > versionCode) {
                                        Q.show(MainActivity.this, generateOption(), new ImageLoader() {
                                            @Override
                                            public void loadImage(ImageView imageView, String imagePath) {

                                            }
                                        });
                                    }
                                }
                            }catch (JsonSyntaxException | NullPointerException | NumberFormatException | IndexOutOfBoundsException e){

                            }
                        }
                    });
                }
            });
        }catch (NullPointerException e){

        }


    }

    /**
     * Posts the current token to the login-by-token endpoint. On success it clears
     * Constants.isPastDue and stores the returned token under "token", which the next onResume
     * reads into the token field; the field itself is not changed here. The past-due, frozen and
     * not-logged-in codes set the flag instead.
     */
    private void getToken() {

            Token token=new Token();
            token.setToken(MainActivity.this.token);
            Gson gson = new Gson();
            String json = gson.toJson(token);
            instanse.poststring(Constants.Domain + "/api/login/loginByToken" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                @Override
                public void error(Call call, IOException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
                @Override
                public void suseff(Call call, Response response, String json) {
                    Gson gson = new Gson();
                    Login login = gson.fromJson(json, Login.class);
                    final String errmsg = login.getErrmsg();
                    final String status= login.getStatus();
                    int errcode = login.getErrcode();
                    if (status.equals("success")){
                        Constants.isPastDue=false;
                        SPUtils.put(MainActivity.this, "token", login.getData().getToken());
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });

                    }else if (errcode==Constants.ErrorCodePastDue||errcode==Constants.ErrorCodeFrozen||errcode==Constants.NoLogin){
                        //欠费或者冻结
                        Constants.isPastDue=true;
                    }
                }
            });

    }


    /**
     * Finds all three fragments by tag, hides them, then adds or shows the one chosen by p. Tabs
     * 0, 1 and 3 save p under "order" so onResume can return to them; tab 2 opens the card screen
     * and finishes this activity instead. Tabs 1 to 3 first require a login, and tab 1 also needs
     * GPS on and fine location granted.
     */
    private void gotoFragment(int p) {
        FragmentManager fm = getFragmentManager();
        ft = fm.beginTransaction();
        fragment1 = fm.findFragmentByTag(fragment1Tag);
        fragment2 = fm.findFragmentByTag(fragment2Tag);
        fragment5=fm.findFragmentByTag(fragment5Tag);
        // Hiding every existing fragment first leaves only the chosen one visible after the
        // commit.
        if (fragment1 != null) ft.hide(fragment1);
        if (fragment2 != null) ft.hide(fragment2);
        if (fragment5 != null) ft.hide(fragment5);
        switch (p) {
            case 0:
                SPUtils.put(MainActivity.this,"order",0);
                pos = fragment1Tag;
                if (fragment1 == null) {
                    fragment1 = new HomeFragment();
                    ft.add(R.id.container, fragment1, fragment1Tag);
                } else {
                    ft.show(fragment1);
                }
                // The bar's selector values are 1, 2 and 4 for home, location and me, so they
                // differ from p.
                btm.setseleter(1);

                break;

            case 1:
                //判断是否登录
                if (token==null||token.equals("")||Constants.isPastDue==true){
                    btm.setseleter(1);
                    Intent intent=new Intent(MainActivity.this, LoginPWActivity.class);
                    startActivity(intent);
                }
                else {
                    //  判断是否开启gps
                    if(lm.isProviderEnabled( android.location.LocationManager.GPS_PROVIDER)){
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) !=
                                PackageManager.PERMISSION_GRANTED)
                        {
                            new android.app.AlertDialog.Builder(this)
                                    .setIcon(android.R.drawable.ic_dialog_info)
                                    .setMessage("请开启城运快充定位权限,否则无法使用园区模块")
                                    .setNegativeButton("取消", null)
                                    .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                        // 打开本应用的设置详情页
                                        @Override
                                        public void onClick(DialogInterface arg0, int arg1) {
                                            Intent intent=new Intent();
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            // From API 9 the app details screen is opened by
                                            // action; older versions reach it through the settings
                                            // class name with the package as an extra.
                                            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
                                                intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                                                intent.setData(Uri. fromParts( "package", getPackageName(), null));
                                            } else if( Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO){
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setClassName( "com.android.settings","com.android.settings.InstalledAppDetails");
                                                intent.putExtra( "com.android.settings.ApplicationPkgName", getPackageName());
                                            }
                                            startActivity(intent);
                                        }
                                    }).show();

                        } else {
                            //有定位权限
                            SPUtils.put(MainActivity.this,"order",1);
                            // region  选择园区
                            pos = fragment2Tag;
                            if (fragment2 == null) {
                                fragment2 = new ChooseLocationFragment();
                                ft.add(R.id.container, fragment2, fragment2Tag);
                            } else {
                                ft.show(fragment2);

                            }
                            btm.setseleter(2);
                        }
                    }else{
                        new android.app.AlertDialog.Builder(this)
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setMessage("请开启城运快充定位权限,否则无法使用园区模块")
                                .setNegativeButton("取消", null)
                                .setPositiveButton("去开启", new DialogInterface.OnClickListener() {
                                    // 打开系统定位设置
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        Intent intent = new Intent();
                                        //不能自动打开GPS
                                        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent,1315);

                                    }
                                }).show();
                    }
              }
                //endregion
                break;
            case 2:
                //判断是否登录
                if (token==null||token.equals("")||Constants.isPastDue==true){
                    btm.setseleter(1);
                    Intent intent=new Intent(MainActivity.this, LoginPWActivity.class);
                    startActivity(intent);
                }else {
                    Intent intent=new Intent(MainActivity.this, CardActivity.class);
                    intent.putExtra("card", 0 );
                    startActivity(intent);
                    // Finishing here means the card screen replaces the main screen rather than
                    // sitting above it.
                    finish();
                }

                break;
            case 3:
                //判断是否登录
                if (token==null||token.equals("")||Constants.isPastDue==true){
                    btm.setseleter(1);
                    Intent intent=new Intent(MainActivity.this, LoginPWActivity.class);
                    startActivity(intent);
                }else {
                    SPUtils.put(MainActivity.this,"order",3);
                    pos = fragment5Tag;
                    if (fragment5 == null) {
                        fragment5 = new MeFragment();
                        ft.add(R.id.container,fragment5,fragment5Tag); } else { ft.show(fragment5); }
                    btm.setseleter(4);
                }
                break;
        }
        ft.commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update check runs only while the stored "isupdata" value is 0, and the value is set
        // to 1 right after, even when the check was replaced by a permission request.
        if((int) SPUtils.get(MainActivity.this, "isupdata", 0)==0){
                // From Android M, storage needs a runtime grant before the download path can be
                // written, so without it the request is made instead of the check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED) {
                        //没有权限，申请权限。
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                GET_PERMISSION_REQUEST);
                    } else {
                        isNeedUpdata();
                    }
                } else {
                    isNeedUpdata();
                }
            SPUtils.put(MainActivity.this, "isupdata",1);
        }

        //刷新token
        token=(String) SPUtils.get(MainActivity.this, "token", "");
        BACK=0;
        if (token!=null&&!token.equals("")){
           getToken();
        }

        // Restores the last tab saved by gotoFragment, defaulting to home (0).
        int order = (int) SPUtils.get(MainActivity.this, "order", 0);
        gotoFragment(order);
        //判断是否欠费
        isunpay();
    }



    /**
     * Hides the fragment tagged by pos, if there is one, after the system restores state.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        FragmentManager fm = getFragmentManager();
        Fragment temp = fm.findFragmentByTag(pos);
        FragmentTransaction ft = fm.beginTransaction();
        if (temp != null) ft.hide(temp);
        ft.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters through the same BroadCastManager used in registerReceiver.
        BroadCastManager.getInstance().unregisterReceiver(this, mReceiver);
        // Glide is paused only when called on the main thread, which Util.isOnMainThread checks.
        if (Util.isOnMainThread()) {
            Glide.with(MyApplication.instance).pauseRequests();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            //判断条件是否符合 才消费返回键 Consume the return keys to determine whether the conditions are satisfied
           //为1的步骤 return true 之后就把这个监听事件消费掉了 ，下面的程序执行不到，画面就没有改变
            if ((System.currentTimeMillis() - BACK) > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                BACK = System.currentTimeMillis();
            } else {
                AppManager.getInstance().finishAllActivity();
           }
          return true;
        }

        return super.onKeyDown(keyCode,event);
    }


    /**
     * Listens for the "选择面板" action, registered through BroadCastManager and unregistered in
     * onDestroy.
     */
    private void registerReceiver() {
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        //注册广播 动态注册
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("选择面板");
        mReceiver = new MainActivity.LocalReceiver();
        BroadCastManager.getInstance().registerReceiver(this, mReceiver, intentFilter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onPermissionsGranted(int requestCode, List<String> list) {
            //同意权限申请回调(可以进行允许权限申请的成功逻辑处理)
            if (requestCode == 0) {
                EventBus.getDefault().postSticky(new MyMessage("刷新"));
                MyApplication.getInstance().setPermiss(false);
               isNeedUpdata();
            }

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> list) {
        //抑制拒绝申请逻辑处理(即时拒绝申请也允许用户进入项目的情况,引导用户去开启权限)
        StringBuffer sb = new StringBuffer();
        for (String str : list) {
            // Joins the denied permission names one per line for the settings dialog text.
            sb.append(str).append("\n");
        }
        // 去掉末尾的换行符
        sb.replace(sb.length() - 1, sb.length(), "");

        if (requestCode == 0) {
            // Sticky "无权限" message so subscribers registering later still receive it.
            EventBus.getDefault().postSticky(new MyMessage("无权限"));
        }
        //判断是否存在【不再询问】选项
        if (EasyPermissions.somePermissionPermanentlyDenied(this, list)) {
            //弹出设置dialog，让用户手动去打开相应权限。

            new AppSettingsDialog.Builder(this).setRationale("此功能需要" + sb + "权限，否则无法正常使用，是否打开设置").setPositiveButton("好").setNegativeButton("不行").build().show();
        }

    }

    //动态注册广播
    class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Marks the location tab in the bar and then runs the same tab-1 path as a tap, so the
            // login, GPS and permission checks still apply.
            if (intent.getAction().equals("选择面板")) {

                btm.setseleter(2);
                gotoFragment(1);

            }

        }
    }


}
