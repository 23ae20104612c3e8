/*
 * Runs the password login screen. The login button posts the phone and password as JSON through
 * the shared Okhttputils instance, and the callbacks post toasts and the push-alias setup to the
 * handler so they run on the main thread. On a success status it stores the token with SPUtils,
 * clears Constants.isPastDue, starts MainActivity, calls AppManager's finishAllActivity and then
 * registers the member id as a push alias. Other controls switch to the SMS-code screen, open
 * RegisterActivity or go back to MainActivity, and the back key does the same as the back arrow.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.MainActivity;
import comcom.traffic.R;

import java.io.IOException;

import jpush.TagAliasOperatorHelper;

import okhttp3.Call;
import okhttp3.Response;

import utils.AppManager;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

public class LoginPWActivity extends BaseAPPActivity implements View.OnClickListener {

    // 账号
    private EditText tele;
    // 密码
    private EditText password;
    // 切换登录方式
    private TextView change;
    private TextView login_mc_g;
    private TextView login_mc_j;

    private Okhttputils instanse;
    /**
     * Created on the main thread during construction, so the runnables posted from the network
     * callbacks run there.
     */
    private Handler handler = new Handler();

    /**
     * Holds the alias request from the most recent successful login; each success builds a new
     * bean inside the posted runnable.
     */
    TagAliasOperatorHelper.TagAliasBean tagAliasBean;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginpw);
//        返回
        ImageView backInitiateActivity = findViewById(R.id.login_back);
        backInitiateActivity.setOnClickListener(this);
//        登录按钮
        Button loginBtn = findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(this);

        // The same shared instance the other login screens use.
        instanse = Okhttputils.Instanse();
        tele = findViewById(R.id.login_tele);
        password = findViewById(R.id.login_pw);

//        切换登录方式
        change= findViewById(R.id.login_change);
        change.setOnClickListener(this);
//        注册
        TextView register = findViewById(R.id.register);
        register.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register:
                startActivity(new Intent(LoginPWActivity.this, RegisterActivity.class));
                break;
            // 账号密码登录接口
            case R.id.login_btn:
                // Neither field is checked for emptiness, so blank values are posted as they are.
                String mobile = this.tele.getText().toString();
                String pw = this.password.getText().toString();
                // SendTeleNum is filled here with a password instead of a message code; the SMS
                // screen sets msgCode and RegisterActivity sets both.
                SendTeleNum sendTeleNum = new SendTeleNum();
                sendTeleNum.setMobile(mobile);
                sendTeleNum.setPassword(pw);
                String json = new Gson().toJson(sendTeleNum);
                // The path suffix is computed from json, the same text posted as the body, so
                // they must stay in step.
                instanse.poststring(Constants.Domain + "/api/login/loginByPassword" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginPWActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void suseff(Call call, Response response, String string) {
                        Gson gson = new Gson();
                        // The reply's message is toasted before the status is checked, so it
                        // appears on both success and failure.
                        Login login = gson.fromJson(string, Login.class);
                        final String errmsg = login.getErrmsg();
                        String status = login.getStatus();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginPWActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Only in this branch is login.getData() read for the token and the member
                        // id.
                        if (status.equals("success")) {
                            // 承重存储
                            String token = login.getData().getToken();
                            // Saved under the key "token" through SPUtils, the same key
                            // LoginMCActivity writes.
                            SPUtils.put(LoginPWActivity.this,"token", token);

                            /** 极光推送  跟新别名 */
                            Constants.isPastDue =false;
                            // Final so that the runnable posted below can capture it after this
                            // callback has returned.
                            final String memberId = login.getData().getMemberId();
                            Log.i("TAG", "suseff: ---------memberId-------------"+memberId );
                            if ( Constants.isMeFragment){
                                // Both branches start MainActivity and then call AppManager's
                                // finishAllActivity.
                                Intent intent = new Intent(LoginPWActivity.this,MainActivity.class);
                                startActivity(intent);
                                AppManager.getInstance().finishAllActivity();
                            }else {
                                Intent intent = new Intent(LoginPWActivity.this, MainActivity.class);
                                startActivity(intent);
                                AppManager.getInstance().finishAllActivity();
                            }

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //设置别名
                                    tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                    tagAliasBean.action = 2;
                                    tagAliasBean.alias = memberId;
                                    Log.d("ttttttt","id"+memberId);
                                    tagAliasBean.isAliasAction = true;
                                    // The application context is passed because this activity is
                                    // being finished along with the rest of the stack; action 2,
                                    // isAliasAction true and sequence 0 match the SMS login.
                                    TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 0, tagAliasBean);
                                }
                            });
                        }
                    }
                });
                break;
            // 账号密码切换短信
            case R.id.login_change:
                // Switches to the SMS-code screen and finishes this one, so the two login screens
                // never stack.
                Intent login_change = new Intent(this, LoginMCActivity.class);
                startActivity(login_change);
                finish();
                break;
            case R.id.login_back:
                // Same as the back key: start MainActivity and finish all activities through
                // AppManager.
                Intent login_back = new Intent(this, MainActivity.class);
                startActivity(login_back);
                AppManager.getInstance().finishAllActivity();
                break;
            default:
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Intercepts only the back key and returns true so the default finish is skipped; other
        // keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent login_back = new Intent(this, MainActivity.class);
            startActivity(login_back);
            AppManager.getInstance().finishAllActivity();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }

}
