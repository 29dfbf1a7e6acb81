/*
 * Holds a shopping cart as two lists of seller groups, one for items in the cart and one for
 * invalid items. Either list stays null until its setter is called.
 */
package com.eldaren.prints.partsmall.entity.cart;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable{
    private List<CartSeller> invalid_part_list;     //失效商品
    private List<CartSeller> part_list;             //购物车商品

    public List<CartSeller> getInvalid_part_list() {
        return invalid_part_list;
    }

    public void setInvalid_part_list(List<CartSeller> invalid_part_list) {
        this.invalid_part_list = invalid_part_list;
    }

    public List<CartSeller> getPart_list() {
        return part_list;
    }

    public void setPart_list(List<CartSeller> part_list) {
        this.part_list = part_list;
    }
}
