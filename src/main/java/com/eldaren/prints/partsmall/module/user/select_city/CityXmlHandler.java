/*
 * Builds the province, city and district tree from a SAX stream of nested elements. Opening an
 * element creates a node and holds it in the current slot for its level. Closing the element
 * appends that node to the node one level up, or to the province list. The order of elements
 * therefore decides the tree: each district joins the most recently opened city, and each city
 * joins the most recently opened province.
 */
package com.eldaren.prints.partsmall.module.user.select_city;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class CityXmlHandler extends DefaultHandler {

    // 存储解析得到的省份列表
    private List<CityModel> provinces = new ArrayList<>();

    public List<CityModel> getProvinces() {
        return this.provinces;
    }

    /**
     * These start as empty nodes with null children, so a district or city must appear inside its
     * parent element for the add in endElement to find a list.
     */
    CityModel currentProvince = new CityModel();
    CityModel currentCity = new CityModel();
    CityModel currentDistrict = new CityModel();

    @Override
    public void startDocument() {
    }

    @Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            {
        // Elements are matched by qualified name only, and any other element name is ignored in
        // both callbacks.
        if (qName.equals("province")) {
            currentProvince = new CityModel();
            currentProvince.setCityType(1);
            // Attributes are read by position: code at index 0, name at 1 and parent code at 2. A
            // non-numeric code makes Integer.valueOf throw NumberFormatException, which stops the
            // parse.
            currentProvince.setCode(Integer.valueOf(attributes.getValue(0)));
            currentProvince.setName(attributes.getValue(1));
            currentProvince.setParentCode(Integer.valueOf(attributes.getValue(2)));

            currentProvince.setChildren(new ArrayList<CityModel>());
        } else if (qName.equals("city")) {
            currentCity = new CityModel();
            currentCity.setCityType(2);
            currentCity.setCode(Integer.valueOf(attributes.getValue(0)));
            currentCity.setName(attributes.getValue(1));
            currentCity.setParentCode(Integer.valueOf(attributes.getValue(2)));

            currentCity.setChildren(new ArrayList<CityModel>());

        } else if (qName.equals("district")) {
            // Districts get no children list because nothing is nested below them.
            currentDistrict = new CityModel();
            currentDistrict.setCityType(3);
            currentDistrict.setCode(Integer.valueOf(attributes.getValue(0)));
            currentDistrict.setName(attributes.getValue(1));
            currentDistrict.setParentCode(Integer.valueOf(attributes.getValue(2)));
        }

    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // Nodes are attached when they close, not when they open, so a node is complete with all
        // its children before its parent receives it.
        if (qName.equals("district")) {
            currentCity.getChildren().add(currentDistrict);
        } else if (qName.equals("city")) {
            currentProvince.getChildren().add(currentCity);
        } else if (qName.equals("province")) {
            // The list is never cleared, so parsing twice with one handler appends the second
            // document's provinces after the first.
            provinces.add(currentProvince);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
    }
}
