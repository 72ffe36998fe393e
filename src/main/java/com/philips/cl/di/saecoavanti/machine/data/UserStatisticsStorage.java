/*
 * Job that reads user product statistics for one BleDevice type, sending the type's code as one
 * payload byte; execute takes both type and count from an incoming job of the same class and
 * disables this job.
 */
package com.philips.cl.di.saecoavanti.machine.data;

import com.philips.cl.di.saecoavanti.behavior.Job;
import com.philips.cl.di.saecoavanti.services.ble.BleDevice;

public class UserStatisticsStorage extends Job
{
	private BleDevice	type;
	private Integer	count;

	public UserStatisticsStorage(BleDevice type)
	{
		this.type = type;
		if (type == null)
		{
			return;
		}
		this.commandFrame = new CommandFrame(SgbCommand.SGB_COMMAND_READ_USER_PRODUCT_STATS, new byte[] { (byte) type.getCode() });
	}

	@Override
	public void execute(Job other)
	{
		if (other instanceof UserStatisticsStorage)
		{
			UserStatisticsStorage updater = (UserStatisticsStorage)other;
			this.type = updater.type;
			this.count = updater.count;
			setEnabled(false);
		}
	}

	@Override
	public boolean conflictsWith(Job other)
	{
		// Jobs conflict only when the other's type is non-null and equals this one, so a job built
		// with a null type, which also has no command frame, never matches.
		if (other instanceof UserStatisticsStorage)
		{
			UserStatisticsStorage otherStorage = (UserStatisticsStorage)other;
			if(otherStorage.type != null && otherStorage.type.equals(this.type))
			{
				return true;
			}
		}
		return false;
	}

	@Override
	public String toString()
	{
		return "[STAT][UserStatisticsStorageSupport]"+ "type "+ type + " count " + count;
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
