/*
 * Checks the byte-level rules of the link between the app and the machine. PacketUtil builds
 * request frames of a fixed start, a length byte, a two-byte header, the command, the payload and
 * a two-byte CRC. It checks incoming frames as they fill a buffer and returns 0 while incomplete,
 * 1 when valid, and a negative code per fault. The two MachineStatus classes turn the five status
 * bytes into flags, warning indexes and a device-state text; replies of the wrong length are
 * rejected. ScannedDevice equality keeps a scan to one entry per machine. The header is static
 * state, so it is reset after every test.
 */
package com.philips.cl.di.saecoavanti.services.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;

import com.philips.cl.di.saecoavanti.R;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.brewing.MachineStatus;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;
import com.philips.cl.di.saecoavanti.machine.progress.ProgressStep;
import com.philips.cl.di.saecoavanti.util.ResponseCodes;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;

/** The frames and status bytes the app and the machine exchange. */
@RunWith(RobolectricTestRunner.class)
public class MachineProtocolTest {

    @After
    public void defaultHeader() {
        // The header set in PacketUtil is static and outlives a test; resetting it to 0x12 0x34
        // lets every test start with the header the first frames expect.
        PacketUtil.setHeader(bytes(0x12, 0x34));
    }

    @Test
    public void requestFramesCarryTheHeaderAndCrc() {
        // The length byte counts the bytes after it up to the CRC: 3 is the 2 header bytes plus
        // the command. With 8 payload bytes it is 0x0B, and the frame is 5 + 11 + 2 = 18 bytes.
        assertArrayEquals(bytes(0xFE, 0xFF, 0x0F, 0x00, 0x03, 0x12, 0x34, 0x52, 0x52, 0x79), PacketUtil.buildPacket((byte) 0x52, new byte[0]));
        // A null payload is framed the same as an empty one, with length 3.
        assertArrayEquals(bytes(0xFE, 0xFF, 0x0F, 0x00, 0x03, 0x12, 0x34, 0x18, 0xBB, 0xF7), PacketUtil.buildPacket((byte) 0x18, null));
        assertArrayEquals(bytes(0xFE, 0xFF, 0x0F, 0x00, 0x0B, 0x12, 0x34, 0xC0, 0x01, 0x03, 0x02, 0x32, 0x02, 0x00, 0x7B, 0x00, 0xA4, 0xF3),
                PacketUtil.buildPacket((byte) 0xC0, bytes(0x01, 0x03, 0x02, 0x32, 0x02, 0x00, 0x7B, 0x00)));

        // The PIN typed on the keypad (1234) heads every later frame.
        assertFalse(PacketUtil.setHeader(new byte[3]));
        assertTrue(PacketUtil.setHeader(bytes(0x04, 0xD2)));
        assertArrayEquals(bytes(0xFE, 0xFF, 0x0F, 0x00, 0x03, 0x04, 0xD2, 0x52, 0x19, 0xAE), PacketUtil.buildPacket((byte) 0x52, new byte[0]));
    }

    @Test
    public void responseFramesAreCheckedAsTheirPiecesArrive() {
        byte[] ready = bytes(0xFE, 0xFF, 0x0F, 0x00, 0x06, 0x53, 0x00, 0x00, 0x00, 0x00, 0x00, 0xB0, 0x64);
        // The buffer is larger than the frame and zero-padded; the second argument to
        // validatePacket says how many bytes have arrived so far.
        byte[] buffer = Arrays.copyOf(ready, 20);
        // After 9 of 13 bytes the length byte, 6, still calls for 5 + 6 + 2 = 13 bytes, so the
        // frame is reported as incomplete with 0.
        assertEquals(0, PacketUtil.validatePacket(buffer, 9));
        assertEquals(1, PacketUtil.validatePacket(buffer, ready.length));
        assertEquals(0x53, PacketUtil.getCommand(buffer));
        // The payload is the bytes after the command up to the CRC: 6 − 1 = 5 zero bytes here.
        assertArrayEquals(new byte[5], PacketUtil.extractPayload(buffer));

        byte[] version = bytes(0xFE, 0xFF, 0x0F, 0x00, 0x0B, 0x15, 0x00, 0x01, '0', '1', '.', '0', '2', '.', '0', '3', 0xA2, 0x89);
        assertEquals(1, PacketUtil.validatePacket(Arrays.copyOf(version, 20), version.length));
        // The version text starts at the third payload byte and is eight characters long.
        assertEquals("01.02.03", new String(PacketUtil.extractPayload(version), 2, 8));

        byte[] corrupt = ready.clone();
        corrupt[12] ^= 1;
        // A CRC mismatch, a wrong first byte and a changed command each give their own negative
        // code: -11, -3 and -7.
        assertEquals(-11, PacketUtil.validatePacket(corrupt, corrupt.length));
        corrupt = ready.clone();
        corrupt[0] = (byte) 0xFD;
        assertEquals(-3, PacketUtil.validatePacket(corrupt, corrupt.length));
        corrupt = ready.clone();
        corrupt[5] = 0x54;
        assertEquals(-7, PacketUtil.validatePacket(corrupt, corrupt.length));

        // A wrong PIN is a well-formed frame whose code is an error, not a response.
        byte[] wrongPin = bytes(0xFE, 0xFF, 0x0F, 0x00, 0x01, 0xE3, 0x2C, 0xBD);
        assertEquals(1, PacketUtil.validatePacket(wrongPin, wrongPin.length));
        assertEquals((byte) 0xE3, PacketUtil.getCommand(wrongPin));
        assertFalse(ResponseCodes.isValidResponse(PacketUtil.getCommand(wrongPin)));
    }

