package com.fenvitix.core.device_info;

/**
 * One item of device information: status 0 when it was read, -1 when the device has none.
 */
public class DeviceInfo {
    public int status;
    public Object value;

    public DeviceInfo(int status, Object value) {
        this.status = status;
        this.value = value;
    }
}
