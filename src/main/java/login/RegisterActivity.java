/*
 * Runs the registration screen. A toggle image records agreement to the terms, a code button asks
 * the server to text a registration code, and the register button posts the phone, code and
 * password as JSON. Both requests use the shared Okhttputils instance and post their toasts to the
 * handler so they show on the main thread. Registration is sent only while the toggle's selected
 * state is true, and the screen finishes itself when the server answers with a success status. Two
 * text links open NewsDetailAcitivitys with a page URL built from Constants.Domain.
 */
package login;

import a.NewsDetailAcitivitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;

import wight.TimeCountDown;

public class RegisterActivity extends BaseAPPActivity implements View.OnClickListener {
    private Okhttputils instanse;
    private EditText tele;
    private EditText code;
    private EditText password;
    private Button register;
    /**
     * Its View selected flag is the agreement state. The isregister case flips it, and the
     * register button reads it.
     */
    private ImageView isregister;
    private Button getnumber;
    /**
     * Replaced on every tap of the code button; the success callback starts whichever timer the
     * field holds at that moment.
     */
    private CountDownTimer countDownTimer;
    /**
     * Created on the main thread, so the toasts posted from the network callbacks run there.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        instanse = Okhttputils.Instanse();
//        手机号
        tele = findViewById(R.id.edit_tele);
//        验证码
        code = findViewById(R.id.verification_editText);
//        密码
        password = findViewById(R.id.editText_password);
//        是否注册按钮
        isregister = findViewById(R.id.isregister);
        isregister.setOnClickListener(this);
//        注册
        register = findViewById(R.id.register_btn);
        register.setOnClickListener(this);
//        返回
        ImageView backInitiateActivity = findViewById(R.id.register_back);
        backInitiateActivity.setOnClickListener(this);

        TextView setuseruseragreement = findViewById(R.id.useragreement);
        setuseruseragreement.setOnClickListener(this);
        TextView setyinsixieyi_view = findViewById(R.id.yinsixieyi_view);
        setyinsixieyi_view.setOnClickListener(this);

        getnumber = findViewById(R.id.re_getnumber);
        getnumber.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 注册
            case R.id.register_btn:

                // Reads the flag that the isregister case toggles. When it is false, no request is
                // made and only the "not agreed" toast is shown.
                boolean selected = isregister.isSelected();
                Log.i("TAG", "onClick:-------selected------------ " + selected);
                if (selected) {
                    // This local shadows the tele field, so the field is reached through
                    // this.tele.
                    String tele = this.tele.getText().toString();
                    String number = code.getText().toString();
                    String pw = password.getText().toString();
                    SendTeleNum registerNum = new SendTeleNum();
                    registerNum.setMobile(tele);
                    registerNum.setMsgCode(number);
                    registerNum.setPassword(pw);
                    // Phone, message code and password all go into one SendTeleNum. Blank fields
                    // are not checked here and are sent as they are.
                    String json = new Gson().toJson(registerNum);
                    // As on the login screens, the path suffix is computed from json, which is
                    // also the body.
                    instanse.poststring(Constants.Domain + "/api/login/register" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(RegisterActivity.this, "登录失败", Toast.LENGTH_SHORT).show();

                                }
                            });
                        }

                        @Override
                        public void suseff(Call call, Response response, String string) {
                            Gson gson = new Gson();
                            // The reply is parsed as Register, and its message is toasted whatever
                            // the status.
                            Register register = gson.fromJson(string, Register.class);
                            final String errmsg = register.getErrmsg();
                            final String status = register.getStatus();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(RegisterActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                                }
                            });
                            // On success the screen simply closes, returning to the activity that
                            // started it, such as either login screen; the user is not logged in
                            // here.
                            if (status.equals("success")) {
                                finish();
                            }

                        }
                    });
                } else {
                    Toast.makeText(this, "您未同意注册协议", Toast.LENGTH_SHORT).show();
                }

                break;
//            获取验证码
            case R.id.re_getnumber:
                // 判断手机号是否为空
                String telephone = tele.getText().toString();
                // Only an empty field is rejected; any other text is sent as the mobile number.
                if (telephone != null && !telephone.equals("")) {
                    // Same 60-second countdown with 1-second ticks as the SMS login, bound to this
                    // screen's re_getnumber button.
                    countDownTimer = new TimeCountDown(60 * 1000, 1000, getnumber, this);
                    SendTele sendTele = new SendTele();
                    sendTele.setMobile(telephone);
                    // Type "0" is used here, while LoginMCActivity sends "1" to the same
                    // sendMsgCode endpoint.
                    sendTele.setType("0");
                    String json = new Gson().toJson(sendTele);
                    instanse.poststring(Constants.Domain + "/api/login/sendMsgCode" + DensityUtil.md5Post(json), json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(RegisterActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();

                                }
                            });


                        }

                        @Override
                        public void suseff(Call call, Response response, String string) {

                            Gson gson = new Gson();
                            Return aReturn = gson.fromJson(string, Return.class);
                            final String errmsg = aReturn.getErrmsg();
                            String status = aReturn.getStatus();
                            // The countdown starts only on a success status. The toast below shows
                            // errmsg in every case.
                            if (status.equals("success")) {
                                countDownTimer.start();
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(RegisterActivity.this, errmsg, Toast.LENGTH_SHORT).show();

                                }
                            });

                        }
                    });
                } else {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                }
                break;

//                返回
            case R.id.register_back:
                // Leaves registration without sending anything.
                finish();
                break;
//              是否注册协议勾选
            case R.id.isregister:
                boolean wasSelected = isregister.isSelected();
                Log.i("TAG", "onClick:-------selected------------ " + wasSelected);
                // Toggles the stored state first; wasSelected still holds the old value, so the
                // checks below are reversed.
                isregister.setSelected(!wasSelected);
                if (!wasSelected) {
                    // ps_2 is shown once agreement has just been given, and xieyi_bg once it has
                    // been withdrawn.
                    register.setBackgroundResource(R.mipmap.ps_2);
                } else {
                    register.setBackgroundResource(R.mipmap.xieyi_bg);
                }
                break;
            case R.id.useragreement:
//                用户协议和隐私协议
                Intent intent = new Intent(this, NewsDetailAcitivitys.class);
                // The page address is Constants.Domain plus a fixed path, passed in the "url"
                // extra that NewsDetailAcitivitys receives.
                intent.putExtra("url", Constants.Domain + "/register.html");
                startActivity(intent);
                break;
            case R.id.yinsixieyi_view:
                Intent intent2 = new Intent(this, NewsDetailAcitivitys.class);
                // Built the same way as the agreement link, with the privacy page's path instead.
                intent2.putExtra("url", Constants.Domain + "/privacy.html");
                startActivity(intent2);
                break;
            default:
                break;
        }
    }
}
