// Replaces the Baidu search SDK's SuggestionResult: the places suggested for a keyword.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class SuggestionResult extends SearchResult {

    public static class SuggestionInfo {
        /** The suggested place, bd09ll. */
        public LatLng pt;
    }

    private final List<SuggestionInfo> suggestions;

    /**
     * No suggestion becomes an answer whose getAllSuggestions() is null, as for "no result".
     */
    SuggestionResult(List<SuggestionInfo> suggestions) {
        this.suggestions = suggestions.isEmpty() ? null : suggestions;
    }

    public List<SuggestionInfo> getAllSuggestions() {
        return suggestions;
    }
}
