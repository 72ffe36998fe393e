/*
 * Takes each statistics response from the machine, picks a handler by its command code, decodes
 * fixed byte positions into storage objects and records them in the shared session's maintenance
 * status. The water and Aquaclean data 1 handlers then refresh derived status, stamp the update
 * time and copy values into saved preferences. The user product handler also fills the recipe
 * product-count map; once that map is large enough, it saves the most brewed recipe and publishes.
 * Every handler writes into the same session object, so the order in which responses arrive
 * decides what ends up saved.
 */
package com.philips.cl.di.saecoavanti.machine.connection.stats;

import android.content.Context;

import com.philips.cl.di.saecoavanti.machine.data.DescalingStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.machine.data.SystemStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.UserStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.WaterFilterStatisticsStorage;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;
import com.philips.cl.di.saecoavanti.services.ble.BleField;
import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.CoffeeUtility;
import com.philips.cl.di.saecoavanti.util.CounterSync;
import com.philips.cl.di.saecoavanti.util.WaterFilterStatus;
import com.philips.cl.di.saecoavanti.util.DescaleStatus;
import com.philips.cl.di.saecoavanti.util.WordDecoder;

import java.util.Collections;
import java.util.Map;

/**
 * Decodes statistics responses read over BLE, passes them to the maintenance status as storage objects,
 * and saves selected session values through CoffeeUtility.
 */
public class StatisticsHandler {
	/**
	 * Shared session state that every handler writes into; the save methods read their values back
	 * from it, not from the decoded bytes.
	 */
	private BrewingSessionState machine;
	/**
	 * Used only for the CoffeeUtility saves.
	 */
	private Context context;

	public StatisticsHandler(BrewingSessionState mMachine, Context mContext) {
		this.machine = mMachine;
		this.context = mContext;
	}

	/**
	 * Bytes 0-1 hold a counter decoded as a word. The percentage and filter count at bytes 2 and 3
	 * are single signed bytes, so each lies in -128..127; a raw 0xC8 reads as -56.
	 */
	private void handleAquacleanData1(byte[] mRawData) {
		AppLog.logVerbose("Statistics",
				"Response CA Status:: BleService.SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATS ");
		AquacleanFilterStatistics machineStats = new AquacleanFilterStatistics(SgbCommand.SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATS);
		int count = WordDecoder.readWord(mRawData, BleField.BYTE_ZERO,
				BleField.BYTE_ONE);
		
		int aquaCleanFilterPercentage = mRawData[BleField.BYTE_TWO.ordinal()];
		int aquaCleanFilterCount = mRawData[BleField.BYTE_THREE.ordinal()];
		machineStats.setCount(count);
		machineStats.setAquacleanFilterPercentage(aquaCleanFilterPercentage);
		machineStats.setAquacleanFilterCount(aquaCleanFilterCount);
		machine.getMaintenanceStatus().recordTaskCompletion(machineStats);
		CounterSync counterSync = new CounterSync(machine);
		counterSync.syncCounters();
		machine.getMaintenanceStatus().setLastUpdated(CoffeeUtility.getCurrentTimeString());
		// saveAquacleanStats reads its values back from the maintenance status, not from machineStats,
		// so it must run after recordTaskCompletion and setLastUpdated.
		saveAquacleanStats();
		
	}

	/**
	 * Picks the product code with the highest count. On a tie, the first matching entry in the
	 * map's iteration order wins: {3:7, 5:9, 8:9} gives 5 if 5 is met before 8. Collections.max
	 * throws NoSuchElementException on an empty map, and the only caller runs this after its size
	 * check.
	 */
	private void storeMostBrewedRecipe() {
		Map<Integer, Integer> dictionary = machine.getRecipeContainer().getProductCounts();
		Integer max = Collections.max(dictionary.values());
		Integer productType = null;

		for (Map.Entry<Integer, Integer> entry : dictionary.entrySet()) {
			if (entry.getValue().equals(max)) {
				productType =  entry.getKey();
				break;
			}
		}
		// With no code found, the previously saved recipe is left as it was.
		if(productType == null){
			return;
		}
		
		CoffeeUtility.saveInt(context, "MOST_BREWED_RECIPE_PRODUCT_KEY", productType);

	}

