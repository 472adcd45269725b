/*
 * Plain holder for one scanned device: its name, address, selected flag, and signal strength as a
 * nullable Integer.
 */
package cn.selnorex.pedometer.entity;

public class SearchDevice {

    public String deviceName;
    public String deviceAddress;
    public boolean isSelected;
    public Integer deviceRssi;

    public SearchDevice(String deviceName, String deviceAddress, boolean selected,Integer deviceRssi) {
        this.deviceName = deviceName;
        this.deviceAddress = deviceAddress;
        isSelected = selected;
        this.deviceRssi = deviceRssi;
    }

}
