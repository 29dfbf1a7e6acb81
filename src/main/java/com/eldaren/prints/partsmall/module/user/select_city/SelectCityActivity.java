/*
 * Lets the user pick a province, city and district on three linked wheels and returns the choice
 * to the calling screen. On creation the screen parses the bundled city XML into a tree, shows the
 * provinces on the first wheel and fills the other two from the first entries. Turning a wheel
 * rebuilds only the wheels below it and refreshes the cached names. OK returns the concatenated
 * names and the three codes.
 */
package com.eldaren.prints.partsmall.module.user.select_city;

import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.eldaren.prints.partsmall.R;
import com.eldaren.prints.partsmall.module.user.select_city.widget.OnWheelChangedListener;
import com.eldaren.prints.partsmall.module.user.select_city.widget.WheelView;
import com.eldaren.prints.partsmall.module.user.select_city.widget.adapter.ListWheelAdapter;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

public class SelectCityActivity extends FragmentActivity implements View.OnClickListener, OnWheelChangedListener {

    private WheelView provinceWheel;
    private WheelView cityWheel;
    private WheelView districtWheel;

    /**
     * Parsed tree; each wheel index selects a child of the node picked on the wheel above.
     */
    private List<CityModel> provinces;

    protected String cityName;
    protected String provinceName;
    /**
     * Starts as empty text, while the province and city names start as null until data loads.
     */
    protected String districtName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_city);
        // Views must exist before loading, because loadCityData sets adapters on the wheels.
        initViews();
        loadCityData();
    }

    private void initViews() {
        provinceWheel = findViewById(R.id.id_province_wv);
        cityWheel = findViewById(R.id.id_city_wv);
        districtWheel = findViewById(R.id.id_district_wv);
        provinceWheel.addChangingListener(this);
        cityWheel.addChangingListener(this);
        districtWheel.addChangingListener(this);
        findViewById(R.id.select_cancel_btn).setOnClickListener(this);
        findViewById(R.id.select_ok_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A code stays 0 when its wheel has no valid selection, for example a province with no
        // cities.
        int provinceCode = 0;
        int cityCode = 0;
        int districtCode = 0;
        switch (v.getId()) {
            case R.id.select_cancel_btn:
                finish();
                break;
            case R.id.select_ok_btn:
                CityModel proCityModel = provinces.get(provinceWheel.getCurrentItem());
                provinceCode = proCityModel.getCode();

                List<CityModel> cities = proCityModel.getChildren();
                final int cityWPosition = cityWheel.getCurrentItem();
                // Bounds checks guard against an empty city or district wheel, where the current
                // item does not match an entry.
                if (cityWPosition >= 0 && cityWPosition < cities.size()) {
                    CityModel cityModel = cities.get(cityWPosition);
                    cityCode = cityModel.getCode();
                    List<CityModel> districts = cityModel.getChildren();
                    final int districtWPosition = districtWheel.getCurrentItem();
                    if (districtWPosition >= 0 && districtWPosition < districts.size()) {
                        districtCode = districts.get(districtWPosition).getCode();
                    }
                }

                // The text uses the cached names kept in step by the update methods, not lookups
                // at the current wheel positions.
                String cityStr = provinceName + cityName + districtName;
                Intent intent = new Intent();
                intent.putExtra("return_extra_city_str", cityStr);
                intent.putExtra("return_extra_province_code", provinceCode);
                intent.putExtra("return_extra_city_code", cityCode);
                intent.putExtra("return_extra_district_code", districtCode);
                // Callers read the result from these four extra keys.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    private void loadCityData() {

        AssetManager assets = getAssets();
        try {
            // The file is read from the app's assets and parsed in full on the main thread before
            // the wheels are filled.
            InputStream inputStream = assets.open("city_info.xml");
            SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
            CityXmlHandler cityXmlHandler = new CityXmlHandler();
            parser.parse(inputStream, cityXmlHandler);
            // The stream is closed only when parsing succeeds.
            inputStream.close();

            provinces = cityXmlHandler.getProvinces();
            // Seeds the names from the first province, its first city and that city's first
            // district.
            if (!(provinces == null || provinces.isEmpty())) {
                provinceName = provinces.get(0).getName();
                List<CityModel> cities = provinces.get(0).getChildren();
                if (!(cities == null || cities.isEmpty())) {
                    cityName = cities.get(0).getName();
                    List<CityModel> districts = cities.get(0).getChildren();
                    districtName = districts.get(0).getName();
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }

        provinceWheel.setViewAdapter(new ListWheelAdapter<>(this, provinces));
        provinceWheel.setVisibleItems(7);
        cityWheel.setVisibleItems(7);
        districtWheel.setVisibleItems(7);
        // updateCities already calls updateDistricts, so the districts are rebuilt twice here.
        updateCities();
        updateDistricts();
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds cities and, through them, districts. A city change rebuilds
        // only districts. A district change just refreshes the cached district name.
        if (wheel == provinceWheel) {
            updateCities();
        } else if (wheel == cityWheel) {
            updateDistricts();
        } else if (wheel == districtWheel) {
            CityModel cityModel = provinces.get(provinceWheel.getCurrentItem());
            CityModel city = cityModel.getChildren().get(cityWheel.getCurrentItem());
            districtName = city.getChildren().get(districtWheel.getCurrentItem()).getName();
        }
    }

    private void updateCities() {

        int pCurrent = provinceWheel.getCurrentItem();
        CityModel proCity = provinces.get(pCurrent);
        provinceName = proCity.getName();
        List<CityModel> cities = proCity.getChildren();
        if (null == cities || cities.size() == 0) {
            cityName = "";
            districtName = "";
        }
        // Resetting the city wheel to 0 means a new province always starts at its first city.
        cityWheel.setViewAdapter(new ListWheelAdapter<>(this, proCity.getChildren()));
        cityWheel.setCurrentItem(0);
        updateDistricts();
    }

    private void updateDistricts() {
        int currentItem = cityWheel.getCurrentItem();

        CityModel cityModel = provinces.get(provinceWheel.getCurrentItem());
        List<CityModel> cities = cityModel.getChildren();

        // When the province has no cities, the else branch clears the city name and empties the
        // district wheel.
        if (!(currentItem < 0 || currentItem >= cities.size())) {
            CityModel city = cityModel.getChildren().get(currentItem);
            cityName = city.getName();

            List<CityModel> districts = city.getChildren();

            // This substitute list is only used for the name check below.
            if (districts == null) {
                districts = new ArrayList<>();
            }

            districtWheel.setViewAdapter(new ListWheelAdapter<>(this, city.getChildren()));
            districtWheel.setCurrentItem(0);

            // A city with no districts yields an empty district name, so the returned text ends at
            // the city name.
            if (districts.size() == 0) {
                districtName = "";
            } else {
                districtName = districts.get(0).getName();
            }
        } else {
            cityName = "";
            districtWheel.setViewAdapter(new ListWheelAdapter<>(this, new ArrayList<CityModel>()));
            districtWheel.setCurrentItem(0);
        }
    }

}
