package com.pelnolia.cheza.chargingpile.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Joins a list of strings into one text and splits it again, e.g. the filter choice
 * ["1","5","0","2"] travels as "1,5,0,2".
 */
public class StringUtil {
    /**
     * The one separator used by both methods. Parts must not contain it.
     */
    public static final String SEPARATOR = ",";

    public static String linkStrings(List<String> list) {
        StringBuilder builder = new StringBuilder();
        if (list == null) return "";
        for (int i = 0; i < list.size(); i++) {
            if (i > 0) {
                builder.append(SEPARATOR);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    /**
     * The parts of a text made by linkStrings, in order. Empty parts are kept, so "1,,2" gives
     * three parts; a null or empty text gives an empty list.
     */
    public static ArrayList<String> breakString(String text) {
        if (text == null || text.length() == 0) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(text.split(SEPARATOR, -1)));
    }
}
