// Replaces the Baidu search SDK's PoiDetailResult. The stand-in offers no detail search, so no
// answer of this type is ever delivered; the type is part of the listener's signature.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
