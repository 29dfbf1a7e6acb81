/*
 * Shows one order's details: initData reads the order number from the intent and creates the API
 * client, and initViews then requests the order. A successful response is parsed into orderInfo,
 * and bindOrderInfo fills the header fields and rebuilds ll_content. That body is either a single
 * goods block or one block per package followed by a block for the goods not yet sent. Click
 * handlers open the cancel screen, trader chat, logistics tracking or goods detail, or confirm
 * receipt of a package. orderApi exists only after initData found extras, so initData must run
 * before initViews.
 */
package com.eldaren.prints.partsmall.module.user.order;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.ResultCallback;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.module.user.order.model.OrderInfo;
import com.eldaren.prints.partsmall.module.user.UserInfoApiClient;
import com.eldaren.prints.partsmall.utils.LogUtil;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.eldaren.prints.partsmall.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 订单详情
 */

public class OrderInfoActivity extends BaseActivity {

	@BindView(R.id.tv_name_phone)
	TextView              tv_name_phone; //收获人姓名和电话
	@BindView(R.id.tv_address)
	TextView              tv_address; //收获人地址
	@BindView(R.id.ll_content)
	LinearLayout          ll_content;
	@BindView(R.id.tv_order_num)
	TextView              tv_order_num; //订单号
	@BindView(R.id.tv_order_time)
	TextView              tv_order_time; //订单时间
	@BindView(R.id.tv_order_person)
	TextView              tv_order_person; //用户名
	@BindView(R.id.tv_total)
	TextView              tv_total; //小计
	@BindView(R.id.tv_freight)
	TextView              tv_freight; //运费
	@BindView(R.id.tv_white)
	TextView              tv_white;
	@BindView(R.id.tv_blue)
	TextView              tv_blue;

	/**
	 * Null until the first successful detail response; bindOrderInfo and the cancel handler read
	 * it.
	 */
	private OrderInfo       orderInfo;
	private UserInfoApiClient orderApi;

