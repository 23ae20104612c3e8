package setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import comcom.traffic.R;
import fragment.MemberInfo;
import utils.BaseAPPActivity;
import wight.CircleImageView;

/**
 * 个人信息: shows the member from the "memberInfojson" extra (the getMemberInfo answer). Without
 * the extra, or without data in it, the fields stay empty.
 */
public class InformationActivity extends BaseAPPActivity {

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
        if (json == null) {
            return;
        }
        MemberInfo memberInfo;
        try {
            memberInfo = new Gson().fromJson(json, MemberInfo.class);
        } catch (JsonSyntaxException e) {
            return;
        }
        if (memberInfo == null || memberInfo.getData() == null) {
            return;
        }
        MemberInfo.DataBean data = memberInfo.getData();
        String url = data.getHeadUrl();
        if (url == null || url.equals("")) {
            url = data.getDefaultHeadUrl();
        }
        CircleImageView head = findViewById(R.id.information_head);
        Glide.with(this).load(url).into(head);
        ((TextView) findViewById(R.id.information_name)).setText(data.getName());
        ((TextView) findViewById(R.id.information_mobile)).setText(data.getMobile());
        TextView auth = findViewById(R.id.information_auth);
        if (data.getIsAuth() != null) {
            auth.setText(data.getIsAuth().equals("0") ? "未认证" : "已认证");
        }
    }
}
