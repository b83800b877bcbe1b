// Replaces the Baidu search SDK's OnGetSuggestionResultListener: receives suggestion answers on
// the main thread.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult res);
}
