// Stand-in for CheckUpdateLibrary (com.qiangxi.checkupdatelibrary.Q): show() opens a forced-update dialog, built in
// code, with the new version's info; its button downloads newAppUrl to filePath/fileName with HttpURLConnection, shows the
// progress, posts the result notification and then opens the package installer on the file.
package com.qiangxi.checkupdatelibrary;

import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.qiangxi.checkupdatelibrary.imageloader.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Q {
    private static final String CHANNEL = "checkupdatelib";
    private final FragmentActivity activity;
    private final CheckUpdateOption option;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar bar;
    private final TextView status;
    private final Button update;
    private final File file;
    private boolean downloading, downloaded;

    public static void show(FragmentActivity activity, CheckUpdateOption option, ImageLoader imageLoader) {
        new Q(activity, option, imageLoader);
    }

    /**
     * imageLoader is not used in this stub, so no picture appears. In the library it loads the
     * image set with setImageUrl into the dialog.
     */
    private Q(FragmentActivity activity, CheckUpdateOption option, ImageLoader imageLoader) {
        this.activity = activity;
        this.option = option;
        file = new File(option.filePath, option.fileName);
        int pad = (int) (20 * activity.getResources().getDisplayMetrics().density);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText(option.appName + " 发现新版本 " + option.newAppVersionName);
        title.setTextSize(18);
        title.setTextColor(Color.BLACK);
        root.addView(title);
        TextView info = new TextView(activity);
        info.setText("新版本大小：" + option.newAppSize + "M\n" + (option.newAppUpdateDesc == null ? "" : option.newAppUpdateDesc));
        info.setPadding(0, pad / 2, 0, pad / 2);
        root.addView(info);
        bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setMax(100);
        bar.setVisibility(View.GONE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        status = new TextView(activity);
        status.setVisibility(View.GONE);
        root.addView(status);
        update = new Button(activity);
        update.setText("立即更新");
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloaded) {
                    install();
                } else if (!downloading) {
                    download();
                }
            }
        });
        root.addView(update);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void download() {
        downloading = true;
        update.setEnabled(false);
        bar.setVisibility(View.VISIBLE);
        bar.setProgress(0);
        status.setVisibility(View.VISIBLE);
        status.setText("正在下载...");
        new Thread() {
            @Override
            public void run() {
                boolean ok = false;
                HttpURLConnection conn = null;
                try {
                    file.getParentFile().mkdirs();
                    conn = (HttpURLConnection) new URL(option.newAppUrl).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + conn.getResponseCode());
                    }
                    long total = conn.getContentLength();
                    try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buf = new byte[8192];
                        long done = 0;
                        int n, last = -1;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                            done += n;
                            final int percent = total > 0 ? (int) (done * 100 / total) : -1;
                            if (percent != last) {
                                last = percent;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        bar.setProgress(percent);
                                    }
                                });
                            }
                        }
                    }
                    ok = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final boolean success = ok;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finished(success);
                    }
                });
            }
        }.start();
    }

    private void finished(boolean success) {
        downloading = false;
        downloaded = success;
        update.setEnabled(true);
        if (success) {
            bar.setProgress(100);
        }
        String text = success ? option.notificationSuccessContent : option.notificationFailureContent;
        status.setText(text);
        update.setText(success ? "立即安装" : "重新下载");
        Intent install = success ? installIntent() : null;
        NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, option.notificationTitle,
                    NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder nb = new NotificationCompat.Builder(activity, CHANNEL)
                .setSmallIcon(option.notificationIconResId)
                .setContentTitle(option.notificationTitle)
                .setContentText(text)
                .setAutoCancel(true);
        if (install != null) {
            nb.setContentIntent(PendingIntent.getActivity(activity, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        nm.notify(CHANNEL.hashCode(), nb.build());
        if (success) {
            install();
        }
    }

    private Intent installIntent() {
        try {
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(activity, activity.getPackageName(), file) : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            return intent;
        } catch (Exception e) {
            return null;
        }
    }

    private void install() {
        Intent intent = installIntent();
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity, "无法打开安装程序：" + file, Toast.LENGTH_SHORT).show();
        }
    }
}
