package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.a.a.b_2;
import com.a.a.a.a.c_2;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBrandEntry;
import com.eldaren.prints.partsmall.helper.ImageLoader;

import java.util.List;

/**
 * Grid of brand tiles. Each tile's background shows the entry's select flag, and a click toggles
 * that flag on the tile itself.
 */
public class BrandSelectAdapter extends b_2 {

    private List<GoodsFilterBrandEntry> brands;

    public BrandSelectAdapter(List<GoodsFilterBrandEntry> list) {
        super(R.layout.item_brand_select, list);
    }

    @Override
    protected void b(c_2 helper, Object item) {
        convertBrand(helper, (GoodsFilterBrandEntry) item);
    }

    protected void convertBrand(c_2 helper, GoodsFilterBrandEntry filter) {
        ImageView iv = (ImageView) helper.d(R.id.iv_brand_logo);
        ImageLoader.getInstance().loadImageWithPlaceholder(filter.getIcon(), iv, R.mipmap.icon_mall_goods_default,
                R.mipmap.icon_mall_goods_default);
        helper.a(R.id.tv_brand_name, filter.getBrand_name());
        View llBrand = helper.d(R.id.ll_brand);
        llBrand.setBackgroundResource(filter.isSelect() ? R.drawable.bg_grid_item_down : R.drawable.bg_grid_item_up);
        llBrand.setOnClickListener(BrandClickListener.create(filter, llBrand));
    }

    @Override
    protected View a(int layoutResId, ViewGroup parent) {
        return d_3.inflate(layoutResId, null, false);
    }

    /**
     * Keeps the list passed in so resetSelection can clear and rebind the same entries.
     */
    @Override
    public void a(List data) {
        super.a(data);
        brands = data;
    }

    /**
     * a(List) must have run first, because brands stays null until then. Clears every entry, then
     * rebinds so the backgrounds redraw.
     */
    public void resetSelection() {
        for (GoodsFilterBase brand : brands) {
            brand.resetSelect();
        }
        a(brands);
    }
}
