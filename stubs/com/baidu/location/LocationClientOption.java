/* Stand-in for the Baidu Location SDK's LocationClientOption: only the scan span and the address flag change what
   LocationClient does; GPS, mode, coordinate type and direction are taken and ignored (the fix is Android's last known
   one, GPS before network, in its own coordinates; no bd09ll conversion, no direction). */
package com.baidu.location;

public class LocationClientOption {
    int scanSpan;
    boolean isNeedAddress;

    public enum LocationMode { Hight_Accuracy }

    public void setOpenGps(boolean openGps) {
    }

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    /** Below 1000 ms there is one fix per start(), as in the SDK. */
    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }
}
