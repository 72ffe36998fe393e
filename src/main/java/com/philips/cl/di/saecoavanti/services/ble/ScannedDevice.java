package com.philips.cl.di.saecoavanti.services.ble;

import android.bluetooth.BluetoothDevice;

import java.util.Objects;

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
            foundNode = Objects.equals(((ScannedDevice) o).device.getName(),
                    device.getName());
        }
        return foundNode;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // The name, as in equals, so the same device seen at another signal strength hashes alike.
        hashCode = hashCode + Objects.hashCode(device.getName());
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
