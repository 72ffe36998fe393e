package com.philips.cl.di.saecoavanti.services.ble;

import android.bluetooth.BluetoothDevice;

/**
 * This class has device information of the Bluetooth Device and RSSI value.
 */
public class ScannedDevice implements Comparable<ScannedDevice> {

    private BluetoothDevice device;

    private int rssi;

    public ScannedDevice(BluetoothDevice device, int rssi) {
        super();
        this.device = device;
        this.rssi = rssi;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    @Override
    public boolean equals(Object o) {
        boolean foundNode = false;
        if (o instanceof ScannedDevice) {
            foundNode = ((ScannedDevice) o).device.getName()
                    .equals(device.getName());
        }
        return foundNode;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        hashCode = hashCode + rssi;
        return hashCode;
    }

    @Override
    public String toString() {
        return "Device name " + device.getName() + " rssid " + rssi;
    }

    @Override
    public int compareTo(ScannedDevice another) {
        return another.rssi - rssi;
    }
}
