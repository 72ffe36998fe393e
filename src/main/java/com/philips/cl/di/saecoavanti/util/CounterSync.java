package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.machine.data.SystemStatisticsStorage;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;
import com.philips.cl.di.saecoavanti.machine.connection.stats.AquacleanFilterStatistics;

import java.util.List;

/**
 * Copies the Aquaclean filter values found in the maintenance status's jobs into the maintenance status
 */

public class CounterSync {

    private BrewingSessionState machine;

    public CounterSync(BrewingSessionState machine) {
        this.machine = machine;
    }

    /**
     * Copies the percentage and count of the last Aquaclean statistics job into the maintenance status;
     * with no such job both are written as zero.
     */
    public void syncCounters() {

        if (null == machine) return;

        List<Job> jobs = machine.getMaintenanceStatus().getTasks();

        // A null job list returns early and leaves the session values unchanged, while an empty
        // list zeroes them.
        if (null == jobs) return;

        int value = 0;
        int count = 0;

        for (Job job : jobs) {
            if (job instanceof AquacleanFilterStatistics) {

                AquacleanFilterStatistics aquacleanFilterStatistics = (AquacleanFilterStatistics) job;

                value = aquacleanFilterStatistics.getAquacleanFilterPercentage();
                count = aquacleanFilterStatistics.getAquacleanFilterCount();

            } else if (job instanceof SystemStatisticsStorage) {

                SystemStatisticsStorage totalStats = (SystemStatisticsStorage) job;
                totalStats.getCount().intValue();

            }
        }

        machine.getMaintenanceStatus().setAquacleanFilterPercentage(value);
        machine.getMaintenanceStatus().setAquacleanFilterCount(count);

    }

}
