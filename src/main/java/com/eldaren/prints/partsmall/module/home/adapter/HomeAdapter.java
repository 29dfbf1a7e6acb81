/*
 * Renders the home screen as a list of Modular rows of three kinds: an ad block with an
 * auto-playing banner and three news marquees, a recommended-brand strip, and a classification
 * entry. bindItem picks a branch from the row's view type and wires clicks to handleAdClick,
 * trackBrandClick and onTypeTopClick. Those log analytics events through AnalyticsUtils and start
 * other screens with the stored context. onTypeTopClick launches BrandMoreActivity with the extras
 * that activity reads in initData.
 */
package com.eldaren.prints.partsmall.module.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.Brand;
import com.eldaren.prints.partsmall.entity.home.AdInfo;
import com.eldaren.prints.partsmall.entity.home.HomeNews;
import com.eldaren.prints.partsmall.entity.home.Modular;
import com.eldaren.prints.partsmall.entity.home.TypeTopInfo;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.module.home.BrandAdapter;
import com.eldaren.prints.partsmall.module.home.activity.BrandMoreActivity;
import com.eldaren.prints.partsmall.utils.AnalyticsUtils;
import com.eldaren.prints.partsmall.utils.DisplayUtils;
import com.eldaren.prints.partsmall.widget.PrintsAutoPlay;
import com.eldaren.prints.partsmall.widget.UpMarqueeView;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends BaseMultiItemQuickAdapter {

    /**
     * Used for inflating rows, reading display metrics, logging analytics events and starting
     * every activity launched from this adapter.
     */
    private Context context;

    /**
     * The Modular types paired with layouts here are the same ones bindItem switches on, so
     * changing one means changing the other.
     */
    public HomeAdapter(Context context, List<Modular> data) {
        super(data);
        this.context = context;
        addItemType(Modular.TYPE_LOOP_AD, R.layout.item_home_ad);
        addItemType(Modular.TYPE_RECOMMEND_BRAND, R.layout.item_home_recommend_brand);
        addItemType(Modular.TYPE_CLASSIFICATION_ENTRY, R.layout.item_home_classification_entry);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        // Every element of the data list must be a Modular, otherwise this cast throws
        // ClassCastException.
        bindItem(helper, (Modular) item);
    }

    protected void bindItem(BaseViewHolder helper, Modular item) {
        // Any other type falls to default and binds nothing.
        int viewType = helper.getItemViewType();
        switch (viewType) {
            case Modular.TYPE_LOOP_AD:// 广告条目
                PrintsAutoPlay pap_iv = helper.getView(R.id.pap_iv);
                pap_iv.setDefaultImage(R.mipmap.icon_mall_goods_default);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) pap_iv.getLayoutParams();
                // The banner height is two fifths of the screen width. On a 1080 px wide display
                // that is 1080 * 2 / 5 = 432 px. Multiplying before dividing keeps the integer
                // division from dropping the fraction early.
                params.height = DisplayUtils.getDisplayMetrics(context).widthPixels * 2 / 5;
                pap_iv.setLayoutParams(params);
                pap_iv.setDefaultImage(R.mipmap.home_banner_default);
                List<AdInfo> adInfos = item.getAdInfos();
                if (adInfos != null && adInfos.size() > 0) {
                    // URLs are copied in list order, so banner page k shows adInfos[k - 1], which
                    // is the mapping handleAdClick relies on.
                    String[] urls = new String[adInfos.size()];
                    for (int i = 0, size = adInfos.size(); i < size; i++) {
                        urls[i] = adInfos.get(i).getPicUrl();
                    }
                    pap_iv.setImagesUrl(urls);
                    pap_iv.startAutoPlay();
                }
                // The click listener is only attached when ads exist, so with no ads, taps on the
                // banner reach no handler here.
                if (adInfos != null && adInfos.size() > 0) {
                    pap_iv.setPrintsOnClickListener(new PrintsAutoPlay.OnPageClickListener() {
                        @Override
                        public void onPageClick(View view, int pos) {
                            handleAdClick(adInfos, view, pos);
                        }
                    });
                }

                UpMarqueeView upMarqueeView1 = helper.getView(R.id.up_marquee_view1);
                UpMarqueeView upMarqueeView2 = helper.getView(R.id.up_marquee_view2);
                UpMarqueeView upMarqueeView3 = helper.getView(R.id.up_marquee_view3);
                // All three marquees are fed from this one news list, each shifted one item
                // further than the previous one.
                List<HomeNews> homeNews = item.getHomeNews();
                if (homeNews != null && homeNews.size() > 0) {
                    int size = homeNews.size();
                    List<View> views1 = new ArrayList<>();
                    List<View> views2 = new ArrayList<>();
                    List<View> views3 = new ArrayList<>();
                    // Each pass inflates three rows. Row i of marquee n shows item (i + n - 1) mod
                    // size. With 3 items, marquee 1 gets 0,1,2, marquee 2 gets 1,2,0 and marquee 3
                    // gets 2,0,1.
                    for (int i = 0; i < size; i++) {
                        View moreView = LayoutInflater.from(context)
                                .inflate(R.layout.item_up_marquee_view, null, false);
                        TextView brand1 = moreView.findViewById(R.id.tv_up_marquee_logo_brand);
                        TextView logo1 = moreView.findViewById(R.id.tv_up_marquee_logo_order);
                        TextView message1 = moreView.findViewById(R.id.tv_up_marquee_msg);

                        View moreView2 = LayoutInflater.from(context)
                                .inflate(R.layout.item_up_marquee_view, null, false);
                        TextView brand2 = moreView2.findViewById(R.id.tv_up_marquee_logo_brand);
                        TextView logo2 = moreView2.findViewById(R.id.tv_up_marquee_logo_order);
                        TextView message2 = moreView2.findViewById(R.id.tv_up_marquee_msg);

                        View moreView3 = LayoutInflater.from(context)
                                .inflate(R.layout.item_up_marquee_view, null, false);
                        TextView brand3 = moreView3.findViewById(R.id.tv_up_marquee_logo_brand);
                        TextView logo3 = moreView3.findViewById(R.id.tv_up_marquee_logo_order);
                        TextView message3 = moreView3.findViewById(R.id.tv_up_marquee_msg);

                        bindNews(logo1, brand1, message1, homeNews.get(i));
                        views1.add(moreView);

                        // With a single item, marquees 2 and 3 receive empty lists; with two items
                        // only marquee 3 does.
                        if (size > 1) {
                            // Both branches of the ternary pick the same index, since (i + 1) %
                            // size equals i + 1 whenever i + 1 < size. With 2 items, i = 1 wraps
                            // to item 0.
                            bindNews(logo2, brand2, message2, i + 1 < size ? homeNews.get(i + 1) : homeNews.get((i + 1) % size));
                            views2.add(moreView2);
                        }

                        if (size > 2) {
                            bindNews(logo3, brand3, message3, i + 2 < size ? homeNews.get(i + 2) : homeNews.get((i + 2) % size));
                            views3.add(moreView3);
                        }

                    }
                    // These calls run only when news exists; with null or empty news the marquees
                    // are not touched during this bind.
                    upMarqueeView1.setViews(views1);
                    upMarqueeView2.setViews(views2);
                    upMarqueeView3.setViews(views3);
                }

                break;
            case Modular.TYPE_RECOMMEND_BRAND:// 推荐品牌
                if (item.getBrandWrapperInfo() != null) {
                    List<Brand> list = item.getBrandWrapperInfo().getBrands();
                    if (list != null && list.size() > 0) {
                        RecyclerView recyclerBrand = helper.getView(R.id.recyclerview_recommend_brand);
                        recyclerBrand.setHasFixedSize(true);
                        // A new BrandAdapter is built on every bind from this row's brand list.
                        BrandAdapter adapter = new BrandAdapter(context, list);
                        adapter.setListener(new BrandAdapter.OnBrandSelectListener() {
                            @Override
                            public void onBrandSelected(int position) {
                                // position is the brand's index in the strip; trackBrandClick logs
                                // only positions 0 to 5.
                                trackBrandClick(position);
                            }
                        });
                        recyclerBrand.setAdapter(adapter);
                    }
                }

                break;
            case Modular.TYPE_CLASSIFICATION_ENTRY:// 配件类型入口
                final TypeTopInfo typeTopInfo = item.getTypeTopInfo();
                if (typeTopInfo != null) {
                    helper.setText(R.id.tv_home_classification_entry_name, typeTopInfo.getName())
                            .setText(R.id.tv_home_classification_entry_more, typeTopInfo.getTitle())
                            .addOnClickListener(R.id.tv_home_classification_entry_more);

                    helper.getView(R.id.ll_classify).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTypeTopClick(typeTopInfo, v);
                        }
                    });
                }
                break;
            default:
                break;
        }
    }

    /**
     * pos is 1-based: pos 1 reads adInfos.get(0) and logs the banner1 event. The ad's type picks
     * the action. Type 1 opens goods detail with mark parsed as the part id. Type 2 opens mark in
     * a web view. Type 3 opens the goods list for mfId and mfName, but only when mark parses to 2.
     * Any other type opens nothing but the click is still logged.
     */
    void handleAdClick(List adInfos, View view, int pos) {
        AdInfo adInfo = (AdInfo) adInfos.get(pos - 1);
        switch (adInfo.getType()) {
            case 1:
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // mark must be an integer string here, otherwise Integer.parseInt throws
                // NumberFormatException before any screen opens.
                intent.putExtra("extra_part_id", Integer.parseInt(adInfo.getMark()));
                context.startActivity(intent);
                break;
            case 2:
                Navigator.openWebView(context, adInfo.getMark(), null, false);
                break;
            case 3:
                switch (Integer.parseInt(adInfo.getMark())) {
                    case 2:
                        Navigator.openGoodsListByBrand(context, adInfo.getMfId(), adInfo.getMfName());
                        break;
                }
                break;
            default:
                break;
        }
        // Only banner pages 1 to 5 have an event name; clicks on later pages are not logged.
        switch (pos) {
            case 1:
                AnalyticsUtils.onEvent(context, "prints_mall_tab_banner1_click_count");
                break;
            case 2:
                AnalyticsUtils.onEvent(context, "prints_mall_tab_banner2_click_count");
                break;
            case 3:
                AnalyticsUtils.onEvent(context, "prints_mall_tab_banner3_click_count");
                break;
            case 4:
                AnalyticsUtils.onEvent(context, "prints_mall_tab_banner4_click_count");
                break;
            case 5:
                AnalyticsUtils.onEvent(context, "prints_mall_tab_banner5_click_count");
                break;
            default:
                break;
        }
    }

    /**
     * Logs an event only for the first two entries (pos 0 and 1), then opens BrandMoreActivity for
     * any entry.
     */
    void onTypeTopClick(TypeTopInfo info, View view) {
        switch (info.getPos()) {
            case 0:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_more1_click_count");
                break;
            case 1:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_more2_click_count");
                break;
            default:
                break;
        }
        Intent intent = new Intent(context, BrandMoreActivity.class);
        Bundle args = new Bundle();
        // Key names and value types must match what BrandMoreActivity.initData reads. The entry id
        // becomes its device type for the brand load, and the name becomes its title.
        args.putInt("key_device_type", info.getId());
        args.putString("key_type_top_name", info.getName());
        intent.putExtras(args);
        context.startActivity(intent);
    }

    /**
     * position is 0-based. Positions 0 to 5 map to the brand1 through brand6 events, and any other
     * position logs nothing.
     */
    void trackBrandClick(int position) {
        switch (position) {
            case 0:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand1_click_count");
                break;
            case 1:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand2_click_count");
                break;
            case 2:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand3_click_count");
                break;
            case 3:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand4_click_count");
                break;
            case 4:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand5_click_count");
                break;
            case 5:
                AnalyticsUtils.onEvent(HomeAdapter.this.context, "prints_mall_brand6_click_count");
                break;
            default:
                break;
        }
    }

    /**
     * Type 0 shows the order logo and hides the brand logo, and every other type does the reverse,
     * so exactly one of the two is visible after each call. The message always gets the news
     * description.
     */
    private void bindNews(TextView logo, TextView logoBrand, TextView message, HomeNews homeNews) {
        if (homeNews.getType() == 0) {
            logo.setVisibility(View.VISIBLE);
            logoBrand.setVisibility(View.GONE);
        } else {
            logo.setVisibility(View.GONE);
            logoBrand.setVisibility(View.VISIBLE);
        }
        message.setText(homeNews.getDesc());
    }
}
