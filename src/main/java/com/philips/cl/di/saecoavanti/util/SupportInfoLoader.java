/*
 * Loads support texts from a JSON asset in the "Support" folder. getSupportFilePath picks a file
 * by user locale, then by country, then falls back to a default. loadSupportInfo reads that asset,
 * parses it with Gson through parseSupportInfo, keeps the result in a static field and passes it
 * to the SupportInfoHolder singleton.
 */
package com.philips.cl.di.saecoavanti.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.philips.cl.di.saecoavanti.appstate.SupportInfoHolder;
import com.philips.cl.di.saecoavanti.parser.dataobjects.SupportInfo;

import java.io.File;
import java.io.IOException;

/**
 * Provides methods to load support texts from JSON.
 */
public class SupportInfoLoader {

	/**
	 * Holds the last parse result. Each loadSupportInfo call that reads JSON overwrites it, with
	 * null when parsing fails.
	 */
	private static SupportInfo supportInfo;

	private static String defaultFileName = "Default.json";

	private static String SUPPORT_FOLDER = "Support";

	public static SupportInfo parseSupportInfo(String json) {
		SupportInfo info = null;
		try {
			Gson gson = new Gson();
			info = gson.fromJson(json, SupportInfo.class);
		} catch (Exception e) {
			AppLog.logError("Support ", "Exception Occured while parsing support Json "+ e);
		}
		return info;
	}

	public static SupportInfo loadSupportInfo(Context context) {
		SupportInfoHolder supportInfoHolder = SupportInfoHolder.getInstance();
		String json = null;
		String jsonFilePath = getSupportFilePath(context);
		if (jsonFilePath != null) {
			AppLog.logDebug("Support ", "JSON FILE TO PARSE FOR SUPPORT= " + jsonFilePath);
			json = JsonAssetLoader.readAssetJson(jsonFilePath, context);
		}
		// Returns before touching the holder when the asset could not be read. A later parse
		// failure, by contrast, stores null in the holder.
		if (json == null) {
			AppLog.logDebug("Support ", "parse support, returning null ");
			return null;
		}
		supportInfo = parseSupportInfo(json);
		supportInfoHolder.setSupportInfo(supportInfo);
		return supportInfo;
	}

	public static String getSupportFilePath(Context context) {
		AssetManager manager = context.getAssets();
		String path = null;
		try {
			// list() returns entry names relative to the folder, not full paths, so the folder
			// prefix is added in the finally block.
			String[] filenameList = manager.list(SUPPORT_FOLDER);
			/* Get support json for user local using device locale */
			if (filenameList != null) {
				path = JsonAssetLoader.findLocalizedJson(filenameList, context,JsonAssetLoader.LocaleMode.USER_LOCALE);
				/* if not found get support json for user country */
				if (path == null) {
					// The country lookup runs only when the user-locale lookup found nothing.
					path = JsonAssetLoader.findLocalizedJson(filenameList, context, JsonAssetLoader.LocaleMode.COUNTRY);
				}

			}
		} catch (IOException e) {
			AppLog.logError("Support ", "IOException Occured while getting support Json name "+ e);

		} catch (Exception e) {
			AppLog.logError("Support ", "Exception Occured while getting support Json name "+ e);
		} finally {
			// The finally block runs even after an exception, so the method never returns null.
			// With no match the path is "Support/Default.json". A match such as "x.json" gives
			// "Support/x.json".
			if (path == null) {
				path = SUPPORT_FOLDER + File.separator + defaultFileName;
			} else {
				path = SUPPORT_FOLDER + File.separator + path;
			}
		}
		return path;
	}

}
