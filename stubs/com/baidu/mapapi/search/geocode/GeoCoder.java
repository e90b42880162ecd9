/* Stand-in for the Baidu Map SDK's GeoCoder (no Baidu map server here): a reverse geocode asks Android's Geocoder
   (SDKInitializer.getGeocoder(), up to 10 answers) on a worker thread and hands the result to the listener on the
   main thread; no answer, or a failure, is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener: a result still under way reaches no one. */
    public void destroy() {
        listener = null;
    }

    public void reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng where = option.location;
        new Thread(() -> {
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            result.location = where;
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            try {
                List<Address> found = SDKInitializer.getGeocoder().getFromLocation(where.latitude, where.longitude, 10);
                if (found != null && !found.isEmpty()) {
                    result.error = SearchResult.ERRORNO.NO_ERROR;
                    result.address = SDKInitializer.addressText(found.get(0));
                    result.poiList = new ArrayList<>();
                    for (Address address : found) {
                        result.poiList.add(SDKInitializer.toPoiInfo(address, where));
                    }
                }
            } catch (Exception e) {
                // geocoder unavailable, failed or coordinates out of range: not found
            }
            handler.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }).start();
    }
}
