/*
 * Stores and reads four acceptance flags as booleans in a private SharedPreferences file: terms
 * and conditions, data collection, overseas, and whether the PPUpdate2019 notice was shown. Each
 * getter returns false when its key was never written, so a fresh install reports nothing
 * accepted. Each save method passes its key to one shared writer.
 */
package com.philips.cl.di.saecoavanti.parser.dataobjects;

import android.content.Context;
import android.content.SharedPreferences;

public class AcceptanceDataHandler {

	private final SharedPreferences sharedPreferences;
	private String keyTermAndConditions = "TCAcceptance";
	private String keyDataCollection = "DataCollectionAcceptance";
	private String keyOverseas = "OverseasAcceptance";
	private String keyPPUpdate2019 = "PPUpdate2019";
	Context mContext;

	public AcceptanceDataHandler(Context mContext) {
		super();
		this.mContext = mContext;
		// The file name is the package name plus ".AcceptenceData", so changing this suffix would
		// leave flags saved earlier unreachable.
		sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName()+".AcceptenceData", Context.MODE_PRIVATE);
	}

	/**
	 * apply() updates the in-memory values at once and writes to disk in the background, so a
	 * getter called right after a save already sees the new value.
	 */
	private void saveBoolean(final String key, final boolean value) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public boolean isDataCollectionAccepted() {
		return sharedPreferences.getBoolean(keyDataCollection, false);
	}

	public boolean isOverseasAccepted() {
		return sharedPreferences.getBoolean(keyOverseas, false);
	}

	public boolean isPPUpdate2019Shown() {
		return sharedPreferences.getBoolean(keyPPUpdate2019, false);
	}

	public boolean isTermsAndConditionsAccepted() {
		return sharedPreferences.getBoolean(keyTermAndConditions, false);
	}

	public void saveDataCollection(boolean accepted) {
		saveBoolean(keyDataCollection, accepted);
	}

	public void saveOverseas(boolean accepted) {
		saveBoolean(keyOverseas, accepted);
	}

	public void savePPUpdate2019Shown(boolean status) {
		saveBoolean(keyPPUpdate2019, status);
	}

	public void saveTermsAndConditions(boolean accepted) {
		saveBoolean(keyTermAndConditions, accepted);
	}

}
