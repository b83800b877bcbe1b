// Replaces the Baidu search SDK's PoiResult: one page of places found in a city.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {
    private final List<PoiInfo> allPoi;

    /**
     * An empty page becomes a RESULT_NOT_FOUND answer whose getAllPoi() is null.
     */
    PoiResult(List<PoiInfo> page) {
        if (page == null || page.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            allPoi = null;
        } else {
            error = ERRORNO.NO_ERROR;
            allPoi = page;
        }
    }

    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }
}
