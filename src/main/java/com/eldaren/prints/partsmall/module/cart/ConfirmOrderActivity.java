/*
 * Shows the checkout summary for a cart passed in the intent, loads the delivery address and
 * submits the order. initData reads the cart and starts the address load, and initViews fills the
 * seller list and the total. refreshAddressView switches between the address row and the
 * add-address prompt whenever the shared address field changes. Address changes come back through
 * onActivityResult under request code 1 from the choose or edit pages, request code 2 belongs to
 * the success page, and a result code of 1 from the edit page closes this page as well.
 */
package com.eldaren.prints.partsmall.module.cart;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.cart.Cart;
import com.eldaren.prints.partsmall.entity.cart.CartSeller;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.entity.user.AddressInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.http.DataCallback;
import com.eldaren.prints.partsmall.module.cart.list.SellerAdapter;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购物车订单结算页面
 */
public class ConfirmOrderActivity extends BaseActivity {

    @BindView(R.id.tv_receiver_name)
    TextView mTvReceiverName;

    @BindView(R.id.tv_receiver_phone)
    TextView mTvReceiverPhone;

    @BindView(R.id.tv_receiver_address)
    TextView mTvReceiverAddress;

    @BindView(R.id.rl_address)
    RelativeLayout mRlAddress;

    @BindView(R.id.tv_add_address)
    TextView mTvAddAddress;

    @BindView(R.id.rv_part)
    RecyclerView mRvPart;

    @BindView(R.id.tv_total_price)
    TextView mTvTotalPrice;

