// Replaces the Baidu search SDK's SuggestionResult: the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        /** The suggested place's name. */
        public String key;
        public String city;
        /** bd09ll. */
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions;

    /**
     * No suggestion becomes a RESULT_NOT_FOUND answer whose getAllSuggestions() is null.
     */
    SuggestionResult(List<SuggestionInfo> suggestions) {
        if (suggestions == null || suggestions.isEmpty()) {
            error = ERRORNO.RESULT_NOT_FOUND;
            this.suggestions = null;
        } else {
            error = ERRORNO.NO_ERROR;
            this.suggestions = suggestions;
        }
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