	/**
	 * Bytes 0-1 hold the descale count and bytes 2-3 the percentage, each decoded as a word.
	 * Nothing is saved here; descale values in the session reach preferences only when a later
	 * water stats response runs saveDescalingAndFilterStats.
	 */
	private void handleDescalingStats(byte[] mRawData) {
		StringBuilder mStringBuilder = new StringBuilder();
		for (int index = 0; index < mRawData.length; index++) {
			mStringBuilder.append(" ").append(mRawData[index]);
		}

		AppLog.logVerbose(
						"Statistics",
						" SGB_COMMAND_READ_DESCALE_STATISTICS_RESPONSE byte "
								+ mStringBuilder.toString());
		DescalingStatisticsStorage descaleStats = new DescalingStatisticsStorage(SgbCommand.SGB_COMMAND_READ_DESCALING_STATS);
		descaleStats.setDescaleCount(WordDecoder.readWord(mRawData, BleField.BYTE_ZERO, BleField.BYTE_ONE));		
		descaleStats.setDescalePercentage(WordDecoder.readWord(mRawData, BleField.BYTE_TWO, BleField.BYTE_THREE));	
		AppLog.logVerbose("Statistics", "descale percentage " + descaleStats);
		machine.getMaintenanceStatus().recordTaskCompletion(descaleStats);

	}

	/**
	 * Byte 0 is the product code as a signed byte and bytes 1-2 its count. Unlike user product
	 * stats, this neither touches the recipe counts nor publishes.
	 */
	private void handleSystemProductStats(byte[] mRawData) {
		AppLog.logVerbose("Statistics",
				"Response CA Status:: BleService.SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS_RESPONSE ");
		int userType = mRawData[BleField.BYTE_ZERO.ordinal()];
		SystemStatisticsStorage machineSystemStats = new SystemStatisticsStorage(BleDevice.fromCode(userType));

		machineSystemStats.setCount(WordDecoder.readWord(mRawData, BleField.BYTE_ONE, BleField.BYTE_TWO));
		machineSystemStats.setType(BleDevice.fromCode(userType));
		machine.getMaintenanceStatus().recordTaskCompletion(machineSystemStats);
	}

	private void handleUserProductStats(byte[] mRawData) {

		StringBuilder sBuilder = new StringBuilder();
		for (int index = 0; index < mRawData.length; index++) {
			sBuilder.append(" ").append(mRawData[index]);
		}
		AppLog.logVerbose("Statistics",
				"SGB_COMMAND_READ_USER_PRODUCT_STATS_RESPONSE user counter "
						+ sBuilder.toString());

		// Product code as a signed byte, so codes above 127 come out negative.
		int userType = mRawData[BleField.BYTE_ZERO.ordinal()];
		UserStatisticsStorage machineUserStats = new UserStatisticsStorage(BleDevice.fromCode(userType));

		Integer count = WordDecoder.readWord(mRawData, BleField.BYTE_ONE, BleField.BYTE_TWO);
		machineUserStats.setCount(count);
		machineUserStats.setType(BleDevice.fromCode(userType));
		machine.getMaintenanceStatus().recordTaskCompletion(machineUserStats);

		
		
		// Codes of 0 and below are recorded in the maintenance status but kept out of the map. A
		// repeated code overwrites its entry, so the map's size counts distinct codes, not
		// responses.
		if(userType > 0){
			machine.getRecipeContainer().getProductCounts().put(userType, count);
		}
		
		// Publishing waits until the map holds at least as many entries as BleDevice has
		// constants. publishStatsUpdated fires only for the code equal to that count; with 14
		// constants, that is code 14, the last one asked for.
		if(machine.getRecipeContainer().getProductCounts().size() >= BleDevice.values().length){
			storeMostBrewedRecipe();
			machine.publishUserStats();
			if(userType == BleDevice.values().length){
				machine.publishStatsUpdated();
			}
		}
		
	}

	/**
	 * Byte 0 is not read: the filter count comes from bytes 1-2 and the percentage from the signed
	 * byte at 3.
	 */
	private void handleWaterStats(byte[] mRawData) {
		StringBuilder mStringBuilder = new StringBuilder();
		for (int index = 0; index < mRawData.length; index++) {
			mStringBuilder.append(" ").append(mRawData[index]);
		}
		
		AppLog.logVerbose("Statistics",
				" SGB_COMMAND_READ_WATER_STATISTICS_RESPONSE  "
						+ mStringBuilder.toString());
		WaterFilterStatisticsStorage waterFilterStats = new WaterFilterStatisticsStorage(SgbCommand.SGB_COMMAND_READ_WATER_STATS);
		waterFilterStats.setFilterCount(WordDecoder.readWord(mRawData, BleField.BYTE_ONE, BleField.BYTE_TWO));
		waterFilterStats.setFilterPercentage(Integer.valueOf(mRawData[BleField.BYTE_THREE.ordinal()]));
		AppLog.logVerbose("Statistics", "descale percentage " + waterFilterStats);
		machine.getMaintenanceStatus().recordTaskCompletion(waterFilterStats);
		// Runs after recordTaskCompletion so it sees the new water values. The save that follows
		// reads from the session, so it has to come after these updates.
		new DescaleStatus(machine).updateDescaleStatus();
		new WaterFilterStatus(machine).updateStatistics();
		machine.getMaintenanceStatus().setLastUpdated(CoffeeUtility.getCurrentTimeString());
		saveDescalingAndFilterStats();

	}

