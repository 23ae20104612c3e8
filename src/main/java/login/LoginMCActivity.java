/*
 * Runs the SMS-code login screen. One button asks the server to text a code to the typed phone
 * number, and another posts the phone and code to log in. Both requests are JSON built with Gson
 * and sent through the shared Okhttputils instance, and their callbacks pass all UI work to the
 * handler field. A successful login stores the returned token with SPUtils, clears
 * Constants.isPastDue, starts MainActivity, calls AppManager's finishAllActivity and registers the
 * member id as a push alias. The countdown made for each code request starts only on a success
 * status and is cancelled in onDestroy.
 */
package login;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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

import wight.TimeCountDown;

public class LoginMCActivity extends BaseAPPActivity implements View.OnClickListener {
    private Okhttputils instanse;
    private Button getnumber;
    private EditText tele;
    private EditText code;
    /**
     * Replaced by a new TimeCountDown on every tap of the code button. The callbacks read this
     * field when they run, so they start whichever timer was created last.
     */
    private CountDownTimer countDownTimer;
    private TextView change;
    /**
     * Created during construction on the main thread, so runnables posted from the network
     * callbacks run on that thread and may touch views.
     */
    private Handler handler = new Handler();
    private String TAG = "TAG";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loginmc);

        ImageView backInitiateActivity = findViewById(R.id.login_back);
        backInitiateActivity.setOnClickListener(this);

        Button loginmc_btn = findViewById(R.id.login_btn);
        loginmc_btn.setOnClickListener(this);

        // Every request made from onClick goes through this one shared instance.
        instanse = Okhttputils.Instanse();
        tele = findViewById(R.id.login_tele);
        code = findViewById(R.id.login_verification);

        getnumber = findViewById(R.id.login_getnumber);

        getnumber.setOnClickListener(this);

        change= findViewById(R.id.login_change);
        change.setOnClickListener(this);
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
            // 发送验证码
            case R.id.login_getnumber:
                String telphone = tele.getText().toString();
                // The empty-string test is what rejects a blank field; a number made only of
                // spaces passes and is sent.
                if (telphone != null && !telphone.equals("")) {

                    // 60 * 1000 ms total with 1000 ms ticks gives a 60-second countdown bound to
                    // the getnumber button. It is built before the request but started only on
                    // success, so nothing counts down after a failed send.
                    countDownTimer = new TimeCountDown(60 * 1000, 1000, getnumber, this);
                    SendTele sendTele = new SendTele();
                    sendTele.setMobile(telphone);
                    // Type "1" is sent for this screen's codes; RegisterActivity sends "0" to the
                    // same endpoint.
                    sendTele.setType("1");
                    String json = new Gson().toJson(sendTele);
                    // The suffix is derived from json, so json must not change between hashing and
                    // posting.
                    instanse.poststring(Constants.Domain + "/api/login/sendMsgCode" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginMCActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                        @Override
                        public void suseff(Call call, Response response, String string) {
                            Gson gson = new Gson();
                            // The status decides only whether the countdown starts and focus
                            // moves. errmsg is shown in every case, so the server's message also
                            // appears on success.
                            Return aReturn = gson.fromJson(string, Return.class);
                            String errmsg = aReturn.getErrmsg();
                            String status = aReturn.getStatus();
                            if (status.equals("success")) {
                                countDownTimer.start();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Moves the cursor to the code field once the code has
                                        // been requested, ready for typing.
                                        code.requestFocus();
                                        code.performClick();
                                    }
                                });


                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(LoginMCActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    });
                } else {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;
            // 注册接口
            case R.id.register:
                startActivity(new Intent(LoginMCActivity.this, RegisterActivity.class));
                break;
            // 手机号登录接口
            case R.id.login_btn:
                // Phone and code are sent as typed, with no empty check, so the server decides how
                // blank fields are handled.
                String tele = this.tele.getText().toString();
                String number = code.getText().toString();
                SendTeleNum sendTeleNum = new SendTeleNum();
                sendTeleNum.setMobile(tele);
                sendTeleNum.setMsgCode(number);
                String json = new Gson().toJson(sendTeleNum);
                // As with sending the code, body and path suffix come from the same string json.
                instanse.poststring(Constants.Domain + "/api/login/loginByMsgCode" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginMCActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void suseff(Call call, Response response, String string) {
                        Gson gson = new Gson();
                        // The server's message is toasted before the status is checked, so it
                        // appears whether or not the login succeeded.
                        Login login = gson.fromJson(string, Login.class);
                        final String errmsg = login.getErrmsg();
                        final String status = login.getStatus();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(LoginMCActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // login.getData() is read only in this branch; both the token and the
                        // member id come from it.
                        if (status.equals("success")) {
                            // 承重存储
                            String token = login.getData().getToken();
                            // Saved under the key "token" through SPUtils, with this activity as
                            // the context.
                            SPUtils.put(LoginMCActivity.this,"token", token);
                            Constants.isPastDue =false;
                            /** 极光推送  跟新别名 */
                            final String memberId = login.getData().getMemberId();

                            if ( Constants.isMeFragment){
                                // Both branches do the same thing: start MainActivity, then call
                                // finishAllActivity on AppManager.
                                Intent intent = new Intent(LoginMCActivity.this,MainActivity.class);
                                startActivity(intent);
                                AppManager.getInstance().finishAllActivity();
                            }else {
                                Intent intent = new Intent(LoginMCActivity.this, MainActivity.class);
                                startActivity(intent);
                                AppManager.getInstance().finishAllActivity();
                            }
                            Log.i(TAG, "suseff: ---------memberId-------------"+memberId );
                            // memberId is a final local so that the posted runnable can capture it
                            // after this callback returns.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    //设置别名
                                    TagAliasOperatorHelper.TagAliasBean tagAliasBean = new TagAliasOperatorHelper.TagAliasBean();
                                    tagAliasBean.action = 2;
                                    tagAliasBean.alias = memberId;
                                    Log.d("ttttttt","id"+memberId);
                                    tagAliasBean.isAliasAction = true;
                                    // Action 2 with isAliasAction true and sequence 0 is passed
                                    // with the application context, which outlives this activity
                                    // even though the activity stack is being finished.
                                    TagAliasOperatorHelper.getInstance().handleAction(getApplicationContext(), 0, tagAliasBean);
                                }
                            });
                        }

                    }
                });

                break;

            // 账号密码切换
            case R.id.login_change:
                // Swaps to the password screen and finishes this one, so the back key from there
                // does not return here.
                Intent intent = new Intent(this, LoginPWActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.login_back:
                // The back arrow does the same as the back key below: start MainActivity and
                // finish all activities through AppManager.
                Intent login_back = new Intent(this, MainActivity.class);
                startActivity(login_back);
                AppManager.getInstance().finishAllActivity();
                break;
            default:
                break;
        }

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A countdown still running would keep this screen and its button until it ends.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over. Returning true stops the default finish, and every
        // other key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Intent login_back = new Intent(this, MainActivity.class);
            startActivity(login_back);
            AppManager.getInstance().finishAllActivity();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
