/*
 * Receives Android Handler messages about the machine connection and forwards every message's
 * what, arg1, arg2 and obj to the registered MessageListener. It then logs details for the command
 * kinds it recognizes through SgbCommand.fromCode(msg.what). Messages are handled on the thread of
 * the Looper the handler is bound to.
 */
package com.philips.cl.di.saecoavanti.util;

import android.os.Handler;
import android.os.Message;

import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;

import java.util.Arrays;

/**
 * Used for Response handling
 */

public class ResponseHandler extends Handler {

    private MessageListener listener;

    public void setListener(MessageListener _listener) {

        listener = _listener;
    }

    public interface MessageListener {

        void onMessage(int messageType, int msg1, int msg2, Object object);
    }

    @Override
    public void handleMessage(Message msg) {

        // The listener runs before the logging switch and is skipped when none is set; calling
        // setListener with null removes it.
        if (listener != null) {

            listener.onMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
        }

        switch (SgbCommand.fromCode(msg.what)) {

            case SGB_CA_RESPONSE_ERROR:

                AppLog.debug("Behavior", (" SGB_CA_RESPONSE_ERROR Response Received, CMD: " + msg.arg1));

                // arg1 carries the command as an int; narrowing it to byte lets it match the
                // signed constants, so 227 (0xE3) becomes -29, the PIN error code.
                byte cmd = (byte) msg.arg1;

                if (cmd == ResponseCodes.SGB_COMMAND_PIN_ERROR) {

                    AppLog.debug("Behavior", "Pin Error handler");
                }

                break;

            case SGB_CA_RESPONSE_CONNECT_STATUS:

                AppLog.debug("Behavior", ("Response connect Status: " + msg.arg1 + " State: " + msg.arg2));

                break;

            case SGB_CA_RESPONSE_SCANNED_DEVICES:

                AppLog.debug("Bluetooth", ("Response scanned device count: " + msg.arg1));

                break;

            case SGB_CA_RESPONSE_CMD_SUCCESS:

                AppLog.debug("Behavior", ("Response Received, CMD: " + msg.arg1));

                byte[] payload = null;

                // obj is logged as a payload only when it is a byte array.
                if (msg.obj instanceof byte[]) {
                    payload = (byte[]) msg.obj;
                }

                if (null != payload)
                    AppLog.debug("Behavior", ("Payload : " + Arrays.toString(payload)));

                break;

            case SGB_COMMAND_TIMEOUT_ERROR:

                AppLog.debug("Behavior", ("Timeout"));

                break;

        }
    }
}
