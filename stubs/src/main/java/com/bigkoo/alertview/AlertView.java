// Stand-in for Android-AlertView (com.bigkoo.alertview.AlertView): an overlay built in code over the activity's
// content, listing the destructive then the other items; a tap dismisses it and reports the item's position.
package com.bigkoo.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AlertView {
    public enum Style {
        ActionSheet, Alert
    }

    private final ViewGroup mParent;
    private final FrameLayout mRoot;
    private final OnItemClickListener mListener;
    private final float mDensity;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
        mParent = (ViewGroup) ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mDensity = context.getResources().getDisplayMetrics().density;
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(0x80000000);
        mRoot.setClickable(true);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        int m = dp(10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM);
        lp.setMargins(m * (style == Style.Alert ? 4 : 1), m, m * (style == Style.Alert ? 4 : 1), m);
        mRoot.addView(sheet, lp);
        LinearLayout box = box(context);
        sheet.addView(box);
        if (title != null) {
            box.addView(row(context, title, Color.BLACK, true, null));
        }
        if (msg != null) {
            box.addView(row(context, msg, Color.DKGRAY, false, null));
        }
        int position = 0;
        String[][] groups = {destructive, others};
        for (int g = 0; g < 2; g++) {
            if (groups[g] == null) {
                continue;
            }
            for (String item : groups[g]) {
                box.addView(row(context, item, g == 0 ? Color.RED : Color.parseColor("#007AFF"), false, position++));
            }
        }
        if (cancel != null) {
            LinearLayout cancelBox = style == Style.Alert ? box : box(context);
            if (cancelBox != box) {
                LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                clp.topMargin = m;
                sheet.addView(cancelBox, clp);
            }
            cancelBox.addView(row(context, cancel, Color.parseColor("#007AFF"), true, -1));
        }
    }

    private int dp(int v) {
        return (int) (v * mDensity + 0.5f);
    }

    private LinearLayout box(Context context) {
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        box.setBackground(bg);
        return box;
    }

    private TextView row(Context context, String text, int color, boolean bold, final Integer position) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(position == null ? 14 : 18);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(48));
        tv.setPadding(dp(10), dp(8), dp(10), dp(8));
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (position != null) {
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (mListener != null) {
                        mListener.onItemClick(AlertView.this, position);
                    }
                }
            });
        }
        return tv;
    }

    public void show() {
        if (mRoot.getParent() == null) {
            mParent.addView(mRoot, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    public void dismiss() {
        mParent.removeView(mRoot);
    }
}
