/*
 * Holds one nearby place, its name and its distance, set through the plain setters or the public
 * fields.
 */
package com.jm.jy.bean;

/**
 * 附近地点：名称和距离（POIJson 解析）。
 */
public class POIEntity {

    public String name;
    public double distance;

    public void setName(String name) {
        this.name = name;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }
}
