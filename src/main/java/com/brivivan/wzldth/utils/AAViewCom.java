/*
 * Finds a child view by id; getIv casts the result and throws if the view is not an ImageView.
 */
package com.brivivan.wzldth.utils;

import android.view.View;
import android.widget.ImageView;

public class AAViewCom {

    public static View getView(View parent, int id) {
        return parent.findViewById(id);
    }

    public static ImageView getIv(View parent, int id) {
        return (ImageView) parent.findViewById(id);
    }
}
