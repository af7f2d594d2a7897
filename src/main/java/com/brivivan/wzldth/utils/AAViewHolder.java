/*
 * Reuses inflated list rows. get inflates a new row only when the recycled view is null or its tag
 * is not a holder. The constructor stores the holder in that tag, so the next get on the same row
 * returns it. getView remembers each findViewById result by id in a SparseArray, and setText
 * chains through it.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * AAComAdapter 的列表项，缓存项内找过的控件
 */
public class AAViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();
    private final View convertView;

    private AAViewHolder(Context context, ViewGroup parent, int layoutId) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static AAViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null || !(convertView.getTag() instanceof AAViewHolder)) {
            return new AAViewHolder(context, parent, layoutId);
        }
        return (AAViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // An id that is not found stores null, and SparseArray.get returns null for it again,
            // so it is looked up afresh on every later call.
            views.put(viewId, view);
        }
        return view;
    }

    public AAViewHolder setText(int viewId, String text) {
        // Throws ClassCastException if the id names a view that is not a TextView.
        TextView tv = (TextView) getView(viewId);
        tv.setText(text);
        return this;
    }
}
