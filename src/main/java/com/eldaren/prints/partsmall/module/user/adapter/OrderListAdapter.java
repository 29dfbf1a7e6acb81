/*
 * Renders a list of orders that all share one status per adapter. Each row shows the order number,
 * nested seller blocks listing their parts with unit price and quantity, the order total, and
 * status-dependent buttons. Every bind rebuilds the seller and part views from scratch inside the
 * recycled row. Clicks on the row and on the blue button go through small listener objects back to
 * openOrderDetail and onActionClick. The status passed at construction decides which buttons show
 * and what the blue button does.
 */
package com.eldaren.prints.partsmall.module.user.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.helper.Navigator;
import com.eldaren.prints.partsmall.module.user.order.OrderInfoActivity;
import com.eldaren.prints.partsmall.module.user.order.OrderPressActivity;
import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem;
import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem.OrderInfoBean;
import com.eldaren.prints.partsmall.module.user.order.model.OrderListItem.OrderInfoBean.PartListBean;
import com.eldaren.prints.partsmall.utils.ValidationUtils;

import java.util.List;

/**
 * 我的订单列表适配器
 */

public class OrderListAdapter extends BaseAdapter {

    private Context context;
    private List<OrderListItem> orders;
    // 订单状态
    private int status;

    public OrderListAdapter(Context context, List orders, int status) {
        this.context = context;
        this.orders = orders;
        this.status = status;
    }

