/*
 * Names five byte positions whose ordinals run from 0 to 4.
 */
package com.philips.cl.di.saecoavanti.services.ble;

public enum BleField {

    BYTE_ZERO, BYTE_ONE, BYTE_TWO, BYTE_THREE, BYTE_FOUR;

}
