/* Stand-in for the Baidu Map SDK's SDKInitializer: no Baidu map server here, so it keeps the application context's
   android.location.Geocoder that the location, geocode and POI stand-ins all ask (MapView and LocationClient call
   initialize; a Robolectric test calls it too, then sets the answers with
   shadowOf(SDKInitializer.getGeocoder()).setFromLocation(addresses)), and turns Android addresses into the SDK's
   address text and PoiInfo. */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

public class SDKInitializer {
    private static Context application;
    private static Geocoder geocoder;

    /** Keeps the Geocoder already made for the same application. */
    public static synchronized void initialize(Context context) {
        if (application != context.getApplicationContext()) {
            application = context.getApplicationContext();
            geocoder = new Geocoder(application);
        }
    }

    public static synchronized Geocoder getGeocoder() {
        return geocoder;
    }

    /** The first address line, or else the parts from province down to house number ("A省B市C区D路1号"). */
    public static String addressText(Address address) {
        if (address.getMaxAddressLineIndex() >= 0) {
            return address.getAddressLine(0);
        }
        StringBuilder text = new StringBuilder();
        for (String part : new String[]{address.getAdminArea(), address.getLocality(), address.getSubLocality(),
                address.getThoroughfare(), address.getSubThoroughfare()}) {
            if (part != null) {
                text.append(part);
            }
        }
        return text.toString();
    }

    /** A place named by the address's feature name (else its text), at its coordinates (else at where). */
    public static PoiInfo toPoiInfo(Address address, LatLng where) {
        PoiInfo poi = new PoiInfo();
        poi.address = addressText(address);
        poi.name = address.getFeatureName() != null ? address.getFeatureName() : poi.address;
        poi.location = address.hasLatitude() && address.hasLongitude()
                ? new LatLng(address.getLatitude(), address.getLongitude()) : where;
        return poi;
    }
}
