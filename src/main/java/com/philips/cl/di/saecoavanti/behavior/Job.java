package com.philips.cl.di.saecoavanti.behavior;

import com.philips.cl.di.saecoavanti.machine.data.CommandFrame;

abstract public class Job {

	/**
	 * Marks if job is enabled or disabled
	 */
	protected boolean enabled = true;

	/**
	 * Deadline of the job
	 */
	private Long deadline;

	/**
	 * Relative command frame
	 */
	protected CommandFrame commandFrame;

	public Job() {
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public Long getDeadline() {
		return this.deadline;
	}

	public boolean isRunning() {
		return this.enabled;
	}

	public CommandFrame getCommandFrame() {
		return this.commandFrame;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setDeadline(Long value) {
		this.deadline = value;
	}

	/**
	 * Subclasses supply the work to run.
	 */
	abstract public void execute(Job job);

	/**
	 * Function used probe whether a job conflicts with an other one.
	 * 
	 * @param job
	 * @return true on conflict
	 */
	public boolean conflictsWith(Job job) {
		// By default no job conflicts with another; subclasses override this to report a conflict.
		return false;
	}

}
