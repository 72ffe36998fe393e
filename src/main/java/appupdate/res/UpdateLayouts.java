package appupdate.res;

/**
 * Both layout IDs share type byte 0x0c and must match the resource table they were generated with.
 */
public final class UpdateLayouts {
    // aapt resource value: 0x7f0c0023
    public static final int appupdate_phone = 0x7f0c0023;

    // aapt resource value: 0x7f0c0024
    public static final int appupdate_tablet = 0x7f0c0024;
}
