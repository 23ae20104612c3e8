// Stand-in for Android-PickerView 3.x (com.bigkoo.pickerview.OptionsPickerView): a bottom dialog built in code with
// three linked NumberPicker columns; "确定" hands the picked indices to the listener.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class OptionsPickerView {
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String title = "";
        private int dividerColor = Color.LTGRAY;
        private int textColorCenter = Color.BLACK;
        private int contentTextSize = 18;
        private boolean outSideCancelable = true;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setTitleText(String title) {
            this.title = title;
            return this;
        }

        public Builder setDividerColor(int dividerColor) {
            this.dividerColor = dividerColor;
            return this;
        }

        public Builder setTextColorCenter(int textColorCenter) {
            this.textColorCenter = textColorCenter;
            return this;
        }

        public Builder setContentTextSize(int contentTextSize) {
            this.contentTextSize = contentTextSize;
            return this;
        }

        public Builder setOutSideCancelable(boolean outSideCancelable) {
            this.outSideCancelable = outSideCancelable;
            return this;
        }

        public OptionsPickerView build() {
            return new OptionsPickerView(this);
        }
    }

    private final Builder b;
    private final Dialog dialog;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<?> o1;
    private List<? extends List<?>> o2;
    private List<? extends List<? extends List<?>>> o3;

    private OptionsPickerView(Builder builder) {
        b = builder;
        Context c = b.context;
        float d = c.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(c);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        final TextView cancel = button(c, "取消");
        final TextView submit = button(c, "确定");
        TextView title = new TextView(c);
        title.setText(b.title);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.BLACK);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(submit);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * d)));
        View line = new View(c);
        // Here dividerColor paints the line under the title bar. In the library it colours the
        // divider lines around the selected row of each wheel.
        line.setBackgroundColor(b.dividerColor);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, (int) d)));
        LinearLayout columns = new LinearLayout(c);
        for (int i = 0; i < 3; i++) {
            final int column = i;
            NumberPicker w = new NumberPicker(c);
            w.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            w.setWrapSelectorWheel(false);
            // Below Android Q this stub ignores textColorCenter and contentTextSize, because
            // NumberPicker only gained those setters there. The library's wheels apply them on
            // every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                w.setTextColor(b.textColorCenter);
                w.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, b.contentTextSize,
                        c.getResources().getDisplayMetrics()));
            }
            w.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refresh(column + 1);
                }
            });
            wheels[i] = w;
            columns.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(columns);
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(b.outSideCancelable);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                b.listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
            }
        });
    }

    private static TextView button(Context c, String text) {
        TextView tv = new TextView(c);
        tv.setText(text);
        tv.setTextColor(Color.parseColor("#057dff"));
        tv.setTextSize(16);
        int p = (int) (15 * c.getResources().getDisplayMetrics().density);
        tv.setPadding(p, 0, p, 0);
        return tv;
    }

    /**
     * This stub reads o2 and o3 on every refresh, so a null second or third list throws. The
     * library accepts null for them and hides the unused wheels.
     */
    public void setPicker(List<?> options1Items, List<? extends List<?>> options2Items,
                          List<? extends List<? extends List<?>>> options3Items) {
        o1 = options1Items;
        o2 = options2Items;
        o3 = options3Items;
        refresh(0);
    }

    /** Refills the wheel at column and those after it from the values picked to its left. */
    private void refresh(int column) {
        for (int i = column; i < 3; i++) {
            List<?> items = null;
            int v0 = wheels[0].getValue(), v1 = wheels[1].getValue();
            if (i == 0) {
                items = o1;
            } else if (i == 1 && v0 < o2.size()) {
                items = o2.get(v0);
            } else if (i == 2 && v0 < o3.size() && v1 < o3.get(v0).size()) {
                items = o3.get(v0).get(v1);
            }
            int n = items == null ? 0 : items.size();
            String[] texts = new String[Math.max(1, n)];
            texts[0] = "";
            for (int k = 0; k < n; k++) {
                Object o = items.get(k);
                texts[k] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
            }
            NumberPicker w = wheels[i];
            w.setDisplayedValues(null);
            w.setMinValue(0);
            w.setMaxValue(texts.length - 1);
            w.setDisplayedValues(texts);
            w.setValue(0);
        }
    }

    public void show() {
        dialog.show();
    }
}
