// Replaces the Baidu search SDK's SearchResult: the base of every search answer.
package com.baidu.mapapi.search.core;

public class SearchResult {
}
