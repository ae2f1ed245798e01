// Stand-in for the PinLockView library's PinLockView (no registry serves the library): a pad of
// digit keys 0 to 9 and a delete key, with only the members the app calls.
package com.andrognito.pinlockview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {

    private static final String KEYS = "123456789 0<";

    private final StringBuilder pin = new StringBuilder();
    private int pinLength = 4;
    private IndicatorDots indicatorDots;
    private PinLockListener listener;

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                addView(row);
            }
            final char key = KEYS.charAt(i);
            Button button = new Button(context);
            button.setText(key == '<' ? "⌫" : String.valueOf(key));
            button.setEnabled(key != ' ');
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(0x66FFFFFF));
            background.addState(new int[] {android.R.attr.state_enabled}, new ColorDrawable(0x33FFFFFF));
            button.setBackground(background);
            button.setOnClickListener(v -> press(key));
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(4, 4, 4, 4);
            row.addView(button, params);
        }
    }

    private void press(char key) {
        boolean delete = key == '<';
        if (delete && pin.length() > 0) {
            pin.setLength(pin.length() - 1);
        } else if (!delete && pin.length() < pinLength) {
            pin.append(key);
        } else {
            return;
        }
        showDots();
        if (listener == null) {
            return;
        }
        // After a delete this stub reports only onEmpty, and a delete on an empty PIN reports
        // nothing. The library calls onPinChange after a delete that leaves digits, and onEmpty on
        // an empty PIN.
        if (delete) {
            if (pin.length() == 0) {
                listener.onEmpty();
            }
        } else {
            // This stub calls onPinChange for the digit that completes the PIN as well, where the
            // library calls only onComplete.
            listener.onPinChange(pin.length(), pin.toString());
            if (pin.length() == pinLength) {
                listener.onComplete(pin.toString());
            }
        }
    }

    private void showDots() {
        if (indicatorDots != null) {
            indicatorDots.showDots(pinLength, pin.length());
        }
    }

    public void attachIndicatorDots(IndicatorDots dots) {
        indicatorDots = dots;
        showDots();
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        listener = pinLockListener;
    }

    public void setPinLength(int length) {
        pinLength = length;
        showDots();
    }

    public void setTextColor(int color) {
        for (int i = 0; i < getChildCount(); i++) {
            LinearLayout row = (LinearLayout) getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ((Button) row.getChildAt(j)).setTextColor(color);
            }
        }
    }

    public void resetPinLockView() {
        pin.setLength(0);
        showDots();
    }
}
