/*
 * Job that asks for descaling statistics with an empty payload and receives them from a matching
 * incoming job: execute copies the count and percentage across and disables itself, and
 * conflictsWith treats any two such jobs as clashing.
 */
package com.philips.cl.di.saecoavanti.machine.data;

import com.philips.cl.di.saecoavanti.behavior.Job;

public class DescalingStatisticsStorage extends Job
{
	private Integer	descaleCount;
	private Integer	descalePercentage;

	/**
	 * The command comes from the caller; conflictsWith ignores it, so two of these jobs built with
	 * different commands still conflict.
	 */
	public DescalingStatisticsStorage(SgbCommand cmd)
	{
		commandFrame = new CommandFrame(cmd, new byte[] {});
	}

	@Override
	public void execute(Job other)
	{
		if (other instanceof DescalingStatisticsStorage)
		{
			DescalingStatisticsStorage updater = (DescalingStatisticsStorage) other;
			this.descaleCount = updater.descaleCount;
			this.descalePercentage = updater.descalePercentage;
			setEnabled(false);
		}
	}

	@Override
	public boolean conflictsWith(Job other)
	{
		return other instanceof DescalingStatisticsStorage;
	}

	public Integer getDescaleCount()
	{
		return descaleCount;
	}

	public void setDescaleCount(Integer descaleCount)
	{
		this.descaleCount = descaleCount;
	}

	public Integer getDescalePercentage()
	{
		return descalePercentage;
	}

	@Override
	public String toString()
	{
		return "[DescalingStatisticsStorage]descaleCount " + descaleCount + " descalePercentage " + descalePercentage;
	}

	public void setDescalePercentage(Integer descalePercentage)
	{
		this.descalePercentage = descalePercentage;
	}
}
