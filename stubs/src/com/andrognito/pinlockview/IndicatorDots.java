// Stand-in for the PinLockView library's IndicatorDots (no registry serves the library): one dot a
// PIN position, filled for the digits entered.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class IndicatorDots extends LinearLayout {

    private int indicatorType;

    public IndicatorDots(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * The type is stored but never read, so dots always show one per position; the library's
     * IndicatorDots draws differently per type.
     */
    public void setIndicatorType(int type) {
        indicatorType = type;
    }

    void showDots(int pinLength, int entered) {
        removeAllViews();
        int size = Math.round(14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < pinLength; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setStroke(2, Color.WHITE);
            dot.setColor(i < entered ? Color.WHITE : Color.TRANSPARENT);
            View view = new View(getContext());
            view.setBackground(dot);
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(size / 2, 0, size / 2, 0);
            addView(view, params);
        }
    }
}
