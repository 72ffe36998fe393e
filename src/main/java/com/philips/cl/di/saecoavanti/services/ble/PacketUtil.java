package com.philips.cl.di.saecoavanti.services.ble;

import com.philips.cl.di.saecoavanti.util.AppLog;
import com.philips.cl.di.saecoavanti.util.ResponseCodes;

/**
 * The Class PacketUtil, using CRC-16/CCITT-FALSE.
 * The CRC model of this algorithm, called "CRC-16/CCITT-FALSE", is
 *
 * width=16 poly=0x1021 init=0xffff refin=false refout=false xorout=0x0000 check=0x29b1 name="CRC-16/CCITT-FALSE"
 */
class PacketUtil {

	/**
	 * The Class Header.
	 */
	static class Header {

		/** The primary id. */
		private static int primaryId = 52;

		/** The secondary id. */
		private static int secondaryId = 18;
	}

	/**
	 * Builds the packet.
	 *
	 * @param commandCode the command code
	 * @param commandData the command data
	 * @return the byte[]
	 */
 static byte[] buildPacket(byte commandCode,byte[] commandData) {
	 // Layout: fe ff 0f, big-endian size, secondary id, primary id, command code, data, big-endian
	 // CRC. dataLength counts the command code and data; the size adds the two id bytes. With 3
	 // data bytes: dataLength 4, 13 bytes total, size 6, CRC over bytes 5 to 10 stored at 11 and
	 // 12.
	 int dataLength;
	if(null !=commandData){
		dataLength = commandData.length+1;
	}
	else
	{
		dataLength = 1;
	}
		final byte[] packet = new byte[7+dataLength+2];
		packet[0] = (byte) 0xfe;
		packet[1] = (byte) 0xff;
		packet[2] = 0x0f;
		int sizeValue = (dataLength+2);
		packet[3] = (byte) ((sizeValue & 0xff00) >> 8);
		packet[4]= (byte) (sizeValue & 0x00ff);
		// Ids come from the static Header, so setHeader changes every later packet.
		packet[5]= (byte) Header.secondaryId;
		packet[6]= (byte) Header.primaryId;

		packet[7]= commandCode;

		int crcByteCount = 2;
		int dataOffset =7+1; //as data offset starts from index-8
		int offset = dataOffset;
		for(;offset <packet.length-crcByteCount;offset++)
		{
			if(null !=commandData)
				packet[offset]= commandData[offset-dataOffset];
		}
		// run the CRC over the ids, the command code and the data
		int crc = computeCrc(packet, 5, sizeValue);
		// The loop leaves offset at packet.length - 2.
		packet[offset]= (byte) ((crc & 0xff00) >> 8);
		packet[offset+1]= (byte) (crc & 0x00ff);
		return packet;
	}

	/**
	 * Extract payload.
	 *
	 * @param readByte the read byte
	 * @return the byte[]
	 */
	static byte[] extractPayload(final byte[] readByte) {
		// Returns the bytes the size field covers after byte 5, without the CRC, or null if they
		// are not all present. The two size bytes are added: 00 06 copies 5 bytes from index 6.
		if(null == readByte || readByte.length < 6)
			return null;
		//calculating the sizeValue
		int sizeLow = readByte[4]& 0xFF;
		int dataLen = readByte[3]& 0xFF ;
		dataLen = dataLen+sizeLow-1;
		// A zero size field gives -1 and returns null.
		if (dataLen < 0 || dataLen > readByte.length - 6)
			return null;
		byte[] payload = new byte[dataLen];
		System.arraycopy(readByte, 6, payload, 0, dataLen); //payload copied to new array
		return payload;
	}

	/**
	 * Sets the header.
	 *
	 * @param array the new header
	 * @return true, if successful
	 */
	static boolean setHeader(final byte[] array) {
		// Takes exactly two bytes, secondary id first; any other length leaves the ids unchanged.
		boolean isModified = false;
		if(2 == array.length){
			Header.secondaryId = array[0];
			Header.primaryId = array[1];
			isModified =  true;
		}
		return isModified;
	}


