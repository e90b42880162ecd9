/* Stand-in for the Baidu Map SDK's PoiSearch (no Baidu map server here): a nearby search looks the keyword up with
   Android's Geocoder (SDKInitializer.getGeocoder(), up to 20 answers) and keeps the answers with coordinates within
   the radius of the centre, handed to the listener on the main thread; none is RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.List;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Releases the listener: a result still under way reaches no one. */
    public void destroy() {
        listener = null;
    }

    public void searchNearby(PoiNearbySearchOption option) {
        Geocoder geocoder = SDKInitializer.getGeocoder();
        if (Build.VERSION.SDK_INT >= 33) {
            // the blocking lookup is deprecated from API 33 (and Robolectric answers only this form)
            geocoder.getFromLocationName(option.keyword, 20, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    deliver(option, addresses);
                }

                @Override
                public void onError(String message) {
                    deliver(option, null);
                }
            });
        } else {
            new Thread(() -> {
                List<Address> addresses = null;
                try {
                    addresses = geocoder.getFromLocationName(option.keyword, 20);
                } catch (Exception e) {
                    // geocoder unavailable or failed: not found
                }
                deliver(option, addresses);
            }).start();
        }
    }

    private void deliver(PoiNearbySearchOption option, List<Address> addresses) {
        PoiResult result = new PoiResult();
        if (addresses != null) {
            for (Address address : addresses) {
                if (address.hasLatitude() && address.hasLongitude() && DistanceUtil.getDistance(option.location,
                        new LatLng(address.getLatitude(), address.getLongitude())) <= option.radius) {
                    result.getAllPoi().add(SDKInitializer.toPoiInfo(address, null));
                }
            }
        }
        result.error = result.getAllPoi().isEmpty() ? SearchResult.ERRORNO.RESULT_NOT_FOUND : SearchResult.ERRORNO.NO_ERROR;
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiResult(result);
            }
        });
    }
}
