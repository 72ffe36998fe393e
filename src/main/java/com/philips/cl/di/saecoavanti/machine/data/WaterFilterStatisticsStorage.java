/*
 * Job that requests water filter statistics with an empty payload; execute copies the count and
 * percentage from an incoming job of the same class and disables itself, and any two such jobs
 * conflict regardless of command.
 */
package com.philips.cl.di.saecoavanti.machine.data;

import com.philips.cl.di.saecoavanti.behavior.Job;

public class WaterFilterStatisticsStorage extends Job
{
	private Integer	filterCount;
	private Integer	filterPercentage;
	private Long	filterTimestamp;

	public WaterFilterStatisticsStorage(SgbCommand cmd)
	{
		this.commandFrame = new CommandFrame(cmd, new byte[] {});
	}
		
	@Override
	public void execute(Job other)
	{
		if (other instanceof WaterFilterStatisticsStorage)
		{
			WaterFilterStatisticsStorage updater = (WaterFilterStatisticsStorage) other;
			// The timestamp is not copied, so the receiving job keeps its own deadline.
			this.filterCount = updater.filterCount;
			this.filterPercentage = updater.filterPercentage;
			setEnabled(false);
		}
	}
	@Override
	public boolean conflictsWith(Job other)
	{
		return other instanceof WaterFilterStatisticsStorage;
	}

	public Integer getFilterCount()
	{
		return filterCount;
	}

	public void setFilterCount(Integer filterCount)
	{
		this.filterCount = filterCount;
	}

	public Integer getFilterPercentage()
	{
		return filterPercentage;
	}

	@Override
	public String toString()
	{
		return "[WaterFilterStatisticsStorage]" + "waterFilterCount " + filterCount + " waterFilterPercentage " + filterPercentage;
	}

	public void setFilterPercentage(Integer filterPercentage)
	{
		this.filterPercentage = filterPercentage;
	}

	/**
	 * The Job deadline is backed by filterTimestamp, which stays null until setDeadline is called.
	 */
	@Override
	public Long getDeadline()
	{
		return filterTimestamp;
	}

	@Override
	public void setDeadline(Long filterTimestamp)
	{
		this.filterTimestamp = filterTimestamp;
	}

}
