// Replaces the Baidu search SDK's PoiCitySearchOption: keyword, city and page of a city search.
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {
    String keyword;
    String city;
    /** Pages count from 1. */
    int pageNum;
    int pageCapacity;

    public PoiCitySearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    public PoiCitySearchOption city(String city) {
        this.city = city;
        return this;
    }

    public PoiCitySearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }

    public PoiCitySearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }
}
