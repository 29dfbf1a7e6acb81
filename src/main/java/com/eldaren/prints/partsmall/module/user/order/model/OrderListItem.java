/*
 * Models one order of the order list in three nested levels: the order with its number and amount
 * in cents, one group of goods per seller, and the part lines in each group with a unit price and
 * a count. The classes only hand their fields back and never set or check them, so a list that was
 * never filled comes back as null and callers must guard for it.
 */
package com.eldaren.prints.partsmall.module.user.order.model;

import java.util.List;

/**
 * One row of the order list ("order_list" of get_order_list). Field names are the JSON keys.
 */
public class OrderListItem {

    private String order_number;            // order number
    private long price;                     // order amount in cents
    private List<OrderInfoBean> order_info; // goods grouped by seller

    public String getOrder_number() {
        return order_number;
    }

    public long getPrice() {
        return price;
    }

    public List<OrderInfoBean> getOrder_info() {
        return order_info;
    }

    /**
     * The goods of one seller in the order.
     */
    public static class OrderInfoBean {

        private String seller_name;
        private List<PartListBean> part_list;

        public String getSeller_name() {
            return seller_name;
        }

        public List<PartListBean> getPart_list() {
            return part_list;
        }

        /**
         * One part line: name, unit price in cents and count.
         */
        public static class PartListBean {

            private String name;
            /**
             * Unit price in cents, so a line's amount is price times num; for example 1250 times 3
             * gives 3750.
             */
            private long price;
            private int num;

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
}
