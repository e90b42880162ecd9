/* Stand-in for the Baidu Map SDK's PoiIndoorResult: only a listener parameter here (no caller searches indoors). */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
