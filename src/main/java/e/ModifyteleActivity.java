/*
 * Changes the member's mobile number in two steps: the user requests an SMS code for the new
 * number, then submits the number and code. Both requests serialize a request object with Gson,
 * append a suffix computed from that JSON to the endpoint path, and post the same JSON as the
 * body, along with the stored token. Replies are read for status, errmsg and errcode. Toasts are
 * posted through the handler. An expired or frozen error code sets Constants.isPastDue and sends
 * the user to the password login screen.
 */
package e;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;

import comcom.traffic.R;

import java.io.IOException;

import login.Login;
import login.LoginPWActivity;
import login.Return;
import login.SendTele;
import login.SendTeleNum;

import okhttp3.Call;
import okhttp3.Response;

import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;

import wight.TimeCountDown;

public class ModifyteleActivity extends BaseAPPActivity implements View.OnClickListener {
    /**
     * This is the shared HTTP helper that posts both requests and reports through OkutListener's
     * error and suseff callbacks.
     */
    private Okhttputils instanse;
    private EditText code;
    private EditText tele;
    private Button getnumber;
    /**
     * A new timer is built on each code request, but it starts only when the server reports
     * success.
     */
    private CountDownTimer countDownTimer;
    private String token;
    /**
     * Handler() with no arguments binds to the looper of the thread that creates the activity, the
     * main thread, so posted toasts run there.
     */
    private Handler handler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modifytele);
        // The token is read once at creation from the "token" key, defaulting to "" if absent, and
        // it goes into both requests.
        token = (String) SPUtils.get(this, "token", "");
        instanse = Okhttputils.Instanse();
        ImageView back=findViewById(R.id.mt_back);
        back.setOnClickListener(this);
        Button mt_btn=findViewById(R.id.mt_btn);
        mt_btn.setOnClickListener(this);
        tele =findViewById(R.id.mt_tele);
        code =findViewById(R.id.mt_verification);
        getnumber =findViewById(R.id.mt_getnumber);
        getnumber.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.mt_back:
                finish();
                break;
            case R.id.mt_btn: {
                // The number and code are sent exactly as typed; unlike the code request, this
                // path does not reject an empty number.
                String mobile = tele.getText().toString();
                String msgCode = code.getText().toString();
                SendTeleNum teleNum = new SendTeleNum();

                teleNum.setMobile(mobile);
                teleNum.setMsgCode(msgCode);
                teleNum.setToken(token);
                Gson gson = new Gson();
                String json = gson.toJson(teleNum);
                // The suffix is derived from this exact JSON string. That same string is then
                // sent as the body, so json must not change between these two steps.
                String md5Post = DensityUtil.md5Post(json);
                instanse.poststring(Constants.Domain + "/api/member/modify_mobile/submit" + md5Post, json, new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(ModifyteleActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void suseff(Call call, Response response, String res) {

                        Gson gson = new Gson();

                        // The reply is parsed as Login, and only status, errmsg and errcode are
                        // read from it.
                        Login modifyTele = gson.fromJson(res, Login.class);
                        String errmsg = modifyTele.getErrmsg();
                        String status = modifyTele.getStatus();
                        int errcode = modifyTele.getErrcode();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(ModifyteleActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                            }
                        });
                        // On success the screen closes; the errmsg toast has already been queued,
                        // so it appears in every outcome.
                        if (status.equals("success")) {

                            finish();
                        } else {
                            // Only the expired and frozen codes redirect to login; any other
                            // failure leaves the user on this screen with the server's message.
                            if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen) {

                                // The flag is set before the login screen is launched and this
                                // screen is finished.
                                Constants.isPastDue = true;
                                ModifyteleActivity.this.startActivity(new Intent(ModifyteleActivity.this, LoginPWActivity.class));
                                ModifyteleActivity.this.finish();
                            }
                        }
                    }
                });


            }
            break;
            case R.id.mt_getnumber: {
                String mobile = tele.getText().toString();
                // An empty number is refused with a toast, and no timer is created and no request
                // is sent.
                if (mobile != null && !mobile.equals("")) {
                    // The timer runs for 60000 ms with 1000 ms ticks, so it gives 60 ticks bound
                    // to the getnumber button; here it is only created.
                    countDownTimer = new TimeCountDown(60000, 1000, getnumber, this);
                    SendTele sendTele =new SendTele();
                    sendTele.setMobile(mobile);
                    // The type "2" is sent as given, along with the number and token.
                    sendTele.setType("2");
                    sendTele.setToken(token);
                    Gson gson = new Gson();
                    String json = gson.toJson(sendTele);
                    String md5Post = DensityUtil.md5Post(json);
                    instanse.poststring(Constants.Domain+ "/api/member/modify_mobile/sendMsgCode" + md5Post, json, new Okhttputils.OkutListener() {
                        @Override
                        public void error(Call call, IOException e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(ModifyteleActivity.this, "发送验证码失败", Toast.LENGTH_SHORT).show();
                                }
                            });

                        }

                        @Override
                        public void suseff(Call call, Response response, String res) {

                            Gson gson = new Gson();

                            final Return aReturn = gson.fromJson(res, Return.class);
                            String errmsg = aReturn.getErrmsg();
                            String status = aReturn.getStatus();
                            int errcode = aReturn.getErrcode();

                            if (status.equals("success")) {

                                // Starting the timer only on success leaves the button usable
                                // after a failed send.
                                countDownTimer.start();

                            }  else {
                                if (errcode == Constants.ErrorCodePastDue || errcode == Constants.ErrorCodeFrozen) {

                                    Constants.isPastDue = true;
                                    ModifyteleActivity.this.startActivity(new Intent(ModifyteleActivity.this, LoginPWActivity.class));
                                    ModifyteleActivity.this.finish();
                                }
                            }

                            // The server's message is toasted after every successful reply,
                            // including when the user has just been redirected to login.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    Toast.makeText(ModifyteleActivity.this, errmsg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    });


                } else {
                    Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();

                }
            }
            break;
        }
    }
}