    /**
     * Used both to load the default address and to submit the order.
     */
    private AddressDataLoader addressLoader;
    /**
     * Null until the load or a child page supplies one; an id of zero or less counts as no
     * address.
     */
    private AddressInfo address;
    private Cart cart;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_confirm_order;
    }

    /**
     * Reads the cart passed as "extra_cart". A missing or empty cart shows a toast and closes the
     * page, so addressLoader is never created and no address is loaded.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        ButterKnife.bind(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            cart = (Cart) getIntent().getExtras().getSerializable("extra_cart");
        }
        if (cart == null || cart.getPart_list() == null || cart.getPart_list().size() == 0) {
            ToastUtils.showResToast(R.string.text_extra_error);
            finish();
            return;
        }

        // Logged-in users pass an empty string as the identifier and guests pass their device id,
        // both here and when submitting.
        addressLoader = new AddressDataLoader(this);
        // A guest is sent straight to the address form; backing out of it returns result code 1,
        // which onActivityResult turns into closing this page.
        if (!AppPreferences.getInstance().isLogin()) {
            startActivityForResult(new Intent(this, OrderAddressEditActivity.class), 1);
        }

        // 获取订单地址
        addressLoader.loadDefaultAddress(AppPreferences.getInstance().isLogin() ? "" : AppPreferences.getInstance().getDeviceId(), new DataCallback() {
            @Override
            public void onData(Object data, int code, String desc, String extra) {
                // On failure the earlier address is kept, and the view is refreshed either way so
                // the add-address prompt appears when nothing was loaded.
                if (code == 0) {
                    address = (AddressInfo) data;
                } else if (!TextUtils.isEmpty(desc)) {
                    ToastUtils.showToast(desc);
                }
                refreshAddressView();
            }

            @Override
            public void onEmpty() {
                refreshAddressView();
            }
        });
    }

    private void refreshAddressView() {
        // The row and the prompt are mutually exclusive: exactly one is visible after every call.
        if (address == null || address.getAddress_id() <= 0) {
            mRlAddress.setVisibility(View.GONE);
            mTvAddAddress.setVisibility(View.VISIBLE);
        } else {
            mRlAddress.setVisibility(View.VISIBLE);
            mTvAddAddress.setVisibility(View.GONE);

            mTvReceiverName.setText(address.getName());
            mTvReceiverPhone.setText(address.getPhone());
            mTvReceiverAddress.setText(address.getAddress());
        }
    }


    @Override
    protected void initViews() {
        // initData finishes the page and leaves cart null when the cart is missing, so this
        // returns before cart is dereferenced.
        if (isFinishing()) {
            return;
        }
        long totalPrice = 0;

        setMainTitle(R.string.text_order_confirm);
        setCommonBack();

        List<CartSeller> partList = cart.getPart_list();
        if (partList != null && partList.size() > 0) {
            for (CartSeller seller : partList) {
                // Selection counts and prices are zeroed, and each seller and goods item gets the
                // no-checkbox view type so the list is drawn as a fixed summary.
                seller.setViewType(CartSeller.TYPE_NO_CHECKBOX);
                seller.setSelectCount(0);
                seller.setSelectPrice(0);
                if (seller.getPart_list_info() != null && seller.getPart_list_info().size() > 0) {
                    for (Goods goods : seller.getPart_list_info()) {
                        goods.setViewType(Goods.TYPE_NO_CHECKBOX);
                        // The total is the sum of price times quantity over all goods of all
                        // sellers; for example items of 150 x 2 and 30 x 1 give 330, which
                        // formatMoney then turns into display text.
                        totalPrice += goods.getPrice() * goods.getNum();
                    }
                }
            }
        }

        SellerAdapter partAdapter = new SellerAdapter(this, partList, false);
        mRvPart.setAdapter(partAdapter);

        mTvTotalPrice.setText(ValidationUtils.formatMoney(this, totalPrice));
    }

    @OnClick
    public void onClick(View view) {
        switch (view.getId()) {
            // Goes to the address list; its result, including one forwarded from the edit form,
            // returns under request code 1.
            case R.id.tv_add_address:
                startActivityForResult(new Intent(this, OrderAddressChooseActivity.class), 1);
                break;
            case R.id.rl_address:
                // 修改订单地址
                if (AppPreferences.getInstance().isLogin()) {
                    Intent intent = new Intent(this, OrderAddressChooseActivity.class);
                    intent.putExtra("extra_choose_address_id", address.getAddress_id());
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(this, OrderAddressEditActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_from", 2);
                    bundle.putSerializable("extra_address", address);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 1);
                }
                break;
            case R.id.btn_confirm_order:
                // 确认订单
                if (address == null || address.getAddress_id() == 0) {
                    ToastUtils.showResToast(R.string.text_order_address_empty_toast);
                    return;
                }

                // One cart id is sent per goods entry, across all sellers.
                List<Integer> cartIds = new ArrayList<>();
                for (CartSeller seller : cart.getPart_list()) {
                    for (Goods goods : seller.getPart_list_info()) {
                        cartIds.add(goods.getCart_id());
                    }
                }

                addressLoader.submitOrder(AppPreferences.getInstance().isLogin() ? "" : AppPreferences.getInstance().getDeviceId(),
                        AppPreferences.getInstance().getOrderPhone(),
                        address.getAddress_id(),
                        cartIds, new DataCallback() {
                    @Override
                    public void onData(Object data, int code, String desc, String extra) {
                        // On success the optional trader group id and order number are forwarded
                        // to the success page. That page is opened under request code 2 so that
                        // its OK result closes this page.
                        if (code == 0) {
                            JSONObject result = (JSONObject) data;
                            Intent intent = new Intent(ConfirmOrderActivity.this, OrderSuccessActivity.class);
                            try {
                                if (result.has("trader_group_id")) {
                                    intent.putExtra("extra_trader_id", result.getInt("trader_group_id"));
                                }
                                if (result.has("order_number")) {
                                    intent.putExtra("extra_order_num", result.getString("order_number"));
                                }
                                startActivityForResult(intent, 2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else if (!TextUtils.isEmpty(desc)) {
                            ToastUtils.showToast(desc);
                        }
                    }

                    // An empty response leaves the page unchanged.
                    @Override
                    public void onEmpty() {

                    }
                });

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1 results carry the new address in extra_address; a result without data is
        // ignored and keeps the current address.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    address = (AddressInfo) data.getSerializableExtra("extra_address");
                    refreshAddressView();
                }
            } else if (requestCode == 2) {
                finish();
            }
        } else if (resultCode == 1) {
            finish();
        }
    }
}
