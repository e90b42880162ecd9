/* Stand-in for the Baidu Map SDK's OnGetPoiSearchResultListener: PoiSearch's results, on the main thread (only
   onGetPoiResult is ever called here). */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {
    void onGetPoiResult(PoiResult result);

    void onGetPoiDetailResult(PoiDetailResult result);

    void onGetPoiIndoorResult(PoiIndoorResult result);
}
