/*
 * Maps each request, response, connection state and error to its one-byte code and, for some, an
 * event name; lookups scan values() linearly by code. Codes are not unique: 0x00, 0x01 and 0x03
 * each belong to two constants, so a reverse lookup yields whichever is declared first.
 */
package com.philips.cl.di.saecoavanti.machine.data;

public enum SgbCommand {

	/**
	 * Machine requests; each paired response below uses the request code plus one, e.g.
	 * READ_STATUS 0x52 is answered by 0x53 and BREW_PRODUCT 0xC0 by 0xC1.
	 */
	SGB_COMMAND_ENTER_STANDBY((byte) 0x10, ""), SGB_COMMAND_SET_STANDBY_SETTINGS((byte) 0x12, ""), SGB_COMMAND_READ_MACHINE_VERSION(
			(byte) 0x14, ""), SGB_COMMAND_SHOW_PIN_CODE((byte) 0x18, "occ_btle_device_pin_response"), SGB_COMMAND_READ_USER_PRODUCT_STATS(
			(byte) 0x20, ""), SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS((byte) 0x22, ""), SGB_COMMAND_READ_WATER_STATS(
			(byte) 0x24, ""), SGB_COMMAND_READ_DESCALING_STATS((byte) 0x28, ""), SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATS(
			(byte) 0x32, ""), SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATS((byte) 0x34, ""), SGB_COMMAND_READ_PROGRESS_STATUS(
			(byte) 0x30, ""), SGB_COMMAND_BREW_MACHINE_PRODUCT((byte) 0x44, ""), SGB_COMMAND_STOP_BREWING_PHASE(
			(byte) 0x48, ""), SGB_COMMAND_READ_RECIPE((byte) 0x4C, ""), SGB_COMMAND_STOP_BREWING((byte) 0x50, ""), SGB_COMMAND_READ_STATUS(
			(byte) 0x52, ""), SGB_COMMAND_BREW_PRODUCT((byte) 0xC0, ""),

	/**
	 * Link-level requests, responses and connection states; SCANNED_DEVICES and CONNECTING share
	 * 0x01, CONNECT_STATUS and DISCONNECTING share 0x03, and CONNECT_REQUEST_SUCCESS and
	 * DISCONNECTED share 0x00.
	 */
	SGB_CA_RESPONSE_CMD_SUCCESS((byte) 0x05, ""), SGB_CA_RESPONSE_SCANNED_DEVICES((byte) 0x01, "occ_btle_setup_discovery_finished"), SGB_CA_RESPONSE_CONNECT_STATUS(
			(byte) 0x03, "occ_btle_device_set"), SGB_CA_RESPONSE_WAKEUP((byte) 0x07, ""), SGB_CA_RESPONSE_ERROR((byte) 0x09,
			"occ_btle_device_wakeup_error"), SGB_CA_REQUEST_SCAN((byte) 0x02, ""), SGB_CA_REQUEST_CONNECT(
			(byte) 0x04, ""), SGB_CA_REQUEST_CMD((byte) 0x06, ""), SGB_CA_REQUEST_DISCONNECT((byte) 0x08, ""), SGB_CA_REQUEST_WAKEUP(
			(byte) 0x0A, "occ_btle_device_wakeup"), SGB_CA_BT_CONNECT_REQUEST_SUCCESS((byte) 0x00, ""), SGB_CA_STATE_DISCONNECTED(
			(byte) 0x00, ""), SGB_CA_STATE_CONNECTING((byte) 0x01, ""), SGB_CA_STATE_CONNECTED((byte) 0x02, ""), SGB_CA_STATE_DISCONNECTING(
			(byte) 0x03, ""),

	// Error codes
	SGB_CA_ERROR_INVALID_PARAMS((byte) 0x37, ""), SGB_CA_ERROR_BT_NOT_ENABLED((byte) 0x39, ""), SGB_CA_ERROR_REQUEST_FAILED(
			(byte) 0x3B, ""), SGB_CA_ERROR_RESPONSE_TIMEOUT((byte) 0x3D, "occ_btle_device_response_timeout"), SGB_CA_ERROR_PREVIOUS_REQUEST_NOT_COMPLETED(
			(byte) 0x3F, ""), SGB_CA_ERROR_INVALID_COMMAND((byte) 0x41, ""), SGB_CA_ERROR_NOT_CONNECTED_TO_CA(
			(byte) 0x43, ""), SGB_CA_ERROR_INVALID_CLIENT_HANDLE((byte) 0x45, ""), SGB_CA_ERROR_INVALID_DATAPACKET(
			(byte) 0x47, "occ_btle_device_response_timeout"),

