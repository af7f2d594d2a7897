// Stand-in for BaseRecyclerViewAdapterHelper (com.chad.library.adapter.base): a RecyclerView adapter over a
// list with one row layout, an optional header (adapter position 0), an empty view shown while the
// list is empty, item clicks reported by data position, and expand/collapse of IExpandable items.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.IExpandable;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {

    public static final int HEADER_VIEW = 0x00000111;
    public static final int EMPTY_VIEW = 0x00000555;

    protected Context mContext;
    protected int mLayoutResId;
    protected LayoutInflater mLayoutInflater;
    protected List<T> mData;

    private LinearLayout mHeaderLayout;
    private FrameLayout mEmptyLayout;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * @param position index in getData(); the header is not counted
         */
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }

    public BaseQuickAdapter(@LayoutRes int layoutResId, @Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        if (layoutResId != 0) {
            this.mLayoutResId = layoutResId;
        }
    }

    public BaseQuickAdapter(@Nullable List<T> data) {
        this(0, data);
    }

    protected abstract void convert(K helper, T item);

    // ---------------------------------------------------------------- data

    public List<T> getData() {
        return mData;
    }

    @Nullable
    public T getItem(int position) {
        if (position >= 0 && position < mData.size()) {
            return mData.get(position);
        }
        return null;
    }

    public void setNewData(@Nullable List<T> data) {
        this.mData = data == null ? new ArrayList<T>() : data;
        notifyDataSetChanged();
    }

    /**
     * Replaces the item at data index {@code index} and redraws its row.
     */
    public void setData(int index, T data) {
        mData.set(index, data);
        notifyItemChanged(index + getHeaderLayoutCount());
    }

    /**
     * Removes the item at data index {@code position}.
     */
    public void remove(int position) {
        // An index outside the list is ignored here. The library removes without this check, so
        // the list throws IndexOutOfBoundsException.
        if (position < 0 || position >= mData.size()) {
            return;
        }
        mData.remove(position);
        if (mData.isEmpty()) {
            // The empty view (if any) takes the rows' place.
            notifyDataSetChanged();
        } else {
            int internalPosition = position + getHeaderLayoutCount();
            notifyItemRemoved(internalPosition);
            notifyItemRangeChanged(internalPosition, mData.size() - position);
        }
    }

    // ---------------------------------------------------------------- header and empty view

    public int addHeaderView(View header) {
        if (mHeaderLayout == null) {
            mHeaderLayout = new LinearLayout(header.getContext());
            mHeaderLayout.setOrientation(LinearLayout.VERTICAL);
            mHeaderLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        ViewParent oldParent = header.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(header);
        }
        mHeaderLayout.addView(header);
        int index = mHeaderLayout.getChildCount() - 1;
        if (mHeaderLayout.getChildCount() == 1) {
            notifyItemInserted(0);
        }
        return index;
    }

    /**
     * 1 when a header is shown above the rows, else 0.
     */
    public int getHeaderLayoutCount() {
        return mHeaderLayout == null || mHeaderLayout.getChildCount() == 0 ? 0 : 1;
    }

    public void setEmptyView(View emptyView) {
        if (mEmptyLayout == null) {
            mEmptyLayout = new FrameLayout(emptyView.getContext());
            mEmptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mEmptyLayout.removeAllViews();
        ViewParent oldParent = emptyView.getParent();
        if (oldParent instanceof ViewGroup) {
            ((ViewGroup) oldParent).removeView(emptyView);
        }
        mEmptyLayout.addView(emptyView);
        if (mData.isEmpty()) {
            notifyDataSetChanged();
        }
    }

    private boolean isEmptyShown() {
        return mEmptyLayout != null && mEmptyLayout.getChildCount() > 0 && mData.isEmpty();
    }

    // ---------------------------------------------------------------- clicks

    public void setOnItemClickListener(@Nullable OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    // ---------------------------------------------------------------- RecyclerView.Adapter

    @Override
    public int getItemCount() {
        if (isEmptyShown()) {
            // While the empty view shows, the header stays above it here. The library by default
            // shows the empty view alone and hides the header unless head-and-empty display is
            // turned on.
            return getHeaderLayoutCount() + 1;
        }
        return getHeaderLayoutCount() + mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        int headerCount = getHeaderLayoutCount();
        if (position < headerCount) {
            return HEADER_VIEW;
        }
        if (isEmptyShown()) {
            return EMPTY_VIEW;
        }
        return getDefItemViewType(position - headerCount);
    }

    /**
     * View type of the item at data index {@code position}.
     */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        mLayoutInflater = LayoutInflater.from(mContext);
        // Only header, empty and item rows exist in this stub; the library also has footer and
        // load-more rows with their own view types.
        switch (viewType) {
            case HEADER_VIEW:
                return createBaseViewHolder(detach(mHeaderLayout));
            case EMPTY_VIEW:
                return createBaseViewHolder(detach(mEmptyLayout));
            default:
                final K holder = onCreateDefViewHolder(parent, viewType);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION || mOnItemClickListener == null) {
                            return;
                        }
                        int position = adapterPosition - getHeaderLayoutCount();
                        if (position >= 0 && position < mData.size()) {
                            mOnItemClickListener.onItemClick(BaseQuickAdapter.this, v, position);
                        }
                    }
                });
                return holder;
        }
    }

    protected K onCreateDefViewHolder(ViewGroup parent, int viewType) {
        return createBaseViewHolder(parent, mLayoutResId);
    }

    protected K createBaseViewHolder(ViewGroup parent, @LayoutRes int layoutResId) {
        return createBaseViewHolder(mLayoutInflater.inflate(layoutResId, parent, false));
    }

    /**
     * The callers' holders are all BaseViewHolder itself.
     */
    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // Always a plain BaseViewHolder here; the library creates the adapter's own K subclass by
        // reflection when K is one.
        return (K) new BaseViewHolder(view);
    }

    private static View detach(View view) {
        // A header or empty holder made again (after recycling) reuses the same view.
        ViewParent parent = view.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
        return view;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            return;
        }
        convert(holder, getItem(position - getHeaderLayoutCount()));
    }

    // ---------------------------------------------------------------- expandable items

    @SuppressWarnings("unchecked")
    private IExpandable<T> getExpandableItem(int dataPosition) {
        T item = getItem(dataPosition);
        if (item instanceof IExpandable) {
            return (IExpandable<T>) item;
        }
        return null;
    }

    /**
     * Shows the sub items of the expandable item at adapter position {@code position} (header
     * counted) below it.
     *
     * @return the number of rows inserted
     */
    public int expand(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        IExpandable<T> expandable = getExpandableItem(dataPosition);
        if (expandable == null) {
            return 0;
        }
        int count = 0;
        List<T> subItems = expandable.getSubItems();
        if (!expandable.isExpanded() && subItems != null && !subItems.isEmpty()) {
            mData.addAll(dataPosition + 1, subItems);
            count = subItems.size();
        }
        expandable.setExpanded(true);
        notifyItemChanged(position);
        if (count > 0) {
            notifyItemRangeInserted(position + 1, count);
        }
        return count;
    }

    /**
     * Hides the sub items (and theirs) of the expandable item at adapter position
     * {@code position} (header counted).
     *
     * @return the number of rows removed
     */
    public int collapse(int position) {
        int dataPosition = position - getHeaderLayoutCount();
        IExpandable<T> expandable = getExpandableItem(dataPosition);
        if (expandable == null) {
            return 0;
        }
        int count = removeSubItems(dataPosition);
        expandable.setExpanded(false);
        notifyItemChanged(position);
        if (count > 0) {
            notifyItemRangeRemoved(position + 1, count);
        }
        return count;
    }

    private int removeSubItems(int dataPosition) {
        IExpandable<T> expandable = getExpandableItem(dataPosition);
        if (expandable == null || !expandable.isExpanded() || expandable.getSubItems() == null) {
            return 0;
        }
        int count = 0;
        for (T sub : expandable.getSubItems()) {
            int next = dataPosition + 1;
            if (next >= mData.size() || mData.get(next) != sub) {
                continue;
            }
            if (sub instanceof IExpandable) {
                count += removeSubItems(next);
                ((IExpandable) sub).setExpanded(false);
            }
            mData.remove(next);
            count++;
        }
        return count;
    }
}
