/*
 * Derives the water filter's remaining percentage and an estimate of cups left from the
 * maintenance tasks of the session state, and writes both back into that same maintenance status.
 * updateStatistics is the only entry point: it reads the job list, keeps the water filter job's
 * values, sums the counts of system statistics jobs, then computes and stores. Nothing is computed
 * or written when the state or its task list is null.
 */
package com.philips.cl.di.saecoavanti.util;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.machine.data.SystemStatisticsStorage;
import com.philips.cl.di.saecoavanti.machine.data.WaterFilterStatisticsStorage;
import com.philips.cl.di.saecoavanti.appstate.BrewingSessionState;

import java.util.List;

public class WaterFilterStatus {

    private BrewingSessionState machine;

    /**
     * Set on each update that gets past the null checks.
     */
    private float percentage;
    /**
     * Stays null until the first update that gets past the null checks; after that it is 0 or a
     * multiple of ten.
     */
    private Integer cupsLeft;


    public WaterFilterStatus(BrewingSessionState machine) {
        this.machine = machine;
    }

    /**
     * Filter values come from the last water filter job; product counts are summed over all system
     * statistics jobs.
     */
    public void updateStatistics() {

        if (null == machine) return;

        List<Job> jobs = machine.getMaintenanceStatus().getTasks();

        if (null == jobs) return;

        float value = 0;

        float totalNumberOfProducts = 0;
        float filterLife = 0;

        for (Job job : jobs) {
            if (job instanceof WaterFilterStatisticsStorage) {

                WaterFilterStatisticsStorage waterFilterStatisticsStorage = (WaterFilterStatisticsStorage) job;


                // Filter life in percent: current percentage plus 100 per full count, e.g. 40 with
                // count 2 gives 240.
                filterLife = (waterFilterStatisticsStorage.getFilterPercentage().intValue() + (100f * waterFilterStatisticsStorage.getFilterCount().intValue()));
                value = waterFilterStatisticsStorage.getFilterPercentage().intValue();

                waterFilterStatisticsStorage.getDeadline();

            } else if (job instanceof SystemStatisticsStorage) {

                SystemStatisticsStorage totalStats = (SystemStatisticsStorage) job;

                totalNumberOfProducts += totalStats.getCount().intValue();

                AppLog.debug("Statistics", "Water totalNumberOfProducts " + totalNumberOfProducts);
            }
        }


        double minVal = 0;
        // Clamps the percentage into 0..100, so a raw 130 becomes 100 and -5 becomes 0; cupsLeft
        // below still uses the unclamped value.
        this.percentage = (float) (Math.min(Math.max(minVal, value), 100));

        // Without products or filter usage there is no rate, so cups left is 0.
        if (totalNumberOfProducts > 0 && filterLife > 0) {

            // The remainder is 100 minus the filter percentage, the same figure the cup estimate
            // divides by the per-product rate.
            float remainingLifetime = (100f - value);

            // E.g. 240 over 1234 products gives about 0.1945 per product, so 60 percent left is
            // about 308 cups.
            float filterCountPerProduct = (filterLife / totalNumberOfProducts);

            // cups left, rounded to the nearest ten
            cupsLeft = (int) (remainingLifetime / filterCountPerProduct);
            // Rounds half up to a multiple of ten: 308 gives 310, 304 gives 300.
            cupsLeft = (int) ((Math.floor(cupsLeft / 10f + 0.5f)) * 10);

        } else {
            cupsLeft = 0;
        }


        // Both results go back into the maintenance status the jobs were read from; cupsLeft is
        // always set by this point, either from the estimate or as 0.
        machine.getMaintenanceStatus().setWaterFilterStatus(cupsLeft);

        machine.getMaintenanceStatus().setWaterFilterPercentage((int) this.percentage);

        AppLog.debug("Statistics", "Water descale cupsLeft " + cupsLeft + " Water percentage  " + this.percentage);

    }


}
