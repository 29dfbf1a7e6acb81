/*
 * Builds a row of equal-width tab cells in code and swaps fragments in the activity's container as
 * tabs are chosen. addTab creates each cell and may select it at once. select runs one fragment
 * transaction that adds or shows the chosen tab's fragment and hides the rest, finding each by a
 * tag built from its position. updateTabView repaints icon and title colour.
 * onRestoreInstanceState must be called before the tabs are added, since addTab compares each new
 * position with restoredTab.
 */
package com.eldaren.prints.partsmall.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom tab bar. Each tab is an icon over a title; a tab with a fragment class shows that
 * fragment in the container named by the {@code tabContainerId} attribute, creating it once and
 * switching by show/hide. A tab without a fragment class is a placeholder: tapping it selects
 * nothing. Positions are the order of addTab.
 */
public class MainNavigateTabBar extends LinearLayout {

    /**
     * Bundle key under which the selected position is saved and read back.
     */
    private static final String KEY_CURRENT_TAB = "main_navigate_tab_bar_current_tab";

    public interface OnTabSelectedListener {
        void onTabSelected(TabSelectEvent event);
    }

    /**
     * Icons and title of one tab; an icon of 0 means no icon.
     */
    public static class TabItem {
        final int normalIconRes;
        final int selectedIconRes;
        final String title;

        public TabItem(int normalIconRes, int selectedIconRes, String title) {
            this.normalIconRes = normalIconRes;
            this.selectedIconRes = selectedIconRes;
            this.title = title;
        }
    }

    /**
     * Tells the listener that a tab was tapped; the listener reads the tab from the bar.
     */
    public static class TabSelectEvent {
    }

    /**
     * Per-tab state: the fragment class (null for a placeholder), the item, and the two views
     * built for it in addTab.
     */
    private static class Tab {
        Class<? extends Fragment> fragmentClass;
        TabItem item;
        ImageView icon;
        TextView title;
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final int containerId;
    private final int normalTextColor;
    private final int selectedTextColor;
    private OnTabSelectedListener tabSelectListener;
    /**
     * -1 means no fragment is shown yet, so the first select call never returns early.
     */
    private int currentSelectedTab = -1;
    /**
     * Position to select when its tab is added; 0 unless onRestoreInstanceState read another.
     */
    private int restoredTab = 0;

    public MainNavigateTabBar(Context context) {
        this(context, null);
    }

    public MainNavigateTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainNavigateTabBar);
        // The container id is 0 when the attribute is absent.
        containerId = a.getResourceId(R.styleable.MainNavigateTabBar_tabContainerId, 0);
        a.recycle();
        normalTextColor = getResources().getColor(R.color.text_black_66);
        selectedTextColor = getResources().getColor(R.color.col_ff6900);
    }

    /**
     * Adds a tab; fragmentClass may be null for a placeholder. The tab at the restored position
     * (0 by default) is selected as soon as it is added.
     */
    public void addTab(Class<? extends Fragment> fragmentClass, TabItem tabItem) {
        final Tab tab = new Tab();
        tab.fragmentClass = fragmentClass;
        tab.item = tabItem;
        // The position is the list size before adding, so positions follow addTab order. Each
        // click lambda captures its own index.
        final int position = tabs.size();

        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER);
        tab.icon = new ImageView(getContext());
        // 24 dp converted to pixels, e.g. 72 px at density 3.
        int iconSize = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics()));
        cell.addView(tab.icon, new LayoutParams(iconSize, iconSize));
        tab.title = new TextView(getContext());
        tab.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        tab.title.setText(tabItem.title);
        cell.addView(tab.title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        cell.setOnClickListener(v -> onTabClick(position));
        // Width 0 with weight 1 shares the bar evenly among the cells.
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        tabs.add(tab);
        // Draws the normal state first; select below repaints the tab if it is the chosen one.
        updateTabView(tab, false);
        // A restored position that points at a placeholder selects nothing, so no fragment shows
        // until a tap.
        if (position == restoredTab && fragmentClass != null) {
            select(position);
        }
    }

    public void setTabSelectListener(OnTabSelectedListener listener) {
        this.tabSelectListener = listener;
    }

    /**
     * Position, in addTab order, of the tab whose fragment is shown; -1 before any selection.
     */
    public int getCurrentSelectedTab() {
        return currentSelectedTab;
    }

    /**
     * Keeps the selected position for onRestoreInstanceState.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Saves -1 when nothing has been selected yet. After a restore no added position matches
        // -1, so no tab is picked automatically.
        outState.putInt(KEY_CURRENT_TAB, currentSelectedTab);
    }

    /**
     * Takes the selected position from a saved state; null keeps the first tab.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Must run before addTab for the restored tab to be selected.
            restoredTab = savedInstanceState.getInt(KEY_CURRENT_TAB, 0);
        }
    }

    private void onTabClick(int position) {
        // A tap on a placeholder stops here: no selection and no listener call.
        if (tabs.get(position).fragmentClass == null) {
            return;
        }
        select(position);
        if (tabSelectListener != null) {
            // Runs after select has updated currentSelectedTab, so getCurrentSelectedTab already
            // gives the tapped tab. A repeat tap on the shown tab still reaches the listener.
            tabSelectListener.onTabSelected(new TabSelectEvent());
        }
    }

    private void select(int position) {
        if (position == currentSelectedTab) {
            return;
        }
        // The cast fails unless the view's context is a FragmentActivity.
        FragmentManager manager = ((FragmentActivity) getContext()).getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        for (int i = 0; i < tabs.size(); i++) {
            Tab tab = tabs.get(i);
            if (tab.fragmentClass == null) {
                continue;
            }
            // Fragments are found by tag rather than kept in fields. A fragment added earlier,
            // including one the manager restored, is then shown or hidden instead of being added
            // twice.
            Fragment fragment = manager.findFragmentByTag(fragmentTag(i));
            if (i == position) {
                if (fragment == null) {
                    // Created only on the tab's first selection; later selections just show it.
                    fragment = Fragment.instantiate(getContext(), tab.fragmentClass.getName());
                    transaction.add(containerId, fragment, fragmentTag(i));
                } else {
                    transaction.show(fragment);
                }
            } else if (fragment != null) {
                transaction.hide(fragment);
            }
            // Placeholder tabs are skipped above, so they keep the normal look they got in addTab.
            updateTabView(tab, i == position);
        }
        // A single commit applies the add or show and all the hides together.
        transaction.commit();
        currentSelectedTab = position;
    }

    private String fragmentTag(int position) {
        // For example, position 2 gives the tag "main_tab_2".
        return "main_tab_" + position;
    }

    private void updateTabView(Tab tab, boolean selected) {
        // An icon id of 0 clears the image, so no stale icon stays when a state has no icon.
        int icon = selected ? tab.item.selectedIconRes : tab.item.normalIconRes;
        if (icon != 0) {
            tab.icon.setImageResource(icon);
        } else {
            tab.icon.setImageDrawable(null);
        }
        tab.title.setTextColor(selected ? selectedTextColor : normalTextColor);
    }
}
