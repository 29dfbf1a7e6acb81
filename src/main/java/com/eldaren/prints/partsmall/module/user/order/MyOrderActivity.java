/*
 * Shows a user's orders as four swipeable pages, each a MyOrderFragment created with its own index
 * as type, under a row of tab views that is kept in step with the pager. initData reads the
 * starting page from the intent before initViews builds the tabs, fragments and adapter and then
 * jumps to that page. currentPage is the shared state: tab clicks move the pager, page changes
 * restyle the tabs and update it, and a type-16 MessageCounter event uses it to reload pages. The
 * activity registers with EventBus in initViews and unregisters in onDestroy.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.DeviceInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyOrderActivity extends BaseActivity {

	/**
	 * Index 0 to 3 of the selected page, and also the tab last highlighted, so that onPageSelected
	 * can unhighlight it; 0 when the intent has no key_type.
	 */
	private int currentPage;
	private ViewGroup[] tabViews = new ViewGroup[4];
	MyOrderFragment[] fragments = new MyOrderFragment[4];

	@BindView(R.id.vp_content)
	ViewPager vpContent;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_my_order;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		ButterKnife.bind(this);
		if (getIntent() != null){
			currentPage = getIntent().getIntExtra("key_type", 0);
		}
	}

	@Override
	protected void initViews() {
		DeviceInfo.setupActivity(this);
		EventBus.getDefault().register(this);
		setMainTitle(R.string.title_my_order);
		setCommonBack();
		tabViews[0] = findViewById(R.id.vg_wait_pay);
		tabViews[1] = findViewById(R.id.vg_wait_send);
		tabViews[2] = findViewById(R.id.vg_wait_rece);
		tabViews[3] = findViewById(R.id.vg_all);
		for (int i = 0; i < tabViews.length; i++) {
			final int position = i;
			// position is copied into a final local so each listener keeps its own index; the loop
			// variable cannot be captured.
			tabViews[i].setOnClickListener(v -> onTabClick(position, v));
		}
		fragments[0] = MyOrderFragment.newInstance(0);
		fragments[1] = MyOrderFragment.newInstance(1);
		fragments[2] = MyOrderFragment.newInstance(2);
		fragments[3] = MyOrderFragment.newInstance(3);

		// -1 tells updateTabStyle that no tab is highlighted yet, so only the starting tab is
		// styled.
		updateTabStyle(-1, currentPage);
		OrderPagerAdapter orderPagerAdapter = new OrderPagerAdapter(
				getSupportFragmentManager());
		vpContent.setAdapter(orderPagerAdapter);
		vpContent.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
			@Override
			public void onPageSelected(int position) {
				// The old tab must be unhighlighted before currentPage is overwritten; swapping
				// these two lines would pass the new index as both arguments.
				updateTabStyle(currentPage, position);
				currentPage = position;
			}
		});
		// false jumps to the starting page without the scroll animation.
		vpContent.setCurrentItem(currentPage, false);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the register call in initViews.
		EventBus.getDefault().unregister(this);
	}

	void onTabClick(int position, View v) {
		vpContent.setCurrentItem(position);
	}

	/**
	 * 更换样式
	 * 
	 * @param oldPage
	 *            旧的
	 * @param newPage
	 *            新的
	 */
	private void updateTabStyle(int oldPage, int newPage) {
		// Each tab holds a TextView at child 0 and an indicator at child 1; the old tab is grayed
		// with its indicator hidden, then the new one is colored with its indicator shown.
		if (oldPage != -1) {
			TextView oldTextView = (TextView) tabViews[oldPage].getChildAt(0);
			oldTextView.setTextColor(getResources()
					.getColor(R.color.col_666666));
			tabViews[oldPage].getChildAt(1).setVisibility(View.GONE);
		}

		TextView newTextView = (TextView) tabViews[newPage].getChildAt(0);
		newTextView.setTextColor(getResources().getColor(R.color.col_2782d7));
		tabViews[newPage].getChildAt(1).setVisibility(View.VISIBLE);
	}

	class OrderPagerAdapter extends FragmentPagerAdapter {

		OrderPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Returns the prebuilt fragment for the slot; FragmentPagerAdapter calls this only
			// when the fragment manager has no fragment at that position yet.
			return fragments[position];
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

	}

	@Subscribe
	public void onEventMainThread(MessageCounter messageCounter) {
		// OrderCancelActivity posts type 16 after a cancel succeeds: the visible page reloads from
		// page 0, the pager moves to index 3 (the tab bound to vg_all), and that page reloads as
		// well.
		switch (messageCounter.getType()) {
			case 16:
				fragments[currentPage].onPullDownToRefresh(null);
				vpContent.setCurrentItem(3);
				fragments[3].onPullDownToRefresh(null);
				break;
		}
	}
}