    /**
     * Replaces the backing list and redraws; null is allowed and gives zero rows.
     */
    public void setOrders(List orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return orders == null ? 0 : orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OrderViewHolder holder;
        // Child views are looked up once per inflated row and kept in the tag for reuse.
        if (convertView == null) {
            holder = new OrderViewHolder();
            convertView = View.inflate(context, R.layout.item_my_order, null);
            holder.rootView = convertView.findViewById(R.id.root);
            holder.orderNumberText = convertView.findViewById(R.id.tv_order_num);
            holder.statusText = convertView.findViewById(R.id.tv_status);
            holder.goodsContainer = convertView.findViewById(R.id.vg_info);
            holder.whiteButton = convertView.findViewById(R.id.tv_white);
            holder.blueButton = convertView.findViewById(R.id.tv_blue);
            holder.moneyText = convertView.findViewById(R.id.tv_money);
            holder.moneyContainer = convertView.findViewById(R.id.vg_money);
            holder.moneyLine = convertView.findViewById(R.id.line_money);
            convertView.setTag(holder);

        } else {
            holder = (OrderViewHolder) convertView.getTag();
        }

        OrderListItem order = orders.get(position);
        // 设置订单信息
        holder.goodsContainer.removeAllViews();
        // The outer container was emptied just above because a recycled row still holds the
        // previous order's seller blocks; a null order_info leaves it empty. One company view is
        // inflated per seller and one part view per part, so the cost of a bind grows with the
        // number of parts.
        List<OrderInfoBean> orderInfo = order.getOrder_info();
        if (orderInfo != null) {
            long moneyTotal = 0;
            for (int i = 0, size = orderInfo.size(); i < size; i++) {
                OrderInfoBean data = orderInfo.get(i);
                View companyOrderView = View.inflate(context, R.layout.item_my_order_company, null);
                TextView companyView = companyOrderView.findViewById(R.id.tv_cname);
                companyView.setText(data.getSeller_name());
                LinearLayout goodsContainer = companyOrderView.findViewById(R.id.vg_goods);
                goodsContainer.removeAllViews();
                List<PartListBean> partList = data.getPart_list();
                if (partList != null) {
                    for (int j = 0, size2 = partList.size(); j < size2; j++) {
                        PartListBean part = partList.get(j);
                        View orderView = View.inflate(context, R.layout.item_my_order_company_good, null);
                        TextView nameText = orderView.findViewById(R.id.tv_gname);
                        TextView priceText = orderView.findViewById(R.id.tv_price);
                        nameText.setText(part.getName());
                        long money = part.getPrice();
                        // Each part line is the formatted unit price, a space, an x and the
                        // quantity, so a count of 3 ends in " x3".
                        String price = ValidationUtils.formatMoney(context, money);
                        int count = part.getNum();
                        priceText.setText(price + " x" + count);
                        goodsContainer.addView(orderView);
                        moneyTotal += money * count;
                    }
                }
                holder.goodsContainer.addView(companyOrderView);
            }
        }

        // 订单金额
        long price = order.getPrice();
        // The total shown is the order's own price field, formatted the same way as the part
        // prices.
        holder.moneyText.setText(ValidationUtils.formatMoney(context, price));
        // 订单号
        String orderNumber = order.getOrder_number();
        // The order number is inserted into the text_order_s format string.
        String orderNumberText = context.getString(R.string.text_order_s, orderNumber);
        holder.orderNumberText.setText(orderNumberText);
        // 按订单状态显示按钮
        switch (status) {
            case 0:
                holder.whiteButton.setVisibility(View.GONE);
                // 联系商家
                holder.blueButton.setVisibility(View.VISIBLE);
                holder.blueButton.setText(R.string.btn_contact_trader);
                holder.statusText.setText(R.string.text_order_status_1);
                holder.statusText.setVisibility(View.GONE);
                holder.moneyContainer.setVisibility(View.VISIBLE);
                holder.moneyLine.setVisibility(View.VISIBLE);
                break;
            // Statuses 1 and 2 differ only in the status text set here. Both show the white button
            // and the track button, and neither one changes the money views.
            case 1:
                holder.whiteButton.setVisibility(View.VISIBLE);
                // 查看物流
                holder.blueButton.setVisibility(View.VISIBLE);
                holder.blueButton.setText(R.string.text_order_track);
                holder.statusText.setText(R.string.text_order_status_2);
                holder.statusText.setVisibility(View.GONE);
                break;
            case 2:
                holder.whiteButton.setVisibility(View.VISIBLE);
                // 查看物流
                holder.blueButton.setVisibility(View.VISIBLE);
                holder.blueButton.setText(R.string.text_order_track);
                holder.statusText.setText(R.string.text_order_status_3);
                holder.statusText.setVisibility(View.GONE);
                break;
            case 3:
                holder.blueButton.setVisibility(View.GONE);
                holder.whiteButton.setVisibility(View.VISIBLE);
                holder.statusText.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Listeners are rebuilt on each bind so that a recycled row acts on the order now shown.
        holder.rootView.setOnClickListener(OrderDetailClickListener.create(this, order));
        holder.blueButton.setOnClickListener(OrderActionClickListener.create(this, order));

        return convertView;
    }

    /**
     * Starts the order detail screen with the order number under key_order_number; the clicked
     * view is not used.
     */
    void openOrderDetail(OrderListItem order, View v) {
        Intent intent = new Intent(context, OrderInfoActivity.class);
        intent.putExtra("key_order_number", order.getOrder_number());
        context.startActivity(intent);
    }

    /**
     * Status 0 opens the trader chat through Navigator, which needs the context to be an Activity
     * or the cast throws ClassCastException. Any other status opens OrderPressActivity with the
     * order number under key_num.
     */
    void onActionClick(OrderListItem order, View v) {
        if (status == 0) {
            Navigator.openTraderChat((Activity) context, true, false);
        } else {
            Intent intent = new Intent(context, OrderPressActivity.class);
            intent.putExtra("key_num", order.getOrder_number());
            context.startActivity(intent);
        }
    }

    /**
     * Cached views of one order row, held in the row's tag.
     */
    private class OrderViewHolder {
        View rootView;
        TextView orderNumberText;
        TextView statusText;
        TextView moneyText;
        LinearLayout goodsContainer;
        TextView whiteButton;
        TextView blueButton;  // 联系商家、查看物流
        View moneyContainer;
        View moneyLine;
    }
}
