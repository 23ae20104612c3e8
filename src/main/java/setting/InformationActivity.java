/*
 * Shows the member's avatar, name, mobile and verification state. The member JSON comes from the
 * launching intent when present; otherwise the stored token is POSTed to getMemberInfo with an MD5
 * sign suffix. Both paths end in show(), which parses the JSON with Gson and fills the views. The
 * network answer arrives on OkHttp's thread and goes through the Handler to the main thread before
 * show() touches any view.
 */
package setting;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.IOException;

import comcom.traffic.R;
import comcom.traffic.Token;
import fragment.MemberInfo;
import okhttp3.Call;
import okhttp3.Response;
import utils.BaseAPPActivity;
import utils.Constants;
import utils.DensityUtil;
import utils.Okhttputils;
import utils.SPUtils;
import wight.CircleImageView;

/**
 * 个人信息: shows the member from the "memberInfojson" extra (the getMemberInfo answer, as 我的
 * passes it). Without the extra (the home plate reminder) it asks getMemberInfo with the stored
 * token; an answer without data leaves the fields empty.
 */
public class InformationActivity extends BaseAPPActivity {
    /**
     * Built during field initialisation on the main thread, so its posts run on the main looper;
     * it moves the network callback back onto the UI thread.
     */
    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);
        findViewById(R.id.information_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String json = getIntent().getStringExtra("memberInfojson");
        if (json != null) {
            show(json);
            // Returning here skips the request, so passed-in data is shown without a round trip.
            return;
        }
        Token token = new Token();
        // With no stored token the default empty string is used, and the request is still sent
        // with it.
        token.setToken((String) SPUtils.get(this, "token", ""));
        String body = new Gson().toJson(token);
        // The sign is computed from the same body string that is sent, so the two must stay
        // identical.
        Okhttputils.Instanse().poststring(Constants.Domain + "/api/member/getMemberInfo" + DensityUtil.md5Post(body), body, new Okhttputils.OkutListener() {
            @Override
            public void error(Call call, IOException e) {
            }

            @Override
            public void suseff(Call call, Response response, final String json) {
                // suseff runs on OkHttp's worker thread, so the view updates are posted to the
                // main-thread handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        show(json);
                    }
                });
            }
        });
    }

    private void show(String json) {
        MemberInfo memberInfo = new Gson().fromJson(json, MemberInfo.class);
        // An answer without a data object leaves every field as the layout set it.
        if (memberInfo.getData() == null) {
            return;
        }
        MemberInfo.DataBean data = memberInfo.getData();
        String url = data.getHeadUrl();
        // A missing or empty head URL falls back to the default avatar URL.
        if (url == null || url.equals("")) {
            url = data.getDefaultHeadUrl();
        }
        CircleImageView head = findViewById(R.id.information_head);
        Glide.with(this).load(url).into(head);
        ((TextView) findViewById(R.id.information_name)).setText(data.getName());
        ((TextView) findViewById(R.id.information_mobile)).setText(data.getMobile());
        TextView auth = findViewById(R.id.information_auth);
        // Only "0" counts as unverified; any other non-null value shows as verified, and null
        // leaves the label unchanged.
        if (data.getIsAuth() != null) {
            auth.setText(data.getIsAuth().equals("0") ? "未认证" : "已认证");
        }
    }
}
