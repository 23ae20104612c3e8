// Stand-in for GalleryPick (com.yancy.gallerypick.config.GalleryPick): open() shows a full-screen dialog, built in
// code, with a grid of the image files that MediaStore (or else a walk of external storage) lists; the chosen
// paths go back through the config's IHandlerCallBack.
package com.yancy.gallerypick.config;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yancy.gallerypick.inter.IHandlerCallBack;
import com.yancy.gallerypick.widget.GalleryImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryPick {
    private static final String TAG = "GalleryPick";
    private static final GalleryPick INSTANCE = new GalleryPick();
    private GalleryConfig galleryConfig;

    public static GalleryPick getInstance() {
        return INSTANCE;
    }

    public GalleryPick setGalleryConfig(GalleryConfig galleryConfig) {
        this.galleryConfig = galleryConfig;
        return this;
    }

    public void open(final Activity activity) {
        final GalleryConfig.Builder b = galleryConfig.getBuilder();
        final IHandlerCallBack cb = b.iHandlerCallBack;
        cb.onStart();
        final List<String> images = findImages(activity);
        final List<String> chosen = new ArrayList<>(b.pathList);
        final int max = b.maxSize;
        final int cell = activity.getResources().getDisplayMetrics().widthPixels / 3;
        final float density = activity.getResources().getDisplayMetrics().density;

        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.parseColor("#333333"));
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView back = barText(activity, "返回", density);
        TextView title = barText(activity, "图片", density);
        final TextView done = barText(activity, "", density);
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(done);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        GridView grid = new GridView(activity);
        grid.setNumColumns(3);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        TextView empty = new TextView(activity);
        empty.setText("没有找到图片");
        empty.setGravity(Gravity.CENTER);
        root.addView(empty, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, images.isEmpty() ? 1 : 0));
        empty.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
        done.setText("完成(" + chosen.size() + "/" + max + ")");

        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout item = (FrameLayout) convertView;
                if (item == null) {
                    item = new FrameLayout(activity);
                    item.setPadding(2, 2, 2, 2);
                    item.addView(new GalleryImageView(activity));
                    TextView mark = new TextView(activity);
                    mark.setGravity(Gravity.CENTER);
                    mark.setTextColor(Color.WHITE);
                    int size = (int) (24 * density);
                    item.addView(mark, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
                }
                String path = images.get(position);
                GalleryImageView image = (GalleryImageView) item.getChildAt(0);
                image.setScaleType(GalleryImageView.ScaleType.CENTER_CROP);
                b.imageLoader.displayImage(activity, activity, path, image, cell, cell);
                int index = chosen.indexOf(path);
                TextView mark = (TextView) item.getChildAt(1);
                mark.setText(index < 0 ? "" : String.valueOf(index + 1));
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(index < 0 ? 0x44000000 : Color.parseColor("#0095D7"));
                circle.setStroke(2, Color.WHITE);
                mark.setBackground(circle);
                return item;
            }
        };
        grid.setAdapter(adapter);

        final Runnable finishPick = new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                cb.onSuccess(new ArrayList<>(chosen));
                cb.onFinish();
            }
        };
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (chosen.contains(path)) {
                    chosen.remove(path);
                } else if (chosen.size() >= max) {
                    Toast.makeText(activity, "最多只能选择" + max + "张图片", Toast.LENGTH_SHORT).show();
                } else {
                    chosen.add(path);
                }
                done.setText("完成(" + chosen.size() + "/" + max + ")");
                adapter.notifyDataSetChanged();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!chosen.isEmpty()) {
                    finishPick.run();
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                cb.onCancel();
                cb.onFinish();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                b.imageLoader.clearMemoryCache();
            }
        });
        dialog.setContentView(root);
        dialog.show();
    }

    private static TextView barText(Activity activity, String text, float density) {
        TextView tv = new TextView(activity);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(16);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding((int) (15 * density), 0, (int) (15 * density), 0);
        return tv;
    }

    /** Image files known to MediaStore, newest first; if it lists none, those found on external storage. */
    private static List<String> findImages(Activity activity) {
        List<String> list = new ArrayList<>();
        Cursor c = null;
        try {
            c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c != null && c.moveToNext()) {
                String path = c.getString(0);
                if (path != null && new File(path).isFile()) {
                    list.add(path);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "MediaStore query failed", e);
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (list.isEmpty()) {
            scan(Environment.getExternalStorageDirectory(), list, 4);
        }
        return list;
    }

    private static void scan(File dir, List<String> list, int depth) {
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (name.startsWith(".")) {
                continue;
            }
            if (f.isDirectory()) {
                if (depth > 0) {
                    scan(f, list, depth - 1);
                }
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".bmp")) {
                list.add(f.getAbsolutePath());
            }
        }
    }
}
