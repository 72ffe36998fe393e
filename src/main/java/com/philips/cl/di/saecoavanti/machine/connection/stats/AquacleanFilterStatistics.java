/*
 * Polling job that requests Aquaclean filter statistics and holds the filter count and percentage.
 * When a completed job of the same type is passed to execute, its two values are copied in and
 * this job disables itself. conflictsWith matches any job of this type, so MaintenanceStatus pairs
 * a result with this entry.
 */
package com.philips.cl.di.saecoavanti.machine.connection.stats;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;
import com.philips.cl.di.saecoavanti.machine.data.SgbCommand;

public class AquacleanFilterStatistics extends Job {

	private Integer aquacleanFilterCount;
    private Integer aquacleanFilterPercentage;
    public AquacleanFilterStatistics(SgbCommand command) {

        // The read command is sent with a zero-length payload.
        commandFrame = new CommandFrame(command, new byte[0]);
    }

    @Override
    public void execute(Job task) {
        if (task instanceof AquacleanFilterStatistics) {
            AquacleanFilterStatistics otherStats = (AquacleanFilterStatistics) task;
            aquacleanFilterCount= otherStats.aquacleanFilterCount;
            aquacleanFilterPercentage= otherStats.aquacleanFilterPercentage;
            setEnabled(false);
        }
    }

    public void setTimestamp(Long timestamp) {
        
    }

    @Override
    public void setDeadline(Long timeStamp) {
        
    }

    public void setCount(Integer count) {
        
    }

    public void setDeadlineTimestamp(Long deadlineTimestamp) {
        
    }
    
    @Override
    public boolean conflictsWith(Job task) {
        return task instanceof AquacleanFilterStatistics;
    }
    
    public void setAquacleanFilterCount(Integer aquacleanFilterCount) {
		this.aquacleanFilterCount = aquacleanFilterCount;
	}
    
    public void setAquacleanFilterPercentage(Integer aquacleanFilterPercentage) {
		this.aquacleanFilterPercentage = aquacleanFilterPercentage;
	}
    
    public Integer getAquacleanFilterCount() {
	// An unset count reads as 0 rather than null, so callers can unbox it without a check.
	return aquacleanFilterCount != null ? aquacleanFilterCount
			: 0;
    }
    
    public Integer getAquacleanFilterPercentage() {
		// An unset percentage likewise reads as 0.
		return aquacleanFilterPercentage != null ? aquacleanFilterPercentage
				: 0;
    }
    
    @Override
    public String toString() {
        return "[AquacleanFilterStatisticsStorage]aquacleanFilterCount "+ aquacleanFilterCount + " aquacleanFilterPercentage " + aquacleanFilterPercentage;
    }
}
