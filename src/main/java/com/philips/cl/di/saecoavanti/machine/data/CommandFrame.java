/*
 * Pairs an SgbCommand with its byte payload; equality is object identity while the hash is the
 * command code, so frames sharing a command land in the same bucket.
 */
package com.philips.cl.di.saecoavanti.machine.data;

public class CommandFrame
{
	private SgbCommand	command;
	private byte[]		payload;

	public CommandFrame(SgbCommand cmd, byte[] payload)
	{
		this.command = cmd;
		this.payload = payload;
	}

	public SgbCommand getCommand()
	{
		return command;
	}

	public byte[] getPayload()
	{
		return payload;
	}

	@Override
	public boolean equals(Object o)
	{
		return super.equals(o);
	}
	
	@Override
	public int hashCode()
	{
		return command.getCode();
	}
}
