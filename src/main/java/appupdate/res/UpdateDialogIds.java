package appupdate.res;

/**
 * ID constants from the aapt build. Each int is copied into its callers at compile time, so a
 * changed value needs them recompiled.
 */
public final class UpdateDialogIds {
    // aapt resource value: 0x7f09015e
    public static final int message = 0x7f09015e;

    // aapt resource value: 0x7f0902c8
    public static final int update = 0x7f0902c8;

    // aapt resource value: 0x7f0902c9
    public static final int updateLater = 0x7f0902c9;
}
