/*
 * Binds goods into list rows showing image, name, store, sales, price and stock, and opens the
 * detail screen when a row is tapped. Original parts get an inline icon before the name. The HTML
 * carries the drawable resource id as the image source, and HtmlImageGetter turns it back into a
 * drawable through getImageDrawable. Row clicks go through GoodsClickListener to onGoodsClick.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.entity.goods.Goods;
import com.eldaren.prints.partsmall.helper.ImageLoader;
import com.eldaren.prints.partsmall.module.goods.GoodsDetailActivity;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

import java.util.List;

public class GoodsListAdapter extends BaseQuickAdapter {

    private Context context;

    public GoodsListAdapter(Context context,  List<Goods> list) {
        super(R.layout.item_goods_list, list);
        this.context = context;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertGoods(helper, (Goods) item);
    }

    protected void convertGoods(BaseViewHolder helper, Goods goods) {
        ImageLoader.getInstance().loadImageWithPlaceholder(goods.getPart_av(), (ImageView) helper.getView(R.id.iv_goods),
                R.mipmap.icon_mall_goods_default, R.mipmap.icon_mall_goods_default);
        helper.getView(R.id.rl_item_goods_list).setOnClickListener(GoodsClickListener.create(this, goods));
        TextView tvName = helper.getView(R.id.tv_goods_name);
        if (goods.isOriginal()) {
            // The image source is a drawable resource id, resolved by the image getter
            tvName.setText(Html.fromHtml("<img src=\"" + R.mipmap.icon_goods_original + "\" />\t" + goods.getPart_name(),
                    HtmlImageGetter.create(this), null));
        } else {
            tvName.setText(goods.getPart_name());
        }
        helper.setText(R.id.tv_store_name, goods.getStore_name());
        helper.setText(R.id.tv_sales, context.getString(R.string.text_mall_goods_list_sales, Integer.toString(goods.getSale_num())));
        helper.setText(R.id.tv_price, ValidationUtils.formatMoney(context, goods.getPrice()));
        // Stock above 999 shows a fixed string instead of the count: 1000 shows that text, while
        // 999 shows "999".
        if (goods.getStock() > 999) {
            helper.setText(R.id.tv_stock, context.getString(R.string.text_mall_goods_list_stock,
                    context.getString(R.string.text_mall_goods_list_stock_most)));
        } else {
            helper.setText(R.id.tv_stock, context.getString(R.string.text_mall_goods_list_stock, Long.toString(goods.getStock())));
        }
    }

    void onGoodsClick(Goods goods, View view) {
        Intent intent = new Intent(context, GoodsDetailActivity.class);
        // Only the part id is passed to the detail activity; no other field of the goods travels
        // with the intent.
        intent.putExtra("extra_part_id", goods.getPart_id());
        context.startActivity(intent);
    }

    Drawable getImageDrawable(String source) {
        // source is the resource id written into the img tag, so parsing it back to an int
        // recovers the drawable; a non-numeric source would make parseInt throw.
        Drawable drawable = context.getResources().getDrawable(Integer.parseInt(source));
        // The bounds are 10 wider and 10 taller than the intrinsic size and start 5 above the
        // origin, so a 40×40 icon gets (0,-5,50,45).
        drawable.setBounds(0, -5, 10 + drawable.getIntrinsicWidth(), 5 + drawable.getIntrinsicHeight());
        return drawable;
    }

}
