/*
 * Profile holder filled by Gson. The identity fields uid, name, phone, email and av have setters.
 * The address and order counters have only getters, so they change only when a new reply is
 * parsed. Missing keys leave the counters at 0 and the text at null.
 */
package com.eldaren.prints.partsmall.entity.user;

/**
 * A user's profile: the current user (replies of get_user_info / get_info, table t_user_info) or a
 * chat contact (table t_contacts_info). Gson reads it from the top level of the reply, so the field
 * names are the JSON keys. av is the avatar image URL.
 */
public class MineInfo {

    /**
     * 0 when the reply has no uid.
     */
    private int uid;
    private String name;
    private String phone;
    private String email;
    private String av;
    /**
     * Counts exactly as the server reports them; nothing here recomputes them or keeps them in
     * step with orders or the cart.
     */
    private int address_num;
    private int wait_pay_num;
    private int wait_deliver_num;
    private int wait_receive_num;
    private int all_order_num;
    private int shopping_cart_num;

    /**
     * Gson calls this constructor when it creates instances.
     */
    public MineInfo() {
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAv() {
        return av;
    }

    public void setAv(String av) {
        this.av = av;
    }

    public int getAddress_num() {
        return address_num;
    }

    public int getWait_pay_num() {
        return wait_pay_num;
    }

    public int getWait_deliver_num() {
        return wait_deliver_num;
    }

    public int getWait_receive_num() {
        return wait_receive_num;
    }

    public int getAll_order_num() {
        return all_order_num;
    }

    public int getShopping_cart_num() {
        return shopping_cart_num;
    }

}
