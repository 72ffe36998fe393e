/*
 * Lists the drink kinds, each with an int code, and fromCode maps a code back to its constant;
 * only the int passed to the constructor is kept.
 */
package com.philips.cl.di.saecoavanti.services.ble;

public enum BleDevice {

    Espresso(1, "Espresso"), CafeCreme(2, "Espresso Lungo"), Coffee(3, "Coffee"), Americano(4, "American Coffee"), Ristretto(
            5, "Ristretto"), EspressoIntenso(6, "Espresso Intense"), Espresso_Mild(7, "Espresso Mild"), Energy_Coffee(8, "Energy Coffee"), Espresso_Macchiato(
            9, "Espresso Macchiato"), Cappuccino(10, "Cappuccino"), Latte_Macchiato(11, "Latte Macchiato"), Frothed_Milk(12, "Frothed milk"), Cafeaulait(
            13, "Flat white"), HotWater(14, "Hot Water");

    private BleDevice(final int codeValue, final String device) {
        code = codeValue;

    }

    final int code;

    public int getCode() {
        return code;
    }

    /**
     * Linear search over values(); gives null when no constant has the code, so callers must
     * check.
     */
    static public BleDevice fromCode(final int code) {
        for (final BleDevice device : BleDevice.values()) {
            if (device.code == code) {
                return device;
            }
        }
        return null;
    }

}
