/*
 * Holds one node of the province, city and district tree read from the city XML. Each node keeps
 * its own code, its parent's code and a level marker, and links downward through its children
 * list.
 */
package com.eldaren.prints.partsmall.module.user.select_city;

import java.util.List;

public class CityModel{
    private int code;
    private String name;
    private int parentCode;
    /**
     * CityXmlHandler sets this to 1 for a province, 2 for a city and 3 for a district.
     */
    private int cityType;
    /**
     * Stays null for districts, because only provinces and cities get a list.
     */
    private List<CityModel> children;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParentCode(int parentCode) {
        this.parentCode = parentCode;
    }

    public List<CityModel> getChildren() {
        return children;
    }

    public void setChildren(List<CityModel> children) {
        this.children = children;
    }

    public void setCityType(int cityType) {
        this.cityType = cityType;
    }

    @Override
    public String toString() {
        // The labels differ from the field names: id is the code, pid the parent code and cType
        // the level.
        return "PrintsCityModel{" +
                "id=" + code +
                ", name='" + name + '\'' +
                ", pid=" + parentCode +
                ", cType=" + cityType +
                ", childList=" + children +
                '}';
    }
}
