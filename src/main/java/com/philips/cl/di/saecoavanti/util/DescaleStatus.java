/*
 * Estimates how many cups remain before descaling, using the maintenance tasks held in the shared
 * session state, and writes the result back into that state. updateDescaleStatus takes the descale
 * percentage and count from the descaling statistics task and sums the counts of every system
 * statistics task. It then stores a percentage clamped to 0 to 100 and the cups-left figure.
 */
package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.machine.data.DescalingStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.SystemStatisticsStorage;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

import java.util.List;

public class DescaleStatus {

    private BrewingSessionState device;
    private Integer cupsLeft;
    private float percentage;

    public DescaleStatus(BrewingSessionState device) {
        this.device = device;
    }

    /**
     * With no device or no task list it returns without changing the stored state. If several
     * descaling tasks are present, the last one's values win.
     */
    public void updateDescaleStatus() {
        if(device == null) {
            return;
        }
        Integer descaleCount = 0;
        float descalePercentage = 0.0f, totalNumberOfProducts = 0;
        List<Job> jobs = device.getMaintenanceStatus().getTasks();
        if (jobs == null) {
            return;
        }
        for (Job job : jobs) {
            if (job instanceof DescalingStatisticsStorage) {
                DescalingStatisticsStorage descalingStatistics = (DescalingStatisticsStorage) job;
                descalePercentage = descalingStatistics.getDescalePercentage();
                descaleCount = descalingStatistics.getDescaleCount();

                AppLog.info("SaecoInfoMessage", "descale descalePercentage " + descalePercentage + " descaleCount  " + descaleCount
                );

            } else if (job instanceof SystemStatisticsStorage) {
                SystemStatisticsStorage systemStatistics = (SystemStatisticsStorage) job;
                if (systemStatistics == null) {
                    return;
                }
                Integer systemstatisticsCount = systemStatistics.getCount();
                totalNumberOfProducts = totalNumberOfProducts + systemstatisticsCount;
                AppLog.info("SaecoInfoMessage", "descale totalNumberOfProducts " + totalNumberOfProducts);


            }
        }

        // Only the stored percentage is clamped; the estimate below uses the raw value.
        percentage = Math.min(Math.max(0, descalePercentage), 100);
        if ((totalNumberOfProducts > 5) && (descalePercentage > 9)) {

            // Example: a descale count of 2, 40 percent and 600 products give 240 expected cycles,
            // so cupsLeft is 600 * 60 / 240 = 150. With 5 or fewer products, or a percentage of 9
            // or less, a fixed 50 is used.
            float expectedTotalCyclesForcurrentDescalePercentage = ((descaleCount) * 100.0f)
                    + descalePercentage;

            cupsLeft = (int) (totalNumberOfProducts * ((100 - descalePercentage) / expectedTotalCyclesForcurrentDescalePercentage));

        } else {

            cupsLeft = 50;

        }

        device.getMaintenanceStatus().setDescalePercentage((int) percentage);
        device.getMaintenanceStatus().setDescaleStatus(cupsLeft);
        AppLog.info("SaecoInfoMessage", "descale cupsLeft " + cupsLeft + " percentage  " + percentage);


    }
}
