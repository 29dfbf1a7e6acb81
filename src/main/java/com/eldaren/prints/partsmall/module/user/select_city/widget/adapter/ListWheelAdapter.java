/*
 * Gives WheelView the per-index text and the row text size it needs to measure and draw. It keeps
 * the list reference and reads it on every call instead of copying it. A missing list or an index
 * out of range yields zero items or null text.
 */
package com.eldaren.prints.partsmall.module.user.select_city.widget.adapter;

import android.content.Context;
import android.util.TypedValue;

import com.eldaren.prints.partsmall.module.user.select_city.CityModel;

import java.util.List;

/**
 * Items of a WheelView taken from a list. A null list counts as empty. A CityModel shows its
 * name; other items show their toString.
 */
public class ListWheelAdapter<T> {

    private static final int TEXT_SIZE_SP = 16;

    private Context context;
    private List<T> items;

    public ListWheelAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    public int getItemsCount() {
        return items == null ? 0 : items.size();
    }

    public CharSequence getItemText(int index) {
        // Null for an index out of range, which WheelView skips when drawing.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        T item = items.get(index);
        if (item instanceof CityModel) {
            return ((CityModel) item).getName();
        }
        // A null element shows as an empty row rather than being skipped.
        return item == null ? "" : item.toString();
    }

    /**
     * Text size of the rows in pixels.
     */
    public float getTextSize() {
        // 16sp converted with the screen's metrics, e.g. 48px at scaledDensity 3; WheelView sizes
        // its rows from this value.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                context.getResources().getDisplayMetrics());
    }
}
