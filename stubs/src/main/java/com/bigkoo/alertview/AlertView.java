// Stand-in for Android-AlertView (com.bigkoo.alertview.AlertView): an overlay built in code over the activity's
// content, listing the items above a cancel row; a tap dismisses it and reports the item's position (-1 = cancel).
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
    /**
     * The library's Style also has Alert, a centred dialog; this stub offers only ActionSheet.
     */
    public enum Style {
        ActionSheet
    }

    private final ViewGroup mParent;
    private final FrameLayout mRoot;
    private final OnItemClickListener mListener;
    private final float mDensity;

    /**
     * In this stub title, msg, destructive and style are not read, so others are numbered from 0.
     * The library shows the title and message, and lists the destructive buttons ahead of the
     * others, counting them first in the item positions.
     */
    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, OnItemClickListener onItemClickListener) {
        mListener = onItemClickListener;
        mParent = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        mDensity = context.getResources().getDisplayMetrics().density;
        mRoot = new FrameLayout(context);
        mRoot.setBackgroundColor(0x80000000);
        mRoot.setClickable(true);
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        int m = dp(10);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        lp.setMargins(m, m, m, m);
        mRoot.addView(sheet, lp);
        LinearLayout box = box(context);
        sheet.addView(box);
        for (int position = 0; position < others.length; position++) {
            box.addView(row(context, others[position], false, position));
        }
        LinearLayout cancelBox = box(context);
        LinearLayout.LayoutParams clp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        clp.topMargin = m;
        sheet.addView(cancelBox, clp);
        cancelBox.addView(row(context, cancel, true, -1));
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

    private TextView row(Context context, String text, boolean bold, final int position) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#007AFF"));
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setMinHeight(dp(48));
        tv.setPadding(dp(10), dp(8), dp(10), dp(8));
        if (bold) {
            tv.setTypeface(Typeface.DEFAULT_BOLD);
        }
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mListener.onItemClick(AlertView.this, position);
            }
        });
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
