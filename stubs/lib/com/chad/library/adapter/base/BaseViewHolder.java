/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper), which no
 * registry serves: the view holder of one row, with the helpers
 * the adapters call.
 */
package com.chad.library.adapter.base;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Row holder. Views are looked up once per holder by id and cached. Setters return this holder so
 * they can be chained.
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /** The view with this id inside the row (cached), or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            if (view != null) {
                views.put(viewId, view);
            }
        }
        return (T) view;
    }

    /** setText on a TextView. */
    public BaseViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    /** setOnCheckedChangeListener on a CompoundButton (CheckBox etc.). */
    public BaseViewHolder setOnCheckedChangeListener(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = getView(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /** VISIBLE when true, GONE when false. */
    public BaseViewHolder setGone(int viewId, boolean visible) {
        View view = getView(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setImageResource on an ImageView. */
    public BaseViewHolder setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** setChecked on a checkable view; a listener already attached to it is called as usual. */
    public BaseViewHolder setChecked(int viewId, boolean checked) {
        View view = getView(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    /**
     * The app has no child-click listener to report to, so nothing is attached and taps on this
     * view reach its parents as before.
     */
    public BaseViewHolder addOnClickListener(int viewId) {
        // In the library this makes the view clickable and sets an OnClickListener that reports to
        // the adapter's child-click listener; this stub returns without touching the view.
        return this;
    }

    /** The row view (itemView). */
    public View getConvertView() {
        return itemView;
    }
}
