package com.brivivan.wzldth.areachoice.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that the wheel listeners report on. Nothing in the app draws or scrolls one yet, so
 * it is a plain view.
 */
public class WheelView extends View {

    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