	/**
	 * Validate packet.
	 *
	 * @param data the data
	 * @param size the size
	 * @return an integer,value 1 means success
	 */
	static int validatePacket(final byte[] data, final int size) {
		// size is the count of valid bytes in data, so a partly received buffer can be checked.
		// Returns 1 for a complete packet with a good CRC and 0 when more bytes are needed. -1,
		// -3, -5, -7 and -11 mean size 0, bad preamble, zero size field, unknown transfer type and
		// CRC mismatch.
		final int dataPacketSizeIndex = 3;
		final int totalPacketLength = 7; // 3 header bytes, 2 size bytes, 2 CRC bytes
		final int headerByte1Index = 0;
		final int headerByte2Index = 1;
		final int headerByte3Index = 2;
		final int secondaryIDByteIndex = 5;

		int atsapSize = 0;
		int payloadCount = 0;
		if(size == 0){ //invalid datapacket size so return -1
			AppLog.error("DataPacketFormat", "Invalid Datapacket size: "+size);
			return -1;
		}
		// Runs once; each break jumps to the single return.
		do {
			// Check byte 0
			if (data[headerByte1Index] != (byte) 0xfe) {
				payloadCount = -3; // Responses to be ignored
				break;
			}
			// Check if size of data is more than 1, if yes, look for data in byte1
			if ((size >= 2) && (data[headerByte2Index] != (byte) 0xFF)) {
				payloadCount = -3; // Responses to be ignored
				break;
			}
			// Check if size of data is more than 2, if yes, look for data in byte2
			if ((size >= 3) && (data[headerByte3Index] != (byte) 0x0f)) {
				payloadCount = -3; // Responses to be ignored
				break;
			}
			if (size <= 2) {
				// Just the 2 bytes may not be a valid datapacket
				payloadCount = 0;
				break;
			}
			//Calculate ATSAP size as 2bytes
			if (size > 4) {
				atsapSize = (data[dataPacketSizeIndex] & 0xFF) + (data[dataPacketSizeIndex+1] & 0xFF);
				// Confirm that packet has atleast 1 byte of payload data
				if (atsapSize < 1) {
					payloadCount = -5;
					break;
				}
			}
			// Get payload count from ATSAP payload size.
			payloadCount = atsapSize;

			
			if (size > 5) {
				// Check for valid transfer type in the header message
				byte transferType = data[secondaryIDByteIndex];
				boolean validtransferType = ResponseCodes.isValidResponse(transferType);
				boolean errorTransferType = ResponseCodes.isErrorResponse(transferType);
				if (!(validtransferType || errorTransferType)) {
					payloadCount = -7;
					break;
				}
			}

			if (size < 8) {
				// the packet is not yet long enough to be validated
				payloadCount = 0;
				break;
			}
			// Now validate the CRC, to verify if the packet is a valid ATADP packet.
			if (size < (payloadCount + totalPacketLength)) {
				payloadCount = 0;
				break;
			} else {

				// The CRC follows the payloadCount bytes starting at byte 5, big-endian. With size
				// 6 it sits at bytes 11 and 12, where buildPacket writes it.
				int crcValue = ((data[payloadCount+secondaryIDByteIndex] & 0xFF) << 8) + (data[1 + payloadCount + secondaryIDByteIndex] & 0xFF);
				int calculatedCRC = computeCrc(data, secondaryIDByteIndex, payloadCount);
				if (crcValue != calculatedCRC) {
					payloadCount = -11;
					break;
				}
				return 1; // Complete packet with valid CRC
			}

		} while (false);
		return payloadCount;
	}

	/**
	 * Compute crc.
	 *
	 * @param bytes the bytes
	 * @param offset the offset
	 * @param length the length
	 * @return the int
	 */
	private static int computeCrc(final byte[] bytes, final int offset, final int length) {
		// An empty range returns 0xFFFF.
		int crc = 0xFFFF;
		int polynomial = 0x1021;
		for (int index = 0; index < length; index++) {
			byte b = bytes[offset + index];
			for (int i = 0; i < 8; i++) {
				boolean bit = ((b >> (7 - i) & 1) == 1);
				boolean c15 = ((crc >> 15 & 1) == 1);
				// Bits above 15 build up within a byte and are masked off after it. c15 reads bit
				// 15 only, so they never change the result.
				crc <<= 1;
				if (c15 ^ bit)
					crc ^= polynomial;
			}
			crc &= 0xffff;
		}
		return crc;
	}
	/**
	 *
	 * @param packetData
	 * @return CommandCode
	 *
	 *This method used to get the command byte from the packets
	 */
	static byte getCommand(final byte[] packetData) {
		// Byte 5, the byte validatePacket checks as transfer type; 0 for packets shorter than 6
		// bytes.
		byte commandCode = 0;
		if (packetData.length == 0 || packetData.length <6) {
			return commandCode;
		}
		commandCode = (byte) (packetData[5] & 0xFF);
		return commandCode;
	}

}
