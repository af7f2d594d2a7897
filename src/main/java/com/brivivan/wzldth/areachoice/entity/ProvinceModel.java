/*
 * Holds one province's id, name and city list, set once through the constructor with no setters;
 * the city list is stored as passed and getCityList returns that same list, so changes made to it
 * elsewhere show through this model.
 */
package com.brivivan.wzldth.areachoice.entity;

import java.util.List;

/**
 * A province (area_id, area_name) with its cities.
 */
public class ProvinceModel {
    private int areaId;
    private String areaName;
    private List<CityModel> cityList;

    public ProvinceModel(int areaId, String areaName, List<CityModel> cityList) {
        this.areaId = areaId;
        this.areaName = areaName;
        this.cityList = cityList;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public List<CityModel> getCityList() {
        return cityList;
    }
}
