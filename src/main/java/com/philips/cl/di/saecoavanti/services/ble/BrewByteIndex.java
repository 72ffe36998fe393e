package com.philips.cl.di.saecoavanti.services.ble;

/**
 * Ordinals run 0 to 7 in declared order; reordering constants shifts them.
 */
public enum BrewByteIndex {

    PRODUCT_NUMBER, COFFEE_AROMA, COFFEE_PREBREWING, COFFEE_QUANTITY, COFEE_TEMPERATURE, MILK_QUANTITY, APP_ID_BYTE, UNUSED

}
