package appupdate.res;

/**
 * The constant named update here is 0x7f0e0190, not the dialog ID 0x7f0902c8 of the same name.
 * Their type bytes differ, so the two must never be swapped.
 */
public final class AppUpdateStrings {
    // aapt resource value: 0x7f0e014b
    public static final int appupdate_app_title = 0x7f0e014b;

    // aapt resource value: 0x7f0e014c
    public static final int appupdate_market_url = 0x7f0e014c;

    // aapt resource value: 0x7f0e0190
    public static final int update = 0x7f0e0190;

    // aapt resource value: 0x7f0e0191
    public static final int update_later = 0x7f0e0191;

    // aapt resource value: 0x7f0e0193
    public static final int update_message = 0x7f0e0193;
}