	/**
	 * Bytes 0-1 give the filter percentage and bytes 2-3 the filter count, each read as a word
	 * into a long and cast back to int. The time is stamped before recording, and unlike data 1
	 * nothing is saved to preferences.
	 */
	private void handleAquacleanData2(byte[] mRawData) {
		AppLog.logVerbose("Statistics",
				"Response CA Status:: BleService.SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATS ");
		AquacleanFilterStatistics machineStats = new AquacleanFilterStatistics(SgbCommand.SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATS);
		long filterPercentage=0;
		long filterCount=0;
		filterPercentage = WordDecoder.readWord(mRawData, BleField.BYTE_ZERO, BleField.BYTE_ONE);
		filterCount = WordDecoder.readWord(mRawData, BleField.BYTE_TWO, BleField.BYTE_THREE);
		AppLog.logVerbose("Simulator", "setWarningActivationToTH is "+filterPercentage);
		AppLog.logVerbose("Simulator", "setAutonomyToInstallFirstAquaCleanFilter is "+filterPercentage);
		machineStats.setAquacleanFilterPercentage((int) filterPercentage);
		machineStats.setAquacleanFilterCount((int) filterCount);
		machine.getMaintenanceStatus().setLastUpdated(CoffeeUtility.getCurrentTimeString());
		machine.getMaintenanceStatus().recordTaskCompletion(machineStats);

	}
	/**
	 * Stores each number as a string built with String.valueOf. The descale values are whatever
	 * the session last held, which can include a descaling response received earlier.
	 */
	private void saveDescalingAndFilterStats() {
		CoffeeUtility.saveString(context, "DESCALE_CUPS_LEFT", String.valueOf(machine.getMaintenanceStatus().getDescaleStatus()));
		CoffeeUtility.saveString(context, "DESCALE_PERCENTAGE", String.valueOf(machine.getMaintenanceStatus().getDescalePercentage()));
		CoffeeUtility.saveString(context, "WATER_FILTER_CUPS_LEFT", String.valueOf(machine.getMaintenanceStatus().getWaterFilterStatus()));
		CoffeeUtility.saveString(context, "WATER_FILTER_PERCENTAGE", String.valueOf(machine.getMaintenanceStatus().getWaterFilterPercentage()));
		CoffeeUtility.saveString(context, "LAST_UPDATED_RECEIVED", machine.getMaintenanceStatus().getLastUpdated());
	}
	/**
	 * Writes the same LAST_UPDATED_RECEIVED key as saveDescalingAndFilterStats, so the stored time
	 * comes from whichever save ran last.
	 */
	private void saveAquacleanStats() {
		CoffeeUtility.saveString(context, "AQUACLEAN_COUNT", String.valueOf(machine.getMaintenanceStatus().getAquacleanFilterCount()));
		CoffeeUtility.saveString(context, "AQUACLEAN_PERCENTAGE", String.valueOf(machine.getMaintenanceStatus().getAquacleanFilterPercentage()));
		CoffeeUtility.saveString(context, "LAST_UPDATED_RECEIVED", machine.getMaintenanceStatus().getLastUpdated());
	}
	/**
	 * The int command is narrowed to a byte before lookup, so only its low eight bits count; 0x1A3
	 * looks up 0xA3. Cases match the response codes, while the descaling, water and Aquaclean
	 * storage objects are tagged with the read command codes. Any other code is ignored.
	 */
	public void handleResponse(int mByteSgbCommand, byte[] mRawData) {
		switch (SgbCommand.fromCode((byte) mByteSgbCommand)) {
		
		case SGB_COMMAND_READ_DESCALING_STATS_RESPONSE:
			handleDescalingStats(mRawData);
			break;

		case SGB_COMMAND_READ_WATER_STATS_RESPONSE:
			handleWaterStats(mRawData);
			break;

		case SGB_COMMAND_READ_USER_PRODUCT_STATS_RESPONSE:
			handleUserProductStats(mRawData);
			break;

		case SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS_RESPONSE:
			handleSystemProductStats(mRawData);
			break;

		case SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATUS_RESPONSE:
			handleAquacleanData1(mRawData);
			break;
		
		case SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATUS_RESPONSE:
			handleAquacleanData2(mRawData);
			break;
		default:
			break;
		}

	}

}
