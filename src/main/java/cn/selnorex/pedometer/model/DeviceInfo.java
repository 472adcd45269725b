/*
 * Scanned-device entry holding a name, RSSI, UUID and a checked flag. Its natural order is
 * ascending RSSI, which FindDeviceAdapter reverses to list the strongest signal first.
 */
package cn.selnorex.pedometer.model;

public class DeviceInfo implements Comparable<DeviceInfo>{
	private String deviceName;
	private Integer deviceRssi;
	private String deviceUuid;
	private boolean checkStatus;

	public String getDeviceName() {
		return deviceName;
	}

	public Integer getDeviceRssi() {
		return deviceRssi;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceRssi(Integer deviceRssi) {
		this.deviceRssi = deviceRssi;
	}

	public String getDeviceUuid() {
		return deviceUuid;
	}



	public void setDeviceUuid(String deviceUuid) {
		this.deviceUuid = deviceUuid;
	}

	public boolean getCheckStatus() {
		return checkStatus;
	}

	public void setCheckStatus(boolean checkStatus) {
		this.checkStatus = checkStatus;
	}



	/**
	 * Delegates to Integer.compareTo, so -45 sorts after -80. Both RSSI values must be non-null,
	 * or unboxing throws.
	 */
	@Override
	public int compareTo(DeviceInfo arg0) {

		return this.getDeviceRssi().compareTo(arg0.getDeviceRssi());
	}

}
