// Stand-in for TimePickerDialog (com.jzxiang.pickerview): called with the chosen moment on 确定.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
