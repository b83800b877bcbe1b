// Replaces the Baidu search SDK's PoiResult: one page of places found in a city.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    /**
     * An empty page becomes an answer whose getAllPoi() is null, as for "no result".
     */
    PoiResult(List<PoiInfo> page) {
        allPoi = page.isEmpty() ? null : page;
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
