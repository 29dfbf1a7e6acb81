/*
 * Shows brands as rows, each with a logo, a name and a click target. convert casts every item to
 * Brand and hands it to bindBrand. A click reports the row's position to the optional listener and
 * then opens the goods list filtered by that brand.
 */
package com.eldaren.prints.partsmall.module.home;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.Brand;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.helper.Navigator;

import java.util.List;

public class BrandAdapter extends BaseQuickAdapter {

    private ImageLoader imageLoader;
    private Context context;
    /**
     * Optional; while it is null, a click only navigates.
     */
    private OnBrandSelectListener listener = null;

    public BrandAdapter(Context context, List<Brand> brandList) {
        super(R.layout.item_brand, brandList);
        this.context = context;
        imageLoader = ImageLoader.getInstance();
    }

    public void setListener(OnBrandSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Every item in the list must be a Brand, or the cast throws ClassCastException.
     */
    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object brand) {
        bindBrand(baseViewHolder, (Brand) brand);
    }

    protected void bindBrand(BaseViewHolder baseViewHolder, Brand brand) {
        ImageView iv_brand_icon = baseViewHolder.getView(R.id.iv_brand_logo);
        imageLoader.loadImageWithPlaceholder(brand.getIcon(), iv_brand_icon, R.mipmap.icon_brand_default, R.mipmap.icon_brand_default);
        baseViewHolder.setText(R.id.tv_brand_name, brand.getName());
        baseViewHolder.getView(R.id.ll_brand).setOnClickListener(view -> onBrandClick(baseViewHolder, brand, view));
    }

    /**
     * The position is read when the click happens, not captured at bind time, so it follows later
     * moves of the row. The listener hears of it before the goods list opens.
     */
    void onBrandClick(BaseViewHolder baseViewHolder, Brand brand, View view) {
        if (listener != null)
            listener.onBrandSelected(baseViewHolder.getAdapterPosition());
        Navigator.openGoodsListByBrand(context, brand.getId(), brand.getName());
    }

    public interface OnBrandSelectListener {
        void onBrandSelected(int position);
    }
}
