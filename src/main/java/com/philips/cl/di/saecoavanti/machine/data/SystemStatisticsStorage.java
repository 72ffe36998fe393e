/*
 * Job that reads system product statistics for one BleDevice type, sending the type's code as a
 * single payload byte; an incoming job of the same class delivers the count through execute, which
 * then disables this job.
 */
package com.philips.cl.di.saecoavanti.machine.data;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;
import com.philips.cl.di.saecoavanti.util.AppLog;

public class SystemStatisticsStorage extends Job
{
	private BleDevice	type;
	private Integer		count;

	public SystemStatisticsStorage(BleDevice type)
	{
		this.type = type;
		// With a null type no command frame is built, and such a job never conflicts with another,
		// since the check needs the other's type to be non-null and equal.
		if (type == null)
		{
			return;
		}
		this.commandFrame = new CommandFrame(SgbCommand.SGB_COMMAND_READ_SYSTEM_PRODUCT_STATS, new byte[] { (byte) type.getCode() });
	}

	@Override
	public void execute(Job other)
	{
		if (other instanceof SystemStatisticsStorage)
		{
			// Only the count is copied; this job keeps its own type.
			this.count = ((SystemStatisticsStorage) other).count;
			setEnabled(false);
		}
		else
		{
			AppLog.error("Statistics", "handleIncomingUpdate false");
		}
	}	

	@Override
	public boolean conflictsWith(Job other)
	{
		if (other instanceof SystemStatisticsStorage)
		{
			SystemStatisticsStorage otherStorage = (SystemStatisticsStorage)other;
			if(otherStorage.type != null && otherStorage.type.equals(this.type))
			{
				return true;
			}
		}
		return false;
	}
	
	public Integer getCount()
	{
		return count;
	}

	@Override
	public String toString()
	{
		return "[SystemStatisticStorageSupport]" + "type" + type + " count " + count;
	}

	public void setCount(Integer count)
	{
		this.count = count;
	}

	public void setType(BleDevice type)
	{
		this.type = type;
	}
}
