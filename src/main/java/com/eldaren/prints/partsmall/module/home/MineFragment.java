/*
 * Shows the user's "mine" page: profile header, four order-count shortcuts, cart count, settings
 * and login prompts. initViews finds the order views, wires them to onOrderClick and fills the
 * header at once from the user cached in the local database. Each resume calls refreshUserInfo. It
 * first sets the logged-in or guest layout from AppPreferences, then asks HomeRepository for fresh
 * info, and the callback fills the header, counts and cart number. The loggedIn field set by these
 * steps decides whether clicks go to login or to the order and profile screens.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseFragment;
import com.eldaren.prints.partsmall.database.DatabaseHelper;
import com.eldaren.prints.partsmall.entity.user.MineInfo;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.login.LoginActivity;
import com.eldaren.prints.partsmall.module.user.SettingActivity;
import com.eldaren.prints.partsmall.module.user.UserInfoAcivity;
import com.eldaren.prints.partsmall.module.user.order.MyOrderActivity;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MineFragment extends BaseFragment implements View.OnClickListener {

    @Override
    protected int getContentViewId() {
        return R.layout.fra_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        requester = new HomeRepository();
    }

    @Override
    protected void initViews(View rootView) {
        ButterKnife.bind(this, rootView);
        EventBus.getDefault().register(this);

        // Index i, from 0 for pending payment to 3 for all orders, is also the type sent to the
        // order screen and the position of the matching count in refreshUserInfo. Keep both arrays
        // and the data array there in the same order.
        orderCountViews[0] = rootView.findViewById(R.id.tv_num_wait_pay);
        orderCountViews[1] = rootView.findViewById(R.id.tv_num_wait_send);
        orderCountViews[2] = rootView.findViewById(R.id.tv_num_wait_rece);
        orderCountViews[3] = rootView.findViewById(R.id.tv_num_all);
        orderViews[0] = rootView.findViewById(R.id.vg_wait_pay);
        orderViews[1] = rootView.findViewById(R.id.vg_wait_send);
        orderViews[2] = rootView.findViewById(R.id.vg_wait_rece);
        orderViews[3] = rootView.findViewById(R.id.vg_all);
        for (int i = 0; i < orderViews.length; i++) {
            // The lambda needs a final copy of i, since it cannot capture the changing loop
            // variable.
            final int type = i;
            orderViews[i].setOnClickListener(v -> onOrderClick(type, v));
        }

        // The cached user lets the header show before the network reply. When logged out, the
        // header is left alone here and refreshUserInfo applies the guest look on resume.
        mineInfo = DatabaseHelper.getInstance().getUserInfoDao().findCurrentUser();
        loggedIn = AppPreferences.getInstance().isLogin();

        if (loggedIn) {
            vgMyOrder.setVisibility(View.VISIBLE);
            tvNoLogin.setVisibility(View.GONE);
            ivEdit.setVisibility(View.VISIBLE);
            if (mineInfo != null) {

                ImageLoader.getInstance().loadImageWithOptionalTransform(mineInfo.getAv(), ivUserIcon,
                        R.mipmap.me_avatar_default, R.mipmap.me_avatar_default, true);

                String name = mineInfo.getName();
                // An empty or null name falls back to the phone number.
                name = TextUtils.isEmpty(name) ? mineInfo.getPhone() : name;
                tvUserName.setText(name);

                String email = mineInfo.getEmail();
                tvUserEmail.setText(email);
            }
        }
    }

    /**
     * Guests are sent to login. Logged-in users open the order list with key_type set to the
     * tapped index, such as 0 for the pending-payment box.
     */
    void onOrderClick(int type, View view) {
        if (!loggedIn) {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        } else {
            Intent intent = new Intent(getActivity(), MyOrderActivity.class);
            intent.putExtra("key_type", type);
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshUserInfo();
    }

    public void refreshUserInfo() {
        loggedIn = AppPreferences.getInstance().isLogin();
        // Stays null for a logged-in user, while a guest's request carries the stored device id
        // instead.
        String clientId = null;
        if (loggedIn) {
            vgMyOrder.setVisibility(View.VISIBLE);
            tvNoLogin.setVisibility(View.GONE);
            ivEdit.setVisibility(View.VISIBLE);
        } else {
            clientId = AppPreferences.getInstance().getDeviceId();
            vgMyOrder.setVisibility(View.GONE);
            tvNoLogin.setVisibility(View.VISIBLE);
            ivEdit.setVisibility(View.GONE);
            // The guest look is applied at once, before the reply, so details from an earlier
            // login are replaced right away.
            ivUserIcon.setImageResource(R.mipmap.me_avatar_default);
            tvUserName.setText(R.string.text_youke);
            tvUserEmail.setText(R.string.text_more_login);

            for (int i = 0; i < orderCountViews.length; i++) {
                orderCountViews[i].setText("0");
            }
        }
        requester.loadMineInfo(getActivity(), clientId, "get_info", new SimpleCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onResult(Object o, String message, String tag) {
                MineInfo info = (MineInfo) o;
                if (info != null) {

                    // Tests the loggedIn field as it stands when the reply arrives.
                    if (loggedIn) {

                        String av = info.getAv();
                        // A missing avatar from the server falls back to the head-icon path kept
                        // in AppPreferences.
                        av = TextUtils.isEmpty(av) ? AppPreferences.getInstance().getUserHeadIconPath() : av;
                        ImageLoader.getInstance().loadImageWithOptionalTransform(av, ivUserIcon,
                                R.mipmap.me_avatar_default, R.mipmap.me_avatar_default, true);

                        String name = info.getName();
                        name = TextUtils.isEmpty(name) ? info.getPhone() : name;
                        tvUserName.setText(name);

                        // Same order as orderCountViews: pending payment, pending delivery,
                        // pending receipt, all.
                        int[] data = new int[]{
                                info.getWait_pay_num(),
                                info.getWait_deliver_num(),
                                info.getWait_receive_num(),
                                info.getAll_order_num()
                        };
                        for (int i = 0; i < data.length; i++) {
                            int num = data[i];
                            // Counts above 99 are capped, so 150 shows "99". A count of 0 hides
                            // its badge instead of showing "0", and any other count is shown as
                            // is.
                            String text = num > 99 ? "99" : String.valueOf(num);
                            orderCountViews[i].setText(text);
                            if (num == 0) {
                                orderCountViews[i].setVisibility(View.GONE);
                            } else {
                                orderCountViews[i].setVisibility(View.VISIBLE);
                            }
                        }

                        String email = info.getEmail();
                        tvUserEmail.setText(email);
                    } else {

                        ivUserIcon.setImageResource(R.mipmap.me_avatar_default);
                        tvUserName.setText(R.string.text_youke);
                        tvUserEmail.setText(R.string.text_more_login);

                        for (int i = 0; i < orderCountViews.length; i++) {
                            orderCountViews[i].setVisibility(View.GONE);
                        }
                    }
                    // The cart count is shown for guests too. Above zero it is drawn in
                    // col_ff6900, otherwise in text_black_66.
                    int cartNum = info.getShopping_cart_num();
                    if (cartNum > 0) {
                        tvCartNum.setTextColor(getResources().getColor(R.color.col_ff6900));
                    } else {
                        tvCartNum.setTextColor(getResources().getColor(R.color.text_black_66));
                    }
                    tvCartNum.setText(String.valueOf(cartNum));
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration made in initViews, which runs again if the view is recreated.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void initListeners() {
        vgUser.setOnClickListener(this);
        vgSetting.setOnClickListener(this);
        vgShopCart.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.vg_user:
                // Login state is read fresh here because it may have changed since the last
                // refresh.
                loggedIn = AppPreferences.getInstance().isLogin();
                intent = loggedIn ? new Intent(getActivity(), UserInfoAcivity.class) : new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
                break;
            case R.id.vg_shop_cart:
                // 购物车
                AnalyticsUtils.onEvent(getContext(), "prints_mall_cart_mine_click_count");
                startActivity(new Intent(getActivity(), CartActivity.class));
                break;
            case R.id.vg_setting:
                // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(MessageCounter counter) {
        switch (counter.getType()) {
            case 1:
                break;
        }
    }

    @BindView(R.id.iv_user_icon)
    ImageView ivUserIcon;
    @BindView(R.id.iv_edit)
    ImageView ivEdit;
    @BindView(R.id.tv_user_name)
    TextView tvUserName;
    @BindView(R.id.tv_user_email)
    TextView tvUserEmail;
    @BindView(R.id.tv_no_login)
    TextView tvNoLogin;
    @BindView(R.id.vg_user)
    View vgUser;
    @BindView(R.id.vg_my_order)
    View vgMyOrder;
    /**
     * Filled by findViewById in initViews rather than by the view binding. Both arrays hold four
     * entries, one per order box.
     */
    private View[] orderViews = new View[4];
    private TextView[] orderCountViews = new TextView[4];
    @BindView(R.id.vg_setting)
    View vgSetting;
    private HomeRepository requester;

    @BindView(R.id.vg_shop_cart)
    View vgShopCart;
    @BindView(R.id.tv_cart_num)
    TextView tvCartNum;

    private MineInfo mineInfo;
    private boolean loggedIn;
}
