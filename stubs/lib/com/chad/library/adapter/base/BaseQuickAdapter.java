/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper), which no
 * registry serves: the single-layout list adapter. It inflates
 * the layout given to its constructor for each row and calls the subclass's
 * {@code convert(holder, item)} to bind it.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over {@link #mData}.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class BaseQuickAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** View type of the single row that shows the empty view (see {@link #setEmptyView(View)}). */
    public static final int EMPTY_VIEW = 0x00000555;

    /** The inflater; set from the RecyclerView's context before the first row is created. */
    protected LayoutInflater mLayoutInflater;
    /** The items; never null after construction or {@link #setNewData(List)}. */
    protected List mData;

    private final int layoutResId;
    private View emptyView;

    public BaseQuickAdapter(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.mData = data != null ? data : new ArrayList();
    }

    /** Binds {@code item} to the row of {@code holder}. */
    protected abstract void convert(BaseViewHolder holder, Object item);

    /** Replaces the items (the same list object is kept) and redraws. */
    public void setNewData(List data) {
        this.mData = data != null ? data : new ArrayList();
        notifyDataSetChanged();
    }

    /** Shown as the only row while there are no items; null removes it. */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Inflates a row layout; subclasses may inflate differently. */
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, parent, false);
    }

    /** The layout of rows of this view type; 0 when none. */
    int layoutFor(int viewType) {
        return layoutResId;
    }

    /** The view type of an item. */
    int typeOf(Object item) {
        return 0;
    }

    private boolean showsEmptyView() {
        return emptyView != null && mData.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : mData.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : typeOf(mData.get(position));
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mLayoutInflater == null) {
            mLayoutInflater = LayoutInflater.from(parent.getContext());
        }
        if (viewType == EMPTY_VIEW) {
            FrameLayout container = new FrameLayout(parent.getContext());
            container.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (emptyView != null) {
                if (emptyView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) emptyView.getParent()).removeView(emptyView);
                }
                container.addView(emptyView);
            }
            return new BaseViewHolder(container);
        }
        int layout = layoutFor(viewType);
        // A view type without a layout gets an empty row instead of failing to inflate.
        View view = layout != 0 ? getItemView(layout, parent) : new View(parent.getContext());
        return new BaseViewHolder(view);
    }

    /** Binds one row: calls {@link #convert(BaseViewHolder, Object)} with the item at {@code position}. */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        // Only the empty-view row is skipped and the position is used as is; the library also
        // skips header, footer and load-more rows and subtracts the header count, none of which
        // this stub has.
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        convert(holder, mData.get(position));
    }
}
