// Replaces the Baidu search SDK's PoiSearch: a city search over the stand-in's place table, its
// answer handed to the listener on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceTable;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Matches the keyword against the names and addresses of the option's city and delivers the
     * asked page. Returns false once destroyed.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed) {
            return false;
        }
        List<PoiInfo> found = PlaceTable.find(option.keyword, option.city);
        int from = (option.pageNum - 1) * option.pageCapacity;
        List<PoiInfo> pageItems = new ArrayList<>();
        for (int i = from; i < found.size() && i < from + option.pageCapacity; i++) {
            pageItems.add(found.get(i));
        }
        final PoiResult result = new PoiResult(pageItems);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Drops answers not yet delivered; later searches are refused.
     */
    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }
}
