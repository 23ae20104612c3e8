package comcom.traffic;

import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MyApplication extends Application {
    /** 微信开放平台的AppID，与wxapi.AppRegister注册的相同 */
    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";

    public static MyApplication instance;
    public static IWXAPI api;

    /**
     * Whether the home page should load on its next resume. It starts true so the first resume
     * loads; MainActivity clears it when the granted location permission makes the home page load
     * through its sticky message instead.
     */
    private boolean permiss = true;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        api.registerApp(WX_APP_ID);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public boolean isPermiss() {
        return permiss;
    }

    public void setPermiss(boolean permiss) {
        this.permiss = permiss;
    }
}
