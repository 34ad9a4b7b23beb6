/* Stand-in for the Baidu location SDK, which no registry serves: it hands on to Android's LocationManager. */
package com.baidu.location;

public class LocationClientOption {

    public boolean openGps;
    public String coorType;
    public int scanSpan;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }
}
