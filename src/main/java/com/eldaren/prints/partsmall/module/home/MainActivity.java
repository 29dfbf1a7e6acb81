/*
 * Hosts the bottom tab bar with a home page and a "mine" page, plus a central enquiry button that
 * opens the price-enquiry screen instead of switching tabs. initViews registers the three tabs and
 * a selection listener that logs analytics for the two real tabs. initData binds the views and
 * restores the selected tab saved by onSaveInstanceState. Each resume reports to analytics,
 * refreshes a token through ApiRequests and checks for an app update. The back key is intercepted
 * so the app exits only on a second press within two seconds.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.http.ApiRequests;
import com.eldaren.prints.partsmall.module.askprice.AskPriceActivity;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.eldaren.prints.partsmall.utils.AppUpdater;
import com.eldaren.prints.partsmall.widget.MainNavigateTabBar;
import com.jude.swipbackhelper.SwipeBackHelper;

/**
 * 首页
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back by the restore in initData when the activity is recreated.
        mNavigateTabBar.onSaveInstanceState(outState);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initViews() {
        // The main screen is the root, so swipe-back dismissal is turned off.
        SwipeBackHelper.getCurrentPage(this).setSwipeBackEnable(false);
        mNavigateTabBar.addTab(MainFragment.class, new MainNavigateTabBar.TabItem(R.mipmap.tabbar_home_nor, R.mipmap.tabbar_home_sel, "首页"));
        // Position 1 gets no fragment and no icons. It only holds the slot under the enquiry
        // image, whose clicks go to onClick below.
        mNavigateTabBar.addTab(null, new MainNavigateTabBar.TabItem(0, 0, "询价"));
        mNavigateTabBar.addTab(MineFragment.class, new MainNavigateTabBar.TabItem(R.mipmap.tabbar_me_nor, R.mipmap.tabbar_me_sel, "我的"));

        mNavigateTabBar.setTabSelectListener(this::trackTabClick);
    }

    /**
     * A click is logged only when the selected position is 0 (home) or 2 (mine); the middle
     * placeholder is never selected.
     */
    void trackTabClick(MainNavigateTabBar.TabSelectEvent event) {
        // Reads the bar's current position rather than the event, so the positions follow the
        // order of the addTab calls above.
        int checkedPos = mNavigateTabBar.getCurrentSelectedTab();
        switch (checkedPos) {
            case 0:
                // 首页
                AnalyticsUtils.onEvent(this, "prints_mall_tab_main_click_count");
                break;
            case 2:
                // 我的
                AnalyticsUtils.onEvent(this, "prints_mall_tab_mine_click_count");
                break;
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);
        mNavigateTabBar.onRestoreInstanceState(savedInstanceState);
    }

    @OnClick(R.id.iv_main_home_enquiry)
    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // 询价
            case R.id.iv_main_home_enquiry:
                AnalyticsUtils.onEvent(this, "prints_mall_tab_ask_price_click_count");
                intent = new Intent(this, AskPriceActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsUtils.onResume(this);
        ApiRequests.refreshQiniuToken(this);
        AppUpdater.checkUpdate(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsUtils.onPause(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning false without calling super keeps the default back handling from
                // closing the activity, so exitOnDoubleBack decides instead.
                exitOnDoubleBack();
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Epoch milliseconds of the last press that showed the exit toast, or 0 before any back press.
     */
    long lastBackPressTime;

    /**
     * A press more than 2000 ms after the stamp shows a toast and moves the stamp; a closer press
     * finishes and ends the process. For example, presses at 10,000 and 11,500 ms are 1,500 apart,
     * so the app exits. A second press at 12,500 would be 2,500 apart, so the toast shows again
     * and the stamp moves to 12,500. Because the stamp starts at 0, the first press always takes
     * the toast branch.
     */
    private void exitOnDoubleBack() {
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, R.string.toast_exit_2, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            finish();
            System.exit(0);
        }
    }

    @BindView(R.id.mainTabBar)
    MainNavigateTabBar mNavigateTabBar;
    @BindView(R.id.iv_main_home_enquiry)
    ImageView mIvEnquiry;
}
