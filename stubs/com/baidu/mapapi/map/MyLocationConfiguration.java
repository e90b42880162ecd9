/* Stand-in for the Baidu Map SDK's MyLocationConfiguration: the callers ask for the plain look (NORMAL, no direction,
   default icon), which is the only one MapView draws, so the arguments are taken and ignored. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
    public enum LocationMode { NORMAL }

    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
    }
}
