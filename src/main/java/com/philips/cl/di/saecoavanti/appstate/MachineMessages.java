/*
 * Stores the latest info, alarm and alert texts and the warning codes from the machine, and
 * announces each change on the dispatcher it is given. The message setters notify on every call,
 * even with unchanged text; setWarnings notifies only when the list differs or the caller forces
 * it.
 */
package com.philips.cl.di.saecoavanti.appstate;

import com.philips.cl.di.saecoavanti.dispatch.EventDispatcher;
import com.philips.cl.di.saecoavanti.machine.progress.MachineEvent;
import com.philips.cl.di.saecoavanti.util.AppLog;

import java.util.ArrayList;
import java.util.List;

public class MachineMessages {

    private EventDispatcher eventDispatcher;

    private String infoMessage, alarmMessage, alertMessage;
    private ArrayList<Integer> warnings;

    public MachineMessages(EventDispatcher eventDispatcher) {
        this.eventDispatcher = eventDispatcher;
        resetWarnings();
    }

    public void setAlarmMessage(String pAlarmMessage) {
        AppLog.info("TaskSwitcher", "setAlarmMessage##1"+pAlarmMessage);
        alarmMessage = pAlarmMessage;
        eventDispatcher.notifyListeners(MachineEvent.MACHINE_ALARM_MESSAGE, alarmMessage);
    }

    public void setAlertMessage(String pAlertMessage) {
        AppLog.info("TaskSwitcher", "setAlertMessage## step 1"+alertMessage+ " pAlertMessage "+pAlertMessage);
        alertMessage = pAlertMessage;
        eventDispatcher.notifyListeners(MachineEvent.ALERT_MESSAGE, alertMessage);
    }

    public void setInfoMessage(String pInfoMessage) {
        AppLog.info("TaskSwitcher", "setInfoMessage pInfoMessage" + pInfoMessage);
        infoMessage = pInfoMessage;
        eventDispatcher.notifyListeners(MachineEvent.INFO_MESSAGE, infoMessage);
    }

    public ArrayList<Integer> getWarnings() {
        return warnings;
    }

    /**
     * Starts from an empty list so setWarnings can compare against it without a null check.
     */
    public void resetWarnings() {
        warnings = new ArrayList<>();
    }

    /**
     * The event carries only the force flag, so listeners read the list through getWarnings. list
     * must be an ArrayList because it is stored by cast, and the reference is kept as given.
     */
    public void setWarnings(List<Integer> list, boolean forceNotify) {
        if (warnings.equals(list) && !forceNotify) {
            AppLog.debug("TaskSwitcher", " mWarningsList list is same "+forceNotify);
        } else {
            warnings = (ArrayList<Integer>) list;
            eventDispatcher.notifyListeners(MachineEvent.MACHINE_WARNING_LIST, Boolean.valueOf(forceNotify));
        }
    }
}
