/*
 * Builds its three TextViews in code when inflated from XML, so the layout file supplies no
 * children; the value field and the shown number change together only through setValue.
 */
package com.caldalix.qinliangmall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Quantity stepper: minus, value, plus. A tap hands value - 1 or value + 1 (never below 1) to the
 * listener, which calls setValue once it accepts it; without a listener the view takes it itself.
 */
public class AdderView extends LinearLayout implements View.OnClickListener {
    private TextView tv_minus;
    private TextView tv_value;
    private TextView tv_plus;
    private int value = 1;
    private OnValueChangeListener onValueChangeListener;

    public AdderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        tv_minus = cell(context, "-");
        tv_value = cell(context, String.valueOf(value));
        tv_plus = cell(context, "+");
        tv_minus.setOnClickListener(this);
        tv_plus.setOnClickListener(this);
    }

    private TextView cell(Context context, String text) {
        TextView tv = new TextView(context);
        // 8 dp of side padding and 4 dp top and bottom, converted with the screen density (at 3.0,
        // that is 24 px and 12 px).
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad / 2, pad, pad / 2);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        addView(tv);
        return tv;
    }

    @Override
    public void onClick(View v) {
        int newValue = v == tv_plus ? value + 1 : value - 1;
        // Minus at 1 gives 0, which is dropped before it reaches the listener.
        if (newValue < 1) return;
        // A listener that never calls setValue leaves both the value and the shown number
        // unchanged, so later taps start from the old value.
        if (onValueChangeListener != null) {
            onValueChangeListener.onValueChange(newValue);
        } else {
            setValue(newValue);
        }
    }

    /**
     * Takes any int without a range check and calls no listener, so calling it from onValueChange
     * does not loop.
     */
    public void setValue(int value) {
        this.value = value;
        tv_value.setText(String.valueOf(value));
    }

    public void setOnValueChangeListene(OnValueChangeListener onValueChangeListener) {
        this.onValueChangeListener = onValueChangeListener;
    }

    public interface OnValueChangeListener {
        void onValueChange(int value);
    }
}
