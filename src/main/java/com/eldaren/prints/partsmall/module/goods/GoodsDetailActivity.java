/*
 * Shows one part's detail page. The part id and an origin flag come from the launching intent, and
 * every onResume asks GoodsLoader for the goods; the onResult callback then fills the banner,
 * name, price, stock, tag grid and description views. The loaded Goods is kept in a field that the
 * tag, tag-record and add-to-cart actions need, so these do nothing until a load has succeeded.
 * Adding to the cart plays a flying-icon animation and sends the request when that animation
 * starts. Message-count events keep the title bar's message dot current, and a fromType of 1 makes
 * both the cart icon and back close the screen with RESULT_OK.
 */
package com.eldaren.prints.partsmall.module.goods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.base.BaseActivity;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.AppPreferences;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.http.SimpleCallback;
import com.eldaren.prints.partsmall.module.cart.CartActivity;
import com.eldaren.prints.partsmall.module.goods.adapter.ScopeTagAdapter;
import com.eldaren.prints.partsmall.module.home.MessageCounter;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.eldaren.prints.partsmall.utils.DisplayUtils;
import com.eldaren.prints.partsmall.utils.ToastUtils;
import com.eldaren.prints.partsmall.utils.ValidationUtils;
import com.eldaren.prints.partsmall.widget.PrintsAutoPlay;
import com.eldaren.prints.partsmall.widget.UpDownNumView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity implements SimpleCallback {
    private GoodsLoader goodsLoader;
    //需要传的参数 part_id
    private int partId;
    @BindView(R.id.banner_pap)
    PrintsAutoPlay mPapBanner;
    @BindView(R.id.brand_tv)
    TextView mTvBrand;
    @BindView(R.id.tv_scope)
    TextView mTvScope;
    @BindView(R.id.scope_tag_tv)
    TextView mTvScopeTag;
    @BindView(R.id.seller_tv)
    TextView mTvSeller;
    @BindView(R.id.stock_tv)
    TextView mTvStock;
    @BindView(R.id.sales_tv)
    TextView mTvSales;
    @BindView(R.id.city_tv)
    TextView mTvCity;
    @BindView(R.id.goods_name_tv)
    TextView mTvGoodsName;
    @BindView(R.id.goods_price_tv)
    TextView mTvGoodsPrice;
    @BindView(R.id.scope_tag_rv)
    RecyclerView mRvScopeTag;
    @BindView(R.id.standard_tv)
    TextView mTvStandard;
    @BindView(R.id.instructions_tv)
    TextView mTvInstructions;
    @BindView(R.id.cart_anim_icon_iv)
    ImageView mIvCartAnimIcon;
    @BindView(R.id.add_tag_tv)
    TextView mAddTagTv;
    @BindView(R.id.apply_assistant_tv)
    TextView mApplyAssistantTv;
    @BindView(R.id.scroll_view)
    ScrollView mScrollView;
    @BindView(R.id.buy_num_title_tv)
    TextView mBuyNumTitleTv;
    @BindView(R.id.add_shopping)
    TextView mAddShopping;
    @BindView(R.id.buy_num_view)
    UpDownNumView mVBuyNum;
    @BindView(R.id.tv_tag_empty)
    TextView mTvTagEmpty;
    private ScopeTagAdapter scopeTagAdapter;
    /**
     * Banner image URLs copied from part_av_list; null until a load returns at least one image,
     * and a load with an empty list leaves the previous array in place.
     */
    private String[] imageUrls;
    /**
     * Last successfully loaded goods; null until the first onResult without an error, which is why
     * every action that reads it checks for null first.
     */
    private Goods goods;
    private Animation cartAnimation;
    /**
     * X positions of the last DOWN and UP events on the tag grid, kept in fields because each
     * event arrives in a separate onDetailTouch call.
     */
    private float touchDownX;
    private float touchUpX;
    /**
     * Read from extra_from with default 0; only the value 1 changes behaviour, in onCartClick and
     * onBackPressed.
     */
    private int fromType;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_goods_detail;
    }

    @Override
    protected void initData(Bundle bundle) {
        // Binding comes first so the view fields are set before any of them is read.
        ButterKnife.bind(this);
        // Registered before the extras check so the unregister in onDestroy has a matching
        // registration even when this method returns early.
        EventBus.getDefault().register(this);

        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle bundle2 = getIntent().getExtras();
            if (bundle2 != null) {
                partId = bundle2.getInt("extra_part_id");
                fromType = bundle2.getInt("extra_from", 0);
            }
        } else {
            // Returning here skips creating goodsLoader and scopeTagAdapter, so both stay null.
            ToastUtils.showResToast(R.string.text_extra_error);
            return;
        }

        this.goodsLoader = new GoodsLoader(getApplicationContext());
        // Starts with no data; onResult supplies the tags through setNewData.
        this.scopeTagAdapter = new ScopeTagAdapter(R.layout.item_goods_scope_tag_grey, null);
    }

    @Override
    protected void initViews() {
        setMainTitle(R.string.text_mall_goods_detail_title);
        setBackClick(this::onBackClick);

        setNextMainIcon(R.drawable.icon_next_btn_msg_selector, this::onMessageClick);
        setNextAppendIcon(R.drawable.icon_next_btn_cart_selector, this::onCartClick);
        // The dot is refreshed again in onResume and on message-count events of type 17.
        setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());
        // Adding a tag is offered only to logged-in users; otherwise the view is removed from the
        // layout.
        mAddTagTv.setVisibility(AppPreferences.getInstance().isLogin() ? View.VISIBLE : View.GONE);

        ViewGroup.LayoutParams layoutParams = mPapBanner.getLayoutParams();
        // Banner height is three quarters of the screen width, multiplied before dividing so
        // integer division loses little: a 1080 px wide screen gives 3*1080/4 = 810 px.
        layoutParams.height = 3 * DisplayUtils.getScreenWidth(this) / 4;
        mPapBanner.setLayoutParams(layoutParams);
        mPapBanner.setDefaultImage(R.mipmap.goods_detail_default);
        mPapBanner.setPrintsOnClickListener(this::onBannerClick);
        mRvScopeTag.setAdapter(this.scopeTagAdapter);
        // Raw touches on the tag grid are watched instead of item clicks; see onDetailTouch.
        mRvScopeTag.setOnTouchListener(this::onDetailTouch);
    }

    void onBackClick(View view) {
        onBackPressed();
    }

    void onMessageClick(View view) {
        Navigator.openTraderChat(this, false, false);
    }

    void onCartClick(View view) {
        AnalyticsUtils.onEvent(this, "prints_mall_cart_goods_detail_click_count");
        // With fromType 1 the screen closes with RESULT_OK instead of starting CartActivity,
        // leaving the caller to act on the result.
        if (fromType == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            startActivity(CartActivity.class);
        }
    }

    void onBannerClick(View view, int index) {
        if (imageUrls != null && imageUrls.length > 0) {
            // The start position is index minus one, so banner index 1 opens the image at position
            // 0 of imageUrls.
            Navigator.openViewImage(this, getString(R.string.text_mall_goods_view_image),
                    imageUrls, index - 1, false);
        }
    }

    /**
     * The check runs when the finger lifts and needs the stored DOWN and UP x values to be exactly
     * equal. Any horizontal drift counts as a swipe.
     */
    boolean onDetailTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        }

        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchUpX = event.getX();
        }

        // a tap without horizontal movement opens the tag record, once the detail has loaded
        if (event.getAction() == MotionEvent.ACTION_UP && goods != null && Math.abs(touchDownX - touchUpX) == 0) {
            Navigator.openAddGoodsTagRecord(this, partId, goods.getBrand_id(), false, 0);
        }
        // Returning false leaves the event unconsumed, so the RecyclerView still receives it and
        // can scroll.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Same result handling as the cart icon; finish runs for every fromType.
        if (fromType == 1) {
            setResult(RESULT_OK);
        }
        finish();
    }


    private void loadDetail() {
        // The dialog is closed again in both onResult and onFailure.
        showWaitingDialog(false);
        goodsLoader.loadGoods(partId, "", this);
    }

    @Override
    public void onResult(Object result, String error, String message) {
        closeDialog();
        // A non-empty error only shows a toast and leaves goods and every view as an earlier load
        // set them.
        if (!TextUtils.isEmpty(error)) {
            ToastUtils.showToast(error);
        } else {
            Goods goods = (Goods) result;
            this.goods = goods;

            List<String> part_av_list = goods.getPart_av_list();
            if (part_av_list != null && part_av_list.size() > 0) {
                imageUrls = new String[part_av_list.size()];
                for (int i = 0; i < part_av_list.size(); i++) {
                    imageUrls[i] = part_av_list.get(i);
                }
            }
            // imageUrls may be null here, or hold the previous load's URLs if this load had none.
            mPapBanner.setImagesUrl(imageUrls);
            mPapBanner.startAutoPlay();

            if (goods.isOriginal()) {
                // The badge's resource id is written as the img src so getImageDrawable can turn
                // it back into a drawable; the tab separates badge and name.
                String name = "<img src=\"" + R.mipmap.icon_goods_original + "\" />\t" + goods.getPart_name();
                Html.ImageGetter imageGetter = this::getImageDrawable;
                mTvGoodsName.setText(Html.fromHtml(name, imageGetter, null));

            } else {
                mTvGoodsName.setText(goods.getPart_name());
            }
            mTvGoodsPrice.setText(ValidationUtils.formatMoney(this, goods.getPrice()));
            mTvStock.setText(getString(R.string.text_mall_stock, goods.getStock()));
            mTvSales.setText(getString(R.string.text_mall_sales, goods.getSale_num()));
            mTvCity.setText(goods.getAddress());

            List scopeTagList = goods.getSelf_add_device();
            if (scopeTagList != null && scopeTagList.size() > 0) {
                // The label shows the full tag count while the grid shows at most six, e.g. 9 tags
                // give a label of 9 and a grid of the first 6.
                mTvScopeTag.setText(getString(R.string.text_mall_scope_tag, scopeTagList.size()));

                List scopeTagTopList = new ArrayList<>();
                if (scopeTagList.size() > 6) {
                    for (int i = 0; i < 6; i++) {
                        scopeTagTopList.add(scopeTagList.get(i));
                    }
                    scopeTagAdapter.setNewData(scopeTagTopList);
                } else {
                    scopeTagAdapter.setNewData(scopeTagList);
                }
                mRvScopeTag.setVisibility(View.VISIBLE);
                mTvTagEmpty.setVisibility(View.GONE);
            } else {
                mTvScopeTag.setText(getString(R.string.text_mall_scope_tag, 0));
                mRvScopeTag.setVisibility(View.GONE);
                mTvTagEmpty.setVisibility(View.VISIBLE);
            }

            mTvSeller.setText(getString(R.string.text_mall_seller, goods.getStore_name()));
            // 品牌
            mTvBrand.setText(goods.getBrand());
            String default_device = goods.getDefault_device();
            // An empty default device leaves the scope text as the layout or an earlier load set
            // it.
            if (!TextUtils.isEmpty(default_device)) {
                mTvScope.setText(default_device);
            }
            mTvStandard.setText(goods.getSpecifications());
            mTvInstructions.setText(goods.getInstructions());
        }
    }

    // resolves the resource id in an <img src> of the goods name
    Drawable getImageDrawable(String source) {
        // source is the decimal resource id built in onResult; any other src makes parseInt throw
        // NumberFormatException.
        int resId = Integer.parseInt(source);
        Drawable drawable = getResources().getDrawable(resId);
        // Bounds start 5 px above the baseline and add 10 px to each size, e.g. a 40x40 drawable
        // gets (0, -5, 50, 45), so it is 50 wide and 50 tall.
        drawable.setBounds(0, -5, drawable.getIntrinsicWidth() + 10, drawable.getIntrinsicHeight() + 5);
        return drawable;
    }

    @Override
    public void onFailure() {
        // Only the dialog is closed; no message is shown and goods keeps its previous value.
        closeDialog();
    }

    @OnClick({R.id.add_tag_tv, R.id.apply_assistant_tv, R.id.add_shopping})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_tag_tv:   //添加标签
                if (goods != null) {
                    Navigator.openAddGoodsTag(this, partId, goods.getBrand_id(), false, 0);
                }
                break;
            case R.id.apply_assistant_tv:
                Navigator.openTraderChat(this, true, false);
                break;
            case R.id.add_shopping:         //添加到购物车
                if (goods != null) {
                    addToCart();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the tag screens or the cart reloads the detail.
        if (goodsLoader != null) loadDetail(); // null when opened without extras
        setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Auto-play started in onResult is stopped here, together with the EventBus unregister
        // that matches initData.
        mPapBanner.stopAutoPlay();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(MessageCounter event) {
        // Only type 17 is handled; every other type is ignored.
        switch (event.getType()) {
            case 17:
                setNextMainHasDot(AppPreferences.getInstance().hasNewMsg());
                break;
        }
    }

    private void addToCart() {
        // Loaded once and reused; the listener below is set again on each call and reads goods and
        // the buy count at the time the animation starts.
        if (cartAnimation == null) {
            cartAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_cart);
        }
        cartAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The request is sent as the animation starts, so both run at the same time; goods
                // takes the count from mVBuyNum and is sent as a one-item list.
                List<Goods> goodsList = new ArrayList<>();
                goods.setEditNum(mVBuyNum.getNum());
                goodsList.add(goods);
                // Logged-in users pass null, and guests pass the device id.
                goodsLoader.addToCart(AppPreferences.getInstance().isLogin() ? null : AppPreferences.getInstance().getDeviceId(),
                        goodsList, new SimpleCallback() {
                            @Override
                            public void onResult(Object result, String error, String message) {
                                // result is cast to int, so it must be a non-null Integer; 0 shows
                                // the success toast, and any other code shows the error only if
                                // one was given.
                                int retCode = (int) result;
                                if (retCode == 0) { // 添加商品信息成功
                                    ToastUtils.showResToast(R.string.text_mall_put_in_cart_success);
                                } else {
                                    if (!TextUtils.isEmpty(error)) {
                                        ToastUtils.showToast(error);
                                    }
                                }
                            }

                            @Override
                            public void onFailure() {

                            }
                        });
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is hidden again when the animation ends; it is made visible just before
                // starting at the end of addToCart.
                mIvCartAnimIcon.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mIvCartAnimIcon.setVisibility(View.VISIBLE);
        mIvCartAnimIcon.startAnimation(cartAnimation);
    }
}
