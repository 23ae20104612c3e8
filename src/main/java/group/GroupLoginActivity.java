/*
 * Company login screen. Typing a phone number and password and tapping the button sends them as
 * JSON to the company login endpoint through the shared Okhttputils client. Its error and suseff
 * callbacks post Toasts through a main-thread Handler. On a "success" status, the returned company
 * token is saved in SPUtils under "Companytoken", which SeekActivity later reads. The screen then
 * opens GroupActivity and finishes itself.
 */
package group;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import utils.SPUtils;

public class GroupLoginActivity extends BaseAPPActivity implements View.OnClickListener {

    private Okhttputils instanse;
    /**
     * Created with the activity, so it is bound to the main looper. The HTTP callbacks post their
     * Toasts through it.
     */
    private Handler handler=new Handler();
    private EditText tele;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouploginpw);
        // Shared Okhttputils client obtained through its static accessor.
        instanse = Okhttputils.Instanse();
        ImageView back =  findViewById(R.id.login_gback);
        back.setOnClickListener(this);
        Button btn = findViewById(R.id.login_gbtn);
        btn.setOnClickListener(this);
        tele =  findViewById(R.id.login_gtele);
        password =  findViewById(R.id.login_gpw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.login_gback:
                finish();
                break;
            case R.id.login_gbtn:
                String phone = tele.getText().toString();
                String pw = password.getText().toString();
                // The phone field's text goes in as the username, sent as typed with no trimming
                // or empty check.
                CompanyPOST post = new CompanyPOST();
                post.setUsername(phone);
                post.setPassword(pw);
                Gson gson = new Gson();
                String json = gson.toJson(post);
                // The same json string is passed to DensityUtil.md5Post for the URL suffix and
                // sent as the request body, so the two must stay identical.
                instanse.poststring( Constants.Domain+"/api/company/login/loginByPassword"+DensityUtil.md5Post(json), json,new Okhttputils.OkutListener() {
                    @Override
                    public void error(Call call, IOException e) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupLoginActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    @Override
                    public void suseff(Call call, Response response, String info) {
                        // Parses the reply into CompanyLogin. getStatus must return non-null for
                        // the equals check below.
                        Gson gson = new Gson();
                        CompanyLogin companyLogin = gson.fromJson(info, CompanyLogin.class);
                        final String errmsg = companyLogin.getErrmsg();
                        String status = companyLogin.getStatus();
                        // errmsg is shown whether the login succeeded or not.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(GroupLoginActivity.this,errmsg,Toast.LENGTH_SHORT).show();
                            }
                        });
                        // Only the exact string "success" counts. The token is stored before
                        // GroupActivity starts, and this screen is finished so back does not
                        // return to it.
                        if(status.equals("success")){
                            SPUtils.put(GroupLoginActivity.this,"Companytoken",companyLogin.getData().getCompanyToken());
                            Intent intent = new Intent(GroupLoginActivity.this, GroupActivity.class);
                            startActivity(intent);
                            finish();

                        }
                    }
                });
                break;
        }
    }
}
