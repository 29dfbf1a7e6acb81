/*
 * Passes a tap on a goods row to GoodsListAdapter.onGoodsClick with the Goods captured at bind
 * time, which opens that part's detail screen.
 */
package com.eldaren.prints.partsmall.module.goods.adapter;

import android.view.View;

import com.eldaren.prints.partsmall.entity.goods.Goods;

final class GoodsClickListener implements View.OnClickListener {

    private final GoodsListAdapter adapter;
    private final Goods goods;

    private GoodsClickListener(GoodsListAdapter adapter, Goods goods) {
        this.adapter = adapter;
        this.goods = goods;
    }

    public static View.OnClickListener create(GoodsListAdapter adapter, Goods goods) {
        return new GoodsClickListener(adapter, goods);
    }

    @Override
    public void onClick(View v) {
        adapter.onGoodsClick(goods, v);
    }

}
