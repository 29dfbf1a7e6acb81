/*
 * Gson fills it through the no-argument constructor and the field names. Every field is a plain
 * value with a getter and a setter, and nothing here checks the phone, the address text or the
 * ids.
 */
package com.eldaren.prints.partsmall.entity.user;

import java.io.Serializable;

/**
 * One shipping address of the address book (entries of address_list). Gson field names are the JSON
 * keys. is_default is the server's default mark (1 default, 0 not); address_location is the region text
 * shown before the street. isChosen()/setChosen() is a local "chosen in the list" mark that is never
 * sent to or read from the server.
 */
public class AddressInfo implements Serializable {

    /**
     * 0 when the JSON has no address_id.
     */
    private int address_id;
    private String name;
    private String phone;
    private String address;
    private String address_location;
    /**
     * Kept as an int because Gson's boolean reader does not accept the numbers 0 and 1 the server
     * sends.
     */
    private int is_default;
    /**
     * Region ids default to 0 when the reply omits them.
     */
    private int province_id;
    private int city_id;
    private int district_id;
    /**
     * Starts false on every newly parsed object, so a reloaded list loses any earlier selection.
     */
    private boolean chosen;

    /**
     * Gson calls this constructor when it creates instances.
     */
    public AddressInfo() {
    }

    public int getAddress_id() {
        return address_id;
    }

    public void setAddress_id(int address_id) {
        this.address_id = address_id;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddress_location() {
        return address_location;
    }

    public void setAddress_location(String address_location) {
        this.address_location = address_location;
    }

    public int getIs_default() {
        return is_default;
    }

    public void setIs_default(int is_default) {
        this.is_default = is_default;
    }

    public int getProvince_id() {
        return province_id;
    }

    public void setProvince_id(int province_id) {
        this.province_id = province_id;
    }

    public int getCity_id() {
        return city_id;
    }

    public void setCity_id(int city_id) {
        this.city_id = city_id;
    }

    public int getDistrict_id() {
        return district_id;
    }

    public void setDistrict_id(int district_id) {
        this.district_id = district_id;
    }

    public boolean isChosen() {
        return chosen;
    }

    public void setChosen(boolean chosen) {
        this.chosen = chosen;
    }
}
