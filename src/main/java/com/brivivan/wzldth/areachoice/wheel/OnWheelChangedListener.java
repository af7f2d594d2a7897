package com.brivivan.wzldth.areachoice.wheel;

/**
 * Listener for a wheel whose selected item changed; receives old and new index.
 */
public interface OnWheelChangedListener{

    /**
     * 滚轮移动改变一条的时候
     * @param wheel
     * @param oldValue
     * @param newValue
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
