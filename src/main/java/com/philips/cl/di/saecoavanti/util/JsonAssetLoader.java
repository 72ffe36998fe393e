package com.philips.cl.di.saecoavanti.util;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class JsonAssetLoader {
	
    /**
     * Accepts the path of a Json file placed on the assets folder
     * to convert it into String. Returns the String.
     * If something went wrong, a null value is returned.
     *
     * @param jsonFilePathInsideAssets
     * @return String {@link String}
     */
    public static String readAssetJson(String jsonFilePathInsideAssets, Context context) {
        if (jsonFilePathInsideAssets == null) {
            return null;
        }

        InputStreamReader is = null;
        BufferedReader br = null;
        String response = null;
        try {
            is = new InputStreamReader(context.getResources().getAssets().open(jsonFilePathInsideAssets), "UTF-8");
            br = new BufferedReader(is);
            StringBuilder sb = new StringBuilder();
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append('\n');
            }
            response = sb.toString();
        } catch (IOException e) {
            AppLog.debug("JsonUtil",
                    "unable to generate json string from the specified assets folder path for shop items");
            AppLog.error("CoffeeUtility","IOException " + e.getMessage());
        } finally {
            // Closing the BufferedReader also closes the wrapped reader, so the second close is
            // harmless.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    AppLog.error("CoffeeUtility","IOException " + e.getMessage());
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    AppLog.error("CoffeeUtility","IOException " + e.getMessage());
                }
            }
        }
        return response;
    }

    /**
     * Returns the entry of the given file names that equals the locale key
     * for the given mode plus ".json", or null if there is none.
     *
     * @param jsonFilePathInsideAssetsMatchSource
     * @param mode
     * @return String {@link String}
     */
    public static String findLocalizedJson(String[] jsonFilePathInsideAssetsMatchSource,
            Context context, LocaleMode mode) {

        String localeKey = null;
        // No default branch. A null mode throws NullPointerException at the switch.
        switch (mode) {
            case USER_LOCALE:
                localeKey = LocaleUtil.getAppLocale(context);
                break;
            case LANGUAGE:
                localeKey = LocaleUtil.getLocaleByLanguage(context);
                break;
            case COUNTRY:
                localeKey = LocaleUtil.getLocaleByCountry(context);
                break;
        }

        AppLog.debug("JsonUtil", "getJsonFileByLocale = " + localeKey);
        if (jsonFilePathInsideAssetsMatchSource != null) {
            for (int i = 0; i < jsonFilePathInsideAssetsMatchSource.length; i++) {
                String filePath = jsonFilePathInsideAssetsMatchSource[i];
                // The match is exact and case-sensitive against upper-case keys. e.g. "EN_US"
                // matches only "EN_US.json". The bare file name is returned, not a path.
                if (localeKey != null && (localeKey + ".json").equals(filePath)) {
                    return jsonFilePathInsideAssetsMatchSource[i];
                }
            }
        }
        return null;
    }
    
    /**
     * Enum to check which mode of Locale used in findLocalizedJson
     */
    public enum LocaleMode {
    	/**
    	 * USER_LOCALE gives LANG_COUNTRY ("EN_US"), LANGUAGE gives LANG_LANG ("EN_EN"), and
    	 * COUNTRY gives COUNTRY_COUNTRY ("US_US").
    	 */
    	USER_LOCALE,
    	LANGUAGE,
    	COUNTRY
    }
}
