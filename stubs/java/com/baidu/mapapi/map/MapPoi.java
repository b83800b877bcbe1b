// Replaces the Baidu map SDK's MapPoi: a labelled point of the base map. The stand-in's base map
// has no labelled points, so OnMapClickListener.onMapPoiClick is never called; the type is part of
// that listener's signature.
package com.baidu.mapapi.map;

public final class MapPoi {

    private MapPoi() {
    }
}
