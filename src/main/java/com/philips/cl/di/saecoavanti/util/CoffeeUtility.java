/*
 * Static helpers for the rest of the app: reading and writing one private SharedPreferences file,
 * opening URLs, turning recipes into confirmation text and an eight-byte brew command frame,
 * sending a lock code as the BLE packet header, and saving objects to files by Java serialization.
 * All preference helpers use the same file, so a key written by saveString, saveBoolean or saveInt
 * is read back by the matching getter or check method. saveConnectedDevice writes the device name,
 * setup flag and pin that isSetupDone and the getters read later. Recipe percentages and absolute
 * amounts pass through percentToValue and valueToPercent, which both snap results down to
 * multiples of five.
 */
package com.philips.cl.di.saecoavanti.util;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Browser;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.SaecoAvantiApplication;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.parser.dataobjects.Recipe;
import com.philips.cl.di.saecoavanti.services.ble.BleService;
import com.philips.cl.di.saecoavanti.services.ble.BrewByteIndex;
import com.philips.cl.di.saecoavanti.state.StatusFlags;
import com.philips.cl.di.saecoavanti.view.custom.MessageDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CoffeeUtility {

    /**
     * Name of the single preferences file that every read and write here uses, opened in private
     * mode.
     */
    private static final String COMMON_PREFERENCE = "SAECO_PREFERENCE";
    private static final String PHONE_VERSION_POPUP = "PHONE_VERSION_POPUP";
    private static final String TAG = "CoffeeUtility";
    private static final String PREFERENCE_FILTER_CHANGED = "FILTER_CHANGED";
    private static final String DEVICE_NAME = "DEVICE_NAME";
    private static final String SETUP_CONFIRMATION = "SETUP_DONE";
    /**
     * Fixed byte written into the APP_ID_BYTE slot of every brew frame.
     */
    private static final int APP_ID = 123;
    private static final String PREFF_DEVICE_PIN = "DEVICE_PIN";
    private static final String KNOWN_PREF_DEVICE_NAME = "KNOWN_PREF_DEVICE_NAME";
    /**
     * Upper bounds of the size buckets in the confirmation text: totals up to 80, up to 300, up to
     * 350, and anything above.
     */
    private static final int CONSTANT_FOR_SIZE_CONFRIMATION = 80;
    private static final int CONSTANT_FOR_SIZE_CONFRIMATION_1 = 300;
    private static final int CONSTANT_FOR_SIZE_CONFRIMATION_2 = 350;

    /**
     * Writes one string and commits synchronously; the boolean from commit is ignored, so callers
     * never learn of a failed write.
     */
    public static void saveString(Context context, String key, String value) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static boolean isFilterChanged(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to true, so a fresh install with no stored value reports the filter as changed.
        boolean isFilterChanged = sharedPref.getBoolean(PREFERENCE_FILTER_CHANGED, true);
        return isFilterChanged;
    }


    public static String getPreferenceString(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        // Returns null when the key was never stored, and isSetupDone relies on that.
        return preferences.getString(key, null);
    }

    /**
     * This method will open URL in browser
     */
    public static void openUrl(Context context, String url) {
        if (url != null) {
            if (!url.startsWith("https://") && !url.startsWith("http://")) {
                url = "http://" + url;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Needed because context may be a non-Activity context, and starting an activity
                // from one requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(url));
                // Tells the browser which app sent the request, so repeated links from this app
                // can reuse the same browser window.
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
                context.startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                // Reached when no installed app handles ACTION_VIEW for the URI.
                showNoBrowserDialog(context);
            }
        }
    }

    public static boolean isConnectedAndReady(Context mContext) {
        // True only when a network is up and the application reports that it runs on a tablet.
        return isNetworkAvailable(mContext) && SaecoAvantiApplication.getInstance().isTablet();
    }


    /**
     * Checks if phone version popup is shown or not.
     */
    public static boolean isPhoneVersionPopupShown(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        // Defaults to false until markPhoneVersionPopupShown stores true.
        boolean isPhoneVersionPopupShown = sharedPref.getBoolean(PHONE_VERSION_POPUP, false);
        return isPhoneVersionPopupShown;
    }

    public static boolean isSetupDone(Context context) {
        if (context == null) {
            return false;
        }
        // The flag is stored as a string, and saveConnectedDevice writes "true" here.
        // Boolean.valueOf accepts "true" in any letter case and turns any other string into false.
        final String check = getPreferenceString(context, SETUP_CONFIRMATION);
        if (check == null) {
            return false;
        }
        AppLog.debug(TAG, "Boolean.valueOf(check).booleanValue()");
        final boolean retVal = Boolean.valueOf(check).booleanValue();
        return retVal;
    }

    /**
     * Marks the phone version pop up is shown
     */
    public static void markPhoneVersionPopupShown(Context context) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(PHONE_VERSION_POPUP, true);
        editor.commit();
    }

    private static void showNoBrowserDialog(Context context) {
        MessageDialog dialog = new MessageDialog(context);
        dialog.setMessage("No applications found to handle URL request. Please install any Web Browser in your device.");
        dialog.setButtonMode(MessageDialog.ButtonMode.ONE);
        dialog.show();
    }

    public static String getClassicImageName(String imagePath) {
        final String imageName = imagePath.substring(14,
                imagePath.indexOf("@"));
        final String classicImageName = "classic_" + imageName;
        return classicImageName.toLowerCase(Locale.getDefault());
    }

    public static String getAppVersionName(Context mContext) {
        String versionName = "";
        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            versionName = pinfo.versionName;
            // Yields "versionName (versionCode)". On any failure the empty string is returned.
            versionName = versionName + " (" + pinfo.versionCode + ")";
        } catch (Exception e) {
            AppLog.debug(TAG, "ClassNotFoundException " + e.getMessage());
        }
        return versionName;
    }

    /**
     * Saving data to shared preference
     */
    public static void saveBoolean(Context context, String key, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putBoolean(key, value);
        editor.commit();

    }

    private static void appendSizeConfirmation(int quantitySize, StringBuilder confirmation, Resources resource) {
        // Picks the first bucket whose bound is not exceeded: a total of 120 lands in the 300
        // text, 320 in the 350 text and 400 in the 600 text.
        if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_80));
        } else if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION_1) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_300));
        } else if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION_2) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_350));
        } else {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_600));
        }
    }

    public static String toTitleCase(String message) {
        // Lowercases first, then splits on single whitespace characters, so "hELLO wORLD" becomes
        // "Hello World". Each extra space between words makes an empty token that still appends a
        // space, so inner runs of spaces are kept and only the ends are trimmed.
        String[] arr = message.trim().toLowerCase(Locale.getDefault()).split("\\s");
        StringBuilder str = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i].length() > 1) {
                str.append(arr[i].substring(0, 1).toUpperCase(Locale.getDefault()));
                str.append(arr[i].substring(1));
                str.append(" ");
            } else {
                str.append(arr[i].toUpperCase(Locale.getDefault()));
                str.append(" ");
            }
        }
        return str.toString().trim();
    }

    public static void saveInt(Context context, String key, int value) {
        SharedPreferences pref = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Checks whether app initialized or not.
     */
    public static boolean isAppInitialized(Context context) {
        boolean isActive = false;
        // Only the Application object itself can answer. An Activity or any other context returns
        // false even while the app is running.
        if (!(context instanceof SaecoAvantiApplication)) {
            return isActive;
        }
        StatusFlags statusFlags = ((SaecoAvantiApplication) context).getStatusFlags();
        if (statusFlags != null && statusFlags.isActive()) {
            isActive = true;
        }
        return isActive;
    }

    /**
     * Maps a percentage onto the min to max range with integer arithmetic, then snaps down to a
     * multiple of 5. Example: 33 with min 20 and max 240 gives range 220, 33*220/100 = 72, value
     * 92, returned as 90.
     */
    public static int percentToValue(int percentage, int min, int max) {
        int range = max - min;
        int value = min + ((percentage * range) / 100);
        final int roundedValue = roundDownToMultiple(value, 5);
        return roundedValue;
    }

    @SuppressLint("DefaultLocale")
    public static int getDrawableResourceId(Context context, final String name) {
        // Lowercases with the default locale and swaps '-' for '_', since resource names cannot
        // contain hyphens. getIdentifier returns 0 when no drawable matches.
        return context.getResources().getIdentifier((name.toLowerCase()).replace("-", "_"),
                "drawable", context.getPackageName());
    }


    public static int getPreferenceInt(Context context, String key) {
        SharedPreferences preferences = context.getSharedPreferences(COMMON_PREFERENCE, Context.MODE_PRIVATE);
        // Returns -1 when the key is missing.
        return preferences.getInt(key, -1);
    }

    /**
     * A non-numeric code is dropped silently. The bytes become the packet header; the original string is
     * what gets stored and applied.
     */
    public static void sendCodeOverBle(String lockCode) {
        int iLockCode;
        try {
            iLockCode = Integer.parseInt(lockCode);
        } catch (Exception e) {
            return;
        }

        // Packs the code into two bytes, high byte first: 1234 is 0x04D2, which gives [0x04,
        // 0xD2]. Only the low 16 bits survive.
        byte[] lockCodeBytes = new byte[2];
        lockCodeBytes[1] = (byte) (iLockCode & 0xFF);
        lockCodeBytes[0] = (byte) ((iLockCode >> 8) & 0xFF);


        // The pin is stored and applied to machine state only when the header was accepted.
        if (BleService.setHeader(lockCodeBytes)) {
            BrewingSessionState.getInstance().getSetupState().setDevicePin(lockCode);
            BrewingSessionState.getInstance().getMachineState().applyLockCode();
        }
    }

    public static int getAppIconResId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.ic_about_the_app;
        } else {
            return R.drawable.ic_app_launcher;
        }
    }

    public static int roundDownToMultiple(int num, int multiple) {
        // Java's remainder keeps the sign of num, so positive numbers round down and negative ones
        // round toward zero: 137 gives 135 and -7 gives -5. A multiple of 0 throws
        // ArithmeticException.
        return num - (num % multiple);
    }

    public static String buildRecipeConfirmation(Context context, Recipe recipe) {
        StringBuilder confirmation = new StringBuilder();
        final Resources resource = context.getResources();
        int amountPresent = 0;
        // Converts the coffee and milk percentages to absolute amounts and adds them, so the size
        // bucket reflects the whole drink. Example: coffee 120 plus milk 60 gives 180, which maps
        // to the 300 text.
        if (recipe.checkIfParamPresent(RecipeParameter.AMOUNT.getIndex())) {
            final int amount = recipe.getAmount();
            amountPresent += CoffeeUtility.percentToValue(amount, recipe.getCoffeeMin(), recipe.getCoffeeMax());
        }

        // Milk is skipped when the recipe's milk maximum is 0, even if the parameter is present.
        if (recipe.checkIfParamPresent(RecipeParameter.MILK.getIndex()) && recipe.getMilkMax() != 0) {
            final int milk = recipe.getMilk();
            amountPresent += CoffeeUtility.percentToValue(milk, recipe.getMilkMin(), recipe.getMilkMax());
        }

        // The beverage-type prefix goes before the size text. Any other type gets only the size
        // text.
        if ("Milk".equals(recipe.getBeverageType()) || "CoffeeMilk".equals(recipe.getBeverageType())) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_MILK));
            confirmation.append(" ");
        }
        if ("Water".equals(recipe.getBeverageType())) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_HOT_WATER));
            confirmation.append(" ");
        }
        if (recipe.isDoubleRecipe()) {
            appendDoubleSizeConfirmation(amountPresent, confirmation, resource);
        } else {
            appendSizeConfirmation(amountPresent, confirmation, resource);
        }
        return confirmation.toString();
    }

    /**
     * Uses the same thresholds as appendSizeConfirmation but the double-portion strings. The total
     * is not doubled before the comparison.
     */
    private static void appendDoubleSizeConfirmation(int quantitySize, StringBuilder confirmation, Resources resource) {
        if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_80_DOUBLE));
        } else if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION_1) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_300_DOUBLE));
        } else if (quantitySize <= CONSTANT_FOR_SIZE_CONFRIMATION_2) {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_350_DOUBLE));
        } else {
            confirmation.append(resource.getString(R.string.COMFIRMATION_SIZE_600_DOUBLE));
        }
    }

    /*
     *
     * Method to store Serialized object.
     */
    public static void serializeToFile(Context context, Object obj, String fileName) {
        FileOutputStream stream = null;
        ObjectOutputStream out = null;
        try {
            AppLog.debug(TAG, "seralizeToFile  obj" + obj + " fileName = " + fileName);
            // fileName is appended to the files directory path without a separator, so it needs
            // its own leading "/" to land inside that directory.
            File file = new File(context.getFilesDir().getAbsolutePath() + fileName);
            stream = new FileOutputStream(file);
            out = new ObjectOutputStream(stream);
            // An object that cannot be serialized raises NotSerializableException, an IOException,
            // which is only logged; the caller gets no sign that nothing was written.
            out.writeObject(obj);
            out.close();

        } catch (IOException e) {
            AppLog.debug(TAG, "ClassNotFoundException " + e.getMessage());
        } finally {
            // Closing the object stream closes the file stream too; a second close does nothing.
            try {
                if (out != null) {
                    out.close();
                } else if (stream != null) {
                    stream.close();
                }
            } catch (IOException e) {
                AppLog.debug(TAG, "IOException " + e.getMessage());
            }
        }

    }

    /*
     *
     * Method to retrieve Serialized object.
     */
    public static Object deserializeFromFile(File file) throws IOException {

        FileInputStream fileInputStream = null;
        ObjectInputStream inputStream = null;
        Object retObject = null;
        // A null file returns null without touching the disk.
        if (file != null) {
            try {
                fileInputStream = new FileInputStream(file);
                inputStream = new ObjectInputStream(fileInputStream);
                // Any read or class-resolution failure is logged and leaves the result null, so
                // callers treat null as nothing stored. Only an exception from closing the streams
                // reaches the caller.
                retObject = inputStream.readObject();
            } catch (FileNotFoundException e) {
                AppLog.debug(TAG, "FileNotFoundException " + e.getMessage());
            } catch (StreamCorruptedException scE) {
                AppLog.debug(TAG, "StreamCorruptedException " + scE.getMessage());
            } catch (IOException ioE) {
                AppLog.debug(TAG, "IOException " + ioE.getMessage());
            } catch (ClassNotFoundException e) {
                AppLog.debug(TAG, "ClassNotFoundException " + e.getMessage());
            } finally {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
        return retObject;
    }

    public static CommandFrame buildBrewCommand(Recipe recipe) {
        if (recipe == null) {
            return null;
        }
        // Eight bytes, each placed at the ordinal of its BrewByteIndex constant, so the frame
        // layout follows that enum's declaration order.
        byte[] msgFrame = new byte[8];

        msgFrame[BrewByteIndex.PRODUCT_NUMBER.ordinal()] = (byte) recipe.getValueForParam(RecipeParameter.PRODUCT_NUMBER.getDescription());
        AppLog.info("SaecoInfoMessage", "PRODUCT_NUMBER " + recipe.getValueForParam(RecipeParameter.PRODUCT_NUMBER.getDescription()));

        // Aroma
        Integer aromayraw = recipe.getAroma();
        // Aroma, temperature and taste prefer the recipe's own values and fall back to
        // getValueForParam when those are null.
        if (aromayraw == null) {
            aromayraw = recipe.getValueForParam(RecipeParameter.AROMA.getDescription());
        }

        // Amount
        Integer amountraw = 0;
        // Amount and milk are sent as percentages re-snapped through valueToPercent. They stay 0
        // when the parameter is absent, when the amount is 0, or when the milk maximum is 0.
        if ((recipe.checkIfParamPresent(RecipeParameter.AMOUNT.getIndex())) && (recipe.getAmount() != 0)) {
            final int amount = recipe.getAmount();
            amountraw = CoffeeUtility.valueToPercent(amount, recipe.getCoffeeMin(), recipe.getCoffeeMax());
        }

        // Milk
        Integer milkraw = 0;
        if ((recipe.checkIfParamPresent(RecipeParameter.MILK.getIndex())) && (recipe.getMilkMax() != 0)) {
            final int milk = recipe.getMilk();
            milkraw = valueToPercent(milk, recipe.getMilkMin(), recipe.getMilkMax());
        }

        // Temperature
        Integer temperatureraw = recipe.getTemprature();
        if (temperatureraw == null) {
            temperatureraw = recipe.getValueForParam(RecipeParameter.TEMPERATURE.getDescription());
        }

        Integer prebrewingraw = recipe.getTaste();
        if (prebrewingraw == null) {
            prebrewingraw = recipe.getValueForParam(RecipeParameter.TASTE.getDescription());
        }

        int aromaValue = aromayraw;
        int amountValue = amountraw;
        int milkValue = milkraw;
        int temperatureValue = temperatureraw;


        AppLog.info("CoffeeUtility", " aromaValue " + aromaValue + " amountValue " + amountValue + " milkValue " + milkValue
                + " temperatureValue "
                + temperatureValue
        );
        // A cast to byte keeps only the low 8 bits, so values above 127 appear as negative bytes
        // with the same bit pattern.
        msgFrame[BrewByteIndex.COFFEE_AROMA.ordinal()] = (byte) aromaValue;
        msgFrame[BrewByteIndex.MILK_QUANTITY.ordinal()] = (byte) milkValue;
        msgFrame[BrewByteIndex.COFFEE_QUANTITY.ordinal()] = (byte) amountValue;


        msgFrame[BrewByteIndex.COFFEE_PREBREWING.ordinal()] = (byte) prebrewingraw.intValue();
        msgFrame[BrewByteIndex.COFEE_TEMPERATURE.ordinal()] = (byte) temperatureValue;


        msgFrame[BrewByteIndex.APP_ID_BYTE.ordinal()] = APP_ID;
        msgFrame[BrewByteIndex.UNUSED.ordinal()] = 0x00;

        if (recipe.isDoubleRecipe()) {
            // Adds 0x40 to the product number to mark a double portion, so product number 5
            // becomes 0x45.
            msgFrame[BrewByteIndex.PRODUCT_NUMBER.ordinal()] += 0x40;
        }
        CommandFrame frame = new CommandFrame(SgbCommand.SGB_COMMAND_BREW_PRODUCT, msgFrame);
        return frame;
    }

    /**
     * Turns a percentage into an absolute value snapped down to 5, then back into a percentage
     * that is rounded and snapped down to 5. Example: 33 with min 20 and max 240 gives 92, snapped
     * to 90, offset 70, 70/220 = 31.8 percent, rounded to 32, returned as 30.
     */
    public static int valueToPercent(int paramValue, int commandMin, int commandMax) {

        int range = commandMax - commandMin;
        double x = roundDownToMultiple(paramValue * range / 100 + commandMin, 5) - commandMin;
        double rangeValue = range;
        return roundDownToMultiple((int) Math.round((x / rangeValue) * 100), 5);
    }

    public static String getCurrentTimeString() {
        // 24-hour time followed by day and month, with no year.
        Format formatter = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
        return (formatter.format(new Date()));
    }


    public static String getStringResource(Context context, int resourceId) {
        if (context == null) {
            return "";
        }
        // A null context or a negative id yields "" instead of throwing.
        if (resourceId < 0) {
            return "";
        } else {
            return context.getResources().getString(resourceId);
        }
    }

    public static void saveConnectedDevice(BrewingSessionState appState, Context mContext, String peripheralIdentifier) {


        // Runs only when no device is selected yet or a different one is, so reconnecting the same
        // device leaves preferences untouched.
        if (appState.getSetupState().getSelectedDevice() == null || !appState.getSetupState().getSelectedDevice().equals(peripheralIdentifier)) {
            saveString(mContext, CoffeeUtility.DEVICE_NAME, peripheralIdentifier);
            appState.getSetupState().setSelectedDevice(peripheralIdentifier);
            // Marks setup as done with the string "true", which isSetupDone reads back.
            saveString(mContext, SETUP_CONFIRMATION, String.valueOf(true));
            saveString(mContext, PREFF_DEVICE_PIN, String.valueOf(appState.getSetupState().getDevicePin()));

            appState.getSetupState().setPinSetupDone(true);

            // Passing null to putString removes the key from preferences.
            saveString(mContext, KNOWN_PREF_DEVICE_NAME, null);
            AppLog.info("TaskSwitcher", "processDeviceStatusBehavior setFromWantsToConnect(false)");
            appState.getSetupState().setFromWantsToConnect(false);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // if no network is available networkInfo will be null, otherwise check
        // if we are connected
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            // A network that is still connecting also counts as available.
            return true;
        }

        return false;
    }
}