	/**
	 * Taken from the "key_order_number" extra; used for the detail request, the cancel screen and
	 * order-level tracking.
	 */
	private String orderNumber;
	/**
	 * Copied from orderInfo on each bind; it decides the cancel button and which body layout is
	 * built.
	 */
	private int    orderStatus;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_order_info;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		ButterKnife.bind(this);
		// orderApi is created only inside this branch, so without extras the screen shows a toast
		// and has no client.
		if (getIntent() != null && getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				orderNumber = extras.getString("key_order_number");
			}
			orderApi = new UserInfoApiClient(this);
		} else {
			ToastUtils.showResToast(R.string.text_extra_error);
		}
	}

	@Override
	protected void initViews() {
		setMainTitle(R.string.title_order_info);
		setCommonBack();

		loadOrderInfo(true);
	}

	/**
	 * 请求订单详情
	 *
	 * @param isShowDialog 是否显示对话框
	 */
	private void loadOrderInfo(boolean isShowDialog) {
		if (isShowDialog) {
			showWaitingDialog(true);
		}
		// Both callbacks close the waiting dialog; errCode 0 is success, and any other code only
		// shows a toast.
		orderApi.loadOrderInfo(this, orderNumber, "get_order_info", new ResultCallback() {
			@Override
			public void onResponse(JSONObject response, int errCode, String errMsg, String tag) {
				closeDialog();
				if (errCode == 0) {
					// The whole response object is mapped onto OrderInfo, not a nested field.
					orderInfo = new Gson().fromJson(response.toString(), OrderInfo.class);
					bindOrderInfo();
				} else {
					ToastUtils.showResToast(R.string.toast_get_order_error);
				}
			}

			@Override
			public void onFailure() {
				closeDialog();
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void bindOrderInfo() {
		// Nothing is bound when parsing gave no object.
		if (orderInfo != null) {
			orderStatus = orderInfo.getOrder_status();

			//收货人
			OrderInfo.OrdersDeliveryAddressBean address = orderInfo.getOrders_delivery_address();
			if (address != null) {
				String namePhone = address.getName() + " " + address.getPhone();
				tv_name_phone.setText(namePhone);
				tv_address.setText(address.getAddress());
			}
			//用户
			OrderInfo.BuyerBean buyer = orderInfo.getBuyer();
			// Order number and creation time are shown only when a buyer is present, even though
			// they come from the order itself.
			if (buyer != null) {
				tv_order_num.setText(orderInfo.getOrder_number());
				tv_order_time.setText(orderInfo.getCreate_time());
				tv_order_person.setText(buyer.getName());
			}
			//金额
			tv_total.setText(ValidationUtils.formatMoney(this, orderInfo.getTotal_price()));
			// The formatted freight amount is inserted into the text_delivery string resource.
			tv_freight.setText(getString(R.string.text_delivery, ValidationUtils.formatMoney(this, orderInfo.getExpress_price())));

			// Cancelling is offered only for status 0 or 1; for example, status 2 hides the
			// button.
			if(orderStatus == 0 || orderStatus == 1){
				tv_white.setVisibility(View.VISIBLE);
				tv_white.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onCancelClicked(v);
					}
				});
			} else {
				tv_white.setVisibility(View.GONE);
			}
			tv_blue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onContactClicked(v);
				}
			});

			// Clearing first keeps a repeated bind from stacking duplicate bodies.
			ll_content.removeAllViews();
			// Statuses 0, 5 and 1 get a single goods block with the send bar hidden (type 1). Any
			// other status, for example 3, gets one package block per deliver entry and then a
			// type-3 block for the remaining goods.
			if (orderStatus == 0 || orderStatus == 5 || orderStatus == 1) {
				List<OrderInfo.OrderInfoBean> orderInfoList = orderInfo.getOrder_info();
				if (orderInfoList != null && orderInfoList.size() > 0) {
					View view = buildTraceBody(1, orderInfoList);
					ll_content.addView(view);
				}
			} else {
				List<OrderInfo.OrderDeliverInfoBean> deliverInfoList = orderInfo.getOrder_deliver_info();
				if (deliverInfoList != null) {
					for (int i = 0; i < deliverInfoList.size(); i++) {
						View view = buildDeliverBody(deliverInfoList.get(i));
						ll_content.addView(view);
					}
				}
				List<OrderInfo.OrderInfoBean> orderInfoList = orderInfo.getOrder_info();
				if (orderInfoList != null && orderInfoList.size() > 0) {
					// Type 3 marks these goods with the red "not sent" bar below the package
					// blocks.
					View view = buildTraceBody(3, orderInfoList);
					ll_content.addView(view);
				}
			}

		}
	}

	//取消订单
	void onCancelClicked(View v){
		Intent intent = new Intent(this, OrderCancelActivity.class);
		intent.putExtra("extra_order_id", orderNumber);
		intent.putExtra("extra_order_total", orderInfo.getTotal_price());
		// Request code 100 is matched in onActivityResult to close this screen after a cancel.
		startActivityForResult(intent, 100);
	}

	void onContactClicked(View v){
		Navigator.openTraderChat(this, true, false);
	}

	/**
	 * 包裹以外的商品
	 *
	 * @param statusType 1 隐藏发货栏；2、3 显示发货栏
	 * @param infoList   列表
	 * @return 订单内容视图
	 */
	@SuppressLint("SetTextI18n")
	private View buildTraceBody(int statusType, List<OrderInfo.OrderInfoBean> infoList) {
		// statusType 1 hides the send bar, 2 styles it blue as sent and 3 styles it red as not
		// sent. The two callers here pass 1 or 3, so the send number and blue button stay hidden
		// and the track area always opens order-level tracking (type 0).
		View bodyView = View.inflate(this, R.layout.view_order_info_body, null);
		View vg_send = bodyView.findViewById(R.id.vg_send);
		View line_send = bodyView.findViewById(R.id.line_send);
		View line_send_h = bodyView.findViewById(R.id.line_send_h);
		TextView tv_send_type = bodyView.findViewById(R.id.tv_send_type);
		TextView tv_send_num = bodyView.findViewById(R.id.tv_send_num);
		tv_send_num.setVisibility(statusType == 2 ? View.VISIBLE : View.GONE);
		TextView tv_order_track = bodyView.findViewById(R.id.tv_order_track);
		// Starts with the order's trace text; the loop below may replace it.
		tv_order_track.setText(orderInfo.getOrder_trace_info());
		// Type 2 maps to package tracking (1); every other type maps to order tracking (0).
		View.OnClickListener onTrackListener = new OrderTrackClickListener(statusType == 2 ? 1 : 0);
		bodyView.findViewById(R.id.vg_track).setOnClickListener(onTrackListener);
		TextView tv_white = bodyView.findViewById(R.id.tv_white);
		TextView tv_blue = bodyView.findViewById(R.id.tv_blue);
		tv_blue.setVisibility(statusType == 2 ? View.VISIBLE : View.GONE);
		tv_white.setOnClickListener(new OrderTrackClickListener(0));
		tv_blue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});

		if (statusType == 1) {
			vg_send.setVisibility(View.GONE);
			line_send.setVisibility(View.GONE);
		} else if (statusType == 2) {
			line_send_h.setBackgroundColor(getResources().getColor(R.color.col_2782d7));
			tv_send_type.setText(R.string.text_send_good);
			tv_send_type.setTextColor(getResources().getColor(R.color.col_2782d7));
		} else if (statusType == 3) {
			line_send_h.setBackgroundColor(getResources().getColor(R.color.col_F66060));
			tv_send_type.setText(R.string.text_send_good_no);
			tv_send_type.setTextColor(getResources().getColor(R.color.col_F66060));
		}

		LinearLayout vg_company = bodyView.findViewById(R.id.vg_company);
		vg_company.removeAllViews();
		for (int i = 0; i < infoList.size(); i++) {
			OrderInfo.OrderInfoBean orderInfoBean = infoList.get(i);
			// Each bean with a non-empty trace overwrites the text, so the last one wins; traces
			// A, empty, B end up showing B.
			if (!TextUtils.isEmpty(orderInfoBean.getOrder_trace_info())) {
				tv_order_track.setText(orderInfoBean.getOrder_trace_info());
			}
			View itemView = View.inflate(this, R.layout.view_order_info_body_company, null);
			TextView tv_company = itemView.findViewById(R.id.tv_company);
			tv_company.setText(getString(R.string.text_company_order, orderInfoBean.getSeller_name()));
			LinearLayout vg_goods = itemView.findViewById(R.id.vg_goods);
			vg_goods.removeAllViews();

			List<OrderInfo.PartListBean> partList = orderInfoBean.getPart_list();
			// A missing part list counts as empty, so the seller header is still added with no
			// goods rows.
			if (partList == null) {
				partList = new ArrayList<>();
			}
			for (int j = 0; j < partList.size(); j++) {
				final OrderInfo.PartListBean partListBean = partList.get(j);
				View goodsView = View.inflate(this, R.layout.view_order_info_body_company_good, null);
				ImageView iv_icon = goodsView.findViewById(R.id.iv_icon);
				TextView tv_good_name = goodsView.findViewById(R.id.tv_good_name);
				TextView tv_good_price = goodsView.findViewById(R.id.tv_good_price);
				TextView tv_good_num = goodsView.findViewById(R.id.tv_good_num);
				// An exception from the image load is logged and the row still gets its name,
				// price and count.
				try {
					ImageLoader.getInstance().loadImageWithPlaceholder(partListBean.getAv(), iv_icon, R.mipmap.goods_detail_default, R.mipmap.goods_detail_default);
				} catch (Exception e) {
					LogUtil.d("xxx", "加载图片崩了");
				}
				tv_good_name.setText(partListBean.getName());
				tv_good_price.setText(ValidationUtils.formatMoney(this, partListBean.getPrice()));
				// Shows the quantity as "x " plus the number; a count of 3 becomes "x 3".
				tv_good_num.setText("x " + partListBean.getNum());
				View.OnClickListener onPartListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPartClicked(partListBean, v);
					}
				};
				goodsView.setOnClickListener(onPartListener);

				vg_goods.addView(goodsView);
			}
			vg_company.addView(itemView);
		}

		return bodyView;
	}

	void onPartClicked(OrderInfo.PartListBean bean, View view) {
		Intent detailIntent = new Intent(this, GoodsDetailActivity.class);
		detailIntent.putExtra("extra_part_id", bean.getId());
		startActivity(detailIntent);
	}

	/**
	 * @param sendGoodTrack 送货情况
	 * @return 包裹视图
	 */
	@SuppressLint("SetTextI18n")
	private View buildDeliverBody(final OrderInfo.OrderDeliverInfoBean sendGoodTrack) {
		// Builds one package block from a deliver entry: the package number is always shown, the
		// send bar is always blue as sent, and the track area and white button open package
		// tracking.
		View bodyView = View.inflate(this, R.layout.view_order_info_body, null);
		View vg_send = bodyView.findViewById(R.id.vg_send);
		View line_send = bodyView.findViewById(R.id.line_send);
		View line_send_h = bodyView.findViewById(R.id.line_send_h);
		TextView tv_send_type = bodyView.findViewById(R.id.tv_send_type);
		TextView tv_send_num = bodyView.findViewById(R.id.tv_send_num);
		tv_send_num.setVisibility(View.VISIBLE);
		tv_send_num.setText(getString(R.string.text_group_num, sendGoodTrack.getOrders_separate_number()));
		TextView tv_order_track = bodyView.findViewById(R.id.tv_order_track);
		tv_order_track.setText(sendGoodTrack.getExpress_info());
		bodyView.findViewById(R.id.vg_track).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeliverNumClicked(sendGoodTrack, v);
			}
		});
		TextView tv_white = bodyView.findViewById(R.id.tv_white);
		tv_white.setText(R.string.text_order_track1);
		final TextView tv_blue = bodyView.findViewById(R.id.tv_blue);
		tv_blue.setVisibility(View.VISIBLE);
		tv_white.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDeliverTrackClicked(sendGoodTrack, v);
			}
		});
		// Only delivery_status 1 leaves the blue button active for confirming receipt. Any other
		// status restyles it as already received and attaches no listener.
		if (sendGoodTrack.getDelivery_status() == 1) {
			tv_blue.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onReceiptClicked(sendGoodTrack, tv_blue, v);
				}
			});
		} else {
			tv_blue.setBackgroundResource(R.drawable.btn_white_radius_5dp_nor);
			tv_blue.setTextColor(getResources().getColor(R.color.col_333333));
			tv_blue.setText(R.string.text_receipt_ok);
		}

		line_send_h.setBackgroundColor(getResources().getColor(R.color.col_2782d7));
		tv_send_type.setText(R.string.text_send_good);
		tv_send_type.setTextColor(getResources().getColor(R.color.col_2782d7));

		LinearLayout vg_company = bodyView.findViewById(R.id.vg_company);
		vg_company.removeAllViews();
		// The loop runs exactly once, so each package gets a single seller block.
		for (int i = 0; i < 1; i++) {
			View itemView = View.inflate(this, R.layout.view_order_info_body_company, null);
			TextView tv_company = itemView.findViewById(R.id.tv_company);
			tv_company.setText(getString(R.string.text_company_order, sendGoodTrack.getSeller_name()));
			LinearLayout vg_goods = itemView.findViewById(R.id.vg_goods);
			vg_goods.removeAllViews();

			List<OrderInfo.PartListBean> partList = sendGoodTrack.getPart_list();
			if (partList == null) {
				partList = new ArrayList<>();
			}
			for (int j = 0; j < partList.size(); j++) {
				final OrderInfo.PartListBean partListBean = partList.get(j);
				View goodsView = View.inflate(this, R.layout.view_order_info_body_company_good, null);
				ImageView iv_icon = goodsView.findViewById(R.id.iv_icon);
				TextView tv_good_name = goodsView.findViewById(R.id.tv_good_name);
				TextView tv_good_price = goodsView.findViewById(R.id.tv_good_price);
				TextView tv_good_num = goodsView.findViewById(R.id.tv_good_num);
				// Unlike buildTraceBody, this image load is not wrapped in a try.
				ImageLoader.getInstance().loadImageWithPlaceholder(partListBean.getAv(), iv_icon, R.mipmap.goods_detail_default, R.mipmap.goods_detail_default);
				tv_good_name.setText(partListBean.getName());
				tv_good_price.setText(ValidationUtils.formatMoney(this, partListBean.getPrice()));
				tv_good_num.setText("x " + partListBean.getNum());
				View.OnClickListener listener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onPartItemClicked(partListBean, v);
					}
				};
				goodsView.setOnClickListener(listener);

				vg_goods.addView(goodsView);
			}
			vg_company.addView(itemView);
		}

		return bodyView;
	}

	/**
	 * Opens package tracking: key_type 1 with this package's separate number.
	 */
	void onDeliverNumClicked(OrderInfo.OrderDeliverInfoBean bean, View view) {
		Intent intent = new Intent(this, OrderPressActivity.class);
		intent.putExtra("key_num", bean.getOrders_separate_number());
		intent.putExtra("key_type", 1);
		startActivity(intent);
	}

	/**
	 * Same target and extras as onDeliverNumClicked, so the track area and the white button behave
	 * alike.
	 */
	void onDeliverTrackClicked(OrderInfo.OrderDeliverInfoBean bean, View view) {
		Intent intent = new Intent(this, OrderPressActivity.class);
		intent.putExtra("key_num", bean.getOrders_separate_number());
		intent.putExtra("key_type", 1);
		startActivity(intent);
	}

	/**
	 * The receipt request is sent only when the user presses confirm in the dialog.
	 */
	void onReceiptClicked(final OrderInfo.OrderDeliverInfoBean bean, final TextView textView, View view) {
		final ConfirmDialog confirmDialog = ConfirmDialog.create(this);
		confirmDialog.setMessage(R.string.dialog_confirm_receipt);
		confirmDialog.setConfirmListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmReceipt(bean, textView, confirmDialog, v);
			}
		});
		confirmDialog.show();
	}

	/**
	 * The confirm dialog is dismissed right after the request is sent, without waiting for the
	 * response. On errCode 0, posting MessageCounter(16) and clearing the button's listener
	 * restyles it as received and blocks a second confirmation. A failure or non-zero code only
	 * closes the waiting dialog.
	 */
	void confirmReceipt(OrderInfo.OrderDeliverInfoBean bean, final TextView textView, ConfirmDialog confirmDialog, View view) {
		showWaitingDialog(true);
		orderApi.confirmReceipt(this, bean.getOrders_separate_number(), "", new ResultCallback() {
			@Override
			public void onResponse(JSONObject response, int errCode, String errMsg, String tag) {
				LogUtil.d("xxx", response.toString());
				closeDialog();
				if (errCode == 0) {
					EventBus.getDefault().post(new MessageCounter(16));
					textView.setBackgroundResource(R.drawable.btn_white_radius_5dp_nor);
					textView.setText(R.string.text_receipt_ok);
					textView.setTextColor(getResources().getColor(R.color.col_333333));
					textView.setOnClickListener(null);
				}
			}

			@Override
			public void onFailure() {
				closeDialog();
			}
		});
		confirmDialog.dismiss();
	}

	void onPartItemClicked(OrderInfo.PartListBean goodBean, View view) {
		Intent detailIntent = new Intent(this, GoodsDetailActivity.class);
		detailIntent.putExtra("extra_part_id", goodBean.getId());
		startActivity(detailIntent);
	}

	/**
	 * 跟踪包裹
	 */
	class OrderTrackClickListener implements View.OnClickListener {

		/**
		 * With 0, OrderPressActivity gets key_type 0 and this order's number; with 1, it gets
		 * key_type 1.
		 */
		private int trackType; //0 看订单物流，1 看包裹物流

		OrderTrackClickListener(int trackType) {
			this.trackType = trackType;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(OrderInfoActivity.this, OrderPressActivity.class);
			String orderNum = null;
			switch (trackType) {
				case 0:
					intent.putExtra("key_type", 0);
					orderNum = orderNumber;
					break;
				case 1:
					intent.putExtra("key_type", 1);
					break;
			}
			intent.putExtra("key_num", orderNum);
			startActivity(intent);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful return from the cancel screen (request 100) also closes this detail screen.
		if(resultCode==RESULT_OK && requestCode == 100){
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
