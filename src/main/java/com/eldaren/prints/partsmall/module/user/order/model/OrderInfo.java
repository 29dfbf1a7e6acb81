/*
 * Mirrors the order detail reply as nested read-only beans: the receiver, the buyer, unshipped
 * goods grouped by seller, and shipped packages, each with its part lines. There are no setters,
 * so each value is only what was filled in from the reply; a missing key leaves the Java default,
 * null for strings and lists and 0 for numbers.
 */
package com.eldaren.prints.partsmall.module.user.order.model;

import java.util.List;

/**
 * Order detail, the whole reply of get_order_info. Field names are the JSON keys; money is in
 * cents.
 */
public class OrderInfo {

    private int order_status;                               // order status
    private String order_number;                            // order number
    private String create_time;                             // time the order was placed
    /**
     * A long in cents, so 12345 means 123.45.
     */
    private long total_price;                               // subtotal
    private long express_price;                             // freight
    /**
     * Order-level text, separate from the per-seller and per-package logistics text in the nested
     * beans.
     */
    private String order_trace_info;                        // order-level logistics text
    private OrdersDeliveryAddressBean orders_delivery_address; // receiver
    private BuyerBean buyer;                                // buyer
    /**
     * Null, not an empty list, when the key is absent.
     */
    private List<OrderInfoBean> order_info;                 // goods not shipped yet, by seller
    /**
     * Null, not an empty list, when the key is absent; one entry per package.
     */
    private List<OrderDeliverInfoBean> order_deliver_info;  // shipped packages

    public int getOrder_status() {
        return order_status;
    }

    public String getOrder_number() {
        return order_number;
    }

    public String getCreate_time() {
        return create_time;
    }

    /**
     * Cents; divide by 100 for display, so 2590 becomes 25.90.
     */
    public long getTotal_price() {
        return total_price;
    }

    /**
     * Cents, like the subtotal.
     */
    public long getExpress_price() {
        return express_price;
    }

    public String getOrder_trace_info() {
        return order_trace_info;
    }

    public OrdersDeliveryAddressBean getOrders_delivery_address() {
        return orders_delivery_address;
    }

    public BuyerBean getBuyer() {
        return buyer;
    }

    public List<OrderInfoBean> getOrder_info() {
        return order_info;
    }

    public List<OrderDeliverInfoBean> getOrder_deliver_info() {
        return order_deliver_info;
    }

    /**
     * Receiver details as stored with the order.
     */
    public static class OrdersDeliveryAddressBean {

        private String name;
        private String phone;
        private String address;

        public String getName() {
            return name;
        }

        public String getPhone() {
            return phone;
        }

        public String getAddress() {
            return address;
        }
    }

    public static class BuyerBean {

        private String name;

        public String getName() {
            return name;
        }
    }

    /**
     * Goods of one seller that are not in a package yet.
     */
    public static class OrderInfoBean {

        /**
         * Logistics text for this seller's group, separate from the order-level text.
         */
        private String order_trace_info;
        private String seller_name;
        /**
         * Null when the key is absent.
         */
        private List<PartListBean> part_list;

        public String getOrder_trace_info() {
            return order_trace_info;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public List<PartListBean> getPart_list() {
            return part_list;
        }
    }

    /**
     * One shipped package. delivery_status 1 means it can still be confirmed as received.
     */
    public static class OrderDeliverInfoBean {

        private String orders_separate_number;  // package number
        private String express_info;            // logistics text
        /**
         * A plain int, 0 when the key is absent; this class gives no value a meaning beyond the
         * note above.
         */
        private int delivery_status;
        private String seller_name;
        /**
         * Null when the key is absent.
         */
        private List<PartListBean> part_list;

        public String getOrders_separate_number() {
            return orders_separate_number;
        }

        public String getExpress_info() {
            return express_info;
        }

        public int getDelivery_status() {
            return delivery_status;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public List<PartListBean> getPart_list() {
            return part_list;
        }
    }

    /**
     * One goods line: part id, image URL, name, unit price in cents and count.
     */
    public static class PartListBean {

        /**
         * 0 when the key is absent.
         */
        private int id;
        private String av;
        private String name;
        /**
         * price × num gives the line amount in cents, so 1500 × 3 = 4500.
         */
        private long price;
        /**
         * 0 when the key is absent, which makes the line amount 0.
         */
        private int num;

        public int getId() {
            return id;
        }

        public String getAv() {
            return av;
        }

        public String getName() {
            return name;
        }

        public long getPrice() {
            return price;
        }

        public int getNum() {
            return num;
        }
    }
}
