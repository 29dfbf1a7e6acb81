/*
 * Binds brand filter entries into grid cells that show a logo, a name and a background marking
 * selection. Each bind attaches a fresh BrandClickListener tied to that entry and cell, so a tap
 * changes the background directly without a rebind. setNewData keeps the list so that
 * resetSelection can clear every entry and rebind all cells.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBase;
import com.eldaren.prints.partsmall.entity.goods.GoodsFilterBrandEntry;
import com.eldaren.prints.partsmall.helper.ImageLoader;

import java.util.List;

public class BrandSelectAdapter extends BaseQuickAdapter {

    private List<GoodsFilterBrandEntry> brands;

    public BrandSelectAdapter(List<GoodsFilterBrandEntry> list) {
        super(R.layout.item_brand_select, list);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertBrand(helper, (GoodsFilterBrandEntry) item);
    }

    protected void convertBrand(BaseViewHolder helper, GoodsFilterBrandEntry filter) {
        ImageView iv = helper.getView(R.id.iv_brand_logo);
        ImageLoader.getInstance().loadImageWithPlaceholder(filter.getIcon(), iv, R.mipmap.icon_mall_goods_default,
                R.mipmap.icon_mall_goods_default);
        helper.setText(R.id.tv_brand_name, filter.getBrand_name());
        View llBrand = helper.getView(R.id.ll_brand);
        // Shows the stored selection at bind time; later taps are drawn by the click listener
        // instead.
        llBrand.setBackgroundResource(filter.isSelect() ? R.drawable.bg_grid_item_down : R.drawable.bg_grid_item_up);
        llBrand.setOnClickListener(BrandClickListener.create(filter, llBrand));
    }

    @Override
    protected View getItemView(int layoutResId, ViewGroup parent) {
        return mLayoutInflater.inflate(layoutResId, null, false);
    }

    @Override
    public void setNewData(List data) {
        super.setNewData(data);
        // brands is assigned only here and not in the constructor, so resetSelection needs
        // setNewData to have run first.
        brands = data;
    }

    public void resetSelection() {
        for (GoodsFilterBase brand : brands) {
            brand.resetSelect();
        }
        setNewData(brands);
    }
}
