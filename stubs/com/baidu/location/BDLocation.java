/* Stand-in for the Baidu Location SDK's BDLocation: a fix from Android's LocationManager, in its own (WGS-84)
   coordinates, with the address Android's Geocoder gave for it (null when not asked for or not found). */
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;
    private final String addrStr;

    BDLocation(double latitude, double longitude, String addrStr) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.addrStr = addrStr;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getAddrStr() {
        return addrStr;
    }
}
