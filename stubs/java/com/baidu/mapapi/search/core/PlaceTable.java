// Part of the Baidu search and location SDK stand-in: the small place table (places.json on the
// class path) that the place search, the suggestion search and the device-fix address read.
package com.baidu.mapapi.search.core;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PlaceTable {
    private static List<PoiInfo> places;

    private PlaceTable() {
    }

    /**
     * Places of the city (any city when it is empty) whose name or address contains the keyword,
     * in table order. An empty keyword matches nothing.
     */
    public static List<PoiInfo> find(String keyword, String city) {
        List<PoiInfo> found = new ArrayList<>();
        if (keyword == null || keyword.trim().length() == 0) {
            return found;
        }
        String key = keyword.trim();
        for (PoiInfo place : all()) {
            if (!sameCity(city, place.city)) {
                continue;
            }
            if (contains(place.name, key) || contains(place.address, key)) {
                found.add(place);
            }
        }
        return found;
    }

    /**
     * The place closest to the bd09ll point, or null when the table is empty.
     */
    public static PoiInfo nearest(LatLng point) {
        PoiInfo best = null;
        double bestDistance = Double.MAX_VALUE;
        for (PoiInfo place : all()) {
            double distance = DistanceUtil.getDistance(point, place.location);
            if (distance >= 0 && distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static synchronized List<PoiInfo> all() {
        if (places == null) {
            places = load();
        }
        return places;
    }

    private static List<PoiInfo> load() {
        InputStream in = PlaceTable.class.getResourceAsStream("/places.json");
        if (in == null) {
            throw new IllegalStateException("places.json is not on the class path");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = JSON.parseObject(new String(out.toByteArray(), "UTF-8")).getJSONArray("places");
            List<PoiInfo> list = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                JSONObject item = array.getJSONObject(i);
                PoiInfo place = new PoiInfo();
                place.name = item.getString("name");
                place.address = item.getString("address");
                place.city = item.getString("city");
                place.location = new LatLng(item.getDoubleValue("lat"), item.getDoubleValue("lng"));
                list.add(place);
            }
            return list;
        } catch (IOException e) {
            throw new IllegalStateException("places.json can't be read", e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
                // nothing left to release
            }
        }
    }

    /**
     * "北京" and "北京市" name the same city; an empty request city matches every city.
     */
    private static boolean sameCity(String wanted, String city) {
        if (wanted == null || wanted.trim().length() == 0) {
            return true;
        }
        return cityKey(wanted).equals(cityKey(city));
    }

    private static String cityKey(String city) {
        if (city == null) {
            return "";
        }
        String key = city.trim();
        if (key.endsWith("市") && key.length() > 1) {
            key = key.substring(0, key.length() - 1);
        }
        return key;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.contains(key);
    }
}
