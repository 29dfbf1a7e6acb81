/*
 * Wraps a tab position so a click on a tab view calls the activity's onTabClick with the position
 * fixed at creation; create is the only way to build one, since the constructor is private.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.view.View;

final class MyOrderClickListener implements View.OnClickListener {

	private final int                            position;
	private final MyOrderActivity activity;

	private MyOrderClickListener(MyOrderActivity activity, int position) {
		this.activity = activity;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		activity.onTabClick(position, v);
	}

	public static View.OnClickListener create(MyOrderActivity activity, int position) {
		return new MyOrderClickListener(activity, position);
	}

}
