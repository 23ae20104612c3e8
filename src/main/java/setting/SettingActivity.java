/*
 * Settings screen whose single click listener handles two actions. Back closes the screen. Logout
 * first asks for confirmation. On confirm it empties the stored token, resets the saved order
 * value to 0, starts MainActivity and finishes every activity AppManager tracks.
 */
package setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import comcom.traffic.MainActivity;
import comcom.traffic.R;
import utils.AppManager;
import utils.BaseAPPActivity;
import utils.SPUtils;

/** 设置: back, and the logout entry (clears the stored token and goes back to MainActivity). */
public class SettingActivity extends BaseAPPActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.setting_back).setOnClickListener(this);
        findViewById(R.id.setting_logout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.setting_logout:
                // Cancel passes a null listener, so that button only dismisses the dialog.
                new AlertDialog.Builder(this)
                        .setMessage("确定退出登录？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Same as the company logout: the stored token is emptied. The
                                // home tab is restored, as 我的 would send MainActivity to login.
                                SPUtils.put(SettingActivity.this, "token", "");
                                SPUtils.put(SettingActivity.this, "order", 0);
                                // startActivity only queues the launch, so the new MainActivity
                                // registers with AppManager after finishAllActivity has run and is
                                // not closed by it.
                                startActivity(new Intent(SettingActivity.this, MainActivity.class));
                                AppManager.getInstance().finishAllActivity();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            default:
                break;
        }
    }
}
