/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, obfuscated as
 * com.a.a.a.a), which no registry serves: {@code b_2} is the single-layout list adapter
 * (BaseQuickAdapter). It inflates the layout given to its constructor for each row and calls the
 * subclass's {@code b(holder, item)} to bind it.
 */
package com.a.a.a.a;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter over {@link #e_3}. Obfuscated member names as the app calls them: {@code b(c_2,
 * Object)} convert, {@code a(List)} setNewData, {@code b(View)} setEmptyView,
 * {@code a(int, ViewGroup)} getItemView, {@code d_3} the inflater, {@code e_3} the data.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class b_2 extends RecyclerView.Adapter<c_2> {

    /** View type of the single row that shows the empty view (see {@link #b(View)}). */
    public static final int EMPTY_VIEW = 0x00000555;

    /** The inflater; set from the RecyclerView's context before the first row is created. */
    protected LayoutInflater d_3;
    /** The items; never null after construction or {@link #a(List)}. */
    protected List e_3;

    private final int layoutResId;
    private View emptyView;

    public b_2(int layoutResId, List data) {
        this.layoutResId = layoutResId;
        this.e_3 = data != null ? data : new ArrayList();
    }

    /** convert: binds {@code item} to the row of {@code holder}. */
    protected abstract void b(c_2 holder, Object item);

    /** setNewData: replaces the items (the same list object is kept) and redraws. */
    public void a(List data) {
        this.e_3 = data != null ? data : new ArrayList();
        notifyDataSetChanged();
    }

    /** Same as {@link #a(List)}, which subclasses may override. */
    public void setNewData(List data) {
        a(data);
    }

    /** Same as {@link #a(List)}, which subclasses may override. */
    public void setData(List data) {
        a(data);
    }

    /** setEmptyView: shown as the only row while there are no items; null removes it. */
    public void b(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** getItemView: inflates a row layout; subclasses may inflate differently. */
    protected View a(int layoutResId, ViewGroup parent) {
        return d_3.inflate(layoutResId, parent, false);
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
        return emptyView != null && e_3.isEmpty();
    }

    @Override
    public int getItemCount() {
        return showsEmptyView() ? 1 : e_3.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showsEmptyView() ? EMPTY_VIEW : typeOf(e_3.get(position));
    }

    @Override
    public c_2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (d_3 == null) {
            d_3 = LayoutInflater.from(parent.getContext());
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
            return new c_2(container);
        }
        int layout = layoutFor(viewType);
        // A view type without a layout gets an empty row instead of failing to inflate.
        View view = layout != 0 ? a(layout, parent) : new View(parent.getContext());
        return new c_2(view);
    }

    /** Binds one row: calls {@link #b(c_2, Object)} with the item at {@code position}. */
    @Override
    public void onBindViewHolder(c_2 holder, int position) {
        if (holder.getItemViewType() == EMPTY_VIEW) {
            return;
        }
        b(holder, e_3.get(position));
    }
}
