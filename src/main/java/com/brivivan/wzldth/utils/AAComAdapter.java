/*
 * Base ListView adapter: getView gets a holder for the row layout, convert (written by the
 * subclass) fills it from the item at that position, and the holder's view is returned. resetData
 * replaces and addData appends, each building a new list before notifying the view. nextpage is
 * only stored here; callers advance it when they load pages.
 */
package com.brivivan.wzldth.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用列表适配器，子类在 convert 里填充每一项
 */
public abstract class AAComAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mDatas;
    protected int layoutId;
    /**
     * 分页时要请求的页码，从1开始
     */
    public int nextpage = 1;

    public AAComAdapter(Context context, int layoutId, List<T> datas) {
        this.mContext = context;
        this.layoutId = layoutId;
        // A null list becomes an empty one, so getCount and getItem work before any data arrives.
        this.mDatas = datas != null ? datas : new ArrayList<T>();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AAViewHolder holder = AAViewHolder.get(mContext, convertView, parent, layoutId);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(AAViewHolder holder, T t);

    /**
     * 用新数据替换全部（刷新第一页）
     */
    public void resetData(List<T> list) {
        // Copies into a new list, so later changes to the caller's list do not reach the adapter.
        List<T> data = new ArrayList<T>();
        if (list != null) {
            data.addAll(list);
        }
        mDatas = data;
        notifyDataSetChanged();
    }

    /**
     * 在末尾加上新数据（加载下一页）
     */
    public void addData(List<T> list) {
        // The existing items are copied first, then the new page is appended, so the caller's list
        // and the old backing list are left untouched.
        List<T> data = new ArrayList<T>(mDatas);
        if (list != null) {
            data.addAll(list);
        }
        mDatas = data;
        notifyDataSetChanged();
    }
}
