package com.brivivan.wzldth.areachoice.wheel;

/**
 * Wheel adapter.
 *
 */
public interface WheelAdapter {

    /** Wheel item 值 */
    String getItem(int index);
    
    /** Wheel 获取以有多少个item的值 */
    int getItemsCount();
    
    /**
     * wheel view 获取最大长度 length
     *
     */
    int getMaximumLength();
}
