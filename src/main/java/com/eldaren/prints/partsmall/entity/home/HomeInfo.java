/*
 * Top-level home page reply: decode turns the modular_list array into a list of Modular blocks,
 * and each block decodes its own ads, category header and brand block.
 */
package com.eldaren.prints.partsmall.entity.home;

import com.eldaren.prints.partsmall.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeInfo extends BaseModel {

    public static final String KEY_MODULAR_LIST = "modular_list";
    public static final String KEY_POSITION = "position";

    private List<Modular> modulars;

    public List<Modular> getModulars() {
        return modulars;
    }

    public void setModulars(List<Modular> modulars) {
        this.modulars = modulars;
    }

    @Override
    public void decode(JSONObject jsonObject) {
        JSONArray modularsArray = jsonObject.optJSONArray(KEY_MODULAR_LIST);
        // A missing or empty modular_list leaves modulars unchanged, which is null on a fresh
        // instance, so readers get null rather than an empty list.
        if (null != modularsArray && modularsArray.length() > 0) {
            List<Modular> modulars = new ArrayList<Modular>();
            for (int i = 0, len = modularsArray.length(); i < len; i++) {
                // Blocks keep the array order; the position field that each one decodes is not
                // used to sort them here.
                JSONObject modularObject = modularsArray.optJSONObject(i);
                Modular modular = new Modular();
                modular.decode(modularObject);
                modulars.add(modular);
            }
            this.modulars = modulars;
        }
    }

    @Override
    public JSONObject encode(Object encodeObject) {
        return null;
    }

    @Override
    public String toString() {
        return "HomeInfo{" +
                "modulars=" + modulars +
                '}';
    }
}
