package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.philips.cl.di.saecoavanti.R;

import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

/**
 * Keeps its state in the private "LOCALE_PREFERENCE" preferences. "country" holds a country code
 * and "country_popup" holds a boolean flag.
 */
public class LocaleUtil {
	/**
	 * @return <Code>country</Code> of that device.
	 */
	public static String getDeviceCountry() {
		return Locale.getDefault().getCountry();
	}
	
	/**
	 * @return the name of the saved country, or the device's display country if none is saved.
	 */
	public static String getSavedCountry(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE);
    	String country = sharedPreferences.getString("country", null);
    	if(country == null) {
    		return getDeviceCountryName();
    	} else {
    		String countryCode = countryCodeFor(context, country);
    		if (countryCode.length() != 0) {
    			saveCountry(context, country);
    		}
    		// Turns the stored code back into its display name. Returns "" when the code is not in
    		// the supported list.
    		return countryNameFor(context, sharedPreferences.getString("country", null));
    	}
    }
	
	/**
	 * This method retrieves the Display Name of the
	 * Country in which the device is located.
	 * E.g. Returns <Code>United States</Code>
	 * @return {@link String} the Display Country which is 
	 * currently set for the deivce.
	 */
	public static String getDeviceCountryName() {
		return Locale.getDefault().getDisplayCountry();
	}

	/**
	 * The argument is looked up in the supported names list and its code is stored. An unlisted
	 * value stores "". commit() writes synchronously.
	 */
	public static void saveCountry(Context context, String countryCode) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putString("country", countryCodeFor(context, countryCode));
    	editor.commit();
    }
	
	 /**
     * This method builds a locale key from the country code which is currently set
     * for this device, in the format COUNTRY_COUNTRY. Such as "US_US"
     * @param context
     * @return A String representation of the key, or null
     */
    public static String getLocaleByCountry(final Context context) {
        String countryCode = getCountryCode(context);
        AppLog.debug("LocaleUtil", "getLocaleByCountry countryCode = " + countryCode);
        if (countryCode != null) {
        	// The country code is used twice, e.g. "de" becomes "DE_DE".
        	return countryCode.toUpperCase() + "_" + countryCode.toUpperCase();
        } else {
        	return null;
        }
    }
    
    /**
     * This method builds a locale key from the LANGUAGE of this device,
     * in the format LANG_LANG. Such as "EN_EN"
     * @param context
     * @return A String representation of the key, or null
     */
    public static String getLocaleByLanguage(final Context context) {
        String lang = Locale.getDefault().getLanguage();
        AppLog.debug("LocaleUtil", "getLocaleByLang lang= " + lang);
        if (lang != null) {
        	return lang.toUpperCase() + "_" + lang.toUpperCase();
        } else {
        	return null;
        }
    }
    
    public static String getCurrencySymbol(Context context) {
        String symbol = "";
        String locale = "";
        try {
            locale = getAppLocale(context);
            // Splits "EN_US" into "EN_" and "US". Only the country part decides the currency, so
            // the result is USD's symbol.
            String lang = locale.substring(0, 3);
            String country = locale.substring(3);
            Locale currencyLocale = new Locale(lang, country);
            symbol = getSymbolForLocale(currencyLocale);
            AppLog.debug("LocaleUtil", "getCurrencyByLocale locale 1 = " + locale + "  symbol= " + symbol);
        } catch (Exception e) {
            symbol = getSymbolForLocale(Locale.getDefault());
            AppLog.debug("LocaleUtil", "getCurrencyByLocale locale 4 = " + Locale.getDefault() + "  symbol= " + symbol);
        }
        return symbol;
    }
    
    private static String getSymbolForLocale(Locale locale) {
        Currency currency = Currency.getInstance(locale);
        return currency.getSymbol();
    }
    
    /**
     * False until markCountryPopupShown has run once.
     */
    public static boolean isCountryPopupShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE);
    	return sharedPreferences.getBoolean("country_popup", false);
    }
    
    public static void markCountryPopupShown(Context context) {
    	SharedPreferences sharedPreferences = context.getSharedPreferences("LOCALE_PREFERENCE", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = sharedPreferences.edit();
    	editor.putBoolean("country_popup", true);
    	editor.commit();
    }
    
    /**
     * Maps a display name to its code through the two parallel resource arrays, matched by
     * position. Returns "" when the name is unlisted or the arrays differ in length.
     */
    public static String countryCodeFor(Context context, String country) {
    	String[] countries = context.getResources().getStringArray(R.array.supported_location_list);
		String[] countryCodes = context.getResources().getStringArray(R.array.supported_location_list_countrycodes);
		List<String> countryList = Arrays.asList(countries);

		// find position of the given country in array
		int position = countryList.indexOf(country);
		if(position != -1 && countryCodes.length == countryList.size())  //if the country exists in list
		{
			return countryCodes[position];
			
		}
		else
		{
			return "";
		}
    }
    
    /**
     * The reverse of countryCodeFor: code to display name, or "" when the code is unlisted.
     */
    public static String countryNameFor(Context context, String countryCode) {
    	String[] countries = context.getResources().getStringArray(R.array.supported_location_list);
		String[] countryCodes = context.getResources().getStringArray(R.array.supported_location_list_countrycodes);
		List<String> countryCodeList = Arrays.asList(countryCodes);

		// find position of the given country code in array
		int position = countryCodeList.indexOf(countryCode);
		if(position != -1 && countryCodes.length == countryCodeList.size())  //if the code exists in list
		{
			return countries[position];
			
		}
		else
		{
			return "";
		}
    }
    
    /**
     * This method retrieves the country code of the saved country,
     * falling back to the device country. Such as "US"
     * @param context
     * @return A String representation of the country code
     */
    public static String getCountryCode(final Context context) {
    	
		String[] countries = context.getResources().getStringArray(R.array.supported_location_list);
		String[] countryCodes = context.getResources().getStringArray(R.array.supported_location_list_countrycodes);
		String deviceCountry = getDeviceCountry();
		List<String> countryList = Arrays.asList(countries);

		if(null != countryList && null != countryCodes) {
			// A saved name that is not in the supported list falls through to the device country.
			// That is "" when the device locale has no country.
			String selected_country = getSavedCountry(context);
	        // find position of the selected country in array
	        int position = countryList.indexOf(selected_country);
	        if(position != -1 && countryCodes.length == countryList.size())  //if the selected country exists in list
	        {
	            return countryCodes[position];
	        }
		}
		AppLog.debug("LocaleUtil", "getCountryCode countryCode = " + deviceCountry);
        return deviceCountry;
    }
    
    /**
     * This method builds the locale of this device from its language and
     * the country code, in the format LANG_COUNTRY. Such as "EN_US"
     * @param context
     * @return A String representation of the locale, or null
     */
    public static String getAppLocale(Context context) {
        String lang = Locale.getDefault().getLanguage();
		String countryCode = getCountryCode(context);
        AppLog.debug("LocaleUtil", "getAppLocale lang= " + lang + "countryCode = "+countryCode);
        // Language comes from the device and country from getCountryCode, so they can differ, e.g.
        // "en" with a saved "DE" gives "EN_DE".
        if (lang != null && countryCode != null) {
        	return lang.toUpperCase() + "_" + countryCode.toUpperCase();
        } else {
        	return null;
        }
    }
    
}
