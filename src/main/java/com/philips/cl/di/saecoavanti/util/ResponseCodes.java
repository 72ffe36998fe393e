/*
 * Classifies single response bytes from the machine as known command responses or as errors. On
 * the first check, the private constructor scans this class's public static fields by reflection.
 * Each value whose name contains _RESPONSE goes into one static list, and each whose name contains
 * _ERROR goes into the other. isValidResponse and isErrorResponse then test membership in those
 * lists.
 */
package com.philips.cl.di.saecoavanti.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class ResponseCodes {

    /**
     * Only marks that the lists have been filled; it is not read for anything else.
     */
    private static ResponseCodes instance;

    private static List<Byte> responseCommands = new ArrayList<>();
    private static List<Byte> responseErrors = new ArrayList<>();

    public static final byte SGB_COMMAND_TIMEOUT_ERROR = -1;
    public static final byte SGB_COMMAND_CMD_ERROR = -30; // 0xE2
    public static final byte SGB_COMMAND_LEN_ERROR = -31; // 0xE1
    public static final byte SGB_COMMAND_CRC_ERROR = -32; // 0xE0
    public static final byte SGB_COMMAND_PIN_ERROR = -29; // 0xE3



    public static final byte SGB_COMMAND_BREW_PRODUCT_RESPONSE = 0x45;
    public static final byte SGB_COMMAND_BREW_RECIPE_RESPONSE = -63; // 0xC1
    public static final byte SGB_COMMAND_SHOW_PIN_RESPONSE = 0x19;

    public static final byte SGB_COMMAND_STOP_BREWING_PHASE_RESPONSE = 0x49;
    public static final byte SGB_COMMAND_STOP_BREWING_RESPONSE = 0x51;

    public static final byte SGB_COMMAND_ENTER_STANDBY_RESPONSE = 0x11;
    public static final byte SGB_COMMAND_SET_STANDBY_SETTINGS_RESPONSE = 0x13;

    public static final byte SGB_COMMAND_READ_PRODUCTSTATISTICS_RESPONSE = 0x21;
    public static final byte SGB_COMMAND_READ_SYSTEMSTATISTICS_RESPONSE = 0x23;
    public static final byte SGB_COMMAND_READ_WATER_STATISTICS_RESPONSE = 0x25;
    public static final byte SGB_COMMAND_READ_DESCALE_STATISTICS_RESPONSE = 0x29;
    public static final byte SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATUS_RESPONSE = 0x33;
    public static final byte SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATUS_RESPONSE = 0x35;
    public static final byte SGB_COMMAND_READ_PROGRESS_STATUS_RESPONSE = 0x31;
    public static final byte SGB_COMMAND_READ_RECIPE_RESPONSE = 0x4D;
    public static final byte SGB_COMMAND_READ_CA_STATUS_RESPONSE = 0x53;


    public static final byte SGB_COMMAND_READ_CA_TYPE_FW_RESPONSE = 0x15;




    // Collects the public constants by name into the response and error lists
    private ResponseCodes() {
        Field[] fields = ResponseCodes.class.getDeclaredFields();

        for (Field field : fields) {

            try {

                String name = field.getName();

                // The response test is checked first, so a name containing both markers would
                // count only as a response. Private fields such as the lists themselves are
                // skipped.
                if (Modifier.isStatic(field.getModifiers())
                        && Modifier.isPublic(field.getModifiers()) && name.contains("_RESPONSE")) {

                    // For a static field the object passed to getByte is ignored, so passing the
                    // Field itself still reads the constant.
                    byte b = field.getByte(field);
                    responseCommands.add(b);
                } else if (Modifier.isStatic(field.getModifiers())
                        && Modifier.isPublic(field.getModifiers()) && name.contains("_ERROR")) {

                    byte b = field.getByte(field);
                    responseErrors.add(b);
                }

            } catch (Exception e) {

                AppLog.error("Bluetooth", "Exception " + e.getMessage());
            }
        }

    }


    /**
     * Example: (byte) 0xE0, which is -32, is found among the errors, while 0x45 is not. A null
     * argument returns false.
     */
    public static boolean isErrorResponse(Byte response) {

        if (instance == null) {
            instance = new ResponseCodes();
        }

        return responseErrors.contains(response);
    }

    /**
     * Example: 0x45 and -63 pass, while -1 does not, because the timeout code is listed only as an
     * error.
     */
    public static boolean isValidResponse(Byte response) {

        if (instance == null) {
            instance = new ResponseCodes();
        }

        return responseCommands.contains(response);
    }
}
