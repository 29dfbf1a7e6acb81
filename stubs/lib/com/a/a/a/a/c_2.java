/*
 * Replacement for the RecyclerView adapter library (BaseRecyclerViewAdapterHelper, obfuscated as
 * com.a.a.a.a), which no registry serves: {@code c_2} is the view holder of one row, with the
 * helpers the adapters call under their obfuscated names.
 */
package com.a.a.a.a;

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
public class c_2 extends RecyclerView.ViewHolder {

    private final SparseArray<View> views = new SparseArray<View>();

    public c_2(View itemView) {
        super(itemView);
    }

    /** getView: the view with this id inside the row (cached), or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T d(int viewId) {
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
    public c_2 a(int viewId, CharSequence text) {
        TextView view = d(viewId);
        view.setText(text);
        return this;
    }

    /** setOnCheckedChangeListener on a CompoundButton (CheckBox etc.). */
    public c_2 a(int viewId, CompoundButton.OnCheckedChangeListener listener) {
        CompoundButton view = d(viewId);
        view.setOnCheckedChangeListener(listener);
        return this;
    }

    /** setVisible: VISIBLE when true, GONE when false. */
    public c_2 b(int viewId, boolean visible) {
        View view = d(viewId);
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    /** setImageResource on an ImageView. */
    public c_2 b(int viewId, int imageResId) {
        ImageView view = d(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    /** setChecked on a checkable view; a listener already attached to it is called as usual. */
    public c_2 c(int viewId, boolean checked) {
        View view = d(viewId);
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        return this;
    }

    /**
     * addOnClickListener: the app has no child-click listener to report to, so nothing is attached
     * and taps on this view reach its parents as before.
     */
    public c_2 c(int viewId) {
        return this;
    }

    /** The row view (itemView). */
    public View A() {
        return itemView;
    }
}
