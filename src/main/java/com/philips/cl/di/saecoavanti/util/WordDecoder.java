/*
 * Combines two bytes of a BLE record, located by the ordinals of two BleField values, into a
 * big-endian word. For example, 0x01 and 0x02 give 258. The high byte keeps its sign, so 0xFF and
 * 0x00 give -256.
 */
package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.services.ble.BleField;

public class WordDecoder {

    public static int readWord(byte[] values, BleField bytePos1, BleField bytePos2) {


        byte byt1 = values[bytePos1.ordinal()];
        byte byt2 = values[bytePos2.ordinal()];

        int iMsb = (byt1 << 8);
        int ilsb = (0xff & byt2);

        int result = iMsb + ilsb;

        AppLog.debug("", "Result " + result + " iMsb " + iMsb + " ilsb " + ilsb);

        return result;
    }

}