    @Test
    public void statusBytesReadUnsigned() {
        // 0x80 and 0xAA are negative as Java bytes, so these cases pass only if the parser reads
        // each status byte as 0 to 255.
        MachineStatus shuttingDown = new MachineStatus().parse(bytes(0x00, 0x80, 0x00, 0xAA, 0x00));
        assertTrue(shuttingDown.isShuttingDown());
        assertTrue(shuttingDown.hasWarning());
        assertFalse(new MachineStatus().parse(bytes(0x00, 0x80, 0x00, 0x00, 0x00)).isReadyWithoutWarning());
        // Five zero bytes are the ready state with no warning.
        assertTrue(new MachineStatus().parse(new byte[5]).isReadyWithoutWarning());
        assertTrue(new MachineStatus().parse(bytes(0x01, 0x00, 0x00, 0x00, 0x00)).hasAlarm());

        // Warning bits become indexes into the warning texts; 0x80 is the last one.
        assertEquals(Arrays.asList(7), new com.philips.cl.di.saecoavanti.util.MachineStatus(bytes(0x00, 0x80, 0x00, 0x00, 0x00)).getErrorCodes());
        com.philips.cl.di.saecoavanti.util.MachineStatus twoWarnings = new com.philips.cl.di.saecoavanti.util.MachineStatus(bytes(0x00, 0x12, 0x00, 0x00, 0x0A));
        assertEquals(Arrays.asList(1, 3), twoWarnings.getErrorCodes());
        assertTrue(twoWarnings.hasNonRecoverableErrors());
        assertFalse(new com.philips.cl.di.saecoavanti.util.MachineStatus(bytes(0x00, 0x01, 0x00, 0x00, 0x00)).hasNonRecoverableErrors());
        assertTrue(twoWarnings.isWaterFilterEnabled());
        assertTrue(twoWarnings.isAquaCleanFilterEnabled());
        assertFalse(twoWarnings.isAquaCleanFilterFunctioning());
        // Two warning bytes and no alarm give -1 for the device state, while an alarm byte yields
        // a string resource.
        assertEquals(-1, twoWarnings.getDeviceState());
        assertEquals(R.string.SGB_ALARM_GRINDER_FAIL, new com.philips.cl.di.saecoavanti.util.MachineStatus(bytes(0x01, 0x00, 0x00, 0x00, 0x00)).getDeviceState());
    }

    @Test
    public void repliesOfTheWrongLengthAreNotRead() {
        assertNull(new MachineStatus().parse(new byte[0]));
        // A two-byte reply is refused like an empty one, so parse answers null for any length it
        // does not read.
        assertNull(new MachineStatus().parse(bytes(SgbCommand.SGB_COMMAND_READ_STATUS_RESPONSE.ordinal(), 0x00)));
        // An empty reply yields step 0 rather than an exception.
        assertEquals(0, new ProgressStep(new byte[0], RuntimeEnvironment.getApplication()).getStep());
        // Clearing the status held before.
        BrewingSessionState session = BrewingSessionState.getInstance();
        session.setActiveProcess(new MachineStatus().parse(new byte[5]));
        session.setActiveProcess(null);
        assertNull(session.getActiveProcess());
    }

    @Test
    public void aMachineSeenTwiceInAScanIsOneDevice() {
        BluetoothDevice unnamed = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:13");
        // The signal strength differs between the two sightings but is left out of equality,
        // whether the device has a name or not.
        assertEquals(new ScannedDevice(unnamed, -40), new ScannedDevice(unnamed, -70));
        BluetoothDevice named = ShadowBluetoothDevice.newInstance("00:1A:7D:DA:71:14");
        shadowOf(named).setName("Coffee machine");
        // Equal entries also hash alike, so a set built from a scan holds the machine once.
        assertEquals(1, new HashSet<>(Arrays.asList(new ScannedDevice(named, -40), new ScannedDevice(named, -70))).size());
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
