/*
 * Callback that a WheelView calls with itself and the old and new item index.
 */
package com.eldaren.prints.partsmall.module.user.select_city.widget;

/**
 * Told each time the current item of a WheelView changes, by a scroll or by setCurrentItem.
 */
public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
