/* Stand-in for the Baidu Location SDK's BDLocationListener: what LocationClient calls with each fix, on the main
   thread; a null fix means none could be had. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onConnectHotSpotMessage(String connectWifiMac, int hotSpotState);
}
