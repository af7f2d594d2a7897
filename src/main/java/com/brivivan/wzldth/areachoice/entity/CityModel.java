/*
 * Holds one city's numeric id and display name, both fixed at construction with no setters
 * afterward.
 */
package com.brivivan.wzldth.areachoice.entity;

/**
 * A city (area_id, area_name).
 */
public class CityModel {
    private int areaId;
    private String areaName;

    public CityModel(int areaId, String areaName) {
        this.areaId = areaId;
        this.areaName = areaName;
    }

    public int getAreaId() {
        return areaId;
    }

    public String getAreaName() {
        return areaName;
    }
}
