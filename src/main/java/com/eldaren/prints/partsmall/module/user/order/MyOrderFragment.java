/*
 * Loads one tab of the user's order list, page by page, into a pull-to-refresh list. newInstance
 * stores the tab index in the arguments. initData and initViews create the API client, the adapter
 * and the listeners, then fetch page 0. A pull-down resets pageIndex to 0 and a pull-up advances
 * it, and both go through loadOrders. Its callback either replaces or extends orders, hands the
 * list to the adapter and toggles the empty-state text. pageIndex and orders are shared between
 * the refresh handlers and the callback, so the callback sees whatever page number was set before
 * the request.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseFragment;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.module.user.adapter.OrderListAdapter;
import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyOrderFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Tab index 0 to 3; each request sends this value plus one.
	 */
	private int orderType;
	@BindView(R.id.lv_list)
	PullToRefreshListView lvList;
	@BindView(R.id.tv_null_address)
	TextView tv_null_address;
	OrderListAdapter adapter;
	List<OrderListItem> orders;
	/**
	 * Zero-based page of the latest request; it drops back by one when a later page fails.
	 */
	private int pageIndex;
	private UserInfoApiClient orderApi;
	protected boolean userVisible;
	private boolean firstLoad = true;
	
	public static MyOrderFragment newInstance(int type) {
		MyOrderFragment fragment = new MyOrderFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("extra_type", type);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getContentViewId() {
		return R.layout.fra_my_order;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			orderType = savedInstanceState.getInt("extra_type", 0);
		}
		orderApi = new UserInfoApiClient(getActivity());
	}

	@Override
	protected void initViews(View rootView) {
		ButterKnife.bind(this, rootView);
		adapter = new OrderListAdapter(getActivity(), orders, orderType);
		lvList.setAdapter(adapter);
		
		// BOTH enables pull-down and pull-up; the callback narrows this to PULL_FROM_START once a
		// page comes back empty.
		lvList.setMode(PullToRefreshBase.Mode.BOTH);
		lvList.setOnRefreshListener(this);

		pageIndex = 0;
		loadOrders(false);
	}

	@Override
	protected void initListeners() {

	}

	public void loadOrders(boolean showDialog) {
		
		// A refresh can fire after the fragment is detached, and both the request and the callback
		// need the activity.
		if(getActivity() == null){
			return;
		}
		if (showDialog) {
			activity.showWaitingDialog(true);
		}
		// The server type is orderType + 1, so tab 0 asks for type 1 and tab 3 asks for type 4.
		orderApi.loadOrderList(getActivity(), orderType + 1, pageIndex,
				"get_order_list", new ResultCallback() {
					@Override
					public void onResponse(JSONObject obj, int code, String sub,
							String action) {
						activity.closeDialog();
						// Ends the spinner for either direction of pull, whatever the result code.
						lvList.onRefreshComplete();

						if (code == 0) {
							List<OrderListItem> orderList = new Gson().fromJson(
									obj.optString("order_list"),
									new TypeToken<List<OrderListItem>>() {
									}.getType());
							// Page 0 starts a fresh list, and later pages append to it. A later page
							// after a failed first load starts the list too.
							if (pageIndex == 0 || orders == null) {
								orders = new ArrayList<OrderListItem>();
							}
							if (orderList != null && orderList.size() != 0) {
								lvList.setMode(PullToRefreshBase.Mode.BOTH);
								orders.addAll(orderList);
							} else {
								// An empty page marks the end of the list: the footer label
								// changes and pull-up is switched off until a later non-empty page
								// sets BOTH again.
								lvList.getLoadingLayoutProxy(false, true).setLastUpdatedLabel(getActivity().getString(R.string.text_refresh_null));
								
								lvList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
								
							}

							// The empty-state text depends on the whole accumulated list, not just
							// this page.
							if (orders.size() == 0) {
								tv_null_address.setVisibility(View.VISIBLE);
							} else {
								tv_null_address.setVisibility(View.GONE);
							}
							adapter.setOrders(orders);
							firstLoad = false;
						} else if (pageIndex > 0) {
							// A failed pull-up asks for the same page next time.
							pageIndex--;
						}
					}

					@Override
					public void onFailure() {
						lvList.onRefreshComplete();
						activity.closeDialog();
						// Example: pages 0 to 2 are loaded and a pull-up asks for page 3; if that
						// request fails, pageIndex returns to 2, so the next pull-up retries page
						// 3.
						if (pageIndex > 0) {
							pageIndex--;
						}
						// orders stays null until the first successful response, so the null check
						// covers a first load that failed.
						if (orders == null || orders.size() == 0) {
							tv_null_address.setVisibility(View.VISIBLE);
						} else {
							tv_null_address.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageIndex = 0;
		loadOrders(false);
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		pageIndex++;
		loadOrders(false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Mirrors the hint into userVisible and forwards to onVisible or onInvisible, which do
		// nothing here and are left for subclasses to override.
		if (getUserVisibleHint()) {

			userVisible = true;
			onVisible();

		} else {
			userVisible = false;
			onInvisible();
		}
	}

	/**
	 * 可见
	 */
	protected void onVisible() {

	}

	/**
	 * 不可见
	 */
	protected void onInvisible() {

	}
}