	// Responses
	SGB_COMMAND_ENTER_STANDBY_RESPONSE((byte) 0x11, ""), SGB_COMMAND_SET_STANDBY_SETTINGS_RESPONSE((byte) 0x13, ""), SGB_COMMAND_READ_MACHINE_VERSION_RESPONSE(
			(byte) 0x15, ""), SGB_COMMAND_SHOW_PIN_CODE_RESPONSE((byte) 0x19, "occ_btle_device_pin_response"), SGB_COMMAND_READ_USER_PRODUCT_STATS_RESPONSE(
			(byte) 0x21, "occ_btle_device_statistics"), SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS_RESPONSE((byte) 0x23,
			"occ_btle_device_statistics"), SGB_COMMAND_READ_WATER_STATS_RESPONSE((byte) 0x25, "occ_btle_device_statistics"), SGB_COMMAND_READ_DESCALING_STATS_RESPONSE(
			(byte) 0x29, "occ_btle_device_statistics"), SGB_COMMAND_READ_AQUACLEAN_DATA_1_STATUS_RESPONSE((byte) 0x33,
			"occ_btle_device_statistics"), SGB_COMMAND_READ_AQUACLEAN_DATA_2_STATUS_RESPONSE((byte) 0x35,
			"occ_btle_device_statistics"), SGB_COMMAND_READ_PROGRESS_STATUS_RESPONSE((byte) 0x31, ""), SGB_COMMAND_BREW_MACHINE_PRODUCT_RESPONSE(
			(byte) 0x45, ""), SGB_COMMAND_STOP_BREWING_PHASE_RESPONSE((byte) 0x49, ""), SGB_COMMAND_READ_RECIPE_RESPONSE(
			(byte) 0x4D, ""), SGB_COMMAND_STOP_BREWING_RESPONSE((byte) 0x51, ""), SGB_COMMAND_READ_STATUS_RESPONSE(
			(byte) 0x53, "occ_btle_device_status_update"), SGB_COMMAND_BREW_PRODUCT_RESPONSE((byte) 0xC1,
			"OCC_BTLE_DEVICE_STARTED_BREWING"),

	// Errors
	SGB_COMMAND_CRC_ERROR((byte) 0xE0, ""), SGB_COMMAND_LEN_ERROR((byte) 0xE1, ""), SGB_COMMAND_CMD_ERROR((byte) 0xE2, ""), SGB_COMMAND_PIN_ERROR(
			(byte) 0xE3, "occ_btle_device_incorrect_pin"), SGB_COMMAND_TIMEOUT_ERROR((byte) 0xFF, "");

	/**
	 * Stored as a signed byte, so codes from 0x80 up read back negative: 0xC0 is -64.
	 */
	final byte code;
	/**
	 * Event name paired with the code; an empty string for constants that have none.
	 */
	String eventName;

	private SgbCommand(byte code, String eventName) {
		this.code = code;
		this.eventName = eventName;
	}

	/**
	 * Compares the int argument against the sign-extended byte code, so 0xC1 is found only when
	 * passed as -63, not 193; among duplicate codes the first declared wins, e.g. 0x00 gives
	 * SGB_CA_BT_CONNECT_REQUEST_SUCCESS, and an unknown code gives null.
	 */
	public static SgbCommand fromCode(final int code) {

		for (SgbCommand key : values()) {
			if (key.getCode() == code) {
				return key;
			}
		}
		return null;
	}

	public byte getCode() {
		return code;
	}

	/**
	 * Takes a byte, so both sides are signed and (byte) 0xC1 matches BREW_PRODUCT_RESPONSE
	 * directly; returns true if any constant carries the code.
	 */
	public static boolean isKnownCode(final byte code) {

		for (SgbCommand key : values()) {
			if (key.getCode() == code) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the name given at construction, which is empty where none was assigned.
	 */
	public String getEventName() {
		return eventName;
	}

}
